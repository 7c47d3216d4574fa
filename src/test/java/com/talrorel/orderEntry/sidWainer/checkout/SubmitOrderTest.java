/*
 * Drives the checkout of customer 1001 through Robolectric, using a Screens harness that is built
 * before each test and stopped after it. A submitting test first reads nextOrderNo from the ERP
 * data. It then taps the submit menu item, accepts the confirmation, signs on the SignatureCapture
 * screen and returns. Finally it checks the local OrderHeader and OrderDetail tables through Host,
 * and the receivedOrders list in the ERP data. One test denies fine location first and expects the
 * same saved and sent outcome. The last sets the first account's pomn flag to Y and expects the
 * submit to stop at a dialog.
 */
package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.OrderSummary;
import com.talrorel.orderEntry.sidWainer.activity.SignatureCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Submitting 1001's order: signed, numbered by the stand-in, saved and sent; and held back without a required PO. */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderTest {

	/**
	 * Replaced by setUp before every test; the tests change its erp data, so each test works on
	 * its own instance.
	 */
	private Screens s;

	@Before
	public void setUp() throws Exception {
		s = new Screens();
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, failing ones included, so the harness is always
		// stopped.
		s.stop();
	}

	@Test
	public void signedOrderIsNumberedSavedAndSent() throws Exception {
		// Captured before the submit so the queries below can find the order by the number it
		// should be given.
		String next = s.erp.data().get("nextOrderNo").getAsString();
		OrderSummary summary = s.summary();
		((EditText) summary.findViewById(R.id.poNumber)).setText("PO-7");
		((EditText) summary.findViewById(R.id.comments)).setText("Leave at the back door");

		shadowOf(summary).clickMenuItem(R.id.submitOrder);
		// Accepting the confirmation dialog is what opens the signature screen taken by next().
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		SignatureCapture signature = s.next();
		Screens.sign(signature);
		// Returning from the signature screen lets the summary finish with its result.
		s.back();

		assertTrue(summary.isFinishing());
		assertEquals("OrderComplete", shadowOf(summary).getResultIntent().getStringExtra("statusCode"));
		// Saved under the stand-in's next order number, and marked sent.
		String order = "company='1' and customer='1001' and s2kOrderNumber=?";
		// The ? takes next, so the header must carry the number read before the submit.
		assertEquals("processed", Host.value("OrderHeader", "status", order, next));
		assertNotNull(Host.value("OrderHeader", "syncTimeStamp", order, next));
		// The cart lines under @S2kShoppingCart for 1001 must be gone once the order is saved.
		assertEquals(0, Host.count("OrderDetail", "customer='1001' and cartId='@S2kShoppingCart'"));
		// The stand-in has it: lines, PO, note and a signature that decodes as an image.
		JsonArray received = s.erp.data().getAsJsonArray("receivedOrders");
		assertEquals(1, received.size());
		JsonObject header = received.get(0).getAsJsonObject().getAsJsonObject("orderHeader");
		assertEquals(next, header.get("s2kOrderNo").getAsString());
		assertEquals("PO-7", header.get("poNumber").getAsString());
		assertEquals("Leave at the back door", header.get("comments").getAsString());
		// Two lines, 2 at 3.99 and 3 at 0.69, give 7.98 + 2.07 = 10.05, plus 0.18 tax, for 10.23.
		assertEquals("10.23", header.get("orderTotal").getAsString());
		assertEquals(2, received.get(0).getAsJsonObject().getAsJsonArray("orderDetailList").size());
		// BitmapFactory returns null for bytes it can't decode, so a non-null bitmap shows the
		// Base64 text is a real image.
		byte[] png = Base64.decode(header.get("signature").getAsString(), Base64.DEFAULT);
		assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
	}

	@Test
	public void orderIsSavedWithoutLocationPermission() throws Exception {
		String next = s.erp.data().get("nextOrderNo").getAsString();
		OrderSummary summary = s.summary();
		// The rep has taken location back from the app.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		shadowOf(summary).clickMenuItem(R.id.submitOrder);
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		Screens.sign(s.next());
		s.back();

		assertTrue(summary.isFinishing());
		// Denied location doesn't block the save: the header still reaches processed, and exactly
		// one order is received.
		assertEquals("processed", Host.value("OrderHeader", "status", "company='1' and customer='1001' and s2kOrderNumber=?", next));
		assertEquals(1, s.erp.data().getAsJsonArray("receivedOrders").size());
	}

	@Test
	public void missingRequiredPoStopsTheSubmit() throws Exception {
		// Corner Market orders with a PO.
		s.erp.data().getAsJsonArray("accountsList").get(0).getAsJsonObject().addProperty("pomn", "Y");
		OrderSummary summary = s.summary();
		// With pomn at Y, the PO field's hint marks it as required before any submit.
		assertEquals("PO number (required)", ((TextView) summary.findViewById(R.id.poNumber)).getHint().toString());

		shadowOf(summary).clickMenuItem(R.id.submitOrder);

		assertEquals("PO number is required", Screens.dialogMessage());
		// No activity or service is started, so there is no signature screen and no upload, and
		// nothing is saved or received.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertEquals(0, Host.count("OrderHeader", "customer='1001'"));
		assertEquals(0, s.erp.data().getAsJsonArray("receivedOrders").size());
	}
}
