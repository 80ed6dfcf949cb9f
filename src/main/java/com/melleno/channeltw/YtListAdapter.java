/*
 * Shows TypeYt entries and loads missing thumbnails in the background. getView reads bitmapCache.
 * On a miss it marks the url in loading and submits downloadBitmap to the pool. The result is
 * posted back to the main thread, stored in the cache, and followed by notifyDataSetChanged, so
 * getView runs again and finds the bitmap. release shuts the pool, and the posted step checks
 * isShutdown, so results that arrive later are dropped.
 */
package com.melleno.channeltw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ActivityYt's video list: title, published date and thumbnail per TypeYt. Thumbnails download on
 * the adapter's own pool and are kept by url; release() stops the pool and drops them.
 */
public final class YtListAdapter extends BaseAdapter {
	final ActivityYt activity;
	private ArrayList items;
	private int layoutId;
	/**
	 * Up to four thumbnails download at once.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(4);
	/**
	 * Results are posted to the main looper, so bitmapCache and loading change only on the thread
	 * that runs getView.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private HashMap bitmapCache = new HashMap();
	/**
	 * Holds the urls with a download in progress, so a row redrawn before its download finishes
	 * does not start a second one.
	 */
	private HashSet loading = new HashSet();

	public YtListAdapter(ActivityYt activity, ArrayList items) {
		this.activity = activity;
		this.items = items;
		this.layoutId = R.layout.item_listview_yt;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		YtViewHolder holder;
		if(view == null) {
			holder = new YtViewHolder(this);
			view = View.inflate(this.activity, this.layoutId, null);
			holder.titleView = (TextView)view.findViewById(R.id.tvTitle);
			holder.subtitleView = (TextView)view.findViewById(R.id.tvSubTitle);
			holder.iconView = (ImageView)view.findViewById(R.id.ivIcon);
			view.setTag(holder);
		} else {
			holder = (YtViewHolder)view.getTag();
		}

		TypeYt video = (TypeYt)this.items.get(position);
		holder.titleView.setText(video.title);
		holder.subtitleView.setText(video.published);
		Bitmap bitmap = (Bitmap)this.bitmapCache.get(video.thumbnailUrl);
		// On a miss this sets null, which clears a recycled row's old thumbnail until its own
		// arrives.
		holder.iconView.setImageBitmap(bitmap);
		// A download starts only when the url is set, not cached and not already loading, and the
		// pool is still running.
		if(bitmap == null && video.thumbnailUrl != null && !this.loading.contains(video.thumbnailUrl) && !this.executor.isShutdown()) {
			this.loading.add(video.thumbnailUrl);
			final String url = video.thumbnailUrl;
			this.executor.submit(new Runnable() {
				@Override
				public void run() {
					final Bitmap loaded = downloadBitmap(url);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Cleared even when the download failed, so the next getView for this
							// url tries again.
							loading.remove(url);
							// After release the result is discarded, so the cleared cache is not
							// filled again.
							if(loaded != null && !executor.isShutdown()) {
								bitmapCache.put(url, loaded);
								notifyDataSetChanged();
							}
						}
					});
				}
			});
		}
		return view;
	}

	/**
	 * Any exception, such as a bad url or a network error, gives null; decodeStream can also
	 * return null for data it cannot decode.
	 */
	private static Bitmap downloadBitmap(String url) {
		try {
			InputStream stream = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stops pending thumbnail downloads and drops the cached bitmaps.
	 */
	final void release() {
		this.executor.shutdownNow();
		this.bitmapCache.clear();
	}

	@Override
	public final int getCount() {
		return this.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}
