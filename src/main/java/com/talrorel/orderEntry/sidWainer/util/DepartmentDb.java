/*
 * Keeps a local SQLite table of departments keyed by company and department id, fills it from a
 * JSON stream and reads it back as lists and name lookups. The static onCreate and onUpgrade work
 * on a database handle passed in, while every instance method goes through mDb, so open must run
 * before any query or load, and close releases the helper afterwards. getAll can limit the list to
 * departments that have products at the account's location, optionally narrowed to its order
 * guide, depending on a string resource read once in the constructor.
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
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.Department;

import java.util.ArrayList;

public class DepartmentDb {
	
	private final Context mCtx;
	private static final String LOG_TAG = "DepartmentDb";

	/**
	 * Both stay null until open assigns them.
	 */
	private MyDatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Database creation sql statements
	 */
	public static final String SQLITE_TABLE = "Department";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_ID = "deptartment";
	public static final String KEY_CMP = "company";
	public static final String KEY_NAME = "name";
	public static final String KEY_TEXT = "textMessage";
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
	 * Only _id has a declared type; the other columns rely on SQLite's dynamic typing. The UNIQUE
	 * (company, deptartment) pair is what makes loadBulkData's INSERT OR REPLACE overwrite an
	 * existing department rather than add a second row.
	 */
	private static final String DATABASE_CREATE =
		"CREATE TABLE if not exists " + SQLITE_TABLE + " ("
			+ KEY_ROWID +" integer PRIMARY KEY autoincrement,"
			+ KEY_CMP + ","
			+ KEY_ID + ","
			+ KEY_NAME + ","
			+ KEY_TEXT + ","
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
			+ " UNIQUE (" + KEY_CMP + "," + KEY_ID + "));";

	public static void onCreate(SQLiteDatabase db) {
		Log.v(LOG_TAG, DATABASE_CREATE);

		db.execSQL(DATABASE_CREATE);
	}
	/**
	 * Rows are not migrated: the table is dropped and recreated empty with the current schema.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		onCreate(db);
	}

	private boolean departmentCheck = true;

	private MyPreferences myPreferences;
	
	public DepartmentDb(Context ctx){
		this.mCtx = ctx;	
		myPreferences = new MyPreferences(ctx);
		// The filter is enabled only when the resource text is "true", in any case and ignoring
		// surrounding spaces; any other text disables it.
		departmentCheck = ctx.getResources().getString(R.string.departmentCheck).trim().equalsIgnoreCase("true") ? true:false;
	}

	public DepartmentDb open() throws SQLException {
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}
	
	//*********************************************************************************
	/**
	 * Return a Cursor over the departments of the account's company, ordered by name
	 * 
	 * @return Cursor over the departments
	 * @throws SQLException if the departments could not be fetched
	 */
	public Cursor getAll(Account account) throws SQLException {

		String pbl="";
		
		// The join keeps only products listed in the account's order guide, which adds a
		// placeholder ahead of those in the WHERE clause.
		if(account.isRestrictOrderGuide()) {
			pbl=" inner join OrderGuide on ProductByLoc.company=OrderGuide.company and ProductByLoc.itemNumber=OrderGuide.item and OrderGuide.guide=? ";
		}

		String sql = "SELECT distinct(department) from ProductByLoc"+pbl+" where ProductByLoc.company=? and ProductByLoc.location=?";

		String query = "SELECT "+KEY_ROWID+","+SQLITE_TABLE+"."+KEY_CMP+","+KEY_ID+","+KEY_NAME+","+KEY_TEXT+" from "+SQLITE_TABLE+" where "+SQLITE_TABLE+"."+KEY_CMP+"=?";

		// Arguments must follow placeholder order. For example, with the filter on and a
		// restricted guide this yields [company, guide, company, location]; with the filter off it
		// is just [company].
		ArrayList<String> args = new ArrayList<String>();
		args.add(account.getCompany().trim());

		if(departmentCheck) {
			query= query+ " and "+KEY_ID+" in("+sql+") ";
			// bind values of the department sub-query, in placeholder order
			if(account.isRestrictOrderGuide()) {
				args.add(account.getOrderGuide().trim());
			}
			args.add(account.getCompany().trim());
			args.add(account.getLocation().trim());
		}

		query = query+" order by name";


		Log.v(LOG_TAG,query);

		Cursor mCursor =

			mDb.rawQuery(query, args.toArray(new String[0]));
		// The cursor is left on its first row and returned open, so the caller must close it.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		Log.v(LOG_TAG,"cursor count "+mCursor.getCount());
		return mCursor;

	}

	/**
	 * Logs the department column of the first Product row for the account's company and closes the
	 * cursor; nothing is returned.
	 */
	public void testScript(Account account) throws SQLException {
		String query = "SELECT *  from Product where company=?";

		Log.v(LOG_TAG,query);

		Cursor mCursor =

				mDb.rawQuery(query, new String[]{account.getCompany().trim()});
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				Log.v(LOG_TAG,mCursor.getString(mCursor.getColumnIndexOrThrow("department")));
			}
			mCursor.close();
		}
	}
	
	public boolean deleteAllItems() {
		int doneDelete =mDb.delete(DepartmentDb.SQLITE_TABLE, null, null);
		Log.v(LOG_TAG,Integer.toString(doneDelete));
		// True only when at least one row was removed.
		return doneDelete > 0;
	}


	public String loadBulkData(JsonReader reader){
		String success="";

		Gson inInputGson= new Gson();

		// Compiled once and rebound for every array element; extra1 to extra3 are written as empty
		// strings.
		SQLiteStatement stmt=mDb.compileStatement("INSERT OR REPLACE into "+SQLITE_TABLE+"("+KEY_CMP+","+KEY_ID+","+KEY_NAME+","+KEY_TEXT+","+KEY_EXTRA1+","+KEY_EXTRA2+","+KEY_EXTRA3+") VALUES(?,?,?,?,?,?,?)");

		int counter=0;

		mDb.beginTransaction();
		try {

			Log.v(LOG_TAG,"Start");

			// A "departmentList" key seen before "success" has its inserts wiped by the delete
			// that "success" triggers.
			reader.beginObject();

			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("success")) {
					if(reader.nextBoolean()){

						// The delete runs inside the open transaction, so it is undone unless the
						// transaction is later marked successful.
						deleteAllItems();

					}
					else{	//log out if not successful
						// Returning here still runs the finally block, which ends the transaction
						// unmarked and rolls back the delete.
						success="login";
						return success;
					}
				}
				else if (name.equals("departmentList")) {

					reader.beginArray();

					while (reader.hasNext()) {
						counter+=1;
						Department inItem = inInputGson.fromJson(reader, Department.class);

							stmt.bindString(1, inItem.getCompany());
							stmt.bindString(2, inItem.getId());
							stmt.bindString(3, inItem.getName());
							stmt.bindString(4, inItem.getDivText());
							stmt.bindString(5, "");
							stmt.bindString(6, "");
							stmt.bindString(7, "");

							stmt.execute();


					}

					// The transaction is marked only after a department array is read, so a stream
					// without "departmentList" rolls back everything, including the delete.
					mDb.setTransactionSuccessful();

					reader.endArray();
				}
				else {
					// Unknown keys are skipped whole, nested content included.
					reader.skipValue();
				}
			}

			reader.endObject();

			reader.close();

			success="true";
			Log.v(LOG_TAG,"Done");
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"End",counter,false,mCtx);
		} catch (Exception e) {
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService(SQLITE_TABLE,"Error",counter,false,mCtx);
			// On failure the method returns the empty string and the product sync flag is cleared.
			myPreferences.setProductSyncSuccess(false);
		}
		finally	{

			// Commits only if setTransactionSuccessful was reached; otherwise all inserts and the
			// delete are rolled back.
			mDb.endTransaction();
		}


		return success;
	}

	/**
	 * Returns the empty string when no department matches the company and id.
	 */
	public String getDepartmentName(String cmp, String departmentId){

		String name="";

		String sql= "SELECT "+KEY_NAME+" FROM "+SQLITE_TABLE+" WHERE deptartment=? and company= ?";

		Cursor mCursor =

				mDb.rawQuery(sql, new String[]{String.valueOf(departmentId), String.valueOf(cmp)});
		if (mCursor != null) {
			if (mCursor.moveToFirst()) {
				name=mCursor.getString(mCursor.getColumnIndexOrThrow(DepartmentDb.KEY_NAME));
			}
			mCursor.close();
		}

		return name;
	}
}
