/*
 * Lets the user override the discount percentage for one account, identified by the company,
 * customer and ship-to extras. On submit the entry is read as a percent and stored as a fraction
 * through AccountDb. The stored tax amount is then cleared, and the account and summary data are
 * refreshed through S2kUtility before the screen closes. The database opened in onCreate is closed
 * in onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

public class DiscountEdit extends TrackedActivity {

    private AccountDb accountDb;
    private String company;
    private String customer;
    private String shipto;
    private TextView overrideDiscountPct;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_edit);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        company = extras.getString("company");
        customer = extras.getString("customer");
        shipto = extras.getString("shipto");

        myPreferences = new MyPreferences(this);

        openDatabases();
        viewSetup();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabases();
    }

    private void viewSetup() {
        overrideDiscountPct = (TextView) findViewById(R.id.discountPctInput);
    }

    // Open database
    private void openDatabases() {
        accountDb = new AccountDb(getBaseContext());
        accountDb.open();
    }

    // Close database
    private void closeDatabases() {
        accountDb.close();
    }

    /* Response to user clicking operational buttons*/
    public void checkButtonOnClick(View v) {
        int id = v.getId();
        if (id == R.id.submit) {
            if (!overrideDiscountPct.getText().toString().isEmpty()) {
                // The entry is a percent, so "15" becomes 0.15; an entry of 100 or more gives 1 or
                // more and returns without finishing, leaving the screen open.
                double pct = Double.valueOf(overrideDiscountPct.getText().toString())/100;
                if (pct >= 1)
                    return;
                else {
                    accountDb.updateDiscountPct(company, customer, shipto, pct);
                    myPreferences.setTaxAmount("");
                    //Refreshing account information
                    S2kUtility.setAccount(this);
                    S2kUtility.setSummaryInfo(this);
                }

            }

            // Reached after a saved change and also when the field is empty, so an empty submit
            // closes the screen without changing anything.
            finish();
        } else if (id == R.id.cancel) {
            finish();
        }
    }
}
