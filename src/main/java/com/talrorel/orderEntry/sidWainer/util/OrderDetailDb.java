/*
 * Stores order lines for carts (mainly the shopping cart, whose cart id is "@S2kShoppingCart") in
 * a SQLite FTS4 virtual table, and supplies the reads, writes and totals the order-entry screens
 * rely on. Most queries narrow rows with a full-text MATCH built by S2kUtility.getCartQueryString,
 * followed by the text from S2kUtility.getShiptoQueryString, then exact column tests on item, uom,
 * the return flag and the override-price flag. open() must run before any other instance method,
 * because each of them uses the database handle it sets. Several cart edits clear the saved tax
 * amount and call S2kUtility.setSummaryInfo. getOrderSummary then totals price, cost, discount and
 * tax, reading the Inventory, TaxRate, ProductTax and MultiStateTax tables alongside the cart
 * rows.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.ItemInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderByLocation;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.objects.SummaryInfo;

import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds one writable handle, obtained in open(). The boolean settings and the
 * quick-order timestamp are read once in the constructor, so an existing instance does not see a
 * later change to those resources or to that preference.
 */
public class OrderDetailDb {
    private final Context mCtx;
    /**
     * Its pattern comes from the R.string.qtyFormat resource. It is used only to format the sold
     * and returned unit counts in the unit text built by getOrderSummary.
     */
    private final DecimalFormat qtyFormat;
    /**
     * Code rounds a value as Double.valueOf(df.format(x)), for example 12.3456 becomes "12.35" and
     * then 12.35. US symbols keep the decimal separator a dot in every device locale, so
     * Double.valueOf can always parse the formatted text back.
     */
    private final DecimalFormat df = new DecimalFormat(
            "0.00", new DecimalFormatSymbols(Locale.US)); // round double values to 2 decimals
    /**
     * Serves as the table name in every statement. It is also the left side of "OrderDetail MATCH
     * '...'", which in FTS applies the query string to all columns unless a term carries a column
     * prefix such as "searchData:".
     */
    public static final String FTS_VIRTUAL_TABLE = "OrderDetail";

    // types of database columns
    public static final String KEY_ROWID = "rowid"; // this is created by sqlite
    // by default
    public static final String KEY_STATUS = "status";
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_SHIP = "shipto";
    public static final String KEY_DEPT = "department";
    public static final String KEY_LOC = "location";
    public static final String KEY_ITEM = "itemNumber";
    public static final String KEY_CITEM = "customerItem";
    public static final String KEY_UOM = "uom";
    public static final String KEY_UOMCNV = "uomCnv";
    public static final String KEY_UMDESC = "uomDesc";
    public static final String KEY_DESC1 = "description1";
    public static final String KEY_DESC2 = "description2";
    public static final String KEY_DESC3 = "description3";
    public static final String KEY_PRICE = "price";
    public static final String KEY_LINEPRICE = "linePrice";
    public static final String KEY_LINEDISCOUNT = "lineDiscount";
    public static final String KEY_PRICECODE = "priceCode";
    public static final String KEY_PRICESOURCE = "priceSource";
    public static final String KEY_COST = "cost";
    public static final String KEY_OPRICE = "overridePrice";
    public static final String KEY_UGUIDE = "updateGuide";
    /**
     * Quantity is written as text. An empty quantity marks a line that getOrderSummary and
     * getCurrentShoppingCart skip. removeUnverifiedItems deletes only the exact text "0".
     */
    public static final String KEY_QTY = "quantity";
    /**
     * The order-verification methods swap this value with quantity, so it holds whichever of the
     * two quantities is not currently shown.
     */
    public static final String KEY_ORDQTY = "orderedQuantity";
    public static final String KEY_CART = "cartId";
    public static final String KEY_TAXABLE = "taxable";
    public static final String KEY_MISC = "miscellaneous";

    /**
     * "Y" marks a return line. Return lines and sale lines of the same item and uom are kept as
     * separate rows, and every lookup that picks one line adds a return condition.
     */
    public static final String KEY_RETURN = "return";
    /**
     * Set once, when a line first enters the cart. The getAddToCart... methods pass the earlier
     * value on when a line is deleted and inserted again, so display order by creation stays
     * stable.
     */
    public static final String KEY_CREATEDTIMESTAMP = "createdTimeStamp";
    public static final String KEY_FROMSERIAL = "fromSerial";
    public static final String KEY_TOSERIAL = "toSerial";
    public static final String KEY_CREDITREASON = "creditReason";
    // key for the JSON array holding all orderByLocation objects
    public static final String KEY_SPLITBYLOC = "splitByLoc";
    /**
     * Holds the text that getItems searches with a "searchData:" prefix: the customer item number,
     * or else the item number, followed by two description fields.
     */
    public static final String KEY_SEARCH = "searchData";
    /**
     * addToCart sets this to the current time in milliseconds on every insert. getItems keeps only
     * rows whose value compares at least equal to quickOrderTimeStamp.
     */
    public static final String KEY_TIMESTAMP = "updateTime";
    public static final String KEY_GENERALCOMMENTS = "generalComments";
    public static final String KEY_INTERNALCOMMENTS = "internalComments";
    /**
     * The value "C" together with a non-zero total weight sends a line through the catch-weight
     * pricing in getOrderSummary.
     */
    public static final String KEY_WEIGHTTYPE = "weightType";
    public static final String KEY_STDUOM = "stdUom";
    public static final String KEY_STDWEIGHT = "stdWeight";
    public static final String KEY_UNITPRICE = "unitPrice";
    /**
     * Written as "Y" or "", which matches the readers' tests of = 'Y' and <> 'Y'.
     */
    public static final String KEY_OVERRIDEPRICEFLAG = "overridePriceFlag";
    public static final String KEY_ORDERNUMBER = "orderNo";
    public static final String KEY_BACKORDNUMBER = "backOrdNo";
    public static final String KEY_LINENUMBER = "lineNo";
    public static final String KEY_SELECTEDCNVFACTOR = "selectedCnvFactor";
    public static final String KEY_SMALLIMAGE = "smallImage";
    public static final String KEY_LARGEIMAGE = "largeImage";
    public static final String KEY_PROMOEXPDATE = "promoExpDate";
    public static final String KEY_QTYUPDATETIME = "qtyUpdateTime";
    public static final String KEY_NEWITEMEXPDATE = "newItemExpDate";
    /**
     * The captured total weight and piece count for catch-weight lines. They are set by
     * updateCatchWeightInfo and cleared by updateQuantityForVerification when the quantity is
     * zero.
     */
    public static final String KEY_TOTALWEIGHT = "totalWeight";
    public static final String KEY_TOTALPIECES = "totalPieces";
    /**
     * addToCart deletes an existing line by its key columns only when this value, trimmed, is "0".
     */
    public static final String KEY_XREFDOCID = "xRefDocId";
    public static final String KEY_EXPIRYDATE = "expiryDate";
    public static final String KEY_STOCKUOMCNV = "stockUomCnv";
    public static final String KEY_SALETYPE = "saleType";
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
    private static final String LOG_TAG = "OrderDetailDb";

    /**
     * Null until open() runs. Every instance method except close dereferences it.
     */
    private SQLiteDatabase mDb;

    private MyDatabaseHelper mDbHelper;

    /**
     * True when the R.string.MultipleUOM resource equals "True" in any case. offlineCartReprice
     * then also matches docid, so each uom line of an item can get its own price.
     */
    private boolean allowMultipleUom;

    /**
     * When true, getItems also lists lines with an empty quantity, as long as their ordered
     * quantity is not empty.
     */
    private boolean orderVerification;

    /**
     * When true, getOrderSummary looks up a tax sequence for each item and state and may use a
     * state rate per item instead of the account's rate.
     */
    private boolean multipleStateTax;

    /**
     * When false, getOrderSummary throws away its per-line tax and recomputes tax once on the
     * whole taxable total.
     */
    private boolean useLineTax;

    private MyPreferences myPreferences = null;
    /**
     * Read once in the constructor from preferences. getItems compares KEY_TIMESTAMP against it on
     * the non-department listing.
     */
    private String quickOrderTimeStamp = ""; // timestamp for Quick order

    /*
     * Database creation sql statement (fts4 virtual table)
     */
    private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE "
            + FTS_VIRTUAL_TABLE
            + " USING fts4("
            + KEY_STATUS
            + ","
            + KEY_CMP
            + ","
            + KEY_CUST
            + ","
            + KEY_SHIP
            + ","
            + KEY_DEPT
            + ","
            + KEY_LOC
            + ","
            + KEY_ITEM
            + ","
            + KEY_CITEM
            + ","
            + KEY_UOM
            + ","
            + KEY_UOMCNV
            + ","
            + KEY_UMDESC
            + ","
            + KEY_DESC1
            + ","
            + KEY_DESC2
            + ","
            + KEY_DESC3
            + ","
            + KEY_PRICE
            + ","
            + KEY_LINEPRICE
            + ","
            + KEY_LINEDISCOUNT
            + ","
            + KEY_PRICECODE
            + ","
            + KEY_PRICESOURCE
            + ","
            + KEY_COST
            + ","
            + KEY_OPRICE
            + ","
            + KEY_UGUIDE
            + ","
            + KEY_QTY
            + ","
            + KEY_ORDQTY
            + ","
            + KEY_CART
            + ","
            + KEY_TAXABLE
            + ","
            + KEY_MISC
            + ","
            + KEY_RETURN
            + ","
            + KEY_FROMSERIAL
            + ","
            + KEY_TOSERIAL
            + ","
            + KEY_CREDITREASON
            + ","
            + KEY_SPLITBYLOC
            + ","
            + KEY_SEARCH
            + ","
            + KEY_TIMESTAMP
            + ","
            + KEY_CREATEDTIMESTAMP
            + ","
            + KEY_GENERALCOMMENTS
            + ","
            + KEY_INTERNALCOMMENTS
            + ","
            + KEY_WEIGHTTYPE
            + ","
            + KEY_STDUOM
            + ","
            + KEY_STDWEIGHT
            + ","
            + KEY_UNITPRICE
            + ","
            + KEY_OVERRIDEPRICEFLAG
            + ","
            + KEY_ORDERNUMBER
            + ","
            + KEY_BACKORDNUMBER
            + ","
            + KEY_LINENUMBER
            + ","
            + KEY_SELECTEDCNVFACTOR
            + ","
            + KEY_SMALLIMAGE
            + ","
            + KEY_LARGEIMAGE
            + ","
            + KEY_PROMOEXPDATE
            + ","
            + KEY_QTYUPDATETIME
            + ","
            + KEY_NEWITEMEXPDATE
            + ","
            + KEY_TOTALWEIGHT
            + ","
            + KEY_TOTALPIECES
            + ","
            + KEY_XREFDOCID
            + ","
            + KEY_EXPIRYDATE
            + ","
            + KEY_STOCKUOMCNV
            + ","
            + KEY_SALETYPE
            + ","
            + KEY_EXTRA1
            + ","
            + KEY_EXTRA2
            + ","
            + KEY_EXTRA3
            + ","
            + KEY_EXTRA4
            + ","
            + KEY_EXTRA5
            + ","
            + KEY_EXTRA6
            + ","
            + KEY_EXTRA7
            + ","
            + KEY_EXTRA8
            + ","
            + KEY_EXTRA9 + "," + KEY_EXTRA10 + " UNIQUE (" + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_DEPT + "," + KEY_ITEM + "));";


    /**
     * Builds the settings only and does not open the database, so open() must follow. Each flag is
     * true only when its resource string equals "True" ignoring case; for example "true" counts,
     * "yes" does not.
     */
    public OrderDetailDb(Context ctx) {
        this.mCtx = ctx;

        this.myPreferences = new MyPreferences(ctx);
        this.quickOrderTimeStamp = myPreferences.getQuickOrderTimeStamp();

        // set formatting
        df.setRoundingMode(RoundingMode.HALF_UP);

        // set formatting according to the resource string
        this.qtyFormat = new DecimalFormat(
                ctx.getResources().getString(R.string.qtyFormat));

        this.allowMultipleUom = ctx.getResources().getString(R.string.MultipleUOM)
                .equalsIgnoreCase("True");

        this.orderVerification = ctx.getResources().getString(R.string.orderVerification)
                .equalsIgnoreCase("True");

        this.multipleStateTax = ctx.getResources().getString(R.string.multipleStateTax)
                .equalsIgnoreCase("True");

        this.useLineTax = ctx.getResources().getString(R.string.useLineTax).equalsIgnoreCase("True");

    }

