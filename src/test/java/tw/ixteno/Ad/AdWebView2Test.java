/*
 * Runs a Robolectric test of the ad web view: configuring zone 77 loads that zone's page, and
 * tapping the page's link starts WebBrowser. It then checks that the browser's five-button toolbar
 * follows page loads and history, and drives back, forward, reload and close on its WebView.
 */
package tw.ixteno.Ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.jsoup.Jsoup;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AdWebView2Test {

	@BeforeClass
	public static void server() {
		// Runs once, before any test in the class and ahead of the Jsoup request below.
		standin.StandInServer.start();
	}

	@Test
	public void zoneAdLinkOpensTheBrowserWhoseToolbarWorks() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// configure returns the view itself, and the zone number 77 shows up in the URL checked
		// next.
		AdWebView2 ad = new AdWebView2(activity).configure(activity, 77);
		String page = shadowOf(ad).getLastLoadedUrl();
		assertEquals("http://ads.example/delivery/?iframe&z=77", page);

		// Robolectric's WebView loads nothing: the zone page is read here and its link tapped
		String link = Jsoup.connect(page).get().select("a").attr("href");
		assertEquals("http://ads.example/click?z=77", link);
		// True means the ad view does not load the link itself; instead an activity is started,
		// which the next line reads.
		assertTrue(shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, link));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebBrowser.class.getName(), open.getComponent().getClassName());

		// Built from that very Intent, so the browser receives the link to load.
		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, open).setup().get();
		WebView web = browser.webView;
		ShadowWebView shadow = shadowOf(web);
		assertEquals(link, shadow.getLastLoadedUrl());
		ViewGroup content = browser.findViewById(android.R.id.content);
		// ScrollView > LinearLayout > toolbar: back, forward, reload, close, more (home)
		ViewGroup toolbar = (ViewGroup) ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals(5, toolbar.getChildCount());
		assertNotNull(((ImageButton) toolbar.getChildAt(4)).getDrawable()); // icon from the class path

		// pages load through the client callbacks; reload is off while loading, back follows the history
		shadow.performSuccessfulPageLoadClientCallbacks();
		// The shadow keeps history only through these pushes, and back and forward read their
		// state from it.
		shadow.pushEntryToHistory(link);
		shadow.getWebViewClient().onPageStarted(web, link, null);
		// onPageStarted disables reload (child 2) while the page loads.
		assertFalse(toolbar.getChildAt(2).isEnabled());
		toolbar.getChildAt(4).performClick(); // home
		assertEquals("http://home.example/", shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory("http://home.example/");
		// Idling the main looper runs the posted work. Reload then comes back on. Back is enabled
		// because there are two history entries, and forward stays off because the newest entry is
		// current.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(toolbar.getChildAt(2).isEnabled());
		assertTrue(toolbar.getChildAt(0).isEnabled());
		assertFalse(toolbar.getChildAt(1).isEnabled());

		// inside the browser a link stays in the same view
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://home.example/page2.html"));
		assertEquals("http://home.example/page2.html", shadow.getLastLoadedUrl());

		// Each button makes one WebView call, which the shadow counts; close (child 3) finishes
		// the activity.
		toolbar.getChildAt(0).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		toolbar.getChildAt(1).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		toolbar.getChildAt(2).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		toolbar.getChildAt(3).performClick();
		assertTrue(browser.isFinishing());
	}
}
