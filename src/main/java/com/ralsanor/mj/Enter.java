/*
 * Collects a user name in a text field and, on OK, passes it to the static m_MenuView's
 * createNewUser. OK and Cancel both finish the activity.
 */
package com.ralsanor.mj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Enter extends Activity   {

	/**
	 * Must be set by the caller before this activity starts; while it is null, OK only closes the
	 * screen.
	 */
	public static MainMenuActivity m_MenuView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entertext);
		
		Button btnOK = (Button)findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	onOK();
	        }});	
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	onCancel();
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
	private void onOK()
	{
		EditText editText = (EditText)findViewById(R.id.editText1);
		String sUserName = editText.getText().toString();
		// An empty entry is ignored, so no user with an empty name is created.
		if (m_MenuView != null && sUserName.length() > 0) {
			m_MenuView.createNewUser(sUserName);
		}
		finish();		
	}
	private void onCancel()
	{
		finish();		
	}
	
	
}
