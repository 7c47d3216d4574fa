/*
 * Runs the main SQLite file through SQLiteOpenHelper, which compares the stored schema version
 * with DATABASE_VERSION the first time the file is opened. On a fresh file it calls onCreate,
 * which runs each table class's own create step in turn. When the stored version differs, it calls
 * onUpgrade, which resets the stored sync dates and then passes each table class the old and new
 * version. Table classes such as NoOrderReasonDb build a new helper in open() and call
 * getWritableDatabase, so any of them can be the first to trigger these callbacks.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper{

	/**
	 * File name handed to SQLiteOpenHelper; every table below shares this one file, while
	 * MyDatabaseHelper1, 2 and 3 keep their tables in files of their own.
	 */
	private static final String DATABASE_NAME = "S2kMobileDatabase";
	/**
	 * Written into the file after a successful create or upgrade; a file holding a lower number
	 * gets onUpgrade once, with oldVersion set to that number and newVersion 6, while a higher
	 * stored number reaches SQLiteOpenHelper's default onDowngrade, which throws.
	 */
	private static final int DATABASE_VERSION = 6;
	/**
	 * Read only by onUpgrade, which needs it to build MyPreferences.
	 */
	private Context myContext;
 
	//CONSTRUCTOR
	public MyDatabaseHelper(Context context) {
		// A null cursor factory gives the default cursors; the file is not opened here, only on
		// the first getWritableDatabase or getReadableDatabase call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}

    //CALLED CALLED FIRST TIME ONLY ENTERED WITH FIRST TRANSACTION TO DATABASE
    @Override
	public void onCreate(SQLiteDatabase db) {
	    // SQLiteOpenHelper wraps this in a transaction, so if any create statement throws, no
	    // table is kept, the version stays 0 and onCreate runs again on the next open. A new table
	    // class must be added here and in onUpgrade, since fresh files only run this list and
	    // older files only run the other.
	    AccountDb.onCreate(db);
		FormHeaderDb.onCreate(db);
		FormSectionDb.onCreate(db);
		FormQuestionDb.onCreate(db);
		CompletedFormHeaderDb.onCreate(db);
		CompletedFormDetailDb.onCreate(db);
		DepartmentDb.onCreate(db);
		InventoryDb.onCreate(db);
		ProductDb.onCreate(db);
		ItemMessageDb.onCreate(db);
		OrderDetailDb.onCreate(db);
		OrderHeaderDb.onCreate(db);
		PaymentTypeDb.onCreate(db);
		OpenReceivableDb.onCreate(db);
		MobilePaymentHeaderDb.onCreate(db);
		CountryDb.onCreate(db);
		StateDb.onCreate(db);
		LocationListDb.onCreate(db);
		OrderGuideDb.onCreate(db);
		OrderGuideHeaderDb.onCreate(db);
		CreditReasonDb.onCreate(db);
		OrderMessageDb.onCreate(db);
		OrderHeaderTempDb.onCreate(db);
		ShoppingCartDb.onCreate(db);
		DailyOrderSummaryDb.onCreate(db);
		ProductRestrictionDb.onCreate(db);
		InventoryLotListDb.onCreate(db);
		ProductUPCListDb.onCreate(db);
		DepositDb.onCreate(db);
		TaxRateDb.onCreate(db);
        SaleRepRouteDb.onCreate(db);
        RouteCalendarDb.onCreate(db);
        CustomerSalesDb.onCreate(db);
		SalesRepDb.onCreate(db);
        RepSalesDb.onCreate(db);
        BidDb.onCreate(db);
        AccountNoteDb.onCreate(db);
        InvoiceDb.onCreate(db);
		ContactDb.onCreate(db);
		ARHistoryDb.onCreate(db);
		CRMAddressTypeDb.onCreate(db);
		CRMApplicationDb.onCreate(db);
		CRMDepartmentDb.onCreate(db);
		CRMJobTitleDb.onCreate(db);
		MultiStateTaxDb.onCreate(db);
		ProductTaxDb.onCreate(db);
		ShipViaDb.onCreate(db);
		PaymentHeaderDb.onCreate(db);
		NoOrderReasonDb.onCreate(db);
		CrashInfoDb.onCreate(db);
		FavoriteHeaderDb.onCreate(db);
		FavoriteDetailDb.onCreate(db);
		OrderCartonDb.onCreate(db);
		PromoBuyProductDb.onCreate(db);
		PromoGetProductDb.onCreate(db);
		LoadVerificationCartonDb.onCreate(db);
		RouteMasterDb.onCreate(db);
		DriverRouteDb.onCreate(db);
		TruckDb.onCreate(db);
		TruckTransferDb.onCreate(db);
		TruckTransferHeaderDb.onCreate(db);
	}

	//CALLED IF DATABASE VERSION MISMATCHED
	//to force an update add 1 to DATABASE_VERSION in MyDatabaseHelper and MyDatabaseHelper1
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The five sync dates are set to "NEVER" before any table is touched, and they are stored
        // outside the database transaction, so they stay reset even if a later table upgrade
        // throws; table upgrades can discard rows, as NoOrderReasonDb.onUpgrade does by dropping
        // its table.
        MyPreferences myPre = new MyPreferences(myContext);
        myPre.setMasterSyncDate("NEVER");
        myPre.setProductSyncDate("NEVER");
        myPre.setPriceSyncDate("NEVER");
        myPre.setInventorySyncDate("NEVER");
        myPre.setOpenARSyncDate("NEVER");

		// Same tables in the same order as onCreate, each given identical version numbers and left
		// to decide what to do with them.
		AccountDb.onUpgrade(db, oldVersion, newVersion);
		FormHeaderDb.onUpgrade(db, oldVersion, newVersion);
		FormSectionDb.onUpgrade(db, oldVersion, newVersion);
		FormQuestionDb.onUpgrade(db, oldVersion, newVersion);
		CompletedFormHeaderDb.onUpgrade(db, oldVersion, newVersion);
		CompletedFormDetailDb.onUpgrade(db, oldVersion, newVersion);
		DepartmentDb.onUpgrade(db, oldVersion, newVersion);
		InventoryDb.onUpgrade(db, oldVersion, newVersion);
		ProductDb.onUpgrade(db, oldVersion, newVersion);
		ItemMessageDb.onUpgrade(db, oldVersion, newVersion);
		OrderDetailDb.onUpgrade(db, oldVersion, newVersion);
		OrderHeaderDb.onUpgrade(db, oldVersion, newVersion);
		PaymentTypeDb.onUpgrade(db, oldVersion, newVersion);
		OpenReceivableDb.onUpgrade(db, oldVersion, newVersion);
		MobilePaymentHeaderDb.onUpgrade(db, oldVersion, newVersion);
		CountryDb.onUpgrade(db, oldVersion, newVersion);
		StateDb.onUpgrade(db, oldVersion, newVersion);
		LocationListDb.onUpgrade(db, oldVersion, newVersion);
		OrderGuideDb.onUpgrade(db, oldVersion, newVersion);
		OrderGuideHeaderDb.onUpgrade(db, oldVersion, newVersion);
		CreditReasonDb.onUpgrade(db, oldVersion, newVersion);
		OrderMessageDb.onUpgrade(db, oldVersion, newVersion);
		OrderHeaderTempDb.onUpgrade(db, oldVersion, newVersion);
		ShoppingCartDb.onUpgrade(db, oldVersion, newVersion);
		DailyOrderSummaryDb.onUpgrade(db, oldVersion, newVersion);
		ProductRestrictionDb.onUpgrade(db, oldVersion, newVersion);
		InventoryLotListDb.onUpgrade(db,oldVersion,newVersion);
		ProductUPCListDb.onUpgrade(db,oldVersion,newVersion);
		DepositDb.onUpgrade(db,oldVersion,newVersion);
		TaxRateDb.onUpgrade(db,oldVersion,newVersion);
        SaleRepRouteDb.onUpgrade(db, oldVersion, newVersion);
        RouteCalendarDb.onUpgrade(db, oldVersion, newVersion);
        CustomerSalesDb.onUpgrade(db, oldVersion, newVersion);
		SalesRepDb.onUpgrade(db, oldVersion, newVersion);
        RepSalesDb.onUpgrade(db, oldVersion, newVersion);
		BidDb.onUpgrade(db, oldVersion, newVersion);
		AccountNoteDb.onUpgrade(db,oldVersion,newVersion);
		InvoiceDb.onUpgrade(db,oldVersion,newVersion);
		ContactDb.onUpgrade(db,oldVersion,newVersion);
		ARHistoryDb.onUpgrade(db,oldVersion,newVersion);
		CRMAddressTypeDb.onUpgrade(db,oldVersion,newVersion);
		CRMApplicationDb.onUpgrade(db,oldVersion,newVersion);
		CRMDepartmentDb.onUpgrade(db,oldVersion,newVersion);
		CRMJobTitleDb.onUpgrade(db,oldVersion,newVersion);
		MultiStateTaxDb.onUpgrade(db,oldVersion,newVersion);
		ProductTaxDb.onUpgrade(db,oldVersion,newVersion);
		ShipViaDb.onUpgrade(db,oldVersion,newVersion);
		PaymentHeaderDb.onUpgrade(db,oldVersion,newVersion);
        NoOrderReasonDb.onUpgrade(db,oldVersion,newVersion);
		CrashInfoDb.onUpgrade(db,oldVersion,newVersion);
		FavoriteHeaderDb.onUpgrade(db,oldVersion,newVersion);
		FavoriteDetailDb.onUpgrade(db,oldVersion,newVersion);
        OrderCartonDb.onUpgrade(db,oldVersion,newVersion);
		PromoBuyProductDb.onUpgrade(db,oldVersion,newVersion);
		PromoGetProductDb.onUpgrade(db,oldVersion,newVersion);
		LoadVerificationCartonDb.onUpgrade(db,oldVersion,newVersion);
		RouteMasterDb.onUpgrade(db,oldVersion,newVersion);
		DriverRouteDb.onUpgrade(db,oldVersion,newVersion);
		TruckDb.onUpgrade(db,oldVersion,newVersion);
		TruckTransferDb.onUpgrade(db,oldVersion,newVersion);
		TruckTransferHeaderDb.onUpgrade(db,oldVersion,newVersion);
	}
}
