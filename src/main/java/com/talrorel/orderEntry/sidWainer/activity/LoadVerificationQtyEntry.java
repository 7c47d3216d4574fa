/*
 * Edits the quantity of one order line received in the "orderDetail" extra, with behaviour chosen
 * by the "type" extra: "PhysicalCount", "ReturnToWarehouse", or anything else. onCreate opens the
 * local database helpers and fills the header views. For PhysicalCount it adds label/input pairs
 * for the product's other units, and for ReturnToWarehouse it shows a reason spinner and an expiry
 * date. On submit, checkButtonOnClick writes extra-unit quantities or return changes through the
 * database helpers and hands the updated line back to the caller as the "orderDetail" result
 * extra. The helpers opened in onCreate are closed in onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.ProductUOM;
import com.talrorel.orderEntry.sidWainer.util.CreditReasonDb;
import com.talrorel.orderEntry.sidWainer.util.LoadVerificationCartonDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.ProductUPCListDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.TruckTransferDb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LoadVerificationQtyEntry extends TrackedActivity {
	/**
	 * Date behind the expiry field, set by displayDate, with a 1-based month. onDateSet's
	 * parameters shadow these fields, so picking a date only changes the displayed text.
	 */
	private int year;
	private int month;
	private int day;
	private String type;
	private EditText countQty;
	private TextView returnReasonText;
	private Spinner returnReasonSpinner;
	private TextView expiryDateText;
	private TextView expiryDate;
	private OrderDetail orderDetail;
	private ArrayList<ProductUOM> uomList;
	/**
	 * Next id for a dynamically created view. It starts at 1 and grows by 2 per extra unit, so
	 * after n extra units it equals 2n+1; addNonDefaultUomQty counts back down from it.
	 */
	private int vId = 1;
	/**
	 * Holds the line's own doc id while addNonDefaultUomQty overwrites it on orderDetail.
	 */
	private String defaultDocId;
	private TextView itemNumber, desc1, desc2, uom;
	private TextView qtyText;
	private ProductUPCListDb productUPCListDb;
	private TruckTransferDb truckTransferDb;
	private ProductDb productDb;
	private CreditReasonDb creditReasonDb;
	private SimpleCursorAdapter returnReasonAdapter;
	private LoadVerificationCartonDb cartonDb;
	private MyPreferences myPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_verification_qty_entry);
		myPre = new MyPreferences(this);
		openDatabases();

		Bundle extras = getIntent().getExtras();
		// A missing extra falls back to "LoadVerification", which takes the plain quantity path.
		type = extras.getString("type", "LoadVerification");
		orderDetail = extras.getParcelable("orderDetail");

		countQty = (EditText) findViewById(R.id.qtyInput);
		itemNumber = (TextView) findViewById(R.id.itemNumber);
		desc1 = (TextView) findViewById(R.id.desc1);
		desc2 = (TextView) findViewById(R.id.desc2);
		uom = (TextView) findViewById(R.id.uom);
		qtyText = (TextView) findViewById(R.id.qtyText);
		returnReasonText = (TextView) findViewById(R.id.returnReasonText);
		returnReasonSpinner = (Spinner) findViewById(R.id.returnReasonSpinner);
		expiryDateText = (TextView) findViewById(R.id.expiryDateText);
		expiryDate = (TextView) findViewById(R.id.expiryDate);

		itemNumber.setText(orderDetail.getItemNumber());
		desc1.setText(orderDetail.getDesc1());
		desc2.setText(orderDetail.getDesc2());
		uom.setText("/" + orderDetail.getUom());

		// For a physical count the line's unit becomes the quantity label, and on submit qtyText's
		// text is written back as the line's unit.
		if (type.trim().equalsIgnoreCase("PhysicalCount")) {
			uom.setText("");
			qtyText.setText(orderDetail.getUom());

			uomList = productDb.getInfo(myPre.getCompany(), orderDetail.getItemNumber()).getUomList();
			// Extra inputs appear only when the product has several units; showUomInputView skips
			// the line's own unit.
			if (uomList.size() > 1) {
				showUomInputView();
			}
		} else {
			uom.setText("/" + orderDetail.getUom());
			qtyText.setText("Qty");
		}

		// An empty or numerically zero quantity, such as "0.00", leaves the field blank so the
		// user types a fresh value.
		if (orderDetail.getQuantity().isEmpty() || Double.valueOf(orderDetail.getQuantity()) == 0) {
			countQty.setText("");
		} else {
			countQty.setText(orderDetail.getQuantity());
		}

		// Places the cursor after any prefilled text.
		countQty.setSelection(countQty.getText().toString().length());

		// displayDate must run here because it fills year, month and day, which the picker reads.
		if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
			returnReasonText.setVisibility(View.VISIBLE);
			returnReasonSpinner.setVisibility(View.VISIBLE);
			expiryDate.setVisibility(View.VISIBLE);
			expiryDateText.setVisibility(View.VISIBLE);
			displayCreditReasonList();
			displayDate();
		} else {
			returnReasonText.setVisibility(View.GONE);
			returnReasonSpinner.setVisibility(View.GONE);
			expiryDate.setVisibility(View.GONE);
			expiryDateText.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.load_verification_qty_entry, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the cursor closes it before the database helpers are closed.
		if (returnReasonAdapter != null) returnReasonAdapter.changeCursor(null);
		closeDatabases();
	}

	public void checkButtonOnClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.submit:
				// The extra-unit rows are saved first, and they overwrite docid, uom and quantity
				// on orderDetail. The saved docid and qtyText's unit are therefore put back before
				// the main quantity is applied.
				if (type.trim().equalsIgnoreCase("PhysicalCount")) {
					defaultDocId = orderDetail.getDocid();
					addNonDefaultUomQty();
					orderDetail.setDocid(defaultDocId);
					orderDetail.setUom(qtyText.getText().toString());
				}

				// A blank field is stored as "0".
				String qty = countQty.getText().toString().trim();
				if (!qty.isEmpty()) {
					orderDetail.setQuantity(qty);
				} else {
					orderDetail.setQuantity(String.valueOf(0));
				}

				if (type.trim().equalsIgnoreCase("ReturnToWarehouse")) {
					// The previous reason code and expiry are passed to both update calls, so they
					// receive the old values alongside the new ones held in orderDetail.
					String returnReasonCodeFromDb = orderDetail.getCreditReasonCode();
					String expiryDateFromDb = orderDetail.getExpiryDate();
					String reasonCode = returnReasonCodeFromDb;
					// The adapter is null when there are no credit reasons, and then the existing
					// code is kept.
					if (returnReasonAdapter != null) {
						int selectedReturnReason = returnReasonSpinner.getSelectedItemPosition();

						Cursor c = (Cursor) returnReasonAdapter.getItem(selectedReturnReason);
						reasonCode = c.getString(c.getColumnIndexOrThrow("code"));
					}

					// Converts the displayed "MMM d, yyyy" text back to the yyyyMMdd form used by
					// orderDetail.
					String currentExpiryDate = S2kUtility.convertDateWithFormat(expiryDate.getText().toString().trim(), "MMM d, yyyy", "yyyyMMdd");

					orderDetail.setExpiryDate(currentExpiryDate);
					orderDetail.setCreditReasonCode(reasonCode);

					truckTransferDb.updateReturnReasonExpiryDateQty(orderDetail, returnReasonCodeFromDb, expiryDateFromDb);
					cartonDb.updateReturnReasonExpiryDateQtyForCarton(orderDetail, returnReasonCodeFromDb, expiryDateFromDb);

					// The quantity returned to the caller is the combined figure from
					// truckTransferDb, not the value just typed.
					String newQty = truckTransferDb.getCombinedQty(orderDetail, type);
					orderDetail.setQuantity(newQty);
				} else {
					// Other types carry no return reason or expiry.
					orderDetail.setCreditReasonCode("");
					orderDetail.setExpiryDate("");
				}

				// The extras are added to the same Intent that was given to setResult, before
				// finish.
				Intent i = new Intent();
				setResult(Activity.RESULT_OK, i);
				Bundle bun = new Bundle();
				bun.putParcelable("orderDetail", orderDetail);
				i.putExtras(bun);
				finish();
				break;
			case R.id.expiryDate:
				int mMonth = month;
				mMonth = mMonth - 1;  // stored month is 1-based, the picker expects 0-based
				DatePickerDialog dpdialog = new DatePickerDialog(LoadVerificationQtyEntry.this, onDateSetHandeler, year, mMonth, day);
				dpdialog.getDatePicker().setCalendarViewShown(false);
				// Subtracting one second keeps today selectable while blocking earlier days.
				dpdialog.getDatePicker().setMinDate((System.currentTimeMillis()) - 1000);
				dpdialog.show();
				break;
		}
	}

	private DatePickerDialog.OnDateSetListener onDateSetHandeler = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int year, int month, int day) {
			// The picker's month is 0-based. For example, month 2 and day 5 become "03" and "05"
			// after the year digits before the text is reformatted for display.
			month = month + 1;
			String selectedDate = String.valueOf(year) + String.format("%02d", month) + String.format("%02d", day);
			selectedDate = S2kUtility.convertDateWithFormat(selectedDate, "yyyyMMdd", "MMM d, yyyy");
			expiryDate.setText(Html.fromHtml("<u>" + selectedDate + "</u>"));
		}
	};

	/**
	 * Opens five helpers; closeDatabases null-checks each one, so helpers that were never created
	 * are skipped.
	 */
	private void openDatabases() {
		productUPCListDb = new ProductUPCListDb(getBaseContext());
		productUPCListDb.open();

		truckTransferDb = new TruckTransferDb(getBaseContext());
		truckTransferDb.open();

		productDb = new ProductDb(getBaseContext());
		productDb.open();

		creditReasonDb = new CreditReasonDb(getBaseContext());
		creditReasonDb.open();

		cartonDb = new LoadVerificationCartonDb(getBaseContext());
		cartonDb.open();
	}

	private void closeDatabases() {
		if (productUPCListDb != null) productUPCListDb.close();
		if (truckTransferDb != null) truckTransferDb.close();
		if (productDb != null) productDb.close();
		if (creditReasonDb != null) creditReasonDb.close();
		if (cartonDb != null) cartonDb.close();

	}

	/**
	 * For each other unit, adds a bold label with id vId and a decimal input with id vId+1. With
	 * two extra units, the ids are label 1 and input 2, then label 3 (below label 1) and input 4,
	 * leaving vId at 5.
	 */
	private void showUomInputView() {
		RelativeLayout r_layout = (RelativeLayout) findViewById(R.id.uomListLayout);
		for (ProductUOM uom : uomList) {
			if (!uom.getUom().equalsIgnoreCase(orderDetail.getUom())) {
				RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout.LayoutParams eTextparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				TextView tv = new TextView(this);
				tv.setId(vId);
				tv.setText(uom.getUom());
				tv.setTextSize(18);
				tv.setTypeface(null, Typeface.BOLD);
				tvParam.setMargins(0, 20, 0, 0);
				// These rules are replaced just below, because addRule with the same verb
				// overwrites the earlier anchor.
				tvParam.addRule(RelativeLayout.BELOW, qtyText.getId());
				tvParam.addRule(RelativeLayout.ALIGN_LEFT, qtyText.getId());
				if (vId == 1) {
					tvParam.addRule(RelativeLayout.BELOW, qtyText.getId());
					tvParam.addRule(RelativeLayout.ALIGN_LEFT, qtyText.getId());
				} else {
					// Two ids back is the previous label, so labels stack in a column.
					tvParam.addRule(RelativeLayout.BELOW, vId - 2);
					tvParam.addRule(RelativeLayout.ALIGN_LEFT, vId - 2);
				}
				vId++;

				EditText eText = new EditText(this);
				eText.setId(vId);
				eText.setEms(4);
				// The two flags occupy distinct bits, so adding them equals OR-ing them.
				eText.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
				// The input sits to the right of its label and shares its bottom edge.
				eTextparam.addRule(RelativeLayout.RIGHT_OF, vId - 1);
				eTextparam.setMargins(15, 0, 0, 0);
				eTextparam.addRule(RelativeLayout.ALIGN_BOTTOM, vId - 1);
				vId++;

				r_layout.addView(tv, tvParam);
				r_layout.addView(eText, eTextparam);
			}
		}
	}

	private void addNonDefaultUomQty() {
		// each extra UOM adds a label/input pair with consecutive ids
		for (int i = vId; i > 2; i -= 2) {
			TextView uom = (TextView) findViewById(i - 2);
			EditText qty = (EditText) findViewById(i - 1);
			String nonDfaultUomQty = qty.getText().toString().trim();
			// Blank inputs are skipped. Each filled one sets its unit on orderDetail, looks up
			// that unit's doc id, and adds a row, leaving orderDetail changed for the caller to
			// restore.
			if (!nonDfaultUomQty.isEmpty()) {
				orderDetail.setUom(uom.getText().toString());
				String docId = truckTransferDb.getNonDefaultUomDocId(orderDetail, type);
				orderDetail.setDocid(docId);
				orderDetail.setQuantity(nonDfaultUomQty);
				truckTransferDb.addToLoadVerification(orderDetail, type);
			}
		}
	}

	/**
	 * The spinner shows "description", and the "code" column of the same cursor is read on submit.
	 * An empty cursor is closed and the adapter stays null.
	 */
	private void displayCreditReasonList() {
		Cursor cursor = creditReasonDb.getAll(myPre.getCompany());
		if (cursor.getCount() > 0) {
			String[] from = new String[]{"description"};
			int[] to = new int[]{android.R.id.text1};
			returnReasonAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, cursor, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			returnReasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			returnReasonSpinner.setAdapter(returnReasonAdapter);
			returnReasonSpinner.setSelection(getIndex(orderDetail.getCreditReasonCode()));
		} else {
			cursor.close();
		}
	}

	/**
	 * Walks every position by selecting it and reading its "code". It returns the last
	 * case-insensitive match, or 0 when none match, and the caller then sets the final selection.
	 */
	private int getIndex(String codeFromDb) {
		int index = 0;
		for (int i = 0; i < returnReasonSpinner.getCount(); i++) {
			returnReasonSpinner.setSelection(i);
			Cursor cursor = (Cursor) returnReasonAdapter.getItem(returnReasonSpinner.getSelectedItemPosition());
			String code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
			if (code.equalsIgnoreCase(codeFromDb))
				index = i;
		}
		return index;
	}

	/**
	 * Uses the stored yyyyMMdd expiry, or today when that is empty. It splits the date into the
	 * picker fields and shows it underlined as "MMM d, yyyy".
	 */
	private void displayDate() {
		String date = "";
		final Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		if (!orderDetail.getExpiryDate().isEmpty()) {
			date = orderDetail.getExpiryDate();
		} else {
			date = dateFormat.format(cal.getTime());
		}
		year = Integer.parseInt(S2kUtility.convertDateWithFormat(date, "yyyyMMdd", "yyyy"));
		month = Integer.parseInt(S2kUtility.convertDateWithFormat(date, "yyyyMMdd", "MM"));
		day = Integer.parseInt(S2kUtility.convertDateWithFormat(date, "yyyyMMdd", "dd"));
		date = S2kUtility.convertDateWithFormat(date, "yyyyMMdd", "MMM d, yyyy");
		expiryDate.setText(Html.fromHtml("<u>" + date + "</u>"));
	}
}
