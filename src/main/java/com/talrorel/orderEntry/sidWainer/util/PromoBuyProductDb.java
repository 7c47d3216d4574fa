/*
 * Stores buy-side promotion rules in a local SQLite table and uses them to work out the free items
 * an order earns. The static onCreate and onUpgrade build or rebuild the table, and open() must
 * run before any other instance method because they all use the database handle it sets.
 * loadBulkData fills the table from a JSON array in one transaction and reports the outcome to the
 * sync-history service. getPromoQty totals the order's quantities per item in the stocking unit,
 * finds a promotion for each item that is valid today, and reads the reward rows of the
 * PromoGetProduct table through promoGetQuantity.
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
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.PromoBuyProduct;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class PromoBuyProductDb {

	public static final String SQLITE_TABLE = "PromoBuyProduct";
	public static final String KEY_ROWID = "rowId";
	public static final String KEY_COMPANY = "company";
	public static final String KEY_PROMOTION = "promotion";
	public static final String KEY_DESC = "description";
	public static final String KEY_VALIDFROM = "validFrom";
	public static final String KEY_VALIDTO = "validTo";
	public static final String KEY_SEQUENCE = "sequence";
	public static final String KEY_BUYITEM = "buyItem";
	public static final String KEY_BUYUOM = "buyUOM";
	public static final String KEY_BUYQTY = "buyQuantity";
	public static final String KEY_MAXQTY = "maxQuantity";
	public static final String KEY_STOCKINGUOM = "stockingUOM";
	public static final String KEY_BUYQTYINSTOCKING = "buyQuantityInStocking";
	public static final String KEY_MAXQTYINSTOCKING = "maxQuantityInStocking";

	/**
	 * Two-decimal format with US symbols, so the output always uses a dot and Double.valueOf can
	 * parse it back whatever the device locale is.
	 */
	private final DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	private final Context mCtx;
	private static final String LOG_TAG = "PromoBuyProductDb";
	/**
	 * Columns other than rowId have no declared type, so they keep the strings bound by
	 * loadBulkData. The UNIQUE key lets INSERT OR REPLACE overwrite a rule with the same company,
	 * promotion, validity window and sequence.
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
			+ KEY_DESC
			+ ","
			+ KEY_VALIDFROM
			+ ","
			+ KEY_VALIDTO
			+ ","
			+ KEY_SEQUENCE
			+ ","
			+ KEY_BUYITEM
			+ ","
			+ KEY_BUYUOM
			+ ","
			+ KEY_BUYQTY
			+ ","
			+ KEY_MAXQTY
			+ ","
			+ KEY_STOCKINGUOM
			+ ","
			+ KEY_BUYQTYINSTOCKING
			+ ","
			+ KEY_MAXQTYINSTOCKING
			+ ", UNIQUE (" + KEY_COMPANY + "," + KEY_PROMOTION + ","
			+ KEY_VALIDFROM + "," + KEY_VALIDTO + "," + KEY_SEQUENCE + "))";

	private SQLiteDatabase mDb;
	private MyDatabaseHelper mDbHelper;

	private MyPreferences myPre;

	/**
	 * Only stores the context; the database is not opened until open() is called.
	 */
	public PromoBuyProductDb(Context ctx) {
		this.mCtx = ctx;
		this.myPre = new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops and recreates the table, so every stored rule is lost on any version change.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Log the version upgrade.
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
				+ newVersion + ", which will destroy all old data");

		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * Sets mDb, which deleteAllItem, loadBulkData and getPromoQty need; calling them before this
	 * throws a NullPointerException.
	 */
	public PromoBuyProductDb open() throws SQLException {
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
		// Passing a null where clause deletes every row; the result is false when the table was
		// already empty.
		doneDelete = mDb.delete(SQLITE_TABLE, null, null);
		return doneDelete > 0;
	}

	/**
	 * Returns "True" after the whole array is stored and "" after an IOException. Any other
	 * exception propagates, and the finally block still ends the transaction.
	 */
	public String loadBulkData(JsonReader reader) {
		String result = "";
		Gson gson = new Gson();
		// Compiled once and rebound for each element, so the SQL is parsed only once per load.
		SQLiteStatement stmt = mDb
				.compileStatement("INSERT OR REPLACE into "
						+ SQLITE_TABLE
						+ "("
						+ KEY_COMPANY
						+ ","
						+ KEY_PROMOTION
						+ ","
						+ KEY_DESC
						+ ","
						+ KEY_VALIDFROM
						+ ","
						+ KEY_VALIDTO
						+ ","
						+ KEY_SEQUENCE
						+ ","
						+ KEY_BUYITEM
						+ ","
						+ KEY_BUYUOM
						+ ","
						+ KEY_BUYQTY
						+ ","
						+ KEY_MAXQTY
						+ ","
						+ KEY_STOCKINGUOM
						+ ","
						+ KEY_BUYQTYINSTOCKING
						+ ","
						+ KEY_MAXQTYINSTOCKING + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
		int total = 0;
		try {
			// All inserts share one transaction, so if it is not marked successful, endTransaction
			// rolls back every row of this load.
			mDb.beginTransaction();
			reader.beginArray();
			while (reader.hasNext()) {

				total++;
				PromoBuyProduct pbp = gson.fromJson(reader,
						PromoBuyProduct.class);

				// bindString throws IllegalArgumentException on null, so an element that lacks any
				// of these fields aborts the load and rolls it back.
				stmt.bindString(1, pbp.getCompany());
				stmt.bindString(2, pbp.getPromotion());
				stmt.bindString(3, pbp.getDescription());
				stmt.bindString(4, pbp.getValidFrom());
				stmt.bindString(5, pbp.getValidTo());
				stmt.bindString(6, pbp.getSequence());
				stmt.bindString(7, pbp.getBuyItem());
				stmt.bindString(8, pbp.getBuyUOM());
				stmt.bindString(9, pbp.getBuyQuantity());
				stmt.bindString(10, pbp.getMaxQuantity());
				stmt.bindString(11, pbp.getStockingUOM());
				stmt.bindString(12, pbp.getBuyQuantityInStocking());
				stmt.bindString(13, pbp.getMaxQuantityInStocking());

				stmt.execute();
			}
			mDb.setTransactionSuccessful();
			reader.endArray();

			result = "True";
			Log.v(LOG_TAG, "Done loading data.");
			boolean partialSync = false;
			S2kUtility.startWriteSyncHistoryService("PromoBuyProduct", "End", total,
					partialSync, mCtx);
		}

		catch (IOException e) {
			// something went wrong. let's go ahead and rollback everything
			// until we can say for sure what happened.
			Log.w(LOG_TAG, "e.");
			// On a read error, the sync history gets an "Error" entry with the count of elements
			// reached so far, and product sync is flagged as failed.
			boolean partialSync = false;
			S2kUtility.startWriteSyncHistoryService("PromoBuyProduct", "Error", total,
					partialSync, mCtx);
			myPre.setProductSyncSuccess(false);
			e.printStackTrace();
		} finally {
			// Runs on every path, committing only if setTransactionSuccessful was reached, and
			// always releases the compiled statement.
			mDb.endTransaction();
			stmt.close();
		}
		return result;
	}
	
	/**
	 * Returns only the free-item lines, each with the reward item, UOM and quantity; the ordered
	 * items themselves are not in the result. An empty or null cursor gives an empty list.
	 */
	public ArrayList<OrderDetail> getPromoQty(Cursor cursorOrderDetails, String companyNo){
		Cursor getcursor = null;
		ArrayList<OrderDetail> orderDetailsList = new ArrayList<OrderDetail>();
		ArrayList<OrderDetail> orderDetailsListTemp = new ArrayList<OrderDetail>();
		if(cursorOrderDetails != null && cursorOrderDetails.getCount() > 0){
			
			// The do-while reads before moving, so the caller must leave the cursor on its first
			// row.
			do{
				String itemNumber = cursorOrderDetails.getString(cursorOrderDetails.getColumnIndexOrThrow("itemNumber"));
				String qty = cursorOrderDetails.getString(cursorOrderDetails.getColumnIndexOrThrow("quantity"));
				
				// quantity converted to the stocking unit of measure
				double rqTemp = cursorOrderDetails.getDouble(cursorOrderDetails.getColumnIndexOrThrow("uomCnv")) / cursorOrderDetails.getDouble(cursorOrderDetails.getColumnIndexOrThrow("stockUomCnv"));
				// Example: quantity 2, uomCnv 12, stockUomCnv 1 gives 2 × 12 / 1 = 24 stocking
				// units.
				double q = Double.valueOf(qty) * rqTemp;
				// Rounds to two decimals, so a factor of 1/3 gives 0.33 rather than 0.3333.
				q = Double.valueOf(df.format(q));
				// Only the last list entry is compared, so rows of the same item are summed only
				// when the cursor returns them next to each other.
				if(orderDetailsListTemp.size() > 0 ){
					//check same product
					OrderDetail orderDetails = new OrderDetail();
					orderDetails = orderDetailsListTemp.get(orderDetailsListTemp.size() - 1);
					if(itemNumber.trim().equals(orderDetails.getItemNumber().trim())){
						
						double temp = Double.valueOf(orderDetails.getQuantity())+ q;
						orderDetails.setQuantity(String.valueOf(temp));
						//update qty for same product
						//remove old value
						orderDetailsListTemp.remove(orderDetailsListTemp.size() - 1);
						//add back
						orderDetailsListTemp.add(orderDetails);
					}else{
						OrderDetail orderDetails_new = new OrderDetail();
						orderDetails_new.setItemNumber(itemNumber);
						orderDetails_new.setQuantity(String.valueOf(q));
						orderDetailsListTemp.add(orderDetails_new);
					}
				}else{
					OrderDetail orderDetails = new OrderDetail();

					orderDetails.setItemNumber(itemNumber);
					orderDetails.setQuantity(String.valueOf(q));
					
					orderDetailsListTemp.add(orderDetails);
				}
			}while(cursorOrderDetails.moveToNext());
			
			//check for free item
			
			for(OrderDetail OrderDetailsTemp : orderDetailsListTemp){
				//if qty total reaches the buy quantity then free item will show
				String dateString = S2kUtility.generateDailySummaryDate();
				String query;
				// Selects a rule for this item whose validFrom is on or before today and whose
				// validTo is after today, comparing the values as stored.
				query = "SELECT "+KEY_BUYQTYINSTOCKING+","+KEY_MAXQTYINSTOCKING +","+ KEY_PROMOTION+","+ KEY_SEQUENCE+" FROM " + SQLITE_TABLE + " WHERE " + KEY_COMPANY + "=?"
						+ " AND " + KEY_BUYITEM + "=?"
						+ " AND " + KEY_VALIDFROM + "<=?"
						+ " AND " + KEY_VALIDTO + ">?"
						;
				Log.v(LOG_TAG,"query is "+ query);
				Cursor cursor = null;
				cursor = mDb.rawQuery(query, new String[] { String.valueOf(companyNo),
						String.valueOf(OrderDetailsTemp.getItemNumber()), String.valueOf(dateString),
						String.valueOf(dateString) });
				if (cursor != null && cursor.getCount() > 0) {
					Log.v(LOG_TAG,"cursor count "+ cursor.getCount());
					// When several rules match, only the first row is used.
					cursor.moveToFirst();
					String qminQ = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BUYQTYINSTOCKING));
					String qmaxQ= cursor.getString(cursor.getColumnIndexOrThrow(KEY_MAXQTYINSTOCKING)) ;
					String mPromotion = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PROMOTION));
					String mSequence = cursor.getString(cursor.getColumnIndexOrThrow(KEY_SEQUENCE));
					cursor.close();
					
					// Below the buy quantity nothing is added. Between the buy and max quantities
					// the reward scales with whole multiples of the buy quantity. At or above the
					// max it is fixed by max ÷ buy.
					if(Double.valueOf(OrderDetailsTemp.getQuantity()) < Double.valueOf(qminQ)){
						//no free item
					}
					else if(Double.valueOf(OrderDetailsTemp.getQuantity()) >= Double.valueOf(qminQ) && 
							Double.valueOf(OrderDetailsTemp.getQuantity()) < Double.valueOf(qmaxQ) ){
						// Example: buy 10, max 30, ordered 25 gives floor(2.5) = 2; a get quantity
						// of 1 then adds 2.0 free units.
						double pFree = Math.floor(Double.valueOf(OrderDetailsTemp.getQuantity()) / Double.valueOf(qminQ));
						getcursor = promoGetQuantity(companyNo,mPromotion,mSequence);
						// A rule with no matching reward row, or a blank get quantity, adds
						// nothing, and the loop goes on to the next item.
						if(getcursor.getCount() == 0){
							getcursor.close();
							continue;
						}
						
						
						String promoGetQuantity = getcursor.getString(getcursor.getColumnIndexOrThrow(PromoGetProductDb.KEY_GETQTY));
						if(promoGetQuantity.trim().isEmpty()){
							getcursor.close();
							continue;
						}
						double promoQuantity = Double.valueOf(promoGetQuantity) * pFree;
						OrderDetail orderDetails_new = new OrderDetail();
						orderDetails_new.setItemNumber(getcursor.getString(getcursor.getColumnIndexOrThrow(PromoGetProductDb.KEY_GETITEM)));
						orderDetails_new.setUom(getcursor.getString(getcursor.getColumnIndexOrThrow(PromoGetProductDb.KEY_GETUOM)));
						orderDetails_new.setQuantity(String.valueOf(promoQuantity));
						orderDetailsList.add(orderDetails_new);
						getcursor.close();
					}
					else if(Double.valueOf(OrderDetailsTemp.getQuantity()) >= Double.valueOf(qmaxQ)){
						// Example: buy 10, max 30 gives 3 for any ordered quantity of 30 or more,
						// so a get quantity of 1 yields 3.0.
						double pFree = Double.valueOf(qmaxQ) / Double.valueOf(qminQ);
						getcursor = promoGetQuantity(companyNo,mPromotion,mSequence);
						if(getcursor.getCount() == 0){
							getcursor.close();
							continue;
						}
						
						
						String promoGetQuantity = getcursor.getString(getcursor.getColumnIndexOrThrow(PromoGetProductDb.KEY_GETQTY));
						if(promoGetQuantity.trim().isEmpty()){
							getcursor.close();
							continue;
						}
						double promoQuantity = Double.valueOf(promoGetQuantity) * pFree;
						OrderDetail orderDetails_new = new OrderDetail();
						orderDetails_new.setItemNumber(getcursor.getString(getcursor.getColumnIndexOrThrow(PromoGetProductDb.KEY_GETITEM)));
						orderDetails_new.setUom(getcursor.getString(getcursor.getColumnIndexOrThrow(PromoGetProductDb.KEY_GETUOM)));
						orderDetails_new.setQuantity(String.valueOf(promoQuantity));
						orderDetailsList.add(orderDetails_new);
						getcursor.close();
					}
				} else if (cursor != null) {
					cursor.close();
				}
			}
		}
		return orderDetailsList;
	}
	
	/**
	 * Finds the reward rows for one promotion and sequence. The cursor is returned on its first
	 * row when it has one, and the caller must close it. getPromoQty reads only that first row.
	 */
	private Cursor promoGetQuantity(String companyNo,String promotion,String sequence){
		String query = "SELECT PromoGetProduct.getQuantity,PromoGetProduct.getItem,PromoGetProduct.getUOM" +
    			" FROM PromoGetProduct" +
    			" WHERE PromoGetProduct.company=?" +
				" AND PromoGetProduct.promotion=?" +
				" AND PromoGetProduct.sequence=?";
		Cursor c = mDb.rawQuery(query, new String[] { String.valueOf(companyNo),
				String.valueOf(promotion), String.valueOf(sequence) });
		Log.v(LOG_TAG,"query is "+ query);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		return c;
	}
}
