/*
 * Stores the reward side of promotions in a local SQLite table; the buy-rule table's free-item
 * calculation reads its get item, UOM and quantity by company, promotion and sequence. The static
 * onCreate and onUpgrade build or rebuild the table. open() must come before deleteAllItem or
 * loadBulkData, which load the whole table from a JSON array inside one transaction.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.PromoGetProduct;

import java.io.IOException;

public class PromoGetProductDb {

	public static final String SQLITE_TABLE = "PromoGetProduct";
	public static final String KEY_ROWID = "rowId";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_PROMOTION = "promotion";
	public static final String KEY_SEQUENCE = "sequence";
	public static final String KEY_GETITEM = "getItem";
	public static final String KEY_GETUOM = "getUOM";
	public static final String KEY_GETQTY = "getQuantity";
	public static final String KEY_STOCKINGUOM = "stockingUOM";
	public static final String KEY_GETQTYINSTOCKING = "getQuantityInStocking";

	private final Context mCtx;
	private static final String LOG_TAG = "PromoGetProductDb";
	/**
	 * The unique key includes item, UOM and quantity, so one promotion and sequence can hold
	 * several reward rows.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists "
			+ SQLITE_TABLE
			+ " ("
			+ KEY_ROWID
			+ " integer PRIMARY KEY autoincrement"
			+ ","
			+ KEY_COMPANY
			+ ","
			+ KEY_PROMOTION
			+ ","
			+ KEY_SEQUENCE
			+ ","
			+ KEY_GETITEM
			+ ","
			+ KEY_GETUOM
			+ ","
			+ KEY_GETQTY
			+ ","
			+ KEY_STOCKINGUOM
			+ ","
			+ KEY_GETQTYINSTOCKING
			+ ", UNIQUE (" + KEY_COMPANY + "," + KEY_PROMOTION + ","
			+ KEY_SEQUENCE + "," + KEY_GETITEM + "," + KEY_GETUOM + "," + KEY_GETQTY + "))";

	private SQLiteDatabase mDb;
	private MyDatabaseHelper mDbHelper;

	private MyPreferences myPre;

	public PromoGetProductDb(Context ctx) {
		this.mCtx = ctx;
		this.myPre = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Dropping and recreating the table discards all stored rows.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Log the version upgrade.
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", which will destroy all old data");

		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public PromoGetProductDb open() throws SQLException {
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
	 * public method to use in other classes
	 * 
	 */
	public boolean deleteAllItem() {
		int doneDelete = 0;
		// Deletes every row; returns false if none existed.
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}

	/**
	 * Returns "True" on success and "" after an IOException. Other exceptions propagate, and the
	 * open transaction is then rolled back.
	 */
	public String loadBulkData(JsonReader reader) {
		String result = "";
		Gson gson = new Gson();
		// A row with the same unique key replaces the stored one instead of failing the load.
		SQLiteStatement stmt = mDb
				.compileStatement("INSERT OR REPLACE into "
						+ SQLITE_TABLE
						+ "("
						+ KEY_COMPANY
						+ ","
						+ KEY_PROMOTION
						+ ","
						+ KEY_SEQUENCE
						+ ","
						+ KEY_GETITEM
						+ ","
						+ KEY_GETUOM
						+ ","
						+ KEY_GETQTY
						+ ","
						+ KEY_STOCKINGUOM
						+ "," + KEY_GETQTYINSTOCKING + ") VALUES(?,?,?,?,?,?,?,?)");
		int total = 0;
		try {
			mDb.beginTransaction();
			reader.beginArray();
			while (reader.hasNext()) {
				total++;

				PromoGetProduct pgp = gson.fromJson(reader,
						PromoGetProduct.class);

				// Null fields make bindString throw, which ends the load without a commit.
				stmt.bindString(1, pgp.getCompany());
				stmt.bindString(2, pgp.getPromotion());
				stmt.bindString(3, pgp.getSequence());
				stmt.bindString(4, pgp.getGetItem());
				stmt.bindString(5, pgp.getGetUOM());
				stmt.bindString(6, pgp.getGetQuantity());
				stmt.bindString(7, pgp.getStockingUOM());
				stmt.bindString(8, pgp.getGetQuantityInStocking());
				
				stmt.execute();
			}
			// Marks the inserts to be committed when endTransaction runs in the finally block.
			mDb.setTransactionSuccessful();
			reader.endArray();

			result = "True";
			Log.v(LOG_TAG, "Done loading data.");
			boolean partialSync = false;
			S2kUtility.startWriteSyncHistoryService("PromoGetProduct", "End", total, partialSync,
					mCtx);
		}

		catch (IOException e) {
			// something went wrong. let's go ahead and rollback everything
			// until we can say for sure what happened.
			Log.w(LOG_TAG, "e.");
			// Logs an "Error" history entry with the number of elements reached and flags product
			// sync as failed.
			boolean partialSync = false;
			S2kUtility.startWriteSyncHistoryService("PromoGetProduct", "Error", total, partialSync,
					mCtx);
			myPre.setProductSyncSuccess(false);
			e.printStackTrace();
		} finally {
			// Always runs, committing or rolling back and then releasing the statement.
			mDb.endTransaction();
			stmt.close();
		}
		return result;
	}

}
