/*
 * Stores mobile payment headers in an FTS3 virtual table and moves each one through a
 * submit-then-confirm cycle. submitPayment writes a row with an empty status and a batch id built
 * from the current time. theEnd takes the server's JSON reply and marks the listed payments with
 * status P and a sync time. The readers rebuild Payment objects and decode the detail column from
 * JSON into OpenAR lists, and the two history queries join the Account table for address or name
 * data. open must be called before any instance method, because every query goes through the
 * database it sets.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.objects.Payment;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilePaymentHeaderDb {
	private static final String LOG_TAG = "MobilePaymentHeaderDb";
	public static final String FTS_VIRTUAL_TABLE = "MobilePaymentHeader";
	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STATUS = "status";
	public static final String KEY_USER = "userId";
	public static final String KEY_BATCH = "batchId";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_SHIP = "shipto";
	public static final String KEY_TOTAL = "paymentTotal";
	public static final String KEY_COMMENTS = "comments";
	public static final String KEY_SIGN = "signature";
	public static final String KEY_TIME = "timeStamp";
	public static final String KEY_STIME = "syncTimeStamp";
	public static final String KEY_PAYTYPE = "paymentType";
	public static final String KEY_CARDTYPE = "cardType";
	public static final String KEY_CARDNUM = "cardNumber";
	public static final String KEY_EXPDATE = "expiryDate";
	public static final String KEY_CHECKNUM = "checkNumber";
	public static final String KEY_DETAILS = "detailInformation";
	public static final String KEY_DATE = "date";
	public static final String KEY_SEARCH = "searchData";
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
	 * FTS3 columns take no types and every write here binds strings, so comparisons such as
	 * batchId >= oldestTime are text comparisons.
	 */
	private static final String DATABASE_CREATE =
	        "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts3("
	        + KEY_STATUS + ","
	        + KEY_USER + ","
	        + KEY_BATCH + ","
	        + KEY_CMP + ","
	        + KEY_CUST + ","
	        + KEY_SHIP + ","
	        + KEY_TOTAL + ","
	        + KEY_COMMENTS + ","
	        + KEY_SIGN + ","
	        + KEY_TIME + ","
	        + KEY_STIME + ","
	        + KEY_PAYTYPE + ","
	        + KEY_CARDTYPE + ","
	        + KEY_CARDNUM + ","
	        + KEY_EXPDATE + ","
	        + KEY_CHECKNUM + ","
	        + KEY_DETAILS + ","
	        + KEY_DATE + ","
	        + KEY_SEARCH	+ ","
	        + KEY_EXTRA1 + ","
	        + KEY_EXTRA2 + ","
	        + KEY_EXTRA3 + ","
	        + KEY_EXTRA4 + ","
	        + KEY_EXTRA5 + ","
	        + KEY_EXTRA6 + ","
	        + KEY_EXTRA7 + ","
	        + KEY_EXTRA8 + ","
	        + KEY_EXTRA9 + ","
	        + KEY_EXTRA10
	        + " UNIQUE (" + KEY_USER + ","
	        + KEY_BATCH + ","
	         + KEY_CMP + ","
	         + KEY_CUST + ","
	         + KEY_SHIP + ")"
	        + ");";
	private final Context mCtx;

	private MyDatabaseHelper mDbHelper;
	/**
	 * Set by open; the query methods dereference it, so open must come first.
	 */
	private SQLiteDatabase mDb;

	public MobilePaymentHeaderDb(Context ctx) {
	this.mCtx = ctx;
	}

	/**
	 * Static and given the database to act on, so it needs no instance; it creates the payment
	 * table.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG,DATABASE_CREATE);		
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG,
			"Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Dropping and recreating the table loses every stored payment on any version change,
		// including ones theEnd never marked P.
		db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
		onCreate(db);
	}

	public MobilePaymentHeaderDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closing the helper also closes mDb; on an instance that was never opened this does nothing.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * Returns true only when at least one row was removed, so an already empty table gives false.
	 */
	public boolean deleteAllItems() {
		int doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
		Log.v(LOG_TAG,Integer.toString(doneDelete));
		return doneDelete > 0;
	}	
	/**
	 * True when any row still has an empty status, meaning at least one payment written by
	 * submitPayment that theEnd has not yet marked P.
	 */
	public boolean dataExists() throws SQLException {
		boolean exists=false;
		String where = KEY_STATUS + "=?" ;
		String[] whereArgs = {"" };			
		Cursor c = mDb.query(true, FTS_VIRTUAL_TABLE, new String[] {
				KEY_STATUS}, where, whereArgs,
				null, null, null, null);
		if (c != null) {
			if(c.getCount()>0){
				exists=true;
			}
			c.close();
		}
		return exists;
	}
	/**
	 * Returns every payment whose status is still empty, with no ORDER BY, and an empty list when
	 * there are none.
	 */
	public ArrayList<Payment> getPayments() throws SQLException{
		ArrayList<Payment> plist=new ArrayList<Payment>();
		Payment p;
		// docid is the FTS3 row id, and aliasing it as _id gives the column Android cursor
		// adapters expect. The column list must cover everything getDetail reads, or getDetail
		// throws.
		String sql="SELECT "+
				"docid as _id,"+
				KEY_STATUS+","+
				KEY_USER+","+
				KEY_BATCH+","+
				KEY_CMP+","+
				KEY_CUST+","+
				KEY_SHIP+","+
				KEY_TOTAL+","+
				KEY_COMMENTS+","+
				KEY_SIGN+","+
				KEY_TIME+","+
				KEY_STIME+","+
				KEY_PAYTYPE+","+
				KEY_CARDTYPE+","+
				KEY_CARDNUM+","+
				KEY_EXPDATE+","+
				KEY_CHECKNUM+","+
				KEY_DETAILS+
				" from "+FTS_VIRTUAL_TABLE+
				" where "+ KEY_STATUS +"=''";
		Log.v(LOG_TAG,sql);		
		Cursor cursor=mDb.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
			p=getDetail(cursor);
			plist.add(p);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return plist;
	}
	/**
	 * Matches on company, customer and batch id, not shipto. When nothing matches, the empty
	 * Payment built above is returned, and when several rows match only the first is used.
	 */
	public Payment getPayment(String co,String ct,String bt) throws SQLException{
		Payment p=new Payment();;		
		String sql="SELECT "+
				"docid as _id,"+
				KEY_STATUS+","+
				KEY_USER+","+
				KEY_BATCH+","+
				KEY_CMP+","+
				KEY_CUST+","+
				KEY_SHIP+","+
				KEY_TOTAL+","+
				KEY_COMMENTS+","+
				KEY_SIGN+","+
				KEY_TIME+","+
				KEY_STIME+","+
				KEY_PAYTYPE+","+
				KEY_CARDTYPE+","+
				KEY_CARDNUM+","+
				KEY_EXPDATE+","+
				KEY_CHECKNUM+","+
				KEY_DETAILS+
				" from "+FTS_VIRTUAL_TABLE+
				" where "+ KEY_CMP +"=?"+
				" and "+ KEY_CUST +"=?"+
				" and "+ KEY_BATCH +"=?";
		Log.v(LOG_TAG,sql);	
		Cursor cursor=mDb.rawQuery(sql, new String[]{String.valueOf(co),String.valueOf(ct),String.valueOf(bt)});
		if (cursor.moveToFirst()) {
			p=getDetail(cursor);
		}
	
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}		
		return p;
	}
	/**
	 * Reads the cursor's current row, so the cursor must already be positioned and must include
	 * every column named below, or getColumnIndexOrThrow throws IllegalArgumentException.
	 */
	public Payment getDetail(Cursor c){
		Payment payment = new Payment();
		payment.setStatus(c.getString(
				c.getColumnIndexOrThrow(KEY_STATUS)));
		payment.setUserId(c.getString(
				c.getColumnIndexOrThrow(KEY_USER)));
		payment.setBatchId(c.getString(
				c.getColumnIndexOrThrow(KEY_BATCH)));
		// The payment date comes from the timeStamp column, which holds the readable time written
		// by submitPayment, not the yyyyMMdd date column.
		payment.setPaymentDate(c.getString(
				c.getColumnIndexOrThrow(KEY_TIME)));
		payment.setCompany(c.getString(
				c.getColumnIndexOrThrow(KEY_CMP)));
		payment.setCustomer(c.getString(
				c.getColumnIndexOrThrow(KEY_CUST)));
		payment.setShipto(c.getString(
				c.getColumnIndexOrThrow(KEY_SHIP)));
		payment.setComments(c.getString(
				c.getColumnIndexOrThrow(KEY_COMMENTS)));
		payment.setSignature(c.getString(
				c.getColumnIndexOrThrow(KEY_SIGN)));
		payment.setPaymentType(c.getString(
				c.getColumnIndexOrThrow(KEY_PAYTYPE)));
		payment.setCardType(c.getString(
				c.getColumnIndexOrThrow(KEY_CARDTYPE)));
		payment.setCardNumber(c.getString(
				c.getColumnIndexOrThrow(KEY_CARDNUM)));
		payment.setExpiryDate(c.getString(
				c.getColumnIndexOrThrow(KEY_EXPDATE)));
		payment.setCheckNumber(c.getString(
				c.getColumnIndexOrThrow(KEY_CHECKNUM)));
		payment.setPaymentTotal(c.getString(
				c.getColumnIndexOrThrow(KEY_TOTAL)));
		// detailInformation holds a JSON array that Gson turns into OpenAR objects; a null column
		// yields a null list.
		String gsonString=c.getString(c.getColumnIndexOrThrow(KEY_DETAILS));
		Type type=new TypeToken<ArrayList<OpenAR>>(){}.getType();
        Gson gson=new Gson();
        payment.setOpenARList((ArrayList<OpenAR>) gson.fromJson(gsonString, type));
		return payment;
	}
	/**
	 * Returns an open cursor already on its first row, and the caller must close it. A row
	 * qualifies when it belongs to userId and either still has an empty status or has a batch id
	 * no older than days ago. date must be non-null, and a blank value adds no date filter.
	 */
	public Cursor getPaymentHistory(String userId,int days,String company,String customer,String shipTo,String date) throws SQLException {		
		Cursor cursor;
		// Example: days = 7 subtracts 7 × 86,400,000 = 604,800,000 ms from now, and the result is
		// formatted like a batch id so the query can compare the two as text.
		String oldestTime= getHistoryTime("yyyyMMdd.HH:mm:ss.SSSZ",days);
		String kSList="";
		// bind values in the order their placeholders appear in the query
		ArrayList<String> args=new ArrayList<String>();
		// userId is added first because its placeholder comes before kSList in the WHERE clause,
		// and the later arguments follow kSList's own order.
		args.add(String.valueOf(userId));
		
		// company is filtered only together with customer, so a null customer skips both even when
		// company is set, and shipTo narrows the match only when customer is present.
		if (customer!=null){
			if(shipTo!=null){
				kSList=" and "+FTS_VIRTUAL_TABLE+"."+ KEY_CMP+"=?" +
				"  and "+FTS_VIRTUAL_TABLE+"."+ KEY_CUST+"=?" +
				"  and "+FTS_VIRTUAL_TABLE+"."+ KEY_SHIP+"=? ";
				args.add(String.valueOf(company));
				args.add(customer);
				args.add(shipTo);
			}else{
				kSList=" and "+FTS_VIRTUAL_TABLE+"."+ KEY_CMP+"=?" +
				"  and "+FTS_VIRTUAL_TABLE+"."+ KEY_CUST+"=? ";
				args.add(String.valueOf(company));
				args.add(customer);
			}
			
		}	
		if (!date.trim().isEmpty()){
			kSList=kSList+" and "+FTS_VIRTUAL_TABLE+"."+ KEY_DATE+"=? ";
			args.add(date);
		}
		
		// The inner join drops payments that have no Account row with the same company, customer
		// and shipto, and the c-prefixed columns come from Account. Column names shared with
		// Account are qualified with the table name and re-aliased so callers can read them by the
		// KEY_ constants.
		String sql="SELECT "+
				FTS_VIRTUAL_TABLE+".docid as _id,"+
				FTS_VIRTUAL_TABLE+"."+ KEY_STATUS+" as "+KEY_STATUS+","+
				KEY_USER+","+
				KEY_COMMENTS+","+
				KEY_SIGN+","+
				KEY_TIME+","+
				KEY_STIME+","+
				KEY_TOTAL+","+
				KEY_PAYTYPE+","+
				KEY_CARDTYPE+","+
				KEY_CARDNUM+","+
				KEY_EXPDATE+","+
				KEY_CHECKNUM+","+
				KEY_DETAILS+","+
				FTS_VIRTUAL_TABLE+"."+ KEY_BATCH+" as "+KEY_BATCH+","+
				FTS_VIRTUAL_TABLE+"."+ KEY_CMP+" as "+KEY_CMP+","+
				FTS_VIRTUAL_TABLE+"."+ KEY_CUST+" as "+KEY_CUST+","+
				FTS_VIRTUAL_TABLE+"."+ KEY_SHIP+" as "+KEY_SHIP+","+
				
				"cname,"+
				"caddress1,"+
				"caddress2,"+
				"caddress3,"+
				"ccity,"+
				"cstate,"+
				"czip,"+
				"ccountry"+
				
				" from "+FTS_VIRTUAL_TABLE +
				 " inner join Account"+
				 " on "+
				 FTS_VIRTUAL_TABLE+"."+KEY_CMP+"=Account.company"+
				 " and " +FTS_VIRTUAL_TABLE+"."+KEY_CUST+"=Account.customer"+
				 " and "+FTS_VIRTUAL_TABLE+"."+KEY_SHIP+"=Account.shipto"+
				 " where ("+FTS_VIRTUAL_TABLE+"."+KEY_STATUS+"='' or "+KEY_BATCH+">='"+ oldestTime +"')"+
				" and "+KEY_USER+"=? " +
				kSList+
				" order by "+KEY_BATCH+" desc";
		Log.v(LOG_TAG,sql);
			cursor = mDb.rawQuery(sql, args.toArray(new String[0]));
		
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
		
	}
	/**
	 * Handles the server's reply: a JSON object whose success flag, when true, comes with
	 * paymentList, a string holding a JSON array of payments. Returns "true" only in that case and
	 * "" otherwise, and after a parse failure the list stays empty so nothing is updated.
	 */
	public String theEnd(String gsonString) {
		String success = "";
		ArrayList<Payment> plist=new ArrayList<Payment>();;
		String currentTime= getCurrentTime("EEEE, MMM d, yyyy hh:mm aaa");
		Gson gson=new Gson();
		try {
			JSONObject jObject = new JSONObject(gsonString);
			if (jObject.getBoolean("success")) {
				success = "true";
				Type type=new TypeToken<ArrayList<Payment>>(){}.getType();
				plist=gson.fromJson(jObject.getString("paymentList"), type);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each confirmed payment is matched by company, customer and batch id and gets status P
		// plus the sync time, which takes it out of getPayments and dataExists. A payment with no
		// matching row updates nothing, and the logged number is the count of rows changed.
		for (Payment ph: plist) {
			ContentValues cv=new ContentValues();
			cv.put(KEY_STATUS, "P");
			cv.put(KEY_STIME, currentTime);
			String where=KEY_CMP + "=? AND " +
					KEY_CUST + "=? AND " +
					KEY_BATCH + "=?";
			String[] whereArgs={ph.getCompany(),ph.getCustomer(),ph.getBatchId()};
			Log.v(LOG_TAG,Integer.toString(mDb.update(FTS_VIRTUAL_TABLE, cv, where, whereArgs)));
		}
		return success;
	}	
	
	/**
	 * Returns the batch id on success and "" on any exception, in which case
	 * setTransactionSuccessful is never reached and the transaction rolls back. A new payment gets
	 * a batch id from the current time to the millisecond with zone offset, while a resubmit keeps
	 * p's batch id.
	 */
	public String submitPayment(Payment p,boolean isResubmit) {
		String m="";
		String bt;
		String theTime=getCurrentTime("EEEE, MMM d, yyyy hh:mm aaa");
		if (isResubmit==false){
			bt=getCurrentTime("yyyyMMdd.HH:mm:ss.SSSZ");
		}else{
			bt=p.getBatchId();
		}
		try {
		    mDb.beginTransaction();
		    // On resubmit, the earlier row with the same user, batch, company, customer and shipto
		    // is deleted first inside the same transaction, so a failed insert leaves the old row
		    // in place.
		    if (isResubmit) {
		        mDb.delete(FTS_VIRTUAL_TABLE, KEY_USER + "=? AND " + KEY_BATCH + "=? AND " + KEY_CMP + "=? AND " + KEY_CUST + "=? AND " + KEY_SHIP + "=?",
		                new String[]{p.getUserId().trim(), bt.trim(), p.getCompany().trim(), p.getCustomer().trim(), p.getShipto().trim()});
		    }
		    //add into mobileHeader
			String siTime="";
			
		    String sql="INSERT OR REPLACE into "+FTS_VIRTUAL_TABLE+
			    	"("+
			    		KEY_STATUS+","+
			    		KEY_USER+","+
			    		KEY_BATCH+","+
			    		KEY_CMP+","+
			    		KEY_CUST+","+
			    		KEY_SHIP+","+
			    		KEY_TOTAL+","+
			    		KEY_COMMENTS+","+
			    		KEY_SIGN+","+			
			    		KEY_TIME+","+
			    		KEY_STIME+","+	
			    		KEY_PAYTYPE+","+
			    		KEY_CARDTYPE+","+
			    		KEY_CARDNUM+","+
			    		KEY_EXPDATE+","+
			    		KEY_CHECKNUM+","+
			    		KEY_DETAILS+","+
			    		KEY_DATE+","+
			    		KEY_SEARCH+
		    		")"+
		    		" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			    SQLiteStatement statement = mDb.compileStatement(sql);
			    // An empty status marks the row unconfirmed until theEnd sets P; the sync time and
			    // search data also start empty.
			    statement.bindString(1,"");
			    // Every getter used below must return non-null, since trim on null throws and the
			    // whole submit then returns "".
			    statement.bindString(2,p.getUserId().trim());		    
			    statement.bindString(3,bt.trim());
			    statement.bindString(4,p.getCompany().trim());
			    statement.bindString(5,p.getCustomer().trim());
			    statement.bindString(6,p.getShipto().trim());
			    statement.bindString(7,p.getPaymentTotal().trim());
			    statement.bindString(8,p.getComments().trim());
			    statement.bindString(9,p.getSignature().trim());		    
			    statement.bindString(10,theTime.trim());
			    statement.bindString(11, siTime);
			    statement.bindString(12, p.getPaymentType().trim());
			    statement.bindString(13, p.getCardType().trim());
			    statement.bindString(14, p.getCardNumber().trim());
			    statement.bindString(15, p.getExpiryDate().trim());
			    statement.bindString(16, p.getCheckNumber().trim());
			    statement.bindString(17, p.getDetailInformation().trim());
			    // getPaymentHistory and the daily summary match their date argument against this
			    // yyyyMMdd value.
			    statement.bindString(18, getCurrentTime("yyyyMMdd"));
			    statement.bindString(19, "");
			    statement.execute();
				
		    mDb.setTransactionSuccessful();
		}catch(Exception e){
		    Log.w(LOG_TAG, e);
		    return m;
		 }finally{
			    mDb.endTransaction();
		 }
		return bt;
	}
	/**
	 * Locale.US keeps day names, month names and digits in one form whatever the device locale is,
	 * so stored strings stay comparable.
	 */
	private String getCurrentTime(String timePattern){
		SimpleDateFormat formatter = new SimpleDateFormat(timePattern, Locale.US);
		long nowTime = System.currentTimeMillis();
		String theTime = formatter.format(nowTime);    
		return theTime;
	}
	private String getHistoryTime(String timePattern,int storageDurationConstraints){
		SimpleDateFormat formatter = new SimpleDateFormat(timePattern, Locale.US);
		long now =System.currentTimeMillis();
	 	// The 24L makes the product long, so large day counts don't overflow int arithmetic. A
	 	// count of 0 gives the current time, and a negative count gives a time in the future.
	 	long storageDurationConstraintsInMillis = (storageDurationConstraints * 24L * 60L * 60L * 1000L);
	 	long oldestNonDeletedTime = now-storageDurationConstraintsInMillis; 
	 	String oldestTime= formatter.format(oldestNonDeletedTime);
	 	return oldestTime;
	}
	/**
	 * Collects, for one user, one yyyyMMdd date and one payment type, the payments that are
	 * unconfirmed or whose batch id falls within storageDurationDays, newest batch first. Rows
	 * with no matching Account entry are skipped, and only company, total, customer, shipto, sname
	 * and the OpenAR list are filled in.
	 */
	public ArrayList<Payment> getPaymentListForDailySummaryPrinting(String userId,String date,String paymentType,int storageDurationDays) {
		ArrayList<Payment> pList=new ArrayList<Payment>();
		Cursor cursor;
		String oldestTime= getHistoryTime("yyyyMMdd.HH:mm:ss.SSSZ", storageDurationDays);
		String sql="SELECT "+
				FTS_VIRTUAL_TABLE+".docid as _id,"+
				FTS_VIRTUAL_TABLE+"."+ KEY_STATUS+" as "+KEY_STATUS+","+
				KEY_USER+","+
				KEY_COMMENTS+","+
				KEY_SIGN+","+
				KEY_TIME+","+
				KEY_STIME+","+
				KEY_TOTAL+","+
				KEY_PAYTYPE+","+
				KEY_CARDTYPE+","+
				KEY_CARDNUM+","+
				KEY_EXPDATE+","+
				KEY_CHECKNUM+","+
				KEY_DETAILS+","+
				"sname,"+
				FTS_VIRTUAL_TABLE+"."+ KEY_BATCH+" as "+KEY_BATCH+","+
				FTS_VIRTUAL_TABLE+"."+ KEY_CMP+" as "+KEY_CMP+","+
				FTS_VIRTUAL_TABLE+"."+ KEY_CUST+" as "+KEY_CUST+","+
				FTS_VIRTUAL_TABLE+"."+ KEY_SHIP+" as "+KEY_SHIP+
				" from "+FTS_VIRTUAL_TABLE +
				 " inner join Account"+
				 " on "+
				 FTS_VIRTUAL_TABLE+"."+KEY_CMP+"=Account.company"+
				 " and " +FTS_VIRTUAL_TABLE+"."+KEY_CUST+"=Account.customer"+
				 " and "+FTS_VIRTUAL_TABLE+"."+KEY_SHIP+"=Account.shipto"+
				 " where ("+FTS_VIRTUAL_TABLE+"."+KEY_STATUS+"='' or "+KEY_BATCH+">='"+ oldestTime +"')"+
				 " and "+KEY_USER+"=? " +
				 " and "+KEY_DATE+"=?" +
				 " AND " + KEY_PAYTYPE + "=?"+
				" order by "+KEY_BATCH+" desc";
		cursor = mDb.rawQuery(sql, new String[]{String.valueOf(userId),String.valueOf(date),String.valueOf(paymentType)});
		// The count check keeps the do-while from reading a row when the result is empty, in which
		// case an empty list is returned.
		if (cursor != null && cursor.getCount()> 0) {
			cursor.moveToFirst();
			Payment payment;
			do {
				payment = new Payment();
				payment.setCompany(cursor.getString(
						cursor.getColumnIndexOrThrow(KEY_CMP)));
				payment.setPaymentTotal(cursor.getString(
						cursor.getColumnIndexOrThrow(KEY_TOTAL)));
				payment.setCustomer(cursor.getString(
						cursor.getColumnIndexOrThrow(KEY_CUST)));
				payment.setShipto(cursor.getString(
						cursor.getColumnIndexOrThrow(KEY_SHIP)));
				payment.setSname(cursor.getString(
						cursor.getColumnIndexOrThrow("sname")));
				String gsonString=cursor.getString(
						cursor.getColumnIndexOrThrow(KEY_DETAILS));
				Type type=new TypeToken<ArrayList<OpenAR>>(){}.getType();
		        Gson gson=new Gson();
		        payment.setOpenARList((ArrayList<OpenAR>) gson.fromJson(gsonString, type));
				pList.add(payment);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return pList;
	}
}
