/*
 * WebViewClient for the ad view that sends every link navigation to a new WebBrowser activity,
 * with the URL in the "url" extra, instead of loading it in place. attach must run first, because
 * the toast and the intent both use the stored activity.
 */
package tw.ixteno.Ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * 改變webView行為。web啟動新的目錄
 * 
 * 
 */
public final class BrowserLaunchClient extends WebViewClient {

	private ProgressDialog progressDialog;
	private Activity activity;

	private boolean showProgress = false;
	private boolean showToast = false;

	/**
	 * 
	 * 透過加載到 activity
	 */
	public final BrowserLaunchClient attach(Activity activity) {
		this.activity = activity;
		// The dialog is created only here, so showProgress must already be true when attach runs,
		// or the page callbacks would find no dialog.
		if (showProgress) {
			this.progressDialog = new ProgressDialog(activity);
		}
		return this;
	}

	/**
	 * 
	 * 加載webUrl
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (showToast) {
			Toast.makeText(activity, "載入WebBrowser", Toast.LENGTH_LONG).show();
		}
		final Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setClass(activity, WebBrowser.class);
		activity.startActivity(intent);
		// Returning true marks the URL as handled, so the ad page itself stays as it is.
		return true;
	}

	/**
	 * 
	 * 當layout跟內容都已經下載完成
	 */
	@Override
	public final void onPageFinished(WebView view, String url) {
		// 快要結束之前，讓進度條消失不見
		if (showProgress) {
			progressDialog.dismiss();
		}
		super.onPageFinished(view, url);
	}

	/**
	 * 
	 * 開始下載web url 當一個新的主框架開始下載
	 */
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// 開始下載網頁，秀出進度條給使用者
		if (showProgress) {
			progressDialog.setTitle("ProgressDialog");
			progressDialog.setMessage("載入中");
			progressDialog.show();
		}
	}

}
