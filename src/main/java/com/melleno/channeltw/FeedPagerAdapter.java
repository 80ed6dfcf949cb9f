package com.melleno.channeltw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * One page per ProgramDetail: its image and the text fetchProgramDetail reads from its link,
 * copied into the feed so share can use it. loading[i] is true while page i is being fetched.
 */
public final class FeedPagerAdapter extends PagerAdapter {
	final ActivityModInfo activity;
	private final Context context;
	ArrayList feeds;
	ArrayList pageViews;
	boolean[] loading;

	public FeedPagerAdapter(ActivityModInfo activity, Context context, ArrayList feeds) {
		this.activity = activity;
		this.context = context;
		this.feeds = feeds;
		int count = feeds.size();
		pageViews = new ArrayList();
		loading = new boolean[count];
		for (int i = 0; i < count; i++)
			pageViews.add(null);
	}

	@Override
	public final int getCount() {
		return feeds.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.page_modinfo, null);
		FeedViewHolder holder = new FeedViewHolder();
		holder.image = (ImageView) layout.findViewById(R.id.ivImage);
		holder.contentView = (TextView) layout.findViewById(R.id.tvContent);
		holder.loadingView = layout.findViewById(R.id.pbLoading);
		layout.setTag(holder);
		pageViews.set(position, layout);
		container.addView(layout);
		if (!loading[position]) {
			loadImage(((ProgramDetail) feeds.get(position)).imageUrl, holder.image);
			loadPage(position, layout);
		}
		return layout;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		if (pageViews.get(position) == object)
			pageViews.set(position, null);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Downloads the image on a new thread and shows it; a failed download leaves the image as it is.
	 */
	final void loadImage(final String url, final ImageView image) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				if (result != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							image.setImageBitmap(result);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Fetches the page's details on a new thread and shows them on the UI thread.
	 */
	final void loadPage(final int index, final LinearLayout layout) {
		loading[index] = true;
		final ProgramDetail feed = (ProgramDetail) feeds.get(index);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ProgramDetail detail = ChannelScraper.fetchProgramDetail(feed.link);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (detail != null) {
							feed.channelNo = detail.channelNo;
							feed.channelName = detail.channelName;
							feed.startTime = detail.startTime;
							feed.day = detail.day;
							feed.fifthItem = detail.fifthItem;
							feed.description = detail.description;
						}
						// The page may have been rebuilt while loading; the one shown now gets the text.
						LinearLayout current = (LinearLayout) pageViews.get(index);
						FeedViewHolder holder = (FeedViewHolder) (current != null ? current : layout).getTag();
						holder.contentView.setText(feed.name + "\n" + feed.channelNo + "\n" + feed.channelName + "\n"
								+ feed.startTime + "\n" + feed.day + "\n" + feed.fifthItem + "\n\n" + feed.description);
						holder.loadingView.setVisibility(View.GONE);
						holder.contentView.setVisibility(View.VISIBLE);
						loading[index] = false;
					}
				});
			}
		}).start();
	}
}
