package com.melleno.channeltw;

import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Fetches one page of the video feed for a keyword off the UI thread and hands the entries to the
 * activity's handler: obj is the list (null on failure), arg1 the page, arg2 1 when appending.
 */
final class YtSearchTask implements Runnable {
	static final int PAGE_SIZE = 10;

	final ActivityYt activity;
	private final String keyword;
	private final Boolean toAppend;

	YtSearchTask(ActivityYt activity, String keyword, Boolean toAppend) {
		this.activity = activity;
		this.keyword = keyword;
		this.toAppend = toAppend;
	}

	@Override
	public final void run() {
		activity.searching = true;
		// A new search starts at page 0; appending asks for the page after the one shown.
		int page = toAppend ? activity.pageIndex + 1 : 0;
		ArrayList list = null;
		try {
			String url = "http://gdata.youtube.com/feeds/api/videos?q=" + URLEncoder.encode(keyword, "UTF-8")
					+ "&start-index=" + (page * PAGE_SIZE + 1) + "&max-results=" + PAGE_SIZE + "&alt=json";
			list = activity.feedParser.fetchFeed(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Message message = activity.handler.obtainMessage();
		message.obj = list;
		message.arg1 = page;
		message.arg2 = toAppend ? 1 : 0;
		activity.handler.sendMessage(message);
	}
}
