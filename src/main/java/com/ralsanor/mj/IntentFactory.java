/*
 * Builds a new explicit intent for each screen from the package name and the full class name, both
 * given as strings.
 */
package com.ralsanor.mj;

import android.content.Intent;

public class IntentFactory {
	public static Intent getMainMenu() {
		Intent i = new Intent();
		// These names are plain strings, so the compiler does not check them; renaming or moving a
		// class, or changing the package, needs the matching string updated here or the launch
		// fails at run time.
		i.setClassName("com.ralsanor.mj", "com.ralsanor.mj.MainMenuActivity");		
		return i;
	}
	public static Intent getGame() {
		Intent i = new Intent();
		i.setClassName("com.ralsanor.mj", "com.ralsanor.mj.GameActivity");		
		return i;
	}
	public static Intent getSettings() {
		Intent i = new Intent();
		i.setClassName("com.ralsanor.mj", "com.ralsanor.mj.Settings");		
		return i;
	}
	public static Intent getHelp() {
		Intent i = new Intent();
		i.setClassName("com.ralsanor.mj", "com.ralsanor.mj.Help");		
		return i;
	}	
	public static Intent getRules() {
		Intent i = new Intent();
		i.setClassName("com.ralsanor.mj", "com.ralsanor.mj.Rules");		
		return i;
	}	
	public static Intent getDiPai() {
		Intent i = new Intent();
		i.setClassName("com.ralsanor.mj", "com.ralsanor.mj.DiPai");		
		return i;
	}	
	public static Intent getEnter() {
		Intent i = new Intent();
		i.setClassName("com.ralsanor.mj", "com.ralsanor.mj.Enter");		
		return i;
	}	
	public static Intent getBuy() {
		Intent i = new Intent();
		i.setClassName("com.ralsanor.mj", "com.ralsanor.mj.BuyActivity");		
		return i;
	}	
}
