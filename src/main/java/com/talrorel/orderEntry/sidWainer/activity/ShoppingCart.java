/*
 * Shows the shopping cart for the current company, customer and ship-to, with bill-to and ship-to
 * header fragments, a searchable list of cart lines and a ship-via spinner. Row buttons and taps
 * change quantities, open product detail or open catch weight; each add is priced locally, stored
 * through OrderDetailDb and sent to MyWebService for a price check. Checkout either reprices
 * offline (quantity totals per div and div/cls) or starts an online reprice and waits for
 * MyRequestReceiver. Screens started for a result report back to onActivityResult, which either
 * refreshes the list or finishes with the child's extras once an order completes. The database
 * helpers stay open from onCreate until onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.ItemPrice;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderCartonDb;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderTempDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.PromoBuyProductDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.SalesDetailListDb;
import com.talrorel.orderEntry.sidWainer.util.ShipViaDb;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Acts as its own search-view query and close listener and its own gesture listener; only the
 * single-tap callback does any work, turning a tap on a row into a product detail request.
 */
public class ShoppingCart extends TrackedActivity implements SearchView.OnQueryTextListener, SearchView.OnCloseListener,
		GestureDetector.OnGestureListener {

	private static final String LOG_TAG = "ShoppingCart";

	private SearchView search;
	private TextView empty;
	private ListView productList;
	private TextView itemCount;
	/**
	 * Replaced by a new adapter on each displayProducts call rather than re-queried in place.
	 */
	private MyCursorAdapter products;
	private OrderDetailDb orderDetailDb;
	private ProgressDialog progress;

	private MyPreferences myPreferences;
	private MyRequestReceiver myWebRequestReceiver;

	/**
	 * Two decimals with HALF_UP rounding (set in onCreate), so 0.125 formats as "0.13".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	private RelativeLayout billShip;
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment;
	private Animation slideOutRight;
	private Animation slideInRight;

	private Animation deleteOutRight;
	private Animation deleteOutLeft;

	private String customerId;
	private String company;
	private String shiptoId;

	/**
	 * Loaded in getPreferences during onCreate and loaded again on every onResume; most pricing,
	 * menu and display decisions read it.
	 */
	private Account account = null;
	private OrderHeaderDb orderHeaderDb;
	private OrderHeaderTempDb orderHeaderTempDb;
	private ProductDb productDb;
	private ShipViaDb shipViaDb;
	private SalesDetailListDb salesDetailListDb;
	private PromoBuyProductDb promoBuyProductDb;
	private OrderCartonDb catchWeightDb;
	private AccountDb mDb;

	private Spinner shipViaSpinner;
	private SimpleCursorAdapter shipViaAdapter;
	private TextView shipViaText;

	/**
	 * Passed to every ProductDb.getPrice call in this class.
	 */
	private boolean priceByLoc;
	/**
	 * Handed to orderDetailDb.addToCart as its last argument.
	 */
	private boolean addToShoppingCart;
	/**
	 * True only when the orderVerification resource reads "True" in any case; combined with the
	 * truck location it picks the menu and silences reprice replies.
	 */
	private boolean orderVerification;
	/**
	 * Set in onCreate and onResume and cleared in onPause; the receiver uses it to defer or drop
	 * replies.
	 */
	private boolean isActivityActive;
	/**
	 * First visible row saved by displayShoppingCart so the list returns to the same place after
	 * reloading.
	 */
	private int listPosition;
	/**
	 * Cursor behind the current adapter; displayProducts closes it once a different cursor
	 * replaces it.
	 */
	private Cursor cartCursor;
	/**
	 * A cartReprice reply that came in while paused; onResume replays it and clears it.
	 */
	private Intent pendingReprice;

	private String sessionId = "";
	private String serviceUrl;
	/**
	 * Read from a resource; "False" reprices offline at checkout, "True" makes online failure an
	 * error, "Optional" lets the user go on offline after a failure.
	 */
	private String verifyPrice = "";
	/**
	 * Broadcast action the receiver listens for, read from the serviceResponse string resource in
	 * onCreate.
	 */
	private String PROCESS_RESPONSE = "";
	private boolean keyboardVisible = false;
	/**
	 * When true, the summary totals in the header fragments are refreshed on resume and after each
	 * add.
	 */
	private boolean displaySummary = true;
	/**
	 * Passed to the image loader's PauseOnScrollListener so image loading pauses during scroll and
	 * fling.
	 */
	private boolean pauseOnScroll = true;
	private boolean pauseOnFling = true;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
	 * screen returned.
	 */
	private static final int ORDER_SUMMARY = 1;
	private static final int PRODUCT_DETAIL = 2;
	private static final int ORDER_VERIFICATION = 3;
	private static final int PROMO_ITEM = 4;
	private static final int CATCH_WEIGHT = 5;
	private static final int PRINT_JOB = 6;

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Insertion-ordered totals keyed by div and by "div/cls", rebuilt by offlineCartReprice and
	 * handed to the price lookup.
	 */
	private LinkedHashMap<String, Double> quantityMap = new LinkedHashMap<String, Double>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: databases open before getPreferences, which loads the account
		// through mDb, and the account must exist before the bill-to, ship-to, product and
		// ship-via displays read it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart);

		// A boolean resource locks the screen to portrait on configurations that set it.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		@SuppressWarnings("deprecation")
		ActionBar actionBar = getActionBar();
		// The up arrow reaches onOptionsItemSelected as android.R.id.home, which finishes the
		// activity.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.shopping_cart_title);

		df.setRoundingMode(RoundingMode.HALF_UP);

		this.isActivityActive = true;

		// Check if order verification screen is enabled: True or False
		orderVerification = (getResources().getString(R.string.orderVerification).equalsIgnoreCase("True"))
				? true
				: false;

		// Kept as the raw resource text; it is compared to "False", "True" and "Optional" later.
		verifyPrice = getResources().getString(R.string.verifyPrice);

		billShip = (RelativeLayout) this.findViewById(R.id.billShip);

		// instantiate animations
		createAnimations();

		productList = (ListView) this.findViewById(R.id.productList);
		// This listener is replaced by the anonymous one set just after, which forwards every
		// scroll event to it so image pausing still works.
		final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
				pauseOnScroll, pauseOnFling);
		productList.setOnScrollListener(listener);

		// hide the soft keyboard while the list scrolls
		productList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(view, scrollState);
				// Any drag or fling hides the soft keyboard; the idle state leaves it alone.
				if (scrollState != SCROLL_STATE_IDLE) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

					// getCurrentFocus can be null when no view has focus, and the window token is
					// taken from it.
					if (getCurrentFocus() != null) {
						inputManager.hideSoftInputFromWindow(
								ShoppingCart.this.getCurrentFocus().getWindowToken(), 0);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		// capture touch events to detect a tap on a list row
		final GestureDetector detector = new GestureDetector(this, this);
		productList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Feeds the gesture detector so onSingleTapUp sees taps on rows.
				detector.onTouchEvent(event);
				// Returning false leaves the event to the ListView, so scrolling and row button
				// clicks keep working.
				return false;
			}
		});

		// Open database connection
		this.openDatabases();

		// Get preference and setting
		getPreferences(this);

		// Register receiver
		PROCESS_RESPONSE = this.getBaseContext().getResources()
				.getString(R.string.serviceResponse);
		// The DEFAULT category must be on the broadcast intents for this filter to match them.
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		myWebRequestReceiver = new MyRequestReceiver();
		// Not exported, so only broadcasts from this app reach the receiver; it is unregistered in
		// onDestroy.
		ContextCompat.registerReceiver(this, myWebRequestReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		search = (SearchView) findViewById(R.id.search);
		// Connects the search view to this activity's searchable configuration; text changes still
		// arrive through the listener set next.
		search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		search.setIconifiedByDefault(true);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);

		empty = (TextView) findViewById(R.id.emptyListElem);
		itemCount = (TextView) findViewById(R.id.itemCount);

		// Filling the list with an empty filter shows the whole cart.
		displayBillto();
		displayShipto();
		displayProducts("");

		// For the RouteSales app type the ship-via spinner and label are hidden, but
		// displayShippingMethod still fills the spinner, so code that reads the selected ship via
		// still finds a row.
		if (S2kUtility.getAppType(this).equals("RouteSales")) {
			shipViaSpinner = (Spinner) findViewById(R.id.shipMethodSpinner);
			shipViaText = (TextView) findViewById(R.id.shipMethodText);
			shipViaText.setVisibility(View.GONE);
			shipViaSpinner.setVisibility(View.GONE);
		}
		displayShippingMethod();
	}

	/**
	 * Each helper is opened once here and closed in onDestroy; every query in this class relies on
	 * them being open.
	 */
	private void openDatabases() {

		mDb = new AccountDb(getBaseContext());
		mDb.open();

		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();

		orderHeaderDb = new OrderHeaderDb(getBaseContext());
		orderHeaderDb.open();

		productDb = new ProductDb(getBaseContext());
		productDb.open();
		// Called only on the product database, after open.
		productDb.attachDatabase();

		orderHeaderTempDb = new OrderHeaderTempDb(getBaseContext());
		orderHeaderTempDb.open();

		shipViaDb = new ShipViaDb(getBaseContext());
		shipViaDb.open();

		salesDetailListDb = new SalesDetailListDb(getBaseContext());
		salesDetailListDb.open();

		promoBuyProductDb = new PromoBuyProductDb(getBaseContext());
		promoBuyProductDb.open();

		catchWeightDb = new OrderCartonDb(getBaseContext());
		catchWeightDb.open();
	}

	/**
	 * Each keystroke reloads the list with a trailing "*", so "ab" becomes "ab*"; clearing the
	 * field gives "*", which displayProducts treats as no filter.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		displayProducts((newText + "*"));

		// Returning false lets the search view keep its default handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		displayProducts(query + "*");

		return false;
	}

	/**
	 * Closing the search view shows the whole cart again.
	 */
	@Override
	public boolean onClose() {
		displayProducts("");
		return false;
	}

	// ****************** Start of button click
	public void checkButtonClick(View v) {

		// Handles the cart-wide delete button and the per-row plus, minus and catch weight
		// buttons, told apart by view id.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		int id = v.getId();

		// The row's OrderDetail is kept as the tag of the button's grandparent view, which the
		// plus, minus and catch weight branches cast back.
		View parentLayout = (View) v.getParent().getParent();

		// Emptying asks for confirmation first; Yes deletes the cart lines and the temporary
		// header for this company, customer and ship-to, then closes the screen.
		if (id == R.id.deleteCart) {

			// набрать сообщение
			alertDialogBuilder
					.setMessage("You are about to empty your shopping cart, are you sure?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									orderDetailDb.emptyCart(
											account.getCompany(),
											account.getCustomer(),
											account.getShipto());

									orderHeaderTempDb.deleteTempHeader(
											account.getCompany(),
											account.getCustomer(),
											account.getShipto());
									// Finishes without setting a result, so the caller receives
									// the default result code.
									finish();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});

			alertDialogBuilder.create().show();

		} else if (id == R.id.plusBtn) {
			// An allowReturn of "Y" sends both plus and minus to the catch weight screen instead
			// of changing the quantity directly.
			OrderDetail detail = (OrderDetail) parentLayout.getTag();

			if (detail.getAllowReturn().equals("Y")) {
				// record has the catch weight

				goToCatchWeightScreen(detail);

			} else {
				// A quantity of "1" or "-1" is a delta; quickAddToCart lets OrderDetailDb turn it
				// into the new cart quantity.
				detail.setQuantity("1");
				quickAddToCart(detail);
			}

		} else if (id == R.id.minusBtn) {
			OrderDetail detail = (OrderDetail) parentLayout.getTag();

			if (detail.getAllowReturn().equals("Y")) {
				// record has the catch weight

				goToCatchWeightScreen(detail);

			} else {
				detail.setQuantity("-1");
				quickAddToCart(detail);
			}
		} else if (id == R.id.catchWeightInfoBtn) {

			// The info button opens catch weight for any row, whatever its allowReturn value.
			OrderDetail detail = (OrderDetail) parentLayout.getTag();

			goToCatchWeightScreen(detail);
		}
	}

	/**
	 * Fills company and customer, prices the line locally for a quantity of one, and opens
	 * CatchWeight with it; a RESULT_OK reply reloads the list in onActivityResult.
	 */
	private void goToCatchWeightScreen(OrderDetail detail) {
		// set other value not from order Item Screen
		detail.setCompany(this.company);
		detail.setCustomer(this.customerId);

		// Check the price offline
		OrderDetail offlineDetail = checkOffLinePrice(detail);

		Intent myIntent = new Intent(this, CatchWeight.class);

		Bundle detailBundle = new Bundle();

		detailBundle.putParcelable("orderDetail", offlineDetail);

		myIntent.putExtras(detailBundle);
		// The catch weight result comes back under CATCH_WEIGHT.
		this.startActivityForResult(myIntent, CATCH_WEIGHT);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Asks OrderDetailDb for the quantity the cart should end with and passes that line to
	 * addToCart for pricing, storing and the online check.
	 */
	private void quickAddToCart(OrderDetail detail) {
		// set other value not from order Item Screen
		detail.setCompany(this.company);
		detail.setCustomer(this.customerId);
		OrderDetail cartDetail;

		if (detail.isOverridePriceFlag()) {
			// if override price flag, do not add up to current quantity
			cartDetail = orderDetailDb.getAddToCartOverridePriceQuantity(detail);
		} else {

			// For lines without an override price the database works out the quantity from the
			// row's delta and what the cart already holds.
			cartDetail = orderDetailDb.getAddToCartOrderQuantity(detail);
		}

		this.addToCart(cartDetail);
	}

	/**
	 * Prices the line through ProductDb for a quantity of "1" and scales price and line price by
	 * the line's UOM conversion; a base price of 2.50 with a conversion of 12 becomes 30.00.
	 * Discount and unit price stay unscaled. The same object is changed and returned.
	 */
	private OrderDetail checkOffLinePrice(OrderDetail orderDetail) {
		ItemPrice priceItem = productDb.getPrice(account, orderDetail, "1",
				priceByLoc);

		orderDetail.setPrice(priceItem.getPrice() * orderDetail.getUomCnv());
		orderDetail.setLinePrice(priceItem.getLinePrice()
				* orderDetail.getUomCnv());
		orderDetail.setLineDiscount(priceItem.getLineDiscount());
		orderDetail.setUnitPrice(priceItem.getUnitPrice());

		orderDetail.setPriceSource(priceItem.getPriceSource());
		orderDetail.setPriceCode(priceItem.getPriceCode());
		orderDetail.setPromoExpireDate(priceItem.getPromoExpireDate());

		return orderDetail;
	}

	/**
	 * Order summary, verification and promo screens return an "OrderComplete" status through
	 * RESULT_OK; this screen then finishes with their extras so its own caller sees the completed
	 * order.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		switch (requestCode) {

		case ORDER_SUMMARY:
			if (resultCode == RESULT_OK) {
				Bundle extras = intent.getExtras();

				// A RESULT_OK without extras or without a statusCode string would throw here, so
				// those screens must always supply it.
				if (extras.getString("statusCode").trim()
						.equals("OrderComplete")) {

					Intent returnIntent = new Intent();
					returnIntent.putExtras(extras);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
			break;

		// Product detail may have changed the line, so the list reloads at the same scroll
		// position.
		case PRODUCT_DETAIL:
			if (resultCode == RESULT_OK) {
				// refresh after the product detail screen returns OK
				displayShoppingCart();
			}
			break;

		case ORDER_VERIFICATION:

			// refresh if user use back button or up button
			if (resultCode == RESULT_OK) {
				Bundle extras = intent.getExtras();

				if (extras.getString("statusCode").trim()
						.equals("OrderComplete")) {

					Intent returnIntent = new Intent();
					returnIntent.putExtras(extras);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			} else {
				// Any result other than OK from verification, such as leaving with back, reloads
				// the cart.
				displayShoppingCart();
			}
			break;

		case PROMO_ITEM:
			if (resultCode == RESULT_OK) {
				Bundle extras = intent.getExtras();
				if (extras.getString("statusCode").trim()
						.equals("OrderComplete")) {
					Intent returnIntent = new Intent();
					returnIntent.putExtras(extras);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
			break;

		// Catch weight reloads the full list and drops the current search filter, unlike the other
		// refreshes. A print job result has no case and does nothing.
		case CATCH_WEIGHT:
			if (resultCode == RESULT_OK) {
				// re-display shopping cart due to the caton has been updated
				displayProducts("");
			}
			break;
		}
	}

	/**
	 * Reloads the account from storage each time the screen returns to the front, updates both
	 * header fragments, reloads the list, then handles any reprice reply held while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		this.isActivityActive = true;

		account = S2kUtility.getAccount(this, mDb);

		// Display Shipto
		if (account.getOverrideName() != null) {
			// The ship-to fragment is updated only when the override name is not null; an empty
			// name means no override.
			boolean hasOverrise = (account.getOverrideName().isEmpty()) == false;
			shiptoFragment.updateAccountInfo(account, hasOverrise);
		}

		// Display billto name
		if (displaySummary) {
			billtoFragment.displayOrderSummaryInfo();
		}

		// The bill-to override name is read without a null check, so the account must always
		// supply it.
		boolean hasOverrise = (account.getoBillToName().isEmpty()) == false;
		billtoFragment.updateAccountInfo(account, hasOverrise);

		displayShoppingCart();

		if (pendingReprice != null) {
			Intent reply = pendingReprice;
			// Cleared before replaying so the same reply cannot be handled twice; isActivityActive
			// is already true, so onReceive acts on it instead of holding it again.
			pendingReprice = null;
			myWebRequestReceiver.onReceive(this, reply);
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// Matches the registration in onCreate; each helper is closed only if it was created.
		unregisterReceiver(myWebRequestReceiver);

		if (mDb != null)
			mDb.close();
		if (orderDetailDb != null)
			orderDetailDb.close();
		if (orderHeaderDb != null)
			orderHeaderDb.close();
		if (productDb != null)
			productDb.close();
		if (orderHeaderTempDb != null)
			orderHeaderTempDb.close();
		if (shipViaDb != null)
			shipViaDb.close();
		if (salesDetailListDb != null)
			salesDetailListDb.close();
		if (promoBuyProductDb != null)
			promoBuyProductDb.close();
		if (catchWeightDb != null)
			catchWeightDb.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(LOG_TAG, "here on pause");
		// Replies arriving from now on are held or ignored by the receiver until onResume.
		this.isActivityActive = false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The account location is compared to the truck location from preferences, ignoring case,
		// after trimming the preference.
		boolean isTruckLocation = myPreferences.getTruckLocation().trim()
				.equalsIgnoreCase(account.getLocation());

		// Enable order verification and if is truck location
		if (orderVerification && isTruckLocation) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.shopping_cart_verification, menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.shopping_cart, menu);
		}

		// Determine if the printer is enable
		if (!getResources().getString(R.string.allowPrint).trim()
				.equalsIgnoreCase("True")) {
			// Printing is offered only when the allowPrint resource reads "True"; both menu
			// layouts must contain the print item.
			menu.findItem(R.id.print).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;
		int id = item.getItemId();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Checkout stops at once with a dialog when the summary counts no lines.
		if (id == R.id.checkout) {

			// Check if cart is empty
			if (S2kUtility.getSummaryInfo(this, account, orderDetailDb).getLineCount() <= 0) {
				builder.setMessage("Your Shopping cart is Empty, cannot process order!").setPositiveButton("OK", null);
				builder.create().show();
				return true;
			}

			// Promo-eligible items are collected before any repricing, from the cart lines as they
			// stand now.
			ArrayList<OrderDetail> promoList = getPromoItemArray();

			// Decided to reprice this time
			if (this.verifyPrice.equalsIgnoreCase("False")) {
				// Reprice using offline way
				offlineCartReprice();

				// The offline reprice has already written new prices to the database; this shows
				// them before moving on.
				displayShoppingCart();

				// Promo buy item like Buy 2 get $ off
				if (promoList.size() <= 0) {
					// Without promo items the offline path goes straight to the order summary;
					// otherwise the promo screen comes first.
					displayOrderSummary();
				} else {
					goToPromotionItems(promoList);
				}
			}
			// Reprice online
			else {
				// Online repricing starts only when there are no promo items; the summary then
				// opens from the receiver once the reply is true.
				if (promoList.size() <= 0) {
					onlineCartReprice();
				} else {
					// Promo buy item bring them into Promo buy item screen
					goToPromotionItems(promoList);
				}
			}

			result = true;

		} else if (id == R.id.verifyOrder) {

			Intent myIntent = new Intent(this, OrderVerification.class);
			Bundle detailBundle = new Bundle();

			// use ship via code, so that other page do not need to query the
			// database

			String shipVia = "";
			// Reads the "code" column of the selected ship-via row so the verification screen gets
			// the code directly.
			Cursor selectedRow = (Cursor) shipViaAdapter.getItem(shipViaSpinner
					.getSelectedItemPosition());
			shipVia = selectedRow.getString(selectedRow
					.getColumnIndexOrThrow("code"));

			detailBundle.putString("shipViaCode", shipVia);

			myIntent.putExtras(detailBundle);
			this.startActivityForResult(myIntent, ORDER_VERIFICATION);

			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

			result = true;
		}

		else if (id == android.R.id.home) {
			finish();
			result = true;
		}
		
		else if (id == R.id.print) {

			Bundle dataBundle = new Bundle();
			// The printer screen is told to print a packing slip; its result returns under
			// PRINT_JOB.
			dataBundle.putString("jobType", "PackingSlip");

			Intent intent = new Intent(this, ZebraPrinterActivity.class);
			intent.putExtras(dataBundle);

			this.startActivityForResult(intent, PRINT_JOB);

			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

			result = true;
		}

		else {
			// Items this screen does not know are left to the base class.
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Finds the bill-to fragment, shows its address-change button only for the default account
	 * when account creation is allowed, and hands it the account and cart database.
	 */
	private void displayBillto() {

		billtoFragment = (BilltoFragment) getFragmentManager()
				.findFragmentById(R.id.billtoFragment);

		View view = billtoFragment.getView();

		ImageButton addrChangeBtn = (ImageButton) view
				.findViewById(R.id.addrChange);

		// User not able to change address if the account is not allow to
		// changed
		// or account is not in the default setting
		addrChangeBtn.setVisibility(View.GONE);

		// Compares the default account from preferences with the account's customer, ignoring
		// case.
		if (myPreferences.getDefaultAccount().equalsIgnoreCase(
				account.getCustomer())
				&& myPreferences.isCreateAccount()) {
			addrChangeBtn.setVisibility(View.VISIBLE);
		}

		// The fragment's view is already used above, so the fragment must be present in the
		// layout.
		if (billtoFragment != null) {
			billtoFragment.setAccountInfo(account, orderDetailDb,
					displaySummary, mDb);
		}
	}

	/**
	 * Finds the ship-to fragment and sets it up by device type and pricing; transfer accounts only
	 * hide a divider and leave the fragment unset.
	 */
	private void displayShipto() {
		shiptoFragment = (ShiptoFragment) getFragmentManager()
				.findFragmentById(R.id.shiptoFragment);

		// Without a ship-to fragment in the layout nothing is set up.
		if (shiptoFragment == null) {
			return;
		}

		// Set Transfer component
		if (account.isCreateTransfer()) {
			View dividerView = this.findViewById(R.id.divider2);
			dividerView.setVisibility(View.GONE);
		} else {

			// On phones the second argument is true only when pricing is shown; when pricing is
			// hidden the flip button is also hidden. Other devices always pass false.
			if (myPreferences.isPhoneDevice()) {

				if (myPreferences.isHidePricing()) {

					shiptoFragment.setAccountInfo(account, false, orderDetailDb);

					ImageButton flipShipto = (ImageButton) shiptoFragment
							.getView().findViewById(R.id.flipShipTo);
					flipShipto.setVisibility(View.GONE);
				} else {

					shiptoFragment.setAccountInfo(account, true, orderDetailDb);
				}
			} else {

				shiptoFragment.setAccountInfo(account, false, orderDetailDb);
			}
		}
	}

	/**
	 * Fills the ship-via spinner from ShipViaDb and selects the account's ship via. Checkout and
	 * order verification read the "code" of the selected row through shipViaAdapter.
	 */
	private void displayShippingMethod() {
		shipViaSpinner = (Spinner) findViewById(R.id.shipMethodSpinner);
		shipViaText = (TextView) findViewById(R.id.shipMethodText);

		Cursor cursor = shipViaDb.getAll();
		shipViaAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor,
				new String[] { ShipViaDb.KEY_DESC }, new int[] { android.R.id.text1 }, 0);
		shipViaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		shipViaSpinner.setAdapter(shipViaAdapter);

		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				// i follows the cursor position, which matches the spinner position because the
				// adapter wraps the same cursor. Codes are compared trimmed and ignoring case; the
				// first match is selected, and with no match the spinner keeps its default
				// selection.
				if (cursor.getString(cursor.getColumnIndexOrThrow(ShipViaDb.KEY_CODE)).trim()
						.equalsIgnoreCase(account.getShipVia().trim())) {
					shipViaSpinner.setSelection(i);
					break;
				}
				i = i + 1;
			} while (cursor.moveToNext());
		}
	}

	/**
	 * Reloads cart lines for the account with an optional filter, swaps in a new adapter, and
	 * updates the item count; also the common path behind every refresh.
	 */
	private void displayProducts(String filterText) {

		// A filter of only "*" is what an empty search produces, so it means no filter.
		if (filterText.trim().equalsIgnoreCase("*")) {
			filterText = "";
		}

		// The empty-list text depends on the filter: the empty-cart message for no filter, a
		// no-match message otherwise.
		if (filterText.trim().equals("")) {
			empty.setText(R.string.empty_shoppingcartlist);
		} else {
			empty.setText("Product matching search criteria not found!");
		}

		Cursor rowsCursor;

		// The fourth getItems argument is true only when preferences ask for "Group by Category";
		// the other flags are the same in both calls.
		if (myPreferences.getShoppingCartProductDisplaySeq().trim()
				.equalsIgnoreCase("Group by Category")) {

			rowsCursor = orderDetailDb
					.getItems(account, filterText, "", true, true, true);
		} else {

			rowsCursor = orderDetailDb
					.getItems(account, filterText, "", false, true, true);
		}

		// The adapter registers a content observer and takes the account and order databases; it
		// is built anew for every filter.
		this.products = new MyCursorAdapter(this, rowsCursor,
				SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, mDb, orderDetailDb, null, true, false);

		productList.setAdapter(products);
		productList.setEmptyView(empty);
		products.notifyDataSetChanged();

		// The old cursor is closed only after the list has been given the new adapter, so the list
		// never holds a closed cursor.
		if (cartCursor != null && cartCursor != rowsCursor) {
			cartCursor.close();
		}
		cartCursor = rowsCursor;

		this.displayItemCount(rowsCursor);
	}

	/**
	 * Counts the rows whose item number is not blank and shows "(1 Item)" or "(n Items)"; with no
	 * rows it shows "(0 Item)".
	 */
	private void displayItemCount(Cursor rowsCursor) {
		int count = 0;

		if (rowsCursor.getCount() > 0) {

			if (rowsCursor.moveToFirst()) {

				do {

					OrderDetail detail;

					detail = orderDetailDb.getDetail(rowsCursor);
					// Rows with a blank item number are skipped; three rows with one blank item
					// number show "(2 Items)".
					if (detail.getItemNumber().trim().equals("") == false) {
						count++;
					}

				} while (rowsCursor.moveToNext());

				// If the cursor has rows but none of them has an item number, count stays 0 and
				// the label keeps its previous text.
				if (count == 1) {
					itemCount.setText("(" + count + " Item)");
				} else if (count > 1) {
					itemCount.setText("(" + count + " Items)");
				}
			}
		}else{
			itemCount.setText("(0 Item)");
		}
	}

	/**
	 * Watches every layout pass of the root view and slides the bill/ship header out when the soft
	 * keyboard appears and back in when it goes.
	 */
	private void checkSoftKeyboard() {

		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// A root view 200 pixels or more taller than the activity root is taken as
						// a shown keyboard; a 650-pixel gap counts, a 150-pixel gap does not.
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						if (heightDiff > 200) {
							if (!keyboardVisible) {
								Log.v(LOG_TAG, "keyboard visible" + heightDiff);
								keyboardVisible = true;

								// The header's slide-out listener sets it to GONE when the
								// animation ends, which is why it is made visible again before
								// sliding back in.
								billShip.startAnimation(slideOutRight);
							}
						} else if (keyboardVisible) {
							Log.v(LOG_TAG, "keyboard hidden" + heightDiff);
							keyboardVisible = false;
							billShip.setVisibility(View.VISIBLE);
							billShip.startAnimation(slideInRight);
						}
					}
				});
	}

	/**
	 * Asks MyWebService to reprice the whole cart online and shows a progress dialog; the reply
	 * comes back as a broadcast and MyRequestReceiver decides what happens next.
	 */
	private void onlineCartReprice() {

		Log.v(LOG_TAG, "Real time Reprice");
		
		// Clears the stored tax amount before the new reprice.
		myPreferences.setTaxAmount("");

		Gson gson = new Gson();

		Intent myIntent = new Intent(this, MyWebService.class);

		myIntent.putExtra("requestType", "cartReprice");
		myIntent.putExtra("requestURL", this.serviceUrl);
		myIntent.putExtra("sessionId", this.sessionId);
		myIntent.putExtra("company", this.company);
		myIntent.putExtra("customerId", this.customerId);
		myIntent.putExtra("shiptoId", this.shiptoId);

		String shipToAddress = gson
				.toJson(S2kUtility.getShipToAddress(this.account));
		// The ship-to address travels as Gson JSON, and the order discount as a string.
		myIntent.putExtra("discountPct", String.valueOf(this.account.getOrdDiscount()));
		myIntent.putExtra("location", this.account.getLocation());
		myIntent.putExtra("shiptoAddress", shipToAddress);

		// Uses the code of the selected ship-via row when the spinner has rows, otherwise the
		// account's ship via trimmed.
		if (shipViaAdapter != null && shipViaAdapter.getCount() > 0) {
			Cursor selectedRow = (Cursor) shipViaAdapter.getItem(shipViaSpinner
					.getSelectedItemPosition());
			myIntent.putExtra("shipVia",
					selectedRow.getString(selectedRow
							.getColumnIndexOrThrow("code")));
		} else {
			myIntent.putExtra("shipVia", this.account.getShipVia().trim());
		}
		
		this.startService(myIntent);

		// Not cancelable; only the receiver dismisses it, and while it shows a paused screen holds
		// the reply instead of dropping it.
		progress = ProgressDialog.show(this, null,
				"Please wait while we verify online price ...", true);

		// show the progress dialog at top of the screen
		progress.getWindow().setGravity(Gravity.TOP);
	}

	/**
	 * Reprices every line of the current order without the network, in two passes: first
	 * quantities are totalled per div and per div/cls, then each line is priced with those totals
	 * and scaled to its UOM. The updated list is written back through OrderDetailDb.
	 */
	private void offlineCartReprice() {

		// Cleared first so totals from an earlier checkout do not carry over.
		this.quantityMap.clear();
		ArrayList<OrderDetail> orderList = new ArrayList<OrderDetail>();

		// Create Hash map with total quantity for DIV or DIV + CLS
		orderList = this.orderHeaderDb.getOrderDetails(this.company,
				this.customerId, this.shiptoId, "", "", false);

		for (OrderDetail record : orderList) {

			Product product;
			product = productDb
					.getInfo(record.getCompany().trim(), record.getItemNumber()
							.trim());

			// Div, class and UOM list come from the product record, since the stored order lines
			// do not carry them for this use.
			record.setDiv(product.getDiv().trim());
			record.setCls(product.getCls().trim());

			record.setUomList(product.getUomList());

			String divVal = record.getDiv();
			// Each line adds its quantity under two keys; lines with div "A" and class "B" qty 2
			// and div "A" and class "C" qty 3 give "A"=5, "A/B"=2 and "A/C"=3.
			String divClsVal = record.getDiv() + "/" + record.getCls();

			// A missing key starts at 0; quantities are parsed with Double.valueOf, so a
			// non-numeric quantity throws NumberFormatException.
			Double divQty = (this.quantityMap.get(divVal) == null) ? 0
					: this.quantityMap.get(divVal);
			this.quantityMap.put(divVal,
					(new Double(divQty) + Double.valueOf(record.getQuantity())));

			Double divClsQty = (this.quantityMap.get(divClsVal) == null) ? 0
					: this.quantityMap.get(divClsVal);
			this.quantityMap.put(
					divClsVal,
					(new Double(divClsQty) + Double.valueOf(record
							.getQuantity())));
		}

		// Replace quantity back for each line
		for (OrderDetail record : orderList) {

			// Prices each line with its own quantity plus the group totals from the first pass;
			// ProductDb returns base-UOM prices.
			ItemPrice priceItem = productDb.getPrice(account, record, record
					.getQuantity().trim(), priceByLoc, this.quantityMap);

			// Original Price in DB base UOM
			record.setPrice(priceItem.getPrice());
			record.setLinePrice(priceItem.getLinePrice());
			record.setLineDiscount(priceItem.getLineDiscount());

			// take care of the UOM
			double uomCnvt = getSelectedUomCnvFactor(record.getUom(),
					record.getUomList());

			// A base price of 1.50 for a UOM with a conversion factor of 24 becomes 36.00; when
			// the line's UOM is not in the list the factor is 0, so price and line price become 0.
			double newPrice = record.getPrice() * uomCnvt;
			double newLinePrice = record.getLinePrice() * uomCnvt;

			// Update the new Price and new Line Price
			record.setPrice(newPrice);
			record.setLinePrice(newLinePrice);
		}

		// Update order list in shopping cart
		this.orderDetailDb.offlineCartReprice(orderList);
	}

	/**
	 * Returns the conversion factor of the first UOM in the list whose name equals the selected
	 * UOM ignoring case, or 0 when none does.
	 */
	private double getSelectedUomCnvFactor(String selectedUOM,
			ArrayList<ProductUOM> uomList) {
		// Get the conv factor of selected UOM
		double cnvFactor = 0;

		for (ProductUOM record : uomList) {

			if (selectedUOM.equalsIgnoreCase(record.getUom())) {
				cnvFactor = record.getCnvFactor();
				break;
			}
		}

		return cnvFactor;
	}

	/**
	 * Creates the preference helper and copies the service URL, session, company, customer and
	 * ship-to into fields that the web requests and offline reprice use.
	 */
	private void getPreferences(Context context) {

		myPreferences = new MyPreferences(context);
		
		// Clears the stored tax amount each time the screen is created.
		myPreferences.setTaxAmount("");
		
		this.serviceUrl = myPreferences.getServiceUrl();
		this.sessionId = myPreferences.getSessionId();
		this.company = myPreferences.getCompany();
		this.customerId = myPreferences.getCustomerId();
		this.shiptoId = myPreferences.getShiptoId();

		// Needs mDb open, which is why openDatabases runs before this in onCreate.
		this.account = S2kUtility.getAccount(context, mDb);
		// Reads the location-pricing flag from company info, so company info must be present in
		// preferences.
		this.priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();
		this.addToShoppingCart = myPreferences.isAddToShoppingCart();
	}

	/**
	 * Reloads the list with the current search text, then scrolls back to the row that was first
	 * visible.
	 */
	private void displayShoppingCart() {

		this.listPosition = productList.getFirstVisiblePosition();
		// The trailing "*" matches what the search listeners pass, so an empty query again becomes
		// no filter.
		displayProducts(search.getQuery() + "*");
		// Position 0 from the top, so the saved row ends up flush with the top edge.
		productList.setSelectionFromTop(this.listPosition, 0);
	}

	/**
	 * Opens the order summary with a ship-via code, defaulting to the account's ship via and
	 * replaced by the spinner's selected code when the spinner has rows.
	 */
	private void displayOrderSummary() {

		// *********************************** Display order summary screen

		// use ship via code, so that other page do not need to query the
		// database
		String shipVia = this.account.getShipVia();

		if (shipViaAdapter != null && shipViaAdapter.getCount() > 0) {
			Cursor selectedRow = (Cursor) shipViaAdapter.getItem(shipViaSpinner
					.getSelectedItemPosition());
			shipVia = selectedRow.getString(selectedRow
					.getColumnIndexOrThrow("code"));
		}

		// The summary's result comes back under ORDER_SUMMARY, where an "OrderComplete" status
		// finishes this screen too.
		Intent myIntent = new Intent(this, OrderSummary.class);

		Bundle detailBundle = new Bundle();

		detailBundle.putString("shipViaCode", shipVia);

		myIntent.putExtras(detailBundle);
		this.startActivityForResult(myIntent, ORDER_SUMMARY);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	// Start Promotional Buy item screen, like Buy 2 get $ off, Buy 3 get 1 free
	private void goToPromotionItems(ArrayList<OrderDetail> promoList) {

		// use ship via code, so that other page do not need to query the
		// database
		String shipVia = "";

		// An empty string is sent when the spinner has no rows, unlike the summary path, which
		// falls back to the account's ship via.
		if (shipViaAdapter != null && shipViaAdapter.getCount() > 0) {
			Cursor selectedRow = (Cursor) shipViaAdapter.getItem(shipViaSpinner
					.getSelectedItemPosition());
			shipVia = selectedRow.getString(selectedRow
					.getColumnIndexOrThrow("code"));
		}

		Intent myIntent = new Intent(this, PromotionItem.class);

		Bundle detailBundle = new Bundle();
		// The promo lines travel as one Gson JSON string rather than as parcelables.
		detailBundle.putString("promoItem", new Gson().toJson(promoList));
		detailBundle.putString("shipViaCode", shipVia);

		myIntent.putExtras(detailBundle);
		this.startActivityForResult(myIntent, PROMO_ITEM);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	// Get the promotional buy items for the items in the cart
	private ArrayList<OrderDetail> getPromoItemArray() {
		ArrayList<OrderDetail> promoItemList = new ArrayList<OrderDetail>();

		// Reads every cart line with no filter; the last flag differs from the one displayProducts
		// uses.
		Cursor orderCursor = this.orderDetailDb.getItems(account, "", "",
				false, true, false);
		// PromoBuyProductDb takes the cart cursor and the company and returns the lines eligible
		// for a buy promotion; an empty list means none.
		promoItemList = this.promoBuyProductDb.getPromoQty(orderCursor,
				this.company);

		Log.v(LOG_TAG, "promo list count " + promoItemList.size());

		return promoItemList;
	}

	/**
	 * Loads the header slide animations and the two row-delete animations and attaches their
	 * listeners.
	 */
	private void createAnimations() {

		slideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_right_long);
		// Only the slide-out has a listener; slide-in needs none because the header is made
		// visible before it starts.
		slideOutRight.setAnimationListener(animationListener);
		slideInRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_right_long);

		deleteOutRight = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_right_long);
		deleteOutLeft = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_left_long);

		// Either delete direction ends by reloading the cart.
		deleteOutRight.setAnimationListener(deleteListener);
		deleteOutLeft.setAnimationListener(deleteListener);
	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Hides the bill/ship header once it has slid out, so it stops taking space in the
			// layout.
			billShip.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	private Animation.AnimationListener deleteListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting puts the reload after the animation callback returns, so the list is not
			// replaced while the animation is still finishing.
			Handler handler = new Handler();
			handler.post(new Runnable() {
				public void run() {
					// runs after animation is completed
					displayShoppingCart();
				}
			});
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Adds one to a whole-number quantity string; blank becomes "1" and "4" becomes "5". A decimal
	 * such as "1.5" makes Integer.parseInt throw NumberFormatException.
	 */
	private String getScanQuantity(String oriQuantity) {

		String newQuantity;

		if (oriQuantity.trim().equals("")) {
			newQuantity = "1";
		} else {
			newQuantity = String.valueOf(1 + Integer.parseInt(oriQuantity));
		}

		return newQuantity;
	}

	/**
	 * Prices the line locally, writes it to the cart, then sends it to the web service for an
	 * online price and availability check; the list and summary are refreshed without waiting for
	 * the reply.
	 */
	private void addToCart(OrderDetail orderDetail) {

		ItemPrice priceItem = productDb.getPrice(this.account, orderDetail,
				orderDetail.getQuantity(), this.priceByLoc);
		// The price and line price from ProductDb are per base unit and are scaled by the line's
		// UOM conversion; 2.50 with a conversion of 12 becomes 30.00.
		orderDetail.setPrice(priceItem.getPrice() * orderDetail.getUomCnv());
		orderDetail.setLinePrice(priceItem.getLinePrice()
				* orderDetail.getUomCnv());
		orderDetail.setLineDiscount(priceItem.getLineDiscount());
		orderDetail.setUnitPrice(priceItem.getUnitPrice());

		orderDetail.setPriceSource(priceItem.getPriceSource());
		orderDetail.setPriceCode(priceItem.getPriceCode());
		orderDetail.setPromoExpireDate(priceItem.getPromoExpireDate());

		String rowID = "";

		// The database returns the id of the row it wrote, which is stored as the line's docid.
		rowID = orderDetailDb.addToCart(myPreferences.getCompany(),
				myPreferences.getCustomerId(), myPreferences.getShiptoId(),
				orderDetail, "", this.addToShoppingCart);
		orderDetail.setDocid(rowID);

		// Must come after the insert, because the request carries the new docid.
		checkPrice("addToCart", orderDetail);

		displayShoppingCart();

		if (displaySummary) {

			// The summary lives in the ship-to fragment on phones and in the bill-to fragment on
			// other devices.
			if (myPreferences.isPhoneDevice()) {
				this.shiptoFragment.displayOrderSummaryInfo();
			} else {
				this.billtoFragment.displayOrderSummaryInfo();
			}
		}
	}

	// check the price after insert to table
	private void checkPrice(String type, OrderDetail orderDetail) {

		Log.v(LOG_TAG, "Check real time price and availability");

		// The request type ("addToCart" from addToCart) comes back in the reply broadcast; the
		// receiver acts only on "cartReprice" replies.
		Intent myIntent = new Intent(this, MyWebService.class);

		myIntent.putExtra("requestType", type);
		myIntent.putExtra("requestURL", myPreferences.getServiceUrl());
		myIntent.putExtra("sessionId", myPreferences.getSessionId());
		myIntent.putExtra("company", myPreferences.getCompany());
		myIntent.putExtra("customerId", myPreferences.getCustomerId());
		myIntent.putExtra("shiptoId", myPreferences.getShiptoId());
		myIntent.putExtra("itemNumber", orderDetail.getItemNumber());
		myIntent.putExtra("department", orderDetail.getDepartment());
		myIntent.putExtra("quantity", orderDetail.getQuantity());
		myIntent.putExtra("location", orderDetail.getLocation());
		myIntent.putExtra("uom", orderDetail.getUom());

		// The docid ties the request to the cart row written just before.
		myIntent.putExtra("docid", orderDetail.getDocid());

		this.startService(myIntent);
	}

	/**
	 * Returns false like the other gesture callbacks; only onSingleTapUp does any work.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * Opens the product detail screen for the tapped row; a RESULT_OK return reloads the list in
	 * onActivityResult.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// pointToPosition gives a negative position when the tap is not on a row, and then nothing
		// opens.
		int pos = productList.pointToPosition((int) e.getX(), (int) e.getY());

		if (pos >= 0) {

			// In "Group by Category" mode a tap on position 0 is ignored and opens no product
			// detail.
			if (myPreferences.getShoppingCartProductDisplaySeq().trim()
					.equalsIgnoreCase("Group by Category") && pos == 0) {
				return false;
			}

			Cursor selectedRow = (Cursor) productList.getItemAtPosition(pos);
			// The row cursor is converted to an OrderDetail and sent as a parcelable with
			// showDetail set.
			OrderDetail detail = orderDetailDb.getDetail(selectedRow);

			Bundle detailBundle = new Bundle();
			detailBundle.putParcelable("orderDetail", detail);
			detailBundle.putBoolean("showDetail", true);

			Intent myIntent = new Intent(this, ProductDetail.class);
			myIntent.putExtras(detailBundle);

			this.startActivityForResult(myIntent, PRODUCT_DETAIL);

			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}

		// Always false, so the tap is not consumed and the list still handles it.
		return false;
	}

	/**
	 * Flings are not handled; the swipe constants are not read by the shown code.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {

		return false;
	};

	/**
	 * Handles MyWebService reply broadcasts; only "cartReprice" replies are acted on, and only
	 * when the screen is in front and not in the verification-at-truck mode.
	 */
	public class MyRequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A null requestType reaches the trim below when the screen is active, so every reply
			// must carry it.
			String requestType = intent.getStringExtra("requestType");
			String result = intent.getStringExtra("response");

			// A reply to this screen's reprice (its progress dialog is up) that arrives while
			// paused is kept and handled in onResume.
			if (!isActivityActive && requestType != null
					&& requestType.trim().equalsIgnoreCase("cartReprice")
					&& progress != null && progress.isShowing()) {
				// The whole intent is kept so onResume can pass it back to this method unchanged.
				pendingReprice = intent;
				return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					ShoppingCart.this);

			// Same test as in onCreateOptionsMenu; when verification is on at a truck location,
			// reprice replies are ignored.
			boolean isTruckLocation = myPreferences.getTruckLocation().trim()
					.equalsIgnoreCase(account.getLocation());

			// Only when activity active
			// and when order verification turn off and non truck location
			if (isActivityActive && !(orderVerification && isTruckLocation)) {

				// Cart reprice
				if (requestType.trim().equalsIgnoreCase("cartReprice")) {

					// The dialog can be null if no online reprice has been started.
					if (progress != null) {
						progress.dismiss();
					}

					// The reply text "true", ignoring case, means the database prices were
					// updated, so the list is reloaded before the summary opens.
					if (result.trim().equalsIgnoreCase("true")) {

						displayShoppingCart();

						// Display Summary Screen
						displayOrderSummary();
					}
					// Online reprice failed
					else {

						// With verifyPrice "True" a failure only shows an error; with "Optional"
						// the user may continue with an offline reprice; any other value shows
						// nothing.
						if (verifyPrice.equalsIgnoreCase("True")) {
							builder.setMessage(
									"Online price verification failed, please check your internet connection and try again!")
									.setPositiveButton("OK", null);
							builder.create().show();

						} else if (verifyPrice.equalsIgnoreCase("Optional")) {

							builder.setMessage(
									"Online price verification failed, please select Yes to proceed with the order without verification.")
									.setPositiveButton("Yes",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int id) {

													// Do Offline Reprice
													offlineCartReprice();
													// Same sequence as the offline checkout path:
													// reprice in the database, reload the list, then
													// open the summary.
													displayShoppingCart();

													// Display Summary Screen
													displayOrderSummary();
												}
											})
									.setNegativeButton("No", null);
							builder.create().show();

						}

					}
				}
			}
		}
	}
}
