/*
 * Lists completed forms from CompletedFormHeaderDb and lets the user reopen one. Each row binds
 * its reference column through SimpleCursorAdapter, then looks up the form header by cart id for
 * the customer name and address. It also turns the cart id and the sync date into readable dates.
 * Tapping a row stores the form id, revision and description in MyPreferences and starts
 * SurveyForm with the cart id in history mode. The action bar can sync completed forms, rebuild
 * the list or go back, and onDestroy closes the current cursor and both databases.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.CompletedFormHeader;
import com.talrorel.orderEntry.sidWainer.util.CompletedFormHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.FormHeaderDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

public class FormHistory extends BaseActivity {
    private final static String LOG_TAG = "FormHistory";

    // To track the request when passing onto next activity
    private final static int FORM_HISTORY_DETAIL = 1;

    private ListView formHistoryList;
    private TextView emptyText;

    private MyCursorAdapter historyCursorAdapter;
    private CompletedFormHeaderDb completedFormHeaderDb;
    private FormHeaderDb formHeaderDb;
    private MyPreferences myPre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.form_history);

        // The lock comes from a boolean resource, so only configurations that set portrait_only
        // are held in portrait.
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);

        formHistoryList = (ListView) findViewById(R.id.historyList);
        emptyText = (TextView) findViewById(R.id.emptyListElem);

        myPre = new MyPreferences(this);

        openDatabases();
        displayHistoryList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter holds the last cursor created by displayHistoryList, so it is closed here
        // before the databases it came from.
        if (historyCursorAdapter != null && historyCursorAdapter.getCursor() != null) {
            historyCursorAdapter.getCursor().close();
        }
        closeDatabases();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.form_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.syncForms) {
            S2kUtility.syncCompletedForms(this, myPre.getServiceUrl(), myPre.getSessionId());
            return true;
        } else if (id == R.id.refresh) {
            // Refresh rebuilds the adapter with a fresh cursor but does not return true, so the
            // superclass handler still receives the item.
            displayHistoryList();
        } else if (id == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Open database
    private void openDatabases() {
        completedFormHeaderDb = new CompletedFormHeaderDb(getBaseContext());
        completedFormHeaderDb.open();

        formHeaderDb = new FormHeaderDb(getBaseContext());
        formHeaderDb.open();
    }

    // Close database
    private void closeDatabases() {
        if (completedFormHeaderDb != null) completedFormHeaderDb.close();
        if (formHeaderDb != null)formHeaderDb.close();
    }

    public void displayHistoryList() {
        // A null cursor leaves the current adapter and click listener as they were.
        Cursor c = completedFormHeaderDb.getFormHistoryList();
        if (c != null) {
            String[] from = {"reference"};
            int[] to = {R.id.ref};
            // The old cursor is set aside and closed only after the new adapter is attached, so
            // the list never reads from a closed cursor in between.
            Cursor oldCursor = historyCursorAdapter != null ? historyCursorAdapter.getCursor() : null;
            historyCursorAdapter = new MyCursorAdapter(this, R.layout.form_history_row, c, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            formHistoryList.setAdapter(historyCursorAdapter);
            if (oldCursor != null) oldCursor.close();

            // emptyText is shown in place of the list when the cursor has no rows.
            formHistoryList.setEmptyView(emptyText);

            formHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                    Log.v(LOG_TAG, String.valueOf(position));

                    // getItemAtPosition returns the adapter's cursor moved to the tapped row, so
                    // the columns below are read from that row.
                    Cursor c = ((Cursor) formHistoryList.getItemAtPosition(position));

                    String cartId = c.getString(c.getColumnIndexOrThrow("cartId"));
                    // The flag is true only for "Y" after trimming and ignoring case, so " y "
                    // counts and any other value gives false.
                    boolean linkToAccount = c.getString(c.getColumnIndexOrThrow("linkToAccount")).trim().equalsIgnoreCase("Y");
                    String formId = c.getString(c.getColumnIndexOrThrow("formId"));
                    int rev = c.getInt(c.getColumnIndexOrThrow("revisionId"));

                    // The description comes from FormHeaderDb and is looked up by both form id and
                    // revision.
                    String formDesc =  formHeaderDb.getFormDescription(formId, rev);

                    // Form id, revision and description are passed through MyPreferences rather
                    // than the intent, so SurveyForm's extras carry only the cart id and the two
                    // flags.
                    myPre.setFormId(formId);
                    myPre.setRevisionId(rev);
                    myPre.setFormDesc(formDesc);

                    Bundle extras = new Bundle();
                    extras.putBoolean("linkToAccount", linkToAccount);
                    extras.putBoolean("fromHistory", true);
                    extras.putString("cartId", cartId);

                    Intent i = new Intent(FormHistory.this, SurveyForm.class);
                    i.putExtras(extras);

                    startActivityForResult(i, FORM_HISTORY_DETAIL);

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }
    }

    /**
     * SimpleCursorAdapter fills only the reference column from the "from"/"to" arrays; the rest of
     * each row is filled in getView below.
     */
    private class MyCursorAdapter extends SimpleCursorAdapter {

        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {

            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            // Read through the ListView, which moves the adapter's shared cursor to this row, so
            // every column read below belongs to the row being bound.
            Cursor c = ((Cursor) formHistoryList.getItemAtPosition(position));

            TextView bid = (TextView) row.findViewById(R.id.bid);
            TextView bname = (TextView) row.findViewById(R.id.bname);
            TextView baddr1 = (TextView) row.findViewById(R.id.baddr1);
            TextView baddr2 = (TextView) row.findViewById(R.id.baddr2);
            TextView baddr3 = (TextView) row.findViewById(R.id.baddr3);
            TextView bcity = (TextView) row.findViewById(R.id.bcity);
            TextView bstate = (TextView) row.findViewById(R.id.bstate);
            TextView bzip = (TextView) row.findViewById(R.id.bzip);
            TextView bcountry = (TextView) row.findViewById(R.id.bcountry);

            String cartId = c.getString(c.getColumnIndexOrThrow("cartId"));

            CompletedFormHeader completedFormHeader = new CompletedFormHeader();
            // A header lookup by cart id runs for every bound row and supplies the customer id,
            // name, three address lines, city, state, zip and country.
            completedFormHeader = completedFormHeaderDb.getCompletedFormHeaderInfo(cartId);

            bid.setText(completedFormHeader.getCustomer());
            bname.setText(completedFormHeader.getCname());
            baddr1.setText(completedFormHeader.getCaddress1());
            baddr2.setText(completedFormHeader.getCaddress2());
            baddr3.setText(completedFormHeader.getCaddress3());
            bcity.setText(completedFormHeader.getCcity());
            bstate.setText(completedFormHeader.getCstate());
            bzip.setText(completedFormHeader.getCzip());
            bcountry.setText(completedFormHeader.getCcountry());

            TextView submitDate = (TextView) row.findViewById(R.id.submitDate);
            TextView syncDate = (TextView) row.findViewById(R.id.syncDate);

            String cartIdD = c.getString(c.getColumnIndexOrThrow("cartId"));
            String syncDateD = c.getString(c.getColumnIndexOrThrow("syncDate"));

            // The cart id doubles as the submit timestamp: it is parsed with the pattern
            // "yyyyMMdd.HH:mm:ss.SSSZ" and shown as weekday, month, day, year and 12-hour time.
            submitDate.setText(S2kUtility.convertDateWithFormat(cartIdD, "yyyyMMdd.HH:mm:ss.SSSZ", "EEEE, MMM d, yyyy hh:mm aaa"));
            // A blank sync date is shown as "NEVER"; any other value is parsed with the same
            // pattern as the cart id.
            if (syncDateD.trim().isEmpty())
                syncDate.setText("NEVER");
            else
                syncDate.setText(S2kUtility.convertDateWithFormat(syncDateD, "yyyyMMdd.HH:mm:ss.SSSZ", "EEEE, MMM d, yyyy hh:mm aaa"));

            // Rows alternate by position: even positions get the light tint and odd ones stay
            // white.
            if ((position % 2) == 0) {
                row.setBackgroundColor(Color.rgb(247, 248, 253));
            } else {
                row.setBackgroundColor(Color.rgb(255, 255, 255));
            }

            return row;
        }
    }
}
