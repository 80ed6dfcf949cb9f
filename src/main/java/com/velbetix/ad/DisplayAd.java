package com.velbetix.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbetix.ad.controller.ActionManager;
import com.velbetix.ad.model.AdData;
import com.velbetix.ad.model.UserInfoData;
import com.velbetix.gif.GIFView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * This class allows displaying an advertisement in the activity that you want.
 */
public class DisplayAd {

	View adView;
	Context context;
	String adClickURL;
	Bitmap bitmapImage;

	final String DISPLAY_AD = "Display Ad";
	public static final String DISPLAY_AD_URL_PATH = "";
	static DisplayAdNotifier displayAdNotifier;
	static AppURLConnection appURLConnection = null;
	public static int adIndex = 0;
	
	private ConnectTask connectTask = null;
	
	private String clickURL = "";
	private String baseURL = "";
	private String urlParams = "";

	/**
	 * This is the constructor of DisplayAd.
	 *
	 * @param context The context of the calling Activity.
	 */
	public DisplayAd(Context context) {
		this.context = context;
		appURLConnection = new AppURLConnection();
	}

	/**
	 * This method stores the given server parameters and starts loading the
	 * advertisement data in a background thread.
	 *
	 * @param baseURL The URL of the advertisement server.
	 * @param urlParams The parameters of the request.
	 * @param displayAdNotifier The callback to {@link DisplayAdNotifier} called
	 * when the advertisement has been loaded to give the opportunity to display
	 * it.
	 */
	public synchronized void getDisplayAdDataFromServer(
			String baseURL,
			String urlParams,
			DisplayAdNotifier displayAdNotifier
		) {

		this.baseURL = baseURL;
		// String.valueOf turns a null baseURL into the text "null", so clickURL is never null
		// here.
		clickURL = String.valueOf(this.baseURL);	// 先將baseURL設到clickURL中
		this.urlParams = urlParams;
		DisplayAd.displayAdNotifier = displayAdNotifier;

		// Interrupting only sets a flag that run() never checks, so an earlier task can still
		// finish and call the notifier.
		if (null != connectTask) {
			if (connectTask.isAlive()) {
				connectTask.interrupt();
			}
			connectTask = null;
		}

		connectTask = new ConnectTask();
		connectTask.start();
	}
	
	class ConnectTask extends Thread {
		
