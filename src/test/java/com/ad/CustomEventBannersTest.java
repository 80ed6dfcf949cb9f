/*
 * Tests that play AdMob mediation's role: each CustomEventBanner gets requestBannerAd with a
 * Mediation listener that records the returned view or counts failures. The test then waits until
 * one of these arrives. JUnit builds a new instance for each test method, so activity and request
 * are fresh in every test. The tests check which view class each event returns, how TAMedia, Kuad
 * and MobiAD turn the request into their own settings, how an empty parameter is reported, and
 * that Mobile159 getAd requests end with demo=0.
 */
package com.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.Fenravo.Mobile159adContainer;
import com.alteto.HodoADView;
import com.gartetec.ads.WSAdBanner;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.ixvinix.pt.adp.mediation.TAMediaBanner;
import com.ixvinix.pt.adp.view.TWMAdRequest;
import com.ixvinix.pt.adp.view.TWMAdSize;
import com.ixvinix.pt.adp.view.TWMAdView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tw.ixteno.Ad.AdWebView2;

/** Does AdMob mediation's part: asks each custom event for a banner and takes the view it hands back. */
@RunWith(RobolectricTestRunner.class)
public class CustomEventBannersTest {

	/**
	 * Keeps only the last view received and counts failures. The other callbacks are accepted and
	 * ignored.
	 */
	static class Mediation implements CustomEventBannerListener {
		View view;
		int failed;
		public void onReceivedAd(View view) { this.view = view; }
		public void onFailedToReceiveAd() { failed++; }
		public void onPresentScreen() {}
		public void onDismissScreen() {}
		public void onLeaveApplication() {}

		/**
		 * Up to 200 rounds, each idling the main looper and then sleeping 50 ms. On timeout it
		 * still returns, so the caller's asserts see a null view and zero failures.
		 */
		Mediation await() throws InterruptedException {
			for (int i = 0; i < 200; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (view != null || failed > 0) break;
				Thread.sleep(50);
			}
			return this;
		}
	}

	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Both constructor arguments are null. The translation test passes the gender as the second
	 * argument, so this request has no gender.
	 */
	MediationAdRequest request = new MediationAdRequest(null, null);

	@BeforeClass
	public static void server() {
		standin.StandInServer.start();
	}

	Mediation request(CustomEventBanner event, String parameter, AdSize size, MediationAdRequest req) throws Exception {
		Mediation m = new Mediation();
		// Passes "label" as the label and null as the last argument. The parameter string is what
		// each event reads as its own id or zone.
		event.requestBannerAd(m, activity, "label", parameter, size, req, null);
		return m.await();
	}

	@Test
	public void eachCustomEventHandsMediationItsNetworksView() throws Exception {
		// Parallel arrays: events[i] must hand back exactly a views[i] instance.
		CustomEventBanner[] events = { new HODoADBanner(), new KuadBanner(), new MobiADBanner(), new OfnADBanner(), new TAMediaBanner() };
		Class<?>[] views = { HodoADView.class, WSAdBanner.class, AdWebView2.class, Mobile159adContainer.class, TWMAdView.class };
		for (int i = 0; i < events.length; i++) {
			// Every event gets the same parameter "77" and the AdSize.BANNER size.
			Mediation m = request(events[i], "77", AdSize.BANNER, request);
			assertEquals("event " + i, 0, m.failed);
			// assertSame on Class objects requires the exact class, so a subclass would fail.
			assertSame(views[i], m.view.getClass());
			events[i].destroy();
		}
	}

	@Test
	public void requestsAreTranslatedAndFailuresReported() throws Exception {
		// TAMedia maps AdMob's size and gender onto TWM's; sizes it does not know become BANNER
		TWMAdView twm = (TWMAdView) request(new TAMediaBanner(), "t1", AdSize.IAB_MRECT,
				new MediationAdRequest(null, AdRequest.Gender.FEMALE)).view;
		// IAB_MRECT has a matching TWM size.
		assertEquals(TWMAdSize.IAB_MRECT, twm.getAdSize());
		assertEquals(TWMAdRequest.Gender.FEMALE, twm.getAdRequest().getGender());
		twm = (TWMAdView) request(new TAMediaBanner(), "t1", new AdSize(100, 20),
				new MediationAdRequest(null, AdRequest.Gender.MALE)).view;
		// A 100x20 size has no TWM equivalent, so it becomes BANNER.
		assertEquals(TWMAdSize.BANNER, twm.getAdSize());
		assertEquals(TWMAdRequest.Gender.MALE, twm.getAdRequest().getGender());

		// Kuad sizes its banner at the ad width with a 0.15625 height ratio
		View kuad = request(new KuadBanner(), "k1", AdSize.IAB_BANNER, request).view;
		// The width in pixels depends on the activity's screen density. For example, a width of
		// 468 would give a height of (int) 73.125 = 73.
		int width = AdSize.IAB_BANNER.getWidthInPixels(activity);
		assertEquals(width, kuad.getLayoutParams().width);
		assertEquals((int) (width * 0.15625), kuad.getLayoutParams().height);

		// MobiAD falls back to zone 312 when the parameter is no number
		WebView mobi = (WebView) request(new MobiADBanner(), "zone", AdSize.BANNER, request).view;
		// "zone" is not a number, so the delivery URL uses zone 312.
		assertEquals("http://ads.example/delivery/?iframe&z=312", shadowOf(mobi).getLastLoadedUrl());

		// no ad reaches mediation as a failure
		Mediation m = request(new KuadBanner(), "", AdSize.BANNER, request);
		assertEquals(1, m.failed);
		assertNull(m.view);
		assertEquals(1, request(new TAMediaBanner(), "", AdSize.BANNER, request).failed);
	}

	@Test
	public void mobile159BannersAskForLiveAds() throws Exception {
		View ad = request(new OfnADBanner(), "77", AdSize.BANNER, request).view;
		// The view is attached and its window marked visible, as in the Mobile159 tests, before
		// any getAd request is expected.
		activity.setContentView(ad);
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		List<String> asked = new ArrayList<>();
		// Collects getAd requests from the full log until at least one appears, idling the looper
		// between 50 ms sleeps for up to 200 rounds.
		for (int i = 0; i < 200 && asked.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			for (String r : standin.StandInServer.requests())
				if (r.contains("/service/getAd ")) asked.add(r);
		}
		assertFalse(asked.isEmpty());
		// Every collected request must end with demo=0. The request itself is the assert message,
		// so a failure shows the offending line.
		for (String r : asked)
			assertTrue(r, r.endsWith("&demo=0"));
	}
}
