/*
 * Adds and removes calendar events for a ProgramInfo through the Android calendar content
 * provider. The static block picks the provider URIs once from the SDK level, and the constructor
 * stores the first calendar's id for both methods to use. addEvent inserts an event and a
 * reminder, then puts the new event id in obj.extra. deleteEvent finds the event again by calendar
 * id, start, end and title, so both methods must build the title and times in exactly the same
 * way.
 */
package com.melleno.channeltw;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.format.Time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class CalendarHelper {

	/**
	 * Shared by every instance and set only in the static block; FROYO and later use the
	 * com.android.calendar authority, earlier levels the calendar authority.
	 */
	private static String calendarsUri = "", eventsUri = "", remindersUri = "";
	private static int sdkVersion;
	private Context context;
	/**
	 * Passed unchanged as calendar_id by both addEvent and deleteEvent, even when it stayed empty.
	 */
	private String calendarId = "";
	private DateHelper dateHelper;

	static {
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion >= Build.VERSION_CODES.FROYO) {
			calendarsUri = "content://com.android.calendar/calendars";
			eventsUri = "content://com.android.calendar/events";
			remindersUri = "content://com.android.calendar/reminders";
		} else {
			calendarsUri = "content://calendar/calendars";
			eventsUri = "content://calendar/events";
			remindersUri = "content://calendar/reminders";
		}
	}

	public CalendarHelper(Context ctx) {
		this.context = ctx;

		// Takes the first calendar row returned; when there are no calendars, or no calendar
		// provider, calendarId stays empty.
		Cursor userCursor = context.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);
		if (userCursor != null && userCursor.getCount() > 0) {
			userCursor.moveToFirst();
			calendarId = userCursor.getString(userCursor.getColumnIndex("_id"));
		}
		if (userCursor != null)
			userCursor.close();

		dateHelper = new DateHelper();

	};

	public final Boolean addEvent(ProgramInfo obj) {
		Boolean isOK = true;

		// deleteEvent builds the same title and matches on it; chType 1 gives the TV- prefix and
		// any other value gives MOD-.
		String title = obj.progName + "(" + (obj.chType == 1 ? "TV-" : "MOD-") + obj.chName + ")";

		try {
			// obj.progTime holds "start~end" times of day, each joined to the date. With no
			// "~", the end equals the start.
			String timeStr[] = obj.progTime.split("~");

			// obj.date is epoch seconds and formatEpochDate turns it into yyyy-MM-dd, with the
			// time appended directly; e.g. progTime "20:00~21:00" gives "<day>20:00" and
			// "<day>21:00".
			String sStartTime = DateHelper.formatEpochDate(obj.date) + timeStr[0];
			String sEndTime = DateHelper.formatEpochDate(obj.date) + (timeStr.length > 1 ? timeStr[1] : timeStr[0]);

			Date startTime = DateHelper.parseDateTime(sStartTime);
			Date endTime = DateHelper.parseDateTime(sEndTime);

			// Setting the Calendar and reading it back returns the same instant, so start and end
			// are the parsed times in epoch milliseconds.
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());

			cal.setTime(startTime);
			Long start = cal.getTime().getTime();
			cal.setTime(endTime);
			Long end = cal.getTime().getTime();

			ContentValues event = new ContentValues();
			event.put("title", title);
			event.put("description", "由節目表Taiwan建立");
			event.put("calendar_id", calendarId);

			event.put("dtstart", start);
			event.put("dtend", end);
			event.put("allDay", 0);// 0 for false, 1 for true

			event.put("hasAlarm", 1);// 0 for false, 1 for true

			event.put("eventTimezone", Time.getCurrentTimezone());

			// insert returns the new row's URI, and its last path segment is the event id; a null
			// URI throws here, and the catch turns that into false.
			Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUri), event);

			long id = Long.parseLong(newEvent.getLastPathSegment());
			ContentValues values = new ContentValues();
			values.put("event_id", id);

			// Method 1 is an alert, set 5 minutes before dtstart, and it is tied to the event
			// through event_id.
			values.put("method", 1);
			values.put("minutes", 5);
			context.getContentResolver().insert(Uri.parse(remindersUri), values);

			// This is reached only when every step above succeeded; obj.extra carries the calendar
			// event id back to the caller.
			obj.extra = id + "";

		} catch (Exception e) {
			isOK = false;
			e.printStackTrace();
		}

		return isOK;
	}

	public final Boolean deleteEvent(ProgramInfo obj) {
		Boolean isOK = true;

		try {

			String title = obj.progName + "(" + (obj.chType == 1 ? "TV-" : "MOD-") + obj.chName + ")";

			String timeStr[] = obj.progTime.split("~");

			String sStartTime = DateHelper.formatEpochDate(obj.date) + timeStr[0];
			String sEndTime = DateHelper.formatEpochDate(obj.date) + (timeStr.length > 1 ? timeStr[1] : timeStr[0]);

			Date startTime = DateHelper.parseDateTime(sStartTime);
			Date endTime = DateHelper.parseDateTime(sEndTime);

			Calendar cal = Calendar.getInstance(TimeZone.getDefault());

			cal.setTime(startTime);
			Long start = cal.getTime().getTime();
			cal.setTime(endTime);
			Long end = cal.getTime().getTime();

			// Bound in the order of the placeholders; start and end come out equal to addEvent's
			// only when obj.date and obj.progTime have not changed since then.
			String[] selArg = { this.calendarId, start + "", end + "", title };

			Uri eventUri = Uri.parse(eventsUri);
			// The deleted-row count is not checked, so true is returned even when no event
			// matched.
			this.context.getContentResolver().delete(eventUri, "calendar_id=? and dtstart=? and dtend=? and title=?", selArg);

		} catch (Exception e) {
			isOK = false;
			e.printStackTrace();
		}

		return isOK;
	}

}
