package com.melleno.channeltw;

import android.os.Message;

import java.util.ArrayList;

/**
 * Runs the MOD programme search off the UI thread and posts message 16 with the hits and the
 * keyword.
 */
final class SearchTask implements Runnable {
	final ActivityMod activity;
	private final String keyword;

	SearchTask(ActivityMod activity, String keyword) {
		this.activity = activity;
		this.keyword = keyword;
	}

	@Override
	public final void run() {
		ArrayList results = ChannelScraper.searchChannels(keyword);
		Message message = activity.handler.obtainMessage();
		message.what = 16;
		message.obj = new Object[] { results, keyword };
		activity.handler.sendMessage(message);
	}
}
