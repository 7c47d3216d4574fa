/*
 * Reviews the current truck's load before it is submitted, listing the items that the item
 * database returns with the all-items flag off. Submitting requires a manager name, then a
 * signature from SignatureCapture. A header is then saved, and the returned cart id is stamped on
 * the item and carton rows. When the network is up, S2kUtility.sendTruckLoad is called and a
 * progress dialog is shown. MyRequestReceiver then chains the steps: a syncTruckLoad broadcast
 * starts an inventory sync, and a syncInventory broadcast closes the dialog and finishes with
 * statusCode "LoadComplete". Offline, the screen finishes as soon as the data is saved. The
 * receiver and the three databases are opened in onCreate and released in onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.CursorAdapter;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransferHeader;
import com.talrorel.orderEntry.sidWainer.util.LoadVerificationCartonDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferDb;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferHeaderDb;

public class LoadVerificationDiscrepancy extends TrackedActivity {
    private TextView truck, name;
    private EditText managerName;
    private TruckTransferDb truckTransferDb;
    private TruckTransferHeaderDb truckTransferHeaderDb;
    private LoadVerificationCartonDb cartonDb;
    private ListView productList;
    private MyLoadVerificationCursorAdapter productAdapter;
    private MyPreferences myPreferences;
    private String signatureData;
    /**
     * Request code that onActivityResult matches to recognise the signature screen's result.
     */
    private static final int SIGNATURE_CAPTURE = 1;
    private static final String LOG_TAG = "LoadVerificationDiscrepancy";
    private ProgressDialog progress;
    /**
     * Broadcast action the service responds with, loaded from resources in onCreate before the
     * filter is built.
     */
    private String PROCESS_RESPONSE = "";
    /**
     * Registered in onCreate and unregistered in onDestroy; it runs the post-submit steps
     * described in onReceive.
     */
    private MyRequestReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_verification_discrepancy);
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Load Discrepancy");

        myPreferences = new MyPreferences(this);
        // Opened before displayProductList, which queries the item database.
        openDatabase();

        //register receiver
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        IntentFilter intentFilter = new IntentFilter(PROCESS_RESPONSE);
        // With the default category in the filter, broadcasts carrying that category match, as do
        // those with no category.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyRequestReceiver();
        // Not exported, so only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        viewSetup();
        displayProductList();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDatabase();
        //unregister receiver
        unregisterReceiver(receiver);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.load_verification_discrepancy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home){
            finish();
            return true;

        }

        if (id == R.id.submit){
            // Offline, the user must confirm before continuing; choosing No just closes the dialog
            // and nothing is saved.
            if (S2kUtility.isNetworkAvailable(this)) {
                loadVerificationConfirmationMessage();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("There is no internet connection, do you still want to continue?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadVerificationConfirmationMessage();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                builder.create().show();
            }

        }

        return super.onOptionsItemSelected(item);
    }

    public void checkButtonClick(View v){

    }

    private void viewSetup(){
        truck = (TextView)findViewById(R.id.truck);
        name = (TextView)findViewById(R.id.name);
        managerName = (EditText)findViewById(R.id.managerName);
        productList =(ListView)findViewById(R.id.productList);

        //hide soft keyboard when the user scrolls the list
        productList.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any non-idle state, whether a touch scroll or a fling, hides the keyboard so the
                // manager-name field's keyboard doesn't cover the list.
                if (scrollState!= AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus returns null when no view has focus, and there is then no
                    // window token to pass.
                    if (getCurrentFocus() != null)
                        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        //display current truck and truck name
        truck.setText(myPreferences.getTruck());
        name.setText(myPreferences.getTruckName());
    }


    //open the item, header and carton databases
    private void openDatabase(){
        truckTransferDb = new TruckTransferDb(getBaseContext());
        truckTransferDb.open();
        truckTransferHeaderDb = new TruckTransferHeaderDb(getBaseContext());
        truckTransferHeaderDb.open();
        cartonDb = new LoadVerificationCartonDb(getBaseContext());
        cartonDb.open();

    }

    private void closeDatabase(){
        if (truckTransferDb != null)
            truckTransferDb.close();
        if (truckTransferHeaderDb != null)
            truckTransferHeaderDb.close();
        if (cartonDb != null)
            cartonDb.close();
    }


    private void displayProductList(){
        String truck = this.truck.getText().toString().trim();
        // The same item query as the history screen, with the all-items flag false and no cart id
        // given.
        Cursor cursor = truckTransferDb.getItems("",false, "");

        productAdapter = new MyLoadVerificationCursorAdapter(this, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                truckTransferDb, cartonDb, truck, true, "LoadVerification", "");
        productList.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();
    }


    private void loadVerificationConfirmationMessage(){
        // A blank or whitespace-only manager name blocks submission: an alert is shown and focus
        // moves to the field.
        if (managerName.getText().toString().trim().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Manager name is required").setPositiveButton("OK", null);
            builder.create().show();
            managerName.requestFocus();
        } else {

            Intent intent = new Intent(this, SignatureCapture.class);
            startActivityForResult(intent, SIGNATURE_CAPTURE);

        }
    }


    /*
    after the user returns from the signature capture screen
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        if (requestCode == SIGNATURE_CAPTURE) {
            // A cancelled signature saves nothing, so the user can press submit again.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                signatureData = bundle.getString("signatureData");
                submitLoadVerification();
            }
        }
    }


    /*
    save the load verification and send it to the service when online,
    otherwise close the screen right away
     */
    private void submitLoadVerification(){
        TruckTransferHeader header = new TruckTransferHeader();
        header.setCompany(myPreferences.getCompany());
        header.setUser(myPreferences.getUserId());
        header.setTruck(myPreferences.getTruck());
        header.setName(myPreferences.getTruckName());
        header.setSyncDate("");
        header.setTransType("LoadVerification");
        header.setSignature(signatureData);
        header.setManagerName(managerName.getText().toString().trim());
        // The header must be saved first, because the cart id it returns is what links the item
        // and carton rows to it through updateCart.
        String cartId =truckTransferHeaderDb.submitLoadVerification(header);
        truckTransferDb.updateCart(cartId, "LoadVerification");
        cartonDb.updateCart(cartId, "LoadVerification");

        // The network is checked again here, since it may have dropped since the submit button was
        // pressed.
        if (S2kUtility.isNetworkAvailable(this)){
            S2kUtility.sendTruckLoad(this, myPreferences.getServiceUrl(), myPreferences.getSessionId(), "LoadVerification");


            // This dialog stays up until the receiver dismisses it on the syncInventory broadcast.
            progress = ProgressDialog.show(this, "Please Wait",
                    "Load verification is in progress", true);
            new Thread(new Runnable() {
                public void run() {
                    new Thread() {
                        public void run() {

                            progress.dismiss();
                        }
                    }.start();
                }
            });

        } else {
            // Offline, the data stays saved locally and the screen closes without waiting for any
            // broadcast.
            dismissScreen();
        }
    }


    private void dismissScreen(){
        //send data back to the main screen and finish this activity
        Bundle bundle = new Bundle();
        // The caller reads this status to learn that the load was completed.
        bundle.putString("statusCode", "LoadComplete");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The caller receives statusCode "LoadComplete".
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MyRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            Log.v(LOG_TAG, "receive here request type " + requestType);

            // The two request types form a chain: truck load posted, then inventory synced, then
            // the screen closes.
            if (requestType.trim().equalsIgnoreCase("syncTruckLoad")){

                //truck load was submitted, start syncing inventory data now
                syncInventory();
                // progress exists only if the online submit path has created it, so it is
                // null-checked before use.
                if (progress != null)
                    progress.setMessage("Inventory sync is in progress");

            }else if (requestType.trim().equalsIgnoreCase("syncInventory")){
                if (progress != null)
                    progress.dismiss();
                dismissScreen();

            }
        }
    }//end of MyRequestReceiver


    /*
    start syncing inventory data again once truck load is posted
     */
    private void syncInventory(){
        Log.v(LOG_TAG, "Start Inventory Data Sync");
        // The inventory-sync success flag is set to true before the request is sent.
        myPreferences.setInventorySyncSuccess(true);
        // The request carries the service URL, session id and last inventory server date; the
        // receiver treats the resulting syncInventory broadcast as completion.
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "syncInventory");
        intent.putExtra("requestURL", myPreferences.getServiceUrl());
        intent.putExtra("sessionId", myPreferences.getSessionId());
        intent.putExtra("syncDate", myPreferences.getInventoryServerDate());
        startService(intent);
    }


}
