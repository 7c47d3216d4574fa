/*
 * Stores sales reps per company in a SQLite table that is unique on company and rep number.
 * loadBulkData streams a JSON array of reps into the table inside one transaction. getAll reads
 * back the reps of one company as SalesRep objects. Both methods need open() to run first, because
 * they use the database it sets. The static onCreate and onUpgrade manage the schema on a database
 * passed in.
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
import com.talrorel.orderEntry.sidWainer.objects.SalesRep;

import java.io.IOException;
import java.util.ArrayList;

public class SalesRepDb {
    
    public static final String KEY_ROWID = "_id";
    public static final String KEY_CMP = "company";
    public static final String KEY_SALESREP = "salesRep";
    public static final String KEY_SALESREPNAME = "name";

    private static final String LOG_TAG = "SalesRepDb";

    public static final String SQLITE_TABLE = "SalesRep";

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

    private final Context mCtx;

    /**
     * The columns have no declared type, so each value keeps the storage class it was bound with.
     * The UNIQUE pair lets the INSERT OR REPLACE in loadBulkData overwrite a rep that is sent
     * again for the same company.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID +" integer PRIMARY KEY autoincrement,"  +
                    KEY_CMP + "," +
                    KEY_SALESREP + "," +
                    KEY_SALESREPNAME + "," +

                    KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + "," +
                    KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," + KEY_EXTRA8 + "," +
                    KEY_EXTRA9 + "," + KEY_EXTRA10 + ", UNIQUE (" +
                    KEY_CMP + "," +
                    KEY_SALESREP +
                    "));";

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    public SalesRepDb(Context ctx) {
        this.mCtx = ctx;
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version"  + oldVersion + "to"
                + newVersion + ", which will destroy all old data");
        // Drops the table together with its data, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public SalesRepDb open() throws SQLException {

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
     * Returns an empty list when no row matches. Each SalesRep gets only its name and rep number
     * filled in.
     */
    public ArrayList<SalesRep> getAll(String company) throws SQLException {

        ArrayList<SalesRep> al = new ArrayList<>();
        // loadBulkData stores company with bindLong, so it sits as an integer in an untyped
        // column. A text argument such as "5" would not equal the integer 5, so the CAST turns the
        // bound string into an integer before the comparison.
        String query = "Select * from " + SQLITE_TABLE + " WHERE company=CAST(? AS INTEGER)";

        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(company)});
        // looping through all rows and adding to list
        if (cursor != null && cursor.getCount() >0) {
            cursor.moveToFirst();
            do {
                SalesRep sr = new SalesRep();
                sr.setName(cursor.getString(cursor.getColumnIndexOrThrow(SalesRepDb.KEY_SALESREPNAME)));
                sr.setSalesrep(cursor.getInt(cursor.getColumnIndexOrThrow(SalesRepDb.KEY_SALESREP)));
                al.add(sr);
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return al;
    }

    /**
     * Expects the reader to be positioned at the start of a JSON array whose elements Gson can map
     * to SalesRep. Returns "True" once every row is inserted and the array is closed, or an empty
     * string after an IOException.
     */
    public String loadBulkData(JsonReader reader) {
        String syncRes = "";

        Gson gson = new Gson();
        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE +
                "(company,salesRep,name) VALUES(?,?,?)");
        try {
            // The whole array shares one transaction. If an IOException stops the loop,
            // setTransactionSuccessful is never reached and endTransaction rolls back every row
            // inserted so far.
            mDb.beginTransaction();
            reader.beginArray();
            while(reader.hasNext()) {

                SalesRep sds = gson.fromJson(reader, SalesRep.class);

                stmt.bindLong(1, sds.getCompany());
                stmt.bindLong(2, sds.getSalesrep());
                // bindString rejects a null name with IllegalArgumentException, which is not
                // caught here. The finally block still ends the transaction without marking it
                // successful and closes the statement.
                stmt.bindString(3, sds.getName());

                stmt.execute();
            }
            mDb.setTransactionSuccessful();
            reader.endArray();
            syncRes = "True";
            Log.v(LOG_TAG, "Done loading data.");
        } catch (IOException e) {
            Log.w(LOG_TAG, "e.");
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
            stmt.close();
        }
        return syncRes;
    }
}
