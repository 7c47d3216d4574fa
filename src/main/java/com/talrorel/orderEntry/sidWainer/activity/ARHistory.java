/*
 * Shows one customer's accounts-receivable history in a searchable list and refreshes it through a
 * background web service when needed. onCreate opens two local databases, registers a receiver for
 * the service's response action, reads the customer from the launching intent and builds a sync
 * key from company, customer and ship-to. checkUserSyncExist then either starts MyWebService with
 * a "syncARHistory" request or shows the stored rows. When MyRequestReceiver gets a "true" reply
 * it records the sync and reloads the list. Search input, closing the search view and a successful
 * sync all lead to displayARHistory, which replaces the adapter and its cursor each time.
 * onDestroy releases the cursor, the databases and the receiver.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.ARHistoryDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.DecimalFormat;

public class ARHistory extends TrackedActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    private static final String LOG_TAG = ARHistory.class.getSimpleName();
    private ListView historyList;
    private String customerId;
    private String customerName;
    private String company;
    private String shiptoId;
    private String serviceURL;
    private String sessionId;
    private OrderInquiryDb mDb;
    private ARHistoryDb arHistoryDb;

    private MyCursorAdapter mAdapter;
    private MyPreferences myPreferences;
    private TextView emptyView;
    private TextView statusMsg;
    private ProgressBar progressBar;
    /**
     * Key of the form company/customerId/shiptoId, used with mDb to read and record when this
     * customer's history was last synced; company "01", customer "C100" and ship-to "0" give
     * "01/C100/0".
     */
    private String syncKey;
    private SearchView searchView;

    private MyRequestReceiver receiver;
    /**
     * Every amount in a row gets exactly two decimals, so 12.5 shows as "12.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Broadcast action the receiver listens on. It is filled from a string resource in onCreate
     * before the intent filter is built.
     */
    private String PROCESS_RESPONSE = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar_history);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("A/R History");
        openDatabases();
        myPreferences = new MyPreferences(ARHistory.this);
        serviceURL = myPreferences.getServiceUrl();
        sessionId = myPreferences.getSessionId();


        // The action comes from the serviceResponse resource, so a response broadcast reaches
        // MyRequestReceiver only if it is sent with this same action string.
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);

        receiver = new MyRequestReceiver();

        // Registered as not exported, so broadcasts from other apps are not delivered to this
        // receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The launching intent must carry these extras; the sync key and every database query
        // below depend on them.
        Bundle extras = getIntent().getExtras();
        customerId = extras.getString("customerId");
        customerName = extras.getString("customerName");
        company = extras.getString("company");
        shiptoId = extras.getString("shiptoId");
        syncKey = company+"/"+customerId+"/"+shiptoId;

        // viewSetup must run first, because checkUserSyncExist writes to statusMsg and may call
        // displayARHistory, and both use views that viewSetup binds.
        viewSetup();
        checkUserSyncExist();

    }

    @Override
    protected void onDestroy() {
        Log.v(LOG_TAG, "onDestory");
        super.onDestroy();
        // Changing the adapter's cursor to null closes the current cursor before the databases are
        // closed beneath it.
        if(mAdapter != null){
            mAdapter.changeCursor(null);
        }
        closeDatabases();
        // Pairs with the registration in onCreate; the receiver stays active until this point,
        // including after finish() is called from it.
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.arhistory, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.refresh) {

            // Refresh only starts the service request; the list is reloaded later by
            // MyRequestReceiver, not here.
            if (S2kUtility.isNetworkAvailable(ARHistory.this)) {
                sendRequestForARHistory();
            } else {
                showNoNetworkConnectionAlert();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Both helpers use the base context and stay open for the activity's lifetime; closeDatabases
     * checks each for null before closing it.
     */
    private void openDatabases() {
        mDb = new OrderInquiryDb(getBaseContext());
        mDb.open();
        arHistoryDb = new ARHistoryDb(getBaseContext());
        arHistoryDb.open();

    }

    private void closeDatabases() {
        if(mDb != null){
            mDb.close();
        }

        if(arHistoryDb != null){
            arHistoryDb.close();
        }

    }

    /**
     * Row adapter for open_invoice_row: SimpleCursorAdapter binds only the invoice number, and
     * getView fills the remaining fields from an ARHistory object read from the row's cursor.
     */
    private class MyCursorAdapter extends SimpleCursorAdapter {

        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // For a cursor-backed adapter the item at a position is the shared cursor moved to
            // that row, which getARHistoryDetail turns into an object.
            Cursor itemCursor = (Cursor) historyList.getItemAtPosition(position);

            com.talrorel.orderEntry.sidWainer.objects.ARHistory arHistory = arHistoryDb.getARHistoryDetail(itemCursor);

            TextView dueAmountTV = (TextView) view.findViewById(R.id.dueAmount);

            // Balance is invoice amount minus paid amount; an invoice of 100.00 with 40.00 paid
            // shows 60.00.
            Double dueAmount = arHistory.getInvAmt()-arHistory.getPaidAmt();
            dueAmountTV.setText(df.format(dueAmount));

            TextView currentAmountTV = (TextView) view.findViewById(R.id.currentAmount);
            TextView currentAmountTitle = (TextView) view.findViewById(R.id.currentAmountText);
            // The current-amount fields are hidden but keep their space (INVISIBLE), while the
            // transaction type below is GONE and takes no space.
            currentAmountTV.setVisibility(View.INVISIBLE);
            currentAmountTitle.setVisibility(View.INVISIBLE);

            TextView transTypeTV = (TextView) view.findViewById(R.id.transType);
            transTypeTV.setVisibility(View.GONE);
            transTypeTV.setText(arHistory.getTransType());

            TextView invoiceDateTV = (TextView) view.findViewById(R.id.invoiceDate);
            TextView dueDateTV = (TextView) view.findViewById(R.id.dueDate);
            TextView dueDateTitle = (TextView) view.findViewById(R.id.dueDateText);
            // The due-date slot is relabelled and reused for the payment date; both dates arrive
            // as yyyyMMdd strings and are shown with weekday, month name, day and year.
            dueDateTitle.setText("Paid on");
            invoiceDateTV.setText(S2kUtility.convertDateWithFormat(arHistory.getInvDate(), "yyyyMMdd", "EEEE, MMM d, yyyy"));
            dueDateTV.setText(S2kUtility.convertDateWithFormat(arHistory.getPayDate(), "yyyyMMdd", "EEEE, MMM d, yyyy"));



            TextView paidAmountTV = (TextView) view.findViewById(R.id.paidAmount);
            TextView invoiceAmtTV = (TextView) view.findViewById(R.id.invoiceAmount);
            paidAmountTV.setText(df.format(arHistory.getPaidAmt()));
            invoiceAmtTV.setText(df.format(arHistory.getInvAmt()));


            // Alternating row shading, even positions pale blue-grey and odd ones white. The
            // colour is set on every call because a recycled view keeps its old background.
            if ((position % 2) == 0) {
                view.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                view.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return view;
        }

    }


    /**
     * Requests the A/R history from the server when a sync is needed,
     * otherwise displays the locally stored history.
     */
    private void checkUserSyncExist() {
        // When offline, nothing is read from the database here, so the list is not filled until a
        // refresh or search.
        if(S2kUtility.checkUserSyncExist(syncKey, mDb, "getARHistory")){
            if(S2kUtility.isNetworkAvailable(ARHistory.this)){
                sendRequestForARHistory();
            }else{
                statusMsg.setText("Updated: Never");
                showNoNetworkConnectionAlert();
            }
        }else{
            Log.v(LOG_TAG, "exist");
            displayARHistory("*");
        }
    }

    /**
     * Only starts the request; requestType identifies the reply, and the result arrives as a
     * broadcast that MyRequestReceiver uses to hide the progress bar and redisplay the list.
     */
    private void sendRequestForARHistory(){
        Log.v(LOG_TAG, "Start AR History sync");
        statusMsg.setText("Updating... " );
        Intent intentAR = new Intent(ARHistory.this, MyWebService.class);
        intentAR.putExtra("requestType", "syncARHistory");
        intentAR.putExtra("requestURL", serviceURL);
        intentAR.putExtra("sessionId", sessionId);
        intentAR.putExtra("customerId", customerId);
        Log.v(LOG_TAG, "customerId " + customerId + " serviceUrl " + serviceURL);

        startService(intentAR);
        progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * A query of "*" means the full list and selects the no-data message; any other text, such as
     * "inv*" from the search box, selects the no-match message. The query goes to getARHistoryList
     * together with the stored company and this customer's id.
     */
    private void displayARHistory(String queryText){
        if(queryText.trim().equalsIgnoreCase("*")){
            emptyView.setText("Currently there are no A/R history available!");
        }else{
            emptyView.setText("Nothing matches your search criteria!");
        }

        statusMsg.setText("Updated: " + mDb.getUserSyncTime(syncKey, "getARHistory"));
        Cursor cursor = arHistoryDb.getARHistoryList(queryText, myPreferences.getCompany(), customerId);
        // create the adapter using the cursor pointing to the desired data
        //as well as the layout information
        String[] fromColumns = { "invoice" };
        int[] toViews = { R.id.invoiceNo };
        // Only the invoice column binds automatically; getView() fills the rest.
        if(mAdapter != null){
            mAdapter.changeCursor(null);
        }
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch its cursor for content changes.
        mAdapter = new MyCursorAdapter(this, R.layout.open_invoice_row, cursor, fromColumns, toViews, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // Assign adapter to ListView
        historyList.setAdapter(mAdapter);
        historyList.setEmptyView(emptyView);
        // Notify the listview that datasets have changed
        mAdapter.notifyDataSetChanged();
    }

    private void showNoNetworkConnectionAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ARHistory.this);

        alertDialogBuilder
                .setMessage("Please check your internet connection.")
                .setPositiveButton("OK", null);


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Binds the views and sets up the history list and the search view.
     */
    private void viewSetup() {

        TextView accountId = (TextView) findViewById(R.id.accountId);
        TextView custName = (TextView) findViewById(R.id.customerName);

        accountId.setText(customerId);
        custName.setText(customerName);

        historyList = (ListView) findViewById(R.id.historyList);

        // Hides the keyboard as soon as the list starts scrolling, so it does not cover rows while
        // the search box has focus.
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {

                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (getCurrentFocus() != null) {
                        in.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        emptyView = (TextView) findViewById(R.id.emptyView);
        historyList.setEmptyView(emptyView);

        statusMsg = (TextView) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        searchView = (SearchView) findViewById(R.id.searchView);

        // Get the SearchableInfo from Searchable Configuration
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        // Links the search view to the searchable configuration of this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Set the SearchView to iconified by default, to save space
        searchView.setIconifiedByDefault(true);
        // Set the OnQueryChangeListener
        searchView.setOnQueryTextListener(this);
        // Set the OnCloseListener
        searchView.setOnCloseListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both submit and each text change append "*" so the text works as a prefix; typing "12"
        // queries "12*". Returning false leaves the SearchView's own handling in place.
        displayARHistory(query+"*");
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        displayARHistory(newText + "*");
        return false;
    }

    @Override
    public boolean onClose() {
        // Closing the search view brings back the full list; returning false lets the view clear
        // and collapse as usual.
        displayARHistory("*");
        return false;
    }

    private class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String responseResult = intent.getStringExtra("response");

            // A "login" reply clears the stored session id and finishes the activity; the
            // request-type check below still runs for the same reply.
            if (responseResult.trim().equalsIgnoreCase("login")) {
                myPreferences.setSessionId("");
                finish();
            }
            // Only syncARHistory replies are handled. The progress bar hides on any such reply,
            // but the sync time is recorded and the list reloaded only when the response is
            // "true".
            if(requestType.trim().equalsIgnoreCase("syncARHistory")){

                progressBar.setVisibility(View.GONE);
                if(responseResult.trim().equalsIgnoreCase("true")){
                    mDb.updateUserSync(myPreferences.getUserId(), syncKey, "getARHistory", customerId);
                    displayARHistory("*");
                }
            }
        }
    }
}
