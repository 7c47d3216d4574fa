/*
 * Shows an account's ship-to address and an order summary (totals, discount, tax, units and a
 * credit warning), placed in a ViewFlipper where the layout has one. The host calls setAccountInfo
 * before the activity is created, so onActivityCreated can fill the address fields and pick which
 * panel shows first. Later, updateAccountInfo swaps in a new account and repaints the fields.
 * Clicks open a map, the address edit screen or the account information screen, or flip between
 * the panels. shiptoAddress is rebuilt each time the address fields are filled and is the search
 * text for the map.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.SummaryInfo;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.text.DecimalFormat;

public class ShiptoFragment extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG = "ShiptoFragment";
    /**
     * Request codes passed to startActivityForResult, which tell the address-edit launch apart
     * from the account-information launch.
     */
    private static final int OVERRIDE_ADDRESS = 1;
    private static final int ACCOUNT_INFO = 2;
    private MyPreferences myPreferences;
    private TextView materialTotal;
    private TextView discout;
    private TextView discountPct;
    private TextView discountText;
    private TextView tax;            
    private TextView orderTotal;    
    private TextView totalUnit;
    private TextView warningMsg;
    private TextView sid;
    private TextView sname;
    private TextView saddr1;
    private TextView saddr2;
    private TextView saddr3;
    private TextView scity;
    private TextView sstate;
    private TextView szip;
    private TextView scountry;
    private String shiptoAddress;
    private SummaryInfo summaryInfo;
    /**
     * df formats money and units to two decimals. df1 formats the discount percentage to one
     * decimal.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private DecimalFormat df1 = new DecimalFormat("0.0");
    private ViewFlipper viewFlipper;
    private Account account = null;
    private ImageButton flipShipToButton;
    private ImageButton flipSummaryButton;
    private ImageButton accountInfo;
    /**
     * Set only through setAccountInfo. onActivityCreated reads it to decide whether the summary
     * panel is shown first.
     */
    private boolean displaySummary;
    /**
     * Counts in-animations that finish after a flip button starts auto-flipping. The listener
     * stops flipping when the count reaches 2.
     */
    private int flipCount = 0;
    private boolean returnMode;
    private boolean allowShiptoEdit;
    private OrderDetailDb orderDetailDb = null;
    private AccountDb accountDb = null;
    
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Created here because onActivityCreated, displayOrderSummaryInfo and updateAccountInfo
    	// all read preferences after this point.
    	myPreferences   = new MyPreferences(getActivity());
    	View shiptoView = inflater.inflate(R.layout.shipto, container, false);
        return shiptoView;
    }
    
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    Log.v(LOG_TAG,"onActivityCreated()");
	    
	    // Read once. displayOrderSummaryInfo uses it to keep the credit warning hidden in return
	    // mode.
	    returnMode = myPreferences.isReturnMode();
	    
	    materialTotal = (TextView)getView().findViewById(R.id.smaterialTotal);
	    discout = (TextView)getView().findViewById(R.id.sdiscountTotal);
	    tax = (TextView)getView().findViewById(R.id.staxTotal);
	    orderTotal = (TextView)getView().findViewById(R.id.sorderTotal);
	    totalUnit = (TextView)getView().findViewById(R.id.stotalUnit);
	    warningMsg = (TextView)getView().findViewById(R.id.warningMsg);
	     
		//Billto
	    viewFlipper = (ViewFlipper)getView().findViewById(R.id.billtoSection);   	   
	    
	    if (viewFlipper != null) {

	    	viewFlipper.setInAnimation(getActivity(),R.anim.fadein);
	    	viewFlipper.setOutAnimation(getActivity(),R.anim.fadeout);
	    	// With a 3000 ms interval, a flip button calls showNext, and that animation's end
	    	// makes flipCount 1. About three seconds later the automatic flip back ends and makes
	    	// it 2, which stops flipping. The other panel is therefore shown briefly and then the
	    	// original returns.
	    	viewFlipper.setFlipInterval(3000);

	    	viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {			
	    		@Override
    			public void onAnimationStart(Animation animation) {
    		}

    		@Override
    		public void onAnimationRepeat(Animation animation) {
    		}

    		@Override
    		public void onAnimationEnd(Animation animation) {	
    			flipCount++;
    			if (flipCount == 2) {
    				viewFlipper.stopFlipping();	
    			}
    		}
    		});
	    }

		sid = (TextView)getView().findViewById(R.id.sid);
		sname = (TextView)getView().findViewById(R.id.sname);
		saddr1 = (TextView)getView().findViewById(R.id.saddr1);
		saddr2 = (TextView)getView().findViewById(R.id.saddr2);
		saddr3 = (TextView)getView().findViewById(R.id.saddr3);
		scity = (TextView)getView().findViewById(R.id.scity);
		sstate = (TextView)getView().findViewById(R.id.sstate);
		szip = (TextView)getView().findViewById(R.id.szip);		  
	    scountry = (TextView)getView().findViewById(R.id.scountry);
	    
		// Filled only if setAccountInfo supplied an account first. Empty address parts still get
		// their separators, e.g. "1 Main St, , , Springfield, IL, 62701, US".
		if (account != null) {
			sid.setText(account.getShipto());
			sname.setText(account.getSname());
			saddr1.setText(account.getSaddress1());
			saddr2.setText(account.getSaddress2());
			saddr3.setText(account.getSaddress3());
			scity.setText(account.getScity());
			sstate.setText(account.getSstate());
			szip.setText(account.getSzip());		  
		    scountry.setText(account.getScountry());
		    shiptoAddress = saddr1.getText().toString().trim() + ", " +
						saddr2.getText().toString().trim() + ", " +
						saddr3.getText().toString().trim() + ", " +
						scity.getText().toString().trim()  + ", " +
						sstate.getText().toString().trim() + ", " +
						szip.getText().toString().trim() + ", " +
						scountry.getText().toString().trim();
		}
		
		String key = getResources().getString(R.string.allowShiptoEdit);
		// The resource is compared case-insensitively, and any value other than "true" hides the
		// edit button at the end of this method.
		allowShiptoEdit = (key.equalsIgnoreCase("True")) ? true : false;
		
		ImageButton map = (ImageButton)getView().findViewById(R.id.sMap);
		map.setOnClickListener(this);
		
		ImageButton editButton = (ImageButton)getView().findViewById(R.id.addrChange);
		editButton.setOnClickListener(this);

		accountInfo = (ImageButton)getView().findViewById(R.id.accountInfo);
		// When the layout has the account-info button, the id field shows customer and ship-to
		// joined, e.g. customer "C100" with ship-to "02" gives "C100-02". An empty ship-to gives
		// just "C100", and the label changes to "Account Id:".
		if ((accountInfo != null) && (account != null)) {
			accountInfo.setOnClickListener(this);
		    if (!account.getShipto().isEmpty()) {
		    	sid.setText(account.getCustomer()+"-"+account.getShipto());
		    }
		    else {
		    	sid.setText(account.getCustomer());
		    }
		    TextView shiptoLabel = (TextView)getView().findViewById(R.id.shipto);
		    shiptoLabel.setText("Account Id:");
		}
		
		flipShipToButton = (ImageButton)getView().findViewById(R.id.flipShipTo);
		flipSummaryButton = (ImageButton)getView().findViewById(R.id.flipSummary);
		
		if (flipShipToButton != null) flipShipToButton.setOnClickListener(this);
		if (flipSummaryButton != null) flipSummaryButton.setOnClickListener(this);
		
		discountPct = (TextView)getView().findViewById(R.id.sdiscountPct);
		discountText = (TextView) getView().findViewById(R.id.discountTextView);
		
		// The discount fields get click handlers only when discount override is allowed and the
		// device is a phone.
		if (myPreferences.isAllowDiscountOverride() && myPreferences.isPhoneDevice()) {
			discountPct.setOnClickListener(this);
			discountText.setOnClickListener(this);
		}
		
		// The summary is computed either way. With displaySummary the flipper advances to the
		// summary panel and the ship-to flip button is hidden; otherwise the summary flip button
		// is hidden.
		if (accountInfo != null) {
			if (displaySummary) {
				displayOrderSummaryInfo();
				viewFlipper.showNext();
				flipShipToButton.setVisibility(View.INVISIBLE);
			}
			else {
				displayOrderSummaryInfo();
				flipSummaryButton.setVisibility(View.INVISIBLE);
			}
		}
	
		if (!allowShiptoEdit) {
			editButton.setVisibility(View.INVISIBLE);
		}
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sMap) {
			double latitude;
			double longitude;
			
			// An empty latitude or longitude becomes 0. That, combined with the check below, sends
			// such accounts to an address search.
			if (!account.getLatitude().trim().isEmpty()) 
				latitude = Double.valueOf(account.getLatitude());
			else 
				latitude = 0;
		
			if (!account.getLongitude().trim().isEmpty()) 
				longitude = Double.valueOf(account.getLongitude());
			else 
				longitude = 0;
			
			// A 0,0 position counts as having no coordinates, so the map searches by the address
			// text instead. shiptoAddress is set by onActivityCreated and displayInfo.
			if ((latitude == 0) && (longitude == 0)) {									
				Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(shiptoAddress));
				Intent Mapintent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(Mapintent);
			}
			else {
				String GoogleMapURL = "geo:"+ latitude + "," + longitude;
				// E.g. latitude 41.5, longitude -87.25 and name "A (B)" give
				// geo:41.5,-87.25?q=41.5%2C-87.25(A%20%28B%29)&z=16. Uri.encode leaves parentheses
				// as they are, so they are replaced by hand to keep the name's own brackets from
				// ending the label. z=16 sets the zoom.
				Uri uri = Uri.parse(GoogleMapURL+ "?q="+Uri.encode(latitude+","+(longitude))+"("+ Uri.encode(account.getSname()).replace("(", "%28").replace(")", "%29")+")&z=16");
				Intent Mapintent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				startActivity(Mapintent);
			}		
		}
		else if (v.getId() == R.id.addrChange)  {
			Intent intent = new Intent(getActivity().getBaseContext(), ShiptoAddressEdit.class);
			Bundle bundle = new Bundle();
			bundle.putString("type", "shipTo");
			intent.putExtras(bundle);
			// The bundle's "type" extra is "shipTo", and the launch uses the OVERRIDE_ADDRESS
			// request code.
			startActivityForResult(intent, OVERRIDE_ADDRESS);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
		else if (v.getId() == R.id.accountInfo) {
			Intent intent = new Intent(getActivity().getBaseContext(), AccountInformation.class);
			startActivityForResult(intent,ACCOUNT_INFO);
			getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
		}
		else if (v.getId() == R.id.flipShipTo) {
			// Resetting flipCount lets the listener stop after two new flips. The summary is
			// recomputed before its panel is shown so the totals match the current order lines.
			flipCount = 0;
			displayOrderSummaryInfo();
			viewFlipper.showNext();
			viewFlipper.startFlipping();
		}
		else if (v.getId() == R.id.flipSummary) {			
			// Flipping back to the ship-to panel needs no recompute; only the counter is reset
			// before auto-flipping.
			flipCount = 0;
			viewFlipper.showNext();
			viewFlipper.startFlipping();
		}
	}

	/**
	 * Runs only when an OrderDetailDb was supplied. The warning is hidden first and is shown again
	 * only when the account has credit checking, the order total is nonzero, and the total plus
	 * open orders plus balance due exceed the credit limit. E.g. 500 + 300 + 400 = 1200 against a
	 * limit of 1000 shows it.
	 */
	public void displayOrderSummaryInfo() {
		if (orderDetailDb != null) {
			warningMsg.setVisibility(View.INVISIBLE);
			
			// The application-level summary is set to null, and the account is read again through
			// a freshly opened AccountDb that is closed right after. The fetched account replaces
			// the field the address code uses.
			S2kUtility.setAccount(getActivity());
			((S2kApp)getActivity().getApplicationContext()).setSummaryInfo(null);
		
			accountDb = new AccountDb(getActivity().getBaseContext());  
			accountDb.open();
			account = S2kUtility.getAccount(getActivity(), accountDb);
			accountDb.close();
		
			if (account != null) {
				summaryInfo = S2kUtility.getSummaryInfo(getActivity(), account, orderDetailDb); 
				Log.v(LOG_TAG,"in shipto fragment " +summaryInfo.getSubTotal());
				discout.setText(df.format(summaryInfo.getDiscount()));
			
				discountText.setText(Html.fromHtml("<u>Discount</u>"));
			
				// The discount fraction is scaled to a percentage, e.g. 0.25 becomes "25.0" and is
				// shown underlined as "(25.0%)".
				String discountPercent = df1.format(summaryInfo.getDiscountPct() * 100);
				discountPct.setText(Html.fromHtml("<u>(" + discountPercent+"%)</u>"));
			
				tax.setText(df.format(summaryInfo.getTax()));
				materialTotal.setText(df.format(summaryInfo.getSubTotal()));
				orderTotal.setText(df.format(summaryInfo.getOrderTotal()));
				totalUnit.setText(df.format(summaryInfo.getTotalUnit()));
			
				if (account.isCreditCheck() && (summaryInfo.getOrderTotal() != 0) &&
						(summaryInfo.getOrderTotal() + account.getOpenOrdAmt() + account.getBaldue() > account.getCreditLimit())) 
					warningMsg.setVisibility(View.VISIBLE);
			}
		}
		// Applied after the credit check and even without an OrderDetailDb, so return mode never
		// shows the warning.
		if (returnMode) warningMsg.setVisibility(View.INVISIBLE);		
	}

	/**
	 * Only stores the values and touches no views. It must run before onActivityCreated for the
	 * address and starting panel to reflect them.
	 */
	public void setAccountInfo(Account account, boolean displaySummary, OrderDetailDb orderDetailDb) {
		this.account = account;
		this.displaySummary = displaySummary;
		this.orderDetailDb = orderDetailDb;
	}
	
	/**
	 * Expects the views from onActivityCreated to exist. It repaints the address, and on phone
	 * devices it also recomputes the summary.
	 */
	public void updateAccountInfo(Account account, boolean overrideAddress) {		
		this.account = account;
		displayInfo(overrideAddress);	
		if (myPreferences.isPhoneDevice()) displayOrderSummaryInfo();
	}
		
	/**
	 * With overrideAddr, the fields change only when the override name is non-empty; otherwise the
	 * previous text and colours stay. Override addresses are drawn in red and account addresses in
	 * black, so the two can be told apart.
	 */
	private void displayInfo(boolean overrideAddr) {
		int color;
		
		if (overrideAddr) {
			if (!account.getOverrideName().isEmpty()) {
				if (accountInfo != null) {
					if (!account.getShipto().isEmpty()) {
				    	sid.setText(account.getCustomer()+"-"+account.getShipto());
				    }
				    else {
				    	sid.setText(account.getCustomer());
				    }
				    TextView shiptoLabel = (TextView)getView().findViewById(R.id.shipto);
				    shiptoLabel.setText("Account Id:");
				}
				else sid.setText(account.getShipto());
				sname.setText(account.getOverrideName());
				saddr1.setText(account.getOverrideAddr1());
				saddr2.setText(account.getOverrideAddr2());
				saddr3.setText(account.getOverrideAddr3());
				scity.setText(account.getOverrideCity());
				sstate.setText(account.getOverrideState());
				szip.setText(account.getOverrideZipcode());		  
				scountry.setText(account.getOverrideCountry());
				
				
				color = this.getResources().getColor(R.color.red);
				sname.setTextColor(color);
				saddr1.setTextColor(color);
				saddr2.setTextColor(color);
				saddr3.setTextColor(color);
				scity.setTextColor(color);
				sstate.setTextColor(color);
				szip.setTextColor(color);		  
				scountry.setTextColor(color);
			}
		}
		else {
			if (accountInfo != null) {
				if (!account.getShipto().isEmpty()) {
			    	sid.setText(account.getCustomer()+"-"+account.getShipto());
			    }
			    else {
			    	sid.setText(account.getCustomer());
			    }
			    TextView shiptoLabel = (TextView)getView().findViewById(R.id.shipto);
			    shiptoLabel.setText("Account Id:");
			}
			else sid.setText(account.getShipto());
			sname.setText(account.getSname());
			saddr1.setText(account.getSaddress1());
			saddr2.setText(account.getSaddress2());
			saddr3.setText(account.getSaddress3());
			scity.setText(account.getScity());
			sstate.setText(account.getSstate());
			szip.setText(account.getSzip());		  
		    scountry.setText(account.getScountry());
		    
		    color = this.getResources().getColor(R.color.black);
			sname.setTextColor(color);
			saddr1.setTextColor(color);
			saddr2.setTextColor(color);
			saddr3.setTextColor(color);
			scity.setTextColor(color);
			sstate.setTextColor(color);
			szip.setTextColor(color);		  
			scountry.setTextColor(color);
		}
		
		// Rebuilt from whatever the fields now show, so a later map search follows an override
		// address as well.
		shiptoAddress = saddr1.getText().toString().trim() + ", " +
						saddr2.getText().toString().trim() + ", " +
						saddr3.getText().toString().trim() + ", " +
						scity.getText().toString().trim()  + ", " +	
						sstate.getText().toString().trim() + ", " +
						szip.getText().toString().trim() + ", " +
						scountry.getText().toString().trim();												  	
	}
}
