/*
 * Keeps ship-via codes and descriptions per company in a SQLite table. loadBulkData replaces rows
 * from a streamed JSON array inside one transaction and records the outcome through a sync history
 * service. On a read failure it also marks the master sync as failed in the preferences built by
 * the constructor. getAll returns every row as a cursor. open() must run first, because both
 * methods use the database it sets.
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
import com.talrorel.orderEntry.sidWainer.objects.ShipVia;

import java.io.IOException;

public class ShipViaDb {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_EXTRA1 = "extra1";
    public static final String KEY_EXTRA2 = "extra2";
    public static final String KEY_EXTRA3 = "extra3";

    private static final String LOG_TAG = "ShipViaDb";
    public static final String SQLITE_TABLE = "ShipVia";

    public static final String KEY_CODE = "code";
    public static final String KEY_DESC = "description";

    private final Context mCtx;

    private MyPreferences myPreferences;

    /**
     * Uniqueness covers company, code and description together. So the same code arriving with a
     * new description is stored as a second row rather than replacing the first.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID +" integer PRIMARY KEY autoincrement,"  +
                    KEY_CMP  + "," +
                    KEY_CODE + "," +
                    KEY_DESC + "," +
                    KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 +
                    ", UNIQUE (" +
                    KEY_CMP + "," + KEY_CODE + "," + KEY_DESC +
                    "));";

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public ShipViaDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(this.mCtx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version"  + oldVersion + "to" + newVersion
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public ShipViaDb open() throws SQLException {

        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    // Delete everything
    public boolean deleteAllItem() {
        return  mDb.delete(SQLITE_TABLE,  null,  null) > 0;
    }

    /**
     * Returns the rows of every company, already moved to the first row when any exist. The caller
     * owns the cursor and must close it.
     */
    public Cursor getAll() throws SQLException {

        String query = "Select * from " + SQLITE_TABLE;
        Cursor mCursor =
                mDb.rawQuery(query, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public String loadBulkData(JsonReader reader) {
        String syncRes = "";
        int syncCount = 0;
        Gson gson = new Gson();
        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE +
                "(company,code,description,extra1,extra2,extra3) VALUES(?,?,?,?,?,?)");
        try {
            // All inserts share one transaction, so an IOException rolls back every row of this
            // load.
            mDb.beginTransaction();
            reader.beginArray();
            while(reader.hasNext()) {
                // The count is raised before parsing, so the count sent with an "Error" entry
                // includes the element that failed. For example, failing on the third element
                // reports 3.
                syncCount++;
                ShipVia shipVia = gson.fromJson(reader, ShipVia.class);

                stmt.bindString(1, shipVia.getCompany());
                stmt.bindString(2, shipVia.getCode());
                stmt.bindString(3, shipVia.getDesc());
                stmt.bindString(4, "");
                stmt.bindString(5, "");
                stmt.bindString(6, "");

                stmt.execute();
            }
            mDb.setTransactionSuccessful();
            reader.endArray();
            syncRes = "True";
            Log.v(LOG_TAG, "Done loading data.");
            // This call runs only after the transaction is marked successful, so the "End" entry
            // reports the full count of elements read.
            S2kUtility.startWriteSyncHistoryService("ShipVia", "End", syncCount, false, this.mCtx);
        } catch (IOException e) {
            Log.w(LOG_TAG, "e.");
            S2kUtility.startWriteSyncHistoryService("ShipVia", "Error", syncCount, false, this.mCtx);
            // This flag is set only on the IOException path. A successful load leaves it as it
            // was.
            myPreferences.setMasterSyncSuccess(false);
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
        return syncRes;
    }
}
