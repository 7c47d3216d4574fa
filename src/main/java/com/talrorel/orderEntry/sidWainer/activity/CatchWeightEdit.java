/*
 * Lets the user enter a piece count and total weight for one catch-weight order line and checks
 * that weight against the product's per-piece limits. onCreate reads the order detail, a
 * JSON-encoded CatchWeightInfo and an optional type from the launching intent, opens three
 * databases, fills the views and then loads the Product. That product's minimum and maximum
 * weights and its error flag drive both the live check in afterTextChanged and the final check
 * when OK is pressed. An accepted entry that already has a row id is saved to the carton table
 * that type selects; otherwise the updated order detail and info go back to the caller as result
 * extras.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.CatchWeightInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.Product;
import com.talrorel.orderEntry.sidWainer.util.LoadVerificationCartonDb;
import com.talrorel.orderEntry.sidWainer.util.OrderCartonDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.DecimalFormat;

/**
 * Implements TextWatcher so that edits to the weight field, the only field it is registered on,
 * recheck the range while the user types.
 */
public class CatchWeightEdit extends Activity implements TextWatcher {
	private static final String LOG_TAG = "CatchWeightEdit";
	private OrderCartonDb catchWeightDb;
	private ProductDb productDb;
	private LoadVerificationCartonDb loadVerificationCartonDb;
	private OrderDetail myOrderDetail;
	private Product product;
	private CatchWeightInfo myCatchWeightInfo;
	/**
	 * Built in onCreate from a pattern held in a string resource, so the displayed quantity format
	 * can change without code changes.
	 */
	private DecimalFormat qtyFmt;
	/**
	 * Always shows two decimals, so a stored weight of 12.5 appears as "12.50".
	 */
	private DecimalFormat weightFmt = new DecimalFormat("0.00");

