/*
 * Holds per-item list prices keyed by company, price matrix, location, item and currency, and
 * loads them from a streamed sync response through a separate database helper. The constructor
 * reads a resource flag that decides whether clearing the table drops and rebuilds it or deletes
 * its rows. loadBulkData walks a JSON object: a false success flag stops it, a zero syncDate
 * clears the table, startTime and done are saved to preferences, and priceList rows are inserted
 * in one transaction. open must be called before the data methods. Row counts and outcomes are
 * sent to the sync history service.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.PriceList;

public class PriceListDb {

	public static final String SQLITE_TABLE = "PriceList";
	public static final String KEY_ROWID = "_id";
	
	public static final String KEY_CMP = "company";
	public static final String KEY_PMATRIX = "priceMatrix";
	public static final String KEY_LOC = "location";
	public static final String KEY_ITEM = "itemNumber";
	public static final String KEY_LISTPRICE = "listprice";
	public static final String KEY_LISTPRICE1 = "listprice1";
	public static final String KEY_LISTPRICE2 = "listprice2";
	public static final String KEY_LISTPRICE3 = "listprice3";
	public static final String KEY_LISTPRICE4 = "listprice4";
	public static final String KEY_LISTPRICE5 = "listprice5";
	public static final String KEY_LISTPRICE6 = "listprice6";
	public static final String KEY_LISTPRICE7 = "listprice7";
	public static final String KEY_LISTPRICE8 = "listprice8";
	public static final String KEY_LISTPRICE9 = "listprice9";
	public static final String KEY_LISTPRICE10 = "listprice10";
	public static final String KEY_CURRENCY = "currenyCode";
	public static final String KEY_EXCHRATE = "exchangeRate";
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

	public static final String SQLITE_INDEX1 = "PriceListIndex";
	
	private static final String LOG_TAG = "PriceListDb";

	/**
	 * The prices and the exchange rate are declared REAL. The unique key over company, matrix,
	 * location, item and currency makes a reloaded price replace its old row under INSERT OR
	 * REPLACE.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " (" + KEY_ROWID
			+ " integer PRIMARY KEY autoincrement," + KEY_CMP + "," + KEY_PMATRIX + "," + KEY_LOC + "," + KEY_ITEM + ","
			+ KEY_LISTPRICE + " REAL ," + KEY_LISTPRICE1 + " REAL ," + KEY_LISTPRICE2 + " REAL ," + KEY_LISTPRICE3
			+ " REAL ," + KEY_LISTPRICE4 + " REAL ," + KEY_LISTPRICE5 + " REAL ," + KEY_LISTPRICE6 + " REAL ,"
			+ KEY_LISTPRICE7 + " REAL ," + KEY_LISTPRICE8 + " REAL ," + KEY_LISTPRICE9 + " REAL ," + KEY_LISTPRICE10
			+ " REAL ," + KEY_CURRENCY + "," + KEY_EXCHRATE + " REAL ," + KEY_EXTRA1 + "," + KEY_EXTRA2 + ","
			+ KEY_EXTRA3 + "," + KEY_EXTRA4 + "," + KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," + KEY_EXTRA8
			+ "," + KEY_EXTRA9 + "," + KEY_EXTRA10 + ", UNIQUE (" + KEY_CMP + "," + KEY_PMATRIX + "," + KEY_LOC + ","
			+ KEY_ITEM + "," + KEY_CURRENCY + "));";

	/**
	 * Created without IF NOT EXISTS, so onCreate must run only when the index is absent. That is
	 * why onUpgrade and deleteAllItems drop it before calling onCreate.
	 */
	private static final String DATABASE_INDEX1 = "CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" + KEY_CMP
			+ " ASC," + KEY_PMATRIX + " ASC," + KEY_LOC + " ASC," + KEY_ITEM + " ASC," + KEY_CURRENCY + " ASC"
			+ ");";
	
	private final Context mCtx;
	/**
	 * Uses MyDatabaseHelper1 instead of the MyDatabaseHelper used by the payment tables, so prices
	 * live in whatever database that helper opens.
	 */
	private MyDatabaseHelper1 mDbHelper;
	private SQLiteDatabase mDb;
    /**
     * Chooses between dropping and rebuilding the table or deleting its rows in deleteAllItems.
     */
    private boolean partialPriceListSync=false;

	private MyPreferences myPreferences;

	/**
	 * Create the table and its index.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		// Must follow the table creation because the index refers to the table.
		db.execSQL(DATABASE_INDEX1);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");

		// Destroys all stored prices. They come back only with the next price sync.
		db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Constructor.
	 */
	public PriceListDb(Context ctx) {
		this.mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
        // Read once per instance. It is true only when the resource text, trimmed, equals true in
        // any letter case.
        partialPriceListSync=ctx.getResources().getString(R.string.partialPriceListSync).trim().equalsIgnoreCase("true");

	}

	/**
	 * Open database for reading and writing.
	 */
	public PriceListDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper1(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Close database.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Delete all records.
	 */

	public boolean deleteAllItems() {

        // In partial mode the table and index are dropped and rebuilt, and the result is always
        // true, even for an empty table. Otherwise true means at least one row was deleted.
        if (partialPriceListSync){
             mDb.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
             mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
             onCreate(mDb);
             return true;
        }

		int iCnt = mDb.delete(SQLITE_TABLE, null, null);
		Log.v(LOG_TAG, Integer.toString(iCnt));
		return iCnt > 0;

	}



	/**
	 * Process list of items to sync. Return value indicated sync status.
	 */
	public String loadBulkData(JsonReader reader) {
		String ret = "";
		Gson gson = new Gson();
		int iCnt = 0;
		String sql = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" 
		+ KEY_CMP + "," 
		+ KEY_PMATRIX + ","
		+ KEY_LOC + ","
		+ KEY_ITEM + ","
		+ KEY_LISTPRICE + ","
		+ KEY_LISTPRICE1 + ","
		+ KEY_LISTPRICE2 + ","
		+ KEY_LISTPRICE3 + ","
		+ KEY_LISTPRICE4 + ","
		+ KEY_LISTPRICE5 + "," 
		+ KEY_LISTPRICE6 + ","
		+ KEY_LISTPRICE7 + ","
		+ KEY_LISTPRICE8 + ","
		+ KEY_LISTPRICE9 + "," 
		+ KEY_LISTPRICE10 + ","
		+ KEY_CURRENCY + ","
		+ KEY_EXCHRATE + ","
		+ KEY_EXTRA1 + ","
		+ KEY_EXTRA2 + ","
		+ KEY_EXTRA3
		+ ") "
		+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement statement = mDb.compileStatement(sql);
		// Lets the finally end a transaction only when one was begun, since keys other than
		// priceList never open one.
		boolean transactionStarted = false;

		try {
			Log.v(LOG_TAG, "Start");
            // Keys are handled in the order they arrive. A zero syncDate clears rows only if it
            // precedes priceList; arriving after it, the zero would remove the rows just loaded.
            reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("success")) {

					// True simply continues, since clearing in this load is driven by syncDate.
					// False stops the loop with login.
					if (reader.nextBoolean()){
					}
					else{
						ret = "login";
						break;
					}
					
				}
				else if (name.equals("syncDate")) {
                    long v= reader.nextLong();
                    // With 0 all stored prices are removed first. Any other value keeps them, so
                    // incoming rows are merged through INSERT OR REPLACE.
                    if (v==0){
                     deleteAllItems();
                    }

				}
				else if (name.equals("startTime")) {
		            String serverDate=reader.nextString();
		            // Saved as the received string, without parsing.
		            myPreferences.setPriceListServerDate(serverDate);
					
				}

                else if (name.equals("priceList")) {
                    reader.beginArray();
                    // If a row throws before setTransactionSuccessful, the finally ends the
                    // transaction unmarked and the whole array rolls back.
                    mDb.beginTransaction();
                    transactionStarted = true;
                    while (reader.hasNext()) {
                        iCnt++;
                        PriceList mPriceList = gson.fromJson(reader, PriceList.class);
                        // bindString rejects null, so a price row missing company, matrix,
                        // location, item or currency fails the whole load.
                        statement.bindString(1, mPriceList.getCompany());
                        statement.bindString(2, mPriceList.getPrcmatrix());
                        statement.bindString(3, mPriceList.getLocation());
                        statement.bindString(4, mPriceList.getItem());
                        statement.bindDouble(5, mPriceList.getListprice());
                        statement.bindDouble(6, mPriceList.getListprice1());
                        statement.bindDouble(7, mPriceList.getListprice2());
                        statement.bindDouble(8, mPriceList.getListprice3());
                        statement.bindDouble(9, mPriceList.getListprice4());
                        statement.bindDouble(10, mPriceList.getListprice5());
                        statement.bindDouble(11, mPriceList.getListprice6());
                        statement.bindDouble(12, mPriceList.getListprice7());
                        statement.bindDouble(13, mPriceList.getListprice8());
                        statement.bindDouble(14, mPriceList.getListprice9());
                        statement.bindDouble(15, mPriceList.getListprice10());
                        statement.bindString(16, mPriceList.getCurrcd());
                        statement.bindDouble(17, mPriceList.getCnvf());
                        // Columns extra1 to extra3 get empty strings. Columns extra4 to extra10
                        // are not in the insert and stay null.
                        statement.bindString(18, "");
                        statement.bindString(19, "");
                        statement.bindString(20, "");
                        statement.execute();
                    }
                    // Marked before endArray and the history call, so the rows commit at the
                    // finally even if either of those throws.
                    mDb.setTransactionSuccessful();
                    reader.endArray();
                    S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", iCnt, false, mCtx);
                }
                else if (name.equals("done")) {
                    // Stores the server's done flag as given, whether true or false.
                    myPreferences.setDoneSyncListPrice(reader.nextBoolean());
                }

				else{
					reader.skipValue();
				}


			}
            reader.endObject();
			reader.close();
			// A login result is kept. Otherwise the whole object was read and closed.
			if (!ret.equals("login")) {
				ret = "true";
			}
			Log.v(LOG_TAG, "Done");

		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			// Reports the rows counted so far, including one that failed to parse, and clears the
			// price sync flag. ret keeps its value, so it stays empty unless login was already
			// set.
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", iCnt, false, mCtx);
			myPreferences.setPriceSyncSuccess(false);
		} finally {
			// Closed before the transaction ends. Both steps run on success and failure alike.
			statement.close();
			if (transactionStarted) {
				mDb.endTransaction();
			}
		}
		return ret;

	}
}