    /**
     * Static, so the table can be created from a database handle without an instance. The
     * statement is logged before it runs.
     */
    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table and creates it again whatever the two version numbers are, so every stored
     * cart line is lost on an upgrade.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);
    }

    /**
     * Creates a new helper on each call and keeps its writable database in mDb. It returns this,
     * so construction and opening can be chained. An SQLException from opening reaches the caller.
     */
    public OrderDetailDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper when one exists. mDb keeps its reference, so instance methods need another
     * open() after this.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * A delete with null selection removes every row for all companies, customers and carts. It
     * returns true only when at least one row was removed, so an empty table gives false.
     */
    public boolean deleteAllItems() {
        int doneDelete = 0;
        doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;

    }

    /**
     * Removes every shopping-cart line of the customer and shipto, clears the saved tax amount,
     * refreshes the summary, and deletes all of the customer's catch-weight rows (a null
     * orderDetail means no item filter). It returns true in all cases that finish; SQL errors
     * propagate as exceptions.
     */
    public boolean emptyCart(String company, String customer, String shipto) {
        // delete the items in the shopping cart of this customer and shipto
        String cartQueryString = S2kUtility.getCartQueryString(company, customer, shipto, "",
                "@S2kShoppingCart", "");
        String query = "DELETE from " + FTS_VIRTUAL_TABLE + " where "
                + FTS_VIRTUAL_TABLE + " MATCH '" + cartQueryString + "'"
                + S2kUtility.getShiptoQueryString(shipto) + " and " + KEY_CUST
                + "=?";

        // Customer is bound as a parameter here, while the MATCH text is placed inside the SQL
        // literal.
        mDb.execSQL(query, new Object[]{String.valueOf(customer)});
        // Clearing the stored tax makes getOrderSummary use its own computed tax until a reprice
        // stores a new amount.
        myPreferences.setTaxAmount("");
        S2kUtility.setSummaryInfo(mCtx);

        // delete from catch weight table as well
        deleteCatchWeightInfo(company, customer, shipto, null);

        return true;
    }

    // remove the cart items whose quantity was verified as zero
    public void removeUnverifiedItems(String company, String customer, String shipto) {
        // Deletes shopping-cart lines whose quantity is exactly '0'. Lines holding "0.0" or "" do
        // not match and stay.
        String cartQueryString = S2kUtility.getCartQueryString(company, customer, shipto, "",
                "@S2kShoppingCart", "");
        String query = "DELETE from " + FTS_VIRTUAL_TABLE + " where "
                + FTS_VIRTUAL_TABLE + " MATCH '" + cartQueryString + "'"
                + S2kUtility.getShiptoQueryString(shipto) + " and " + KEY_QTY
                + "=" + "'0'";
        mDb.execSQL(query);

    }

    // update the cartId column with a new cartId
    // dont use case insensitive for match, FTS is not designed for that
    public boolean updateCart(String company, String customer, String shipto,
                              String crtId, String newcrtId) {
        // The cart query is built with crtId as the source cart. Every line of that cart for the
        // customer and shipto then gets the trimmed newcrtId, and the method always returns true
        // once execSQL finishes.
        String cartQueryString = S2kUtility.getCartQueryString(company, customer, shipto, "", crtId, "");
        String query = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_CART + "=?"
                + " where " + FTS_VIRTUAL_TABLE + " MATCH '" + cartQueryString + "'"
                + S2kUtility.getShiptoQueryString(shipto);
        Log.v(LOG_TAG, "query " + query);
        mDb.execSQL(query, new Object[]{newcrtId.trim()});
        return true;
    }

    /**
     * Walks the shopping-cart lines and moves Inventory.onHand once per line through
     * reduceAvailableQuantity. It returns true when the query and the loop finish without an
     * exception, even for an empty cart. Results from reduceAvailableQuantity are ignored, so a
     * failed single update still yields true.
     */
    public boolean adjustInventory(String company, String customer, String shipto) {
        // when order is completed, need to reduce the available quantity
        Cursor cursor = null;

        String cartQueryString = S2kUtility.getCartQueryString(company, customer, shipto, "",
                "@S2kShoppingCart", "");
        String query = "SELECT " + KEY_ITEM + "," + KEY_LOC + "," + KEY_QTY + "," + KEY_SELECTEDCNVFACTOR
                + "," + KEY_RETURN + "," + KEY_UOMCNV + "," + KEY_STOCKUOMCNV

                + " from " + FTS_VIRTUAL_TABLE + " where " + FTS_VIRTUAL_TABLE + " MATCH '" + cartQueryString
                + "'" + S2kUtility.getShiptoQueryString(shipto);
        boolean returnVal=false;

        try {
            cursor = mDb.rawQuery(query, null);
            // With zero rows the do-while is skipped. moveToFirst is needed because a do-while
            // reads the row before its first moveToNext.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    String item = cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_ITEM));
                    String loc = cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_LOC));
                    String qty = cursor.getString(cursor
                            .getColumnIndexOrThrow(KEY_QTY));
                    // Read as a Double and handed on as a double. The stored text must parse as a
                    // number, or getDouble yields 0 for it.
                    Double uomcnv = cursor.getDouble(cursor
                            .getColumnIndexOrThrow(KEY_UOMCNV));

                    double selectedCnvFactor = cursor.getDouble(cursor
                            .getColumnIndexOrThrow(KEY_SELECTEDCNVFACTOR));

                    // A return line ("Y" in any case) makes reduceAvailableQuantity add stock back
                    // instead of subtracting it.
                    boolean isreturn = cursor
                            .getString(
                                    cursor.getColumnIndexOrThrow(KEY_RETURN))
                            .equalsIgnoreCase("Y");

                    double stockUomCnv = cursor
                            .getDouble(cursor.getColumnIndexOrThrow(KEY_STOCKUOMCNV));

                    reduceAvailableQuantity(company, item, loc, qty, uomcnv, selectedCnvFactor,isreturn,stockUomCnv);
                } while (cursor.moveToNext());
            }
            // Closing here and checking isClosed in finally means the cursor is closed exactly
            // once, both on success and after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            returnVal=true;
        } catch (Exception ex) {
            Log.w(LOG_TAG, ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnVal;

    }

    /**
     * Replaces one cart line. It first clears the saved tax and refreshes the summary, then
     * deletes the old line (by docid in add-to-shopping-cart mode, otherwise by key when xRefDocId
     * is "0"). An empty or non-positive quantity ends there, as a delete. Otherwise it inserts the
     * line and returns its rowid as text.
     */
    public String addToCart(String company, String customer, String shipto, OrderDetail orderDetail,
                            String splitByLoc,boolean addToShoppingCart) {
        // delete the existing line first, then insert it again
        // if qty is empty or zero, only delete
        String whereClause="";
        String deleteFrom;
        String query="";

        myPreferences.setTaxAmount("");
        S2kUtility.setSummaryInfo(mCtx);

        if(addToShoppingCart) {
            deleteFrom = "DELETE FROM ";
            // docid comes straight from orderDetail, so only that one row is replaced, whatever
            // its uom or return flag.
            whereClause = " WHERE docid='" + orderDetail.getDocid() + "'";
            query = deleteFrom + FTS_VIRTUAL_TABLE + whereClause;
        }
        else{
        String returnFlag = "";
        // A return line must only replace a return line, and a sale line only a sale line, because
        // both can exist for the same item and uom.
        if (orderDetail.getAllowReturn().trim().equalsIgnoreCase("Y")) {
            returnFlag = " and " + KEY_RETURN
                    + "=" + "'Y'";
        } else {
            returnFlag = " and " + KEY_RETURN
                    + " <> 'Y'";
        }

            // only lines without a cross reference are deleted here
            if (orderDetail.getxRefDocId().trim().equals("0")) {
                deleteFrom = "DELETE from ";
                String cartQueryString = S2kUtility.getCartQueryString(company, customer, shipto,
                        orderDetail.getItemNumber().trim(),
                        "@S2kShoppingCart", "");

                // The exact tests on item, customer, uom and return kind keep other uoms of the
                // same item, and the opposite return kind, untouched.
                whereClause = " where " + FTS_VIRTUAL_TABLE + " MATCH '" + cartQueryString + "'"
                        + S2kUtility.getShiptoQueryString(shipto) + " and " + KEY_ITEM + "='" + orderDetail.getItemNumber().trim()
                        + "' and " + KEY_CUST + "=" + "'" + customer + "'" + " and " + KEY_UOM
                        + "=" + "'" + orderDetail.getUom() + "'" + returnFlag;

                query = deleteFrom + FTS_VIRTUAL_TABLE + whereClause;
            }

        }

        // The outer transaction covers the delete and the insert. Its endTransaction in the final
        // finally commits only if setTransactionSuccessful was called on this path.
        mDb.beginTransaction();
        try {
        // An empty query means there is nothing to delete, so execSQL is skipped.
        if(!query.trim().isEmpty()) { // only delete when a query was generated
            mDb.execSQL(query);
        }
        // Empty quantity means the user cleared the line. The catch-weight rows for the item are
        // removed and the delete is committed.
        if (orderDetail.getQuantity().trim().equals("")) {
            deleteCatchWeightInfo(company, customer, shipto, orderDetail);
            mDb.setTransactionSuccessful();
            return ""; // if it is empty qty, regard as delete
        }
        // dont insert to shopping cart if the qty is 0
        if (Double.valueOf(orderDetail.getQuantity().trim()) <= 0) {
            deleteCatchWeightInfo(company, customer, shipto, orderDetail);
            mDb.setTransactionSuccessful();
            return "";
        }

        String searchData = "";
        // The customer's own item number is searched in place of the item number when present. For
        // example item "A100" with descriptions "Red" and "Pen" gives "A100 Red Pen".
        if (orderDetail.getCustomerItem().trim().equals("")) {
            searchData = orderDetail.getItemNumber() + " "
                    + orderDetail.getDesc1() + " " + orderDetail.getDesc2();
        } else {
            searchData = orderDetail.getCustomerItem() + " "
                    + orderDetail.getDesc1() + " " + orderDetail.getDesc2();
        }

        String inserted = "";
        // On Android a nested transaction that ends without being marked successful makes the
        // enclosing transaction roll back too. If the insert throws, the earlier delete is undone
        // as well, and the method returns "".
        try {
            // Insert into Sqlite

            mDb.beginTransaction();
            // The column list has 56 names and the VALUES clause 56 placeholders, and each bind
            // index below must match the position of its column. Adding a column means changing
            // the list, the placeholder count and the bindings together.
            String strCmd = "INSERT OR REPLACE into "
                    + FTS_VIRTUAL_TABLE
                    + "("
                    + KEY_STATUS
                    + ","
                    + KEY_CMP
                    + ","
                    + KEY_CUST
                    + ","
                    + KEY_SHIP
                    + ","
                    + KEY_DEPT
                    + ","
                    + KEY_LOC
                    + ","
                    + KEY_ITEM
                    + ","
                    + KEY_CITEM
                    + ","
                    + KEY_UOM
                    + ","
                    + KEY_UOMCNV
                    + ","
                    + KEY_UMDESC
                    + ","
                    + KEY_DESC1
                    + ","
                    + KEY_DESC2
                    + ","
                    + KEY_DESC3
                    + ","
                    + KEY_PRICE
                    + ","
                    + KEY_COST
                    + ","
                    + KEY_OPRICE
                    + ","
                    + KEY_UGUIDE
                    + ","
                    + KEY_QTY
                    + ","
                    + KEY_CART
                    + ","
                    + KEY_TAXABLE
                    + ","
                    + KEY_RETURN
                    + ","
                    + KEY_FROMSERIAL
                    + ","
                    + KEY_TOSERIAL
                    + ","
                    + KEY_CREDITREASON
                    + ","
                    + KEY_SPLITBYLOC
                    + ","
                    + KEY_TIMESTAMP
                    + ","
                    + KEY_LINEPRICE
                    + ","
                    + KEY_LINEDISCOUNT
                    + ","
                    + KEY_GENERALCOMMENTS
                    + ","
                    + KEY_INTERNALCOMMENTS
                    + ","
                    + KEY_WEIGHTTYPE
                    + ","
                    + KEY_STDUOM
                    + ","
                    + KEY_STDWEIGHT
                    + ","
                    + KEY_UNITPRICE
                    + ","
                    + KEY_OVERRIDEPRICEFLAG
                    + ","
                    + KEY_ORDERNUMBER
                    + ","
                    + KEY_BACKORDNUMBER
                    + ","
                    + KEY_LINENUMBER
                    + ","
                    + KEY_SELECTEDCNVFACTOR
                    + ","
                    + KEY_SMALLIMAGE
                    + ","
                    + KEY_LARGEIMAGE
                    + ","
                    + KEY_PRICECODE + "," + KEY_PRICESOURCE + "," + KEY_PROMOEXPDATE + "," + KEY_QTYUPDATETIME
                    + "," + KEY_NEWITEMEXPDATE + "," + KEY_ORDQTY + "," + KEY_CREATEDTIMESTAMP + ","
                    + KEY_TOTALWEIGHT + "," + KEY_TOTALPIECES + "," + KEY_XREFDOCID + "," + KEY_EXPIRYDATE
                    + "," + KEY_STOCKUOMCNV + "," + KEY_SALETYPE + ","
                    + KEY_SEARCH + ")" + " VALUES(" + "?,?,?,?,?,?,?,?,?,?,"
                    + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?,"
                    + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?,"
                    + "?,?,?,?,?,?" + ")";

            SQLiteStatement insertToSearch = mDb.compileStatement(strCmd);
            // Status is always written as "" on insert.
            insertToSearch.bindString(1, "");
            insertToSearch.bindString(2, company.trim());
            insertToSearch.bindString(3, customer.trim());
            insertToSearch.bindString(4, shipto.trim());
            insertToSearch.bindString(5, orderDetail.getDepartment().trim());
            insertToSearch.bindString(6, orderDetail.getLocation().trim());
            insertToSearch.bindString(7, orderDetail.getItemNumber().trim());
            insertToSearch.bindString(8, orderDetail.getCustomerItem().trim());
            insertToSearch.bindString(9, orderDetail.getUom().trim());
            // uomCnv and a few other values are bound as doubles. Price, cost and similar values
            // are bound as text through String.valueOf, for example 2.5 becomes "2.5".
            insertToSearch.bindDouble(10, orderDetail.getUomCnv());
            insertToSearch.bindString(11, orderDetail.getPkgdesc().trim());
            insertToSearch.bindString(12, orderDetail.getDesc1().trim());
            insertToSearch.bindString(13, orderDetail.getDesc2().trim());
            insertToSearch.bindString(14, orderDetail.getDesc3().trim());
            insertToSearch.bindString(15, String.valueOf(orderDetail.getPrice()));
            insertToSearch.bindString(16, String.valueOf(orderDetail.getCost()));
            insertToSearch.bindString(17,
                    String.valueOf(orderDetail.getOverridePrice()));
            insertToSearch.bindString(18, "");
            insertToSearch.bindString(19, orderDetail.getQuantity().trim());
            // The cart id is always the shopping cart, whatever cart id orderDetail carries.
            insertToSearch
                    .bindString(
                            20, "@S2kShoppingCart");
            insertToSearch.bindString(21, orderDetail.getTaxable().trim());
            insertToSearch.bindString(22, orderDetail.getAllowReturn().trim());
            insertToSearch.bindString(23, orderDetail.getFromSerialNumber());
            insertToSearch.bindString(24, orderDetail.getToSerialNumber());
            insertToSearch.bindString(25, orderDetail.getCreditReasonCode()
                    .trim());
            // splitByLoc is stored exactly as passed. getOrderSummary reads it as a JSON array of
            // OrderByLocation, or treats "" as one location holding the whole quantity.
            insertToSearch.bindString(26, splitByLoc);
            // Each insert stamps the update time, which the time filter in getItems compares
            // against quickOrderTimeStamp.
            insertToSearch.bindString(27,
                    String.valueOf(System.currentTimeMillis()));
            insertToSearch.bindString(28,
                    String.valueOf(orderDetail.getLinePrice()));
            insertToSearch.bindString(29,
                    String.valueOf(orderDetail.getLineDiscount()));
            insertToSearch.bindString(30, orderDetail.getGeneralComments()
                    .trim());
            insertToSearch.bindString(31, orderDetail.getInternalComments()
                    .trim());
            insertToSearch.bindString(32, orderDetail.getWeightType().trim());
            insertToSearch.bindString(33, orderDetail.getStdUom().trim());
            insertToSearch.bindDouble(34, orderDetail.getStdWeight());
            insertToSearch.bindDouble(35, orderDetail.getUnitPrice());
            // Column 36 gets "Y" or "", so the = 'Y' and <> 'Y' tests elsewhere separate
            // override-price lines from normal ones.
            if (orderDetail.isOverridePriceFlag()) {
                insertToSearch.bindString(36, "Y");
            } else {
                insertToSearch.bindString(36, "");
            }

            insertToSearch.bindString(37, orderDetail.getOrderNo());
            insertToSearch.bindString(38, orderDetail.getBackOrdNo());
            insertToSearch.bindString(39, orderDetail.getLineNo());
            insertToSearch.bindDouble(40, orderDetail.getSelectedCnvFactor());
            insertToSearch.bindString(41, orderDetail.getSmallImage());
            insertToSearch.bindString(42, orderDetail.getLargeImage());
            insertToSearch.bindString(43, orderDetail.getPriceCode());
            insertToSearch.bindString(44, orderDetail.getPriceSource());
            insertToSearch.bindDouble(45, orderDetail.getPromoExpireDate());
            insertToSearch.bindString(46, orderDetail.getQtyUpdateTimeStamp());
            insertToSearch.bindString(47, orderDetail.getNewItemExp());
            insertToSearch.bindString(48, orderDetail.getOrderedQuantity());
            Log.v(LOG_TAG, "ordered qty " + orderDetail.getOrderedQuantity());
            // An empty created timestamp is replaced by the current time. The value is also
            // written back into orderDetail, so the caller sees the value that was stored.
            if (orderDetail.getCreatedTimeStamp().trim().isEmpty()) {
                orderDetail.setCreatedTimeStamp(String.valueOf((System.currentTimeMillis())));
            }
            insertToSearch.bindString(49, orderDetail.getCreatedTimeStamp());

            insertToSearch.bindDouble(50, orderDetail.getTotalWeight());
            insertToSearch.bindDouble(51, orderDetail.getTotalPieces());
            insertToSearch.bindString(52, orderDetail.getxRefDocId());
            insertToSearch.bindString(53, orderDetail.getExpiryDate());

            insertToSearch.bindDouble(54, orderDetail.getStockingUomCnv());
            insertToSearch.bindString(55, orderDetail.getSaleType());
            insertToSearch.bindString(56, searchData);
            Log.v(LOG_TAG,"stockUomCnv="+orderDetail.getStockingUomCnv()+" insert return flag "+orderDetail.getAllowReturn()+" return reason "+orderDetail.getCreditReasonCode()+" price "+orderDetail.getPrice());

            // execute the command create new row
            inserted = Long.toString(insertToSearch.executeInsert());
            mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            // An exception is logged and inserted stays "", which tells the caller the insert
            // failed.
            Log.w(LOG_TAG, ex);
        } finally {
            mDb.endTransaction();
        }
        // A non-empty result marks the outer transaction successful, so its endTransaction below
        // commits the delete and the insert.
        if (!inserted.isEmpty()) {
            mDb.setTransactionSuccessful();
        }
        return inserted;
        } finally {
            mDb.endTransaction();
        }

    }

    /**
     * Copies stored values of one cart line into the given orderDetail and returns that same
     * object. When no row matches, or reading a column throws, fields not yet set keep their
     * earlier values. Only the first matching row is read.
     */
    public OrderDetail getProductInfo(String company, String customer, String shipto, OrderDetail orderDetail) {
        // read the cart values of the product into orderDetail

        String returnFlag;
        String query;
        // This preference is read on each call, unlike quickOrderTimeStamp.
        boolean addToShoppingCart=myPreferences.isAddToShoppingCart();
        String whereClause="";

            String cartQueryString = S2kUtility.getCartQueryString(company, customer, shipto, orderDetail.getItemNumber().trim(),
                    "@S2kShoppingCart", "");

            if(addToShoppingCart) {
                // In add-to-shopping-cart mode the line is found by docid alone, but the return
                // condition below is still added.
                whereClause = " where docid ='" + orderDetail.getDocid() + "'";
            }
            else {
                // Otherwise the line is found by cart MATCH, shipto, exact item number and
                // company. Different uoms of the item are not told apart, so the first one
                // returned is used.
                whereClause = " where " + FTS_VIRTUAL_TABLE + " MATCH '" + cartQueryString + "'"
                        + S2kUtility.getShiptoQueryString(shipto) + " and " + KEY_ITEM + "='" + orderDetail.getItemNumber().trim()
                        + "' and " + KEY_CMP+"="+ "'"+company+"'";
            }

        if (orderDetail.getAllowReturn().trim().equalsIgnoreCase("Y")) {
            returnFlag = " and " + KEY_RETURN
                    + "=" + "'Y'";
        } else {
            returnFlag = " and " + KEY_RETURN
                    + "<>" + "'Y'";
        }

                // Every column read below must appear in this select list, because
                // getColumnIndexOrThrow throws for a missing column and the catch leaves
                // orderDetail partly updated.
                query = "SELECT " + KEY_ITEM + "," + KEY_PRICE + "," + KEY_LINEPRICE + "," + KEY_LINEDISCOUNT + "," + KEY_OPRICE
                        + "," + KEY_UGUIDE + "," + KEY_RETURN + "," +
                        KEY_FROMSERIAL + "," + KEY_TOSERIAL + "," + KEY_CREDITREASON + "," + KEY_SPLITBYLOC
                        + "," + KEY_GENERALCOMMENTS + "," + KEY_INTERNALCOMMENTS + "," + KEY_OVERRIDEPRICEFLAG
                        + "," + KEY_ORDERNUMBER + "," + KEY_BACKORDNUMBER + "," + KEY_LINENUMBER + "," + KEY_QTY
                        + "," + KEY_TOTALPIECES+ "," + KEY_TOTALWEIGHT + "," + KEY_SALETYPE+" from " + FTS_VIRTUAL_TABLE
                        + whereClause + returnFlag;

        // use an explicit cursor window so it can be released together with the cursor
        CursorWindow cursorWindow = new CursorWindow("cursorWindow");
        SQLiteCursor cursor = (SQLiteCursor) mDb.rawQuery(query, null);
        // getCount below fills this window, so it must be set first.
        cursor.setWindow(cursorWindow);

        try {
            Log.v(LOG_TAG," query" + query);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                orderDetail.setQuantity(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_QTY)));

                orderDetail.setPrice(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_PRICE)));

                orderDetail.setLinePrice(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_LINEPRICE)));

                orderDetail.setLineDiscount(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_LINEDISCOUNT)));

                orderDetail.setOverridePrice(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_OPRICE)));

                orderDetail.setAllowReturn(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_RETURN)));

                orderDetail.setFromSerialNumber(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_FROMSERIAL)));

                orderDetail.setToSerialNumber(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_TOSERIAL)));

                orderDetail.setCreditReasonCode(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_CREDITREASON)));

                orderDetail
                        .setSplitByLoc(cursor.getString(cursor
                                .getColumnIndexOrThrow(KEY_SPLITBYLOC)));

                orderDetail.setGeneralComments(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_GENERALCOMMENTS)));

                orderDetail.setInternalComments(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_INTERNALCOMMENTS)));

                // The stored flag turns into a boolean: "Y" in any case after trim is true, and
                // anything else is false.
                if (cursor.getString(
                        cursor.getColumnIndexOrThrow(KEY_OVERRIDEPRICEFLAG))
                        .trim().equalsIgnoreCase("Y")) {
                    orderDetail.setOverridePriceFlag(true);
                } else {
                    orderDetail.setOverridePriceFlag(false);
                }

                orderDetail.setOrderNo(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_ORDERNUMBER)));

                orderDetail.setBackOrdNo(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_BACKORDNUMBER)));

                orderDetail.setLineNo(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_LINENUMBER)));

                orderDetail.setTotalPieces(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_TOTALPIECES)));
                orderDetail.setTotalWeight(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_TOTALWEIGHT)));

                orderDetail.setSaleType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_SALETYPE)));

            }

        } catch (Exception ex) {
            Log.w(LOG_TAG, ex);
        } finally {
            // The window is cleared and closed, and then the cursor, whether the read succeeded or
            // threw.
            cursorWindow.clear();
            cursorWindow.close();
            cursor.close();
        }

        return orderDetail;

    }

    /**
     * Returns an open cursor already on its first row, and the caller must close it. Conditions
     * are added in this order: quantity rule, optional not-fully-ordered rule, cart MATCH with an
     * optional search term, shipto text, customer, and optional no-returns rule. Rows join
     * Department on company and department, so lines without a matching department are left out.
     */
    public Cursor getItems(Account account, String searchStr, String cartId, boolean showDepartment,
                           boolean neverOrdered, boolean showReturn) throws SQLException {
        // Search for items
        String query = "";
        Cursor cursor = null;
        if (cartId.trim().equals("")) {
            // An empty cart id means the shopping cart.
            cartId = "@S2kShoppingCart"; // use the shopping cart when no cart is given
        }

        String cartQueryString = S2kUtility.getCartQueryString(account.getCompany().trim(), account.getCustomer().trim(), account.getShipto().trim(), "", cartId.trim(), "");

        // replace hyphens, double quotes and single quotes with spaces for the full text search
        searchStr = searchStr.trim().replaceAll("-", " ").trim();
        // Hyphens, double quotes and single quotes become spaces, because they would change the
        // FTS query or end the SQL string literal. For example "A-100" is searched as "A 100".
        searchStr = searchStr.trim().replaceAll("\"", " ").trim();
        searchStr = searchStr.trim().replaceAll("'", " ").trim();


        // With a search term the MATCH text is the cart query followed by "searchData:" and the
        // term. In FTS syntax a column prefix applies only to the term right after it. With no
        // term, the cart query alone is used.
        query = " and " + FTS_VIRTUAL_TABLE + " MATCH '"
                + ((!searchStr.trim().equals("")) ? cartQueryString + KEY_SEARCH + ":"
                + searchStr.trim() + " " : cartQueryString) + "'"
                + S2kUtility.getShiptoQueryString(account.getShipto().trim()) + " and "
                + KEY_CUST + "=" + "'" + account.getCustomer() + "'";

        String notReturn = "";
        if (!showReturn) {
            // When returns are hidden, only lines whose return column is exactly '' are kept, so
            // any non-empty value, not only "Y", is filtered out.
            notReturn = " and " + KEY_RETURN + "=" + "''";

        }
        // With order verification, a line with an empty quantity still appears when its ordered
        // quantity is not empty.
        String allowEmptyQty = (orderVerification) ? " or " + KEY_ORDQTY
                + "<>" + "''" : "";
        String notFullyOrdered = "";
        // When neverOrdered is false, only lines whose quantity compares below the ordered
        // quantity are listed.
        if (!neverOrdered) {
            // additional condition, qty < ordered qty
            notFullyOrdered = " and " + KEY_QTY + "<" + KEY_ORDQTY;

        }

        // an item with quantity "" is disabled, unless order verification allows it
        String qtyDetail = KEY_QTY + "<>''"
                + allowEmptyQty;

        String detailQuery;
        // The header query gives one row per distinct department combination: _id 0, blank or zero
        // line fields, return 'Y', and the department name as both name and sortSeq. Its columns
        // must stay in the same order as detailQuery's for the union to line up.
        String emptyQuery;

        // department header rows
        emptyQuery = "SELECT 0 as _id,"
                + KEY_STATUS
                + ","
                + FTS_VIRTUAL_TABLE
                + "."
                + KEY_CMP
                + " as company"
                + ","
                + KEY_CUST
                + ","
                + KEY_SHIP
                + ","
                + KEY_DEPT
                + ","
                + KEY_CART
                + ","
                + "'' as "
                + KEY_LOC
                + ","
                + "'' as "
                + KEY_ITEM
                + ","
                + "'' as "
                + KEY_TAXABLE
                + ","
                + "'' as "
                + KEY_QTY
                + ","
                + "'' as "
                + KEY_UOM
                + ","
                + "0.0 as "
                + KEY_UOMCNV
                + ","
                + "'' as "
                + KEY_UMDESC
                + ","
                + "'' as "
                + KEY_CITEM
                + ","
                + "'' as "
                + KEY_DESC1
                + ","
                + "'' as "
                + KEY_DESC2
                + ","
                + "'' as "
                + KEY_DESC3
                + ","
                + "'' as "
                + KEY_SPLITBYLOC
                + ","
                + "0.0 as "
                + KEY_PRICE
                + ","
                + "0.0 as "
                + KEY_LINEPRICE
                + ","
                + "0.0 as "
                + KEY_LINEDISCOUNT
                + ","
                + "0.0 as "
                + KEY_COST
                + ","
                + "'' as "

                + KEY_UGUIDE
                + ","
                + "0.0 as "
                + KEY_OPRICE
                + ","
                + "'Y' as "
                + KEY_RETURN
                + ","
                + "'' as "
                + KEY_GENERALCOMMENTS
                + ","
                + "'' as "
                + KEY_INTERNALCOMMENTS
                + ","
                + "'' as "
                + KEY_WEIGHTTYPE
                + ","
                + "'' as "
                + KEY_STDUOM
                + ","
                + "0.0 as "
                + KEY_UNITPRICE
                + ","
                + "0.0 as "
                + KEY_STDWEIGHT
                + ","
                + "'' as "
                + KEY_OVERRIDEPRICEFLAG
                + ","
                + "'' as "
                + KEY_ORDERNUMBER
                + ","
                + "'' as "
                + KEY_BACKORDNUMBER
                + ","
                + "'' as "
                + KEY_LINENUMBER
                + ","
                + "'' as "
                + KEY_CREDITREASON
                + ","
                + "'' as "
                + KEY_SMALLIMAGE
                + ","
                + "'' as "
                + KEY_LARGEIMAGE
                + ","
                + "'' as "
                + KEY_PRICESOURCE
                + ","
                + "0.0 as "
                + KEY_PROMOEXPDATE
                + ","
                + "'' as "
                + KEY_QTYUPDATETIME
                + ","
                + "'' as "
                + KEY_NEWITEMEXPDATE
                + ","
                + "'' as "
                + KEY_ORDQTY
                + ","
                + "'' as "
                + KEY_CREATEDTIMESTAMP
                + ","
                + "0.0 as "
                + KEY_TOTALWEIGHT
                + ","
                + "0.0 as "
                + KEY_TOTALPIECES
                + ","
                + "'' as "
                + KEY_EXPIRYDATE + "," + "0.0 as " + KEY_STOCKUOMCNV
                + "," + "'' as " + KEY_SALETYPE + ","
                + "name,name as sortSeq" +

                " from " + FTS_VIRTUAL_TABLE + " inner join Department on "
                + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "=Department.company and "
                + FTS_VIRTUAL_TABLE + "." + KEY_DEPT + "=Department.deptartment where " + "("
                + qtyDetail + ")"

                + notFullyOrdered + query + notReturn;

        // Detail rows use docid as _id and '' as name. sortSeq comes from the joined Department
        // name, so each line sorts together with its department's header row.
        detailQuery = "SELECT docid as _id,"
                + KEY_STATUS + "," +
                FTS_VIRTUAL_TABLE + "." + KEY_CMP
                + " as company," + KEY_CUST + "," + KEY_SHIP + "," + KEY_DEPT + "," + KEY_CART + "," + KEY_LOC
                + "," + KEY_ITEM + "," + KEY_TAXABLE + "," + KEY_QTY + "," + KEY_UOM + "," + KEY_UOMCNV + ","
                + KEY_UMDESC + "," + KEY_CITEM + "," + KEY_DESC1 + "," + KEY_DESC2 + "," + KEY_DESC3 + ","
                + KEY_SPLITBYLOC + "," + KEY_PRICE + "," + KEY_LINEPRICE + "," + KEY_LINEDISCOUNT + "," +
                KEY_COST + ","
                + KEY_UGUIDE + "," + KEY_OPRICE + "," + KEY_RETURN + ","

                + KEY_GENERALCOMMENTS + "," + KEY_INTERNALCOMMENTS + "," + KEY_WEIGHTTYPE + "," + KEY_STDUOM + ","
                + KEY_UNITPRICE + "," + KEY_STDWEIGHT + "," + KEY_OVERRIDEPRICEFLAG + "," + KEY_ORDERNUMBER
                + "," + KEY_BACKORDNUMBER + "," + KEY_LINENUMBER + "," + KEY_CREDITREASON + ","
                + KEY_SMALLIMAGE + "," + KEY_LARGEIMAGE + "," + KEY_PRICESOURCE + "," + KEY_PROMOEXPDATE + ","
                + KEY_QTYUPDATETIME + "," + KEY_NEWITEMEXPDATE + "," + KEY_ORDQTY + "," + KEY_CREATEDTIMESTAMP +
                "," + KEY_TOTALWEIGHT + "," + KEY_TOTALPIECES + "," + KEY_EXPIRYDATE + "," + KEY_STOCKUOMCNV
                + "," + KEY_SALETYPE + "," + "''" + " as name,name as sortSeq" +

                " from " + FTS_VIRTUAL_TABLE + " inner join Department on "
                + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "=Department.company and "
                + FTS_VIRTUAL_TABLE + "." + KEY_DEPT + "=Department.deptartment where " + "(" + qtyDetail
                + ")"

                + notFullyOrdered + query + notReturn;

        if (showDepartment) {
            // Sorting by sortSeq, department, return DESC and item places each header first within
            // its department: its return 'Y' sorts before '' and its empty item sorts before any
            // item. Return lines then come before sale lines.
            query = emptyQuery + " union " + detailQuery
                    + " order by sortSeq," + KEY_DEPT + ","+KEY_RETURN+" DESC,"+KEY_ITEM + "," + KEY_UOM + ","
                    + KEY_OVERRIDEPRICEFLAG + "," + KEY_OPRICE; // for
            // sorting
        } else {

            // "First to Last" lists the oldest created lines first, and "Last to First" the newest
            // first; both put return lines first. Any other setting lists newest first without
            // grouping returns. All three keep only rows updated at or after quickOrderTimeStamp.
            if (myPreferences.getShoppingCartProductDisplaySeq().equalsIgnoreCase("First to Last")) {
                query = detailQuery
                        + " and " + KEY_TIMESTAMP + ">='" + quickOrderTimeStamp + "' order by " + KEY_RETURN+" DESC,"+  KEY_CREATEDTIMESTAMP + " ASC";
            }

            else if (myPreferences.getShoppingCartProductDisplaySeq().equalsIgnoreCase("Last to First")) {
                query = detailQuery
                        + " and " + KEY_TIMESTAMP + ">='" + quickOrderTimeStamp + "' order by " + KEY_RETURN+" DESC,"+ KEY_CREATEDTIMESTAMP + " desc";
            } else {
                query = detailQuery
                        + " and " + KEY_TIMESTAMP + ">='" + quickOrderTimeStamp + "' order by " + KEY_CREATEDTIMESTAMP + " desc";


            }
        }
        Log.v(LOG_TAG, query);
        // The cursor is returned open and on its first row, so a caller reading rows should check
        // getCount or isAfterLast before calling getDetail.
        cursor = mDb.rawQuery(query, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;

    }

    /**
     * Builds an OrderDetail from the cursor's current row. It works on both getItems row shapes
     * because the header and detail queries expose the same column names. Each call also runs one
     * Inventory query to fill onHand.
     */
    public OrderDetail getDetail(Cursor cursor) {
        OrderDetail orderDetail = new OrderDetail();
        // _id is the docid for detail rows and 0 for department header rows.
        orderDetail.setDocid(cursor.getString(cursor
                .getColumnIndexOrThrow("_id")));
        orderDetail
                .setCompany(cursor.getString(cursor.getColumnIndexOrThrow("company")));

        orderDetail.setCustomer(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CUST)));
        orderDetail.setShipto(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SHIP)));
        orderDetail.setDepartment(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DEPT)));
        orderDetail.setLocation(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_LOC)));
        orderDetail.setCartId(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CART)));
        orderDetail.setItemNumber(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_ITEM)));
        orderDetail.setCustomerItem(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CITEM)));
        orderDetail.setUom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM)));
        orderDetail.setPkgdesc(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_UMDESC)));
        orderDetail.setDesc1(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DESC1)));
        orderDetail.setDesc2(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DESC2)));
        orderDetail.setDesc3(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DESC3)));
        orderDetail.setPrice(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_PRICE)));
        orderDetail.setLinePrice(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_LINEPRICE)));
        orderDetail.setLineDiscount(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_LINEDISCOUNT)));

        orderDetail.setCost(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_COST)));

        // The department code is copied into pBook as well as into department.
        orderDetail.setpBook(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DEPT)));

        // "name" holds the department name on header rows and '' on detail rows, so pBookDesc
        // tells the two apart.
        orderDetail.setpBookDesc(cursor.getString(cursor
                .getColumnIndexOrThrow("name")));

        orderDetail.setQuantity(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_QTY)));

        orderDetail.setOverridePrice(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_OPRICE)));

        orderDetail.setTaxable(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_TAXABLE)));

        orderDetail.setAllowReturn(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_RETURN)));

        orderDetail
                .setSplitByLoc(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_SPLITBYLOC)));

        orderDetail.setUomCnv(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_UOMCNV)));

        orderDetail.setStockingUomCnv(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_STOCKUOMCNV)));

        // convert the stock quantity into the selected uom
        double returnUomCnv = orderDetail.getStockingUomCnv()/orderDetail.getUomCnv();
        // getQtyAvailable returns the Inventory onHand for company, location and item, with
        // negatives and a missing row both giving 0.
        double stockQty=getQtyAvailable(orderDetail.getCompany(),orderDetail.getCustomer(),orderDetail.getShipto(),orderDetail.getLocation(),orderDetail.getItemNumber(),orderDetail.getUomCnv());


        // On-hand stock is shown in the line's uom by scaling with stockUomCnv/uomCnv and
        // rounding. For example onHand 10, stockUomCnv 1 and uomCnv 12 give 10 × 1/12 = 0.8333,
        // shown as 0.83.
        orderDetail
                .setOnHand(Double.valueOf(df.format(stockQty*returnUomCnv)));

        orderDetail.setWeightType(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_WEIGHTTYPE)));

        orderDetail.setStdUom(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_STDUOM)));

        orderDetail.setStdWeight(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_STDWEIGHT)));

        orderDetail.setUnitPrice(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_UNITPRICE)));

        orderDetail
                .setGeneralComments(cursor.getString(cursor.getColumnIndexOrThrow(KEY_GENERALCOMMENTS)));

        orderDetail
                .setInternalComments(cursor.getString(cursor.getColumnIndexOrThrow(KEY_INTERNALCOMMENTS)));

        if (cursor
                .getString(
                        cursor.getColumnIndexOrThrow(KEY_OVERRIDEPRICEFLAG))
                .trim().equalsIgnoreCase("Y")) {
            orderDetail.setOverridePriceFlag(true);
        } else {
            orderDetail.setOverridePriceFlag(false);
        }

        orderDetail
                .setOrderNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDERNUMBER)));

        orderDetail
                .setBackOrdNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BACKORDNUMBER)));

        orderDetail
                .setLineNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LINENUMBER)));

        orderDetail.setCreditReasonCode(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CREDITREASON)));

        orderDetail.setSmallImage(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SMALLIMAGE)));

        orderDetail.setLargeImage(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_LARGEIMAGE)));

        orderDetail.setPriceSource(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_PRICESOURCE)));
        // The promo expiry is read as an int, although addToCart binds it as a double.
        orderDetail.setPromoExpireDate(cursor.getInt(cursor
                .getColumnIndexOrThrow(KEY_PROMOEXPDATE)));

        orderDetail.setQtyUpdateTimeStamp(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_QTYUPDATETIME)));

        orderDetail.setNewItemExp(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_NEWITEMEXPDATE)));

        orderDetail.setOrderedQuantity(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_ORDQTY)));

        orderDetail.setCreatedTimeStamp(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CREATEDTIMESTAMP)));

        orderDetail.setTotalWeight(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_TOTALWEIGHT)));

        orderDetail.setTotalPieces(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_TOTALPIECES)));

        orderDetail.setExpiryDate(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_EXPIRYDATE)));

        orderDetail.setSaleType(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SALETYPE)));

        return orderDetail;

    }

    // order totals of the shopping cart, optionally limited to one department
    public SummaryInfo getOrderSummary(Account account, String dept) {
        // calculate order total based on price, discount and tax
        Double price = 0.0, lineCost = 0.0, taxableTotal = 0.0, subTotal = 0.0, discount = 0.0;
        // Running totals: subTotal is the signed extended price before discount (returns
        // negative), taxableTotal and tax are taken after the order discount, totalCost is
        // extended cost, lineCount counts lines, totalUnit sums sold units and returnQty sums
        // returned units.
        Double tax = 0.0, orderTotal = 0.0, lineCount = 0.0, totalCost = 0.0, totalUnit = 0.0;
        double qty = 0.0, returnQty = 0.0;

        SummaryInfo item;

        // getTaxRate may overwrite the account's tax percentages with a TaxRate row before any
        // line is priced, and returns the same account object.
        account = getTaxRate(account);
        // Make sure cart ID is shopping Cart for this query
        String cartQueryString = S2kUtility.getCartQueryString(account.getCompany().trim(), account.getCustomer().trim(), account.getShipto().trim(), "", "@S2kShoppingCart", "");
        // Only shopping-cart lines for the account's company, customer and shipto are read, and
        // lines with an empty quantity are excluded here.
        String query = "SELECT " + KEY_ITEM + "," + KEY_QTY + "," + KEY_PRICE + ","
                + KEY_COST + "," + KEY_RETURN + "," + KEY_TAXABLE + ","
                + KEY_SPLITBYLOC + "," + KEY_OVERRIDEPRICEFLAG + ","
                + KEY_OPRICE + "," + KEY_UNITPRICE + "," + KEY_TOTALPIECES + "," + KEY_TOTALWEIGHT + "," + KEY_STDWEIGHT + "," + KEY_WEIGHTTYPE

                + " from " + FTS_VIRTUAL_TABLE + " where " + FTS_VIRTUAL_TABLE
                + " MATCH '" + cartQueryString + "'"
                + S2kUtility.getShiptoQueryString(account.getShipto().trim()) +
                // lines with an empty qty are left out of the summary
                " and " + KEY_QTY + "<>" + "''";

        if (!dept.trim().equals("")) {
            // A non-empty dept limits the totals to that one department code.
            query = query + " and " + KEY_DEPT + "=" + "'" + dept.trim() + "'";
        }

        Cursor cursor = mDb.rawQuery(query, null);
        // An empty cart leaves every total at zero, but the tax and unit-text steps after the loop
        // still run.
        if (cursor.moveToFirst()) {
            do {
                OrderDetail orderDetail = new OrderDetail();
                orderDetail.setItemNumber(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_ITEM)));

                orderDetail.setQuantity(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_QTY)));

                orderDetail
                        .setOverridePrice(cursor.getDouble(cursor
                                .getColumnIndexOrThrow(KEY_OPRICE)));

                orderDetail.setPrice(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_PRICE)));

                orderDetail.setCost(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_COST)));

                orderDetail.setAllowReturn(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_RETURN)));

                orderDetail.setTaxable(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_TAXABLE)));

                orderDetail.setSplitByLoc(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_SPLITBYLOC)));

                orderDetail.setUnitPrice(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_UNITPRICE)));

                orderDetail.setTotalPieces(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_TOTALPIECES)));
                orderDetail.setTotalWeight(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_TOTALWEIGHT)));
                orderDetail.setStdWeight(cursor.getDouble(cursor
                        .getColumnIndexOrThrow(KEY_STDWEIGHT)));
                orderDetail.setWeightType(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_WEIGHTTYPE)));

                if (cursor
                        .getString(
                                cursor.getColumnIndexOrThrow(KEY_OVERRIDEPRICEFLAG))
                        .trim().equalsIgnoreCase("Y")) {
                    orderDetail.setOverridePriceFlag(true);

                } else {
                    orderDetail.setOverridePriceFlag(false);
                }

                if (!orderDetail.getQuantity().trim().equals("")) {
                    // Each line with a quantity adds one to lineCount, however many locations it
                    // is split over.
                    lineCount++;
                    double finalPrice = 0.0;
                    // finalPrice is the override price when the flag is set, otherwise the normal
                    // price. It is used only for lines that are not catch-weight.
                    if (orderDetail.isOverridePriceFlag()) {
                        finalPrice = orderDetail.getOverridePrice();
                    } else {
                        finalPrice = orderDetail.getPrice();
                    }

                    // A non-empty splitByLoc is parsed as a JSON array of OrderByLocation.
                    // Otherwise a single entry holding the whole line quantity is made, so the
                    // loop below always has at least one location.
                    Gson gson = new Gson();
                    Type orderByLocationType = new TypeToken<ArrayList<OrderByLocation>>() {
                    }.getType();
                    ArrayList<OrderByLocation> locationArray = new ArrayList<OrderByLocation>(); // this is if the item
                    // is not split by location

                    if (!orderDetail.getSplitByLoc().trim()
                            .equals("")) {
                        locationArray = gson.fromJson(orderDetail
                                        .getSplitByLoc().trim(),
                                orderByLocationType);
                    } else {
                        OrderByLocation orderByLocation = new OrderByLocation();
                        orderByLocation.setOrderQty(orderDetail.getQuantity().trim());
                        locationArray.add(orderByLocation);

                    }
                    // price is reset for each line, so a location whose quantity is empty adds
                    // nothing.
                    price = 0.0;
                    for (OrderByLocation orderByLocation : locationArray) {

                        if (!orderByLocation.getOrderQty().trim()
                                .equals("")) {// an empty qty would fail Double.parseDouble
                            qty = Double.parseDouble(orderByLocation
                                    .getOrderQty().trim());

                            // oPrice is a price per unit of weight. An override price is converted
                            // by dividing by the standard weight, for example override 30 with
                            // stdWeight 10 gives 3.
                            double oPrice = orderDetail.getUnitPrice();
                            if (orderDetail.isOverridePriceFlag()) {
                                // need to find unit price for override price
                                oPrice = orderDetail.getOverridePrice() / orderDetail.getStdWeight();
                            }

                            // Catch-weight pricing compares the captured pieces to the location
                            // quantity. Example with stdWeight 10, totalWeight 42, totalPieces 4
                            // and oPrice 3: qty 4 gives 126; qty 6 adds 2 × 10 × 3, giving 186;
                            // qty 2 gives 2 × 10 × 3 = 60. These results are not rounded here.
                            if (orderDetail.getWeightType().trim().equals("C") && orderDetail.getTotalWeight() != 0) {

                                if (orderDetail.getTotalPieces() == qty) {
                                    // the line price should be the total weight with the unit price
                                    price = orderDetail.getTotalWeight() * oPrice;
                                } else if (orderDetail.getTotalPieces() < qty) {
                                    // the line price should be the total weight with the unit price + extra partial
                                    // weight.

                                    double partialPieces = qty - orderDetail.getTotalPieces();
                                    double partialWeight = partialPieces * orderDetail.getStdWeight();

                                    price = orderDetail.getTotalWeight() * oPrice + partialWeight * oPrice;
                                } else if (orderDetail.getTotalPieces() > qty) {
                                    // the whole line price should be partial weight with the unit price
                                    double partialWeight = qty * orderDetail.getStdWeight();
                                    price = partialWeight * oPrice;

                                }
                            } else {// not catch weight

                                // Non-catch-weight lines are quantity times finalPrice, rounded.
                                // For example 3 × 2.499 = 7.497, stored as 7.5.
                                price = Double.valueOf(df.format(Double.parseDouble(orderByLocation.getOrderQty().trim()) * finalPrice));
                            }

                            // Extended cost is quantity times unit cost, rounded to two decimals.
                            lineCost = Double.valueOf(df.format(Double
                                    .parseDouble(orderByLocation.getOrderQty()
                                            .trim())
                                    * orderDetail.getCost()));

                            // A return line turns negative, so it lowers subTotal and tax, and its
                            // quantity goes to returnQty instead of totalUnit.
                            if (orderDetail.getAllowReturn().equalsIgnoreCase("Y")) {
                                price = price * -1;
                                returnQty = returnQty + qty;
                            } else {
                                totalUnit = totalUnit + qty;
                            }

                            // subTotal and totalCost are rounded after each addition, so per-line
                            // rounding builds up in the totals.
                            subTotal = Double.valueOf(df.format(price + subTotal));
                            totalCost = Double.valueOf(df.format(lineCost + totalCost));

                            // Tax is taken on the price after the order discount. For example 100
                            // with an order discount of 0.05 gives 100 − 5 = 95.
                            price = price
                                    - Double.valueOf(df.format(price
                                    * account.getOrdDiscount()));
                            // calculate tax amount
                            double currentStateTaxRate = account.getStateTaxPercent();

                            // With multiple state tax, the override state replaces the ship-to
                            // state when present. A ProductTax row not charging tax (-1) makes
                            // this line non-taxable; no row (0) keeps the account's state rate;
                            // any other sequence looks up the MultiStateTax rate, which is 0 when
                            // not found.
                            if (this.multipleStateTax) {
                                String tempShipToState = account.getSstate().trim();
                                if (!account.getOverrideState().trim().isEmpty()) { //if there is an override state, use it instead
                                    tempShipToState = account.getOverrideState().trim();
                                }
                                int taxSeq = getTaxSeq(account.getCompany(), account.getLocation(), orderDetail.getItemNumber(), tempShipToState);
                                if (taxSeq == -1) {
                                    orderDetail.setTaxable("");
                                } else if (taxSeq != 0) {
                                    currentStateTaxRate = getStateTaxRate(account.getCompany(), tempShipToState, taxSeq);
                                }

                            }
                            // Only lines still marked "Y" count. Each of the four tax parts is
                            // rounded separately before it is added.
                            if (orderDetail.getTaxable().trim().equals("Y")) {
                                taxableTotal = Double.valueOf(df.format(price + taxableTotal));
                                //calculate the tax here using account tax rate

                                double stateTaxAmount = Double.valueOf(df.format(price * currentStateTaxRate));

                                double countyTaxAmount = Double.valueOf(df.format(price * account.getCountyTaxPercent()));

                                double loc1TaxAmount = Double.valueOf(df.format(price * account.getLoc1taxPercent()));

                                double loc2TaxAmount = Double.valueOf(df.format(price * account.getLoc2taxPercent()));


                                tax = tax
                                        + stateTaxAmount
                                        + countyTaxAmount
                                        + loc1TaxAmount
                                        + loc2TaxAmount;
                            }

                        }
                    }
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        // Without line tax, tax is recomputed on the whole taxable total with the account's state
        // rate. Per-item state rates found above therefore do not reach the result; only their
        // effect on which lines are taxable remains.
        if (!this.useLineTax) {
            //calculate the tax for the entire taxable total using the account tax rate
            double stateTaxAmount = Double.valueOf(df.format(taxableTotal * account.getStateTaxPercent()));
            double countyTaxAmount = Double.valueOf(df.format(taxableTotal * account.getCountyTaxPercent()));
            double loc1TaxAmount = Double.valueOf(df.format(taxableTotal * account.getLoc1taxPercent()));
            double loc2TaxAmount = Double.valueOf(df.format(taxableTotal * account.getLoc2taxPercent()));


            tax = stateTaxAmount
                    + countyTaxAmount
                    + loc1TaxAmount
                    + loc2TaxAmount;
        }


        // a tax amount saved in the preferences takes precedence over the calculated tax
        Double newTax = !myPreferences.getTaxAmount().trim().equals("") ? Double.valueOf(myPreferences.getTaxAmount().trim()) : tax;

        // The order discount is a fraction of subTotal. For example subTotal 200 and ordDiscount
        // 0.1 give discount 20 and orderTotal 200 − 20 + tax, rounded.
        discount = Double.valueOf(df.format(subTotal * account.getOrdDiscount()));
        Double discountPct = account.getOrdDiscount();
        orderTotal = subTotal - discount + newTax;

        orderTotal = Double.valueOf(df.format(orderTotal));

        item = new SummaryInfo();
        item.setSubTotal(subTotal);
        item.setTax(newTax);
        item.setDiscount(discount);
        item.setDiscountPct(discountPct);
        item.setOrderTotal(orderTotal);
        item.setLineCount(lineCount);
        item.setTotalCost(totalCost);
        // The stored unit total includes returned units, while the text below shows sold and
        // returned units separately.
        item.setTotalUnit(totalUnit + returnQty);


        String unit = qtyFormat.format(totalUnit)
                + " Unit(s) Sold";
        // if there are return items, show the number of return items in the cart
        String returnTxt = "";
        // For example 5 sold and 2 returned give the sold text with " [2 Return]" appended, each
        // count formatted by qtyFormat.
        if (returnQty != 0) {
            returnTxt = " [" + qtyFormat.format(returnQty) + " Return]";
        }
        item.setUnitTxt(returnQty != 0 ? unit + returnTxt : unit);
        return item;

    }
    /**
     * Runs only when the account's override name is non-empty, but looks up TaxRate by the
     * override state. When a row is found, the account's four tax percentages are replaced from
     * the first row; otherwise the account is left unchanged.
     */
    private Account getTaxRate(Account account){
        if(!account.getOverrideName().trim().isEmpty()) { //if it is empty, use the state tax rate in the account profile.
            String query="SELECT * FROM TaxRate WHERE company=? and state=?";

            Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(account.getCompany()), String.valueOf(account.getOverrideState())});

            if(cursor!=null && cursor.getCount()>0){
                cursor.moveToFirst();
                account.setStateTaxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow("stateTaxPercent")));
                account.setCountyTaxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow("countyTaxPercent")));
                account.setLoc1taxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow("loc1taxPercent")));
                account.setLoc2taxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow("loc2taxPercent")));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return account;
    }

    /**
     * Returns the taxSeq of the first matching ProductTax row when its chargeTax is "Y", -1 when
     * that row does not charge tax, and 0 when no row exists. getOrderSummary reads these three
     * cases differently.
     */
    private int getTaxSeq(String company,String location, String item, String state) {
        int taxSeq=-1;
        String query="SELECT taxSeq,chargeTax FROM ProductTax WHERE company=? AND location=? AND item=? AND state=?";

        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(location), String.valueOf(item), String.valueOf(state)});

        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            if(cursor.getString(cursor.getColumnIndexOrThrow("chargeTax")).trim().equalsIgnoreCase("Y")) {
                taxSeq = cursor.getInt(cursor.getColumnIndexOrThrow("taxSeq"));
            }
        }   else{

            taxSeq=0; //return 0 if there is no tax info in the ProductTax table
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return taxSeq;
    }

    /**
     * taxSeq is an int added directly into the SQL text, and the first matching rate is returned.
     * With no match the rate is 0.
     */
    private double getStateTaxRate(String company,String state, int taxSeq) {
        double taxRate=0;
        String query = "SELECT taxRate FROM MultiStateTax WHERE company=? AND state=? AND taxSeq="+taxSeq;

        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(state)});

        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            taxRate=   cursor.getDouble(cursor.getColumnIndexOrThrow("taxRate"));

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return  taxRate;
    }

    /**
     * Expects JSON holding success, taxAmount and orderDetailList. On success each listed line is
     * updated by docid with its new price, line price, line discount, taxable flag, price code and
     * price source. It returns "true" when success was read as true, otherwise "".
     */
    public String onlineCartReprice(String inputJson) {
        // update the cart prices and the tax amount from the online reprice response
        String orderDetailJSON = "";

        String taxAmt = "";
        boolean success = false;
        ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
        Gson gson = new Gson();

        try {
            JSONObject json = new JSONObject(inputJson);
            // Parse errors are logged and leave success false and the list empty, so no lines are
            // updated.
            success = json.getBoolean("success");
            if (success) {
                // get taxAmt and orderDetail list
                taxAmt = json.getString("taxAmount");
                orderDetailJSON = json.getString("orderDetailList");
                Type orderDetailType = new TypeToken<ArrayList<OrderDetail>>() {
                }.getType();
                orderDetailList = gson.fromJson(
                        orderDetailJSON, orderDetailType);

            }

        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (JSONException js) {
            js.printStackTrace();

        }

        for (OrderDetail orderItem : orderDetailList) {

            String query = "UPDATE " + FTS_VIRTUAL_TABLE + " set "
                    + KEY_PRICE + "=?" + " , "
                    + KEY_LINEPRICE + "=?" + " , "
                    + KEY_LINEDISCOUNT + "=?" + " , "
                    + KEY_TAXABLE + "=?" + " , "
                    + KEY_PRICECODE + "=?" + " , "
                    + KEY_PRICESOURCE + "=?"
                    + " where docid = ?";
            // Each value is bound as text through String.valueOf, and a null value becomes the
            // string "null".
            mDb.execSQL(query, new Object[]{
                    String.valueOf(orderItem.getPrice()),
                    String.valueOf(orderItem.getLinePrice()),
                    String.valueOf(orderItem.getLineDiscount()),
                    String.valueOf(orderItem.getTaxable()),
                    String.valueOf(orderItem.getPriceCode()),
                    String.valueOf(orderItem.getPriceSource()),
                    String.valueOf(orderItem.getDocid())});


        }

        S2kUtility.setSummaryInfo(mCtx);

        MyPreferences mMyPreferences = new MyPreferences(mCtx);
        // The stored tax amount is written even when empty. An empty value makes getOrderSummary
        // use its computed tax, and a non-empty one overrides it.
        mMyPreferences.setTaxAmount(taxAmt);

        return success ? "true" : ""; // empty if the response was not successful

    }

    /**
     * Writes recomputed price, line price and line discount to matching shopping-cart lines, one
     * UPDATE per entry, then refreshes the summary. Without multiple uom every cart line of the
     * item gets the same prices; with it, only the row with the entry's docid changes.
     */
    public void offlineCartReprice(ArrayList<OrderDetail> inventoryArray) {
        String multpleUomExtra = "";
        for(OrderDetail orderDetail:inventoryArray) {
            ArrayList<Object> args = new ArrayList<Object>();
            // Arguments are added in placeholder order: price, line price, line discount, item,
            // then docid only when multiple uom is on.
            args.add(String.valueOf(orderDetail.getPrice()));
            args.add(String.valueOf(orderDetail.getLinePrice()));
            args.add(String.valueOf(orderDetail.getLineDiscount()));
            args.add(orderDetail.getItemNumber().trim());
            if (this.allowMultipleUom) {
                multpleUomExtra = " and docid=?";
                args.add(String.valueOf(orderDetail.getDocid()));
            }

            // The department is passed to the cart query as well, so lines in another department
            // do not match.
            String cartQueryString = S2kUtility.getCartQueryString(orderDetail.getCompany(), orderDetail.getCustomer(), orderDetail.getShipto(),orderDetail.getItemNumber(), "@S2kShoppingCart", orderDetail.getDepartment());
            String query = "UPDATE " + FTS_VIRTUAL_TABLE + " set "
                    + KEY_PRICE + "=?" + " , "
                    + KEY_LINEPRICE + "=?" + " , "
                    + KEY_LINEDISCOUNT + "=?"

                    + " where " + FTS_VIRTUAL_TABLE + " MATCH '" + cartQueryString + "'"
                    + S2kUtility.getShiptoQueryString(orderDetail.getShipto().trim()) + " and " + KEY_ITEM + "=?"
                    + multpleUomExtra;

            Log.v(LOG_TAG,query);
            mDb.execSQL(query, args.toArray());
        }
        S2kUtility.setSummaryInfo(mCtx);
    }


    /**
     * Reads productInfo from the response as an ItemInfo and updates the row whose rowid equals
     * its trimmed docid. It returns "true" when success was true and "" otherwise. The summary is
     * refreshed in both cases.
     */
    public String updatePrice(String inputJson) {
        // update the price of one cart line from the price response
        String orderDetailJSON = "";
        boolean success = false;

        String isValid = "";
        Gson gson = new Gson();

        try {
            JSONObject jsonObject = new JSONObject(inputJson);
            success = jsonObject.getBoolean("success");
            if (success) {
                isValid = "true";
                Log.v(LOG_TAG,"Price request successful "+inputJson);
                orderDetailJSON = jsonObject.getString("productInfo");
                ItemInfo orderDetail = gson.fromJson(orderDetailJSON,
                        ItemInfo.class);
                String rowid=orderDetail.getDocid().trim();

                String query = "UPDATE " + FTS_VIRTUAL_TABLE + " set "
                        + KEY_PRICE + "=?" + " , "
                        + KEY_LINEPRICE + "=?" + " , "
                        + KEY_LINEDISCOUNT + "=?" + " , "
                        + KEY_PRICECODE + "=?" + " , "
                        + KEY_PRICESOURCE + "=?"
                        + " where " + KEY_ROWID + "=?";
                Log.v(LOG_TAG, query);
                mDb.execSQL(query, new Object[]{
                        String.valueOf(orderDetail.getPrice()),
                        String.valueOf(orderDetail.getLinePrice()),
                        String.valueOf(orderDetail.getLineDiscount()),
                        String.valueOf(orderDetail.getPriceCode()),
                        String.valueOf(orderDetail.getPriceSource()),
                        rowid});

            }


        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        } catch (SQLException s) {
            s.printStackTrace();
        } catch (JSONException js) {
            js.printStackTrace();
        }

        S2kUtility.setSummaryInfo(mCtx);
        return isValid;
    }

    // reduce available qty when completing an order, a return adds it back
    private boolean reduceAvailableQuantity(String company, String item, String loc, String qty, double uomCnv,
                                            double selectedCnvFactor,boolean isReturn, double stockUomCnv) {
        // A sale subtracts and a return adds. The amount is the line quantity converted to the
        // stocking uom and rounded. For example uomCnv 12, stockUomCnv 1 and qty "2" subtract 24.
        // A quantity that is not a number throws here, before the try, and reaches
        // adjustInventory's catch.
        String optr=isReturn?"+":"-";
        String query = "UPDATE Inventory set onHand=onHand"+optr
                + Double.valueOf(df.format(uomCnv / stockUomCnv * Double.valueOf(qty)))
                + " where company=? and location=? and itemNumber=?";
        boolean isSuccess;
        try {
            // A failed update is logged and gives false instead of throwing.
            mDb.execSQL(query, new Object[]{company.trim(), loc.trim(), item.trim()});
            isSuccess = true;
        } catch (Exception ex) {
            Log.w(LOG_TAG, ex);
            isSuccess = false;

        }
        return isSuccess;

    }


    /**
     * Reads onHand for the company, location and item from Inventory. A negative stock is reported
     * as 0, and a missing row or a query error also gives 0.
     */
    private Double getQtyAvailable(String company, String customer, String shipto, String loc, String item, Double uomCnv) {
        Double qtyAvailable = 0.0;
        Cursor cursor = null;
        try {
            cursor = mDb.query(true, "Inventory", new String[]{"onHand"}, "company=? and location=? and itemNumber=?", new String[]{company, loc, item}, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                double onHandQty = cursor.getDouble(cursor
                        .getColumnIndexOrThrow("onHand")); // get inventory quantity

                qtyAvailable = onHandQty < 0 ? 0 : onHandQty;
            }
        } catch (Exception ex) {
            Log.w(LOG_TAG, ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return qtyAvailable;
    }

    /**
     * Returns an open cursor with at most one shopping-cart line that has a quantity, so getCount
     * tells whether the cart has anything in it. The caller must close it.
     */
    public Cursor getCurrentShoppingCart(Account account) {
        // only return when cart is not empty
        String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " where "
                + FTS_VIRTUAL_TABLE + " MATCH '" + S2kUtility.getCartQueryString(account.getCompany().trim(), account.getCustomer().trim(), account.getShipto().trim(), "", "@S2kShoppingCart", "")
                + "'" + S2kUtility.getShiptoQueryString(account.getShipto().trim());
        query += " and " + KEY_QTY + "<>" + "''"; // only lines with a quantity

        query += " LIMIT 1";

        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }

        return cursor;

    }

    /**
     * Merges a new quantity into the existing line of the same key before addToCart re-inserts it.
     * The summed quantity and the existing created time are written into orderdetail. A sum of 0
     * or less keeps the row with quantity '0'; a positive sum deletes the row so it can be
     * inserted again.
     */
    public OrderDetail getAddToCartOrderQuantityForOrderVerification(OrderDetail orderdetail) {

        String multipleUomFlag="";
        boolean addToShoppingCart=this.myPreferences.isAddToShoppingCart();

        if(addToShoppingCart) {
            // The docid condition is added only in the override-price branch below.
            multipleUomFlag= " and docid='"+ orderdetail.getDocid()+"'";
        }

        String query = "";
        String returnFlag;
        if(orderdetail.getAllowReturn().trim().equalsIgnoreCase("Y")){
            returnFlag=" and return='Y'";
        }
        else{
            returnFlag=" and return<>'Y'";
        }
        if (orderdetail.isOverridePriceFlag()) {
            // With an override price, the stored override price must equal the double's text. For
            // example 4.5 matches only '4.5'.
            query = "SELECT " + KEY_QTY + ","+ KEY_CREATEDTIMESTAMP+", docid FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP
                    + " = '" + orderdetail.getCompany() + "'" + " and " + KEY_CUST + "= '"
                    + orderdetail.getCustomer() + "'"
                    + " and " + KEY_SHIP + "= '" + orderdetail.getShipto() + "'" + " and " + KEY_CART + "= '"
                    + "@S2kShoppingCart" + "'" + " and "
                    + KEY_ITEM + "= '" + orderdetail.getItemNumber() + "'" + " and " + KEY_UOM + "= '" + orderdetail.getUom() + "'" + " and "
                    + KEY_OPRICE + "=" + "'" + orderdetail.getOverridePrice() + "'"
                    + " and " + KEY_OVERRIDEPRICEFLAG + " = 'Y'" + returnFlag + multipleUomFlag;
        } else {
            query = "SELECT " + KEY_QTY + ","+ KEY_CREATEDTIMESTAMP+", docid FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP
                    + " = '" + orderdetail.getCompany() + "'" + " and " + KEY_CUST + "= '"
                    + orderdetail.getCustomer() + "'" + " and " + KEY_SHIP + "= '"
                    + orderdetail.getShipto() + "'"
                    + " and " + KEY_CART + "= '" + "@S2kShoppingCart" + "'" + " and " + KEY_ITEM
                    + "= '" + orderdetail.getItemNumber() + "'" + " and" + " " + KEY_UOM + "= '" + orderdetail.getUom() + "'"
                    + " and " + KEY_OVERRIDEPRICEFLAG + " <> 'Y'" + returnFlag;
        }

        Cursor cursor = mDb.rawQuery(query, null);

        double qty = 0;
        String createdTimeStamp = "";
        String docId = "";
        String strQty="";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            qty = cursor.getDouble(cursor.getColumnIndexOrThrow("quantity"));
            createdTimeStamp = cursor.getString(cursor.getColumnIndexOrThrow("createdTimeStamp"));
            if (!orderdetail.getQuantity().isEmpty()) {
                // For example existing 3 and new "-5" give -2: the row keeps quantity '0' and
                // orderdetail gets "-2.0".
                qty = qty + Double.valueOf(orderdetail.getQuantity());
            }
            docId = cursor.getString(cursor.getColumnIndexOrThrow("docid"));
            // a line whose qty drops to zero is kept with qty 0, otherwise it is deleted and added again

            if(qty<=0){
                query = "UPDATE " + FTS_VIRTUAL_TABLE + " SET " + KEY_QTY
                        + "='0' WHERE docid='" + docId + "'";
                mDb.execSQL(query);
                strQty=String.valueOf(qty);
            }
            else {
                if (!docId.trim().equalsIgnoreCase("")) {
                    query = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE docid='" + docId + "'";
                    mDb.execSQL(query);
                }
                strQty=String.valueOf(qty);
            }

        }
        else{ //no existing item in the cart, use the new qty
            // With no existing line, the new quantity is kept as given and the created time is
            // now.
            strQty= orderdetail.getQuantity();
            createdTimeStamp=String.valueOf(System.currentTimeMillis());

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        orderdetail.setQuantity(strQty);
        orderdetail.setCreatedTimeStamp(createdTimeStamp);
        return orderdetail;
    }


    /**
     * Finds the non-override line with the same company, customer, shipto, item, uom and return
     * kind, deletes it, and gives orderdetail the summed quantity and that line's created time.
     * For example existing 2 and new "3" give "5.0". Without a match the quantity is unchanged and
     * the created time is now.
     */
    public OrderDetail getAddToCartOrderQuantity(OrderDetail orderdetail) {

        String query = "";
        // if the item already exists without override price, delete that line and add its qty to the new qty
        String returnFlag;
        if(orderdetail.getAllowReturn().trim().equalsIgnoreCase("Y")){
            returnFlag=" and return='Y'";
        }
        else{
            returnFlag=" and return<>'Y'";
        }
        query = "SELECT " + KEY_QTY + ","+ KEY_CREATEDTIMESTAMP+", docid FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP
                + " = '" + orderdetail.getCompany() + "'" + " and " + KEY_CUST + "= '"
                + orderdetail.getCustomer() + "'" + " and " + KEY_SHIP + "= '"
                + orderdetail.getShipto() + "'"
                + " and " + KEY_CART + "= '" + "@S2kShoppingCart" + "'" + " and " + KEY_ITEM + "= '"
                + orderdetail.getItemNumber() + "'"
                + " and " + KEY_UOM + "= '" + orderdetail.getUom() + "'" + " and " + KEY_OVERRIDEPRICEFLAG
                + " <> 'Y' " + returnFlag;

        Log.v(LOG_TAG, "get new qty query " + query);
        Cursor cursor = mDb.rawQuery(query, null);

        double qty = 0;
        String createdTimeStamp = "";
        String docId = "";
        String strQty="";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            qty = cursor.getDouble(cursor.getColumnIndexOrThrow("quantity"));
            docId = cursor.getString(cursor.getColumnIndexOrThrow("docid"));
            createdTimeStamp = cursor.getString(cursor.getColumnIndexOrThrow("createdTimeStamp"));


            if (!docId.trim().equalsIgnoreCase("")) {
                query = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE docid='" + docId + "'";
                mDb.execSQL(query);
            }
            strQty=!orderdetail.getQuantity().isEmpty()?String.valueOf(qty + Double.valueOf(orderdetail.getQuantity())):String.valueOf(qty);

        }
        else{
            strQty=orderdetail.getQuantity();
            createdTimeStamp=String.valueOf(System.currentTimeMillis());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        orderdetail.setQuantity(strQty);
        orderdetail.setCreatedTimeStamp(createdTimeStamp);
        return orderdetail;
    }


    /**
     * Same merge as getAddToCartOrderQuantity, but for override-price lines: the override price
     * text must match, and the return column must equal getAllowReturn exactly. In
     * add-to-shopping-cart mode the match is also limited to the given docid.
     */
    public OrderDetail getAddToCartOverridePriceQuantity(OrderDetail orderdetail) {

        String query = "";

        String multipleUomFlag="";
        boolean addToShoppingCart=this.myPreferences.isAddToShoppingCart();


        if(addToShoppingCart) {
            multipleUomFlag= " and docid='"+ orderdetail.getDocid()+"'";
        }

        query = "SELECT " + KEY_QTY + ","+ KEY_CREATEDTIMESTAMP+", docid FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP
                + " = '" + orderdetail.getCompany() + "'" + " and " + KEY_CUST + "= '"
                + orderdetail.getCustomer() + "'"
                + " and " + KEY_SHIP + "= '" + orderdetail.getShipto() + "'" + " and " + KEY_CART + "= '"
                + "@S2kShoppingCart" + "'" + " and "
                + KEY_ITEM + "= '" + orderdetail.getItemNumber() + "'" + " and " + KEY_UOM + "= '" + orderdetail.getUom() + "'" + " and "
                + KEY_OPRICE + "=" + "'" + orderdetail.getOverridePrice() + "'" + " and " + KEY_OVERRIDEPRICEFLAG + " = 'Y'"
                + " and " + KEY_RETURN + "=" + "'" + orderdetail.getAllowReturn() + "'" + multipleUomFlag;



        Log.v(LOG_TAG, "get new qty query " + query);
        Cursor cursor = mDb.rawQuery(query, null);

        double qty = 0;
        String createdTimeStamp = "";
        String docId = "";
        String strQty="";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            qty = cursor.getDouble(cursor.getColumnIndexOrThrow("quantity"));
            docId = cursor.getString(cursor.getColumnIndexOrThrow("docid"));
            createdTimeStamp = cursor.getString(cursor.getColumnIndexOrThrow("createdTimeStamp"));


            if (!docId.trim().equalsIgnoreCase("")) {
                query = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE docid='" + docId + "'";
                mDb.execSQL(query);
            }
            strQty=!orderdetail.getQuantity().isEmpty()?String.valueOf(qty + Double.valueOf(orderdetail.getQuantity())):String.valueOf(qty);

        }
        else{
            strQty=orderdetail.getQuantity();

            createdTimeStamp=String.valueOf(System.currentTimeMillis());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        orderdetail.setQuantity(strQty);
        orderdetail.setCreatedTimeStamp(createdTimeStamp);
        return orderdetail;
    }



    /**
     * Only the two comment columns of the row with the given docid change.
     */
    public void updateProductComment(OrderDetail orderDetail) {
        String query = "UPDATE " + FTS_VIRTUAL_TABLE + " set "
                + KEY_GENERALCOMMENTS + "=?," +
                KEY_INTERNALCOMMENTS + "=?"
                + " WHERE docid = ?";


        mDb.execSQL(query, new Object[]{orderDetail.getGeneralComments(), orderDetail.getInternalComments(),
                orderDetail.getDocid()});

    }


    /**
     * Expects the cursor on its first row, because the do-while reads before moving. For each row,
     * saveCurrentQty first copies total pieces into the ordered quantity. Then quantity and
     * ordered quantity are swapped in one UPDATE, since SQL reads the old values on the right
     * side. For example qty 5 and ordered 8 become 8 and 5.
     */
    public void orderVerificationQtySwitch(Cursor cursor, boolean saveCurrentQty) {

        // swap the saved qty and the captured qty so the pricing and UI will be updated
        String query;
        if (cursor.getCount() > 0) {
            do {
                String docid = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                Log.v(LOG_TAG, "captured " + cursor.getString(cursor.getColumnIndex(KEY_TOTALPIECES)) + " verified qty " + cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDQTY)));

                if (saveCurrentQty) {
                    query = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_ORDQTY
                            + "=" + KEY_TOTALPIECES + " WHERE docid =?";
                    mDb.execSQL(query, new Object[]{String.valueOf(docid)});
                }
                query = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_QTY
                        + "=" + KEY_ORDQTY + "," + KEY_ORDQTY + "=" + KEY_QTY + " WHERE docid =?";
                mDb.execSQL(query, new Object[]{String.valueOf(docid)});

            } while (cursor.moveToNext());
        }

    }

    public void qtySwitchForCatchWeight(OrderDetail orderDetail, boolean saveCurrentQty) {

        String query = "";
        Log.v(LOG_TAG, "captured qty " + orderDetail.getTotalPieces() + " order qty " + orderDetail.getOrderedQuantity() + " qty " + orderDetail.getQuantity() + " docid " + orderDetail.getDocid());
        // The save step needs a non-empty ordered quantity and captured pieces that differ from
        // the current quantity. Short-circuit evaluation means the quantity is parsed only when
        // the earlier tests pass.
        if (saveCurrentQty && !orderDetail.getOrderedQuantity().trim().isEmpty() && orderDetail.getTotalPieces() != Double.valueOf(orderDetail.getQuantity()).doubleValue()) {
            query = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_ORDQTY
                    + "=" + KEY_TOTALPIECES + " WHERE docid =?";
            mDb.execSQL(query, new Object[]{String.valueOf(orderDetail.getDocid())});
        }

        // swap the current quantity and the ordered qty

        query = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_QTY
                + "=" + KEY_ORDQTY + "," + KEY_ORDQTY + "=" + KEY_QTY + " WHERE docid =?";
        mDb.execSQL(query, new Object[]{String.valueOf(orderDetail.getDocid())});

    }

    // update the quantity for order verification
    public void updateQuantityForVerification(String docid, String qty) {
        // a zero quantity also resets the total pieces and the total weight
        String query = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_QTY
                + "=? WHERE docid =?";

        // A quantity equal to zero, for example "0" or "0.00", also resets total pieces and total
        // weight to "0.0". The quantity itself is stored exactly as passed, and text that is not a
        // number throws NumberFormatException.
        if (Double.valueOf(qty) == 0) {
            // this is just for catch weight item.
            String strZero = String.valueOf(0.0);
            query = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_QTY + "=?," + KEY_TOTALPIECES + "='" + strZero + "', " +
                    KEY_TOTALWEIGHT + "='" + strZero + "'" + " WHERE docid =?";
        }
        mDb.execSQL(query, new Object[]{qty, String.valueOf(docid)});
    }


    /**
     * Returns true when the shopping cart has no line with the same company, customer, shipto,
     * item, uom and override state. Unlike the quantity lookups, this check does not tell return
     * lines from sale lines.
     */
    public boolean newItemCheck(OrderDetail orderdetail){
        //returns true if no line is found for the same key

        String query="";
        if(orderdetail.isOverridePriceFlag()){
            query="SELECT * FROM "+FTS_VIRTUAL_TABLE+" WHERE "+KEY_CMP+" = '"+orderdetail.getCompany()
                    +"'"+" and "+KEY_CUST+ "= '"+orderdetail.getCustomer()+"'"
                    +" and "+KEY_SHIP+  "= '"+orderdetail.getShipto()+"'"
                    +" and "+KEY_CART+ "= '"+ "@S2kShoppingCart"+"'"
                    +" and "+KEY_ITEM+"= '"+orderdetail.getItemNumber()+"'"
                    +" and "+KEY_UOM+"= '"+orderdetail.getUom()+"'"
                    +" and "+ KEY_OPRICE+"="+"'"+orderdetail.getOverridePrice()+"'"
                    +" and "+KEY_OVERRIDEPRICEFLAG+" = 'Y'";

        }else{
            query="SELECT * FROM "+FTS_VIRTUAL_TABLE+" WHERE "+KEY_CMP+" = '"+orderdetail.getCompany()
                    +"'"+" and "+KEY_CUST+ "= '"+orderdetail.getCustomer()+"'"
                    +" and "+KEY_SHIP+"= '"+orderdetail.getShipto()+"'"
                    +" and "+KEY_CART+ "= '"+ "@S2kShoppingCart"+"'"
                    +" and "+KEY_ITEM+"= '"+orderdetail.getItemNumber()+"'"
                    +" and "+" "+KEY_UOM+"= '"+orderdetail.getUom()+"'"
                    +" and "+KEY_OVERRIDEPRICEFLAG+" <> 'Y'";
        }

        Cursor cursor=mDb.rawQuery(query,null);

        boolean isNew = (cursor==null || cursor.getCount()<=0);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return isNew;

    }


    /**
     * Reads the ordered quantity of the matching sale line (return ''). It sets orderdetail's
     * ordered quantity and created time; with no match they are "0.0" and "". It returns the
     * ordered quantity.
     */
    public String getOrderedQty(OrderDetail orderdetail) {
        String qty="0.0";
        String query = "";
        String createdTimeStamp="";

        if (orderdetail.isOverridePriceFlag()) {
            query = "SELECT " + KEY_ORDQTY + ","+KEY_CREATEDTIMESTAMP+" FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP
                    + " = '" + orderdetail.getCompany() + "'" + " and " + KEY_CUST + "= '"
                    + orderdetail.getCustomer() + "'"
                    + " and " + KEY_SHIP + "= '" + orderdetail.getShipto() + "'" + " and " + KEY_CART + "= '"
                    + "@S2kShoppingCart" + "'" + " and "
                    + KEY_ITEM + "= '" + orderdetail.getItemNumber() + "'" + " and " + KEY_UOM + "= '" + orderdetail.getUom() + "'" + " and "
                    + KEY_OPRICE + "=" + "'" + orderdetail.getOverridePrice() + "'"
                    + " and " + KEY_OVERRIDEPRICEFLAG + " = 'Y'"+" and "+KEY_RETURN+"=''";

        } else {
            query = "SELECT " + KEY_ORDQTY + ","+KEY_CREATEDTIMESTAMP+" FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP
                    + " = '" + orderdetail.getCompany() + "'" + " and " + KEY_CUST + "= '"
                    + orderdetail.getCustomer() + "'" + " and " + KEY_SHIP + "= '"
                    + orderdetail.getShipto() + "'"
                    + " and " + KEY_CART + "= '" + "@S2kShoppingCart" + "'" + " and " + KEY_ITEM
                    + "= '" + orderdetail.getItemNumber() + "'" + " and" + " " + KEY_UOM + "= '" + orderdetail.getUom() + "'"
                    + " and " + KEY_OVERRIDEPRICEFLAG + " <> 'Y'"+" and "+KEY_RETURN+"=''";
        }
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            qty = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDQTY));
            createdTimeStamp=cursor.getString(cursor.getColumnIndexOrThrow(KEY_CREATEDTIMESTAMP));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        orderdetail.setOrderedQuantity(qty);
        orderdetail.setCreatedTimeStamp(createdTimeStamp);
        return qty;
    }

    /**
     * Returns the stored quantity of the matching line, or "" when none exists.
     */
    public String getExistQty(OrderDetail orderdetail) {
        String qty="";
        String query = "";
        String returnFlag;

        if(orderdetail.getAllowReturn().trim().equalsIgnoreCase("Y")){
            returnFlag=" and return='Y'";
        }
        else{
            returnFlag=" and return<>'Y'";
        }

        if (orderdetail.isOverridePriceFlag()) {
            query = "SELECT " + KEY_QTY  + " FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP
                    + " = '" + orderdetail.getCompany() + "'" + " and " + KEY_CUST + "= '"
                    + orderdetail.getCustomer() + "'"
                    + " and " + KEY_SHIP + "= '" + orderdetail.getShipto() + "'" + " and " + KEY_CART + "= '"
                    + "@S2kShoppingCart" + "'" + " and "
                    + KEY_ITEM + "= '" + orderdetail.getItemNumber() + "'" + " and " + KEY_UOM + "= '" + orderdetail.getUom() + "'" + " and "
                    + KEY_OPRICE + "=" + "'" + orderdetail.getOverridePrice() + "'"
                    + " and " + KEY_OVERRIDEPRICEFLAG + " = 'Y'"+returnFlag;

        } else {
            query = "SELECT " + KEY_QTY + " FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CMP
                    + " = '" + orderdetail.getCompany() + "'" + " and " + KEY_CUST + "= '"
                    + orderdetail.getCustomer() + "'" + " and " + KEY_SHIP + "= '"
                    + orderdetail.getShipto() + "'"
                    + " and " + KEY_CART + "= '" + "@S2kShoppingCart" + "'" + " and " + KEY_ITEM
                    + "= '" + orderdetail.getItemNumber() + "'" + " and" + " " + KEY_UOM + "= '" + orderdetail.getUom() + "'"
                    + " and " + KEY_OVERRIDEPRICEFLAG + " <> 'Y'"+returnFlag;
        }
        Cursor cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            qty = cursor.getString(cursor.getColumnIndexOrThrow(KEY_QTY));

        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return qty;
    }



    /**
     * Returns two strings formatted to two decimals: the non-return quantity of the item converted
     * through the item's uom list, and its extended price using the override price where flagged.
     * For example 2 CS at factor 12 and 3 EA at factor 1 give "27.00". A stored uom not in the
     * list adds to the price but not to the quantity.
     */
    public ArrayList<String> getOrderedQuantity(String company, String cust, String ship, OrderDetail orderDetail) {
        // sum the ordered quantity (converted by the uom factor) and the extended price of all
        // non-return lines of the item in the shopping cart, regardless of uom or override price
        double subTotal = 0.0;
        double cnvFactorQty = 0.0;


        String query = "";
        query = " where " + FTS_VIRTUAL_TABLE + " MATCH '" + S2kUtility.getCartQueryString(company, cust, ship, orderDetail.getItemNumber().trim(), "@S2kShoppingCart", "") + "'"
                + S2kUtility.getShiptoQueryString(ship) + " and " + KEY_ITEM + "=" + "'" + orderDetail.getItemNumber().trim() + "'"
                + " and " + KEY_RETURN + "<>" + "'Y'";  // return items don't count

        query = "SELECT " + KEY_QTY + "," + KEY_UOM + "," + KEY_PRICE + "," + KEY_OVERRIDEPRICEFLAG + "," + KEY_OPRICE + "," + KEY_TOTALWEIGHT + " from " + FTS_VIRTUAL_TABLE + query;
        Cursor cursor = mDb.rawQuery(query, null);
        ArrayList<String> qtyPriceList = new ArrayList<String>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            do {
                String qty = cursor.getString(cursor.getColumnIndexOrThrow(KEY_QTY));
                String uom = cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM));

                Log.v(LOG_TAG, "here qty is " + qty + "uom is " + uom + " uomlist size " + orderDetail.getUomList().size());
                for (ProductUOM productUOM : orderDetail.getUomList()) {

                    if (uom.equals(productUOM.getUom())) {
                        // get conversion factor(Unit Of Measure)
                        cnvFactorQty = cnvFactorQty + (Double.valueOf(qty) * productUOM.getCnvFactor());
                    }

                }


                String price = cursor.getString(
                        cursor.getColumnIndexOrThrow(KEY_PRICE));

                String overridePrice = "";
                String overridePriceFlag = "";

                overridePriceFlag = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OVERRIDEPRICEFLAG));
                overridePrice = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OPRICE));

                double mPrice = 0D;
                if (overridePriceFlag.trim().equalsIgnoreCase("Y")) {
                    mPrice = Double.valueOf(overridePrice);
                    subTotal = subTotal + (mPrice * Double.valueOf(qty));
                } else {
                    mPrice = Double.valueOf(price);
                    subTotal = subTotal + (mPrice * Double.valueOf(qty));
                }


            }

            while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        qtyPriceList.add(String.valueOf(df.format(cnvFactorQty)));
        qtyPriceList.add(String.valueOf(df.format(subTotal)));
        return qtyPriceList;

    }

    /**
     * Looks up a line by rowid. When none matches, an OrderDetail with its default values is
     * returned.
     */
    public OrderDetail getOrderDetailInfo (String docId){

        OrderDetail orderDetail=new OrderDetail();

        String query="SELECT "+KEY_ITEM+","+KEY_DESC1+","+KEY_DESC2+","+KEY_QTY+","+KEY_CMP+","+KEY_CUST+","+KEY_SHIP+","+KEY_STDUOM+","+KEY_UOM+","+KEY_SMALLIMAGE+" FROM "
        +FTS_VIRTUAL_TABLE+" WHERE "+ KEY_ROWID+"=?";

        Cursor cursor=mDb.rawQuery(query,new String[]{String.valueOf(docId)});

        if(cursor!=null && cursor.getCount()>0) {

            cursor.moveToFirst();

            orderDetail.setItemNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM)));
            orderDetail.setDesc1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC1)));
            orderDetail.setDesc2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC2)));
            orderDetail.setQuantity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_QTY)));
            orderDetail.setCompany(cursor.getString(cursor.getColumnIndex(KEY_CMP)));
            orderDetail.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST)));
            orderDetail.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIP)));
            orderDetail.setStdUom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STDUOM)));
            orderDetail.setUom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM)));
            orderDetail.setSmallImage(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SMALLIMAGE)));


        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return  orderDetail;
    }

    private void deleteCatchWeightInfo(String company,String customer,String shipto,OrderDetail orderDetail){
        // without an orderDetail, all catch weight rows of the customer and shipto are deleted
        String query="DELETE FROM CatchWeight WHERE CatchWeight.company=?"
                +" AND CatchWeight.customer=?"+" AND CatchWeight"+".shipto=?";
        ArrayList<Object> args = new ArrayList<Object>();
        args.add(String.valueOf(company));
        args.add(String.valueOf(customer));
        args.add(String.valueOf(shipto));
        // The item filter uses only the item number, so catch-weight rows for all uoms and return
        // kinds of that item are removed.
        if(orderDetail !=null) {
            query = query + " AND CatchWeight.itemNo=?";
            args.add(String.valueOf(orderDetail.getItemNumber()));
        }

        mDb.execSQL(query, args.toArray());

    }
    /**
     * Writes the captured totals to every line of the item with the matching return kind, for the
     * company, customer and shipto, with no cart condition. The empty-quantity default changes
     * only the passed object; this UPDATE does not write quantity.
     */
    public void updateCatchWeightInfoForOrderVerification(OrderDetail orderDetail,double totalWeight,double totalPieces){
        if(orderDetail.getQuantity().trim().isEmpty()){ // treat an empty quantity as zero
            orderDetail.setQuantity("0.0");
        }

        String returnFlag;
        if(orderDetail.getAllowReturn().trim().equalsIgnoreCase("Y")){
            returnFlag=" AND return='Y'";
        }
        else{
            returnFlag=" AND return<>'Y'";
        }

        String query = "UPDATE "+ FTS_VIRTUAL_TABLE+" SET "+ KEY_TOTALWEIGHT+"="+totalWeight+","
        + KEY_TOTALPIECES+"="+totalPieces+
                " WHERE company=?"
        +" AND customer=?"
        +" AND shipto=?"
        +" AND itemNumber = ?" +returnFlag;
        Log.v(LOG_TAG,"query is "+query);
        mDb.execSQL(query, new Object[]{String.valueOf(orderDetail.getCompany()),
                String.valueOf(orderDetail.getCustomer()), String.valueOf(orderDetail.getShipto()),
                String.valueOf(orderDetail.getItemNumber())});

    }

    /**
     * Also sets quantity so it is never below the captured pieces. For example stored pieces 2,
     * new 5 and qty "3" give "5.0". Stored pieces 5, new 3 and qty "8" give 8 − 2 = "6.0", while
     * qty "4" gives 2, raised to "3.0".
     */
    public void updateCatchWeightInfo(OrderDetail orderDetail,double totalWeight,double totalPieces){
        // update total pieces, total weight and the quantity of the detail record
        if(orderDetail.getQuantity().trim().isEmpty()){ // treat an empty quantity as zero
            orderDetail.setQuantity("0.0");
        }

        String returnFlag;
        if(orderDetail.getAllowReturn().trim().equalsIgnoreCase("Y")){
            returnFlag=" AND return='Y'";
        }
        else{
            returnFlag=" AND return<>'Y'";
        }

        String strQty;

        if(orderDetail.getTotalPieces()<totalPieces){
            strQty=Double.valueOf(orderDetail.getQuantity())>totalPieces?orderDetail.getQuantity():String.valueOf(totalPieces);
        }
        else{
            double qty=orderDetail.getTotalPieces()-totalPieces;
            qty=Double.valueOf(orderDetail.getQuantity())-qty;

            // the quantity is never less than the captured pieces
            strQty=qty<totalPieces?String.valueOf(totalPieces):String.valueOf(qty);
        }

        String query = "UPDATE "+ FTS_VIRTUAL_TABLE+" SET "+ KEY_TOTALWEIGHT+"="+totalWeight+","
                + KEY_TOTALPIECES+"="+totalPieces+","+KEY_QTY+"=?"+
                " WHERE company=?"
                +" AND customer=?"
                +" AND shipto=?"
                +" AND itemNumber = ?" +returnFlag;
        Log.v(LOG_TAG,"query is "+query);
        mDb.execSQL(query, new Object[]{strQty, String.valueOf(orderDetail.getCompany()),
                String.valueOf(orderDetail.getCustomer()), String.valueOf(orderDetail.getShipto()),
                String.valueOf(orderDetail.getItemNumber())});


    }

    /**
     * Returns true when OrderGuide holds at least one row for the company, guide and item.
     */
    public boolean checkOrderGuideExist(String company,String guide, String item){


        String query="SELECT * FROM OrderGuide where OrderGuide.company=?"+
        " and OrderGuide.guide=? and OrderGuide.item=?";

        Cursor cursor=mDb.rawQuery(query,new String[]{String.valueOf(company), String.valueOf(guide), String.valueOf(item)});
        if(cursor!=null && cursor.getCount()>0){
            return true;
        }
        else{
            return false;
        }
    }
}
