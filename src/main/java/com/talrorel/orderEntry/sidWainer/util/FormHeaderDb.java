/*
 * Keeps form headers in the SQLite table "Form", unique by company, formID and revision, and
 * refills it from a streamed JSON sync response. loadBulkData reads that response and sends its
 * section and question lists to FormSectionDb and FormQuestionDb, which it opens and closes
 * itself. open() must be called before the other instance methods, because all of them use mDb.
 * The remaining methods read the table back as a cursor, as an existence check, or as a single
 * form description.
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
import com.talrorel.orderEntry.sidWainer.objects.FormHeader;

public class FormHeaderDb {
	
	private MyPreferences myPreferences;

	private final Context mCtx;
	public final static String LOG_TAG = "FormDb";
		
	public static final String SQLITE_TABLE = "Form";

	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_FORMID = "formID";
	public static final String KEY_REVISION = "revision";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_LINKTOACCOUNT = "linkToAccount";
	public static final String KEY_SIGNREQUIRED = "signRequired";
	public static final String KEY_EMAIL = "email";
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
	
	private MyDatabaseHelper mDbHelper;

	private SQLiteDatabase mDb;

	/**
	 * _id is an INTEGER PRIMARY KEY, so it aliases rowid and is assigned on insert. extra1 to
	 * extra10 exist in the schema but are never written in this class, so they stay NULL. Because
	 * of the UNIQUE triple, inserting the same company, formID and revision replaces the earlier
	 * row.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID + " integer PRIMARY KEY ," +
					KEY_CMP + "," +
					KEY_FORMID + "," +
					KEY_REVISION + "," +
					KEY_DESCRIPTION + "," +
					KEY_LINKTOACCOUNT + "," +
					KEY_SIGNREQUIRED + "," +
					KEY_EMAIL + "," +
					KEY_EXTRA1 + "," +
					KEY_EXTRA2 + "," +
					KEY_EXTRA3 + "," +
					KEY_EXTRA4 + "," +
					KEY_EXTRA5  + "," +
					KEY_EXTRA6 + "," +
					KEY_EXTRA7 + "," +
					KEY_EXTRA8 + "," +
					KEY_EXTRA9 + "," +
					KEY_EXTRA10 +	
	    			", UNIQUE (" + KEY_CMP +
	    					"," + KEY_FORMID +
 	    					"," + KEY_REVISION +
 	    					"));";

	public static void onCreate(SQLiteDatabase db) {
		Log.v( LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);		
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v( LOG_TAG,
				"Upgrading database from version "
						+ oldVersion
						+ " to " 
						+ newVersion 
						+ ", which will destroy all old data");
		db.execSQL( "DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	/**
	 * The preferences object is created here so that loadBulkData can record a failed forms sync.
	 */
	public FormHeaderDb( Context ctx ) {
		mCtx = ctx;
		this.myPreferences = new MyPreferences(mCtx);
	}

	public FormHeaderDb open() throws SQLException {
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
	 * Returns false for a table that was already empty, even though the call succeeded.
	 */
	public boolean deleteAllItems() {
		int doneDelete = mDb.delete(SQLITE_TABLE, null , null);
		Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}
	
	/**
	 * Returns "true" when the whole JSON object is read, "login" when the response reports success
	 * as false, and "" when an exception occurs before either result is set. On an exception a
	 * sync-history "Error" entry is written and the forms-sync flag is cleared. The section and
	 * question stores are closed in every case.
	 */
	public String loadBulkData(JsonReader reader){
		String returnStr = "";
		Gson gson = new Gson();
		FormSectionDb formSectionDb = new FormSectionDb(mCtx);
		formSectionDb.open();
		FormQuestionDb formQuestionDb = new FormQuestionDb(mCtx);
		formQuestionDb.open();
		int itemCount = 0;
		
		SQLiteStatement insert = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE
				+ "(" + KEY_CMP + "," + KEY_FORMID + "," + KEY_REVISION + ","
				+ KEY_DESCRIPTION + "," + KEY_LINKTOACCOUNT + "," + KEY_SIGNREQUIRED + ","
				+ KEY_EMAIL + ")"
				+ " VALUES(?,?,?,?,?,?,?)");
			try {
				Log.v(LOG_TAG, "Start");
				reader.beginObject();
				while (reader.hasNext()) {
					String name = reader.nextName();
					// The three tables are cleared only when this field is read. Field order
					// therefore matters: a "formHeaderList" that arrives before "success" is
					// inserted first and then deleted.
					if (name.equals("success")) {
						boolean success = reader.nextBoolean();
						if(success) {
							deleteAllItems();
							formSectionDb.deleteAllItems();
							formQuestionDb.deleteAllItems();
						}else{
							returnStr = "login";
							break;	
						}						
					}else if(name.equals("formHeaderList")) {
						reader.beginArray();
						// One transaction covers the whole array. A failure partway through rolls
						// back every header inserted from it, and the exception then reaches the
						// outer catch.
						mDb.beginTransaction();
						try {
				        FormHeader formHeader;
				        while (reader.hasNext()) {
				        	itemCount++;
				        	formHeader = gson.fromJson(reader, FormHeader.class);
				            insert.bindString(1, formHeader.getCompany());
				            insert.bindString(2, formHeader.getFormID());
				            insert.bindLong(3, formHeader.getRevision());
				            insert.bindString(4, formHeader.getDescription());
				            // Booleans are stored as "Y" for true and as an empty string for
				            // false.
				            insert.bindString(5, formHeader.isLinkToAccount() ? "Y" : "");
				            insert.bindString(6, formHeader.isSignRequired() ? "Y" : "");
				            insert.bindString(7, formHeader.getEmail());
							insert.executeInsert();
				        }
						mDb.setTransactionSuccessful();
						} finally {
						mDb.endTransaction();
						}
						reader.endArray();
						// itemCount is increased before each element is parsed, so it counts every
						// element that was started. For example, three headers log "End" with 3,
						// and a parse failure on the third logs "Error" with 3.
						S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "End", itemCount, false, mCtx);
			        } else if(name.equals("formSectionList")) {
			        	formSectionDb.loadBulkData(reader);
			        }else if(name.equals("formQuestionList")) {
			        	formQuestionDb.loadBulkData(reader);
			        }else{
				        reader.skipValue();
			        }
				}
				reader.endObject();
				reader.close();
				// Keeps "login" when the response reported success as false, and otherwise reports
				// success.
				if (!"login".equals(returnStr)) {
					returnStr = "true";
				}
				Log.v(LOG_TAG, "Done");
			} catch (Exception e) {
				Log.w(LOG_TAG, e);
				S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE, "Error", itemCount, false, mCtx);
				myPreferences.setFormsSyncSuccuess(false);
			}finally{
				formSectionDb.close();
				formQuestionDb.close();
			}
	    return returnStr;
	}
	
	/**
	 * The cursor includes _id for adapters and is moved to its first row when it has rows. The
	 * caller must close it.
	 */
	public Cursor getForms() {
		Cursor myCursor = mDb.rawQuery("SELECT " + KEY_ROWID
				+ "," + KEY_CMP
				+ "," + KEY_FORMID
				+ "," + KEY_REVISION
				+ "," + KEY_DESCRIPTION
				+ "," + KEY_LINKTOACCOUNT
				+ "," + KEY_SIGNREQUIRED
				+ "," + KEY_EMAIL
				+ " FROM " + SQLITE_TABLE, null);
		if (myCursor != null && myCursor.getCount() > 0){
			myCursor.moveToFirst();
		}
		return myCursor;
	}
	
	/**
	 * Reads every row only to count them, and closes the cursor before returning in both branches.
	 */
	public boolean dataExist(){
		Cursor myCursor = mDb.rawQuery("SELECT * FROM " + SQLITE_TABLE, null);
		try {
		if (myCursor != null && myCursor.getCount() > 0){
			return true;
		}else{
			return false;
		}
		} finally {
			if (myCursor != null) {
				myCursor.close();
			}
		}
	}
	
	/**
	 * revision is a long joined straight into the SQL, so only its digits and sign appear there,
	 * while formID is bound. Returns the description of the first matching row, or "" when none
	 * matches. Company is not part of the filter.
	 */
	public String getFormDescription(String formID, long revision) {
 		String query = "SELECT " 
				+ KEY_FORMID + "," 
				+ KEY_REVISION + ","
				+ KEY_DESCRIPTION + "," +
				KEY_EMAIL 
				+ " FROM " + SQLITE_TABLE 
				+ " WHERE "
				+ KEY_FORMID + "=?" +
						" AND " + KEY_REVISION + "=" + revision;
				
		String returnStr = "";
		Cursor myCursor = mDb.rawQuery(query, new String[] { String.valueOf(formID) });
		if (myCursor != null && myCursor.getCount() > 0){
			myCursor.moveToFirst();
			returnStr = myCursor.getString(myCursor.getColumnIndexOrThrow(KEY_DESCRIPTION));
		}
		if (myCursor != null) {
			myCursor.close();
		}
		return returnStr;
	}
	
}
