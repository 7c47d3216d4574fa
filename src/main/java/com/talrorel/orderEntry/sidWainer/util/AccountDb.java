/*
 * Keeps a local SQLite copy of customer accounts. Each account is keyed by company, customer and
 * ship-to. Around it sit two FTS4 search indexes and two per-account delivery tables, and the
 * class fills them from a streamed JSON sync and then serves lookups and small updates for order
 * entry. open() must run before any query because it sets mDb, and close() releases the helper.
 * loadBulkData writes each account to the AccountFTS index first. It reuses the docid that insert
 * returns as the Account row's _id and as RouteFTS's accountId, so the _id that search cursors
 * return feeds straight into getInfoById. The constructor reads returnMode and partialAccountSync
 * once, and they fix how cart checks, clearing and FTS inserts behave for that instance.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.ContentValues;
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
import com.talrorel.orderEntry.sidWainer.objects.OpenARInfo;
import com.talrorel.orderEntry.sidWainer.objects.RouteStop;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One instance wraps one helper and one writable handle, plus cached preference values. Instances
 * are built per use and opened and closed around their queries.
 */
public class AccountDb{
	/**
	 * Stays null until open() runs, and every query and update method dereferences it. close()
	 * does not reset it to null.
	 */
	public SQLiteDatabase mDb;
	/**
	 * A new helper is created on each open(). close() closes whichever helper was created last.
	 */
	public MyDatabaseHelper mDbHelper;
	public static final String SQLITE_TABLE = "Account";
	/**
	 * FTS4 index with one row per account. Its implicit docid becomes the Account table's _id, so
	 * rows in the two tables are written together and must keep matching ids.
	 */
	public static final String FTS_VIRTUAL_TABLE = "AccountFTS";
	public static final String DELIVERY_SQLITE_TABLE = "DeliveryRoute";
	public static final String DELIVERY_DATE_SQLITE_TABLE = "DeliveryDates";
	/**
	 * FTS4 index with one row per account route stop. Its accountId column holds the AccountFTS
	 * docid as text, so route search results can be opened by id.
	 */
	public static final String ROUTE_FTS_VIRTUAL_TABLE = "RouteFTS";
	/**
	 * Holds the text that search() matches, built as customer-shipto followed by ship-to name,
	 * city, state and zip.
	 */
	public static final String KEY_SEARCH = "searchData";
	public static final String KEY_ROWID = "_id";
	// column names for SQLITE_TABLE
	public static final String KEY_STATUS="status";

	/**
	 * Spare columns declared in the tables. In this class only extra1 of the Account table is
	 * written and read, and it carries the retail-customer value.
	 */
	public static final String KEY_EXTRA1="extra1";
	public static final String KEY_EXTRA2="extra2";
	public static final String KEY_EXTRA3="extra3";
	public static final String KEY_EXTRA4="extra4";
	public static final String KEY_EXTRA5="extra5";
	public static final String KEY_EXTRA6="extra6";
	public static final String KEY_EXTRA7="extra7";
	public static final String KEY_EXTRA8="extra8";
	public static final String KEY_EXTRA9="extra9";
	public static final String KEY_EXTRA10="extra10";

	/**
	 * Used to open the sibling table classes during bulk load and to read the partial-sync
	 * resource flag.
	 */
	public final Context mCtx;
	/**
	 * Turns amounts into two-decimal text before they are stored. The constructor sets HALF_UP
	 * rounding, so 0.125 is stored as "0.13" where the default HALF_EVEN would give "0.12".
	 */
	public DecimalFormat df = new DecimalFormat("0.00");
	private MyPreferences myPreferences = null;

	public static final String LOG_TAG = "AccountDb";

	/**
	 * Read once from preferences at construction, so a mode switch made later is seen only by a
	 * new AccountDb instance. It decides whether hasCurrentShoppingCart looks at return lines or
	 * sale lines.
	 */
	private boolean returnMode;
	/**
	 * Decides whether deleteAllItems drops and recreates tables rather than deleting rows, and
	 * whether FTS inserts carry an explicit docid taken from the account.
	 */
	private boolean partialAccountSync = false;
	public AccountDb(Context context) 
	{		
		this.mCtx = context;
		df.setRoundingMode(RoundingMode.HALF_UP);


		myPreferences = new MyPreferences(context);
		returnMode = myPreferences.isReturnMode();

		// The resource text is trimmed and compared without case, so " true " enables the flag and
		// any other text disables it.
		partialAccountSync = mCtx.getResources().getString(R.string.partialAccountSync).trim().equalsIgnoreCase("True");
		// Even with the resource enabled, only user types "O" and "A" keep partial sync. Every
		// other user type is forced back to full sync.
		if(!myPreferences.getUserType().equals("O") && !myPreferences.getUserType().equals("A"))
		{
			partialAccountSync = false;
		}
	}
	
	// account table column names
	public static final String KEY_CMP="company";
	/**
	 * These string values are the literal SQLite column names. Changing one changes the schema,
	 * and the new name only takes effect after onUpgrade drops and recreates the tables.
	 */
	public static final String KEY_CUST="customer";
	public static final String KEY_SHIP="shipto";
	public static final String KEY_REP="salesrep";
	public static final String KEY_DOCID="docid";
	public static final String KEY_NEWACCOUNTID = "newAccountId";

	// customer information
	public static final String KEY_CNAME="cname";
	public static final String KEY_CADDR1="caddress1";
	public static final String KEY_CADDR2="caddress2";
	public static final String KEY_CADDR3="caddress3";
	public static final String KEY_CCITY="ccity";
	public static final String KEY_CSTATE="cstate";
	public static final String KEY_CZIP="czip";
	public static final String KEY_CCOUNTRY="ccountry";
	
	//ship to info
	public static final String KEY_SNAME="sname";
	public static final String KEY_SADDR1="saddress1";
	public static final String KEY_SADDR2="saddress2";
	public static final String KEY_SADDR3="saddress3";
	public static final String KEY_SCITY="scity";
	public static final String KEY_SSTATE="sstate";
	public static final String KEY_SZIP="szip";
	public static final String KEY_SCOUNTRY="scountry";
	public static final String KEY_PCLASS="priceClass";
	public static final String KEY_PGROUP="priceGroup";
	public static final String KEY_PMATRIX="priceMatrix";
	public static final String KEY_TERMS="terms";
	public static final String KEY_LOCATION="location";
	public static final String KEY_ORIGINLOCATION="originLocation";
	/**
	 * The stored column name is spelled this way. Every query reaches it through the constant, so
	 * the spelling must stay unless the tables are rebuilt.
	 */
	public static final String KEY_CURRENCY="currenyCode";
	public static final String KEY_CURDUE="currentDue";
	public static final String KEY_FUTDUE="futureDue";
	public static final String KEY_AGE1="age1";
	public static final String KEY_AGE2="age2";
	public static final String KEY_AGE3="age3";
	public static final String KEY_AGE4="age4";
	public static final String KEY_BALDUE="balanceDue";
	public static final String KEY_POMN="poMandatory";
	public static final String KEY_TERMSD="termsDescription";
	public static final String KEY_EXTERMS="excludeTerms";
	public static final String KEY_ALLOWPROMO="allowPromotions";
	public static final String KEY_BESTPRICE="bestPrice";
	public static final String KEY_CHARGEFRT="chargeFreight";
	public static final String KEY_PHONE="phoneNumber";
	public static final String KEY_SVIA="shipVia";
	public static final String KEY_TAXPCT = "taxPercentage";
	// override address
	public static final String KEY_OVERRIDENAME = "overrideName";
	public static final String KEY_OVERRIDEADDR1 = "overrideAddr1";
	public static final String KEY_OVERRIDEADDR2 = "overrideAddr2";
	public static final String KEY_OVERRIDEADDR3 = "overrideAddr3";
	public static final String KEY_OVERRIDECITY = "overrideCity";
	public static final String KEY_OVERRIDESTATE = "overrideState";
	public static final String KEY_OVERRIDEZIPCODE = "overrideZipcode";
	public static final String KEY_OVERRIDECOUNTRY = "overrideCountry";

	public static final String KEY_ORDDISCOUNT = "ordDiscount";
	public static final String KEY_STATETAXPCT = "stateTaxPercentage";
	public static final String KEY_COUNTYTAXPCT = "countyTaxPercentage";
	public static final String KEY_LOCTAXPCT1 = "loc1taxPercent";
	public static final String KEY_LOCTAXPCT2 = "loc2taxPercent";
	public static final String KEY_ORDERGUIDE = "orderGuide";
	public static final String KEY_ORIGINORDDISCOUNT = "originOrdDiscount";
	
	public static final String KEY_CREDITLIMIT	= "creditLimit";
	public static final String KEY_CREDITCHECK = "creditCheck";
	public static final String KEY_OPENORDAMT = "openOrdAmt";
	public static final String KEY_EMAIL = "email";
	// bill to address
	public static final String KEY_OBILLTONAME = "oBillToName";
	public static final String KEY_OBILLTOADDR1 = "oBillToAddr1";
	public static final String KEY_OBILLTOADDR2 = "oBillToAddr2";
	public static final String KEY_OBILLTOADDR3 = "oBillToAddr3";
	public static final String KEY_OBILLTOCITY = "oBillToCity";
	public static final String KEY_OBILLTOSTATE = "oBillToState";
	public static final String KEY_OBILLTOZIPCODE = "oBillToZipcode";
	public static final String KEY_OBILLTOCOUNTRY = "oBillToCountry";
	public static final String KEY_OBILLTOPHONE = "oBillToPhone";
	public static final String KEY_OBILLTOEMAIL = "oBillToEmail";
	
	//tax id
	public static final String KEY_OBILLTOTAXID = "oBillToTaxId";
	public static final String KEY_ACCESSID = "accessId";
	public static final String KEY_ACCOUNTTYPE = "accountType";
	
	/**
	 * Used only in RouteFTS. It holds the AccountFTS docid written as text, and accountRouteSearch
	 * returns it as _id.
	 */
	public static final String KEY_ACCOUNTID = "accountId";
	public static final String KEY_ROUTE = "route";
	public static final String KEY_STOP = "stop";

	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_OBILLTOLATITUDE = "oBillToLatidue";
	public static final String KEY_OBILLTOLONGITUDE = "oBillToLongitude";
	
	public static final String KEY_CREATETRANSFER = "createTransfer";
	public static final String KEY_RESTRICTORDERGUIDE = "restrictOrderGuide";
	/**
	 * Stored as text. search() orders by it in descending order when newest-first is requested, so
	 * the order is textual.
	 */
	public static final String KEY_LASTINVDATE = "lastInvoiceDate";
	public static final String KEY_SALESHISTORYSYNCDATE = "salesHistorySyncDate";

	public static final String KEY_STANDARDCUTOFFTIME="standardCutOffTime";
	public static final String KEY_LATECUTOFFTIME="lateCutOffTIme";
	public static final String KEY_SAMEDAYDELIVERY="sameDayDelivery";
	/**
	 * The day-route code that links DeliveryRoute and RouteFTS rows to RouteCalendar entries.
	 */
	public static final String KEY_DAYROUTE = "dayRoute";
	public static final String KEY_DELIVERYDATE = "deliveryDate";

	/**
	 * Most columns have no declared type, so they keep whatever is bound, which is mostly text.
	 * Only the listed amounts and percentages are REAL. The UNIQUE triple makes INSERT OR REPLACE
	 * overwrite an existing row for the same company, customer and ship-to instead of adding a
	 * second one.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
					KEY_ROWID + " integer PRIMARY KEY ," +
					KEY_STATUS + "," +
					KEY_CMP + ","+
					KEY_CUST + "," +
					KEY_SHIP + "," +
					KEY_REP+ "," +

					// customer address
					KEY_CNAME + "," +
					KEY_CADDR1 + "," +
					KEY_CADDR2+ "," +
					KEY_CADDR3 + "," +
					KEY_CCITY + "," +
					KEY_CSTATE + "," +
					KEY_CZIP + "," +
					KEY_CCOUNTRY + "," +
					
					//storess address
					KEY_SNAME + "," +
					KEY_SADDR1 + "," +
					KEY_SADDR2+ "," +
					KEY_SADDR3 + "," +
					KEY_SCITY + "," +
					KEY_SSTATE + "," +
					KEY_SZIP + "," +
					KEY_SCOUNTRY + "," +
					// if need to override storess address
					KEY_OVERRIDENAME + "," + 
					KEY_OVERRIDEADDR1 + "," + 
					KEY_OVERRIDEADDR2 + "," + 
					KEY_OVERRIDEADDR3 + "," + 
					KEY_OVERRIDECITY + "," +
					KEY_OVERRIDESTATE + "," + 
					KEY_OVERRIDEZIPCODE + "," +
					KEY_OVERRIDECOUNTRY + "," +
					
					// if need to use different bill to
					KEY_OBILLTONAME + "," + 
					KEY_OBILLTOADDR1 + "," + 
					KEY_OBILLTOADDR2 + "," +
					KEY_OBILLTOADDR3 + "," +
					KEY_OBILLTOCITY + "," + 
					KEY_OBILLTOSTATE + "," +
					KEY_OBILLTOZIPCODE + "," +
					KEY_OBILLTOCOUNTRY + "," + 
					KEY_OBILLTOPHONE + "," + 
					KEY_OBILLTOEMAIL + "," +
					KEY_OBILLTOTAXID + "," +
					KEY_OBILLTOLATITUDE + "," +
					KEY_OBILLTOLONGITUDE + "," +
					
					
					KEY_PCLASS+ "," +
					KEY_PGROUP+ "," +
					KEY_PMATRIX + "," +
					KEY_TERMS+ "," +
					KEY_LOCATION+ "," +
					KEY_ORIGINLOCATION + "," +
					KEY_CURRENCY+ "," +
					KEY_CURDUE+ "," +
					KEY_FUTDUE+"," +
					KEY_AGE1+ "," +
					KEY_AGE2 + "," +
					KEY_AGE3+ "," +
					KEY_AGE4 + "," +
					KEY_BALDUE+ "," +
					KEY_POMN+ "," +
					KEY_TERMSD+ "," +
					KEY_EXTERMS+ "," +
					KEY_ALLOWPROMO + "," + 
					KEY_BESTPRICE + "," + 
					KEY_CHARGEFRT + "," +
					KEY_PHONE + "," + 
					KEY_SVIA + "," +
					KEY_TAXPCT+ " REAL ," +
					
					KEY_ORDDISCOUNT + " REAL ," +
					KEY_ORIGINORDDISCOUNT + " REAL ," + // customer default discount
					KEY_STATETAXPCT + " REAL ," + 
					KEY_COUNTYTAXPCT + " REAL ," + 
					KEY_LOCTAXPCT1+ " REAL ," + 
					KEY_LOCTAXPCT2 + " REAL ," + 
					KEY_ORDERGUIDE + "," +
					KEY_CREDITLIMIT + " REAL ," +
					KEY_CREDITCHECK + "," +
					KEY_OPENORDAMT + " REAL ," +
					KEY_EMAIL + ","+
					KEY_ACCESSID + "," +
					KEY_ACCOUNTTYPE + "," +  
					KEY_LONGITUDE + "," +
					KEY_LATITUDE + "," +
					KEY_RESTRICTORDERGUIDE +","+
					KEY_CREATETRANSFER + ","+
					KEY_NEWACCOUNTID + "," +
					KEY_LASTINVDATE + "," +
					KEY_SALESHISTORYSYNCDATE + "," +
					KEY_STANDARDCUTOFFTIME + "," +
					KEY_LATECUTOFFTIME + "," +
					KEY_SAMEDAYDELIVERY + "," +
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
					" UNIQUE (" + KEY_CMP+"," + KEY_CUST+"," + KEY_SHIP + "));";


	/**
	 * FTS4 tables accept no UNIQUE constraint, so nothing here stops duplicate route rows.
	 * Repeated loads add rows unless the table has first been emptied by deleteAllItems.
	 */
	public static final String DATABASE_CREATE_ROUTE_FTS =
			"CREATE VIRTUAL TABLE " + ROUTE_FTS_VIRTUAL_TABLE +
					" USING fts4(" +
					KEY_STATUS + "," +
					KEY_CMP + "," +
					KEY_CUST + "," +
					KEY_SHIP + "," +
					KEY_ACCOUNTID + "," +
					KEY_ROUTE + "," +
					KEY_STOP + "," +
					KEY_DAYROUTE + "," +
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
					KEY_SEARCH + ");";

