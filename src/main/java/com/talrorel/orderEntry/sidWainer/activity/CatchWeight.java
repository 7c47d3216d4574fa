package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.LoadVerificationCartonDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderCartonDb;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The catch-weight cartons (pieces and weight of each) of one line, passed in as "orderDetail".
 * Cartons are added, edited (both through CatchWeightEdit) and removed here. A blank "type" or
 * "OrderVerification" keeps them in OrderCartonDb; the truck types (LoadVerification,
 * PhysicalCount, TruckTransfer, ...) keep them in LoadVerificationCartonDb. "Done" returns the line
 * with its total pieces and weight; in order entry it also saves the line, since a returned
 * catch-weight line is only saved here.
 */
public class CatchWeight extends TrackedActivity {

	private static final int CATCH_WEIGHT_EDIT = 1;

	private OrderDetail orderDetail;
	private String type;
	private Account account;
	private MyPreferences myPreferences;
	private AccountDb accountDb;
	private OrderDetailDb orderDetailDb;
	private OrderCartonDb orderCartonDb;
	private LoadVerificationCartonDb loadVerificationCartonDb;

	private ListView cartonList;
	private TextView totalText;
	private ArrayList<CatchWeightInfo> cartons = new ArrayList<CatchWeightInfo>();
	private double totalPieces;
	private double totalWeight;
	private DecimalFormat qtyFormat;
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catch_weight);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Catch Weight");

		Bundle extras = getIntent().getExtras();
		orderDetail = extras.getParcelable("orderDetail");
		type = extras.getString("type", "");

		myPreferences = new MyPreferences(this);
		qtyFormat = new DecimalFormat(getResources().getString(R.string.qtyFormat));
		openDatabases();
		account = S2kUtility.getAccount(this, accountDb);

		TextView item = (TextView) findViewById(R.id.item);
		TextView desc1 = (TextView) findViewById(R.id.desc1);
		if (orderDetail.getCustomerItem().trim().isEmpty()) {
			item.setText(orderDetail.getItemNumber().trim());
		} else {
			item.setText(orderDetail.getCustomerItem().trim());
		}
		desc1.setText(orderDetail.getDesc1());
		totalText = (TextView) findViewById(R.id.totalText);

		cartonList = (ListView) findViewById(R.id.cartonList);
		cartonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A stored carton is updated by CatchWeightEdit itself (it has a row id).
				editCarton(cartons.get(position));
			}
		});
		displayCartons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabases();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void checkButtonClick(View v) {
		int id = v.getId();
		if (id == R.id.addCarton) {
			CatchWeightInfo info = new CatchWeightInfo();
			info.setCompany(myPreferences.getCompany());
			info.setItem(orderDetail.getItemNumber().trim());
			info.setIsReturn(orderDetail.getAllowReturn().trim());
			if (isOrderType()) {
				info.setCustomer(myPreferences.getCustomerId());
				info.setShipto(myPreferences.getShiptoId());
			} else if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
				// Returned cartons are kept apart by customer, ship-to, reason and expiry date.
				info.setCustomer(orderDetail.getCustomer());
				info.setShipto(orderDetail.getShipto());
				info.setReturnReason(orderDetail.getCreditReasonCode());
				info.setExpiryDate(orderDetail.getExpiryDate());
			}
			editCarton(info);
		} else if (id == R.id.removeBtn) {
			CatchWeightInfo info = (CatchWeightInfo) v.getTag();
			if (isOrderType()) {
				orderCartonDb.deleteCatchWeightInfo(info);
			} else {
				loadVerificationCartonDb.deleteCatchWeightInfo(info);
			}
			displayCartons();
		} else if (id == R.id.done) {
			saveTotals();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CATCH_WEIGHT_EDIT && resultCode == RESULT_OK) {
			// A new carton comes back as "info"; an edited one is already stored.
			if (data != null && data.getExtras() != null && data.getExtras().getString("info") != null) {
				CatchWeightInfo info = new Gson().fromJson(data.getExtras().getString("info"), CatchWeightInfo.class);
				if (isOrderType()) {
					orderCartonDb.insertCatchWeightInfo(info, account);
				} else {
					loadVerificationCartonDb.insertCatchWeightInfo(info, type);
				}
			}
			displayCartons();
		}
	}

	private boolean isOrderType() {
		return type.trim().isEmpty() || type.trim().equalsIgnoreCase("OrderVerification");
	}

	private void editCarton(CatchWeightInfo info) {
		Intent intent = new Intent(this, CatchWeightEdit.class);
		Bundle extras = new Bundle();
		extras.putString("info", new Gson().toJson(info));
		extras.putParcelable("orderDetail", orderDetail);
		extras.putString("type", type);
		intent.putExtras(extras);
		startActivityForResult(intent, CATCH_WEIGHT_EDIT);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void displayCartons() {
		if (isOrderType()) {
			cartons = orderCartonDb.getCatchWeightInfoArray(myPreferences.getCompany(), myPreferences.getCustomerId(),
					myPreferences.getShiptoId(), orderDetail.getItemNumber().trim(), orderDetail.getAllowReturn());
		} else {
			cartons = loadVerificationCartonDb.getCatchWeightInfoArray(myPreferences.getCompany(), orderDetail.getItemNumber().trim(),
					type, "", orderDetail.getCustomer(), orderDetail.getShipto(), orderDetail.getCreditReasonCode(),
					orderDetail.getExpiryDate());
		}

		totalPieces = 0;
		totalWeight = 0;
		for (CatchWeightInfo info : cartons) {
			totalPieces += info.getTotalQty();
			totalWeight += info.getTotalWeight();
		}
		totalText.setText("Captured Weight " + df.format(totalWeight) + " " + orderDetail.getStdUom() + "/"
				+ qtyFormat.format(totalPieces) + " " + orderDetail.getUom());

		cartonList.setAdapter(new CartonAdapter(this, cartons));
	}

	/**
	 * The line takes the captured totals. In order entry the cart line is written too: a line not
	 * yet in the cart (a return) is added with at least the captured pieces, then its pieces,
	 * weight and quantity are updated. Order verification updates the line's totals; the truck
	 * screens save the line themselves.
	 */
	private void saveTotals() {
		if (type.trim().isEmpty()) {
			orderDetail.setCompany(myPreferences.getCompany());
			orderDetail.setCustomer(myPreferences.getCustomerId());
			orderDetail.setShipto(myPreferences.getShiptoId());
			if (orderDetailDb.getExistQty(orderDetail).trim().isEmpty()) {
				String qty = orderDetail.getQuantity().trim();
				if (qty.isEmpty() || Double.valueOf(qty) < totalPieces) {
					orderDetail.setQuantity(String.valueOf(totalPieces));
				}
				orderDetailDb.addToCart(myPreferences.getCompany(), myPreferences.getCustomerId(), myPreferences.getShiptoId(),
						orderDetail, "", myPreferences.isAddToShoppingCart());
			}
			orderDetailDb.updateCatchWeightInfo(orderDetail, totalWeight, totalPieces);
			orderDetail.setQuantity(orderDetailDb.getExistQty(orderDetail));
			S2kUtility.setSummaryInfo(this);
		} else if (type.trim().equalsIgnoreCase("OrderVerification")) {
			orderDetailDb.updateCatchWeightInfoForOrderVerification(orderDetail, totalWeight, totalPieces);
		}
		orderDetail.setTotalPieces(totalPieces);
		orderDetail.setTotalWeight(totalWeight);

		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putParcelable("orderDetail", orderDetail);
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void openDatabases() {
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
		orderCartonDb = new OrderCartonDb(getBaseContext());
		orderCartonDb.open();
		loadVerificationCartonDb = new LoadVerificationCartonDb(getBaseContext());
		loadVerificationCartonDb.open();
	}

	private void closeDatabases() {
		if (accountDb != null) {
			accountDb.close();
		}
		if (orderDetailDb != null) {
			orderDetailDb.close();
		}
		if (orderCartonDb != null) {
			orderCartonDb.close();
		}
		if (loadVerificationCartonDb != null) {
			loadVerificationCartonDb.close();
		}
	}

	private class CartonAdapter extends ArrayAdapter<CatchWeightInfo> {

		public CartonAdapter(Context context, ArrayList<CatchWeightInfo> objects) {
			super(context, R.layout.catch_weight_row, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.catch_weight_row, parent, false);
			}
			CatchWeightInfo info = getItem(position);

			TextView cartonNo = (TextView) view.findViewById(R.id.cartonNo);
			TextView pieces = (TextView) view.findViewById(R.id.pieces);
			TextView weight = (TextView) view.findViewById(R.id.weight);
			Button removeBtn = (Button) view.findViewById(R.id.removeBtn);

			if (info.getCartonNo().trim().isEmpty()) {
				cartonNo.setText("Carton " + (position + 1));
			} else {
				cartonNo.setText("Carton# " + info.getCartonNo().trim());
			}
			pieces.setText(qtyFormat.format(info.getTotalQty()) + " " + orderDetail.getUom());
			weight.setText(df.format(info.getTotalWeight()) + " " + orderDetail.getStdUom());
			removeBtn.setTag(info);

			if (position % 2 == 0) {
				view.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return view;
		}
	}
}
