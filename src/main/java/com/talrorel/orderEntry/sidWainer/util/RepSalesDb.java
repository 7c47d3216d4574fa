/*
 * Stores monthly sales totals per company and sales rep in a local SQLite table, refilled from a
 * streamed JSON response and read back for display. The static onCreate and onUpgrade create or
 * rebuild the table. An instance needs open() before any other method, because they all use mDb.
 * loadBulkData clears this table and SalesRepDb's together on success, inserts the salesData array
 * in one transaction and hands the repList value to SalesRepDb. The two queries return rows for
 * one company and rep: either full records ordered by year and month, or the distinct months.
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

public class RepSalesDb {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_SALESREP = "salesRep";
	public static final String KEY_MONTH = "month";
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

	private static final String LOG_TAG = "RepSalesDb";

	// SQLite table name
	public static final String SQLITE_TABLE = "RepSales";

	private final Context mCtx;

	/**
	 * month is declared INTEGER, so numeric text such as "10" bound into it is stored as the
	 * number 10 and sorts numerically. year and the amount columns have no declared type and keep
	 * values as bound. Because the UNIQUE key is company, rep, month and year, INSERT OR REPLACE
	 * overwrites a month already present.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID       + " integer PRIMARY KEY autoincrement," +
					KEY_COMPANY		+ "," +
					KEY_SALESREP  	+ "," +
					KEY_MONTH + " INTEGER ," +
					KEY_YEAR        + "," +
					KEY_SALESAMT	+ "," +
					KEY_DISCOUNTAMT	+ "," +
					KEY_NETAMT      + "," +
					KEY_EXTRA1      + "," +
					KEY_EXTRA2      + "," +
					KEY_EXTRA3      + "," +
					KEY_EXTRA4      + "," +
					KEY_EXTRA5      + "," +
					KEY_EXTRA6      + "," +
					KEY_EXTRA7      + "," +
					KEY_EXTRA8      + "," +
					KEY_EXTRA9      + "," +
					KEY_EXTRA10     + ", " +
					"UNIQUE (" + KEY_COMPANY + ","  + KEY_SALESREP  + "," + KEY_MONTH + ","
					+ KEY_YEAR + "));";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public RepSalesDb (Context ctx) {
		this.mCtx = ctx;
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table, so no sales rows remain until the next load.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public RepSalesDb open() throws SQLException {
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
	 * Deletes every row; returns false when the table was already empty.
	 */
	public boolean deleteAllItem() {
		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}

	/* Loads a large amount of data into this table at one time*/
	public String loadBulkData(JsonReader reader) {
		String result = "";
		Gson gson = new Gson();
		// Opened here and closed in the finally block, so repList can be loaded through the same
		// reader during this call.
		SalesRepDb salesRepDb = new SalesRepDb(mCtx);
		salesRepDb.open();

		SQLiteStatement stmt  = mDb.compileStatement("INSERT OR REPLACE into RepSales" +

				"(" + KEY_COMPANY + "," + KEY_SALESREP + "," + KEY_MONTH  + "," + KEY_YEAR + ","
				+ KEY_SALESAMT + "," + KEY_DISCOUNTAMT + "," + KEY_NETAMT + ") " +
				"VALUES(?,?,?,?,?,?,?)");

		try {
			Log.v(LOG_TAG, "Start");
			reader.beginObject();

			while (reader.hasNext()) {
				String label = reader.nextName();
				if(label.equals("success")){
					boolean success = reader.nextBoolean();
					// Both tables are cleared when success is read. The success member must
					// therefore come before salesData, or the rows just inserted would be deleted.
					if(success){
						deleteAllItem();
						salesRepDb.deleteAllItem();
					} else{
						result = "login"; // Indicates session login auth is required.
						break; // break out of while loop.
					}
				}else if(label.equals("salesData")){
					reader.beginArray();
					mDb.beginTransaction();

					while (reader.hasNext()) {
						CustomerSalesData salesData = gson.fromJson(reader, CustomerSalesData.class);

						stmt.bindString(1, salesData.getCompany());
						stmt.bindString(2, salesData.getSalesrep());
						// parseInt makes a non-numeric month throw and end the load. The string
						// bound next replaces this binding, and the column's INTEGER affinity
						// stores text like "7" as 7.
						stmt.bindLong(3, Integer.parseInt(salesData.getMonth()));
						stmt.bindString(3, salesData.getMonth());
						stmt.bindString(4, salesData.getYear());
						stmt.bindDouble(5, salesData.getSalesAmount());
						stmt.bindDouble(6, salesData.getDiscountAmount());
						stmt.bindDouble(7, salesData.getNetAmount());
						stmt.execute();
					}
					// Committed here rather than in finally, so a failure in a later member does
					// not undo these sales rows.
					mDb.setTransactionSuccessful();
					mDb.endTransaction();
					reader.endArray();
				}else if(label.equals("repList")){
					// The reader sits on the repList value. SalesRepDb.loadBulkData must consume
					// exactly that value, so that the next nextName call finds a member name.
					salesRepDb.loadBulkData(reader);
				}else{
					reader.skipValue();
				}
			}

			reader.endObject();
			reader.close();
			if (!result.equals("login")) {
				result = "true";
			}
			Log.v(LOG_TAG, "Done");
		} catch (Exception exception) {
			// Failures are only logged; no sync history or preference is updated. The caller gets
			// an empty result, or "login" if that was already set.
			Log.w(LOG_TAG, exception);
		}  finally {
			// Still true only when an exception struck inside the salesData array; ending the
			// transaction here rolls back that array's inserts.
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			stmt.close();
			salesRepDb.close();
		}

		return result;
	}

	/**
	 * Company and rep are bound as parameters. String.valueOf turns a null argument into the text
	 * "null", which then matches only rows holding that text. Within a year, month 2 sorts before
	 * 11 because month compares as a number.
	 */
	public ArrayList<CustomerSalesData> getRepSalesData(String company, String salesRep){
		ArrayList<CustomerSalesData> salesDataList = new ArrayList<CustomerSalesData>();
		Cursor cursor;
		String repSalesDetailQuery = "SELECT * FROM RepSales WHERE " + KEY_COMPANY +"=? AND " + KEY_SALESREP + "=? order by " + KEY_YEAR +" ASC,"
				+ KEY_MONTH +" ASC ";
		cursor = mDb.rawQuery(repSalesDetailQuery, new String[] {String.valueOf(company), String.valueOf(salesRep)});
		// No rows skips the loop and returns an empty list; the cursor is closed either way.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do{
				CustomerSalesData salesData = new CustomerSalesData();
				salesData.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_COMPANY)));
				salesData.setSalesrep(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALESREP)));
				// getString on the integer month yields its decimal text, so 7 becomes "7".
				salesData.setMonth(cursor.getString(cursor.getColumnIndexOrThrow(KEY_MONTH)));
				salesData.setYear(cursor.getString(cursor.getColumnIndexOrThrow(KEY_YEAR)));
				salesData.setSalesAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_SALESAMT)));
				salesData.setDiscountAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_DISCOUNTAMT)));
				salesData.setNetAmount(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_NETAMT)));
				salesDataList.add(salesData);
			}while(cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return salesDataList;
	}

	/**
	 * Distinct across all years, so a month present in two years appears once. Months sort
	 * numerically, giving 1, 2, 10 rather than 1, 10, 2.
	 */
	public ArrayList<String> getMonthList(String company, String salesRep){
		ArrayList<String> MonthList = new ArrayList<String>();
		Cursor cursor;
		String repSalesDetailQuery = "SELECT distinct "+ KEY_MONTH +" FROM RepSales WHERE " + KEY_COMPANY +"=? AND "
				+ KEY_SALESREP + "=? order by " + KEY_MONTH +" ASC ";
		cursor = mDb.rawQuery(repSalesDetailQuery, new String[] {String.valueOf(company), String.valueOf(salesRep)});
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do{
				String Month= cursor.getString(cursor.getColumnIndexOrThrow(KEY_MONTH));
				MonthList.add(Month);
			}while(cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return MonthList;
	}

}
