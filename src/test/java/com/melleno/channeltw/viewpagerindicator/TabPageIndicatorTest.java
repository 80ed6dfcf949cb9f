/*
 * One Robolectric test places a TabPageIndicator above a three-page ViewPager, whose pages are
 * bare Views, in a vertical layout and binds the two with setViewPager. It checks that the tab
 * strip mirrors the page titles. It also checks that tapping a tab moves the pager and reaches the
 * listener set on the indicator, and that turning the pager moves the tab selection.
 */
package com.melleno.channeltw.viewpagerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The day/group tabs: one tab per page titled by getPageTitle; a tap shows that page. */
@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {

	@Test
	public void buildsOneTitledTabPerPageAndTappingATabShowsItsPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] titles = {"一", "二", "三"};
		ViewPager pager = new ViewPager(activity);
		pager.setAdapter(new PagerAdapter() {
			@Override public int getCount() { return titles.length; }
			// Identity is enough because instantiateItem returns the very view it adds, and
			// destroyItem removes that same view.
			@Override public boolean isViewFromObject(View v, Object o) { return v == o; }
			@Override public CharSequence getPageTitle(int i) { return titles[i]; }
			@Override public Object instantiateItem(ViewGroup c, int i) { View v = new View(c.getContext()); c.addView(v); return v; }
			@Override public void destroyItem(ViewGroup c, int i, Object o) { c.removeView((View) o); }
		});
		TabPageIndicator indicator = new TabPageIndicator(activity);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(indicator);
		// -1 is MATCH_PARENT width, and the fixed 300 px height gives the pager a size to lay
		// pages out in.
		root.addView(pager, new LinearLayout.LayoutParams(-1, 300));
		activity.setContentView(root);

		indicator.setViewPager(pager);
		final List<Integer> selected = new ArrayList<Integer>();
		// The listener is set on the indicator, not the pager, so a recorded position proves the
		// indicator forwards page selections.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override public void onPageSelected(int position) { selected.add(position); }
		});
		shadowOf(Looper.getMainLooper()).idle();

		// The indicator's first child is the tab container, holding one TextView per page in page
		// order.
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		// Before any tap, the tab for page 0 is the selected one.
		assertTrue(tabs.getChildAt(0).isSelected());

		tabs.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, selected.get(selected.size() - 1).intValue());
		assertTrue(tabs.getChildAt(2).isSelected());

		// a page turned in the pager marks its tab
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(2).isSelected());
	}
}
