/*
 * Tests the account list screen while an ErpServer answers requests. listed reads each row's
 * Account from its view tag and turns it into ids that are compared in order. routeOf gives the
 * accounts the route visits on each weekday, so the expected default list depends on the day the
 * test runs. Other tests cover search, the switch that lists all five accounts, a chosen route
 * date, the open-cart filter after an item is added, and the server refresh done when a customer
 * is picked.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import erp.ErpServer;

/** The accounts screen: today's route and all accounts, search, the open-cart filter, the route date, picking a customer. */
@RunWith(RobolectricTestRunner.class)
public class StoreSelectionTest {

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/** "customer" or "customer-shipto" of each listed account. */
	static List<String> listed(StoreSelection accounts) {
		ListView list = (ListView) accounts.findViewById(R.id.accountList);
		List<String> ids = new ArrayList<String>();
		// Order follows the list rows. The shipto is appended after a dash only when it is
		// non-empty; for example, customer 1001 with shipto 002 gives 1001-002.
		for (int i = 0; i < list.getCount(); i++) {
			Account account = (Account) Ordering.row(list, i).getTag();
			ids.add(account.getShipto().isEmpty() ? account.getCustomer() : account.getCustomer() + "-" + account.getShipto());
		}
		return ids;
	}

	/** The stand-in's route R1 (Robert Smith's) stops on Mondays and Thursdays. */
	private static List<String> routeOf(Calendar day) {
		// Any day other than Monday or Thursday gives an empty list. The date test relies on that
		// to skip days without stops.
		switch (day.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY: return Arrays.asList("1001", "1001-002");
			case Calendar.THURSDAY: return Arrays.asList("1002", "1003");
			default: return new ArrayList<String>();
		}
	}

	@Test
	public void listsTodaysRouteThenAllAccounts() throws Exception {
		StoreSelection accounts = Ordering.accounts();
		// The default list is today's route, so this expectation changes with the weekday and is
		// empty on five of the seven days.
		assertEquals(routeOf(Calendar.getInstance()), listed(accounts));

		((Switch) accounts.findViewById(R.id.showTodayAccount)).setChecked(true);
		assertEquals(Arrays.asList("1001", "1001-002", "1002", "1003", "9999"), listed(accounts));
		// With all accounts shown, the date button is disabled.
		assertTrue(!accounts.findViewById(R.id.date).isEnabled());
	}

	@Test
	public void searchFindsAccountsByNameOrNumber() throws Exception {
		StoreSelection accounts = Ordering.allAccounts();
		SearchView search = (SearchView) accounts.findViewById(R.id.search);

		// The first query matches by name and the second by account number. The empty one brings
		// back all five.
		search.setQuery("corner", false);
		assertEquals(Arrays.asList("1001", "1001-002"), listed(accounts));
		search.setQuery("1003", true);
		assertEquals(Arrays.asList("1003"), listed(accounts));
		search.setQuery("", false);
		assertEquals(5, listed(accounts).size());
	}

	@Test
	public void anotherRouteDateListsThatDaysStops() throws Exception {
		StoreSelection accounts = Ordering.accounts();
		Calendar day = Calendar.getInstance();
		// Starts from tomorrow and stops at the first Monday or Thursday, at most four days ahead.
		// The chosen date therefore always differs from today.
		do {
			day.add(Calendar.DAY_OF_MONTH, 1);
		} while (routeOf(day).isEmpty());

		accounts.findViewById(R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Confirming reloads the list for that day and stores the date in preferences as eight
		// digits: year, month, day.
		Ordering.press(picker, DialogInterface.BUTTON_POSITIVE);

		assertEquals(routeOf(day), listed(accounts));
		String yyyyMMdd = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
		assertEquals(yyyyMMdd, new MyPreferences(RuntimeEnvironment.getApplication()).getRouteDate());
	}

	@Test
	public void openCartSwitchListsOnlyAccountsWithACart() throws Exception {
		StoreSelection accounts = Ordering.allAccounts();
		// Adds one item to customer 1002's cart, then closes both screens so the account list is
		// in front again.
		DepartmentSelection departments = (DepartmentSelection) Ordering.pick(accounts, "1002", "").get();
		OrderEntry products = Ordering.option(departments, "Search for Products");
		((SearchView) products.findViewById(R.id.search)).setQuery("butter", false);
		Ordering.row((ListView) products.findViewById(R.id.productList), 0).findViewById(R.id.plusBtn).performClick();
		Host.runServices();
		products.finish();
		departments.finish();

		((Switch) accounts.findViewById(R.id.openShoppingCart)).setChecked(true);

		assertEquals(Arrays.asList("1002"), listed(accounts));
		ListView list = (ListView) accounts.findViewById(R.id.accountList);
		// The filtered row also shows its cart marker.
		assertEquals(android.view.View.VISIBLE, Ordering.row(list, 0).findViewById(R.id.shoppingCart).getVisibility());
	}

	@Test
	public void pickingACustomerRefreshesItFromTheServerAndOpensTheOrderOptions() throws Exception {
		StoreSelection accounts = Ordering.allAccounts();
		// Changes the server's copy after the list was loaded, so the new phone can only reach the
		// local Account table through the refresh that picking does. The later assert on customer
		// 1002 needs that entry to be 1002.
		erp.data().getAsJsonArray("accountsList").get(2).getAsJsonObject().addProperty("phone", "217-555-0199");

		ActivityController<Activity> next = Ordering.pick(accounts, "1002", "");

		AlertDialog cutOff = ShadowAlertDialog.getLatestAlertDialog();
		// Only the end of the cut-off notice is compared.
		assertTrue(shadowOf(cutOff).getMessage().toString().endsWith("please place order before 04:00:00 PM"));
		assertEquals(DepartmentSelection.class, next.get().getClass());
		assertEquals("217-555-0199", Host.value("Account", "phoneNumber", "customer='1002'"));
		assertEquals("Blue Door Cafe", Ordering.text(next.get(), R.id.sname));
	}
}
