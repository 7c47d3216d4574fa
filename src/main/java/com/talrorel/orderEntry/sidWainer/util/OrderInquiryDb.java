/*
 * Caches order-inquiry results from a server in an FTS4 full-text table, and keeps a UserSync
 * table recording when each sync key and type was last fetched. loadBulkData streams a JSON
 * response: when shiptoId is read, it deletes the cached orders for the company and customer read
 * so far, and then each orderList array is inserted in one transaction. For the delete to hit the
 * right rows, company and customerId must come before shiptoId in the stream. getOrderInfo builds
 * an FTS MATCH expression from company, customer and the user's search text. The UserSync methods
 * record, read and expire timestamps. mDb is set only in open(), so that call must come first.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquiryHeader;

public class OrderInquiryDb {

	public static final String SQLITE_TABLE = "UserSync";
	public static final String FTS_VIRTUAL_TABLE = "OrderInquiry";
	
	public static final String KEY_USERID = "userId";
	public static final String KEY_TYPE = "type";
	public static final String KEY_USERSYNCKEY = "userSyncKey";
	public static final String KEY_TIMESTAMP = "timeStamp";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_ORDNUMBER = "ordNumber";
	public static final String KEY_BACKORDCODE = "backOrdCode";
	public static final String KEY_PONUMBER = "PONumber";
	public static final String KEY_SHIPTONAME = "shipToName";
	public static final String KEY_ORDERDATE = "orderDate";
	public static final String KEY_PICKDATE = "pickDate";
	public static final String KEY_SHIPDATE = "shipDate";
	public static final String KEY_STATUS = "status";
	public static final String KEY_STATUSDESC = "statusDescription";
	public static final String KEY_ORDERTOTAL = "orderTotal";
	public static final String KEY_ORDERTYPE = "orderType";
	public static final String KEY_TYPEDESC = "typeDescription";
	public static final String KEY_INVOICENO = "invoiceNumber";
	public static final String KEY_SEARCH = "searchData";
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
	
	
	private static final String LOG_TAG = "OrderInquiryDb";

	private SQLiteDatabase mDb;
	private InquiryDatabaseHelper mDbHelper;
	private final Context mCtx;

	/**
	 * FTS4 columns are untyped and full-text indexed, and rows are addressed by docid, which
	 * getOrderInfo exposes as _id. With no unique constraint, INSERT OR REPLACE here always adds a
	 * new row, so repeated loads stay free of duplicates only through deletePreviousData.
	 */
	private static final String DATABASE_CREATE = 
			"CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts4(" +
					KEY_STATUS + "," +
					KEY_STATUSDESC + "," +
					KEY_ORDERTYPE + "," +
					KEY_TYPEDESC + "," +
					KEY_COMPANY + "," +
					KEY_CUSTOMER + "," +
					KEY_SHIPTO + "," +
					KEY_ORDNUMBER + "," +
					KEY_BACKORDCODE + "," +
					KEY_PONUMBER + "," +
					KEY_SHIPTONAME + "," +
					KEY_ORDERDATE + "," +
					KEY_PICKDATE + "," +
					KEY_SHIPDATE + "," +
					KEY_SEARCH + "," +
					KEY_ORDERTOTAL + "," +
					KEY_INVOICENO + "," +
					KEY_EXTRA1 + "," +
					KEY_EXTRA2 + "," +
					KEY_EXTRA3 + "," +
					KEY_EXTRA4 + "," +
					KEY_EXTRA5 + "," +
					KEY_EXTRA6 + "," +
					KEY_EXTRA7 + "," +
					KEY_EXTRA8 + "," +
					KEY_EXTRA9 + "," +
					KEY_EXTRA10 +  ")";
			
			
	/**
	 * _id as integer primary key is the rowid. The UNIQUE key is on timeStamp alone, so two
	 * inserts in the same millisecond conflict, and the INSERT OR REPLACE in updateUserSync then
	 * removes the earlier row.
	 */
	public static final String DATABASE_CREATE1 = 
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
			KEY_ROWID + " integer PRIMARY KEY ," +
			KEY_USERID + "," +
			KEY_TYPE + "," +
			KEY_USERSYNCKEY + "," +
			KEY_TIMESTAMP + "," +
			KEY_CUSTOMER + 
			", UNIQUE (" + KEY_TIMESTAMP +"));";
	
	public static void onCreate(SQLiteDatabase db) {
		Log.v (LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE1);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}
	
	public OrderInquiryDb(Context context){
		mCtx = context; 
	}

	public OrderInquiryDb open() throws SQLException {
		mDbHelper = new InquiryDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Returns true only when both tables lost at least one row; clearing an already empty table on
	 * either side gives false even though nothing failed.
	 */
	public boolean deleteAllItems() {
		int doneDelete3 = 0;
		int doneDelete2 = 0;
		
		doneDelete3 = mDb.delete(OrderInquiryDb.SQLITE_TABLE, null , null);
		doneDelete2 = mDb.delete(OrderInquiryDb.FTS_VIRTUAL_TABLE, null , null);
		Log.v(LOG_TAG, "delete user sync " + Integer.toString(doneDelete3));
		Log.v(LOG_TAG, "delete inquiry " + Integer.toString(doneDelete2));
		return (doneDelete3 > 0 && doneDelete2 > 0);
	}
	
	/**
	 * Returns "login" when the response has success false, "true" after the whole object is read,
	 * and "" when any exception is logged. Arrays committed before a failure stay stored. The
	 * finally block runs on every path, including the early "login" return, and closes the
	 * statement and the reader.
	 */
	public String loadBulkData(JsonReader reader) {
		String message = "";
		
		Gson gson = new Gson();
		String customer = "";
		String company = "";
		String shipTo = "";
		
		SQLiteStatement insert = mDb.compileStatement("INSERT OR REPLACE into OrderInquiry(status,statusDescription,company,customer,shipto,ordNumber,backOrdCode,PONumber,shipToName,orderDate,pickDate,shipDate,orderTotal,orderType,typeDescription,invoiceNumber,searchData) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		try {
			Log.v(LOG_TAG,"Start");
			reader.beginObject();
			while (reader.hasNext()){
				String name = reader.nextName();
				if (name.equals("success")) {
					// A true value falls through, and parsing moves on to the next field.
					if (reader.nextBoolean()){
					} else {
						message = "login";
						return message;
					}
				} else if (name.equals("company")) {
					company = reader.nextString();
				} else if (name.equals("customerId")) {
					customer = reader.nextString();
				} else if (name.equals("shiptoId")) {
					shipTo = reader.nextString();
					// Deletes using whatever company and customer were read before this field; if
					// they arrive later, the empty-string defaults are used in the match.
					deletePreviousData(company, customer, shipTo);
				} else if (name.equals("orderList")) {
					reader.beginArray();

					// Each orderList array is its own transaction. An exception partway through
					// rolls back that array's inserts and reaches the outer catch, which returns
					// "".
					mDb.beginTransaction();
					try {
					while (reader.hasNext()){
						OrderInquiryHeader ordInq = gson.fromJson(reader, OrderInquiryHeader.class);
						
						String searchData = "";
						// searchData is the one column that getOrderInfo matches the user's free
						// text against. It joins, with spaces: order number, type description, PO
						// number, status description, invoice number and the converted order date.
						searchData = ordInq.getOrderNo() + " " +
								ordInq.getTypeDescription() + " " +
								ordInq.getPoNumber() + " " +
								ordInq.getStatusDescription() + " " +
								ordInq.getInvoiceNo() + " " +
								S2kUtility.convertDate(String.valueOf(ordInq.getOrderDate()));
						
						insert.bindString(1, ordInq.getStatus());
						insert.bindString(2, ordInq.getStatusDescription());
						insert.bindString(3, ordInq.getCompany());
						insert.bindString(4, ordInq.getCustomer());
						insert.bindString(5, ordInq.getShipto());
						insert.bindString(6, String.valueOf(ordInq.getOrderNo()));  
						insert.bindString(7, String.valueOf(ordInq.getBackOrderCode()));  
						insert.bindString(8, ordInq.getPoNumber());
						insert.bindString(9, ordInq.getShiptoName());
						insert.bindString(10, String.valueOf(ordInq.getOrderDate()));
						insert.bindString(11, String.valueOf(ordInq.getPickDate()));
						insert.bindString(12, String.valueOf((ordInq.getShipDate())));
						insert.bindDouble(13, ordInq.getOrderTotal());
						insert.bindString(14, ordInq.getType());
						insert.bindString(15, ordInq.getTypeDescription());
						// The invoice number is bound as a double, and the order total at
						// parameter 13 is bound the same way; all the other values go in as text.
						insert.bindDouble(16, ordInq.getInvoiceNo());
						insert.bindString(17, searchData); 

						insert.execute();
					}
					mDb.setTransactionSuccessful();
					} finally {
						mDb.endTransaction();
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
			message = "true";
			Log.v(LOG_TAG, "Done");
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		} finally {
			insert.close();
			try {
				reader.close();
			} catch (IOException e) {
				Log.w(LOG_TAG, e);
			}
		}
		return message;
	}

	/**
	 * Space-separated terms in an FTS MATCH are ANDed, and each is limited to its column. For
	 * example, company "01", customer "1234", shipTo "1" gives "company:01 customer:1234
	 * shipto:1". Matching is by token, not by exact value, and in a value with several words only
	 * the first word stays tied to its column.
	 */
	private void deletePreviousData(String company, String customer, String shipTo){
		String match = KEY_COMPANY + ":" + company +
				" " + KEY_CUSTOMER + ":" + customer + 
				" " + KEY_SHIPTO + ":" + shipTo;
		String query = "DELETE FROM " + OrderInquiryDb.FTS_VIRTUAL_TABLE + 
				" WHERE " +	OrderInquiryDb.FTS_VIRTUAL_TABLE + " MATCH ?";
		mDb.execSQL(query, new Object[] { match });
		Log.v(LOG_TAG, "delete query " + query + " " + match);
	}

	/**
	 * The cursor comes back positioned on its first row, or past the end when empty, and the
	 * caller must close it.
	 */
	public Cursor checkUserSyncEntryExist(String userSyncKey, String syncType){
		String query = 	"SELECT * FROM " + SQLITE_TABLE + 
				" WHERE " +	KEY_USERSYNCKEY + "=?" + 
				" and " + KEY_TYPE + "=?";
		Log.v(LOG_TAG, query);  
		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(userSyncKey), String.valueOf(syncType) });  

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * For an existing key and type only the timestamp is refreshed; userId and customer keep their
	 * first values.
	 */
	public void updateUserSync(String userId, String userSyncKey, String syncType, String customer){
		Cursor cursor = checkUserSyncEntryExist(userSyncKey, syncType);
		boolean exist = false;
		if (cursor != null && cursor.getCount() > 0){
			exist = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		if (exist){
			// Here the timestamp is written as quoted text, while the insert below binds a long;
			// the columns are untyped, so both forms can occur, and getExpiredUserSyncData casts
			// to INTEGER to compare them.
			String userSyncUpdate = "Update " + OrderInquiryDb.SQLITE_TABLE + 
					" set " +	OrderInquiryDb.KEY_TIMESTAMP + "=" + "'" + System.currentTimeMillis() + "'" +
					" WHERE " +	OrderInquiryDb.KEY_USERSYNCKEY + "=?" + 
					" and " + OrderInquiryDb.KEY_TYPE + "=?";
			mDb.execSQL(userSyncUpdate, new Object[] { String.valueOf(userSyncKey), String.valueOf(syncType) });

		} else {
			try {
				mDb.beginTransaction();

				SQLiteStatement insert = mDb.compileStatement("INSERT OR REPLACE into " + OrderInquiryDb.SQLITE_TABLE + "(userId,type,userSyncKey,timeStamp,customer) VALUES(?,?,?,?,?)");

				insert.bindString(1, userId);
				insert.bindString(2, syncType);
				insert.bindString(3, userSyncKey);
				insert.bindLong(4, System.currentTimeMillis());
				insert.bindString(5, customer);

				insert.execute();
				insert.close();
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				Log.w(LOG_TAG, e);
			} finally {    
				mDb.endTransaction();
			}
		}
	}

	/**
	 * Returns "" when no row exists; otherwise the stored milliseconds are read with getLong,
	 * which also converts a text value, and passed to S2kUtility.getDisplayableTime.
	 */
	public String getUserSyncTime (String userSyncKey, String syncType) {
		String timeStamp = "";
		
		String query = 	"SELECT " + KEY_TIMESTAMP + " FROM " + OrderInquiryDb.SQLITE_TABLE + 
				" WHERE " +	OrderInquiryDb.KEY_USERSYNCKEY + "=?" +
				" and " + OrderInquiryDb.KEY_TYPE + "=?";
		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(userSyncKey), String.valueOf(syncType) });

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			timeStamp = S2kUtility.getDisplayableTime(cursor.getLong(cursor.getColumnIndexOrThrow(OrderInquiryDb.KEY_TIMESTAMP)));
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return timeStamp;
	}
	
	public Cursor getOrderInfo(String search, String company, String customer, String shipTo) {
		// Hyphens, both quote characters, parentheses and colons become spaces, and the text is
		// lower-cased, so it is not read as FTS operators (OR, NEAR), phrase quotes or column names.
		search = search.trim().replaceAll("-", " ").trim().replaceAll("\"", " ").trim().replaceAll("'", " ")
				.replaceAll("[():]", " ").toLowerCase(Locale.US);
		String searchText = "";
		// A search of "*" alone adds no text term, so only company and customer filter the rows.
		// For example, "PO-123" becomes "po 123", giving "company:01 customer:1234 searchData:po
		// 123", where "po" must appear in searchData and "123" may appear in any column.
		if (!search.trim().equalsIgnoreCase("*")){
			searchText = " " + KEY_SEARCH + ":" + search;
		}
		
		String match = KEY_COMPANY + ":" + company + 
				" " + KEY_CUSTOMER + ":" + customer + searchText;
		String query = 	"SELECT " + OrderInquiryDb.FTS_VIRTUAL_TABLE + ".docid as " + KEY_ROWID + "," +
				KEY_STATUS + "," +
				KEY_STATUSDESC + "," +
				KEY_ORDERTYPE + "," +
				KEY_TYPEDESC + "," +
				KEY_COMPANY + "," +
				KEY_CUSTOMER + "," +
				KEY_SHIPTO + "," +
				KEY_ORDNUMBER + "," +
				KEY_BACKORDCODE + "," +
				KEY_PONUMBER + "," +
				KEY_SHIPTONAME + "," +
				KEY_ORDERDATE + "," +
				KEY_PICKDATE + "," +
				KEY_SHIPDATE + "," +
				KEY_INVOICENO + "," +
				KEY_ORDERTOTAL +
				" FROM " + OrderInquiryDb.FTS_VIRTUAL_TABLE + 
				" WHERE " +	OrderInquiryDb.FTS_VIRTUAL_TABLE + " MATCH ?";
		String[] args = new String[] { match };
		// shipTo is filtered by plain equality outside the MATCH, and only when it is non-blank; a
		// blank shipTo returns orders for every ship-to of the customer.
		if (!shipTo.trim().isEmpty()){
			query = query + " and " + KEY_SHIPTO + "=?";
			args = new String[] { match, shipTo };
		}
		Log.v(LOG_TAG, "query is " + query);  
		Cursor cursor = mDb.rawQuery(query, args);  

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor getExpiredUserSyncData(){
		// 2592000000 ms is 30 days (30 × 24 × 3600 × 1000), so only getOrderDetails entries last
		// refreshed more than 30 days ago are returned, as a cursor the caller must close.
		long expiredTime = System.currentTimeMillis() - 2592000000L;
		String query = 	"SELECT " + KEY_USERSYNCKEY + " FROM " + SQLITE_TABLE + 
				" WHERE " +	KEY_TYPE + "=" + "'getOrderDetails'" + 
				" and CAST(" + KEY_TIMESTAMP + " AS INTEGER)<" + expiredTime;
		Cursor cursor = mDb.rawQuery(query, null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Removes one key and type pair, which is meant to be used with the keys returned by
	 * getExpiredUserSyncData.
	 */
	public void deleteExpiredUserSyncData(String userSyncKey, String syncType){
		String query = 	"DELETE FROM " + SQLITE_TABLE + 
				" WHERE " +	KEY_USERSYNCKEY + "=?" + 
				" and " + KEY_TYPE + "=?";
		Log.v(LOG_TAG, "delete "+ query);
		mDb.execSQL(query, new Object[] { String.valueOf(userSyncKey), String.valueOf(syncType) });
	}
	
	/**
	 * Removes every entry of the given type for the customer, whatever its sync key.
	 */
	public void deleteExistUserSyncData(String customer, String syncType){
		String query = 	"DELETE FROM " + SQLITE_TABLE + 
				" WHERE " +	KEY_CUSTOMER + "=?" + 
				" and " + KEY_TYPE + "=?";
		Log.v(LOG_TAG, "delete "+ query);
		mDb.execSQL(query, new Object[] { String.valueOf(customer), String.valueOf(syncType) });
	}
}
