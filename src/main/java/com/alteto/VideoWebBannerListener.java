package com.alteto;

import com.alteto.listener.HodoADListener;
import com.alteto.unit.ReLog;

/**
 * Web page below a video: its outcome is only logged, the video plays on either way.
 */
final class VideoWebBannerListener implements HodoADListener {
	final ADActivity activity;

	VideoWebBannerListener(final ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFailed(String message) {
		ReLog.e("ADActivity", "web below video failed: " + message);
	}

	@Override
	public final void onGetBanner() {
		ReLog.d("ADActivity", "web below video loaded");
	}

	@Override
	public final void onBannerChange() {
	}
}
