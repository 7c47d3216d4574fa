/*
 * Asks for an e-mail address and queues a request to e-mail the invoice for the order and
 * back-order values passed in the extras. onCreate must open AccountDb before setPreferences,
 * which loads the account through it. setPreferences must in turn run before viewSetup, which
 * prefills the address from that account. On submit with a network connection it can save the
 * address to the account, starts OrderInquiryWebService with the request details and closes at
 * once without waiting for a result; without a connection it shows the warning and stays open.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

public class EmailInvoice extends TrackedActivity {
    private EditText emailInput;
    private TextView errMsgText;
    private String orderNo;
    private String backOrd;
    private String serviceURL;
    private String customerId;
    private String company;
    private String shipTo;
    private String sessionId;
    private Switch updEmailSwitch;
    private Account myAccount;
    private MyPreferences myPreferences;
    private AccountDb myAccountDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_invoice);

        Bundle extras = getIntent().getExtras();
        this.orderNo = extras.getString("order");
        this.backOrd = extras.getString("backOrd");

        openDatabases();
        setPreferences(this);
        viewSetup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
    }

    private void viewSetup() {
        emailInput = (EditText) findViewById(R.id.email);
        updEmailSwitch = (Switch) findViewById(R.id.updateSwitch);

        errMsgText = (TextView) findViewById(R.id.warningMsg);
        // The warning starts hidden and is shown here only when no network is found; the submit
        // handler shows it again if the connection is still missing.
        errMsgText.setVisibility(View.INVISIBLE);

        if (!S2kUtility.isNetworkAvailable(this))
            errMsgText.setVisibility(View.VISIBLE);

        // Only a non-blank stored address is copied into the field, so the user otherwise starts
        // from an empty input.
        if(!myAccount.getEmail().trim().isEmpty())
            emailInput.setText(myAccount.getEmail());

    }

    /*Setting service URL, session id and account details for requests*/
    private void setPreferences(Context ctx) {
        myPreferences = new MyPreferences(ctx);
        serviceURL = myPreferences.getServiceUrl();
        sessionId = myPreferences.getSessionId();
        // The account keys are read once here and reused for both the local e-mail update and the
        // web request.
        myAccount = S2kUtility.getAccount(this, myAccountDb);
        company = myAccount.getCompany();
        customerId = myAccount.getCustomer();
        shipTo = myAccount.getShipto();
    }

    // Open database
    private void openDatabases() {
        myAccountDb = new AccountDb(getBaseContext());
        myAccountDb.open();
    }

    // Close database
    private void closeDatabases() {
        if (myAccountDb != null)myAccountDb.close();
    }

    public void checkButtonClick(View view){
        int id = view.getId();
        if (id == R.id.submit){
            if (S2kUtility.isNetworkAvailable(this)) {
                String emailId = emailInput.getText().toString().trim();

                String updEmail;
                // With the switch on, the address is first saved to the local account and the
                // request's updMail flag is "Y"; otherwise only the flag "N" is sent.
                if(updEmailSwitch.isChecked()) {
                    myAccountDb.updateEmail(emailId, company, customerId, shipTo);
                    updEmail = "Y";
                } else {
                    updEmail = "N";
                }

                sendEmailInvoiceWebRequest(emailId, updEmail);
                // finish runs right after startService, so the outcome of the request is not shown
                // on this screen.
                finish();
            } else {
                errMsgText.setVisibility(View.VISIBLE);
            }
        }else if (id == R.id.cancel){
            finish();
        }

    }

    private void sendEmailInvoiceWebRequest(String emailId, String updEmail){
        Intent msgIntent = new Intent(this, OrderInquiryWebService.class);
        msgIntent.putExtra("requestType", "sendS2kEmail");
        msgIntent.putExtra("requestURL", serviceURL);
        msgIntent.putExtra("sessionId", sessionId);
        msgIntent.putExtra("company", company);
        msgIntent.putExtra("customerId", customerId);
        // The ship-to sent here is trimmed, while the local e-mail update uses the untrimmed
        // shipTo field.
        msgIntent.putExtra("shiptoId", myAccount.getShipto().trim());
        msgIntent.putExtra("order", orderNo);
        msgIntent.putExtra("backOrder", backOrd);
        msgIntent.putExtra("updMail", updEmail);
        msgIntent.putExtra("docType", "INV");
        msgIntent.putExtra("emailId", emailId);
        startService(msgIntent);
    }
}
