/*
 * Lets the user spread one order line's quantity across stock locations and save that split to the
 * cart. onCreate opens the order-detail database, then reads two intent extras: an inventory JSON
 * response and the parcelled OrderDetail. Location quantities saved earlier in the detail are
 * copied onto the matching inventory rows before the list adapter shows them. On add-to-cart, the
 * entered quantities are summed and compared with the original quantity, and a mismatch asks for
 * confirmation. submitOrder then stores the split and the new total and hands the detail back to
 * the caller. updatedList is shared state: getSplitOrderTotal fills it and submitOrder serializes
 * it.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Inventory;
import com.talrorel.orderEntry.sidWainer.objects.ItemInfoAdditional;
import com.talrorel.orderEntry.sidWainer.objects.OrderByLocation;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplitByLocation extends TrackedActivity {

	private static final String LOG_TAG = "SplitByLocation";

	private OrderDetail orderDetail;

	private ArrayList<Inventory> displaylist;
	private String inventoryData;
	private String orderTotal;
	private String description1;
	private String description2;

	private TextView originalOrderTotal;
	private TextView itemNumber;
	private TextView desc1;
	private TextView desc2;

	private ListView locationList;
	private MyLocationAdapter locationAdapter;

	private OrderDetailDb orderDetailDb;
	private MyPreferences myPreferences;

	private ArrayList<OrderByLocation> updatedList;

	private ArrayList<OrderByLocation> originalList;

	/**
	 * Shared by both confirmation dialogs: Yes submits the split, and Cancel only closes the
	 * dialog, so the user can keep editing quantities.
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Yes button clicked
					submitOrder();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					// Cancel button clicked
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.split_by_location);
		
        // Force the activity into portrait mode when the resources ask for it
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}    
        
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.split_by_location_title);

		myPreferences = new MyPreferences(getBaseContext());
		
		// The database opened here stays open while the activity lives and is closed in onDestroy.
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();

		originalOrderTotal = (TextView) findViewById(R.id.orderTotal);
		itemNumber = (TextView) findViewById(R.id.itemNumber);
		desc1 = (TextView) findViewById(R.id.desc1);
		desc2 = (TextView) findViewById(R.id.desc2);
		locationList = (ListView) findViewById(R.id.locationListView);

		// Must run after the view lookups above, because it writes the order header into those
		// views and attaches the list adapter.
		getInventoryData();
	}

    @Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		// Closes the database connection opened in onCreate.
		orderDetailDb.close();
	}

	/**
	 * The header text is set whether or not the response reports success, but the location list is
	 * built only when "success" is true. A JSONException is printed and leaves the list with no
	 * adapter, so nothing is shown.
	 */
	private void getInventoryData() {
		Bundle extras = getIntent().getExtras();
		inventoryData = extras.getString("inventoryData");
		orderDetail = extras.getParcelable("orderDetail");
		orderTotal = orderDetail.getQuantity();
		description1 = orderDetail.getDesc1();
		description2 = orderDetail.getDesc2();

		desc1.setText(description1);
		desc2.setText(description2);
		originalOrderTotal.setText(orderTotal);

		final Gson gson = new Gson();
		try {
			JSONObject jsonData = new JSONObject(inventoryData);
			Boolean success = jsonData.getBoolean("success");

			if(success) {
				ItemInfoAdditional productInfo = gson.fromJson(jsonData.getString("productInfo"), ItemInfoAdditional.class);
				// set the item number for display
				itemNumber.setText(productInfo.getItemNumber());

				// get the inventory list for display
				displaylist = productInfo.getInventoryList();
				Log.v(LOG_TAG, "split by location is " +orderDetail.getSplitByLoc());

				Type listType = new TypeToken<ArrayList<OrderByLocation>>() {}.getType();
				// The saved split is a JSON array of location code and quantity pairs. The loop
				// below runs only when that stored text is non-empty.
				originalList = gson.fromJson(orderDetail.getSplitByLoc(), listType);
				if (!orderDetail.getSplitByLoc().isEmpty()) {
					for (OrderByLocation orderByLocation : originalList) {
						for (Inventory inventory : displaylist) {
							// Both codes are trimmed, so "A1 " matches "A1". A saved entry sets
							// the quantity on every inventory row that has the same code.
							if (inventory.getLocation().trim().equals(orderByLocation.getLocationCode().trim())) {
								inventory.setOrderQty(Double.valueOf(orderByLocation.getOrderQty()));
							}
						}
					}
				}

				locationAdapter = new MyLocationAdapter(this, R.id.locationListView, displaylist);
				locationList.setAdapter(locationAdapter);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.split_by_location, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {				
		case R.id.addToCart:
			submitOrderConfirmMsg();
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void checkButtonClick(View view) {

	}

	public void submitOrderConfirmMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Besides returning the sum, this call rebuilds updatedList, which submitOrder serializes.
		// It must therefore run before any submit path.
		int userTotal = getSplitOrderTotal();
		int oriQty = 0;
		// A blank original quantity counts as zero, so any positive entry then takes the "exceeds"
		// branch.
		if (!orderDetail.getQuantity().trim().isEmpty()) {
			oriQty = Integer.valueOf(orderDetail.getQuantity());
		}

		// Example: an original of 10 with entries 4 and 3 gives 7, so the less-than branch reports
		// 3. Equal totals submit without asking.
		if (userTotal > oriQty) {

			String alertMsg = "Your total quantity for all locations " +
					"<b><u>exceeds </u></b> the original order quantity by " +
					"<b>"+(userTotal-oriQty)+"</b> do you want to proceed?";

			builder.setMessage(Html.fromHtml(alertMsg))
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("Cancel", dialogClickListener).show();

		} else if (userTotal < oriQty) {
			String alertMsg = "Your total quantity for all locations is " +
					"<b>"+(oriQty-userTotal)+"</b>" +
					"<b><u> less</u> </b>than the original order quantity, " +
					"do you want to proceed?";

			builder.setMessage(Html.fromHtml(alertMsg))
					.setPositiveButton("Yes", dialogClickListener)
					.setNegativeButton("Cancel", dialogClickListener).show();

		} else {
			submitOrder();
		}
	}

	private void submitOrder() {
		final Gson gson = new Gson();
		String jsonUpdateList = gson.toJson(updatedList);
		// The stored quantity is replaced by the sum over all locations, not kept as the original
		// order quantity.
		orderDetail.setQuantity(String.valueOf(getSplitOrderTotal()));
		orderDetail.setSplitByLoc(jsonUpdateList);
		// The split JSON travels both inside orderDetail and as its own argument. The preferences
		// supply the company, customer, ship-to and cart flag.
		orderDetailDb.addToCart(myPreferences.getCompany(), myPreferences.getCustomerId(),
				myPreferences.getShiptoId(), orderDetail, jsonUpdateList, myPreferences.isAddToShoppingCart());

		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putParcelable("orderDetail", orderDetail);
		intent.putExtras(b);
		// The caller gets the updated detail under "orderDetail" with RESULT_OK.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Rows with a blank or zero quantity are left out of both the total and the list. Example:
	 * rows "5", "", "0", "2" give a total of 7 and two entries.
	 */
	private int getSplitOrderTotal() {

		updatedList = new ArrayList<OrderByLocation>();
		int calculatedOrderTotal = 0;
		for (int i = 0; i < locationList.getCount(); i++) {
			OrderByLocation location = new OrderByLocation();
			// Each row view comes from the adapter with no recycled view and no parent, and the
			// quantity and location code fields are read from it.
			View view = locationList.getAdapter().getView(i, null, null);
			EditText qty = (EditText) view.findViewById(R.id.updateQty);
			TextView locCode = (TextView) view.findViewById(R.id.locCode);
			// don't add those that's empty and 0
			if (!qty.getText().toString().trim().isEmpty()) {
				if (Integer.valueOf(qty.getText().toString()) > 0) {
					location.setOrderQty(qty.getText().toString().trim());
					location.setLocationCode(locCode.getText().toString().trim());
					updatedList.add(location);
					calculatedOrderTotal += Integer.valueOf(qty.getText().toString());
				}
			}
		}

		return calculatedOrderTotal;
	}
}
