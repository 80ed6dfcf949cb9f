/*
 * Robolectric tests for the display-ad code. AppConnection is a shared instance obtained with an
 * activity and ad panel, and AdView.DisplayAd starts a thread that takes the ad list from
 * StandInServer, shows the ads in turn in the panel and sends record.php requests. recorded()
 * scans the logged requests by ad id and action type: 1 after an ad is shown, 2 after a tap, 3 for
 * a link followed in the ad page. Static state, namely DisplayAd.adIndex,
 * DisplayAd.displayAdNotifier and the shared connection, outlives a test. For that reason adIndex
 * is reset, and connections are ended with onDestory.
 */
package com.velbetix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbetix.ad.model.AdData;
import com.velbetix.gif.GIFView;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.Images;
import standin.StandInServer;

/**
 * The velbetix display ad as the screens start it (AppConnection.getInstance with the ad
 * panel, AdView.DisplayAd) against the stand-in ad server's list: image ad 101, GIF ad 102.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VelbetixAdTest {

	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	private static boolean recorded(String adId, int actionType) {
		// Every parameter is matched with its trailing '&', so adid=101 cannot match a longer id
		// such as adid=1010, and appid must be channeltw.
		for (String r : StandInServer.requests())
			if (r.contains("api.adserver.example/record.php") && r.contains("adid=" + adId + "&")
					&& r.contains("actiontype=" + actionType + "&") && r.contains("appid=channeltw&")) return true;
		return false;
	}

	@Test
	public void showsTheServersAdsInTurnRecordsThemAndOpensTheClickUrl() throws Exception {
		StandInServer.clearRequests();
		// adIndex is static, so resetting it makes ad 101 the first shown regardless of earlier
		// tests.
		DisplayAd.adIndex = 0;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final RelativeLayout panel = new RelativeLayout(activity);
		activity.setContentView(panel, new RelativeLayout.LayoutParams(-1, 150));

		AppConnection.getInstance(activity, panel);
		AdView adView = new AdView(activity, panel);
		adView.DisplayAd(3);

		// the list comes from getList.php and its first ad, an image, is shown in the panel
		assertTrue(waitFor(() -> panel.getChildCount() == 1 && panel.getChildAt(0) instanceof ImageView
				&& !(panel.getChildAt(0) instanceof GIFView)));
		assertTrue(StandInServer.requests().toString().contains("api.adserver.example/getList.php?ver=1.0&appid=channeltw&"));
		ImageView image = (ImageView) panel.getChildAt(0);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(320, bitmap.getWidth());
		// The image is 320 pixels wide, and its pixel at (160, 25) equals Images.colourFor of the
		// ad's path with full alpha, proving the fetched image is what is shown.
		assertEquals(0xFF000000 | Images.colourFor("/img/ad101.png"), bitmap.getPixel(160, 25));
		assertTrue(waitFor(() -> recorded("101", 1)));

		// a tap records the click and opens the click URL in WebViewActivity; a second tap within
		// the click window opens it again but is not recorded
		image.performClick();
		// The ad starts the activity through the application, so the started intent is read from
		// the application's shadow; both taps start one with the same url.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		image.performClick();
		assertEquals(started.getStringExtra("url"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
		assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://api.adserver.example/landing/101.html", started.getStringExtra("url"));
		assertTrue(waitFor(() -> recorded("101", 2)));
		// Building WebViewActivity with that intent loads the url extra into its webView.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		assertEquals("http://api.adserver.example/landing/101.html", shadowOf(web.webView).getLastLoadedUrl());

		// the next turn shows the GIF ad, whose frames change as it plays
		assertTrue(waitFor(() -> panel.getChildCount() == 1 && panel.getChildAt(0) instanceof GIFView));
		assertTrue(waitFor(() -> recorded("102", 1)));
		GIFView gif = (GIFView) panel.getChildAt(0);
		Set<Integer> colours = new HashSet<Integer>();
		long end = System.currentTimeMillis() + 3000;
		// Samples the GIFView's centre pixel for up to 3 s until two different colours are seen,
		// which shows the frames advance.
		while (colours.size() < 2 && System.currentTimeMillis() < end) {
			Bitmap frame = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
			gif.draw(new Canvas(frame));
			colours.add(frame.getPixel(32, 20));
			Thread.sleep(100);
		}
		assertEquals(2, colours.size());
		// All click records are counted, and there must be exactly one despite the two taps.
		int clicks = 0;
		for (String r : StandInServer.requests())
			if (r.contains("record.php") && r.contains("actiontype=2&")) clicks++;
		assertEquals(1, clicks);

		// ending it empties the panel
		adView.onDestory();
		AppConnection.getInstance(activity).onDestory();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, panel.getChildCount());
	}

	@Test
	public void anAdFileThatDoesNotDecodeIsAFailureAndNotKept() {
		// A no-op notifier is set statically, so the callbacks of checkImageResponse reach nothing
		// else.
		DisplayAd.displayAdNotifier = new DisplayAdNotifier() {
			public void getDisplayAdResponse(View v, AdData adData) {}
			public void getDisplayAdResponseFailed(String msg) {}
		};
		DisplayAd displayAd = new DisplayAd(RuntimeEnvironment.getApplication());
		// For file types 3 and 1 alike, HTML bytes make checkImageResponse return false and leave
		// the AdData's view null.
		for (short type : new short[] {3, 1}) {
			AdData data = new AdData();
			data.setFileType(type);
			assertFalse(displayAd.checkImageResponse(new ByteArrayInputStream("<html>busy</html>".getBytes()), data));
			assertNull(data.getAdView());
		}
	}

	@Test
	public void aLinkInTheAdPageIsRecordedWithItsWholeUrl() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", "http://api.adserver.example/landing/101.html").putExtra("adid", "101");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		final String link = "http://shop.example/item?id=5&ref=ad";
		// The link carries its own '?' and '&', so only an encoded value lets the content query
		// parameter decode back to the whole link.
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, link);
		assertTrue(waitFor(() -> {
			for (String r : StandInServer.requests())
				if (r.contains("record.php") && r.contains("actiontype=3&")
						&& link.equals(Uri.parse(r.substring(4)).getQueryParameter("content"))) return true;
			return false;
		}));
	}

	/** Ends the shared connection once its list is answered; a cancel mid-lookup fails later lookups. */
	private static void endConnection(Context context) throws Exception {
		final AppConnection connection = AppConnection.getInstance(context);
		// Waits until stateCode leaves ERROR_CODE_INIT, meaning the list was answered, before
		// ending, since ending mid-lookup fails later lookups.
		assertTrue(waitFor(() -> connection.stateCode != AppConnection.ERROR_CODE_INIT));
		connection.onDestory();
	}

	@Test
	public void aNewScreensPanelIsUsedAfterTheOldScreenEnds() throws Exception {
		Activity ended = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout first = new RelativeLayout(ended);
		first.setLayoutParams(new RelativeLayout.LayoutParams(-1, 150));
		AppConnection.getInstance(ended, first);
		endConnection(ended);
		Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout second = new RelativeLayout(recreated);
		second.setLayoutParams(new RelativeLayout.LayoutParams(-1, 100));
		// After the old screen's connection ends, getInstance with a new activity and panel picks
		// up the new panel's 100 px height rather than the old 150.
		assertTrue(AppConnection.getInstance(recreated, second).urlParams.endsWith("&dlh=100"));
		endConnection(recreated);
	}

	@Test
	public void anEndedAdThreadCanStillBePausedAndResumed() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout panel = new RelativeLayout(activity);
		AppConnection.getInstance(activity, panel);
		AdView adView = new AdView(activity, panel);
		adView.DisplayAd(3);
		adView.onDestory();
		// The join lets the ad thread finish before onPause and a second DisplayAd are called on
		// it; the test passes if neither throws.
		adView.thread.join(10000);
		adView.onPause();
		adView.DisplayAd(3);
		endConnection(activity);
	}
}
