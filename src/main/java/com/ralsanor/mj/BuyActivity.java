/*
 * Shows the purchase screen and enables only the buy buttons that fit the current m_nConfig value
 * of the shared game view's config. A pressed button passes its amount to that config's buy method
 * and closes the screen. Background music plays while this screen is in front and pauses when it
 * leaves.
 */
package com.ralsanor.mj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class BuyActivity extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);		
		
		Button btn = (Button)findViewById(R.id.btnBuyAll);
        // Any positive m_nConfig hides the buy-all button and its label with GONE, so they take no
        // space, while the level buttons below use INVISIBLE and keep theirs.
        if (Settings.m_GameView.m_Config.m_nConfig > 0) {
        	btn.setVisibility(View.GONE);
    		TextView textView1 = (TextView)findViewById(R.id.textView1);
    		textView1.setVisibility(View.GONE);        	
        } else {		
			btn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) { 
		        	// 31 is the sum of the five per-level values 1, 2, 4, 8 and 16.
		        	onBuy(31);
		        }});
        }
		
		btn = (Button)findViewById(R.id.btnBuyLevel1);
        // Each level button is shown only when m_nConfig equals the value the previous button
        // passes: 0 shows level 1, 1 shows level 2, 2 shows level 3, 4 shows level 4 and 8 shows
        // level 5.
        if (Settings.m_GameView.m_Config.m_nConfig != 0) {
        	btn.setVisibility(View.INVISIBLE);
        } else {		
			btn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) { 
		        	onBuy(1);
		        }});
        }
		
		btn = (Button)findViewById(R.id.btnBuyLevel2);
        if (Settings.m_GameView.m_Config.m_nConfig != 1) {
        	btn.setVisibility(View.INVISIBLE);
        } else {		
			btn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) { 
		        	onBuy(2);
		        }});
        }
		
		btn = (Button)findViewById(R.id.btnBuyLevel3);
        if (Settings.m_GameView.m_Config.m_nConfig != 2) {
        	btn.setVisibility(View.INVISIBLE);
        } else {		
			btn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) { 
		        	onBuy(4);
		        }});
        }
		
		btn = (Button)findViewById(R.id.btnBuyLevel4);
        if (Settings.m_GameView.m_Config.m_nConfig != 4) {
        	btn.setVisibility(View.INVISIBLE);
        } else {		
			btn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) { 
		        	onBuy(8);
		        }});
        }
		
		btn = (Button)findViewById(R.id.btnBuyLevel5);
        if (Settings.m_GameView.m_Config.m_nConfig != 8) {
        	btn.setVisibility(View.INVISIBLE);
        } else {		
			btn.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) { 
		        	onBuy(16);
		        }});
        }
	}
	@Override
    public void onResume() {
		super.onResume();

		// m_bLoop is set to true here before the music starts, and back to false in onPause before
		// the music is paused.
		Settings.m_MainMenu.m_bLoop = true;
		Settings.m_MainMenu.playMusic();
	}
	@Override
	protected void onPause() {
		super.onPause();

		Settings.m_MainMenu.m_bLoop = false;		
		Settings.m_MainMenu.pauseMusic();
	}	
	
	private void onBuy(int nLevel)
	{
		Settings.m_GameView.m_Config.buy(nLevel);
		finish();
	}
}
