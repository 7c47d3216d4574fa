/*
 * Runs the screen where a user pays the open receivables of the current account: it shows the
 * bill-to address and invoice total, lets the user pick a payment type and add an overpayment, and
 * then records and sends the payment. onCreate opens the databases, loads preferences and the
 * account, and builds the views, in that order because each step uses what the one before it
 * loaded. Submitting goes through validation, a confirm dialog and an optional SignatureCapture
 * round trip before submitPayment runs. A credit card goes through CreditCardPayment first, and
 * its result re-enters the confirm step. The selectedPayment label, the card fields and
 * signatureData are shared between these callbacks.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.DailyOrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.objects.Payment;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.DailyOrderSummaryDb;
import com.talrorel.orderEntry.sidWainer.util.MobilePaymentHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OpenReceivableDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Two listeners drive the screen: a checked change in the payment RadioGroup sets selectedPayment
 * and the visible input layout, and text changes in the overpayment field recalculate the
 * displayed total.
 */
public class PayInvoiceSummary extends TrackedActivity  implements RadioGroup.OnCheckedChangeListener, TextWatcher {

	private static final String LOG_TAG = "PayInvoiceSummary";
	private Account account;
	private TextView totalPayment, invoiceTotal;
	private RadioButton onAccountRadio, offlineRadio, offlineRadioButton, cashRadio, checkRadio, creditCardRadio;
	private RadioGroup paymentSegment;
	private RelativeLayout checkLayout, creditCardLayout, cashLayout, onAccountLayout;
	private EditText cardNumber, checkNumber, cvv2, overPayment;
	private Spinner cardTypeSpinner, expireMonth, expireYear;
	private AccountDb mDb;
	private MyPreferences myPreferences;
	private OpenReceivableDb openReceivableDb;
	private MobilePaymentHeaderDb paymentHeaderDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	/**
	 * US symbols keep the decimal separator a period, so the formatted totals can be parsed back
	 * with Double.valueOf in submitPayment and updateDailySalesSummary; for example 105.5 formats
	 * as "105.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell a
	 * signature result from a card result.
	 */
	private static final int SIGNATURE_CAPTURE = 3;
	private static final int CREDIT_PAYMENT = 4;
	private TextView checkNumberText;

	private String serviceUrl="";
	private String sessionId="";
	private String signatureData="";
	/**
	 * Holds the invoice total string read from the open receivables; it is shown in invoiceTotal
	 * and must parse as a number because later totals add to it.
	 */
	private String paymentAmount = "0.00";

	/**
	 * One of "Cash", "Check", "Credit Card", "On Account" or "Offline Payment" once set; the
	 * submit handler treats an empty value as no selection.
	 */
	private String selectedPayment = "";
	/**
	 * These card fields are filled only from a successful CreditCardPayment result and are read
	 * only when the selection is "Credit Card".
	 */
	private String cardType = "";
	private String last4Digits = "";
	private String expDate = "";
	private String cCardRefId = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		if (S2kUtility.getAppType(this.getBaseContext()).equalsIgnoreCase("POS"))
			S2kUtility.showAsPopup(PayInvoiceSummary.this, Gravity.RIGHT);

		if(getResources().getBoolean(R.bool.portrait_only)){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		} 
		
