/*
 * Collects a new customer's or prospect's details, checks the required fields and stores them as a
 * new local account based on the default account's record. onCreate opens the account, state and
 * country stores, binds the form views and fills the two spinners. The save menu item runs
 * createAccount, which validates the form and then calls writeIntoAccountDb. That method copies
 * the default account and overwrites its identity, address, ship-to and bill-to fields from the
 * form. It zeros the balances, saves the record, makes it the current account, sends new accounts
 * when the network is up and returns RESULT_OK. The spinner cursors and the stores are closed in
 * onDestroy.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.CountryDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.StateDb;

public class CreateAccount extends Activity {
	private EditText name, addr1, addr2, addr3, city, zip, phone, email, taxId, latitude, longitude;
	private AccountDb accountDb;
	private MyPreferences myPre;
	private Spinner stateSpinner, countrySpinner;
	private StateDb stateDb;
	private CountryDb countryDb;
	/**
	 * Each adapter stays null when its store has no rows; writeIntoAccountDb checks this and
	 * leaves state or country blank.
	 */
	private SimpleCursorAdapter stateAdapter, countryAdapter;
	private RadioGroup typeRadioGroup;
	private RadioButton customeRadioButton, prospectRadioButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);
		
		// Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
		myPre = new MyPreferences(getBaseContext());
		
		// The stores must be open and the spinners bound before the display methods query and
		// attach adapters.
		openDatabases();
		viewSetup();
		displayCountry();
		displayState();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only cursors bound to an adapter are still open here; empty ones were closed in the
		// display methods.
		if (stateAdapter != null && stateAdapter.getCursor() != null) {
			stateAdapter.getCursor().close();
		}
		if (countryAdapter != null && countryAdapter.getCursor() != null) {
			countryAdapter.getCursor().close();
		}
		closeDatabases();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_account, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.saveButton:
        	createAccount();
            return true;
        case android.R.id.home:
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown.
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	private void viewSetup() {
		name = (EditText)findViewById(R.id.name);
		addr1 = (EditText)findViewById(R.id.addr1);
		addr2 = (EditText)findViewById(R.id.addr2);
		addr3 = (EditText)findViewById(R.id.addr3);
		city = (EditText)findViewById(R.id.city);
		zip = (EditText)findViewById(R.id.zipcodeEditText);
		stateSpinner = (Spinner)findViewById(R.id.stateSpinner);
		countrySpinner = (Spinner)findViewById(R.id.countrySpinner);
		phone = (EditText)findViewById(R.id.phoneNo);
		email = (EditText)findViewById(R.id.email);
		taxId = (EditText)findViewById(R.id.taxId);
		latitude = (EditText)findViewById(R.id.latitude);
		longitude = (EditText)findViewById(R.id.longitude);
		typeRadioGroup = (RadioGroup)findViewById(R.id.accountTypeRadioGroup);
		customeRadioButton = (RadioButton)findViewById(R.id.radio0);
		prospectRadioButton = (RadioButton)findViewById(R.id.radio1);
	}

	private void openDatabases() {
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		
		stateDb = new StateDb(getBaseContext());
		stateDb.open();
		
		countryDb = new CountryDb(getBaseContext());
		countryDb.open();
	}
	
	private void closeDatabases() {
		if (accountDb != null) {
			accountDb.close();
		}
		if (stateDb != null) {
			stateDb.close();
		}
		if (countryDb != null) {
			countryDb.close();
		}
	}
	
	private void displayState() {
		Cursor cursor = stateDb.getAll(myPre.getCompany());
		// An empty result is closed at once and the spinner gets no adapter.
		if (cursor.getCount() > 0) {
			String[] from = new String[]{"description"};
			int[] to = new int[]{android.R.id.text1};
			stateAdapter = new SimpleCursorAdapter(CreateAccount.this, android.R.layout.simple_spinner_item, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stateSpinner.setAdapter(stateAdapter);
		} else {
			cursor.close();
		}
	}
	
	/**
	 * Works like displayState, but for countries.
	 */
	private void displayCountry() {
		Cursor cursor = countryDb.getAll(myPre.getCompany());
		if (cursor.getCount() > 0) {
			String[] from = new String[]{"description"};
			int[] to = new int[]{android.R.id.text1};
			countryAdapter = new SimpleCursorAdapter(CreateAccount.this, android.R.layout.simple_spinner_item, cursor, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countrySpinner.setAdapter(countryAdapter);
		} else {
			cursor.close();
		}
	}
	
	private void createAccount() {
		if (name.getText().toString().trim().isEmpty()) {
			AlertDialog.Builder nameNoDiaglogBuilder = new AlertDialog.Builder(CreateAccount.this);
			nameNoDiaglogBuilder.setMessage("Name is required")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					name.requestFocus();
				}
			});
			nameNoDiaglogBuilder.create().show();
			return;
		}
		if (addr1.getText().toString().trim().isEmpty()) {
			AlertDialog.Builder addrNoDiaglogBuilder = new AlertDialog.Builder(CreateAccount.this);
			addrNoDiaglogBuilder.setMessage("Address is required")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addr1.requestFocus();
				}
			});
			addrNoDiaglogBuilder.create().show();
			return;
		}
		if (city.getText().toString().trim().isEmpty()) {
			AlertDialog.Builder cityNoDiaglogBuilder = new AlertDialog.Builder(
					CreateAccount.this);
			cityNoDiaglogBuilder.setMessage("City is required")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					city.requestFocus();
				}
			});
			cityNoDiaglogBuilder.create().show();
			return;
		}
		if (zip.getText().toString().trim().isEmpty()) {
			AlertDialog.Builder zipcodeNoDiaglogBuilder = new AlertDialog.Builder(
					CreateAccount.this);
			zipcodeNoDiaglogBuilder.setMessage("Zipcode is required")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					zip.requestFocus();
				}
			});
			zipcodeNoDiaglogBuilder.create().show();
			return;
		}
		if (phone.getText().toString().trim().isEmpty()) {
			AlertDialog.Builder phoneNoDiaglogBuilder = new AlertDialog.Builder(
					CreateAccount.this);
			phoneNoDiaglogBuilder.setMessage("Phone is required")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					phone.requestFocus();
				}
			});
			phoneNoDiaglogBuilder.create().show();
			return;
		}
		if (email.getText().toString().trim().isEmpty()) {
			AlertDialog.Builder emailNoDiaglogBuilder = new AlertDialog.Builder(
					CreateAccount.this);
			emailNoDiaglogBuilder.setMessage("Email is required")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					email.requestFocus();
				}
			});
			emailNoDiaglogBuilder.create().show();
			return;
		}
		
		writeIntoAccountDb();
	}
	
	private void writeIntoAccountDb() {
		Account account = new Account();
		
		//Follow demo account
		String demoAccessId = myPre.getDefaultAccount();
		
		// A new account can only be built from the default account, so a blank default access id
		// stops the save with a dialog.
		if (demoAccessId.trim().isEmpty()) {
			//Demo account access id is blank
			AlertDialog.Builder demoAccountNoDiaglogBuilder = new AlertDialog.Builder(
					CreateAccount.this);
			demoAccountNoDiaglogBuilder.setMessage("Create new account error, please set up default account")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			demoAccountNoDiaglogBuilder.create().show();
			return;
		}
		
		// The default account's document id is looked up by company and access id, with an empty
		// third argument; a blank result stops the save.
		String demodocid = accountDb.getDocId(myPre.getCompany(), demoAccessId, "");
		if (demodocid.trim().isEmpty()) {
			//Unable to get demo account docid from acndb
			AlertDialog.Builder accountCreateNoDiaglogBuilder = new AlertDialog.Builder(
					CreateAccount.this);
			accountCreateNoDiaglogBuilder.setMessage("Create new account error, please check with provider")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			accountCreateNoDiaglogBuilder.create().show();
			return;
		}
		
		// The empty Account made above is replaced by a copy of the default record. Fields not
		// overwritten below, such as company and ship-to, keep the default's values.
		account = accountDb.getInfoById(demodocid);
		
		// If neither radio button is checked, the account type stays as copied from the default.
		if (customeRadioButton.isChecked()) {
			account.setAccountType("C");
		}
		if (prospectRadioButton.isChecked()) {
			account.setAccountType("P");
		}
		
		// The customer code counts accounts already created for the company: with 4 existing,
		// nextAccountNo is 5 and the code is "@NEW005".
		int nextAccountNo = accountDb.getCreatedAccountCount(myPre.getCompany()) + 1;
		String newCustomer = "@NEW" + String.format("%03d", nextAccountNo);
		// The new account id is the user id followed by a generated cart id.
		String newaccountid = myPre.getUserId() + S2kUtility.generateCartId();
		
		Cursor selectedItem;
		String selectedState = "";
		// The spinner shows "description", but the value stored is the "code" column of the
		// selected row. This is read only when an adapter exists.
		if (stateAdapter != null) {
			selectedItem = (Cursor)stateAdapter.getItem(stateSpinner.getSelectedItemPosition());
			selectedState = selectedItem.getString(selectedItem.getColumnIndexOrThrow("code"));
		}
		String selectedCountry = "";
		if (countryAdapter != null) {
			selectedItem = (Cursor)countryAdapter.getItem(countrySpinner.getSelectedItemPosition());
			selectedCountry = selectedItem.getString(selectedItem.getColumnIndexOrThrow("code"));
		}
		
		//Assign value to account
		account.setCustomer(newCustomer);
		account.setAccessId(newCustomer);
		account.setNewAccountId(newaccountid);
		
		account.setCname(name.getText().toString().trim());
		account.setCaddress1(addr1.getText().toString().trim());
		account.setCaddress2(addr2.getText().toString().trim());
		account.setCaddress3(addr3.getText().toString().trim());
		account.setCcity(city.getText().toString().trim());
		account.setCzip(zip.getText().toString().trim());
		account.setPhone(phone.getText().toString().trim());
		account.setEmail(email.getText().toString().trim());
		account.setCstate(selectedState);
		account.setCcountry(selectedCountry);
		
		// The ship-to fields repeat the form's name and address.
		account.setSname(name.getText().toString().trim());
		account.setSaddress1(addr1.getText().toString().trim());
		account.setSaddress2(addr2.getText().toString().trim());
		account.setSaddress3(addr3.getText().toString().trim());
		account.setScity(city.getText().toString().trim());
		account.setSzip(zip.getText().toString().trim());
		account.setSstate(selectedState);
		account.setScountry(selectedCountry);
		
		// The bill-to group repeats name, address, phone and email, and is the only group that
		// takes tax id; latitude and longitude are set on the account as well.
		account.setoBillToName(name.getText().toString().trim());
		account.setoBillToAddr1(addr1.getText().toString().trim());
		account.setoBillToAddr2(addr2.getText().toString().trim());
		account.setoBillToAddr3(addr3.getText().toString().trim());
		account.setoBillToCity(city.getText().toString().trim());
		account.setoBillToZipcode(zip.getText().toString().trim());
		account.setoBillToState(selectedState);
		account.setoBillToCountry(selectedCountry);
		account.setoBillToPhone(phone.getText().toString().trim());
		account.setoBillToEmail(email.getText().toString().trim());
		account.setoBillToTaxId(taxId.getText().toString().trim());
		account.setLatitude(latitude.getText().toString().trim());
		account.setLongitude(longitude.getText().toString().trim());
		
		// A new account starts with all aging buckets and the balance due at zero.
		account.setAge1(0.0);
		account.setAge2(0.0);
		account.setAge3(0.0);
		account.setAge4(0.0);
		account.setBaldue(0.0);
		
		// The write returns the document id, which is kept on the account so the preference update
		// below can use it.
		account.setDocid(accountDb.writeAccountIntoAccountDb(account));
		
		// The preferences are pointed at the new account before the two S2kUtility calls that
		// follow.
		myPre.setAccount(account.getCompany(), account.getCustomer(), account.getShipto(), account.getDocid());
		S2kUtility.setAccount(CreateAccount.this);
		S2kUtility.setSummaryInfo(this);
		//set new account pct following defined account
		accountDb.updateDiscountPctWithOriginDiscountPct(account);
		
		// Offline, no send is attempted and the account is only saved locally.
		if (S2kUtility.isNetworkAvailable(CreateAccount.this)) {
			S2kUtility.sendNewAccounts(CreateAccount.this, myPre.getServiceUrl(), myPre.getSessionId());
		}
		// RESULT_OK tells the calling screen that an account was created.
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
