/*
 * Stores accounts-receivable history rows for a customer in an SQLite FTS4 table and reads them
 * back by full-text MATCH. loadBulkData streams a JSON response: it clears the customer's old rows
 * when it meets openARInfo, then inserts each ARHistoryList entry in one transaction.
 * getARHistoryList builds a MATCH expression from company, customer and an optional search text
 * and returns a cursor, and getARHistoryDetail turns the cursor's current row into an ARHistory.
 * open() must run before any of these calls, because they all use the SQLiteDatabase it obtains.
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
import com.talrorel.orderEntry.sidWainer.objects.ARHistory;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;

public class ARHistoryDb {
	
	/**
	 * Column names used both in the insert and as column filters inside MATCH expressions; each
	 * must equal a column listed in DATABASE_CREATE.
	 */
	public static final String KEY_COMPANY = "company";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_INV = "invoice";
	public static final String KEY_FILESEQ = "fileSeq";
	public static final String KEY_INVDATE = "invDate";
	public static final String KEY_RECTYPE = "recType";
	public static final String KEY_INVAMT = "invAmt";
	public static final String KEY_PAIDAMT = "paidAmt";
	public static final String KEY_TAXAMT = "taxAmount";
	public static final String KEY_CUSPO = "cuspo";
	public static final String KEY_PAYDATE = "payDate";
	public static final String KEY_ORDERNO = "orderNo";  
	public static final String KEY_BACKORD = "bckOrd";
	public static final String KEY_TRANSTYPE = "transType";
	public static final String KEY_SEARCH = "search";
	
	public static final String FTS_VIRTUAL_TABLE = "ARHistory";
	private static final String LOG_TAG = "ARHistoryDb";
	/**
	 * FTS4 tables declare no column types and have no ordinary indexes; rows are found with MATCH
	 * and identified by docid.
	 */
	private static final String DATABASE_CREATE =
	        "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts4(company,customer,invoice,fileSeq,invDate,recType,invAmt,paidAmt,taxAmount,cuspo,payDate,orderNo,bckOrd,transType,search)";

	private SQLiteDatabase mDb;
	private MyDatabaseHelper mDbHelper;
	private final Context mCtx;
	
	/**
	 * Supplies the company used when clearing a customer's old rows during loadBulkData.
	 */
	private MyPreferences myPre;

	public ARHistoryDb(Context ctx) {
	        this.mCtx = ctx;
	        myPre = new MyPreferences(mCtx);
	} // ARHistoryDb Constructor
	
	public static void onCreate(SQLiteDatabase database) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
	} // onCreate
	
	/**
	 * Drops and recreates the table whatever the two versions are, so all stored history is lost
	 * and must be loaded again.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        database.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(database);
	} // onUpgrade

	/**
	 * mDb stays null until this runs, so every other instance method depends on it.
	 */
	public ARHistoryDb open() throws SQLException {
	     mDbHelper = new MyDatabaseHelper(mCtx);
	     mDb = mDbHelper.getWritableDatabase();
	     return this;
	} // open
	
	/**
	 * Closes the helper only; mDb keeps its reference, so open() must be called again before
	 * further use.
	 */
	public void close() {
	     if (mDbHelper != null) {
	          mDbHelper.close();
	     }
	} // close
	
	public boolean deleteAllItems() {
	     int doneDelete = 0;
	     // Passing null for the where clause removes every row, and the count is logged.
	     doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
	     Log.v(LOG_TAG, "delete ar history " + Integer.toString(doneDelete));
	     return false;
	} // deleteAllItems
	
	/**
	 * Reads one JSON object with the keys "success", "openARInfo" and "ARHistoryList" and skips
	 * any other key. It returns "true" once the whole object is read, "login" when success is
	 * false, or "" if an exception occurs before completion.
	 */
	public String loadBulkData(JsonReader jr) {
		String returnValue = "";		
		Gson gson = new Gson();
		
		String company = "";
		String customer = "";
		String invoice = "";
		String fileSeq =  "";
		String invDate = "";
		String recType = "";
		Double invAmt =  0.00;
		Double paidAmt = 0.00;
		Double taxAmount = 0.00;
		String cuspo = "";
		String payDate = "";
		String orderNo =  "";  
		String bckOrd = "";
		String search = "";
		String transType = "";
		
		String sql = "INSERT OR REPLACE into " + 
        		FTS_VIRTUAL_TABLE + 
        		"(" + 
                KEY_COMPANY + "," +
                KEY_CUSTOMER + "," + 
                KEY_INV + "," +
                KEY_FILESEQ + "," + 
                KEY_INVDATE + "," +
                KEY_RECTYPE + "," + 
                KEY_INVAMT + "," + 
                KEY_PAIDAMT + "," +
                KEY_TAXAMT + "," + 
                KEY_CUSPO + "," +
                KEY_PAYDATE + "," + 
                KEY_ORDERNO + "," +
                KEY_BACKORD + "," +
                KEY_TRANSTYPE + "," +
                KEY_SEARCH +
                ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// Compiled once and rebound for every row; the finally block closes it on every path.
		SQLiteStatement statement = mDb.compileStatement(sql);
		
		String key = "";

		try {
			Log.v(LOG_TAG, "Start");
			jr.beginObject();
			while (jr.hasNext()) {
				key =  jr.nextName();
				
				if (key.equals("success")) {
					// A false success flag marks the result "login" and leaves the loop early
					// without touching the table.
					if (!jr.nextBoolean()) {
						returnValue = "login";
						// stop reading the response on a failed login
						break;
					}
				} else if (key.equals("openARInfo")) {
					OpenAR ar = gson.fromJson(jr, OpenAR.class);
					customer = ar.getCustomer();
					// Clears stored rows for this customer under the preferences' company before
					// new rows arrive. If ARHistoryList appeared before openARInfo, freshly
					// inserted rows could be deleted here.
					deletePreviousData(myPre.getCompany(), customer);
				} else if (key.equals("ARHistoryList")) {
					jr.beginArray();
					// One transaction covers the whole array. If any row throws,
					// setTransactionSuccessful is skipped and endTransaction rolls back every row
					// of the batch, while the earlier delete stays committed.
					mDb.beginTransaction();
					try {
					while (jr.hasNext()) {
						ARHistory ar = gson.fromJson(jr, ARHistory.class);
						
						company = ar.getCompany();
						customer = ar.getCustomer();
						invoice = ar.getInv();
						fileSeq = ar.getFileSeq();
						invDate = ar.getInvDate();
						recType = ar.getRecType();
						invAmt = ar.getInvAmt();
						paidAmt = ar.getPaidAmt();
						taxAmount = ar.getTaxAmount();
						cuspo = ar.getCuspo();
						payDate = ar.getPayDate();
						orderNo = ar.getOrderNo();  
						bckOrd = ar.getBckOrd();
						transType = ar.getTransType();
						
						// Joins the invoice and its converted date with a space; for invoice 12345
						// the column holds "12345 " followed by the converted date, so a search
						// can match either word.
						search = invoice + " " + S2kUtility.convertDate(String.valueOf(ar.getInvDate()));
						
						// bindString rejects null and bindDouble unboxes its argument, so a null
						// field in any entry throws and aborts the batch.
						statement.bindString(1, company);
						statement.bindString(2, customer);
						statement.bindString(3, invoice);
						statement.bindString(4, fileSeq);
						statement.bindString(5, invDate);
						statement.bindString(6, recType);
						statement.bindDouble(7, invAmt);
						statement.bindDouble(8, paidAmt);
						statement.bindDouble(9, taxAmount);
						statement.bindString(10, cuspo);
						statement.bindString(11, payDate);
						statement.bindString(12, orderNo);
						statement.bindString(13, bckOrd);
						statement.bindString(14, transType);
						statement.bindString(15, search);
						
						// Bindings persist on the statement, but each row overwrites all 15 slots
						// before executing, so no value leaks from the previous row.
						statement.execute();
						
					} //  ARHistoryList
					mDb.setTransactionSuccessful();
					} finally {
						mDb.endTransaction();
					}
					jr.endArray();
				} else {
					jr.skipValue();
				}
			} // While jr.hasNext
			jr.endObject();
		
			jr.close();
			
			// Only reached after the whole object was read; a failed login keeps the value
			// "login".
			if (!returnValue.equals("login")) {
				returnValue = "true";
			}
			
			Log.v(LOG_TAG, "Done");
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
		} finally {
			statement.close();
		} // try/catch

		
		return returnValue;
	} // loadBulkData
	
	/**
	 * Returns rows for one company and customer, optionally narrowed by search text, with the
	 * cursor already on its first row when any match. The caller owns the cursor and must close
	 * it.
	 */
	public Cursor getARHistoryList(String searchValue, String company, String customer) {
		Cursor cursor = null;

		// Hyphens and both quote characters carry meaning in FTS query syntax, so they become
		// spaces. For example, "12-34" turns into "12 34", two plain terms that are ANDed.
		searchValue = searchValue.trim().replaceAll("-", " ").trim().replaceAll("\"", " ").trim().replaceAll("'", " ");

		String match;
		// A lone "*" means no search filter: only company and customer are matched, returning all
		// of that customer's rows.
		if (!searchValue.trim().equalsIgnoreCase("*")) {
			match = KEY_COMPANY + ":" + company +                               
					" " + KEY_CUSTOMER + ":" + customer +                               
					" " + KEY_SEARCH + ":" + searchValue;		
		} else {
			match = KEY_COMPANY + ":" + company +                               
					" " + KEY_CUSTOMER + ":" + customer;			
		}
		// docid is aliased as _id because Android cursor adapters require a column of that name.
		String sql = "SELECT docid as _id,company,customer,invoice,fileSeq,invDate,recType,invAmt,paidAmt,taxAmount,cuspo,payDate,orderNo,bckOrd,transType " +
				"FROM " +  FTS_VIRTUAL_TABLE + " " +
				"WHERE " + FTS_VIRTUAL_TABLE + " MATCH ?";
		
		Log.v(LOG_TAG, "query is " + sql + " [" + match + "]");
		
		// The MATCH text is bound as an argument rather than concatenated into the SQL; moving to
		// the first row happens only when the cursor has rows.
		cursor = mDb.rawQuery(sql, new String[] { match });
		if (cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
		}
		
		return cursor;
	} // getARHistoryList
	
	/**
	 * Copies the cursor's current row into a new ARHistory. The cursor must sit on a valid row,
	 * and getColumnIndexOrThrow throws IllegalArgumentException if any column is absent from the
	 * query.
	 */
	public ARHistory getARHistoryDetail(Cursor arCsr) {
		ARHistory arHistory = new ARHistory();
		
		arHistory.setCompany(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_COMPANY)));
		arHistory.setCustomer(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_CUSTOMER)));
		arHistory.setInv(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_INV)));
		arHistory.setFileSeq(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_FILESEQ)));
		arHistory.setInvDate(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_INVDATE)));
		arHistory.setRecType(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_RECTYPE)));
		arHistory.setInvAmt(arCsr.getDouble(arCsr.getColumnIndexOrThrow(KEY_INVAMT)));
		arHistory.setPaidAmt(arCsr.getDouble(arCsr.getColumnIndexOrThrow(KEY_PAIDAMT)));
		arHistory.setTaxAmount(arCsr.getDouble(arCsr.getColumnIndexOrThrow(KEY_TAXAMT)));
		arHistory.setCuspo(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_CUSPO)));
		arHistory.setPayDate(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_PAYDATE)));
		arHistory.setOrderNo(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_ORDERNO)));
		arHistory.setBckOrd(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_BACKORD)));
		arHistory.setTransType(arCsr.getString(arCsr.getColumnIndexOrThrow(KEY_TRANSTYPE)));
		
		return arHistory;
	} // getARHistoryDetail

	/**
	 * Deletes rows whose company and customer columns contain the given terms, using the same
	 * MATCH form as the list query. It runs through execSQL outside loadBulkData's insert
	 * transaction.
	 */
	private void deletePreviousData(String company, String customer) {
		
		String match = KEY_COMPANY + ":" + company + " " + KEY_CUSTOMER + ":" + customer;
		String query = "DELETE FROM " + FTS_VIRTUAL_TABLE 
				+ " WHERE " + ARHistoryDb.FTS_VIRTUAL_TABLE + " MATCH ?";		
		mDb.execSQL(query, new Object[] { match });
		
		Log.v(LOG_TAG, "delete query " + query + " [" + match + "]");
	} // deletePreviousData
	
} // class
