/*
 * Builds a list page for each group only when the pager asks for it. pages tracks the live view
 * per position, and loading marks a page whose rows are being prepared. loadPage either draws at
 * once or, for ActivityMod, fetches on a new thread and draws into whatever view is current when
 * the result arrives. showPage turns each ChannelEntry into a five-key map for a SimpleAdapter and
 * sends taps to openRow, which opens details differently for the two activities.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page per NowGroup, titled by the group, listing its ChannelEntry rows. ActivityChs hands
 * in groups whose entries ScheduleScraper already filled; ActivityMod's groups are MOD categories
 * (index holds the category id) whose rows each page fetches with fetchCategories. A tapped row
 * opens its details in ActivityInfoList.
 */
public final class NowPagerAdapter extends PagerAdapter {
	private final Context context;
	final ActivityCommon activity;
	private final ArrayList groups;
	ArrayList pages;
	boolean[] loading;

	public NowPagerAdapter(Context context, ActivityCommon activity, ArrayList groups) {
		this.context = context;
		this.activity = activity;
		this.groups = groups;
		int count = groups.size();
		pages = new ArrayList();
		loading = new boolean[count];
		for (int i = 0; i < count; i++)
			pages.add(null);
	}

	@Override
	public final int getCount() {
		return groups.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return ((NowGroup) groups.get(position)).title;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = (LinearLayout) View.inflate(context, R.layout.page_now_list, null);
		pages.set(position, page);
		container.addView(page);
		// Every rebuilt page reloads unless a load is running, so an ActivityMod page fetches its
		// category again each time the pager recreates it.
		if (!loading[position])
			loadPage(position, page);
		return page;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Clears the slot only if it still holds this view, so a newer view for the same position
		// is kept.
		if (pages.get(position) == object)
			pages.set(position, null);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * ActivityMod's pages fetch their category's rows on a new thread; ActivityChs's show the
	 * entries they hold.
	 */
	final void loadPage(final int index, LinearLayout page) {
		loading[index] = true;
		final NowGroup group = (NowGroup) groups.get(index);
		// Other activities draw synchronously here, and showPage clears the flag that was set just
		// above.
		if (!(activity instanceof ActivityMod)) {
			showPage(index, page);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList rows = ChannelScraper.fetchCategories(group.index);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null result becomes an empty list, so the page shows no rows instead
						// of failing.
						group.entries = rows != null ? rows : new ArrayList();
						LinearLayout current = (LinearLayout) pages.get(index);
						// With no live view, showPage does not run and so cannot clear the flag,
						// which is why it is cleared in the else branch; the next instantiateItem
						// then fetches again.
						if (current != null)
							showPage(index, current);
						else
							loading[index] = false;
					}
				});
			}
		}).start();
	}

	private void showPage(final int index, LinearLayout page) {
		final NowGroup group = (NowGroup) groups.get(index);
		final ArrayList entries = group.entries;
		ArrayList rows = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			ChannelEntry entry = (ChannelEntry) entries.get(i);
			HashMap row = new HashMap();
			// Falls back to a label built from channelId when number is null, so channelId 5 gives
			// Ch.5.
			row.put("no", entry.number != null ? entry.number : "Ch." + entry.channelId);
			row.put("name", entry.name);
			row.put("title", entry.title);
			row.put("time", entry.time);
			row.put("status", entry.status);
			rows.add(row);
		}
		ListView listView = (ListView) page.findViewById(R.id.lvList);
		// The key and id arrays pair by position: no fills tvChNo, name fills tvChName, and so on
		// through status and tvStatus.
		listView.setAdapter(new SimpleAdapter(context, rows, R.layout.item_now_row,
				new String[] { "no", "name", "title", "time", "status" },
				new int[] { R.id.tvChNo, R.id.tvChName, R.id.tvTitle, R.id.tvTime, R.id.tvStatus }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				openRow(group, position);
			}
		});
		((ProgressBar) page.findViewById(R.id.pbLoading)).setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// Cleared last, so both paths of loadPage end with the page marked ready only once it is
		// drawn.
		loading[index] = false;
	}

	/**
	 * ActivityMod opens the row's two programmes (now and next) for its channel (FROM 12);
	 * ActivityChs opens the now-playing details of all the page's rows at the tapped one (FROM 2).
	 */
	private void openRow(NowGroup group, int position) {
		ArrayList entries = group.entries;
		ChannelEntry entry = (ChannelEntry) entries.get(position);
		if (activity instanceof ActivityMod) {
			// The now and next programmes go over as two entries, each paired with this channel's
			// name and number so that the lists line up.
			ArrayList<String> programmes = new ArrayList<String>();
			programmes.add(entry.title);
			programmes.add(entry.status);
			ArrayList<String> chNames = new ArrayList<String>();
			ArrayList<Integer> chNumbers = new ArrayList<Integer>();
			// Runs once per programme, twice in all, keeping chNames and chNumbers the same length
			// as programmes.
			for (int i = 0; i < programmes.size(); i++) {
				chNames.add(entry.name);
				chNumbers.add(entry.channelId);
			}
			((ActivityMod) activity).openInfoList(chNames, entry.name, "Ch." + entry.channelId, 0,
					programmes, programmes, chNumbers);
		} else {
			ActivityChs chs = (ActivityChs) activity;
			ArrayList links = new ArrayList();
			ArrayList chNames = new ArrayList();
			ArrayList chNumbers = new ArrayList();
			// Lists every row of the page in order, so the tapped position indexes the same row in
			// links, chNames and chNumbers.
			for (int i = 0; i < entries.size(); i++) {
				ChannelEntry e = (ChannelEntry) entries.get(i);
				links.add(e.epgUrl);
				chNames.add(e.name);
				chNumbers.add((Integer) chs.channelNumberMap.get(e.channelId));
			}
			chs.showInfoList(links, group.title, "", "", position, 2, chNames, chNumbers);
		}
	}
}
