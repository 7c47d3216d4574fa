/*
 * Holds order-guide header rows, one per company, customer and guide, filled from a JSON array
 * during sync and read back per company and customer. loadBulkData expects a reader already
 * positioned at the array value, as OrderGuideDb.loadBulkData leaves it after reading the
 * "orderguideHeader" key, and inserts all elements in one transaction. getOrderGuideHeaderCursor
 * returns the stored rows. open must run before either, since both use the handle it sets.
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
import com.talrorel.orderEntry.sidWainer.objects.OrderGuideHeader;

public class OrderGuideHeaderDb {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_GUIDE = "guide";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DESC = "desc";
    public static final String KEY_SEQ = "seq";
    public static final String KEY_VERSION = "version";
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

    /**
     * Shares its log tag with OrderGuideDb, so log lines from both classes appear under one tag.
     */
    private static final String LOG_TAG = "OrderGuideDb";

    public static final String SQLITE_TABLE = "OrderGuideHeader";
    /*Create Table with a Unique Index Key*/
    private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
            KEY_ROWID + " integer PRIMARY KEY autoincrement," +
            KEY_CMP + "," +
            KEY_CUST + "," +
            KEY_GUIDE + "," +
            KEY_TYPE + "," +
            KEY_DESC + "," +
            KEY_SEQ + "," +
            KEY_VERSION + "," +
            KEY_EXTRA1 + "," +
            KEY_EXTRA2 + "," +
            KEY_EXTRA3 + "," +
            KEY_EXTRA4 + "," +
            KEY_EXTRA5 + "," +
            KEY_EXTRA6 + "," +
            KEY_EXTRA7 + "," +
            KEY_EXTRA8 + "," +
            KEY_EXTRA9 + "," +
            KEY_EXTRA10 + "," +
            " UNIQUE (" + KEY_CMP + "," + KEY_CUST + "," + KEY_GUIDE + "));";

    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    /**
     * Used only to clear the product-sync success flag when a load fails.
     */
    private MyPreferences myPreferences;

    public OrderGuideHeaderDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");
        // Drops and recreates the table, so all header rows are lost on any version change.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(sqLiteDatabase);
    }

    public OrderGuideHeaderDb open() throws SQLException {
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
     * Deletes every header row; true only if at least one was removed.
     */
    public boolean deleteAllItem() {
        return mDb.delete(SQLITE_TABLE, null, null) > 0;
    }

    /**
     * Returns "true" when the whole array is stored and "" on any exception, which is written to
     * sync history with the count read so far and clears the product-sync success flag. On success
     * the reader is left just past the array, so the caller can go on to the next key.
     */
    public String loadBulkData(JsonReader reader) {

        int count = 0;
        String strSuccess = "";
        Gson gson = new Gson();

        // With INSERT OR REPLACE and the unique company, customer and guide key, a repeated header
        // replaces the earlier one and gets a new _id.
        SQLiteStatement insertStmt =
                mDb.compileStatement("INSERT OR REPLACE into OrderGuideHeader" +
                        "(company,customer,guide,type,desc,seq,version) "
                        + "VALUES(?,?,?,?,?,?,?)");
        try {
            // Begun inside the try so the finally always ends it; when an exception skips
            // setTransactionSuccessful, every header row from this array is rolled back.
            mDb.beginTransaction();
            reader.beginArray();
            while (reader.hasNext()) {
                count++;
                OrderGuideHeader orderGuideHeader = gson.fromJson(reader, OrderGuideHeader.class);
                insertStmt.bindString(1, orderGuideHeader.getCompany());
                insertStmt.bindString(2, orderGuideHeader.getCustomer());
                insertStmt.bindString(3, orderGuideHeader.getGuide());
                insertStmt.bindString(4, orderGuideHeader.getType());
                insertStmt.bindString(5, orderGuideHeader.getDescription());
                // A blank seq, including one made only of spaces, is stored as "I"; a null seq
                // throws here and fails the whole load.
                if (!orderGuideHeader.getSeq().trim().isEmpty()) {
                    insertStmt.bindString(6, orderGuideHeader.getSeq());
                } else {
                    insertStmt.bindString(6, "I");
                }
                insertStmt.bindString(7, orderGuideHeader.getVersion());
                insertStmt.execute();
            }
            // The flag is set before endArray, so if endArray throws, the finally still commits
            // the rows even though the method returns "".
            mDb.setTransactionSuccessful();
            reader.endArray();
            S2kUtility.startWriteSyncHistoryService("OrderGuideHeader",
                    "End", count, false, mCtx);
            strSuccess = "true";
            Log.v(LOG_TAG, "Done");
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            S2kUtility.startWriteSyncHistoryService("OrderGuideHeader",
                    "Error", count, false, mCtx);
            myPreferences.setProductSyncSuccess(false);
        } finally {
            insertStmt.close();
            mDb.endTransaction();
        }
        return strSuccess;
    }

    /**
     * Returns every header for the company and customer, moved to the first row when any exist;
     * the caller owns the cursor and must close it.
     */
    public Cursor getOrderGuideHeaderCursor(String cmp, String cust) {

        String query =
                "SELECT  * FROM " + SQLITE_TABLE + " WHERE " + KEY_CMP + "=?" + " AND " +
                        KEY_CUST + "=?";
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(cmp), String.valueOf(cust)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

}
