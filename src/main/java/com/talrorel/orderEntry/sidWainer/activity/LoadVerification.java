/*
 * Runs six truck inventory workflows on one screen, chosen by the "type" extra: load verification,
 * cycle count, load request, truck transfer, receive transfer and return to warehouse. While
 * scanning, the list shows the type's cart rows from truckTransferDb; while typing, it shows a
 * product search from productDb. Scans, taps and the plus and minus buttons set a row quantity and
 * save it through addToCart, with catch-weight cartons kept in loadVerificationCartonDb. Checkout
 * writes a header, stamps the cart rows with its transId, sends them when online and finishes with
 * a statusCode result. Web-service replies and scanner input arrive through a broadcast receiver.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.ItemQuantityCatchWeightPair;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.objects.ProductUPC;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransferHeader;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.LoadVerificationCartonDb;
import com.talrorel.orderEntry.sidWainer.util.LocationListDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.ProductUPCListDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferDb;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferHeaderDb;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The activity is its own listener for the scan switch, the search box and list row taps, and each
 * of these handlers ends by rebuilding the list through displayProductList.
 */
public class LoadVerification extends TrackedActivity implements
        android.widget.CompoundButton.OnCheckedChangeListener,
        android.widget.SearchView.OnQueryTextListener,
        android.widget.SearchView.OnCloseListener,
        android.widget.AdapterView.OnItemClickListener {

    /**
     * Request code for the quantity entry screen. verificationDone also uses it for the
     * catch-weight discrepancy dialog, so that dialog's RESULT_OK reply goes through the same
     * addToCart branch of onActivityResult.
     */
    private static final int QTY_ENTRY = 3;

    /**
     * Request code for the CatchWeight screen, whose result sets the row quantity to the captured
     * total pieces.
     */
    private static final int CATCH_WEIGHT = 4;

    private SearchView searchView;

    private ListView productList;

    /**
     * Replaced on every displayProductList call; its row count decides whether a submitted scan is
     * reported as not found or clicked automatically.
     */
    private MyLoadVerificationCursorAdapter productAdapter;

    /**
     * Location spinner whose meaning depends on the type (from location, to truck, from truck or
     * return location); locationDropDownCtrl enables it only while the cart for the type is empty.
     */
    private Spinner locationList;

    /**
     * Stays null when displayLocations found no rows or the type has no location list;
     * getSelectedLocation reads rows from it.
     */
    private SimpleCursorAdapter locationAdapter;

    private MyPreferences myPreferences;

    private ProductDb productDb;

    private TruckTransferDb truckTransferDb;

    private TruckTransferHeaderDb truckTransferHeaderDb;

    private LocationListDb locationListDb;

    private LoadVerificationCartonDb loadVerificationCartonDb;

    private ProductUPCListDb productUPCListDb;

    private AccountDb accountDb;

    /**
     * True lists all rows, false only unverified ones; it is passed to every
     * truckTransferDb.getItems call, including the checkout count, verify all, reset all and the
     * discrepancy check.
     */
    private boolean displayAll = true;

    /**
     * Set by any non-empty query change; in scan mode it switches displayProductList from cart
     * rows to a product search and arms the not-found and single-match handling for a submitted
     * scan.
     */
    private boolean typing;

    /**
     * Limits the load verification retry of an unmatched scan through scanProcess to one per
     * submit; onQueryTextSubmit clears it for each fresh scan.
     */
    private boolean doubleCheck;

    /**
     * Mirrors the scan switch, which viewSetup checks before attaching its listener, so the screen
     * starts in scan mode.
     */
    private boolean scanMode = true;

    /**
     * Set just before the automatic click on a single scan match so onItemClick adds quantity
     * instead of opening quantity entry; onItemClick clears it.
     */
    private boolean autoClick;

    /**
     * name shows the truck location; its text becomes the location on tapped rows and the truck
     * and name of headers built by returnToWarehouseDone and submitTruckDocument.
     */
    private TextView name, status;

    /**
     * Carries company and location for product searches and the scan parser; each type sets the
     * location in onCreate or displayProductList.
     */
    private Account account;

    /**
     * Department from preferences, passed to every product catalogue search.
     */
    private String department;

    /**
     * From the MultipleUOM string resource; together with the UPC scan preference it turns on the
     * UPC-to-item lookup in onQueryTextSubmit and the unit handling in addToCart.
     */
    private boolean multipleUom;

    /**
     * Workflow name from the intent extra; most branches trim it and compare ignoring case, and it
     * is passed to the databases to keep each workflow's rows apart.
     */
    private String type;

    private TextView emptyListText;

    private static final String LOG_TAG = "LoadVerification";

    /**
     * Length of the last scan that found nothing, so onQueryTextChange can cut that text off the
     * front when the next scan is appended; displayProductList resets it on each rebuild.
     */
    private int scanError = 0;

    /**
     * Progress shown while a load verification submit is being sent; MyRequestReceiver changes its
     * message and dismisses it.
     */
    private ProgressDialog progress;

    /**
     * Set while the discrepancy screen is open so sync replies neither start the inventory sync
     * nor close this screen; onRestart clears it.
     */
    private boolean ignoreReceive = false;

    /**
     * True only between onResume and onPause; scanner broadcasts are ignored otherwise.
     */
    private boolean activityIsActive = false;

    private boolean scanAutoUpdate = false;

    /**
     * Broadcast action read from a string resource in onCreate and used as the receiver's filter.
     */
    private String PROCESS_RESPONSE = "";

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private MyRequestReceiver receiver;

    /**
     * Request code for the load discrepancy screen; a LoadComplete reply passes its extras up and
     * finishes this screen too.
     */
    private static final int LOAD_DISCREPANCY = 2;

    private static final int CATCH_WEIGHT_DISCREPENCY = 3;

    /**
     * From the foodPricing resource; in load verification rows it adds the loaded weight of
     * catch-weight items and the unavailable quantity.
     */
    private boolean foodPrice;

    /**
     * A fresh engine is made for each spoken scan error; the previous one and the last one are
     * shut down.
     */
    private TextToSpeech tts;

    /**
     * Spinner position used by every getSelectedLocation call; 0 until the user picks, so the
     * first location row is used by default.
     */
    private int selectedLocationIndex = 0;

    /**
     * year, month and day hold the date the picker opens on; month is zero-based as
     * DatePickerDialog expects.
     */
    private int year;

    private int month;

    private int day;

    /**
     * Row view last tapped or clicked; refreshItemRow redraws it and onItemClick clicks its carton
     * button.
     */
    private View currentView;

    /**
     * Shown only for load requests, set in onCreate after viewSetup hides it.
     */
    private Button createSuggestionBtn;

    /**
     * Two-decimal format for the loaded weight shown on food-pricing rows.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    /**
     * The open date picker, kept so the invalid-date alert in onDateSet can act on it.
     */
    private DatePickerDialog dialog;

    private TextView calendarDateText;

    private TextView calendarDate;

    private Switch scanSwitch;

    /**
     * Preference read in onCreate; when false, a scan-mode add also redraws the touched row after
     * the list is rebuilt.
     */
    private boolean addToShoppingCart;

    private TextView locationText;

    private boolean priceByLoc;

    /**
     * From the deliverDateValidation resource; it defaults the load request date to the next valid
     * delivery day and checks later picks.
     */
    private boolean deliveryDateValidation = false;

    /**
     * Set when the account has no delivery list, which turns off the check in onDateSet.
     */
    private boolean deliveryAnyDay = false;

    /**
     * Requested ship date as yyyyMMdd; empty until displayDatePicker or defaultValidDeliveryDate
     * fills it, and sent as the load request's ship date.
     */
    private String selectedFutureDate = "";

    /**
     * Item number found by the last UPC lookup, returned as the search criteria when it is not
     * blank.
     */
    private String itemNoForUPC;

    /**
     * Unit of the last UPC match; addToCart applies it to the row when the item-number flag is
     * set.
     */
    private String uomForUPC;

    /**
     * Carton data from the last parsed scan, with customer, ship-to, return reason and expiry
     * cleared; while set, a scan adds the carton totals instead of one, and addToCart stores it
     * and clears it.
     */
    private CatchWeightInfo catchWeightInfo;

    // Stores the picked date; when it is not a valid delivery day the picker is opened again
    private DatePickerDialog.OnDateSetListener onDateSetHandeler = new DatePickerDialog.OnDateSetListener() {
        // Runs when the user confirms a date; the text is updated before validation, so an invalid
        // pick stays shown until another is made.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                int monthOfYear, int dayOfMonth) {
            // Builds yyyyMMdd; the picker's month is zero-based, so month index 2 with day 5 gives
            // month "03" and day "05" after the +1 and zero padding.
            selectedFutureDate = String.valueOf(selectedYear)
                    + String.format("%02d", monthOfYear + 1)
                    + String.format("%02d", dayOfMonth);
            calendarDate.setText(Html.fromHtml("<u>"
                    + S2kUtility.convertDate(selectedFutureDate) + "</u>"));
            if (deliveryDateValidation && !deliveryAnyDay) {
                // The first valid delivery date on or after the pick is taken as the next one; the
                // pick is valid only when that date equals it.
                ArrayList<String> deliveryDateList = accountDb.getValidDeliveryDate(
                        account.getCompany(), account.getCustomer(),
                        account.getShipto(), selectedFutureDate);
                // With no dates returned this stays empty and cannot equal the pick, so the alert
                // is shown.
                String nextValidDate = "";
                if (deliveryDateList.size() > 0)
                    nextValidDate = deliveryDateList.get(0);
                if (!nextValidDate.equals(selectedFutureDate)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(
                            LoadVerification.this);
                    alert.setMessage("Invalid delivery date, next available delivery date is "
                            + S2kUtility.convertDate(nextValidDate))
                            .setNegativeButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface alertDialog, int which) {
                                            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                                    "Button Text", dialog);
                                            // Clicking the date text again goes back through
                                            // checkButtonClick, which reopens the picker so the
                                            // user can choose another day.
                                            calendarDate.performClick();
                                        }
                                    });
                    alert.create().show();
                }
            }
        }
    };

    /**
     * Setup order matters: the receiver is registered before any request is sent, the databases
     * open before viewSetup queries locations, and viewSetup binds searchView, name and the list
     * before displayProductList reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_verification);
        // Phones can be locked to portrait through a boolean resource.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);

        myPreferences = new MyPreferences(this);
        department = myPreferences.getDepartment();
        scanAutoUpdate = myPreferences.isScanAutoUpdate();
        // A missing "type" key falls back to LoadVerification, which then also chooses that title,
        // menu and startup branch.
        type = getIntent().getExtras().getString("type", "LoadVerification");
        if (type.trim().equalsIgnoreCase("PhysicalCount")) {
            getActionBar().setTitle("Cycle Count");
        } else if (type.trim().equalsIgnoreCase("LoadVerification")) {
            getActionBar().setTitle("Load Verification");
        } else if (type.trim().equalsIgnoreCase("LoadRequest")) {
            getActionBar().setTitle("Load Request");
        } else if (type.trim().equalsIgnoreCase("TruckTransfer")) {
            getActionBar().setTitle("Truck Transfer");
        } else if (type.trim().equals("ReceiveTransfer")) {
            getActionBar().setTitle("Receive Truck Transfer");
        } else if (type.trim().equals("ReturnToWarehouse")) {
            getActionBar().setTitle("Return To Warehouse");
        }

        PROCESS_RESPONSE = getBaseContext().getResources().getString(
                R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyRequestReceiver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        String foodPricingVal = getResources().getString(R.string.foodPricing);
        // Both feature flags are string resources compared ignoring case, so any other text,
        // including blank, turns the feature off.
        foodPrice = (foodPricingVal.trim().equalsIgnoreCase("true")) ? true
                : false;

        String MULTIPLE_UOM = getResources().getString(R.string.MultipleUOM);
        multipleUom = (MULTIPLE_UOM.equalsIgnoreCase("True")) ? true : false;

        addToShoppingCart = myPreferences.isAddToShoppingCart();

        String currentDate;
        // account exists before viewSetup because a load request's defaultValidDeliveryDate reads
        // its company, customer and ship-to.
        account = new Account();
        openDatabases();
        currentDate = S2kUtility.generateDailySummaryDate();
        accountDb.getRouteList(myPreferences.getCompany(), currentDate);
        viewSetup();
        // These types show the local cart at once, using the truck location as the account
        // location; only a load request also shows the suggestion button.
        if (type.trim().equalsIgnoreCase("PhysicalCount")
                || type.trim().equalsIgnoreCase("LoadRequest")
                || type.trim().equalsIgnoreCase("TruckTransfer")
                || type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
            account.setCompany(myPreferences.getCompany());
            account.setLocation(myPreferences.getTruckLocation());
            name.setText(myPreferences.getTruckLocation());
            displayProductList(searchView.getQuery().toString().trim());
            if (type.trim().equalsIgnoreCase("LoadRequest"))
                createSuggestionBtn.setVisibility(View.VISIBLE);
        } else if (type.trim().equalsIgnoreCase("LoadVerification")) {
            name.setText(myPreferences.getTruckLocation());
            // Load verification lists local rows if any item was already verified; otherwise it
            // shows the status text and asks for the transfer, and the list appears when the
            // syncTruckTransfer reply reaches the receiver.
            boolean trucktransferRecordExist = truckTransferDb
                    .checkIfAnyLoadVerified();
            if (trucktransferRecordExist) {
                account.setCompany(myPreferences.getCompany());
                account.setLocation(myPreferences.getTruckLocation());
                displayProductList(searchView.getQuery().toString().trim());
            } else {
                status.setVisibility(View.VISIBLE);
                sendTruckTransferRequest();
            }
        } else if (type.trim().equalsIgnoreCase("ReceiveTransfer")) {
            name.setText(myPreferences.getTruckLocation());
            // Receive transfer always requests fresh transfer data, so nothing is listed until the
            // reply arrives.
            sendTruckTransferRequest();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the discrepancy screen lets sync replies act again; verificationDone set
        // the flag when it opened that screen.
        ignoreReceive = false;
        Log.v(LOG_TAG, "on restart here ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scans made while another screen is in front are not typed into this search box.
        activityIsActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityIsActive = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.load_verification, menu);
        // Menu items depend on the type: of the listed types only load verification keeps the
        // All/Unverified choice, only cycle count and load verification keep Reset All, and every
        // branch here hides Verify All.
        if (type.trim().equalsIgnoreCase("LoadRequest")
                || type.trim().equalsIgnoreCase("TruckTransfer")
                || type.equalsIgnoreCase("ReceiveTransfer")
                || type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
            menu.findItem(R.id.displayOption).setVisible(false);
            menu.findItem(R.id.verifyAll).setVisible(false);
            menu.findItem(R.id.resetAll).setVisible(false);
        } else if (type.trim().equalsIgnoreCase("PhysicalCount")) {
            menu.findItem(R.id.displayOption).setVisible(false);
            menu.findItem(R.id.verifyAll).setVisible(false);
        } else if (type.trim().equalsIgnoreCase("LoadVerification")) {
            menu.findItem(R.id.verifyAll).setVisible(false);
            menu.findItem(R.id.resetAll).setVisible(true);
        }
        return true;
    }

    /*
     * This function handles the select events for the options menu
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        int id = item.getItemId();
        // Checkout first counts the cart rows of this type and shows a message when there are
        // none. Every type except load verification asks for confirmation before its finishing
        // method runs.
        if (id == R.id.checkout) {
            String transType = "";
            if (type.trim().equalsIgnoreCase("PhysicalCount")) {
                transType = "@PhysicalCount";
            } else if (type.trim().equalsIgnoreCase("LoadRequest")) {
                transType = "@LoadRequest";
            } else if (type.trim().equalsIgnoreCase("TruckTransfer")) {
                transType = "@TruckTransfer";
            } else if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
                transType = "@ReturnToWarehouse";
            } else if (type.trim().equalsIgnoreCase("ReceiveTransfer")) {
                transType = "@ReceiveTransfer";
            }

            // LoadVerification keeps transType "" for this count.
            Cursor cursor = truckTransferDb.getItems("", displayAll, transType);
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                if (type.trim().equalsIgnoreCase("PhysicalCount")) {
                    dialog.setMessage("Are you sure you are done with cycle count?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            physicalCountDone();
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {

                                        }
                                    });
                    dialog.create().show();
                } else if (type.trim().equalsIgnoreCase("LoadRequest")) {
                    dialog.setMessage("Are you sure you are done with load request?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            loadRequestDone();
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {

                                        }
                                    });
                    dialog.create().show();
                } else if (type.trim().equalsIgnoreCase("TruckTransfer")) {
                    dialog.setMessage(
                            "Are you sure you are done with truck transfer?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            truckTransferDone();
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {

                                        }
                                    });
                    dialog.create().show();
                } else if (type.trim().equalsIgnoreCase("LoadVerification")) {
                    // Load verification goes straight to verificationDone, which compares loaded
                    // and transferred quantities and only then opens a discrepancy screen, asks
                    // about the network or submits.
                    verificationDone();
                } else if (type.trim().equalsIgnoreCase("ReceiveTransfer")) {
                    dialog.setMessage("Are you sure you are done with receive transfer?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            receiveTruckTransferDone();
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {

                                        }
                                    });
                    dialog.create().show();
                } else if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
                    dialog.setMessage("Are you sure you are done with return to warehouse?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            returnToWarehouseDone();
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {

                                        }
                                    });
                    dialog.create().show();
                }
            } else {
                dialog.setMessage("There is no item in the list, please check!")
                        .setPositiveButton("OK", null);
                dialog.create().show();
                return true;
            }
            return true;
        } else if (id == R.id.verifyAll) {
            dialog.setMessage("You are going to verify all items, please confirm.")
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    verifyAllItems();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {

                                }
                            });
            dialog.create().show();
        } else if (id == R.id.resetAll) {
            dialog.setMessage("You are going to reset all items, please confirm.")
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    // Cycle count resets by re-saving each row as zero and keeps
                                    // cartons; the other types zero rows through updateLoadQty and
                                    // then call deleteAllData on the carton table.
                                    if (type.trim().equalsIgnoreCase(
                                            "PhysicalCount"))
                                        resetAllItemsForCycleCount();
                                    else
                                        resetAllItems();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {

                                }
                            });
            dialog.create().show();
        } else if (id == R.id.displayOption) {

        } else if (id == R.id.allItem) {
            // Both filter choices store displayAll and rebuild with the current query;
            // onPrepareOptionsMenu then checks the matching item.
            displayAll = true;
            displayProductList(searchView.getQuery().toString().trim());
        } else if (id == R.id.unverified) {
            displayAll = false;
            displayProductList(searchView.getQuery().toString().trim());
        } else if (id == R.id.inputMethod) {
            // Lets the user switch keyboards, for example to one that receives scanner input.
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showInputMethodPicker();
            }
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Keeps the radio check in the display submenu in step with displayAll each time the menu
        // opens.
        if (displayAll) {
            menu.findItem(R.id.allItem).setChecked(true);
        } else {
            menu.findItem(R.id.unverified).setChecked(true);
        }
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Close the database connection.
        closeDatabases();
        // Removes the receiver registered in onCreate and shuts down any text-to-speech engine
        // left by speakScanError.
        unregisterReceiver(receiver);
        if (tts != null)
            tts.shutdown();
    }

    /*
     * Receives the responses broadcast by the web service (truck transfer,
     * truck load and inventory sync) and scanner input.
     */
    private class MyRequestReceiver extends BroadcastReceiver {
        /**
         * Replies are routed by requestType. After a load verification submit, a syncTruckLoad
         * reply starts the inventory sync and updates the progress text, and the syncInventory
         * reply dismisses the progress and finishes with LoadComplete; both steps wait while
         * ignoreReceive is set.
         */
        public void onReceive(Context localContext, Intent intent) {
            String requestType = intent.getStringExtra("requestType");
            String response = intent.getStringExtra("response");
            // The transfer download hides the status text; only a "true" response lists the rows,
            // with the account location set from the truck preference.
            if (requestType.trim().equalsIgnoreCase("syncTruckTransfer")) {
                status.setVisibility(View.GONE);
                if (response.trim().equalsIgnoreCase("true")) {
                    account.setCompany(myPreferences.getCompany());
                    account.setLocation(myPreferences.getTruck());
                    displayProductList(searchView.getQuery().toString().trim());
                }
            } else if (requestType.trim().equalsIgnoreCase("syncTruckLoad")) {
                if (!ignoreReceive) {
                    if (type.trim().equalsIgnoreCase("LoadVerification")) {
                        syncInventory();
                        if (progress != null)
                            progress.setMessage("Inventory sync is in progress");
                    }
                }
            } else if (requestType.trim().equalsIgnoreCase("syncInventory")) {
                if (!ignoreReceive) {
                    if (progress != null)
                        progress.dismiss();
                    dismissScreen();
                }
            } else if (requestType.trim().equalsIgnoreCase("KDCScan")
                    && activityIsActive) {
                searchView.setQuery(response, true);
            }
        }
    }

    /**
     * Binds the views and sets the location label, list and date row per type. A load request
     * shows From Location and the date; transfer, verification, receive and return types show only
     * their labelled location list; any other type, cycle count included, hides both.
     */
    private void viewSetup() {
        status = (TextView) findViewById(R.id.status);
        status.setVisibility(View.GONE);
        name = (TextView) findViewById(R.id.name);
        scanSwitch = (Switch) findViewById(R.id.scanModeSwitch);
        // The switch is checked before its listener is attached below, so setup does not trigger
        // onCheckedChanged.
        scanSwitch.setChecked(true);
        locationText = (TextView) findViewById(R.id.locationTextView);
        locationList = (Spinner) findViewById(R.id.locationSpinner);
        // Resource flag compared to "True" ignoring case.
        deliveryDateValidation = getResources().getString(
                R.string.deliverDateValidation).equalsIgnoreCase("True") ? true
                : false;
        calendarDate = (TextView) findViewById(R.id.futureDate);
        calendarDateText = (TextView) findViewById(R.id.futureDateText);
        if (type.equalsIgnoreCase("loadRequest")) {
            locationText.setText("From Location");
            displayLocations();
            displayDatePicker();
            // With validation on, the next valid delivery day replaces the default of today that
            // displayDatePicker just set.
            if (deliveryDateValidation)
                defaultValidDeliveryDate();
        } else if (type.equalsIgnoreCase("TruckTransfer")) {
            locationText.setText("To Truck");
            displayLocations();
            calendarDate.setVisibility(View.GONE);
            calendarDateText.setVisibility(View.GONE);
        } else if (type.equalsIgnoreCase("LoadVerification")) {
            locationText.setText("From Location");
            displayLocations();
            calendarDate.setVisibility(View.GONE);
            calendarDateText.setVisibility(View.GONE);
        } else if (type.equalsIgnoreCase("ReceiveTransfer")) {
            locationText.setText("From Truck");
            displayLocations();
            calendarDate.setVisibility(View.GONE);
            calendarDateText.setVisibility(View.GONE);
        } else if (type.equalsIgnoreCase("ReturnToWarehouse")) {
            locationText.setText("To Location");
            displayLocations();
            calendarDate.setVisibility(View.GONE);
            calendarDateText.setVisibility(View.GONE);
        } else {
            locationText.setVisibility(View.GONE);
            locationList.setVisibility(View.GONE);
            calendarDate.setVisibility(View.GONE);
            calendarDateText.setVisibility(View.GONE);
        }
        searchView = (SearchView) findViewById(R.id.search);
        productList = (ListView) findViewById(R.id.productList);
        productList.setOnItemClickListener(this);
        productList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView,
                    int scrollState) {
                // hide the keyboard while the list scrolls
                if (scrollState != SCROLL_STATE_IDLE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null)
                        inputMethodManager.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstItemVisible,
                    int visibleItemCount, int totalItemCount) {

            }

        });
        emptyListText = (TextView) findViewById(R.id.emptyListElem);
        // Listeners are attached only after the views above are bound and the switch state is set.
        scanSwitch.setOnCheckedChangeListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        createSuggestionBtn = (Button) findViewById(R.id.createSuggestionBtn);
        createSuggestionBtn.setVisibility(View.GONE);
    }

    /**
     * Fills the location spinner by type: truck locations for truck transfer and receive transfer,
     * non-truck locations for load request and load verification, and the route's return locations
     * for return to warehouse. An empty or absent cursor leaves locationAdapter unset and attaches
     * no selection listener.
     */
    private void displayLocations() {
        Cursor cursor = null;
        locationList = (Spinner) findViewById(R.id.locationSpinner);
        if (type.equalsIgnoreCase("TruckTransfer")
                || type.equalsIgnoreCase("ReceiveTransfer"))
            cursor = locationListDb.getAllTruckLocs(myPreferences.getCompany(),
                    myPreferences.getTruckLocation());
        else if (type.equalsIgnoreCase("loadRequest")
                || type.equalsIgnoreCase("LoadVerification"))
            cursor = locationListDb.getAllNonTruckLocs(myPreferences
                    .getCompany());
        else if (type.equalsIgnoreCase("ReturnToWarehouse")) {

            cursor = accountDb.getReturnLocationList(myPreferences.getCompany(),
                    myPreferences.getRoute());
        }
        if (cursor != null && cursor.getCount() > 0) {
            String[] DATA_FIELD = new String[1];
            // Return locations display returnLocationName and the others description;
            // getSelectedLocation reads the matching code column for each.
            if (type.equalsIgnoreCase("ReturnToWarehouse"))
                DATA_FIELD[0] = "returnLocationName";
            else
                DATA_FIELD[0] = "description";
            int[] DATA_FIELD_VIEW = new int[1];
            DATA_FIELD_VIEW[0] = android.R.id.text1;
            locationAdapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_spinner_item,
                    cursor, DATA_FIELD, DATA_FIELD_VIEW,
                    SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

            locationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            locationList.setAdapter(locationAdapter);
            // A Spinner also reports its initial selection to this listener, so onItemSelected
            // runs for position 0 once the spinner is laid out.
            myOnItemSelectedListener myOnSelect = new myOnItemSelectedListener(this);
            locationList.setOnItemSelectedListener(myOnSelect);
        }
    }

    /**
     * Shows the date row and syncs year, month and day with selectedFutureDate: an empty string
     * takes today, otherwise the yyyyMMdd text is parsed back. A month field of 07 gives
     * monthOfYear 7 for the text and month 6 for the picker.
     */
    private void displayDatePicker() {
        int monthOfYear;
        calendarDate.setVisibility(View.VISIBLE);
        calendarDateText.setVisibility(View.VISIBLE);
        if (selectedFutureDate.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            monthOfYear = month + 1;
        } else {
            year = Integer.parseInt(selectedFutureDate.substring(0, 4));
            monthOfYear = Integer.parseInt(selectedFutureDate.substring(4, 6));
            month = monthOfYear - 1;
            day = Integer.parseInt(selectedFutureDate.substring(6, 8));
        }
        // Rebuilding the string stores a Calendar date in the same eight-digit form as a parsed
        // one.
        selectedFutureDate = String.valueOf(year)
                + String.format("%02d", monthOfYear)
                + String.format("%02d", day);
        calendarDate.setText(Html.fromHtml("<u>"
                + S2kUtility.convertDate(selectedFutureDate) + "</u>"));
    }

    /**
     * When the account has a delivery list, the first valid date from today is chosen; with no
     * list any day is allowed and today is used. The result is split into the zero-based fields
     * the picker opens with.
     */
    private void defaultValidDeliveryDate() {
        String currentDate = S2kUtility.generateDailySummaryDate();
        if (accountDb.checkDeliveryListExist(account.getCompany(),
                account.getCustomer(), account.getShipto())) {
            ArrayList<String> deliveryDateList = accountDb.getValidDeliveryDate(
                    account.getCompany(), account.getCustomer(),
                    account.getShipto(), currentDate);
            String nextValidDate = "";
            if (deliveryDateList.size() > 0)
                nextValidDate = deliveryDateList.get(0);
            // An empty list of valid dates keeps the date already in selectedFutureDate, which
            // displayDatePicker set to today.
            if (!nextValidDate.isEmpty()) {
                selectedFutureDate = nextValidDate;
            }
        } else {
            deliveryAnyDay = true;
            selectedFutureDate = currentDate;
        }
        // A month field of 12 becomes month 11 after the decrement below.
        year = Integer.parseInt(selectedFutureDate.substring(0, 4));
        month = Integer.parseInt(selectedFutureDate.substring(4, 6));
        month -= 1;
        day = Integer.parseInt(selectedFutureDate.substring(6, 8));
        calendarDate.setText(Html.fromHtml("<u>"
                + S2kUtility.convertDate(selectedFutureDate) + "</u>"));
    }

    /**
     * Reads the row at the given spinner index from locationAdapter: returnLocation for return to
     * warehouse, code for the other types. displayLocations must have built the adapter first.
     */
    private String getSelectedLocation(int locationSelectIndex) {
        String selectedLoc = "";
        Cursor locSelected = ((Cursor) locationAdapter
                .getItem(locationSelectIndex));
        if (type.equalsIgnoreCase("ReturnToWarehouse"))
            selectedLoc = locSelected.getString(locSelected
                    .getColumnIndexOrThrow("returnLocation"));
        else
            selectedLoc = locSelected.getString(locSelected
                    .getColumnIndexOrThrow("code"));
        return selectedLoc;
    }

    private void locationDropDownCtrl() {
        // A non-empty query gets a trailing "*" like the other list queries; an empty one becomes
        // "*" and then "", so every cart row counts.
        String criteria = searchView.getQuery().toString().trim() + "*";
        if (criteria.trim().equalsIgnoreCase("*"))
            criteria = "";
        String transType = "";
        // Only load request, truck transfer and return to warehouse call this method, so each gets
        // its own "@" tag.
        if (type.trim().equalsIgnoreCase("LoadRequest")) {
            transType = "@LoadRequest";
        } else if (type.trim().equalsIgnoreCase("TruckTransfer")) {
            transType = "@TruckTransfer";
        } else if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
            transType = "@ReturnToWarehouse";
        }
        Cursor cursor = truckTransferDb.getItems(criteria, displayAll,
                transType);
        // the location can only be changed while the list is empty
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                locationList.setEnabled(true);
            } else {
                locationList.setEnabled(false);
            }
            cursor.close();
        }
    }

    /*
     * This is the main function that handles all product display. The list
     * source depends on the scan mode and whether the user is typing.
     */
    private void displayProductList(String criteria) {
        // Each rebuild starts by forgetting the last failed scan length; it is set again below
        // only when a submitted scan still finds nothing.
        scanError = 0;
        // The empty-list text counts the "*" callers append. In search mode "ab*" has length 3 and
        // shows the three-character hint while "abc*" has 4 and shows the not-found text; in scan
        // mode "" or "*" leaves it blank.
        if (criteria.trim().length() < 4 && !scanMode) {
            emptyListText.setText("Minimum of 3 characters are needed for search!");
        } else {
            if (scanMode && criteria.trim().length() <= 1) {
                emptyListText.setText("");
            } else {
                emptyListText.setText("Product matching search criteria not found!");
            }
        }
        productList.setEmptyView(emptyListText);

        // A bare "*" means no filter.
        if (criteria.trim().equalsIgnoreCase("*"))
            criteria = "";
        // Provide current account information
        String account_criteria = name.getText().toString().trim();
        if (type.trim().equalsIgnoreCase("LoadRequest")) {
            String selectedLoc = getSelectedLocation(selectedLocationIndex);
            account_criteria = selectedLoc;
            account.setLocation(selectedLoc);
        } else if (type.trim().equalsIgnoreCase("TruckTransfer")
                || type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
            account.setLocation(myPreferences.getTruckLocation());
        } else if (type.trim().equalsIgnoreCase("LoadVerification")) {
            Cursor locations = locationListDb.getAllNonTruckLocs(myPreferences
                    .getCompany());
            if (locations != null && locations.getCount() > 0) {
                account.setLocation(locations.getString(locations
                        .getColumnIndexOrThrow("code")));
            }
            locations.close();
            account_criteria = account.getLocation();

        }
        Log.v(LOG_TAG, "typing " + typing + " scan mode " + scanMode);
        // Scan mode without typing lists this type's cart rows by its "@" tag, with "" for load
        // verification. Typing in scan mode, or search mode, searches the product catalogue for
        // the account, department and grouping preference.
        if (scanMode) {
            Log.v(LOG_TAG, "type is " + type);
            if (!typing) {
                Cursor itemCursor = null;
                if (type.trim().equalsIgnoreCase("PhysicalCount"))
                    itemCursor = truckTransferDb.getItems(criteria,
                            displayAll, "@PhysicalCount");
                else if (type.trim().equalsIgnoreCase("LoadRequest"))
                    itemCursor = truckTransferDb.getItems(criteria,
                            displayAll, "@LoadRequest");
                else if (type.trim().equalsIgnoreCase("TruckTransfer"))
                    itemCursor = truckTransferDb.getItems(criteria,
                            displayAll, "@TruckTransfer");
                else if (type.trim().equalsIgnoreCase("ReceiveTransfer"))
                    itemCursor = truckTransferDb.getItems(criteria,
                            displayAll, "@ReceiveTransfer");
                else if (type.trim().equalsIgnoreCase("ReturnToWarehouse"))
                    itemCursor = truckTransferDb.getItems(criteria,
                            displayAll, "@ReturnToWarehouse");
                else
                    itemCursor = truckTransferDb.getItems(criteria,
                            displayAll, "");
                productAdapter = new MyLoadVerificationCursorAdapter(this,
                        itemCursor, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, truckTransferDb, loadVerificationCartonDb, account_criteria, false, type, "");
            } else {
                Cursor itemCursor = productDb.getItems(account, department,
                        criteria, true, myPreferences.isGroupItems(), "",
                        scanMode, false);
                productAdapter = new MyLoadVerificationCursorAdapter(this,
                        itemCursor, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, productDb, truckTransferDb, loadVerificationCartonDb,
                        account_criteria, type);
            }
        } else {
            Cursor itemCursor = productDb.getItems(account, department,
                    criteria, true, myPreferences.isGroupItems(), "",
                    scanMode, false);
            productAdapter = new MyLoadVerificationCursorAdapter(this,
                    itemCursor, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, productDb, truckTransferDb, loadVerificationCartonDb,
                    account_criteria, type);

        }
        // After each rebuild these types lock or unlock the location spinner depending on whether
        // their cart has rows.
        if (type.trim().equalsIgnoreCase("LoadRequest")
                || type.trim().equalsIgnoreCase("TruckTransfer")
                || type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
            locationDropDownCtrl();
        }
        productList.setAdapter(productAdapter);
        productAdapter.notifyDataSetChanged();
        // Runs for a submitted scan, since onQueryTextSubmit keeps typing true until its rebuild
        // returns. In load verification an unmatched scan gets one retry through scanProcess,
        // which can turn the barcode into an item and carton data; the recursive call sees
        // doubleCheck set, so a second miss reports the error.
        if (scanMode && typing) {
            if (productAdapter.getCount() <= 0) {
                if (type.trim().equalsIgnoreCase("LoadVerification")) {
                    if (!doubleCheck) {
                        doubleCheck = true;
                        ItemQuantityCatchWeightPair<String, String, CatchWeightInfo> pair = S2kUtility
                                .scanProcess(searchView.getQuery().toString()
                                        .trim(), this, account, type);
                        if (pair != null) {
                            String item = pair.getItem();
                            catchWeightInfo = pair.getCatchWeightInfo();
                            if (catchWeightInfo != null) {
                                catchWeightInfo.setCustomer("");
                                catchWeightInfo.setShipto("");
                                catchWeightInfo.setReturnReason("");
                                catchWeightInfo.setExpiryDate("");
                            }
                            searchView.setQuery(item, false);
                            displayProductList(item + "*");
                            return;
                        }

                    } else {
                        // The failed text length is kept so the next scanner input appended to it
                        // can be trimmed in onQueryTextChange; the error is also spoken.
                        scanError = searchView.getQuery().toString().length();
                        emptyListText.setText("Product not found, scanned "
                                + searchView.getQuery());
                        speakScanError();
                    }
                } else {
                    scanError = searchView.getQuery().toString().length();
                    emptyListText
                            .setText("Product not found, scanned "
                                    + searchView.getQuery());
                    speakScanError();
                }
            }
            // A single match is clicked automatically; posting defers the click until the list has
            // laid out its first child, and autoClick tells onItemClick to treat it as a scan.
            if ((productAdapter.getCount() == 1)) {
                (new Handler()).post(new Runnable() {
                    public void run() {
                        int pos = productAdapter.getCount() - 1;
                        autoClick = true;
                        productList.performItemClick(productList.getChildAt(pos),
                                pos, productList.getAdapter().getItemId(pos));
                    }
                });
            }
        }
    }

    /*
     * This function handles the opening of various databases that manage data
     * for this screen
     */
    private void openDatabases() {
        // Every database this screen and its adapters use opens here, before viewSetup runs;
        // closeDatabases closes the same set in onDestroy.
        productDb = new ProductDb(getBaseContext());
        productDb.open();
        productDb.attachDatabase();
        truckTransferDb = new TruckTransferDb(getBaseContext());
        truckTransferDb.open();
        truckTransferHeaderDb = new TruckTransferHeaderDb(getBaseContext());
        truckTransferHeaderDb.open();
        locationListDb = new LocationListDb(getBaseContext());
        locationListDb.open();
        accountDb = new AccountDb(getBaseContext());
        accountDb.open();
        loadVerificationCartonDb = new LoadVerificationCartonDb(
                getBaseContext());
        loadVerificationCartonDb.open();
        productUPCListDb = new ProductUPCListDb(getBaseContext());
        productUPCListDb.open();
    }

    /*
     * This function handles the management of closing the databases elegantly.
     */
    private void closeDatabases() {
        // Each handle is checked so closing works even when opening stopped part way.
        if (productDb != null)
            productDb.close();
        if (truckTransferDb != null)
            truckTransferDb.close();
        if (truckTransferHeaderDb != null)
            truckTransferHeaderDb.close();
        if (locationListDb != null)
            locationListDb.close();
        if (accountDb != null)
            accountDb.close();
        if (loadVerificationCartonDb != null)
            loadVerificationCartonDb.close();
        if (productUPCListDb != null)
            productUPCListDb.close();
    }

    /**
     * Asks MyWebService to download transfer data for the truck and the selected from-location;
     * the reply comes back as a syncTruckTransfer broadcast. The spinner adapter must already
     * exist.
     */
    private void sendTruckTransferRequest() {
        String selectedLoc = getSelectedLocation(selectedLocationIndex);
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "syncTruckTransfer");
        intent.putExtra("requestURL", myPreferences.getServiceUrl());
        intent.putExtra("sessionId", myPreferences.getSessionId());
        intent.putExtra("truck", myPreferences.getTruckLocation());
        intent.putExtra("fromLocation", selectedLoc);
        intent.putExtra("type", type);
        startService(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning scan mode on also clears typing so the list returns to cart rows; turning it off
        // switches to product search. Either way the list is rebuilt with the query plus "*".
        if (isChecked) {
            scanMode = true;
            typing = false;
        } else
            scanMode = false;
        displayProductList(searchView.getQuery().toString().trim() + "*");
    }

    @Override
    public boolean onClose() {
        // Closing the search box marks typing and rebuilds with an empty query, so in scan mode
        // the catalogue search is shown rather than cart rows.
        typing = true;
        displayProductList("");
        return false;
    }

    @Override
    public boolean onQueryTextChange(String criteria) {
        // Any non-empty text counts as typing; emptying the box ends it.
        typing = true;
        int len = criteria.trim().length();
        if (len == 0)
            typing = false;
        // drop the previously failed scan from the start of the query
        if (scanError > 0 && scanMode) {
            // After a failed 8-character scan, a new 8-character scan appended to it gives len 16,
            // so the first 8 characters are cut and only the new scan stays; the stored length is
            // cleared either way.
            if (len > scanError)
                searchView.setQuery(criteria.subSequence(scanError, len), false);
            scanError = 0;

        }
        // In scan mode the list is not rebuilt per keystroke; scanner text waits for submit, and
        // only an emptied box rebuilds.
        if (!scanMode || len == 0) {
            displayProductList(criteria + "*");
        }
        int unicode = 0;
        if (criteria.length() > 0) {
            unicode = criteria.codePointAt(criteria.length() - 1);
            Log.v(LOG_TAG, "unicode= " + unicode);
        }
        // a trailing line feed from the scanner submits the query
        if (unicode == 10) {
            onQueryTextSubmit(criteria);
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String scanData) {
        // Acts only while typing, so a submit that arrives after the scan was added and typing was
        // reset does nothing.
        if (typing) {
            // The raw scan is checked against earlier scans of this type through the carton
            // database; a repeat clears the query, returns to the cart rows and warns.
            if (loadVerificationCartonDb.duplicatedScanCheck(scanData, type)) {
                searchView.setQuery("", false);
                displayProductList("");
                typing = false;
                duplicatedScanWarnning();
            } else {
                // Load verification and receive transfer parse the scan against the transfer data,
                // the other types against the account. Either parser can replace the scan with an
                // item number and return carton data, whose customer, ship-to, reason and expiry
                // are blanked before it is kept.
                if (type.trim().equalsIgnoreCase("LoadVerification")
                        || type.trim().equalsIgnoreCase("ReceiveTransfer")) {
                    ItemQuantityCatchWeightPair<String, String, CatchWeightInfo> pair = S2kUtility
                            .loadVerificationScanProcessing(scanData, this,
                                    myPreferences, truckTransferDb);
                    if (pair != null) {
                        scanData = pair.getItem();
                        catchWeightInfo = pair.getCatchWeightInfo();
                        if (catchWeightInfo != null) {
                            catchWeightInfo.setCustomer("");
                            catchWeightInfo.setShipto("");
                            catchWeightInfo.setReturnReason("");
                            catchWeightInfo.setExpiryDate("");
                        }
                    }
                    // A fresh load verification scan re-arms the single retry in
                    // displayProductList.
                    if (type.trim().equalsIgnoreCase("LoadVerification"))
                        doubleCheck = false;
                } else {
                    ItemQuantityCatchWeightPair<String, String, CatchWeightInfo> pair = S2kUtility
                            .scanProcess(scanData, this, account, type);
                    if (pair != null) {
                        scanData = pair.getItem();
                        catchWeightInfo = pair.getCatchWeightInfo();
                        if (catchWeightInfo != null) {
                            catchWeightInfo.setCustomer("");
                            catchWeightInfo.setShipto("");
                            catchWeightInfo.setReturnReason("");
                            catchWeightInfo.setExpiryDate("");
                        }
                    }
                }
                // With multiple units and UPC scanning, the search text is looked up in the UPC
                // list; a match sets the item-number flag and uomForUPC and makes the item number
                // the criteria. Otherwise the flag is cleared so addToCart applies no unit from an
                // earlier lookup.
                if (multipleUom
                        && (myPreferences.getScanProduct().trim()
                                .equalsIgnoreCase("UPC") || myPreferences
                                .getScanProduct().trim()
                                .equalsIgnoreCase("Both"))) {
                    String itemNoFromUPC = getItemNoFromProductUPCList(searchView
                            .getQuery().toString());
                    if (myPreferences.isUseItemNumber())
                        scanData = itemNoFromUPC;
                } else
                    myPreferences.setUseItemNumber(false);
                // The rebuild runs while typing is still true, so the not-found and single-match
                // handling applies to this scan; typing is cleared only afterwards.
                displayProductList(scanData + "*");
                typing = false;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
            final int position, long id) {
        // The row keeps its OrderDetail as the view tag; currentView lets refreshItemRow and the
        // carton button path act on this row.
        currentView = view;
        OrderDetail detail = (OrderDetail) view.getTag();
        detail.setLocation(name.getText().toString().trim());
        // Rows with a blank item number ignore taps.
        if (!detail.getItemNumber().trim().equals("")) {
            Intent intent;
            Bundle bundle = new Bundle();
            // An automatic click after a single scan match adds quantity. With carton data from
            // the scan, its total quantity is added to the row and its weight to the stored carton
            // weight: a row quantity of "2.0" and a carton of 3 gives "5.0".
            if (scanMode && autoClick) {
                if (catchWeightInfo != null) {
                    detail.setQuantity(getBCItemQuantity(detail.getQuantity(),
                            catchWeightInfo.getTotalQty()));
                    Log.v(LOG_TAG, "quantity=" + detail.getQuantity());
                    double totalWeight = getTotalWeight(detail.getItemNumber(),
                            detail.getCustomer(), detail.getShipto(),
                            detail.getCreditReasonCode(),
                            detail.getExpiryDate());
                    totalWeight += catchWeightInfo.getTotalWeight();
                    detail.setTotalWeight(totalWeight);
                    newItemPopMessage(detail, true);
                } else {
                    if (type.trim().equalsIgnoreCase("TruckTransfer")
                            || type.trim().equalsIgnoreCase("ReturnToWarehouse")
                            || type.trim().equalsIgnoreCase("PhysicalCount")
                            || type.trim().equalsIgnoreCase("LoadVerification")) {
                        // Catch-weight items scanned without carton data open the CatchWeight
                        // screen through the row button, so weight is captured before quantity
                        // changes.
                        if (detail.getWeightType().trim().equals("C")) {
                            Button catchWeightBtn = (Button) currentView
                                    .findViewById(R.id.catchWeightInfoBtn);
                            catchWeightBtn.performClick();
                        } else {
                            // The one added here is reworked by newItemPopMessage, which sets the
                            // final quantity from whether the row is already in the cart.
                            detail.setQuantity(getScanQuantity(detail
                                    .getQuantity()));
                            newItemPopMessage(detail, true);
                        }
                    } else {
                        detail.setQuantity(getScanQuantity(detail.getQuantity()));
                        newItemPopMessage(detail, true);
                    }
                }
            } else {
                // A manual tap does nothing in truck transfer and receive transfer. Other types
                // open quantity entry, except catch-weight items in load verification; a load
                // request first stamps the selected warehouse on the detail.
                if (type.trim().equals("TruckTransfer")
                        || type.trim().equalsIgnoreCase("ReceiveTransfer")) {

                } else {
                    if (type.trim().equalsIgnoreCase("loadRequest")) {
                        String selectedLoc = getSelectedLocation(selectedLocationIndex);
                        detail.setFromLocation(selectedLoc);
                    }
                    if (type.trim().equalsIgnoreCase("LoadVerification")) {
                        if (detail.getWeightType().trim().equals("C"))
                            return;
                    }
                    intent = new Intent(this, LoadVerificationQtyEntry.class);
                    bundle.putParcelable("orderDetail", detail);
                    bundle.putString("type", type);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, QTY_ENTRY);
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }
            }
            // Cleared after any handled click, so a later manual tap opens quantity entry.
            autoClick = false;
        }
    }

    /**
     * Shared click handler for the date text, the barcode button and the row buttons. Row buttons
     * sit two levels inside the row view, so view is moved to that grandparent, whose tag is the
     * row's OrderDetail.
     */
    public void checkButtonClick(View view) {
        int id = view.getId();
        view = (View) (view.getParent()).getParent();
        // The picker opens on the stored date with the minimum one second before now, which blocks
        // past days but still allows today.
        if (id == R.id.futureDate) {
            displayDatePicker();
            dialog = new DatePickerDialog(this, onDateSetHandeler, year, month,
                    day);
            dialog.getDatePicker().setCalendarViewShown(false);
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "", dialog);
            dialog.show();
        } else if (id == R.id.barcode) { // Handle the barcode scan button.
            // The barcode app's result comes back through onActivityResult, where
            // parseActivityResult picks it out before the request codes are checked.
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.initiateScan();
        } else if (id == R.id.plusBtn) {
            OrderDetail detail = (OrderDetail) view.getTag();
            currentView = view;
            if (type.trim().equalsIgnoreCase("TruckTransfer")
                    || type.trim().equalsIgnoreCase("ReturnToWarehouse")
                    || type.trim().equalsIgnoreCase("PhysicalCount")
                    || type.trim().equalsIgnoreCase("LoadVerification")) {
                if (detail.getWeightType().trim().equals("C")) {
                    Button catchWeightBtn = (Button) view
                            .findViewById(R.id.catchWeightInfoBtn);
                    catchWeightBtn.performClick();
                } else
                    newItemPopMessage(detail, false);
            } else {
                newItemPopMessage(detail, false);
            }
        } else if (id == R.id.minusBtn) {
            OrderDetail detail = (OrderDetail) view.getTag();
            currentView = view;
            if (type.trim().equalsIgnoreCase("TruckTransfer")
                    || type.trim().equalsIgnoreCase("ReturnToWarehouse")
                    || type.trim().equalsIgnoreCase("PhysicalCount")
                    || type.trim().equalsIgnoreCase("LoadVerification")) {
                if (detail.getWeightType().trim().equals("C")) {
                    Button catchWeightBtn = (Button) view
                            .findViewById(R.id.catchWeightInfoBtn);
                    catchWeightBtn.performClick();
                } else {
                    detail = truckTransferDb.getLoadInfo(detail, type);
                    quickAddToCart(detail, true);
                }
            } else
                quickAddToCart(truckTransferDb.getLoadInfo(detail, type), true);
        } else if (id == R.id.catchWeightInfoBtn) {
            currentView = view;
            OrderDetail detail = (OrderDetail) view.getTag();
            // The CatchWeight screen gets the type and row detail; its result is handled under
            // CATCH_WEIGHT.
            Intent intent = new Intent(this, CatchWeight.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putParcelable("orderDetail", detail);
            intent.putExtras(bundle);
            startActivityForResult(intent, CATCH_WEIGHT);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }
    }

    // add or subtract quantity by 1 or scan 1 each
    private void quickAddToCart(OrderDetail detail, boolean orderModify) {
        // Quantities are strings and blank counts as zero; orderModify true subtracts one and
        // false adds one.
        double quantity = 0.0;
        if (detail.getQuantity().trim().isEmpty())
            detail.setQuantity(String.valueOf("0.00"));
        quantity = Double.valueOf(detail.getQuantity());
        Log.v(LOG_TAG, "original qty " + quantity);
        if (orderModify) {
            quantity -= 1;
            if (type.trim().equalsIgnoreCase("LoadVerification")) {
                // Load verification cannot go below the cartons already scanned: quantity 3 with 3
                // cartons becomes 2, which is below 3, so an alert is shown and nothing is saved.
                // With no cartons the check is skipped.
                double carragedQty = loadVerificationCartonDb
                        .getCartonInfoCount(detail.getItemNumber(), type);
                if (quantity < carragedQty && carragedQty != 0) {
                    if (type.trim().equalsIgnoreCase("LoadVerification")) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(
                                this);
                        dialog.setMessage(
                                "Carton already scanned, can not be removed.")
                                .setCancelable(false)
                                .setNegativeButton("Ok",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface alertDialog,
                                                    int which) {

                                            }
                                        });
                        dialog.create().show();
                    }
                    return;
                }
                detail.setQuantity(String.valueOf(quantity));
                // A load verification row that has an ordered quantity is kept at zero through
                // updateLoadQty instead of addToCart, then redrawn.
                if (quantity <= 0
                        && Double.valueOf(detail.getOrderedQuantity()) != 0) {
                    detail.setQuantity(String.valueOf(0));
                    truckTransferDb.updateLoadQty(detail);
                    refreshItemRow(detail);
                    return;
                }
            } else {
                // Other types stop at zero.
                detail.setQuantity(String.valueOf(quantity));
                if (quantity <= 0)
                    detail.setQuantity(String.valueOf(0));
            }

        } else {
            quantity += 1;
            detail.setQuantity(String.valueOf(quantity));
        }

        Log.v(LOG_TAG, "qty " + detail.getQuantity() + " orded qty "
                + detail.getOrderedQuantity());
        // Adding one in load verification asks for confirmation when the result is exactly one
        // above the ordered quantity: ordered 4 and new quantity 5 gives 1 and prompts, while a
        // later 6 gives 2 and is saved directly. Other changes save with verifyCheck true and
        // redraw the row.
        if (type.trim().equalsIgnoreCase("LoadVerification")) {
            if ((Double.valueOf(detail.getQuantity()) - Double.valueOf(detail
                    .getOrderedQuantity())) == 1 && !orderModify) {
                exceedsOrderedQtyPopMessage(detail);
            } else {
                addToCart(detail, true);
                refreshItemRow(detail);
            }
        } else {
            addToCart(detail, true);
            refreshItemRow(detail);
        }
    }

    private double getFullCaseQty(OrderDetail detail) {
        double fullCaseQty = 1;
        if (detail.getItemNumber().contains("-BC")) {
            Product product = productDb
                    .getInfo(myPreferences.getCompany(), detail.getItemNumber());
            String parentItem = product.getBcItem();
            Log.v(LOG_TAG, "parent item is " + product.getBcItem());
            product = productDb.getInfo(myPreferences.getCompany(), parentItem);
            fullCaseQty = Double.valueOf(product.getBcPcs());
        }
        return fullCaseQty;
    }

    /**
     * Yes saves with verifyCheck true so addToCart does not ask again, then redraws the row. No
     * drops any pending carton and clears the search, which ends typing and rebuilds the list.
     */
    private void exceedsOrderedQtyPopMessage(final OrderDetail detail) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("Exceeds ordered quantity.").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        alertDialog.cancel();
                        addToCart(detail, true);
                        refreshItemRow(detail);
                        detail.setDocid("");

                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        if (catchWeightInfo != null)
                            catchWeightInfo = null;
                        alertDialog.cancel();
                        searchView.setQuery("", true);
                    }
                });
        dialog.create().show();

    }

    // add to load verification table
    private void addToCart(OrderDetail detail, boolean verifyCheck) {
        // When the last scan resolved a UPC to an item number, its unit is applied and the row for
        // that non-default unit is looked up: its loaded quantity plus one becomes the new
        // quantity, or 1 when there is no such row. The flag is then cleared so only this add uses
        // it.
        if (myPreferences.isUseItemNumber() && multipleUom) {
            detail.setUom(uomForUPC);
            String docId = truckTransferDb.getNonDefaultUomDocId(detail, type);
            if (docId.isEmpty() == false) {
                detail.setDocid(docId);
                Log.v(LOG_TAG, docId);
                double transferQty = truckTransferDb.getLoadedQty(detail
                        .getDocid());
                transferQty += 1;
                detail.setQuantity(String.valueOf(transferQty));
            } else {
                detail.setQuantity("1");
                detail.setDocid("");
            }
            myPreferences.setUseItemNumber(false);
        }
        // Without verifyCheck, load verification asks before saving any quantity above the ordered
        // one. newItemPopMessage gives new scanned items ordered quantity 0, so a first unit of 1
        // against 0 prompts.
        if (!verifyCheck) {
            if (type.trim().equalsIgnoreCase("LoadVerification")) {
                Log.v(LOG_TAG, "quantity=" + detail.getQuantity()
                        + " ord quantity=" + detail.getOrderedQuantity());
                if ((Double.valueOf(detail.getQuantity()) - Double
                        .valueOf(detail.getOrderedQuantity())) == 1
                        || Double.valueOf(detail.getQuantity()) > Double
                                .valueOf(detail.getOrderedQuantity())) {
                    // exceeds ordered quantity
                    exceedsOrderedQtyPopMessage(detail);
                    return;
                }
            }
        }

        // Zero or negative quantities are stored as 0; a load verification row with an ordered
        // quantity only gets its loaded quantity updated and stays listed, while other rows go on
        // to be saved with 0.
        if (Double.valueOf(detail.getQuantity()) <= 0) {
            detail.setQuantity(String.valueOf(0));
            if (type.trim().equalsIgnoreCase("LoadVerification")
                    && Double.valueOf(detail.getOrderedQuantity()) != 0) {
                truckTransferDb.updateLoadQty(detail);
                return;
            }
        }
        // A load request records the selected warehouse on every saved row.
        if (type.trim().equalsIgnoreCase("loadRequest")) {
            String selectedLoc = getSelectedLocation(selectedLocationIndex);
            detail.setFromLocation(selectedLoc);
        }
        // addToLoadVerification returns the row id, kept on the detail. Pending carton data is
        // written after the row and then cleared so the next scan cannot reuse it.
        String docId = truckTransferDb.addToLoadVerification(detail, type);
        if (catchWeightInfo != null) {
            loadVerificationCartonDb.insertCatchWeightInfo(catchWeightInfo,
                    type);
            catchWeightInfo = null;
        }
        detail.setDocid(docId);
        // In scan mode a save returns to the cart view: the query is cleared, typing ends and the
        // list is rebuilt at the same scroll position; the touched row is also redrawn when the
        // cart preference is off.
        if (scanMode) {
            searchView.setQuery("", false);
            typing = false;
            displayShoppingCart();
            if (!addToShoppingCart)
                refreshItemRow(detail);
        }
    }

    private void multipleUOMPriceCalculation(OrderDetail detail) {
        Product product = productDb.getInfo(myPreferences.getCompany(),
                detail.getItemNumber());
        ArrayList<ProductUOM> productUOMList = new ArrayList<ProductUOM>();
        productUOMList = product.getUomList();
        double cnvFactor = 0;
        for (int i = 0; i < productUOMList.size(); i++) {
            ProductUOM productUOM = productUOMList.get(i);
            if (detail.getUom().equalsIgnoreCase(productUOM.getUom())) {
                cnvFactor = productUOM.getCnvFactor();
                break;
            }
        }
        if (cnvFactor != 0) {
            double price = detail.getPrice() * cnvFactor;
            double linePrice = detail.getLinePrice() * cnvFactor;
            detail.setPrice(price);
            detail.setLinePrice(linePrice);
            detail.setSelectedCnvFactor(cnvFactor);
        }
    }

    /**
     * Redraws only the row in currentView from the detail, without rebuilding the adapter, and
     * does nothing when no row was touched. Discount, verified tick and carton button start hidden
     * and each type turns on what it shows.
     */
    private void refreshItemRow(final OrderDetail detail) {
        if (currentView != null) {
            DecimalFormat decimalFormat = new DecimalFormat(
                    getResources().getString(R.string.qtyFormat));
            TextView price = (TextView) currentView.findViewById(R.id.price);
            TextView discount = (TextView) currentView
                    .findViewById(R.id.discount);
            discount.setVisibility(View.GONE);
            currentView.setTag(detail);
            TextView extension = null;
            extension = (TextView) currentView.findViewById(R.id.ext);
            ImageView verifiedIcon = (ImageView) currentView
                    .findViewById(R.id.verifiedTag);
            verifiedIcon.setVisibility(View.GONE);
            TextView unavLabel = (TextView) currentView
                    .findViewById(R.id.textView1);
            TextView qtyAvail = (TextView) currentView
                    .findViewById(R.id.qtyAvail);
            Button  catchWeightBtn = (Button) currentView
                    .findViewById(R.id.catchWeightInfoBtn);
            catchWeightBtn.setVisibility(View.GONE);
            // Load verification sums the cartons returned for the item with blank customer and
            // other filters and shows captured weight and carton count on the button.
            if (type.trim().equalsIgnoreCase("LoadVerification")) {
                double totalWeight = 0;
                double totalQty = 0;
                if (detail.getWeightType().trim().equalsIgnoreCase("C")) {
                    ArrayList<CatchWeightInfo> catchWeightList = loadVerificationCartonDb
                            .getCatchWeightInfoArray(myPreferences.getCompany(),
                                    detail.getItemNumber(), type, "", "", "", "", "");
                    for (int i = 0; i < catchWeightList.size(); i++) {
                        CatchWeightInfo catchWeightInfo = catchWeightList
                                .get(i);
                        totalWeight += catchWeightInfo.getTotalWeight();
                        totalQty += catchWeightInfo.getTotalQty();
                    }
                    catchWeightBtn.setVisibility(View.VISIBLE);
                    catchWeightBtn.setText("Captured Weight " + totalWeight
                            + " " + detail.getStdUom() + "/"
                            + decimalFormat.format(totalQty) + " "
                            + detail.getUom());
                }
                // Food pricing shows the loaded weight for catch-weight items, and the unavailable
                // quantity only when it is above zero.
                if (foodPrice) {
                    if (detail.getWeightType().trim().equalsIgnoreCase("C"))
                        price.setText("Load "
                                + df.format(detail.getLoadWeight()) + " "
                                + detail.getStdUom() + "/"
                                + decimalFormat.format(Double.valueOf(detail
                                        .getOrderedQuantity())));
                    else
                        price.setText("Load "
                                + decimalFormat.format(Double.valueOf(detail
                                        .getOrderedQuantity())));
                    Log.v(LOG_TAG,
                            "unavaileble here=" + detail.getUnAvailableQty());
                    if (detail.getUnAvailableQty() > 0) {
                        qtyAvail.setText(decimalFormat.format(detail
                                .getUnAvailableQty()) + " " + detail.getUom());
                        unavLabel.setText("UNA ");
                    }

                } else {
                    price.setText("Load "
                            + decimalFormat.format(Double.valueOf(detail
                                    .getOrderedQuantity())));
                }
                // A zero quantity clears the received text. The tick appears when received reaches
                // ordered; catch-weight items also need captured weight at least the load weight,
                // so 5 of 5 received with 48 captured against 50 loaded shows no tick.
                if (Double.valueOf(detail.getQuantity()) == 0)
                    extension.setText("");
                else {
                    extension.setText("Rcvd "
                            + decimalFormat.format(Double.valueOf(detail
                                    .getQuantity())) + " in cart");
                    if (detail.getWeightType().trim().equals("C")) {
                        if (Double.valueOf(detail.getQuantity()) >= Double
                                .valueOf(detail.getOrderedQuantity())
                                && totalWeight >= detail.getLoadWeight())
                            verifiedIcon.setVisibility(View.VISIBLE);
                    } else if (Double.valueOf(detail.getQuantity()) >= Double
                            .valueOf(detail.getOrderedQuantity()))
                        verifiedIcon.setVisibility(View.VISIBLE);
                }
            } else if (type.trim().equalsIgnoreCase("PhysicalCount")
                    || type.trim().equalsIgnoreCase("LoadRequest")) {
                // Load request rows read "Requested" and cycle count rows "Counted", followed by
                // the stored quantity.
                price.setText(((type.trim().equalsIgnoreCase("LoadRequest")) ? "Requested "
                        : "Counted ")
                        + decimalFormat.format(Double.valueOf(detail
                                .getQuantity())));
                extension.setText("");
                unavLabel.setText("");
                qtyAvail.setText("");
                if (type.trim().equalsIgnoreCase("LoadRequest"))
                    locationDropDownCtrl();
            } else if (type.trim().equalsIgnoreCase("TruckTransfer")
                    || type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
                // Truck transfer and return to warehouse re-check the location lock and count only
                // cartons matching this row's customer, ship-to, return reason and expiry date.
                locationDropDownCtrl();
                price.setText("Requested "
                        + decimalFormat.format(Double.valueOf(detail
                                .getQuantity())));
                extension.setText("");
                if (detail.getWeightType().trim().equalsIgnoreCase("C")) {
                    double totalWeight = 0;
                    double cartonQty = 0;
                    ArrayList<CatchWeightInfo> catchWeightList = loadVerificationCartonDb
                            .getCatchWeightInfoArray(myPreferences.getCompany(),
                                    detail.getItemNumber(), type, "",
                                    detail.getCustomer(), detail.getShipto(),
                                    detail.getCreditReasonCode(),
                                    detail.getExpiryDate());
                    for (int i = 0; i < catchWeightList.size(); i++) {
                        CatchWeightInfo catchWeightInfo = catchWeightList
                                .get(i);
                        totalWeight += catchWeightInfo.getTotalWeight();
                        cartonQty += catchWeightInfo.getTotalQty();
                    }
                    catchWeightBtn.setVisibility(View.VISIBLE);
                    catchWeightBtn.setText("Captured Weight " + totalWeight
                            + detail.getStdUom() + "/"
                            + decimalFormat.format(cartonQty) + detail.getUom());
                }

            }

        }
    }

    /**
     * Sets the quantity for a scan or plus tap. isNewItem tells whether the cart has the row. A
     * new scanned row saves 1, or the carton quantity already set when carton data is pending; an
     * existing one reloads the stored row and adds one. Plus taps go through quickAddToCart from 0
     * or the stored row.
     */
    private void newItemPopMessage(OrderDetail detail, boolean fromScan) {
        boolean newItem = truckTransferDb.isNewItem(detail, type);
        Log.v(LOG_TAG, "is new item " + newItem);
        if (type.trim().equalsIgnoreCase("PhysicalCount")
                || type.trim().equalsIgnoreCase("LoadRequest")
                || type.trim().equalsIgnoreCase("TruckTransfer")
                || type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
            if (newItem) {
                if (fromScan) {
                    if (catchWeightInfo == null)
                        detail.setQuantity(String.valueOf(1));
                    addToCart(detail, false);
                } else {
                    detail.setQuantity(String.valueOf(0));
                    quickAddToCart(detail, false);
                }
            } else {
                if (fromScan) {
                    if (catchWeightInfo == null) {
                        detail = truckTransferDb.getLoadInfo(detail, type);
                        detail.setQuantity(String.valueOf(Double.valueOf(detail
                                .getQuantity()) + 1));
                    }
                    addToCart(detail, false);
                } else
                    quickAddToCart(truckTransferDb.getLoadInfo(detail, type),
                            false);
            }
        } else if (type.trim().equalsIgnoreCase("LoadVerification")) {
            // Load verification also gives rows not in the cart ordered quantity 0, so addToCart's
            // over-quantity check asks before the unexpected item is added.
            if (newItem) {
                if (fromScan) {
                    if (catchWeightInfo == null) {
                        detail.setQuantity(String.valueOf(1));
                        detail.setOrderedQuantity(String.valueOf(0));
                    } else
                        detail.setOrderedQuantity(String.valueOf(0));

                    addToCart(detail, false);
                } else {
                    detail.setQuantity(String.valueOf(0));
                    detail.setOrderedQuantity(String.valueOf(0));
                    quickAddToCart(detail, false);
                }
            } else {
                if (fromScan) {
                    // A scanned catch-weight item without carton data adds one only while the
                    // stored quantity does not exceed the scanned cartons: stored 2 with 2 cartons
                    // becomes 3, while stored 3 with 2 cartons stays 3.
                    if (detail.getWeightType().trim().equalsIgnoreCase("C")) {
                        if (catchWeightInfo == null) {
                            detail = truckTransferDb
                                    .getLoadInfo(detail, type);
                            double qty = loadVerificationCartonDb
                                    .getCartonInfoCount(detail.getItemNumber(),
                                            type);
                            double loadQty = Double.valueOf(detail
                                    .getQuantity());
                            if (loadQty > qty)
                                loadQty = loadQty;
                            else
                                loadQty += 1;
                            detail.setQuantity(String.valueOf(loadQty));
                        }

                    } else {
                        if (catchWeightInfo == null) {
                            // onItemClick already added the scanned one: count from the stored
                            // quantity, as the other types do.
                            detail = truckTransferDb.getLoadInfo(detail, type);
                            detail.setQuantity(String.valueOf(Double
                                    .valueOf(detail.getQuantity()) + 1));
                        }
                    }
                    addToCart(detail, false);
                } else {
                    detail = truckTransferDb.getLoadInfo(detail, type);
                    quickAddToCart(detail, false);
                }
            }
        }
    }

    /**
     * Sums captured weight over the cartons returned for the item, customer, ship-to, reason and
     * expiry; the type passed is load verification whatever the current type is.
     */
    private double getTotalWeight(String item, String customer, String shipto,
            String creditReasonCode, String expiryDate) {
        double totalWeight = 0;
        ArrayList<CatchWeightInfo> catchWeightList = loadVerificationCartonDb
                .getCatchWeightInfoArray(myPreferences.getCompany(), item,
                        "LoadVerification", "", customer, shipto,
                        creditReasonCode, expiryDate);
        for (int j = 0; j < catchWeightList.size(); j++) {
            CatchWeightInfo catchWeightInfo = catchWeightList.get(j);
            totalWeight += catchWeightInfo.getTotalWeight();
        }
        return totalWeight;
    }

    /**
     * Blank counts as zero before one is added, so "" gives "1.0" and "2.0" gives "3.0".
     */
    private String getScanQuantity(String qtyStr) {
        double quantity = 0;
        if (qtyStr.trim().equals(""))
            quantity = 0;
        else
            quantity = Double.parseDouble(qtyStr);
        quantity += 1;
        return String.valueOf(quantity);
    }

    /**
     * Adds a carton's piece count to the row quantity: "" with 3 gives "3.0", "2.0" with 3 gives
     * "5.0".
     */
    private String getBCItemQuantity(String qtyStr, double bcItemQty) {
        double quantity = 0;
        if (qtyStr.trim().equals(""))
            quantity = 0;
        else
            quantity = Double.parseDouble(qtyStr);
        quantity += bcItemQty;
        return String.valueOf(quantity);
    }

    /**
     * Rebuilding replaces the adapter, which would return to the top, so the first visible
     * position is restored afterwards.
     */
    private void displayShoppingCart() {
        int index = productList.getFirstVisiblePosition();
        displayProductList(searchView.getQuery() + "*");
        productList.setSelectionFromTop(index, 0);
    }

    /**
     * Sets each listed load verification row to its ordered quantity, skipping rows with a blank
     * _id, under the current display filter; the list is then rebuilt.
     */
    private void verifyAllItems() {
        Cursor cursor = truckTransferDb.getItems("", displayAll, "");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String docId = cursor.getString(cursor
                        .getColumnIndexOrThrow("_id"));
                OrderDetail detail = truckTransferDb.getDetail(cursor);
                if (!docId.trim().isEmpty()) {
                    detail.setQuantity(detail.getOrderedQuantity());
                    truckTransferDb.updateLoadQty(detail);
                }
            } while (cursor.moveToNext());
        }
        displayProductList(searchView.getQuery().toString().trim());
    }

    /**
     * Zeroes each listed load verification row through updateLoadQty, then clears the carton table
     * and rebuilds.
     */
    private void resetAllItems() {
        Cursor cursor = truckTransferDb.getItems("", displayAll, "");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String docId = cursor.getString(cursor
                        .getColumnIndexOrThrow("_id"));
                OrderDetail detail = truckTransferDb.getDetail(cursor);
                if (!docId.trim().isEmpty()) {
                    detail.setQuantity(String.valueOf(0));
                    truckTransferDb.updateLoadQty(detail);
                }
            } while (cursor.moveToNext());
        }
        loadVerificationCartonDb.deleteAllData();
        displayProductList(searchView.getQuery().toString().trim());
    }

    /**
     * Cycle count rows are re-saved with "0.0" through addToLoadVerification; cartons are left as
     * they are.
     */
    private void resetAllItemsForCycleCount() {
        Cursor cursor = truckTransferDb.getItems("", displayAll,
                "@PhysicalCount");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String docId = cursor.getString(cursor
                        .getColumnIndexOrThrow("_id"));
                OrderDetail detail = truckTransferDb.getDetail(cursor);
                if (!docId.trim().isEmpty()) {
                    detail.setQuantity(String.valueOf("0.0"));
                    truckTransferDb.addToLoadVerification(detail, "PhysicalCount");
                }
            } while (cursor.moveToNext());
        }
        displayProductList(searchView.getQuery().toString().trim());
    }

    /**
     * Checks the load before submitting. Catch-weight items compare loaded quantity with summed
     * carton quantity and stop at the first mismatch, leaving the cursor on that row; other items
     * compare loaded with transferred quantity and keep scanning.
     */
    private void verificationDone() {
        boolean discrepency = false;
        boolean catchWeightItem = false;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        Cursor cursor = truckTransferDb.getItems("", displayAll, "");
        if (cursor.getCount() > 0) {
            do {
                String loadQuantity = cursor.getString(cursor
                        .getColumnIndexOrThrow("loadQty"));
                String transferQty = cursor.getString(cursor
                        .getColumnIndexOrThrow("transferQty"));
                String item = cursor.getString(cursor
                        .getColumnIndexOrThrow("item"));
                Product product = productDb.getInfo(myPreferences.getCompany(),
                        item);
                if (product.getWeightType().trim().equalsIgnoreCase("C")) {
                    ArrayList<CatchWeightInfo> catchWeightList = loadVerificationCartonDb
                            .getCatchWeightInfoArray(
                                    myPreferences.getCompany(), item,
                                    "LoadVerification", "", "", "", "",
                                    "");
                    double cartonQty = 0;
                    if (catchWeightList.size() > 0) {
                        for (int i = 0; i < catchWeightList.size(); i++) {
                            CatchWeightInfo catchInfo = catchWeightList.get(i);
                            cartonQty += catchInfo.getTotalQty();
                        }
                    }

                    if (Double.valueOf(loadQuantity) - cartonQty != 0) {
                        discrepency = true;
                        catchWeightItem = true;
                        break;
                    }
                } else {
                    if (Double.valueOf(loadQuantity).doubleValue() != Double
                            .valueOf(transferQty).doubleValue())
                        discrepency = true;
                }
            } while (cursor.moveToNext());
        }
        Log.v(LOG_TAG, " discrepancy=" + discrepency + " catchWeightItem="
                + catchWeightItem + " cursor position " + cursor.getPosition());
        // A catch-weight mismatch opens the discrepancy dialog for that row under QTY_ENTRY; other
        // mismatches open the discrepancy screen and hold off sync replies until onRestart.
        if (discrepency) {
            if (catchWeightItem) {
                OrderDetail detail = new OrderDetail();
                detail = truckTransferDb.getDetail(cursor);
                Bundle bundle = new Bundle();
                bundle.putParcelable("OrderDetail", detail);

                Intent intent = new Intent(this,
                        CatchWeightItemDiscrepencyDialog.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, QTY_ENTRY);
            } else {
                Intent intent = new Intent(this,
                        LoadVerificationDiscrepancy.class);
                startActivityForResult(intent, LOAD_DISCREPANCY);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                ignoreReceive = true;
            }
        } else {
            // With no discrepancy the load is submitted at once, or after a confirmation when the
            // device is offline.
            if (S2kUtility.isNetworkAvailable(this)) {
                submitLoadVerification();
            } else {
                dialog.setMessage(
                        "There is no internet connection, do you still want to continue?")
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        submitLoadVerification();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {

                                    }
                                });
                dialog.create().show();
            }
        }
    }

    private void receiveTruckTransferDone() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Submits at once when online; offline the user must confirm, since the data is then only
        // stored locally until a later send.
        if (S2kUtility.isNetworkAvailable(this)) {
            submitReceiveTruckTransfer();
        } else {
            dialog.setMessage(
                    "There is no internet connection, do you still want to continue?")
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    submitReceiveTruckTransfer();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {

                                }
                            });
            dialog.create().show();
        }
    }

    /**
     * Writes the receive header with the truck preferences and the selected source truck, stamps
     * the cart rows with its transId, sends when online and finishes with ReceiveTransferComplete;
     * carton rows are not stamped here.
     */
    private void submitReceiveTruckTransfer() {
        TruckTransferHeader header = new TruckTransferHeader();
        header.setCompany(myPreferences.getCompany());
        header.setUser(myPreferences.getUserId());
        header.setTruck(myPreferences.getTruck());
        header.setName(myPreferences.getTruckName());
        String selectedLoc = getSelectedLocation(selectedLocationIndex);
        header.setFromLocation(selectedLoc);
        header.setSyncDate("");
        header.setManagerName("");
        header.setTransType(type);
        String transId = truckTransferHeaderDb.submitLoadVerification(header);
        truckTransferDb.updateCart(transId, type);
        if (S2kUtility.isNetworkAvailable(this))
            S2kUtility.sendTruckLoad(this, myPreferences.getServiceUrl(),
                    myPreferences.getSessionId(), type);
        Bundle bundle = new Bundle();
        bundle.putString("statusCode", "ReceiveTransferComplete");
        Intent i = new Intent();
        i.putExtras(bundle);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Checks every return row before submitting and stops at the first one missing a reason,
     * missing an expiry date, or being a catch-weight item whose matching carton quantities do not
     * add up to its loaded quantity. itemNo then names that item, and only one flag can be set
     * since each break ends the loop.
     */
    private void returnToWarehouseDone() {
        String returnScanReason = "";
        String itemNo = "";
        boolean returnReasonNull = false;
        boolean cartonScan = false;
        boolean expiryDateMissing = false;
        Cursor cursor = truckTransferDb.getItems("", displayAll,
                "@ReturnToWarehouse");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                returnScanReason = cursor.getString(cursor
                        .getColumnIndexOrThrow("returnReason"));
                itemNo = cursor.getString(cursor
                        .getColumnIndexOrThrow("item"));
                String loadQty = cursor.getString(cursor
                        .getColumnIndexOrThrow("loadQty"));
                String customer = cursor.getString(cursor
                        .getColumnIndexOrThrow("customer"));
                String shipto = cursor.getString(cursor
                        .getColumnIndexOrThrow("shipto"));
                String expDate = cursor.getString(cursor
                        .getColumnIndexOrThrow("expiryDate"));
                Product product = productDb.getInfo(myPreferences.getCompany(),
                        itemNo);
                if (returnScanReason.trim().isEmpty()) {
                    returnReasonNull = true;
                    break;
                } else if (expDate.trim().isEmpty()) {
                    expiryDateMissing = true;
                    break;
                } else if (product.getWeightType().trim()
                        .equalsIgnoreCase("C")) {

                    ArrayList<CatchWeightInfo> catchWeightList = loadVerificationCartonDb
                            .getCatchWeightInfoArray(
                                    myPreferences.getCompany(), itemNo,
                                    type, "", customer, shipto,
                                    returnScanReason, expDate);
                    double cartonQty = 0;
                    for (int i = 0; i < catchWeightList.size(); i++) {
                        CatchWeightInfo carton = catchWeightList.get(i);
                        cartonQty += carton.getTotalQty();
                    }
                    if (cartonQty != Double.valueOf(loadQty)) {
                        cartonScan = true;
                        break;
                    }
                }
            } while (cursor.moveToNext());
        }
        // Each failed check shows its message and returns without writing a header.
        if (returnReasonNull) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Please input return reason for item " + itemNo)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface alertDialog, int which) {
                                }
                            });
            dialog.create().show();
            return;
        }
        if (cartonScan) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Please scan carton for item " + itemNo)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface alertDialog, int which) {
                                }
                            });
            dialog.create().show();
            return;
        }
        if (expiryDateMissing) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Please input exipry date for item " + itemNo)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface alertDialog, int which) {
                                }
                            });
            dialog.create().show();
            return;
        }
        // Once all rows pass, the header uses the truck shown in name, the selected return
        // location and an empty ship date, and both cart and carton rows are stamped with its
        // transId before sending.
        TruckTransferHeader header = new TruckTransferHeader();
        header.setCompany(myPreferences.getCompany());
        header.setUser(myPreferences.getUserId());
        header.setTruck(name.getText().toString().trim());
        header.setName(name.getText().toString().trim());
        header.setSyncDate("");
        header.setManagerName("");
        header.setTransType(type);
        String selectedLoc = getSelectedLocation(selectedLocationIndex);
        header.setFromLocation(selectedLoc);
        header.setReqShipDate("");
        String transId = truckTransferHeaderDb.submitLoadVerification(header);
        truckTransferDb.updateCart(transId, type);
        loadVerificationCartonDb.updateCart(transId, type);
        if (S2kUtility.isNetworkAvailable(this))
            S2kUtility.sendTruckLoad(this, myPreferences.getServiceUrl(),
                    myPreferences.getSessionId(), type);
        Bundle bundle = new Bundle();
        bundle.putString("statusCode", "ReturnWarehouseComplete");
        Intent i = new Intent();
        i.putExtras(bundle);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Cycle count has no location spinner: the document carries only the truck. Its cartons
     * ('@PhysicalCount') go with it.
     */
    private void physicalCountDone() {
        submitTruckDocument("", "", true, "PhysicalCountComplete");
    }

    /**
     * A load request names the warehouse to load from and the requested ship date. It has no
     * cartons.
     */
    private void loadRequestDone() {
        // The ship date is the yyyyMMdd text chosen or defaulted in the date row.
        submitTruckDocument(getSelectedLocation(selectedLocationIndex),
                selectedFutureDate, false, "LoadRequestComplete");
    }

    /**
     * The "To Truck" selection is stored as the header's location. Its cartons
     * ('@TruckTransfer') go with it.
     */
    private void truckTransferDone() {
        submitTruckDocument(getSelectedLocation(selectedLocationIndex), "",
                true, "TruckTransferComplete");
    }

    /**
     * Finishes a truck document like returnToWarehouseDone: the header is written, the cart
     * rows (and cartons) are stamped with its transId, it is sent when online, and the screen
     * closes with the status code.
     */
    private void submitTruckDocument(String location, String reqShipDate,
            boolean cartons, String statusCode) {
        TruckTransferHeader header = new TruckTransferHeader();
        header.setCompany(myPreferences.getCompany());
        header.setUser(myPreferences.getUserId());
        header.setTruck(name.getText().toString().trim());
        header.setName(name.getText().toString().trim());
        header.setSyncDate("");
        header.setManagerName("");
        header.setTransType(type);
        header.setFromLocation(location);
        header.setReqShipDate(reqShipDate);
        // The header is written first because its returned transId is what updateCart stamps on
        // this type's cart and carton rows.
        String transId = truckTransferHeaderDb.submitLoadVerification(header);
        truckTransferDb.updateCart(transId, type);
        if (cartons)
            loadVerificationCartonDb.updateCart(transId, type);
        if (S2kUtility.isNetworkAvailable(this))
            S2kUtility.sendTruckLoad(this, myPreferences.getServiceUrl(),
                    myPreferences.getSessionId(), type);
        Bundle bundle = new Bundle();
        bundle.putString("statusCode", statusCode);
        Intent i = new Intent();
        i.putExtras(bundle);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * The load verification header uses the truck preferences and the selected warehouse; cart
     * rows and cartons are stamped with its transId.
     */
    private void submitLoadVerification() {
        TruckTransferHeader header = new TruckTransferHeader();
        header.setCompany(myPreferences.getCompany());
        header.setUser(myPreferences.getUserId());
        header.setTruck(myPreferences.getTruck());
        header.setName(myPreferences.getTruckName());
        String selectedLoc = getSelectedLocation(selectedLocationIndex);
        header.setFromLocation(selectedLoc);
        header.setSyncDate("");
        header.setManagerName("");
        header.setTransType("LoadVerification");
        String transId = truckTransferHeaderDb.submitLoadVerification(header);
        truckTransferDb.updateCart(transId, type);
        loadVerificationCartonDb.updateCart(transId, type);
        // Online, the send is followed by a progress dialog that MyRequestReceiver updates and
        // dismisses as the syncTruckLoad and syncInventory replies arrive, the last one finishing
        // the screen. Offline the screen finishes at once with LoadComplete.
        if (S2kUtility.isNetworkAvailable(this)) {
            S2kUtility.sendTruckLoad(this, myPreferences.getServiceUrl(),
                    myPreferences.getSessionId(), type);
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
            dismissScreen();
        }

    }

    // called when activity result completed
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // parseActivityResult gives null for results that are not from the barcode scan, so only
        // then are this screen's request codes checked; scanned contents are submitted through the
        // search box like scanner input.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(
                requestCode, resultCode, data);
        if (scanResult != null) {
            String contents = scanResult.getContents();
            searchView.setQuery(contents, true);
        } else if (requestCode == LOAD_DISCREPANCY) { // load verification
                                                      // discrepency returns
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras.getString("statusCode")
                        .equalsIgnoreCase("LoadComplete")) {
                    Intent i9 = new Intent();
                    i9.putExtras(extras);
                    setResult(RESULT_OK, i9);
                    finish();
                }
            }
        } else if (requestCode == QTY_ENTRY) { // call quantity enter textbox
            // Quantity entry results are saved with verifyCheck false, so load verification asks
            // before an over-ordered quantity, and the touched row is redrawn.
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                OrderDetail detail = extras.getParcelable("orderDetail");
                addToCart(detail, false);
                refreshItemRow(detail);
            }
        } else if (requestCode == CATCH_WEIGHT) { // call catch weight page

            // Catch-weight results take the total pieces as quantity. Load verification gives rows
            // not yet in the cart ordered quantity 0 and attaches the stored load weight, then
            // saves without the over-quantity check and rebuilds the whole list.
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                OrderDetail detail = extras.getParcelable("orderDetail");
                if (detail.getQuantity().trim().isEmpty())
                    detail.setQuantity(String.valueOf("0.0"));
                detail.setQuantity(String.valueOf(detail.getTotalPieces()));
                if (type.trim().equalsIgnoreCase("LoadVerification")) {
                    if (truckTransferDb.isNewItem(detail, type))
                        detail.setOrderedQuantity(String.valueOf(0));
                    double loadWeight = truckTransferDb.getLoadWeight(detail,
                            type);
                    detail.setLoadWeight(loadWeight);
                }
                addToCart(detail, true);
                displayProductList(searchView.getQuery().toString().trim());
            }
        }

    }

    /**
     * Handles the location spinner: the chosen position is stored for getSelectedLocation,
     * transfer data is requested where needed, and the list is rebuilt.
     */
    private class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        Context mContext;

        public myOnItemSelectedListener(Context context) {
            mContext = context;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int spinnerPosition,
                long id) {
            selectedLocationIndex = spinnerPosition;
            getSelectedLocation(spinnerPosition);

            // Load verification downloads the transfer for the new location only while nothing is
            // verified; receive transfer downloads on every selection.
            if (type.equalsIgnoreCase("LoadVerification")) {
                if(!truckTransferDb.checkIfAnyLoadVerified()) {
                    sendTruckTransferRequest();
                }
            } else if(type.equalsIgnoreCase("ReceiveTransfer")) {
                sendTruckTransferRequest();
            }
            displayProductList(searchView.getQuery().toString().trim() + "*");
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Finishes with statusCode LoadComplete, both offline after submit and after the inventory
     * sync reply.
     */
    private void dismissScreen() {
        Bundle bundle = new Bundle();
        bundle.putString("statusCode", "LoadComplete");
        Intent i = new Intent();
        i.putExtras(bundle);
        this.setResult(RESULT_OK, i);
        this.finish();
    }

    /**
     * Marks the inventory sync as successful in preferences before starting it, then asks
     * MyWebService for inventory data from the stored server date; the reply arrives as a
     * syncInventory broadcast.
     */
    private void syncInventory() {
        Log.v(LOG_TAG, "Start Inventory Data Sync");
        myPreferences.setInventorySyncSuccess(true);
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "syncInventory");
        intent.putExtra("requestURL", myPreferences.getServiceUrl());
        intent.putExtra("sessionId", myPreferences.getSessionId());
        intent.putExtra("syncDate", myPreferences.getInventoryServerDate());
        startService(intent);
    }

    /**
     * The warning cannot be dismissed by tapping outside; the Ok button closes it.
     */
    private void duplicatedScanWarnning() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("This barcode has already been scanned.")
                .setCancelable(false)
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        alertDialog.cancel();
                    }
                });
        dialog.create().show();
    }

    /**
     * A new engine replaces the previous one for each error; the phrase is spoken in onInit
     * because the engine can speak only after it has initialised, and only when US English is
     * available.
     */
    private void speakScanError() {
        if (tts != null)
            tts.shutdown();
        tts = new TextToSpeech(this,
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status == TextToSpeech.SUCCESS) {

                            int result = tts.setLanguage(Locale.US);

                            if (result == TextToSpeech.LANG_MISSING_DATA
                                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                                Log.e("error", "This Language is not supported");

                            } else {

                                tts.speak("Product not found",
                                        TextToSpeech.QUEUE_ADD, null);
                            }
                        } else
                            Log.e("error", "Initilization Failed!");
                    }
                });
    }

    /**
     * Looks the scanned text up in the UPC list and stores its item and unit. No match returns the
     * barcode unchanged and clears the item-number flag; a match sets the flag and returns the
     * item number, which onQueryTextSubmit uses while the flag is set.
     */
    private String getItemNoFromProductUPCList(String barcode) {
        String company;
        company = myPreferences.getCompany();
        ProductUPC productUPC = productUPCListDb.getProductUPCObject(company,
                barcode);
        itemNoForUPC = productUPC.getItem().trim();
        uomForUPC = productUPC.getUom().trim();
        if (itemNoForUPC.isEmpty()) {
            myPreferences.setUseItemNumber(false);
            return barcode;
        } else {
            myPreferences.setUseItemNumber(true);
            return itemNoForUPC;
        }
    }

}
