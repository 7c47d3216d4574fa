/*
 * Screen for editing the current account's ship-to override address or its bill-to override
 * address, chosen by the "type" intent extra. onCreate opens the account, state, country and
 * order-detail databases, loads the account, shows the phone, email, tax id and GPS fields only
 * for bill-to, and fills the state and country spinners from cursors. onResume reloads the account
 * and fills the fields from any saved override. Saving checks the required fields, copies field
 * text and spinner codes into the Account in updateAddress, writes it through AccountDb and
 * finishes with RESULT_OK. Reset blanks the override, and onDestroy releases the adapter cursors
 * and every opened database.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.Gravity;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.CountryDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.StateDb;

/**
 * Implements OnKeyListener so that pressing Enter in the last visible field (email for bill-to,
 * zipcode for ship-to) triggers the same save path as the menu's save item.
 */
public class ShiptoAddressEdit extends TrackedActivity implements View.OnKeyListener {
    private static final String LOG_TAG = "AddressEdit";
    private AccountDb mDb;
    private EditText name, addr_1, addr_2, addr_3, city, zipcode, phone, email;
    private Spinner stateList, countryList;
    private MyPreferences myPreferences;
    /**
     * True only when editing ship-to and the copyShiptoEdit string resource equals "True",
     * ignoring case. onCreate then prefills the fields with the account's default ship-to address.
     */
    private boolean copyShiptoEdit;
    private StateDb stateDb;
    private CountryDb countryDb;
    private OrderDetailDb orderDetailDb;
    /**
     * Read from the "mandatoryAccountCreation" extra, defaulting to false. When true,
     * onCreateOptionsMenu hides the reset item, so the override cannot be blanked from this
     * screen.
     */
    private boolean mandatoryAcctCreation = false;
    private Account account = null;
    private EditText taxId;
    /**
     * Compared ignoring case with "shipTo" and "billTo". updateAddress and resetAddress treat
     * every value other than "shipTo" as bill-to, while onCreate and onResume test "billTo"
     * explicitly.
     */
    private String type;
    private EditText longitudeInput;
    private EditText latitudeInput;
    private BilltoFragment billtoFragment;
    private ShiptoFragment shiptoFragment;
    private TextView taxIdText;
    private RelativeLayout gpsLocationLayout;
    /**
     * Each adapter stays null when its table returns no rows for the company. updateAddress then
     * stores an empty state or country code.
     */
    private SimpleCursorAdapter stateAdapter, countryAdapter;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // For the POS app type the activity is shown as a popup anchored bottom-right. This is
        // done before setContentView.
        if (S2kUtility.getAppType(getBaseContext()).equalsIgnoreCase("POS"))
            S2kUtility.showAsPopup(this, Gravity.BOTTOM | Gravity.RIGHT);

        setContentView(R.layout.shiptoaddress_edit);
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        final Bundle extras = getIntent().getExtras();

        // The launching intent must carry extras with a "type" string, because both are
        // dereferenced here without a check.
        type = extras.getString("type");
        if (type.equalsIgnoreCase("shipTo")) {
            getActionBar().setTitle(R.string.shiptoaddress_edit_title);
            if (getResources().getString(R.string.copyShiptoEdit)
                    .equalsIgnoreCase("True"))
                copyShiptoEdit = true;
            else
                copyShiptoEdit = false;
        } else {
            getActionBar().setTitle("Edit Billing Address");
            copyShiptoEdit = false;
        }

        mandatoryAcctCreation = extras.getBoolean("mandatoryAccountCreation", false);

        openDatabase();
        myPreferences = new MyPreferences(this);
        // Loaded before the views are bound because displayBillto, displayShipto and
        // displayDefaultShiptoAddress below read from it.
        account = S2kUtility.getAccount(this, mDb);

        name = (EditText) findViewById(R.id.overrideName);
        addr_1 = (EditText) findViewById(R.id.overrideAddress1);
        addr_2 = (EditText) findViewById(R.id.overrideAddress2);
        addr_3 = (EditText) findViewById(R.id.overrideAddress3);
        city = (EditText) findViewById(R.id.overrideCity);
        zipcode = (EditText) findViewById(R.id.zipcodeEditText);
        stateList = (Spinner) findViewById(R.id.stateSpinner);
        countryList = (Spinner) findViewById(R.id.countrySpinner);

