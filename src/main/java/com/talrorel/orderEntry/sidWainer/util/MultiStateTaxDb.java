/*
 * Keeps tax rates per company, state and tax sequence, together with county and two local fields,
 * in a plain SQLite table with an autoincrement _id. loadBulkData streams a JSON array of
 * MultiStateTax records through Gson into one prepared INSERT OR REPLACE inside a single
 * transaction. The unique key on company, state and taxSeq makes a reloaded record replace the old
 * one. open must be called before the data methods.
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
import com.talrorel.orderEntry.sidWainer.objects.MultiStateTax;

import java.io.IOException;

public class MultiStateTaxDb {
	private static final String LOG_TAG = "MultiStateTaxDb";
	private MyPreferences myPreferences;
	public static final String SQLITE_TABLE = "MultiStateTax";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_STATE = "state";	
	public static final String KEY_TAXSEQ = "taxSeq";
	public static final String KEY_COUNTY = "county";
	public static final String KEY_LOCAL1 = "local1";
	public static final String KEY_LOCAL2 = "local2";
	public static final String KEY_TAXRATE = "taxRate";
	private static final String DATABASE_CREATE =
	        "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
	        KEY_ROWID + " integer PRIMARY KEY autoincrement," +
	        KEY_CMP + "," +
	        KEY_STATE + "," +
	        KEY_TAXSEQ + " INTEGER," +
	        KEY_COUNTY + "," +
	        KEY_LOCAL1 + "," +	
	        KEY_LOCAL2 + "," +	
	        KEY_TAXRATE + " REAL," +
	        " UNIQUE (" + KEY_CMP + "," +
	        		KEY_STATE + "," +
	        		KEY_TAXSEQ + ")" +
	        ");";
	
	private final Context mCtx;
	
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	public MultiStateTaxDb(Context ctx) {
	this.mCtx = ctx;
	myPreferences=new MyPreferences(ctx);
	}
	
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG,DATABASE_CREATE);		
		db.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion
						+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}
	
	public MultiStateTaxDb open() throws SQLException {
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
		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}
	
	/**
	 * orderBy is passed straight to the query and may be null for no ordering; the cursor comes
	 * back on its first row and the caller must close it.
	 */
	public Cursor getAll(String orderBy) throws SQLException {
		Cursor cursor = mDb.query(SQLITE_TABLE, null, null, null, null, null, orderBy);
		if (cursor != null) {
			cursor.moveToFirst();
		}	
		return cursor;	
	}
	/**
	 * Returns "True" after the whole array is committed and "" after an IOException, which rolls
	 * back every row read so far. iBatch counts the records read and is reported to the
	 * sync-history service with End or Error.
	 */
	public String loadBulkData(JsonReader reader) {
		String m="";
		Gson gson=new Gson();
		SQLiteStatement s = mDb.compileStatement("INSERT OR REPLACE into "+SQLITE_TABLE+
				"("+
				KEY_CMP+","+
				KEY_STATE+","+
				KEY_TAXSEQ+","+
				KEY_COUNTY+","+
				KEY_LOCAL1+","+
				KEY_LOCAL2+","+
				KEY_TAXRATE+
			") VALUES(" +
				"?" + "," +
				"?" + "," +
				"?" + "," +
				"?" + "," +
				"?" + "," +
				"?" + "," +
				"?" +
			")");
		int iBatch=0;
		try {
			mDb.beginTransaction();
			reader.beginArray();
			while (reader.hasNext()) {
				iBatch++;
				// Gson reads one array element from the stream at a time, so the full array is
				// never held in memory. Each record's values are bound over the previous ones
				// before the same statement runs again.
				MultiStateTax msr = gson.fromJson(reader, MultiStateTax.class);
				s.bindString(1, msr.getCompany());		    
				s.bindString(2, msr.getState());
				s.bindLong(3,msr.getTaxSeq());
				s.bindString(4, msr.getCounty());
				s.bindString(5, msr.getLocal1());
				s.bindString(6, msr.getLocal2());
				s.bindDouble(7, msr.getTaxRate());
			    s.execute();
			}
			reader.endArray();
			mDb.setTransactionSuccessful();
			m="True";
			Log.v(LOG_TAG, "Done loading data.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End",iBatch,false,mCtx);
		} catch (IOException e) {
			Log.w(LOG_TAG,"e.");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Error",iBatch,false,mCtx);
			// An I/O failure also clears the product-sync success preference.
			myPreferences.setProductSyncSuccess(false);
			e.printStackTrace();
		}finally{
			// Runs on every exit path, including exceptions other than IOException, such as
			// bindString rejecting a null field. Those exceptions reach the caller only after the
			// rollback and the statement close.
			mDb.endTransaction();
			s.close();
		}
		
		return m;
	}

}
