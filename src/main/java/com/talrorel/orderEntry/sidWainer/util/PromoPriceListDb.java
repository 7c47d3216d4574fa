/*
 * Keeps a local SQLite table of promotional price rows and refills it from a streamed JSON
 * response. The static onCreate and onUpgrade build or rebuild the table and its index. An
 * instance must be opened with open() before deleteAllItems or loadBulkData use mDb. loadBulkData
 * clears the table when the server reports success, then inserts each array element through one
 * compiled statement inside a single transaction. It reports the outcome through its return
 * string, sync history entries and a preference flag.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.CustPriceList;

public class PromoPriceListDb {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_PMATRIX = "priceMatrix";
	public static final String KEY_PGROUP = "priceGroup";
	public static final String KEY_CUST = "customer";
	public static final String KEY_FDATE = "fromDate";
	public static final String KEY_TDATE = "toDate";
	public static final String KEY_LOC = "location";
	public static final String KEY_ITEM = "itemNumber";
	public static final String KEY_UOM = "uom";
	public static final String KEY_SQTY = "startQuantity";
	public static final String KEY_PRICE = "price";
	public static final String KEY_PCLASS = "priceClass";
	public static final String KEY_CURRENCY = "currenyCode";
	public static final String KEY_DISCRATE = "discountRate";
	public static final String KEY_DISCBASE = "discountBase";
	public static final String KEY_MARKUP = "markup";
	public static final String KEY_MARKUPON = "markupOn";
	public static final String KEY_MARKUPTYPE = "markupType";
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

	private static final String LOG_TAG = "PromoPriceListDb";

	// SQLite table name
	public static final String SQLITE_TABLE = "PromoPriceList";
	public static final String SQLITE_INDEX1 = "PromoPriceListIndex";

	private final Context mCtx;
	private MyPreferences myPreferences;

	/**
	 * The UNIQUE key leaves out toDate and price. Two incoming rows that differ only in those
	 * collide, and the INSERT OR REPLACE in loadBulkData keeps the later one.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID 		+ " integer PRIMARY KEY autoincrement," +
					KEY_CMP  		+ "," +
					KEY_PMATRIX		+ "," +
					KEY_PGROUP  	+ "," +
					KEY_CUST  		+ "," +
					KEY_FDATE  		+ " INTEGER," +
					KEY_TDATE		+ " INTEGER," +
					KEY_LOC 		+ "," +
					KEY_ITEM  		+ "," +
					KEY_UOM 		+ "," +
					KEY_SQTY 		+ " REAL," +
					KEY_PRICE  		+ " REAL," +
					KEY_PCLASS 		+ "," +
					KEY_CURRENCY  	+ "," +
					KEY_DISCRATE  	+ " REAL," +
					KEY_DISCBASE	+ "," +
					KEY_MARKUP		+ " REAL," +
					KEY_MARKUPON	+ "," +
					KEY_MARKUPTYPE	+ "," +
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
					"UNIQUE (" + KEY_CMP + ","  + KEY_PMATRIX  + "," + KEY_CURRENCY + ","
					+ KEY_PGROUP  + "," + KEY_CUST + "," + KEY_FDATE + "," + KEY_LOC + "," + KEY_ITEM + "," + KEY_UOM + "," + KEY_SQTY + "));";

	private static final String DATABASE_INDEX1 =
			"CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE +
					" (" + KEY_CMP + " ASC," + KEY_PMATRIX  + " ASC,"  + KEY_CURRENCY + " ASC,"
					+ KEY_ITEM + " ASC," + KEY_UOM + " ASC," + KEY_SQTY + " ASC," +
					KEY_FDATE + " ASC," + KEY_TDATE  + " ASC,"  + KEY_LOC + " ASC,"
					+ KEY_CUST + " ASC," + KEY_PGROUP + " ASC" + ");";

	private MyDatabaseHelper1 mDbHelper;
	private SQLiteDatabase mDb;

	public PromoPriceListDb (Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(ctx);
	}

	/**
	 * The table is created before the index that refers to it.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_INDEX1);
	}

	/**
	 * Drops the index before its table, then recreates both, so an upgrade discards every price
	 * row until the next load.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1 + "");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);

		onCreate(db);
	}

	/**
	 * Creates a fresh helper on every call and keeps its writable database in mDb. The other
	 * instance methods dereference mDb and throw NullPointerException until this has run.
	 */
	public PromoPriceListDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper1(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * A null where clause removes every row, so an already empty table yields false.
	 */
	public boolean deleteAllItems() {
		int result = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(result));
		return result > 0;
	}

	//------ Loads a large amount of data into this table at one time ------//
	public String loadBulkData(JsonReader reader) {
		String result = "";
		Gson gson = new Gson();
		int count = 0;
		// The finally block must end only a transaction that was actually begun.
		boolean txnStarted = false;
		// Compiled once and rebound for each row. extra1 to extra3 get empty strings, and extra4
		// to extra10 stay null.
		SQLiteStatement stmt  = mDb.compileStatement("INSERT OR REPLACE into PromoPriceList" +

				"(" + KEY_CMP + "," + KEY_PMATRIX + "," + KEY_PGROUP  + "," + KEY_CUST + ","
				+ KEY_FDATE + "," + KEY_TDATE + "," + KEY_LOC + "," + KEY_ITEM + ","
				+ KEY_UOM + "," + KEY_SQTY + "," + KEY_PRICE + "," + KEY_PCLASS + ","
				+ KEY_CURRENCY + "," + KEY_DISCRATE + "," + KEY_DISCBASE + ","
				+ KEY_MARKUP + "," + KEY_MARKUPON + "," + KEY_MARKUPTYPE + "," + KEY_EXTRA1 + ","
				+ KEY_EXTRA2 + "," + KEY_EXTRA3 + ") " +
				"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		try {
			Log.v(LOG_TAG, "Start");
			reader.beginObject();

			while (reader.hasNext()) {
				String label = reader.nextName();
				if(label.equals("success")){
					boolean success = reader.nextBoolean();
					// The success member must come before promoPriceList, or the rows just
					// inserted would be wiped. This delete runs outside the later transaction, so
					// a load that fails partway leaves the table empty rather than restoring the
					// old rows.
					if(success){
						deleteAllItems();
					} else{
						result = "login"; // Indicates session login auth is required.
						break; // break out of while loop.
					}
				}else if(label.equals("promoPriceList")){
					reader.beginArray();
					// One transaction for the whole array avoids a commit per row, and a failure
					// partway rolls back every row inserted so far.
					mDb.beginTransaction();
					txnStarted = true;

					while (reader.hasNext()) {
						// Counted before deserializing, so on an error the count sent to sync
						// history includes the element that failed.
						count++;
						CustPriceList priceList = gson.fromJson(reader, CustPriceList.class);

						// Android's bindString rejects null with IllegalArgumentException, so a
						// missing string field in any element aborts the whole load through the
						// catch block.
						stmt.bindString(1, priceList.getCompany());
						stmt.bindString(2, priceList.getPrcmatrix());
						stmt.bindString(3, priceList.getPrcgroup());
						stmt.bindString(4, priceList.getCust());
						stmt.bindLong(5, priceList.getFromDate());
						stmt.bindLong(6, priceList.getToDate());
						stmt.bindString(7, priceList.getLoc());
						stmt.bindString(8, priceList.getItem());
						stmt.bindString(9, priceList.getUom());
						stmt.bindDouble(10, priceList.getSqty());
						stmt.bindDouble(11, priceList.getPrice());
						stmt.bindString(12, priceList.getPriceclass());
						stmt.bindString(13, priceList.getCrcd());
						stmt.bindDouble(14, priceList.getDiscRate());
						stmt.bindString(15, priceList.getDiscBased());
						stmt.bindDouble(16, priceList.getMarkup());
						stmt.bindString(17, priceList.getMarkupOn());
						stmt.bindString(18, priceList.getMarkupType());
						stmt.bindString(19, "");
						stmt.bindString(20, "");
						stmt.bindString(21, "");
						stmt.execute();
					}
					mDb.setTransactionSuccessful();
					reader.endArray();

					S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End", count,false, mCtx);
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
		} catch (Exception e) {
			// Any JSON or SQL failure lands here. The result keeps its value so far, an Error
			// entry with the partial count is written, and the price-sync flag is cleared.
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error",count,false, mCtx);
			myPreferences.setPriceSyncSuccess(false);
		}
		finally{
			// Commits if setTransactionSuccessful ran; otherwise rolls back the inserted rows.
			if (txnStarted) {
				mDb.endTransaction();
			}
			stmt.close();
		}

		return result;
	}

}
