/*
 * Shows the current user's saved orders in a list, optionally narrowed to one customer or one
 * sales date. From the list the user can open an order's detail, print a receipt, purge old
 * history, sync pending orders or cancel an order on the server. onCreate reads the launch extras
 * and preferences, registers the response receiver, opens the local databases and then builds the
 * list; onDestroy releases them again. Cancelling takes two steps: the confirm dialog stores the
 * row's header in cancelledOrderHeader and starts a web service, and the receiver reads that same
 * field when the response broadcast arrives.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.DailyOrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.DailyOrderSummaryDb;
import com.talrorel.orderEntry.sidWainer.util.DepositDb;
import com.talrorel.orderEntry.sidWainer.util.GetOrderDetailTask;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.SyncHistoryDb;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends TrackedActivity {
	
	/**
	 * Request code used when a row tap launches the detail screen.
	 */
	private static final int HISTORY_DETAIL = 2;

	private MyPreferences myPreferences;

	private OrderHeaderDb orderHeaderDb;
	private AccountDb accountDb;
	private SyncHistoryDb syncHistoryDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	private DepositDb depositDb;
	/**
	 * Adapter currently bound to the list, kept so its cursor can be closed when the list is
	 * rebuilt or the screen is destroyed.
	 */
	private MyCursorAdapter orders;
	private ListView mListView;
	private MyRequestReceiver receiver;
	
	private String serviceUrl = "";
	private String sessionId = "";
	/**
	 * company and customerId stay null unless the launch extras set singleCustomer; either way
	 * they are passed as filters to the history query.
	 */
	private String company;
	private String customerId;
	/**
	 * Date filter taken from the "date" extra, or empty when that extra is absent.
	 */
	private String dailySalesDate = "";
	/**
	 * Action string of the service response broadcast, read from resources in onCreate and used as
	 * the receiver's filter action.
	 */
	private String PROCESS_RESPONSE = "";
	/**
	 * Header of the row whose cancel was last confirmed. A second confirm made before the first
	 * response arrives replaces it, and the receiver then acts on the newer one.
	 */
	private OrderHeader cancelledOrderHeader = new OrderHeader();
		
	private static final String LOG_TAG = "OrderHistory";

	/**
	 * Read once in onCreate; decides whether every row shows its print button.
	 */
	private boolean allowPrint;
	private static final int PRINTER_JOB = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For the POS app type this screen is shown as a popup anchored to the right.
		if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) S2kUtility.showAsPopup(this, Gravity.RIGHT);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.order_history);	
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.order_history);
		// Printing is enabled only by the text "True", ignoring case and surrounding spaces.
		allowPrint = getResources().getString(R.string.allowPrint).trim().equalsIgnoreCase("True") ? true : false;
		//get extras
		Bundle extras = getIntent().getExtras();
		String jobType = "";	
		myPreferences = new MyPreferences(OrderHistory.this);
		// When auto print is on and the launcher passed jobType "orderReceipt", the whole extras
		// bundle goes to the printer screen before the list is built. extras is dereferenced here
		// and below, so this screen must be launched with extras.
		if (myPreferences.isAutoPrintReceipt()) {
			jobType = extras.getString("jobType");
			Log.v(LOG_TAG, "job type " + jobType);
			if (jobType != null && jobType.equals("orderReceipt"))
					printReceipt(extras);
		}
		if (extras.getBoolean("singleCustomer")) {
			company = myPreferences.getCompany();
			customerId = myPreferences.getCustomerId();
		}
		dailySalesDate = extras.getString("date", "");
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it; older versions use the plain registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// The databases must be open before displayHistoryData runs, because both the query and
		// the adapter's getView go through orderHeaderDb.
		openDatabases();
		mListView = (ListView) findViewById(R.id.historyList);
		displayHistoryData();
	}

	private void printReceipt(Bundle extras) {
		Intent intent = null;
		intent = new Intent(OrderHistory.this, ZebraPrinterActivity.class);
		intent.putExtras(extras);
		startActivityForResult(intent, PRINTER_JOB);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_history, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Built for every menu item but only used by the purge confirmation.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (item.getItemId()) {
		case R.id.syncOrders:
			// Sends pending orders and then account notes with the stored URL and session; the
			// list is not reloaded here, so the refresh item shows new sync times.
			S2kUtility.sendOrdersNow(this, serviceUrl, sessionId);
			S2kUtility.sendAccountNotes(this, serviceUrl, sessionId);
			break;
		case R.id.purgeHistory :
			// On Yes, order history for the current user and sync history older than the
			// configured number of days are deleted, and then the list is rebuilt.
			String msg = "This will delete all Order History earlier than " + myPreferences.getDaysKeepHistory() + " days, are you sure?";
			builder.setMessage(msg)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					orderHeaderDb.deleteOrderHistory(myPreferences.getUserId(),myPreferences.getDaysKeepHistory());
					syncHistoryDb.deleteSyncHistory(myPreferences.getDaysKeepHistory());
					displayHistoryData();					
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {					
				}
			});			
			AlertDialog alert =  builder.create();
			alert.show();			
			break;
		case android.R.id.home:
             // This is called when the Home (Up) button is pressed
             // in the Action Bar.
             finish();
             return true;
        case R.id.refresh :
        	displayHistoryData();
        	break;
		default :
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Click handler for the row buttons. It finds the order through the tag that getView sets on
	 * the row, so each button must be a direct child of the tagged row view.
	 */
	public void checkButtonClick(View v) {
		switch (v.getId()) {
		case R.id.printNow :
			View row = (View) v.getParent();
			Bundle b = new Bundle();
			OrderHeader orderHeader = (OrderHeader) row.getTag();
			// Uses the same jobType and account keys that the auto print path forwards, so the
			// printer screen can locate the cart.
			b.putString("jobType", "orderReceipt");
			b.putString("company", orderHeader.getCompany());
			b.putString("customerId", orderHeader.getCustomer());
			b.putString("shiptoId", orderHeader.getShipto());
			b.putString("cartId", orderHeader.getCartId());
			Intent intent = new Intent(OrderHistory.this, ZebraPrinterActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, PRINTER_JOB);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.cancelOrdBtn :
			row = (View) v.getParent();
			// The header is stored before the dialog opens, because both the Yes listener and the
			// later response receiver read the field.
			cancelledOrderHeader = (OrderHeader) row.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(OrderHistory.this);
			builder.setMessage("Order will be cancelled, please confirm?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Connectivity is checked when the user confirms, not when the button is
					// pressed.
					if (!S2kUtility.isNetworkAvailable(OrderHistory.this)){
						showNoNetworkConnectionAlert();
					} else{
						sendCancelOrderRequest();
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {					
				}
			});			
			AlertDialog alert =  builder.create();
			alert.show();
			break;			
		}
	}

	/**
	 * Sends the server order number with backOrderCode "0" and an empty reason. The result comes
	 * back as a broadcast with requestType "cancelOrder", handled by MyRequestReceiver.
	 */
	private void sendCancelOrderRequest() {
		Intent intent = new Intent(OrderHistory.this, OrderInquiryWebService.class);
		intent.putExtra("requestType", "cancelOrder");
		intent.putExtra("requestURL", serviceUrl);
		intent.putExtra("sessionId", sessionId);
		intent.putExtra("company", cancelledOrderHeader.getCompany());
		intent.putExtra("orderNo", cancelledOrderHeader.getS2kOrderNo());
		intent.putExtra("backOrderCode", "0");
		intent.putExtra("reason", "");
		intent.putExtra("orderType", cancelledOrderHeader.getOrderType());
		startService(intent);		
	}
	

	/**
	 * Each helper is built on the base context and opened. closeDatabases checks every field for
	 * null, so it copes with a run where opening stopped partway.
	 */
	private void openDatabases() {
		orderHeaderDb = new OrderHeaderDb(getBaseContext());
		orderHeaderDb.open();
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		syncHistoryDb = new SyncHistoryDb(getBaseContext());
		syncHistoryDb.open();
		dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
		dailyOrderSummaryDb.open();
		depositDb = new DepositDb(getBaseContext());
		depositDb.open();
	}	
	
	private void closeDatabases() {
		if (orderHeaderDb != null) 
			orderHeaderDb.close();
		if (accountDb != null) 
			accountDb.close();
		if (syncHistoryDb != null) 
			syncHistoryDb.close();
		if (dailyOrderSummaryDb != null)
			dailyOrderSummaryDb.close();
		if (depositDb != null)
			depositDb.close();
	}
	
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// The adapter's cursor is closed only if it exists and is still open. The receiver is
		// unregistered last, matching its registration in onCreate.
		if (orders != null && orders.getCursor() != null && !orders.getCursor().isClosed())
			orders.getCursor().close();
		closeDatabases();
		unregisterReceiver(receiver);
	}

	private void displayHistoryData() {

		// The query is filtered by user and day window, plus company, customer and date when they
		// are set. The from and to arrays pair columns with views by index, for example the third
		// pair maps "orderTotal" to R.id.orderTotal, so both arrays must keep the same length and
		// order.
		Cursor c = orderHeaderDb.getOrderHistory(myPreferences.getUserId(), myPreferences.getDaysKeepHistory(), company, customerId, dailySalesDate);
		String[] from = new String[] { "customer", "storeId", "orderTotal",
				"timeStamp", "syncTimeStamp", "shiptoname", "shiptoaddress1",
				"shiptoaddress2", "shiptoaddress3", "shiptocity",
				"shiptostate", "shiptozip", "shiptocountry" };
		int[] to = new int[] { R.id.bid, R.id.sid, R.id.orderTotal,
				R.id.orderDate, R.id.syncDate, R.id.sname, R.id.saddr1, R.id.saddr2,
				R.id.saddr3, R.id.scity, R.id.sstate, R.id.szip, R.id.scountry };

		// A null cursor leaves the previous adapter and list in place.
		if (c != null) {
			// Now create a cursor adapter and set it to display using our row
			Cursor oldCursor = (orders != null) ? orders.getCursor() : null;
			orders = new MyCursorAdapter(this,R.layout.history_row,c,from,to,SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			mListView.setAdapter(orders);
			if (oldCursor != null && !oldCursor.isClosed())
				oldCursor.close();
			TextView emptyText = (TextView) findViewById(R.id.emptyListElem);
			mListView.setEmptyView(emptyText);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.v("OrderHistory", String.valueOf(position));
					// The item at a position is the adapter's cursor moved to that row, so its
					// columns are read right away.
					Cursor c = (Cursor)mListView.getItemAtPosition(position);					
					String company = c.getString(c.getColumnIndexOrThrow("company"));
					String customerId = c.getString(c.getColumnIndexOrThrow("customer"));
					String shiptoId = c.getString(c.getColumnIndexOrThrow("shipto"));
					String cartId = c.getString(c.getColumnIndexOrThrow("cartId"));
					String orderType = c.getString(c.getColumnIndexOrThrow("orderType")).trim();
					// Sets the return mode flag to true only for order type "R" and clears it for
					// every other type before the detail screen opens.
					if (orderType.equalsIgnoreCase("R")) {
						myPreferences.setReturnMode(true);
					}	else {
						myPreferences.setReturnMode(false);
					}
					Bundle b = new Bundle();
					b.putString("company", company);
					b.putString("customerId", customerId);
					b.putString("shipto", shiptoId);
					b.putString("cartId", cartId);
					// Switches the active account to the tapped order's customer and ship-to, with
					// the doc id from the account table, before the detail screen opens.
					String docId = accountDb.getDocId(company, customerId, shiptoId);
					myPreferences.setAccount(company, customerId, shiptoId, docId);					
					S2kUtility.setAccount(OrderHistory.this);
					Intent intent = new Intent(OrderHistory.this, OrderHistoryDetail.class);					
					intent.putExtras(b);
					startActivityForResult(intent, HISTORY_DETAIL);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});

		}
	}
	
	/**
	 * SimpleCursorAdapter binds the mapped columns first, and this adapter then formats each row.
	 * Because row views are recycled, most branches set visibility both ways.
	 */
	private class MyCursorAdapter extends SimpleCursorAdapter {

		public MyCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// get the parent view from apdapter
			View row = super.getView(position, convertView, parent);
			// get the cursor object from the list view based on the position
			Cursor c = (Cursor) mListView.getItemAtPosition(position);			
			// The header built from this cursor row is stored as the row tag, which is where
			// checkButtonClick reads it back.
			OrderHeader orderHeader = orderHeaderDb.getDetail(c);
			row.setTag(orderHeader);
			
			//hide price if the hide pricing setting is set to true
			TextView orderTotal = (TextView) row.findViewById(R.id.orderTotal);
			TextView totalText = (TextView) row.findViewById(R.id.totalText);
			final String dollarSign = "$";
			if (myPreferences.isHidePricing()) {
				orderTotal.setVisibility(View.INVISIBLE);
				totalText.setVisibility(View.INVISIBLE);
			} else {
				orderTotal.setVisibility(View.VISIBLE);
				totalText.setVisibility(View.VISIBLE);	
				// A "$" is prepended only when the bound text does not already start with one, so
				// "12.50" becomes "$12.50".
				String orderAmt = orderTotal.getText().toString();
				if (!orderAmt.trim().substring(0, 1).equals(dollarSign)) {
					orderTotal.setText(dollarSign + orderAmt);
				}
			}

			//show "Not yet!" in the sync date field if never syncronized
			TextView syncTimeStamp = (TextView) row.findViewById(R.id.syncDate);
			// An empty sync time means the order was never synced.
			if (syncTimeStamp.getText().toString().trim().equals("")) {
				syncTimeStamp.setText("Not yet!");
			} else {
				//format sync timestamp for phones only, not Tablets	    		
				if (myPreferences.getScreenSize().equalsIgnoreCase("phone")) {
					// On phones the long weekday timestamp is rewritten in the shorter "MMM dd,
					// yyyy hh:mm a" form; tablets keep the bound text.
					syncTimeStamp.setText(S2kUtility.convertDateWithFormat(syncTimeStamp.getText().toString().trim(), "EEEE, MMM d, yyyy hh:mm aaa", "MMM dd, yyyy hh:mm a"));
				}
			}
			
			//format order timestamp for phones only, not Tablets	
	    	if (myPreferences.getScreenSize().equalsIgnoreCase("phone")) {
	    		TextView orderDate = (TextView) row.findViewById(R.id.orderDate);
	    		String orderDateStamp = orderDate.getText().toString().trim();
	    		if (!orderDateStamp.equals(""))
	    			orderDate.setText(S2kUtility.convertDateWithFormat(orderDateStamp, "EEEE, MMM d, yyyy hh:mm aaa", "MMM dd, yyyy hh:mm a"));
	    	}
	    			    			    			    	
			TextView invoiceNo = (TextView) row.findViewById(R.id.invoiceNo);
			String invoiceId =  c.getString(c.getColumnIndexOrThrow("invoiceNumber"));
			invoiceNo.setText(invoiceId);
			// The invoice view is hidden when its text is exactly "Invoice - 0", ignoring case and
			// surrounding spaces.
			if (invoiceId.trim().equalsIgnoreCase("Invoice - 0")){
				invoiceNo.setVisibility(View.INVISIBLE);
			} else {
				invoiceNo.setVisibility(View.VISIBLE);
				invoiceNo.setText(invoiceId);
			}
			
			TextView orderNumber = (TextView) row.findViewById(R.id.orderNumber);
			TextView orderType = (TextView) row.findViewById(R.id.orderType);
			
			String orderId = c.getString(c.getColumnIndexOrThrow("s2kOrderNumber")).trim();	
			String ordType = c.getString(c.getColumnIndexOrThrow("orderType")).trim();
			// The order number and type label appear only when the server order number is not
			// empty. The label depends on type O, Q, F, R or S; any other type leaves the label
			// text as it was.
			if (!orderId.isEmpty()) {
				orderType.setVisibility(View.VISIBLE);
				orderNumber.setText(orderId);
				if (ordType.equalsIgnoreCase("O")) 
					orderType.setText("Order No - ");
				else if (ordType.equalsIgnoreCase("Q")) 
					orderType.setText("Quote No - ");
				else if (ordType.equalsIgnoreCase("F")) 
					orderType.setText("Future No - ");
				else if (ordType.equalsIgnoreCase("R")) 
					orderType.setText("Return No - ");
				else if (ordType.equalsIgnoreCase("S")) 
					orderType.setText("Sale No - ");
			} else {				
				orderType.setVisibility(View.INVISIBLE);
				orderNumber.setText("");
			}			
			ImageButton printNow = (ImageButton) row.findViewById(R.id.printNow);
			if (allowPrint) { 
				printNow.setVisibility(View.VISIBLE); 
			} else {
				printNow.setVisibility(View.GONE);
			}

			// hide order cancellation button and status msg
			TextView cancelOrdStatusMsgView = (TextView) row.findViewById(R.id.cancelOrdStatusMsg);
			Button cancelOrdBtn = (Button) row.findViewById(R.id.cancelOrdBtn);
			// The cancel button and status message are hidden on every row this adapter builds.
			cancelOrdBtn.setVisibility(View.GONE);
			cancelOrdStatusMsgView.setVisibility(View.GONE);			
			
			//add order status info
			TextView bidTextView = (TextView) row.findViewById(R.id.bid);
			TextView statusTextView = (TextView) row.findViewById(R.id.statusText);
			TextView statusTextViewTitle = (TextView) row.findViewById(R.id.status);
			// With a network connection, each getView call starts a new GetOrderDetailTask for the
			// row's status, including while recycled rows scroll by. Without one, the status views
			// are hidden.
			if (S2kUtility.isNetworkAvailable(OrderHistory.this)) {		
				new GetOrderDetailTask(statusTextViewTitle, statusTextView, bidTextView, orderHeader, OrderHistory.this).execute();
			} else {
				statusTextViewTitle.setVisibility(View.GONE);
				statusTextView.setVisibility(View.GONE);
			}

			//set list row background color
			if (position % 2 == 0) {
				row.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				row.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return row;
		}
	}
	
	/**
	 * Only responses whose requestType is "cancelOrder" are handled. The response must be JSON
	 * with a boolean "success". When it is true, the local history status and the daily summary
	 * are updated and the list is reloaded. When it is false, or when the JSON is malformed or
	 * lacks "success" (a JSONException), the same failure alert is shown.
	 */
	private class MyRequestReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType =  intent.getStringExtra("requestType");
			String responseStr = intent.getStringExtra("response");
			
			if (requestType.trim().equalsIgnoreCase("cancelOrder")){
				try {
					Log.v(LOG_TAG, "response string is " + responseStr);
					JSONObject object = new JSONObject(responseStr);
					boolean isSuccess = object.getBoolean("success");
					if (isSuccess) {						
						orderHeaderDb.updateCancelledOrderHistoryStatus(cancelledOrderHeader);
						updateCancelledOrderDailySalesSummary(cancelledOrderHeader, cancelledOrderHeader.getCartId());
						// refresh order history list
						displayHistoryData();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(OrderHistory.this);
				        builder.setMessage("Failed to cancel order.")
				               .setPositiveButton("OK", null);
				        AlertDialog alert = builder.create();
				        alert.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderHistory.this);
			        builder.setMessage("Failed to cancel order.")
			               .setPositiveButton("OK", null);
			        AlertDialog alert = builder.create();
			        alert.show();
				}				
			}						
		}		
	}	

	private void showNoNetworkConnectionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderHistory.this);
        builder.setMessage("Please check your internet connection.")
               .setPositiveButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();			
	}
	
	/**
	 * Builds a summary record from the cancelled order: the date is formatted as yyyyMMdd from the
	 * second argument, the type is copied and the total is parsed as a double, which throws on
	 * non-numeric text. Only type "O" also sets a regular count of 1 and a regular total. The
	 * record is passed to updateCancelledOrder together with the deposits for the same cart.
	 */
	private void updateCancelledOrderDailySalesSummary(OrderHeader orderHeader, String orderTimeStamp) {
		DailyOrderSummary dailyOrderSummary = new DailyOrderSummary();
		String summaryDate = S2kUtility.convertDateWithFormat(orderTimeStamp, "yyyyMMdd");
		dailyOrderSummary.setDate(summaryDate);
		dailyOrderSummary.setOrderType(orderHeader.getOrderType());
		ArrayList depositList = depositDb.getDepositList(orderHeader.getCompany(), orderHeader.getCustomer(), orderHeader.getShipto(), orderHeader.getCartId());
		Log.v(LOG_TAG, "depositList size = " + depositList.size());
		dailyOrderSummary.setOrderTotal(Double.valueOf(orderHeader.getOrderTotal()));
		if (orderHeader.getOrderType().trim().equalsIgnoreCase("O")) {
			dailyOrderSummary.setRegularCount(1);
			dailyOrderSummary.setRegularTotal(Double.valueOf(orderHeader.getOrderTotal()));
		}		
		dailyOrderSummaryDb.updateCancelledOrder(dailyOrderSummary, depositList);					
	}

}
