/*
 * Lists a customer's payment history headers and keeps them in step with a web service. onCreate
 * reads company and customer from the intent and builds syncKey from them. It then opens
 * OrderInquiryDb and PaymentHeaderDb, registers MyReceiver for the service-response broadcast and
 * binds the views. Last, it either starts a sync or shows the stored list. The sync runs in
 * MyWebService; when its broadcast reports success, the sync time is recorded and the list is
 * reloaded. Search text and closing the search view reload the list from PaymentHeaderDb with a
 * wildcard filter, and MyArrayAdapter draws each row.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.PaymentHistoryDetail;
import com.talrorel.orderEntry.sidWainer.objects.PaymentHistoryHeader;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;
import com.talrorel.orderEntry.sidWainer.util.PaymentHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.util.ArrayList;

public class PaymentHistory extends Activity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	private String company;
	private String customer;
	private String customerName;
	private ProgressBar progressBar;

	private TextView emptyText;
	private TextView statusText;
	private TextView accountId;
	private TextView accountName;
	private ListView paymentListView;
	private SearchView searchView;
	private OrderInquiryDb mDb;
	private MyArrayAdapter arrayAdapter;
	private PaymentHeaderDb paymentHeaderDb;

	private MyPreferences myPre;
	private MyReceiver receiver;

	private String serviceURL;
	private String sessionId;
	private String syncKey;

	private static final String LOG_TAG = "PaymentHistory";
	/**
	 * Holds the broadcast action read from a string resource in onCreate. The receiver's filter
	 * matches only intents with this action and the default category.
	 */
	private String PROCESS_RESPONSE = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payment_history);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getActionBar().setTitle("Payment History");
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle b = getIntent().getExtras();
		company = b.getString("company");
		customer = b.getString("customer");
		customerName = b.getString("customerName");

		myPre = new MyPreferences(PaymentHistory.this);
		serviceURL = myPre.getServiceUrl();
		sessionId = myPre.getSessionId();
		// Sync records are kept per company and customer. For example, company 01 and customer
		// C100 give the key 01/C100.
		syncKey = company + "/" + customer;

		// The databases must be open before the sync check runs, because the check and the
		// receiver both read and write mDb.
		openDatabases();

		// register receiver to get feedback from webservice
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		Log.v(LOG_TAG, PROCESS_RESPONSE);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyReceiver();
		// The receiver is registered before any request is sent, so the reply broadcast cannot
		// arrive unheard. RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// viewSetup must run before the sync check, which writes to statusText and may start a
		// request that shows progressBar.
		viewSetup();
		checkPaymentHistorySyncExist();
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		// The receiver is unregistered before the databases close, so no later broadcast reaches
		// onReceive, which writes to mDb.
		unregisterReceiver(receiver);
		closeDatabases();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.payment_history, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_settings:
			return true;

			// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;

		// Refresh starts a sync, then breaks to the final return, so the superclass handler still
		// sees the item.
		case R.id.refresh:
			sendPaymentHistoryRequest();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Requests the payment history when a sync is due, otherwise shows the stored list
	 */
	private void checkPaymentHistorySyncExist() {
		// When checkUserSyncExist returns true, a fresh download is tried. If there is no network,
		// the last sync time is shown (or Never when it is blank) along with an alert, and no
		// adapter is set. When it returns false, the stored headers are shown with the * filter.
		boolean exist = S2kUtility.checkUserSyncExist(syncKey, mDb, "syncARPaymentHistory");
		if (exist) {
			if (S2kUtility.isNetworkAvailable(PaymentHistory.this)) {
				sendPaymentHistoryRequest();
			} else {
				String syncTime = mDb.getUserSyncTime(syncKey, "syncARPaymentHistory");
				if (syncTime.trim().isEmpty()) {
					statusText.setText("Updated: Never");
				} else {
					statusText.setText("Updated: " + syncTime);					
				}
				showNoNetworkConnectionAlert();
			}
		} else {
			Log.v(LOG_TAG, "exist");
			displayPaymentHistoryList("*");
		}
	}

	/**
	 * Show no network connection alert
	 */
	private void showNoNetworkConnectionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(PaymentHistory.this);
		builder.setMessage("Please check your internet connection.");
		builder.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Starts the web service to sync the payment history
	 */
	private void sendPaymentHistoryRequest() {
		// Nothing happens when there is no network. Otherwise the result arrives later through
		// MyReceiver, which hides the progress bar again.
		if (S2kUtility.isNetworkAvailable(this)) {
			statusText.setText("Updating...");
			progressBar.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.INVISIBLE);

			Intent intent = new Intent(this, MyWebService.class);
			intent.putExtra("requestType", "syncARPaymentHistory");
			intent.putExtra("requestURL", serviceURL);
			intent.putExtra("sessionId", sessionId);
			intent.putExtra("customer", customer);
			Log.v(LOG_TAG, "sending request");
			startService(intent);
		}
	}

	private void displayPaymentHistoryList(String filter) {
		// Each call queries PaymentHeaderDb again and replaces the adapter, so every search
		// keystroke runs a new query. The empty view appears when the filter matches nothing.
		String syncTime = mDb.getUserSyncTime(syncKey, "syncARPaymentHistory");
		statusText.setText("Updated: " + syncTime);

		ArrayList<PaymentHistoryHeader> headerList = paymentHeaderDb.getHeaderList(company, customer, filter);
		arrayAdapter = new MyArrayAdapter(PaymentHistory.this, R.layout.payment_history_row, headerList);
		paymentListView.setAdapter(arrayAdapter);
		paymentListView.setEmptyView(emptyText);
	}

	/**
	 * Open databases
	 */
	private void openDatabases() {
		mDb = new OrderInquiryDb(getBaseContext());
		mDb.open();

		paymentHeaderDb = new PaymentHeaderDb(getBaseContext());
		paymentHeaderDb.open();
	}

	/**
	 * Close database
	 */
	private void closeDatabases() {
		if (mDb != null)
			mDb.close();

		if (paymentHeaderDb != null)
			paymentHeaderDb.close();
	}

	private void viewSetup() {
		searchView = (SearchView) findViewById(R.id.serach);
		paymentListView = (ListView) findViewById(R.id.paymentHistoryList);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		emptyText = (TextView) findViewById(R.id.emptyText);
		statusText = (TextView) findViewById(R.id.status);
		accountId = (TextView) findViewById(R.id.accountId);
		accountName = (TextView) findViewById(R.id.customerName);

		progressBar.setVisibility(View.GONE);

		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);

		accountId.setText(customer);
		accountName.setText(customerName);
	}

	/**
	 * Listen to the text change in search view
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query becomes a prefix pattern by appending *, so 12 becomes 12*. Returning false
		// lets the SearchView also run its default action.
		displayPaymentHistoryList(query + "*");
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// The list is filtered live as the user types. An empty field gives *, the same filter
		// onClose uses.
		displayPaymentHistoryList(newText + "*");
		return false;
	}

	@Override
	public boolean onClose() {
		// clear search view and show all payments
		displayPaymentHistoryList("*");
		return false;
	}

	/**
	 * Broadcast receiver to receive data from web service
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");
			Log.v(LOG_TAG, "receive broadcast type is " + requestType);

			// Broadcasts for other request types are ignored.
			if (requestType.trim().equalsIgnoreCase("syncARPaymentHistory")) {
				// Only a response reading true, ignoring case and surrounding spaces, counts as
				// success. The sync time is saved under the user id and syncKey before the list
				// reloads, so the status line shows the new time. Any other response keeps the
				// current list and shows Sync error.
				if (response.trim().equalsIgnoreCase("true")) {
					progressBar.setVisibility(View.GONE);
					// update system sync time
					mDb.updateUserSync(myPre.getUserId(), syncKey, "syncARPaymentHistory", customer);
					displayPaymentHistoryList("*");
				} else {
					progressBar.setVisibility(View.GONE);
					statusText.setText("Sync error");
				}
			}
		}
	}

	/**
	 * Shows check headers and, for dummy headers, their first detail line
	 */
	public class MyArrayAdapter extends ArrayAdapter<PaymentHistoryHeader> {
		private ArrayList<PaymentHistoryHeader> dataList;

		public MyArrayAdapter(Context context, int resource, ArrayList<PaymentHistoryHeader> dataList) {
			super(context, resource, dataList);
			// This is the same list object that is passed to the superclass, not a copy.
			this.dataList = dataList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// assign the view we are converting to a local variable
			View v = convertView;

			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with the parent but attachToRoot set to false applies the row's layout
				// parameters without adding the row to the list.
				v = inflater.inflate(R.layout.payment_history_row, parent, false);
			}

			PaymentHistoryHeader currentData = dataList.get(position);

			if (v != null) {
				RelativeLayout headerLayout = (RelativeLayout) v.findViewById(R.id.headerLayout);
				RelativeLayout detailLayout = (RelativeLayout) v.findViewById(R.id.detailLayout);

				// Rows are recycled across both kinds, so each branch sets the visibility of both
				// layouts. A dummy header is drawn from the first entry of its detail list, which
				// must hold at least one element. Dates are stored as yyyyMMdd and shown as
				// MM/dd/yyyy.
				if (currentData.isDummyHeader()) {
					detailLayout.setBackgroundColor(Color.rgb(255, 255, 255));
					headerLayout.setVisibility(View.GONE);
					detailLayout.setVisibility(View.VISIBLE);

					TextView invDate = (TextView) v.findViewById(R.id.invDate);
					TextView refNo = (TextView) v.findViewById(R.id.refNo);
					TextView invoice = (TextView) v.findViewById(R.id.invNo);
					TextView paidAmt = (TextView) v.findViewById(R.id.paidAmt);

					PaymentHistoryDetail detail = currentData.getDetaiList().get(0);
					invDate.setText(S2kUtility.convertDateWithFormat(detail.getInvDate(), "yyyyMMdd", "MM/dd/yyyy"));
					refNo.setText(detail.getReference());
					invoice.setText(detail.getInvoice());
					paidAmt.setText("$" + detail.getCheckAmount());

				} else {
					headerLayout.setBackgroundColor(Color.rgb(247, 248, 253));

					headerLayout.setVisibility(View.VISIBLE);
					detailLayout.setVisibility(View.GONE);

					TextView customer = (TextView) v.findViewById(R.id.customer);
					TextView checkNo = (TextView) v.findViewById(R.id.checkNo);
					TextView checkAmount = (TextView) v.findViewById(R.id.checkAmt);

					// A regular header shows its check date, number and amount. The amount gets a
					// dollar sign prefix and is not rounded here.
					customer.setText("Check Date " + S2kUtility.convertDateWithFormat(currentData.getCheckDate(), "yyyyMMdd", "MM/dd/yyyy"));
					checkNo.setText(currentData.getCheck());
					checkAmount.setText("$" + currentData.getCheckAmount());
				}
			}

			return v;
		}
	}
}
