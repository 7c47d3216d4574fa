/*
 * Holds a route schedule, one row per company and route date, in a local SQLite table. onCreate
 * and onUpgrade build or rebuild it. After open(), the instance can read all rows, find the latest
 * route date or merge in a JSON array of daily routes. loadBulkData never deletes: it inserts or
 * replaces by company and date inside one transaction, so rows missing from the feed remain.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.DailyRoute;

import java.io.IOException;

public class RouteCalendarDb {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_ROUTEDATE = "routeDate";
	public static final String KEY_DAYOFWEEK = "dayOfWeek";
	public static final String KEY_DAY = "day";
	public static final String KEY_DAYROUTE = "dayRoute";
	public static final String KEY_EXTRA1 = "extra1";
	public static final String KEY_EXTRA2 = "extra2";
	public static final String KEY_EXTRA3 = "extra3";
	public static final String KEY_EXTRA4 = "extra4";
	public static final String KEY_EXTRA5 = "extra5";
	public static final String KEY_EXTRA6 = "extra6";
	public static final String KEY_EXTRA7 = "extra7";
	public static final String KEY_EXTRA8 = "extra8";
	public static final String KEY_EXTRA9 = "extra9";
	public static final String KEY_EXTRA10 = "extra10";

	private static final String LOG_TAG = "RouteCalendarDb";

	// SQLite table name
	public static final String SQLITE_TABLE = "RouteCalendar";

	private final Context mCtx;
	private MyPreferences myPreferences;

	/**
	 * Reloading a day replaces its earlier row because of the UNIQUE key. routeDate has no
	 * declared type and keeps the text bound into it.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID 		+ " integer PRIMARY KEY autoincrement," +
					KEY_CMP  		+ "," +
					KEY_ROUTEDATE  	+ "," +
					KEY_DAYOFWEEK 	+ "," +
					KEY_DAY 		+ "," +
					KEY_DAYROUTE  	+ "," +
					KEY_EXTRA1      + "," +
					KEY_EXTRA2      + "," +
					KEY_EXTRA3      + "," +
					KEY_EXTRA4      + "," +
					KEY_EXTRA5      + "," +
					KEY_EXTRA6      + "," +
					KEY_EXTRA7      + "," +
					KEY_EXTRA8      + "," +
					KEY_EXTRA9      + "," +
					KEY_EXTRA10     + ", " +
					"UNIQUE (" + KEY_CMP + "," + KEY_ROUTEDATE + "));";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public RouteCalendarDb (Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public RouteCalendarDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public boolean deleteAllItem() {
		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}

	/**
	 * Returns the cursor already moved to its first row. On an empty table moveToFirst returns
	 * false but the cursor is still returned, so callers must check its count and close it.
	 */
	public Cursor getAll(String sortField) throws SQLException {
		String sql = "Select * from RouteCalendar";
		Cursor mCursor = mDb.rawQuery(sql, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	//------ Loads a large amount of data into this table at one time ------//
	public String loadBulkData(JsonReader reader) {
		// Becomes "True", with a capital T, only after the whole array commits; it stays empty on
		// an IOException.
		String result = "";
		Gson gson = new Gson();
		int count = 0;
		SQLiteStatement stmt  = mDb.compileStatement("INSERT OR REPLACE into RouteCalendar" +
				"(" + KEY_CMP + "," + KEY_ROUTEDATE + "," + KEY_DAYOFWEEK + "," + KEY_DAY + ","
				+ KEY_DAYROUTE  + ") " + "VALUES(?,?,?,?,?)");
		try {
			// Begun before the array is read, so every row is committed or rolled back together.
			mDb.beginTransaction();
			reader.beginArray();

			while (reader.hasNext()) {
				count++;
				DailyRoute dailyRoute = gson.fromJson(reader, DailyRoute.class);
				stmt.bindString(1, dailyRoute.getCompany());
				stmt.bindString(2, dailyRoute.getRouteDate());
				stmt.bindString(3, dailyRoute.getDayOfWeek());
				stmt.bindString(4, dailyRoute.getDay());
				stmt.bindString(5, dailyRoute.getDayRoute());
				stmt.execute();
			}

			mDb.setTransactionSuccessful();
			reader.endArray();
			result = "True";
			Log.v(LOG_TAG, "Done loading data.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End", count, false, mCtx);
		} catch (IOException e) {
			Log.w(LOG_TAG, "e.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Error", count, false, mCtx);
			myPreferences.setMasterSyncSuccess(false);
			e.printStackTrace();
		}finally {
			// Commits if setTransactionSuccessful ran; otherwise rolls back.
			mDb.endTransaction();
			stmt.close();
		}

		return result;
	}


	/**
	 * Sorts routeDate ascending and reads the last row, so the maximum is by text order. It
	 * matches the latest date only when dates sort as text, for example year first with zero
	 * padding. Returns an empty string on an empty table.
	 */
	public String getMaxDate() {
		String max = "";
		Cursor cursor = mDb.query(SQLITE_TABLE, new String[] {KEY_ROUTEDATE},
				null, null, null, null, KEY_ROUTEDATE);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			max = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROUTEDATE));
		}
		if (cursor != null) {
			cursor.close();
		}
		return max;
	}

}
