/*
 * Stores payment tenders against a company, customer, ship-to and cart in a local SQLite table,
 * and answers sums, flags and display lists over them. Several methods single out rows whose cart
 * column holds the literal '@S2kShoppingCart'. updateCart rewrites that value to a given cart id,
 * after which the cart-id lookups in getPaidAmount, getDepositList and getPrintingDepositList find
 * those rows. open must be called before any instance method, since all of them use mDb.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.Deposit;

import java.util.ArrayList;

public class DepositDb {

	
	private final Context mCtx;
	private static final String LOG_TAG = "DepositDb";

	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Database creation sql statements
	 */
	public static final String SQLITE_TABLE = "Deposit";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CUST = "customer";
	public static final String KEY_CMP = "company";
	public static final String KEY_SHIPTO = "shipto";
	public static final String KEY_STATUS = "status";
	public static final String KEY_CART = "cart";
	public static final String KEY_PAYMENTTYPEDISPLAY = "displayPaymentType";
	public static final String KEY_PAYMENTTYPE = "paymentType";
	public static final String KEY_TENDERAMT = "tenderAmt";
	public static final String KEY_CHECKNUMBER = "checkNumber";
	public static final String KEY_CARDTYPE = "cardType";
	public static final String KEY_CARDNUMBER = "cardNumber";
	public static final String KEY_EXPDATE = "expDate";
	public static final String KEY_CVV = "cvv";
	public static final String KEY_LASTFOURDIGITS = "lastFourDigits";
	public static final String KEY_OFFLINEPROCESS = "offlineProcess";
	public static final String KEY_REFNO = "refernceNo";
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
	
	/**
	 * tenderAmt is declared REAL so amounts are stored and summed as numbers, while the other
	 * columns are untyped. No column but _id is unique, so every insert adds a new row.
	 */
	private static final String DATABASE_CREATE =
		"CREATE TABLE if not exists " + SQLITE_TABLE + " ("
			+ KEY_ROWID +" integer PRIMARY KEY autoincrement,"
			+ KEY_CMP + ","
			+ KEY_CUST + ","
			+ KEY_SHIPTO + ","
			+ KEY_STATUS + ","
			+ KEY_CART + ","
			+ KEY_PAYMENTTYPE + ","
			+ KEY_PAYMENTTYPEDISPLAY + ","
			+ KEY_TENDERAMT + " REAL,"
			+ KEY_CHECKNUMBER + ","
			+ KEY_CARDTYPE + ","
			+ KEY_CARDNUMBER + ","
			+ KEY_EXPDATE + ","
			+ KEY_CVV + ","
			+ KEY_LASTFOURDIGITS + ","
			+ KEY_OFFLINEPROCESS + ","
			+ KEY_EXTRA1 + ","
			+ KEY_EXTRA2 + ","
			+ KEY_EXTRA3 + ","
			+ KEY_EXTRA4 + ","
			+ KEY_EXTRA5 + ","
			+ KEY_EXTRA6 + ","
			+ KEY_EXTRA7 + ","
			+ KEY_EXTRA8 + ","
			+ KEY_EXTRA9 + ","
			+ KEY_EXTRA10 + ","
			+ KEY_REFNO + ");";
			
	/**
	 * Covers the columns the lookups filter on. It is created without IF NOT EXISTS, so onCreate
	 * expects the index to be absent.
	 */
	private static final String DATABASE_INDEX =
		"CREATE INDEX DepositIndex on "+SQLITE_TABLE	+" ("+KEY_CMP+" ASC,"+KEY_CUST+" ASC,"+KEY_SHIPTO+" ASC,"+KEY_CART+" ASC);";
				
	public static final String SQLITE_INDEX = "DepositIndex";

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_INDEX);
	}
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// The index is dropped explicitly before the table, then both are recreated by onCreate.
		db.execSQL("DROP INDEX IF EXISTS "+SQLITE_INDEX);	
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	public DepositDb(Context ctx){
		this.mCtx = ctx;	
	}

	
	public DepositDb open() throws SQLException {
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
		int doneDelete =mDb.delete(DepositDb.SQLITE_TABLE, null, null);
		Log.v(LOG_TAG,Integer.toString(doneDelete));
		return doneDelete > 0;
	}
	
	/**
	 * Writes one tender row in its own transaction. Status is bound as an empty string and the
	 * extra columns are not written.
	 */
	public void submitPayment(Deposit deposit){
		SQLiteStatement stmt=null;
		
		try{
		mDb.beginTransaction();
		
		stmt=mDb.compileStatement("INSERT OR REPLACE into "+SQLITE_TABLE+"("+KEY_CMP+","+KEY_CUST+","+KEY_SHIPTO+","+KEY_STATUS+","+KEY_CART+","+KEY_PAYMENTTYPE+","+KEY_TENDERAMT+","+KEY_CHECKNUMBER+","+KEY_CARDTYPE
	    		                                                                                +","+KEY_CARDNUMBER+","+KEY_EXPDATE+","+KEY_CVV+","+KEY_LASTFOURDIGITS+","+KEY_OFFLINEPROCESS+","+KEY_REFNO+","+KEY_PAYMENTTYPEDISPLAY+") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		
				
		stmt.bindString(1, deposit.getCompany());
		stmt.bindString(2, deposit.getCustomer());
		stmt.bindString(3, deposit.getShipto());
		stmt.bindString(4, "");
	    stmt.bindString(5, deposit.getCartId());
	    stmt.bindString(6, deposit.getPaymentType());
	    stmt.bindDouble(7, deposit.getTenderAmt());
	    stmt.bindString(8, deposit.getCheckNumber());
	    stmt.bindString(9, deposit.getCardType());
	    stmt.bindString(10, deposit.getCardNumber());
	    stmt.bindString(11, deposit.getExpDate());
	    stmt.bindString(12, deposit.getCvv());
	    stmt.bindString(13, deposit.getLast4Digits());
	    stmt.bindString(14, deposit.getOfflineProcess());
	    stmt.bindString(15, deposit.getRefNumber());
	    stmt.bindString(16, deposit.getDisplayPayment());    
	    stmt.execute();
		
			mDb.setTransactionSuccessful();
		} 
		catch (Exception e) {
			Log.w(LOG_TAG, e);
		}
		finally	{
		 		 
		 	     // The statement is released before the transaction ends.
		 	     if (stmt != null) stmt.close();
		 	     mDb.endTransaction();
		 	  }
		
	}

	/**
	 * Adds up tenderAmt over every matching row. For example, rows of 10.00 and 15.25 give 25.25;
	 * with no rows it returns 0.
	 */
	public double getPaidAmount(String cmp, String cust,String ship, String cartId){
		
		double tenderAmt=0;
		
		String sql= "SELECT "+KEY_TENDERAMT+" FROM "+SQLITE_TABLE+" WHERE "+KEY_CMP+" = ? and "+KEY_CUST+" = ? and "+KEY_SHIPTO+"= ? and "+KEY_CART+"= ?";
	
		Cursor mCursor =
			mDb.rawQuery(sql, new String[]{String.valueOf(cmp), String.valueOf(cust), String.valueOf(ship), String.valueOf(cartId)});
		// The count check keeps the do-while from reading a row on an empty cursor.
		if (mCursor != null && mCursor.getCount()>0) {
			mCursor.moveToFirst();
			
			do{
				tenderAmt+=mCursor.getDouble(mCursor.getColumnIndexOrThrow(DepositDb.KEY_TENDERAMT));
		
            
			}
			while (mCursor.moveToNext());
		}
	
		if (mCursor != null) mCursor.close();
		Log.v(LOG_TAG,"paid amt "+tenderAmt);
		return tenderAmt;
	}

	/**
	 * Sums only GiftCard rows that match the given checkNumber and still carry the literal cart
	 * value.
	 */
	public double getGiftCardPaidAmount(String cmp, String cust,String ship, String checkNumber){

		double tenderAmt=0;

		String sql= "SELECT "+KEY_TENDERAMT+" FROM "+SQLITE_TABLE+" WHERE "+KEY_CMP+" = ? and "+KEY_CUST+" = ? and "+KEY_SHIPTO+"= ? and "+KEY_PAYMENTTYPE+"='GiftCard' and "+KEY_CHECKNUMBER+"=? and "+KEY_CART+"= '@S2kShoppingCart'";

		Cursor mCursor =
				mDb.rawQuery(sql, new String[]{String.valueOf(cmp), String.valueOf(cust), String.valueOf(ship), String.valueOf(checkNumber)});
		if (mCursor != null && mCursor.getCount()>0) {
			mCursor.moveToFirst();

			do{
				tenderAmt+=mCursor.getDouble(mCursor.getColumnIndexOrThrow(DepositDb.KEY_TENDERAMT));


			}
			while (mCursor.moveToNext());
		}
		if (mCursor != null) mCursor.close();
		return tenderAmt;
	}
	
	/**
	 * Only the row count is used: any Credit Card row in the literal cart for this company,
	 * customer and ship-to gives true.
	 */
	public boolean hasCreditCardPayment(String cmp, String cust,String ship){
		
		boolean payCard=false;
		
		String sql= "SELECT * FROM "+SQLITE_TABLE+" WHERE "+KEY_CMP+" = ? and "+KEY_CUST+" = ? and "+KEY_SHIPTO+"= ? and "+KEY_CART+"='@S2kShoppingCart' and "+KEY_PAYMENTTYPE+"='Credit Card'";
	
		Cursor mCursor =
			mDb.rawQuery(sql, new String[]{String.valueOf(cmp), String.valueOf(cust), String.valueOf(ship)});
	
			Log.v(LOG_TAG,"query is "+sql);
		
		if (mCursor != null && mCursor.getCount()>0) {
            
		   payCard= true;
		   
			
	
		}
	
		if (mCursor != null) mCursor.close();
		return payCard;
	}

	/**
	 * Always returns true; a failure surfaces only as an exception from execSQL. Only cartId is
	 * trimmed before binding.
	 */
	public boolean updateCart(String cmp,String cust, String shipto, String cartId){
		
		String sql="UPDATE "+SQLITE_TABLE+" set "+KEY_CART+"=? where "+KEY_CMP+"=? and "+KEY_CUST+"=? and "+KEY_SHIPTO+"=? and "+KEY_CART+"='@S2kShoppingCart'";
		
		Log.v(LOG_TAG,"query "+sql);
		
		mDb.execSQL(sql, new Object[]{cartId.trim(), String.valueOf(cmp), String.valueOf(cust), String.valueOf(shipto)});
		
		return true;
	}
	
	/**
	 * Returns one entry per matching tender plus a trailing "Total" entry. For example, tenders of
	 * 20.00 and 5.50 give three entries, the last with 25.50. With no match the list is empty and
	 * has no Total entry.
	 */
	public ArrayList<Deposit> getDepositList(String cmp, String cust, String shipto, String cartId){
		
		ArrayList<Deposit> deposits= new ArrayList<Deposit>();
		
		String sql= "SELECT "+KEY_PAYMENTTYPEDISPLAY+","+KEY_PAYMENTTYPE+","+KEY_TENDERAMT+","+KEY_CHECKNUMBER+","+KEY_CARDNUMBER+","
		                       +KEY_LASTFOURDIGITS+","+KEY_REFNO+" FROM "+SQLITE_TABLE+" WHERE "+KEY_CMP+"=? and "+KEY_CUST+"=? and "
		                       +KEY_SHIPTO+"=? and "+KEY_CART+"=?";
		
		Cursor mCursor =
			mDb.rawQuery(sql, new String[]{String.valueOf(cmp), String.valueOf(cust), String.valueOf(shipto), String.valueOf(cartId)});
		if (mCursor != null && mCursor.getCount()>0) {
			mCursor.moveToFirst();
			
			double total=0;
			
			do{
				Deposit deposit= new Deposit();
			    deposit.setDisplayPayment(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PAYMENTTYPEDISPLAY)));
			    deposit.setPaymentType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PAYMENTTYPE)));
			    deposit.setTenderAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_TENDERAMT)));
			    deposit.setCheckNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CHECKNUMBER)));
			    deposit.setCardNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CARDNUMBER)));
			    deposit.setRefNumber(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_REFNO)));
			    deposit.setLast4Digits(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_LASTFOURDIGITS)));
			    total=total+deposit.getTenderAmt();
				deposits.add(deposit);
            
			}
			while (mCursor.moveToNext());
			
			// The total entry carries only type, display text and amount; its other fields are
			// left unset.
			Deposit depo= new Deposit();
		    depo.setPaymentType("Total");
		    depo.setDisplayPayment("Total");
		    depo.setTenderAmt(total);
			deposits.add(depo);
		}
		if (mCursor != null) mCursor.close();
	
		return deposits;
	}

	/**
	 * Filters by cart id and payment type alone, across all companies and customers, and adds no
	 * total entry.
	 */
	public ArrayList<Deposit> getPrintingDepositList(String cartId, String payStr){

		ArrayList<Deposit> deposits= new ArrayList<Deposit>();

		String sql= "SELECT "+KEY_PAYMENTTYPEDISPLAY+","+KEY_PAYMENTTYPE+","+KEY_TENDERAMT+" FROM "+SQLITE_TABLE+" WHERE "+KEY_CART+"=? AND "+KEY_PAYMENTTYPE+"=?";

		Cursor mCursor =
				mDb.rawQuery(sql, new String[]{String.valueOf(cartId), String.valueOf(payStr)});
		if (mCursor != null && mCursor.getCount()>0) {
			mCursor.moveToFirst();


			do{
				Deposit deposit= new Deposit();
				deposit.setDisplayPayment(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PAYMENTTYPEDISPLAY)));
				deposit.setPaymentType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PAYMENTTYPE)));
				deposit.setTenderAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_TENDERAMT)));
				deposits.add(deposit);

			}
			while (mCursor.moveToNext());

		}
		if (mCursor != null) mCursor.close();

		return deposits;
	}


	
}
