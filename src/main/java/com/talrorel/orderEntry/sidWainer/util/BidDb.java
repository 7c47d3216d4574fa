/*
 * Keeps bid rows of company, customer, price group and sequence in a plain SQLite table, unique on
 * company, customer and price group. loadBulkData reads a JSON array of Bid objects inside one
 * transaction, and INSERT OR REPLACE lets a row with an existing key replace the earlier one, so a
 * reload updates in place. Instance methods need open() first and close() afterwards.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.Bid;

import java.io.IOException;

public class BidDb {

    public static final String SQLITE_TABLE = "Bid";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_PRICEGRP = "prcgroup";
    public static final String KEY_SEQ = "seq";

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

    private static final String LOG_TAG = "BidDb";

    private final Context mCtx;
    private MyPreferences myPreferences;
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists "+SQLITE_TABLE+" ("+KEY_ROWID+" integer PRIMARY KEY autoincrement,"+
                    KEY_CMP+","+KEY_CUST+","+KEY_PRICEGRP+","+KEY_SEQ+","+
                    KEY_EXTRA1+","+KEY_EXTRA2+","+KEY_EXTRA3+","+KEY_EXTRA4+","+KEY_EXTRA5+","+
                    KEY_EXTRA6+","+KEY_EXTRA7+","+KEY_EXTRA8+","+KEY_EXTRA9+","+KEY_EXTRA10+", " + "UNIQUE ("+KEY_CMP+","+KEY_CUST+","+KEY_PRICEGRP+"));";

    public BidDb(Context ctx) {
        mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
    }

    public static void onCreate(SQLiteDatabase database) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion + ", which will destroy all old data");
        // Any version change drops all bids and recreates an empty table.
        database.execSQL("DROP TABLE IF EXISTS "+SQLITE_TABLE);
        onCreate(database);
    }

    public BidDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Does nothing when open() was never called.
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItem()
    {
        int dA = mDb.delete(SQLITE_TABLE, null, null);
        // True only when at least one row was removed; an empty table gives false.
        return dA> 0;
    }

    /**
     * Returns "True" after the whole array is stored and "" on an IOException, which also records
     * an Error sync entry and clears the master sync flag.
     */
    public String loadBulkData(JsonReader reader)
    {
        String isSuccess="";
        Gson gson = new Gson();
        // On a key conflict SQLite deletes the old row and inserts the new one, which gets a new
        // autoincrement _id; e.g. a second bid for the same company, customer and price group with
        // another seq replaces the first.
        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into "+SQLITE_TABLE+"("+KEY_CMP+","+
                KEY_CUST+","+KEY_PRICEGRP+","+KEY_SEQ+") VALUES(?,?,?,?)");
        int count = 0;
        try{
            // The whole array goes in one transaction, so an exception before
            // setTransactionSuccessful rolls back every row of this load.
            mDb.beginTransaction();
            reader.beginArray();
            while (reader.hasNext()) {
                count++;
                Bid bid = gson.fromJson(reader, Bid.class);
                stmt.bindString(1,bid.getCompany());
                stmt.bindString(2,bid.getCustomer());
                stmt.bindString(3,bid.getPrcgroup());
                stmt.bindLong(4,bid.getSeq());
                stmt.execute();
            }
            mDb.setTransactionSuccessful();
            reader.endArray();
            isSuccess="True";
            Log.v(LOG_TAG,"Done loading data.");

            S2kUtility.startWriteSyncHistoryService("Bid", "End", count, false, mCtx);
        }
        catch (IOException e)
        {
            Log.w(LOG_TAG,"e.");
            S2kUtility.startWriteSyncHistoryService("Bid", "Error", count, false, mCtx);
            myPreferences.setMasterSyncSuccess(false);
            e.printStackTrace();
        }
        finally {
            stmt.close();
            mDb.endTransaction();
        }
        return isSuccess;
    }
}
