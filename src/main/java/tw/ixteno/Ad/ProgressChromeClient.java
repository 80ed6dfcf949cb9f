/*
 * Forwards WebView load progress (0 to 100) to the activity's window progress bar, whose scale
 * runs to 10000, so 45 becomes 4500.
 */
package tw.ixteno.Ad;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {

    final WebBrowser browser;

    ProgressChromeClient(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        browser.setProgress(progress * 100);
    }
}
