/*
 * Keeps the working lines of several truck workflows in one SQLite FTS4 table: load verification,
 * receive transfer, physical count, load request, truck transfer and return to warehouse. Each row
 * is tagged by a cartId such as "@CurrentCart" or "@ReturnToWarehouse". Rows arrive in bulk from a
 * streamed JSON load sheet (loadBulkData), or one at a time from addToLoadVerification, which
 * deletes the matching line and inserts a fresh one. Readers such as getItems and
 * getDiscrepencyItem return open cursors that getDetail turns into OrderDetail objects enriched
 * with product, inventory and credit-reason data, and updateCart relabels a working cart to a
 * final id. open() must run before any instance query, because they all go through mDb, which also
 * reads the Inventory, OrderDetail, CatchWeight, CreditReason and LoadVerificationCatchWeight
 * tables.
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
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransfer;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

public class TruckTransferDb {

    private static final String LOG_TAG = "TruckTransferDb";
    /**
     * Writable handle assigned by open(). It is null until then, so any query method called before
     * open() throws a NullPointerException.
     */
    private SQLiteDatabase mDb;

    /**
     * FTS4 virtual table: SQLite gives each row an implicit docid, which the queries alias as _id
     * for cursor use. The KEY_ constants declared further down can be referenced here because they
     * are compile-time constant strings that the compiler inlines.
     */
    private static final String DATABASE_CREATE =

        "CREATE VIRTUAL TABLE " + TruckTransferDb.FTS_VIRTUAL_TABLE + " USING " +
                "fts4(" + TruckTransferDb.KEY_ITEM + "," + TruckTransferDb.KEY_DESC1
                + "," + TruckTransferDb.KEY_DESC2 + ","+ TruckTransferDb.KEY_UOM +
                "," + TruckTransferDb.KEY_TRANSFERQTY + " REAL," + TruckTransferDb.KEY_UPC
                + "," + TruckTransferDb.KEY_LOADQTY + " REAL," + TruckTransferDb.KEY_SEARCH
                + "," +TruckTransferDb.KEY_CARTID +"," + TruckTransferDb.KEY_FROMLOC
                + "," + TruckTransferDb.KEY_CREATETIME + "," +TruckTransferDb.KEY_WEIGHT
                + " REAL," + TruckTransferDb.KEY_LOADWEIGHT +" REAL,"
                + TruckTransferDb.KEY_RETURNREASON + "," +TruckTransferDb.KEY_EXPIRYDATE
                +","+ TruckTransferDb.KEY_CUSTOMER
                + "," + TruckTransferDb.KEY_SHIPTO + ","
                + TruckTransferDb.KEY_UNAVAILQTY +"," + TruckTransferDb.KEY_EXTRA1
                + "," + TruckTransferDb.KEY_EXTRA2 + "," + TruckTransferDb.KEY_EXTRA3
                + "," + TruckTransferDb.KEY_EXTRA4 + "," + TruckTransferDb.KEY_EXTRA5
                + "," + TruckTransferDb.KEY_EXTRA6 + "," + TruckTransferDb.KEY_EXTRA7
                + "," + TruckTransferDb.KEY_EXTRA8 + "," + TruckTransferDb.KEY_EXTRA9
                + "," + TruckTransferDb.KEY_EXTRA10 +")";


    /**
     * Column names shared by DATABASE_CREATE and every query. Renaming one changes the schema, and
     * an existing table only picks it up after onUpgrade drops and rebuilds it.
     */
    public static final String FTS_VIRTUAL_TABLE = "TruckTransfer";
    public static final String KEY_ITEM = "item";
    public static final String KEY_DESC1 = "desc1";
    public static final String KEY_DESC2 = "desc2";
    public static final String KEY_UOM = "uom";
    public static final String KEY_TRANSFERQTY = "transferQty";
    public static final String KEY_UPC = "upc";
    public static final String KEY_LOADQTY = "loadQty"; 
    /**
     * Holds item, desc1 and desc2 joined by single spaces, built on every insert, so getItems can
     * full-text match one filter against all three fields at once.
     */
    public static final String KEY_SEARCH = "search";
    public static final String KEY_CARTID = "cartId";
    public static final String KEY_FROMLOC = "fromLocation";
    /**
     * Stored as the text of System.currentTimeMillis(); getItems orders the count, request and
     * transfer carts by it, newest first.
     */
    public static final String KEY_CREATETIME = "createdTime";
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
    public static final String KEY_WEIGHT = "weight"; 
    public static final String KEY_LOADWEIGHT = "loadWeight";
    public static final String KEY_RETURNREASON = "returnReason";
    public static final String KEY_EXPIRYDATE = "expiryDate";
    public static final String KEY_CUSTOMER = "customer";
    public static final String KEY_SHIPTO = "shipto";
    public static final String KEY_UNAVAILQTY = "unAvailableQty";

    /**
     * Passed to the helper in open() and to the other database classes this one opens on its own,
     * ProductDb and LoadVerificationCartonDb.
     */
    private final Context mCtx;

    /**
     * A new helper is created on every open(); close() skips it when open() never ran.
     */
    private MyDatabaseHelper mDbHelper;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public TruckTransferDb(Context ctx) {
        // Only stores the context and builds the preferences wrapper; no database is touched until
        // open() is called.
        this.mCtx = ctx;
        myPreferences = new  MyPreferences(ctx);
    }

    /**
     * Create the database table 
     *
     * @param database
     */
    public static void onCreate(SQLiteDatabase database) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Upgrade the database by dropping old data 
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");

        // Dropping the table discards the rows of every cart of every workflow before onCreate
        // rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);

    }

    /**
     * Open the database. 
     *
     * @return this 
     * @throws SQLException if the database creation/open fails
     */
    public TruckTransferDb open() throws SQLException {

        mDbHelper = new MyDatabaseHelper(mCtx);
        // getWritableDatabase throws SQLException when the database file cannot be opened or
        // created, which is why open() declares it.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItems(String verifyType)
    {

        String query ="";

        if(verifyType.trim().equalsIgnoreCase("ReceiveTransfer"))
        {
            query = "DELETE FROM "+FTS_VIRTUAL_TABLE+ " WHERE cartId='@ReceiveTransfer'";
        }
        else if(verifyType.trim().equalsIgnoreCase("LoadVerification"))

        {
            query ="DELETE FROM "+FTS_VIRTUAL_TABLE+ " WHERE cartId='@CurrentCart'";
        }

        mDb.execSQL(query);


        return true;
    }
    /**
     * Source of the company, truck and truck location values used in lookups; loadBulkData also
     * writes the truck and truckName it reads into it.
     */
    private MyPreferences myPreferences;

    /**
     * Streams one JSON object member by member. It returns "true" when the object was read to its
     * end, "login" when the success member is false, and "" when reading or inserting threw before
     * success was set.
     */
    public String loadBulkData(JsonReader reader) {

        String success = "";
        Gson gson = new Gson();

        // Opened for the whole load so that a success=true member can clear its stored carton
        // data; the finally block closes it on every path.
        LoadVerificationCartonDb db = new LoadVerificationCartonDb(mCtx);
        db.open();

        int counter = 0;

        // Compiled once and rebound for each row of the list. The column list binds no docid, so
        // each execute adds a row with a new docid.
        SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into "
                + FTS_VIRTUAL_TABLE
                + "(item,desc1,desc2,uom,transferQty,upc,loadQty,cartId,search,fromLocation,weight,loadWeight,createdTime,unAvailableQty) "
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");;

        try {
            Log.v(LOG_TAG, "Start");
            String verifyType ="";
            reader.beginObject();
            while (reader.hasNext()) 
            {
                String name = reader.nextName();
                if (name.equals("success")) 
                {
                    // A false success stops reading at once, and the check after the loop keeps
                    // "login" instead of overwriting it with "true".
                    if(reader.nextBoolean() == false)
                    {
                        success = "login";
                        break;

                    }
                    else
                    {
                    	// A true success clears the carton data held by LoadVerificationCartonDb
                    	// before any transfer rows are read.
                    	db.deleteAllData();
                    }
                }
                else if(name.equalsIgnoreCase("truck"))
                {


                    myPreferences.setTruck(reader.nextString());

                }
                else if(name.equalsIgnoreCase("truckName"))
                {


                    myPreferences.setTruckName(reader.nextString());

                }
                else if(name.equalsIgnoreCase("verifyType"))
                {
                    // verifyType has to arrive before transferList, because it chooses the cartId
                    // and the starting loadQty bound for every row. deleteAllItems empties that
                    // cart first, so the incoming list replaces the old one instead of adding to
                    // it.
                    verifyType = reader.nextString();

                    deleteAllItems(verifyType);
                }
                else if (name.equals("transferList")) 
                {
                    reader.beginArray();
                    // All rows of the list go into one transaction. An exception jumps to the
                    // catch block, whose endTransaction runs without setTransactionSuccessful and
                    // so rolls back every row of this list.
                    mDb.beginTransaction();
                    while (reader.hasNext()) 
                    {
                        // Counts rows read from the list; the count is reported to the sync
                        // history on both the "End" and the "Error" path.
                        counter++;

                        TruckTransfer transfer = gson.fromJson(reader, TruckTransfer.class);
                        // Example: item "1001", desc1 "BEEF", desc2 "GROUND" give the search text
                        // "1001 BEEF GROUND".
                        String searchKey = transfer.getItem()+" "+transfer.getDesc1()+" "+transfer.getDesc2();

                        stmt.bindString(1, transfer.getItem());
                        stmt.bindString(2, transfer.getDesc1());
                        stmt.bindString(3, transfer.getDesc2());
                        stmt.bindString(4, transfer.getUom());
                        stmt.bindDouble(5, transfer.getTransferQty());
                        stmt.bindString(6, transfer.getUpc());

                        // LoadVerification rows start with loadQty 0, so getItems with isShowAll
                        // false lists them as differing until loadQty reaches transferQty.
                        // ReceiveTransfer rows start with loadQty equal to transferQty, so they
                        // show as matching until someone changes them.
                        if(verifyType.trim().equalsIgnoreCase("LoadVerification"))
                        {
                            stmt.bindDouble(7, 0);
                            stmt.bindString(8,"@CurrentCart");
                        }
                        else if(verifyType.trim().equalsIgnoreCase("ReceiveTransfer"))
                        {
                            stmt.bindDouble(7, transfer.getTransferQty());
                            stmt.bindString(8,"@ReceiveTransfer");
                        }

                        stmt.bindString(9, searchKey);
                        stmt.bindString(10, transfer.getFromLocation());
                        // Slot 11 is the weight column and is set to 0; the transfer's weight goes
                        // into loadWeight in slot 12.
                        stmt.bindDouble(11, 0);
                        stmt.bindDouble(12, transfer.getWeight());
                        // Each row gets the current time as its created time, so rows from one
                        // load differ only by the milliseconds elapsed while inserting.
                        stmt.bindString(13, String.valueOf(System.currentTimeMillis()));
                        stmt.bindDouble(14,transfer.getUnAvailableQty());

                        stmt.execute();
                    }
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();
                    reader.endArray();
                    // Reported only after the list's transaction has committed, with the number of
                    // rows read.
                    S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE, "End", counter, false, mCtx);
                }
                else {
                    // Any other member is skipped whole, nested or not, so the reader stays
                    // positioned at the next name.
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            if (!success.equals("login")) {
                success = "true";
            }
            Log.v(LOG_TAG, "Done");
        } catch (Exception e) {
            Log.w(LOG_TAG, e);
            // Rolls back a list interrupted midway; the inTransaction check covers errors raised
            // outside the list, where no transaction is open.
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }
            S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE, "Error", counter, false, mCtx);
        }
        finally
        {
        	db.close();
        }
        return success;
    }

    /**
     * Fills detail from the first row in the given workflow's cart with the same uom and item, and
     * returns the same object. The fields filled are docid, loadQty as quantity, transferQty as
     * ordered quantity, upc and loadWeight; when nothing matches, detail comes back unchanged.
     */
    public OrderDetail getLoadInfo(OrderDetail detail,String cartId)
    {

        String query = "SELECT docid as _id, upc,loadQty,transferQty,loadWeight FROM "
            + FTS_VIRTUAL_TABLE + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH ?" ;
        ArrayList<String> args = new ArrayList<String>();
        // The uom is matched as a full-text term limited to the uom column, for example "uom:CS",
        // while the item is compared exactly by the condition added further down.
        args.add(KEY_UOM + ":" + detail.getUom());



        if(cartId.trim().equalsIgnoreCase("LoadVerification"))
        {
            query+= " and cartId='@CurrentCart'";
        }
        else if(cartId.trim().equalsIgnoreCase("PhysicalCount"))
        {
            query+= " and cartId='@PhysicalCount'";
        }
        else if(cartId.trim().equalsIgnoreCase("LoadRequest"))
        {
            query+= " and cartId='@LoadRequest'";
        }
        else if(cartId.trim().equalsIgnoreCase("TruckTransfer"))
        {
            query+= " and cartId='@TruckTransfer'";
        }
        else if(cartId.trim().equalsIgnoreCase("ReturnToWarehouse"))
        {
            // Return lines are also keyed by customer, ship-to, expiry date and reason, so one
            // item can have several rows here; the four args are appended in the same order as
            // their placeholders.
            query+= " and cartId='@ReturnToWarehouse' and "+ KEY_CUSTOMER+"=? and "+
                    KEY_SHIPTO+ "=? and " + KEY_EXPIRYDATE+"=? and "+
                    KEY_RETURNREASON+"=?";
            args.add(detail.getCustomer());
            args.add(detail.getShipto());
            args.add(detail.getExpiryDate());
            args.add(detail.getCreditReasonCode());
        }

        // Appended after every branch, so the item placeholder and its argument are always the
        // last pair.
        query += " and "+KEY_ITEM+"=?";
        args.add(detail.getItemNumber());

        Log.v(LOG_TAG, "query is " + query);
        Cursor cursor = mDb.rawQuery(query, args.toArray(new String[args.size()]));

        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            detail.setDocid(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            detail.setQuantity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOADQTY)));
            detail.setOrderedQuantity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRANSFERQTY)));
            detail.setUpc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UPC)));
            detail.setLoadWeight(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LOADWEIGHT)));

            Log.v(LOG_TAG, "load info qty is " +detail.getQuantity());
        }
        else
        {
            Log.v(LOG_TAG, "load info qty is 0");
        }
        if (cursor != null) {
            cursor.close();
        }
        return detail;
    }

    public Cursor getItems(String filter,boolean isShowAll,String cartType)
    {
        String cartId="";
        if(cartType.trim().isEmpty())
        {
            cartId = "@CurrentCart";
        }
        else
        {
            cartId = cartType;
        }

        // Hyphens and both kinds of quote become spaces, so the filter reaches MATCH as plain
        // tokens; for example "AB-12" becomes "AB 12".
        String searchFilter = filter.trim().replaceAll("-"," ").trim().replaceAll("\"", " ").trim().replaceAll("'"," ");
        ArrayList<String> args = new ArrayList<String>();
        String matchQuery = "";
        if(!searchFilter.trim().equals(""))
        {
            matchQuery = " WHERE " + FTS_VIRTUAL_TABLE + " MATCH ?";
            args.add(KEY_SEARCH + ":" + searchFilter.trim());
        }

        String showMissing ="";

        // The cart condition opens the WHERE clause when there is no MATCH and is ANDed onto it
        // otherwise. The arguments stay in placeholder order because the match term, when present,
        // was added first.
        if(matchQuery.trim().isEmpty())
        {
            showMissing += " WHERE cartId=?";
        }
        else
        {
            showMissing += " AND cartId=?";
        }
        args.add(cartId);

        // With isShowAll false only differing lines remain. For "@CurrentCart" a quantity or a
        // weight mismatch counts; for other carts only a quantity mismatch does. Example:
        // transferQty 5, loadQty 5, weight 10, loadWeight 9.5 is listed in the current cart but
        // would be hidden in any other cart.
        if(!isShowAll)
        {

            if(cartId.equals("@CurrentCart"))
            {
                showMissing+= " and ("+KEY_LOADQTY+"<>"+KEY_TRANSFERQTY+" or "+KEY_WEIGHT+"<>"+KEY_LOADWEIGHT+")";
            }
            else
            {
                showMissing+= " and "+KEY_LOADQTY+"<>"+KEY_TRANSFERQTY;
            }

        }

        String query ="";


        // The count, request and transfer carts list their newest entries first by createdTime;
        // every other cart sorts by item and then uom.
        if(cartId.trim().equalsIgnoreCase("@PhysicalCount") || cartId.trim().equalsIgnoreCase("@LoadRequest")
                || cartId.trim().equalsIgnoreCase("@TruckTransfer"))
        {
            query = "SELECT docid as _id,"
                    + KEY_ITEM  + " ," + KEY_DESC1 + ","
                    + KEY_DESC2 + " ," + KEY_UOM+","+KEY_TRANSFERQTY+","
                    + KEY_UPC + "," + KEY_LOADQTY+","
                    + KEY_FROMLOC + "," + KEY_CREATETIME+","+
                    KEY_WEIGHT+","+KEY_LOADWEIGHT+","+KEY_CUSTOMER+","+KEY_SHIPTO+
                    ","+KEY_RETURNREASON+","+KEY_EXPIRYDATE+","+KEY_UNAVAILQTY+ " FROM " + FTS_VIRTUAL_TABLE +
                    matchQuery + showMissing + " order by "+KEY_CREATETIME+" DESC";
        }

        else
        {
            query = "SELECT docid as _id,"
                    + KEY_ITEM  + " ," + KEY_DESC1 + ","
                    + KEY_DESC2 + " ," + KEY_UOM+","+KEY_TRANSFERQTY+","
                    + KEY_UPC + "," + KEY_LOADQTY+","
                    + KEY_FROMLOC + "," + KEY_CREATETIME+","+
                    KEY_WEIGHT+","+KEY_LOADWEIGHT+","+KEY_CUSTOMER+","+KEY_SHIPTO+
                    ","+KEY_RETURNREASON+","+KEY_EXPIRYDATE+","+KEY_UNAVAILQTY+ " FROM " + FTS_VIRTUAL_TABLE +
                    matchQuery + showMissing + " order by "+KEY_ITEM+","+KEY_UOM;

        }



        Log.v(LOG_TAG, "query is " + query);
        Cursor cursor = mDb.rawQuery(query, args.toArray(new String[args.size()]));
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
        }

        Log.v(LOG_TAG, "cursor count " + cursor.getCount());
        return cursor;
    }

    /**
     * Reads the cursor's current row without moving it. The product lookup must run before
     * getQtyAvailable, because that method divides by the uomCnv the lookup sets.
     */
    public OrderDetail getDetail(Cursor cursor) 
    {


        OrderDetail detail = new OrderDetail();

        detail.setDocid(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        detail.setItemNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM)));
        detail.setDesc1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC1)));
        detail.setDesc2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC2)));
        detail.setQuantity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOADQTY)));
        detail.setOrderedQuantity(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRANSFERQTY)));
        detail.setUom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM)));
        detail.setUpc(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UPC)));

        // Reassigned from the return value, which is the same object with its product fields
        // filled in.
        detail = getItemProductInfo(detail);
        detail.setOnHand(getQtyAvailable(detail));

        detail.setCompany(myPreferences.getCompany());
        detail.setCreatedTimeStamp(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CREATETIME)));

        detail.setTotalWeight(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_WEIGHT)));
        detail.setLoadWeight(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LOADWEIGHT)));
        // Load-sheet rows (loadBulkData) leave the return columns NULL.
        detail.setCreditReasonCode(StringUtils.defaultString(cursor.getString(cursor.getColumnIndexOrThrow(KEY_RETURNREASON))));
        // Looked up after the reason code has been defaulted to "", so the CreditReason query
        // never receives a null argument.
        detail.setCreditReasonDesc(getCreaditReasonDesc(detail.getCreditReasonCode()));

        detail.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTOMER)));
        detail.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIPTO)));
        detail.setExpiryDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EXPIRYDATE)));

        detail.setUnAvailableQty(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_UNAVAILQTY)));

        return detail;
    }
    /**
     * Opens and closes a ProductDb on every call, so getDetail makes one product lookup per row it
     * converts.
     */
    private OrderDetail getItemProductInfo(OrderDetail detail) {
        ProductDb db = new ProductDb(mCtx);
        db.open();
        Product product = db.getInfo(myPreferences.getCompany(), detail.getItemNumber());
        db.close();
        // The line gets the product's whole unit list, so the user can switch between the item's
        // units.
        detail.setUomList(product.getUomList());

        // uomCnv is copied from the product only when the line's uom is one of the product's
        // units, compared case-insensitively; otherwise the detail keeps the value it already had.
        for(ProductUOM uom: product.getUomList()) {
            if(uom.getUom().equalsIgnoreCase(detail.getUom())) {
                detail.setUomCnv(product.getUomCnv());
                break;
            }
        }
        detail.setNewItemExp(product.getNewItemExp());
        detail.setWeightType(product.getWeightType());

        detail.setStdUom(product.getStdUom());
        String bcItemType = product.getBcItemType();
        // A customer item code is set only for barcode item types "C" or "S".
        if(bcItemType.trim().equalsIgnoreCase("C") || bcItemType.equalsIgnoreCase("S")) {
            detail.setCustomerItem(product.getBcItem());
        }

        return detail;
    }
    /**
     * Returns on-hand stock of the item at the truck location, converted into the line's unit.
     * Example: onHand 24 with uomCnv 12 gives 2.0. A negative onHand counts as 0, a uomCnv of 0
     * returns the raw onHand so no division by zero happens, and a query error is logged and
     * leaves the result at 0.
     */
    private Double getQtyAvailable(OrderDetail detail) {
        Double onHand = 0.0;
        Double uomCnv = 0.0;
        String company = myPreferences.getCompany();
        String truckLocation = myPreferences.getTruckLocation();
        String itemNumber = detail.getItemNumber();

        uomCnv = detail.getUomCnv();

        try {
            String query = "SELECT onHand FROM Inventory WHERE company=?"
                    +" AND location=?"
                    +" AND itemNumber=?";
            Cursor cursor = mDb.rawQuery(query, new String[]{company, truckLocation, itemNumber});
            Log.v(LOG_TAG, "query is " +query);

            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                onHand = cursor.getDouble(cursor.getColumnIndexOrThrow("onHand"));
                onHand = onHand < 0? 0: onHand;
            }

            if(cursor != null && ! cursor.isClosed()) {
                cursor.close();
            }
        }
        catch (Exception e) {
            Log.w(LOG_TAG, e);
        }

        Log.v(LOG_TAG, "avail qty " +onHand + " uomCnv " +uomCnv);
        return (uomCnv != 0)?(onHand/uomCnv):onHand;
    }

    /**
     * The quantity text is parsed with Double.valueOf while the query is built, so a non-numeric
     * quantity throws NumberFormatException before any SQL runs. The parsed number is written into
     * the SQL text, while the docid is bound as a parameter.
     */
    public void updateLoadQty(OrderDetail detail)
    {

        String query = "UPDATE " + FTS_VIRTUAL_TABLE+" SET "+KEY_LOADQTY +"="+ Double.valueOf(detail.getQuantity())+
            " WHERE docid = ?";

        mDb.execSQL(query, new Object[]{detail.getDocid()});
    }

    /**
     * Replaces one line of a workflow cart: it deletes the existing row and, unless the new
     * quantity is 0, inserts the line again and returns its new docid as text. For the five known
     * workflows a zero quantity also removes the item's catch-weight cartons and returns "". A
     * failed insert is logged, rolled back and also returns "".
     */
    public String addToLoadVerification(OrderDetail detail,String cartId)
    {
        String query ="";

        ArrayList<String> args = new ArrayList<String>();

        // With the shopping-cart preference set, the delete targets the single row by docid.
        // Otherwise it removes every row in the workflow's cart that has this item and uom.
        if(myPreferences.isAddToShoppingCart())
        {
            query = "DELETE FROM "+ FTS_VIRTUAL_TABLE+" WHERE docid=?";
            args.add(detail.getDocid());
        }
        else
        {
            query = "DELETE from " + FTS_VIRTUAL_TABLE + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH ?";
            // Hyphens in the item number become spaces for the MATCH term, for example "item:12
            // 345 uom:CS" for item "12-345". The exact item condition added below then narrows the
            // match to the real item number.
            args.add(KEY_ITEM + ":" + detail.getItemNumber().replace("-", " ") + " " + KEY_UOM + ":" + detail.getUom());



            if(cartId.trim().equalsIgnoreCase("LoadVerification"))
            {
                query+= " and cartId='@CurrentCart'";
            }
            else if(cartId.trim().equalsIgnoreCase("PhysicalCount"))
            {
                query+= " and cartId='@PhysicalCount'";
            }
            else if(cartId.trim().equalsIgnoreCase("LoadRequest"))
            {
                query+= " and cartId='@LoadRequest'";

            }
            else if(cartId.trim().equalsIgnoreCase("TruckTransfer"))
            {
                query+= " and cartId='@TruckTransfer'";
            }
            else if(cartId.trim().equalsIgnoreCase("ReturnToWarehouse"))
            {
                query+= " and cartId='@ReturnToWarehouse' and "+ KEY_CUSTOMER+"=? "
                        +"and "+KEY_SHIPTO+"=?"
                        +" and "+KEY_RETURNREASON+"=?"
                        +" and "+KEY_EXPIRYDATE+"=?";
                args.add(detail.getCustomer());
                args.add(detail.getShipto());
                args.add(detail.getCreditReasonCode());
                args.add(detail.getExpiryDate());
            }
            query+= " and "+KEY_ITEM+"=?";
            args.add(detail.getItemNumber());

        }

        Log.v(LOG_TAG, query);
        mDb.execSQL(query, args.toArray());

        //insert and or replace
        if(cartId.trim().equalsIgnoreCase("PhysicalCount") || cartId.trim().equalsIgnoreCase("LoadRequest")
                || cartId.trim().equalsIgnoreCase("TruckTransfer") || cartId.trim().equalsIgnoreCase("ReturnToWarehouse")
                || cartId.trim().equalsIgnoreCase("LoadVerification"))
        {
            Log.v(LOG_TAG, "here quantity is "+Double.valueOf(detail.getQuantity()));

            // A zero count ends here. The old row was already deleted above and its cartons go
            // now, so the line disappears from the cart.
            if(Double.valueOf(detail.getQuantity()) == 0)
            {
                deleteCartonInfo(detail,cartId);
                return "" ;
            }

        }

        String searchKey = detail.getItemNumber()+" "+detail.getDesc1()+" "+detail.getDesc2();
        String id = "";
        try
        {
            // One row per transaction; the finally block ends it, so a failure before
            // setTransactionSuccessful rolls the insert back.
            mDb.beginTransaction();
            SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE into "
                    + FTS_VIRTUAL_TABLE
                    + "(item,desc1,desc2,uom,transferQty,loadQty,cartId,search,upc,fromLocation,createdTime,weight,loadWeight,customer,shipto,returnReason,expiryDate,unAvailableQty) "
                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");;

            stmt.bindString(1, detail.getItemNumber());
            stmt.bindString(2, detail.getDesc1());
            stmt.bindString(3, detail.getDesc2());
            stmt.bindString(4, detail.getUom());

            // LoadVerification keeps the ordered quantity as transferQty so the counted loadQty
            // can be compared with it, as getItems does. The other workflows have no target
            // quantity and store 0.
            if(cartId.trim().equalsIgnoreCase("LoadVerification"))
            {
                stmt.bindDouble(5, Double.valueOf(detail.getOrderedQuantity()));
            }
            else if(cartId.trim().equalsIgnoreCase("PhysicalCount") || cartId.equalsIgnoreCase("LoadRequest")
                    || cartId.equalsIgnoreCase("TruckTransfer") || cartId.equalsIgnoreCase("ReturnToWarehouse"))
            {
                stmt.bindDouble(5, 0);
            }
            stmt.bindDouble(6, Double.valueOf(detail.getQuantity()));


            // LoadVerification lines go to "@CurrentCart"; each other workflow goes to "@"
            // followed by its name.
            if(cartId.trim().equalsIgnoreCase("LoadVerification"))
            {
                stmt.bindString(7, "@CurrentCart");
            }
            else if(cartId.trim().equalsIgnoreCase("PhysicalCount"))
            {
                stmt.bindString(7, "@PhysicalCount");
            }
            else if(cartId.trim().equalsIgnoreCase("LoadRequest"))
            {
                stmt.bindString(7, "@LoadRequest");
            }
            else if(cartId.trim().equalsIgnoreCase("TruckTransfer"))
            {
                stmt.bindString(7, "@TruckTransfer");
            }
            else if(cartId.trim().equalsIgnoreCase("ReturnToWarehouse"))
            {
                stmt.bindString(7, "@ReturnToWarehouse");

            }

            stmt.bindString(8, searchKey);
            stmt.bindString(9, detail.getUpc());
            stmt.bindString(10, detail.getFromLocation());
            // A line that already has a timestamp keeps it, which holds a re-entered line at its
            // place in the createdTime order used by getItems. Only a blank timestamp is replaced
            // with the current time.
            if(detail.getCreatedTimeStamp().trim().isEmpty())
            {
                detail.setCreatedTimeStamp(String.valueOf(System.currentTimeMillis()));
            }
            stmt.bindString(11, detail.getCreatedTimeStamp());

            stmt.bindDouble(12, detail.getTotalWeight());
            stmt.bindDouble(13, detail.getLoadWeight());
            // The return columns are filled only for ReturnToWarehouse; other workflows store
            // empty strings there.
            if(cartId.trim().equalsIgnoreCase("ReturnToWarehouse"))
            {
                stmt.bindString(14, detail.getCustomer());
                stmt.bindString(15, detail.getShipto());
                stmt.bindString(16, detail.getCreditReasonCode());
                stmt.bindString(17, detail.getExpiryDate());

            }
            else
            {
                stmt.bindString(14, "");
                stmt.bindString(15, "");
                stmt.bindString(16, "");
                stmt.bindString(17, "");
            }

            stmt.bindDouble(18,detail.getUnAvailableQty());


            // executeInsert returns the new row id, which for this table is the docid that the
            // readers expose as _id.
            id = Long.toString(stmt.executeInsert());
            mDb.setTransactionSuccessful();
            Log.v(LOG_TAG, "unQty="+detail.getUnAvailableQty()+" insert item " + detail.getItemNumber() + " uom " + detail.getUom() + " upc " + detail.getUpc() + " create time " + detail.getCreatedTimeStamp()
                    + " weight=" + detail.getTotalWeight() + " loadweight=" + detail.getLoadWeight() + " qty=" + detail.getQuantity());

        }catch(Exception e){
            Log.w(LOG_TAG, e);
        }
        finally
        {
            mDb.endTransaction();

        }

        return id;
    }

    private void deleteCartonInfo(OrderDetail detail, String type)
    {
        String cartId = "";

        if(type.trim().equalsIgnoreCase("LoadVerification"))
        {
            cartId = "@LoadVerification";
        }
        else if(type.trim().equalsIgnoreCase("TruckTransfer"))
        {
            cartId = "@TruckTransfer";
        }
        else if(type.trim().equalsIgnoreCase("ReturnToWarehouse"))
        {
            cartId = "@ReturnToWarehouse";
        }
        else if(type.trim().equalsIgnoreCase("PhysicalCount"))
        {
            cartId = "@PhysicalCount";

        }

        String query ="DELETE FROM LoadVerificationCatchWeight WHERE "
                +"itemNo=?"
                +" AND cartId=?"
                +" AND type=?";

        Log.v(LOG_TAG, "query is "+query);

        mDb.execSQL(query, new Object[]{detail.getItemNumber(), cartId, type});
    }

    /**
     * Returns true when the cart has no row with exactly this item and uom; for returns, the row
     * must also match customer, ship-to, reason and expiry. It uses exact equality rather than
     * MATCH, so the hyphen handling of the MATCH lookups plays no part.
     */
    public boolean isNewItem(OrderDetail detail,String cartType)
    {
        String query = "SELECT * FROM "+FTS_VIRTUAL_TABLE +" WHERE "+
            KEY_ITEM+ "= ? and "+
            KEY_UOM +"= ?" ;
        ArrayList<String> args = new ArrayList<String>();
        args.add(detail.getItemNumber());
        args.add(detail.getUom());

        if(cartType.trim().equalsIgnoreCase("LoadVerification"))
        {
            query+= " and cartId='@CurrentCart'";
        }
        else if(cartType.trim().equalsIgnoreCase("PhysicalCount"))
        {
            query+= " and cartId='@PhysicalCount'";
        }
        else if(cartType.trim().equalsIgnoreCase("LoadRequest"))
        {
            query+= " and cartId='@LoadRequest'";
        }
        else if(cartType.trim().equalsIgnoreCase("TruckTransfer"))
        {
            query+= " and cartId='@TruckTransfer'";
        }
        else if(cartType.trim().equalsIgnoreCase("ReturnToWarehouse"))
        {
            query+= " and cartId='@ReturnToWarehouse' and "+KEY_CUSTOMER+"=?"
                    +" and "+KEY_SHIPTO+"=?"
                    +" and "+KEY_RETURNREASON+"=? and "
                    +KEY_EXPIRYDATE+"=?";
            args.add(detail.getCustomer());
            args.add(detail.getShipto());
            args.add(detail.getCreditReasonCode());
            args.add(detail.getExpiryDate());
        }

        Log.v(LOG_TAG, "query "+query);

        Cursor cursor = mDb.rawQuery(query, args.toArray(new String[args.size()]));

        // Any row at all makes the line an existing one; the cursor is closed on both branches
        // before returning.
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.close();
            return false;
        }
        else
        {
            if (cursor != null) {
                cursor.close();
            }
            return true;
        }


    }

    /**
     * Returns the transferQty text of the first row whose item and uom columns contain the given
     * terms, in any cart, or "" when nothing matches.
     */
    public String getTransferQty(OrderDetail detail)
    {
        String qty ="";
        String query = "SELECT "+
            KEY_TRANSFERQTY+ " FROM "+FTS_VIRTUAL_TABLE +" WHERE " +
            FTS_VIRTUAL_TABLE+" MATCH ?";

        Cursor cursor = mDb.rawQuery(query, new String[]{
            KEY_ITEM+ ":"+detail.getItemNumber()+" "+
            KEY_UOM +":"+detail.getUom()});

        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            qty = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TRANSFERQTY));

        }

        return qty;
    }


    /**
     * True once any row of the load-verification cart has a counted quantity above 0.
     */
    public boolean checkIfAnyLoadVerified()
    {
        boolean hasVerified = false;

        String query = "SELECT * FROM "+FTS_VIRTUAL_TABLE +" WHERE "+KEY_CARTID+"='@CurrentCart' AND "+KEY_LOADQTY+">0";

        Cursor cursor = mDb.rawQuery(query, null);

        if(cursor != null && cursor.getCount() > 0)
        {
            hasVerified = true;
        }
        if (cursor != null) {
            cursor.close();
        }


        return hasVerified;
    }
    /**
     * True once any row of the physical-count cart has a counted quantity above 0.
     */
    public boolean checkIfAnyPhysicalCount()
    {
        boolean hasVerified = false;
        String query = "SELECT  * FROM "+FTS_VIRTUAL_TABLE +" WHERE "+KEY_CARTID+"='@PhysicalCount' AND "+KEY_LOADQTY+">0";

        Cursor cursor = mDb.rawQuery(query, null);

        if(cursor != null && cursor.getCount() > 0)
        {
            hasVerified = true;
        }


        return hasVerified;
    }

    /**
     * Relabels every row of one workflow's working cart with the given cartId. Later loads and
     * additions then start from an empty working cart, while the relabeled rows stay readable
     * through getTruckTransferList with that id.
     */
    public void updateCart(String cartId,String type)
    {
        String query ="";

        if(type.trim().equalsIgnoreCase("LoadVerification"))
        {
            query = "UPDATE " + FTS_VIRTUAL_TABLE+" SET "+KEY_CARTID+"=? WHERE "+ KEY_CARTID +"='@CurrentCart'";
        }
        else if(type.trim().equalsIgnoreCase("PhysicalCount"))
        {
            query = "UPDATE " + FTS_VIRTUAL_TABLE+" SET "+KEY_CARTID+"=? WHERE "+ KEY_CARTID +"='@PhysicalCount'";
        }
        else if(type.trim().equalsIgnoreCase("LoadRequest"))
        {
            query = "UPDATE " + FTS_VIRTUAL_TABLE+" SET "+KEY_CARTID+"=? WHERE "+ KEY_CARTID +"='@LoadRequest'";
        }
        else if(type.trim().equalsIgnoreCase("TruckTransfer"))
        {
            query = "UPDATE " + FTS_VIRTUAL_TABLE+" SET "+KEY_CARTID+"=? WHERE "+ KEY_CARTID +"='@TruckTransfer'";
        }
        else if(type.trim().equalsIgnoreCase("ReceiveTransfer"))
        {
            query = "UPDATE " + FTS_VIRTUAL_TABLE+" SET "+KEY_CARTID+"=? WHERE "+ KEY_CARTID +"='@ReceiveTransfer'";
        }
        else if(type.trim().equalsIgnoreCase("ReturnToWarehouse"))
        {
            query = "UPDATE " + FTS_VIRTUAL_TABLE+" SET "+KEY_CARTID+"=? WHERE "+ KEY_CARTID +"='@ReturnToWarehouse'";
        }

        mDb.execSQL(query, new Object[]{cartId});

    }

    /**
     * Reads every row of an exact cartId into TruckTransfer objects, or only the rows whose
     * transferQty and loadQty differ when isUnequal is set. Returns an empty list when no row
     * matches.
     */
    public ArrayList<TruckTransfer> getTruckTransferList(String cartId,boolean isUnequal)
    {
        ArrayList<TruckTransfer> detailList = new ArrayList<TruckTransfer>();

        String query = "SELECT "+KEY_ITEM+","+KEY_DESC1+","+KEY_DESC2+","
                +KEY_UOM+","+KEY_TRANSFERQTY+","+KEY_LOADQTY+","+KEY_FROMLOC+","+KEY_WEIGHT+","+KEY_LOADWEIGHT
                +","+KEY_EXPIRYDATE+","+KEY_RETURNREASON+","+KEY_CUSTOMER+","+KEY_SHIPTO+ " FROM " + FTS_VIRTUAL_TABLE+
                " WHERE "+KEY_CARTID+"=?"+(isUnequal? " and "+KEY_TRANSFERQTY+"<>"+KEY_LOADQTY:"");

        Cursor cursor = mDb.rawQuery(query, new String[]{cartId});

        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            do {

                TruckTransfer transfer = new TruckTransfer();
                transfer.setItem(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM)));
                transfer.setDesc1(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC1)));
                transfer.setDesc2(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESC2)));
                transfer.setUom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_UOM)));
                transfer.setTransferQty(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_TRANSFERQTY)));
                transfer.setLoadQty(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LOADQTY)));
                transfer.setFromLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_FROMLOC)));
                transfer.setWeight(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_WEIGHT)));
                transfer.setLoadWeight(cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LOADWEIGHT)));
                transfer.setExpiryDate(cursor.getString(cursor.getColumnIndexOrThrow(KEY_EXPIRYDATE)));
                transfer.setReturnReason(cursor.getString(cursor.getColumnIndexOrThrow(KEY_RETURNREASON)));
                transfer.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CUSTOMER)));
                transfer.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(KEY_SHIPTO)));

                detailList.add(transfer);

            } while (cursor.moveToNext());


        }


        if (cursor != null) {
            cursor.close();
        }
        return detailList;
    }


    /**
     * Full-text matches the scanned UPC against the upc column of the load-verification cart.
     * Returns an open cursor of item numbers, positioned on its first row when one exists; the
     * caller closes it.
     */
    public Cursor getLoadVerificationItemInfo(String upc)
    {

        String query = "SELECT "+KEY_ITEM+" FROM "+FTS_VIRTUAL_TABLE +" WHERE "+
            KEY_UPC+ " MATCH ? AND "+KEY_CARTID+"='@CurrentCart'";

        Log.v(LOG_TAG, "query is " + query);
        Cursor cursor = mDb.rawQuery(query, new String[]{upc});
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
        }

        Log.v(LOG_TAG, "cursor count is " + cursor.getCount());

        return cursor;
    }

    public Cursor getDiscrepencyItem(boolean isShowAll,String cartType,String item,double totalWeight)
    {
        String cartId="";
        if(cartType.trim().isEmpty())
        {
            cartId = "@CurrentCart";
        }
        else
        {
            cartId = cartType;
        }
        String matchQuery = " WHERE cartId=? and "+KEY_ITEM+"=?";
        String showMissing ="";

        // totalWeight is a parameter written into the SQL as a number, so it is compared with each
        // row's loadWeight rather than with the stored weight. For "@CurrentCart" any difference
        // keeps a row. For other carts a row stays when loadQty is below transferQty or
        // totalWeight is below loadWeight; example: totalWeight 10.5 against loadWeight 12 keeps
        // it.
        if(!isShowAll)
        {

            if(cartId.equalsIgnoreCase("@CurrentCart"))
            {
                showMissing+= " and ("+KEY_LOADQTY+"<>"+KEY_TRANSFERQTY+" or "+totalWeight+"<>"+KEY_LOADWEIGHT+")";
            }
            else
            {
                showMissing+= " and ("+KEY_LOADQTY+"<"+KEY_TRANSFERQTY+" or "+totalWeight+"<"+KEY_LOADWEIGHT+")";
            }


        }

        String query ="";

        query = "SELECT docid as _id,"
                + KEY_ITEM  + " ," + KEY_DESC1 + ","
                + KEY_DESC2 + " ," + KEY_UOM+","+KEY_TRANSFERQTY+","
                + KEY_UPC + "," + KEY_LOADQTY+","
                + KEY_FROMLOC + "," + KEY_CREATETIME+","+
                KEY_WEIGHT+","+KEY_LOADWEIGHT+","+KEY_CUSTOMER+","+KEY_SHIPTO+
                ","+KEY_RETURNREASON+","+KEY_EXPIRYDATE+","+KEY_UNAVAILQTY+ " FROM " + FTS_VIRTUAL_TABLE +
                matchQuery + showMissing + " order by "+KEY_ITEM;

        Log.v(LOG_TAG, "query is " + query);
        Cursor cursor = mDb.rawQuery(query, new String[]{cartId, item});
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
        }

        Log.v(LOG_TAG, "cursor count " + cursor.getCount());
        return cursor;
    }

    /**
     * Finds the docid of the row with this item and uom in the PhysicalCount or LoadRequest cart;
     * any other type binds an empty cartId. Returns "" when no row is found.
     */
    public String getNonDefaultUomDocId(OrderDetail detail,String type)
    {
        String docId ="";
        String cartId="";
        if(type.trim().equalsIgnoreCase("PhysicalCount"))
        {
            cartId="@PhysicalCount";
        }
        else if(type.trim().equalsIgnoreCase("LoadRequest"))
        {
            cartId="@LoadRequest";
        }

        String query ="SELECT docid as _id "
                +" FROM "+FTS_VIRTUAL_TABLE
                +" WHERE "+KEY_ITEM+"=?"
                +" AND "+KEY_UOM+"=?"
                +" AND "+KEY_CARTID+"=?";

        Log.v(LOG_TAG, "query is "+query);
        Cursor cursor = mDb.rawQuery(query, new String[]{detail.getItemNumber(), detail.getUom(), cartId});

        if(cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            docId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));


        }


        return docId;

    }

    /**
     * Returns the loadQty of the row with this docid, or 0.0 when there is none.
     */
    public double getLoadedQty(String key_docid)
    {
        double totalQty = 0.0;

        String query = "SELECT docid as _id, "+ KEY_LOADQTY+ " FROM "
            + FTS_VIRTUAL_TABLE +" WHERE docid=?";

        Log.v(LOG_TAG, "query is " + query);
        Cursor cursor = mDb.rawQuery(query, new String[]{key_docid});
        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            totalQty = cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LOADQTY));


        }


        return totalQty;
    }

    /**
     * Returns the loadWeight of the first row in the workflow's cart that has the uom term and the
     * exact item, or 0.0. For ReturnToWarehouse only the cart is checked here, not the customer,
     * reason or expiry.
     */
    public double getLoadWeight(OrderDetail detail,String cartId)
    {

        String query = "SELECT loadWeight FROM "
            + FTS_VIRTUAL_TABLE + " WHERE " + FTS_VIRTUAL_TABLE + " MATCH ?" ;

        if(cartId.trim().equalsIgnoreCase("LoadVerification"))
        {
            query+= " and cartId='@CurrentCart'";
        }
        else if(cartId.trim().equalsIgnoreCase("PhysicalCount"))
        {
            query+= " and cartId='@PhysicalCount'";
        }
        else if(cartId.trim().equalsIgnoreCase("LoadRequest"))
        {
            query+= " and cartId='@LoadRequest'";
        }
        else if(cartId.trim().equalsIgnoreCase("TruckTransfer"))
        {
            query+= " and cartId='@TruckTransfer'";
        }
        else if(cartId.trim().equalsIgnoreCase("ReturnToWarehouse"))
        {
            query+= " and cartId='@ReturnToWarehouse'";
        }

        query += " and "+KEY_ITEM+"=?";

        Log.v(LOG_TAG, "query is " + query);
        // The match term fills the first placeholder and the item number the last, matching the
        // order in which the query text was built.
        Cursor cursor = mDb.rawQuery(query, new String[]{KEY_UOM + ":" + detail.getUom(), detail.getItemNumber()});
        double loadWeight = 0.0;

        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            loadWeight = cursor.getDouble(cursor.getColumnIndexOrThrow(KEY_LOADWEIGHT));

        }


        return loadWeight;
    }


    /**
     * Copies an order's return lines into the ReturnToWarehouse cart: the OrderDetail rows with
     * return='Y' for this company, customer, ship-to and cartId. Each line goes through
     * addToLoadVerification, which deletes the existing matching return row and inserts the merged
     * one. Every call adds the order quantities to whatever the return row already holds.
     */
    public void addToReturnToWarehouse(String company,String customer,String shipto,String cartId)
    {
        String query = "SELECT itemNumber,description1,description2,uom,quantity,totalWeight,"
            +"creditReason,expiryDate,weightType FROM OrderDetail WHERE company=?"
            +" AND customer=? AND shipto=?"
            +" AND cartId=?"
            +" AND return='Y'";
        Cursor cursor = mDb.rawQuery(query, new String[]{company, customer, shipto, cartId});

        if(cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            do
            {

                OrderDetail detail = new OrderDetail();
                detail.setItemNumber(cursor.getString(cursor.getColumnIndexOrThrow("itemNumber")));
                detail.setDesc1(cursor.getString(cursor.getColumnIndexOrThrow("description1")));
                detail.setDesc2(cursor.getString(cursor.getColumnIndexOrThrow("description2")));
                detail.setUom(cursor.getString(cursor.getColumnIndexOrThrow("uom")));
                detail.setQuantity(cursor.getString(cursor.getColumnIndexOrThrow("quantity")));
                detail.setTotalWeight(cursor.getDouble(cursor.getColumnIndexOrThrow("totalWeight")));
                detail.setCreditReasonCode(cursor.getString(cursor.getColumnIndexOrThrow("creditReason")));
                detail.setExpiryDate(cursor.getString(cursor.getColumnIndexOrThrow("expiryDate")));
                detail.setWeightType(cursor.getString(cursor.getColumnIndexOrThrow("weightType")));

                // The truck location serves as the from-location, and the order's weight doubles
                // as the starting load weight.
                detail.setFromLocation(myPreferences.getTruckLocation());
                detail.setCreatedTimeStamp("");
                detail.setLoadWeight(detail.getTotalWeight());
                detail.setCompany(company);
                detail.setShipto(shipto);
                detail.setCustomer(customer);

                // Looks for the return row with the same item, uom, reason, expiry, customer and
                // ship-to. When one is found its quantities are added to the order's; example:
                // existing loadQty 3 and order quantity 2 give 5.0, and weights add the same way.
                String sql="SELECT loadQty,weight,loadWeight,createdTime FROM TruckTransfer"
                    + " WHERE item=?"
                    + " AND uom=?"
                    + " AND returnReason=?"
                    + " AND expiryDate=?"
                    + " AND customer=?"
                    + " AND shipto=?"
                    + " AND cartId='@ReturnToWarehouse'";

                Cursor cursorDetail = mDb.rawQuery(sql, new String[]{detail.getItemNumber(), detail.getUom(),
                        detail.getCreditReasonCode(), detail.getExpiryDate(), detail.getCustomer(), detail.getShipto()});

                if(cursorDetail != null && cursorDetail.getCount() > 0)
                {
                    cursorDetail.moveToFirst();
                    String qty = cursorDetail.getString(cursorDetail.getColumnIndexOrThrow("loadQty"));
                    double weight = cursorDetail.getDouble(cursorDetail.getColumnIndexOrThrow("weight"));
                    double loadWeight = cursorDetail.getDouble(cursorDetail.getColumnIndexOrThrow("loadWeight"));

                    String createTime = cursorDetail.getString(cursorDetail.getColumnIndexOrThrow("createdTime"));

                    detail.setQuantity(String.valueOf(Double.valueOf(qty)+Double.valueOf(detail.getQuantity())));
                    detail.setTotalWeight(weight+detail.getTotalWeight());
                    detail.setLoadWeight(loadWeight+detail.getLoadWeight());

                    detail.setTimeStamp(createTime);

                }

                if (cursorDetail != null) {
                    cursorDetail.close();
                }

                // The type is passed as the bare name "ReturnToWarehouse", which
                // addToLoadVerification maps to the "@ReturnToWarehouse" tag.
                addToLoadVerification(detail,"ReturnToWarehouse");

                // Catch-weight items, weight type "C", also carry their returned cartons over into
                // LoadVerificationCatchWeight.
                if(detail.getWeightType().trim().equals("C"))
                {
                    addToReaturnToWarehouseCarton(company,customer,shipto,cartId,detail.getItemNumber().trim(),detail.getCreditReasonCode(),detail.getExpiryDate());
                }

            }
            while(cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Copies the order's returned cartons for one item into LoadVerificationCatchWeight under the
     * ReturnToWarehouse cart. Each carton is inserted in its own transaction; a failing carton is
     * rolled back and logged, and the rest continue.
     */
    private void addToReaturnToWarehouseCarton(String company,String customer,String shipto,String cartId,String itemNo,String creditReason,String expiryDate)
    {
        String query ="SELECT itemNo,cartonNum,upc,date,dateType,serialNo,qty,weight"
                + " FROM CatchWeight"
                + " WHERE company=?"
                + " AND customer=?"
                + " AND shipto=?"
                + " AND cartId=?"
                + " AND itemNo=?"
                + " AND isReturn='Y'";

        Cursor cursor = mDb.rawQuery(query, new String[]{company, customer, shipto, cartId, itemNo});


        if(cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            do
            {

                CatchWeightInfo info = new CatchWeightInfo();

                info.setCompany(company);
                info.setItem(itemNo);
                info.setCartonNo(cursor.getString(cursor.getColumnIndexOrThrow("cartonNum")));
                info.setUpc(cursor.getString(cursor.getColumnIndexOrThrow("upc")));
                info.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
                info.setDateType(cursor.getString(cursor.getColumnIndexOrThrow("dateType")));
                info.setSerialNo(cursor.getString(cursor.getColumnIndexOrThrow("serialNo")));

                info.setTotalQty(cursor.getDouble(cursor.getColumnIndexOrThrow("qty")));
                info.setTotalWeight(cursor.getDouble(cursor.getColumnIndexOrThrow("weight")));

                try {

                    mDb.beginTransaction();
                    SQLiteStatement stmt = mDb.compileStatement("INSERT OR REPLACE INTO LoadVerificationCatchWeight" +
                            " (company,itemNo,cartonNum,upc,date,dateType,serialNo,qty,weight,timeStamp,cartId,type,customer,shipto,returnReason,expiryDate)" +
                            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    stmt.bindString(1, info.getCompany());
                    stmt.bindString(2, info.getItem());
                    stmt.bindString(3, info.getCartonNo());
                    stmt.bindString(4, info.getUpc());
                    stmt.bindString(5, info.getDate());
                    stmt.bindString(6, info.getDateType());
                    stmt.bindString(7, info.getSerialNo());
                    stmt.bindDouble(8, info.getTotalQty());
                    stmt.bindDouble(9, info.getTotalWeight());
                    stmt.bindString(10, S2kUtility.generateCartId());
                    // Cart "@ReturnToWarehouse" with type "ReturnToWarehouse" is the pair
                    // deleteCartonInfo matches when it is called with "ReturnToWarehouse", so a
                    // later zero count for the item removes these cartons.
                    stmt.bindString(11, "@ReturnToWarehouse");
                    stmt.bindString(12, "ReturnToWarehouse");
                    stmt.bindString(13, customer);
                    stmt.bindString(14, shipto);
                    stmt.bindString(15, creditReason);
                    stmt.bindString(16, expiryDate);

                    Log.v(LOG_TAG, "insert carton " + info.getCartonNo());

                    stmt.execute();
                    mDb.setTransactionSuccessful();

                } catch (Exception e) {
                    Log.w(LOG_TAG, e);
                } finally {
                    mDb.endTransaction();
                }
            }
            while(cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Returns the description of a credit reason code, or "" when the code is not in CreditReason.
     */
    public String getCreaditReasonDesc(String code)
    {
        String desc = "";
        String query = "SELECT description FROM CreditReason WHERE code=?";
        Cursor cursor = mDb.rawQuery(query, new String[]{code});

        if(cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            desc = cursor.getString(cursor.getColumnIndexOrThrow("description"));

        }

        if (cursor != null) {
            cursor.close();
        }
        return desc;
    }

    /**
     * Rewrites reason, expiry and loadQty on the return rows found by the old reason and expiry
     * for this item, customer and ship-to, across every uom. Because reason and expiry are part of
     * the key, the caller passes the values the row had before the edit; the new ones come from
     * detail. The quantity is parsed with Double.valueOf.
     */
    public void updateReturnReasonExpiryDateQty(OrderDetail detail,String oldCreditReason,String oldExpiryDate)
    {

        String sql = "UPDATE "+FTS_VIRTUAL_TABLE
                +" SET "+KEY_RETURNREASON+"=?"
                +","+KEY_EXPIRYDATE+"=?"
                +","+KEY_LOADQTY+"=?"
                +" WHERE "+KEY_ITEM+"=?"
                +" and cartId='@ReturnToWarehouse'"
                +" and "+KEY_CUSTOMER+"=?"
                +" and "+KEY_SHIPTO+"=?"
                +" and "+KEY_RETURNREASON+"=?"
                +" and "+KEY_EXPIRYDATE+"=?";

        Log.v(LOG_TAG, "query= "+sql);
        mDb.execSQL(sql, new Object[]{detail.getCreditReasonCode(), detail.getExpiryDate(), Double.valueOf(detail.getQuantity()),
                detail.getItemNumber(), detail.getCustomer(), detail.getShipto(), oldCreditReason, oldExpiryDate});

    }

    public String getCombinedQty(OrderDetail detail,String cartId)
    {
        double totalQty = 0.0;

        String query = "SELECT "+KEY_LOADQTY+","+KEY_CREATETIME+" FROM "+FTS_VIRTUAL_TABLE+
                " WHERE "+ KEY_UOM+"=? and "+KEY_CARTID+"='@ReturnToWarehouse'" +
                " and "+KEY_CUSTOMER+"=?"
                +" and "+KEY_SHIPTO+"=?"
                +" and "+KEY_EXPIRYDATE+"=?"
                +" and "+KEY_RETURNREASON+"=?"
                +" and "+KEY_ITEM+"=?";

        Log.v(LOG_TAG, "query is " + query);

        Cursor cursor = mDb.rawQuery(query, new String[]{detail.getUom(), detail.getCustomer(), detail.getShipto(),
                detail.getExpiryDate(), detail.getCreditReasonCode(), detail.getItemNumber()});

        if (cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            do
            {

                // loadQty is read as text and parsed, so a non-numeric stored value throws
                // NumberFormatException out of this method.
                totalQty += Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOADQTY)));

            }
            while(cursor.moveToNext());

            Log.v(LOG_TAG, "load info qty is " +totalQty);
        }
        else
        {
            Log.v(LOG_TAG, "load info qty is 0");
        }

        if (cursor != null) {
            cursor.close();
        }
        return String.valueOf(totalQty);
    }

}
