/*
 * Maintains the customer price list table and applies price updates sent as a JSON object.
 * onCreate and onUpgrade build or rebuild the table and its index, and an instance must call
 * open() before loading. loadBulkData walks the object's keys: a false success flag stops with
 * login, a zero syncDate wipes the table, and startTime and done are saved in MyPreferences. The
 * custPriceList array is inserted or replaced in one transaction. After a full read, rows whose
 * status is D are purged if the stored done flag is set.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.CustPriceList;

/**
 * Database access for the customer price list table.
 */
public class CustomerPriceListDb {

  private static final String LOG_TAG = "CustomerPriceListDb";
    
  // The index (key) column name for use in where clauses.
  public static final String KEY_ROWID = "_id";

  // Column names.
  public static final String KEY_STATUS = "status", 
      KEY_CMP = "company",
      KEY_PMATRIX = "priceMatrix",
      KEY_PGROUP = "priceGroup",
      KEY_CUST = "customer",
      KEY_FDATE = "fromDate",
      KEY_TDATE = "toDate",
      KEY_LOC = "location",
      KEY_ITEM = "itemNumber",
      KEY_UOM = "uom",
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

  
  public static final String SQLITE_TABLE = "CustomerPriceList";
    public static final String SQLITE_INDEX1 = "CustomerPriceListIndex";
    /**
     * status is not part of the UNIQUE key, so a row sent with status 'D' replaces the stored
     * row with the same other key values, and deleteNotExistRecord then removes it.
     */
    private static final String DATABASE_CREATE =
          "CREATE TABLE if not exists " + SQLITE_TABLE + " ("
      + KEY_ROWID + " integer PRIMARY KEY autoincrement,"
      + KEY_STATUS + ","
      + KEY_CMP + ","
      + KEY_PMATRIX  + ","
      + KEY_PGROUP + ","
      + KEY_CUST + ","
      + KEY_FDATE + " INTEGER,"
      + KEY_TDATE + " INTEGER,"
      + KEY_LOC + ","
      + KEY_ITEM + ","
      + KEY_UOM + ","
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
      + " UNIQUE ("
          + KEY_CMP + ","
          + KEY_PMATRIX + ","
          + KEY_CURRENCY + ","
          + KEY_PGROUP + ","
          + KEY_CUST + ","
          + KEY_FDATE + ","
          + KEY_LOC + ","
          + KEY_ITEM + ","
          + KEY_UOM + ","
          + KEY_SQTY + "));";

