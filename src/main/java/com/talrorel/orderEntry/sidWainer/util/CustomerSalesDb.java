/*
 * Stores per-customer yearly sales figures in an SQLite FTS4 virtual table and reads them back for
 * one company and sales rep. open() must be called before any other instance method, because it is
 * the only place mDb is assigned; close() releases the helper afterwards. loadBulkData streams a
 * JSON object through a Gson JsonReader. It clears this table and the sales-rep table when
 * "success" is true, inserts every "salesData" element inside one transaction, and passes
 * "repList" to SalesRepDb. The static onCreate and onUpgrade work on a database handed to them, to
 * create the table or drop and rebuild it.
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
import com.talrorel.orderEntry.sidWainer.objects.CustomerSalesData;

import java.util.ArrayList;

public class CustomerSalesDb {

	private static final String LOG_TAG = "CustomerSalesDb";

	/** Database Table names */
	
	public static final String FTS_VIRTUAL_TABLE = "CustomerSales";

	/** Key Set for CustomerSales Table */
	public static final String KEY_ROWID = "_id"; 
	public static final String KEY_COMPANY = "company";
	public static final String KEY_SALESREP = "salesRep";	
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_YEAR = "year";
	public static final String KEY_SALESAMT = "salesAmount";
	public static final String KEY_DISCOUNTAMT = "discountAmount";
	public static final String KEY_NETAMT = "netAmount";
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
	/**
	 * Holds a copy of the customer value written by loadBulkData, so the search terms in
	 * getCustomerList match against customer names.
	 */
	public static final String KEY_SEARCH = "search";
	
	/**
	 * Database creation sql statement
	 */
	private static final String DATABASE_CREATE =
	    "CREATE VIRTUAL TABLE " +    FTS_VIRTUAL_TABLE
	    + " USING fts4("
	    + KEY_ROWID + " integer PRIMARY KEY autoincrement,"
		+ KEY_COMPANY + "," + KEY_SALESREP + "," + KEY_CUSTOMER + "," 
		+ KEY_YEAR + "," + KEY_SALESAMT + "," + KEY_DISCOUNTAMT + ","
		+ KEY_NETAMT + "," + KEY_EXTRA1 + "," 
		+ KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + "," 
		+ KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," 
		+ KEY_EXTRA8 + "," + KEY_EXTRA9 + "," + KEY_EXTRA10 + "," 
	    + KEY_SEARCH + ");";

	/**
	 * Both stay null until open() runs, so calling a query or delete method first fails with a
	 * NullPointerException.
	 */
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	/**
	 * Creates the CustomerSales table
	 */
	 public static void onCreate(SQLiteDatabase db) {
	   Log.v(LOG_TAG,DATABASE_CREATE);
	   db.execSQL(DATABASE_CREATE);
	 }

	 /**
	  * Ignores both version numbers: any upgrade drops the table with all its rows and recreates
	  * it empty.
	  */
	 public static void onUpgrade(SQLiteDatabase db, int oldVersion,
	         int newVersion) {
	     Log.v(LOG_TAG,"Upgrading database from version" + oldVersion + "to"
	             + newVersion + ", which will destroy all old data");
	     db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
	     onCreate(db);
	   }
	 
	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public CustomerSalesDb(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public CustomerSalesDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		// If the database cannot be opened, the exception propagates and mDb keeps its previous
		// value.
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Lets close() be called even when open() never ran.
		if(mDbHelper != null){
		   mDbHelper.close();
		}
	}

	/**
	 * Delete all rows of the table
	 * 
	 * @return true if any row was deleted, false otherwise
	 */
	public boolean deleteAllItem() {		
		// A null where clause removes every row, and delete returns how many went.
		return mDb.delete(FTS_VIRTUAL_TABLE, null, null) > 0;
	}

	public String loadBulkData(JsonReader reader) {
		// Ends as "login" when the server reports failure, "true" when the whole object was read,
		// and keeps its initial value if an exception was caught before either was set.
		String success = "";
		Gson gson = new Gson();
		SalesRepDb salesRepDb = new SalesRepDb(mCtx);
		salesRepDb.open();
		
		String sql = "INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE + "(" +
				KEY_COMPANY + "," + KEY_SALESREP + "," 
				+ KEY_CUSTOMER + "," + KEY_YEAR + "," + KEY_SALESAMT + "," 
				+ KEY_DISCOUNTAMT + "," + KEY_NETAMT + "," 
				+ KEY_SEARCH
				+ ") VALUES(?,?,?,?,?,?,?,?)";
		// Compiled once and reused for every row; each bind overwrites the previous row's values
		// before execute.
		SQLiteStatement statement = mDb.compileStatement(sql);
		
		try{
			Log.v(LOG_TAG,"Start");
			
			/*
			 * Read until close the object
			 */
			reader.beginObject();
			while (reader.hasNext()) {
				 String name = reader.nextName();
				 if(name.equals("success")){
					 // A false flag stops the loop at once, so any later salesData or repList
					 // fields are not read.
					 if(!reader.nextBoolean()){
						 success = "login";
						 break;
					 } else {
						 // Both tables are wiped at this point in the stream, so a salesData array
						 // that arrives before "success" would be inserted and then deleted.
						 deleteAllItem();
						 salesRepDb.deleteAllItem();
					 }
				 } else if (name.equals("salesData")) {
					 reader.beginArray();
					 // If any insert throws, setTransactionSuccessful is never reached and
					 // endTransaction rolls back the whole array; the exception is then logged by
					 // the outer catch.
					 mDb.beginTransaction();
					 try {
					 while(reader.hasNext()){
						 CustomerSalesData data = gson.fromJson(reader, CustomerSalesData.class);
						 
						 String customer = data.getCustomer();
						 
				         statement.bindString(1, data.getCompany());
				         statement.bindString(2, data.getSalesrep());
				         statement.bindString(3, data.getCustomer());				         				         
				         statement.bindString(4, data.getYear());
				         statement.bindDouble(5, data.getSalesAmount());
				         statement.bindDouble(6, data.getDiscountAmount());
				         statement.bindDouble(7, data.getNetAmount());
				         // The search column gets the customer again, which is what search terms
				         // are matched against.
				         statement.bindString(8, customer);
				         statement.execute();
					 }
					 mDb.setTransactionSuccessful();
					 } finally {
					 mDb.endTransaction();
					 }
			         reader.endArray();
				 } else if (name.equals("repList")) {
					 // Passes the shared reader, positioned at the repList value, to SalesRepDb.
					 salesRepDb.loadBulkData(reader);
				 } else {
					 // Unknown keys are skipped with their whole value, nested content included.
					 reader.skipValue();
				 }
			}
			reader.endObject();		
			reader.close();
			if (!success.equals("login")) {
				success = "true";
			}
			Log.v(LOG_TAG,"Done");
		} catch (Exception e) {
			  // Every exception is logged and swallowed, so the caller learns of failure only from
			  // the returned string.
			  Log.w(LOG_TAG, e);
		 } finally {
			  // Runs on success and failure alike, releasing the compiled statement and the second
			  // database.
			  statement.close();
			  salesRepDb.close();
		 }

		return success;
	}
	
	/**
	 * Uses exact equality on company and salesRep, ordered by customer and then by year. For
	 * example, ("ABC","R7") returns only rows stored with exactly those values. No match yields an
	 * empty list.
	 */
	public ArrayList<CustomerSalesData> getCustomerSalesData(String company, String rep){
		ArrayList<CustomerSalesData> result = new ArrayList<CustomerSalesData>();
		
		String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE 
						+ " WHERE " + KEY_COMPANY + "=?"
						+ " AND " + KEY_SALESREP + "=?"
						+ " order by customer,year ASC";
		
		Cursor cursor = mDb.rawQuery(query, new String[] { String.valueOf(company), String.valueOf(rep) });
		 // The count check keeps the do-while from reading an empty cursor.
		 if (cursor != null && cursor.getCount() > 0 ) {
	         cursor.moveToFirst();
	         do {
	        	 CustomerSalesData data = new CustomerSalesData();
	        	 data.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(CustomerSalesDb.KEY_COMPANY)));
	        	 data.setSalesrep(cursor.getString(cursor.getColumnIndexOrThrow(CustomerSalesDb.KEY_SALESREP)));
	        	 data.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(CustomerSalesDb.KEY_CUSTOMER)));
	        	 data.setYear(cursor.getString(cursor.getColumnIndexOrThrow(CustomerSalesDb.KEY_YEAR)));
	        	 data.setSalesAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(CustomerSalesDb.KEY_SALESAMT)));
	        	 data.setDiscountAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(CustomerSalesDb.KEY_DISCOUNTAMT)));
	        	 data.setNetAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(CustomerSalesDb.KEY_NETAMT)));
	        	 result.add(data);
	         } while (cursor.moveToNext());
		 }
		 if (cursor != null) {
			 cursor.close();
		 }
		return result;
	}
	
	public ArrayList<String> getCustomerList(String company, String rep, String search, String year, String order){
		ArrayList<String> result = new ArrayList<String>();
		
		// Only "DESC" (any case, surrounding spaces ignored) gives a descending sort; null or
		// anything else becomes ASC, so just one of two fixed words is concatenated into the SQL.
		String sortDirection = (order != null && order.trim().equalsIgnoreCase("DESC")) ? "DESC" : "ASC";
		// The cast sorts net amounts as numbers rather than as text.
		String orderByClause = " order by  cast(" + KEY_NETAMT + " as decimal) " + sortDirection;
		String searchClause = "";
		// search must not be null. "*" means no customer filter; otherwise "  acme  \"co\" "
		// becomes " search:acme search:co".
		if(!search.trim().equalsIgnoreCase("*")){
			for (String word : search.trim().split("\\s+")) {
				// Double quotes are stripped so a term cannot open an FTS phrase; a word made only
				// of quotes is dropped.
				String term = word.replace("\"", "");
				if (term.length() > 0) {
					searchClause += " " + KEY_SEARCH + ":" + term;
				}
			}
		}
		
		// Full-text match expression bound as a parameter
		String match = company
				+ " " + KEY_SALESREP + ":" + rep
				+ " "+ KEY_YEAR + ":" + year
				+ searchClause;
		// The whole match string, for example "ABC salesRep:R7 year:<year> search:acme", is bound
		// as one parameter instead of spliced into the SQL.
		String query = "SELECT " + KEY_CUSTOMER + " FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_COMPANY + " Match ?"
				+ orderByClause;
		Log.v(LOG_TAG,"query is "+query);
		Cursor cursor = mDb.rawQuery(query, new String[] { match });
		 if (cursor != null && cursor.getCount() > 0 ) {
	         cursor.moveToFirst();
	         do { 
	        	 result.add(cursor.getString(cursor.getColumnIndexOrThrow(CustomerSalesDb.KEY_CUSTOMER)));
	         } while (cursor.moveToNext());
		 }
		 if (cursor != null) {
			 cursor.close();
		 }
		 
		 // Customers of the rep in any year, appended when missing from the year's list
		 String match1 = company
				+ " " + KEY_SALESREP + ":" + rep
				+ searchClause;
		 // Applies the same filters without the year, giving each customer of the rep once, sorted
		 // by name.
		 String query1 = "SELECT distinct " + KEY_CUSTOMER + " FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_COMPANY + " Match ?"
				+ " order by " + KEY_CUSTOMER;
		 Cursor cursor1 = mDb.rawQuery(query1, new String[] { match1 });
		 if (cursor1 != null && cursor1.getCount() > 0 ) {
	         cursor1.moveToFirst();
	         do {
	        	 String data = cursor1.getString(cursor1.getColumnIndexOrThrow(CustomerSalesDb.KEY_CUSTOMER));
	        	 // Skips customers the year query already returned.
	        	 if(!result.contains(data)){
	        		 // order must be non-null here. With "ASC" each missing customer is inserted
	        		 // at the front, which reverses their name order: B then C gives [C, B, ...].
	        		 // Otherwise they are appended in name order after the year's list.
	        		 if(order.equalsIgnoreCase("ASC"))
	        			 result.add(0,data);
	        		 else
	        			 result.add(data);
	        	 }
	         } while (cursor1.moveToNext());
		 }
		 if (cursor1 != null) {
			 cursor1.close();
		 }
		return result;
	}

}
