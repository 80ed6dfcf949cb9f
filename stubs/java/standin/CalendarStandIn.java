package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * does not have. It keeps calendars (one row, _id 1), events and reminders in an in-memory SQLite
 * database, so com.melleno.channeltw.CalendarHelper inserts and deletes real rows. Paths:
 * calendars, events, reminders, each optionally followed by /<id>. Deleting events also deletes
 * their reminders, as the device's provider does.
 * Register it with Robolectric.setupContentProvider(CalendarStandIn.class, "com.android.calendar").
 */
public class CalendarStandIn extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, calendar_displayName TEXT, account_name TEXT, account_type TEXT, visible INTEGER)");
				db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER, hasAlarm INTEGER, eventTimezone TEXT)");
				db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, method INTEGER, minutes INTEGER)");
				ContentValues cal = new ContentValues();
				cal.put("name", "stand-in");
				cal.put("calendar_displayName", "Stand-in calendar");
				cal.put("account_name", "standin@example");
				cal.put("account_type", "LOCAL");
				cal.put("visible", 1);
				db.insert("calendars", null, cal);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The table a URI names; null for other paths. */
	private static String table(Uri uri) {
		String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
		if (first.equals("calendars") || first.equals("events") || first.equals("reminders")) return first;
		return null;
	}

	/** Adds "_id = ?" to the selection when the URI ends with a row id. */
	private static String selection(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) return selection;
		return selection == null || selection.isEmpty() ? "_id = ?" : "(" + selection + ") AND _id = ?";
	}

	/** The selection arguments, followed by the row id when the URI ends with one. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (uri.getPathSegments().size() < 2) return selectionArgs;
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		for (int i = 0; i < n; i++) all[i] = selectionArgs[i];
		all[n] = "" + ContentUris.parseId(uri);
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (table == null) return null;
		Cursor c = helper.getReadableDatabase().query(table, projection, selection(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (table == null) return null;
		long id = helper.getWritableDatabase().insert(table, null, values);
		if (id < 0) return null;
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + table), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		if (table == null) return 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		int n = db.delete(table, selection(uri, selection), args(uri, selectionArgs));
		if (table.equals("events"))
			db.delete("reminders", "event_id NOT IN (SELECT _id FROM events)", null);
		if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		if (table == null) return 0;
		int n = helper.getWritableDatabase().update(table, values, selection(uri, selection), args(uri, selectionArgs));
		if (n > 0) getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		String table = table(uri);
		if (table == null) return null;
		return (uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + table;
	}
}
