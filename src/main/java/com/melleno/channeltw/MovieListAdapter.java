/*
 * Binds TypeFeed rows to a list, showing the activity's placeholder until each image arrives.
 * Downloads run on the activity's shared executor, which is created here with six threads if it is
 * missing. Results are cached by position in bitmaps on the UI thread, and notifyDataSetChanged
 * redraws the rows. loading stops a position from being queued twice while its download runs. The
 * adapter is also the list's click listener and hands the whole feed list and the tapped index to
 * ActivityModInfo.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Lists a category's TypeFeed titles with their images, downloaded on the activity's pool; a
 * tapped title opens ActivityModInfo over all the category's titles at that place.
 */
public final class MovieListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	final ActivityMod activity;
	private final Context context;
	private final ArrayList feeds;
	private final String categoryName;
	/**
	 * Keys are autoboxed Integer positions, so get(position) in getView finds exactly what
	 * loadImage stored.
	 */
	private final HashMap bitmaps;
	private final boolean[] loading;

	public MovieListAdapter(ActivityMod activity, Context context, ArrayList feeds, String categoryName) {
		this.activity = activity;
		this.context = context;
		this.feeds = feeds;
		this.categoryName = categoryName;
		bitmaps = new HashMap();
		loading = new boolean[feeds.size()];
		// The executor lives on the activity and is shared by every adapter, so one is created
		// only when none exists yet.
		if (activity.executor == null)
			activity.executor = Executors.newFixedThreadPool(6);
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = View.inflate(context, R.layout.item_movie_row, null);
		TypeFeed feed = (TypeFeed) feeds.get(position);
		((TextView) view.findViewById(R.id.tvName)).setText(feed.name);
		ImageView image = (ImageView) view.findViewById(R.id.ivImage);
		// A missing bitmap, whether not loaded yet or failed, queues a download, so a failed image
		// is tried again whenever its row is drawn.
		Bitmap bitmap = (Bitmap) bitmaps.get(position);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageBitmap(activity.placeholderBitmap);
			loadImage(position);
		}
		return view;
	}

	/**
	 * Downloads the images of the rows the list shows again, e.g. after the screen turned.
	 */
	final void loadVisibleImages(ListView listView) {
		int last = listView.getLastVisiblePosition();
		// Also bounded by feeds.size() so that loading is never indexed past the data.
		for (int i = listView.getFirstVisiblePosition(); i <= last && i < feeds.size(); i++)
			loadImage(i);
	}

	private void loadImage(final int position) {
		// Skips a position already downloading, and submits nothing once the executor is shut
		// down, where submit would throw.
		if (loading[position] || activity.executor.isShutdown())
			return;
		loading[position] = true;
		final String url = ((TypeFeed) feeds.get(position)).imgLink;
		activity.executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = activity.loadBitmap(url);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Runs on the UI thread, so bitmaps and loading change only there;
						// notifyDataSetChanged rebinds the visible rows, which now find the cached
						// bitmap.
						loading[position] = false;
						if (bitmap != null) {
							bitmaps.put(position, bitmap);
							notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent(activity, ActivityModInfo.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("com.melleno.modinfo.feedlist", feeds);
		bundle.putInt("IDX", position);
		bundle.putInt("TYPE", 0);
		bundle.putString("TITLE", categoryName);
		bundle.putString("TITLE0", "電影");
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public final int getCount() {
		return feeds.size();
	}

	@Override
	public final Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}
