/*
 * Maintains the customer division price list table and its index in the database opened through
 * MyDatabaseHelper1. onCreate and onUpgrade build or rebuild both on a database passed in, and an
 * instance must call open() before deleteAllItems or loadBulkData. loadBulkData reads a JSON
 * object: its success flag decides whether the table is wiped, and its custDivPriceList array is
 * inserted in one transaction. The outcome is recorded through S2kUtility, and on failure the
 * price sync flag in MyPreferences is cleared.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.CustDivPriceList;

/**
 * Database access for the customer division price list table.
 */
public class CustomerDivPriceListDb {

  private static final String LOG_TAG = "CustomerDivPriceListDb";
    
  // The index (key) column name for use in where clauses.
  public static final String KEY_ROWID = "_id";

  // Column names.
  public static final String KEY_CMP = "company",
      KEY_PMATRIX = "priceMatrix",
      KEY_PGROUP = "priceGroup",
      KEY_CUST = "customer",
      KEY_FDATE = "fromDate",
      KEY_TDATE = "toDate",
      KEY_LOC = "location",
      KEY_DIV = "div",
      KEY_CLS = "cls",
      KEY_SQTY = "startQuantity",
      KEY_PRICE = "price",
      KEY_PCLASS = "priceClass",
      KEY_CURRENCY = "currenyCode", 
      KEY_DISCRATE = "discountRate",
      KEY_DISCBASE = "discountBase",
      KEY_MARKUP = "markup",
      KEY_MARKUPON = "markupOn",
      KEY_MARKUPTYPE = "markupType",
      KEY_EXTRA1 = "extra1",
      KEY_EXTRA2 = "extra2",
      KEY_EXTRA3 = "extra3",
      KEY_EXTRA4 = "extra4",
      KEY_EXTRA5 = "extra5",
      KEY_EXTRA6 = "extra6",
      KEY_EXTRA7 = "extra7",
      KEY_EXTRA8 = "extra8",
      KEY_EXTRA9 = "extra9",
      KEY_EXTRA10 = "extra10";

  
  public static final String SQLITE_TABLE = "CustomerDivPriceList";
    public static final String SQLITE_INDEX1 = "CustomerDivPriceListIndex";
    /**
     * fromDate and toDate are declared INTEGER, and the quantity, price, discount and markup
     * columns REAL; the rest are untyped. toDate is not in the UNIQUE key, so two rows that differ
     * only in toDate count as one, and the later insert replaces the earlier.
     */
    private static final String DATABASE_CREATE =
          "CREATE TABLE if not exists " + SQLITE_TABLE + " ("
      + KEY_ROWID + " integer PRIMARY KEY autoincrement,"
      + KEY_CMP + ","
      + KEY_PMATRIX  + ","
      + KEY_PGROUP + ","
      + KEY_CUST + ","
      + KEY_FDATE + " INTEGER,"
      + KEY_TDATE + " INTEGER,"
      + KEY_LOC + ","
      + KEY_DIV + ","
      + KEY_CLS + ","
      + KEY_SQTY + " REAL,"
      + KEY_PRICE + " REAL," 
      + KEY_PCLASS + ","
      + KEY_CURRENCY + ","
      + KEY_DISCRATE + " REAL,"
      + KEY_DISCBASE + ","
      + KEY_MARKUP + " REAL,"
      + KEY_MARKUPON + ","
      + KEY_MARKUPTYPE + ","
      + KEY_EXTRA1 + ","
      + KEY_EXTRA2 + ","
      + KEY_EXTRA3 + ","
      + KEY_EXTRA4 + ","
      + KEY_EXTRA5 + ","
      + KEY_EXTRA6 + ","
      + KEY_EXTRA7 + ","
      + KEY_EXTRA8 + ","
      + KEY_EXTRA9 + ","
      + KEY_EXTRA10 + ","
      + " UNIQUE (" + KEY_CMP + ","
          + KEY_PMATRIX + ","
          + KEY_CURRENCY + ","
          + KEY_PGROUP + ","
          + KEY_CUST + ","
          + KEY_FDATE + ","
          + KEY_LOC + ","
          + KEY_DIV + ","
          + KEY_CLS + ","
          + KEY_SQTY + "));";

