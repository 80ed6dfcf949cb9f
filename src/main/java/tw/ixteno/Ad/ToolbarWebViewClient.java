/*
 * WebViewClient that keeps all navigation inside the given WebView and mirrors page loading in the
 * activity's title bar and toolbar buttons. setup must be called before any page loads, since
 * every callback uses the stored activity, view and buttons. The stop button is disabled while a
 * page loads and enabled again on finish or error.
 */
package tw.ixteno.Ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * 改變webView行為。web啟動新的目錄
 * 
 * 
 */
public final class ToolbarWebViewClient extends WebViewClient{

	private Activity activity;
	private WebView webView;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton stopButton;

	private boolean showErrors = false;
	
	public final ToolbarWebViewClient setup(Activity activity, WebView webView,
			ImageButton backButton, ImageButton forwardButton,
			ImageButton stopButton){
		
		this.activity = activity;
		this.webView = webView;
		this.backButton = backButton;
		this.forwardButton = forwardButton;
		this.stopButton = stopButton;
		return this;
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		activity.setProgressBarIndeterminateVisibility(false);

		this.stopButton.setEnabled(true);
		// History is checked only after the load finishes, so the new page's entry is counted when
		// back and forward are enabled.
		this.backButton.setEnabled(this.webView.canGoBack());
		this.forwardButton.setEnabled(this.webView.canGoForward());

		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {

		activity.setProgressBarVisibility(true);
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setTitle("正在下載網頁....");

		this.stopButton.setEnabled(false);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		this.stopButton.setEnabled(true);

		if (showErrors) {
			Toast.makeText(activity,
					"開啟網頁錯誤：" + failingUrl + description, Toast.LENGTH_LONG)
					.show();
		}

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Overridden so that we keep browsing
		// within the application
		view.loadUrl(url);
		// Loading the URL here and returning true keeps links inside this WebView instead of
		// handing them to another app.
		return true;
	}
}
