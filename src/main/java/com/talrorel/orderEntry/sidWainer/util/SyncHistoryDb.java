/*
 * Keeps a log of sync entries in the SyncHistory table of the SQLite database from
 * MyDatabaseHelper2, where status marks their progress. open must be called first, since it sets
 * mDb. writeDataSyncHistory inserts rows with an empty status; getDataSyncHistory and dataExists
 * read only those rows; theEnd sets status to 'P' by row id; and deleteSyncHistory removes 'P'
 * rows older than a given number of days.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.SyncHistory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class SyncHistoryDb {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERID = "userId";
	public static final String KEY_TIMESTAMP="timeStamp";
	public static final String KEY_NOTE = "notes";
	public static final String KEY_FILENAME= "filename"; 
	public static final String KEY_STATUS= "status"; 
	public static final String KEY_TRANSACTIONTYPE = "transactionType";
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

	
	public static final String LOG_TAG = "SyncHistoryDb";
	public static final String SQLITE_TABLE = "SyncHistory";
		
	/**
	 * The UNIQUE pair of userId and timeStamp means a second write with the same pair replaces the
	 * earlier row, which also resets its status to empty.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
			KEY_ROWID + " integer PRIMARY KEY ," +
			KEY_STATUS+ "," +
			KEY_USERID + "," +
			KEY_FILENAME + "," +
			KEY_TIMESTAMP + "," +
			KEY_TRANSACTIONTYPE + "," +
			KEY_NOTE + "," +	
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
			" UNIQUE (" + 
			KEY_USERID + "," + 
			KEY_TIMESTAMP + ")" +	
			");";
			
	public final Context mCtx;
	
	public MyDatabaseHelper2 mDbHelper;
	public SQLiteDatabase mDb;

	public SyncHistoryDb(Context ctx) {
        this.mCtx = ctx;
    }
		
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table, so all history, pending or processed, is lost.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " 
						+ oldVersion + " to " 
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public SyncHistoryDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper2(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
	
	public boolean deleteAllItems(){
		
		int doneDelete = 0;
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}
	
	/**
	 * Status is always bound as an empty string, so each new or replaced row is pending again
	 * until theEnd marks it.
	 */
	public void writeDataSyncHistory(SyncHistory data){
        mDb.beginTransaction();

        SQLiteStatement stmt=mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "("+
        											KEY_STATUS + "," +
        											KEY_USERID + "," +
        											KEY_FILENAME + "," +
        											KEY_TRANSACTIONTYPE + "," +
        											KEY_TIMESTAMP + "," +
        											KEY_NOTE +
        											") VALUES(?,?,?,?,?,?)"); 
        stmt.bindString(1, "");
        stmt.bindString(2, data.getUserId());
        stmt.bindString(3, data.getFilename());
        stmt.bindString(4, data.getTransactionType());
        stmt.bindString(5, data.getTimeStamp());
        stmt.bindString(6, data.getNotes());

        stmt.executeInsert();
        stmt.close();

       mDb.setTransactionSuccessful();
       mDb.endTransaction();
	}
	
	/**
	 * Returns only the rows whose status is empty, as new SyncHistory objects with the row id in
	 * docId; this gives an empty list when none exist, and the cursor is closed before returning.
	 */
	public ArrayList<SyncHistory> getDataSyncHistory(){
		
        
        String sql = "SELECT "
                + KEY_ROWID + ","
                + KEY_STATUS + ","
                + KEY_USERID + ","
                + KEY_FILENAME + ","
                + KEY_TRANSACTIONTYPE + ","
                + KEY_TIMESTAMP + ","
                + KEY_NOTE
                + " FROM " + SQLITE_TABLE + " WHERE " + KEY_STATUS + "=''";
        
        Cursor cursor = mDb.rawQuery(sql, null);
        
        SyncHistory syncHistory = null;
        
        ArrayList<SyncHistory> dataSyncHistory = new ArrayList<SyncHistory>();
        
        if(cursor != null && cursor.moveToFirst()){
        	
            do{
            	syncHistory= new SyncHistory();
            			
            	syncHistory.setDocId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROWID)));
            	syncHistory.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
            	syncHistory.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USERID)));
            	syncHistory.setFilename(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FILENAME)));
            	syncHistory.setTransactionType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRANSACTIONTYPE)));
            	syncHistory.setTimeStamp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIMESTAMP)));
            	syncHistory.setNotes(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NOTE)));
            	
            	dataSyncHistory.add(syncHistory);
            }while(cursor.moveToNext());
            
        }
        if (cursor != null) {
        	cursor.close();
        }
        return dataSyncHistory;
        
	}
	
	/**
	 * Uses the same empty-status filter as getDataSyncHistory, so it is true exactly when that
	 * method would return at least one row.
	 */
	public boolean dataExists() throws SQLException {
		
        Cursor cur = mDb.rawQuery("SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_STATUS + "=''", null);
        
        boolean exists = false;
		
	    if (cur != null) {
	            if (cur.getCount() > 0) {
	                exists = true;
	            }
	           cur.close();
	     }
	    return exists;
	}
	
	/**
	 * Marks each given entry 'P', matching on the docId that getDataSyncHistory filled from _id;
	 * each update runs as its own statement, outside any transaction.
	 */
	public void theEnd(ArrayList<SyncHistory> data){
		
		SyncHistory syncHistory = null;
		Iterator itData = data.iterator();
		
		while(itData.hasNext()){
			syncHistory = (SyncHistory) itData.next();
			String dbuSql = "UPDATE " + SQLITE_TABLE + " SET " + KEY_STATUS + " ='P' WHERE " + KEY_ROWID + "=?";
			
			mDb.execSQL(dbuSql, new Object[]{syncHistory.getDocId()});
		}
		
		
	}
	
	/**
	 * The cutoff is compared as text, so stored timestamps must use this same pattern for the
	 * cutoff to follow date order; only rows already marked 'P' are removed.
	 */
	public void deleteSyncHistory(int day){
		String timeAgo = getHistoryTime("yyyyMMdd.HH:mm:ss.SSSZ", day);
		
		String dbdSql = "DELETE from " + SQLITE_TABLE + " where " + KEY_TIMESTAMP + "<'" + timeAgo + "' and " +  KEY_STATUS + "= 'P'";
		Log.v(LOG_TAG, dbdSql);
		mDb.execSQL(dbdSql);
	}
	
	private String getHistoryTime(String format, int day){
	    
	    // The long literal keeps the product in long arithmetic; 7 days gives 604,800,000 ms.
	    final long DAY_IN_MS = 1000L * 60 * 60 * 24 * day;
	    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
	    return sdf.format(System.currentTimeMillis() - DAY_IN_MS);
	}
	


}
