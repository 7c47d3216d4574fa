/*
 * Shows one open receivable record, either an invoice or a credit memo with a negative due amount,
 * for the current account, and lets the user record a payment against it, email the invoice or
 * open the order's detail screen. onCreate reads the invoice number, file sequence and invoice
 * date from the launching intent, opens three database helpers, loads the account, then
 * displayInformation loads the OpenAR record and fills the views. The pay-full menu item and the
 * enter key in the amount field both end in a click on payNow, handled by checkButtonClick, which
 * stores the amount through OpenReceivableDb.payNow and finishes with RESULT_OK. The databases
 * stay open until onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OpenReceivableDb;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PayInvoiceDetail extends TrackedActivity {
    private static final String LOG_TAG = "PayInvoiceDetail";
    private static final int EMAIL_INVOICE = 1;
    private static final int INQUIRY_DETAIL = 2;

    private AccountDb mDb;
    private MyPreferences myPreferences;
    private OpenReceivableDb openReceivableDb;
    private OrderInquiryDb orderInquiryDb;

    private OpenAR openAR;
    /**
     * Shared by every amount display and the pay-full prefill; onCreate sets HALF_UP rounding, so
     * 7.126 shows as "7.13".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private String invoice;

    private String fileSeq;
    private String invoiceDate;
    private Account account;
    private EditText currentPayment;
    private Button payNow;
    /**
     * Read once in onCreate from the arPayment string resource, matched case-insensitively against
     * "True"; it hides the pay-full item and the pay button and also blocks both payment paths.
     */
    private Boolean allowARPayment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // For the POS app type the screen is shown as a popup anchored to the right, set up before
        // the layout is inflated.
        if (S2kUtility.getAppType(this.getBaseContext()).equalsIgnoreCase("POS"))
            S2kUtility.showAsPopup(this, Gravity.RIGHT);

        setContentView(R.layout.open_invoice_detail);

        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        df.setRoundingMode(RoundingMode.HALF_UP);

        // The extras bundle is read without a null check, so this screen must be started with
        // invoice, fileSeq and invoiceDate extras.
        Bundle extras = getIntent().getExtras();
        invoice = extras.getString("invoice");
        getActionBar().setTitle("Invoice No " + invoice);
        fileSeq = extras.getString("fileSeq");
        invoiceDate = extras.getString("invoiceDate");
        allowARPayment = getResources().getString(R.string.arPayment).equalsIgnoreCase("True");

        // Order matters: getPreferences looks up the account through mDb, and displayInformation
        // needs both the account and openReceivableDb; it also assigns payNow and currentPayment,
        // which the menu and click handlers use later.
        this.openDatabases();
        getPreferences(this);
        displayInformation();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_invoice_detail, menu);
        if (!allowARPayment)
            menu.findItem(R.id.payFull).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent data = new Intent();
        int id = item.getItemId();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Up navigation returns RESULT_CANCELED without saving any payment.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED, data);
            finish();
            return true;
        } else if (id == R.id.payFull) {
            if (!allowARPayment) {
                builder.setMessage("AR Payment module is not available, please contact your application provider.")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
            // Math.abs makes a credit memo's negative due amount show as positive, e.g. -25.5
            // becomes "25.50"; the simulated click then turns it negative again because the due
            // amount is below zero.
            currentPayment.setText(df.format(Math.abs(this.openAR.getDueAmount())));
            currentPayment.setSelection(currentPayment.getText().length());
            this.payNow.performClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void checkButtonClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (v.getId()) {
            case R.id.payNow:
                if (!allowARPayment) {
                    builder.setMessage("A/R Payment Module is not available, please contact your application provider.")
                            .setPositiveButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                    return;
                }

                Double currentAmount, dueAmount = this.openAR.getDueAmount();
                currentAmount = 0.0;

                // Commas become dots so "12,50" parses as 12.5; an empty field leaves the amount
                // at 0.0, and text that is not a number makes Double.parseDouble throw.
                String cur = currentPayment.getText().toString().trim().replace(',', '.');

                if (!cur.trim().equals(""))
                    currentAmount = Double.parseDouble(cur);

                // For a credit memo the typed figure is negated, so entering 25.50 against a due
                // amount of -25.50 stores -25.5.
                if(dueAmount < 0.0) {
                    //this is CR memo
                    if (cur.trim().isEmpty())
                        currentAmount = 0.0;
                    else
                        currentAmount = Double.parseDouble(cur) * -1;
                }

                // The amount is set on the loaded record, persisted, and RESULT_OK tells the
                // caller that a payment was recorded.
                this.openAR.setCurrentAmount(currentAmount);
                openReceivableDb.payNow(this.openAR);
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.emailInvBtn:
                // The account is set through S2kUtility before the email screen starts; only the
                // order and backorder numbers are passed to it.
                S2kUtility.setAccount(this);
                Intent emailInvoice = new Intent(this, EmailInvoice.class);
                Bundle bundle = new Bundle();
                bundle.putString("order", this.openAR.getOrderNo());
                bundle.putString("backOrd", this.openAR.getBckOrd());
                emailInvoice.putExtras(bundle);
                startActivityForResult(emailInvoice, EMAIL_INVOICE);
                break;
            case R.id.viewOrderDetailBtn:
                // The company/order/backorder key is used only for the offline check below.
                String orderKey = this.account.getCompany() + "/" + this.openAR.getOrderNo() + "/" + this.openAR.getBckOrd();


                Bundle b = new Bundle();
                b.putString("company", this.account.getCompany());
                b.putString("order", this.openAR.getOrderNo());
                b.putString("backOrd", this.openAR.getBckOrd());
                b.putString("orderTypeDesc", "");
                b.putString("customerId", this.account.getCustomer());
                b.putString("statusDesc", "Invoiced");
                b.putString("status", "Inv");
                b.putString("orderType", "");

                // With a network the detail screen opens straight away; without one,
                // checkUserSyncExist is consulted first and, when it returns true, the no-network
                // alert is shown and nothing opens.
                if (S2kUtility.isNetworkAvailable(this)) {
                    Intent orderDetail = new Intent(this, OrderInquiryDetail.class);
                    orderDetail.putExtras(b);
                    startActivityForResult(orderDetail, INQUIRY_DETAIL);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    if (S2kUtility.checkUserSyncExist(orderKey, orderInquiryDb, "getOrderDetails")) {
                        showNoNetworkForInquiryDetailAlert();
                        return;
                    }
                    Intent orderDetail = new Intent(this, OrderInquiryDetail.class);
                    orderDetail.putExtras(b);
                    startActivityForResult(orderDetail, INQUIRY_DETAIL);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
        }
    }

    private void showNoNetworkForInquiryDetailAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message uses HTML so the first sentence shows in bold and the second on a new line.
        builder.setMessage(Html.fromHtml("<b>Please check your internet connection.</b> <br> We don't have any cached order detail information to display."))
                .setPositiveButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onDestroy() {
        Log.v(LOG_TAG, "onDestory");

        super.onDestroy();

        // Runs after super.onDestroy; every helper opened in openDatabases is closed here.
        this.closeDatabases();
    }

    private void openDatabases() {
        mDb = new AccountDb(this.getBaseContext());
        mDb.open();

        openReceivableDb = new OpenReceivableDb(this.getBaseContext());
        openReceivableDb.open();

        orderInquiryDb = new OrderInquiryDb(this.getBaseContext());
        orderInquiryDb.open();
    }

    private void closeDatabases() {
        mDb.close();
        openReceivableDb.close();
        orderInquiryDb.close();
    }

    private void getPreferences(Context context) {
        myPreferences = new MyPreferences(context);

        // The account comes from S2kUtility using the already opened account database, so
        // openDatabases must have run first.
        account = S2kUtility.getAccount(context, mDb);


    }

    private void displayInformation() {
        // The record is looked up by account, invoice number, file sequence and invoice date, all
        // taken from the intent extras.
        this.openAR = openReceivableDb.getInfo(this.account, this.invoice, this.fileSeq, this.invoiceDate);

        payNow = (Button) findViewById(R.id.payNow);

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (!allowARPayment)
            payNow.setVisibility(View.INVISIBLE);

        TextView tvInvoiceDate = (TextView) findViewById(R.id.invoiceDate);
        TextView tvDueDate = (TextView) findViewById(R.id.dueDate);
        TextView tvCuspo = (TextView) findViewById(R.id.poNumber);
        TextView tvOrderNo = (TextView) findViewById(R.id.orderNumber);
        TextView tvTransType = (TextView) findViewById(R.id.transType);
        tvTransType.setText(this.openAR.getTransType());
        tvInvoiceDate.setText(this.openAR.getInvDateLong());
        tvDueDate.setText(this.openAR.getDueDateLong());
        tvCuspo.setText(this.openAR.getCuspo());
        // The order is shown as "order - backorder".
        tvOrderNo.setText(this.openAR.getOrderNo() + " - " + this.openAR.getBckOrd());

        TextView tvInvoiceAmount = (TextView) findViewById(R.id.invoiceAmount);
        TextView tvPaidAmount = (TextView) findViewById(R.id.paidAmount);
        TextView tvDueAmount = (TextView) findViewById(R.id.dueAmount);

        tvInvoiceAmount.setText(df.format(this.openAR.getInvAmt()));
        tvPaidAmount.setText(df.format(this.openAR.getPaidAmt()));
        tvDueAmount.setText(df.format(this.openAR.getDueAmount()));

        currentPayment = (EditText) findViewById(R.id.currentPayment);

        // Submitting from the keyboard triggers the pay button
        currentPayment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Fires the pay button on the listed editor action codes or on an ENTER key-down;
                // returning false lets the key event continue to the field's default handling.
                if (keyCode == EditorInfo.IME_ACTION_DONE
                        || keyCode == EditorInfo.IME_ACTION_SEARCH
                        || ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    payNow.performClick();
                }
                return false;
            }
        });

        // A current amount already stored on the record is put back into the field with the cursor
        // at the end; a zero amount leaves the field empty.
        if (openAR.getCurrentAmount() != 0.0) {
            currentPayment.setText(df.format(this.openAR.getCurrentAmount()));
            currentPayment.setSelection(currentPayment.getText().length());
        }
    }
}
