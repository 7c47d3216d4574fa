/*
 * Defines a scratch SQLite table of sales detail rows and a secondary index on it. Rows are unique
 * by company, customer, ship-to, item and product document id. The static onCreate and onUpgrade
 * build the schema on a database passed in. An instance opens its own writable database through
 * open(), after which deleteAllItems can wipe the rows and rebuild the schema, and close()
 * releases the helper.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SalesDetailListTempDb {

    public static final String KEY_ROWID = "_id";

    //company,customer,shipTo,item,invoiceDate,productDocId
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_SHIPTO = "shipTo";
    public static final String KEY_ITEM = "item";
    public static final String KEY_INVDATE = "invoiceDate";
    public static final String KEY_PRODUCTDOCID = "productDocId";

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

    private static final String LOG_TAG = "SalesDetailListTempDb";

    public static final String SQLITE_TABLE = "SalesDetailListTemp";
    public static final String SQLITE_INDEX1 = "SalesDetailListTempIndex";

    private final Context mCtx;

    /**
     * invoiceDate is the only column given a declared type, so only it gets integer affinity.
     * Because of the UNIQUE constraint, a second row with the same five key values conflicts with
     * the first instead of being added beside it.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_INVDATE + " INTEGER," +
                    KEY_PRODUCTDOCID + "," +
                    KEY_CMP + "," + KEY_CUST + "," + KEY_SHIPTO + "," +
                    KEY_ITEM + "," +
                    KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 +
                    "," + KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," +
                    KEY_EXTRA8 + "," + KEY_EXTRA9 + "," + KEY_EXTRA10 + ", UNIQUE (" +
                    KEY_CMP + "," + KEY_CUST + "," + KEY_SHIPTO + "," + KEY_ITEM +
                    "," + KEY_PRODUCTDOCID +
                    "));";
    /**
     * This statement has no IF NOT EXISTS, so running it while the index exists fails. For this
     * reason onUpgrade and deleteAllItems drop the index before they call onCreate.
     */
    private static final String DATABASE_INDEX1 =
            "CREATE INDEX " + SQLITE_INDEX1 +
                    " on " + SQLITE_TABLE + " (" + KEY_CMP + " ASC," +
                    KEY_CUST + " ASC," + KEY_SHIPTO + " ASC," +
                    KEY_ITEM + " ASC," +
                    KEY_INVDATE + " ASC" +
                    ");";


    private MyDatabaseHelper1 mDbHelper;
    private SQLiteDatabase mDb;

    public SalesDetailListTempDb(Context ctx) {
        this.mCtx = ctx;
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_INDEX1);
    }

    /**
     * Empties the table instead of dropping it, so the existing schema stays and CREATE TABLE if
     * not exists does nothing. Only the index is actually rebuilt.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DELETE FROM " + SQLITE_TABLE);
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        onCreate(db);
    }

    /**
     * Must be called before deleteAllItems, which works on mDb. Each call builds a new helper and
     * database handle.
     */
    public SalesDetailListTempDb open() throws SQLException {

        mDbHelper = new MyDatabaseHelper1(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    // Delete everything
    public boolean deleteAllItems() {
        // The index has to be dropped before onCreate recreates it. The rows are deleted but the
        // table itself is kept. This method always returns true.
        mDb.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        mDb.execSQL("DELETE FROM " + SQLITE_TABLE);
        onCreate(mDb);
        return true;
    }

}
