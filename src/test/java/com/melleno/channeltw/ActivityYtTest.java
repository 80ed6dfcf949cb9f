/*
 * Robolectric tests for ActivityYt, a keyword video search list fed by StandInServer. open()
 * starts the screen with a KEY extra and waits until feedAdapter exists and loadingDialog is
 * closed. Each test waits on those same conditions again after a footer tap, a refresh, a typed
 * search or a voice result. Voice input is simulated by making the speech intent resolvable,
 * catching the started request and returning EXTRA_RESULTS. A single result is searched at once,
 * while several are offered in a dialog list.
 */
package com.melleno.channeltw;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityYtTest {
	// started before each test: a server that another run left on the port may have gone since
	@Before
	public void server() throws Exception {
		standin.StandInServer.start();
	}

	/**
	 * Checks right after each idle and fails inside the loop with "timed out"; the condition may
	 * throw, which also fails the test.
	 */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	static ActivityYt open(String key) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityYt.class).putExtra("KEY", key);
		final ActivityYt a = Robolectric.buildActivity(ActivityYt.class, intent).setup().get();
		// Both conditions are needed: feedAdapter is set once results first arrive, and items may
		// still change while the dialog shows.
		waitFor(() -> a.feedAdapter != null && !a.loadingDialog.isShowing());
		return a;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void searchListsVideosMoreAppendsTapOpensRefreshReruns() throws Exception {
		final ActivityYt a = open("娘家");
		final ListView list = (ListView) a.findViewById(R.id.lvFeeds);
		assertEquals("娘家", text(a.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(10, a.feedAdapter.getCount());
		// getChildAt(0) relies on setup() having laid out the list's visible rows.
		View row = list.getChildAt(0);
		assertEquals("娘家 第1集", text(row, R.id.tvTitle));
		assertEquals("2014年04月01日 12:00:00", text(row, R.id.tvSubTitle));
		// Thumbnails load separately, so the row's ImageView holds a BitmapDrawable only once its
		// image has arrived.
		waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.ivIcon)).getDrawable() instanceof BitmapDrawable);
		// Ten results with a visible footer mean the feed has another page.
		assertEquals(View.VISIBLE, a.footerView.getVisibility());

		// "more" appends the next page; the feed then has no more and the footer hides
		a.footerView.performClick();
		// Twelve is the first page's 10 plus the 2 on the next page, and item 0 is unchanged, so
		// the new results were appended.
		waitFor(() -> a.items.size() == 12 && !a.loadingDialog.isShowing());
		assertEquals("娘家 第1集", ((TypeYt) a.feedAdapter.getItem(0)).title);
		assertEquals("娘家 幕後花絮", ((TypeYt) a.feedAdapter.getItem(11)).title);
		assertEquals(View.GONE, a.footerView.getVisibility());

		// Tapping row 1 starts an ACTION_VIEW intent whose data is that video's watch URL.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://www.youtube.com/watch?v=vid0002", started.getDataString());

		// refresh reruns the keyword from its first page
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		// Back to 10 items with the footer shown, because the refresh starts again from the first
		// page.
		waitFor(() -> a.items.size() == 10 && !a.loadingDialog.isShowing());
		assertEquals(View.VISIBLE, a.footerView.getVisibility());
	}

	@Test
	public void keywordWithoutVideosShowsEmptyView() throws Exception {
		final ActivityYt a = open("玩命關頭");
		ListView list = (ListView) a.findViewById(R.id.lvFeeds);
		// This keyword yields 2 results and no further page, so the footer is gone and the empty
		// view stays hidden.
		assertEquals(2, a.feedAdapter.getCount());
		assertEquals(View.GONE, a.footerView.getVisibility());
		assertNotEquals(View.VISIBLE, list.getEmptyView().getVisibility());

		// Spaces around the typed keyword are trimmed, as the title shows; a search with no
		// results shows the empty view.
		a.searchInput.setText("  沒有這部片  ");
		a.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> a.items.isEmpty() && !a.loadingDialog.isShowing());
		assertEquals("沒有這部片", text(a.getWindow().getDecorView(), R.id.tvTitle));
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals(View.GONE, a.footerView.getVisibility());
	}

	@Test
	public void voiceResultsSearchOneOrOfferSeveral() throws Exception {
		// Registers an activity for ACTION_RECOGNIZE_SPEECH with the shadow package manager, so
		// the speech intent resolves when btnVoice is tapped.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.voice";
		info.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
		final ActivityYt a = open("娘家");

		speak(a, "海角七號");
		waitFor(() -> a.items.size() == 1 && !a.loadingDialog.isShowing());
		assertEquals("海角七號", a.searchInput.getText().toString());
		assertEquals("海角七號 主題曲", ((TypeYt) a.items.get(0)).title);

		// Two results open an AlertDialog list instead of searching, and the idle lets the dialog
		// lay out its rows before getChildAt(1) is called.
		speak(a, "海角", "玩命關頭");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		ListView choices = findList(dialog.getWindow().getDecorView());
		assertEquals(2, choices.getAdapter().getCount());
		// Choosing entry 1 closes the dialog, puts that word in searchInput and searches it.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		assertFalse(dialog.isShowing());
		waitFor(() -> a.items.size() == 2 && !a.loadingDialog.isShowing());
		assertEquals("玩命關頭", a.searchInput.getText().toString());
	}

	/**
	 * Taps btnVoice, takes the request it started for a result, and replies RESULT_OK with the
	 * given words as EXTRA_RESULTS.
	 */
	static void speak(ActivityYt a, String... words) {
		a.findViewById(R.id.btnVoice).performClick();
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
		Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words)));
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
	}

	/**
	 * Depth-first search that returns the first ListView found, or null if the tree holds none.
	 */
	static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}
}
