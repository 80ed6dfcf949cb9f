/*
 * Robolectric tests drive ActivityTime, the per-channel schedule screen, against StandInServer.
 * Shared helpers pump the main looper until a condition holds. They lay the window out at a fixed
 * 480x800 so the ViewPager creates its pages, and they flatten visible TextView text into "a|b|"
 * strings for row comparisons. TV schedules are opened from ActivityChs through an Intent
 * round-tripped through a Parcel, and MOD schedules from ActivityMod. Each test then turns pages,
 * refreshes from the menu and checks the Intent that opens ActivityInfoList, while
 * ChannelScraper's retry path is checked directly.
 */
package com.melleno.channeltw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** TV schedule (ActivityTime FROM 1) and MOD schedule (FROM 2). */
@RunWith(RobolectricTestRunner.class)
public class ActivityTimeTest {
	/**
	 * Started once for the whole class, because every test here loads schedules from it.
	 */
	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	/**
	 * Polls for up to 10 seconds and idles the main looper between checks, so results that
	 * background loads post to it are delivered.
	 */
	static void waitFor(BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle flushes anything posted after the final check, and the assert turns a
		// timeout into a test failure instead of a silent return.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cond.getAsBoolean());
	}

	static void layout(Activity a) {
		View d = a.getWindow().getDecorView();
		// Without an explicit measure and layout the decor has no size, so the ViewPager would
		// instantiate no pages and pageViews would stay empty.
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		// Only VISIBLE text views count, each followed by '|', so a row with time, title and
		// description reads "time|title|desc|", and GONE or INVISIBLE views leave no trace.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	static String row(ListView lv, int p) {
		// Builds a fresh row view from the adapter rather than reading the ListView's children, so
		// rows not yet laid out can still be checked.
		return texts(lv.getAdapter().getView(p, null, lv));
	}

