package com.melleno.channeltw;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Remove all: takes the alarms of the first count day groups off the calendar, clears the
 * schedule table and tells the handler (message 2).
 */
final class SchRemoveAllTask implements Runnable {
	final ActivitySch activity;
	private final int count;

	SchRemoveAllTask(ActivitySch activity, int count) {
		this.activity = activity;
		this.count = count;
	}

	@Override
	public void run() {
		for (int i = 0; i < count; i++) {
			ArrayList items = ((DayGroup)activity.feeds.get(i)).items;
			for (int j = 0; j < items.size(); j++) {
				ProgramInfo pi = (ProgramInfo)items.get(j);
				if (pi.alarm == 1) {
					activity.calendarHelper.deleteEvent(pi);
				}
			}
		}
		SQLiteDatabase db = activity.scheduleDb.getWritableDatabase();
		ChannelDbHelper.clearSchedule(db);
		db.close();
		activity.handler.sendEmptyMessage(2);
	}
}
