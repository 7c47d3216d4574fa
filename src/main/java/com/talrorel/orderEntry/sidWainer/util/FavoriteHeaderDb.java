/*
 * Keeps favorite-list header rows in one SQLite table, unique by uniqueId, and reads them back,
 * either as a cursor for a company and customer or as Favorite objects that carry their
 * FavoriteDetail rows. The static onCreate and onUpgrade take a SQLiteDatabase and build, or drop
 * and rebuild, the table. Every instance query runs on mDb, so open() must come first and close()
 * releases the helper afterwards. getFavorites reads the headers whose orderGuideNo is empty and
 * runs one getFavoriteDetails query per header to fill each Favorite's detail list.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.Favorite;
import com.talrorel.orderEntry.sidWainer.objects.FavoriteDetail;
import com.talrorel.orderEntry.sidWainer.objects.FavoriteHeader;

import java.util.ArrayList;

public class FavoriteHeaderDb {
	
	private final Context mCtx;
	private final static String LOG_TAG = "FavoriteHeaderDb";
		
	public static final String SQLITE_TABLE = "FavoriteHeader";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_USERID = "userId";
	public static final String KEY_UNIQUEID = "uniqueId";
	public static final String KEY_LISTNAME = "listName";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_ORDERGUIDENO = "orderGuideNo";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Only rowid has a declared type, so SQLite keeps the other values as bound (here always
	 * text). The UNIQUE constraint on uniqueId makes an INSERT OR REPLACE with an existing
	 * uniqueId delete the old row and insert a new one, which gets a new autoincremented rowid.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID + " integer PRIMARY KEY autoincrement," +
					KEY_USERID + "," +
					KEY_UNIQUEID + "," +
					KEY_LISTNAME + "," +
					KEY_COMPANY + "," +
					KEY_CUSTOMER + "," +
					KEY_SHIPTO + "," +
					KEY_ORDERGUIDENO + "," +
	    			" UNIQUE (" + KEY_UNIQUEID +"));";

	public static void onCreate(final SQLiteDatabase db) {
		Log.v( LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * The version numbers are only logged. Every upgrade drops the table and recreates it empty,
	 * so all saved favorite headers are lost.
	 */
	public static void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		Log.v( LOG_TAG,
				"Upgrading database from version"
						+ oldVersion
						+ "to" 
						+ newVersion 
						+ ", which will destroy all old data");
		db.execSQL( "DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public FavoriteHeaderDb( final Context ctx ) {
		this.mCtx = ctx;
	}

	/**
	 * Each call builds a new helper and keeps its writable database in mDb. Calling a query method
	 * before this leaves mDb null and throws NullPointerException.
	 */
	public FavoriteHeaderDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper also closes the database taken from it. The null check makes close()
	 * before open() do nothing.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * orderGuideNo is always bound as an empty string, which is the value getFavorites selects on,
	 * so every header saved here is later returned by getFavorites. Any exception in the try is
	 * caught and not rethrown; because setTransactionSuccessful was never reached, endTransaction
	 * rolls the insert back and the caller is not told.
	 */
	public void submitFavoriteHeader(FavoriteHeader fh) {
		try{
			mDb.beginTransaction();
			SQLiteStatement insert = mDb.compileStatement("INSERT OR REPLACE INTO " + SQLITE_TABLE
					+"(" + KEY_USERID + "," + KEY_UNIQUEID + "," 
					+ KEY_LISTNAME + "," + KEY_COMPANY + ","
					+ KEY_CUSTOMER + "," + KEY_SHIPTO + "," + KEY_ORDERGUIDENO + ") "
					+ "VALUES(?,?,?,?,?,?,?)");
			
			// bindString rejects a null value with IllegalArgumentException, so a header with any
			// null field is not stored and the exception is caught below.
			insert.bindString(1, fh.getUserId());
			insert.bindString(2, fh.getUniqueId());
			insert.bindString(3, fh.getListName());
			insert.bindString(4, fh.getCompany());
			insert.bindString(5, fh.getCustomer());
			insert.bindString(6, fh.getShipto());
			insert.bindString(7, "");
			insert.execute();
			mDb.setTransactionSuccessful();
		}catch(Exception e){
			
		}finally{
			mDb.endTransaction();
		}		
	}
	
	/**
	 * Matches on company and customer only. rowid is returned as _id, the column name a
	 * CursorAdapter needs. The cursor is moved to its first row when it has rows, and the caller
	 * must close it.
	 */
	public Cursor getFavoriteLists(String userId, String company, String customer, String shipto) {
 		String query = "SELECT "
				+ KEY_ROWID + " as _id,"
				+ KEY_USERID + ","
				+ KEY_UNIQUEID + ","
				+ KEY_LISTNAME + ","
				+ KEY_COMPANY + ","
				+ KEY_CUSTOMER + ","
				+ KEY_SHIPTO 
				+ " FROM " + SQLITE_TABLE 
				+ " WHERE "
				+ KEY_COMPANY + "=?"
				+ " AND " + KEY_CUSTOMER + "=?";
		// String.valueOf turns a null argument into the text "null", so a null company matches
		// only a stored "null" rather than throwing.
		Cursor myCursor = mDb.rawQuery(query, new String[] { String.valueOf(company), String.valueOf(customer) });
		if (myCursor != null && myCursor.getCount() > 0){
			myCursor.moveToFirst();
		}
		return myCursor;
	}
	
	/**
	 * Every one of the five keys must match. The list name of the first matching row is returned,
	 * or "" when no row matches, and the cursor is closed here.
	 */
	public String getFavoriteListName(String userId, String company, String customer, String shipto, String uniqueId) {
 		String query = "SELECT "
				+ KEY_LISTNAME 				
				+ " FROM " + SQLITE_TABLE 
				+ " WHERE "
				+ KEY_USERID + "=?"
 				+ " AND " + KEY_COMPANY + "=?"
				+ " AND " + KEY_CUSTOMER + "=?"
				+ " AND " + KEY_SHIPTO + "=?"
				+ " AND " + KEY_UNIQUEID + "=?"; 
 		
 		String returnStr = "";
		Cursor myCursor = mDb.rawQuery(query, new String[] { String.valueOf(userId), String.valueOf(company),
				String.valueOf(customer), String.valueOf(shipto), String.valueOf(uniqueId) });
		if (myCursor != null && myCursor.getCount() > 0){
			myCursor.moveToFirst();
			returnStr = myCursor.getString(myCursor.getColumnIndexOrThrow(KEY_LISTNAME));
		}
		if (myCursor != null) {
			myCursor.close();
		}
		return returnStr;
	}
	
	/**
	 * No row changes unless all five keys match, and execSQL does not report how many rows were
	 * updated.
	 */
	public void updateFavoriteListName(String userId, String company, String customer, String shipto, String uniqueId, String listName) {
		String query = "UPDATE " + SQLITE_TABLE
				+ " SET "
				+ KEY_LISTNAME + " =?"				
				+ " WHERE "
				+ KEY_USERID + "=?"
 				+ " AND " + KEY_COMPANY + "=?"
				+ " AND " + KEY_CUSTOMER + "=?"
				+ " AND " + KEY_SHIPTO + "=?"
				+ " AND " + KEY_UNIQUEID + "=?"; 
		mDb.execSQL(query, new Object[] { String.valueOf(listName), String.valueOf(userId), String.valueOf(company),
				String.valueOf(customer), String.valueOf(shipto), String.valueOf(uniqueId) });
	}
	
	/**
	 * Deletes only the header row that matches all five keys. Detail rows in FavoriteDetail are
	 * left as they are.
	 */
	public void deleteFavoriteList(String userId, String company, String customer, String shipto, String uniqueId) {
		String query = "DELETE FROM " + SQLITE_TABLE 				
				+ " WHERE "
				+ KEY_USERID + "=?"
 				+ " AND " + KEY_COMPANY + "=?"
				+ " AND " + KEY_CUSTOMER + "=?"
				+ " AND " + KEY_SHIPTO + "=?"
				+ " AND " + KEY_UNIQUEID + "=?"; 
		mDb.execSQL(query, new Object[] { String.valueOf(userId), String.valueOf(company),
				String.valueOf(customer), String.valueOf(shipto), String.valueOf(uniqueId) });
	}
	
	/**
	 * Returns an empty list when no header has an empty orderGuideNo. For example, three such
	 * headers give three Favorites and four queries in total: one for the headers and one for each
	 * header's details.
	 */
	public ArrayList<Favorite> getFavorites() {
		String query = "SELECT * FROM " + SQLITE_TABLE 
				+ " WHERE "
				+ KEY_ORDERGUIDENO + "=''"; 
		ArrayList<Favorite> favorites = new ArrayList<Favorite>();
		Cursor myCursor = mDb.rawQuery(query, null);
		if (myCursor != null && myCursor.getCount() > 0){
			myCursor.moveToFirst();
			do {
				Favorite favorite = new Favorite();
				
				FavoriteHeader header = new FavoriteHeader();
				header.setCompany(myCursor.getString(myCursor.getColumnIndexOrThrow(KEY_COMPANY)));
				header.setCustomer(myCursor.getString(myCursor.getColumnIndexOrThrow(KEY_CUSTOMER)));
				header.setShipto(myCursor.getString(myCursor.getColumnIndexOrThrow(KEY_SHIPTO)));
				header.setUserId(myCursor.getString(myCursor.getColumnIndexOrThrow(KEY_USERID)));
				header.setUniqueId(myCursor.getString(myCursor.getColumnIndexOrThrow(KEY_UNIQUEID)));
				header.setOrderGuideNo(myCursor.getString(myCursor.getColumnIndexOrThrow(KEY_ORDERGUIDENO)));
				header.setListName(myCursor.getString(myCursor.getColumnIndexOrThrow(KEY_LISTNAME)));
				favorite.setHeader(header);
				
				// Details are matched on userId, company, customer and uniqueId, not on shipto, so
				// details stored under another shipto with the same four values are attached as
				// well.
				ArrayList<FavoriteDetail> details = 
						getFavoriteDetails(header.getUserId(),
										   header.getCompany(),
										   header.getCustomer(),
										   header.getUniqueId());
				favorite.setDetailArray(details);
 				
				favorites.add(favorite);
			} while (myCursor.moveToNext());
		}
		if (myCursor != null) {
			myCursor.close();
		}
		return favorites;
	}
	
	/**
	 * Reads the FavoriteDetail table directly. The cursor columns are looked up by bare names such
	 * as "userId" because SQLite names a selected table.column result by its column name. Returns
	 * an empty list when nothing matches.
	 */
	private ArrayList<FavoriteDetail> getFavoriteDetails(String userID, String company, String customer, String uniqueId) {

		String query = "SELECT "
		+ "FavoriteDetail.userId,"
		+ "FavoriteDetail.company,"
		+ "FavoriteDetail.customer,"
		+ "FavoriteDetail.shipto,"
		+ "FavoriteDetail.itemNumber,"
		+ "FavoriteDetail.uniqueId,"
		+ "FavoriteDetail.desc1,"
		+ "FavoriteDetail.desc2,"
		+ "FavoriteDetail.orderGuideNo"
		+  " FROM FavoriteDetail"
		+  " WHERE FavoriteDetail.userId=?"
		+ " AND FavoriteDetail.company=?"
		+ " AND FavoriteDetail.customer=?"
		+ " AND FavoriteDetail.uniqueId=?";
		
		
		ArrayList<FavoriteDetail> favoriteDetails = new ArrayList<FavoriteDetail>();
		Cursor myCursor = mDb.rawQuery(query, new String[] { String.valueOf(userID), String.valueOf(company),
				String.valueOf(customer), String.valueOf(uniqueId) });
		if (myCursor != null && myCursor.getCount() > 0){
			myCursor.moveToFirst();
			do {
				FavoriteDetail detail = new FavoriteDetail();
				detail.setUserId(myCursor.getString(myCursor.getColumnIndexOrThrow("userId")));
				detail.setCompany(myCursor.getString(myCursor.getColumnIndexOrThrow("company")));
				detail.setCustomer(myCursor.getString(myCursor.getColumnIndexOrThrow("customer")));
				detail.setShipto(myCursor.getString(myCursor.getColumnIndexOrThrow("shipto")));
				detail.setItemNumber(myCursor.getString(myCursor.getColumnIndexOrThrow("itemNumber")));
				detail.setUniqueId(myCursor.getString(myCursor.getColumnIndexOrThrow("uniqueId")));
				detail.setDesc1(myCursor.getString(myCursor.getColumnIndexOrThrow("desc1")));
				detail.setDesc2(myCursor.getString(myCursor.getColumnIndexOrThrow("desc2")));
				detail.setOrderGuideNo(myCursor.getString(myCursor.getColumnIndexOrThrow("orderGuideNo")));										
				favoriteDetails.add(detail);
			} while (myCursor.moveToNext());
		}
		if (myCursor != null) {
			myCursor.close();
		}
		return favoriteDetails;
	}
	
	private void deleteOldFavoriteHeadersAndDetails(String company, String customer) {
		String query = "DELETE FORM " + FavoriteHeaderDb.SQLITE_TABLE
				+ " WHERE "
				+ KEY_COMPANY + "='" + company + "'"
				+ " AND " + KEY_CUSTOMER + "='" + customer + "'";
		mDb.execSQL(query);
		
		query = "DELETE FROM FavoriteDetail.FavoriteDetail"
			+ " WHERE "		
			+ "FavoriteDetail.company='" + company + "'"
			+ " AND FavoriteDetail.customer='" + customer + "'";
		mDb.execSQL(query);
	}
	
}
