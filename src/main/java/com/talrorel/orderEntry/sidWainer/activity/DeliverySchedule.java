/*
 * Shows one customer ship-to's weekly delivery days as a grid of labels and flags, shading the
 * days on which a route delivers. onCreate reads the company, customer and ship-to from the intent
 * extras and opens the account database. displayDeliveryScheduleGrid then turns the stored
 * dayRoute codes into seven flags for route A and seven for route B. It flattens them into 24
 * cells: eight header labels, then each route letter followed by its seven Y/N flags.
 * MyArrayAdapter hides the Y/N text and colors Y cells green.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;

import java.util.ArrayList;
import java.util.Arrays;

public class DeliverySchedule extends Activity {

	private GridView gridView;

	private AccountDb accountDb;
	
	private String company, customer, shipto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_schedule);

		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, because getExtras is dereferenced directly.
		company = bundle.getString("company");
		customer = bundle.getString("customer");
		shipto = bundle.getString("shipto");
		
		openDatabases();
		viewSetup();
		displayDeliveryScheduleGrid();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		closeDatabases();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.delivery_schedule, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void viewSetup() {
		gridView = (GridView) findViewById(R.id.grid);
	}

	private void displayDeliveryScheduleGrid() {

		// Flag index 0 is Monday and index 6 is Sunday, matching the header order after "Week".
		Boolean[] tmpA = { false, false, false, false, false, false, false };
		Boolean[] tmpB = { false, false, false, false, false, false, false };

		// Can't create List because list does not support to add or remove item
		ArrayList<Boolean> aList = new ArrayList<Boolean>(Arrays.asList(tmpA));
		ArrayList<Boolean> bList = new ArrayList<Boolean>(Arrays.asList(tmpB));

		//get data by query
		Cursor cursor = accountDb.getDeliveryList(company, customer, shipto);

		// The do-while reads before moving, so it relies on the cursor already sitting on its
		// first row.
		if (cursor != null && cursor.getCount() > 0) {

			do {
				// get the data into array, or class variable
				String route = cursor.getString(cursor
						.getColumnIndexOrThrow("dayRoute"));

				// Route
				String tmpRoute = String.valueOf(route.charAt(0));
				// Day
				int tmpDay = Integer.valueOf(String.valueOf(route.charAt(1)));

				// Each code is a route letter followed by a day digit from 1 to 7. For example,
				// "B3" sets index 2, so Wed in the B row turns green. A digit outside 1 to 7
				// throws IndexOutOfBoundsException, and letters other than A or B are ignored.
				int day = tmpDay - 1;

				if (tmpRoute.trim().equalsIgnoreCase("A")) {
					aList.set(day, true);
				} else if (tmpRoute.trim().equalsIgnoreCase("B")) {
					bList.set(day, true);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		String[] tmpArrays = { "Week", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat",
				"Sun" };

		// Can't create List because list does not support to add or remove item
		ArrayList<String> list = new ArrayList<String>(Arrays.asList(tmpArrays));

		list.add("A");

		for (Boolean result : aList) {
			if (result) {
				list.add("Y");
			} else {
				list.add("N");
			}
		}

		list.add("B");

		for (Boolean result : bList) {
			if (result) {
				list.add("Y");
			} else {
				list.add("N");
			}
		}
		
		MyArrayAdapter adapter = new MyArrayAdapter(this,
				R.layout.delivery_schedule_grid_item, R.id.lable, list);
		gridView.setAdapter(adapter);

	}

	/**
	 * Views are recycled, so the first-created background is stored in a tag and restored before
	 * each cell is styled. This keeps a recycled green cell from staying green.
	 */
	private class MyArrayAdapter extends ArrayAdapter<String> {
		private ArrayList<String> dList;

		public MyArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> list) {
			super(context, resource, textViewResourceId, list);
			this.dList = list;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			TextView tv = (TextView) v.findViewById(R.id.lable);

			if (convertView == null) {
				Drawable bg = v.getBackground();
				v.setTag(R.id.lable, bg == null ? null : bg.getConstantState());
			}
			Drawable.ConstantState bgState = (Drawable.ConstantState) v.getTag(R.id.lable);
			v.setBackgroundDrawable(bgState == null ? null : bgState.newDrawable());
			tv.setVisibility(View.VISIBLE);

			String day = dList.get(position);
			if (day.trim().equalsIgnoreCase("Y")) {
				// Y and N cells hide their text and show only color. Header labels and route
				// letters keep their text visible.
				tv.setVisibility(View.INVISIBLE);
				v.setBackgroundColor(Color.parseColor("#27AA5F"));
			} else if (day.trim().equalsIgnoreCase("N")) {
				tv.setVisibility(View.INVISIBLE);
			}

			tv.setGravity(Gravity.CENTER);
			return v;
		}
	}
	
	private void openDatabases() {
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
	}
	
	private void closeDatabases() {
		if(accountDb != null) {
			accountDb.close();
		}
	}

	/**
	 * Closes the screen when the OK button is clicked.
	 */
	public void checkButtonClick(View v) {
		if (v.getId() == R.id.okBtn) {
			finish();
		}
	}
}
