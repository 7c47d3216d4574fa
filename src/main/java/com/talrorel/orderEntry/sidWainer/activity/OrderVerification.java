/*
 * Lets a user check each cart line against its ordered quantity, by scanning barcodes into the
 * search box, typing, tapping plus and minus buttons on a row, or capturing catch weights. Search
 * text goes through onQueryTextChange and onQueryTextSubmit into displayProductList, which
 * rebuilds the list from the cart or the product table; after a scan with exactly one match it
 * auto-clicks that row, and onItemClick then either raises the verified quantity through
 * newItemPopMessage, quickAddToCart and addToCart, or opens the product detail screen. Fields such
 * as typing, scanItems, autoClick, catchWeightInfo, bcItemPcs and currentView carry state between
 * these steps, so a scan must set them before the list is rebuilt. Checkout reprices the cart
 * offline or through a background web service whose reply reaches MyRequestReceiver before the
 * order summary opens. Databases are opened in onCreate and closed in onDestroy.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.CursorAdapter;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.ItemPrice;
import com.talrorel.orderEntry.sidWainer.objects.ItemQuantityCatchWeightPair;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.objects.ProductUPC;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderCartonDb;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.ProductUPCListDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The activity is its own listener for the scan-mode switch, the search box and list row clicks,
 * so those callbacks are methods here and share the fields below.
 */
