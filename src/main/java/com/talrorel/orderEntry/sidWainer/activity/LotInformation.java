/*
 * Shows inventory lots in a half-screen popup anchored bottom-right. onCreate reads a JSON list
 * from the "lotInfo" extra, and displayLotList decodes it with Gson and binds it to a list through
 * the inner adapter. When the "orderInquiryDetail" extra is true, rows show committed quantity and
 * hide the expiry; otherwise they show available quantity and a converted expiry date.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.InventoryLots;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LotInformation extends TrackedActivity {

	private boolean fromOrderInquiryDetail;
	private ArrayList<InventoryLots> displaylist;
	private ListView lotList;
	/**
	 * Formats quantities with two decimals, for example 3.5 becomes "3.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private MyArrayAdapter lotAdapter;
	private String lotInfoString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		S2kUtility.showHalfPopup(this, Gravity.BOTTOM | Gravity.RIGHT);
		setContentView(R.layout.lot_information);

		Bundle extras = getIntent().getExtras();
		lotInfoString = extras.getString("lotInfo");
		fromOrderInquiryDetail = extras.getBoolean("orderInquiryDetail", false);
		displayLotList();
	}

	private void displayLotList() {
		lotList = (ListView) findViewById(R.id.lotInfoList);
		// The anonymous TypeToken subclass carries the generic List type that Gson needs to build
		// InventoryLots elements.
		displaylist = new Gson().fromJson(lotInfoString, new TypeToken<List<InventoryLots>>() {
		}.getType());
		lotAdapter = new MyArrayAdapter(this, R.layout.lot_information_row, displaylist);
		lotList.setAdapter(lotAdapter);
	}

	/**
	 * Keeps its own reference to the list passed to the superclass and reads rows from it in
	 * getView.
	 */
	public class MyArrayAdapter extends ArrayAdapter<InventoryLots> {
		private ArrayList<InventoryLots> data;

		public MyArrayAdapter(Context context, int resource, ArrayList<InventoryLots> data) {
			super(context, resource, data);
			this.data = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused; a new one is inflated only when none is given.
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.lot_information_row, parent, false);
			}

			if (v != null) {
				TextView lot = (TextView) v.findViewById(R.id.lot);
				TextView lotDesc = (TextView) v.findViewById(R.id.lotDesc);
				TextView qty = (TextView) v.findViewById(R.id.qty);
				TextView exp = (TextView) v.findViewById(R.id.exp);
				TextView expText = (TextView) v.findViewById(R.id.expText);

				InventoryLots inventoryLot = data.get(position);
				lot.setText(inventoryLot.getLot());
				lotDesc.setText(inventoryLot.getDescription());

				// Reads the activity's flag, so every row follows the same mode.
				if (!fromOrderInquiryDetail) {
					exp.setText(S2kUtility.convertInvReceiptDate(inventoryLot.getExpDate()));
					qty.setText(df.format(inventoryLot.getAvailQty()));
				} else {
					exp.setVisibility(View.INVISIBLE);
					expText.setVisibility(View.INVISIBLE);
					qty.setText(df.format(inventoryLot.getCommittedQty()));
				}
			}

			// Alternating shades separate rows: even positions get a pale blue-grey tint and odd
			// positions stay white.
			if (position % 2 == 0) {
				v.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				v.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return v;
		}
	}
}
