/*
 * Runs the download screen that refreshes each block of order-entry data from the server and
 * records when each block last succeeded. Most buttons call a sync method that presets the block's
 * success flag in MyPreferences to true, starts MyWebService or MyWebService1 with a request type,
 * service URL, session id and sync date, and shows the block's progress bar. MyRequestReceiver
 * handles broadcasts for the response action; it either asks for the next part of a block, or
 * hides the bar, stores the current time or a failure text as the block's date and logs the
 * outcome. Per-instance flags record finished blocks, and checkGoBackHomeScreenFlag closes the
 * screen once all needed blocks are done.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class DataSync extends TrackedActivity implements View.OnClickListener {

    private static final String LOG_TAG = "DataSync";
	private TextView masterSyncDate;
	private TextView productSyncDate;
	private TextView priceSyncDate;
	private TextView inventorySyncDate;
	private TextView openARSyncDate;
	private TextView customerSyncDate;
	private TextView salesHistorySyncDate;
	private TextView salesHistorySyncDateText;

	/**
	 * A visible bar is the screen's only "sync running" state: the home button refuses to leave
	 * while any bar is VISIBLE. Bar 1 is master data, 2 products, 3 pricing, 4 inventory, 5 open
	 * AR and 7 sales history; the receiver hides a bar when its block reports done.
	 */
	private ProgressBar mProgress1; 
	private ProgressBar mProgress2;
	private ProgressBar mProgress3;
	private ProgressBar mProgress4;
	private ProgressBar mProgress5;
	private ProgressBar mProgress6;
	private ProgressBar mProgress7;
	
	private Button masterSync;
	private Button productSync;
	private Button priceSync;
	private Button inventorySync;
	private Button openARSync;
	private Button customerFileSync;
	private Button salesHistorySync;
	private View dividerLine8;
	private Button downloadAllDataBtn;
	
	private MyPreferences myPreferences;
	/**
	 * Registered in onCreate and unregistered in onDestroy; as an inner class it reads and writes
	 * this activity's fields and views directly.
	 */
	private MyRequestReceiver receiver;
	
	/**
	 * Read once in onCreate; when true, the first request of that block sends the stored server
	 * date instead of "0", which the code's own comments mark as a full download.
	 */
	private boolean priceListPartialSync;
	private boolean inventoryPartialSync;
	private boolean productPartialSync;
	/**
	 * When true, the first product sync adds a syncOrderGuide request.
	 */
	private boolean useOrderGuid;
	/**
	 * Counts responses to the two requests started by syncMasterData, syncForms and syncAccounts.
	 * The block is judged when the count reaches 2; after that it keeps rising until the next
	 * syncMasterData call sets it back to 0.
	 */
	private int masterSyncResponseCounter =0;
	
	/**
	 * Copied from MyPreferences once in onCreate, so every request from this instance uses these
	 * values even if the stored ones change; the receiver's login branch clears the stored session
	 * id but not this copy.
	 */
	private String serviceUrl ="";
	private String sessionId ="";
	
	//data sync response data
	private String PROCESS_RESPONSE="";
	/**
	 * Each is set to true only when its section completes successfully. Once all seven are true
	 * (all but syncSalesHistory for user type "A"), checkGoBackHomeScreenFlag closes the screen.
	 */
	private boolean syncAccount;
	private boolean syncProduct;
	private boolean syncPrice;
	private boolean syncInventory;
	private boolean syncAR;
	private boolean syncCustFile;
	private boolean syncSalesHistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_sync);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Download Data");
		// Keeps the display awake while this screen is visible, so the device does not turn the
		// screen off during a long download.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The receiver listens for the action named by the serviceResponse string resource, with
		// the default category; RECEIVER_NOT_EXPORTED limits it to broadcasts sent from inside
		// this app. It is registered before any request is started here.
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter= new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		myPreferences = new MyPreferences(this);
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		// Each option is on only when its resource text, trimmed, equals "true" in any letter
		// case; any other text turns it off.
		useOrderGuid = getResources().getString(R.string.useOrderGuide).trim().equalsIgnoreCase("True");
		priceListPartialSync = getResources().getString(R.string.partialPriceListSync).trim().equalsIgnoreCase("true");
		inventoryPartialSync = getResources().getString(R.string.partialInventorySync).trim().equalsIgnoreCase("true");
		productPartialSync = getResources().getString(R.string.partialProductSync).trim().equalsIgnoreCase("true");
		
		// All bars start hidden, so the home button can leave until a sync begins.
		mProgress1 = (ProgressBar) findViewById(R.id.progressBar1);
		mProgress1.setVisibility(View.INVISIBLE);
		mProgress2 = (ProgressBar) findViewById(R.id.progressBar2);
		mProgress2.setVisibility(View.INVISIBLE);
		mProgress3 = (ProgressBar) findViewById(R.id.progressBar3);
		mProgress3.setVisibility(View.INVISIBLE);
		mProgress4 = (ProgressBar) findViewById(R.id.progressBar4);
		mProgress4.setVisibility(View.INVISIBLE);
		mProgress5 = (ProgressBar) findViewById(R.id.progressBar5);
		mProgress5.setVisibility(View.INVISIBLE);
		mProgress6 = (ProgressBar) findViewById(R.id.progressBar6);
		mProgress6.setVisibility(View.INVISIBLE);
		mProgress7 = (ProgressBar) findViewById(R.id.progressBar7);
		mProgress7.setVisibility(View.INVISIBLE);
		masterSync = (Button) findViewById(R.id.masterSync);
		masterSync.setOnClickListener(this);
		productSync = (Button) findViewById(R.id.productSync);
		productSync.setOnClickListener(this);
		priceSync = (Button) findViewById(R.id.priceSync);
		priceSync.setOnClickListener(this);
		inventorySync = (Button) findViewById(R.id.inventorySync);
		inventorySync.setOnClickListener(this);
		openARSync = (Button) findViewById(R.id.openARSync);
		openARSync.setOnClickListener(this);
		customerFileSync = (Button) findViewById(R.id.customerSync);
		customerFileSync.setOnClickListener(this);
		
		// Completion flags start false in every new instance, so blocks synced on an earlier visit
		// do not count toward closing this one.
		syncAccount =false;
		syncProduct = false;
		syncPrice = false;
		syncInventory = false;
		syncAR = false;
		syncCustFile = false;
		syncSalesHistory = false;
		salesHistorySync = (Button) findViewById(R.id.salesHistorySync);
		salesHistorySync.setOnClickListener(this);
		
		salesHistorySyncDateText = (TextView) findViewById(R.id.textView9);
		dividerLine8 = findViewById(R.id.divider8);
		
		downloadAllDataBtn = (Button) findViewById(R.id.downloadAllBtn);
		downloadAllDataBtn.setOnClickListener(this);
		
		// Must run before the user-type check below, because this call is what assigns
		// salesHistorySyncDate; without it that view field would still be null.
		setSyncDates();
		
		// User type "A", in any case, has no sales history block: its controls are hidden,
		// syncSalesHistory sends nothing, and checkGoBackHomeScreenFlag does not wait for it.
		if(myPreferences.getUserType().equalsIgnoreCase("A")){
			salesHistorySync.setVisibility(View.INVISIBLE);
			mProgress7.setVisibility(View.INVISIBLE);
			salesHistorySyncDate.setVisibility(View.INVISIBLE);
			salesHistorySyncDateText.setVisibility(View.INVISIBLE);
			dividerLine8.setVisibility(View.INVISIBLE);
		}else{
			salesHistorySync.setVisibility(View.VISIBLE);
			salesHistorySyncDate.setVisibility(View.VISIBLE);
			salesHistorySyncDateText.setVisibility(View.VISIBLE);
			dividerLine8.setVisibility(View.VISIBLE);
		}
		
		// With the auto-download flag set, the screen starts a full download on its own, or shows
		// an alert and leaves the flag set when there is no network.
		if(myPreferences.getAutoDownloadFlag()){
			 //check if network available
			 if(!S2kUtility.isNetworkAvailable(this)){
				 showAlert("Please check your internet connection");
			 }else{
				 // The flag is cleared before the click, so the full download runs once and is not
				 // started again when the screen is next created.
				 myPreferences.setAutoDownloadFlag(false);
				 downloadAllDataBtn.performClick();
			 }
			 
		}
		
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.masterSync){
			syncMasterData();
		}else if(id == R.id.productSync){
			// A product sync is always followed by a full price sync through the price button, so
			// both blocks are refreshed together.
			syncProductData(true);
			priceSync.performClick();
		}else if(id == R.id.priceSync){
			syncPrice(true);
		}else if(id == R.id.inventorySync){
			syncInventory(true);
		}else if(id == R.id.openARSync){
			syncOpenAR();
		}else if(id == R.id.customerSync){
			syncCustomerFile();
		}else if(id == R.id.salesHistorySync){
			syncSalesHistory();
		}else if(id == R.id.downloadAllBtn){
			Log.v(LOG_TAG,"Start All Data Sync");
			// Starts every block in turn without waiting for any response; each block's responses
			// are handled and flagged separately by the receiver.
			syncMasterData();
			syncProductData(true);
			syncPrice(true);
			syncInventory(true);
			syncOpenAR();
			syncCustomerFile();
			syncSalesHistory();
		}
		
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.data_sync, menu);
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// One builder serves both dialogs below; it goes unused when another item was chosen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(id == R.id.resetAll){
			builder.setMessage("Your next Data sync will do a complete data refresh, please confirm?")
				.setPositiveButton("Confirm",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Server dates go back to "0", so the next request of every block,
						// including the partial ones, asks for everything; the shown dates become
						// "NEVER", which onDestroy cannot parse and so skips. setSyncDates then
						// refreshes the labels at once.
						myPreferences.setProductServerDate("0");
						myPreferences.setInventoryServerDate("0");
						myPreferences.setPriceListServerDate("0");
						myPreferences.setSalesDetailServerDate("0");
						myPreferences.setAccountServerDate("0");
						myPreferences.setCustPriceServerDate("0");
						myPreferences.setMasterSyncDate("NEVER");
						myPreferences.setProductSyncDate("NEVER");
						myPreferences.setPriceSyncDate("NEVER");
						myPreferences.setInventorySyncDate("NEVER");
						myPreferences.setOpenARSyncDate("NEVER");
						myPreferences.setCustomerFileSyncDate("NEVER");
						myPreferences.setSalesHistorySyncDate("NEVER");
						setSyncDates();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
			AlertDialog dialog = builder.create();
			dialog.show();
			return true;
		}else if(id == android.R.id.home){
			
			// Leaving is refused while any progress bar is visible, because finishing destroys the
			// activity and unregisters the receiver that completes the sync.
			if(mProgress1.getVisibility() == View.VISIBLE || mProgress2.getVisibility() == View.VISIBLE || mProgress3.getVisibility() == View.VISIBLE || mProgress4.getVisibility() == View.VISIBLE
					|| mProgress5.getVisibility() == View.VISIBLE || mProgress6.getVisibility() == View.VISIBLE || mProgress7.getVisibility() == View.VISIBLE){
				builder.setMessage("Please finish data sync")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
				
			}else{
				finish();
				return true;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		// After unregistering, responses to requests still running no longer reach this screen, so
		// they update neither labels nor flags.
		unregisterReceiver(receiver);
		// Only the exact text "True" enables the warning timestamp, unlike the case-insensitive
		// option checks in onCreate.
		if(getResources().getString(R.string.allowDataSyncExpiredWarning).trim().equals("True")){
			String [] syncTime = {myPreferences.getMasterSyncDate(),myPreferences.getProductSyncDate(),myPreferences.getPriceSyncDate(),
				myPreferences.getInventorySyncDate(),myPreferences.getOpenARSyncDate(),myPreferences.getCustomerFileSyncDate(),myPreferences.getSalesHistorySyncDate()};
			ArrayList<Date> syncTimeList = new ArrayList<Date>();
			// Uses the same pattern as getCurrentTime, so dates stored by a successful sync parse,
			// while "NEVER", failure texts and other text throw ParseException and are skipped.
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa",Locale.US);
			Date convertedDate = null;
			for(String s:syncTime){
				try{
					convertedDate = formatter.parse(s);
					if(convertedDate!=null){
						syncTimeList.add(convertedDate);
					}
				}catch(ParseException e){
					
				}
			}
			// Sorted ascending, so element 0 is the oldest parsed sync time. For example, if
			// master data last succeeded a day before every other block, the master time is
			// stored. If nothing parses, both warning timestamps are left as they were.
			Collections.sort(syncTimeList);
			if(syncTimeList.size()>0){
				Log.v(LOG_TAG,syncTimeList.get(0)+"");
				String syncTimeDate = formatter.format((syncTimeList.get(0)));
				myPreferences.setDataSyncWarningTimeStamp(syncTimeDate);
				myPreferences.setDataSyncWarningTimeStamp2("");
			}
		}
		super.onDestroy();
	}


	/**
	 * Looks up the seven date labels and fills them from MyPreferences; it is called again after a
	 * reset so the screen shows "NEVER" at once. The receiver and syncCustomerFile use the label
	 * fields it assigns.
	 */
	private void setSyncDates() {
		masterSyncDate = (TextView) findViewById(R.id.masterSyncDate);
		masterSyncDate.setText(myPreferences.getMasterSyncDate());
		productSyncDate = (TextView) findViewById(R.id.productSyncDate);
		productSyncDate.setText(myPreferences.getProductSyncDate());
		priceSyncDate = (TextView) findViewById(R.id.priceSyncDate);
		priceSyncDate.setText(myPreferences.getPriceSyncDate());
		inventorySyncDate = (TextView) findViewById(R.id.inventorySyncDate);
		inventorySyncDate.setText(myPreferences.getInventorySyncDate());
		openARSyncDate = (TextView) findViewById(R.id.openARSyncDate);
		openARSyncDate.setText(myPreferences.getOpenARSyncDate());
		customerSyncDate = (TextView) findViewById(R.id.customerSyncDate);
		customerSyncDate.setText(myPreferences.getCustomerFileSyncDate());
		salesHistorySyncDate = (TextView) findViewById(R.id.salesHistorySyncDate);
		salesHistorySyncDate.setText(myPreferences.getSalesHistorySyncDate());
	}
	
	/**
	 * Formats the current time as full weekday, abbreviated month, day, year, 12-hour time and
	 * AM/PM marker in US English; onDestroy parses with the same pattern, so the two must change
	 * together.
	 */
	private String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa",Locale.US);
		return sdf.format(System.currentTimeMillis());
	}
	
	   private void syncMasterData() {
			//data sync both master file and accounts.
		   
		    Log.v(LOG_TAG,"Start Master Data Sync");
		   	// Two responses are expected per master sync, so the count restarts here; a master
		   	// sync started while another is still running shares this one counter.
		   	masterSyncResponseCounter = 0;
			Intent intent = new Intent(this,MyWebService.class);
			// Success flags are set to true before each request and this class never sets them
			// false, so a false value seen by the receiver comes from code outside this class.
			myPreferences.setFormsSyncSuccuess(true);
			intent.putExtra("requestType", "syncForms");
			intent.putExtra("requestURL",serviceUrl);
			intent.putExtra("sessionId",sessionId);
			startService(intent);
			mProgress1.setVisibility(View.VISIBLE);
			
			intent = new Intent(this,MyWebService.class);
			myPreferences.setMasterSyncSuccess(true);
			intent.putExtra("requestType", "syncAccounts");
			intent.putExtra("requestURL",serviceUrl);
			intent.putExtra("sessionId",sessionId);
			Log.v(LOG_TAG, "sync date "+myPreferences.getAccountServerDate());
			intent.putExtra("syncDate", myPreferences.getAccountServerDate());
			startService(intent);
			mProgress1.setVisibility(View.VISIBLE);
			
		}
	    
	   /**
	    * With firstTime true this starts the whole product block; with false it asks only for the
	    * next part of the product list, and the receiver calls it that way until
	    * isDoneSyncProductList reports done.
	    */
	   private void syncProductData(Boolean firstTime) {
		   Log.v(LOG_TAG,"Start Product Data Sync");
		   if(firstTime){
			   myPreferences.setProductSyncSuccess(true);
			    Intent intent = new Intent(this,MyWebService.class);
				intent.putExtra("requestType", "syncDepartments");
				intent.putExtra("requestURL",serviceUrl);
				intent.putExtra("sessionId",sessionId);
				
				// Departments are always requested in full, whatever productPartialSync says.
				intent.putExtra("syncDate", "0");
				startService(intent);	
				
				intent = new Intent(this,MyWebService.class);
				intent.putExtra("requestType", "syncProducts");
				intent.putExtra("requestURL",serviceUrl);
				intent.putExtra("sessionId", sessionId);
				intent.putExtra("firstTime", firstTime);
				if(productPartialSync){
					intent.putExtra("syncDate", myPreferences.getProductServerDate()); //Specify sync date
				}else{
					intent.putExtra("syncDate", "0"); // sync all
				}
				startService(intent);
				
				// The order guide, when enabled, is also always requested in full.
				if(useOrderGuid){
					intent = new Intent(this,MyWebService.class);
					intent.putExtra("requestType", "syncOrderGuide");
					intent.putExtra("requestURL",serviceUrl);
					intent.putExtra("sessionId",sessionId);
					intent.putExtra("syncDate", "0");
					startService(intent);	
				}
				mProgress2.setVisibility(View.VISIBLE);
		   }else{
			   Intent intent = new Intent(this,MyWebService.class);
				intent.putExtra("requestType", "syncProducts");
				intent.putExtra("requestURL",serviceUrl);
				intent.putExtra("sessionId",sessionId);
				intent.putExtra("firstTime",firstTime);
				intent.putExtra("syncDate", myPreferences.getProductServerDate());
				startService(intent);	
			    
		   }
		   
	   }
	   
	   /**
	    * Does nothing for user type "A"; otherwise it presets the sales history flag and requests
	    * the shopping list from MyWebService1 with the stored sales-detail date.
	    */
	   private void syncSalesHistory(){
		   if(!myPreferences.getUserType().equalsIgnoreCase("A")){
			   Intent intent1 = new Intent(this,MyWebService1.class);
				myPreferences.setSalesHistorySyncSuccess(true);
				intent1.putExtra("requestType", "syncShoppingList");
				intent1.putExtra("requestURL",serviceUrl);
				intent1.putExtra("sessionId",sessionId);
				Log.v(LOG_TAG,"intent shopping list sync date "+myPreferences.getSalesDetailServerDate());
				intent1.putExtra("syncDate", myPreferences.getSalesDetailServerDate());
				startService(intent1);
				mProgress7.setVisibility(View.VISIBLE);
		   }
	   }
	   
	   /**
	    * Kept separate because the receiver repeats this request, with the stored customer-price
	    * date, until isDoneSyncCustPrice is true.
	    */
	   private void syncCustPrice(){
			Intent intent = new Intent(this,MyWebService1.class);
			intent.putExtra("requestType", "syncCustPrice");
			intent.putExtra("requestURL",serviceUrl);
			intent.putExtra("sessionId",sessionId);
			intent.putExtra("syncDate", myPreferences.getCustPriceServerDate());
			startService(intent);
			
	   }
	   
	   /**
	    * The first call starts five requests to MyWebService1: promo, customer price,
	    * customer-division price, division promo and list price. Only the syncListPrice response
	    * closes the pricing block; of the others, only customer price is handled by the receiver,
	    * which repeats it until done.
	    */
	   private void syncPrice(boolean firstTime) {
		    Log.v(LOG_TAG,"Start Pricing Data Sync");
		    if(firstTime){
		    	myPreferences.setPriceSyncSuccess(true);
				Intent intent = new Intent(this,MyWebService1.class);
				intent.putExtra("requestType", "syncPromoPrice");
				intent.putExtra("requestURL",serviceUrl);
				intent.putExtra("sessionId",sessionId);
				
				intent.putExtra("syncDate", "0");
				startService(intent);		
				
				
				syncCustPrice();
				
				intent = new Intent(this,MyWebService1.class);
				intent.putExtra("requestType", "syncCustDivPrice");
				intent.putExtra("requestURL",serviceUrl);
				intent.putExtra("sessionId",sessionId);
				
				intent.putExtra("syncDate", "0");
				startService(intent);
				
				intent = new Intent(this,MyWebService1.class);
				intent.putExtra("requestType", "syncDivPromoPrice");
				intent.putExtra("requestURL",serviceUrl);
				intent.putExtra("sessionId",sessionId);
				intent.putExtra("syncDate", "0");
				startService(intent);
				
				intent = new Intent(this,MyWebService1.class);
				intent.putExtra("requestType", "syncListPrice");
				intent.putExtra("requestURL",serviceUrl);
				intent.putExtra("sessionId",sessionId);
				intent.putExtra("firstTime",firstTime);
				// Only the opening list price request honours priceListPartialSync; follow-ups
				// below always send the stored price-list date.
				if(priceListPartialSync){
					intent.putExtra("syncDate", myPreferences.getPriceListServerDate()); //specify sync date
				}else {
					intent.putExtra("syncDate", "0");// sync all
				}
				startService(intent);
				mProgress3.setVisibility(View.VISIBLE);
		    }else{
		    	Intent intent = new Intent(this,MyWebService1.class);
				intent.putExtra("requestType", "syncListPrice");
				intent.putExtra("requestURL",serviceUrl);
				intent.putExtra("sessionId",sessionId);
				intent.putExtra("firstTime",firstTime);
				intent.putExtra("syncDate", myPreferences.getPriceListServerDate());
				startService(intent);
				mProgress3.setVisibility(View.VISIBLE);
		    }
		    
		}
	    
		/**
		 * The success flag is reset only on the first call, not on the follow-up calls made from
		 * the receiver.
		 */
		private void syncInventory(boolean firstTime) {

			 Log.v(LOG_TAG,"Start Inventory Data Sync and sync date is "+myPreferences.getInventoryServerDate());
			 if(firstTime){
				 myPreferences.setInventorySyncSuccess(true);
			 }
			 Intent intent = new Intent(this,MyWebService.class);
			 intent.putExtra("requestType", "syncInventory");
			 intent.putExtra("requestURL", serviceUrl);
			 intent.putExtra("sessionId",sessionId);
			 intent.putExtra("firstTime",firstTime);
			 // The first request honours inventoryPartialSync; every follow-up from the receiver
			 // sends the stored inventory server date.
			 if(firstTime){
				 if(inventoryPartialSync){
					 intent.putExtra("syncDate", myPreferences.getInventoryServerDate());
				 }else{
					 intent.putExtra("syncDate", "0");
				 }
			 }else{
				 intent.putExtra("syncDate", myPreferences.getInventoryServerDate());
				 
			 }
			 startService(intent);
			 mProgress4.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Open AR is a single request that always asks from "0"; its one response closes the
		 * block.
		 */
		private void syncOpenAR() {
			 Log.v(LOG_TAG,"Start Accounts Receivable Sync");
			 myPreferences.setOpenARSyncSuccess(true);
			 Intent intent = new Intent(this,MyWebService.class);
			 intent.putExtra("requestType", "syncOpenAR");
			 intent.putExtra("requestURL", serviceUrl);
			 intent.putExtra("sessionId",sessionId);
			 intent.putExtra("syncDate", "0");
			 startService(intent);
			 mProgress5.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Sends no request: with a network the customer file block counts as succeeded at once and
		 * gets the current time as its date, otherwise it shows a failure text and its flag stays
		 * false.
		 */
		private void syncCustomerFile()
		{
		    if (S2kUtility.isNetworkAvailable(this)){
				 myPreferences.setCustomerFileSyncSuccess(true);
				 myPreferences.setCustomerFileSyncDate(getCurrentTime());
				 customerSyncDate.setText(myPreferences.getCustomerFileSyncDate());
				 // Sets the flag without calling checkGoBackHomeScreenFlag, so if this were the
				 // last flag to turn true, the screen would close only at the next receiver branch
				 // that makes that check.
				 syncCustFile = true;
		    }
			 else {
				 myPreferences.setCustomerFileSyncDate("Failed,please try again");
				 customerSyncDate.setText(myPreferences.getCustomerFileSyncDate());
			 } 
		}
		
		/**
		 * Routes each response by its requestType extra. A branch that finishes a block hides its
		 * bar, records the current time or "Failed, please try again", logs 1 or 0 through
		 * startWriteSyncHistoryService and refreshes the label.
		 */
		public class MyRequestReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				String requestType = intent.getStringExtra("requestType");
				String response = intent.getStringExtra("response");
				Log.v(LOG_TAG, "response type "+requestType);
				// A "login" response clears the stored session id and closes the screen; finish
				// does not end this method, so the request type is still handled below.
				if(response.trim().equalsIgnoreCase("login")){
					myPreferences.setSessionId("");
					finish();
				}
				// Returning here also skips the sendDataSyncHistory call at the bottom.
				if(requestType.trim().equalsIgnoreCase("syncHistoryData")){
					return;
				}else if(requestType.trim().equalsIgnoreCase("syncForms")){
					
					// Whichever master response comes second decides the block. Example:
					// syncAccounts arrives first and raises the count to 1 with its flag still
					// true, so nothing happens; syncForms then raises it to 2 and both flags are
					// checked together.
					masterSyncResponseCounter++;
					
					if(masterSyncResponseCounter == 2 ){
						mProgress1.setVisibility(View.INVISIBLE);
						if(myPreferences.isFormsSyncSuccuess() && myPreferences.isMasterSyncSuccess()){
						    syncAccount = true;
						    myPreferences.setMasterSyncDate(getCurrentTime());
						    S2kUtility.startWriteSyncHistoryService("MasterSync", "DataSync", 1, false,context);
							masterSyncDate.setText(myPreferences.getMasterSyncDate());
							
						}else{
							S2kUtility.startWriteSyncHistoryService("MasterSync", "DataSync", 0, false,context);
							myPreferences.setMasterSyncDate("Failed, please try again");
							masterSyncDate.setText(myPreferences.getMasterSyncDate());
						}
						
					}else if(!myPreferences.isFormsSyncSuccuess()){
						// When the block is not yet decided, a false forms flag reports failure
						// early; the second response still reaches 2 and reports failure again,
						// since only syncMasterData sets that flag back to true.
						mProgress1.setVisibility(View.INVISIBLE);
						S2kUtility.startWriteSyncHistoryService("MasterSync", "DataSync", 0, false,context);
						myPreferences.setMasterSyncDate("Failed, please try again");
						masterSyncDate.setText(myPreferences.getMasterSyncDate());
					}
					
					checkGoBackHomeScreenFlag();
				}else if(requestType.trim().equalsIgnoreCase("syncAccounts")){
					
					masterSyncResponseCounter++;
					// Same two-response rule as syncForms, with the accounts flag checked for an
					// early failure instead.
					if(masterSyncResponseCounter == 2 ){
						mProgress1.setVisibility(View.INVISIBLE);
						if(myPreferences.isFormsSyncSuccuess() && myPreferences.isMasterSyncSuccess()){
							syncAccount = true;
							myPreferences.setMasterSyncDate(getCurrentTime());
							S2kUtility.startWriteSyncHistoryService("MasterSync", "DataSync", 1, false,context);
							masterSyncDate.setText(myPreferences.getMasterSyncDate());
						}else{
							S2kUtility.startWriteSyncHistoryService("MasterSync", "DataSync", 0, false,context);
							myPreferences.setMasterSyncDate("Failed, please try again");
							masterSyncDate.setText(myPreferences.getMasterSyncDate());
						}
					}else if(!myPreferences.isMasterSyncSuccess()){
						mProgress1.setVisibility(View.INVISIBLE);
						S2kUtility.startWriteSyncHistoryService("MasterSync", "DataSync", 0, false,context);
						myPreferences.setMasterSyncDate("Failed, please try again");
						masterSyncDate.setText(myPreferences.getMasterSyncDate());
					}	
					
					checkGoBackHomeScreenFlag();
					
				}else if(requestType.trim().equalsIgnoreCase("syncProducts")){
					// isDoneSyncProductList decides between closing the block and asking for the
					// next part; the success flag is read only once the list is done.
					if(myPreferences.isDoneSyncProductList()){
						mProgress2.setVisibility(View.INVISIBLE);
						if(myPreferences.isProductSyncSuccess()){
							syncProduct = true;
							S2kUtility.startWriteSyncHistoryService("ProductSync", "DataSync", 1, false,context);
							myPreferences.setProductSyncDate(getCurrentTime());
						}else{
							S2kUtility.startWriteSyncHistoryService("ProductSync", "DataSync", 0, false,context);
							myPreferences.setProductSyncDate("Failed, please try again");
						}
						productSyncDate.setText(myPreferences.getProductSyncDate());
					}else{
						// Without a network the loop stops here and the product block is recorded
						// as failed.
						if(S2kUtility.isNetworkAvailable(DataSync.this)){
							syncProductData(false);
						}else{
							S2kUtility.startWriteSyncHistoryService("ProductSync", "DataSync", 0, false,context);
							myPreferences.setProductSyncDate("Failed, please try again");
							productSyncDate.setText(myPreferences.getProductSyncDate());
						}
						
					}
					checkGoBackHomeScreenFlag();
				}else if(requestType.trim().equalsIgnoreCase("syncShoppingList")){
					  
					   // For user type "A" nothing changes; otherwise the shopping list is
					   // requested again until isShoppingListSyncSuccess is true, and the sales
					   // history flag then decides the outcome.
					   if(!myPreferences.getUserType().equalsIgnoreCase("A")){
		   				   if(myPreferences.isShoppingListSyncSuccess()){
	   						mProgress7.setVisibility(View.INVISIBLE);
	   						if(myPreferences.isSalesHistorySyncSuccess()){
	   							syncSalesHistory = true;
	   							myPreferences.setSalesHistorySyncDate(getCurrentTime());
	   							S2kUtility.startWriteSyncHistoryService("SalesHistorySync", "DataSync", 1, false,context);
	   						}else{
	   							myPreferences.setSalesHistorySyncDate("Failed, please try again");
	   							S2kUtility.startWriteSyncHistoryService("SalesHistorySync", "DataSync", 0, false,context);
	   						}
	   						salesHistorySyncDate.setText(myPreferences.getSalesHistorySyncDate());
	   	   				}else{
	   						Intent intent1 = new Intent(DataSync.this,MyWebService1.class);
	   						intent1.putExtra("requestType", "syncShoppingList");
	   						intent1.putExtra("requestURL",serviceUrl);
	   						intent1.putExtra("sessionId",sessionId);
	   						intent1.putExtra("syncDate", myPreferences.getSalesDetailServerDate());
	   						startService(intent1);
	   	   				}
					   }
					   checkGoBackHomeScreenFlag();
				}else if(requestType.trim().equalsIgnoreCase("syncCustPrice")){
					// A finished customer price sync needs no action, because the list price
					// response closes the pricing block; an unfinished one is repeated, or marks
					// pricing failed when there is no network. This branch sets no completion
					// flag, so it skips checkGoBackHomeScreenFlag.
					if(myPreferences.isDoneSyncCustPrice()){
						
						//customer specific price data sync successfully
						
					}else{
						if(S2kUtility.isNetworkAvailable(DataSync.this)){
							syncCustPrice();
						}else{
							myPreferences.setPriceSyncDate("Failed, please try again");
						    S2kUtility.startWriteSyncHistoryService("PriceSync", "DataSync", 0, false,context);
							priceSyncDate.setText(myPreferences.getPriceSyncDate());
						}
					}
				
				}else if(requestType.trim().equalsIgnoreCase("syncListPrice")){
					// Same loop as products: syncPrice(false) is repeated until
					// isDoneSyncListPrice is true, and only then is the pricing success flag read.
					if(myPreferences.isDoneSyncListPrice()){
						mProgress3.setVisibility(View.INVISIBLE);
						if(myPreferences.isPriceSyncSuccess()){
							syncPrice = true;
							myPreferences.setPriceSyncDate(getCurrentTime());
							S2kUtility.startWriteSyncHistoryService("PriceSync", "DataSync", 1, false,context);
						}else{
							myPreferences.setPriceSyncDate("Failed, please try again");
							S2kUtility.startWriteSyncHistoryService("PriceSync", "DataSync", 0, false,context);
						}
						priceSyncDate.setText(myPreferences.getPriceSyncDate());
					}else{
						if(S2kUtility.isNetworkAvailable(DataSync.this)){
							syncPrice(false);
						}else{
							myPreferences.setPriceSyncDate("Failed, please try again");
							S2kUtility.startWriteSyncHistoryService("PriceSync", "DataSync", 0, false,context);
							priceSyncDate.setText(myPreferences.getPriceSyncDate());
						}
					}
					checkGoBackHomeScreenFlag();
				}else if(requestType.trim().equalsIgnoreCase("syncInventory")){
					// Same loop again: syncInventory(false) is repeated until
					// isDoneSyncInventoryList is true.
					if(myPreferences.isDoneSyncInventoryList()){
						   mProgress4.setVisibility(View.INVISIBLE);
						   if(myPreferences.isInventorySyncSuccess()){
							    syncInventory = true;
							    myPreferences.setInventorySyncDate(getCurrentTime());
							    S2kUtility.startWriteSyncHistoryService("InventorySync", "DataSync", 1, false,context);
			        		}else{
			        			myPreferences.setInventorySyncDate("Failed, please try again");
			        			S2kUtility.startWriteSyncHistoryService("InventorySync", "DataSync", 0, false,context);
			        		}
						   inventorySyncDate.setText(myPreferences.getInventorySyncDate());
					}else{
						if(S2kUtility.isNetworkAvailable(DataSync.this)){
							syncInventory(false);
						}else{
							myPreferences.setInventorySyncDate("Failed, please try again");
							S2kUtility.startWriteSyncHistoryService("InventorySync", "DataSync", 0, false,context);
							inventorySyncDate.setText(myPreferences.getInventorySyncDate());
						}
					}
					checkGoBackHomeScreenFlag();
				}else if(requestType.trim().equalsIgnoreCase("syncOpenAR")){
					 // One response closes the open AR block, with no follow-up request.
					 mProgress5.setVisibility(View.INVISIBLE);
					 if(myPreferences.isOpenARSyncSuccess()){
						syncAR = true;
						myPreferences.setOpenARSyncDate(getCurrentTime());
						S2kUtility.startWriteSyncHistoryService("OpenARSync", "DataSync", 1, false,context);
					 }else{
						myPreferences.setOpenARSyncDate("Failed, please try again");
						S2kUtility.startWriteSyncHistoryService("OpenARSync", "DataSync", 0, false,context);
					 }
		        	 openARSyncDate.setText(myPreferences.getOpenARSyncDate());
		        	 checkGoBackHomeScreenFlag();
				}
				// Runs after every response that reaches this point, including unrecognised
				// request types; only syncHistoryData returns before it.
				S2kUtility.sendDataSyncHistory(context, serviceUrl,sessionId);
			}
		}
		
		/**
		 * Shows str as the dialog title with one OK button that only closes it; used when auto
		 * download finds no network.
		 */
		private void showAlert(String str) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(str)
				   .setPositiveButton("OK", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			
		}
		
		/**
		 * The screen closes only after all sections shown to this user type have succeeded in this
		 * instance of the activity. Any failure leaves it open.
		 */
		private void checkGoBackHomeScreenFlag(){
			// Called at the end of each receiver branch that can set a completion flag, so the
			// screen closes on the response that completes the last needed block.
			if(syncAccount && syncProduct && syncPrice && syncInventory && syncAR && syncCustFile && (syncSalesHistory || myPreferences.getUserType().equalsIgnoreCase("A")) ){
				finish();
			}
		}
	

}
