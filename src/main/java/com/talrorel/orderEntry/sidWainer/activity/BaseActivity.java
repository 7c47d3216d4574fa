/*
 * Shared base activity that builds the options menu and routes menu selections. The app type from
 * S2kUtility decides whether the menu is inflated at all and whether the printer item exists. The
 * AllowAnalytics string resource decides whether the analytics item is visible. The history and
 * analytics items start their screens for a result with a slide-in transition. Private helpers
 * start the data sync screen and copy a named database file to external storage.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class BaseActivity extends TrackedActivity {
	
	private MyPreferences myPreferences;
	private static final String LOG_TAG = "BaseActivity";

    private boolean allowPrint ;
    private boolean allowAnalytics ;
    
    /**
     * Request codes passed to startActivityForResult; each screen only needs a distinct value.
     */
    private static final int DATA_SYNC = 1;
    private static final int USER_PREF = 2;
    private static final int ABOUT_ME = 3;
    private static final int ORDER_HISTORY = 4;
    private static final int PAYMENT_HISTORY = 5;
    private static final int BLUETOOTH_PRINTER = 6;
    private static final int MESSAGE = 7;
    private static final int SALES_SUMMARY = 8;
    private static final int ANALYTICS_DATA = 9;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		myPreferences = new MyPreferences(this);
		
		// For the "POS" app type nothing is inflated, so the menu has no items, yet true is still
		// returned.
		if (! S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS"))
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);
			// The assignment stores the flag while testing it; analytics stays visible only when
			// the resource reads "True", ignoring case and surrounding spaces.
			if (! (allowAnalytics = getResources().getString(R.string.AllowAnalytics).trim().equalsIgnoreCase("True")) ){
				menu.findItem(R.id.analyticsData).setVisible(false);
			}	
			
			// RouteSales removes the printer item outright instead of hiding it.
			if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("RouteSales"))
			{
				menu.removeItem(R.id.printerStatus);
			}
		}
		return true;
	}
   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		Bundle extras;
		Intent intent;
		
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.orderHistory:
				extras = new Bundle();
	            // Both history screens receive singleCustomer=false, and the transition is
	            // overridden right after the start so the slide applies to that launch.
	            extras.putBoolean("singleCustomer", false );
	            
				intent = new Intent(this, OrderHistory.class);
				intent.putExtras(extras);
				startActivityForResult(intent, ORDER_HISTORY); 
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		        return true;

		case R.id.paymentHistory:
				extras = new Bundle();
	            extras.putBoolean("singleCustomer", false );
	            
				intent = new Intent(this, PayInvoicesHistory.class);
				intent.putExtras(extras);
				startActivityForResult(intent, PAYMENT_HISTORY); 
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		        return true;

		case R.id.analyticsData:
				intent = new Intent(this, AnalyticsData.class);
				startActivityForResult(intent, ANALYTICS_DATA); 
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		        return true;
		default:
	        	// Items not handled here fall through to the superclass.
	        	return super.onOptionsItemSelected(item);
		}
	}

	
	private void startDataSync() {
		Intent intent = new Intent(this, DataSync.class);
		startActivityForResult(intent, DATA_SYNC); 
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * Copies /data/data/<package>/databases/<name> to S2kMobile/Export.db on external storage,
	 * overwriting any earlier export. It runs only when that storage is writable and the source
	 * exists, and every exception is printed and swallowed.
	 */
	private void exportDatabse(String databaseName) {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				String currentDBPath = "//data//" + getPackageName() + "//databases//" + databaseName;			  
				String backupDBPath = "/S2kMobile/Export.db";			
				File currentDB = new File(data, currentDBPath);
				File backuplocation = new File(sd, "/S2kMobile/");

				backuplocation.mkdirs();
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					// A single transferFrom call copies src.size() bytes starting at position 0.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
				// This message is logged even when the source database did not exist.
				Log.v(LOG_TAG, "Database copy Done...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
