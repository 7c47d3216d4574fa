/*
 * Lets the user pick why the current account placed no order on the route date, then saves that
 * choice. onCreate opens both databases, loads the account and its route, and builds one radio
 * button per reason read as JSON from preferences. It pre-checks the reason already stored for
 * this account. checkButtonOnClick either closes the screen or saves a NoOrders record locally and
 * then, if a network is available, sends stored reasons at once. onDestroy closes the databases.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.NoOrders;
import com.talrorel.orderEntry.sidWainer.objects.UserDefined;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.NoOrderReasonDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoOrderReasonDialog extends Activity
{
	private AccountDb accountDb;
	private NoOrderReasonDb noOrderReasonDb;
	private MyPreferences myPre;
	private Account account;
	private RadioGroup reasonGroup;
	private String route;
	/**
	 * Index i here matches the i-th radio button, since viewSetup adds buttons in list order;
	 * submitNoOrderReason relies on this.
	 */
	private ArrayList<UserDefined> reasonArrayList = new ArrayList<UserDefined>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_order_reason_dialog);
		this.myPre = new MyPreferences(this);
		// Must run before the account and route lookups, which query accountDb.
		openDatabases();
		this.account = S2kUtility.getAccount(this, accountDb);
		// Route for the account's company and route date, used for the existing-reason lookup and
		// the saved record.
		this.route = accountDb.getRouteForInvoice(this.account.getCompany(), myPre.getRouteDate());
		viewSetup();
	}

	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Null checks let this close whichever databases were created.
		closeDatabases();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_order_reason_dialog, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) 
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void viewSetup()
	{
		String reasonCode = "";
		// Looks up the reason already saved for this company, customer, ship-to, route date and
		// route.
		Cursor reason = this.noOrderReasonDb.getNoOrderReason(this.account.getCompany(), this.account.getCustomer(), this.account.getShipto(), myPre.getRouteDate(), this.route);
		if (reason != null && reason.getCount() > 0)
		{
			// Reads the reason column at the cursor's current position; with no rows reasonCode
			// stays empty and nothing is pre-checked.
			reasonCode = reason.getString(reason.getColumnIndexOrThrow("reason"));
		}
		if (reason != null)
		{
			reason.close();
		}		
		
		this.reasonGroup = (RadioGroup) findViewById(R.id.reasonGroup);
		this.reasonGroup.setOrientation(LinearLayout.VERTICAL);
		String json = myPre.getNoOrderReason();
		Gson gson = new Gson();
		Type reasonListType = new TypeToken<ArrayList<UserDefined>>() {}.getType();
		this.reasonArrayList = gson.fromJson(json, reasonListType);
		for (UserDefined obj :reasonArrayList)
		{
			RadioButton b = new RadioButton(this);
			b.setText(obj.getDesc());
			this.reasonGroup.addView(b);
			// A stored code such as "A1" checks only the button whose code equals it exactly; a
			// blank code checks none.
			if (!reasonCode.trim().isEmpty())
			{
				if (reasonCode.equals(obj.getCode()))
				{
					b.setChecked(true);
				}
			}
		}				
	}
	
	/**
	 * Dispatches on the clicked view's id; other ids do nothing.
	 */
	public void checkButtonOnClick(View view) 
	{
		int id = view.getId();
		if (id == R.id.cancel)
		{
			finish();
		}
		else if (id == R.id.submit)
		{
			submitNoOrderReason();
		}
	}
	
	private void submitNoOrderReason()
	{
		// With nothing checked the id is -1, no view is found, indexOfChild gives -1 and the
		// screen closes without saving.
		int selectedId = reasonGroup.getCheckedRadioButtonId();
		View radioButton = reasonGroup.findViewById(selectedId);
		// The child index equals the list index only while the group holds just the buttons
		// viewSetup added.
		int radioIndex = reasonGroup.indexOfChild(radioButton);
		if (radioIndex < 0)
		{
			finish();
		}
		else
		{
			NoOrders obj = new NoOrders();
			// Each submission gets a newly generated cart id.
			obj.setCartId(S2kUtility.generateCartId());
			obj.setUserId(myPre.getUserId());
			obj.setCompany(myPre.getCompany());
			obj.setCustomer(this.account.getCustomer());
			obj.setShipto(this.account.getShipto());
			UserDefined reasonDef = this.reasonArrayList.get(radioIndex);
			obj.setReason(reasonDef.getCode());
			obj.setReasonDesc(reasonDef.getDesc());
			obj.setRouteDate(myPre.getRouteDate());
			obj.setRoute(this.route);
			// Saved locally whether or not a network is present; the immediate send is attempted
			// only when one is.
			noOrderReasonDb.submitNoOrderReason(obj);
			if (S2kUtility.isNetworkAvailable(this))
			{
				S2kUtility.sendNoOrderReasonNow(this, myPre.getServiceUrl(), myPre.getSessionId());
			}
			finish();
		}
	}
	
	private void openDatabases()
	{
		this.accountDb = new AccountDb(getBaseContext());
		this.accountDb.open();
		this.noOrderReasonDb = new NoOrderReasonDb(getBaseContext());
		this.noOrderReasonDb.open();
	}
	
	private void closeDatabases()
	{
		if (accountDb != null)
		{
			accountDb.close();
		}
		if (noOrderReasonDb != null)
		{
			noOrderReasonDb.close();
		}
	}
}
