/*
 * Keeps a local log of device locations in an FTS4 virtual table reached through
 * MyDatabaseHelper3, and deletes the entries once a server reply confirms they were synced.
 * loadBulkData inserts one Location per call and stores it and its time in preferences.
 * getGPSLocationList reads every row back as GpsData, and deleteSyncedGPSData reads a JSON reply
 * and deletes rows up to its syncTime. open() must run before the instance methods that use mDb.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.GpsData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GPSLocationDb{

	public static final String LOG_TAG = "GPSLocationDb";

	public static final String SQLITE_TABLE = "GPSLocation";

	public static final String KEY_LATITUDE = "latitude";

	public static final String KEY_LONGITUDE = "longitude";
	
	public static final String KEY_ALTITUDE = "altitude";
	
	public static final String KEY_SPEED = "speed";
	
	public static final String KEY_TIMESTAMP = "timeStamp";
	
    public static final String KEY_ACCURACY = "accuracy";
	
	/**
	 * Unlike the other tables this one is created without IF NOT EXISTS, so onCreate must only run
	 * when the table is absent, as in a fresh database or after the drop in onUpgrade.
	 */
	public static final String DATABASE_CREATE =
			"CREATE VIRTUAL TABLE " + SQLITE_TABLE + " USING fts4(" +
					KEY_LATITUDE + "," +
					KEY_LONGITUDE + "," +
					KEY_ALTITUDE + "," +
					KEY_SPEED + "," +
					KEY_TIMESTAMP + "," +
					KEY_ACCURACY +
					", UNIQUE (" + KEY_TIMESTAMP + "));";

	/**
	 * Receives the last location and its time after each insert.
	 */
	private MyPreferences myPre;
	public final Context mCtx;

	public MyDatabaseHelper3 mDbHelper;
	public SQLiteDatabase mDb;

	public GPSLocationDb(Context ctx) {
		this.mCtx = ctx;
		myPre = new MyPreferences(mCtx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);

	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);

	}

	public GPSLocationDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper3(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	//check if database is open
	public boolean isOpen() {
		// mDb is null until open() has run.
		return mDb.isOpen();
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public boolean deleteAllItems() {

		// Returns true only when rows were removed; an empty table gives false.
		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);

		return doneDelete > 0;
	}

    /**
     * Inserts a single location, so each call compiles, runs and closes its own statement. The
     * method returns "true" whenever it completes, and errors from execute propagate as exceptions
     * instead of a different return value.
     */
    public String loadBulkData(Location location) {

        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
                KEY_LATITUDE + "," +
                KEY_LONGITUDE + "," +
                KEY_ALTITUDE + "," +
                KEY_SPEED + "," +
                KEY_TIMESTAMP + "," +
                KEY_ACCURACY +
                ") VALUES(?,?,?,?,?,?)");

        stmt.bindDouble(1, location.getLatitude());
        stmt.bindDouble(2, location.getLongitude());
        stmt.bindDouble(3, location.getAltitude());
        stmt.bindDouble(4,location.getSpeed());
        // The time is epoch milliseconds from getTime(), bound as a double; a value of that size
        // is held exactly, and getGPSLocationList reads it back with getLong.
        stmt.bindDouble(5,location.getTime());
        stmt.bindDouble(6,location.getAccuracy());
        stmt.execute();
        stmt.close();

        //update the preferences
        myPre.setLastGPSRecordUTCTime(location.getTime());
        myPre.setLastGPSLocation(location);

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd.HH:mm:ss.SSSZ", Locale.US);
        df.format(location.getTime());

        return "true";

    }

    public boolean dataExist() {
        // Every row is selected just to test whether the count is above zero.
        Cursor c = mDb.rawQuery("SELECT * FROM " + SQLITE_TABLE, null);
        boolean exist = c != null && c.getCount() > 0;
        if (c != null) c.close();

        // did we get some data?
        if (exist) {
            return true;
        } else
            return false;

    }


    /**
     * Rows come back in table order, since the query has no ORDER BY; the loop runs exactly
     * getCount() times, moving forward once per row.
     */
    public ArrayList<GpsData> getGPSLocationList() {

        ArrayList<GpsData> gpsList = new ArrayList<GpsData>();

        Cursor c = null;
        String query = "SELECT  * FROM " + SQLITE_TABLE ;

        c = mDb.rawQuery(query, null);

        // did we get some data?
        if (c != null && c.getCount() > 0) {

            // move to first row
            c.moveToFirst();

            // iterate through the rows
            for (int i = 0; i < c.getCount(); i++) {

                GpsData gps = new GpsData();
                gps.setLatitude(c.getDouble(c.getColumnIndexOrThrow(KEY_LATITUDE)));
                gps.setLongitude(c.getDouble(c.getColumnIndexOrThrow(KEY_LONGITUDE)));
                gps.setAltitude(c.getDouble(c.getColumnIndexOrThrow(KEY_ALTITUDE)));
                gps.setSpeed(c.getFloat(c.getColumnIndexOrThrow(KEY_SPEED)));
                gps.setUtcTime(c.getLong(c.getColumnIndexOrThrow(KEY_TIMESTAMP)));
                gps.setAccuracy(c.getFloat(c.getColumnIndexOrThrow(KEY_ACCURACY)));

                // add to array list
                gpsList.add(gps);

                c.moveToNext();
            }
        }
        if (c != null) c.close();
        return gpsList;

    }


    //Deletes GPS rows up to the sync time reported in the response
    public void deleteSyncedGPSData(JsonReader reader) {
        String mSQL = "";
        try {

            reader.beginObject();

            // Only the prefix is built here, and the syncTime number is appended when it is read.
            mSQL = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_TIMESTAMP + "<=";

            while (reader.hasNext()) {
                String attr = reader.nextName();
                if (attr.equals("success")) {
                    // A false success leaves the loop, so a syncTime after it is never read and
                    // nothing is deleted.
                    if (!reader.nextBoolean())
                        break; // fail..exit
                } else if (attr.equals("syncTime")) {

                    // The delete runs as soon as syncTime is read, so it only happens if no false
                    // success came before it. For example, syncTime 123456 gives "DELETE FROM
                    // GPSLocation WHERE timeStamp<=123456".
                    mSQL += reader.nextLong();

                    mDb.execSQL(mSQL);

                }//end if
            } //end while
            reader.endObject();

            // The caller's reader is closed here after a complete read, so the caller cannot read
            // from it afterwards.
            reader.close();

        }//end try
        catch (Exception e) {
            // Any parse or SQL error is only logged, so the caller is not told that no rows were
            // deleted.
            Log.w(LOG_TAG, e);
        }//end catch

    }//end delete synced gps data method

}
