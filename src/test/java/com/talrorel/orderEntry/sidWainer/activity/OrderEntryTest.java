/*
 * Checks the product list on OrderEntry, and the category spinner it shows when drill-by-category
 * is switched on, against a local ERP server started per test. The items helper reads the item
 * number of every row, and search types a query and lets the main looper run before the list is
 * read. Covered cases are a department's items, narrowing by category and ordering from it, search
 * by name or number with a three-character minimum, the in-stock filter, and scanning UPCs. A scan
 * goes out as an intent to the scanner app, and its result is handed back as if that app had
 * answered.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import erp.ErpServer;

/** The product list: a department, search by name or number, in stock only, scanning a UPC. */
@RunWith(RobolectricTestRunner.class)
public class OrderEntryTest {

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/** The item numbers the list shows. */
	static List<String> items(OrderEntry products) {
		ListView list = (ListView) products.findViewById(R.id.productList);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			items.add(Ordering.text(Ordering.row(list, i), R.id.customerItem));
		}
		return items;
	}

	static void search(OrderEntry products, String text) {
		((SearchView) products.findViewById(R.id.search)).setQuery(text, false);
		// The idle lets the query's filtering finish before the list is read.
		Ordering.idle();
	}

	@Test
	public void departmentListsItsItems() throws Exception {
		DepartmentSelection departments = Ordering.departments();
		ListView list = (ListView) departments.findViewById(R.id.deptList);
		assertEquals(5, list.getCount());
		// Row 2 of the five departments is Dairy.
		Ordering.click(list, 2);
		OrderEntry products = Host.<OrderEntry>startNext().get();

		assertEquals("Dairy", products.getActionBar().getTitle());
		assertEquals(Arrays.asList("10010", "10020", "10030", "10040", "10050", "10060"), items(products));
	}

	@Test
	public void categoryOfADepartmentNarrowsItsItemsAndOrdersFromThem() throws Exception {
		Home home = Host.home();
		home.findViewById(R.id.preferencesBtn).performClick();
		UserPreferences preferences = Host.<UserPreferences>startNext().get();
		((Switch) preferences.findViewById(R.id.drillCategory)).setChecked(true);
		// The up button leaves preferences with drill-by-category switched on. Only after that are
		// the accounts opened, so the product list shows categories.
		shadowOf(preferences).clickMenuItem(android.R.id.home);
		home.findViewById(R.id.accountsBtn).performClick();
		StoreSelection accounts = Host.<StoreSelection>startNext().get();
		((Switch) accounts.findViewById(R.id.showTodayAccount)).setChecked(true);
		DepartmentSelection departments = (DepartmentSelection) Ordering.pick(accounts, "1001", "").get();
		Ordering.click((ListView) departments.findViewById(R.id.deptList), 2);
		OrderEntry products = Host.<OrderEntry>startNext().get();

		// Dairy's categories by name; Milk holds the two milks.
		Spinner categories = (Spinner) products.findViewById(R.id.categorySpinner);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < categories.getCount(); i++) {
			// Each spinner item is a Cursor row, and its name is read from the priceBookDesc
			// column.
			Cursor category = (Cursor) categories.getItemAtPosition(i);
			names.add(category.getString(category.getColumnIndexOrThrow("priceBookDesc")));
		}
		assertEquals(Arrays.asList("Butter", "Cheese", "Eggs", "Milk", "Yogurt"), names);
		// Index 3 is Milk in the list Butter, Cheese, Eggs, Milk, Yogurt. That narrows the list to
		// the two milks.
		categories.setSelection(3);
		Ordering.idle();
		assertEquals(Arrays.asList("10010", "10020"), items(products));

		// Row 1 of the narrowed list is 10020, which becomes the OrderDetail row with quantity 2.
		Ordering.click((ListView) products.findViewById(R.id.productList), 1);
		ProductDetail detail = Ordering.<ProductDetail>startFor(products).get();
		ProductDetailTest.type(detail, R.id.quantity, "2");
		shadowOf(detail).clickMenuItem(R.id.addToCart);
		assertTrue(detail.isFinishing());
		assertEquals("2", Host.value("OrderDetail", "quantity", "itemNumber='10020'"));
	}

	@Test
	public void searchFindsItemsByNameOrNumber() throws Exception {
		OrderEntry products = Ordering.option(Ordering.departments(), "Search for Products");

		search(products, "milk");
		assertEquals(Arrays.asList("10010", "10020"), items(products));
		assertEquals("$3.99", Ordering.text(Ordering.row((ListView) products.findViewById(R.id.productList), 0), R.id.price));
		search(products, "10030");
		assertEquals(Arrays.asList("10030"), items(products));
		search(products, "mi");
		// The two-letter query "mi" is below the minimum, so the empty-list text shows this
		// message instead of results.
		assertEquals("Minimum of 3 characters are needed for search!", Ordering.text(products, R.id.emptyListElem));
	}

	@Test
	public void inStockSwitchLeavesOutItemsTheTruckHasNot() throws Exception {
		// The server data is changed before any screen opens, giving item 10020 zero on hand at
		// location T1.
		for (JsonElement e : erp.data().getAsJsonArray("inventoryList")) {
			JsonObject stock = e.getAsJsonObject();
			if (stock.get("item").getAsString().equals("10020") && stock.get("location").getAsString().equals("T1")) {
				stock.addProperty("onhand", 0);
			}
		}
		OrderEntry products = Ordering.option(Ordering.departments(), "Search for Products");
		search(products, "milk");
		assertEquals(Arrays.asList("10010", "10020"), items(products));

		((Switch) products.findViewById(R.id.inStockSwitch)).setChecked(true);
		// With the switch on, 10020 is left out, because its stock at T1 was set to zero.
		assertEquals(Arrays.asList("10010"), items(products));
	}

	/** The camera button hands over to the scanner app; this is what that app returns. */
	private static void scan(OrderEntry products, String code) throws Exception {
		// The barcode button starts the scanner. The intent it started is read back so the result
		// can be returned against it.
		products.findViewById(R.id.barcode).performClick();
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent scanned = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "UPC_A");
		shadowOf(products).receiveResult(asked, Activity.RESULT_OK, scanned);
		// Idling the main looper for 100 ms lets delayed work run before the services are run.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		Host.runServices();
	}

	@Test
	public void scannedUpcAddsItsItemAndAnUnknownOneIsReported() throws Exception {
		// The package manager is given an activity that answers the SCAN intent, so the barcode
		// button finds a scanner to start.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);
		OrderEntry products = Ordering.option(Ordering.departments(), "Quick Order");

		// This code adds item 10010 in EA, and the next code adds 10010 in CS. The list therefore
		// shows 10010 twice, once for each unit.
		scan(products, "071234500101");
		assertEquals("1.0", Host.value("OrderDetail", "quantity", "itemNumber='10010' and uom='EA'"));
		scan(products, "107123450010");
		assertEquals("1.0", Host.value("OrderDetail", "quantity", "itemNumber='10010' and uom='CS'"));
		assertEquals(Arrays.asList("10010", "10010"), items(products));

		// An unknown code only sets the message, and the order keeps its two lines.
		scan(products, "999999999999");
		assertEquals("Product not found, scanned 999999999999", Ordering.text(products, R.id.emptyListElem));
		assertEquals(2, Host.count("OrderDetail", null));
	}
}
