/*
 * Keeps a second SQLite file for eight tables, creating and upgrading them through each table
 * class's static onCreate and onUpgrade, as MyDatabaseHelper does for the main file. Its stored
 * version is tracked separately, so each file runs onUpgrade only when its own stored version
 * differs from its own DATABASE_VERSION.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper1 extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "S2kMobileDatabase1";
	private static final int DATABASE_VERSION = 6;
	private Context myContext;
 
	//CONSTRUCTOR
	public MyDatabaseHelper1(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}

    //CALLED FIRST TIME DATABASE IS TALKED TO (WHEN CREATING MASTER DATABASE THOSE TABLES COME HERE)
    @Override
	public void onCreate(SQLiteDatabase db) {
		PriceListDb.onCreate(db);
		PromoPriceListDb.onCreate(db);
		CustomerPriceListDb.onCreate(db);
		ShoppingListDb.onCreate(db);
		SalesDetailListDb.onCreate(db);
		CustomerDivPriceListDb.onCreate(db);
		DivPromoPriceDb.onCreate(db);
		SalesDetailListTempDb.onCreate(db);
	}

    //CALLED IF CURRENT DATABASE VERSION ARE DIFFERENT
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the price sync date is reset here; MyDatabaseHelper.onUpgrade also resets this one
		// among its five, so upgrading both files in one release just sets it to "NEVER" twice.
		MyPreferences myPre = new MyPreferences(myContext);
        myPre.setPriceSyncDate("NEVER");
		PriceListDb.onUpgrade(db, oldVersion, newVersion);
		PromoPriceListDb.onUpgrade(db, oldVersion, newVersion);
		CustomerPriceListDb.onUpgrade(db, oldVersion, newVersion);
		ShoppingListDb.onUpgrade(db, oldVersion, newVersion);
		SalesDetailListDb.onUpgrade(db, oldVersion, newVersion);
		CustomerDivPriceListDb.onUpgrade(db, oldVersion, newVersion);
		DivPromoPriceDb.onUpgrade(db, oldVersion, newVersion);
		SalesDetailListTempDb.onUpgrade(db, oldVersion, newVersion);
	}
}
