package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.LastInvDateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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

	private static CreateAccount form(String phone) throws Exception {
		Home home = Host.home();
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

	@Test
	public void newAccountIsStoredAndSentToTheServer() throws Exception {
		CreateAccount form = form("217-555-0123");
		shadowOf(form).clickMenuItem(R.id.saveButton);

		assertTrue(form.isFinishing());
		assertEquals("@NEW001", Host.value("Account", "customer", "sname='Lakeside Bistro'"));
		assertEquals("Lakeside Bistro", Host.value("Account", "cname", "customer='@NEW001'"));
		Host.runServices();
		JsonObject sent = erp.data().getAsJsonArray("newAccounts").get(0).getAsJsonObject();
		assertEquals("@NEW001", sent.get("tempCustomer").getAsString());
		JsonObject stored = erp.data().getAsJsonArray("accountsList").get(6).getAsJsonObject();
		assertEquals("Lakeside Bistro", stored.get("cname").getAsString());
		assertEquals("217-555-0123", stored.get("phone").getAsString());
		// The account comes back with a sales summary (none yet) that the accounts list reads.
		String lastInvoice = Host.value("Account", "lastInvoiceDate", "customer=?", sent.get("customer").getAsString());
		assertEquals(Double.valueOf(0), new LastInvDateInfo(lastInvoice).getSales());
		// The server's answer removes only the created account's temporary row.
		assertEquals(1, Host.count("Account", "customer='1001' and shipto=''"));
	}

	@Test
	public void emptyPhoneIsRefused() throws Exception {
		CreateAccount form = form("");
		shadowOf(form).clickMenuItem(R.id.saveButton);
		Host.runServices();

		assertEquals("Phone is required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(form.isFinishing());
		assertEquals(0, Host.count("Account", "sname='Lakeside Bistro'"));
		assertTrue(erp.data().getAsJsonArray("newAccounts").isEmpty());
	}
}
