/*
 * Keeps the credit reason table in the app's SQLite database. The static onCreate and onUpgrade
 * build or rebuild the table on a database passed to them. An instance must call open() first,
 * because its other methods use the handle open() stores. loadBulkData streams a JSON array of
 * credit reasons into the table and records the outcome through S2kUtility, and
 * getCreditReasonDesc looks up a stored description by code.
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
import com.talrorel.orderEntry.sidWainer.objects.CreditReason;

import java.io.IOException;

/**
 * Database access for the credit reason table.
 */
public class CreditReasonDb {

  private static final String LOG_TAG = "CreditReasonDb";
    
  // The index (key) column name for use in where clauses.
  public static final String KEY_ROWID = "_id";

  // Column names.
  public static final String KEY_CMP = "company",
      KEY_CODE  = "code",
      KEY_DESC = "description",
      KEY_UPDATEINVENTORY = "updateInventory",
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
  
  public static final String SQLITE_TABLE = "CreditReason";
  /**
   * Only _id has a declared type, so the other columns keep whatever type is bound. The UNIQUE
   * triple makes INSERT OR REPLACE overwrite: loading company A, code 01, description Damaged
   * twice leaves one row, and that row gets a new _id.
   */
  private static final String DATABASE_CREATE =
  "CREATE TABLE if not exists " + SQLITE_TABLE + " ("
      + KEY_ROWID + " integer PRIMARY KEY autoincrement,"
      + KEY_CMP + ","
      + KEY_CODE + ","
      + KEY_DESC + ","
      + KEY_UPDATEINVENTORY + ","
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
          + KEY_CODE + ","
          + KEY_DESC + "));";

  private final Context mCtx;
  private MyPreferences myPreferences;
  
  private MyDatabaseHelper mDbHelper;
  /**
   * Null until open() runs; every instance method except close() reads it.
   */
  private SQLiteDatabase mDb;

  /**
   * Constructor - takes the context to allow the database to be opened/created
   * 
   * @param ctx
   *            the Context within which to work
   */
  public CreditReasonDb(Context ctx) {
    this.mCtx = ctx;
    myPreferences = new MyPreferences(ctx);
  }

  /**
   * Static and given the database, so it needs no instance and no prior open().
   */
  public static void onCreate(SQLiteDatabase database) {
    Log.v(LOG_TAG, DATABASE_CREATE);
    database.execSQL(DATABASE_CREATE);
  }

  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.v(LOG_TAG, "Upgrading database from version"
        + oldVersion + "to" + newVersion
        + ", which will destroy all old data");
    // Every stored row is lost on any version change; onCreate then rebuilds an empty table.
    db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
    onCreate(db);
  }

  // open the database 
  public CreditReasonDb open() throws SQLException {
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
   * delete all items from table
   */
  public boolean deleteAllItems() {
    // A null where clause deletes every row and returns the count, so an already empty table gives
    // false.
    int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
    return doneDelete > 0;
  }

  /*
   * All
   * 
   * @return Cursor over all records
   */
  public Cursor getAll(String sortBy) throws SQLException {
    Cursor cur;
    String sqlSelect="Select * from " + SQLITE_TABLE;
    cur = mDb.rawQuery(sqlSelect, null);
    if (cur != null) {
      // The cursor is returned on its first row, or past the end when the table is empty; the
      // caller must close it.
      cur.moveToFirst();
    }
    return cur;
  }
  


  public String loadBulkData(JsonReader reader) {
    String resultKey = "";

    Gson gson = new Gson();
  
    String sqlInsert = "INSERT OR REPLACE into " + SQLITE_TABLE 
        + "("
        + KEY_CMP + ","
        + KEY_CODE + ","
        + KEY_DESC + ","
        + KEY_UPDATEINVENTORY 
        +") VALUES(?,?,?,?)";
    // Compiled once and rebound for each row; the finally block closes it.
    SQLiteStatement insert = mDb.compileStatement(sqlInsert);
    int recordLoad = 0;
    try {
        // All inserts share one transaction, so a failure before setTransactionSuccessful rolls
        // back every row of this load.
        mDb.beginTransaction();
      
        reader.beginArray();
            
            while (reader.hasNext()) {
              recordLoad++;
              
              CreditReason creditReason = gson.fromJson(reader, CreditReason.class);
                // bindString rejects null, so an element missing company, code or description
                // throws here.
                insert.bindString(1, creditReason.getCompany());
                insert.bindString(2, creditReason.getCode());
                insert.bindString(3, creditReason.getDesc());
                // true is stored as Y and false as an empty string.
                insert.bindString(4, (creditReason.isUpdateInventory() ? "Y" : ""));
                insert.execute();
            }
            
            mDb.setTransactionSuccessful();
            reader.endArray();
            resultKey = "True";
            Log.v(LOG_TAG, "Done loading creditreason list.");
        S2kUtility.startWriteSyncHistoryService("CreditReason", "End", recordLoad, false, mCtx);

    } catch (IOException e) {
        // Only IOException is caught here and leaves resultKey empty. Any other exception, such as
        // a null bind, skips this logging and propagates once the finally block has ended the
        // transaction.
        Log.w(LOG_TAG, "e.");
        S2kUtility.startWriteSyncHistoryService("CreditReason", "Error", recordLoad, false, mCtx);
        myPreferences.setMasterSyncSuccess(false);
        e.printStackTrace();
    } finally {
      insert.close();
      // Commits if setTransactionSuccessful was reached, otherwise rolls back.
      mDb.endTransaction();
    }
    return resultKey;
  }

  public String getCreditReasonDesc(String creditReasonCode){
    // Filters on code alone, so if several companies share a code, the first row SQLite returns
    // wins; no match gives an empty string.
    String sqlSelect = "SELECT " + KEY_DESC + " FROM " + SQLITE_TABLE + " WHERE " + KEY_CODE + "=?";

    // String.valueOf turns a null code into the text null, which is then searched for literally.
    Cursor cur = mDb.rawQuery(sqlSelect, new String[] { String.valueOf(creditReasonCode) });

    String desc = "";

    if (cur != null && cur.getCount() > 0) {
      cur.moveToFirst();
      desc = cur.getString(cur.getColumnIndexOrThrow(KEY_DESC));
    }
    if (cur != null) {
      cur.close();
    }

    return desc;
  }
}
