/*
 * An Android screen that adds a new contact or edits an existing one, chosen by the rowId string
 * passed in the starting intent (empty means add). onCreate opens every database helper, binds the
 * views and loads the account, whose company scopes every lookup list. For an edit it then seeds
 * the selected* code fields from the stored contact, and only after that fills each spinner, so
 * each spinner can select the stored code. Choosing an address type reloads the saved address of
 * that type into the address fields. Save checks the required fields, builds a Contact with
 * exactly one address and one application, inserts or updates it, and returns RESULT_OK to the
 * caller.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.Contact;
import com.talrorel.orderEntry.sidWainer.objects.ContactAddress;
import com.talrorel.orderEntry.sidWainer.objects.ContactApplication;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.CRMAddressTypeDb;
import com.talrorel.orderEntry.sidWainer.util.CRMApplicationDb;
import com.talrorel.orderEntry.sidWainer.util.CRMDepartmentDb;
import com.talrorel.orderEntry.sidWainer.util.CRMJobTitleDb;
import com.talrorel.orderEntry.sidWainer.util.ContactDb;
import com.talrorel.orderEntry.sidWainer.util.CountryDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.StateDb;

import java.util.ArrayList;

public class ContactEdit extends TrackedActivity {
	
	/**
	 * Text inputs, always read trimmed when a contact is built, so leading or trailing spaces are
	 * never stored.
	 */
	private EditText firstName, middleName, lastName, phone, email, address1, 
	                       address2, address3, city, zip;
	private Spinner contactMethodSpinner, addressTypeSpinner, stateSpinner, 
	                countrySpinner, departmentSpinner, jobTitleSpinner, applicationSpinner;
	
	/**
	 * Parallel to codeList: the spinner shows descList[i] and the contact stores codeList[i]. For
	 * example, spinner position 2 shows "By E-Mail" and saves "Email".
	 */
	private final String [] descList = {"By Phone", "By Mail", "By E-Mail", "By Fax", "By Others"};
	private final String [] codeList = {"Phone",    "Mail",    "Email",    "Fax",     "Others"};
	
	private ArrayAdapter<String> contactMethodAdapter;
	private SimpleCursorAdapter stateAdapter, countryAdapter, departmentAdapter, 
	                            jobTitleAdapter, applicationAdapter, addressTypeAdapter;
	private CountryDb countryDb;
	private StateDb stateDb;
	private ContactDb contactDb;
	private CRMAddressTypeDb crmAddressTypeDb;
	private CRMDepartmentDb crmDepartmentDb;
	private CRMJobTitleDb crmJobTitleDb;
	private CRMApplicationDb crmApplicationDb;
	private AccountDb accountDb;
	private Account account;
	
	/**
	 * These fields hold stored codes, not display text: "code" column values for state and
	 * country, "crmId" values for the CRM lists. They are seeded from the contact, defaulted by
	 * the display methods and re-read from the spinners on save.
	 */
	private String selectedContactMethod, selectedState, selectedCountry;
	private String selectedAddrType, selectedDepartment, selectedJobTitle, selectedApplication;
	
	private static final String LOG_TAG="ContactEdit";
	/**
	 * An empty or blank value means a new contact. Otherwise it is the key passed to
	 * getContactInfo and updateContactInfo.
	 */
	private String rowId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_edit);
		
        // Force orientation to portrait if this is a phone
		if (getResources().getBoolean(R.bool.portrait_only)) {
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		   
        }
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Contact Information");
		
		//get rowId in the bundle which passed by contactEntry
		Bundle extra=getIntent().getExtras();
		// Precondition: the starting intent must carry a String extra named rowId. The emptiness
		// checks below call trim() on it.
		rowId=extra.getString("rowId");		
		
		// The helpers must be open before viewSetup and the account lookup, because the
		// address-type listener reads contactDb and the account is loaded through accountDb.
		openDatabase();
		viewSetup();
	    
		//get account info first
		account = S2kUtility.getAccount(this, accountDb);
		
		//set default data
		selectedAddrType = "";
		selectedDepartment = "";
		selectedJobTitle = "";
		selectedApplication = "";
		selectedContactMethod = "";
		selectedState = "";
		selectedCountry = "";
		
		//only need to setup info if it is not add new
		//if rowId is not empty, means its edit existing contact
		if(!rowId.trim().isEmpty()){
		  displayContactInfo(); //edit current contact info	
		}
		
		// Each display method needs the account's company, so all of them run after the account is
		// loaded.
		displayAddressType(); //display address type list
		displayContactMethod(); //set Preferred contact method
		displayState();
		displayCountry();
		displayDepartment();
		displayJobTitle();
		displayApplication();
		
		Log.v(LOG_TAG, "selectedContactMethod IS " + selectedContactMethod);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the state and country adapters are rebuilt during use (displayState and
		// displayCountry swap them), so their current cursors are closed here before the helpers
		// close.
		if (stateAdapter != null && stateAdapter.getCursor() != null) {
			stateAdapter.getCursor().close();
		}
		if (countryAdapter != null && countryAdapter.getCursor() != null) {
			countryAdapter.getCursor().close();
		}
		closeDatabase();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_edit, menu);
		return true;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case R.id.save:
        	// If validation fails, a dialog names the missing field and control falls through to
        	// the superclass handler, so the screen stays open with its input intact.
        	if(fieldCheck()){
        		// The same check as onCreate decides between insert and update.
        		if (rowId.trim().isEmpty()) {
        			addNewContact();
        		}else{
        		    updateContact();
        		}        	
        		//return bundle to caller
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);                    
                finish();  //back to prev window
                return true;
        	}      	
  	        return super.onOptionsItemSelected(item);
        default:
            return super.onOptionsItemSelected(item);
        }
    }
		
	private void viewSetup(){
		firstName=(EditText) findViewById(R.id.firstName);
		middleName=(EditText) findViewById(R.id.middleName);		
		lastName=(EditText) findViewById(R.id.lastName);
		phone=(EditText) findViewById(R.id.phone);		
		email=(EditText) findViewById(R.id.email);
		address1=(EditText) findViewById(R.id.address1);		
		address2=(EditText) findViewById(R.id.address2);
		address3=(EditText) findViewById(R.id.address3);		
		city=(EditText) findViewById(R.id.city);
		zip=(EditText) findViewById(R.id.zip);		
		
		contactMethodSpinner=(Spinner) findViewById(R.id.contactMethodSpinner);
		addressTypeSpinner=(Spinner) findViewById(R.id.addressTypeSpinner);		
		stateSpinner=(Spinner) findViewById(R.id.stateSpinner);
		countrySpinner=(Spinner) findViewById(R.id.countrySpinner);		
		departmentSpinner=(Spinner) findViewById(R.id.departmentSpinner);
		jobTitleSpinner=(Spinner) findViewById(R.id.jobTitleSpinner);		
		applicationSpinner=(Spinner) findViewById(R.id.applicationSpinner);
		
		//setup listener
		addressTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Cursor c = (Cursor) parent.getItemAtPosition(position);
				selectedAddrType = c.getString(c.getColumnIndexOrThrow("crmId"));
				
				addressTypeChangeAction();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});
	}
		
	/**
	 * The contact is reread from contactDb on each change, so the address shown is the saved one,
	 * not any unsaved edits. The stored type is trimmed and compared to selectedAddrType ignoring
	 * case. Only the first match is used. If no address has that type, the fields keep what is
	 * already on screen.
	 */
	private void addressTypeChangeAction(){
		//when selected address type is changed, then it needs to display 
		//the corresponding address
		Contact cInfo=contactDb.getContactInfo(rowId);
        ArrayList<ContactAddress> addrList=cInfo.getAddressList();
		if(addrList != null && addrList.size() > 0){
			//loop to find addr record that matches the type and display it.
			for(ContactAddress addr:addrList) {
				if (addr.getAddressType().trim().equalsIgnoreCase(selectedAddrType)) {
					email.setText(addr.getEmailId());
					address1.setText(addr.getAddress1());
					address2.setText(addr.getAddress2());
					address3.setText(addr.getAddress3());
					city.setText(addr.getCity());
			        zip.setText(addr.getZip());			
			        selectedState = addr.getState();
					selectedCountry = addr.getCountry();
					// With selectedState and selectedCountry set from the matched address, these
					// rebuild both spinners so they select that address's codes.
					displayState();   //display and select state and country spinners
					displayCountry();
					break;
				}
			}
		}
	}
	
	/**
	 * Fills the text fields and seeds the selected* codes from the stored contact. Only the first
	 * entry of the address list and of the application list is shown. With no addresses, the
	 * address fields stay blank, and state and country default to the first row later.
	 */
	private void displayContactInfo(){
		Contact cInfo=contactDb.getContactInfo(rowId);
	    firstName.setText(cInfo.getFirstName());
	    middleName.setText(cInfo.getMiddleName());
	    lastName.setText(cInfo.getLastName());	    
	    phone.setText(cInfo.getPhone());
	    email.setText(cInfo.getEmail());
	    
	    //preferred Contact Method
	    selectedContactMethod = cInfo.getContactMethod();
	    
	    //address type
	    selectedAddrType = cInfo.getAddressType();
	    
	    //department
	    selectedDepartment = cInfo.getDepartment();
	    
	    //job title
	    selectedJobTitle = cInfo.getJobTitle();
	    
	    ArrayList<ContactAddress> addrList=cInfo.getAddressList();
	    ArrayList<ContactApplication> appList=cInfo.getApplicationList();
	    
	    if(addrList != null && addrList.size()>0){
	    	//here will use the 1st one of the list only
	    	ContactAddress addr=addrList.get(0);
	    	address1.setText(addr.getAddress1());
		    address2.setText(addr.getAddress2());
		    address3.setText(addr.getAddress3());
		    city.setText(addr.getCity());
		    zip.setText(addr.getZip());
		    
			selectedState = addr.getState();
			selectedCountry = addr.getCountry();
	    }
	    
	    if(appList != null && appList.size()>0){
	    	//here will use the 1st one of the list only
	    	ContactApplication app=appList.get(0);
	    	// Seeds the application spinner. If appList is empty, selectedApplication stays blank
	    	// and displayApplication picks the first row.
	    	selectedApplication = app.getContactApplication();
	    }
	    
	    // Puts the text cursor at the end of the trimmed first name.
	    firstName.setSelection(firstName.getText().toString().trim().length());
	}
	
	/**
	 * Binds the fixed descList and maps the seeded code to a position. For example, a stored
	 * "mail" matches "Mail" at index 1, so the spinner shows "By Mail". If nothing matches, the
	 * spinner stays at its initial position 0.
	 */
	private void displayContactMethod(){		
		contactMethodAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, descList);
		contactMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		contactMethodSpinner.setAdapter(contactMethodAdapter);
		
		//it previously have set selectedContactMethod 
		//here get this value and set the display position
		if(codeList.length>0){
			if(selectedContactMethod.isEmpty()){
				contactMethodSpinner.setSelection(0);
				// A new contact defaults to the first code, "Phone".
				selectedContactMethod = codeList[0];
			}else{				
			  //loop to find and set the corresponding contact method
			  int index=0;
			  for(String s:codeList){
				if(selectedContactMethod.trim().equalsIgnoreCase(s.trim())){
				  contactMethodSpinner.setSelection(index);
				  break;
			    }
				index=index+1;
			  }
			}
		}	
	}
	
	/**
	 * The spinner shows each row's "name" but matches and stores its "crmId". If the query returns
	 * no rows, no adapter is set and selectedAddrType keeps its current value.
	 */
	private void displayAddressType(){
		Cursor myCursor = crmAddressTypeDb.getAll(account.getCompany());
		if(myCursor.getCount() > 0){
			String[] cols = new String[] {"name"};
			int[] to = new int[] {android.R.id.text1};
        	
			// The adapter keeps this cursor.
			addressTypeAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, 
		    		myCursor, cols, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			addressTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			addressTypeSpinner.setAdapter(addressTypeAdapter);
			
			if (myCursor.moveToFirst()) {
				// With no seeded value, the first row is selected and its crmId becomes the
				// default.
				if(selectedAddrType.isEmpty()){					
					addressTypeSpinner.setSelection(0);
					
					int colIndex = myCursor.getColumnIndexOrThrow("crmId");
					String s = myCursor.getString(colIndex);
					selectedAddrType=s;
				}else{
				  //loop to find and set the corresponding address type
				  int rowPosition = 0;
				  do{
					int colIndex = myCursor.getColumnIndexOrThrow("crmId");
					String s = myCursor.getString(colIndex);
					// Unlike the contact method match, this comparison trims both sides but is
					// case-sensitive. With no match, the spinner stays on row 0 while
					// selectedAddrType keeps the stored id until save re-reads the spinner.
					if(selectedAddrType.trim().equals(s.trim())){						
						addressTypeSpinner.setSelection(rowPosition);
						break;
					} 				
					  rowPosition=rowPosition+1;
				  }while (myCursor.moveToNext());
			    }
			}
		}
	}
	
	/**
	 * Can be called again, from addressTypeChangeAction, so a new adapter replaces the old one.
	 * The spinner shows "description" and matches and stores "code". If the new query is empty,
	 * the previous adapter and its selection stay in place.
	 */
	private void displayState(){
		SimpleCursorAdapter oldAdapter = stateAdapter;
		Cursor myCursor = stateDb.getAll(account.getCompany());
		if(myCursor.getCount() > 0){
			String[] cols = new String[] {"description"};
			int[] to = new int[] {android.R.id.text1};
        	
			stateAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, 
		    		myCursor, cols, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			stateSpinner.setAdapter(stateAdapter);
			// The old cursor is closed only after the spinner has switched to the new adapter, so
			// the spinner is never bound to a closed cursor.
			if (oldAdapter != null && oldAdapter.getCursor() != null) {
				oldAdapter.getCursor().close();
			}
			
			if (myCursor.moveToFirst()) {
				if(selectedState.isEmpty()){					
					stateSpinner.setSelection(0);
					
					// The first row's code becomes the default when no state was seeded.
					int colIndex = myCursor.getColumnIndexOrThrow("code");
					String s = myCursor.getString(colIndex);
					selectedState=s;					
				}else{
				  //loop to find and set the corresponding state
				  int rowPosition = 0;
				  do{
					int colIndex = myCursor.getColumnIndexOrThrow("code");
					String s = myCursor.getString(colIndex);
					// Trimmed, case-sensitive match on the state code. rowPosition counts rows
					// from 0 in step with the cursor.
					if(selectedState.trim().equals(s.trim())){						
						stateSpinner.setSelection(rowPosition);
						break;
					} 				
					  rowPosition=rowPosition+1;
				  }while (myCursor.moveToNext());
			    }
			}
		}		
	}
	
	/**
	 * Mirrors displayState for countries: a rebuildable adapter, "description" shown, and "code"
	 * matched and stored.
	 */
	private void displayCountry(){
		SimpleCursorAdapter oldAdapter = countryAdapter;
		Cursor myCursor = countryDb.getAll(account.getCompany());
		if(myCursor.getCount() > 0){
			String[] cols = new String[] {"description"};
			int[] to = new int[] {android.R.id.text1};
        	
			countryAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, 
		    		myCursor, cols, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countrySpinner.setAdapter(countryAdapter);
			// As with states, the old cursor is closed after the new adapter is attached.
			if (oldAdapter != null && oldAdapter.getCursor() != null) {
				oldAdapter.getCursor().close();
			}
			
			if (myCursor.moveToFirst()) {
				if(selectedCountry.isEmpty()){					
					countrySpinner.setSelection(0);
					
					int colIndex = myCursor.getColumnIndexOrThrow("code");
					String s = myCursor.getString(colIndex);
					selectedCountry=s;					
				}else{
				  //loop to find and set the corresponding country
				  int rowPosition = 0;
				  do{
					int colIndex = myCursor.getColumnIndexOrThrow("code");
					String s = myCursor.getString(colIndex);
					// Trimmed, case-sensitive match on the country code. With no match, the
					// spinner stays on row 0.
					if(selectedCountry.trim().equals(s.trim())){						
						countrySpinner.setSelection(rowPosition);
						break;
					} 				
					  rowPosition=rowPosition+1;
				  }while (myCursor.moveToNext());
			    }
			}
		}				
	}
	
	/**
	 * Same pattern as displayAddressType: "name" is shown and "crmId" is matched. With no rows, no
	 * adapter is set and save keeps selectedDepartment as it is.
	 */
	private void displayDepartment(){
		Cursor myCursor = crmDepartmentDb.getAll(account.getCompany());
		if(myCursor.getCount() > 0){
			String[] cols = new String[] {"name"};
			int[] to = new int[] {android.R.id.text1};
        	
			departmentAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, 
		    		myCursor, cols, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			departmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			departmentSpinner.setAdapter(departmentAdapter);
			
			if (myCursor.moveToFirst()) {
				if(selectedDepartment.isEmpty()){					
					departmentSpinner.setSelection(0);
					
					int colIndex = myCursor.getColumnIndexOrThrow("crmId");
					String s = myCursor.getString(colIndex);
					selectedDepartment=s;					
				}else{
				  //loop to find and set the corresponding department
				  int rowPosition = 0;
				  do{
					int colIndex = myCursor.getColumnIndexOrThrow("crmId");
					String s = myCursor.getString(colIndex);
					if(selectedDepartment.trim().equals(s.trim())){						
						departmentSpinner.setSelection(rowPosition);
						break;
					} 				
					  rowPosition=rowPosition+1;
				  }while (myCursor.moveToNext());
			    }
			}
		}		
	}
	
	/**
	 * Same pattern for job titles: "name" is shown and "crmId" is matched or defaulted from the
	 * first row.
	 */
	private void displayJobTitle(){
		Cursor myCursor = crmJobTitleDb.getAll(account.getCompany());
		if(myCursor.getCount() > 0){
			String[] cols = new String[] {"name"};
			int[] to = new int[] {android.R.id.text1};
        	
			jobTitleAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, 
		    		myCursor, cols, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			jobTitleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			jobTitleSpinner.setAdapter(jobTitleAdapter);
			
			if (myCursor.moveToFirst()) {
				if(selectedJobTitle.isEmpty()){					
					jobTitleSpinner.setSelection(0);
					
					int colIndex = myCursor.getColumnIndexOrThrow("crmId");
					String s = myCursor.getString(colIndex);
					selectedJobTitle=s;					
				}else{
				  //loop to find and set the corresponding job title
				  int rowPosition = 0;
				  do{
					int colIndex = myCursor.getColumnIndexOrThrow("crmId");
					String s = myCursor.getString(colIndex);
					if(selectedJobTitle.trim().equals(s.trim())){						
						jobTitleSpinner.setSelection(rowPosition);
						break;
					} 				
					  rowPosition=rowPosition+1;
				  }while (myCursor.moveToNext());
			    }
			}
		}
	}
	
	/**
	 * Same pattern for applications. The chosen crmId becomes the single ContactApplication on
	 * save.
	 */
	private void displayApplication(){
		Cursor myCursor = crmApplicationDb.getAll(account.getCompany());
		if(myCursor.getCount() > 0){
			String[] cols = new String[] {"name"};
			int[] to = new int[] {android.R.id.text1};
        	
			applicationAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, 
		    		myCursor, cols, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			applicationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			applicationSpinner.setAdapter(applicationAdapter);
			
			if (myCursor.moveToFirst()) {
				if(selectedApplication.isEmpty()){					
					applicationSpinner.setSelection(0);
					
					int colIndex = myCursor.getColumnIndexOrThrow("crmId");
					String s = myCursor.getString(colIndex);
					selectedApplication=s;					
				}else{
				  //loop to find and set the corresponding application
				  int rowPosition = 0;
				  do{
					int colIndex = myCursor.getColumnIndexOrThrow("crmId");
					String s = myCursor.getString(colIndex);
					if(selectedApplication.trim().equals(s.trim())){						
						applicationSpinner.setSelection(rowPosition);
						break;
					} 				
					  rowPosition=rowPosition+1;
				  }while (myCursor.moveToNext());
			    }
			}
		}		
	}
	
	/**
	 * First, last name, phone and email are required after trimming, so whitespace-only input
	 * counts as empty. The dialog names only the first empty field in that order. For example, if
	 * both phone and email are blank, it says "Phone is empty".
	 */
	private boolean fieldCheck(){
		if(firstName.getText().toString().trim().isEmpty()||
		   lastName.getText().toString().trim().isEmpty()||
		   phone.getText().toString().trim().isEmpty()||
		   email.getText().toString().trim().isEmpty()){
			  String msg="";
			  if(firstName.getText().toString().trim().isEmpty()){
				  msg="First name is empty";
			  }else if(lastName.getText().toString().trim().isEmpty()){
				  msg="Last name is empty";
			  }else if(phone.getText().toString().trim().isEmpty()){
				  msg="Phone is empty";
			  }else if(email.getText().toString().trim().isEmpty()){
				  msg="Email is empty";
			  }
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
				builder.setMessage(msg)
					.setPositiveButton("Ok", null);
				android.app.AlertDialog dialog = builder.create();
				dialog.show();
				return false;
		}else{
			return true;
		}	
	}
	
	/**
	 * Builds a new Contact from the current inputs and spinner positions, with one address and one
	 * application, and passes it to addContact. The selected* fields are refreshed from the
	 * spinners as a side effect.
	 */
	public void addNewContact(){
	  //create contact object
	  Contact contact=new Contact();
	  	
	  contact.setFirstName(firstName.getText().toString().trim());
	  contact.setMiddleName(middleName.getText().toString().trim());
	  contact.setLastName(lastName.getText().toString().trim());
	  contact.setPhone(phone.getText().toString().trim());
	  contact.setEmail(email.getText().toString().trim());
	  
	  // This reloads the account into a local variable that hides the field of the same name. The
	  // company and access id are copied onto the contact, and from there onto its address and
	  // application.
	  Account account=S2kUtility.getAccount(this, accountDb);
	  contact.setCompany(account.getCompany());
	  contact.setAccess(account.getAccessId());
	  // The blank sequence is copied into the address and application below along with the company
	  // and access id.
	  contact.setContactSeq("");
	  
	  //preferred contact method (phone, mail, email, fax, others)
	  selectedContactMethod = getSelectedContactMethod();
	  // The code comes from the spinner's current position in codeList.
	  contact.setContactMethod(selectedContactMethod);
	  
	  //remember the selected item and put into selectedAddrType
	  //selectedAddrType is declared to save current selection
	  //so that we can retrieve this value later (re-open)
	  if (addressTypeAdapter != null && addressTypeAdapter.getCount() > 0){
		// getItem returns the adapter's cursor positioned at that row, so the crmId read is the
		// one for the visible selection.
		Cursor c = (Cursor) addressTypeAdapter.getItem(addressTypeSpinner.getSelectedItemPosition());
		selectedAddrType = c.getString(c.getColumnIndexOrThrow("crmId"));
	  }	  
	  contact.setAddressType(selectedAddrType); 
	  
	  //department
	  if(departmentAdapter != null && departmentAdapter.getCount() > 0){
		Cursor c = (Cursor) departmentAdapter.getItem(departmentSpinner.getSelectedItemPosition());
		selectedDepartment = c.getString(c.getColumnIndexOrThrow("crmId"));
	  }
	  
	  //job title
	  if(jobTitleAdapter != null && jobTitleAdapter.getCount() > 0){
		Cursor c = (Cursor) jobTitleAdapter.getItem(jobTitleSpinner.getSelectedItemPosition());
		selectedJobTitle = c.getString(c.getColumnIndexOrThrow("crmId"));
	  }
	  contact.setDepartment(selectedDepartment);
	  contact.setJobTitle(selectedJobTitle);
	  
	  // The address fields on screen, together with the selected address type, state and country,
	  // become the contact's only address.
	  ArrayList<ContactAddress> addrList=new ArrayList<ContactAddress>();
	  ContactAddress addr=new ContactAddress();
	  
	  addr.setCompany(contact.getCompany());
	  addr.setAccess(contact.getAccess());
	  addr.setContactSeq(contact.getContactSeq());
	  
	  addr.setAddressType(selectedAddrType);  //address type
	  
	  // The address carries its own copy of the contact's phone and email.
	  addr.setPhone(phone.getText().toString().trim());
	  addr.setEmailId(email.getText().toString().trim());
	  addr.setAddress1(address1.getText().toString().trim());
	  addr.setAddress2(address2.getText().toString().trim());
	  addr.setAddress3(address3.getText().toString().trim());
	  addr.setCity(city.getText().toString().trim());
	  addr.setZip(zip.getText().toString().trim());
	  
	  //state and country
	  if (stateAdapter != null && stateAdapter.getCount() > 0){
		Cursor cState = (Cursor) stateAdapter.getItem(stateSpinner.getSelectedItemPosition()); 
		selectedState = cState.getString(cState.getColumnIndexOrThrow("code"));
	  }
	  if (countryAdapter != null && countryAdapter.getCount() > 0){
		Cursor cCountry = (Cursor) countryAdapter.getItem(countrySpinner.getSelectedItemPosition()); 
		selectedCountry = cCountry.getString(cCountry.getColumnIndexOrThrow("code"));
	  }
	  addr.setState(selectedState);
	  addr.setCountry(selectedCountry);
	  
	  addrList.add(addr);
	  contact.setAddressList(addrList);
	  
	  // Likewise, only one application is attached: the one shown in the application spinner.
	  ArrayList<ContactApplication> appList=new ArrayList<ContactApplication>();
	  ContactApplication app=new ContactApplication();
	   
	  if(applicationAdapter != null && applicationAdapter.getCount() > 0){
		  Cursor c = (Cursor) applicationAdapter.getItem(applicationSpinner.getSelectedItemPosition());
		  selectedApplication = c.getString(c.getColumnIndexOrThrow("crmId"));
	  }

	  app.setContactApplication(selectedApplication);	  	  
	  app.setCompany(contact.getCompany());
	  app.setAccess(contact.getAccess());
	  app.setContactSeq(contact.getContactSeq());
	  
	  appList.add(app);
	  contact.setApplicationList(appList);
	  
	  //call contactDb to insert
	  contactDb.addContact(contact);	  
	}
	
	/**
	 * Starts from the stored contact, so fields this screen doesn't edit, such as company, access
	 * and sequence, are kept. The same inputs as addNewContact are then written over it.
	 */
	public void updateContact(){
      //get contact object by rowId
	  Contact cInfo=contactDb.getContactInfo(rowId);
	  //update contact object info
	  cInfo.setFirstName(firstName.getText().toString().trim());
	  cInfo.setMiddleName(middleName.getText().toString().trim());
	  cInfo.setLastName(lastName.getText().toString().trim());
	  cInfo.setPhone(phone.getText().toString().trim());
	  cInfo.setEmail(email.getText().toString().trim());
	  
	  //preferred contact method (phone, mail, email, fax, others)
	  selectedContactMethod = getSelectedContactMethod();
	  cInfo.setContactMethod(selectedContactMethod);	  
	  
	  //remember the selected item and put into selectedAddrType
	  if (addressTypeAdapter != null && addressTypeAdapter.getCount() > 0){
		Cursor c = (Cursor) addressTypeAdapter.getItem(addressTypeSpinner.getSelectedItemPosition());
		selectedAddrType = c.getString(c.getColumnIndexOrThrow("crmId"));
	  }
	  cInfo.setAddressType(selectedAddrType);
	  
	  //department
	  if(departmentAdapter != null && departmentAdapter.getCount() > 0){
		Cursor c = (Cursor) departmentAdapter.getItem(departmentSpinner.getSelectedItemPosition());
		selectedDepartment = c.getString(c.getColumnIndexOrThrow("crmId"));
	  }
	  
	  //job title
	  if(jobTitleAdapter != null && jobTitleAdapter.getCount() > 0){
		Cursor c = (Cursor) jobTitleAdapter.getItem(jobTitleSpinner.getSelectedItemPosition());
		selectedJobTitle = c.getString(c.getColumnIndexOrThrow("crmId"));
	  }
	  cInfo.setDepartment(selectedDepartment);
	  cInfo.setJobTitle(selectedJobTitle);
	  
	  //update contact address
	  ArrayList<ContactAddress> addrList=new ArrayList<ContactAddress>();
	  ContactAddress addr=new ContactAddress();
	  
	  //only save one address for the selected type
	  addr.setAddressType(selectedAddrType);  //address type
	  
	  addr.setPhone(phone.getText().toString().trim());
	  addr.setEmailId(email.getText().toString().trim());
	  addr.setAddress1(address1.getText().toString().trim());
	  addr.setAddress2(address2.getText().toString().trim());
	  addr.setAddress3(address3.getText().toString().trim());
	  addr.setCity(city.getText().toString().trim());
	  addr.setZip(zip.getText().toString().trim());
	  
	  //state and country
	  if (stateAdapter != null && stateAdapter.getCount() > 0){
		Cursor cState = (Cursor) stateAdapter.getItem(stateSpinner.getSelectedItemPosition()); 
		selectedState = cState.getString(cState.getColumnIndexOrThrow("code"));
	  }
	  if (countryAdapter != null && countryAdapter.getCount() > 0){
		Cursor cCountry = (Cursor) countryAdapter.getItem(countrySpinner.getSelectedItemPosition()); 
		selectedCountry = cCountry.getString(cCountry.getColumnIndexOrThrow("code"));
	  }
	  addr.setState(selectedState);
	  addr.setCountry(selectedCountry);
	  
	  addr.setCompany(cInfo.getCompany());
	  addr.setAccess(cInfo.getAccess());
	  addr.setContactSeq(cInfo.getContactSeq());
	  
	  addrList.add(addr);
	  cInfo.setAddressList(addrList);	
	  
	  //update contact application
	  ArrayList<ContactApplication> appList=new ArrayList<ContactApplication>();
	  ContactApplication app=new ContactApplication();
	  
	  if(applicationAdapter != null && applicationAdapter.getCount() > 0){
		  Cursor c = (Cursor) applicationAdapter.getItem(applicationSpinner.getSelectedItemPosition());
		  selectedApplication = c.getString(c.getColumnIndexOrThrow("crmId"));
	  }

	  app.setContactApplication(selectedApplication);	  
	  app.setCompany(cInfo.getCompany());
	  app.setAccess(cInfo.getAccess());
	  app.setContactSeq(cInfo.getContactSeq());
	  
	  appList.add(app);
	  cInfo.setApplicationList(appList);
	  
	  //proceed to update
	  contactDb.updateContactInfo(rowId, cInfo);	  
	}
	
	/**
	 * Each helper is built on the base context and opened here. onDestroy calls closeDatabase to
	 * close them.
	 */
	private void openDatabase(){
		accountDb = new AccountDb(getBaseContext());
	    accountDb.open(); 
	    
	    contactDb=new ContactDb(getBaseContext());
	    contactDb.open();
	    
	    stateDb = new StateDb(this.getBaseContext());
	    stateDb.open();
	    
	    countryDb = new CountryDb(this.getBaseContext());
	    countryDb.open();
	    
	    crmAddressTypeDb = new CRMAddressTypeDb(this.getBaseContext());
	    crmAddressTypeDb.open();
	    
	    crmDepartmentDb = new CRMDepartmentDb(this.getBaseContext());
	    crmDepartmentDb.open();
	    
	    crmJobTitleDb = new CRMJobTitleDb(this.getBaseContext());
	    crmJobTitleDb.open();
	    
	    crmApplicationDb = new CRMApplicationDb(this.getBaseContext());
	    crmApplicationDb.open();	    
	}
	
	/**
	 * Null checks let this run even if openDatabase did not finish creating every helper.
	 */
	private void closeDatabase(){
		if(accountDb!=null) {
			accountDb.close();
		}
		if(contactDb!=null) {
			contactDb.close();
		}
		if(stateDb!=null) {
			stateDb.close();
		}
		if(countryDb!=null) {
			countryDb.close();
		}
		if(crmAddressTypeDb!=null) {
			crmAddressTypeDb.close();
		}
		if(crmDepartmentDb!=null) {
			crmDepartmentDb.close();
		}
		if(crmJobTitleDb!=null) {
			crmJobTitleDb.close();
		}
		if(crmApplicationDb!=null) {
			crmApplicationDb.close();
		}	    
	}
	
	// Returns the code at the spinner's position; otherwise the matching code, or the last code
	private String getSelectedContactMethod(){
		// The position is -1 when nothing is selected, which the range check rejects.
		int pos = contactMethodSpinner.getSelectedItemPosition();
		if (pos >= 0 && pos < codeList.length) {
			return codeList[pos];
		}
		// Without a valid spinner position, the result comes from selectedContactMethod, and a
		// match also moves the spinner. Example: "email " matches "Email" at index 2 and returns
		// "Email". "Web" matches nothing, so "Others" is returned and the spinner is left
		// unchanged.
		int index = 0;
	    // s holds the last code visited. If the loop ends without a match, it returns the final
	    // code, "Others".
	    String s="";
	    for (String value: codeList) {
		   s=value;
		   if (selectedContactMethod.trim().equalsIgnoreCase(value.trim())) {
			   contactMethodSpinner.setSelection(index);
			   break;
		   }
		   index=index+1;
	    }		
		return s;		
	}
}
