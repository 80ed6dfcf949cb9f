/*
 * Click handler that reloads the current page in the browser's WebView.
 */
package tw.ixteno.Ad;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

	final WebBrowser browser;

	ReloadClickListener(WebBrowser browser) {
		this.browser = browser;
	}

	@Override
	public final void onClick(View view) {
		this.browser.webView.reload();
	}
}
