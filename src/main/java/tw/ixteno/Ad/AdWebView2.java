/*
 * WebView that shows one ad zone. configure stores the activity and zone, installs a
 * BrowserLaunchClient so clicked links open in WebBrowser, and loads the ad if the network is up.
 * loadAd fetches the zone page and, when reloading or destroying is enabled, posts an
 * AdRefreshTask on the Handler.
 */
package tw.ixteno.Ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

public final class AdWebView2 extends WebView {

	Activity activity;
	boolean showMessages = false;

	// 用來表示廣告位置的ID
	private int adZone;

	// 預設廣告刷新秒數
	private int reloadInterval = 20;
	// 預設是否開啟廣告刷新
	boolean reloadEnabled = false;

	// 預設廣告離開秒數
	private int destroyDelay = 10;
	// 預設是否開啟廣告離開
	boolean destroyEnabled = false;

	private Handler handler = new Handler();
	/**
	 * One task instance serves both the reload schedule and the destroy schedule.
	 */
	private Runnable refreshTask = new AdRefreshTask(this);

	public AdWebView2(Context context) {
		super(context);
	}

	/**
	 * 設定 web view
	 */
	public final AdWebView2 configure(Activity activity, int zoneId) {

		this.activity = activity;
		this.adZone = zoneId;

		setWebViewClient(new BrowserLaunchClient().attach(activity));

		getSettings().setPluginsEnabled(true);
		getSettings().setJavaScriptEnabled(true);
		// 讓WebView支援縮放
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		setBackgroundColor(Color.TRANSPARENT);

		// configure must run before loadAd or isNetworkAvailable, since both use the activity and
		// zone set here.
		if (isNetworkAvailable()) {
			loadAd();
		}

		if (!isNetworkAvailable() && showMessages) {
			Toast.makeText(activity, "無網路，中止載入廣告", Toast.LENGTH_LONG).show();
		}

		return this;
	}

	final void loadAd() {
		final String adURL = "http://ads.example/delivery/?iframe&z="
				+ adZone;

		loadUrl(adURL);

		// Delays are in seconds, so the default 20 becomes a 20000 ms post. Each reload calls
		// loadAd again, which reposts the task and keeps the cycle going.
		if (reloadEnabled) {
			// 延遲post現定的任務，當時間到達飛官仔定的這費TASK
			handler.postDelayed(refreshTask, reloadInterval * 1000);
		}

		// 延遲post現定的任務，當時間到達飛官仔定的這費TASK

		if (destroyEnabled) {
			handler.postDelayed(refreshTask, destroyDelay * 1000);
		}

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return false;
		}
		return networkInfo.isAvailable();
	}

}
