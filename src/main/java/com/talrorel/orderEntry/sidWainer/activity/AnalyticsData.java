/*
 * Shows a fixed two-entry menu of year-to-date sales inquiries and opens the chosen one.
 * displayOptionList binds the entries to the ListView through an adapter that tints every other
 * row. Position 0 starts SalesRepYTDSalesInquiry and position 1 starts CustomerSalesYTDInquiry,
 * each with its own request code and a slide-in transition. Home closes the screen.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrorel.orderEntry.sidWainer.R;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsData extends Activity {

	private ListView optionList;
	
	/**
	 * Request codes passed with startActivityForResult, one per inquiry screen.
	 */
	private static final int YTD_SALESINQUIRY = 1;
	private static final int CUSTOMER_SALESINQUIRY = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analytics_data);
		
		if (getResources().getBoolean(R.bool.portrait_only)){
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Analytics Data");

		displayOptionList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}		
		if (id == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void displayOptionList(){
		optionList = (ListView)findViewById(R.id.analyticsList);		
		ArrayList<String> items= new ArrayList<String>();
		items.add("Sales YTD Inquiry");
		items.add("Customer Sales YTD  Inquiry");
		MyArrayAdapter adapter = new MyArrayAdapter(this, R.layout.option_row, R.id.selectOption, items );
		optionList.setAdapter(adapter);
		optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemClicked,
					int position, long id) {
				// Positions follow the order in which the entries were added to items.
				if (position == 0) {
					goToSalesRepYTDInquiry();
				} else if (position == 1 ){
					goToCustomerYTDInquiry();
				}
				
			} // end of onItemclick	
		});
	}
	
	private void goToSalesRepYTDInquiry(){
		Intent intent = new Intent(this, SalesRepYTDSalesInquiry.class);
		startActivityForResult(intent, YTD_SALESINQUIRY);
		// Applied right after the start so the new screen slides in from the right.
		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}
	
	private void goToCustomerYTDInquiry() {
		Intent intent = new Intent(this, CustomerSalesYTDInquiry.class);
		startActivityForResult(intent, CUSTOMER_SALESINQUIRY);
		overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
	}
	
	/** Choose an appropriate color for alternate rows in a list view **/
	private class MyArrayAdapter extends ArrayAdapter<String> {
		public MyArrayAdapter (Context context, int layoutId, int elemId, List<String> list){
			super(context, layoutId, elemId, list);
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			View view = super.getView(position, convertView, parent);
			// Both branches set a color because recycled row views would otherwise keep the color
			// of their previous position. Even rows get a light blue-grey tint and odd rows get
			// white.
			if(position%2==0){
				view.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return view;
		}
	}
}
