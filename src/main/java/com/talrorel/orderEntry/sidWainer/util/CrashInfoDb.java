/*
 * Keeps crash reports in a SQLite table until they are synced. insertCrashInfo stores one report,
 * getCrashInfoArray reads all reports back with their row ids, and deleteSyncedLog removes the
 * rows whose ids it receives. The list of call stack symbols is stored as a Gson JSON string and
 * decoded back into a list of strings on read. open must run first, since every instance method
 * uses the database handle it sets.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.orderEntry.sidWainer.objects.CrashInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class CrashInfoDb {
	
	public static final String KEY_ROWID = "_id";	
	public static final String KEY_APPNAME = "appName";
	public static final String KEY_APPVERSION = "appVersion";
	public static final String KEY_CRASHTIME = "crashTime";
	public static final String KEY_STACKTRACE = "stackTrace";
	public static final String KEY_EXCEPTION = "exception";
	
	private static final String LOG_TAG = "CrashInfoDb";
	public static final String SQLITE_TABLE = "CrashInfo";
	
	private final Context mCtx; 
	
	/**
	 * The key is unique on crashTime alone, so under INSERT OR REPLACE a second report with the
	 * same crashTime text replaces the first instead of adding a row.
	 */
	private static final String DATABASE_CREATE =
	        "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
	        		KEY_ROWID +" integer PRIMARY KEY autoincrement," +
			        KEY_APPNAME + "," +
			        KEY_APPVERSION + "," +
			        KEY_CRASHTIME + "," +
			        KEY_EXCEPTION + "," +
			        KEY_STACKTRACE + 
			        ", UNIQUE (" + KEY_CRASHTIME + ")"
			        + ");";	
	
    private SQLiteDatabase mDb;	
	private MyDatabaseHelper mDbHelper;
	
	public CrashInfoDb(Context context) {
	
		mCtx = context;		
	}
	
	
	// Creates the crash info table.
	public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }
		
	/**
	 * Drops the table, so every stored crash report, synced or not, is lost before the empty table
	 * is recreated.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion 
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }
	
	// Open and close the database.
	public CrashInfoDb open() throws SQLException {
    	
		mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {
    	
        if (mDbHelper != null) {
        	
            mDbHelper.close();
        }
    }
    
    public void insertCrashInfo(CrashInfo crashInfo) {
		
		String sql = null;
		SQLiteStatement stmnt = null;
		Gson gson = null;
		String strCallStackSymbols = null;
		
		gson = new Gson();
		// A null list becomes the text "null", which getCrashInfoArray decodes back to a null
		// list.
		strCallStackSymbols = gson.toJson(crashInfo.getCallStackSymbols());	
		
		sql = 	"INSERT OR REPLACE into " + SQLITE_TABLE + 
				"(" + KEY_APPNAME + "," + KEY_APPVERSION + "," + KEY_CRASHTIME + "," + KEY_EXCEPTION + "," + KEY_STACKTRACE + ")" + 
				" VALUES(?,?,?,?,?)";

		stmnt = mDb.compileStatement(sql);
		// The finally block closes the statement even when binding throws. For example, bindString
		// rejects a null field with an IllegalArgumentException, which reaches the caller because
		// nothing here catches it.
		try {
			stmnt.bindString(1, crashInfo.getAppName());
			stmnt.bindString(2, crashInfo.getAppVersion());
			stmnt.bindString(3, crashInfo.getCrashTime());
			stmnt.bindString(4, crashInfo.getException());
			stmnt.bindString(5, strCallStackSymbols);
			stmnt.execute();
		} finally {
			stmnt.close();
		}
	}
    
    // Returns all stored crash data as a list.
  	public ArrayList<CrashInfo> getCrashInfoArray() {
  		
  		ArrayList<CrashInfo> crashInfoArray = null;
  		CrashInfo crashInfo = null;
  		String sql = null;		
  		Cursor cursor = null;
  		Gson gson = null;
  		
  		crashInfoArray = new ArrayList<CrashInfo>();		
		
		sql = 	"SELECT " + KEY_ROWID + "," + KEY_APPNAME + "," + KEY_APPVERSION + "," + KEY_CRASHTIME + "," +
				KEY_STACKTRACE + "," + KEY_EXCEPTION + 				
				" FROM " + SQLITE_TABLE;

		// There is no WHERE or ORDER BY, so every stored report is returned, in whatever order
		// SQLite yields the rows.
		cursor = mDb.rawQuery(sql, null);		
		try {
		
  		if (cursor != null) {

  			if (cursor.getCount() > 0) {

  				cursor.moveToFirst();

  				do {

  					crashInfo = new CrashInfo();
  					int colIndex = 0;

  					colIndex = cursor.getColumnIndexOrThrow(KEY_ROWID);
  					// _id is read as text, so the value can be passed back unchanged to
  					// deleteSyncedLog once the report is synced.
  					crashInfo.setRowId(cursor.getString(colIndex));  					
  					
  					colIndex = cursor.getColumnIndexOrThrow(KEY_APPNAME);
  					crashInfo.setAppName(cursor.getString(colIndex));
  					
  					colIndex = cursor.getColumnIndexOrThrow(KEY_APPVERSION);
  					crashInfo.setAppVersion(cursor.getString(colIndex));
  				
  					colIndex = cursor.getColumnIndexOrThrow(KEY_CRASHTIME);
  					crashInfo.setCrashTime(cursor.getString(colIndex));
  				
  					colIndex = cursor.getColumnIndexOrThrow(KEY_EXCEPTION);
  					crashInfo.setException(cursor.getString(colIndex));
  					
  					colIndex = cursor.getColumnIndexOrThrow(KEY_STACKTRACE);
  					String strCallStackSymbols = cursor.getString(colIndex);
  					gson = new Gson();
  					ArrayList<String> callStackSymbols = null;
  					Type csstype = new TypeToken<ArrayList<String>>(){}.getType();
  					// Rebuilds the list that insertCrashInfo encoded; a stored "null" gives a null
  					// list.
  					callStackSymbols = gson.fromJson(strCallStackSymbols, csstype); 
  					crashInfo.setCallStackSymbols(callStackSymbols);
					
  					crashInfoArray.add(crashInfo);

  				} while (cursor.moveToNext());
  			}
  		}

		} finally {
			// Closes the cursor even when a column lookup or JSON decoding throws partway through
			// the rows.
			if (cursor != null) {
				cursor.close();
			}
		}

  		return crashInfoArray;		
  	}
	
	// To delete synced crash data.
	public void deleteSyncedLog(ArrayList<String> syncedRowIdArray) {
		
		String sql = null;
		
		// Each id is deleted by its own statement outside any transaction, so rows deleted before
		// a failure stay deleted. An id with no matching row changes nothing, and an empty list
		// does nothing.
		for (String rowId : syncedRowIdArray) {
			
			sql = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_ROWID + "=?";
			mDb.execSQL(sql, new Object[] { String.valueOf(rowId) });			
		}
	}
}
