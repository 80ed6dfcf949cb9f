/*
 * Click handler that loads the browser's homeUrl into its WebView; WebBrowser binds it to the
 * fifth toolbar button.
 */
package tw.ixteno.Ad;

import android.view.View;

final class HomeClickListener implements
        View.OnClickListener {

    final WebBrowser browser;

    HomeClickListener(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(View view) {
        this.browser.webView.loadUrl(this.browser.homeUrl);
    }
}
