/*
 * Each MOD channel group becomes a ListView page driven by a SimpleAdapter, with one map per
 * channel holding the fixed mod icon, the title, "Ch." plus the channel id, and the FeedRecord
 * itself. This adapter is also the click listener of every page. It reads the record back from the
 * tapped row's map and passes its id and title to activity.openTimeActivity.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page per MOD channel group, titled by the group; each page lists its channels, and a tap
 * opens that channel's MOD schedule.
 */
final class ChannelPagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {
	final ActivityMod activity;
	private final Context context;
	private final ArrayList groups;

	ChannelPagerAdapter(ActivityMod activity, Context context, ArrayList groups) {
		this.activity = activity;
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ((ChannelGroup) groups.get(position)).title;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The rows are rebuilt on every instantiateItem, so a page recreated after destroyItem
		// reflects the group's current items.
		ArrayList rows = new ArrayList();
		ArrayList channels = ((ChannelGroup) groups.get(position)).items;
		for (int i = 0; i < channels.size(); i++) {
			FeedRecord channel = (FeedRecord) channels.get(i);
			HashMap row = new HashMap();
			row.put("icon", R.drawable.mod);
			row.put("name", channel.title);
			// The number shown is the channel id itself, not chNo or an entry of a channel number
			// map as in ChannelAdapter.
			row.put("no", "Ch." + channel.id);
			// "record" is not among the keys bound below, so SimpleAdapter never displays it; it
			// is kept only for onItemClick.
			row.put("record", channel);
			rows.add(row);
		}
		ListView listView = new ListView(context);
		// The keys bind in order to ivCover, tvChName and tvChNo, and SimpleAdapter treats the
		// Integer under "icon" as a drawable resource for the ImageView.
		listView.setAdapter(new SimpleAdapter(context, rows, R.layout.item_listview_ch,
				new String[] { "icon", "name", "no" }, new int[] { R.id.ivCover, R.id.tvChName, R.id.tvChNo }));
		listView.setOnItemClickListener(this);
		container.addView(listView);
		return listView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// getItemAtPosition returns the row map built above, so the record comes from the same map
		// the row was drawn from.
		FeedRecord channel = (FeedRecord) ((HashMap) parent.getItemAtPosition(position)).get("record");
		activity.openTimeActivity(channel.id, channel.title);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