    /**
     * Leads with company, priceMatrix and currency, then item and uom, so lookups filtering on
     * that prefix can use it.
     */
    private static final String DATABASE_INDEX1 =
            "CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " ("
            + KEY_CMP + " ASC,"
            + KEY_PMATRIX + " ASC,"
            + KEY_CURRENCY + " ASC,"
            + KEY_ITEM + " ASC,"
            + KEY_UOM + " ASC,"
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
  public CustomerPriceListDb(Context ctx) {
    this.mCtx = ctx;
    myPreferences = new MyPreferences(ctx);
  }

  public static void onCreate(SQLiteDatabase database) {
      Log.v(LOG_TAG, DATABASE_CREATE);
    database.execSQL(DATABASE_CREATE);
        // No IF NOT EXISTS here, so this fails if the index already exists.
        database.execSQL(DATABASE_INDEX1);
  }

  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
        + newVersion + ", which will destroy all old data");
      // Index first, then table; onCreate rebuilds both empty.
      db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
    db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
    onCreate(db);
  }

  // open the database
  public CustomerPriceListDb open() throws SQLException {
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
   * delete all items
   */
  public boolean deleteAllItems() {
    int doneDelete = 0;
    // Removes every row; it is used for a full reload when syncDate is 0, and returns false if the
    // table was already empty.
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
          + KEY_ITEM + ","
          + KEY_UOM + ","
          + KEY_SQTY + ","
          + KEY_PRICE + ","
          + KEY_PCLASS + ","
          + KEY_CURRENCY + ","
          + KEY_DISCRATE + ","
          + KEY_DISCBASE + ","
          + KEY_MARKUP + ","
          + KEY_MARKUPON + ","
          + KEY_MARKUPTYPE + ","
          + KEY_STATUS + ","
          + KEY_EXTRA1 + ","
          + KEY_EXTRA2 + ","
          + KEY_EXTRA3
          +") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      
      // Compiled before the try so finally can close it on every path, including the early login
      // return.
      SQLiteStatement insert = mDb.compileStatement(sqlInsert);
      int recordLoad = 0;
      try {
          
          Log.v(LOG_TAG, "Start");
          
          String keyName = "";
          boolean boolResultKey = false;
          
          // Keys are handled in arrival order, so syncDate must come before custPriceList; a zero
          // syncDate read after the list would delete the rows just loaded.
          reader.beginObject();
          while (reader.hasNext()) {
              
              keyName = reader.nextName();
              if (keyName.equals("success")) {
                  boolResultKey = reader.nextBoolean();
                  // A false flag returns login straight away, before any later key is read.
                  if (!boolResultKey) {    // if false
                      resultKey="login";
                      return resultKey;
                  }
              }
              else if (keyName.equals("syncDate")) {
                  // a sync date of 0 means a full reload
                  if (reader.nextLong() == 0) {
                      // Runs outside any transaction, so the wipe is kept even if the list that
                      // follows fails and rolls back.
                      deleteAllItems();
                  }
              }
              else if (keyName.equals("startTime")) {
                  // nextString accepts a string or number token and returns it as text.
                  String lastSyncDate = reader.nextString();
                  // save startTime
                  myPreferences.setCustPriceServerDate(lastSyncDate);
              }
              else if (keyName.equals("custPriceList")) {
                  reader.beginArray();
                  // The transaction opens only when the list arrives, hence the inTransaction
                  // check in finally.
                  mDb.beginTransaction();
                  while (reader.hasNext()) {
                      recordLoad++;
                      CustPriceList obj = gson.fromJson(reader, CustPriceList.class);
                      
                      // bindString rejects null, so an element missing any string field throws,
                      // and the catch below handles it.
                      insert.bindString(1, obj.getCompany());
                      insert.bindString(2, obj.getPrcmatrix());
                      insert.bindString(3, obj.getPrcgroup());
                      insert.bindString(4, obj.getCust());
                      insert.bindLong(5, obj.getFromDate());
                      insert.bindLong(6, obj.getToDate());
                      insert.bindString(7, obj.getLoc());
                      insert.bindString(8, obj.getItem());
                      insert.bindString(9, obj.getUom());
                      insert.bindDouble(10, obj.getSqty());
                      insert.bindDouble(11, obj.getPrice());
                      insert.bindString(12, obj.getPriceclass());
                      insert.bindString(13, obj.getCrcd());
                      insert.bindDouble(14, obj.getDiscRate());
                      insert.bindString(15, obj.getDiscBased());
                      insert.bindDouble(16, obj.getMarkup());
                      insert.bindString(17, obj.getMarkupOn());
                      insert.bindString(18, obj.getMarkupType());
                      // status fills the 19th placeholder, matching its place after markupType in
                      // the column list; a value of D marks the row for the purge after loading.
                      insert.bindString(19, obj.getStatus());
                      // extra1 to extra3 get empty strings; extra4 to extra10 are not listed and
                      // become null on every insert or replace.
                      insert.bindString(20, "");
                      insert.bindString(21, "");
                      insert.bindString(22, "");                      
                      insert.execute();
                  }
                  // Marks the batch for commit when finally ends the transaction.
                  mDb.setTransactionSuccessful();
                  reader.endArray();
                  S2kUtility.startWriteSyncHistoryService("CustomerPriceList", "End", recordLoad, false, mCtx);
              }
              else if (keyName.equals("done")) {
                  // done is saved whenever it is present, so a false value resets the stored flag.
                  boolean doneCustPrice = reader.nextBoolean();
                  myPreferences.setDoneSyncCustPrice(doneCustPrice);
              }
              else {
                  // for all column names not used
                  reader.skipValue();
              }
              
          }
          reader.endObject();
          reader.close();
          // Set once the whole object has been read; it stays empty if an exception occurs before
          // this point.
          resultKey = "true";
          Log.v(LOG_TAG, "Done");
          
          // Rows marked 'D' are removed only when the stored done flag is true. Until then they
          // stay in the table.
          if (myPreferences.isDoneSyncCustPrice()) {
              // Runs after the reader is closed and outside the load transaction. The check reads
              // the stored flag, which this load changes only if the object had a done key. For
              // example, a response with done true and two rows of status D leaves those two rows
              // deleted, while done false keeps them.
              deleteNotExistRecord();
          }
          
      } catch (Exception e) {
          // Catches any exception, including malformed JSON and null binds; resultKey keeps
          // whatever value it had when the exception occurred.
          Log.w(LOG_TAG, e);
          S2kUtility.startWriteSyncHistoryService("CustomerPriceList", "Error", recordLoad, false, mCtx);

          myPreferences.setPriceSyncSuccess(false);
      } finally {
          // Rolls back an unfinished list insert; the statement is closed afterwards.
          if (mDb.inTransaction()) {
              mDb.endTransaction();
          }
          insert.close();
      }
      return resultKey;
  }
  
  // removes records flagged as deleted by the server
  private void deleteNotExistRecord() {
      // Deletes every row whose status is D, across all companies and customers.
      String sqlDelete =   "DELETE FROM " + SQLITE_TABLE
              + " WHERE "
              + KEY_STATUS + "='D'";
      // execSQL returns no count, so the number of removed rows is not known here.
      mDb.execSQL(sqlDelete);
  }

}