	private EditText qtyEditText;
	private EditText weightEditText;
	private TextView qtyUom;
	private TextView weightUom;
	private TextView warningText;
	private TextView itemNo;
	private TextView desc1;
	private TextView serailNo;
	private TextView date;
	/**
	 * Picks the carton table an existing row is saved to; it is "" when the launching intent
	 * carries no type.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catch_weight_edit);

		Bundle extras = getIntent().getExtras();
		myOrderDetail = extras.getParcelable("orderDetail");
		String infoString = extras.getString("info");
		// The default keeps type non-null, which the trim calls in updateCatchWegithInfo depend
		// on.
		type = extras.getString("type", "");

		Gson gsonInfo = new Gson();
		myCatchWeightInfo = gsonInfo.fromJson(infoString,
				CatchWeightInfo.class);

		qtyFmt = new DecimalFormat(getResources().getString(R.string.qtyFormat));
		openDatabases();
		viewSetup();
		// Loaded only after viewSetup, but before any user input can reach either weight check,
		// both of which read product.
		product = productDb.getInfo(myOrderDetail.getCompany(),
				myOrderDetail.getItemNumber());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabases();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.catch_weight_edit, menu);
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

	private void viewSetup() {
		itemNo = (TextView) findViewById(R.id.item);
		qtyEditText = (EditText) findViewById(R.id.qtyInput);
		weightEditText = (EditText) findViewById(R.id.weightInput);
		qtyUom = (TextView) findViewById(R.id.qtyInputUOM);
		weightUom = (TextView) findViewById(R.id.weightInputUOM);
		warningText = (TextView) findViewById(R.id.warningText);
		desc1 = (TextView) findViewById(R.id.desc1);
		serailNo = (TextView) findViewById(R.id.serialNo);
		date = (TextView) findViewById(R.id.date);
		serailNo.setVisibility(View.GONE);
		date.setVisibility(View.GONE);

		// A non-blank customer item number is shown in preference to the internal item number.
		if (myOrderDetail.getCustomerItem().trim().equals("")) {
			itemNo.setText(myOrderDetail.getItemNumber().trim());
		} else {
			itemNo.setText(myOrderDetail.getCustomerItem().trim());
		}

		// Zero totals leave the fields empty, so the user types into a blank field instead of
		// having to delete "0".
		if (myCatchWeightInfo.getTotalQty() != 0) {
			qtyEditText.setText(qtyFmt.format(myCatchWeightInfo.getTotalQty()));
		}
		if (myCatchWeightInfo.getTotalWeight() != 0) {
			weightEditText.setText(weightFmt.format(myCatchWeightInfo
					.getTotalWeight()));
		}

		// Registered after the initial setText calls, so prefilling the weight does not fire
		// afterTextChanged while product is still unloaded.
		weightEditText.addTextChangedListener(this);

		qtyUom.setText(myOrderDetail.getUom());
		weightUom.setText(myOrderDetail.getStdUom());

		// Puts the cursor at the end of any prefilled quantity so typing appends to it.
		qtyEditText.setSelection(qtyEditText.getText().toString().trim()
				.length());
		desc1.setText(myOrderDetail.getDesc1());

		if (!myCatchWeightInfo.getSerialNo().trim().isEmpty()) {
			serailNo.setVisibility(View.VISIBLE);
			serailNo.setText("Serial# " + myCatchWeightInfo.getSerialNo().trim());
		}

		if (!myCatchWeightInfo.getDate().trim().isEmpty()) {
			date.setVisibility(View.VISIBLE);
			// The stored date is in yyMMdd form and is shown as MM/dd/yyyy after the date-type
			// label.
			String dateStr = S2kUtility.convertDateWithFormat(
					myCatchWeightInfo.getDate(), "yyMMdd", "MM/dd/yyyy");
			date.setText(myCatchWeightInfo.getDateType() + " " + dateStr);
		}
	}

	public void checkButtonClick(View view) {
		// Perform action on clicks
		int id = view.getId();

		if (id == R.id.cancelBtn) {
			finish();

		} else if (id == R.id.okBtn) {

			String qty = qtyEditText.getText().toString().trim();
			String totalWeight = weightEditText.getText().toString().trim();
			// isNumber rejects empty text, so blank fields get the prompts below.
			if (!isNumber(qty)) {
				// Must enter quantity
				warningText.setText("Please input quantity");
				warningText.setTextColor(getResources().getColor(R.color.black));
			} else if (!isNumber(totalWeight)) {
				// Must enter total weight
				warningText.setText("Please input weight");
				warningText.setTextColor(getResources().getColor(R.color.black));
			} else {
				warningText.setText("");
				// Both limits scale with the piece count: 3 pieces with a per-piece range of 9.5
				// to 11 gives 28.5 to 33.0, so a total of 34 is out of range.
				double qtyMultiplier = Double.valueOf(qty) / 1;
				double weightRangMaxLimit = qtyMultiplier
						* product.getCwMaxWgt();
				double weightRangMinLimit = qtyMultiplier
						* product.getCwMinWgt();
				// check weight is outside range
				if (Double.valueOf(totalWeight) > weightRangMaxLimit
						|| Double.valueOf(totalWeight) < weightRangMinLimit) {

					// Flag "W" warns and still saves; "H" shows an error and saves nothing. Any
					// other flag saves nothing and leaves the warning cleared, so OK appears to do
					// nothing.
					String errFlg = product.getCwErrFlg().trim();

					if (errFlg.equals("W")) {

						// warning and allow to procede
						warningText
								.setText("Weight is outside range, please verify.");
						warningText.setTextColor(getResources().getColor(
								R.color.darkGreen));
						// The activity finishes right after this call, so the green warning is
						// shown only briefly.
						updateCatchWegithInfo(qty, totalWeight);

					} else if (errFlg.equals("H")) {

						// warning and request to change entry
						warningText
								.setText("Weight is outside range, please input correct weight.");
						warningText.setTextColor(getResources().getColor(
								R.color.red));
					}
				} else {

					// update catch weights info
					updateCatchWegithInfo(qty, totalWeight);
				}
			}
		}
	}

	/**
	 * Copies the entered values into myCatchWeightInfo, then either saves the existing row or
	 * returns the data to the caller. Both paths report RESULT_OK and finish, but only the unsaved
	 * path puts extras on the result.
	 */
	private void updateCatchWegithInfo(String quantity, String weight) {
		// update catch weight info
		myCatchWeightInfo.setTotalQty(Double.valueOf(quantity));
		myCatchWeightInfo.setTotalWeight(Double.valueOf(weight));

		Intent resultIntent = new Intent();
		if (!myCatchWeightInfo.getRowId().isEmpty()) {

			// An empty type or "OrderVerification" (any case) saves to the order carton table; any
			// other type saves to the load-verification carton table.
			if (type.trim().isEmpty()
					|| type.trim().equalsIgnoreCase("OrderVerification")) {
				catchWeightDb.updateCatchWeightInfo(myCatchWeightInfo);
			} else {
				loadVerificationCartonDb.updateCatchWeightInfo(myCatchWeightInfo);
			}

		} else {

			// return back to order detail with result
			myOrderDetail.setQuantity(getBCItemQuantity());
			myOrderDetail.setTotalPieces(myCatchWeightInfo.getTotalQty());
			myOrderDetail.setTotalWeight(myCatchWeightInfo.getTotalWeight());

			Gson gson = new Gson();
			String catchWeightInfo = gson.toJson(myCatchWeightInfo);
			Bundle bundle = new Bundle();
			bundle.putParcelable("orderDetail", myOrderDetail);
			bundle.putString("info", catchWeightInfo);
			resultIntent.putExtras(bundle);
		}

		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	/**
	 * Relies on Double.valueOf throwing NumberFormatException, so empty text or text such as "."
	 * returns false.
	 */
	private boolean isNumber(String value) {
		try {
			Double.valueOf(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * A blank quantity yields just the entered pieces. Otherwise the two are added, so "2" plus 3
	 * pieces gives "5.0", because String.valueOf prints a double with a decimal part.
	 */
	private String getBCItemQuantity() {
		// update the quantity after scan the catch weight item
		String orderDetailQty = myOrderDetail.getQuantity().trim();
		double qty = orderDetailQty.trim().isEmpty() ? myCatchWeightInfo
				.getTotalQty() : (Double.valueOf(orderDetailQty) + myCatchWeightInfo
				.getTotalQty());
		return String.valueOf(qty);
	}

	private void openDatabases() {
		// Open the database(s)
		catchWeightDb = new OrderCartonDb(getBaseContext());
		catchWeightDb.open();
		productDb = new ProductDb(getBaseContext());
		productDb.open();
		loadVerificationCartonDb = new LoadVerificationCartonDb(
				getBaseContext());
		loadVerificationCartonDb.open();
	}

	/**
	 * The null checks cover a destroy that happens before openDatabases has assigned every field.
	 */
	private void closeDatabases() {
		if (catchWeightDb != null) {
			catchWeightDb.close();
		}
		if (productDb != null) {
			productDb.close();
		}
		if (loadVerificationCartonDb != null) {
			loadVerificationCartonDb.close();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Same range test as the OK handler, but the piece count falls back to 1 when the quantity
	 * field is not a number. With a maximum of 11 and weight 12, the warning appears. Quantity
	 * edits alone do not rerun this check.
	 */
	public void afterTextChanged(Editable s) {
		String weight = s.toString().trim();
		if (isNumber(weight)) {
			double qty = 1.0;
			if (isNumber(qtyEditText.getText().toString().trim())) {
				qty = Double.valueOf(qtyEditText.getText().toString()
						.trim()) / 1;
			}
			double weightRangMaxLimit = qty * product.getCwMaxWgt();
			double weightRangMinLimit = qty * product.getCwMinWgt();

			// check weight is outside range
			if (Double.valueOf(weight) > weightRangMaxLimit
					|| Double.valueOf(weight) < weightRangMinLimit) {
				// Unlike the OK handler, a flag other than "W" or "H" leaves whatever warning was
				// showing before.
				String errFlg = product.getCwErrFlg().trim();

				if (errFlg.equals("W")) {
					// warning and allow to procede
					warningText
							.setText("Weight is outside range, please verify.");
					warningText.setTextColor(getResources().getColor(
							R.color.darkGreen));

				} else if (errFlg.equals("H")) {
					// warning and request to change entry
					warningText
							.setText("Weight is outside range, please input correct weight.");
					warningText.setTextColor(getResources().getColor(
							R.color.red));
				}
			} else {
				warningText.setText("");
			}
		} else {
			// An empty or incomplete weight clears any warning left from earlier input.
			warningText.setText("");
		}
	}
}
