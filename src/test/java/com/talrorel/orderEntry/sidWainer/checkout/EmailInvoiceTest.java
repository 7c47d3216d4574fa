/*
 * Tests EmailInvoice, opened before each test from the inquiry detail of order 500288 of customer
 * 1001 through the Screens helper. A successful send is checked in the server's emails array and
 * in the local Account row. The offline case marks every network disconnected through Robolectric
 * shadows, then checks that the warning shows, no service was queued and nothing reached the
 * server.
 */
package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.EmailInvoice;
import com.talrorel.orderEntry.sidWainer.activity.OrderInquiryDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E-mailing Corner Market's invoiced order 500288 from its inquiry detail. */
@RunWith(RobolectricTestRunner.class)
public class EmailInvoiceTest {

	private Screens s;
	private EmailInvoice email;

	@Before
	public void setUp() throws Exception {
		s = new Screens();
		s.accounts();
		s.more("1001", "", R.id.orderInquiry);
		s.next();
		OrderInquiryDetail detail = s.order("500288");
		detail.findViewById(R.id.emailInvBtn).performClick();
		email = s.next();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void sentAndTheAccountKeepsTheNewAddress() throws Exception {
		// The field starts with the account's stored address. Sending a new one with the update
		// switch on sends updMail Y and saves the new address to Account.
		assertEquals("orders@cornermarket.example", Screens.text(email, R.id.email));
		((EditText) email.findViewById(R.id.email)).setText("ap@cornermarket.example");
		((Switch) email.findViewById(R.id.updateSwitch)).setChecked(true);
		email.findViewById(R.id.submit).performClick();
		Host.runServices();

		JsonArray sent = s.erp.data().getAsJsonArray("emails");
		assertEquals(1, sent.size());
		JsonObject mail = sent.get(0).getAsJsonObject();
		assertEquals("ap@cornermarket.example", mail.get("emailId").getAsString());
		assertEquals("500288", mail.get("order").getAsString());
		assertEquals("INV", mail.get("docType").getAsString());
		assertEquals("Y", mail.get("updMail").getAsString());
		assertEquals("ap@cornermarket.example", Host.value("Account", "email", "customer='1001' and shipto=''"));
	}

	@Test
	public void withoutNetworkNothingIsSent() throws Exception {
		ConnectivityManager network = (ConnectivityManager) email.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every NetworkInfo is set disconnected, so the connectivity check fails whichever network
		// it reads.
		for (NetworkInfo info : network.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		email.findViewById(R.id.submit).performClick();

		assertEquals(View.VISIBLE, email.findViewById(R.id.warningMsg).getVisibility());
		assertFalse(email.isFinishing());
		// No send service was queued, and the server's emails list stays empty.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertEquals(0, s.erp.data().getAsJsonArray("emails").size());
	}
}
