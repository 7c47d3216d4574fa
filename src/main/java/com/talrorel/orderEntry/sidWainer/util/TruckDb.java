/*
 * Keeps a local SQLite table of trucks per company, loaded in bulk from a JSON array and read back
 * as cursors. The static onCreate and onUpgrade set up the schema through the shared database
 * helper. An instance must call open before any query, delete or load, because all of them use the
 * handle that open assigns. loadBulkData parses each element with Gson into one reused insert
 * statement within a single transaction, storing the primary flag as Y or empty so that
 * getPrimaryTruck can select the default truck.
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
import com.talrorel.orderEntry.sidWainer.objects.Truck;

import java.io.IOException;

public class TruckDb {
    public static final String SQLITE_TABLE = "Truck";
    private static final String LOG_TAG = "TruckDb";
    // Database fields
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_CODE = "code";
    public static final String KEY_DESC = "description";
    public static final String KEY_PRIMARY = "defaultTruck";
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
     * The uniqueness key includes description, so two rows with the same company and code but
     * different descriptions both stay, while an exact repeat is replaced.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists Truck (" +
                    "_id integer PRIMARY KEY autoincrement,company,code,description,defaultTruck,extra1,extra2,extra3,extra4," +
                    "extra5,extra6,extra7,extra8,extra9,extra10, UNIQUE (company,code,description));";
    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;



    public TruckDb(Context ctx)
    {
        this.mCtx = ctx;


    }


    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops and recreates the table, discarding all trucks on any version change.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version"
                + oldVersion + "to"
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS Truck");
        onCreate(db);
    }


    public TruckDb open()throws SQLException {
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
     * A null where clause removes every row; returns false when there was nothing to delete.
     */
    public boolean deleteAllItem() {
        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null , null);
        return doneDelete > 0;
    }

    /**
     * Company is bound as a parameter, not concatenated into the SQL. The cursor is moved to its
     * first row before it is returned; on an empty result it has no current row, so callers should
     * check getCount, and they must close it.
     */
    public Cursor getAll(final String company) throws SQLException {

        Cursor mCursor = mDb.rawQuery("Select * from "+SQLITE_TABLE+ " where "+KEY_CMP+"=?",new String[]{company});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor getPrimaryTruck(final String company) throws SQLException {

        // Only the literal 'Y' matches, and loadBulkData writes an empty string for non-primary
        // trucks. If several rows for one company carry Y, all of them are returned.
        Cursor mCursor = mDb.rawQuery("Select * from "+SQLITE_TABLE+ " where "+KEY_PRIMARY+"='Y' and "+KEY_CMP+"=?",new String[]{company});
        if (mCursor != null) {
            mCursor.moveToFirst();
            Log.v(LOG_TAG, String.valueOf(mCursor.getCount()));

        }
        return mCursor;
    }

    public String loadBulkData(JsonReader reader) {

        String syncProcessed = "";
        Gson gson = new Gson();
        int recCount = 0;
        final SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into "+SQLITE_TABLE+"(company,code,description,defaultTruck) VALUES(?,?,?,?)");
        Truck objSource;

        try {
            mDb.beginTransaction();
            reader.beginArray();

            while (reader.hasNext()) {
                recCount++;
                objSource = gson.fromJson(reader, Truck.class);
                stmt.bindString(1, objSource.getCompany());
                stmt.bindString(2, objSource.getCode());
                stmt.bindString(3, objSource.getName());
                // Stored as the text Y or an empty string rather than a boolean, matching the 'Y'
                // test in getPrimaryTruck.
                stmt.bindString(4, objSource.isPrimary()?"Y":"");
                stmt.execute();
            }
            // Reached only when the whole array has been read; otherwise endTransaction rolls back
            // every insert of this load.
            mDb.setTransactionSuccessful();
            reader.endArray();
            syncProcessed = "True";
            Log.v(LOG_TAG, "Done loading data.");
        } catch (IOException e) {
            Log.w(LOG_TAG, "e.");
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
            stmt.close();
            // Sits in finally, so a sync-history entry with status End and the count reached is
            // sent whether or not loading failed; that count includes an element that failed to
            // parse.
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", recCount,false, mCtx);

        }

        // "True" when the array loaded, an empty string after a caught IOException.
        return syncProcessed;

    }


}
