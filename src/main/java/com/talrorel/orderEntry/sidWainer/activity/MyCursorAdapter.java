/*
 * Binds cursor rows to list rows on the ordering screens, filling each row with image, item
 * number, inventory, price, discount, purchase history and cart quantity. The constructors store
 * the database helpers, then getPreferences loads company, customer, ship-to, account and resource
 * flags once into fields that every later bind reads. getView delegates to CursorAdapter, which
 * uses newView to pick a layout by transfer mode and bindView to fill it. bindView builds an
 * OrderDetail from productDb when one is supplied, or from orderDetailDb otherwise, and stores it
 * as the view tag. getView reads that tag to stripe the row and may swap in an empty row for
 * corporate items outside the account's order guide.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.ItemPrice;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.ShoppingList;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.FavoriteDetailDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OnlinePriceTask;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.SalesDetailListDb;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Serves two modes. With a ProductDb, rows are catalog items and prices are looked up per bind;
 * without one, rows come from orderDetailDb.getDetail and carry their own order data.
 */
public class MyCursorAdapter extends CursorAdapter {

	private static final String LOG_TAG = "MyCursorAdapter";

	/**
	 * Base URL used when an item has no small image of its own; the trimmed item number, without
	 * any "-BC", and smallImageSuffix are appended to it.
	 */
	private String imageURL;
	/**
	 * Prefix for an item's own small-image file name when getSmallImage is not blank.
	 */
	private String confImageURL;
	private String smallImageSuffix; 

	/**
	 * Two-decimal money and weight format; getPreferences sets it to HALF_UP. df1 keeps
	 * DecimalFormat's default HALF_EVEN rounding and is used only for the discount percentage.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private DecimalFormat df1 = new DecimalFormat("0.0");
	private LayoutInflater inflater;

	/**
	 * Copied from MyPreferences at construction and used as the key for every order, history and
	 * favorite lookup, so a change of customer or ship-to needs a new adapter.
	 */
	private String company;
	private String customerId, shiptoId;
	private boolean priceByLoc;
	/**
	 * True only when the app type is "RouteSales" and the account location matches the truck
	 * location; it enables the catch-weight button.
	 */
	private boolean isSaleType;
	
	/**
	 * Built from string resources in getPreferences. priceFormat uses US symbols, so its output
	 * always has a '.' decimal point and can be parsed back with Double.valueOf.
	 */
	private DecimalFormat priceFormat;
	private DecimalFormat qtyFormat;
	/**
	 * Shows the quick plus/minus buttons only when useQuickAddRemove is also true.
	 */
	private boolean displayQuickOrderSign;
	private boolean orderVerify;
	private boolean addToCart;
	/**
	 * When true, the discount line is hidden whatever the line discount is.
	 */
	private boolean neverShowDiscount;
	/**
	 * Read from resources but forced false in return mode.
	 */
	private boolean useQuickAddRemove;
	/**
	 * Enables the live price request per row; it also hides the static price views while the
	 * request is pending.
	 */
	private boolean allowRealTimePrice;
	private boolean allowShowLastPurchaseHistoryInfo;
	private boolean displayImage;

	/**
	 * Loaded in getPreferences through S2kUtility.getAccount using mDb, so mDb must be assigned
	 * before getPreferences runs.
	 */
	private Account account = null;
	private AccountDb mDb = null;
	private ProductDb productDb = null;
	private OrderDetailDb orderDetailDb = null;
	private FavoriteDetailDb favoriteDetailDb = null;
	private SalesDetailListDb mySalesDetailListDb;
	private MyPreferences myPreferences;
	/**
	 * Passed with company, customer and ship-to to the favorite lookup; only the favorites
	 * constructor sets it.
	 */
	private String uniqueId;

	/**
	 * Order-mode constructor with no ProductDb, so bindView reads each row through
	 * orderDetailDb.getDetail and never opens the catalog.
	 */
	public MyCursorAdapter(Context context, Cursor c, int flags, AccountDb mDb,
			OrderDetailDb orderDetailDb ,SalesDetailListDb salesDetailListDb, boolean displayQuickOrder, boolean orderVerify) {
		super(context, c, flags);
		this.mDb = mDb;
		this.orderDetailDb = orderDetailDb;
		this.mySalesDetailListDb = salesDetailListDb;
		// Must follow the mDb assignment because getPreferences loads the account through it.
		this.getPreferences(context);
		inflater = LayoutInflater.from(context);
		this.imageURL=context.getResources().getString(R.string.imageURL);	
		this.confImageURL=context.getResources().getString(R.string.confImageURL);
		this.smallImageSuffix =context.getResources().getString(R.string.smallImageSuffix);
		this.displayImage = context.getResources().getString(R.string.displayImage).equals("True");
		this.displayQuickOrderSign = displayQuickOrder;
		// Runs after getPreferences, so the caller's flag replaces the orderVerification resource
		// value.
		this.orderVerify = orderVerify;		
	}

