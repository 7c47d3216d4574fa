/*
 * Shows one customer's account note, either read-only or as an editor that saves a new note. The
 * caller passes company, customer, customer name, an edit flag and, for viewing, the note text.
 * The flag decides whether the comment label or the input field is visible and whether the save
 * action appears. Saving writes the note to the local account-note database and finishes with
 * RESULT_OK, which the notes list treats as a signal to sync.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.AccountNote;
import com.talrorel.orderEntry.sidWainer.util.AccountNoteDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

public class AccountNoteDetail extends TrackedActivity {

	private EditText noteInput;
	private TextView customerId;
	private TextView customerName;
	private TextView commentTextView;
	private MyPreferences myPre;
	private AccountNoteDb accountNoteDb;

	private String company;
	private String customer;
	private String customerNameString;
	private String comment;
	/**
	 * A missing "editMode" extra reads as false, so the screen opens read-only.
	 */
	private boolean editMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For the POS app type, the screen is shown as a popup anchored to the right edge.
		if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS")) {
			S2kUtility.showAsPopup(this, Gravity.RIGHT);
		}

		setContentView(R.layout.account_note_detail);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Account Notes Detail");
		Bundle extras = getIntent().getExtras();
		company = extras.getString("company");
		customer = extras.getString("customer");
		customerNameString = extras.getString("customerName");
		editMode = extras.getBoolean("editMode");
		// Defaults to an empty string when the caller leaves it out, as the list screen does in
		// edit mode.
		comment = extras.getString("comment", "");

		myPre = new MyPreferences(getBaseContext());
		openDatabases();
		viewSetup();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabases();
	}

	private void openDatabases() {
		accountNoteDb = new AccountNoteDb(getBaseContext());
		accountNoteDb.open();
	}

	private void closeDatabases() {
		if (null != accountNoteDb) {
			accountNoteDb.close();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.account_note_detail, menu);
		// Read-only mode hides the save action, so addAccountNote can only run while noteInput is
		// visible.
		if(!editMode){
			menu.findItem(R.id.saveButton).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		// Up finishes without setting a result, so the caller receives RESULT_CANCELED and does
		// not sync.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		if (id == R.id.saveButton) {
			addAccountNote();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void viewSetup() {
		noteInput = (EditText) findViewById(R.id.accountNoteInput);
		customerId = (TextView) findViewById(R.id.accountId);
		customerName = (TextView) findViewById(R.id.customerName);
		customerId.setText(customer);
		customerName.setText(customerNameString);
		commentTextView = (TextView) findViewById(R.id.comment);
		if(editMode){
			commentTextView.setVisibility(View.GONE);
			noteInput.setVisibility(View.VISIBLE);
		}else{
			commentTextView.setVisibility(View.VISIBLE);
			noteInput.setVisibility(View.GONE);
			commentTextView.setText(comment);
		}
	}

	private void addAccountNote() {
		// Input that is empty or only whitespace shows a dialog and keeps the screen open.
		if (noteInput.getText().toString().trim().isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AccountNoteDetail.this);
			builder.setMessage("Please enter your note").setPositiveButton("Ok", null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			AccountNote accountNote = new AccountNote();
			accountNote.setComment(noteInput.getText().toString().trim());
			accountNote.setCompany(company);
			accountNote.setCustomer(customer);
			// Date and time are stored as separate compact strings. For example, a note saved at
			// 2:30:05 PM gets the time "143005".
			accountNote.setDate(S2kUtility.getDateWithFormat("yyyyMMdd"));
			accountNote.setTime(S2kUtility.getDateWithFormat("HHmmss"));
			// Every new note gets status "A", record type "CS" and the user id stored in
			// preferences.
			accountNote.setStatus("A");
			accountNote.setUser(myPre.getUserId());
			accountNote.setRecordType("CS");
			accountNoteDb.insertAccountNote(accountNote);
			noteInput.setText("");
			Intent intent = new Intent();
			// The result intent carries no extras; only the result code matters to the caller.
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
