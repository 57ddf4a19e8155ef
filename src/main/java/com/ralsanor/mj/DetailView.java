package com.ralsanor.mj;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.ralsanor.mj.data.Rule;

/**
 * Fixed-size view that draws the detail tiles for the rule type that its Rules activity shows. The
 * context must be a Rules activity.
 */
public class DetailView extends View {
	private int m_nWidth = 290;
	private int m_nHeight = 80; 

	public DetailView(Context context) {
		super(context);
        // Tables wider than 420 get a wider, shorter strip.
        if (Settings.m_GameView.m_TablePosition.m_Width > 420) {
        	m_nWidth = 415;
        	m_nHeight = 40;
        }
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		if (Settings.m_GameView != null && Settings.m_GameView.m_Client != null && 
				Settings.m_GameView.m_Client.m_Table != null) {
			try {
				Settings.m_GameView.m_Client.m_Table.drawDetail(canvas, Rule.getDetailPai(((Rules) getContext()).m_nType), m_nWidth);
			} catch (Exception ex) {
				// A failed draw skips super.onDraw.
				return;
			}
		}
		super.onDraw(canvas);
	}
	
	@Override 
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{	
		// The measure specs are ignored.
		setMeasuredDimension(m_nWidth, m_nHeight);
	}	
}
