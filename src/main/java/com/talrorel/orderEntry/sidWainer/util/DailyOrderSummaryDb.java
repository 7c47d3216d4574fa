/*
 * Keeps one row per date in an SQLite table of running order counts, sync counts and payment
 * totals, and adjusts or reads those rows. Callers must call open() before any other instance
 * method, because mDb is only set there, and close() when done. updateOrderSummary inserts the
 * first row for a date and later adds each order's amounts to the columns chosen by order type and
 * payment type. updateCancelledOrder subtracts a cancelled regular order and its deposits, and
 * updateOrderSyncCount raises sync counts. getDailyOrderSummary and getDailySummaryForDate read
 * rows back, while the static onCreate and onUpgrade build the table on a given database handle.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.DailyOrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;

import java.util.ArrayList;

public class DailyOrderSummaryDb {

	public static final String KEY_ROWID = "_id";
	/**
	 * Carries the UNIQUE constraint in DATABASE_CREATE, so a date has at most one row. Every
	 * lookup matches it as a quoted string, so callers must pass the same text format that was
	 * stored.
	 */
	public static final String KEY_DATE = "date";

	/**
	 * Each order type has a count, a sync count and a total. The update methods map the type codes
	 * O, Q, F, R and S to the regular, quotes, future, return and sale groups.
	 */
	public static final String KEY_REGULARCOUNT = "regularCount";
	public static final String KEY_REGULARSYNCCOUNT = "regularSyncCount";
	public static final String KEY_REGULARTOTAL = "regularTotal";

	public static final String KEY_QUOTESCOUNT = "quotesCount";
	public static final String KEY_QUOTESSYNCCOUNT = "quotesSyncCount";
	public static final String KEY_QUOTESTOTAL = "quotesTotal";

	public static final String KEY_FUTURECOUNT = "futureCount";
	public static final String KEY_FUTURESYNCCOUNT = "futureSyncCount";
	public static final String KEY_FUTURETOTAL = "futureTotal";

	public static final String KEY_RETURNCOUNT = "returnCount";
	public static final String KEY_RETURNSYNCCOUNT = "returnSyncCount";
	public static final String KEY_RETRUNTOTAL = "returnTotal";

	public static final String KEY_SALECOUNT = "saleCount";
	public static final String KEY_SALESYNCCOUNT = "saleSyncCount";
	public static final String KEY_SALETOTAL = "saleTotal";

	/**
	 * Order payment totals are kept per tender. updateOrderSummary adds to them and
	 * updateCancelledOrder subtracts from them.
	 */
	public static final String KEY_ORDERCREDITTOTAL = "orderCreditTotal";
	public static final String KEY_ORDERCASHTOTAL = "orderCashTotal";
	public static final String KEY_ORDERCHECKTOTAL = "orderCheckTotal";
	public static final String KEY_ORDEROFFLINEPAYMENTTOTAL = "orderOfflinePaymentTotal";
	public static final String KEY_ORDERGIFTCARDTOTAL = "orderGiftCardTotal";


	/**
	 * Collected amounts are taken from the getCollected* values of the summary object. Cash, check
	 * and credit have such a column; offline and gift card do not.
	 */
	public static final String KEY_ARCREDITTOTAL = "arCreditTotal";
	public static final String KEY_ARCASHTOTAL = "arCashTotal";
	public static final String KEY_ARCHECKTOTAL = "arCheckTotal";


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

	public static final String SQLITE_TABLE = "DailyOrderSummary";

	/**
	 * Both fields stay null until open() runs. close() closes the helper but leaves mDb assigned.
	 */
	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String LOG_TAG = "DailyOrderSummaryDb";

	/**
	 * Columns other than _id are declared without a type, so SQLite stores each value as it was
	 * bound. "if not exists" lets this run again without error. UNIQUE(date) is what lets the
	 * INSERT OR REPLACE in updateOrderSummary replace a row for the same date.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE if not exists " + SQLITE_TABLE + " ("
			+ KEY_ROWID + " integer PRIMARY KEY autoincrement," + KEY_DATE + "," + KEY_REGULARCOUNT + ","
			+ KEY_REGULARSYNCCOUNT + "," + KEY_REGULARTOTAL + "," + KEY_QUOTESCOUNT + "," + KEY_QUOTESSYNCCOUNT + ","
			+ KEY_QUOTESTOTAL + "," + KEY_FUTURECOUNT + "," + KEY_FUTURESYNCCOUNT + "," + KEY_FUTURETOTAL + ","
			+ KEY_RETURNCOUNT + "," + KEY_RETURNSYNCCOUNT + "," + KEY_RETRUNTOTAL + "," + KEY_SALECOUNT + ","
			+ KEY_SALESYNCCOUNT + "," + KEY_SALETOTAL + "," + KEY_ORDERCREDITTOTAL + "," + KEY_ORDERCASHTOTAL + ","
			+ KEY_ORDERCHECKTOTAL + "," + KEY_ORDEROFFLINEPAYMENTTOTAL + ","+ KEY_ORDERGIFTCARDTOTAL + "," + KEY_ARCREDITTOTAL + ","
			+ KEY_ARCASHTOTAL + "," + KEY_ARCHECKTOTAL + ","
			+ KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + "," + KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," + KEY_EXTRA8 + "," + KEY_EXTRA9 + "," + KEY_EXTRA10 + "," +
			" UNIQUE (" + KEY_DATE + "));";

	/**
	 * Only stores the context; no database is opened until open().
	 */
	public DailyOrderSummaryDb(Context context) {
		this.mCtx = context;
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table whatever the two version numbers are, so every stored summary
	 * row is lost.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Builds a new helper on each call and opens a writable database, which may throw
	 * SQLException. Returning this allows new DailyOrderSummaryDb(ctx).open() in one expression.
	 */
	public DailyOrderSummaryDb open() throws SQLException {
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
	 * Either creates the day's row from the whole summary object, or increments an existing row by
	 * the single order it describes. Which path runs depends on checkSummaryExist for
	 * order.getDate().
	 */
	public void updateOrderSummary(DailyOrderSummary order) {

		String date = order.getDate();

		boolean exist = checkSummaryExist(date);

		/*
		 * if summary is not exist it will create new summary
		 */

		if (!exist) {
			// Insert path: one statement binds all 24 values from the object, whatever its order
			// type and payment type, so amounts it holds for other types are stored too. Any
			// exception is logged and the transaction ends without being marked successful, which
			// rolls the insert back.
			try {
				mDb.beginTransaction();
				SQLiteStatement stmt = mDb
						.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "(" + KEY_DATE + ","
								+ KEY_REGULARCOUNT + "," + KEY_REGULARSYNCCOUNT + "," + KEY_REGULARTOTAL + ","
								+ KEY_QUOTESCOUNT + "," + KEY_QUOTESSYNCCOUNT + "," + KEY_QUOTESTOTAL + ","
								+ KEY_FUTURECOUNT + "," + KEY_FUTURESYNCCOUNT + "," + KEY_FUTURETOTAL + ","
								+ KEY_RETURNCOUNT + "," + KEY_RETURNSYNCCOUNT + "," + KEY_RETRUNTOTAL + ","
								+ KEY_SALECOUNT + "," + KEY_SALESYNCCOUNT + "," + KEY_SALETOTAL + ","
								+ KEY_ORDERCREDITTOTAL + "," + KEY_ORDERCASHTOTAL + "," + KEY_ORDERCHECKTOTAL + "," + KEY_ORDERGIFTCARDTOTAL +","
								+ KEY_ORDEROFFLINEPAYMENTTOTAL + "," +KEY_ARCASHTOTAL + "," + KEY_ARCHECKTOTAL + ","
								+ KEY_ARCREDITTOTAL
								+ ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				// Bind indexes follow the column list of this statement, not the table layout.
				// Index 20 is gift card, 21 is offline, and 22 to 24 are AR cash, check and
				// credit.
				stmt.bindString(1, date); // date
				stmt.bindLong(2, order.getRegularCount()); // regular count
				stmt.bindLong(3, order.getRegularSyncCount()); // regular no of
																// sync order
				stmt.bindDouble(4, order.getRegularTotal()); // regular total
				stmt.bindLong(5, order.getQuoteCount()); // quote count
				stmt.bindLong(6, order.getQuoteSyncCount()); // quote no of
																// sync order
				stmt.bindDouble(7, order.getQuoteTotal()); // quote total
				stmt.bindLong(8, order.getFutureCount()); // future count
				stmt.bindLong(9, order.getFutureSyncCount()); // future no of
																// sync order
				stmt.bindDouble(10, order.getFutureTotal()); // future total
				stmt.bindLong(11, order.getReturnCount()); // return count
				stmt.bindLong(12, order.getReturnSyncCount()); // return no of
																// sync order
				stmt.bindDouble(13, order.getReturnTotal()); // return total
				stmt.bindLong(14, order.getSaleCount()); // sale count
				stmt.bindLong(15, order.getSaleSyncCount()); // sale no of
																// sync order
				stmt.bindDouble(16, order.getSaleTotal()); // sale total
				stmt.bindDouble(17, order.getOrderCreditTotal()); // order
																	// credit
																	// total
				stmt.bindDouble(18, order.getOrderCashTotal()); // order cash
																// total
				stmt.bindDouble(19, order.getOrderCheckTotal()); // order check
																	// total

				stmt.bindDouble(20, order.getOrderGiftCardTotal()); // order gift card total
				stmt.bindDouble(21, order.getOrderOfflinePaymentTotal()); // order off-line total

				stmt.bindDouble(22, order.getCollectedCash()); // ar cash total
				stmt.bindDouble(23, order.getCollectedCheck()); // ar check total

				stmt.bindDouble(24, order.getCollectedCredit()); // on-account
																	// Credit
																	// total

				stmt.execute();
				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				Log.w(LOG_TAG, e);
			} finally {
				mDb.endTransaction();
			}
		} else {

			// Increment path: runs at most two UPDATEs, one for the order-type count and total and
			// one for the payment totals. It does not run inside a transaction. orderType and
			// paymentType must be non-null, because equalsIgnoreCase is called on them.
			String query = "";
			String paymentQuery = "";
			String orderType = order.getOrderType();
			String paymentType = order.getPaymentType();

			// The match is case-insensitive. For example, type "o" with a regular total of 25.5
			// turns regularCount 3 into 4 and regularTotal 100 into 125.5. Sync counts are not
			// touched here; updateOrderSyncCount raises them.
			if (orderType.equalsIgnoreCase("O")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_REGULARCOUNT + "=" + KEY_REGULARCOUNT + "+" + 1 + "," 
						+ KEY_REGULARTOTAL + "=" + KEY_REGULARTOTAL + "+" + order.getRegularTotal()
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			} else if (orderType.equalsIgnoreCase("Q")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_QUOTESCOUNT + "=" + KEY_QUOTESCOUNT + "+" + 1 + "," 
						+ KEY_QUOTESTOTAL + "=" + KEY_QUOTESTOTAL + "+" + order.getQuoteTotal()
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			} else if (orderType.equalsIgnoreCase("F")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_FUTURECOUNT + "=" + KEY_FUTURECOUNT + "+" + 1 + "," 
						+ KEY_FUTURETOTAL + "=" + KEY_FUTURETOTAL + "+" + order.getFutureTotal()
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			} else if (orderType.equalsIgnoreCase("R")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_RETURNCOUNT + "=" + KEY_RETURNCOUNT + "+" + 1 + "," 
						+ KEY_RETRUNTOTAL + "=" + KEY_RETRUNTOTAL + "+" + order.getReturnTotal()
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			} else if (orderType.equalsIgnoreCase("S")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_SALECOUNT + "=" + KEY_SALECOUNT + "+" + 1 + "," 
						+ KEY_SALETOTAL + "=" + KEY_SALETOTAL + "+" + order.getSaleTotal()
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			}

			// An order type outside O/Q/F/R/S leaves query empty, so no count or total changes.
			if (!query.trim().isEmpty()) {
				mDb.execSQL(query);
			}

			// The Cash, Check and credit branches add to both the order total and the AR total of
			// the same tender. "Credit Card" and "CCard" both count as credit. Offline and
			// GiftCard update only their order total. Any other payment type changes nothing.
			if (paymentType.equalsIgnoreCase("Cash")) {
				paymentQuery = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_ORDERCASHTOTAL + "=" + KEY_ORDERCASHTOTAL + "+" + order.getOrderCashTotal() + "," 
						+ KEY_ARCASHTOTAL + "=" + KEY_ARCASHTOTAL + "+" + order.getCollectedCash()
						+ " WHERE " + KEY_DATE + "='" + date + "'";
			} else if (paymentType.equalsIgnoreCase("Check")) {
				paymentQuery = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_ORDERCHECKTOTAL + "=" + KEY_ORDERCHECKTOTAL + "+" + order.getOrderCheckTotal() + "," 
						+ KEY_ARCHECKTOTAL + "=" + KEY_ARCHECKTOTAL + "+" + order.getCollectedCheck() 
						+ " WHERE " + KEY_DATE + "='" + date + "'";
			} else if (paymentType.equalsIgnoreCase("Credit Card") || paymentType.equalsIgnoreCase("CCard")) {
				paymentQuery = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_ORDERCREDITTOTAL + "=" + KEY_ORDERCREDITTOTAL + "+" + order.getOrderCreditTotal() + "," 
						+ KEY_ARCREDITTOTAL + "=" + KEY_ARCREDITTOTAL + "+" + order.getCollectedCredit()
						+ " WHERE " + KEY_DATE + "='" + date + "'";
			}else if (paymentType.equalsIgnoreCase("Offline")) {
				paymentQuery = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_ORDEROFFLINEPAYMENTTOTAL + "=" + KEY_ORDEROFFLINEPAYMENTTOTAL + "+" + order.getOrderOfflinePaymentTotal()
						+ " WHERE " + KEY_DATE + "='" + date + "'";
			}else if (paymentType.equalsIgnoreCase("GiftCard")) {
				paymentQuery = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_ORDERGIFTCARDTOTAL + "=" + KEY_ORDERGIFTCARDTOTAL + "+" + order.getOrderGiftCardTotal()
						+ " WHERE " + KEY_DATE + "='" + date + "'";
			}

			if (!paymentQuery.trim().isEmpty()) {
				mDb.execSQL(paymentQuery);
			}
		}
	}
	
	/**
	 * Does nothing if the date has no row. Only order type O lowers a count and total. Then every
	 * deposit's tender amount is subtracted from the matching order payment total, and the regular
	 * sync count is lowered. AR totals are left as they are. deposits must be non-null.
	 */
	public void updateCancelledOrder(DailyOrderSummary order,ArrayList<Deposit> deposits){
		
		String date = order.getDate();
		boolean exist = checkSummaryExist(date);
		
		if(exist){
			String updateCountSql = "";
			String orderType = order.getOrderType();
			
			if (orderType.equalsIgnoreCase("O")) {
				updateCountSql = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_REGULARCOUNT + "=" + KEY_REGULARCOUNT + "-" + 1 + "," 
						+ KEY_REGULARTOTAL + "=" + KEY_REGULARTOTAL + "-" + order.getRegularTotal()
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			}

			if (!updateCountSql.trim().isEmpty()) {
				mDb.execSQL(updateCountSql);
			}
			
			// An empty list skips the loop. A deposit whose payment type matches no branch leaves
			// updateTotalSql empty and is skipped.
			if(deposits.size() >= 1){
				
				for (Deposit deposit : deposits) {
					String updateTotalSql = "";
					String type = deposit.getPaymentType();
					Log.v(LOG_TAG, "deposit payType = "+type);
					// For example, a Cash deposit with tender 40 on a row whose orderCashTotal is
					// 125.5 leaves 85.5.
					if (type.equalsIgnoreCase("Cash")){
						updateTotalSql = "UPDATE " + SQLITE_TABLE + " SET "
								+ KEY_ORDERCASHTOTAL + "=" + KEY_ORDERCASHTOTAL + "-" + deposit.getTenderAmt() 
								+ " WHERE " + KEY_DATE + "='" + date + "'";
					} else if (type.equalsIgnoreCase("Check")) {
						updateTotalSql = "UPDATE " + SQLITE_TABLE + " SET "
								+ KEY_ORDERCHECKTOTAL + "=" + KEY_ORDERCHECKTOTAL + "-" + deposit.getTenderAmt()
								+ " WHERE " + KEY_DATE + "='" + date + "'";
					} else if (type.equalsIgnoreCase("Credit Card") || type.equalsIgnoreCase("CCard")) {
						updateTotalSql = "UPDATE " + SQLITE_TABLE + " SET "
								+ KEY_ORDERCREDITTOTAL + "=" + KEY_ORDERCREDITTOTAL + "-" + deposit.getTenderAmt()
								+ " WHERE " + KEY_DATE + "='" + date + "'";
					} else if (type.equalsIgnoreCase("Offline")) {
						updateTotalSql = "UPDATE " + SQLITE_TABLE + " SET "
								+ KEY_ORDEROFFLINEPAYMENTTOTAL + "=" + KEY_ORDEROFFLINEPAYMENTTOTAL + "-" + deposit.getTenderAmt()
								+ " WHERE " + KEY_DATE + "='" + date + "'";
					} else if (type.equalsIgnoreCase("GiftCard")) {
						updateTotalSql = "UPDATE " + SQLITE_TABLE + " SET "
								+ KEY_ORDERGIFTCARDTOTAL + "=" + KEY_ORDERGIFTCARDTOTAL + "-" + deposit.getTenderAmt()
								+ " WHERE " + KEY_DATE + "='" + date + "'";
					}
					Log.v(LOG_TAG,"updateTotalSql: "+updateTotalSql);
					if (!updateTotalSql.trim().isEmpty()) {
						mDb.execSQL(updateTotalSql);
					}
				}
			} 
			
			// This step is separate from the count update above but uses the same O-only rule. A
			// cancelled regular order with count 4 and sync count 4 leaves both at 3.
			String query = "";
			if (orderType.equalsIgnoreCase("O")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_REGULARSYNCCOUNT + "=" + KEY_REGULARSYNCCOUNT + "-" + 1 + "" 
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			}
			Log.v(LOG_TAG, "query "+query);
			if (!query.trim().isEmpty()) {
				mDb.execSQL(query);
			}
		}
	}

	/**
	 * Returns true when at least one row has the given date text. The finally block closes the
	 * cursor even though both branches return from inside the try.
	 */
	private boolean checkSummaryExist(String date) {
		String sql = "SELECT * FROM " + SQLITE_TABLE + " WHERE " + KEY_DATE + "='" + date + "'";
		Cursor c = mDb.rawQuery(sql, null);
		try {
			if (c != null && c.getCount() > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Rows are sorted by the stored date text, descending. With yyyyMMdd strings this puts the
	 * newest day first. The cursor is returned open, already moved to its first row when
	 * non-empty, and the caller must close it.
	 */
	public Cursor getDailyOrderSummary() {

		String query = "SELECT * FROM " + SQLITE_TABLE + " order by "+ KEY_DATE +" desc";
		Cursor c = mDb.rawQuery(query, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
			}
		}
		Log.v(LOG_TAG, "cursor count " + c.getCount());
		return c;
	}

	/**
	 * For each header, the date string comes from S2kUtility.convertDateWithFormat on the cart id
	 * with the "yyyyMMdd" pattern. The matching type's sync count is then raised by one. There is
	 * no existence check, so an UPDATE for a date without a row changes nothing.
	 */
	public void updateOrderSyncCount(ArrayList<OrderHeader> hearderIds) {

		for (OrderHeader header : hearderIds) {

			String date = S2kUtility.convertDateWithFormat(header.getCartId(), "yyyyMMdd");
			String orderType = header.getOrderType();
			String query = "";

			// Same O/Q/F/R/S mapping as updateOrderSummary, applied to the sync-count columns. An
			// unknown type leaves query empty and the header is skipped.
			if (orderType.equalsIgnoreCase("O")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_REGULARSYNCCOUNT + "=" + KEY_REGULARSYNCCOUNT + "+" + 1 + ""
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			} else if (orderType.equalsIgnoreCase("Q")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_QUOTESSYNCCOUNT + "=" + KEY_QUOTESSYNCCOUNT + "+" + 1 + "" 
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			} else if (orderType.equalsIgnoreCase("F")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_FUTURESYNCCOUNT + "=" + KEY_FUTURESYNCCOUNT + "+" + 1 + ""
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			} else if (orderType.equalsIgnoreCase("R")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_RETURNSYNCCOUNT + "=" + KEY_RETURNSYNCCOUNT + "+" + 1 + ""
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			} else if (orderType.equalsIgnoreCase("S")) {
				query = "UPDATE " + SQLITE_TABLE + " SET "
						+ KEY_SALESYNCCOUNT + "=" + KEY_SALESYNCCOUNT + "+" + 1 + ""
						+ " WHERE " + KEY_DATE + " = '" + date + "'";
			}
			Log.v(LOG_TAG, "query "+query);
			if (!query.trim().isEmpty()) {
				mDb.execSQL(query);
			}
		}

	}
	
	/**
	 * Always returns a new object. When no row matches, the date and all totals keep whatever
	 * defaults DailyOrderSummary gives them. The return total and all counts are not selected, so
	 * they are never filled in here.
	 */
	public DailyOrderSummary getDailySummaryForDate(String date){
		DailyOrderSummary result = new DailyOrderSummary();
		String query = "SELECT "+ KEY_REGULARTOTAL +","+KEY_QUOTESTOTAL+","+KEY_FUTURETOTAL+","+KEY_SALETOTAL+","+
							    KEY_ORDERCASHTOTAL+","+KEY_ORDERCHECKTOTAL+","+KEY_ORDERCREDITTOTAL+","+KEY_ORDEROFFLINEPAYMENTTOTAL+","+KEY_ORDERGIFTCARDTOTAL + "," +
								KEY_ARCASHTOTAL+","+KEY_ARCHECKTOTAL+","+KEY_ARCREDITTOTAL+
						" FROM "+SQLITE_TABLE+" WHERE "+ KEY_DATE +"='"+date+"'";
		Log.v(LOG_TAG, "query "+query);
		Cursor c = mDb.rawQuery(query, null);
		// Only the first matching row is read, which is the only one, since date is UNIQUE.
		if(c != null && c.getCount() > 0){
			c.moveToFirst();
			
			result.setDate(date);
			result.setRegularTotal(c.getDouble(c.getColumnIndexOrThrow(KEY_REGULARTOTAL)));
			result.setQuoteTotal(c.getDouble(c.getColumnIndexOrThrow(KEY_QUOTESTOTAL)));
			result.setFutureTotal(c.getDouble(c.getColumnIndexOrThrow(KEY_FUTURETOTAL)));
			result.setSaleTotal(c.getDouble(c.getColumnIndexOrThrow(KEY_SALETOTAL)));
			result.setOrderCashTotal(c.getDouble(c.getColumnIndexOrThrow(KEY_ORDERCASHTOTAL)));
			result.setOrderCheckTotal(c.getDouble(c.getColumnIndexOrThrow(KEY_ORDERCHECKTOTAL)));
			result.setOrderCreditTotal(c.getDouble(c.getColumnIndexOrThrow(KEY_ORDERCREDITTOTAL)));
			result.setOrderOfflinePaymentTotal(c.getDouble(c.getColumnIndexOrThrow(KEY_ORDEROFFLINEPAYMENTTOTAL)));
			result.setOrderGiftCardTotal(c.getDouble(c.getColumnIndexOrThrow(KEY_ORDERGIFTCARDTOTAL)));
			result.setCollectedCash(c.getDouble(c.getColumnIndexOrThrow(KEY_ARCASHTOTAL)));
			result.setCollectedCheck(c.getDouble(c.getColumnIndexOrThrow(KEY_ARCHECKTOTAL)));
			result.setCollectedCredit(c.getDouble(c.getColumnIndexOrThrow(KEY_ARCREDITTOTAL)));
			
		}
		// The cursor is closed whether or not a row was found, before the object is returned.
		if (c != null) {
			c.close();
		}
		return result;
	}

}