	/**
	 * Queries match either the searchData column alone or the whole table with column filters such
	 * as company:X customer:Y. The implicit docid serves as the account id.
	 */
	public static final String DATABASE_CREATE_FTS =
			"CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
					" USING fts4(" +
					KEY_STATUS + "," +
					KEY_CMP + "," +
					KEY_CUST + "," +
					KEY_SHIP + "," +

					KEY_SNAME + "," +
					KEY_REP + "," +
					KEY_NEWACCOUNTID + "," +
					KEY_LASTINVDATE + "," +
					KEY_EXTRA1 + "," +
					KEY_EXTRA2 + "," +
					KEY_EXTRA3 + "," +
					KEY_EXTRA4 + "," +
					KEY_EXTRA5 + "," +
					KEY_EXTRA6 + "," +
					KEY_EXTRA7 + "," +
					KEY_EXTRA8 + "," +
					KEY_EXTRA9 + "," +
					KEY_EXTRA10+ "," +
					KEY_SEARCH + ");";
	
	// create delivery route table
	public static final String DATABASE_CREATE_DELIVERY_ROUTE =
			"CREATE TABLE if not exists " + DELIVERY_SQLITE_TABLE +
					" (" +
					KEY_ROWID + " integer PRIMARY KEY ," +
					KEY_ROUTE + "," +
					KEY_STOP + "," +
					KEY_DAYROUTE + "," +
					KEY_CMP + "," +
					KEY_CUST + "," +
					KEY_SHIP + "," +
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
					" UNIQUE (" + KEY_CMP + "," + KEY_CUST+ "," + KEY_SHIP + "," + KEY_ROUTE + "," + KEY_STOP + "," + KEY_DAYROUTE +"));";
	

	// create delivery dates table
	public static final String DATABASE_CREATE_DELIVERY_DATE =
			"CREATE TABLE if not exists " + DELIVERY_DATE_SQLITE_TABLE +
					" (" +
					KEY_ROWID + " integer PRIMARY KEY ," +
					KEY_DELIVERYDATE + "," +
					KEY_CMP + "," +
					KEY_CUST + "," +
					KEY_SHIP + "," +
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
					" UNIQUE (" + KEY_CMP + "," + KEY_CUST+ "," + KEY_SHIP + "," + KEY_DELIVERYDATE +"));";
	
	/**
	 * Creates all five tables. The Account and delivery statements use "if not exists", but the
	 * two FTS statements do not, so this fails if either FTS table already exists. That is why
	 * callers drop those tables first.
	 */
	public static void onCreate(SQLiteDatabase db) 
	{
		Log.v(LOG_TAG, DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE);
		Log.v(LOG_TAG, DATABASE_CREATE_FTS);
		db.execSQL(DATABASE_CREATE_FTS);
		Log.v(LOG_TAG, DATABASE_CREATE_ROUTE_FTS);
		db.execSQL(DATABASE_CREATE_ROUTE_FTS);
		db.execSQL(DATABASE_CREATE_DELIVERY_ROUTE);
		db.execSQL(DATABASE_CREATE_DELIVERY_DATE);
	}
	
