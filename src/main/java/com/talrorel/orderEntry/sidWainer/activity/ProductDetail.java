/*
 * Shows one order line's product data and lets the user set quantity, unit of measure, override
 * price or gross profit, sale type and return details. It then saves the line to the local cart
 * and hands the updated OrderDetail back to the caller as the activity result. onCreate reads the
 * OrderDetail extra and opens the local tables; getPreferences loads settings plus the product,
 * inventory and message rows; viewSetup fills the screen, prices the line offline and starts two
 * service requests, whose broadcast replies MyRequestReceiver applies to the same OrderDetail.
 * Saving runs addToCart, GPValiadtion and submitAddToCart, then goes to SplitByLocation, to the
 * verification checks in newItemPopMessage, or to addItemFunction, which writes the row and either
 * finishes or opens CatchWeight. Many methods read and rewrite the shared orderDetail field, so
 * the order of the repricing and UOM conversion calls matters, and the tables opened in onCreate
 * stay open until onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.imagezoom.ImageAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.CompanyARInterface;
import com.talrorel.orderEntry.sidWainer.objects.Inventory;
import com.talrorel.orderEntry.sidWainer.objects.ItemInfo;
import com.talrorel.orderEntry.sidWainer.objects.ItemInfoAdditional;
import com.talrorel.orderEntry.sidWainer.objects.ItemPrice;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.objects.ShoppingList;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.CreditReasonDb;
import com.talrorel.orderEntry.sidWainer.util.DepartmentDb;
import com.talrorel.orderEntry.sidWainer.util.InventoryDb;
import com.talrorel.orderEntry.sidWainer.util.InventoryLotListDb;
import com.talrorel.orderEntry.sidWainer.util.ItemMessageDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderCartonDb;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.SalesDetailListDb;
import com.talrorel.orderEntry.sidWainer.util.ShoppingListDb;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for tooltip taps, so a dismissed drop-ship tooltip can be recreated, and for keys in the
 * quantity field, so Enter saves the line.
 */
