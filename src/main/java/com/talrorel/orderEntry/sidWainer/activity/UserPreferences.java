/*
 * Edits the user's settings. onCreate loads the stored values from MyPreferences into switches and
 * radio groups and hides the sections that the app resources or stored flags disallow. Switch
 * states are read directly when saving, but radio choices are tracked in fields that
 * onRadioButtonClicked updates as buttons are clicked. saveUserPreferences writes everything back
 * as a single Preference. It runs both when the Up button is pressed and in onDestroy, so leaving
 * by Back also saves.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Preference;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;

public class UserPreferences extends TrackedActivity {

	private static final String LOG_TAG = "UserPreferences";	
	private MyPreferences myPreferences;	
	private RadioGroup radioGroup;
	private RadioGroup shoppingCartProductSeqRadioGroup;
	private RadioGroup orderReceiptPrintSeqRadioGroup;
	private RadioGroup historyDaysRadioGroup;
	private RadioGroup gpsRadioGroup;
	private RadioGroup shopFromPriorHistorySeqRadioGroup;
	private Switch priceOverride;
	private Switch displayGP;
	private Switch askSignature;
	private Switch askCRSignature;
	private Switch groupItems;
	private Switch categoryDrill;
	private Switch scanAutoUpdate;
	private Switch autoPrintReceipt;
	private Switch kdcScannerSwitch;
	private TextView gpsText;
	private TextView gpsLogIntervalText;
	private TextView priceOverrideText;
	private TextView displayGPText;
	private TextView printSeqText;
	private TextView orderConfirmationText;
	private TextView askForReceiptText;
	private TextView productDetailText;
	/**
	 * Radio choices live in these fields rather than being read back from the groups, because
	 * saveUserPreferences reads only the fields; every radio button therefore needs a branch in
	 * onRadioButtonClicked.
	 */
	private int historyDays = 0;
	private String scanProduct;
	private String shoppingCartProductSeq;
	private String orderReceiptPrintSeq;
	private boolean allowPrint;
	private boolean allowLogGPSLocation;
	/**
	 * Stays 0 when GPS logging is not allowed, and that 0 is the interval that gets saved.
	 */
	private double gpsLogInterval = 0;
	private String shopFromPriorHistorySeq;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_preferences);

		// Orientation is locked to portrait only when the portrait_only boolean resource is true;
		// otherwise rotation follows the device.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.user_preferences_title);

		// getting the print setting for the app from app config
		String str = getResources().getString(R.string.allowPrint);
		// Compared after trimming and ignoring case, so "True", "true" and " TRUE " all enable
		// printing.
		allowPrint = str.trim().equalsIgnoreCase("True");
		
		// getting the GPS location setting for the app from app config
		str = getResources().getString(R.string.allowGPSLocation);
		allowLogGPSLocation = str.trim().equalsIgnoreCase("True");
		
		priceOverrideText = (TextView) findViewById(R.id.priceOverrideText);
		displayGPText = (TextView) findViewById(R.id.displayGPText);
		priceOverride = (Switch) findViewById(R.id.priceOverride);
		displayGP = (Switch) findViewById(R.id.displayGP);
		askSignature = (Switch) findViewById(R.id.askSignature);
		askCRSignature = (Switch) findViewById(R.id.askCRSignature);
		groupItems = (Switch) findViewById(R.id.groupItems);
		categoryDrill = (Switch) findViewById(R.id.drillCategory);
		scanAutoUpdate = (Switch) findViewById(R.id.scanAutoUpdate);
		autoPrintReceipt = (Switch) findViewById(R.id.askForReceipt);
		kdcScannerSwitch = (Switch) findViewById(R.id.KDCScannerSwitch);
		radioGroup = (RadioGroup) findViewById(R.id.productScan);
		shoppingCartProductSeqRadioGroup = (RadioGroup) findViewById(R.id.displayProductSeq);
		orderReceiptPrintSeqRadioGroup = (RadioGroup) findViewById(R.id.printSeqRadioGroup);
		historyDaysRadioGroup = (RadioGroup) findViewById(R.id.historyDays);
		gpsRadioGroup = (RadioGroup) findViewById(R.id.gpsLocationRaidoGroup);
		shopFromPriorHistorySeqRadioGroup = (RadioGroup) findViewById(R.id.displayPriorHistorySeq);
		
		gpsText = (TextView) findViewById(R.id.gpsLocationText);
		gpsLogIntervalText = (TextView) findViewById(R.id.gpsLocation);
		printSeqText = (TextView) findViewById(R.id.printSeqText);
		orderConfirmationText = (TextView) findViewById(R.id.orderConfirmationText);
		askForReceiptText = (TextView) findViewById(R.id.askForReceiptText);
		productDetailText = (TextView) findViewById(R.id.ProductDetailText);
		
		myPreferences = new MyPreferences(this);

		historyDays = myPreferences.getDaysKeepHistory();
		
		// Only 15, 30, 60 and 90 map to buttons. A stored value such as 45 checks the 15 button,
		// but historyDays itself is not changed here, so it stays 45 until a history button is
		// clicked.
		switch (historyDays) {

		case 15:
			historyDaysRadioGroup.check(R.id.radio15);
			break;
		case 30:
			historyDaysRadioGroup.check(R.id.radio30);
			break;
		case 60:
			historyDaysRadioGroup.check(R.id.radio60);
			break;
		case 90:
			historyDaysRadioGroup.check(R.id.radio90);
			break;
		default:
			historyDaysRadioGroup.check(R.id.radio15);
		}

		// When price overrides are not allowed, the switch is hidden and never loaded from
		// preferences, so the value saved for it is whatever checked state the layout gives it.
		if (!myPreferences.isAllowPriceOverride()) {
			priceOverrideText.setVisibility(View.GONE);
			priceOverride.setVisibility(View.GONE);
		} else {
			boolean priceOverrideFlag = myPreferences.isUserPriceOverride();
			priceOverride.setChecked(priceOverrideFlag);
		}

		if (!myPreferences.isDisplayGrossProfit()) {
			displayGPText.setVisibility(View.GONE);
			displayGP.setVisibility(View.GONE);
		} else {
			boolean displayGPFlag = myPreferences.isUserDisplayGP();
			displayGP.setChecked(displayGPFlag);
		}
		
		// The product detail heading is hidden only when both switches beneath it are hidden.
		if(!myPreferences.isDisplayGrossProfit() && !myPreferences.isAllowPriceOverride())
			productDetailText.setVisibility(View.GONE);
		
		boolean askSignatureFlag = myPreferences.isAskSignature();
		askSignature.setChecked(askSignatureFlag);
		
		boolean askCRSignatureFlag = myPreferences.isAskCRSignature();
		askCRSignature.setChecked(askCRSignatureFlag);
		
		boolean groupItemsFlag = myPreferences.isGroupItems();
		groupItems.setChecked(groupItemsFlag);

		boolean categoryDrillFlag = myPreferences.isDrillCategory();
		categoryDrill.setChecked(categoryDrillFlag);
		
		
		// A stored value that matches none of Item, UPC or Both (ignoring case) leaves no button
		// checked and scanProduct null, and that null is saved unless the user picks an option.
		// The sequence groups below behave the same way.
		if (myPreferences.getScanProduct().equalsIgnoreCase("Item")) {
			radioGroup.check(R.id.radio1);
			scanProduct = "Item";
		} else if (myPreferences.getScanProduct().equalsIgnoreCase("UPC")) {
			radioGroup.check(R.id.radio2);
			scanProduct = "UPC";
		} else if (myPreferences.getScanProduct().equalsIgnoreCase("Both")) {
			radioGroup.check(R.id.radio3);
			scanProduct = "Both";
		}
		
		if (myPreferences.getShoppingCartProductDisplaySeq().equalsIgnoreCase("Group by Category")) {
			shoppingCartProductSeqRadioGroup.check(R.id.radio4);
			shoppingCartProductSeq = "Group by Category";
		} else if (myPreferences.getShoppingCartProductDisplaySeq().equalsIgnoreCase("First to Last")) {
			shoppingCartProductSeqRadioGroup.check(R.id.radio5);
			shoppingCartProductSeq = "First to Last";
		} else if (myPreferences.getShoppingCartProductDisplaySeq().equalsIgnoreCase("Last to First")) {
			shoppingCartProductSeqRadioGroup.check(R.id.radio6);
			shoppingCartProductSeq = "Last to First";
		}

		// This is loaded even when printing is disallowed and the group is hidden, so the stored
		// print sequence is saved back unchanged.
		if (myPreferences.getOrderReceiptPrintSeq().equalsIgnoreCase("First to Last")) {
			orderReceiptPrintSeqRadioGroup.check(R.id.radio7);
			orderReceiptPrintSeq = "First to Last";
		} else if (myPreferences.getOrderReceiptPrintSeq().equalsIgnoreCase("Last to First")) {
			orderReceiptPrintSeqRadioGroup.check(R.id.radio8);
			orderReceiptPrintSeq = "Last to First";
		} else if (myPreferences.getOrderReceiptPrintSeq().equalsIgnoreCase("Item")) {
			orderReceiptPrintSeqRadioGroup.check(R.id.radio9);
			orderReceiptPrintSeq = "Item";
		} else if (myPreferences.getOrderReceiptPrintSeq().equalsIgnoreCase("Desc")) {
			orderReceiptPrintSeqRadioGroup.check(R.id.radio10);
			orderReceiptPrintSeq = "Desc";
		}

		// Unlike the other groups, this value is trimmed before comparing, so " Items" with a
		// leading space still selects the second button.
		if (myPreferences.getShopFromPriorHistoryDisplaySeq().trim().equalsIgnoreCase("Group by Category")) {
			shopFromPriorHistorySeqRadioGroup.check(R.id.displayPriorHistorySeqRadio1);
			shopFromPriorHistorySeq = "Group by Category";
		}
		else if (myPreferences.getShopFromPriorHistoryDisplaySeq().trim().equalsIgnoreCase("Items")) {
			shopFromPriorHistorySeqRadioGroup.check(R.id.displayPriorHistorySeqRadio2);
			shopFromPriorHistorySeq = "Items";
		}
		else if (myPreferences.getShopFromPriorHistoryDisplaySeq().trim().equalsIgnoreCase("Recent Purchase")) {
			shopFromPriorHistorySeqRadioGroup.check(R.id.displayPriorHistorySeqRadio3);
			shopFromPriorHistorySeq = "Recent Purchase";
		}
		
		boolean scanAutoUpdateFlag = myPreferences.isScanAutoUpdate();
		scanAutoUpdate.setChecked(scanAutoUpdateFlag);

		// When printing is disallowed, the receipt switch is forced off and made unclickable, so
		// false is saved for auto-print whatever was stored before.
		if (allowPrint) {
			boolean autoPrintReceiptFlag = myPreferences.isAutoPrintReceipt();
			autoPrintReceipt.setChecked(autoPrintReceiptFlag);
		}
		else{
			autoPrintReceipt.setChecked(false);
			autoPrintReceipt.setClickable(false);
			askForReceiptText.setVisibility(View.GONE);
			autoPrintReceipt.setVisibility(View.GONE);
			printSeqText.setVisibility(View.GONE);
			orderReceiptPrintSeqRadioGroup.setVisibility(View.GONE);
			orderConfirmationText.setVisibility(View.GONE);
		}

		boolean allowKDCScanner = myPreferences.isAllowKDCScanner();
		if (allowKDCScanner) {
			kdcScannerSwitch.setChecked(true);
		}
		else{
			kdcScannerSwitch.setChecked(false);
		}

		if (!allowLogGPSLocation) {
			gpsText.setVisibility(View.GONE);
			gpsRadioGroup.setVisibility(View.GONE);
			gpsLogIntervalText.setVisibility(View.GONE);
		}
		else
		{
			gpsText.setVisibility(View.VISIBLE);
			gpsRadioGroup.setVisibility(View.VISIBLE);
			gpsLogIntervalText.setVisibility(View.VISIBLE);
			// Exact double comparison works because 0.25, 0.5 and 1.0 are exactly representable.
			// Any other stored value, including 0, checks interval1 while gpsLogInterval keeps
			// that value until an interval button is clicked.
			gpsLogInterval = Double.valueOf(myPreferences.getGpsLogTimeInterval());
			if(gpsLogInterval == 0.25)
				gpsRadioGroup.check(R.id.interval2);
			else if(gpsLogInterval == 0.5)
				gpsRadioGroup.check(R.id.interval3);
			else if(gpsLogInterval == 1.0)
				gpsRadioGroup.check(R.id.interval4);
			else
				gpsRadioGroup.check(R.id.interval1);
		}
	}

	/**
	 * Pressing Up saves the settings and closes the screen; any other menu item goes to the
	 * default handling.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	    Intent intent = new Intent();
		
		switch (item.getItemId()) {
		case android.R.id.home:
			saveUserPreferences();
			setResult(RESULT_OK, intent);
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Switch values are read live from the views, while radio values come from the tracked fields;
	 * all of them are handed to MyPreferences in one setUserSetting call.
	 */
	private void saveUserPreferences() {
		Preference setting = new Preference();
		setting.setDaysKeepHistory(historyDays);
		setting.setUserPriceOverride(priceOverride.isChecked());
		setting.setUserDisplayGP(displayGP.isChecked());
		setting.setAskSignature(askSignature.isChecked());
		setting.setAskCRSignature(askCRSignature.isChecked());
		setting.setGroupItems(groupItems.isChecked());
		setting.setDrillCategory(categoryDrill.isChecked());
		setting.setScanProduct(scanProduct);
		setting.setScanAutoUpdate(scanAutoUpdate.isChecked());
		setting.setAutoPrintReceipt(autoPrintReceipt.isChecked());
		setting.setShoppingCartProductSeq(shoppingCartProductSeq);
		setting.setOrderReceiptPrintSeq(orderReceiptPrintSeq);
		setting.setAllowKDCScanner(kdcScannerSwitch.isChecked());
		setting.setGpsLocationInterval(gpsLogInterval);
		setting.setShopFromPriorHistoryDisplaySeq(shopFromPriorHistorySeq);
		myPreferences.setUserSetting(setting);
		
	}

	// Radio Button On Click Listener
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();
		// Check which radio button was clicked

		if (view.getId() == R.id.radio1) {
			// One handler serves every radio button on the screen, matched by id across all the
			// groups. Each branch changes its field only when its button ends up checked, so the
			// field follows the group's current selection.
			if (checked) {
				scanProduct = "Item";
			}
		} else if (view.getId() == R.id.radio2) {
			if (checked) {
				scanProduct = "UPC";
			}
		} else if (view.getId() == R.id.radio3) {
			if (checked) {
				scanProduct = "Both";
			}
		} else if (view.getId() == R.id.radio4) {
			if (checked) {
				shoppingCartProductSeq = "Group by Category";
			}
		} else if (view.getId() == R.id.radio5) {
			if (checked) {
				shoppingCartProductSeq = "First to Last";
			}
		} else if (view.getId() == R.id.radio6) {
			if (checked) {
				shoppingCartProductSeq = "Last to First";
			}
		} else if (view.getId() == R.id.radio7) {
			if (checked) {
				orderReceiptPrintSeq = "First to Last";
			}
		} else if (view.getId() == R.id.radio8) {
			if (checked) {
				orderReceiptPrintSeq = "Last to First";
			}
		} else if (view.getId() == R.id.radio9) {
			if (checked) {
				orderReceiptPrintSeq = "Item";
			}
		} else if (view.getId() == R.id.radio10) {
			if (checked) {
				orderReceiptPrintSeq = "Desc";
			}
		} else if (view.getId() == R.id.radio15) {
			if (checked) {
				// History buttons map directly to day counts, matching the cases that onCreate
				// uses to check them.
				historyDays = 15;
			}
		} else if (view.getId() == R.id.radio30) {
			if (checked) {
				historyDays = 30;
			}
		} else if (view.getId() == R.id.radio60) {
			if (checked) {
				historyDays = 60;
			}
		} else if (view.getId() == R.id.radio90) {
			if (checked) {
				historyDays = 90;
			}
		} else if (view.getId() == R.id.interval1) {
			if (checked) {
				// interval1 stands for 0.0; interval2 to interval4 give 0.25, 0.5 and 1.0, the
				// same values onCreate compares against to pick the checked button.
				gpsLogInterval = 0.0;
			}
		}else if (view.getId() == R.id.interval2) {
			if (checked) {
				gpsLogInterval = 0.25;
			}
		}else if (view.getId() == R.id.interval3) {
			if (checked) {
				gpsLogInterval = 0.5;
			}
		}else if (view.getId() == R.id.interval4) {
			if (checked) {
				gpsLogInterval = 1.0;
			}
		}else if (view.getId() == R.id.displayPriorHistorySeqRadio1) {
			if (checked) {
				// These strings must match the ones compared in onCreate for the choice to show as
				// selected on the next visit.
				shopFromPriorHistorySeq = "Group by Category";
			}
			
		}else if (view.getId() == R.id.displayPriorHistorySeqRadio2) {
			if (checked) {
				shopFromPriorHistorySeq = "Items";
			}
			
		}else if (view.getId() == R.id.displayPriorHistorySeqRadio3) {
			if (checked) {
				shopFromPriorHistorySeq = "Recent Purchase";
			}
			
		}
	}

	protected void onDestroy() {
		Log.v(LOG_TAG, "onDestory");
		// Saving here covers exits that skip the Up button, such as Back. After Up, the same
		// values are written a second time. The save runs before super.onDestroy closes the
		// inherited databases.
		saveUserPreferences();
		super.onDestroy();
	}

}