	/**
	 * Drops every account-related table and rebuilds it empty, whatever the version numbers are.
	 * The data returns only with the next sync.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + ROUTE_FTS_VIRTUAL_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DELIVERY_SQLITE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + DELIVERY_DATE_SQLITE_TABLE);
		onCreate(db);
	}
	
	/**
	 * Must be called before any other instance method. getWritableDatabase may create or upgrade
	 * the database, which runs onCreate or onUpgrade. It returns this so construction and opening
	 * can be chained.
	 */
	public AccountDb open() throws SQLException
	{
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Safe to call before open() because of the null check. It closes the helper, which closes the
	 * handle that mDb points to.
	 */
	public void close()
	{
		if (mDbHelper != null)
		{
			mDbHelper.close();
		}
	}

	/**
	 * Returns true when the Account table holds at least one row, and false for an empty table.
	 * Only the count matters, so only the status column is fetched.
	 */
	public boolean dataExists() throws SQLException
	{
		Cursor mCursor =
				mDb.query(true,SQLITE_TABLE,new String[] {KEY_STATUS},null, null,null, null, null,null);


		if (mCursor != null)
		{
			if(mCursor.getCount() > 0)
			{
				mCursor.close();
				return true;
			}
			mCursor.close();
		}

		return false;
	}

	// get the route list base on the delivery date
	public ArrayList<String> getRouteList(String company, String deliveryDate)
	{
		// Returns at most one route: the first SaleRepRoute row for the company whose range
		// includes the date (fromDate inclusive, toDate exclusive), taking the earliest-ending
		// range. The comparison is textual, so it orders correctly only when both sides use a
		// fixed-width, year-first format.
		ArrayList<String> routeList = new ArrayList<String>();
		String query = "SELECT * FROM SaleRepRoute WHERE " + KEY_CMP
				+ "='" + company + "' AND fromDate<='" + deliveryDate +  "' AND toDate"
				+ ">'" + deliveryDate + "' order by toDate ASC ";

		Cursor mCursor = mDb.rawQuery(query,null);

		String truckLocation;
		if(mCursor != null && mCursor.getCount() > 0)
		{
			String route;
			mCursor.moveToFirst();

			route = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ROUTE));
			truckLocation = mCursor.getString(mCursor.getColumnIndexOrThrow("truckLocation"));

			// Side effect: every successful call overwrites the stored route and truck location.
			// updateAccountLocation later reads that truck location.
			myPreferences.setRoute(route);
			myPreferences.setTruckLocation(truckLocation);

			routeList.add(route);

		}
		if(mCursor != null)
			mCursor.close();
		return  routeList;
	}

	// get route which match the date range for return order
	public String getRouteForInvoice(String company, String invoiceDate)
	{
		// Both bounds are strict here, unlike getRouteList. A date equal to fromDate does not
		// match, and among overlapping ranges the one starting latest wins. An empty string is
		// returned when nothing matches.
		String route = "";
		String query = "SELECT " + KEY_ROUTE + " FROM SaleRepRoute WHERE " + KEY_CMP
				+ "='" + company + "' AND fromDate<'" + invoiceDate +  "' AND toDate"
				+ ">'" + invoiceDate + "' order by fromDate DESC ";

		Cursor mCursor = mDb.rawQuery(query,null);

		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();

			route = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ROUTE));

		}
		return  route;
	}


	// get the dayRoute base on the date
	public String getDayRouteBasedOndate(String dateString, String company)
	{
		// Looks up the calendar row for the exact date text. The first row's dayRoute is returned,
		// or an empty string when the calendar has no entry.
		String dayRoute = "";
		String query = "SELECT * FROM RouteCalendar WHERE " + KEY_CMP
				+ "='" + company + "' AND routeDate='" + dateString + "'";

		Cursor mCursor = mDb.rawQuery(query,null);
		Log.v("AccountDb", "" +  query);
		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();

			dayRoute = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DAYROUTE));
		}

		Log.v(LOG_TAG, "day route is " + dayRoute);
		return dayRoute;
	}

	public Cursor accountRouteSearch(String strFilter, boolean searchCart, String deliveryDate, String company)
	{
		// Hyphens, double quotes and single quotes become spaces. This stops them acting as FTS
		// operators or closing the quoted MATCH literal, so "10-2" is searched as the two terms
		// "10 2".
		String tempFilter = strFilter.replaceAll("-", " ");
		tempFilter = tempFilter.trim();

		tempFilter = tempFilter.replaceAll("\"", " ");
		tempFilter = tempFilter.trim();

		tempFilter = tempFilter.replaceAll("'", " ");


		ArrayList<String> routeList = new ArrayList<String>();
		routeList = getRouteList(company, deliveryDate);
		String dayRoute = getDayRouteBasedOndate(deliveryDate, company);

		// A non-empty placeholder keeps the dayRoute: term in the MATCH expression well formed
		// when the calendar has no entry. Rows then match only if their dayRoute holds those
		// words.
		if(dayRoute.isEmpty())
		{
			dayRoute = "Do Not Match";
		}

		Cursor mCursor;

		String route;
		String filter = "";
		// The bound of 1 means a single pass that builds one SELECT. The UNION branch further down
		// would only join further passes if the bound were raised.
		for(int i = 0; i < 1 ; i ++)
		{
			if(routeList.size() == 0)
			{
				route = "No route match";
			}
			else
			{
				// getRouteList returns at most one route, so index 0 is the only one that can be
				// read.
				route = routeList.get(i);
			}

			// A filter of just "*" means no text restriction. Only route and dayRoute then limit
			// the results.
			if(!tempFilter.trim().equalsIgnoreCase("*"))
			{
				// The term is put inside the same MATCH string. For route "12", dayRoute "MON" and
				// filter "smith", the string becomes '12 dayRoute:MON searchData:smith'. The bare
				// "12" term applies to the route column because the left operand of MATCH is
				// route.
				filter = " " + KEY_SEARCH + ":" + tempFilter;
			}

			// Turns the status code into a display label. 'A' gives an empty label, 'H' gives On
			// Hold, and any other code gives On Past Due.
			String query = "SELECT distinct " + ROUTE_FTS_VIRTUAL_TABLE + "." + KEY_ACCOUNTID + " as " + KEY_ROWID +"," + KEY_ROUTE + "," + KEY_STOP + ","
					+ "(case when " + ROUTE_FTS_VIRTUAL_TABLE + "." + KEY_STATUS +" = 'A' then ''when " + ROUTE_FTS_VIRTUAL_TABLE + "." + KEY_STATUS + "= 'H' then 'On Hold' else 'On Past Due ' end) as " + KEY_STATUS
					+ " from " + ROUTE_FTS_VIRTUAL_TABLE;

			// The inner join keeps only accounts that have non-return OrderDetail lines in the
			// @S2kShoppingCart cart. WHERE is already used, so the route MATCH is joined with AND.
			if(searchCart)
			{
				query = query + " inner join OrderDetail on " + ROUTE_FTS_VIRTUAL_TABLE+"." +KEY_CMP + " = OrderDetail." + KEY_CMP + " and " + ROUTE_FTS_VIRTUAL_TABLE+"."+KEY_CUST +" = OrderDetail."+ KEY_CUST + " and " + ROUTE_FTS_VIRTUAL_TABLE+"."+KEY_SHIP + " = OrderDetail."+ KEY_SHIP +" where cartId MATCH '@S2kShoppingCart' and return<> 'Y'";
				query = query + " AND route MATCH '" + route + " " + KEY_DAYROUTE + ":" + dayRoute + filter + "'";
			}
			else
			{
				query = query + " WHERE route MATCH '" + route + " " + KEY_DAYROUTE + ":" + dayRoute + filter + "'";
			}

			// filter is reused. Until this point it held the search term, and from here on it
			// holds the full query text.
			if(i == 0)
			{
				filter = query;
			}
			else
			{
				filter = filter + " UNION " + query;
			}
		}


		// After the loop filter holds the built SELECT, so it runs with route and stop ordering. A
		// null cursor is returned only when no query text exists.
		if(!filter.trim().equals(""))
		{
			// Stops are bound as text, so they sort as text. Stop "10" comes before "9".
			filter = filter + " order by " + KEY_ROUTE + "," + KEY_STOP;
			Log.v(LOG_TAG, filter);
			// The cursor comes back positioned on its first row. The caller owns it and must close
			// it.
			mCursor = mDb.rawQuery(filter,null);

			if (mCursor != null)
			{
				mCursor.moveToFirst();
			}
		}
		else
		{
			mCursor = null;
		}

		return mCursor;

	}

	/**
	 * Returns at most 1000 accounts as (_id, status label) rows, where _id is the AccountFTS
	 * docid. It can be limited to accounts with cart lines, and sorted newest first or by company,
	 * customer and ship-to.
	 */
	public Cursor search(String strFilter, boolean searchCart, boolean bSearchByNewest ) throws SQLException
	{
		Cursor mCursor;
		// The same cleanup as accountRouteSearch. Hyphens and both kinds of quote become spaces,
		// so they cannot break the MATCH literal.
		String tempFilter = strFilter.replaceAll("-", " ");		
		tempFilter = tempFilter.trim();
		
		tempFilter = tempFilter.replaceAll("\"", " ");		
		tempFilter = tempFilter.trim();
		
		tempFilter = tempFilter.replaceAll("'", " ");	
		
		String query = "SELECT distinct " + FTS_VIRTUAL_TABLE + "." + KEY_DOCID +" as " + KEY_ROWID + "," + "(case when " + FTS_VIRTUAL_TABLE + "." + KEY_STATUS +" = 'A' then ''when " + FTS_VIRTUAL_TABLE + "." + KEY_STATUS + "= 'H' then 'On Hold' else 'On Past Due ' end) as " + KEY_STATUS + " from " + FTS_VIRTUAL_TABLE;
	
		if(searchCart)
		{
			// The cart variant already ends with a WHERE clause. That is why the text filter below
			// is joined with "and" instead of "where".
			query = "SELECT distinct " + FTS_VIRTUAL_TABLE + "." + KEY_DOCID +" as " + KEY_ROWID + "," + "(case when " + FTS_VIRTUAL_TABLE + "." + KEY_STATUS +" = 'A' then ''when " + FTS_VIRTUAL_TABLE + "." + KEY_STATUS + "= 'H' then 'On Hold' else 'On Past Due ' end) as " + KEY_STATUS + " from " + FTS_VIRTUAL_TABLE + " inner join OrderDetail on " + FTS_VIRTUAL_TABLE+"." +KEY_CMP + " = OrderDetail." + KEY_CMP
					+ " and " + FTS_VIRTUAL_TABLE+"."+KEY_CUST +" = OrderDetail."+ KEY_CUST + " and " + FTS_VIRTUAL_TABLE+"."+KEY_SHIP + " = OrderDetail."+ KEY_SHIP
					+ " where cartId MATCH '@S2kShoppingCart' and return<> 'Y'";
		}
		
		if(!tempFilter.trim().equalsIgnoreCase("*"))
		{
			if(searchCart)
			{
				// Restricting MATCH to searchData means terms are looked up only in the combined
				// customer, ship-to, name and address text.
				query = query + " and " + FTS_VIRTUAL_TABLE + "." + KEY_SEARCH + " MATCH '" + tempFilter + "'";				
			}
			else
			{
				query = query + " where " + FTS_VIRTUAL_TABLE + "." + KEY_SEARCH + " MATCH '" + tempFilter + "'";	
			}
		}
		
		// sort by last invoice date starts
		if(bSearchByNewest)
		{
			// lastInvoiceDate is compared as text, so descending order is chronological only for
			// fixed-width, year-first values.
			query = query + " order by " + FTS_VIRTUAL_TABLE + "." + KEY_LASTINVDATE + " DESC " + " limit 1000";
		}
		else
		{
			query = query + " order by " + FTS_VIRTUAL_TABLE + "." + KEY_CMP +"," + FTS_VIRTUAL_TABLE+"." +KEY_CUST + "," + FTS_VIRTUAL_TABLE+"."+ KEY_SHIP + " limit 1000";
		}
		
		// sort by last invoice date ends
		Log.v(LOG_TAG, query);
		// The cursor is moved to its first row if there is one. The caller must close it.
		mCursor = mDb.rawQuery(query,null);
		
		if (mCursor != null)
		{
			mCursor.moveToFirst();
		}
		
		return mCursor;
	}
	
	/**
	 * doc is trimmed and placed as a numeric literal against _id. If no row matches, reading the
	 * empty cursor throws, the catch swallows it, and a default Account is returned. The cursor is
	 * closed in every case.
	 */
	public Account getInfoById(String doc) throws SQLException
	{
		Account account = new Account();
		Cursor cursor = mDb.query(true, SQLITE_TABLE, new String[] {KEY_ROWID, KEY_CMP, KEY_CUST, KEY_SHIP, KEY_LOCATION,
				KEY_ORIGINLOCATION, KEY_REP, KEY_CNAME, KEY_CADDR1, KEY_CADDR2, KEY_CADDR3, KEY_CCITY, KEY_CSTATE, KEY_CZIP, KEY_CCOUNTRY,
				KEY_SNAME, KEY_SADDR1, KEY_SADDR2, KEY_SADDR3, KEY_SCITY, KEY_SSTATE, KEY_SZIP, KEY_SCOUNTRY,
				KEY_OVERRIDENAME, KEY_OVERRIDEADDR1, KEY_OVERRIDEADDR2, KEY_OVERRIDEADDR3, KEY_OVERRIDECITY, KEY_OVERRIDESTATE, KEY_OVERRIDEZIPCODE, KEY_OVERRIDECOUNTRY, 
				KEY_OBILLTONAME, KEY_OBILLTOADDR1, KEY_OBILLTOADDR2, KEY_OBILLTOADDR3, KEY_OBILLTOCITY, KEY_OBILLTOSTATE, KEY_OBILLTOZIPCODE, KEY_OBILLTOCOUNTRY, KEY_OBILLTOPHONE, KEY_OBILLTOEMAIL,
				KEY_PCLASS, KEY_PGROUP, KEY_PMATRIX, KEY_TERMS, KEY_CURRENCY, KEY_CURDUE,
				KEY_FUTDUE, KEY_AGE1, KEY_AGE2, KEY_AGE3, KEY_AGE4,KEY_BALDUE, KEY_POMN, KEY_TERMSD, 
				KEY_EXTERMS, KEY_ALLOWPROMO, KEY_BESTPRICE, KEY_CHARGEFRT, KEY_PHONE, KEY_SVIA, KEY_TAXPCT, 
				KEY_ORDDISCOUNT, KEY_ORIGINORDDISCOUNT, KEY_STATETAXPCT, KEY_COUNTYTAXPCT, KEY_LOCTAXPCT1, KEY_LOCTAXPCT2, 
				KEY_ORDERGUIDE, KEY_CREDITLIMIT, KEY_CREDITCHECK, KEY_OPENORDAMT, KEY_EMAIL, KEY_OBILLTOTAXID, KEY_ACCESSID, KEY_ACCOUNTTYPE,
				KEY_LATITUDE, KEY_LONGITUDE, KEY_OBILLTOLATITUDE, KEY_OBILLTOLONGITUDE, KEY_CREATETRANSFER, KEY_SALESHISTORYSYNCDATE, KEY_RESTRICTORDERGUIDE,
				KEY_STANDARDCUTOFFTIME, KEY_LATECUTOFFTIME, KEY_SAMEDAYDELIVERY, KEY_LASTINVDATE, KEY_EXTRA1, KEY_NEWACCOUNTID},
				 KEY_ROWID + " = " + doc.trim(), 
				null, null, null, null, null);
	
		if (cursor != null) 
		{
			try
			{
				cursor.moveToFirst();
				// account is replaced only when getAccount completes. A failure partway through
				// leaves the blank Account in place.
				account = getAccount(cursor);
			}
			catch (Exception e)
			{
			
			}
			finally
			{
				cursor.close();
			}
		}
		
		return account;
	}
	
	/**
	 * Looks up the exact company, customer and ship-to, each trimmed. A default Account is
	 * returned when moveToFirst finds no row.
	 */
	public Account getInfo(String cmp, String cust, String ship) throws SQLException
	{
		Account account = new Account();
		Cursor cursor = mDb.query(true, SQLITE_TABLE, new String[] {KEY_ROWID, KEY_CMP, KEY_CUST, KEY_SHIP, KEY_LOCATION,
				KEY_ORIGINLOCATION, KEY_REP, KEY_CNAME, KEY_CADDR1, KEY_CADDR2, KEY_CADDR3, KEY_CCITY, KEY_CSTATE, KEY_CZIP, KEY_CCOUNTRY,
				KEY_SNAME, KEY_SADDR1, KEY_SADDR2, KEY_SADDR3, KEY_SCITY, KEY_SSTATE, KEY_SZIP, KEY_SCOUNTRY,
				KEY_OVERRIDENAME, KEY_OVERRIDEADDR1, KEY_OVERRIDEADDR2, KEY_OVERRIDEADDR3, KEY_OVERRIDECITY, KEY_OVERRIDESTATE, KEY_OVERRIDEZIPCODE, KEY_OVERRIDECOUNTRY, 
				KEY_OBILLTONAME, KEY_OBILLTOADDR1, KEY_OBILLTOADDR2, KEY_OBILLTOADDR3, KEY_OBILLTOCITY, KEY_OBILLTOSTATE, KEY_OBILLTOZIPCODE, KEY_OBILLTOCOUNTRY, KEY_OBILLTOPHONE, KEY_OBILLTOEMAIL,
				KEY_PCLASS, KEY_PGROUP, KEY_PMATRIX, KEY_TERMS, KEY_CURRENCY, KEY_CURDUE,
				KEY_FUTDUE, KEY_AGE1, KEY_AGE2, KEY_AGE3, KEY_AGE4,KEY_BALDUE, KEY_POMN, KEY_TERMSD, 
				KEY_EXTERMS, KEY_ALLOWPROMO, KEY_BESTPRICE, KEY_CHARGEFRT, KEY_PHONE, KEY_SVIA, KEY_TAXPCT, 
				KEY_ORDDISCOUNT, KEY_ORIGINORDDISCOUNT, KEY_STATETAXPCT, KEY_COUNTYTAXPCT, KEY_LOCTAXPCT1, KEY_LOCTAXPCT2, 
				KEY_ORDERGUIDE, KEY_CREDITLIMIT, KEY_CREDITCHECK, KEY_OPENORDAMT, KEY_EMAIL, KEY_OBILLTOTAXID, KEY_ACCESSID, KEY_ACCOUNTTYPE,
				KEY_LATITUDE, KEY_LONGITUDE, KEY_OBILLTOLATITUDE, KEY_OBILLTOLONGITUDE, 
				KEY_CREATETRANSFER,KEY_RESTRICTORDERGUIDE,KEY_SALESHISTORYSYNCDATE, KEY_STANDARDCUTOFFTIME, KEY_LATECUTOFFTIME, KEY_SAMEDAYDELIVERY, KEY_LASTINVDATE, KEY_EXTRA1, KEY_NEWACCOUNTID}, 
				KEY_CMP + " = '" + cmp.trim() + "' and "  + KEY_CUST + " = '" + cust.trim() + "' and " + KEY_SHIP +" = '" + ship.trim() + "'", 
				null, null, null, null, null);
		
		if (cursor != null) 
		{
			if (cursor.moveToFirst())
				account = getAccount(cursor);
			cursor.close();
		}
		
		return account;
	}
	
	/**
	 * The cursor must already be on a row and must include every column read here, or
	 * getColumnIndexOrThrow throws IllegalArgumentException. Both lookups above select this full
	 * list. The method also runs getBidList, so mDb must be open.
	 */
	public Account getAccount(Cursor cursor)
	{
		Account account = new Account();
		
		account.setDocid(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROWID)));
		account.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
		account.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST)));
		account.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIP)));
		account.setLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOCATION)));
		account.setOriginLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORIGINLOCATION)));
		account.setSalesrep(cursor.getString(cursor.getColumnIndexOrThrow(KEY_REP)));
		account.setCname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CNAME)));
		account.setCaddress1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CADDR1)));
		account.setCaddress2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CADDR2)));
		account.setCaddress3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CADDR3)));
		account.setCcity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CCITY)));
		account.setCstate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CSTATE)));
		account.setCzip(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CZIP)));
		account.setCcountry(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CCOUNTRY)));
		account.setSname(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SNAME)));
		account.setSaddress1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SADDR1)));
		account.setSaddress2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SADDR2)));
		account.setSaddress3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SADDR3)));
		account.setScity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SCITY)));
		account.setSstate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SSTATE)));
		account.setSzip(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SZIP)));
		account.setScountry(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SCOUNTRY)));
		account.setPriceclass((cursor.getString(cursor.getColumnIndexOrThrow(KEY_PCLASS))));
		account.setPrcmatix(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PMATRIX)));
		account.setPrcgroup(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PGROUP)));
		account.setTerms(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TERMS)));
		account.setCrcd(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CURRENCY)));
		account.setCurr(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_CURDUE)));
		account.setFuture(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_FUTDUE)));
		account.setAge1(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AGE1)));
		account.setAge2(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AGE2)));
		account.setAge3(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AGE3)));
		account.setAge4(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_AGE4)));
		account.setBaldue(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_BALDUE)));
		account.setPomn(cursor.getString(cursor.getColumnIndexOrThrow(KEY_POMN)));
		account.setTermsDesc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TERMSD)));
		account.setExclTerms(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EXTERMS)));
		account.setPhone(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PHONE)));
		account.setOverrideName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OVERRIDENAME)));
		account.setOverrideAddr1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OVERRIDEADDR1)));
		account.setOverrideAddr2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OVERRIDEADDR2)));
		account.setOverrideAddr3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OVERRIDEADDR3)));
		account.setOverrideCity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OVERRIDECITY)));
		account.setOverrideState(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OVERRIDESTATE)));
		account.setOverrideZipcode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OVERRIDEZIPCODE)));
		account.setOverrideCountry(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OVERRIDECOUNTRY)));
		account.setoBillToName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTONAME)));
		account.setoBillToAddr1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOADDR1)));
		account.setoBillToAddr2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOADDR2)));
		account.setoBillToAddr3(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOADDR3)));
		account.setoBillToCity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOCITY)));
		account.setoBillToState(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOSTATE)));
		account.setoBillToZipcode(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOZIPCODE)));
		account.setoBillToCountry(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOCOUNTRY)));
		account.setoBillToPhone(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOPHONE)));
		account.setoBillToEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOEMAIL)));
		account.setTaxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_TAXPCT)));
		
		account.setOrdDiscount(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_ORDDISCOUNT)));
		account.setOrginOrdDiscount(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_ORIGINORDDISCOUNT)));
 
		account.setStateTaxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_STATETAXPCT)));

		account.setCountyTaxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_COUNTYTAXPCT)));
		account.setLoc1taxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LOCTAXPCT1)));
		account.setLoc2taxPercent(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LOCTAXPCT2)));
		account.setOrderGuide(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDERGUIDE)));
		account.setCreditLimit(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_CREDITLIMIT)));
		
		// Writers store "Y" or an empty string here. A case-insensitive "Y" sets the credit check
		// and any other value clears it.
		String creditCheck = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CREDITCHECK));
		if(creditCheck.equalsIgnoreCase("Y"))
		{
			account.setCreditCheck(true);
		}
		else
		{
			account.setCreditCheck(false);
		}
		
		account.setOpenOrdAmt(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_OPENORDAMT)));
		account.setPromoFlag(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ALLOWPROMO)));
		account.setBestPrice(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BESTPRICE)));
		account.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EMAIL)));
		account.setoBillToTaxId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOTAXID)));
		account.setAccessId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCESSID)));
		account.setAccountType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNTTYPE)));
		account.setShipVia(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SVIA)));

		// This is placed after company, customer and price group are set, because getBidList needs
		// all three and appends the price group to the list.
		account.setBidList(getBidList(account.getCompany(), account.getCustomer(), account.getPrcgroup()));

		account.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LATITUDE)));
		account.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LONGITUDE)));
		account.setoBillToLatitude(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOLATITUDE)));
		account.setoBillToLongitude(cursor.getString(cursor.getColumnIndexOrThrow(KEY_OBILLTOLONGITUDE)));

		// The value is trimmed and then compared exactly, so only uppercase "Y" turns transfer
		// creation on. The credit check flag above, by contrast, also accepts "y".
		String createTransfer = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CREATETRANSFER)).trim();

		if(createTransfer.equals("Y"))
			account.setCreateTransfer(true);
		else
			account.setCreateTransfer(false);


		String restrictOrderGuide = cursor.getString(cursor.getColumnIndexOrThrow(KEY_RESTRICTORDERGUIDE)).trim();

		if(restrictOrderGuide.equals("Y"))
			account.setRestrictOrderGuide(true);
		else
			account.setRestrictOrderGuide(false);


		account.setLastInvoiceDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LASTINVDATE)));
		account.setSalesHistorySyncDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SALESHISTORYSYNCDATE)));
		account.setStandardcutOffTime(cursor.getString(cursor.getColumnIndexOrThrow(KEY_STANDARDCUTOFFTIME)));
		account.setLateCutOffTime(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LATECUTOFFTIME)));
		account.setSameDayDelivery(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SAMEDAYDELIVERY)));
		// The extra1 column is read into the retail-customer field, which the bulk load writes
		// into the same column.
		account.setRetailCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EXTRA1)));
		account.setNewAccountId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NEWACCOUNTID)));
		return account;
	}

	/**
	 * Returns the account's Bid price groups in ascending seq order, then its own price group
	 * last. Bids G2 (seq 1) and G1 (seq 2) with price group P give [G2, G1, P]. With no bids the
	 * result is [P].
	 */
	private ArrayList<String> getBidList(String company, String customer, String priceGroup)
	{
		ArrayList<String> bidList = new ArrayList<String>();

		String query = "SELECT prcgroup FROM Bid WHERE " + KEY_CMP + " = "
				+ "'" + company + "' and " + KEY_CUST + " = " + "'" + customer + "' order by seq ASC";

		Cursor mCursor = mDb.rawQuery(query, null);
		
		try
		{
			if(mCursor != null && mCursor.getCount() > 0)
			{
				mCursor.moveToFirst();

				do
				{
					bidList.add(mCursor.getString(mCursor.getColumnIndexOrThrow("prcgroup")));
					
				}while(mCursor.moveToNext());
			}

			// The account's own group is added even when the Bid query returns nothing, so the
			// list is never empty unless an exception occurs earlier.
			bidList.add(priceGroup);
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			mCursor.close();
		}
		
		return bidList;
	}
	
	/**
	 * Clears the account data in one of two ways. In partial sync it drops and recreates the
	 * Account and both FTS tables. Otherwise it deletes their rows and keeps the tables. The two
	 * delivery tables are left alone in both cases.
	 */
	public boolean deleteAllItems() 
	{
		if(partialAccountSync)
		{
			// Both FTS tables must be dropped before onCreate runs, because their CREATE
			// statements lack IF NOT EXISTS and would fail on tables that still exist.
			mDb.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
			mDb.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
			mDb.execSQL("DROP TABLE IF EXISTS " + ROUTE_FTS_VIRTUAL_TABLE);
			onCreate(mDb);
			return true;
		}
		else
		{
			int returnvalue;
			returnvalue=mDb.delete(SQLITE_TABLE, null, null);
			Log.v(LOG_TAG, Integer.toString(returnvalue));
			returnvalue=mDb.delete(FTS_VIRTUAL_TABLE, null, null);
			Log.v(LOG_TAG, Integer.toString(returnvalue));

			returnvalue=mDb.delete(ROUTE_FTS_VIRTUAL_TABLE, null, null);
			Log.v(LOG_TAG, Integer.toString(returnvalue));
			// The result reflects only the RouteFTS delete. Clearing 50 accounts while RouteFTS is
			// already empty returns false.
			return returnvalue > 0;
		}
	}

	/**
	 * Streams one JSON object and routes each key. Account and prospect arrays go into this
	 * class's tables, and the other lists go to sibling table classes opened here and closed in
	 * finally. It returns "true" after a full parse, "login" when success is false, and "" after
	 * an exception.
	 */
	public String loadBulkData(JsonReader reader)
	{
		Gson gson = new Gson();

		String result = "";

		PaymentTypeDb paymentTypeDb = new PaymentTypeDb(mCtx);
		paymentTypeDb.open();
		CountryDb countryDb = new CountryDb(mCtx);
		countryDb.open();
		StateDb stateDb = new StateDb(mCtx);
		stateDb.open();
		CreditReasonDb creditReasonDb = new CreditReasonDb(mCtx);
		creditReasonDb.open();
		TaxRateDb taxRateDb = new TaxRateDb(mCtx);
		taxRateDb.open();
		SaleRepRouteDb saleRepRouteDb = new SaleRepRouteDb(mCtx);
		saleRepRouteDb.open();
		RouteCalendarDb routeCalendarDb = new RouteCalendarDb(mCtx);
		routeCalendarDb.open();
		TruckDb truckDb = new TruckDb(mCtx);
		truckDb.open();
		DriverRouteDb driverRouteDb = new DriverRouteDb(mCtx);
		driverRouteDb.open();
		BidDb bidDb = new BidDb(mCtx);
		bidDb.open();
		ShipViaDb shipViaDb = new ShipViaDb(mCtx);
		shipViaDb.open();
		CRMAddressTypeDb crmAddressTypeDb = new CRMAddressTypeDb(mCtx);
		crmAddressTypeDb.open();
		CRMApplicationDb crmApplicationDb = new CRMApplicationDb(mCtx);
		crmApplicationDb.open();
		CRMDepartmentDb crmDepartmentDb = new CRMDepartmentDb(mCtx);
		crmDepartmentDb.open();
		CRMJobTitleDb crmJobTitleDb = new CRMJobTitleDb(mCtx);
		crmJobTitleDb.open();
		RouteMasterDb routeMasterDb = new RouteMasterDb(mCtx);
		routeMasterDb.open();

		Account account = null;

		int totalRecord = 0;

		// There are 90 placeholders (nine groups of ten), bound by position, so the column list
		// order here must match the bind indexes below. _id is the 77th column and receives the
		// FTS docid.
		SQLiteStatement insertStmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE
				+ "(" + KEY_STATUS + ","
				+ KEY_CMP + ","
				+ KEY_CUST + ","
				+ KEY_SHIP + ","
				+ KEY_REP + ","
				+ KEY_CNAME + ","
				+ KEY_CADDR1 + ","
				+ KEY_CADDR2 + ","
				+ KEY_CADDR3 + ","
				+ KEY_CCITY + ","
				+ KEY_CSTATE + ","
				+ KEY_CZIP + ","
				+ KEY_CCOUNTRY + ","
				+ KEY_SNAME + ","
				+ KEY_SADDR1 + ","
				+ KEY_SADDR2 + ","
				+ KEY_SADDR3 + ","
				+ KEY_SCITY + ","
				+ KEY_SSTATE + ","
				+ KEY_SZIP + ","
				+ KEY_SCOUNTRY + ","
				+ KEY_PCLASS + ","
				+ KEY_PGROUP + ","
				+ KEY_PMATRIX + ","
				+ KEY_TERMS + ","
				+ KEY_LOCATION + ","
				+ KEY_ORIGINLOCATION + ","
				+ KEY_CURRENCY + ","
				+ KEY_CURDUE + ","
				+ KEY_FUTDUE + ","
				+ KEY_AGE1 + ","
				+ KEY_AGE2 + ","
				+ KEY_AGE3 + ","
				+ KEY_AGE4 + ","
				+ KEY_BALDUE + ","
				+ KEY_POMN + ","
				+ KEY_TERMSD + ","
				+ KEY_EXTERMS + ","
				+ KEY_ALLOWPROMO + ","
				+ KEY_BESTPRICE + ","
				+ KEY_CHARGEFRT + ","
				+ KEY_PHONE + ","
				+ KEY_SVIA + ","
				+ KEY_TAXPCT
				+ "," + KEY_OVERRIDENAME
				+ "," + KEY_OVERRIDEADDR1
				+ "," + KEY_OVERRIDEADDR2
				+ "," + KEY_OVERRIDEADDR3
				+ "," + KEY_OVERRIDECITY
				+ "," + KEY_OVERRIDESTATE
				+ "," + KEY_OVERRIDEZIPCODE
				+ "," + KEY_OVERRIDECOUNTRY
				+ "," + KEY_ORDDISCOUNT
				+ "," + KEY_STATETAXPCT
				+ "," + KEY_COUNTYTAXPCT
				+ "," + KEY_LOCTAXPCT1
				+ "," + KEY_LOCTAXPCT2
				+ "," + KEY_ORDERGUIDE
				+ "," + KEY_CREDITLIMIT
				+ "," + KEY_CREDITCHECK
				+ "," + KEY_OPENORDAMT
				+ "," + KEY_OBILLTONAME
				+ "," + KEY_OBILLTOADDR1
				+ "," + KEY_OBILLTOADDR2
				+ "," + KEY_OBILLTOADDR3
				+ "," + KEY_OBILLTOCITY
				+ "," + KEY_OBILLTOSTATE
				+ "," + KEY_OBILLTOZIPCODE
				+ "," + KEY_OBILLTOCOUNTRY
				+ "," + KEY_OBILLTOPHONE
				+ "," + KEY_OBILLTOEMAIL
				+ "," + KEY_OBILLTOTAXID
				+ "," + KEY_EMAIL
				+ "," + KEY_ORIGINORDDISCOUNT
				+ "," + KEY_ACCESSID
				+ "," + KEY_ACCOUNTTYPE
				+ "," + KEY_ROWID
				+ "," + KEY_LATITUDE
				+ "," + KEY_LONGITUDE
				+ "," + KEY_RESTRICTORDERGUIDE
				+ "," + KEY_CREATETRANSFER
				+ "," + KEY_OBILLTOLATITUDE
				+ "," + KEY_OBILLTOLONGITUDE
				+ "," + KEY_NEWACCOUNTID
				+ "," + KEY_LASTINVDATE
				+ "," + KEY_SALESHISTORYSYNCDATE
				+ "," + KEY_STANDARDCUTOFFTIME
				+ "," + KEY_LATECUTOFFTIME
				+ "," + KEY_SAMEDAYDELIVERY
				+ "," + KEY_EXTRA1
				+ ")" + " VALUES("
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?,"
				+ "?,?,?,?,?,?,?,?,?,?)");

		// Has eight data columns plus searchData. In partial sync the account's own docid is
		// added, so the server id becomes both the FTS docid and the Account _id. Otherwise SQLite
		// assigns the next docid.
		SQLiteStatement insertftsStmt = mDb.compileStatement("INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE
				+ "(" + KEY_STATUS + ","
				+ KEY_CMP + ","
				+ KEY_CUST + ","
				+ KEY_SHIP + ","
				+ KEY_REP + ","
				+ KEY_SNAME + ","
				+ KEY_NEWACCOUNTID + ","
				+ KEY_LASTINVDATE + ","
				+ KEY_SEARCH + (partialAccountSync ? "," + KEY_DOCID : "") + ")" +
				" VALUES(?,?,?,?,?,?,?,?,?" + (partialAccountSync ? ",?" : "") + ")");

		// Receives one row per route stop of each account. Its accountId column is bound with the
		// docid just returned by the AccountFTS insert.
		SQLiteStatement insertRouteFtsStmt = mDb.compileStatement("INSERT OR REPLACE into " + ROUTE_FTS_VIRTUAL_TABLE
				+ "("
				+ KEY_STATUS + ","
				+ KEY_CMP + ","
				+ KEY_CUST + ","
				+ KEY_SHIP + ","
				+ KEY_ACCOUNTID + ","
				+ KEY_ROUTE + ","
				+ KEY_STOP + ","
				+ KEY_DAYROUTE + ","
				+ KEY_SEARCH + ")" +
				" VALUES(?,?,?,?,?,?,?,?,?)");

		// The UNIQUE constraint on all six key columns makes a repeated stop replace its earlier
		// row instead of duplicating it.
		SQLiteStatement insertDeliveryRouteFtsStmt = mDb.compileStatement("INSERT OR REPLACE into " + DELIVERY_SQLITE_TABLE
				+ "("
				+ KEY_CMP + ","
				+ KEY_CUST + ","
				+ KEY_SHIP + ","
				+ KEY_ROUTE + ","
				+ KEY_STOP + ","
				+ KEY_DAYROUTE + ")" +
				" VALUES(?,?,?,?,?,?)");

		// Receives one row per delivery date. The UNIQUE company, customer, ship-to and date key
		// lets a reload replace existing dates.
		SQLiteStatement insertDeliveryDatesFtsStmt = mDb.compileStatement("INSERT OR REPLACE into " + DELIVERY_DATE_SQLITE_TABLE
				+ "("
				+ KEY_CMP + ","
				+ KEY_CUST + ","
				+ KEY_SHIP + ","
				+ KEY_DELIVERYDATE + ")" +
				" VALUES(?,?,?,?)");

		try
		{
			Log.v(LOG_TAG, "Start");
			// The payload must be one top-level object. Each name is read and then its value is
			// consumed by exactly one branch below.
			reader.beginObject();

			while (reader.hasNext())
			{
				String name = reader.nextName();
				// A false success flag means the session needs a new login. result becomes "login"
				// and no further keys are read.
				if(name.equals("success"))
				{
					if(!reader.nextBoolean())
					{
						result = "login";
						break;
					}
				}
				else if(name.equals("accountsList") || name.equals("prospectList"))
				{
					// Accounts and prospects share the same insert path. Both lists may appear in
					// one payload.
					reader.beginArray();

					// Each array is loaded in its own transaction. If an exception occurs, finally
					// ends the transaction without marking it successful, so that array's rows are
					// rolled back.
					mDb.beginTransaction();

					while (reader.hasNext())
					{
						// The count runs across both arrays and is reported to the sync history,
						// at the end of each array or on error.
						totalRecord += 1;

						// Gson reads exactly one array element from the reader's current position,
						// so the reader stays aligned for hasNext.
						account = gson.fromJson(reader, Account.class);
						//search stmt

						String temp = account.getCustomer() + "-" + account.getShipto() + " " + account.getSname() + " " + account.getScity() + " " + account.getSstate() + " " + account.getSzip();

						// The search text is built as customer-shipto followed by name, city,
						// state and zip. Customer "100", ship-to "01", name "CORNER MARKET" and
						// city "AUSTIN" give "100-01 CORNER MARKET AUSTIN ...".
						insertftsStmt.bindString(1, account.getStatus());
						insertftsStmt.bindString(2, account.getCompany());
						insertftsStmt.bindString(3, account.getCustomer());
						insertftsStmt.bindString(4, account.getShipto());
						insertftsStmt.bindString(5, account.getSalesrep());
						insertftsStmt.bindString(6, account.getSname());
						insertftsStmt.bindString(7, account.getNewAccountId());
						insertftsStmt.bindString(8, account.getLastInvoiceDate());
						insertftsStmt.bindString(9, temp.trim());
						// The account docid is parsed as a long. A non-numeric value throws
						// NumberFormatException, which aborts the load into the catch below.
						if(partialAccountSync)
							insertftsStmt.bindLong(10, Long.valueOf(account.getDocid()));
						// The FTS docid. It is written as RouteFTS accountId and as the Account
						// _id, so all three rows of one account share one id.
						long nextId = insertftsStmt.executeInsert();

						// route fts starts
						if(account.getRouteList() != null)
						{
							// Each route stop repeats the account status and search text. This
							// lets deleteInactiveAccount and accountRouteSearch work on RouteFTS
							// alone.
							for(RouteStop routeStop: account.getRouteList())
							{
								insertRouteFtsStmt.bindString(1, account.getStatus());
								insertRouteFtsStmt.bindString(2, account.getCompany());
								insertRouteFtsStmt.bindString(3, account.getCustomer());
								insertRouteFtsStmt.bindString(4, account.getShipto());
								insertRouteFtsStmt.bindString(5, String.valueOf(nextId));
								insertRouteFtsStmt.bindString(6, routeStop.getRoute());
								insertRouteFtsStmt.bindString(7, routeStop.getStop());
								insertRouteFtsStmt.bindString(8, routeStop.getDayRoute());
								insertRouteFtsStmt.bindString(9, temp.trim());
								insertRouteFtsStmt.executeInsert();
							}
						}
						// route fts end

						// delivery route starts
						if(account.getDeliveryList() != null)
						{
							// Delivery routes are stored with their stop and dayRoute.
							// getValidDeliveryDate later joins them to RouteCalendar by dayRoute.
							for(RouteStop routeStop: account.getDeliveryList())
							{
								insertDeliveryRouteFtsStmt.bindString(1, account.getCompany());
								insertDeliveryRouteFtsStmt.bindString(2, account.getCustomer());
								insertDeliveryRouteFtsStmt.bindString(3, account.getShipto());
								insertDeliveryRouteFtsStmt.bindString(4, routeStop.getRoute());
								insertDeliveryRouteFtsStmt.bindString(5, routeStop.getStop());
								insertDeliveryRouteFtsStmt.bindString(6, routeStop.getDayRoute());

								insertDeliveryRouteFtsStmt.executeInsert();
							}
						}
						// delivery route end

						// delivery dates starts
						if(account.getDeliveryList() != null)
						{
							// Dates are stored exactly as received. getDeliveryDateList later
							// converts them from MMddyyyy for sorting.
							for(String deliveryDate: account.getDeliveryDates())
							{
								insertDeliveryDatesFtsStmt.bindString(1, account.getCompany());
								insertDeliveryDatesFtsStmt.bindString(2, account.getCustomer());
								insertDeliveryDatesFtsStmt.bindString(3, account.getShipto());
								insertDeliveryDatesFtsStmt.bindString(4, deliveryDate);

								insertDeliveryDatesFtsStmt.executeInsert();
							}
						}
						// delivery dates end

						insertStmt.bindString(1, account.getStatus());
						// Bindings follow the column list above in order. Indexes 29 to 35 are the
						// formatted amounts and 44 to 61 the percentages and limits.
						insertStmt.bindString(2, account.getCompany());
						insertStmt.bindString(3, account.getCustomer());
						insertStmt.bindString(4, account.getShipto());
						insertStmt.bindString(5, account.getSalesrep());
						insertStmt.bindString(6, account.getCname());
						insertStmt.bindString(7, account.getCaddress1());
						insertStmt.bindString(8, account.getCaddress2());
						insertStmt.bindString(9, account.getCaddress3());
						insertStmt.bindString(10, account.getCcity());
						insertStmt.bindString(11, account.getCstate());
						insertStmt.bindString(12, account.getCzip());
						insertStmt.bindString(13, account.getCcountry());
						insertStmt.bindString(14, account.getSname());
						insertStmt.bindString(15, account.getSaddress1());
						insertStmt.bindString(16, account.getSaddress2());
						insertStmt.bindString(17, account.getSaddress3());
						insertStmt.bindString(18, account.getScity());
						insertStmt.bindString(19, account.getSstate());
						insertStmt.bindString(20, account.getSzip());
						insertStmt.bindString(21, account.getScountry());
						insertStmt.bindString(22, account.getPriceclass());
						insertStmt.bindString(23, account.getPrcgroup());
						insertStmt.bindString(24, account.getPrcmatix());
						insertStmt.bindString(25, account.getTerms());
						insertStmt.bindString(26, account.getLocation());
						// originLocation is seeded from the same location value. updateLocation
						// later changes only location, so the server location stays available.
						insertStmt.bindString(27, account.getLocation());
						insertStmt.bindString(28, account.getCrcd());
						// Amounts are stored as two-decimal text. An age value of 0.125 becomes
						// "0.13" under the HALF_UP rounding set in the constructor.
						insertStmt.bindString(29, df.format(account.getCurr()));
						insertStmt.bindString(30, df.format(account.getFuture()));
						insertStmt.bindString(31, df.format(account.getAge1()));
						insertStmt.bindString(32, df.format(account.getAge2()));
						insertStmt.bindString(33, df.format(account.getAge3()));
						insertStmt.bindString(34, df.format(account.getAge4()));
						insertStmt.bindString(35, df.format(account.getBaldue()));
						insertStmt.bindString(36, account.getPomn());
						insertStmt.bindString(37, account.getTermsDesc());
						insertStmt.bindString(38, account.getExclTerms());
						insertStmt.bindString(39, account.getPromoFlag());
						insertStmt.bindString(40, account.getBestPrice());
						insertStmt.bindString(41, account.getChrgFrt());
						insertStmt.bindString(42, account.getPhone());
						insertStmt.bindString(43, account.getShipVia());
						insertStmt.bindDouble(44, account.getTaxPercent());

						// The eight override address fields start empty on every load. INSERT OR
						// REPLACE therefore blanks any override saved by updateAddress whenever
						// the same account is rewritten.
						insertStmt.bindString(45, "");
						insertStmt.bindString(46, "");
						insertStmt.bindString(47, "");
						insertStmt.bindString(48, "");
						insertStmt.bindString(49, "");
						insertStmt.bindString(50, "");
						insertStmt.bindString(51, "");
						insertStmt.bindString(52, "");

						insertStmt.bindDouble(53, account.getOrdDiscount());
						insertStmt.bindDouble(54, account.getStateTaxPercent());
						insertStmt.bindDouble(55, account.getCountyTaxPercent());
						insertStmt.bindDouble(56, account.getLoc1taxPercent());
						insertStmt.bindDouble(57, account.getLoc2taxPercent());
						insertStmt.bindString(58, account.getOrderGuide());
						insertStmt.bindDouble(59, account.getCreditLimit());
						insertStmt.bindString(60, (account.isCreditCheck() ? "Y" : ""));
						insertStmt.bindDouble(61, account.getOpenOrdAmt());

						// Bill-to fields 62 to 72 are written empty in bulk loads. Only
						// writeAccountIntoAccountDb fills them from the account.
						insertStmt.bindString(62, "");
						insertStmt.bindString(63, "");
						insertStmt.bindString(64, "");
						insertStmt.bindString(65, "");
						insertStmt.bindString(66, "");
						insertStmt.bindString(67, "");
						insertStmt.bindString(68, "");
						insertStmt.bindString(69, "");
						insertStmt.bindString(70, "");
						insertStmt.bindString(71, "");
						insertStmt.bindString(72, "");


						insertStmt.bindString(73, account.getEmail());
						// The original discount is seeded from the order discount.
						// updateDiscountPctWithOriginDiscountPct can then restore it after a
						// manual change.
						insertStmt.bindDouble(74, account.getOrdDiscount());
						insertStmt.bindString(75, account.getAccessId());
						insertStmt.bindString(76, account.getAccountType());
						// _id is set to the FTS docid, so getInfoById with a search result id
						// finds this row.
						insertStmt.bindString(77, String.valueOf(nextId));
						insertStmt.bindString(78, account.getLatitude());
						insertStmt.bindString(79, account.getLongitude());

						insertStmt.bindString(80, (account.isRestrictOrderGuide() ? "Y" : ""));
						insertStmt.bindString(81, (account.isCreateTransfer() ? "Y" : ""));

						// Bill-to latitude and longitude start blank. updateBillToGPSLocation sets
						// them later.
						insertStmt.bindString(82, "");
						insertStmt.bindString(83, "");
						insertStmt.bindString(84, account.getNewAccountId());
						insertStmt.bindString(85, account.getLastInvoiceDate());
						// The sales history sync marker is reset to "0" for each loaded account.
						// The account therefore looks never synced until
						// updateSalesHistorySyncDate runs.
						insertStmt.bindString(86, "0");
						insertStmt.bindString(87, account.getStandardcutOffTime());
						insertStmt.bindString(88, account.getLateCutOffTime());
						insertStmt.bindString(89, account.getSameDayDelivery());
						insertStmt.bindString(90, account.getRetailCustomer());

						insertStmt.executeInsert();

					}

					// Marking the transaction successful before ending it commits the whole array
					// at once.
					mDb.setTransactionSuccessful();
					mDb.endTransaction();

					reader.endArray();

					// Reports the running record count for the Account section once each array has
					// been stored.
					S2kUtility.startWriteSyncHistoryService("Account", "End", totalRecord, false, mCtx);
				}
				else if(name.equals("payTypeList"))
				{
					// Each reference list is cleared and then handed the reader, so its loader
					// must consume exactly that value. The four CRM lists below are loaded without
					// a delete call first.
					paymentTypeDb.deleteAllItems();
					paymentTypeDb.loadBulkData(reader);
				}
				else if(name.equals("countryList"))
				{
					countryDb.deleteAllItem();
					countryDb.loadBulkData(reader);
				}
				else if(name.equals("stateList"))
				{
					stateDb.deleteAllItem();
					stateDb.loadBulkData(reader);
				}
				else if(name.equals("creditReasonList"))
				{
					creditReasonDb.deleteAllItems();
					creditReasonDb.loadBulkData(reader);
				}
				else if(name.equals("taxRateList"))
				{
					taxRateDb.deleteAllItems();
					taxRateDb.loadBulkData(reader);
				}
				else if(name.equals("driverTruckList"))
				{
					truckDb.deleteAllItem();
					truckDb.loadBulkData(reader);
				}
				else if(name.equals("driverRouteList"))
				{
					driverRouteDb.deleteAllItems();
					driverRouteDb.loadBulkData(reader);
				}
				else if(name.equals("salesRepRouteList"))
				{
					saleRepRouteDb.deleteAllItem();
					saleRepRouteDb.loadBulkData(reader);
				}
				else if(name.equals("routeCalendar"))
				{
					routeCalendarDb.deleteAllItem();
					routeCalendarDb.loadBulkData(reader);
				}
				else if(name.equals("bidList"))
				{
					bidDb.deleteAllItem();
					bidDb.loadBulkData(reader);
				}
				else if(name.equals("shipviaList"))
				{
					shipViaDb.deleteAllItem();
					shipViaDb.loadBulkData(reader);
				}
				else if(name.equals("crmDepartmentList"))
				{
					crmDepartmentDb.loadBulkData(reader);
				}
				else if(name.equals("crmAddressTypeList"))
				{
					crmAddressTypeDb.loadBulkData(reader);
				}
				else if(name.equals("crmApplicationList"))
				{
					crmApplicationDb.loadBulkData(reader);
				}
				else if(name.equals("crmJobTitleList"))
				{
					crmJobTitleDb.loadBulkData(reader);
				}
				else if(name.equals("routeMasterList"))
				{
					routeMasterDb.deleteAllItem();
					routeMasterDb.loadBulkData(reader);
				}
				else if(name.equals("startTime"))
				{
					// The value must be consumed even when unused. It is stored as the account
					// server date only in partial sync mode.
					String serverDate = reader.nextString();
					if(partialAccountSync)
					{
						myPreferences.setAccountServerDate(serverDate);
					}
				}
				else if(name.equals("syncDate"))
				{
					// A zero timestamp means a full resync, so the account tables are cleared
					// right away. This keeps the new data only if syncDate comes before the
					// account arrays in the stream.
					long timeStamp = reader.nextLong();
					if(timeStamp == 0)
					{
						deleteAllItems();
					}
				}
				else
				{
					// Unknown keys are skipped so that the next nextName call lands on a name.
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
			// A "login" result is kept. Otherwise reaching this point means the whole object was
			// read.
			if (!result.equals("login")) {
				result = "true";
			}
			Log.v(LOG_TAG, "Done");
		}
		catch (Exception e)
		{
			// On any exception the error is logged and recorded in sync history, and master sync
			// is marked failed. result stays "" unless it was already "login".
			Log.w(LOG_TAG, e);
			S2kUtility.startWriteSyncHistoryService("Account", "Error", totalRecord, false, mCtx);
			myPreferences.setMasterSyncSuccess(false);
		}
		finally
		{
			// Rolls back an account array that was interrupted partway through, because its
			// transaction is still open.
			if(mDb.inTransaction())
				mDb.endTransaction();
			paymentTypeDb.close();
			countryDb.close();
			stateDb.close();
			creditReasonDb.close();
			truckDb.close();
			driverRouteDb.close();
			taxRateDb.close();
			saleRepRouteDb.close();
			routeCalendarDb.close();
			bidDb.close();
			shipViaDb.close();
			crmDepartmentDb.close();
			crmAddressTypeDb.close();
			crmApplicationDb.close();
			crmJobTitleDb.close();
			routeMasterDb.close();
		}

		// Runs even after an error. It removes every status 'I' row from the Account and both FTS
		// tables, so inactive accounts never stay searchable.
		deleteInactiveAccount();
		
		return result;
	}
	
	/**
	 * Saves the trimmed override address for one account row, matched by company, customer and
	 * ship-to with bound arguments. It returns true when at least one row changed and false for a
	 * null account.
	 */
	public boolean updateAddress(Account account)
	{
		if(account == null)
			return false;

		ContentValues contentValues = new ContentValues();

		contentValues.put(KEY_OVERRIDENAME,  account.getOverrideName().trim());
		contentValues.put(KEY_OVERRIDEADDR1,  account.getOverrideAddr1().trim());
		contentValues.put(KEY_OVERRIDEADDR2,  account.getOverrideAddr2().trim());
		contentValues.put(KEY_OVERRIDEADDR3,  account.getOverrideAddr3().trim());
		contentValues.put(KEY_OVERRIDECITY,  account.getOverrideCity().trim());
		contentValues.put(KEY_OVERRIDESTATE,  account.getOverrideState().trim());
		contentValues.put(KEY_OVERRIDEZIPCODE,  account.getOverrideZipcode().trim());
		contentValues.put(KEY_OVERRIDECOUNTRY,  account.getOverrideCountry().trim());

		int updateStatus = mDb.update(SQLITE_TABLE, contentValues, KEY_CMP + "=" + "?" +
				" and " + KEY_CUST + "=" + "?" + " and " + KEY_SHIP + "=" + "?",
				new String[] {account.getCompany(), account.getCustomer(), account.getShipto()});

		Log.v(LOG_TAG,  Integer.toString(updateStatus));

		return updateStatus > 0;
	}


	/**
	 * Like updateAddress but for the bill-to block, including tax id and coordinates. It matches
	 * the same key triple and returns true when at least one row changed.
	 */
	public boolean updateBillToAddress(Account account)
	{
		if(account == null)
			return false;

		ContentValues contentValues = new ContentValues();

		contentValues.put(KEY_OBILLTONAME,  account.getoBillToName().trim());
		contentValues.put(KEY_OBILLTOADDR1,  account.getoBillToAddr1().trim());
		contentValues.put(KEY_OBILLTOADDR2,  account.getoBillToAddr2().trim());
		contentValues.put(KEY_OBILLTOADDR3,  account.getoBillToAddr3().trim());
		contentValues.put(KEY_OBILLTOCITY,  account.getoBillToCity().trim());
		contentValues.put(KEY_OBILLTOSTATE,  account.getoBillToState().trim());
		contentValues.put(KEY_OBILLTOZIPCODE,  account.getoBillToZipcode().trim());
		contentValues.put(KEY_OBILLTOCOUNTRY,  account.getoBillToCountry().trim());
		contentValues.put(KEY_OBILLTOPHONE, account.getoBillToPhone().trim());
		contentValues.put(KEY_OBILLTOEMAIL, account.getoBillToEmail().trim());
		contentValues.put(KEY_OBILLTOTAXID, account.getoBillToTaxId().trim());
		contentValues.put(KEY_OBILLTOLATITUDE, account.getoBillToLatitude().trim());
		contentValues.put(KEY_OBILLTOLONGITUDE, account.getoBillToLongitude().trim());

		int updateStatus = mDb.update(SQLITE_TABLE, contentValues, KEY_CMP + "=" + "?" +
				" and " + KEY_CUST + "=" + "?" + " and " + KEY_SHIP + "=" + "?",
				new String[] {account.getCompany(), account.getCustomer(), account.getShipto()});

		Log.v(LOG_TAG,  Integer.toString(updateStatus));

		return updateStatus > 0;
	}


	// check the account contains active shopping cart or not
	public boolean hasShoppingCart (Account account)
	{
		// Checks in two steps. First it looks for non-return OrderDetail lines with a quantity,
		// then it falls back to a ShoppingCart row for the same triple. Any exception counts as no
		// cart.
		boolean hasShoppingCart = false;

		// The MATCH text comes from S2kUtility's cart query builder. LIMIT 1 is enough because
		// only existence matters.
		String query = "SELECT docid as " + KEY_ROWID + " from OrderDetail where OrderDetail MATCH '" + S2kUtility.getCartQueryString(account.getCompany().trim() , account.getCustomer().trim() , account.getShipto().trim() , "", "@S2kShoppingCart", "") + "'" +
				S2kUtility.getShiptoQueryString(account.getShipto().trim()) + " and " + KEY_CUST + "='" + account.getCustomer() + "' and return<> 'Y' and quantity<>'' LIMIT 1";

		Cursor mCursor = mDb.rawQuery(query, null);

		if (mCursor != null)
		{
			try
			{
				if(mCursor.getCount() > 0)
				{
					hasShoppingCart =  true;
				}
				else
				{
					// no line items found, check the ShoppingCart table
					query = "SELECT * FROM ShoppingCart"
							+ " WHERE " + KEY_CMP + "='" + account.getCompany()
							+ "' and " + KEY_CUST + "='" + account.getCustomer()
                            + "' and " + KEY_SHIP + "='" + account.getShipto() + "'";

					Cursor cartCursor = mDb.rawQuery(query, null);

					if(cartCursor != null)
					{
						try
						{
							hasShoppingCart = cartCursor.getCount() > 0;
						}
						finally
						{
							cartCursor.close();
						}
					}
				}
			}
			catch (Exception ex)
			{
				// An error in either query is reported as no cart rather than passed to the
				// caller.
				hasShoppingCart = false;
			}
			finally
			{
				mCursor.close();				
			}
		}
		
		return hasShoppingCart;
	}

	// check the account contains active shopping cart or not in current mode
	public boolean hasCurrentShoppingCart(Account account)
	{
		// Looks only at OrderDetail lines with a quantity. Unlike hasShoppingCart, it filters by
		// the cached mode: return lines in return mode, other lines otherwise.
		boolean hasLineItems = false;

		String query = "SELECT docid as " + KEY_ROWID + " from OrderDetail where OrderDetail MATCH '" + S2kUtility.getCartQueryString(account.getCompany().trim() , account.getCustomer().trim() , account.getShipto().trim() , "", "@S2kShoppingCart", "") + "'" +
				S2kUtility.getShiptoQueryString(account.getShipto().trim());

		// returnMode was read in the constructor, so the filter follows the mode in effect when
		// this instance was created.
		if(returnMode)
		{
			query = query + " and return = 'Y'";
		}
		else
		{
			query = query + " and return <> 'Y'";
		}

		query = query + " and quantity<>''" + " LIMIT 1";

		Cursor mCursor = mDb.rawQuery(query, null);

		if (mCursor != null && mCursor.getCount() > 0)
		{
			hasLineItems = true;
		}
		if (mCursor != null)
			mCursor.close();

		return hasLineItems;
	}

	/**
	 * Lists accounts on DriverRoute for one delivery date, optionally text-filtered. Grouping
	 * gives one row per account. storeId is "-" plus the ship-to, or empty, and routeNumber reads
	 * like "Route# 5 - 3".
	 */
	public Cursor routeSearch(String strFilter, String deliveryDate) throws SQLException
	{
		Log.v(LOG_TAG, strFilter);
		strFilter = strFilter.replaceAll("-", " ");
		strFilter = strFilter.replaceAll("\"", " ");
		strFilter = strFilter.replaceAll("'", " ");
		Log.v(LOG_TAG, strFilter);
		Cursor mCursor;
		String query = "SELECT " + FTS_VIRTUAL_TABLE + "." + KEY_DOCID + " as " + KEY_ROWID + ","
		+ "itemNumber,"
		+ KEY_ROUTE + ","
		+ KEY_STOP + ","
		+ "(case when " + FTS_VIRTUAL_TABLE + "." + KEY_SHIP + " = '' then '' else '-' || " + FTS_VIRTUAL_TABLE + "." + KEY_SHIP + " end) as storeId,"
				+ "'Route# ' || "  + KEY_ROUTE +"||' - '||"+ KEY_STOP + " as routeNumber "
		+ " from " + FTS_VIRTUAL_TABLE + " inner join DriverRoute on " + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "=DriverRoute." + KEY_CMP +
				" and " + FTS_VIRTUAL_TABLE + "." + KEY_CUST + "=DriverRoute." + KEY_CUST +
				" and " + FTS_VIRTUAL_TABLE + "." + KEY_SHIP + "=DriverRoute." + KEY_SHIP +
				" left outer join OrderDetail on " + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "=OrderDetail." + KEY_CMP +
				" and " + FTS_VIRTUAL_TABLE + "." + KEY_CUST + "=OrderDetail." + KEY_CUST +
				" and " + FTS_VIRTUAL_TABLE + "." + KEY_SHIP + "=OrderDetail." + KEY_SHIP +
				" and cartId='' and quantity<>''  where delvDate='" + deliveryDate + "' ";

		// "*" skips the text filter. Otherwise the term is matched against searchData, after the
		// same character cleanup used by search().
		if(!strFilter.trim().equalsIgnoreCase("*"))
		{
			query = query + " and " + FTS_VIRTUAL_TABLE + "." + KEY_SEARCH + " MATCH '" + strFilter + "'";
		}
		
		query = query + " group by " + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "," + FTS_VIRTUAL_TABLE+"."+ KEY_CUST + "," + FTS_VIRTUAL_TABLE + "."+ KEY_SHIP +
				" order by DriverRoute." + KEY_ROUTE + ",DriverRoute." + KEY_STOP ;

		mCursor = mDb.rawQuery(query,null);
		
		if (mCursor != null) {
			// The cursor is positioned on its first row. The caller closes it.
			mCursor.moveToFirst();

		}
		
		return mCursor;
	}

	/**
	 * Sets the account's location to the truck location saved by getRouteList. Accounts flagged
	 * for transfer creation keep their current location.
	 */
	public void updateAccountLocation(Account account)
	{
		String location = myPreferences.getTruckLocation();
		String query;

		if(!account.isCreateTransfer())
		{
			query = "UPDATE " + AccountDb.SQLITE_TABLE + " SET " + AccountDb.KEY_LOCATION + "=? WHERE " + AccountDb.KEY_CMP
					+ "=? AND " + AccountDb.KEY_CUST + "=? AND " + AccountDb.KEY_SHIP + "=?";

			Log.v(LOG_TAG,"query is " + query);
			mDb.execSQL(query, new Object[] {location, account.getCompany(), account.getCustomer(), account.getShipto()});
		}
	}

	/**
	 * Returns the location of the first cart line that has a quantity, or "" when the cart has no
	 * such line.
	 */
	public String shoppingCartLocation(Account account)
	{
		String location = "";
		String query = "SELECT location from OrderDetail where OrderDetail MATCH '" + S2kUtility.getCartQueryString(account.getCompany().trim() , account.getCustomer().trim() , account.getShipto().trim() , "", "@S2kShoppingCart", "") + "'" +
				S2kUtility.getShiptoQueryString(account.getShipto().trim()) + " and quantity<>'' LIMIT 1";

		Cursor cursor = mDb.rawQuery(query, null);

		if(cursor != null && cursor.getCount() > 0)
		{
			Log.v(LOG_TAG, "cursor count" + cursor.getCount() + " get defaut loc query " + query);
			cursor.moveToFirst();
			location = cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOCATION));
		}
		Log.v(LOG_TAG, "location is" + location);
		return location;
	}


	// update the location only
	public void updateLocation(String location, String company, String customer, String shipto)
	{
		// Changes only location and leaves originLocation as the server value, which bulk load and
		// sync updates set.
		ContentValues contentValues = new ContentValues();

		contentValues.put(KEY_LOCATION, location);

		int returnvalue=mDb.update(SQLITE_TABLE, contentValues, KEY_CMP + "=" + "?" + " and " + KEY_CUST + "=" + "?" + " and " + KEY_SHIP + "=" + "?"
				, new String[] {company, customer, shipto});

		Log.v(LOG_TAG,  Integer.toString(returnvalue));
	}

	// update the email only
	public void updateEmail(String email, String company, String customer, String shipto)
	{
		// String.valueOf turns a null email into the text "null" rather than SQL NULL.
		String query = "UPDATE " + AccountDb.SQLITE_TABLE + " SET " + AccountDb.KEY_EMAIL + "=? WHERE " + AccountDb.KEY_CMP
				+ "=? AND " + AccountDb.KEY_CUST + "=? AND " + AccountDb.KEY_SHIP + "=?";

		mDb.execSQL(query, new Object[] {String.valueOf(email), company, customer, shipto});
	}

	/**
	 * Returns the AccountFTS docid of the first match, or "". With a blank ship-to only company
	 * and customer are matched, so any ship-to of that customer can be returned.
	 */
	public String getDocId(String company, String customer, String shipTo)
	{
		String query;

		if(shipTo.trim().isEmpty())
		{
			query = "SELECT " +KEY_DOCID + " as " + KEY_ROWID + " FROM " +
					FTS_VIRTUAL_TABLE + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH '" + KEY_CMP +
					":" + company + " " + KEY_CUST + ":" +  customer +"'";
		}
		else
		{
			query = "SELECT " +KEY_DOCID + " as " + KEY_ROWID + " FROM " +
					FTS_VIRTUAL_TABLE + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH '" + KEY_CMP +
					":" + company + " " + KEY_CUST + ":" +  customer +"' and " + KEY_SHIP + "='" + shipTo + "'";
		}


		String docId = "";
		Log.v(LOG_TAG, query);
		Cursor mCursor = mDb.rawQuery(query, null);


		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();
			docId = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ROWID));
		}
		if(mCursor != null)
			mCursor.close();

		return docId;
	}
	
	/**
	 * The discount is stored as text from String.valueOf, so 2.5 is written as "2.5".
	 */
	public void updateDiscountPct(String company, String customer, String shipTo, double discountPct)
	{
		String query = "UPDATE " + AccountDb.SQLITE_TABLE + " SET " + AccountDb.KEY_ORDDISCOUNT + "=? WHERE " + AccountDb.KEY_CMP
				+ "=? AND " + AccountDb.KEY_CUST + "=? AND " + AccountDb.KEY_SHIP + "=?";
		
		Log.v(LOG_TAG, "update discount query " + query);
		mDb.execSQL(query, new Object[] {String.valueOf(discountPct), company, customer, shipTo});
	}
	
	/**
	 * Copies originOrdDiscount back into ordDiscount for the account's row, undoing a change made
	 * with updateDiscountPct.
	 */
	public void updateDiscountPctWithOriginDiscountPct(Account account)
	{
		String query = "UPDATE " + AccountDb.SQLITE_TABLE + " SET " + AccountDb.KEY_ORDDISCOUNT + "=? WHERE " + AccountDb.KEY_CMP
				+ "=? AND " + AccountDb.KEY_CUST + "=? AND " + AccountDb.KEY_SHIP + "=?";
		
		Log.v(LOG_TAG, "update discount to origin query " + query);
		mDb.execSQL(query, new Object[] {String.valueOf(account.getOrginOrdDiscount()), account.getCompany(), account.getCustomer(), account.getShipto()});
	}
	
	/**
	 * Applies server changes to an existing account without touching location or the override and
	 * bill-to fields. The server location goes to originLocation. Single quotes in names become
	 * spaces, so "JOE'S" is stored as "JOE S".
	 */
	public void updateAccountInfoFromSyncAccountSync(Account account)
	{
		if(account.getSname().contains("'"))
		{
			account.setSname(account.getSname().replace("'", " "));
		}
		
		if(account.getCname().contains("'"))
		{
			account.setCname(account.getCname().replace("'", " "));
		}
		
		String query = "UPDATE " + SQLITE_TABLE + " SET " + KEY_STATUS + "=?,"
				+ KEY_REP + "=?,"
				+ KEY_CNAME + "=?,"
				+ KEY_CADDR1+ "=?,"
				+ KEY_CADDR2+ "=?,"
				+ KEY_CADDR3+ "=?,"
				+ KEY_CCITY + "=?,"
				+ KEY_CSTATE + "=?,"
				+ KEY_CZIP + "=?,"
				+ KEY_CCOUNTRY + "=?,"
				+ KEY_SNAME + "=?,"
				+ KEY_SADDR1 + "=?,"
				+ KEY_SADDR2 + "=?,"
				+ KEY_SADDR3 + "=?,"
				+ KEY_SCITY + "=?,"
				+ KEY_SSTATE + "=?,"
				+ KEY_SZIP + "=?,"
				+ KEY_SCOUNTRY + "=?,"
				+ KEY_PCLASS + "=?,"
				+ KEY_PGROUP + "=?,"
				+ KEY_PMATRIX + "=?,"
				+ KEY_TERMS + "=?,"
				+ KEY_ORIGINLOCATION + "=?,"
				+ KEY_CURRENCY + "=?,"
				+ KEY_CURDUE + "=?,"
				+ KEY_FUTDUE + "=?,"
				+ KEY_AGE1 + "=?,"
				+ KEY_AGE2 + "=?,"
				+ KEY_AGE3 + "=?,"
				+ KEY_AGE4 + "=?,"
				+ KEY_BALDUE + "=?,"
				+ KEY_POMN + "=?,"
				+ KEY_TERMSD + "=?,"
				+ KEY_EXTERMS + "=?,"
				+ KEY_ALLOWPROMO + "=?,"
				+ KEY_BESTPRICE + "=?,"
				+ KEY_CHARGEFRT + "=?,"
				+ KEY_PHONE + "=?,"
				+ KEY_TAXPCT + "=?,"
				+ KEY_ORDDISCOUNT + "=?,"
				+ KEY_ORIGINORDDISCOUNT + "=?,"
				+ KEY_STATETAXPCT + "=?,"
				+ KEY_COUNTYTAXPCT + "=?,"
				+ KEY_LOCTAXPCT1 + "=?,"
				+ KEY_LOCTAXPCT2 + "=?,"
				+ KEY_ORDERGUIDE + "=?,"
				+ KEY_CREDITLIMIT + "=?,"
				+ KEY_CREDITCHECK + "=?,"
				+ KEY_OPENORDAMT + "=?,"
				+ KEY_EMAIL + "=?,"
				+ KEY_ACCESSID + "=?,"
				+ KEY_ACCOUNTTYPE + "=?,"
		        + KEY_COUNTYTAXPCT + "=?,"
		        + KEY_LOCTAXPCT1 + "=?,"
			    + KEY_LOCTAXPCT2 + "=?,"
				+ KEY_SVIA + "=?,"
				+ KEY_LATITUDE + "=?,"
				+ KEY_LONGITUDE + "=?,"
				+ KEY_RESTRICTORDERGUIDE + "=?,"
				+ KEY_CREATETRANSFER + "=? WHERE "
				+ KEY_CMP + "=? AND "
				+ KEY_CUST + "=? AND "
				+ KEY_SHIP + "=?";

	    // Arguments are positional: 60 SET values followed by the 3 WHERE keys. Both ordDiscount
	    // and originOrdDiscount receive the order discount.
	    mDb.execSQL(query, new Object[] {
				account.getStatus(),
				account.getSalesrep(),
				account.getCname(),
				account.getCaddress1(),
				account.getCaddress2(),
				account.getCaddress3(),
				account.getCcity(),
				account.getCstate(),
				account.getCzip(),
				account.getCcountry(),
				account.getSname(),
				account.getSaddress1(),
				account.getSaddress2(),
				account.getSaddress3(),
				account.getScity(),
				account.getSstate(),
				account.getSzip(),
				account.getScountry(),
				account.getPriceclass(),
				account.getPrcgroup(),
				account.getPrcmatix(),
				account.getTerms(),
				account.getLocation(),
				account.getCrcd(),
				String.valueOf(account.getCurr()),
				String.valueOf(account.getFuture()),
				String.valueOf(account.getAge1()),
				String.valueOf(account.getAge2()),
				String.valueOf(account.getAge3()),
				String.valueOf(account.getAge4()),
				String.valueOf(account.getBaldue()),
				account.getPomn(),
				account.getTermsDesc(),
				account.getExclTerms(),
				account.getPromoFlag(),
				account.getBestPrice(),
				account.getChrgFrt(),
				account.getPhone(),
				String.valueOf(account.getTaxPercent()),
				String.valueOf(account.getOrdDiscount()),
				String.valueOf(account.getOrdDiscount()),
				String.valueOf(account.getStateTaxPercent()),
				String.valueOf(account.getCountyTaxPercent()),
				String.valueOf(account.getLoc1taxPercent()),
				String.valueOf(account.getLoc2taxPercent()),
				account.getOrderGuide(),
				String.valueOf(account.getCreditLimit()),
				(account.isCreditCheck() ? "Y" : ""),
				String.valueOf(account.getOpenOrdAmt()),
				account.getEmail(),
				account.getAccessId(),
				account.getAccountType(),
				account.getCountyTaxPercent(),
				account.getLoc1taxPercent(),
				account.getLoc2taxPercent(),
				account.getShipVia(),
				account.getLatitude(),
				account.getLongitude(),
				(account.isRestrictOrderGuide() ? "Y" : ""),
				(!account.isCreateTransfer() ? "" : "Y"),
				account.getCompany(),
				account.getCustomer(),
				account.getShipto()});
		
		// update search data
		String searchData = account.getCustomer() + "-" + account.getShipto() + " " + account.getSname() + " " + account.getScity() + " " + account.getSstate() + " " + account.getSzip();

		// Keeps the search index in step with the account row. Status, name, search text,
		// new-account id and sales rep are updated for the same key triple.
		query = "UPDATE " + FTS_VIRTUAL_TABLE + " SET " + KEY_STATUS + "=?,"
				+ KEY_SNAME + "=?,"
				+ KEY_SEARCH + "=?,"
				+ KEY_NEWACCOUNTID + "=?,"
				+ KEY_REP + "=?"
				+ " WHERE " + KEY_CMP + "=? AND "
				+ KEY_CUST + "=? AND "
				+ KEY_SHIP + "=?";

		mDb.execSQL(query, new Object[] {account.getStatus(), account.getSname(), searchData, account.getNewAccountId(),
				account.getSalesrep(), account.getCompany(), account.getCustomer(), account.getShipto()});
		
	}

	/**
	 * Matches on company and customer only, so every ship-to row of that customer gets the same
	 * aging amounts. A customer with three ship-tos updates three rows. It returns true when any
	 * row changed.
	 */
	public boolean updateOpenARInfo(OpenARInfo openAR)
	{
		if(openAR == null)
			return false;

		ContentValues contentValues = new ContentValues();

		contentValues.put(KEY_FUTDUE,  openAR.getFuture());
		contentValues.put(KEY_CURDUE,  openAR.getCurrent());
		contentValues.put(KEY_AGE1,  openAR.getAge1());
		contentValues.put(KEY_AGE2,  openAR.getAge2());
		contentValues.put(KEY_AGE3,  openAR.getAge3());
		contentValues.put(KEY_AGE4,  openAR.getAge4());
		contentValues.put(KEY_BALDUE,  openAR.getBaldue());

		int updateStatus = mDb.update(SQLITE_TABLE, contentValues, KEY_CMP + "=" + "?" +
				" and " + KEY_CUST + "=" + "?",
				new String[] {openAR.getCompany(), openAR.getCustomer()});

		return updateStatus > 0;

	}

	/**
	 * Removes status 'I' rows from the Account table and both FTS indexes. The delivery tables are
	 * not touched.
	 */
	private void deleteInactiveAccount()
	{
		String query = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_STATUS + " = 'I'";
		mDb.execSQL(query);

		query = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_STATUS + " = 'I'";
		mDb.execSQL(query);

		query = "DELETE FROM " + ROUTE_FTS_VIRTUAL_TABLE + " WHERE " + KEY_STATUS + " = 'I'";
		mDb.execSQL(query);
	}

	/**
	 * Returns true when the account has at least one DeliveryRoute row.
	 */
	public boolean checkDeliveryListExist(String company, String customer, String shipto)
	{
		String query = "SELECT * FROM " + DELIVERY_SQLITE_TABLE + " WHERE " + KEY_CMP + "='" + company + "' and " + KEY_CUST + "='" + customer + "' and " + KEY_SHIP + "='" + shipto + "'";
		Cursor mCursor = mDb.rawQuery(query, null);

		boolean exists = mCursor != null && mCursor.getCount() > 0;
		if(mCursor != null)
			mCursor.close();
		if(exists)
			return true;


		return false;
	}


	/**
	 * Returns two entries, the date and then the route, for the earliest RouteCalendar date not
	 * before the requested one whose dayRoute is among the account's delivery routes. It returns
	 * an empty list when none exists.
	 */
	public ArrayList<String> getValidDeliveryDate(String company, String customer, String shipto, String deliveryDate)
	{
		ArrayList<String> validDeliveryDate = new ArrayList<String>();

		String query = "SELECT routeDate," + DELIVERY_SQLITE_TABLE + "." + KEY_ROUTE + " FROM RouteCalendar"
				+ " inner join " + DELIVERY_SQLITE_TABLE + " on " + DELIVERY_SQLITE_TABLE + "." + KEY_CMP + " = "
				+ "RouteCalendar." + KEY_CMP + " and " + DELIVERY_SQLITE_TABLE + "." + KEY_DAYROUTE + " = "
				+ "RouteCalendar." + KEY_DAYROUTE + " WHERE " + DELIVERY_SQLITE_TABLE
				+ "." + KEY_CMP + " = " + "'" + company + "' and " + DELIVERY_SQLITE_TABLE +"." +KEY_CUST + " = "
				+ "'" + customer + "' and "+ DELIVERY_SQLITE_TABLE + "." + KEY_SHIP + " = " + "'" + shipto + "' and "
				+ "routeDate >= " + "'" + deliveryDate + "'" + " order by "
				+ "routeDate ASC ";

		Cursor mCursor = mDb.rawQuery(query, null);

		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();

			String tempDate = mCursor.getString(mCursor.getColumnIndexOrThrow("routeDate"));
			String tempRoute = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ROUTE));
			validDeliveryDate.add(tempDate);
			validDeliveryDate.add(tempRoute);
		}

		return validDeliveryDate;
	}

	/**
	 * Compares RouteFTS columns with '=' instead of MATCH. It returns the first matching route, or
	 * "" when none matches.
	 */
	public String getRoute(String company, String customer, String shipTo, String dayRoute)
	{
		String route = "";
		String query = "SELECT route FROM " + ROUTE_FTS_VIRTUAL_TABLE + " WHERE "
				+ KEY_CMP + "='" + company + "' AND " + KEY_CUST + "='" + customer
				+ "' AND " + KEY_SHIP + "='" + shipTo + "' AND " + KEY_DAYROUTE + "='" + dayRoute + "'";

		Cursor mCursor = mDb.rawQuery(query,null);

		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();

			route = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ROUTE));
		}
		return route;
	}

	/**
	 * Returns true when a row with this exact company, customer and ship-to exists.
	 */
	public boolean checkAccountExist(String company, String customer, String shipto)
	{
		String query = "SELECT * FROM " + SQLITE_TABLE + " where "
				+ KEY_CMP + "='" + company + "' and " + KEY_CUST + "='" + customer
				+ "' and " + KEY_SHIP + "='" + shipto + "'";

		Cursor cursor = mDb.rawQuery(query, null);
		
		if(cursor != null)
		{
			if(cursor.getCount() > 0)
			{
				cursor.close();
				return true;
			}
			cursor.close();
		}
		
		return false;
	}
	
	// get the truck location for late order
	public Cursor getReturnLocationList(String company, String route)
	{	
		// Returns every SaleRepRoute row for the company and route, earliest toDate first,
		// positioned on the first row. The caller closes the cursor.
		String query = "SELECT * FROM SaleRepRoute WHERE " + KEY_CMP
				+ "='" + company 
				+ "' AND " + KEY_ROUTE + "='" + route
				+  "' order by toDate ASC ";

		Cursor mCursor = mDb.rawQuery(query,null);
		
		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();

		}
		return  mCursor;
		
	}
	
	public int getCreatedAccountCount(String company)
	{
		
		int count = 0;
		String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH 'customer:@NEW*'" + " AND company='" + company + "'";
		Cursor mCursor = mDb.rawQuery(query, null);
		if (mCursor != null && mCursor.getCount() > 0) 
		{
			mCursor.moveToFirst();
			count = mCursor.getCount();
		}
		
		return count;
	}

	/**
	 * Inserts or replaces one account. Unlike bulk load, this fills the bill-to fields and writes
	 * no lastInvoiceDate to either table. It returns the Account rowid as text, or "" if any step
	 * throws, in which case the transaction rolls back.
	 */
	public String writeAccountIntoAccountDb(Account account)
	{
		String docId = "";

		try
		{
			mDb.beginTransaction();

			// There are 84 placeholders (eight groups of ten plus four), matching the column list
			// through newAccountId.
			SQLiteStatement insertStmt = mDb.compileStatement("INSERT OR REPLACE into " + SQLITE_TABLE
					+ "(" + KEY_STATUS + ","
					+ KEY_CMP + ","
					+ KEY_CUST + ","
					+ KEY_SHIP + ","
					+ KEY_REP + ","
					+ KEY_CNAME + ","
					+ KEY_CADDR1 + ","
					+ KEY_CADDR2 + ","
					+ KEY_CADDR3 + ","
					+ KEY_CCITY + ","
					+ KEY_CSTATE + ","
					+ KEY_CZIP + ","
					+ KEY_CCOUNTRY + ","
					+ KEY_SNAME + ","
					+ KEY_SADDR1 + ","
					+ KEY_SADDR2 + ","
					+ KEY_SADDR3 + ","
					+ KEY_SCITY + ","
					+ KEY_SSTATE + ","
					+ KEY_SZIP + ","
					+ KEY_SCOUNTRY + ","
					+ KEY_PCLASS + ","
					+ KEY_PGROUP + ","
					+ KEY_PMATRIX + ","
					+ KEY_TERMS + ","
					+ KEY_LOCATION + ","
					+ KEY_ORIGINLOCATION + ","
					+ KEY_CURRENCY + ","
					+ KEY_CURDUE + ","
					+ KEY_FUTDUE + ","
					+ KEY_AGE1 + ","
					+ KEY_AGE2 + ","
					+ KEY_AGE3 + ","
					+ KEY_AGE4 + ","
					+ KEY_BALDUE + ","
					+ KEY_POMN + ","
					+ KEY_TERMSD + ","
					+ KEY_EXTERMS + ","
					+ KEY_ALLOWPROMO + ","
					+ KEY_BESTPRICE + ","
					+ KEY_CHARGEFRT + ","
					+ KEY_PHONE + ","
					+ KEY_SVIA + ","
					+ KEY_TAXPCT
					+ "," + KEY_OVERRIDENAME
					+ "," + KEY_OVERRIDEADDR1
					+ "," + KEY_OVERRIDEADDR2
					+ "," + KEY_OVERRIDEADDR3
					+ "," + KEY_OVERRIDECITY
					+ "," + KEY_OVERRIDESTATE
					+ "," + KEY_OVERRIDEZIPCODE
					+ "," + KEY_OVERRIDECOUNTRY
					+ "," + KEY_ORDDISCOUNT
					+ "," + KEY_STATETAXPCT
					+ "," + KEY_COUNTYTAXPCT
					+ "," + KEY_LOCTAXPCT1
					+ "," + KEY_LOCTAXPCT2
					+ "," + KEY_ORDERGUIDE
					+ "," + KEY_CREDITLIMIT
					+ "," + KEY_CREDITCHECK
					+ "," + KEY_OPENORDAMT
					+ "," + KEY_OBILLTONAME
					+ "," + KEY_OBILLTOADDR1
					+ "," + KEY_OBILLTOADDR2
					+ "," + KEY_OBILLTOADDR3
					+ "," + KEY_OBILLTOCITY
					+ "," + KEY_OBILLTOSTATE
					+ "," + KEY_OBILLTOZIPCODE
					+ "," + KEY_OBILLTOCOUNTRY
					+ "," + KEY_OBILLTOPHONE
					+ "," + KEY_OBILLTOEMAIL
					+ "," + KEY_OBILLTOTAXID
					+ "," + KEY_EMAIL
					+ "," + KEY_ORIGINORDDISCOUNT
					+ "," + KEY_ACCESSID
					+ "," + KEY_ACCOUNTTYPE
					+ "," + KEY_ROWID
					+ "," + KEY_LATITUDE
					+ "," + KEY_LONGITUDE
					+ "," + KEY_RESTRICTORDERGUIDE
					+ "," + KEY_CREATETRANSFER
					+ "," + KEY_OBILLTOLATITUDE
					+ "," + KEY_OBILLTOLONGITUDE
					+ "," + KEY_NEWACCOUNTID
					+ ")" + " VALUES("
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?)");

			// Has one column fewer than the bulk-load FTS insert, since lastInvoiceDate is not
			// written, so the docid takes index 9 here instead of 10.
			SQLiteStatement insertftsStmt = mDb.compileStatement("INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE
					+ "(" + KEY_STATUS + ","
					+ KEY_CMP + ","
					+ KEY_CUST + ","
					+ KEY_SHIP + ","
					+ KEY_REP + ","
					+ KEY_SNAME + ","
					+ KEY_NEWACCOUNTID + ","
					+ KEY_SEARCH + (partialAccountSync ? "," + KEY_DOCID : "") + ")" +
					" VALUES(?,?,?,?,?,?,?,?" + (partialAccountSync ? ",?" : "") + ")");

			// insert into search
			String temp = account.getCustomer() + "-" + account.getShipto() + " " + account.getSname() + " "
					+ account.getScity() + " " + account.getSstate() + " " + account.getSzip();

			insertftsStmt.bindString(1, account.getStatus());
			insertftsStmt.bindString(2, account.getCompany());
			insertftsStmt.bindString(3, account.getCustomer());
			insertftsStmt.bindString(4, account.getShipto());
			insertftsStmt.bindString(5, account.getSalesrep());
			insertftsStmt.bindString(6, account.getSname());
			insertftsStmt.bindString(7, account.getNewAccountId());
			insertftsStmt.bindString(8, temp.trim());
			if(partialAccountSync)
				insertftsStmt.bindLong(9, Long.valueOf(account.getDocid()));
			// As in the bulk load, this docid becomes the Account _id bound at index 77.
			long nextId = insertftsStmt.executeInsert();

			insertStmt.bindString(1, account.getStatus());
			insertStmt.bindString(2, account.getCompany());
			insertStmt.bindString(3, account.getCustomer());
			insertStmt.bindString(4, account.getShipto());
			insertStmt.bindString(5, account.getSalesrep());
			insertStmt.bindString(6, account.getCname());
			insertStmt.bindString(7, account.getCaddress1());
			insertStmt.bindString(8, account.getCaddress2());
			insertStmt.bindString(9, account.getCaddress3());
			insertStmt.bindString(10, account.getCcity());
			insertStmt.bindString(11, account.getCstate());
			insertStmt.bindString(12, account.getCzip());
			insertStmt.bindString(13, account.getCcountry());
			insertStmt.bindString(14, account.getSname());
			insertStmt.bindString(15, account.getSaddress1());
			insertStmt.bindString(16, account.getSaddress2());
			insertStmt.bindString(17, account.getSaddress3());
			insertStmt.bindString(18, account.getScity());
			insertStmt.bindString(19, account.getSstate());
			insertStmt.bindString(20, account.getSzip());
			insertStmt.bindString(21, account.getScountry());
			insertStmt.bindString(22, account.getPriceclass());
			insertStmt.bindString(23, account.getPrcgroup());
			insertStmt.bindString(24, account.getPrcmatix());
			insertStmt.bindString(25, account.getTerms());
			insertStmt.bindString(26, account.getLocation());
			insertStmt.bindString(27, account.getLocation());
			insertStmt.bindString(28, account.getCrcd());
			insertStmt.bindString(29, df.format(account.getCurr()));
			insertStmt.bindString(30, df.format(account.getFuture()));
			insertStmt.bindString(31, df.format(account.getAge1()));
			insertStmt.bindString(32, df.format(account.getAge2()));
			insertStmt.bindString(33, df.format(account.getAge3()));
			insertStmt.bindString(34, df.format(account.getAge4()));
			insertStmt.bindString(35, df.format(account.getBaldue()));
			insertStmt.bindString(36, account.getPomn());
			insertStmt.bindString(37, account.getTermsDesc());
			insertStmt.bindString(38, account.getExclTerms());
			insertStmt.bindString(39, account.getPromoFlag());
			insertStmt.bindString(40, account.getBestPrice());
			insertStmt.bindString(41, account.getChrgFrt());
			insertStmt.bindString(42, account.getPhone());
			insertStmt.bindString(43, account.getShipVia());
			insertStmt.bindDouble(44, account.getTaxPercent());

			insertStmt.bindString(45, "");
			insertStmt.bindString(46, "");
			insertStmt.bindString(47, "");
			insertStmt.bindString(48, "");
			insertStmt.bindString(49, "");
			insertStmt.bindString(50, "");
			insertStmt.bindString(51, "");
			insertStmt.bindString(52, "");

			insertStmt.bindDouble(53, account.getOrdDiscount());
			insertStmt.bindDouble(54, account.getStateTaxPercent());
			insertStmt.bindDouble(55, account.getCountyTaxPercent());
			insertStmt.bindDouble(56, account.getLoc1taxPercent());
			insertStmt.bindDouble(57, account.getLoc2taxPercent());
			insertStmt.bindString(58, account.getOrderGuide());
			insertStmt.bindDouble(59, account.getCreditLimit());
			insertStmt.bindString(60, (account.isCreditCheck() ? "Y" : ""));
			insertStmt.bindDouble(61, account.getOpenOrdAmt());

			insertStmt.bindString(62, account.getoBillToName());
			insertStmt.bindString(63, account.getoBillToAddr1());
			insertStmt.bindString(64, account.getoBillToAddr2());
			insertStmt.bindString(65, account.getoBillToAddr3());
			insertStmt.bindString(66, account.getoBillToCity());
			insertStmt.bindString(67, account.getoBillToState());
			insertStmt.bindString(68, account.getoBillToZipcode());
			insertStmt.bindString(69, account.getoBillToCountry());
			insertStmt.bindString(70, account.getoBillToPhone());
			insertStmt.bindString(71, account.getoBillToEmail());
			insertStmt.bindString(72, account.getoBillToTaxId());

			insertStmt.bindString(73, account.getEmail());
			insertStmt.bindDouble(74, account.getOrdDiscount());
			insertStmt.bindString(75, account.getAccessId());
			insertStmt.bindString(76, account.getAccountType());
			insertStmt.bindString(77, String.valueOf(nextId));
			insertStmt.bindString(78, account.getLatitude());
			insertStmt.bindString(79, account.getLongitude());

			insertStmt.bindString(80, (account.isRestrictOrderGuide() ? "Y" : ""));
			insertStmt.bindString(81, (account.isCreateTransfer() ? "Y" : ""));

			insertStmt.bindString(82, "");
			insertStmt.bindString(83, "");
			insertStmt.bindString(84, account.getNewAccountId());

			// _id was bound to the FTS docid, so the returned rowid equals that docid.
			docId = String.valueOf(insertStmt.executeInsert());

			mDb.setTransactionSuccessful();

		}
		catch (Exception e)
		{

		}
		finally
		{
			mDb.endTransaction();
		}

		return docId;
	}

	public ArrayList<Account> getNewAccounts()
	{
		ArrayList<Account> accountArrayList = new ArrayList<Account>();
		String query = "SELECT distinct " + FTS_VIRTUAL_TABLE + "." + KEY_DOCID +" as " + KEY_ROWID + " FROM " + FTS_VIRTUAL_TABLE
				 + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH 'customer:@NEW*'";
		Cursor cursor = mDb.rawQuery(query, null);

		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			do
			{
				Account account = getInfoById(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROWID)));
				accountArrayList.add(account);

			}while (cursor.moveToNext());
		}

		return accountArrayList;

	}


	/**
	 * Returns two parallel lists: the customer of the Account row whose newAccountId matches each
	 * given account, and that account's current customer. Accounts with no match are left out of
	 * both lists, so the indexes stay paired.
	 */
	public ArrayList<ArrayList<String>> getCreatedAccountCustomerId(ArrayList<Account> accountList)
	{

		ArrayList<ArrayList<String>> customerIdList = new ArrayList<ArrayList<String>>();
		ArrayList<String> newCustId = new ArrayList<String>();
		ArrayList<String> oldCustId = new ArrayList<String>();

		for (Account account : accountList)
		{
			String query = "SELECT " + KEY_CUST + " FROM " + SQLITE_TABLE + " WHERE " + KEY_NEWACCOUNTID + "=" + "'" + account.getNewAccountId() + "'";

			Cursor cursor = mDb.rawQuery(query, null);

			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				String tempNewCustId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST));
				newCustId.add(tempNewCustId);
				oldCustId.add(account.getCustomer());

			}
			if (cursor != null)
				cursor.close();

		}

		customerIdList.add(newCustId);
		customerIdList.add(oldCustId);

		return customerIdList;
	}


	/**
	 * Builds two parallel lists, as getCreatedAccountCustomerId does. The first holds the customer
	 * value of the matching Account row, and the second holds the given account's accessId.
	 */
	public ArrayList<ArrayList<String>> getCreatedAccountAccessId(ArrayList<Account> accountList)
	{
		ArrayList<ArrayList<String>> accessIdList = new ArrayList<ArrayList<String>>();
		ArrayList<String> newAccessId = new ArrayList<String>();
		ArrayList<String> oldAccessId = new ArrayList<String>();

		for (Account account : accountList)
		{
			String query = "SELECT " + KEY_CUST + " FROM " + SQLITE_TABLE + " WHERE " + KEY_NEWACCOUNTID + "=" + "'" + account.getNewAccountId() + "'";

			Cursor cursor = mDb.rawQuery(query, null);

			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				String tempNewAccessId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST));
				newAccessId.add(tempNewAccessId);
				oldAccessId.add(account.getAccessId());
			}
		}

		accessIdList.add(newAccessId);
		accessIdList.add(oldAccessId);

		return accessIdList;
	}

    /**
     * Removes rows by newAccountId from the Account table and AccountFTS. RouteFTS and the
     * delivery tables are left as they are.
     */
    public void deleteCreatedAccounts(ArrayList<Account> accountList)
    {
        for (Account account : accountList)
        {
            String query = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_NEWACCOUNTID + "=?";
            mDb.execSQL(query, new Object[] {account.getNewAccountId()});

            query = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_NEWACCOUNTID + "=?";
            mDb.execSQL(query, new Object[] {account.getNewAccountId()});
        }
    }

	/**
	 * For each index i, sets customer to customerIds.get(1).get(i) wherever it equals
	 * customerIds.get(0).get(i), in the OrderHeader, OrderDetail, Deposit and AccountNote tables.
	 * Contact access values are remapped the same way from accessIds.
	 */
	public void updateCreateAccountCustomerId(ArrayList<ArrayList<String>> customerIds, ArrayList<ArrayList<String>> accessIds)
	{
		ArrayList<String> fromCustIds = customerIds.get(0);
		ArrayList<String> toCustIds = customerIds.get(1);
		for (int i = 0; i < toCustIds.size();  i++)
		{
			Object[] custArgs = new Object[] {toCustIds.get(i), fromCustIds.get(i)};

			String query = "UPDATE OrderHeader SET customer=? WHERE customer=?";
			mDb.execSQL(query, custArgs);

			query = "UPDATE OrderDetail SET customer=? WHERE customer=?";
			mDb.execSQL(query, custArgs);

			query = "UPDATE Deposit SET customer=? WHERE customer=?";
			mDb.execSQL(query, custArgs);

			query = "UPDATE AccountNote SET customer=? WHERE customer=?";
			mDb.execSQL(query, custArgs);

		}

		ArrayList<String> fromAccessIds = accessIds.get(0);
		ArrayList<String> toAccessIds = accessIds.get(1);
		for (int i = 0; i < toAccessIds.size(); i ++)
		{
			String query = "UPDATE Contact SET access=? WHERE access=?";
			mDb.execSQL(query, new Object[] {toAccessIds.get(i), fromAccessIds.get(i)});
		}
	}

	/**
	 * Writes only the bill-to coordinates of the matching row. The rest of the bill-to block is
	 * left as it is.
	 */
	public void updateBillToGPSLocation(Account account)
	{
		String query = "UPDATE " + SQLITE_TABLE + " SET "
				+ KEY_OBILLTOLATITUDE + "=?,"
				+ KEY_OBILLTOLONGITUDE + "=?"
				+ " WHERE " + KEY_CMP + "=? and "
				+ KEY_CUST + "=? and "
				+ KEY_SHIP + "=?";

		mDb.execSQL(query, new Object[] {account.getoBillToLatitude(), account.getoBillToLongitude(),
				account.getCompany(), account.getCustomer(), account.getShipto()});
	}

	/**
	 * Returns the account's dayRoute values, positioned on the first row when there is one. The
	 * caller closes the cursor.
	 */
	public Cursor getDeliveryList(String company, String customer, String shipto)
	{
		String query = "SELECT " + KEY_DAYROUTE + " FROM " + DELIVERY_SQLITE_TABLE + " WHERE " + KEY_CMP + "='" + company + "' and "
				+ KEY_CUST + "='" + customer + "' and " + KEY_SHIP + "='" + shipto + "'";

		Cursor mCursor = mDb.rawQuery(query,null);

		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();

		}
		return  mCursor;
	}

	/**
	 * Matches the row by _id, the same id search results return, and stores the sync marker that
	 * bulk load reset to "0".
	 */
	public void updateSalesHistorySyncDate(String docId, String syncDate)
	{
		String query = "UPDATE " + SQLITE_TABLE + " SET " + KEY_SALESHISTORYSYNCDATE + "=?" + " WHERE " + KEY_ROWID + "=?";

		mDb.execSQL(query, new Object[] {syncDate, docId});

	}

	/**
	 * Dates are stored as MMddyyyy, which sorts month first, so a December date sorts after a
	 * January date of the following year. Each date is converted to yyyyMMdd and the list is
	 * sorted again, which makes the order chronological.
	 */
	public ArrayList<String> getDeliveryDateList(String company, String customer, String shipto)
	{
		ArrayList<String> deliveryDates = new ArrayList<String>();

		String query = "SELECT " + KEY_DELIVERYDATE + " FROM " + DELIVERY_DATE_SQLITE_TABLE + " WHERE " + KEY_CMP + "='" + company + "' and "
				+ KEY_CUST + "='" + customer + "' and " + KEY_SHIP + "='" + shipto + "' order by " + KEY_DELIVERYDATE + " ASC ";

		Cursor mCursor = mDb.rawQuery(query,null);
		String deliveryMMDDYYYY;
		if(mCursor != null && mCursor.getCount() > 0)
		{
			mCursor.moveToFirst();

			do
			{
				deliveryMMDDYYYY = mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DELIVERYDATE));
				String yyyyMMDD = S2kUtility.convertDateWithFormat(deliveryMMDDYYYY, "MMddyyyy", "yyyyMMdd");

				deliveryDates.add(yyyyMMDD);
			}while(mCursor.moveToNext());
		}

		Collections.sort(deliveryDates);
		return  deliveryDates;
	}

}
