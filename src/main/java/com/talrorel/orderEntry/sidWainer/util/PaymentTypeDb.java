/*
 * Stores payment types per company in a plain SQLite table and refills it from a streamed JSON
 * array during sync. open must run before the data methods, since it sets the database they use.
 * loadBulkData inserts each parsed type inside one transaction. It reports the row count to the
 * sync history service as End or Error, and clears the master sync flag on failure. getAll hands
 * back a cursor over the whole table.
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
import com.talrorel.orderEntry.sidWainer.objects.PaymentType;

public class PaymentTypeDb {

	public static final String SQLITE_TABLE = "PaymentType";
	public static final String KEY_ROWID = "_id";
	
	public static final String KEY_CMP = "company";
	public static final String KEY_TYPE = "type";
	public static final String KEY_DESC = "description";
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

    private static final String LOG_TAG = "PaymentTypeDb";

	/**
	 * The unique pair of company and type makes INSERT OR REPLACE overwrite an existing type for
	 * the same company instead of adding a duplicate. The replacing row gets a new _id.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID + " integer PRIMARY KEY autoincrement," +
					KEY_CMP + "," + 
					KEY_TYPE + "," +
					KEY_DESC + "," +
					KEY_EXTRA1 + "," + 
					KEY_EXTRA2 + "," +
					KEY_EXTRA3 + "," +
					KEY_EXTRA4 + "," +
					KEY_EXTRA5 + "," +
					KEY_EXTRA6 + "," +
					KEY_EXTRA7 + "," +
					KEY_EXTRA8 + "," +
					KEY_EXTRA9 + "," +
					KEY_EXTRA10 +
					", UNIQUE (" + KEY_CMP + "," + KEY_TYPE + "));";
	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Holds the master sync success flag that loadBulkData clears on failure.
	 */
	private MyPreferences myPreferences;

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);

	}

	public PaymentTypeDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(mCtx);

	}

	public PaymentTypeDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public boolean deleteAllItems() {

		int iCnt = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(iCnt));
		return iCnt > 0;

	}
	

	/**
	 * Returns every row whatever the argument, positioned on the first row. The caller owns the
	 * cursor and must close it.
	 */
	public Cursor getAll(String where) throws SQLException {
        String sql = "SELECT * from " + SQLITE_TABLE;
        Cursor mCursor = mDb.rawQuery(sql, null);
        if ((mCursor != null)) {
            mCursor.moveToFirst();
        }
        return mCursor;
	}

	/**
	 * Process list of items to sync. Return value indicated sync status.
	 */
	public String loadBulkData(JsonReader reader) {
		String ret = "";
		Gson gson = new Gson();
		int iCnt = 0;
		String sql =
				"INSERT OR REPLACE into " + SQLITE_TABLE + "("
						+ KEY_CMP + ","
						+ KEY_TYPE + ","
						+ KEY_DESC + ","
                        + KEY_EXTRA1 + ","
                        + KEY_EXTRA2 + ","
                        + KEY_EXTRA3
						+ ") VALUES(?,?,?,?,?,?)";
		SQLiteStatement statement = mDb.compileStatement(sql);
		// Begun before parsing, so the array commits as a whole or not at all. The finally always
		// ends the transaction, and it commits only if setTransactionSuccessful was reached.
		mDb.beginTransaction();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				// Counted before parsing, so on failure the reported count includes the row that
				// failed.
				iCnt++;
				PaymentType mPaymentType = gson.fromJson(reader, PaymentType.class);
                // bindString rejects null, so a type missing company, type or description throws
                // and rolls back the load.
                statement.bindString(1, mPaymentType.getCompany());
				statement.bindString(2, mPaymentType.getPayType());
				statement.bindString(3, mPaymentType.getPayDesc());
                // Columns extra1 to extra3 get empty strings. Columns extra4 to extra10 are not in
                // the insert and stay null.
                statement.bindString(4, "");
                statement.bindString(5, "");
                statement.bindString(6, "");
				statement.execute();
			}
			// Once this runs, the rows commit at endTransaction even if endArray or the history
			// call throws afterwards.
			mDb.setTransactionSuccessful();
			reader.endArray();

			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", iCnt, false, mCtx);

			ret = "true";
			Log.v(LOG_TAG, "Done");

		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			// ret stays empty on this path, which tells the caller the load failed.
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", iCnt, false, mCtx);
			myPreferences.setMasterSyncSuccess(false);
		} finally {
			mDb.endTransaction();
			// Ends the transaction and closes the statement whether the load succeeded or failed.
			statement.close();
		}

		return ret;
	}
}
