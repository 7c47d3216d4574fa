/*
 * Shows one order's inquiry details in three tabs: line items, a price and date summary, and
 * tracking lines. onCreate reads the order key from the intent extras, registers a receiver for
 * web service reply broadcasts, opens the local databases and finds the views. checkUserSyncExist
 * then either asks OrderInquiryWebService for fresh data or parses the cached JSON from mDb2. Both
 * paths turn the "order" member into orderInquiryInfo with Gson and call the same three display
 * methods; the first fills the shared account field that the later ones read. Menu items and
 * buttons start the printer, repeat-order, email, deposit and lot screens from the loaded data,
 * and onDestroy closes the databases and unregisters the receiver.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.BillTo;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquiryDetailObject;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquiryInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquirySummary;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ShipTo;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDetailDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInquiryDetail extends TrackedActivity {
	/**
	 * Request codes for the screens started with startActivityForResult; each value is distinct,
	 * so a result can be told apart by its code.
	 */
	private static final int EMAIL_INVOICE = 1;
	private static final int REPEAT_ORDER = 2;
	private static final int DEPOSIT_INFO = 3;
	private static final int LOT_INFORMATION = 4;
	private static final int PRINTER_JOB = 5;
	private static final String LOG_TAG = "InquiryDetail";
	/**
	 * Both are read from preferences in onCreate and sent as extras with every web service intent.
	 */
	private String serviceURL, sessionId;
	/**
	 * Order key and display text come from the intent extras; company, order and backOrd are
	 * joined into syncKey, which keys the cached detail JSON and the sync records.
	 */
	private String company, order, backOrd, orderTypeDesc, customerId,
			imageURL, confImageURL, smallImageSuffix, statusDesc, syncKey;
	private OrderInquiryDb mDb;
	private OrderInquiryDetailDb mDb2;
	private ProductDb productDb;
	private OrderDetailDb orderDetailDb;
	private TextView statusMsg;
	private TabHost tabHost;
	private ListView orderDetailList;
	private TextView orderDate, shipDate, invoiceDate, poNumber;
	private TextView invoiceNumber, material, discount1, discount2, discount3;
	private TextView discount1Percent, discount2Percent, discount3Percent;
	private TextView handlingCharge, freightCharge, miscCharge, tax;
	private TextView orderTotal, orderDeposit, specialNote, comment1, comment2,
			comment3, orderStatusText;
	private TextView shipVia, trackingInfo;
	private TextView bId, bName, bAddr1, bAddr2, bAddr3;
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment;
	private MyRequestReceiver receiver;
	private OrderInquiryInfo orderInquiryInfo;
	/**
	 * Two decimals with HALF_UP, set in onCreate; used for summary amounts and line totals, so
	 * 10.125 prints as "10.13".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Patterns come from string resources; priceFormat is switched to HALF_UP, while qtyFormat
	 * keeps DecimalFormat's default rounding.
	 */
	private DecimalFormat priceFormat, qtyFormat;
	private MyArrayAdapter arrayAdapter;
	/**
	 * Read from string resources and compared with "True"; displayImage needs an exact match,
	 * while allowPrint and foodPrice are trimmed and compared case-insensitively.
	 */
	private boolean displayImage, allowPrint, foodPrice;
	private MyPreferences myPreferences;
	/**
	 * Action string from a resource; the receiver's filter accepts only broadcasts with this
	 * action.
	 */
	private String PROCESS_RESPONSE = "";
	private Button emailInvBtn;

	/**
	 * Bill-to and ship-to fields are overwritten from each loaded order in
	 * displayInquiryDetailInfo, then read by both fragments and the phone bill-to fields.
	 */
	private Account account = null;
	private AccountDb accountDb;

	/**
	 * orderType is forwarded with cancel requests.
	 */
	private String orderType;
	private String status;
	/**
	 * JSON of the lot list from the last tapped row, passed to LotInformation.
	 */
	private String lotsInfoString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On the POS app type the activity is shown as a popup anchored right; this runs before
		// setContentView.
		String appType = S2kUtility.getAppType(getBaseContext());
		if (appType.equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup(this, Gravity.RIGHT);
		}
		setContentView(R.layout.order_inquiry_detail);
		// portrait_only is a resource boolean, so it can differ per configuration; when true, the
		// screen is locked to portrait.
		Boolean portrait = getResources().getBoolean(R.bool.portrait_only);
		if (portrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		myPreferences = new MyPreferences(this);
		serviceURL = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		imageURL = getResources().getString(R.string.imageURL);
		confImageURL = getResources().getString(R.string.confImageURL);
		smallImageSuffix = getResources().getString(R.string.smallImageSuffix);
		displayImage = getResources().getString(R.string.displayImage).equals(
				"True");
		allowPrint = getResources().getString(R.string.allowPrint).trim()
				.equalsIgnoreCase("True") ? true : false;
		foodPrice = getResources().getString(R.string.foodPricing).trim()
				.equalsIgnoreCase("True");
		priceFormat = new DecimalFormat(getResources().getString(
				R.string.priceFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		qtyFormat = new DecimalFormat(getResources()
				.getString(R.string.qtyFormat));

		account = new Account();

		// The caller must supply extras; a missing bundle throws here, and a missing "statusDesc"
		// or "order" string fails later when trim is called on it.
		Bundle bundle = this.getIntent().getExtras();
		company = bundle.getString("company");
		order = bundle.getString("order");
		backOrd = bundle.getString("backOrd");
		orderTypeDesc = bundle.getString("orderTypeDesc");
		customerId = bundle.getString("customerId");
		statusDesc = bundle.getString("statusDesc");

		orderType = bundle.getString("orderType");
		status = bundle.getString("status");

		// Title is the type description, the order number and the back-order code as converted by
		// S2kUtility.
		getActionBar().setTitle(
				orderTypeDesc + " " + order + " - "
						+ S2kUtility.convertBackOrderNumber(backOrd));
		// For example, company "01", order "1234" and backOrd "00" give "01/1234/00".
		syncKey = company + "/" + order + "/" + backOrd;

		PROCESS_RESPONSE = getBaseContext().getResources().getString(
				R.string.serviceResponse);
		// Listen for the web service response broadcast
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver(); // BroadcastReceiver implementation
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// Databases open before getAccount uses accountDb and before checkUserSyncExist reads mDb
		// and mDb2; viewSetup must run before checkUserSyncExist because the display methods write
		// into the views it looks up.
		openDatabases();
		// The returned account is later patched with the order's bill-to and ship-to data.
		account = S2kUtility.getAccount(OrderInquiryDetail.this, accountDb);
		viewSetup();
		checkUserSyncExist();

	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		closeDatabases();
		// The receiver registered in onCreate is released once here, after the databases are
		// closed.
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.order_inquiry_detail, menu);
		// The cancel order option is always hidden here.
		MenuItem cancelOrderMI = menu.findItem(R.id.cancelOrder);
		cancelOrderMI.setVisible(false);
		
		// Without print permission from resources, the printer item is dropped from the menu
		// entirely.
		if (!allowPrint) {
			menu.removeItem(R.id.printer);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			this.finish();
			return true;
		}
		if (id == R.id.printer) {
			// The printer screen gets jobType "receipt" and the syncKey so it can find this order.
			Intent result = new Intent(this, ZebraPrinterActivity.class);
			Bundle data = new Bundle();
			data.putString("jobType", "receipt");
			data.putString("syncKey", syncKey);
			result.putExtras(data);
			startActivityForResult(result, PRINTER_JOB);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			return true;
		}
		if (id == R.id.refresh) {
			// Refresh asks for fresh details and clears the customer's stored "getOrders" sync
			// entry; offline it only shows an alert.
			if (S2kUtility.isNetworkAvailable(this)) {
				requestForOrderInquiryDetail();
				mDb.deleteExistUserSyncData(customerId, "getOrders");
			} else {
				showNoNetworkConnectionAlert();
			}
			return true;
		}
		if (id == R.id.reorder) {
			// Ignored until details have loaded, since orderInquiryInfo stays null until the cache
			// is parsed or a successful reply arrives.
			if (orderInquiryInfo == null) {
				return true;
			}
			Intent nextScreen = new Intent(this, RepeatOrder.class);
			Bundle data = new Bundle();
			ArrayList<OrderInquiryDetailObject> detailArray = orderInquiryInfo
					.getOrderDetailList();
			// putParcelableArrayList requires the element type to be Parcelable, so
			// OrderInquiryDetailObject implements it.
			data.putParcelableArrayList("detailArray", detailArray);
			nextScreen.putExtras(data);
			startActivityForResult(nextScreen, REPEAT_ORDER);
			return true;
		}
		if (id == R.id.cancelOrder) {
			if (S2kUtility.isNetworkAvailable(this)) {
				cancelOrderConfirmationMessage();
			} else {
				showNoNetworkConnectionAlert();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void cancelOrderConfirmationMessage() {
		// Only the Confirm button sends the request; the negative button just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Order will be canceled, please confirm?")
				.setPositiveButton("Confirm",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel the order
								sendCancelOrderRequest();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// User cancelled the dialog, so just return
							}
						});

		builder.create().show();
	}

	private void sendCancelOrderRequest() {
		// The reply comes back as a "cancelOrder" broadcast handled in MyRequestReceiver; the
		// reason is sent as an empty string.
		Intent wsIntent = new Intent(this, OrderInquiryWebService.class);
		wsIntent.putExtra("requestType", "cancelOrder");
		wsIntent.putExtra("requestURL", serviceURL);
		wsIntent.putExtra("sessionId", sessionId);

		wsIntent.putExtra("company", company);
		wsIntent.putExtra("orderNo", order);
		wsIntent.putExtra("backOrderCode", backOrd);
		wsIntent.putExtra("reason", "");
		wsIntent.putExtra("orderType", orderType);
		startService(wsIntent);
	}

	private void checkUserSyncExist() {
		// When S2kUtility reports true, data is fetched only if a network is available; offline,
		// the views stay empty until a refresh.
		if (S2kUtility.checkUserSyncExist(syncKey, mDb, "getOrderDetails")) {
			if (S2kUtility.isNetworkAvailable(this)) {
				requestForOrderInquiryDetail();
			}
		} else {
			// The cached string is the full reply stored by loadBulkData, so its "order" member
			// holds the object; a JSONException is only printed and leaves the views empty.
			String responseStr = mDb2.getInquiryDetailInfo(syncKey);
			JSONObject jObjectTmp;
			String objectString;
			Gson gson = new Gson();
			try {
				jObjectTmp = new JSONObject(responseStr);
				objectString = jObjectTmp.getString("order");
				orderInquiryInfo = gson.fromJson(objectString,
						OrderInquiryInfo.class);
				// This call must come first: it fills account, which displayOrderSummary reads for
				// the phone bill-to fields.
				displayInquiryDetailInfo(orderInquiryInfo);
				displayOrderDetailList(orderInquiryInfo);
				displayOrderSummary(orderInquiryInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void openDatabases() {
		mDb = new OrderInquiryDb(getBaseContext());
		mDb.open();

		mDb2 = new OrderInquiryDetailDb(getBaseContext());
		mDb2.open();

		productDb = new ProductDb(getBaseContext());
		productDb.open();
		// attachDatabase is called after open, on the same ProductDb handle later used for image
		// lookups in the adapter.
		productDb.attachDatabase();

		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();

		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
	}

	private void closeDatabases() {
		// Each handle is closed only if it was created, so closing still works when onCreate
		// stopped partway.
		if (mDb != null)
			mDb.close();
		if (mDb2 != null)
			mDb2.close();
		if (productDb != null)
			productDb.close();
		if (orderDetailDb != null)
			orderDetailDb.close();

		if (accountDb != null)
			accountDb.close();
	}

	/**
	 * The reply arrives as a "getOrderDetails" broadcast. "Updating..." stays until a successful
	 * reply replaces it with the sync time, or a reply that cannot be read with "Update failed.".
	 */
	private void requestForOrderInquiryDetail() {
		Log.v(LOG_TAG, "Start Order Inquiry Detail Sync");
		statusMsg.setText("Updating... ");
		Intent wsIntent = new Intent(this, OrderInquiryWebService.class);
		// Same session and order key as a cancel, plus customerId and without orderType.
		wsIntent.putExtra("requestType", "getOrderDetails");
		wsIntent.putExtra("requestURL", serviceURL);
		wsIntent.putExtra("sessionId", sessionId);
		wsIntent.putExtra("company", company);
		wsIntent.putExtra("customerId", customerId);
		wsIntent.putExtra("orderNo", order);
		wsIntent.putExtra("backOrderCode", backOrd);
		startService(wsIntent);
	}

	private void viewSetup() {
		// Looks up every view the display methods write to; it must run before any of them.
		statusMsg = (TextView) findViewById(R.id.message);
		orderStatusText = (TextView) findViewById(R.id.status);
		orderStatusText.setText(statusDesc);

		// Remove the unneeded option icon
		ImageButton accountInfoBtn = (ImageButton) findViewById(R.id.accountInfo);
		// INVISIBLE rather than GONE keeps the space of these three unused icons in the layout.
		accountInfoBtn.setVisibility(View.INVISIBLE);
		accountInfoBtn = (ImageButton) findViewById(R.id.flipBillTo);
		accountInfoBtn.setVisibility(View.INVISIBLE);
		accountInfoBtn = (ImageButton) findViewById(R.id.addrChange);
		accountInfoBtn.setVisibility(View.INVISIBLE);

		tabHost = (TabHost) findViewById(R.id.tabHost);
		// A TabHost that is not inside a TabActivity must be set up before tabs can be added.
		tabHost.setup();
		TabHost.TabSpec spec1 = tabHost.newTabSpec("orderDetail");
		spec1.setContent(R.id.detailTab);
		spec1.setIndicator("Order Details");

		TabHost.TabSpec spec2 = tabHost.newTabSpec("orderSummary");
		spec2.setContent(R.id.summaryTab);
		spec2.setIndicator("Order Summary");

		TabHost.TabSpec spec3 = tabHost.newTabSpec("trackInfo");
		spec3.setContent(R.id.trackInfoTab);
		spec3.setIndicator("Tracking Info");

		tabHost.addTab(spec1);
		tabHost.addTab(spec2);
		tabHost.addTab(spec3);

		orderDetailList = (ListView) findViewById(R.id.detailList);
		orderDate = (TextView) findViewById(R.id.OrderDate);
		shipDate = (TextView) findViewById(R.id.shipDate);
		invoiceDate = (TextView) findViewById(R.id.invDate);
		poNumber = (TextView) findViewById(R.id.poNo);
		invoiceNumber = (TextView) findViewById(R.id.invNo);

		material = (TextView) findViewById(R.id.materialCost);
		discount1 = (TextView) findViewById(R.id.discountAmt);
		discount2 = (TextView) findViewById(R.id.discount2Amt);
		discount3 = (TextView) findViewById(R.id.discount3Amt);
		discount1Percent = (TextView) findViewById(R.id.discountPercent);
		discount2Percent = (TextView) findViewById(R.id.discount2Percent);
		discount3Percent = (TextView) findViewById(R.id.discount3Percent);
		handlingCharge = (TextView) findViewById(R.id.handlingCharge);
		freightCharge = (TextView) findViewById(R.id.freight);
		miscCharge = (TextView) findViewById(R.id.miscCharge);
		tax = (TextView) findViewById(R.id.tax);
		orderTotal = (TextView) findViewById(R.id.total);
		orderDeposit = (TextView) findViewById(R.id.deposit);

		specialNote = (TextView) findViewById(R.id.specialNote);
		comment1 = (TextView) findViewById(R.id.comment1);
		comment2 = (TextView) findViewById(R.id.comment2);
		comment3 = (TextView) findViewById(R.id.comment3);
		shipVia = (TextView) findViewById(R.id.shipVia);
		trackingInfo = (TextView) findViewById(R.id.trackInfo);

		emailInvBtn = (Button) findViewById(R.id.emailInvBtn);
		emailInvBtn.setVisibility(View.INVISIBLE);
		// The email button appears only when the trimmed status text equals "Invoiced", ignoring
		// case.
		if (statusDesc.trim().equalsIgnoreCase("Invoiced")) {
			emailInvBtn.setVisibility(View.VISIBLE);
		}
		// bill to fields for phone only
		if (myPreferences.isPhoneDevice()) {
			// These views are looked up only on phones and stay null elsewhere;
			// displayOrderSummary touches them only under the same check.
			bId = (TextView) findViewById(R.id.bId);
			bName = (TextView) findViewById(R.id.bName);
			bAddr1 = (TextView) findViewById(R.id.bAddr1);
			bAddr2 = (TextView) findViewById(R.id.bAddr2);
			bAddr3 = (TextView) findViewById(R.id.bAddr3);

		}

	}

	private void displayInquiryDetailInfo(OrderInquiryInfo orderInquiryInfo) {
		// Shows the time recorded by mDb for this syncKey, so after a reply the sync must be
		// stored before this runs.
		statusMsg.setText("Updated: "
				+ mDb.getUserSyncTime(syncKey, "getOrderDetails"));

		BillTo billto = orderInquiryInfo.getBillTo();
		ShipTo shipto = orderInquiryInfo.getShipTo();
		// Customer fields take the order's bill-to, and ship fields take its ship-to, overwriting
		// what getAccount loaded.
		account.setCustomer(billto.getId());
		account.setCname(billto.getName());
		account.setCaddress1(billto.getAddress1());
		account.setCaddress2(billto.getAddress2());
		account.setCaddress3(billto.getAddress3());
		account.setCcity(billto.getCity());
		account.setCstate(billto.getState());
		account.setCzip(billto.getZip());
		account.setCcountry(billto.getCountry());
		account.setShipto(shipto.getId());
		account.setSname(shipto.getName());
		account.setSaddress1(shipto.getAddress1());
		account.setSaddress2(shipto.getAddress2());
		account.setSaddress3(shipto.getAddress3());
		account.setScity(shipto.getCity());
		account.setSstate(shipto.getState());
		account.setSzip(shipto.getZip());
		account.setScountry(shipto.getCountry());
		Log.v(LOG_TAG, account.getCustomer() + " " + account.getCname());
		displayBillTo();
		displayShipTo();

	}

	private void displayBillTo() {
		// activate the fragment to receive account information
		billtoFragment = (BilltoFragment) getFragmentManager()
				.findFragmentById(R.id.billtoFragment);
		if (billtoFragment != null)
			billtoFragment.setAccountInfo(account, null, false, accountDb);
		billtoFragment.onActivityCreated(null);
	}

	private void displayShipTo() {
		// shipto
		shiptoFragment = (ShiptoFragment) getFragmentManager()
				.findFragmentById(R.id.shiptoFragment);
		// The address-change button in the ship-to fragment is removed with GONE; on phones the
		// flip button is removed as well.
		ImageButton accountInfoBtn = (ImageButton) shiptoFragment.getView()
				.findViewById(R.id.addrChange);
		accountInfoBtn.setVisibility(View.GONE);

		if (shiptoFragment != null)
			shiptoFragment.setAccountInfo(account, false, orderDetailDb);
		shiptoFragment.onActivityCreated(null);

		if (myPreferences.isPhoneDevice()) {
			accountInfoBtn = (ImageButton) shiptoFragment.getView()
					.findViewById(R.id.flipShipTo);
			accountInfoBtn.setVisibility(View.GONE);
		}

	}

	private void displayOrderDetailList(OrderInquiryInfo orderInquiryInfo) {
		// A new adapter over the order's own detail list replaces the old one on every load.
		ArrayList<OrderInquiryDetailObject> row = new ArrayList<OrderInquiryDetailObject>();
		row = orderInquiryInfo.getOrderDetailList();
		arrayAdapter = new MyArrayAdapter(this, R.layout.order_inquiry_detail_row,
				row);
		orderDetailList.setAdapter(arrayAdapter);
	}

	private void displayOrderSummary(OrderInquiryInfo orderInquiryInfo) {
		OrderInquirySummary orderSummary = new OrderInquirySummary();
		orderSummary = orderInquiryInfo.getOrderSummary();
		orderDate.setText(S2kUtility.convertDate(String.valueOf(orderSummary
				.getOrderDate())));

		// A date of 0 means "none": that date view is hidden instead of showing a converted zero.
		if (orderSummary.getShipDate() != 0) {
			shipDate.setText(S2kUtility.convertDate(String.valueOf(orderSummary
					.getShipDate())));
		} else {
			shipDate.setVisibility(View.INVISIBLE);
		}

		if (orderSummary.getInvoiceDate() != 0) {
			invoiceDate.setText(S2kUtility.convertDate(String
					.valueOf(orderSummary.getInvoiceDate())));
		} else {
			invoiceDate.setVisibility(View.INVISIBLE);
		}

		poNumber.setText(orderSummary.getPoNumber());

		// An invoice number of 0 shows as blank text; any other value is shown as a plain number.
		if (orderSummary.getInvoiceNo() == 0) {
			invoiceNumber.setText("");
		} else {
			invoiceNumber.setText(orderSummary.getInvoiceNo() + "");
		}

		RelativeLayout priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);

		// When pricing is hidden, the whole price block is hidden and its fields are left unset.
		if (myPreferences.isHidePricing()) {
			priceLayout.setVisibility(View.GONE);

		} else {
			priceLayout.setVisibility(View.VISIBLE);
			material.setText(df.format(orderSummary.getMaterialTotal()) + "");
			// Percentages are appended as their raw values with "%", while the amounts go through
			// df at two decimals.
			discount1Percent.setText(orderSummary.getDiscountPct1() + "%");
			discount2Percent.setText(orderSummary.getDiscountPct2() + "%");
			discount3Percent.setText(orderSummary.getDiscountPct3() + "%");
			discount1.setText(df.format(orderSummary.getDiscount1()) + "");
			discount2.setText(df.format(orderSummary.getDiscount2()) + "");
			discount3.setText(df.format(orderSummary.getDiscount3()) + "");
			handlingCharge
					.setText(df.format(orderSummary.getHandlingCharge()) + "");
			freightCharge.setText(df.format(orderSummary.getFreight()) + "");
			miscCharge.setText(df.format(orderSummary.getMiscCharge()) + "");
			tax.setText(df.format(orderSummary.getTax()) + "");
			orderTotal.setText(df.format(orderSummary.getOrderTotal()) + "");
			// The deposit is shown underlined in parentheses, for example 25 as "(25.00)"; its
			// view id R.id.deposit is one of the cases in checkButtonClick.
			orderDeposit.setText(Html.fromHtml("<u>("
					+ df.format(orderSummary.getOrderDeposit()) + ")</u>"));
		}

		specialNote.setText(orderSummary.getSpecialInstruction());
		comment1.setText(orderSummary.getComment1());
		comment2.setText(orderSummary.getComment2());
		comment3.setText(orderSummary.getComment3());

		shipVia.setText(orderSummary.getShipVia());
		ArrayList<String> track = new ArrayList<String>();
		track = orderInquiryInfo.getTrackingInfo();
		String trackString = "";
		// Each tracking line is followed by a newline, so ["A", "B"] becomes "A\nB\n".
		for (int i = 0; i < track.size(); i++) {
			trackString = trackString + track.get(i) + "\n";
		}
		trackingInfo.setText(trackString);

		// bill to for phone only
		if (myPreferences.isPhoneDevice()) {
			bId.setText(account.getCustomer());
			bName.setText(account.getCname());
			bAddr1.setText(account.getCaddress1());
			bAddr2.setText(account.getCaddress2());
			// Third line joins city, state, zip and country with single spaces, for example
			// "Springfield IL 62701 US".
			String billcm3 = account.getCcity() + " " + account.getCstate()
					+ " " + account.getCzip() + " " + account.getCcountry();
			bAddr3.setText(billcm3);

		}

	}

	private void showNoNetworkConnectionAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Please check your internet connection.")
				.setPositiveButton("OK", null);
		builder.create().show();
	}

	/**
	 * Click handler shared by the email button, the deposit amount and each row's lot link, chosen
	 * by view id.
	 */
	public void checkButtonClick(View view) {

		switch (view.getId()) {
		case R.id.emailInvBtn:
			// An order number of "0" is rejected with a message instead of opening the email
			// screen.
			if (order.trim().equals("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Invalid order number.").setPositiveButton(
						"OK", null);
				builder.create().show();
			} else {

				// S2kUtility.setAccount runs before EmailInvoice starts, which receives only the
				// order and back-order code.
				S2kUtility.setAccount(this);
				Intent result = new Intent(this, EmailInvoice.class);
				Bundle data = new Bundle();
				data.putString("order", order);
				data.putString("backOrd", backOrd);
				result.putExtras(data);
				startActivityForResult(result, EMAIL_INVOICE);
			}
			break;
		case R.id.deposit:
			// Display Deposit information
			Gson gson = new Gson();
			// The whole loaded order goes to DepositInformation as JSON with infoType "json";
			// before loading, Gson writes "null".
			String orderInqStr = gson.toJson(orderInquiryInfo);

			Intent result = new Intent(this, DepositInformation.class);
			Bundle data = new Bundle();
			data.putString("infoType", "json");
			data.putString("orderInquiryInfoStr", orderInqStr);
			result.putExtras(data);
			startActivityForResult(result, DEPOSIT_INFO);
			break;

		case R.id.lotInfo:
			// Display lot information
			Intent result1 = new Intent(this, LotInformation.class);
			Bundle data1 = new Bundle();

			// The row comes from the tag set in getView; rows without lots have an invisible lot
			// link, so only rows with lots reach here.
			OrderInquiryDetailObject orderInquiryDetailRow = (OrderInquiryDetailObject) view
					.getTag();

			lotsInfoString = new Gson().toJson(orderInquiryDetailRow.getLotList());
			data1.putBoolean("orderInquiryDetail", true);
			data1.putString("lotInfo", lotsInfoString);
			result1.putExtras(data1);
			startActivityForResult(result1, LOT_INFORMATION);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		}

	}

	/**
	 * Renders each detail line either as a comment-only line or as a full item row with price,
	 * quantity, lots and image.
	 */
	public class MyArrayAdapter extends ArrayAdapter<OrderInquiryDetailObject> {

		private ArrayList<OrderInquiryDetailObject> data;

		public MyArrayAdapter(Context context, int textViewResourceId,
				ArrayList<OrderInquiryDetailObject> objects) {
			super(context, textViewResourceId, objects);
			// Keeps its own reference to the same list given to super, and getView reads rows from
			// it.
			this.data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled view is reused; only a missing one is inflated, with attachToRoot false
			// as ListView requires.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.order_inquiry_detail_row, parent,
						false);
			}

			OrderInquiryDetailObject row = data.get(position);

			if (view != null) {

				RelativeLayout detailView = (RelativeLayout) view
						.findViewById(R.id.detail);
				TextView description = (TextView) view
						.findViewById(R.id.description);

				// Comment rows show only the two descriptions joined by a space; because views are
				// recycled, both branches set the visibility of the detail and description views.
				if (row.isComment()) {
					detailView.setVisibility(View.GONE);
					description.setVisibility(View.VISIBLE);
					description.setText(row.getDescription1() + " "
							+ row.getDescription2());
				} else {
					detailView.setVisibility(View.VISIBLE);
					description.setVisibility(View.GONE);
					TextView itemNo = (TextView) view
							.findViewById(R.id.customerItem);
					itemNo.setText(row.getItemNumber());

					TextView discount = (TextView) view
							.findViewById(R.id.discount);
					// Starts INVISIBLE and is shown only for a nonzero discount, as "(10% off $"
					// plus the formatted line price and ")" when the discount is 10.
					discount.setVisibility(View.INVISIBLE);

					if (!(row.getDiscount().doubleValue() == 0.00)) {
						discount.setVisibility(View.VISIBLE);
						discount.setText("(" + row.getDiscount() + "% off $"
								+ priceFormat.format(row.getLinePrice()) + ")");
					}

					TextView desc1 = (TextView) view.findViewById(R.id.desc1);
					desc1.setText(row.getDescription1());

					TextView desc2 = (TextView) view.findViewById(R.id.desc2);
					desc2.setText(row.getDescription2());

					TextView price = (TextView) view.findViewById(R.id.price);
					TextView uom = (TextView) view.findViewById(R.id.uom);
					TextView slash = (TextView) view.findViewById(R.id.slash);
					TextView lineTotal = (TextView) view
							.findViewById(R.id.lineTotal);
					TextView lineTotalTitle = (TextView) view
							.findViewById(R.id.lineTotalText);

					// Hiding pricing hides price, slash, discount and line total; the unit of
					// measure view is not hidden.
					if (myPreferences.isHidePricing()) {
						price.setVisibility(View.INVISIBLE);
						slash.setVisibility(View.INVISIBLE);
						discount.setVisibility(View.INVISIBLE);
						lineTotal.setVisibility(View.GONE);
						lineTotalTitle.setVisibility(View.GONE);
					} else {
						price.setVisibility(View.VISIBLE);
						slash.setVisibility(View.VISIBLE);
						lineTotal.setVisibility(View.VISIBLE);
						lineTotalTitle.setVisibility(View.VISIBLE);
						if (!(row.getDiscount().doubleValue() == 0.00)) {
							discount.setVisibility(View.VISIBLE);
						}
						price.setText("$" + priceFormat.format(row.getPrice()));
						uom.setText(row.getUom());
						lineTotal
								.setText("$" + df.format(row.getExtPrice()));
						// With food pricing and a non-blank pcUOM, the per-catch-weight price and
						// its unit replace the normal price and uom.
						if (foodPrice && !row.getPcUOM().trim().isEmpty()) {
							price.setText("$"
									+ priceFormat.format(row.getPricePcUOM()));
							uom.setText(row.getPcUOM());
						}
					}

					TextView shipQty = (TextView) view
							.findViewById(R.id.shipQty);
					String shipQtyPrint = qtyFormat.format(row.getQtyShip());
					// The same condition appends the catch weight, so a weight of 12.5 in "LB"
					// gives the formatted quantity followed by " @12.50 LB".
					if (foodPrice && !row.getPcUOM().trim().isEmpty()) {
						shipQtyPrint = shipQtyPrint
								+ " @"
								+ df.format(row.getTotalCatchWeight()) + " "
								+ row.getPcUOM();
					}
					shipQty.setText(shipQtyPrint);

					TextView lotInfo = (TextView) view
							.findViewById(R.id.lotInfo);
					String html = "<u>Lot Info</u>";
					lotInfo.setText(Html.fromHtml(html));

					// The row is stored as the tag so checkButtonClick can read its lot list.
					if (row.getLotList().size() > 0) {
						lotInfo.setVisibility(View.VISIBLE);
						lotInfo.setTag(row);
					} else {
						lotInfo.setVisibility(View.INVISIBLE);
					}

					ImageView imageView = (ImageView) view
							.findViewById(R.id.photo);
					if (displayImage) {
						// The product is looked up by company and trimmed item number; its small
						// image name picks the configured image URL, otherwise the URL is built
						// from imageURL, the item number and the suffix.
						Product productInfo = productDb.getInfo(company, row
								.getItemNumber().trim());
						if (!row.getItemNumber().trim().equals("")) {

							String imageFileName;
							if (productInfo.getSmallImage().trim().isEmpty()) {
								imageFileName = imageURL + row.getItemNumber()
										+ smallImageSuffix;
							} else {
								imageFileName = confImageURL
										+ productInfo.getSmallImage();
							}
							Log.v(LOG_TAG, imageFileName);
							ImageLoader.getInstance().displayImage(
									imageFileName, imageView);
						} else {
							// For a blank item number, any pending load is cancelled and the image
							// cleared, so a recycled row does not keep another item's photo.
							ImageLoader.getInstance().cancelDisplayTask(imageView);
							imageView.setImageDrawable(null);
						}
					}

				}

				// Even positions get a light tint and odd positions white, giving alternating row
				// colours.
				if ((position % 2) == 0) {
					view.setBackgroundColor(Color.rgb(247, 248, 253));
				} else {
					view.setBackgroundColor(Color.rgb(255, 255, 255));
				}
			}

			return view;
		}
	}

	/**
	 * Handles replies for details and for cancellation; onReceive runs on the main thread, so it
	 * can update the views directly.
	 */
	private class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType, response;

			requestType = intent.getStringExtra("requestType");
			response = intent.getStringExtra("response");

			if (requestType.trim().equalsIgnoreCase("getOrderDetails")) {
				// An empty reply is ignored and leaves the status text as it was.
				if (!response.trim().equals("")) {

					Gson gson = new Gson();

					try {

						JSONObject jObjectTmp = new JSONObject(response);

						boolean success = jObjectTmp.getBoolean("success");
						// Only a successful reply is parsed, stored under syncKey and recorded for
						// the user; the sync is recorded before the display calls because
						// displayInquiryDetailInfo reads that sync time.
						if (success) {
							Log.v(LOG_TAG, "response string " + response);
							orderInquiryInfo = gson.fromJson(
									jObjectTmp.getString("order"),
									OrderInquiryInfo.class);
							mDb2.loadBulkData(response, syncKey);
							mDb.updateUserSync(myPreferences.getUserId(),
									syncKey, "getOrderDetails", customerId);
							displayInquiryDetailInfo(orderInquiryInfo);
							displayOrderDetailList(orderInquiryInfo);
							displayOrderSummary(orderInquiryInfo);

						}

					} catch (Exception e) {
						Log.e(LOG_TAG, "Order detail update failed", e);
						statusMsg.setText("Update failed.");
					}
				}
			} else if (requestType.trim().equalsIgnoreCase("cancelOrder")) {
				try {
					Log.v(LOG_TAG, "response string is " + response);
					JSONObject jObjectTmp = new JSONObject(response);

					boolean success = jObjectTmp.getBoolean("success");
					// A successful cancel shows nothing; a false flag or an unparseable reply
					// shows the same failure alert.
					if (!success) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								OrderInquiryDetail.this);
						builder.setMessage("Failed to cancel order.")
								.setPositiveButton("OK", null);
						builder.create().show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							OrderInquiryDetail.this);
					builder.setMessage("Failed to cancel order.")
							.setPositiveButton("OK", null);
					builder.create().show();
				}

			}

		}

	}
}