	static Intent started(Activity a, Class<?> cls) throws Exception {
		// The one-element array lets the lambda keep the match; started intents for other classes
		// are taken off the queue and dropped.
		Intent[] got = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(cls.getName())) got[0] = i;
			return got[0] != null;
		});
		return got[0];
	}

	/**
	 * Uses the default time zone, so isoDay(0) is today's date and isoDay(7) is seven days ahead,
	 * in the yyyy-MM-dd form the page titles use.
	 */
	static String isoDay(int d) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, d);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static TimePagerAdapter adapter(ActivityTime t) {
		return (TimePagerAdapter) ((ViewPager) t.findViewById(R.id.vp)).getAdapter();
	}

	static ListView page(ActivityTime t, int i) {
		// Each page's view holds its own list with id lvFeedList, and the list is looked up by
		// page index in the adapter's pageViews.
		return (ListView) ((View) adapter(t).pageViews.get(i)).findViewById(R.id.lvFeedList);
	}

	@Test
	public void withoutAdChoiceTheAdMobBannerShows() {
		ActivityTime t = Robolectric.buildActivity(ActivityTime.class).setup().get();
		// With no ad choice set, the first child of lnAdContainer is a Google ads AdView, and
		// rlAdContainer is not shown.
		assertTrue(((ViewGroup) t.findViewById(R.id.lnAdContainer)).getChildAt(0) instanceof com.google.ads.AdView);
		assertNotEquals(View.VISIBLE, t.findViewById(R.id.rlAdContainer).getVisibility());
	}

	@Test
	public void tvChannelShowsEightDaysLoadsOtherDaysRefreshesAndOpensDetails() throws Exception {
		ActivityChs chs = Robolectric.buildActivity(ActivityChs.class).setup().get();
		chs.search("6");
		// writeToParcel followed by createFromParcel checks that every extra ActivityChs puts in
		// the Intent survives parceling.
		Parcel p = Parcel.obtain(); // the extras cross a Parcel on the way, as between processes
		started(chs, ActivityTime.class).writeToParcel(p, 0);
		p.setDataPosition(0);
		ActivityTime t = Robolectric.buildActivity(ActivityTime.class, Intent.CREATOR.createFromParcel(p)).setup().get();
		layout(t);
		assertEquals("民視", ((TextView) t.findViewById(R.id.tvChName)).getText().toString());
		assertEquals("Ch.6", ((TextView) t.findViewById(R.id.tvChNo)).getText().toString());
		ViewPager vp = (ViewPager) t.findViewById(R.id.vp);
		// Eight pages cover today plus seven more days, so the last page, index 7, is titled
		// isoDay(7).
		assertEquals(8, vp.getAdapter().getCount());
		assertEquals(isoDay(7), vp.getAdapter().getPageTitle(7));
		ListView day0 = page(t, 0);
		assertEquals(4, day0.getAdapter().getCount());
		assertEquals("08:00~10:00|民視早安新聞|早晨新聞與天氣|", row(day0, 0));
		// 娘家 (row 2) carries the site's i_2 icon only.
		View r = day0.getAdapter().getView(2, null, day0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.ivIcon2).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.ivIcon1).getVisibility());

		// Turning to page 1 updates currentIndex and loads that day; the page's list stays hidden
		// until its rows arrive.
		vp.setCurrentItem(1);
		layout(t);
		assertEquals(1, t.currentIndex);
		waitFor(() -> page(t, 1).getVisibility() == View.VISIBLE);
		assertEquals("08:00~10:00|民視午間新聞|午間新聞|", row(page(t, 1), 0));

		// Clearing the log first makes requests().get(0) the request sent by the refresh.
		StandInServer.clearRequests();
		shadowOf(t).clickMenuItem(R.id.menu_refresh);
		// Refresh hides the current page's list at once and reloads the day shown, so the first
		// request must carry day=isoDay(1).
		assertEquals(View.INVISIBLE, page(t, 1).getVisibility());
		waitFor(() -> page(t, 1).getVisibility() == View.VISIBLE);
		assertTrue(StandInServer.requests().get(0).contains("day=" + isoDay(1)));

		page(t, 1).performItemClick(null, 2, 2);
		Intent i = started(t, ActivityInfoList.class);
		// FROM 1 marks a TV schedule, and IDX is the tapped position; the infolist extra holds one
		// detail URL per row, so entry 2 belongs to the tapped row.
		assertEquals(1, i.getIntExtra("FROM", 0));
		assertEquals(2, i.getIntExtra("IDX", -1));
		assertEquals(6, i.getIntExtra("ChNo", 0));
		assertEquals("民視", i.getStringExtra("TITLE1"));
		assertEquals("http://mobile.niotv.com/epg_content.php?epg_no=3012", i.getStringArrayListExtra("com.melleno.channeltw.infolist").get(2));
	}

	@Test
	public void refreshOnADayPastTheGivenHeadersReloadsIt() throws Exception {
		// Only today's header is passed, yet the pager still has page 3, so a refresh there must
		// reload that day rather than depend on a missing header.
		Intent in = new Intent().putExtra("ChId", 6).putStringArrayListExtra("DayList", new ArrayList<String>(Arrays.asList(isoDay(0))));
		ActivityTime t = Robolectric.buildActivity(ActivityTime.class, in).setup().get();
		layout(t);
		((ViewPager) t.findViewById(R.id.vp)).setCurrentItem(3);
		layout(t);
		waitFor(() -> page(t, 3).getVisibility() == View.VISIBLE);
		shadowOf(t).clickMenuItem(R.id.menu_refresh);
		assertEquals(View.INVISIBLE, page(t, 3).getVisibility());
		waitFor(() -> page(t, 3).getVisibility() == View.VISIBLE);
	}

	@Test
	public void scheduleRetriesKeepOneSetOfDays() {
		ArrayList days = new ArrayList();
		// For channel "82" the call returns null, and the raw list passed in ends with 8 days
		// rather than a set added by each retry.
		assertNull(ChannelScraper.fetchScheduleWithRetry("82", null, true, days));
		assertEquals(8, days.size());
	}

	@Test
	public void modChannelShowsEpgDaysRefreshesAndOpensDetails() throws Exception {
		ActivityMod mod = Robolectric.buildActivity(ActivityMod.class).setup().get();
		mod.openTimeActivity(13, "民視");
		ActivityTime t = Robolectric.buildActivity(ActivityTime.class, started(mod, ActivityTime.class)).setup().get();
		// For MOD the adapter is built only after a background load, so the test waits for it
		// before laying out.
		waitFor(() -> adapter(t) != null);
		layout(t);
		assertEquals("Ch.13", ((TextView) t.findViewById(R.id.tvChNo)).getText().toString());
		ViewPager vp = (ViewPager) t.findViewById(R.id.vp);
		assertEquals(8, vp.getAdapter().getCount());
		assertEquals(isoDay(0), vp.getAdapter().getPageTitle(0));
		assertEquals("06:00~08:00\u3000|民視早安新聞|", row(page(t, 0), 0));

		// A refresh replaces the adapter with a new instance, so a changed reference marks the
		// reload as done, and a fresh layout creates the new pages.
		TimePagerAdapter first = adapter(t);
		shadowOf(t).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> adapter(t) != first);
		layout(t);
		page(t, 0).performItemClick(null, 1, 1);
		Intent i = started(t, ActivityInfoList.class);
		// MOD details use FROM 11 and carry AIRDATE plus parallel name and time lists indexed by
		// row, so index 1 matches the tapped row.
		assertEquals(11, i.getIntExtra("FROM", 0));
		assertEquals(isoDay(0), i.getStringExtra("AIRDATE"));
		assertEquals("娘家", i.getStringArrayListExtra("com.melleno.channeltw.info.namelist").get(1));
		assertEquals("12:00~13:00\u3000", i.getStringArrayListExtra("com.melleno.channeltw.info.timelist").get(1));
	}

	@Test
	public void modChannelTheSiteLacksSaysSo() throws Exception {
		// FROM 2 with a ChId the server has no schedule for ends with the expected toast and no
		// adapter ever set.
		Intent i = new Intent().putExtra("FROM", 2).putExtra("ChId", 999).putExtra("ChName", "X");
		ActivityTime t = Robolectric.buildActivity(ActivityTime.class, i).setup().get();
		waitFor(() -> "查無節目表資料".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(adapter(t));
	}
}
