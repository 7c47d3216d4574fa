/*
 * Shows the selected account's bill-to and ship-to details with three ways to start shopping: a
 * department list, a list of order options, and, if enabled, a stock-location spinner. onCreate
 * opens the database helpers, loads the account and builds each view. Picking a row starts
 * OrderEntry for a result, and the menu can start ShoppingCart the same way. An "OrderComplete"
 * status from either child is passed back to this screen's caller, and then this screen finishes.
 * For the prior-history option with user type "A", a sync request goes to MyWebService1 first, and
 * the registered broadcast receiver opens the shopping list only once that sync reports success.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.DepartmentDb;
import com.talrorel.orderEntry.sidWainer.util.LocationListDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.OrderGuideHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.util.ArrayList;
import java.util.List;

public class DepartmentSelection extends TrackedActivity{
	private static final String LOG_TAG = "DepartmentSelection";
	/**
	 * Request codes passed to startActivityForResult; onActivityResult only acts on these two.
	 */
	private static final int ORDER_ENTRY = 2;
	private static final int SHOPPING_CART = 3;
	private String appType = "";
	private ListView deptList;
	/**
	 * Trimmed location stored with the account's current shopping cart; when not empty it replaces
	 * the account location in onCreate.
	 */
	private String shoppingCartLocation = "";
	private Spinner locationList;
	private boolean allowLocationSelection;
	private AccountDb mDb;
	private DepartmentDb departmentDb;
	private OrderDetailDb orderDetailDb;
	private LocationListDb locationDb;
	private SimpleCursorAdapter locationAdapter;
	private ListView optionList;
	private ProgressDialog progressDialog;
	/**
	 * Action string read from resources; the receiver's intent filter matches only broadcasts with
	 * this action.
	 */
	private String PROCESS_RESPONSE = "";
	private MyRequestReceiver receiver;
	/**
	 * Guards the POS auto-click so it is posted at most once; it is written to and read from the
	 * saved instance state.
	 */
	private boolean once = true;
	private boolean displaySummary = false;
	private boolean returnMode = false;
	private boolean hasShoppingCart = false;
	private Account account = null;
	private MyPreferences myPreferences;
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment;
	private OrderGuideHeaderDb orderGuideHeaderDb;
	private ProductDb productDb;
	private boolean useOrderGuide;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department_selection);
		if(getResources().getBoolean(R.bool.portrait_only)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.department_selection_title);
		appType = this.getResources().getString(R.string.app_type);
		
		// The receiver is registered as not exported, so it only gets broadcasts from inside this
		// app; onDestroy unregisters it.
		PROCESS_RESPONSE = this.getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// Each helper opened here is closed in onDestroy, and every display method below reads
		// from them, so these opens must come first.
		mDb = new AccountDb(this.getBaseContext());
		mDb.open();
		departmentDb = new DepartmentDb(this.getBaseContext());
		departmentDb.open();
		orderDetailDb = new OrderDetailDb(this.getBaseContext());
		orderDetailDb.open();
		locationDb = new LocationListDb(this.getBaseContext());
		locationDb.open();
		orderGuideHeaderDb = new OrderGuideHeaderDb(this.getBaseContext());
		orderGuideHeaderDb.open();
		productDb = new ProductDb(getBaseContext());
		productDb.open();
		productDb.attachDatabase();
		myPreferences = new MyPreferences(this);
		// Later steps call methods on the account without checking for null, so this lookup must
		// return an account.
		account = S2kUtility.getAccount(this, mDb);
		returnMode = myPreferences.isReturnMode();
		shoppingCartLocation = mDb.shoppingCartLocation(account).trim();
		// When a cart already has a location, that location is written to the account in memory
		// and in the database for the current company, customer and ship-to, so the location
		// spinner and department list start on the cart's location.
		if(!shoppingCartLocation.isEmpty()){
			account.setLocation(shoppingCartLocation);
			mDb.updateLocation(shoppingCartLocation, myPreferences.getCompany(), myPreferences.getCustomerId(), myPreferences.getShiptoId());
		}
		// create option to show or hide location selection.
		allowLocationSelection = this.getResources().getString(R.string.LocationSelection).trim().equalsIgnoreCase("True");
		// Like the location flag, any value other than "True" (ignoring case and spaces) turns the
		// order guide option off.
		useOrderGuide = this.getResources().getString(R.string.useOrderGuide).trim().equalsIgnoreCase("True");
		// These calls depend on the account and the open helpers above; displayDepartments reads
		// departments for the account as it stands after the cart location override.
		displayBillto();
		displayShipto();
		displayDepartments();
		displayOrderOptionList();
		if(allowLocationSelection){
			displayLocations();
		}else{
			// The hidden spinner is still assigned because onResume calls setEnabled on it
			// whatever the flag says.
			locationList = (Spinner)findViewById(R.id.locationSpinner);
			locationList.setVisibility(View.GONE);
			TextView locationTitle = (TextView)findViewById(R.id.locationTextView);
			locationTitle.setVisibility(View.GONE);
		}
		//in POS mode, open the second order option directly
		if(appType.trim().equals("POS") && once){
			once = false;
			Handler handler = new Handler();
			handler.post(new Runnable(){
                @Override
                public void run(){
                	optionList.performItemClick(optionList.getChildAt(1), 1, optionList.getAdapter().getItemId(1));
                }
            });
		}
		if(returnMode){
			returnModeTextChange();
		}
	}

	/**
	 * Return mode only changes the action bar title and the label above the option list; the
	 * option labels themselves are chosen in displayOrderOptionList.
	 */
	private void returnModeTextChange(){
		this.getActionBar().setTitle("Start your Return");
		TextView searchForProductsText = (TextView)findViewById(R.id.textView2);
		searchForProductsText.setText("Return from a Department");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("once", once);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		once = savedInstanceState.getBoolean("once");
	}





	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_entry, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The builder is only used by the home case.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.shoppingCart:
            	// The cart's result comes back through onActivityResult under SHOPPING_CART, so a
            	// completed order there also closes this screen.
            	startActivityForResult(new Intent(this, ShoppingCart.class), SHOPPING_CART);
        		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return true;
            case R.id.inputMethod:
            	InputMethodManager imEntryMethod = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            	if(imEntryMethod!=null) {
            		imEntryMethod.showInputMethodPicker();
            	}
            	return true;
            case android.R.id.home:
            	// Leaving through Up asks for confirmation first. "Yes" clears return mode before
            	// finishing, so the next account starts in normal mode. "Cancel" leaves everything
            	// as it was.
            	builder.setMessage("You are about to leave the Order Entry for the selected account, are you sure?")
            	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myPreferences.setReturnMode(false);
						finish();
						
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// doing nothing
						
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
		if (requestCode == ORDER_ENTRY || requestCode == SHOPPING_CART){
			if(resultCode == RESULT_OK){
				Bundle extras = data.getExtras();
				String statusCode = extras.getString("statusCode").trim();
				if(statusCode.equals("OrderComplete")){
					Intent intent = new Intent();
					// All of the child's extras are forwarded to this screen's caller unchanged.
					intent.putExtras(extras);
					this.setResult(RESULT_OK, intent);
					myPreferences.setReturnMode(false);
					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The account is reloaded on every resume because child screens and syncs can change the
		// stored account.
		account = S2kUtility.getAccount(this, mDb);
		// The ship-to view is only refreshed when an override name exists; its flag is true only
		// when that name is not empty.
		if(account.getOverrideName() != null){
			boolean overrideName = !account.getOverrideName().isEmpty();
			shiptoFragment.updateAccountInfo(account, overrideName);
		}
		boolean billToName = !account.getoBillToName().isEmpty();
		billtoFragment.updateAccountInfo(account, billToName);
		// The location can only be changed while the account has no current shopping cart.
		hasShoppingCart = mDb.hasCurrentShoppingCart(account);
		locationList.setEnabled(!hasShoppingCart);
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		unregisterReceiver(receiver);
		if(mDb != null){
			mDb.close();
		}
		// changeCursor(null) detaches the department cursor from the adapter and closes it before
		// the helpers are closed.
		if(deptList != null && deptList.getAdapter() instanceof CursorAdapter){
			((CursorAdapter)deptList.getAdapter()).changeCursor(null);
		}
		if(departmentDb != null){
			departmentDb.close();
		}
		if(orderDetailDb != null){
			orderDetailDb.close();
		}
		if(locationDb !=  null){
			locationDb.close();
		}if(orderGuideHeaderDb != null){
			orderGuideHeaderDb.close();
		}
		if(productDb != null){
			productDb.close();
		}
	}
	
	private void displayBillto(){
		// The address change button is hidden unless the account's customer matches the default
		// account and account creation is enabled in preferences.
		billtoFragment = (BilltoFragment)getFragmentManager().findFragmentById(R.id.billtoFragment);
		ImageButton addressChangeButton = (ImageButton)billtoFragment.getView().findViewById(R.id.addrChange);
		addressChangeButton.setVisibility(View.GONE);//by default, address change is not allowed.
		if(myPreferences.getDefaultAccount().equalsIgnoreCase(account.getCustomer()) && myPreferences.isCreateAccount()){
			addressChangeButton.setVisibility(View.VISIBLE);
		}
		if(billtoFragment!=null) {
			billtoFragment.setAccountInfo(account, orderDetailDb, displaySummary, mDb);
		}
	}
	
	private void displayShipto(){
    	FragmentManager fragmentManager = getFragmentManager();
    	// Ship-to is always set up with the override flag false here; onResume later passes the
    	// real flag.
    	shiptoFragment = (ShiptoFragment)fragmentManager.findFragmentById(R.id.shiptoFragment);
    	if (shiptoFragment != null) {
    		shiptoFragment.setAccountInfo(account, false, orderDetailDb);
		}
	}
	
	private void displayDepartments(){
		// Create an array to specify the fields that we want to display in each row
	      String[] from = new String[]{"name", "textMessage"};
	      
	      // and an array of the views we want to bind those fields to
	      int[] to = new int[]{R.id.sdept, R.id.message};
	      deptList = (ListView)findViewById(R.id.deptList);
	      // Department rows for the current account; the "name" and "textMessage" columns fill the
	      // row's two text views.
	      Cursor cursor = departmentDb.getAll(account);
	      // Now create a simple cursor adapter and set it to display
	      MyCursorAdapter deptAdapter = new MyCursorAdapter(this, R.layout.department_row, cursor, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	      // This method runs again on every location change, so the previous adapter's cursor is
	      // closed after the new adapter is attached.
	      android.widget.ListAdapter oldAdapter = deptList.getAdapter();
	      deptList.setAdapter(deptAdapter);
	      if(oldAdapter instanceof CursorAdapter){
	    	  ((CursorAdapter)oldAdapter).changeCursor(null);
	      }
	      deptList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				Cursor cursor = (Cursor)deptList.getItemAtPosition(position);
				// The column name "deptartment" must match the cursor's spelling exactly, or
				// getColumnIndexOrThrow throws. The code is saved as the current department, and
				// the display name becomes the OrderEntry title.
				String dept = cursor.getString(cursor.getColumnIndexOrThrow("deptartment"));
				myPreferences.setDepartment(dept);
				String deptName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				Intent intent = new Intent(DepartmentSelection.this, OrderEntry.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("departmentName", deptName);
        		intent.putExtras(bundle);
        		startActivityForResult(intent, ORDER_ENTRY);
        		overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}
	
	private void displayOrderOptionList(){
		// The list is final because the click listener looks options up by position, so the order
		// added here decides what each row does.
		final List<String> options = new ArrayList<String>();
		if(returnMode){
			options.add("Search for Products");
			options.add("Quick Return");
			options.add("Return from Prior History");
			// In return mode, the order guide option is only offered when the customer has at
			// least one order guide header row; the cursor is closed right after counting.
			if(useOrderGuide){
				Cursor orderGuideHeaderCursor = orderGuideHeaderDb.getOrderGuideHeaderCursor(myPreferences.getCompany(), myPreferences.getCustomerId());
				if(orderGuideHeaderCursor != null && orderGuideHeaderCursor.getCount() > 0){
					options.add("Return from Order Guide");	
				}
				if(orderGuideHeaderCursor != null){
					orderGuideHeaderCursor.close();
				}
			}
		}else{
			options.add("Search for Products");
			options.add("Quick Order");
			options.add("Shop from Prior History");
			// In normal mode the order guide option is offered without checking headers;
			// getDepartment falls back to all departments when none exist.
			if(useOrderGuide){
				options.add("Shop from Order Guide");
			}
			// Promotions appear only when the account's promo flag is "Y" and at least one promo
			// product row exists.
			boolean promoFlag = account.getPromoFlag().equalsIgnoreCase("Y");
			boolean promoItemExist = checkPromoItemExist();
			if(promoFlag && promoItemExist){
				options.add("Shop from Promotional Items");
			}
		}
		optionList = (ListView)findViewById(R.id.orderOptionList);
		MyArrayAdapter optionListAdapter = new MyArrayAdapter(this, R.layout.order_option_row, R.id.selectOption, options);
		optionList.setAdapter(optionListAdapter);
		optionList.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String option = options.get(position);
				// getDepartment also saves the department code to preferences, so this call must
				// come before OrderEntry starts.
				String title = getDepartment(option);
				if(option.trim().equalsIgnoreCase("Shop from Prior History")){
					String UserType = myPreferences.getUserType();
					// User type "A" first downloads sales history. OrderEntry is then started from
					// the receiver after a successful sync, not here.
					if(UserType.equalsIgnoreCase("A")){
						progressDialog = ProgressDialog.show(DepartmentSelection.this, "Please Wait", "Downloading sales history data", true);
						syncSalesHistory();
					}else{
						Intent intent = new Intent(DepartmentSelection.this, OrderEntry.class);
		        		Bundle bundle = new Bundle();
		        		bundle.putString("departmentName", title);
		        		intent.putExtras(bundle);
		        		startActivityForResult(intent, ORDER_ENTRY);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}else{
					Intent intent = new Intent(DepartmentSelection.this, OrderEntry.class);
	        		Bundle bundle = new Bundle();
	        		bundle.putString("departmentName", title);
	        		intent.putExtras(bundle);
	        		startActivityForResult(intent, ORDER_ENTRY);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}

			}
		});
	}
	
	/**
	 * Maps an option label to the OrderEntry title and saves the matching department code. Normal
	 * and return labels share a mapping; for example, "Return from Prior History" gives title
	 * "Shopping List" and department "SHOPLIST". A label not listed returns "" and leaves the
	 * saved department unchanged.
	 */
	private String getDepartment(String option){
		String title = "";
		if(option.equals("Search for Products")){
			title = "Product Search";
			myPreferences.setDepartment("");
		}else if(option.equals("Quick Order") || option.equals("Quick Return")){
			title = "Quick Order";
			myPreferences.setDepartment("");
			// Quick order and quick return also clear the stored quick order timestamp.
			myPreferences.setQuickOrderTimeStamp("");
		}else if(option.equals("Shop from Prior History") || option.equals("Return from Prior History")){
			title = "Shopping List";
			myPreferences.setDepartment("SHOPLIST");
		}else if(option.equals("Shop from Order Guide") || option.equals("Return from Order Guide")){
			// Headers are checked again at click time. With none, the title becomes "All
			// Department" and the department "ALLDEPT".
			Cursor orderGuideHeaderCursor = orderGuideHeaderDb.getOrderGuideHeaderCursor(myPreferences.getCompany(), myPreferences.getCustomerId());
			if(orderGuideHeaderCursor != null && orderGuideHeaderCursor.getCount() > 0){
				title = "Order Guide";
				myPreferences.setDepartment("ORDERGUIDE");
			}else{
				title = "All Department";
				myPreferences.setDepartment("ALLDEPT");
			}
			if(orderGuideHeaderCursor != null){
				orderGuideHeaderCursor.close();
			}
			
		}else if(option.equals("Shop from Promotional Items")){
			title = "Promotions";
			myPreferences.setDepartment("PROMO");
		}else if(option.equals("Shop from New Items")){
			title = "New Items";
			myPreferences.setDepartment("NEWITEM");
		}
		return title;
	}
	
	private void displayLocations(){
		locationList = (Spinner)findViewById(R.id.locationSpinner);
	    // Create an array to specify the fields that we want to display in the list (only TITLE)
	    String[] from = new String[]{"description"};
	      
	    // and an array of the fields we want to bind those fields to (in this case just text1)
	    int[] to = new int[]{android.R.id.text1};
	    // Location rows for the company, queried with the account's current location.
	    Cursor cursor = locationDb.getAll(myPreferences.getCompany(), account.getLocation());
	    int locationCount = cursor.getCount();
	    String defaultId = "";
	    int i = 0;
	    // With no rows, no adapter or listener is attached and locationAdapter stays null, so the
	    // spinner is empty.
	    if(locationCount > 0){
	    	// Now create a simple cursor adapter and set it to display
		    locationAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item,  cursor, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		    locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    locationList.setAdapter(locationAdapter);
		    myOnItemSelectedListener listener = new myOnItemSelectedListener(this);
		    locationList.setOnItemSelectedListener(listener);
		    //get default location
		    if (cursor.moveToFirst()) {
		    	do {
		    		String locationCode = cursor.getString(cursor.getColumnIndexOrThrow("code"));
		    		defaultId = locationCode;
		    		if(account.getLocation().trim().equals(locationCode.trim())){
		    			locationList.setSelection(i);
		    			break;
		    		}
		    		i = i+1;
		        } while (cursor.moveToNext());
		    }
	    }
	   Log.v(LOG_TAG, account.getLocation() + " " + defaultId + " " + i);
	}
	
	private String getSelectedLocation(int position){
		// The position indexes locationAdapter, so this is only reached when displayLocations
		// attached an adapter.
		Cursor cursor = (Cursor)locationAdapter.getItem(position);
		String selectedLocation = cursor.getString(cursor.getColumnIndexOrThrow("code"));
		String appType = S2kUtility.getAppType(this);
		// Only the "RouteSales" app type changes inventory display: "A" for a truck location
		// ("isTruck" is "Y"), otherwise "Y".
		if(appType.equals("RouteSales")){
			String isTruck = cursor.getString(cursor.getColumnIndexOrThrow("isTruck"));
			if(isTruck.equals("Y")){
				//inventory is always displayed for truck itemes.
				myPreferences.setDisplayInventory("A");
			}else{
				myPreferences.setDisplayInventory("Y");
			}
		}
		return selectedLocation;
	}
	
	private class myOnItemSelectedListener implements OnItemSelectedListener {
		
		Context mContext;
		
		public myOnItemSelectedListener (Context context){
			mContext = context;
		}

		/**
		 * A new location is saved for the current company, customer and ship-to, and the account
		 * is reloaded. The department list is then rebuilt so it shows departments for that
		 * location.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			String location = getSelectedLocation(position);
			mDb.updateLocation(location, myPreferences.getCompany(), myPreferences.getCustomerId(), myPreferences.getShiptoId());
			S2kUtility.setAccount(mContext);
			account = S2kUtility.getAccount(mContext, mDb);
			displayDepartments();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	private class MyCursorAdapter extends SimpleCursorAdapter{

		public MyCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Even rows get a light tint and odd rows white, so neighbouring rows differ.
			if(position % 2 == 0)
		    {
				view.setBackgroundColor(Color.rgb(247, 248, 253));
		    }
		    else
		    {
		    	view.setBackgroundColor(Color.rgb(255, 255, 255));
		    }        
		    return view;
		}
	}
	
	private class MyArrayAdapter extends ArrayAdapter<String>{

		public MyArrayAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Same alternating tint as the department rows, so both lists look alike.
			if(position % 2 == 0)
		    {
				view.setBackgroundColor(Color.rgb(247, 248, 253));
		    }
		    else
		    {
		    	view.setBackgroundColor(Color.rgb(255, 255, 255));
		    }        
		    return view;
		}
	}
	
	/**
	 * Decides which sync date to send. The stored value is "0" or a yyyyMMddHHmmss timestamp. The
	 * timestamp is cut to yyyyMMdd, and both dates are compared as 8-digit integers.
	 */
	private void syncSalesHistory(){
		S2kUtility.setAccount(this);
		account = S2kUtility.getAccount(this, mDb);
		String syncSalesHistoryDate = account.getSalesHistorySyncDate().trim();
		String salesHistorySyncDate = "0";
		if(!syncSalesHistoryDate.equalsIgnoreCase("0")){
			syncSalesHistoryDate = account.getSalesHistorySyncDate().trim();
		}
		String todayDate = S2kUtility.generateTimeWithInputFormat("yyyyMMdd");
		String lastSyncDate = syncSalesHistoryDate;
		if(!syncSalesHistoryDate.trim().equalsIgnoreCase("0")){
			lastSyncDate = S2kUtility.convertDateWithFormat(syncSalesHistoryDate, "yyyyMMddHHmmss", "yyyyMMdd");
		}
		Log.v(LOG_TAG, "todayDate = " + todayDate + " lastSyncDate = " + lastSyncDate);
		// reuse the stored sync timestamp only if the last sync was today
		if((Integer.valueOf(todayDate) - Integer.valueOf(lastSyncDate) < 1)){
			salesHistorySyncDate = syncSalesHistoryDate;
		}
		Intent intent = new Intent(this, MyWebService1.class);
		// The success flag is set before the service starts; the receiver later checks the
		// shopping list success flag to choose between finishing and retrying.
		myPreferences.setSalesHistorySyncSuccess(true);
		intent.putExtra("requestType", "syncShoppingList");
		intent.putExtra("requestURL", myPreferences.getServiceUrl().trim());
		intent.putExtra("sessionId", myPreferences.getSessionId().trim());
		Log.v(LOG_TAG, "intent shopping list sync date " + salesHistorySyncDate);
		intent.putExtra("syncDate", salesHistorySyncDate);
		intent.putExtra("company", account.getCompany());
		intent.putExtra("customer", account.getCustomer());
		intent.putExtra("shipto", account.getShipto());
		startService(intent);

	}
	
	public class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		    // Every broadcast on this action must carry "requestType"; the receiver only acts on
		    // the two types handled below.
		    String requestType = intent.getStringExtra("requestType");
		    if(requestType.trim().equalsIgnoreCase("syncSingleAccount")){
		    	// refresh BillTo and ShipTo display here
		    	displayBillto();
		    	displayShipto();
		    }else if(requestType.trim().equalsIgnoreCase("syncShoppingList")){
		    	//update sales history sync date
		    	mDb.updateSalesHistorySyncDate(myPreferences.getAccountDocid(), myPreferences.getSalesDetailServerDate());
				if(!myPreferences.isShoppingListSyncSuccess()){
					// On failure with a network, the same request is sent again using the stored
					// sync date, and the progress dialog stays up. Without a network, the dialog
					// is dismissed and an alert is shown, and OrderEntry is not started.
					if(S2kUtility.isNetworkAvailable(DepartmentSelection.this)){
						S2kUtility.setAccount(DepartmentSelection.this);
						account = S2kUtility.getAccount(DepartmentSelection.this, mDb);
						Intent intent2 = new Intent(DepartmentSelection.this, MyWebService1.class);
						intent2.putExtra("requestType", "syncShoppingList");
						intent2.putExtra("requestURL", myPreferences.getServiceUrl());
						intent2.putExtra("sessionId", myPreferences.getSessionId());
						intent2.putExtra("syncDate", account.getSalesHistorySyncDate());
						intent2.putExtra("company", account.getCompany());
						intent2.putExtra("customer", account.getCustomer());
						intent2.putExtra("shipto", account.getShipto());
						startService(intent2);
					}else{
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(DepartmentSelection.this);
						builder.setMessage("Please check your internet connection")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				}else{
					// On success the progress dialog is dismissed and the shopping list opens,
					// finishing what the option click began.
					if(progressDialog != null){
						progressDialog.dismiss();
					}
					goToShopFromPriorHistory();
				}
		    }

		}

	}
	
	/**
	 * Builds the same OrderEntry request as the direct prior-history path; going through
	 * getDepartment saves "SHOPLIST" as the department first.
	 */
	private void goToShopFromPriorHistory(){
		String title = getDepartment("Shop from Prior History");
		Intent intent = new Intent(DepartmentSelection.this, OrderEntry.class);
		Bundle bundle = new Bundle();
		bundle.putString("departmentName", title);
		intent.putExtras(bundle);
		startActivityForResult(intent, ORDER_ENTRY);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	private boolean checkPromoItemExist(){
		boolean exist = false;
		
		// Queries promo items for the account under the current grouping preference; any row at
		// all counts as existing, and the cursor is closed before returning.
		Cursor cursor = productDb.getItems(account, "PROMO", "", true, myPreferences.isGroupItems(), "", false, false);
		if(cursor != null && cursor.getCount() > 0){
			exist = true;
		}
		
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		
		return exist;
	}

	public void checkButtonClick(View view){
		
	}
	

}
