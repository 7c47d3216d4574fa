/*
 * Stores country codes and descriptions per company in a SQLite table. loadBulkData fills the
 * table from a streamed JSON array, and getAll reads it back as a cursor sorted by description.
 * open must run before the instance methods, since they all use the database handle it sets.
 * loadBulkData also reports each load's outcome and record count through S2kUtility. When reading
 * fails with an IOException, it clears the master-sync flag in MyPreferences.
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
import com.talrorel.orderEntry.sidWainer.objects.Country;

import java.io.IOException;

public class CountryDb {
	
	public static final String KEY_ROWID = "_id";	
	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "description";
	public static final String KEY_CMP = "company";
	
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
	
	private static final String LOG_TAG = "CountryDb";
	public static final String SQLITE_TABLE = "Country";
	
	private final Context mCtx; 
	
	/**
	 * The UNIQUE key spans company, code and description. Reloading the same entry replaces its
	 * row, while the same code with a different description adds a second row.
	 */
	private static final String DATABASE_CREATE =
	        "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
	        		KEY_ROWID +" integer PRIMARY KEY autoincrement," +
			        KEY_CMP + "," +
			        KEY_CODE + "," +
			        KEY_DESC + "," +
			        KEY_EXTRA1 + ","  + KEY_EXTRA2 + "," +
					KEY_EXTRA3 + "," + KEY_EXTRA4 + "," +
					KEY_EXTRA5 + "," + KEY_EXTRA6 + "," +
					KEY_EXTRA7 + "," + KEY_EXTRA8 + "," +
					KEY_EXTRA9 + "," + KEY_EXTRA10 + 
					", UNIQUE (" + KEY_CMP + "," + KEY_CODE + "," + KEY_DESC + ")"
			        + ");";
	
	private MyPreferences myPreferences;
	
    private SQLiteDatabase mDb;	
	private MyDatabaseHelper mDbHelper;
	
	public CountryDb(Context context) {
	
		mCtx = context;
		// Only loadBulkData uses this, to record that a master sync failed.
		myPreferences = new MyPreferences(context);
	}
	
	// Creates the country table.
	public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }
		
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion 
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }
	
	// Open and close the database.
	public CountryDb open() throws SQLException {
    	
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
		
		// With a null where clause, every row for every company is deleted. The method returns
		// true only if at least one row was removed.
		return (mDb.delete(SQLITE_TABLE, null, null) > 0);		
	}
    
	public Cursor getAll(String company) throws SQLException {

		Cursor mCursor;		

		String sql = "Select * from " + SQLITE_TABLE + " WHERE " + KEY_CMP + " = ? ORDER BY " + KEY_DESC + " ASC";
		// Select * returns every column, extras included, sorted by description ascending.
		// moveToFirst leaves an empty cursor as it is, and the caller must close the cursor.
		mCursor = mDb.rawQuery(sql, new String[] { company });

		if (mCursor != null) {			
			
			mCursor.moveToFirst();
		}

		return mCursor;
	}
    
    public String loadBulkData(JsonReader jsonReader) {
		
		String status = "";
		String sql = null;		
		SQLiteStatement stmnt = null;
		int recordCount = 0;
		Gson gson = new Gson();
		Country country = null;
		
		sql = 	"INSERT OR REPLACE into " + SQLITE_TABLE + 
				"(" + KEY_CMP + "," + KEY_CODE + "," + KEY_DESC + "," + KEY_EXTRA1 + "," + 
				KEY_EXTRA2 + "," + KEY_EXTRA3 + ")" + 
				" VALUES(?,?,?,?,?,?)";

		// Compiled once and rebound for each record, so the whole array is inserted through one
		// statement.
		stmnt = mDb.compileStatement(sql);

		try {
			
			// The transaction is opened first so the finally block always has one to end.
			mDb.beginTransaction();
			jsonReader.beginArray();
			
			while (jsonReader.hasNext()) {
					
				// Counts elements as they are reached. The same count goes into the sync history
				// entry for both the End and the Error case.
				recordCount++;
				country = gson.fromJson(jsonReader,Country.class);										
				
				stmnt.bindString(1,country.getCompany());
				stmnt.bindString(2,country.getCode());
				stmnt.bindString(3,country.getDesc());
				// The extra columns are overwritten with empty strings each time an entry is
				// replaced.
				stmnt.bindString(4,"");
				stmnt.bindString(5,"");
				stmnt.bindString(6,"");
				stmnt.execute();							
			}

			// The transaction is marked successful only after every array element has been
			// inserted, and endTransaction in the finally block then commits all of them together.
			mDb.setTransactionSuccessful();
						
			jsonReader.endArray();
			
			// Only this path returns "True"; an IOException leaves the empty string. Other
			// exceptions are not caught here and propagate, but the finally block still ends the
			// transaction and closes the statement.
			status = "True";
			Log.v(LOG_TAG, "Done loading data.");
			S2kUtility.startWriteSyncHistoryService("Country", "End", recordCount, false, mCtx);
			
		} catch (IOException e) {

			Log.w(LOG_TAG, "e.");
			S2kUtility.startWriteSyncHistoryService("Country", "Error", recordCount, false, mCtx);
			myPreferences.setMasterSyncSuccess(false);
			e.printStackTrace();

		} finally {
			
			mDb.endTransaction();		
			stmnt.close();
		}

		return status;		
	}
}
