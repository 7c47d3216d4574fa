/*
 * Shows a read-only detail view of one past history entry whose type, truck, name, source
 * location, requested ship date, manager name and cart id all arrive as intent extras. onCreate
 * reads the extras, titles the action bar by type, opens the item and carton databases, binds the
 * header views and then fills the list. The databases must be open and the list view found before
 * displayHistoryDetail runs its query. The cursor behind the list is kept in detailCursor, so each
 * refresh closes the one it replaces and onDestroy closes the last one along with both databases.
 * For LoadVerification entries, an options menu switches between all items and unverified items by
 * flipping displayAll and rebuilding the adapter.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.CursorAdapter;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.LoadVerificationCartonDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferDb;

public class LoadHistoryDetail extends TrackedActivity {
    private TextView truck, name, fromLocation, fromLocationText, reqShipDate, reqShipDateText, managerName,  managerNameText;
    private TruckTransferDb truckTransferDb;
    private LoadVerificationCartonDb cartonDb;
    private ListView loadList;
    private MyLoadVerificationCursorAdapter productAdapter;
    /**
     * Filled from the intent extras in onCreate; type drives the title, the menu and which header
     * views are shown.
     */
    private String truckString, nameString, type, fromLocationString, reqShipDateString, managerNameString, cartId;
    /**
     * True lists every item of the entry; the unverified menu item sets it false, and the flag is
     * passed straight to getItems.
     */
    private boolean displayAll = true;
    /**
     * Cursor currently bound to the list, held so it can be closed when replaced or when the
     * activity is destroyed.
     */
    private Cursor detailCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_history_detail);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        type = extras.getString("type");
        truckString = extras.getString("truck");
        nameString = extras.getString("name");
        fromLocationString = extras.getString("fromLocation");
        reqShipDateString = extras.getString("reqShipDate");
        managerNameString = extras.getString("managerName");
        cartId = extras.getString("cartId");
        // Type is compared trimmed and case-insensitively; a type matching none of these keeps the
        // default title.
        if (type.trim().equalsIgnoreCase("LoadVerification")) {
            getActionBar().setTitle("Load History Detail");
        }else if (type.trim().equalsIgnoreCase("PhysicalCount")) {
            getActionBar().setTitle("Cycle Count History Detail");
        }else if (type.trim().equalsIgnoreCase("LoadRequest")) {
            getActionBar().setTitle("Load Request History Detail");
        }else if (type.trim().equalsIgnoreCase("TruckTransfer")) {
            getActionBar().setTitle("Truck Transfer History Detail");
        }else if (type.trim().equalsIgnoreCase("ReceiveTransfer")) {
            getActionBar().setTitle("Receive Transfer History Detail");
        }else if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
            getActionBar().setTitle("Return To Warehouse History Detail");
        }

        //open the databases the detail list reads from
        openDatabases();
        // viewSetup must run before displayHistoryDetail, which sets its adapter on the loadList
        // found here and queries the database opened just above.
        viewSetup();
        displayHistoryDetail();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed before the databases it was read from.
        if (detailCursor != null)
            detailCursor.close();
        closeDatabases();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (type.trim().equalsIgnoreCase("LoadVerification")) {
            // Only LoadVerification inflates a menu, so the filter items exist only for that type.
            getMenuInflater().inflate(R.menu.load_history_detail, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home){
            finish();
            return true;

        }

        // Picking a filter re-queries and rebuilds the adapter, then falls through to the
        // superclass instead of returning true.
        if (id == R.id.allItem){
            displayAll = true;
            displayHistoryDetail();

        } else if (id == R.id.unverified){
            displayAll = false;
            displayHistoryDetail();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Same type guard as onCreateOptionsMenu: for other types the items were never inflated,
        // findItem would return null and setChecked would throw.
        if (type.trim().equalsIgnoreCase("LoadVerification")) {
            if (displayAll) {
                menu.findItem(R.id.allItem).setChecked(true);
            } else {
                menu.findItem(R.id.unverified).setChecked(true);
            }
        }
        return true;
    }

    public void checkButtonClick(View v){

    }

    private void viewSetup(){
        truck = (TextView)findViewById(R.id.truck);
        name = (TextView)findViewById(R.id.name);

        fromLocationText = (TextView) findViewById(R.id.fromLocationText);
        fromLocation = (TextView)findViewById(R.id.fromLocation);
        reqShipDateText = (TextView) findViewById(R.id.reqShipDateText);
        reqShipDate = (TextView)findViewById(R.id.reqShipDate);

        managerName = (TextView)findViewById(R.id.managerName);
        managerNameText = (TextView)findViewById(R.id.managerText);

        // LoadRequest shows the source location and requested ship date and hides the name and
        // manager; every other type does the reverse. GONE frees the layout space, while INVISIBLE
        // keeps the manager row's space.
        if (type.trim().equalsIgnoreCase("LoadRequest")) {
            fromLocation.setText(fromLocationString);
            // The stored date is in yyyyMMdd form and is shown as a full weekday, month, day and
            // year.
            reqShipDate.setText(S2kUtility.convertDateWithFormat(reqShipDateString, "yyyyMMdd", "EEEE, MMM d, yyyy"));

            name.setVisibility(View.GONE);
            managerNameText.setVisibility(View.INVISIBLE);
            managerName.setVisibility(View.INVISIBLE);

            fromLocationText.setVisibility(View.VISIBLE);
            fromLocation.setVisibility(View.VISIBLE);
            reqShipDateText.setVisibility(View.VISIBLE);
            reqShipDate.setVisibility(View.VISIBLE);

        } else {
            name.setVisibility(View.VISIBLE);
            managerNameText.setVisibility(View.VISIBLE);
            managerName.setVisibility(View.VISIBLE);

            fromLocationText.setVisibility(View.GONE);
            fromLocation.setVisibility(View.GONE);
            reqShipDateText.setVisibility(View.GONE);
            reqShipDate.setVisibility(View.GONE);
        }

        loadList =(ListView)findViewById(R.id.productList);

        truck.setText(truckString);
        name.setText(nameString);
        // A blank or whitespace-only manager name is shown as "N/A".
        if (managerNameString.trim().isEmpty()) {
            managerName.setText("N/A");
        } else {
            managerName.setText(managerNameString);
        }
    }


    //open the item and carton databases
    private void openDatabases(){
        truckTransferDb = new TruckTransferDb(getBaseContext());
        truckTransferDb.open();
        cartonDb = new LoadVerificationCartonDb(getBaseContext());
        cartonDb.open();
    }

    private void closeDatabases(){
        if (truckTransferDb != null)
            truckTransferDb.close();
        if (cartonDb != null)
            cartonDb.close();
    }


    private void displayHistoryDetail(){
        String truck = truckString;
        // The list is scoped to this entry's cartId and filtered by displayAll.
        Cursor cursor = truckTransferDb.getItems("",displayAll,cartId);

        productAdapter = new MyLoadVerificationCursorAdapter(this, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                truckTransferDb, cartonDb, truck, true,type, cartId);
        loadList.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();
        // The old cursor is closed only after the new adapter is set, so the list is never left on
        // a closed cursor.
        if (detailCursor != null)
            detailCursor.close();
        detailCursor = cursor;
    }
}
