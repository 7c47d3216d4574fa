/*
 * Stores order inquiry detail text in a SQLite table, one row per detail key. Callers construct it
 * with a Context and call open() to get a writable database from InquiryDatabaseHelper. They then
 * save with loadBulkData, read with getInquiryDetailInfo, remove rows with
 * deleteExpiredOrderInquiryDetailData or deleteAllItems, and finish with close(). The static
 * onCreate and onUpgrade act only on the SQLiteDatabase passed to them and touch no instance
 * state.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class OrderInquiryDetailDb {

    private static final String LOG_TAG = "OrderInquiryDetailDb";

    public static final String KEY_ORDERDETAIL = "orderDetail";
    public static final String KEY_DETAILKEY = "detailKey";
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

    public static final String SQLITE_TABLE = "OrderInquiryDetail";

    /**
     * Columns are declared without types, so values keep the type they are bound with. The UNIQUE
     * constraint on detailKey lets INSERT OR REPLACE in loadBulkData overwrite an existing row for
     * the same key. The extra columns are never written by this class.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ORDERDETAIL + "," +
                    KEY_DETAILKEY + "," +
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
                    " UNIQUE (" + KEY_DETAILKEY + "));";


    private final Context mCtx;

    /**
     * Null until open() runs, and every query method dereferences it, so open() must be called
     * first.
     */
    private SQLiteDatabase mDb;
    private InquiryDatabaseHelper mDbHelper;

    public OrderInquiryDetailDb(Context ctx) {
        this.mCtx = ctx;
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, OrderInquiryDetailDb.DATABASE_CREATE);
        db.execSQL(OrderInquiryDetailDb.DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Dropping and recreating the table discards every stored detail on any version change.
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public OrderInquiryDetailDb open() throws SQLException {
        mDbHelper = new InquiryDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }


    /**
     * Returns true only when at least one row was removed, so an already empty table gives false.
     */
    public boolean deleteAllItems() {
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        Log.v(LOG_TAG, "delete order inquiry detail " + Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * Returns "true" whenever the insert completes; SQL errors propagate as exceptions instead of
     * changing the return value.
     */
    public String loadBulkData(String detailValue, String detailId) {
        String isSave = "";
        mDb.execSQL("DELETE FROM OrderInquiryDetail WHERE detailKey='detailKey'");

        // Because detailKey is unique, saving under a key that already exists replaces the old
        // row: saving "B" under "42" after "A" leaves only "B".
        String insertSQL = "INSERT OR REPLACE into OrderInquiryDetail(orderDetail,detailKey) VALUES(?,?)";
        SQLiteStatement statement = mDb.compileStatement(insertSQL);
        try {
            statement.bindString(1, detailValue);
            statement.bindString(2, detailId);
            statement.execute();
        } finally {
            // Closing in finally releases the compiled statement even when binding or execution
            // throws.
            statement.close();
        }

        isSave = "true";
        Log.v(LOG_TAG, "Done");
        return isSave;

    }


    /**
     * Returns the orderDetail text stored for the key, or "" when no row matches.
     */
    public String getInquiryDetailInfo(String detailID) {
        String result = "";
        String query = "SELECT orderDetail FROM OrderInquiryDetail WHERE detailKey=?";
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(detailID)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

        }
        Log.v(LOG_TAG, "count for detail " + cursor.getCount());
        // The column is read only when a row exists, because moveToFirst above has positioned the
        // cursor on it.
        if (cursor.getCount() != 0) {
            result = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDERDETAIL));
        }
        cursor.close();


        return result;
    }

    public void deleteExpiredOrderInquiryDetailData(String detailKey) {
        String query = "DELETE FROM OrderInquiryDetail WHERE detailKey=?";
        mDb.execSQL(query, new Object[]{String.valueOf(detailKey)});


    }
}
