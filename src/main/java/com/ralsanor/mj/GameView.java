/*
 * Renders the shared table and forwards touches to the game client. Down and move go to hitTest
 * with a flag that is true only for down, and up goes to hitTestEnd. Size changes are pushed into
 * the table position, and drawing waits until its width is nonzero.
 */
package com.ralsanor.mj;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class GameView extends View {

	public GameView(Context context) {
		super(context);
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (Settings.m_GameView != null && Settings.m_GameView.m_Client != null && 
				Settings.m_GameView.m_Client.m_Table != null &&
				Settings.m_GameView.m_TablePosition.m_Width != 0) {
			try {
				Settings.m_GameView.m_Client.m_Table.drawTable(canvas, 0, 0);
			} catch (Exception ex) {
			}
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{ 
		try {
		  int nAction = event.getAction();  
		  PointF pt = new PointF(event.getX(), event.getY());
		  if (nAction == MotionEvent.ACTION_DOWN) {
			  Settings.m_GameView.m_Client.hitTest(pt, true);
		  } else if (nAction == MotionEvent.ACTION_MOVE) {
			  Settings.m_GameView.m_Client.hitTest(pt, false);
		  } else if (nAction == MotionEvent.ACTION_UP) {
			  Settings.m_GameView.m_Client.hitTestEnd(pt);
		  }
		} catch (Exception ex) {}  
		// Returning true for every event, including those whose handling threw, keeps the move and
		// up events of the gesture coming to this view.
		return true; 	
	} 
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);
  		Settings.m_GameView.m_TablePosition.setSize(w, h);
    }	
	
}
