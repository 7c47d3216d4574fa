/*
 * Shows, for one sales rep, each customer's net sales amount per year, as a table with a fixed
 * customer-name column beside a scrollable grid of year columns. onCreate opens three databases
 * and builds the views. When S2kUtility.checkUserSyncExist returns true and a network is present,
 * it asks the background web service for customer sales, and MyRequestReceiver records the sync
 * and fills the rep spinner once the reply arrives. Otherwise it fills the spinner straight from
 * stored data. Picking a rep, searching, closing the search or tapping a year header clears both
 * tables and redraws them through displaySalesData. The sort year and direction are kept in
 * targetYear and targetSeq between redraws.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.CustomerSalesData;
import com.talrorel.orderEntry.sidWainer.objects.SalesRep;
import com.talrorel.orderEntry.sidWainer.util.CustomerSalesDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.SalesRepDb;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CustomerSalesYTDInquiry extends TrackedActivity implements
		ScrollViewListener, SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, View.OnClickListener {

	public static final String LOG_TAG = "CustomerSalesYTDInquiry";

	/**
	 * Sort directions passed as seqType. displayYearRow compares seqType with ==, so callers pass
	 * these constants themselves, as targetSeq always holds one of them.
	 */
	public static final String ASC_SEQ = "ASC";
	public static final String DESC_SEQ = "DESC";
	
	/**
	 * These two scroll views mirror each other through onScrollChanged, keeping customer names
	 * level with their amount rows.
	 */
	private ObservableScrollView verticalScrollView1;
	private ObservableScrollView bothScrollView;
	
	/**
	 * dataTableLayout gets the year header row and then one amount row per customer.
	 * fixColumnLayout gets a blank header cell and then one name row per customer, added in the
	 * same order so row i of each table describes the same customer.
	 */
	private TableLayout dataTableLayout;
	private TableLayout fixColumnLayout;
	private Spinner salesRepSpinner;
	private SearchView search;
	/**
	 * Indexes match the spinner positions, since the spinner's list is built from this list in
	 * order.
	 */
	private ArrayList<SalesRep> repList;
	private ArrayList<CustomerSalesData> salesDataList;
	
	private TextView statusMsg;
	
	private float scale;
	/**
	 * Pixel sizes derived from dp in viewSetup and used as cell widths, heights and left padding.
	 */
	private int padding_10dp;
	private int padding_35dp;
	private int padding_125dp;
	
	private SalesRepDb salesRepDb;
	private CustomerSalesDb customerSalesDb;
	private OrderInquiryDb mDb;
	
	/**
	 * Current sort column year and direction. Spinner selection resets them to the current year
	 * and DESC. Search events keep them, and onClick changes them.
	 */
	private String targetYear;
	private String targetSeq;
	
	private String serviceURL;
	private String sessionId;
	private MyPreferences myPre;
	
	private MyRequestReceiver receiver;
	/**
	 * Broadcast action read from resources in onCreate. The receiver only hears intents carrying
	 * this action.
	 */
	private String PROCESS_RESPONSE = "";
	
	/**
	 * Net amount keyed "company/salesrep/year/customer". This class never clears it, so entries
	 * from earlier reps stay, and a repeated key keeps the last amount put.
	 */
	private HashMap<String, Double> map = new HashMap<String, Double>();
	
	private int currentYear;
	/**
	 * Number of year columns, counting back from currentYear. For example, 3 gives currentYear,
	 * currentYear-1 and currentYear-2.
	 */
	private int yearsToDisplay;
	
	/**
	 * Two fixed decimals: 1234.5 shows as "1234.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_sales_ytdinquiry);

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Customer Sales YTD Inquiry");
		
		myPre = new MyPreferences(this);
		serviceURL = myPre.getServiceUrl();
		sessionId = myPre.getSessionId();
		
		// parseInt throws NumberFormatException if the resource string is not a plain integer.
		yearsToDisplay = Integer.parseInt(getResources().getString(R.string.YearToDisplay));
		
		currentYear = getCurrentYear();
		targetYear = String.valueOf(currentYear);
		targetSeq = DESC_SEQ;
	
		//Broadcast var
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);

		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Databases and views must exist before checkUserSyncExist, which reads mDb and may write
		// statusMsg.
		openDatabases();
		viewSetup();

		checkUserSyncExist();
	}

	/**
	 * Chooses between downloading and showing stored data. On the offline branch the spinner stays
	 * empty, so no table is drawn until a refresh succeeds.
	 */
	private void checkUserSyncExist() {
		boolean isUserSyncExist = S2kUtility.checkUserSyncExist(
				myPre.getCompany(), mDb, "getCustomerSales");
		
		if (isUserSyncExist) {

			if (S2kUtility.isNetworkAvailable(this)) {
				sendWebRequest();
			} else {
				showNoNetworkConnectionAlert();
				statusMsg.setText("Updated: Never");
			}
		} else {
			displaySalesRepList();
		}
	}
	
	private void showNoNetworkConnectionAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please check your internet connection.")
				.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is unregistered here, so no reply reaches the
		// activity after destruction.
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		closeDatabases();
		unregisterReceiver(receiver);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.customer_sales_ytdinquiry, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.refresh) {
			// Refresh clears the tables and requests new data only when online. It then falls
			// through to the superclass instead of returning true.
			if (S2kUtility.isNetworkAvailable(this)) {
				removePreviousData();
				sendWebRequest();
			}
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void viewSetup() {
		
		salesRepSpinner = (Spinner) findViewById(R.id.salesRepSpinner);
		dataTableLayout = (TableLayout) findViewById(R.id.dataTable);
		fixColumnLayout = (TableLayout) findViewById(R.id.fixColumn);
		
		search = (SearchView) findViewById(R.id.search);
		statusMsg = (TextView) findViewById(R.id.status);

		Resources r = getResources();
		scale = r.getDisplayMetrics().density;
		// Rounded dp-to-pixel conversion. At density 1.5, 35dp gives (int)(52.5 + 0.5) = 53
		// pixels.
		padding_10dp = (int) (10 * scale + 0.5f);
		padding_35dp = (int) (35 * scale + 0.5f);
		padding_125dp = (int) (125 * scale + 0.5f);
		
		// Both views register this activity, so a scroll in either is copied to the other.
		verticalScrollView1 = (ObservableScrollView) findViewById(R.id.vsv1);
		verticalScrollView1.setScrollViewListener(this);
		
		bothScrollView = (ObservableScrollView) findViewById(R.id.scrollView);
		bothScrollView.setScrollViewListener(this);
	
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);
		
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		search.setIconifiedByDefault(true);
	}

	/**
	 * The service's reply comes back as a broadcast handled by MyRequestReceiver. Until then the
	 * status reads "Loading data...".
	 */
	private void sendWebRequest(){
		Log.v(LOG_TAG, "Start Customer Sales Request");
		statusMsg.setText("Loading data... ");

		Intent msgIntent = new Intent(this, AnalyticsWebService.class);
		msgIntent.putExtra("requestType", "getCustomerSales");
		msgIntent.putExtra("requestURL", serviceURL);
		msgIntent.putExtra("sessionId", sessionId);
		startService(msgIntent);
	}
	
	/**
	 * Shows the last sync time and fills the spinner with rep names in repList order. The table is
	 * drawn only from onItemSelected.
	 */
	private void displaySalesRepList() {

		statusMsg.setText("as of "
				+ mDb.getUserSyncTime(myPre.getCompany(), "getCustomerSales"));
		
		repList = salesRepDb.getAll(myPre.getCompany());
		
		List<String> list = new ArrayList<String>();

		for (SalesRep item : repList) {
			list.add(item.getName());
		}

		// Spinner adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.category_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		salesRepSpinner.setAdapter(adapter);
		salesRepSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {

				// A new rep selection resets sorting to the current year, descending, before
				// clearing and redrawing.
				SalesRep sr = repList.get(position);
			
				targetYear = String.valueOf(currentYear);
				targetSeq = DESC_SEQ;
				String seqType = DESC_SEQ;
				removePreviousData();
				displaySalesData(sr, String.valueOf(currentYear), seqType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Draws the header row first, then a blank cell in the name column so both tables start with
	 * one header row. After that it adds one name row and one amount row per customer. Callers
	 * must clear both tables first, because this method only appends.
	 */
	@SuppressWarnings("deprecation")
	private void displaySalesData(SalesRep sr, String targetYear, String seqType) {
		
		displayYearRow(targetYear, seqType);
				
		String queryText = search.getQuery().toString();
		// The search text gets "*" appended before the query. For example, "ab" becomes "ab*", and
		// an empty box becomes "*".
		queryText += "*";
		
		// Customer order comes from this query, sorted by targetYear and seqType. The amounts load
		// every row for the rep regardless of the search text.
		ArrayList<String> customerList = customerSalesDb.getCustomerList(myPre.getCompany(), String.valueOf(sr.getSalesrep()), queryText, targetYear, seqType);
		salesDataList = customerSalesDb.getCustomerSalesData(myPre.getCompany(), String.valueOf(sr.getSalesrep()));
		
		mappingSalesData(salesDataList);
		
		TableRow tr = null;
		int counter = 0;
		
		tr = new TableRow(this);
		TableLayout.LayoutParams txtLayout = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		tr.setLayoutParams(txtLayout);
		fixColumnLayout.addView(tr);
		
		TextView unitPrice = new TextView(this);
		unitPrice
				.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						padding_35dp));
		unitPrice.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		unitPrice.setTextSize(18);
		unitPrice.setTypeface(null, Typeface.BOLD);
		unitPrice.setPadding(0,0,0,0);
		//Header
		tr.addView(unitPrice);
		
		for (String customer : customerList) {

			tr = new TableRow(this);
			tr.setLayoutParams(txtLayout);
			fixColumnLayout.addView(tr);

			counter++;
			tr.removeAllViews();

			// counter starts at 1, so the first, third and later odd rows are shaded.
			// paintingDataTable applies the same test so both halves of a row match.
			if ((counter - 1) % 2 == 0) {
				tr.setBackgroundColor(Color.rgb(247, 248, 253));
			}

			unitPrice = new TextView(this);

			unitPrice.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					padding_35dp));
			unitPrice.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			unitPrice.setTextSize(18);
			unitPrice.setTypeface(null, Typeface.BOLD);
			unitPrice.setPadding(padding_10dp,0,0,0);
			unitPrice.setText(customer);
			tr.addView(unitPrice);

			// **Painting Cell
			paintingDataTable(map, sr, customer, counter);
		}		
	}
	
	/**
	 * Adds one amount row with a cell per displayed year, newest first. The key must use the same
	 * format as mappingSalesData. For company C, rep 7 and customer X, column t0 looks up "C/7/" +
	 * (currentYear - t0) + "/X", and a missing key shows "0.00".
	 */
	private void paintingDataTable(HashMap<String, Double> map, SalesRep sr, String customer, int counter) {
		
		TableRow innerTr = new TableRow(this);
		innerTr.setLayoutParams(new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT));
		dataTableLayout.addView(innerTr);
		
		if ((counter - 1) % 2 == 0) {
			innerTr.setBackgroundColor(Color.rgb(247, 248, 253));
		}
		
		for (int t0 = 0; t0 < yearsToDisplay; t0++) {

			TextView quantity = new TextView(this);

			quantity.setLayoutParams(new TableRow.LayoutParams(padding_125dp, padding_35dp));
			quantity.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			quantity.setTextSize(18);
			quantity.setPadding(0, 0, 0, 0);
			
			int specificYear = currentYear - t0;
			
			String mapKey = myPre.getCompany() + "/" + sr.getSalesrep() + "/" + specificYear + "/" + customer;
			Double amt = map.get(mapKey);
			
			if (amt == null) {
				quantity.setText("0.00");
			} else {
				quantity.setText(""+ df.format(amt));
			}

			// Column colors alternate by year index: even t0 is dark green, odd t0 is saddle
			// brown.
			if (t0 % 2 == 0) {
				quantity.setTextColor(getResources().getColor(R.color.darkGreen));
			} else {
				quantity.setTextColor(getResources().getColor(R.color.saddleBrown));
			}
			
			innerTr.addView(quantity);
		}
	}
	
	/**
	 * Flattens the rep's sales rows into map so each cell is a single lookup. A later row with the
	 * same key replaces the earlier amount.
	 */
	private void mappingSalesData(ArrayList<CustomerSalesData> salesDataList) {

		for (CustomerSalesData csd : salesDataList) {

			String mapKey = csd.getCompany() + "/"
					+ csd.getSalesrep() + "/" + csd.getYear()
					+ "/" + csd.getCustomer();
			Double amount = csd.getNetAmount();

			map.put(mapKey, amount);
		}
	}
	
	/**
	 * Builds the year header row. The sort year is underlined and turns dark green when ascending.
	 * Every header cell routes taps to onClick, which compares the cell's text with targetYear.
	 */
	private void displayYearRow(String targetYear, String seqType) {
		
		TableRow yearTR = new TableRow(this);
		TableLayout.LayoutParams yearLayout = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		yearTR.setLayoutParams(yearLayout);

		TextView unitPriceTV;
		
		for (int t0 = 0; t0 < yearsToDisplay; t0++) {

			// display row (Year)
			int specificYear = currentYear - t0;

			unitPriceTV = new TextView(this);
			unitPriceTV.setLayoutParams(new TableRow.LayoutParams(padding_125dp,
					padding_35dp));
			unitPriceTV.setGravity(Gravity.RIGHT);
			unitPriceTV.setTextSize(20);
			unitPriceTV.setTypeface(null, Typeface.BOLD);
			
			if (specificYear == Integer.parseInt(targetYear)) {
				// The underline markup leaves only the year digits in the text's string form, so
				// onClick still sees a plain year.
				unitPriceTV.setText(Html.fromHtml("<u>"
						+ specificYear + "</u>"));
				
				if(seqType == ASC_SEQ) {
					unitPriceTV.setTextColor(getResources().getColor(R.color.darkGreen));
				}
				
			} else {
				unitPriceTV.setText(Html.fromHtml("" + specificYear));
			}
			
			unitPriceTV.setOnClickListener(this);

			yearTR.addView(unitPriceTV);
		}
		dataTableLayout.addView(yearTR);
	}
	
	private void openDatabases(){
		salesRepDb = new SalesRepDb(getBaseContext());
		salesRepDb.open();
		
		customerSalesDb = new CustomerSalesDb(getBaseContext());
		customerSalesDb.open();
		
		mDb = new OrderInquiryDb(getBaseContext());
		mDb.open();
	}
	
	private void closeDatabases(){
		salesRepDb.close();
		customerSalesDb.close();
		mDb.close();
	}
	
	private int getCurrentYear() {

		// Formats the current time with the "yyyy" pattern in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);

		Long currentTimeMillis = System.currentTimeMillis();
		int currentYear = Integer.parseInt(sdf.format(currentTimeMillis));

		return currentYear;
	}
	
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Copies the new offset to the other view, so the name column follows vertical scrolling
		// of the grid and vice versa.
		if (scrollView == bothScrollView) {
			verticalScrollView1.scrollTo(x, y);
		} else if (scrollView == verticalScrollView1) {
			bothScrollView.scrollTo(x, y);
		}

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		
		// Ignores search events before the spinner is filled or while nothing is selected.
		// Returning false leaves the SearchView's default handling in place.
		if (repList == null || salesRepSpinner.getSelectedItemPosition() < 0) {
			return false;
		}
		removePreviousData();
		SalesRep sr = repList.get(salesRepSpinner.getSelectedItemPosition());
		
		displaySalesData(sr, targetYear, targetSeq);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		if (repList == null || salesRepSpinner.getSelectedItemPosition() < 0) {
			return false;
		}
		removePreviousData();
		SalesRep sr = repList.get(salesRepSpinner.getSelectedItemPosition());
		
		displaySalesData(sr, targetYear, targetSeq);
		return false;
	}
	
	@Override
	public boolean onClose() {

		// Redraws with the search text now cleared, keeping the current sort. Returning false lets
		// the SearchView close.
		if (repList == null || salesRepSpinner.getSelectedItemPosition() < 0) {
			return false;
		}
		removePreviousData();
		SalesRep sr = repList.get(salesRepSpinner.getSelectedItemPosition());
		
		displaySalesData(sr, targetYear, targetSeq);
		return false;
	}
	
	private void removePreviousData() {
		dataTableLayout.removeAllViews();
		fixColumnLayout.removeAllViews();
	}
	
	private class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A "login" response clears the stored session id and closes the screen. A "true"
			// reply to getCustomerSales records the sync and fills the spinner. Any other reply
			// leaves the status text as it was.
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");

			if(response.trim().equalsIgnoreCase("login")){
				myPre.setSessionId("");
				finish();
			}
			
			if ((requestType.trim().equalsIgnoreCase("getCustomerSales"))
					&& response.trim().equalsIgnoreCase("true")) {

				mDb.updateUserSync(myPre.getUserId(),
						myPre.getCompany(), "getCustomerSales",
						myPre.getCustomerId());
				
				displaySalesRepList();
			}
		}
	}

	/**
	 * Only year header cells use this listener. Tapping the sort year flips the direction, and
	 * tapping another year makes it the sort year while keeping the direction. For example, DESC
	 * on the current year, then a tap on it gives ASC, and a tap on the previous year keeps ASC
	 * for that year.
	 */
	@Override
	public void onClick(View view) {
 
		TextView tv = (TextView) view;
		String clickedItem = tv.getText().toString();

		// User click the same year
		if (targetYear.equalsIgnoreCase(clickedItem)) {

			if (targetSeq.equalsIgnoreCase(DESC_SEQ)) {
				targetSeq = ASC_SEQ;
			} else if (targetSeq.equalsIgnoreCase(ASC_SEQ)) {
				targetSeq = DESC_SEQ;
			}

		} else {
			// Select new year
			targetYear = clickedItem;
		}

		removePreviousData();
		SalesRep sr = repList.get(salesRepSpinner.getSelectedItemPosition());
		
		displaySalesData(sr, targetYear, targetSeq);
	}
}
