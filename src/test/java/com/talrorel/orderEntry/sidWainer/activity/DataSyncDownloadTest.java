/*
 * Logs in, opens Download Data from Home and runs the services, which download every section from
 * a local ERP server. Row counts in the app's tables are checked after that. The shared helper can
 * stop the server after login, so the same path instead shows each section's date as failed. The
 * office user's case checks that a screen without the sales history section still closes once its
 * downloads finish. Each section's date text and its progress bar are read together through two
 * parallel id arrays.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import erp.ErpServer;

/**
 * Login, Home, Download Data: the download of every section through MyWebService, checked in the
 * tables; and the same with the server gone.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSyncDownloadTest {

	/**
	 * This array and BARS pair up by index, so each section's date view shares its index with that
	 * section's progress bar. progressBar7 belongs with salesHistorySyncDate.
	 */
	private static final int[] DATES = {R.id.masterSyncDate, R.id.productSyncDate, R.id.priceSyncDate, R.id.inventorySyncDate,
			R.id.openARSyncDate, R.id.salesHistorySyncDate};
	private static final int[] BARS = {R.id.progressBar1, R.id.progressBar2, R.id.progressBar3, R.id.progressBar4,
			R.id.progressBar5, R.id.progressBar7};

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/** The first login opens Download Data, which downloads everything on its own. */
	private DataSync openDataSync(boolean stopServer) throws Exception {
		MainActivity main = Host.<MainActivity>start(Host.launcher()).get();
		Host.login(main, "RSMITH", "route123");
		Home home = Host.<Home>startNext().get();
		home.findViewById(R.id.dataSyncBtn).performClick();
		// The server is stopped after login and Home have succeeded but before Download Data
		// starts. This way only the downloads fail.
		if (stopServer) {
			erp.stop();
		}
		DataSync dataSync = Host.<DataSync>startNext().get();
		// Running the services performs the downloads. Their results are on screen when this
		// returns.
		Host.runServices();
		return dataSync;
	}

	@Test
	public void downloadAllFillsTheTables() throws Exception {
		DataSync dataSync = openDataSync(false);

		for (int i = 0; i < DATES.length; i++) {
			String date = ((TextView) dataSync.findViewById(DATES[i])).getText().toString();
			// Each date must read as a weekday name, a three-letter month, a day number and a
			// four-digit year, followed by anything.
			assertTrue(date, date.matches("\\w+day, \\w{3} \\d+, \\d{4} .*"));
			assertEquals(View.INVISIBLE, dataSync.findViewById(BARS[i]).getVisibility());
		}
		assertTrue(dataSync.isFinishing());
		// Rob Smith's five accounts (two ship-tos of 1001) and all 22 items over three pages.
		assertEquals(5, Host.count("Account", null));
		assertEquals(22, Host.count("Product", null));
		assertEquals(22, Host.count("PriceList", null));
		assertEquals(66, Host.count("Inventory", null));
		assertEquals(5, Host.count("Department", null));
		assertEquals(2, Host.count("Form", null));
		assertEquals(6, Host.count("OpenReceivable", null));
		assertEquals(7, Host.count("CustomerPriceList", null));
		assertEquals(9, Host.count("OrderGuide", null));
		assertEquals(2, Host.count("AccountNote", null));
		assertEquals(16, Host.count("SalesDetailList", null));
		assertEquals(1, Host.count("ShoppingList", "customer='1001' and item='10010'"));
		assertEquals(3.99, Double.parseDouble(Host.value("CustomerPriceList", "price", "customer='1001' and itemNumber='10010' and uom='EA'")), 0.001);
		// The sync history went up to the server and is marked sent.
		assertFalse(erp.data().getAsJsonArray("syncHistory").isEmpty());
		// An empty status marks a sync history row that has not been sent. None are left after a
		// successful download.
		assertEquals(0, Host.count("SyncHistory", "status=''"));
	}

	/** The office user (type "A") has no sales history section; the screen closes all the same. */
	@Test
	public void officeUserDownloadClosesTheScreen() throws Exception {
		MainActivity main = Host.<MainActivity>start(Host.launcher()).get();
		Host.login(main, "OFFICE", "office123");
		Host.<Home>startNext().get().findViewById(R.id.dataSyncBtn).performClick();
		DataSync dataSync = Host.<DataSync>startNext().get();
		Host.runServices();

		// For user type "A", the sales history section is hidden.
		assertEquals(View.INVISIBLE, dataSync.findViewById(R.id.salesHistorySync).getVisibility());
		assertTrue(dataSync.isFinishing());
	}

	@Test
	public void serverDownShowsEachSectionFailed() throws Exception {
		DataSync dataSync = openDataSync(true);

		for (int i = 0; i < DATES.length; i++) {
			assertEquals("Failed, please try again", ((TextView) dataSync.findViewById(DATES[i])).getText().toString());
			assertEquals(View.INVISIBLE, dataSync.findViewById(BARS[i]).getVisibility());
		}
		// On failure the screen stays open, no products are stored, and unsent sync history rows
		// remain.
		assertFalse(dataSync.isFinishing());
		assertEquals(0, Host.count("Product", null));
		assertTrue(Host.count("SyncHistory", "status=''") > 0);
		MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
		assertFalse(prefs.isProductSyncSuccess());
		// The product sync is marked as done but not successful.
		assertTrue(prefs.isDoneSyncProductList());
	}

}
