/*
 * Stores form sections in a SQLite table and lists the sections of one form revision. After
 * construction, open() must run to get a writable database from MyDatabaseHelper, and close()
 * releases it. loadBulkData streams a JSON array of sections into the table in one transaction,
 * and getFormSectionArray returns a form revision's sections in display order. The static onCreate
 * and onUpgrade build or rebuild the table for a database helper. Sections are unique per company,
 * form, revision and section ID, so loading a section again replaces it.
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
import com.talrorel.orderEntry.sidWainer.objects.FormSection;

import java.io.IOException;
import java.util.ArrayList;

public class FormSectionDb {

	public static final String LOG_TAG = "FormSectionDb";

	public static final String SQLITE_TABLE = "FormSection";

	public static final String KEY_ROWID = "_id";
	
	public static final String KEY_CMP = "company";
	
	public static final String KEY_FORMID = "formID";
	
	public static final String KEY_REVISION = "revision";
	
	public static final String KEY_SECTIONID = "sectionID";
	
	public static final String KEY_DESCRIPTION = "description";
	
	public static final String KEY_DISPLAYSEQ = "displaySeqence";
	
	public static final String KEY_MINSCORE = "minScore";

	public static final String KEY_MAXSCORE = "maxScore";

	public static final String KEY_ALLOWNARESPONSE = "allowNAResponse";
	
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
	 * The UNIQUE key on company, form, revision and section is what lets INSERT OR REPLACE in
	 * loadBulkData overwrite an existing section rather than add a duplicate.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " ("+
			KEY_ROWID + " integer PRIMARY KEY ,"+
			KEY_CMP + "," +
			KEY_FORMID + "," +
			KEY_REVISION + "," +
			KEY_SECTIONID + "," +
			KEY_DESCRIPTION + "," +
			KEY_DISPLAYSEQ + "," +
			KEY_MINSCORE + "," +
			KEY_MAXSCORE + "," +
			KEY_ALLOWNARESPONSE + "," +
			KEY_EXTRA1 + "," +
			KEY_EXTRA2 + "," +
			KEY_EXTRA3 + "," +
			KEY_EXTRA4 + "," +
			KEY_EXTRA5 + "," +
			KEY_EXTRA6 + "," +
			KEY_EXTRA7 + "," +
			KEY_EXTRA8+ "," +
		    KEY_EXTRA9 + "," +
		    KEY_EXTRA10 +
		    ", UNIQUE (" + KEY_CMP + "," + KEY_FORMID + "," + KEY_REVISION + "," + KEY_SECTIONID + "));";
	
	/**
	 * Used only to clear the forms sync success flag when a bulk load fails.
	 */
	private MyPreferences myPreferences;

	
	private final Context mCtx;

	private MyDatabaseHelper mDbHelper;
	/**
	 * Null until open() runs, so open() must come before any other instance method except close().
	 */
	private SQLiteDatabase mDb;

	public FormSectionDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences=new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);

	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// Every stored section is dropped whatever the versions are, then the table is rebuilt
		// empty.
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);

	}

	public FormSectionDb open() throws SQLException {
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
	 * Returns true only when at least one row was deleted; an empty table gives false.
	 */
	public boolean deleteAllItems() {

		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);

		Log.v(LOG_TAG, Integer.toString(doneDelete));

		return doneDelete > 0;
	}

    /**
     * Binds nine parameters per element and leaves the extra columns unset. It returns "True" when
     * the whole array was read and committed. On an IOException it returns "", logs an Error entry
     * with the count so far and clears the forms sync flag.
     */
    public String loadBulkData(JsonReader reader) {

        String rv = "";
        int counter = 0;

        Gson gson = new Gson();
        FormSection fs;

        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
                KEY_CMP + "," +
                KEY_FORMID + "," +
                KEY_REVISION + "," +
                KEY_SECTIONID + "," +
                KEY_DESCRIPTION + "," +
                KEY_DISPLAYSEQ + "," +
                KEY_MINSCORE + "," +
                KEY_MAXSCORE + "," +
                KEY_ALLOWNARESPONSE +
                ") VALUES(?,?,?,?,?,?,?,?,?)");

        try {


            // All inserts share one transaction, so a read failure part way through rolls back
            // every section from this load.
            mDb.beginTransaction();
            reader.beginArray();

            while (reader.hasNext()) {
                // Incremented before parsing, so an Error entry's count includes the element that
                // failed.
                counter++;
                fs = gson.fromJson(reader, FormSection.class);

                stmt.bindString(1,fs.getCompany());
                stmt.bindString(2,fs.getFormID());
                stmt.bindLong(3,fs.getRevision());
                stmt.bindLong(4,fs.getSectionID());
                stmt.bindString(5,fs.getDescription());
                stmt.bindLong(6,fs.getDisplaySeqence());
                stmt.bindLong(7,fs.getMinScore());
                stmt.bindLong(8,fs.getMaxScore());
                // Stored as "Y" or an empty string, matching the check in getFormSectionArray.
                if( fs.isAllowNAResponse())
                    stmt.bindString(9,"Y");
                else
                    stmt.bindString(9,"");
                stmt.execute();

            }
            mDb.setTransactionSuccessful(); //commit your changes
            reader.endArray();
            rv = "True";
            Log.v(LOG_TAG, "Done loading data.");
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End",counter,false,mCtx);

        }
        catch (IOException e) {

            Log.w(LOG_TAG, "e.");
            S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Error",counter,false,mCtx);

            //reset sync complete flag
            myPreferences.setFormsSyncSuccuess(false);

            e.printStackTrace();
        }
        finally {
            // endTransaction commits only if setTransactionSuccessful ran, and the statement is
            // closed afterwards in both the success and the failure path.
            mDb.endTransaction();
            stmt.close();
        }//end try/catch

        return rv;

    }

	  /**
	   * The parameter order is company, revision, form ID, which differs from the company, form,
	   * revision order of FormQuestionDb.getQuestionArray. Revision is written into the SQL as an
	   * int. No matches gives an empty list.
	   */
	  public ArrayList<FormSection> getFormSectionArray(String inCompany, int
	  inRevision, String inFormID){
	  
	  ArrayList<FormSection> fsArr = new ArrayList<FormSection>();
	  
	  Cursor c = null; String query = "SELECT * FROM " + SQLITE_TABLE +
	  " WHERE " + KEY_CMP + "=? AND " + KEY_FORMID + "=? AND " +
	  KEY_REVISION + "=" + inRevision +
		 " order by " + KEY_DISPLAYSEQ;

      Log.v(LOG_TAG,"sql is " + query);


      // A null company or form ID becomes the text "null" and matches only rows holding that text.
      c = mDb.rawQuery(query, new String[]{String.valueOf(inCompany), String.valueOf(inFormID)});

	  // The count check stops the do-while from running on an empty cursor.
	  if (c != null && c.getCount() > 0) { 
		  c.moveToFirst(); 
		  do {
	  
			  FormSection fs = new FormSection();
			  fs.setDescription(c.getString(c.getColumnIndexOrThrow(KEY_DESCRIPTION)));
			  fs.setCompany(c.getString(c.getColumnIndexOrThrow(KEY_CMP)));
			  fs.setRevision(c.getInt(c.getColumnIndexOrThrow(KEY_REVISION)));
			  fs.setFormID(c.getString(c.getColumnIndexOrThrow(KEY_FORMID)));
			  fs.setMinScore(c.getInt(c.getColumnIndexOrThrow(KEY_MINSCORE)));
			  fs.setMaxScore(c.getInt(c.getColumnIndexOrThrow(KEY_MAXSCORE)));
              String b = c.getString(c.getColumnIndexOrThrow(KEY_ALLOWNARESPONSE));
              // Trimming and ignoring case means " y " counts as allowed, while an empty string
              // does not.
              if (b.trim().equalsIgnoreCase("Y"))
                 fs.setAllowNAResponse(true);
              else
                  fs.setAllowNAResponse(false);

			  fs.setSectionID(c.getInt(c.getColumnIndexOrThrow(KEY_SECTIONID)));

			  fsArr.add(fs);
	  
		  } while (c.moveToNext());
	  
	  }
	  
	  // Closed only after all rows are copied, since the list holds no reference to the cursor.
	  if (c != null) c.close();
	  return fsArr;
	  }

}