	/**
	 * Catalog constructor: with productDb set, bindView loads and prices each item, and
	 * favoriteDetailDb enables the favorite star.
	 */
	public MyCursorAdapter(Context context, Cursor c, int flags, AccountDb mDb,
			ProductDb productDb,
			OrderDetailDb orderDetailDb ,SalesDetailListDb salesDetailListDb, boolean displayQuickOrder, FavoriteDetailDb favoriteDetailDb, String uniqueId) {
		super(context, c, flags);
		this.mDb = mDb;
		this.productDb = productDb;
		this.orderDetailDb = orderDetailDb;
		this.mySalesDetailListDb = salesDetailListDb;
		this.getPreferences(context);
		inflater = LayoutInflater.from(context);		
		this.imageURL=context.getResources().getString(R.string.imageURL);	
		this.confImageURL=context.getResources().getString(R.string.confImageURL);
		this.smallImageSuffix =context.getResources().getString(R.string.smallImageSuffix);
		this.displayImage = context.getResources().getString(R.string.displayImage).equals("True");
		
		this.displayQuickOrderSign = displayQuickOrder;
		// Set after getPreferences, so this mode never shows the verify layout whatever the
		// orderVerification resource says.
		this.orderVerify = false;	
		this.favoriteDetailDb = favoriteDetailDb;
		this.uniqueId = uniqueId;
	}

