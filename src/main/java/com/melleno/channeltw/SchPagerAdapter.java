/*
 * Pages the saved schedule by day. Each page is a freshly inflated list bound to a new
 * SchListAdapter for its DayGroup, added to the container and returned as its own key.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * My Schedule: one page per DayGroup of ChannelDbHelper.loadScheduleGroups, titled by its date and
 * listing its saved programmes. No groups (null) give no pages.
 */
public final class SchPagerAdapter extends PagerAdapter {
	final ActivitySch activity;
	private Context context;
	private ArrayList groups;

	public SchPagerAdapter(ActivitySch activity, Context context, ArrayList groups) {
		this.activity = activity;
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero pages, so the pager asks for no titles or
		// pages.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ((DayGroup)groups.get(position)).title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = View.inflate(context, R.layout.item_page_sch, null);
		ListView lvSchList = (ListView)page.findViewById(R.id.lvSchList);
		lvSchList.setAdapter(new SchListAdapter(activity, context, (DayGroup)groups.get(position)));
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page view itself is the key, so it can be removed directly.
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page view as its key.
		return view == object;
	}
}