public class OrderVerification extends TrackedActivity implements CompoundButton.OnCheckedChangeListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "OrderVerification";
    /**
     * Request codes for startActivityForResult. onActivityResult parses the ZXing scan result
     * first, and only results that are not a ZXing scan reach the switch on these codes.
     */
    private static final int PRODUCT_DETAIL = 1;
    private static final int ORDER_SUMMARY = 2;
    private static final int CATCH_WEIGHT = 3;
    private static final int CATCH_WEIGHT_EDIT = 4;
    /**
     * Formats the line discount percentage with one decimal, e.g. 0.125 * 100 gives "12.5".
     */
    private DecimalFormat df1 = new DecimalFormat("0.0");
    private OrderHeaderDb orderHeaderDb;
    private OrderDetailDb orderDetailDb;
    private OrderCartonDb orderCartonDb;
    private ProductUPCListDb productUPCListDb;
    private ProductDb productDb;
    private AccountDb accountDb;
    private MyPreferences myPreferences;
    private ProgressDialog progress;
    private SearchView searchView;
    private Switch scanSwitch;
    /**
     * True while the scan switch is on. In scan mode, the list shows cart lines when not typing
     * and the product table while a scan is being handled. In keyboard mode it always searches the
     * product table.
     */
    private boolean scanItems = true;
    /**
     * When set, a row auto-clicked after a scan raises the verified quantity directly instead of
     * opening the product detail screen.
     */
    private boolean scanAutoUpdate;
    private ListView productList;
    private View currentView;
    private BilltoFragment billtoFragment;
    private ShiptoFragment shiptoFragment;
    private Account account;
    /**
     * Set by onQueryTextChange while the query holds text not yet submitted. onQueryTextSubmit
     * handles a scan only while it is true, and displayProductList reads it to pick the data
     * source.
     */
    private boolean typing;
    private String selectedCategory = "";
    private String verifyPrice = "";
    /**
     * Piece count decoded from the last scanned barcode by S2kUtility.scanProcess, as a string. It
     * is cleared after the carton it belongs to is stored or dropped.
     */
    private String bcItemPcs;
    private MyCursorAdapter productAdapter;
    /**
     * Cursor currently backing the list. displayProductList closes it when a different cursor
     * replaces it.
     */
    private Cursor listCursor;
    /**
     * Broadcast action read from resources in onCreate; the web service reply must carry it to
     * reach MyRequestReceiver.
     */
    private String PROCESS_RESPONSE = "";
    private MyRequestReceiver myWebRequestReceiver;
    /**
     * Item number and unit of measure found by the last UPC lookup. setAutoUpdateOrderDetailObject
     * reads both later, so they stay valid only until the next lookup.
     */
    private String itemNoForUPC;
    private String uomForUPC;
    private boolean multipleUom;
    private DecimalFormat priceFormat, qtyFormat;
    private boolean priceByLoc;
    private String shipViaCode;
    private TextToSpeech tts;
    /**
     * Length of the query text of the last scan that matched nothing. onQueryTextChange drops that
     * many leading characters from the next input so the following scan starts clean.
     */
    private int scanError;
    private boolean addToShoppingCart;
    /**
     * Running quantity totals keyed by division and by "division/class", rebuilt on each offline
     * reprice so price breaks can use combined quantities.
     */
    private LinkedHashMap<String, Double> quantityMap = new LinkedHashMap<String, Double>();
    private int listPosition;
    private boolean displayAll = true;

    private String company;
    private String customer;
    private String department;
    private String shiptoId;
    /**
     * Carton details decoded from the last scan. Non-null means a catch-weight scan is pending;
     * addToCart stores it once and then clears it.
     */
    private CatchWeightInfo catchWeightInfo;
    private boolean displaySummary = true;
    /**
     * MyRequestReceiver applies broadcast scans only while this is true, between onResume and
     * onPause.
     */
    private boolean activityIsActive = false;
    /**
     * Marks that the next onItemClick comes from productListAutoClick and not from a user tap;
     * onItemClick clears it.
     */
    private boolean autoClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In the POS app type, the screen is shown as a popup anchored to the right.
        String appType = S2kUtility.getAppType(getBaseContext());
        if (appType.equalsIgnoreCase("POS")) {
            S2kUtility.showAsPopup(this, Gravity.RIGHT);
        }

        setContentView(R.layout.order_verification);

        boolean portraitOnly = getResources().getBoolean(R.bool.portrait_only);
        if (portraitOnly) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //display back button and screen title
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Order Verification");

        myPreferences = new MyPreferences(getBaseContext());
        // The screen must be started with extras holding shipViaCode. That value is forwarded to
        // online repricing and to the order summary screen.
        shipViaCode = getIntent().getExtras().getString("shipViaCode");

        // Databases must be open before the account lookup, because getAccount reads accountDb.
        openDatabases();

        account = S2kUtility.getAccount(this, accountDb);

        scanAutoUpdate = myPreferences.isScanAutoUpdate();
        // The resource string counts as true only when it equals "True", ignoring case.
        multipleUom = getResources().getString(R.string.MultipleUOM).equalsIgnoreCase("True") ? true : false;
        verifyPrice = getResources().getString(R.string.verifyPrice);
        addToShoppingCart = myPreferences.isAddToShoppingCart();
        priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();

        company = myPreferences.getCompany();
        customer = myPreferences.getCustomerId();
        department = myPreferences.getDepartment();
        shiptoId = myPreferences.getShiptoId();

        //setting up infrastructure to receive broadcasts when services finish
        PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
        // The receiver registered here is not exported and is unregistered in onDestroy.
        IntentFilter mainFilter = new IntentFilter(PROCESS_RESPONSE);
        mainFilter.addCategory(Intent.CATEGORY_DEFAULT);
        myWebRequestReceiver = new MyRequestReceiver();
        ContextCompat.registerReceiver(this, myWebRequestReceiver, mainFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        priceFormat = new DecimalFormat(getResources().getString(R.string.priceFormat));
        // HALF_UP rounds a price that falls exactly halfway upward, where DecimalFormat's default
        // would round it to the even digit.
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        qtyFormat = new DecimalFormat(getResources().getString(R.string.qtyFormat));

        // viewSetup must run first, because the calls after it read searchView, scanSwitch and
        // productList.
        viewSetup();
        displayBillto();
        displayShipto();
        // Switches the verification quantity on for the cart rows matching the current query
        // before the list is first drawn. The Up button calls the same method with false.
        verificationQtySwitch(true);
        displayProductList(searchView.getQuery().toString().trim());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_verification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One builder serves whichever confirmation dialog the selected item needs.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Handle item selection
        switch (item.getItemId()) {
            // Asks for confirmation before verifyAllItems sets every non-catch-weight line to its
            // ordered quantity.
            case R.id.verifyAll:
                builder.setMessage("You are going to verify the items other than catch weight items, please confirm.").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        verifyAllItems();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
                break;

            // Asks for confirmation before resetAllItems zeroes every verified quantity and
            // deletes the captured cartons.
            case R.id.resetAll:
                builder.setMessage("You are going to reset all items, please confirm.").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        resetAllItems();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
                break;

            case R.id.checkout:
                // An empty cart (line count zero or less) only shows a message. Otherwise checkout
                // continues through the unverified-items check.
                if (S2kUtility.getSummaryInfo(this, account, orderDetailDb).getLineCount() <= 0) {
                    builder.setMessage("Your Shopping cart is Empty, cannot process order!").setPositiveButton("OK", null);
                    builder.create().show();
                } else {
                    checkoutVerificationMessage();
                }

                // Returns at once, so the superclass never sees this item.
                return true;

            case R.id.inputMethod:
                InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                if (imeManager != null) {
                    imeManager.showInputMethodPicker();
                }
                return true;

            case R.id.displayOption:
                // Nothing is done here; the method falls through to the superclass.
                break;

            case R.id.allItem:
                // Switches between all cart lines and unverified lines only, then rebuilds the
                // list. onPrepareOptionsMenu reflects the choice as the checked menu item.
                displayAll = true;
                displayProductList(searchView.getQuery().toString().trim());
                break;
            case R.id.unverified:
                displayAll = false;
                displayProductList(searchView.getQuery().toString().trim());
                break;


            //This is the back buttons id
            case android.R.id.home:
                // finish does not return, so the verification quantity is still switched off for
                // the rows matching the current query on the next line.
                finish();

                //reset cursor
                verificationQtySwitch(false);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //this overrides the parent method needed for menu managment and initial state
        super.onPrepareOptionsMenu(menu);

        // Exactly one of the two display options is marked checked, chosen by displayAll.
        if (displayAll) {
            menu.findItem(R.id.allItem).setChecked(true);
        } else {
            menu.findItem(R.id.unverified).setChecked(true);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        Log.v(LOG_TAG, "onDestory");
        //unregister the web service receiver
        unregisterReceiver(myWebRequestReceiver);
        if (tts != null) {
            // Releases the speech engine created by speakScanError, if any.
            tts.shutdown();
        }
        closeDatabases();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops broadcast scans from changing the query while the screen is in the background.
        activityIsActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityIsActive = true;

        // The account is reloaded on every resume, so a change stored while another screen was
        // open is shown on return.
        account = S2kUtility.getAccount(this, accountDb);

        // A null override name skips the ship-to update; a non-empty one tells the fragment the
        // ship-to was changed.
        if (account.getOverrideName() != null) {
            boolean shipToChange = !account.getOverrideName().isEmpty();
            shiptoFragment.updateAccountInfo(account, shipToChange);
        }

        if (displaySummary) {
            billtoFragment.displayOrderSummaryInfo();
        }

        // The bill-to override name is read without a null check, so the account must supply a
        // non-null value.
        boolean billToChange = !account.getoBillToName().isEmpty();
        billtoFragment.updateAccountInfo(account, billToChange);
    }

    private void openDatabases() {
        // Each database is opened here and closed by closeDatabases. productDb also attaches a
        // second database right after it opens.
        accountDb = new AccountDb(getBaseContext());
        accountDb.open();
        orderDetailDb = new OrderDetailDb(getBaseContext());
        orderDetailDb.open();
        productUPCListDb = new ProductUPCListDb(getBaseContext());
        productUPCListDb.open();
        productDb = new ProductDb(getBaseContext());
        productDb.open();
        productDb.attachDatabase();
        orderHeaderDb = new OrderHeaderDb(getBaseContext());
        orderHeaderDb.open();
        orderCartonDb = new OrderCartonDb(getBaseContext());
        orderCartonDb.open();
    }

    private void closeDatabases() {
        // Each handle is null-checked, so closing also works when opening stopped partway.
        if (accountDb != null) {
            accountDb.close();
        }

        if (orderDetailDb != null) {
            orderDetailDb.close();
        }

        if (productUPCListDb != null) {
            productUPCListDb.close();
        }

        if (productDb != null) {
            productDb.close();
        }

        if (orderHeaderDb != null) {
            orderHeaderDb.close();
        }

        if (orderCartonDb != null) {
            orderCartonDb.close();
        }
    }

    private void displayBillto() {
        billtoFragment = (BilltoFragment) getFragmentManager().findFragmentById(R.id.billtoFragment);
        ImageButton addrChange = (ImageButton) billtoFragment.getView().findViewById(R.id.addrChange);
        addrChange.setVisibility(View.GONE);

        // The address-change button stays hidden unless the current customer is the device's
        // default account and account creation is enabled.
        String defaultAccount = myPreferences.getDefaultAccount();

        if (defaultAccount.equalsIgnoreCase(account.getCustomer())) {
            if (myPreferences.isCreateAccount()) {
                addrChange.setVisibility(View.VISIBLE);
            }
        }

        if (billtoFragment != null) {
            billtoFragment.setAccountInfo(account, orderDetailDb, displaySummary, accountDb);
        }
    }

    private void displayShipto() {

        shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(R.id.shiptoFragment);
        if (shiptoFragment != null) {
            // The phone-device preference is passed to the fragment as the flag argument; both
            // branches are otherwise the same.
            if (myPreferences.isPhoneDevice()) {
                shiptoFragment.setAccountInfo(account, true, orderDetailDb);
            } else {
                shiptoFragment.setAccountInfo(account, false, orderDetailDb);
            }
        }
    }

    private void viewSetup() {
        //linking pointer to the view's fields
        scanSwitch = (Switch) findViewById(R.id.scanModeSwitch);
        searchView = (SearchView) findViewById(R.id.search);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        productList = (ListView) findViewById(R.id.productList);
        productList.setOnItemClickListener(this);
        scanSwitch.setOnCheckedChangeListener(this);
        // Starts in scan mode. If the switch was not already checked, this fires onCheckedChanged,
        // which also rebuilds the list.
        scanSwitch.setChecked(true);
    }

    private void verificationQtySwitch(boolean status) {
        //switch the verification quantity of the cart items matching the current search
        String search = searchView.getQuery().toString().trim();
        // Selects the cart lines matching the current query; orderVerificationQtySwitch then
        // applies the status to them.
        Cursor c = orderDetailDb.getItems(account, search, "", false, true, false);
        orderDetailDb.orderVerificationQtySwitch(c, status);
    }

    private void displayProductList(String searchText) {
        // Cleared on every rebuild, so only the failed-scan branch below sets it again.
        scanError = 0;
        //display either items in a shopping cart or items that are available from a product page
        //empty list element, when positions end up empty
        TextView emptyList = (TextView) findViewById(R.id.emptyListElem);


        // Callers usually append "*", which counts toward the length. In keyboard mode, typed "ab"
        // arrives as "ab*" with length 3 and gets the minimum-length message. "abc*" has length 4
        // and gets the not-found text. In scan mode, text of one character or less gets a blank
        // message.
        int searchLength = searchText.trim().length();
        if (searchLength < 4 && !scanItems) {
            emptyList.setText("Minimum of 3 characters are needed for search!");
        } else if (scanItems && searchText.trim().length() <= 1) {
            emptyList.setText("");
        } else {
            emptyList.setText("Product matching search criteria not found!");
        }

        //Settiing the emptyListElementto be listView object's empty default
        productList.setEmptyView(emptyList);

        String filterText = "";

        // A lone "*" means no filter. Any other text, including a trailing "*", is passed on
        // unchanged.
        if (!searchText.trim().equalsIgnoreCase("*")) {
            filterText = searchText;
        }

        Cursor productCursor;

        // Cart lines are listed only in scan mode while not typing. A scan being handled, keyboard
        // mode or a cleared search box all query the product table.
        if (!typing && scanItems) {
            productCursor = orderDetailDb.getItems(account, filterText, "", false, displayAll, false);
            productAdapter = new MyCursorAdapter(this, productCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, accountDb, orderDetailDb, null, true, true);
        } else {
            productCursor = productDb.getItems(account, department, filterText, true, myPreferences.isGroupItems(), selectedCategory, scanItems, false);
            productAdapter = new MyCursorAdapter(this, productCursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, accountDb, productDb, orderDetailDb, null, true, null, null);
        }

        productList.setAdapter(productAdapter);
        // The old cursor is closed only after the new adapter is set, so the list never reads a
        // closed cursor. It is skipped when the same cursor came back.
        if (listCursor != null && listCursor != productCursor) {
            listCursor.close();
        }
        listCursor = productCursor;
        productAdapter.notifyDataSetChanged();

        // Reached from onQueryTextSubmit, which calls this method before clearing typing, so it
        // runs once per submitted scan.
        if (scanItems == true && typing == true) {
            //no item found after scanning
            if (productAdapter.getCount() <= 0) {
                emptyList.setText("Product not found, scanned " + searchView.getQuery());
                // Records the failed text length so onQueryTextChange can strip it from the next
                // scan.
                scanError = searchView.getQuery().toString().length();
                speakScanError();
            }

            //one item found after scanning
            //need to skip manually adding to cart if there is a carton associated with it.
            boolean oneItem = productAdapter.getCount() == 1 ? true : false;

            if (oneItem) {
                if (catchWeightInfo != null) {
                    // For a carton scan, the carton check decides the path. "True" means the
                    // carton is already recorded, so scanning it again offers removal. "False"
                    // goes to previousSoldItem. A blank reply auto-clicks the row. Any other reply
                    // does nothing.
                    String chkCartonNumber = orderCartonDb.cartnNumberExistCheck(company, customer, shiptoId, catchWeightInfo.getCartonNo());
                    if (chkCartonNumber.trim().equalsIgnoreCase("True")) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        builder.setMessage("Please confirm to remove the item.")
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        searchView.setQuery("", true);
                                    }
                                })
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        doubleScanToRemove();
                                    }
                                });
                        builder.create().show();
                    } else if (chkCartonNumber.trim().equalsIgnoreCase("False")) {
                        previousSoldItem(productCursor);
                    } else if (chkCartonNumber.trim().equalsIgnoreCase("")) {
                        productListAutoClick();
                    }

                } else {
                    productListAutoClick();
                }
            }

        }
    }

    private void doubleScanToRemove() {
        //update the local database and object if the item is found
        int index = productAdapter.getCount() - 1;
        View foundItem = productList.getChildAt(index);
        // The carton's quantity is read before its record is deleted, because the rows are removed
        // next.
        Cursor c = orderCartonDb.getCatchWeightInfo(company, customer, shiptoId, catchWeightInfo.getCartonNo());
        double beforeCatchQty = c.getDouble(c.getColumnIndexOrThrow("qty"));
        c.close();

        //delete the catch weight entry
        orderCartonDb.doubleScanningToDeleteCatchWeightInfo(company, customer, shiptoId, catchWeightInfo.getCartonNo());

        //after deleting the catch weight item need update both the detail and orderdetail object again
        double totalCatchWeight = 0.0;
        double totalCatchQty = 0.0;
        OrderDetail detail = (OrderDetail) foundItem.getTag();
        ArrayList<CatchWeightInfo> list = orderCartonDb.getCatchWeightInfoArray(company, customer, shiptoId, detail.getItemNumber(), detail.getAllowReturn());
        for (CatchWeightInfo info : list) {
            totalCatchWeight += info.getTotalWeight();
            totalCatchQty += info.getTotalQty();
        }
        detail.setTotalPieces(totalCatchQty);
        detail.setTotalWeight(totalCatchWeight);
        orderDetailDb.updateCatchWeightInfoForOrderVerification(detail, totalCatchWeight, totalCatchQty);
        // The quantity becomes the negative of the removed carton's quantity before
        // quickAddToCart; for example, a 3-piece carton gives "-3.0".
        Double overrideQty = Double.valueOf(beforeCatchQty) * -1.0;
        detail.setQuantity(String.valueOf(overrideQty));
        detail.setCompany(company);
        detail.setCustomer(customer);
        //qty, docid, orderedquantity properly
        orderDetailDb.getOrderedQty(detail);

        //to update the changes to the front, need to reset both the scan and the currentview
        currentView = foundItem;
        bcItemPcs = "";
        catchWeightInfo = null;
        quickAddToCart(detail, true);
        //this will clear the search box
        searchView.setQuery("", true);
    }

    private void previousSoldItem(Cursor productCursor) {
        int index = productAdapter.getCount() - 1;
        // getItem moves the shared cursor to that position, so reading productCursor returns the
        // matched row's id.
        String itemId = productCursor.getString(((Cursor) productAdapter.getItem(index)).getColumnIndexOrThrow("_id"));

        // The detail is built from the product table and priced offline at a quantity of 1.
        final OrderDetail orderDetail = productDb.getItem(account, itemId);
        if (!orderDetail.getItemNumber().trim().equals("")) {
            String qty = "1";
            ItemPrice mItemPrice = productDb.getPrice(account, orderDetail, qty, priceByLoc);
            orderDetail.setPrice(mItemPrice.getPrice());
            orderDetail.setLinePrice(mItemPrice.getLinePrice());
            orderDetail.setLineDiscount(mItemPrice.getLineDiscount());
            orderDetail.setUnitPrice(mItemPrice.getUnitPrice());
            orderDetail.setPriceSource(mItemPrice.getPriceSource());
            orderDetail.setPriceCode(mItemPrice.getPriceCode());
            orderDetail.setPromoExpireDate(mItemPrice.getPromoExpireDate());
            // Cart information is filled in one of two ways. With add-to-cart mode on, the
            // returned list holds the ordered quantity first and the extended price second.
            if (!myPreferences.isAddToShoppingCart()) {
                orderDetailDb.getProductInfo(company, customer, shiptoId, orderDetail);
            } else {
                ArrayList<String> list = orderDetailDb.getOrderedQuantity(company, customer, shiptoId, orderDetail);
                orderDetail.setAddToCartQty(list.get(0));
                orderDetail.setAddToCartExtPrice(list.get(1));
            }
        }

        // A catch-weight item ("C") whose carton was sold before needs a confirmation. Ok opens
        // CatchWeightEdit, and the result comes back under CATCH_WEIGHT_EDIT.
        if (orderDetail.getWeightType().trim().equals("C")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage("This item is previously sold out, do you still want to sell it?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Bundle mBundle = new Bundle();
                            Intent i = new Intent(OrderVerification.this, CatchWeightEdit.class);
                            Gson gson = new Gson();
                            // info is the same object as catchWeightInfo, so zeroing its totals
                            // also changes the pending carton held in the field.
                            CatchWeightInfo info = catchWeightInfo;
                            info.setTotalQty(0.0);
                            info.setTotalWeight(0.0);
                            String json = gson.toJson(info);
                            mBundle.putString("info", json);
                            mBundle.putParcelable("orderDetail", orderDetail);
                            i.putExtras(mBundle);
                            startActivityForResult(i, CATCH_WEIGHT_EDIT);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            searchView.setQuery("", true);
                        }
                    });

            builder.create().show();
        } else {
            // Items that are not catch-weight items skip the prompt and are auto-clicked like any
            // single match.
            productListAutoClick();
        }
    }

    private void productListAutoClick() {
        Handler handler = new Handler();
        // Posting defers the click to a later pass of the main looper, after the adapter change
        // just made. getChildAt only returns rows that are currently laid out.
        handler.post(new Runnable() {
            public void run() {
                final int lastItem = productAdapter.getCount() - 1;
                // Set just before the click so onItemClick treats it as a scan and not as a user
                // tap.
                autoClick = true;
                productList.performItemClick(productList.getChildAt(lastItem), lastItem, productList.getAdapter().getItemId(lastItem));
            }
        });
    }

    private void speakScanError() {
        //text to speech announces when an item isn't found
        if (tts != null) {
            // Each failed scan creates a new engine, and any previous one is shut down first so
            // only one is held.
            tts.shutdown();
        }
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Speech can only start once the engine reports successful initialisation. A
                // missing or unsupported US English voice is only logged.
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                    } else {
                        tts.speak("Product not found", TextToSpeech.QUEUE_ADD, null);
                    }
                } else
                    Log.e("error", "Initilization Failed!");
            }
        });
    }

    //------------------------------------------------------- end of local functions

    //-------------------------------------------------------- start overridden functions
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on enters scan mode and clears typing. Turning it off enters keyboard
        // mode and leaves typing as it was.
        if (buttonView == scanSwitch) {
            if (isChecked) {
                scanItems = true;
                typing = false;
            } else {
                scanItems = false;
            }
        }

        // The list is rebuilt with "*" appended to the current query, so the new mode shows at
        // once.
        displayProductList(searchView.getQuery().toString() + "*");
    }

    @Override
    public boolean onQueryTextSubmit(String searchText) {
        // Only acts when text changed since the last submit or clear; otherwise the submit is
        // ignored.
        if (typing) {
            //getting here when a barcode is submitted
            if (multipleUom && (myPreferences.getScanProduct().trim().equalsIgnoreCase("UPC") || myPreferences.getScanProduct().trim().equalsIgnoreCase("Both"))) {
                searchText = getItemNoFromProductUPCList(searchView.getQuery().toString());
            } else {
                ItemQuantityCatchWeightPair<String, String, CatchWeightInfo> itemQtyCwiPair = S2kUtility.scanProcess(searchText, this, account, "");
                if (itemQtyCwiPair != null) {
                    searchText = itemQtyCwiPair.getItem();
                    catchWeightInfo = itemQtyCwiPair.getCatchWeightInfo();
                    bcItemPcs = itemQtyCwiPair.getQuantity();
                }
                // The use-item-number flag is read later in onItemClick; the UPC lookup sets it to
                // true when it finds a match.
                myPreferences.setUseItemNumber(false);
            }

            // typing is still true here, so displayProductList runs its scan branch. It is cleared
            // only afterwards.
            displayProductList(searchText + "*");
            typing = false;
        }

        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String searchText) {
        // Any change marks the query as being typed, except when the box is cleared.
        typing = true;

        int searchLength = searchText.trim().length();

        if (searchLength == 0) {
            typing = false;
        }

        //drop the text of the previously failed scan from the query
        if (scanError > 0 && scanItems) {
            if (searchLength > scanError) {
                CharSequence st = searchText.subSequence(scanError, searchLength);
                searchView.setQuery(st, false);
            }

            scanError = 0;
        }

        // Keyboard mode refreshes the list on every keystroke. Scan mode refreshes only when the
        // box is cleared and otherwise waits for the submit.
        if (!scanItems || searchLength == 0) {
            displayProductList(searchText + "*");
        }

        int lastKey = 0;

        // Keeps the code of the last character typed.
        if (searchText.length() > 0) {
            char ch = searchText.charAt(searchText.length() - 1);
            lastKey = ch;
            Log.v(LOG_TAG, "unicode= " + lastKey);
        }

        //enter key typed- can be used as an keyboard alternative scan
        if (lastKey == 10) {
            onQueryTextSubmit(searchText);
        }

        return false;
    }

    @Override
    public boolean onClose() {
        //if the from cross button is clicked
        typing = true;
        displayProductList("");
        return false;
    }

    private String getItemNoFromProductUPCList(String barcode) {

        // Looks up the barcode in the UPC table for the current company.
        ProductUPC productUPC = productUPCListDb.getProductUPCObject(myPreferences.getCompany(), barcode);

        itemNoForUPC = productUPC.getItem().trim();
        uomForUPC = productUPC.getUom().trim();

        // A match stores the item and unit of measure in fields for setAutoUpdateOrderDetailObject
        // and sets the use-item-number flag. No match returns the barcode unchanged and clears the
        // flag.
        if (!itemNoForUPC.isEmpty()) {
            myPreferences.setUseItemNumber(true);
            return itemNoForUPC;
        } else {
            myPreferences.setUseItemNumber(false);
            return barcode;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //launches the product detail screen when clicking in the listView
        currentView = view;
        // Each row carries its OrderDetail as the view tag; refreshItemRow replaces it after an
        // update.
        OrderDetail orderDetail = (OrderDetail) view.getTag();
        orderDetail.setCustomer(myPreferences.getCustomerId());
        orderDetail.setShipto(myPreferences.getShiptoId());

        // not launching product detail if coming from search screen and no result found
        if (!orderDetail.getItemNumber().trim().equals("")) {
            Bundle bundle = new Bundle();
            // Because && binds tighter than ||, this reads (scan mode and auto-update and
            // auto-click) or (auto-update off and a carton pending). Either case raises the
            // quantity directly. For example, a user tap with auto-update on never takes this
            // path.
            if (scanItems && scanAutoUpdate && autoClick || !scanAutoUpdate && catchWeightInfo != null) {
                // The current verified quantity is loaded first. It then grows by the barcode's
                // pieces for a carton, or by 1 otherwise.
                orderDetailDb.getOrderedQty(orderDetail);
                if (catchWeightInfo != null) {
                    orderDetail.setQuantity(getBCItemQuantity(orderDetail));
                } else {
                    orderDetail.setQuantity(getScanQuantity(orderDetail.getQuantity()));
                }

                newItemPopMessage(orderDetail, true);

            } else {
                // A manual click logs the search text with the chosen item, then opens the product
                // detail screen.
                String lastSearch = searchView.getQuery().toString().trim();
                if (!lastSearch.equals("")) {
                    S2kUtility.logGoogleEvent(this, "search", lastSearch, orderDetail.getItemNumber(), null);
                }

                String qty = orderDetail.getQuantity().trim();

                if (!qty.isEmpty()) {
                    // A zero quantity such as "0" or "0.0" is shown blank on the detail screen.
                    if (Double.valueOf(qty) == 0) {
                        orderDetail.setQuantity("");
                    }
                }

                // Only a row auto-clicked after a successful UPC lookup, with multiple units of
                // measure, gets the UPC's unit and converted price.
                if (myPreferences.isUseItemNumber()) {
                    if (autoClick) {
                        if (multipleUom) {
                            setAutoUpdateOrderDetailObject(orderDetail);
                        }
                    }
                }

                // fromVerification and showDetail tell the detail screen how it was opened; its
                // result returns under PRODUCT_DETAIL.
                bundle.putBoolean("fromVerification", true);
                bundle.putBoolean("showDetail", true);
                bundle.putParcelable("orderDetail", orderDetail);
                Intent i = new Intent(OrderVerification.this, ProductDetail.class);
                i.putExtras(bundle);
                startActivityForResult(i, PRODUCT_DETAIL);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            autoClick = false;
        }
    }

    private String getScanQuantity(String qty) {
        //if typing continue 1 more otherwise 1
        String scanQty;
        // Adds one to any existing quantity, e.g. "2.0" becomes "3.0". A blank quantity becomes
        // "1.0".
        if (!qty.trim().equals("")) {
            scanQty = String.valueOf(1 + Double.parseDouble(qty));
        } else {
            scanQty = String.valueOf(1.0);
        }

        return scanQty;
    }

    private String getBCItemQuantity(OrderDetail orderDetail) {
        //return barcode qty + captured pieces, or the item qty if it is larger
        double scanQty;

        // bcItemPcs must hold a number here. For example, with "4" pieces, 6 pieces already
        // captured and quantity "8": the sum is 10, and 8 <= 10 keeps 10. With quantity "12", 12
        // is returned. A blank quantity returns 4.
        if (orderDetail.getQuantity().trim().equals("")) {
            scanQty = Double.valueOf(bcItemPcs);
        } else {
            scanQty = Double.valueOf(bcItemPcs) + orderDetail.getTotalPieces();
            if (!(Double.valueOf(orderDetail.getQuantity()) <= scanQty)) {
                scanQty = Double.parseDouble(orderDetail.getQuantity());
            }
        }

        return String.valueOf(scanQty);
    }

    private void setAutoUpdateOrderDetailObject(OrderDetail orderDetail) {
        //set OrderDetail object required value
        orderDetail.setUom(uomForUPC);


        Product product = new Product();
        product = productDb.getInfo(myPreferences.getCompany(), itemNoForUPC);
        double cnvFactor = 0.0;
        ArrayList<ProductUOM> productUOMArrayList = new ArrayList<ProductUOM>();

        // The first case-insensitive match wins. With no match the factor stays 0 and the prices
        // are left as they are.
        for (ProductUOM uom : product.getUomList()) {
            if (uomForUPC.equalsIgnoreCase(uom.getUom())) {
                cnvFactor = uom.getCnvFactor();
                break;
            }
        }

        if (cnvFactor != 0.0) {
            // Prices are scaled by the conversion factor, e.g. a price of 2.50 with factor 12
            // becomes 30.00.
            double newPrice = orderDetail.getPrice() * cnvFactor;
            double newLinePrice = orderDetail.getLinePrice() * cnvFactor;
            orderDetail.setPrice(newPrice);
            orderDetail.setLinePrice(newLinePrice);
        }
    }

    private void addToCart(OrderDetail orderDetail, boolean newItem) {
        // Every add reprices offline first, so the stored line always carries a current local
        // price.
        orderDetail = checkOffLinePrice(orderDetail);
        orderDetail.setCustomer(myPreferences.getCustomerId());
        orderDetail.setShipto(myPreferences.getShiptoId());
        String docId = "";

        //exceeds ordered quantity warning when user change quantity and showing
        if (!newItem) {
            // In add-to-cart mode without an override price, the quantities are reloaded from the
            // database before the comparison.
            if (addToShoppingCart && !orderDetail.isOverridePriceFlag()) {
                orderDetail = orderDetailDb.getAddToCartOrderQuantityForOrderVerification(orderDetail);
            }

            double ordLimit = Double.valueOf(orderDetail.getQuantity()) - Double.valueOf(orderDetail.getOrderedQuantity());

            if (ordLimit == 1) {
                exceedsOrderedQtyPopMessage(orderDetail);
                return;
            }
        }

        // A zero or negative quantity stops here, before any carton is stored or any cart row is
        // written.
        if (Double.valueOf(orderDetail.getQuantity()) <= 0) return;

        // The pending carton is stored once and then cleared, so a later add cannot insert it
        // again.
        if (catchWeightInfo != null) {
            insertCatchWeightInfoToDatabase(orderDetail);
            bcItemPcs = "";
            catchWeightInfo = null;
        }

        // These locals shadow the fields of the same names with fresh preference values.
        String company = myPreferences.getCompany();
        String customer = myPreferences.getCustomerId();
        String shiptoId = myPreferences.getShiptoId();

        // The returned document id is kept on the detail so checkPrice and later calls refer to
        // the row just written.
        docId = orderDetailDb.addToCart(company, customer, shiptoId, orderDetail, docId, addToShoppingCart);
        orderDetail.setDocid(docId);

        // Starts a background real-time price and availability request for the line just written.
        checkPrice("addToCart", orderDetail);

        // In scan mode, the query is cleared and the cart redrawn ready for the next scan. The
        // current row is refreshed in place only when add-to-cart mode is off.
        if (scanItems) {
            searchView.setQuery("", false);
            typing = false;
            displayProductList("*");
            if (!addToShoppingCart) {
                refreshItemRow(orderDetail);
            }
            if (displaySummary) {
                billtoFragment.displayOrderSummaryInfo();
            }
        }
    }

    private OrderDetail checkOffLinePrice(OrderDetail orderDetail) {
        //sets the offline price of the item
        ItemPrice mItemPrice;
        String qty = orderDetail.getQuantity().trim();

        //a blank or zero quantity is priced as 1
        if (qty.equals("") || qty.equals("0")) qty = "1";
        // The price, line price, discount, unit price, source, code and promotion expiry all come
        // from one lookup and are copied onto the detail.
        mItemPrice = productDb.getPrice(account, orderDetail, qty, priceByLoc);
        orderDetail.setPrice(mItemPrice.getPrice());
        orderDetail.setLinePrice(mItemPrice.getLinePrice());
        orderDetail.setLineDiscount(mItemPrice.getLineDiscount());
        orderDetail.setUnitPrice(mItemPrice.getUnitPrice());
        orderDetail.setPriceSource(mItemPrice.getPriceSource());
        orderDetail.setPriceCode(mItemPrice.getPriceCode());
        orderDetail.setPromoExpireDate(mItemPrice.getPromoExpireDate());

        return orderDetail;
    }

    private void checkPrice(String requestType, OrderDetail orderDetail) {
        //schedule request for product information
        Log.v(LOG_TAG, "Check real time price and availability");

        String qty = orderDetail.getQuantity().trim();

        // The request goes to MyWebService with the item, quantity, location, unit and document
        // id; the reply comes back as a broadcast.
        Intent i = new Intent(this, MyWebService.class);
        i.putExtra("requestType", requestType);
        i.putExtra("requestURL", myPreferences.getServiceUrl());
        i.putExtra("sessionId", myPreferences.getSessionId());
        i.putExtra("company", myPreferences.getCompany());
        i.putExtra("customerId", myPreferences.getCustomerId());
        i.putExtra("shiptoId", myPreferences.getShiptoId());
        i.putExtra("itemNumber", orderDetail.getItemNumber());
        i.putExtra("department", orderDetail.getDepartment());
        i.putExtra("quantity", orderDetail.getQuantity());
        i.putExtra("location", orderDetail.getLocation());
        i.putExtra("uom", orderDetail.getUom());
        i.putExtra("docid", orderDetail.getDocid());

        startService(i);
    }

    private void refreshItemRow(OrderDetail orderDetail) {
        //sets the price, ordered quantity and quantity from the cart
        //A blank quantity will designate that the item isn't in the cart
        DecimalFormat df = new DecimalFormat("0.00");
        double tqty = 0;
        double tprice = 0;

        // Writes into currentView, so callers must point it at the row for this detail first.
        TextView price = (TextView) currentView.findViewById(R.id.price);
        TextView uom = (TextView) currentView.findViewById(R.id.uom);
        uom.setText(orderDetail.getUom());

        Double dPrice;
        // An override price is shown in brown. Otherwise weighted items show the unit price with
        // the standard unit, and other items show the price, both in green.
        if (orderDetail.isOverridePriceFlag()) {
            dPrice = orderDetail.getOverridePrice();
            price.setTextColor(Color.rgb(165, 42, 42));
        } else {
            if (!orderDetail.getWeightType().trim().equals("")) {
                dPrice = orderDetail.getUnitPrice();
                uom.setText(orderDetail.getStdUom());
            } else {
                dPrice = orderDetail.getPrice();
            }
            price.setTextColor(Color.rgb(0, 100, 0));
        }

        price.setText("$" + priceFormat.format(dPrice));

        TextView discount = (TextView) currentView.findViewById(R.id.discount);
        discount.setVisibility(View.GONE);
        // The discount line shows only for a positive discount with no override price, e.g. 0.15
        // gives "15.0% off $" followed by the line price.
        if (orderDetail.getLineDiscount() > 0 && orderDetail.getOverridePrice() == 0) {
            discount.setVisibility(View.VISIBLE);
            discount.setText(df1.format(orderDetail.getLineDiscount() * 100) + "% off $" + priceFormat.format(orderDetail.getLinePrice()));
        }


        // The tag is replaced so the next plus, minus or row click reads the updated detail.
        currentView.setTag(orderDetail);

        TextView extView = (TextView) currentView.findViewById(R.id.ext);
        ImageView verifiedTag = (ImageView) currentView.findViewById(R.id.verifiedTag);
        Button catchWeightInfoBtn = (Button) currentView.findViewById(R.id.catchWeightInfoBtn);
        verifiedTag.setVisibility(View.GONE);

        Double ext = 0.0;

        // The extended amount is ordered quantity times the shown price, e.g. ordered "4" at 2.50
        // gives 10.00. A blank ordered quantity leaves it at 0.
        if (!orderDetail.getOrderedQuantity().trim().isEmpty()) {
            tqty = Double.parseDouble(orderDetail.getOrderedQuantity().trim());
            tprice = dPrice;
            ext = tqty * tprice;
        }

        // A blank or negative verified quantity is stored and shown as "0".
        if (orderDetail.getQuantity().trim().isEmpty()) {
            orderDetail.setQuantity("0");
        } else if (Double.valueOf(orderDetail.getQuantity()) <= 0) {
            orderDetail.setQuantity("0");
        }

        // The verified mark appears once the verified quantity reaches the ordered quantity.
        if (!orderDetail.getOrderedQuantity().trim().isEmpty() && !orderDetail.getQuantity().trim().isEmpty()) {
            if (Double.valueOf(orderDetail.getQuantity().trim()) >= Double.valueOf(orderDetail.getOrderedQuantity().trim())) {
                verifiedTag.setVisibility(View.VISIBLE);
            }
        }

        extView.setText(qtyFormat.format(Double.valueOf(orderDetail.getQuantity().trim())) + "/" + qtyFormat.format(tqty) + " in cart for $" + df.format(ext));


        //handling for catch weight
        if (orderDetail.getWeightType().trim().equals("C")) {
            double catchWeight = 0.0;
            double catchQty = 0;
            if (!orderDetail.getOrderedQuantity().trim().isEmpty()) {
                catchQty = Double.valueOf(orderDetail.getOrderedQuantity().trim());
            }

            if (catchQty != 0) {
                double totalCatchWeight = 0.0;
                double totalCatchQty = 0.0;
                ArrayList<CatchWeightInfo> list = orderCartonDb.getCatchWeightInfoArray(company, customer, shiptoId, orderDetail.getItemNumber(), orderDetail.getAllowReturn());
                for (CatchWeightInfo info : list) {
                    totalCatchWeight += info.getTotalWeight();
                    totalCatchQty += info.getTotalQty();
                }

                //totalCatchQty is the current total captured qty, catchQty is the required catch weight ordered qty
                if (totalCatchWeight != 0) {
                    catchWeightInfoBtn.setText("Captured Weight " + df.format(totalCatchWeight) + " " + orderDetail.getStdUom() + "/" + qtyFormat.format(totalCatchQty) + " " + orderDetail.getUom());
                } else {
                    catchWeightInfoBtn.setText("Captured Weight " + df.format(0.0) + " " + orderDetail.getStdUom() + "/" + qtyFormat.format(0.0) + " " + orderDetail.getUom());
                }
                catchWeight = totalCatchWeight;
                tprice = orderDetail.getUnitPrice();
                tqty = orderDetail.getTotalPieces();

                Double spqty = orderDetail.getStdWeight();
                // For example, with unit price 3.00, ordered 5, 3 pieces captured weighing 12.0
                // and standard weight 4.0: 3 < 5 gives 12*3 + (2*4)*3 = 60. Equal counts use the
                // captured weight only, and more pieces than ordered uses ordered times standard
                // weight.
                if (tqty == catchQty) {
                    ext = catchWeight * tprice;
                } else if (tqty < catchQty) {
                    ext = (catchWeight * tprice) + (((catchQty - tqty) * spqty) * tprice);
                } else if (tqty > catchQty) {
                    ext = (catchQty * spqty) * tprice;
                }

                extView.setText(qtyFormat.format(Double.valueOf(orderDetail.getQuantity().trim())) + "/" + qtyFormat.format(Double.valueOf(orderDetail.getOrderedQuantity())) + " in cart for $" + df.format(ext));
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The ZXing result is non-null only for its own request code. Setting the query runs
        // onQueryTextChange, which sets typing, before the submit, so the scan path in
        // onQueryTextSubmit runs.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanResult != null) {
            searchView.setQuery(scanResult.getContents(), true);
        } else {
            switch (requestCode) {
                case PRODUCT_DETAIL:
                    if (resultCode == RESULT_OK) {

                        // In keyboard mode with a clicked row, that row is updated in place from
                        // the returned detail, unless add-to-cart mode is on.
                        if (currentView != null && !scanItems) {
                            if (addToShoppingCart == false) {
                                OrderDetail orderDetail = (OrderDetail) data.getExtras().getParcelable("orderDetail");
                                Product productItem = productDb.getInfo(company, orderDetail.getItemNumber());
                                orderDetail.setNewItemExp(productItem.getNewItemExp());
                                refreshItemRow(orderDetail);
                            }
                        } else {
                            // Otherwise the list is rebuilt and kept at the same scroll position.
                            // Scan mode also clears the query for the next scan.
                            int topPosition = productList.getFirstVisiblePosition();

                            String search = searchView.getQuery().toString();
                            String query = "";

                            if (scanItems) {
                                searchView.setQuery(query, false);
                                typing = false;
                            } else {
                                query = search;
                            }

                            displayProductList(query + "*");
                            productList.setSelectionFromTop(topPosition, 0);
                        }
                    }

                    break;

                case ORDER_SUMMARY:
                    // pass the completed order back to the calling screen
                    if (resultCode == RESULT_OK) {
                        Bundle extras = data.getExtras();
                        // The result must carry statusCode. Only "OrderComplete" passes the extras
                        // back and closes this screen; any other status leaves it open.
                        String statusCode = extras.getString("statusCode").trim();

                        if (statusCode.equals("OrderComplete")) {
                            Intent i = new Intent();
                            i.putExtras(extras);
                            setResult(RESULT_OK, i);
                            finish();
                        }
                    } else {
                        // A cancelled summary redraws the list for the current query.
                        String search = searchView.getQuery().toString().trim();
                        displayProductList(search);
                    }

                    break;

                case CATCH_WEIGHT:
                    if (resultCode == RESULT_OK) {
                        Intent intent = data;
                        Bundle extras = intent.getExtras();
                        OrderDetail orderDetail = (OrderDetail) extras.getParcelable("orderDetail");
                        // A detail with no document id is not in the cart. Its quantity and
                        // ordered quantity are both set to the captured pieces, so addToCart's
                        // difference is 0 and no warning shows.
                        if (orderDetail.getDocid().trim().isEmpty()) {
                            orderDetail.setQuantity(String.valueOf(orderDetail.getTotalPieces()));//reset the quantity to total Qty
                            orderDetail.setOrderedQuantity(orderDetail.getQuantity());//and orderedQty
                            addToCart(orderDetail, false);
                        }
                        // Reverses the switch made with false when the catch-weight screen was
                        // opened from the row button.
                        orderDetailDb.qtySwitchForCatchWeight(orderDetail, true);
                        displayProductList("");
                    }
                    break;

                //same catch weight item sold again, returned from the catch weight edit screen
                case CATCH_WEIGHT_EDIT:
                    if (resultCode == RESULT_OK) {
                        if (data.getExtras() != null) {
                            Intent intent = data;
                            Bundle extras = intent.getExtras();
                            OrderDetail orderDetail = (OrderDetail) extras.getParcelable("orderDetail");
                            String infoJson = extras.getString("info");
                            Gson gson = new Gson();
                            // Restores the carton from JSON, and its total quantity becomes the
                            // pending piece count before the sale is repeated.
                            catchWeightInfo = gson.fromJson(infoJson, CatchWeightInfo.class);
                            bcItemPcs = String.valueOf(catchWeightInfo.getTotalQty());
                            duplicatedSale(orderDetail);
                        } else {
                            // With no extras, only the list is redrawn.
                            displayProductList("");
                        }
                    }
                    break;
            }
        }

    }

    private void duplicatedSale(OrderDetail orderDetail) {
        // The detail's company, customer and ship-to come from the account before its ordered
        // quantity is loaded.
        orderDetail.setCompany(account.getCompany());
        orderDetail.setCustomer(account.getCustomer());
        orderDetail.setShipto(account.getShipto());
        //qty, docid, orderedquantity properly
        orderDetailDb.getOrderedQty(orderDetail);

        // The first visible row is taken as the one being sold, matching the single row left after
        // a scan.
        currentView = productList.getChildAt(0);
        newItemPopMessage(orderDetail, true);
    }

    public void checkButtonClick(View view) {
        final int viewId = view.getId();
        // The button sits two levels below the row view that carries the OrderDetail tag.
        final View parentView = (View) view.getParent().getParent();
        OrderDetail orderDetail;

        switch (viewId) {
            case R.id.barcode:
                // Starts a ZXing scan; its result returns through onActivityResult.
                new IntentIntegrator(this).initiateScan();

                break;
            case R.id.plusBtn:
                orderDetail = (OrderDetail) parentView.getTag();
                // A catch-weight row cannot change by one; the click is forwarded to the row's
                // catch-weight button.
                if (orderDetail.getWeightType().trim().equals("C")) {
                    Button chButton = (Button) parentView.findViewById(R.id.catchWeightInfoBtn);
                    chButton.performClick();
                } else {
                    // Passes a quantity of "1" through newItemPopMessage with newItem false, which
                    // ends in quickAddToCart.
                    orderDetail.setQuantity("1");
                    currentView = parentView;
                    newItemPopMessage(orderDetail, false);
                }
                break;
            case R.id.minusBtn:

                orderDetail = (OrderDetail) parentView.getTag();
                if (orderDetail.getWeightType().trim().equals("C")) {
                    Button chButton = (Button) parentView.findViewById(R.id.catchWeightInfoBtn);
                    chButton.performClick();
                } else {
                    // Passes "-1" straight to quickAddToCart with newItem true, so the
                    // over-ordered warning is skipped.
                    orderDetail.setQuantity("-1");
                    currentView = parentView;
                    orderDetail.setCompany(company);
                    orderDetail.setCustomer(customer);
                    orderDetailDb.getOrderedQty(orderDetail);
                    quickAddToCart(orderDetail, true);
                }

                break;

            case R.id.catchWeightInfoBtn:
                currentView = parentView;
                orderDetail = (OrderDetail) parentView.getTag();
                // Switches the row's verification quantity off while weights are captured; the
                // CATCH_WEIGHT result switches it back on.
                orderDetailDb.qtySwitchForCatchWeight(orderDetail, false);
                Intent i = new Intent(this, CatchWeight.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "OrderVerification");
                bundle.putParcelable("orderDetail", orderDetail);
                i.putExtras(bundle);
                startActivityForResult(i, CATCH_WEIGHT);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    private void newItemPopMessage(final OrderDetail orderDetail, final boolean newItem) {
        orderDetail.setCompany(company);
        orderDetail.setCustomer(customer);

        //newItemCheck(orderDetail)) true if item isn't found in orderdetail
        if (orderDetailDb.newItemCheck(orderDetail)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("This item is not in your shopping cart, do you want to proceed?");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (catchWeightInfo != null) {
                        orderDetail.setOrderedQuantity(bcItemPcs);
                    } else {
                        orderDetail.setOrderedQuantity("1");
                    }

                    if (newItem) {
                        // A catch-weight item with no scanned carton opens the capture screen
                        // through the row's button instead of being added.
                        if (orderDetail.getWeightType().trim().equals("C") && catchWeightInfo == null) {
                            Button chButton = (Button) currentView.findViewById(R.id.catchWeightInfoBtn);
                            chButton.performClick();
                        } else {
                            addToCart(orderDetail, false);
                        }
                    } else {
                        quickAddToCart(orderDetail, false);
                    }
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        } else {
            // For a line already in the cart, the ordered quantity is refreshed first. For
            // example, ordered 5 with quantity 6.0 after a scan gives 6 > 5 and shows the warning.
            orderDetailDb.getOrderedQty(orderDetail);
            if (newItem) {
                if (Double.valueOf(orderDetail.getQuantity()) > Double.valueOf(orderDetail.getOrderedQuantity())) {
                    exceedsOrderedQtyPopMessage(orderDetail);
                } else {
                    if (orderDetail.getWeightType().trim().equals("C") && catchWeightInfo == null) {
                        Button chButton = (Button) currentView.findViewById(R.id.catchWeightInfoBtn);
                        chButton.performClick();
                    } else {
                        addToCart(orderDetail, false);
                    }
                }
            } else {
                // Button presses skip the comparison here and leave it to quickAddToCart.
                quickAddToCart(orderDetail, false);
            }
        }
    }

    private void quickAddToCart(final OrderDetail orderDetail, boolean newItem) {
        boolean maxExceeded;

        // Quantities are reloaded from the database in either mode. Without add-to-cart mode, a
        // negative result is raised to 0.
        if (!addToShoppingCart) {
            orderDetailDb.getAddToCartOrderQuantityForOrderVerification(orderDetail);
            if (Double.valueOf(orderDetail.getQuantity().trim()) < 0) {
                orderDetail.setQuantity("0");
            }
        }


        if (addToShoppingCart) {
            //get TotalQuantity Required for catch weight items, not the ordered quantity
            orderDetailDb.getAddToCartOrderQuantityForOrderVerification(orderDetail);
        }

        // As in addToCart, only a difference of exactly 1 counts as exceeded, and newItem true
        // always skips the warning.
        double qty = Double.valueOf(orderDetail.getQuantity()) - Double.valueOf(orderDetail.getOrderedQuantity());
        //compare ordered quantity with limit order quantity
        maxExceeded = qty == 1 ? true : false;

        if (maxExceeded == true && newItem == false) {
            exceedsOrderedQtyPopMessage(orderDetail);
        } else {
            // addToCart is called with true so it does not repeat the check. The row and summary
            // are then refreshed, the summary on the ship-to fragment for phones and on the
            // bill-to fragment otherwise.
            addToCart(orderDetail, true);
            refreshItemRow(orderDetail);
            if (displaySummary) {
                if (myPreferences.isPhoneDevice()) {
                    shiptoFragment.displayOrderSummaryInfo();
                } else {
                    billtoFragment.displayOrderSummaryInfo();
                }
            }
            // Clears the document id on the detail, which is the same object now held in the row
            // tag.
            orderDetail.setDocid("");
        }
    }

    private void exceedsOrderedQtyPopMessage(final  OrderDetail orderDetail) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Exceeds ordered quantity, do you still want to continue?");
        // The dialog cannot be dismissed without choosing, so one of the two paths below always
        // runs.
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Yes keeps the quantity. A catch-weight item with no carton opens weight capture;
                // otherwise the line is added without a second check.
                if (orderDetail.getWeightType().trim().equals("C") && catchWeightInfo == null) {
                    Button chButton = (Button) currentView.findViewById(R.id.catchWeightInfoBtn);
                    chButton.performClick();
                } else {
                    addToCart(orderDetail, true);
                }
                refreshItemRow(orderDetail);
                if (displaySummary) {
                    if (myPreferences.isPhoneDevice()) {
                        shiptoFragment.displayOrderSummaryInfo();
                    } else {
                        billtoFragment.displayOrderSummaryInfo();
                    }
                }
                orderDetail.setDocid("");
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                searchView.setQuery("", false);
                // No rolls the quantity back by the scanned pieces, e.g. 8 with "3" pending gives
                // 5.0. With no barcode count, the quantity is reset to the ordered quantity. Any
                // pending carton is dropped.
                if (bcItemPcs != null && !bcItemPcs.trim().isEmpty()) {
                    double qty = Double.valueOf(orderDetail.getQuantity()) - Double.valueOf(bcItemPcs);
                    orderDetail.setQuantity(String.valueOf(qty));
                } else {
                    orderDetail.setQuantity(orderDetail.getOrderedQuantity());
                }

                bcItemPcs = "";
                catchWeightInfo = null;

                addToCart(orderDetail, true);
                refreshItemRow(orderDetail);
                displayProductList("");
                if (displaySummary) {
                    if (myPreferences.isPhoneDevice()) {
                        shiptoFragment.displayOrderSummaryInfo();
                    } else {
                        billtoFragment.displayOrderSummaryInfo();
                    }
                }
                orderDetail.setDocid("");
            }
        });
        builder.create().show();
    }

    private void offlineCartReprice() {
        // Two passes over the cart. The first totals quantities per division and per
        // "division/class"; the second prices each line with those totals, so breaks can apply to
        // combined quantities.
        quantityMap.clear();
        ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        orderDetails = orderHeaderDb.getOrderDetails(company, customer, shiptoId, "", "", false);

        for (OrderDetail orderDetail : orderDetails) {
            Product product = productDb.getInfo(orderDetail.getCompany().trim(), orderDetail.getItemNumber().trim());
            orderDetail.setDiv(product.getDiv().trim());
            orderDetail.setCls(product.getCls().trim());
            orderDetail.setUomList(product.getUomList());

            String orderDiv = orderDetail.getDiv();
            String orderClass = orderDetail.getDiv() + "/" + orderDetail.getCls();
            // For example, lines of 2 and 3 in division "A" with classes "X" and "Y" give "A"=5,
            // "A/X"=2 and "A/Y"=3.
            Double tempVal = (quantityMap.get(orderDiv) == null) ? 0 : quantityMap.get(orderDiv);
            tempVal += Double.valueOf(orderDetail.getQuantity());
            quantityMap.put(orderDiv, tempVal);
            tempVal = (quantityMap.get(orderClass) == null) ? 0 : quantityMap.get(orderClass);
            tempVal += Double.valueOf(orderDetail.getQuantity());
            quantityMap.put(orderClass, tempVal);
        }

        for (OrderDetail orderDetail : orderDetails) {
            ItemPrice mItemPrice;
            mItemPrice = productDb.getPrice(account, orderDetail, orderDetail.getQuantity().trim(), priceByLoc, quantityMap);
            orderDetail.setPrice(mItemPrice.getPrice());
            orderDetail.setLinePrice(mItemPrice.getLinePrice());
            orderDetail.setLineDiscount(mItemPrice.getLineDiscount());

            // After pricing, the prices are scaled by the line's unit conversion factor; a factor
            // of 0 (no match) leaves them as they are. The repriced lines are then written back in
            // one call.
            double selectedCnvFactor = getSelectedUomCnvFactor(orderDetail.getUom(), orderDetail.getUomList());
            if (selectedCnvFactor != 0.0) {
                updateOrderDetailObject(orderDetail, selectedCnvFactor);
            }
        }

        orderDetailDb.offlineCartReprice(orderDetails);
    }

    private double getSelectedUomCnvFactor(String selectedUom, ArrayList<ProductUOM> productUomList) {
        double cnvFactor = 0.0;

        // Returns the first case-insensitive match, or 0.0 for no match or an empty list.
        for (ProductUOM uom : productUomList) {
            if (selectedUom.equalsIgnoreCase(uom.getUom())) {
                cnvFactor = uom.getCnvFactor();
                break;
            }
        }

        return cnvFactor;
    }

    private void updateOrderDetailObject(OrderDetail orderDetail, double cnvFactor) {
        // Scales both prices by the factor, e.g. 1.25 with factor 6 gives 7.50.
        double newPrice = orderDetail.getPrice() * cnvFactor;
        double newLinePrice = orderDetail.getLinePrice() * cnvFactor;
        orderDetail.setPrice(newPrice);
        orderDetail.setLinePrice(newLinePrice);
    }

    private void onlineCartReprice() {
        Log.v(LOG_TAG, "Real time Reprice");

        // The stored tax amount is cleared before the request, so a later screen cannot show a tax
        // from an earlier pricing.
        myPreferences.setTaxAmount("");

        Gson gson = new Gson();

        Intent i = new Intent(OrderVerification.this, MyWebService.class);
        i.putExtra("requestType", "cartReprice");
        i.putExtra("requestURL", myPreferences.getServiceUrl());
        i.putExtra("sessionId", myPreferences.getSessionId());
        i.putExtra("company", company);
        i.putExtra("customerId", customer);
        i.putExtra("shiptoId", shiptoId);
        double discountPct = account.getOrdDiscount();
        i.putExtra("discountPct", String.valueOf(discountPct));
        i.putExtra("location", account.getLocation());

        // The ship-to address is sent as Gson JSON together with the ship-via code given to this
        // screen.
        String address = gson.toJson(S2kUtility.getShipToAddress(account));
        i.putExtra("shiptoAddress", address);
        i.putExtra("shipVia", shipViaCode);
        startService(i);

        // The four-argument show gives a dialog that cannot be cancelled; MyRequestReceiver
        // dismisses it when the cartReprice reply arrives.
        progress = ProgressDialog.show(OrderVerification.this, null, "Please wait while we verify your online price ...", true);
        progress.getWindow().setGravity(Gravity.TOP);
    }

    private void displayShoppingCart() {
        // Rebuilds the list for the current query plus "*" and restores the scroll position.
        listPosition = productList.getFirstVisiblePosition();
        displayProductList(searchView.getQuery() + "*");
        productList.setSelectionFromTop(listPosition, 0);
    }

    private void goToOrderSummary() {
        // Passes the ship-via code on; the result returns under ORDER_SUMMARY.
        Intent intent = new Intent(OrderVerification.this, OrderSummary.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("shipViaCode", shipViaCode);
        intent.putExtras(mBundle);
        startActivityForResult(intent, ORDER_SUMMARY);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void verifyAllItems() {
        // Respects the display option, so with unverified-only selected, only the lines shown are
        // affected.
        Cursor c = orderDetailDb.getItems(account, "", "", false, displayAll, false);

        // The count check guards moveToFirst, since a do-while would otherwise read an empty
        // cursor.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String id = c.getString(c.getColumnIndexOrThrow("_id"));
                OrderDetail orderDetail = orderDetailDb.getDetail(c);
                if (!id.trim().isEmpty()) {
                    // Catch-weight lines are left alone; every other line's verified quantity
                    // becomes its ordered quantity.
                    if (!orderDetail.getWeightType().trim().equals("C")) {
                        orderDetail.setQuantity(orderDetail.getOrderedQuantity());
                        orderDetailDb.updateQuantityForVerification(id, orderDetail.getOrderedQuantity());
                    }
                }

            } while (c.moveToNext());
        }
        c.close();

        displayProductList(searchView.getQuery().toString().trim());
        if (displaySummary) {
            if (myPreferences.isPhoneDevice()) {
                shiptoFragment.displayOrderSummaryInfo();
            } else {
                billtoFragment.displayOrderSummaryInfo();
            }
        }
    }

    private void resetAllItems() {
        Cursor c = orderDetailDb.getItems(account, "", "", false, displayAll, false);

        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                String id = c.getString(c.getColumnIndexOrThrow("_id"));
                if (!id.trim().isEmpty()) {
                    // Sets every selected line's verified quantity to "0".
                    orderDetailDb.updateQuantityForVerification(id, "0");
                }

            } while (c.moveToNext());
        }
        c.close();

        // Also deletes every captured carton for the account, so catch-weight totals start again
        // from nothing.
        orderCartonDb.deleteCatchWeightInfo(account.getCompany(), account.getCustomer(), account.getShipto());
        displayProductList(searchView.getQuery().toString().trim());
        if (displaySummary) {
            if (myPreferences.isPhoneDevice()) {
                shiptoFragment.displayOrderSummaryInfo();
            } else {
                billtoFragment.displayOrderSummaryInfo();
            }
        }
    }

    private void checkoutVerificationMessage() {
        boolean unverified = false;
        // Stops at the first line whose verified quantity is below its ordered quantity.
        Cursor c = orderDetailDb.getItems(account, "", "", false, displayAll, false);

        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                OrderDetail orderDetail = orderDetailDb.getDetail(c);
                if (!orderDetail.getItemNumber().trim().isEmpty()) {
                    Double qty = Double.valueOf(orderDetail.getQuantity());
                    Double orderedQty = Double.valueOf(orderDetail.getOrderedQuantity());

                    if (qty < orderedQty) {
                        unverified = true;
                        break;
                    }
                }
            } while (c.moveToNext());
        }
        c.close();

        // Unverified lines need confirmation. Either way, a verifyPrice of "False" reprices
        // offline and opens the summary at once. Any other value starts online repricing, and the
        // summary opens from MyRequestReceiver.
        if (unverified) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("You have unverified items, do you still want to proceed?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (verifyPrice.equalsIgnoreCase("False")) {
                        offlineCartReprice();
                        displayShoppingCart();
                        goToOrderSummary();
                    } else {
                        onlineCartReprice();
                    }

                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.create().show();
        } else {
            if (verifyPrice.equalsIgnoreCase("False")) {
                offlineCartReprice();
                displayShoppingCart();
                goToOrderSummary();
            } else {
                onlineCartReprice();
            }
        }
    }