    /**
     * The column order matters: lookups that filter on company, priceMatrix and currency first can
     * use this index, while a filter on location alone cannot.
     */
    private static final String DATABASE_INDEX1 =
            "CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " ("
            + KEY_CMP + " ASC,"
            + KEY_PMATRIX + " ASC,"
            + KEY_CURRENCY + " ASC,"
            + KEY_DIV + " ASC,"
            + KEY_CLS + " ASC,"
            + KEY_SQTY + " ASC,"
            + KEY_FDATE + " ASC,"
            + KEY_TDATE + " ASC,"
            + KEY_LOC + " ASC,"
            + KEY_CUST + " ASC,"
            + KEY_PGROUP + " ASC);";

  private final Context mCtx;
  private MyPreferences myPreferences;
  
  private MyDatabaseHelper1 mDbHelper;
  private SQLiteDatabase mDb;

  /**
   * Constructor - takes the context to allow the database to be opened/created
   * 
   * @param ctx
   *            the Context within which to work
   */
  public CustomerDivPriceListDb(Context ctx) {
    this.mCtx = ctx;
    myPreferences = new MyPreferences(ctx);
  }

  public static void onCreate(SQLiteDatabase database) {
    Log.v(LOG_TAG, DATABASE_CREATE);
    database.execSQL(DATABASE_CREATE);
        // Unlike the table, the index has no IF NOT EXISTS, so this statement fails if the index
        // is already present.
        database.execSQL(DATABASE_INDEX1);
  }

  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
        + newVersion + ", which will destroy all old data");
      // The index is dropped before its table; onCreate then rebuilds both empty.
      db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
    db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
    onCreate(db);
  }

  // open the database
  public CustomerDivPriceListDb open() throws SQLException {
    mDbHelper = new MyDatabaseHelper1(mCtx);
    // Stores the writable handle that deleteAllItems and loadBulkData use.
    mDb = mDbHelper.getWritableDatabase();
    return this;
  }

  public void close() {
    if (mDbHelper != null) {
      mDbHelper.close();
    }
  }

  /**
   * delete all items
   */
  public boolean deleteAllItems() {
    int doneDelete = 0;
    // A null where clause removes every row; the count is logged, and false means the table was
    // already empty.
    doneDelete = mDb.delete(SQLITE_TABLE, null, null);
    Log.v(LOG_TAG, Integer.toString(doneDelete));
    return doneDelete > 0;
  }

  public String loadBulkData(final JsonReader reader) {
    String resultKey = "";
      
    Gson gson = new Gson();
  String sqlInsert = "INSERT OR REPLACE into " + SQLITE_TABLE
          + "("
      + KEY_CMP + ","
      + KEY_PMATRIX + ","
      + KEY_PGROUP + ","
      + KEY_CUST + ","
      + KEY_FDATE + ","
      + KEY_TDATE + ","
      + KEY_LOC + ","
      + KEY_DIV + ","
      + KEY_CLS + ","
      + KEY_SQTY + ","
      + KEY_PRICE + ","
      + KEY_PCLASS + ","
      + KEY_CURRENCY + ","
      + KEY_DISCRATE + ","
      + KEY_DISCBASE + ","
      + KEY_MARKUP + ","
      + KEY_MARKUPON + ","
      + KEY_MARKUPTYPE + ","
      + KEY_EXTRA1 + ","
      + KEY_EXTRA2 + ","
      + KEY_EXTRA3 
  + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  // Compiled before the try so the finally block closes it on every path, including the early
  // login return.
  SQLiteStatement insert = mDb.compileStatement(sqlInsert);
  int recordLoad = 0;
  try {
      
        Log.v(LOG_TAG, "Start");
      
      String keyName = "";
      boolean boolResultKey = false;
      
      // Expects a top-level JSON object, and its keys are handled in the order they arrive.
      reader.beginObject();
      while (reader.hasNext()) {
          
          keyName = reader.nextName();
          if (keyName.equals("success")) {
              boolResultKey = reader.nextBoolean();
              // A false success flag returns login at once. The finally block still closes the
              // statement, and no transaction is open at this point.
              if (!boolResultKey) {    // if false
                  resultKey="login";
                  return resultKey;
              }
              else {
                  // Wipes the table outside any transaction, so the success key must come before
                  // custDivPriceList in the JSON; if it came after, the rows just loaded would be
                  // deleted.
                  deleteAllItems();
              }
          }
          else if (keyName.equals("custDivPriceList" )) {
              reader.beginArray();
              // The transaction opens only when the list key is seen, which is why finally checks
              // inTransaction before ending it.
              mDb.beginTransaction();
              while (reader.hasNext()) {
                  recordLoad++;
                    // Gson reads one element from the stream at a time, so the whole list is never
                    // held in memory at once.
                    CustDivPriceList obj = gson.fromJson(reader, CustDivPriceList.class);

                    insert.bindString(1, obj.getCompany());
                    insert.bindString(2, obj.getPrcmatrix());
                    insert.bindString(3, obj.getPrcgroup());
                    insert.bindString(4, obj.getCust());
                    // Dates are bound as long and numbers as double, matching the INTEGER and REAL
                    // columns.
                    insert.bindLong(5, obj.getFromDate());
                    insert.bindLong(6, obj.getToDate());
                    insert.bindString(7, obj.getLoc());
                    insert.bindString(8, obj.getDiv());
                    insert.bindString(9, obj.getCls());
                    insert.bindDouble(10, obj.getSqty());
                    insert.bindDouble(11, obj.getPrice());
                    insert.bindString(12, obj.getPriceclass());
                    insert.bindString(13, obj.getCrcd());
                    insert.bindDouble(14, obj.getDiscRate());
                    insert.bindString(15, obj.getDiscBased());
                    insert.bindDouble(16, obj.getMarkup());
                    insert.bindString(17, obj.getMarkupOn());
                    insert.bindString(18, obj.getMarkupType());
                    // extra1 to extra3 are filled with empty strings; extra4 to extra10 are not
                    // listed and become null on every insert or replace.
                    insert.bindString(19, "");
                    insert.bindString(20, "");
                    insert.bindString(21, "");                      
                    insert.execute();
              }
              // Marking success here lets the finally block commit the batch.
              mDb.setTransactionSuccessful();
              reader.endArray();
              // Logged as End once per list, with the number of elements read.
              S2kUtility.startWriteSyncHistoryService("CustomerDivPriceList", "End", recordLoad, false, mCtx);
          }
          else {
              // for all column names not used
              reader.skipValue();
          }

      }
      reader.endObject();
      reader.close();
      // Set only after the whole object is read, so callers get login, true, or an empty string
      // after an exception.
      resultKey = "true";
      Log.v(LOG_TAG, "Done");

  } catch (Exception e) {
      // Any exception lands here and leaves resultKey empty, including malformed JSON or a null
      // passed to bindString.
      Log.w(LOG_TAG, e);
      S2kUtility.startWriteSyncHistoryService("CustomerDivPriceList", "Error", recordLoad, false, mCtx);

      myPreferences.setPriceSyncSuccess(false);
  } finally {
    insert.close();
    // Ending a transaction that was never marked successful rolls back the list inserted so far.
    if (mDb.inTransaction()) {
      mDb.endTransaction();
    }
  }
    return resultKey;
  }

}
