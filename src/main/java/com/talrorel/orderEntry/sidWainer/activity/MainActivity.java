/*
 * Runs the login screen and hands a signed-in user on to order entry. A login sends the typed
 * credentials to the MyWebService background service. The reply comes back as a broadcast to the
 * inner receiver. On success the receiver stores the session and user profile, and clears local
 * tables when the user has changed. It then starts either the POS order-entry screen or the Home
 * screen for a result, and when that screen returns with a live session this activity finishes
 * itself. On resume it checks Google Play Services and the cached push registration id, and it can
 * listen for device location updates.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.UserProfile;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.OrderHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.ProductDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TrackedActivity implements View.OnClickListener, View.OnKeyListener  {
	private Button login;
	private EditText userId;
	private EditText password;
	private ProgressBar mProgress;
	private TextView  flagText;
	private TextView  screenSizeText;
	private TextView  privacyPolicyText;
	private TextView  forgotUsername;
	private TextView  forgotPassword;
	private TextView  setupOnlineOrder;
	private ListView optionList;
	private MyPreferences  myPreferences;
	private MyRequestReceiver receiver;
	private boolean demoVersion;
	/**
	 * Filled in onCreate from the serviceURL resource via preferences and passed to the service as
	 * requestURL on every login.
	 */
	private String serviceUrl = "";
	private String sessionId = "";
	private String androidId = "";
	private String previousUserId = "";
	/**
	 * Broadcast action read from resources in onCreate; the receiver only gets intents that carry
	 * this action and the default category.
	 */
	private String PROCESS_RESPONSE = "";
	private LocationManager locationManager;
	private LocationListener locationListener;
	
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String LOG_TAG = "MainActivity";
    /**
     * Put in front of the trimmed password before hashing in md5, so the stored hash depends on
     * both.
     */
    private static final String secretKey = "YOUR_SECRET_KEY";
    /**
     * Request codes given to startActivityForResult; onActivityResult uses them to decide whether
     * returning to this screen should close it.
     */
    private static final int  STORE_SELECTION =1;
    private static final int  POS_Order_ENTRY =2;
    private static final int  HOME =3;

    private ArrayList<String>   optionArray = new ArrayList<String>();;
    
    //Push notification
    static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
    
    String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Push registration id read in onResume; an empty value means none is stored or it belongs to
     * another app version.
     */
    String regid;
    public static final String PROPERTY_REG_ID = "registration_id";
    
    /**
     * Registers the response receiver before anything can start a login, because the service reply
     * is only seen while it is registered. If preferences already hold a non-blank session that is
     * not marked logged out, order entry starts at once. The rest of onCreate still runs, so the
     * form is wired up behind the new screen.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The service must broadcast with this same action string, or login replies never reach
		// MyRequestReceiver.
		PROCESS_RESPONSE = this.getBaseContext().getResources().getString(R.string.serviceResponse); 
    	IntentFilter filter = new IntentFilter(PROCESS_RESPONSE); 
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new MyRequestReceiver();
		// Not exported, so only broadcasts from inside this app are delivered; onDestroy
		// unregisters it.
		ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		mProgress = (ProgressBar) findViewById(R.id.progressBar);
		mProgress.setVisibility(View.INVISIBLE);
		
		login        = (Button)findViewById(R.id.login);
		login.setOnClickListener(this);
		
		userId       = (EditText)findViewById(R.id.userId);
		userId.setOnKeyListener(this);
		
		password     = (EditText)findViewById(R.id.password);
		password.setOnKeyListener(this);
		
		TextView version      = (TextView)findViewById(R.id.version);
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		String curVersion = pinfo.versionName;		
		version.setText("Version: " + curVersion);
		
		myPreferences = new MyPreferences(this);
		
		// The resource URL is written into preferences on every launch and then read back, so the
		// resource value always replaces whatever was stored before.
		myPreferences.setServiceUrl(getResources().getString(R.string.serviceURL));
		serviceUrl = myPreferences.getServiceUrl();
		sessionId = myPreferences.getSessionId();
		previousUserId = myPreferences.getPreviousUserId().trim();
		if (!sessionId.trim().equals("") && !myPreferences.isLoggedOut()) {
			this.startOrderEntry();
		} 

		// Device id sent, trimmed, with each login request.
		androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
		
		// Resource flag compared ignoring case, so "true" and "TRUE" both turn location tracking
		// on; any other text leaves it off.
		if (getResources().getString(R.string.GPSLocator).equalsIgnoreCase("True")) {
			this.trackDeviceLocation();
		}
		
		// In demo builds the form is prefilled, and onResume keeps the password instead of
		// clearing it.
		demoVersion = getResources().getString(R.string.demo).equalsIgnoreCase("True");
		if (demoVersion) {
			userId.setText("demo");
			password.setText("YOUR_DEMO_PASSWORD");
		}
		
		// The phone flag depends only on whether the inflated layout contains a flagText view.
		flagText        = (TextView) findViewById(R.id.flagText);
		if (null != flagText) {
			myPreferences.setPhoneDevice(true);
		} else {
			myPreferences.setPhoneDevice(false);
		}
		
		
		// Screen size is taken from the text of a view in the layout and stored trimmed; it is not
		// measured.
		screenSizeText        = (TextView)findViewById(R.id.screenSize);
		myPreferences.setScreenSize(screenSizeText.getText().toString().trim());
		
		privacyPolicyText        = (TextView)findViewById(R.id.privacy);
		// Underlined text views act as links; their clicks go to onClick.
		privacyPolicyText.setPaintFlags(privacyPolicyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacyPolicyText.setOnClickListener(this);
		
		forgotUsername       = (TextView)findViewById(R.id.forgotUsername);
		forgotPassword       = (TextView)findViewById(R.id.forgotPassword);
		setupOnlineOrder     = (TextView)findViewById(R.id.setupOnlineOrder);
		
		forgotUsername.setPaintFlags(forgotUsername.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		forgotUsername.setOnClickListener(this);
		
		forgotPassword.setPaintFlags(forgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		forgotPassword.setOnClickListener(this);
		
		setupOnlineOrder.setPaintFlags(setupOnlineOrder.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		setupOnlineOrder.setOnClickListener(this);
	}
	
	/**
	 * The password is cleared each time the screen comes back unless this is the demo build, so a
	 * returning user must type it again. checkPlayServices may show a dialog or finish the
	 * activity, and in that case the registration id is not read.
	 */
	@Override
	protected void onResume() {
		Log.v(LOG_TAG, "onResume");
		super.onResume();
		if (checkPlayServices()) {
			regid = getRegistrationId(getApplicationContext());
			if (regid.isEmpty()) {
				registerInBackground();
			}
		} else {
			Log.i(LOG_TAG, "No valid Google Play Services APK found.");
		}
		if (!demoVersion) {
			password.setText("");
		}
    }
    
    /**
     * A fresh MyPreferences is made so that changes the child screen saved are seen. The activity
     * finishes only if the session is still non-blank and not logged out. After a logout in the
     * child, the login form stays. POS builds react only to POS_Order_ENTRY, other builds to
     * STORE_SELECTION or HOME.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (S2kUtility.getAppType(this.getBaseContext()).equalsIgnoreCase("POS")) {
            if (requestCode == POS_Order_ENTRY) {
            	myPreferences = new MyPreferences(this);
        		if (!myPreferences.getSessionId().trim().equals("") && !myPreferences.isLoggedOut()) {
        			MainActivity.this.finish();
        		}
			}	
        } else {
            if (requestCode == STORE_SELECTION || requestCode == HOME) {
            	myPreferences = new MyPreferences(this);
        		if (!myPreferences.getSessionId().trim().equals("") && !myPreferences.isLoggedOut()) {
        			MainActivity.this.finish();
        		}
    		}
        }
	}
    
    /**
     * An Enter key-down without Shift presses the login button. Every branch returns false, so the
     * key is never consumed and the EditText still handles it.
     */
    @Override
	public boolean onKey(View arg0, int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if ((keyCode==EditorInfo.IME_ACTION_SEARCH) || (keyCode==EditorInfo.IME_ACTION_DONE) || ((event.getAction()==KeyEvent.ACTION_DOWN) && (event.getKeyCode()==KeyEvent.KEYCODE_ENTER))){
            if(!event.isShiftPressed()) {
            	login.performClick();
                returnValue = false;
            } else {
                returnValue = false;
            }
        }
		return returnValue;
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
        // Without a network only a toast is shown. Otherwise the credentials go to MyWebService
        // and the spinner stays visible until the receiver hides it.
        if (id == R.id.login) {
			Log.v(LOG_TAG, "Start Login");
			if (!S2kUtility.isNetworkAvailable(this)) {
				Toast aboutToast = Toast.makeText(this.getBaseContext(), "Please check your internet connection!", Toast.LENGTH_LONG);
			    // Toast is anchored at the top-left with a 650 by 380 pixel offset; failedLogin
			    // uses the same placement.
			    aboutToast.setGravity(Gravity.TOP | Gravity.LEFT, 650 , 380);
				aboutToast.show();
			} else {
				Intent serviceIntent = new Intent(MainActivity.this, MyWebService.class);
				serviceIntent.putExtra("requestType", "login");
				serviceIntent.putExtra("requestURL", serviceUrl);
				serviceIntent.putExtra("userId", userId.getText().toString());
				serviceIntent.putExtra("password", password.getText().toString());
				serviceIntent.putExtra("androidId", androidId.trim());
				serviceIntent.putExtra("appType", this.getResources().getString(R.string.app_type));
				// The call returns at once; the outcome arrives later as a PROCESS_RESPONSE
				// broadcast handled by MyRequestReceiver.
				this.startService(serviceIntent);
				mProgress.setVisibility(View.VISIBLE);
			}
        } else if (id == R.id.privacy) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/privacy-policy/"));  
			startActivity(browser);
		} else if (id == R.id.forgotPassword) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/ec/forgotpassword"));  
			startActivity(browser);
		} else if (id == R.id.forgotUsername) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/ec/forgotuser"));  
			startActivity(browser);
		} else if (id == R.id.setupOnlineOrder) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/ec/createuser"));  
			startActivity(browser);
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		// Matches the registration in onCreate. Location updates are removed only when
		// trackDeviceLocation got as far as creating both the manager and the listener.
		unregisterReceiver(receiver);
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();	
	}
	
    /**
     * Acts only on requestType "login", trimmed and ignoring case; other types are ignored. The
     * literal response "error" fails at once. Otherwise the response must be JSON with a boolean
     * success and, when true, sessionId and userInfo. For example {"success":false} leads to
     * failedLogin, and a missing key throws JSONException, which also ends in failedLogin.
     */
    public class MyRequestReceiver extends BroadcastReceiver{

		@Override		
		public void onReceive(Context context, Intent intent) {
			String requestType = intent.getStringExtra("requestType");
			String response    = intent.getStringExtra("response");
			JSONObject    jObject = null;
			boolean success = false;
			if (requestType.trim().equalsIgnoreCase("login")) {
				mProgress.setVisibility(View.INVISIBLE);
				previousUserId = myPreferences.getPreviousUserId().trim();
				if (response.trim().equals("error")) {
					failedLogin();
				} else {
					try {
						Gson   gson = new Gson();
						jObject = new JSONObject(response);
						success = jObject.getBoolean("success");
						if (success) {
							Log.v(LOG_TAG, "Successful Login");
							sessionId = jObject.getString("sessionId");
							// userInfo is a JSON string inside the response and is parsed
							// separately into UserProfile.
							UserProfile userProfile = gson.fromJson(jObject.getString("userInfo"), UserProfile.class);

							myPreferences.setSessionId(sessionId);
							// An empty last-login date marks the first login on this device, which
							// requests an automatic download.
							if (myPreferences.getLastLoginDate().trim().isEmpty()) {
								myPreferences.setAutoDownloadFlag(true);
							}
							myPreferences.setLastLoginDate(S2kUtility.getCurrentTime("yyyyMMdd"));
							// setUserInfo's return value says whether a different user signed in;
							// only then are local tables wiped and the download and registration
							// flags raised.
							boolean changedUser = myPreferences.setUserInfo(userProfile);
							Log.v(LOG_TAG, "companyInfo is " + userProfile.getCompanyInfo());
							Log.v(LOG_TAG, "warehouse is " + userProfile.getWarehouse());
							// Stores the salted hash of what is currently in the password field,
							// not the plain text.
							myPreferences.setPassword(md5(password.getText().toString()));
							if (changedUser) {
								clearDatabases();
								myPreferences.setRegistrationIdChange(true);
								myPreferences.setAutoDownloadFlag(true);
							}
							S2kUtility.logGoogleEvent(MainActivity.this, "ui_action", "login", userProfile.getUserId(), 1L);
							// Session, user data and hash are all saved before order entry starts.
							startOrderEntry();
						} else {
							failedLogin();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						failedLogin();
					}
				}
			}
		}
    }
	
	/**
	 * Chosen by app type ignoring case. POS goes to the POS screen. Any other type opens Home with
	 * RouteSales set true only when the type equals RouteSales. The logged-out flag is cleared
	 * first, so onActivityResult treats the session as live unless the child sets it again.
	 */
	private void startOrderEntry() {
		if (S2kUtility.getAppType(this.getBaseContext()).equalsIgnoreCase("POS")) {
			this.startPOSOrderEntry();
		} else {
			myPreferences.setLoggedOut(false);
			Intent intent1 =  new Intent(this, Home.class);
			if (S2kUtility.getAppType(this.getBaseContext()).equalsIgnoreCase("RouteSales")) {
				intent1.putExtra("RouteSales", true);
			} else {
				intent1.putExtra("RouteSales", false);
			}
			startActivityForResult(intent1, HOME);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	private void startPOSOrderEntry() {
		myPreferences.setLoggedOut(false);
		Intent i = new Intent();
		// The target class is found by name at run time as the package name plus ".POSOrderEntry",
		// so it must exist under exactly that name in this package.
		i.setComponent(new ComponentName(getPackageName(), getPackageName() + ".POSOrderEntry"));
		startActivityForResult(i, POS_Order_ENTRY);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * Hashes secretKey plus the trimmed password with MD5 and writes each byte with
	 * Integer.toHexString. A byte below 0x10 therefore gives one digit (0x0a becomes "a"), and the
	 * result can be shorter than 32 characters. Any value compared with the stored hash must be
	 * built the same way. Returns "" when MD5 is not available.
	 */
	private String md5(String password) {
		try {
			 password =  secretKey+password.trim();
             MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
             digest.update(password.getBytes());
             byte messageDigest[] = digest.digest();
             StringBuffer hexString = new StringBuffer();
             for (int i=0; i<messageDigest.length;i++)
            	 hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
             return hexString.toString();
         } catch (NoSuchAlgorithmException e) {
             e.printStackTrace();
         }
         return "";
	}
	
	/**
	 * Each of the four tables is opened, emptied and closed in turn. Sync dates are then set to
	 * the literal "NEVER" and server dates to "0".
	 */
	private void clearDatabases() {
		AccountDb accountDb = new AccountDb(this.getBaseContext());
		accountDb.open();
		accountDb.deleteAllItems();
		accountDb.close();
		
		ProductDb productDb = new ProductDb(this.getBaseContext());
		productDb.open();
		productDb.deleteAllItems();
		productDb.close();
		
		OrderDetailDb orderDetailDb = new OrderDetailDb(this.getBaseContext());
		orderDetailDb.open();
		orderDetailDb.deleteAllItems();
		orderDetailDb.close();
		
		OrderHeaderDb orderHeaderDb = new OrderHeaderDb(this.getBaseContext());
		orderHeaderDb.open();
		orderHeaderDb.deleteAllItems();
		orderHeaderDb.close();
		
		myPreferences.setMasterSyncDate("NEVER");
		myPreferences.setProductSyncDate("NEVER");
		myPreferences.setPriceSyncDate("NEVER");
		myPreferences.setInventorySyncDate("NEVER");
		myPreferences.setOpenARSyncDate("NEVER");
		myPreferences.setSalesHistorySyncDate("NEVER");
		myPreferences.setCustomerFileSyncDate("NEVER");
		
		myPreferences.setInventoryServerDate("0");
		myPreferences.setProductServerDate("0");
		myPreferences.setPriceListServerDate("0");
		myPreferences.setSalesDetailServerDate("0");
		myPreferences.setAccountServerDate("0");
		myPreferences.setCustPriceServerDate("0");
	}
	
	/**
	 * Shown for an "error" response, for success false, and for unparsable JSON alike, so the user
	 * sees one message for all three.
	 */
	private void failedLogin() {
		Log.v(LOG_TAG, "Failed Login");
		Toast aboutToast = Toast.makeText(this.getBaseContext(), "Authentication Failed!", Toast.LENGTH_LONG);
        aboutToast.setGravity(Gravity.TOP | Gravity.LEFT, 650 , 380);
		aboutToast.show();
	}
		
	//Track device location using the best available provider
	private void trackDeviceLocation() {
		// Empty Criteria with enabledOnly false asks for the best provider whether or not it is
		// enabled. If neither fine nor coarse location permission is granted, the method returns
		// without registering or asking for permission.
		locationManager = (LocationManager)
		       this.getSystemService(Context.LOCATION_SERVICE);

		// Define a listener that responds to location updates
		locationListener = new LocationListener() {
		    // Fixes are received but ignored; only the registration itself happens.
		    public void onLocationChanged(Location location) {
		    }

		    public void onStatusChanged(String provider, int status, Bundle extras) {}

		    public void onProviderEnabled(String provider) {}

		    public void onProviderDisabled(String provider) {}
		};
		
		//Register the listener with the Location Manager to receive location updates
		Criteria criteria = new Criteria();
        //get the best provider (GPS or Network)
        String provider = locationManager.getBestProvider(criteria, false);
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Updates come at most once every 60000 ms and only after a move of at least 15 metres.
		locationManager.requestLocationUpdates(provider, 60000, (float)15.0, locationListener);
	}
	
	/**
	 * Rows use the base adapter's text, hide the image button and store the position as the row
	 * tag. Even positions get a light tinted background and odd positions white, so rows 0, 2, 4
	 * are tinted.
	 */
	private class MyArrayAdapter extends ArrayAdapter<String> {
		
		public MyArrayAdapter(Context context, int resource,
				int textViewResourceId, List<String> objects) {
			super(context, resource, textViewResourceId, objects);
	    }
	 
		public View getView(int position, 
				View convertView, ViewGroup parent){
			View row = super.getView(position, convertView, parent);
			ImageButton optionImage = (ImageButton)row.findViewById(R.id.historyBtn);
			TextView optionText = (TextView)row.findViewById(R.id.optionImageText);
			String option = optionArray.get(position);
			row.setTag(position);
			optionImage.setVisibility(View.GONE);
			if (option.trim().equalsIgnoreCase("Features")) {
			} else if (option.trim().equalsIgnoreCase("Market")) {
			} 
			// Alternate row background colours
			if (position%2 == 0) {
		        row.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				row.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return row;
		}
	}
	
	/**
	 * Appends the two options to optionArray, binds them through MyArrayAdapter, and opens a
	 * browser page for the tapped option.
	 */
	private void displayOptionList() {
		optionArray.add("Market");
		optionArray.add("Features");
        
        MyArrayAdapter adapter = 
	            new MyArrayAdapter(this, R.layout.option_row, 
	            R.id.selectOption, optionArray);
	    optionList.setAdapter(adapter);
	    optionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	    @Override
		public void onItemClick(AdapterView<?> parent, android.view.View v,
				int position, long id) {
			String option = optionArray.get(position);
			Intent i = new Intent();
	    	AlertDialog.Builder alertbox = new AlertDialog.Builder(MainActivity.this);
			if (option.equalsIgnoreCase("Market")) {
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.example/market"));  
				startActivity(browser);
			} else if  (option.equalsIgnoreCase("Features")) {
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.example/specials"));  
				startActivity(browser);
			} 
		}  
	    }); 
	}
	
	/**
	 * Public with a single View parameter so layout XML can bind it as an onClick handler. The
	 * phone button opens the dialer with the number filled in but does not place the call. Email
	 * opens a chooser with the recipient preset. The social buttons open their profile pages in a
	 * browser.
	 */
	public void checkButtonClick(View v) {
		int id = v.getId();
		if (id == R.id.phoneBtn) {
			Intent call = new Intent(Intent.ACTION_DIAL);
			call.setData(Uri.parse("tel:5550100000"));
			startActivity(call);
		} else if (id == R.id.emailBtn) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("plain/text");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"orders@market.example"});
			startActivity(Intent.createChooser(sendIntent,""));
		} else if (id == R.id.facebookBtn) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplemarket"));  
			startActivity(browser);
		} else if (id == R.id.instagramBtn) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplemarket/"));  
			startActivity(browser);
		} else if (id == R.id.twitterBtn) {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplemarket"));  
			startActivity(browser);
		}
	}
	
	private void registerInBackground() {}
	
	private void sendRegistrationIdToBackend() {}
		
	/**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns false for every result other than SUCCESS, even after showing the recovery
        // dialog, so onResume skips the registration-id lookup that time. An unrecoverable error
        // shows a toast and closes the activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	showErrorDialog(resultCode);
            } else {
            	Toast.makeText(this, "S2k Mobile Proof of Delivery is not supported on this device.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    void showErrorDialog(int code) {
        // Cancelling the dialog closes the activity, so a user who declines the fix cannot stay on
        // the login screen.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(code, this,
		        REQUEST_CODE_RECOVER_PLAY_SERVICES);
		errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		  public void onCancel(DialogInterface keepingMyPoliceHappy) {
		    finish();
		  }
		});
		
		errorDialog.show();
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        // A missing stored version defaults to Integer.MIN_VALUE, which never equals a real
        // version code. For example, a stored id with no version returns "".
        SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(LOG_TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = S2kUtility.getAppVersionCode(context);
        if (registeredVersion != currentVersion) {
            Log.i(LOG_TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    
    /**
     * Registration data lives in the activity's private shared preferences file "S2kSharedPrefs",
     * kept apart from MyPreferences.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return getSharedPreferences("S2kSharedPrefs",Context.MODE_PRIVATE);
    }
    
    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // Writes the id and the current version code together, which are the two keys
        // getRegistrationId checks. commit writes them synchronously before returning.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = S2kUtility.getAppVersionCode(context);
        Log.i(LOG_TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    /**
     * Blank ids are ignored. The change flag is raised only when the new id differs exactly, case
     * and spaces included, from the stored one. For example, "abc" against a stored "abc" leaves
     * the flag alone, and "abc" against an empty store raises it.
     */
    private void setRegistrationIdChangeStatus(String regId) {
    	if (!regId.trim().equals("")) {
	    	final SharedPreferences prefs = getGCMPreferences(getApplicationContext());
	        String old_regid = prefs.getString(PROPERTY_REG_ID, "");
	        if (!regId.equals(old_regid)) {
	        	myPreferences.setRegistrationIdChange(true);
	        }
    	} 
    }
}
