package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.Location;

import java.io.IOException;

/**
 * Location list loaded in bulk from the web service. Rows are unique by company, code and
 * description, so reloading the same triple overwrites the row instead of adding another.
 */
public class LocationListDb {
	private static final String LOG_TAG = "LocationListDb";
	public static final String SQLITE_TABLE = "Location";

	//in string format for db creation 
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_CODE = "code";
	public static final String KEY_DESC = "description";
	public static final String KEY_ISTRUCK = "isTruck";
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

	//A)this.mCtx is the caller's context passed in,
	//create MyDatabaseHelper for open() method, 
	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;
	private static final String DATABASE_CREATE = 
		"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
		KEY_ROWID + 	" integer PRIMARY KEY autoincrement," +
		KEY_CMP + "," +
		KEY_CODE + "," + 
		KEY_DESC + "," +
		KEY_ISTRUCK + "," +	
		KEY_EXTRA1 + "," +
		KEY_EXTRA2 + "," +
		KEY_EXTRA3 + "," +
		KEY_EXTRA4 + "," +
		KEY_EXTRA5 + "," +
		KEY_EXTRA6 + "," +
		KEY_EXTRA7 + "," +
		KEY_EXTRA8 + "," +
		KEY_EXTRA9 + "," +
		KEY_EXTRA10 + 
		", UNIQUE (" + KEY_CMP +"," + KEY_CODE +"," + KEY_DESC + "));";
	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * @param ctx the Context with from the caller env.
	 */
	public LocationListDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(mCtx);
	}
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);	
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion+ "to"+newVersion 
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS "+SQLITE_TABLE);
		onCreate(db);

	}
	/**
	 * B) Pre-Implement open()
	 *  When open() is called, we open a real SQLite database 
	 *  using the database helper declared above.
	 *
	 */
	public LocationListDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	/*.
	 * close the opened db
	 */

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Returns false when the table was already empty.
	 */
	public boolean deleteAllItem() {
		return mDb.delete(SQLITE_TABLE, null, null) > 0;
	}

	/**
	 * For RouteSales, a truck location is returned only when its code equals currentLocationCode.
	 * For a non-truck location, "code=? or code<>?" is true for any non-null code, so all of the
	 * company's non-truck locations are returned. Other app types get every row, and cmp is
	 * ignored. The returned cursor is already on its first row.
	 */
	public Cursor getAll(String cmp, String currentLocationCode) throws SQLException {
		String query;
		String[] args = null;
	if (S2kUtility.getAppType(mCtx).trim().equals("RouteSales")){
		query = "SELECT * FROM " +SQLITE_TABLE+" WHERE "+
				KEY_CMP+"=? AND ("+
				"case when "+KEY_ISTRUCK+"='Y'"+
				" then "+ KEY_CODE+"=? else "+KEY_CODE+"=? or " + KEY_CODE+"<>? end)";
		String code = String.valueOf(currentLocationCode);
		args = new String[]{String.valueOf(cmp), code, code, code};
	}
	else { query = "Select * from " + this.SQLITE_TABLE;}			

	Cursor mCursor = mDb.rawQuery(query,args);
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getAllNonTruckLocs(String systemCmp) throws SQLException {
		Cursor mCursor;
		String query;
		// Non-truck rows hold '' in isTruck, so they match. A NULL isTruck would not match "<>".
		// No company filter is applied.
		query = "Select * from " + this.SQLITE_TABLE + " WHERE " +
		KEY_ISTRUCK+"<>"+"\'Y\'";
		mCursor = mDb.rawQuery(query, null);

		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getAllTruckLocs(String systemCmp, String currentLocationid){
		String query;
		Cursor mCursor;
		// Truck locations other than the current one, sorted by code.
		query = "Select * from " + this.SQLITE_TABLE + 
				" WHERE " + KEY_ISTRUCK+"="+"\'Y\'"+" AND "
				+ KEY_CODE+ "!=?"+" order by "+KEY_CODE;
		mCursor = mDb.rawQuery(query, new String[]{String.valueOf(currentLocationid)});
		if (mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}	
	/**ACTION: To read the json stream one by one and fill into db
	 *         
	 * @param reader - the JSON return from WebService
	 * @return "True" when all rows were loaded, otherwise an empty string
	 */
	public String loadBulkData(JsonReader reader){
		Gson gson = new Gson();
		int distCount = 0;
		String resultMsg ="";
		Location info = null;		
		// The whole array is inserted in one transaction, so a failure partway leaves none of it.
		final SQLiteStatement insertStmt = 
			mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE+
					"(" +	
					KEY_CMP + "," +
					KEY_CODE + "," + 
					KEY_DESC + "," +
					KEY_ISTRUCK + 
					") VALUES(?,?,?,?)");
		//using transaction when insert into 
		//database will run faster than just execute-sql.
		//The reason is that SQL will lock database for every insert
		//so if doing many inserts, it is wise to use transaction.
		mDb.beginTransaction();
		try {
			reader.beginArray();
			while (reader.hasNext()){
				distCount +=1;
				info = gson.fromJson(reader, Location.class);
				insertStmt.bindString(1, info.getCompany());
				insertStmt.bindString(2, info.getCode());
				insertStmt.bindString(3, info.getDesc());
				// The flag is stored as 'Y' or ''. Every truck query compares against 'Y'.
				insertStmt.bindString(4, (info.isTruck()? "Y":""));
				insertStmt.execute();
			}
			//set the transaction flag to success.
			mDb.setTransactionSuccessful();
			reader.endArray();
			resultMsg ="True";
			Log.v(LOG_TAG, "Done loading data.");
			S2kUtility.startWriteSyncHistoryService("Location", "End", distCount, false, mCtx);
		} catch (IOException e) {
			Log.w(LOG_TAG, "e.");
			S2kUtility.startWriteSyncHistoryService("Location", "Error", distCount, false, mCtx);
			myPreferences.setInventorySyncSuccess(false);
			e.printStackTrace();
		}finally{
			insertStmt.close();
			//finish the transaction. 
			mDb.endTransaction(); 
		}				
		return resultMsg;
	}

	public Cursor getLocationList() {

		// The _id column is the constant 0, so every row shares the same _id.
		String query = "SELECT 0 as "+KEY_ROWID+ 
				", "+KEY_CODE+	
				","+KEY_DESC+
				","+KEY_ISTRUCK+
				" from "+SQLITE_TABLE + " order by " + KEY_DESC;
		Cursor mCursor = mDb.rawQuery(query,null);			
		if (mCursor != null){
			mCursor.moveToFirst();
		}			
		return mCursor;	
	}
	/**
	 * Returns false when no row matches. When several descriptions share the same company and
	 * code, only the first row's flag is checked.
	 */
	public boolean isTruck(String company, String location) {
		boolean isTruck = false;
		String query = "SELECT "+ KEY_ISTRUCK + " FROM " +SQLITE_TABLE+" WHERE "+
		KEY_CMP+"=? AND "+
		KEY_CODE+"=?";		
		String truckFlag ="";
		Cursor resultCur = null;
		resultCur = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(location)});
		if (resultCur != null && resultCur.getCount()>0) {
			resultCur.moveToFirst();
			truckFlag = resultCur.getString(resultCur.getColumnIndexOrThrow(KEY_ISTRUCK));
			if (truckFlag.equals("Y")){
				isTruck = true;
			}
		}
		resultCur.close();
		return isTruck;
	}
}
