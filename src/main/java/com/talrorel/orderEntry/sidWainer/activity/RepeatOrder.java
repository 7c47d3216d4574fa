/*
 * Copies the lines of an earlier order, passed in as the "detailArray" extra, into the current
 * shopping cart. onCreate reads session settings, opens four local database helpers and loads the
 * account. It then shows the empty-cart prompt only when a cart already exists. When the
 * LocationSelection resource says "True" it also shows a location spinner, locked while that cart
 * exists. The add-to-cart click turns each non-comment line into an OrderDetail filled from the
 * product table and priced locally, then stores it and, when online, starts MyWebService for an
 * online price. Items that fail the reorder check are gathered and handed to UnavailableItem.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.ItemPrice;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquiryDetailObject;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.LocationListDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.util.ArrayList;

public class RepeatOrder extends TrackedActivity {

	private Spinner locationSpinner;
	private TextView selectLocText;
	private String serviceURL, sessionId;
	private TextView message1, message2, hereBtn;
	/**
	 * Order lines to repeat, read from the launching intent; onCreate dereferences the extras
	 * bundle, so the intent must carry extras.
	 */
	private ArrayList<OrderInquiryDetailObject> detailArray;
	/**
	 * Filled by addToCart with lines whose reorder check fails; nothing in this class clears it.
	 */
	private ArrayList<OrderDetail> unavailableArray = new ArrayList<OrderDetail>();
	private final static int UNAVAILABLE_ITEM = 1;

	/**
	 * Set once in viewSetup; deleteExistCart changes the views but does not reset this flag.
	 */
	private boolean shoppingCartExist;
	private MyPreferences myPreferences;
	private AccountDb accountDb;
	private LocationListDb locationDb;
	private OrderDetailDb orderDetailDb;
	private ProductDb productDb;
	private Account account;
	private SimpleCursorAdapter locationAdapter;
	/**
	 * allowLocationSelection comes from a string resource, priceByLoc from company info and is
	 * passed to every local price lookup.
	 */
	private boolean allowLocationSelection, priceByLoc;
    private static final String LOG_TAG = "RepeatOrder";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeat_order);

		Bundle bundle = getIntent().getExtras();
		detailArray = bundle.getParcelableArrayList("detailArray");

		myPreferences = new MyPreferences(this);
		serviceURL = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();

		String locMode = getResources().getString(R.string.LocationSelection);
		// Trimmed and compared ignoring case, so " TRUE " enables the spinner and any other value
		// hides it.
		allowLocationSelection = locMode.trim().equalsIgnoreCase("True");
		priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();
		account = new Account();
		// Databases must be open before the account is read from accountDb and before viewSetup
		// queries the cart with that account.
		openDatabases();
		account = S2kUtility.getAccount(this, accountDb);

		viewSetup();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
    protected void onDestroy() {
	    Log.v(LOG_TAG, "onDestory");
        super.onDestroy();
		// Each helper is null-checked, so this still runs if openDatabases stopped part way.
		closeDatabases();
	}

	private void openDatabases(){
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
		locationDb = new LocationListDb(getBaseContext());
		locationDb.open();
		productDb = new ProductDb(getBaseContext());
		productDb.open();
		productDb.attachDatabase();
	}

	private void closeDatabases(){
		if(accountDb!=null){
			accountDb.close();
		}
		if(orderDetailDb!=null){
			orderDetailDb.close();
		}
		if(locationDb!=null){
			locationDb.close();
		}
		if(productDb!=null){
			productDb.close();
		}
	}

	private void viewSetup() {
		message1 = (TextView) findViewById(R.id.message);
		message2 = (TextView) findViewById(R.id.message2);
		hereBtn = (TextView) findViewById(R.id.emptyCart);
		hereBtn.setText(Html.fromHtml("<u>here</u>"));
		locationSpinner = (Spinner) findViewById(R.id.locationSpinner);
		selectLocText = (TextView) findViewById(R.id.locationTextView);

		// The result drives both the empty-cart prompt and whether the location spinner can be
		// changed.
		shoppingCartExist = checkShoppingCartExist();
		if(!shoppingCartExist){
			message1.setVisibility(View.GONE);
			message2.setVisibility(View.GONE);
			hereBtn.setVisibility(View.GONE);
		}

		if(allowLocationSelection){
			displayLocations();
			// The spinner stays disabled while a cart exists; deleteExistCart enables it again.
			locationSpinner.setEnabled(!shoppingCartExist);
		}else{
			locationSpinner.setVisibility(View.GONE);
			selectLocText.setVisibility(View.GONE);
		}
	}

	private boolean checkShoppingCartExist(){
		Cursor cursor = orderDetailDb.getCurrentShoppingCart(account);

		// A null cursor and a cursor with zero rows both count as no cart.
		if(cursor!=null&&cursor.getCount()>0){
			return true;
		}else{
			return false;
		}
	}

	private void displayLocations(){
		String company = myPreferences.getCompany();
		String currentLoc = account.getLocation();
		Cursor cursor = locationDb.getAll(company, currentLoc);
		// With no location rows the spinner gets no adapter or listener, so getSelectedLocation is
		// never reached.
		if(cursor.getCount()>0){
			String[] fromColumns = { "description" };
			int[] toFields = new int[] { android.R.id.text1 };
			locationAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_item, cursor, fromColumns,
					toFields, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			locationAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			locationSpinner.setAdapter(locationAdapter);

			myOnItemSelectedListener onItemSelectedListener = new myOnItemSelectedListener(
					this);
			// The listener is attached before the matching row is selected, so the initial
			// selection also reaches onItemSelected and writes the location back to the account.
			locationSpinner.setOnItemSelectedListener(onItemSelectedListener);

			if (cursor.moveToFirst()) {// move to first record of the cursor
				int i = 0; // initialize counter
				String locationId;
				do {// loop to find if the account location id match to any of
					// the location id inside the cursor
					locationId = cursor.getString(cursor
							.getColumnIndexOrThrow("code"));
					// Codes are compared trimmed; an account location "01 " matching the third
					// row's code "01" gives setSelection(2), and with no match the spinner stays
					// on the first row.
					if (account.getLocation().trim().equals(locationId.trim())) {// if
																					// equal
																					// then
																					// set
																					// the
																					// spinner
																					// to
																					// that
																					// location
						locationSpinner.setSelection(i);
						break;
					}
					i = i + 1; // add counter value by 1
				} while (cursor.moveToNext()); // move to next record
			}
		}
	}

	private String getSelectedLocation(int pos) {
		// The adapter returns its cursor moved to pos, so the code is read from that row.
		Cursor cursor = (Cursor) locationAdapter.getItem(pos);
		return cursor.getString(cursor
				.getColumnIndexOrThrow("code"));
	}

	public void checkButtonClick(View v) {
		switch (v.getId()) {
		case R.id.addToCart:
			// Must run before the size check because it is what fills unavailableArray; the list
			// is passed on only when at least one line was rejected.
			addToCart();
			finish();
			if(unavailableArray.size()>0) {
				Intent intent = new Intent(this, UnavailableItem.class);
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("unavailableArray", unavailableArray);
				intent.putExtras(bundle);
				startActivityForResult(intent, UNAVAILABLE_ITEM);
			}
			break;
		case R.id.emptyCart:
			// Only the cart is emptied; the screen stays open so a location can be picked before
			// adding.
			deleteExistCart();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	private void addToCart() {
		for (int i = 0; i < detailArray.size(); i += 1) {
			OrderInquiryDetailObject objectDetail = detailArray.get(i);
			boolean isComment = objectDetail.isComment();
			// Comment lines of the old order are skipped and never reach the cart.
			if(!isComment) {
				OrderDetail orderDetail = new OrderDetail();
				orderDetail.setItemNumber(objectDetail.getItemNumber());
				orderDetail.setUom(objectDetail.getUom());
				// Uses the account's current location, which the spinner listener may have
				// changed.
				orderDetail.setLocation(account.getLocation());
				orderDetail.setSplitByLoc(""); // N/A
				// Back-ordered plus shipped quantity, each truncated to an int first; 2.7 and 3.4
				// give 2 + 3 = 5, stored as "5".
				int quantity = objectDetail.getQtyBo().intValue() + objectDetail.getQtyShip().intValue();
				orderDetail.setQuantity(String.valueOf(quantity));
				orderDetail.setTaxable(objectDetail.getTaxable());
				//Retrieve information from myPreferences and assign it to orderDetail
				orderDetail.setCompany(myPreferences.getCompany());
				orderDetail.setCustomer(myPreferences.getCustomerId());
				orderDetail.setShipto(myPreferences.getShiptoId());
				Product productInfo = productDb.getInfo(myPreferences.getCompany(), orderDetail.getItemNumber());
				orderDetail.setDepartment(productInfo.getDept());
                orderDetail.setSmallImage(productInfo.getSmallImage());
                orderDetail.setDiv(productInfo.getDiv());
                orderDetail.setCls(productInfo.getCls());
                orderDetail.setDesc1(productInfo.getDesc1());
                orderDetail.setDesc2(productInfo.getDesc2());
                orderDetail.setStockingUomCnv(productInfo.getStockingUomCnv());
                // uomCnv comes from the first product UOM whose code matches ignoring case; with
                // no match it is left unset.
                for (ProductUOM prodUom : productInfo.getUomList()) {
                    if (prodUom.getUom().equalsIgnoreCase(orderDetail.getUom())) {
                        orderDetail.setUomCnv(prodUom.getCnvFactor());
                        break;
                    }
                }
				// Lines failing this check by company, item and location are neither priced nor
				// stored, only collected for UnavailableItem.
				boolean exist = productDb.checkReorderItemExist(orderDetail.getCompany(), orderDetail.getItemNumber(),orderDetail.getLocation());
				if (exist) {
					if (myPreferences.isAddToShoppingCart()) {
						// The detail is replaced by the one returned here, so pricing below uses
						// whatever quantity this call sets.
						orderDetail = orderDetailDb.getAddToCartOrderQuantity(orderDetail);
					}

					// Local price is set before storing so the saved row carries a price even when
					// no network is available.
					checkOfflinePrice(orderDetail);
					// The returned row id is later sent to the web service as "docid", tying its
					// reply to this row.
					String rowid = orderDetailDb.addToCart(myPreferences.getCompany(),myPreferences.getCustomerId(),myPreferences.getShiptoId(),orderDetail, "", myPreferences.isAddToShoppingCart());
					Log.v("RepeatOrder", "rowid is " +rowid+" company "+myPreferences.getCompany()+" customer "+myPreferences.getCustomerId());
					if (S2kUtility.isNetworkAvailable(this)){
						checkOnlinePrice(rowid, orderDetail);
					}
				} else {
					unavailableArray.add(orderDetail);
				}
			}
		}
	}

	private void deleteExistCart() {
		orderDetailDb.emptyCart(myPreferences.getCompany(), myPreferences.getCustomerId(), myPreferences.getShiptoId());
		message1.setVisibility(View.GONE);
		message2.setVisibility(View.GONE);
		hereBtn.setVisibility(View.GONE);
		if(allowLocationSelection){
			locationSpinner.setEnabled(true);
		}
	}

	/**
	 * Keeps the account's stored location in step with the spinner.
	 */
	private class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		Context mContext;

		public myOnItemSelectedListener(Context context) {
			mContext = context;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			String locationId = getSelectedLocation(position);
			accountDb.updateLocation(locationId, myPreferences.getCompany(),
					myPreferences.getCustomerId(), myPreferences.getShiptoId());
			// After the location is written, the account is rebuilt and re-read so later addToCart
			// calls use the new location.
			S2kUtility.setAccount(mContext);
			account = S2kUtility.getAccount(mContext, accountDb);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	private void checkOfflinePrice(OrderDetail orderDetail){
		//this method use local database to calculate price
		ItemPrice itemPrice = productDb.getPrice(account, orderDetail, orderDetail.getQuantity(), priceByLoc);
		orderDetail.setPrice(itemPrice.getPrice());
		orderDetail.setLinePrice(itemPrice.getLinePrice());
		orderDetail.setLineDiscount(itemPrice.getLineDiscount());
		orderDetail.setUnitPrice(itemPrice.getUnitPrice());
		orderDetail.setPriceCode(itemPrice.getPriceCode());
        orderDetail.setPriceSource(itemPrice.getPriceSource());
	}

	private void checkOnlinePrice(String rowid, OrderDetail orderDetail) {
		// Sends an "addToCart" request carrying the session, the line's keys, quantity, location,
		// UOM and the cart row id; the service does the network call.
		Intent serviceIntent = new Intent(this, MyWebService.class);
		serviceIntent.putExtra("requestType", "addToCart");
		serviceIntent.putExtra("requestURL", serviceURL);
		serviceIntent.putExtra("sessionId", sessionId);
		serviceIntent.putExtra("company", orderDetail.getCompany());
		serviceIntent.putExtra("customerId", orderDetail.getCustomer());
		serviceIntent.putExtra("shiptoId", orderDetail.getShipto());
		serviceIntent.putExtra("itemNumber", orderDetail.getItemNumber());
		serviceIntent.putExtra("department", orderDetail.getDepartment());
		serviceIntent.putExtra("quantity", orderDetail.getQuantity());
		serviceIntent.putExtra("location", orderDetail.getLocation());
		serviceIntent.putExtra("uom", orderDetail.getUom());
		serviceIntent.putExtra("docid", rowid);
		startService(serviceIntent);
	}
}
