/*
 * Base screen for the order-entry activities: on creation it opens the GPS-location and crash-info
 * databases and reads the service URL from MyPreferences. When the app's allowGPSLocation string
 * resource equals "True", it also registers two receivers. One finishes the screen on a
 * "CLOSE_ALL" broadcast. The other uploads pending orders, payments, GPS data and crash logs
 * whenever connectivity returns. Each resume may prompt the user to turn on GPS and closes the
 * screen when no session is stored. onDestroy undoes onCreate's registrations and closes the
 * databases.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.CrashInfo;
import com.talrorel.orderEntry.sidWainer.util.CrashInfoDb;
import com.talrorel.orderEntry.sidWainer.util.GPSLocationDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.util.ArrayList;

public class TrackedActivity extends Activity {

	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;	
	// constants	
	private static final int MILLISECONDS_PER_SECOND = 1000;
	private static final String LOG_TAG = "TrackedActivity";
	private boolean mUpdatesRequested = true;
	/**
	 * Set only in onCreate; it decides both whether the receivers are registered and whether
	 * onResume shows the GPS prompt.
	 */
	private boolean allowGPS;
	private GPSLocationDb gpsLocationDb;
	private CrashInfoDb crashInfoDb;
	/**
	 * Both receivers stay null unless allowGPS was true in onCreate, which is why onDestroy checks
	 * them before unregistering.
	 */
	private BroadcastReceiver broadcastReceiver;
	private NetworkChangeReceiver receiver;
	private MyPreferences myPreferences;
	private String serviceUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Opened first so that writeCrashLog and subclasses have open handles from onCreate
		// onward; closeDatabases in onDestroy is the matching release.
		openDatabases();
		myPreferences = new MyPreferences(this);
		serviceUrl = myPreferences.getServiceUrl();
		// getting the GPS location setting
		String gps = getResources().getString(R.string.allowGPSLocation);
		// This is an exact, case-sensitive match after trimming: "True" enables GPS handling but
		// "true" does not, whereas UserPreferences compares ignoring case.
		if (gps.trim().equals("True")) {
			allowGPS = true;

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CLOSE_ALL");

			// Every live subclass screen that registered this receiver finishes when a "CLOSE_ALL"
			// broadcast arrives.
			broadcastReceiver = new BroadcastReceiver() {
				
				public void onReceive(Context context, Intent intent) {
					finish();
				}
			};
			/*Register the broadcast receiver with the intent filter object*/
			registerReceiver(broadcastReceiver, intentFilter);
			
			IntentFilter intentFilter1 = new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE");
			receiver = new NetworkChangeReceiver();
			registerReceiver(receiver, intentFilter1);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		if(broadcastReceiver != null)
			unregisterReceiver(broadcastReceiver);
		if(receiver != null)
			unregisterReceiver(receiver);
		closeDatabases();
		super.onDestroy();
	}
    
	protected void onResume() {
		super.onResume();
		if (allowGPS) {
			//check for GPS is enabled
			checkGPS();
		}
		
		String cls = this.getClass().getSimpleName();
		MyPreferences myPreferences = new MyPreferences(this);
		String sessionId = myPreferences.getSessionId();
		// A screen whose simple class name is not MainActivity closes itself when the stored
		// session id is blank or only whitespace, so subclasses need no session check of their
		// own.
		if(sessionId.trim().equals("") && !cls.trim().equals("MainActivity")){
			finish();
		}
		
	}

	/**
	 * Stores the crash locally first and uploads immediately only when a network is available.
	 * Otherwise the stored record waits for a later sendCrashLog call, such as the one in
	 * NetworkChangeReceiver.
	 */
	public void writeCrashLog(String crashLines, ArrayList<String> callStackSymbols){
		CrashInfo crashInfo = new CrashInfo();
		crashInfo.setAppName(S2kUtility.getAppType(this));
		// Concatenating with an empty string turns the returned version name into a String, so a
		// null result becomes the text "null".
		crashInfo.setAppVersion("" + S2kUtility.getAppVersionName(this));
		crashInfo.setCrashTime(S2kUtility.generateCartId());
		crashInfo.setCallStackSymbols(callStackSymbols);
		crashInfo.setException(crashLines);
		
		crashInfoDb.insertCrashInfo(crashInfo);
		
		boolean isOnline = S2kUtility.isNetworkAvailable(this);
		if (isOnline) {				
			String sessionId = myPreferences.getSessionId();
			S2kUtility.sendCrashLog(this, serviceUrl, sessionId);
		}
	}

	private void openDatabases(){
		gpsLocationDb = new GPSLocationDb(getBaseContext());
		gpsLocationDb.open();
		
		crashInfoDb = new CrashInfoDb(getBaseContext());
		crashInfoDb.open();
	}
	
	private void closeDatabases(){
		if(gpsLocationDb != null)
			gpsLocationDb.close();
		if(crashInfoDb != null)
			crashInfoDb.close();
	}
	
	/**
	 * Shows a non-cancelable prompt only while the GPS provider is off. Because this runs from
	 * onResume, coming back from the location settings screen checks again and prompts again if
	 * GPS is still off.
	 */
	private void checkGPS() {
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER )) {
		    builder.setMessage("Your GPS seems to be disabled, please enable it?")
		            .setCancelable(false)
		            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {		                	
		                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));		                    
		                }
		            })		            
		            .setNegativeButton("No", new DialogInterface.OnClickListener() {
		                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {		                	
		                     dialog.cancel();		                     
		                }
		            });
		    final AlertDialog alert = builder.create();
		    alert.show();	    
		}
	}

	public void stopUpdates(){
		
	}
	
	private class NetworkChangeReceiver extends BroadcastReceiver {
				
		/**
		 * On each connectivity change that leaves a network available, sends the queued data using
		 * the session id read at that moment, not one cached at registration.
		 */
		@Override
		public void onReceive(Context mContext, Intent intent) {
			
			boolean isOnline = S2kUtility.isNetworkAvailable(mContext);
			if (isOnline) {				
				
				String sessionId = myPreferences.getSessionId();
				
				S2kUtility.sendOrdersNow(mContext, serviceUrl, sessionId);
				S2kUtility.sendPaymentsNow(mContext, serviceUrl, sessionId);
				S2kUtility.sendGPSLocationDataNow(mContext, serviceUrl, sessionId);
				S2kUtility.sendCrashLog(mContext, serviceUrl, sessionId);
			}
		}
	}
}
