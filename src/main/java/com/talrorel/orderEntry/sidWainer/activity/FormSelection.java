/*
 * Lists the forms returned by FormHeaderDb.getForms in a ListView and greets the user by the name
 * kept in MyPreferences. The header database is opened in onCreate before the list is built, and
 * it is closed in onDestroy after the adapter's cursor. Tapping a row copies that form's ID,
 * revision and description into MyPreferences, opens SurveyForm for a result with a linkToAccount
 * flag, and records whether a signature is required. When SurveyForm ends with RESULT_OK, this
 * screen passes that result to its own caller and closes.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.FormHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;

public class FormSelection extends BaseActivity {
	private MyPreferences myPreferences;
	private TextView welcomeText;
	private ListView formList;
	private FormHeaderDb formHeaderDb;
	/**
	 * Created only when getForms returns a cursor and stays null otherwise, which is why onDestroy
	 * checks it before closing its cursor.
	 */
	private MyCursorAdapter formAdapter;

	/**
	 * Request code for SurveyForm; onActivityResult reacts only to results carrying it.
	 */
	private static final int SURVEY_FORM = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_selection);
		// The portrait_only boolean resource decides, per device configuration, whether the screen
		// is locked to portrait.
		boolean isPortrait = getResources().getBoolean(R.bool.portrait_only);
		if (isPortrait) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		myPreferences = new MyPreferences(this);
		// Order matters: the database must be open before displayFormList queries it, and
		// viewSetup must have found formList before an adapter is attached to it.
		openDatabases();
		viewSetup();
		displayFormList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the database that produced it.
		if (formAdapter != null && formAdapter.getCursor() != null) formAdapter.getCursor().close();
		closeDatabases();
	}

	private void openDatabases() {
		formHeaderDb = new FormHeaderDb(getBaseContext());
		formHeaderDb.open();
	}
	
	private void closeDatabases() {
		if (formHeaderDb != null) formHeaderDb.close();
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu without adding any items to it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
        	finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	public void onClick(View view) {
	}

	private void viewSetup() {
		welcomeText = (TextView) findViewById(R.id.welcome);
		formList = (ListView) findViewById(R.id.formList);
		welcomeText.setText("Welcome, "+myPreferences.getName());
	}
	
	private void displayFormList() {
		Cursor cursor;
		cursor = formHeaderDb.getForms();
		if (cursor != null) {
			// Only the description column is bound automatically, to selectOption; the form ID and
			// revision text is filled in by MyCursorAdapter.getView.
			String[] from = { "description" };
			
			int[] to = { R.id.selectOption};

		    formAdapter = new MyCursorAdapter(this,
					R.layout.form_selection_row, cursor, from,
					to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			formList.setAdapter(formAdapter);
			formList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item at a position is the adapter's cursor moved to that row, so every
					// column read below belongs to the tapped form.
					Cursor cur = (Cursor) formList.getItemAtPosition(position);
					String linkToAccount = cur.getString(cur.getColumnIndexOrThrow("linkToAccount"));
					String formID = cur.getString(cur.getColumnIndexOrThrow("formID"));
					int revision = cur.getInt(cur.getColumnIndexOrThrow("revision"));
					String formDesc = cur.getString(cur.getColumnIndexOrThrow("description"));
					String signRequired = cur.getString(cur.getColumnIndexOrThrow("signRequired"));
					myPreferences.setFormId(formID);
					myPreferences.setRevisionId(revision);
					myPreferences.setFormDesc(formDesc);
					// A value of "Y" after trimming, in either case, means the form is tied to an
					// account; any other text passes false.
					if (linkToAccount.trim().equalsIgnoreCase("Y")) {
						goToFormSection(true);
					}
					else 
						goToFormSection(false);
					
					// This preference is written after SurveyForm has been requested, not before.
					if (signRequired.trim().equalsIgnoreCase("Y")) {
						myPreferences.setRequireSignautre(true);
					}
					else {
						myPreferences.setRequireSignautre(false);
					}

				}
			});
		}
	}
	
	private void goToFormSection(boolean linkToAccount) {
		Intent formSection = new Intent(FormSelection.this, SurveyForm.class);
		Bundle b = new Bundle();
		b.putBoolean("linkToAccount", linkToAccount);
		formSection.putExtras(b);
		// SurveyForm's result comes back through onActivityResult under SURVEY_FORM.
		startActivityForResult(formSection, SURVEY_FORM);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SURVEY_FORM &&
			resultCode == Activity.RESULT_OK) {
			// Forwards RESULT_OK to whichever activity started this one, so both screens close
			// together; a cancelled or other result leaves this list open.
			setResult(resultCode);
			finish();
		}
    }
	
	private class MyCursorAdapter extends SimpleCursorAdapter {
		
		public MyCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			// The history icon is hidden on every row of this list.
			ImageView historyIcon = (ImageView) row.findViewById(R.id.historyRecord);
			historyIcon.setVisibility(View.INVISIBLE);
					
			Cursor cursor = (Cursor) formList.getItemAtPosition(position);
			TextView revision = (TextView) row
					.findViewById(R.id.revision);
			String revNo = cursor.getString(cursor.getColumnIndexOrThrow("revision"));
			String formId = cursor.getString(cursor.getColumnIndexOrThrow("formID"));
			// Shows the form ID and revision joined by a dash: form "F10" at revision 3 displays
			// "F10-3".
			revision.setText(formId+"-"+revNo);
			
			// set tag
			row.setTag(Integer.valueOf(position));
			
			// change row color for odd/even rows
			if (position % 2 == 0) {
				// Positions 0, 2, 4 and so on get rgb(247, 248, 253), and positions 1, 3, 5 and so
				// on get white, which gives striped rows.
				row.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				row.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			return row;
		}		
	}
}
