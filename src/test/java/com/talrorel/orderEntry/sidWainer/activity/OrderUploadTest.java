/*
 * Drives one order from a prepared cart to the ERP server and back. The account and its cart line
 * are written straight into the app's preferences and databases, a location is granted and set,
 * and the order summary is opened. Submitting asks for confirmation, then opens a signature screen
 * whose result is handed back to the summary. After Host.runServices the test checks the server's
 * last order and its received list, and that the local order header is marked processed with the
 * server's order number.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import erp.ErpServer;

/** An order submitted on the order summary goes to the ERP stand-in and is marked processed. */
@RunWith(RobolectricTestRunner.class)
public class OrderUploadTest {

	/**
	 * Started before each test and stopped after it; the assertions read its JSON data.
	 */
	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	@Test
	public void submittedOrderReachesTheServerAndIsMarkedProcessed() throws Exception {
		// Host.home comes first, as in the ordering helpers, so the account database already holds
		// customer 1001 when it is queried below.
		Host.home();

		// Corner Market is the current account, with two cases of whole milk in its cart.
		MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
		AccountDb accountDb = new AccountDb(RuntimeEnvironment.getApplication());
		accountDb.open();
		// The account is keyed by company, customer and ship-to, with an empty ship-to here; the
		// database is opened only for the document id lookup and closed right after.
		prefs.setAccount("1", "1001", "", accountDb.getDocId("1", "1001", ""));
		accountDb.close();
		// Called only after the account preference is set; it is given just the context, not the
		// account values.
		S2kUtility.setAccount(RuntimeEnvironment.getApplication());
		OrderDetail line = new OrderDetail();
		line.setCompany("1");
		line.setCustomer("1001");
		line.setShipto("");
		line.setItemNumber("10010");
		line.setDesc1("Whole Milk");
		line.setDepartment("10");
		line.setLocation("01");
		line.setUom("CS");
		// One case converts to 4 each, the stocking UOM at a conversion of 1, so the two cases
		// ordered are 8 each.
		line.setUomCnv(4);
		line.setStockingUom("EA");
		line.setStockingUomCnv(1.0);
		line.setQuantity("2");
		// Price and line price are both the per-case 15.50.
		line.setPrice(15.50);
		line.setLinePrice(15.50);
		line.setPriceCode("1");
		line.setPriceSource("Customer & Item");
		OrderDetailDb orderDetailDb = new OrderDetailDb(RuntimeEnvironment.getApplication());
		orderDetailDb.open();
		// Same company, customer and empty ship-to as the account set above, so the line lands in
		// that account's cart.
		orderDetailDb.addToCart("1", "1001", "", line, "", false);
		orderDetailDb.close();

		// The user lets the app know where the order is taken.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A GPS location is set as the last known one after the permission is granted, so the
		// summary can read a location when the order is taken.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.799);
		fix.setLongitude(-89.644);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The ship-via code DLV travels into the summary as an intent extra.
		OrderSummary summary = Host.<OrderSummary>start(new Intent(RuntimeEnvironment.getApplication(), OrderSummary.class)
				.putExtra("shipViaCode", "DLV")).get();
		// Submitting opens a confirmation dialog; its positive button is pressed and the main
		// looper idled so the screens it starts get queued.
		shadowOf(summary).clickMenuItem(R.id.submitOrder);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The customer signs, and the signature goes back to the order summary.
		Intent signIntent;
		// Started screens are taken from the queue until the signature screen is reached; if none
		// is found the queue yields null and the loop throws.
		do {
			signIntent = shadowOf(summary).getNextStartedActivityForResult().intent;
		} while (!signIntent.getComponent().getClassName().equals(SignatureCapture.class.getName()));
		SignatureCapture sign = Host.<SignatureCapture>start(signIntent).get();
		View pad = sign.findViewById(R.id.signaturePad);
		// A down at (10,10), a move to (60,40) after 10 ms and an up there after 20 ms draw one
		// stroke on the pad.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		sign.findViewById(R.id.done).performClick();
		// The signature screen's result code and intent go back to the summary as Android would
		// deliver them.
		shadowOf(summary).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		Host.runServices();

		JsonArray orders = erp.data().getAsJsonArray("orders");
		// The last order is read because the server's order list already holds orders before this
		// one.
		JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
		assertEquals(500400, order.get("orderNo").getAsInt());
		assertEquals("1001", order.get("customer").getAsString());
		JsonObject erpLine = order.getAsJsonArray("lines").get(0).getAsJsonObject();
		assertEquals("10010", erpLine.get("itemNumber").getAsString());
		// A delta of 0 makes the quantity match 2 exactly.
		assertEquals(2.0, erpLine.get("qtyShip").getAsDouble(), 0);
		assertEquals(1, erp.data().getAsJsonArray("receivedOrders").size());
		// Exactly one header is processed with 500400, the number the server order carries, and
		// none is left open.
		assertEquals(1, Host.count("OrderHeader", "status='processed' and s2kOrderNumber='500400'"));
		assertEquals(0, Host.count("OrderHeader", "status='open'"));
	}
}
