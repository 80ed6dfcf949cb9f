/*
 * Click handler that steps the browser's WebView back one history entry.
 */
package tw.ixteno.Ad;

import android.view.View;

final class BackClickListener implements
        View.OnClickListener {

    final WebBrowser browser;

    BackClickListener(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(View view) {
        this.browser.webView.goBack();
    }
}
