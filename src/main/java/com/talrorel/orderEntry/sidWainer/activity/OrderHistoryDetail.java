/*
 * Shows a read-only view of one saved order. onCreate reads company, customer, ship-to and cart id
 * from the launching intent, loads the account and order header from local databases, builds three
 * tabs, and fills the bill-to and ship-to fragments, the product list and the summary fields.
 * accountSetup overwrites the account's addresses with the ones saved on the order before the
 * fragments receive it, and onResume pushes that account to them again. The search view re-filters
 * the product list through displayProducts, which swaps the cursor behind the list. Databases are
 * opened in onCreate and closed, with the cursor, in onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Gravity;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.DepositDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Acts as its own SearchView listener, so typing, submitting or closing the search box all lead
 * back to displayProducts.
 */
public class OrderHistoryDetail extends TrackedActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener{

    private static final String LOG_TAG = "OrderHistoryDetail";

    /**
     * Opened together with the other three helpers in openDatabases and closed in closeDatabases;
     * all lookups in this activity go through these fields.
     */
    private AccountDb mDb;
    private OrderDetailDb orderDetailDb;
    private OrderHeaderDb orderHeaderDb;
    private DepositDb depositDb;

    private SearchView search;

    private String customer;
    private String company;
    private String shipto;
    /**
     * Together with company, customer and shipto, selects the one order whose header, items and
     * deposits are shown.
     */
    private String cartId;

    /**
     * Loaded in onCreate and then changed in memory by accountSetup, so the fragments show the
     * order's addresses rather than the account's current ones.
     */
    private Account account = null;
    private OrderHeader orderHeader = null;

    //Ship To
    private ShiptoFragment shiptoFragment;

    //BillTo
    private BilltoFragment billtoFragment;

    //product screen
    private ListView productList;
    /**
     * The cursor currently backing the list adapter, kept so it can be closed when a new search
     * replaces it or when the activity is destroyed.
     */
    private Cursor productCursor;

    //tabs
    private TabHost tabHost;

    //order summary
    private TextView orderTotal;
    private TextView subtotal;
    private TextView tax;
    private TextView discount;
    private TextView discountPct;
    private TextView totalUnit;
    private TextView discountPctText;

    //Small size screen order summary
    private TextView sMaterialTotal;
    private TextView sOrderTotal;
    private TextView sTax;
    private TextView sDiscount;
    private TextView sDiscountPct;
    private TextView sTotalUnit;

    //order summary payment tab
    private TextView depositAmt;
    private TextView balanceDue;
    private TextView shipDate;
    private TextView shipDateText;

    //comment fields
    private TextView comments;
    private TextView comment1;
    private TextView comment2;
    private TextView specialNote;

    private TextView poNumber;

    //Contact
    private TextView contactName;
    private TextView contactPhone;
    private TextView contactEmail;

    /**
     * Request code passed with the deposit screen launch.
     */
    private static final int DEPOSIT_INFO = 1;

    /**
     * Two-decimal money format; onCreate sets HALF_UP rounding, so 0.125 shows as "0.13" and 12.5
     * as "12.50".
     */
    private DecimalFormat df  = new DecimalFormat("0.00");

    /**
     * Built in onCreate from a pattern held in string resources, so quantity display can vary by
     * resource configuration.
     */
    private DecimalFormat qtyFormat;

    private MyPreferences myPreferences;

	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // In the POS app type the activity is shown as a popup anchored to the right instead of
        // full screen.
        if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS"))
            S2kUtility.showAsPopup(this,Gravity.RIGHT);

