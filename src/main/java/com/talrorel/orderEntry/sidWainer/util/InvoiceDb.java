/*
 * Keeps one SQLite row per date holding an invoice prefix and a running count. After open(),
 * checkInvoiceDataExist looks up the row for a date, addInvoicePrefixEntry creates it with count
 * 1, and updateCount overwrites the count for that date. Date strings are compared as exact text,
 * so every call must use the same date format. The static onCreate and onUpgrade build the table,
 * and onUpgrade discards all existing rows.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class InvoiceDb {
    private static final String LOG_TAG = "InvoiceDb";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_DATE = "date";
    public static final String KEY_INVPREFIX = "invoicePrefix";
    public static final String KEY_COUNT = "count";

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

    public static final String SQLITE_TABLE = "Invoice";

    /**
     * count is declared Integer and so gets integer affinity; the other columns are untyped.
     * Because date is UNIQUE, an INSERT OR REPLACE for a date that already exists deletes the old
     * row and inserts a new one with a new _id.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " +  SQLITE_TABLE + " ("+
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_DATE + "," +
                    KEY_INVPREFIX+ "," +
                    KEY_COUNT+ " Integer," +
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
                    "UNIQUE (" + KEY_DATE +"));";

    private final Context mCtx;

    private MyDatabaseHelper mDbHelper;
    /**
     * Set only by open(). Every query method uses it, so each must be called after open.
     */
    private SQLiteDatabase mDb;

    public InvoiceDb(Context ctx) {
        mCtx = ctx;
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

    public InvoiceDb open() throws SQLException {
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
     * Returns an open cursor positioned before the first row; the caller has to move it and close
     * it. An empty cursor means no entry exists yet for that exact date text.
     */
    public Cursor checkInvoiceDataExist(String todayDate){
        String sql = "SELECT * FROM "
                + InvoiceDb.SQLITE_TABLE + " WHERE " + InvoiceDb.KEY_DATE + "=?";
        Cursor invoiceCursor = mDb.rawQuery(sql, new String[]{String.valueOf(todayDate)});
        return invoiceCursor;
    }

    /**
     * Calling this again for a date that already has a row replaces that row and sets count back
     * to 1. Any exception is logged and swallowed. The transaction then ends without being marked
     * successful, so nothing is written.
     */
    public void addInvoicePrefixEntry(String invoicePrefix, String todayDate){
        String insertInvoice = "INSERT OR REPLACE into " + InvoiceDb.SQLITE_TABLE
                + "(" + InvoiceDb.KEY_DATE + "," + InvoiceDb.KEY_INVPREFIX + "," + InvoiceDb.KEY_COUNT + ") VALUES(?,?,?)";

        try {
            mDb.beginTransaction();
            SQLiteStatement stmtOrderList = mDb.compileStatement(insertInvoice);

            stmtOrderList.bindString(1, todayDate);
            stmtOrderList.bindString(2, invoicePrefix);
            stmtOrderList.bindLong(3, 1);
            stmtOrderList.execute();

            mDb.setTransactionSuccessful();
        } catch (Exception er) {
            Log.w(LOG_TAG, er);
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * count is concatenated into the SQL as a number, while only the date is bound. For example,
     * count 5 gives UPDATE Invoice SET count=5 WHERE date=?. If no row has that date, nothing
     * changes and no error is raised.
     */
    public void updateCount(String todayDate, int count){
        String update = "UPDATE "+SQLITE_TABLE +" SET " + KEY_COUNT + "="+count+""
                + " WHERE " + KEY_DATE + "=?";

        mDb.execSQL(update, new Object[]{String.valueOf(todayDate)});
    }
}
