/*
 * Shows discrepancy rows from the truck transfer table for the item passed in the "OrderDetail"
 * extra. It first totals the catch weight recorded in the load-verification carton table for that
 * item, customer, ship-to, credit reason and expiry date. It then passes that total to the
 * discrepancy query, whose cursor feeds the list adapter. OK only closes the screen. onDestroy
 * releases the adapter's cursor and closes the three databases opened in onCreate.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.util.LoadVerificationCartonDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferDb;

import java.util.ArrayList;

public class CatchWeightItemDiscrepencyDialog extends Activity {

	private TruckTransferDb truckTransferDb;
	private ProductDb productDb;
	private LoadVerificationCartonDb cartonDb;
	private OrderDetail orderDetail;
	private MyPreferences myPre;
	private MyLoadVerificationCursorAdapter productAdapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catch_weight_item_discrepency_dialog);

		// Must run before displayDiscrepencyItem, which queries both the truck transfer and carton
		// tables.
		openDatabases();
		myPre = new MyPreferences(this);
		Bundle bundle = getIntent().getExtras();
		orderDetail = bundle.getParcelable("OrderDetail");

		listView = (ListView) findViewById(R.id.productList);

		displayDiscrepencyItem();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// changeCursor(null) closes the adapter's current cursor. Doing this before closeDatabases
		// closes the cursor while its database is still open.
		productAdapter.changeCursor(null);
		closeDatabases();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.catch_weight_item_discrepency_dialog,
				menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void openDatabases() {
		truckTransferDb = new TruckTransferDb(getBaseContext());
		truckTransferDb.open();
		productDb = new ProductDb(getBaseContext());
		productDb.open();
		cartonDb = new LoadVerificationCartonDb(getBaseContext());
		cartonDb.open();
	}

	private void closeDatabases() {
		if (truckTransferDb != null) {
			truckTransferDb.close();
		}
		if (productDb != null) {
			productDb.close();
		}
		if (cartonDb != null) {
			cartonDb.close();
		}
	}

	private void displayDiscrepencyItem() {

		String truckLocation = myPre.getTruckLocation();
		// This weight total is an input to the discrepancy query below, so it must be computed
		// first.
		double totalWeight = getTotalWeight(orderDetail.getItemNumber());

		Cursor c = truckTransferDb.getDiscrepencyItem(false, "",
				orderDetail.getItemNumber(), totalWeight);
		// The adapter gets the same truck transfer and carton database objects, so they stay open
		// until onDestroy.
		productAdapter = new MyLoadVerificationCursorAdapter(this, c,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, truckTransferDb,
				cartonDb, truckLocation, false, "LoadVerification", "");

		listView.setAdapter(productAdapter);
	}

	private double getTotalWeight(String itemNo) {

		ArrayList<CatchWeightInfo> catchWeightInfoArray = cartonDb
				.getCatchWeightInfoArray(myPre.getCompany(), itemNo,
						"LoadVerification", "", orderDetail.getCustomer(),
						orderDetail.getShipto(),
						orderDetail.getCreditReasonCode(),
						orderDetail.getExpiryDate());

		// Sums every matching record's total weight; no matches give 0.0.
		double totalWeight = 0.0;
		for (CatchWeightInfo info : catchWeightInfoArray) {
			totalWeight += info.getTotalWeight();
		}
		return totalWeight;
	}

	public void checkButtonClick(View view) {
		// Perform action on clicks
		int id = view.getId();

		if (id == R.id.okBtn) {
			finish();
		}
	}
}