        // Screens whose resources mark them portrait-only get the orientation locked.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.order_detail);

        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.order_detail_title);

        df.setRoundingMode(RoundingMode.HALF_UP);

        qtyFormat = new DecimalFormat(getResources().getString(R.string.qtyFormat));

        productList = findViewById(R.id.productList);

        openDatabases();
        myPreferences = new MyPreferences(this);

        //open bundle intent
        Bundle bundle = getIntent().getExtras();
        company = bundle.getString("company");
        customer = bundle.getString("customerId");
        shipto = bundle.getString("shipto");
        cartId = bundle.getString("cartId");
        Log.v(LOG_TAG, "company " + company + " customer " + customer + " shipto " + shipto);

        account = mDb.getInfo(company, customer, shipto);

        SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        search = findViewById(R.id.search);
        search.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
        search.setIconifiedByDefault(true);
        search.setOnQueryTextListener(this);
        search.setOnCloseListener(this);

        // Unlike the account lookup, the header lookup also needs the cart id and the current user
        // id from preferences.
        orderHeader = orderHeaderDb.getOrder(company, customer, shipto, cartId, myPreferences.getUserId());

        //setup tabs
        tabHost = findViewById(R.id.tabHost);
        tabHost.setup();

        // Three tabs are built, each tying a tag and label to a content view already in the
        // layout.
        TabHost.TabSpec spec = tabHost.newTabSpec("orderDetail");
        spec.setContent(R.id.orderDetailTab);
        spec.setIndicator("Order Detail");
        TabHost.TabSpec spec1 = tabHost.newTabSpec("paymentInfo");
        spec1.setContent(R.id.paymentInfoTab);
        spec1.setIndicator("Payment Info");
        TabHost.TabSpec spec2 = tabHost.newTabSpec("orderMsg");
        spec2.setContent(R.id.orderMessagesTab);
        spec2.setIndicator("Order Messages");
        tabHost.addTab(spec);
        tabHost.addTab(spec1);
        tabHost.addTab(spec2);

        // The order matters: showOrderDetail uses the list and search views found above, and
        // accountSetup must run before displayBillto and displayShipto so the fragments receive
        // the order's addresses. An empty query lists every item of the cart.
        showOrderDetail();
        accountSetup();
        displayBillto();
        displayShipto();
        displayProducts("");
        orderSumarryViewSetup();
	}

    @Override
    public boolean onQueryTextChange(String newText) {
        // A trailing "*" is added, so typing "bol" searches "bol*"; clearing the box gives "*",
        // which displayProducts turns back into an empty query. Returning false leaves the
        // SearchView's default handling in place.
        String query = newText+"*";
        displayProducts(query);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        query = query + "*";
        displayProducts(query);
        return false;
    }

    @Override
    public boolean onClose() {
        // Closing the search box restores the unfiltered item list.
        displayProducts("");
        return false;
    }

    @Override
    protected void onResume(){
        // Re-sends the account to both fragments each time the activity comes forward; the
        // fragment fields are set in onCreate, which always runs first. The discount controls are
        // made non-clickable because this screen does not edit the order.
        super.onResume();

        shiptoFragment.updateAccountInfo(account,false);
        Log.v(LOG_TAG,"account name " + account.getCname());
        billtoFragment.updateAccountInfo(account, false);

        discountPct.setClickable(false);
        discountPctText.setClickable(false);
    }

    /**
     * Each helper is built on the base context and opened before any query in onCreate runs.
     */
    private void openDatabases(){
        mDb = new AccountDb(getBaseContext());
        mDb.open();

        orderDetailDb = new OrderDetailDb(getBaseContext());
        orderDetailDb.open();

        orderHeaderDb = new OrderHeaderDb(getBaseContext());
        orderHeaderDb.open();

        depositDb = new DepositDb(getBaseContext());
        depositDb.open();
    }

    /**
     * Each helper is checked for null so closing works even when opening stopped partway.
     */
    private void closeDatabases(){

        if (mDb != null){
            mDb.close();
        }

        if (orderDetailDb != null){
            orderDetailDb.close();
        }

        if (orderHeaderDb != null){
            orderHeaderDb.close();
        }

        if (depositDb != null){
            depositDb.close();
        }
    }

    @Override
    protected void onDestroy(){
        Log.v(LOG_TAG,"onDestory");
        // The product cursor is closed before the databases it came from, then the return-mode
        // flag in preferences is cleared.
        super.onDestroy();
        if (productCursor != null) {
            productCursor.close();
            productCursor = null;
        }
        closeDatabases();
        myPreferences.setReturnMode(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up button simply finishes this activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                OrderHistoryDetail.this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finds the bill-to fragment, hides its address-change button and hands it the account, a true
     * flag and the account database; the credit warning button is made invisible as well.
     */
    private void displayBillto(){

        billtoFragment = (BilltoFragment) getFragmentManager().findFragmentById(R.id.billtoFragment);

        //is AddBill button visible?
        View billVew = null;
        billVew = billtoFragment.getView();
        ImageButton button = (ImageButton) billVew.findViewById(R.id.addrChange);
        button.setVisibility(View.GONE); //always hide

        if (billtoFragment != null) {
            billtoFragment.setAccountInfo(account, null, true, mDb);
        }

        ImageButton creditBtn = (ImageButton) findViewById(R.id.creditWarning);
        creditBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * The ship-to fragment gets true as its second argument only on a phone with pricing shown; a
     * phone with pricing hidden also loses its flip button, and other devices always pass false.
     */
    private void displayShipto(){

        shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(R.id.shiptoFragment);

        View shipVew = null;
        shipVew = shiptoFragment.getView();
        ImageButton button = (ImageButton) shipVew.findViewById(R.id.addrChange);
        button.setVisibility(View.GONE); //always hide

        if (shiptoFragment != null) {

            if (myPreferences.isPhoneDevice()) {

                if (myPreferences.isHidePricing()) {
                    shiptoFragment.setAccountInfo(account,false, null);
                    View view = shiptoFragment.getView();
                    ImageButton ibutton = view.findViewById(R.id.flipShipTo);
                    ibutton.setVisibility(View.GONE);
                }
                else {
                    shiptoFragment.setAccountInfo(account,true, null);
                }
            } else {
                shiptoFragment.setAccountInfo(account,false, null);
            }
        }

        // The warning message view may be absent from the fragment's layout, so it is hidden only
        // when found.
        TextView text = (TextView) (shiptoFragment.getView()).findViewById(R.id.warningMsg);
        if (text != null) {
            text.setVisibility(View.INVISIBLE);
        }
    }

    private void displayProducts(String query){

        // A query of only "*", with or without spaces, as produced by an empty search box, means
        // no filter.
        if (query.trim().equalsIgnoreCase("*"))
            query = "";

        // Items are read for this cart and account, with the query as the filter and three fixed
        // true flags.
        Cursor foundProd =  orderDetailDb.getItems(account,query,cartId,true,true,true);
        MyCursorAdapter adapter = new MyCursorAdapter(this,foundProd,CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,mDb,orderDetailDb,null,false,false);
        productList.setAdapter(adapter);
        // The old cursor is closed only after the new adapter is in place and only if it is a
        // different object, so the list never reads a closed cursor.
        if (productCursor != null && productCursor != foundProd) {
            productCursor.close();
        }
        productCursor = foundProd;
        adapter.notifyDataSetChanged();
    }

    /**
     * Ship-to fields are always copied from the order header; bill-to fields only when the
     * header's bill-to name is not blank, otherwise the account keeps its stored bill-to address.
     */
    private void accountSetup(){

        account.setSname(orderHeader.getShiptoName());
        account.setSaddress1(orderHeader.getShiptoAddress1());
        account.setSaddress2(orderHeader.getShiptoAddress2());
        account.setSaddress3(orderHeader.getShiptoAddress3());
        account.setScity(orderHeader.getShiptoCity());
        account.setSstate(orderHeader.getShiptoState());
        account.setSzip(orderHeader.getShiptoZip());
        account.setScountry(orderHeader.getShiptoCountry());

        if (!orderHeader.getBillToName().trim().equals("")) {

            account.setCname(orderHeader.getBillToName());
            account.setCaddress1(orderHeader.getBillToAddr1());
            account.setCaddress2(orderHeader.getBillToAddr2());
            account.setCaddress3(orderHeader.getBillToAddr3());
            account.setCcity(orderHeader.getBillToCity());
            account.setCstate(orderHeader.getBillToState());
            account.setCzip(orderHeader.getBillToZip());
            account.setCcountry(orderHeader.getBillToCountry());

        }
    }

    /**
     * Fills the payment tab and order messages; both sets of summary views are looked up, but only
     * the phone set or the full-size set is written, depending on the device preference.
     */
    private void orderSumarryViewSetup(){
        //order total summary
        orderTotal = findViewById(R.id.orderTotal);
        subtotal = findViewById(R.id.materialTotal);
        tax = findViewById(R.id.taxTotal);
        discount = findViewById(R.id.discountTotal);
        discountPct = findViewById(R.id.discountPct);
        discountPctText = findViewById(R.id.discountTextView);
        totalUnit = findViewById(R.id.totalUnit);

        if (myPreferences.isPhoneDevice()){
            sOrderTotal = findViewById(R.id.sorderTotal);
            sMaterialTotal = findViewById(R.id.smaterialTotal);
            sTax = findViewById(R.id.staxTotal);
            sDiscount = findViewById(R.id.sdiscountTotal);
            sDiscountPct = findViewById(R.id.sdiscountPct);
            sTotalUnit = findViewById(R.id.stotalUnit);
            sTax.setText(orderHeader.getTax());
            sOrderTotal.setText(orderHeader.getOrderTotal());
            sMaterialTotal.setText(orderHeader.getSubTotal());
            sDiscount.setText(orderHeader.getDiscount());
            // The stored fraction is multiplied by 100 and concatenated as a number, so 0.25 shows
            // as "(25.0%)".
            sDiscountPct.setText("(" + orderHeader.getDiscountPct() * 100 + "%)");
            // The total units value is parsed as a double and formatted with the resource quantity
            // pattern.
            sTotalUnit.setText(qtyFormat.format(Double.valueOf(orderHeader.getTotalUnit())));
            Log.v(LOG_TAG, "total " + sOrderTotal.getText().toString());
        }
        else{
            tax.setText(orderHeader.getTax());
            orderTotal.setText(orderHeader.getOrderTotal());
            subtotal.setText(orderHeader.getSubTotal());
            discount.setText(orderHeader.getDiscount());
            discountPct.setText("(" + orderHeader.getDiscountPct() * 100 + "%)");
            totalUnit.setText(qtyFormat.format(Double.valueOf(orderHeader.getTotalUnit())));
        }

        poNumber = findViewById(R.id.poNumber);
        poNumber.setText(orderHeader.getPoNumber());

        contactName = findViewById(R.id.contactName);
        contactPhone = findViewById(R.id.contactPhone);
        contactEmail = findViewById(R.id.contactEmail);

        contactName.setText(orderHeader.getContactName());
        contactPhone.setText(orderHeader.getContactPhone());
        contactEmail.setText(orderHeader.getContactEmail());

        //set comments
        comments = findViewById(R.id.comments);
        comments.setText(orderHeader.getComments());
        comments.setMovementMethod(new ScrollingMovementMethod());
        comment1 = findViewById(R.id.comment1);
        comment1.setText(orderHeader.getComment1());
        comment1.setMovementMethod(new ScrollingMovementMethod());
        comment2 = findViewById(R.id.comment2);
        comment2.setText(orderHeader.getComment2());
        comment2.setMovementMethod(new ScrollingMovementMethod());
        specialNote = findViewById(R.id.specialNote);
        specialNote.setText(orderHeader.getSpecialNote());
        specialNote.setMovementMethod(new ScrollingMovementMethod());

        //deposit amount
        depositAmt = findViewById(R.id.deposit);
        balanceDue = findViewById(R.id.balance);
        // Balance is the order total minus deposits paid for this cart; for a total of 150.00 and
        // 40.00 paid it shows 110.00. The total string is parsed with Double.valueOf, which throws
        // if it is not numeric.
        double paid = depositDb.getPaidAmount(company,customer,shipto,cartId);
        // The paid amount is shown underlined in parentheses, 40 becoming "(40.00)"; this view is
        // the one checkButtonClick reacts to.
        depositAmt.setText(Html.fromHtml("<u>" + "(" + df.format(paid) +")"+ "</u>"));
        String sOrderTotal = orderHeader.getOrderTotal();
        double total = Double.valueOf(sOrderTotal);
        double out = total - paid;

        //Hide pricing information
        if (myPreferences.isHidePricing())
            out = 0.0;

        balanceDue.setText(df.format(out));

        shipDate = findViewById(R.id.shipDate);
        shipDateText = findViewById(R.id.shipDateText);
        //set ship date
        if (!orderHeader.getRequestedShipDate().trim().isEmpty()){
            String date = S2kUtility.convertDate(orderHeader.getRequestedShipDate());
            shipDate.setText(date);
        }

        // Order type "Q" relabels the date as a cancel date; every other type shows it as the ship
        // date.
        if (orderHeader.getOrderType().equalsIgnoreCase("Q")){
            shipDateText.setText("Cancel Date");
        }
        else{
            shipDateText.setText("Ship Date");
        }

        if (orderHeader.getInvoiceNumber().trim().equals("")){
        }
    }

    private void showOrderDetail() {
        productList.setVisibility(View.VISIBLE);
        search.setVisibility(View.VISIBLE);
    }

    /**
     * Click handler shared by views in the layout; only the deposit amount view leads anywhere.
     */
    public void checkButtonClick(View v){
        Log.v(LOG_TAG,"click click");
        switch(v.getId()){

            case R.id.deposit:
                displayDepositInformation();
                break;
        }

    }

    /**
     * Passes the customer under the key "customer", not the "customerId" key this activity reads,
     * and takes the cart id from the loaded header; the screen is started for a result with the
     * DEPOSIT_INFO request code.
     */
    private void displayDepositInformation(){

        //Display deposit information screen
        Intent intent = new Intent(this, DepositInformation.class);
        Bundle bundle = new Bundle();
        bundle.putString("company", company);
        bundle.putString("customer",customer);
        bundle.putString("shipto", shipto);
        bundle.putString("cartId", orderHeader.getCartId());

        intent.putExtras(bundle);
        startActivityForResult(intent, DEPOSIT_INFO);
    }
}
