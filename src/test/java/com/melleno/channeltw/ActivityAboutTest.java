/*
 * Robolectric tests for ActivityAbout. Clicking each entry must start the matching share, mail,
 * market or store intent, and shadow getNextStartedActivity reads those intents one at a time in
 * order. Other tests open and close the QR dialog and wait for a loader to fill the WebView with
 * HTML that contains the version text.
 */
package com.melleno.channeltw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ActivityAboutTest {
	/**
	 * The HTTPS store URL, used in the share text and by the tvGradeTxt entry.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.melleno.channeltw";

	@Test
	public void itemsStartTheirIntents() {
		ActivityAbout a = Robolectric.buildActivity(ActivityAbout.class).setup().get();

		a.findViewById(R.id.tvShareApp).performClick();
		// The share intent is wrapped in a chooser, so the inner ACTION_SEND intent is read from
		// EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("推薦好用的App", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE));

		a.findViewById(R.id.tvFeedback).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals("message/rfc822", mail.getType());
		assertEquals("頻道節目表 v1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// Only the first address in EXTRA_EMAIL is checked.
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		a.findViewById(R.id.tvGrade).performClick();
		assertEquals("market://details?id=com.melleno.channeltw", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.tvGradeTxt).performClick();
		assertEquals(STORE, shadowOf(a).getNextStartedActivity().getDataString());

		// with no store app to open it, the rating entry does nothing and the screen stays
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.tvGrade).performClick();
		// Nothing was started, and the test went on with no exception reaching it.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void qrDialogOpensAndCloses() {
		ActivityAbout a = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		a.findViewById(R.id.tvQrCode).performClick();
		// getLatestDialog returns the dialog the click just showed.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnClose).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loaderFillsWebView() throws Exception {
		ActivityAbout a = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		ShadowWebView web = shadowOf(a.webView);
		// Polls for up to 10 s, sleeping 20 ms and then idling the looper so the loader's result
		// posted to the UI thread reaches the WebView.
		long end = System.currentTimeMillis() + 10000;
		while (web.getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("頻道節目表 v1.0"));
	}
}
