/*
 * Keeps one purchase-history row per company, customer, ship-to and item in an SQLite table, fills
 * it from a streamed JSON sync response and reads rows back by that four-part key. The static
 * onCreate and onUpgrade build and rebuild the schema for the database helper. An instance must
 * call open() before any other method, because every query and insert goes through the mDb handle
 * it sets. loadBulkData reads the response's top-level fields as they arrive, clears and
 * bulk-inserts this table, and hands the sales detail array to a SalesDetailListDb that it opens
 * and closes around the read.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.InventoryLots;
import com.talrorel.orderEntry.sidWainer.objects.ShoppingList;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListDb {
	
    public static final String KEY_EXTRA1 = "extra1";
    public static final String KEY_ORDER = "orderNo";
    public static final String KEY_ITEM= "item";
    public static final String KEY_SHIPTO= "shipTo";
    public static final String KEY_CMP= "company";
    public static final String KEY_CUST= "customer";
    public static final String KEY_BACKORD = "backOrd";
    public static final String KEY_INVDATE = "invoiceDate";
    public static final String KEY_LASTSALEPRICE= "lastSaleprice";
    public static final String KEY_LINEDISCOUNT= "lineDiscount";
    public static final String KEY_LINEPRICE= "linePrice";
    public static final String KEY_LINE= "line";
    public static final String KEY_PRICECODE= "priceCode";
    public static final String KEY_INVOICE = "invoice";
    public static final String KEY_SOLDUOM= "soldUom";
    public static final String KEY_SOLDQTY= "soldQty";
    public static final String KEY_LOTLIST= "lotList";
    public static final String KEY_RETURNQTY= "returnQty";
    public static final String KEY_EXTRA2= "extra2";
    public static final String KEY_EXTRA3= "extra3";
    public static final String KEY_EXTRA4= "extra4";
    public static final String KEY_EXTRA5= "extra5";
    public static final String KEY_EXTRA6= "extra6";
    public static final String KEY_EXTRA7= "extra7";
    public static final String KEY_EXTRA8= "extra8";
    public static final String KEY_EXTRA9= "extra9";
    public static final String KEY_EXTRA10= "extra10";
    public static final String KEY_PRODUCTDOCID= "productDocId";
    

    public static final String KEY_ROWID = "_id";

    private static final String LOG_TAG = "ShoppingListDb";
    private MyPreferences myPreferences;

    /**
     * Database creation SQL statement
     */
    public static final String SQLITE_TABLE = "ShoppingList";
    public static final String SQLITE_INDEX1 = "ShoppingListIndex";
    /**
     * The UNIQUE key together with INSERT OR REPLACE in loadBulkData keeps at most one row per
     * company, customer, shipTo and item, so a later record with the same four values replaces an
     * earlier one. Columns with no declared type keep the values as they were bound.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
            		KEY_ROWID + " integer PRIMARY KEY autoincrement," +          
            		KEY_CMP + "," + 
                    KEY_CUST + "," + KEY_ITEM + "," + KEY_INVDATE + " INTEGER," + 
                    KEY_LASTSALEPRICE + " REAL ," + KEY_LINEDISCOUNT + " REAL ," + KEY_LINEPRICE + " REAL ," +
                    KEY_SOLDQTY + "," + KEY_SOLDUOM + "," +  KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + "," + 
                    KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," + KEY_EXTRA8 + "," + KEY_EXTRA9 + "," + KEY_EXTRA10 + "," +
            		KEY_SHIPTO + "," + KEY_ORDER + "," + KEY_BACKORD + "," + KEY_LINE + "," + KEY_INVOICE + "," + KEY_PRICECODE  + "," + 
                    KEY_RETURNQTY + "," + KEY_LOTLIST + "," + KEY_PRODUCTDOCID + ", UNIQUE (" + 
            		KEY_CMP + "," + 
                    KEY_CUST + "," + KEY_SHIPTO + "," + KEY_ITEM + 
                    "));";

    /**
     * Covers the four key columns first, which are the columns both lookups below filter on with
     * equality.
     */
    private static final String DATABASE_INDEX1 =
            "CREATE INDEX " + SQLITE_INDEX1 + " on " + SQLITE_TABLE + " (" +
            		KEY_CMP + " ASC," + 
                    KEY_CUST + " ASC," + KEY_SHIPTO + " ASC," + KEY_ITEM + " ASC," + KEY_INVDATE + " ASC," +
                    KEY_LASTSALEPRICE + " ASC," + KEY_LINEDISCOUNT + " ASC," + KEY_LINEPRICE + " ASC," +
                    KEY_SOLDQTY + " ASC," + KEY_SOLDUOM + " ASC);";

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_INDEX1);
    }

    /**
     * Drops the table and its index and recreates both, so every stored row is lost whatever the
     * two version numbers are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        db.execSQL("DROP INDEX IF EXISTS " + SQLITE_INDEX1);
        onCreate(db);
    }


    /**
     * Kept so that open() and loadBulkData can build their helpers and services from the same
     * context.
     */
    private final Context mCtx;

    private MyDatabaseHelper1 mDbHelper;
    private SQLiteDatabase mDb;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public ShoppingListDb(Context ctx) {
        this.mCtx = ctx;
        this.myPreferences = new MyPreferences(mCtx);
    }

    /**
     * Open the database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     *
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public ShoppingListDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper1(mCtx);
        // Every other instance method uses mDb, so calling any of them before open() fails on a
        // null handle.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Removes every row and returns true only if at least one row was deleted, so an already empty
     * table gives false.
     */
    public boolean deleteAllItems() {

        int doneDelete = 0;
        doneDelete = mDb.delete(SQLITE_TABLE, null , null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;

    }
    
    /**
     * Returns "true" after the whole object is read, "login" when success is false, and "" when
     * any exception is caught. Fields are handled in stream order, so that order matters: success
     * must come before shoppingList or the table is cleared after the new rows are inserted, and
     * syncDate must come before salesDetailList for isResync to reach the sales detail load.
     */
    public String loadBulkData(JsonReader reader){
        
    	Gson gson = new Gson();
        String results = "";
        String company = "";
    	String value;
    	boolean success, isResync = false;
    	
		SalesDetailListDb salesDetailListDb= new SalesDetailListDb(mCtx);
		salesDetailListDb.open();
		// Compiled once and rebound for every record; its 21 placeholders follow the column list
		// in order, and extra4 to extra10 are left out of it, so those columns stay NULL.
		SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into ShoppingList(company,customer,item,invoiceDate,lastSaleprice,lineDiscount,linePrice," +
				"soldQty,soldUom,extra1,extra2,extra3,shipTo,orderNo,backOrd,line,invoice,priceCode,returnQty,lotList,productDocId) " +
				"VALUES(?,?,?,?,?,?," +	"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		
		int numRec = 0;
		
        try {
        	Log.v(LOG_TAG, "Start");
    		reader.beginObject();

    		while (reader.hasNext()) {
    			
    			value = reader.nextName();
    			// Read again for each field, so the company used by the syncDate branch is
    			// whatever the preferences hold at that moment.
    			company = myPreferences.getCompany();
    			if(value.equals("success")){
    				success = reader.nextBoolean();
					if(success){
						deleteAllItems();
						
					}else{
						results ="login";
						// Returns at once with results set to "login"; results becomes
						// "true" only after the whole object has been read.
						return results;
					}
        		}else if(value.equals("customer")){
        			value = reader.nextString();
        		}else if (value.equals("shipto")) {
        			value = reader.nextString();        			
        		}else if (value.equals("syncDate")){
        			long syncDate = reader.nextLong();					
					// A syncDate of 0 triggers a reset. Users of type "A" delete only their
					// company's existing sales detail records and keep isResync false; every other
					// user clears all sales detail rows and sets isResync to true.
					if(syncDate == 0){
						if(myPreferences.getUserType().equalsIgnoreCase("A")){
							isResync = false;
							salesDetailListDb.deleteExistRecords(company, "", "");
						}else{
							isResync = true;
							salesDetailListDb.deleteAllItems();
						}
						
					}
        		}else if (value.equals("startTime")){
        			value = reader.nextString();        			
        			myPreferences.setSalesDetailServerDate(value);
        		}else if (value.equals("done")){
        			success = reader.nextBoolean();
        			myPreferences.setShoppingListSyncSuccess(success);
        		}else if(value.equals("shoppingList")){
					reader.beginArray();
					// All records of the array are inserted in one transaction, so they are
					// committed together or not at all.
					mDb.beginTransaction();
					while (reader.hasNext()) {
						// Counted before the record is parsed, so the error entry written in the
						// catch block includes the record that failed.
						numRec++;
						ShoppingList shoppingList = gson.fromJson(reader, ShoppingList.class);					
						
						// Android's bindString throws on a null argument, so a record missing any
						// of these string fields ends the load through the catch block.
						stmt.bindString(1, shoppingList.getCompany());	
						stmt.bindString(2, shoppingList.getCustomer());	
						stmt.bindString(3, shoppingList.getItem());
						stmt.bindLong(4, shoppingList.getInvoiceDate());
						stmt.bindDouble(5, shoppingList.getLastSaleprice());	
						stmt.bindDouble(6, shoppingList.getLineDiscount());	
						stmt.bindDouble(7, shoppingList.getLinePrice());	
						stmt.bindString(8, shoppingList.getSoldQty());
						stmt.bindString(9, shoppingList.getSoldUom());	
						// extra1 to extra3 are always stored as empty strings.
						stmt.bindString(10, "");	
						stmt.bindString(11, "");	
						stmt.bindString(12, "");
						stmt.bindString(13, shoppingList.getShipTo());
						stmt.bindString(14, shoppingList.getOrder());	
						stmt.bindString(15, shoppingList.getBackOrder());	
						stmt.bindString(16, shoppingList.getLine());
						stmt.bindString(17, shoppingList.getInvoice());
						stmt.bindString(18, shoppingList.getPriceCode());	
						stmt.bindString(19, shoppingList.getReturnQty());	
						// The lot list is stored as JSON text; getPurchaseHistory decodes it back
						// into InventoryLots objects.
						stmt.bindString(20, gson.toJson(shoppingList.getLotList()));
						stmt.bindString(21, shoppingList.getDocid());
						
						
						stmt.execute();

					}
					mDb.setTransactionSuccessful();
					mDb.endTransaction();
					reader.endArray();
					
					S2kUtility.startWriteSyncHistoryService("ShoppingList", "End", numRec, false, mCtx);
						
					
      		}else if(value.equals("salesDetailList")){
      			Log.v(LOG_TAG, "before sales detail");
        		// Reads the salesDetailList value from this same reader, so when the call returns
        		// the reader is positioned at the next top-level field.
        		salesDetailListDb.loadBulkData(reader, isResync);
        		Log.v(LOG_TAG, "after sales detail");
			}else{				
    			// Unrecognised fields are skipped whole, nested values included, so the loop stays
    			// aligned with the object's names.
    			reader.skipValue();
    		}
		}
		reader.endObject();
		reader.close();
		results = "true";
		Log.v(LOG_TAG, "Done");
				
	} catch (Exception e) {
		Log.w(LOG_TAG, e);
		S2kUtility.startWriteSyncHistoryService("ShoppingList", "Error", numRec, false, mCtx);

		myPreferences.setSalesHistorySyncSuccess(false);
	}finally{
		// Runs on success, on the login return and on an exception alike.
		salesDetailListDb.close();
		// Set only when an exception interrupted the shoppingList array; ending a transaction that
		// was never marked successful rolls back every insert made in it.
		if (mDb.inTransaction()) {
			mDb.endTransaction();
		}
		stmt.close();
	}
	

		return results;
            
    }
    
    /**
     * Matches on all four columns of the UNIQUE key with string arguments, so the returned list
     * holds either no elements or exactly one.
     */
    public ArrayList<ShoppingList> getPurchaseHistory(String company, String customer, String item, String shipTo){
    	
    	ArrayList<ShoppingList> historyList = new ArrayList<ShoppingList>();
    	String sql = "Select * from " + SQLITE_TABLE + " where " +
    			 KEY_CMP + " = ? and " +
    			 KEY_CUST + " = ? and " +
    			 KEY_SHIPTO + "= ? and " + 
    			 KEY_ITEM + " = ?;";
    	
    	Log.v(LOG_TAG, sql);
    	Cursor shopList = mDb.rawQuery(sql, new String[] { String.valueOf(company), String.valueOf(customer),
    			String.valueOf(shipTo), String.valueOf(item) });

        if(shopList !=null){
        	shopList.moveToFirst();
        }

        if(shopList.getCount() > 0){
        	
        	for(int i=0; i<shopList.getCount(); i++ ){
        		ShoppingList shopinglist = new ShoppingList();
        		shopinglist.setOrder(shopList.getString(shopList.getColumnIndexOrThrow(KEY_ORDER)));
        		shopinglist.setBackOrder(shopList.getString(shopList.getColumnIndexOrThrow(KEY_BACKORD)));
        		shopinglist.setSoldQty(shopList.getString(shopList.getColumnIndexOrThrow(KEY_SOLDQTY)));
        		shopinglist.setLastSaleprice(shopList.getDouble(shopList.getColumnIndexOrThrow(KEY_LASTSALEPRICE)));
        		shopinglist.setSoldUom(shopList.getString(shopList.getColumnIndexOrThrow(KEY_SOLDUOM)));
        		shopinglist.setLineDiscount(shopList.getDouble(shopList.getColumnIndexOrThrow(KEY_LINEDISCOUNT)));
        		shopinglist.setLinePrice(shopList.getDouble(shopList.getColumnIndexOrThrow(KEY_LINEPRICE)));
        		shopinglist.setLine(shopList.getString(shopList.getColumnIndexOrThrow(KEY_LINE)));
        		// invoiceDate is bound as a long in loadBulkData but read back here as an int.
        		shopinglist.setInvoiceDate(shopList.getInt(shopList.getColumnIndexOrThrow(KEY_INVDATE)));
        		shopinglist.setInvoice(shopList.getString(shopList.getColumnIndexOrThrow(KEY_INVOICE)));
        		shopinglist.setReturnQty(shopList.getString(shopList.getColumnIndexOrThrow(KEY_RETURNQTY)));
        		String json = shopList.getString(shopList.getColumnIndexOrThrow(KEY_LOTLIST));
        		ArrayList<InventoryLots> lotName = new ArrayList<InventoryLots>();
        		if(!json.isEmpty()){
	        		Gson gson1 = new Gson();
	        		lotName = gson1.fromJson(json, new TypeToken<List<InventoryLots>>() {}.getType());
        		}
        		
        		Gson gson = new Gson();
        		// Decodes the JSON text written by loadBulkData into the lot list. The list parsed
        		// into lotName above is not used afterwards.
        		ArrayList<InventoryLots> cDArray = gson.fromJson(json, new TypeToken<List<InventoryLots>>() {}.getType());
        		shopinglist.setLotList(cDArray);
        		historyList.add(shopinglist);
        		// Each pass reads the current cursor row and then advances, so the loop covers
        		// getCount() rows starting from the first.
        		shopList.moveToNext();
        		
        	}	
        	
        }
	
    	
		shopList.close();
		return historyList;
    	
    }

   /**
    * Fills only soldQty and returnQty, taken from the single matching row. When no row matches,
    * the returned object keeps its defaults and is never null.
    */
   public ShoppingList getShoppingListObjectInfo(String company, String customer , String shipTo, String item) {
	   
	   ShoppingList shoppingList = new  ShoppingList();
	   String sql = "SELECT * FROM " + SQLITE_TABLE + " WHERE " 
				+ KEY_CMP + "=? and " 
				+ KEY_CUST + "=? and "
				+ KEY_SHIPTO + "=? and "
				+KEY_ITEM + "=?";

		Cursor salesList = mDb.rawQuery(sql, new String[] { String.valueOf(company), String.valueOf(customer),
				String.valueOf(shipTo), String.valueOf(item) });
		
		if (salesList != null && salesList.getCount() > 0) {
			salesList.moveToFirst();
			shoppingList.setSoldQty(salesList.getString(salesList
					.getColumnIndexOrThrow(KEY_SOLDQTY)));
			shoppingList.setReturnQty(salesList.getString(salesList
					.getColumnIndexOrThrow(KEY_RETURNQTY)));
		}

		if (salesList != null) {
			salesList.close();
		}
		return shoppingList;
	}

}
