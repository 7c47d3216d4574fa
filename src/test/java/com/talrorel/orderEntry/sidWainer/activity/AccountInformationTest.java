/*
 * Checks the account information screen and the ship-to address override against a local ERP
 * server that is started before each test and stopped after it. The first test opens account
 * information from customer 1001's row menu, runs the services that screen starts, and reads
 * terms, aging, year-to-date sales and bill-to fields. The second test saves an override from the
 * ship-to panel, checks the stored Account row, then resumes the order options screen to see the
 * new name drawn in red.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import erp.ErpServer;

/** Account information from the row's menu, and the ship-to address override from the ship-to panel. */
@RunWith(RobolectricTestRunner.class)
public class AccountInformationTest {

	/**
	 * Each test gets its own server, started in setUp and stopped in tearDown, so no test sees
	 * changes that another test made.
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
	public void showsTermsAgingAndSalesWithBillToAndShipTo() throws Exception {
		StoreSelection accounts = Ordering.allAccounts();
		ListView list = (ListView) accounts.findViewById(R.id.accountList);
		// The empty ship-to string selects customer 1001's main row. The row's more-options button
		// is what opens the popup menu read on the next line.
		Ordering.row(list, Ordering.accountRow(list, "1001", "")).findViewById(R.id.moreOptionBtn).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.accountInfo, 0);
		// Opening it asks the server for the customer's open invoices.
		AccountInformation info = Host.<AccountInformation>startNext().get();
		// The fields checked below are only filled once the services this screen started have run.
		Host.runServices();

		assertEquals("Net 30 Days", Ordering.text(info, R.id.terms));
		assertEquals("Current", Ordering.text(info, R.id.currText));
		assertEquals("219.02", Ordering.text(info, R.id.balanceDue));
		// The six aging buckets must add up to the balance due. For example, if 219.02 were all
		// Current and the rest were 0.00, the sum would still be 219.02, so the check holds
		// however the amount is spread.
		double buckets = 0;
		for (int id : new int[] {R.id.future, R.id.current, R.id.age1, R.id.age2, R.id.age3, R.id.age4}) {
			buckets += Double.parseDouble(Ordering.text(info, id));
		}
		assertEquals(219.02, buckets, 0.001);
		assertEquals("$18250.40", Ordering.text(info, R.id.ytdSales));
		assertEquals("24.00%", Ordering.text(info, R.id.ytdGP));
		assertEquals("Corner Market", Ordering.text(info, R.id.bname));
		assertEquals("120 Main St", Ordering.text(info, R.id.baddr1));
		// Only the prefix is compared, because the rest of the text is a time that changes from
		// run to run.
		assertTrue(Ordering.text(info, R.id.openARTimeStamp).startsWith("Updated: "));
	}

	@Test
	public void editedShipToAddressIsKeptAndShownInRed() throws Exception {
		ActivityController<Activity> screen = Ordering.pick(Ordering.allAccounts(), "1001", "");
		DepartmentSelection departments = (DepartmentSelection) screen.get();
		ShiptoFragment shipTo = (ShiptoFragment) departments.getFragmentManager().findFragmentById(R.id.shiptoFragment);
		shipTo.getView().findViewById(R.id.addrChange).performClick();
		ShiptoAddressEdit edit = Host.<ShiptoAddressEdit>startNext().get();
		// The form starts from the default ship-to address.
		assertEquals("120 Main St", ((EditText) edit.findViewById(R.id.overrideAddress1)).getText().toString());

		((EditText) edit.findViewById(R.id.overrideName)).setText("Corner Market Dock");
		((EditText) edit.findViewById(R.id.overrideAddress1)).setText("9 Loading Rd");
		shadowOf(edit).clickMenuItem(R.id.saveButton);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The override is read back from the Account row of customer 1001 with an empty ship-to.
		assertEquals("9 Loading Rd", Host.value("Account", "overrideAddr1", "customer='1001' and shipto=''"));

		// Back on the order options.
		screen.pause().resume();
		// The pause and resume above bring the order options back to the front. After that the
		// fragment's ship-to name shows the override rather than the default name.
		TextView name = (TextView) shipTo.getView().findViewById(R.id.sname);
		assertEquals("Corner Market Dock", name.getText().toString());
		// The text color is compared as a resolved int taken from the app's own red resource.
		assertEquals(departments.getResources().getColor(R.color.red), name.getCurrentTextColor());
	}
}
