/*
 * Scans items into customer 1001's Quick Order screen, by the KDCReader that S2kApp holds and by a
 * camera scanner app reached through an intent. Each test builds a Printing harness on Home, turns
 * on preference switches and opens Quick Order through quickOrder. After each scan the main looper
 * is idled and Host.runServices runs the started services, and only then does the order line show.
 * line() then reads that row's ext text. Other tests cover the reader existing only while its
 * switch is on, and the case UPC of each of six items.
 */
package com.talrorel.orderEntry.sidWainer.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.S2kApp;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import pelvatia.kdc.sdk.KDCReader;

/**
 * Scanning into Quick Order (order entry in scan mode, quantities updated on scan), with the KDC
 * reader switched on in the preferences, and with the camera (the Barcode Scanner app's part is
 * done by the host). The product list must be laid out to take a scan, hence a tablet's screen.
 * 071234500104 is the UPC of cheddar cheese (10040, 9.49 a piece).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class BarcodeScanTest {

	private Printing s;

	@Before
	public void setUp() throws Exception {
		s = new Printing();
		// Every helper below starts its taps from Home, so the tests begin there.
		s.home();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private static KDCReader reader() {
		// Null while the KDC switch is off; readerIsConnectedOnlyWhileTheSwitchIsOn checks this
		// before and after the switch.
		return ((S2kApp) RuntimeEnvironment.getApplication()).get_kdcReader();
	}

	/**
	 * The calls must come in this order, each opening the next screen: Accounts, customer 1001
	 * with no ship-to, location 01, then the Quick Order option.
	 */
	private Activity quickOrder() throws Exception {
		s.accounts();
		s.customer("1001", "");
		s.location("01");
		return s.option("Quick Order");
	}

	/**
	 * Returns the ext text of the row whose OrderDetail item number, trimmed, equals item, e.g. "1
	 * EA for $9.49" after one cheddar scan. Rows without an OrderDetail tag are skipped, and null
	 * comes back when no row matches.
	 */
	private static String line(Activity entry, String item) {
		ListView lines = entry.findViewById(R.id.productList);
		for (int i = 0; i < lines.getCount(); i++) {
			View row = Printing.row(lines, i);
			if (row.getTag() instanceof OrderDetail && ((OrderDetail) row.getTag()).getItemNumber().trim().equals(item)) {
				return ((TextView) row.findViewById(R.id.ext)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void kdcReaderScansIntoQuickOrder() throws Exception {
		s.preferences(R.id.KDCScannerSwitch, R.id.scanAutoUpdate);
		Activity entry = quickOrder();

		// scan returns true when the reader delivered the barcode. Idling runs the posted UI work
		// and runServices runs the services it started; both are needed before the line shows.
		assertTrue(reader().scan("071234500104"));
		Printing.idle();
		Host.runServices();
		assertEquals("1 EA for $9.49", line(entry, "10040"));

		// A barcode that matches no product leaves the list empty, and the empty view names the
		// scanned value.
		reader().scan("000000000000");
		Printing.idle();
		assertEquals("Product not found, scanned 000000000000", ((TextView) entry.findViewById(R.id.emptyListElem)).getText().toString());
	}

	@Test
	public void readerIsConnectedOnlyWhileTheSwitchIsOn() throws Exception {
		assertNull(reader());
		s.preferences(R.id.KDCScannerSwitch);
		KDCReader reader = reader();
		assertNotNull(reader);

		// Turns the switch off on the preferences screen, leaves by the home menu item and returns
		// to Home.
		s.top().findViewById(R.id.preferencesBtn).performClick();
		s.<Activity>next().<android.widget.Switch>findViewById(R.id.KDCScannerSwitch).setChecked(false);
		shadowOf((Activity) s.top()).clickMenuItem(android.R.id.home);
		s.back();
		assertNull(reader());
		// The reader held from before no longer accepts scans once the switch is off.
		assertFalse(reader.scan("071234500104"));
	}

	@Test
	public void cameraScanIntoQuickOrder() throws Exception {
		s.preferences(R.id.scanAutoUpdate);
		Activity entry = quickOrder();
		// The Barcode Scanner app is installed.
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.google.zxing.client.android";
		scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
		// Registers the scanner activity so the package manager can resolve the SCAN intent in the
		// default category.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), scanner);

		entry.findViewById(R.id.barcode).performClick();
		// Tapping the barcode button must start the SCAN intent; the test takes it from the
		// started activities.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// The scanner app reads the barcode and hands it back.
		shadowOf(entry).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "071234500104").putExtra("SCAN_RESULT_FORMAT", "UPC_A"));
		Printing.idle();
		Host.runServices();
		assertEquals("1 EA for $9.49", line(entry, "10040"));
	}

	@Test
	public void eachDairyItemsCaseUpcScansThatItem() throws Exception {
		s.preferences(R.id.KDCScannerSwitch, R.id.scanAutoUpdate);
		quickOrder();
		String[] items = {"10010", "10020", "10030", "10040", "10050", "10060"};
		for (int i = 0; i < items.length; i++) {
			// Each case UPC is 10712345001 followed by the index: i = 3 gives 107123450013, which
			// must add one CS of 10040.
			assertTrue(reader().scan("10712345001" + i));
			Printing.idle();
			Host.runServices();
			// Every code adds a case of its own item only, so each item's CS quantity is exactly
			// 1.0.
			assertEquals("1.0", Host.value("OrderDetail", "quantity", "itemNumber=? and uom='CS'", items[i]));
		}
	}
}
