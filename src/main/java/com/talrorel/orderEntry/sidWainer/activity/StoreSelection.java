/*
 * Lists accounts from a local account store so the user can pick the customer that an order, form
 * or inquiry is for, then sends that account on to the next screen. onCreate opens the database
 * helpers, reads feature flags from string resources, starts a full data sync when any of seven
 * sync flags in preferences is false, and fills the list. Every search, switch change, date pick
 * and most returning screens rebuild the list through showResults, which chooses between a plain
 * account search and a route search for the chosen date. Picking an account stores it through
 * MyPreferences and S2kUtility before the next screen opens, and onActivityResult handles each
 * result by its request code. Two broadcast receivers live as long as the activity: one pushes
 * pending uploads when the network changes, the other records sync dates from service responses.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.LastInvDateInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.CompletedFormHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.FormHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.LocationListDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.NoOrderReasonDb;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.RouteCalendarDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.ShoppingCartDb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * The activity is its own listener for the search view, every row's popup menu and all three
 * switches, so these callbacks must tell sources apart by the view or item id they receive.
 */
public class StoreSelection extends BaseActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, PopupMenu.OnMenuItemClickListener, 
                                                            CompoundButton.OnCheckedChangeListener{
	public static final String LOG_TAG = "StoreSelection";
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. Each value
	 * must stay distinct, or one screen's result would run another screen's branch.
	 */
	private static final int DATA_SYNC = 1;
	private static final int ORDER_HISTORY= 4;
	private static final int OVERRIDE_ADDRESS = 2;
    private static final int ACCOUNT_MAP = 3;
    private static final int NO_ORDER_REASON = 5;
    private static final int DEPARTMENT_SELECTION = 7;
    private static final int SHOPPING_CART = 8;
	private static final int ACCOUNT_INFO = 9;
	private static final int PAY_INVOICES = 10;
	private static final int ORDER_INQUIRY = 11;
	private static final int SHOPPING_CART_SELECTION = 12;
	private static final int FORM_SELECTION = 13;
	private static final int SURVEY_FORM = 14;
	private static final int FORM_HISTORY = 15;
	
	private SearchView search;
	private ListView mListView;
	
	/**
	 * Database helpers are created and opened together in openDatabases during onCreate and closed
	 * in closeDatabases from onDestroy, so they are usable only between those two calls.
	 */
	private ShoppingCartDb shoppingCartDb;
	private NoOrderReasonDb noOrderReasonDb;
	private OrderHeaderDb orderHeaderDb;
	private LocationListDb locationListDb;
	private RouteCalendarDb routeCalendarDb;
	private FormHeaderDb formHeaderDb;
	private CompletedFormHeaderDb completedFormHeaderDb;
	
	/**
	 * Adapter now set on mListView. showResults and showRouteResult replace it on each rebuild and
	 * release the cursor of the one they replace.
	 */
	private MyCursorAdapter customers;
	/**
	 * Account store behind both list cursors and every lookup of an Account by document id.
	 */
	private AccountDb mDb;
	/**
	 * Registered for connectivity changes at the end of onCreate and unregistered in onDestroy.
	 */
	private NetworkChangeReceiver receiver;
	private MyPreferences myPreferences;
	/**
	 * These flags are read once in onCreate from string resources. Each is true only when the
	 * trimmed resource text equals "True", ignoring case.
	 */
	private boolean allowMultipleShoppingCart;
	private boolean useRouting;
	private boolean useGPSLocation;
	private TextView lastOrderText;
	/**
	 * Hidden in onCreate, but its checked state is still passed to every plain account search.
	 */
	private Switch lastOrderSwitch;
	
	private Button walkInCustBtn;
	/**
	 * Customer id of the walk-in account from preferences. The walk-in button is shown only when
	 * this is not blank.
	 */
	private String defaultAccount;
	/**
	 * Copied from preferences in onCreate and sent with each web service request and upload.
	 */
	private String serviceUrl = "";
	private String sessionId = "";
	private Switch onlyShoppingCartSwitch;
	/**
	 * Checked selects the plain account search; unchecked selects the route search for
	 * selectedFutureDate. When routing is off it is hidden and forced checked, so only the plain
	 * search runs.
	 */
	private Switch showAllAccountSwitch;
	private TextView showAllAccountText;
	private TextView calendarDate;
	/**
	 * Broadcast action read from the serviceResponse resource; MyRequestReceiver only receives
	 * intents carrying it.
	 */
	private String PROCESS_RESPONSE = "";
	
	private MyRequestReceiver dataSyncReceiver;
	
	private boolean returnAuthorization = true;
	
	private Button showMapBtn;
	
	/**
	 * Set by displayDate from selectedFutureDate. The month is 1-based here, so the date picker is
	 * given month-1.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Route date as yyyyMMdd. It is kept equal to the route date in preferences, and the route
	 * search filters on it.
	 */
	private String selectedFutureDate;
	/**
	 * Latest route calendar date as yyyyMMdd, used as the picker's upper bound. It stays empty
	 * until the calendar has a date.
	 */
	private String maxDate;
	/**
	 * When true, the walk-in customer goes through the bill-to address screen before department
	 * selection.
	 */
	private boolean mandatoryAccountCreation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// In the POS app type the screen shows as a popup on the right, and
    	// goToDepartmentSelectionScreen returns the customer id to the caller instead of opening
    	// more screens.
    	if(S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")){
    		S2kUtility.showAsPopup(StoreSelection.this, Gravity.RIGHT);
    	}
    	
    	if(getResources().getBoolean(R.bool.portrait_only)){
		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
    	getActionBar().setDisplayHomeAsUpEnabled(true);	
		setContentView(R.layout.account_selection);
		
		getActionBar().setTitle(R.string.account_selection_title);
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		// IntentFilter matching needs every category of a broadcast to be in the filter, so
		// senders that add the default category still match.
		IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		dataSyncReceiver = new MyRequestReceiver();
	    // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from within the app.
	    ContextCompat.registerReceiver(this, dataSyncReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		myPreferences = new MyPreferences(this);
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		// Return mode is cleared each time this screen is created; only the return-order menu item
		// sets it again.
		myPreferences.setReturnMode(false);
		TextView welcomeText = (TextView)findViewById(R.id.welcome);
		// Phone layouts show only the name, without the greeting prefix.
		if(myPreferences.isPhoneDevice()){
			welcomeText.setText(myPreferences.getName());
		}else{
			welcomeText.setText("Welcome, "+ myPreferences.getName());
		}
		
		onlyShoppingCartSwitch = (Switch)findViewById(R.id.openShoppingCart);
		onlyShoppingCartSwitch.setOnCheckedChangeListener(this);
		
		returnAuthorization = myPreferences.isAllowReturn();
		
		allowMultipleShoppingCart = getBaseContext().getResources().getString(R.string.allowMultipleShoppingCart).trim().equalsIgnoreCase("True");
		mandatoryAccountCreation = getBaseContext().getResources().getString(R.string.MandatoryAccountCreation).trim().equalsIgnoreCase("True");
		useRouting = getBaseContext().getResources().getString(R.string.UseRouting).trim().equalsIgnoreCase("True");
		useGPSLocation = getBaseContext().getResources().getString(R.string.allowGPSLocation).trim().equalsIgnoreCase("True");
		
		// Must come before the account lookup and the route calendar read below, which use mDb and
		// routeCalendarDb.
		openDatabases();
				
		Log.v(LOG_TAG, "master="+myPreferences.isMasterSyncSuccess()+" form="+
						myPreferences.isFormsSyncSuccuess()+" product="+
						myPreferences.isProductSyncSuccess()+" shoppinglist="+
						myPreferences.isShoppingListSyncSuccess()+" price="+
						myPreferences.isPriceSyncSuccess()+" inventory="+
						myPreferences.isInventorySyncSuccess()+" openAR="+
						myPreferences.isOpenARSyncSuccess() + " customer="+
						myPreferences.isCustomerFileSyncSuccess());
		
		// Any of the seven flags being false starts DataSync. The shopping list flag is logged
		// above but is not part of this test. The sync result returns under DATA_SYNC, which
		// resets the search.
		if(!myPreferences.isMasterSyncSuccess() || !myPreferences.isFormsSyncSuccuess() || !myPreferences.isProductSyncSuccess() || !myPreferences.isPriceSyncSuccess() || !myPreferences.isInventorySyncSuccess() || !myPreferences.isOpenARSyncSuccess() || !myPreferences.isCustomerFileSyncSuccess()){
			startDataSync();
		}
		
		showAllAccountSwitch = (Switch)findViewById(R.id.showTodayAccount);
		showAllAccountText = (TextView)findViewById(R.id.showTodayAccountText);
		calendarDate = (TextView)findViewById(R.id.date);
		
		// When an account was just created, the flow jumps to department selection for the account
		// with the stored document id, before the rest of the screen is set up.
		if(myPreferences.isCreateAccountDone()){
			goToDepartmentSelectionScreen(mDb.getInfoById(myPreferences.getAccountDocid()).getCustomer());
		}
		
		// With routing, the switch gets a listener and the picker's upper bound is fetched.
		// Without routing no listener is attached, so forcing the switch on does not run a search
		// before mListView exists.
		if(useRouting){
			showAllAccountSwitch.setVisibility(Switch.VISIBLE);
			showAllAccountText.setVisibility(TextView.VISIBLE);
			showAllAccountSwitch.setOnCheckedChangeListener(this);
			maxDate = routeCalendarDb.getMaxDate();
		}else{
			showAllAccountSwitch.setVisibility(Switch.GONE);
			showAllAccountText.setVisibility(TextView.GONE);
			showAllAccountSwitch.setChecked(true);
			calendarDate.setEnabled(false);
		}
		
		lastOrderText = (TextView)findViewById(R.id.lastOrderText);
		lastOrderSwitch = (Switch)findViewById(R.id.lastOrder);
		lastOrderSwitch.setOnCheckedChangeListener(this);
		// Both last-order controls start hidden, but the switch state still feeds showResults.
		lastOrderText.setVisibility(TextView.INVISIBLE);
		lastOrderSwitch.setVisibility(Switch.INVISIBLE);
		// Sets selectedFutureDate and the date text; it must run before the first showResults,
		// because the route search uses that date.
		displayDate();
		
		showMapBtn = (Button)findViewById(R.id.mapBtn);
		showMapBtn.setVisibility(Button.GONE);
		
	    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		search = (SearchView) findViewById(R.id.search);
	    // Assumes current activity is the searchable activity
	    search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	    search.setIconifiedByDefault(true);
	    search.setOnQueryTextListener(this);
	    search.setOnCloseListener(this);
		
		mListView = (ListView) findViewById(R.id.accountList);
		// A tap reads the row's _id, loads the full Account, and stores it as the current account
		// before anything else reads it.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	          Log.v("StoreSelection", String.valueOf(position));
	          
	          Cursor c = (Cursor)mListView.getItemAtPosition(position);
	          String accountId = c.getString(c.getColumnIndexOrThrow("_id"));
	          Account selectedAccount = mDb.getInfoById(accountId);
	          
	          myPreferences.setAccount(selectedAccount.getCompany(), selectedAccount.getCustomer(), selectedAccount.getShipto(),selectedAccount.getDocid());
	          
	          boolean hasSavedCart = mDb.hasShoppingCart(selectedAccount);
	          // Discounts are reset to their origin values only when the account has no saved
	          // cart, so a saved cart keeps the discounts it was built with.
	          if(!hasSavedCart){
	        	  mDb.updateDiscountPctWithOriginDiscountPct(selectedAccount);
	          }
	          
	          // Runs in the background and only when the network is available; the flow below does
	          // not wait for it.
	          syncSingleAccount(selectedAccount);
	          
        	  S2kUtility.setAccount(StoreSelection.this);
        	  S2kUtility.setSummaryInfo(StoreSelection.this);
        	  
	          // With multiple carts allowed and a saved cart present, the cart picker opens; in
	          // every other case the department flow starts.
	          if(allowMultipleShoppingCart){
		    	  if(hasSavedCart){
		    		  Intent intent = new Intent(StoreSelection.this, ShoppingCartSelection.class);
			          startActivityForResult(intent, SHOPPING_CART_SELECTION);
			          overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
		    	  }else{
		    		  goToDepartmentSelectionScreen(selectedAccount.getCustomer());
		    	  }
		      }else{
		    	  goToDepartmentSelectionScreen(selectedAccount.getCustomer());
		      }
	        }
		  });
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		        // Any scroll state other than idle hides the soft keyboard, if a view has focus,
		        // so the list is not covered while scrolling.
		        if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
		            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		            View v = StoreSelection.this.getCurrentFocus();
		            if(v != null){
		            	imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
		            }
		        } 
		    }

		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    }
		});
		
		// The query is cleared first, so the first list is built from the bare "*" that every
		// query gets appended.
		search.setQuery("",true);
    		
   		showResults(search.getQuery() + "*");
   		IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	    receiver = new NetworkChangeReceiver();
		// Registered after the list is built; the receiver may fire on the first network change
		// from here on.
		this.registerReceiver(receiver, networkFilter);
		displayWalkInCustomer();
	}
	
	/**
	 * Starts MyWebService with a syncSingleAccount request carrying the account's company,
	 * customer and ship-to plus the stored URL and session. Nothing is sent when the network is
	 * unavailable.
	 */
	private void syncSingleAccount(Account selectedAccount){
		if(S2kUtility.isNetworkAvailable(this)){
    		Intent i = new Intent(this, MyWebService.class); 
			i.putExtra("requestType", "syncSingleAccount");
			i.putExtra("requestURL", serviceUrl);
			i.putExtra("sessionId", sessionId);
			i.putExtra("customer", selectedAccount.getCustomer());
			i.putExtra("shipTo", selectedAccount.getShipto());
			i.putExtra("company", selectedAccount.getCompany());
			this.startService(i);
    	}
	}
	
	/**
	 * Looks up the walk-in button, hides it, and shows it again only when a default account id is
	 * stored.
	 */
	private void displayWalkInCustomer(){
		walkInCustBtn = (Button)findViewById(R.id.walkInCustomerBtn);
    	walkInCustBtn.setVisibility(View.GONE);
    	defaultAccount = myPreferences.getDefaultAccount();
    	if(!defaultAccount.trim().equals("")){
    		walkInCustBtn.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * In POS mode the customer id is returned as RESULT_OK and the screen finishes. Otherwise the
	 * account must already be stored, the argument is not used, and callers may pass "". For
	 * RouteSales the account location is updated first. Unless the status is "I", the cutoff alert
	 * is shown, and its OK opens department selection; an inactive account opens nothing.
	 */
	private void goToDepartmentSelectionScreen(String customer){
 		if(S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")){
			Intent data = new Intent();	
			Bundle mBundle = new Bundle();
		
			Log.v("StoreSelection","customer id "+customer);
			mBundle.putString("customerId", customer);
	
			data.putExtras(mBundle);
		
			setResult(RESULT_OK, data);
			finish();
	    }else{
			if(S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("RouteSales")){
				mDb.updateAccountLocation(S2kUtility.getAccount(StoreSelection.this,mDb));
			}
    		S2kUtility.setAccount(StoreSelection.this);
    		Account account = S2kUtility.getAccount(StoreSelection.this,mDb);
    		if(!account.getStatus().trim().equalsIgnoreCase("I")){		
    			showCutOffTimeAlert(account);
    		}
		} 
	}
	
	/**
	 * Opens the address editor in billTo mode. Its RESULT_OK comes back under OVERRIDE_ADDRESS and
	 * continues to department selection.
	 */
	private void goToEditBillAddressScreen(){
		Intent intent = new Intent(StoreSelection.this, ShiptoAddressEdit.class);
 		Bundle mBundle = new Bundle();
 		mBundle.putString("type", "billTo");
 		mBundle.putBoolean("mandatoryAccountCreation", mandatoryAccountCreation);
 		intent.putExtras(mBundle);
 		startActivityForResult(intent, OVERRIDE_ADDRESS);
 		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}
	
	/**
	 * The map returns the picked account's docId under ACCOUNT_MAP, where the list-tap flow is
	 * repeated for it.
	 */
	private void goToAccountMap(){
		Intent intent = new Intent(StoreSelection.this, AccountMap.class);
		startActivityForResult(intent, ACCOUNT_MAP);
		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Every keystroke reruns the search. Returning false leaves the SearchView's default
		// handling in place.
		showResults(newText + "*");
		return false;
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		showResults(query + "*");
		return false;
	}


	@Override
	public boolean onClose() {
		// Closing the search shows the unfiltered query; the switch filters still apply.
		showResults("*");
        return false;
	}
	
	/**
	 * Each switch changes the list's filter, so the list is searched again. The route date only
	 * matters while today's route is shown.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The date view is enabled only while the route list is shown, since only the route search
		// uses the chosen date.
		if (buttonView == showAllAccountSwitch) {
			calendarDate.setEnabled(!isChecked);
		}
		showResults(search.getQuery() + "*");
	}
	
	/**
	 * Click handler for the row buttons, the walk-in button, the map button and the date view,
	 * chosen by view id. Row buttons find their Account through the tag that getView sets on the
	 * parent row view. The date view is handled after the switch, by its own test.
	 */
	public void checkButtonClick(final View v) {
		switch (v.getId()){
			case R.id.shoppingCart:
				Account listItem = (Account)((View)v.getParent()).getTag();
				
				// Truck locations set display inventory to "A"; all other locations set "Y".
				if(locationListDb.isTruck(listItem.getCompany(),listItem.getLocation())){
					myPreferences.setDisplayInventory("A");
				}else{
					myPreferences.setDisplayInventory("Y");
				}
				
				myPreferences.setAccount(listItem.getCompany(), listItem.getCustomer(), listItem.getShipto(),listItem.getDocid());
				S2kUtility.setAccount(this);
				S2kUtility.setSummaryInfo(this);
				
				// POS returns the customer to the caller. Otherwise the cart picker opens only
				// when multiple carts are allowed and a saved cart exists; in every other case the
				// cart screen opens directly.
				if(S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")){
					goToDepartmentSelectionScreen(listItem.getCustomer());
				}else{
					if(allowMultipleShoppingCart){
						if(shoppingCartDb.hasSavedShoppingCart(listItem.getCompany(), listItem.getCustomer(), listItem.getShipto())){
			    		  	Intent intent = new Intent(StoreSelection.this, ShoppingCartSelection.class);
					        startActivityForResult(intent, SHOPPING_CART_SELECTION);
					        overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
						}else{
							Intent intent = new Intent(StoreSelection.this, ShoppingCart.class);
							startActivityForResult(intent, SHOPPING_CART);
							overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
						}
					}else{
						Intent intent = new Intent(StoreSelection.this, ShoppingCart.class);
						startActivityForResult(intent, SHOPPING_CART);
						overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
					}
				}
				break;
			case R.id.moreOptionBtn:
				Account listItemMoreOption = (Account)((View)v.getParent()).getTag();
				// The account is stored before the popup shows, so each menu action works on this
				// row's account.
				myPreferences.setAccount(listItemMoreOption.getCompany(), listItemMoreOption.getCustomer(), listItemMoreOption.getShipto(),listItemMoreOption.getDocid()); 
				S2kUtility.setAccount(this);
				S2kUtility.setSummaryInfo(this);
				PopupMenu popup = new PopupMenu(this, v);
		        MenuInflater inflater = popup.getMenuInflater();
		        inflater.inflate(R.menu.more_option, popup.getMenu());
		        
		        // Return order is always hidden from this popup.
		        popup.getMenu().findItem(R.id.returnOrder).setVisible(false);
				
				// No-order reason is hidden when the preference is blank or holds the text "null",
				// outside the RouteSales app type, or for accounts that create transfers.
				if(myPreferences.getNoOrderReason().trim().equalsIgnoreCase("null") || myPreferences.getNoOrderReason().trim().isEmpty()){
					popup.getMenu().findItem(R.id.noOrderReason).setVisible(false);
				}
				if(!S2kUtility.getAppType(this).trim().equalsIgnoreCase("RouteSales") || listItemMoreOption.isCreateTransfer()){
					popup.getMenu().findItem(R.id.noOrderReason).setVisible(false);
				}
				// Accounts of type "L" get no order inquiry.
				if(listItemMoreOption.getAccountType().equalsIgnoreCase("L")){
					popup.getMenu().findItem(R.id.orderInquiry).setVisible(false);
				}
				// Each call runs a forms query to get the count.
				if(getFormCount() == 0){
					popup.getMenu().findItem(R.id.surveyForm).setVisible(false);
				}
				
				popup.setOnMenuItemClickListener(this);
		        popup.show();
		        	
				break;
			case R.id.walkInCustomerBtn:
				// The walk-in account is looked up by company and default customer with an empty
				// ship-to. An empty doc id, or a found account with a blank company or customer,
				// shows the same not-setup alert.
				String str = mDb.getDocId(myPreferences.getCompany(), defaultAccount,""); 
				if(str.trim().isEmpty()){
		        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        	builder.setMessage("Walk in customer is not setup.")
		        		   .setPositiveButton("Ok", null);
		        	AlertDialog dialog = builder.create();
		        	dialog.show();
		    	}else{
		    		Account defaultCust = mDb.getInfoById(str);
		    		if(defaultCust.getCompany().trim().isEmpty() || defaultCust.getCustomer().trim().isEmpty()){
		    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        	builder.setMessage("Walk in customer is not setup.")
			        		   .setPositiveButton("Ok", null);
			        	AlertDialog dialog = builder.create();
			        	dialog.show();
		    		}else{
		    			myPreferences.setAccount(defaultCust.getCompany(), defaultCust.getCustomer(), defaultCust.getShipto(),defaultCust.getDocid());
			    		S2kUtility.setAccount(this);
			    		S2kUtility.setSummaryInfo(this);
			    		
			    		// Unlike a list tap, the walk-in always resets discounts, whether or not a
			    		// cart is saved.
			    		mDb.updateDiscountPctWithOriginDiscountPct(defaultCust);
			    		
			    		if(mandatoryAccountCreation){
							goToEditBillAddressScreen();
						}else{
							goToDepartmentSelectionScreen(defaultCust.getCustomer());
						}
		    		}
		    	}
				break;
			case R.id.mapBtn:
				goToAccountMap();
				break;
			case R.id.noOrderBtn:
				Account listItemForNoOrder = (Account)((View)v.getParent()).getTag();
				// The route for the company on the current route date is needed to find the reason
				// record. The button only appears when getView found a reason, so the cursor's
				// current row holds it.
				String route = mDb.getRouteForInvoice(listItemForNoOrder.getCompany(), myPreferences.getRouteDate());
				Cursor cNoOrder = noOrderReasonDb.getNoOrderReason(listItemForNoOrder.getCompany(), 
						listItemForNoOrder.getCustomer(), 
						listItemForNoOrder.getShipto(), 
						myPreferences.getRouteDate(), 
						route);
				String reasonDesc = cNoOrder.getString(cNoOrder.getColumnIndexOrThrow("reasonDesc"));
				cNoOrder.close();
				AlertDialog.Builder builder = new AlertDialog.Builder(StoreSelection.this);
				builder.setMessage("No order reason: "+ reasonDesc)
						.setPositiveButton("Ok", null);
				AlertDialog dialogNoOrder = builder.create();
				dialogNoOrder.show();
				break;
		}
		
		// Refreshes year, month and day from preferences, then opens the picker on the current
		// route date.
		if(v.getId() == R.id.date){
			displayDate();
			
			// If the route calendar has no max date, the upper bound stays at the time this Date
			// was made, so only today can be picked.
			Date selectedDateMax = new Date();
			DatePickerDialog dpd = new DatePickerDialog(this, onDateSetHandeler, year, month-1, day);
			
			// Refetched while empty, so a calendar loaded after onCreate is picked up.
			if(maxDate.isEmpty()){
				maxDate = routeCalendarDb.getMaxDate();
			}
			
			try {
				if(!maxDate.trim().isEmpty()){
					selectedDateMax = new SimpleDateFormat("yyyyMMdd").parse(maxDate);
				}
			} catch (ParseException e) {
				throw new IllegalArgumentException();
			}
			
			// The lower bound is one second before now, which keeps today selectable and blocks
			// earlier days.
			dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
			dpd.getDatePicker().setMaxDate(selectedDateMax.getTime());
			
			dpd.show();
		}	
	}
	
	/**
	 * The picker's month is 0-based, so one is added before padding. For example, smonth 2 and
	 * sday 5 give the suffix "0305" after the year. The new date becomes the route date in
	 * preferences, which both the route search and the row status checks read, and the list is
	 * rebuilt.
	 */
	private DatePickerDialog.OnDateSetListener onDateSetHandeler = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int syear, int smonth, int sday) {
			
			selectedFutureDate = syear + checkDigit(smonth+1) + checkDigit(sday);
			calendarDate.setText(Html.fromHtml("<u>"+S2kUtility.convertDate(selectedFutureDate)+"</u>"));
			myPreferences.setRouteDate(selectedFutureDate);
			showResults(search.getQuery() + "*");
		}
	};
	
	/**
	 * On first run, or when the stored today date differs from the real date, the route date
	 * resets to today. On the same day the route date the user chose is kept. The result is then
	 * split into year, month and day for the picker.
	 */
	private void displayDate(){
		Calendar c = Calendar.getInstance();
	    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
	    String today = df.format(c.getTime());
	    if(myPreferences.getTodayDate().trim().isEmpty()){
	    	myPreferences.setTodayDate(today);
	    	myPreferences.setRouteDate(today);
	    	selectedFutureDate = today;
	    }else{
	    	Log.v(LOG_TAG, "pre date "+myPreferences.getTodayDate()+" today date "+today);
	    	if(myPreferences.getTodayDate().trim().equalsIgnoreCase(today)){
	    		selectedFutureDate = myPreferences.getRouteDate();
	    	}else{
	    		myPreferences.setTodayDate(today);
	    		myPreferences.setRouteDate(today);
	    		selectedFutureDate = myPreferences.getRouteDate();
	    	}
	    }
	    
	    // selectedFutureDate must be a valid yyyyMMdd string here, or the parse fails.
	    year = Integer.parseInt(S2kUtility.convertDateWithFormat(selectedFutureDate,"yyyyMMdd","yyyy"));
		month = Integer.parseInt(S2kUtility.convertDateWithFormat(selectedFutureDate,"yyyyMMdd","MM"));
		day = Integer.parseInt(S2kUtility.convertDateWithFormat(selectedFutureDate,"yyyyMMdd","dd"));
	    
	    calendarDate.setText(Html.fromHtml("<u>"+S2kUtility.convertDate(selectedFutureDate)+"</u>"));
	}
	
	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12". Only month and day values reach it.
	 */
	public String checkDigit(int number) {
		return number <= 9 ? "0" + number : String.valueOf(number);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Form history is hidden when no forms exist.
		if(getFormCount() == 0){
			menu.findItem(R.id.surveyFormHistory).setVisible(false);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation closes this screen.
			finish();
        	break;
        case R.id.surveyFormHistory:
        	Intent intent = new Intent(this, FormHistory.class);
			startActivityForResult(intent, FORM_HISTORY);
			overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Handles popup items for the account stored by checkButtonClick. It always returns false,
	 * including for ids it does not handle.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.accountInfo:
    		Log.v(LOG_TAG, "account info");
        	Intent accountInfo = new Intent(this, AccountInformation.class);
        	startActivityForResult(accountInfo, ACCOUNT_INFO);
 		   	overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
        	break;
    	case R.id.orderInquiry:
    		Intent orderInquiry = new Intent(this, OrderInquiry.class);
    		Bundle mBundle = new Bundle();
    		// The inquiry reads the current account back from S2kUtility rather than from the row.
    		Account account = S2kUtility.getAccount(this, mDb);
    		mBundle.putString("customerId", account.getCustomer());
    		mBundle.putString("customerName", account.getCname());
    		mBundle.putString("company", account.getCompany());
    		mBundle.putString("shiptoId", account.getShipto());
	        orderInquiry.putExtras(mBundle);
	        startActivityForResult(orderInquiry, ORDER_INQUIRY);
 		    overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
 		    break;
    	case R.id.surveyForm:
    		gotoFormSection();
    		break;
    	case R.id.returnOrder:
    		// Return mode stays on until this screen is created again. The department flow then
    		// starts for the already stored account.
    		myPreferences.setReturnMode(true);
	   		goToDepartmentSelectionScreen("");
    		break;
    	case R.id.noOrderReason:
    		Intent n = new Intent(this, NoOrderReasonDialog.class);
	        startActivityForResult(n, NO_ORDER_REASON);
	        break;
    	case android.R.id.home:
			finish();
        	break;
    	}
		return false;
	}
	
	/**
	 * Runs the forms query only to count rows, and closes the cursor before returning.
	 */
	private int getFormCount(){
		Cursor cForms = formHeaderDb.getForms();
		int count = cForms.getCount();
		cForms.close();
		return count;
	}
	
	/**
	 * With no forms it does nothing. With exactly one form it stores the form's id, revision,
	 * description and signature flag in preferences and opens SurveyForm directly. With more it
	 * opens FormSelection. The cursor is closed on every path before a screen starts.
	 */
	private void gotoFormSection(){
		
		Cursor cForm = formHeaderDb.getForms();
		int count = cForm.getCount();
		if(count == 0){
			cForm.close();
			return;
		}else if(count == 1){
			Bundle mBundle = new Bundle();
			
			String linkToAccount = cForm.getString(cForm.getColumnIndexOrThrow("linkToAccount"));
			String formId = cForm.getString(cForm.getColumnIndexOrThrow("formID"));
			int revision = cForm.getInt(cForm.getColumnIndexOrThrow("revision"));
			String description = cForm.getString(cForm.getColumnIndexOrThrow("description"));
			String signRequired = cForm.getString(cForm.getColumnIndexOrThrow("signRequired"));
			cForm.close();
			
			myPreferences.setFormId(formId);
			myPreferences.setRevisionId(revision);
			myPreferences.setFormDesc(description);
			
			// Only "Y", ignoring case and surrounding spaces, counts as true; any other value
			// gives false.
			if(linkToAccount.trim().equalsIgnoreCase("Y")){
				mBundle.putBoolean("linkToAccount", true);
			}else{
				mBundle.putBoolean("linkToAccount", false);
			}
			
			if(signRequired.trim().equalsIgnoreCase("Y")){
				myPreferences.setRequireSignautre(true);
			}else{
				myPreferences.setRequireSignautre(false);
			}
			
			mBundle.putBoolean("fromHistory", false);
			
			Intent surveyForm = new Intent(StoreSelection.this, SurveyForm.class);
			surveyForm.putExtras(mBundle);
			
			startActivityForResult(surveyForm, SURVEY_FORM);
 		    overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
			
		}else{
			cForm.close();
			Intent selectForm = new Intent(this, FormSelection.class);
			startActivityForResult(selectForm, FORM_SELECTION);
 		    overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
		}
	}
	
	@Override
    protected void onDestroy() {
        Log.v(LOG_TAG, "onDestory");
        // Both receivers are unregistered before the helpers close, and super.onDestroy runs last.
        unregisterReceiver(receiver);
        unregisterReceiver(dataSyncReceiver);
        closeDatabases();
        super.onDestroy();
    }
	
	@Override
	protected void onResume(){
		Log.v(LOG_TAG, "onResume");
		super.onResume();
		// A fresh preferences object is made so values changed by other screens are seen.
		myPreferences = new MyPreferences(this);
		
		// A blank session id finishes the screen, but the rest of onResume still runs.
		if(myPreferences.getSessionId().trim().equals("")){
			finish();
		}
		displayDate();
		
		// The reminder stamp, when present, takes precedence over the first stamp. A warning shows
		// when more than 24 whole hours have passed since the stamp used. For example, 30 hours
		// gives a warning, while 24.9 hours truncates to 24 and gives none. Unparseable stamps are
		// ignored without a warning.
		if(getResources().getString(R.string.allowDataSyncExpiredWarning).trim().equals("True")){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa", Locale.US);
			Log.v(LOG_TAG, "ts1 "+myPreferences.getDataSyncWarningTimeStamp());
			Log.v(LOG_TAG, "ts2 "+myPreferences.getDataSyncWarningTimeStamp2());
	    	Date date;
			long now = System.currentTimeMillis();
			if(!myPreferences.getDataSyncWarningTimeStamp2().isEmpty()){
				try {
					date = simpleDateFormat.parse(myPreferences.getDataSyncWarningTimeStamp2());
					if(date != null){
						long hours = (now - date.getTime()) / (60 * 60 * 1000);
						if(hours > 24){
							popupDataSyncExpiredWarning();
						}
					}
		    	}catch (ParseException e) {
				}
			}else{
				if(!myPreferences.getDataSyncWarningTimeStamp().isEmpty()){
					try {
						date = simpleDateFormat.parse(myPreferences.getDataSyncWarningTimeStamp());
						if(date != null){
							long hours = (now - date.getTime()) / (60 * 60 * 1000);
							if(hours > 24){
								popupDataSyncExpiredWarning();
							}
						}
			    	}catch (ParseException e) {
					}
				}else{
					Log.v(LOG_TAG, "Check dataSync timestamp");
				}
			}
		}
	}
	
	private void popupDataSyncExpiredWarning(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		// Either choice closes the dialog. The positive one stores a new reminder stamp, and the
		// negative one starts a full data sync.
		ad.setMessage("Recent data sync was done 24 hours before!")
			.setPositiveButton("Reminder me in 24 hours", new DialogInterface.OnClickListener() {

				@Override
			    public void onClick(DialogInterface dialog, int whichButton){
			    	// Uses the same pattern and locale as onResume, so the stored text parses back
			    	// there. The value is the current time plus one day.
			    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa", Locale.US);
			    	String datasyncWarningTimeStamp2 = simpleDateFormat.format (System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS);
			    	myPreferences.setDataSyncWarningTimeStamp2(datasyncWarningTimeStamp2);
			    }
			  })
			.setNegativeButton("Sync data now", new DialogInterface.OnClickListener() {

				@Override
			    public void onClick(DialogInterface dialog, int whichButton){
			      startDataSync();
			    }
			  });
		AlertDialog a = ad.create();
		a.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Captured before any rebuild, so the cart branches can restore the scroll position.
		int index = mListView.getFirstVisiblePosition();
		
		switch(requestCode){
		// Returning from sync, order history or no-order reason clears the search and shows the
		// full list.
		case DATA_SYNC:
			search.setQuery("",false);
       		showResults("*");
			break;
		case ORDER_HISTORY:
            search.setQuery("",false);
   	   		showResults("*");
			break;
		case DEPARTMENT_SELECTION:
		case SHOPPING_CART:
		case SHOPPING_CART_SELECTION:
			// The list is rebuilt with the current query and scrolled back to the captured row.
			showResults(search.getQuery() + "*");
           	mListView.setSelectionFromTop(index, 0);
			
           	if(resultCode == RESULT_OK){
           		
           		Bundle extras = data.getExtras();
           		String orderStatus = extras.getString("statusCode");
           		// Only RESULT_OK with statusCode "OrderComplete" opens order history, with the
           		// same extras passed along.
           		if(orderStatus.trim().equals("OrderComplete")){
           			displayOrderHistory(extras);	
           		}
           		
           	}
			break;
		case OVERRIDE_ADDRESS:
			if(resultCode == RESULT_OK){
				// The account was stored before the address editor opened, so department selection
				// is passed "".
				goToDepartmentSelectionScreen("");
			}
			break;
		case ACCOUNT_MAP:
			if(resultCode == RESULT_OK){
				// Repeats the list-tap flow for the account picked on the map: store it, reset
				// discounts only without a saved cart, sync it, and then open the cart picker or
				// the department flow.
				Bundle extras = data.getExtras();
				
				String docId = extras.getString("docId");
				
				Account selectedAccount = mDb.getInfoById(docId);
				
				myPreferences.setAccount(selectedAccount.getCompany(), selectedAccount.getCustomer(), selectedAccount.getShipto(),selectedAccount.getDocid());
		        
				boolean hasSavedCart = mDb.hasShoppingCart(selectedAccount);
		          
				if(!hasSavedCart){
					mDb.updateDiscountPctWithOriginDiscountPct(selectedAccount);
				}
				syncSingleAccount(selectedAccount);
				
				S2kUtility.setAccount(StoreSelection.this);
		        S2kUtility.setSummaryInfo(StoreSelection.this);
		        	  
			    if(allowMultipleShoppingCart){
			    	if(hasSavedCart){
			    		Intent intent = new Intent(StoreSelection.this, ShoppingCartSelection.class);
				        startActivityForResult(intent, SHOPPING_CART_SELECTION);
				        overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
			    	}else{
			    		goToDepartmentSelectionScreen(selectedAccount.getCustomer());
			    	}
				}else{
					goToDepartmentSelectionScreen(selectedAccount.getCustomer());
				}
		    }
			break;
		
		case FORM_SELECTION:
			if(resultCode == RESULT_OK){
				Log.v(LOG_TAG,"0 TODO GOTO HISTORY");
			}
			break;
			
		case SURVEY_FORM:
			if(resultCode == RESULT_OK){
				Log.v(LOG_TAG,"1 TODO GOTO HISTORY");
			}
			break;
			
		case NO_ORDER_REASON:
			search.setQuery("",false);
       		showResults("*");
       		break;
        case ACCOUNT_INFO:
        	// The full list is reloaded, but the text in the search field is left as it is.
        	showResults("*");
        	break;
        case ORDER_INQUIRY:
        	showResults("*");
        	break;
		}
	}
	
	/**
	 * A checked show-all switch runs the plain search with the cart and last-order filters. An
	 * unchecked one defers to showRouteResult. A null query is replaced by the fixed text "@@@@".
	 */
	public void showResults(String queries) {
		Cursor c;
		if(showAllAccountSwitch.isChecked()){
			c = mDb.search((queries != null ? queries.toString() : "@@@@"), onlyShoppingCartSwitch.isChecked(), lastOrderSwitch.isChecked());
			
			if (c != null) {
				// Only the status column is bound here; getView fills every other row field by
				// hand.
				String[] from = {"status"};
				int[] to = {R.id.status};
				// A new adapter replaces the old one on every search. A null cursor leaves the current
				// list in place.
				MyCursorAdapter previous = customers;
				customers = new MyCursorAdapter(this, R.layout.account_row, c, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
				mListView.setAdapter(customers);
				// The new adapter is set before the old one's cursor is released, so the list is
				// never bound to a closed cursor. changeCursor(null) closes the old cursor.
				if(previous != null){
					previous.changeCursor(null);
				}
			}
		}else{
			showRouteResult(queries);
		}
	}
	
	/**
	 * Searches accounts on the route for selectedFutureDate and the stored company, filtered by
	 * the cart switch only. A null cursor leaves the current list in place.
	 */
	public void showRouteResult(String queries) {
		Cursor c;
		c = mDb.accountRouteSearch((queries != null ? queries.toString() : "@@@@"), onlyShoppingCartSwitch.isChecked(), selectedFutureDate, myPreferences.getCompany());
		
		if (c != null) {
			String[] from = {"status"};
			int[] to = {R.id.status};
			Log.v(LOG_TAG, "route cursor count "+ c.getCount());
			MyCursorAdapter previous = customers;
			customers = new MyCursorAdapter(this, R.layout.account_row, c, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			mListView.setAdapter(customers);
			if(previous != null){
				previous.changeCursor(null);
			}
		}
	}
	
	/**
	 * Binds each row by loading the full Account for the row's _id and tagging the row view with
	 * it. Row fields, buttons and marks are then set from that Account, the row cursor and several
	 * database checks, all run again each time a row is drawn.
	 */
	private class MyCursorAdapter extends SimpleCursorAdapter {
		
		public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // getItemAtPosition returns the adapter's cursor moved to this row, so the route and
            // stop reads further down come from the same row.
            Cursor c = (Cursor)mListView.getItemAtPosition(position);
            String accountId = c.getString(c.getColumnIndexOrThrow("_id"));
	        Account account = mDb.getInfoById(accountId);
            
            // checkButtonClick reads this tag from the parent of any button in the row.
            view.setTag(account);
            
            ImageButton shoppingCartBtn = (ImageButton)view.findViewById(R.id.shoppingCart);
            if(!mDb.hasShoppingCart(account)){
            	shoppingCartBtn.setVisibility(ImageButton.GONE);
            }else{
            	shoppingCartBtn.setVisibility(ImageButton.VISIBLE);
            }
            
            // Loads the order headers for the route date, the user and the days of history to
            // keep. The check mark shows when any header matches both customer and ship-to
            // exactly.
            ArrayList<OrderHeader> orderHeaderList = orderHeaderDb.getOrderHeaderForDate(myPreferences.getRouteDate(), myPreferences.getUserId(), myPreferences.getDaysKeepHistory());
        	
            Iterator<OrderHeader> it = orderHeaderList.iterator();
			boolean isShipToOrdered = false;
			while(it.hasNext()){
				OrderHeader orderHeader = it.next();
				if(orderHeader.getCustomer().equals(account.getCustomer()) && orderHeader.getShipto().equals(account.getShipto()))
				{ 
					isShipToOrdered = true;
					break;
				}
			}
            
            ImageView isCompletedTag = (ImageView)view.findViewById(R.id.checkedTag);
            if(isShipToOrdered){
            	isCompletedTag.setVisibility(ImageView.VISIBLE);
            }else{
            	isCompletedTag.setVisibility(ImageView.INVISIBLE);
            }
            
            ImageButton moreOptionBtn = (ImageButton)view.findViewById(R.id.moreOptionBtn);
            
            TextView labelTextView = (TextView)view.findViewById(R.id.textView1);
            TextView bidTextView = (TextView)view.findViewById(R.id.bid);
            TextView sidTextView = (TextView)view.findViewById(R.id.sid);
            TextView snameTextView = (TextView)view.findViewById(R.id.sname);
            TextView sphoneTextView = (TextView)view.findViewById(R.id.sphone);
            TextView saddr1TextView = (TextView)view.findViewById(R.id.saddr1);
            TextView saddr2TextView = (TextView)view.findViewById(R.id.saddr2);
            TextView saddr3TextView = (TextView)view.findViewById(R.id.saddr3);
            TextView scityTextView = (TextView)view.findViewById(R.id.scity);
            TextView sstateTextView = (TextView)view.findViewById(R.id.sstate);
            TextView szipTextView = (TextView)view.findViewById(R.id.szip);
            TextView scountryTextView = (TextView)view.findViewById(R.id.scountry);
            TextView routeStopTextView = (TextView)view.findViewById(R.id.routeStop);
            TextView lastInvoiceDateTV = (TextView)view.findViewById(R.id.lastInvDate);
            TextView statusTextView = (TextView)view.findViewById(R.id.status);
            
            String accountType = account.getAccountType().trim();
            // Type "P" shows prospect labels in green, "C" account labels in black, and "L" lead
            // labels in orange.
            if (accountType.equalsIgnoreCase("P")){
            	labelTextView.setText("Prospect Id:");
            	labelTextView.setTextColor(Color.rgb(64, 128, 0));
            	bidTextView.setTextColor(Color.rgb(64, 128, 0));
            	sidTextView.setTextColor(Color.rgb(64, 128, 0));
			}else if (accountType.equalsIgnoreCase("C")){
				labelTextView.setText("Account Id:");
				labelTextView.setTextColor(Color.BLACK);
				bidTextView.setTextColor(Color.BLACK);
            	sidTextView.setTextColor(Color.BLACK);
			}else if (accountType.equalsIgnoreCase("L")){
				labelTextView.setText("Lead Id:");
				labelTextView.setTextColor(Color.rgb(255, 159, 30));
            	bidTextView.setTextColor(Color.rgb(255, 159, 30));
            	sidTextView.setTextColor(Color.rgb(255, 159, 30));
			}
            bidTextView.setText(account.getCustomer().trim());
            String shipto = account.getShipto().trim();
            // A non-blank ship-to gets a leading dash, so ship-to "01" shows as "-01" after the
            // customer id.
            if(!shipto.trim().equals("")){
            	shipto = "-"+shipto;
            }
            sidTextView.setText(shipto);
            snameTextView.setText(account.getSname());
            
            String phoneNo = account.getPhone().trim();
            if(!phoneNo.trim().equals("")){
            	phoneNo = "(Ph# "+phoneNo+")";
            }
            
            sphoneTextView.setText(phoneNo);
            saddr1TextView.setText(account.getSaddress1().trim());
            saddr2TextView.setText(account.getSaddress2().trim());
            saddr3TextView.setText(account.getSaddress3().trim());
            scityTextView.setText(account.getScity().trim());
            sstateTextView.setText(account.getSstate().trim());
            szipTextView.setText(account.getSzip().trim());
            scountryTextView.setText(account.getScountry().trim());
            
            String address2String = account.getSaddress2().trim();
        	String address3String = account.getSaddress3().trim();
        	String addressMergedString = address2String + address3String;
        	if(addressMergedString.trim().equals("")){
        		saddr2TextView.setVisibility(TextView.GONE);
        		saddr3TextView.setVisibility(TextView.GONE);
        	}else{
        		saddr2TextView.setVisibility(TextView.VISIBLE);
        		saddr3TextView.setVisibility(TextView.VISIBLE);
        	}
        	
        	// Route and stop columns exist only in the route cursor, so they are read only in the
        	// route view. Route "R1" with stop "3" shows as "R1-3".
        	if(useRouting && !showAllAccountSwitch.isChecked()){
        		String route = c.getString(c.getColumnIndexOrThrow("route"));
        		routeStopTextView.setText(route +"-"+ c.getString(c.getColumnIndexOrThrow("stop")));
            }else{
            	routeStopTextView.setVisibility(TextView.GONE);
            }
        	
			LastInvDateInfo lastInvDateInfo = new LastInvDateInfo(account.getLastInvoiceDate());
			// The last invoice date is converted from yyyyMMdd to a form like "Mar 5, 2024".
			lastInvoiceDateTV.setText(S2kUtility.convertDateWithFormat(lastInvDateInfo.getLastInvoiceDate(), "yyyyMMdd", "MMM d, yyyy"));
            
            ImageButton noOrderReasonBtn = (ImageButton)view.findViewById(R.id.noOrderBtn);
            
            // The no-order button shows only in the RouteSales app type with routing on and the
            // route list shown, and only when a reason is recorded for this account, route date
            // and the row's route.
            if(S2kUtility.getAppType(StoreSelection.this).trim().equalsIgnoreCase("RouteSales") && useRouting && !showAllAccountSwitch.isChecked()){
            	
            	int columnIndex = c.getColumnIndex("route");
            	String route = c.getString(columnIndex);
            	if(noOrderReasonDb.hasNoOrderReason(account.getCompany(), account.getCustomer(), account.getShipto(), myPreferences.getRouteDate(),route)){
            		noOrderReasonBtn.setVisibility(ImageButton.VISIBLE);
            	}else{
            		noOrderReasonBtn.setVisibility(ImageButton.GONE);
            	}
            }else{
            	noOrderReasonBtn.setVisibility(ImageButton.GONE);
            }
            
            // Inactive accounts hide the more-option button and show "Inactive" as their status.
            if(account.getStatus().trim().equalsIgnoreCase("I")){
            	
            	moreOptionBtn.setVisibility(ImageButton.INVISIBLE);
            	statusTextView.setText("Inactive");
            	
            }else{
            	moreOptionBtn.setVisibility(ImageButton.VISIBLE);
            }
            
            // Even rows get a light tint and odd rows white.
            if(position % 2 == 0){
				view.setBackgroundColor(Color.rgb(247, 248, 253));
			}else{
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}
            
            return view;
        }
	}
	
	
	/**
	 * Opens DataSync. Its result comes back under DATA_SYNC, which clears the search and reloads
	 * the full list.
	 */
	private void startDataSync(){
		Intent intent = new Intent(StoreSelection.this, DataSync.class);
		startActivityForResult(intent, DATA_SYNC);
		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}
	
	private void displayOrderHistory(Bundle extras){
		// The extras come from the screen that finished the order, with a singleCustomer flag of
		// false added.
		extras.putBoolean("singleCustomer", false);
		
		Intent intent = new Intent(StoreSelection.this, OrderHistory.class);
		intent.putExtras(extras);
		startActivityForResult(intent, ORDER_HISTORY);
		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}
	
	/**
	 * When the network is available after a connectivity change, this sends pending orders,
	 * payments and account notes. The registration id is sent only while its change flag is set;
	 * MyRequestReceiver clears the flag when setDeviceToken succeeds.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if(S2kUtility.isNetworkAvailable(context)){
				S2kUtility.sendOrdersNow(StoreSelection.this, serviceUrl, sessionId);
				S2kUtility.sendPaymentsNow(StoreSelection.this, serviceUrl, sessionId);
				S2kUtility.sendAccountNotes(StoreSelection.this, serviceUrl, sessionId);
				if(myPreferences.isRegistrationIdChange()){
					S2kUtility.sendRegistrationIdNow(StoreSelection.this, serviceUrl, sessionId, myPreferences.getRegId());
				}
			}
		}
	}
	
	/**
	 * Sends a checkAppVersion request when no earlier check is stored. Otherwise it takes the
	 * stored stamp minus the current time in whole days, and sends the request only when that
	 * value is above 7.
	 */
	private void checkAppVersion(){
		
		String lastAppVersionCheckDate = myPreferences.getLastAppVersionCheck();
		boolean checkAppVersion = false;
		if(lastAppVersionCheckDate.trim().equals("")){
			checkAppVersion = true;
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMM d, yyyy hh:mm aaa", Locale.US);
			Calendar myCal = Calendar.getInstance();
			Date calDate = null;
			Date logDate = null;
			try {
				logDate = sdf.parse(lastAppVersionCheckDate.trim());
				// The current time is formatted and parsed back, so both values share the minute
				// precision of the stored pattern.
				calDate = sdf.parse(sdf.format(myCal.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    
		    long diff = logDate.getTime() - calDate.getTime();
		    long gap = diff / (1000 * 60 * 60 * 24);
		    if(gap > 7){
		    	checkAppVersion = true;
		    }
		}
		if(checkAppVersion){
			
			Log.v(LOG_TAG, "Check if there is new version available");
			
			Intent i = new Intent(this, MyWebService.class); 
			i.putExtra("requestType", "checkAppVersion");
			i.putExtra("requestURL", serviceUrl);
			i.putExtra("sessionId", sessionId);
			i.putExtra("myApp","s2kMobile");
			this.startService(i);
		}
	}
	
	/**
	 * Each helper is created with the base context and opened. This must run in onCreate before
	 * any account, route calendar or form lookup.
	 */
	private void openDatabases(){
		formHeaderDb = new FormHeaderDb(getBaseContext());
		formHeaderDb.open();
		completedFormHeaderDb = new CompletedFormHeaderDb(getBaseContext());
		completedFormHeaderDb.open();
		mDb = new AccountDb(getBaseContext());
		mDb.open();
		shoppingCartDb = new ShoppingCartDb(getBaseContext());
		shoppingCartDb.open();
		routeCalendarDb = new RouteCalendarDb(getBaseContext());
		routeCalendarDb.open();
		noOrderReasonDb = new NoOrderReasonDb(getBaseContext());
		noOrderReasonDb.open();
		orderHeaderDb = new OrderHeaderDb(getBaseContext());
		orderHeaderDb.open();
		locationListDb = new LocationListDb(getBaseContext());
		locationListDb.open();
	}
	
	/**
	 * Each helper is null-checked, so closing also works when onCreate stopped before
	 * openDatabases assigned it.
	 */
	private void closeDatabases(){
		if (formHeaderDb != null) {
			formHeaderDb.close();
		}
		if (completedFormHeaderDb != null) {
			completedFormHeaderDb.close();
		}
		if (mDb != null) {
			mDb.close();
		}
		if (shoppingCartDb != null) {
			shoppingCartDb.close();
		}
		if (routeCalendarDb != null) {
			routeCalendarDb.close();
		}
		if (noOrderReasonDb != null) {
			noOrderReasonDb.close();
		}
		if (orderHeaderDb != null) {
			orderHeaderDb.close();
		}
		if (locationListDb != null) {
			locationListDb.close();
		}
	}
	
	/**
	 * A "login" response clears the session and finishes the screen. A "true" response to one of
	 * the sync request types records the current time as that sync's date and logs a data_sync
	 * event with the user id. A "true" to setDeviceToken clears the registration change flag.
	 */
	public class MyRequestReceiver extends BroadcastReceiver {
		@Override
	    public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");
			
			// There is no return after finish, so the request type checks below still run for a
			// login response.
			if(response.trim().equalsIgnoreCase("login")){
				myPreferences.setSessionId("");
				finish();
			}
			
			if(requestType.trim().equalsIgnoreCase("syncAccounts")){
	    		if(response.trim().equalsIgnoreCase("true")){
	    			myPreferences.setMasterSyncDate(S2kUtility.getCurrentTime());
	    			S2kUtility.logGoogleEvent(StoreSelection.this, "data_sync", "syncMasterData", myPreferences.getUserId(), null);
	    		}
	    	}else if(requestType.trim().equalsIgnoreCase("syncProducts")){
	    		if(response.trim().equalsIgnoreCase("true")){
	    			myPreferences.setProductSyncDate(S2kUtility.getCurrentTime());
	    			S2kUtility.logGoogleEvent(StoreSelection.this, "data_sync", "syncProductData", myPreferences.getUserId(), null);
	    		}
	    	}else if(requestType.trim().equalsIgnoreCase("syncListPrice")){
	    		if(response.trim().equalsIgnoreCase("true")){
	    			myPreferences.setPriceSyncDate(S2kUtility.getCurrentTime());
	    			S2kUtility.logGoogleEvent(StoreSelection.this, "data_sync", "syncProductPricing", myPreferences.getUserId(), null);
	    		}
	    	}else if(requestType.trim().equalsIgnoreCase("syncInventory")){
	    		if(response.trim().equalsIgnoreCase("true")){
	    			myPreferences.setInventorySyncDate(S2kUtility.getCurrentTime());
	    			S2kUtility.logGoogleEvent(StoreSelection.this, "data_sync", "syncInventory", myPreferences.getUserId(), null);
	    		}
	    	}else if(requestType.trim().equalsIgnoreCase("syncOpenAR")){
	    		if(response.trim().equalsIgnoreCase("true")){
	    			myPreferences.setOpenARSyncDate(S2kUtility.getCurrentTime());
	    			S2kUtility.logGoogleEvent(StoreSelection.this, "data_sync", "syncAccountsReceivable", myPreferences.getUserId(), null);
	    		}
	    	}else if(requestType.trim().equalsIgnoreCase("setDeviceToken")){
	    		if(response.trim().equalsIgnoreCase("true")){
	    			myPreferences.setRegistrationIdChange(false);
	    		}
	    	}
		}
	}
	
	
	/**
	 * Works out the default delivery date and cutoff for the account, and shows them in a dialog
	 * whose OK opens department selection. When the account has no delivery dates, the dialog's OK
	 * only closes it, so department selection is not opened.
	 */
	private void showCutOffTimeAlert(Account account){
		String defaultDeliveryDate = "";
		String cutOffTime = "";
		
		ArrayList<String> deliveryDateList = mDb.getDeliveryDateList(account.getCompany(),account.getCustomer(),account.getShipto());
		if(deliveryDateList.size() > 0){
			
			// Times are compared as HHmmss integers, so 14:30:00 becomes 143000 and compares
			// numerically with the cutoffs.
			int currentTime = Integer.parseInt(S2kUtility.getCurrentTime("HHmmss"));
   	        
			int lateOrderCutOff = Integer.parseInt(account.getLateCutOffTime());
			int standardCutOffTime = Integer.parseInt(account.getStandardcutOffTime());
			// With same-day delivery, a late cutoff of 235959 always gives tomorrow. Any other
			// late cutoff gives today at or before the cutoff and tomorrow after it. Without
			// same-day delivery, the standard cutoff gives tomorrow at or before it and the day
			// after after it; for example, a cutoff of 120000 checked at 130000 gives today plus
			// two days.
			if(account.getSameDayDelivery().trim().equalsIgnoreCase("Y")){
				if(lateOrderCutOff == 235959){
					defaultDeliveryDate = getFutureDateWithDaysToAdd(1);
				}else{
					if(currentTime <= lateOrderCutOff){
						defaultDeliveryDate = S2kUtility.getCurrentTime("yyyyMMdd");
					}else{
						defaultDeliveryDate = getFutureDateWithDaysToAdd(1);
					}
				}
				
				cutOffTime = account.getLateCutOffTime();
			}else{
				if(currentTime <= standardCutOffTime){
					defaultDeliveryDate = getFutureDateWithDaysToAdd(1);
				}else{
					defaultDeliveryDate = getFutureDateWithDaysToAdd(2);
				}
				cutOffTime = account.getStandardcutOffTime();
			}
			
			// Move to the first scheduled delivery date on or after the computed date
			ArrayList<String> remove = new ArrayList<String>();
			
			// Scans the list in order and stops at the first date on or after the computed one,
			// taking that date. Dates before it are collected. If no date is that late, the
			// computed date is kept. For example, computed D+1 with list D, D+3 yields D+3.
			for (String dDate : deliveryDateList) {
				if(Integer.parseInt(defaultDeliveryDate) == Integer.parseInt(dDate)){
					break;
				}else if(Integer.parseInt(defaultDeliveryDate) <= Integer.parseInt(dDate)){
					defaultDeliveryDate = dDate;
					break;
				}else{
					remove.add(dDate);
				}
			}
			
			if(remove.size() > 0){
				// The removal affects only this local list.
				deliveryDateList.removeAll(remove);
			}
			
		    AlertDialog.Builder deliveryDateAlertbuilder = new AlertDialog.Builder(this);
		    // Both values are reformatted for display: the delivery date from yyyyMMdd and the
		    // cutoff from HHmmss.
		    deliveryDateAlertbuilder.setMessage("For delivery date "+ S2kUtility.convertDateWithFormat(defaultDeliveryDate, "yyyyMMdd", "MM/dd/yyyy") +" please place order before "+ S2kUtility.convertDateWithFormat(cutOffTime, "HHmmss", "hh:mm:ss aaa"))
									 	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									 		@Override
									        public void onClick(DialogInterface dialog, int id) {
									        	startDepartmentSelection();
									        }
									     });
			AlertDialog deliveryDateAlert = deliveryDateAlertbuilder.create();
			deliveryDateAlert.show();
		}else{
			// Shown when the account has no delivery dates; its OK handler is empty, so the flow
			// stops here.
			AlertDialog.Builder deliveryDateAlertbuilder = new AlertDialog.Builder(this);
			deliveryDateAlertbuilder.setMessage("No Delivery Route Data setup found. Please contact us at 800-555-0100 for more information.")
								 	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								 		@Override
								        public void onClick(DialogInterface dialog, int id) {
								        	
								        }
								     });
			    AlertDialog deliveryDateAlert = deliveryDateAlertbuilder.create();
			    deliveryDateAlert.show();
		}
	}
	
	/**
	 * Opens DepartmentSelection. Its result comes back under DEPARTMENT_SELECTION, which rebuilds
	 * the list and may open order history.
	 */
	private void startDepartmentSelection(){
		Intent intent = new Intent(StoreSelection.this, DepartmentSelection.class);
		startActivityForResult(intent, DEPARTMENT_SELECTION);
		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}
	
	/**
	 * Parses today's yyyyMMdd text into a Calendar, adds the days and formats the result back as
	 * yyyyMMdd. Calendar handles rollover, so the last day of a month plus one gives the first of
	 * the next month. If parsing fails, the calendar keeps the current time and the days are still
	 * added.
	 */
	private String getFutureDateWithDaysToAdd(int daysToAdd){
		String currentDateStr = S2kUtility.getCurrentTime("yyyyMMdd");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        try {
        	calendar.setTime(format.parse(currentDateStr));
        } catch (ParseException e) {
        	e.printStackTrace();
        }
        calendar.add(Calendar.DAY_OF_MONTH, daysToAdd);
        return format.format(new Date(calendar.getTimeInMillis()));
	}
}
