/*
 * Shows the contacts for the current account in a list and refreshes it when a contact sync
 * reports back. On create it reads the service settings, registers a receiver for the
 * service-response broadcast, and opens the account and contact stores. It then sends a sync
 * request and fills the list at once from the local rows. The list is rebuilt when a sync reports
 * success or when the edit screen returns RESULT_OK. onResume sends another sync only while
 * unsynced contacts remain. The cursor, stores and receiver set up here are released in onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.ContactDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

public class Contacts extends TrackedActivity {
	
	private static final int CONTACT_EDIT = 1;
	
	private static final String LOG_TAG = "Contacts";
	
	/**
	 * PROCESS_RESPONSE holds the broadcast action the receiver filters on, taken from a string
	 * resource in onCreate.
	 */
	private String serviceUrl = "", sessionId = "", customerId, company, PROCESS_RESPONSE = "";
	private Account account = null;
	private AccountDb accountDb;
	private ContactDb contactDb;
	private MyCursorAdapter contactAdapter;
	private MyRequestReceiver receiver;
	private ListView contactList;
	private MyPreferences myPreferences;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // On the POS app type the screen is shown as a popup anchored to the right, set before the
        // layout is inflated.
        if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup(this, Gravity.RIGHT);
		}
        
        setContentView(R.layout.contact);
        
        if (getResources().getBoolean(R.bool.portrait_only)) {
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.title_activity_contacts);
        
        myPreferences = new MyPreferences(Contacts.this);
        serviceUrl = myPreferences.getServiceUrl();
        sessionId = myPreferences.getSessionId();
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		// Not exported, so only broadcasts from inside this app reach the receiver; it must be
		// unregistered in onDestroy.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        // The stores must be open before getAccount reads accountDb and before displayContactList
        // reads contactDb.
        openDatabases();
        account = S2kUtility.getAccount(Contacts.this, accountDb);
        contactList = (ListView)findViewById(R.id.contactList);
        
        //Send sync contacts request
        S2kUtility.sendContacts(Contacts.this, myPreferences.getServiceUrl(), myPreferences.getSessionId(), account.getAccessId(), account.getCompany());
        // Local rows are shown without waiting for the sync; the receiver redraws the list when
        // the sync succeeds.
        displayContactList();
       
    }
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// The menu holding the new-contact item is inflated only when CRM is on; otherwise the
		// action bar has just the Up button.
		if (myPreferences.isUseCrm()) {
			// Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.contacts, menu);
		}
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown.
        	finish();
            return true;
        case R.id.newContact:
    		//Go to contact detail to key in new contact
    		Intent newContactIntent = new Intent(Contacts.this, ContactEdit.class);
    		Bundle bundle = new Bundle();
    		// An empty rowId is passed for the new-contact case; the result comes back to
    		// onActivityResult under CONTACT_EDIT.
    		bundle.putString("rowId", "");
    		newContactIntent.putExtras(bundle);
    		startActivityForResult(newContactIntent, CONTACT_EDIT);
    		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a second sync request goes out at start
		// whenever unsynced contacts exist.
		if (contactDb.getUnsycnContacts().size() > 0) {
			S2kUtility.sendContacts(Contacts.this, myPreferences.getServiceUrl(), myPreferences.getSessionId(), account.getAccessId(), account.getCompany());
		}
	}
    
    private void openDatabases() {
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		
		contactDb = new ContactDb(getBaseContext());
		contactDb.open();
	}
	
	private void closeDatabases() {
		if (accountDb != null) {
			accountDb.close();
		}
		if (contactDb != null) {
			contactDb.close();
		}
	}
	
	@Override
    protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
        super.onDestroy();
        // Only the adapter's current cursor is closed here, because displayContactList already
        // closes each cursor it replaces.
        if (contactAdapter != null && contactAdapter.getCursor() != null) {
        	contactAdapter.getCursor().close();
        }
        closeDatabases();
        unregisterReceiver(receiver);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit or any other request code leaves the list as it is.
		if (requestCode == CONTACT_EDIT) {
			if (resultCode == RESULT_OK) {
				displayContactList();
			}
		}
	}
	
	private void displayContactList() {
		// If the store returns null, the current adapter and list stay unchanged.
		Cursor cursor = contactDb.getContacts(account.getCompany(), account.getAccessId());
        if (cursor != null) {
        	// The old cursor is captured before the adapter is replaced, and it is closed only
        	// after the list holds the new adapter, so the list never reads a closed cursor.
        	Cursor oldCursor = contactAdapter != null ? contactAdapter.getCursor() : null;
        	String[] from = new String[] { "email" };
			int[] to = new int[] { R.id.email };
			contactAdapter = new MyCursorAdapter(Contacts.this, R.layout.contact_row, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			contactList.setAdapter(contactAdapter);
			if (oldCursor != null && oldCursor != cursor) {
				oldCursor.close();
			}
        }
	}
	
	
	private class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");
			// Other request types sent on the same action are ignored, as is a syncContacts reply
			// whose response is not "true".
			if (requestType.trim().equalsIgnoreCase("syncContacts")) {
				if (response.trim().equalsIgnoreCase("true")) {
					displayContactList();
				}
			}
		}
	}
	
	private class MyCursorAdapter extends SimpleCursorAdapter {
		public MyCursorAdapter(Context context, int layout, Cursor cursor,
				String[] from, int[] to, int flag) {
			super(context, layout, cursor, from, to, flag);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			// Name and phone are read from the list's item at this position, so they come from the
			// same row the adapter bound the email from.
			Cursor cur = (Cursor)contactList.getItemAtPosition(position);
			TextView contactName = (TextView)row.findViewById(R.id.name), contactPhone = (TextView)row.findViewById(R.id.phone);
			
			String contactFirstName = cur.getString(cur.getColumnIndexOrThrow("firstName"));
			String contactMidName = cur.getString(cur.getColumnIndexOrThrow("middleName"));
			String contactLastName = cur.getString(cur.getColumnIndexOrThrow("lastName"));
			
			// A blank middle name gives "Ann Lee"; a middle name "B" gives "Ann B. Lee".
			if (contactMidName.trim().isEmpty()) {
				contactName.setText(contactFirstName + " " + contactLastName);
			} else {
				contactName.setText(contactFirstName + " " + contactMidName + ". " + contactLastName);
			}
			
			contactPhone.setText(cur.getString(cur.getColumnIndexOrThrow("phone")));
			
			// Even positions get a light tint and odd ones white, so the rows alternate.
			if (position%2==0) {
				row.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				row.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			
			return row;
		}
	}
	
}
