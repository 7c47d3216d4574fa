/*
 * Keeps the product catalogue in a SQLite FTS4 table plus a ProductByLoc view that joins it to
 * Inventory. It loads the table from a streamed JSON sync, runs the catalogue searches and item
 * lookups that screens read through cursors, and works out item prices. Searches are put together
 * by getQueryString, which turns a department, price book, search text and account into a
 * FROM/JOIN/WHERE tail; getCategories and getItems put their own SELECT lists in front of it.
 * getPrice walks a chain of price tables: item promo, customer item price, division promo,
 * customer division price, then list price. It stops at the first non-zero price or, for
 * best-price accounts, keeps the lowest positive one. open() must run before the instance query
 * methods, since they use the mDb handle it sets. Flags read once from string resources in the
 * constructor change which columns are written, which joins are built and how prices are scaled.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.Inventory;
import com.talrorel.orderEntry.sidWainer.objects.ItemPrice;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;

import java.io.File;
import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ProductDb {
    /**
     * Rebuilt on every onCreate call, starting again from DATABASE_FIELDS so repeated calls do not
     * pile up options, then extended with the optional prefix clause and the closing constraint.
     */
    private static String DATABASE_CREATE = "";

    /**
     * Ends in an open comma and no closing parenthesis on purpose: onCreate appends the optional
     * prefix option and the UNIQUE clause to finish the statement. Any column added here also
     * needs a KEY_ constant, a slot in loadBulkData's insert, and matching reads in getDetail or
     * getProduct.
     */
    private static final String DATABASE_FIELDS = "CREATE VIRTUAL TABLE Product USING fts4(status,company,itemNumber,description1,description2,description3,uom,uomCvn,uomDesc,department,priceBook,priceBookDesc,taxable,searchData,extra1,extra2,extra3,extra4,extra5,extra6,extra7,extra8,extra9,extra10,innerPack,masterPack,serialized,weightType,stdWeight REAL ,itemWeight REAL ,stdUom,division,class,mfgName,multipleUom,smallImage,largeImage,quickScan,newItemExpiryDate,replacementItem,upc,style,size,colour,bcItemType,bcItem,bcUom,bcPcs,cwUnder,cwMinWgt,cwOver,cwMaxWgt,cwErrFlg,brand,stockUom,stockUomCnv REAL ,brandName,slug,longDesc,";

    public static final String FTS_VIRTUAL_TABLE = "Product";
    public static final String PRODUCT_BYLOC = "ProductByLoc";
    /**
     * Yields one row per Inventory row of an item, so an item stocked at three locations appears
     * three times; checkReorderItemExist filters it by location. The view depends on Product, so
     * every path that drops or rebuilds Product also drops and recreates it.
     */
    public static final String CREATE_VIEW1 = "CREATE VIEW ProductByLoc AS SELECT status,Product.company,Product.itemNumber,description1,description2,description3,uom,uomCvn,uomDesc,department,priceBook,priceBookDesc,taxable,searchData,division,class,mfgName,upc,quickScan,location,onHand,allOnHand,poQuantity,cost from Product inner join "
            + "Inventory on Product.company=Inventory.company and Product.itemNumber=Inventory.itemNumber;";

    /**
     * The KEY_ names are used both to build SQL text and to look up cursor columns by name, so
     * each one must match a column declared in DATABASE_FIELDS exactly.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_UOM = "uom";
    public static final String KEY_UOMCNV = "uomCvn";
    public static final String KEY_SEARCH = "searchData";
    public static final String KEY_ITEM = "itemNumber";
    public static final String KEY_DESC1 = "description1";
    public static final String KEY_DESC2 = "description2";
    public static final String KEY_DESC3 = "description3";
    public static final String KEY_CMP = "company";
    public static final String KEY_PBOOK = "priceBook";
    public static final String KEY_PBDESC = "priceBookDesc";
    public static final String KEY_DIV = "division";
    public static final String KEY_CLS = "class";
    public static final String KEY_UPC = "upc";
    public static final String KEY_MFGNAME = "mfgName";
    public static final String KEY_ITEMWEIGHT = "itemWeight";
    public static final String KEY_INNERPACK = "innerPack";
    public static final String KEY_MASTERPACK = "masterPack";
    public static final String KEY_DEPT = "department";
    public static final String KEY_TAXABLE = "taxable";
    public static final String KEY_SMALLIMAGE = "smallImage";
    public static final String KEY_LARGEIMAGE = "largeImage";
    public static final String KEY_MULTIPLEUOM = "multipleUom";
    public static final String KEY_STDUOM = "stdUom";
    public static final String KEY_STDWEIGHT = "stdWeight";
    public static final String KEY_WEIGHTTYPE = "weightType";
    public static final String KEY_SERIALIZED = "serialized";
    public static final String KEY_UMDESC = "uomDesc";
    public static final String KEY_ROWID = "rowid";
    public static final String KEY_QUICKSCAN = "quickScan";
    public static final String NEW_ITEM_EXPIRY = "newItemExpiryDate";
    public static final String KEY_REPLACEMENTITEM = "replacementItem";
    public static final String KEY_SIZE = "size";
    public static final String KEY_COLOUR = "colour";
    public static final String KEY_BCITEMTYPE = "bcItemType";
    public static final String KEY_BCITEM = "bcItem";
    public static final String KEY_BCUOM = "bcUom";
    public static final String KEY_BCPCS = "bcPcs";
    public static final String KEY_CWUNDER = "cwUnder";
    public static final String KEY_CWMINWGT = "cwMinWgt";
    public static final String KEY_CWOVER = "cwOver";
    public static final String KEY_CWMAXWGT = "cwMaxWgt";
    public static final String KEY_CWERRFLG = "cwErrFlg";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_STYLE = "style";
    public static final String KEY_STOCKUOM = "stockUom";
    public static final String KEY_STOCKUOMCNV = "stockUomCnv";
    public static final String KEY_BRANDNAME = "brandName";
    public static final String KEY_SLUG = "slug";
    public static final String KEY_LONGDESC = "longDesc";
    /**
     * extra1 carries the product's corporate value: loadBulkData binds getCorporate() into it, and
     * getDetail reads it back into setCorporate. extra2 and extra3 are always written as empty
     * strings.
     */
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
     * docid is the FTS rowid alias. With partial product sync it is written from the server's
     * product id, so productDocId columns in ShoppingList and SalesDetailList can point at the
     * same row across syncs.
     */
    public static final String KEY_DOCID = "docid";

    private static final String LOG_TAG = "ProductDb";

    private final Context mCtx;

    /**
     * Two-decimal format with US symbols, used only in getDetail to round converted on-hand
     * quantities before parsing them back with Double.valueOf.
     */
    private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private MyPreferences myPreferences;
    /**
     * Used to round every computed price and discount; built in the constructor from a resource
     * pattern.
     */
    private DecimalFormat priceFormat;

    /**
     * Set from a resource; when true, getPrice multiplies prices of weighted items by their
     * standard weight.
     */
    private boolean foodPricing = false;
    /**
     * Set from a resource. It switches the table reset to drop-and-recreate, adds docid to the
     * bulk insert, and makes shop-list queries match on docid instead of joining on item number.
     */
    private boolean partialProductSync = false;


    public ProductDb(Context ctx) {
        mCtx = ctx;
        myPreferences = new MyPreferences(mCtx);
        // US symbols force '.' as the decimal separator, which Double.valueOf needs when formatted
        // prices are parsed back into numbers in getCustomPrice and getPrice.
        priceFormat = new DecimalFormat(ctx.getResources().getString(R.string.priceFormat), new DecimalFormatSymbols(Locale.US));

        // Only the exact text "true", ignoring case and surrounding blanks, turns the flag on; any
        // other value leaves it false.
        if (ctx.getResources().getString(R.string.foodPricing).trim()
                .equalsIgnoreCase("true")) {
            foodPricing = true;
        }

        if (ctx.getResources().getString(R.string.partialProductSync).trim()
                .equalsIgnoreCase("true")) {
            partialProductSync = true;
        }

        // HALF_UP makes a value halfway between two steps of the pattern round away from zero
        // instead of to the even neighbour, which is the DecimalFormat default.
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);

    }


    /**
     * Create the product database.
     */
    public static void onCreate(SQLiteDatabase database) {
        // SDK level is checked because the FTS4 prefix option is only added on releases newer than
        // ICE_CREAM_SANDWICH_MR1 (API 15).
        int currentVersion = Build.VERSION.SDK_INT;
        DATABASE_CREATE = DATABASE_FIELDS;

        if (currentVersion > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // The FTS4 prefix option builds extra index entries for term prefixes of these
            // lengths, so searches with a trailing '*' such as "app*" can be answered from the
            // index.
            DATABASE_CREATE += "prefix=\"1,2,3,4,5,7,9\"";
        }

        // Closes the column list opened in DATABASE_FIELDS. Without the prefix option the text
        // reads "longDesc, UNIQUE (company,itemNumber));".
        DATABASE_CREATE += " UNIQUE (company,itemNumber));";

        Log.v(LOG_TAG, DATABASE_CREATE);

        database.execSQL(DATABASE_CREATE);

    }

    /**
     * Upgrade the product database.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        // Destructive upgrade: the view and the table are dropped and rebuilt empty, so the next
        // sync has to reload every product.
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        database.execSQL("DROP VIEW IF EXISTS ProductByLoc");
        database.execSQL("DROP TABLE IF EXISTS Product");
        onCreate(database);
        // onCreate builds only the table, so the view is recreated here separately.
        database.execSQL(ProductDb.CREATE_VIEW1);

    }

    /**
     * Opens the shared helper and keeps a writable handle in mDb. Call this before any instance
     * method that queries, and pair it with close().
     */
    public ProductDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();

        return this;
    }

    public void attachDatabase() throws SQLException {
        // Attaches a second database file under the alias myDb1, so later SQL on this connection
        // can name its tables as myDb1.<table>. The path is passed as a bound argument rather than
        // spliced into the SQL.
        File path = mCtx.getDatabasePath("S2kMobileDatabase1");
        mDb.execSQL("attach database ? as myDb1", new String[]{path
                .getPath()});
    }

    /**
     * Closing the helper closes mDb as well; a ProductDb that was never opened is skipped by the
     * null check.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean dataExists() throws SQLException {
        boolean dataFlag = false;
        // A DISTINCT query on one column, used only to learn whether the table holds any row at
        // all.
        Cursor myCursor = mDb.query(true, FTS_VIRTUAL_TABLE,
                new String[]{KEY_STATUS}, null, null, null, null, null, null);

        if (myCursor != null) {
            if (myCursor.getCount() > 0) {
                dataFlag = true;
            }
            myCursor.close();
        }

        return dataFlag;
    }

    /**
     * Empties the product table and leaves the ProductByLoc view in place again. The partial-sync
     * path always returns true; the other path returns true only when at least one row was
     * deleted.
     */
    public boolean deleteAllItems() {
        mDb.execSQL("DROP VIEW IF EXISTS ProductByLoc");

        // With partial sync the table is dropped and recreated rather than emptied row by row,
        // then the view that depended on it is restored.
        if (partialProductSync) {
            mDb.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
            onCreate(mDb);
            mDb.execSQL(ProductDb.CREATE_VIEW1);
            return true;
        } else {
            // A null WHERE clause deletes every row.
            int doneDelete = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
            Log.v(LOG_TAG, Integer.toString(doneDelete));
            // The view was dropped at the start of the method, so it is recreated on this path
            // too.
            mDb.execSQL(ProductDb.CREATE_VIEW1);
            return doneDelete > 0;
        }
    }

    /**
     * Reads one JSON object from the reader and dispatches on each member name. Product rows are
     * bulk-inserted, side tables are refilled, and preferences are updated. Returns "true" when
     * the whole object was read, "login" when the server sent success=false, and "" when an
     * exception stopped the read before that point. Superseded or inactive products are purged
     * afterwards whatever the outcome.
     */
    public String loadBulkData(JsonReader reader) {
        String result = "";
        int counter = 0;
        String name = "";

        Gson gson = new Gson();

        // Each side-table helper is opened up front because its member may appear anywhere in the
        // object; all of them are closed in the finally block.
        ItemMessageDb iMessageDb = new ItemMessageDb(mCtx);
        iMessageDb.open();

        ProductRestrictionDb iRestrictDb = new ProductRestrictionDb(mCtx);
        iRestrictDb.open();

        ProductUPCListDb iUPCDb = new ProductUPCListDb(mCtx);
        iUPCDb.open();

        ProductTaxDb iTaxDb = new ProductTaxDb(mCtx);
        iTaxDb.open();

        MultiStateTaxDb iMultiStateTaxDb = new MultiStateTaxDb(mCtx);
        iMultiStateTaxDb.open();

        PromoBuyProductDb buyProductDb = new PromoBuyProductDb(mCtx);
        buyProductDb.open();

        PromoGetProductDb getProductDb = new PromoGetProductDb(mCtx);
        getProductDb.open();


        StringBuilder sb = new StringBuilder();
        // The insert text is built and compiled once, then re-bound and executed for every
        // product. INSERT OR REPLACE lets a re-sent product overwrite its earlier row.
        sb.append("INSERT OR REPLACE into ");
        sb.append(FTS_VIRTUAL_TABLE);
        sb.append("(");
        sb.append(KEY_STATUS);
        sb.append(",");
        sb.append(KEY_CMP);
        sb.append(",");
        sb.append(KEY_ITEM);
        sb.append(",");
        sb.append(KEY_DESC1);
        sb.append(",");
        sb.append(KEY_DESC2);
        sb.append(",");
        sb.append(KEY_DESC3);
        sb.append(",");
        sb.append(KEY_UOM);
        sb.append(",");
        sb.append(KEY_UOMCNV);
        sb.append(",");
        sb.append(KEY_UMDESC);
        sb.append(",");
        sb.append(KEY_DEPT);
        sb.append(",");
        sb.append(KEY_PBOOK);
        sb.append(",");
        sb.append(KEY_PBDESC);
        sb.append(",");
        sb.append(KEY_TAXABLE);
        sb.append(",");
        sb.append(KEY_DIV);
        sb.append(",");
        sb.append(KEY_CLS);
        sb.append(",");
        sb.append(KEY_SEARCH);

        sb.append(",");
        sb.append(KEY_EXTRA1);
        sb.append(",");
        sb.append(KEY_EXTRA2);
        sb.append(",");
        sb.append(KEY_EXTRA3);
        sb.append(",");
        sb.append(KEY_INNERPACK);
        sb.append(",");
        sb.append(KEY_MASTERPACK);
        sb.append(",");
        sb.append(KEY_SERIALIZED);
        sb.append(",");
        sb.append(KEY_WEIGHTTYPE);
        sb.append(",");
        sb.append(KEY_STDWEIGHT);
        sb.append(",");
        sb.append(KEY_ITEMWEIGHT);
        sb.append(",");
        sb.append(KEY_STDUOM);
        sb.append(",");
        sb.append(KEY_MFGNAME);
        sb.append(",");
        sb.append(KEY_MULTIPLEUOM);
        sb.append(",");
        sb.append(KEY_SMALLIMAGE);
        sb.append(",");
        sb.append(KEY_LARGEIMAGE);
        sb.append(",");
        sb.append(KEY_UPC);
        sb.append(",");
        sb.append(NEW_ITEM_EXPIRY);
        sb.append(",");
        sb.append(KEY_REPLACEMENTITEM);
        sb.append(",");
        sb.append(KEY_QUICKSCAN);
        sb.append(",");
        sb.append(KEY_STYLE);
        sb.append(",");
        sb.append(KEY_SIZE);
        sb.append(",");
        sb.append(KEY_COLOUR);
        sb.append(",");
        sb.append(KEY_BCITEMTYPE);
        sb.append(",");
        sb.append(KEY_BCITEM);
        sb.append(",");
        sb.append(KEY_BCUOM);
        sb.append(",");
        sb.append(KEY_BCPCS);
        sb.append(",");
        sb.append(KEY_CWUNDER);
        sb.append(",");
        sb.append(KEY_CWMINWGT);
        sb.append(",");
        sb.append(KEY_CWOVER);
        sb.append(",");
        sb.append(KEY_CWMAXWGT);
        sb.append(",");
        sb.append(KEY_CWERRFLG);
        sb.append(",");
        sb.append(KEY_BRAND);
        sb.append(",");
        sb.append(KEY_STOCKUOM);
        sb.append(",");
        sb.append(KEY_STOCKUOMCNV);
        sb.append(",");
        sb.append(KEY_BRANDNAME);
        sb.append(",");
        sb.append(KEY_SLUG);
        sb.append(",");
        sb.append(KEY_LONGDESC);
        if (partialProductSync) {
            sb.append(",");
            sb.append(KEY_DOCID);
        }
        sb.append(") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                + ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                + ",?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                + ",?,?,?,?");

        if (partialProductSync) {
            sb.append(",?");
        }

        sb.append(
                ")");

        // Now compile our prepared statement.
        String statement = sb.toString();
        SQLiteStatement stmt = mDb.compileStatement(statement);

        try {
            Log.v(LOG_TAG, "Start");

            // The response must be a single top-level JSON object; any other shape throws here and
            // goes to the error path.
            reader.beginObject();

            while (reader.hasNext()) {
                name = reader.nextName();
                Log.v(LOG_TAG, "name is " + name);

                // A false success flag sets "login" and stops reading further members.
                if (name.equals("success")) {
                    boolean success = reader.nextBoolean();
                    if (!success) {
                        result = "login";
                        break;
                    }
                } else if (name.equals("syncDate")) {
                    // A sync date of 0 wipes the product table before the product list arrives, so
                    // the sync fills an empty table; any other value adds to or replaces existing
                    // rows.
                    long sync = reader.nextLong();

                    if (sync == 0) {
                        deleteAllItems();
                    }

                } else if (name.equals("startTime")) {
                    // The server start time is stored only when the previous product sync was
                    // marked successful.
                    String startTime = reader.nextString();

                    if (myPreferences.isProductSyncSuccess()) {
                        myPreferences.setProductServerDate(startTime);
                    }

                } else if (name.equals("productList")) {
                    // All products of the list go into one transaction. If any product fails, the
                    // catch block ends the transaction without marking it successful, so none of
                    // this list's rows are kept.
                    reader.beginArray();
                    mDb.beginTransaction();
                    while (reader.hasNext()) {
                        counter++;
                        // Gson reads one array element straight from the shared reader, so the
                        // stream stays positioned on the next element.
                        Product iProduct = gson.fromJson(reader, Product.class);

                        // The searchData column joins item number, index string, first
                        // description, manufacturer and package description with spaces, so a
                        // single FTS term can hit any of them.
                        String combinedData = iProduct.getItem() + " "
                                + iProduct.getIndexString() + " "
                                + iProduct.getDesc1() + " "
                                + iProduct.getMfgName() + " "
                                + iProduct.getPkgdesc();

                        String combinedUPC = iProduct.getItem() + " "
                                + iProduct.getUpc();

                        // bindString rejects a null value with an IllegalArgumentException, so a
                        // product whose getter returns null aborts the whole list through the
                        // catch block.
                        stmt.bindString(1, iProduct.getStatus());
                        stmt.bindString(2, iProduct.getCompany());
                        stmt.bindString(3, iProduct.getItem());
                        stmt.bindString(4, iProduct.getDesc1());
                        stmt.bindString(5, iProduct.getDesc2());
                        // description3 is always stored empty.
                        stmt.bindString(6, "");
                        stmt.bindString(7, iProduct.getUom());
                        stmt.bindDouble(8, iProduct.getUomCnv());
                        stmt.bindString(9, iProduct.getPkgdesc());
                        stmt.bindString(10, iProduct.getDept());
                        stmt.bindString(11, iProduct.getpBook());
                        stmt.bindString(12, iProduct.getpBookDesc());
                        stmt.bindString(13, iProduct.getTaxItem());
                        stmt.bindString(14, iProduct.getDiv());
                        stmt.bindString(15, iProduct.getCls());
                        stmt.bindString(16, combinedData.trim());

                        //###########################################################################
                        stmt.bindString(17, iProduct.getCorporate()); //EXTRA1
                        stmt.bindString(18, "");  //EXTRA2
                        stmt.bindString(19, "");  //EXTRA3
                        stmt.bindString(20, iProduct.getInnerPack());
                        stmt.bindString(21, iProduct.getMasterPack());
                        // The boolean flag is stored as "Y" or an empty string; getProduct turns
                        // it back into a boolean by testing for "Y".
                        stmt.bindString(22, iProduct.isSerialized() ? "Y" : "");
                        stmt.bindString(23, iProduct.getWeightType());
                        stmt.bindDouble(24, iProduct.getStdWeight());
                        stmt.bindDouble(25, iProduct.getItemWeight());
                        stmt.bindString(26, iProduct.getStdUom());
                        stmt.bindString(27, iProduct.getMfgName());
                        // The unit-of-measure list is stored as JSON text, and getDetail and
                        // getProduct decode it with a TypeToken for List<ProductUOM>.
                        stmt.bindString(28, gson.toJson(iProduct.getUomList()));
                        stmt.bindString(29, iProduct.getSmallImage());
                        stmt.bindString(30, iProduct.getLargeImage());
                        stmt.bindString(31, iProduct.getUpc());
                        stmt.bindString(32, iProduct.getNewItemExp());
                        stmt.bindString(33, iProduct.getReplacementItem());
                        // quickScan holds the item number and the UPC
                        stmt.bindString(34, combinedUPC);
                        stmt.bindString(35, iProduct.getStyle());
                        stmt.bindString(36, iProduct.getSize());
                        stmt.bindString(37, iProduct.getColour());
                        stmt.bindString(38, iProduct.getBcItemType());
                        stmt.bindString(39, iProduct.getBcItem());
                        stmt.bindString(40, iProduct.getBcUom());
                        stmt.bindString(41, iProduct.getBcPcs());
                        stmt.bindDouble(42, iProduct.getCwUnder());
                        stmt.bindDouble(43, iProduct.getCwMinWgt());
                        stmt.bindDouble(44, iProduct.getCwOver());
                        stmt.bindDouble(45, iProduct.getCwMaxWgt());
                        stmt.bindString(46, iProduct.getCwErrFlg());
                        stmt.bindString(47, iProduct.getBrand());
                        stmt.bindString(48, iProduct.getStockingUom());
                        stmt.bindDouble(49, iProduct.getStockingUomCnv());
                        stmt.bindString(50, iProduct.getBrandName());
                        stmt.bindString(51, iProduct.getSlug());
                        stmt.bindString(52, iProduct.getLongdesc());

                        if (partialProductSync) {
                            // Long.valueOf throws on a non-numeric docid, which aborts the list
                            // the same way a bad bind does.
                            stmt.bindLong(53, Long.valueOf(iProduct.getDocid()));
                        }
//################################################################
                        stmt.execute();
                    }
                    // Marking the transaction successful before ending it is what commits the
                    // inserted products.
                    mDb.setTransactionSuccessful();
                    mDb.endTransaction();
                    reader.endArray();

                    // A history entry records how many products were read in this list.
                    S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE,
                            "End", counter, false, mCtx);

                } else if (name.equals("productMessages")) {
                    // Each side table is cleared first and then filled by its own loader from the
                    // same reader; each loader must consume exactly its member's value, or the
                    // following nextName call reads the wrong token.
                    iMessageDb.deleteAllItem();
                    iMessageDb.loadBulkData(reader);
                } else if (name.equals("productRestrictions")) {
                    iRestrictDb.deleteAllItem();
                    iRestrictDb.loadBulkData(reader);
                } else if (name.equals("productUPCList")) {
                    iUPCDb.deleteAllItem();
                    iUPCDb.loadBulkData(reader);
                } else if (name.equals("productTaxList")) {
                    iTaxDb.deleteAllItem();
                    iTaxDb.loadBulkData(reader);
                } else if (name.equals("multiStateTaxList")) {
                    iMultiStateTaxDb.deleteAllItem();
                    iMultiStateTaxDb.loadBulkData(reader);
                } else if (name.equals("promoBuyList")) {
                    buyProductDb.deleteAllItem();
                    buyProductDb.loadBulkData(reader);
                } else if (name.equals("promoGetList")) {
                    getProductDb.deleteAllItem();
                    getProductDb.loadBulkData(reader);
                } else if (name.equals("done")) {
                    // Stores the server's flag saying whether the product list is complete.
                    myPreferences.setDoneSyncProductList(reader.nextBoolean());
                } else {
                    // Unknown members are skipped whole so the loop can continue with the next
                    // name.
                    reader.skipValue();
                }
            }

            // endObject fails if members are still unread, which happens when the login break
            // leaves the loop early before the last member.
            reader.endObject();
            reader.close();
            // Keeps "login" when it was set; otherwise a full read becomes "true".
            if (!result.equals("login")) {
                result = "true";
            }
            Log.v(LOG_TAG, "Done");
        } catch (Exception e) {
            Log.w(LOG_TAG, e);

            // Ends any transaction still open when the failure hit, discarding its inserts because
            // success was never marked.
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }

            S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE,
                    "Error", counter, false, mCtx);

            // Clearing this flag means the next sync will not overwrite the stored server start
            // time (see the startTime branch).
            myPreferences.setProductSyncSuccess(false);

        } finally {
            // The compiled statement and every helper are closed on success and on failure alike.
            stmt.close();
            iMessageDb.close();
            iRestrictDb.close();
            iUPCDb.close();
            iMultiStateTaxDb.close();
            iTaxDb.close();
            buyProductDb.close();
            getProductDb.close();
        }

        // Removing the superseded and inactive products
        deleteInactiveItems();

        // The purge just above runs after both outcomes, so superseded or inactive rows that were
        // already loaded are removed even when the sync failed.
        return result;
    }

    /**
     * Lists the distinct price books (categories) that fit the department, search text and account
     * filters. Rows carry _id 0 because cursor adapters need an _id column. The cursor is returned
     * positioned on its first row, and the caller must close it.
     */
    public Cursor getCategories(Account account, String departmentId,
                                String searchData, boolean onHandOnly) throws SQLException {
        String searchText = searchData.trim();
        String queryString = "SELECT  distinct 0 as _id,"
                + KEY_PBOOK + "," + KEY_PBDESC;
        // A non-blank search gets a trailing '*' for a prefix match. For example "red-apple"
        // becomes "red-apple*", which getQueryString turns into the FTS term "red*apple*".
        searchText = !searchData.trim().isEmpty() ? searchData + "*"
                : searchText;

        queryString += getQueryString(account, departmentId, searchText, false,
                "", false, onHandOnly);

        // Sorted by description first, so categories appear alphabetically with the code breaking
        // ties.
        queryString += " order by " + KEY_PBDESC + "," + KEY_PBOOK;
        Cursor myCursor = null;
        Log.v(LOG_TAG, queryString);
        myCursor = mDb.rawQuery(queryString, null);

        if (myCursor != null) {
            myCursor.moveToFirst();
        }
        return myCursor;
    }

    /**
     * Builds and runs the item-list query for the chosen department, search text, price book and
     * scan mode. When combineList is set, it merges category header rows with item rows so each
     * category's items follow its header. The cursor is returned on its first row, and the caller
     * must close it.
     */
    public Cursor getItems(Account account, String departmentId,
                           String searchData, boolean allDept, boolean groupItems,
                           String pBook, boolean isQuickScan, boolean onHandOnly) throws SQLException {
        String searchText = searchData.trim();
        String queryString = "";

        // Category rows are listed with the items unless a price book is chosen or an item is scanned
        boolean combineList = pBook.trim().isEmpty() && !isQuickScan && groupItems;

        // Shop lists shown by item or by recent purchase list items only
        String descSeq = myPreferences.getShopFromPriorHistoryDisplaySeq()
                .trim();
        // For shop lists shown as plain items or by recent purchase, category headers are never
        // mixed in, whatever groupItems says.
        if (departmentId.trim().equalsIgnoreCase("SHOPLIST")
                && (descSeq.equalsIgnoreCase("Items") || descSeq
                .equalsIgnoreCase("Recent Purchase"))) {
            combineList = false;
        }

        // The shared FROM/JOIN/WHERE tail; for the recent-purchase shop list it also refills
        // SalesDetailListTemp as a side effect.
        queryString = getQueryString(account, departmentId, searchText,
                allDept, pBook, isQuickScan, onHandOnly);

        // Item rows: _id is the product docid, and priceBookDesc is blanked while sortSeq keeps
        // the real description plus code. Each item therefore sorts under its category, and
        // adapters can tell items from headers by the empty description.
        String innerQueryStringDocId = "SELECT distinct docid as _id,Product.itemNumber,priceBook,'' as priceBookDesc,priceBookDesc||' '||priceBook as sortSeq"
                + queryString;

        // Header rows: _id 0 and an empty item number, so in the sortSeq, priceBook, itemNumber
        // order a header comes before its items. For example, header "Dairy D1" with item '' sorts
        // ahead of item "1001" under the same sortSeq.
        String innerQueryStringCat = "SELECT distinct 0 as _id,'' as itemNumber,priceBook,priceBookDesc,priceBookDesc||' '||priceBook as sortSeq"
                + queryString;

        // Appending order guide Seq
        if (departmentId.trim().equalsIgnoreCase("ORDERGUIDE")
                && !myPreferences.isDrillCategory()) {

            // The order-guide forms add company, itemNumeric and seq so the ORDER BY can use
            // OrderGuide columns. Both selects keep the same eight columns, because a UNION needs
            // equal column counts.
            innerQueryStringCat = "SELECT distinct 0 as _id,'' as itemNumber,Product.company,priceBook,priceBookDesc,0 as itemNumeric,'' as seq,priceBookDesc||' '||priceBook as sortSeq"
                    + queryString;

            innerQueryStringDocId = "SELECT distinct docid as _id,Product.itemNumber,Product.company,priceBook,'' as priceBookDesc,itemNumeric,seq,priceBookDesc||' '||priceBook as sortSeq"
                    + queryString;

        }

        String selectString;
        String outerQueryStringDocId;
        if (combineList) {
            selectString = innerQueryStringCat + " union " + innerQueryStringDocId;
            outerQueryStringDocId = " order by sortSeq,priceBook,itemNumber";
        } else {
            selectString = innerQueryStringDocId;
            // Without headers, rows are ordered by company, then by the first two characters of
            // OFFSETS, which begin with the number of the column the first match fell in (compared
            // as text), then by item number.
            outerQueryStringDocId = " order by Product.company,SUBSTR(OFFSETS(Product),1,2),Product.itemNumber";
        }


        if (departmentId.trim().equalsIgnoreCase("ORDERGUIDE")
                && !myPreferences.isDrillCategory()) {
            // With headers in the list, sortSeq stays in the order so items still group under
            // their category before the guide sequence applies.
            String orderBy = combineList ? " order by Product.company, sortSeq, "
                    : " order by Product.company,";
            // Order-guide sequence code "I" sorts by guide item, "N" by its numeric form, and
            // anything else by the guide's own seq with item number as a tiebreak.
            if (account
                    .getOrderGuideSeq().trim()
                    .equalsIgnoreCase("I")) {
                outerQueryStringDocId = orderBy + "OrderGuide.item ASC ";
            } else if (account
                    .getOrderGuideSeq().trim()
                    .equalsIgnoreCase("N")) {
                outerQueryStringDocId = orderBy + "OrderGuide.itemNumeric ASC ";
            } else {
                outerQueryStringDocId = orderBy + "OrderGuide.seq ASC ,Product.itemNumber ASC ";
            }

        }

        String fullQuery = selectString + outerQueryStringDocId;

        // Recent-purchase shop lists replace the whole query so items come newest first by last
        // invoice date, read from SalesDetailListTemp that getQueryString has just refilled.
        if (departmentId.trim().equalsIgnoreCase("SHOPLIST")
                && descSeq.equalsIgnoreCase("Recent Purchase")) {

            if (partialProductSync) {
                // With partial sync the temp table is not joined, so a correlated subquery looks
                // up each product's invoice date through its docid.
                fullQuery = "SELECT distinct docid as _id,Product.itemNumber,priceBook,'' as priceBookDesc,priceBookDesc||' '||priceBook as sortSeq, (SELECT invoiceDate FROM SalesDetailListTemp WHERE productDocId=docid) as invDate "
                        + queryString + " order by invDate DESC ";
            } else {
                fullQuery = innerQueryStringDocId + " order by SalesDetailListTemp.invoiceDate DESC ";
            }
        }

        Cursor myCursor = null;

        Log.v(LOG_TAG, fullQuery);
        myCursor = mDb.rawQuery(fullQuery, null);

        if (myCursor != null) {
            myCursor.moveToFirst();
        }
        Log.v(LOG_TAG, "count is " + myCursor.getCount());

        return myCursor;

    }

    /**
     * Looks up one item at one location by exact item number and company, with both bound as
     * arguments. Returns an empty OrderDetail when no row's trimmed location equals the location
     * argument, or when reading the row throws.
     */
    public OrderDetail getItemInfo(String item, String company, String location) {
        OrderDetail detail = new OrderDetail();
        Cursor detailCursor = null;

        String queryString = "SELECT docid as _id,status,Product.company,location,department,Product.itemNumber,uom,uomCvn,uomDesc,taxable,onHand,cost,salesRepCost,timeStamp,description1,description2,description3,division,class,weightType,stdWeight,stdUom,mfgName,upc,priceBook,multipleUom,smallImage,largeImage,newItemExpiryDate,replacementItem,bcItemType,bcItem,stockUom,stockUomCnv,brandName,slug,longDesc,Product.extra1,'' as priceBookDesc,priceBookDesc as sortSeq from Product inner join Inventory on Product.company=Inventory.company and Product.itemNumber=Inventory.itemNumber and Product.itemNumber=? and Product.company=?";

        Log.v(LOG_TAG, queryString);

        // The join produces one row per inventory location of the item, so the loop below picks
        // the row for the wanted location.
        detailCursor = mDb.rawQuery(queryString, new String[]{item, company.trim()});

        try {
            if (detailCursor != null && detailCursor.getCount() > 0)
                if (detailCursor.moveToFirst()) {
                    do {

                        String location2 = detailCursor.getString(
                                detailCursor
                                        .getColumnIndexOrThrow("location"))
                                .trim();

                        Log.v(LOG_TAG, "current location " + location + "loc "
                                + location2);

                        // The location argument is compared untrimmed against the trimmed column
                        // value, so callers must pass it without padding.
                        if (location.equals(location2)) {
                            detail = getDetail(detailCursor);

                            break;
                        }

                    } while (detailCursor.moveToNext());
                }

        } catch (Exception ex) {
            // no matching item, the empty detail is returned
        } finally {
            detailCursor.close();
        }

        return detail;

    }

    /**
     * Same lookup as getItemInfo, but keyed by the product docid and matched against the account's
     * trimmed location.
     */
    public OrderDetail getItem(Account account, String docId)
            throws SQLException {
        OrderDetail detail = new OrderDetail();
        Cursor detailCursor = null;

        // docId is appended straight into the SQL text, so it must be a plain number.
        String queryString = "SELECT docid as _id,status,Product.company,location,department,Product.itemNumber,uom,uomCvn,uomDesc,taxable,onHand,cost,salesRepCost,timeStamp,description1,description2,description3,division,class,weightType,stdWeight,stdUom,mfgName,upc,priceBook,multipleUom,smallImage,largeImage,newItemExpiryDate,replacementItem,bcItemType,bcItem,stockUom,stockUomCnv,brandName,slug,longDesc,Product.extra1,'' as priceBookDesc,priceBookDesc as sortSeq from Product inner join Inventory on Product.company=Inventory.company and Product.itemNumber=Inventory.itemNumber and Product.docid="
                + docId;

        Log.v(LOG_TAG, queryString);

        detailCursor = mDb.rawQuery(queryString, null);

        try {
            if (detailCursor != null && detailCursor.getCount() > 0)
                if (detailCursor.moveToFirst()) {
                    do {

                        String location2 = detailCursor.getString(
                                detailCursor
                                        .getColumnIndexOrThrow("location"))
                                .trim();

                        Log.v(LOG_TAG, "account location " + account.getLocation() + "loc "
                                + location2);

                        if (account.getLocation().trim().equals(location2)) {
                            detail = getDetail(detailCursor);
                            break;
                        }

                    } while (detailCursor.moveToNext());
                }

        } catch (Exception ex) {
            // no matching item, the empty detail is returned
        } finally {
            detailCursor.close();
        }


        return detail;

    }


    /**
     * Copies one joined Product/Inventory row into a new OrderDetail. The cursor must be
     * positioned on a row and contain every column named below (the getItemInfo and getItem
     * selects do); a missing column makes getColumnIndexOrThrow throw.
     */
    public OrderDetail getDetail(Cursor detailCursor) {
        OrderDetail detail = new OrderDetail();
        detail.setStatus(detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_STATUS)));

        String cmp = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_CMP));
        detail.setCompany(cmp);

        String loc = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow("location"));
        detail.setLocation(loc);

        String item = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_ITEM));
        detail.setItemNumber(item);

        String uom = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_UOM));
        detail.setUom(uom);

        double uomCnv = detailCursor.getDouble(detailCursor
                .getColumnIndexOrThrow(KEY_UOMCNV));
        detail.setUomCnv(uomCnv);

        String stockingUom = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_STOCKUOM));
        detail.setStockingUom(stockingUom);

        double stockingUomCnv = detailCursor.getDouble(detailCursor
                .getColumnIndexOrThrow(KEY_STOCKUOMCNV));
        detail.setStockingUomCnv(stockingUomCnv);

        double onHand = detailCursor.getDouble(detailCursor
                .getColumnIndexOrThrow("onHand"));

        detail.setOnHand(onHand);

        // A negative on-hand quantity is clamped to zero before conversion.
        detail.setOnHand(detail.getOnHand() < 0 ? 0.0 : detail.getOnHand());

        // On-hand is converted from stocking units to the selling unit by stockingUomCnv / uomCnv
        // and rounded to two decimals (HALF_EVEN, the DecimalFormat default). For example, 25 on
        // hand with stocking factor 1 and selling factor 12 gives 25 × 1/12 = 2.0833…, stored as
        // 2.08. A zero selling factor skips the conversion instead of dividing by zero.
        if (detail.getUomCnv() != 0) {
            double conv = (detail.getStockingUomCnv() / detail.getUomCnv());
            detail.setOnHand(Double.valueOf(df.format(detail.getOnHand()
                    * conv)));
        }

        String dept = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_DEPT));
        detail.setDepartment(dept);

        String desc1 = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_DESC1));
        detail.setDesc1(desc1);

        String desc2 = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_DESC2));
        detail.setDesc2(desc2);

        String desc3 = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_DESC3));
        detail.setDesc3(desc3);

        double salesRepCost = detailCursor.getDouble(detailCursor
                .getColumnIndexOrThrow("salesRepCost"));
        // The detail's cost comes from the inventory salesRepCost column, not from the plain cost
        // column.
        detail.setCost(salesRepCost);

        String pBook = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_PBOOK));
        detail.setpBook(pBook);

        String pBookDesc = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_PBDESC));
        detail.setpBookDesc(pBookDesc);

        String uomDesc = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_UMDESC));
        detail.setPkgdesc(uomDesc);

        String taxable = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_TAXABLE));
        detail.setTaxable(taxable);

        String division = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_DIV));
        detail.setDiv(division);

        String cls = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_CLS));
        detail.setCls(cls);

        String weightType = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_WEIGHTTYPE));
        detail.setWeightType(weightType);

        double stdWeight = detailCursor.getDouble(detailCursor
                .getColumnIndexOrThrow(KEY_STDWEIGHT));
        detail.setStdWeight(stdWeight);

        String stdUom = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_STDUOM));
        detail.setStdUom(stdUom);

        String smallImage = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_SMALLIMAGE));
        detail.setSmallImage(smallImage);

        String largeImage = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_LARGEIMAGE));
        detail.setLargeImage(largeImage);

        String timeStamp = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow("timeStamp"));
        detail.setQtyUpdateTimeStamp(timeStamp);

        String newItem = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(NEW_ITEM_EXPIRY));
        detail.setNewItemExp(newItem);

        String replacementItem = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_REPLACEMENTITEM));
        detail.setReplacementItem(replacementItem);

        String bcItemType = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_BCITEMTYPE));
        detail.setBcItemType(bcItemType);

        // The customer item is always reset to empty here; callers fill it separately if they need
        // it.
        detail.setCustomerItem("");

        String multipleUomData;
        multipleUomData = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_MULTIPLEUOM));

        Gson gson = new Gson();

        Type type = new TypeToken<List<ProductUOM>>() {
        }.getType();

        // Decodes the JSON written by loadBulkData from getUomList().
        ArrayList<ProductUOM> puomList = gson.fromJson(multipleUomData, type);

        detail.setUomList(puomList);

        String brandName = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_BRANDNAME));
        detail.setBrandName(brandName);
        String slug = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_SLUG));
        detail.setSlug(slug);

        String longdesc = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_LONGDESC));
        detail.setLongDesc(longdesc);

        String corp = detailCursor.getString(detailCursor
                .getColumnIndexOrThrow(KEY_EXTRA1));
        detail.setCorporate(corp);


        return detail;
    }

    /**
     * Fetches one product by company and item number. Returns an empty Product when nothing
     * matches or when reading the row throws.
     */
    public Product getInfo(String company, String item) throws SQLException {
        Product iProduct = new Product();
        // Remove '-' and '"' from the item number used in the match
        String searchText = item.trim();
        // '-' and '"' are operators in FTS query syntax (exclusion and phrase quoting), so they
        // are turned into spaces before the item number goes into the MATCH text.
        searchText = searchText.trim().replaceAll("-", " ").trim()
                .replaceAll("\"", " ");

        String queryString = "SELECT docid, itemNumber,taxable,weightType,stdWeight,stdUom,uom,multipleUom,uomCvn,division,class,upc,mfgName,itemWeight,priceBookDesc,innerPack,masterPack,department,company,serialized,smallImage,description1,description2,newItemExpiryDate,bcItemType,cwMinWgt,cwMaxWgt,cwErrFlg,bcItem,bcPcs,stockUomCnv,brandName,slug,longDesc from "
                + FTS_VIRTUAL_TABLE;

        // The MATCH narrows candidates through the full-text index, and the exact itemNumber=?
        // test then keeps only rows whose stored item number equals the argument as given.
        queryString += " where "
                + FTS_VIRTUAL_TABLE
                + " MATCH ? and itemNumber=?";

        String[] args = {"company:" + company.trim() + " itemNumber:" + searchText.trim(),
                item.trim()};

        Cursor myCursor = null;
        myCursor = mDb.rawQuery(queryString, args);
        try {
            if (myCursor != null && myCursor.getCount() > 0) {

                myCursor.moveToFirst();
                iProduct = getProduct(myCursor);
            }
        } catch (Exception ex) {
            // the empty product is returned
        } finally {
            myCursor.close();
        }

        return iProduct;
    }

    /**
     * Builds a Product from a row that holds the columns of getInfo's select; the serialized
     * column must not be null, because it is trimmed before the "Y" test.
     */
    public Product getProduct(Cursor cursor) {
        Product product = new Product();
        String taxItem = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_TAXABLE));
        product.setTaxItem(taxItem);

        String serialized = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SERIALIZED));
        product.setSerialized(false);
        // Only "Y", in any case and with surrounding blanks ignored, marks the product serialized,
        // matching how loadBulkData stores the flag.
        if (serialized.trim().equalsIgnoreCase("Y")) {
            product.setSerialized(true);
        }

        String weightType = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_WEIGHTTYPE));
        product.setWeightType(weightType);

        double stdWeight = cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_STDWEIGHT));
        product.setStdWeight(stdWeight);

        String stdUom = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_STDUOM));
        product.setStdUom(stdUom);

        double uomCnv = cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_UOMCNV));
        product.setUomCnv(uomCnv);

        String division = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DIV));
        product.setDiv(division);

        String cls = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CLS));
        product.setCls(cls);

        String upc = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_UPC));
        product.setUpc(upc);

        String mfgName = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_MFGNAME));
        product.setMfgName(mfgName);

        double itemWeight = cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_ITEMWEIGHT));
        product.setItemWeight(itemWeight);

        String pBookDesc = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_PBDESC));
        product.setpBookDesc(pBookDesc);

        String innerPack = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_INNERPACK));
        product.setInnerPack(innerPack);

        String masterPack = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_MASTERPACK));
        product.setMasterPack(masterPack);

        String company = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CMP));
        product.setCompany(company);

        String dept = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DEPT));
        product.setDept(dept);

        String uom = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_UOM));
        product.setUom(uom);

        String multipleUomData;
        multipleUomData = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_MULTIPLEUOM));

        Gson gson = new Gson();

        Type type = new TypeToken<List<ProductUOM>>() {
        }.getType();

        ArrayList<ProductUOM> puomList = gson.fromJson(multipleUomData, type);
        product.setUomList(puomList);

        String smallImage = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SMALLIMAGE));
        product.setSmallImage(smallImage);

        String desc1 = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DESC1));
        product.setDesc1(desc1);

        String desc2 = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_DESC2));
        product.setDesc2(desc2);

        String newItem = cursor.getString(cursor.getColumnIndexOrThrow(NEW_ITEM_EXPIRY));

        product.setNewItemExp(newItem);

        String docId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DOCID));
        product.setDocid(docId);


        String bcItemType = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BCITEMTYPE));
        product.setBcItemType(bcItemType);

        double cwMinWgt = cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_CWMINWGT));
        product.setCwMinWgt(cwMinWgt);

        double cwMaxWgt = cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_CWMAXWGT));
        product.setCwMaxWgt(cwMaxWgt);

        String cwErrFlg = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_CWERRFLG));
        product.setCwErrFlg(cwErrFlg);

        String bcItem = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BCITEM));
        product.setBcItem(bcItem);

        String bcPcs = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BCPCS));
        product.setBcPcs(bcPcs);

        double stockingUomCnv = cursor.getDouble(cursor
                .getColumnIndexOrThrow(KEY_STOCKUOMCNV));
        product.setStockingUomCnv(stockingUomCnv);


        String brandName = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_BRANDNAME));
        product.setBrandName(brandName);

        String slug = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_SLUG));
        product.setSlug(slug);

        String longDesc = cursor.getString(cursor
                .getColumnIndexOrThrow(KEY_LONGDESC));
        product.setLongdesc(longDesc);


        return product;
    }

    /**
     * Convenience overload with an empty quantity map, so no division or class quantity totals
     * affect the price breaks.
     */
    public ItemPrice getPrice(Account account, OrderDetail detail, String qty,
                              boolean priceByLoc) {

        LinkedHashMap<String, Double> divQtyMap = new LinkedHashMap<String, Double>();

        return getPrice(account, detail, qty, priceByLoc, divQtyMap);

    }

    // Get the price for OrderDetail
    public ItemPrice getPrice(Account account, OrderDetail detail, String qty,
                              boolean priceByLoc, LinkedHashMap<String, Double> divQtyMap) {
        Double finalPrice = Double.valueOf(0);

        double divQty = 0;

        ItemPrice itemPriceDetailFinal = new ItemPrice();
        ItemPrice itemPriceDetailTemp = new ItemPrice();
        Double listPrice = 0.0;

        String item = detail.getItemNumber().trim();
        String uom = detail.getUom().trim();

        String pDiv = detail.getDiv().trim();
        String pCls = detail.getCls().trim();

        // Both account flags count only as the exact string "Y".
        boolean promoEnabled = account.getPromoFlag().equals("Y");
        boolean bestPrice = account.getBestPrice().equals("Y");
        if (promoEnabled) {
            itemPriceDetailTemp = getPromoPrice(account, item, priceByLoc, uom, qty);

            finalPrice = itemPriceDetailTemp.getPrice();
            itemPriceDetailFinal = itemPriceDetailTemp;
        }
        // finalPrice == 0.0 means no earlier source gave a price, so the next source is tried;
        // bestPrice forces every source to be tried.
        if (finalPrice == 0.0 || bestPrice) {
            for (String customerPriceGroup : account.getBidList()) {

                // Each bid group is written into the account before the lookup, and the account
                // keeps the last group tried, which the division lookups below then use.
                account.setPrcgroup(customerPriceGroup);

                itemPriceDetailTemp = getCustomerPrice(account, item, priceByLoc, uom, qty);
                Double tempPrice = itemPriceDetailTemp.getPrice();

                // Without best price, the first group that returns a price is taken and the loop
                // stops at the check below.
                if (finalPrice == 0 || (bestPrice && tempPrice < finalPrice && tempPrice > 0)) {
                    finalPrice = tempPrice;
                    itemPriceDetailFinal = itemPriceDetailTemp;
                }
                if (!(finalPrice == 0.0 || bestPrice)) {
                    break;
                }
            }
        }

        if (finalPrice == 0.0 || bestPrice) {
            if (promoEnabled) {
                // An empty division on the detail is filled from the stored product so the
                // division promo lookup has a division and class to match.
                if (pDiv.trim().equals("")) {
                    Product product = getInfo(account.getCompany().trim(),
                            item.trim());
                    pDiv = product.getDiv().trim();
                    pCls = product.getCls().trim();
                }
                // The map holds accumulated quantities. The "div/cls" key replaces the line
                // quantity used for the price breaks, and the "div" key supplies the division
                // total. For example, with {"10/20": 12.0, "10": 30.0}, division 10, class 20 and
                // quantity "2", the breaks are tested against quantity "12.0" and division
                // quantity 30.0.
                Double qtys = divQtyMap.get(detail.getDiv() + "/" + detail.getCls());
                if (qtys != null) {
                    qty = String.valueOf(qtys);
                }
                Double qtyd = divQtyMap.get(detail.getDiv());
                if (qtyd != null) {
                    divQty = qtyd;
                }

                itemPriceDetailTemp = getDivPromoPrice(account, item, priceByLoc, uom,
                        qty, pDiv, pCls, divQty);

                Double tempPrice = itemPriceDetailTemp.getPrice();

                if (finalPrice == 0
                        || (bestPrice && tempPrice < finalPrice && tempPrice > 0)) {
                    finalPrice = tempPrice;
                    itemPriceDetailFinal = itemPriceDetailTemp;
                }

            }
        }
        if (finalPrice == 0.0 || bestPrice) {
            // Same division fill-in and quantity lookup as the promo step, repeated because this
            // step also runs when promotions are off.
            if (pDiv.trim().equals("")) {
                Product product = getInfo(account.getCompany().trim(),
                        item.trim());
                pDiv = product.getDiv().trim();
                pCls = product.getCls().trim();
            }

            Double qtys = divQtyMap.get(detail.getDiv() + "/" + detail.getCls());
            if (qtys != null) {
                qty = String.valueOf(qtys);
            }
            Double qtyd = divQtyMap.get(detail.getDiv());
            if (qtyd != null) {
                divQty = qtyd;
            }
            itemPriceDetailTemp = getCustomerDivPrice(account, item, priceByLoc,
                    uom, qty, pDiv, pCls, divQty);

            Double tempPrice = itemPriceDetailTemp.getPrice();

            if (finalPrice == 0
                    || (bestPrice && tempPrice < finalPrice && tempPrice > 0)) {
                finalPrice = tempPrice;
                itemPriceDetailFinal = itemPriceDetailTemp;
            }

        }

        // List price is the last resort; the price level comes from the account's price class.
        if (finalPrice == 0.0 || bestPrice) {
            listPrice = getListPrice(account,
                    item, priceByLoc, false);

            if (finalPrice == 0
                    || (bestPrice && listPrice < finalPrice && listPrice > 0)) {
                // When the list price wins, it is written into whichever ItemPrice object is
                // current, with the line discount reset to 0 and the source labelled with the
                // price level.
                itemPriceDetailFinal.setLinePrice(listPrice);
                itemPriceDetailFinal.setPrice(listPrice);
                itemPriceDetailFinal.setLineDiscount(0.0);
                itemPriceDetailFinal.setPriceSource("Price Level "
                        + account.getPriceclass().trim());
                itemPriceDetailFinal.setPriceCode(account.getPriceclass());
            }

        }

        if (foodPricing) {
            Product mProduct = getInfo(account.getCompany(), item.trim());
            // Only weighted items, those with a non-blank weight type, are scaled. The unit price
            // keeps the per-weight figure, and price and line price are multiplied by the standard
            // weight, with a weight of zero or less treated as 1. For example, 3.50 per unit of
            // weight with a standard weight of 10 gives a price of 35.00.
            if (!mProduct.getWeightType().trim().equals("")) {
                itemPriceDetailFinal.setUnitPrice(itemPriceDetailFinal.getPrice());
                if (mProduct.getStdWeight() <= 0) {
                    mProduct.setStdWeight(1.0);
                }
                itemPriceDetailFinal.setLinePrice(Double.valueOf(priceFormat
                        .format(itemPriceDetailFinal.getLinePrice() * mProduct.getStdWeight())));
                itemPriceDetailFinal.setPrice(Double.valueOf(priceFormat.format(itemPriceDetailFinal.getPrice()
                        * mProduct.getStdWeight())));

            }
        }

        return itemPriceDetailFinal;
    }

    /**
     * Returns the " from … where …" tail shared by the list queries. It joins Product to the
     * account's Inventory location with restriction filters, adds the department, shop list, promo
     * or order-guide join, builds the FTS MATCH text, and appends route-sales and retail filters.
     * Values are spliced in through DatabaseUtils.sqlEscapeString, except the date strings and the
     * new-item date.
     */
    private String getQueryString(Account account, String dept, String searchData,
                                  boolean allDept, String priceBookId, boolean quickScan,
                                  boolean onHandOnly) {

        // Remove '-', '"' and '\'' from the search text and join its words with '*'
        String searchText = searchData.trim();
        // Quotes and apostrophes are removed, and spaces become '*' so each word acts as a prefix.
        // For example, "red-apple" becomes "red apple" and then "red*apple".
        searchText = searchText.trim().replaceAll("-", " ").trim()
                .replaceAll("\"", " ").trim().replaceAll("'", " ").trim()
                .replaceAll(" ", "*");

        // The shop list, order guide, promo and new item lists are not filtered by department
        if (dept.trim().equals("SHOPLIST") || dept.trim().equals("ORDERGUIDE") || dept.trim().equals("PROMO") || dept.trim().equals("NEWITEM")) {
            allDept = true;
        }

        String query = "";

        if (!allDept) {
            // The department becomes a column-filtered FTS term such as "department:FROZ ".
            query += "department:" + dept.trim() + " ";
        }

        if (!priceBookId.trim().isEmpty()) {
            query += "priceBook:" + priceBookId.trim() + " ";
        }

        String onHandWhere = "";
        String routeSalesWhere = "";

        if (onHandOnly) {
            onHandWhere = "and Inventory.onHand > 0";
        }

        // On a route-sales app, an account whose location equals the stored truck location gets
        // the truck filter; every other location gets the other filter.
        boolean isTruck = S2kUtility.getAppType(mCtx).trim().equalsIgnoreCase("RouteSales")
                && (account.getLocation().trim().equalsIgnoreCase(myPreferences.getTruckLocation()));

        if (S2kUtility.getAppType(mCtx).trim().equalsIgnoreCase("RouteSales")) {
            if (isTruck) {
                // Truck: items with a bcItem must have bcItemType 'C', and items without one must
                // not be type 'C'.
                routeSalesWhere = "and (case when bcItem <> '' then bcItemType ='C' else bcItemType <> 'C' end )";
            } else {
                // Non-truck: items with a bcItem must have bcItemType 'P', and items without one
                // must not have weightType 'P'.
                routeSalesWhere = "and (case when bcItem <> '' then bcItemType ='P' else weightType<> 'P' end )";
            }
        }

        String joinString = "";

        // Shop list items
        if (dept.trim().equals("SHOPLIST")) {

            // When the OfflineReturn resource is "True", the shop list comes from sales history;
            // otherwise it comes from the ShoppingList table.
            if (mCtx.getResources().getString(R.string.OfflineReturn).trim()
                    .equalsIgnoreCase("True")) {
                String shopListDescSeq = myPreferences
                        .getShopFromPriorHistoryDisplaySeq().trim();
                // With partial sync, history rows are matched to products through productDocId;
                // without it, they are joined by company and item number.
                if (partialProductSync) {

                    if (shopListDescSeq.equalsIgnoreCase("Group by Category")
                            || shopListDescSeq.equalsIgnoreCase("Items")) {

                        // The fragment starts with "and", so it extends the ON clause of the last
                        // join placed before it in the assembled query.
                        joinString += " and docid in (SELECT productDocId FROM SalesDetailList WHERE SalesDetailList.company="
                                + DatabaseUtils.sqlEscapeString(account.getCompany())
                                + " and SalesDetailList.customer="
                                + DatabaseUtils.sqlEscapeString(account.getCustomer().trim())
                                + " and SalesDetailList.shipTo="
                                + DatabaseUtils.sqlEscapeString(account.getShipto())
                                + ") ";
                    } else if (shopListDescSeq
                            .equalsIgnoreCase("Recent Purchase")) {
                        // The temp table is refilled with one row per product carrying its latest
                        // invoice date, which getItems then sorts on.
                        insertSalesDetailDataIntoTempDb(account);

                        joinString += " and docid in (SELECT productDocId FROM SalesDetailListTemp) ";

                    }


                } else {
                    if (shopListDescSeq.equalsIgnoreCase("Group by Category")
                            || shopListDescSeq.equalsIgnoreCase("Items")) {
                        joinString = " inner join SalesDetailList on Product.company=SalesDetailList.company and Product.itemNumber=SalesDetailList.item and SalesDetailList.shipTo="
                                + DatabaseUtils.sqlEscapeString(account.getShipto())
                                + " and SalesDetailList.customer="
                                + DatabaseUtils.sqlEscapeString(account.getCustomer().trim()) + " ";
                    } else if (shopListDescSeq
                            .equalsIgnoreCase("Recent Purchase")) {
                        insertSalesDetailDataIntoTempDb(account);

                        joinString = " inner join SalesDetailListTemp on Product.company=SalesDetailListTemp.company and Product.itemNumber=SalesDetailListTemp.item and SalesDetailListTemp.shipTo="
                                + DatabaseUtils.sqlEscapeString(account.getShipto())
                                + " and SalesDetailListTemp.customer="
                                + DatabaseUtils.sqlEscapeString(account.getCustomer().trim()) + " ";
                    }
                }

            } else {
                // Only the items on the shopping list
                joinString = " and docid in (SELECT productDocId FROM ShoppingList WHERE ShoppingList.shipTo="
                        + DatabaseUtils.sqlEscapeString(account.getShipto())
                        + " and ShoppingList.customer="
                        + DatabaseUtils.sqlEscapeString(account.getCustomer().trim()) + ") ";

            }
            // Promo list
        } else if (dept.trim().equals("PROMO")) {
            // Dates are compared as bare yyyyMMdd numbers, which keeps calendar order as long as
            // the table columns use the same form.
            String todaysDate = getTodaysDate();
            if (mCtx.getResources().getString(R.string.useBuyAndGetPromo)
                    .trim().equals("True")) {
                joinString = " inner join PromoBuyProduct on Product.company=PromoBuyProduct.company and Product.itemNumber=PromoBuyProduct.buyItem and PromoBuyProduct.company="
                        + DatabaseUtils.sqlEscapeString(account.getCompany().trim())
                        + " and PromoBuyProduct.validFrom<=" + todaysDate
                        + " and PromoBuyProduct.validTo>=" + todaysDate;

            } else {

                // A promo row applies at the account location (when pricing by location is on) or
                // at any location, and to the customer, the price group or everyone. Rows with an
                // empty start quantity are left out.
                joinString = " inner join PromoPriceList on Product.company=PromoPriceList.company and Product.itemNumber=PromoPriceList.itemNumber and PromoPriceList.company="
                        + DatabaseUtils.sqlEscapeString(account.getCompany().trim())
                        + " and PromoPriceList.priceMatrix="
                        + DatabaseUtils.sqlEscapeString(account.getPrcmatix().trim())
                        + " and PromoPriceList.currenyCode="
                        + DatabaseUtils.sqlEscapeString(account.getCrcd().trim())
                        + " and startQuantity<> '' and PromoPriceList.fromDate<="
                        + todaysDate
                        + " and PromoPriceList.toDate>=" + todaysDate
                        + " and (PromoPriceList.location="
                        + DatabaseUtils.sqlEscapeString((myPreferences.getCompanyInfo()
                        .isPriceByLoc()) ? account.getLocation()
                        : "") + " or PromoPriceList.location='') and (PromoPriceList.customer="
                        + DatabaseUtils.sqlEscapeString(account.getCustomer().trim())
                        + " or PromoPriceList.priceGroup="
                        + DatabaseUtils.sqlEscapeString(account.getPrcgroup().trim())
                        + " or (PromoPriceList.customer='' and PromoPriceList.priceGroup='' ))";
            }

        } else if (dept.trim().equals("ORDERGUIDE")) {
            joinString = " inner join OrderGuide on Product.company=OrderGuide.company and Product.itemNumber=OrderGuide.item and OrderGuide.guide="
                    + DatabaseUtils.sqlEscapeString(account.getOrderGuide().trim()) + " ";
        } else if (dept.trim().equals("NEWITEM")) {
            // New items need a newItemExpiryDate term starting with "20"; the SQL filter added
            // near the end also requires the date to be on or after the current summary date.
            query = query + "newItemExpiryDate: 20*";
        } else if (!dept.trim().equals("ALLDEPT")
                && ((quickScan && searchText.trim().length() < 1)
                || (allDept && searchText.trim().length() < 4 && !quickScan))) {
            // A search text this short matches no item
            searchText = "do not display items";
        }

        if (quickScan) {
            // The last character of the search text is dropped before the scan term is built, so
            // "12345*" becomes "12345"; an empty text would make substring throw here.
            searchText = searchText.trim().substring(0, searchText.trim().length() - 1);
            String scanSetting = myPreferences.getScanProduct().trim();
            if (scanSetting.equalsIgnoreCase("UPC")) {
                query = query + "upc:" + searchText.trim() + " ";
            } else if (scanSetting.equalsIgnoreCase("Item")) {
                query = query + "itemNumber:" + searchText.trim() + " ";
            } else if (scanSetting.equalsIgnoreCase("Both")) {
                // "Both" searches the quickScan column, which loadBulkData fills with the item
                // number and the UPC, so either value finds the item.
                query = query + "quickScan:" + searchText.trim() + " ";
            }
        } else if (!searchText.trim().equalsIgnoreCase("")) {

            // The text is matched against searchData or longDesc; combined with earlier department
            // or price-book terms, for example "department:FROZ searchData:peas OR longDesc:peas
            // ".
            query = query + "searchData:" + searchText.trim() + " ";
            query = query + "OR longDesc:" + searchText.trim() + " ";

        }

        // checking the item in restrict condition
        String restrictItemIn = "AND Product.itemNumber NOT IN (SELECT ProductRestriction.item FROM ProductRestriction WHERE ProductRestriction.item<>'' AND ProductRestriction.company="
                + DatabaseUtils.sqlEscapeString(account.getCompany())
                + " AND ProductRestriction.customer="
                + DatabaseUtils.sqlEscapeString(account.getCustomer().trim()) + ") ";

        // checking the item in the price book not restrict condition
        String restrictItemInPriceBook = "AND Product.priceBook NOT IN (SELECT ProductRestriction.divClass FROM ProductRestriction WHERE ProductRestriction.item='' AND ProductRestriction.company="
                + DatabaseUtils.sqlEscapeString(account.getCompany())
                + " AND ProductRestriction.customer="
                + DatabaseUtils.sqlEscapeString(account.getCustomer().trim()) + ") ";

        // checking the department in restrict condition
        String restrictDepartmentIn = "AND Product.department NOT IN (SELECT ProductRestriction.div FROM ProductRestriction WHERE ProductRestriction.item='' AND ProductRestriction.cls='0000' AND ProductRestriction.company="
                + DatabaseUtils.sqlEscapeString(account.getCompany())
                + " AND ProductRestriction.customer="
                + DatabaseUtils.sqlEscapeString(account.getCustomer().trim()) + ") ";

        String buildQuery = "";
        // Accounts limited to their order guide get an extra join to it, except when the order
        // guide itself is the department, which already adds that join.
        if (account.isRestrictOrderGuide()
                && !dept.trim().equals("ORDERGUIDE")) {
            buildQuery += " inner join OrderGuide on Product.company=OrderGuide.company and Product.itemNumber=OrderGuide.item and OrderGuide.guide="
                    + DatabaseUtils.sqlEscapeString(account.getOrderGuide().trim()) + " ";
        }


        // Restriction and on-hand filters sit in the ON clause after the joins, where for inner
        // joins they filter rows just as WHERE would. The Inventory join also limits results to
        // the account's location, so items with no inventory row there never appear.
        buildQuery = " inner join Inventory on Product.company=Inventory.company and Product.itemNumber=Inventory.itemNumber and Inventory.company="
                + DatabaseUtils.sqlEscapeString(account.getCompany().trim())
                + " and Inventory.location="
                + DatabaseUtils.sqlEscapeString(account.getLocation().trim())
                + " " + buildQuery + restrictItemIn
                + restrictItemInPriceBook + restrictDepartmentIn + onHandWhere;

        String match = "";
        String queryString = "";
        // With no MATCH text, the WHERE clause starts directly with the company test; otherwise
        // the company test is joined to the MATCH with "and".
        if (!query.trim().isEmpty()) {
            match = FTS_VIRTUAL_TABLE + " MATCH " + DatabaseUtils.sqlEscapeString(query);
            queryString = " and " + FTS_VIRTUAL_TABLE + "." + KEY_CMP
                    + "=" + DatabaseUtils.sqlEscapeString(account.getCompany().trim()) + " ";
        } else {
            queryString = " " + FTS_VIRTUAL_TABLE + "." + KEY_CMP + "="
                    + DatabaseUtils.sqlEscapeString(account.getCompany().trim()) + " ";
        }

        queryString = " from "
                + FTS_VIRTUAL_TABLE + buildQuery + joinString + " where " + match
                + queryString + routeSalesWhere
                + (account.getRetailCustomer().trim().equalsIgnoreCase("Y")
                ? " and Product.bcItemType<> 'C' and Product.bcItemType<> 'S' " : "");

        if(dept.trim().equals("NEWITEM"))
        {
            queryString += " and newItemExpiryDate>='" + S2kUtility.generateDailySummaryDate() + "'";
        }

        Log.v(LOG_TAG, quickScan + queryString);

        return queryString;
    }

    /**
     * Reads one list-price column from PriceList for the item. Returns 0.0 when no row matches or
     * the price class is not a number, because parseInt throws and the catch keeps the initial
     * value.
     */
    private Double getListPrice(Account account, String itemNumber, boolean priceByLoc,
            boolean isBasePrice) throws SQLException {

        Double listPrice = 0.0;

        String currentColumn = "";
        Cursor myCursor = null;

        String queryString = "SELECT listprice,listprice1,listprice2,listprice3,listprice4,listprice5,listprice6,listprice7,listprice8,listprice9,listprice10 from PriceList where company=?"
                + " and priceMatrix=? and location=? and itemNumber=? and currenyCode=?";

        // The location argument is the account location only when pricing by location; otherwise
        // rows stored with an empty location are matched.
        String[] args = {account.getCompany().trim(), account.getPrcmatix().trim(),
                priceByLoc ? account.getLocation() : "", itemNumber.trim(),
                account.getCrcd().trim()};

        myCursor = mDb.rawQuery(queryString, args);

        try {
            if (myCursor != null && myCursor.getCount() > 0) {
                myCursor.moveToFirst();

                String []columns = {"listprice", "listprice1",
                        "listprice2", "listprice3", "listprice4",
                        "listprice5", "listprice6", "listprice7",
                        "listprice8", "listprice9", "listprice10"};

                int priceClass = Integer.parseInt(account.getPriceclass());
                // Base price always reads listprice. Otherwise the price class selects the column:
                // class "3" reads listprice3, class "0" reads listprice, and class "12" is out of
                // range and falls back to listprice1.
                int columnIndex = isBasePrice ? 0 : priceClass;
                // Unknown price levels use the first price level
                currentColumn = columnIndex >= 0 && columnIndex < columns.length
                        ? columns[columnIndex] : "listprice1";
                listPrice = myCursor.getDouble(myCursor.getColumnIndexOrThrow(currentColumn));
            }
        } catch (Exception ex) {
            // no list price, 0 is returned
        } finally {
            myCursor.close();
        }

        return listPrice;
    }

    /**
     * Looks up item prices in CustomerPriceList for one unit of measure and a quantity at or above
     * the row's start quantity, within today's date range. Each row is turned into a price by
     * getCustomPrice. Without best price only the most specific row is read; with it every row is
     * read and the lowest positive price is kept.
     */
    private ItemPrice getCustomerPrice(Account account, String itemNumber,
                                       boolean priceByLoc, String uom, String sqty) throws SQLException {

        String todaysDate = getTodaysDate();
        ItemPrice itemPriceTemp = new ItemPrice();
        ItemPrice itemPriceFinal = new ItemPrice();
        Double priceTemp = 0.0;

        double finalPriceTemp = 0;

        // The quantity is spliced in as a number, so sqty must be numeric text such as "2" or
        // "12.0". Descending sorts put customer-specific rows before group rows before
        // company-wide ones, location-specific before blank, and the highest reached quantity
        // break first.
        String queryString = "SELECT customer,priceGroup,price,priceClass,discountRate,discountBase,markup,markupOn,markupType from CustomerPriceList where company=?"
                + " and priceMatrix=? and currenyCode=? and itemNumber=?"
                + " and uom=? and startQuantity<=" + sqty
                + " and fromDate<="
                + todaysDate + " and toDate>=" + todaysDate + " and (location=?"
                + " or location='') and (customer=? or priceGroup=?"
                + " or (customer='' and priceGroup='' ))"
                + " order by customer desc, priceGroup desc, location desc, startQuantity desc";

        String[] args = {account.getCompany().trim(), account.getPrcmatix().trim(),
                account.getCrcd().trim(), itemNumber.trim(), uom.trim(),
                priceByLoc ? account.getLocation() : "", account.getCustomer().trim(),
                account.getPrcgroup().trim()};

        boolean bestPrice = account.getBestPrice().equals("Y");

        if (!bestPrice) {

            // LIMIT 1 keeps just the top row of that ordering.
            queryString += " LIMIT " + 1;

        }

        Cursor myCursor = mDb.rawQuery(queryString, args);

        try {
            if (myCursor != null && myCursor.moveToFirst()) {
                do {

                    Double price = myCursor
                            .getDouble(myCursor
                                    .getColumnIndexOrThrow("price"));
                    Double discountRate = myCursor
                            .getDouble(myCursor
                                    .getColumnIndexOrThrow("discountRate"));
                    String discountBased = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("discountBase"));

                    Double markup = myCursor
                            .getDouble(myCursor
                                    .getColumnIndexOrThrow("markup"));
                    String markupOn = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("markupOn"));

                    String customer = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("customer"));

                    String priceGroup = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("priceGroup"));

                    String priceClass = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("priceClass"));

                    String markupType = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("markupType"));

                    itemPriceTemp = getCustomPrice(account, itemNumber, priceByLoc, price,
                            discountRate, discountBased, markup, markupOn,
                            priceClass, markupType);

                    // The source label records which kind of row produced the price.
                    if (!customer.trim().isEmpty()) {
                        itemPriceTemp.setPriceSource("Customer & Item");
                    } else if (!priceGroup.trim().isEmpty()) {
                        itemPriceTemp.setPriceSource("Group and Item");
                    } else {
                        itemPriceTemp.setPriceSource("Company & Item");
                    }

                    itemPriceTemp.setPriceCode(account.getPriceclass());

                    priceTemp = itemPriceTemp.getPrice();

                    // The first row is always taken while no price has been kept, even a zero one;
                    // after that, a row replaces it only in best-price mode with a lower positive
                    // price.
                    if (finalPriceTemp == 0
                            || (bestPrice && priceTemp < finalPriceTemp && priceTemp > 0)) {

                        itemPriceFinal = itemPriceTemp;
                        finalPriceTemp = priceTemp;

                    }

                } while (myCursor.moveToNext());

                myCursor.close();
            }
        } catch (Exception ex) {
            // no customer price, the empty price is returned
        } finally {
            myCursor.close();
        }
        return itemPriceFinal;
    }

    /**
     * Division and class pricing from CustomerDivPriceList, where '0' in div or cls acts as a
     * wildcard row that matches any division or class. The row selection and the best-price
     * handling follow getCustomerPrice.
     */
    private ItemPrice getCustomerDivPrice(Account account, String itemNumber,
            boolean priceByLoc, String uom, String sqty, String div, String cls, Double divQty) throws SQLException {

        String todaysDate = getTodaysDate();
        ItemPrice itemPriceTemp = new ItemPrice();
        ItemPrice itemPriceFinal = new ItemPrice();
        Double priceTemp = 0.0;

        double finalPriceTemp = 0;

        String cell = "startQuantity<=" + sqty;
        // With a division total above 0, class-wide rows (cls '0') may also qualify through that
        // total. For example, line quantity 2 and division total 30 turn "startQuantity<=2" into
        // "(startQuantity<=2 or (startQuantity<=30.0 and cls='0')) and ".
        if (divQty > 0) {
            cell = "(" + cell + " or (startQuantity<=" + divQty + " and cls='0')) and ";
        } else {
            cell += " and ";
        }
        String queryString = "SELECT customer,priceGroup,cls,div,price,priceClass,discountRate,discountBase,markup,markupOn,markupType from CustomerDivPriceList where company=?"
                + " and priceMatrix=? and currenyCode=? and div in (?"
                + ",'0') and cls in (?,'0') and "
                + cell
                + "fromDate<=" + todaysDate + " and toDate>=" + todaysDate
                + " and location in (?,'') and (customer=? or priceGroup=?"
                + " or (customer='' and priceGroup='' ))"
                + " order by customer desc, priceGroup desc, div desc, cls desc, location desc, startQuantity desc";

        String[] args = {account.getCompany().trim(), account.getPrcmatix().trim(),
                account.getCrcd().trim(), div.trim(), cls.trim(),
                priceByLoc ? account.getLocation() : "", account.getCustomer().trim(),
                account.getPrcgroup().trim()};

        boolean bestPrice = account.getBestPrice().equals("Y");
        if (!bestPrice) {
            queryString += " LIMIT " + 1;
        }
        Cursor myCursor = mDb.rawQuery(queryString, args);
        try {
            if (myCursor != null && myCursor.moveToFirst()) {
                do {

                    Double price = myCursor
                            .getDouble(myCursor
                                    .getColumnIndexOrThrow("price"));
                    Double discountRate = myCursor
                            .getDouble(myCursor
                                    .getColumnIndexOrThrow("discountRate"));
                    String discountBased = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("discountBase"));

                    Double markup = myCursor
                            .getDouble(myCursor
                                    .getColumnIndexOrThrow("markup"));
                    String markupOn = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("markupOn"));

                    String customer = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("customer"));

                    String priceGroup = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("priceGroup"));

                    String dv = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("div"));

                    String dll = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("cls"));

                    String priceClass = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("priceClass"));

                    // Division and class must be numeric text; a non-numeric value throws, and the
                    // catch returns whatever price was kept before that row.
                    int fdiv = Integer.parseInt(dv);
                    int fdl = Integer.parseInt(dll);

                    itemPriceTemp = getCustomPrice(account, itemNumber, priceByLoc, price,
                            discountRate, discountBased, markup, markupOn,
                            priceClass,
                            myCursor.getString(myCursor
                                    .getColumnIndexOrThrow("markupType")));

                    priceTemp = itemPriceTemp.getPrice();

                    if (!customer.trim().isEmpty()) {
                        if (fdiv != 0 && fdl != 0) {
                            itemPriceTemp.setPriceSource("Cust/Div & Cls");
                        } else if (fdiv != 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Customer Div");
                        } else if (fdiv == 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Cust/Div-*ALL");
                        }
                    } else if (!priceGroup.trim().isEmpty()) {
                        if (fdiv != 0 && fdl != 0) {
                            itemPriceTemp.setPriceSource("Group/Div/Cls");
                        } else if (fdiv != 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Group/Division");
                        } else if (fdiv == 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Group/Div-*ALL");
                        }
                    } else {
                        if (fdiv != 0 && fdl != 0) {
                            itemPriceTemp.setPriceSource("Comp/Div/Cls");
                        } else if (fdiv != 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Company/Div");
                        } else if (fdiv == 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Cmp/Div-*ALL");
                        }
                    }

                    itemPriceTemp.setPriceCode(account.getPriceclass());

                    // In best-price mode a lower price replaces the kept one here, without the
                    // positive-price test that getCustomerPrice applies.
                    if (finalPriceTemp == 0
                            || (bestPrice && priceTemp < finalPriceTemp)) {
                        itemPriceFinal = itemPriceTemp;
                        finalPriceTemp = priceTemp;
                    }

                } while (myCursor.moveToNext());
                myCursor.close();
            }
        } catch (Exception ex) {
            // no division price, the empty price is returned
        } finally {
            myCursor.close();
        }
        return itemPriceFinal;
    }

    /**
     * Division and class promo prices from DivPromoPrice. It follows getCustomerDivPrice, but that
     * table names its columns sqty, prcGroup, prcMatrix, currencyCode and discountBased, and each
     * result also records the promo's end date.
     */
    private ItemPrice getDivPromoPrice(Account account, String itemNumber,
                                       boolean priceByLoc, String uom, String sqty, String div, String cls, Double divQty)
            throws SQLException {

        String todaysDate = getTodaysDate();
        ItemPrice itemPriceTemp = new ItemPrice();
        ItemPrice itemPriceFinal = new ItemPrice();
        Double priceTemp = 0.0;

        double finalPriceTemp = 0;
        String cell = "sqty<=" + sqty;
        if (divQty > 0) {
            cell = "(" + cell + " or (sqty<=" + divQty + " and cls='0')) and ";
        } else {
            cell += " and ";
        }

        String queryString = "SELECT customer,prcGroup,div,cls,toDate,price,priceClass,discountRate,discountBased,markup,markupOn,markupType from DivPromoPrice where company=?"
                + " and prcMatrix=? and currencyCode=? and div in (?,'0') and cls in (?"
                + ",'0') and "
                + cell
                + "fromDate<=" + todaysDate + " and toDate>=" + todaysDate
                + " and location in (?,'') and (customer=? or prcGroup=?"
                + " or (customer='' and prcGroup='' ))"
                + " order by customer desc, prcGroup desc, div desc, cls desc, location desc, sqty desc";

        String[] args = {account.getCompany().trim(), account.getPrcmatix().trim(),
                account.getCrcd().trim(), div.trim(), cls.trim(),
                priceByLoc ? account.getLocation() : "", account.getCustomer().trim(),
                account.getPrcgroup().trim()};

        boolean bestPrice = account.getBestPrice().equals("Y");
        if (!bestPrice) {
            queryString += " LIMIT " + 1;
        }
        Cursor myCursor = mDb.rawQuery(queryString, args);
        try {
            if (myCursor != null && myCursor.moveToFirst()) {
                do {

                    Double price = myCursor
                            .getDouble(myCursor
                                    .getColumnIndexOrThrow("price"));
                    Double discountRate = myCursor
                            .getDouble(myCursor
                                    .getColumnIndexOrThrow("discountRate"));
                    String discountBased = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("discountBased"));

                    Double markup = myCursor
                            .getDouble(myCursor
                                    .getColumnIndexOrThrow("markup"));
                    String markupOn = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("markupOn"));

                    String customer = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("customer"));

                    String priceGroup = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("prcGroup"));

                    String dll = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("cls"));

                    String dv = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("div"));

                    // The promo end date is read as an integer in yyyyMMdd form and stored on the
                    // price.
                    int promoExpireDate = myCursor
                            .getInt(myCursor.getColumnIndexOrThrow("toDate"));

                    String priceClass = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("priceClass"));

                    int fdl = Integer.parseInt(dll);
                    int fdiv = Integer.parseInt(dv);

                    itemPriceTemp = getCustomPrice(account, itemNumber, priceByLoc, price,
                            discountRate, discountBased, markup, markupOn,
                            priceClass,
                            myCursor.getString(myCursor
                                    .getColumnIndexOrThrow("markupType")));

                    priceTemp = itemPriceTemp.getPrice();

                    if (!customer.trim().isEmpty()) {
                        if (fdiv != 0 && fdl != 0) {
                            itemPriceTemp.setPriceSource("Pro/Cust/DivCls");
                        } else if (fdiv != 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Pro/Cust/Div");
                        } else if (fdiv == 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Pro/Cust/Div*AL");
                        }
                    } else if (!priceGroup.trim().isEmpty()) {
                        if (fdiv != 0 && fdl != 0) {
                            itemPriceTemp.setPriceSource("Pro/Grp/Div/Cls");
                        } else if (fdiv != 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Pro/Group/Div");
                        } else if (fdiv == 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Pro/Grp/Div*ALL");
                        }
                    } else {
                        if (fdiv != 0 && fdl != 0) {
                            itemPriceTemp.setPriceSource("Pro/Comp/DivCls");
                        } else if (fdiv != 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Pro/Company/Div");
                        } else if (fdiv == 0 && fdl == 0) {
                            itemPriceTemp.setPriceSource("Pro/Cmp/Div*ALL");
                        }
                    }

                    itemPriceTemp.setPriceCode(account.getPriceclass());
                    itemPriceTemp.setPromoExpireDate(promoExpireDate);

                    if (finalPriceTemp == 0
                            || (bestPrice && priceTemp < finalPriceTemp)) {
                        itemPriceFinal = itemPriceTemp;
                        finalPriceTemp = priceTemp;
                    }

                } while (myCursor.moveToNext());
            }
        } catch (Exception ex) {
            // no division promo price, the empty price is returned
        } finally {
            myCursor.close();
        }
        return itemPriceFinal;
    }

    /**
     * Item-level promo prices from PromoPriceList, chosen in the same order as getCustomerPrice
     * and tagged with the promo end date. Exceptions are logged, and the price kept so far is
     * returned.
     */
    private ItemPrice getPromoPrice(Account account, String itemNumber,
                                    boolean priceByLoc, String uom, String sqty) throws SQLException {

        ItemPrice itemPrice = new ItemPrice();
        ItemPrice itemPriceTemp = new ItemPrice();
        Double priceTemp = 0.0;

        double finalPriceTemp = 0;

        String todaysDate = getTodaysDate();
        String queryString = "SELECT customer,priceGroup,price,priceClass,toDate,discountRate,discountBase,markup,markupOn,markupType from PromoPriceList where company=?"
                + " and priceMatrix=? and currenyCode=? and itemNumber=?"
                + " and uom=? and startQuantity<=" + sqty
                + " and fromDate<=" + todaysDate + " and toDate>=" + todaysDate
                + " and (location=?"
                + " or location='') and (customer=? or priceGroup=?"
                + " or (customer='' and priceGroup='' ))"
                + " order by customer desc, priceGroup desc, location desc, startQuantity desc";

        String[] args = {account.getCompany().trim(), account.getPrcmatix().trim(),
                account.getCrcd().trim(), itemNumber.trim(), uom.trim(),
                priceByLoc ? account.getLocation() : "", account.getCustomer().trim(),
                account.getPrcgroup().trim()};

        boolean bestPrice = account.getBestPrice().equals("Y");
        if (!bestPrice) {
            queryString += " LIMIT " + 1;
        }
        Cursor myCursor = mDb.rawQuery(queryString, args);

        try {
            if (myCursor.moveToFirst()) {
                do {

                    Double price = myCursor.getDouble(myCursor
                            .getColumnIndexOrThrow("price"));
                    Double discountRate = myCursor
                            .getDouble(myCursor
                                    .getColumnIndexOrThrow("discountRate"));
                    String discountBased = myCursor.getString(myCursor
                            .getColumnIndexOrThrow("discountBase"));

                    Double markup = myCursor.getDouble(myCursor
                            .getColumnIndexOrThrow("markup"));
                    String markupOn = myCursor.getString(myCursor
                            .getColumnIndexOrThrow("markupOn"));

                    String customer = myCursor.getString(myCursor
                            .getColumnIndexOrThrow("customer"));

                    String priceGroup = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("priceGroup"));

                    int promoExpireDate = myCursor.getInt(myCursor
                            .getColumnIndexOrThrow("toDate"));

                    String priceClass = myCursor
                            .getString(myCursor
                                    .getColumnIndexOrThrow("priceClass"));

                    itemPriceTemp = getCustomPrice(account, itemNumber, priceByLoc, price,
                            discountRate, discountBased, markup, markupOn,
                            priceClass,
                            myCursor.getString(myCursor
                                    .getColumnIndexOrThrow("markupType")));

                    priceTemp = itemPriceTemp.getPrice();

                    if (!customer.trim().isEmpty()) {
                        itemPriceTemp.setPriceSource("Pro/Cust & Item");
                    } else if (!priceGroup.trim().isEmpty()) {
                        itemPriceTemp.setPriceSource("Pro/Group&Item");
                    } else {
                        itemPriceTemp.setPriceSource("Pro/Comp & Item");
                    }

                    itemPriceTemp.setPromoExpireDate(promoExpireDate);
                    itemPriceTemp.setPriceCode(account.getPriceclass());

                    if (finalPriceTemp == 0
                            || (bestPrice && priceTemp < finalPriceTemp)) {

                        itemPrice = itemPriceTemp;

                        finalPriceTemp = priceTemp;

                    }

                } while (myCursor.moveToNext());
            }
        } catch (Exception ex) {

            Log.w(LOG_TAG, ex);
        } finally {
            myCursor.close();
        }

        return itemPrice;

    }

    /**
     * Turns one price-table row into an ItemPrice. A positive fixed price wins. Otherwise a
     * positive discount rate is applied to a list price, otherwise a positive markup is applied to
     * a cost, and otherwise the row's price class selects a list-price column. The price, line
     * price and discount are all rounded through priceFormat.
     */
    private ItemPrice getCustomPrice(Account account, String itemNumber,
                                     boolean priceByLoc, Double price, Double discountRate,
                                     String discountBased, Double markup, String markupOn,
                                     String priceClass, String markupType) {
        ItemPrice itemPrice = new ItemPrice();
        Double priceTemp = 0.0;
        Double linePriceTemp = 0.0;
        Double discountRateTemp = 0.0;

        if (price > 0) {
            priceTemp = price;
            linePriceTemp = price;
        } else if (discountRate > 0) {

            // Discount base "S" discounts the base listprice column and "L" the account's
            // price-level column. For example, list 20.00 with rate 0.10 gives a price of 18.00, a
            // line price of 20.00 and a discount of 0.10. Any other base records the rate but
            // leaves the price at 0.
            if (discountBased.trim().equals("S")) {
                linePriceTemp = getListPrice(account, itemNumber, priceByLoc, true);
                priceTemp = linePriceTemp * (1 - discountRate);
                discountRateTemp = discountRate;

            } else if (discountBased.trim().equals("L")) {

                linePriceTemp = getListPrice(account, itemNumber, priceByLoc, false);
                priceTemp = linePriceTemp * (1 - discountRate);

                discountRateTemp = discountRate;

            } else {

                discountRateTemp = discountRate;

            }
        } else if (markup > 0) {

            // The cost the markup applies to is chosen by markupOn: L last, A average (cost
            // column), O other, S standard, M market, X sales-rep cost. Any other code leaves it
            // at 0.
            Inventory inven = getInventory(account.getCompany().trim(), account
                            .getLocation()
                            .trim(),
                    itemNumber);

            if (markupOn.trim().equals("L")) {
                priceTemp = inven.getLcost();
            } else if (markupOn.trim().equals("A")) {
                priceTemp = inven.getCost();
            } else if (markupOn.trim().equals("O")) {
                priceTemp = inven.getOcost();
            } else if (markupOn.trim().equals("S")) {
                priceTemp = inven.getStdcost();
            } else if (markupOn.trim().equals("M")) {
                priceTemp = inven.getMarketCost();
            } else if (markupOn.trim().equals("X")) {
                priceTemp = inven.getSalemanCost();
            }

            // For a cost of 10 and a markup of 0.25: "%" gives 10 × 1.25 = 12.50, "M" gives 10 /
            // 0.75 = 13.33, and "D" gives 10 + 25 = 35.00. Any other type leaves the cost as the
            // price.
            if (markupType.trim().equals("%")) {
                priceTemp = priceTemp * (1 + markup);
            } else if (markupType.trim().equals("M")) {
                priceTemp = priceTemp / (1 - markup);
            } else if (markupType.trim().equals("D")) {
                priceTemp = priceTemp + (markup * 100);
            }

            linePriceTemp = priceTemp;

        } else {

            // Price class "0" means no price; any other class temporarily replaces the account's
            // class so getListPrice reads that column, and the account's own class is restored
            // right after.
            if (priceClass.trim().equals("0")) {

                priceTemp = 0.0;

            } else {

                String accountPriceClass = account.getPriceclass();
                account.setPriceclass(priceClass);
                priceTemp = getListPrice(account, itemNumber, priceByLoc, false);
                account.setPriceclass(accountPriceClass);

            }

            linePriceTemp = priceTemp;
        }

        // Each value goes through priceFormat and back through Double.valueOf, so the stored
        // numbers carry the format's rounding.
        itemPrice.setLinePrice(Double.valueOf(priceFormat.format(linePriceTemp)));
        itemPrice.setLineDiscount(Double.valueOf(priceFormat.format(discountRateTemp)));
        itemPrice.setPrice(Double.valueOf(priceFormat.format(priceTemp)));

        return itemPrice;
    }

    /**
     * Reads the six cost figures of one item at one location from Inventory, for the markup
     * pricing in getCustomPrice; only the first row is used.
     */
    private Inventory getInventory(String company, String location,
                                   String item) throws SQLException {

        String itemNumber = item.trim();
        Inventory inventory = new Inventory();
        Cursor cursor = mDb.query(true, "Inventory",
                new String[]{"cost", "lastCost",
                        "otherCost", "salesRepCost",
                        "marketCost", "stdCost"},
                "company = ? and location = ? and itemNumber = ?",
                new String[]{company.trim(), location.trim(), itemNumber},
                null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();

            Double cost = cursor.getDouble(cursor
                    .getColumnIndexOrThrow("cost"));

            inventory.setCost(cost);

            Double lCost = cursor.getDouble(cursor
                    .getColumnIndexOrThrow("lastCost"));

            inventory.setLcost(lCost);

            Double oCost = cursor.getDouble(cursor
                    .getColumnIndexOrThrow("otherCost"));

            inventory.setOcost(oCost);

            Double sdCost = cursor.getDouble(cursor
                    .getColumnIndexOrThrow("stdCost"));

            inventory.setStdcost(sdCost);

            Double saleCost = cursor.getDouble(cursor
                    .getColumnIndexOrThrow("salesRepCost"));

            inventory.setSalemanCost(saleCost);

            Double marketCost = cursor.getDouble(cursor
                    .getColumnIndexOrThrow("marketCost"));

            inventory.setMarketCost(marketCost);

            cursor.close();
        }

        return inventory;
    }

    /**
     * Today's date in yyyyMMdd form, in the device's default time zone, for comparing against the
     * date columns of the price tables.
     */
    private String getTodaysDate() {
        String defaultFormat = "yyyyMMdd";
        final String dateFormat = defaultFormat;
        final SimpleDateFormat sdf = new SimpleDateFormat(dateFormat,
                Locale.US);
        Long currentTime = System.currentTimeMillis();
        String todaysDate = sdf.format(currentTime);

        return todaysDate;
    }

    private void deleteInactiveItems() {
        // When the allowInactiveItem resource is "True", only superseded products (status 'S') are
        // removed and inactive ones stay listed; otherwise both statuses are removed. MATCH with
        // the status column on its left searches only that column.
        if (mCtx.getResources().getString(R.string.allowInactiveItem).trim()
                .equals("True")) {
            // DELETE an item if it is Superseded in Product table (status = 'S')
            mDb.execSQL("DELETE from " + FTS_VIRTUAL_TABLE
                    + " where status MATCH 'S'");
        } else {
            // DELETE an item if it is Inactive in Product table (status = 'I')
            mDb.execSQL("DELETE from " + FTS_VIRTUAL_TABLE
                    + " where status MATCH 'I'");
            // DELETE an item if it is Superseded in Product table (status =
            // 'S')
            mDb.execSQL("DELETE from " + FTS_VIRTUAL_TABLE
                    + " where status MATCH 'S'");
        }
    }

    /**
     * Tells whether the item is stocked at the location, by querying the ProductByLoc view with a
     * MATCH on company and item tokens and then exact item and location tests. Dashes and quotes
     * in the item number become spaces for the MATCH text only, while the exact test uses the item
     * as passed.
     */
    public boolean checkReorderItemExist(String company, String item, String location) {
        String searchText = item.trim();
        searchText = searchText.trim().replaceAll("-", " ").trim()
                .replaceAll("\"", " ");
        Cursor cursor = null;

        String queryString = "SELECT * FROM " + ProductDb.PRODUCT_BYLOC
                + " WHERE company Match ? and itemNumber=? and location=?";
        String[] args = {company.trim() + " " + "itemNumber:" + searchText.trim(),
                item, location.trim()};
        cursor = mDb.rawQuery(queryString, args);
        Log.v(LOG_TAG, "query is " + queryString);
        boolean exists = (cursor != null && cursor.getCount() > 0);
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * Finds products whose text matches the company and UPC terms and returns item number, bcItem
     * and bcPcs. The cursor stays open on its first row when there is one, and the caller must
     * close it.
     */
    public Cursor getBCItem(String upc, String company) {
        String queryString = "SELECT docid as _id, " + KEY_ITEM + ","
                + KEY_BCITEM + "," + KEY_BCPCS + " FROM "
                + FTS_VIRTUAL_TABLE + " WHERE " + KEY_SEARCH + " MATCH ?";

        Cursor cursor = null;
        Log.v(LOG_TAG, "query is " + queryString);
        cursor = mDb.rawQuery(queryString,
                new String[]{"company:" + company + " upc:" + upc});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }

        return cursor;

    }

    // insert the data into temporary table SalesDetailListTemp
    private void insertSalesDetailDataIntoTempDb(Account account) {
        mDb.execSQL("DELETE FROM SalesDetailListTemp");

        if (partialProductSync) {
            // With partial sync, rows are grouped by productDocId so each product yields one row
            // carrying its newest invoice date.
            String queryString = "SELECT MAX(SalesDetailList.invoiceDate) as invoiceDate"
                    + ",SalesDetailList.productDocId"
                    + ",SalesDetailList.company"
                    + ",SalesDetailList.customer"
                    + ",SalesDetailList.shipTo"
                    + ",SalesDetailList.item"
                    + " FROM SalesDetailList"
                    + " where SalesDetailList.company=?"
                    + " and SalesDetailList.customer=?"
                    + " and SalesDetailList.shipTo=?"
                    + " group by productDocId";

            // The rows of this query are copied into SalesDetailListTemp
            Cursor cursor = mDb.rawQuery(queryString, new String[]{account.getCompany(),
                    account.getCustomer(), account.getShipto()});
            Log.v(LOG_TAG, "query " + queryString);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // All inserts run in one transaction, which is committed only after the loop
                // finishes.
                mDb.beginTransaction();
                do {

                    int invoiceDate = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow("invoiceDate"));
                    String defaultProductDocId = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("productDocId"));
                    String defaultCompany = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("company"));
                    String defaultCustomer = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("customer"));
                    String defaultShipTo = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("shipTo"));
                    String defaultItem = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("item"));


                    Log.v(LOG_TAG,  "invDate=" + invoiceDate + " productDocid =" +  defaultProductDocId);

                    StringBuilder sb = new StringBuilder();
                    sb.append("INSERT OR REPLACE INTO SalesDetailListTemp");
                    sb.append(" (");
                    sb.append("invoiceDate");
                    sb.append(",");
                    sb.append("productDocId");
                    sb.append(",");
                    sb.append("company");
                    sb.append(",");
                    sb.append("customer");
                    sb.append(",");
                    sb.append("shipTo");
                    sb.append(",");
                    sb.append("item");
                    sb.append(") ");
                    sb.append(" VALUES(?,?,?,?,?,?)");


                    // Now compile our prepared statement.
                    String statement = sb.toString();
                    // A statement is compiled and closed for each copied row; INSERT OR REPLACE
                    // lets a repeated key overwrite the earlier row.
                    SQLiteStatement stmt = mDb.compileStatement(statement);

                    // bind the db field
                    stmt.bindLong(1, invoiceDate);
                    stmt.bindString(2, defaultProductDocId);
                    stmt.bindString(3, defaultCompany);
                    stmt.bindString(4, defaultCustomer);
                    stmt.bindString(5, defaultShipTo);
                    stmt.bindString(6, defaultItem);

                    stmt.executeInsert();
                    stmt.close();

                } while (cursor.moveToNext());

                mDb.setTransactionSuccessful();
                mDb.endTransaction();
            }
            cursor.close();
        } else {
            // Without partial sync, rows are grouped by company, customer, ship-to and item, and
            // the product docid is stored empty, since getQueryString joins this path on item
            // number instead.
            String queryString = "SELECT MAX(SalesDetailList.invoiceDate) as invoiceDate"
                + ",SalesDetailList.company"
                + ",SalesDetailList.customer"
                + ",SalesDetailList.shipTo"
                + ",SalesDetailList.item"
                + " FROM SalesDetailList"
                + " where SalesDetailList.company=?"
                + " and SalesDetailList.customer=?"
                + " and SalesDetailList.shipTo=?"
                + " group by SalesDetailList.company"
                + ",SalesDetailList.customer"
                + ",SalesDetailList.shipTo"
                + ",SalesDetailList.item";

            // The rows of this query are copied into SalesDetailListTemp
            Cursor cursor = mDb.rawQuery(queryString, new String[]{account.getCompany(),
                    account.getCustomer(), account.getShipto()});
            Log.v(LOG_TAG, "query " + queryString);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mDb.beginTransaction();
                do {

                    int invoiceDate = cursor
                            .getInt(cursor
                                    .getColumnIndexOrThrow("invoiceDate"));
                    String defaultProductDocId = "";
                    String defaultCompany = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("company"));
                    String defaultCustomer = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("customer"));
                    String defaultShipTo = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("shipTo"));
                    String defaultItem = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow("item"));

                    Log.v(LOG_TAG,  "invDate=" + invoiceDate + " item=" + defaultItem);

                    StringBuilder sb = new StringBuilder();
                    sb.append("INSERT OR REPLACE INTO SalesDetailListTemp");
                    sb.append(" (");
                    sb.append("invoiceDate");
                    sb.append(",");
                    sb.append("productDocId");
                    sb.append(",");
                    sb.append("company");
                    sb.append(",");
                    sb.append("customer");
                    sb.append(",");
                    sb.append("shipTo");
                    sb.append(",");
                    sb.append("item");
                    sb.append(") ");
                    sb.append(" VALUES(?,?,?,?,?,?)");


                    // Now compile our prepared statement.
                    String statement = sb.toString();
                    SQLiteStatement stmt = mDb.compileStatement(statement);

                    // bind the db field
                    stmt.bindLong(1, invoiceDate);
                    stmt.bindString(2, defaultProductDocId);
                    stmt.bindString(3, defaultCompany);
                    stmt.bindString(4, defaultCustomer);
                    stmt.bindString(5, defaultShipTo);
                    stmt.bindString(6, defaultItem);

                    stmt.executeInsert();
                    stmt.close();

                } while (cursor.moveToNext());

                mDb.setTransactionSuccessful();
                mDb.endTransaction();
            }
            cursor.close();
        }
    }
}
