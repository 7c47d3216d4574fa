/*
 * Opens the inquiry SQLite database and hands table creation and upgrades to OrderInquiryDb and
 * then OrderInquiryDetailDb, in that order.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InquiryDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "S2kInquiryDatabase";

    // Database version must be incremented when database is changed
    private static final int DATABASE_VERSION = 1;
    private Context myContext;

    public InquiryDatabaseHelper(Context context) {
        // Android calls onCreate on first open and onUpgrade when the stored version is lower than
        // DATABASE_VERSION, so raising that constant is what runs both upgrade hooks.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OrderInquiryDb.onCreate(db);
        OrderInquiryDetailDb.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OrderInquiryDb.onUpgrade(db, oldVersion, newVersion);
        OrderInquiryDetailDb.onUpgrade(db, oldVersion, newVersion);

    }

}
