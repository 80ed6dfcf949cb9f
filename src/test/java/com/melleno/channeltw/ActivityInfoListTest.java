/*
 * Covers programme details in ActivityInfoList and the saved schedule in ActivitySch, against
 * StandInServer and CalendarStandIn, which is registered under the com.android.calendar authority
 * before each test. details() opens the details screen as a schedule tap would, with four detail
 * links, and waits until the chosen page shows its main block. Programmes added from the details
 * menu are later read by ActivitySch and ChannelDbHelper, and the schedule's alarm checkbox adds
 * or removes events that eventCount counts. waitFor, layout, started, isoDay and row come from the
 * static import of ActivityTimeTest.
 */
package com.melleno.channeltw;

import static com.melleno.channeltw.ActivityTimeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import standin.CalendarStandIn;
import standin.StandInServer;

/** Programme details (ActivityInfoList) and My Schedule (ActivitySch). */
@RunWith(RobolectricTestRunner.class)
public class ActivityInfoListTest {
	@BeforeClass
	public static void server() {
		StandInServer.start();
	}

	@Before
	public void calendar() {
		// Registering before each test means every test, and the app code under it, resolves the
		// calendar authority to CalendarStandIn.
		Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");
	}

	/** ActivityInfoList as a tap on row idx of 民視's (channel 3, Ch.6) first day opens it. */
	static ActivityInfoList details(int idx) throws Exception {
		ArrayList<String> links = new ArrayList<>();
		// k runs 0..3, giving epg_no values 3000 to 3003. The page opened by details(2) therefore
		// belongs to 3002, the link that appears in the share text.
		for (int k = 0; k < 4; k++) links.add("http://mobile.niotv.com/epg_content.php?epg_no=300" + k);
		// IDX chooses the page shown first, and ChNo and TITLE1 supply the channel number and name
		// shown on it.
		Intent i = new Intent().putExtra("FROM", 1).putExtra("IDX", idx).putExtra("ChNo", 6).putExtra("TITLE1", "民視")
				.putStringArrayListExtra("com.melleno.channeltw.infolist", links);
		ActivityInfoList a = Robolectric.buildActivity(ActivityInfoList.class, i).setup().get();
		layout(a);
		// Waits on the requested page, not page 0, because only that page is loaded first.
		waitShown(a, idx);
		return a;
	}

	static LinearLayout page(ActivityInfoList a, int i) {
		// Entries in pages can be null until the pager instantiates them, which waitShown
		// tolerates by checking for null first.
		return (LinearLayout) ((InfoPagerAdapter) ((ViewPager) a.findViewById(R.id.vp)).getAdapter()).pages.get(i);
	}

