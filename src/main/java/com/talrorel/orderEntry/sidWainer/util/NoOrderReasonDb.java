/*
 * Keeps no-order reasons in the NoOrderReason table of the main file. open() must run before any
 * other instance method, since each uses the handle it sets. submitNoOrderReason stores a row with
 * an empty status, getNoOrderReasonArraylist returns the preference user's rows still at that
 * status, and theEnd sets status to P for given cart ids so they leave that list.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.NoOrders;

import java.util.ArrayList;

public class NoOrderReasonDb {
	private static final String LOG_TAG = "NoOrderReasonDb";
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_STATUS = "status";
	public static final String KEY_USERID = "userId";
	public static final String KEY_CARTID = "cartId";
	public static final String KEY_COMPANY="company";
	public static final String KEY_CUSTOMER="customer";
	public static final String KEY_SHIPTO="shipto";
	public static final String KEY_REASON="reason";
	public static final String KEY_REASONDESC="reasonDesc";
	public static final String KEY_ROUTE = "route";
	public static final String KEY_ROUTEDATE = "routeDate";
	
	
	public static final String SQLITE_TABLE = "NoOrderReason";
	
	/**
	 * Columns other than _id carry no declared type, so SQLite keeps whatever is bound; the UNIQUE
	 * pair makes INSERT OR REPLACE overwrite an earlier row with the same cart id and user id.
	 */
	private static final String DATABASE_CREATE = 
		"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
		KEY_ROWID + " integer PRIMARY KEY autoincrement," +
		KEY_STATUS + "," +
		KEY_USERID + "," +
		KEY_CARTID + "," +		
		KEY_COMPANY + "," +
		KEY_CUSTOMER + "," +
		KEY_SHIPTO + "," +
		KEY_REASON + "," +
		KEY_REASONDESC + "," +
		KEY_ROUTEDATE + "," +
		KEY_ROUTE + "," +
		" UNIQUE (" + KEY_CARTID + "," + KEY_USERID + "));";

	/**
	 * Set by open(); every query method uses it directly, so calling one before open() throws a
	 * NullPointerException.
	 */
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final Context mCtx;
	private MyPreferences myPre;

	public NoOrderReasonDb(Context ctx) {
		this.mCtx = ctx;
		this.myPre = new MyPreferences(ctx);
	}
	
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops the table whatever the version numbers are, so rows not yet marked P are lost on each
	 * schema bump.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}
	
	//////////////functions for operating Database/////////////
	public NoOrderReasonDb open() throws SQLException {
		// getWritableDatabase may first run MyDatabaseHelper's onCreate or onUpgrade for every
		// table in the main file.
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
	
	public void submitNoOrderReason(NoOrders mOrder) {
		// Runs before the transaction begins, so a failed insert below rolls back only the insert.
		// Submitting twice for the same company, customer, ship-to and route date leaves only the
		// second reason, even when the route differs.
		deleteExistOrderReason(mOrder);

		try {
			mDb.beginTransaction();
			String sql = "INSERT OR REPLACE into " + SQLITE_TABLE
					+ "(status,userId,cartId,company,customer,shipto,reason,reasonDesc,route,routeDate) VALUES(?,?,?,?,?,?,?,?,?,?)";

			SQLiteStatement insert = mDb.compileStatement(sql);

			// The empty status is what getNoOrderReasonArraylist filters on until theEnd sets P.
			insert.bindString(1, "");
			insert.bindString(2, mOrder.getUserId());
			insert.bindString(3, mOrder.getCartId());
			insert.bindString(4, mOrder.getCompany());
			insert.bindString(5, mOrder.getCustomer());
			insert.bindString(6, mOrder.getShipto());
			insert.bindString(7, mOrder.getReason());
			insert.bindString(8, mOrder.getReasonDesc());
			insert.bindString(9, mOrder.getRoute());
			insert.bindString(10, mOrder.getRouteDate());

			insert.execute();
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			// Errors are only logged; setTransactionSuccessful was skipped, so endTransaction
			// rolls the insert back and the caller is not told.
			Log.w(LOG_TAG, e);
		} finally {
			mDb.endTransaction();
		}
	}

	private void deleteExistOrderReason(NoOrders mOrder) {
		String sql = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_COMPANY
				+ "=?" + " AND " + KEY_CUSTOMER
				+ "=?" + " AND " + KEY_SHIPTO
				+ "=?" + " AND " + KEY_ROUTEDATE
				+ "=?";
		mDb.execSQL(sql, new Object[] { String.valueOf(mOrder.getCompany()), String.valueOf(mOrder.getCustomer()),
				String.valueOf(mOrder.getShipto()), String.valueOf(mOrder.getRouteDate()) });
	}

	public ArrayList<NoOrders> getNoOrderReasonArraylist() {
		ArrayList<NoOrders> outList = new ArrayList<NoOrders>();
		String sql = "SELECT " + KEY_USERID + ","
				+ KEY_CARTID + ","
				+ KEY_COMPANY + ","
				+ KEY_CUSTOMER + ","
				+ KEY_SHIPTO + ","
				+ KEY_REASON + ","
				+ KEY_ROUTE + ","
				+ KEY_ROUTEDATE
				+ " FROM " + SQLITE_TABLE
				+ " WHERE " + KEY_USERID + "=?"
				+ " AND " + KEY_STATUS + "=" + "''";

		// The reason description is not selected, so the returned objects carry none; with no
		// matching rows the list comes back empty.
		Cursor oData = mDb.rawQuery(sql, new String[] { String.valueOf(myPre.getUserId()) });
		if (oData != null && oData.getCount() > 0) {
			oData.moveToFirst();
			do {
				NoOrders mOrder = new NoOrders();
				mOrder.setUserId(oData.getString(oData.getColumnIndexOrThrow(KEY_USERID)));
				mOrder.setCartId(oData.getString(oData.getColumnIndexOrThrow(KEY_CARTID)));
				mOrder.setCompany(oData.getString(oData.getColumnIndexOrThrow(KEY_COMPANY)));
				mOrder.setCustomer(oData.getString(oData.getColumnIndexOrThrow(KEY_CUSTOMER)));
				mOrder.setShipto(oData.getString(oData.getColumnIndexOrThrow(KEY_SHIPTO)));
				mOrder.setReason(oData.getString(oData.getColumnIndexOrThrow(KEY_REASON)));
				mOrder.setRoute(oData.getString(oData.getColumnIndexOrThrow(KEY_ROUTE)));
				mOrder.setRouteDate(oData.getString(oData.getColumnIndexOrThrow(KEY_ROUTEDATE)));
				outList.add(mOrder);
			} while (oData.moveToNext());
		}
		oData.close();
		return outList;
	}
	
	/**
	 * One UPDATE per cart id, without a transaction and limited to the preference user; an empty
	 * list changes nothing.
	 */
	public void theEnd(ArrayList<String> cartList) {
		for(String x : cartList) {
			String sql = "UPDATE " + SQLITE_TABLE
					+ " SET " + KEY_STATUS + "=" + "'P'"
					+ " WHERE " + KEY_CARTID + "=?"
					+ " AND " + KEY_USERID + "=?";
			mDb.execSQL(sql, new Object[] { String.valueOf(x), String.valueOf(myPre.getUserId()) });
		}
	}
	
	/**
	 * Unlike the delete in submitNoOrderReason, the route must match too; a null argument becomes
	 * the text "null" through String.valueOf.
	 */
	public boolean hasNoOrderReason(String company, String customer, String shipto, String date, String route) {
		boolean isYes = false;
		String sql = "SELECT * FROM " + SQLITE_TABLE 
				+ " WHERE " + KEY_COMPANY + "=?"
				+ " AND " + KEY_CUSTOMER + "=?"
				+ " AND " + KEY_SHIPTO + "=?"
				+ " AND " + KEY_ROUTEDATE + "=?"
				+ " AND " + KEY_ROUTE + "=?";
		Cursor oData = mDb.rawQuery(sql, new String[] { String.valueOf(company), String.valueOf(customer),
				String.valueOf(shipto), String.valueOf(date), String.valueOf(route) });
		if (oData != null && oData.getCount() > 0) {
			isYes = true;
		}
		oData.close();
		return isYes;
	}
	
	/**
	 * Returns the open cursor, which the caller must close, on the first match when there is one;
	 * with no match it stays before the first row, so check getCount first.
	 */
	public Cursor getNoOrderReason(String company, String customer, String shipto, String date, String route) {
		String sql = "SELECT " + KEY_REASON 
				+ ", " + KEY_REASONDESC
				+ " FROM " + SQLITE_TABLE 
				+ " WHERE " + KEY_COMPANY + "=?"
				+ " AND " + KEY_CUSTOMER + "=?"
				+ " AND " + KEY_SHIPTO + "=?"
				+ " AND " + KEY_ROUTEDATE + "=?"
				+ " AND " + KEY_ROUTE + "=?";
		Cursor oData = mDb.rawQuery(sql, new String[] { String.valueOf(company), String.valueOf(customer),
				String.valueOf(shipto), String.valueOf(date), String.valueOf(route) });
		if (oData != null && oData.getCount() > 0) {
			oData.moveToFirst();
		}
		return oData;
	}
}
