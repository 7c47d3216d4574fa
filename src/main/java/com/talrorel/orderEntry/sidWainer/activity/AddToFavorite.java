/*
 * Lets the user build or edit a named favorite list (order guide) for one company, customer and
 * ship-to by toggling items in and out of it. onCreate opens the databases, reads company,
 * customer, shipto and uniqueId from the intent extras, then displayProducts fills the list either
 * with the list's current items or with a product search. Star taps and the automatic click on a
 * single scanned match both check isFavoriteItem, then call remove or submit; the first item added
 * to a list with an empty uniqueId creates the header and a new uniqueId. uniqueId, scanItem,
 * typing and autoClick are shared between the search callbacks, onItemClick and displayProducts.
 * Leaving through Home saves an edited list name, tries to send the guide, and returns uniqueId to
 * the caller.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.CursorAdapter;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.FavoriteDetail;
import com.talrorel.orderEntry.sidWainer.objects.FavoriteHeader;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.FavoriteDetailDb;
import com.talrorel.orderEntry.sidWainer.util.FavoriteHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.ProductUPCListDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.SalesDetailListDb;

public class AddToFavorite extends Activity implements AdapterView.OnItemClickListener,
	CompoundButton.OnCheckedChangeListener, 
	SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/******************************
	* member declaration
	*******************************/
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment;
	private String company, customer, shipto;
	private Account account;
	/**
	 * Only ever false here; it is handed to the bill-to fragment.
	 */
	private boolean displaySummary = false;
	private FavoriteDetailDb favoriteDetailDb;
	private FavoriteHeaderDb favoriteHeaderDb;
	private OrderDetailDb orderDetailDb;
	private SalesDetailListDb salesDetailListDb;
	private AccountDb accountDb;
	private ProductDb productDb;
	private ProductUPCListDb productUPCListDb;
	/**
	 * Empty until the list has been saved; submitToNewFavoriteList assigns it when the first item
	 * is added.
	 */
	private String uniqueId;
	private MyPreferences myPre;
	
	private Switch scanSwitch;
	private EditText listNameEditText;
	private SearchView searchView;
	private ListView list;
	private MyCursorAdapter productAdapter;
	/**
	 * The cursor currently shown. It is closed when displayProducts replaces it and again in
	 * onDestroy.
	 */
	private Cursor productCursor;
	private TextView emptyText;
	/**
	 * scanItem mirrors the switch. typing is true while a query is being entered and stays true
	 * until it is submitted or cleared. allItems is never changed here, so product searches always
	 * cover all items.
	 */
	private boolean scanItem = true, typing = false, allItems = true;
	/**
	 * autoClick marks the next onItemClick as the one posted by displayProducts for a single
	 * match; manual taps leave it false.
	 */
	private boolean autoClick = false, allowMultipleUom = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_to_favorite);
		
		if (getResources().getBoolean(R.bool.portrait_only)){
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Must run before the account lookup, viewSetup and the display calls, since all of them
		// query these databases.
		openDatabases();
		
		// collect passing data
		Bundle extras = this.getIntent().getExtras();
		company = extras.getString("company");
		customer = extras.getString("customer");
		shipto  = extras.getString("shipto");
		uniqueId = extras.getString("uniqueId");
		
		myPre = new MyPreferences(this);
		account = S2kUtility.getAccount(this, accountDb);
		allowMultipleUom = this.getResources().getString(R.string.MultipleUOM).equalsIgnoreCase("True")? true:false;
		
		// viewSetup needs uniqueId from the extras, and displayBillto needs account, so this order
		// matters.
		viewSetup();
		displayBillto();
		displayShipto();
		// With scanItem initially true and typing false, this shows the items already in the list,
		// with a blank empty-view text.
		displayProducts("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Nothing is inflated, so the action bar offers only the Home arrow.
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
    {
	    int id = item.getItemId();
	    if (id == android.R.id.home) {
            // The list name is written back only when the trimmed field differs from the stored
            // name.
            String fromDatabase = favoriteHeaderDb.getFavoriteListName(myPre.getUserId(), company, customer, shipto, uniqueId);
            String fromUIText = listNameEditText.getText().toString().trim();
            if( !fromDatabase.trim().equals(fromUIText )){
            	favoriteHeaderDb.updateFavoriteListName(myPre.getUserId(), company, customer, shipto, uniqueId, fromUIText);
            }
            // Returns quietly when no network is available, so the activity still closes offline.
            sendOrderGuide();
            Intent data = new Intent();
            // The caller gets the list's id, or "" when no list was ever created; a
            // whitespace-only id also becomes "".
            if(!uniqueId.trim().isEmpty()){
            	data.putExtra("uniqueId", uniqueId );
			} else {
				data.putExtra("uniqueId", "" );
			}
			
			setResult( RESULT_OK, data);
			finish();
            return true;
        }

	    return super.onOptionsItemSelected(item);
    }
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (productCursor != null) productCursor.close();
		closeDatabases();
	}
	
	/**
	 * Handles the delete button and the star button inside each product row.
	 */
	public void checkButtonClick(View view) {
		int id = view.getId();
		if(id == R.id.delete){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("You are going to delete this guide, please confirm.")
			   .setCancelable(false)
			   .setNegativeButton("No", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			             dialog.cancel();
			        }
			    })
			   .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			            dialog.cancel();
						// Details go before the header. The empty uniqueId returned tells the
						// caller that no list remains.
						deleteFavoriteList();
						//set return data
						Intent data = new Intent();
						data.putExtra("uniqueId", "" );
						setResult( RESULT_OK, data);
						finish();
			        }
			    });
			AlertDialog alert = builder.create();
			alert.show();
			    
		} else if(id==R.id.favoriteBtn){
			// The row is the star button's grandparent and carries the OrderDetail as its tag, so
			// the row layout must keep that nesting.
			View parent = (View)view.getParent().getParent();
			ImageButton favoriteButton = (ImageButton)parent.findViewById(R.id.favoriteBtn) ;
			OrderDetail obj = (OrderDetail)parent.getTag();
			// The stored state decides the toggle: a listed item is removed, any other item is
			// added.
			boolean isFav = favoriteDetailDb.isFavoriteItem(company, customer, shipto, obj.getItemNumber().trim(), uniqueId);
			if (isFav) {
				favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.rmv_star));
				remove(obj);
			} else {
				favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.add_star));
				submit(obj);
			}
			// The list is rebuilt with the current query plus "*" so the stars reflect the change.
			String queryStr = searchView.getQuery().toString();
			displayProducts(queryStr+"*");
		}
	}
	
	/******************************
	* private methods
	*******************************/
	private void viewSetup(){
		listNameEditText = (EditText)findViewById(R.id.listNameInput);
		scanSwitch = (Switch)findViewById(R.id.scanModeSwitch);
		scanSwitch.setChecked(scanItem);
		searchView = (SearchView)findViewById(R.id.search);
		list = (ListView)findViewById(R.id.productList);
		emptyText = (TextView)findViewById(R.id.emptyListElem);
		list.setOnItemClickListener(this);
		scanSwitch.setOnCheckedChangeListener(this);
		searchView.setOnCloseListener(this);
		searchView.setOnQueryTextListener(this);
		
		// A saved name is loaded only for an existing list; a new list starts with whatever the
		// field holds.
		if(!uniqueId.trim().isEmpty()){
			String savedListName = favoriteHeaderDb.getFavoriteListName(myPre.getUserId(), company, customer, shipto, uniqueId);
			listNameEditText.setText(savedListName);
		}
		
	}
	
	private void deleteFavoriteList(){
		favoriteDetailDb.deleteFavoriteListDetail(myPre.getUserId(), company, customer, shipto, uniqueId);
		favoriteHeaderDb.deleteFavoriteList(myPre.getUserId(), company, customer, shipto, uniqueId);
	}
	
	/**
	 * Only the detail row for this item is deleted; the header stays, even if the list becomes
	 * empty.
	 */
	private void remove(OrderDetail obj){
		favoriteDetailDb.removeFromFavoriteList(myPre.getUserId(), company, customer, shipto, uniqueId, obj.getItemNumber().trim());
	}
	
	/**
	 * After the first add assigns uniqueId, every later add goes to the existing list.
	 */
	private void submit(OrderDetail obj){
		if (uniqueId.trim().isEmpty()) {
			submitToNewFavoriteList(obj);
		} else {
			submitToExistFavoriteList(obj);
		}
	}
	
	private void submitToNewFavoriteList(OrderDetail obj) {
		String name = listNameEditText.getText().toString().trim();
		uniqueId = S2kUtility.generateCartId();
		if(name.isEmpty()){
			// The default name is "Guide " followed by the new uniqueId formatted as a date and
			// time. Writing it back into the field means the Home check finds no difference from
			// the stored name.
			name = "Guide " + S2kUtility.convertDateWithFormat(uniqueId, "MM/dd/yyyy hh:mm aaa");
			listNameEditText.setText(name);
		}
		
		FavoriteHeader headerObj = new FavoriteHeader();
		headerObj.setUserId(myPre.getUserId());
		headerObj.setUniqueId(uniqueId);
		headerObj.setCompany(company);
		headerObj.setCustomer(customer);
		headerObj.setShipto(shipto);
		headerObj.setListName(name);
		// The header is written before the detail, under the same uniqueId.
		favoriteHeaderDb.submitFavoriteHeader(headerObj);		
		FavoriteDetail obj2 = new FavoriteDetail();
		obj2.setUserId(myPre.getUserId());
		obj2.setUniqueId(uniqueId);
		obj2.setCompany(company);
		obj2.setCustomer(customer);
		obj2.setShipto("");
		obj2.setOrderGuideNo("");
		obj2.setDesc1(obj.getDesc1().trim());
		obj2.setDesc2(obj.getDesc2().trim());
		obj2.setItemNumber(obj.getItemNumber().trim());
		// The product's doc id is looked up by company and trimmed item number.
		obj2.setProductDocId(productDb.getInfo(company, obj.getItemNumber().trim()).getDocid());
		favoriteDetailDb.submitFavoriteDetail(obj2);
	}
	
	private void submitToExistFavoriteList(OrderDetail obj) {
		// Any pending name edit is saved before the item is added.
		String fromDatabase = favoriteHeaderDb.getFavoriteListName(myPre.getUserId(), company, customer, shipto, uniqueId);
		String fromUIText = listNameEditText.getText().toString().trim();
		if( !fromDatabase.trim().equals(fromUIText )){
			favoriteHeaderDb.updateFavoriteListName(myPre.getUserId(), company, customer, shipto, uniqueId, fromUIText);
		}

		FavoriteDetail obj2 = new FavoriteDetail();
		obj2.setUserId(myPre.getUserId());
		obj2.setCompany(company);
		obj2.setCustomer(customer);
		obj2.setShipto("");
		obj2.setUniqueId(uniqueId);
		obj2.setOrderGuideNo("");
		obj2.setDesc1(obj.getDesc1().trim());
		obj2.setDesc2(obj.getDesc2().trim());
		obj2.setItemNumber(obj.getItemNumber().trim());

		obj2.setProductDocId(productDb.getInfo(company, obj.getItemNumber().trim()).getDocid());		

		favoriteDetailDb.submitFavoriteDetail(obj2);
	}
	
	private void openDatabases(){
		favoriteHeaderDb = new FavoriteHeaderDb(this.getBaseContext());
		favoriteHeaderDb.open();
		favoriteDetailDb = new FavoriteDetailDb(this.getBaseContext());
		favoriteDetailDb.open();
		orderDetailDb = new OrderDetailDb(this.getBaseContext());
		orderDetailDb.open();
		accountDb = new AccountDb(this.getBaseContext());
		accountDb.open();
		
		productDb = new ProductDb(this.getBaseContext());
		productDb.open();
		// Called only after open on the product database.
		productDb.attachDatabase();
		salesDetailListDb = new SalesDetailListDb(this.getBaseContext());
		salesDetailListDb.open();
		productUPCListDb = new ProductUPCListDb(this.getBaseContext());
		productUPCListDb.open();
	}
	
	/**
	 * Each database is closed only if it was created, so the method also works after a partial
	 * openDatabases.
	 */
	private void closeDatabases(){
		if(favoriteHeaderDb!=null) favoriteHeaderDb.close();
		if(favoriteDetailDb!=null) favoriteDetailDb.close();
		if(orderDetailDb!=null) orderDetailDb.close();
		if(accountDb!=null) accountDb.close();
		if(productDb!=null) productDb.close();
		if(salesDetailListDb!=null) salesDetailListDb.close();
		if(productUPCListDb!=null) productUPCListDb.close();
	}
	
	private void displayBillto(){
		billtoFragment = (BilltoFragment)getFragmentManager().findFragmentById(R.id.billtoFragment);
		// The address-change button shows only when the default account is this customer and
		// account creation is enabled.
		ImageButton addrChange = (ImageButton)billtoFragment.getView().findViewById(R.id.addrChange);
		addrChange.setVisibility(View.GONE);
		if (myPre.getDefaultAccount().equalsIgnoreCase(account.getCustomer()) && myPre.isCreateAccount()) {
	    	addrChange.setVisibility(View.VISIBLE);
	    }		
		if ( billtoFragment != null) {
			billtoFragment.setAccountInfo(account, orderDetailDb, displaySummary, accountDb);
		}
	}
	
	private void displayShipto(){
		
		shiptoFragment = (ShiptoFragment)getFragmentManager().findFragmentById(R.id.shiptoFragment);
		
		if (shiptoFragment != null)
		{
			// Every branch passes the same arguments; the only difference is that phones with
			// hidden pricing lose the flip button.
			if(myPre.isPhoneDevice()){
				if(myPre.isHidePricing()){
					shiptoFragment.setAccountInfo(account, false, orderDetailDb);
					ImageButton flipBtn = (ImageButton)shiptoFragment.getView().findViewById(R.id.flipShipTo);
					flipBtn.setVisibility(View.GONE);
				} else {
					shiptoFragment.setAccountInfo(account, false, orderDetailDb);
				}
					
			} else {
				shiptoFragment.setAccountInfo(account, false, orderDetailDb);
			}
		}
	}
	
	private void displayProducts(String criteria) {
		// Callers append "*", so a length below 4 means fewer than 3 typed characters. For
		// example, "ab*" with scan off gets the minimum-length message, while a lone "*" in scan
		// mode gets a blank message.
		if ( allItems && criteria.trim().length() < 4 && !scanItem ) {
  	    	emptyText.setText("Minimum of 3 characters are needed for search!");
  	    } else if ( scanItem && criteria.trim().length() <= 1) {
			emptyText.setText("");
		} else {
  	    	emptyText.setText("Product matching search criteria not found!");
  	    }
  	    list.setEmptyView(emptyText);
  	    
  	   	// A lone "*" becomes an empty criteria, which means no filter.
  	   	criteria = criteria.trim().equalsIgnoreCase("*")? "" : criteria;
  	   	
  	   	Cursor cursor = null;
  		// Unless scan-mode input is in progress, the saved list items are shown; otherwise the
  		// product table is searched.
  		if( ! typing && scanItem ) { 
  			cursor = favoriteDetailDb.getFavoriteItems(company, customer, shipto, uniqueId, criteria);
  			productAdapter = new MyCursorAdapter(this, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, accountDb, productDb, orderDetailDb, salesDetailListDb, false, favoriteDetailDb, uniqueId);
  		} else 	{
  			cursor = productDb.getItems(account, "", criteria, allItems, myPre.isGroupItems(), "", scanItem,false);
	    	productAdapter = new MyCursorAdapter(this, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, accountDb, productDb, orderDetailDb, salesDetailListDb, false, favoriteDetailDb, uniqueId);
  		}
  		
  		list.setAdapter(productAdapter);
  		// The old cursor is closed only when it is a different object, so the cursor just handed
  		// to the adapter stays open.
  		if (productCursor != null && productCursor != cursor) productCursor.close();
  		productCursor = cursor;
  		productAdapter.notifyDataSetChanged();
  		
  		// This branch is reached from onQueryTextSubmit, while typing is still true, and from
  		// onClose.
  		if(scanItem && typing) {
  			if ( productAdapter.getCount() <= 0 ) {
  	    		emptyText.setText("Product not found, scanned "+searchView.getQuery());
  	    	}
  			// Only exactly one match is taken automatically; zero matches or several matches leave
  			// the choice to the user.
  			boolean autoTake = productAdapter.getCount() == 1? true : false;
  			if(autoTake){
  				// a single match is taken automatically once the list is laid out
  				Handler handler = new Handler();
  				// Posting delays the click until the list has laid out its child. With one row,
  				// lastItem is 0 and getChildAt(0) is that row.
  				handler.post(new Runnable() {
  					public void run() {
  						int lastItem = productAdapter.getCount() - 1;
  						autoClick = true;
  						list.performItemClick(
  								list.getChildAt(lastItem),
  								lastItem,
  								list.getAdapter().getItemId(lastItem));
  					}
  				});
  			}
  		}
	}
	
	/*******************************************
	* override methods for OnItemClick
	********************************************/
	@Override
	public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
		// Manual taps do nothing here; items are toggled by hand with the star button.
		if( scanItem && autoClick ){
			ImageButton favoriteButton = (ImageButton)itemClicked.findViewById(R.id.favoriteBtn) ;
			OrderDetail obj = (OrderDetail)itemClicked.getTag();
			boolean isFav = favoriteDetailDb.isFavoriteItem(company, customer, shipto, obj.getItemNumber().trim(), uniqueId);
			if (isFav) {
				favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.rmv_star));
				remove(obj);
			} else {
				favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.add_star));
				submit(obj);
			}		
			autoClick=false;
			// Clearing the query fires onQueryTextChange with empty text, which resets typing and
			// shows the list's items again.
			searchView.setQuery("", false);
		} 
	}
	/*******************************************
	* override methods for OnCheckedChange
	********************************************/
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if ( isChecked ) {
			scanItem = true;
		} else {
			scanItem = false;
		}
		// The view is refreshed at once so that the data source and empty-view message match the
		// new mode.
		displayProducts(searchView.getQuery().toString()+"*");
	}
	/*******************************************
	* override methods for Search View
	********************************************/
	@Override
	public boolean onClose() {
		// Setting typing before redisplaying sends scan mode through the product search. Returning
		// false lets SearchView finish its own close.
		typing=true;
		displayProducts("");
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
     // A submit acts only after text was typed. When multiple UOMs are allowed and the scan
     // setting is UPC or Both, the scanned code is first mapped to an item number; in every other
     // case the item-number flag is cleared.
     if (typing) {
   		if (allowMultipleUom) {
    		if(myPre.getScanProduct().trim().equalsIgnoreCase("UPC") ||
    				myPre.getScanProduct().trim().equalsIgnoreCase("Both")) {
    			query = this.getItemNoFromProductUPCList(searchView.getQuery().toString());
    		} else {
    			myPre.setUseItemNumber(false);
    		}
    	} else {
    		myPre.setUseItemNumber(false);
    	}
    	displayProducts(query+"*");
		
		// Reset only after displayProducts, because it reads typing to choose the product search
		// and the auto-take.
		typing=false;
     }
     return false;
	}
	@Override
	public boolean onQueryTextChange(String query) {
		typing = true;
		// In scan mode, non-empty input only marks typing and waits for submit; in search mode
		// every change refreshes the list. Empty input resets typing and refreshes the list in
		// both modes.
		int numOfChar = query.trim().length();
		if(numOfChar==0) typing = false;
		if(!scanItem || numOfChar==0) displayProducts(query+"*");	
		return false; 
	}
	
	private String getItemNoFromProductUPCList( String productUPC ) {
	    // When the UPC maps to an item, the item-number flag is set and the item is returned.
	    // Otherwise the flag is cleared and the scanned text is returned unchanged.
	    String retVal = productUPCListDb.getProductUPCObject(company,productUPC).getItem().trim();
	    if( !retVal.isEmpty() ) {
	    	myPre.setUseItemNumber(true);
	    	return retVal;
	    } else {
	    	myPre.setUseItemNumber(false);
	    }
	    return productUPC;
	}
	
	private void sendOrderGuide(){
		// sending customer's favorite entries
		if( !S2kUtility.isNetworkAvailable(this) ) {
			return;
		}
		S2kUtility.sendOrderGuide(this, myPre.getServiceUrl(), myPre.getSessionId());
	}
	
}
