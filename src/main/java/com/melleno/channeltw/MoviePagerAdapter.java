package com.melleno.channeltw;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Movie tab: one page per VodCategory, titled by its name. A page fetches the category's titles
 * with fetchVod into a MovieListAdapter; the page's ViewHolder sits in its tag.
 */
public final class MoviePagerAdapter extends PagerAdapter {
	final ActivityMod activity;
	private final Context context;
	private final ArrayList categories;
	ArrayList pages;
	boolean[] loading;

	public MoviePagerAdapter(ActivityMod activity, Context context, ArrayList categories) {
		this.activity = activity;
		this.context = context;
		this.categories = categories;
		int count = categories.size();
		pages = new ArrayList();
		loading = new boolean[count];
		for (int i = 0; i < count; i++)
			pages.add(null);
	}

	@Override
	public final int getCount() {
		return categories.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return ((VodCategory) categories.get(position)).name;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = (LinearLayout) View.inflate(context, R.layout.page_now_list, null);
		ViewHolder holder = new ViewHolder();
		holder.listView = (ListView) page.findViewById(R.id.lvList);
		holder.loadingView = page.findViewById(R.id.pbLoading);
		page.setTag(holder);
		pages.set(position, page);
		container.addView(page);
		if (!loading[position])
			loadPage(position, holder);
		return page;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		if (pages.get(position) == object)
			pages.set(position, null);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Fetches the first page of the category's titles on a new thread and lists them on the UI
	 * thread; a failed fetch lists nothing.
	 */
	final void loadPage(final int index, final ViewHolder holder) {
		loading[index] = true;
		final VodCategory category = (VodCategory) categories.get(index);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList feeds = ChannelScraper.fetchVod(category.categoryId, 1, category, 0);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						category.items = feeds != null ? feeds : new ArrayList();
						loading[index] = false;
						// The page may have been rebuilt while loading; the one shown now gets the list.
						LinearLayout current = (LinearLayout) pages.get(index);
						ViewHolder shown = current != null ? (ViewHolder) current.getTag() : holder;
						MovieListAdapter adapter = new MovieListAdapter(activity, context, category.items, category.name);
						shown.listView.setAdapter(adapter);
						shown.listView.setOnItemClickListener(adapter);
						shown.loadingView.setVisibility(View.GONE);
						shown.listView.setVisibility(View.VISIBLE);
					}
				});
			}
		}).start();
	}
}
