/*
 * Keeps a local SQLite table of product tax rows, unique per company, location, item and state,
 * and loads it in bulk from a JSON array. Callers must open() to get the writable database before
 * deleteAllItem, loadBulkData or getAll, and close() when done. onCreate and onUpgrade are static
 * and work on the database passed in. loadBulkData parses each array element with Gson and binds
 * it into one reused INSERT OR REPLACE statement inside a single transaction. It then reports the
 * element count to the sync history service as End, or as Error on a read failure.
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
import com.talrorel.orderEntry.sidWainer.objects.ProductTax;

import java.io.IOException;

public class ProductTaxDb {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP= "company";
    public static final String KEY_LOCATION= "location";
    public static final String KEY_ITEM= "item";
    public static final String KEY_STATE= "state";
    public static final String KEY_COUNTY= "county";
    public static final String KEY_LOCAL1= "local1";
    public static final String KEY_LOCAL2= "local2";
    public static final String KEY_TAXSEQ= "taxSeq";
    public static final String KEY_CHARGETAX= "chargeTax";

    private static final String LOG_TAG = "ProductTaxDb";
    public static final String SQLITE_TABLE = "ProductTax";

    private final Context mCtx;

    /**
     * Besides _id, taxSeq is the only column declared INTEGER. A loaded row with the same company,
     * location and item as an existing one replaces it, so county, local and charge values follow
     * the latest load.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_LOCATION + "," +
                    KEY_ITEM + "," +
                    KEY_STATE + "," +
                    KEY_COUNTY + "," +
                    KEY_LOCAL1 + "," +
                    KEY_LOCAL2 + "," +
                    KEY_TAXSEQ+ " INTEGER," +
                    KEY_CHARGETAX+ ", " +
                    "UNIQUE (" + KEY_CMP + "," + KEY_LOCATION + "," + KEY_ITEM + "," + KEY_STATE+ "));";

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private MyPreferences myPreferences;

    public ProductTaxDb(Context context){
        this.mCtx= context;
        this.myPreferences = new MyPreferences(context);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table and every row in it, then recreates it empty, whatever the versions are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public ProductTaxDb open() throws SQLException {

        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;

    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItem() {
        return mDb.delete(SQLITE_TABLE, null,null) > 0;
    }

    /**
     * Returns "True" once the whole array is read and the transaction marked successful. After an
     * IOException it returns "", and the product sync success flag is also set false.
     */
    public  String loadBulkData( JsonReader reader) {

        String retVal = "";
        Gson gson = new Gson();
        String statement = "INSERT OR REPLACE into ProductTax(company,location,item,state,county,local1,local2,taxSeq,chargeTax) VALUES(?,?,?,?,?,?,?,?,?)";

        SQLiteStatement insertStmt = mDb.compileStatement(statement);
        int counter=0;
        try {
            mDb.beginTransaction();
            reader.beginArray();

            while (reader.hasNext()) {
                counter++;
                ProductTax objData = gson.fromJson(reader, ProductTax.class);

                insertStmt.bindString(1, objData.getCompany());
                insertStmt.bindString(2, objData.getLocation());
                insertStmt.bindString(3, objData.getItem());
                insertStmt.bindString(4, objData.getState());
                insertStmt.bindString(5, objData.getCounty());
                insertStmt.bindString(6, objData.getLocal1());
                insertStmt.bindString(7, objData.getLocal2());
                // taxSeq is bound as a number to match its INTEGER column.
                insertStmt.bindLong(8, objData.getTaxSeq());
                // chargeTax is stored as text, "Y" when true and an empty string when false, so
                // readers must test for "Y" rather than a boolean.
                insertStmt.bindString(9, objData.isChargeTax() ? "Y" : "");
                insertStmt.execute();
            }
            mDb.setTransactionSuccessful();

            reader.endArray();
            retVal = "True";

            Log.v(LOG_TAG, "Done loading data.");

            S2kUtility.startWriteSyncHistoryService("ProductTax", "End", counter, false, mCtx);
        }
        catch (IOException e) {
            Log.w(LOG_TAG, "e.");
                  S2kUtility.startWriteSyncHistoryService("ProductTax","Error",counter,false,mCtx);
                    myPreferences.setProductSyncSuccess(false);
            e.printStackTrace();

        }
        finally {
            // The statement is closed before the transaction ends. endTransaction commits only if
            // setTransactionSuccessful ran, so a runtime exception mid-loop rolls back every row
            // of this load.
            insertStmt.close();
            mDb.endTransaction();
        }

        return retVal;
    }

    /**
     * Returns a cursor over every ProductTax row, already moved to the first row. On an empty
     * table that move fails and getCount() is 0. The caller owns the cursor and must close it.
     */
    public Cursor getAll(String lookupString) throws SQLException{
        String sql;

        sql = "Select * from ProductTax"
        ;
        Cursor mCursor= mDb.rawQuery(sql, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
