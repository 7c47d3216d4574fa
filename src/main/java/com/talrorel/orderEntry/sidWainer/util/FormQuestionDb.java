/*
 * Stores form questions in a SQLite table and reads them back one section at a time. A caller
 * builds it with a Context and calls open() to get a writable database from MyDatabaseHelper. It
 * then uses loadBulkData to stream a JSON array of questions into the table inside one
 * transaction, or getQuestionArray to list a section's questions in display order, and ends with
 * close(). The static onCreate and onUpgrade take the database as an argument, so a helper can
 * build or rebuild the table without an instance. Rows are unique per company, form, revision,
 * section and question, so loading the same question again replaces the earlier row.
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
import com.talrorel.orderEntry.sidWainer.objects.FormQuestion;
import com.talrorel.orderEntry.sidWainer.objects.FormSection;

import java.io.IOException;
import java.util.ArrayList;

public class FormQuestionDb {

	public static final String LOG_TAG = "FormQuestionDb";

	public static final String SQLITE_TABLE = "FormQuestion";

	public static final String KEY_ROWID = "_id";
	
	public static final String KEY_CMP = "company";
	
	public static final String KEY_FORMID = "formID";
	
	public static final String KEY_REVISION = "revision";
	
	public static final String KEY_SECTIONID = "sectionID";
	
	public static final String KEY_QUESTIONID = "questionID";
	
	public static final String KEY_DESCRIPTION = "description";
	
	public static final String KEY_DISPLAYSEQ = "displaySeqence";
	
	public static final String KEY_MINSCORE = "minScore";

	public static final String KEY_MAXSCORE = "maxScore";

	public static final String KEY_ALLOWNARESPONSE = "allowNAResponse";

	public static final String KEY_QUESTIONTYPE = "questionType";

	public static final String KEY_TEXTSIZE = "textSize";

	public static final String KEY_NOOFDECIMALS = "noOfDecimals";
	
	public static final String KEY_ANSWER = "answer";
	
	public static final String KEY_CARTID = "cartId";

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
	 * Columns other than _id have no declared type, so SQLite keeps each value with the type it
	 * was bound with. The UNIQUE key is what makes the INSERT OR REPLACE in loadBulkData overwrite
	 * a matching question instead of adding a second row.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " ("+
			KEY_ROWID + " integer PRIMARY KEY ,"+
			KEY_CMP + "," +
			KEY_FORMID + "," +
			KEY_REVISION + "," +
			KEY_SECTIONID + "," +
			KEY_QUESTIONID + "," +
			KEY_DESCRIPTION + "," +
			KEY_DISPLAYSEQ + "," +
			KEY_MINSCORE + "," +
			KEY_MAXSCORE + "," +
			KEY_ALLOWNARESPONSE + "," +
			KEY_QUESTIONTYPE + "," +
			KEY_TEXTSIZE + "," +
			KEY_NOOFDECIMALS + "," +
			KEY_ANSWER + "," +
			KEY_CARTID + "," +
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
		    ", UNIQUE (" + KEY_CMP + "," + KEY_FORMID + "," + KEY_REVISION + "," + KEY_SECTIONID + "," + KEY_QUESTIONID + "));";
	
	/**
	 * Used only to clear the forms sync success flag when a bulk load fails.
	 */
	private MyPreferences myPreferences;
	
	private final Context mCtx;

	private MyDatabaseHelper mDbHelper;
	/**
	 * Null until open() runs, and every instance method except close() uses it, so open() must be
	 * called first.
	 */
	private SQLiteDatabase mDb;

	public FormQuestionDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences=new MyPreferences(ctx);
	}

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);

	}

	/**
	 * Drops and recreates the table whatever the two version numbers are, so every stored question
	 * is lost.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);

	}

	public FormQuestionDb open() throws SQLException {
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
	 * Returns true only when at least one row was removed, so clearing an already empty table
	 * gives false.
	 */
	public boolean deleteAllItems() {

		int doneDelete = mDb.delete(SQLITE_TABLE, null, null);

		Log.v(LOG_TAG, Integer.toString(doneDelete));

		return doneDelete > 0;
	}

    /**
     * Each element of the JSON array binds fifteen parameters and is written at once. The method
     * returns "True" only when the whole array was read and committed. On an IOException it
     * returns "", logs an Error entry and clears the forms sync flag. The answer and cartId
     * columns are always written as empty strings, and the extra columns are left unset.
     */
    public String loadBulkData(JsonReader reader) {

        String rv = "";
        int counter = 0;

        Gson gson = new Gson();
        FormQuestion data;

        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE + "(" +
                KEY_CMP + "," +
                KEY_FORMID + "," +
                KEY_REVISION + "," +
                KEY_SECTIONID + "," +
                KEY_QUESTIONID + "," +
                KEY_DESCRIPTION + "," +
                KEY_DISPLAYSEQ + "," +
                KEY_MINSCORE + "," +
                KEY_MAXSCORE + "," +
                KEY_ALLOWNARESPONSE + "," +
                KEY_QUESTIONTYPE+ "," +
                KEY_TEXTSIZE + "," +
                KEY_NOOFDECIMALS + "," +
                KEY_ANSWER+ "," +
                KEY_CARTID +
                ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        try {


            // One transaction around all inserts gives a single commit, and if reading fails
            // before setTransactionSuccessful, the endTransaction in finally rolls back every row
            // of this load.
            mDb.beginTransaction();
            reader.beginArray();

            while (reader.hasNext()) {
                // The counter goes up before the element is parsed, so the count sent with an
                // Error entry includes the element that failed.
                counter++;
                data = gson.fromJson(reader, FormQuestion.class);

                stmt.bindString(1,data.getCompany());
                stmt.bindString(2,data.getFormID());
                stmt.bindLong(3,data.getRevision());
                stmt.bindLong(4,data.getSectionID());
                stmt.bindLong(5,data.getQuestionID());
                stmt.bindString(6,data.getDescription());
                stmt.bindLong(7,data.getDisplaySeqence());
                stmt.bindLong(8,data.getMinScore());
                stmt.bindLong(9,data.getMaxScore());
                // The flag is stored as "Y" or an empty string; getQuestionArray turns it back
                // into a boolean by trimming and comparing with "Y" ignoring case.
                if(data.isAllowNAResponse())
                    stmt.bindString(10,"Y");
                else
                    stmt.bindString(10,"");
                stmt.bindString(11,data.getQuestionType());
                stmt.bindLong(12,data.getTextSize());
                stmt.bindLong(13,data.getNoOfDecimals());
                stmt.bindString(14,"");
                stmt.bindString(15,"");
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
            // Commits if setTransactionSuccessful was reached and rolls back otherwise.
            mDb.endTransaction();
        }//end try/catch

        return rv;

    }

	  /**
	   * Company and form ID are bound as arguments, while revision and section ID are ints written
	   * straight into the SQL. Each question also gets the section's description and display
	   * sequence copied from inSection, since the table does not hold them. No matching rows gives
	   * an empty list.
	   */
	  public ArrayList<FormQuestion> getQuestionArray(String inCompany,
	  String inFormId,int inRevision,FormSection inSection){
	  
	  ArrayList<FormQuestion> questionList = new ArrayList<FormQuestion>();
	  
	  Cursor c = null; String query = "SELECT * FROM " + SQLITE_TABLE +
	  " WHERE " + KEY_CMP + "=? AND " + KEY_FORMID + "=? AND " +
	  KEY_REVISION + "=" + inRevision + " AND " +
	  KEY_SECTIONID + "=" + inSection.getSectionID() +
		 " order by " + KEY_DISPLAYSEQ;

      Log.v(LOG_TAG,"sql is " + query);


	    // String.valueOf turns a null company or form ID into the text "null", so a null argument
	    // matches only rows holding that text.
	    c = mDb.rawQuery(query, new String[]{String.valueOf(inCompany), String.valueOf(inFormId)});

	  // Checking the count first keeps the do-while from reading an empty cursor, where
	  // moveToFirst would leave no current row.
	  if (c != null && c.getCount() > 0) { 
		  c.moveToFirst(); 
		  do {
	  
			  FormQuestion question = new FormQuestion(); 
			  question.setCompany(c.getString(c.getColumnIndexOrThrow(KEY_CMP)));
			  question.setFormID(c.getString(c.getColumnIndexOrThrow(KEY_FORMID)));
			  question.setRevision(c.getInt(c.getColumnIndexOrThrow(KEY_REVISION)));
			  question.setSectionID(c.getInt(c.getColumnIndexOrThrow(KEY_SECTIONID)));
			  question.setQuestionID(c.getInt(c.getColumnIndexOrThrow(KEY_QUESTIONID)));
			  question.setDescription(c.getString(c.getColumnIndexOrThrow(KEY_DESCRIPTION)));

			  String b = c.getString(c.getColumnIndexOrThrow(KEY_ALLOWNARESPONSE));

              // For example " y " gives true, while "" or "N" gives false.
              if (b.trim().equalsIgnoreCase("Y"))
			  	question.setAllowNAResponse(true);
			  else
			  	question.setAllowNAResponse(false);

			  question.setQuestionType(c.getString(c.getColumnIndexOrThrow(KEY_QUESTIONTYPE)));
			  question.setMinScore(c.getInt(c.getColumnIndexOrThrow(KEY_MINSCORE)));
			  question.setMaxScore(c.getInt(c.getColumnIndexOrThrow(KEY_MAXSCORE)));
			  question.setTextSize(c.getInt(c.getColumnIndexOrThrow(KEY_TEXTSIZE)));
			  question.setNoOfDecimals(c.getInt(c.getColumnIndexOrThrow(KEY_NOOFDECIMALS)));
			  question.setDisplaySeqence(c.getInt(c.getColumnIndexOrThrow(KEY_DISPLAYSEQ)));
              question.setSectionDesc(inSection.getDescription());
              question.setSectionSeq(inSection.getDisplaySeqence());

			  questionList.add(question);
	  
		  } while (c.moveToNext());
	  
	  }
	  
	  // The cursor is closed only after every row has been copied into the list.
	  if (c != null) c.close();
	  return questionList; }

}
