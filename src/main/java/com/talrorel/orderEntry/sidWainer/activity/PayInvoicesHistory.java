/*
 * Shows saved payment history, either for every customer or, when the caller sets singleCustomer,
 * for the customer held in preferences, optionally limited to one sales date. Rows come from the
 * payment header store. Tapping a row opens its detail, and each row's print button sends that
 * payment's receipt to the printer screen. When auto-print is on and the caller passes a payment
 * receipt job, the receipt prints on arrival. The sync menu item pushes payments through the web
 * service, using the URL and session cached when the menu is built.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Payment;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MobilePaymentHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

public class PayInvoicesHistory extends TrackedActivity
{
	private static final String LOG_TAG = "PayInvoicesHistory";
	/**
	 * Request codes for the history detail screen and the printer screen.
	 */
	private static final int HISTORY_DETAIL = 2;
	private static final int PRINTER_JOB = 1;

	/**
	 * Only the resource text "True", in any case, shows the per-row print buttons.
	 */
	private boolean allowPrint;
	private ListView mListView;
	private MyCursorAdapter payments;

	/**
	 * Cached from preferences in onCreateOptionsMenu; sendPaymentsNow sends these, so they stay
	 * empty until the menu has been created.
	 */
	private String serviceUrl = "";
	private String sessionId = "";

	/**
	 * Null unless singleCustomer is set; displayHistoryData passes company and customerId on as
	 * filters.
	 */
	private String customerId;
	private String shipto;
	private String company;

	private MyPreferences myPreferences;
	private AccountDb accountDb;
	private MobilePaymentHeaderDb paymentHeaderDb;
	private String dailySalesDate;

	/* Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if ( S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup( this, Gravity.RIGHT );
		}

		setContentView(R.layout.mobile_payment_history);
		if ( getResources().getBoolean(R.bool.portrait_only) ) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		getActionBar().setDisplayHomeAsUpEnabled( true );
		getActionBar().setTitle(R.string.payment_history_title);

		String printStatus = getResources().getString(R.string.allowPrint).trim();
		this.allowPrint = printStatus.equalsIgnoreCase("True");

		// Get data filter
		Bundle bundle = getIntent().getExtras();
		// Bundle.getBoolean gives false when the key is absent, which means all customers.
		boolean singleCustomer = bundle.getBoolean("singleCustomer");

		myPreferences = new MyPreferences(this);

		// Process autoPrint - Print Payment Receipt
		boolean autoPrint = myPreferences.isAutoPrintReceipt();
		if ( autoPrint ){
			String jobType = bundle.getString("jobType");
			// The printer screen gets the caller's whole bundle, so that bundle must carry
			// whatever the receipt job needs.
			if ( (jobType != null) && jobType.equals("paymentReceipt")) {
				printReceipt(bundle);
			}
		}

		if (singleCustomer) {
			// This account comes to us from past activity
			company = myPreferences.getCompany();
			customerId = myPreferences.getCustomerId();
			shipto = myPreferences.getShiptoId();
		}

		// Empty string when the caller passes no date.
		dailySalesDate = bundle.getString("date", "");

		paymentHeaderDb = new MobilePaymentHeaderDb( this.getBaseContext() );
		paymentHeaderDb.open();

		accountDb = new AccountDb( this.getBaseContext() );
		accountDb.open();

		mListView = (ListView) findViewById(R.id.historyList);
		mListView.setOnItemClickListener
		( new AdapterView.OnItemClickListener()
		{
			public void onItemClick ( AdapterView<?> parent, View v, int position, long id )
			{

				Log.v( LOG_TAG, String.valueOf( position ) );
				// Reads the detail keys straight from the clicked row's cursor;
				// getColumnIndexOrThrow throws if a column is missing.
				Cursor c = (Cursor) mListView.getItemAtPosition( position );

				String company = c.getString( c.getColumnIndexOrThrow( "company" ));
				String customerId = c.getString( c.getColumnIndexOrThrow( "customer" ));
				String batchId = c.getString( c.getColumnIndexOrThrow( "batchId" ));

				Bundle bundle = new Bundle();

				// Save some values for history detail page
				bundle.putString( "company", company);
				bundle.putString( "customerId", customerId );
				bundle.putString( "batchId", batchId );

				// Display invoice history detail
				Intent intent = new Intent(PayInvoicesHistory.this, PayInvoicesHistoryDetail.class);
				intent.putExtras( bundle );
				startActivityForResult( intent, HISTORY_DETAIL );
				overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );

			}
		}
		);

		// Show history
		displayHistoryData();

	}

	private void printReceipt(Bundle bundle) {
		Intent printerIntent = new Intent(this, ZebraPrinterActivity.class);
		printerIntent.putExtras(bundle);
		startActivityForResult(printerIntent, PRINTER_JOB);
		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}

	/* Create the menu based on the XML defintion */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.mobile_payment_history, menu);
		// Cached here for sendPaymentsNow.
		this.serviceUrl = myPreferences.getServiceUrl();
		this.sessionId = myPreferences.getSessionId();

		return true;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected ( MenuItem item )
	{

		switch ( item.getItemId() )
		{
		case R.id.syncPayments:
			sendPaymentsNow();
			return true;
		case android.R.id.home:
			finish();
			return true;
		case R.id.refresh:
			// Rereads only the local store; syncPayments is the item that talks to the server.
			displayHistoryData();
			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	/**
	 * Handles the print button in each row. The button's parent view carries the Payment that
	 * getView set as its tag. Before printing, that payment's company and customer become the
	 * current account, with an empty ship-to, so the printer screen works against that customer.
	 */
	public void checkButtonClick ( View v )
	{

		if ( v.getId() == R.id.printNow ) {

			// Get correct record
			Payment payment = (Payment) ((View)v.getParent()).getTag();

			String company = payment.getCompany();
			String customer = payment.getCustomer();

			String docId = this.accountDb.getDocId(company, customer, "");
			myPreferences.setAccount(company, customer, "", docId);
			S2kUtility.setAccount(this);

			Bundle bundle = new Bundle();
			bundle.putString("jobType", "paymentReceipt");
			bundle.putString("company", payment.getCompany());
			bundle.putString("customerId", payment.getCustomer());
			bundle.putString("batchId", payment.getBatchId());

			Intent printerIntent = new Intent(this, ZebraPrinterActivity.class);
			printerIntent.putExtras(bundle);
			startActivityForResult(printerIntent, PRINTER_JOB);
			overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
		}
	}

	@Override
	protected void onDestroy()
	{
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		if (this.payments != null) {
			// changeCursor(null) releases the adapter's cursor.
			this.payments.changeCursor(null);
		}
		if (this.paymentHeaderDb != null) {
			this.paymentHeaderDb.close();
		}
		if (this.accountDb != null) {
			this.accountDb.close();
		}

	}

	private void displayHistoryData()
	{
		// Limits history to the current user and the days-to-keep setting; company and customer
		// are set only for single-customer views, ship-to comes from preferences and the date from
		// the caller.
		Cursor c = paymentHeaderDb.getPaymentHistory(myPreferences.getUserId(), myPreferences.getDaysKeepHistory(),
				company, this.customerId, myPreferences.getShiptoId(), dailySalesDate);

		// When the store returns no cursor, the list keeps whatever adapter it already had.
		if( c != null )
		{

			String[] from = new String[] { "customer", "paymentTotal", "timeStamp", "paymentType", "checkNumber", "syncTimeStamp",
					"cname", "caddress1", "caddress2", "caddress3", "ccity", "cstate", "czip", "ccountry" };
			int[] to = new int[] { R.id.bid, R.id.orderTotal, R.id.paymentDate, R.id.paymentType, R.id.checkNumber, R.id.syncDate,
					R.id.cname, R.id.caddr1, R.id.caddr2, R.id.caddr3, R.id.ccity, R.id.cstate, R.id.czip, R.id.ccountry };

			// The new adapter is attached before the old one's cursor is released, so the list
			// never points at a closed cursor.
			MyCursorAdapter oldPayments = this.payments;
			this.payments = new MyCursorAdapter( this, R.layout.mobile_payment_history_row, c, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER );

			mListView.setAdapter( this.payments );
			if (oldPayments != null) {
				oldPayments.changeCursor(null);
			}

			TextView empty = (TextView) findViewById( R.id.emptyListElem );
			mListView.setEmptyView( empty );
		}
	}

	private void sendPaymentsNow()
	{
		Intent intent = new Intent(this, MyWebService.class);
		intent.putExtra("requestType", "syncPayments" );
		intent.putExtra("requestURL", serviceUrl);
		intent.putExtra("sessionId", sessionId);
		startService(intent);
	}

	/**
	 * Binds each row, then tags it with its Payment and reformats the total, payment type, sync
	 * time and print button.
	 */
	private class MyCursorAdapter
	extends SimpleCursorAdapter
	{

		public MyCursorAdapter ( Context context, int layout, Cursor c, String[] from, int[] to, int flags )
		{ super( context, layout, c, from, to, flags ); }

		public View getView ( int pos, View inView, ViewGroup parent )
		{

			View v = super.getView( pos, inView, parent );
			Cursor c = (Cursor) mListView.getItemAtPosition( pos );

			// checkButtonClick reads this tag from the print button's parent.
			Payment payment = paymentHeaderDb.getDetail(c);
			v.setTag( payment );

			TextView ot = (TextView) v.findViewById( R.id.orderTotal );
			String c1 = ot.getText().toString();
			// Add dollar sign for formatting
			if ( !c1.trim().substring(0, 1).equals("$")) {
				ot.setText( "$" + c1 );
			}

			// Adjust payment type description
			TextView pt = (TextView) v.findViewById( R.id.paymentType );
			String c2 = pt.getText().toString();
			// A bound type of X is shown as "Paid by X".
			c2 = "Paid by " + c2;
			pt.setText(c2);

			// Adjust sync description
			TextView syncTimeStamp = (TextView) v.findViewById( R.id.syncDate );
			// A blank sync time is shown as "Not yet!".
			if (syncTimeStamp.getText().toString().trim().equals("")) {
				syncTimeStamp.setText("Not yet!");
			}

			ImageButton printNow = (ImageButton) v.findViewById( R.id.printNow );
			// Set on every bind, so recycled rows follow the current allowPrint setting.
			if (allowPrint) {
				printNow.setVisibility(View.VISIBLE);
			}
			else {
				printNow.setVisibility(View.GONE);
			}

			// Even positions get a pale blue-grey background and odd ones white, set both ways
			// because rows are recycled.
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
