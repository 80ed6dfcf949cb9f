package com.alteto;

import android.view.View;

import com.alteto.listener.HodoADListener;
import com.alteto.unit.ReLog;

/**
 * Web ad: the loaded page hides the progress bar; a page that fails to load ends the ad.
 */
final class WebBannerListener implements HodoADListener {
	final ADActivity activity;

	WebBannerListener(final ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFailed(String message) {
		ReLog.e("ADActivity", "web ad failed: " + message);
		activity.finish();
	}

	@Override
	public final void onGetBanner() {
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onBannerChange() {
	}
}
