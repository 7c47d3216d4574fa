/*
 * Stores and reads back the per-question answers of completed forms in the CompletedFormDetail
 * SQLite table. The static onCreate and onUpgrade build the table from DATABASE_CREATE. An
 * instance must call open() before submitFormDetail, getAnswer or deleteAllItem, because all three
 * use the database handle that open() sets, and close() releases it. Rows are keyed by the UNIQUE
 * set of cart, user, company, form, revision, section and question, so saving the same question
 * again replaces its answer. CompletedFormHeaderDb reads these rows back by cart, company and
 * user.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.FormQuestion;

import java.util.ArrayList;

public class CompletedFormDetailDb 
{
	public static final String KEY_ROWID = "_id";
	public static final String KEY_USERID = "userId";
	public static final String KEY_CMP = "company";
	public static final String KEY_FORMID = "formID";
	public static final String KEY_REVISION = "revision";
	public static final String KEY_SECTIONID = "sectionID";
	public static final String KEY_QUESTIONID = "questionID";
	public static final String KEY_QUESTIONDESC = "questionDesc";
	public static final String KEY_QUESTIONSEQ = "questionSeq";
	public static final String KEY_SECTIONDESC = "sectionDesc";
	public static final String KEY_SECTIONSEQ = "sectionSeq";
	public static final String KEY_CARTID = "cartId";
	public static final String KEY_ANSWER = "answer";
	public static final String KEY_QUESTIONTYPE = "questionType";
	
	
	public static final String SQLITE_TABLE = "CompletedFormDetail";
	public static final String LOG_TAG = "CompletedFormDetailDb";

	/**
	 * Columns other than _id have no declared type, so each value keeps the type it was bound
	 * with: revision, section and question IDs stay integers, which lets getAnswer compare them
	 * with number literals. The UNIQUE key is what INSERT OR REPLACE in submitFormDetail conflicts
	 * on.
	 */
	public static final String DATABASE_CREATE =
	        "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
  	        KEY_ROWID + " integer PRIMARY KEY ," +  
	        KEY_USERID + "," +  
	        KEY_CMP + "," +  
	        KEY_FORMID + "," +  
	        KEY_REVISION + "," +
	        KEY_SECTIONID + "," +
	        KEY_QUESTIONID + "," +
	        KEY_QUESTIONDESC + "," +
	        KEY_QUESTIONSEQ + "," +
	        KEY_SECTIONDESC + "," +
	        KEY_SECTIONSEQ + "," +
	        KEY_CARTID + "," +
	        KEY_ANSWER + "," +
	        KEY_QUESTIONTYPE + ", " +
	        "UNIQUE (" +
	        		KEY_CARTID + "," + 
		        	KEY_USERID + "," + 
		        	KEY_CMP + "," +
		        	KEY_FORMID + "," +
		        	KEY_REVISION + "," +
		        	KEY_SECTIONID + "," +
		        	KEY_QUESTIONID + ")" + 
			
	         ");";
	        
	private final Context mCtx;
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private MyPreferences myPre;
	
	public CompletedFormDetailDb(Context ctx){
		this.mCtx = ctx;
		myPre = new MyPreferences(mCtx);
	}
	
	public static void onCreate(SQLiteDatabase db){
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
	}
	
	/**
	 * Drops and recreates the table, so every stored answer is lost on any version change.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		Log.v(LOG_TAG, "Upgrading database from version" + oldVersion
                + "to" + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
	}
	
	/**
	 * Must run before any query method; until then mDb is null and those methods throw
	 * NullPointerException.
	 */
	public CompletedFormDetailDb open() throws SQLException{
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close(){
		if(mDbHelper !=null){
			mDbHelper.close();
		}
	}
	
	/**
	 * Returns true only when at least one row was removed, so an already empty table gives false.
	 */
	public boolean deleteAllItem(){
        int doneDelete = mDb.delete(SQLITE_TABLE, null, null);
        return doneDelete > 0;
    }
	
	public void submitFormDetail(ArrayList<FormQuestion> questionList, String cartId){
		
		// Each question gets its own transaction, so a question whose insert throws is rolled back
		// and skipped, while the questions before and after it stay saved; the caller is not told.
		for(FormQuestion q : questionList){
			try{
				mDb.beginTransaction();
				String insertQ = "INSERT OR REPLACE into CompletedFormDetail(company,formID,revision,sectionID,questionID,questionDesc,cartId,answer,userId,questionSeq,sectionDesc,sectionSeq,questionType) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
				  
				SQLiteStatement stmt = mDb.compileStatement(insertQ);
				stmt.bindString(1,q.getCompany());
				stmt.bindString(2,q.getFormID());
				stmt.bindLong(3,q.getRevision());
				stmt.bindLong(4,q.getSectionID());
				stmt.bindLong(5,q.getQuestionID());
				stmt.bindString(6,q.getDescription());
				stmt.bindString(7,cartId);
				stmt.bindString(8,q.getAnswer());
				// The user id comes from preferences, not from the question, and is part of the
				// UNIQUE key: the same cart answered under two user ids gives two rows.
				stmt.bindString(9,myPre.getUserId());
				stmt.bindDouble(10,q.getDisplaySeqence());
				stmt.bindString(11,q.getSectionDesc());
				stmt.bindDouble(12,q.getSectionSeq());
				stmt.bindString(13,q.getQuestionType());
				stmt.execute(); 
				mDb.setTransactionSuccessful();	
			}catch(Exception e){
				
			}finally{
				mDb.endTransaction();
			}
		}
	}
	
	public String getAnswer(FormQuestion q, String cartId){
		String answer="";
		
		// Cart and form IDs are bound as parameters; the three numeric IDs are written into the
		// SQL as literals. User id and company are not filtered on.
		String query = "SELECT " + KEY_ANSWER + " FROM " + SQLITE_TABLE + " WHERE " + KEY_CARTID + "=? AND " + KEY_FORMID + "=? AND " + KEY_REVISION + "=" + q.getRevision() + " AND " + KEY_SECTIONID + "=" + q.getSectionID() + " AND " + KEY_QUESTIONID + "=" + q.getQuestionID(); 
		Cursor c=mDb.rawQuery(query,new String[]{String.valueOf(cartId), String.valueOf(q.getFormID())});
		try{
			// Returns "" when no row matches, and the first row's answer when several do.
			if(c!=null && c.getCount()>0){
				c.moveToFirst();
				answer = c.getString(c.getColumnIndexOrThrow(KEY_ANSWER));
			}
		}finally{
			if(c!=null){
				c.close();
			}
		}
		
		return answer;
	}

}
