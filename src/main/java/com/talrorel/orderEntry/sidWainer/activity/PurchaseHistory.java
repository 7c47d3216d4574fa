/*
 * Shows the purchase history for one order line in a half-screen popup, decoded from the
 * "historyList" JSON extra, with order, invoice, quantity, price and an optional lot link on each
 * row. In return mode, tapping a row sends that history entry and the original order line back to
 * the caller and closes the screen; otherwise taps do nothing. checkButtonClick handles the cancel
 * button and the lot links, reading the history entry that getView stores as the link's tag and
 * opening LotInformation with that entry's lots as JSON.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.ShoppingList;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PurchaseHistory extends TrackedActivity {

	private MyArrayAdapter purchaseHistoryAdapter;
	private ListView purchaseHistoryList;
	private OrderDetail orderDetail;
	private MyPreferences myPreferences;
	private String purchaseHistoryString;
	private DecimalFormat qtyFormat;
	private DecimalFormat priceFormat;
	private static final String LOG_TAG = "PurchaseHistory";
	/**
	 * Fixed two-decimal format, used only for the catch weight in the quantity text.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private TextView emptyText;
	/**
	 * Read once in onCreate; it decides whether tapping a row returns a result.
	 */
	private boolean returnMode;
	private ArrayList<ShoppingList> purchaseHistoryArray = new ArrayList<ShoppingList>();
	private static final int LOT_INFORMATION = 1;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		S2kUtility.showHalfPopup(this, Gravity.BOTTOM | Gravity.RIGHT);
		setContentView(R.layout.purchase_history);

		Bundle b = getIntent().getExtras();
		orderDetail = b.getParcelable("orderDetail");
		purchaseHistoryString = b.getString("historyList");
		Gson gson = new Gson();
		Type type = new TypeToken<List<ShoppingList>>(){}.getType();
		purchaseHistoryArray = gson.fromJson(purchaseHistoryString , type);

		myPreferences = new MyPreferences(this);

		priceFormat = new DecimalFormat(getResources().getString(R.string.priceFormat));
		// Halves round away from zero instead of following DecimalFormat's default half-even
		// rounding.
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		qtyFormat = new DecimalFormat(getResources().getString(R.string.qtyFormat));

		returnMode = myPreferences.isReturnMode();

		displayLastPrice();

	}

	private void displayLastPrice() {
		purchaseHistoryList = (ListView) findViewById(R.id.historyList);
		emptyText = (TextView) findViewById(R.id.emptyText);

		purchaseHistoryAdapter = new MyArrayAdapter(this,
				 R.layout.purchase_history_row, purchaseHistoryArray);
		purchaseHistoryList.setAdapter(purchaseHistoryAdapter);
		purchaseHistoryAdapter.notifyDataSetChanged();
		// The empty view shows when the decoded history has no entries.
		purchaseHistoryList.setEmptyView(emptyText);

		purchaseHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// Outside return mode, a tap on a row is ignored.
				if (returnMode) {
					ShoppingList objList = new ShoppingList();
					objList = purchaseHistoryArray.get(position);
					Intent mIntent = new Intent();
					Bundle b = new Bundle();
					b.putParcelable("shopingListObj", objList);
					b.putParcelable("orderDetail", orderDetail);
					mIntent.putExtras(b);
					setResult(RESULT_OK, mIntent);
					finish();
				}
			}
		});

	}

	public class MyArrayAdapter extends ArrayAdapter<ShoppingList> {

		private ArrayList<ShoppingList> data;
		/**
		 * Text colours of the first price view bound, used to restore the normal colour on
		 * recycled rows that earlier showed an override price.
		 */
		private ColorStateList defaultPriceColors;

		public MyArrayAdapter(Context context, int textViewResourceId,
				ArrayList<ShoppingList> objects) {
			super(context, textViewResourceId, objects);
			this.data = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.purchase_history_row, parent, false);
			}

			if (view != null) {
				TextView orderNo = (TextView) view.findViewById(R.id.orderNo);
				TextView invoiceDate = (TextView) view.findViewById(R.id.invoiceDate);
				TextView price = (TextView) view.findViewById(R.id.price);
				TextView qty = (TextView) view.findViewById(R.id.qty);
				TextView invoiceNo = (TextView) view.findViewById(R.id.invoiceNo);

				ShoppingList obj = data.get(position);

				TextView lotInfo = (TextView) view.findViewById(R.id.lotInfo);
				lotInfo.setText(Html.fromHtml("<u>Lot Info</u>"));

				// INVISIBLE rather than GONE keeps the link's space in the row, and the tag lets
				// checkButtonClick find this entry's lots.
				if(obj.getLotList() != null && obj.getLotList().size()>0) {
					lotInfo.setVisibility(View.VISIBLE);
					lotInfo.setTag(obj);
				} else{
					lotInfo.setVisibility(View.INVISIBLE);
				}

				String soldQtyStr = obj.getSoldQty();
				String invoice = obj.getInvoice();

				orderNo.setText(obj.getOrder() + " - " + S2kUtility.convertBackOrderNumber(obj.getBackOrder()));
				String qtyValue = qtyFormat.format(Double.valueOf(soldQtyStr));
				// With a catch-weight unit, the quantity also shows the total weight; for example,
				// a weight of 12.5 with unit LB appends "@12.50/LB".
				if(!obj.getPcUOM().trim().isEmpty()){
					qtyValue += ("@" + df.format(obj.getTotalCatchWeight()) + "/" + obj.getPcUOM());
				}
				qty.setText(qtyValue);
				invoiceNo.setText(invoice);

				int date = obj.getInvoiceDate();
				invoiceDate.setText(changeTimeFormate(String.valueOf(date)));

				double linePrice = obj.getLinePrice();
				String soldUom = obj.getSoldUom();
				double lineDiscount = obj.getLineDiscount();

				double lastPrice = obj.getLastSaleprice();
				String priceValue = priceFormat.format(lastPrice) + "/" + soldUom + " ";
				// A catch-weight unit replaces the last sale price with the price per weight unit,
				// and the trailing space is dropped.
				if(!obj.getPcUOM().trim().isEmpty()){
					priceValue = priceFormat.format(obj.getPricePcUOM()) + "/" + obj.getPcUOM();
				}
				// A non-zero discount appends the percent and the undiscounted line price, for
				// example "(10.00% off 20.00)" when the price pattern has two decimals.
				if (lineDiscount != 0){
					priceValue += ("(" + priceFormat.format(lineDiscount)
							+ "% off " + priceFormat.format(linePrice)
							+ ")");
				}
				price.setText(priceValue);

				if (defaultPriceColors == null) {
					defaultPriceColors = price.getTextColors();
				}
				// The override price code "OP" is shown in red; any other code gets the saved
				// default colours back.
				if (obj.getPriceCode().equals("OP")){
					price.setTextColor(getResources().getColor(R.color.red));
				} else {
					price.setTextColor(defaultPriceColors);
				}

			}

			// The background is set after the null check, so even and odd rows alternate shades on
			// every bind.
			if (position % 2 == 0) {
				view.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return view;
		}

	}

	/**
	 * The lot branch relies on the tag set in getView, which only rows with a non-empty lot list
	 * carry.
	 */
	public void checkButtonClick(View v) {
		int btnId = v.getId();

		if (btnId == R.id.cancel) {
			finish();
		} else if (btnId == R.id.lotInfo){

			Intent mIntent = new Intent(this, LotInformation.class);
			Bundle b = new Bundle();
			ShoppingList obj = (ShoppingList) v.getTag();
			Gson gson = new Gson();
			String lotString = gson.toJson(obj.getLotList());

			b.putBoolean("orderInquiryDetail", true);
			b.putString("lotInfo", lotString);
			mIntent.putExtras(b);
			startActivityForResult(mIntent, LOT_INFORMATION);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Turns an invoice date held as an eight-digit yyyyMMdd number into a month-name form; on a
	 * parse error it prints the stack trace and returns an empty string.
	 */
	private String changeTimeFormate(String dateStr) {
		SimpleDateFormat input = new SimpleDateFormat("yyyyMMdd", Locale.US); // the
																				// format
																				// of
																				// your
																				// date
		SimpleDateFormat output = new SimpleDateFormat("MMM d, yyyy", Locale.US); // the
																			// format
																			// you
																			// want
																			// to
																			// convert
																			// your
																			// date
																			// to
		String formattedTime = "";
		try {
			Date invoiceDate = input.parse(dateStr);
			formattedTime = output.format(invoiceDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formattedTime;
	}

}
