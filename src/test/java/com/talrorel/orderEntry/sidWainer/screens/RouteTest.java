/*
 * Drives the truck documents from Home's route-sales rows against a per-test ERP server and
 * compares the screens with the server's JSON data. openTruck finds a row by its tag and opens its
 * document or history; scan, typeQuantity and the checkout menu act as a user would; and lastLoad,
 * loaded and stock read truckLoads and inventoryList after a submit. submitAndFindInHistory runs
 * the shared count, submit, confirm and history path for five document types. The load
 * verification tests cover checkout with and without a discrepancy, and the last test covers
 * returns when no reasons are stored.
 */
package com.talrorel.orderEntry.sidWainer.screens;

import static com.talrorel.orderEntry.sidWainer.screens.ReceivablesTest.idle;
import static com.talrorel.orderEntry.sidWainer.screens.ReceivablesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.CatchWeight;
import com.talrorel.orderEntry.sidWainer.activity.Home;
import com.talrorel.orderEntry.sidWainer.activity.LoadHistory;
import com.talrorel.orderEntry.sidWainer.activity.LoadHistoryDetail;
import com.talrorel.orderEntry.sidWainer.activity.LoadVerification;
import com.talrorel.orderEntry.sidWainer.activity.LoadVerificationDiscrepancy;
import com.talrorel.orderEntry.sidWainer.activity.LoadVerificationQtyEntry;
import com.talrorel.orderEntry.sidWainer.activity.SignatureCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import erp.ErpServer;

