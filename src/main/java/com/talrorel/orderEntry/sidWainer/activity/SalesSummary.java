/*
 * Shows one list row per day from the daily order summary table, with order counts and totals for
 * each order type and payment totals for each tender, and opens payment history, order history or
 * a print job for a chosen day. onResume queries DailyOrderSummaryDb again each time the screen
 * returns and swaps in a new MyCursorAdapter. getView tags each row and its buttons with the list
 * position, and checkButtonClick reads that tag back to find the day's date in the cursor. Two
 * resource flags, read once in onCreate, decide whether the gift card and offline payment lines
 * appear in every row. The database is opened in onCreate, before onResume first queries it, and
 * closed in onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.DailyOrderSummaryDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.DecimalFormat;

/**
 * The list, its adapter and the two permission flags are shared by onResume, getView and
 * checkButtonClick.
 */
public class SalesSummary extends TrackedActivity {

	/**Constants*/
	private static final String LOG_TAG = "SalesSummary";
	/**
	 * Distinct request codes passed to startActivityForResult for the print, order history and
	 * payment history screens, so a returned result can be told apart by its code.
	 */
	private static final int PRINTER_JOB = 1;
	private static final int ORDER_HISTORY = 2;
	private static final int PAYMENT_HISTORY = 3;
	/**list view*/
	private ListView salesList;
	/**daily order summary database handler*/
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	/** custom adapter*/
	private MyCursorAdapter salesAdapter;
	/**text view to display if list is empty*/
	private TextView emptyListTextView;

	/**offline payment permission*/
	private boolean offlinePaymentPermission;
	
