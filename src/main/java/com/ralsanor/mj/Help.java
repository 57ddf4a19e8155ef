/*
 * Help screen whose two page buttons switch the textHelp view between two string resources. It
 * also has a close button and the same music handling as the other screens.
 */
package com.ralsanor.mj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Help extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until a page button is pressed, textHelp shows whatever text the help layout gives it.
		setContentView(R.layout.help);		
		
		Button btnClose = (Button)findViewById(R.id.buttonClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	onClose();
	        }});
		Button btnPage0 = (Button)findViewById(R.id.buttonPage0);
		btnPage0.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	onPage0();
	        }});
		Button btnPage1 = (Button)findViewById(R.id.buttonPage1);
		btnPage1.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	onPage1();
	        }});		
	}
	@Override
    public void onResume() {
		super.onResume();

		Settings.m_MainMenu.m_bLoop = true;
		Settings.m_MainMenu.playMusic();
	}
	@Override
	protected void onPause() {
		super.onPause();

		Settings.m_MainMenu.m_bLoop = false;		
		Settings.m_MainMenu.pauseMusic();
	}	
	private void onClose()
	{
		finish();		
	}
	private void onPage0()
	{
		TextView textView = (TextView)findViewById(R.id.textHelp);
		// Only the text changes and the activity stays open, so the page buttons can be pressed
		// any number of times in any order.
		textView.setText(R.string.STRING_HELP_PAGE0);
	}	
	private void onPage1()
	{
		TextView textView = (TextView)findViewById(R.id.textHelp);
		textView.setText(R.string.STRING_HELP_PAGE1);
	}		
}