/** The truck: load verification against the ERP's load sheet, and the other truck documents with their history. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	/** A GS1-128 carton of provolone: GTIN, net weight 10.25 lb, serial number. */
	private static final String CARTON = "0100071234500203" + "3202001025" + "21SN001";

	private ErpServer erp;
	private Home home;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
		home = Host.home();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/** Home's truck row of the type: its document button (0) or its history button (1). */
	private <T extends Activity> ActivityController<T> openTruck(String type, int button) throws Exception {
		// The loop starts at child 1, so the first child of routeSales is never matched; child 0
		// of each row holds the type as its tag, and the child at the button index is clicked.
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.routeSales);
		for (int i = 1; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			if (type.equals(row.getChildAt(0).getTag())) {
				ActivityController<T> screen = Path.open(row.getChildAt(button));
				idle();
				return screen;
			}
		}
		throw new AssertionError(type);
	}

	/**
	 * Builds every row view afresh from the adapter, so the result is a new view each call; it
	 * throws if no row's customerItem text equals the item.
	 */
	private static View row(ListView list, String item) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.customerItem).equals(item)) {
				return row;
			}
		}
		throw new AssertionError("no row " + item);
	}

	/**
	 * Submits the query the way a scanner would enter a barcode; an empty string clears it.
	 */
	private static void scan(LoadVerification lv, String barcode) {
		((SearchView) lv.findViewById(R.id.search)).setQuery(barcode, true);
		idle();
	}

	/**
	 * Returns the most recent dialog even if it has already been dismissed, so a check only proves
	 * something when the action before it shows a new dialog.
	 */
	private static String lastMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Types a quantity for the item on its quantity screen and hands the result back. */
	private static void typeQuantity(LoadVerification lv, String item, String qty) throws Exception {
		ListView list = (ListView) lv.findViewById(R.id.productList);
		View r = row(list, item);
		lv.onItemClick(list, r, 0, 0);
		ActivityController<LoadVerificationQtyEntry> entry = Host.startNext();
		((EditText) entry.get().findViewById(R.id.qtyInput)).setText(qty);
		entry.get().findViewById(R.id.submit).performClick();
		CrmTest.back(entry, lv);
		idle();
	}

	private JsonObject lastLoad() {
		JsonArray loads = erp.data().getAsJsonArray("truckLoads");
		// The last entry is the latest submission; if nothing has been sent, get(-1) throws.
		return loads.get(loads.size() - 1).getAsJsonObject();
	}

	/**
	 * The return values keep the three cases apart: loadQty for the item's first line, 0 if that
	 * line has no loadQty, and -1 if the item is not on the load at all.
	 */
	private static double loaded(JsonObject load, String item) {
		for (JsonElement e : load.getAsJsonArray("loadDetailList")) {
			if (e.getAsJsonObject().get("item").getAsString().equals(item)) {
				JsonObject l = e.getAsJsonObject();
				return l.has("loadQty") ? l.get("loadQty").getAsDouble() : 0;
			}
		}
		return -1;
	}

	/** The stand-in's stock of the item at the location. */
	private double stock(String location, String item) {
		for (JsonElement e : erp.data().getAsJsonArray("inventoryList")) {
			JsonObject i = e.getAsJsonObject();
			if (i.get("location").getAsString().equals(location) && i.get("item").getAsString().equals(item)) {
				return i.get("onhand").getAsDouble();
			}
		}
		return 0;
	}

	@Test
	public void loadSheetIsVerifiedByScansAndSubmittedWithoutDiscrepancy() throws Exception {
		ActivityController<LoadVerification> screen = openTruck("LoadVerification", 0);
		LoadVerification lv = screen.get();
		ListView list = (ListView) lv.findViewById(R.id.productList);
		assertEquals("T1", text(lv, R.id.name));
		assertEquals(4, list.getCount());
		// The sheet asks for 24 of item 10010, the quantity typed further on.
		assertEquals("Load 24", text(row(list, "10010"), R.id.price));

		// A scan of the item's label counts one; minus takes it back, plus adds it again.
		scan(lv, "10010");
		assertEquals("Rcvd 1 in cart", text(row(list, "10010"), R.id.ext));
		View milk = row(list, "10010");
		// The minus click gets a button inside this very view, so the emptied text is read from
		// milk rather than from a rebuilt row.
		lv.checkButtonClick(milk.findViewById(R.id.minusBtn));
		idle();
		assertEquals("", text(milk, R.id.ext));
		lv.checkButtonClick(row(list, "10010").findViewById(R.id.plusBtn));
		idle();
		assertEquals("Rcvd 1 in cart", text(row(list, "10010"), R.id.ext));

		// An unknown barcode is reported.
		scan(lv, "999999999999");
		assertEquals("Product not found, scanned 999999999999", text(lv, R.id.emptyListElem));
		// Clears the query so the unknown barcode does not stay as a filter on the list.
		scan(lv, "");

		// The sheet's two cartons of provolone: each counted once with its weight; the same carton
		// again is refused, and a third one exceeds the sheet.
		scan(lv, CARTON);
		assertEquals("Rcvd 1 in cart", text(row(list, "20030"), R.id.ext));
		scan(lv, CARTON);
		assertEquals("This barcode has already been scanned.", lastMessage());
		// A label without a serial number (no AI 21).
		scan(lv, "0100071234500203" + "3202000975");
		// 20.00 LB is the weight of the two cartons counted together, the first being 10.25.
		assertEquals("Captured Weight 20.00 LB/2 EA", text(row(list, "20030"), R.id.catchWeightInfoBtn));
		scan(lv, "0100071234500203" + "3202001000" + "21SN003");
		assertEquals("Exceeds ordered quantity.", lastMessage());
		// The negative button declines the extra carton, so the count stays at two.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Rcvd 2 in cart", text(row(list, "20030"), R.id.ext));

		// Typed quantities; one more than ordered asks first.
		typeQuantity(lv, "10010", "24");
		typeQuantity(lv, "30010", "20");
		typeQuantity(lv, "40030", "96");
		// Typing 24, the sheet's quantity, marks the row as verified; the scan after it would make
		// 25, so the app asks, and declining keeps 24.
		assertEquals(View.VISIBLE, row(list, "10010").findViewById(R.id.verifiedTag).getVisibility());
		scan(lv, "10010");
		assertEquals("Exceeds ordered quantity.", lastMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("Rcvd 24 in cart", text(row(list, "10010"), R.id.ext));

		// Catch weights are taken on their own screen.
		lv.checkButtonClick(row(list, "20030").findViewById(R.id.catchWeightInfoBtn));
		// Only the intent is checked; the catch-weight screen is never driven.
		Intent weights = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CatchWeight.class.getName(), weights.getComponent().getClassName());
		assertEquals("LoadVerification", weights.getStringExtra("type"));

		// Done: no discrepancy, so it is sent and the inventory synced.
		shadowOf(lv).clickMenuItem(R.id.checkout);
		Host.runServices();
		assertTrue(lv.isFinishing());
		assertEquals("LoadComplete", shadowOf(lv).getResultIntent().getStringExtra("statusCode"));
		JsonObject load = lastLoad();
		assertEquals("LoadVerification", load.getAsJsonObject("loadHeader").get("transType").getAsString());
		assertEquals(24.0, loaded(load, "10010"), 0);
		// Provolone is loaded as two units, matching the two cartons counted.
		assertEquals(2.0, loaded(load, "20030"), 0);
	}

	/** Sent with a discrepancy it names no location: the 20 come from the load sheet's warehouse; the device then has every row again. */
	@Test
	public void discrepancyNeedsTheManagersNameAndSignature() throws Exception {
		// Read before the checkout, so the drop at the warehouse can be measured afterwards.
		double warehouse = stock("01", "10010");
		ActivityController<LoadVerification> screen = openTruck("LoadVerification", 0);
		LoadVerification lv = screen.get();
		// Typing 20 against the sheet's 24 is what creates the discrepancy.
		typeQuantity(lv, "10010", "20");
		shadowOf(lv).clickMenuItem(R.id.checkout);
		ActivityController<LoadVerificationDiscrepancy> discrepancy = Host.startNext();
		idle();
		ListView list = (ListView) discrepancy.get().findViewById(R.id.productList);
		assertEquals(4, list.getCount());

		shadowOf(discrepancy.get()).clickMenuItem(R.id.submit);
		// The manager name is checked before the signature screen is started.
		assertEquals("Manager name is required", lastMessage());
		((EditText) discrepancy.get().findViewById(R.id.managerName)).setText("Pat Kim");
		shadowOf(discrepancy.get()).clickMenuItem(R.id.submit);
		Intent sign = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SignatureCapture.class.getName(), sign.getComponent().getClassName());
		// Feeds SignatureCapture's result back directly; the header's signature must equal this
		// extra.
		shadowOf(discrepancy.get()).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("signatureData", "c2lnbmVk"));
		Host.runServices();
		CrmTest.back(discrepancy, lv);
		assertTrue(lv.isFinishing());
		assertEquals("LoadComplete", shadowOf(lv).getResultIntent().getStringExtra("statusCode"));

		JsonObject header = lastLoad().getAsJsonObject("loadHeader");
		assertEquals("Pat Kim", header.get("managerName").getAsString());
		assertEquals("c2lnbmVk", header.get("signature").getAsString());
		assertEquals(20.0, loaded(lastLoad(), "10010"), 0);
		// The 20 loaded come out of warehouse 01, the load sheet's location.
		assertEquals(warehouse - 20, stock("01", "10010"), 0);
		// After the submit the device holds as many Inventory rows as the server's inventoryList,
		// and its T1 on-hand for 10010 equals the server's.
		assertEquals(erp.data().getAsJsonArray("inventoryList").size(), Host.count("Inventory", null));
		assertEquals(stock("T1", "10010"), Double.parseDouble(Host.value("Inventory", "onHand", "location='T1' and itemNumber='10010'")), 0);
	}

	/**
	 * Counts one item on the document (the barcodes scanned, or its number once; then the quantity
	 * typed on its first row), submits it, and checks what the ERP got and the history.
	 */
	private JsonObject submitAndFindInHistory(String type, String item, String qty, String done, String... barcodes) throws Exception {
		ActivityController<LoadVerification> screen = openTruck(type, 0);
		LoadVerification lv = screen.get();
		// With no barcodes, the item number itself is scanned once; an empty qty skips the typed
		// quantity.
		for (String barcode : barcodes.length == 0 ? new String[] {item} : barcodes) {
			scan(lv, barcode);
		}
		if (!qty.isEmpty()) {
			typeQuantity(lv, item, qty);
		}
		shadowOf(lv).clickMenuItem(R.id.checkout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Each document type asks its own confirmation, which the caller passes as done; the
		// positive button confirms it.
		assertEquals(done, shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Host.runServices();
		assertTrue(lv.isFinishing());
		// The finished document's lifecycle is ended before the same kind of screen is opened
		// again for history.
		screen.pause().stop().destroy();

		JsonObject load = lastLoad();
		assertEquals(type, load.getAsJsonObject("loadHeader").get("transType").getAsString());

		ActivityController<LoadHistory> history = openTruck(type, 1);
		ListView list = (ListView) history.get().findViewById(R.id.historyList);
		// The history must hold exactly this one submission, with a sync date set and the item
		// among its lines.
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(!text(row, R.id.syncDate).equals("Never"));
		list.performItemClick(row, 0, 0);
		LoadHistoryDetail detail = Host.<LoadHistoryDetail>startNext().get();
		ListView lines = (ListView) detail.findViewById(R.id.productList);
		assertTrue(lines.getCount() >= 1);
		assertNotNull(row(lines, item));
		return load;
	}

	@Test
	public void cycleCount() throws Exception {
		// One pack scanned, then the case's barcode, and 2 typed on the case line (the first row).
		JsonObject load = submitAndFindInHistory("PhysicalCount", "50010", "2", "Are you sure you are done with cycle count?", "50010", "107123450050");
		assertEquals("T1", load.getAsJsonObject("loadHeader").get("truck").getAsString());
		// Two typed cases of four each plus the single scanned pack gives 9.
		assertEquals(2 * 4 + 1, stock("T1", "50010"), 0);
		// The device has the count after the next inventory download.
		home.findViewById(R.id.dataSyncBtn).performClick();
		Host.startNext().get().findViewById(R.id.inventorySync).performClick();
		Host.runServices();
		// The device's T1 on-hand for 50010 only becomes 9 after the inventory sync is run.
		assertEquals("9", Host.value("Inventory", "onHand", "location='T1' and itemNumber='50010'"));
	}

	@Test
	public void loadRequest() throws Exception {
		JsonObject load = submitAndFindInHistory("LoadRequest", "10010", "12", "Are you sure you are done with load request?");
		assertEquals("01", load.getAsJsonObject("loadHeader").get("fromLocation").getAsString());
		// Only the length of the requested ship date is checked: 8 characters.
		assertEquals(8, load.getAsJsonObject("loadHeader").get("reqShipDate").getAsString().length());
	}

	@Test
	public void truckTransfer() throws Exception {
		double t2 = stock("T2", "10010");
		JsonObject load = submitAndFindInHistory("TruckTransfer", "10010", "", "Are you sure you are done with truck transfer?", "107123450010");
		assertEquals("T2", load.getAsJsonObject("loadHeader").get("fromLocation").getAsString());
		// The one scanned case barcode adds 4 to T2's stock of 10010.
		assertEquals(t2 + 4, stock("T2", "10010"), 0);
	}

	@Test
	public void receiveTransfer() throws Exception {
		JsonObject load = submitAndFindInHistory("ReceiveTransfer", "20040", "", "Are you sure you are done with receive transfer?");
		assertEquals("T2", load.getAsJsonObject("loadHeader").get("fromLocation").getAsString());
	}

	@Test
	public void returnToWarehouse() throws Exception {
		double truck = stock("T1", "10010");
		JsonObject load = submitAndFindInHistory("ReturnToWarehouse", "10010", "3", "Are you sure you are done with return to warehouse?");
		assertEquals("01", load.getAsJsonObject("loadHeader").get("fromLocation").getAsString());
		// The 3 returned come off truck T1's stock.
		assertEquals(truck - 3, stock("T1", "10010"), 0);
	}

	/** With no return reasons stored for the company, the quantity typed for a return is kept; checkout asks for a reason. */
	@Test
	public void returnQuantityWithNoReasonsStored() throws Exception {
		// Replacing the list with an empty array, then running the master sync, leaves the device
		// with no CreditReason rows, as the count confirms.
		erp.data().add("creditReasonList", new JsonArray());
		ActivityController<Activity> sync = Path.open(home.findViewById(R.id.dataSyncBtn));
		sync.get().findViewById(R.id.masterSync).performClick();
		Host.runServices();
		sync.pause().stop().destroy();
		assertEquals(0, Host.count("CreditReason", null));

		LoadVerification lv = this.<LoadVerification>openTruck("ReturnToWarehouse", 0).get();
		scan(lv, "10010");
		typeQuantity(lv, "10010", "3");
		// The typed 3 is kept in the TruckTransfer table under the return document's cart even
		// without a reason.
		assertEquals(3.0, Double.parseDouble(Host.value("TruckTransfer", "loadQty", "cartId='@ReturnToWarehouse' and item='10010'")), 0);
		shadowOf(lv).clickMenuItem(R.id.checkout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming checkout then stops on the missing return reason for 10010.
		assertEquals("Please input return reason for item 10010", lastMessage());
	}
}
