/*
 * Shows a searchable product list for one department, lets the user add items to the order, and
 * shows each row's cart quantity and price. Rows come from the local databases, filtered by the
 * search text, the category spinner, the in-stock switch and the selected order guide or favorite
 * list. In scan mode, a submitted scan or typed code narrows the list. A single match is then
 * handled without a tap: it is clicked automatically, or it goes through the catch-weight carton
 * checks. Cart writes pass through addToCart, which reprices the line, stores it in the order
 * detail table and starts a price request on a background service. Several fields carry state
 * between these steps (typing, scanItems, autoClick, catchWeightInfo, bcItemPcs, currentView), so
 * the order of calls in the flows below matters.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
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
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.FavoriteHeader;
import com.talrorel.orderEntry.sidWainer.objects.ItemPrice;
import com.talrorel.orderEntry.sidWainer.objects.ItemQuantityCatchWeightPair;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.objects.ProductUPC;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.FavoriteDetailDb;
import com.talrorel.orderEntry.sidWainer.util.FavoriteHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderCartonDb;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.OrderGuideDb;
import com.talrorel.orderEntry.sidWainer.util.OrderGuideHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.ProductUPCListDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.SalesDetailListDb;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is its own listener for the search view's text and close events and for the checked
 * events of both the in-stock and scan-mode switches.
 */