		setContentView(R.layout.open_invoice_summary);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.open_invoice_summary_title);

		// openDatabases must come first, because getPreferences loads the account through mDb;
		// viewSetup reads both the account and openReceivableDb; displayPaymentInfo registers the
		// group listener only after viewSetup has found paymentSegment.
		openDatabases();

		getPreferences(this);

		viewSetup();
		displayBillto();
		displayPaymentInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.open_invoice_summary, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		switch (item.getItemId()){
		// Check and offline payments need a non-blank number in the shared checkNumber field, with
		// the alert worded for each. Returning false after an alert leaves the screen unchanged so
		// the user can correct the input.
		case R.id.submitPayment:
			if(selectedPayment.trim().equalsIgnoreCase("Check")||selectedPayment.trim().equalsIgnoreCase("Offline Payment")){
				if(checkNumber.getText().toString().trim().equals("")){
					if(selectedPayment.trim().equalsIgnoreCase("Check")){
						builder.setMessage("Check number is required").setPositiveButton("OK", null);
					} else{
						builder.setMessage("Reference number is required").setPositiveButton("OK", null);
					}
					AlertDialog alert = builder.create();
					alert.show();
					checkNumber.requestFocus();
					return false;
				} else{
					paymentConfirmMessage();
					return true;
				}
			}else if(selectedPayment.trim().equalsIgnoreCase("") || 
					(selectedPayment.trim().equalsIgnoreCase("Credit Card") && myPreferences.getUserType().trim().equalsIgnoreCase("C"))){
				builder.setMessage("Please select a payment type.").setPositiveButton("OK", null);
				AlertDialog alert = builder.create();
				alert.show();
				return false;
			}else{
				paymentConfirmMessage();
				return true;
			}
	
		// The Up button closes the screen without setting a result, so the caller sees a cancel.
		case android.R.id.home:
	    	finish();
	        return true;
		}

		return super.onOptionsItemSelected(item);
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode){
		// Only an OK result stores the signature and submits; a cancelled capture leaves the
		// payment unsubmitted and the screen open.
		case SIGNATURE_CAPTURE:
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				signatureData = extras.getString("signatureData");	
				submitPayment();
			}
			break;
		case CREDIT_PAYMENT:
			if (resultCode == Activity.RESULT_OK) {
				Bundle extras = data.getExtras();
				cardType = extras.getString("cardType", "");
				last4Digits = extras.getString("last4Digits", "");
				expDate = extras.getString("expDate", "");
				cCardRefId = extras.getString("cCardRefId", "");

				// Card details are in hand at this point, so the flow goes straight to the confirm
				// dialog without another menu press.
				paymentConfirmMessage();
			} else {
				// On a failed or cancelled card entry, non-customer users fall back to Cash, which
				// fires onCheckedChanged and clears the inputs; customer users have only the card
				// button unchecked.
				Log.v(LOG_TAG, "RESULT ERROR");
				Boolean isCustomer = myPreferences.getUserType().trim().equalsIgnoreCase("C");
				
				if(!isCustomer){
					cashRadio.setChecked(true);
				}else{
					creditCardRadio.setChecked(false);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// Closing after super.onDestroy pairs with openDatabases in onCreate; every handle opened
		// there is closed here.
		closeDatabases();
	}

	private void openDatabases() {
		mDb						= new AccountDb(getBaseContext());
		mDb.open();
		openReceivableDb 		= new OpenReceivableDb(getBaseContext());
		openReceivableDb.open();
		paymentHeaderDb			= new MobilePaymentHeaderDb(getBaseContext());
		paymentHeaderDb.open();
		dailyOrderSummaryDb     = new DailyOrderSummaryDb(getBaseContext());
		dailyOrderSummaryDb.open();
	}

	private void closeDatabases() {
		mDb.close();
		openReceivableDb.close();
		paymentHeaderDb.close();
		dailyOrderSummaryDb.close();
	}

	private void getPreferences(Context ctx) {
		myPreferences = new MyPreferences(ctx);
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		// The account is resolved through mDb, so the databases must already be open when this
		// runs.
		account = S2kUtility.getAccount(ctx, mDb);
	}

	private void displayBillto() {
		TextView billto_account = (TextView)findViewById(R.id.account);
		TextView billto_name = (TextView)findViewById(R.id.bname);
		TextView billto_addr1 = (TextView)findViewById(R.id.baddr1);
		TextView billto_addr2 = (TextView)findViewById(R.id.baddr2);
		TextView billto_addr3 = (TextView)findViewById(R.id.baddr3);
		TextView billto_city = (TextView)findViewById(R.id.bcity);
		TextView billto_state = (TextView)findViewById(R.id.bstate);
		TextView billto_zip = (TextView)findViewById(R.id.bzip);
		TextView billto_country = (TextView)findViewById(R.id.bcountry);

		billto_account.setText(account.getCustomer());
		billto_name.setText(account.getCname());
		billto_addr1.setText(account.getCaddress1());
		billto_addr2.setText(account.getCaddress2());
		billto_addr3.setText(account.getCaddress3());
		billto_city.setText(account.getCcity());
		billto_state.setText(account.getCstate());
		billto_zip.setText(account.getCzip());
		billto_country.setText(account.getCcountry());
	}

	private void viewSetup(){

		paymentSegment = (RadioGroup)findViewById(R.id.paymentSegment);
		creditCardLayout = (RelativeLayout)findViewById(R.id.creditCardView);
		checkLayout = (RelativeLayout)findViewById(R.id.checkView);
		cashLayout = (RelativeLayout)findViewById(R.id.cashView);
		onAccountLayout = (RelativeLayout) findViewById(R.id.onAccountView);

		cardTypeSpinner = (Spinner)findViewById(R.id.cardType);
		cardNumber = (EditText)findViewById(R.id.cardNumber);
		expireMonth = (Spinner)findViewById(R.id.expiryMonth);
		expireYear = (Spinner)findViewById(R.id.expiryYear);
		cvv2 = (EditText)findViewById(R.id.securityCode);
		checkNumber = (EditText)findViewById(R.id.checkNumber);
		checkNumberText = (TextView) findViewById(R.id.checkNumberTextView);

		cashRadio = (RadioButton)findViewById(R.id.Cash);
		onAccountRadio = (RadioButton)findViewById(R.id.onAccount);
		checkRadio = (RadioButton)findViewById(R.id.Check);
		creditCardRadio = (RadioButton)findViewById(R.id.CreditCard);
		offlineRadio = (RadioButton)findViewById(R.id.offlinePayment);

		overPayment = (EditText) findViewById(R.id.overPayment);
		totalPayment = (TextView) findViewById(R.id.totalPayment);
		invoiceTotal = (TextView) findViewById(R.id.invPayment);
		// getPaymentTotal supplies the sum owed for this account as a string; invoiceTotal keeps
		// it and is later parsed with Double.valueOf.
		paymentAmount = openReceivableDb.getPaymentTotal(account);

		
		invoiceTotal.setText(paymentAmount);

		overPayment.addTextChangedListener(this);

		// Customer users ("C") start on "Credit Card" and cannot see On Account or Offline. Other
		// users start on Cash with the card button hidden. Checking Cash here happens before
		// displayPaymentInfo registers the group listener, so onCheckedChanged does not run and
		// the cash layout is set explicitly below.
		Boolean isCustomer = myPreferences.getUserType().trim().equalsIgnoreCase("C");

		if(isCustomer){
			selectedPayment = "Credit Card";
			onAccountRadio.setVisibility(View.GONE);
			offlineRadio.setVisibility(View.GONE);
		}else{
			selectedPayment = "Cash";
			onAccountRadio.setVisibility(View.VISIBLE);
			offlineRadio.setVisibility(View.VISIBLE);
			creditCardRadio.setVisibility(View.GONE);
			cashRadio.setChecked(true);
		}

		hidePaymentLayout(cashLayout);
		
		// A click listener, unlike the checked-change listener, fires even when the card button is
		// already checked, so each tap reopens the card entry screen.
		creditCardRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayCreditCardPayment();
			}
		});  

		// The overpayment field is still empty at this point, so the first total equals the
		// invoice total; for example an invoice total of "150.00" with no overpayment shows
		// "150.00".
		String overPaymentAmount = overPayment.getText().toString().trim();

		double overPayDouble = 0.0;

		if(!overPaymentAmount.isEmpty()){
			overPayDouble = Double.valueOf(overPaymentAmount);
		}
		double totalPaymentAmount = overPayDouble+ Double.valueOf(invoiceTotal.getText().toString());

		totalPayment.setText(df.format(totalPaymentAmount));
	}

	private void displayPaymentInfo(){

		// These settings are read but the on-account option is always hidden and the offline button always made invisible
		account.getExclTerms().trim().equals("Y");
		boolean allowCreditCard = getResources().getString(R.string.allowCreditCard).equalsIgnoreCase("True");
		getResources().getString(R.string.OfflinePayment).equalsIgnoreCase("True");

		paymentSegment.findViewById(R.id.onAccount).setVisibility(View.GONE);

		if(!allowCreditCard){
			paymentSegment.findViewById(R.id.CreditCard).setVisibility(View.GONE);		 		 
		}

		offlineRadioButton = (RadioButton) findViewById(R.id.offlinePayment);
		offlineRadioButton.setVisibility(View.INVISIBLE);

		paymentSegment.setOnCheckedChangeListener(this);
	}

	/**
	 * Asks for confirmation before submitting. Non-card payments submit at once unless the
	 * preference asks for a signature. Card payments always collect a signature first, and
	 * submitPayment then runs from onActivityResult. Cancel does nothing, so the selection and
	 * card data stay for another try.
	 */
	private void paymentConfirmMessage(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Payment will be submitted for processing. Please confirm?")
		.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				if(!selectedPayment.equals("Credit Card")){
					if(!myPreferences.isAskCRSignature()){
						submitPayment();
					}
					else{
						Intent i = new Intent(PayInvoiceSummary.this, SignatureCapture.class);
						startActivityForResult(i, SIGNATURE_CAPTURE);
					}
				}else{
					Intent i = new Intent(PayInvoiceSummary.this, SignatureCapture.class);
					startActivityForResult(i, SIGNATURE_CAPTURE);
				}
			}

		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which) {

			}

		});

		AlertDialog alert = builder.create();
		alert.show();

	}
	/**
	 * Builds the payment from the account, the user and the displayed total, so any overpayment is
	 * included. Card payments are stored as type "CCard" with only the last four digits; every
	 * other type keeps its label and the check or reference text, which resetRequirement leaves
	 * empty for Cash and On Account.
	 */
	private void submitPayment(){
		Payment payment = new Payment();
		payment.setCompany(account.getCompany());
		payment.setCustomer(account.getCustomer());
		payment.setShipto(account.getShipto());
		payment.setUserId(myPreferences.getUserId());
		payment.setPaymentTotal(totalPayment.getText().toString().trim());
		payment.setSignature(signatureData.trim());
		if(selectedPayment.equalsIgnoreCase("Credit Card")){
			payment.setPaymentType("CCard");
			payment.setCardType(cardType);
			payment.setCardNumber(last4Digits);
			payment.setExpiryDate(expDate);
		}
		else{
			payment.setPaymentType(selectedPayment);
			payment.setCheckNumber(checkNumber.getText().toString().trim());
		}

		Gson gson = new Gson();
		// The same detail list is serialized into the payment and then passed to updateInvoices,
		// so the invoices recorded with the payment are the ones updated.
		ArrayList<OpenAR> detailList = openReceivableDb.getDetails(account);
		String details = gson.toJson(detailList);
		Log.v(LOG_TAG, details);
		payment.setDetailInformation(details.trim());

		String batchId = "";
		// Only card payments get a batch id, the card reference; for other types the id stays
		// empty and is returned to the caller that way.
		if(selectedPayment.equalsIgnoreCase("Credit Card")){
			batchId = cCardRefId;
			payment.setBatchId(batchId);
			paymentHeaderDb.submitPayment(payment, true);
		} else {
			paymentHeaderDb.submitPayment(payment, false);
		}

		// Local writes come first (payment header, then invoices); the send is then started with
		// the stored service URL and session.
		openReceivableDb.updateInvoices(detailList);

		S2kUtility.sendPaymentsNow(PayInvoiceSummary.this, serviceUrl, sessionId);

		updateDailySalesSummary(payment);

		// The result bundle gives the calling activity the status, job type, company, customer and
		// batch id of the payment just made.
		Bundle bundle = new Bundle();
		bundle.putString("statusCode", "PaymentComplete");
		bundle.putString("jobType", "paymentReceipt");
		bundle.putString("company", payment.getCompany());
		bundle.putString("customerId", payment.getCustomer()); 
		bundle.putString("batchId", batchId);

		Intent result = new Intent();
		result.putExtras(bundle);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	/**
	 * Each branch sets the label, clears any entered data, then shows the matching layout. The
	 * label must be set before hidePaymentLayout, because that method reads it to choose the field
	 * length and caption. Check and Offline Payment share the check layout.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {


		if(checkedId == R.id.Cash){
			selectedPayment = "Cash";
			resetRequirement();
			hidePaymentLayout(cashLayout);

		} else if(checkedId == R.id.Check){
			selectedPayment = "Check";
			resetRequirement();
			checkNumber.requestFocus();
			hidePaymentLayout(checkLayout);
		}else if(checkedId == R.id.CreditCard){
			selectedPayment = "Credit Card";
			resetRequirement();
			cardNumber.requestFocus();
			hidePaymentLayout(creditCardLayout);
		}else if(checkedId == R.id.onAccount){
			Log.v(LOG_TAG, "on account no mcr");
			selectedPayment = "On Account";
			resetRequirement();
			hidePaymentLayout(onAccountLayout);
		}else if(checkedId == R.id.offlinePayment){

			selectedPayment = "Offline Payment";

			resetRequirement();
			checkNumber.requestFocus();
			hidePaymentLayout(checkLayout);
		}
	}

	/**
	 * Clears every card and check input and puts each spinner back to its first entry, so nothing
	 * typed for one payment type carries over to another.
	 */
	private void resetRequirement(){
		cardNumber.setText("");
		checkNumber.setText("");
		cvv2.setText("");
		cardTypeSpinner.setSelection(0);
		expireMonth.setSelection(0);
		expireYear.setSelection(0);
	}

	/**
	 * Despite its name, this shows one layout: only the check and on-account layouts are ever made
	 * visible, while cash and credit card leave all four invisible. setFilters replaces the whole
	 * filter array, so switching between Check and Offline changes the limit from 20 to 10
	 * characters or back.
	 */
	private void hidePaymentLayout(RelativeLayout layout){

		if(layout.equals(cashLayout)){

			cashLayout.setVisibility(View.INVISIBLE);
			checkLayout.setVisibility(View.INVISIBLE);
			creditCardLayout.setVisibility(View.INVISIBLE);
			onAccountLayout.setVisibility(View.INVISIBLE);
		}else if(layout.equals(checkLayout)){

			checkLayout.setVisibility(View.VISIBLE);
			cashLayout.setVisibility(View.INVISIBLE);
			creditCardLayout.setVisibility(View.INVISIBLE);
			onAccountLayout.setVisibility(View.INVISIBLE);
			
			if(selectedPayment.trim().equalsIgnoreCase("Offline Payment")){
				InputFilter.LengthFilter offlineFilter = new InputFilter.LengthFilter(20);
				checkNumber.setFilters(new InputFilter[] { offlineFilter });
				checkNumberText.setText("Reference No");
			}else{
				InputFilter.LengthFilter checkFilter = new InputFilter.LengthFilter(10);
				checkNumber.setFilters(new InputFilter[] { checkFilter });
				checkNumberText.setText("Check Number");
			}
		}else if(layout.equals(creditCardLayout)){

			creditCardLayout.setVisibility(View.INVISIBLE);
			cashLayout.setVisibility(View.INVISIBLE);
			checkLayout.setVisibility(View.INVISIBLE);
			onAccountLayout.setVisibility(View.INVISIBLE);
		}else if(layout.equals(onAccountLayout)){
			onAccountLayout.setVisibility(View.VISIBLE);
			cashLayout.setVisibility(View.INVISIBLE);
			checkLayout.setVisibility(View.INVISIBLE);
			creditCardLayout.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Records the payment in today's daily summary under its stored type. Card payments arrive as
	 * "CCard", which the last branch also matches. Offline payments set only an order total, with
	 * no collected amount, and "On Account" matches no branch, so only the date and type are set.
	 */
	private void updateDailySalesSummary(Payment payment){
		
		String currentDate = getCurrentDate("yyyyMMdd");
		DailyOrderSummary orderSummary = new DailyOrderSummary();

		orderSummary.setDate(currentDate);
		orderSummary.setPaymentType(payment.getPaymentType());

		if(orderSummary.getPaymentType().equalsIgnoreCase("Cash")){
			orderSummary.setOrderCashTotal(Double.valueOf(payment.getPaymentTotal()));
			orderSummary.setCollectedCash(Double.valueOf(payment.getPaymentTotal()));
		}else if(orderSummary.getPaymentType().equalsIgnoreCase("Check")){
			orderSummary.setOrderCheckTotal(Double.valueOf(payment.getPaymentTotal()));
			orderSummary.setCollectedCheck(Double.valueOf(payment.getPaymentTotal()));
		}else if(orderSummary.getPaymentType().equalsIgnoreCase("Offline Payment")){
			orderSummary.setOrderOfflinePaymentTotal(Double.valueOf(payment.getPaymentTotal()));
		}else if(orderSummary.getPaymentType().equalsIgnoreCase("Credit Card")||orderSummary.getPaymentType().equalsIgnoreCase("CCard")){
			orderSummary.setOrderCreditTotal(Double.valueOf(payment.getPaymentTotal()));
			orderSummary.setCollectedCredit(Double.valueOf(payment.getPaymentTotal()));
		}

		dailyOrderSummaryDb.updateOrderSummary(orderSummary);
	}

	/**
	 * Formats the current system time in the given pattern with US locale; "yyyyMMdd" gives an
	 * eight-digit year, month and day string.
	 */
	private String getCurrentDate(String format){
		
		SimpleDateFormat outputFormat = new SimpleDateFormat(format, Locale.US);
		
		long dateNow = System.currentTimeMillis();
		String value = outputFormat.format(dateNow);
		return value;
	}

	public void checkButtonClick(View v) {

	}

	private void displayCreditCardPayment(){

		// The balance passed is the invoice total alone, not the displayed total with overpayment;
		// ARPayment marks the request as a receivables payment.
		Intent creditCard = new Intent(PayInvoiceSummary.this, CreditCardPayment.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("balance", invoiceTotal.getText().toString());
		bundle.putBoolean("ARPayment", true);
		creditCard.putExtras(bundle);
		startActivityForResult(creditCard, CREDIT_PAYMENT);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Recomputes the total on every edit. An empty field or a lone "." counts as zero so that
	 * partial input like "." does not reach Double.valueOf; anything else is parsed as is. For
	 * example, an invoice total of "100.00" with "5.5" typed shows "105.50".
	 */
	public void afterTextChanged(Editable s) {

		String overPaymentAmount = s.toString().trim();

		double overPayDouble = 0.0;

		if(!overPaymentAmount.isEmpty() && !overPaymentAmount.trim().equals(".")){
			overPayDouble = Double.valueOf(overPaymentAmount);
		}

		double totalPaymentAmount = overPayDouble+ Double.valueOf(invoiceTotal.getText().toString());

		totalPayment.setText(df.format(totalPaymentAmount));

	}
}
