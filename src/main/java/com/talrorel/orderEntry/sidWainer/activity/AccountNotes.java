/*
 * Lists one customer's account notes from the local database, filtered by the search box, and
 * keeps them in step with the server. The refresh action, or a note saved in AccountNoteDetail,
 * triggers syncAddedNote. When online, it pushes local notes, asks MyWebService for newer ones and
 * records the user's sync time. MyRequestReceiver redraws the list when the service broadcasts
 * that the note sync has finished. Every redraw goes through displayNoteList, which swaps in a
 * fresh cursor and closes the old one. The receiver and both databases live from onCreate until
 * onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.AccountNoteDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

public class AccountNotes extends Activity implements AdapterView.OnItemClickListener, SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Request code used in onActivityResult to match results coming back from AccountNoteDetail.
	 */
	private final static int ACCOUNT_NOTE_DETAIL = 1;
	private AccountNoteDb accountNoteDb;
	private OrderInquiryDb orderInquiryDb;
	private SearchView searchView;
	private MyRequestReceiver receiver;
	/**
	 * Action string of the broadcast the web service sends back; it is read from resources in
	 * onCreate.
	 */
	private String PROCESS_RESPONSE = "";
	private ListView noteList;
	private TextView customerId;
	private TextView customerName;
	private TextView statusText;
	private MyPreferences myPre;
	private MyCursorAdapter noteAdapter;
	private String company;
	private String customer;
	private String customerNameString;
	/**
	 * Identifies this customer's sync record together with type. For example, company "01" and
	 * customer "C100" give "01/C100".
	 */
	private String key;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup(this, Gravity.RIGHT);
		}

		setContentView(R.layout.account_notes);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Account Notes");
		Bundle extras = getIntent().getExtras();
		company = extras.getString("company");
		customer = extras.getString("customer");
		customerNameString = extras.getString("customerName");

		myPre = new MyPreferences(getBaseContext());
		key = company + "/" + customer;
		type = "accountNotes";

		// The receiver is registered before the first display and is not exported, so only this
		// app's broadcasts reach it. It is unregistered in onDestroy.
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		openDatabases();
		viewSetup();
		displayNoteList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor held by the current adapter. Earlier cursors were already closed when
		// displayNoteList replaced them.
		if (null != noteAdapter && null != noteAdapter.getCursor()) {
			noteAdapter.getCursor().close();
		}
		closeDatabases();
		unregisterReceiver(receiver);
	}

	private void openDatabases() {
		accountNoteDb = new AccountNoteDb(getBaseContext());
		accountNoteDb.open();
		orderInquiryDb = new OrderInquiryDb(getBaseContext());
		orderInquiryDb.open();
	}

	private void closeDatabases() {
		if (null != accountNoteDb) {
			accountNoteDb.close();
		}
		if (null != orderInquiryDb) {
			orderInquiryDb.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.account_notes, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.addNote) {
			goToAccountNoteDetail(true, "");
			return true;
		}
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		// Refresh runs a sync but does not return true, so the item also reaches the superclass
		// handler.
		if (id == R.id.refresh) {
			syncAddedNote();
		}
		return super.onOptionsItemSelected(item);
	}

	private void goToAccountNoteDetail(boolean editMode, String comment) {

		Intent intent = new Intent(this, AccountNoteDetail.class);
		Bundle bundle = new Bundle();
		bundle.putString("company", company);
		bundle.putString("customer", customer);
		bundle.putString("customerName", customerNameString);
		// The comment is passed only for read-only viewing, so edit mode opens with an empty
		// input.
		if (!editMode) {
			bundle.putString("comment", comment);
		}
		bundle.putBoolean("editMode", editMode);
		intent.putExtras(bundle);
		startActivityForResult(intent, ACCOUNT_NOTE_DETAIL);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void viewSetup() {
		noteList = (ListView) findViewById(R.id.noteList);
		customerId = (TextView) findViewById(R.id.accountId);
		customerName = (TextView) findViewById(R.id.customerName);
		statusText = (TextView) findViewById(R.id.message);
		customerId.setText(customer);
		customerName.setText(customerNameString);
		searchView = (SearchView) findViewById(R.id.search);
		searchView.setOnCloseListener(this);
		searchView.setOnQueryTextListener(this);

	}

	/**
	 * Without a network connection, only the list is redrawn from local data.
	 */
	private void syncAddedNote() {
		if (S2kUtility.isNetworkAvailable(AccountNotes.this)) {
			S2kUtility.sendAccountNotes(AccountNotes.this, myPre.getServiceUrl(), myPre.getSessionId());
			getAccountNotes();
			// The sync time is recorded right after the request is dispatched. The receiver
			// records it again when the service reports back.
			orderInquiryDb.updateUserSync(myPre.getUserId(), key, type, customer);
		}
		displayNoteList();
	}

	private void getAccountNotes() {
		// The highest note id stored locally for this customer is sent under "syncDate", so the
		// service request is bounded by what is already on the device.
		String maxNoteId = accountNoteDb.getMaxNoteId(company, customer);
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "syncAccountNotes");
		intent.putExtra("requestURL", myPre.getServiceUrl());
		intent.putExtra("sessionId", myPre.getSessionId());
		intent.putExtra("syncDate", maxNoteId);
		intent.putExtra("customer", customer);
		startService(intent);
	}

	private void displayNoteList() {

		// The status line shows the later of the global master sync date and this customer's note
		// sync time. When no per-customer time exists, the master date is shown as it is.
		String masterSyncDate = myPre.getMasterSyncDate();
		String userSyncDate = orderInquiryDb.getUserSyncTime(key, type);
		if (userSyncDate.isEmpty()) {
			statusText.setText("Updated: " + masterSyncDate);
		} else {
			masterSyncDate = S2kUtility.getLatestTime(masterSyncDate, userSyncDate);
			statusText.setText("Updated: " + masterSyncDate);
		}

		// Each call queries with the trimmed search text and builds a new adapter rather than
		// refreshing the existing one.
		Cursor cursor = accountNoteDb.getAccountNoteList(company, customer, searchView.getQuery().toString().trim());
		if (null != cursor) {
			String[] columns = {"comment"};
			int[] ids = {R.id.note};
			// The old cursor is captured before the adapter is replaced and closed only after the
			// list holds the new adapter, so the list never holds a closed cursor.
			Cursor oldCursor = null != noteAdapter ? noteAdapter.getCursor() : null;
			noteAdapter = new MyCursorAdapter(AccountNotes.this, R.layout.account_note_row, cursor, columns, ids, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			noteList.setAdapter(noteAdapter);
			noteList.setOnItemClickListener(this);
			if (null != oldCursor) {
				oldCursor.close();
			}
		}
	}

	/**
	 * Only a RESULT_OK from AccountNoteDetail starts a sync. That screen sends RESULT_OK only
	 * after saving a note.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check which request we're responding to
		if (requestCode == ACCOUNT_NOTE_DETAIL) {
			// make sure the request was successful
			if (resultCode == RESULT_OK) {
				syncAddedNote();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is the adapter's cursor moved to the tapped row; its comment opens the detail
		// screen in read-only mode.
		Cursor cursor = (Cursor) noteList.getItemAtPosition(position);
		String comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
		goToAccountNoteDetail(false, comment);
	}

	@Override
	public boolean onClose() {
		displayNoteList();
		// Returning false lets SearchView carry out its default close behaviour after the list is
		// redrawn.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		displayNoteList();
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// Every keystroke re-queries the database and rebuilds the adapter.
		displayNoteList();
		return false;
	}

	/**
	 * Adaptor to color the rows based on even and odd numbers
	 */
	private class MyCursorAdapter extends SimpleCursorAdapter {
		public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			// Returns this adapter's cursor positioned at the row being drawn, so the column reads
			// below match that row.
			Cursor cursor = (Cursor) noteList.getItemAtPosition(position);

			TextView dateTextView = (TextView) row.findViewById(R.id.date);
			TextView noteTextView = (TextView) row.findViewById(R.id.note);
			String date = (cursor.getString(cursor.getColumnIndexOrThrow("date")));
			String time = (cursor.getString(cursor.getColumnIndexOrThrow("time")));
			String dateFormatted = S2kUtility.convertDateWithFormat(date, "yyyyMMdd", "EEEE, MMM d, yyyy");
			// For example, the stored time "143005" is shown as "02:30 PM".
			String timeFormatted = S2kUtility.convertDateWithFormat(time, "HHmmss", "hh:mm aaa");
			dateTextView.setText(dateFormatted + "  " + timeFormatted);
			String comment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
			// The comment is rendered as HTML, so any markup in it is shown formatted rather than
			// as literal text.
			noteTextView.setText(Html.fromHtml(comment));

			if (position % 2 == 0) {
				row.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				row.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return row;
		}
	}

	private class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts carrying any other request type are ignored.
			String requestType = intent.getStringExtra("requestType").trim();

			if (requestType.equalsIgnoreCase("syncAccountNotes")) {
				orderInquiryDb.updateUserSync(myPre.getUserId(), key, type, customer);
				displayNoteList();
			}
		}
	}

}
