/*
 * Click handler that finishes the WebBrowser activity.
 */
package tw.ixteno.Ad;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final WebBrowser browser;

	CloseClickListener(WebBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View view) {
		this.browser.finish();
	}
}
