/*
 * Shows the bill-to customer address and the order totals as two panels of a ViewFlipper. The host
 * calls setAccountInfo before the activity is created, so onActivityCreated can fill the address
 * fields, compute totals and choose the starting panel. displayOrderSummaryInfo reloads the
 * account and asks S2kUtility for the summary figures. It also decides whether to show the
 * credit-limit warning. updateAccountInfo later redisplays either the customer's own address or an
 * override address in red, then refreshes the totals. Clicks open a map, account info, address
 * override or discount edit screens, and the flip buttons start a short automatic flip between the
 * panels.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.SummaryInfo;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BilltoFragment extends Fragment implements View.OnClickListener {

	private MyPreferences myPreferences;
	private static final String LOG_TAG = "BilltoFragment";
	/**
	 * df formats money with two decimals (HALF_UP is set in onActivityCreated), and df1 formats
	 * the discount percent with one decimal.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private DecimalFormat df1 = new DecimalFormat("0.0");
	private DecimalFormat qtyFormat;

	private ViewFlipper viewFlipper;
	private ImageButton flipSummaryButton;
	private ImageButton flipBillToButton;
	private ImageButton creditWarningButton;

	private Account account = null;
	private AccountDb accountDb = null;
	private OrderDetailDb orderDetailDb = null;
	private String billtoAddress;
	/**
	 * Counts finished fade-in animations since a flip button was pressed; at 2 the automatic
	 * flipping stops.
	 */
	private int flipCount = 0;

	// Order Summary Info
	private boolean displaySummary;
	private TextView materialTotal ;
	private TextView discout;
	private TextView discountPct;
	private TextView discountText;
	private TextView tax;
	private TextView orderTotal;
	private TextView totalUnits;
	/**
	 * Loaded from preferences in onActivityCreated; when true the credit warning is always hidden.
	 */
	private boolean returnMode;
	private SummaryInfo summaryInfo;

	// Customer info
	private TextView bid;
	private TextView bname;
	private TextView baddr1;
	private TextView baddr2;
	private TextView baddr3;
	private TextView bcity;
	private TextView bstate;
	private TextView bzip;
	private TextView bcountry;

	// Activity Request Code
	private static final int ACCOUNT_INFO = 1;
	private static final int OVERRIDE_ADDRESS = 2;
	private static final int DISCOUNT_EDIT =3;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myPreferences = new MyPreferences(getActivity());
		return inflater.inflate(R.layout.billto, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v(LOG_TAG, "onActivityCreated()");

		// The quantity pattern comes from the qtyFormat string resource.
		qtyFormat = new DecimalFormat(getResources().getString(R.string.qtyFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);

		returnMode = myPreferences.isReturnMode();
		materialTotal = (TextView) getView().findViewById(R.id.materialTotal);
		discout = (TextView) getView().findViewById(R.id.discountTotal);
		tax = (TextView) getView().findViewById(R.id.taxTotal);
		orderTotal = (TextView) getView().findViewById(R.id.orderTotal);
        totalUnits = (TextView) getView().findViewById(R.id.totalUnit);
		
		viewFlipper = (ViewFlipper) getView().findViewById(R.id.billtoSection);
	    viewFlipper.setInAnimation(getActivity(), R.anim.fadein);
	    viewFlipper.setOutAnimation(getActivity(), R.anim.fadeout);
	    // While flipping is active, the panels change every 3000 ms.
	    viewFlipper.setFlipInterval(3000);

	    // Stop auto-flipping after two flips
	    viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A flip button resets the count to 0; its own showNext makes 1, and the timed
                // flip 3 s later makes 2, so the flipper stops back on the panel it started from.
                flipCount = flipCount + 1 ;
                if ( flipCount == 2 ) viewFlipper.stopFlipping();
            }
        });
        
		bid = (TextView) getView().findViewById(R.id.bid);
		bname = (TextView) getView().findViewById(R.id.bname);
		baddr1 = (TextView) getView().findViewById(R.id.baddr1);
		baddr2 = (TextView) getView().findViewById(R.id.baddr2);
		baddr3 = (TextView) getView().findViewById(R.id.baddr3);
		bcity = (TextView) getView().findViewById(R.id.bcity);
		bstate = (TextView) getView().findViewById(R.id.bstate);
		bzip = (TextView) getView().findViewById(R.id.bzip);
		bcountry = (TextView) getView().findViewById(R.id.bcountry);

		// The account is only present if setAccountInfo ran first; otherwise the layout defaults
		// stay and billtoAddress stays null.
		if (account != null) {
			bid.setText(account.getCustomer());
			bname.setText(account.getCname());
			baddr1.setText(account.getCaddress1());
			baddr2.setText(account.getCaddress2());
            baddr3.setText(account.getCaddress3());
			bcity.setText(account.getCcity());
			bstate.setText(account.getCstate());
			bzip.setText(account.getCzip());
			bcountry.setText(account.getCcountry());

			billtoAddress = baddr1.getText().toString().trim()
					+ ", " + baddr2.getText().toString().trim()
                    + ", " + baddr3.getText().toString().trim()
					+ ", " + bcity.getText().toString().trim()
					+ ", " + bstate.getText().toString().trim()
					+ ", " + bzip.getText().toString().trim()
					+ ", " + bcountry.getText().toString().trim();	
		}
		
		creditWarningButton = (ImageButton) getView().findViewById(R.id.creditWarning);
		creditWarningButton.setOnClickListener(this);
		
		ImageButton bMap = (ImageButton) getView().findViewById(R.id.bMap);
		bMap.setOnClickListener(this);
		
		ImageButton billtoAccountInfo = (ImageButton) getView().findViewById(R.id.accountInfo);
		billtoAccountInfo.setOnClickListener(this);

		flipBillToButton = (ImageButton) getView().findViewById(R.id.flipBillTo);
		flipSummaryButton = (ImageButton) getView().findViewById(R.id.flipSummary);
		flipBillToButton.setOnClickListener(this);
		flipSummaryButton.setOnClickListener(this);

		ImageButton overrideAddress = (ImageButton) getView().findViewById(R.id.addrChange);
		overrideAddress.setOnClickListener(this);

		discountPct = (TextView) getView().findViewById(R.id.discountPct);
		discountText = (TextView) getView().findViewById(R.id.discountTextView);
		// The discount screen can only be opened when the preferences allow discount override.
		if (myPreferences.isAllowDiscountOverride()) {
			discountPct.setOnClickListener(this);
			discountText.setOnClickListener(this);
		}

		// Hiding pricing forces the bill-to panel first, and further down both flip buttons end up
		// hidden.
		if (myPreferences.isHidePricing()) {
			displaySummary = false;
		}

		// Both branches compute the totals, so the summary panel is filled even when the bill-to
		// panel shows first; the button for the panel already shown is hidden.
		if (displaySummary) {
			displayOrderSummaryInfo();
			viewFlipper.showNext();
			
			flipBillToButton.setVisibility(ImageButton.INVISIBLE);
		}
		else
		{	
			displayOrderSummaryInfo();
			flipSummaryButton.setVisibility(ImageButton.INVISIBLE);
			
			if (myPreferences.isHidePricing()){
				flipBillToButton.setVisibility(ImageButton.INVISIBLE);
			}
		}
		
	}	
		
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		Intent intent;
		Bundle bundle;
		String uriString;
		Uri uri;
		
		if (vid == R.id.bMap){
			// The geo URI query with the encoded address lets a map app search for the bill-to
			// address.
			uriString = "geo:0,0?q=" + Uri.encode(billtoAddress);
			uri = Uri.parse(uriString);
			intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		else if (vid == R.id.accountInfo){
			intent = new Intent(getActivity().getBaseContext(), AccountInformation.class);
			startActivityForResult(intent, ACCOUNT_INFO);
			
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else if (vid == R.id.flipBillTo){
			// Unlike flipSummary, this button recomputes the totals before showing them, so later
			// order changes appear.
			flipCount = 0;
			displayOrderSummaryInfo();
			viewFlipper.showNext();
			viewFlipper.startFlipping();
		}
		else if (vid == R.id.flipSummary){
			flipCount = 0;
			viewFlipper.showNext();		
			viewFlipper.startFlipping();
		}
		else if (vid == R.id.addrChange){

			intent = new Intent(getActivity().getBaseContext(), ShiptoAddressEdit.class);
			bundle = new Bundle();
			bundle.putString("type", "billTo");
			intent.putExtras(bundle);
			startActivityForResult(intent, OVERRIDE_ADDRESS);

			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else if (vid == R.id.discountPct || vid == R.id.discountTextView) {
			displayDiscountPctEdit();
		}
		else if (vid == R.id.creditWarning)
		{
			// The warning button only shows a toast; it changes no data.
			Toast.makeText(getActivity().getApplicationContext(), "Exceeds credit limit.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends company, customer and shipto of the current account, so the account must be non-null
	 * here.
	 */
	private void displayDiscountPctEdit() {
		Intent intent = new Intent(getActivity().getBaseContext(), DiscountEdit.class);
		Bundle bundle = new Bundle();
		bundle.putString("company", account.getCompany());
		bundle.putString("customer", account.getCustomer());
		bundle.putString("shipto", account.getShipto());
		intent.putExtras(bundle);

		startActivityForResult(intent, DISCOUNT_EDIT);
	}

	/**
	 * Only stores the references and does not touch any views; the values take effect in
	 * onActivityCreated or in a later display call.
	 */
	public void setAccountInfo(Account selectedAccount, OrderDetailDb selectedOrderDetailDb, boolean summaryIndicator, AccountDb selectedAccountDb)
	{
		account = selectedAccount;
		orderDetailDb = selectedOrderDetailDb;
		displaySummary = summaryIndicator;
		accountDb = selectedAccountDb;
	}

	/**
	 * Does nothing but the return-mode check when orderDetailDb is null. Otherwise it clears
	 * S2kApp's summary info, reloads the account from accountDb (replacing the field) and fills
	 * the totals from a new SummaryInfo.
	 */
	public void displayOrderSummaryInfo(){
		// Display Total Amount
		if (orderDetailDb != null) {
			// The warning is hidden first and shown again below only if this pass finds the limit
			// exceeded.
			creditWarningButton.setVisibility(View.INVISIBLE);
			
			S2kUtility.setAccount(getActivity());
			((S2kApp) getActivity().getApplicationContext()).setSummaryInfo(null);
			account = S2kUtility.getAccount(getActivity(), accountDb);
			if (account != null) {
				summaryInfo = S2kUtility.getSummaryInfo(getActivity(),
						account, orderDetailDb);

				Log.v(LOG_TAG, "in bill to fragment " + summaryInfo.getDiscountPct());

				discout.setText(df.format(summaryInfo.getDiscount()));
				discountText.setText(Html.fromHtml("<u>Discount</u>"));
				// The discount percent is held as a fraction: 0.125 becomes 12.5, shown as an
				// underlined "(12.5%)".
				String discountPercent = df1.format(summaryInfo.getDiscountPct() * 100.00);
				discountPct.setText(Html.fromHtml("<u>(" + discountPercent +"%)</u>"));
				tax.setText(df.format(summaryInfo.getTax()));
				materialTotal.setText(df.format(summaryInfo.getSubTotal()));
				orderTotal.setText(df.format(summaryInfo.getOrderTotal()));
				totalUnits.setText(summaryInfo.getUnitTxt());
				
				// The check runs only with company credit processing on, the account flagged for
				// credit check and a nonzero total. For example, total 200 plus open orders 500
				// plus balance 400 is 1100, which exceeds a limit of 1000; a sum exactly at the
				// limit shows no warning.
				if (myPreferences.getCompanyInfo().getArInterface().isCreditProcessing())
				{  
					if (account.isCreditCheck() == true && summaryInfo.getOrderTotal() != 0 )
					{ 
						if ((summaryInfo.getOrderTotal() + account.getOpenOrdAmt() + account.getBaldue()) > account.getCreditLimit() )
						{ 
							creditWarningButton.setVisibility(View.VISIBLE);
						}
					}
				}					
				
			}
		}
		
		// Return mode hides the warning regardless of the credit result.
		if (returnMode){
			creditWarningButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Moves to the summary only when summaries are enabled and the bill-to panel is current, so
	 * repeated calls never flip back.
	 */
	public void flipToOrderSummaryForPOS(){
		if (displaySummary){
		    	RelativeLayout frameLayout = (RelativeLayout) getView().findViewById(R.id.billToView);
		    	if(viewFlipper.getCurrentView() == frameLayout) {
		    		viewFlipper.showNext(); 
		    	}
		} 
	}

	/**
	 * displayInfo uses the passed account, but displayOrderSummaryInfo may then replace the field
	 * with the one reloaded from accountDb.
	 */
	public void updateAccountInfo(Account selectedAccount, boolean overrideBillToAddrIndicator){
		account = selectedAccount;
		displayInfo(overrideBillToAddrIndicator);
		displayOrderSummaryInfo();
	}

	private void displayInfo(boolean overrideBillToAddrIndicator){
		// The override is shown only when its name is non-empty; otherwise the fields and colours
		// keep what was shown before. Red marks override text, and the else branch resets colours
		// to black.
		if (overrideBillToAddrIndicator){
			if (! account.getoBillToName().isEmpty()){
				bid.setText(account.getCustomer());
				bname.setText(account.getoBillToName());
				baddr1.setText(account.getoBillToAddr1());
				baddr2.setText(account.getoBillToAddr2());
				baddr3.setText(account.getoBillToAddr3());
				bcity.setText(account.getoBillToCity());
				bstate.setText(account.getoBillToState());
				bzip.setText(account.getoBillToZipcode());
				bcountry.setText(account.getoBillToCountry());
				
				int overrideAddrColor = getResources().getColor(R.color.red);
				bname.setTextColor(overrideAddrColor);
				baddr1.setTextColor(overrideAddrColor);
				baddr2.setTextColor(overrideAddrColor);
				baddr3.setTextColor(overrideAddrColor);
				bcity.setTextColor(overrideAddrColor);
				bstate.setTextColor(overrideAddrColor);
				bzip.setTextColor(overrideAddrColor);
				bcountry.setTextColor(overrideAddrColor);
			}
		} else{
			bid.setText(account.getCustomer());
			bname.setText(account.getCname());
			baddr1.setText(account.getCaddress1());
			baddr2.setText(account.getCaddress2());
            baddr3.setText(account.getCaddress3());
			bcity.setText(account.getCcity());
			bstate.setText(account.getCstate());
			bzip.setText(account.getCzip());
			bcountry.setText(account.getCcountry());
			
			int defaultAddrColor = getResources().getColor(R.color.black);
			bname.setTextColor(defaultAddrColor);
			baddr1.setTextColor(defaultAddrColor);
			baddr2.setTextColor(defaultAddrColor);
			baddr3.setTextColor(defaultAddrColor);
			bcity.setTextColor(defaultAddrColor);
			bstate.setTextColor(defaultAddrColor);
			bzip.setTextColor(defaultAddrColor);
			bcountry.setTextColor(defaultAddrColor);
		}
		
		// Rebuilt from the displayed text, so the map button follows an override address.
		billtoAddress = baddr1.getText().toString().trim()
                + ", " + baddr2.getText().toString().trim()
				+ ", " + baddr3.getText().toString().trim()
				+ ", " + bcity.getText().toString().trim()
				+ ", " + bstate.getText().toString().trim()
				+ ", " + bzip.getText().toString().trim()
				+ ", " + bcountry.getText().toString().trim();
	}
}
