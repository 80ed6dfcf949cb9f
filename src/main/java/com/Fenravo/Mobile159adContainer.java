/*
 * Shows server-supplied ads inside a FrameLayout, rotating them in a WebView child, with a stored
 * image banner as an offline fallback. The constructor records the app id and the shared Data,
 * then either starts a network-check loop or calls prepareData. prepareData drives a chain on the
 * one-thread scheduler: getUserMIDRunnable, then getUserPageRunnable, then a self-rescheduling
 * RotateAdRunnable. The fetch runnables call prepareData again after a success. The flags adPlay,
 * playAct, hasWindow and linkchecking coordinate these tasks. Window visibility and focus start
 * and stop the rotation, and the static fields my159appID, data and Linkcheck are shared by every
 * container.
 */
package com.Fenravo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only constructor also takes an app id, so there is no (Context) or (Context, AttributeSet)
 * constructor for inflating this view from XML.
 */
@SuppressLint("ViewConstructor")
public class Mobile159adContainer extends FrameLayout {

	protected final static String TAG = "inMobile159";

	/**
	 * Static, so every container shares it; each constructor overwrites it with its own argument,
	 * and the last one created wins.
	 */
	static String my159appID; // 應用程式ID

	/**
	 * Static and shared by all containers; each constructor replaces it with Data.getData, and
	 * destroy() tears it down for every instance.
	 */
	static Data data; // 所有資料

	/**
	 * Decoded once from data.getBanner() by OffLineAdRunnable and then reused by every container.
	 */
	static Drawable offlineBanner = null;

	/********** 程式運作中 **********/
	private Animation myAnimation;

	/**
	 * State codes sent to OnMobile159adListener: positive values go to OnStart or OnChange,
	 * negative values to OnStop.
	 */
	public static final int AD_CLICK = 4;

	public static final int AD_ROTATE = 2;

	public static final int CREATE_159 = 1;

	public static final int DESTROY_159 = -3;

	public static final int NETWORK_CHECK = 3;

	public static final int PAGE_NAME_INVALID = -1;

	public static final int SERVICE_STOP = -2;

	protected String myPageID; // 此要顯示廣告的id