	static void waitShown(ActivityInfoList a, int i) throws Exception {
		waitFor(() -> page(a, i) != null && page(a, i).findViewById(R.id.lnMain).getVisibility() == View.VISIBLE);
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	static int eventCount() {
		// Counts every row of the events table.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void detailsShowProgrammeAndActionsCarryItsName() throws Exception {
		ActivityInfoList a = details(2);
		LinearLayout p = page(a, 2);
		assertEquals("娘家", text(p, R.id.tvInfoName));
		assertTrue(text(p, R.id.tvInfoTime).endsWith(") 19:00~20:00"));
		assertEquals("民視", text(p, R.id.tvInfoChName));
		assertEquals("家族親情大戲", text(p, R.id.tvInfoDesc));
		assertEquals("八點檔連續劇\n全台收視冠軍", text(p, R.id.tvInfoAbout));
		assertEquals("陳美麗 林大同", text(p, R.id.tvInfoStars));
		assertEquals(View.VISIBLE, p.findViewById(R.id.ivInfoImage).getVisibility());

		a.findViewById(R.id.btnShare).performClick();
		// Share goes through a chooser, so the actual send intent is read from its EXTRA_INTENT.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("娘家-"));
		// The text joins lines with CRLF, and the link uses the www host even though the mobile
		// link was passed in.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("戲劇\r\n家族親情大戲\r\nFrom\r\nhttp://www.niotv.com/epg_content.php?epg_no=3002"));
		a.findViewById(R.id.btnYoutube).performClick();
		assertEquals("娘家", started(a, ActivityYt.class).getStringExtra("KEY"));
		a.findViewById(R.id.btnBrowser).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
		assertEquals("娘家", web.getStringExtra(SearchManager.QUERY));
	}

	@Test
	public void addedProgrammesListedWithAlarmDeleteAndRemoveAll() throws Exception {
		ActivityInfoList a = details(2);
		// Adds the programme on page 2, then switches to page 1 and adds that one too.
		shadowOf(a).clickMenuItem(R.id.menu_addsch);
		assertEquals("新增完成", ShadowToast.getTextOfLatestToast());
		((ViewPager) a.findViewById(R.id.vp)).setCurrentItem(1);
		layout(a);
		waitShown(a, 1);
		shadowOf(a).clickMenuItem(R.id.menu_addsch);

		ActivitySch s = Robolectric.buildActivity(ActivitySch.class).setup().get();
		waitFor(() -> !s.loading);
		layout(s);
		ViewPager vp = (ViewPager) s.findViewById(R.id.vp);
		assertEquals(1, vp.getAdapter().getCount());
		assertEquals(isoDay(0), vp.getAdapter().getPageTitle(0));
		ListView lv = (ListView) vp.getChildAt(0).findViewById(R.id.lvSchList);
		// Page 1's 12:00 programme is row 0 although it was added second, so rows are ordered by
		// time, not by when they were added.
		assertEquals("12:00~13:00|民視午間新聞|TV-民視|提醒|刪除|", row(lv, 0));
		assertTrue(row(lv, 1).startsWith("19:00~20:00|娘家|"));

		// The alarm starts at the programme's own time, 12:00 (not 00:00).
		((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.cbAlarm)).performClick();
		Cursor c = s.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("民視午間新聞(TV-民視)", c.getString(c.getColumnIndex("title")));
		// dtstart is compared in the default time zone, because SimpleDateFormat is built without
		// one.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(isoDay(0) + " 12:00").getTime(), c.getLong(c.getColumnIndex("dtstart")));
		c.close();
		((CheckBox) lv.getAdapter().getView(0, null, lv).findViewById(R.id.cbAlarm)).performClick();
		assertEquals(0, eventCount());
		((CheckBox) lv.getAdapter().getView(1, null, lv).findViewById(R.id.cbAlarm)).performClick();
		assertEquals(1, eventCount());

		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnDelete).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Deleting needs confirmation, and after it the list is fetched again from the page.
		shadowOf(d).getView().findViewById(R.id.btnSure).performClick();
		layout(s);
		lv = (ListView) vp.getChildAt(0).findViewById(R.id.lvSchList);
		assertEquals(1, lv.getAdapter().getCount());
		assertTrue(row(lv, 0).startsWith("19:00~20:00|娘家|"));

		// Remove-all empties the pager and also deletes the calendar event left by row 1.
		shadowOf(s).clickMenuItem(R.id.menu_removeall);
		waitFor(() -> !s.removing);
		assertEquals(0, vp.getAdapter().getCount());
		assertEquals(0, eventCount());
		shadowOf(s).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> !s.loading);
		// After everything is removed, a refresh leaves feeds null instead of an empty collection.
		assertNull(s.feeds);
	}

	@Test
	public void myScheduleOpensWithoutACalendarProvider() throws Exception {
		// Registers null for the calendar authority, and the schedule screen must still finish
		// loading with feeds null.
		ShadowContentResolver.registerProviderInternal("com.android.calendar", null);
		ActivitySch s = Robolectric.buildActivity(ActivitySch.class).setup().get();
		waitFor(() -> !s.loading);
		assertNull(s.feeds);
	}

	@Test
	public void unreadableTimeFailsAndStoresNothing() throws Exception {
		ArrayList<String> names = new ArrayList<>();
		names.add("娘家");
		ArrayList<String> times = new ArrayList<>();
		times.add("20:00");
		// FROM 11 supplies names and times as lists, but the air date cannot be read as a date, so
		// adding fails with a toast. loadScheduleGroups then returning null shows that nothing was
		// stored.
		Intent i = new Intent().putExtra("FROM", 11).putExtra("AIRDATE", "未定").putExtra("TITLE1", "民視")
				.putStringArrayListExtra("com.melleno.channeltw.info.namelist", names)
				.putStringArrayListExtra("com.melleno.channeltw.info.timelist", times);
		ActivityInfoList a = Robolectric.buildActivity(ActivityInfoList.class, i).setup().get();
		shadowOf(a).clickMenuItem(R.id.menu_addsch);
		assertEquals("新增失敗，資訊不足", ShadowToast.getTextOfLatestToast());
		ChannelDbHelper db = new ChannelDbHelper(a);
		assertNull(db.loadScheduleGroups(db.getReadableDatabase()));
	}
}
