package com.melleno.channeltw;

import java.util.ArrayList;

/**
 * Fetches a MOD channel's EPG days (ActivityTime FROM 2) and hands them to the handler (message 1).
 */
final class TimeLoadTask implements Runnable {
	final ActivityTime activity;

	TimeLoadTask(ActivityTime activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ArrayList days = ChannelScraper.fetchEpgDays("" + activity.channelId);
		activity.handler.sendMessage(activity.handler.obtainMessage(1, days));
	}
}
