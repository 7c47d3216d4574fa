/*
 * Keeps a local SQLite table of tax rates per company and state, refilled in bulk from a JSON
 * array. The static onCreate and onUpgrade set up the schema through the shared database helper.
 * An instance must call open before deleteAllItems or loadBulkData, since both use the database
 * handle that open assigns, and should call close afterwards. loadBulkData streams each array
 * element through Gson into one reused insert statement inside a single transaction, then reports
 * the outcome to sync history and, on failure, to the master-sync preference.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.TaxRates;

public class TaxRateDb {
    public static final String SQLITE_TABLE = "TaxRate";
    private static final String LOG_TAG = "TaxRateDb";
    // Database fields
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_STATE = "state";
    public static final String KEY_TAXPCT = "taxPercent";
    public static final String KEY_STATETAXPCT = "stateTaxPercent";
    public static final String KEY_COUNTYTAXPCT = "countyTaxPercent";
    public static final String KEY_LOC1TAXPCT = "loc1taxPercent";
    public static final String KEY_LOC2TAXPCT = "loc2taxPercent";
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

    /**
     * Columns other than _id have no declared type, so SQLite keeps each value with the type it
     * was bound with; the UNIQUE pair makes company plus state the key that INSERT OR REPLACE
     * matches on.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists TaxRate (" +
                    "_id integer PRIMARY KEY autoincrement," +
                    "company,state,taxPercent,stateTaxPercent,countyTaxPercent,loc1taxPercent,loc2taxPercent,extra1,extra2,extra3," +
                    "extra4,extra5,extra6,extra7,extra8,extra9,extra10, UNIQUE (company,state));";

    private final Context mCtx;

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    /**
     * Used only when a load fails, to mark the master sync as unsuccessful.
     */
    private MyPreferences myPreferences;

    public TaxRateDb(Context ctx)
    {
        this.mCtx = ctx;
        this.myPreferences = new MyPreferences(ctx);

    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);

    }

    /**
     * Drops the table rather than migrating it, so every stored rate is lost on any version change
     * until data is loaded again.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS TaxRate");
        onCreate(db);
    }


    /**
     * Each call builds a new helper and takes a writable handle; SQLException comes from
     * getWritableDatabase when the file can't be opened.
     */
    public TaxRateDb open() throws SQLException {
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
     * A null where clause deletes every row and returns the count, so an already empty table
     * yields false.
     */
    public boolean deleteAllItems() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }


    public String loadBulkData(JsonReader reader)  {
        String syncProcessed = "";
        Gson gson = new Gson();
        int recCount = 0;
        String recType = "TaxRate";
        // Only seven columns are bound, so when a row replaces an earlier one with the same
        // company and state, the old row is deleted, the new one gets a new _id, and its extra
        // columns are null.
        final SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into "+recType+"(company,state,taxPercent,stateTaxPercent,countyTaxPercent,loc1taxPercent,loc2taxPercent) VALUES(?,?,?,?,?,?,?)");
        TaxRates objSource;
        try {
            mDb.beginTransaction();
            reader.beginArray();
            while (reader.hasNext()) {
                // Counted before parsing, so the number reported on error includes the element
                // that failed; failing on the third element reports 3.
                recCount++;
                objSource = gson.fromJson(reader, TaxRates.class);
                stmt.bindString(1, objSource.getCompany());
                stmt.bindString(2, objSource.getState());
                stmt.bindDouble(3, objSource.getTaxPercent());
                stmt.bindDouble(4, objSource.getStateTaxPercent());
                stmt.bindDouble(5, objSource.getCountyTaxPercent());
                stmt.bindDouble(6, objSource.getLoc1taxPercent());
                stmt.bindDouble(7, objSource.getLoc2taxPercent());
                stmt.execute();
            }
            // Marked successful only once the loop finishes; if anything throws earlier,
            // endTransaction in finally rolls back every insert of this load.
            mDb.setTransactionSuccessful();
            reader.endArray();
            syncProcessed = "true";
            Log.v(LOG_TAG, "Done");
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", recCount,false, mCtx);

        } catch (Exception e) {
            Log.w(LOG_TAG, e );
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", recCount ,false, mCtx);
            myPreferences.setMasterSyncSuccess(false);
        } finally {
            mDb.endTransaction();
            stmt.close();
        }

        // "true" on success, an empty string after any caught failure.
        return syncProcessed;
    }

}
