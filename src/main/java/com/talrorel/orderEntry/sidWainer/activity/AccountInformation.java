/*
 * Shows one customer's account screen: bill-to and ship-to fragments, phone and email, open AR
 * aging buckets with balance due, year-to-date sales and gross-profit percentages, and buttons
 * that open related screens. onCreate opens three database helpers, loads the account through mDb,
 * fills the views, then checks the customer's open AR sync record and may start MyWebService with
 * a syncCustOpenAR request. The reply comes back as a broadcast to the inner MyRequestReceiver,
 * which reloads the account and redraws the AR figures and the timestamp. The activity and the
 * receiver share the account, mDb, mDb2 and myPreferences fields. The receiver is unregistered and
 * the databases are closed in onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CrossApps;
import com.talrorel.orderEntry.sidWainer.objects.LastInvDateInfo;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.AccountNoteDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AccountInformation extends TrackedActivity {
	private static final String LOG_TAG = "AccountInformation";
	private AccountDb mDb;
	private OrderInquiryDb mDb2; 
	private AccountNoteDb accountNoteDb;   
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment; 
	/**
	 * Request codes passed to startActivityForResult; onActivityResult acts only on PAY_INVOICES,
	 * and the others just tag the launch.
	 */
	private static final int PAY_INVOICES = 1;
	private static final int ORDER_HISTORY = 2;
	private static final int MOBILE_PAYMENT_HISTORY = 3;
	private static final int ORDER_INQUIRY = 4;
	private static final int PRINTER_JOB = 5;
	private static final int ACCOUNT_NOTES = 6;
	private static final int CONTACTS = 8;
	private static final int AR_HISTORY = 9;
	private static final int PAYMENT_HISTORY = 10; 
	/**
	 * Amount formatter for every money and percent label; onCreate switches it to HALF_UP, so
	 * 0.125 shows as "0.13" instead of the default half-even "0.12".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private MyPreferences myPreferences;
	private boolean allowPrint;
	/**
	 * Loaded in onCreate and replaced by the receiver after a successful open AR sync, so later
	 * button clicks use the refreshed values.
	 */
	private Account account = null;
	
	/**
	 * Broadcast action read from resources; the receiver's IntentFilter matches only this action
	 * with the default category.
	 */
	private String PROCESS_RESPONSE = "";
	private MyRequestReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = S2kUtility.getAppType(getBaseContext());
		// The POS app type shows this activity as a popup anchored to the bottom-right corner.
		if(type.equalsIgnoreCase("POS")){
			S2kUtility.showAsPopup(this, Gravity.BOTTOM | Gravity.RIGHT);	
		}		
		if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		setContentView(R.layout.account_info);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.account_info_title);
		df.setRoundingMode(RoundingMode.HALF_UP);
		// True only when the resource string, trimmed, equals "True" in any case; any other value
		// hides the print button in displayArInfo.
		allowPrint = getResources().getString(R.string.allowPrint).trim().equalsIgnoreCase("True") ? true : false;  
		//register receiver for broadcast from myWebService
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		// The receiver is registered before updateOpenARTimeStamp can start the sync service, so
		// the reply cannot arrive unheard; RECEIVER_NOT_EXPORTED keeps other apps from delivering
		// to it.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);  
		// Must run before getAccount, which reads through mDb, and before the display methods,
		// which use mDb and mDb2.
		openDatabase();
		myPreferences = new MyPreferences(this);     
		account = S2kUtility.getAccount(this, mDb);
		displayBillto();
		// Ship-to details are filled only on non-phone devices; on phones onResume folds the
		// ship-to into the bill-to label instead.
		if(!myPreferences.isPhoneDevice()){ displayShipto(); }
		displayAccountInfor();
		displayArInfo();	
		//update timestamp
		displayOpenARTimeStamp();
		updateOpenARTimeStamp();
		// Account type "L" hides the open AR panel and the order inquiry and order history
		// buttons.
		if (account.getAccountType().equalsIgnoreCase("L")) {
			((RelativeLayout) findViewById(R.id.openARInq)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.orderInquiry)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.orderHistory)).setVisibility(View.INVISIBLE);
		}		
		// The sales info block stays visible only for user type "S".
		if (!myPreferences.getUserType().trim().equalsIgnoreCase("S")) {
			((RelativeLayout)findViewById(R.id.salesInfoLayout)).setVisibility(View.GONE);			 
		}
	}
	
	/**
	 * Opens the three helpers that closeDatabase later closes; all use the base context.
	 */
	private void openDatabase() {
		//open database
		mDb = new AccountDb(getBaseContext());
		mDb.open();
		mDb2 = new OrderInquiryDb(getBaseContext());
		mDb2.open();
		accountNoteDb = new AccountNoteDb(getBaseContext());
        accountNoteDb.open();
	}
	
	@Override  
	protected void onResume() {
		Log.v(LOG_TAG,"onResume");
		super.onResume();		
		// Preferences are reloaded on each resume; an empty session id finishes the activity, but
		// finish() does not return, so the phone relabeling below still runs.
		myPreferences = new MyPreferences(this);  
		String sessionId = myPreferences.getSessionId();   
		if (sessionId.trim().equals("")) finish(); 
		// On phones the bill-to label becomes "Account Id:" and, when a ship-to exists, shows
		// customer and ship-to joined by a dash, e.g. customer 1001 with ship-to 02 shows
		// "1001-02".
		if (myPreferences.isPhoneDevice()) {			
			TextView billTo = (TextView) billtoFragment.getView().findViewById(R.id.billto);
			TextView bidText = (TextView) billtoFragment.getView().findViewById(R.id.bid);
			billTo.setText("Account Id:");
			if(!account.getShipto().isEmpty()){
				bidText.setText(account.getCustomer() + "-" + account.getShipto());
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int itemID = item.getItemId();
		if (itemID == android.R.id.home){
            finish();
            return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Chooses the screen to open from the clicked view's id; each branch launches with its own
	 * request code and the same slide-in transition.
	 */
	public void checkButtonClick(View v) {
	  	int id_ = v.getId();
	  	if (id_ == R.id.contacts) {
	  		Intent intent = new Intent(this, Contacts.class);
	  		startActivityForResult(intent, CONTACTS);
	  		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	  	}
	  	else if (id_ == R.id.payInvoices) {	  	
	  		Intent intent = new Intent(this, PayInvoices.class);
	  		startActivityForResult(intent, PAY_INVOICES);
	  		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	  	} 
	  	else if (id_ == R.id.mobilePaymentHistory) {   		
	  		Bundle extras = new Bundle();
	  		// singleCustomer=true is passed so the history screen is opened for a single customer.
	  		extras.putBoolean("singleCustomer",true);
	  		
	  		Intent intent = new Intent(this, PayInvoicesHistory.class);
	  		intent.putExtras(extras);
	  		startActivityForResult(intent, MOBILE_PAYMENT_HISTORY);
	  		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);	  		
	  	}
	  	else if (id_ == R.id.orderHistory) {
	  		Bundle extras = new Bundle();
	  		extras.putBoolean("singleCustomer",true);
	  		
	  		Intent intent = new Intent(this, OrderHistory.class);
			intent.putExtras(extras);
	  		startActivityForResult(intent, ORDER_HISTORY);
	  		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);  			  	
	  	}
	  	else if (id_ == R.id.orderInquiry) {
	  		Intent intent = new Intent(this, OrderInquiry.class);
	  		Bundle extras = new Bundle();
	  		extras.putString("customerId", account.getCustomer());
	  		extras.putString("customerName", account.getCname());
	  		extras.putString("company", account.getCompany());
	  		extras.putString("shiptoId", account.getShipto());		  			
	  		intent.putExtras(extras);
	  		startActivityForResult(intent, ORDER_INQUIRY);
	  		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);	  			
	  	}
	  	else if (id_ == R.id.printBtn) {	  		
	  		Bundle extras = new Bundle();
	  		// jobType "openAR" is what this button passes to the printer activity.
	  		extras.putString("jobType", "openAR");
	  		Intent intent = new Intent(this, ZebraPrinterActivity.class);
	  		intent.putExtras(extras);
	  		startActivityForResult(intent, PRINTER_JOB);
	  		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);	  		
	  	}
	  	else if (id_ == R.id.accountNote) {	 
	  		//update accountNote 
	  		String customerKey = account.getCompany() + "/" + account.getCustomer();
	  		// The notes refresh runs only when the sync check returns true and a network is
	  		// available; it sends account notes, requests a notes sync for this customer, then
	  		// records the sync in mDb2. AccountNotes opens right away either way, without waiting
	  		// for the service.
	  		if(S2kUtility.checkUserSyncExist(customerKey, mDb2, "accountNotes") && S2kUtility.isNetworkAvailable(this)){		  			
	  			//send request to get accountNote.
	  			S2kUtility.sendAccountNotes(this, myPreferences.getServiceUrl(), myPreferences.getSessionId());
	  			//now get the data for the current customer 
	  			getAccountNotes();
	  			mDb2.updateUserSync(myPreferences.getUserId(), customerKey, "accountNotes",account.getCustomer());
	  		}
	  		Intent intent = new Intent(this, AccountNotes.class);
	  		Bundle extras = new Bundle();
	      	extras.putString("company", account.getCompany());
      		extras.putString("customer", account.getCustomer());      		
      		extras.putString("customerName",account.getCname());			        	    
	        intent.putExtras(extras);
	  		startActivityForResult(intent, ACCOUNT_NOTES);
	  		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);	  			
	  	}
	  	else if (id_ == R.id.arHistory) {
	  		Intent intent = new Intent(this, ARHistory.class);
	  		Bundle extras = new Bundle();
	  		extras.putString("customerId", account.getCustomer());
	  		extras.putString("customerName", account.getCname());
	  		extras.putString("company", account.getCompany());
	  		extras.putString("shiptoId", account.getShipto());		  			
	  		intent.putExtras(extras);
	  		startActivityForResult(intent, AR_HISTORY);
	  		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);	  			
	  	}
	  	else if (id_ == R.id.paymentHistory) {
	  		Intent intent = new Intent(this, PaymentHistory.class);
	  		Bundle extras = new Bundle();
	  		extras.putString("company", account.getCompany());
	  		extras.putString("customer", account.getCustomer());
	  		extras.putString("customerName", account.getCname());					  		
	  		intent.putExtras(extras);
	  		startActivityForResult(intent, PAYMENT_HISTORY);
	  		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);	  
	  	}
	}
	
	/**
	 * Asks MyWebService for this customer's notes, passing the highest stored note id as the
	 * syncDate extra; the reply's requestType is syncAccountNotes, which the receiver ignores.
	 */
	private void getAccountNotes() {
		 //get syncDate for current customer
		 String syncDate = accountNoteDb.getMaxNoteId(account.getCompany(),account.getCustomer());    		
		 Intent intent = new Intent(this, MyWebService.class);
		 intent.putExtra("requestType","syncAccountNotes");	    
		 intent.putExtra("requestURL", myPreferences.getServiceUrl());
		 intent.putExtra("sessionId", myPreferences.getSessionId());
		 intent.putExtra("syncDate", syncDate);	    
		 intent.putExtra("customer",account.getCustomer());
		 startService(intent);
	}

	/**
	 * Only a successful PayInvoices return with statusCode "PaymentComplete" goes on to payment
	 * history; it reuses the returned extras and adds singleCustomer=true.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// call to back from another activity
		if (requestCode == PAY_INVOICES) {
			if (resultCode == RESULT_OK) { 			
				Bundle extras = data.getExtras();
				String statusCode = extras.getString("statusCode");
				extras.putBoolean("singleCustomer",true);
				if(statusCode.trim().equals("PaymentComplete")){
					//go to historical page				
					Intent intent = new Intent(this, PayInvoicesHistory.class);
					intent.putExtras(extras);
					// Also sets this activity's own result, so whichever screen launched it
					// receives RESULT_OK with these extras once it finishes.
					setResult(RESULT_OK, intent);		
			  		startActivityForResult(intent, MOBILE_PAYMENT_HISTORY);
			  		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
				}
			}
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before the databases close, so a late broadcast cannot
		// reach mDb or mDb2 after they are closed.
		unregisterReceiver(receiver);
		closeDatabase();
	}

	/**
	 * Each helper is closed only if it was created.
	 */
	private void closeDatabase() {
		//close database
		if(mDb != null){
			mDb.close();
		}
		if(mDb2 != null){
			mDb2.close();
		}
		if(accountNoteDb != null){
			accountNoteDb.close();
		} 
	}
	
	private void displayAccountInfor() {
		TextView bPhone = (TextView) findViewById(R.id.bphone);
    	TextView bEmail = (TextView) findViewById(R.id.bemail); 
    	Button contacts = (Button) findViewById(R.id.contacts);
    	Button paymentHistory = (Button) findViewById(R.id.paymentHistory);
    	
    	// User type "C" hides the contacts and payment history buttons.
    	if(myPreferences.getUserType().trim().equalsIgnoreCase("C")){
    		contacts.setVisibility(View.GONE);
    		paymentHistory.setVisibility(View.GONE);
    	} 
    	// The "Ph# " prefix is added only for a non-blank phone; otherwise the label is cleared.
    	if(!this.account.getPhone().trim().isEmpty()){
    		bPhone.setText("Ph# " + this.account.getPhone());
    	} else {
    		bPhone.setText("");
    	}
    	bEmail.setText(this.account.getEmail());		
	}
	
	/**
	 * All three fragment buttons start hidden; address change is shown again only when the default
	 * account matches this customer and account creation is enabled in preferences.
	 */
	private void displayBillto() {
		this.billtoFragment = 
    			(BilltoFragment) getFragmentManager().findFragmentById(R.id.billtoFragment);
		ImageButton addrChange = 
				(ImageButton) this.billtoFragment.getView().findViewById(R.id.addrChange);
		ImageButton accountInfo = 
				(ImageButton) this.billtoFragment.getView().findViewById(R.id.accountInfo);
		ImageButton flipBillTo =    		
				(ImageButton) this.billtoFragment.getView().findViewById(R.id.flipBillTo);
		addrChange.setVisibility(View.GONE);
		accountInfo.setVisibility(View.GONE);
		flipBillTo.setVisibility(View.GONE);
		if(myPreferences.getDefaultAccount().equalsIgnoreCase(this.account.getCustomer())
				&& myPreferences.isCreateAccount()) {
			addrChange.setVisibility(View.VISIBLE);
        } 		
    	if (this.billtoFragment != null) {
    		this.billtoFragment.setAccountInfo(this.account, null, false, this.mDb);
    	}
	}
	
	private void displayShipto() {		
		this.shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(R.id.shiptoFragment);
		if (this.shiptoFragment != null) {
			this.shiptoFragment.setAccountInfo(this.account, false, null);
    	}
	}
	
	 /**
	  * Also called again by the receiver after a sync, so it sets every label and visibility from
	  * the current account rather than assuming the layout defaults.
	  */
	 private void displayArInfo() {
		RelativeLayout openArinq = (RelativeLayout) findViewById(R.id.openARInq);
		if(!myPreferences.isAuthorizedToArInq()){
			openArinq.setVisibility(View.INVISIBLE); //ar inquiry
		} else {
			openArinq.setVisibility(View.VISIBLE);		
		}
		TextView terms = (TextView) findViewById(R.id.terms);
		TextView futureText = (TextView) findViewById(R.id.futureText);
		TextView currText = (TextView) findViewById(R.id.currText);
		TextView age1Text = (TextView) findViewById(R.id.age1Text);
		TextView age2Text = (TextView) findViewById(R.id.age2Text);
		TextView age3Text = (TextView) findViewById(R.id.age3Text);
		TextView age4Text = (TextView) findViewById(R.id.age4Text);
		terms.setText(account.getTermsDesc());	
		// The bucket captions come from the company info in preferences, while the amounts below
		// come from the account.
		CrossApps crossApps = myPreferences.getCompanyInfo().getArBuckets(); //get ar buckets from companyInfo object
        futureText.setText(crossApps.getFutureText());
        currText.setText(crossApps.getCurrText());
        age1Text.setText(crossApps.getAge1Text());
        age2Text.setText(crossApps.getAge2Text());
        age3Text.setText(crossApps.getAge3Text());
        age4Text.setText(crossApps.getAge4Text());		
		
		TextView future = (TextView) findViewById(R.id.future);
		TextView current = (TextView) findViewById(R.id.current);
		TextView age1 = (TextView) findViewById(R.id.age1);
		TextView age2 = (TextView) findViewById(R.id.age2);
		TextView age3 = (TextView) findViewById(R.id.age3);
		TextView age4 = (TextView) findViewById(R.id.age4);
		TextView baldue = (TextView) findViewById(R.id.balanceDue);
		future.setText(df.format(account.getFuture())); 
		current.setText(df.format(account.getCurr()));
		age1.setText(df.format(account.getAge1()));
		age2.setText(df.format(account.getAge2()));
		age3.setText(df.format(account.getAge3()));
		age4.setText(df.format(account.getAge4()));
		baldue.setText(df.format(account.getBaldue()));
		Button printBtn = (Button) findViewById(R.id.printBtn);
		// Only hides the button; it is never made visible here, so it keeps its layout state when
		// printing is allowed.
		if(!allowPrint) {
			printBtn.setVisibility(View.INVISIBLE); //open AR printout			 
		} 
		//sales info
		TextView ytdSales = (TextView) findViewById(R.id.ytdSales);
		TextView ytdGP = (TextView) findViewById(R.id.ytdGP);
		TextView lytdSales = (TextView) findViewById(R.id.lytdSales);
		TextView lytdGP = (TextView) findViewById(R.id.lytdGP);
		// LastInvDateInfo is built from account.getLastInvoiceDate() and supplies this year's and
		// last year's sales and cost.
		LastInvDateInfo lastInvDateInfo = new LastInvDateInfo(account.getLastInvoiceDate()); 
		double yTDgPPercent = 0.00;
		// Gross-profit percent is (sales - cost) * 100 / sales, e.g. sales 200 and cost 150 give
		// 25.00%; zero sales leaves 0.00 instead of dividing by zero.
		if(lastInvDateInfo.getSales().doubleValue() != 0) {
			yTDgPPercent = (lastInvDateInfo.getSales().doubleValue() - lastInvDateInfo.getCost().doubleValue())*100/lastInvDateInfo.getSales().doubleValue();
		}
		double lyTDgPPercent = 0.00;
		if(lastInvDateInfo.getLastSales().doubleValue() != 0) {
			lyTDgPPercent = (lastInvDateInfo.getLastSales().doubleValue() - lastInvDateInfo.getLastCost().doubleValue())*100/lastInvDateInfo.getLastSales().doubleValue();
		}
		ytdSales.setText("$" + df.format(lastInvDateInfo.getSales()));
		ytdGP.setText(df.format(yTDgPPercent) + "%");
		lytdSales.setText("$" + df.format(lastInvDateInfo.getLastSales()));
		lytdGP.setText(df.format(lyTDgPPercent) + "%");
	}
	 
	/**
	 * Shows the preference sync date first; updateOpenARTimeStamp may then overwrite it.
	 */
	private void displayOpenARTimeStamp() {
		TextView openARTimeStamp = (TextView) findViewById(R.id.openARTimeStamp);
     	openARTimeStamp.setText("Updated: " + myPreferences.getOpenARSyncDate());
	}

	private void updateOpenARTimeStamp() {
		//check sync exist for current customer or not			
		checkUserSyncDataExist(); 
	}
	
	private void checkUserSyncDataExist() {					
		TextView openARTimeStamp = (TextView) findViewById(R.id.openARTimeStamp);
		String customerKey = account.getCompany() + "/" + account.getCustomer();
		// When the check is true and the network is up, a sync is requested and the label keeps
		// the preference date until the receiver updates it; offline, the later of the preference
		// and device times is shown, or only the preference date if mDb2 has no entry; when the
		// check is false, the later time is shown without a request.
		boolean flag = S2kUtility.checkUserSyncExist(customerKey, mDb2, "openAR");
		if(flag){
			if((S2kUtility.isNetworkAvailable(this))){ 
	  			sendSyncCustOpenARRequest();	  			
	  		}else {
	  			//check entry exist or not
	  			Cursor cursor = mDb2.checkUserSyncEntryExist(customerKey, "openAR");
	  			if (cursor != null && cursor.getCount() > 0){	
	  				String updatedTime = getLatestTime(myPreferences.getOpenARSyncDate(), mDb2.getUserSyncTime(customerKey, "openAR"));
	  				openARTimeStamp.setText("Updated: " + updatedTime);
	  			} else {
	  				openARTimeStamp.setText("Updated: " + myPreferences.getOpenARSyncDate());
	  			}
	  			// The cursor is used only for its row count and is closed on both branches.
	  			if (cursor != null) {
	  				cursor.close();
	  			}
	  		}			
		} else {
			String updatedTime = getLatestTime(myPreferences.getOpenARSyncDate(), mDb2.getUserSyncTime(customerKey, "openAR"));
			openARTimeStamp.setText("Updated: " + updatedTime);
		}
	}

	/**
	 * The receiver matches the reply by the requestType "syncCustOpenAR" set here.
	 */
	private void sendSyncCustOpenARRequest() {
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType","syncCustOpenAR");	    
	    intent.putExtra("requestURL", myPreferences.getServiceUrl());
	    intent.putExtra("sessionId", myPreferences.getSessionId());
	    //get selected customer
	    intent.putExtra("customerId",account.getCustomer());	    
	    startService(intent);		
	}
	
	/* 
	 * return latest time base on two time stamp
	 */
	private String getLatestTime(String t1, String t2) {
		// t1 is parsed with a leading weekday and t2 without one, but the result is always
		// formatted with the weekday, so the label format does not depend on which time wins. On
		// equal times the second one is chosen, which formats the same. If either parse fails, the
		// stack trace is printed and an empty string is returned, so the label reads only
		// "Updated: ".
		SimpleDateFormat dtf1 = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa",Locale.US);
		SimpleDateFormat dtf2 = new SimpleDateFormat("MMM d, yyyy hh:mm aaa",Locale.US);
		String updateTime = "";
		try {			
			Date date1 = dtf1.parse(t1);
			Date date2 = dtf2.parse(t2);
			updateTime = date1.after(date2) ? dtf1.format(date1) : dtf1.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		return updateTime;
	}
/**
 * This broadcast receiver receives the responses broadcast by MyWebService
 */
public class MyRequestReceiver extends BroadcastReceiver {
		 
	public MyRequestReceiver() {
    }
    /**
     * This method is called by the system when the broadcast Intent is sent
     * 
     * @param context
     *            The context in which the receiver is running.
     * @param intent
     *            The Intent being broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
       // Only a syncCustOpenAR reply with response "true" is handled; other request types and
       // failed responses are ignored.
       String requestType = intent.getStringExtra("requestType");
       String result = intent.getStringExtra("response");         
       //refresh customer data from server
       if(requestType.trim().equalsIgnoreCase("syncCustOpenAR") && result.trim().equalsIgnoreCase("true")){ 
    	   // setAccount runs before getAccount so that the reload reads the data stored by the
    	   // sync.
    	   S2kUtility.setAccount(AccountInformation.this); //set account with new information and keys	    		    	   
   			// reload the account information
    	   account = S2kUtility.getAccount(AccountInformation.this,mDb);
   			//reset Open AR
   			displayArInfo();
   			// Only the AR panel is hidden again here; the order buttons keep the visibility set in
   			// onCreate.
   			if (account.getAccountType().equalsIgnoreCase("L")) {
   				((RelativeLayout) findViewById(R.id.openARInq)).setVisibility(View.INVISIBLE);
   			}
   			//update timestamp 	    		
   			String openARSyncDate = myPreferences.getOpenARSyncDate();   			
   			String customerKey = account.getCompany() + "/" + account.getCustomer();
	    	String syncDateFromDevice = mDb2.getUserSyncTime(customerKey, "openAR");
	    	TextView openARTimeStamp = (TextView) AccountInformation.this.findViewById(R.id.openARTimeStamp);
	    	// The same later-of-two-times rule as checkUserSyncDataExist, now using the device
	    	// sync time recorded for this customer.
	    	String time = getLatestTime(openARSyncDate, syncDateFromDevice);
	    	openARTimeStamp.setText("Updated: " + time);
       }	            
    }
  
}

}
