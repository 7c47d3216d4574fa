/*
 * Caches sales lines per company, customer, ship-to and item in a SQLite table, reloaded from a
 * streamed JSON array of ShoppingList records and queried for an item's purchase history and its
 * sold and returned quantities. open, which uses MyDatabaseHelper1, must run before any instance
 * method, since all of them go through mDb. A full refresh runs deleteAllItems, which recreates
 * the table without its index, then loadBulkData with bulkUpdate true, which builds the index
 * after the inserts. deleteExistRecords removes the rows of one company, customer and ship-to.
 * Load failures clear the sales-history sync preference.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.InventoryLots;
import com.talrorel.orderEntry.sidWainer.objects.ShoppingList;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SalesDetailListDb {

    private static final String LOG_TAG = "SalesDetailListDb";
    public final static String SQLITE_TABLE = "SalesDetailList";
    /**
     * Name of the ten-column index built by DATABASE_INDEX1; onUpgrade and deleteAllItems drop it
     * by this name.
     */
    public static final String SQLITE_INDEX1 = "SalesDetailListIndex";

    //Table fields
    public final static String KEY_ROWID = "_id";
    public final static String KEY_CMP = "company";
    public final static String KEY_CUST = "customer";
    public final static String KEY_SHIPTO = "shipTo";
    public final static String KEY_ITEM = "item";
    public final static String KEY_INVDATE = "invoiceDate";
    public final static String KEY_LASTSALEPRICE= "lastSaleprice";
    public final static String KEY_LINEDISCOUNT= "lineDiscount";
    public final static String KEY_LINEPRICE= "linePrice";

    public final static String KEY_SOLDQTY = "soldQty";
    public final static String KEY_SOLDUOM = "soldUom";
    public final static String KEY_ORDER = "orderNo";
    public final static String KEY_BACKORD = "backOrd";
    public final static String KEY_LINE = "line";
    public final static String KEY_INVOICE = "invoice";
    public final static String KEY_PRICECODE = "priceCode";
    public final static String KEY_RETURNQTY = "returnQty";
    public final static String KEY_LOTLIST = "lotList";
    public final static String KEY_PRODUCTDOCID = "productDocId";
    public final static String KEY_PCUOM = "pcUOM";
    public final static String KEY_PRICEPCUOM = "pricePcUom";
    public final static String KEY_TOTALCATCHWEIGHT = "totalCatchWeight";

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
                    + KEY_CUST + ","
                    + KEY_SHIPTO + ","
                    + KEY_ITEM + ","
                    + KEY_INVDATE + " INTEGER,"
                    + KEY_LASTSALEPRICE + " REAL ,"
                    + KEY_LINEDISCOUNT + " REAL ,"
                    + KEY_LINEPRICE + " REAL ,"
                    + KEY_SOLDQTY + ","
                    + KEY_SOLDUOM + ","
                    + KEY_ORDER + ","
                    + KEY_BACKORD + ","
                    + KEY_LINE + ","
                    + KEY_INVOICE + ","
                    + KEY_PRICECODE + ","
                    + KEY_RETURNQTY + ","
                    + KEY_LOTLIST + ","
                    + KEY_PRODUCTDOCID + ","
                    + KEY_PCUOM + ","
                    + KEY_PRICEPCUOM + " REAL ,"
                    + KEY_TOTALCATCHWEIGHT + " REAL ,"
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
                    + KEY_ORDER +","
                    + KEY_BACKORD +","
                    + KEY_LINE
                    + "));";

    /**
     * Leads with company, customer, shipTo and item, the columns that getPurchaseHistory and
     * getShoppingListObjectInfo filter on by equality. The statement has no IF NOT EXISTS, so
     * running it while the index exists throws an SQLException; deleteAllItems drops it
     * beforehand.
     */
    private static final String DATABASE_INDEX1 = "CREATE INDEX "+SQLITE_INDEX1+" on "+SQLITE_TABLE+" ("
            +KEY_CMP+" ASC,"
            +KEY_CUST+" ASC,"
            +KEY_SHIPTO+" ASC,"
            +KEY_ITEM+" ASC,"
            +KEY_INVDATE+" ASC,"
            +KEY_LASTSALEPRICE+" ASC,"
            +KEY_LINEDISCOUNT+" ASC,"
            +KEY_LINEPRICE+" ASC,"
            +KEY_SOLDQTY+" ASC,"
            + KEY_SOLDUOM+" ASC"
            +");";

    private SQLiteDatabase mDb;
    private MyDatabaseHelper1 mDbHelper;

    public SalesDetailListDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
    }

    /**
     * Creates only the table, never the index. invoiceDate is INTEGER and the price, discount,
     * per-piece price and catch-weight columns REAL, so those values compare and sort numerically;
     * untyped columns keep values as bound. UNIQUE over company, orderNo, backOrd and line
     * identifies one sales line, which the INSERT OR REPLACE in loadBulkData overwrites on reload.
     */
    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table and its index and recreates only the table, so all history is lost and the
     * index stays absent until a bulk load builds it.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG,
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        db.execSQL("DROP INDEX IF EXISTS "+SQLITE_INDEX1);
        onCreate(db);
    }

    public SalesDetailListDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper1(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;

    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }




    /**
     * Rather than deleting rows, drops the index and the table and recreates the empty table
     * through onCreate, leaving no index, so a following loadBulkData with bulkUpdate true can
     * create it. Always returns true; a failure surfaces as an SQLException from execSQL instead.
     */
    public boolean deleteAllItems(){
        String oldIndex = "DROP INDEX IF EXISTS "+SQLITE_INDEX1;

        mDb.execSQL(oldIndex);

        String oldTable = "DROP TABLE IF EXISTS "+SQLITE_TABLE;
        mDb.execSQL(oldTable);

        onCreate(mDb);
        return true;
    }

    public void deleteExistRecords(String cmp, String cust, String shipTo){

        String query = "DELETE FROM "+SQLITE_TABLE+" WHERE "
                +KEY_CMP+"=? AND "
                +KEY_CUST+"=? AND "
                +KEY_SHIPTO+"=?";

        // Arguments are bound, not concatenated. String.valueOf turns a null argument into the
        // text "null", so such a value matches only rows whose column holds that literal text.
        mDb.execSQL(query, new Object[]{String.valueOf(cmp), String.valueOf(cust), String.valueOf(shipTo)});
    }

    public String loadBulkData(JsonReader reader, boolean bulkUpdate) {

        String result = "";

        Gson gson = new Gson();

        // Twenty-one columns and twenty-one placeholders, bound by index 1 to 21 in the same order
        // below; adding a column means changing the list, the placeholder count and the indexes
        // together. A record with the same company, orderNo, backOrd and line as a stored row
        // replaces it.
        final String INSERT_SQL = "INSERT OR REPLACE into "+SQLITE_TABLE+"("+
                KEY_CMP+","+
                KEY_CUST+","+
                KEY_SHIPTO+","+
                KEY_ITEM+","+
                KEY_INVDATE+","+
                KEY_LASTSALEPRICE+","+
                KEY_LINEDISCOUNT+","+
                KEY_LINEPRICE+","+
                KEY_SOLDQTY+","+
                KEY_SOLDUOM+","+
                KEY_ORDER+","+
                KEY_BACKORD+","+
                KEY_LINE+","+
                KEY_INVOICE+","+
                KEY_PRICECODE+","+
                KEY_RETURNQTY+","+
                KEY_LOTLIST+","+
                KEY_PRODUCTDOCID+","+
                KEY_PCUOM+","+
                KEY_PRICEPCUOM+","+
                KEY_TOTALCATCHWEIGHT+
                ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?)";

        SQLiteStatement stmt;

        stmt = mDb.compileStatement(INSERT_SQL);
        int counter=0;
        try {
            // All inserts run in one transaction, rolled back by endTransaction unless
            // setTransactionSuccessful was reached; only IOException is caught, so other
            // exceptions leave after the finally block.
            mDb.beginTransaction();

            reader.beginArray();

            while (reader.hasNext()) {
                counter++;
                ShoppingList data = gson.fromJson(reader, ShoppingList.class);
                stmt.bindString(1, data.getCompany());
                stmt.bindString(2, data.getCustomer());
                stmt.bindString(3, data.getShipTo());
                stmt.bindString(4, data.getItem());
                // The invoice date is bound as a long and the price, discount, per-piece price and
                // catch-weight fields as doubles, matching the INTEGER and REAL columns, so
                // ordering by invoiceDate in getPurchaseHistory is numeric.
                stmt.bindLong(5, data.getInvoiceDate());
                stmt.bindDouble(6, data.getLastSaleprice());
                stmt.bindDouble(7, data.getLineDiscount());
                stmt.bindDouble(8, data.getLinePrice());
                stmt.bindString(9, data.getSoldQty());
                stmt.bindString(10, data.getSoldUom());
                stmt.bindString(11, data.getOrder());
                stmt.bindString(12, data.getBackOrder());
                stmt.bindString(13, data.getLine());
                stmt.bindString(14, data.getInvoice());
                stmt.bindString(15, data.getPriceCode());
                stmt.bindString(16, data.getReturnQty());
                // The lot list is stored as Gson JSON text in one column; a list of two lots
                // becomes a two-element JSON array, which getPurchaseHistory parses back into
                // InventoryLots objects.
                stmt.bindString(17, gson.toJson(data.getLotList()));
                stmt.bindString(18, data.getDocid());
                stmt.bindString(19, data.getPcUOM());
                stmt.bindDouble(20, data.getPricePcUOM());
                stmt.bindDouble(21, data.getTotalCatchWeight());

                stmt.execute();
            }
            mDb.setTransactionSuccessful();

            reader.endArray();

            result = "True";

            Log.v(LOG_TAG, "Done loading data.");

            S2kUtility.startWriteSyncHistoryService("SalesDetailList", "End", counter,false, mCtx);
        } catch (IOException e) {
            Log.w(LOG_TAG, "e.");

            // Failure clears the sales-history flag, not the master-sync flag the route tables
            // use.
            myPreferences.setSalesHistorySyncSuccess(false);

            S2kUtility.startWriteSyncHistoryService("SalesDetailList", "Error", counter,false, mCtx);
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
            stmt.close();


            // Runs in finally, so the index is built after the transaction ends whether the load
            // committed, rolled back or threw. With bulkUpdate true the index must be absent, as
            // after deleteAllItems, or this execSQL throws, and that exception replaces any
            // already in flight.
            if(bulkUpdate){
                mDb.execSQL(DATABASE_INDEX1);
            }
        }
        return result;
    }

    /**
     * Parameters arrive as cmp, cust, item, shipTo, but the placeholders expect shipTo before
     * item, which is the order of the bound array. Rows come newest invoice first; with no match
     * the list is empty. Each ShoppingList gets only the order, pricing, quantity, unit, lot and
     * invoice fields; company, customer, ship-to, item, price code and product document id stay
     * unset.
     */
    public ArrayList<ShoppingList> getPurchaseHistory(String cmp, String cust, String item, String shipTo){

        String query = "Select * from "+SQLITE_TABLE+" where "+KEY_CMP+" = ?"
                +" and "+KEY_CUST+" = ?"
                +" and "+KEY_SHIPTO+"= ?"
                +" and "+KEY_ITEM+" = ?"
                +" order by "+KEY_INVDATE+" DESC";
        Log.v(LOG_TAG, query);

        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(cmp), String.valueOf(cust),
                String.valueOf(shipTo), String.valueOf(item)});

        if(cursor!=null)
            cursor.moveToFirst();

        ArrayList<ShoppingList> data = new ArrayList<ShoppingList>();

        if(cursor.getCount()>0){
            // Walks exactly getCount rows from the first, calling moveToNext at the end of each
            // pass, so every row is read once in query order.
            for (int i = 0; i < cursor.getCount(); i++) {
                ShoppingList obj = new ShoppingList();

                obj.setOrder(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDER)));
                obj.setBackOrder(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BACKORD)));
                obj.setSoldQty(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDQTY)));
                obj.setLastSaleprice(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LASTSALEPRICE)));
                obj.setSoldUom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDUOM)));
                obj.setLineDiscount(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LINEDISCOUNT)));

                obj.setLinePrice(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LINEPRICE)));
                obj.setLine(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LINE)));
                obj.setInvoiceDate(cursor.getInt(cursor.getColumnIndexOrThrow(KEY_INVDATE)));
                obj.setInvoice(cursor.getString(cursor.getColumnIndexOrThrow(KEY_INVOICE)));
                obj.setReturnQty(cursor.getString(cursor.getColumnIndexOrThrow(KEY_RETURNQTY)));
                obj.setPcUOM(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PCUOM)));
                obj.setPricePcUOM(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_PRICEPCUOM)));
                obj.setTotalCatchWeight(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_TOTALCATCHWEIGHT)));

                String lotString = cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOTLIST));

                ArrayList<InventoryLots> lots = new ArrayList<>();
                // An empty string skips Gson and leaves an empty list; otherwise the stored JSON
                // is read as List<InventoryLots> through the TypeToken, since a raw List type
                // would not give Gson the element class.
                if(!lotString.isEmpty()) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<InventoryLots>>() {
                    }.getType();
                    lots = gson.fromJson(lotString, listType);
                }

                obj.setLotList(lots);

                data.add(obj);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return data;
    }

    /**
     * Returns a new ShoppingList with only soldQty and returnQty copied from a matching row; with
     * no match every field keeps its default. The query has no ORDER BY, so when several sales
     * lines share company, customer, ship-to and item, SQLite decides which one supplies the
     * values.
     */
    public ShoppingList getShoppingListObjectInfo(String cmp, String cust, String shipTo, String item){

        ShoppingList obj = new ShoppingList();

        String query = "SELECT * FROM "+SQLITE_TABLE+" WHERE "
                +KEY_CMP+"=? and "
                +KEY_CUST+"=? and "
                +KEY_SHIPTO+"=? and "
                +KEY_ITEM+"=?";

        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(cmp), String.valueOf(cust),
                String.valueOf(shipTo), String.valueOf(item)});

        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();

            obj.setSoldQty(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SOLDQTY)));
            obj.setReturnQty(cursor.getString(cursor.getColumnIndexOrThrow(KEY_RETURNQTY)));
        }

        // Closes the cursor whether or not a row matched.
        if(cursor!=null)
            cursor.close();
        return obj;
    }

}
