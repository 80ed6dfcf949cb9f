/*
 * Click handler that moves the browser's WebView one entry forward in its history.
 */
package tw.ixteno.Ad;

import android.view.View;

final class ForwardClickListener implements
        View.OnClickListener {

    final WebBrowser browser;

    ForwardClickListener(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onClick(View view) {
        this.browser.webView.goForward();
    }
}
