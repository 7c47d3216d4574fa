package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper3 extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "S2kMobileDatabase3";
	private static final int DATABASE_VERSION = 6;
 
	//CONSTRUCTOR
	public MyDatabaseHelper3(Context context) {
		// This is its own database file. This helper keeps no context, so an upgrade resets no
		// sync dates.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

    //CALLED FIRST TIME DATABASE IS TALKED TO
    @Override
	public void onCreate(SQLiteDatabase db) {
		GPSLocationDb.onCreate(db);
	}

    //CALLED IF CURRENT DATABASE VERSION ARE DIFFERENT
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		GPSLocationDb.onUpgrade(db, oldVersion, newVersion);
	}
}
