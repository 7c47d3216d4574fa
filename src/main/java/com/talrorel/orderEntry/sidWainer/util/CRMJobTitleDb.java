/*
 * Keeps a per-company list of CRM job titles in one SQLite table and reloads it from a streamed
 * JSON array. The static onCreate and onUpgrade set up or rebuild the table. Every instance method
 * after construction relies on open having obtained the writable database, and close releases the
 * helper. loadBulkData upserts each element in one transaction and logs End or Error to the sync
 * history service with the element count.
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
import com.talrorel.orderEntry.sidWainer.objects.CRMType;

public class CRMJobTitleDb {

    private static final String LOG_TAG = "CRMJobTitleDb";
    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;
    private final Context mCtx;
    /**
     * Used here just to set the master sync success flag to false when a bulk load fails.
     */
    private MyPreferences myPreferences;

    public static final String SQLITE_TABLE = "CRMJobTitle";

    public static final String KEY_ROWID = "_id",
            KEY_CMP = "company",
            KEY_CRMID = "crmId",
            KEY_NAME = "name",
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

    /**
     * Columns carry no types. Rows are unique on the pair (company, crmId), which INSERT OR
     * REPLACE relies on to overwrite.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_CMP + "," +
                    KEY_CRMID + "," +
                    KEY_NAME + "," +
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
                    "UNIQUE (company,crmId));";

    public CRMJobTitleDb(Context ctx) {
        this.mCtx = ctx;
        myPreferences = new MyPreferences(ctx);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }


    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    /**
     * Calling this again creates a fresh helper and replaces the references held in mDbHelper and
     * mDb.
     */
    public CRMJobTitleDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItems() {

        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }


    /**
     * Returns the job titles of one company sorted by name. The cursor is already moved to its
     * first row, or past the end when empty, and the caller must close it.
     */
    public Cursor getAll(String cmp) throws SQLException {

        String mySQL = "SELECT " +
                "* from " + SQLITE_TABLE +
                " WHERE " + CRMJobTitleDb.KEY_CMP + "=?" +
                " ORDER BY " + CRMJobTitleDb.KEY_NAME + " ASC";
        Cursor mCursor =
                mDb.rawQuery(mySQL,
                        new String[]{String.valueOf(cmp)});

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;

    }


    /**
     * Returns "true" after the full array is stored, and an empty string if anything throws along
     * the way.
     */
    public String loadBulkData(JsonReader reader)
    {
        String response = "";
        int count = 0;
        String tableName = SQLITE_TABLE;
        CRMType crmType;

        Gson gson = new Gson();

        String sqlString = "INSERT OR REPLACE into " + tableName + "(" + KEY_CMP + "," + KEY_CRMID + "," + KEY_NAME + "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + ") VALUES(?,?,?,?,?,?)";
        SQLiteStatement sqlStr = mDb.compileStatement(sqlString);

        try {

            mDb.beginTransaction();
            reader.beginArray();

            while (reader.hasNext()) {
                // Incremented before Gson parses the element, so the failing element is included
                // in an Error count.
                count++;
                crmType = gson.fromJson(reader, CRMType.class);

                // A missing company, crmId or name binds null, which bindString rejects by
                // throwing. That ends the loop and rolls back the batch.
                sqlStr.bindString(1, crmType.getCompany());
                sqlStr.bindString(2, crmType.getCrmId());
                sqlStr.bindString(3, crmType.getName());
                sqlStr.bindString(4, "");
                sqlStr.bindString(5, "");
                sqlStr.bindString(6, "");

                sqlStr.execute();
            }

            // Marked successful before endArray. An exception thrown after this point still lets
            // the rows commit while the response stays empty.
            mDb.setTransactionSuccessful();

            reader.endArray();
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", count, false, mCtx);
            response = "true";
            Log.v(LOG_TAG, "Done");

        } catch (Exception ex) {
            Log.w(LOG_TAG, ex);
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", count, false, mCtx);
            myPreferences.setMasterSyncSuccess(false);

        } finally {
            // The compiled statement is released first; endTransaction then commits if the
            // transaction was marked successful and rolls back otherwise.
            sqlStr.close();
            mDb.endTransaction();
        }
        return response;
    }

}