	/**
	 * Fills one row in fixed stages: data load, image, item text, inventory, quick buttons,
	 * category header, discount, price, favorite star, live price, purchase history, then the
	 * extended-price line. Each stage reads the OrderDetail built first, and view.setTag stores it
	 * for getView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Replaced below by the catalog or order lookup; if neither productDb nor orderDetailDb is
		// set, the row is bound from this blank instance.
		OrderDetail myInfo = new OrderDetail();

		if (productDb != null) {
			myInfo.setpBookDesc(cursor.getString(cursor
					.getColumnIndexOrThrow("priceBookDesc")));

			// A blank price book description marks an ordinary item row, so the full item is
			// loaded by the cursor's _id. A non-blank one skips the load and the row becomes a
			// category header further down.
			if (myInfo.getpBookDesc().trim().equals("")) {
				String itemNumber = cursor.getString(cursor
						.getColumnIndexOrThrow("_id"));
				myInfo = productDb.getItem(
						account, itemNumber);
			}

			if (!myInfo.getItemNumber().trim().equals("")) {
				// Prices the item at quantity "1", honouring price-by-location, and copies every
				// price field onto myInfo so later stages work without the ItemPrice.
				ItemPrice itemPrice = productDb.getPrice(
						account, myInfo, "1", priceByLoc);
				myInfo.setPrice(itemPrice.getPrice());
				myInfo.setLinePrice(itemPrice.getLinePrice());
				myInfo.setLineDiscount(itemPrice.getLineDiscount());
				myInfo.setUnitPrice(itemPrice.getUnitPrice());
				myInfo.setPriceSource(itemPrice.getPriceSource());
				myInfo.setPriceCode(itemPrice.getPriceCode());
				myInfo.setPromoExpireDate(itemPrice.getPromoExpireDate());
				
				// Without add-to-cart, getProductInfo returns the detail merged with any existing
				// order line for this company, customer, ship-to and item, and replaces myInfo.
				if (!addToCart) { //same company, customer, shipto and item number
						myInfo = orderDetailDb.getProductInfo(company,
								customerId, shiptoId, myInfo);
				} else {
					// In add-to-cart mode the result list holds the ordered quantity at index 0
					// and its extended price at index 1; only those two values are copied.
					ArrayList<String> qtyExtPrice = orderDetailDb
							.getOrderedQuantity(company, customerId, shiptoId,
									myInfo);
					myInfo.setAddToCartQty(qtyExtPrice.get(0));
					myInfo.setAddToCartExtPrice(qtyExtPrice.get(1));

				}
			}
		} else {
			// Order mode: the detail is read from the cursor row itself.
			if (orderDetailDb != null) {
				myInfo = orderDetailDb.getDetail(cursor);
			}
		}
		
		// ***************check if it is a empty row
		if (view.getId() != R.id.emptyRow) {
			// Rows inflated from empty_row by getView have the emptyRow id and get no binding, so
			// their tag stays null.
			ImageView photo = (ImageView) view.findViewById(R.id.photo);
			
			// An explicit small image wins over the item-number URL. For example, item "123-BC"
			// with no small image gives imageURL + "123" + smallImageSuffix.
			if (displayImage && ! myInfo.getItemNumber().equals("")) {
				String imageUrl;
				if (! myInfo.getSmallImage().trim().isEmpty())
					imageUrl=confImageURL+myInfo.getSmallImage();
				else
				{
					String itemNum = myInfo.getItemNumber().trim();
					if (myInfo.getItemNumber().contains("-BC"))
						itemNum = myInfo.getItemNumber().replace("-BC", "");
					
					imageUrl=imageURL+itemNum+smallImageSuffix;	
					
				}
				Log.v(LOG_TAG, "item/url = " + myInfo.getItemNumber() + "/" + imageUrl);                       
				// A missing URL or a failed load shows the no_image1 drawable instead of leaving
				// the previous row's photo.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
					    .showImageForEmptyUri(R.drawable.no_image1)
					    .showImageOnFail(R.drawable.no_image1)
					    .build();
				ImageLoader.getInstance().displayImage(imageUrl, photo, options);
				
			}
			
			

			SpannableString content = null;
			TextView customerItem = (TextView) view.findViewById(R.id.customerItem);
			Log.v(LOG_TAG, "customerItem=" + myInfo.getCustomerItem() + " item=" + myInfo.getItemNumber());
			
			// Shows the customer's own item number when there is one, else the internal item
			// number, underlined across its whole length.
			if (myInfo.getCustomerItem().trim().equals(""))
				content = new SpannableString(myInfo.getItemNumber().trim());
			else
				content  = new SpannableString(myInfo.getCustomerItem().trim());
	
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);	
			customerItem.setText(content);
			
			// Status "I" colors the item number saddle brown; every other status uses dark green.
			if (myInfo.getStatus().trim().equals("I"))
				customerItem.setTextColor(context.getResources().getColor(R.color.saddleBrown));
			else
				customerItem.setTextColor(context.getResources().getColor(R.color.darkGreen));
			
			
			TextView uomText = (TextView) view.findViewById(R.id.uom);
			uomText.setText(myInfo.getUom().trim());

			ImageView newItemTag = (ImageView) view.findViewById(R.id.newItemTag);
			newItemTag.setVisibility(View.GONE);
			
			// Both values are parsed as doubles, so the new-item tag shows while the expiry value
			// is numerically at or after today's value; an empty expiry leaves the tag hidden.
			String todayDate = S2kUtility.generateDailySummaryDate();
			
			if (!myInfo.getNewItemExp().isEmpty() && (Double.valueOf(myInfo.getNewItemExp()) >= Double.valueOf(todayDate)))
				newItemTag.setVisibility(View.VISIBLE);			
				
			TextView pkgDesc = (TextView) view.findViewById(R.id.packDescription);
			pkgDesc.setText(myInfo.getPkgdesc().trim());
			TextView desc1Text = (TextView) view.findViewById(R.id.desc1);
			desc1Text.setText(myInfo.getDesc1().trim());
			TextView desc2Text = (TextView) view.findViewById(R.id.desc2);
			desc2Text.setText(myInfo.getBrandName().trim());

			

			final TextView qtyAvailable = (TextView) view
					.findViewById(R.id.qtyAvail);
			// Label next to the available quantity; the "Y" and "N" inventory modes hide it.
			final TextView qtyCountOnText = (TextView) view.findViewById(R.id.textView1);
			TextView purchaseHistoryText = (TextView) view.findViewById(R.id.purchaseHistoryText);
			
			Button catchWeightBtn = (Button) view.findViewById(R.id.catchWeightInfoBtn);		
			catchWeightBtn.setVisibility(View.GONE);
			
		
			// The catch-weight button is hidden first so a recycled view does not keep it from an
			// earlier row. It is shown only in sale mode for weight type "C", reading the type
			// from the catalog record in catalog mode and from the detail in order mode.
			if (isSaleType)
			{
				if (productDb != null) {
					
					if (productDb.getInfo(
									account.getCompany(),
									myInfo.getItemNumber()).getWeightType().trim()
							.equals("C")) {
						
						catchWeightBtn.setVisibility(View.VISIBLE);
						
						// With no captured weight the button still shows zero weight and zero
						// pieces, e.g. "Captured Weight 0.00 LB/0 CS" for those units.
						if (myInfo.getTotalWeight() != 0)
							catchWeightBtn.setText("Captured Weight "
								+ df.format(myInfo.getTotalWeight()) + " "
								+ myInfo.getStdUom() + "/"
								+ qtyFormat.format(myInfo.getTotalPieces()) + " "
								+ myInfo.getUom());
						else
							catchWeightBtn.setText("Captured Weight "
									+ df.format((double)0) + " "
									+ myInfo.getStdUom() + "/"
									+ qtyFormat.format((double)0) + " "
									+ myInfo.getUom());							
						
					}
				} else if (orderDetailDb != null) {
					if (myInfo.getWeightType().trim().equals("C")) {
						
						catchWeightBtn.setVisibility(View.VISIBLE);
						
						if (myInfo.getTotalWeight() != 0)
							catchWeightBtn.setText("Captured Weight "
								+ df.format(myInfo.getTotalWeight()) + " "
								+ myInfo.getStdUom() + "/"
								+ qtyFormat.format(myInfo.getTotalPieces()) + " "
								+ myInfo.getUom());
						else
							catchWeightBtn.setText("Captured Weight "
									+ df.format((double)0) + " "
									+ myInfo.getStdUom() + "/"
									+ qtyFormat.format((double)0) + " "
									+ myInfo.getUom());					
						
					}
				}
			}
			

			// Decides on the original display-inventory setting, not the value that is logged. "A"
			// shows counts, "Y" shows only in or out of stock, "N" hides both views, and any other
			// value leaves them as inflated.
			String displayInventory = myPreferences.getDisplayInventoryOriginal().trim();
			Log.v(LOG_TAG, "display Inventory=" + myPreferences.getDisplayInventory());
			// For bcItemType "C" the stock of the item keyed by the customer item number is shown
			// beside this item's own. For example, 5 CS there and 60 EA here shows "5CS/60EA".
			if (displayInventory.equalsIgnoreCase("A")) {
				// check if "C" item type
				if (myInfo.getBcItemType().equalsIgnoreCase("C")) {
					// get info from IC with IC item number
					OrderDetail item = productDb.getItemInfo(
							myInfo.getCustomerItem().trim(), account.getCompany(), account
									.getLocation());
					qtyAvailable.setText(qtyFormat.format(item
							.getOnHand())
							+ item.getUom()
							+ "/"
							+ qtyFormat.format(myInfo.getOnHand())
							+ myInfo.getUom());
					
	
				} else {
					qtyAvailable
							.setText(qtyFormat.format(myInfo.getOnHand()));
				}
				
				
				
			} else if (displayInventory.equalsIgnoreCase("Y")) {
				// Any positive on-hand quantity counts as in stock; zero or negative shows "Out
				// Stock".
				qtyCountOnText.setVisibility(View.INVISIBLE);
				if (myInfo.getOnHand() > 0)
					qtyAvailable.setText("In Stock");
				else {
					qtyAvailable.setText("Out Stock");
				}

			} else if (displayInventory.equalsIgnoreCase("N")) {
				qtyCountOnText.setVisibility(View.INVISIBLE);
				qtyAvailable.setVisibility(View.INVISIBLE);
			}

			ImageButton addQuickButton = (ImageButton) view
					.findViewById(R.id.plusBtn);
			ImageButton minusQuickButton = (ImageButton) view
					.findViewById(R.id.minusBtn);
			// Quick add and remove need both the resource flag and the caller's displayQuickOrder
			// value; return mode already cleared useQuickAddRemove.
			if (useQuickAddRemove) {
				
				if (! displayQuickOrderSign)
				{
					addQuickButton.setVisibility(View.GONE);
					minusQuickButton.setVisibility(View.GONE);					
				}
				else
				{
					addQuickButton.setVisibility(View.VISIBLE);
					minusQuickButton.setVisibility(View.VISIBLE);	
				}
				
			} else {
				addQuickButton.setVisibility(View.GONE);
				minusQuickButton.setVisibility(View.GONE);
			}

			TextView categoryName = (TextView) view
					.findViewById(R.id.categoryName);
			// The price book description turns the row into a header: when present it is shown and
			// the item detail is hidden, otherwise the reverse.
			categoryName.setText(myInfo.getpBookDesc().trim());

			RelativeLayout detail = (RelativeLayout) view
					.findViewById(R.id.detail);

			if (categoryName.getText().toString().trim().equals("")) {
				categoryName.setVisibility(View.GONE);
				detail.setVisibility(View.VISIBLE);
			} else {
				categoryName.setVisibility(View.VISIBLE);
				detail.setVisibility(View.GONE);
			}

			
			TextView priceDiscountedText = (TextView) view
					.findViewById(R.id.discount);

			// A discount line shows only for a positive line discount on a non-overridden price. A
			// discount of 0.125 with line price 8 gives "12.5% off $8.00" when the price pattern
			// has two decimals.
			if (neverShowDiscount)
				priceDiscountedText.setVisibility(View.GONE);
			else if (myInfo.getLineDiscount() > 0
					&& myInfo.isOverridePriceFlag() == false) {
				priceDiscountedText.setVisibility(View.VISIBLE);
				priceDiscountedText.setText(df1.format((myInfo.getLineDiscount().doubleValue() * 100))
						+ "% off $"
						+ priceFormat.format(myInfo.getLinePrice()));

			} else
				priceDiscountedText.setVisibility(View.GONE);

			TextView price = (TextView) view.findViewById(R.id.price);
			TextView slash = (TextView) view.findViewById(R.id.slash);
			// Stays 0 in transfer mode, so any extended price computed from it there is zero.
			Double unitPrice = 0.0;

			// Outside transfer mode, an override price is shown in brown and a regular price in
			// blue. Weighted items are priced per standard unit of measure.
			if (!account.isCreateTransfer()) { 
				// traditional re order
				if (myInfo.isOverridePriceFlag()) {
					// A weighted item's override is per piece, so it is divided by the standard
					// weight. For example, override 30 with standard weight 10 shows $3.00 per
					// standard unit.
					if (!myInfo.getWeightType().trim().equals("")) // for catch weight item, override price per standard weight
					{
						Log.v(LOG_TAG, "overide price " + myInfo.getOverridePrice() + " std = " + myInfo.getStdWeight());
						unitPrice =  myInfo.getOverridePrice() / myInfo.getStdWeight();
						uomText.setText(myInfo.getStdUom());
					}
					else
					{						
						unitPrice = myInfo.getOverridePrice();					
						uomText.setText(myInfo.getUom());
					}
					
					price.setText("$" + priceFormat.format(unitPrice));				
					price.setTextColor(Color.rgb(165, 42, 42));
				}

				else {					
					// unitPrice keeps the per-piece price even for weighted items, although their
					// displayed price is getUnitPrice per standard unit.
					unitPrice = myInfo.getPrice();
					if (!myInfo.getWeightType().trim().equals("")) 
					{
						uomText.setText(myInfo.getStdUom());
						price.setText("$"
							+ priceFormat.format(myInfo.getUnitPrice()));
					}
					else
					{
						uomText.setText(myInfo.getUom());
						price.setText("$"
							+ priceFormat.format(myInfo.getPrice()));
					}
					price.setTextColor(context.getResources().getColor(R.color.blue));
				}

			} // transfer
			else {
				// Transfers carry no pricing, so price, slash and unit are hidden.
				price.setVisibility(View.GONE);
				slash.setVisibility(View.GONE);
				uomText.setVisibility(View.GONE);
			}

			// store view with Object for future use
			view.setTag(myInfo);

			// Set only on the main-screen branch below; the verify branch uses its own
			// orderedExtPrice.
			Double extPrice = 0.0;

			TextView ext = (TextView) view.findViewById(R.id.ext);

			// verify page - order qty
			final ImageView verifiedTag = (ImageView) view.findViewById(R.id.verifiedTag);
			// Hidden on every bind and shown again only when the verify checks pass, so a recycled
			// view never keeps an earlier row's tick.
			verifiedTag.setVisibility(View.GONE);
			
			// check online price
			myInfo.setCustomer(customerId);
			// Customer and ship-to are copied onto the detail before OnlinePriceTask receives it.
			myInfo.setShipto(shiptoId);
			
			// The static price views are hidden while live pricing can run for a catalog item with
			// no weight type, and also in transfer mode. Otherwise they are made visible again,
			// undoing any earlier hiding on a recycled view.
			if ((allowRealTimePrice && (productDb != null) && S2kUtility.isNetworkAvailable(context)
					&& myInfo.getWeightType().trim().equals("")) || account.isCreateTransfer()) {
				uomText.setVisibility(View.GONE);
				price.setVisibility(View.GONE);
				slash.setVisibility(View.GONE);

			} else {
				uomText.setVisibility(View.VISIBLE);
				price.setVisibility(View.VISIBLE);
				slash.setVisibility(View.VISIBLE);
			}
			
			final ImageButton addFavoriteBtn = (ImageButton) view.findViewById(R.id.favoriteBtn);
			
			addFavoriteBtn.setVisibility(View.GONE);
			// Only the favorites constructor supplies favoriteDetailDb, so the star appears only
			// there. add_star is used for items already in favorites and rmv_star for the rest.
			if (favoriteDetailDb != null) {// check if it's favorite, show favorite button								
				addFavoriteBtn.setVisibility(View.VISIBLE);
				if (isFavoriteItem(myInfo.getItemNumber().trim()))
					addFavoriteBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.add_star));
				else
					addFavoriteBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.rmv_star));
				
			}

			// get live price
			if (allowRealTimePrice && S2kUtility.isNetworkAvailable(context)
					&& !myInfo.isOverridePriceFlag()
					&& !myInfo.getItemNumber().trim().isEmpty() && myInfo.getWeightType().trim().equals("") && !account.isCreateTransfer()) {

				// The task is given the price, slash, unit, item, quantity views and the detail,
				// so it can update the row after the network call returns.
				final TextView myPrice = price;

				OnlinePriceTask priceTask = new OnlinePriceTask(myPrice, slash, uomText,customerItem,
						qtyAvailable, myInfo, context);
				priceTask.execute();
			}
			// Uses the first entry of the purchase history list as the last purchase and converts
			// its yyyyMMdd invoice date to "MMM d, yyyy" for the text.
			if (allowShowLastPurchaseHistoryInfo) {
				if (mySalesDetailListDb != null) {
					
					String itemNumber=myInfo.getItemNumber().trim();
					ArrayList<ShoppingList> purchaseHistory = mySalesDetailListDb.getPurchaseHistory(company, customerId, itemNumber, shiptoId);
					
					if (purchaseHistory.size() > 0) {
						purchaseHistoryText.setVisibility(View.GONE);
						ShoppingList lastPurchase = purchaseHistory.get(0); // first one
						String convertedDate = S2kUtility.convertDateWithFormat(String.valueOf(lastPurchase.getInvoiceDate()), "yyyyMMdd", "MMM d, yyyy" );
						purchaseHistoryText.setText("Purchased at $" + priceFormat.format(lastPurchase.getLinePrice())+"/"+ lastPurchase.getSoldUom() +" on " + convertedDate);
						Log.v(LOG_TAG, "inv date=" +lastPurchase.getInvoiceDate());
					}
					else
						purchaseHistoryText.setVisibility(View.GONE);						
				}
				else
					purchaseHistoryText.setVisibility(View.GONE);
				
			}
			else
				purchaseHistoryText.setVisibility(View.GONE);

			// Hidden pricing is applied last, so it overrides the visibility set by the live-price
			// checks above.
			if (myPreferences.isHidePricing()) {
				price.setVisibility(View.GONE);
				slash.setVisibility(View.GONE);
				uomText.setVisibility(View.GONE);
			}
			
			// Verify screen shows "counted/ordered in cart". For example, quantity "2", ordered
			// "3" and unit price 4.5 give "2/3 in cart for $13.50".
			if (orderVerify) { // verify screen

				if (myInfo.getOrderedQuantity().trim()
						.equalsIgnoreCase(""))
					ext.setText("");
				else {

					// An empty quantity is treated as "0" from here on, so the parses below do not
					// fail on it.
					Double orderedExtPrice = Double.parseDouble(myInfo.getOrderedQuantity().trim())
							* unitPrice;
					if (myInfo.getQuantity().trim().isEmpty())
						myInfo.setQuantity("0");
					if (myPreferences.isHidePricing()) {
						ext.setText(qtyFormat.format(Double.valueOf(myInfo.getQuantity().trim()))+"/"+qtyFormat.format(Double.valueOf(myInfo.getOrderedQuantity()))+" in cart");
					}
					else {
						ext.setText(qtyFormat.format(Double.valueOf(myInfo.getQuantity().trim()))+"/"+qtyFormat.format(Double.valueOf(myInfo.getOrderedQuantity()))+" in cart for $"
								+ df.format(orderedExtPrice));
					}

					// The verified tick needs a non-zero ordered quantity and a counted quantity
					// at least as large.
					if (Double.valueOf(myInfo.getQuantity().trim()) >= Double
							.valueOf(myInfo.getOrderedQuantity()) && Double.valueOf(myInfo.getOrderedQuantity())!=0) {
						verifiedTag.setVisibility(View.VISIBLE);
					}
					
					
					
					// Weight type "C" items with a captured weight are recalculated from weight,
					// and the text above is replaced, including when pricing is hidden.
					if (myInfo.getWeightType().trim().equals("C") && myInfo.getTotalWeight()!=0) {						
						double orderedQty = 0;
						double weight;
						if (!myInfo.getOrderedQuantity().trim().isEmpty())
							orderedQty = Double.valueOf(myInfo.getOrderedQuantity().trim());
												
						// The unit price is first rounded through priceFormat, whose US symbols
						// make the string parseable, so the total uses the price as displayed.
						double newPrice = Double.valueOf(priceFormat.format(myInfo.getUnitPrice()));
						double stdWeight = myInfo.getStdWeight();
						double  totalWeight = myInfo.getTotalWeight();
						// Captured pieces matching the order use the captured weight. Extra
						// ordered pieces add standard weight each, and fewer ordered pieces use
						// standard weight only. For example, 3 pieces at 31.2, standard 10,
						// ordered 5 gives 51.2; at 2.00 that is $102.40.
						if (myInfo.getTotalPieces() == orderedQty)
						{
							weight = totalWeight;
							orderedExtPrice = weight * newPrice;
						}
						else if (myInfo.getTotalPieces() < orderedQty)
						{
							weight = totalWeight + (orderedQty - myInfo.getTotalPieces()) * stdWeight;
							orderedExtPrice = weight * newPrice;							
						}
						else if (myInfo.getTotalPieces() > orderedQty)
						{
							weight = stdWeight * orderedQty;
							orderedExtPrice = weight * newPrice;
						}								
						
						ext.setText(qtyFormat.format(Double.valueOf(myInfo.getQuantity().trim()))+"/"+qtyFormat.format(Double.valueOf(myInfo.getOrderedQuantity()))+" in cart for $"
								+ df.format(orderedExtPrice));
						
					}
				}

			} else {// main screen or process missed item

				// Main screen: an empty quantity clears the line, otherwise returns, hidden
				// pricing and priced text are written in that order of precedence.
				if (myInfo.getQuantity().trim().equalsIgnoreCase(""))
					ext.setText("");
				else {

					// For a weighted item with an override, unitPrice is per standard unit, so
					// multiplying by standard weight restores the per-piece total. For example, 2
					// pieces at 3.00 times 10 gives 60.00.
					if (!myInfo.getWeightType().trim().isEmpty()) {
						
						if (myInfo.isOverridePriceFlag())
						{					
							extPrice = Double.parseDouble(myInfo.getQuantity().trim() )
								* unitPrice * myInfo.getStdWeight(); // quantity(piece) * unit price / std pounds * std pound
						}
						else
							extPrice = Double.parseDouble(myInfo.getQuantity().trim() )	* unitPrice; // quantity(piece) * unit price	
						
					} else {
						extPrice = Double.parseDouble(myInfo.getQuantity().trim() )	* unitPrice;
					}
					
					// Returns are shown in red and name the unit; in transfer mode or with hidden
					// pricing the amount is left out.
					if (myInfo.getAllowReturn().equalsIgnoreCase("Y")) {
						if (myPreferences.isHidePricing()) {
							ext.setText("Return "
									+ qtyFormat.format(Double.valueOf(myInfo.getQuantity().trim())));
						} else {
							if (account.isCreateTransfer())
							{
								ext.setText("Return "
									+ qtyFormat.format(Double.valueOf(myInfo.getQuantity().trim())) );
							}
							else
							{
								ext.setText("Return "
										+ qtyFormat.format(Double.valueOf(myInfo.getQuantity().trim())) + " "
										+ myInfo.getUom() + " for $" + df.format(extPrice));								
							}

						}
						ext.setTextColor(context.getResources().getColor(R.color.red));
					} else if (myPreferences.isHidePricing()) {
						// The add-to-cart quantity is divided by getUomCnv before display. For
						// example, "24" with a conversion of 12 shows "2".
						if (!myInfo.getAddToCartQty().trim()
								.equals("")) {
							if (account.isCreateTransfer())
							{
								ext.setText(qtyFormat
										.format(Double.valueOf(myInfo.getAddToCartQty())/myInfo.getUomCnv()) );
							}
							else
							{
								ext.setText(qtyFormat
										.format(Double.valueOf(myInfo.getAddToCartQty())/myInfo.getUomCnv()) + " in cart");	
							}
							
							
						} else {
							if (account.isCreateTransfer())
							{
								ext.setText(qtyFormat
									.format(Double.valueOf(myInfo.getQuantity().trim())));
							}
								
							else
							{
								ext.setText(qtyFormat
									.format(Double.valueOf(myInfo.getQuantity().trim())) + " in cart");		
							}
						}
					}

					else { // show price
						// Cart lines use the stored extended price text as it is, while plain
						// quantities use the df-formatted extPrice computed above.
						if (!myInfo.getAddToCartQty().trim()
								.equals("")) {
							
							if (account.isCreateTransfer())
							{
								ext.setText(qtyFormat.format(Double
										.valueOf(myInfo.getAddToCartQty())/myInfo.getUomCnv()) + " "
										+ myInfo.getUom());
							}
							else
							{
								ext.setText(qtyFormat.format(Double
										.valueOf(myInfo.getAddToCartQty())/myInfo.getUomCnv()) + " "
										+ myInfo.getUom() + " for $"
										+ myInfo.getAddToCartExtPrice());		
							}				
							
						} else {
							if (account.isCreateTransfer())
							{
								ext.setText(qtyFormat.format(Double
										.valueOf(myInfo.getQuantity().trim()))
										+ " " + myInfo.getUom());
							}
							else
							{
								ext.setText(qtyFormat.format(Double
										.valueOf(myInfo.getQuantity().trim()))
										+ " " + myInfo.getUom() + " for $"
										+ df.format(extPrice));								
							}

						}
					}

				}

				// A non-zero cart quantity replaces whatever text the branches above set with the
				// converted quantity, unit and stored cart price.
				if (!myInfo.getAddToCartQty().trim().equals(""))
					if (Double.valueOf(myInfo.getAddToCartQty()) != 0)
						ext.setText(qtyFormat
								.format(Double.valueOf(myInfo
										.getAddToCartQty())/myInfo.getUomCnv())
								+ " "
								+ myInfo.getUom()
								+ " for $"
								+ myInfo.getAddToCartExtPrice());
				
				// Weight type "C" items with a captured weight get their text rebuilt from weight
				// last, so this replaces both the branches above and the cart text.
				if (myInfo.getWeightType().trim().equals("C") && myInfo.getTotalWeight()!=0) {						
					double orderedQty = 0;
					
					if (!myInfo.getQuantity().trim().isEmpty())
					{
						orderedQty = Double.valueOf(myInfo.getQuantity().trim());						
					}
					// The cart quantity is read after the row quantity, so when both exist the
					// cart quantity wins; it is used here without the getUomCnv division.
					if (!myInfo.getAddToCartQty().trim().isEmpty())
					{
						orderedQty = Double.valueOf(myInfo.getAddToCartQty());	
					}								
												
					// An override takes precedence over the rounded unit price and is turned into
					// a price per standard unit.
					double newPrice = Double.valueOf(priceFormat.format(myInfo.getUnitPrice()));
					if (myInfo.isOverridePriceFlag())
						newPrice = myInfo.getOverridePrice() / myInfo.getStdWeight();
					
					double weight;
					double stdWeight = myInfo.getStdWeight();
					double  totalWeight = myInfo.getTotalWeight();
					if (myInfo.getTotalPieces() == orderedQty)
					{
						weight = totalWeight;
						extPrice = weight * newPrice;
					}
					else if (myInfo.getTotalPieces() < orderedQty)
					{
						weight = totalWeight + (orderedQty - myInfo.getTotalPieces()) * stdWeight;
						extPrice = weight * newPrice;							
					}
					else if (myInfo.getTotalPieces() > orderedQty)
					{
						weight = stdWeight * orderedQty;
						extPrice = weight * newPrice;
					}		
					
					// Returns still show the recalculated amount unless in transfer mode, where
					// only quantity and unit are written.
					if (myInfo.getAllowReturn().equalsIgnoreCase("Y")) {
						
						if (account.isCreateTransfer())
						{
							ext.setText("Return "
								+ qtyFormat.format(orderedQty) +" " + myInfo.getUom() );
						}
						else
						{
							ext.setText("Return "
									+ qtyFormat.format(orderedQty) +" " + myInfo.getUom() + " for $"
									+ df.format(extPrice));							
						}

							
					} else { // show price						
						if (account.isCreateTransfer())
						{
							ext.setText(qtyFormat.format(orderedQty) +" " + myInfo.getUom() );
						}
						else
						{
							ext.setText(qtyFormat.format(orderedQty) +" " + myInfo.getUom() + " for $"
									+ df.format(extPrice));							
						}						
					}
					
				}
				

			}

		}

	}

	/**
	 * Transfer accounts get the replenishment layout and all others get item_row. bindView looks
	 * up the same view ids in both, so each layout must contain them.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
			
		View view;

		if (account.isCreateTransfer())		
			view = inflater.inflate(R.layout.item_row_replenishment, parent, false);		
		else
			view = inflater.inflate(R.layout.item_row, parent, false);

		return view;
	}

	// ListView alternative colors
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView runs newView or reuses convertView and then calls bindView, so the tag
		// read below belongs to this position.
		View v = super.getView(position, convertView, parent);

		// Even positions get the tinted background and odd ones white. For example, rows 0 and 2
		// share the tint.
		if (position % 2 == 0) {
			v.setBackgroundColor(Color.rgb(247, 248, 253));
		} else {
			v.setBackgroundColor(Color.rgb(255, 255, 255));

		}
		
		OrderDetail myInfo = (OrderDetail) v.getTag();

		// Corporate items are hidden behind an empty row when the account has no order guide, or
		// when the item is not in that guide. The replacement is inflated fresh and the bound view
		// is dropped.
		if (myInfo != null)
		if (myInfo.getCorporate().trim().equalsIgnoreCase("Y")) {
			if (account.getOrderGuide().trim().isEmpty())
				v = inflater.inflate(R.layout.empty_row, parent, false);
			else {
				if (!orderDetailDb.checkOrderGuideExist(company, account.getOrderGuide().trim(),
						myInfo.getItemNumber().trim())) //if it is not in order guide
					v = inflater.inflate(R.layout.empty_row, parent, false);
			}
			
		}
		
		return v;
	}

	/**
	 * Loads the shared per-adapter state once. It covers preference keys, the account, number
	 * formats, resource flags, and the sale-type test that needs the account's location and the
	 * truck location.
	 */
	private void getPreferences(Context context) {
		myPreferences = new MyPreferences(context);
		company = myPreferences.getCompany();
		customerId = myPreferences.getCustomerId();
		shiptoId = myPreferences.getShiptoId();
		priceByLoc = myPreferences.getCompanyInfo().isPriceByLoc();
		// Needs mDb already assigned by the constructor; the account is then used by every bind
		// for company, location, order guide and transfer mode.
		account = S2kUtility.getAccount(context, mDb);

		// Price pattern comes from resources with US symbols and HALF_UP, so a 2.345 price with a
		// two-decimal pattern shows 2.35.
		priceFormat = new DecimalFormat(context.getResources().getString(
				R.string.priceFormat), new DecimalFormatSymbols(Locale.US));
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		// Uses the default locale's symbols, unlike priceFormat; its output is only displayed and
		// never parsed back.
		qtyFormat = new DecimalFormat(context.getResources().getString(
				R.string.qtyFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);

		addToCart = myPreferences.isAddToShoppingCart();

		neverShowDiscount = context.getResources().getString(
				R.string.neverShowDiscountInfo).equals("True");
		useQuickAddRemove = context.getResources().getString(
				R.string.QuickAddRemove)
				.equalsIgnoreCase("True");
		// Return mode always hides the quick add and remove buttons, whatever the QuickAddRemove
		// resource says.
		if (myPreferences.isReturnMode())
			useQuickAddRemove = false;

		// Both constructors later overwrite this value, the first with their argument and the
		// second with false.
		orderVerify = context.getResources().getString(
				R.string.orderVerification)
				.equalsIgnoreCase("True");

		allowRealTimePrice = context.getResources().getString(
				R.string.allowRealTimePrice).equalsIgnoreCase("True");

		allowShowLastPurchaseHistoryInfo = context.getResources().getString(
				R.string.showLastPurchaseHistoryInfo).equalsIgnoreCase("True");
		
		//****determine if this is sale type or reorder type
		if (S2kUtility.getAppType(context).trim().equalsIgnoreCase("RouteSales") && 
				account.getLocation().trim().equalsIgnoreCase(myPreferences.getTruckLocation())) 
			isSaleType = true;
		else
			isSaleType = false;			
		
	}

	/**
	 * Called only after bindView has checked that favoriteDetailDb is set.
	 */
	private boolean isFavoriteItem(String itemNumber) {
		return favoriteDetailDb.isFavoriteItem(company, customerId, shiptoId, itemNumber, uniqueId);
	}
	
	
}
