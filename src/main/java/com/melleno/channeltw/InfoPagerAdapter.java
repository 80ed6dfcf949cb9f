/*
 * Backs the details pager, where each page shows one TypeInfo's fields. When needed, the page
 * first fetches the full record and its image. loadItem runs the fetch on a new thread, swaps the
 * result into typeInfos, caches the decoded image in images and redraws whatever view pages holds
 * for that position. pages is null where the pager has no live view, so a result that arrives for
 * a destroyed page is only stored.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * One page per TypeInfo of ActivityInfoList. Below FROM 11 a page loads its programme page
 * (ChannelScraper.fetchChannelInfo of its link) when first built and on refresh; loading[i] is
 * true while page i loads. FROM 11 and 12 pages show the name and time they were given.
 */
public final class InfoPagerAdapter extends PagerAdapter {
	final ActivityInfoList activity;
	private Context context;
	private ArrayList typeInfos;
	private ArrayList links;
	ArrayList pages;
	boolean[] loading;
	/**
	 * Decoded image per position, null until a fetch finds one; showItem hides the ImageView while
	 * it is null.
	 */
	private Bitmap[] images;

	public InfoPagerAdapter(ActivityInfoList activity, Context context, ArrayList typeInfos, ArrayList links) {
		this.activity = activity;
		this.context = context;
		this.typeInfos = typeInfos;
		this.links = links;
		int count = typeInfos.size();
		this.pages = new ArrayList();
		this.loading = new boolean[count];
		this.images = new Bitmap[count];
		for (int i = 0; i < count; i++) {
			// Fills pages with nulls so that pages.set(position, ...) works for every position.
			this.pages.add(null);
		}
	}

	@Override
	public int getCount() {
		return typeInfos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = (LinearLayout)View.inflate(context, R.layout.item_page_info, null);
		pages.set(position, page);
		container.addView(page);
		TypeInfo info = (TypeInfo)typeInfos.get(position);
		// Pages with a non-empty url are drawn from what they hold. Because a failed fetch leaves
		// the TypeInfo unchanged, rebuilding such a page tries the fetch again.
		if (activity.fromSource >= 11 || info.url.length() > 0) {
			showItem(position, page);
		} else if (!loading[position]) {
			loadItem(position, page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
		if (pages.get(position) == object) {
			pages.set(position, null);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Loads the page's programme details (and image) on a new thread and shows them on the UI
	 * thread; a failed load leaves the page's TypeInfo as it was. FROM 11/12 pages have nothing to
	 * load and are shown again.
	 */
	final void loadItem(final int position, LinearLayout page) {
		if (activity.fromSource >= 11) {
			showItem(position, page);
			return;
		}
		// Set before the thread starts, so an instantiateItem for this position during the fetch
		// does not start a second one.
		loading[position] = true;
		final String link = (String)links.get(position);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final TypeInfo info = ChannelScraper.fetchChannelInfo(link);
				Bitmap image = null;
				if (info != null && info.imageUrl.length() > 0) {
					try {
						InputStream in = new URL(new URL(link), info.imageUrl).openStream();
						// decodeStream gives null for data it cannot decode, and any exception
						// here only drops the image; the text details are still shown.
						image = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				final Bitmap bitmap = image;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared even when info is null, so the page can try again on the next
						// refresh or rebuild.
						loading[position] = false;
						if (info != null) {
							typeInfos.set(position, info);
							images[position] = bitmap;
						}
						// The page may have been destroyed or rebuilt during the fetch, so the
						// view current for this position is used; with none, the stored result is
						// drawn by the next instantiateItem.
						LinearLayout current = (LinearLayout)pages.get(position);
						if (current != null) {
							showItem(position, current);
						}
					}
				});
			}
		}).start();
	}

	private void showItem(int position, LinearLayout page) {
		TypeInfo info = (TypeInfo)typeInfos.get(position);
		StringBuilder about = new StringBuilder();
		// Joins the about lines with newlines and none before the first, so the lines a and b
		// become a, then a newline, then b.
		for (int i = 0; i < info.aboutTexts.size(); i++) {
			about.append(i > 0 ? "\n" : "").append(info.aboutTexts.get(i));
		}
		((TextView)page.findViewById(R.id.tvInfoName)).setText(info.name);
		((TextView)page.findViewById(R.id.tvInfoTime)).setText(info.time);
		((TextView)page.findViewById(R.id.tvInfoChName)).setText(info.channelName);
		((TextView)page.findViewById(R.id.tvInfoType)).setText(info.type);
		((TextView)page.findViewById(R.id.tvInfoDesc)).setText(info.description);
		((TextView)page.findViewById(R.id.tvInfoAbout)).setText(about.toString());
		((TextView)page.findViewById(R.id.tvInfoStars)).setText(info.stars.trim());
		ImageView image = (ImageView)page.findViewById(R.id.ivInfoImage);
		if (images[position] != null) {
			image.setImageBitmap(images[position]);
			image.setVisibility(View.VISIBLE);
		} else {
			image.setVisibility(View.GONE);
		}
		((ProgressBar)page.findViewById(R.id.pbLoading)).setVisibility(View.GONE);
		// The content block appears only after every field and the image are set, as the spinner
		// is hidden.
		page.findViewById(R.id.lnMain).setVisibility(View.VISIBLE);
	}
}
