/*
 * Lists the truck transfer headers saved locally for the current user, filtered by a transaction
 * type read from the intent extras, which defaults to "LoadVerification". The type sets the action
 * bar title, the empty-list text, which row fields are shown and which print job a row's print
 * button requests. MyCursorAdapter binds each row from a database cursor and tags the row view
 * with a TruckTransferHeader built from it; checkButtonClick later reads that tag to send the
 * row's cart id to the printer screen. Tapping a row opens LoadHistoryDetail with the row's
 * fields, the refresh item re-runs the query, and the sync item sends the stored loads of this
 * type to the server when the network is available.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransferHeader;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferHeaderDb;

public class LoadHistory extends TrackedActivity {

    private static final String LOG_TAG = "LoadHistory";
    private TruckTransferHeaderDb truckTransferHeaderDb;
    private ListView historyList;
    private MyCursorAdapter historyAdapter;
    /**
     * Set once in onCreate and never changed, so every row of one screen follows the same type
     * branch. Most checks trim it and ignore case.
     */
    private String type;
    private MyPreferences myPreferences;
    /**
     * Request code for the detail screen started from a row tap.
     */
    private static final int LOAD_HISTORY_DETAIL = 1;
    /**
     * Request code for the printer screen started from a row's print button.
     */
    private static final int PRINTER_JOB = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.load_history);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // get action bar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getString with a default also returns the default when the key maps to null, so
        // type is never null past this line.
        this.type = bundle == null ? "LoadVerification" : bundle.getString("type", "LoadVerification");
        // A type that matches none of these leaves the action bar title as it was.
        if (this.type.trim().equalsIgnoreCase("PhysicalCount"))
            actionBar.setTitle("Cycle Count History");
        else if (this.type.trim().equalsIgnoreCase("LoadVerification"))
            actionBar.setTitle("Truck Load History");
        else if (this.type.trim().equalsIgnoreCase("LoadRequest"))
            actionBar.setTitle("Load Request History");
        else if (this.type.trim().equalsIgnoreCase("TruckTransfer"))
            actionBar.setTitle("Truck Transfer History");
        else if (this.type.trim().equalsIgnoreCase("ReceiveTransfer"))
            actionBar.setTitle("Receive Transfer History");
        else if (this.type.trim().equalsIgnoreCase("ReturnToWarehouse"))
            actionBar.setTitle("Return To Warehouse History");


        // Order matters: displayLoadHistory reads the database, myPreferences for the user id and
        // historyList, so all three must be set first.
        openDatabase();
        this.myPreferences = new MyPreferences(this);
        this.historyList = (ListView) findViewById(R.id.historyList);
        displayLoadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor(null) closes the adapter's current cursor before the database it came from
        // is closed.
        if (this.historyAdapter != null) {
            this.historyAdapter.changeCursor(null);
        }
        closeDatabase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.load_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // Refresh and sync break out and still return the superclass result rather than true.
        switch (item.getItemId()) {
            case R.id.refresh:
                displayLoadHistory();
                break;
            case R.id.syncVerification:
                // With no network the sync item does nothing and shows no message.
                if (S2kUtility.isNetworkAvailable(this)) {
                    // Sends using the stored service URL and session id, limited to this screen's
                    // type.
                    S2kUtility.sendTruckLoad(this, myPreferences.getServiceUrl(), myPreferences.getSessionId(), type);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openDatabase() {
        this.truckTransferHeaderDb = new TruckTransferHeaderDb(getBaseContext());
        this.truckTransferHeaderDb.open();
    }

    private void closeDatabase() {
        if (this.truckTransferHeaderDb != null) {
            this.truckTransferHeaderDb.close();
        }
    }

    private void displayLoadHistory() {
        // Query is scoped to the stored user id and this screen's type; if it returns null the
        // list keeps its previous adapter.
        Cursor cursor = this.truckTransferHeaderDb.getLoadHistory(this.myPreferences.getUserId(), this.type);
        if (cursor != null) {
            // Besides these two bound columns, the click handler reads managerName, fromLocation,
            // reqShipDate and cartId, and a cursor adapter also needs an "_id" column, so the
            // query must return all of them.
            String[] columns = new String[] {
                    "truck",
                    "name"
            };

            int[] listRowItems = new int[] {
                    R.id.truck,
                    R.id.name
            };

            // Only truck and name are bound automatically; getView fills in the rest.
            if (this.historyAdapter != null) {
                // Closes the previous cursor so each refresh replaces it instead of leaving the
                // old one open.
                this.historyAdapter.changeCursor(null);
            }
            // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for content
            // changes.
            this.historyAdapter = new MyCursorAdapter(this, R.layout.load_history_row, cursor, columns, listRowItems, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            this.historyList.setAdapter(this.historyAdapter);
            TextView emptyText = (TextView) findViewById(R.id.emptyListElem);
            // Only cycle counts override the empty text; other types keep the text from the
            // layout.
            if (this.type.trim().equalsIgnoreCase("PhysicalCount"))
                emptyText.setText("No cycle count history to display");
            this.historyList.setEmptyView(emptyText);
            this.historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Log.v(LOG_TAG, String.valueOf(position));
                    // The item returned here is the adapter's shared cursor, moved to the tapped
                    // row, so the column reads below come from that row.
                    Cursor cursor = (Cursor)historyList.getItemAtPosition(position);
                    String managerName = cursor.getString(cursor.getColumnIndexOrThrow("managerName"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    String truck = cursor.getString(cursor.getColumnIndexOrThrow("truck"));
                    String fromLocation = cursor.getString(cursor.getColumnIndexOrThrow("fromLocation"));
                    String reqShipDate = cursor.getString(cursor.getColumnIndexOrThrow("reqShipDate"));
                    String cartId = cursor.getString(cursor.getColumnIndexOrThrow("cartId"));
                    Bundle bundle = new Bundle();
                    bundle.putString("managerName", managerName);
                    bundle.putString("name", name);
                    bundle.putString("truck", truck);
                    bundle.putString("fromLocation", fromLocation);
                    bundle.putString("reqShipDate", reqShipDate);
                    bundle.putString("cartId", cartId);
                    bundle.putString("type", type);

                    Intent intent = new Intent(LoadHistory.this, LoadHistoryDetail.class);
                    intent.putExtras(bundle);
                    LoadHistory.this.startActivityForResult(intent, LOAD_HISTORY_DETAIL);
                    LoadHistory.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }
    }

    /**
     * Acts only for the printNow button. The button must sit directly in the row's root view,
     * because its parent carries the TruckTransferHeader tag set in getView.
     */
    public void checkButtonClick(View v) {
        if (v.getId() == R.id.printNow) {
            // printNowButton clicked, Get parent view (table row) and tag object associated with it
            View tableRow = (View) v.getParent();
            TruckTransferHeader history = (TruckTransferHeader) tableRow.getTag();

            Bundle bundle = new Bundle();
            // Maps the screen type to a print job name; an unmatched type adds no jobType and
            // sends only the cart id.
            if (this.type.trim().equalsIgnoreCase("LoadVerification"))
                bundle.putString("jobType", "loadVerificationRecepit");
            else if (this.type.trim().equalsIgnoreCase("PhysicalCount"))
                bundle.putString("jobType", "PhysicalCountReceipt");
            else if (this.type.trim().equalsIgnoreCase("LoadRequest"))
                bundle.putString("jobType", "LoadRequestReceipt");
            else if (this.type.trim().equalsIgnoreCase("TruckTransfer"))
                bundle.putString("jobType", "TruckTransferReceipt");
            else if (this.type.trim().equalsIgnoreCase("ReceiveTransfer"))
                bundle.putString("jobType", "ReceiveTransferReceipt");
            else if (this.type.trim().equalsIgnoreCase("ReturnToWarehouse"))
                bundle.putString("jobType", "ReturnToWarehouseReceipt");
            bundle.putString("cartId", history.getCartId());

            Intent intent = new Intent(this, ZebraPrinterActivity.class);
            intent.putExtras(bundle);
            LoadHistory.this.startActivityForResult(intent, PRINTER_JOB);
            LoadHistory.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Lets SimpleCursorAdapter bind truck and name, then fills and shows or hides the remaining
     * row fields according to type.
     */
    private class MyCursorAdapter extends SimpleCursorAdapter {

        public MyCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
            super(context, layout, cursor, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Moves the adapter's cursor to this row, so getHistory builds the header from that
            // row's columns.
            Cursor cursor = (Cursor)historyList.getItemAtPosition(position);
            TruckTransferHeader history = truckTransferHeaderDb.getHistory(cursor);
            // set tag object to each view in list view row
            view.setTag(history);

            TextView name = (TextView) view.findViewById(R.id.name);
            TextView fromLocationText = (TextView) view.findViewById(R.id.fromLocationText);
            TextView fromLocation = (TextView) view.findViewById(R.id.fromLocation);
            TextView reqShipDateText = (TextView) view.findViewById(R.id.reqShipDateText);
            TextView reqShipDate = (TextView) view.findViewById(R.id.reqShipDate);

            // Each branch sets the visibility of all five fields, so a recycled row never keeps
            // the layout of a different row. LoadRequest shows the origin location and requested
            // ship date, converted from yyyyMMdd to a long weekday form. The two transfer types
            // and ReturnToWarehouse relabel the location field and hide the date, and any other
            // type shows only the name.
            if (type.trim().equalsIgnoreCase("LoadRequest")) {
                fromLocation.setText(history.getFromLocation());
                reqShipDate.setText(S2kUtility.convertDateWithFormat(history.getReqShipDate(),
                        "yyyyMMdd", "EEEE, MMM d, yyyy"));

                name.setVisibility(View.GONE);
                fromLocationText.setVisibility(View.VISIBLE);
                fromLocation.setVisibility(View.VISIBLE);
                reqShipDateText.setVisibility(View.VISIBLE);
                reqShipDate.setVisibility(View.VISIBLE);
            } else if (type.trim().equalsIgnoreCase("TruckTransfer")) {
                fromLocationText.setText("To Truck");
                fromLocation.setText(history.getFromLocation());
                reqShipDate.setText(S2kUtility.convertDateWithFormat(history.getReqShipDate(),
                        "yyyyMMdd", "EEEE, MMM d, yyyy"));

                name.setVisibility(View.GONE);
                fromLocationText.setVisibility(View.VISIBLE);
                fromLocation.setVisibility(View.VISIBLE);
                reqShipDateText.setVisibility(View.GONE);
                reqShipDate.setVisibility(View.GONE);
            } else if (type.trim().equalsIgnoreCase("ReceiveTransfer")) {
                fromLocationText.setText("From Truck");
                fromLocation.setText(history.getFromLocation());
                reqShipDate.setText(S2kUtility.convertDateWithFormat(history.getReqShipDate(),
                        "yyyyMMdd", "EEEE, MMM d, yyyy"));

                name.setVisibility(View.GONE);
                fromLocationText.setVisibility(View.VISIBLE);
                fromLocation.setVisibility(View.VISIBLE);
                reqShipDateText.setVisibility(View.GONE);
                reqShipDate.setVisibility(View.GONE);
            } else if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
                fromLocationText.setText("To Warehouse");
                fromLocation.setText(history.getFromLocation());
                // A blank requested ship date is skipped instead of converted; the value must
                // still be non-null, because trim is called on it.
                if (!history.getReqShipDate().trim().isEmpty())
                    reqShipDate.setText(S2kUtility.convertDateWithFormat(history.getReqShipDate(),
                            "yyyyMMdd", "EEEE, MMM d, yyyy"));

                name.setVisibility(View.GONE);
                fromLocationText.setVisibility(View.VISIBLE);
                fromLocation.setVisibility(View.VISIBLE);
                reqShipDateText.setVisibility(View.GONE);
                reqShipDate.setVisibility(View.GONE);
            }
            else {
                name.setVisibility(View.VISIBLE);
                fromLocationText.setVisibility(View.GONE);
                fromLocation.setVisibility(View.GONE);
                reqShipDateText.setVisibility(View.GONE);
                reqShipDate.setVisibility(View.GONE);
            }

            // The print button is hidden only here and never made visible again, which holds
            // because the type is the same for every row of the screen.
            if (type.trim().equalsIgnoreCase("PhysicalCount")) {
                ImageButton printNowButton = (ImageButton) view.findViewById(R.id.printNow);
                printNowButton.setVisibility(View.GONE);
            }

            TextView orderDate = (TextView) view.findViewById(R.id.orderDate);
            // The cart id holds a creation timestamp in the yyyyMMdd.HH:mm:ss.SSSZ pattern, so it
            // is reformatted and shown as the order date.
            orderDate.setText(S2kUtility.convertDateWithFormat(history.getCartId(),
                    "yyyyMMdd.HH:mm:ss.SSSZ", "MMM d, yyyy hh:mm aaa"));

            TextView syncDate = (TextView) view.findViewById(R.id.syncDate);
            // A blank sync date means the record was never sent and shows "Never"; otherwise the
            // stored weekday-style date is shortened to the same form as the order date.
            if (history.getSyncDate().trim().isEmpty()) {
                syncDate.setText("Never");
            } else {
                syncDate.setText(S2kUtility.convertDateWithFormat(history.getSyncDate(),
                        "EEEE, MMM d, yyyy hh:mm aaa", "MMM d, yyyy hh:mm aaa"));
            }
            Log.v(LOG_TAG, "CART " + history.getCartId() + "/" + history.getTransferNumber());
            TextView transferNumber = (TextView)view.findViewById(R.id.transferNumber);
            // This check trims but is case-sensitive, so a type such as "physicalcount" falls
            // through to the else branch and shows its transfer number when it has one.
            if (type.trim().equals("LoadVerification") || type.trim().equals("PhysicalCount"))
                transferNumber.setText("");
            else {
                if (history.getTransferNumber().trim().isEmpty())
                    transferNumber.setText("");
                else
                    transferNumber.setText("Transfer No: " + history.getTransferNumber());
            }

            // alternating background color for the rows
            if (position % 2==0) {
                // Even positions get the light tint and odd ones white, set on every bind because
                // recycled views keep their old color.
                view.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                view.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return view;
        }
    }
}