        TextView phoneText, emailText;

        phoneText = (TextView) findViewById(R.id.phoneNoText);
        phone = (EditText) findViewById(R.id.phoneNo);

        emailText = (TextView) findViewById(R.id.emailText);
        email = (EditText) findViewById(R.id.email);

        // Phone, email, tax id and GPS controls start hidden and are made visible only in the
        // bill-to branch below, so ship-to editing never shows them.
        phone.setVisibility(View.GONE);
        phoneText.setVisibility(View.GONE);
        emailText.setVisibility(View.GONE);
        email.setVisibility(View.GONE);

        taxIdText = (TextView) findViewById(R.id.taxIdText);
        taxId = (EditText) findViewById(R.id.taxId);
        taxId.setVisibility(View.GONE);
        taxIdText.setVisibility(View.GONE);

        gpsLocationLayout = (RelativeLayout) findViewById(R.id.gpsLayout);
        gpsLocationLayout.setVisibility(View.GONE);

        latitudeInput = (EditText) findViewById(R.id.latitude);
        longitudeInput = (EditText) findViewById(R.id.longitude);

        if (type.equalsIgnoreCase("billTo")) {
            phone.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);
            emailText.setVisibility(View.VISIBLE);
            email.setVisibility(View.VISIBLE);
            taxId.setVisibility(View.VISIBLE);
            taxIdText.setVisibility(View.VISIBLE);
            gpsLocationLayout.setVisibility(View.VISIBLE);

            // The coordinates are seeded from the GPS provider's last fix. When the provider has
            // none, the location stored in preferences is used instead.
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            Location lastKnownGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (lastKnownGpsLocation == null) {
                lastKnownGpsLocation = myPreferences.getLastGPSLocation();
            }

            latitudeInput.setText(String.valueOf(lastKnownGpsLocation.getLatitude()));

