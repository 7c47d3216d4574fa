/*
 * Stores customer account notes in an SQLite FTS4 virtual table and serves them for searching and
 * syncing. loadBulkData streams a server JSON response and inserts its notes with a blank status,
 * while insertAccountNote writes a locally created note with its own status and a blank note id.
 * Rows with status 'A' are read by getUnsyncedAccountNotes; after upload updateSyncedNotesStatus
 * marks them 'P' and deletes every 'P' row. Lookups filter by company and customer through FTS
 * MATCH terms of the form column:value. Instance methods need open() first and close() afterwards,
 * while the static onCreate and onUpgrade work on a database handle passed in.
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
import com.talrorel.orderEntry.sidWainer.objects.AccountNote;

import java.util.ArrayList;
import java.util.Iterator;

//Full Text Search query

public class AccountNoteDb {
    // Database table
    public static final String FTS_VIRTUAL_TABLE = "AccountNote";
    /**
     * Status values used here: 'A' marks a note still to upload, 'P' marks one about to be
     * deleted, and server-loaded notes get a blank status.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_DATE = "date";
    public static final String KEY_TIME = "time";
    public static final String KEY_USER= "user";
    public static final String KEY_NOTEID= "noteId";
    public static final String KEY_RECORDTYPE= "recordType";
    public static final String KEY_EXTRA1= "extra1";
    public static final String KEY_EXTRA2= "extra2";
    public static final String KEY_EXTRA3= "extra3";
    public static final String KEY_EXTRA4= "extra4";
    public static final String KEY_EXTRA5= "extra5";
    public static final String KEY_EXTRA6= "extra6";
    public static final String KEY_EXTRA7= "extra7";
    public static final String KEY_EXTRA8= "extra8";
    public static final String KEY_EXTRA9= "extra9";
    public static final String KEY_EXTRA10= "extra10";

    /**
     * Holds the trimmed comment text; getAccountNoteList applies the user's prefix search to this
     * column only.
     */
    public static final String KEY_SEARCH= "search";

    /**
     * FTS4 ignores declared types, so columns are listed bare and rows are keyed only by the
     * implicit docid, which queries read back as _id; the extra columns are created but no method
     * here writes them.
     */
    private static final String DATABASE_CREATE =
            "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts4(" +
                    KEY_STATUS + "," + KEY_CMP + "," + KEY_CUST + "," + KEY_COMMENT + "," +
                    KEY_DATE + "," + KEY_TIME + "," + KEY_USER + "," + KEY_NOTEID + "," +
                    KEY_RECORDTYPE + "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," +
                    KEY_EXTRA4 + "," + KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," +
                    KEY_EXTRA8 + "," + KEY_EXTRA9 + "," + KEY_EXTRA10 + "," +KEY_SEARCH+ ")";

    private static final String LOG_TAG = "AccountNoteDb";
    private final Context mCtx;
    private MyPreferences myPreferences;
    private MyDatabaseHelper mDbHelper;
    /**
     * Null until open() is called; every instance method except close() uses it.
     */
    private SQLiteDatabase mDb;

    public AccountNoteDb (Context ctx) {
        mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
    }

    public static void onCreate(SQLiteDatabase database) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Any version change drops every row, including status 'A' notes not yet uploaded, and
        // recreates an empty table.
        database.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(database);
    }

    /**
     * Each call creates a new MyDatabaseHelper, and getWritableDatabase can throw SQLException
     * when the database cannot be opened.
     */
    public AccountNoteDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Does nothing when open() was never called.
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItems()
    {
        int dA = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v("AccountNoteDb",Integer.toString(dA));
        // Returns true only when at least one row was removed, so an already empty table gives
        // false.
        return dA > 0;
    }

    /**
     * Reads a JSON object whose recognised keys are success, syncDate, startTime and
     * accountNotesList; others are skipped. Returns "login" when success is false, "true" after
     * the whole object is read, and "" after any exception, which also records an Error sync entry
     * and clears the master sync flag.
     */
    public String loadBulkData(JsonReader reader)
    {
        String isSuccess = "";

        Gson gson = new Gson();
        // No docid is bound, so each execute adds a row under a new docid; earlier rows go only
        // through a full reload or the status-based deletes.
        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into "+FTS_VIRTUAL_TABLE+"("+KEY_STATUS+", "+KEY_CMP+", "+KEY_CUST+", "+KEY_COMMENT+", "+KEY_DATE+", "+
                KEY_TIME+", "+KEY_USER+", "+KEY_NOTEID+", "+KEY_RECORDTYPE+", "+KEY_SEARCH+")" +"VALUES(?,?,?,?,?,?,?,?,?,?)");
        int cnt=0;
        try{
            Log.v(LOG_TAG,"Start");
            reader.beginObject();
            String name;
            while (reader.hasNext())
            {
                name = reader.nextName();
                if (name.equals("success")) {
                    if (!reader.nextBoolean()) {
                        isSuccess = "login";
                        // Returning here leaves the rest of the stream unread; the finally block
                        // still closes the statement.
                        reader.close();
                        return isSuccess;
                    }
                } else if (name.equals("syncDate")) {
                    String syncDt = reader.nextString().trim();
                    // Both "" and "0" give 0; a non-numeric value throws NumberFormatException,
                    // which the outer catch turns into a "" result.
                    long delDt = syncDt.isEmpty() ? 0L : Long.valueOf(syncDt.trim());
                    // An empty sync date means a full reload
                    if (delDt == 0L) {
                        // Keys are handled in stream order, so this wipe precedes the inserts only
                        // when syncDate arrives before accountNotesList.
                        deleteAllItems();
                    }
                }else if (name.equals("startTime")) {
                    String startTm = reader.nextString();
                    // The stored sync date advances only while the master sync flag is still set,
                    // so an earlier failure in the same sync leaves the previous date in place.
                    if(myPreferences.isMasterSyncSuccess()) {
                        myPreferences.setAccountNoteSyncDate(startTm);
                    }
                }else if (name.equals("accountNotesList")) {
                    reader.beginArray();
                    // An exception mid-array ends the transaction without
                    // setTransactionSuccessful, rolling back every note of this array before the
                    // outer catch runs.
                    mDb.beginTransaction();
                    try {
                    while (reader.hasNext()) {
                        // Counts notes attempted, including one that fails, and is reported in
                        // both the End and Error history entries.
                        cnt++;
                        AccountNote note = gson.fromJson(reader, AccountNote.class);

                        String sText = note.getComment().trim();

                        // Server notes get a blank status so checkUnsyncedNoteExist and
                        // getUnsyncedAccountNotes never pick them up.
                        stmt.bindString(1, "");
                        stmt.bindString(2, note.getCompany());
                        stmt.bindString(3, note.getCustomer());
                        stmt.bindString(4, note.getComment());
                        stmt.bindString(5, note.getDate());
                        stmt.bindString(6, note.getTime());
                        stmt.bindString(7, note.getUser());
                        stmt.bindString(8, note.getNotesId());
                        stmt.bindString(9, note.getRecordType());
                        stmt.bindString(10, sText.trim());//search Field
                        stmt.execute();
                    }
                    mDb.setTransactionSuccessful();
                    } finally {
                        mDb.endTransaction();
                    }
                    reader.endArray();

                    S2kUtility.startWriteSyncHistoryService("AccountNote", "End", cnt, false, mCtx);
                }else {

                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            isSuccess="true";
            Log.v("AccountNoteDb","Done");
        }
        catch (Exception e)
        {
            Log.w(LOG_TAG,e);
            S2kUtility.startWriteSyncHistoryService("AccountNote", "Error", cnt, false, mCtx);
            myPreferences.setMasterSyncSuccess(false);
        }
        finally {
            stmt.close();
        }
        return isSuccess;
    }

    /**
     * Builds a MATCH expression; e.g. company "01", customer "77" and search "pipe" give
     * "company:01 customer:77 search:pipe*", requiring all terms, with the last one a prefix
     * match; a blank search leaves only the company and customer terms.
     */
    public Cursor getAccountNoteList(String company,String customer,String searchString) {
        String match = KEY_CMP+":"+company+" "+
                KEY_CUST+":"+customer+(!searchString.trim().isEmpty() ? " "+KEY_SEARCH+":"+searchString.trim()+"*" : "");
        String query = "SELECT docid as _id,"+KEY_COMMENT+","+KEY_DATE+","+KEY_TIME+" FROM "
                + FTS_VIRTUAL_TABLE + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH ?" +
                " order by "+KEY_DATE+" desc,"+KEY_TIME+" desc";
        // The match text is bound as a parameter; the cursor is returned open and moved to its
        // first row only when it has rows, so the caller must close it.
        Cursor cr = mDb.rawQuery(query,new String[]{match});
        if(cr != null && cr.getCount() > 0) {
            cr.moveToFirst();
        }
       return cr;
    }

    /**
     * Writes one local note in its own transaction; any error is logged and swallowed, so the
     * caller gets no sign of failure.
     */
    public void insertAccountNote(AccountNote note)
    {
        try {
            mDb.beginTransaction();
            SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into "+FTS_VIRTUAL_TABLE+"("+KEY_STATUS+", "+KEY_CMP+", "+KEY_CUST+", "+KEY_COMMENT+", "+KEY_DATE+", "+
                    KEY_TIME+", "+KEY_USER+", "+KEY_NOTEID+", "+KEY_RECORDTYPE+", "+KEY_SEARCH+")" +"VALUES(?,?,?,?,?,?,?,?,?,?)");
            String sText = note.getComment().trim();

            stmt.bindString(1,note.getStatus());
            stmt.bindString(2,note.getCompany());
            stmt.bindString(3,note.getCustomer());
            stmt.bindString(4,note.getComment());
            stmt.bindString(5,note.getDate());
            stmt.bindString(6,note.getTime());
            stmt.bindString(7,note.getUser());
            // Local notes are stored with a blank note id, and getUnsyncedAccountNotes also
            // returns them with a blank id.
            stmt.bindString(8,"");
            stmt.bindString(9,note.getRecordType());
            stmt.bindString(10,sText.trim());//search Field

            stmt.execute();

            mDb.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Log.w(LOG_TAG,e);
        }
        finally {
            mDb.endTransaction();
        }
    }

    /**
     * Returns an empty list when no row has status 'A'; each note's rowId holds its docid, which
     * updateSyncedNotesStatus uses to mark it.
     */
    public ArrayList<AccountNote> getUnsyncedAccountNotes() {
        ArrayList<AccountNote> list = new ArrayList<>();
        String unquery = "SELECT docid as _id,"+KEY_STATUS+","+KEY_CMP+","+KEY_CUST+","+KEY_COMMENT+","+KEY_DATE+","+KEY_TIME+","+
                KEY_USER+","+KEY_RECORDTYPE+" FROM "+ AccountNoteDb.FTS_VIRTUAL_TABLE+
                " WHERE "+KEY_STATUS+"='A'";
        Cursor cR1 = mDb.rawQuery(unquery, null);
        if (cR1 != null && cR1.getCount() > 0) {
            cR1.moveToFirst();
            do {
                AccountNote note = new AccountNote();
                note.setRowId(cR1.getString(cR1.getColumnIndexOrThrow("_id")));
                note.setStatus(cR1.getString(cR1.getColumnIndexOrThrow(KEY_STATUS)));
                note.setCompany(cR1.getString(cR1.getColumnIndexOrThrow(KEY_CMP)));
                note.setCustomer(cR1.getString(cR1.getColumnIndexOrThrow(KEY_CUST)));
                note.setComment(cR1.getString(cR1.getColumnIndexOrThrow(KEY_COMMENT)));
                note.setDate(cR1.getString(cR1.getColumnIndexOrThrow(KEY_DATE)));
                note.setTime(cR1.getString(cR1.getColumnIndexOrThrow(KEY_TIME)));
                note.setUser(cR1.getString(cR1.getColumnIndexOrThrow(KEY_USER)));
                note.setNotesId("");
                note.setRecordType(cR1.getString(cR1.getColumnIndexOrThrow(KEY_RECORDTYPE)));

                list.add(note);
            } while (cR1.moveToNext());
        }
        if (cR1 != null) {
            cR1.close();
        }
        return list;
    }

    public boolean checkUnsyncedNoteExist() {
        boolean returnValue = false;

        String query = "SELECT  * FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_STATUS + "='A'";
        Cursor c = mDb.rawQuery(query, null);
        // True when at least one row has status 'A'.
        if (c != null && c.getCount() > 0) {
            returnValue = true;
        }
        if (c != null) {
            c.close();
        }
        return returnValue;
    }

    /**
     * Marks each listed docid 'P', then deletes every 'P' row, so the listed notes are removed;
     * 'A' notes added after the list was read stay, and an empty list still clears any leftover
     * 'P' rows.
     */
    public void updateSyncedNotesStatus(ArrayList<AccountNote> sList)
    {
        Iterator<AccountNote> iterator = sList.iterator();
        while (iterator.hasNext())
        {
            String query = "UPDATE "+ FTS_VIRTUAL_TABLE + " SET "+KEY_STATUS+"='P' where docid='" + iterator.next().getRowId()+"'";
            mDb.execSQL(query);
        }
        deleteSyncedNotes();
    }

    private void deleteSyncedNotes()
    {
        String query = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_STATUS + "='P'";
        mDb.execSQL(query);
    }

    public String getMaxNoteId(String company,String customer)
    {
        String notesId = "";
        String query = "SELECT MAX("+KEY_NOTEID+") as noteId FROM "+FTS_VIRTUAL_TABLE +
                " WHERE "+FTS_VIRTUAL_TABLE+ " MATCH ?";
        // MAX always returns one row, so when no notes match, the column is SQL NULL and getString
        // yields null rather than "".
        Cursor cR = mDb.rawQuery(query,new String[]{
                KEY_CMP + ":" + company + " "+
                KEY_CUST + ":" + customer});
        if(cR != null && cR.getCount() > 0)
        {
            cR.moveToFirst();
            notesId = cR.getString(cR.getColumnIndexOrThrow(KEY_NOTEID));
            Log.v(LOG_TAG,"max notes id "+notesId);
        }
        if (cR != null) {
            cR.close();
        }
        return notesId;
    }
}
