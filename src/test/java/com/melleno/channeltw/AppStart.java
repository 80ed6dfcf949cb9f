/*
 * A runnable JUnit entry point rather than an assertion test. It resolves the app's launcher
 * Intent, builds that activity, and if setup started another activity, builds that one as the
 * screen. waitForLoads pumps the main looper until StandInServer's request count stays flat. The
 * screen is then measured at the configured display size, and its on-screen pagers and lists are
 * printed through collect and texts. Finally it lists the logged requests and saves the drawn
 * decor as a PNG.
 */
package com.melleno.channeltw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.CalendarStandIn;
import standin.StandInServer;

/**
 * The app's start on its host (Robolectric), not a test: `mvn -q test -Dtest=AppStart`.
 * Starts the stand-in site server and the calendar stand-in, launches the launcher activity
 * through its launcher intent, follows the screen it opens, lets that screen's loads finish,
 * prints the tabs and first rows shown and the requests the stand-in site answered, and writes
 * target/AppStart.png of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		// Registers CalendarStandIn as the provider for the "com.android.calendar" authority, so
		// the app's calendar queries resolve.
		Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar");

		Context app = RuntimeEnvironment.getApplication();
		// When no launch intent is returned, a MAIN/LAUNCHER intent is built by hand and the first
		// matching activity is used; get(0) throws if the app declares none.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (launch == null) {
			launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			launch.setClassName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name);
		}
		Activity launcher = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		System.out.println("launched " + launcher.getClass().getSimpleName());

		// Only one hop is followed: an activity started during the launcher's setup becomes the
		// screen, and any later starts are not opened.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		Activity screen = launcher;
		if (next != null) {
			screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
			System.out.println("opened " + screen.getClass().getSimpleName());
		}
		waitForLoads();

		View decor = screen.getWindow().getDecorView();
		// w360dp-h640dp at xhdpi (density 2) gives 720 by 1280 pixels, the exact size the decor is
		// measured and laid out at.
		int w = app.getResources().getDisplayMetrics().widthPixels;
		int h = app.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		print(decor);
		System.out.println("stand-in site answered:");
		for (String request : StandInServer.requests())
			System.out.println("  " + request.split(" ")[0] + " " + request.split(" ")[1]);

		// The white fill keeps transparent areas white in the PNG; NATIVE graphics mode is what
		// makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		decor.draw(canvas);
		File png = new File(buildDir(), "AppStart.png");
		FileOutputStream out = new FileOutputStream(png);
		// Quality 100 has no effect for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot " + png.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component, or getComponent() is null; the class is then
		// loaded by name.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/**
	 * Runs the main looper while the screen's background threads fetch from the stand-in server,
	 * until no request has arrived for two seconds (at most 30 seconds).
	 */
	private static void waitForLoads() throws InterruptedException {
		// Example: requests arrive at 0.5 s and 1.2 s and none after, so the loop exits at about
		// 3.3 s, once more than 2 s pass without change; 30 s is the hard cap.
		long end = System.currentTimeMillis() + 30000;
		long lastChange = System.currentTimeMillis();
		int seen = StandInServer.requests().size();
		while (System.currentTimeMillis() < end) {
			// Idling every 100 ms delivers results from background threads, which may send further
			// requests and so reset the quiet timer.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			int now = StandInServer.requests().size();
			if (now != seen) {
				seen = now;
				lastChange = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - lastChange > 2000) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints the tabs of every pager on screen and the first rows of every list on screen. */
	private static void print(View root) {
		List<View> views = new ArrayList<View>();
		collect(root, views);
		for (View v : views) {
			// Skips views that are hidden or fully clipped, such as pager pages scrolled out of
			// view.
			if (!onScreen(v)) continue;
			if (v instanceof ViewPager) {
				PagerAdapter adapter = ((ViewPager) v).getAdapter();
				if (adapter == null) continue;
				StringBuilder tabs = new StringBuilder();
				for (int i = 0; i < adapter.getCount(); i++)
					tabs.append(i == 0 ? "" : " | ").append(i == ((ViewPager) v).getCurrentItem() ? "[" + adapter.getPageTitle(i) + "]" : adapter.getPageTitle(i));
				System.out.println("tabs: " + tabs);
			} else if (v instanceof ListView) {
				Adapter adapter = ((ListView) v).getAdapter();
				int count = adapter == null ? 0 : adapter.getCount();
				System.out.println("list (" + count + " rows):");
				// Prints at most six rows, each built fresh from the adapter, so it does not
				// depend on which children the list has laid out.
				for (int i = 0; i < count && i < 6; i++) {
					View row = adapter.getView(i, null, (ListView) v);
					System.out.println("  " + texts(row));
				}
			}
		}
	}

	private static void collect(View v, List<View> into) {
		// Pre-order, with each parent before its children, so the collected texts follow the view
		// tree's order.
		into.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), into);
	}

	private static boolean onScreen(View v) {
		// isShown needs the whole ancestor chain visible, and getGlobalVisibleRect returns false
		// when the view is clipped out entirely.
		return v.isShown() && v.getGlobalVisibleRect(new Rect());
	}

	private static String texts(View v) {
		List<View> views = new ArrayList<View>();
		collect(v, views);
		StringBuilder b = new StringBuilder();
		for (View t : views)
			if (t instanceof TextView && t.getVisibility() == View.VISIBLE && ((TextView) t).getText().length() > 0)
				b.append(b.length() == 0 ? "" : " | ").append(((TextView) t).getText());
		return b.toString();
	}

	/** The build directory (target/ unless -DbuildDir): the parent of test-classes. */
	private static File buildDir() throws Exception {
		java.net.URL url = AppStart.class.getResource("AppStart.class");
		// Falls back to a relative "target" when the class is not loaded from a plain directory,
		// for example from a jar.
		if (url == null || !url.getProtocol().equals("file")) return new File("target");
		File dir = new File(url.toURI()).getParentFile(); // test-classes/com/melleno/channeltw
		// Climbs from the class's package directory past channeltw, melleno, com and test-classes,
		// so target/test-classes/com/melleno/channeltw yields target.
		return dir.getParentFile().getParentFile().getParentFile().getParentFile();
	}
}
