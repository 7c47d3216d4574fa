/*
 * Lists a customer's open receivables from the local receivable store, lets the user filter them
 * by search text and aging bucket, open one invoice to set a payment amount, and go on to a
 * payment summary. Every refresh path funnels into displayOpenAR, which rebuilds the cursor
 * adapter from the current query and bucket: search, the bucket spinner, a return from the detail
 * screen and a successful server sync. The account, both databases and a broadcast receiver are
 * set up in onCreate and released in onDestroy. The row adapter tags each row with its OpenAR,
 * which the click handler reads to build the detail request.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CrossApps;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OpenReceivableDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PayInvoices
extends TrackedActivity
implements SearchView.OnQueryTextListener, SearchView.OnCloseListener
{

	private static final String LOG_TAG = "PayInvoices";
	/**
	 * Request codes that onActivityResult uses to tell the summary screen's result from the detail
	 * screen's.
	 */
	private static final int PAYMENT_SUMMARY = 1;
	private static final int PAYMENT_DETAIL = 2;

	private ListView openARList;
	private SearchView search;
	private MyCursorAdapter openInvoices;
	/**
	 * Two-decimal money format for the remaining due amount in each row; onCreate sets its
	 * rounding mode to HALF_UP.
	 */
	private DecimalFormat df = new DecimalFormat( "0.00" );

	private ProgressBar progressBar;
	private TextView summaryView;
	private Spinner agingFilter;
	private TextView empty;
	private Account account = null;
	/**
	 * Broadcast action read from resources in onCreate; the receiver only hears intents carrying
	 * this action.
	 */
	private String PROCESS_RESPONSE = "";
	/**
	 * Set from a string resource; only the text "True", in any case, enables the finish-payment
	 * menu item and action.
	 */
	private boolean allowARPayment;

	private AccountDb mDb;
	private OpenReceivableDb openReceivableDb;

	private MyPreferences myPreferences;
	private MyRequestReceiver receiver;

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Point-of-sale builds show this screen as a popup docked to the right.
		if ( S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup( this, Gravity.RIGHT );
		}

		if ( getResources().getBoolean(R.bool.portrait_only) ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView( R.layout.open_invoices );

		getActionBar().setDisplayHomeAsUpEnabled( true );
		getActionBar().setTitle(R.string.open_invoices_title);

		df.setRoundingMode(RoundingMode.HALF_UP);

		String  s = this.getResources().getString(R.string.arPayment);
		// For example "TRUE" or "true" enable payments, while "yes" or a blank string do not.
		this.allowARPayment = s.equalsIgnoreCase("True");

		mDb = new AccountDb(this.getBaseContext());
		mDb.open();

		openReceivableDb = new OpenReceivableDb( this.getBaseContext() );
		openReceivableDb.open();

		// Get references to the Resources broadcast methods
		PROCESS_RESPONSE = this.getBaseContext().getResources().getString(R.string.serviceResponse);

		// The filter matches the service response action in the default category, and the receiver
		// is registered as not exported, so only this app's broadcasts reach it.
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Preference holds current system settings
		myPreferences = new MyPreferences(this);

		// Get correct account
		account = S2kUtility.getAccount(this, mDb);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		search = (SearchView) findViewById(R.id.search);
		search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		search.setIconifiedByDefault(true);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);

		empty = (TextView) findViewById( R.id.emptyListElem );
		summaryView = (TextView) findViewById( R.id.paymentTotal );
		// Shows the running total already chosen for payment on this account.
		summaryView.setText(openReceivableDb.getPaymentTotal( this.account ));

		openARList = (ListView) findViewById(R.id.openARList);

		openARList.setOnItemClickListener

		( new AdapterView.OnItemClickListener()
		{
			public void onItemClick ( AdapterView<?> parent, View v, int position, long id )
			{

				// The tag is the OpenAR that MyCursorAdapter.getView set on this row.
				OpenAR openAR = (OpenAR) v.getTag();
				Bundle bundle = new Bundle();

				// Save some values for invoice detail page
				bundle.putString( "invoice", openAR.getInv() );
				bundle.putString( "fileSeq", openAR.getFileSeq() );
				bundle.putString( "invoiceDate", openAR.getInvDate() );

				// Display invoice detail
				Intent intent = new Intent( PayInvoices.this, PayInvoiceDetail.class );
				intent.putExtras( bundle );
				// A RESULT_OK return makes onActivityResult refresh the total and the list.
				startActivityForResult( intent, PAYMENT_DETAIL );
				overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
			}

		});

		openARList.setOnScrollListener
		(
				new AbsListView.OnScrollListener()
				{
					public void onScroll ( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) { }
					// Any scroll that leaves the idle state hides the soft keyboard, but only when
					// some view has focus, because the window token comes from that view.
					public void onScrollStateChanged ( AbsListView view, int scrollState )
					{
						// Auto-hide keyboard
						if ( scrollState != SCROLL_STATE_IDLE )
						{
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							if (PayInvoices.this.getCurrentFocus() != null) {
								imm.hideSoftInputFromWindow(PayInvoices.this.getCurrentFocus().getWindowToken(), 0);
							}
						}
					}
				}
		);

		// Must run before displayOpenAR, which reads the spinner that displayAgingBuckets assigns
		// to agingFilter.
		displayAgingBuckets();
		displayOpenAR("");
	}

	public boolean onCreateOptionsMenu ( Menu menu )
	{
		getMenuInflater().inflate( R.menu.open_invoices, menu );

		// When payments are off, the item stays in the menu but is hidden.
		if (!this.allowARPayment) {
		MenuItem paymentMenu = menu.findItem(R.id.finshPayment);
		paymentMenu.setVisible( false );
		}

		return true;
	}

	public boolean onOptionsItemSelected ( MenuItem item )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch ( item.getItemId() )
		{

		case R.id.finshPayment:

			// Same guard as the hidden menu item, in case the item is selected anyway.
			if ( !this.allowARPayment ) {
				builder.setMessage("AR Payment module is not available, please contact your application provider.")
				.setPositiveButton("OK", null);
				builder.create().show();
				return true;
			}

			// Display Payment Summary
			this.startActivityForResult( new Intent( this, PayInvoiceSummary.class ), PAYMENT_SUMMARY );
			overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );

			return true;

		case R.id.refresh:
			// go get the items
			sendSyncCustOpenARRequest();
			return true;
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	public void checkButtonClick ( View v )
	{
	}

	// This method filters open invoices as the query text changes
	public boolean onQueryTextChange ( String newText )
	{
		// The typed text gets a trailing "*"; an empty box gives "*", which displayOpenAR turns
		// back into "" so every open item shows.
		displayOpenAR( newText + "*" );
		return false;
	}

	// This method searches for open invoices
	public boolean onQueryTextSubmit ( String query )
	{
		displayOpenAR( query + "*" );
		return false;
	}

	public boolean onClose() {
		// Closing the search box clears the text filter.
		displayOpenAR("");
		return false;
	}

	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		Bundle bundle;

		switch ( requestCode )
		{

		case PAYMENT_SUMMARY:

			if ( resultCode == RESULT_OK )
			{
				bundle = data.getExtras();
				String statusCode = bundle.getString("statusCode");

				// Only a child result whose trimmed status is "PaymentComplete" is passed on; any
				// other status keeps this screen open.
				statusCode = statusCode.trim();

				if ( statusCode.equals( "PaymentComplete" ) )
				{
					// Return status code from child
					Intent intent = new Intent();
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

			break;

		case PAYMENT_DETAIL:

			if ( resultCode == RESULT_OK )
			{
				// The detail screen may have changed a selected amount, so the total and the rows
				// are reread.
				summaryView.setText(openReceivableDb.getPaymentTotal( this.account ));

				// The list gets a new adapter, so the first visible position is saved and restored
				// to keep the user's place; if row 12 was at the top, row 12 is put back at the
				// top.
				int index = this.openARList.getFirstVisiblePosition();

				this.displayOpenAR(this.search.getQuery() + "*");

				this.openARList.setSelectionFromTop( index, 0 );
			}

		}
	}

	@Override
	protected void onDestroy()
	{
		Log.v( LOG_TAG, "onDestory");
		super.onDestroy();
		this.unregisterReceiver( receiver );
		if (mDb != null) {
			this.mDb.close();
		}
		if (this.openReceivableDb != null) {
			this.openReceivableDb.close();
		}

	}

	/**
	 * Rebuilds the list for a query and the selected aging bucket, swapping in a fresh adapter
	 * over a new cursor.
	 */
	private void displayOpenAR ( String query )
	{
		// If no query passed, show everything
		if( query.trim().equalsIgnoreCase("*") ) query = "";

		// Set correct 'no result' message
		if( query.trim().equalsIgnoreCase("") ) {
			empty.setText("Currently there are no open invoices available!");
		} else {
			empty.setText("Nothing matches your search criteria!");
		}

		// Spinner position 0 is "All Open Receivables" and applies no bucket filter; later
		// positions map to a number one less, so position 1 gives "0" and position 3 gives "2".
		String aging = "";
		if (this.agingFilter.getSelectedItemPosition() > 0) {
			aging = String.valueOf((this.agingFilter.getSelectedItemPosition()-1));
		}

		Log.v(LOG_TAG, "selectedAmount");

		// Cursor columns pair by index with row views; "selectedAmount" fills currentAmount, which
		// getView reads back, and getView replaces the bound dueAmount text.
		String[] from = new String[] { "invoiceNo", "invoiceDateLong", "dueDateLong", "invoiceAmount", "paidAmount", "dueAmount", "selectedAmount" };
		int[] to = new int[]{ R.id.invoiceNo, R.id.invoiceDate, R.id.dueDate, R.id.invoiceAmount, R.id.paidAmount, R.id.dueAmount, R.id.currentAmount };

		// The old adapter's cursor is closed before a new one is opened, so repeated filtering
		// does not leave cursors open.
		if (this.openInvoices != null && this.openInvoices.getCursor() != null) {
			this.openInvoices.getCursor().close();
		}
		Cursor c = openReceivableDb.getItems(this.account, query, aging);
		this.openInvoices = new MyCursorAdapter( this, R.layout.open_invoice_row, c, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER );

		this.openARList.setAdapter( this.openInvoices );
		// When the cursor has no rows, the empty view shows the message chosen above.
		this.openARList.setEmptyView( empty );

		this.openInvoices.notifyDataSetChanged();
	}

	/**
	 * Fills the aging spinner with an "all" entry followed by the company's six bucket labels in a
	 * fixed order, which the position arithmetic in displayOpenAR depends on. Any selection reruns
	 * displayOpenAR with the current search text.
	 */
	private void displayAgingBuckets() {

		CrossApps arBuckets = myPreferences.getCompanyInfo().getArBuckets();

		ArrayList<String> buckets = new ArrayList<String>();

		buckets.add("All Open Receivables");
		buckets.add(arBuckets.getFutureText());
		buckets.add(arBuckets.getCurrText());
		buckets.add(arBuckets.getAge1Text());
		buckets.add(arBuckets.getAge2Text());
		buckets.add(arBuckets.getAge3Text());
		buckets.add(arBuckets.getAge4Text());

		agingFilter = (Spinner) findViewById(R.id.agingFilter);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.category_spinner_item, buckets );
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		agingFilter.setAdapter( adapter );

		agingFilter.setOnItemSelectedListener
		(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected ( AdapterView<?> parent, View view, int position, long id )
			{ displayOpenAR(search.getQuery() + "*"); }

			@Override
			public void onNothingSelected ( AdapterView<?> parent ) { }

		}
		);
	}

	private void sendSyncCustOpenARRequest()
	{
		progressBar.setVisibility(View.VISIBLE);

		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "syncCustOpenAR" );
		intent.putExtra("requestURL", myPreferences.getServiceUrl());
		intent.putExtra("sessionId", myPreferences.getSessionId());
		// The sync is scoped to the current account's customer.
		intent.putExtra("customerId", this.account.getCustomer());
		startService(intent);
	}

	/**
	 * Handles web service responses. Only a syncCustOpenAR reply whose response is "true" is acted
	 * on: it hides the progress bar, reloads the account and rebuilds the list with the current
	 * search text. Other request types are ignored.
	 */
	public class MyRequestReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");

			if ( requestType.trim().equalsIgnoreCase("syncCustOpenAR") && response.trim().equalsIgnoreCase("true"))
			{
				progressBar.setVisibility(View.GONE);

				// Get correct account
				S2kUtility.setAccount(PayInvoices.this);
				account = S2kUtility.getAccount(PayInvoices.this, mDb);

				displayOpenAR(search.getQuery() + "*");

			}
		}
	}

	/**
	 * Binds each row through the plain column mapping, then adds what that mapping cannot: the
	 * row's OpenAR tag, the remaining due amount, conditional labels and striping.
	 */
	private class MyCursorAdapter
	extends SimpleCursorAdapter
	{

		public MyCursorAdapter ( Context context, int layout, Cursor c, String[] from, int[] to, int flags )
		{ super( context, layout, c, from, to, flags ); }

		public View getView ( int pos, View inView, ViewGroup parent )
		{

			View v = super.getView( pos, inView, parent );
			// The cursor positioned at this row, from which the store builds a full OpenAR.
			Cursor c = (Cursor) openARList.getItemAtPosition( pos );

			OpenAR openAR = openReceivableDb.getDetail(c);
			v.setTag(openAR);

			TextView dueAmount = (TextView) v.findViewById( R.id.dueAmount );
			// Shows what would remain after the selected payment: a due of 100.00 with 40.00
			// selected shows "60.00", and a remainder of 59.999 rounds to "60.00".
			dueAmount.setText(df.format(openAR.getDueAmount().doubleValue() - openAR.getCurrentAmount().doubleValue()));

			TextView currentAmountView = (TextView) v.findViewById( R.id.currentAmount );
			TextView currentAmountTextView = (TextView) v.findViewById( R.id.currentAmountText );
			// Rows are recycled, so both views are made visible first and then hidden again for
			// rows with nothing selected.
			currentAmountView.setVisibility(View.VISIBLE);
			currentAmountTextView.setVisibility(View.VISIBLE);


			String currentAmount = currentAmountView.getText().toString().trim();
			// Compares the text bound from "selectedAmount"; only the exact text "0.00" hides the
			// amount and its label.
			if (currentAmount.equals("0.00")) {
				currentAmountView.setVisibility(View.INVISIBLE);
				currentAmountTextView.setVisibility(View.INVISIBLE);
			}

			TextView transType = (TextView) v.findViewById( R.id.transType );
			// Reset for recycled rows; the type label appears only when the transaction type is
			// something other than "Invoice".
			transType.setVisibility(View.GONE);
			String transTypeValue =  openAR.getTransType();
			if ( !transTypeValue.trim().equals("Invoice")) {
				transType.setVisibility(View.VISIBLE);
				transType.setText(transTypeValue);
			}


			// Even positions get a pale blue-grey background and odd ones white, giving striped
			// rows; both cases are set because rows are recycled.
			if ( pos % 2 == 0 ) {
				v.setBackgroundColor( Color.rgb( 247, 248, 253 ) );
			}
			else {
				v.setBackgroundColor( Color.rgb( 255, 255, 255 ) );
			}

			return v;

		}

	}

}
