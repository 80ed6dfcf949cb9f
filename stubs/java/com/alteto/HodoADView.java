package com.alteto;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alteto.listener.HodoADListener;
import com.alteto.unit.Parameter;
import com.alteto.unit.PostHttp;
import com.alteto.unit.ReLog;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/*
 * Stand-in for the HODo ad network's banner view; the network itself is not rebuilt. requestAD
 * posts appid=<id> to Parameter.ad_url (http://ads.example/hodo/get_ad) and reads the answer
 * <HodoAD adid="" type="image|video" src="" click=""/>. The ad shows as a plain placeholder; a
 * video ad also plays src in a video banner that closes on completion (HodoAdCompletionListener).
 * A click goes to HodoAdClickListener, which opens VideoPool.clickUrl (the answer's click).
 * The listener hears onGetBanner, or onFailed when the request or the answer fails.
 */
public class HodoADView extends FrameLayout {
	Context context;
	int adType = 0;
	AdData firstAd;
	AdData secondAd;
	private HodoADListener listener;
	private boolean autoRefresh = true;
	private VideoView videoBanner;
	private Handler handler = new Handler(Looper.getMainLooper());

	static class AdData {
		String adid = "";
	}

	public HodoADView(Context context) {
		super(context);
		this.context = context;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void setListener(HodoADListener listener) {
		this.listener = listener;
	}

	public void requestAD(final String appid) {
		new Thread() {
			public void run() {
				try {
					PostHttp http = new PostHttp(Parameter.ad_url, null);
					http.addParams("appid", appid);
					InputStream in = http.requestInputStream();
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(in, "utf-8");
					while (parser.next() != XmlPullParser.START_TAG) {
					}
					final String adid = parser.getAttributeValue(null, "adid");
					final String type = parser.getAttributeValue(null, "type");
					final String src = parser.getAttributeValue(null, "src");
					final String click = parser.getAttributeValue(null, "click");
					in.close();
					if (adid == null)
						throw new Exception("no ad for " + appid);
					handler.post(new Runnable() {
						public void run() {
							showAd(adid, type, src, click);
						}
					});
				} catch (final Exception e) {
					ReLog.e("HodoADView", "requestAD " + e);
					handler.post(new Runnable() {
						public void run() {
							if (listener != null)
								listener.onFailed("" + e);
						}
					});
				}
			}
		}.start();
	}

	private void showAd(String adid, String type, String src, String click) {
		firstAd = new AdData();
		firstAd.adid = adid;
		adType = 1;
		VideoPool.clickUrl = click;
		removeAllViews();
		TextView placeholder = new TextView(context);
		placeholder.setText("HODo AD " + adid);
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(Color.rgb(0, 96, 160));
		placeholder.setGravity(Gravity.CENTER);
		addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if ("video".equals(type)) {
			videoBanner = new VideoView(context);
			videoBanner.setVideoURI(Uri.parse(src));
			videoBanner.setOnCompletionListener(new HodoAdCompletionListener(this));
			addView(videoBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			videoBanner.start();
		}
		setOnClickListener(new HodoAdClickListener(this));
		if (listener != null)
			listener.onGetBanner();
	}

	/** Stops and removes the video banner, leaving the placeholder. */
	public void closeVideBanner() {
		if (videoBanner != null) {
			videoBanner.stopPlayback();
			removeView(videoBanner);
			videoBanner = null;
		}
	}

	/** Closes the banner for good: no ad is shown any more. */
	public void closeBanne() {
		closeVideBanner();
		removeAllViews();
		setOnClickListener(null);
	}
}
