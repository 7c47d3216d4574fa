package com.talrorel.orderEntry.sidWainer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The way into the customer and order-entry screens for the ordering tests: login as the route
 * rep, download the data (Home's Download Data), open Accounts; and the taps those screens need.
 */
final class Ordering {

	private Ordering() {
	}


	/** Logged in as RSMITH with the data downloaded, on the accounts screen. */
	static StoreSelection accounts() throws Exception {
		Home home = Host.home();
		home.findViewById(R.id.accountsBtn).performClick();
		StoreSelection accounts = Host.<StoreSelection>startNext().get();
		Host.runServices();
		return accounts;
	}

	/** The accounts screen with every account listed, not just today's route. */
	static StoreSelection allAccounts() throws Exception {
		StoreSelection accounts = accounts();
		((android.widget.Switch) accounts.findViewById(R.id.showTodayAccount)).setChecked(true);
		return accounts;
	}

	/** The row view at a position, as the list draws it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The position of an account's row, -1 when it is not listed. */
	static int accountRow(ListView list, String customer, String shipto) {
		for (int i = 0; i < list.getCount(); i++) {
			Account account = (Account) row(list, i).getTag();
			if (account.getCustomer().equals(customer) && account.getShipto().equals(shipto)) {
				return i;
			}
		}
		return -1;
	}

	static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Taps an account: its refresh from the stand-in runs, and what the account opens is returned. */
	static ActivityController<Activity> pick(StoreSelection accounts, String customer, String shipto) throws Exception {
		ListView list = (ListView) accounts.findViewById(R.id.accountList);
		click(list, accountRow(list, customer, shipto));
		Host.runServices();
		AlertDialog cutOff = ShadowAlertDialog.getLatestAlertDialog();
		if (cutOff != null && cutOff.isShowing()) {
			press(cutOff, DialogInterface.BUTTON_POSITIVE);
		}
		ActivityController<Activity> next = Host.startNext();
		Host.runServices();
		return next;
	}

	/** Logged in, data downloaded, customer 1001 picked: the order options. */
	static DepartmentSelection departments() throws Exception {
		return (DepartmentSelection) pick(allAccounts(), "1001", "").get();
	}

	/** Taps the order option with this text and returns the product list it opens. */
	static OrderEntry option(DepartmentSelection departments, String text) throws Exception {
		ListView options = (ListView) departments.findViewById(R.id.orderOptionList);
		for (int i = 0; i < options.getCount(); i++) {
			if (options.getItemAtPosition(i).equals(text)) {
				click(options, i);
				OrderEntry entry = Host.<OrderEntry>startNext().get();
				Host.runServices();
				return entry;
			}
		}
		throw new AssertionError("no option " + text);
	}

	/**
	 * Starts the screen the app asked for last, as Android does for startActivityForResult: with
	 * the asking screen as its caller.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> startFor(Activity caller) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<T> screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		shadowOf(screen.get()).setCallingActivity(caller.getComponentName());
		screen.setup();
		Host.runServices();
		return screen;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void returnTo(Activity caller, Activity screen) throws Exception {
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Host.runServices();
	}

	/** Searches the product list of "Search for Products" and opens the first item found. */
	static ProductDetail item(DepartmentSelection departments, String search) throws Exception {
		OrderEntry products = option(departments, "Search for Products");
		((android.widget.SearchView) products.findViewById(R.id.search)).setQuery(search, false);
		idle();
		click((ListView) products.findViewById(R.id.productList), 0);
		return Ordering.<ProductDetail>startFor(products).get();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

}
