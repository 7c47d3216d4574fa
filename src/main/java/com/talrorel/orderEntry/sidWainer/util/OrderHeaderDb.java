/*
 * Stores order headers in an FTS4 virtual table and builds complete orders by pairing each header
 * with its detail lines, deposits and catch-weight cartons, which live in other tables of the same
 * database. A caller constructs the class, calls open() so mDb is set before any query or update,
 * and calls close() when finished. Cart ids double as creation timestamps in the pattern
 * yyyyMMdd.HH:mm:ss.SSSZ: submitOrder creates them, and the history, purge and per-date lookups
 * compare them as strings against a cutoff from getHistoryTime. A header is saved as open or
 * quote, then theEnd moves it to processed or updateCancelledOrderHistoryStatus moves it to
 * cancelled. Many lookups select rows with FTS MATCH strings of the form column:value, while
 * deposits and cartons use plain equality.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.objects.Order;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class OrderHeaderDb {

	private static final String LOG_TAG = "OrderHeaderDb";

	/**
	 * Column names of the header table; methods build both the schema and their SQL and MATCH
	 * strings (column:value) from these values, so changing one changes the stored column and
	 * every query that names it.
	 */
	public static final String KEY_ROWID = "rowid";
    public static final String KEY_STATUS = "status";
    public static final String KEY_USER = "userId";
    public static final String KEY_CART = "cartId";
    public static final String KEY_DATE = "date";
	public static final String KEY_CMP = "company";
	public static final String KEY_CUST = "customer";
	public static final String KEY_SHIP = "shipto";
	public static final String KEY_TOTAL = "orderTotal";
	public static final String KEY_PONUM = "poNumber";
	public static final String KEY_ORDERTYPE = "orderType";
	public static final String KEY_COMMENTS = "comments";
    public static final String KEY_COMMENT1 = "comment1";
    public static final String KEY_COMMENT2 = "comment2";
	public static final String KEY_SPECIALNOTE = "specialNote";
	public static final String KEY_SIGN = "signature";
    public static final String KEY_TIME = "timeStamp";
    public static final String KEY_STIME = "syncTimeStamp";
    public static final String KEY_ORDNUM = "s2kOrderNumber";
    public static final String KEY_MISC = "miscellaneous";
    public static final String KEY_SNAME = "shiptoname";
    public static final String KEY_SADDR1 = "shiptoaddress1";
    public static final String KEY_SADDR2 = "shiptoaddress2";
    public static final String KEY_SADDR3 = "shiptoaddress3";
    public static final String KEY_SCITY = "shiptocity";
    public static final String KEY_SSTATE = "shiptostate";
    public static final String KEY_SZIP = "shiptozip";
    public static final String KEY_SCOUNTRY = "shiptocountry";
	public static final String KEY_OVERRIDESHIPTO = "overrideShipto";
    public static final String KEY_BNAME = "billtoname";
    public static final String KEY_BADDR1 = "billtoaddr1";
    public static final String KEY_BADDR2 = "billtoaddr2";
    public static final String KEY_BADDR3 = "billtoaddr3";
    public static final String KEY_BCITY = "billtocity";
    public static final String KEY_BSTATE = "billtostate";
    public static final String KEY_BZIP = "billtozip";
    public static final String KEY_BCOUNTRY = "billtocountry";
    public static final String KEY_BPHONE = "billtophone";
    public static final String KEY_BEMAIL = "billtoemail";
    public static final String KEY_TAXID = "taxId";
    public static final String KEY_TAX = "tax";
    public static final String KEY_INVOICENUMBER = "invoiceNumber";
    public static final String KEY_DISCOUNT = "discount";
    public static final String KEY_DISCOUNTPCT = "discountPct";
    public static final String KEY_TOTALUNIT = "totalUnit";
    public static final String KEY_SUBTOTAL = "subTotal";
	public static final String KEY_LOC = "location";
	public static final String KEY_SEARCH = "searchData";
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
    public static final String KEY_CONTACTNAME = "contactName";
    public static final String KEY_CONTACTPHONE = "contactPhone";
    public static final String KEY_CONTACTEMAIL = "contactEmail";
    public static final String KEY_CARDHOLDERNAME = "cardHolderName";
    public static final String KEY_CARDHOLDERADDR = "cardHolderAddr";
    public static final String KEY_CARDHOLDERZIP = "cardHolderZip";
    public static final String KEY_REQUESTSHIPDATE = "requestedShipDate";
    public static final String KEY_SHIPVIA = "shipVia";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_BLATITUDE = "billtoLatitdue";
    public static final String KEY_BLONGITUDE = "billtoLongitude";
    public static final String KEY_ROUTE = "route";

	/**
	 * Table name, also used as the left side of MATCH, where a term with a column: prefix searches
	 * only that column and a bare term searches every column of the row.
	 */
	public static final String FTS_VIRTUAL_TABLE = "OrderHeader";

	/**
	 * FTS4 keeps every column as untyped text beside an implicit docid, so totals and percentages
	 * come back as strings unless read with getDouble, which lets SQLite convert the stored text.
	 */
	private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE "
			+ FTS_VIRTUAL_TABLE + " USING fts4(" + KEY_STATUS + ","
			+ KEY_USER  + "," + KEY_CART + "," + KEY_DATE + ","
			+ KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_TOTAL
            + "," + KEY_PONUM + "," + KEY_ORDERTYPE + "," + KEY_COMMENTS
            + "," + KEY_COMMENT1 + "," + KEY_COMMENT2
            + "," + KEY_SPECIALNOTE + "," + KEY_SIGN + "," + KEY_TIME + "," + KEY_STIME 
            + "," + KEY_ORDNUM + "," + KEY_MISC + "," + KEY_SNAME + "," + KEY_SADDR1 + "," + KEY_SADDR2 + "," + KEY_SADDR3 + "," + KEY_SCITY  
            + "," + KEY_SSTATE + "," + KEY_SZIP + "," + KEY_SCOUNTRY
            + "," + KEY_OVERRIDESHIPTO + "," + KEY_BNAME + "," + KEY_BADDR1 + "," + KEY_BADDR2 + "," + KEY_BADDR3 + "," + KEY_BCITY  
            + "," + KEY_BSTATE + "," + KEY_BZIP + "," + KEY_BCOUNTRY + "," + KEY_BPHONE + "," + KEY_BEMAIL
            + "," + KEY_TAXID + "," + KEY_TAX + "," + KEY_INVOICENUMBER + "," + KEY_DISCOUNT + "," + KEY_DISCOUNTPCT + "," + KEY_TOTALUNIT + "," + KEY_SUBTOTAL + "," + KEY_LOC + "," + KEY_SEARCH
            + "," + KEY_EXTRA1 + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + "," + KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," + KEY_EXTRA8 + "," + KEY_EXTRA9 + "," + KEY_EXTRA10
            + "," + KEY_CONTACTNAME + "," + KEY_CONTACTPHONE + "," + KEY_CONTACTEMAIL
            + "," + KEY_CARDHOLDERNAME + "," + KEY_CARDHOLDERADDR + "," + KEY_CARDHOLDERZIP  + "," + KEY_REQUESTSHIPDATE + "," + KEY_SHIPVIA + "," + KEY_LATITUDE + "," + KEY_LONGITUDE + "," + KEY_BLATITUDE + "," + KEY_BLONGITUDE + "," + KEY_ROUTE
            + " UNIQUE (" + KEY_USER + "," + KEY_CART +
            "));";

	/**
	 * Application context, used to build the database helper in open() and to read the app version
	 * name in getDetail.
	 */
	private final Context mCtx;
	/**
	 * Set by open(); close() releases it through this helper.
	 */
	private MyDatabaseHelper mDbHelper;
	/**
	 * Writable database set by open(); every query and update below goes through it, so open()
	 * must run first.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Preferences read only by getOrderDetails, to choose the line order when a sorted list is
	 * requested.
	 */
	private MyPreferences myPreferences = null;

	/**
	 * Creates the preferences wrapper at once but does not touch the database; open() must follow
	 * before any other instance method.
	 */
	public OrderHeaderDb(Context ctx) {
		this.mCtx = ctx;
		myPreferences = new MyPreferences(mCtx);
	}

	/**
	 * Runs the create statement for the header table, logging it first.
	 */
	public static void onCreate(SQLiteDatabase database) {
		Log.v(LOG_TAG, DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Drops the header table and recreates it empty, so every stored header is lost on any version
	 * change; the two version numbers are only logged.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
		onCreate(database);
	}

	// Open database
	public OrderHeaderDb open() throws SQLException {
		// Opens the database for writing through a new helper and returns this, so construction
		// and opening can be chained as new OrderHeaderDb(ctx).open().
		mDbHelper = new MyDatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	// Close Database
	public void close() {
		// Only the helper is closed; if open() never ran, mDbHelper is null and nothing happens.
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	// delete all the values 
	public boolean deleteAllItems() {
        // A null where clause removes every header row; the count is logged and the result is true
        // only when at least one row existed, so an already empty table gives false.
        int doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(doneDelete));
		return doneDelete > 0;
	}

    // check if there is any open order
    public boolean dataExists() throws SQLException {
    	// Reports whether any header has status exactly open; the distinct query on the status
    	// column returns at most one row, so only whether the cursor is empty matters.
    	boolean exists = false;
    	String[] openStatus = { "open" };
		Cursor cursor = mDb.query(true, FTS_VIRTUAL_TABLE, new String[] {
				KEY_STATUS}, KEY_STATUS + "=?", openStatus, null,
				null, null, null);

		// A null cursor leaves the result false; a non-null one is closed after its count is read.
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				exists = true;
			}
	        cursor.close();            
        }
        return exists;            
    }
    
	// Return all orders and its details
	public ArrayList<Order> getOrders() throws SQLException {
		// Builds one Order per open header, each carrying the detail lines, deposits and carton
		// list fetched with that header's own company, customer, ship-to and cart keys.
		ArrayList<Order> orderList = new ArrayList<Order>();
		Order order = null;
		// The column list must contain every column getDetail reads, because it looks each one up
		// with getColumnIndexOrThrow. The term status:open is a full-text match on the status
		// column's token, not an equality test.
		String query = "SELECT docid as _id,"
				+ KEY_STATUS + "," + KEY_USER + "," + KEY_CART + "," + KEY_CMP
				+ "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_LOC
				+ "," + KEY_TOTAL + "," + KEY_PONUM + "," + KEY_ORDERTYPE
				+ "," + KEY_COMMENTS + "," + KEY_COMMENT1
				+ "," + KEY_COMMENT2 + "," + KEY_SPECIALNOTE
				+ "," + KEY_SIGN + "," + KEY_TIME + "," + KEY_SNAME + ","
				+ KEY_SADDR1 + "," + KEY_SADDR2 + "," + KEY_SADDR3 + ","
				+ KEY_SCITY + "," + KEY_SSTATE + "," + KEY_SZIP + ","
				+ KEY_SCOUNTRY + "," + KEY_OVERRIDESHIPTO + ","
				+ KEY_BNAME + "," + KEY_BADDR1 + "," + KEY_BADDR2 + ","
				+ KEY_BADDR3 + "," + KEY_BCITY + "," + KEY_BSTATE + ","
				+ KEY_BZIP + "," + KEY_BCOUNTRY + "," + KEY_BPHONE + ","
				+ KEY_BEMAIL + "," + KEY_TAXID + ","+ KEY_TAX + "," + KEY_INVOICENUMBER + "," + KEY_CONTACTNAME + "," + KEY_CONTACTPHONE + "," + KEY_CONTACTEMAIL + "," + KEY_ORDNUM + "," + KEY_DISCOUNT + "," + KEY_DISCOUNTPCT
                + "," + KEY_CARDHOLDERNAME + "," + KEY_CARDHOLDERZIP + "," + KEY_CARDHOLDERADDR
                + "," + KEY_REQUESTSHIPDATE + "," + KEY_SHIPVIA + "," + KEY_LATITUDE + ","+ KEY_LONGITUDE + "," + KEY_BLATITUDE + "," + KEY_BLONGITUDE + "," + KEY_ROUTE
				+ " from " + FTS_VIRTUAL_TABLE + " where "
				+ FTS_VIRTUAL_TABLE + " MATCH 'status:open'";

		// An empty result skips the loop and the method returns an empty list.
		Cursor cursor = mDb.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				order = new Order();
				// getDetail reads only the current row, so it must run before moveToNext advances
				// the cursor.
				OrderHeader orderHeader = getDetail(cursor);
				order.setOrderHeader(orderHeader);
				// With sorted false, lines come back oldest update first; the header's user id is
				// passed so each line carries it, since the detail query does not select a user
				// column.
				order.setOrderDetailList(getOrderDetails(
                        orderHeader.getCompany(), orderHeader.getCustomer(),
                        orderHeader.getShipto(), orderHeader.getCartId(),
                        orderHeader.getUserId(),
                        false));
				// Deposits are found by exact equality on the header's company, customer, ship-to
				// and cart id, with a blank cart id replaced as getDepositList describes.
				order.setDepositList(getDepositList(
						orderHeader.getCompany(), orderHeader.getCustomer(),
						orderHeader.getShipto(), orderHeader.getCartId()));
				// Cartons are looked up by company, customer and ship-to through getCartonList.
				order.setCartonList(getCartonList(
						orderHeader.getCompany(), orderHeader.getCustomer(),
						orderHeader.getShipto(), orderHeader.getCartId()));
				orderList.add(order);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return orderList;
	}

	// returns the value of the columns in the fts table
	public OrderHeader getDetail(Cursor cursor) {
		// Copies one header row into a new OrderHeader. The cursor must already be on a row and
		// must include each column read below; getColumnIndexOrThrow throws
		// IllegalArgumentException for any column the cursor lacks.
		OrderHeader detail = new OrderHeader();

		detail.setStatus(cursor.getString(cursor
				.getColumnIndexOrThrow(KEY_STATUS)));
		detail.setUserId(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_USER)));
		detail
				.setCartId(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_CART)));
		detail.setCompany(cursor
				.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));
		detail.setCustomer(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CUST)));
		detail
                .setShipto(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_SHIP)));
		detail
				.setPoNumber(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_PONUM)));
		detail.setOrderType(cursor.getString(cursor
				.getColumnIndexOrThrow(KEY_ORDERTYPE)));
		detail.setComments(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_COMMENTS)));
        detail
                .setComment1(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_COMMENT1)));
        detail
                .setComment2(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_COMMENT2)));
		detail.setSpecialNote(cursor.getString(cursor
				.getColumnIndexOrThrow(KEY_SPECIALNOTE)));
		detail.setSignature(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SIGN)));
        detail.setShiptoName(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SNAME)));
        detail.setShiptoAddress1(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SADDR1)));
        detail.setShiptoAddress2(cursor.getString(cursor
                .getColumnIndex(KEY_SADDR2)));
        detail.setShiptoAddress3(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SADDR3)));
        detail.setShiptoCity(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SCITY)));
        detail.setShiptoState(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SSTATE)));
        detail.setShiptoZip(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SZIP)));
        detail.setShiptoCountry(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SCOUNTRY)));
        detail.setBillToName(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BNAME)));
        detail.setBillToAddr1(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BADDR1)));
        detail.setBillToAddr2(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BADDR2)));
        detail.setBillToAddr3(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BADDR3)));
        detail.setBillToCity(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BCITY)));
        detail.setBillToState(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BSTATE)));
        detail.setBillToZip(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BZIP)));
        detail.setBillToCountry(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BCOUNTRY)));
        detail.setBillToPhone(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BPHONE)));
        detail.setBillToEmail(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BEMAIL)));
        detail.setTaxId(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_TAXID)));
        detail.setTax(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_TAX)));
        detail.setInvoiceNumber(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_INVOICENUMBER)));
		detail
				.setOrderTotal(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_TOTAL)));
		detail.setLocation(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_LOC)));
        detail
                .setContactName(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_CONTACTNAME)));
        detail
                .setContactPhone(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_CONTACTPHONE)));
        detail
                .setContactEmail(cursor.getString(cursor
                        .getColumnIndexOrThrow(KEY_CONTACTEMAIL)));
		detail.setS2kOrderNo(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_ORDNUM)));
        detail.setRequestedShipDate(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_REQUESTSHIPDATE)));
		detail.setOvrrideShipTo(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_OVERRIDESHIPTO)));
		// Order source and app version are not stored in the table; every header built here gets
		// the fixed source Android and the running app's version name, with the empty-string
		// concatenation turning that value into a String.
		detail.setOrderSource("Android");
		detail.setAppVersion("" + S2kUtility.getAppVersionName(mCtx));
		detail.setDiscount(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DISCOUNT)));
        // discountPct is read as a double, so SQLite converts the stored text; text that is not a
        // number reads as 0.
        detail.setDiscountPct(cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_DISCOUNTPCT)));
        detail.setCardHolderName(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CARDHOLDERNAME)));
        detail.setCardHolderZip(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CARDHOLDERZIP)));
        detail.setCardHolderAddr(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CARDHOLDERADDR)));
		detail.setShipVia(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SHIPVIA)));
        detail.setLatitude(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_LATITUDE)));
        detail.setLongitude(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_LONGITUDE)));
		detail.setBillToLatitude(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BLATITUDE)));
		detail.setBillToLongitude(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BLONGITUDE)));
        detail.setRoute(cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_ROUTE)));
		
		return detail;
	}

	// Query to get order details 
	public ArrayList<OrderDetail> getOrderDetails(String company,
			String customer, String shipTo, String cartId, String userId, boolean sorted)
			throws SQLException {
		// company, customer, shipTo and cartId must be non-null, since each is trimmed. A blank
		// cart id is replaced by the literal cart id @S2kShoppingCart before S2kUtility builds the
		// MATCH string from the trimmed values.
		String cartHdr = cartId.trim();
		String order = "";
		String userCartId;
		
		if (cartHdr.equals("")) { 
			userCartId = "@S2kShoppingCart";
		} else {
			userCartId = cartId;
		}	
		
		String cartQuery = S2kUtility.getCartQueryString(
				company.trim(), customer.trim(),
				shipTo.trim(), "" , 
				userCartId.trim(), "");

		// With sorted set, the receipt print-sequence preference picks the order, compared without
		// regard to case: First to Last gives updateTime ASC, Last to First gives updateTime DESC,
		// Item sorts by itemNumber and Desc by description1.
		if (sorted) {
            if ( myPreferences.getOrderReceiptPrintSeq().equalsIgnoreCase("First to Last") ) {
                order = "updateTime ASC";
            } else if  ( myPreferences.getOrderReceiptPrintSeq().equalsIgnoreCase("Last to First") ){
                order =  "updateTime DESC";
            } else if  ( myPreferences.getOrderReceiptPrintSeq().equalsIgnoreCase("Item") ){
                order =  "itemNumber";
            } else if  ( myPreferences.getOrderReceiptPrintSeq().equalsIgnoreCase("Desc") ){
                order =  "description1";
            }
        } else {
	        // Unsorted callers, getOrders among them, get lines in the order they were last
	        // updated, oldest first.
	        order = "updateTime ASC ";	
		}
        
		// The left outer join keeps detail lines whose department has no Department row, in which
		// case name is null. The MATCH parameter narrows OrderDetail rows, and the ship-to clause
		// from S2kUtility is appended as SQL text before the order by.
		String query = "SELECT OrderDetail.docid,status,OrderDetail.company,customer,shipto,department,location,itemNumber,customerItem,uom,description1,description2,description3,price,linePrice,lineDiscount,priceCode,priceSource,cost,overridePrice,updateGuide,return,creditReason,fromSerial,toSerial,quantity,taxable,splitByLoc,cartId,generalComments,internalComments,overridePriceFlag,orderNo,backOrdNo,lineNo,xRefDocId,weightType,totalWeight,unitPrice,creditReason,expiryDate,saleType,name"
				+ " from OrderDetail left outer join Department on OrderDetail.company=Department.company and OrderDetail.department=Department.deptartment"
				+ " where OrderDetail MATCH ?"
				+ S2kUtility.getShiptoQueryString(shipTo.trim()) + " order by " + order;
        
		ArrayList<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();

		// Only the MATCH string is bound as a parameter; the ship-to clause and sort expression
		// are already part of the statement text.
		Cursor cursor = mDb.rawQuery(query, new String[] { cartQuery });
		if (cursor.moveToFirst()) {
			do {
				OrderDetail detail = new OrderDetail();
				detail.setDocid(cursor
						.getString(cursor.getColumnIndexOrThrow("docid")));
				detail.setStatus(cursor
						.getString(cursor.getColumnIndexOrThrow("status")));
				// The user id comes from the argument, not the row, so every line gets the
				// caller's trimmed user id.
				detail.setUserId(userId.trim());
                detail.setCartId(cursor
                        .getString(cursor.getColumnIndexOrThrow("cartId")));
				detail.setCompany(cursor
                        .getString(cursor.getColumnIndexOrThrow("company")));
				detail.setCustomer(cursor
                        .getString(cursor.getColumnIndexOrThrow("customer")));
				detail.setShipto(cursor
						.getString(cursor.getColumnIndexOrThrow("shipto")));
				detail.setDepartment(cursor
						.getString(cursor.getColumnIndexOrThrow("department")));
                detail.setLocation(cursor
                        .getString(cursor.getColumnIndexOrThrow("location")));
				detail.setItemNumber(cursor.getString(cursor
						.getColumnIndexOrThrow("itemNumber")));
				detail.setCustomerItem(cursor.getString(cursor
						.getColumnIndexOrThrow("customerItem")));
				detail.setUom(cursor.getString(cursor
						.getColumnIndexOrThrow("uom")));
				detail.setDesc1(cursor.getString(cursor
						.getColumnIndexOrThrow("description1")));
				detail.setDesc2(cursor.getString(cursor
						.getColumnIndexOrThrow("description2")));
				detail.setDesc3(cursor.getString(cursor
						.getColumnIndexOrThrow("description3")));
				detail.setPrice(cursor.getDouble(cursor
						.getColumnIndexOrThrow("price")));
				detail.setLinePrice(cursor.getDouble(cursor
                        .getColumnIndexOrThrow("linePrice")));
                detail.setLineDiscount(cursor.getDouble(cursor
                        .getColumnIndexOrThrow("lineDiscount")));
                detail.setOverridePrice(cursor.getDouble(cursor
						.getColumnIndexOrThrow("overridePrice")));
				detail.setCost(cursor.getDouble(cursor
						.getColumnIndexOrThrow("cost")));
				detail.setQuantity(cursor.getString(cursor
						.getColumnIndexOrThrow("quantity")));
				detail.setUpdateGuide(cursor.getString(cursor
						.getColumnIndexOrThrow("updateGuide")));
				detail.setAllowReturn(cursor.getString(cursor
						.getColumnIndexOrThrow("return")));
				detail.setCreditReasonCode(cursor.getString(cursor
						.getColumnIndexOrThrow("creditReason")));
				detail.setFromSerialNumber(cursor.getString(cursor
						.getColumnIndexOrThrow("fromSerial")));
				detail.setToSerialNumber(cursor.getString(cursor
						.getColumnIndexOrThrow("toSerial")));
				detail.setTaxable(cursor.getString(cursor
						.getColumnIndexOrThrow("taxable")));
				detail.setSplitByLoc(cursor.getString(cursor
						.getColumnIndexOrThrow("splitByLoc")));
                detail
                        .setDepartmentName(cursor.getString(cursor
                                .getColumnIndexOrThrow("name")));
                detail.setGeneralComments(cursor.getString(cursor
                        .getColumnIndexOrThrow("generalComments")));
				detail.setInternalComments(cursor.getString(cursor
						.getColumnIndexOrThrow("internalComments")));
                // The override flag is true only when the trimmed text is Y or y; any other text
                // gives false. The column must hold a string, since trim is called on it directly.
                String priceflag =  cursor.getString(cursor
                        .getColumnIndexOrThrow("overridePriceFlag"));
                priceflag = priceflag.trim();
                if (priceflag.equalsIgnoreCase("Y")) {
                    detail.setOverridePriceFlag(true);
                } else {
                    detail.setOverridePriceFlag(false);
                }
                detail.setOrderNo(cursor.getString(cursor
                        .getColumnIndexOrThrow("orderNo")));
				detail.setBackOrdNo(cursor.getString(cursor
						.getColumnIndexOrThrow("backOrdNo")));
				detail.setLineNo(cursor.getString(cursor
						.getColumnIndexOrThrow("lineNo")));
                detail.setPriceCode(cursor.getString(cursor
                        .getColumnIndexOrThrow("priceCode")));
				detail.setPriceSource(cursor.getString(cursor
						.getColumnIndexOrThrow("priceSource")));
                detail.setxRefDocId(cursor.getString(cursor
                        .getColumnIndexOrThrow("xRefDocId")));
                detail.setWeightType(cursor.getString(cursor
                        .getColumnIndexOrThrow("weightType")));
                detail.setTotalWeight(cursor.getDouble(cursor
                        .getColumnIndexOrThrow("totalWeight")));
                detail.setUnitPrice(cursor.getDouble(cursor
                        .getColumnIndexOrThrow("unitPrice")));
                detail.setCreditReasonCode(cursor.getString(cursor
                        .getColumnIndexOrThrow("creditReason")));
				detail.setExpiryDate(cursor.getString(cursor
                        .getColumnIndexOrThrow("expiryDate")));
                detail.setSaleType(cursor.getString(cursor
                        .getColumnIndexOrThrow("saleType")));

				orderDetailList.add(detail);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return orderDetailList;
	}
	
	public ArrayList<Deposit> getDepositList(String company, String customer, String shipTo, String cartId) {
		ArrayList<Deposit> depositList = new ArrayList<Deposit>();
		String queryCartId;
		
		if (cartId.trim().equals("")) { 
			queryCartId = "@S2kShoppingCart";
		} else {
			queryCartId = cartId;
		}			
		
		String query = "SELECT company,customer,shipto,status,cart,paymentType,tenderAmt,checkNumber,cardType,cardNumber,expDate,cvv,offlineProcess,refernceNo" 
		+ " from Deposit where "
		+ "company=? and customer=? and shipto=? and cart=?";
		
		Log.v(LOG_TAG, query);
		
		// The four values are bound in the order of the placeholders: company, customer, shipto,
		// cart.
		Cursor cursor = mDb.rawQuery(query, new String[] { company, customer, shipTo, queryCartId });

		if (cursor.moveToFirst()) {
			do {
				Deposit deposit = new Deposit();
                deposit.setCompany(cursor
						.getString(cursor.getColumnIndexOrThrow("company")));
				deposit.setCustomer(cursor
						.getString(cursor.getColumnIndexOrThrow("customer")));
				deposit.setShipto(cursor
						.getString(cursor.getColumnIndexOrThrow("shipto")));
				deposit.setCartId(cursor
						.getString(cursor.getColumnIndexOrThrow("cart")));
				deposit.setPaymentType(cursor
						.getString(cursor.getColumnIndexOrThrow("paymentType")));
				deposit.setTenderAmt(cursor.getDouble(cursor
						.getColumnIndexOrThrow("tenderAmt")));
				deposit.setCheckNumber(cursor.getString(cursor
						.getColumnIndexOrThrow("checkNumber")));
				deposit.setCardType(cursor.getString(cursor
						.getColumnIndexOrThrow("cardType")));
				deposit.setCardNumber(cursor.getString(cursor
						.getColumnIndexOrThrow("cardNumber")));
				deposit.setExpDate(cursor.getString(cursor
						.getColumnIndexOrThrow("expDate")));
                deposit.setRefNumber(cursor.getString(cursor
                        .getColumnIndexOrThrow("refernceNo")));
				deposit.setCvv(cursor.getString(cursor
						.getColumnIndexOrThrow("cvv")));
				deposit.setOfflineProcess(cursor.getString(cursor
						.getColumnIndexOrThrow("offlineProcess")));
				depositList.add(deposit);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return depositList;
	}

	/**
	 * Returns each CatchWeight row for the given company, customer and ship-to as a
	 * CatchWeightInfo, selected by exact equality on those three columns.
	 */
	private ArrayList<CatchWeightInfo> getCartonList(String cmp, String cust, String ship, String cartId) {
		ArrayList<CatchWeightInfo> CatchWeightInfoList = new ArrayList<CatchWeightInfo>();

		String sql = "SELECT company,customer,shipto,itemNo,cartonNum,upc,date,dateType,serialNo,qty,weight"
		+ " FROM CatchWeight"
		+ " WHERE company=?"
		+ " AND customer=?"
		+ " AND shipto=?";

		Cursor cursor = mDb.rawQuery(sql, new String[] { cmp, cust, ship });
		// The count is checked before the do-while because its body reads a row before any
		// moveToNext; an empty or null cursor gives an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				CatchWeightInfo cartInfo = new CatchWeightInfo();

				cartInfo.setCompany(cursor.getString(cursor.getColumnIndexOrThrow("company")));	
				cartInfo.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow("customer")));	
				cartInfo.setShipto(cursor.getString(cursor.getColumnIndexOrThrow("shipto")));	
				cartInfo.setItem(cursor.getString(cursor.getColumnIndexOrThrow("itemNo")));	
				cartInfo.setCartonNo(cursor.getString(cursor.getColumnIndexOrThrow("cartonNum")));	
				cartInfo.setUpc(cursor.getString(cursor.getColumnIndexOrThrow("upc")));	
				cartInfo.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
				cartInfo.setDateType(cursor.getString(cursor.getColumnIndexOrThrow("dateType")));
				cartInfo.setSerialNo(cursor.getString(cursor.getColumnIndexOrThrow("serialNo")));
				cartInfo.setTotalQty(cursor.getDouble(cursor.getColumnIndexOrThrow("qty")));	
				cartInfo.setTotalWeight(cursor.getDouble(cursor.getColumnIndexOrThrow("weight")));	

				CatchWeightInfoList.add(cartInfo);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return CatchWeightInfoList;
	}
    
	// Return open orders and the order history of the user within the given number of days
	public Cursor getOrderHistory(String userId, int delDate,
                                       String company, String customer, String date)
			throws SQLException {

    	// Reading history first deletes every quote header in the table, so quotes saved by
    	// submitOrder with isQuote set are removed from storage, not just left out of this result.
    	deleteQuoteOrder(); // Delete all the quotes in the order history
        // Cutoff is now minus delDate days in the cart-id pattern. Cart ids share that fixed-width
        // pattern, so the string test cartId>=? orders them by their date-and-time prefix and
        // keeps headers created within the window.
        String queryDate = getHistoryTime ("yyyyMMdd.HH:mm:ss.SSSZ", delDate);

    	// With a customer given, company and customer terms are added to the MATCH string; a null
    	// customer leaves the user's history across all customers.
    	String tempCustomer = "";
    	if (customer != null) {
    		tempCustomer = " " + KEY_CMP + ":" + company + " " + KEY_CUST + ":" + customer;
    	}

    	// Headers with status open are listed whatever their age; others appear only when their
    	// cart id is at or after the cutoff, and all must also satisfy the MATCH. invoiceNumber
    	// comes back as Invoice - followed by the number, or empty, and storeId is the ship-to
    	// prefixed with a hyphen, or empty.
    	String queryString = "SELECT " + FTS_VIRTUAL_TABLE
    			+ ".docid as _id," + FTS_VIRTUAL_TABLE + "." + KEY_STATUS + " as " + KEY_STATUS + "," + KEY_LOC + "," + KEY_TIME + "," + KEY_STIME
    			+ "," + KEY_TOTAL + "," + KEY_USER + "," + KEY_PONUM + "," + KEY_ORDNUM 
    			+ "," + KEY_ORDERTYPE + "," + KEY_CONTACTNAME + "," + KEY_CONTACTPHONE + "," + KEY_CONTACTEMAIL
    			+ "," + KEY_COMMENTS + "," + KEY_COMMENT1 + "," + KEY_COMMENT2 + "," + KEY_SPECIALNOTE + "," + KEY_SIGN + ",OrderHeader." + KEY_CART 
    			+ " as cartId,OrderHeader." + KEY_CMP  + " as company,OrderHeader." + KEY_CUST + " as customer,OrderHeader." + KEY_SHIP + " as shipto,"
    			+ KEY_SNAME + "," + KEY_SADDR1 + "," + KEY_SADDR2 + "," + KEY_SADDR3 + "," + KEY_SCITY + "," + KEY_SSTATE + "," + KEY_SZIP + "," + KEY_SCOUNTRY 
    			+ "," + KEY_OVERRIDESHIPTO + "," + KEY_BNAME + "," + KEY_BADDR1 + "," + KEY_BADDR2 + "," + KEY_BADDR3 + "," + KEY_BCITY + "," + KEY_BSTATE 
    			+ "," + KEY_BZIP + "," + KEY_BCOUNTRY + "," + KEY_BPHONE + "," + KEY_BEMAIL + "," + KEY_TAXID + "," + KEY_TAX
                + "," + KEY_REQUESTSHIPDATE + "," + KEY_DISCOUNT + "," + KEY_DISCOUNTPCT + "," + KEY_CARDHOLDERNAME + "," + KEY_CARDHOLDERZIP + "," + KEY_CARDHOLDERADDR
    			+ "," + KEY_SHIPVIA  + "," + KEY_LATITUDE + "," + KEY_LONGITUDE + "," + KEY_BLATITUDE + "," + KEY_BLONGITUDE + "," + KEY_ROUTE + ",(case when " + FTS_VIRTUAL_TABLE + "." + KEY_INVOICENUMBER + " = '' then '' else 'Invoice - ' || " + FTS_VIRTUAL_TABLE + "." + KEY_INVOICENUMBER + " end) as " + KEY_INVOICENUMBER + ",(case when " + FTS_VIRTUAL_TABLE + "." + KEY_SHIP + " = '' then '' else '-' || " + FTS_VIRTUAL_TABLE + "." + KEY_SHIP + " end) as storeId"
    			+ " from " + FTS_VIRTUAL_TABLE + " where (" + FTS_VIRTUAL_TABLE + "." + KEY_STATUS + "='open'" 
    			+ " or cartId>=?)" 
    			+ " and " + FTS_VIRTUAL_TABLE + " MATCH ?"; 
    	    // Example: userId u1, company 01, customer C9 and date D give the MATCH string
    	    // userId:u1 company:01 customer:C9 date:D; a blank date drops the date term. date must
    	    // be non-null because it is trimmed.
    	    String matchString = KEY_USER + ":" + userId;
    			if (!date.trim().isEmpty()){
               	matchString = matchString + tempCustomer + " " + KEY_DATE + ":" + date;
        	} else {
        		matchString = matchString + tempCustomer;
        	}
    	    // Descending cart id puts the newest orders first, since each cart id is its creation
    	    // timestamp.
    	    queryString = queryString + " order by cartId desc";
    	    
    	    Log.v(LOG_TAG, queryString);	

    	    // The cutoff binds to cartId>=? and the MATCH string to MATCH ?, in that order.
    	    Cursor cursor = mDb.rawQuery(queryString, new String[] { queryDate, matchString });

    	    // The caller owns the returned cursor and must close it. It is moved to the first row;
    	    // on an empty result moveToFirst returns false and the cursor stays before the first
    	    // row.
    	    if (cursor != null) {
    	    	cursor.moveToFirst();
    	    }
    	    return cursor;
    } 
    
    // delete processed orders and their details older than the given number of days
	public void deleteOrderHistory(String userId, int delDate)
			throws SQLException {

		// Same cutoff as getOrderHistory: processed headers whose cart id sorts before now minus
		// delDate days are purged along with their detail lines; headers of any other status are
		// left alone.
		String queryDate = getHistoryTime ("yyyyMMdd.HH:mm:ss.SSSZ", delDate);

        // Detail lines go first because the subquery finds their cart ids through the processed
        // header rows; removing the headers first would leave those details with nothing to match,
        // so they would stay.
        String queryString = "DELETE from OrderDetail where cartId in (SELECT " + KEY_CART
                + " from " + FTS_VIRTUAL_TABLE + " where " + FTS_VIRTUAL_TABLE + " MATCH '"  + KEY_STATUS + ":processed' and cartId<?)";

        Log.v(LOG_TAG, queryString);
		mDb.execSQL(queryString, new Object[] { queryDate });

        // Headers are then removed with the same status and cutoff test used to pick the details.
        queryString = "DELETE from " + FTS_VIRTUAL_TABLE + " where " + FTS_VIRTUAL_TABLE + " MATCH '"  + KEY_STATUS + ":processed' and cartId<?";

        Log.v(LOG_TAG, queryString);
        mDb.execSQL(queryString, new Object[] { queryDate });

	}

	// Called when order is successfully processed
	public void theEnd(ArrayList<OrderHeader> saveOrderHeaderList) {

		// Marks each header in the list as processed, storing its order number and the current
		// time in the display pattern EEEE, MMM d, yyyy hh:mm aaa as syncTimeStamp; a null list
		// does nothing. This time does not take part in any cutoff comparison, which uses cartId
		// instead.
		String currentTime = getCurrentTime ("EEEE, MMM d, yyyy hh:mm aaa");
		if (saveOrderHeaderList != null) {
			for (OrderHeader saveOrderHeader : saveOrderHeaderList) {
				
				// bindArgs follows the placeholder order: order number, sync time, the customer
				// when an account was created, then the MATCH string, so the customer clause and
				// its argument must be added together.
				String customerTemp = "";
				ArrayList<Object> bindArgs = new ArrayList<Object>();
				bindArgs.add(saveOrderHeader.getS2kOrderNo().trim());
				bindArgs.add(currentTime);
    	    	if (saveOrderHeader.isAccountCreated() == true) {
    	    		customerTemp = ",customer=?";
    	    		bindArgs.add(saveOrderHeader.getCustomer());
    	    	}
    	    	
    	    	// Hyphens in the cart id, such as the one a negative zone offset puts in it,
    	    	// become spaces before it goes into the MATCH string, so the id is matched as
    	    	// plain tokens rather than with a character the FTS query syntax can read as an
    	    	// operator.
    	    	String tempCartId = saveOrderHeader.getCartId().trim();
    	    	tempCartId = tempCartId.replaceAll("-"," ");						
				// Example: company 01 and cart id A-B give the MATCH string company:01 cartId:A B.
				bindArgs.add(KEY_CMP + ":" + saveOrderHeader.getCompany() + " "
						+ KEY_CART + ":" + tempCartId);
				
				// The status literal is written into the SQL text, while the order number, sync
				// time, customer and MATCH string are bound.
				String queryString = "UPDATE " + FTS_VIRTUAL_TABLE + " SET " 
				+ KEY_STATUS + "=" + "'processed',"
				+ KEY_ORDNUM + "=?," 
				+ KEY_STIME + "=?"
	    	    + customerTemp
	    	    + " where " + FTS_VIRTUAL_TABLE + " Match ?";

		        Log.v(LOG_TAG, "query " + queryString);
				mDb.execSQL(queryString, bindArgs.toArray());
				
				// Also update the order details and deposits
				if (saveOrderHeader.isAccountCreated() == true) {
					// Runs before the deposit update below so the cart's Deposit rows already
					// carry the new customer number that update filters on.
					accountCreateUpdate(saveOrderHeader.getCompany(), saveOrderHeader.getCartId(), saveOrderHeader.getCustomer());
				}
	    	    // Card number and cvv are blanked for the cart's deposits once the order is
	    	    // processed. This filter uses plain equality with the header's untrimmed cart id,
	    	    // so the hyphens are kept here.
	    	    String depositQueryString = "UPDATE Deposit set " 
				+ "cardNumber='',"
				+ "cvv='' where "
				+ "company=?" + " and "
				+ "customer=?" + " and "
				+ "shipto=?" + " and "
				+ "cart=?";
				
				Log.v(LOG_TAG, "query " + depositQueryString);
				mDb.execSQL(depositQueryString, new Object[] { saveOrderHeader.getCompany(),
						saveOrderHeader.getCustomer(), saveOrderHeader.getShipto(),
						saveOrderHeader.getCartId() });

				
			}
			
		}
	}
	
	// if it is a new account created
	private void accountCreateUpdate(String company, String cartId, String customer) {
    	// Copies a newly created customer number onto the cart's detail lines and deposits.
    	// OrderDetail is updated through a MATCH on company and the hyphen-free cart id, while
    	// Deposit uses plain equality on company and the original cart id, so the two updates need
    	// different forms of the same id.
    	String tempCartId = cartId.trim();
    	tempCartId = tempCartId.replaceAll("-"," ");						

    	String queryString = "UPDATE OrderDetail SET "
		+ "customer=?"
		+ " where OrderDetail Match ?";		    	    

		mDb.execSQL(queryString, new Object[] { customer,
				"company:" + company + " " + "cartId:" + tempCartId });
        Log.v(LOG_TAG, "query " + queryString);

		String depositQueryString = "UPDATE Deposit SET " 
		+ "customer=?"
		+ " where company=?" + " and "
		+ "cart=?";		    	    

		mDb.execSQL(depositQueryString, new Object[] { customer, company, cartId });
		Log.v(LOG_TAG, "query " + depositQueryString);
	}

	// Called when order is successfully placed
	public String submitOrder(OrderHeader orderHeader, String cartId, boolean isQuote) {
		// Saves a header as open, or as quote when isQuote is set, and returns the cart id used,
		// or an empty string if the save fails. The timeStamp column gets the current time in
		// display form, while cartId holds the sortable id.
		String currentTime = getCurrentTime ("EEEE, MMM d, yyyy hh:mm aaa");

		// syncTimeStamp is always stored empty here; theEnd fills it once the order is processed.
		String syncTimeStamp = "";
    	String timeStamp = cartId;

    	// An empty cart id starts a new order, keyed by the current time. A non-empty one rewrites
    	// that cart's header by deleting its old row before the insert.
    	if (cartId.trim().equals("")) {
    		// The pattern gives a fixed-width id of date, dot, time with milliseconds and zone
    		// offset, which sorts by creation time as a string and is what the getHistoryTime
    		// cutoffs compare against.
    		timeStamp = getCurrentTime ("yyyyMMdd.HH:mm:ss.SSSZ");
    	}
    	
		// Delete and insert share one transaction: if anything throws, setTransactionSuccessful is
		// skipped, endTransaction rolls both back, and the old header of an edited cart stays in
		// place.
		try {
			mDb.beginTransaction();
			// Removing the user's row for this cart first makes an edit replace the header instead
			// of adding a second row with the same cart id; for a new cart id the delete finds
			// nothing.
			mDb.delete(FTS_VIRTUAL_TABLE, KEY_USER + "=? AND " + KEY_CART + "=?",
					new String[] { orderHeader.getUserId().trim(), timeStamp.trim() });
			// The statement names 59 columns with 59 placeholders, and the bind indexes below
			// follow this column order exactly, so adding a column means changing the list, the
			// placeholder count and the bind numbering together.
			String insertQuery = "INSERT OR REPLACE into " + FTS_VIRTUAL_TABLE
					+ "(" + KEY_STATUS + "," + KEY_USER + "," + KEY_CART + ","
					+ KEY_CMP  + "," + KEY_CUST + "," + KEY_SHIP + "," 
					+ KEY_TOTAL + "," + KEY_PONUM + "," + KEY_COMMENTS 
					+ "," + KEY_COMMENT1 + "," + KEY_COMMENT2 + "," + KEY_SPECIALNOTE + "," + KEY_SIGN + "," + KEY_TIME + "," + KEY_STIME +  "," + KEY_SNAME + "," + KEY_SADDR1 + "," + KEY_SADDR2 + "," + KEY_SADDR3 + "," + KEY_SCITY  
					+ "," + KEY_SSTATE + "," + KEY_SZIP + "," + KEY_SCOUNTRY
					+ "," + KEY_TAX + "," + KEY_INVOICENUMBER + "," + KEY_DISCOUNT + "," + KEY_SUBTOTAL + "," + KEY_LOC + "," + KEY_ORDERTYPE
					+ "," + KEY_CONTACTNAME + "," + KEY_CONTACTPHONE + "," + KEY_CONTACTEMAIL
					+ "," + KEY_BNAME + "," + KEY_BADDR1 + "," + KEY_BADDR2 + "," + KEY_BADDR3 + "," + KEY_BCITY  
					+ "," + KEY_BSTATE + "," + KEY_BZIP + "," + KEY_BCOUNTRY + "," + KEY_BPHONE + "," + KEY_BEMAIL
					+ "," + KEY_ORDNUM +  "," + KEY_DATE + "," + KEY_REQUESTSHIPDATE + "," +  KEY_OVERRIDESHIPTO + "," + KEY_DISCOUNTPCT + "," + KEY_TAXID
                    + "," + KEY_CARDHOLDERNAME + "," + KEY_CARDHOLDERZIP + "," + KEY_CARDHOLDERADDR + "," + KEY_TOTALUNIT + "," + KEY_SHIPVIA
                    + "," + KEY_LATITUDE + "," + KEY_LONGITUDE + "," + KEY_BLATITUDE + "," + KEY_BLONGITUDE + "," + KEY_ROUTE + "," + KEY_SEARCH + ")"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			SQLiteStatement statement = mDb.compileStatement(insertQuery);

			if (isQuote) {
				statement.bindString(1, "quote");
			} else {
				statement.bindString(1, "open");
			}
			// bindString throws IllegalArgumentException on null, so any getter below that returns
			// null ends the save in the catch and the method returns an empty string.
			statement.bindString(2, orderHeader.getUserId().trim());
			statement.bindString(3, timeStamp.trim());
			statement.bindString(4, orderHeader.getCompany().trim());
			statement.bindString(5, orderHeader.getCustomer().trim());
			statement.bindString(6, orderHeader.getShipto().trim());
			statement.bindString(7, orderHeader.getOrderTotal().trim());
			statement.bindString(8, orderHeader.getPoNumber().trim());
			statement.bindString(9, orderHeader.getComments().trim());
			statement.bindString(10, orderHeader.getComment1().trim());
			statement.bindString(11, orderHeader.getComment2().trim());
			statement.bindString(12, orderHeader.getSpecialNote().trim());
			statement.bindString(13, orderHeader.getSignature().trim());
			statement.bindString(14, currentTime.trim());
			statement.bindString(15, syncTimeStamp.trim());
			statement.bindString(16, orderHeader.getShiptoName().trim());
			statement.bindString(17, orderHeader.getShiptoAddress1().trim());
			statement.bindString(18, orderHeader.getShiptoAddress2().trim());
			statement.bindString(19, orderHeader.getShiptoAddress3().trim());
			statement.bindString(20, orderHeader.getShiptoCity().trim());
			statement.bindString(21, orderHeader.getShiptoState().trim());
			statement.bindString(22, orderHeader.getShiptoZip().trim());
			statement.bindString(23, orderHeader.getShiptoCountry().trim());
			statement.bindString(24, orderHeader.getTax().trim());
			// The invoice number is bound as returned, without trim, unlike the fields around it.
			statement.bindString(25, orderHeader.getInvoiceNumber());
			statement.bindString(26, orderHeader.getDiscount().trim());
			statement.bindString(27, orderHeader.getSubTotal().trim());
			statement.bindString(28, orderHeader.getLocation().trim());
			statement.bindString(29, orderHeader.getOrderType().trim());
			statement.bindString(30, orderHeader.getContactName().trim());
			statement.bindString(31, orderHeader.getContactPhone().trim());
			statement.bindString(32, orderHeader.getContactEmail().trim());
			// Bill-to fields and the fields after them are bound as returned, without trim.
			statement.bindString(33, orderHeader.getBillToName());
			statement.bindString(34, orderHeader.getBillToAddr1());
			statement.bindString(35, orderHeader.getBillToAddr2());
			statement.bindString(36, orderHeader.getBillToAddr3());
			statement.bindString(37, orderHeader.getBillToCity());
			statement.bindString(38, orderHeader.getBillToState());
			statement.bindString(39, orderHeader.getBillToZip());
			statement.bindString(40, orderHeader.getBillToCountry());
			statement.bindString(41, orderHeader.getBillToPhone());
			statement.bindString(42, orderHeader.getBillToEmail());
			statement.bindString(43, orderHeader.getS2kOrderNo());
			// The date column is derived from the cart id by S2kUtility in yyyyMMdd form;
			// getOrderHistory matches it with a date: term and getOrderHeaderForDate compares it
			// by equality.
			statement.bindString(44, S2kUtility.convertDateWithFormat(timeStamp, "yyyyMMdd"));
			statement.bindString(45, orderHeader.getRequestedShipDate());
			statement.bindString(46, orderHeader.getOvrrideShipTo());
			// discountPct is bound as a double, the only non-string value in the insert.
			statement.bindDouble(47, orderHeader.getDiscountPct());
			statement.bindString(48, orderHeader.getTaxId());
            statement.bindString(49, orderHeader.getCardHolderName());
            statement.bindString(50, orderHeader.getCardHolderZip());
			statement.bindString(51, orderHeader.getCardHolderAddr());
			statement.bindString(52, orderHeader.getTotalUnit());
			statement.bindString(53, orderHeader.getShipVia());
            statement.bindString(54, orderHeader.getLatitude());
            statement.bindString(55, orderHeader.getLongitude());
			statement.bindString(56, orderHeader.getBillToLatitude());
			statement.bindString(57, orderHeader.getBillToLongitude());
            statement.bindString(58, orderHeader.getRoute());
			// searchData is always written as an empty string.
			statement.bindString(59, "");

			statement.execute();
			mDb.setTransactionSuccessful();

		} catch (Exception e) {
			// Clearing the returned id is how callers learn the save failed; the exception is only
			// logged.
			timeStamp = "";
			Log.w(LOG_TAG, e);
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise both
			// the delete and the insert are rolled back.
			mDb.endTransaction();
		}
		return timeStamp;
	}
	
	// get the present date and time.
	private String getCurrentTime(String format) {
		// The US locale keeps day and month names and digits in one fixed form whatever the device
		// locale, which the stored and compared strings depend on.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		return sdf.format(System.currentTimeMillis());
	}
    
    // calculate to the previous date to get the time
	private String getHistoryTime (String format, int time) {
		// Converts days to milliseconds in long arithmetic: 30 days is 30 × 86,400,000 =
		// 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the L suffixes keep the
		// product from overflowing. Zero days gives the current time as the cutoff.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);        
		// convert number of days in milli seconds
        long milliseconds = time * 24L * 60L * 60L * 1000L;
        return sdf.format(System.currentTimeMillis() - milliseconds);
	}
	
	
	// get the record for a particular order number for copy and edit function
    public OrderHeader getOrder(String company, String customer, String shipTo, String cartId, String userId)
            throws SQLException {

    	// Returns a header for copy or edit: an empty OrderHeader when no row matches, and the
    	// values of the last row when several do, since each pass overwrites the same object.
    	OrderHeader oh = new OrderHeader();

		String query = "SELECT " + KEY_STATUS + ","
						+ KEY_USER + "," + KEY_CART + ","
						+ KEY_CMP + "," + KEY_CUST + ","
						+ KEY_SHIP + "," + KEY_TOTAL + ","
						+ KEY_TIME + ","+ KEY_PONUM + "," + KEY_CONTACTNAME + "," + KEY_CONTACTPHONE + "," + KEY_CONTACTEMAIL
						+ "," + KEY_COMMENTS + "," + KEY_COMMENT1 + "," + KEY_COMMENT2 
						+ "," + KEY_SPECIALNOTE+ "," + KEY_SIGN 
						+ "," + KEY_ORDNUM + "," + KEY_SNAME + "," + KEY_SADDR1 + "," + KEY_SADDR2 + "," + KEY_SADDR3 + "," + KEY_SCITY  
						+ "," + KEY_SSTATE + "," + KEY_SZIP + "," + KEY_SCOUNTRY
						+ "," + KEY_BNAME + "," + KEY_BADDR1 + "," + KEY_BADDR2 + "," + KEY_BADDR3 + "," + KEY_BCITY  
						+ "," + KEY_BSTATE + "," + KEY_BZIP + "," + KEY_BCOUNTRY + "," + KEY_BPHONE + "," + KEY_BEMAIL
						+ "," + KEY_TAXID + "," + KEY_TAX + "," + KEY_INVOICENUMBER + "," + KEY_DISCOUNT + "," + KEY_DISCOUNTPCT + "," + KEY_TOTALUNIT + "," + KEY_SUBTOTAL + "," + KEY_ORDERTYPE + "," + KEY_REQUESTSHIPDATE
						+ " from " + FTS_VIRTUAL_TABLE + " where " + FTS_VIRTUAL_TABLE + " MATCH ?"
						+ " AND " + KEY_CART + "=?" + " AND " + KEY_SHIP + "=?";

		// MATCH narrows by company, customer and user, then cart id and ship-to are compared
		// exactly after trimming. Example: company 01, customer C9 and user u1 give company:01
		// customer:C9 userId:u1.
		String matchString = KEY_CMP  + ":" + company.trim() + " " + KEY_CUST + ":" + customer.trim() + " " + KEY_USER + ":" + userId.trim();
		Cursor cursor = mDb.rawQuery(query, new String[] { matchString, cartId.trim(), shipTo.trim() });
		// Only the columns in the select list are copied, so fields such as location, ship via and
		// coordinates stay at their OrderHeader defaults.
		if (cursor.moveToFirst()) {
			do {
				oh.setStatus(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_STATUS)));
				oh.setUserId(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_USER)));
				oh.setCartId(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_CART)));
				// The order date comes from timeStamp, the display-format save time, not from the
				// yyyyMMdd date column.
				oh.setOrderDate(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_TIME)));
				oh.setCompany(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_CMP)));
				oh.setCustomer(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_CUST)));
				oh.setShipto(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SHIP)));
				oh.setOrderTotal(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_TOTAL)));
				oh.setPoNumber(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_PONUM)));
				oh.setContactName(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_CONTACTNAME)));
				oh.setContactPhone(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_CONTACTPHONE)));
				oh.setContactEmail(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_CONTACTEMAIL)));
				oh.setComments(cursor.getString(cursor 					
						.getColumnIndexOrThrow(KEY_COMMENTS)));
				oh.setComment1(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_COMMENT1)));
				oh.setComment2(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_COMMENT2)));
				oh.setSpecialNote(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SPECIALNOTE)));
				oh.setSignature(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SIGN)));
				oh.setS2kOrderNo(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_ORDNUM)));
				oh.setShiptoName(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SNAME)));
				oh.setShiptoAddress1(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SADDR1)));
				oh.setShiptoAddress2(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SADDR2)));
				oh.setShiptoAddress3(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SADDR3)));
				oh.setShiptoCity(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SCITY)));
				oh.setShiptoState(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SSTATE)));
				oh.setShiptoZip(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SZIP)));
				oh.setShiptoCountry(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SCOUNTRY)));
				oh.setBillToName(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_BNAME)));
				oh.setBillToAddr1(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_BADDR1)));
				oh.setBillToAddr2(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_BADDR2)));
				oh.setBillToAddr3(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_BADDR3)));
				oh.setBillToCity(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_BCITY)));
				oh.setBillToState(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_BSTATE)));
				oh.setBillToZip(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_BZIP)));
				oh.setBillToCountry(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_BCOUNTRY)));
				oh.setBillToPhone(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_BPHONE)));
				oh.setBillToEmail(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_BEMAIL)));
				oh.setTaxId(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_TAXID)));
				oh.setTax(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_TAX)));
				oh.setInvoiceNumber(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_INVOICENUMBER)));
				oh.setDiscount(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_DISCOUNT)));
				oh.setDiscountPct(cursor.getDouble(cursor
						.getColumnIndexOrThrow(KEY_DISCOUNTPCT)));
				oh.setSubTotal(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_SUBTOTAL)));
				oh.setOrderType(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_ORDERTYPE)));
				oh.setRequestedShipDate(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_REQUESTSHIPDATE)));
				oh.setTotalUnit(cursor.getString(cursor
						.getColumnIndexOrThrow(KEY_TOTALUNIT)));
			} while (cursor.moveToNext());
		} 

		// The cursor is closed whether or not any row matched.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return oh;
	}

	// getting the Order Header record on a particular date to check if there is existing order type
	public ArrayList<OrderHeader> getOrderHeaderForDate(String date, String userId, int delDate) {
		// Lists the user's headers for one yyyyMMdd date that are within the last delDate days and
		// not cancelled, each with its keys, order type, total, order number and invoice number.
		// All filters use plain equality or comparison rather than MATCH, so values must equal the
		// stored text exactly.
		ArrayList<OrderHeader> orderHeaderList = new ArrayList<OrderHeader>();
		OrderHeader orderHeader = null;
		
        // Same cutoff pattern as the cart ids, so cartId>=? keeps only headers created within the
        // last delDate days.
        String queryDate = getHistoryTime ("yyyyMMdd.HH:mm:ss.SSSZ", delDate);
		
		// date is compared with the yyyyMMdd value submitOrder writes into the date column, and
		// cancelled headers are excluded by status.
		String sqlQuery = "SELECT " + KEY_SNAME + ","+ KEY_STATUS + "," + KEY_CMP + "," + KEY_CUST + "," + KEY_SHIP + "," + KEY_CART+ "," + KEY_ORDERTYPE + "," + KEY_TOTAL 
		+ "," + KEY_ORDNUM + "," + KEY_INVOICENUMBER + " FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_USER + "=?"
		+ " AND " + KEY_CART + ">=?" 
		+ " AND " + KEY_STATUS +"<>'cancelled' AND " + KEY_DATE + "= ?"; 

		Cursor cursor = mDb.rawQuery(sqlQuery, new String[] { userId, queryDate, date });
		// getCount is checked before the do-while because its body reads a row before any
		// moveToNext; an empty or null cursor gives an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				orderHeader = new OrderHeader();
				orderHeader.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP)));	
				orderHeader.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUST)));	
				orderHeader.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIP)));	
				orderHeader.setCartId(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CART)));	
				orderHeader.setOrderType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDERTYPE)));
				orderHeader.setS2kOrderNo(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ORDNUM)));	
				orderHeader.setShiptoName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SNAME)));
				orderHeader.setOrderTotal(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TOTAL)));
                orderHeader.setInvoiceNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_INVOICENUMBER)));
				orderHeaderList.add(orderHeader);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return orderHeaderList;
    }
	
	// Delete the orders that has status quote
	private void deleteQuoteOrder() {
	   	 // Removes every quote header for all users; getOrderHistory calls this before each
	   	 // history read. Only the header table is changed here.
	   	 String deleteQuote = "DELETE FROM " + FTS_VIRTUAL_TABLE + " WHERE " + KEY_STATUS + "='quote'";
	   	mDb.execSQL(deleteQuote);
   	}

	// update the status as cancelled when order record is deleted
	public void updateCancelledOrderHistoryStatus(OrderHeader updateOrderHeader) {
		
    	// Marks the header for the company and cart as cancelled instead of deleting it, so
    	// getOrderHeaderForDate skips it while getOrderHistory still lists it while its cart id is
    	// within the cutoff. Hyphens in the cart id become spaces, as in theEnd.
    	String tempCartId = updateOrderHeader.getCartId().trim();
    	tempCartId = tempCartId.replaceAll("-"," ");						

    	String queryString = "UPDATE " + FTS_VIRTUAL_TABLE + " SET " 
		+ KEY_STATUS + "=" + "'cancelled' "
	    + " where " + FTS_VIRTUAL_TABLE + " Match ?";

        Log.v(LOG_TAG, "query " + queryString);
		// The MATCH string pairs a company term with the hyphen-free cart id, as in theEnd.
		mDb.execSQL(queryString, new Object[] { KEY_CMP + ":" 
				+ updateOrderHeader.getCompany() + " "
				+ KEY_CART + ":" + tempCartId });
	}

}
