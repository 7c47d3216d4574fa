/*
 * Stores company-scoped code and description rows in the State table of the SQLite database from
 * MyDatabaseHelper. open must run before any query, since it sets mDb. loadBulkData streams a JSON
 * array into the table inside one transaction and reports the row count through S2kUtility; getAll
 * reads the rows back for a single company.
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
import com.talrorel.orderEntry.sidWainer.objects.State;

import java.io.IOException;

public class StateDb {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "description";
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

	
	private static final String LOG_TAG = "StateDb";
	public static final String SQLITE_TABLE = "State";
		
	/**
	 * The UNIQUE clause on company, code and description makes INSERT OR REPLACE overwrite a row
	 * that repeats all three values, instead of adding a duplicate.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
			KEY_ROWID + " integer PRIMARY KEY autoincrement," +
			KEY_CMP + "," +
			KEY_CODE + "," +
			KEY_DESC + "," +
			KEY_EXTRA1 + "," +
			KEY_EXTRA2 + "," +
			KEY_EXTRA3 + "," +
			KEY_EXTRA4 + "," +
			KEY_EXTRA5 + "," +
			KEY_EXTRA6 + "," +
			KEY_EXTRA7 + "," +
			KEY_EXTRA8 + "," +
			KEY_EXTRA9 + "," +
			KEY_EXTRA10 + "," +
			" UNIQUE (" + KEY_CMP +"," +
			KEY_CODE + "," +
			KEY_DESC + ")" + 
			");";
	
	private final Context mCtx;

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	private MyPreferences myPreferences;

	public StateDb(Context ctx) {
        this.mCtx = ctx;
        
        myPreferences = new MyPreferences(ctx);
    }
		
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops the table and recreates it empty, so every stored state row is lost.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version"
						+ oldVersion + "to" 
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}
		
	public StateDb open() throws SQLException {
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
	 * Returns true only when at least one row was deleted; on an empty table it returns false.
	 */
	public boolean deleteAllItem() {
		
		int doneDelete = 0;
		doneDelete = mDb.delete(SQLITE_TABLE, null , null);
		if (doneDelete > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * The query returns the company's rows, ordered by description. The cursor comes back on its
	 * first row, and the caller must close it.
	 */
	public Cursor getAll(String company)throws SQLException 
	{
		Cursor mCursor = null;
		
		mCursor = mDb.rawQuery("Select * from " + SQLITE_TABLE + " WHERE " + KEY_CMP + " = ? ORDER BY " + KEY_DESC + " ASC", new String[] { company });

        if (mCursor != null) {
        	mCursor.moveToFirst();
        }
        
        return mCursor;
		
	}
	/**
	 * Returns "True" when the whole array loads, or "" after an IOException; the sync history gets
	 * "End" or "Error" together with the number of elements read.
	 */
	public String loadBulkData(JsonReader reader){
		
		String returnValue = "";
		
		Gson gson = new Gson();

		int count = 0;

		SQLiteStatement stmt=mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
						KEY_CMP + "," +
						KEY_CODE + "," +
                		KEY_DESC + "," +
                		KEY_EXTRA1 + "," +
                		KEY_EXTRA2 + "," +
                		KEY_EXTRA3 +
                		") VALUES(?,?,?,?,?,?)"); 
		
		try{
			
			// Every insert shares this one transaction; an exception thrown inside the loop leaves
			// it unmarked, so endTransaction in the finally block rolls back the whole load.
			mDb.beginTransaction();
			reader.beginArray();
			
			while(reader.hasNext()){
				// Counted before parsing, so on an error the count includes the element that
				// failed.
				count++;
				State state_obtain = gson.fromJson(reader, State.class);

				stmt.bindString(1, state_obtain.getCompany());
				stmt.bindString(2, state_obtain.getCode());
				stmt.bindString(3, state_obtain.getDesc());

				// Only three extra columns are listed in the statement, and each is bound an empty
				// string.
				stmt.bindString(4, "");
				stmt.bindString(5, "");
				stmt.bindString(6, "");

				stmt.execute();
			}
			mDb.setTransactionSuccessful();
			reader.endArray();
			returnValue = "True";

			Log.v(LOG_TAG, "Done loading data.");
			
			S2kUtility.startWriteSyncHistoryService(StateDb.SQLITE_TABLE, "End", count, false, mCtx);
			
		}catch(IOException e){
			Log.w(LOG_TAG, "e.");
			
			S2kUtility.startWriteSyncHistoryService(StateDb.SQLITE_TABLE, "Error", count, false, mCtx);
			
			// Clears the master sync flag only on IOException.
			myPreferences.setMasterSyncSuccess(false);
			
			e.printStackTrace();
		}finally{
			mDb.endTransaction();
			stmt.close();
		}
		
		return returnValue;
	}
	

}