	/**gift card payment permission*/
	private boolean giftCardPaymentPermission;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_summary);

		if (getResources().getBoolean(R.bool.portrait_only)) 
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Daily Order Summary");

		// The flag is on only when the resource string equals "True" ignoring case, so "true" or
		// "TRUE" enable the gift card lines and any other value disables them.
		String payment = getResources().getString(R.string.giftCardPayment);
		if (payment.equalsIgnoreCase("True")) 
		{
			giftCardPaymentPermission = true;
		}
		else
		{
			giftCardPaymentPermission = false;
		}
		
		
		// Same rule for offline payments; it is read once for each activity instance, so every row
		// of this screen uses the same value.
		String offlinePayment = getResources().getString(R.string.OfflinePayment);
		if(offlinePayment.equalsIgnoreCase("True"))
			offlinePaymentPermission = true;
		else
			offlinePaymentPermission = false;

		// The database must be open before onResume calls displaySalesSummary, and the list must
		// be found before it gets an adapter; onCreate runs both ahead of onResume.
		openDatabases();
		viewSetup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Querying on every resume makes the list reflect the table each time the screen comes
		// back to the foreground, including after the history and print screens close.
		displaySalesSummary();
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		closeDatabases();
	}

	/**
	 * initial view setup
	 */
	private void viewSetup() {

		salesList = (ListView) findViewById(R.id.salesList);
		emptyListTextView = (TextView) findViewById(R.id.emptyListElem);

		// The ListView shows this view whenever it has no adapter or the adapter has no rows, so
		// with an empty table the user sees emptyListTextView.
		salesList.setEmptyView(emptyListTextView);
	}

	/**
	 * displaying daily order summary
	 */
	private void displaySalesSummary() {

		// The cursor may be null or empty; an empty one is closed, and the adapter from any
		// earlier resume stays attached.
		Cursor c = dailyOrderSummaryDb.getDailyOrderSummary();
		if (c != null && c.getCount() > 0) {
			// The old cursor is kept so it is closed only after the new adapter replaces it;
			// closing it first would leave the list bound to a closed cursor.
			Cursor oldCursor = salesAdapter != null ? salesAdapter.getCursor() : null;
			int[] columnTo = new int[] { R.id.date };
			String[] columnFrom = new String[] { "date" };

			// SimpleCursorAdapter maps only the date column; getView fills every other field by
			// hand and then overwrites the date with its converted form.
			salesAdapter = new MyCursorAdapter(SalesSummary.this,
					R.layout.daily_order_summary_row, c, columnFrom, columnTo,
					SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

			salesList.setAdapter(salesAdapter);
			if (oldCursor != null)
				oldCursor.close();

		} else if (c != null) {
			c.close();
		}

	}

	/**
	 * This method open the databases
	 */
	private void openDatabases() {
		dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
		dailyOrderSummaryDb.open();
	}

	/** This method close all the databases */
	private void closeDatabases() {
		// Skips closing when openDatabases never assigned the handle.
		if (dailyOrderSummaryDb != null)
			dailyOrderSummaryDb.close();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar home item is handled here; every other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			// go to previous screen when app icon in action bar is clicked
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Call the appropriate activity when
	 * 1. print icon is click it will call zebra printer class
	 * 2. payment history button is click it will call payment history class
	 * 3. order history button is click it will call order history class
	 * @param v: get the id of the current view(payment history, order history, or print now) 
	 */
	public void checkButtonClick(View v) {
		int id = v.getId();
		// The tag is the row position set in getView, so the clicked view must be one of the
		// tagged row buttons; a view without a tag fails on this unboxing.
		int ordIdx = (Integer) v.getTag();
		// getItemAtPosition returns the adapter's cursor moved to that row, so the date read next
		// belongs to the clicked day.
		Cursor c = (Cursor) salesList.getItemAtPosition(ordIdx);
		int iDate = c.getColumnIndexOrThrow("date");
		String date = c.getString(iDate);
		String jobType;

		Bundle bundle = new Bundle();
		bundle.putString("date", date);

		// Each target screen gets a bundle holding that date; the print branch also adds jobType
		// "dailySummary" so the printer screen receives the kind of job along with the date.
		if (id == R.id.paymentHistoryBtn) {
			Intent i = new Intent(this, PayInvoicesHistory.class);
			i.putExtras(bundle);
			startActivityForResult(i, PAYMENT_HISTORY);
			// Slides the new screen in from the right and the current one out to the left.
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (id == R.id.orderHistoryBtn) {
			Intent i = new Intent(this, OrderHistory.class);
			i.putExtras(bundle);
			startActivityForResult(i, ORDER_HISTORY);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (id == R.id.printNow) {
			jobType = "dailySummary";

			bundle.putString("jobType", jobType);
			bundle.putString("date", date);

			Intent printIntent = new Intent(SalesSummary.this,
					ZebraPrinterActivity.class);
			printIntent.putExtras(bundle);
			startActivityForResult(printIntent, PRINTER_JOB);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	/**
	 * cursor adapter class for customize arraylist
	 */
	private class MyCursorAdapter extends SimpleCursorAdapter {

		public MyCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			// The flags pass straight through; with FLAG_REGISTER_CONTENT_OBSERVER the adapter
			// registers an observer for content changes on the cursor.
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView reuses convertView when it is given and binds the date column, so
			// every field below must be set on each call, or a recycled row would show another
			// day's values.
			View v = super.getView(position, convertView, parent);
			// Position tags on the row and on its three buttons let checkButtonClick map a click
			// back to the cursor row.
			v.setTag(Integer.valueOf(position));

			// This moves the shared adapter cursor to the given position; all the column reads
			// below depend on that.
			Cursor c = (Cursor) salesList.getItemAtPosition(position);

			TextView regularOrder = (TextView) v
					.findViewById(R.id.regularOrder);
			TextView regularTotal = (TextView) v.findViewById(R.id.regularTotal);
			TextView quotesOrder = (TextView) v.findViewById(R.id.quoteOrder);
			TextView quoteTotal = (TextView) v.findViewById(R.id.quoteTotal);
			TextView futureOrder = (TextView) v.findViewById(R.id.futureOrder);
			TextView futureTotal = (TextView) v.findViewById(R.id.futureTotal);
			TextView returnOrder = (TextView) v.findViewById(R.id.returnOrder);
			TextView returnTotal = (TextView) v.findViewById(R.id.returnTotal);
			TextView creditTotal = (TextView) v.findViewById(R.id.creditTotal);
			TextView cashTotal = (TextView) v.findViewById(R.id.cashTotal);
			TextView checkTotal = (TextView) v.findViewById(R.id.checkTotal);
			TextView offlinePaymentTotal = (TextView) v
					.findViewById(R.id.offlinePaymentTotal);
			TextView date = (TextView) v.findViewById(R.id.date);
			Button orderBtn = (Button) v.findViewById(R.id.orderHistoryBtn);
			Button paymentBtn = (Button) v.findViewById(R.id.paymentHistoryBtn);
		
			ImageButton printer = (ImageButton) v.findViewById(R.id.printNow);
			TextView gcPaymentTotal = (TextView) v
					.findViewById(R.id.giftCardPaymentTotal);
			
			TextView offlinePaymentTVDetail = (TextView) v
					.findViewById(R.id.offlinePaymentTotalText);
			TextView gcPaymentTVDetail = (TextView) v
					.findViewById(R.id.giftCardPaymentTotalText);

			// The label is the customPayment resource followed by " Payments".
			offlinePaymentTVDetail.setText(getResources().getString(
					R.string.customPayment)
					+ " Payments");
			
			// Both branches set visibility explicitly because a recycled row keeps whatever
			// visibility it had before.
			if (giftCardPaymentPermission) 
			{
				gcPaymentTVDetail.setVisibility(View.VISIBLE);
				gcPaymentTotal.setVisibility(View.VISIBLE);
			}
			else
			{
				gcPaymentTVDetail.setVisibility(View.GONE);
				gcPaymentTotal.setVisibility(View.GONE);
			}

			if (offlinePaymentPermission) 
			{
				offlinePaymentTVDetail.setVisibility(View.VISIBLE);
				offlinePaymentTotal.setVisibility(View.VISIBLE);
			} 
			else 
			{
				offlinePaymentTVDetail.setVisibility(View.GONE);
				offlinePaymentTotal.setVisibility(View.GONE);
			}

			printer.setTag(Integer.valueOf(position));

			orderBtn.setTag(Integer.valueOf(position));
			paymentBtn.setTag(Integer.valueOf(position));
			

			// getColumnIndexOrThrow throws IllegalArgumentException when the summary query lacks a
			// named column, so renaming any of these columns in the query breaks every row.
			int indexRegularOrderCount = c
					.getColumnIndexOrThrow("regularCount");
			int indexRegularSyncOrderCount = c
					.getColumnIndexOrThrow("regularSyncCount");
			int indexRegularOrderTotal = c
					.getColumnIndexOrThrow("regularTotal");

			int indexQuoteOrderCount = c
					.getColumnIndexOrThrow("quotesCount");
			int indexQuoteSyncOrderCount = c
					.getColumnIndexOrThrow("quotesSyncCount");
			int indexQuoteOrderTotal = c
					.getColumnIndexOrThrow("quotesTotal");

			int indexFutureOrderCount = c
					.getColumnIndexOrThrow("futureCount");
			int indexFutureSyncOrderCount = c
					.getColumnIndexOrThrow("futureSyncCount");
			int indexFutureOrderTotal = c
					.getColumnIndexOrThrow("futureTotal");

			int indexSaleOrderCount = c
					.getColumnIndexOrThrow("saleCount");
			int indexSaleSyncOrderCount = c
					.getColumnIndexOrThrow("saleSyncCount");
			int indexSaleOrderTotal = c
					.getColumnIndexOrThrow("saleTotal");

			int indexReturnOrderCount = c
					.getColumnIndexOrThrow("returnCount");
			int indexReturnSyncOrderCount = c
					.getColumnIndexOrThrow("returnSyncCount");
			int indexReturnOrderTotal = c
					.getColumnIndexOrThrow("returnTotal");

			int indexCreditTotal = c
					.getColumnIndexOrThrow("orderCreditTotal");
			int indexCashTotal = c
					.getColumnIndexOrThrow("orderCashTotal");
			int indexCheckTotal = c
					.getColumnIndexOrThrow("orderCheckTotal");
			int indexOfflinePaymentTotal = c
					.getColumnIndexOrThrow("orderOfflinePaymentTotal");
			int indexDate = c
					.getColumnIndexOrThrow("date");
			int indexGcPaymentTotal = c
					.getColumnIndexOrThrow("orderGiftCardTotal");

			int regularCount = c.getInt(indexRegularOrderCount);
			int regularSyncCount = c.getInt(indexRegularSyncOrderCount);
			double regularTotval = c.getDouble(indexRegularOrderTotal);

			int quoteCount = c.getInt(indexQuoteOrderCount);
			int quoteSyncCount = c.getInt(indexQuoteSyncOrderCount);
			double quoteTotval = c.getDouble(indexQuoteOrderTotal);

			int futureCount = c.getInt(indexFutureOrderCount);
			int futureSyncCount = c.getInt(indexFutureSyncOrderCount);
			double futureTotval = c.getDouble(indexFutureOrderTotal);

			int saleCount = c.getInt(indexSaleOrderCount);
			int saleSyncCount = c.getInt(indexSaleSyncOrderCount);
			double saleTotal = c.getDouble(indexSaleOrderTotal);

			int returnCount = c.getInt(indexReturnOrderCount);
			int returnSyncCount = c.getInt(indexReturnSyncOrderCount);
			double returnTotval = c.getDouble(indexReturnOrderTotal);

			double creditTotval = c.getDouble(indexCreditTotal);
			double cashTotval = c.getDouble(indexCashTotal);
			double checkTotval = c.getDouble(indexCheckTotal);
			double offlinePaymentTotval = c.getDouble(indexOfflinePaymentTotal);
			String datestr = c.getString(indexDate);
			double gcPaymentTotval = c.getDouble(indexGcPaymentTotal);
			
			// The "0.00" pattern always shows two decimals and at least one integer digit, with no
			// grouping separator: 1234.5 becomes "$ 1234.50" and 0 becomes "$ 0.00".
			DecimalFormat df = new DecimalFormat("0.00");
			// Counts read as synced over total, so 3 synced out of 5 regular orders shows "(3/5)";
			// quotes, future and return orders follow the same form.
			regularOrder.setText("(" + regularSyncCount + "/" + regularCount
					+ ")");
			regularTotal.setText("$ " + df.format(regularTotval));

			quotesOrder.setText("(" + quoteSyncCount + "/" + quoteCount + ")");
			quoteTotal.setText("$ " + df.format(quoteTotval));

			futureOrder.setText("(" + futureSyncCount + "/" + futureCount + ")");
			futureTotal.setText("$ " + df.format(futureTotval));

			returnOrder.setText("(" + returnSyncCount + "/" + returnCount + ")");
			returnTotal.setText("$ " + df.format(returnTotval));

			creditTotal.setText("$ " + df.format(creditTotval));
			cashTotal.setText("$ " + df.format(cashTotval));
			checkTotal.setText("$ " + df.format(checkTotval));
			offlinePaymentTotal.setText("$ " + df.format(offlinePaymentTotval));
			gcPaymentTotal.setText("$ " + df.format(gcPaymentTotval));
			// Replaces the raw date bound by super.getView with the form S2kUtility.convertDate
			// returns.
			date.setText(S2kUtility.convertDate(datestr));

			// Positions count from 0, so the first row is light gray and rows then alternate with
			// white.
			if (position % 2 == 0) {
				v.setBackgroundColor(Color.rgb(238, 233, 233));
			} else {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return v;
		}
	}
}
