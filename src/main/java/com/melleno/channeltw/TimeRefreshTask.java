package com.melleno.channeltw;

import java.util.ArrayList;

/**
 * Refresh of a MOD schedule: refetches all EPG days; the handler rebuilds the pager (message 1).
 */
final class TimeRefreshTask implements Runnable {
	final ActivityTime activity;

	TimeRefreshTask(ActivityTime activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ArrayList days = ChannelScraper.fetchEpgDays("" + activity.channelId);
		activity.handler.sendMessage(activity.handler.obtainMessage(1, days));
	}
}
