/*
 * Keeps contacts in a SQLite table, one row per company, access and contact sequence, and converts
 * between those rows and Contact objects. The address and application lists have no columns of
 * their own. Gson turns each list into a JSON string on write and back into an ArrayList on read.
 * The status column tracks sync state: addContact and updateContactInfo store an empty status,
 * loadContactData stores "P", and getUnsycnContacts returns only rows whose status is empty. open
 * must run before any query or write, because each of those uses the database handle that open
 * sets.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.orderEntry.sidWainer.objects.Contact;
import com.talrorel.orderEntry.sidWainer.objects.ContactAddress;
import com.talrorel.orderEntry.sidWainer.objects.ContactApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ContactDb {
	
	/**
	 * getContacts selects this column, which gives callers the row id that getContactInfo and
	 * updateContactInfo take.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CMP = "company";
	public static final String KEY_ACCESS = "access"; 
	public static final String KEY_CONTACTSEQ = "contactSeq";
	public static final String KEY_FIRSTNAME = "firstName";
	public static final String KEY_MIDDLENAME = "middleName";
	public static final String KEY_LASTNAME = "lastName";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_FAX = "fax";	
	public static final String KEY_EMAIL = "email";
	public static final String KEY_ADDRTYPE = "addressType";
	public static final String KEY_JOBTITLE = "jobTitle";
	public static final String KEY_DEPARTMENT = "department";
	public static final String KEY_CONTACTMETHOD = "contactMethod";
	/**
	 * This column and applicationList hold JSON text written by Gson, and that text is decoded
	 * only when a Contact is rebuilt from a row.
	 */
	public static final String KEY_ADDRLIST = "addressList";	
	public static final String KEY_APPLIST = "applicationList";
	
	/**
	 * An empty string means the row still has to be synced, and "P" means the row was written by
	 * loadContactData.
	 */
	public static final String KEY_STATUS = "status";	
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
	
	private final Context mCtx;
	
	private static final String LOG_TAG = "ContactDb";
	
	public static final String SQLITE_TABLE = "Contact";	
	
	/**
	 * The columns have no declared type, so SQLite keeps whatever value is bound, and every writer
	 * here binds strings. The UNIQUE clause on company, contactSeq and access lets the INSERT OR
	 * REPLACE statements overwrite an existing contact instead of adding a duplicate.
	 */
	private static final String DATABASE_CREATE = 
			"CREATE TABLE if not exists " + SQLITE_TABLE  + " (" +
					KEY_ROWID + " integer PRIMARY KEY autoincrement," +
					KEY_CMP + "," +
					KEY_ACCESS + "," +
					KEY_CONTACTSEQ + "," +
					KEY_FIRSTNAME + "," +
					KEY_MIDDLENAME + "," + 
					KEY_LASTNAME + "," +
					KEY_PHONE + "," +
					KEY_FAX + "," +
					KEY_EMAIL + "," +
					KEY_ADDRTYPE + "," +
					KEY_JOBTITLE + "," +
					KEY_DEPARTMENT + "," +
					KEY_CONTACTMETHOD + "," +
					KEY_ADDRLIST + "," +
					KEY_APPLIST + "," +
					KEY_STATUS + "," + 
					KEY_EXTRA1 + ","  + KEY_EXTRA2 + "," +
					KEY_EXTRA3 + "," + KEY_EXTRA4 + "," +
					KEY_EXTRA5 + "," + KEY_EXTRA6 + "," +
					KEY_EXTRA7 + "," + KEY_EXTRA8 + "," +
					KEY_EXTRA9 + "," + KEY_EXTRA10 + 
					", UNIQUE (" + KEY_CMP + "," + KEY_CONTACTSEQ + "," + KEY_ACCESS + ")" + ");";
	
	
    /**
     * open sets this field and it stays null until then, so any query or write before open throws
     * a NullPointerException.
     */
    private SQLiteDatabase mDb;
    /**
     * Each open call creates a new helper here, and close releases it; close does nothing if open
     * never ran.
     */
    private MyDatabaseHelper mDbHelper;

    public ContactDb(Context ctx){
    	
    	mCtx = ctx;
    }
    
    // Creates the contact table.
	public static void onCreate(SQLiteDatabase db) {
        Log.v(LOG_TAG, DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }
		
	/**
	 * Drops the table and rebuilds it empty whatever the two version numbers are, so every stored
	 * contact, synced or not, is lost; the numbers only appear in the log.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "Upgrading database from version" + oldVersion + "to"
                + newVersion 
                + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE);
        onCreate(db);
    }
	
	// Open and close the database.
	public ContactDb open() throws SQLException {
    	
		mDbHelper = new MyDatabaseHelper(mCtx);
        // Replaces any earlier handle. If the database cannot be opened for writing,
        // getWritableDatabase throws and open passes the exception on.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    
    public void close() {
    	
        if (mDbHelper != null) {
        	
            mDbHelper.close();
        }
    }
    
    /**
     * Inserts or replaces one contact. If a row with the same company, contactSeq and access
     * already exists, INSERT OR REPLACE deletes it and inserts a new row, so the contact gets a
     * new _id and its status goes back to empty.
     */
    public void addContact(Contact contact) {
		
		String sql = null;
		Gson gson = null;
		
		try {
			
			gson = new Gson();
			String strAddressList = null;
			String strApplicationList = null;
			
			// Gson writes a null list as the text "null", and getContactInfo later reads that text
			// back as a null list.
			strAddressList = gson.toJson(contact.getAddressList());
			strApplicationList = gson.toJson(contact.getApplicationList());
						
			Log.v(LOG_TAG, "ADDED CONTACT " + contact.getFirstName() + " " + contact.getAddressList());
			
			// The transaction wraps a single statement, and endTransaction in the finally block
			// commits it only if setTransactionSuccessful was reached.
			mDb.beginTransaction();
			
			sql = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" + KEY_CMP + "," + KEY_ACCESS + "," + KEY_CONTACTSEQ + "," +
							KEY_FIRSTNAME + "," + KEY_MIDDLENAME + "," + KEY_LASTNAME + "," + KEY_PHONE + "," + 
							KEY_FAX + "," + KEY_EMAIL + "," + KEY_ADDRTYPE + "," + KEY_JOBTITLE + "," + 
							KEY_DEPARTMENT + "," + KEY_CONTACTMETHOD + "," + KEY_ADDRLIST + "," + KEY_APPLIST + "," + KEY_STATUS + ")" + 
							" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
							
			SQLiteStatement stmnt = mDb.compileStatement(sql);
			stmnt.bindString(1,contact.getCompany());
			stmnt.bindString(2,contact.getAccess());
			stmnt.bindString(3,contact.getContactSeq());
			stmnt.bindString(4,contact.getFirstName());
			stmnt.bindString(5,contact.getMiddleName());
			stmnt.bindString(6,contact.getLastName());
			stmnt.bindString(7,contact.getPhone());
			stmnt.bindString(8,contact.getFax());
			stmnt.bindString(9,contact.getEmail());
			stmnt.bindString(10,contact.getAddressType());
			stmnt.bindString(11,contact.getJobTitle());
			stmnt.bindString(12,contact.getDepartment());
			stmnt.bindString(13,contact.getContactMethod());
			stmnt.bindString(14,strAddressList);
			stmnt.bindString(15,strApplicationList);
			// The empty status marks the new or replaced row as unsynced, so getUnsycnContacts
			// will return it.
			stmnt.bindString(16,"");
			stmnt.execute();
			stmnt.close();
			
			mDb.setTransactionSuccessful();
			
		} catch (Exception e) {
			
			// Any failure is only logged and the caller is not told, for example bindString
			// throwing on a null field. The row is not written, because the transaction ends
			// without being marked successful.
			Log.w(LOG_TAG, e);
		}
		
		finally {
			
			// This runs on success and on failure. Without it, the transaction opened above would
			// stay open on the connection.
			mDb.endTransaction();
		}						
	}
	
	
	// Get the list of all contacts.
	public Cursor getContacts(String company, String access) {
	
		Cursor cursor = null;
		String sql = null;

		// Selects _id and every stored field except status and the extra columns, for one company
		// and access only.
		sql = 	"SELECT " + KEY_ROWID + ", " + KEY_CMP + "," + KEY_ACCESS + "," + KEY_CONTACTSEQ + "," + 
				KEY_FIRSTNAME + "," + KEY_MIDDLENAME + "," + KEY_LASTNAME + "," + KEY_PHONE + "," + 
				KEY_FAX + "," + KEY_EMAIL + "," + KEY_ADDRTYPE + "," + KEY_JOBTITLE + "," + KEY_DEPARTMENT + "," + 
				KEY_CONTACTMETHOD + "," + KEY_ADDRLIST + "," + KEY_APPLIST + 
				" FROM " + SQLITE_TABLE + 
				" WHERE " + KEY_CMP + "=? AND " + KEY_ACCESS + "=?";

		// String.valueOf turns a null argument into the text "null", so a null company or access
		// matches only rows that hold that literal text.
		cursor = mDb.rawQuery(sql, new String[] { String.valueOf(company), String.valueOf(access) });

		if (cursor != null) {

			// The cursor moves to its first row only when a row exists; an empty result is
			// returned positioned before the start. In both cases the caller owns the cursor and
			// must close it.
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
			}
		}

		return cursor;
	}
	
	// Get contact information into a custom object.
	public Contact getContactInfo(String rowId) {
		
		Cursor cursor = null;
		Contact contactInfo = null;
		String sql = null;
		Gson gson = null;

		sql = "SELECT " + KEY_CMP + "," + KEY_ACCESS + "," + KEY_CONTACTSEQ + "," + KEY_FIRSTNAME + "," + KEY_MIDDLENAME + "," + KEY_LASTNAME + "," + KEY_PHONE + "," + 
			  KEY_FAX + "," + KEY_EMAIL + "," + KEY_ADDRTYPE + "," + KEY_JOBTITLE + "," + KEY_DEPARTMENT + "," + 
			  KEY_CONTACTMETHOD + "," + KEY_ADDRLIST + "," + KEY_APPLIST + 
			  " FROM " + SQLITE_TABLE +
			  " WHERE " + KEY_ROWID + "=?";

		// The rowId text is compared with the integer _id. SQLite applies numeric affinity to the
		// bound value, so "12" matches the row whose _id is 12.
		cursor = mDb.rawQuery(sql, new String[] { String.valueOf(rowId) });
		// The Contact is created before the rows are checked, so an unknown rowId returns a
		// Contact with no fields set, not null.
		contactInfo = new Contact();
			
		if (cursor != null) {

			// _id is the primary key, so at most one row comes back, and only that first row is
			// read.
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				int colIndex = 0;

				colIndex = cursor.getColumnIndexOrThrow(KEY_CMP);
				contactInfo.setCompany(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_ACCESS);
				contactInfo.setAccess(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_CONTACTSEQ);
				contactInfo.setContactSeq(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_FIRSTNAME);
				contactInfo.setFirstName(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_MIDDLENAME);
				contactInfo.setMiddleName(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_LASTNAME);
				contactInfo.setLastName(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_PHONE);
				contactInfo.setPhone(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_FAX);
				contactInfo.setFax(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_EMAIL);
				contactInfo.setEmail(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_ADDRTYPE);
				contactInfo.setAddressType(cursor.getString(colIndex));
				
				colIndex = cursor.getColumnIndexOrThrow(KEY_JOBTITLE);
				contactInfo.setJobTitle(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_DEPARTMENT);
				contactInfo.setDepartment(cursor.getString(colIndex));

				colIndex = cursor.getColumnIndexOrThrow(KEY_CONTACTMETHOD);
				contactInfo.setContactMethod(cursor.getString(colIndex));

				// Converting strings to array lists and storing them in the final contact object.
				
				gson = new Gson();
				colIndex = cursor.getColumnIndexOrThrow(KEY_ADDRLIST);
				Type adrListType = new TypeToken<ArrayList<ContactAddress>>() {}.getType();
				// A stored "null" decodes to a null list, so a contact rebuilt from an existing
				// row can still have a null address or application list.
				ArrayList<ContactAddress> adrList = gson.fromJson(cursor.getString(colIndex), adrListType);
				contactInfo.setAddressList(adrList);
						
				colIndex = cursor.getColumnIndexOrThrow(KEY_APPLIST);
				Type appListType = new TypeToken<ArrayList<ContactApplication>>() {}.getType();
				ArrayList<ContactApplication> appList = gson.fromJson(cursor.getString(colIndex), appListType);
				contactInfo.setApplicationList(appList);
			}

			cursor.close();
		}

		return contactInfo;
	}
	
	// To update the contact information on the database
	public void updateContactInfo(String rowId, Contact contactInfo) {
		
		String sql = null, strAddressList = null, strApplicationList = null;
		Gson gson = null;

		gson = new Gson();
		// Both lists are re-encoded in full, so the stored JSON is replaced, not merged with what
		// was there.
		strAddressList = gson.toJson(contactInfo.getAddressList());
		strApplicationList = gson.toJson(contactInfo.getApplicationList());

		// Company, access and contactSeq are not in the SET list, so the row keeps its unique key
		// and its _id. Status is written as an empty literal, which puts an edited contact back
		// among those getUnsycnContacts returns.
		sql = "UPDATE " + SQLITE_TABLE + " SET " +
		KEY_FIRSTNAME + "=?," +
		KEY_MIDDLENAME + "=?," + 
		KEY_LASTNAME + "=?," + 
		KEY_PHONE + "=?," + 
		KEY_ADDRTYPE + "=?," + 
		KEY_JOBTITLE + "=?," + 
		KEY_DEPARTMENT + "=?," + 
		KEY_CONTACTMETHOD + "=?," + 
		KEY_ADDRLIST + "=?," + 
		KEY_APPLIST + "=?," + 
		KEY_FAX + "=?," +
		KEY_STATUS + "='" + "" + "'," +
		KEY_EMAIL + "=? " +  
		"WHERE " + KEY_ROWID + "=?";

		// Values fill the placeholders in order, so this array must follow the SET list exactly:
		// fax is eleventh and email twelfth, then rowId for the WHERE clause. An unknown rowId
		// matches no row, and execSQL then changes nothing without reporting it.
		mDb.execSQL(sql, new Object[] {
				contactInfo.getFirstName(),
				contactInfo.getMiddleName(),
				contactInfo.getLastName(),
				contactInfo.getPhone(),
				contactInfo.getAddressType(),
				contactInfo.getJobTitle(),
				contactInfo.getDepartment(),
				contactInfo.getContactMethod(),
				String.valueOf(strAddressList),
				String.valueOf(strApplicationList),
				contactInfo.getFax(),
				contactInfo.getEmail(),
				String.valueOf(rowId) });
	}
	
	// Get contact list which are needed to sync to server.
	public ArrayList<Contact> getUnsycnContacts() {
		
		ArrayList<Contact> contactList = null;
		String sql = null;
		Contact contact = null;		
		Cursor cursor = null;
		
		// Created before the query, so the method returns an empty list, not null, when nothing is
		// waiting to sync.
		contactList = new ArrayList<Contact>();
		// Picks rows with an empty status, meaning rows written by addContact or
		// updateContactInfo. _id is not selected, so the returned contacts carry no row id.
		sql = 	"SELECT " + KEY_CMP + "," + KEY_CONTACTSEQ + "," + KEY_ACCESS + "," + KEY_FIRSTNAME + "," + 
				KEY_MIDDLENAME + "," + KEY_LASTNAME + "," + KEY_PHONE + "," + KEY_FAX + "," + KEY_EMAIL + "," + 
				KEY_ADDRTYPE + "," + KEY_JOBTITLE + "," + KEY_DEPARTMENT + "," + 
				KEY_CONTACTMETHOD + "," + KEY_ADDRLIST + "," + KEY_APPLIST + 
				" FROM " + SQLITE_TABLE + 
				" WHERE " + KEY_STATUS + "=''";
				
		cursor = mDb.rawQuery(sql, null);
		Gson gson = null;

		if (cursor != null) {

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				// moveToFirst has already placed the cursor on the first row, so the do/while adds
				// that row before moveToNext advances. The loop ends when moveToNext returns false
				// after the last row.
				do {

					contact = new Contact();
					
					int colIndex = 0;

					colIndex = cursor.getColumnIndexOrThrow(KEY_CMP);
					contact.setCompany(cursor.getString(colIndex));
					
					colIndex = cursor.getColumnIndexOrThrow(KEY_CONTACTSEQ);
					contact.setContactSeq(cursor.getString(colIndex));
					
					colIndex = cursor.getColumnIndexOrThrow(KEY_ACCESS);
					contact.setAccess(cursor.getString(colIndex));							

					colIndex = cursor.getColumnIndexOrThrow(KEY_FIRSTNAME);
					contact.setFirstName(cursor.getString(colIndex));

					colIndex = cursor.getColumnIndexOrThrow(KEY_MIDDLENAME);
					contact.setMiddleName(cursor.getString(colIndex));

					colIndex = cursor.getColumnIndexOrThrow(KEY_LASTNAME);
					contact.setLastName(cursor.getString(colIndex));

					colIndex = cursor.getColumnIndexOrThrow(KEY_PHONE);
					contact.setPhone(cursor.getString(colIndex));

					colIndex = cursor.getColumnIndexOrThrow(KEY_FAX);
					contact.setFax(cursor.getString(colIndex));

					colIndex = cursor.getColumnIndexOrThrow(KEY_EMAIL);
					contact.setEmail(cursor.getString(colIndex));

					colIndex = cursor.getColumnIndexOrThrow(KEY_ADDRTYPE);
					contact.setAddressType(cursor.getString(colIndex));
					
					colIndex = cursor.getColumnIndexOrThrow(KEY_JOBTITLE);
					contact.setJobTitle(cursor.getString(colIndex));

					colIndex = cursor.getColumnIndexOrThrow(KEY_DEPARTMENT);
					contact.setDepartment(cursor.getString(colIndex));

					colIndex = cursor.getColumnIndexOrThrow(KEY_CONTACTMETHOD);
					contact.setContactMethod(cursor.getString(colIndex));

					// Converting strings to array lists and storing them in the final contact object.
					
					gson = new Gson();
					colIndex = cursor.getColumnIndexOrThrow(KEY_ADDRLIST);
					Type adrListType = new TypeToken<ArrayList<ContactAddress>>() {}.getType();
					ArrayList<ContactAddress> adrList = gson.fromJson(cursor.getString(colIndex), adrListType);
					contact.setAddressList(adrList);
							
					colIndex = cursor.getColumnIndexOrThrow(KEY_APPLIST);
					Type appListType = new TypeToken<ArrayList<ContactApplication>>() {}.getType();
					ArrayList<ContactApplication> appList = gson.fromJson(cursor.getString(colIndex), appListType);
					contact.setApplicationList(appList);

					contactList.add(contact);

				} while (cursor.moveToNext());
			}

			cursor.close();
		}

		return contactList;		
	}
	
	// Replace the stored contacts of a company and access with the given list.
	public void loadContactData(String company, String access, ArrayList<Contact> contactList) {

		String sql = null;
		// Runs once, before the loop. It removes every row for this company and access, whatever
		// its status, before any new row is written.
		sql = "DELETE FROM " + SQLITE_TABLE + " WHERE " + KEY_CMP + "=?" + " AND " + KEY_ACCESS + "=?";
		mDb.execSQL(sql, new Object[] { String.valueOf(company), String.valueOf(access) });
		
		// Each contact gets its own transaction. With three contacts where the second has a null
		// phone, the first and third rows are stored, the second's bindString throws, its
		// transaction rolls back, and a warning is logged.
		for (Contact contact : contactList) {

			String strAddressList = null;
			String strApplicationList = null;
			Gson gson = null;
			
			gson = new Gson();
			strAddressList = gson.toJson(contact.getAddressList());
			strApplicationList = gson.toJson(contact.getApplicationList()); 
			
			try {

				mDb.beginTransaction();

				// INSERT OR REPLACE also merges duplicates inside contactList: two entries with
				// the same company, access and contactSeq leave only the later one stored.
				sql = "INSERT OR REPLACE into " + SQLITE_TABLE + "(" + KEY_CMP + "," + KEY_ACCESS + "," + KEY_CONTACTSEQ + "," +
								KEY_FIRSTNAME + "," + KEY_MIDDLENAME + "," + KEY_LASTNAME + "," + KEY_PHONE + "," + 
								KEY_FAX + "," + KEY_EMAIL + "," + KEY_ADDRTYPE + "," + KEY_JOBTITLE + "," + 
								KEY_DEPARTMENT + "," + KEY_CONTACTMETHOD + "," + KEY_ADDRLIST + "," + KEY_APPLIST + "," + KEY_STATUS + ")" + 
								" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

				SQLiteStatement stmnt = mDb.compileStatement(sql);
				stmnt.bindString(1,contact.getCompany());
				stmnt.bindString(2,contact.getAccess());
				stmnt.bindString(3,contact.getContactSeq());
				stmnt.bindString(4,contact.getFirstName());
				stmnt.bindString(5,contact.getMiddleName());
				stmnt.bindString(6,contact.getLastName());
				stmnt.bindString(7,contact.getPhone());
				stmnt.bindString(8,contact.getFax());
				stmnt.bindString(9,contact.getEmail());
				stmnt.bindString(10,contact.getAddressType());
				stmnt.bindString(11,contact.getJobTitle());
				stmnt.bindString(12,contact.getDepartment());
				stmnt.bindString(13,contact.getContactMethod());
				stmnt.bindString(14,strAddressList);
				stmnt.bindString(15,strApplicationList);
				// The "P" status keeps rows loaded here out of getUnsycnContacts until addContact
				// or updateContactInfo rewrites them.
				stmnt.bindString(16,"P");
				stmnt.execute();
				stmnt.close();

				mDb.setTransactionSuccessful();

			} catch (Exception e) {

				Log.w(LOG_TAG, e);
			}

			finally {

				mDb.endTransaction();
			}
		}
	}
}
