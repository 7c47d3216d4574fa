/*
 * Lists the OrderDetail items passed in the launching intent under "unavailableArray", showing
 * each item's number and two description lines on rows with alternating background colours. A
 * close button finishes the screen, and the screen inherits TrackedActivity's session check,
 * databases and receivers.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;

import java.util.ArrayList;

public class UnavailableItem extends TrackedActivity {

	private MyArrayAdapter arrayAdapter;
	private ListView itemList;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unavailable_item);

		Intent orderActivityIntent = getIntent();
		// getExtras returns null when the intent carries no extras, so the launching screen must
		// put the parcelable list into the intent.
		Bundle extras = orderActivityIntent.getExtras();
		ArrayList<OrderDetail> unavailableItems = extras.getParcelableArrayList("unavailableArray");
		
		itemList = (ListView) findViewById(R.id.itemList);
		arrayAdapter = new MyArrayAdapter(this, R.layout.unavailableitem_row,
				unavailableItems);
		itemList.setAdapter(arrayAdapter);		

	}

	/**
	 * Only the close button's id is acted on; a click from any other view passed here does
	 * nothing.
	 */
	public void checkButtonClick(View v) {

		if (v.getId() == R.id.closeBtn) {
			finish();
		} 
	}

	public class MyArrayAdapter extends ArrayAdapter<OrderDetail> {
		private ArrayList<OrderDetail> data = null;

		public MyArrayAdapter(Context context, int textViewResourceId,
				ArrayList<OrderDetail> data) {
			super(context, textViewResourceId, data);
			this.data = data;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			// A row is inflated only when no recycled view is supplied. A recycled row still holds
			// its previous texts and colour, so all three texts and the background are set on
			// every call.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) this.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.unavailableitem_row, parent,
						false);
			}
			OrderDetail orderDetail = data.get(position);
			if (row != null) {
				TextView itemNumber = (TextView) row.findViewById(R.id.itemNumber);
				TextView desc1 = (TextView) row.findViewById(R.id.desc1);
				TextView desc2 = (TextView) row.findViewById(R.id.desc2);
				
				itemNumber.setText(orderDetail.getItemNumber());
				desc1.setText(orderDetail.getDesc1());
				desc2.setText(orderDetail.getDesc2());

				// Even positions get a light grey and odd positions white: position 0 is grey, 1
				// is white and 2 is grey again.
				if (position % 2 == 0) {					
					row.setBackgroundColor(Color.rgb(238, 233, 233));
	        	}
	        	else
	        	{
	        		row.setBackgroundColor(Color.rgb(255, 255, 255));
	        	}

			}
			return row;
		}
	}
}
