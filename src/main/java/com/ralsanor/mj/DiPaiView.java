/*
 * Draws the shared table through its drawDiPai method and sizes itself 290 pixels wide, with a
 * height that grows with the size of the table's m_Pai list.
 */
package com.ralsanor.mj;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class DiPaiView extends View {

	public DiPaiView(Context context) {
		super(context);
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		if (Settings.m_GameView != null && Settings.m_GameView.m_Client != null && 
				Settings.m_GameView.m_Client.m_Table != null) {
			// If drawing throws, the method returns without calling super.onDraw.
			try {
				Settings.m_GameView.m_Client.m_Table.drawDiPai(canvas);
			} catch (Exception ex) {
				return;
			}
		}
		super.onDraw(canvas);
	}
	
	@Override 
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{	
		int nHeight = 80;
		if (Settings.m_GameView != null && Settings.m_GameView.m_Client != null && 
				Settings.m_GameView.m_Client.m_Table != null) {
			// one 40px row per ten tiles beyond the first five
			nHeight = (Settings.m_GameView.m_Client.m_Table.m_Pai.getSize() - 5) / 10 * 40;
			// With 27 tiles, (27 - 5) / 10 * 40 gives 80, plus 10 padding and the base 80, for a
			// height of 170. With up to 14 tiles the integer division gives 0, no padding is added
			// and the height stays 80.
			if (nHeight > 0) {
				nHeight = nHeight + 10;
			}
			nHeight = nHeight + 80;			
		}
		setMeasuredDimension(290, nHeight);
	}	
}
