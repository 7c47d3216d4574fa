/*
 * Keeps a local SQLite table that links company, item and unit of measure to a UPC. It loads that
 * table in bulk from a JSON array and resolves a scanned UPC back to an item and unit. After
 * open() sets mDb, loadBulkData inserts each Gson-parsed element through one reused statement in a
 * single transaction and reports the count to sync history. getProductUPCObject reads this table,
 * then opens a ProductDb to check the found unit against the product's unit list. When the unit is
 * not listed, it falls back to the product's own unit.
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
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.objects.ProductUPC;

import java.io.IOException;
import java.util.ArrayList;

public class ProductUPCListDb {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_COMPANY= "company";
    public static final String KEY_ITEM= "item";
    public static final String KEY_UOM= "uom";
    public static final String KEY_UPC= "upc";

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

    private static final String LOG_TAG = "ProductUPCListDb";
    public static final String SQLITE_TABLE = "ProductUPCList";

    private final Context mCtx;

    /**
     * Uniqueness is on company, item and uom, not on upc, so the same UPC can appear on several
     * rows. Loading a row with an existing key replaces that row.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE if not exists " + SQLITE_TABLE + " (" +
                    KEY_ROWID + " integer PRIMARY KEY autoincrement," +
                    KEY_COMPANY + "," +
                    KEY_ITEM + "," +
                    KEY_UOM + "," +
                    KEY_UPC + "," +

                    KEY_EXTRA1 + "," +
                    KEY_EXTRA2 + "," +
                    KEY_EXTRA3 + "," +
                    KEY_EXTRA4 + "," +
                    KEY_EXTRA5 + "," +
                    KEY_EXTRA6 + "," +
                    KEY_EXTRA7 + "," +
                    KEY_EXTRA8 + "," +
                    KEY_EXTRA9 + "," +
                    KEY_EXTRA10 + ", " +
                    "UNIQUE (" + KEY_COMPANY + "," + KEY_ITEM + "," + KEY_UOM+ "));";

    private MyDatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private MyPreferences myPreferences;

    public ProductUPCListDb(Context context){
        this.mCtx= context;
        this.myPreferences = new MyPreferences(context);
    }

    public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table with all its rows and recreates it empty, whatever the two versions are.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }

    public ProductUPCListDb open() throws SQLException {

        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;

    }

    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public boolean deleteAllItem() {
        return mDb.delete(SQLITE_TABLE, null,null) > 0;
    }

    public  String loadBulkData( JsonReader reader) {

        String retVal = "";
        Gson gson = new Gson();
        // Extra columns are not listed, so a row replaced by REPLACE ends up with them null.
        String statement = "INSERT OR REPLACE into ProductUPCList(company,item,uom,upc) VALUES(?,?,?,?)";

        SQLiteStatement insertStmt = mDb.compileStatement(statement);
        int counter=0;
        // The transaction begins before the try, so the endTransaction in finally always matches a
        // transaction that was actually started.
        mDb.beginTransaction();
        try {
            reader.beginArray();

            while (reader.hasNext()) {
                counter++;
                ProductUPC objData= gson.fromJson(reader, ProductUPC.class);

                insertStmt.bindString(1,objData.getCompany() );
                insertStmt.bindString(2,objData.getItem());
                insertStmt.bindString(3,objData.getUom());
                insertStmt.bindString(4,objData.getUpc());
                insertStmt.execute();
            }
            mDb.setTransactionSuccessful();

            reader.endArray();
            retVal = "True";
            Log.v(LOG_TAG, "Done");

            S2kUtility.startWriteSyncHistoryService("ProductUPCList","End",counter,false,mCtx);
        }
        catch (IOException e) {
            // On a read failure the method returns "", logs Error with the count reached, and sets
            // the product sync success flag false. Any runtime exception escapes, and finally
            // rolls back the rows.
            Log.w(LOG_TAG, "e.");
            S2kUtility.startWriteSyncHistoryService("ProductUPCList","Error",counter,false,mCtx);
            myPreferences.setProductSyncSuccess(false);
            e.printStackTrace();

        }
        finally {
            mDb.endTransaction();
            insertStmt.close();
        }
        return  retVal;
    }

    /**
     * Returns a ProductUPC holding the item and uom of the first row with this company and UPC.
     * With no match, it is the new ProductUPC left untouched. String.valueOf turns a null argument
     * into the text "null", which is then searched for literally.
     */
    public ProductUPC getProductUPCObject(String company, String pUpc) {
        String sql = "SELECT item,uom FROM ProductUPCList WHERE company= ? and upc=?";

        ProductUPC productUpc= new ProductUPC();

        Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(company), String.valueOf(pUpc)});
        // If several rows share the UPC, for example one per unit, only the first row the query
        // returns is used.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            productUpc.setItem(cursor.getString(cursor.getColumnIndexOrThrow("item")));
            productUpc.setUom(cursor.getString(cursor.getColumnIndexOrThrow("uom")));
        }
        // The cursor is closed before ProductDb is opened, so it is released even when the product
        // check below runs.
        if (cursor != null) cursor.close();

        //if there's a upc.item, check if the uom is part of the uomlist of  Product.
        if (!productUpc.getItem().isEmpty()){

            // The product is looked up under the company stored in preferences, not the company
            // argument passed in.
            ProductDb productDb = new ProductDb(mCtx);
            productDb.open();
            Product product = productDb.getInfo(myPreferences.getCompany(),productUpc.getItem());
            productDb.close();

            ArrayList<ProductUOM> uomlist = product.getUomList() ;

            boolean isfound= false;
            // The match ignores case, so a UPC unit of "cs" is accepted when the product lists
            // "CS". If no listed unit matches, e.g. "BX" against "EA" and "CS", the result takes
            // the value of product.getUom() instead.
            for (ProductUOM punit:uomlist){
                if (punit.getUom().equalsIgnoreCase(productUpc.getUom())){
                    isfound = true;
                    break;
                }
            }
            if (!isfound) productUpc.setUom(product.getUom());
        }

        return productUpc;
    }


}
