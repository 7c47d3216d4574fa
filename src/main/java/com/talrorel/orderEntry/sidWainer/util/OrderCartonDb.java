/*
 * Stores per-carton catch-weight scans in a SQLite table and gives them back for the shopping cart
 * of one company, customer and ship-to. Rows whose cartId equals the literal "@S2kShoppingCart"
 * form the open cart. Insert, fetch, update, delete and the duplicate-carton check all filter on
 * that value, and updateCartId replaces it with an order number so those rows leave the cart. open
 * must run before any query method because each one uses the database handle it sets, and close
 * releases it. onCreate and onUpgrade work on a database handle passed in from outside.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;

import java.util.ArrayList;

public class OrderCartonDb {

    public static final String KEY_ROWID = "rowId";
    public static final String KEY_CMP = "company";
    public static final String KEY_CUSTOMER = "customer";
    public static final String KEY_SHIPTO = "shipto";
    public static final String KEY_ITEM = "itemNo";
    public static final String KEY_CARTON = "cartonNum";
    public static final String KEY_UPC = "upc";
    public static final String KEY_DATE = "date";
    public static final String KEY_DATETYPE = "dateType";
    public static final String KEY_SERIALNO = "serialNo";
    public static final String KEY_QTY = "qty";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_CARTID = "cartId";
    public static final String KEY_ISRETURN = "isReturn";

    public static final String KEY_TIMESTAMP = "timeStamp";

    private static final String LOG_TAG = "CatchWeightDb";

    /**
     * The insert statement spells this table name literally, so renaming it here needs a matching
     * change there.
     */
    public static final String SQLITE_TABLE = "CatchWeight";
    /*Create Table with a Unique Index Key*/
    private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " ( " +
            KEY_ROWID + " integer PRIMARY KEY autoincrement," +
            KEY_CMP + "," +
            KEY_CUSTOMER + "," +
            KEY_SHIPTO + "," +
            KEY_ITEM + "," +
            KEY_CARTON + "," +
            KEY_UPC + "," +
            KEY_DATE + "," +
            KEY_DATETYPE + "," +
            KEY_SERIALNO + "," +
            KEY_QTY + "," +
            KEY_WEIGHT + "," +
            KEY_TIMESTAMP + "," +
            KEY_CARTID + "," +
            KEY_ISRETURN + "," +
            " UNIQUE (" + KEY_ROWID + "))";

    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    /**
     * Null until open runs; every read and write in this class goes through it.
     */
    private SQLiteDatabase mDb;
    /**
     * Supplies the truck location that insertCatchWeightInfo compares against the active account.
     */
    private MyPreferences myPre;

    public OrderCartonDb(Context ctx) {
        this.mCtx = ctx;
        myPre = new MyPreferences(mCtx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table and recreates it, so every stored scan, including any still in the open
     * cart, is lost on any version change.
     */
    public static void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(sqLiteDatabase);
    }

    /**
     * Builds a new helper on each call and takes a writable handle from it; returning this lets
     * construction and open be chained.
     */
    public OrderCartonDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    // Add item
    public void insertCatchWeightInfo(CatchWeightInfo cwCInfo, Account myActiveAccount) {

        String appType = S2kUtility.getAppType(mCtx).trim();
        // Rows are written only for the "RouteSales" app type when the account location matches
        // the truck location; otherwise the call does nothing and reports nothing. Only the
        // account side is trimmed and case is ignored, so "T01 " matches "t01".
        boolean isLogOnUserSalesRep = appType.equalsIgnoreCase("RouteSales")
                && myActiveAccount.getLocation().trim().equalsIgnoreCase(myPre.getTruckLocation());
        if (isLogOnUserSalesRep) {
            SQLiteStatement insertStmt = null;
            try {
                mDb.beginTransaction();
                // rowId is not supplied, so each insert gets a fresh autoincrement id, and rowId
                // is the table's only unique key; OR REPLACE therefore never replaces, and every
                // scan, even a repeat of the same carton, adds a row.
                insertStmt =
                        mDb.compileStatement("INSERT OR REPLACE INTO CatchWeight (company,customer,shipto,itemNo,"
                                + "cartonNum,upc,date,dateType,serialNo,qty,weight,timeStamp,cartId,isReturn)"
                                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // bindString throws on null, so a null getter value stops the insert; the catch
                // below takes the exception and endTransaction, reached without
                // setTransactionSuccessful, rolls the row back.
                insertStmt.bindString(1, cwCInfo.getCompany());
                insertStmt.bindString(2, cwCInfo.getCustomer());
                insertStmt.bindString(3, cwCInfo.getShipto());
                insertStmt.bindString(4, cwCInfo.getItem());
                insertStmt.bindString(5, cwCInfo.getCartonNo());
                insertStmt.bindString(6, cwCInfo.getUpc());
                insertStmt.bindString(7, cwCInfo.getDate());
                insertStmt.bindString(8, cwCInfo.getDateType());
                insertStmt.bindString(9, cwCInfo.getSerialNo());
                insertStmt.bindDouble(10, cwCInfo.getTotalQty());
                insertStmt.bindDouble(11, cwCInfo.getTotalWeight());
                // Position 12 is the timeStamp column, which getCatchWeightInfoArray sorts on
                // descending; position 13 puts the open-cart marker into cartId.
                insertStmt.bindString(12, S2kUtility.generateCartId());
                insertStmt.bindString(13, "@S2kShoppingCart");
                insertStmt.bindString(14, cwCInfo.getIsReturn());
                insertStmt.execute();
                mDb.setTransactionSuccessful();

            } catch (Exception e) {

            } finally {
                if (insertStmt != null) {
                    insertStmt.close();
                }
                // Runs after success or failure and closes the transaction begun above; it commits
                // only if setTransactionSuccessful was reached.
                mDb.endTransaction();
            }
        }

    }

    /**
     * Returns the open-cart scans for one company, customer, ship-to and item, newest timeStamp
     * first, as a list that is empty rather than null when nothing matches. isReturn "Y" in any
     * case selects return rows; any other value selects rows whose isReturn is not 'Y', and under
     * SQL NULL rules a row with NULL isReturn is in neither list.
     */
    public ArrayList<CatchWeightInfo> getCatchWeightInfoArray(String cmp, String cust, String shipTo, String itemNo, String isReturn) {
        ArrayList<CatchWeightInfo> arrayList = new ArrayList<CatchWeightInfo>();
        String query =
                "SELECT " + KEY_ROWID + "," + KEY_CMP + "," + KEY_CUSTOMER + "," + KEY_SHIPTO + "," + KEY_ITEM +
                        "," + KEY_CARTON + "," + KEY_UPC + "," + KEY_DATE + "," + KEY_DATETYPE + "," +
                        KEY_SERIALNO + "," + KEY_QTY + "," + KEY_WEIGHT + " FROM " + SQLITE_TABLE + " WHERE " +
                        KEY_CMP + "=?" + " AND " + KEY_CUSTOMER + "=?" + " AND " + KEY_SHIPTO + "=?" + " AND " + KEY_ITEM + "=?" +
                        " AND " + KEY_CARTID + "='@S2kShoppingCart'"
                        + (isReturn.equalsIgnoreCase("Y") ? " AND " + KEY_ISRETURN + "='Y'" : " AND " + KEY_ISRETURN + "<>'Y'")
                        + " order by " + KEY_TIMESTAMP + " DESC";
        Log.v(LOG_TAG, "query is " + query);
        Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(cmp), String.valueOf(cust),
                String.valueOf(shipTo), String.valueOf(itemNo)});
        // The do-while reads the first row before moving, so this count check keeps it from
        // reading an empty cursor.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            do {
                CatchWeightInfo cwInfo = new CatchWeightInfo();
                cwInfo.setCompany(c.getString(c.getColumnIndexOrThrow(KEY_CMP)));
                cwInfo.setCustomer(c.getString(c.getColumnIndexOrThrow(KEY_CUSTOMER)));
                cwInfo.setShipto(c.getString(c.getColumnIndexOrThrow(KEY_SHIPTO)));
                cwInfo.setItem(c.getString(c.getColumnIndexOrThrow(KEY_ITEM)));
                cwInfo.setCartonNo(c.getString(c.getColumnIndexOrThrow(KEY_CARTON)));
                cwInfo.setUpc(c.getString(c.getColumnIndexOrThrow(KEY_UPC)));
                cwInfo.setDate(c.getString(c.getColumnIndexOrThrow(KEY_DATE)));
                cwInfo.setDateType(c.getString(c.getColumnIndexOrThrow(KEY_DATETYPE)));
                cwInfo.setSerialNo(c.getString(c.getColumnIndexOrThrow(KEY_SERIALNO)));
                cwInfo.setTotalQty(c.getDouble(c.getColumnIndexOrThrow(KEY_QTY)));
                cwInfo.setTotalWeight(c.getDouble(c.getColumnIndexOrThrow(KEY_WEIGHT)));
                // rowId is kept as text and is the key that deleteCatchWeightInfo and
                // updateCatchWeightInfo match on.
                cwInfo.setRowId(c.getString(c.getColumnIndexOrThrow(KEY_ROWID)));
                arrayList.add(cwInfo);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        Log.v(LOG_TAG, "array count " + arrayList.size());
        return arrayList;
    }

    /**
     * Deletes the one row whose rowId the object carries, whatever its cart state; the rowId is
     * set only on objects built by getCatchWeightInfoArray.
     */
    public void deleteCatchWeightInfo(CatchWeightInfo cwInfo) {
        String query = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_ROWID + "=?";
        Log.v(LOG_TAG, "query is " + query);
        mDb.execSQL(query, new Object[]{cwInfo.getRowId()});
    }

    public void updateCatchWeightInfo(CatchWeightInfo cwInfo) {
        // Weight and quantity are concatenated as Java double text, so 12.5 and 3.0 give
        // "weight=12.5,qty=3.0"; only rowId is bound as a parameter.
        String query = "UPDATE " + SQLITE_TABLE + " SET " + KEY_WEIGHT + "=" + cwInfo.getTotalWeight() + "," +
                KEY_QTY + "=" + cwInfo.getTotalQty() + " WHERE " + KEY_ROWID + "=?";
        Log.v(LOG_TAG, "query is " + query);
        mDb.execSQL(query, new Object[]{cwInfo.getRowId()});
    }

    /**
     * Reports, as a string, where a scanned carton number already is: "" when no row anywhere has
     * it, "True" when it is in the open cart of this company, customer and ship-to, and "False"
     * when it exists only elsewhere. For example, carton C1 saved for customer A and checked for
     * customer B gives "False", as does a carton whose row already carries an order number.
     */
    public String cartnNumberExistCheck(String cmp, String cust, String shipTo, String cartonNumberToCheck) {
        String query1 = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_CARTON + "=?";
        Cursor mCursor1 = mDb.rawQuery(query1, new String[]{String.valueOf(cartonNumberToCheck)});
        String exist = "";
        Log.v(LOG_TAG, "query1 is " + query1);

        // The second query runs only when the first found the carton anywhere, which is what
        // separates "" from "False".
        if (mCursor1 != null && mCursor1.getCount() > 0) {
            String query2 = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_CARTON + "=?"
                    + " AND " + KEY_CARTID + "='@S2kShoppingCart'" + " AND "
                    + KEY_CMP + "=?" + " AND " + KEY_CUSTOMER
                    + "=?" + " AND " + KEY_SHIPTO + "=?";
            Log.v(LOG_TAG, "query2 is " + query2);
            Cursor cursor2 = mDb.rawQuery(query2, new String[]{String.valueOf(cartonNumberToCheck),
                    String.valueOf(cmp), String.valueOf(cust), String.valueOf(shipTo)});

            if (cursor2 != null && cursor2.getCount() > 0) {
                exist = "True";
            } else {
                exist = "False";
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }
        if (mCursor1 != null) {
            mCursor1.close();
        }
        Log.v(LOG_TAG, "exist is " + exist);
        return exist;
    }

    //DoubleSCans
    public void doubleScanningToDeleteCatchWeightInfo(String company, String customer, String shipto, String cartonNum) {
        // Removes every open-cart row of this carton for the account; a carton scanned several
        // times has several rows and all go, while rows already moved to an order number stay.
        String query = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_CMP + "=?" + " AND " +
                KEY_CUSTOMER + "=?" + " AND " + KEY_SHIPTO + "=?" + " AND " +
                KEY_CARTID + "='@S2kShoppingCart'" + " AND " + KEY_CARTON + "=?";
        mDb.execSQL(query, new Object[]{company, customer, shipto, cartonNum});
    }

    /**
     * Returns the open-cart rows for one carton and account, moved to the first row when any
     * exist; the caller owns the cursor and must close it, and since it comes from SELECT * its
     * columns are best read by name.
     */
    public Cursor getCatchWeightInfo(String company, String customer, String shipTo, String cartonNumber) {
        String query = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_CARTON + "=?"
                + " AND " + KEY_CARTID + "='@S2kShoppingCart'" + " AND "
                + KEY_CMP + "=?" + " AND " + KEY_CUSTOMER
                + "=?" + " AND " + KEY_SHIPTO + "=?";
        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(cartonNumber), String.valueOf(company),
                String.valueOf(customer), String.valueOf(shipTo)});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Empties the whole open cart for the account; rows that already carry an order number are
     * kept.
     */
    public void deleteCatchWeightInfo(String company, String customer, String shipTo) {
        String query = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_CMP + "=?" + " AND " +
                KEY_CUSTOMER + "=?" + " AND " + KEY_SHIPTO + "=?" + " AND " +
                KEY_CARTID + "='@S2kShoppingCart'";
        mDb.execSQL(query, new Object[]{company, customer, shipTo});
    }

    /**
     * Hands the open cart to an order: each open-cart row for the account gets the trimmed order
     * number as cartId, so the cart queries above no longer see it, while the first query in
     * cartnNumberExistCheck still finds its carton number.
     */
    public void updateCartId(String company, String customer, String shipTo, String orderNumber) {
        String query = "UPDATE " + SQLITE_TABLE + " set " + KEY_CARTID + "=?"
                + " WHERE " + KEY_CMP + "=?" + " AND " + KEY_CUSTOMER + "=?"
                + " AND " + KEY_SHIPTO + "=?" + " AND " + KEY_CARTID + "='@S2kShoppingCart'";
        Log.v(LOG_TAG, "query "+ query);
        mDb.execSQL(query, new Object[]{orderNumber.trim(), company, customer, shipTo});
    }

}
