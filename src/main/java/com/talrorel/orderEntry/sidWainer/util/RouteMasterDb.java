/*
 * Stores routes in a local SQLite table keyed by company, code and description, filled from a
 * streamed JSON array and read back as a cursor. A caller constructs the class and calls open,
 * then uses deleteAllItem, getAll or loadBulkData, and ends with close; those three methods go
 * through mDb, which only open sets. The static onCreate and onUpgrade take the database as a
 * parameter and touch no instance state. Each bulk load reports its record count and outcome to
 * the sync-history service.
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
import com.talrorel.orderEntry.sidWainer.objects.Route;

import java.io.IOException;

public class RouteMasterDb {

    private static final String LOG_TAG = "RouteMasterDb";
    public final static String SQLITE_TABLE = "RouteMaster";

    //Table fields
    public final static String KEY_ROWID = "_id";
    public final static String KEY_CMP = "company";
    public final static String KEY_CODE = "code";
    public final static String KEY_DESC = "desc";

    public final static String KEY_EXTRA1 = "extra1";
    public final static String KEY_EXTRA2 = "extra2";
    public final static String KEY_EXTRA3 = "extra3";
    public final static String KEY_EXTRA4 = "extra4";
    public final static String KEY_EXTRA5 = "extra5";
    public final static String KEY_EXTRA6 = "extra6";
    public final static String KEY_EXTRA7 = "extra7";
    public final static String KEY_EXTRA8 = "extra8";
    public final static String KEY_EXTRA9 = "extra9";
    public final static String KEY_EXTRA10 = "extra10";
    private final Context mCtx;
    private MyPreferences myPreferences;
    // Database creation sql statement
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists "
                    + SQLITE_TABLE
                    + " ("
                    + KEY_ROWID + " integer PRIMARY KEY autoincrement,"
                    + KEY_CMP + ","
                    + KEY_CODE + ","
                    + KEY_DESC + ","
                    + KEY_EXTRA1 + ","
                    + KEY_EXTRA2 + ","
                    + KEY_EXTRA3 + ","
                    + KEY_EXTRA4 + ","
                    + KEY_EXTRA5 + ","
                    + KEY_EXTRA6 + ","
                    + KEY_EXTRA7 + ","
                    + KEY_EXTRA8 + ","
                    + KEY_EXTRA9 + ","
                    + KEY_EXTRA10 + ","
                    + " UNIQUE ("
                    + KEY_CMP + ","
                    + KEY_CODE + ","
                    + KEY_DESC
                    + "));";

    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;

    public RouteMasterDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
    }

    /**
     * Columns other than _id have no declared type, so SQLite keeps each value as it was bound.
     * The UNIQUE constraint over company, code and desc is what lets the INSERT OR REPLACE in
     * loadBulkData overwrite a matching row instead of failing.
     */
    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Any version change drops the table with all its rows and recreates it empty; the version
     * numbers are only logged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public RouteMasterDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;

    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItem(){

        int doDelete = 0;
        doDelete = mDb.delete(SQLITE_TABLE, null , null);

        return doDelete > 0;
    }

    /**
     * Returns all routes ordered by description, with the cursor already on its first row; on an
     * empty table moveToFirst returns false and the cursor stays before the first row. The caller
     * must close it.
     */
    public Cursor getAll(String cmp)
            throws SQLException {

        String sql = "Select * from " + SQLITE_TABLE +" ORDER BY "+KEY_DESC+" ASC";

        Cursor cursor = mDb.rawQuery(sql, null);

        if (cursor != null) {

            cursor.moveToFirst();

        }

        return cursor;
    }

    public String loadBulkData(JsonReader reader) {

        String result = "";

        Gson gson = new Gson();

        // Only company, code and description are written; the extra columns stay null. A route
        // matching a stored row on all three replaces it, so a feed of three routes where two
        // share all three values ends with two rows while counter reaches 3.
        final String INSERT_SQL = "INSERT OR REPLACE into "+SQLITE_TABLE+"("+
                KEY_CMP+","+
                KEY_CODE+","+
                KEY_DESC+") VALUES(?,?,?)";

        SQLiteStatement stmt;

        stmt = mDb.compileStatement(INSERT_SQL);
        int counter=0;
        try {
            // All inserts share one transaction: if anything escapes the loop before success is
            // marked, endTransaction in the finally block rolls back every row of this call. Only
            // IOException is caught, so a Gson parse error leaves the method after that rollback.
            mDb.beginTransaction();

            reader.beginArray();

            while (reader.hasNext()) {

                counter++;

                Route data = gson.fromJson(reader, Route.class);
                stmt.bindString(1, data.getCompany());
                stmt.bindString(2, data.getCode());
                stmt.bindString(3, data.getDesc());

                stmt.execute();
            }
            // Success is marked before endArray, so the rows are committed even if endArray then
            // throws; result then stays an empty string and an Error entry is written.
            mDb.setTransactionSuccessful();

            reader.endArray();

            result = "True";

            Log.v(LOG_TAG, "Done loading data.");

            S2kUtility.startWriteSyncHistoryService("RouteMaster", "End", counter,false, mCtx);
        } catch (IOException e) {
            Log.w(LOG_TAG, "e.");

            S2kUtility.startWriteSyncHistoryService("RouteMaster", "Error", counter,false, mCtx);
            myPreferences.setMasterSyncSuccess(false);
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
            stmt.close();
        }
        return result;
    }

}
