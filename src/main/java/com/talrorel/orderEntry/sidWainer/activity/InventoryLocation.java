/*
 * Shows the stock held at each location for one item, as a popup list built from a JSON response
 * passed in by the launching screen. onCreate opens the inventory and location databases, reads
 * the response and hands it to displayInventoryLocationList, which parses the item's inventory
 * list and binds it to MyArrayAdapter. Each row shows the location code, name and an on-hand
 * figure, and a tap on a row saves that location's record into the local inventory table. Both
 * databases stay open from onCreate to onDestroy because row binding and row clicks query them.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Inventory;
import com.talrorel.orderEntry.sidWainer.objects.ItemInfoAdditional;
import com.talrorel.orderEntry.sidWainer.util.InventoryDb;
import com.talrorel.orderEntry.sidWainer.util.LocationListDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryLocation extends TrackedActivity {
	private ListView locationList;
	private String inventoryData;
	private InventoryDb inventoryDb;
	private LocationListDb locationListDb;
	private MyPreferences myPre;
	private ArrayList<Inventory> displaylist;
	private MyArrayAdapter locationAdapter;
	/**
	 * Pattern comes from a string resource, so the on-hand number format can change without code
	 * changes.
	 */
	private DecimalFormat qtyFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		S2kUtility.showHalfPopup(this, Gravity.BOTTOM | Gravity.RIGHT);
		setContentView(R.layout.inventory_location);

		this.myPre = new MyPreferences(this);
		this.qtyFormat = new DecimalFormat(getResources().getString(R.string.qtyFormat));

		// The databases must be open before the list is built, since getView calls isTruck on
		// locationListDb and the click handler writes to inventoryDb.
		openDatabases();

		// get items from previous activity
		Bundle extras = getIntent().getExtras();
		// Requires the launching intent to carry extras holding an "inventoryData" JSON string.
		this.inventoryData = extras.getString("inventoryData");

		displayInventoryLocationList();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks let this run even if openDatabases never completed.
		closeDatabases();
	}

	private void displayInventoryLocationList() {
		Gson gson = new Gson();
		this.locationList = (ListView) findViewById(R.id.locationList);

		try {
			// Expects a boolean "success" and a string "productInfo" holding the item JSON; a
			// missing key throws JSONException, which is only printed, so the list stays without
			// an adapter. When success is false nothing is bound and the list stays blank.
			JSONObject json = new JSONObject(this.inventoryData);
			boolean success = json.getBoolean("success");
			if (success) {
				final ItemInfoAdditional itemInfoAdditional = gson.fromJson(json.getString("productInfo"), ItemInfoAdditional.class);
				this.displaylist = itemInfoAdditional.getInventoryList();
				this.locationAdapter = new MyArrayAdapter(this, R.layout.location_row, this.displaylist);
				this.locationList.setAdapter(this.locationAdapter);
				this.locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Inventory curInventory = itemInfoAdditional.getInventoryList().get(position);

                        // Inserts or updates the local inventory record for the tapped location;
                        // the screen stays open afterwards.
                        inventoryDb.inventoryInsertOrUpdateWithInventoryInfo(curInventory);
                    }
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void closeDatabases() {
		if (this.inventoryDb != null) {
			this.inventoryDb.close();
		}

		if (this.locationListDb != null) {
			this.locationListDb.close();
		}
	}

	private void openDatabases() {
		this.inventoryDb = new InventoryDb(getBaseContext());
		this.inventoryDb.open();

		this.locationListDb = new LocationListDb(getBaseContext());
		this.locationListDb.open();
	}

	/**
	 * Binds each Inventory to a row; the layout id given to the constructor is passed to the
	 * superclass, while getView inflates inventory_loc_row itself.
	 */
	public class MyArrayAdapter extends ArrayAdapter<Inventory> {
		private ArrayList<Inventory> data;

		public MyArrayAdapter(Context context, int resource, ArrayList<Inventory> objects) {
			super(context, resource, objects);

			this.data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused as they are, and every text view below is set again on each
			// call so no stale values remain.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.inventory_loc_row, parent, false);
			}

			if (convertView != null) {
				TextView loc = (TextView) convertView.findViewById(R.id.loc);
				TextView locDesc = (TextView) convertView.findViewById(R.id.locDesc);
				TextView qtyAvail = (TextView) convertView.findViewById(R.id.qtyAvail);
				TextView qtyAvailText = (TextView) convertView.findViewById(R.id.qtyAvailText);

				Inventory item = this.data.get(position);
				loc.setText(item.getLocation());
				locDesc.setText(item.getLocationName());

				// for the RouteSales application, truck locations display the quantity available;
				// other locations (warehouses) display In Stock or Out Stock depending on qtyOnhand > 0
				if (S2kUtility.getAppType(InventoryLocation.this).equals("RouteSales")) {
					// Runs a database lookup for every row bound, keyed by the stored company and
					// the row's location code.
					if (InventoryLocation.this.locationListDb.isTruck(InventoryLocation.this.myPre.getCompany(), item.getLocation())) {
						qtyAvail.setText(InventoryLocation.this.qtyFormat.format(item.getOnhand()));
						qtyAvailText.setText("Qty Avail ");
					} else {
						qtyAvailText.setText("");
						if (item.getOnhand() > 0) {
							qtyAvail.setText("In Stock");
						} else {
							qtyAvail.setText("Out Stock");
						}
					}
				} else {
					qtyAvail.setText(InventoryLocation.this.qtyFormat.format(item.getOnhand()));
					qtyAvailText.setText("Qty Avail ");
				}
			}

			// Even positions (0, 2, 4, ...) get the light tint and odd ones white, set on every
			// call because recycled views keep their old color.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return convertView;
		}
	}
}
