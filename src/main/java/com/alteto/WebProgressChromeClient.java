package com.alteto;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Web ad: shows the page's load progress on the progress bar and hides it once loaded.
 */
final class WebProgressChromeClient extends WebChromeClient {
	final ADActivity activity;

	WebProgressChromeClient(final ADActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		if (newProgress == 100)
			activity.progressBar.setVisibility(View.GONE);
	}
}
