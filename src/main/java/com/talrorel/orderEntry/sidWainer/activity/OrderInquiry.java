/*
 * Shows one customer's orders from a local cache and refreshes that cache through
 * OrderInquiryWebService. onCreate opens both databases and registers a receiver for the service's
 * broadcast action. It then reads the customer extras and either lists cached orders or requests
 * fresh ones, depending on whether a getOrders sync record exists for the company/customer/ship-to
 * key. The service's reply reaches MyRequestReceiver, which records the sync and redraws the list
 * through displayOrderInquiryList, as do search, closing the search box and returning from the
 * detail screen. Tapping a row opens the detail screen when online, and when offline only if that
 * order has a detail sync record.
 */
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
import android.view.inputmethod.InputMethodManager;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDetailDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class OrderInquiry extends TrackedActivity implements OnQueryTextListener, 
															 OnCloseListener, OnItemClickListener {
	
	 private ListView orderList;
	 private TextView emptyView;
	 private TextView statusMsg;
	 private ProgressBar progressBar;
     private SearchView searchView;
	 private OrderInquiryDb mDb;
	 private OrderInquiryDetailDb mDb2;
	 private MyPreferences myPreferences;
	 private OrderInquiry.MyRequestReceiver receiver;
	 private static final String LOG_TAG = "OrderInquiry";
	 private static final int INQUIRY_DETAIL = 1;
	 private String customerName;
	 private String customerId;
	 private String shiptoId;
     private String company;
	 private String sessionId;
	 private String serviceURL;
	 private String syncKey;
	 private MyCursorAdapter orderInquiryAdapter;
	 /**
	  * Broadcast action read from the serviceResponse string resource in onCreate; the service
	  * builds its broadcast from the same resource, so the filter matches what it sends.
	  */
	 private String PROCESS_RESPONSE = "";
     /**
      * Two-decimal total formatter; onCreate switches it to HALF_UP, so a total of 1.125 is shown
      * as "1.13".
      */
     private DecimalFormat df = new DecimalFormat("0.00");
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // POS builds show this screen as a popup anchored to the right edge instead of full
        // screen.
        if(S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS"))
        {
        	S2kUtility.showAsPopup(this, Gravity.RIGHT);
        }
        
        setContentView(R.layout.order_inquiry);
        
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Order Inquiry");
        
        // Both databases must be open before checkUserSyncExist or displayOrderInquiryList query
        // them; onDestroy closes them.
        openDatabases();
        
        myPreferences = new MyPreferences(OrderInquiry.this);
        serviceURL = myPreferences.getServiceUrl();
        sessionId = myPreferences.getSessionId();
        
        df.setRoundingMode(RoundingMode.HALF_UP);
        
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyRequestReceiver();
        // The receiver is registered as not exported, so broadcasts from other apps are not
        // delivered to it; onDestroy unregisters it.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        // The launching intent must carry these four extras; shiptoId must be non-null because
        // viewSetup calls isEmpty on it.
        Bundle b = getIntent().getExtras();
        customerId = b.getString("customerId");
        customerName = b.getString("customerName");
        company = b.getString("company");
        shiptoId = b.getString("shiptoId");
        // Cache key for this customer's order list, e.g. company "01", customer "C100", ship-to ""
        // gives "01/C100/".
        syncKey = company + "/" + customerId + "/" + shiptoId;
       
        viewSetup();
        // Runs after viewSetup because it writes to statusMsg and may show the progress bar that
        // viewSetup looks up.
        checkUserSyncExist();
    }
	
	@Override
    protected void onDestroy() {
       Log.v(LOG_TAG, "onDestory");
       super.onDestroy();
       closeDatabases();
       unregisterReceiver(receiver);
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu.
        // Adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_inquiry, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // React to menu item selection.
        switch (item.getItemId()) {
           case android.R.id.home:
                finish();
        	    return true;
           // Refresh starts a new getOrders request and also asks mDb to delete this customer's
           // getOrderDetails sync records.
           case R.id.refresh:
        	    if(S2kUtility.isNetworkAvailable(OrderInquiry.this))
                {
        	        requestForOrderInquiry();
        	    	mDb.deleteExistUserSyncData(customerId, "getOrderDetails");
                }
                else
                {
                    showNoNetworkConnectionAlert();
                }
                return true;
           case R.id.purgeHistory:
        	 	purgeExpiredOrderInquiryDetailData();
        	    return true;
           default:
            return super.onOptionsItemSelected(item);
        }
    }   
     
	 private void viewSetup()
	 {
		 TextView id = (TextView) findViewById(R.id.accountId); 
		 TextView name = (TextView) findViewById(R.id.customerName); 
		 id.setText(customerId);
		 
		 // With a ship-to, the header reads customer and ship-to joined by a dash, e.g. "C100-02";
		 // otherwise it shows the customer id alone.
		 if(!shiptoId.isEmpty())
		 {
			 id.setText(customerId + "-" + shiptoId);
		 }
		 else
		 {
			 id.setText(customerId);
		 }
		 name.setText(customerName);
		 
		 orderList = (ListView) findViewById(R.id.inquiryList);
         orderList.setOnItemClickListener(this); 
         orderList.setOnScrollListener(new OnScrollListener() {
        	 
    		@Override
		 	public void onScrollStateChanged(AbsListView view, int scrollState) {
			   // Hide the soft keyboard once the list starts scrolling
			   if(scrollState != SCROLL_STATE_IDLE)
                {
			    final InputMethodManager inputManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE); 

                if((getCurrentFocus()!=null)){
                inputManager.hideSoftInputFromWindow(
                    OrderInquiry.this.getCurrentFocus().getWindowToken(), 0);
                }
                }
			}
    		
    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem,
    				int visibleItemCount, int totalItemCount) {
    		}
         });
         
         emptyView = (TextView) findViewById(R.id.emptyView);
         statusMsg = (TextView) findViewById(R.id.message);
         
         progressBar = (ProgressBar) findViewById(R.id.progressBar);
		 // Stays hidden until requestForOrderInquiry starts a request; the receiver hides it again
		 // when the reply arrives.
		 progressBar.setVisibility(View.INVISIBLE);
		 
         searchView = (SearchView) findViewById(R.id.searchView);
         SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
         searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
         searchView.setIconifiedByDefault(true);
         searchView.setOnQueryTextListener(OrderInquiry.this);
         searchView.setOnCloseListener(OrderInquiry.this);
	 }
	 
	 private void openDatabases()
	 {
		 mDb = new OrderInquiryDb(getBaseContext());
	     mDb.open();
	     
	     mDb2 = new OrderInquiryDetailDb(getBaseContext());
	     mDb2.open();
	 }
	 
	 private void closeDatabases()
	 {
		 if (mDb != null) {
		        mDb.close();
		 }
		 if (mDb2 != null) {
		        mDb2.close();
		 }
	 }
	 
	 private void checkUserSyncExist()
	 {
		 // A true result means no getOrders sync record exists for syncKey, so the list has to be
		 // fetched before it can be shown.
		 boolean noExist = S2kUtility.checkUserSyncExist(syncKey, mDb, "getOrders");
		
	     if(noExist)
	     {
	        if(S2kUtility.isNetworkAvailable(OrderInquiry.this))
	        {
		    	requestForOrderInquiry();
	        }
	        else
	        {
	        	// No cache and no network: the status line says the data was never updated and an
	        	// alert is shown.
	        	statusMsg.setText("Updated: Never");
	        	showNoNetworkConnectionAlert();
	        }
	     }
	     else
	     {
	    	Log.v(LOG_TAG, "exist");
		    // "*" is the unfiltered query, so all cached orders for this customer are listed.
		    displayOrderInquiryList("*");
	     }
	 }
	 
	 private void requestForOrderInquiry()
	 {
	    Log.v(LOG_TAG, "Start Order Inquiry Sync");
	    statusMsg.setText("Updating... ");
		    
		// The service replies by broadcast, not by return value; the reply is handled in
		// MyRequestReceiver.onReceive.
		Intent intent = new Intent(OrderInquiry.this, OrderInquiryWebService.class); 
		intent.putExtra(OrderInquiryWebService.REQUEST_TYPE,  "getOrders");
		intent.putExtra(OrderInquiryWebService.URL_STRING, serviceURL);
			
		intent.putExtra("sessionId", sessionId);
		intent.putExtra("company", company);
		intent.putExtra("customerId", customerId);
		intent.putExtra("shiptoId", shiptoId);
	    Log.v(LOG_TAG, "company " + company + " customerId " + customerId + " serviceUrl " + serviceURL +
			                  " shipto " + shiptoId);
			
	    startService(intent);
	    // Progress is shown and the empty text hidden so "No order available" does not flash while
	    // loading.
	    progressBar.setVisibility(View.VISIBLE);
	    emptyView.setVisibility(View.INVISIBLE);
	 }
	 
	 private void displayOrderInquiryList(String searchString)
	 {
		 // The status line shows the stored time of the last getOrders sync for this key.
		 statusMsg.setText("Updated: " + mDb.getUserSyncTime(syncKey, "getOrders"));
		
		 // The previous adapter is kept until the new one is attached; changeCursor(null) then
		 // closes its cursor.
		 MyCursorAdapter oldAdapter = orderInquiryAdapter;
		 Cursor cursor;
		 // Callers pass the search text with "*" appended, so typing "12" queries "12*".
		 cursor = mDb.getOrderInfo(searchString!=null ? searchString.toString() : "@@@@", company, customerId, shiptoId);
		
		 String[] from = new String[] { "PONumber", "statusDescription" };
		 int[] to = new int[] { R.id.poNumber, R.id.status };
		 
		 orderInquiryAdapter = new MyCursorAdapter(this, R.layout.order_inquiry_row, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);	
		 orderList.setAdapter(orderInquiryAdapter);
		 if(oldAdapter != null)
		 {
			 oldAdapter.changeCursor(null);
		 }
		 orderInquiryAdapter.notifyDataSetChanged();
		 orderList.setEmptyView(emptyView);
		 
		 // Only the bare "*" counts as unfiltered; any other text such as "12*" gets the no-match
		 // message.
		 if(!searchString.trim().equalsIgnoreCase("*"))
		 {
		     emptyView.setText("Orders matching search criteria not found!");
		 }
		 else
		 {
			 emptyView.setText("No order available for display.");
		}
	 }
	 
	 /**
	  * The base adapter binds PONumber and statusDescription through from/to; getView fills the
	  * remaining row fields from the same cursor row.
	  */
	 private class MyCursorAdapter extends SimpleCursorAdapter
	 {
        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
        	View row = super.getView(position, convertView, parent);
            
            // getItemAtPosition returns the adapter's cursor moved to this row, so the column
            // reads below describe the row being drawn.
            Cursor myCursor =  (Cursor) orderList.getItemAtPosition(position);
        	String orderNum = myCursor.getString(myCursor.getColumnIndexOrThrow("ordNumber"));
        	String backOrder = myCursor.getString(myCursor.getColumnIndexOrThrow("backOrdCode"));
        	String orderTypeDesc = myCursor.getString(myCursor.getColumnIndexOrThrow("typeDescription"));
        	int invoiceNum = myCursor.getInt(myCursor.getColumnIndexOrThrow("invoiceNumber"));
        	String status = myCursor.getString(myCursor.getColumnIndexOrThrow("statusDescription"));
        	
        	TextView orderNo = (TextView)row.findViewById(R.id.orderNo);
        	TextView otherOrderType = (TextView)row.findViewById(R.id.orderType);
        	TextView invNo = (TextView)row.findViewById(R.id.invNo);
        	
        	// The invoice number is shown only for "Invoiced" orders and explicitly cleared
        	// otherwise, because recycled rows keep text from their previous order.
        	if(status.trim().equalsIgnoreCase("Invoiced"))
	     	{
        		invNo.setText("#" + invoiceNum);	
	     	}
        	else
        	{
        		invNo.setText("");
        	}
    		otherOrderType.setText(orderTypeDesc + " No");
  		    orderNo.setText(orderNum + " - " + S2kUtility.convertBackOrderNumber(backOrder));
        	
        	String orderDate = myCursor.getString(myCursor.getColumnIndexOrThrow("orderDate"));
        	double orderTotal = myCursor.getDouble(myCursor.getColumnIndexOrThrow("orderTotal"));
        	
        	TextView totalValue = (TextView)row.findViewById(R.id.orderTotal);
        	
            // INVISIBLE rather than GONE keeps the total's space in the layout, so rows line up
            // whether or not pricing is hidden.
            if(myPreferences.isHidePricing()) {
                totalValue.setVisibility(View.INVISIBLE);
            }
            else {
                totalValue.setVisibility(View.VISIBLE);
                totalValue.setText("$" + df.format(orderTotal));
            }

        	TextView date = (TextView)row.findViewById(R.id.orderDate);
        	
        	date.setText(S2kUtility.convertDate(orderDate));

            // Even rows get a light tint and odd rows white; both branches set a colour because
            // recycled rows keep their old background.
            if(position%2==0)
		    {
		        row.setBackgroundColor(Color.rgb(247, 248, 253));
		    }
		    else
		    {
				row.setBackgroundColor(Color.rgb(255, 255, 255));
		    }
           
        	return row;
        }
	 }

	 @Override
	 public boolean onQueryTextChange(String newText) {
	   // Every keystroke re-queries: empty text becomes "*" and lists everything. Returning false
	   // leaves SearchView's default handling in place.
	   displayOrderInquiryList(newText+"*");
	   return false;
	 }

	 @Override
	 public boolean onQueryTextSubmit(String query) {
	   displayOrderInquiryList(query+"*");
	   return false;
	 }

	 @Override
	 public boolean onClose() {
	 	// Closing the search box drops the filter and lists all cached orders again.
	 	displayOrderInquiryList("*");
	   return false;
	 }
	 
	
	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int position,
	      long id) {
	 	 Cursor myCursor =  (Cursor) orderList.getItemAtPosition(position);
	 	 String orderCompany = myCursor.getString(myCursor.getColumnIndexOrThrow("company"));
	 	 String orderNum = myCursor.getString(myCursor.getColumnIndexOrThrow("ordNumber"));
	 	 String backOrderNum = myCursor.getString(myCursor.getColumnIndexOrThrow("backOrdCode"));
	 	 String orderTypeCode = myCursor.getString(myCursor.getColumnIndexOrThrow("orderType"));
	 	 String orderTypeDesc = myCursor.getString(myCursor.getColumnIndexOrThrow("typeDescription"));
	 	 String orderStatusDesc = myCursor.getString(myCursor.getColumnIndexOrThrow("statusDescription"));
	 	 String orderStatusCode = myCursor.getString(myCursor.getColumnIndexOrThrow("status"));
	 	 
	 	 // Cache key for this order's details, e.g. company "01", order "5001", back order "00"
	 	 // gives "01/5001/00".
	 	 String orderKey = orderCompany + "/" + orderNum + "/" + backOrderNum;
	 	 
	 	 Bundle b = new Bundle();
	 	 b.putString("company", orderCompany);
	 	 b.putString("order", orderNum);
	 	 b.putString("backOrd", backOrderNum);
	 	 b.putString("orderTypeDesc", orderTypeDesc);
	 	 b.putString("customerId", customerId);
	 	 b.putString("statusDesc", orderStatusDesc);
	 	 b.putString("status", orderStatusCode);
	 	 b.putString("orderType", orderTypeCode);
	 	    	 
		 // Online, the detail screen always opens. Offline, it opens only if a getOrderDetails
		 // sync record exists for orderKey.
		 if(S2kUtility.isNetworkAvailable(OrderInquiry.this))
    	 {
    		 Intent intent = new Intent(OrderInquiry.this, OrderInquiryDetail.class);
    		 intent.putExtras(b);
    		 startActivityForResult(intent, INQUIRY_DETAIL);
    		 overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    	 }
    	 else
    	 {
    		 boolean noExist = S2kUtility.checkUserSyncExist(orderKey, mDb, "getOrderDetails");
    		    
    		 if(noExist)
   		     {
    			 showNoNetworkForInquiryDetailAlert();     		    		 
	    	 }
    		 else
	    	 {
    			Intent intent = new Intent(OrderInquiry.this, OrderInquiryDetail.class);
	    		intent.putExtras(b);
	    		startActivityForResult(intent, INQUIRY_DETAIL);
	    		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		     }
	 	}
	 }
	 
	 private class MyRequestReceiver extends BroadcastReceiver
	 {
	     @Override
	     public void onReceive(Context context, Intent intent) {
	         		
	    	 	String requestType = intent.getStringExtra("requestType");
	    	 	String response = intent.getStringExtra("response");
	    	 	
	    	 	// A "login" response means the session is no longer valid: the stored session id
	    	 	// is cleared and the screen closes. finish does not stop this method, so the check
	    	 	// below still runs.
	    	 	if(response.trim().equalsIgnoreCase("login"))
	    	 	{
	    	 		myPreferences.setSessionId("");
	    	 		finish();
	    	 	}
	    	 	
	        	// Only getOrders replies are handled here. The progress bar is hidden whatever the
	        	// outcome, but the sync is recorded and the list redrawn only when the response is
	        	// "true"; "error" leaves the old list in place.
	        	if(requestType.trim().equalsIgnoreCase("getOrders"))
	        	{
	        		progressBar.setVisibility(View.GONE);
	        		if(response.trim().equalsIgnoreCase("true"))
	        		{
	        			mDb.updateUserSync(myPreferences.getUserId(), syncKey, "getOrders", customerId);
	        			displayOrderInquiryList("*");
	        		}
	        	}		    	     
	    }
	 }	 
	 
	 private void showNoNetworkConnectionAlert()
	 {
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 
		 alertDialogBuilder
			.setMessage("Please check your internet connection.")
			.setPositiveButton("OK",null);
					
		 AlertDialog alertDialog = alertDialogBuilder.create();
		
	 	 alertDialog.show();
	 }
	 
	 private void showNoNetworkForInquiryDetailAlert()
	 {
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 
		 alertDialogBuilder
			.setMessage(Html.fromHtml("<b>Please check your internet connection.</b> <br> We don't have any cached order detail information to display."))
			.setPositiveButton("OK",null);
					
		 AlertDialog alertDialog = alertDialogBuilder.create();
		
	 	 alertDialog.show();
	 }
	 
	 private void purgeExpiredOrderInquiryDetailData()
	 {
    	 	 // For each expired sync row, the cached detail data and its getOrderDetails sync
    	 	 // record are both deleted, keyed by userSyncKey.
    	 	 Cursor myCursor = mDb.getExpiredUserSyncData(); 
    		
    	 	 if(myCursor.getCount()>0)
    	 	 {
    	 	 	for(int x=0;x<myCursor.getCount();x++)
    	 	 	{
    	 	 		String userSyncKey = myCursor.getString(myCursor.getColumnIndexOrThrow("userSyncKey"));
    	 	 		mDb2.deleteExpiredOrderInquiryDetailData(userSyncKey);
    	 	 		mDb.deleteExpiredUserSyncData(userSyncKey, "getOrderDetails");
    	 	 		
    	 	 		myCursor.moveToNext();
    	 	 	}
    	 	 }    		 
    	 	 // Closed whether or not any rows were found.
    	 	 myCursor.close();
	 }		
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
	    // Returning from the detail screen re-runs the cache check, which either fetches the order
	    // list or redraws it from the cache.
	    if(requestCode==INQUIRY_DETAIL)
	    {
	    	checkUserSyncExist();
	    }
	}
}
