/*
 * Keeps a customer's open receivables in an SQLite FTS3 virtual table and serves them for display
 * and payment selection. The table is filled either by streaming a JSON sync response through
 * loadBulkData, which wipes all rows first, or by syncCustOpenARUpdateData, which replaces one
 * customer's rows. open() must run before any other instance method, because they all share the
 * mDb handle it sets, and close() releases it. A payment is built in steps: payNow stores an
 * amount in selectedAmount, getPaymentTotal and getDetails read back the rows whose selectedAmount
 * is not the text '0.00', and updateInvoices moves those amounts into paid and due and clears the
 * selection.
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
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.objects.OpenARInfo;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OpenReceivableDb {
    public static final String KEY_CMP = "company";
    public static final String KEY_CUST = "customer";
    public static final String KEY_ORDER = "orderNumber";
    public static final String KEY_INVOICE = "invoiceNo";
    public static final String KEY_FILESEQ = "fileSeq";
    public static final String KEY_INVTYPE = "invoiceType";
    public static final String KEY_INVDATE = "invoiceDate";
    public static final String KEY_INVAMT = "invoiceAmount";
    public static final String KEY_PAIDAMT = "paidAmount";
    public static final String KEY_DUEAMT = "dueAmount";
    /**
     * Column holding the amount chosen for payment as text; the exact string "0.00" means nothing
     * is selected, and several queries compare against that literal.
     */
    public static final String KEY_AMOUNT = "selectedAmount";
    public static final String KEY_PONUM = "poNumber";
    public static final String KEY_BOCD = "backorder";
    public static final String KEY_DUEDATE = "dueDate";
    public static final String KEY_TERM = "terms";
    public static final String KEY_INVDATEL = "invoiceDateLong";
    public static final String KEY_DUEDATEL = "dueDateLong";
    public static final String KEY_AGECODE = "ageCode";
    public static final String KEY_TRANSTYPE = "transType";
    
    /**
     * Full-text column built from invoice number, PO number and order number, searched with MATCH
     * in getItems.
     */
    public static final String KEY_SEARCH = "searchData";
    
    /**
     * Loads bind empty strings to extra1 through extra3 only; extra4 to extra10 are created but
     * never written or read here.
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
     * Implicit FTS rowid; getItems aliases it as _id, the column name Android cursor adapters
     * require.
     */
    public static final String KEY_ROWID = "rowid";
    
    private static final String LOG_TAG = "OpenReceivableDb";
    /**
     * Database creation sql statement
     */
    private static final String DATABASE_CREATE =

                "CREATE VIRTUAL TABLE OpenReceivable USING fts3("+ 
                        KEY_CMP + "," + KEY_CUST + "," + KEY_INVOICE + "," + KEY_FILESEQ + "," + KEY_INVTYPE + "," + KEY_INVDATE + "," +  KEY_INVAMT + "," + KEY_PAIDAMT + "," + KEY_DUEAMT + "," + KEY_AMOUNT + "," + KEY_ORDER + "," +  KEY_BOCD + "," + KEY_PONUM + "," + KEY_DUEDATE + "," + KEY_TERM + "," + KEY_INVDATEL + "," + KEY_DUEDATEL + "," + KEY_AGECODE + "," + KEY_TRANSTYPE + "," + KEY_SEARCH + "," + KEY_EXTRA1  + "," + KEY_EXTRA2 + "," + KEY_EXTRA3 + "," + KEY_EXTRA4 + "," + KEY_EXTRA5 + "," + KEY_EXTRA6 + "," + KEY_EXTRA7 + "," + KEY_EXTRA8 + "," + KEY_EXTRA9 + "," + KEY_EXTRA10 + " UNIQUE (" + KEY_CMP + "," + KEY_CUST + "," +  KEY_INVOICE + "," +  KEY_INVDATE + "," + KEY_FILESEQ + ")" + ");";
             
    public static final String FTS_VIRTUAL_TABLE = "OpenReceivable";
    /**
     * Context used to build the helper in open() and passed to the sync history service.
     */
    private final Context mCtx;
    private MyDatabaseHelper mDbHelper;
    /**
     * Null until open() runs, so every query method depends on open() having been called first.
     */
    private SQLiteDatabase mDb;
    
    /**
     * Shared formatter for every stored amount: two fixed decimals and a US decimal point, so the
     * '0.00' comparisons and text-to-double reads keep working under any device locale.
     */
    private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    private MyPreferences myPreferences;
    
    public OpenReceivableDb(Context ctx) {
        this.mCtx = ctx;
        this.myPreferences = new MyPreferences(ctx);
        // DecimalFormat rounds HALF_EVEN by default; with HALF_UP an amount of 0.125 is stored as
        // "0.13" instead of "0.12".
        df.setRoundingMode(RoundingMode.HALF_UP);
    }
    
    /**
     * Static so it can be called with a database the caller already holds; it only creates the
     * virtual table.
     */
    public static void onCreate(SQLiteDatabase db) {
    	Log.v(LOG_TAG, "enter into the onCreate " + LOG_TAG);
    	Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
        
    }
    
    /**
     * Ignores both version numbers: any upgrade drops the table and recreates it empty, so cached
     * receivables must be synced again.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
        onCreate(db);
    }

    public OpenReceivableDb open() throws SQLException {
        mDbHelper = new MyDatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing if open() was never called; mDb itself is not cleared.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
    
    /**
     * Returns true as soon as the table holds at least one row for any customer; a distinct query
     * on the customer column is enough to tell.
     */
    public boolean dataExists() throws SQLException{
    	
    	Cursor mCursor =

                mDb.query(true, FTS_VIRTUAL_TABLE, new String[] {KEY_CUST} , null, null, null, null, null, null);
        if (mCursor != null) {
        	boolean status = false;
        	if(mCursor.getCount() > 0){
        		status = true;
        	}
        	else{
        		status = false;
        	}
        	mCursor.close();
            return status;
        }
        return false;  
    	
    }
    
    
    /**
     * Returns true only when at least one row was removed, so calling it on an empty table yields
     * false.
     */
    public boolean deleteAllItems() {
        int status = mDb.delete(FTS_VIRTUAL_TABLE, null, null);
        Log.v(LOG_TAG, Integer.toString(status));
        
        return status > 0;
        
    }
    
    /**
     * Streams a JSON object and returns "true" on a normal finish, "login" when the success field
     * is false, and keeps its previous value (empty string or "login") when an exception is
     * caught. The success field must come before openARList in the stream, because reading a true
     * success is what deletes all existing rows.
     */
    public String loadBulkData(JsonReader reader) {
    	String str = "";
    	
    	Gson gson = new Gson();
    	
    	// Compiled once and reused for every row; it is closed in the finally block whether or not
    	// parsing succeeds.
    	final SQLiteStatement invInsert = mDb.compileStatement("INSERT OR REPLACE into OpenReceivable(company,customer,invoiceNo,fileSeq,invoiceType,invoiceDate,invoiceAmount,paidAmount,dueAmount,selectedAmount,orderNumber,backorder,poNumber,dueDate,terms,invoiceDateLong,dueDateLong,ageCode,transType,searchData,extra1,extra2,extra3) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    	// Counts array elements as they are read, so the number reported on error is how far the
    	// load got.
    	int count = 0;
    	try {
    		
    		String name = "";
        	Log.v(LOG_TAG, "Start");
        	
            reader.beginObject();
            
            while (reader.hasNext()) {
            	
                name = reader.nextName();
                
                if(name.equals("success")){
                    // A true success wipes the whole table, not just one customer's rows; a false
                    // one stops reading the stream immediately.
                    if (reader.nextBoolean() == true) {
                    	deleteAllItems();
                    }
                    else{
                    	str = "login";
                    	break;
                    }
                }
                else if (name.equals("openARList")) {
	                
	                // The transaction starts only here, so all rows from the list are committed
	                // together and a failure part-way through discards the inserts made so far.
	                reader.beginArray();
	                //read data into the database
	                mDb.beginTransaction();				
	                while (reader.hasNext()) {
	                	// Incremented before parsing, so an element that fails to parse is still
	                	// counted.
	                	count++;
	                	
	                	// Gson reads exactly one array element from the shared reader, which
	                	// leaves the reader positioned on the next element.
	                	OpenAR data = gson.fromJson(reader, OpenAR.class);
	            		
	            		// Example: invoice "12345", PO "PO9", order "777" gives searchData "12345
	            		// PO9 777".
	            		String text = data.getInv() + " " + data.getCuspo() + " " +  data.getOrderNo();
	            		
	            		// Android's bindString throws on a null value, so any null field in an
	            		// element aborts the whole load through the catch block.
	            		invInsert.bindString(1, data.getCompany());
	                	invInsert.bindString(2, data.getCustomer());
	                	invInsert.bindString(3, data.getInv());
	                	invInsert.bindString(4, data.getFileSeq());
	                	invInsert.bindString(5, data.getRecType());
	                	invInsert.bindString(6, data.getInvDate());
	                	invInsert.bindString(7, df.format(data.getInvAmt()));
	                	invInsert.bindString(8, df.format(data.getPaidAmt()));
	                	invInsert.bindString(9, df.format(data.getDueAmount()));
	                	// A new row starts with nothing selected for payment.
	                	invInsert.bindString(10, df.format(0.0));
	                	invInsert.bindString(11, data.getOrderNo());
	                	invInsert.bindString(12, data.getBckOrd());
	                	invInsert.bindString(13, data.getCuspo());
	                	invInsert.bindString(14,  data.getDueDate());
	                	invInsert.bindString(15, data.getTerms());
	                	// The readable date columns come from the yyyyMMdd invoice and due dates;
	                	// an unparseable date stores an empty string.
	                	invInsert.bindString(16, convertDate(data.getInvDate()));
	                	invInsert.bindString(17, convertDate(data.getDueDate()));
	                	invInsert.bindString(18, data.getAgeCode());
	                	invInsert.bindString(19, data.getTransType());
	                	invInsert.bindString(20, text.trim());
	                	invInsert.bindString(21, "");
	                	invInsert.bindString(22, "");
	                	invInsert.bindString(23, "");
	                	invInsert.execute();
	                }
	                mDb.setTransactionSuccessful();		
					reader.endArray();
	                
                }
                else {
                	// Unknown top-level fields are skipped so new server fields do not break
                	// parsing.
                	reader.skipValue();
                }     	           
            }
            reader.endObject();
            reader.close();
            
            if (!str.equals("login")) {
                str = "true";
            }
            Log.v(LOG_TAG, "Done");
            
            // Reports the row count to the sync history service only after the stream has been
            // read to its end.
            S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE, "End", count, false, mCtx);

        } catch (Exception e) {
        	Log.w(LOG_TAG, e);
        	S2kUtility.startWriteSyncHistoryService(FTS_VIRTUAL_TABLE, "Error", count, false, mCtx);
        	// Marks the open receivables sync as failed so other code can see the load did not
        	// finish.
        	myPreferences.setOpenARSyncSuccess(false);
        } finally {
    		// a transaction is only open once the list has been reached
    		if (mDb.inTransaction()) {
    			mDb.endTransaction();
    		}
    		invInsert.close();
    	}

    	return str;
    }
    
    /**
     * Returns a cursor positioned on the first row, which the caller must close. Company and
     * customer are always required; the age code and search filters are added only when non-blank,
     * and the arguments list grows in the same order as the placeholders.
     */
    public Cursor getItems(Account acct, String search, String ageCode) throws SQLException{
    	
    	Cursor mCursor;
    	
    	String data = "";
    	ArrayList<String> args = new ArrayList<String>();
    	args.add(acct.getCompany().trim());
    	args.add(acct.getCustomer().trim());
    	// Hyphens, double quotes and single quotes become spaces so they are not read as FTS query
    	// syntax; "12-345" becomes "12 345", which MATCH treats as two terms that must both
    	// appear.
    	search = search.trim().replaceAll("-", " ").trim().replaceAll("\"", " ").trim().replaceAll("'", " ");
    	
    	if (!ageCode.trim().equalsIgnoreCase("")) {
    		data += " and " + KEY_AGECODE + " = ?";
    		// The blank test trims ageCode, but the untrimmed value is bound, so surrounding
    		// spaces in a non-blank code stop it from matching.
    		args.add(ageCode);
    	}
    	
    	if (!search.trim().equalsIgnoreCase("")) {
    		data += " and " + KEY_SEARCH + " MATCH ?";
    		args.add(search);
    	}
    	String query = "SELECT " + KEY_ROWID + " as _id," + KEY_CMP + "," + KEY_CUST + "," + KEY_INVOICE + "," + KEY_FILESEQ + "," + KEY_INVTYPE + "," + KEY_INVDATE + "," + KEY_INVAMT + ","+ KEY_PAIDAMT + "," + KEY_DUEAMT + "," + KEY_AMOUNT + "," + KEY_ORDER + "," + KEY_BOCD + "," + KEY_PONUM + "," + KEY_DUEDATE + "," + KEY_INVDATEL  + "," + KEY_DUEDATEL + "," + KEY_TRANSTYPE + "," + KEY_TERM + " from " + FTS_VIRTUAL_TABLE + " where " + KEY_CMP + "=?" + " and " + KEY_CUST + "=?" + data;
    	Log.v(LOG_TAG, query); 
    	// invoiceDate is stored as yyyyMMdd text, so this text ordering sorts oldest invoices
    	// first.
    	query += " order by invoiceDate asc, invoiceNo desc ";
    	
    	Log.v(LOG_TAG, query);
    	
    	mCursor = mDb.rawQuery(query, args.toArray(new String[0]));

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    	
    }
    
    /**
     * Each item's amounts are taken from the item itself, not re-read from the table, so items
     * should be freshly read, as getDetails returns them. Each update runs on its own outside a
     * transaction. Example: paid 40.00, due 60.00 and current 25.00 give paid "65.00", due "35.00"
     * and selected "0.00".
     */
    public void updateInvoices(ArrayList<OpenAR> arr) throws SQLException {
		
		double paidAmt = 0.0;
		double dueAmt = 0.0;
		
		String sql;

    	for(OpenAR item: arr) {
    		
			paidAmt = item.getPaidAmt() + item.getCurrentAmount();
			dueAmt =  item.getDueAmount() - item.getCurrentAmount();
			// Only df-formatted numbers are placed into the SQL text; the five key values are
			// bound through placeholders.
			sql = "UPDATE " + FTS_VIRTUAL_TABLE + " set " + KEY_PAIDAMT + "='" + df.format(paidAmt) + "', " + KEY_DUEAMT + "='" + df.format(dueAmt) + "', " +  KEY_AMOUNT + "='0.00' " + " where " + KEY_CMP + "=? and " + KEY_CUST + "=? and " + KEY_INVOICE + "=? and " + KEY_INVDATE + "=? and " + KEY_FILESEQ + "=?";  
			
			Log.v(LOG_TAG, sql);
			mDb.execSQL(sql, new Object[] {item.getCompany().trim(), item.getCustomer().trim(), item.getInv().trim(), item.getInvDate().trim(), item.getFileSeq().trim()});
			
    	}
    	
    }
    
    /**
     * Matches one invoice by the five key columns, with every key value trimmed. A matching row
     * must exist: with no match, getDetail reads from an unpositioned cursor and throws.
     */
    public OpenAR getInfo(Account acct, String invoiceNo, String fileSeq, String invoiceDate) throws SQLException {
    	OpenAR item = new OpenAR();
    	
    	Cursor mCursor =

                mDb.query(true, FTS_VIRTUAL_TABLE, new String[] {KEY_CMP, KEY_CUST, KEY_INVOICE,KEY_FILESEQ, KEY_INVTYPE, KEY_INVDATE, KEY_INVAMT, KEY_PAIDAMT, KEY_DUEAMT, KEY_AMOUNT, KEY_ORDER, KEY_BOCD, KEY_PONUM, KEY_DUEDATE, KEY_INVDATEL,KEY_DUEDATEL, KEY_TRANSTYPE, KEY_TERM} , 
                        KEY_CMP + " = ? and " + KEY_CUST + " = ? and " + KEY_INVOICE + " = ? and " + KEY_INVDATE + " = ? and " + KEY_FILESEQ + " = ?",
                        new String[] {acct.getCompany().trim(), acct.getCustomer().trim(), invoiceNo.trim(), invoiceDate.trim(), fileSeq.trim()}, null, null, null, null);
    	
    	if (mCursor != null) {
            mCursor.moveToFirst();
        
            item = getDetail(mCursor);
            mCursor.close();
       
    	}
    	
    	return item;
    }
    
    /**
     * Reads columns by name from the cursor's current row, so the cursor must select all eighteen
     * columns read here (as getItems, getInfo and getDetails do). ageCode is not copied. Amounts
     * stored as text such as "65.00" are converted by getDouble.
     */
    public OpenAR getDetail(Cursor mCursor){
    	OpenAR item = new OpenAR();
    	
    	item.setCompany(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CMP)));
    	item.setCustomer(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_CUST)));
    	item.setInv(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVOICE)));
    	item.setInvDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVDATE)));
    	item.setFileSeq(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_FILESEQ)));
    	item.setRecType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVTYPE)));
    	item.setInvAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_INVAMT)));
    	item.setPaidAmt(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_PAIDAMT)));
    	item.setDueAmount(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_DUEAMT)));
    	item.setCurrentAmount(mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_AMOUNT)));
    	item.setOrderNo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_ORDER)));
    	item.setBckOrd(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_BOCD)));
    	item.setCuspo(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_PONUM)));
    	item.setDueDate(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DUEDATE)));
    	item.setTerms(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TERM)));
    	item.setInvDateLong(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_INVDATEL)));
    	item.setDueDateLong(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_DUEDATEL)));
    	item.setTransType(mCursor.getString(mCursor.getColumnIndexOrThrow(KEY_TRANSTYPE)));
    	
    	return item;
    }
    
    /**
     * Stores the item's current amount as the selected amount; passing zero writes "0.00", which
     * clears the selection. Unlike getInfo and updateInvoices, the key values are used without
     * trimming, so they must match the stored text exactly.
     */
    public void payNow(OpenAR item) {
    	ContentValues args = new ContentValues();
    	args.put(OpenReceivableDb.KEY_AMOUNT, df.format(item.getCurrentAmount()));
    	
    	int status = mDb.update(FTS_VIRTUAL_TABLE, args, KEY_CMP + "=?" + " and " + KEY_CUST + "=?" + " and " + KEY_INVOICE + "=?" + " and " + KEY_INVDATE + "=?" + " and " + KEY_FILESEQ + "=?", new String[] {item.getCompany(),item.getCustomer(), item.getInv(), item.getInvDate(), item.getFileSeq()});
    	Log.v(LOG_TAG, Integer.toString(status));	
    }
    
    /**
     * Sums the selected amounts for one account and returns them in two-decimal form; selections
     * of 25.5 and 10 give "35.50". On any exception the error is logged and the total summed so
     * far is returned, so no selection gives "0.00".
     */
    public String getPaymentTotal(Account acct) {
    	double total = 0;
    	String tot = "";
    	DecimalFormat pf = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    	
    	try {
        	// The filter compares against the literal text '0.00', so it relies on every amount
        	// having been written through the shared formatter.
        	Cursor mCursor = mDb.query(true, FTS_VIRTUAL_TABLE, new String[] {KEY_INVOICE, KEY_INVDATE, KEY_FILESEQ, KEY_AMOUNT}, KEY_CMP + " = ? and " + KEY_CUST + " = ? and " + KEY_AMOUNT + " <> '0.00'", new String[] {acct.getCompany().trim(), acct.getCustomer().trim()}, null, null, null, null);

        	// looping through all rows and summing the selected amounts
        	if (mCursor.moveToFirst()) {
        		do {
        			Double amt = mCursor.getDouble(mCursor.getColumnIndexOrThrow(KEY_AMOUNT));
        			total += amt;
        		} while (mCursor.moveToNext());
        	}
        	
        	
		   if(mCursor != null && !mCursor.isClosed()){
			   mCursor.close();
		   }
		   
    	}
    	catch(Exception ex){
    		Log.w(LOG_TAG, ex);
    	}
    	
    	tot = pf.format(total);
    	
    	return tot;
    	
    }
    
    /**
     * Returns every row of the account with a payment selected, in no specified order; this is the
     * list updateInvoices expects.
     */
    public ArrayList<OpenAR> getDetails(Account acct) throws SQLException {

    	ArrayList<OpenAR> arr = new ArrayList<OpenAR>();
    	
		
    	Cursor mCursor =

                mDb.query(true, FTS_VIRTUAL_TABLE, new String[] {KEY_CMP, KEY_CUST, KEY_INVOICE,KEY_FILESEQ, KEY_INVTYPE, KEY_INVDATE, KEY_INVAMT, KEY_PAIDAMT, KEY_DUEAMT, KEY_AMOUNT, KEY_ORDER, KEY_BOCD, KEY_PONUM, KEY_DUEDATE, KEY_INVDATEL,KEY_DUEDATEL, KEY_TRANSTYPE, KEY_TERM} , 
                        KEY_CMP + " = ? and " + KEY_CUST + " = ? and " + KEY_AMOUNT + " <> '0.00'", new String[] {acct.getCompany().trim(), acct.getCustomer().trim()}, null, null, null, null);

		// looping through all rows and adding to list
    	if (mCursor.moveToFirst()) {
    		do {
    			OpenAR item = getDetail(mCursor);
                arr.add(item);  
            } while (mCursor.moveToNext());
    	}
    	
    	if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
    	
		return arr;
	}
    

    /**
     * Reuses getItems with empty search and age code, so it returns every row of the account,
     * oldest invoice date first.
     */
    public ArrayList<OpenAR> getOpenARList(Account acct) throws SQLException {

    	ArrayList<OpenAR> arr = new ArrayList<OpenAR>();
    	
		
    	Cursor mCursor = getItems(acct, "", "");
			
		// looping through all rows and adding to list
    	if (mCursor.moveToFirst()) {
    		do {
    			OpenAR item = new OpenAR();
    			item = getDetail(mCursor);
                arr.add(item);  
            } while (mCursor.moveToNext());
    	}
    	
    	if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
    	
		return arr;
	}
    
    /**
     * Turns yyyyMMdd text into a full weekday, abbreviated month, day and four-digit year string.
     * On a ParseException it returns an empty string.
     */
    private String convertDate(String date) {
		String output = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		try {
			Date input =  sdf.parse(date);
			SimpleDateFormat tdf = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
        	output = tdf.format(input);
        	
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return output;
	}
    
    /**
     * Replaces one customer's rows in a single transaction: the delete and all inserts commit
     * together, and any exception rolls everything back, leaving the previous rows in place and
     * returning false. The delete uses the company and customer from info, while each insert binds
     * the item's own values.
     */
    public boolean syncCustOpenARUpdateData(ArrayList<OpenAR> list, OpenARInfo info) {
    	boolean status = false;

		String query = "DELETE FROM " + OpenReceivableDb.FTS_VIRTUAL_TABLE + " where " + OpenReceivableDb.KEY_CMP + "=?" + " and " + OpenReceivableDb.KEY_CUST + "=?";
    	
    	
    	final SQLiteStatement invInsert = mDb.compileStatement("INSERT OR REPLACE into OpenReceivable(company,customer,invoiceNo,fileSeq,invoiceType,invoiceDate,invoiceAmount,paidAmount,dueAmount,selectedAmount,orderNumber,backorder,poNumber,dueDate,terms,invoiceDateLong,dueDateLong,ageCode,transType,searchData,extra1,extra2,extra3) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
    	try {
    		mDb.beginTransaction();
    		// Runs inside the transaction so the old rows are removed only if all new rows are
    		// inserted too.
    		mDb.execSQL(query, new Object[] {info.getCompany().trim(), info.getCustomer().trim()});

    		for(OpenAR item: list) {
                

                		
        		String text = item.getInv() + " " + item.getCuspo() + " " +  item.getOrderNo();
        		
        		// As in loadBulkData, a null field makes bindString throw, which rolls back this
        		// customer's whole replacement.
        		invInsert.bindString(1, item.getCompany());
        		invInsert.bindString(2, item.getCustomer());
        		invInsert.bindString(3, item.getInv());
        		invInsert.bindString(4, item.getFileSeq());
        		invInsert.bindString(5, item.getRecType());
        		invInsert.bindString(6, item.getInvDate());
        		invInsert.bindString(7, df.format(item.getInvAmt()));
        		invInsert.bindString(8, df.format(item.getPaidAmt()));
        		invInsert.bindString(9, df.format(item.getDueAmount()));
        		invInsert.bindString(10, df.format(0.0));
        		invInsert.bindString(11, item.getOrderNo());
        		invInsert.bindString(12, item.getBckOrd());
        		invInsert.bindString(13, item.getCuspo());
        		invInsert.bindString(14,  item.getDueDate());
        		invInsert.bindString(15, item.getTerms());
        		invInsert.bindString(16, convertDate(item.getInvDate()));
        		invInsert.bindString(17, convertDate(item.getDueDate()));
        		invInsert.bindString(18, item.getAgeCode());
        		invInsert.bindString(19, item.getTransType());
        		invInsert.bindString(20, text.trim());
        		invInsert.bindString(21, "");
        		invInsert.bindString(22, "");
        		invInsert.bindString(23, "");
        		invInsert.execute();
				
			}
			mDb.setTransactionSuccessful();
			
			status = true;
    	} catch (Exception e) {
    		Log.w(LOG_TAG, e);
    	} finally {
    		// Closes the transaction on every path; without setTransactionSuccessful having run,
    		// this rolls back the delete and the inserts.
    		mDb.endTransaction();
    		invInsert.close();
    	}
		
		return status;
    }

}
