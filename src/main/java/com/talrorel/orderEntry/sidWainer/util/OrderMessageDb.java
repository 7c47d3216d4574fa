/*
 * Keeps synced order messages in an SQLite FTS4 full-text table so they can be searched by message
 * type and by words in the title and body. A caller opens it with open(), which gets a writable
 * database from MyDatabaseHelper. It then feeds a server JSON stream to loadBulkData, queries with
 * getMessageInfo or checkMessageExist, and calls close() when finished. loadBulkData streams the
 * message list one object at a time through Gson, replacing any stored row with the same msgID
 * inside a single transaction. The static onCreate and onUpgrade work only on the database they
 * are given.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.OrderMessage;

public class OrderMessageDb {

    private static final String LOG_TAG = "OrderMessageDb";

    public static final String KEY_TOUSER = "toUser";
    public static final String KEY_MSGID = "msgID";
    public static final String KEY_MSGTYPE = "msgType";
    public static final String KEY_MSGTITLE = "msgTitle";
    public static final String KEY_MSGCONTENT = "msgMessage";
    public static final String KEY_MSGSTATUS = "msgStatus";
    public static final String KEY_MSGDATE = "msgDate";
    public static final String KEY_FROMUSER = "fromUser";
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
     * Holds the title and message text joined by a space; loadBulkData writes it and
     * getMessageInfo searches it.
     */
    public static final String KEY_SEARCHDATA = "searchData";

    public static final String FTS_VIRTUAL_TABLE = "OrderMessageDb";

    private static final String DATABASE_CREATE =
            "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts4(" +
                    KEY_TOUSER + "," +
                    KEY_MSGID + "," +
                    KEY_MSGTYPE + "," +
                    KEY_MSGTITLE + "," +
                    KEY_MSGCONTENT + "," +
                    KEY_MSGSTATUS + "," +
                    KEY_MSGDATE + "," +
                    KEY_FROMUSER + "," +
                    KEY_EXTRA1 + "," +
                    KEY_EXTRA2 + "," +
                    KEY_EXTRA3 + "," +
                    KEY_EXTRA4 + "," +
                    KEY_EXTRA5 + "," +
                    KEY_EXTRA6 + "," +
                    KEY_EXTRA7 + "," +
                    KEY_EXTRA8 + "," +
                    KEY_EXTRA9 + "," +
                    KEY_EXTRA10 + "," +
                    KEY_SEARCHDATA +
                    " UNIQUE (" + KEY_MSGID + "));";


    private final Context mCtx;

    /**
     * Null until open() runs, and all instance queries need it.
     */
    private SQLiteDatabase mDb;
    private MyDatabaseHelper mDbHelper;

    public OrderMessageDb(Context ctx) {
        this.mCtx = ctx;
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, OrderMessageDb.DATABASE_CREATE);
        db.execSQL(OrderMessageDb.DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // Recreating the table on any version change discards all stored messages.
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);
    }

    public OrderMessageDb open() throws SQLException {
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
     * Returns true only when at least one row was deleted, so an empty table yields false.
     * loadBulkData also calls this when the server sends a syncDate of 0.
     */
    public boolean deleteAllItems() {
        int doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
        return doneDelete > 0;
    }

    /**
     * Returns "true" when the whole object was consumed, "login" when the server reports success
     * false, and "" when any exception is caught and logged. Both statements are compiled once and
     * rebound for every message. The finally block closes them and the reader on every path,
     * including the early "login" return.
     */
    public String loadBulkData(JsonReader reader) {
        String isSave = "";
        Gson gson = new Gson();

        String insertSQL = "INSERT OR REPLACE into OrderMessageDb(" + KEY_TOUSER + "," + KEY_MSGID + "," + KEY_MSGTYPE + ","
                + KEY_MSGTITLE + "," + KEY_MSGCONTENT + "," + KEY_MSGSTATUS + "," + KEY_MSGDATE + "," + KEY_FROMUSER
                + "," + KEY_SEARCHDATA + ") VALUES(?,?,?,?,?,?,?,?,?)";
        SQLiteStatement statement = mDb.compileStatement(insertSQL);
        // Deleting by msgID before each insert keeps at most one row per message, so a message
        // sent again updates its stored copy.
        SQLiteStatement deleteStatement = mDb.compileStatement("DELETE FROM " + FTS_VIRTUAL_TABLE
                + " WHERE " + KEY_MSGID + " = ?");
        try {

            Log.v(LOG_TAG, "Start");
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("success")) {
                    if (!reader.nextBoolean()) {
                        isSave = "login";
                        // Returning here skips the rest of the stream; the finally block still
                        // closes both statements and the reader.
                        return isSave;
                    }
                } else if (name.equals("syncDate")) {
                    long serverTime = reader.nextLong();
                    // A sync time of 0 clears the table before the list is read, giving a full
                    // refresh. This delete runs outside the list transaction below.
                    if (serverTime == 0) {
                        deleteAllItems();
                    }
                } else if (name.equals("startTime")) {
                    // The start time is read only to move the reader past it.
                    reader.nextString();
                } else if (name.equals("messageList")) {
                    reader.beginArray();
                    // One transaction covers the whole list. If parsing or binding fails part way,
                    // setTransactionSuccessful is never reached, so every delete and insert from
                    // this list is rolled back.
                    mDb.beginTransaction();
                    try {
                    while (reader.hasNext()) {

                        // Gson reads exactly one array element from the shared reader and leaves
                        // it positioned at the next element.
                        OrderMessage message = gson.fromJson(reader, OrderMessage.class);
                        String searchContent = message.getMsgTitle() + " " + message.getMsgMessage();

                        deleteStatement.bindString(1, message.getMsgID());
                        deleteStatement.execute();
                        // Every getter must return a non-null value, because bindString rejects
                        // null. One missing field makes the whole list fail and roll back.
                        statement.bindString(1, message.getToUser());
                        statement.bindString(2, message.getMsgID());
                        statement.bindString(3, message.getMsgType());
                        statement.bindString(4, message.getMsgTitle());
                        statement.bindString(5, message.getMsgMessage());
                        statement.bindString(6, message.getMsgStatus());
                        statement.bindString(7, S2kUtility.convertMessageDate(message.getMsgDate()));
                        statement.bindString(8, message.getFromUser());
                        statement.bindString(9, searchContent);
                        statement.execute();
                    }
                    mDb.setTransactionSuccessful();
                    } finally {
                        mDb.endTransaction();
                    }
                    reader.endArray();

                } else {
                    // Unknown keys are skipped, so extra server fields do not stop parsing.
                    reader.skipValue();
                }

            }
            reader.endObject();
            reader.close();

            isSave = "true";

            Log.v(LOG_TAG, "Done");
            return isSave;
        } catch (Exception ex) {
            Log.w(LOG_TAG, ex);
        } finally {
            statement.close();
            deleteStatement.close();
            try {
                reader.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, e);
            }
        }

        return isSave;
    }

    /**
     * Builds an FTS MATCH expression from the two filters. A blank type adds no type term, and a
     * search text of "*" adds no text term. For type "A" and text "pump" the expression is
     * "msgType:A searchData:pump ", and FTS requires both terms to match. Both arguments must be
     * non-null.
     */
    public Cursor getMessageInfo(String searchText, String tosearchMsgType) {
        Cursor mCursor;
        String finalSearch = "";


        if (!tosearchMsgType.trim().equals("")) {
            String tmp = KEY_MSGTYPE + ":" + tosearchMsgType + " ";
            finalSearch += tmp;
        }
        if (!searchText.trim().equalsIgnoreCase("*")) {
            String tmp = KEY_SEARCHDATA + ":" + searchText + " ";
            finalSearch += tmp;
        }
        // docid is exposed as _id because Android's CursorAdapter requires a column with that
        // name.
        String columnArray = "OrderMessageDb." +
                "docid as _id," +
                OrderMessageDb.KEY_TOUSER + "," +
                OrderMessageDb.KEY_MSGID + "," +
                OrderMessageDb.KEY_MSGTYPE + "," +
                OrderMessageDb.KEY_MSGTITLE + "," +
                OrderMessageDb.KEY_MSGCONTENT + "," +
                OrderMessageDb.KEY_MSGSTATUS + "," +
                OrderMessageDb.KEY_MSGDATE + "," +
                OrderMessageDb.KEY_FROMUSER;
        String query = "";
        String[] selectionArgs = null;
        // With neither filter, every message is returned.
        if (finalSearch.trim().equals("")) {
            query = "SELECT " + columnArray + " FROM " + FTS_VIRTUAL_TABLE;
        } else {
            query = "SELECT " + columnArray + " FROM " + FTS_VIRTUAL_TABLE + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH ?";
            // The expression is bound as a parameter, so filter text cannot change the SQL itself,
            // but it is still parsed as FTS query syntax.
            selectionArgs = new String[]{finalSearch};
        }
        Log.v(LOG_TAG, query);
        mCursor = mDb.rawQuery(query, selectionArgs);
        if (mCursor != null) {
            // The cursor is returned open and moved to its first row; the caller owns it and must
            // close it.
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Reports whether the table holds any row at all, using the row count of a full select.
     */
    public boolean checkMessageExist() {
        boolean exist = false;
        Cursor cursor = null;
        String query = "SELECT *" +
                " FROM " + FTS_VIRTUAL_TABLE;
        cursor = mDb.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            exist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exist;
    }
}
