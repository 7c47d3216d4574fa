/*
 * Stores synced inventory rows, one per company, item and location, in a local SQLite table, and
 * reads or updates them. Static onCreate and onUpgrade build the table and its two indexes, and an
 * upgrade drops everything first. An instance must call open() before any other method and close()
 * afterwards, because every query uses the writable handle that open() sets. loadBulkData streams
 * a server sync reply, writing inventory rows in one transaction and passing the location and lot
 * lists to their own tables. deleteAllItems clears the table and rebuilds the ProductByLoc view
 * that joins it with Product.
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
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Inventory;

import java.util.ArrayList;

public class InventoryDb {
    /**
     * Several SQL strings below spell out column names literally, so renaming a key here also
     * requires editing those column lists and the view definition.
     */
    public static final String KEY_CMP = "company";
    public static final String KEY_LOC = "location";
    public static final String KEY_ITEM = "itemNumber";
    public static final String KEY_OHAND = "onHand";
    public static final String KEY_COST = "cost";
    public static final String KEY_POQTY = "poQuantity";
    public static final String KEY_ALLOHAND = "allOnHand";
    public static final String KEY_LCOST = "lastCost";
    public static final String KEY_OCOST = "otherCost";
    public static final String KEY_STDCOST = "stdCost";
    public static final String KEY_DEFAULTLOC = "defaultLoc";
    public static final String KEY_DROPSHIP = "dropShip";
    public static final String KEY_TIMESTAMP = "timeStamp";
    public static final String KEY_MARKETCOST = "marketCost";
    public static final String KEY_SALESREPCOST = "salesRepCost";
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
    public static final String KEY_ROWID = "_id";
    private static final String LOG_TAG = "InventoryDb";
    public static final String SQLITE_INDEX1 = "InventoryIndex1";
    /**
     * Index1 follows the unique key's company, item, location order; index2 puts location before
     * item, which serves filters on company and location.
     */
    private static final String DATABASE_INDEX1 =
            "CREATE INDEX " + SQLITE_INDEX1 + " on Inventory (company ASC,itemNumber ASC,location ASC);";
    public static final String SQLITE_INDEX2 = "InventoryIndex2";
    private static final String DATABASE_INDEX2 =
            "CREATE INDEX " + SQLITE_INDEX2 + " on Inventory (company ASC,location ASC,itemNumber ASC);";
    public static final String SQLITE_TABLE = "Inventory";
    /**
     * Columns without a declared type have no type affinity, so values are stored as bound. The
     * UNIQUE key on company, item and location makes INSERT OR REPLACE delete a clashing row and
     * insert a new one with a fresh _id.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_LOC + "," +
                    KEY_ITEM + "," +
                    KEY_OHAND + " REAL," +
                    KEY_COST + " REAL," +
                    KEY_POQTY + " REAL," +
                    KEY_ALLOHAND + " REAL," +
                    KEY_LCOST + " REAL," +
                    KEY_OCOST + " REAL," +
                    KEY_STDCOST + " REAL," +
                    KEY_DEFAULTLOC + "," +
                    KEY_DROPSHIP + "," +
                    KEY_TIMESTAMP + "," +
                    KEY_MARKETCOST + "," +
                    KEY_SALESREPCOST + "," +
                    KEY_EXTRA1 + "," +
                    KEY_EXTRA2 + "," +
                    KEY_EXTRA3 + "," +
                    KEY_EXTRA4 + "," +
                    KEY_EXTRA5 + "," +
                    KEY_EXTRA6 + "," +
                    KEY_EXTRA7 + "," +
                    KEY_EXTRA8 + "," +
                    KEY_EXTRA9 + "," +
                    KEY_EXTRA10 + ", UNIQUE (" +
                    KEY_CMP + "," + KEY_ITEM + "," + KEY_LOC + ")" +
                    ");";
    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    private MyPreferences myPreferences;
    /**
     * Read once from a string resource. When true, deleteAllItems drops and recreates the table
     * instead of deleting its rows.
     */
    private boolean partialInventorySync = false;
    private SQLiteDatabase mDb;


    public InventoryDb(Context ctx) {
        mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
        partialInventorySync = ctx.getResources().getString(R.string.partialInventorySync).trim().equalsIgnoreCase("true");

    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_INDEX1);
        db.execSQL(DATABASE_INDEX2);
    }

    /**
     * Drops both indexes and the table and then recreates them, so every upgrade leaves the table
     * empty until the next sync fills it.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX2);
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    /**
     * Must be called before any query, because mDb is null until then. Each call makes a new
     * helper, so close() should come before reopening to release the previous one.
     */
    public InventoryDb open() throws SQLException {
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
     * The view is dropped first because the CREATE VIEW below has no IF NOT EXISTS and would fail
     * while the view still exists.
     */
    public boolean deleteAllItems() {
        mDb.execSQL("DROP VIEW IF EXISTS ProductByLoc");
        // The partial-sync branch recreates the table and its indexes and always returns true. The
        // other branch keeps the schema, deletes the rows and returns true only if at least one
        // row existed, so an already empty table gives false.
        if (partialInventorySync) {
            mDb.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
            mDb.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX2);
            mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
            onCreate(mDb);

            // This is an inner join, so an inventory row with no Product row for the same company
            // and item does not appear in the view, and neither does a product with no inventory
            // row.
            String viewSql = "CREATE VIEW ProductByLoc AS " +
                    "SELECT status,Product.company,Product.itemNumber," +
                    "description1,description2,description3," +
                    "uom,uomCvn,uomDesc," +
                    "department,priceBook,priceBookDesc,taxable," +
                    "searchData,division,class," +
                    "mfgName,upc,quickScan," +
                    "location,onHand,allOnHand,poQuantity,cost " +
                    "from Product inner join Inventory " +
                    "on Product.company=Inventory.company " +
                    "and Product.itemNumber=Inventory.itemNumber;";
                    mDb.execSQL(viewSql);
            return true;
        } else {
            int numItem = mDb.delete(SQLITE_TABLE, null, null);
            Log.v(LOG_TAG, Integer.toString(numItem));
            String viewSql = "CREATE VIEW ProductByLoc AS " +
                    "SELECT status,Product.company,Product.itemNumber," +
                    "description1,description2,description3," +
                    "uom,uomCvn,uomDesc," +
                    "department,priceBook,priceBookDesc,taxable," +
                    "searchData,division,class," +
                    "mfgName,upc,quickScan," +
                    "location,onHand,allOnHand,poQuantity,cost " +
                    "from Product inner join Inventory " +
                    "on Product.company=Inventory.company " +
                    "and Product.itemNumber=Inventory.itemNumber;";
            mDb.execSQL(viewSql);

            return (numItem > 0);
        }
    }

    /**
     * Reads one JSON object from the reader. It returns "true" after a full parse, "login" when
     * the reply has success false, or an empty string when an exception occurs first; an exception
     * also records an error in sync history and clears the inventory sync flag. Keys are handled
     * in the order they arrive, so syncDate must come before inventoryList for a zero syncDate to
     * clear the old rows before the new ones are written.
     */
    public String loadBulkData(JsonReader jr) {
        String responseState = "";
        Gson gson = new Gson();
        int inventoryItemsSynced = 0;
        // Both sub-tables are opened here and closed in the finally block, whether or not their
        // lists appear in the reply.
        LocationListDb locationListDb = new LocationListDb(mCtx);
        locationListDb.open();
        InventoryLotListDb inventoryLotListDb = new InventoryLotListDb(mCtx);
        inventoryLotListDb.open();

        // Compiled once and rebound for each array element. extra1 to extra3 are bound as empty
        // strings, and extra4 to extra10 are NULL in each inserted row.
        SQLiteStatement preparedInventoryStatement = mDb.compileStatement("INSERT OR REPLACE into Inventory" +
                "(company,location,itemNumber,onHand,cost,poQuantity,allOnHand,lastCost,otherCost,stdCost,defaultLoc,dropShip,timeStamp,marketCost,salesRepCost,extra1,extra2,extra3)" +
                " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        );
        try {
            //begin parser
            Log.v(LOG_TAG, "Start");
            jr.beginObject(); //gets '{'
            while (jr.hasNext()) {
                String name = jr.nextName();
                // A success value of false stops the loop at once, so later keys, including any
                // inventory list, are not processed.
                if (name.equals("success")) { //top level nodes
                    boolean success = jr.nextBoolean();
                    if (!success) {
                        responseState = "login";
                        break;
                    }
                } else if (name.equals("syncDate")) {
                    long syncDate = jr.nextLong();
                    // A zero syncDate clears all existing rows through deleteAllItems before any
                    // list that follows is written.
                    if (syncDate == 0) {
                        deleteAllItems();
                    }

                } else if (name.equals("startTime")) {
                    String startTime = jr.nextString();
                    // startTime is saved only while the last inventory sync is marked successful;
                    // after a failure, the catch below clears that flag and the older server date
                    // is kept.
                    if (myPreferences.isInventorySyncSuccess()) {
                        myPreferences.setInventoryServerDate(startTime);
                    }
                } else if (name.equals("inventoryList")) {
                    jr.beginArray();
                    // The whole array is one transaction. An exception on any element skips
                    // setTransactionSuccessful, so endTransaction rolls back every row of this
                    // list.
                    mDb.beginTransaction();
                    try {
                    while (jr.hasNext()) {
                        // The counter goes up before the element is parsed, so an element that
                        // fails partway is still included in the count written to sync history on
                        // error.
                        inventoryItemsSynced += 1;
                        Inventory mInventory = null;
                        mInventory = gson.fromJson(jr, Inventory.class);
                        // bindString throws IllegalArgumentException on null, so an element
                        // missing company, location or item aborts the list and rolls it back.
                        preparedInventoryStatement.bindString(1, mInventory.getCompany());
                        preparedInventoryStatement.bindString(2, mInventory.getLocation());
                        preparedInventoryStatement.bindString(3, mInventory.getItem());
                        preparedInventoryStatement.bindDouble(4, mInventory.getOnhand());
                        preparedInventoryStatement.bindDouble(5, mInventory.getCost());
                        preparedInventoryStatement.bindDouble(6, mInventory.getQtyOnPo());
                        preparedInventoryStatement.bindDouble(7, mInventory.getAllLocQty());
                        preparedInventoryStatement.bindDouble(8, mInventory.getLcost());
                        preparedInventoryStatement.bindDouble(9, mInventory.getOcost());
                        preparedInventoryStatement.bindDouble(10, mInventory.getStdcost());
                        // Flags are stored as "Y" or an empty string; getInventory reads dropShip
                        // back by comparing it with Y.
                        preparedInventoryStatement.bindString(11, (mInventory.isDefaultLoc() ? "Y" : ""));
                        preparedInventoryStatement.bindString(12, (mInventory.isDropShip() ? "Y" : ""));
                        preparedInventoryStatement.bindString(13, S2kUtility.generateCartId()); //update time stamp all at once for sync
                        preparedInventoryStatement.bindDouble(14, mInventory.getMarketCost());
                        preparedInventoryStatement.bindDouble(15, mInventory.getSalemanCost());
                        preparedInventoryStatement.bindString(16, "");
                        preparedInventoryStatement.bindString(17, "");
                        preparedInventoryStatement.bindString(18, "");

                        preparedInventoryStatement.execute();
                    }
                    mDb.setTransactionSuccessful();
                    } finally {
                        mDb.endTransaction();
                    }
                    jr.endArray();
                    // The End entry with the number of rows read is written only after the
                    // transaction has committed.
                    S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", inventoryItemsSynced, false, mCtx);
                } else if (name.equals("done")) {
                    myPreferences.setDoneSyncInventoryList(jr.nextBoolean());
                } else if (name.equals("locationList")) {
                    // Each sub-list replaces its table's contents: the old rows are deleted first,
                    // and then the reader is handed over to parse the list value.
                    locationListDb.deleteAllItem();
                    locationListDb.loadBulkData(jr);
                } else if (name.equals("inventoryLotsList")) {
                    inventoryLotListDb.deleteAllItem();
                    inventoryLotListDb.loadBulkData(jr);
                } else {
                    // Unknown keys are skipped, so new fields in the reply do not break parsing.
                    jr.skipValue();
                }
            }
            jr.endObject(); //is '}'

            // The reader is closed here only on the path with no exception.
            jr.close();
            if (!responseState.equals("login")) {
                responseState = "true";
            }

            Log.v(LOG_TAG, "Done");

        } catch (Exception ex) {
            Log.w(LOG_TAG, ex);
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", inventoryItemsSynced, false, mCtx);
            myPreferences.setInventorySyncSuccess(false);
        } finally {
            // Runs after success and after failure, so the compiled statement and both sub-table
            // handles are released either way.
            preparedInventoryStatement.close();
            locationListDb.close();
            inventoryLotListDb.close();
        }
        return responseState;

    }

    /**
     * Looks up one row by the trimmed company, location and item; a null argument throws on trim.
     * When nothing matches, it returns a new empty Inventory instead of null, so a missing row
     * reads as the fields' default values.
     */
    public Inventory getInfo(String company, String location, String item) throws SQLException {
        Inventory mInventory = new Inventory();
        Cursor mCursor = null;
        mCursor =
                mDb.query(true, SQLITE_TABLE, new String[]{KEY_OHAND,
                                KEY_COST, KEY_POQTY, KEY_ALLOHAND, KEY_LCOST,
                                KEY_OCOST, KEY_STDCOST, KEY_DROPSHIP, KEY_MARKETCOST, KEY_SALESREPCOST, KEY_TIMESTAMP},
                        KEY_CMP + " = ? and " + KEY_LOC + " = ? and " + KEY_ITEM + " = ?",
                        new String[]{company.trim(), location.trim(), item.trim()},
                        null, null, null, null);

        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                mInventory = getInventory(mCursor);
            }
            mCursor.close();
        }
        return mInventory;
    }

    /**
     * Fills only the quantity, cost, drop-ship, timestamp, market and sales-rep fields; company,
     * location, item and default location stay unset. The cursor must contain every column read
     * here, or getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public Inventory getInventory(Cursor c) {
        Inventory mInventory = new Inventory();
        mInventory.setOnhand(c.getDouble((c.getColumnIndexOrThrow(KEY_OHAND))));
        mInventory.setCost(c.getDouble((c.getColumnIndexOrThrow(KEY_COST))));
        mInventory.setLcost(c.getDouble((c.getColumnIndexOrThrow(KEY_LCOST))));
        mInventory.setOcost(c.getDouble((c.getColumnIndexOrThrow(KEY_OCOST))));
        mInventory.setStdcost(c.getDouble(c.getColumnIndexOrThrow(KEY_STDCOST)));
        mInventory.setQtyOnPo(c.getDouble(c.getColumnIndexOrThrow(KEY_POQTY)));
        mInventory.setAllLocQty(c.getDouble(c.getColumnIndexOrThrow(KEY_ALLOHAND)));
        // Assumes dropShip is non-null, which holds for rows written by this class because it
        // always binds Y or an empty string there.
        String dropShip = c.getString(c.getColumnIndexOrThrow(KEY_DROPSHIP)).trim();
        if (dropShip.equalsIgnoreCase("Y")) {
            mInventory.setDropShip(true);
        } else {
            mInventory.setDropShip(false);
        }
        mInventory.setTimeStamp(c.getString(c.getColumnIndexOrThrow(KEY_TIMESTAMP)));
        mInventory.setMarketCost(c.getDouble(c.getColumnIndexOrThrow(KEY_MARKETCOST)));
        mInventory.setSalemanCost(c.getDouble(c.getColumnIndexOrThrow(KEY_SALESREPCOST)));
        return mInventory;
    }

    /**
     * Sets onHand, poQuantity and timeStamp on existing rows only, with one statement per entry
     * and no surrounding transaction. An entry with no matching row changes nothing, and a failure
     * partway leaves the earlier updates applied. Values are bound as text, and the REAL affinity
     * of onHand and poQuantity stores them as numbers again; a null key is bound as the text null.
     */
    public void updateOnHandQty(ArrayList<Inventory> productQty) {

        for (Inventory aProductQty : productQty) {
            // A fresh time stamp is taken for each entry rather than once for the whole list.
            String timeStamp = S2kUtility.generateCartId();
            String updateQry = "UPDATE " + SQLITE_TABLE + " SET " + KEY_OHAND + "=?," + KEY_POQTY + "=?," +
                    KEY_TIMESTAMP + "=?" + " WHERE " + KEY_CMP + "=?" + " and " +
                    KEY_LOC + "=?" + " and " + KEY_ITEM + "=?";
            mDb.execSQL(updateQry, new Object[]{String.valueOf(aProductQty.getOnhand()),
                    String.valueOf(aProductQty.getQtyOnPo()), String.valueOf(timeStamp),
                    String.valueOf(aProductQty.getCompany()), String.valueOf(aProductQty.getLocation()),
                    String.valueOf(aProductQty.getItem())});
        }
        return ;
    }

    /**
     * Updates the row for the entry's company, location and item if one exists, and otherwise
     * inserts a full row. An existing row gets only new onHand, poQuantity and timeStamp, so an
     * entry with cost 9.5 leaves a stored cost of 7 unchanged. Only the insert path catches
     * exceptions: it logs them and rolls back rather than throwing to the caller.
     */
    public void inventoryInsertOrUpdateWithInventoryInfo(Inventory inventoryInfo) {

        String checkQuery = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_CMP + "=?" +
                " AND " + KEY_LOC + "=?" + " AND " + KEY_ITEM + "=?";
        Cursor cursor = mDb.rawQuery(checkQuery, new String[]{String.valueOf(inventoryInfo.getCompany()),
                String.valueOf(inventoryInfo.getLocation()), String.valueOf(inventoryInfo.getItem())});
        // The row count alone decides the branch, and the cursor is closed before either statement
        // runs.
        boolean isEntryExists = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        if (isEntryExists) {
            String timeStamp = S2kUtility.generateCartId();
            String updateQry = "UPDATE " + SQLITE_TABLE + " SET " + KEY_OHAND + "=?," + KEY_POQTY + "=?," +
                    KEY_TIMESTAMP + "=?" + " WHERE " + KEY_CMP + "=?" + " and " +
                    KEY_LOC + "=?" + " and " + KEY_ITEM + "=?";
            mDb.execSQL(updateQry, new Object[]{String.valueOf(inventoryInfo.getOnhand()),
                    String.valueOf(inventoryInfo.getQtyOnPo()), String.valueOf(timeStamp),
                    String.valueOf(inventoryInfo.getCompany()), String.valueOf(inventoryInfo.getLocation()),
                    String.valueOf(inventoryInfo.getItem())});
        } else {
            SQLiteStatement preparedInventoryStatement = null;
            try {
                mDb.beginTransaction();
                // Only 15 columns are listed, so all the extra columns of an inserted row are
                // NULL; loadBulkData, by contrast, sets extra1 to extra3 to empty strings.
                preparedInventoryStatement = mDb.compileStatement("INSERT OR REPLACE into Inventory" +
                        "(company,location,itemNumber,onHand,cost,poQuantity,allOnHand,lastCost,otherCost,stdCost,defaultLoc,dropShip,timeStamp,marketCost,salesRepCost)" +
                        " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                );

                preparedInventoryStatement.bindString(1, inventoryInfo.getCompany());
                preparedInventoryStatement.bindString(2, inventoryInfo.getLocation());
                preparedInventoryStatement.bindString(3, inventoryInfo.getItem());
                preparedInventoryStatement.bindDouble(4, inventoryInfo.getOnhand());
                preparedInventoryStatement.bindDouble(5, inventoryInfo.getCost());
                preparedInventoryStatement.bindDouble(6, inventoryInfo.getQtyOnPo());
                preparedInventoryStatement.bindDouble(7, inventoryInfo.getAllLocQty());
                preparedInventoryStatement.bindDouble(8, inventoryInfo.getLcost());
                preparedInventoryStatement.bindDouble(9, inventoryInfo.getOcost());
                preparedInventoryStatement.bindDouble(10, inventoryInfo.getStdcost());
                preparedInventoryStatement.bindString(11, (inventoryInfo.isDefaultLoc() ? "Y" : ""));
                preparedInventoryStatement.bindString(12, (inventoryInfo.isDropShip()? "Y" : ""));
                preparedInventoryStatement.bindString(13, S2kUtility.generateCartId()); //update time stamp all at once for sync
                preparedInventoryStatement.bindDouble(14, inventoryInfo.getMarketCost());
                preparedInventoryStatement.bindDouble(15, inventoryInfo.getSalemanCost());

                preparedInventoryStatement.execute();
                mDb.setTransactionSuccessful();
            } catch (Exception ex) {
                Log.w(LOG_TAG, ex);
            } finally {
                if (preparedInventoryStatement != null) {
                    preparedInventoryStatement.close();
                }
                mDb.endTransaction();
            }
        }
    }
}
