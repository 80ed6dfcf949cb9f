/*
 * Drives the MOD screen ActivityMod with ActivityChsTest's helpers and the same server. It covers
 * the channel catalogue tabs, the daily preview, movie lists leading to ActivityModInfo, programme
 * and channel search including voice input, and the back confirmation. mod() builds the screen
 * with no intent. page() instantiates a pager page into a new, detached FrameLayout, so a tab's
 * list can be read without laying the pager out. Tests that open another screen read the started
 * intent with waitStarted and, where that screen matters, build it from the intent.
 */
package com.melleno.channeltw;

import static com.melleno.channeltw.ActivityChsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.speech.RecognizerIntent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityModTest {
	@BeforeClass
	public static void server() throws Exception {
		standin.StandInServer.start();
	}

	static ActivityMod mod() {
		return Robolectric.buildActivity(ActivityMod.class).setup().get();
	}

	static ListView page(PagerAdapter ad, int i) {
		// Each call creates a new page view that is not attached to the activity's own pager.
		return list((View) ad.instantiateItem(new FrameLayout(RuntimeEnvironment.getApplication()), i));
	}

	@Test
	public void startIdx2OpensModAndAdFollowsBlogPost() throws Exception {
		// With StartIdx 2 stored first, ActivityStart launches ActivityMod instead of the channel
		// screen.
		prefs().edit().putInt("StartIdx", 2).commit();
		Activity s = Robolectric.buildActivity(ActivityStart.class).create().get();
		assertEquals(ActivityMod.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		ActivityMod a = mod();
		// appAdView is set once the blog post has loaded. The same outcome stores AMA "1" and
		// hides lnAdContainer.
		waitFor(() -> a.appAdView != null);
		assertEquals("1", prefs().getString("AMA", ""));
		assertEquals(View.GONE, a.findViewById(R.id.lnAdContainer).getVisibility());

		// Switching to channels opens ActivityChs and finishes the MOD screen.
		shadowOf(a).clickMenuItem(R.id.menu_chs);
		waitStarted(a, ActivityChs.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void channelTabsListCatalogAndOpenModSchedule() throws Exception {
		ActivityMod a = mod();
		PagerAdapter ad = ((ViewPager) a.findViewById(R.id.vp)).getAdapter();
		// Fourteen tabs, counted here as 10, 4 and 4 channels for tabs 0, 1 and 13, and 2 for tab
		// 4.
		assertEquals(14, ad.getCount());
		assertEquals("HD頻道", ad.getPageTitle(1));
		assertEquals(10, page(ad, 0).getAdapter().getCount());
		assertEquals(4, page(ad, 1).getAdapter().getCount());
		assertEquals(4, page(ad, 13).getAdapter().getCount());
		ListView movies = page(ad, 4);
		assertEquals(2, movies.getAdapter().getCount());
		assertEquals("衛視電影台|Ch.71|", rowText(movies, 0));
		// Row 1 of the movie tab opens ActivityTime with FROM 2, ChId 72 and the name HBO HD.
		movies.performItemClick(null, 1, 1);
		Intent t = waitStarted(a, ActivityTime.class);
		assertEquals(2, t.getIntExtra("FROM", 0));
		assertEquals(72, t.getIntExtra("ChId", 0));
		assertEquals("HBO HD", t.getStringExtra("ChName"));
	}

	@Test
	public void dailyPreviewListsCategoryRowsAndOpensRowProgrammes() throws Exception {
		ActivityMod a = mod();
		a.findViewById(R.id.btnNow).performClick();
		layout(a);
		NowPagerAdapter ad = (NowPagerAdapter) ((ViewPager) a.findViewById(R.id.vpNow)).getAdapter();
		assertEquals("全部", ad.getPageTitle(0));
		ListView all = list((View) ad.pages.get(0));
		ListView hd = list((View) ad.pages.get(1));
		waitFor(() -> all.getAdapter() != null && hd.getAdapter() != null);
		assertEquals(10, all.getAdapter().getCount());
		assertEquals(4, hd.getAdapter().getCount());
		// An empty TextView adds only a bar, so replace folds the doubled bars. For example,
		// "Ch.5||華視|" becomes "Ch.5|華視|".
		assertEquals("Ch.5|華視|06:00 華視晨間新聞|12:00 包青天|", rowText(all, 0).replace("||", "|"));

		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		// Refresh shows page 0's progress bar synchronously; once loading[0] clears, the list is
		// visible again.
		assertEquals(View.VISIBLE, ((View) ad.pages.get(0)).findViewById(R.id.pbLoading).getVisibility());
		waitFor(() -> !ad.loading[0]);
		assertEquals(View.VISIBLE, all.getVisibility());

		all.performItemClick(null, 0, 0);
		Intent i = waitStarted(a, ActivityInfoList.class);
		// The row opens details with FROM 12 and the channel name as TITLE1. Index 1 of the time
		// list ("12:00 包青天") pairs with channel number 5 at index 1 of the number list.
		assertEquals(12, i.getIntExtra("FROM", 0));
		assertEquals("華視", i.getStringExtra("TITLE1"));
		assertEquals("12:00 包青天", i.getStringArrayListExtra("com.melleno.channeltw.info.timelist").get(1));
		assertEquals(5, (int) i.getIntegerArrayListExtra("com.melleno.channeltw.infolist.chnolist").get(1));
	}

	@Test
	public void moviesListTitlesWithImagesAndOpenDetails() throws Exception {
		ActivityMod a = mod();
		a.findViewById(R.id.btnMovie).performClick();
		layout(a);
		MoviePagerAdapter ad = (MoviePagerAdapter) ((ViewPager) a.findViewById(R.id.vpMovie)).getAdapter();
		assertEquals("熱門電影", ad.getPageTitle(0));
		// The list is reached through the ViewHolder stored as the page's tag.
		ListView lv = ((ViewHolder) ((View) ad.pages.get(0)).getTag()).listView;
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(4, lv.getAdapter().getCount());
		// Images load in the background, so fresh row views are built until the ImageView shows a
		// bitmap other than the shared placeholder.
		waitFor(() -> {
			View row = lv.getAdapter().getView(0, null, lv);
			ImageView iv = (ImageView) row.findViewById(R.id.ivImage);
			return ((BitmapDrawable) iv.getDrawable()).getBitmap() != a.placeholderBitmap;
		});
		assertTrue(rowText(lv, 0).contains("海角七號"));

		lv.performItemClick(null, 1, 1);
		Intent i = waitStarted(a, ActivityModInfo.class);
		// ActivityModInfo is built from the captured intent, and its second title shows the tab
		// name.
		ActivityModInfo info = Robolectric.buildActivity(ActivityModInfo.class, i).setup().get();
		assertEquals("熱門電影", ((TextView) info.findViewById(R.id.tvTitle2)).getText().toString());
		layout(info);
		FeedPagerAdapter fa = (FeedPagerAdapter) ((ViewPager) info.findViewById(R.id.vp)).getAdapter();
		assertEquals(4, fa.getCount());
		FeedViewHolder h = (FeedViewHolder) ((View) fa.pageViews.get(1)).getTag();
		// The content text appears only after loading. It starts with the title, the number and
		// the category, each on its own line.
		waitFor(() -> h.contentView.getVisibility() == View.VISIBLE);
		String text = h.contentView.getText().toString();
		assertTrue(text, text.startsWith("那些年\n301\nMOD熱門電影院\n") && text.contains("青春校園愛情電影"));
		// Waits until the image has been decoded to a bitmap 120 pixels wide.
		waitFor(() -> h.image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) h.image.getDrawable()).getBitmap().getWidth() == 120);

		info.findViewById(R.id.btnShare).performClick();
		Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text uses CRLF line breaks and includes the listing date.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("MOD熱門電影院\r\n上架：2014-04-01"));
		info.findViewById(R.id.btnYoutube).performClick();
		assertEquals("那些年", shadowOf(info).getNextStartedActivity().getStringExtra("KEY"));
	}

	@Test
	public void programmeSearchListsHitsOrClosesDialog() throws Exception {
		ActivityMod a = mod();
		a.findViewById(R.id.btnSwitchSearchMode).performClick();
		a.searchChannel("zzzz-no-such");
		waitFor(() -> !a.loadingDialog.isShowing());
		// With no hits, the loading dialog closes and no result dialog is ever created.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		a.searchChannel("玩命");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// With a hit, the loading dialog is already closed when the result dialog appears.
		assertFalse(a.loadingDialog.isShowing());
		ListView lv = dialogList();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("玩命關頭6|", rowText(lv, 0));
		lv.performItemClick(null, 0, 0);
		Intent i = waitStarted(a, ActivityModInfo.class);
		ArrayList<TypeFeed> feeds = i.getExtras().getParcelableArrayList("com.melleno.modinfo.feedlist");
		// The feed passed to ActivityModInfo has id 3201, and its image link ends in a file named
		// after that id.
		assertEquals(3201, feeds.get(0).id);
		assertEquals("http://mod.cht.com.tw/pic/vod/3201.png", feeds.get(0).imgLink);
	}

	@Test
	public void searchByNumberOrNameAndVoice() throws Exception {
		Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = "speech";
		ri.activityInfo.name = "Speech";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(speech, ri);
		ActivityMod a = mod();

		a.searchChannel("999");
		assertEquals("沒找到符合的頻道", ShadowToast.getTextOfLatestToast());
		a.searchChannel("13");
		// A number with one match opens its channel directly. A name matching two channels gives a
		// chooser, whose row 1 is ChId 52.
		assertEquals(13, waitStarted(a, ActivityTime.class).getIntExtra("ChId", 0));
		a.searchChannel("新聞台");
		ListView lv = dialogList();
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 1);
		assertEquals(52, waitStarted(a, ActivityTime.class).getIntExtra("ChId", 0));

		a.findViewById(R.id.btnVoice).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		ArrayList<String> said = new ArrayList<>();
		// Two spoken phrases give a chooser. Its btnEdit only copies that phrase into etSearch,
		// without opening a channel.
		said.add("hbo");
		said.add("公視");
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		lv = dialogList();
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btnEdit).performClick();
		assertEquals("公視", ((TextView) a.findViewById(R.id.etSearch)).getText().toString());
		a.findViewById(R.id.btnVoice).performClick();
		asked = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		lv = dialogList();
		// Tapping "hbo" opens the channel named HBO HD, so the lower-case phrase still matches.
		lv.performItemClick(null, 0, 0);
		assertEquals("HBO HD", waitStarted(a, ActivityTime.class).getStringExtra("ChName"));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		ActivityMod a = mod();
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
		// onKeyDown shows the confirmation again, and its confirm button then finishes the
		// activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		btns.findViewById(R.id.btnSure).performClick();
		assertTrue(a.isFinishing());
	}
}