public class OrderEntry extends TrackedActivity implements
		OnQueryTextListener, OnCloseListener, OnCheckedChangeListener {

	private static final String LOG_TAG = "OrderEntry";
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; that method
	 * has no branch for PRINTER_JOB or ITEM_IMAGE, so returning from those screens changes nothing
	 * here.
	 */
	private static final int SHOPPING_CART = 1;
	private static final int PRODUCT_DETAIL = 2;
	private static final int PRINTER_JOB = 3;
	private static final int ADD_FAVORITE = 4;
	private static final int CATCH_WEIGHT = 5;
	private static final int CATCH_WEIGHT_EDIT = 6;
	private static final int ITEM_IMAGE = 7;
	/**
	 * Built in onCreate from a string resource with HALF_UP rounding; used for row prices, the
	 * discount text, and the rounded unit price in the catch-weight total.
	 */
	private DecimalFormat priceFormat;
	private DecimalFormat qtyFormat;

	/**
	 * One decimal place for discount percentages: a line discount of 0.125 is multiplied by 100
	 * and shown as "12.5".
	 */
	private DecimalFormat df1 = new DecimalFormat("0.0");

	/**
	 * These three flags are read in getPreferences from string resources and are true only when
	 * the resource equals "True", ignoring case.
	 */
	private boolean allowPrint;
	private boolean multipleUom;
	private boolean useBarcodeProcessor;

	/**
	 * Opened in openDatabases during onCreate and closed in closeDatabases from onDestroy; every
	 * lookup in this class assumes they are open.
	 */
	private AccountDb mDb;
	private ProductDb productDb;
	private OrderDetailDb orderDetailDb;
	private SalesDetailListDb salesDetailListDb;
	private ProductUPCListDb productUPCListDb;
	private FavoriteHeaderDb favoriteHeaderDb;
	private FavoriteDetailDb favoriteDetailDb;
	/**
	 * Holds the per-carton catch-weight records, keyed by company, customer, ship-to and carton
	 * number; row totals of weight and pieces are summed from it.
	 */
	private OrderCartonDb catchWeightDb;
	private OrderGuideDb orderGuideDb;
	private OrderGuideHeaderDb orderGuideHeaderDb;

	private SearchView search;
	private ListView productList;
	private RelativeLayout billShip;
	private ShiptoFragment shiptoFragment;
	private BilltoFragment billtoFragment;
	private SimpleCursorAdapter categoryAdapter;
	private SimpleCursorAdapter favoriteAdapter;
	/**
	 * The row view the last click or button acted on; refreshItemRow and the animation listener
	 * write into it, so it must be set before either runs.
	 */
	private View currentView;
	private Spinner categorySpinner;
	private Spinner favoriteSpinner;
	private Switch inStockSwitch;
	private TextView inStockText;
	private Switch scanModeSwitch;
	private TextView scanModeText;
	private Button guideEditBtn;
	private Button guideRefreshBtn;
	private ToggleButton guideToggle;
	/**
	 * Backs whichever guide spinner is in use; in the ORDERGUIDE department displayProducts reads
	 * its guide and seq columns at the spinner's selected position.
	 */
	private Cursor favCursor;
	private Animation slideOutRight;
	private Animation slideInRight;
	private Animation quickFadeOut;
	private MyPreferences myPreferences;

	private boolean allItems = false;
	/**
	 * True while the user is entering search text; in scan mode, displayProducts shows the cart
	 * contents when it is false and searches when it is true.
	 */
	private boolean typing;
	private boolean pauseOnFling = true;
	private boolean pauseOnScroll = true;
	private boolean displaySummary = true;
	private boolean keyboardVisible = false;
	private boolean activityIsActive = false;
	/**
	 * Copied from preferences; when true, a scan in scan mode adds the single match straight to
	 * the cart instead of opening the detail screen.
	 */
	private boolean scanAutoUpdate = false;
	private boolean addToShoppingCart;
	private boolean priceByLoc;
	private String selectedCategory;
	private String department;
	private String departmentName = "";
	private String company;
	private String customer;
	private String shiptoId;
	/**
	 * Set by getItemNoFromProductUPCList from the UPC table; setAutoUpdateOrderDetailObject later
	 * uses them to switch a line to the scanned unit of measure.
	 */
	private String uomForUPC;
	private String itemNoForUPC;
	/**
	 * Piece count returned by the barcode processor; getBCItemQuantity parses it, and it is
	 * cleared after each scan is handled.
	 */
	private String bcItemPcs;

	/**
	 * Broadcast action read from resources in onCreate and used as the receiver's filter action.
	 */
	private String PROCESS_RESPONSE = "";

	/**
	 * Length of the last scan text that matched nothing. The next text change drops that many
	 * leading characters, so a new scan appended to the failed one stands alone: after a failed
	 * "12345", the text "1234567890" becomes "67890".
	 */
	private int scanError = 0;

	private TextToSpeech tts;

	private Account account = null;
	private MyCursorAdapter products = null;

	private MyRequestReceiver receiver;
	private ImageButton barcode = null;
	/**
	 * True in Quick Order and while the scan-mode switch is on; selects the cart view and the
	 * automatic handling of single matches.
	 */
	private boolean scanItems;

	/**
	 * Carton data from the barcode processor. While it is non-null, the next item click stores a
	 * carton instead of simply adding one, and displayProducts checks the carton before acting.
	 */
	private CatchWeightInfo catchWeightInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order of setup matters here. openDatabases must run before getPreferences, because the
		// account is loaded through mDb. getPreferences must run before viewSetup, which reads
		// department. All three must run before the listeners below, which use productList and the
		// spinners.
		super.onCreate(savedInstanceState);

		// In the POS app type the activity is shown as a popup anchored to the left.
		String appType = S2kUtility.getAppType(getBaseContext());
		if (appType.equalsIgnoreCase("POS"))
			S2kUtility.showAsPopup(this, Gravity.LEFT);

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.order_entry);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		Intent myIntent = getIntent();
		// The starting intent must carry extras with a departmentName string, which becomes the
		// action bar title and decides the Quick Order and Order Guide modes below.
		departmentName = myIntent.getExtras().getString("departmentName");

		getActionBar().setTitle(departmentName);

		priceFormat = new DecimalFormat(
				getResources().getString(R.string.priceFormat));
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);

		// The receiver listens for the service response action and is registered as not exported,
		// so only this app's broadcasts reach it; onDestroy unregisters it.
		PROCESS_RESPONSE = getBaseContext().getResources().getString(
				R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		openDatabases();
		getPreferences();
		viewSetup();

		
		// The second setOnScrollListener call replaces the first. The anonymous listener therefore
		// forwards both callbacks to the image loader's pause listener, which stops image loading
		// during scrolls and flings.
		final PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		productList.setOnScrollListener(listener);
		productList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(view, scrollState);
				// When scrolling settles into idle the method returns early, so the keyboard is
				// hidden only while the list is moving.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					return;

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		
		productList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Recorded first, so that refreshItemRow, reached through addToCart,
						// updates the row that was clicked.
						currentView = view;
						OrderDetail orderDetail = (OrderDetail) view
								.getTag();

						// Rows with a blank item number are ignored.
						if (!orderDetail.getItemNumber().trim().equals("")) {

							boolean inactive = itemInactivityCheck(orderDetail);

							if (inactive) {
								inactiveItemPopupMessage(orderDetail);
								autoClick = false;
							} else {
								// Goes straight to the cart in two cases. One is a scan-triggered
								// click in scan mode with auto-update on, outside return mode. The
								// other is a click with pending carton data while auto-update is
								// off. Every other click opens the product detail screen.
								if ((scanItems && scanAutoUpdate
										&& autoClick && !myPreferences
											.isReturnMode())
										|| (!scanAutoUpdate && catchWeightInfo != null)) {

									orderDetail.setCompany(company);
									orderDetail.setCustomer(customer);

									// Marks whether the item is already on the order: a new line
									// starts at ordered quantity 0, otherwise the stored ordered
									// quantity is loaded into the object.
									boolean newItem = orderDetailDb
											.newItemCheck(orderDetail);

									if (newItem) {
										orderDetail.setOrderedQuantity("0");
									} else {
										orderDetailDb.getOrderedQty(orderDetail);
									}

									// A carton scan sets the quantity from the barcode piece
									// count, then stores the carton and refreshes the row totals
									// before the line is added.
									if (catchWeightInfo != null) {
										String bcQty = getBCItemQuantity(orderDetail);
										orderDetail.setQuantity(bcQty);

										insertCatchWeightInfoToDatabase(orderDetail);
									} else {
										// A plain scan adds one to the row's quantity: "" becomes
										// "1.0" and "2" becomes "3.0".
										orderDetail.setQuantity(getScanQuantity(orderDetail
												.getQuantity()));
									}

									addToCart(orderDetail);
								}

								else {

									String searchQuery = search.getQuery()
											.toString().trim();

									// Non-blank search text is logged as an analytics event
									// together with the chosen item number.
									if (!searchQuery.equals("")) {
										S2kUtility.logGoogleEvent(OrderEntry.this,
												"search", searchQuery,
												orderDetail.getItemNumber(), null);
									}

									Bundle extras = new Bundle();

									// In shopping-cart mode the detail screen gets a blank
									// quantity and split, and is told not to show detail;
									// otherwise a zero quantity is blanked so the field opens
									// empty.
									if (addToShoppingCart) {
										orderDetail.setSplitByLoc("");
										orderDetail.setQuantity("");
										extras.putBoolean("showDetail", false);
									} else {
										String qty = orderDetail.getQuantity()
												.trim();

										if (!qty.isEmpty()
												&& Double.valueOf(qty) == 0) {
											orderDetail.setQuantity("");
										}
									}

									// After a UPC match, and only for a scan-triggered click with
									// multiple units of measure, the line is switched to the UPC's
									// unit and its price is scaled.
									if (myPreferences.isUseItemNumber()
											&& autoClick && multipleUom) {
										orderDetail = setAutoUpdateOrderDetailObject(orderDetail);
									}

									// In return mode the scanned piece count is passed on to the
									// detail screen.
									if (myPreferences.isReturnMode())
										extras.putString("scanQty", bcItemPcs);

									Log.v(LOG_TAG, "uom " + orderDetail.getUom()
											+ " price " + orderDetail.getPrice());

									extras.putParcelable("orderDetail", orderDetail);
									Intent detailIntent = new Intent(
											OrderEntry.this, ProductDetail.class);
									detailIntent.putExtras(extras);
									startActivityForResult(detailIntent,
											PRODUCT_DETAIL);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}

								// Cleared after either branch (for inactive items only autoClick is), so a
								// later manual click cannot reuse data from the previous barcode.
								bcItemPcs = "";
								catchWeightInfo = null;
								autoClick = false;
							}
						}
					}
				});

		categorySpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The selected row's priceBook becomes the category filter, and the list
						// reloads with the current query plus "*".
						Cursor c = (Cursor) categoryAdapter.getItem(position);

						selectedCategory = c.getString(c
								.getColumnIndexOrThrow("priceBook"));
						displayProducts(search.getQuery() + "*");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// The search view takes its searchable configuration from this activity's component and
		// routes text and close events to this class.
		SearchManager sm = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		search = (SearchView) findViewById(R.id.search);
		search.setSearchableInfo(sm.getSearchableInfo(getComponentName()));
		search.setIconifiedByDefault(true);
		search.setOnQueryTextListener(this);
		search.setOnCloseListener(this);

		categorySpinner.setVisibility(View.INVISIBLE);

		// These departments set allItems, which in displayProducts enables the minimum-length
		// search message for departments that have no message of their own.
		if (department.trim().equals("")) {
			allItems = true;
		} else if (department.trim().equals("SHOPLIST")) {
			allItems = true;
		} else if (department.trim().equals("ALLDEPT")) {
			allItems = true;
		} else if (department.trim().equals("ORDERGUIDE")) {
			allItems = true;
		} else if (department.trim().equals("PROMO")) {
			allItems = true;
		} else if (department.trim().equals("NEWITEM")) {
			allItems = true;
		}

		// Quick Order turns on scan mode, keeps the search field expanded and shows the barcode
		// button. On tablets the scan-mode switch is also checked; if that changes its state,
		// onCheckedChanged runs and reloads the list.
		if (departmentName.trim().equals("Quick Order")) {
			scanItems = true;
			search.setIconifiedByDefault(false);
			search.setQueryHint("Scan Product");
			barcode.setVisibility(View.VISIBLE);
			if (myPreferences.isPhoneDevice()) {
				inStockText.setVisibility(View.GONE);
				inStockSwitch.setVisibility(View.GONE);

				scanModeSwitch.setVisibility(View.GONE);
				scanModeText.setVisibility(View.GONE);

			} else {
				inStockText.setVisibility(View.GONE);
				inStockSwitch.setVisibility(View.GONE);
				inStockText.setVisibility(View.GONE);
				inStockSwitch.setVisibility(View.GONE);
				scanModeSwitch.setVisibility(View.GONE);
				scanModeText.setVisibility(View.GONE);
				scanModeSwitch.setChecked(true);
			}
		} else if (departmentName.trim().equals("Order Guide")) {
			// Order Guide shows the guide spinner and fills it from the order guide headers; the
			// edit button stays hidden in this mode.
			favoriteSpinner.setVisibility(View.VISIBLE);
			guideEditBtn.setVisibility(View.GONE);
			displayOrderGuideList();
		}

		if (departmentName.trim().equals("Product Search"))
			search.setIconifiedByDefault(false);

		displayBillto();
		displayShipto();

		// With categories on, products are loaded by the category spinner's selection callback
		// once it has an adapter; without an adapter they are loaded by a direct call here.
		if (myPreferences.isDrillCategory()) {
			categorySpinner.setVisibility(View.VISIBLE);
			// When this sets the category adapter, the spinner's selection callback later replaces
			// the blank selectedCategory set here with the chosen row's priceBook.
			displayItemByCategory();
			selectedCategory = "";
			if (categoryAdapter == null)
				displayProducts("");
		} else {
			categorySpinner.setVisibility(View.GONE);
			selectedCategory = "";
			displayProducts("");
		}
	}

	private void viewSetup() {
		// Looks up the views and loads the animations. slideOutRight and quickFadeOut share
		// animationListener, which hides views when they finish; slideInRight has no listener.
		billShip = (RelativeLayout) findViewById(R.id.billShip);

		barcode = (ImageButton) findViewById(R.id.barcode);

		slideOutRight = AnimationUtils.loadAnimation(OrderEntry.this,
				R.anim.slide_out_right_long);
		slideOutRight.setAnimationListener(animationListener);

		slideInRight = AnimationUtils.loadAnimation(OrderEntry.this,
				R.anim.slide_in_right_long);

		quickFadeOut = AnimationUtils.loadAnimation(OrderEntry.this,
				R.anim.quick_order_fade_out);
		quickFadeOut.setAnimationListener(animationListener);

		inStockText = (TextView) findViewById(R.id.inStockText);
		inStockSwitch = (Switch) findViewById(R.id.inStockSwitch);
		inStockSwitch.setOnCheckedChangeListener(this);

		scanModeText = (TextView) findViewById(R.id.scanModeText);
		scanModeSwitch = (Switch) findViewById(R.id.scanModeSwitch);
		scanModeSwitch.setOnCheckedChangeListener(this);

		// The scan-mode controls start hidden; no shown branch makes them visible again.
		scanModeSwitch.setVisibility(View.GONE);
		scanModeText.setVisibility(View.GONE);

		TextView guideText = (TextView) findViewById(R.id.orderGuideText);
		// Relies on department already being set by getPreferences.
		if (department.trim().equals("ORDERGUIDE")) {
			guideText.setVisibility(View.VISIBLE);
		} else {
			guideText.setVisibility(View.GONE);
		}

		productList = (ListView) findViewById(R.id.productList);

		guideToggle = (ToggleButton) findViewById(R.id.guideToggle);
		guideToggle.setVisibility(View.GONE);

		categorySpinner = (Spinner) findViewById(R.id.categorySpinner);

		favoriteSpinner = (Spinner) findViewById(R.id.favSpinner);
		favoriteSpinner.setVisibility(View.GONE);

		guideEditBtn = (Button) findViewById(R.id.guideEditBtn);
		guideEditBtn.setVisibility(View.INVISIBLE);

		guideRefreshBtn = (Button) findViewById(R.id.guideRefreshBtn);
		guideRefreshBtn.setVisibility(View.INVISIBLE);
	}

	private OrderDetail setAutoUpdateOrderDetailObject(OrderDetail orderDetail) {
		// Uses the unit from the last UPC lookup and the first case-insensitive match in the
		// product's unit list. It multiplies price and line price by that unit's conversion
		// factor: a price of 2.50 with factor 12 becomes 30.00. With no match the factor stays 0,
		// so the prices are unchanged even though the unit was replaced.
		orderDetail.setUom(uomForUPC);
		Product product = new Product();
		product = productDb.getInfo(myPreferences.getCompany(), itemNoForUPC);

		double cnvFactor = 0;
		ArrayList<ProductUOM> uomList = new ArrayList<ProductUOM>();
		uomList = product.getUomList();
		// go through the uom list and find matching uom and conv qty
		for (ProductUOM prodUom : uomList) {
			if (uomForUPC.equalsIgnoreCase(prodUom.getUom())) {
				cnvFactor = prodUom.getCnvFactor();
				break;
			}
		}

		if (cnvFactor != 0) {
			// apply selected cnv factor to price and lineprice
			double tempPrice = orderDetail.getPrice();
			double tempLinePrice = orderDetail.getLinePrice();

			tempPrice = tempPrice * cnvFactor;
			tempLinePrice = tempLinePrice * cnvFactor;

			orderDetail.setPrice(tempPrice);
			orderDetail.setLinePrice(tempLinePrice);
			orderDetail.setUomCnv(cnvFactor);
		}
		return orderDetail;
	}

	/**
	 * Each table is opened with the base context; the product table also attaches a database after
	 * opening.
	 */
	private void openDatabases() {
		mDb = new AccountDb(this.getBaseContext());
		mDb.open();

		productDb = new ProductDb(this.getBaseContext());
		productDb.open();
		productDb.attachDatabase();

		orderDetailDb = new OrderDetailDb(this.getBaseContext());
		orderDetailDb.open();

		productUPCListDb = new ProductUPCListDb(this.getBaseContext());
		productUPCListDb.open();

		salesDetailListDb = new SalesDetailListDb(this.getBaseContext());
		salesDetailListDb.open();

		favoriteHeaderDb = new FavoriteHeaderDb(this.getBaseContext());
		favoriteHeaderDb.open();

		favoriteDetailDb = new FavoriteDetailDb(this.getBaseContext());
		favoriteDetailDb.open();

		catchWeightDb = new OrderCartonDb(this.getBaseContext());
		catchWeightDb.open();

		orderGuideDb = new OrderGuideDb(this.getBaseContext());
		orderGuideDb.open();

		orderGuideHeaderDb = new OrderGuideHeaderDb(getBaseContext());
		orderGuideHeaderDb.open();
	}

	private void getPreferences() {
		myPreferences = new MyPreferences(this);

		// Reads preferences into fields once per activity creation; the account comes from
		// S2kUtility.getAccount and so needs mDb open.
		scanAutoUpdate = myPreferences.isScanAutoUpdate();

		addToShoppingCart = myPreferences.isAddToShoppingCart();

		priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();
		department = myPreferences.getDepartment();

		account = S2kUtility.getAccount(this, mDb);

		company = myPreferences.getCompany();
		customer = myPreferences.getCustomerId();
		shiptoId = myPreferences.getShiptoId();

		// Only allowPrint trims its resource before comparing it with "True".
		allowPrint = getResources().getString(R.string.allowPrint).trim()
				.equalsIgnoreCase("True");

		multipleUom = getResources().getString(R.string.MultipleUOM)
				.equalsIgnoreCase("True");

		useBarcodeProcessor = getResources().getString(
				R.string.useBarcodeProcessor).equalsIgnoreCase("True");

		qtyFormat = new DecimalFormat(getResources()
				.getString(R.string.qtyFormat));

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.order_entry_printer_menu, menu);

		// The print item stays only when the department is SHOPLIST or ORDERGUIDE and printing is
		// allowed; the add-guide item is always removed.
		if ((!department.trim().equals("SHOPLIST") && !department.trim().equals(
				"ORDERGUIDE")) || allowPrint == false) {
			menu.removeItem(R.id.printer);
		}

		menu.removeItem(R.id.addGuide);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.shoppingCart) {
			// In the POS app type the cart button closes this screen instead of opening the cart.
			String appType = S2kUtility.getAppType(getBaseContext());
			if (appType.equalsIgnoreCase("POS")) {
				finish();
			} else {
				Intent shoppingIntent = new Intent(this, ShoppingCart.class);
				startActivityForResult(shoppingIntent, SHOPPING_CART);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
			return true;
		}

		if (id == R.id.inputMethod) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mInputMethodManager != null) {
				mInputMethodManager.showInputMethodPicker();
			}

			return true;
		}

		if (id == R.id.printer) {
			Bundle extras = new Bundle();
			// The print screen receives a job type matching the department; any other department
			// sends no job type.
			if (department.trim().equals("SHOPLIST"))
				extras.putString("jobType", "shoppingList");
			else if (department.trim().equals("ORDERGUIDE"))
				extras.putString("jobType", "orderGuideList");

			Intent printIntent = new Intent(this, ZebraPrinterActivity.class);
			printIntent.putExtras(extras);
			startActivityForResult(printIntent, PRINTER_JOB);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);

			return true;
		}

		if (id == R.id.addGuide) {
			Intent addGuideIntent = new Intent(this, AddToFavorite.class);

			Bundle extras = new Bundle();
			extras.putString("company", company);
			extras.putString("customer", customer);
			extras.putString("shipto", shiptoId);
			extras.putString("uniqueId", "");

			addGuideIntent.putExtras(extras);

			startActivityForResult(addGuideIntent, ADD_FAVORITE);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			return true;
		}

		// The up arrow simply finishes the activity.
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public boolean onQueryTextChange(String newText) {

		Log.v(LOG_TAG, "OnQueryChange");
		// typing is true for any non-blank text and false once the trimmed text is empty.
		typing = true;

		int txtLength = newText.trim().length();

		if (txtLength == 0) {
			typing = false;
		}

		// Drops a failed scan's characters from the front of the new text, then clears the counter
		// whether or not a drop happened.
		if (scanError > 0) {
			if (txtLength > scanError)
				search.setQuery(newText.subSequence(scanError, txtLength),
						false);

			scanError = 0;
		}

		// In scan mode the list is not reloaded on each keystroke, only when the text is cleared;
		// scan input waits for a submit.
		if (!scanItems || txtLength == 0) {
			Log.v(LOG_TAG, "OnQueryChange displayProducts");
			displayProducts(newText + "*");
		}

		int unicodeval = 0;
		if (newText.length() > 0) {
			unicodeval = newText.codePointAt(newText.length() - 1);
			Log.v(LOG_TAG, "unicode= " + unicodeval);
		}

		// A final line feed (code point 10), as sent by scanners that end their input with a
		// newline, is handled as a submit.
		if (unicodeval == 10) {
			onQueryTextSubmit(newText);
		}

		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.v(LOG_TAG, "OnQuerySubmit");
		// Runs only while typing is true; typing is reset at the end, so a repeated submit with
		// unchanged text does nothing.
		if (typing) {

			String itemNo = query;
			// With multiple units enabled and UPC scanning set to "UPC" or "Both", the code is
			// resolved through the UPC table. Otherwise the barcode processor may return an item
			// number, carton data and a piece count. If the processor returns null, the query is
			// used unchanged.
			if (multipleUom
					&& (myPreferences.getScanProduct().trim()
							.equalsIgnoreCase("UPC") || myPreferences
							.getScanProduct().trim().equalsIgnoreCase("Both"))) {
				itemNo = getItemNoFromProductUPCList(query);
			} else if (useBarcodeProcessor) {
				ItemQuantityCatchWeightPair<String, String, CatchWeightInfo> pair = S2kUtility
						.scanProcess(query, this, account, "");
				if (pair != null) {
					itemNo = pair.getItem();
					catchWeightInfo = pair.getCatchWeightInfo();
					bcItemPcs = pair.getQuantity();
				}

				myPreferences.setUseItemNumber(false);
			}

			Log.v(LOG_TAG, "OnQuerySubmit displayProducts");
			// Called while typing is still true, so displayProducts runs its single-match handling
			// for scan mode.
			displayProducts(itemNo + "*");
			typing = false;
		}
		return false;
	}

	@Override
	public boolean onClose() {
		// Setting typing before the reload makes scan mode search an empty query rather than show
		// the cart.
		typing = true;
		displayProducts("");
		return false;
	}

	public void checkButtonClick(View v) {

		int id = v.getId();
		// Row buttons sit two levels below the row view whose tag holds the OrderDetail. This is
		// computed for every id, including the toolbar buttons.
		View parentView = (View) v.getParent().getParent();

		if (id == R.id.guideToggle) {
			allItems = guideToggle.isChecked();
			displayProducts(search.getQuery().toString() + "*");
		} else if (id == R.id.barcode) {
			// Starts the barcode scanner; its result comes back through onActivityResult and is
			// put into the search view.
			IntentIntegrator scanIntegrator = new IntentIntegrator(this);
			scanIntegrator.initiateScan();
		} else if (id == R.id.plusBtn) {

			final OrderDetail orderDetail = (OrderDetail) parentView.getTag();
			orderDetail.setOverridePriceFlag(false);

			boolean inactive = itemInactivityCheck(orderDetail);

			if (inactive)
				inactiveItemPopupMessage(orderDetail);
			else {
				// "1" is passed to quickAddToCart, which gets the quantity to store from the order
				// table. A line flagged as a return has its return flag, price override and weight
				// totals cleared, so it is added as a normal sale.
				orderDetail.setQuantity("1");

				if (orderDetail.getAllowReturn().trim().equals("Y")) {
					orderDetail.setAllowReturn("");
					orderDetail.setOverridePriceFlag(false);
					orderDetail.setOverridePrice(0.0);
					orderDetail.setTotalPieces(0.0);
					orderDetail.setTotalWeight(0.0);
				}

				currentView = parentView;
				quickAddToCart(orderDetail, false);
			}
		} else if (id == R.id.minusBtn) {

			final OrderDetail orderDetail = (OrderDetail) parentView.getTag();
			orderDetail.setOverridePriceFlag(false);

			boolean inactive = itemInactivityCheck(orderDetail);

			if (inactive)
				inactiveItemPopupMessage(orderDetail);
			else {
				// Same as the plus button, with "-1" and the minus flag.
				orderDetail.setQuantity("-1");

				if (orderDetail.getAllowReturn().trim().equals("Y")) {
					orderDetail.setAllowReturn("");
					orderDetail.setOverridePriceFlag(false);
					orderDetail.setOverridePrice(0.0);
					orderDetail.setTotalPieces(0.0);
					orderDetail.setTotalWeight(0.0);
				}

				currentView = parentView;
				quickAddToCart(orderDetail, true);
			}
		} else if (id == R.id.guideEditBtn) {
			// The selected favorite list's uniqueId is sent to the editing screen with the account
			// keys.
			favCursor.moveToPosition(favoriteSpinner.getSelectedItemPosition());
			String uniqueId = favCursor.getString(favCursor
					.getColumnIndexOrThrow("uniqueId"));

			Intent addGuideIntent = new Intent(this, AddToFavorite.class);

			Bundle extras = new Bundle();
			extras.putString("company", company);
			extras.putString("customer", customer);
			extras.putString("shipto", shiptoId);
			extras.putString("uniqueId", uniqueId);

			addGuideIntent.putExtras(extras);

			startActivityForResult(addGuideIntent, ADD_FAVORITE);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else if (id == R.id.guideRefreshBtn) {
			// Sends the order guide request only when a network is available; nothing is shown
			// otherwise.
			if (S2kUtility.isNetworkAvailable(this)) {
				S2kUtility.sendOrderGuide(this,
						myPreferences.getServiceUrl(),
						(myPreferences.getSessionId()));
			}
		} else if (id == R.id.catchWeightInfoBtn) {
			currentView = parentView;
			final OrderDetail orderDetail = (OrderDetail) parentView.getTag();
			// The catch-weight screen needs a non-empty, non-zero quantity; otherwise a dialog
			// asks for one.
			if (!orderDetail.getQuantity().trim().isEmpty()
					&& (Double.valueOf(orderDetail.getQuantity()) != 0)) {

				Intent catchWeightIntent = new Intent(this, CatchWeight.class);

				Bundle extras = new Bundle();
				orderDetail.setAllowReturn("");
				extras.putParcelable("orderDetail", orderDetail);

				catchWeightIntent.putExtras(extras);
				startActivityForResult(catchWeightIntent, CATCH_WEIGHT);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				AlertDialog.Builder builderQty = new AlertDialog.Builder(
						OrderEntry.this);
				builderQty.setMessage("Please input quantity").setNegativeButton(
						"Ok", null);
				AlertDialog alertQty = builderQty.create();
				alertQty.show();
			}
		} else if (id == R.id.photo) {
			String url = "";
			currentView = parentView;

			final OrderDetail orderDetail = (OrderDetail) parentView.getTag();

			String imageURL = getBaseContext().getResources().getString(
					R.string.imageURL);
			String confImageURL = getBaseContext().getResources().getString(
					R.string.confImageURL);

			// A configured large image name is used as is. Otherwise the URL is built from the
			// item number, with any "-BC" removed, plus the big-image suffix.
			if (!orderDetail.getLargeImage().trim().isEmpty()) {
				url = confImageURL + orderDetail.getLargeImage();
			} else {
				String itemNo = orderDetail.getItemNumber().trim();
				if (orderDetail.getItemNumber().contains("-BC"))
					itemNo = orderDetail.getItemNumber().replace("-BC", "");

				url = imageURL
						+ itemNo
						+ getBaseContext().getResources().getString(
								R.string.bigImageSuffix);
			}

			Intent pictureIntent = new Intent(this, ItemImage.class);

			Bundle extras = new Bundle();
			extras.putString("url", url);
			extras.putString("itemNumber", orderDetail.getItemNumber().trim());
			extras.putString("desc1", orderDetail.getDesc1().trim());
			extras.putString("desc2", orderDetail.getDesc2().trim());
			extras.putString("packageDesc", orderDetail.getPkgdesc().trim());

			pictureIntent.putExtras(extras);
			startActivityForResult(pictureIntent, ITEM_IMAGE);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	private void inactiveItemPopupMessage(final OrderDetail orderDetail) {
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderEntry.this);

		// Without a replacement item the dialog only informs the user. With one, Ok looks up the
		// replacement by item number, loads its order line by docid, and opens the detail screen
		// for it.
		if (orderDetail.getReplacementItem().trim().isEmpty()) {
			builder.setMessage(
					"This item is no longer available for purchasing.")
					.setCancelable(false)
					.setNegativeButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
		} else {
			builder.setMessage(
					"This item is no longer available for purchasing, click ok to order replacement item."
							+ " Replacement# "
							+ orderDetail.getReplacementItem().trim())
					.setCancelable(false)
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							})
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Product product = productDb.getInfo(
											company,
											orderDetail.getReplacementItem());

									OrderDetail orderDetail = productDb
											.getItem(account, product.getDocid());

									Bundle extras = new Bundle();
									extras.putParcelable("orderDetail",
											orderDetail);

									Intent detailIntent = new Intent(
											OrderEntry.this, ProductDetail.class);
									detailIntent.putExtras(extras);
									startActivityForResult(detailIntent,
											PRODUCT_DETAIL);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}
							});
		}

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void quickAddToCart(OrderDetail orderDetail, boolean isMinusBtn) {
		// Marks the line as new or existing. Outside shopping-cart mode, the order table supplies
		// the quantity to store, using the override-price variant when the price is overridden. A
		// negative result is stored as 0.
		orderDetail.setCompany(company);
		orderDetail.setCustomer(customer);
		boolean newItem = orderDetailDb.newItemCheck(orderDetail);

		if (newItem) {
			orderDetail.setOrderedQuantity("0");
		} else {
			orderDetailDb.getOrderedQty(orderDetail);
		}

		if (!addToShoppingCart) {
			if (orderDetail.isOverridePriceFlag()) {
				orderDetail = orderDetailDb
						.getAddToCartOverridePriceQuantity(orderDetail);
			} else {
				orderDetail = orderDetailDb
						.getAddToCartOrderQuantity(orderDetail);
			}

			double qty = Double.valueOf(orderDetail.getQuantity().trim());
			if (qty < 0) {
				orderDetail.setQuantity("0");
			}
		}

		// After the cart write the row and the order summary are redrawn.
		addToCart(orderDetail);
		refreshItemRow(orderDetail);

		if (displaySummary) {
			if (myPreferences.isPhoneDevice())
				shiptoFragment.displayOrderSummaryInfo();
			else
				billtoFragment.displayOrderSummaryInfo();
		}

		// Clears the docid on the object just tagged onto the row, so the next button press on
		// that row starts without one.
		orderDetail.setDocid("");
	}

	private String getItemNoFromProductUPCList(String query) {
		String itemNo;
		// A UPC that maps to an item returns that item number and sets the use-item-number
		// preference, which makes later adds apply the UPC's unit; an unknown UPC returns the
		// query and clears the preference.
		ProductUPC productUPC = productUPCListDb.getProductUPCObject(
				myPreferences.getCompany(), query);
		itemNoForUPC = productUPC.getItem().trim();
		uomForUPC = productUPC.getUom().trim();

		if (!itemNoForUPC.isEmpty()) {
			itemNo = itemNoForUPC;
			myPreferences.setUseItemNumber(true);
		} else {
			itemNo = query;
			myPreferences.setUseItemNumber(false);
		}

		return itemNo;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// The scanner result parser returns non-null only for its own request. Setting the scanned
		// text first fires onQueryTextChange, which sets typing, and then submits the text.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
				resultCode, intent);
		if (result != null) {
			final String contents = result.getContents();
			search.setQuery(contents, true);
			return;
		}

		if (requestCode == SHOPPING_CART) {
			if (resultCode == RESULT_OK) {
				Bundle extras = intent.getExtras();
				String statusCode = extras.getString("statusCode");
				// A finished order passes its extras back to the caller and closes this screen;
				// either way, the list is then refreshed.
				if (statusCode.trim().equals("OrderComplete")) {
					Intent mIntent = new Intent();
					mIntent.putExtras(extras);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}

			if (scanItems)
				displayProducts("*");
			else {
				if (products != null)
					products.notifyDataSetChanged();
			}
		} else if (requestCode == PRODUCT_DETAIL) {
			String queryTxt = "";

			if (resultCode == RESULT_OK) {
				// Outside scan mode, with a row known, only that row is refreshed from the
				// returned line after its unit list and new-item expiry are reloaded. Otherwise
				// the whole list reloads at the same scroll position, and scan mode clears its
				// query first.
				if (currentView != null && !scanItems) {
					OrderDetail orderDetail = (OrderDetail) intent.getExtras()
							.getParcelable("orderDetail");
					Product product = new Product();
					product = productDb.getInfo(company,
							orderDetail.getItemNumber());
					orderDetail.setUomList(product.getUomList());
					orderDetail.setNewItemExp(product.getNewItemExp());

					refreshItemRow(orderDetail);
				} else {
					int position = productList.getFirstVisiblePosition();
					if (scanItems) {
						search.setQuery("", false);
						typing = false;
					} else {
						queryTxt = search.getQuery().toString();
					}

					displayProducts(queryTxt + "*");

					productList.setSelectionFromTop(position, 0);
				}
			}
			// Reset after every return from the detail screen, whatever the result.
			myPreferences.setUseItemNumber(false);
		} else if (requestCode == ADD_FAVORITE) {
			if (resultCode == RESULT_OK) {
				String uniqueId = intent.getStringExtra("uniqueId");

				// A returned uniqueId reloads the favorite lists and selects that list; a blank
				// one only reloads them.
				if (!uniqueId.trim().isEmpty()) {
					displayFavoriteList();
					setDefaultToStandardGuide(uniqueId);
				} else {
					displayFavoriteList();
				}

				displayProducts(search.getQuery().toString() + "*");
			}
		} else if (requestCode == CATCH_WEIGHT) {
			if (resultCode == RESULT_OK) {
				// After a catch-weight entry, scan mode clears the search and shows the cart;
				// other modes reload the current query.
				if (scanItems) {
					search.setQuery("", false);
					displayProducts("");
				} else {
					displayProducts(search.getQuery().toString());
				}

			}
		} else if (requestCode == CATCH_WEIGHT_EDIT) {
			if (resultCode == RESULT_OK) {
				if (intent.getExtras() != null) {
					Bundle extras = intent.getExtras();
					// The edited carton data comes back as JSON and replaces catchWeightInfo
					// before the sale is recorded; without extras the list just reloads.
					OrderDetail orderDetail = (OrderDetail) extras
							.getParcelable("orderDetail");
					String updatedInfo = extras.getString("info");
					Gson gson = new Gson();
					catchWeightInfo = gson.fromJson(updatedInfo,
							CatchWeightInfo.class);

					duplicatedSale(orderDetail);
				} else {
					displayProducts("");
				}
			}
		}

	}

	private void duplicatedSale(OrderDetail orderDetail) {
		// Records an edited carton for an item already sold before. Account keys are stamped on
		// the line and it is marked new or existing. The first visible row becomes the row to
		// refresh, then the carton is stored and the line added, and the scan state is cleared
		// afterward.
		orderDetail.setCompany(account.getCompany());
		orderDetail.setCustomer(account.getCustomer());
		orderDetail.setShipto(account.getShipto());

		boolean newItem = orderDetailDb.newItemCheck(orderDetail);

		if (newItem) {
			orderDetail.setOrderedQuantity("0");
		} else {
			orderDetailDb.getOrderedQty(orderDetail);
		}

		currentView = productList.getChildAt(0);

		catchWeightInfo.setIsReturn(orderDetail.getAllowReturn());
		catchWeightDb.insertCatchWeightInfo(catchWeightInfo, account);
		addToCart(orderDetail);
		bcItemPcs = "";
		catchWeightInfo = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the screen as active so the receiver accepts scans, and reloads the account so
		// changes made on other screens show in both address panels.
		activityIsActive = true;
		account = S2kUtility.getAccount(this, mDb);

		// The ship-to panel is updated only when the account has an override name, even an empty
		// one; the bill-to panel is always updated.
		if (account.getOverrideName() != null) {
			boolean showOverrideNameFlag = !account.getOverrideName().isEmpty();
			shiptoFragment.updateAccountInfo(account, showOverrideNameFlag);
		}

		if (displaySummary) {
			billtoFragment.displayOrderSummaryInfo();
		}
		boolean showBillToNameFlag = !account.getoBillToName().isEmpty();
		billtoFragment.updateAccountInfo(account, showBillToNameFlag);
	}

	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// Databases close before the receiver is unregistered and any speech engine is shut down.
		closeDatabases();
		unregisterReceiver(receiver);
		if (tts != null) {
			tts.shutdown();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// While paused the receiver ignores incoming scan results.
		activityIsActive = false;
	}

	private void closeDatabases() {
		// Each table is closed only if it was created.
		if (mDb != null)
			mDb.close();

		if (productDb != null)
			productDb.close();

		if (orderDetailDb != null)
			orderDetailDb.close();

		if (productUPCListDb != null)
			productUPCListDb.close();

		if (salesDetailListDb != null)
			salesDetailListDb.close();

		if (favoriteHeaderDb != null)
			favoriteHeaderDb.close();

		if (favoriteDetailDb != null)
			favoriteDetailDb.close();

		if (catchWeightDb != null)
			catchWeightDb.close();

		if (orderGuideDb != null)
			orderGuideDb.close();

		if (orderGuideHeaderDb != null)
			orderGuideHeaderDb.close();
	}

	private void displayBillto() {
		billtoFragment = (BilltoFragment) getFragmentManager()
				.findFragmentById(R.id.billtoFragment);

		// The change-address icon shows only when the current customer is the default account and
		// account creation is allowed.
		ImageButton ship2Icon = (ImageButton) billtoFragment.getView()
				.findViewById(R.id.addrChange);

		ship2Icon.setVisibility(View.GONE);
		if (myPreferences.getDefaultAccount().equalsIgnoreCase(
				account.getCustomer()) && myPreferences.isCreateAccount()) {

			ship2Icon.setVisibility(View.VISIBLE);
		}

		if (billtoFragment != null) {
			billtoFragment.setAccountInfo(account, orderDetailDb,
					displaySummary, mDb);
		}
	}

	private void displayShipto() {
		shiptoFragment = (ShiptoFragment) getFragmentManager()
				.findFragmentById(R.id.shiptoFragment);

		if (shiptoFragment != null) {
			// Transfer accounts hide the divider and skip the ship-to account setup. On phones
			// pricing is shown unless hidden, in which case the flip icon is hidden too. Tablets
			// never show pricing in this panel.
			if (account.isCreateTransfer()) {
				findViewById(R.id.divider2).setVisibility(View.GONE);
			} else if (myPreferences.isPhoneDevice()) {
				if (myPreferences.isHidePricing()) {
					shiptoFragment.setAccountInfo(account, false, orderDetailDb);
					ImageButton ship2Icon = (ImageButton) shiptoFragment
							.getView().findViewById(R.id.flipShipTo);
					ship2Icon.setVisibility(View.GONE);
				} else
					shiptoFragment.setAccountInfo(account, true, orderDetailDb);
			} else {
				shiptoFragment.setAccountInfo(account, false, orderDetailDb);
			}

		}
	}

	private void displayProducts(String query) {

		// Cleared on every load, so only a failed scan in this call sets it again.
		scanError = 0;
		TextView emptyView = (TextView) findViewById(R.id.emptyListElem);
		if (department.trim().equals("SHOPLIST")) {
			if (query.trim().equals(""))
				emptyView.setText("Shopping List items are not available!");
			else
				emptyView.setText("Product matching search criteria not found!");
		} else if (department.trim().equals("PROMO")) {
			if (query.trim().equals(""))
				emptyView.setText("Promo List items are not available!");
			else
				emptyView.setText("Product matching search criteria not found!");
		} else if (department.trim().equals("ORDERGUIDE")) {
			if (query.trim().equals(""))
				emptyView.setText("Order Guide items are not available");
			else
				emptyView.setText("Product matching search criteria not found!");
		} else if (department.trim().equals("NEWITEM")) {
			if (query.trim().equals(""))
				emptyView.setText("New items are not available");
			else
				emptyView.setText("Product matching search criteria not found!");
		} else if (allItems && query.trim().length() < 4 && scanItems == false) {
			emptyView.setText("Minimum of 3 characters are needed for search!");
		} else if (scanItems && query.trim().length() <= 1) {
			emptyView.setText("");
		} else
			emptyView.setText("Product matching search criteria not found!");

		productList.setEmptyView(emptyView);

		Cursor c = null;
		// The previous adapter's cursor is kept and closed only after the new adapter is set, so
		// the list never shows a closed cursor.
		Cursor oldCursor = (products != null) ? products.getCursor() : null;

		// A lone "*" means no filter.
		if (query.trim().equalsIgnoreCase("*"))
			query = "";

		// Scan mode outside typing lists the cart contents from the order table, including returns
		// when return mode is on; the other branches query the product table.
		if (!typing && scanItems) {
			boolean returnFlag = myPreferences.isReturnMode() ? true : false;
			c = orderDetailDb.getItems(account, query, "", false, true,
					returnFlag);
			products = new MyCursorAdapter(this, c,
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, mDb,
					orderDetailDb, salesDetailListDb, true, false);
		} else if (department.trim().equals("ORDERGUIDE")) {
			// With no guides the method returns before creating a new adapter; otherwise the
			// selected guide and its sequence are stored on the account before the query.
			if (favCursor.getCount() <= 0)
				return;

			int pos = favoriteSpinner.getSelectedItemPosition();
			favCursor.moveToPosition(pos);
			String orderGuide = favCursor.getString(favCursor
					.getColumnIndexOrThrow("guide"));
			String orderGuideSeq = favCursor.getString(favCursor
					.getColumnIndexOrThrow("seq"));

			account.setOrderGuide(orderGuide);
			account.setOrderGuideSeq(orderGuideSeq);

			c = productDb.getItems(account, department, query, allItems,
					myPreferences.isGroupItems(), selectedCategory, scanItems,
					inStockSwitch.isChecked());
			products = new MyCursorAdapter(this, c,
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, mDb,
					productDb, orderDetailDb, salesDetailListDb, true, null,
					null);
		} else {
			c = productDb.getItems(account, department, query, allItems,
					myPreferences.isGroupItems(), selectedCategory, scanItems,
					inStockSwitch.isChecked());
			products = new MyCursorAdapter(this, c,
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, mDb,
					productDb, orderDetailDb, salesDetailListDb, true, null,
					null);
		}

		productList.setAdapter(products);

		if (oldCursor != null && oldCursor != c)
			oldCursor.close();

		products.notifyDataSetChanged();

		// After a scan search, no match shows the scanned text and records its length for
		// scanError. Exactly one match is handled at once; several matches wait for the user to
		// choose.
		if (scanItems && typing) {
			if (products.getCount() <= 0) {
				emptyView.setText("Product not found, scanned "
						+ search.getQuery());
				scanError = search.getQuery().toString().length();
			}

			boolean oneItem = false;

			if (products.getCount() == 1) {
				oneItem = true;
			}

			if (oneItem) {
				// The carton check returns a string: "True" asks whether to remove the carton,
				// "False" goes to the previously-sold check, and "" clicks the row. Any other
				// value does nothing.
				if (catchWeightInfo != null) {
					String isItemExist = catchWeightDb.cartnNumberExistCheck(
							company, customer, shiptoId,
							catchWeightInfo.getCartonNo());

					if (isItemExist.trim().equalsIgnoreCase("True")) {
						AlertDialog.Builder builderQty = new AlertDialog.Builder(this);
						builderQty.setCancelable(false);

						builderQty
								.setMessage("Please confirm to remove the item.")
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												search.setQuery("", true);
											}
										})
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												doubleScanToRemove();
											}
										});

						AlertDialog alertPcs = builderQty.create();
						alertPcs.show();

					} else if (isItemExist.trim().equalsIgnoreCase("False")) {
						previousSoldItem(c);
					} else if (isItemExist.trim().equalsIgnoreCase("")) {
						productListAutoClick();
					}
				} else {
					productListAutoClick();
				}
			}
		}
	}

	private void doubleScanToRemove() {
		// Only one row matched, so the last index is 0. The carton's quantity is read before its
		// record is deleted. The remaining cartons are then summed into the row totals, and the
		// carton quantity is sent as a negative change: quantity 2 becomes "-2.0".
		View view = productList.getChildAt(products.getCount() - 1);

		Cursor c = catchWeightDb.getCatchWeightInfo(company, customer,
				shiptoId, catchWeightInfo.getCartonNo());
		double qty = c.getDouble(c.getColumnIndexOrThrow("qty"));
		c.close();
		catchWeightDb.doubleScanningToDeleteCatchWeightInfo(company, customer,
				shiptoId, catchWeightInfo.getCartonNo());

		OrderDetail orderDetail = (OrderDetail) view.getTag();
		double updatedWgtPcs = 0;
		double updatedWgt = 0;

		ArrayList<CatchWeightInfo> catchWeightList = catchWeightDb
				.getCatchWeightInfoArray(company, customer, shiptoId,
						orderDetail.getItemNumber(),
						orderDetail.getAllowReturn());
		for (CatchWeightInfo weight : catchWeightList) {
			updatedWgt += weight.getTotalWeight();
			updatedWgtPcs += weight.getTotalQty();
		}
		orderDetail.setTotalPieces(updatedWgtPcs);
		orderDetail.setTotalWeight(updatedWgt);

		qty = -1 * (Double.valueOf(qty));
		orderDetail.setQuantity(String.valueOf(qty));
		currentView = view;

		quickAddToCart(orderDetail, true);
		bcItemPcs = "";
		catchWeightInfo = null;
		search.setQuery("", false);
		return;
	}

	private void previousSoldItem(Cursor c) {

		// Loads the single matching row by its _id, prices it for a quantity of 1, and fills in
		// either the order line details or the shopping-cart quantity and extended price.
		int position = (products.getCount() - 1);
		Cursor toolTipCursor = (Cursor) products.getItem(position);
		String docid = c.getString(toolTipCursor.getColumnIndexOrThrow("_id"));

		final OrderDetail orderDetail = productDb.getItem(account, docid);

		if (!orderDetail.getItemNumber().trim().equals("")) {
			ItemPrice itemPrice = productDb.getPrice(account, orderDetail, "1",
					priceByLoc);

			orderDetail.setPrice(itemPrice.getPrice());
			orderDetail.setLinePrice(itemPrice.getLinePrice());
			orderDetail.setLineDiscount(itemPrice.getLineDiscount());
			orderDetail.setUnitPrice(itemPrice.getUnitPrice());
			orderDetail.setPriceSource(itemPrice.getPriceSource());
			orderDetail.setPriceCode(itemPrice.getPriceCode());
			orderDetail.setPromoExpireDate(itemPrice.getPromoExpireDate());

			if (!myPreferences.isAddToShoppingCart()) {
				orderDetailDb.getProductInfo(company, customer, shiptoId,
						orderDetail);
			} else {
				ArrayList<String> orderedQty = new ArrayList<String>();
				orderedQty = orderDetailDb.getOrderedQuantity(company,
						customer, shiptoId, orderDetail);
				orderDetail.setAddToCartQty(orderedQty.get(0));
				orderDetail.setAddToCartExtPrice(orderedQty.get(1));
			}
		}

		String weightType = orderDetail.getWeightType();
		// For catch-weight items ("C") the user confirms selling a previously sold carton. Ok
		// sends the carton with zeroed totals, as JSON, to the edit screen together with the line.
		// No clears the search. Other items are clicked directly.
		if (weightType.trim().equals("C")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(
					"This item is previously sold out, do you still want to sell it?")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Bundle catchWeightExtras = new Bundle();
									Intent catchWeightIntent = new Intent(
											OrderEntry.this, CatchWeightEdit.class);
									Gson gson = new Gson();
									catchWeightInfo.setTotalQty(0);
									catchWeightInfo.setTotalWeight(0);

									String catchWeightJson = gson.toJson(catchWeightInfo);
									catchWeightExtras.putString("info", catchWeightJson);
									catchWeightExtras.putParcelable(
											"orderDetail", orderDetail);

									catchWeightIntent
											.putExtras(catchWeightExtras);
									startActivityForResult(catchWeightIntent,
											CATCH_WEIGHT_EDIT);
									overridePendingTransition(
											R.anim.slide_in_right,
											R.anim.slide_out_left);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									search.setQuery("", true);
								}
							});
			AlertDialog alertBuilder = builder.create();
			alertBuilder.show();
		} else {
			productListAutoClick();
		}
	}

	private void productListAutoClick() {
		// Posted so that it runs after the current callback returns, when the list has had a
		// chance to lay out the new rows before getChildAt is used. autoClick marks the click as
		// scan-triggered.
		Handler h = new Handler();

		h.post(new Runnable() {
			public void run() {

				int position = products.getCount() - 1;
				autoClick = true;
				productList.performItemClick(
						productList.getChildAt(position),
						position,
						productList.getAdapter().getItemId(position));
			}
		});
	}

	private void speakScanError() {
		// Any earlier engine is shut down before a new one is made; the phrase is spoken only
		// after initialization succeeds with US English.
		if (tts != null) {
			tts.shutdown();
		}
		tts = new TextToSpeech(this, new OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					int result = tts.setLanguage(Locale.US);
					if (result == TextToSpeech.LANG_MISSING_DATA
							|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
						Log.e("error", "This Language is not supported");
					} else {
						tts.speak("Product not found", TextToSpeech.QUEUE_ADD,
								null);
					}
				} else {
					Log.e("error", "Initilization Failed!");
				}
			}
		});
	}

	private void displayItemByCategory() {

		// Categories follow the department, the current query and the in-stock switch. With none,
		// the spinner is hidden and selectedCategory is left unchanged.
		if (department.trim().equals("")) {
			categorySpinner.setVisibility(View.GONE);
		} else {
			Cursor c = productDb.getCategories(account, department, search
					.getQuery().toString(), inStockSwitch.isChecked());

			if (c.getCount() > 0) {

				String[] from = new String[] { "priceBookDesc" };
				int[] to = new int[] { android.R.id.text1 };
				categoryAdapter = new SimpleCursorAdapter(this,
						R.layout.category_spinner_item, c, from, to,
						CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
				categoryAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				categorySpinner.setAdapter(categoryAdapter);

				selectedCategory = c.getString(c
						.getColumnIndexOrThrow("priceBook"));
			} else {
				categorySpinner.setVisibility(View.GONE);
			}
		}
	}

	private String getScanQuantity(String quantity) {

		// Adds one to a non-blank quantity and starts at 1 otherwise, returning a double string
		// such as "3.0".
		double qtyScan = 0;

		if (!quantity.trim().equals("")) {
			qtyScan = Double.parseDouble(quantity);
			qtyScan++;
		} else {
			qtyScan = 1;
		}

		return String.valueOf(qtyScan);
	}

	private String getBCItemQuantity(OrderDetail orderDetail) {

		// A blank quantity uses the scanned piece count. Otherwise the scanned pieces are added to
		// the captured pieces, but the result never drops below the current quantity. With pieces
		// "3", captured 4 and quantity "5" the result is 7.0; with quantity "9" it is 9.0.
		double qtyScan = 0;

		if (orderDetail.getQuantity().trim().equals("")) {
			qtyScan = Double.valueOf(bcItemPcs);
		} else {
			qtyScan = Double.valueOf(bcItemPcs) + orderDetail.getTotalPieces();

			double actualQty = Double.valueOf(orderDetail.getQuantity());
			if (actualQty > qtyScan) {
				qtyScan = Double.parseDouble(orderDetail.getQuantity());
			}
		}

		return String.valueOf(qtyScan);
	}

	private void refreshItemRow(OrderDetail orderDetail) {
		Double price = 0.00;
		Double extPrice = 0.00;

		DecimalFormat df = new DecimalFormat("0.00");

		TextView qtyText;
		TextView priceText = (TextView) currentView.findViewById(R.id.price);
		TextView uomText = (TextView) currentView.findViewById(R.id.uom);
		Button catchWeightInfoBtn = (Button) currentView
				.findViewById(R.id.catchWeightInfoBtn);

		uomText.setText(orderDetail.getUom());
		// A price override on a non-return line shows in green. For weighted items the override is
		// divided by the standard weight, so 50 over 10 shows 5.00 per standard unit. Without an
		// override, weighted items show their unit price in blue.
		if (orderDetail.isOverridePriceFlag()
				&& (!orderDetail.getAllowReturn().equalsIgnoreCase("Y"))) {

			if (!orderDetail.getWeightType().trim().equals("")) {
				price = orderDetail.getOverridePrice()
						/ orderDetail.getStdWeight();
				uomText.setText(orderDetail.getStdUom());
			} else {
				price = orderDetail.getPrice();
			}

			priceText.setTextColor(Color.rgb(0, 100, 0));
		} else {
			if (!orderDetail.getWeightType().trim().equals("")) {
				price = orderDetail.getUnitPrice();
				uomText.setText(orderDetail.getStdUom());
			} else {
				price = orderDetail.getPrice();
			}

			priceText.setTextColor(getResources().getColor(R.color.blue));
		}

		priceText.setText("$" + priceFormat.format(price));
		// The row's tag is replaced so the next click on this row reads the updated line.
		currentView.setTag(orderDetail);

		TextView discountTextView = (TextView) currentView
				.findViewById(R.id.discount);

		discountTextView.setVisibility(View.GONE);
		// The discount shows only when the never-show resource is not "True", the line has a
		// discount, and no override price is set. For example, 0.1 shows "10.0% off" followed by
		// the line price.
		if (!getResources().getString(R.string.neverShowDiscountInfo).equals(
				"True")
				&& orderDetail.getLineDiscount() > 0
				&& orderDetail.getOverridePrice() == 0.00) {
			discountTextView.setVisibility(View.VISIBLE);
			discountTextView.setText(df1.format(orderDetail.getLineDiscount()
					* 100)
					+ "% off $"
					+ priceFormat.format(orderDetail.getLinePrice()));
		}

		ArrayList<String> orderedQty = new ArrayList<String>();
		// Index 0 holds the cart quantity and index 1 the extended price for this line.
		orderedQty = orderDetailDb.getOrderedQuantity(company, customer,
				shiptoId, orderDetail);
		orderDetail.setAddToCartQty(orderedQty.get(0));
		orderDetail.setAddToCartExtPrice(orderedQty.get(1));

		qtyText = (TextView) currentView.findViewById(R.id.ext);

		// A blank or non-positive quantity clears the quantity text and shows a zero captured
		// weight.
		if (orderDetail.getQuantity().trim().equalsIgnoreCase("")) {
			qtyText.setText("");
			catchWeightInfoBtn.setText("Captured Weight " + df.format(0)
					+ " " + orderDetail.getStdUom() + "/" + qtyFormat.format(0)
					+ " " + orderDetail.getUom());
		} else {
			if (Double.valueOf(orderDetail.getQuantity().trim()) <= 0) {
				qtyText.setText("");
				catchWeightInfoBtn.setText("Captured Weight " + df.format(0)
						+ " " + orderDetail.getStdUom() + "/"
						+ qtyFormat.format(0) + " " + orderDetail.getUom());
			} else {
				extPrice = Double.parseDouble(orderDetail.getQuantity().trim())
						* price;

				// Return lines get no quantity text here. A stored cart quantity is divided by the
				// unit conversion, so 24 at conversion 12 shows 2. Hidden pricing and transfer
				// accounts drop the price from the text.
				if (!orderDetail.getAllowReturn().equalsIgnoreCase("Y")) {
					if (myPreferences.isHidePricing()) {
						if (!orderDetail.getAddToCartQty().trim().equals("")
								&& (Double.valueOf(orderDetail
										.getAddToCartQty()) != 0)) {

							double qty = Double.valueOf(orderDetail
									.getAddToCartQty());
							if (account.isCreateTransfer()) {
								qty = qty / orderDetail.getUomCnv();

								qtyText.setText(qtyFormat.format(qty));
							} else {
								qty = qty / orderDetail.getUomCnv();

								qtyText.setText(qtyFormat.format(qty)
										+ " in cart");
							}
						} else {
							double qty = Double.valueOf(orderDetail
									.getQuantity().trim());

							if (account.isCreateTransfer()) {
								qtyText.setText(qtyFormat.format(qty));
							} else {
								qtyText.setText(qtyFormat.format(qty)
										+ " in cart");
							}
						}
					} else {
						if (!orderDetail.getAddToCartQty().trim().equals("")
								&& (Double.valueOf(orderDetail
										.getAddToCartQty()) != 0)) {

							double qty = Double.valueOf(orderDetail
									.getAddToCartQty());

							if (account.isCreateTransfer()) {
								qty = qty / orderDetail.getUomCnv();
								qtyText.setText(qtyFormat.format(qty) + " "
										+ orderDetail.getUom());
							} else {
								qty = qty / orderDetail.getUomCnv();
								qtyText.setText(qtyFormat.format(qty) + " "
										+ orderDetail.getUom() + " for $"
										+ orderDetail.getAddToCartExtPrice());
							}
						} else {

							double qty = Double.valueOf(orderDetail
									.getQuantity().trim());

							if (account.isCreateTransfer()) {
								qtyText.setText(qtyFormat.format(qty) + " "
										+ orderDetail.getUom());
							} else {
								qtyText.setText(qtyFormat.format(qty) + " "
										+ orderDetail.getUom() + " in cart for $"
										+ df.format(extPrice));
							}

						}
					}
					qtyText.setTextColor(getResources().getColor(
							R.color.saddleBrown));
				}
			}
		}

		// For catch-weight items the cart quantity is preferred over the row quantity. Return
		// lines and zero quantities are skipped.
		if (orderDetail.getWeightType().trim().equals("C")) {
			double currentCartQty = 0;

			if (!orderDetail.getQuantity().trim().isEmpty()) {
				currentCartQty = Double.valueOf(orderDetail.getQuantity()
						.trim());
			}

			if (!orderDetail.getAddToCartQty().trim().isEmpty()) {
				currentCartQty = Double.valueOf(orderDetail.getAddToCartQty());
			}

			if ((currentCartQty != 0) && !orderDetail.getAllowReturn().equals("Y")) {
				// The unit price is rounded through priceFormat and parsed back, so totals use the
				// price as displayed.
				double trimmedPrice = Double.valueOf(priceFormat
						.format(orderDetail.getUnitPrice()));
				double totalSCW = orderDetail.getStdWeight();
				double catchWeightTotal = 0;
				double catchQtyTotal = 0;

				ArrayList<CatchWeightInfo> catchWeightList = catchWeightDb
						.getCatchWeightInfoArray(company, customer, shiptoId,
								orderDetail.getItemNumber(),
								orderDetail.getAllowReturn());
				for (CatchWeightInfo weight : catchWeightList) {
					catchWeightTotal += weight.getTotalWeight();
					catchQtyTotal += weight.getTotalQty();
				}

				if (catchWeightTotal != 0) {
					catchWeightInfoBtn.setText("Captured Weight "
							+ df.format(catchWeightTotal) + " "
							+ orderDetail.getStdUom() + "/"
							+ qtyFormat.format(catchQtyTotal) + " "
							+ orderDetail.getUom());

					if (!orderDetail.getAddToCartQty().trim().isEmpty()) {
						currentCartQty = Double.valueOf(orderDetail
								.getAddToCartQty());
					}
					// Totals are reconciled with the cases captured so far. With cart 3, two cases
					// captured at 21 lb, standard weight 10 and price 4, the total is 21×4 +
					// 1×10×4 = 124. If more cases are captured than ordered, standard weight times
					// the cart quantity is used.
					if (catchQtyTotal == currentCartQty) {
						extPrice = catchWeightTotal * trimmedPrice;
					} else if (catchQtyTotal < currentCartQty) {
						extPrice = catchWeightTotal * trimmedPrice
								+ ((currentCartQty - catchQtyTotal) * totalSCW * trimmedPrice);
					} else if (catchQtyTotal > currentCartQty) {
						extPrice = totalSCW * currentCartQty * trimmedPrice;
					}

					if (account.isCreateTransfer()) {
						qtyText.setText(qtyFormat.format(currentCartQty) + " "
								+ orderDetail.getUom());
					} else {
						qtyText.setText(qtyFormat.format(currentCartQty) + " "
								+ orderDetail.getUom() + " in cart for $"
								+ df.format(extPrice));
					}

				} else {

					// With nothing captured, the total is estimated from the standard weight.
					double temp = currentCartQty * totalSCW * trimmedPrice;
					if (account.isCreateTransfer()) {
						qtyText.setText(qtyFormat.format(currentCartQty) + " "
								+ orderDetail.getUom());
					} else {
						qtyText.setText(qtyFormat.format(currentCartQty) + " "
								+ orderDetail.getUom() + " in cart for $"
								+ df.format(temp));
					}
					catchWeightInfoBtn.setText("Captured Weight "
							+ df.format(0) + " " + orderDetail.getStdUom()
							+ "/" + qtyFormat.format(0) + " "
							+ orderDetail.getUom());
				}
			}
		}
	}

	private void addToCart(OrderDetail orderDetail) {

		// Reprices the line first, then, after a UPC match, switches it to the scanned unit;
		// customer and ship-to always come from preferences.
		orderDetail = checkOffLinePrice(orderDetail);

		if (myPreferences.isUseItemNumber() && multipleUom) {
			orderDetail = setAutoUpdateOrderDetailObject(orderDetail);
		}

		orderDetail.setCustomer(myPreferences.getCustomerId());
		orderDetail.setShipto(myPreferences.getShiptoId());

		if (addToShoppingCart && !orderDetail.isOverridePriceFlag()) {
			orderDetail = orderDetailDb.getAddToCartOrderQuantity(orderDetail);
		}

		// The order table returns the line's docid, which is then sent with the price request.
		orderDetail.setDocid(orderDetailDb.addToCart(
				myPreferences.getCompany(), myPreferences.getCustomerId(),
				myPreferences.getShiptoId(), orderDetail, "",
				addToShoppingCart));

		String requestType = "addToCart";

		checkPrice(requestType, orderDetail);

		// The UPC unit is applied once per add, then the preference is cleared.
		if (myPreferences.isUseItemNumber()) {
			myPreferences.setUseItemNumber(false);
		}

		// In scan mode the search is cleared and the cart view reloads; the row is refreshed
		// afterward only outside shopping-cart mode.
		if (scanItems) {
			search.setQuery("", false);
			typing = false;
			displayProducts("*");

			if (!addToShoppingCart) {
				refreshItemRow(orderDetail);
			}

			if (displaySummary) {
				if (myPreferences.isPhoneDevice())
					shiptoFragment.displayOrderSummaryInfo();
				else
					billtoFragment.displayOrderSummaryInfo();
			}
		}
	}

	private OrderDetail checkOffLinePrice(OrderDetail orderDetail) {
		String displayPrice = "";
		String displayLinePrice = "";
		// Prices a blank or zero quantity as 1. The price and the existing line price are then
		// multiplied by the line's unit conversion: 2.5 at conversion 12 becomes 30.0.
		String quantity = orderDetail.getQuantity().trim();

		if (quantity.equals("") || Double.valueOf(quantity) == 0) {
			quantity = "1";
		}

		ItemPrice itemPrice = productDb.getPrice(account, orderDetail,
				quantity, priceByLoc);

		orderDetail.setPrice(itemPrice.getPrice());
		orderDetail.setUnitPrice(itemPrice.getUnitPrice());
		orderDetail.setPriceSource(itemPrice.getPriceSource());
		orderDetail.setPriceCode(itemPrice.getPriceCode());
		orderDetail.setPromoExpireDate(itemPrice.getPromoExpireDate());

		displayPrice = String.valueOf(orderDetail.getPrice()
				* orderDetail.getUomCnv());
		displayLinePrice = String.valueOf(orderDetail.getLinePrice()
				* orderDetail.getUomCnv());

		orderDetail.setPrice(Double.parseDouble(displayPrice));
		orderDetail.setLinePrice(Double.parseDouble(displayLinePrice));

		return orderDetail;
	}

	private void checkPrice(String requestType, OrderDetail tempOrderDetail) {
		// need to send quantity for real time price
		Log.v(LOG_TAG, "Check real time price and availability");

		// A blank or zero quantity is sent as "1", so the service always prices at least one unit.
		String qty = tempOrderDetail.getQuantity().trim();

		if (qty.equals("") || (Double.valueOf(qty) == 0)) {
			qty = "1";
		}

		// The service receives the session, account keys, item, department, location, unit and
		// docid as extras.
		Intent checkPriceIntent = new Intent(this, MyWebService.class);
		checkPriceIntent.putExtra("requestType", requestType);
		checkPriceIntent.putExtra("requestURL", myPreferences.getServiceUrl());
		checkPriceIntent.putExtra("sessionId", myPreferences.getSessionId());
		checkPriceIntent.putExtra("company", myPreferences.getCompany());
		checkPriceIntent.putExtra("customerId", myPreferences.getCustomerId());
		checkPriceIntent.putExtra("shiptoId", myPreferences.getShiptoId());

		checkPriceIntent.putExtra("itemNumber",
				tempOrderDetail.getItemNumber());
		checkPriceIntent.putExtra("department",
				tempOrderDetail.getDepartment());
		checkPriceIntent.putExtra("quantity", qty);
		checkPriceIntent.putExtra("location", tempOrderDetail.getLocation());
		checkPriceIntent.putExtra("uom", tempOrderDetail.getUom());

		checkPriceIntent.putExtra("docid", tempOrderDetail.getDocid());
		startService(checkPriceIntent);
	}

	private class MyRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			String response = intent.getStringExtra("response");

			// Only while the screen is active, a KDCScan response is put into the search view and
			// submitted like typed input.
			if (activityIsActive) {

				if (requestType.trim().equalsIgnoreCase("KDCScan")) {
					search.setQuery(response, true);
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The scan switch sets scan mode; a change to either switch reloads the list with the
		// current query plus "*".
		if (buttonView == scanModeSwitch) {
			if (isChecked)
				scanItems = true;
			else
				scanItems = false;
		}

		displayProducts(search.getQuery().toString() + "*");
	}

	/**
	 * Set true just before an automatic click and reset to false after the click is handled.
	 */
	private boolean autoClick;
	private AnimationListener animationListener = new AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			// currentView must be non-null when either animation ends, because its ext view is
			// looked up before the animation is checked.
			TextView extTextView = (TextView) currentView
					.findViewById(R.id.ext);
			if (animation == slideOutRight)
				billShip.setVisibility(View.GONE);
			else if (animation == quickFadeOut) {
				extTextView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};

	private void multipleUOMPriceCalculation(OrderDetail orderDetail) {

		Product product = new Product();
		product = productDb.getInfo(company, orderDetail.getItemNumber());

		double cnvFactor = 0;
		ArrayList<ProductUOM> uomList = new ArrayList<ProductUOM>();
		uomList = product.getUomList();
		// go through the uom list and find matching uom and conv qty
		for (int i = 0; i < uomList.size(); i++) {
			ProductUOM tempUOM = uomList.get(i);
			if (orderDetail.getUom().equalsIgnoreCase(tempUOM.getUom())) {
				cnvFactor = tempUOM.getCnvFactor();
				break;
			}
		}

		if (cnvFactor != 0) {
			// apply selected cnv factor to price and lineprice
			double tempPrice = orderDetail.getPrice();
			double tempLinePrice = orderDetail.getLinePrice();

			tempPrice = tempPrice * cnvFactor;
			tempLinePrice = tempLinePrice * cnvFactor;

			orderDetail.setPrice(tempPrice);
			orderDetail.setLinePrice(tempLinePrice);
			orderDetail.setSelectedCnvFactor(cnvFactor);
		}
	}

	private boolean itemInactivityCheck(OrderDetail orderDetail) {
		// Only status "I", after trimming, counts as inactive.
		String stat = orderDetail.getStatus().trim();

		if (stat.equals("I"))
			return true;
		else
			return false;

	}

	private void displayFavoriteList() {
		// Makes sure the standard guide header exists, then loads the user's lists for this
		// account. The standard guide is selected by default; choosing it shows the refresh
		// button, while any other list shows the edit button, and each choice reloads the
		// products.
		automaticallyAddStandardGuideToFavoriteList();

		favCursor = favoriteHeaderDb.getFavoriteLists(
				myPreferences.getUserId(), company, customer, shiptoId);

		if (favCursor != null && favCursor.getCount() > 0) {

			String[] from = new String[] { "listName" };
			int[] to = new int[] { android.R.id.text1 };
			favoriteAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_item, favCursor, from, to,
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			favoriteAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			favoriteSpinner.setAdapter(favoriteAdapter);

			setDefaultToStandardGuide("@StandardGuide");

			favoriteSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					favCursor.moveToPosition(position);
					String uniqueId = favCursor.getString(favCursor
							.getColumnIndexOrThrow("uniqueId"));

					if (uniqueId.trim().equalsIgnoreCase("@StandardGuide")) {
						guideEditBtn.setVisibility(View.INVISIBLE);
						guideRefreshBtn.setVisibility(View.VISIBLE);
					} else {
						guideEditBtn.setVisibility(View.VISIBLE);
						guideRefreshBtn.setVisibility(View.INVISIBLE);
					}

					displayProducts(search.getQuery().toString().trim() + "*");
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	private void displayOrderGuideList() {
		// Guides are loaded per company and customer and labeled by their desc column; a selection
		// moves the shared cursor and reloads the products.
		favCursor = orderGuideHeaderDb.getOrderGuideHeaderCursor(company,
				customer);

		if (favCursor != null && favCursor.getCount() > 0) {

			String[] from = new String[] { "desc" };
			int[] to = new int[] { android.R.id.text1 };
			favoriteAdapter = new SimpleCursorAdapter(this,
					android.R.layout.simple_spinner_item, favCursor, from, to,
					CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			favoriteAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			favoriteSpinner.setAdapter(favoriteAdapter);

			favoriteSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					favCursor.moveToPosition(position);
					displayProducts(search.getQuery().toString().trim() + "*");
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

	}

	private void automaticallyAddStandardGuideToFavoriteList() {
		// Submits a header with the fixed uniqueId "@StandardGuide" for this user and account.
		FavoriteHeader favoriteHeader = new FavoriteHeader();
		favoriteHeader.setCompany(company);
		favoriteHeader.setCustomer(customer);
		favoriteHeader.setShipto(shiptoId);
		favoriteHeader.setUserId(myPreferences.getUserId());
		favoriteHeader.setListName("Standard Guide");
		favoriteHeader.setUniqueId("@StandardGuide");

		favoriteHeaderDb.submitFavoriteHeader(favoriteHeader);
	}

	private void setDefaultToStandardGuide(String uniqueId) {
		String uid;

		// Walks the list from the first row and selects the first uniqueId equal to the argument,
		// ignoring case. When the target is the standard guide the refresh button is shown; if no
		// row matches, the selection is left unchanged.
		favCursor.moveToFirst();
		int i = 0;
		do {
			uid = favCursor.getString(favCursor.getColumnIndexOrThrow("uniqueId"));

			if (uniqueId.trim().equals("@StandardGuide")) {
				guideRefreshBtn.setVisibility(View.VISIBLE);
			}

			if (uid.trim().equalsIgnoreCase(uniqueId)) {
				favoriteSpinner.setSelection(i);
				break;
			}
			i++;
		} while (favCursor.moveToNext());
	}

	private void insertCatchWeightInfoToDatabase(OrderDetail orderDetail) {
		// Stores the carton with the line's return flag, then sums every carton for this item and
		// flag into the line totals. Two cartons of 10.2 lb and 9.8 lb with one piece each give
		// 20.0 lb and 2 pieces, and the row is then redrawn.
		catchWeightInfo.setIsReturn(orderDetail.getAllowReturn());
		catchWeightDb.insertCatchWeightInfo(catchWeightInfo, account);

		double totalSCW = 0;
		double catchQtyTotal = 0;

		ArrayList<CatchWeightInfo> catchWeightList = catchWeightDb
				.getCatchWeightInfoArray(account.getCompany(),
						account.getCustomer(), account.getShipto(),
						orderDetail.getItemNumber(),
						orderDetail.getAllowReturn());

		for (CatchWeightInfo weight : catchWeightList) {
			totalSCW += weight.getTotalWeight();
			catchQtyTotal += weight.getTotalQty();
		}

		orderDetail.setTotalWeight(totalSCW);
		orderDetail.setTotalPieces(catchQtyTotal);

		refreshItemRow(orderDetail);
	}

}
