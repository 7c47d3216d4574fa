/*
 * Stores per-item messages in SQLite, keyed by company, location, item and sequence, and returns
 * the ones still in effect. loadBulkData streams a JSON array into the table in one transaction,
 * writing sync history and clearing the product sync flag on read errors. getItemMessage selects
 * the unexpired messages for one company and item, covering both the given location and rows whose
 * location is empty. Instance methods need open() first to set mDb, and close() afterwards.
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
import com.talrorel.orderEntry.sidWainer.objects.ItemMessages;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ItemMessageDb {
    private static final String LOG_TAG = "ItemMessageDb";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company"; //Company
    public static final String KEY_LOCATION = "location"; //Location
    public static final String KEY_ITEM = "item"; //Product
    public static final String KEY_SEQ = "seq";
    public static final String KEY_MSG = "message"; //Message
    public static final String KEY_EXPDATE = "expDate"; //Exp Date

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

    public static final String SQLITE_TABLE = "ItemMessage";

    /**
     * seq and expDate have INTEGER affinity, so digit strings bound by loadBulkData are stored as
     * integers, and seq orders numerically. A message with seq 10 therefore sorts after seq 9.
     * Reloading a row with the same company, location, item and seq replaces it instead of
     * duplicating it.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " +  SQLITE_TABLE + " ("+
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_LOCATION + "," +
                    KEY_ITEM + "," +
                    KEY_SEQ + " INTEGER," +
                    KEY_MSG + "," +
                    KEY_EXPDATE + " INTEGER," +
                    KEY_EXTRA1 +
                    "," + KEY_EXTRA2 +
                    "," + KEY_EXTRA3 +
                    "," + KEY_EXTRA4 +
                    "," + KEY_EXTRA5 +
                    "," + KEY_EXTRA6 +
                    "," + KEY_EXTRA7 +
                    "," + KEY_EXTRA8 +
                    "," + KEY_EXTRA9 +
                    "," + KEY_EXTRA10 + ", " +
                    "UNIQUE (" + KEY_CMP + ","+ KEY_LOCATION + ","+ KEY_ITEM + ","+ KEY_SEQ + "));";

    private final Context mCtx;
    private MyPreferences myPreferences;

    private MyDatabaseHelper mDbHelper;
    /**
     * Stays null until open(). Each query and load method dereferences it.
     */
    private SQLiteDatabase mDb;

    public ItemMessageDb(Context ctx) {
        mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" +
                oldVersion + "to" + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public ItemMessageDb open() throws SQLException {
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
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null , null);
        return doneDelete > 0;
    }

    /**
     * The requiredColumns argument is not used; every column of every row is selected. The cursor
     * is moved to its first row, and on an empty table it is left past the end. The caller must
     * check getCount and close the cursor.
     */
    public Cursor getAll(String requiredColumns) throws SQLException {

        String q1 = "Select * from " +SQLITE_TABLE;

        Cursor mCursor = mDb.rawQuery(q1, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Uses the same one-transaction streaming upsert as the other bulk loaders and returns "True"
     * or "". seq and expDate come in as strings and are converted by the columns' INTEGER
     * affinity. A null field makes bindString throw IllegalArgumentException, which is not caught
     * here, and the load rolls back.
     */
    public String loadBulkData(JsonReader reader) {
        String result = "";
        Gson gson = new Gson();
        int count = 0;
        SQLiteStatement stmt=null;

        String insertStatement = "INSERT OR REPLACE into " + SQLITE_TABLE
                + "(" + KEY_CMP + "," + KEY_LOCATION + "," + KEY_ITEM + "," + KEY_SEQ + "," + KEY_MSG + "," + KEY_EXPDATE + ") VALUES(?,?,?,?,?,?)";
        stmt = mDb.compileStatement(insertStatement);

        try {
            mDb.beginTransaction();
            reader.beginArray();
            while (reader.hasNext()) {
                count++;
                ItemMessages itemMessage = gson.fromJson(reader, ItemMessages.class);
                stmt.bindString(1,itemMessage.getCompany());
                stmt.bindString(2,itemMessage.getLocation());
                stmt.bindString(3,itemMessage.getItem());
                stmt.bindString(4,itemMessage.getSeq());
                stmt.bindString(5,itemMessage.getMessage());
                stmt.bindString(6,itemMessage.getExpDate());
                stmt.execute();
            }
            mDb.setTransactionSuccessful();
            reader.endArray();
            result="True";
            Log.v(LOG_TAG, "Done" );
            S2kUtility.startWriteSyncHistoryService("ItemMessage", "End", count, false, mCtx);
        } catch (IOException e) {
            Log.w(LOG_TAG, "e." );
            S2kUtility.startWriteSyncHistoryService("ItemMessage", "Error", count, false, mCtx);
            // A failed message load marks the product sync as unsuccessful, not a separate flag.
            myPreferences.setProductSyncSuccess(false);
            e.printStackTrace();
        }finally {
            mDb.endTransaction();
            stmt.close();
        }
        return result;
    }

    public ArrayList<String> getItemMessage(String company, String location, String item){
        ArrayList<String> productMessage;

        productMessage = new ArrayList<>();

        // The yyyyMMdd form (year, month, day, all zero-padded) makes the digit string rise in
        // step with calendar order.
        String currentDt = getCurrentTime("yyyyMMdd");
        // Location-specific messages sort before the company-wide ones (empty location); expired ones are skipped
        String sql = "SELECT "+KEY_MSG+" from " + SQLITE_TABLE + " where " + KEY_CMP + "=? and "
                + KEY_ITEM + "=? and "+KEY_LOCATION+" in('', ?) and '"+currentDt+"' < "+ KEY_EXPDATE+" order by "+KEY_LOCATION+" DESC ,"+KEY_SEQ;
        // Compared against the INTEGER column, the quoted date literal takes numeric affinity and
        // is compared as a number. Because the test is strict, a message whose expDate equals
        // today's value is already excluded. Rows with a null expDate are also excluded, since the
        // comparison yields NULL. Null arguments become the text "null".
        Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(company), String.valueOf(item), String.valueOf(location)});
        // Calling getCount here runs the query before the log line is written.
        Log.v(LOG_TAG, sql + " Count " + cursor.getCount());

        // An empty result leaves the list empty, so the method never returns null.
        if (cursor.moveToFirst()) {
            do {
                productMessage.add(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MSG)));

            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return productMessage;
    }

    /**
     * Locale.US keeps the digits in ASCII whatever the device locale is. The date follows the
     * device's default time zone.
     */
    private String getCurrentTime(String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        String decodeDate = sdf.format(Long.valueOf(System.currentTimeMillis()));
        return decodeDate;
    }

}
