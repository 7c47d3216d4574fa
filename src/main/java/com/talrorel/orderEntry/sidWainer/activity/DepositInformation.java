/*
 * Shows a list of deposits (payment type, amount and reference) for an order, loaded from one of
 * two sources chosen by the "infoType" extra. With an empty value it reads the company, customer,
 * ship-to and cart keys, opens DepositDb and lists the stored deposits. With "json" it parses an
 * OrderInquiryInfo from the "orderInquiryInfoStr" extra with Gson and lists copies of its
 * deposits. Both paths hand the list to MyArrayAdapter, which reads infoType again to decide how
 * each row's payment text and reference column are filled. onDestroy closes the database only in
 * the mode that opened it.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquiryInfo;
import com.talrorel.orderEntry.sidWainer.util.DepositDb;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DepositInformation extends TrackedActivity {

    private String company;
    private String customer;
    private String shipto;
    private String cartId;
    private DepositDb depositDb;
    private ArrayList<Deposit> depositSummary;
    private ListView depositList;
    private String orderInquiryInfoStr;
    private OrderInquiryInfo orderInquiryInfo;
    /**
     * Selects the data source and is read again by the adapter and by onDestroy, so it must stay
     * unchanged after onCreate.
     */
    private String infoType;

    /**
     * Formats each tender amount with exactly two decimals, so 12.5 becomes "12.50", shown as
     * "$12.50" once the adapter adds the dollar sign.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_information);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        infoType = extras.getString("infoType", "");

        // The value is trimmed first, so an extra holding only spaces also selects database mode;
        // any value other than empty or "json" fills no list.
        if (infoType.trim().isEmpty()) {
            company = extras.getString("company", "");
            customer = extras.getString("customer", "");
            shipto = extras.getString("shipto", "");
            cartId = extras.getString("cartId", "");

            viewSetup();
            openDatabases();
            displayDepositList();

        } else if (infoType.trim().equals("json")) {
            orderInquiryInfoStr = extras.getString("orderInquiryInfoStr");
            Gson gson = new Gson();
            orderInquiryInfo = gson.fromJson(orderInquiryInfoStr, OrderInquiryInfo.class);
            viewSetup();

            depositSummary = new ArrayList<>();
            depositSummary = getDepositSummary(orderInquiryInfo);
            MyArrayAdapter adapter = new MyArrayAdapter(this, R.layout.deposit_row, depositSummary);
            depositList.setAdapter(adapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the mode test in onCreate: depositDb is only opened in database mode, so only
        // then is there anything to close.
        if (infoType != null && infoType.trim().isEmpty()) {
            closeDatabases();
        }
    }

    private void viewSetup() {
        depositList = (ListView) findViewById(R.id.depositListView);
    }

    // Open database
    private void openDatabases() {
        depositDb = new DepositDb(getBaseContext());
        depositDb.open();
    }

    // Close database
    private void closeDatabases() {
        depositDb.close();
    }

    private void displayDepositList() {

        depositSummary = new ArrayList<>();
        // Rows come from DepositDb filtered by the four keys read in onCreate, in the order the
        // database returns them.
        depositSummary = depositDb.getDepositList(company, customer, shipto, cartId);
        MyArrayAdapter adapter = new MyArrayAdapter(this, R.layout.deposit_row, depositSummary);
        depositList.setAdapter(adapter);
    }

    // Received from server order inquiry data
    // Loop through all deposits and extract deposit information for processing
    private ArrayList<Deposit> getDepositSummary(OrderInquiryInfo invoiceInfo) {
        // Always returns a list, empty when the parsed info or its deposit summary is null, so the
        // adapter never receives null.
        ArrayList<Deposit> depositSummary = new ArrayList<>();
        depositSummary.clear();

        if (invoiceInfo == null || invoiceInfo.getDepositSummary() == null) {
            return depositSummary;
        }

        // Loop through each deposit within the details
        Deposit depositDetail;
        // Only payment type, tender amount and card are copied into each new Deposit; these are
        // exactly the fields the adapter reads in JSON mode.
        for (Deposit deposit : invoiceInfo.getDepositSummary()) {
            // Get relevant deposit information
            depositDetail = new Deposit();
            depositDetail.setPaymentType(deposit.getPaymentType());
            depositDetail.setTenderAmt(deposit.getTenderAmt());
            depositDetail.setCard(deposit.getCard());
            // Add deposit to deposit summary
            depositSummary.add(depositDetail);
        }

        return depositSummary;
    }

    // Array Adapter to handle the deposit list
    public class MyArrayAdapter extends ArrayAdapter<Deposit> {
        private ArrayList<Deposit> data;

        public MyArrayAdapter(Context context, int textViewResourceId,
                              ArrayList<Deposit> objects) {
            super(context, textViewResourceId, objects);
            data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Recycled rows are reused, and a new deposit_row is inflated only when the list has
            // none to offer.
            if (row == null) {
                LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                row = mInflater.inflate(R.layout.deposit_row, parent, false);
            }

            Deposit deposit = data.get(position);
            String paymentType;

            if (row != null) {
                TextView paymentTypeView = (TextView) row.findViewById(R.id.paymentType);

                paymentType = deposit.getPaymentType();
                // JSON rows show the raw payment type and database rows the deposit's display
                // text; the raw type still drives the reference column below in both modes.
                if (infoType.trim().equals("json")) {
                    paymentTypeView.setText(paymentType);
                } else paymentTypeView.setText(deposit.getDisplayPayment());

                ((TextView) row.findViewById(R.id.depositAmt)).setText("$" + df.format(deposit.getTenderAmt()));

                TextView refNoView = (TextView) row.findViewById(R.id.refNo);

                // Colour and typeface are reset on every bind because rows are recycled; without
                // this, a row that once showed the bold brown total line would keep that look for
                // an ordinary deposit.
                paymentTypeView.setTextColor(getResources().getColor(R.color.black));
                paymentTypeView.setTypeface(null, Typeface.NORMAL);

                // In database mode the reference column depends on payment type, matched ignoring
                // case. Types not listed here leave it empty.
                if (infoType.trim().isEmpty()) {
                    if (paymentType.equalsIgnoreCase("Check")) {
                        refNoView.setText(deposit.getCheckNumber());
                    } else if (paymentType.equalsIgnoreCase("Offline")) {
                        refNoView.setText(deposit.getCheckNumber());
                    } else if (paymentType.equalsIgnoreCase("Credit Card")) {
                        refNoView.setText(deposit.getLast4Digits());
                    } else if (paymentType.equalsIgnoreCase("Cash")) {
                        refNoView.setText("");
                    } else if (paymentType.equalsIgnoreCase("Total")) {
                        // The total row gets no reference and is the only row styled bold in
                        // saddle brown.
                        refNoView.setText("");
                        paymentTypeView.setTextColor(getResources().getColor(R.color.saddleBrown));
                        paymentTypeView.setTypeface(null, Typeface.BOLD);
                    } else {
                        refNoView.setText("");
                    }
                } else {
                    // In JSON mode every type except Cash shows the copied card value as its
                    // reference.
                    if (paymentType.equalsIgnoreCase("Cash")) {
                        refNoView.setText("");
                    } else {
                        refNoView.setText(deposit.getCard());
                    }
                }
            }

            // Rows alternate by position: even positions (0, 2, ...) get the light tint and odd
            // ones stay white.
            if ((position % 2) == 0) {
                row.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                row.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return row;
        }
    }
}
