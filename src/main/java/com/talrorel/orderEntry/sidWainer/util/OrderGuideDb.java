/*
 * Replaces the local order-guide table with the contents of a streamed JSON sync response and
 * records each load in sync history. loadBulkData walks the top-level object key by key: a true
 * "success" wipes this table, a false one ends the load with "login", "orderguideItems" is
 * inserted element by element in one transaction, and "orderguideHeader" is passed to
 * OrderGuideHeaderDb, which this method opens and closes around the whole load. The wipe happens
 * when "success" is read, so that key must come before the items in the stream or the newly loaded
 * items are deleted. open must run before any other method.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.OrderGuide;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class OrderGuideDb {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_GUIDE = "guide";
    public static final String KEY_ITEM = "item";
    public static final String KEY_ITEM_NUMERIC = "itemNumeric";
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

    private static final String LOG_TAG = "OrderGuideDb";

    public static final String SQLITE_TABLE = "OrderGuide";
    /*Create Table with a Unique Index Key*/
    private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
            KEY_ROWID + " integer PRIMARY KEY autoincrement," +
            KEY_CMP + "," +
            KEY_GUIDE + "," +
            KEY_ITEM + "," +
            KEY_ITEM_NUMERIC + "," +
            KEY_SEQ + "," +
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
            " UNIQUE (" + KEY_CMP + "," + KEY_GUIDE + "," + KEY_ITEM + "," + KEY_SEQ + "));";

    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    /**
     * Used only to clear the product-sync success flag when a load fails.
     */
    private MyPreferences myPreferences;

    public OrderGuideDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);

    }

    /**
     * Drops and recreates the table, so every guide row is lost on any version change until the
     * next sync reloads it.
     */
    public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(sqLiteDatabase);
    }

    public OrderGuideDb open() throws SQLException {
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
     * Deletes all rows and reports whether any existed; an already empty table gives false.
     */
    public boolean deleteAllItem() {
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        return doneDelete > 0;
    }

    /**
     * Returns "True" once the whole object is read, "login" when the server sends success false,
     * and "" after an IOException, which is also written to sync history with the count read so
     * far and clears the product-sync success flag. The reader must sit at the start of the
     * top-level object.
     */
    public String loadBulkData(JsonReader reader) {

        String strSuccess = "";
        Gson gson = new Gson();
        int count = 0;
        OrderGuideHeaderDb orderGuideHeaderDb = new OrderGuideHeaderDb(mCtx);
        orderGuideHeaderDb.open();

        // Compiled once and rebound for each element; the unique key on company, guide, item and
        // seq makes a repeated item replace the earlier row.
        SQLiteStatement insertStmt =
                mDb.compileStatement("INSERT OR REPLACE into OrderGuide" +
                        "(company,guide,item,seq,itemNumeric) " +
                        "VALUES(?,?,?,?,?)");
        try {
            try {
                Log.v(LOG_TAG, "Start");
                reader.beginObject(); // start processing the JSON file
                while (reader.hasNext()) // loop thru all key/value pairs of object
                {
                    String name = reader.nextName();

                    if (name.equals("success")) {

                        if (reader.nextBoolean()) {
                            // delete all items before bulk loading;
                            deleteAllItems();
                        } else {
                            strSuccess = "login";
                            // The outer finally still closes the header helper and the statement
                            // on this early return.
                            reader.close();
                            return strSuccess;
                        }

                    } else if (name.equals("orderguideItems")) {
                        // If any insert throws, the finally ends the transaction without the
                        // success flag and every item of this array is rolled back; the earlier
                        // wipe ran outside it and stays.
                        mDb.beginTransaction();
                        try {
                        reader.beginArray();  // Start processing the JSON array
                        while (reader.hasNext()) {
                            count++;
                            // Gson reads one array element from the stream per call, so the whole
                            // array is not built in memory.
                            OrderGuide orderGuide = gson.fromJson(reader, OrderGuide.class);
                            insertStmt.bindString(1, orderGuide.getCompany());
                            insertStmt.bindString(2, orderGuide.getGuide());
                            insertStmt.bindString(3, orderGuide.getItem());
                            insertStmt.bindString(4, orderGuide.getSeq());
                            // itemNumeric gets a numeric form of the item where one exists: an
                            // all-digit item binds as REAL, "100" becoming 100.0, and a "-BC" item
                            // becomes a decimal, "12345-BC" becoming 12345.01. The column has no
                            // declared type, so SQLite keeps whichever type is bound.
                            if (orderGuide.getItem().contains("-BC")) {
                                // store -BC items with .01 in place of -BC in the numeric column
                                String item = orderGuide.getItem().replace("-BC", ".01");
                                // The replacement alone does not make a number: "AB-BC" turns into
                                // "AB.01", which Double.valueOf would reject, so the prefix is
                                // tested first and such items stay text.
                                if (isBCItemNumeric(orderGuide.getItem())) {
                                    insertStmt.bindDouble(5, Double.valueOf(item));
                                } else {
                                    insertStmt.bindString(5, item);
                                }
                            } else {
                                // isNumeric accepts digits only, so "12.5" or "-3" fails and is
                                // stored as text.
                                if (StringUtils.isNumeric(orderGuide.getItem())) {
                                    insertStmt.bindDouble(5, Double.valueOf(orderGuide.getItem()));
                                } else {
                                    insertStmt.bindString(5, orderGuide.getItem());
                                }
                            }
                            insertStmt.execute();
                        }
                        mDb.setTransactionSuccessful();
                        } finally {
                            mDb.endTransaction();
                        }
                        // The count handed to sync history is the number of array elements read.
                        reader.endArray(); // Done processing the JSON array
                        S2kUtility.startWriteSyncHistoryService("OrderGuide",
                                "End", count, false, mCtx);
                    } else if (name.equals("orderguideHeader")) {
                        // Header rows are wiped and reloaded from the array under this key, using
                        // the header helper opened at the start of the method.
                        orderGuideHeaderDb.deleteAllItem();
                        orderGuideHeaderDb.loadBulkData(reader);
                    } else {
                        // Unknown keys are skipped whole, so new fields in the response do not
                        // break the load.
                        reader.skipValue(); // skip any other key / value pairs in the object
                    }
                }
                reader.endObject(); // Done processing the JSON file
                reader.close();
                strSuccess = "True";
                Log.v(LOG_TAG, "Done loading data.");
            } catch (IOException e) {
                Log.w(LOG_TAG, e);
                S2kUtility.startWriteSyncHistoryService("OrderGuide",
                        "Error", count, false, mCtx);
                myPreferences.setProductSyncSuccess(false);
                e.printStackTrace();
            }
        } finally {
            orderGuideHeaderDb.close();
            insertStmt.close();
        }

        return strSuccess;
    }

    /**
     * Checks the part before the first hyphen and that only "BC" follows it, e.g. "12345-BC" tests "12345".
     */
    private boolean isBCItemNumeric(String item) {
        // The caller only passes items containing "-BC", so a hyphen exists and tokens[1] is
        // always present; "A-1-BC" splits into "A" and "1-BC" and so returns false.
        String[] tokens = item.split("-", 2);
        return StringUtils.isNumeric(tokens[0]) && tokens[1].equals("BC");
    }

    /**
     * Same delete as deleteAllItem plus a log of the row count; loadBulkData calls this one.
     */
    public boolean deleteAllItems() {
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }
}
