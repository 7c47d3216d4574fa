/*
 * Creates an account from Home and checks how it appears before and after a sync with a local ERP
 * server. The form helper fills every field and takes the phone number as a parameter. With a
 * phone, the saved form's result goes back to Home, which opens the accounts list. There the
 * account is first listed under @NEW001, then the services send it, and it is found under 1005
 * with an empty sales summary. With an empty phone, the form stays open, shows an alert, and
 * nothing is stored or sent.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.LastInvDateInfo;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import erp.ErpServer;

/** A new account from Home: stored on the device and sent to the server; not without a required field. */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/**
	 * Clicks Home's create-account button and fills the form. It does not save, so each test
	 * decides when and whether to press save.
	 */
	private static CreateAccount form(Home home, String phone) throws Exception {
		home.findViewById(R.id.createAccountBtn).performClick();
		CreateAccount form = Host.<CreateAccount>startNext().get();
		((EditText) form.findViewById(R.id.name)).setText("Lakeside Bistro");
		((EditText) form.findViewById(R.id.addr1)).setText("5 Shore Dr");
		((EditText) form.findViewById(R.id.city)).setText("Springfield");
		((EditText) form.findViewById(R.id.zipcodeEditText)).setText("62704");
		((EditText) form.findViewById(R.id.phoneNo)).setText(phone);
		((EditText) form.findViewById(R.id.email)).setText("chef@lakeside.example");
		return form;
	}

	/** The account's row on the accounts screen, with no last invoice yet; its account information's name. */
	private static String listedAndInformation(StoreSelection accounts, String customer) throws Exception {
		ListView list = (ListView) accounts.findViewById(R.id.accountList);
		View row = Ordering.row(list, Ordering.accountRow(list, customer, ""));
		assertEquals("", Ordering.text(row, R.id.lastInvDate));
		row.findViewById(R.id.moreOptionBtn).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.accountInfo, 0);
		return Ordering.text(Host.<AccountInformation>startNext().get(), R.id.bname);
	}

	@Test
	public void newAccountOpensAndIsListedBeforeAndAfterTheSync() throws Exception {
		Home home = Host.home();
		CreateAccount form = form(home, "217-555-0123");
		shadowOf(form).clickMenuItem(R.id.saveButton);
		assertTrue(form.isFinishing());

		// Home opens the accounts, which open the new account (its order options open once the sync brings its delivery dates).
		shadowOf(home).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		StoreSelection accounts = Host.<StoreSelection>startNext().get();
		// The new account's row is looked up by the document id kept in preferences.
		assertEquals("Lakeside Bistro", Host.value("Account", "sname", "_id=?", new MyPreferences(accounts).getAccountDocid()));
		((Switch) accounts.findViewById(R.id.showTodayAccount)).setChecked(true);
		// Before the sync, the account is listed under the customer number @NEW001.
		assertEquals("Lakeside Bistro", listedAndInformation(accounts, "@NEW001"));

		// Running the services sends the new account to the server and brings back the server's
		// answer.
		Host.runServices();
		JsonObject sent = erp.data().getAsJsonArray("newAccounts").get(0).getAsJsonObject();
		assertEquals("@NEW001", sent.get("tempCustomer").getAsString());
		// The server's accounts list holds the stored account at index 6, carrying the phone typed
		// into the form.
		JsonObject stored = erp.data().getAsJsonArray("accountsList").get(6).getAsJsonObject();
		assertEquals("217-555-0123", stored.get("phone").getAsString());
		// The account comes back with a sales summary (none yet) that the accounts list reads.
		String lastInvoice = Host.value("Account", "lastInvoiceDate", "customer=?", sent.get("customer").getAsString());
		// LastInvDateInfo parses the stored lastInvoiceDate. A new account yields sales of 0.
		assertEquals(Double.valueOf(0), new LastInvDateInfo(lastInvoice).getSales());
		// The server's answer replaces only the created account's temporary row.
		assertEquals(1, Host.count("Account", "customer='1001' and shipto=''"));
		((SearchView) accounts.findViewById(R.id.search)).setQuery("Lakeside", false);
		// After the sync, the account is found by searching "Lakeside" under the customer number
		// 1005.
		assertEquals("Lakeside Bistro", listedAndInformation(accounts, "1005"));
		assertTrue(Ordering.pick(accounts, "1005", "").get() instanceof DepartmentSelection);
	}

	@Test
	public void emptyPhoneIsRefused() throws Exception {
		CreateAccount form = form(Host.home(), "");
		shadowOf(form).clickMenuItem(R.id.saveButton);
		Host.runServices();

		// Saving shows an alert with this message and leaves the form open.
		assertEquals("Phone is required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
		assertEquals(0, Host.count("Account", "sname='Lakeside Bistro'"));
		// No Account row named Lakeside Bistro is stored, and the server's newAccounts list stays
		// empty.
		assertTrue(erp.data().getAsJsonArray("newAccounts").isEmpty());
	}
}
