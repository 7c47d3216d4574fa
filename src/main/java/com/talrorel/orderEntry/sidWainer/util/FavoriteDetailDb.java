/*
 * Stores favorite-list entries in an FTS4 virtual table so they can be found by full-text search
 * over item number and descriptions. Each row keeps user, company, customer, shipto, item,
 * uniqueId, descriptions, the Product docid and orderGuideNo, plus a search column built from item
 * and descriptions. After open() sets mDb, entries are added one at a time, checked, deleted
 * singly or by list, and read back joined to the Product table, which must exist in the same
 * database for getFavoriteItems to run.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.FavoriteDetail;

public class FavoriteDetailDb {
	
private static final String LOG_TAG = "FavoriteDetailDb";
	
    // Database fields
    public static final String KEY_USERID = "userId";
    public static final String KEY_COMPANY = "company";
    public static final String KEY_CUSTOMER = "customer";
    public static final String KEY_SHIPTO = "shipto";
    public static final String KEY_ITEM = "itemNumber";
    public static final String KEY_UNIQUEID = "uniqueId";
    public static final String KEY_DESC1 = "desc1";
    public static final String KEY_DESC2 = "desc2";    
    public static final String KEY_PRODUCTDOCID = "productDocId"; 
    public static final String KEY_ORDERGUIDENO = "orderGuideNo";
    public static final String KEY_SEARCH = "search";
    
    public static final String FTS_VIRTUAL_TABLE = "FavoriteDetail";
    
    /**
     * FTS4 columns carry no types or constraints, and there is no IF NOT EXISTS, so running this
     * against an existing table fails; onUpgrade drops the table first.
     */
    private static final String DATABASE_CREATE =
            "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
            " USING fts4(" +
            KEY_USERID + "," +
			KEY_COMPANY + "," +
			KEY_CUSTOMER + "," +
			KEY_SHIPTO + "," +
			KEY_ITEM + "," +
			KEY_UNIQUEID + "," +
			KEY_DESC1 + "," +
			KEY_DESC2 + "," +
			KEY_PRODUCTDOCID + "," +
			KEY_ORDERGUIDENO + "," +
			KEY_SEARCH +
			")";
    
    private final Context mCtx;

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    
	public FavoriteDetailDb(Context ctx) {
        this.mCtx = ctx;
    }
    
	public static void onCreate(SQLiteDatabase mDb) {

		Log.v(LOG_TAG, DATABASE_CREATE);
		mDb.execSQL(DATABASE_CREATE);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS "+FTS_VIRTUAL_TABLE);
		onCreate(db);
	}

    public FavoriteDetailDb open() throws SQLException {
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
     * FTS4 has no unique key besides its rowid and none is bound here, so OR REPLACE finds no
     * conflict and each call adds a new row. The search column joins item and both descriptions
     * with spaces: A100, Red Pen and Fine give "A100 Red Pen Fine". Any exception, a null bind
     * value included, is swallowed and the transaction rolls back, so the caller gets no sign of
     * failure.
     */
    public void submitFavoriteDetail(FavoriteDetail favoriteDetail){
		SQLiteStatement stmt = null;
		try{
			mDb.beginTransaction();

			 String INSERT_REPLACE_SQL = "INSERT OR REPLACE INTO "+FTS_VIRTUAL_TABLE+	"("
								+KEY_USERID+","
								+KEY_COMPANY+","
								+KEY_CUSTOMER+","
								+KEY_SHIPTO+","
								+KEY_ITEM+","
								+KEY_UNIQUEID+","
								+KEY_DESC1+","
								+KEY_DESC2+","
								+KEY_PRODUCTDOCID+","
								+KEY_ORDERGUIDENO+","
								+KEY_SEARCH+
							") VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			stmt = mDb.compileStatement(INSERT_REPLACE_SQL);
			String searchString = favoriteDetail.getItemNumber()+" "+favoriteDetail.getDesc1()+" "+favoriteDetail.getDesc2();
			stmt.bindString(1,favoriteDetail.getUserId());
			stmt.bindString(2,favoriteDetail.getCompany());
			stmt.bindString(3,favoriteDetail.getCustomer());
			stmt.bindString(4,favoriteDetail.getShipto());
			stmt.bindString(5,favoriteDetail.getItemNumber());
			stmt.bindString(6,favoriteDetail.getUniqueId());
			stmt.bindString(7,favoriteDetail.getDesc1());
			stmt.bindString(8,favoriteDetail.getDesc2());
			stmt.bindString(9,favoriteDetail.getProductDocId());
			stmt.bindString(10,favoriteDetail.getOrderGuideNo());
			stmt.bindString(11,searchString);
			stmt.execute();
			
			mDb.setTransactionSuccessful();
		} catch(Exception e){
			
		}finally{
			if (stmt != null) {
				stmt.close();
			}
			mDb.endTransaction();
			
		}
	}
    
	/**
	 * True when at least one row matches company, customer, item number and uniqueId; userId is
	 * not part of the test. String.valueOf turns a null argument into the text "null", which is
	 * compared literally.
	 */
	public boolean isFavoriteItem(String company, String customerNumber,String shipToNo,String itemNumber,String uniqueId) {
		String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE +
                " WHERE " + KEY_COMPANY + "=?" + 
                " AND " + KEY_CUSTOMER + "=?" +
                " AND " + KEY_ITEM + "=?" +
                " AND " +KEY_UNIQUEID + "=?";

        Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(company), String.valueOf(customerNumber),
                String.valueOf(itemNumber), String.valueOf(uniqueId)});
        if(cursor!=null){
            try{
                if(cursor.getCount()>0){
                	return true;
                }else{
                	return false;
                }
            }finally{
                cursor.close();
            }
        }else{
        	return false;
        }
    }
	
	/**
	 * Removes the item from one list, identified by user, company, customer and uniqueId.
	 */
	public void removeFromFavoriteList(String userId, String company, String customerNumber,String shipToNo,String uniqueId,String itemNumber) {
        // Also requires itemNumber to match; since inserts never replace, this removes every
        // duplicate row of that item in the list at once.
        String delQuery = "DELETE FROM " + FTS_VIRTUAL_TABLE +
                " WHERE " + KEY_USERID + "=?" +
                " AND " + KEY_COMPANY + "=?" + 
                " AND " + KEY_CUSTOMER + "=?" +
                " AND " + KEY_UNIQUEID + "=?" +
                " AND " + KEY_ITEM + "=?";
         
        mDb.execSQL(delQuery, new Object[]{String.valueOf(userId), String.valueOf(company), String.valueOf(customerNumber),
                String.valueOf(uniqueId), String.valueOf(itemNumber)});
    }
	
	/**
	 * Deletes every row for that user, company, customer and uniqueId, clearing the whole list
	 * rather than one entry.
	 */
	public void deleteFavoriteListDetail(String userId, String company, String customerNumber, String shipToNo, String uniqueId){
		String delQuery = "DELETE FROM " + FTS_VIRTUAL_TABLE +
                " WHERE " + KEY_USERID + "=?"+
                " AND " + KEY_COMPANY + "=?" + 
                " AND " + KEY_CUSTOMER + "=?" +
                " AND " + KEY_UNIQUEID+"=?";
         
        mDb.execSQL(delQuery, new Object[]{String.valueOf(userId), String.valueOf(company), String.valueOf(customerNumber),
                String.valueOf(uniqueId)});
	}
	
	/**
	 * Returns productDocId as _id for CursorAdapter, the item number, Product.priceBook and an
	 * empty priceBookDesc; only favorites whose productDocId matches a Product docid appear.
	 * searchText must not be null.
	 */
	public Cursor getFavoriteItems(String company,String customerNumber,String shipToNo,String uniqueId,String searchText){
		// Dashes and quotes would break the MATCH expression
		searchText = searchText.trim().replaceAll("-", " ").trim().replaceAll("\"", " ").trim().replaceAll("'", " ");
        String selectQuery = 
        		"SELECT "+ KEY_PRODUCTDOCID +" as _id, " 
        		+ FTS_VIRTUAL_TABLE + "." + KEY_ITEM
                + ", Product.priceBook"
                + ", '' as priceBookDesc"
                + " FROM " + FTS_VIRTUAL_TABLE
                + " inner join Product on "+FTS_VIRTUAL_TABLE + "." + KEY_PRODUCTDOCID+"=Product.docid"
                + " WHERE " + FTS_VIRTUAL_TABLE + "." + KEY_COMPANY + "=?" + 
                " AND " + FTS_VIRTUAL_TABLE + "." + KEY_CUSTOMER + "=?" +
                " AND " + FTS_VIRTUAL_TABLE + "." + KEY_UNIQUEID + "=?";
        // Empty text or a lone * adds no MATCH, returning all favorites for company, customer and
        // uniqueId. Otherwise each term other than * is double-quoted and FTS requires all of
        // them: "red-pen *" becomes red pen *, then "red" "pen".
        if(!searchText.trim().isEmpty() && !searchText.trim().equals("*")){
        	StringBuilder matchText = new StringBuilder();
        	for (String term : searchText.trim().split("\\s+")) {
        		if (!term.equals("*")) matchText.append('"').append(term).append("\" ");
        	}
        	// Naming the search column in MATCH limits matching to the item and description text,
        	// so userId or customer values cannot satisfy a term.
        	selectQuery = selectQuery + " AND " + FTS_VIRTUAL_TABLE + "." + KEY_SEARCH + " MATCH '" + matchText.toString().trim() + "'";
        }
        
        Log.v(LOG_TAG,"favorite items query "+selectQuery);
        Cursor cursor =  mDb.rawQuery(selectQuery, new String[]{String.valueOf(company), String.valueOf(customerNumber),
                String.valueOf(uniqueId)});
        // The cursor is returned even when empty, and the caller must close it.
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
        }
        return cursor;
	}
	
}