		@Override
		public void run() {
			
			boolean isAdAvailable = false;
			InputStream inputStream = null;
			
			// adIndex is static, so every DisplayAd instance moves through the same shared ad list
			// in turn.
			List<AdData> adList = AppConnection.getInstance(context).getAdList();
			
			if (adList.size() > 0 && adIndex < adList.size()) {	// 如果有可用的廣告的話
				
				AdData data = adList.get(adIndex);	// 取得指定的廣告
				adClickURL = data.getClickURL();	// 儲存廣告連接的 URL
				
				// A view kept from an earlier round is handed over as-is. This call, like every
				// notifier call here, runs on the worker thread, not the main thread.
				if (null != data.getAdView()) {	// 在有 adView 的情況下
					displayAdNotifier.getDisplayAdResponse(data.getAdView(), data);	// 通知外層

					isAdAvailable = true;
				} else {	// 在沒有 adView 的情況下

					File cacheDir = context.getCacheDir();
					if (null == cacheDir || !cacheDir.exists()) {
						cacheDir.mkdirs();
					}

					// Each ad is cached under its ad ID, e.g. ID 42 becomes <cacheDir>/42.
					final String fileName = cacheDir.getPath()
							.concat(
									String.format(
											"%s%s",
											File.separator,
											data.getAdID()
									)
							);
					
					File imageFile = new File(fileName);

					/**
					 * 在需要更新時刪檔
					 */
					if (data.getNeedUpdated()) {
						if (imageFile.exists()) {
							imageFile.delete();
						}
						data.setNeedUpdated(false);
					}

					if (imageFile.exists()) {	// 如果本機已存在檔案

						try {
							inputStream = new FileInputStream(imageFile);	// 打開本機檔案
							isAdAvailable = checkImageResponse(inputStream, data);	// 回傳廣告到外層
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (null != inputStream) {
								try {
									inputStream.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

					/**
					 * 沒有本機檔案即從網路下載
					 */
					} else {

						// Type 5 is shown in the shared AppConnection.webView, type 1 as a GIF,
						// and every other type is decoded as a bitmap.
						switch (data.getFileType()) {
						case AdData.AD_TYPE_HTML:	// 採用 HTML5 格式時
							
							adView = AppConnection.webView;

							// 清空內容 (WebView methods may only run on the UI thread)
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									AppConnection.webView.clearFormData();
								}
							});

							// 設定 adData
							isAdAvailable = AppConnection.webView.setAdData(data, String.valueOf(adIndex));

							if (isAdAvailable) {
								displayAdNotifier.getDisplayAdResponse(adView, data);
							} else {
								displayAdNotifier.getDisplayAdResponseFailed("");
							}
							
							break;
						default:	// 圖片或 GIF 檔
							
							HttpResponse response = appURLConnection.connectToURLForImage(data.getImageURL(), "");

							// Only status 200 counts. Any other status, or no response, is a
							// failure.
							if (null != response && 200 == response.getStatusLine().getStatusCode()) {
								HttpEntity entity = response.getEntity();
								try {
									inputStream = entity.getContent();
									isAdAvailable = checkImageResponse(inputStream, data);
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									if (null != inputStream) {
										try {
											inputStream.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								AppLog.w("ConnectTask", "無法鏈接廣告圖片");
								isAdAvailable = false;
							}
							
							break;
						}
					}
				}
			}
			
			// This is the single failure path for an empty list, an index past the end, or a load
			// that did not succeed.
			if (!isAdAvailable) {
				AppLog.w("ConnectTask", "無法顯示廣告");
				displayAdNotifier.getDisplayAdResponseFailed("無法顯示廣告.");
			}
			
			// The index advances even on failure, so a bad ad does not block the rotation. With 3
			// ads it runs 0, 1, 2, 0. With none it stays at 0.
			// Written in one step, so another worker never reads an index past the end.
			adIndex = adList.size() > 0 ? (adIndex + 1) % adList.size() : 0;
		}

	}
	
	/**
	 * This method allows validating the data that was received from the server
	 * and pass the advertisement to the caller object.
	 *
	 * @param inputStream The stream of the advertisement file.
	 * @return true if the advertisement view was created and passed on.
	 */
	final boolean checkImageResponse(final InputStream inputStream, final AdData data) {

		try {
			// The index is captured now because the static adIndex has moved on by the time of a
			// click.
			final String tempIndex = String.valueOf(adIndex);

			switch (data.getFileType()) {
			case AdData.AD_TYPE_GIF:	// GIF 動畫
				adView = new GIFView(context, inputStream);
				if (null == ((BitmapDrawable) ((ImageView) adView).getDrawable()).getBitmap()) {
					AppLog.e("NOT SUPPORT", "ad file not support");
					return false;
				}
				break;
			default:	// 圖片
				adView = new ImageView(context);
				bitmapImage = BitmapFactory.decodeStream(inputStream);
				if (null != bitmapImage) {
					((ImageView) adView).setImageBitmap(bitmapImage);
					((ImageView) adView).setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					AppLog.e("NOT SUPPORT", "ad file not support");
					return false;
				}
				break;
			}

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.setLayoutParams(rlp);
			// Storing the view on the AdData lets later rounds reuse it without reloading.
			data.setAdView(adView);
			adView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfoData userdata = new UserInfoData();
					userdata.setActionType(UserInfoData.ACTION_TYPE_CLICKED);
					userdata.setAppID(AppConnection.getAppID());
					userdata.setAdType(UserInfoData.AD_TYPE_BANNER);
					userdata.setAdID(data.getAdID());
					userdata.setCY("");
					userdata.setLat("");
					userdata.setLon("");
					userdata.setAdLayout(data.getLayoutNo());
					userdata.setTime(AppConnection.getTimeNow());
					userdata.setUserID(AppConnection.getDeviceID());

					userdata.setContent(data.getClickURL());
					
					ActionManager.actionASync(
							tempIndex,
							userdata
						);
					
					String clickUrl = data.getClickURL();
					// A value without an http prefix is taken as an app package name and opened in
					// the store. Everything else goes to WebViewActivity.
					if (null != clickUrl && !clickUrl.startsWith("http")) {
						// clickUrl 為 APP 的 package name

						// 開啟 google play
						context.startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + clickUrl)
									)
								);
					} else {
						// clickUrl 為 URL
						Intent it = new Intent(context, WebViewActivity.class);
						it.putExtra("url", clickUrl);
						it.putExtra("adid", data.getAdID());
						it.putExtra("ad_layout_no", data.getLayoutNo());
						context.startActivity(it);
					}
				}
			});
			/**
			 * Calling the displayAdResponse method with the data passed as arguments
			 */
			displayAdNotifier.getDisplayAdResponse(adView, data);
			return true;
		} catch (Exception e) {
			AppLog.e(DISPLAY_AD, "Error parsing XML: " + e.toString());
			e.printStackTrace();
		}
		return false;
	}
}
