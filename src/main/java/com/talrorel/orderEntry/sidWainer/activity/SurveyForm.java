/*
 * Builds a survey form at run time from section and question rows in local databases, with bill-to
 * and ship-to fragments above it, and either collects new answers or, when opened from history,
 * shows a stored form read-only. onCreate opens every database and loads the account. It then adds
 * a label and an input view per question to formLayout, in the same order as allQuestionArray. On
 * submit, submitForm pairs each label with the view after it, and a chain of dialogs (confirm,
 * reference, optional signature activity) ends in completeSubmit. completeSubmit writes a header
 * and its answers under one cart id, clears override addresses, starts a sync and finishes.
 * Callbacks share state through fields such as currentPictureName, dateText, timeText and header.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CompletedFormHeader;
import com.talrorel.orderEntry.sidWainer.objects.Country;
import com.talrorel.orderEntry.sidWainer.objects.FormQuestion;
import com.talrorel.orderEntry.sidWainer.objects.FormSection;
import com.talrorel.orderEntry.sidWainer.objects.State;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.CompletedFormDetailDb;
import com.talrorel.orderEntry.sidWainer.util.CompletedFormHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.CountryDb;
import com.talrorel.orderEntry.sidWainer.util.FormQuestionDb;
import com.talrorel.orderEntry.sidWainer.util.FormSectionDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.StateDb;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SurveyForm extends BaseActivity {
	
	private static final String LOG_TAG = "SurveyForm";
	private MyPreferences myPre;
	private AccountDb accountDb;
	private FormSectionDb formSectionDb;
	private FormQuestionDb formQuestionDb;
	private StateDb stateDb;
	private CountryDb countryDb;
	private CompletedFormDetailDb completedFormDetailDb;
	private CompletedFormHeaderDb completedFormHeaderDb;
	private BilltoFragment billtoFragment;
	private ShiptoFragment shiptoFragment;
	private CompletedFormHeader header;
	private LinearLayout formLayout;
	/**
	 * Sections for the company, revision and form id held in preferences; replaced when the form
	 * is built.
	 */
	private ArrayList<FormSection> sectionArray = new ArrayList<FormSection>();
	/**
	 * Every question in the order its views were added; submitForm indexes this list to know which
	 * label to expect next, so it must stay in step with formLayout.
	 */
	private ArrayList<FormQuestion> allQuestionArray = new ArrayList<FormQuestion>();
	/**
	 * Filled from the state table each time a State spinner is built; the spinner's strings come
	 * from this list in the same order, so a selected position indexes straight back to a state
	 * code. countryArray works the same way for Country spinners.
	 */
	private ArrayList<State> stateArray = new ArrayList<State>();
	private ArrayList<Country> countryArray = new ArrayList<Country>();
	/**
	 * Questions with their answers set, rebuilt on each submit and written out by completeSubmit.
	 */
	private ArrayList<FormQuestion> answerArray;
	private ScrollView scrollView;
	private View billShipView;
	/**
	 * Set from the signature activity's result before completeSubmit copies it into the header.
	 */
	private String signatureData;
	private Account account;
	/**
	 * Cart id of the stored form being viewed, used to look up its header and each stored answer.
	 */
	private String cartId;
	/**
	 * Holds the most recently created date view until one is clicked, then the clicked one, so
	 * onDateSetHandeler writes to the view whose dialog was opened; timeText works the same way.
	 */
	private TextView dateText;
	private TextView timeText;
	/**
	 * Picked time as HHmm, also kept in timeText's tag; dateString holds a picked date as yyyyMMdd
	 * the same way.
	 */
	private String timeString = "";
	private String dateString = "";
	private boolean linkToAccount;
	private boolean fromHistory;	
	/**
	 * Folder under the app's external files directory for captured pictures; PIC_FOLDER supplies
	 * the slashes so a file name can be appended directly.
	 */
	private String dirString = "";
	private ImageView imageInput;
	/**
	 * Name of the last picture requested from the camera; read by updatePicture, the Delete button
	 * and submitForm.
	 */
	private String currentPictureName = "";
	private final String PIC_FOLDER = "/FormPicFolder/";
	/**
	 * Request codes that onActivityResult tells apart.
	 */
	private static final int IMAGE_CAPTURE = 1;
	private static final int SIGNATURE_CAPTURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_form);
		// lock to portrait where the resources ask for it
		if(getResources().getBoolean(R.bool.portrait_only)){
	         setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		//get parameters from other activity
		Bundle intentBundle =  getIntent().getExtras();
		// Both flags are false when absent, but getExtras must return a bundle or these calls
		// fail.
		linkToAccount = intentBundle.getBoolean("linkToAccount");
		fromHistory = intentBundle.getBoolean("fromHistory");
		//pictures are stored in devices
		dirString = this.getExternalFilesDir(null) + PIC_FOLDER;
		// Databases open first because the account lookup, the fragments and the question views
		// all query them.
		openDatabase();
		myPre  = new MyPreferences(this);
		
		//  get account from our database
		if (linkToAccount){
			// cartId is read only when both flags are set; a history entry rebuilds the account
			// from its stored header, other cases take the current account from
			// S2kUtility.getAccount.
			if (fromHistory){
				cartId = intentBundle.getString("cartId");
				accountSetup();
			}
			else {
				account =  S2kUtility.getAccount(this, accountDb);
			}
		}
		else {
			account =  S2kUtility.getAccount(this, accountDb);
		}
		// viewSetup must follow the account load, since the fragments are filled from account, and
		// precede the form build, which adds views to the formLayout it finds.
		viewSetup();
		//	set form description
		getActionBar().setTitle(myPre.getFormDesc());
		displayFormSectionAndQuestion();
	}
	@Override
	protected void onResume() {
		// Runs after onCreate and on every return, such as from the camera or signature screen, so
		// the account and both address fragments are refreshed each time.
		super.onResume();
		//	if entered from history, we will display info based on cart id from the header
		if (fromHistory){
			accountSetup();
		}
		else{
			//	get the latest account
			account =  S2kUtility.getAccount(this, accountDb);
		}
		
		//	first check override address
		boolean shiptoOverrideFlag = false;
		boolean billtoOverrideFlag = false;
		// A non-empty override name turns the ship-to override on; a null name skips the ship-to
		// refresh entirely. Example: an override name of "" gives false, and the fragment shows
		// the account's own ship-to.
		if(account.getOverrideName() != null){
			shiptoOverrideFlag = !(account.getOverrideName().isEmpty());
			if (shiptoFragment != null){
				shiptoFragment.updateAccountInfo(account, shiptoOverrideFlag);
			}					
		}
	
		//	then check override billto address
		billtoOverrideFlag = !(account.getoBillToName().isEmpty());
		// The bill-to flag follows the same rule using oBillToName.
		if (billtoFragment != null){
			billtoFragment.updateAccountInfo(account, billtoOverrideFlag);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases every handle opened in openDatabase.
		closeDatabase();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if (!fromHistory){
			// The menu, including Submit, exists only for new forms, so a history form cannot be
			// submitted again.
			getMenuInflater().inflate(R.menu.survey_form, menu);
		}
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			
			return true;
		case android.R.id.home:
			finish();
			return true;
		case R.id.submit:
    		// No return follows, so after submitForm control falls through to default and the
    		// superclass handler also receives the item.
    		submitForm();
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void viewSetup(){
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		formLayout = (LinearLayout) findViewById(R.id.formLayout);
		// Both fragment setups read account and myPre, which onCreate sets before this call.
		displayBillTo();
		displayShipTo();
	}
	
	private void displayBillTo(){
		//get billto fragment ids to populate the fragment
		billtoFragment = (BilltoFragment) getFragmentManager().findFragmentById(R.id.billtoFragment);
		// Without the fragment in this layout the bill-to area is left untouched.
		if (billtoFragment != null) {			
			ImageButton addrButtonChange = (ImageButton)billtoFragment.getView().findViewById(R.id.addrChange);
			if(addrButtonChange != null){
				addrButtonChange.setVisibility(View.GONE);
			}
			// The address-change button comes back only when the account is the preferences'
			// default account, account creation is enabled and the form is new.
			if (myPre.getDefaultAccount().equalsIgnoreCase(account.getCustomer()) && myPre.isCreateAccount() && !fromHistory){
				addrButtonChange.setVisibility(View.VISIBLE);				
			}
			// The account's own bill-to is shown first; onResume later applies any override.
			billtoFragment.setAccountInfo(account, null, false, accountDb);
			ImageButton imgFlipBillTo = (ImageButton)billtoFragment.getView().findViewById(R.id.flipBillTo);
			ImageButton imgBillToAccount = (ImageButton)billtoFragment.getView().findViewById(R.id.accountInfo);
			// Flip and account-info buttons are always hidden for bill-to, but for ship-to only on
			// phones.
			imgFlipBillTo.setVisibility(View.INVISIBLE);
			imgBillToAccount.setVisibility(View.INVISIBLE);
		}
	}
	private void displayShipTo(){
		shiptoFragment = (ShiptoFragment) getFragmentManager().findFragmentById(R.id.shiptoFragment);
		if (shiptoFragment != null) {
			if (myPre.isPhoneDevice()){
				ImageButton imgFlipShipTo = (ImageButton)shiptoFragment.getView().findViewById(R.id.flipShipTo);
				imgFlipShipTo.setVisibility(View.INVISIBLE);
				ImageButton imgShipToAccount = (ImageButton)shiptoFragment.getView().findViewById(R.id.accountInfo);
				imgShipToAccount.setVisibility(View.INVISIBLE);
			}
			boolean isOverride  = false;//account doesn't need to check override address in this part
			shiptoFragment.setAccountInfo(account, isOverride, null);
			ImageButton addrButtonChange = 	(ImageButton)shiptoFragment.getView().findViewById(R.id.addrChange);
			// A history form's ship-to address cannot be changed.
			if (fromHistory){
				addrButtonChange.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void displayFormSectionAndQuestion(){
		// Counts sections so that only the first one is drawn without a top gap.
		int position = 0;
		sectionArray = formSectionDb.getFormSectionArray(myPre.getCompany(), myPre.getRevisionId(), myPre.getFormId());
		for(FormSection section: sectionArray){
			//add a text view for section description
			addFormSection(section, position);
			position++;
			//get question arrays from database
			ArrayList<FormQuestion> questionArray = new ArrayList<FormQuestion>();
			// Each section's questions are appended to allQuestionArray before their views are
			// added, keeping the list and the layout in the same order.
			questionArray = formQuestionDb.getQuestionArray(myPre.getCompany(), myPre.getFormId(), myPre.getRevisionId(), section);
			allQuestionArray.addAll(questionArray);
			for(FormQuestion question:questionArray){
				addQuestion(question);
			}
		}
	}
	
	private void addFormSection(FormSection section, int position){
		TextView tv = new TextView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		tv.setTextColor(getResources().getColor(R.color.black));
		tv.setTextSize(22);
		tv.setTypeface(null, Typeface.BOLD);
		// Later sections get 80 pixels of top padding to set them apart from the previous
		// section's last input.
		if(position > 0){
			tv.setPadding(0, 80, 0, 0);	
		}
		else{
			tv.setPadding(0, 0, 0, 0);
		}
		// The description goes into HTML between underline tags, so any markup inside it is
		// interpreted too.
		tv.setText(Html.fromHtml("<u>" + section.getDescription() + "</u>"));			
		formLayout.addView(tv);
	}
	
	private void addQuestion(FormQuestion question){
		TextView tv = new TextView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		tv.setTextSize(18);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setPadding(20, 0, 0, 0);
		tv.setText(question.getDescription());			
		formLayout.addView(tv);
		
		// The label above must be directly followed by its input view, because submitForm reads
		// the child after each matching label. Types are compared trimmed and ignoring case.
		String strQuestionType	 =  question.getQuestionType();
		
		//based on question type, display differently
		if (strQuestionType.trim().equalsIgnoreCase("Text") || strQuestionType.trim().equalsIgnoreCase("Phone") || strQuestionType.trim().equalsIgnoreCase("Email")){
			addTextTypeQuestionInput(question);
		}
		else if (strQuestionType.trim().equalsIgnoreCase("State") || strQuestionType.trim().equalsIgnoreCase("Country")){
			addSpinnerTypeQuestionInput(question);
		}
		else if (strQuestionType.trim().equalsIgnoreCase("Numeric")){
			addNumericaTextTypeQuestionInput(question);
		}
		else if (strQuestionType.trim().equalsIgnoreCase("Yes/No")){
			addYesNoTypeQuestionInput(question);
		}
		else if (strQuestionType.trim().equalsIgnoreCase("Score")){
			addScoreTypeQuestionInput(question);
		}
		else if (strQuestionType.trim().equalsIgnoreCase("Date")){
			addDateTypeQuestionInput(question);
		}
		else if (strQuestionType.trim().equalsIgnoreCase("Time")){
			addTimeTypeQuestionInput(question);
		}
		else if (strQuestionType.trim().equalsIgnoreCase("Image")){
			// A type matching none of these branches gets only its label, with no input view.
			addImageTypeQuestionInput(question);
		}
	}
	
	private void addTextTypeQuestionInput(FormQuestion question){
		final EditText et = new EditText(this);
		//some general settings
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 0, 0);
		et.setLayoutParams(params);
		et.setTextSize(18);
		et.setTypeface(null, Typeface.NORMAL);
		et.setPadding(10, 0, 0, 0);
		et.setEms(15);
		// Questions allowing N/A are optional; the rest show this hint and submitForm rejects them
		// when blank.
		if (!question.isAllowNAResponse()){
			et.setHint("Required");
		}
		//ellipsize the overflowing text
		et.setEllipsize(TruncateAt.END);
		//set input type according to question input type
		if (question.getQuestionType().trim().equalsIgnoreCase("Text")){
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		}
		else if (question.getQuestionType().trim().equalsIgnoreCase("Phone")){
			et.setInputType(InputType.TYPE_CLASS_PHONE); 
		}
		else if (question.getQuestionType().trim().equalsIgnoreCase("Email")){
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); 
		}
		//if text size > 50 ,then use editText with multiple lines
		if (question.getTextSize() > 50){
			// Above 50 characters the field becomes a three-line box, and its input type replaces
			// the Phone or Email type set above.
			et.setPadding(10, 0, 0, 10);
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			et.setGravity(Gravity.TOP | Gravity.LEFT);
			et.setSingleLine(false);
			et.setLines(3);
			et.setMaxLines(3);
			// Lets the multi-line box scroll its own text inside the ScrollView: on touch the
			// parent is told not to intercept, and on finger up interception is allowed again.
			et.setOnTouchListener(new View.OnTouchListener() {	         
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		                if (v.getId() ==  et.getId()) {
		                    v.getParent().requestDisallowInterceptTouchEvent(true);
		                    switch (event.getAction() & MotionEvent.ACTION_MASK){
		                    case MotionEvent.ACTION_UP:
		                        v.getParent().requestDisallowInterceptTouchEvent(false);
		                        break;
		                    }
		                }           
		            // Returning false still lets the EditText handle the touch itself.
		            return false;
		        }
		    });		
		}
		//else use single line
		else{
			et.setSingleLine(true);
		}
		//set maximum input 
		et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(question.getTextSize())});
		// The length filter above caps input at the question's text size. A history answer is
		// filled in and focus removed so it cannot be edited.
		if (fromHistory){
			et.setText(getQuestionAnswerHistory(question));
			et.setFocusable(false);			
		}
		formLayout.addView(et);
	}
	@SuppressLint("ParserError")
	private void addSpinnerTypeQuestionInput(FormQuestion question){
		// Stays at 0, the first entry, for a new form or when no stored code matches.
		int selectionIndex = 0;
		Spinner sp = new Spinner(this);
		ArrayAdapter<String> adapter ;
		ArrayList<String> stateString = new ArrayList<String>();
		ArrayList<String> countryString = new ArrayList<String>();
		String selectedCodeString = "";
		//if from history, find the history value of the selected code
		if (fromHistory){
			// A spinner's stored answer is the state or country code, not the description shown.
			selectedCodeString = getQuestionAnswerHistory(question);
		}
		
		//for state part
		if (question.getQuestionType().trim().equalsIgnoreCase("State")){
			// A null cursor leaves stateArray unchanged; a missing description or code column
			// throws.
			Cursor cursor = stateDb.getAll(myPre.getCompany());
			if ( cursor!= null){
				if (cursor.moveToFirst()){
					do{
						State state = new State();
						state.setDesc(cursor.getString(cursor.getColumnIndexOrThrow("description")));
						state.setCode(cursor.getString(cursor.getColumnIndexOrThrow("code")));
						stateArray.add(state);
					}
					while(cursor.moveToNext());
				}
				cursor.close();
			}
			//convert state object to string in order to display
			for (int i = 0; i< stateArray.size(); i++){
				// Each description sits at the same index as its State; if several codes match the
				// stored one, the last match wins.
				State state = stateArray.get(i);
				stateString.add(state.getDesc());
				//find the selected State
				if (!selectedCodeString.isEmpty()){
					if(state.getCode().trim().equalsIgnoreCase(selectedCodeString)){
						selectionIndex  =  i;
					}
				}
			}
			//add to adapter
			adapter =  new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item, stateString);
		}
		//country part
		else if (question.getQuestionType().trim().equalsIgnoreCase("Country")){
			Cursor cursor = countryDb.getAll(myPre.getCompany());
			if(cursor!= null){
				if (cursor.moveToFirst()){
					do{
						Country country = new Country();
						country.setCode(cursor.getString(cursor.getColumnIndexOrThrow("code")));
						country.setDesc(cursor.getString(cursor.getColumnIndexOrThrow("description")));
						countryArray.add(country);
					}
					while(cursor.moveToNext());
				}
				cursor.close();
			}
			//convert country object to string in order to display
			for (int i = 0; i< countryArray.size(); i++){
				Country country = countryArray.get(i);
				countryString.add(country.getDesc());
				//find the selected country
				if (!selectedCodeString.isEmpty()){
					if(country.getCode().trim().equalsIgnoreCase(selectedCodeString)){
						selectionIndex  =  i;
					}	
				}
			}
			//add to adapter
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, countryString);
		}
		//any other type gets an empty list
		else {
			adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>());
		}
		//general settings in spinner
		LayoutParams params = new LayoutParams(650, LayoutParams.WRAP_CONTENT);
		// Spinners are a fixed 650 pixels wide with the same 20-pixel indent as other inputs.
		params.setMargins(20, 0, 0, 0);
		sp.setLayoutParams(params);
		sp.setAdapter(adapter);
		if (fromHistory){
			//set the position of selected item
			sp.setSelection(selectionIndex);
			// A history spinner shows its stored choice and is disabled.
			sp.setEnabled(false);
		}		
		formLayout.addView(sp);
	}
	
	private void addNumericaTextTypeQuestionInput(FormQuestion question){
		final EditText et = new EditText(this);
		//general settings
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(20, 0, 0, 0);
		et.setLayoutParams(params);
		et.setTextSize(18);
		et.setTypeface(null, Typeface.NORMAL);
		et.setPadding(10, 0, 0, 0);
		et.setEms(15);
		et.setSingleLine(true);
		et.setEllipsize(TruncateAt.END);
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		//input filter for decimal point
		int digitsAfter =  question.getNoOfDecimals()+1; // include the decimal point
		// Each bound carries one extra that the filter's pattern subtracts again. With text size 8
		// and 2 decimals, digitsAfter is 3 and digitsBefore is 7, so up to 6 digits may precede
		// the point and 2 follow it: 123456.78 passes, while 1234567 and 1.234 are rejected.
		int digitsBefore = question.getTextSize()-question.getNoOfDecimals()+1;// include 1 alignment digits
		et.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(digitsBefore, digitsAfter)});
		if (!question.isAllowNAResponse()){
			et.setHint("Required");
		}
		if (fromHistory){
			et.setText(getQuestionAnswerHistory(question));
			et.setFocusable(false);			
		}
		formLayout.addView(et);
	}
	
	//set input filter for decimal digits
	public class DecimalDigitsInputFilter implements InputFilter {

		/**
		 * Compiled once per field in the constructor.
		 */
		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
			// Accepts up to digitsBeforeZero-1 digits, optionally followed by a point and up to
			// digitsAfterZero-1 digits; the other alternatives let an empty string or a lone point
			// match as well.
			mPattern=Pattern.compile("[0-9]{0," + (digitsBeforeZero-1) + "}+((\\.[0-9]{0," + (digitsAfterZero-1) + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Rebuilds the text as it would read after the edit (kept prefix, inserted slice, kept
			// suffix) and tests that whole string. Example: dest "12.3" with "4" typed at the end
			// gives "12.34".
			String replacement =
				TextUtils.concat(dest.subSequence(0, dstart), source.subSequence(start, end), dest.subSequence(dend, dest.length())).toString();
			Matcher matcher=mPattern.matcher(replacement);
			// An empty result discards the edit and null accepts it. Deletions are tested too:
			// removing the point from 123456.78 would leave eight digits, so with six allowed the
			// deletion is refused.
			if(!matcher.matches())
				return "";
			return null;
		}
	}
	
	private void addDateTypeQuestionInput(FormQuestion question){
		dateText = new TextView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dateText.setLayoutParams(params);
		dateText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		dateText.setTextSize(18);
		dateText.setTextColor(getResources().getColor(R.color.blue));
		dateText.setTypeface(null, Typeface.BOLD);
		dateText.setPadding(20, 0, 0, 0);
		String strDate = S2kUtility.getCurrentTime("EEEE, MMM d, yyyy"); //date is set to current date by default
		//set date time
		dateText.setText(Html.fromHtml("<u>"+strDate+"</u>"));
		// An untouched date keeps today's text, which is what submitForm saves. A history form
		// shows the stored text and disables the view so no picker opens.
		if (fromHistory){
			String historyDate= getQuestionAnswerHistory(question);
			dateText.setText(Html.fromHtml("<u>"+historyDate+"</u>"));
			dateText.setEnabled(false);
		}		
		formLayout.addView(dateText);
		
		dateText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pointing the field at the clicked view makes the shared listener update this
				// view rather than the last one created.
				dateText = (TextView)v;
				// The tag holds the picked date as yyyyMMdd; before any pick it is null and
				// today's date is used.
				dateString = dateText.getTag() == null ? "" : (String)dateText.getTag();
				if (dateString.trim().isEmpty()){
					dateString  = S2kUtility.getCurrentTime("yyyyMMdd");;
				}
				//get date string from current date
				int year = Integer.valueOf(S2kUtility.convertDateWithFormat(dateString, "yyyyMMdd", "yyyy"));
				// DatePickerDialog counts months from 0, hence the minus one; onDateSetHandeler
				// adds it back.
				int month = Integer.valueOf(S2kUtility.convertDateWithFormat(dateString, "yyyyMMdd", "MM"))-1;
				int day = Integer.valueOf(S2kUtility.convertDateWithFormat(dateString, "yyyyMMdd", "dd"));
				DatePickerDialog dialog = new DatePickerDialog(SurveyForm.this, onDateSetHandeler, year, month, day);
				//set min date to the current date
				dialog.getDatePicker().setCalendarViewShown(false);
				// The minimum is one second before now, so today stays selectable while earlier
				// days are blocked; the calendar view is hidden so only the date spinners show.
				dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
	            dialog.show();
			}
		});
	}
	//the datesetlistener that will be fired in addDateTypeQuestionInput method
	private DatePickerDialog.OnDateSetListener onDateSetHandeler = new OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {        	
        	// Stores the pick in dateString and in the view's tag so a reopened dialog starts from
        	// it. Example: month index 2 and day 7 give "03" and "07", so the tag ends in 0307 and
        	// the view shows a weekday, Mar 7 and the year.
        	dateString = "" + year + String.format("%02d", month+1) + String.format("%02d", day);
        	dateText.setTag(dateString);
        	dateText.setText(Html.fromHtml("<u>"+S2kUtility.convertDateWithFormat(dateString, "yyyyMMdd", "EEEE, MMM d, yyyy")+"<u>"));
        }
    };
    
    
    private void addTimeTypeQuestionInput(FormQuestion question){
		timeText = new TextView(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		timeText.setLayoutParams(params);
		timeText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		timeText.setTextSize(18);
		timeText.setTextColor(getResources().getColor(R.color.blue));
		timeText.setTypeface(null, Typeface.BOLD);
		timeText.setPadding(20, 0, 0, 0);
		// The current time in 12-hour form is the default text and is saved as the answer if the
		// view is never clicked.
		String strTime = S2kUtility.getCurrentTime("hh:mm aaa");
		timeText.setText(Html.fromHtml("<u>"+strTime+"</u>"));
		// History times are shown as stored and the view is disabled.
		if (fromHistory){
			String historyTime = getQuestionAnswerHistory(question);
			timeText.setText(Html.fromHtml("<u>"+historyTime+"</u>"));
			timeText.setEnabled(false);
		}
		formLayout.addView(timeText);
		
		timeText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same re-pointing as for dates, so onTimeSetListener updates the clicked view.
				timeText = (TextView)v;
				timeString = timeText.getTag() == null ? "" : (String)timeText.getTag();
				// timeString holds the picked time as HHmm and is empty until the first pick, so
				// the dialog first opens at the current time.
				if (timeString.trim().isEmpty()){
					timeString  = S2kUtility.getCurrentTime("HHmm");;
				}
				//get hour and minute from preset time
				int hour = Integer.valueOf(S2kUtility.convertDateWithFormat(timeString, "HHmm", "HH"));
				// HHmm is split into an hour from 0 to 23 and a minute. The dialog below shows a
				// 12-hour clock because of its false argument, yet still reports hours from 0 to
				// 23.
				int minute = Integer.valueOf(S2kUtility.convertDateWithFormat(timeString, "HHmm", "mm"));
				//start a timepickerdialog
				TimePickerDialog dialog = new TimePickerDialog(SurveyForm.this, onTimeSetListener, hour, minute, false);
				dialog.show();
			}
		});
	}
    //the timesetlistener that will be fired in addTimeTypeQuestionInput method
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker timePicker, int hour, int minute) {
			// Example: picking 2:05 PM gives hour 14 and minute 5, stored as "1405" and shown as
			// 02:05 with the PM marker.
			timeString = ""+ String.format("%02d", hour)+ String.format("%02d", minute);
			timeText.setTag(timeString);
			timeText.setText(Html.fromHtml("<u>"+S2kUtility.convertDateWithFormat(timeString, "HHmm", "hh:mm aaa")+"</u>"));
		}
	};
	
	/**
	 * Buttons are ordered N/A (only when allowed), Yes, No; submitForm reads the checked button's
	 * label as the answer.
	 */
	private void addYesNoTypeQuestionInput(FormQuestion question){
		RadioGroup rg = new RadioGroup(this);
		rg.setOrientation(RadioGroup.HORIZONTAL);
		if (question.isAllowNAResponse()){
			RadioButton rbNA = new RadioButton(this);
			rbNA.setText("N/A");
			rg.addView(rbNA);
		}
		RadioButton rbYes = new RadioButton(this);
		rbYes.setText("Yes");
		rg.addView(rbYes);
		
		RadioButton rbNo = new RadioButton(this);
		rbNo.setText("No");
		rg.addView(rbNo);
		// Every button is disabled, and the one whose label equals the stored answer, ignoring
		// case, is checked; with no match none is.
		if(fromHistory){
			String answer = getQuestionAnswerHistory(question);
			Log.v("answer is ",answer);
			for (int i = 0; i<rg.getChildCount(); i++){
				RadioButton rb = (RadioButton)rg.getChildAt(i);
				rb.setEnabled(false);
				if (rb.getText().toString().trim().equalsIgnoreCase(answer)){
					rb.setChecked(true);
				}
			}
		}
		formLayout.addView(rg);
		
	}
	
	private void addScoreTypeQuestionInput(FormQuestion question){
		RadioGroup rg = new RadioGroup(this);
		rg.setOrientation(RadioGroup.HORIZONTAL);
		
		// Unlike Yes/No, N/A is always offered for scores.
		RadioButton rbNA = new RadioButton(this);
		rbNA.setText("N/A");
		rg.addView(rbNA);
		//display different score radio buttons according to question's min score and max score
		for (int i = question.getMinScore();  i<= question.getMaxScore(); i++){
			// One button per score from min to max inclusive: min 1 and max 5 give N/A plus 1 to
			// 5, six buttons. When min exceeds max, only N/A appears.
			RadioButton rb = new RadioButton(this);
			rb.setText(""+i);
			rg.addView(rb);
		}
		// History answers are matched to button labels as for Yes/No.
		if (fromHistory){
			String answer = getQuestionAnswerHistory(question);
			for (int i = 0; i<rg.getChildCount(); i++){
				RadioButton rb = (RadioButton)rg.getChildAt(i);
				rb.setEnabled(false);
				if (rb.getText().toString().trim().equalsIgnoreCase(answer)){
					rb.setChecked(true);

				}
			}			
		}
		formLayout.addView(rg);
	}
	/**
	 * imageInput is reassigned for each Image question, and its callbacks act on whichever view
	 * the field holds when they run.
	 */
	private void addImageTypeQuestionInput(FormQuestion question){
		  
		//set up the image and add it to the container
		imageInput = new ImageView(this);
		// A 400 by 400 pixel view showing a placeholder drawable until a picture arrives.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(400,400);
		imageInput.setLayoutParams(params);
		imageInput.setPadding(0, 10, 0, 0);
		imageInput.setImageResource(R.drawable.photo);
		
		if (fromHistory){
			// A stored image answer is Base64 text of the picture file; it is decoded to a bitmap,
			// and an empty answer keeps the placeholder.
			String encodeImage  = getQuestionAnswerHistory(question);
			if (!encodeImage.trim().isEmpty()){
				byte[] decodedBytes  = Base64.decode(encodeImage, Base64.DEFAULT);
				Bitmap bitmap  = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
				imageInput.setImageBitmap(bitmap);
			}
			imageInput.setEnabled(false);	
		}		
		formLayout.addView(imageInput);
		
		//set up the delete button to delete the picture
		final Button btnDelete  = new Button(this);
		btnDelete.setText("Delete");
		btnDelete.setBackgroundResource(R.drawable.s2kbutton);
		btnDelete.setLayoutParams(new ViewGroup.LayoutParams(400,100));
		
		// Only new forms show the Delete button, though its listener is attached either way.
		if (!fromHistory){
			formLayout.addView(btnDelete);
		}
		btnDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Builder builder = new AlertDialog.Builder(SurveyForm.this);
				builder.setMessage("Delete the picture?")
					.setPositiveButton("Confirm", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						// Confirming restores the placeholder and removes the file named by
						// currentPictureName.
						imageInput.setImageResource(R.drawable.photo);
						//delete the picture file in FormPic folder
						S2kUtility.deleteFile(dirString + currentPictureName);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
					}
				});
			AlertDialog alert = builder.create();
			alert.show();				
			}
		});
		
		//click the imageview to call the builtin camera, set the final file name as current time plus .PNG
		File mediaStorageDir = new File(dirString);
		// Creates the picture folder when missing; the result is ignored, since mkdirs also
		// returns false when the folder already exists.
		mediaStorageDir.mkdirs();
		imageInput.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With no camera app to resolve the intent, the tap does nothing.
				if (intent.resolveActivity(getPackageManager()) != null){
					//use current time as final file name
					String timeString = S2kUtility.getCurrentTime("yyyyMMdd_HHmmss");
					// The name comes from the current time to the second, so two captures in the
					// same second would share one name.
					currentPictureName  = timeString + ".PNG";
					String completeFileName = dirString + currentPictureName;
					File finalFile = new File(completeFileName);
					// The empty target file is created first; an IOException is ignored and the
					// camera still starts.
					try{finalFile.createNewFile();}
					catch (IOException ex){
					}
					// EXTRA_OUTPUT asks the camera app to write the full picture to this file,
					// which updatePicture then reads from disk.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(finalFile));
					startActivityForResult(intent, IMAGE_CAPTURE);
				}
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for both request codes.
		switch (requestCode){
		case IMAGE_CAPTURE:
			if (resultCode == RESULT_OK){
				updatePicture();
			}
			break;
		case SIGNATURE_CAPTURE:
			if (resultCode == RESULT_OK){
				// The signature activity must return a string extra named signatureData; saving
				// then resumes where askForReference left off.
				signatureData = data.getExtras().getString("signatureData");
				completeSubmit();
			}
			break;
		}
	}
    
	//show the captured picture in the image view
    private void updatePicture(){
    	S2kUtility.deleteFile(dirString);
    	
    	// Rebuilds the path from the folder and the name chosen when the camera was launched.
    	String completeFileName = dirString + currentPictureName;
    	//set up image quality
		S2kUtility.scaleAndCompressFile(completeFileName);
    	
    	// After S2kUtility.scaleAndCompressFile processes the file, it is loaded scaled to the
    	// view's measured size.
    	File imgFile = new  File(completeFileName);
    	Bitmap bitmap;
		// A missing file or any exception leaves the previous image in the view.
		try {
			if(imgFile.exists()){
			    bitmap = S2kUtility.getScaledBitMap(completeFileName, imgFile, imageInput.getMeasuredWidth(), imageInput.getMeasuredHeight());
			    imageInput.setImageBitmap(bitmap);
			}
		} catch (Exception e) {}
    }

	private void openDatabase(){
		//account database
		accountDb = new AccountDb(getBaseContext());
		// Every helper opened here gets the base context and is paired with a close in
		// closeDatabase.
		accountDb.open();
		//section questions related database
		formSectionDb = new FormSectionDb(getBaseContext());
		formSectionDb.open();
		formQuestionDb = new FormQuestionDb(getBaseContext());
		formQuestionDb.open();
		//state country related database
		stateDb  = new StateDb(getBaseContext());
		stateDb.open();
		countryDb  = new CountryDb(getBaseContext());
		countryDb.open();
		//header question related database
		completedFormHeaderDb = new CompletedFormHeaderDb(getBaseContext());
		completedFormHeaderDb.open();
		completedFormDetailDb = new CompletedFormDetailDb(getBaseContext());
		completedFormDetailDb.open();
	}
	
	private void closeDatabase(){
		// Each handle is null-checked, so closing still works if onCreate stopped before all were
		// opened.
		if(accountDb != null){
			accountDb.close();
		}
		if (formSectionDb!= null){
			formSectionDb.close();
		}
		if (formQuestionDb!= null){
			formQuestionDb.close();
		}
		if (stateDb!= null){
			stateDb.close();
		}
		if (countryDb!= null){
			countryDb.close();
		}
		if (completedFormHeaderDb!= null){
			completedFormHeaderDb.close();
		}
		if (completedFormDetailDb != null){
			completedFormDetailDb.close();
		}
	}
	
	private void submitForm(){
		//loop through all the child components of formLayout
		answerArray = new ArrayList<FormQuestion>(); 
		// The walk stops at the first unanswered required input, which gets focus and is scrolled
		// to.
		boolean errorFlag = false;
		// Index into allQuestionArray of the next question whose label is expected.
		int questionPosition  = 0;
		// Relies on the layout built by addQuestion: a label whose text equals the expected
		// question's description, followed by its input; section headers and input views fail the
		// match and are skipped.
		for (int i=0; i<formLayout.getChildCount();i++){
			View v = formLayout.getChildAt(i);
			if (v instanceof TextView){
				//get each question for completeness check
				String question = "";
				// Once every question has been consumed the expected text is empty, so only an
				// empty label could still match.
				if (questionPosition <= allQuestionArray.size()-1){
					question = allQuestionArray.get(questionPosition).getDescription().trim();
				}
				if (((TextView)v).getText().toString().trim().equalsIgnoreCase(question)){
					// The question's input is the child right after its label.
					View view = formLayout.getChildAt(i+1);
					FormQuestion formQuestion  = new FormQuestion();
					// The new FormQuestion is only a fallback; within range, the listed question
					// itself is answered and collected.
					if (questionPosition <= allQuestionArray.size()-1){
						formQuestion = allQuestionArray.get(questionPosition);
					}
					//getting each question's answer
					if (view instanceof EditText){
						// EditText is tested before TextView because it is a subclass, so the
						// plain TextView branch is reached only by date and time views.
						EditText et = (EditText)view;
						String answerString = et.getText().toString().trim();
						// A blank value fails only when N/A is not allowed; an optional field
						// stores the empty string.
						if (answerString.isEmpty() && (!formQuestion.isAllowNAResponse())){
							errorFlag = true;
							et.requestFocus();
							scrollToView(scrollView, et);
							break;
						}
						else{
							formQuestion.setAnswer(answerString);
						}
					}
					else if (view instanceof Spinner){
						Spinner spinner = (Spinner)view;
						// The position maps back into stateArray or countryArray because each
						// adapter was built from that list in order; other types store no answer.
						int selectedItemPosition = spinner.getSelectedItemPosition();
						String questionType = formQuestion.getQuestionType() == null ? "" : formQuestion.getQuestionType();
						if (questionType.trim().equalsIgnoreCase("State")){
							formQuestion.setAnswer(stateArray.get(selectedItemPosition).getCode());
						}
						else if (questionType.trim().equalsIgnoreCase("Country")){
							formQuestion.setAnswer(countryArray.get(selectedItemPosition).getCode());
						}
						
						scrollToView(scrollView, view);
					}
					else if (view instanceof TextView){
						// Dates and times are saved as the formatted text shown, not as the
						// yyyyMMdd or HHmm tag.
						TextView tv = (TextView)view;
						String strDateTime = tv.getText().toString().trim();
						formQuestion.setAnswer(strDateTime);
						scrollToView(scrollView, view);
					}
					else if (view instanceof ImageView){					
						// The answer is the Base64 text of the last captured file; without a
						// capture it is left unset.
						if (!currentPictureName.trim().isEmpty()){
							String encodedString = S2kUtility.encodeToBase64String(dirString+currentPictureName) ;
							formQuestion.setAnswer(encodedString);;
						}
					}
					else if (view instanceof RadioGroup){
						RadioGroup radioGroup = (RadioGroup)view;
						int selectedId = radioGroup.getCheckedRadioButtonId();
						// RadioGroup returns -1 when nothing is checked, so every Yes/No and Score
						// question needs a choice; an optional one must pick its N/A button.
						if (selectedId <= 0){
							errorFlag = true;
							view.requestFocus();
							scrollToView(scrollView, view);
							break;
						}
						else{
							// The checked button's label, such as "Yes" or "3", becomes the
							// answer.
							RadioButton rb = (RadioButton)findViewById(selectedId);
							String answerString = rb.getText().toString().trim();
							formQuestion.setAnswer(answerString);			
						}
					}
					// Advances only after a matched label's answer has been read.
					questionPosition++;				
					answerArray.add(formQuestion);
				}
			}
		}
		// A failed check shows one alert and saves nothing; answers already set stay on the
		// question objects until the next submit.
		if (errorFlag){
			mandatoryAnswerAlert();
		}
		else{
			// With no matched questions, submitting does nothing.
			if (answerArray.size() > 0 ){
				//prepare the form header info
				header = new CompletedFormHeader();
				header.setFormId(myPre.getFormId());
				header.setRevisionId(myPre.getRevisionId());
				//the completion timestamp serves as the cart id
				String completedDate = S2kUtility.getCurrentTime("yyyyMMdd.HH:mm:ss.SSSZ"); 
				// The completion time, to the millisecond and with its zone offset, becomes the
				// cart id keying the header and its detail rows.
				header.setCartId(completedDate);
				header.setLinkToAccount(linkToAccount);
				// Addresses are copied only for forms linked to an account; an unlinked header
				// carries just form, revision, cart id and the flag.
				if (linkToAccount){
					// A non-blank override name replaces the whole ship-to address with the
					// override; the bill-to block below follows the same rule with oBillToName.
					if (account.getOverrideName().trim().isEmpty()){
						header.setSname(account.getSname());
						header.setSaddress1(account.getSaddress1());
						header.setSaddress2(account.getSaddress2());
						header.setSaddress3(account.getSaddress3());
						header.setScity(account.getScity());
						header.setSstate(account.getSstate());
						header.setSzip(account.getSzip());
						header.setScountry(account.getScountry());						
					}
					else{
						header.setSname(account.getOverrideName());
						header.setSaddress1(account.getOverrideAddr1());
						header.setSaddress2(account.getOverrideAddr2());
						header.setSaddress3(account.getOverrideAddr3());
						header.setScity(account.getOverrideCity());
						header.setSstate(account.getOverrideState());
						header.setSzip(account.getOverrideZipcode());
						header.setScountry(account.getOverrideCountry());						
					}
					
					if (account.getoBillToName().trim().isEmpty()){
						header.setCname(account.getCname());
						header.setCaddress1(account.getCaddress1());
						header.setCaddress2(account.getCaddress2());
						header.setCaddress3(account.getCaddress3());
						header.setCcity(account.getCcity());
						header.setCstate(account.getCstate());
						header.setCzip(account.getCzip());
						header.setCcountry(account.getCcountry());
					}
					else{
						header.setCname(account.getoBillToName());
						header.setCaddress1(account.getoBillToAddr1());
						header.setCaddress2(account.getoBillToAddr2());
						header.setCaddress3(account.getoBillToAddr3());
						header.setCcity(account.getoBillToCity());
						header.setCstate(account.getoBillToState());
						header.setCzip(account.getoBillToZipcode());
						header.setCcountry(account.getoBillToCountry());
					}
					header.setCompany(account.getCompany());
					header.setCustomer(account.getCustomer());
					header.setShipto(account.getShipto());
				}
				// Nothing is saved yet; saving waits for the confirm and reference dialogs.
				formSubmitConfirmationMessage(header, answerArray);
			}	
		}
	}
	
	private void formSubmitConfirmationMessage(CompletedFormHeader tranHeader, final ArrayList<FormQuestion> answerArray){
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Form will be submitted. You cannot update the form after this, please confirm?")
			.setPositiveButton("Confirm", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				// Cancel leaves the form open for edits; Confirm continues with the header and
				// answers that submitForm just built.
				askForReference(header, answerArray);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		});
	AlertDialog alert = builder.create();
	alert.show();
		
	}
	
	private void resetOverrideAddress(){
		// Called after a successful save: each override group that is set is blanked and written
		// back through accountDb, while a group already blank is neither changed nor saved. The
		// bill-to group also clears phone and email.
		if (!(account.getOverrideName().isEmpty())){
			account.setOverrideName("");
			account.setOverrideAddr1("");
			account.setOverrideAddr2("");
			account.setOverrideAddr3("");
			account.setOverrideCity("");
			account.setOverrideZipcode("");
			account.setOverrideState("");
			account.setOverrideCountry("");
			accountDb.updateAddress(account);
		}
		if (!(account.getoBillToName().isEmpty())){
			account.setoBillToName("");
			account.setoBillToAddr1("");
			account.setoBillToAddr2("");
			account.setoBillToAddr3("");
			account.setoBillToCity("");
			account.setoBillToZipcode("");
			account.setoBillToState("");
			account.setoBillToCountry("");
			account.setoBillToPhone("");
			account.setoBillToEmail("");
			accountDb.updateBillToAddress(account);
		}
	}
	
	private void mandatoryAnswerAlert(){
		Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("You have not finished questions yet!")
		.setPositiveButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private String getQuestionAnswerHistory(FormQuestion question){
		// Looks up the stored answer for this question under cartId, so it is meaningful only for
		// history forms.
		return completedFormDetailDb.getAnswer(question,cartId);
	}
	
	//ask for reference before submission
    private void askForReference(final CompletedFormHeader otherHeader, final ArrayList<FormQuestion> otherAnswerArray){
      //	display a message and some auto comments
      AlertDialog.Builder alert = new AlertDialog.Builder(this);
      // Last prompt before saving: the text becomes the header's reference, then either a
      // signature is collected or the form is saved. Cancel drops the submit and saves nothing.
      alert.setTitle("Reference");
      
      //	create a EditText view that holds the input
      final EditText input = new EditText(this);
      
      //	the reference is limited to 50 characters
      input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
      // For a linked form the default is company, ship-to and ship-to name joined by hyphens,
      // leaving out a blank ship-to: company 01, blank ship-to and name North give 01-North.
      // setText also passes through the 50-character filter, so a longer default is cut. Unlinked
      // forms start empty.
      if (linkToAccount){
    	  //	default reference is company, ship-to (if any) and ship-to name
          if(otherHeader.getShipto().trim().isEmpty()){
        	  input.setText(otherHeader.getCompany() + "-" + otherHeader.getSname());
          }
          else{
        	  input.setText(otherHeader.getCompany() + "-" + otherHeader.getShipto() + "-" + otherHeader.getSname());
          }
          // Puts the cursor at the end of the trimmed default so typing appends to it.
          input.setSelection(input.getText().toString().trim().length());
      }
      alert.setView(input);

      alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
    	  //	the user may choose to change the comments
    	  String value = input.getText().toString();
    	  otherHeader.setRef(value);
    	  // When signatures are required, saving resumes in onActivityResult after
    	  // SignatureCapture returns OK; a cancelled signature leaves the form open and unsaved.
    	  if(myPre.isRequireSignautre()){
	    	  Intent myIntent = new Intent(SurveyForm.this, SignatureCapture.class);
	    	  startActivityForResult(myIntent, SIGNATURE_CAPTURE);    	  
    	  }
    	  else {
    		  completeSubmit();
    	  }
      }
      });

      alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog,int whichButton) {
    	  // canceled.
      }
      });

      alert.show();
    }
    
    
    /**
     * Reached from the reference dialog or from the signature result, using the header and
     * answerArray from the last submitForm.
     */
    private void completeSubmit(){
    	//if captures signature, store it in the header
    	if (myPre.isRequireSignautre()){	
    		// The signature is copied only when required, matching the path that collected it.
    		header.setSignature(signatureData);
    	}
    	//store header information and answered question into database
    	if (!completedFormHeaderDb.submitFormHeader(header)) {
    		// If the header insert fails, the user is told and the activity stays open; no detail
    		// rows, override reset or sync happen.
    		Toast.makeText(this, "The form could not be saved", Toast.LENGTH_LONG).show();
    		return;
    	}
    	// Detail rows are keyed by the header's cart id, which is how getQuestionAnswerHistory
    	// finds them later.
    	completedFormDetailDb.submitFormDetail(answerArray, header.getCartId());
    	//reset override address
    	resetOverrideAddress();
		//sync completed forms
		S2kUtility.syncCompletedForms(this, myPre.getServiceUrl(),  myPre.getSessionId());
    	// RESULT_OK with an empty intent tells the caller the form was saved.
    	setResult(RESULT_OK,new Intent());        		        		  
    	finish();		
    }
	
	public static void scrollToView(final ScrollView scrollView, final View view) {
		// Focus is requested even when no scrolling is needed.
		view.requestFocus();
		Rect vr = new Rect();
		// getHitRect fills vr with the ScrollView's bounds, but getLocalVisibleRect then
		// overwrites it with the view's visible part and returns false only when none of the view
		// is on screen.
		scrollView.getHitRect(vr);
		if (!view.getLocalVisibleRect(vr)) {
			// The scroll is posted so it runs after pending layout work, moving to the view's
			// bottom coordinate within its parent.
			new Handler().post(new Runnable() {
				public void run() {
					scrollView.smoothScrollTo(0, view.getBottom());
				}
			});
		}
	}
	//account setup when enter from history
	public void accountSetup(){
		// Builds a fresh Account holding only the customer, the ship-to and the two addresses
		// stored in the header; override fields are not set here.
		account = new Account();
		//	get billto address from the completed form header
		CompletedFormHeader formHeader = new CompletedFormHeader();
		// The header for cartId is read from the database, and its fields are copied as stored.
		formHeader = completedFormHeaderDb.getCompletedFormHeaderInfo(cartId);
		
		account.setCustomer(formHeader.getCustomer());
		account.setCname(formHeader.getCname());
		account.setCaddress1(formHeader.getCaddress1());
		account.setCaddress2(formHeader.getCaddress2());
		account.setCaddress3(formHeader.getCaddress3());
		account.setCcity(formHeader.getCcity());
		account.setCstate(formHeader.getCstate());
		account.setCzip(formHeader.getCzip());
		account.setCcountry(formHeader.getCcountry());
		//  get shipto address from the completed form header
		account.setShipto(formHeader.getShipto());
		account.setSname(formHeader.getSname());
		account.setSaddress1(formHeader.getSaddress1());
		account.setSaddress2(formHeader.getSaddress2());
		account.setSaddress3(formHeader.getSaddress3());
		account.setScity(formHeader.getScity());
		account.setSstate(formHeader.getSstate());
		account.setSzip(formHeader.getSzip());
		account.setScountry(formHeader.getScountry());
		
		Log.v(LOG_TAG, "accountSetup billto " + account.getCustomer());
		Log.v(LOG_TAG, "accountSetup billto " + account.getShipto());
	}
}
