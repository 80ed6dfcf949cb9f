package com.melleno.channeltw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * One page per EpgDay of ActivityTime, titled by its header. A day without items (FROM 1, days
 * after the first) is fetched when its page is first built; loading[i] is true while day i's fetch
 * is under way. A tapped programme opens ActivityInfoList: FROM 1 with the day's links, FROM 11
 * with the day's names and times.
 */
public final class TimePagerAdapter extends PagerAdapter {
	final ActivityTime activity;
	private Context context;
	private ArrayList days;
	ArrayList pageViews;
	boolean[] loading;

	public TimePagerAdapter(ActivityTime activity, Context context, ArrayList days) {
		this.activity = activity;
		this.context = context;
		this.days = days;
		int count = days.size();
		this.pageViews = new ArrayList();
		this.loading = new boolean[count];
		for (int i = 0; i < count; i++) {
			this.pageViews.add(null);
		}
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ((EpgDay)days.get(position)).header;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout pageView = (LinearLayout)View.inflate(context, R.layout.item_page_time, null);
		pageViews.set(position, pageView);
		container.addView(pageView);
		EpgDay day = (EpgDay)days.get(position);
		if (day.items != null) {
			showPage(position, pageView);
		} else if (!loading[position]) {
			loadPage(activity.channelId, day.header, position, pageView);
		}
		return pageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
		if (pageViews.get(position) == object) {
			pageViews.set(position, null);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Fetches the channel's programmes for the day on a new thread, then stores and shows them on
	 * the UI thread.
	 */
	final void loadPage(final int channelId, final String day, final int index, LinearLayout pageView) {
		loading[index] = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList items = ChannelScraper.fetchScheduleWithRetry("" + channelId, day, false, null);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pageLoaded(index, items);
					}
				});
			}
		}).start();
	}

	/**
	 * A fetched day (null when the fetch failed) ends its load; the rows stay when it failed.
	 */
	private void pageLoaded(int index, ArrayList items) {
		loading[index] = false;
		if (items != null) {
			((EpgDay)days.get(index)).items = items;
		}
		LinearLayout pageView = (LinearLayout)pageViews.get(index);
		if (pageView != null) {
			showPage(index, pageView);
		}
	}

	private void showPage(final int position, LinearLayout pageView) {
		final EpgDay day = (EpgDay)days.get(position);
		final ArrayList items = day.items != null ? day.items : new ArrayList();
		ListView lvFeedList = (ListView)pageView.findViewById(R.id.lvFeedList);
		ProgressBar pbLoading = (ProgressBar)pageView.findViewById(R.id.pbLoading);
		lvFeedList.setAdapter(new TimeFeedAdapter(context, items));
		lvFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int index, long id) {
				Intent intent = new Intent(activity, ActivityInfoList.class);
				Bundle bundle = new Bundle();
				bundle.putString("TITLE1", activity.channelName);
				bundle.putString("TITLE2", day.header);
				bundle.putInt("IDX", index);
				if (activity.from == 1) {
					ArrayList<String> links = new ArrayList<String>();
					for (int i = 0; i < items.size(); i++) {
						links.add(((TypeChFeed)items.get(i)).link);
					}
					bundle.putInt("FROM", 1);
					bundle.putInt("ChNo", activity.channelNo);
					bundle.putStringArrayList("com.melleno.channeltw.infolist", links);
				} else {
					ArrayList<String> names = new ArrayList<String>();
					ArrayList<String> times = new ArrayList<String>();
					for (int i = 0; i < items.size(); i++) {
						names.add(((TypeChFeed)items.get(i)).title);
						times.add(((TypeChFeed)items.get(i)).time);
					}
					bundle.putInt("FROM", 11);
					bundle.putInt("ChNo", activity.channelId);
					bundle.putString("AIRDATE", day.header);
					bundle.putStringArrayList("com.melleno.channeltw.info.namelist", names);
					bundle.putStringArrayList("com.melleno.channeltw.info.timelist", times);
				}
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		pbLoading.setVisibility(View.GONE);
		lvFeedList.setVisibility(View.VISIBLE);
	}
}
