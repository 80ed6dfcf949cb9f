package com.google.ads.mediation.customevent;

import android.view.View;

/**
 * Stand-in for AdMob's (legacy SDK) listener through which a custom-event banner reports back to
 * mediation.
 */
public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();
}
