package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.CustomerSalesData;
import com.talrorel.orderEntry.sidWainer.objects.SalesRep;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderInquiryDb;
import com.talrorel.orderEntry.sidWainer.util.RepSalesDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.SalesRepDb;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Shows monthly net sales of one sales rep for the last yearsToDisplay years as a table. A fixed
 * left column holds the month labels and the scrollable data table holds one column per year. The
 * two scroll views mirror each other so that rows stay aligned.
 */
public class SalesRepYTDSalesInquiry extends TrackedActivity implements ScrollViewListener
{
	public static final String LOG_TAG = "SalesRepYTDSales";

	/** array list to hold the repList information*/
	private ArrayList<SalesRep> repList;
	/** array list to hold the sales data*/
	private ArrayList<CustomerSalesData> salesDataList;
	/** HashMap to store the [Company/Salesrep/Year/Month, Sales value]*/
	private HashMap<String,Double> map = new HashMap<String,Double>();
	/** table layout to hold the real data*/
	private TableLayout dataTableLayout;
	/** table layout to hold the fix header column*/
	private TableLayout fixColumnLayout;
	/** scroll view to hold real data table*/
	private ObservableScrollView verticalScrollView1;
	/** scroll view to hold fix column table*/
	private ObservableScrollView bothScrollView;
	/**text view to display the updatetime & status*/
	private TextView statusMsg;
	/**spinner to hold sales rep information*/
	private Spinner salesRepSpinner;
	/** database adapter to handle the databases*/
	private SalesRepDb salesRepDb;
	private RepSalesDb repSalesDb;
	/** database adapter to handle the databases*/
	private OrderInquiryDb mDb;
	/** preference object*/
	private MyPreferences myPre;
	/** the years to display*/
	private int yearsToDisplay;
	/** the current years*/
	private int currentYear;
	/** service url*/
	private String serviceURL;
	/** session id*/
	private String sessionId;
	/** variable to hold intent filter value to receive the intent*/
	private String PROCESS_RESPONSE = "";
	/** variable to instantiate the myrequest reveiver class*/
	private MyRequestReceiver receiver;
	/**converting dp to pixel value*/
	private float scale;
	/**padding value in pixel*/
	private int padding_125dp;
	private int padding_35dp;
	private int padding_10dp;
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_rep_ytdsales_inquiry);


		if (getResources().getBoolean(R.bool.portrait_only)) 
		{
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Sales YTD Inquiry");

		myPre = new MyPreferences(SalesRepYTDSalesInquiry.this);
		serviceURL = myPre.getServiceUrl();
		sessionId = myPre.getSessionId();
		// The resource must parse as an int, or onCreate throws NumberFormatException.
		yearsToDisplay = Integer.parseInt(getResources().getString(R.string.YearToDisplay));
		currentYear = getCurrentYear();

		/** Register the receiver with the specific action. */
		PROCESS_RESPONSE = getBaseContext().getResources().getString(R.string.serviceResponse);
		IntentFilter filter = new IntentFilter(PROCESS_RESPONSE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

		// Order matters: checkUserSyncExist uses mDb and statusMsg, so the databases must be open
		// and the views looked up first.
		openDatabases();
		viewSetup();
		checkUserSyncExist();
	}

	private void checkUserSyncExist() 
	{
		// When this reports true, the data is fetched from the service first and the list is shown
		// after the response. Otherwise the stored rep list is shown at once.
		boolean noSyncExist = S2kUtility.checkUserSyncExist(myPre.getCompany(), mDb, "getRepSales");
		if(noSyncExist)
		{
			boolean state = S2kUtility.isNetworkAvailable(SalesRepYTDSalesInquiry.this);
			if(state)
			{
				sendWebRequest();
			}
			else
			{
				showNoNetworkConnectionAlert();
				statusMsg.setText("Updated: Never");				
			}
		}
		else
		{
			displaySalesRepList();
		}		
	}


	private void showNoNetworkConnectionAlert() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(SalesRepYTDSalesInquiry.this);
		builder.setMessage("Please check your internet connection.").setPositiveButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onDestroy()
	{
		Log.v(LOG_TAG, "onDestory");
		super.onDestroy();
		closeDatabases();
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sales_rep_ytdsales_inquiry, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch(item.getItemId())
		{
		case R.id.action_settings:
			return true;
		case android.R.id.home:
			//go to previous screen when app icon in action bar is clicked
			finish();
			return true;
		case R.id.refresh:	
			// Without a network, refresh does nothing and the current table stays.
			if(S2kUtility.isNetworkAvailable(SalesRepYTDSalesInquiry.this))
			{
				removePreviousData();
				sendWebRequest();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * initial all the views
	 */
	private void viewSetup() 
	{
		salesRepSpinner = (Spinner) findViewById(R.id.salesRepSpinner);
		dataTableLayout = (TableLayout) findViewById(R.id.dataTable);
		fixColumnLayout = (TableLayout) findViewById(R.id.fixColumn);
		statusMsg = (TextView) findViewById(R.id.status);

		scale = getResources().getDisplayMetrics().density;
		// dp to pixels rounded to nearest, e.g. density 1.5: 35*1.5+0.5 = 53.0 gives 53,
		// 10*1.5+0.5 = 15.5 gives 15.
		padding_10dp = (int)(10*scale + 0.5f);
		padding_35dp = (int)(35*scale + 0.5f);
		padding_125dp = (int)(125*scale + 0.5f);

		verticalScrollView1 = (ObservableScrollView) findViewById(R.id.vsv1);
		verticalScrollView1.setScrollViewListener(this);
		bothScrollView = (ObservableScrollView) findViewById(R.id.scrollView);
		bothScrollView.setScrollViewListener(this);

	}

	private void sendWebRequest() 
	{
		Log.v(LOG_TAG,"Start Rep Sales Request");
		statusMsg.setText("Loading data... ");
		Intent salesIntent = new Intent(SalesRepYTDSalesInquiry.this, AnalyticsWebService.class);
		salesIntent.putExtra("requestType", "getRepSales");
		salesIntent.putExtra("requestURL",serviceURL);
		salesIntent.putExtra("sessionId",sessionId);
		startService(salesIntent);

	}

	/**display sales rep list information to spinner*/
	private void displaySalesRepList()
	{
		statusMsg.setText("As of " + mDb.getUserSyncTime(myPre.getCompany(), "getRepSales"));

		repList = salesRepDb.getAll(myPre.getCompany());

		// Create an ArrayAdapter using the rep name list and a default spinner layout
		List<String> list = new ArrayList<String>();
		for(SalesRep rep:repList)
			list.add(rep.getName());		

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.category_spinner_item, list);

		// Apply the adapter to the spinner
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		salesRepSpinner.setAdapter(adapter);
		
		// Setting the adapter makes the spinner select position 0, so the first rep is drawn
		// without user action. An empty list selects nothing and leaves the table blank.
		salesRepSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions match repList indexes because the name list was built from
				// repList in the same order.
				SalesRep s = repList.get(position);
				displaySalesData(s);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	/**
	 * display rep sales data for the selected sales rep*/
	private void displaySalesData(SalesRep s)
	{
		// clear the table of the previously selected sales rep
		removePreviousData();

		// Add header row
		TableRow paddingRow = new TableRow(SalesRepYTDSalesInquiry.this);
		// Header row of the data table holds the year labels. The fixed column gets a blank label
		// of the same 35dp height below so both tables start their month rows level.
		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paddingRow.setLayoutParams(tableRowParams);
		dataTableLayout.addView(paddingRow);

		displayYearRow(paddingRow);

		/** get the rep sales months list and sales data for this specific sales rep*/
		ArrayList<String> monthList = repSalesDb.getMonthList(myPre.getCompany(), String.valueOf(s.getSalesrep()));
		salesDataList = repSalesDb.getRepSalesData(myPre.getCompany(), String.valueOf(s.getSalesrep()));

		/* mapping the sales data string to object with Hashmap*/
		mappingSalesData(salesDataList);

		/** add first row to fix column*/
		TableRow paddingRowIntoLeft = new TableRow(SalesRepYTDSalesInquiry.this);
		paddingRowIntoLeft.setLayoutParams(tableRowParams);
		Log.v("SalesRepYTDSales", "fixcoloum "+fixColumnLayout+" pading row"+paddingRowIntoLeft);
		fixColumnLayout.addView(paddingRowIntoLeft);

		TextView l = new TextView(SalesRepYTDSalesInquiry.this);
		TableRow.LayoutParams labelParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,padding_35dp);//35dp
		l.setLayoutParams(labelParams);
		l.setGravity(Gravity.RIGHT | Gravity.CENTER);
		l.setTextSize(18);
		l.setTypeface(null, Typeface.BOLD);
		l.setPadding(0, 0, 0, 0); //(left,top,right,bottom);
		paddingRowIntoLeft.addView(l);

		// The row label is the name of the row's month ("09" is "Sep").
		String[] monthName = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

		int rowNum = 0;

		for(String month:monthList)
		{
			TableRow row = new TableRow(SalesRepYTDSalesInquiry.this);
			row.setLayoutParams(tableRowParams);
			fixColumnLayout.addView(row);

			rowNum++;
			row.removeAllViews();

			// Same striping rule as paintingDataTable, so a month label and its data row share a
			// background.
			if((rowNum-1)%2==0)
			{
				row.setBackgroundColor(Color.rgb(247, 248, 253)); //alternate colors
			}

			TextView valueTV = new TextView(this);
			TableRow.LayoutParams valueTVParams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,padding_35dp); //35dp
			valueTV.setLayoutParams(valueTVParams);
			valueTV.setGravity(Gravity.RIGHT | Gravity.CENTER);
			valueTV.setTextSize(18);
			valueTV.setTypeface(null, Typeface.BOLD);
			valueTV.setPadding(padding_10dp, 0, 0, 0);//10dp //(left,top,right,bottom);
			valueTV.setText(monthName[Integer.parseInt(month.trim())-1]);
			row.addView(valueTV);

			// Each month adds one row to both tables in the same order, keeping the fixed column
			// and the data table in step.
			paintingDataTable(map,s,month,rowNum);

		}

	}

	private void paintingDataTable(HashMap<String, Double> map2,SalesRep s, String month,int rowNum) 
	{
		TableRow row = new TableRow(SalesRepYTDSalesInquiry.this);
		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(tableRowParams);

		dataTableLayout.addView(row);

		if(((rowNum-1)%2)==0){
			row.setBackgroundColor(Color.rgb(247, 248, 253));
		}
		
		for(int i=0;i<yearsToDisplay;i++)
		{
			TextView textView = new TextView(this);
			TableRow.LayoutParams tableColumnTextParams = new TableRow.LayoutParams(padding_125dp,padding_35dp);
			textView.setLayoutParams(tableColumnTextParams);
			textView.setGravity(Gravity.RIGHT | Gravity.CENTER);
			textView.setTextSize(18);
			textView.setPadding(0, 0, 0, 0);	//(left,top,right,bottom);

			// Column i shows year currentYear-i; with currentYear Y and three years to display the
			// columns are Y, Y-1, Y-2.
			String key = myPre.getCompany()+"/"+s.getSalesrep()+"/"+(currentYear-i)+"/"+month;
			Double value = map2.get(key);
			// A month with no stored amount is shown as 0.00.
			if(value==null)
			{
				textView.setText("0.00");
			}
			else
			{
				textView.setText(""+df.format(value));
			}
			
			// Year columns alternate colours by column index.
			if(i%2==0)
				textView.setTextColor(getResources().getColor(R.color.darkGreen));
			else
				textView.setTextColor(getResources().getColor(R.color.saddleBrown));

			row.addView(textView);
		}
	}

	/**mapping salesData array list to hashmap*/
	private void mappingSalesData(ArrayList<CustomerSalesData> salesDataList2) 
	{
		for(CustomerSalesData c:salesDataList2)
		{
			String key = c.getCompany()+"/"+c.getSalesrep()+"/"+c.getYear()+"/"+c.getMonth();
			Double r = c.getNetAmount();
			map.put(key, r);
		}
	}

	/**display year row*/
	private void displayYearRow(TableRow tr)
	{
		for(int i=0;i<yearsToDisplay;i++)
		{
			TextView t = new TextView(SalesRepYTDSalesInquiry.this);
			// Width 125dp matches the data cells so year headers sit over their columns.
			TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(padding_125dp,padding_35dp);//35dp
			t.setLayoutParams(tableRowParams);
			t.setGravity(Gravity.RIGHT);
			t.setTextSize(20);
			t.setTypeface(null, Typeface.BOLD);

			t.setText(""+(currentYear-i));

			tr.addView(t);
		}
	}

	/**databases instance*/
	private void openDatabases()
	{
		salesRepDb = new SalesRepDb(getBaseContext());
		salesRepDb.open();
		repSalesDb = new RepSalesDb(getBaseContext());
		repSalesDb.open();
		mDb = new OrderInquiryDb(getBaseContext());
		mDb.open();
	}
	/** This method close all the databases*/
	private void closeDatabases()
	{
		salesRepDb.close();
		repSalesDb.close();
		mDb.close();
	}

	/** returns the current year*/
	private int getCurrentYear()
	{
		// Year taken from the device clock in the default time zone.
		int year = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.US).format(Long.valueOf(System.currentTimeMillis())));
		return year;
	}

	/**
	 * Each scroll is copied to the other view. scrollTo to an unchanged position does not report a
	 * scroll, so the mirroring stops after one round.
	 */
	public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) 
	{
		if (scrollView == bothScrollView)
		{
			verticalScrollView1.scrollTo(x,y);
		} 
		else if (scrollView == verticalScrollView1) 
		{
			bothScrollView.scrollTo(x,y);
		}
	}

	/**clear all previous sales data*/
	private void removePreviousData() 
	{
		// Both tables are cleared together so their rows never fall out of step.
		dataTableLayout.removeAllViews();
		fixColumnLayout.removeAllViews();

	}

	/**Intent filter class to filter the incoming intent from web service*/
	private class MyRequestReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			/** if request type is from salesRep*/
			String requestType = intent.getStringExtra("requestType");
			/** get the response value from the web service*/
			String response = intent.getStringExtra("response");

			// A "login" response clears the stored session id and closes this screen.
			if(response.trim().equalsIgnoreCase("login"))
			{
				myPre.setSessionId("");
				finish();
			}

			// On success the sync is recorded and the rep list is reloaded from the local
			// database, which redraws the first rep.
			if(requestType.trim().equalsIgnoreCase("getRepSales") && response.trim().equalsIgnoreCase("true"))
			{
				mDb.updateUserSync(myPre.getUserId(), myPre.getCompany(), "getRepSales", myPre.getCustomerId());
				displaySalesRepList();
			}
		}
	}
}
