/*
 * Shows one stored mobile payment batch and its open AR entries. onCreate takes the company,
 * customer and batch ids from the launching intent and loads the Payment through
 * MobilePaymentHeaderDb. It shows the payment total and hands the open AR entries to
 * MyCustomAdapter, which draws one open_invoice_row per entry. The database stays open for the
 * activity's whole life and is closed in onDestroy. When the app type is POS the screen opens as a
 * popup anchored to the right.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.objects.Payment;
import com.talrorel.orderEntry.sidWainer.util.MobilePaymentHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class PayInvoicesHistoryDetail extends TrackedActivity {
	private MyCustomAdapter dataAdapter;
	private TextView summaryView;
	private ListView openARList;
	private MobilePaymentHeaderDb paymentHeaderDb;
	private String batchId;
	private Payment payment;
	/**
	 * Formats every money column with two decimals. The HALF_UP mode is set in onCreate before any
	 * row is drawn, so 0.125 shows as 0.13.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private static final String LOG_TAG = "PayInvoicesHistoryDetail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String app_type = S2kUtility.getAppType(getBaseContext());
		if (app_type.equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup(PayInvoicesHistoryDetail.this, Gravity.RIGHT);
		}

		setContentView(R.layout.mobile_payment_history_detail);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.payment_history_detail_title);
		
		df.setRoundingMode(RoundingMode.HALF_UP);

		openARList = (ListView) findViewById(R.id.openARList);
		paymentHeaderDb = new MobilePaymentHeaderDb(getBaseContext());
		paymentHeaderDb.open();

		Bundle myBundle = getIntent().getExtras();
		String companyId = myBundle.getString("company");
		String customerId = myBundle.getString("customerId");
		batchId = myBundle.getString("batchId");

		// The extras must carry company, customerId and batchId. The payment is read once here and
		// is not reloaded while the screen stays open.
		payment = paymentHeaderDb.getPayment(companyId, customerId, batchId);

		summaryView = (TextView) findViewById(R.id.paymentTotal);
		summaryView.setText(payment.getPaymentTotal());

		displayPayments("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// The null check covers a destroy that comes before onCreate created the database helper.
		if (paymentHeaderDb != null)
			paymentHeaderDb.close();
	}

	private void displayPayments(String filter) {
		dataAdapter = new MyCustomAdapter(PayInvoicesHistoryDetail.this, R.layout.open_invoice_row,
				payment.getOpenARList());
		openARList.setAdapter(dataAdapter);
	}

	public void checkButtonClick(View v) {

	}

	/**
	 * Lists the open AR entries of the payment
	 */
	private class MyCustomAdapter extends ArrayAdapter<OpenAR> {

		private ArrayList<OpenAR> openARList;

		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<OpenAR> openARList) {
			super(context, textViewResourceId, openARList);
			// Rows are read from this private copy, so later changes to the list passed in do not
			// change what getView shows.
			this.openARList = new ArrayList<OpenAR>();
			this.openARList.addAll(openARList);
		}

		private class ViewHolder {
			TextView invoiceNo;
			TextView invoiceDate;
			TextView invoiceAmount;
			TextView paidAmount;
			TextView dueAmount;
            TextView currentAmount;
			TextView dueDate;
			TextView transType;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A row is inflated only when there is no recycled view to reuse. Its TextViews are
			// looked up once and kept in a ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.open_invoice_row, null);

				holder = new PayInvoicesHistoryDetail.MyCustomAdapter.ViewHolder();
				holder.invoiceNo = (TextView) convertView.findViewById(R.id.invoiceNo);
				holder.invoiceDate = (TextView) convertView.findViewById(R.id.invoiceDate);
				holder.invoiceAmount = (TextView) convertView.findViewById(R.id.invoiceAmount);
				holder.paidAmount = (TextView) convertView.findViewById(R.id.paidAmount);
				holder.dueAmount = (TextView) convertView.findViewById(R.id.dueAmount);
				holder.currentAmount = (TextView) convertView.findViewById(R.id.currentAmount);				
				holder.dueDate = (TextView) convertView.findViewById(R.id.dueDate);
				holder.transType = (TextView) convertView.findViewById(R.id.transType);

				convertView.setTag(holder);
			}

			else {
				holder = (PayInvoicesHistoryDetail.MyCustomAdapter.ViewHolder) convertView.getTag();
			}

			OpenAR openAR = openARList.get(position);			
			holder.invoiceNo.setText(openAR.getInv());
			holder.invoiceDate.setText(openAR.getInvDateLong());
			holder.invoiceAmount.setText(df.format(openAR.getInvAmt()));
			holder.paidAmount.setText(df.format(openAR.getPaidAmt()));
														
			// The due column shows what is left open after the current amount. For example, due
			// 100.00 with current 40.00 displays 60.00.
			Double dueAmt = openAR.getDueAmount() - openAR.getCurrentAmount();
			holder.dueAmount.setText(df.format(dueAmt));
			holder.currentAmount.setText(df.format(openAR.getCurrentAmount()));			
			holder.dueDate.setText(openAR.getDueDateLong());

			// The label is hidden first because rows are recycled. A row that showed a type before
			// must not keep showing it when it is bound to an entry whose trimmed type is Invoice.
			holder.transType.setVisibility(View.GONE);
			String transTypeText = openAR.getTransType();
			if(!transTypeText.trim().equals("Invoice")){
				holder.transType.setVisibility(View.VISIBLE);
				holder.transType.setText(transTypeText);
			}
			
			
			// set background
			int colorPos = position % 2;
			if (colorPos == 0) {
				convertView.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return convertView;

		}
		

	}
}
