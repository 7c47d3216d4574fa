/*
 * Keeps a local SQLite table of product restriction rows keyed by company, customer, div, cls and
 * item, and fills it in bulk from a JSON array. The static onCreate and onUpgrade build or rebuild
 * the table on whatever SQLiteDatabase they are given. An instance must call open() to set mDb
 * before deleteAllItem or loadBulkData, and close() afterward. loadBulkData streams each array
 * element through Gson into one reused insert statement inside a single transaction, then reports
 * the element count to the sync history service; on a read failure it also clears the product sync
 * success flag.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.ItemRestriction;

import java.io.IOException;

public class ProductRestrictionDb {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_COMPANY= "company";
    public static final String KEY_CLS= "cls";
    public static final String KEY_ITEM= "item";
    public static final String KEY_CUSTOMER= "customer";
    public static final String KEY_DIV= "div";
    public static final String KEY_DIVCLASS= "divClass";
    public static final String KEY_EXTRA1= "extra1";
    public static final String KEY_EXTRA2= "extra2";
    public static final String KEY_EXTRA3= "extra3";
    public static final String KEY_EXTRA4= "extra4";
    public static final String KEY_EXTRA5= "extra5";
    public static final String KEY_EXTRA6= "extra6";
    public static final String KEY_EXTRA7= "extra7";
    public static final String KEY_EXTRA8= "extra8";
    public static final String KEY_EXTRA9= "extra9";
    public static final String KEY_EXTRA10= "extra10";

    private static final String LOG_TAG = "ProductRestrictionDb";
    public static final String SQLITE_TABLE = "ProductRestriction";

    private final Context mCtx;

    /**
     * Only _id has a declared type, so the other columns hold whatever value is bound. The UNIQUE
     * key on company, customer, div, cls and item is what lets the INSERT OR REPLACE in
     * loadBulkData overwrite a matching row instead of adding a duplicate.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_COMPANY + "," +
                    KEY_CUSTOMER + "," +
                    KEY_DIV + "," +
                    KEY_CLS + "," +
                    KEY_ITEM + "," +
                    KEY_DIVCLASS + "," +
                    KEY_EXTRA1 + "," +
                    KEY_EXTRA2 + "," +
                    KEY_EXTRA3 + "," +
                    KEY_EXTRA4 + "," +
                    KEY_EXTRA5 + "," +
                    KEY_EXTRA6 + "," +
                    KEY_EXTRA7 + "," +
                    KEY_EXTRA8 + "," +
                    KEY_EXTRA9 + "," +
                    KEY_EXTRA10 + ", " +
                    "UNIQUE (" + KEY_COMPANY + "," + KEY_CUSTOMER + "," + KEY_DIV + "," + KEY_CLS + "," + KEY_ITEM+ "));";

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private MyPreferences myPreferences;

    public ProductRestrictionDb(Context context){
        this.mCtx= context;
        this.myPreferences = new MyPreferences(context);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table with all its rows and recreates it empty, whatever the two versions are, so
     * the data has to be loaded again afterward.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    /**
     * Must run before any other instance method, because they all use mDb and it stays null until
     * this point.
     */
    public ProductRestrictionDb open() throws SQLException {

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
     * A null where clause removes every row. The result is true only when at least one row was
     * deleted, so an already empty table gives false.
     */
    public boolean deleteAllItem() {
        return mDb.delete(SQLITE_TABLE, null,null) > 0;
    }

    public  String loadBulkData( JsonReader reader) {

        String retVal = "";
        Gson gson = new Gson();
        // The extra columns are not listed. A replaced row therefore ends up with them null,
        // because REPLACE deletes the old row and inserts a new one.
        String statement = "INSERT OR REPLACE into ProductRestriction(company,customer,div,cls,item,divClass) VALUES(?,?,?,?,?,?)";

        SQLiteStatement insertStmt = mDb.compileStatement(statement);
        int counter=0;
        try {
            mDb.beginTransaction();

            reader.beginArray();
            Log.v(LOG_TAG,"Start");

            // counter counts elements as they are read, including one whose insert then throws,
            // and this count is what goes to sync history.
            while (reader.hasNext()) {
                counter++;
                ItemRestriction objData= gson.fromJson(reader, ItemRestriction.class);

                insertStmt.bindString(1,objData.getCompany() );
                insertStmt.bindString(2,objData.getCustomer());
                insertStmt.bindString(3,objData.getDiv());
                insertStmt.bindString(4,objData.getClss());
                insertStmt.bindString(5,objData.getItem());
                // divClass is div and cls joined with no separator, e.g. div "A1" and cls "07"
                // give "A107".
                insertStmt.bindString(6,objData.getDiv()+objData.getClss());
                insertStmt.execute();

            }
            mDb.setTransactionSuccessful();

            reader.endArray();
            retVal = "True";
            Log.v(LOG_TAG,"Done");

            S2kUtility.startWriteSyncHistoryService("ProductRestriction","End",counter,false,mCtx);
        }
        catch (IOException e) {
            // Only an IOException from the reader is handled here: retVal stays "", the Error
            // entry records the count reached, and the sync success flag is set false. Other
            // runtime exceptions pass to the caller.
            Log.v(LOG_TAG,"failed");
            Log.w(LOG_TAG, "e.");
            S2kUtility.startWriteSyncHistoryService("ProductRestriction","Error",counter,false,mCtx);
            myPreferences.setProductSyncSuccess(false);
            e.printStackTrace();

        }
        finally {
            // Commits only if setTransactionSuccessful was reached; otherwise every insert made in
            // this call is rolled back.
            mDb.endTransaction();
            insertStmt.close();
        }

       return retVal;
    }


}
