/*
 * Fills the menu frame, reports its size to the activity so button areas match it, and sends each
 * touch release point to the activity's hitTest.
 */
package com.ralsanor.mj;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class MainMenuView extends View {
	MainMenuActivity	m_MainMenu = null;
	
	public MainMenuView(MainMenuActivity context) {
		super(context);
		
		m_MainMenu = context;
	}

	public boolean onTouchEvent(android.view.MotionEvent event) {
		int nAction = event.getAction();

		PointF point = new PointF(event.getX(), event.getY());

		if (nAction == MotionEvent.ACTION_UP) {			
			m_MainMenu.hitTest(point);
		}

		// Claiming every event keeps the gesture coming to this view until its ACTION_UP.
		return true;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_MainMenu.setSize(w, h);
	}
}
