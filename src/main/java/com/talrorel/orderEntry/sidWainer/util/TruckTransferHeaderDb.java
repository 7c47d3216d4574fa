/*
 * Keeps truck transfer headers in a local SQLite table keyed by cart id and user, and reads them
 * back on their own or together with their detail and carton rows. submitLoadVerification inserts
 * a header with an empty status and a new cart id. Rows whose status is still empty are the ones
 * truckLoadExist and getTruckLoads report, and getTruckLoads attaches rows from the TruckTransfer
 * and LoadVerificationCatchWeight tables that share the cart id. theEnd later sets those rows to
 * 'P' with a sync time and transfer number. Every instance method uses mDb, so open() must run
 * first and close() last.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.TruckLoad;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransfer;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransferHeader;

import java.util.ArrayList;

/**
 * An instance holds only the context plus the helper and database that open() creates; the static
 * schema methods need no instance.
 */
public class TruckTransferHeaderDb
{

	/**
	 * Column names used by the queries below. DATABASE_CREATE spells most of these names as
	 * literals, so renaming a constant without editing that string breaks the queries.
	 */
	public static final String KEY_ROWID = "rowId";
	public static final String KEY_STATUS = "status";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_USER = "userId";
	public static final String KEY_CARTID = "cartId";
	public static final String KEY_TRUCK = "truck";
	public static final String KEY_NAME = "name";
	public static final String KEY_SYNCDATE = "syncDate";
	public static final String KEY_SIGNATURE = "signature";
	public static final String KEY_MANAGERNAME = "managerName";
	public static final String KEY_TRANSACTIONTYPE = "transType";
	public static final String KEY_TRANSFERNO = "transferNo";
	public static final String KEY_FROMLOC = "fromLocation";
	public static final String KEY_REQSHIPDATE = "reqShipDate";

	private static final String LOG_TAG = "TruckTransferHeaderDb";
	public static final String SQLITE_TABLE = "TruckTransferHeader";