	/**
	 * One thread, so every runnable below runs serially; a task that sleeps (the 10 s network
	 * wait, the ad display wait) delays every other task queued for this container.
	 */
	final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1); // 建立執行緒計時器

	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * the view; prepareData uses it to run Data.locate there.
	 */
	final Handler handler = new Handler();

	/**
	 * Set by checkInternetRunnable's constructor and cleared when that loop ends; start paths test
	 * it so they do not queue a second check loop.
	 */
	boolean linkchecking = false; // 程式是否正在檢查網路

	/**
	 * Only onWindowVisibilityChanged changes it; RotateAdRunnable and checkInternetRunnable stop
	 * their loops when it is false.
	 */
	boolean hasWindow = false; // View是否已出現

	/**
	 * Volatile because the WebChromeClient writes it on the UI thread while RotateAdRunnable polls
	 * it on the scheduler thread.
	 */
	volatile boolean finishView = false; // 網頁是否載入完成

	protected advertisement myContent = null; // 目前要顯示的廣告資料

	/**
	 * Set when a banner or list ad is requested; a rotation only reschedules itself while both
	 * this and playAct are true.
	 */
	boolean adPlay = false; // 目前是否設定要播放廣告

	/**
	 * Tested before scheduling a RotateAdRunnable so a second rotation chain is not started while
	 * one runs; clearing it makes the running chain stop at its next reschedule check.
	 */
	boolean playAct = false; // 目前是否在播放廣告

	/**
	 * Static retry budget: every server request decrements it and every success resets it to 10;
	 * prepareData gives up with SERVICE_STOP below 0. Starting at 10, eleven failures in a row
	 * leave it at -1.
	 */
	static int Linkcheck = 10;

	/**
	 * True only for banner requests; checkInternetRunnable shows the offline image only when it is
	 * set.
	 */
	boolean offplay = false;

	/**
	 * Cast from the constructor's context, so the view must be created with an Activity; destroy()
	 * sets it to null.
	 */
	Activity application; // View所屬的Activity(非application)

	/**
	 * prepareData starts a banner rotation when this is 1 and a list rotation (mode "3")
	 * otherwise.
	 */
	int type = 1;

	/**
	 * Default listener that only prints the state in debug mode. The constructor fires
	 * OnStart(CREATE_159) before any caller can install its own listener, so that event only ever
	 * reaches this default.
	 */
	OnMobile159adListener onADListener = new OnMobile159adListener() { // 現正使用中

		@Override
		public void OnStop(final int ad_state) {
			if (Utils.deBug)
				System.out.println(ad_state);
		}

		@Override
		public void OnStart(final int ad_state) {
			if (Utils.deBug)
				System.out.println(ad_state);
		}

		@Override
		public void OnChange(final int ad_state) {
			if (Utils.deBug)
				System.out.println(ad_state);
		}
	};

	/**
	 * Callbacks run on whatever thread triggers them, including the scheduler thread
	 * (OnChange(AD_ROTATE)), so an implementation must not touch views directly.
	 */
	public interface OnMobile159adListener {
		public void OnStart(int ad_state);

		public void OnStop(int ad_state);

		public void OnChange(int ad_state);
	}

	/********************* 初始化 *********************/

	public Mobile159adContainer(final Context context, final String my159AdID) // 應用程式ID

	{
		super(context);

		// Relaxing the thread policy lets later disk or network work on the constructing thread
		// pass StrictMode; setOverScrollMode needs API 9, which the same version check covers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.permitAll().build());
			setOverScrollMode(OVER_SCROLL_NEVER);
		}

		if (Utils.deBug)
			Log.v(TAG, "Your mobile159 ID is " + my159AdID);
		// Throws ClassCastException if the context is not an Activity.
		this.application = (Activity) context;
		Mobile159adContainer.my159appID = my159AdID;

		// System info is gathered before Data.getData and before any request reads the Utils
		// fields.
		Utils.getSystemInfo(this.application);
		data = Data.getData(this.application);

		myContent = null;
		onADListener.OnStart(CREATE_159);

		this.setBackgroundColor(Color.TRANSPARENT);

		// At construction hasWindow is still false, so a check loop started here ends at once and
		// clears linkchecking; onWindowVisibilityChanged later restarts the work once the view is
		// shown.
		if (!Utils.ishaveInternet())
		// 如果手機目前無網路
		{
			if (!linkchecking)
				scheduler.execute(new checkInternetRunnable(this)); // 啟動執行緒 確認網路
		} else
		// 如果手機目前有網路
		{
			// Runs on the constructing thread; prepareData only queues the network requests onto
			// the scheduler.
			prepareData();
		}
	}

	/**
	 * Sets the static Data.demo to 1 or 0 and returns whether it is nonzero, which is the argument
	 * echoed back; the value is sent as field 8 of every ad request.
	 */
	public static final boolean steDemo(final boolean showType) {
		if (showType) {// demo版
			Data.demo = 1;
		} else// 上線版
		{
			Data.demo = 0;
		}
		return (Data.demo != 0) ? true : false;
	}

	/********************* 設定要開啟的 InMobile159 Banner廣告 *********************/
	public void getBamnnreAd(final String mypage_ID, final Animation animation) {
		// Records the request first, so a later startBannerAd or prepareData can begin the
		// rotation if it cannot begin now. Because the else branch also runs when playAct was
		// already true, it clears playAct, and a running chain then stops rescheduling after its
		// current cycle.
		adPlay = true;
		offplay = true;

		myPageID = mypage_ID;
		this.myAnimation = animation;// 設定動畫
		// 判斷是否能廣告是否可以執行
		if (Utils.ishaveInternet() && data.isDataReady() && !playAct) {
			playAct = true;
			scheduler.execute(new RotateAdRunnable(this, my159appID,
					myPageID));
		} else {
			if (!Utils.ishaveInternet() && !linkchecking) {
				scheduler.execute(new checkInternetRunnable(this));
				if (Utils.deBug)
					Log.v(TAG, "getBamnnreAd no internet");
			}
			playAct = false;
		}
	}

	/********************* 設定要開啟的 InMobile159 List廣告 *********************/
	protected void getListAd(final String mypage_ID, final Animation animation,
			final String mod_type) {
		// List requests never show the offline image, and adPlay is cleared on failure, so
		// prepareData and startListAd will not start the list later; getListAd must be called
		// again.
		adPlay = true;
		offplay = false;

		myPageID = mypage_ID;

		this.myAnimation = animation;
		if (Utils.ishaveInternet() && data.isDataReady() && !playAct) {
			playAct = true;
			scheduler.execute(new RotateAdRunnable(this, my159appID,
					myPageID, mod_type));
		} else {
			if (!Utils.ishaveInternet() && !linkchecking) {
				scheduler.execute(new checkInternetRunnable(this));
				if (Utils.deBug)
					Log.v(TAG, "getListAd no internet");
			}
			playAct = false;
			adPlay = false;
		}
	}

	/********************* 插入式廣告 *********************/
	public void getFullScreenAd(final String pageID, final boolean showClose,
			final boolean autoClose) {
		// Resources are looked up by name in the host app's package, and getIdentifier returns 0
		// when a name is missing; only style is tested for 0, which selects the constructor that
		// takes no theme.
		final int layout = getResources().getIdentifier(
				"mobile159_fullscreen_ad", "layout", application.getPackageName());
		final int adLid = getResources().getIdentifier("adLayout", "id", application.getPackageName());
		final int btnLid = getResources().getIdentifier("buttonlayout", "id",
				application.getPackageName());
		final int exit = getResources().getIdentifier("mobile159ad_exit",
				"drawable", application.getPackageName());
		final int style = getResources().getIdentifier(
				"Mobile159_fullscreen_Ad", "style", application.getPackageName());
		if (Utils.ishaveInternet() && data.isDataReady()) {
			// The size comes from page type "2", falling back to "dialog".
			final LayoutParams params = setParams("2", "dialog");
			final FullScreenAd ad;

			if (style == 0) {
				ad = new FullScreenAd(this);
			} else {
				ad = new FullScreenAd(this, style);
			}
			ad.setDialogView(layout, adLid, btnLid, exit, params,
					my159appID, pageID, showClose, autoClose);
			ad.setCancelable(false);
			// Clearing playAct and setting the static fullScreenAdShow makes every running banner
			// or list rotation stop at its next check until the flag is reset.
			playAct = false;
			Data.fullScreenAdShow = true;
			// onTouch returns false, so the exit button still receives the touch after endDialog
			// runs.
			ad.exitbtn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						ad.endDialog();
					}
					return false;
				}
			});
		} else {
			if (Utils.deBug)
				Log.v(TAG, "getFullScreenAd no internet or not finish");
		}
	}

	/********************* 資料接收 *********************/

	void prepareData() {
		// Done only while no location manager is stored: Data.locate is posted to the handler's
		// thread and network info is gathered once.
		if (Data.locationManager == null) {
			if (Utils.deBug)
				Log.v(TAG, "no location");

			handler.post(new Runnable() {

				@Override
				public void run() {
					Data.locate((LocationManager) application
							.getSystemService(Context.LOCATION_SERVICE));
				}
			});
			Utils.internet(application);
		}

		// Once a request has failed (Linkcheck is not 10), retries on a worker thread are spaced
		// 500 ms apart; the main thread is never put to sleep here.
		if (Linkcheck != 10 && Looper.myLooper() != Looper.getMainLooper()) {
			try {
				Thread.sleep(500);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}

		/********** 連線重試次數未用盡 **********/
		if (Linkcheck >= 0) {
			// With data ready, a rotation starts only when one is requested and none is running.
			// Otherwise a missing MID is fetched first, then page info while at most 3 pages are
			// stored; with a MID and more than 3 pages but data not ready, nothing is queued.
			if (data.isDataReady()) {// 開始執行廣播資料
				if (adPlay && !playAct) {
					playAct = true;
					if (type != 1) {
						scheduler.execute(new RotateAdRunnable(this,
								Mobile159adContainer.my159appID, myPageID, "3"));
					} else {
						scheduler.execute(new RotateAdRunnable(this,
								Mobile159adContainer.my159appID, myPageID));
					}
				}
			} else // data還沒準備好
			{
				if (data.getMID().equals("")) // 未取得MID
				{

					scheduler.execute(new getUserMIDRunnable(this,
							my159appID));

				} else // MID已取得
				{

					if (data.getPageSize() <= 3) {
						scheduler
								.execute(new getUserPageRunnable(this,
										my159appID));
					}
				}
			}
		} else {
			// Linkcheck is static and only a successful request resets it, so once it is
			// exhausted, a call from any container ends here.
			onADListener.OnStop(SERVICE_STOP);
		}
	}

	/********************* 關閉時設定 *********************/
	public final void destroy() {
		// shutdownNow interrupts the running task, so a sleeping RotateAdRunnable ends through its
		// InterruptedException handler. Because data is shared, destroying one container also
		// clears the data used by the others.
		onADListener.OnStop(DESTROY_159);
		application = null;
		myContent = null;
		data.destroy();
		scheduler.shutdownNow();
	}

	protected void stopAd() {
		// Visibility changes and ad clicks go through stopAd and startAd, which always use the
		// banner variants.
		stopBannerAd();
	}

	protected void stopBannerAd() {
		if (Utils.deBug)
			Log.v(TAG, "Ad stop " + " ID = " + myPageID);
		// This only stops rescheduling; a request or display wait already in progress runs to its
		// next check.
		if (playAct)
			playAct = false;
	}

	protected void stopListAd() {
		if (Utils.deBug)
			Log.v(TAG, "Ad stop " + " ID = " + myPageID);
		if (playAct)
			playAct = false;
	}

	protected void startAd() {
		startBannerAd();

	}

	protected void startBannerAd() {
		if (Utils.deBug)
			Log.v(TAG, "banner START" + " ID = " + myPageID);
		// Offline: the loop is started only when none is running, and it resumes through
		// prepareData. Online but data not ready: prepareData fetches the missing data and starts
		// the rotation itself.
		if (!Utils.ishaveInternet()) {
			if (!linkchecking) {
				playAct = false;
				scheduler.execute(new checkInternetRunnable(this));
				if (Utils.deBug)
					Log.v(TAG, "no internet" + my159appID);
			}
		} else {
			if (!data.isDataReady()) {
				playAct = false;
				prepareData();
				return;
			} else {
				// The first banner fetch after a restart is delayed 1 second on the scheduler.
				if (adPlay && !playAct && hasWindow) {
					playAct = true;

					scheduler.schedule(
							new RotateAdRunnable(this, my159appID,
									myPageID), 1,
							TimeUnit.SECONDS);
					if (Utils.deBug)
						Log.v(TAG, "banner restart" + myPageID);
				}
			}
		}
	}

	protected void startListAd() {
		if (Utils.deBug)
			Log.v(TAG, "List START " + " ID = " + myPageID);
		if (!Utils.ishaveInternet()) {
			if (!linkchecking) {
				playAct = false;
				scheduler.execute(new checkInternetRunnable(this));
				if (Utils.deBug)
					Log.v(TAG, "no internet" + my159appID);
			}
		} else {
			if (!data.isDataReady()) {
				playAct = false;
				prepareData();
				return;
			} else {
				// Same as startBannerAd, but the rotation uses list mode "3" and the list layout
				// params.
				if (adPlay && !playAct && hasWindow) {
					playAct = true;

					scheduler.schedule(
							new RotateAdRunnable(this, my159appID,
									myPageID, "3"), 1, TimeUnit.SECONDS);
					if (Utils.deBug)
						Log.v(TAG, "List restart" + myPageID);
				}
			}
		}
	}

	/********************* 畫面出現時設定 *********************/
	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// hasWindow flips only on real transitions, so repeated VISIBLE events do not start
		// duplicate rotations.
		if (visibility == VISIBLE && !hasWindow) {
			hasWindow = true;
			startAd();
		} else if (visibility != VISIBLE && hasWindow) {
			hasWindow = false;
			stopAd();
		}
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus changes are routed through the visibility handler, so losing window focus also
		// stops rotation and regaining it restarts it.
		if (hasFocus && !hasWindow) {
			onWindowVisibilityChanged(VISIBLE);
		} else if (!hasFocus && hasWindow) {
			onWindowVisibilityChanged(INVISIBLE);
		}
	}

	public void setOnMobile159adListener(final OnMobile159adListener onADListener) {
		this.onADListener = onADListener;
	}

	/********************* UI設定 *********************/
	// 建立webview
	final WebView createWebview(final Activity curr,
			final Mobile159adContainer my159View) {
		final WebView webview = new AdView(curr);
		// finishView drives the rotation timing: RotateAdRunnable waits until it is true before
		// counting the display time.
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(final WebView view, final int progress) {

				// Progress can reach 100 more than once per page; each time the entry animation is
				// started again.
				if (progress == 100) {
					if (Utils.deBug)
						Log.v(TAG, "download finish");
					finishView = true;
					startMyAnimation(my159View);
				} else {
					finishView = false;
				}
			}

			// Left empty, so requests to show a custom full-screen view are ignored and the
			// callback is never called.
			@Override
			public void onShowCustomView(final View view,
					final CustomViewCallback callback) {
			}
		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideKeyEvent(final WebView view,
					final KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			/*********** 點選廣播內容時的動作 ***********/
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {

				// Every navigation stops rotation first, including plain page loads that go on to
				// the default handling.
				stopAd(); // 停止廣播裡的廣告
				// The markers are matched anywhere in the URL, and dolink tests them in the same
				// order, so one branch there always applies to URLs sent to it.
				if (url.indexOf("call:") != -1 || url.indexOf("map:") != -1 // 如果是撥電話 或 開啟gps地圖
						|| url.indexOf("download:") != -1
						|| url.indexOf("web:") != -1
						|| url.indexOf("youtube:") != -1) {
					onADListener.OnChange(AD_CLICK);
					dolink(url);

				} else { // 如果要開啟網頁
					// The default result lets the WebView load the page itself.
					return super.shouldOverrideUrlLoading(view, url); // 開啟網頁
				}
				// True tells the WebView that the URL was handled here and should not be loaded.
				return true;
			}

			/********** 要做的動作 **********/
			public void dolink(final String mycall) {
				Intent intent = null;
				// Offline, nothing is launched and no click is reported.
				if (Utils.ishaveInternet()) {
					if (mycall.indexOf("call:") != -1) {
						// Each branch cuts a fixed-length prefix, so the marker must start the
						// URL; for example "call:123" becomes "tel:123".
						final String call = mycall.substring(5);
						intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + call));
					} else if (mycall.indexOf("map:") != -1) {
						final String map = mycall.substring(4);
						intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("geo:" + map));
					} else if (mycall.indexOf("download:") != -1) {
						final String download = mycall.substring(9);
						intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(download));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
					} else if (mycall.indexOf("web:") != -1) {
						final String web = mycall.substring(4);
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
					} else if (mycall.indexOf("youtube:") != -1) {
						final String youtube = mycall.substring(8);
						intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(youtube));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
					}

					try {
						// The click is reported on a new thread, not the scheduler, so it is not
						// delayed by a sleeping rotation; if no activity can handle the intent,
						// the exception is logged and no click is sent.
						getContext().startActivity(intent);
						new Thread(new ReturnAdRunnable(myContent.id,
								my159appID, myContent.pid)).start();
						stopAd(); // 結束此廣告的播放
					} catch (final ActivityNotFoundException e) {
						Log.w(TAG, e.toString());
					}
				}
			}
		});

		return webview;
	}

	/********************* 動畫設定 *********************/

	public final static Animation setAnimation(final int animationType) {
		Animation animation = null;
		// Types 0 to 10 pick an entry effect; any other value gives a 50 ms fade.
		switch (animationType) {
		case 0:
			// Fades in from 10% opacity over 500 ms.
			animation = new AlphaAnimation(0.1f, 1.0f);
			animation.setDuration(500);
			break;
		case 1:
			// Scales from 0 to 1.4 times the size around the view's center.
			animation = new ScaleAnimation(0, 1.4f, 0, 1.4f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			animation.setDuration(500);
			break;
		case 2:
			// Spins 350 degrees around the center.
			animation = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(500);
			break;
		case 3:
			// Cases 3 and 4 slide in horizontally from one view-width to the left (-1) or right
			// (1) to the resting position.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(500);
			break;
		case 4:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(500);
			break;
		case 5:
			// Cases 5 and 6 slide in vertically from one view-height above (-1) or below (1), over
			// 1000 ms.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF,
					0);
			animation.setDuration(1000);
			break;
		case 6:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
					0);
			animation.setDuration(1000);
			break;
		case 7:
			// Cases 7 to 10 slide in diagonally from one of the four corners, combining ±1 width
			// and ±1 height.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
					0);
			animation.setDuration(500);
			break;
		case 8:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(500);
			break;
		case 9:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF,
					0);
			animation.setDuration(500);
			break;
		case 10:
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF,
					0);
			animation.setDuration(500);
			break;
		default:
			animation = new AlphaAnimation(0.1f, 1.0f);
			animation.setDuration(50);
			break;
		}

		return animation;

	}

	/**
	 * Applies the animation stored on the given container to this view; callers pass this
	 * container itself.
	 */
	final void startMyAnimation(final Mobile159adContainer my159View) {
		setAnimation(my159View.myAnimation);
		startAnimation(my159View.myAnimation);
	}

	final FrameLayout.LayoutParams setParams(final String type,
			final String bak) {
		// Entries 1 and 2 of the page record are the width and height in pixels; the fallback key
		// must exist when type is missing, and both values must parse as integers.
		SparseArray result = data.getPage(type);
		if (result == null)
			result = data.getPage(bak);
		final String myWidth = result.get(1).toString();
		final String myHeight = result.get(2).toString();

		return new FrameLayout.LayoutParams(Integer
				.parseInt(myWidth), Integer.parseInt(myHeight), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL);
	}

	/********************* Runnable內部類別 *********************/

	/********** 檢查網路間隔時間 **********/
	static class checkInternetRunnable implements Runnable {
		/**
		 * A weak reference, so a queued or sleeping task does not keep a destroyed view alive.
		 */
		private WeakReference Owner159ViewReference;

		public checkInternetRunnable(final Mobile159adContainer
				Owner159View) {
			Owner159ViewReference = new WeakReference(Owner159View);
			// Set at creation rather than in run(), so no second loop can be queued while this one
			// waits in the queue.
			Owner159View.linkchecking = true;
			Owner159View.onADListener.OnChange(NETWORK_CHECK);
		}

		@Override
		public synchronized void run() {
			if (Utils.deBug)
				Log.v(TAG, "CIR Start");
			final Mobile159adContainer my159View = (Mobile159adContainer) Owner159ViewReference
					.get();
			// The loop ends when the view is gone or hidden, and clearing linkchecking lets a
			// later start call begin a new loop.
			if (my159View == null || !my159View.hasWindow) {
				if (my159View != null) {
					if (!my159View.hasWindow) {
						my159View.linkchecking = false;
					}
				}
				if (Utils.deBug)
					Log.v(TAG, "CIR finish ");
			} else {
				if (Utils.ishaveInternet()) {
					if (Utils.deBug)
						Log.v(TAG, "CIR finish");
					my159View.linkchecking = false;
					// Back online: prepareData continues the chain from this scheduler thread.
					my159View.prepareData();
				} else {
					if (Utils.deBug)
						Log.v(TAG, "CIR no internet");
					// A requested ad is marked inactive, and for banners the offline image is
					// shown on the UI thread.
					if (my159View.adPlay) {
						my159View.playAct = false;
						if (my159View.offplay) {
							my159View.application
									.runOnUiThread(new OffLineAdRunnable(
											my159View));
						}
					}
					try {
						if (Utils.deBug)
							Log.v(TAG, "CIR Stop");
						// Waits 10 s and then queues itself again; the sleep occupies the only
						// scheduler thread, and linkchecking stays true for the whole loop.
						Thread.sleep(10000);
						my159View.scheduler.execute(this);
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/********** 下載网页ＤＡＴＡ **********/
	static class RotateAdRunnable implements Runnable {
		/**
		 * Computed in the constructor on the calling thread and reused for every WebView this
		 * chain adds.
		 */
		FrameLayout.LayoutParams params;
		private WeakReference Owner159ViewReference;

		private String LinkAddress = "getAd"; // 存取的目的網址

		/**
		 * Slots 0 to 3 are fixed in the constructor; slots 4 to 8 (location, providers, demo flag)
		 * are refreshed on each run, since rescheduling reruns this same instance.
		 */
		private String[] valueData = new String[9];

		private JSONObject result; // 程式結果

		public RotateAdRunnable(final Mobile159adContainer
				Owner159View, final String my159ID, final String myPID) {
			Owner159ViewReference = new WeakReference(Owner159View);
			// Banner rotations use page type "1" with "banner" as the fallback; list rotations use
			// "3" with "list".
			this.params = Owner159View.setParams("1", "banner");
			valueData[0] = data.getMID(); // InMobileID
			valueData[1] = my159ID; // InMobile App ID
			valueData[2] = myPID; // 版位ID
			valueData[3] = "1";
			// AD 的播放類型
		}

		public RotateAdRunnable(final Mobile159adContainer
				Owner159View, final String my159ID, final String myPID,
				final String mode) {
			Owner159ViewReference = new WeakReference(Owner159View);
			this.params = Owner159View.setParams("3", "list");
			valueData[0] = data.getMID(); // InMobileID
			valueData[1] = my159ID; // InMobile App ID
			valueData[2] = myPID; // 版位ID
			valueData[3] = mode;
			// AD 的播放類型
		}

		// 播放廣播
		@Override
		public synchronized void run() {
			final Mobile159adContainer my159View = (Mobile159adContainer) Owner159ViewReference
					.get();
			// A request is made only while the view exists, the device is online, the chain is
			// active, no full-screen ad is shown and the window is visible.
			if (my159View != null && Utils.ishaveInternet() && my159View.playAct
					&& !Data.fullScreenAdShow && my159View.hasWindow) { // 傳送位置資訊
				valueData[4] = String.valueOf(Data.lng);
				valueData[5] = String.valueOf(Data.lat);
				valueData[6] = String.valueOf(Data.locatProvider);
				valueData[7] = String.valueOf(Utils.internetProvider);

				valueData[8] = String.valueOf(Data.demo);// show demo or fire
				String adData = null;
				// List mode: when a stored list ad for this placement id has an empty vid, the
				// request is skipped and treated as "-4".
				if (valueData[3].indexOf("3") != -1) {// 列表廣告
					boolean same = true;
					if (Data.mListAd != null) {
						for (int i = 0; i < Data.mListAd.size(); i++) {
							if (((HashMap) Data.mListAd.get(i)).get("pid").equals(
									valueData[2])
									&& ((HashMap) Data.mListAd.get(i)).get("vid")
									.toString().equals("")) {
								same = false;
								adData = "-4";
								break;
							}
						}
					}
					if (same) {
						Linkcheck--;
						adData = Utils.doPost(LinkAddress, Utils.getAdkey, valueData, true);
						if (Utils.deBug)
							Log.v(TAG, "ListAD The connection is complete");
					}
				} else {// 平幕廣告
					Linkcheck--;
					adData = Utils.doPost(LinkAddress, Utils.getAdkey, valueData, true);
					if (Utils.deBug)
						Log.v(TAG, "BannerAD The connection is complete");
				}

				// On "-3" both flags are cleared, so nothing restarts the ad. On "-4" the method
				// returns before the retry step and leaves playAct unchanged. Any other failure
				// clears playAct and retries through prepareData or the network check loop.
				if (adData == null || adData.equals("") || adData.equals("-1")
						|| adData.equals("-2") || adData.equals("-3")
						|| adData.equals("-4")) { // 請求廣告失敗 進入網路檢查執行緒

					if ("-3".equals(adData)) {
						// 沒有註冊代碼或沒開啟
						my159View.onADListener.OnStop(PAGE_NAME_INVALID);
						my159View.playAct = false;
						my159View.adPlay = false;
						Log
								.e(
										TAG,
										"版位ID無效，您可能尚未註冊版位資訊或未開啟版位,請至159開發商官網修改");
					} else if ("-4".equals(adData)) {
						if (Utils.deBug)
							Log.i(TAG, "ListAd stop 重複播放偵測---跳出");
						return;
					} else {
						if (Utils.deBug)
							Log.i(TAG, "下載失敗");
						if (my159View.adPlay)
							my159View.playAct = false;
					}
					if (Utils.ishaveInternet())
						my159View.prepareData();
					else
						my159View.scheduler
								.execute(new checkInternetRunnable(
										my159View));
					return; // 跳出
				} else { // 成功下載網頁資料
					// The success resets the shared retry budget for every container.
					Linkcheck = 10;
					try {
						// 拆解網頁資料
						result = new JSONObject(adData);
						// The response must carry "id", "t" and "c"; type "u" means c is a URL to
						// load, and anything else is HTML loaded as a string.
						if (my159View.myContent == null)
							my159View.myContent = new advertisement();
						my159View.myContent.id = result
								.getString("id").trim();
						my159View.myContent.type = result
								.getString("t").trim(); // 提取 t 為
						// type
						my159View.myContent.content = result
								.getString("c").trim();
						// The placement id is kept with the content so a later click report can
						// send it.
						my159View.myContent.pid = valueData[2];

						// 開啟廣播畫面
						my159View.forceLayout();

						// An existing non-image child is reused and cast to WebView; with no child
						// or the offline image, all children are replaced by a new WebView.
						if (my159View.getChildCount() != 0
								&& !(my159View.getChildAt(0) instanceof ImageView)) {
							my159View.application
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											final WebView webview = (WebView) my159View
													.getChildAt(0);
											if (my159View.myContent.type
													.equals("u")) {
												webview
														.loadUrl(my159View.myContent.content);
											} else {
												webview
														.loadDataWithBaseURL(
																"",
																my159View.myContent.content,
																"text/html",
																"utf-8",
																"");
											}
										}
									});
						} else {
							my159View.application
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											my159View.removeAllViews();
											final WebView webview = my159View
													.createWebview(
															my159View.application,
															my159View);
											if (my159View.myContent.type
													.equals("u")) {
												webview
														.loadUrl(my159View.myContent.content);
											} else {
												webview
														.loadDataWithBaseURL(
																"",
																my159View.myContent.content,
																"text/html",
																"utf-8",
																"");
											}
											my159View.addView(webview,
													params);
										}
									});
						}

						// 寄送廣告更換訊號
						my159View.onADListener.OnChange(AD_ROTATE);
						// With getTime() = 30, finishView is checked every 30 s until the page
						// reports 100%, then the ad stays for 30 s more, so each ad shows for at
						// least one period.
						while (!my159View.finishView) {
							Thread.sleep(data.getTime() * 1000);
						}
						Thread.sleep(data.getTime() * 1000);
						// Only the same instance is queued again, keeping one request in flight
						// per chain.
						if (my159View.adPlay && my159View.playAct) {
							if (Utils.deBug)
								Log.v(TAG, "change ad");
							my159View.scheduler.execute(this);
						}
					} catch (final JSONException e) {
						e.printStackTrace();
						if (Utils.deBug)
							Log.e(TAG, "ad JSONObject error");
						// A malformed response stops the chain; an interrupt from destroy() ends
						// it without touching the flags.
						my159View.playAct = false;
					} catch (final InterruptedException e) {
						e.printStackTrace();
						if (Utils.deBug)
							Log.e(TAG, "ad Thread.sleep error");
					}
				}
			} else { // 廣播停播時間
				// The view is gone or hidden: the chain is marked inactive, and the task returns
				// when the view has been collected.
				if (my159View == null || !my159View.hasWindow) {// view is
					// gone
					if (my159View != null)
						my159View.playAct = false;
					if (Utils.deBug)
						Log.i(TAG, "view lost");
					if (my159View == null)
						return;
				}
				// A full-screen ad clears playAct, so the rotation must be restarted by a later
				// start call.
				if (!my159View.playAct || Data.fullScreenAdShow) {
					my159View.playAct = false;
					if (Utils.deBug)
						Log.i(TAG, "Ad stop");
				}
				// 如果現在沒有網路
				if (!Utils.ishaveInternet() && !my159View.linkchecking) {
					if (Utils.deBug)
						Log.i(TAG, "no internet");
					my159View.scheduler
							.execute(new checkInternetRunnable(
									my159View)); // 開始進行檢查網路
				}
			}
		}
	}

	/********** 傳回廣告點擊 **********/
	static class ReturnAdRunnable implements Runnable {

		private String LinkAddress = "clickAd";

		/**
		 * Slots 0 to 3 are set in the constructor and slots 4 to 7 at run time; the server's reply
		 * is ignored.
		 */
		private String[] valueData = new String[8];

		public ReturnAdRunnable(final String adID, final String my159ID,
				final String myPid) {
			valueData[0] = data.getMID();
			valueData[1] = adID; // 廣告id
			valueData[2] = my159ID; // InMobile App ID
			valueData[3] = myPid; // 版位ID
		}

		@Override
		public synchronized void run() {
			if (Utils.ishaveInternet()) { // 位置資訊
				valueData[4] = String.valueOf(Data.lng);
				valueData[5] = String.valueOf(Data.lat);
				valueData[6] = String.valueOf(Data.locatProvider);
				valueData[7] = String.valueOf(Utils.internetProvider);

				if (Utils.deBug)
					Log.v(TAG, "The Ad click");
				Utils.doPost(LinkAddress, Utils.clickAdkey, valueData, true);
			}
		}
	}

	/********** 重新下載MID **********/
	static class getUserMIDRunnable implements Runnable {
		private WeakReference Owner159ViewReference;

		private String LinkAddress = "getMID"; // 存取的目的網址

		private String OwnerAppId;

		public getUserMIDRunnable(final Mobile159adContainer
				Owner159View, final String appId) {
			Owner159ViewReference = new WeakReference(Owner159View);
			OwnerAppId = appId;
			// Runs on the constructing thread, so the build fields read in run() are already
			// filled.
			Utils.getBuildInfo(); // 取得手機訊息
		}

		@Override
		public synchronized void run() {

			final Mobile159adContainer my159View = (Mobile159adContainer) Owner159ViewReference
					.get();
			if (my159View == null) {
				if (Utils.deBug)
					Log.i(TAG, "GUM view lost");
			} else {
				// Checked again because several queued MID tasks may exist; only the first one to
				// run finds the MID empty and sends the request.
				if (data.getMID().equals("")) {
					// The device payload: SDK name prefixed with "a_", manufacturer, model,
					// IMEI_MAC, screen size as "WxH", dpi as "XxY", and the app id.
					final String[] temp = new String[] { "a_" + Utils.sdkName,
							Utils.phoneManufacturer, Utils.phoneModel, Utils.IMEI_MAC,
							Utils.wPixels + "X" + Utils.hPixels, Utils.xdpi + "X" + Utils.ydpi,
							OwnerAppId };
					Linkcheck--;
					final String midData = Utils.doPost(LinkAddress, Utils.getMidKey,
							temp, true); // 將手機資料與InMobileID傳到Server上
					// A usable reply is split on commas and stored, then prepareData moves on to
					// fetching page info.
					if (midData != null && !midData.equals("")
							&& !midData.equals("-1") && !midData.equals("-2")) {
						Linkcheck = 10;
						final String[] result = midData.split(",");
						data.setDefaultAD(my159View.application, result);

						if (Utils.deBug)
							Log.v(TAG, "GUM The connection is complete");
						my159View.prepareData();
					} else { // 請求MID失敗
						if (Utils.ishaveInternet()) {
							if ("-1".equals(midData)) {
								if (Utils.deBug)
									Log.i(TAG, "新設備註冊時出錯");
							} else if ("-2".equals(midData)) {
								if (Utils.deBug)
									Log.i(TAG, "無參數");
							} else {
								if (Utils.deBug)
									Log.i(TAG, "error");
							}
							// When online, a failed MID request is not retried here; the chain
							// waits for a later prepareData call.
							return; // 跳出
						} else {
							if (Utils.deBug)
								Log.i(TAG, "GUM no internet");
							// 啟動執行緒 確認網路
							my159View.scheduler
									.execute(new checkInternetRunnable(
											my159View));
						}
					}
				}
			}
		}
	}

	/********** 下載官網廣播資訊 **********/
	static class getUserPageRunnable implements Runnable {
		private WeakReference Owner159ViewReference;

		private String LinkAddress = "getAllAppPage"; // 存取的目的網址

		private String OwnerAppId;

		public getUserPageRunnable(final Mobile159adContainer
				Owner159View, final String appId) {
			Owner159ViewReference = new WeakReference(Owner159View);
			OwnerAppId = appId;
		}

		@Override
		public synchronized void run()
		// 動態取得InMobile和版位資訊
		{
			final Mobile159adContainer my159View = (Mobile159adContainer) Owner159ViewReference
					.get();
			if (my159View == null) {
				if (Utils.deBug)
					Log.i(TAG, "GUP view lost");
			} else if (Utils.ishaveInternet()) {
				// Skipped when the data is already ready, because several page tasks may be
				// queued.
				if (!data.isDataReady()) {
					final String[] temp = new String[] { data.getMID(),
							OwnerAppId, String.valueOf(Data.lng),
							String.valueOf(Data.lat),
							String.valueOf(Data.locatProvider),
							String.valueOf(Utils.internetProvider), Utils.phomeService };
					Linkcheck--;
					final String pageData = Utils.doPost(LinkAddress, Utils.getUserPageKey,
							temp, true); // 將手機資料與InMobileID傳到Server上
					if (pageData != null && !pageData.equals("")
							&& !pageData.equals("-1") && !pageData.equals("-2")) {
						Linkcheck = 10;
						final String[] result = pageData.split(",");
						// The comma-split reply becomes the page records that setParams later
						// reads.
						data.setPage(result);

						if (Utils.deBug)
							Log.v(TAG, "GUP The connection is complete");
						my159View.prepareData();
					} else { // 請求版位資訊失敗
						if (Utils.ishaveInternet()) {
							if ("-1".equals(pageData)) {
								if (Utils.deBug)
									Log.i(TAG, "新設備註冊時出錯");
							} else if ("-2".equals(pageData)) {
								if (Utils.deBug)
									Log.i(TAG, "無參數");
							} else {
								if (Utils.deBug)
									Log.i(TAG, "error");
							}
							// An online failure retries at once through prepareData, which spaces
							// attempts by 500 ms and spends the budget, ending with SERVICE_STOP
							// after eleven failures in a row.
							my159View.prepareData();
						} else {
							if (Utils.deBug)
								Log.i(TAG, "GUM no internet");
							// 啟動執行緒 確認網路
							my159View.scheduler
									.execute(new checkInternetRunnable(
											my159View));
						}
					}
				}
			} else if (!Utils.ishaveInternet() && !my159View.linkchecking) {
				my159View.scheduler
						.execute(new checkInternetRunnable(my159View));
				if (Utils.deBug)
					Log.i(TAG, "GUP no internet");
			}
		}
	}

	/********** 離線廣告顯示 **********/
	static class OffLineAdRunnable implements Runnable {
		private WeakReference Owner159ViewReference;

		public OffLineAdRunnable(final Mobile159adContainer
				Owner159View) {
			Owner159ViewReference = new WeakReference(Owner159View);
		}

		@Override
		public void run() {
			// Posted with runOnUiThread, so the view changes here run on the UI thread.
			final Mobile159adContainer my159View = (Mobile159adContainer) Owner159ViewReference
					.get();
			if (my159View != null) {
				my159View.myContent = null;
				// With no child the image is added; a WebView child is replaced by it; an existing
				// image is left in place.
				if (my159View.getChildCount() == 0) {
					final ImageView image = new ImageView(my159View.application);
					if (offlineBanner == null) {
						offlineBanner = Drawable.createFromStream(data
								.getBanner(), "product_image");
					}
					image.setImageDrawable(offlineBanner);
					my159View.addView(image, my159View.setParams("1", "banner"));
					if (Utils.deBug)
						Log.v(TAG, "is off line play ");
				} else {
					if (my159View.getChildAt(0) instanceof WebView) {
						my159View.removeAllViews();
						final ImageView image = new ImageView(my159View.application);
						if (offlineBanner == null) {
							offlineBanner = Drawable.createFromStream(data
									.getBanner(), "product_image");
						}
						image.setImageDrawable(offlineBanner);
						my159View.addView(image, my159View.setParams("1", "banner"));
					} else if (my159View.getChildAt(0) instanceof ImageView) {
						if (Utils.deBug)
							Log.v(TAG, "is off line playing ");
					} else {
						if (Utils.deBug)
							Log.i(TAG, "view lost");
					}
				}
				// Afterwards the chain resumes; from the check loop, linkchecking is still true,
				// so no second loop is queued here.
				if (Utils.ishaveInternet())
					my159View.prepareData();
				else if (!my159View.linkchecking) {
					my159View.scheduler
							.execute(new checkInternetRunnable(my159View));
				}
			}
		}
	}

}
