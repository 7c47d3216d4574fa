/*
 * Lists promotional order lines passed in as JSON, next to bill-to and ship-to fragments, and on
 * checkout reprices the cart before opening the order summary. When price verification is set to
 * "False", the cart is repriced locally from the product database using division and class
 * quantity totals, and the summary opens at once. Otherwise a reprice request goes to
 * MyWebService, and the reply comes back through MyRequestReceiver, which either opens the summary
 * or reports the failure. The adapter, the fragments and the local repricing all share the
 * databases opened in onCreate, which are closed together with the receiver in onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.ItemPrice;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PromotionItem extends Activity  {

	private ListView promoList;

    private MyPreferences myPre;
    private OrderDetailDb orderDetailDb;
    private ProductDb productDb;
    private OrderHeaderDb orderHeaderDb;
    private AccountDb accountDb;
    private ProgressDialog progress;

    private static final String LOG_TAG = "PromotionItem";
	/**
	 * Request code for the order summary; onActivityResult checks it to find out when an order has
	 * been completed.
	 */
	private static final int ORDER_SUMMARY = 1;
    private MyRequestReceiver myRequestReceiver;
    private BilltoFragment billtoFragment;
    private ShiptoFragment shiptoFragment;
    private Account account;
    private MyArrayAdapter adapter;
    private ArrayList<OrderDetail> promoArrayList;
    /**
     * Stays true here; it is passed to the bill-to fragment and decides in onResume whether the
     * order summary figures are redrawn.
     */
    private boolean displaySummary = true;

    // ---image
	private boolean displayImage;
	private String imageURL;
	private String confImageURL;
	private String smallImageSuffix;

	/**
	 * Price verification mode read from resources; it is compared against "False", "True" and
	 * "Optional" to choose local repricing, a required online check or an online check the user
	 * may skip.
	 */
	private String verifyPrice = "";
	/**
	 * Broadcast action the receiver listens for, read from resources in onCreate.
	 */
	private String PROCESS_RESPONSE = "";
	private boolean priceByLoc;
    /**
     * When true, the receiver handles replies only if the truck location differs from the account
     * location.
     */
    private boolean orderVerification;

    private String shipViaCode;
    /**
     * Running quantity totals for local repricing, keyed both by division code and by
     * "division/class"; cleared at the start of each offlineCartReprice.
     */
    private LinkedHashMap<String, Double> quantityMap = new LinkedHashMap<String, Double>();

    private DecimalFormat qtyFormat;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_item);

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Promotion Items");

        myPre = new MyPreferences(this);
		displayImage = getResources().getString(R.string.displayImage).equals("True");
		imageURL = getResources().getString(R.string.imageURL);
		confImageURL = getResources().getString(R.string.confImageURL);
		smallImageSuffix = getResources().getString(R.string.smallImageSuffix);
		qtyFormat = new DecimalFormat(getResources().getString(R.string.qtyFormat));

        verifyPrice = getResources().getString(R.string.verifyPrice);

		// Passed to the price lookup in offlineCartReprice.
		priceByLoc = myPre.getCompanyInfo().isPriceByLoc();
		orderVerification = getResources().getString(R.string.orderVerification).equalsIgnoreCase("True");

		// BroadcastReceiver for the web service responses
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		// The receiver is registered as not exported, so other apps cannot deliver to it; it is
		// unregistered in onDestroy.
		IntentFilter statusIntentFilter = new IntentFilter(PROCESS_RESPONSE);
		statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		myRequestReceiver = new MyRequestReceiver();
		ContextCompat.registerReceiver(this, myRequestReceiver, statusIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The caller must supply the "promoItem" JSON and the ship-via code; promoArrayList is the
        // list the adapter shows directly.
        Bundle b = getIntent().getExtras();
        String recentArrayString = b.getString("promoItem");
        shipViaCode = b.getString("shipViaCode");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<OrderDetail>>(){}.getType();
        promoArrayList = gson.fromJson(recentArrayString ,type);

		// The databases must be open before the account is read, and before the fragments and the
		// adapter, because all of them query these helpers.
		openDatabases();
		this.account = S2kUtility.getAccount(this, accountDb);

		viewSetup();

        displayBillto();	// billto fragment
        displayShipto();	// shipto fragment

        displayPromoList();

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
       // unregister BroadcastReceiver
        unregisterReceiver(myRequestReceiver);
        closeDatabases();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The account is reread on each resume, so changes saved to the account record while
        // another screen was in front are shown.
        this.account = S2kUtility.getAccount(this, accountDb);
        // The ship-to fragment is refreshed only when an override name exists. The flag tells it
        // whether an override ship-to address applies, i.e. whether that name is non-empty.
        if(shiptoFragment != null && this.account.getOverrideName() != null) {
            boolean hasOverrideShipTo = !this.account.getOverrideName().isEmpty();
            shiptoFragment.updateAccountInfo(account, hasOverrideShipTo);
        }
        if(displaySummary){
            billtoFragment.displayOrderSummaryInfo();
        }

        // Bill-to is updated on every resume; the flag is true when an override bill-to name is
        // present.
        boolean hasOverrideBillTo = !this.account.getoBillToName().isEmpty();
        billtoFragment.updateAccountInfo(account, hasOverrideBillTo);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.promotion_item, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}else if (id == android.R.id.home) {
			finish();
			return true;
		}else if(id == R.id.promoItemCheckout){

			// With verification off, repricing runs locally and synchronously, so the summary can
			// open straight away; any other setting waits for the web service reply in
			// MyRequestReceiver.
			if(verifyPrice.equalsIgnoreCase("False")){
				offlineCartReprice();
				goToOrderSummary();
			}else{
				onlineCartReprice();
			}
        }
		// Checkout also falls through to the default handling here instead of returning true.
		return super.onOptionsItemSelected(item);
	}

    private void goToOrderSummary(){
        Intent myIntent1 = new Intent(PromotionItem.this, OrderSummary.class);

        Bundle b = new Bundle();
        b.putString("shipViaCode", shipViaCode);
        myIntent1.putExtras(b);
        // Started for a result, so onActivityResult can close this screen once the order is
        // completed.
        startActivityForResult(myIntent1, ORDER_SUMMARY);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void displayBillto() {

        billtoFragment = (BilltoFragment) getFragmentManager().findFragmentById(R.id.billtoFragment);
        // The address change button stays hidden unless this account is the default account and
        // account creation is enabled.
        ImageButton addrChange = (ImageButton) billtoFragment.getView().findViewById(R.id.addrChange);
        addrChange.setVisibility(View.GONE);
        if (myPre.getDefaultAccount().equalsIgnoreCase(this.account.getCustomer()) &&
                myPre.isCreateAccount()) {
            addrChange.setVisibility(View.VISIBLE);
        }

        if(billtoFragment != null){
            billtoFragment.setAccountInfo(account, orderDetailDb, displaySummary, accountDb);
        }
    }

    /*
     * Set up the ShipToFragment if it is showing;
     * on phones with hidden pricing the flip button is hidden
     */
    private void displayShipto() {
        shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(R.id.shiptoFragment);

        // The second argument is true only on a phone that shows pricing; on a phone with hidden
        // pricing, the flip button is also removed.
        if (shiptoFragment != null) {
            if (myPre.isPhoneDevice()) {
                if (myPre.isHidePricing()) {
                    shiptoFragment.setAccountInfo(account, false, orderDetailDb);
                    ImageButton flipShipTo = (ImageButton) shiptoFragment.getView().findViewById(R.id.flipShipTo);
                    flipShipTo.setVisibility(View.GONE);
                } else {
                    shiptoFragment.setAccountInfo(account, true, orderDetailDb);
                }
            } else {
                shiptoFragment.setAccountInfo(account, false, orderDetailDb);
            }
        }
    }


    private void viewSetup(){
		promoList = (ListView) findViewById(R.id.productList);
	}


	private void displayPromoList(){
		// The adapter wraps promoArrayList itself, which is the list decoded in onCreate.
		adapter = new MyArrayAdapter(this, R.layout.promotion_item_row, promoArrayList);
		promoList.setAdapter(adapter);
	}


    /**
     * Each row shows the item number, product descriptions from the local product table, the
     * promotional quantity with its unit, and an optional image.
     */
    public class MyArrayAdapter extends ArrayAdapter<OrderDetail> {

        private ArrayList<OrderDetail> data;

        public MyArrayAdapter(Context context, int textViewResourceId, ArrayList<OrderDetail> objects) {
            super(context, textViewResourceId, objects);
            this.data = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // Reuses a recycled row when the list offers one and inflates a new row otherwise.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.promotion_item_row, parent, false);
            }

            OrderDetail orderDetail = data.get(position);

            if (view != null) {

                TextView item = (TextView) view.findViewById(R.id.item);
                TextView desc1 = (TextView) view.findViewById(R.id.desc1);
                TextView desc2 = (TextView) view.findViewById(R.id.desc2);
                TextView freeQty = (TextView) view.findViewById(R.id.freeQty);

                item.setText(orderDetail.getItemNumber().trim());

                // Descriptions come from the product database, using the account's company, not
                // from the order line.
                Product product = productDb.getInfo(account.getCompany(), orderDetail.getItemNumber());
                desc1.setText(product.getDesc1().trim());
                desc2.setText(product.getDesc2().trim());

                // The quantity is held as a string; it is parsed, formatted with the configured
                // pattern and joined to the unit, giving for instance "<qty>/CS".
                freeQty.setText(qtyFormat.format(Double.valueOf(orderDetail.getQuantity())) + "/" + orderDetail.getUom());
                ImageView photo = (ImageView) view.findViewById(R.id.photo);
                // The placeholder is set first, so a recycled row does not keep the previous
                // item's picture while the new one loads or when no image is fetched.
                photo.setImageResource(R.drawable.no_image1);

                if (displayImage && !orderDetail.getItemNumber().trim().isEmpty()) {
                    String imageUrl;
                    // A configured small image name takes precedence; otherwise the URL is built
                    // from the item number plus the small-image suffix.
                    if (!orderDetail.getSmallImage().trim().isEmpty()) {
                        imageUrl = confImageURL + orderDetail.getSmallImage();
                    } else {
                        imageUrl = imageURL + orderDetail.getItemNumber() + smallImageSuffix;
                    }
                    ImageLoader.getInstance().displayImage(imageUrl, photo);
                }

                if (position % 2 == 0) {
                    view.setBackgroundColor(Color.rgb(247, 248, 253));
                } else {
                    view.setBackgroundColor(Color.rgb(255, 255, 255));
                }

            }

            return view;
        }
    }
	
	

	/**
	 * Each helper opened here is closed in closeDatabases; the product helper also has
	 * attachDatabase called right after it opens.
	 */
	private void openDatabases(){
		this.accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		this.orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
		this.productDb = new ProductDb(getBaseContext());
		productDb.open();
		productDb.attachDatabase();
        orderHeaderDb = new OrderHeaderDb(getBaseContext());
        orderHeaderDb.open();
	}
	
	private void closeDatabases() {
		// The null checks let closing proceed even when onCreate stopped before every helper was
		// created.
		if (accountDb != null)
			accountDb.close();
		if (orderDetailDb != null) 
			orderDetailDb.close();
		if (productDb != null) 
			productDb.close();
        if (orderHeaderDb != null) 
        	orderHeaderDb.close();
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
	    super.onActivityResult(requestCode, resultCode, intent); 
	    switch(requestCode) { 
	      case (ORDER_SUMMARY): { 
	        if (resultCode == Activity.RESULT_OK) { 
	        	Bundle b = intent.getExtras();
	        	String status = b.getString("statusCode");
	        	// Only an "OrderComplete" status passes the summary's extras back to this screen's
	        	// caller and closes it; any other result leaves the promotion list open.
	        	if(status.trim().equals("OrderComplete")){
	        		Intent mIntent = new Intent();
	        		mIntent.putExtras(b);
					setResult(RESULT_OK, mIntent);
	        		finish(); 
	        	}
	        } 
	        break; 
	      } 
	    } 
    }	 
	
	/**
	 * Handles web service replies for this screen; it is registered in onCreate and unregistered
	 * in onDestroy.
	 */
	public class MyRequestReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");
            AlertDialog.Builder dialogBox = new AlertDialog.Builder(PromotionItem.this);

            // With order verification on, replies are handled only when the truck location differs
            // from the account location.
            boolean isSameLocation = myPre.getTruckLocation().trim().equalsIgnoreCase(account.getLocation());

			if(!orderVerification || !isSameLocation){
				// Only cart reprice replies are handled, and the progress dialog shown by
				// onlineCartReprice is dismissed first.
				if(requestType.trim().equalsIgnoreCase("cartReprice")){
					progress.dismiss();
					if (response.trim().equalsIgnoreCase("true")){
						goToOrderSummary();		// go to order summary activity
					}else{
                        // On failure, the dialog depends on the verification mode: "True" only
                        // reports the error, "Optional" lets the user continue with local
                        // repricing, and any other value shows nothing.
                        if (verifyPrice.equalsIgnoreCase ("True")) {   // verification Required
                            dialogBox.setMessage("Online price verification failed, please check your internet connection and try again!")
                                    .setPositiveButton("OK",null);
                            AlertDialog dialog = dialogBox.create();
                            dialog.show();

                        } else if (verifyPrice.equalsIgnoreCase ("Optional")) {// verification optional
                            dialogBox.setMessage("Online price verification failed, please select Yes to proceed with the order without verification.")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Choosing Yes reprices from local data and then opens
                                            // the summary, the same path checkout takes with
                                            // verification off.
                                            offlineCartReprice();
                                            goToOrderSummary();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog dialog = dialogBox.create();
                            dialog.show();
                        }
					}		
				} 
			}
		}
	}

    /**
     * Reprices every line of the current customer's cart from local data in two passes, because a
     * line's price lookup receives quantity totals taken across the whole cart.
     */
    private void offlineCartReprice(){


        quantityMap.clear();
        ArrayList<OrderDetail> orderDetails = new ArrayList<OrderDetail>();
        orderDetails = orderHeaderDb.getOrderDetails(account.getCompany(), account.getCustomer(), account.getShipto(), "", "", false);
        // The first pass fills in division, class and unit list from the product record and
        // accumulates totals. For example, lines of 2 in division A class X and 3 in division A
        // class Y give A=5, A/X=2 and A/Y=3.
        for(OrderDetail orderDetail : orderDetails){
            Product product = productDb.getInfo(orderDetail.getCompany().trim(), orderDetail.getItemNumber().trim());
            orderDetail.setDiv(product.getDiv().trim());
            orderDetail.setCls(product.getCls().trim());
            orderDetail.setUomList(product.getUomList());

            String divCode = orderDetail.getDiv();
            String divClsCode = orderDetail.getDiv()+ "/" + orderDetail.getCls();

            double totalDivQty = quantityMap.get(divCode) == null ? 0.00 : quantityMap.get(divCode);
            totalDivQty = totalDivQty + Double.valueOf(orderDetail.getQuantity()) ;
            quantityMap.put(divCode, totalDivQty );

            double totalDivClsQty = quantityMap.get(divClsCode) == null ? 0.00 : quantityMap.get(divClsCode);
            totalDivClsQty = totalDivClsQty + Double.valueOf(orderDetail.getQuantity()) ;
            quantityMap.put(divClsCode, totalDivClsQty );
        }

        // The second pass looks up each line's price using the completed totals, then scales the
        // price and line price by the unit conversion factor before all lines are saved.
        for(OrderDetail orderDetail : orderDetails){
            ItemPrice itemPrice = productDb.getPrice(account, orderDetail, orderDetail.getQuantity().trim(), priceByLoc, quantityMap);
            orderDetail.setPrice(itemPrice.getPrice());
            orderDetail.setLinePrice(itemPrice.getLinePrice());
            orderDetail.setLineDiscount(itemPrice.getLineDiscount());
            double cnvFactor = getSelectedUomCnvFactor(orderDetail.getUom(), orderDetail.getUomList());
            updateOrderDetailObject(orderDetail, cnvFactor);
        }

        orderDetailDb.offlineCartReprice(orderDetails);
    }

    /**
     * Returns the conversion factor of the first unit that matches the selected one, ignoring
     * case; when no unit matches, it returns 0.
     */
    private double getSelectedUomCnvFactor(String selectedUom, ArrayList<ProductUOM> mUomList) {
        double cnvFactor = 0;
        for (ProductUOM item : mUomList) {
            if (selectedUom.equalsIgnoreCase(item.getUom())) {
                cnvFactor = item.getCnvFactor();
                break;
            }
        }
        return cnvFactor;
    }

    private void updateOrderDetailObject(OrderDetail orderDetail, double cnvFactor) {
        // For example, a price of 1.50 with a factor of 12 becomes 18.00; the line discount is
        // kept as the lookup returned it.
        double newPrice = orderDetail.getPrice() * cnvFactor;
        double newLinPrice = orderDetail.getLinePrice() * cnvFactor;
        orderDetail.setPrice(newPrice);
        orderDetail.setLinePrice(newLinPrice);
    }

    /**
     * Sends the cart reprice request to MyWebService; the reply arrives asynchronously through
     * MyRequestReceiver.
     */
    private void onlineCartReprice(){

        Log.v(LOG_TAG, "Real time Reprice");

        myPre.setTaxAmount("");
        Gson gson = new Gson();
        Intent intent = new Intent(this, MyWebService.class);
        intent.putExtra("requestType", "cartReprice");
        intent.putExtra("requestURL", myPre.getServiceUrl());
        intent.putExtra("sessionId", myPre.getSessionId());
        intent.putExtra("company", account.getCompany());
        intent.putExtra("customerId", account.getCustomer());
        intent.putExtra("shiptoId",  account.getShipto());
        intent.putExtra("discountPct", String.valueOf(account.getOrdDiscount()));
        intent.putExtra("location",  account.getLocation());
        // The ship-to address is sent as JSON built from the account.
        intent.putExtra("shiptoAddress", gson.toJson(S2kUtility.getShipToAddress(account)));

        intent.putExtra("shipVia", shipViaCode);
        startService(intent);
        // The progress dialog stays up until the receiver dismisses it on the cartReprice reply.
        progress = ProgressDialog.show(this, null, "Please wait while we verify online price ...", true);
        progress.getWindow().setGravity(Gravity.TOP);
    }
}
