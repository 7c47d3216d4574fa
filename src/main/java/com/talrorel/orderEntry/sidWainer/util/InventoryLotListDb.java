/*
 * Stores inventory lot rows in an SQLite table, one row per company, location, item and system
 * lot, and hands them back as JSON. The static onCreate and onUpgrade take a database handle to
 * build or rebuild the table. Instance methods need open() first, because it sets the shared mDb
 * handle that every query and write uses, and close() afterwards. Rows arrive either as a streamed
 * JSON array through loadBulkData, which writes sync history and clears the inventory sync flag on
 * a read error, or as a list through insertNewInventoryLotData. deleteExistInventoryLot and
 * getLotsInfo work on the same company, location and item key.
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
import com.talrorel.orderEntry.sidWainer.objects.InventoryLots;

import java.io.IOException;
import java.util.ArrayList;

public class InventoryLotListDb {
    private static final String LOG_TAG = "InventoryLotListDb";

    public static final String KEY_ROWID = "_id";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_ITEM = "item";
    public static final String KEY_BIN = "bin";
    public static final String KEY_LOT = "lot";
    public static final String KEY_SYSLOT = "sysLot";
    public static final String KEY_DESC = "desc";
    public static final String KEY_RECVDATE = "recvDate";
    public static final String KEY_EXPDATE = "expDate";
    public static final String KEY_ONHANDQTY = "onHandQty";
    public static final String KEY_COMMITTEDQTY = "committedQty";
    public static final String KEY_AVAILQTY = "availQty";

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

    public static final String SQLITE_TABLE = "InventoryLotList";

    /**
     * Columns other than _id have no declared type, so SQLite gives them no affinity and keeps
     * values as they were bound. The UNIQUE constraint on company, location, item and sysLot lets
     * the INSERT OR REPLACE statements below overwrite an existing lot instead of adding a second
     * row. Bin, lot and the extra columns take no part in that key. extra1 to extra10 are created
     * here but are never written or read in this class.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " +  SQLITE_TABLE + " ("+
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_COMPANY + "," +
                    KEY_LOCATION + "," +
                    KEY_ITEM + "," +
                    KEY_BIN + "," +
                    KEY_LOT + "," +
                    KEY_SYSLOT + "," +
                    KEY_DESC + "," +
                    KEY_RECVDATE + "," +
                    KEY_EXPDATE + "," +
                    KEY_ONHANDQTY + "," +
                    KEY_COMMITTEDQTY + "," +
                    KEY_AVAILQTY +"," +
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
                    "UNIQUE (" + KEY_COMPANY + ","+ KEY_LOCATION + ","+ KEY_ITEM + ","+ KEY_SYSLOT + "));";

    private final Context mCtx;
    /**
     * Used only when a bulk load fails, to clear the inventory sync flag.
     */
    private MyPreferences myPreferences;

    /**
     * Both stay null until open() runs. Every instance method except close dereferences mDb, so
     * calling one before open throws NullPointerException.
     */
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public InventoryLotListDb(Context ctx) {
        mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
    }
    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Whatever the old and new version numbers are, the table is dropped and recreated empty, so
     * every stored lot is lost and must be loaded again.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" +
                oldVersion + "to" + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    /**
     * Creates a new helper and keeps its writable database in mDb. Returning this lets
     * construction and opening be chained in one expression.
     */
    public InventoryLotListDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper closes the database obtained in open(). mDb still holds that reference
     * afterwards, so open() must run again before any further query.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * A null where clause removes every row. The result is true only if at least one row was
     * deleted, so an already empty table gives false rather than an error.
     */
    public boolean deleteAllItem() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null , null);
        return doneDelete > 0;
    }

    /**
     * Reads a JSON array of lot objects and upserts each one with a single compiled statement
     * inside one transaction, so the rows commit or roll back together. Returns "True" on success
     * and "" when an IOException is caught. count is the number of array elements started, and
     * that number is passed to the sync history.
     */
    public String loadBulkData(JsonReader reader) {
        String result = "";
        Gson gson = new Gson();
        int count = 0;
        SQLiteStatement stmt=null;

        String insertStatement = "INSERT OR REPLACE into " + SQLITE_TABLE
                + "(" + KEY_COMPANY + "," + KEY_LOCATION + "," + KEY_ITEM + "," +KEY_BIN+ "," +KEY_LOT+ "," +KEY_SYSLOT+ "," + KEY_DESC+ "," + KEY_RECVDATE+
                "," + KEY_EXPDATE+"," + KEY_ONHANDQTY+"," + KEY_COMMITTEDQTY+ "," + KEY_AVAILQTY+  ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
        stmt = mDb.compileStatement(insertStatement);

        try {
            // The transaction starts before any element is read. If a failure stops the loop
            // before setTransactionSuccessful, endTransaction in finally rolls back every row
            // already executed.
            mDb.beginTransaction();
            reader.beginArray();
            while (reader.hasNext()) {
                count++;
                // Gson reads exactly one object from the reader's current position. The array is
                // therefore processed one element at a time and is never held whole in memory.
                InventoryLots aLot = gson.fromJson(reader, InventoryLots.class);
                // Android's bindString throws IllegalArgumentException for a null value. That
                // exception is not an IOException, so it leaves this method uncaught; finally
                // still ends the transaction without committing, and the whole load is rolled
                // back.
                stmt.bindString(1,aLot.getCompany());
                stmt.bindString(2,aLot.getLocation());
                stmt.bindString(3,aLot.getItem());
                stmt.bindString(4,aLot.getBin());
                stmt.bindString(5,aLot.getLot());
                stmt.bindString(6,aLot.getSysLot());
                stmt.bindString(7,aLot.getDescription());
                stmt.bindString(8,aLot.getRecvDate());
                stmt.bindString(9,aLot.getExpDate());
                // The three quantities are bound as REAL values.
                stmt.bindDouble(10,aLot.getOnHandQty());
                stmt.bindDouble(11,aLot.getCommittedQty());
                stmt.bindDouble(12,aLot.getAvailQty());
                stmt.execute();
            }
            // Success is marked before endArray. If endArray then throws, the rows still commit in
            // finally, while the catch reports Error and the method returns "".
            mDb.setTransactionSuccessful();
            reader.endArray();
            result="True";
            Log.v(LOG_TAG, "Done" );
            // Records the table name, the status and the element count, for example End with 250
            // after a 250-element array.
            S2kUtility.startWriteSyncHistoryService("InventoryLotList", "End", count, false, mCtx);
        } catch (IOException e) {
            Log.w(LOG_TAG, "e." );
            S2kUtility.startWriteSyncHistoryService("InventoryLotList", "Error", count, false, mCtx);
            // Only a read failure touches the flag. A successful load does not set it back to true
            // here.
            myPreferences.setInventorySyncSuccess(false);
            e.printStackTrace();
        }finally {
            mDb.endTransaction();
            stmt.close();
        }
        return result;
    }

    /**
     * Returns a JSON array of every lot that exactly matches company, location and item. When
     * nothing matches it returns "", not "[]", so callers must test for an empty string.
     * String.valueOf turns a null argument into the text "null", which then matches only that
     * literal value.
     */
    public String getLotsInfo(String company, String location, String item) {
        ArrayList<InventoryLots> arr = new ArrayList<>();
        String sql = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_COMPANY+ " = ?"
                + " AND " + KEY_LOCATION + " = ?"
                + " AND " + KEY_ITEM+ " = ?";
        Cursor cursorLot = mDb.rawQuery(sql, new String[]{String.valueOf(company), String.valueOf(location), String.valueOf(item)});
        // Checking getCount before the do-while keeps the loop body from running on an empty
        // cursor, where reading a column would fail.
        if (cursorLot != null && cursorLot.getCount()>0) {
            cursorLot.moveToFirst();
            do{
                arr.add(getInventoryLotsInfo(cursorLot));
            }while (cursorLot.moveToNext());
        }
        if (cursorLot != null) {
            cursorLot.close();
        }

        String result;
        if(arr.size()>0){
            Gson gson = new Gson();
            result = gson.toJson(arr);
        }else{
            result="";
        }

        return result;
    }

    /**
     * Reads the current cursor row by column name, so it works with SELECT * whatever the column
     * order. getColumnIndexOrThrow throws IllegalArgumentException if a column is absent. _id and
     * the extra columns are not copied.
     */
    private InventoryLots getInventoryLotsInfo(Cursor cursor){
        InventoryLots lot = new InventoryLots();

        lot.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_COMPANY)));
        lot.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_LOCATION)));
        lot.setItem(cursor.getString(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_ITEM)));
        lot.setBin(cursor.getString(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_BIN)));
        lot.setLot(cursor.getString(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_LOT)));
        lot.setSysLot(cursor.getString(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_SYSLOT)));
        lot.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_DESC)));
        lot.setRecvDate(cursor.getString(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_RECVDATE)));
        lot.setExpDate(cursor.getString(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_EXPDATE)));
        lot.setOnHandQty(cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_ONHANDQTY)));
        lot.setCommittedQty(cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_COMMITTEDQTY)));
        lot.setAvailQty(cursor.getDouble(cursor.getColumnIndexOrThrow(InventoryLotListDb.KEY_AVAILQTY)));

        return lot;
    }

    /**
     * Removes every lot of one item at one location of one company, whatever its sysLot. It uses
     * the same three keys that getLotsInfo reads by.
     */
    public void deleteExistInventoryLot(String company, String location, String item){
        String deleteExist = "DELETE FROM " + SQLITE_TABLE
                + " WHERE " + KEY_COMPANY + "=?"
                + " AND " + KEY_LOCATION + "=?"
                + " AND " + KEY_ITEM + "=?";

        mDb.execSQL(deleteExist, new Object[]{String.valueOf(company), String.valueOf(location), String.valueOf(item)});
    }

    /**
     * Upserts the given lots in one transaction with one compiled statement. Any exception,
     * including a null list or a null field in bindString, is logged and swallowed. Because
     * setTransactionSuccessful is then never reached, nothing from this call is kept and the
     * caller is not told. An empty list commits an empty transaction.
     */
    public void insertNewInventoryLotData(ArrayList<InventoryLots> lotArray){
        SQLiteStatement stmt=null;
        String insertLot = "INSERT OR REPLACE into " + SQLITE_TABLE
                + "(" + KEY_COMPANY + "," + KEY_LOCATION + "," + KEY_ITEM + "," + KEY_BIN+ "," + KEY_LOT+ "," + KEY_SYSLOT+ "," + KEY_DESC+ "," + KEY_RECVDATE +
                "," + KEY_EXPDATE+"," + KEY_ONHANDQTY+"," + KEY_COMMITTEDQTY+ "," + KEY_AVAILQTY+  ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
        stmt = mDb.compileStatement(insertLot);

        try {
            mDb.beginTransaction();
            for(InventoryLots lot : lotArray){
                stmt.bindString(1,lot.getCompany());
                stmt.bindString(2,lot.getLocation());
                stmt.bindString(3,lot.getItem());
                stmt.bindString(4,lot.getBin());
                stmt.bindString(5,lot.getLot());
                stmt.bindString(6,lot.getSysLot());
                stmt.bindString(7,lot.getDescription());
                stmt.bindString(8,lot.getRecvDate());
                stmt.bindString(9,lot.getExpDate());
                stmt.bindDouble(10,lot.getOnHandQty());
                stmt.bindDouble(11,lot.getCommittedQty());
                stmt.bindDouble(12,lot.getAvailQty());
                stmt.execute();
            }
            mDb.setTransactionSuccessful();
        } catch (Exception er) {
            Log.w(LOG_TAG, er);
        } finally {
            mDb.endTransaction();
            stmt.close();
        }
    }
}
