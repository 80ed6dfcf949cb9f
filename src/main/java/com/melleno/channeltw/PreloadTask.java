package com.melleno.channeltw;

import android.os.Message;

/**
 * Fetches the post text off the UI thread and hands it to the handler as message 101, as the TV
 * screen's BlogPostLoader does.
 */
final class PreloadTask implements Runnable {
	final ActivityMod activity;

	PreloadTask(ActivityMod activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		Message message = activity.handler.obtainMessage();
		message.obj = ChannelScraper.fetchPostText("http://blog.example/2014/04/lns.html");
		message.what = 101;
		activity.handler.sendMessage(message);
	}
}
