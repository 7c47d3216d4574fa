/*
 * Takes a gift card payment toward an amount due, which is passed in as the string extra
 * "balance". It records the payment as a GiftCard Deposit and adds it to the day's gift card
 * total. Submitting checks that the tender amount and card number are filled in, then branches on
 * the tender's sign: zero does nothing, a negative amount is checked against what has already been
 * paid on that card locally, and a positive amount is sent to MyWebService for authorization. The
 * service's reply arrives as a broadcast to MyRequestReceiver, which compares the card's Amount
 * with the earlier and current payments before saving. The receiver and the three databases are
 * set up in onCreate and released in onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.DailyOrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.DailyOrderSummaryDb;
import com.talrorel.orderEntry.sidWainer.util.DepositDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCardPayment extends TrackedActivity implements TextWatcher,
		View.OnKeyListener {
	private Account account;
	/**
	 * Amount due, parsed from the balance extra; in this class it is only displayed in balanceDue.
	 */
	private double balance;
	private EditText tenderAmt, giftCardNumber;
	private Button doneBtn;
	private TextView balanceDue, validationMsg, remainAmt, remainAmtText;
	/**
	 * PODOrderNo is read only when POD is true, and it then becomes the deposit's cart ID.
	 */
	private String sessionId, serviceURL, PODOrderNo;
	private boolean POD;
	private MyPreferences myPreferences;
	private AccountDb accountDb;
	private DepositDb depositDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;
	private MyRequestReceiver myWebRequestReceiver;
	/**
	 * Formats money with exactly two decimals, so 12.5 shows as 12.50.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Broadcast action the receiver listens for; it is read from the serviceResponse string
	 * resource in onCreate.
	 */
	private String PROCESS_RESPONSE = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_card_payment);

		// retrieve balance from the intent extras
		Bundle bundle = getIntent().getExtras();
		// The balance extra is a String, so it is parsed to a double here; "42.5" becomes 42.5.
		balance = Double.parseDouble(bundle.getString("balance"));
		POD = bundle.getBoolean("POD", false);
		if (POD)
			PODOrderNo = bundle.getString("PODOrderNo");

		myPreferences = new MyPreferences(this);
		sessionId = myPreferences.getSessionId();
		serviceURL = myPreferences.getServiceUrl();

		// Service response receiver
		PROCESS_RESPONSE = this.getBaseContext().getResources()
				.getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		myWebRequestReceiver = new MyRequestReceiver();
		// Registered as not exported, so broadcasts from other apps do not reach it; onDestroy
		// unregisters it.
		ContextCompat.registerReceiver(this, myWebRequestReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// The databases must be open before S2kUtility.getAccount reads the current account
		// through accountDb.
		openDatabases();
		account = S2kUtility.getAccount(this, accountDb);
		viewSetup();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabases();
		// Unregisters the receiver registered in onCreate, so no reply is handled after the
		// activity is destroyed.
		unregisterReceiver(myWebRequestReceiver);
	}

	private void viewSetup() {
		balanceDue = (TextView) findViewById(R.id.balanceDue);
		balanceDue.setText("$" + df.format(balance));
		tenderAmt = (EditText) findViewById(R.id.tenderAmt);
		giftCardNumber = (EditText) findViewById(R.id.giftCard);
		doneBtn = (Button) findViewById(R.id.submit);
		validationMsg = (TextView) findViewById(R.id.validationMsg);
		validationMsg.setVisibility(View.INVISIBLE);

		tenderAmt.addTextChangedListener(this);
		giftCardNumber.addTextChangedListener(this);
		remainAmtText = (TextView) findViewById(R.id.remainAmtText);
		remainAmt = (TextView) findViewById(R.id.remainAmt);
		remainAmt.setVisibility(View.INVISIBLE);
		remainAmtText.setVisibility(View.INVISIBLE);
		giftCardNumber.setOnKeyListener(this);
	}

	private void openDatabases() {
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		depositDb = new DepositDb(getBaseContext());
		depositDb.open();
		dailyOrderSummaryDb = new DailyOrderSummaryDb(getBaseContext());
		dailyOrderSummaryDb.open();
	}

	private void closeDatabases() {
		accountDb.close();
		depositDb.close();
		dailyOrderSummaryDb.close();
	}
	
	/**
	 * Hide the validation message whenever either field is edited.
	 */
	public void afterTextChanged(Editable s) {
		validationMsg.setVisibility(View.INVISIBLE);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Handles both the submit and cancel buttons by view ID. Submit checks the tender first and
	 * then the card number, and shows one message at a time.
	 */
	public void checkButtonOnClick(View view) {
		int elementId = view.getId();
		if (elementId == R.id.submit) {
			// validate tender amount field
			if (tenderAmt.getText().toString().trim().isEmpty()) {
				tenderAmt.requestFocus();
				validationMsg.setText("Tender amount is required");
				validationMsg.setVisibility(View.VISIBLE);
			}
			// validate gift card number field
			else if (giftCardNumber.getText().toString().trim().isEmpty()) {
				giftCardNumber.requestFocus();
				validationMsg.setText("Gift card number is required");
				validationMsg.setVisibility(View.VISIBLE);
			} else {
				sendGiftCardAuthRequest();
			}
		} else if (elementId == R.id.cancel) {
			finish();
		}
	}

	private void sendGiftCardAuthRequest() {
		double currentTender;
		try {
			// Parsing is separate from the empty check, so text such as "abc" reaches this catch
			// and shows the invalid-amount message.
			currentTender = Double.valueOf(tenderAmt.getText().toString()
					.trim());
		} catch (NumberFormatException e) {
			tenderAmt.requestFocus();
			validationMsg.setText("Tender amount is invalid");
			validationMsg.setVisibility(View.VISIBLE);
			return;
		}
		// A zero tender is ignored without any message and without saving a deposit.
		if (currentTender == 0)
			return;
		// A negative tender returns money to the card and never contacts the service. Earlier
		// local payments on this card for the same company, customer and ship-to must cover it:
		// with 30 already paid, a tender of -20 leaves 10 and is saved, while -40 leaves -10 and
		// shows the alert.
		if (currentTender < 0) {
			// check for enough balance locally
			double reminAmount = depositDb.getGiftCardPaidAmount(
					account.getCompany(), account.getCustomer(),
					account.getShipto(), giftCardNumber.getText().toString()
							.trim())
					+ (currentTender);
			// has enough balance
			if (reminAmount >= 0) {
				submitGiftCardPayment();
				finish();
			}
			// not enough balance
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Not enough balance")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}

		} else {
			// start service to get the remaining gift card balance
			Intent intent = new Intent(GiftCardPayment.this,
					MyWebService.class);
			// Nothing is saved for a positive tender at this point; the outcome is decided when
			// MyRequestReceiver gets the giftCardAuthorization reply.
			intent.putExtra("requestType", "giftCardAuthorization");
			intent.putExtra("requestURL", serviceURL);
			intent.putExtra("sessionId", sessionId);
			intent.putExtra("card", giftCardNumber.getText().toString().trim());
			startService(intent);
		}
	}

	private void submitGiftCardPayment() {
		Deposit deposit = new Deposit();
		deposit.setCompany(account.getCompany());
		deposit.setCustomer(account.getCustomer());
		deposit.setShipto(account.getShipto());
		deposit.setPaymentType("GiftCard");
		deposit.setDisplayPayment("GiftCard");
		// The tender is parsed again from the field, which both callers have already checked; a
		// zero amount returns before anything is saved.
		double amount = Double.valueOf(tenderAmt.getText().toString().trim());
		if(amount == 0)
			return;
		deposit.setTenderAmt(amount);
		// The gift card number is stored in the deposit's check number field.
		deposit.setCheckNumber(giftCardNumber.getText().toString().trim());
		// POD payments are attached to the POD order number; all other payments go to the fixed
		// cart ID "@S2kShoppingCart".
		if (POD)
			deposit.setCartId(PODOrderNo);
		else
			deposit.setCartId("@S2kShoppingCart");
		depositDb.submitPayment(deposit);
		// The daily summary is updated only after the deposit has been submitted, and with the
		// same tender amount.
		updateDailySalesSummary(Double.valueOf(tenderAmt.getText().toString()
				.trim()));
	}

	// To track sales info daily, keep updating daily sales account summary
	// table whenever gift card payments are submitted
	private void updateDailySalesSummary(double orderGiftCardTotal) {
		// Each call carries only this payment's amount, tagged with the summary date from
		// S2kUtility and the GiftCard payment type.
		String date = S2kUtility.generateDailySummaryDate();
		DailyOrderSummary dailyOrderSummary = new DailyOrderSummary();
		dailyOrderSummary.setDate(date);
		dailyOrderSummary.setPaymentType("GiftCard");
		dailyOrderSummary.setOrderGiftCardTotal(orderGiftCardTotal);
		dailyOrderSummaryDb.updateOrderSummary(dailyOrderSummary);
	}

	/**
	 * Identify click event on Done button of keyboard
	 */
	public boolean onKey(View arg0, int keyCode, KeyEvent event) {
		// Check if the event is the "Done" button, ignoring shift+enter
		if ((keyCode == EditorInfo.IME_ACTION_DONE
				|| keyCode == EditorInfo.IME_ACTION_SEARCH
				|| ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
				&& !event.isShiftPressed()) {
			// Pressing Enter without Shift on the card field acts like tapping the submit button.
			doneBtn.performClick();
			return true;
		}
		return false;
	}

	// Response receiver
	private class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType;

			// Every reply broadcast on PROCESS_RESPONSE arrives here, but only
			// giftCardAuthorization replies are acted on.
			requestType = intent.getStringExtra("requestType");
			String result = intent.getStringExtra("response");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					GiftCardPayment.this);
			if (requestType.trim().equalsIgnoreCase(
					"giftCardAuthorization")) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					boolean success = jsonObject.getBoolean("success");

					// success
					if (success) {
						// check for enough remaining balance
						double reminAmount = jsonObject.getDouble("Amount")
								- depositDb
										.getGiftCardPaidAmount(
												account.getCompany(),
												account.getCustomer(),
												account.getShipto(),
												giftCardNumber.getText()
														.toString().trim())
								- Double.valueOf(tenderAmt.getText().toString()
										.trim());
						// has enough balance
						if (reminAmount >= 0) {
							// Reached when the card's Amount minus earlier local payments on the
							// card minus the tender is not negative. For example, Amount 50, paid
							// 20 and tender 25 leave 5, so the payment is saved, while a tender of
							// 40 leaves -10.
							submitGiftCardPayment();
							finish();
						}
						// not enough balance
						else {
							// On a shortfall, the card's full Amount from the reply is shown, not
							// the remaining difference.
							double giftCardAmt = jsonObject
									.getDouble("Amount");
							remainAmt.setText("$" + df.format(giftCardAmt));
							remainAmt.setVisibility(View.VISIBLE);
							remainAmtText.setVisibility(View.VISIBLE);
							builder.setMessage("Not enough balance")
									.setPositiveButton("Ok",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
					// no success
					else {
						// A failed reply is still read for Amount, which is displayed before the
						// invalid-card alert.
						double giftCardAmt = jsonObject.getDouble("Amount");
						remainAmt.setText("$" + df.format(giftCardAmt));
						remainAmt.setVisibility(View.VISIBLE);
						remainAmtText.setVisibility(View.VISIBLE);
						builder.setMessage("Invalid gift card number")
								.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				} catch (JSONException e) {
					// A malformed reply only logs the stack trace; the user sees no message and
					// stays on this screen.
					e.printStackTrace();
				}
			}
		}
	}
}