	/**
	 * Columns carry no declared type, so SQLite keeps each value as bound, here text.
	 * UNIQUE(cartId, userId) makes the INSERT OR REPLACE in submitLoadVerification overwrite a row
	 * with the same pair rather than fail.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " ("
			+ "rowId integer PRIMARY KEY autoincrement," + "status," + "company," + "userId," + "cartId," + "truck,"
			+ "name," + "syncDate," + "signature," + "managerName," + "transType," + "transferNo," + "fromLocation," + "reqShipDate,"
			+ " UNIQUE (" + KEY_CARTID + "," + KEY_USER + "));";

	private final Context mCtx;

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public TruckTransferHeaderDb(Context ctx)
	{
		mCtx = ctx;
	}

	/**
	 * Static and given the database directly, so it runs without open(). "if not exists" makes
	 * repeat calls harmless.
	 */
	public static void onCreate(SQLiteDatabase db)
	{
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table whatever the two versions are, so every stored header is lost
	 * on any upgrade.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to" + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Must be called before any query method, since they all dereference mDb. Returns this so
	 * construction and opening can be chained.
	 */
	public TruckTransferHeaderDb open() throws SQLException
	{
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close()
	{
		// The null check lets close() run even when open() never did.
		if(mDbHelper != null)
		{
			mDbHelper.close();
		}
	}
	
	/**
	 * Returns the generated cart id on success and an empty string on any failure, so callers test
	 * for "". Status is bound as "" so the row counts as pending for truckLoadExist and
	 * getTruckLoads. transferNo stays "" until theEnd sets it. A null header value makes
	 * bindString throw, which the catch turns into the "" result.
	 */
	public String submitLoadVerification(TruckTransferHeader header)
	{
		String cartId = "";
		String id = S2kUtility.generateCartId();
		SQLiteStatement statement = null;
		try
		{
			mDb.beginTransaction();
			String sql = "INSERT OR REPLACE into " + SQLITE_TABLE
					+ "(status,company,userId,cartId,truck,name,syncDate,signature,managerName,transType,transferNo,fromLocation,reqShipDate) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			statement = mDb.compileStatement(sql);
			statement.bindString(1, "");
			statement.bindString(2, header.getCompany());
			statement.bindString(3, header.getUser());
			statement.bindString(4, id);
			statement.bindString(5, header.getTruck());
			statement.bindString(6, header.getName());
			statement.bindString(7, header.getSyncDate());
			statement.bindString(8, header.getSignature());
			statement.bindString(9, header.getManagerName());
			statement.bindString(10, header.getTransType());
			statement.bindString(11, "");
			statement.bindString(12, header.getFromLocation());
			statement.bindString(13, header.getReqShipDate());
			statement.execute();
			// Marking success before endTransaction commits the insert. If execute throws, this
			// line is skipped and endTransaction rolls back.
			mDb.setTransactionSuccessful();
			// Assigned only after the insert succeeded, so a failure leaves the "" result.
			cartId = id;
		}
		catch(Exception ex)
		{
			Log.w(LOG_TAG, ex);
		}
		finally
		{
			// In finally so the transaction always ends, committed or rolled back, before the
			// statement is released.
			mDb.endTransaction();
			if(statement != null)
			{
				statement.close();
			}
		}
		return cartId;
	}

	/**
	 * Returns an open cursor, already on its first row when any rows match. The caller owns it and
	 * must close it, and it can be read row by row with getHistory. rowId is aliased to _id, the
	 * column Android's CursorAdapter requires. Because values are stored as text, the descending
	 * cartId order is a text comparison.
	 */
	public Cursor getLoadHistory(String userId, String transactionType)
	{
		String query = "SELECT " + KEY_ROWID + " as _id, " + KEY_STATUS + "," + KEY_COMPANY + "," + KEY_USER + ","
				+ KEY_CARTID + "," + KEY_TRUCK + "," + KEY_NAME + "," + KEY_SYNCDATE + "," + KEY_SIGNATURE + ","
				+ KEY_MANAGERNAME + "," + KEY_TRANSFERNO + "," + KEY_TRANSACTIONTYPE + "," + KEY_FROMLOC + "," + KEY_REQSHIPDATE
				+ " FROM " + SQLITE_TABLE + " WHERE " + KEY_USER + "=? and " + KEY_TRANSACTIONTYPE + "=? order by " + KEY_CARTID
				+ " desc ";
		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(userId), String.valueOf(transactionType) });
 
		if(cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Reads whatever row the cursor is on and does not move or close it. getColumnIndexOrThrow
	 * throws if a cursor lacks one of these columns.
	 */
	public TruckTransferHeader getHistory(Cursor c)
	{
		TruckTransferHeader history = new TruckTransferHeader();
		history.setStatus(c.getString(c.getColumnIndexOrThrow(KEY_STATUS)));
		history.setCompany(c.getString(c.getColumnIndexOrThrow(KEY_COMPANY)));
		history.setUser(c.getString(c.getColumnIndexOrThrow(KEY_USER)));
		history.setCartId(c.getString(c.getColumnIndexOrThrow(KEY_CARTID)));
		history.setTruck(c.getString(c.getColumnIndexOrThrow(KEY_TRUCK)));
		history.setName(c.getString(c.getColumnIndexOrThrow(KEY_NAME)));
		history.setSyncDate(c.getString(c.getColumnIndexOrThrow(KEY_SYNCDATE)));
		history.setTransType(c.getString(c.getColumnIndexOrThrow(KEY_TRANSACTIONTYPE)));
		history.setManagerName(c.getString(c.getColumnIndexOrThrow(KEY_MANAGERNAME)));
		history.setTransferNumber(c.getString(c.getColumnIndexOrThrow(KEY_TRANSFERNO)));
		history.setFromLocation(c.getString(c.getColumnIndexOrThrow(KEY_FROMLOC)));
		history.setReqShipDate(c.getString(c.getColumnIndexOrThrow(KEY_REQSHIPDATE)));
		return history;
	}
	
	/**
	 * Returns an empty header, not null, when no row matches. UNIQUE(cartId, userId) allows at
	 * most one match, so only the first row is read. The cursor is closed here on both paths.
	 */
	public TruckTransferHeader getHeaderInfo(String userId, String cartId)
	{
		TruckTransferHeader header = new TruckTransferHeader();

		String query = "SELECT " + KEY_STATUS + "," + KEY_COMPANY + "," + KEY_USER + "," + KEY_CARTID + ","
				+ KEY_TRUCK + "," + KEY_NAME + "," + KEY_SYNCDATE + "," + KEY_SIGNATURE + "," + KEY_MANAGERNAME + "," + KEY_TRANSACTIONTYPE + "," + KEY_FROMLOC + "," + KEY_REQSHIPDATE
				+ " FROM " + SQLITE_TABLE + " WHERE " + KEY_USER + "=? AND " + KEY_CARTID + "=?";

		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(userId), String.valueOf(cartId) });
		if(cursor == null || cursor.getCount() == 0)
		{
			// do nothing
		}
		else
		{
			cursor.moveToFirst();
			header.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
			header.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMPANY)));
			header.setUser(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER)));
			header.setCartId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CARTID)));
			header.setTruck(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRUCK)));
			header.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
			header.setSyncDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SYNCDATE)));
			header.setTransType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRANSACTIONTYPE)));
			header.setManagerName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGERNAME)));
			header.setSignature(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SIGNATURE)));
			header.setFromLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FROMLOC)));
			header.setReqShipDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_REQSHIPDATE)));
		}
		if(cursor != null)
		{
			cursor.close();
		}
		return header;
	}	
	
	/**
	 * Status '' marks a header not yet processed by theEnd. Any matching row gives true, whatever
	 * the user.
	 */
	public boolean truckLoadExist(String transType)
	{
		String query = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_TRANSACTIONTYPE + "=? AND " + KEY_STATUS + "=''";
		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(transType) });
		if(cursor == null || cursor.getCount() == 0)
		{
			if(cursor != null)
			{
				cursor.close();
			}
			return false;
		}
		else
		{
			cursor.close();
			return true;
		}
	}
	
	/**
	 * Builds one TruckLoad per pending header of the given type, across all users, and returns an
	 * empty list when there are none. The nested queries run while this cursor is still open.
	 */
	public ArrayList<TruckLoad> getTruckLoads(String transType)
	{
		ArrayList<TruckLoad> loads = new ArrayList<TruckLoad>();
		String query = "SELECT " + KEY_STATUS + "," + KEY_COMPANY + "," + KEY_USER + ","
				+ KEY_CARTID + "," + KEY_TRUCK + "," + KEY_NAME + "," + KEY_SYNCDATE + "," + KEY_SIGNATURE + ","
				+ KEY_MANAGERNAME + "," + KEY_TRANSACTIONTYPE + "," + KEY_FROMLOC + "," + KEY_REQSHIPDATE
				+ " FROM " + SQLITE_TABLE + " WHERE " + KEY_TRANSACTIONTYPE + "=? AND " + KEY_STATUS	+ "=''";

		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(transType) });

		if(cursor == null || cursor.getCount() == 0)
		{
			// do nothing
		}
		else
		{
			cursor.moveToFirst();
			do
			{
				TruckLoad load = new TruckLoad();
				TruckTransferHeader header = new TruckTransferHeader();
				header.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
				header.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMPANY)));
				header.setUser(cursor.getString(cursor.getColumnIndexOrThrow(KEY_USER)));
				header.setCartId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CARTID)));
				header.setTruck(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRUCK)));
				header.setName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)));
				header.setSyncDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SYNCDATE)));
				header.setTransType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRANSACTIONTYPE)));
				header.setManagerName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MANAGERNAME)));
				header.setSignature(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SIGNATURE)));
				header.setFromLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FROMLOC)));
				header.setReqShipDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_REQSHIPDATE)));
				load.setLoadHeader(header);
				// Detail and carton rows are matched to the header only through its cart id.
				load.setLoadDetailList(getTransferList(header.getCartId()));
				load.setLoadCartonList(getCartonList(header.getCartId()));
				loads.add(load);
			}
			while(cursor.moveToNext());
		}
		if(cursor != null)
		{
			cursor.close();
		}
		return loads;
	}
	
	/**
	 * Reads the TruckTransfer table, which this class does not create, and returns an empty list
	 * when the cart has no rows. Quantities are read as doubles.
	 */
	private ArrayList<TruckTransfer> getTransferList(String cartId)
	{
		ArrayList<TruckTransfer> transLists = new ArrayList<TruckTransfer>(); 
		
		String query = "SELECT item,desc1,desc2,uom,transferQty,upc,loadQty,fromLocation,returnReason,expiryDate,customer,shipto"
				+ " FROM TruckTransfer WHERE cartId=?";

		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(cartId) });
		if(cursor == null || cursor.getCount() == 0)
		{
			// Do nothing
		}
		else
		{
			cursor.moveToFirst();
			do
			{
				TruckTransfer transfer = new TruckTransfer();
				transfer.setItem(cursor.getString(cursor.getColumnIndexOrThrow("item")));
				transfer.setDesc1(cursor.getString(cursor.getColumnIndexOrThrow("desc1")));
				transfer.setDesc2(cursor.getString(cursor.getColumnIndexOrThrow("desc2")));
				transfer.setUom(cursor.getString(cursor.getColumnIndexOrThrow("uom")));
				transfer.setTransferQty(cursor.getDouble(cursor.getColumnIndexOrThrow("transferQty")));
				transfer.setLoadQty(cursor.getDouble(cursor.getColumnIndexOrThrow("loadQty")));
				transfer.setUpc(cursor.getString(cursor.getColumnIndexOrThrow("upc")));
				transfer.setFromLocation(cursor.getString(cursor.getColumnIndexOrThrow("fromLocation")));
				transfer.setReturnReason(cursor.getString(cursor.getColumnIndexOrThrow("returnReason")));
				transfer.setExpiryDate(cursor.getString(cursor.getColumnIndexOrThrow("expiryDate")));
				transfer.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow("customer")));
				transfer.setShipto(cursor.getString(cursor.getColumnIndexOrThrow("shipto")));
				transLists.add(transfer);
			}
			while(cursor.moveToNext());
		}
			
		if(cursor != null)
		{
			cursor.close();
		}
		return transLists;
	}

	/**
	 * Same pattern as getTransferList, over the LoadVerificationCatchWeight table, with qty and
	 * weight read as doubles.
	 */
	private ArrayList<CatchWeightInfo> getCartonList(String cartId)
	{
		ArrayList<CatchWeightInfo> cartons = new ArrayList<CatchWeightInfo>(); 
		
		String query = "SELECT company,itemNo,cartonNum,upc,date,dateType,serialNo,qty,weight,customer,shipto"
				+ " FROM LoadVerificationCatchWeight WHERE cartId=?";

		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(cartId) });
		if(cursor == null || cursor.getCount() == 0)
		{
			// Do nothing
		}
		else
		{
			cursor.moveToFirst();
			do
			{
				CatchWeightInfo carton = new CatchWeightInfo();
				carton.setCompany(cursor.getString(cursor.getColumnIndexOrThrow("company")));
				carton.setItem(cursor.getString(cursor.getColumnIndexOrThrow("itemNo")));
				carton.setCartonNo(cursor.getString(cursor.getColumnIndexOrThrow("cartonNum")));
				carton.setUpc(cursor.getString(cursor.getColumnIndexOrThrow("upc")));
				carton.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
				carton.setDateType(cursor.getString(cursor.getColumnIndexOrThrow("dateType")));
				carton.setSerialNo(cursor.getString(cursor.getColumnIndexOrThrow("serialNo")));
				carton.setTotalQty(cursor.getDouble(cursor.getColumnIndexOrThrow("qty")));
				carton.setTotalWeight(cursor.getDouble(cursor.getColumnIndexOrThrow("weight")));
				carton.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow("customer")));
				carton.setShipto(cursor.getString(cursor.getColumnIndexOrThrow("shipto")));
				cartons.add(carton);
			}
			while(cursor.moveToNext());
		}
			
		if(cursor != null)
		{
			cursor.close();
		}
		return cartons;
	}

	/**
	 * Sets status to 'P', which removes each header from what truckLoadExist and getTruckLoads
	 * return. One timestamp is taken before the loop, so every header in the list gets the same
	 * sync date. The WHERE clause matches on cartId alone, so rows for any user with that cart id
	 * are updated. Each UPDATE runs on its own, with no enclosing transaction.
	 */
	public void theEnd(ArrayList<TruckTransferHeader> headers)
	{
		String strLogDate_Time = S2kUtility.getCurrentTime();
		
		for(TruckTransferHeader header : headers)
		{
			String cartId = header.getCartId();
			String query = "UPDATE " + SQLITE_TABLE + " SET " + KEY_STATUS + "='P'," + KEY_SYNCDATE + "=?,"
					+ KEY_TRANSFERNO + "=?" + " where " + KEY_CARTID + "=?";
			Log.v(LOG_TAG, "query " + query);
			// String.valueOf turns a null transfer number into the text "null" rather than SQL
			// NULL.
			mDb.execSQL(query, new Object[] { String.valueOf(strLogDate_Time), String.valueOf(header.getTransferNumber()),
					String.valueOf(cartId) });
		}
	}
}
