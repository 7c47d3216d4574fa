/*
 * Keeps one header row per completed form in an FTS4 virtual table: customer and ship-to
 * addresses, cart, form, revision, signature, reference and status. It assembles full completed
 * forms by pairing those headers with their answer rows from CompletedFormDetailDb's table. As in
 * that class, open() must run first to set the shared mDb handle that every query uses. Status
 * follows a simple cycle: submitFormHeader writes '', dataExists and getCompletedForms look for
 * that empty status, and theEnd sets it to 'processed' with a syncDate. getFormHistoryList and
 * getCompletedFormHeaderInfo read headers whatever their status.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.CompletedForm;
import com.talrorel.orderEntry.sidWainer.objects.CompletedFormDetail;
import com.talrorel.orderEntry.sidWainer.objects.CompletedFormHeader;

import java.util.ArrayList;

public class CompletedFormHeaderDb
{
	public static final String KEY_USERID = "userId";
	public static final String KEY_STATUS = "status";
    public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_SHIP = "shipto";	
	
	public static final String KEY_CNAME = "cname";
	public static final String KEY_CADDR1 = "caddress1";
	public static final String KEY_CADDR2 = "caddress2";
	public static final String KEY_CADDR3 = "caddress3";
	public static final String KEY_CCITY = "ccity";
	public static final String KEY_CSTATE = "cstate";
	public static final String KEY_CZIP = "czip";
	public static final String KEY_CCOUNTRY = "ccountry";
	
	public static final String KEY_SNAME = "sname";
	public static final String KEY_SADDR1 = "saddress1";
	public static final String KEY_SADDR2 = "saddress2";
	public static final String KEY_SADDR3 = "saddress3";
	public static final String KEY_SCITY = "scity";
	public static final String KEY_SSTATE = "sstate";
	public static final String KEY_SZIP = "szip";
	public static final String KEY_SCOUNTRY = "scountry";
	
	public static final String KEY_CARTID = "cartId";
	public static final String KEY_FORMID = "formId";
	public static final String KEY_REVISION = "revisionId";
	public static final String KEY_SYNCDATE = "syncDate";
	public static final String KEY_LINKTOACCOUNT = "linkToAccount";
	public static final String KEY_SIGNATURE = "signature";
	public static final String KEY_REFERENCE = "reference";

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
	
	public static final String FTS_VIRTUAL_TABLE = "CompletedFormHeader";
	public static final String LOG_TAG = "CompletedFormHeaderDb";
	
	/**
	 * Like any FTS4 virtual table, each row also has a hidden docid, which getFormHistoryList
	 * exposes as _id.
	 */
	public static final String DATABASE_CREATE =
    		"CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts4(" +  
    		KEY_USERID + "," + 
			KEY_STATUS + "," +  
    		KEY_CMP + "," + 
			KEY_CUST + "," +  	
			KEY_SHIP + "," +
			
			KEY_CNAME + "," +
			KEY_CADDR1 + "," +
			KEY_CADDR2 + "," +
			KEY_CADDR3 + "," +
			KEY_CCITY + "," +
			KEY_CSTATE + "," +
			KEY_CZIP + "," +
			KEY_CCOUNTRY + "," +
			
			KEY_SNAME + "," +
			KEY_SADDR1 + "," +
			KEY_SADDR2 + "," +
			KEY_SADDR3 + "," +
			KEY_SCITY + "," +
			KEY_SSTATE + "," +
			KEY_SZIP + "," +
			KEY_SCOUNTRY + "," +
			
			KEY_CARTID + "," +
			KEY_FORMID + "," +
			KEY_REVISION + "," +
			KEY_SYNCDATE + "," +
			KEY_LINKTOACCOUNT + "," +
			KEY_SIGNATURE + "," +
			KEY_REFERENCE + "," +
			KEY_EXTRA1 + "," +
			KEY_EXTRA2 + "," +
			KEY_EXTRA3 + "," +
			KEY_EXTRA4 + "," +
			KEY_EXTRA5 + "," +
			KEY_EXTRA6 + "," +
			KEY_EXTRA7 + "," +
			KEY_EXTRA8 + "," +
			KEY_EXTRA9 + "," +
			KEY_EXTRA10 + 	", " + 
			
			"UNIQUE (" +
        		KEY_CARTID + ")" +
        		
	        ");";
	        
	private final Context mCtx;
	/**
	 * Public; its user id is written into every header and is used to filter getCompletedForms.
	 */
	public MyPreferences myPre;
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	public CompletedFormHeaderDb(Context ctx){
		this.mCtx = ctx;
		myPre = new MyPreferences(mCtx);
	}
	
	public static void onCreate(SQLiteDatabase db){
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}
	
	/**
	 * Drops and recreates the table, so every header, processed or not, is lost on any version
	 * change.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion
                + "to" + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);
	}
	
	/**
	 * Must be called before any other instance method, since they all use mDb.
	 */
	public CompletedFormHeaderDb open() throws SQLException{
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Calling close before open does nothing, because mDbHelper is still null.
	 */
	public void close(){
		if(mDbHelper !=null){
			mDbHelper.close();
		}
	}
	
	/**
	 * Returns true only when at least one header was removed; an empty table gives false. Answer
	 * rows in the detail table are not touched.
	 */
	public boolean deleteAllItem(){
        int doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        return doneDelete > 0;
    }
	
	/**
	 * Status is always written as "", so a new header counts as unprocessed for dataExists and
	 * getCompletedForms until theEnd runs. The extra columns are never written. The 28 column
	 * names must stay in the same order as the 28 bind indexes. Returns false when the header
	 * could not be stored.
	 */
	public boolean submitFormHeader(CompletedFormHeader data){
		boolean saved = false;
		try{
			// The delete and the insert share one transaction, so a failure between them rolls
			// back the delete and leaves the old header for this cart in place.
			mDb.beginTransaction();
			// Removing any header with this cart id first keeps one header per cart: submitting
			// cart 42 twice leaves a single row that holds the second submission.
			mDb.delete(FTS_VIRTUAL_TABLE, KEY_CARTID + "=?", new String[]{data.getCartId()});
			String insertQ = "INSERT OR REPLACE into CompletedFormHeader(status,company,customer,shipto,cname,caddress1,caddress2,caddress3,ccity,cstate,czip,ccountry,sname,saddress1,saddress2,saddress3,scity,sstate,szip,scountry,cartId,formId,revisionId,syncDate,linkToAccount,signature,reference,userId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					
			SQLiteStatement stmt = mDb.compileStatement(insertQ);
			
			stmt.bindString(1, "");
			stmt.bindString(2, data.getCompany());
			stmt.bindString(3, data.getCustomer());
			stmt.bindString(4, data.getShipto());
			stmt.bindString(5, data.getCname());
			stmt.bindString(6, data.getCaddress1());
			stmt.bindString(7, data.getCaddress2());
			stmt.bindString(8, data.getCaddress3());
			stmt.bindString(9, data.getCcity());
			stmt.bindString(10, data.getCstate());
			stmt.bindString(11, data.getCzip());
			stmt.bindString(12, data.getCcountry());
			stmt.bindString(13, data.getSname());
			stmt.bindString(14, data.getSaddress1());
			stmt.bindString(15, data.getSaddress2());
			stmt.bindString(16, data.getSaddress3());
			stmt.bindString(17, data.getScity());
			stmt.bindString(18, data.getSstate());
			stmt.bindString(19, data.getSzip());
			stmt.bindString(20, data.getScountry());
			stmt.bindString(21, data.getCartId());
			stmt.bindString(22, data.getFormId());
			// revisionId is bound as a number; getCompletedForms reads it back with getInt.
			stmt.bindLong(23, data.getRevisionId());
			// syncDate starts empty, and theEnd fills it when it marks the header processed.
			stmt.bindString(24, "");
			// linkToAccount is stored as "Y" when true and as "" when false.
			stmt.bindString(25, data.isLinkToAccount() ? "Y" : "");
			stmt.bindString(26, data.getSignature());
			stmt.bindString(27, data.getRef());
			// The header's user comes from preferences, not from the CompletedFormHeader passed
			// in; getCompletedForms later filters on it.
			stmt.bindString(28, myPre.getUserId());
			stmt.execute(); 
			mDb.setTransactionSuccessful();	
			saved = true;
		}catch(Exception e){
			Log.e(LOG_TAG, "submitFormHeader failed", e);
			
		}finally{
			mDb.endTransaction();
		}
		return saved;
	}
	
	public Cursor getFormHistoryList(){
		
		// docid is aliased to _id so the cursor has the _id column that Android's CursorAdapter
		// needs. cartId was bound as text, so the DESC order compares text: cart "9" sorts before
		// cart "10".
		String query = "SELECT docid as _id," + KEY_STATUS + "," + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_CNAME + "," + KEY_CADDR1 + "," + KEY_CADDR2 + "," + KEY_CADDR3 + "," + KEY_CCITY + "," + KEY_CSTATE + "," + KEY_CZIP + "," + KEY_CCOUNTRY + "," + KEY_SNAME + "," + KEY_SADDR1 + "," + KEY_SADDR2 + "," + KEY_SADDR3 + "," + KEY_SCITY + "," + KEY_SSTATE + "," + KEY_SZIP + "," + KEY_SCOUNTRY + "," + KEY_CARTID + "," + KEY_FORMID + "," + KEY_REVISION + "," + KEY_SYNCDATE + "," + KEY_LINKTOACCOUNT + "," + KEY_SIGNATURE + "," + KEY_REFERENCE + " FROM " + FTS_VIRTUAL_TABLE + " ORDER BY cartId DESC";
		// The cursor is returned open and, when non-empty, already on its first row; the caller
		// must close it.
		Cursor c=mDb.rawQuery(query,null);
		if(c!=null && c.getCount()>0){
			c.moveToFirst();
		}
		
		return c;
	}
	
	/**
	 * Only the customer, ship-to and address fields are filled; company, form, cart and the rest
	 * keep whatever CompletedFormHeader starts with. When no header has this cart id, that
	 * unfilled object is returned, and when several do, the first row is used.
	 */
	public CompletedFormHeader getCompletedFormHeaderInfo(String cartId)
    {
    	CompletedFormHeader p = new CompletedFormHeader();
		String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_CARTID + "=?"; 
		Cursor c=mDb.rawQuery(query,new String[]{String.valueOf(cartId)});
		if(c!=null && c.getCount()>0){
			c.moveToFirst();

			p.setCustomer(c.getString(c.getColumnIndexOrThrow(KEY_CUST)));
			p.setCname(c.getString(c.getColumnIndexOrThrow(KEY_CNAME)));
			p.setCaddress1(c.getString(c.getColumnIndexOrThrow(KEY_CADDR1)));
			p.setCaddress2(c.getString(c.getColumnIndexOrThrow(KEY_CADDR2)));
			p.setCaddress3(c.getString(c.getColumnIndexOrThrow(KEY_CADDR3)));
			p.setCcity(c.getString(c.getColumnIndexOrThrow(KEY_CCITY)));
			p.setCstate(c.getString(c.getColumnIndexOrThrow(KEY_CSTATE)));
			p.setCzip(c.getString(c.getColumnIndexOrThrow(KEY_CZIP)));
			p.setCcountry(c.getString(c.getColumnIndexOrThrow(KEY_CCOUNTRY)));
			
			p.setShipto(c.getString(c.getColumnIndexOrThrow(KEY_SHIP)));
			p.setSname(c.getString(c.getColumnIndexOrThrow(KEY_SNAME)));
			p.setSaddress1(c.getString(c.getColumnIndexOrThrow(KEY_SADDR1)));
			p.setSaddress2(c.getString(c.getColumnIndexOrThrow(KEY_SADDR2)));
			p.setSaddress3(c.getString(c.getColumnIndexOrThrow(KEY_SADDR3)));
			p.setScity(c.getString(c.getColumnIndexOrThrow(KEY_SCITY)));
			p.setSstate(c.getString(c.getColumnIndexOrThrow(KEY_SSTATE)));
			p.setSzip(c.getString(c.getColumnIndexOrThrow(KEY_SZIP)));
			p.setScountry(c.getString(c.getColumnIndexOrThrow(KEY_SCOUNTRY)));
		}

    	if(c!=null){
    		c.close();
    	}
    	return p;
    }
	
	public ArrayList<CompletedForm> getCompletedForms(){
		ArrayList<CompletedForm> completedList  = new ArrayList<CompletedForm>();

		// Picks this user's headers that are still unprocessed; other users' headers and processed
		// ones are left out.
		String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_USERID + "=? AND " + KEY_STATUS + "=''";
		Cursor c=mDb.rawQuery(query,new String[]{String.valueOf(myPre.getUserId())});
		if(c!=null && c.getCount()>0){
			c.moveToFirst();

			// Each unprocessed header becomes one CompletedForm. The do-while may read before
			// moving only because getCount()>0 made moveToFirst land on a row.
			do
			{
				CompletedForm r = new CompletedForm();
				CompletedFormHeader ph = new CompletedFormHeader();

				ph.setCname(c.getString(c.getColumnIndexOrThrow(KEY_CNAME)));
				ph.setCaddress1(c.getString(c.getColumnIndexOrThrow(KEY_CADDR1)));
				ph.setCaddress2(c.getString(c.getColumnIndexOrThrow(KEY_CADDR2)));
				ph.setCaddress3(c.getString(c.getColumnIndexOrThrow(KEY_CADDR3)));
				ph.setCcity(c.getString(c.getColumnIndexOrThrow(KEY_CCITY)));
				ph.setCstate(c.getString(c.getColumnIndexOrThrow(KEY_CSTATE)));
				ph.setCzip(c.getString(c.getColumnIndexOrThrow(KEY_CZIP)));
				ph.setCcountry(c.getString(c.getColumnIndexOrThrow(KEY_CCOUNTRY)));
				
				ph.setSname(c.getString(c.getColumnIndexOrThrow(KEY_SNAME)));
				ph.setSaddress1(c.getString(c.getColumnIndexOrThrow(KEY_SADDR1)));
				ph.setSaddress2(c.getString(c.getColumnIndexOrThrow(KEY_SADDR2)));
				ph.setSaddress3(c.getString(c.getColumnIndexOrThrow(KEY_SADDR3)));
				ph.setScity(c.getString(c.getColumnIndexOrThrow(KEY_SCITY)));
				ph.setSstate(c.getString(c.getColumnIndexOrThrow(KEY_SSTATE)));
				ph.setSzip(c.getString(c.getColumnIndexOrThrow(KEY_SZIP)));
				ph.setScountry(c.getString(c.getColumnIndexOrThrow(KEY_SCOUNTRY)));
				
				ph.setCompany(c.getString(c.getColumnIndexOrThrow(KEY_CMP)));
				ph.setCustomer(c.getString(c.getColumnIndexOrThrow(KEY_CUST)));
				ph.setShipto(c.getString(c.getColumnIndexOrThrow(KEY_SHIP)));
				ph.setFormId(c.getString(c.getColumnIndexOrThrow(KEY_FORMID)));
				ph.setCartId(c.getString(c.getColumnIndexOrThrow(KEY_CARTID)));
				ph.setRevisionId(c.getInt(c.getColumnIndexOrThrow(KEY_REVISION)));
				ph.setSignature(c.getString(c.getColumnIndexOrThrow(KEY_SIGNATURE)));
				ph.setRef(c.getString(c.getColumnIndexOrThrow(KEY_REFERENCE)));
				// Taken from preferences, which matches the row because the query filtered on this
				// user id.
				ph.setUserId(myPre.getUserId());
				
				r.setHeader(ph);
				// One detail query runs per header, matching cart, company and user, so a header
				// whose answers were saved under another user id gets an empty list.
				r.setDetailList(getCompletedFormDetail(ph.getCartId(),ph.getCompany(),myPre.getUserId()));
				completedList.add(r);
			}while(c.moveToNext());
		}
		if(c!=null){
			c.close();
		}
		return completedList;
		
	}
	
	/**
	 * Reads every answer row for one cart, company and user from CompletedFormDetailDb's table and
	 * maps each column onto a CompletedFormDetail; form ID and revision are not filtered on.
	 */
	private ArrayList<CompletedFormDetail> getCompletedFormDetail(String cartId, String company, String userId){
		ArrayList<CompletedFormDetail> detailList  = new ArrayList<CompletedFormDetail>();
    	String query = "SELECT " + CompletedFormDetailDb.KEY_USERID + "," + CompletedFormDetailDb.KEY_CMP + "," + CompletedFormDetailDb.KEY_FORMID + "," + CompletedFormDetailDb.KEY_REVISION + "," + CompletedFormDetailDb.KEY_SECTIONID + "," + CompletedFormDetailDb.KEY_QUESTIONID + "," 
    								    		+ CompletedFormDetailDb.KEY_QUESTIONDESC + "," + CompletedFormDetailDb.KEY_QUESTIONSEQ + "," + CompletedFormDetailDb.KEY_SECTIONDESC + "," + CompletedFormDetailDb.KEY_SECTIONSEQ + "," + CompletedFormDetailDb.KEY_CARTID + "," + CompletedFormDetailDb.KEY_ANSWER + "," + CompletedFormDetailDb.KEY_QUESTIONTYPE +  
    										    		" FROM " + CompletedFormDetailDb.SQLITE_TABLE + " WHERE " + CompletedFormDetailDb.KEY_CARTID + "=? AND " + CompletedFormDetailDb.KEY_CMP + "=? AND " + CompletedFormDetailDb.KEY_USERID + "=?";
       
    	Cursor cursor = mDb.rawQuery(query, new String[]{String.valueOf(cartId), String.valueOf(company), String.valueOf(userId)});
    	
    	if(cursor!= null && cursor.getCount()>0){
    		
    		cursor.moveToFirst();
    		do 
    		{
    			CompletedFormDetail data = new CompletedFormDetail();
    			data.setUserId(cursor.getString(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_USERID)));
    			data.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_CMP)));
    			data.setFormID(cursor.getString(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_FORMID)));
    			data.setRevision(cursor.getInt(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_REVISION)));
    			data.setSectionID(cursor.getInt(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_SECTIONID)));
    			data.setQuestionID(cursor.getInt(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_QUESTIONID)));
    			data.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_QUESTIONDESC)));
    			// questionSeq and sectionSeq were stored as doubles but are read with getInt,
    			// which drops the fraction: a stored 2.5 comes back as 2.
    			data.setDisplaySeqence(cursor.getInt(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_QUESTIONSEQ)));
    			data.setSectionDesc(cursor.getString(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_SECTIONDESC)));
    			data.setSectionSeq(cursor.getInt(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_SECTIONSEQ)));
    			data.setCartId(cursor.getString(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_CARTID)));
    			data.setAnswer(cursor.getString(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_ANSWER)));
    			data.setQuestionType(cursor.getString(cursor.getColumnIndexOrThrow(CompletedFormDetailDb.KEY_QUESTIONTYPE)));

    			detailList.add(data);
    		}while(cursor.moveToNext());

    	}
		if(cursor!=null){
			cursor.close();
		}
		return detailList;
		
	}
	
	/**
	 * Unlike getCompletedForms, this does not filter on user, so it returns true when any user's
	 * header is still unprocessed. The DISTINCT query yields at most one row, which is all the
	 * count test needs.
	 */
	public boolean dataExists() throws SQLException{
		// STATUS = '' -> not yet processed
		Cursor cursor = mDb.query(true, FTS_VIRTUAL_TABLE, new String[]{KEY_STATUS},KEY_STATUS + "=?",new String[]{""},null,null,null,null);
		
		boolean exist = false;
	    if (cursor != null) {
	    	exist = cursor.getCount() > 0 ; 
	        cursor.close();
	    }

		return exist;
	}
	
	/**
	 * Marks each listed header processed, and every one gets the same syncDate. A null list does
	 * nothing. Each header is found by comparing its whole cart id to cartId as stored.
	 */
	public void theEnd(ArrayList<CompletedFormHeader> dataList){
		// The timestamp is computed once and spliced into the SQL text as a literal; only the cart
		// id is bound as a parameter.
		String TimeStamp = S2kUtility.getCurrentTime("yyyyMMdd.HH:mm:ss.SSSZ");
		
		if(dataList!=null){
			for(CompletedFormHeader data : dataList){
				// Mark the form processed; the cart id is compared whole
				String matchTerm = data.getCartId().trim();
				String updateQuery="UPDATE CompletedFormHeader SET status='processed',syncDate='" + TimeStamp + "'" + " WHERE " + KEY_CARTID + "=?";
				Log.v(LOG_TAG,"query " + updateQuery + " " + matchTerm);
				// A cart id with no stored header updates nothing and raises no error.
				mDb.execSQL(updateQuery, new Object[]{matchTerm});		
			}
		}

	}

}