            longitudeInput.setText(String.valueOf(lastKnownGpsLocation.getLongitude()));
        }

        ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
        // Scrolls the form to its bottom on entry.
        sv.fullScroll(ScrollView.FOCUS_DOWN);

        // The key listener goes on whichever field is last on screen for this type, so Enter there
        // submits the form.
        if (type.equalsIgnoreCase("billTo"))
            email.setOnKeyListener(this);
        else
            zipcode.setOnKeyListener(this);

        // The fragments are filled before the spinners, and displayDefaultShiptoAddress runs only
        // after displayState and displayCountry, because its getIndex lookups need the spinner
        // adapters to exist.
        displayBillto();
        displayShipto();
        displayState();
        displayCountry();

        if (copyShiptoEdit)
            displayDefaultShiptoAddress();
    }

    /**
     * Click handler for buttons. Only the reset button is handled: it reloads latitude and
     * longitude from the GPS provider's last fix, falling back to the stored preference location
     * as onCreate does.
     */
    public void checkButtonClick(View v) {

        switch (v.getId()) {
            case R.id.resetBtn:
                latitudeInput.setText("");
                longitudeInput.setText("");

                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (lastKnownLocation == null) {
                    lastKnownLocation = myPreferences.getLastGPSLocation();
                }

                latitudeInput.setText(String.valueOf(lastKnownLocation.getLatitude()));

                longitudeInput.setText(String.valueOf(lastKnownLocation.getLongitude()));
                break;
        }
    }

    /**
     * Copies the screen into the Account and persists it, returning whether the write succeeded.
     * For ship-to the override fields are written with AccountDb.updateAddress and the result is
     * returned at once. For bill-to the bill-to override is written first; if the ship-to override
     * name is empty, the bill-to values are also copied into the ship-to override and written. The
     * method returns the AND of both writes. Example: bill-to write true and ship-to write false
     * gives false, and saveBtnClick then shows the failure dialog.
     */
    public boolean updateAddress() {
        Boolean addrUpdate = false;
        Boolean billToAddrUpdate = false;
        // getItem on a cursor adapter returns the cursor positioned at the selected row, from
        // which the "code" column is read for the stored state or country.
        Cursor stateCursor = stateAdapter == null ? null : (Cursor) stateAdapter.getItem(stateList.getSelectedItemPosition());
        Cursor countryCursor = countryAdapter == null ? null : (Cursor) countryAdapter.getItem(countryList.getSelectedItemPosition());

        if (type.equalsIgnoreCase("shipTo")) {
            // The name is stored untrimmed, while every other field is trimmed.
            account.setOverrideName(name.getText().toString());
            account.setOverrideAddr1(addr_1.getText().toString().trim());
            account.setOverrideAddr2(addr_2.getText().toString().trim());
            account.setOverrideAddr3(addr_3.getText().toString().trim());
            account.setOverrideCity(city.getText().toString().trim());
            account.setOverrideZipcode(zipcode.getText().toString().trim());
            account.setOverrideState(stateCursor == null ? "" : stateCursor.getString(stateCursor.getColumnIndexOrThrow("code")));
            account.setOverrideCountry(countryCursor == null ? "" : countryCursor.getString(countryCursor.getColumnIndexOrThrow("code")));

            addrUpdate = mDb.updateAddress(account);
            // After a ship-to change the stored tax amount is cleared to an empty string.
            myPreferences.setTaxAmount("");
            return addrUpdate;
        } else {
            account.setoBillToName(name.getText().toString());
            account.setoBillToAddr1(addr_1.getText().toString().trim());
            account.setoBillToAddr2(addr_2.getText().toString().trim());
            account.setoBillToAddr3(addr_3.getText().toString().trim());
            account.setoBillToCity(city.getText().toString().trim());
            account.setoBillToZipcode(zipcode.getText().toString().trim());
            account.setoBillToPhone(phone.getText().toString().trim());
            account.setoBillToEmail(email.getText().toString().trim());
            account.setoBillToTaxId(taxId.getText().toString().trim());
            account.setoBillToState(stateCursor == null ? "" : stateCursor.getString(stateCursor.getColumnIndexOrThrow("code")));
            account.setoBillToCountry(countryCursor == null ? "" : countryCursor.getString(countryCursor.getColumnIndexOrThrow("code")));
            account.setoBillToLatitude(latitudeInput.getText().toString().trim());
            account.setoBillToLongitude(longitudeInput.getText().toString().trim());

            billToAddrUpdate = mDb.updateBillToAddress(account);

            // Tested with isEmpty and no trim, so a name made only of spaces counts as an existing
            // ship-to override and is not overwritten.
            if (account.getOverrideName().isEmpty()) {
                ShipToAddressChangedFromOverideBillTo(account);
                addrUpdate = mDb.updateAddress(account);
            } else
                addrUpdate = true;
        }

        return billToAddrUpdate && addrUpdate;
    }

    /**
     * Mirrors the bill-to override into the ship-to override on the same Account object. Only
     * name, three address lines, city, state, zipcode and country are copied. Phone, email, tax id
     * and coordinates have no ship-to counterpart here.
     */
    private void ShipToAddressChangedFromOverideBillTo(Account acct) {
        acct.setOverrideName(acct.getoBillToName());
        acct.setOverrideAddr1(acct.getoBillToAddr1());
        acct.setOverrideAddr2(acct.getoBillToAddr2());
        acct.setOverrideAddr3(acct.getoBillToAddr3());
        acct.setOverrideCity(acct.getoBillToCity());
        acct.setOverrideState(acct.getoBillToState());
        acct.setOverrideZipcode(acct.getoBillToZipcode());
        acct.setOverrideCountry(acct.getoBillToCountry());
    }

    /**
     * Blanks the text fields and writes the emptied override for the current type, returning the
     * database result. The ship-to values are read back from the just-cleared fields, so all are
     * empty strings. The bill-to branch stores an empty tax id directly and leaves the account's
     * latitude and longitude unchanged. Unlike updateAddress, the bill-to branch does not touch
     * the ship-to override.
     */
    public boolean resetAddress() {
        Boolean addrUpdate = false;

        name.setText("");
        addr_1.setText("");
        addr_2.setText("");
        addr_3.setText("");
        city.setText("");
        zipcode.setText("");
        phone.setText("");
        email.setText("");

        if (type.equalsIgnoreCase("shipTo")) {
            account.setOverrideName(name.getText().toString());
            account.setOverrideAddr1(addr_1.getText().toString());
            account.setOverrideAddr2(addr_2.getText().toString());
            account.setOverrideAddr3(addr_3.getText().toString());
            account.setOverrideCity(city.getText().toString());
            account.setOverrideZipcode(zipcode.getText().toString());
            account.setOverrideState("");
            account.setOverrideCountry("");

            addrUpdate = mDb.updateAddress(account);
            myPreferences.setTaxAmount("");
        } else {
            account.setoBillToName(name.getText().toString());
            account.setoBillToAddr1(addr_1.getText().toString());
            account.setoBillToAddr2(addr_2.getText().toString());
            account.setoBillToAddr3(addr_3.getText().toString());
            account.setoBillToCity(city.getText().toString());
            account.setoBillToPhone(phone.getText().toString());
            account.setoBillToEmail(email.getText().toString());
            account.setoBillToZipcode(zipcode.getText().toString());
            account.setoBillToState("");
            account.setoBillToCountry("");
            account.setoBillToTaxId("");

            addrUpdate = mDb.updateBillToAddress(account);
        }

        return addrUpdate;
    }

    /**
     * The menu supplies the save and reset items handled in onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shiptoaddress_edit, menu);

        if (mandatoryAcctCreation)
            menu.findItem(R.id.resetButton).setVisible(false);

        return true;
    }

    /**
     * Save and reset both call S2kUtility.setAccount before acting. Up-navigation finishes without
     * saving. A successful reset also finishes without calling setResult, so the caller receives
     * the default RESULT_CANCELED. Only a successful save returns RESULT_OK.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean addrUpdate = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (id == R.id.saveButton) {
            S2kUtility.setAccount(this);
            saveBtnClick();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.resetButton) {
            S2kUtility.setAccount(this);
            addrUpdate = resetAddress();

            if (addrUpdate)
                finish();
            else {
                builder.setMessage("Address reset failed, please try it again")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveBtnClick() {
        StringBuilder requiredFields = new StringBuilder();
        boolean addrUpdate;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if (name.getText().toString().trim().isEmpty()) {
            requiredFields.append("Name");
            name.requestFocus();
        }

        if (addr_1.getText().toString().trim().isEmpty()) {
            // The first missing field is capitalised and receives focus. Later ones are appended
            // in lower case after a comma. Example: blank name and city gives "Name, city is
            // required." with focus on the name field.
            if (requiredFields.length() == 0) {
                requiredFields.append("Address");
                addr_1.requestFocus();
            } else
                requiredFields.append(", address");
        }

        if (city.getText().toString().trim().isEmpty()) {
            if (requiredFields.length() == 0) {
                requiredFields.append("City");
                city.requestFocus();
            } else
                requiredFields.append(", city");
        }

        if (zipcode.getText().toString().trim().isEmpty()) {
            if (requiredFields.length() == 0) {
                requiredFields.append("Zipcode");
                zipcode.requestFocus();
            } else
                requiredFields.append(", zipcode");
        }

        if (requiredFields.length() != 0) {
            displayMessage(requiredFields);
        } else {
            addrUpdate = updateAddress();

            if (addrUpdate) {
                Log.v(LOG_TAG, "Save address good");

                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                builder.setMessage("Address update failed, please try it again")
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Runs after onCreate and on every return to the screen, reloading the account so changes made
     * elsewhere appear. When a saved override name is present, it fills the fields and replaces
     * the default ship-to prefill from onCreate. It also refreshes the other fragment, passing
     * whether that side's override name is non-empty.
     */
    protected void onResume() {
        boolean overrideNameExisted;
        super.onResume();

        account = S2kUtility.getAccount(this, mDb);

        if (type.equalsIgnoreCase("shipTo")) {
            if (!account.getOverrideName().trim().isEmpty()) {
                displayOverrideInfo();
                overrideNameExisted = !account.getoBillToName().isEmpty();
                billtoFragment.updateAccountInfo(account, overrideNameExisted);
            }
        }

        if (type.equalsIgnoreCase("billTo")) {
            if (!account.getoBillToName().trim().isEmpty()) {
                displayBillToOverrideInfo();

                // The ship-to override name is checked for null here before use, while the ship-to
                // branch above calls trim on it directly.
                if (account.getOverrideName() != null) {
                    overrideNameExisted = !account.getOverrideName()
                            .isEmpty();

                    shiptoFragment.updateAccountInfo(account, overrideNameExisted);
                }
            }
        }
    }

    /**
     * changeCursor(null) makes each adapter close the cursor it holds. This happens before the
     * state and country databases those cursors came from are closed.
     */
    protected void onDestroy() {
        Log.v(LOG_TAG, "onDestory");
        super.onDestroy();

        if (orderDetailDb != null)
            orderDetailDb.close();

        if (stateAdapter != null)
            stateAdapter.changeCursor(null);

        if (countryAdapter != null)
            countryAdapter.changeCursor(null);

        if (stateDb != null)
            stateDb.close();

        if (countryDb != null)
            countryDb.close();

        if (mDb != null)
            mDb.close();
    }

    /**
     * Appends " is required." to the comma-separated list built in saveBtnClick and shows it in a
     * dialog with one OK button.
     */
    private void displayMessage(StringBuilder requiredFields) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(requiredFields.toString() + " is required.")
                .setPositiveButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Binds the bill-to fragment declared in the layout. It hides the fragment's address-change
     * button and hands it the account, the order-detail database, false and the account database.
     * The reference is kept for onResume's updateAccountInfo call.
     */
    private void displayBillto() {
        ImageButton addrSelect;

        FragmentManager fragmentManager = getFragmentManager();
        billtoFragment = (BilltoFragment) fragmentManager
                .findFragmentById(R.id.billtoFragment);
        addrSelect = (ImageButton) billtoFragment.getView().findViewById(R.id.addrChange);
        addrSelect.setVisibility(View.GONE);

        if (billtoFragment != null)
            billtoFragment.setAccountInfo(account, orderDetailDb, false, mDb);
    }

    /**
     * Same as displayBillto for the ship-to fragment, which receives the account, false and the
     * order-detail database.
     */
    private void displayShipto() {
        ImageButton addrSelect;

        FragmentManager fragmentManager = getFragmentManager();
        shiptoFragment = (ShiptoFragment) fragmentManager
                .findFragmentById(R.id.shiptoFragment);
        addrSelect = (ImageButton) shiptoFragment.getView().findViewById(R.id.addrChange);
        addrSelect.setVisibility(View.GONE);

        if (shiptoFragment != null)
            shiptoFragment.setAccountInfo(account, false, orderDetailDb);
    }

    /**
     * Loads the states for the company stored in preferences and shows their "description" column
     * in the spinner. The "code" column is what gets saved. The adapter keeps the cursor open
     * until onDestroy. An empty cursor is closed at once and the adapter stays null.
     */
    private void displayState() {
        Cursor stateCursor = stateDb.getAll(myPreferences.getCompany());
        String[] from;

        if (stateCursor.getCount() > 0) {
            from = new String[]{"description"};
            int[] to = new int[]{android.R.id.text1};

            stateAdapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_spinner_item, stateCursor, from, to,
                    SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            stateAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            stateList.setAdapter(stateAdapter);
        } else
            stateCursor.close();
    }

    /**
     * Same pattern as displayState for countries. An empty result leaves countryAdapter null, so
     * updateAddress saves an empty country code.
     */
    private void displayCountry() {
        Cursor countryCursor = countryDb.getAll(myPreferences.getCompany());
        String[] from;

        if (countryCursor.getCount() > 0) {
            from = new String[]{"description"};
            int[] to = new int[]{android.R.id.text1};

            countryAdapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_spinner_item, countryCursor,
                    from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            countryAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countryList.setAdapter(countryAdapter);
        } else
            countryCursor.close();
    }

    /**
     * Fills the fields from the saved ship-to override and selects the spinner rows whose code
     * matches the stored state and country.
     */
    private void displayOverrideInfo() {

        name.setText(account.getOverrideName());
        addr_1.setText(account.getOverrideAddr1());
        addr_2.setText(account.getOverrideAddr2());
        addr_3.setText(account.getOverrideAddr3());
        city.setText(account.getOverrideCity());
        zipcode.setText(account.getOverrideZipcode());
        stateList.setSelection(getIndex(stateList, account.getOverrideState(),
                stateAdapter, 1));
        countryList.setSelection(getIndex(countryList,
                account.getOverrideCountry(), countryAdapter, 2));
    }

    /**
     * Bill-to counterpart of displayOverrideInfo, which also fills phone, email and tax id.
     * Latitude and longitude are not refilled here and keep the values seeded in onCreate.
     */
    private void displayBillToOverrideInfo() {
        name.setText(account.getoBillToName());
        addr_1.setText(account.getoBillToAddr1());
        addr_2.setText(account.getoBillToAddr2());
        addr_3.setText(account.getoBillToAddr3());
        city.setText(account.getoBillToCity());
        zipcode.setText(account.getoBillToZipcode());
        phone.setText(account.getoBillToPhone());
        email.setText(account.getoBillToEmail());
        taxId.setText(account.getoBillToTaxId());
        stateList.setSelection(getIndex(stateList, account.getoBillToState(),
                stateAdapter, 1));
        countryList.setSelection(getIndex(countryList,
                account.getoBillToCountry(), countryAdapter, 2));
    }

    /**
     * Finds the spinner position whose row "code" equals myString, ignoring case, by moving the
     * selection to each position in turn. It returns the last matching position, or 0 when nothing
     * matches or the spinner has no items. Example: codes AL, CA, NY and myString "ca" returns 1.
     * Both branches read the "code" column, so the column argument does not change the result. The
     * caller's setSelection with the returned index undoes the selection left on the last row.
     */
    private int getIndex(Spinner spinner, String myString, Adapter adapter,
                         int column) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            spinner.setSelection(i);
            Cursor cursor = (Cursor) adapter.getItem(spinner
                    .getSelectedItemPosition());
            String code = "";

            if (column == 1)
                code = cursor.getString(cursor
                        .getColumnIndexOrThrow("code"));
            else
                code = cursor.getString(cursor
                        .getColumnIndexOrThrow("code"));

            if (code.equalsIgnoreCase(myString)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Opens the four databases with the base context. Each is closed in onDestroy, and all must be
     * open before the display methods run in onCreate.
     */
    private void openDatabase() {
        mDb = new AccountDb(getBaseContext());
        mDb.open();

        stateDb = new StateDb(getBaseContext());
        stateDb.open();

        countryDb = new CountryDb(getBaseContext());
        countryDb.open();

        orderDetailDb = new OrderDetailDb(getBaseContext());
        orderDetailDb.open();
    }

    private void displayDefaultShiptoAddress() {
        // Upon shipto addr edit display default shipto addr
        name.setText(account.getSname());
        addr_1.setText(account.getSaddress1());
        addr_2.setText(account.getSaddress2());
        addr_3.setText(account.getSaddress3());
        city.setText(account.getScity());
        zipcode.setText(account.getSzip());
        stateList.setSelection(getIndex(stateList, account.getSstate(),
                stateAdapter, 1));
        countryList.setSelection(getIndex(countryList,
                account.getScountry(), countryAdapter, 2));
    }

    /**
     * Saves when the key code matches the IME search or done constants, or on the down event of
     * Enter, unless Shift is held. Restricting Enter to ACTION_DOWN keeps one press from saving
     * twice. It returns false, so the event still continues to the view's default handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (keyCode == EditorInfo.IME_ACTION_SEARCH
                || keyCode == EditorInfo.IME_ACTION_DONE
                || ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

            if (!event.isShiftPressed()) {
                saveBtnClick();
            }
        }
        return false;
    }
}
