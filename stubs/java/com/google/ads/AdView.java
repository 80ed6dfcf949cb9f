package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for AdMob's (legacy SDK) com.google.ads.AdView: a plain placeholder banner of the
 * requested size. loadAd shows the placeholder; it serves no ads and runs no mediation.
 */
public class AdView extends RelativeLayout {
	private final AdSize adSize;
	private final String adUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
		setLayoutParams(new RelativeLayout.LayoutParams(adSize.getWidthInPixels(activity), adSize.getHeightInPixels(activity)));
		setMinimumWidth(adSize.getWidthInPixels(activity));
		setMinimumHeight(adSize.getHeightInPixels(activity));
	}

	public void loadAd(AdRequest request) {
		removeAllViews();
		TextView placeholder = new TextView(getContext());
		placeholder.setText("AdMob banner placeholder (" + adSize.getWidth() + "x" + adSize.getHeight() + ")");
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(0xFF607D8B);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setContentDescription(adUnitId);
		addView(placeholder, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void destroy() {
		removeAllViews();
	}
}
