/*
 * Keeps division promotional price rows in a SQLite table that each successful sync empties and
 * refills from a streamed JSON response. The static onCreate and onUpgrade build or rebuild the
 * table and its index on a database passed in. The instance methods work through mDb, which only
 * open() sets, so open() must come before deleteAllItems or loadBulkData. loadBulkData clears the
 * table on a success flag, inserts each list element inside one transaction and records the row
 * count through S2kUtility.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.CustDivPriceList;

public class DivPromoPriceDb {

	private static final String TAG = "DivPromoPriceDb";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_PMATRIX = "prcMatrix";
	public static final String KEY_PGROUP = "prcGroup";
	public static final String KEY_CUSTOMER = "customer";
	public static final String KEY_FROMDATE = "fromDate";
	public static final String KEY_TODATE = "toDate";
	public static final String KEY_LOC = "location";
	public static final String KEY_DIV = "div";
	public static final String KEY_CLS = "cls";// 10
	public static final String KEY_SQTY = "sqty";
	public static final String KEY_PRICE = "price";
	public static final String KEY_PRICECLASS = "priceClass";
	public static final String KEY_CRCD = "currencyCode";
	public static final String KEY_DISCRATE = "discountRate";
	public static final String KEY_DISCBASED = "discountBased";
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

	public static final String SQLITE_TABLE = "DivPromoPrice";
	public static final String SQLITE_INDEX1 = "DivPromoPriceIndex";

	/**
	 * Ten columns form the UNIQUE key, so under INSERT OR REPLACE a row matching an earlier one on
	 * company, matrix, currency, group, customer, fromDate, location, div, cls and sqty overwrites
	 * it. toDate and price are outside the key, so two rows differing only in toDate leave just
	 * the later one.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " (" + KEY_ROWID + " integer PRIMARY KEY autoincrement," + KEY_COMPANY + "," + KEY_PMATRIX + "," + KEY_PGROUP + ","
			+ KEY_CUSTOMER + "," + KEY_FROMDATE + " INTEGER," + KEY_TODATE + " INTEGER," + KEY_LOC + "," + KEY_DIV + "," + KEY_CLS + "," + KEY_SQTY + " REAL," + KEY_PRICE + " REAL,"
			+ KEY_PRICECLASS + "," + KEY_CRCD + "," + KEY_DISCRATE + " REAL," + KEY_DISCBASED + "," + KEY_MARKUP + " REAL," + KEY_MARKUPON + "," + KEY_MARKUPTYPE + "," + KEY_EXTRA1 + "," + KEY_EXTRA2
			+ "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + "," + KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," + KEY_EXTRA8 + "," + KEY_EXTRA9 + "," + KEY_EXTRA10 + ", UNIQUE (" + KEY_COMPANY + ","
			+ KEY_PMATRIX + "," + KEY_CRCD + "," + KEY_PGROUP + "," + KEY_CUSTOMER + "," + KEY_FROMDATE + "," + KEY_LOC + "," + KEY_DIV + "," + KEY_CLS + "," + KEY_SQTY + "));";

	/**
	 * Unlike the table statement this has no IF NOT EXISTS, so running it when the index exists
	 * raises an SQL error; onUpgrade drops the index before calling onCreate for that reason.
	 */
	private static final String DATABASE_INDEX1 = "CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" + KEY_COMPANY + " ASC," + KEY_PMATRIX + " ASC," + KEY_CRCD + " ASC," + KEY_DIV + " ASC,"
			+ KEY_CLS + " ASC," + KEY_SQTY + " ASC," + KEY_FROMDATE + " ASC," + KEY_TODATE + " ASC," + KEY_LOC + " ASC," + KEY_CUSTOMER + " ASC," + KEY_PGROUP + " ASC);";

	private final Context mCtx;

	private MyDatabaseHelper1 mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPreferences;

	public DivPromoPriceDb(Context ctx) {
		this.mCtx = ctx;

		myPreferences = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase mDb) {

		Log.v(TAG, DATABASE_CREATE);
		mDb.execSQL(DATABASE_CREATE);
		mDb.execSQL(DATABASE_INDEX1);
	}

	/**
	 * Drops index, then table, then recreates both, so every price row is lost whatever the
	 * version numbers, which are only logged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP INDEX IF EXISTS " + DivPromoPriceDb.SQLITE_INDEX1);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public DivPromoPriceDb open() throws SQLException {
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
	 * Returns false when the table was already empty, so false does not by itself mean failure.
	 */
	public boolean deleteAllItems() {

		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(TAG, Integer.toString(doneDelete));
		return doneDelete > 0;

	}

	/**
	 * Expects a JSON object and skips members other than success and divPromoPriceList. Returns
	 * "true" after a full read, "login" when success is false, and the initial empty string when
	 * an exception is caught.
	 */
	public String loadBulkData(JsonReader reader) {
		Gson gson = new Gson();
		String result = "";

		SQLiteStatement stmt = null;

		// Binds 21 columns in this order; extra4 to extra10 are not listed and stay NULL on each
		// inserted row.
		stmt = mDb.compileStatement(
				"INSERT OR REPLACE into " + SQLITE_TABLE + "(" + KEY_COMPANY + "," + KEY_PMATRIX + "," + KEY_PGROUP + "," + KEY_CUSTOMER + "," + KEY_FROMDATE + "," + KEY_TODATE + "," + KEY_LOC + "," + KEY_DIV + ","
						+ KEY_CLS + "," + KEY_SQTY + "," + KEY_PRICE + "," + KEY_PRICECLASS + "," + KEY_CRCD + "," + KEY_DISCRATE + "," + KEY_DISCBASED + "," + KEY_MARKUP + "," + KEY_MARKUPON + ","
						+ KEY_MARKUPTYPE + "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		int i = 0;
		try {
			Log.v(TAG, "Start");

			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				// The delete relies on success arriving before divPromoPriceList; if the list came
				// first, the delete would remove the rows just inserted.
				if (key.equals("success")) {
					if (!reader.nextBoolean()) {
						result = "login";
						break;
					}
					deleteAllItems();
				} else if (key.equals("divPromoPriceList")) {
					reader.beginArray();
					// The transaction wraps only the inserts; the delete above has already taken
					// effect, so a rollback here leaves the table with no rows.
					mDb.beginTransaction();
					while (reader.hasNext()) {
						i++;
						// Reads one element straight from the stream; a null String field makes
						// bindString throw IllegalArgumentException, handled by the catch below.
						CustDivPriceList p = gson.fromJson(reader, CustDivPriceList.class);
						stmt.bindString(1, p.getCompany());
						stmt.bindString(2, p.getPrcmatrix());
						stmt.bindString(3, p.getPrcgroup());
						stmt.bindString(4, p.getCust());
						stmt.bindLong(5, p.getFromDate());
						stmt.bindLong(6, p.getToDate());
						stmt.bindString(7, p.getLoc());
						stmt.bindString(8, p.getDiv());
						stmt.bindString(9, p.getCls());
						stmt.bindDouble(10, p.getSqty());
						stmt.bindDouble(11, p.getPrice());
						stmt.bindString(12, p.getPriceclass());
						stmt.bindString(13, p.getCrcd());
						stmt.bindDouble(14, p.getDiscRate());
						stmt.bindString(15, p.getDiscBased());
						stmt.bindDouble(16, p.getMarkup());
						stmt.bindString(17, p.getMarkupOn());
						stmt.bindString(18, p.getMarkupType());
						stmt.bindString(19, "");
						stmt.bindString(20, "");
						stmt.bindString(21, "");
						stmt.execute();
					}
					mDb.setTransactionSuccessful();
					reader.endArray();
					S2kUtility.startWriteSyncHistoryService("DivPromoPrice", "End", i, false, mCtx);

				} else {
					reader.skipValue();
				}
			}
			reader.endObject();

			reader.close();

			if (!result.equals("login")) {
				result = "true";
			}
			Log.v(TAG, "Done");
		} catch (Exception e) {
			Log.w(TAG, e);
			S2kUtility.startWriteSyncHistoryService("DivPromoPrice", "Error", i, false, mCtx);
			myPreferences.setPriceSyncSuccess(false);
		} finally {
			// inTransaction guards endTransaction because the transaction opens only when
			// divPromoPriceList is reached; it commits if marked successful and rolls back
			// otherwise.
			if (mDb.inTransaction()) {
				mDb.endTransaction();
			}
			stmt.close();
		}
		return result;
	}
}
