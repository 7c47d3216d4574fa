/*
 * Stores scanned catch-weight cartons in one local SQLite table for four scan workflows:
 * LoadVerification, TruckTransfer, ReturnToWarehouse and PhysicalCount. Each row stores the
 * workflow name in the type column. While scanning is in progress, the cart id column holds a
 * placeholder of "@" plus that name, and updateCart later swaps the placeholder for a real cart
 * id. Call open() before any other instance method, because every query uses the mDb it sets, and
 * call close() when done. The static onCreate and onUpgrade take the database as a parameter and
 * need no instance.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;

import java.util.ArrayList;

	public class LoadVerificationCartonDb {
		public static final String KEY_ROWID = "rowId";
		public static final String KEY_CMP = "company";
		public static final String KEY_ITEM = "itemNo";
		public static final String KEY_CARTON  ="cartonNum";
		public static final String KEY_UPC = "upc";
		public static final String KEY_DATE= "date";
		public static final String KEY_DATETYPE = "dateType";
		public static final String KEY_SERIALNO = "serialNo";
		public static final String KEY_QTY = "qty";
		public static final String KEY_WEIGHT = "weight";
		public static final String KEY_TIMESTAMP = "timeStamp";
		public static final String KEY_CARTID= "cartId";
		public static final String KEY_TYPE = "type";
		public static final String KEY_CUSTOMER = "customer";
		public static final String KEY_SHIPTO = "shipto";
		public static final String KEY_RETURNREASON = "returnReason";
		public static final String KEY_EXPIRYDATE = "expiryDate";

		private static final String LOG_TAG = "LoadVerificationCatchWeightDb";
		public static final String SQLITE_TABLE = "LoadVerificationCatchWeight";

		//A)this.mCtx is the caller's context passed in,
		//create MyDatabaseHelper for open() method, 
		private final Context mCtx;
		private MyDatabaseHelper mDbHelper;
		private SQLiteDatabase mDb;
		private MyPreferences myPre;
		/**
		 * Only rowId has a declared type, so SQLite keeps each value as it was bound: qty and
		 * weight from insertCatchWeightInfo as REAL, the rest as TEXT. The UNIQUE clause names
		 * only rowId, which inserts never bind, so INSERT OR REPLACE never replaces a row and each
		 * call adds a new one.
		 */
		private static final String DATABASE_CREATE = 
			"CREATE TABLE if not exists " + SQLITE_TABLE + " ( " +
			KEY_ROWID + " integer PRIMARY KEY autoincrement," +
			KEY_CMP + "," +
			KEY_ITEM + "," +
			KEY_CARTON + "," +
			KEY_UPC + "," +
			KEY_DATE + "," +
			KEY_DATETYPE + "," +
			KEY_SERIALNO + "," +
			KEY_QTY + "," +
			KEY_WEIGHT + "," +
			KEY_TIMESTAMP + "," +
			KEY_CARTID+ "," +		
			KEY_TYPE + "," +
			KEY_CUSTOMER + "," +
			KEY_SHIPTO + "," +
			KEY_RETURNREASON + "," +
			KEY_EXPIRYDATE  + 
			", UNIQUE (" + KEY_ROWID +"))";

		/**
		 * Only stores the context and builds preferences; the database stays unopened until open()
		 * is called.
		 */
		public LoadVerificationCartonDb(Context ctx) {
			this.mCtx = ctx;
			myPre = new MyPreferences(mCtx);
		}

		public static void onCreate(SQLiteDatabase db) {
			Log.v(LOG_TAG, DATABASE_CREATE);
			db.execSQL(DATABASE_CREATE);	
		}

		/**
		 * Any version change drops the table and recreates it empty, so scanned rows still waiting
		 * for a cart are lost.
		 */
		public static void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			Log.v(LOG_TAG, "Upgrading database from version" + oldVersion+ "to"+newVersion 
				+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS "+SQLITE_TABLE);
			onCreate(db);
		}

		/*
		 * B) Pre-Implement open()
		 *  When open() is called, we open a real SQLite database 
		 *  using the database helper declared above.
		 *
		 */
		public LoadVerificationCartonDb open() throws SQLException {
			// Each call builds a new helper, and close() closes only the most recent one.
			mDbHelper = new MyDatabaseHelper(mCtx);
			mDb = mDbHelper.getWritableDatabase();
			return this;
		}

		public void close() {
			if (mDbHelper != null) {
				mDbHelper.close();
			}
		}

		/**
		 * Binds sixteen values in the order of the column list. Position 10 is the timeStamp
		 * column, so it receives the S2kUtility.generateCartId() value, and position 11 (cartId)
		 * receives the workflow placeholder.
		 */
		public void insertCatchWeightInfo(CatchWeightInfo cwInfo, String type) {
			SQLiteStatement insertStmt = null;
			//the string to be used as insert statement 
			String INSERT=" INSERT OR REPLACE INTO "+SQLITE_TABLE
			+" ("+KEY_CMP+
			","+KEY_ITEM+
			","+KEY_CARTON+
			","+KEY_UPC+
			","+KEY_DATE+
			","+KEY_DATETYPE+
			","+KEY_SERIALNO+
			","+KEY_QTY+
			","+KEY_WEIGHT+
			","+KEY_TIMESTAMP+
			","+KEY_CARTID+
			","+KEY_TYPE+
			","+KEY_CUSTOMER+
			","+KEY_SHIPTO+
			","+KEY_RETURNREASON+
			","+KEY_EXPIRYDATE+")"+
			" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Any exception, including the IllegalArgumentException that bindString throws for a
			// null field, skips setTransactionSuccessful. endTransaction then rolls back, and the
			// caller gets no signal that the row was not stored.
			try{
				mDb.beginTransaction();
				//Set the stmt for insert in PDA db
				insertStmt = mDb.compileStatement(INSERT);
				//insert the values into stmt
				insertStmt.bindString(1, cwInfo.getCompany());
				insertStmt.bindString(2, cwInfo.getItem());
				insertStmt.bindString(3, cwInfo.getCartonNo());
				insertStmt.bindString(4, cwInfo.getUpc());
				insertStmt.bindString(5, cwInfo.getDate());
				insertStmt.bindString(6, cwInfo.getDateType());
				insertStmt.bindString(7, cwInfo.getSerialNo());
				insertStmt.bindDouble(8, cwInfo.getTotalQty());
				insertStmt.bindDouble(9, cwInfo.getTotalWeight());
				insertStmt.bindString(10, S2kUtility.generateCartId());
				// If type matches none of the four names, position 11 stays unbound and SQLite
				// stores NULL. That row then matches no placeholder or cart id filter in this
				// class.
				if (type.trim().equalsIgnoreCase("LoadVerification")){
					insertStmt.bindString(11, "@LoadVerification");
				}else if (type.trim().equalsIgnoreCase("TruckTransfer")){
					insertStmt.bindString(11, "@TruckTransfer");
				}else if (type.trim().equalsIgnoreCase("ReturnToWarehouse")){
					insertStmt.bindString(11, "@ReturnToWarehouse");
				}else if (type.trim().equalsIgnoreCase("PhysicalCount")){
					insertStmt.bindString(11, "@PhysicalCount");
				}			
				insertStmt.bindString(12, type);
				insertStmt.bindString(13, cwInfo.getCustomer());
				insertStmt.bindString(14, cwInfo.getShipto());				
				insertStmt.bindString(15, cwInfo.getReturnReason());
				insertStmt.bindString(16, cwInfo.getExpiryDate());		
				//insert data into the database
				insertStmt.execute();
				mDb.setTransactionSuccessful();
			} catch (Exception ex) {
			} finally {
				mDb.endTransaction();
				if (insertStmt != null) {
					insertStmt.close();
				}
			}	
		}
		
		public boolean duplicatedScanCheck(String cartonNo, String type){
			String query = "";
			if (type.trim().equalsIgnoreCase("PhysicalCount")){
				query = "SELECT * FROM " +SQLITE_TABLE+" WHERE "+
				KEY_CARTON+"=? "+"AND "+
				KEY_TYPE+"=? " + "AND "+
				KEY_CARTID+" = " + "'@PhysicalCount'";
			}else{
				query = "SELECT * FROM " +SQLITE_TABLE+" WHERE "+
				KEY_CARTON+"=? " +"AND "+
				KEY_TYPE+"=? ";	
			}
			
			Log.v(LOG_TAG, "query is "+ query);
			Cursor mCursor = null;
			boolean isDuplicatedScan = false;
			// String.valueOf turns a null cartonNo into the text "null", so that call searches for
			// the literal carton "null".
			mCursor = mDb.rawQuery(query, new String[]{String.valueOf(cartonNo), type});
			if (mCursor != null && mCursor.getCount() > 0) {
				isDuplicatedScan = true;
			}
			mCursor.close();
		return isDuplicatedScan;
		}
		
		
		/**
		 * Removes only LoadVerification rows still under their placeholder; finalized carts and
		 * the other workflows are left intact.
		 */
		public void deleteAllData() {
			mDb.execSQL("DELETE FROM " +SQLITE_TABLE+" WHERE "+
					KEY_CARTID+" = " + "'@LoadVerification'");
		}
		
		public void updateCart(String cartId, String type){
			String query ="UPDATE "+SQLITE_TABLE+ " SET "+KEY_CARTID+
					"=?"+
					" WHERE "+KEY_CARTID+
					"=?";
			
			// temporary cart id used while scanning, empty when the type is unknown
			String currentCartId = "";
			if (type.trim().equalsIgnoreCase("TruckTransfer"))
			{
				currentCartId = "@TruckTransfer";
			}else if(type.trim().equalsIgnoreCase("LoadVerification")){
				currentCartId = "@LoadVerification";
			}else if(type.trim().equalsIgnoreCase("ReturnToWarehouse")){
				currentCartId = "@ReturnToWarehouse";
			}else if(type.trim().equalsIgnoreCase("PhysicalCount")){
				currentCartId = "@PhysicalCount";
			}
			// For an unknown type the placeholder is "", which matches only rows whose cart id is
			// the empty string, never NULL ones.
			mDb.execSQL(query, new Object[]{String.valueOf(cartId), currentCartId});
		}
		
		/**
		 * Counts matching rows, not their qty or weight, and returns that count as a double. The
		 * info argument is compared with the itemNo column. For example, three pending
		 * LoadVerification scans of one item return 3.0.
		 */
		public double getCartonInfoCount(String info, String type){
			String query = "SELECT * FROM " +SQLITE_TABLE+" WHERE "+
					KEY_ITEM+"=? "+"AND "+
					KEY_TYPE+"=? " +"AND "+
					KEY_CARTID+" = ?";
			String cartId = "";
			if (type.trim().equalsIgnoreCase("TruckTransfer"))	{
				cartId = "@TruckTransfer";
			}else if (type.trim().equalsIgnoreCase("LoadVerification")){
				cartId = "@LoadVerification";
			}else if (type.trim().equalsIgnoreCase("ReturnToWarehouse")){
				cartId = "@ReturnToWarehouse";
			}else if (type.trim().equalsIgnoreCase("PhysicalCount")){
				cartId = "@PhysicalCount";
			}
			
			Cursor resultCurcor = null;
			double orderRowCount = 0;
			resultCurcor = mDb.rawQuery(query, new String[]{String.valueOf(info), type, cartId});
			// With no match the count stays 0.
			if (resultCurcor != null && resultCurcor.getCount()>0){
				orderRowCount = resultCurcor.getCount();
			}				
			if (resultCurcor != null) {
				resultCurcor.close();
			}
			return orderRowCount;
		}

		public ArrayList<CatchWeightInfo> getCatchWeightInfoArray(String company, String item, String type, 
				String cartId, String customer, String shipto, String reason, String expiryDate){
			ArrayList<CatchWeightInfo> resultList = new ArrayList<CatchWeightInfo>();
			String query = null;
			String[] args;
						
			// An empty cartId means the pending scans under the placeholder; a non-empty one reads
			// a finalized cart as given. A null cartId throws here.
			if (cartId.trim().isEmpty()){
				if (  type.trim().equalsIgnoreCase("TruckTransfer")){
					cartId ="@TruckTransfer";
				}else if (  type.trim().equalsIgnoreCase("ReturnToWarehouse")){
					cartId ="@ReturnToWarehouse";
				}else if ( type.trim().equalsIgnoreCase("LoadVerification")){
					cartId ="@LoadVerification";
				}else if ( type.trim().equalsIgnoreCase("PhysicalCount")){
					cartId ="@PhysicalCount";
				}							
			}			
			query = "SELECT "+
					KEY_ROWID+","+
					KEY_CMP+","+
					KEY_ITEM+","+
					KEY_CARTON+","+
					KEY_UPC+","+
					KEY_DATE+","+
					KEY_DATETYPE+","+
					KEY_SERIALNO+","+
					KEY_QTY+","+
					KEY_WEIGHT+","+					
					KEY_CUSTOMER+","+
					KEY_SHIPTO+","+
					KEY_RETURNREASON+","+
					KEY_EXPIRYDATE+
					" FROM " +SQLITE_TABLE+" WHERE "+
					KEY_CMP+"=? " + "AND "+
					KEY_ITEM+"=? "+"AND "+
					KEY_CARTID +"=? " +"AND "+
					KEY_TYPE+"=?";
			
			// Return-to-warehouse rows are split further by customer, ship-to, return reason and
			// expiry date. That is why four extra placeholders and four extra arguments are
			// appended, in the same order.
			if (type.trim().equalsIgnoreCase("ReturnToWarehouse")){
				query+=" AND "+
				KEY_CUSTOMER+"=? AND "+
				KEY_SHIPTO+"=? AND "+
				KEY_RETURNREASON+"=? AND "+
				KEY_EXPIRYDATE+"=?";
				// String.valueOf turns any null argument into the text "null", which then must
				// match that literal text.
				args = new String[]{String.valueOf(company), String.valueOf(item), cartId, type,
						String.valueOf(customer), String.valueOf(shipto), String.valueOf(reason), String.valueOf(expiryDate)};
			} else {
				args = new String[]{String.valueOf(company), String.valueOf(item), cartId, type};
			}
			Log.v(LOG_TAG, "query is "+query);
			Cursor mCursor= null;
			mCursor = mDb.rawQuery(query, args);
			
			// The do-while is safe only because getCount() > 0 guarantees moveToFirst lands on a
			// row.
			if (mCursor!= null && mCursor.getCount()>0) {
				mCursor.moveToFirst();
				do{
					CatchWeightInfo cw = new CatchWeightInfo();
					// The row id is kept as text; deleteCatchWeightInfo and updateCatchWeightInfo
					// bind it back through String.valueOf.
					cw.setRowId(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ROWID)));
					cw.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CMP)));
					cw.setItem(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ITEM)));
					cw.setCartonNo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CARTON)));
					cw.setUpc(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_UPC)));
					cw.setDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DATE)));
					cw.setDateType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DATETYPE)));
					cw.setSerialNo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SERIALNO)));
					cw.setTotalQty(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_QTY)));
					cw.setTotalWeight(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_WEIGHT)));
					cw.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CUSTOMER)));
					cw.setShipto(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_SHIPTO)));
					cw.setReturnReason(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_RETURNREASON)));
					cw.setExpiryDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_EXPIRYDATE)));
					resultList.add(cw);
				}while(mCursor.moveToNext());
			}
			if (mCursor != null) {
				mCursor.close();
			}
		return resultList;	
		}
		
		/**
		 * Deletes exactly the one row whose id the object carries, whatever its type or cart.
		 */
		public void deleteCatchWeightInfo(CatchWeightInfo info){			
			String query = "DELETE FROM " +SQLITE_TABLE+ " WHERE "+
					KEY_ROWID+"=?";			
			Log.v(LOG_TAG, "query is "+query);
			mDb.execSQL(query, new Object[]{String.valueOf(info.getRowId())});
		}
		
		public void updateCatchWeightInfo(CatchWeightInfo info){			
			// Weight and qty are written into the SQL as Java's double text, for example
			// "weight=12.5,qty=2.0"; only the row id is bound.
			String query = "UPDATE "+SQLITE_TABLE+ " SET "+
					 KEY_WEIGHT+"="+info.getTotalWeight()+","+
					KEY_QTY+"="+info.getTotalQty() +
					" WHERE "+KEY_ROWID+
					"=?";
			mDb.execSQL(query, new Object[]{String.valueOf(info.getRowId())});
		}
		
		/**
		 * Finds rows by the old return reason and expiry date and writes the new reason, expiry
		 * and quantity from od. Every matching row gets the same quantity, so several scans
		 * sharing these keys would each carry od's quantity.
		 */
		public void updateReturnReasonExpiryDateQtyForCarton(OrderDetail od, String oldReturnReason, String oldExpiryDate){
		
			String query = "UPDATE " +SQLITE_TABLE +" SET "+
			KEY_RETURNREASON  +"=?,"+
			KEY_EXPIRYDATE +"=?,"+
			KEY_QTY +"=? "+
			"WHERE "+KEY_CMP+"=? "+
					 "AND "+
					 KEY_ITEM+"=? "+
					 "AND "+
					 KEY_CARTID+"=\'"+"@ReturnToWarehouse"+"\' "+
					  "AND "+
					 KEY_TYPE+"=\'"+"ReturnToWarehouse"+"\' "+
					 "AND "+
					 KEY_CUSTOMER+"=? " +
			 		"AND "+
			 		KEY_SHIPTO+"=? "+
			 		"AND "+
					 KEY_RETURNREASON+"=? "+
			  "AND "+
			KEY_EXPIRYDATE+"=?";			
			Log.v(LOG_TAG, "query= "+query);
			// Argument order must follow the placeholders: the three SET values first, then
			// company, item, customer, ship-to, old reason and old expiry.
			mDb.execSQL(query, new Object[]{
					String.valueOf(od.getCreditReasonCode()),
					String.valueOf(od.getExpiryDate()),
					String.valueOf(od.getQuantity()),
					String.valueOf(od.getCompany()),
					String.valueOf(od.getItemNumber()),
					String.valueOf(od.getCustomer()),
					String.valueOf(od.getShipto()),
					String.valueOf(oldReturnReason),
					String.valueOf(oldExpiryDate)});
		}
	}
