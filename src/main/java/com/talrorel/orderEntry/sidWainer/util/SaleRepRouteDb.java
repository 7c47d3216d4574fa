/*
 * Keeps route assignment records (company, route, from and to dates, truck and return locations)
 * in a local SQLite table that a JSON feed refills and that callers read per company. An instance
 * must be opened with open before deleteAllItem, getAll or loadBulkData, which all go through mDb,
 * and closed with close afterwards. onCreate and onUpgrade are static and work only on the
 * database they are given. A finished load writes End with the number of records read to the sync
 * history; a failed one writes Error and clears the master-sync success preference.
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
import com.talrorel.orderEntry.sidWainer.objects.SalesRepRoute;

import java.io.IOException;

public class SaleRepRouteDb {

    private static final String LOG_TAG = "SaleRepRouteDb";
    public final static String SQLITE_TABLE = "SaleRepRoute";

    //Table fields
    public final static String KEY_ROWID = "_id";
    public final static String KEY_CMP = "company";
    public final static String KEY_ROUTE = "route";
    public final static String KEY_FROMDATE= "fromDate";
    public final static String KEY_TODATE= "toDate";
    public final static String KEY_TRUCKLOCATION= "truckLocation";
    public final static String KEY_RETURNLOCATION= "returnLocation";
    public final static String KEY_RETURNLOCATIONNAME= "returnLocationName";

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
                    + KEY_ROUTE + ","
                    + KEY_FROMDATE + ","
                    + KEY_TODATE + ","
                    + KEY_TRUCKLOCATION + ","
                    + KEY_RETURNLOCATION + ","
                    + KEY_RETURNLOCATIONNAME + ","
                    + KEY_EXTRA1 + ","
                    + KEY_EXTRA2 + ","
                    + KEY_EXTRA3 + ","
                    + KEY_EXTRA4 + ","
                    + KEY_EXTRA5 + ","
                    + KEY_EXTRA6 + ","
                    + KEY_EXTRA7 + ","
                    + KEY_EXTRA8 + ","
                    + KEY_EXTRA9 + ","
                    + KEY_EXTRA10
                    + ", UNIQUE ("
                    + KEY_CMP +","
                    + KEY_ROUTE
                    + "));";

    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;

    public SaleRepRouteDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
    }

    /**
     * Only _id is typed; the other columns take values as bound, so the from and to dates stay the
     * strings the feed supplies. UNIQUE over company and route means the table holds at most one
     * row per route within a company.
     */
    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops and recreates the table for any version pair, so all assignments are gone until the
     * next load.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public SaleRepRouteDb open() throws SQLException {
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
     * Removes every row; returns true only when delete reports at least one affected row.
     */
    public boolean deleteAllItem(){

        int doDelete = 0;
        doDelete = mDb.delete(SQLITE_TABLE, null , null);

        return doDelete > 0;
    }

    /**
     * The company is passed as a bound argument rather than concatenated into the SQL. For company
     * "01" the cursor holds only rows whose company is "01", in no set order, positioned on the
     * first one; the caller must close it.
     */
    public Cursor getAll(String cmp)
            throws SQLException {

        String sql = "Select * from " + SQLITE_TABLE + " WHERE " + KEY_CMP + " = ?";

        Cursor cursor = mDb.rawQuery(sql, new String[] { cmp });

        if (cursor != null) {

            cursor.moveToFirst();

        }

        return cursor;
    }

    public String loadBulkData(JsonReader reader) {

        String result = "";

        Gson gson = new Gson();

        // The seven placeholders follow the column list, and the bindString indexes 1 to 7 below
        // must keep that order. Because of the UNIQUE constraint, two records for company "01"
        // route "R5" with different dates leave one row holding the later record's values, though
        // counter counts both.
        final String INSERT_SQL = "INSERT OR REPLACE into "+SQLITE_TABLE+"("+
                KEY_CMP+","+
                KEY_ROUTE+ ","+
                KEY_FROMDATE+","+
                KEY_TODATE+","+
                KEY_TRUCKLOCATION+","+
                KEY_RETURNLOCATION+","+
                KEY_RETURNLOCATIONNAME+") "+
"VALUES(?,?,?,?,?,?,?)";

        SQLiteStatement stmt;

        stmt = mDb.compileStatement(INSERT_SQL);
        int counter=0;
        // The loop writes inside one transaction; any exception before setTransactionSuccessful
        // makes endTransaction roll back every insert from this call. Only IOException is caught,
        // so other exceptions leave the method after the finally block.
        try {
            mDb.beginTransaction();

            reader.beginArray();

            while (reader.hasNext()) {
                counter++;
                SalesRepRoute data = gson.fromJson(reader, SalesRepRoute.class);
                stmt.bindString(1, data.getCompany());
                stmt.bindString(2, data.getRoute());
                stmt.bindString(3, data.getFromDate());
                stmt.bindString(4, data.getToDate());
                stmt.bindString(5, data.getTruckLocation());
                stmt.bindString(6, data.getReturnLocation());
                stmt.bindString(7, data.getReturnLocationName());

                stmt.execute();
            }
            mDb.setTransactionSuccessful();

            reader.endArray();

            result = "True";

            Log.v(LOG_TAG, "Done loading data.");
            S2kUtility.startWriteSyncHistoryService("SaleRepRoute", "End", counter,false, mCtx);
        } catch (IOException e) {
            Log.w(LOG_TAG, "e.");

            S2kUtility.startWriteSyncHistoryService("SaleRepRoute", "Error", counter,false, mCtx);
            // A failure clears the same master-sync success preference that RouteMasterDb clears,
            // not a flag of its own.
            myPreferences.setMasterSyncSuccess(false);
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
            stmt.close();
        }
        return result;
    }

}
