package com.alteto;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alteto.unit.ReLog;

/**
 * Web page below a video: its progress is only logged, the progress bar belongs to the video.
 */
final class VideoWebChromeClient extends WebChromeClient {
	final ADActivity activity;

	VideoWebChromeClient(final ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		ReLog.d("ADActivity", "web below video progress=" + newProgress);
	}
}
