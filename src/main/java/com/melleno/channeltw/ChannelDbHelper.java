/*
 * Manages two SQLite stores: this helper's own mychs.db (version 13) with the chsmap and schedule
 * tables, and a channel catalog copied from a raw resource to dbPath. onCreate and onUpgrade first
 * recopy the catalog and then fill chsmap from its channels id/chno pairs. onUpgrade also rebuilds
 * both tables, keeping saved mapids and schedule rows. The load methods open the catalog copy
 * (recopying it if it is missing), read channels or modchs into FeedRecords and close it again.
 * Schedule reads and edits run on a database passed in by the caller.
 */
package com.melleno.channeltw;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelDbHelper extends SQLiteOpenHelper {

	/**
	 * Gates every Log.d call in this class; with false, nothing is logged.
	 */
	private static final Boolean DEBUG = Boolean.valueOf(false);
	
	private final String createChsmapSql = "CREATE TABLE chsmap (id INTEGER PRIMARY KEY,mapid INTEGER)";
	private final String dropChsmapSql = "DROP TABLE IF EXISTS chsmap";
	private final String insertChsmapSql = "insert into chsmap (id,mapid) values(?,?)";
	/**
	 * Column layout read back by readSchedules and loadScheduleGroups and written by
	 * insertSchedule.
	 */
	private final String createScheduleSql = "CREATE TABLE schedule (id INTEGER PRIMARY KEY,chName TEXT,chType INTEGER,tsDate INTEGER,tsDateTime INTEGER,dateFormated TEXT,progTime TEXT,progName TEXT,isRepeat INTEGER,isAlarm INTEGER,extra TEXT)";
	private final String dropScheduleSql = "DROP TABLE IF EXISTS schedule";
	private final String insertScheduleSql = "insert into schedule (chName,chType,tsDate,tsDateTime,dateFormated,progTime,progName,isRepeat,isAlarm,extra) values(?,?,?,?,?,?,?,?,?,?)";

	private Context context;
	private DateHelper dateHelper;
	/**
	 * Path of the catalog copy named taiwanchs.db, a different file from the helper-managed
	 * mychs.db.
	 */
	protected String dbPath;

	public ChannelDbHelper(Context c) {
		// An existing mychs.db with a lower stored version makes SQLiteOpenHelper call onUpgrade
		// instead of onCreate.
		super(c, "mychs.db", null, 13);
		this.context = c;
		this.dbPath = this.context.getDatabasePath("taiwanchs.db").getPath();
		dateHelper = new DateHelper();
	}

	@Override
	public final void onCreate(SQLiteDatabase sqLiteDatabase) {

		if (DEBUG)
			Log.d("CHS", "DBHelper onCreate db");

		// The catalog is recopied first so that readChannelNumbers reads the bundled data.
		copyRawDatabase(this.dbPath);
		sqLiteDatabase.execSQL(createChsmapSql);
		sqLiteDatabase.execSQL(createScheduleSql);

		int count = 0;
		ArrayList<IntPair> mapList = readChannelNumbers();

		if (mapList != null)
			count = mapList.size();

		// An empty or unreadable catalog leaves chsmap empty, and nothing is reported to the
		// caller.
		if (count == 0) {
			if (DEBUG)
				Log.d("CHS", "資料庫備份更新失敗-0");

		} else {
			for (int x = 0; x < count; x++)
				insertChsmap(sqLiteDatabase, mapList.get(x));
		}

	}

	@Override
	public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		if (DEBUG)
			Log.d("CHS", "DBHelper onUpgrade db");

		copyRawDatabase(this.dbPath);

		// Saved id-to-mapid pairs must be read before the drop below; when the old database has no
		// chsmap, map stays null.
		HashMap map = null;
		if (tableExists(sqLiteDatabase, "chsmap"))
			map = readChsmap(sqLiteDatabase, false);

		sqLiteDatabase.execSQL(dropChsmapSql);
		sqLiteDatabase.execSQL(createChsmapSql);

		ArrayList<IntPair> list = readChannelNumbers();
		int count = 0;

		if (list != null)
			count = list.size();

		if (count == 0) {
			if (DEBUG)
				Log.d("CHS", "資料庫備份更新失敗-1");

		} else {
			for (int x = 0; x < count; x++) {
				// A channel keeps its saved mapid when its id was in the old table; new ids, and all
				// ids when there was no old table, take chno from the catalog.
				Object obj = map != null ? map.get(list.get(x).start) : null;
				// E.g. catalog pair (5, 12) with a saved entry 5→3 is inserted as (5, 3), while id
				// 6 with no saved entry keeps its chno.
				if (obj != null)
					list.get(x).end = (Integer) obj;

				insertChsmap(sqLiteDatabase, list.get(x));

			}
		}

		// Rows are read before the drop and written back through insertSchedule; readSchedules
		// returns null when the table is empty.
		ArrayList schedules = null;

		if (tableExists(sqLiteDatabase, "schedule"))
			schedules = readSchedules(sqLiteDatabase);

		sqLiteDatabase.execSQL(dropScheduleSql);
		sqLiteDatabase.execSQL(createScheduleSql);

		count = 0;
		if (schedules != null)
			count = schedules.size();

		// When there are no old rows, the rebuilt schedule table stays empty.
		if (count == 0) {
			if (DEBUG)
				Log.d("CHS", "資料庫備份更新失敗-2");

		} else {
			for (int x = 0; x < count; x++)
				insertSchedule(sqLiteDatabase, (ProgramInfo) schedules.get(x));
		}

	}

	/**
	 * Field to column mapping: chName, chType, progTime and progName by name, date→tsDate,
	 * dateTime→tsDateTime, dateLabel→dateFormated, repeat→isRepeat, alarm→isAlarm. id is not
	 * written, so reinserted rows get new ids.
	 */
	protected static void insertSchedule(SQLiteDatabase sqLiteDatabase, ProgramInfo programInfo) {
		sqLiteDatabase.execSQL(
				"insert into schedule (chName,chType,tsDate,tsDateTime,dateFormated,progTime,progName,isRepeat,isAlarm,extra) values(?,?,?,?,?,?,?,?,?,?)",
				new Object[] { programInfo.chName, Integer.valueOf(programInfo.chType), Long.valueOf(programInfo.date),
						Long.valueOf(programInfo.dateTime), programInfo.dateLabel, programInfo.progTime, programInfo.progName, Integer.valueOf(programInfo.repeat),
						Integer.valueOf(programInfo.alarm), programInfo.extra });
	}

	protected static void deleteScheduleWhere(SQLiteDatabase sqliteDatabase, String condition) {
		// condition is appended as raw SQL text and must be a complete condition.
		sqliteDatabase.execSQL((new StringBuilder("delete from schedule where ")).append(condition).toString());
	}

	/**
	 * Removes every row but keeps the table and its schema.
	 */
	protected static void clearSchedule(SQLiteDatabase sqliteDatabase) {
		sqliteDatabase.execSQL("delete from schedule");
	}

	/**
	 * Returns null rather than an empty list when there are no rows, and puts each row's id into
	 * channelNo.
	 */
	private static ArrayList readSchedules(SQLiteDatabase sqliteDatabase) {
		ArrayList schedules = null;
		Cursor cursor = sqliteDatabase.rawQuery("select * from schedule", null);
		try {
			if (cursor.moveToFirst()) {
				schedules = new ArrayList();
				do {
					ProgramInfo programInfo = new ProgramInfo();
					programInfo.channelNo = cursor.getInt(cursor.getColumnIndex("id"));
					programInfo.chName = cursor.getString(cursor.getColumnIndex("chName"));
					programInfo.chType = cursor.getInt(cursor.getColumnIndex("chType"));
					programInfo.date = cursor.getInt(cursor.getColumnIndex("tsDate"));
					programInfo.dateTime = cursor.getInt(cursor.getColumnIndex("tsDateTime"));
					programInfo.dateLabel = cursor.getString(cursor.getColumnIndex("dateFormated"));
					programInfo.progTime = cursor.getString(cursor.getColumnIndex("progTime"));
					programInfo.progName = cursor.getString(cursor.getColumnIndex("progName"));
					programInfo.alarm = cursor.getInt(cursor.getColumnIndex("isAlarm"));
					programInfo.repeat = cursor.getInt(cursor.getColumnIndex("isRepeat"));
					programInfo.extra = cursor.getString(cursor.getColumnIndex("extra"));
					schedules.add(programInfo);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return schedules;
	}

	/**
	 * Works in two passes: each distinct tsDate, in ascending order, becomes one DayGroup, and
	 * then rows in tsDateTime order are appended to the group with their date, so each group's
	 * items are in time order. Returns null when schedule is empty. The database passed in is
	 * closed in the finally block, so the caller cannot reuse it.
	 */
	public final ArrayList<DayGroup> loadScheduleGroups(SQLiteDatabase sqliteDatabase) {
		Cursor cursor = null;
		ArrayList dates = new ArrayList();
		Cursor dateCursor = sqliteDatabase.rawQuery("select distinct tsDate from schedule order by tsDate asc", null);
		try {
			if (dateCursor.moveToFirst()) {
				do
					dates.add(Integer.valueOf(dateCursor.getInt(dateCursor.getColumnIndex("tsDate"))));
				while (dateCursor.moveToNext());
			}
		} finally {
			if (dateCursor != null && !dateCursor.isClosed())
				dateCursor.close();
		}
		int count = dates.size();
		if (count == 0)
			return null;
		ArrayList<DayGroup> groups = new ArrayList();
		for (int x = 0; x < count; x++) {
			DayGroup group = new DayGroup();
			group.index = x;
			// count holds the tsDate value itself, not a number of rows.
			group.count = ((Integer) dates.get(x)).intValue();
			try {
				// On success the title is yyyy-MM-dd; if formatting throws, the raw number becomes
				// the title.
				group.title = DateHelper.formatEpochDate(((Integer) dates.get(x)).intValue());
			} catch (Exception exception) {
				group.title = "" + dates.get(x);
				exception.printStackTrace();
			}
			groups.add(group);
		}

		try {

			cursor = sqliteDatabase.rawQuery("select * from schedule order by tsDateTime asc", null);
			if (cursor.moveToFirst()) {
				do {
					ProgramInfo programInfo = new ProgramInfo();
					programInfo.channelNo = cursor.getInt(cursor.getColumnIndex("id"));
					programInfo.chName = cursor.getString(cursor.getColumnIndex("chName"));
					programInfo.chType = cursor.getInt(cursor.getColumnIndex("chType"));
					programInfo.date = cursor.getInt(cursor.getColumnIndex("tsDate"));
					programInfo.dateTime = cursor.getInt(cursor.getColumnIndex("tsDateTime"));
					programInfo.dateLabel = cursor.getString(cursor.getColumnIndex("dateFormated"));
					programInfo.progTime = cursor.getString(cursor.getColumnIndex("progTime"));
					programInfo.progName = cursor.getString(cursor.getColumnIndex("progName"));
					programInfo.repeat = cursor.getInt(cursor.getColumnIndex("isRepeat"));
					programInfo.alarm = cursor.getInt(cursor.getColumnIndex("isAlarm"));
					programInfo.extra = cursor.getString(cursor.getColumnIndex("extra"));
					// Linear search; dates came from the same table, so each row goes into the
					// single group whose date equals its tsDate.
					for (int x = 0; x < count; x++) {
						if (((Integer) dates.get(x)).intValue() != programInfo.date)
							continue;
						((DayGroup) groups.get(x)).items.add(programInfo);
						break;
					}

				} while (cursor.moveToNext());
			}
		} finally {
			if (sqliteDatabase != null && sqliteDatabase.isOpen())
				sqliteDatabase.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();

		}
		return groups;
	}

	/**
	 * The pair's start is written as id and its end as mapid.
	 */
	private static void insertChsmap(SQLiteDatabase sqLiteDatabase, IntPair intPair) {
		sqLiteDatabase.execSQL("insert into chsmap (id,mapid) values(?,?)", new Object[] { Integer.valueOf(intPair.start), Integer.valueOf(intPair.end) });
	}

	/**
	 * When closeDatabase is true the database is closed too; onUpgrade passes false because it
	 * keeps using the database.
	 */
	static HashMap readChsmap(SQLiteDatabase sqliteDatabase, boolean closeDatabase) {
		// Keys and values are autoboxed Integers; onUpgrade relies on this when it looks up by an
		// int id and casts the result to Integer.
		HashMap hashMap = new HashMap();
		Cursor cursor = sqliteDatabase.rawQuery("select * from chsmap", null);
		try {
			if (cursor.moveToFirst()) {
				do {
					int key = cursor.getInt(cursor.getColumnIndex("id"));
					int value = cursor.getInt(cursor.getColumnIndex("mapid"));
					hashMap.put(key, value);
				} while (cursor.moveToNext());
			}
		} finally {
			if (closeDatabase && sqliteDatabase != null && sqliteDatabase.isOpen())
				sqliteDatabase.close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return hashMap;
	}

	/**
	 * The raw catalog is recopied only when the file is missing; an existing copy is opened as it
	 * is.
	 */
	private SQLiteDatabase openDatabase() {
		if (!(new File(dbPath)).exists()) {
			if (DEBUG)
				Log.d("CHS", "openDatabase - !exists - copyRawDataBase ..");
			copyRawDatabase(dbPath);
		}
		SQLiteDatabase sqliteDatabase = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		return sqliteDatabase;
	}

	/**
	 * Replaces the file at path with the bytes of R.raw.taiwanchs, in chunks of 8192 bytes. Errors
	 * are only printed, so callers cannot tell whether the copy succeeded.
	 */
	private void copyRawDatabase(String path) {
		if (DEBUG)
			Log.d("CHS", "copyRawDataBase() IO copy");
		try {
			File file = new File(path);
			if (file.exists()) {
				if (DEBUG)
					Log.d("CHS", "copyRawDataBase-file.exists()-delete");
				file.delete();
			}
			InputStream inputStream = context.getResources().openRawResource(R.raw.taiwanchs);
			FileOutputStream outputStream = new FileOutputStream(path);
			byte buffer[] = new byte[8192];
			do {
				int read = inputStream.read(buffer);
				// read returns -1 at end of stream; a result of 0 also ends the loop.
				if (read <= 0)
					break;
				outputStream.write(buffer, 0, read);
			} while (true);
			outputStream.close();
			inputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Looks up sqlite_master for a table with exactly this name; the name is spliced into the SQL
	 * text, and callers here pass only fixed literals.
	 */
	private static boolean tableExists(SQLiteDatabase sqliteDatabase, String tableName) {
		Cursor cursor = null;
		String sql = (new StringBuilder("SELECT name FROM sqlite_master WHERE type='table' AND name='")).append(tableName).append("'").toString();
		int count = 0;
		try {
			cursor = sqliteDatabase.rawQuery(sql, null);
			count = cursor.getCount();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count > 0;
	}

	/**
	 * Pairs each catalog channel id with its chno; it opens and closes the catalog copy itself,
	 * separately from the helper's database.
	 */
	private ArrayList readChannelNumbers() {
		Cursor cursor = null;
		SQLiteDatabase sqliteDatabase = openDatabase();
		if (sqliteDatabase != null) {
			ArrayList pairs = new ArrayList();
			try {
				cursor = sqliteDatabase.rawQuery("select id,chno from channels", null);
				if (cursor.moveToFirst()) {
					do {
						IntPair intPair = new IntPair();
						intPair.start = cursor.getInt(cursor.getColumnIndex("id"));
						intPair.end = cursor.getInt(cursor.getColumnIndex("chno"));
						pairs.add(intPair);
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
					sqliteDatabase.close();
				}
			}
			return pairs;
		} else {
			return null;
		}

	}

	/**
	 * Each channel goes into group 0 and into the group at index groupid, so groups needs an
	 * entry for every groupid.
	 */
	public final ArrayList<FeedRecord> loadChannels(ArrayList<ChannelGroup> groups) {
		// Rows are ordered by chno. When groups is null, only the flat list is built; null is
		// returned only if openDatabase returns null.
		ArrayList channels = null;
		SQLiteDatabase sqliteDatabase = openDatabase();
		if (sqliteDatabase != null) {
			channels = new ArrayList();
			Cursor cursor = null;
			try {

				// 頻道名稱、頻道種類、頻道編號
				cursor = sqliteDatabase.rawQuery("select * from channels order by chno asc", null);
				if (cursor.moveToFirst()) {
					do {
						FeedRecord feedRecord = new FeedRecord();
						feedRecord.id = cursor.getInt(cursor.getColumnIndex("id"));
						feedRecord.title = cursor.getString(cursor.getColumnIndex("name"));
						feedRecord.groupId = cursor.getInt(cursor.getColumnIndex("groupid"));
						feedRecord.groupName = cursor.getString(cursor.getColumnIndex("groupName"));
						feedRecord.chNo = cursor.getInt(cursor.getColumnIndex("chno"));

						channels.add(feedRecord);

						if (groups != null) {
							groups.get(0).items.add(feedRecord);
							groups.get(feedRecord.groupId).items.add(feedRecord);
						}
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
					sqliteDatabase.close();
				}
			}
		}
		return channels;
	}

	/**
	 * Reads modchs in table order and never sets chNo. Every channel goes into group 0, ishd 1
	 * also adds it to group 1, and isfree 1 adds it to group 13, so groups needs index 13 whenever
	 * any row is free.
	 */
	public final ArrayList<FeedRecord> loadModChannels(ArrayList<ChannelGroup> groups, HashMap map) {
		ArrayList channels = null;
		SQLiteDatabase sqliteDatabase = openDatabase();
		if (sqliteDatabase != null) {
			channels = new ArrayList();
			Cursor cursor = null;
			try {

				// 頻道名稱、頻道種類、頻道編號
				cursor = sqliteDatabase.rawQuery("select * from modchs", null);
				if (cursor.moveToFirst()) {
					Boolean isHD = Boolean.valueOf(false);
					Boolean isFree = Boolean.valueOf(false);

					do {
						FeedRecord feedRecord = new FeedRecord();
						feedRecord.id = cursor.getInt(cursor.getColumnIndex("id"));
						feedRecord.title = cursor.getString(cursor.getColumnIndex("name"));
						feedRecord.groupId = cursor.getInt(cursor.getColumnIndex("groupid"));
						feedRecord.groupName = cursor.getString(cursor.getColumnIndex("groupName"));

						isHD = cursor.getInt(cursor.getColumnIndex("ishd")) == 1;
						isFree = cursor.getInt(cursor.getColumnIndex("isfree")) == 1;

						channels.add(feedRecord);

						if (groups != null) {

							groups.get(0).items.add(feedRecord);
							if (isHD)
								groups.get(1).items.add(feedRecord);
							if (isFree)
								groups.get(13).items.add(feedRecord);

							// map turns groupid into a list index; e.g. with 7→5, a channel in
							// group 7 also goes into groups[5]. A missing key gives null, and
							// unboxing it throws.
							groups.get((Integer) map.get(feedRecord.groupId)).items.add(feedRecord);

						}
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
					sqliteDatabase.close();
				}
			}
		}
		return channels;
	}
	
	/**
	 * Sets isAlarm and extra on the schedule row with this id; nothing changes when no row has
	 * that id.
	 */
	public static void updateSchedule(SQLiteDatabase sqLiteDatabase,int id,int isAlarm,String addInfo){
		sqLiteDatabase.execSQL("update schedule set isAlarm=?,extra=? where id=?", new Object[] { isAlarm,addInfo, id});
	}
	
}
