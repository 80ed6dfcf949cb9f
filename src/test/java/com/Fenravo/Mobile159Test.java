/*
 * Robolectric tests that drive the Mobile159 ad views against StandInServer, which each test class
 * starts once and which records every request it receives as a string. Ads arrive asynchronously,
 * so the tests poll with waitFor, which runs the main looper between sleeps, and then read results
 * through Robolectric shadows and the request log. The first test runs in order on one activity:
 * banner, banner click, list row, then full-screen ad. The other tests check that click reports
 * and full-screen resource checks do not wait on the UI thread, and that a default ad that cannot
 * be fetched yields an empty string.
 */
package com.Fenravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melleno.channeltw.R;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Mobile159Test {

	@BeforeClass
	public static void server() {
		// Runs before any test, since every test needs the server to answer ad requests and to log
		// them for requested().
		StandInServer.start();
	}

	/**
	 * Polls up to 300 times, about 15 s of sleeping. Each round idles the main looper so that work
	 * posted to the UI thread runs, then sleeps 50 ms so background threads can finish. The final
	 * assert fails the test if the condition is still false.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Does a substring match over the whole request log, which builds up until clearRequests, so a
	 * match can come from any earlier step.
	 */
	static boolean requested(String line) {
		return StandInServer.requests().stream().anyMatch(r -> r.contains(line));
	}

	@Test
	public void bannerListAndFullScreenAdsComeFromTheService() throws Exception {
		// setup() takes the activity through create, start and resume, so it has a window whose
		// decor view the later visibility call needs.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(screen);
		// the window manager shows the window: Robolectric leaves it GONE, so views never hear VISIBLE
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);

		// banner: the service gives the MID and the page sizes (once per process), then page 1's ad
		Mobile159adContainer banner = new Mobile159adContainer(activity, "app159");
		// Requests page "1". The pid=1 in the expected getAd line below shows that this id is sent
		// to the service.
		banner.getBamnnreAd("1", Mobile159adContainer.setAnimation(6));
		screen.addView(banner);
		// The checks run left to right, so the WebView cast only happens once the first child is
		// known to be a WebView.
		waitFor(() -> banner.getChildCount() > 0 && banner.getChildAt(0) instanceof WebView
				&& shadowOf((WebView) banner.getChildAt(0)).getLastLoadDataWithBaseURL() != null);
		WebView web = (WebView) banner.getChildAt(0);
		// The banner ad is loaded as HTML data through loadDataWithBaseURL, and that HTML must
		// name the ad's image.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("m159-5001.png"));
		assertEquals(480, web.getLayoutParams().width);
		// A request is logged as method, URL, a space, and then the form-encoded body.
		assertTrue(requested("POST https://www.ads.example/service/getAd mid=M159-0001&app=app159&pid=1&pt=1"));

		// a click on a web: link opens the landing page and reports the click
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		// Clears the log so the click report below can only match a request made after this point.
		StandInServer.clearRequests();
		// Returning true means the WebView must not load the URL itself. The intent below shows
		// that the "web:" prefix is removed before the page opens.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "web:http://www.ads.example/landing/5001.html"));
		// Runs pending main-thread work before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.ads.example/landing/5001.html", view.getDataString());
		// Waits for the click report because it is sent asynchronously, after the intent has
		// already been started.
		waitFor(() -> requested("service/clickAd mid=M159-0001&adid=5001&app=app159&pid=1"));

		// list ad: a list row made by AdListElement plays page 3's ad (a URL)
		AdListElement element = new AdListElement();
		element.setId("app159", "3", Mobile159adContainer.setAnimation(0));
		// Inflates with a null parent. The row's first child must be the Mobile159listContainer
		// that loads the ad.
		RelativeLayout row = (RelativeLayout) element.getViewForListElement(LayoutInflater.from(activity), activity, null);
		screen.addView(row);
		Mobile159listContainer list = (Mobile159listContainer) row.getChildAt(0);
		waitFor(() -> list.getChildCount() > 0
				&& shadowOf((WebView) list.getChildAt(0)).getLastLoadedUrl() != null);
		// Page 3's ad is a URL, so it is loaded with loadUrl instead of loadDataWithBaseURL.
		assertEquals("http://www.ads.example/landing/5003.html", shadowOf((WebView) list.getChildAt(0)).getLastLoadedUrl());
		// The row's WebView must get a fixed layout height of 37 px.
		assertEquals(37, list.getChildAt(0).getLayoutParams().height);

		// full-screen ad: a dialog in the Mobile159_fullscreen_Ad style with page 2's ad and an exit button
		banner.getFullScreenAd("2", true, false);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		FullScreenAd dialog = (FullScreenAd) ShadowDialog.getLatestDialog();
		// Data.fullScreenAdShow is a static flag. It is true while the dialog shows and is checked
		// again after the dialog closes.
		assertTrue(Data.fullScreenAdShow);
		// FullScreenAd.webView is read as a static field, not through the dialog instance.
		assertTrue(shadowOf(FullScreenAd.webView).getLastLoadDataWithBaseURL().data.contains("m159-5002.png"));
		assertEquals(dialog.exitbtn, ((ViewGroup) dialog.findViewById(R.id.buttonlayout)).getChildAt(0));
		// A raw ACTION_UP touch is sent instead of performClick, so the button's touch handling is
		// what closes the dialog.
		dialog.exitbtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(Data.fullScreenAdShow);
	}

	@Test
	public void aBannerClickIsReportedWithoutTheUiThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Mobile159adContainer banner = new Mobile159adContainer(activity, "app159");
		banner.getBamnnreAd("1", Mobile159adContainer.setAnimation(6));
		activity.setContentView(banner);
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		waitFor(() -> banner.getChildCount() > 0 && banner.getChildAt(0) instanceof WebView);
		WebView web = (WebView) banner.getChildAt(0);
		StandInServer.clearRequests();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "web:http://www.ads.example/landing/5001.html");
		// the main looper is not run here, so a report left to the UI thread never goes out
		for (int i = 0; i < 100 && !requested("service/clickAd"); i++)
			Thread.sleep(50);
		assertTrue(requested("service/clickAd"));
	}

	@Test
	public void aFullScreenAdChecksItsResourcesWithoutTheUiThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Mobile159adContainer banner = new Mobile159adContainer(activity, "app159");
		activity.setContentView(banner);
		// This test never asks for a banner, so it waits for the shared static data to be loaded
		// before requesting the full-screen ad.
		waitFor(() -> Mobile159adContainer.data.isDataReady());
		banner.getFullScreenAd("2", true, false);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		FullScreenAd dialog = (FullScreenAd) ShadowDialog.getLatestDialog();
		// a resource the server lacks closes the ad, once the check made off the UI thread answers
		shadowOf(FullScreenAd.webView).getWebViewClient().onLoadResource(FullScreenAd.webView, "http://www.ads.example/missing.js");
		// Right after onLoadResource the dialog is still open, which shows the resource check does
		// not finish inside the callback.
		assertTrue(dialog.isShowing());
		waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void aDefaultAdThatCannotBeFetchedIsLeftEmpty() {
		// A failed download must come back as an empty string, with no exception and no null.
		assertEquals("", new Utils().getURLBitmapString("http://www.ads.example/missing"));
	}
}