//----------------------------------------------------------------- multiple UOM

    private void multipleUOMPriceCalculation(OrderDetail orderDetail) {
        // Scales the price and line price by the factor of the line's unit and records that factor
        // on the detail. With no matching unit, the factor stays 0.0 and nothing changes.
        double cnvFactor = 0.0;
        Product product = new Product();
        product = productDb.getInfo(company, orderDetail.getItemNumber());
        ArrayList<ProductUOM> productUOMArrayList = new ArrayList<ProductUOM>();

        productUOMArrayList = product.getUomList();
        for (int i = 0; i < productUOMArrayList.size(); i++) {
            ProductUOM productUOM = productUOMArrayList.get(i);

            if (orderDetail.getUom().equalsIgnoreCase(productUOM.getUom())) {
                cnvFactor = productUOM.getCnvFactor();
                break;
            }
        }

        if (cnvFactor != 0.0) {
            double stdPrice = orderDetail.getPrice();
            double stdLinePrice = orderDetail.getLinePrice();
            double newPrice = stdPrice * cnvFactor;
            double newLinePrice = stdLinePrice * cnvFactor;
            orderDetail.setPrice(newPrice);
            orderDetail.setLinePrice(newLinePrice);
            orderDetail.setSelectedCnvFactor(cnvFactor);
        }


    }

    private void insertCatchWeightInfoToDatabase(OrderDetail orderDetail) {
        // Needs a pending carton, which addToCart checks before calling. The carton is tagged with
        // the line's return flag before it is inserted.
        catchWeightInfo.setIsReturn(orderDetail.getAllowReturn());
        orderCartonDb.insertCatchWeightInfo(catchWeightInfo, account);

        double totalCatchWeight = 0.0;
        double totalCatchQty = 0.0;
        // Totals are summed again over every carton for this item and return flag, including the
        // one just inserted.
        ArrayList<CatchWeightInfo> list = orderCartonDb.getCatchWeightInfoArray(account.getCompany(), account.getCustomer(), account.getShipto(), orderDetail.getItemNumber(), orderDetail.getAllowReturn());
        for (CatchWeightInfo info : list) {
            totalCatchWeight += info.getTotalWeight();
            totalCatchQty += info.getTotalQty();
        }
        orderDetail.setTotalWeight(totalCatchWeight);
        orderDetail.setTotalPieces(totalCatchQty);
    }

    /**
     * Handles replies from MyWebService and broadcast scans; the requestType extra must be
     * present.
     */
    public class MyRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context outerContext, Intent intent) {
            String type = intent.getStringExtra("requestType");
            String result = intent.getStringExtra("response");
            AlertDialog.Builder builder = new AlertDialog.Builder(OrderVerification.this);

            if (type.trim().equalsIgnoreCase("cartReprice")) {
                // On a cartReprice reply, "true" opens the summary. On failure, "True" in
                // verifyPrice only reports the error, while "Optional" offers to continue with
                // offline repricing.
                progress.dismiss();
                if (result.trim().equalsIgnoreCase("true")) {
                    displayShoppingCart();
                    goToOrderSummary();
                } else {
                    if (verifyPrice.equalsIgnoreCase("True")) {
                        builder.setMessage("Online price verification failed, please check your internet connection and try again!").setPositiveButton("OK", null);
                        builder.create().show();
                    } else if (verifyPrice.equalsIgnoreCase("Optional")) {
                        builder.setMessage("Online price verification failed, please select Yes to proceed with the order without verification.").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                offlineCartReprice();
                                displayShoppingCart();
                                goToOrderSummary();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.create().show();
                    }
                }
            } else if (type.trim().equalsIgnoreCase("KDCScan")) {
                // A scanned value is submitted like a typed scan, but only while the screen is in
                // the foreground.
                if (activityIsActive) {
                    searchView.setQuery(result, true);
                }
            }
        }
    }
}
