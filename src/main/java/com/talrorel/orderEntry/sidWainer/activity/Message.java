package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderMessageDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.SegmentedRadioGroup;

public class Message extends TrackedActivity implements
		RadioGroup.OnCheckedChangeListener, SearchView.OnQueryTextListener,
		SearchView.OnCloseListener {

	private static final String LOG_TAG = "Message";

	private MyPreferences myPreferences;
	private String serviceURL;
	private String sessionId;

	private OrderMessageDb mDb;
	/**
	 * Type filter for the current tab, "" meaning all types; search and receiver callbacks reuse
	 * it so they stay inside the selected tab.
	 */
	private String selectedMsgType;
	private ListView messageList;
	private SearchView searchView;

	private MyRequestReceiver receiver;
	/**
	 * Action string read from resources; the receiver filter is built on it, so the service must
	 * broadcast this same action for replies to arrive.
	 */
	private String PROCESS_RESPONSE = "";
	private MyCursorAdapter messageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		
		if(this.getResources().getBoolean(R.bool.portrait_only)){
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Message");

		PROCESS_RESPONSE = getBaseContext().getResources().getString(
				R.string.serviceResponse);

		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		// Registered as not exported, so broadcasts from other apps do not reach this receiver.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		myPreferences = new MyPreferences(this);
		sessionId = myPreferences.getSessionId();
		serviceURL = myPreferences.getServiceUrl();
		selectedMsgType = "";

		// The store must be open before viewSetup, because checking a tab there can call
		// onCheckedChanged, which queries mDb.
		openDatabases();
		viewSetup();

		// When online, fetch from the service; when offline, fall back to cached messages, and
		// alert only if the cache is empty.
		if (S2kUtility.isNetworkAvailable(this)) {
			requestForMessageInfo();
		} else if (mDb.checkMessageExist()) {
			displayList("*", "");
		} else {
			showNoNetworkForMessageAlert();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home (up) button simply closes this screen.
			finish();
			return true;
		case R.id.refresh:
			if (S2kUtility.isNetworkAvailable(this)) {
				requestForMessageInfo();
			} else {
				showNoNetworkConnectionAlert();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// Pairs with openDatabases and the receiver registration in onCreate.
		closeDatabases();
		unregisterReceiver(receiver);
	}

	private void openDatabases() {
		mDb = new OrderMessageDb(this.getBaseContext());
		mDb.open();
	}

	private void closeDatabases() {
		if (mDb != null) {
			mDb.close();
		}
	}

	private void viewSetup() {
		messageList = (ListView) findViewById(R.id.messageList);
		searchView = (SearchView) findViewById(R.id.messageSearch);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);

		SegmentedRadioGroup segmentText = (SegmentedRadioGroup) findViewById(R.id.Segment);
		segmentText.setOnCheckedChangeListener(this);
		// Runs after the listener and messageList are set, so if this changes the selection,
		// onCheckedChanged loads the all-types list straight away.
		segmentText.check(((RadioButton) findViewById(R.id.Message)).getId());
	}

	private void requestForMessageInfo() {
		Log.v(LOG_TAG, "start message request...");
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "getMessage");
		intent.putExtra("requestURL", serviceURL);
		intent.putExtra("sessionId", sessionId);
		// The result is not returned here; it arrives later as a broadcast handled by
		// MyRequestReceiver.
		this.startService(intent);
	}

	private void displayList(String searchString, String msgType) {
		// A null search is replaced with a fixed pattern before querying.
		searchString = (searchString != null) ? searchString.toString() : "@@@@";
		Cursor messageCursor = mDb.getMessageInfo(searchString, msgType);

		String[] from = new String[] { "msgDate", "msgTitle", "msgMessage" };
		int[] to = new int[] { R.id.messageDate, R.id.messageTitle,
				R.id.messageContent };
		// use modified simpleCursorAdapter to change the row color
		MyCursorAdapter oldAdapter = messageAdapter;
		// The new adapter is attached before the old cursor is closed, so the list never points at
		// a closed cursor.
		messageAdapter = new MyCursorAdapter(this, R.layout.message_row,
				messageCursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		messageList.setAdapter(messageAdapter);
		if (oldAdapter != null && oldAdapter.getCursor() != null) {
			oldAdapter.getCursor().close();
		}
		messageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each tab to a type filter, for example Alert to "MESG", and reloads with the "*"
		// pattern.
		if (checkedId == R.id.Message) {
			selectedMsgType = "";
			displayList("*", "");
		} else if (checkedId == R.id.Alert) {
			selectedMsgType = "MESG";
			displayList("*", "MESG");
		} else if (checkedId == R.id.ToDo) {
			selectedMsgType = "TODO";
			displayList("*", "TODO");
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Each keystroke becomes a prefix query, for example "pay" is sent as "pay*" within the
		// current type; returning false leaves the SearchView's default handling in place.
		displayList(newText + "*", selectedMsgType);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		displayList(query + "*", selectedMsgType);
		return false;
	}

	@Override
	public boolean onClose() {
		// Closing the search restores the full list for the current tab.
		displayList("*", selectedMsgType);
		return false;
	}

	// display error message if network is not available
	private void showNoNetworkConnectionAlert() {
		// Used by the refresh action when there is no network.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Please check your internet connection.")
				.setPositiveButton("OK", null);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	/**
	 * Used only at startup, when there is no network and no cached message.
	 */
	private void showNoNetworkForMessageAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(
				Html.fromHtml("<b>Please check your internet connection.</b> <br>"
						+ " We don't have any cached message to display."))
				.setPositiveButton("OK", null);
		AlertDialog alertDialog = alert.create();
		alertDialog.show();
	}

	// Broadcast Receiver to receive the response from web service
	private class MyRequestReceiver extends BroadcastReceiver {

		// handles the response and display appropriate messages
		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");

			// A "login" response clears the stored session and closes the screen; the getMessage
			// check below still runs afterwards.
			if (response.trim().equalsIgnoreCase("login")) {
				myPreferences.setSessionId("");
				finish();
			}

			// Only a successful getMessage response reloads the list for the selected segment.
			if (requestType.trim().equalsIgnoreCase("getMessage")
					&& response.trim().equalsIgnoreCase("true")) {
				displayList("*", selectedMsgType);
			}
		}
	}

	// set the color of each list row
	private class MyCursorAdapter extends SimpleCursorAdapter {

		public MyCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			// Even rows get light grey (238, 233, 233) and odd rows white; the colour is set on
			// every call because recycled views keep their previous background.
			if (position % 2 == 0) {
				v.setBackgroundColor(Color.rgb(238, 233, 233));
			} else {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return v;
		}

	}
}
