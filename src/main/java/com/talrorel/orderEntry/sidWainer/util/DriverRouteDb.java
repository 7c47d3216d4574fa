/*
 * Keeps delivery route stops for drivers in a SQLite table filled from a JSON sync and read back
 * through cursors. onCreate and onUpgrade build or rebuild the table on a database passed in,
 * while the instance methods need open() first to set mDb. loadBulkData inserts each array element
 * in one transaction, storing the delivery date both as received and as a readable string from
 * convertDate, and getAllDistinctDate lists each date pair once.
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
import com.talrorel.orderEntry.sidWainer.objects.DriverRoute;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DriverRouteDb {

	private static final String TAG = "DriverRouteDb";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_DRIVER = "driver";
	public static final String KEY_ROUTE = "route";
	public static final String KEY_ROUTEDESC = "routeDesc";
	public static final String KEY_STOP = "stop";
	public static final String KEY_DELVDATE = "delvDate";
	public static final String KEY_lONGDATE = "longDate";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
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

	public static final String SQLITE_TABLE = "DriverRoute";

	/**
	 * The UNIQUE key covers company, driver, route, stop, both date columns, customer and shipto,
	 * so reloading the same stop replaces its row; routeDesc sits outside the key and is simply
	 * overwritten.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " (" + KEY_ROWID + " integer PRIMARY KEY autoincrement," + KEY_CMP + "," + KEY_DRIVER + "," + KEY_ROUTE + ","
			+ KEY_ROUTEDESC + "," + KEY_STOP + "," + KEY_DELVDATE + "," + KEY_lONGDATE + "," + KEY_CUSTOMER + "," + KEY_SHIPTO + "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + ","
			+ KEY_EXTRA4 + "," + KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," + KEY_EXTRA8 + "," + KEY_EXTRA9 + "," + KEY_EXTRA10 + ", UNIQUE (" + KEY_CMP + "," + KEY_DRIVER + "," + KEY_ROUTE + ","
			+ KEY_STOP + "," + KEY_DELVDATE + "," + KEY_lONGDATE + "," + KEY_CUSTOMER + "," + KEY_SHIPTO + "));";


	private final Context mCtx;

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public DriverRouteDb(Context ctx) {
		this.mCtx = ctx;
	}

	public static void onCreate(SQLiteDatabase mDb) {

		Log.v(TAG, DATABASE_CREATE);
		mDb.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table, discarding every route row whatever the versions.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(TAG, "Upgrading database from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public DriverRouteDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Returns false when no rows existed, not only on failure.
	 */
	public boolean deleteAllItems() {

		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}

	/**
	 * sortby becomes the ORDER BY clause and null leaves the order to SQLite; the cursor is
	 * already on its first row and the caller must close it.
	 */
	public Cursor getAll(String sortby) throws SQLException {
		Cursor cursor = mDb.query(SQLITE_TABLE, null, null, null, null, null, sortby);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Expects a bare JSON array. Existing rows are not cleared first, so rows absent from the
	 * payload remain. Returns "True", capital T, after a full read, otherwise the empty string.
	 */
	public String loadBulkData(JsonReader reader) {
		String result = "";
		Gson gson = new Gson();

		int i = 0;
		SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "(" + KEY_CMP + "," + KEY_DRIVER + "," + KEY_ROUTE + "," + KEY_ROUTEDESC + "," + KEY_STOP + "," + KEY_DELVDATE + ","
				+ KEY_lONGDATE + "," + KEY_CUSTOMER + "," + KEY_SHIPTO + ") VALUES(?,?,?,?,?,?,?,?,?)");
		// Begun before try so finally always ends it; unless marked successful, every insert from
		// this call rolls back.
		mDb.beginTransaction();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				i++;
				// bindString rejects null, and that IllegalArgumentException is not an
				// IOException, so it leaves this method after finally rolls back.
				DriverRoute r = gson.fromJson(reader, DriverRoute.class);

				stmt.bindString(1, r.getCompany());
				stmt.bindString(2, r.getDriver());
				stmt.bindString(3, r.getRoute());
				stmt.bindString(4, r.getRouteDesc());
				stmt.bindString(5, r.getStop());
				stmt.bindString(6, r.getDelvDate());
				stmt.bindString(7, convertDate(r.getDelvDate()));
				stmt.bindString(8, r.getCustomer());
				stmt.bindString(9, r.getShipto());

				stmt.execute();
			}
			mDb.setTransactionSuccessful();
			reader.endArray();

			result = "True";
			Log.v(TAG, "Done loading data.");
		} catch (IOException e) {
			Log.w(TAG, "e.");
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
			stmt.close();
			// Written in finally, so an End entry with the count of elements started is logged
			// even when the load failed.
			S2kUtility.startWriteSyncHistoryService("DriverRoute", "End", i, false, mCtx);
		}
		return result;
	}
	
	/**
	 * Parses yyyyMMdd text and reformats it as full weekday name, comma, short month, unpadded
	 * day, comma, four-digit year, in US English. Unparsable input yields the empty string, which
	 * is then stored as longDate.
	 */
	public String convertDate(String delvDate){
		String returnDate = "";
		try {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);

			Date date = sdf1.parse(delvDate);
					  
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
			returnDate = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return returnDate;
	}
	
	/**
	 * The constant empty _id supplies the column name CursorAdapter needs while keeping DISTINCT
	 * effective, since a real row id would make every row distinct. One row returns per delvDate
	 * and longDate pair.
	 */
	public Cursor getAllDistinctDate(){
		String selectQuery = "SELECT DISTINCT '' as " + KEY_ROWID +"," + KEY_DELVDATE + "," + KEY_lONGDATE + " FROM " + SQLITE_TABLE;
		Log.v(TAG,selectQuery);
		Cursor cursor = mDb.rawQuery(selectQuery, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}


}
