/*
 * Drives the channel screen ActivityChs under Robolectric against StandInServer, which is started
 * once for the class. Shared helpers do the waiting and digging. waitFor runs the main looper
 * until a condition holds, and layout gives a window a fixed 480 by 800 size so pagers build their
 * pages. list and rowText find the first ListView in a view tree and flatten one row's texts, and
 * waitStarted picks out the started activity of a given class. Each test gets the screen from
 * start(), which returns only once the ad and now-playing pager are filled, then acts on it and
 * checks toasts, dialogs, preferences and started intents. ActivityModTest imports these helpers
 * statically.
 */
package com.melleno.channeltw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The TV channel screen (ActivityChs) from the start, against the stand-in site. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChsTest {
	/**
	 * Runs once before any test of the class, so every test talks to the same running server.
	 */
	@BeforeClass
	public static void server() throws Exception {
		standin.StandInServer.start();
	}

	/**
	 * Polls cond for at most ten seconds, idling the main looper on each pass so posted handler
	 * messages run, and sleeping 20 ms between passes. After the loop, a final idle and check
	 * decide the result, so a timeout fails through assertTrue instead of hanging the run.
	 */
	static void waitFor(BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cond.getAsBoolean());
	}

	/**
	 * Measures and lays out the decor view at exactly 480x800 pixels. A ViewPager only creates its
	 * page views during such a pass, so lookups into pages come after this. The idle then runs
	 * anything posted during layout.
	 */
	static void layout(Activity a) {
		View d = a.getWindow().getDecorView();
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that checks a view before its children and visits children in index
	 * order. It returns the first ListView it meets, or null when the tree has none.
	 */
	static ListView list(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}

	/**
	 * Asks the adapter for a fresh row view (no convertView) and joins the text of every TextView
	 * in tree order, each followed by '|'. A row holding 民視 and Ch.6 gives "民視|Ch.6|", so every
	 * expected string in these tests ends with a bar.
	 */
	static String rowText(ListView lv, int pos) {
		StringBuilder sb = new StringBuilder();
		collect(lv.getAdapter().getView(pos, null, lv), sb);
		return sb.toString();
	}

	/**
	 * Pre-order walk: a TextView's text is appended, then any ViewGroup is descended into child by
	 * child.
	 */
	static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Starts the screen and lets its blog post (101) and now-playing (20) loaders finish. */
	static ActivityChs start() throws Exception {
		// setup() takes the activity through its lifecycle until it is resumed and visible.
		ActivityChs a = Robolectric.buildActivity(ActivityChs.class).setup().get();
		// Either ad field being non-null counts as done, so both ad choices the blog post can make
		// satisfy the wait. vpNow's adapter must also be set.
		waitFor(() -> (a.appAdView != null || a.adView != null) && ((ViewPager) a.findViewById(R.id.vpNow)).getAdapter() != null);
		return a;
	}

	/**
	 * The one-element array lets the lambda hand the match back out. Each poll takes the next
	 * started intent off the queue, so unrelated intents seen while waiting are consumed and
	 * dropped.
	 */
	static Intent waitStarted(Activity a, Class<?> cls) throws Exception {
		Intent[] got = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) got[0] = i;
			return got[0] != null;
		});
		return got[0];
	}

	/**
	 * Fails unless the latest AlertDialog is still showing, then returns the first ListView in the
	 * custom view set on that dialog.
	 */
	static ListView dialogList() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return list(shadowOf(d).getView());
	}

	/**
	 * Opens the preferences file named after the package, where the tests read StartIdx and AMA.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.melleno.channeltw", Context.MODE_PRIVATE);
	}

	@Test
	public void startOpensChannelsThenModOnceMenuChoseIt() throws Exception {
		// Only create() is needed here, because ActivityStart launches its next screen during
		// creation; with nothing stored yet, that screen is ActivityChs.
		Activity s = Robolectric.buildActivity(ActivityStart.class).create().get();
		assertEquals(ActivityChs.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		ActivityChs chs = start();
		shadowOf(chs).clickMenuItem(R.id.menu_mod);
		Intent mod = waitStarted(chs, ActivityMod.class);
		assertTrue(chs.isFinishing());
		// StartIdx is checked only after ActivityMod has been set up from the captured intent, so
		// the assertion below depends on this step running first.
		Robolectric.buildActivity(ActivityMod.class, mod).setup();
		assertEquals(2, prefs().getInt("StartIdx", 0));
		s = Robolectric.buildActivity(ActivityStart.class).create().get();
		assertEquals(ActivityMod.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void channelTabsListCatalog() throws Exception {
		// a database from an older version without the chsmap table is upgraded on the first open
		java.io.File old = RuntimeEnvironment.getApplication().getDatabasePath("mychs.db");
		old.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
		// A non-zero version makes SQLiteOpenHelper skip onCreate, so the app's tables must come
		// from its upgrade path.
		db.setVersion(12);
		db.close();
		ActivityChs a = start();
		// Without a layout pass, list(vp) would find no page to search.
		layout(a);
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp);
		assertEquals(6, vp.getAdapter().getCount());
		assertEquals("全部頻道", vp.getAdapter().getPageTitle(0));
		ListView lv = list(vp);
		// The first tab holds all 12 catalogue channels. A click on row 0, 民視, opens ActivityTime
		// with ChId 3.
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("民視|Ch.6|", rowText(lv, 0));
		lv.performItemClick(null, 0, 0);
		assertEquals(3, waitStarted(a, ActivityTime.class).getIntExtra("ChId", 0));
		// Lets the load started by the tap finish before the pager is moved.
		waitFor(() -> !a.loadingDialog.isShowing());
		vp.setCurrentItem(5);
		layout(a);
		// Tab 5 is the last of the six; after the second layout, the pager's last child is taken
		// as that page, which lists 2 channels.
		assertEquals(2, list(vp.getChildAt(vp.getChildCount() - 1)).getAdapter().getCount());
	}

	@Test
	public void searchByNumberAndName() throws Exception {
		ActivityChs a = start();
		// A number no channel has only produces a toast.
		a.search("999");
		assertEquals("沒找到符合的頻道", ShadowToast.getTextOfLatestToast());

		// two channels share number 30; the one without schedule says so (message 11)
		a.search("30");
		// Because two channels match, the search shows a chooser instead of opening a channel
		// directly.
		ListView lv = dialogList();
		assertEquals(2, lv.getAdapter().getCount());
		// Row order is not relied on; the Disney row is found by its text prefix and the other row
		// is 1 - disney.
		int disney = rowText(lv, 0).startsWith("迪士尼") ? 0 : 1;
		lv.performItemClick(null, disney, disney);
		waitFor(() -> "查無節目表".equals(ShadowToast.getTextOfLatestToast()) && !a.loadingDialog.isShowing());
		a.search("30");
		lv = dialogList();
		lv.performItemClick(null, 1 - disney, 1 - disney);
		// The other channel with number 30 has id 81, and its intent also carries a non-empty
		// parcelable feed list.
		Intent t = waitStarted(a, ActivityTime.class);
		assertEquals(81, t.getIntExtra("ChId", 0));
		assertEquals(30, t.getIntExtra("ChNo", 0));
		assertFalse(t.getExtras().getParcelableArrayList("com.melleno.channeltw.feed").isEmpty());

		// With a single match, a number or a partial name ("hb" finds HBO) opens ActivityTime at
		// once, without a chooser.
		a.search("6");
		assertEquals(3, waitStarted(a, ActivityTime.class).getIntExtra("ChId", 0));
		a.search("hb");
		assertEquals("HBO", waitStarted(a, ActivityTime.class).getStringExtra("ChName"));
		waitFor(() -> !a.loadingDialog.isShowing());
	}

	@Test
	public void voiceResultsSearchOrOfferDialog() throws Exception {
		// Registering an activity for ACTION_RECOGNIZE_SPEECH lets btnVoice resolve the recogniser
		// and start it for a result.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "speech";
		ri.activityInfo.name = "Speech";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), ri);
		ActivityChs a = start();

		a.findViewById(R.id.btnVoice).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		ArrayList<String> said = new ArrayList<>();
		said.add("民視");
		said.add("HBO");
		// Two recognised phrases give a chooser listing the phrases, so row 1 reads just "HBO|"
		// and leads to ChId 41.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		ListView lv = dialogList();
		assertEquals("HBO|", rowText(lv, 1));
		lv.performItemClick(null, 1, 1);
		assertEquals(41, waitStarted(a, ActivityTime.class).getIntExtra("ChId", 0));
		waitFor(() -> !a.loadingDialog.isShowing());

		a.findViewById(R.id.btnVoice).performClick();
		asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// With one phrase left, it is copied into etSearch and searched straight away, opening
		// channel 3.
		said.remove(1);
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		assertEquals("民視", ((TextView) a.findViewById(R.id.etSearch)).getText().toString());
		assertEquals(3, waitStarted(a, ActivityTime.class).getIntExtra("ChId", 0));
		waitFor(() -> !a.loadingDialog.isShowing());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		ActivityChs a = start();
		// the whole key press (down and up) only asks
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(a.isFinishing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		View btns = shadowOf(d).getView();
		btns.findViewById(R.id.btnCancel).performClick();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		// Calling onKeyDown directly shows the same dialog instance again, which is why the
		// buttons found earlier still work.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isShowing());
		// Only the confirm button finishes the activity.
		btns.findViewById(R.id.btnSure).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void blogPostChoosesVelbetixAdAndTimeScreenFollows() throws Exception {
		ActivityChs a = start();
		// The blog post chose the appAdView path. That also stored AMA "1", showed rlAdContainer
		// and hid lnAdContainer.
		assertNotNull(a.appAdView);
		assertNull(a.adView);
		assertEquals("1", prefs().getString("AMA", ""));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlAdContainer).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.lnAdContainer).getVisibility());
		// An ActivityTime created afterwards shows rlAdContainer as well.
		ActivityTime t = Robolectric.buildActivity(ActivityTime.class).setup().get();
		assertEquals(View.VISIBLE, t.findViewById(R.id.rlAdContainer).getVisibility());
		a.handler.obtainMessage(101, "").sendToTarget(); // no post text: the AdMob banner
		// Idling runs message 101, after which the container's first child is the AdMob view.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.adContainer.getChildAt(0) instanceof com.google.ads.AdView);
	}

	@Test
	public void nowTabListsRowsAndOpensDetails() throws Exception {
		ActivityChs a = start();
		ViewPager vp = (ViewPager) a.findViewById(R.id.vpNow);
		// The now-playing pager has five pages before any tab is opened.
		assertEquals(5, vp.getAdapter().getCount());
		a.findViewById(R.id.btnNow).performClick();
		layout(a);
		ListView lv = list(vp);
		// Rows come from a background load, so the test waits until the list has an adapter with
		// at least one row.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		assertTrue(rowText(lv, 0).contains("東森新聞台"));
		lv.performItemClick(null, 0, 0);
		Intent i = waitStarted(a, ActivityInfoList.class);
		assertFalse(i.getStringArrayListExtra("com.melleno.channeltw.infolist").isEmpty());

		// Refresh shows the loading dialog at once and later installs a new adapter instance,
		// which the identity comparison with before detects.
		Object before = vp.getAdapter();
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		assertTrue(a.loadingDialog.isShowing());
		waitFor(() -> !a.loadingDialog.isShowing() && vp.getAdapter() != before);
		// After the refresh, the first now group holds 11 entries.
		assertEquals(11, ((NowGroup) a.nowGroups.get(0)).entries.size());
	}

	@Test
	public void hotTabListsPromotionsWithImages() throws Exception {
		ActivityChs a = start();
		a.findViewById(R.id.btnHot).performClick();
		layout(a);
		ViewPager vp = (ViewPager) a.findViewById(R.id.vpHot);
		assertEquals("今日推薦", vp.getAdapter().getPageTitle(0));
		// The list is taken from the adapter's own pages list instead of from the pager's
		// children.
		ListView lv = list((View) ((HotPagerAdapter) vp.getAdapter()).pages.get(0));
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		String row = rowText(lv, 0);
		assertTrue(row, row.contains("|Ch.65|HBO|"));
		HotProgramAdapter ad = (HotProgramAdapter) lv.getAdapter();
		// Cache slot 0 starts empty and later holds a loaded bitmap that is a different object
		// from the shared placeholder.
		waitFor(() -> ad.bitmapCache.get(0) != null);
		assertNotSame(a.placeholderBitmap, ad.bitmapCache.get(0));
		// past 40 bitmaps the cache keeps 20 rows on each side of the one shown; the rest load again
		ArrayList many = new ArrayList();
		for (int k = 0; k < 50; k++) many.add(ad.items.get(0));
		HotProgramAdapter big = new HotProgramAdapter(a, a, many, lv);
		for (int k = 0; k < 50; k++) {
			big.bitmapCache.put(k, a.placeholderBitmap);
			big.loading[k] = true;
		}
		// All 50 slots are filled and marked loading first. getView(0) then trims: slot 20 is
		// still within 20 rows of row 0 and stays, while slot 49 is removed and its loading flag
		// cleared.
		big.getView(0, null, lv);
		assertTrue(big.bitmapCache.containsKey(20));
		assertFalse(big.bitmapCache.containsKey(49));
		assertFalse(big.loading[49]);
		lv.performItemClick(null, 0, 0);
		Intent i = waitStarted(a, ActivityInfoList.class);
		// The details intent carries one link per row of the list.
		assertEquals(lv.getAdapter().getCount(), i.getStringArrayListExtra("com.melleno.channeltw.infolist").size());

		HotPagerAdapter hot = (HotPagerAdapter) vp.getAdapter();
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		// Refresh sets page 0's loading flag synchronously. The wait then needs the flag cleared,
		// the list visible again and a new adapter.
		assertTrue(hot.loadingFlags[0]);
		waitFor(() -> !hot.loadingFlags[0] && lv.getVisibility() == View.VISIBLE && lv.getAdapter() != ad);
		// the movie tab posts its name once form-encoded
		vp.setCurrentItem(1);
		layout(a);
		// The request log of StandInServer is searched for the form-encoded field.
		waitFor(() -> standin.StandInServer.requests().toString().contains("main_name=%E9%9B%BB%E5%BD%B1"));
	}

	@Test
	public void programmeSearchListsHitsOrNothing() throws Exception {
		ActivityChs a = start();
		// Switches search from channels to programmes.
		a.findViewById(R.id.btnSwitchSearchMode).performClick();
		a.search("zzzz-no-such");
		waitFor(() -> !a.loadingDialog.isShowing());
		// With no hits, the loading dialog closes and no result dialog is ever created.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		a.search("新聞");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView lv = dialogList();
		assertTrue(lv.getAdapter().getCount() > 0);
		// Every hit row contains the query, and a tap passes the query to ActivityInfoList as
		// TITLE1.
		for (int p = 0; p < lv.getAdapter().getCount(); p++) assertTrue(rowText(lv, p).contains("新聞"));
		lv.performItemClick(null, 0, 0);
		Intent i = waitStarted(a, ActivityInfoList.class);
		assertEquals("新聞", i.getStringExtra("TITLE1"));
	}
}
