/*
 * Holds shopping cart headers in a SQLite table, one row per company, customer, ship-to and cart
 * id. newShoppingCart writes or replaces a header in its own transaction. getAllShoppingCart and
 * hasSavedShoppingCart look up the headers of one customer ship-to, and deleteOldCartHeader
 * removes the header of one cart. Every instance method uses the database set by open(), so open()
 * must come first.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.ShoppingCartHeader;

public class ShoppingCartDb {

    /**
     * Naming the integer primary key column rowid makes it an alias of SQLite's built-in rowid.
     */
    public static final String KEY_ROWID = "rowid";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_CUSTOMER = "customer";
    public static final String KEY_SHIPTO = "shipto";
    public static final String KEY_CARTID = "cartId";
    public static final String KEY_ORDERTOTAL = "orderTotal";
    public static final String KEY_LOCATIONCODE = "locationCode";
    public static final String KEY_LOCATIONDESC = "locationDesc";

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

    private static final String LOG_TAG = "ShoppingCartDb";
    public static final String SQLITE_TABLE = "ShoppingCart";

    private final Context mCtx;

    /**
     * The UNIQUE key includes cartId, so one customer ship-to can hold several carts. A header
     * saved again for the same cart replaces the old row through the INSERT OR REPLACE in
     * newShoppingCart.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID +" integer PRIMARY KEY autoincrement,"  +
                    KEY_COMPANY + "," +
                    KEY_CUSTOMER + "," +
                    KEY_SHIPTO + "," +
                    KEY_CARTID + "," +

                    KEY_ORDERTOTAL + "," +
                    KEY_LOCATIONCODE + "," +
                    KEY_LOCATIONDESC + "," +

                    KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + "," +
                    KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," + KEY_EXTRA8 + "," +
                    KEY_EXTRA9 + "," + KEY_EXTRA10 + ", UNIQUE (" +
                    KEY_COMPANY + "," +
                    KEY_CUSTOMER + "," +
                    KEY_SHIPTO + "," +
                    KEY_CARTID +
                    "));";

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public ShoppingCartDb(Context ctx) {
        this.mCtx = ctx;
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public ShoppingCartDb open() throws SQLException {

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
     * Logs the count that delete returns and reports true only when that count is above zero.
     */
    public boolean deleteAllItems() {
        int ai = mDb.delete(SQLITE_TABLE,  null,  null);
        Log.v(LOG_TAG, Integer.toString(ai));
        return  ai > 0;
    }

    /**
     * Arguments pass through String.valueOf, so a null becomes the text "null" and matches only
     * rows that store that literal. The returned cursor sits on its first row when anything
     * matches, and the caller must close it.
     */
    public Cursor getAllShoppingCart(String company, String customer, String shipto) {
        String selectQuery = "SELECT * FROM " + SQLITE_TABLE + " WHERE " +
                KEY_COMPANY + "=? and " +
                KEY_CUSTOMER + "=? and " +
                KEY_SHIPTO + "=?";
        Cursor cursor = mDb.rawQuery(selectQuery, new String[]{
                String.valueOf(company), String.valueOf(customer), String.valueOf(shipto)});
        if (cursor != null && cursor.getCount() >0) {
            cursor.moveToFirst();
        }
        Log.v(LOG_TAG, "cursor count" + cursor.getCount() + " query " + selectQuery);
        return cursor;
    }

    /**
     * Runs the same query as getAllShoppingCart only to test whether any rows exist, then closes
     * the cursor itself.
     */
    public boolean hasSavedShoppingCart(String company, String customer, String shipto) {
        boolean hasSavedShoppingCart = false;
        Cursor shippingCartCursor  = getAllShoppingCart(company,customer,shipto);
        if (shippingCartCursor != null && shippingCartCursor.getCount() > 0) {
            hasSavedShoppingCart = true;
        }
        if (shippingCartCursor != null) {
            shippingCartCursor.close();
        }
        return hasSavedShoppingCart;
    }

    /**
     * Any exception while binding or executing is logged and swallowed. The transaction then ends
     * without being marked successful, so nothing is written and the caller gets no signal. A null
     * text field makes bindString throw, which ends up on this same path.
     */
    public void newShoppingCart(ShoppingCartHeader shoppingCartHeader) {
        try {
            mDb.beginTransaction();
            SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE +
                    "(company,customer,shipto,cartId,orderTotal,locationCode,locationDesc) VALUES(?,?,?,?,?,?,?)");

            stmt.bindString(1, shoppingCartHeader.getCompany());
            stmt.bindString(2, shoppingCartHeader.getCustomer());
            stmt.bindString(3, shoppingCartHeader.getShipto());
            stmt.bindString(4, shoppingCartHeader.getCartId());
            // orderTotal is the only value bound as a double; every other field is stored as text.
            stmt.bindDouble(5, shoppingCartHeader.getOrderTotal());
            stmt.bindString(6, shoppingCartHeader.getLocCode());
            stmt.bindString(7, shoppingCartHeader.getLocDesc());

            stmt.execute();
            mDb.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
        } finally
        {
            mDb.endTransaction();
        }
    }

    /**
     * Matches on all four key columns, so only that one cart's header is removed and other carts
     * of the same ship-to stay. As in getAllShoppingCart, a null argument is compared as the text
     * "null". Matching no row is not an error.
     */
    public void deleteOldCartHeader(String company, String customer, String shipto,
                                    String cartId) {
        String deleteQuery = "DELETE FROM " + SQLITE_TABLE + " WHERE " +
                KEY_COMPANY + "=? and " +
                KEY_CUSTOMER + "=? and " +
                KEY_SHIPTO + "=? and " +
                KEY_CARTID + "=?";
        Log.v(LOG_TAG, "query " + deleteQuery);
        mDb.execSQL(deleteQuery, new Object[]{
                String.valueOf(company), String.valueOf(customer), String.valueOf(shipto), String.valueOf(cartId)});

    }

}