public class ProductDetail extends TrackedActivity implements ToolTipView.OnToolTipViewClickedListener,
        View.OnKeyListener { 

    private static final String LOG_TAG = "ProductDetail";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. An
     * ITEM_IMAGE result falls to the default branch there and is ignored.
     */
    private static final int SPLIT_BY_LOCATION = 3;
    private static final int ITEM_IMAGE = 4;
    private static final int PURCHASE_HISTORY = 5;
    private static final int PRODUCT_COMMENT = 6;
    private static final int INVENTORY_LOCATION = 7;
    private static final int LOT_INFORMATION = 8;
    private static final int ADD_FAVORITE = 9;
    private static final int CATCH_WEIGHT = 10;
    /**
     * Expiry date parts filled by displayDate. month holds 1 to 12 as parsed from "MM", which is
     * why the date picker is opened with month - 1.
     */
    private int year;
    private int month;
    private int day;

    /**
     * df1 rounds half up to one decimal for GP and discount percentages. df is pinned to US
     * symbols so the text it makes always uses a dot, which lets updateOrderDetailObject parse it
     * back with Double.valueOf under any device locale. df2 shows weights with four decimals.
     */
    private DecimalFormat df1 = new DecimalFormat("0.0");
    private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    private DecimalFormat df2 = new DecimalFormat("0.0000");

    private AccountDb mDb = null;
    private ProductDb productDb = null;
    private InventoryDb inventoryDb = null;
    private DepartmentDb departmentDb = null;
    private ItemMessageDb itemMessageDb = null;
    private ShoppingListDb shoppingListDb = null;

    private OrderDetail orderDetail;
    private OrderDetailDb orderDetailDb;
    private MyPreferences myPreferences;
    private MyTextWatcher overridePriceTextWatcher;
    private MyTextWatcher gpTextWatcher;

    private Spinner returnReasonList;
    private Spinner saleTypeList;
    private SimpleCursorAdapter creditReasonAdapter;
    private CreditReasonDb creditReasonDb;
    /**
     * Feature switches copied from MyPreferences in getPreferences: one shows the GP fields and
     * allows GP validation, the other shows the override price field outside return mode.
     */
    private boolean userDisplayGP = false;
    private boolean userPriceOverride = false;
    /**
     * One-shot guards. zeroPriceAlert keeps the zero price dialog to a single showing per screen.
     * exceedsOrderedQtyAlert, once set, makes later passes through newItemPopMessage skip the
     * ordered-quantity comparison.
     */
    private boolean zeroPriceAlert = false;
    private boolean exceedsOrderedQtyAlert = false;

    private RelativeLayout backgroundLayout;
    private RelativeLayout returnLayout;
    private RelativeLayout orderLayout;
    private RadioGroup uomRadioGroup;
    private RadioButton returnYesRadioButton;
    private RadioButton returnNoRadioButton;
    private RadioGroup returnGroup;

    private EditText orderNoInput, backOrdNoInput, lineNoInput;
    private EditText overridePrice;
    private EditText orderQty;
    private EditText gp;
    private CheckBox splitCheckBox;

    private TextView exceedsAvailableQty;
    private TextView itemTextView;
    private TextView qtyAvail;
    private TextView qtyAvailText;
    private TextView openOrdQty;
    private TextView poQuantity;
    private TextView returnTextView, returnReasonText, expiryDateText, expiryDate;
    private TextView unitPrice, discount;
    private TextView gpText, gpPctText;
    private TextView UPC;
    private TextView serailNo;
    private TextView weight;
    private TextView masterPack;
    private TextView innerPack;
    private TextView taxable;
    private TextView category;
    private TextView dept;
    private TextView mfgNameText;
    private TextView price;
    private TextView uomText, overridePriceText, overidePriceUom;
    private TextView qtyUpdateTime;
    private TextView longDesc;

    private ImageView newItemTag;
    private ImageView promoTag;

    private boolean addToShoppingCart;
    private boolean returnMode;

    /**
     * The UOM checked in uomRadioGroup and its conversion factor from uomList.
     * getSelectedUomCnvFactor yields 0 for a UOM missing from the list.
     */
    private String selectedUom;
    private double selectedCnvFactor;
    private ImageView itemImage;
    private ImageButton dropShipBtn;
    private ToolTipView dropShipToolTipView;
    private ToolTipView msgToolTipView;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    private String imageURL;
    private String confImageURL;
    private String bigImageSuffix;
    private Button inventoryLocBtn;
    private Button lotsInfoBtn;
    private Button catchWeightBtn;

    private boolean displayImage;

    private boolean fromVerification;
    private boolean showOrderInfo;
    /**
     * On-hand quantity as first loaded or as last reported by a getPrice reply. checkOffLinePrice
     * writes it back to orderDetail after each offline lookup, undoing any earlier UOM scaling of
     * on-hand.
     */
    private double initialAvailQty;

    private Inventory inventory = null;
    private Product product = null;
    private boolean allowMultipleUom;
    private String customerId;
    private String shiptoId;
    private String company;
    private String serviceUrl;
    private String sessionId = "";
    private String department;
    /**
     * Broadcast action read from resources. The receiver registered in onCreate listens for it,
     * and the web service replies are expected under it.
     */
    private String PROCESS_RESPONSE = "";
    private String responseString;
    /**
     * Raw JSON of the latest getProductInfo reply, passed to SplitByLocation and
     * InventoryLocation. It stays null until that reply arrives.
     */
    private String productInfoResponseString;
    private String sellingUom;
    private boolean offLineReturn;
    private boolean validateRA;
    private boolean gpValidation;
    private double grossProfit;
    private TextView message;
    private ArrayList<String> itemMsgList = null;
    private ArrayList<ProductUOM> uomList = new ArrayList<ProductUOM>();
    /**
     * Purchase-history lines used by returnModeValidation and the history screen. viewSetup loads
     * them from a local table, and a getProductInfo reply replaces them with the server's list.
     */
    private ArrayList<ShoppingList> purchaseHistoryArray = new ArrayList<ShoppingList>();
    private MyRequestReceiver receiver;
    private DecimalFormat priceFormat;
    private DecimalFormat qtyFormat;
    private boolean isSaleTypeOrder = false;
    private Account account = null;
    private SalesDetailListDb salesDetailListDb;
    private InventoryLotListDb inventoryLotListDb;
    private String lotsInfoString;
    private RelativeLayout tab2Layout;
    private TextView desc1, desc2;
    private TextView packDesc;

    private TextView poQuantityLabel;
    private TextView openOrderQtyLabel;
    private TextView promoDateText;
    private Button purchaseHistoryBtn;
    private OrderCartonDb orderCartonDb;
    private ArrayList<String> saleTypeDescArray = new ArrayList<String>();
    private ArrayList<String> saleTypeCodeArray = new ArrayList<String>();

    /**
     * Quantity from a scan, read from the extras only in return mode; viewSetup reads it only
     * under the same condition.
     */
    private String scanQty;
    private boolean priceByLoc;
    private boolean fromCatchWeight = false;
    private ImageButton favoriteBtn;
    /**
     * Row id returned by orderDetailDb.addToCart, sent as docid with the addToCart service
     * request.
     */
    private String rowId;
    /**
     * True when the verification screen opened this line with an empty quantity. The entered
     * quantity is then added to the quantity already saved before it is compared with the ordered
     * quantity.
     */
    private boolean combineQtyForVerification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // In the POS app type the activity is shown as a popup anchored to the right edge.
        if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
            S2kUtility.showAsPopup(this, Gravity.RIGHT);
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Product Detail");
        setContentView(R.layout.product_detail);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Each switch is on only when its string resource reads "True", ignoring case and
        // surrounding spaces.
        offLineReturn = getResources().getString(R.string.OfflineReturn).trim()
                .equalsIgnoreCase("True");
        validateRA = getResources().getString(R.string.ValidateRA).trim()
                .equalsIgnoreCase("True");
        gpValidation = getResources().getString(R.string.GPValidation).trim()
                .equalsIgnoreCase("True");
        df1.setRoundingMode(RoundingMode.HALF_UP);

        // The receiver is registered before viewSetup starts any service request, so early replies
        // are not lost. RECEIVER_NOT_EXPORTED restricts it to broadcasts from this app, and
        // onDestroy unregisters it.
        PROCESS_RESPONSE = getBaseContext().getResources().getString(
                R.string.serviceResponse);
        IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new MyRequestReceiver();
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Must run before getPreferences and viewSetup, both of which query these tables.
        openDatabases();
        myPreferences = new MyPreferences(this);

        // The starting intent must carry extras with an "orderDetail" parcelable; the rest of the
        // screen works on that object.
        Bundle extras = getIntent().getExtras();
        orderDetail = extras.getParcelable("orderDetail");
        showOrderInfo = extras.getBoolean("showDetail");
        fromVerification = extras.getBoolean("fromVerification", false);
        if (myPreferences.isReturnMode()) {
            scanQty = extras.getString("scanQty", "");
        }
        
        // An empty quantity coming from verification marks this as a combine-with-existing entry;
        // any other quantity is compared on its own.
        if (fromVerification) {
            if (orderDetail.getQuantity().trim().isEmpty()) {
                combineQtyForVerification = true;
            } else {
                combineQtyForVerification = false;
            }
        }
        // Must precede viewSetup, because it sets product, inventory, uomList, sellingUom and the
        // price formats that viewSetup dereferences.
        getPreferences(this);

        // On tablets the title shows the customer's item number when present, otherwise the
        // internal item number.
        if (!myPreferences.isPhoneDevice()) {
            if (orderDetail.getCustomerItem().trim().equals("")) {
                getActionBar().setTitle("SKU# " + orderDetail.getItemNumber());
            } else {
                getActionBar().setTitle("SKU# " + orderDetail.getCustomerItem());
            }
        }

        viewSetup();
    }

    /**
     * Called from viewSetup and again after each product info reply, because that reply can make
     * the inventory location and lots buttons visible again.
     */
    private void hideButtonWhenLandscapeMode() {
        if (myPreferences.isPhoneDevice()) {
            // The buttons are only hidden on phones.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                inventoryLocBtn.setVisibility(View.GONE);
                lotsInfoBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applied at the end of viewSetup and after every service broadcast in return mode, so
     * visibility changes made by a reply are undone. The quantity label becomes "Return Quantity"
     * and the return section replaces the order section; RouteSales also hides the return toggle,
     * override price and catch-weight button.
     */
    private void returnModeTextChange() {
        splitCheckBox.setVisibility(View.INVISIBLE);
        TextView orderQtyText = (TextView) findViewById(R.id.orderQtyText);
        orderQtyText.setText("Return Quantity");
        returnLayout.setVisibility(View.VISIBLE);
        orderLayout.setVisibility(View.INVISIBLE);
        gp.setVisibility(View.GONE);
        gpText.setVisibility(View.GONE);
        gpPctText.setVisibility(View.GONE);
        returnYesRadioButton.setChecked(true);

        if (S2kUtility.getAppType(this).trim().equalsIgnoreCase("RouteSales")) {
            returnLayout.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);
            returnTextView.setVisibility(View.GONE);
            returnGroup.setVisibility(View.GONE);
            overridePrice.setVisibility(View.GONE);
            overidePriceUom.setVisibility(View.GONE);
            overridePriceText.setVisibility(View.GONE);
            catchWeightBtn.setVisibility(View.GONE);
        }
    }

    // image zoom
    public void usingSimpleImage(ImageView imageView) {
        // Sets the zoom limits on ImageAttacher's static fields, so they apply to every attacher
        // instance and not just this image. The tap and matrix listeners attached here do nothing.
        ImageAttacher mAttacher = new ImageAttacher(imageView);
        MatrixChangeListener mMaListener = new MatrixChangeListener();
        mAttacher.setOnMatrixChangeListener(mMaListener);
        PhotoTapListener mPhotoTap = new PhotoTapListener();
        ImageAttacher.MAX_ZOOM = 4.0f;
        ImageAttacher.MIN_ZOOM = 1.0f;
        mAttacher.setOnPhotoTapListener(mPhotoTap);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * The add-to-cart menu item is made visible only for POS; otherwise it keeps the visibility
     * declared in the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_detail, menu);

        boolean addToShoppingCart = this.addToShoppingCart;

        MenuItem addMenu = menu.findItem(R.id.addToCart);

        if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
            addMenu.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.addToCart:
            // Clearing fromCatchWeight makes addItemFunction finish the screen after saving
            // instead of opening the catch-weight screen.
            fromCatchWeight = false;
            addToCart();
            return true;

        case R.id.inputMethod:
            InputMethodManager imeManager = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imeManager != null) {
                imeManager.showInputMethodPicker();
            }
            return true;

        // Up navigation returns RESULT_OK with the current orderDetail without writing it to the
        // cart.
        case android.R.id.home:
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            Bundle extra = new Bundle();
            extra.putParcelable("orderDetail", orderDetail);
            returnIntent.putExtras(extra);
            finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Checks the current gross profit against the company's minimum and maximum item GP
     * percentages, but only when GP validation and GP display are both on and the screen is not in
     * return mode. An out-of-range value only warns: the dialog's single OK button still calls
     * submitAddToCart. For example, with a minimum of 10 and a maximum of 60, a GP of 8.5 warns
     * and then saves, while exactly 10 or 60 saves with no dialog.
     */
    private void GPValiadtion() {
        double itemGpMinPct;
        double itemGpMaxPct;

        if (gpValidation && userDisplayGP) {
            if (!returnMode) {
                CompanyARInterface arInterface = myPreferences.getCompanyInfo()
                        .getArInterface();
                itemGpMinPct = arInterface.getItemGpMinPct();
                itemGpMaxPct = arInterface.getItemGpMaxPct();
                Log.v(LOG_TAG, "gross profit " + grossProfit + " itemMinGP "
                        + itemGpMinPct);

                if (grossProfit < itemGpMinPct) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetail.this);
                    builder.setMessage("Gross profit below minimal gp.")
                            .setCancelable(false)
                            .setNegativeButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int id) {
                                            dialog.cancel();
                                            submitAddToCart();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (grossProfit > itemGpMaxPct) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetail.this);
                    builder.setMessage("Gross profit above maximum gp").setCancelable(false)
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    submitAddToCart();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    submitAddToCart();
                }
            } else {
                submitAddToCart();
            }
        } else {
            submitAddToCart();
        }
    }

    /**
     * Single entry point for saving, used by the menu, the Enter key and the catch-weight button.
     */
    private void addToCart() {
        GPValiadtion();
    }

    /**
     * Copies the screen inputs into orderDetail, validates them, reprices the line and then routes
     * it to split-by-location, the verification checks or addItemFunction. Any failed check shows
     * a dialog and returns without saving.
     */
    private void submitAddToCart() {
        String otext = overridePrice.getText().toString().trim();
        String qtext = orderQty.getText().toString().trim();

        // A chosen sale type such as Gift or Sample always forces an override price of zero.
        // Otherwise the override applies only when both the override and quantity fields have
        // text.
        if (!orderDetail.getSaleType().trim().isEmpty()) {
            orderDetail.setOverridePriceFlag(true);
            orderDetail.setOverridePrice(0.00);
        } else {
            if (!otext.isEmpty() &&
                    !qtext.isEmpty()) {
                orderDetail.setOverridePriceFlag(true);
            } else {
                orderDetail.setOverridePriceFlag(false);
            }
            if (orderDetail.isOverridePriceFlag()) {
                orderDetail.setOverridePrice(Double.parseDouble(otext));
            }
        }

        // A zero or negative quantity is blanked. The return and RA fields below are filled only
        // when some quantity was typed.
        if (!qtext.trim().equals("")) {
            if (Double.parseDouble(qtext.trim()) <= 0) {
                qtext = "";
            }
            if (returnMode) {
                orderDetail.setAllowReturn("Y");

                // The credit reason code is read from the adapter's cursor at the spinner's
                // current position.
                int pos = returnReasonList.getSelectedItemPosition();
                Cursor cursor = (Cursor) creditReasonAdapter.getItem(pos);
                String cAPPVCODE = cursor.getString(cursor
                        .getColumnIndexOrThrow("code"));
                orderDetail.setCreditReasonCode(cAPPVCODE);

                String order = orderNoInput.getText().toString().trim();

                String backOrdNo = "";

                // The back-order number is normalised through Integer.parseInt, so "007" is stored
                // as "7"; a blank entry stays blank.
                if (!backOrdNoInput.getText().toString().trim()
                        .equalsIgnoreCase("")) {
                    backOrdNo = String.valueOf(Integer.parseInt(backOrdNoInput
                            .getText().toString().trim()));
                }

                String line = lineNoInput.getText().toString().trim();
                orderDetail.setOrderNo(order);
                orderDetail.setBackOrdNo(backOrdNo);
                orderDetail.setLineNo(line);

                // A return that fails RA validation stops here, after a dialog has been shown.
                if (!returnModeValidation(orderDetail)) {
                    return;
                }

            } else {
                orderDetail.setAllowReturn("");
                orderDetail.setCreditReasonCode("");
                orderDetail.setOrderNo("");
                orderDetail.setBackOrdNo("");
                orderDetail.setLineNo("");
            }
        }
        // enteredQty keeps the cleaned quantity. checkOffLinePrice writes the raw field text into
        // orderDetail, so enteredQty is set back afterwards. For example, a field of "-2" gives
        // enteredQty "", the lookup stores "-2", and the following line restores "".
        String enteredQty = qtext.trim();
        orderDetail.setQuantity(enteredQty);

        if (qtext.equals("") || qtext.equals("0")) {
            qtext = "1";
        }

        checkOffLinePrice();
        orderDetail.setQuantity(enteredQty);

        // When the chosen UOM is not the product's selling UOM, price, line price and cost are
        // scaled to it. This relies on checkOffLinePrice having just reset the unscaled price.
        if (!sellingUom.equalsIgnoreCase(selectedUom)) {
            updateOrderDetailObject();
        }

        // For weighted items the line price is the per-weight unit price times the standard
        // weight, and a typed override is read per weight unit and converted the same way. For
        // example, 2.50 per weight unit with a standard weight of 4 gives 10.00, and a typed
        // override of 3 is stored as 12.
        if (!orderDetail.getWeightType().trim().equals("")) {
            if (!orderDetail.isOverridePriceFlag()) {
                double price1 = orderDetail.getUnitPrice() * orderDetail.getStdWeight();
                orderDetail.setPrice(price1);
                Log.v("ProductDetail", "here order price is " + orderDetail.getPrice());
            } else if (orderDetail.getSaleType().trim().isEmpty()) {
                double oprice = Double.parseDouble(otext) * orderDetail.getStdWeight();
                orderDetail.setOverridePrice(oprice);
            }
        }

        // With a nonzero markup percentage, the override must lie within that percentage of the
        // list price. Markup 10 on a price of 20 allows 18 to 22; anything outside shows a dialog
        // and saves nothing.
        if (orderDetail.isOverridePriceFlag() && orderDetail.getPrice() != 0) {
            double markup = Double.valueOf(myPreferences.getPriceMarkup());
            if (markup != 0) {
                double min = (double) orderDetail.getPrice();
                double max = orderDetail.getPrice() * (markup / 100 + 1);
                min = min * (1 - markup / 100);
                if (orderDetail.getOverridePrice() < min ||
                        orderDetail.getOverridePrice() > max) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetail.this);
                    builder.setMessage("Invalid Override Price.").setPositiveButton(
                            "OK", null);
                    AlertDialog alerDialog = builder.create();
                    alerDialog.show();

                    return;
                }
            }
        }

        // Comments are cleared when the line has no quantity.
        if (enteredQty.equals("")) {
            orderDetail.setGeneralComments("");
            orderDetail.setInternalComments("");
        }

        // This test reads the raw field, so a typed "0" with the split box checked still goes to
        // SplitByLocation, whose result is passed straight back to the caller.
        if (!orderQty.getText().toString().trim().equals("")
                && splitCheckBox.isChecked()) {
            Intent intent = new Intent(this, SplitByLocation.class);
            Bundle extras = new Bundle();
            extras.putString("inventoryData", productInfoResponseString);
            extras.putParcelable("orderDetail", orderDetail);
            intent.putExtras(extras);

            startActivityForResult(intent, SPLIT_BY_LOCATION);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else {
            orderDetail.setSplitByLoc("");
            orderDetail.setCompany(company);
            orderDetail.setCustomer(customerId);
            orderDetail.setShipto(shiptoId);

            // For a return, the expiry date shown as "MMM d, yyyy" is stored as yyyyMMdd together
            // with the reason code; non-returns clear all three fields.
            if (returnYesRadioButton.isChecked()) {
                orderDetail.setAllowReturn("Y");

                int pos = returnReasonList.getSelectedItemPosition();
                Cursor cursor = (Cursor) creditReasonAdapter.getItem(pos);
                String cAPPVCODE = cursor.getString(cursor
                        .getColumnIndexOrThrow("code"));
                orderDetail.setCreditReasonCode(cAPPVCODE);
                String expDate = expiryDate.getText().toString().trim();

                orderDetail.setExpiryDate(S2kUtility.convertDateWithFormat(expDate, "MMM d, yyyy",
                        "yyyyMMdd"));
            } else {
                orderDetail.setAllowReturn("");
                orderDetail.setCreditReasonCode("");
                orderDetail.setExpiryDate("");
            }

            // From verification, the line goes through the ordered-quantity checks. Otherwise a
            // new line gets an ordered quantity of "0", and an existing one has its ordered
            // quantity loaded from the cart before saving.
            boolean newItemCheck = orderDetailDb.newItemCheck(orderDetail);

            if (fromVerification) {
                newItemPopMessage(orderDetail);
            } else {
                if (newItemCheck) {
                    String orderedQuantity = "0";
                    orderDetail.setOrderedQuantity(orderedQuantity);
                } else {
                    orderDetailDb.getOrderedQty(orderDetail);
                }
                addItemFunction();
            }
        }
    }

    /**
     * Saves the line, or first sends return lines of catch-weight type C to the CatchWeight
     * screen, whose result finishes this screen. After saving, an online add-to-cart request
     * tagged with the new row id is started when the network is up. The screen then either
     * finishes with the line as its result or, when the catch-weight button started the save,
     * opens CatchWeight.
     */
    private void addItemFunction() {

        // In add-to-shopping-cart mode, a plain order line with no override that is not opened for
        // display has orderDetail replaced by whatever getAddToCartOrderQuantity returns before it
        // is written.
        if (addToShoppingCart == true) {
            if (!orderDetail.isOverridePriceFlag() && !showOrderInfo && !myPreferences.isReturnMode()) {
                orderDetail = orderDetailDb.getAddToCartOrderQuantity(orderDetail);
            }
        }

        if (orderDetail.getAllowReturn().trim().equals("Y")
                && orderDetail.getWeightType().trim().equals("C")) {
            Intent intent = new Intent(this, CatchWeight.class);

            Bundle extras = new Bundle();
            extras.putParcelable("orderDetail", orderDetail);
            intent.putExtras(extras);

            startActivityForResult(intent, CATCH_WEIGHT);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else {
            rowId = orderDetailDb.addToCart(company, customerId, shiptoId, orderDetail, "",
                    addToShoppingCart);

            if (S2kUtility.isNetworkAvailable(this)) {
                checkOnLinePrice("addToCart");
            }
            Log.v(LOG_TAG, "from catch weight boolean " + fromCatchWeight);
            if (fromCatchWeight == false) {
                Intent intent = new Intent();
                Bundle extra = new Bundle();
                extra.putParcelable("orderDetail", orderDetail);
                intent.putExtras(extra);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                fromCatchWeight = false;
                goToCatchWeightScreen();
            }

        }
    }

    /**
     * Verification flow. An item not yet in the cart asks for confirmation: Yes sets an ordered
     * quantity of "1" and saves, No leaves the screen open with nothing saved. An item already in
     * the cart has its ordered quantity loaded, and the entered quantity is compared with it
     * unless the exceeded alert was already raised.
     */
    private void newItemPopMessage(final OrderDetail orderDetail) {

        boolean newItemCheck = orderDetailDb.newItemCheck(orderDetail);

        if (newItemCheck) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetail.this);
            builder.setMessage("This item is not in your shopping cart, do you want to proceed?");
            builder.setCancelable(true);

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    orderDetail.setOrderedQuantity("1");
                    addItemFunction();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });

            AlertDialog alert = builder.create();
            alert.show();

        } else {

            orderDetailDb.getOrderedQty(orderDetail);

            String quantity = orderQty.getText().toString().trim();
            if (!quantity.isEmpty() && !exceedsOrderedQtyAlert) {
                if (combineQtyForVerification) {
                    String existedQty = orderDetailDb.getExistQty(orderDetail);
                    if (!existedQty.trim().isEmpty()) {
                        // In combine mode the new quantity is added to the quantity already saved.
                        // For example, entering 3 with 4 saved and 6 ordered gives 7, which is
                        // over 6 and asks for confirmation. When nothing is saved yet, the
                        // comparison is skipped.
                        double totalQty = Double.valueOf(quantity) + Double.valueOf(existedQty);
                        if (totalQty > Double.valueOf(orderDetail.getOrderedQuantity())) {
                            // The flag is set before the prompt, so answering No and saving again
                            // skips this comparison and saves directly.
                            exceedsOrderedQtyAlert = true;
                            exceedsOrderedQtyPopMessage(orderDetail);
                            return;
                        }
                    }
                } else {
                    if (Double.valueOf(quantity) > Double.valueOf(orderDetail.getOrderedQuantity())) {
                        exceedsOrderedQtyAlert = true;
                        exceedsOrderedQtyPopMessage(orderDetail);
                        return;
                    }
                }

            }
            // Combine-mode lines that pass are merged through the verification variant of the cart
            // quantity lookup before saving.
            if (combineQtyForVerification) {
                orderDetailDb.getAddToCartOrderQuantityForOrderVerification(orderDetail);
            }
            addItemFunction();
        }
    }

    /**
     * Confirms saving a quantity above the ordered quantity; No leaves everything as is. Outside
     * combine mode, the entered quantity and created timestamp are saved before the cart lookup
     * and put back after it, so the typed values are written whatever the lookup leaves in those
     * fields.
     */
    private void exceedsOrderedQtyPopMessage(final OrderDetail orderDetail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetail.this);
        builder.setMessage("Exceeds ordered quantity, do you still want to continue?");
        builder.setCancelable(true);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (combineQtyForVerification) {
                    orderDetailDb.getAddToCartOrderQuantity(orderDetail);
                } else {
                    String quantity = orderDetail.getQuantity();
                    String timesTamp = orderDetail.getCreatedTimeStamp();
                    orderDetailDb.getAddToCartOrderQuantity(orderDetail);
                    orderDetail.setQuantity(quantity);
                    orderDetail.setCreatedTimeStamp(timesTamp);
                }

                addItemFunction();

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Validation is skipped when RA validation is off or in RouteSales, and passes when any of
     * order, back-order or line number is blank. Otherwise the three values must match one
     * purchase-history line, compared against trimmed history values. The first match supplies the
     * sold and already-returned quantities for the quantity check.
     */
    private boolean returnModeValidation(OrderDetail orderDetail) {
        if (!validateRA || S2kUtility.getAppType(this).equals("RouteSales")) {
            Log.v(LOG_TAG, "protect field");
            return true;
        }

        if (orderDetail.getOrderNo().trim().isEmpty()
                || orderDetail.getBackOrdNo().trim().isEmpty()
                || orderDetail.getLineNo().trim().isEmpty()) {
            return true;
        }

        boolean isValid = false;
        String returnQty = "";
        String soldQty = "";
        for (ShoppingList shoppingList : purchaseHistoryArray) {
            String order = shoppingList.getOrder().trim();
            String backOrd = shoppingList.getBackOrder().trim();
            String line = shoppingList.getLine().trim();

            if (order.equals(orderDetail.getOrderNo())
                    && backOrd.equals(orderDetail.getBackOrdNo())
                    && line.equals(orderDetail.getLineNo())) {

                isValid = true;
                returnQty = shoppingList.getReturnQty();
                soldQty = shoppingList.getSoldQty();

                break;
            }
        }

        if (isValid) {
            return returnOrderQuantityValidation(orderDetail, returnQty, soldQty);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetail.this);
            builder.setMessage("Order info is invalid.").setPositiveButton("OK", null);
            AlertDialog massage = builder.create();
            massage.show();
            return false;
        }
    }

    /**
     * Allows returning at most the sold quantity minus what was already returned. For example,
     * sold 10 and returned 4 allows 6, so 7 is refused with a dialog. A blank quantity field
     * passes.
     */
    private boolean returnOrderQuantityValidation(OrderDetail orderDetail, String returnQty,
            String soldQty) {
        double soldQuantity = Double.parseDouble(soldQty);
        double dreturnQty = Double.parseDouble(returnQty);
        String quantity = this.orderQty.getText().toString().trim();
        if (!quantity.equals("")) {
            double retQty = Double.parseDouble(quantity);
            if (retQty > (soldQuantity - dreturnQty)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetail.this);
                builder.setMessage("Quantity exceeds available quantity for return.")
                        .setPositiveButton("OK", null);
                AlertDialog alerDialog = builder.create();
                alerDialog.show();
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Click handler for several buttons. The drop-ship button toggles its tooltip. The history,
     * comments, inventory location and lots buttons open their screens with the data they need;
     * the history list is serialised to JSON with Gson.
     */
    public void checkButtonClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.dropShipBtn) {
            if (dropShipToolTipView == null) {
                addDropShipToolTipView();
            } else {
                dropShipToolTipView.remove();
                dropShipToolTipView = null;
            }

        } else if (viewId == R.id.purchaseHistory) {
            Intent pHistoryIntent = new Intent(this, PurchaseHistory.class);

            Bundle extras = new Bundle();
            Gson gson = new Gson();
            String pHistoryString = gson.toJson(purchaseHistoryArray);
            extras.putString("historyList", pHistoryString);
            extras.putParcelable("orderDetail", orderDetail);
            pHistoryIntent.putExtras(extras);
            startActivityForResult(pHistoryIntent, PURCHASE_HISTORY);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else if (viewId == R.id.comments) {
            Intent commentIntent = new Intent(this, ProductComments.class);
            Bundle extras = new Bundle();
            extras.putParcelable("orderDetail", orderDetail);
            commentIntent.putExtras(extras);
            startActivityForResult(commentIntent, PRODUCT_COMMENT);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else if (viewId == R.id.inventoryLoc) {
            Intent inventoryIntent = new Intent(this, InventoryLocation.class);
            Bundle extras = new Bundle();
            extras.putString("inventoryData", productInfoResponseString);
            extras.putParcelable("orderDetail", orderDetail);
            inventoryIntent.putExtras(extras);
            startActivityForResult(inventoryIntent, INVENTORY_LOCATION);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);

        } else if (viewId == R.id.lotInfoBtn) {
            Intent lotInfoIntent = new Intent(this, LotInformation.class);
            Bundle extras = new Bundle();
            extras.putString("lotInfo", lotsInfoString);
            lotInfoIntent.putExtras(extras);
            startActivityForResult(lotInfoIntent, LOT_INFORMATION);
            overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        } else if (viewId == R.id.catchWeightBtn) {
            
            String qty = orderQty.getText().toString().trim();
            // The catch-weight button needs a nonzero quantity. For a return line, addToCart
            // itself routes to CatchWeight when the item's weight type is C.
            if (qty.isEmpty() || Double.valueOf(qty) == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetail.this);
                builder.setMessage("Please input quantity").setNegativeButton("Ok", null);
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                if (returnYesRadioButton.isChecked()) {
                    addToCart();
                } else {
                    // The flag is raised so that addItemFunction opens the catch-weight screen
                    // once the line is saved, instead of finishing the screen.
                    fromCatchWeight = true;
                    addToCart();
                }
            }

        } else if (viewId == R.id.expiryDate) {
            // The picker takes a zero-based month, hence month - 1. The minimum date is one second
            // before now, so today can still be chosen.
            DatePickerDialog dpd = new DatePickerDialog(this, onDateSetHandeler, year, month - 1,
                    day);
            dpd.getDatePicker().setCalendarViewShown(false);
            dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dpd.show();

        }
    }

    /**
     * Uses the line's stored yyyyMMdd expiry date, or today when none is stored. It splits the
     * date into the year, month and day fields used by the date picker and shows it underlined as
     * "MMM d, yyyy".
     */
    private void displayDate() {

        Calendar c = Calendar.getInstance();

        SimpleDateFormat currentDate = new SimpleDateFormat("yyyyMMdd");
        String convertedDate;
        if (!orderDetail.getExpiryDate().isEmpty()) {
            convertedDate = orderDetail.getExpiryDate();
        } else {
            convertedDate = currentDate.format(c.getTime());

        }

        this.year = Integer.parseInt(S2kUtility.convertDateWithFormat(convertedDate,
                "yyyyMMdd", "yyyy"));
        this.month = Integer.parseInt(S2kUtility.convertDateWithFormat(convertedDate, "yyyyMMdd",
                "MM"));
        this.day = Integer.parseInt(S2kUtility.convertDateWithFormat(convertedDate, "yyyyMMdd",
                "dd"));

        String displayDate = S2kUtility.convertDateWithFormat(convertedDate, "yyyyMMdd",
                "MMM d, yyyy");

        expiryDate.setText(Html.fromHtml("<u>" + displayDate + "</u>"));

    }

    /**
     * Opens CatchWeight with the saved line; its RESULT_OK reply is passed straight back to this
     * screen's caller in onActivityResult.
     */
    private void goToCatchWeightScreen() {
        Intent intent = new Intent(this, CatchWeight.class);

        Bundle extras = new Bundle();
        extras.putParcelable("orderDetail", orderDetail);
        intent.putExtras(extras);

        startActivityForResult(intent, CATCH_WEIGHT);
        overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        switch (requestCode) {
        // A completed split is passed through unchanged as this screen's result, and the screen
        // closes.
        case SPLIT_BY_LOCATION:
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                Intent returnIntent = new Intent();
                returnIntent.putExtras(extras);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
            break;
        case PURCHASE_HISTORY:

            if (resultCode == RESULT_OK) {
                // A chosen history line fills the override price and the RA order, back-order and
                // line fields, and orderDetail is replaced by the copy the history screen returns.
                // With multiple UOMs allowed, the UOM switches to the one the item was sold in.
                Bundle extras = data.getExtras();

                ShoppingList shoppingListObj = new ShoppingList();
                shoppingListObj = extras.getParcelable("shopingListObj");
                orderDetail = extras.getParcelable("orderDetail");

                overridePrice.setText(shoppingListObj.getLinePrice() + "");
                lineNoInput.setText(shoppingListObj.getLine());
                orderNoInput.setText(shoppingListObj.getOrder());

                backOrdNoInput.setText(S2kUtility
                        .convertBackOrderNumber(shoppingListObj
                                .getBackOrder()));

                if (allowMultipleUom) {
                    updateUomBasedOnReturn(shoppingListObj.getSoldUom().trim());
                }
            }
            break;
        case PRODUCT_COMMENT:

            // The comments screen returns an updated copy of the line, which replaces the current
            // one.
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                orderDetail = extras.getParcelable("orderDetail");
            }
            return;

        case CATCH_WEIGHT:

            if (resultCode == RESULT_OK) {
                orderDetail = data.getExtras().getParcelable("orderDetail");
                Intent returnIntent = new Intent();
                Bundle extra = new Bundle();
                extra.putParcelable("orderDetail", orderDetail);
                returnIntent.putExtras(extra);
                setResult(RESULT_OK, returnIntent);
                finish();

            }
            return;
        case ADD_FAVORITE:
            break;

        default:
            return;
        }

        // Only requests whose case ends in break get here: PURCHASE_HISTORY, SPLIT_BY_LOCATION
        // and ADD_FAVORITE. With RESULT_OK, the favorite button, when
        // present, shows the add_star drawable.
        if (resultCode == RESULT_OK && favoriteBtn != null) {
            favoriteBtn.setImageDrawable(getResources().getDrawable(
                    R.drawable.add_star));
        }
    }

    /**
     * Closes the credit reason cursor held by the spinner adapter (it exists only when reasons
     * were found), then the tables, then unregisters the broadcast receiver registered in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        Log.v(LOG_TAG, "onDestory");
        super.onDestroy();
        if (creditReasonAdapter != null && creditReasonAdapter.getCursor() != null) {
            creditReasonAdapter.getCursor().close();
        }
        closeDatabases();
        unregisterReceiver(receiver);

    }

    /**
     * Each table opened here is closed in closeDatabases. productDb also attaches a second
     * database after opening, for lookups that span both.
     */
    private void openDatabases() {
        inventoryDb = new InventoryDb(this.getBaseContext());
        inventoryDb.open();

        orderDetailDb = new OrderDetailDb(this.getBaseContext());
        orderDetailDb.open();

        productDb = new ProductDb(this.getBaseContext());
        productDb.open();
        productDb.attachDatabase();

        mDb = new AccountDb(this.getBaseContext());
        mDb.open();

        shoppingListDb = new ShoppingListDb(getBaseContext());
        shoppingListDb.open();

        itemMessageDb = new ItemMessageDb(getBaseContext());
        itemMessageDb.open();

        creditReasonDb = new CreditReasonDb(getBaseContext());
        creditReasonDb.open();

        departmentDb = new DepartmentDb(getBaseContext());
        departmentDb.open();

        salesDetailListDb = new SalesDetailListDb(getBaseContext());
        salesDetailListDb.open();

        inventoryLotListDb = new InventoryLotListDb(getBaseContext());
        inventoryLotListDb.open();

        orderCartonDb = new OrderCartonDb(getBaseContext());
        orderCartonDb.open();
    }

    private void closeDatabases() {
        inventoryDb.close();
        orderDetailDb.close();
        productDb.close();
        mDb.close();

        shoppingListDb.close();
        itemMessageDb.close();
        creditReasonDb.close();
        departmentDb.close();

        salesDetailListDb.close();
        inventoryLotListDb.close();
        orderCartonDb.close();
    }

    /**
     * Gross profit percent is (price - cost) / price * 100. The price is the override field when
     * it has text, else the unit price for weighted items, else the line price. For example, a
     * price of 10 with a cost of 7.50 gives 25.0. A price of zero or less blanks the field and
     * sets grossProfit to 0. Writing the gp field fires its watcher when the watcher is attached.
     */
    private void calculateGP() {

        Double price = 0.00;

        Log.v("ProductDetail", "override price gp calculation " + overridePrice.getText().toString().trim());
        if (!overridePrice.getText().toString().trim().isEmpty()) {
            price = Double.valueOf(overridePrice.getText().toString()
                    .trim());
        } else if (!orderDetail.getWeightType().trim().isEmpty()) {
            price = orderDetail.getUnitPrice();
        } else {
            price = orderDetail.getPrice();
        }

        if (price > 0) {
            double cost = orderDetail.getCost();
            double gpp = ((price - cost) / price) * 100;

            grossProfit = gpp;
            gp.setText(df1.format(gpp));
            Log.v(LOG_TAG, "my price " + price + " cost " + cost
                    + " gp " + gpp);
        } else {
            gp.setText("");
            grossProfit = 0;
        }
    }

    private void getPreferences(Context context) {
        allowMultipleUom = getResources().getString(R.string.MultipleUOM)
                .trim().equalsIgnoreCase("True");

        priceFormat = new DecimalFormat(context.getResources().getString(
                R.string.priceFormat));
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        qtyFormat = new DecimalFormat(context.getResources().getString(
                R.string.qtyFormat));

        displayImage = getBaseContext().getResources()
                .getString(R.string.displayImage).equals("True");

        serviceUrl = myPreferences.getServiceUrl();

        sessionId = myPreferences.getSessionId();

        company = myPreferences.getCompany();
        customerId = myPreferences.getCustomerId();
        shiptoId = myPreferences.getShiptoId();
        department = myPreferences.getDepartment();
        userDisplayGP = myPreferences.isUserDisplayGP();
        userPriceOverride = myPreferences.isUserPriceOverride();

        // getCallingActivity is used here, so the screen must be started for a result. When the
        // shopping cart opened it, the department filter is cleared.
        if (getCallingActivity().getClassName().trim()
                .equals("com.talrorel.orderEntry.sidWainer.activity.ShoppingCart")) {
            this.department = "";
        }

        priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();
        account = S2kUtility.getAccount(context, mDb);

        // Loads the local product and inventory rows, item messages and UOM list that viewSetup
        // and the pricing code rely on. sellingUom is the product's own UOM, against which the
        // chosen UOM is compared when saving.
        product = productDb.getInfo(company, orderDetail.getItemNumber());
        inventory = inventoryDb.getInfo(company, orderDetail.getLocation(),
                orderDetail.getItemNumber());

        itemMsgList = itemMessageDb.getItemMessage(company,
                orderDetail.getLocation(), orderDetail.getItemNumber());
        uomList = product.getUomList();

        sellingUom = product.getUom();
        orderDetail.setStockingUomCnv(product.getStockingUomCnv());
        addToShoppingCart = myPreferences.isAddToShoppingCart();

        returnMode = myPreferences.isReturnMode();

        // A RouteSales account whose location equals the truck location is flagged as a sale-type
        // order.
        if (getResources().getString(R.string.app_type).trim()
                .equalsIgnoreCase("RouteSales")) {
            if (account.getLocation().trim()
                    .equalsIgnoreCase(myPreferences.getTruckLocation())) {
                isSaleTypeOrder = true;
            }
        }

        orderDetail.setNewItemExp(product.getNewItemExp());
        orderDetail.setCustomer(customerId);
        orderDetail.setShipto(shiptoId);

    }

    /**
     * Starts a background service request for this item with the current quantity, defaulting to 1
     * when blank or "0", and the selected UOM. Product info requests go to MyWebService1 and all
     * other types go to MyWebService. docid is sent only for getPrice (blank) and addToCart (the
     * saved row id). Replies arrive later through MyRequestReceiver.
     */
    private void checkOnLinePrice(String type) {
        Log.v(LOG_TAG, "Check real time price and availability");
        String quantity = orderQty.getText().toString().trim();

        if (quantity.equals("") || quantity.equals("0")) {
            quantity = "1";
        }
        Intent bbIntent;
        if (type.trim().equals("getProductInfo")) {
            bbIntent = new Intent(this, MyWebService1.class);
        } else {
            bbIntent = new Intent(this, MyWebService.class);
        }

        bbIntent.putExtra("requestType", type);
        bbIntent.putExtra("requestURL", serviceUrl);
        bbIntent.putExtra("sessionId", sessionId);
        bbIntent.putExtra("company", company);
        bbIntent.putExtra("customerId", customerId);
        bbIntent.putExtra("shiptoId", shiptoId);
        bbIntent.putExtra("itemNumber", orderDetail.getItemNumber());
        bbIntent.putExtra("department", orderDetail.getDepartment());
        bbIntent.putExtra("quantity", quantity);
        bbIntent.putExtra("location", orderDetail.getLocation());
        bbIntent.putExtra("uom", selectedUom);

        if (type.trim().equals("getPrice")) {
            bbIntent.putExtra("docid", "");
        }

        if (type.trim().equals("addToCart")) {
            bbIntent.putExtra("docid", rowId);
        }

        startService(bbIntent);
    }

    /**
     * Applies service replies to orderDetail and the screen. getPrice updates availability, prices
     * and GP. getProductInfo refreshes history, open order quantity, local inventory, lots and
     * cost. Other request types only trigger the return-mode layout below.
     */
    private class MyRequestReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String requestType = intent.getStringExtra("requestType");

            responseString = intent.getStringExtra("response");
            String success = "";
            JSONObject jObject;
            Log.v(LOG_TAG, requestType);
            if (requestType.trim().equalsIgnoreCase("getPrice")) {
                try {
                    Gson gson = new Gson();
                    jObject = new JSONObject(responseString);
                    // The success flag is turned into text and compared with "true". A failed
                    // price request clears the stored session id and closes the screen; JSON
                    // errors are only logged.
                    success = jObject.getBoolean("success") + "";
                    if (success.equalsIgnoreCase("true")) {
                        Log.v(LOG_TAG, "Price request successful " + responseString);
                       
                        ItemInfo itemInfo = gson.fromJson(jObject.getString("productInfo"),ItemInfo.class);
                       
                        orderDetail.setOnHand(itemInfo.getAvailability());
                        initialAvailQty = itemInfo.getAvailability();
                        orderDetail.setPrice(itemInfo.getPrice());
                        orderDetail.setLinePrice(itemInfo.getLinePrice());
                        orderDetail.setLineDiscount(itemInfo.getLineDiscount());
                        orderDetail.setPriceCode(itemInfo.getPriceCode());
                        orderDetail.setPriceSource(itemInfo.getPriceSource());

                        // For weighted items the unit price is derived back from the line price.
                        // For example, 12.00 over a standard weight of 4 gives 3.00 per weight
                        // unit.
                        if (!orderDetail.getWeightType().trim().equals("")) {
                            Double unitPrice = orderDetail.getPrice()
                                    / orderDetail.getStdWeight();
                            Log.v(LOG_TAG, "price " + orderDetail.getPrice() +
                            		" stdWeight " + orderDetail.getStdWeight() + "  unitPrice "+ unitPrice);
                            orderDetail.setUnitPrice(unitPrice);
                        }

                        // The line discount is a fraction, so 0.15 shows as "15.0% off $" followed
                        // by the line price.
                        if (orderDetail.getLineDiscount() > 0) {
                            discount.setVisibility(View.VISIBLE);
                            double dis = orderDetail.getLineDiscount() * 100;
                            String discountStr = df1.format(dis) + "% off $" +
                                    priceFormat.format(orderDetail.getLinePrice());
                            discount.setText(discountStr);
                        }

                        price.setText("$"
                                + priceFormat.format(orderDetail.getPrice()));

                        String displayInventoryStr = myPreferences
                                .getDisplayInventoryOriginal().trim();

                        // The inventory display setting chooses between the number itself (A), an
                        // in-stock word (Y), or hiding the field (N).
                        if (displayInventoryStr.equalsIgnoreCase("A")) {
                            qtyAvail.setText(qtyFormat.format(orderDetail
                                    .getOnHand()));
                        } else if (displayInventoryStr.equalsIgnoreCase("Y")) {
                            if (orderDetail.getOnHand() > 0) {
                                qtyAvail.setText("In Stock");
                            } else {
                                qtyAvail.setText("Out Stock");
                            }
                        } else if (displayInventoryStr.equalsIgnoreCase("N")) {
                            qtyAvail.setText("N/A");
                            qtyAvail.setVisibility(View.INVISIBLE);
                            qtyAvailText.setVisibility(View.INVISIBLE);
                        }

                        // A price source containing "Pro/" shows the promotion tag.
                        if (orderDetail.getPriceSource() != null) {
                            if (orderDetail.getPriceSource().trim()
                                    .contains("Pro/")) {
                                promoTag.setVisibility(View.VISIBLE);
                            } else {
                                promoTag.setVisibility(View.INVISIBLE);
                            }
                        }
                        Log.v(LOG_TAG,
                                "online price response qty"
                                        + orderDetail.getOnHand() + " price "
                                        + orderDetail.getPrice());
                        checkExtraQuantity();
                        // Set first so that the gp watcher treats the field refill from
                        // calculateGP as a system change and does not write a derived price into
                        // the override field.
                        firsTimeLoadGP = true;
                        calculateGP();
                    } else {
                        myPreferences.setSessionId("");
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.trim().equalsIgnoreCase("getProductInfo")) {

                try {
                    Gson gson = new Gson();

                    productInfoResponseString = responseString;
                    jObject = new JSONObject(responseString);
                    success = jObject.getBoolean("success") + "";
                    if (success.equalsIgnoreCase("true")) {
                        Log.v(LOG_TAG, "Product info request successful "
                                + responseString);
                        
                        ItemInfoAdditional itemInfo = gson.fromJson(jObject.getString("productInfo"),ItemInfoAdditional.class);
                        
                        purchaseHistoryArray = itemInfo.getShoppingList();
                        
                        // The inventory location button shows only when the item is stocked in
                        // more than one location.
                        if (itemInfo.getInventoryList().size() > 1) {
                            inventoryLocBtn.setVisibility(View.VISIBLE);
                        } else {
                            inventoryLocBtn.setVisibility(View.INVISIBLE);
                        }

                        orderDetail.setOpenQrdQty(itemInfo.getOpenOrdQty());
                        openOrdQty.setText(qtyFormat.format(orderDetail
                                .getOpenQrdQty()));

                        // The reply's inventory list is written to the local table, and the row is
                        // read back so orderDetail takes its on-hand quantity and timestamp from
                        // the stored record.
                        inventoryDb.updateOnHandQty(itemInfo.getInventoryList());

                        inventory = inventoryDb.getInfo(company,
                                orderDetail.getLocation(),
                                orderDetail.getItemNumber());

                        orderDetail.setTimeStamp(inventory.getTimeStamp());
                        orderDetail.setOnHand(inventory.getOnhand());

                        qtyUpdateTime
                                .setText("Updated at "
                                        + S2kUtility.convertDateWithFormat(
                                                inventory.getTimeStamp(),
                                                "MMM d, yyyy hh:mm aaa"));

                        // Lots for this item and location are replaced with the reply's list. The
                        // lots button shows only when the rebuilt lots text is not empty.
                        inventoryLotListDb.deleteExistInventoryLot(company,
                                orderDetail.getLocation(),
                                orderDetail.getItemNumber());
                        inventoryLotListDb.insertNewInventoryLotData(itemInfo.getLotsList());
                        lotsInfoString = inventoryLotListDb.getLotsInfo(
                                company, orderDetail.getLocation(),
                                orderDetail.getItemNumber());
                        if (lotsInfoString.isEmpty()) {
                            lotsInfoBtn.setVisibility(View.GONE);
                        } else {
                            lotsInfoBtn.setVisibility(View.VISIBLE);
                        }

                        getOnlineCost(itemInfo.getInventoryList());
                        hideButtonWhenLandscapeMode();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }// end of online service call from product info in productDetail
            if (returnMode) {
                returnModeTextChange();
            }
        }
    }

    /**
     * Takes the salesman cost from the first inventory entry whose trimmed location equals the
     * line's location, then recalculates GP. Without a match the cost stays as it was; an empty
     * list changes nothing.
     */
    private void getOnlineCost(ArrayList<Inventory> inventoryList) {
        if (inventoryList.size() > 0) {
            for (Inventory inv : inventoryList) {
                if (inv.getLocation().trim().equals(orderDetail.getLocation())) {
                    orderDetail.setCost(inv.getSalemanCost());
                    break;
                }
            }
            firsTimeLoadGP = true;
            calculateGP();
        }
    }

    /**
     * Empty listeners handed to ImageAttacher in usingSimpleImage.
     */
    private class PhotoTapListener implements ImageAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {

        }

    }

    private class MatrixChangeListener implements ImageAttacher.OnMatrixChangedListener {
        @Override
        public void onMatrixChanged(RectF rectF) {

        }
    }

    /**
     * Set before each programmatic calculateGP in the reprice paths and cleared by the gp watcher
     * on the next gp change.
     */
    private boolean firsTimeLoadGP = false;

    /**
     * One watcher class shared by the quantity, override price and GP fields; afterTextChanged
     * dispatches on the watched field's id.
     */
    private class MyTextWatcher implements TextWatcher {

        EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

            switch (editText.getId()) {
            case R.id.quantity:
                break;
            default:
                break;
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (editText.getId()) {
            // ***********Order Quantity change************
            case R.id.quantity:
            	String qtyOrdered = s.toString().trim();
  
            	// Each quantity edit hides the exceeds-available label. The first edit on an item
            	// whose effective price is zero or less shows a one-time warning; the override
            	// price counts when it is above zero, otherwise the line price does.
            	exceedsAvailableQty.setVisibility(View.GONE);

                if (!qtyOrdered.trim().equals("")) {
                    if (!returnMode) {
                        if (returnNoRadioButton.isChecked()) {

                        }
                    }

                }  

                if (!zeroPriceAlert) {
                    double checkPrice = 0;
                    if (orderDetail.getOverridePrice() > 0) {
                        checkPrice = orderDetail.getOverridePrice();
                    } else {
                        checkPrice = orderDetail.getPrice();
                    }

                    if (checkPrice <= 0) {
                        zeroPriceAlert = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetail.this);
                        builder.setMessage("Price is ZERO, please check!")
                                .setPositiveButton("OK", null);
                        final AlertDialog alerDialog = builder.create();
                        alerDialog.show();

                    }
                }

                break;
            // *************Override
            case R.id.overridePrice:
                // A blank field resets the override to 0.00. A lone "." is skipped, leaving the
                // previous value. The gp watcher is detached while calculateGP rewrites the gp
                // field, so that write does not feed a new price back into this field.
                String opriceStr = s.toString().trim();

                //prevent inputting ".", like "."
                if (opriceStr.trim().equals("")) {
                    orderDetail.setOverridePrice(0.00);
                } else if (!overridePrice.getText().toString().trim()
                        .equals(".")) {
                    orderDetail.setOverridePrice(Double.parseDouble(opriceStr));
                }
                gp.removeTextChangedListener(gpTextWatcher);
                calculateGP();
                gp.addTextChangedListener(gpTextWatcher);
                break;
            // ************GP************
            case R.id.gp:
                // A typed GP turns into a price through cost / (1 - GP / 100). For example, a cost
                // of 7.50 at 25 gives 10.00. The override watcher is detached while the field is
                // written, so the two watchers do not trigger each other.
                Log.v(LOG_TAG, "here2 first time " + firsTimeLoadGP);
                if (!gp.getText().toString().trim().isEmpty()
                        && !gp.getText().toString().trim().equals(".")) {
                    double updateGP = Double.valueOf(gp.getText().toString());
                    double newPrice = orderDetail.getCost()
                            / (1 - updateGP / 100);

                    overridePrice
                            .removeTextChangedListener(overridePriceTextWatcher);
                    // The first GP change after a reprice or a UOM switch comes from calculateGP
                    // filling the field, not from the user. So it must not write a derived price
                    // back. It clears the override field unless an override is already flagged,
                    // and only later GP edits set the override price.
                    if (firsTimeLoadGP) {
                        if (!orderDetail.isOverridePriceFlag()) {
                            overridePrice.setText("");
                        }
                        firsTimeLoadGP = false;
                    } else {
                        overridePrice
                        .setText(priceFormat.format(newPrice));
                    }

                    overridePrice
                            .addTextChangedListener(overridePriceTextWatcher);

                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Only for RouteSales items of weight type C: sums the captured weight and quantity from
     * carton records for this customer, ship-to and item, filtered by the return flag. It shows
     * them on the catch-weight button, for example "Captured Weight 12.50 <std UOM>/3 <UOM>", with
     * zeros when no weight is captured. Other cases hide the button.
     */
    private void displayCatchWeightInfo() {
        if (S2kUtility.getAppType(this).trim().equalsIgnoreCase("RouteSales")) {
            if (product.getWeightType().trim().equals("C")) {
                double totalQty = 0;
                double totalWeight = 0;
                String returnFlag = "";
                if (this.returnYesRadioButton.isChecked()) {
                    returnFlag = "Y";
                }

                ArrayList<CatchWeightInfo> catchWeightInfoList = orderCartonDb
                        .getCatchWeightInfoArray(company, customerId, shiptoId,
                                orderDetail.getItemNumber(), returnFlag);
                for (CatchWeightInfo catchWeightInfo : catchWeightInfoList) {
                    totalWeight += catchWeightInfo.getTotalWeight();
                    totalQty += catchWeightInfo.getTotalQty();
                }
                catchWeightBtn.setVisibility(View.VISIBLE);

                Spanned countText;

                if (totalWeight != 0) {
                    countText = Html.fromHtml("Captured Weight <b>"
                            + df.format(totalWeight) + " "
                            + orderDetail.getStdUom() + "/"
                            + qtyFormat.format(totalQty) + " "
                            + orderDetail.getUom() + "</b>");
                    catchWeightBtn.setText(countText);
                } else {
                    countText = Html.fromHtml("Captured Weight <b>"
                            + df.format((double) 0) + " "
                            + orderDetail.getStdUom() + "/"
                            + qtyFormat.format((double) 0) + " "
                            + orderDetail.getUom() + "</b>");
                    catchWeightBtn.setText(countText);
                }
            } else {
                catchWeightBtn.setVisibility(View.GONE);
            }

        } else {
            catchWeightBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // && binds tighter than ||, so the key-down test applies only to Enter. A shifted key
        // never saves.
        if ((keyCode == EditorInfo.IME_ACTION_SEARCH
                || keyCode == EditorInfo.IME_ACTION_DONE
                || event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                && !event.isShiftPressed()) {

            fromCatchWeight = false;
            this.addToCart();

            return true;
        }
        return false;
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////////////Begin of
    // UIs/////////////////////////////////////////////////////
    private void viewSetup() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.tab);
        tab2Layout = (RelativeLayout) findViewById(R.id.tab2);

        if (tab2Layout != null) {
            tab2Layout.setVisibility(View.VISIBLE);
        }

        returnLayout = (RelativeLayout) findViewById(R.id.returnModeLayout);
        orderLayout = (RelativeLayout) findViewById(R.id.orderModeLayout);

        itemTextView = (TextView) findViewById(R.id.itemNo);

        // ******** RA Input *********************
        orderNoInput = (EditText) findViewById(R.id.orderNoInput);
        backOrdNoInput = (EditText) findViewById(R.id.backOrdNoInput);
        lineNoInput = (EditText) findViewById(R.id.lineNoInput);

        // When RA validation is off, the order, back-order and line inputs are shown but cannot be
        // edited.
        if (!validateRA) {
            orderNoInput.setEnabled(false);
            backOrdNoInput.setEnabled(false);
            lineNoInput.setEnabled(false);
        }

        returnReasonList = (Spinner) findViewById(R.id.creditReasonSpinner);
        returnReasonText = (TextView) findViewById(R.id.returnReasonText);
        expiryDateText = (TextView) findViewById(R.id.expiryDateText);
        expiryDate = (TextView) findViewById(R.id.expiryDate);
        // Return-only widgets start hidden; the return radio handlers and the RouteSales branch
        // below show them.
        returnReasonList.setVisibility(View.GONE);
        returnReasonText.setVisibility(View.GONE);
        expiryDate.setVisibility(View.GONE);
        expiryDateText.setVisibility(View.GONE);

        // Needs expiryDate to be found first, since it writes the formatted date into that view.
        displayDate();

        gpText = (TextView) findViewById(R.id.gpText);
        gpPctText = (TextView) findViewById(R.id.gpPercentageText);
        gp = (EditText) findViewById(R.id.gp);
        gpTextWatcher = new MyTextWatcher(gp);

        overridePrice = (EditText) findViewById(R.id.overridePrice);
        unitPrice = (TextView) findViewById(R.id.unitPrice);
        overidePriceUom = (TextView) findViewById(R.id.overidePriceUom);
        overridePriceText = (TextView) findViewById(R.id.oPriceText);

        qtyAvail = (TextView) findViewById(R.id.qtyAvail);
        qtyAvailText = (TextView) findViewById(R.id.qtyAvailText);
        openOrdQty = (TextView) findViewById(R.id.openOrderQty);
        poQuantity = (TextView) findViewById(R.id.poQuantity);

        mfgNameText = (TextView) findViewById(R.id.mfgName);
        dept = (TextView) findViewById(R.id.dept);

        category = (TextView) findViewById(R.id.category);
        weight = (TextView) findViewById(R.id.weight);
        serailNo = (TextView) findViewById(R.id.serialNumber);

        taxable = (TextView) findViewById(R.id.taxable);
        UPC = (TextView) findViewById(R.id.UPC);
        innerPack = (TextView) findViewById(R.id.innerPack);
        masterPack = (TextView) findViewById(R.id.masterPack);

        discount = (TextView) findViewById(R.id.discount);

        returnTextView = (TextView) findViewById(R.id.returnText);
        returnGroup = (RadioGroup) findViewById(R.id.returnRadio);
        returnYesRadioButton = (RadioButton) findViewById(R.id.returnYes);
        returnNoRadioButton = (RadioButton) findViewById(R.id.returnNo);

        // The stock update time is shown only in debug mode.
        qtyUpdateTime = (TextView) findViewById(R.id.updateTime);
        if (myPreferences.isDebugMode()){
        qtyUpdateTime.setVisibility(View.VISIBLE);
        } else {
        qtyUpdateTime.setVisibility(View.GONE);
        }
        itemImage = (ImageView) findViewById(R.id.imageView);
        mToolTipFrameLayout = (ToolTipRelativeLayout) findViewById(R.id.tooltipframelayout);
        dropShipBtn = (ImageButton) findViewById(R.id.dropShipBtn);
        price = (TextView) findViewById(R.id.price);
        orderQty = (EditText) findViewById(R.id.quantity);
        orderQty.setOnKeyListener(this);

        uomText = (TextView) findViewById(R.id.uom);
        exceedsAvailableQty = (TextView) findViewById(R.id.exceedsAvailableQty);
        exceedsAvailableQty.setVisibility(View.GONE);
        splitCheckBox = (CheckBox) findViewById(R.id.splitByLoc);

        catchWeightBtn = (Button) findViewById(R.id.catchWeightBtn);
        inventoryLocBtn = (Button) findViewById(R.id.inventoryLoc);
        lotsInfoBtn = (Button) findViewById(R.id.lotInfoBtn);

        promoTag = (ImageView) findViewById(R.id.promoTag);
        newItemTag = (ImageView) findViewById(R.id.newItemTag);

        desc1 = (TextView) findViewById(R.id.desc1);
        desc2 = (TextView) findViewById(R.id.desc2);
        packDesc = (TextView) findViewById(R.id.packDescription);

        poQuantityLabel = (TextView) findViewById(R.id.poQuantityText);
        openOrderQtyLabel = (TextView) findViewById(R.id.openOrderQtyText);
        message = (TextView) findViewById(R.id.message);
        promoDateText = (TextView) findViewById(R.id.promoDate);
        purchaseHistoryBtn = (Button) findViewById(R.id.purchaseHistory);

        packDesc.setText(orderDetail.getPkgdesc().trim());
        mfgNameText.setText(product.getMfgName());

        desc1.setText(orderDetail.getDesc1());
        desc2.setText(orderDetail.getBrandName());

        qtyUpdateTime.setText("Updated at "
                + S2kUtility.convertDateWithFormat(
                        orderDetail.getQtyUpdateTimeStamp(),
                        "MMM d, yyyy hh:mm aaa"));

        // In RouteSales the Yes/No return toggle reflects the line: return mode or an allowReturn
        // of "Y" checks Yes with a yellow background and shows the reason and expiry widgets. A
        // line opened only for display cannot change the choice.
        if (S2kUtility.getAppType(this).trim()
                .equalsIgnoreCase("RouteSales")) {
            returnTextView.setText("Return");
            returnGroup.setVisibility(View.VISIBLE);
            if (myPreferences.isReturnMode()) {
                returnGroup.check(R.id.returnYes);
            } else {
                if (orderDetail.getAllowReturn().trim().isEmpty()) {
                    returnGroup.check(R.id.returnNo);
                    backgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    returnReasonList.setVisibility(View.GONE);
                    returnReasonText.setVisibility(View.GONE);
                    expiryDate.setVisibility(View.GONE);
                    expiryDateText.setVisibility(View.GONE);
                } else if (orderDetail.getAllowReturn().trim()
                        .equalsIgnoreCase("Y")) {
                    returnGroup.check(R.id.returnYes);
                    backgroundLayout.setBackgroundColor(getResources().getColor(R.color.yellow));
                    returnReasonList.setVisibility(View.VISIBLE);
                    returnReasonText.setVisibility(View.VISIBLE);
                    expiryDate.setVisibility(View.VISIBLE);
                    expiryDateText.setVisibility(View.VISIBLE);
                }
                if (showOrderInfo) {
                    returnYesRadioButton.setEnabled(false);
                    returnNoRadioButton.setEnabled(false);
                }
            }
        } else {
            returnTextView.setText("");
            returnGroup.setVisibility(View.GONE);
        }

        if (itemTextView != null) {
            if (orderDetail.getCustomerItem().trim().equals("")) {
                itemTextView.setText(orderDetail.getItemNumber().trim());
            } else {
                itemTextView.setText(orderDetail.getCustomerItem().trim());
            }

        }

        category.setText(product.getpBookDesc());
        // Weighted items show their standard weight instead of the product weight.
        weight.setText(df2.format(product.getItemWeight()) + " lbs");
        if (!orderDetail.getWeightType().trim().equals("")) {
            weight.setText(df2.format(orderDetail.getStdWeight()) + " lbs");
        }
        serailNo.setText(product.isSerialized() ? "Yes" : "No");
        taxable.setText(product.getTaxItem().equalsIgnoreCase("Y") ? "Yes"
                : "No");

        UPC.setText(product.getUpc());
        innerPack.setText(product.getInnerPack());
        masterPack.setText(product.getMasterPack());

        String dcode = product.getDept();
        // This local company shadows the field, so the department name is looked up under the
        // product's company.
        String company = product.getCompany();
        String departmentName = departmentDb.getDepartmentName(company, dcode);
        dept.setText(departmentName);

        lotsInfoBtn.setVisibility(View.INVISIBLE);
        inventoryLocBtn.setVisibility(View.INVISIBLE);
        // Lots already stored locally decide the lots button before any online reply arrives.
        lotsInfoString = inventoryLotListDb.getLotsInfo(company,
                orderDetail.getLocation(), orderDetail.getItemNumber());
        if (lotsInfoString.isEmpty()) {
            lotsInfoBtn.setVisibility(View.GONE);
        } else {
            lotsInfoBtn.setVisibility(View.VISIBLE);
        }

        // The discount label shows only for a positive line discount, as percentage off and line
        // price.
        discount.setVisibility(View.GONE);
        if (orderDetail.getLineDiscount() > 0) {
            discount.setVisibility(View.VISIBLE);
            double discountPct = orderDetail.getLineDiscount() * 100;
            String discountStr = df1.format(discountPct) + "% off $"
                    + priceFormat.format(orderDetail.getLinePrice());
            discount.setText(discountStr);
        }

        String content = "";
        // Item messages are joined with line breaks and rendered as HTML, followed by blank
        // padding lines.
        if (itemMsgList.size() != 0) {

            for (int i = 0; i < itemMsgList.size(); i++) {
                if (i != 0) {
                    content += "<br/>" + itemMsgList.get(i);
                } else {
                    content += itemMsgList.get(i);
                }
            }
        }
        message.setText(Html.fromHtml(content + "<br/>     <br/>     "));
        Log.v(LOG_TAG, "expire date is " + orderDetail.getPromoExpireDate());
        // Promo expiry values 0 and 99999999 show no expiry text.
        if (orderDetail.getPromoExpireDate() != 0
                && orderDetail.getPromoExpireDate() != 99999999) {
            promoDateText.setText("Promotion expires on "
                    + S2kUtility.convertDate("" +
                            orderDetail.getPromoExpireDate()));
        }

        if (orderDetail.getPriceSource() != null) {
            if (orderDetail.getPriceSource().trim().contains("Pro/")) {
                promoTag.setVisibility(View.VISIBLE);
            } else {
                promoTag.setVisibility(View.INVISIBLE);
            }
        }

        newItemTag.setVisibility(View.INVISIBLE);
        String todayDate = S2kUtility.generateDailySummaryDate();
        // The new-item expiry and today's summary date are compared as numbers, so both strings
        // must share the same digit layout. An expiry equal to today still shows the tag.
        if (!orderDetail.getNewItemExp().isEmpty() &&
                Double.valueOf(orderDetail.getNewItemExp()) >= Double.valueOf(todayDate)) {
            newItemTag.setVisibility(View.VISIBLE);
        }

        displayCatchWeightInfo();

        final String imageURLString;
        // The large image name wins when present. Otherwise the URL is built from the item number
        // with any "-BC" removed plus a suffix. The view's current drawable is rescaled to 300 by
        // 300 without filtering, and tapping the image opens the full-size viewer.
        if (displayImage) {
            imageURL = getBaseContext().getResources().getString(
                    R.string.imageURL);
            confImageURL = getBaseContext().getResources().getString(
                    R.string.confImageURL);

            if (!orderDetail.getLargeImage().trim().isEmpty()) {
                imageURLString = confImageURL + orderDetail.getLargeImage();
            } else {

                String itemNo = orderDetail.getItemNumber().trim();

                if (orderDetail.getItemNumber().contains("-BC")) {
                    itemNo = orderDetail.getItemNumber().replace("-BC", "");
                }

                bigImageSuffix = getBaseContext().getResources().getString(
                        R.string.bigImageSuffix);

                imageURLString = imageURL + itemNo + bigImageSuffix;

            }
            ImageLoader.getInstance().displayImage(imageURLString, itemImage);

            Drawable image = itemImage.getDrawable();
            Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
            Bitmap output2 = Bitmap.createScaledBitmap(bitmap, 300, 300, false);
            itemImage.setImageBitmap(output2);

            itemImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent imageIntent = new Intent(ProductDetail.this, ItemImage.class);
                    Bundle extras = new Bundle();
                    extras.putString("url", imageURLString);
                    extras.putString("itemNumber", orderDetail.getItemNumber()
                            .trim());
                    extras.putString("desc1", orderDetail.getDesc1().trim());
                    extras.putString("desc2", orderDetail.getDesc2().trim());
                    extras.putString("packageDesc", orderDetail.getPkgdesc()
                            .trim());
                    imageIntent.putExtras(extras);
                    startActivityForResult(imageIntent, ITEM_IMAGE);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }

        // Captured before any repricing, so later offline lookups can restore the unconverted
        // on-hand quantity.
        initialAvailQty = orderDetail.getOnHand();
        // Available quantity calculated with uomCnv.
        qtyRelatedFieldUomConversion();

        if (orderDetail.getQuantity().trim().isEmpty()) {
            orderQty.setText("");
        } else {
            orderQty.setText(qtyFormat.format(Double.valueOf(orderDetail.getQuantity())));
        }

        // scanQty is read only in return mode, the only mode in which onCreate sets it.
        if (myPreferences.isReturnMode() && !scanQty.trim().isEmpty()) {
            orderQty.setText(qtyFormat.format(Double.valueOf(scanQty)));
        }
        orderQty.setSelection(orderQty.getText().length());
        // The quantity watcher is attached after the initial text is set, so loading the screen
        // does not raise the zero price warning.
        orderQty.addTextChangedListener(new MyTextWatcher(orderQty));
        price.setText("$" + priceFormat.format(orderDetail.getPrice()));
        uomText.setText("/" + orderDetail.getUom());

        // Weighted items show the price per standard-weight UOM, and the override field is
        // labelled with that UOM.
        if (!orderDetail.getWeightType().trim().equals("")) {
            unitPrice.setText("($" + priceFormat.format(orderDetail.getUnitPrice()) +
                    "/" + orderDetail.getStdUom() + ")");
            overidePriceUom.setText("/" + orderDetail.getStdUom());
        } else {
            unitPrice.setVisibility(View.INVISIBLE);
            overidePriceUom.setText("/" + orderDetail.getUom());
        }

        dropShipBtn.setVisibility(View.INVISIBLE);
        if (inventory.isDropShip()) {
            dropShipBtn.setVisibility(View.VISIBLE);
        }

        if (myPreferences.isHidePricing()) {
            price.setVisibility(View.INVISIBLE);
        }

        openOrdQty.setVisibility(View.GONE);
        poQuantity.setVisibility(View.GONE);
        poQuantityLabel.setVisibility(View.GONE);
        openOrderQtyLabel.setVisibility(View.GONE);
        // A weighted item's saved override is a per-unit price, so it is divided back by the
        // standard weight for display. For example, 12.00 over 4 shows 3.00, mirroring the
        // multiplication in submitAddToCart.
        if (orderDetail.isOverridePriceFlag()) {
            if (!orderDetail.getWeightType().trim().equals("")) {
                double unitOPrice = orderDetail.getOverridePrice()
                        / orderDetail.getStdWeight();
                overridePrice.setText(priceFormat.format(unitOPrice));
            } else {
                overridePrice.setText(priceFormat.format(orderDetail
                        .getOverridePrice()));
            }
        }

        orderNoInput.setText(orderDetail.getOrderNo());

        if (!orderDetail.getBackOrdNo().trim().equals("")) {
            backOrdNoInput.setText(S2kUtility.convertBackOrderNumber(orderDetail
                    .getBackOrdNo()));
        } else {
            backOrdNoInput.setText(orderDetail.getBackOrdNo());
        }

        lineNoInput.setText(orderDetail.getLineNo());

        // Builds the UOM buttons and sets selectedUom and selectedCnvFactor, which the pricing
        // code below and the save path read.
        multipleUomCalculation();

        overridePriceTextWatcher = new MyTextWatcher(overridePrice);

        if (!userDisplayGP) {
            gpText.setVisibility(View.GONE);
            gp.setVisibility(View.GONE);
            gpPctText.setVisibility(View.GONE);
        }

        // Outside return mode, users without price override rights lose the override field, and GP
        // becomes read-only.
        if (!returnMode) {
            if (!userPriceOverride) {
                overridePriceText.setVisibility(View.GONE);
                overridePrice.setVisibility(View.GONE);
                overidePriceUom.setVisibility(View.GONE);
                gp.setFocusable(false);
            }
        }

        if (returnYesRadioButton.isChecked()) {
            overridePriceText.setVisibility(View.VISIBLE);
            overridePrice.setVisibility(View.VISIBLE);
            overidePriceUom.setVisibility(View.VISIBLE);
        }

        // Runs before the watchers below are attached, so the first GP value cannot push a price
        // into the override field.
        calculateGP();

        gp.addTextChangedListener(gpTextWatcher);
        overridePrice.addTextChangedListener(overridePriceTextWatcher);

        Log.v(LOG_TAG, getCallingActivity().getClassName());

        if (S2kUtility.isNetworkAvailable(this)) {
            checkOnLinePrice("getPrice");
            checkOnLinePrice("getProductInfo");
        }

        // The split box stays hidden, but a line already split keeps it checked, so saving sends
        // it to SplitByLocation again.
        splitCheckBox.setVisibility(View.INVISIBLE);
        if (!orderDetail.getSplitByLoc().trim().isEmpty()) {
            splitCheckBox.setChecked(true);
        }
        checkExtraQuantity();

        // The history comes from the sales-detail table when offline returns are enabled,
        // otherwise from the shopping-list table. A later product info reply overwrites it.
        if (offLineReturn) {
            purchaseHistoryArray = salesDetailListDb.getPurchaseHistory(company,
                    customerId, orderDetail.getItemNumber(), this.shiptoId);
        } else {
            purchaseHistoryArray = shoppingListDb.getPurchaseHistory(company,
                    customerId, orderDetail.getItemNumber(), this.shiptoId);
        }

        purchaseHistoryBtn.setVisibility(View.GONE);
        if (purchaseHistoryArray.size() > 0) {
            purchaseHistoryBtn.setVisibility(View.VISIBLE);
        } else {
            purchaseHistoryBtn.setVisibility(View.GONE);
        }

        displayCreditReasonList();

        if (returnMode) {
            returnModeTextChange();
        }

        hideButtonWhenLandscapeMode();

        // The sale type spinner is looked up here because displaySaleTypeList, called next, needs
        // it.
        saleTypeList = (Spinner) findViewById(R.id.saleTypeSpinner);
        longDesc = (TextView) findViewById(R.id.longDesc);

        longDesc.setText(product.getLongdesc().trim());

        displaySaleTypeList();
    }

    /**
     * Hides the exceeds-available label and, for an order line with a quantity, logs the quantity
     * against on-hand.
     */
    private void checkExtraQuantity() {

        exceedsAvailableQty.setVisibility(View.GONE);
        if (!orderDetail.getQuantity().trim().equals("")) {
            if (!returnMode) {
                Log.v(LOG_TAG, "order qty " + orderDetail.getQuantity() +
                        " onhand " + orderDetail.getOnHand());
            }
        }
    }

    /**
     * Fills the reason spinner from the company's credit reasons and preselects the line's reason
     * code. The adapter keeps the cursor, which onDestroy closes. With no reasons the cursor is
     * closed at once and creditReasonAdapter stays null.
     */
    private void displayCreditReasonList() {
        returnReasonList = (Spinner) findViewById(R.id.creditReasonSpinner);
        Cursor cursor = creditReasonDb.getAll(company);

        // Now create simple cursor adapter and set it to display
        if (cursor.getCount() > 0) {
            String[] fromRealColumns = new String[] { "description" };
            int[] toViewIDs = new int[] { android.R.id.text1 };
            creditReasonAdapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_spinner_item, cursor, fromRealColumns,
                    toViewIDs, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            creditReasonAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            returnReasonList.setAdapter(creditReasonAdapter);
            returnReasonList.setSelection(getIndex(orderDetail
                    .getCreditReasonCode()));
        } else {
            cursor.close();
        }
    }

    /**
     * Walks every spinner entry, moving the selection to read each row's code, and returns the
     * last index whose code matches ignoring case, or 0 when none matches. The caller then sets
     * the selection to that index.
     */
    private int getIndex(String creditReasonCode) {

        int index = 0;
        Cursor vCursor;

        for (int i = 0; i < returnReasonList.getCount(); i++) {
            returnReasonList.setSelection(i);
            vCursor = (Cursor) creditReasonAdapter.getItem(returnReasonList
                    .getSelectedItemPosition());
            if (vCursor.getString(vCursor.getColumnIndexOrThrow("code"))
                    .equalsIgnoreCase(creditReasonCode)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Shows the "Drop Ship" tooltip over the drop-ship button; tapping the tooltip clears the
     * stored reference through onToolTipViewClicked.
     */
    private void addDropShipToolTipView() {

        ToolTip toolTip = new ToolTip()
                .withText("Drop Ship")
                .withColor(getResources().getColor(R.color.white))
                .withShadow(true).withAnimationType(102);

        dropShipToolTipView = mToolTipFrameLayout.showToolTipForView(toolTip,
                findViewById(R.id.dropShipBtn));

        dropShipToolTipView.setOnToolTipViewClickedListener(this);
    }

    @Override
    public void onToolTipViewClicked(ToolTipView toolTipView) {
        // Dropping the reference lets the next drop-ship tap create a new tooltip instead of
        // removing one already gone.
        if (msgToolTipView == toolTipView) {
            msgToolTipView = null;
        }
        if (dropShipToolTipView == toolTipView) {
            dropShipToolTipView = null;
        }
    }

    // ---End of UIs----------------------------------------------------------------
    private DatePickerDialog.OnDateSetListener onDateSetHandeler = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {

            // The picker's month is zero-based, so 1 is added, and month and day are padded to two
            // digits (month 2, day 5 give "03" and "05"). Only the label is updated;
            // submitAddToCart parses the date back from the label.
            String dateString = year + String.format("%02d", monthOfYear + 1)
                    + String.format("%02d", dayOfMonth);

            String convertedDate = S2kUtility.convertDateWithFormat(dateString,
                    "yyyyMMdd", "MMM d, yyyy");

            expiryDate.setText(Html.fromHtml("<u>" + convertedDate + "</u>"));

        }

    };

    /**
     * Switches the line to the tapped UOM. It updates the labels (with the factor in the selling
     * UOM when the factor is not 1), reprices offline, scales to the new UOM and asks the server
     * again. It also clears the override price, since it belonged to the old UOM. firsTimeLoadGP
     * stops the GP refill from writing a derived price back.
     */
    private View.OnClickListener radioBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String btnText = ((RadioButton) v).getText().toString();

            overidePriceUom.setText("/" + btnText);
            uomText.setText("/" + btnText);

            selectedUom = btnText;
            selectedCnvFactor = getSelectedUomCnvFactor(selectedUom);
            orderDetail.setUom(selectedUom);
            orderDetail.setUomCnv(selectedCnvFactor);

            if (selectedCnvFactor != 1) {
                uomText.setText("/" + btnText +
                        " (" + df.format(selectedCnvFactor) +
                        " " + product.getUom() + ")");
            }

            checkOffLinePrice();

            updateOrderDetailObject();

            if (S2kUtility.isNetworkAvailable(ProductDetail.this)) {
                checkOnLinePrice("getPrice");
                checkOnLinePrice("getProductInfo");
            }

            overridePrice.setText("");
            firsTimeLoadGP = true;
            calculateGP();

        }
    };

    /**
     * After a purchase-history line is picked for a return: selects the UOM it was sold in and
     * reprices offline as the UOM buttons do, keeping the sold price just put in the override
     * field (an online price answer would clear it).
     */
    private void updateUomBasedOnReturn(String soldUom) {
        // The button whose text matches the sold UOM, ignoring case, is checked. With no match the
        // UOM stays as it was.
        for (int i = 0; i < uomRadioGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) uomRadioGroup.getChildAt(i);
            if (rb.getText().toString().trim().equalsIgnoreCase(soldUom)) {
                uomRadioGroup.check(rb.getId());
                selectedUom = rb.getText().toString();
                selectedCnvFactor = getSelectedUomCnvFactor(selectedUom);
                orderDetail.setUom(selectedUom);
                orderDetail.setUomCnv(selectedCnvFactor);
                overidePriceUom.setText("/" + selectedUom);
                uomText.setText("/" + selectedUom);
                checkOffLinePrice();
                updateOrderDetailObject();
                // Setting the sold price again has its watcher work out the GP at this UOM's cost.
                overridePrice.setText(overridePrice.getText().toString());
                break;
            }
        }
    }

    /**
     * With multiple UOMs allowed, one button is added per product UOM and the one matching the
     * line's UOM is selected; a line opened for display cannot change it. Otherwise a single
     * button for the line's own UOM is added with a factor of 1.
     */
    private void multipleUomCalculation() {
        // If the setting is on, set up different UOM options for the
        // customer to choose from.
        uomRadioGroup = (RadioGroup) findViewById(R.id.uomSegment);

        if (allowMultipleUom) {
            for (int i = 0; i < uomList.size(); i++) {
                ProductUOM currentUOM = uomList.get(i);
                RadioButton rb = new RadioButton(this);
                rb.setText(currentUOM.getUom());
                rb.setOnClickListener(radioBtnListener);
                rb.setGravity(Gravity.CENTER);
                uomRadioGroup.addView(rb);

                if (orderDetail.getUom().equalsIgnoreCase(currentUOM.getUom())) {
                    setSelectedUom(rb, currentUOM);
                }
                if (this.showOrderInfo) {
                    rb.setEnabled(false);
                }
            }
        } else {
            ProductUOM currentUOM = new ProductUOM();
            currentUOM.setUom(orderDetail.getUom());
            currentUOM.setCnvFactor(1);
            RadioButton rb = new RadioButton(this);
            rb.setText(currentUOM.getUom());
            rb.setOnClickListener(radioBtnListener);
            rb.setGravity(Gravity.CENTER);
            uomRadioGroup.addView(rb);

            setSelectedUom(rb, currentUOM);
        }
    }

    /**
     * Checks the button and records its UOM and factor. Weighted items label the override field
     * with the standard-weight UOM instead of the chosen UOM.
     */
    private void setSelectedUom(RadioButton rb, ProductUOM currentUOM) {
        uomRadioGroup.check(rb.getId());

        if (!orderDetail.getWeightType().trim().equals("")) {
            overidePriceUom.setText("/" + orderDetail.getStdUom());
        } else {
            overidePriceUom.setText("/" + currentUOM.getUom());
        }
        uomText.setText("/" + currentUOM.getUom());

        selectedUom = currentUOM.getUom();
        selectedCnvFactor = currentUOM.getCnvFactor();
        orderDetail.setSelectedCnvFactor(selectedCnvFactor);
    }

    /**
     * Returns the factor of the first UOM matching ignoring case, or 0 when the UOM is not in the
     * product's list.
     */
    private double getSelectedUomCnvFactor(String selectedUom2) {
        double result = 0;
        for (ProductUOM uom : uomList) {
            if (selectedUom2.equalsIgnoreCase(uom.getUom())) {
                result = uom.getCnvFactor();
                break;
            }
        }
        return result;
    }

    /**
     * Scales the line to the selected UOM. Price, line price and cost are multiplied by the
     * factor, and on-hand, open order and PO quantities by stocking factor / selected factor,
     * rounded to two decimals through df. For example, with a stocking factor of 1 and a selected
     * factor of 12, a price of 1.50 becomes 18.00 and 240 on hand becomes 20. Cost and on-hand
     * come from the stored inventory row, but price is read from orderDetail, so each caller runs
     * checkOffLinePrice first to avoid scaling it twice.
     */
    private void updateOrderDetailObject() {
        double price = orderDetail.getPrice() * selectedCnvFactor;
        double linePrice = orderDetail.getLinePrice() * selectedCnvFactor;
        double cnvFactorFromStockingToSellingUom = product.getStockingUomCnv()
                / selectedCnvFactor;

        double cost = inventory.getCost() * selectedCnvFactor;
        double onhand = Double.valueOf(df.format(inventory.getOnhand() *
                cnvFactorFromStockingToSellingUom));
        double openorderqty = Double.valueOf(df.format(orderDetail
                .getOpenQrdQty() * cnvFactorFromStockingToSellingUom));

        double qtyonpo = Double.valueOf(df.format(inventory.getQtyOnPo() *
                cnvFactorFromStockingToSellingUom));

        orderDetail.setCost(cost);

        orderDetail.setPrice(price);
        orderDetail.setLinePrice(linePrice);

        orderDetail.setOnHand(onhand);
        orderDetail.setOpenQrdQty(openorderqty);
        orderDetail.setSelectedCnvFactor(selectedCnvFactor);

        price = orderDetail.getPrice();
        this.price.setText("$" + priceFormat.format(price));

        String displayInventoryStr = myPreferences
                .getDisplayInventoryOriginal().trim();

        if (displayInventoryStr.equalsIgnoreCase("A")) {
            qtyAvail.setText(qtyFormat.format(orderDetail.getOnHand()));
        } else if (displayInventoryStr.equalsIgnoreCase("Y")) {
            if (orderDetail.getOnHand() > 0) {
                qtyAvail.setText("In Stock");
            } else {
                qtyAvail.setText("Out Stock");
            }
        } else if (displayInventoryStr.equalsIgnoreCase("N")) {
            qtyAvail.setText("N/A");
            qtyAvail.setVisibility(View.INVISIBLE);
            qtyAvailText.setVisibility(View.INVISIBLE);
        }

        poQuantity.setText(qtyFormat.format(qtyonpo));
    }

    /**
     * Reprices the line from the local tables for the account and the current quantity (1 when
     * blank or "0"), overwriting price, line price, discount, unit price, price source, price code
     * and promo expiry. The raw field text is stored as the quantity, which callers may replace,
     * and on-hand is reset to initialAvailQty.
     */
    private void checkOffLinePrice() {

        // check offline price for order detail

        String quantity = orderQty.getText().toString().trim();
        orderDetail.setQuantity(quantity.trim());

        if (quantity.equals("") || quantity.equals("0")) {
            quantity = "1";
        }

        ItemPrice result = productDb.getPrice(account, orderDetail, quantity, priceByLoc);

        orderDetail.setPrice(result.getPrice());
        orderDetail.setLinePrice(result.getLinePrice());
        orderDetail.setLineDiscount(result.getLineDiscount());

        orderDetail.setUnitPrice(result.getUnitPrice());

        orderDetail.setPriceSource(result.getPriceSource());
        orderDetail.setPriceCode(result.getPriceCode());
        orderDetail.setPromoExpireDate(result.getPromoExpireDate());

        Log.v(LOG_TAG, "price code is " + result.getPriceCode()
                + " price source " + result.getPriceSource()
                + " promo expire date " + result.getPromoExpireDate());

        orderDetail.setOnHand(initialAvailQty);

    }

    /**
     * Click handler for the Return Yes/No radio buttons.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
        case R.id.returnYes:
            // Yes turns the background yellow, shows the reason, expiry and override fields, and
            // marks the line as a return before loading any saved quantity for it. When nothing is
            // saved, the quantity field is blanked; the override is always cleared. The
            // catch-weight label is then refreshed for return cartons.
            if (checked) {
                // Change background color
                backgroundLayout.setBackgroundColor(getResources().getColor(R.color.yellow));

                expiryDateText.setVisibility(View.VISIBLE);
                expiryDate.setVisibility(View.VISIBLE);

                returnReasonList.setVisibility(View.VISIBLE);
                returnReasonText.setVisibility(View.VISIBLE);
                overridePrice.setVisibility(View.VISIBLE);
                overridePriceText.setVisibility(View.VISIBLE);
                overidePriceUom.setVisibility(View.VISIBLE);

                orderDetail.setAllowReturn("Y");
                exceedsAvailableQty.setVisibility(View.GONE);
                final String existedQty = orderDetailDb.getExistQty(orderDetail);
                if (!existedQty.trim().isEmpty()) {
                    orderDetail.setQuantity(existedQty);
                    orderQty.setText(existedQty);
                    orderQty.setSelection(orderQty.getText().length());
                } else {
                    orderQty.setText("");
                }
                overridePrice.setText("");

                displayCatchWeightInfo();
            }
            break;
        case R.id.returnNo:
            // No restores the white background and hides the return widgets; the override field is
            // hidden and cleared only for users without override rights. A saved quantity for the
            // line replaces the field, otherwise the typed quantity stays.
            if (checked) {
                // Change background color
                backgroundLayout.setBackgroundColor(getResources().getColor(R.color.white));

                returnReasonList.setVisibility(View.GONE);
                returnReasonText.setVisibility(View.GONE);

                expiryDateText.setVisibility(View.GONE);
                expiryDate.setVisibility(View.GONE);

                if (!userPriceOverride) {
                    overridePriceText.setVisibility(View.GONE);
                    overridePrice.setVisibility(View.GONE);
                    overidePriceUom.setVisibility(View.GONE);
                    overridePrice.setText("");
                }

                orderDetail.setAllowReturn("");

                final String existedQty = orderDetailDb.getExistQty(orderDetail);
                if (!existedQty.trim().isEmpty()) {
                    orderDetail.setQuantity(existedQty);
                    orderQty.setText(existedQty);
                    orderQty.setSelection(orderQty.getText().length());
                }

                String qty = orderQty.getText().toString().trim();
                if (qty.trim().isEmpty()) {

                }
                displayCatchWeightInfo();
            }
            break;
        }
    }

    /**
     * Shows on-hand and PO quantities converted to the line's current UOM with the same stocking /
     * selected factor ratio as updateOrderDetailObject, but changes only the labels.
     */
    private void qtyRelatedFieldUomConversion() {
        double cnvFactor = getSelectedUomCnvFactor(orderDetail.getUom());
        double cnvFactorFromStockingToSellingUom = product.getStockingUomCnv() / cnvFactor;
        double onhand = Double.valueOf(df.format(inventory.getOnhand() * cnvFactorFromStockingToSellingUom));
        double qtyonpo = Double.valueOf(df.format(inventory.getQtyOnPo() * cnvFactorFromStockingToSellingUom));

        qtyAvail.setText(qtyFormat.format(onhand));
        poQuantity.setText(qtyFormat.format(qtyonpo));

    }

    /**
     * Description and code lists are parallel: position 0 is the empty code, then G and S. A saved
     * sale type is preselected only when the line is opened for display, and the spinner is then
     * locked. Spinner also reports its first selection, so the listener writes the code at the
     * starting position into orderDetail.
     */
    private void displaySaleTypeList() {
        saleTypeDescArray.add("Please select one");
        saleTypeDescArray.add("Gift");
        saleTypeDescArray.add("Sample");

        saleTypeCodeArray.add("");
        saleTypeCodeArray.add("G");
        saleTypeCodeArray.add("S");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, saleTypeDescArray);
        saleTypeList.setAdapter(arrayAdapter);

        Log.v(LOG_TAG, "sale type " + orderDetail.getSaleType());

        if (!orderDetail.getSaleType().trim().isEmpty() && showOrderInfo) {
            int index = saleTypeCodeArray.indexOf(orderDetail.getSaleType().trim());
            saleTypeList.setSelection(index);
        }

        saleTypeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                String saleType = saleTypeCodeArray.get(position);
                orderDetail.setSaleType(saleType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        if (this.showOrderInfo) {
            saleTypeList.setClickable(false);
            saleTypeList.setEnabled(false);
        }
    }
}
