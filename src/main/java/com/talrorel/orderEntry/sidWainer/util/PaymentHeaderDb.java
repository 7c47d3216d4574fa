/*
 * Keeps a local full-text-searchable copy of payment history headers and fills it from a streamed
 * sync response. open must be called before the data methods, because it sets the database field
 * that deleteAllItems, loadBulkData and getHeaderList use without a null check. loadBulkData reads
 * a JSON object: its success flag clears the table, and its payment list is inserted row by row,
 * with each header's detail list stored as one JSON string. getHeaderList runs an FTS MATCH on
 * company, customer and an optional search term. It then turns the stored detail strings back into
 * objects.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.objects.PaymentHistoryDetail;
import com.talrorel.orderEntry.sidWainer.objects.PaymentHistoryHeader;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PaymentHeaderDb {

    public static final String FTS_VIRTUAL_TABLE = "PaymentHeader";

    public static final String KEY_COMPANY = "company";
    public static final String KEY_CUSTOMER = "customer";
    public static final String KEY_CHECK = "checkNo";
    public static final String KEY_CHECKDATE = "checkDate";
    public static final String KEY_CHECKAMT = "checkAmt";
    public static final String KEY_SEARCH = "search";
    public static final String KEY_PAYMENTDETAIL = "paymentDetail";
    /**
     * An FTS4 virtual table, so its columns carry no declared types, keys or unique constraints.
     * INSERT OR REPLACE therefore never finds a row to replace, and each load appends new rows.
     * This is why loadBulkData clears the table when the success flag is true.
     */
    private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE + " USING fts4(" +
            KEY_COMPANY + "," + KEY_CUSTOMER + "," + KEY_CHECK + "," + KEY_CHECKDATE + "," + KEY_CHECKAMT + "," + KEY_SEARCH + "," + KEY_PAYMENTDETAIL + ")";

    public static final String LOG_TAG = "PaymentHeaderDb";
    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;


    public PaymentHeaderDb(Context ctx) {
        this.mCtx = ctx;
    }


    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops instead of migrating, so stored headers are gone until loadBulkData runs again.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);

    }


    /**
     * Builds a new helper on each call and keeps its writable database in mDb.
     */
    public PaymentHeaderDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * The helper is null only if open was never called. mDb itself is left set after closing.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }


    /**
     * Removes every row with an unconditional delete. It returns true only when at least one row
     * existed, so an empty table gives false.
     */
    public boolean deleteAllItems() {

        int iCnt = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG, "delete payment header db " + Integer.toString(iCnt));
        return iCnt > 0;

    }


    /**
     * Process list of items to sync. Return value indicated sync status.
     */
    public String loadBulkData(JsonReader reader) {
        // Stays empty if an exception is caught, becomes login when the server reports failure,
        // and becomes true otherwise.
        String ret = "";
        Log.v(LOG_TAG, "start load data ");
        Gson gson = new Gson();


        String sql = "INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE + "("
                + KEY_COMPANY + ","
                + KEY_CUSTOMER + ","
                + KEY_CHECK + ","
                + KEY_CHECKDATE + ","
                + KEY_CHECKAMT + ","
                + KEY_SEARCH + ","
                + KEY_PAYMENTDETAIL
                + ") VALUES(?,?,?,?,?,?,?)";
        Log.v(LOG_TAG, "sql is " + sql);
        // One compiled statement is reused for every row. Each bind overwrites the previous row's
        // value at that index before execute.
        SQLiteStatement statement = mDb.compileStatement(sql);


        try {
            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("success")) {

                    // A true flag clears the table before rows arrive, which holds only if success
                    // precedes paymentHistoryList in the stream. A false flag stops the loop with
                    // login.
                    if (reader.nextBoolean()) {
                        deleteAllItems();
                    } else {
                        ret = "login";
                        break;
                    }

                } else if (name.equals("paymentHistoryList")) {

                    reader.beginArray();
                    // The transaction covers only the array. If any row throws, the catch ends it
                    // without marking success, so the whole list rolls back.
                    mDb.beginTransaction();
                    while (reader.hasNext()) {
                        PaymentHistoryHeader mOrderHeader = gson.fromJson(reader, PaymentHistoryHeader.class);

                        // Builds the free-text column from check number, amount and each invoice,
                        // each followed by a space. For check 1001, amount 250.00 and invoices A1
                        // and A2 it becomes "1001 250.00 A1 A2 ".
                        String search = mOrderHeader.getCheck() + " " + mOrderHeader.getCheckAmount() + " ";
                        // bindString rejects null, so a header missing any of these fields throws
                        // and fails the load.
                        statement.bindString(1, mOrderHeader.getCompany());
                        statement.bindString(2, mOrderHeader.getCustomer());
                        statement.bindString(3, mOrderHeader.getCheck());
                        statement.bindString(4, mOrderHeader.getCheckDate());
                        statement.bindString(5, mOrderHeader.getCheckAmount());


                        ArrayList<PaymentHistoryDetail> myPaymentDetailList = mOrderHeader.getDetaiList();
                        for (PaymentHistoryDetail mOrderDetail : myPaymentDetailList) {
                            search = search + mOrderDetail.getInvoice() + " ";
                        }

                        // Details are stored as a JSON array string so getHeaderList can rebuild
                        // them with a matching TypeToken.
                        String headerDetaiList = new Gson().toJson(myPaymentDetailList);
                        statement.bindString(6, search);
                        statement.bindString(7, headerDetaiList);

                        statement.execute();
                    }
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();
                    reader.endArray();
                }

                else {
                    reader.skipValue();
                }

            }
            reader.endObject();
            reader.close();
            // A login result is kept. Otherwise reaching this point means the whole object was
            // read and closed.
            if (!ret.equals("login")) {
                ret = "true";
            }
            Log.v(LOG_TAG, "Done");

        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            // Only the array transaction can be open here. ret keeps its current value, so a
            // failure returns an empty string, or login if that was already set.
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }
        }
        // Sits after the try instead of in a finally, and is reached on both the success and the
        // failure path.
        statement.close();
        Log.v(LOG_TAG, "Done");
        return ret;

    }

    public ArrayList<PaymentHistoryHeader> getHeaderList(String company, String customer, String key) {

        ArrayList<PaymentHistoryHeader> orderHeaderList = new ArrayList<PaymentHistoryHeader>();


        String matchQuery;
        // An asterisk, with surrounding spaces ignored, drops the search filter and lists every
        // payment for the company and customer. Otherwise, for company 01, customer C100 and key
        // 1234, the text is "company:01  customer:C100 search:1234". FTS requires all of these
        // terms, and a column prefix applies only to the word right after it.
        if (!key.trim().equalsIgnoreCase("*")) {
            matchQuery = "company:" + company + "  " + "customer:" + customer + " search:" + key;
        } else {
            matchQuery = "company:" + company + "  " + "customer:" + customer;
        }
        String sqlQuery = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH ?";

        // The match text goes in as a bound argument instead of being spliced into the SQL.
        Cursor mCursor = mDb.rawQuery(sqlQuery, new String[]{matchQuery});
        int count;
        try {
            // getCount fills the cursor window and so actually runs the query. A malformed match
            // expression surfaces here, and the method then returns an empty list.
            count = mCursor.getCount();
        } catch (SQLException e) {
            Log.w(LOG_TAG, e);
            mCursor.close();
            return orderHeaderList;
        }

        if ((mCursor != null) && (count > 0)) {
            mCursor.moveToFirst();

            do {
                // Each matched row yields a real header followed by one dummy header per detail,
                // each dummy holding a single-element detail list. A payment with two invoices
                // adds three entries in that order.
                PaymentHistoryHeader mPaymentHistoryHeader = new PaymentHistoryHeader();
                mPaymentHistoryHeader.setDummyHeader(false);

                mPaymentHistoryHeader.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_COMPANY)));
                mPaymentHistoryHeader.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CUSTOMER)));
                mPaymentHistoryHeader.setCheck(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CHECK)));
                mPaymentHistoryHeader.setCheckDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CHECKDATE)));
                mPaymentHistoryHeader.setCheckAmount(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CHECKAMT)));

                String paymentDetailJson = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PAYMENTDETAIL));
                Type listType = new TypeToken<ArrayList<PaymentHistoryDetail>>() {
                }.getType();

                // Rebuilds the typed detail list from the JSON string written by loadBulkData.
                ArrayList<PaymentHistoryDetail> tempoOrderDetailDetail = new Gson().fromJson(paymentDetailJson, listType);

                mPaymentHistoryHeader.setDetaiList(tempoOrderDetailDetail);

                // add header to list
                orderHeaderList.add(mPaymentHistoryHeader);

                // add detail if exist.
                if (tempoOrderDetailDetail.size() > 0) {
                    for (PaymentHistoryDetail mOrderDetail : tempoOrderDetailDetail) {

                        PaymentHistoryHeader temp = new PaymentHistoryHeader();
                        temp.setDummyHeader(true);
                        ArrayList<PaymentHistoryDetail> listDetail = new ArrayList<PaymentHistoryDetail>();
                        listDetail.add(mOrderDetail);
                        temp.setDetaiList(listDetail);
                        orderHeaderList.add(temp);
                    }
                }

            } while (mCursor.moveToNext());

        }

        // Logs the number of matched rows, not the size of the returned list, which also counts
        // the dummy headers.
        Log.v(LOG_TAG, "header list count " + mCursor.getCount());
        mCursor.close();
        return orderHeaderList;
    }
}
