/*
 * Records a check or other offline payment for the current account. The launching intent supplies
 * the balance as a string, the payment type and an optional POD flag with an order number. Submit
 * checks that a tender amount and a check or reference number are present. It then writes a
 * Deposit and adds the amount to the daily order summary under the check or offline total before
 * finishing. Enter on the check-number field clicks the submit button, and any text edit hides the
 * validation message.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.DailyOrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.DailyOrderSummaryDb;
import com.talrorel.orderEntry.sidWainer.util.DepositDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.DecimalFormat;

public class CheckPayment extends TrackedActivity implements TextWatcher,
		OnKeyListener {
	private AccountDb accountDb;
	private DepositDb depositDb;
	private DailyOrderSummaryDb dailyOrderSummaryDb;

	private TextView title;
	private TextView balanceDue;
	private EditText tenderAmt;
	private EditText checkNumber;

	private TextView checkNumberText;

	private Button doneBtn;
	private TextView validationMsg;
	private double balance;
	private String paymentType;
	/**
	 * When POD is set, the deposit's cart id is PODOrderNo; otherwise a fixed cart id is used.
	 */
	private boolean POD;
	private String PODOrderNo;

	// format with two decimals
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_payment);

		// get passed variables
		Bundle extras = getIntent().getExtras();

		// parseDouble throws if the balance extra is missing or not numeric.
		balance = Double.parseDouble(extras.getString("balance"));
		paymentType = extras.getString("paymentType");
		POD = extras.getBoolean("POD", false);
		if (POD) {
			PODOrderNo = extras.getString("PODOrderNo");
		}

		viewSetup();
		openDatabases();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabases();
	}

	private void viewSetup() {

		// hook up views, set up actions
		title = (TextView) findViewById(R.id.title);
		balanceDue = (TextView) findViewById(R.id.balanceDue);
		tenderAmt = (EditText) findViewById(R.id.tenderAmt);
		// The tender amount starts at the full balance, e.g. 45.5 shown as "45.50".
		tenderAmt.setText(df.format(balance));

		doneBtn = (Button) findViewById(R.id.submit);
		validationMsg = (TextView) findViewById(R.id.validationMsg);
		validationMsg.setVisibility(View.INVISIBLE);
		checkNumberText = (TextView) findViewById(R.id.checkNumberText);
		checkNumber = (EditText) findViewById(R.id.checkNumber);

		balanceDue.setText("$" + df.format(balance));

		// Focus goes to the number field, because the amount is already filled in.
		checkNumber.requestFocus();

		// Any type other than "Check" (any case) is treated as an offline payment, here and when
		// saving.
		if (paymentType.equalsIgnoreCase("Check")) {
			title.setText("Check Payment");
			checkNumberText.setText("Check No");

		} else {
			title.setText("Offline Payment");

			checkNumberText.setText("Ref No");
		}

		tenderAmt.addTextChangedListener(this);
		checkNumber.addTextChangedListener(this);
		checkNumber.setOnKeyListener(this);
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

	public void checkButtonOnClick(View view) {
		// Perform action on clicks
		int id = view.getId();

		// The amount test rejects only blank text, a lone "." and a lone "-".
		if (id == R.id.submit) {
			// Make sure tender amount not empty, nor a lone "." or "-"
			if (tenderAmt.getText().toString().trim().isEmpty()
					|| tenderAmt.getText().toString().trim().equals(".")
					|| tenderAmt.getText().toString().trim().equals("-")) {
				tenderAmt.requestFocus();
				String errorMsg = "Tender amount is required";
				validationMsg.setText(errorMsg);
				validationMsg.setVisibility(View.VISIBLE);

			} else if (checkNumber.getText().toString().trim().isEmpty()) {
				checkNumber.requestFocus();
				if (paymentType.equalsIgnoreCase("Check")) {
					validationMsg.setText("Check number is required");
					validationMsg.setVisibility(View.VISIBLE);

				} else {
					validationMsg.setText("Reference number is required");
					validationMsg.setVisibility(View.VISIBLE);

				}
			} else {
				// Allow to submit payment
				submitCheckPayment();
				// Runs even when submitCheckPayment returned early for a zero amount.
				finish();
			}
		} else if (id == R.id.cancel) {
			finish();
		}
	}

	private void submitCheckPayment() {
		// get current account
		Account currentAccount = S2kUtility.getAccount(this, accountDb);

		// write Deposit record
		Deposit deposit = new Deposit();
		deposit.setCompany(currentAccount.getCompany());
		deposit.setCustomer(currentAccount.getCustomer());
		deposit.setShipto(currentAccount.getShipto());
		deposit.setPaymentType(paymentType);

		if (paymentType.equalsIgnoreCase("Check")) {
			deposit.setDisplayPayment(paymentType);

		} else {
			deposit.setDisplayPayment(getResources().getString(R.string.customPayment));
		}

		double tenderAmtDouble = Double
				.parseDouble(tenderAmt.getText().toString().trim().replace(',', '.'));
		// Returning here skips both the deposit write and the daily summary update.
		if (tenderAmtDouble == 0) {
			// don't enter a $0 deposit
			return;
		}
		deposit.setTenderAmt(tenderAmtDouble);

		deposit.setCheckNumber(checkNumber.getText().toString().trim());

		if (POD) {
			deposit.setCartId(PODOrderNo);
		} else {
			deposit.setCartId("@S2kShoppingCart");
		}

		depositDb.submitPayment(deposit);

		// update daily order summary table, to report sales on Check Payment
		updateDailySalesSummary(tenderAmtDouble);
	}

	private void updateDailySalesSummary(double checkTotal) {
		String createdDate = S2kUtility.generateDailySummaryDate();

		DailyOrderSummary order = new DailyOrderSummary();
		order.setDate(createdDate);
		order.setPaymentType(paymentType);
		if (paymentType.equalsIgnoreCase("Check")) {
			// Only the total matching the payment type is set, so the amount lands in either the
			// check total or the offline total.
			order.setOrderCheckTotal(checkTotal);
		} else {
			// offline payment
			order.setOrderOfflinePaymentTotal(checkTotal);
		}
		dailyOrderSummaryDb.updateOrderSummary(order);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// Any edit to either field hides an earlier validation message.
		validationMsg.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// A key-down Enter, or a key code equal to one of the two editor action constants, leads
		// to the branch below. Shift+Enter returns false, so the key is not consumed.
		if ((keyCode == EditorInfo.IME_ACTION_SEARCH)
				|| (keyCode == EditorInfo.IME_ACTION_DONE)
				|| ((event.getAction() == KeyEvent.ACTION_DOWN) && (event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			if (event.isShiftPressed()) {
				return false;
			} else {
				// perform the "OK" click
				doneBtn.performClick();
				return true;
			}
		}
		return false;
	}
}
