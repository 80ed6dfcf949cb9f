package com.melleno.channeltw;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Reads the saved programmes grouped by day (null when there are none) and hands them to the
 * handler (message 1).
 */
final class SchLoadTask implements Runnable {
	final ActivitySch activity;

	SchLoadTask(ActivitySch activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SQLiteDatabase db = activity.scheduleDb.getReadableDatabase();
		ArrayList groups = activity.scheduleDb.loadScheduleGroups(db);
		activity.handler.sendMessage(activity.handler.obtainMessage(1, groups));
	}
}
