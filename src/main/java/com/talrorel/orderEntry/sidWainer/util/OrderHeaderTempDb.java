/*
 * Keeps one draft order header per company, customer and ship-to in a local SQLite table, so a
 * header being entered can be saved, read back and removed. The return-mode flag is read from
 * preferences once, in the constructor, and every write, read and delete splits rows by it: saves
 * mark the row "Y" in return mode, and reads and deletes match only rows whose flag agrees. mDb
 * stays null until open() runs, so open() must come before any data method and close() after;
 * onCreate and onUpgrade are static and work on a database the caller passes in.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.OrderHeaderTemp;

public class OrderHeaderTempDb {
	public static final String SQLITE_TABLE = "OrderHeaderTemp";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipTo";
	public static final String KEY_CONTRACTORDER = "contractOrder";
	public static final String KEY_PONUMBER = "poNumber";
	public static final String KEY_CONTACTNAME = "contactName";
	public static final String KEY_CONTACTPHONE = "contactPhone";
	public static final String KEY_DELIVERYNOTES = "deliveryNotes";
	public static final String KEY_COMMENTS = "comments";
	public static final String KEY_COMMENT1 = "comment1";
	public static final String KEY_COMMENT2 = "comment2";
	public static final String KEY_CONTACTEMAIL = "contactEmail";
	public static final String KEY_RETURNMODE = "returnMode";
	public static final String KEY_DELIVERYDATE = "deliveryDate";
	public static final String KEY_ROUTE = "route";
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


	private MyPreferences myPreferences;
	/**
	 * Captured once at construction, so a change to the preference afterwards is not seen by this
	 * instance until a new one is built.
	 */
	private boolean returnMode;

	private static final String LOG_TAG = "OrderHeaderTempDb";

	private SQLiteDatabase mDb;
	private MyDatabaseHelper mDbHelper;
	private final Context mCtx;

	/**
	 * Only _id has a declared type; the other columns are untyped. The UNIQUE key on company,
	 * customer and shipTo is what makes the INSERT OR REPLACE in submitOrderHeaderTemp overwrite
	 * an existing draft instead of adding a second row. returnMode is not part of that key, so
	 * saving a triple in one mode replaces a draft saved for the same triple in the other mode.
	 */
	private static final String DATABASE_CREATE = 
	 	"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
	    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
	    KEY_COMPANY + "," +
	    KEY_CUSTOMER + "," +
	    KEY_SHIPTO + "," +
	    KEY_CONTRACTORDER + "," +
	    KEY_PONUMBER + "," +
	    KEY_CONTACTNAME + "," +
	    KEY_CONTACTPHONE + "," +
	    KEY_DELIVERYNOTES + "," +
	    KEY_COMMENTS + "," +
	    KEY_COMMENT1 + "," +
	    KEY_COMMENT2 + "," +
	    KEY_CONTACTEMAIL + "," +
	    KEY_RETURNMODE + "," +
	    KEY_DELIVERYDATE + "," +
	    KEY_ROUTE + "," +
	    KEY_EXTRA1 + "," +
	    KEY_EXTRA2 + "," +
	    KEY_EXTRA3 + "," +
	    KEY_EXTRA4 + "," +
	    KEY_EXTRA5 + "," +
	    KEY_EXTRA6 + "," +
	    KEY_EXTRA7 + "," +
	    KEY_EXTRA8 + "," +
	    KEY_EXTRA9 + "," +
	    KEY_EXTRA10 + ", UNIQUE (" + KEY_COMPANY + "," + KEY_CUSTOMER + "," + KEY_SHIPTO +"));";

	public static void onCreate(SQLiteDatabase db) {
		Log.v (LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table, so every stored draft is lost on any version change.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}
	
	public OrderHeaderTempDb(Context context){
		mCtx = context;
		myPreferences = new MyPreferences(mCtx);
		returnMode = myPreferences.isReturnMode();
	}

	public OrderHeaderTempDb open() throws SQLException {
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
	 * REPLACE deletes the conflicting row and inserts a new one, so the draft gets a new _id and
	 * any columns not listed here (the extra columns) come back null. Any exception, including the
	 * IllegalArgumentException Android raises when bindString gets a null, is logged and
	 * swallowed, and nothing is saved.
	 */
	public void submitOrderHeaderTemp(OrderHeaderTemp ordHdrTemp) {
		SQLiteStatement insert = null;
		try {
			mDb.beginTransaction();

			insert = mDb.compileStatement("INSERT OR REPLACE into OrderHeaderTemp(company,customer,shipTo,contractOrder,poNumber,contactName,contactPhone,deliveryNotes,comments,comment1,comment2,contactEmail,deliveryDate,route,returnMode) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			insert.bindString(1, ordHdrTemp.getCompany());
			insert.bindString(2, ordHdrTemp.getCustomer());
			insert.bindString(3, ordHdrTemp.getShipTo());
			insert.bindString(4, ordHdrTemp.getContractOrder());
			insert.bindString(5, ordHdrTemp.getPoNumber());
			insert.bindString(6, ordHdrTemp.getContactName());
			insert.bindString(7, ordHdrTemp.getContactPhone());
			insert.bindString(8, ordHdrTemp.getDeliveryNotes());
			insert.bindString(9, ordHdrTemp.getComments());
			insert.bindString(10, ordHdrTemp.getComment1());
			insert.bindString(11, ordHdrTemp.getComment2());
			insert.bindString(12, ordHdrTemp.getContactEmail());
			// The requested ship date is stored in the deliveryDate column and read back from it
			// in getTempHeaderInfo.
			insert.bindString(13, ordHdrTemp.getRequestedShipDate());
			insert.bindString(14, ordHdrTemp.getRoute());
			// Outside return mode the flag is an empty string rather than null, because the reads
			// filter with <> 'Y' and a NULL would satisfy neither filter.
			if (returnMode){
				insert.bindString(15, "Y");
			} else {
				insert.bindString(15, "");
			}

			insert.execute();
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		} finally {    
			if (insert != null) {
				insert.close();
			}
			// When setTransactionSuccessful was not reached, ending the transaction rolls back the
			// insert.
			mDb.endTransaction();
		}
	}

	/**
	 * Never returns null: when no row matches, an empty OrderHeaderTemp comes back. Company,
	 * customer, shipTo and the return flag are not copied from the row into the result; only the
	 * draft fields are.
	 */
	public OrderHeaderTemp getTempHeaderInfo(String company, String customer, String shipTo) {
		OrderHeaderTemp ordHdrTemp = new OrderHeaderTemp();

		String query = 	"SELECT * FROM " + SQLITE_TABLE + 
				" WHERE " +	KEY_COMPANY + "=?" + 
				" and " + KEY_CUSTOMER + "=?" +
				" and " + KEY_SHIPTO + "=?";
		if (returnMode){
			query = query + " and " + KEY_RETURNMODE + " = 'Y'";
		} else{
			query = query + " and " + KEY_RETURNMODE + " <> 'Y'";
		}
		Log.v(LOG_TAG, "query " + query);  
		// String.valueOf on a null argument gives the text "null", so a null key looks for that
		// literal value rather than failing.
		Cursor cursor = mDb.rawQuery(query, new String[] {
				String.valueOf(company), String.valueOf(customer), String.valueOf(shipTo) });  

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			ordHdrTemp.setContractOrder(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_CONTRACTORDER)));
			ordHdrTemp.setPoNumber(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_PONUMBER)));
			ordHdrTemp.setContactName(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_CONTACTNAME)));
			ordHdrTemp.setContactPhone(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_CONTACTPHONE)));
			ordHdrTemp.setDeliveryNotes(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_DELIVERYNOTES)));
			ordHdrTemp.setComments(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_COMMENTS)));
			ordHdrTemp.setComment1(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_COMMENT1)));
			ordHdrTemp.setComment2(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_COMMENT2)));
			ordHdrTemp.setContactEmail(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_CONTACTEMAIL)));
			ordHdrTemp.setRequestedShipDate(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_DELIVERYDATE)));
			ordHdrTemp.setRoute(cursor.getString(cursor.getColumnIndexOrThrow(OrderHeaderTempDb.KEY_ROUTE)));
		}
		if (cursor != null) {
			cursor.close();
		}
		return ordHdrTemp;
	}

	/**
	 * Uses the same key and return-mode filter as getTempHeaderInfo, so it deletes only the draft
	 * that call would have returned. It runs without a transaction and reports no row count.
	 */
	public void deleteTempHeader(String company, String customer, String shipTo){  
		String query = 	"DELETE FROM " + SQLITE_TABLE + 
				" WHERE " +	KEY_COMPANY + "=?" + 
				" and " + KEY_CUSTOMER + "=?" +
				" and " + KEY_SHIPTO + "=?";
		if (returnMode){
			query = query + " and " + KEY_RETURNMODE + " = 'Y'";
		} else{
			query = query + " and " + KEY_RETURNMODE + " <> 'Y'";
		}
		mDb.execSQL(query, new Object[] {
				String.valueOf(company), String.valueOf(customer), String.valueOf(shipTo) });
	}
}
