package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the old ad SDK's banner (no such SDK is served here): it fetches nothing. loadAd
 * reports onReceiveAd at once, and a tap on the banner, the user opening the ad, reports
 * onPresentScreen.
 */
public class AdView extends TextView implements Ad {
	private AdListener m_Listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setWidth(Math.round(size.width * density));
		setHeight(Math.round(size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 200, 40));
		setTextColor(Color.BLACK);
		setText("Ad");
		setOnClickListener(v -> {
			if (m_Listener != null)
				m_Listener.onPresentScreen(this);
		});
	}

	public void setAdListener(AdListener listener) {
		m_Listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (m_Listener != null)
			m_Listener.onReceiveAd(this);
	}
}
