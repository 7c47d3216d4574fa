/*
 * Android screen that takes a cash tender against a balance passed in the launching intent, shows
 * the change due as the user types, and on submit records a cash deposit, adds the amount to the
 * day's cash summary and may open a cash drawer. onCreate reads the extras, wires the views and
 * opens three databases that onDestroy closes. The text watcher and the overpay switch listener
 * both recompute the change from the tender field and the balance. Submitting runs
 * checkButtonOnClick, then submitCashPayment, then updateDailySalesSummary, then the background
 * drawer task, and then the screen finishes.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.DailyOrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.DailyOrderSummaryDb;
import com.talrorel.orderEntry.sidWainer.util.DepositDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.StarPrinterUtility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CashPayment extends TrackedActivity implements TextWatcher, CompoundButton.OnCheckedChangeListener, View.OnKeyListener {

    /**
     * Amount owed, parsed from the "balance" extra; every change calculation subtracts it from the
     * tender.
     */
    private double balance;
    private DepositDb depositDb;
    private Switch overPaySwitch;
    private TextView balanceDue,changeAmt;
    private EditText tenderAmt;
    private TextView validationMsg;
    private AccountDb accountDb;
    private DailyOrderSummaryDb dailyOrderSummaryDb;
    /**
     * US symbols keep "." as the decimal separator, so the change text written here can be read
     * back with Double.parseDouble in submitCashPayment; for example, 7.5 becomes "7.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    private MyPreferences myPreferences;
    private Button doneBtn;
    /**
     * When true, the deposit is filed under PODOrderNo instead of the fixed cart id.
     */
    private boolean POD;
    private String PODOrderNo;
    private boolean useCashDrawer;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_payment);
		
	    myPreferences = new MyPreferences(this); 
		 Bundle extras = getIntent().getExtras();
		 // Expects a non-null extras bundle holding "balance" as a numeric string; otherwise
		 // parsing throws.
		 balance = Double.parseDouble(extras.getString("balance"));

		 POD = extras.getBoolean("POD", false);

		 if (POD) {
			 PODOrderNo = extras.getString("PODOrderNo");
		 }
		// The drawer is enabled only when this string resource equals "True", ignoring case.
		useCashDrawer = getResources().getString(R.string.useCashDrawer).equalsIgnoreCase("True");

		 viewSetup();
         openDatabases();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the three databases opened in onCreate.
        closeDatabases();
    }

    private void viewSetup() {
		balanceDue = (TextView) findViewById(R.id.balanceDue);
		tenderAmt = (EditText)findViewById(R.id.tenderAmt);
        changeAmt = (TextView)findViewById(R.id.change);
		doneBtn = (Button) findViewById(R.id.submit);
		
		tenderAmt.addTextChangedListener(this);
		   
 		validationMsg = (TextView) findViewById(R.id.validationMsg);
		validationMsg.setVisibility(View.INVISIBLE);
        balanceDue.setText("$" + df.format(balance));
		
		overPaySwitch = (Switch) findViewById(R.id.overPay);
		overPaySwitch.setOnCheckedChangeListener(this);
		tenderAmt.setOnKeyListener(this);
	}
	

	/**
	 * Acts on the submit and cancel views by id; onKey also reaches the submit branch through
	 * doneBtn.performClick.
	 */
	public void checkButtonOnClick(View view){

		switch (view.getId()) {
		case R.id.submit:
			// An empty tender, or a lone "." or "-", keeps the screen open with the message;
			// afterTextChanged hides it again on the next edit.
			if (tenderAmt.getText().toString().trim().isEmpty()
					|| tenderAmt.getText().toString().trim().equals(".")
					|| tenderAmt.getText().toString().trim().equals("-")) {
				validationMsg.setVisibility(View.VISIBLE);
			} else {
				submitCashPayment();
				// Runs even when submitCashPayment returns early on a zero amount, so the screen
				// closes either way.
				finish();
			}
			break;

		case R.id.cancel:
			finish();
			break;
		}
	}


	@Override
	public void afterTextChanged(Editable arg0) {
		validationMsg.setVisibility(View.INVISIBLE);
		// With overpay on, the change is forced to 0.00 and the whole tender is kept.
		if (overPaySwitch.isChecked()) {
			changeAmt.setText(df.format(0));
		} else {
			if (!tenderAmt.getText().toString().trim().isEmpty()) {
				if (!tenderAmt.getText().toString().trim().equals(".") && !tenderAmt.getText().toString().trim().equals("-") ) {
					// Example: tender "20" with balance 12.5 gives change 7.50, while tender "10"
					// gives -2.5, which is shown as 0.00.
					double change = Double.valueOf(tenderAmt.getText().toString().trim()) - balance;
					if (change > 0) {
						changeAmt.setText(df.format(change));
					} else {
						changeAmt.setText(df.format(0));
					}
				}
			} else {
				changeAmt.setText(df.format(0));
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

    @Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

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

    private void submitCashPayment() {
		// The customer, company and ship-to fields of the deposit come from this account.
		Account account = S2kUtility.getAccount(this, accountDb);
		
		Deposit cashPayment = new Deposit();
		
		cashPayment.setCompany(account.getCompany());
		cashPayment.setCustomer(account.getCustomer());
		cashPayment.setShipto(account.getShipto());
		cashPayment.setPaymentType("Cash");
		cashPayment.setDisplayPayment("Cash");
		
		if (POD) {
			cashPayment.setCartId(PODOrderNo);
		} else {
			cashPayment.setCartId("@S2kShoppingCart");
		}
		// amount kept is what was tendered minus the change handed back
		final double tenderedAmount = Double.parseDouble(tenderAmt.getText().toString().trim()) - Double.parseDouble(changeAmt.getText().toString().trim());
		// A zero amount writes no deposit and no summary and opens no drawer.
		if (tenderedAmount == 0.00){return;}
		cashPayment.setTenderAmt(tenderedAmount);
		
		depositDb.submitPayment(cashPayment);
        updateDailySalesSummary(tenderedAmount);
        // The drawer opens only when the resource flag is set and a POS printer port name is
        // saved.
        if (useCashDrawer && !myPreferences.getPosPrinterPortName().trim().isEmpty())
            new OpenCashDrawerAsyncTask().execute();
	}

	private void updateDailySalesSummary(final double tenderAmount) {
		// The summary record carries only the date key, the payment type and this cash amount, and
		// is handed to updateOrderSummary.
		String date = S2kUtility.generateDailySummaryDate();
		DailyOrderSummary dailyOrderSummary = new DailyOrderSummary();
		dailyOrderSummary.setDate(date);
		dailyOrderSummary.setPaymentType("Cash");
		dailyOrderSummary.setOrderCashTotal(tenderAmount);
		dailyOrderSummaryDb.updateOrderSummary(dailyOrderSummary);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			changeAmt.setText(df.format(0));
		} else {
			if (!tenderAmt.getText().toString().trim().isEmpty()) {
				if (!tenderAmt.getText().toString().trim().equals(".") && !tenderAmt.getText().toString().trim().equals("-")) {
					double change = Double.valueOf(tenderAmt.getText().toString().trim()) - balance;
					if (change > 0) {
						changeAmt.setText(df.format(change));
					} else {
						changeAmt.setText(df.format(0));
					}
				}
			} else {
				changeAmt.setText(df.format(0));
			}
		}
		
	}

	@Override
	public boolean onKey(View v, int actionId, KeyEvent event) {
		// Enter on key-down submits the payment. Holding Shift skips it, and returning false lets
		// the key reach the field.
		if (actionId == EditorInfo.IME_ACTION_DONE ||
				actionId == EditorInfo.IME_ACTION_SEARCH ||
				(event.getAction() == KeyEvent.ACTION_DOWN &&
						event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			if (!event.isShiftPressed()) {
				doneBtn.performClick();
				// Returning true consumes the key once the submit has been triggered.
				return true;
			}
		}
		return false; 
	}

    /**
     * Runs the drawer command off the UI thread. It builds the command bytes in a list, converts
     * them to a byte array and sends them to a Bluetooth port.
     */
    public class OpenCashDrawerAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<Byte> byteList = new ArrayList<Byte>();
            MyPreferences myPreferences = new MyPreferences(CashPayment.this);
            // The port is named "BT:" followed by the MAC address stored in preferences.
            final String portName = "BT:" + myPreferences.getPosPrinterMacAddress();
            final String portSettings = ZebraPrinterActivity.getPortSettingsOption(portName, false);
            StarPrinterUtility.OpenCashDrawerCommand(byteList, myPreferences, "Cash");
            ZebraPrinterActivity.startPOSOpenCashDrawerJob(portSettings, portName, ZebraPrinterActivity.convertFromListByteArrayTobyteArray(byteList), CashPayment.this);
            return null;
        }
    }
}
