/*
 * Binds TypeChFeed rows for one day's list. Views are recycled, and every visibility is reset on
 * each bind, so a reused row keeps nothing from its last item.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of one schedule day (TypeChFeed): time, title, description and the two icon flags.
 */
final class TimeFeedAdapter extends BaseAdapter {
	private Context context;
	private ArrayList items;

	TimeFeedAdapter(Context context, ArrayList items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(context, R.layout.item_listview_time, null);
		}
		TypeChFeed feed = (TypeChFeed)items.get(position);
		((TextView)view.findViewById(R.id.tvTime)).setText(feed.time);
		((TextView)view.findViewById(R.id.tvTitle)).setText(feed.title);
		TextView tvDesc = (TextView)view.findViewById(R.id.tvDesc);
		tvDesc.setText(feed.desc);
		// A null or empty description hides the line as GONE, so it takes no space. Example: desc
		// "" gives GONE, and desc "news" gives VISIBLE.
		tvDesc.setVisibility(feed.desc != null && feed.desc.length() > 0 ? View.VISIBLE : View.GONE);
		// Each icon shows only when its flag is true; otherwise it is GONE.
		view.findViewById(R.id.ivIcon1).setVisibility(feed.hasIcon1 ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.ivIcon2).setVisibility(feed.hasIcon2 ? View.VISIBLE : View.GONE);
		return view;
	}
}
