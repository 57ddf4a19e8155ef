/*
 * Hosts a DiPaiView, added in code to the dipaiLayout container, with a close button that finishes
 * the activity. Music plays while the screen is in front and pauses when it leaves.
 */
package com.ralsanor.mj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class DiPai extends Activity {
	private DiPaiView m_View;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dipai);
		
		Button btnClose = (Button)findViewById(R.id.buttonClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	onClose();
	        }});	
		LinearLayout layout = (LinearLayout)findViewById(R.id.dipaiLayout);
		m_View = new DiPaiView(this);
		layout.addView(m_View);
	}
	@Override
    public void onResume() {
		super.onResume();

		// Same music handling as the other screens: loop flag on and play on resume, loop flag off
		// and pause on pause.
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
}
