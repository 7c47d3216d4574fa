package com.talrorel.orderEntry.sidWainer.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.AccountInformation;
import com.talrorel.orderEntry.sidWainer.activity.Home;
import com.talrorel.orderEntry.sidWainer.activity.MainActivity;
import com.talrorel.orderEntry.sidWainer.activity.StoreSelection;
import com.talrorel.orderEntry.sidWainer.objects.Account;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** The user's way to the screens of these tests: log in, download the data, Home, an account's screens. */
final class Path {

	private Path() {
	}


	/** Taps a view and starts the screen it asked for, running the services that screen starts. */
	static <T extends Activity> ActivityController<T> open(View view) throws Exception {
		view.performClick();
		ActivityController<T> screen = Host.startNext();
		Host.runServices();
		return screen;
	}

	/** Home, Accounts, the account's row "more" button, one item of its pop-up menu. */
	static StoreSelection accountMenu(Home home, String customer, String shipto) throws Exception {
		ActivityController<StoreSelection> stores = open(home.findViewById(R.id.accountsBtn));
		// StoreSelection may open Download Data on its own: drop that.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		StoreSelection s = stores.get();
		((android.widget.Switch) s.findViewById(R.id.showTodayAccount)).setChecked(true);
		ListView list = (ListView) s.findViewById(R.id.accountList);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			Account a = (Account) row.getTag();
			if (a != null && a.getCustomer().equals(customer) && a.getShipto().trim().equals(shipto)) {
				row.findViewById(R.id.moreOptionBtn).performClick();
				return s;
			}
		}
		throw new AssertionError("no account " + customer + "-" + shipto);
	}

	/** Picks an item of the account's pop-up menu and starts the screen it asks for. */
	static <T extends Activity> ActivityController<T> pick(StoreSelection s, int itemId) throws Exception {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		s.onMenuItemClick(popup.getMenu().findItem(itemId));
		ActivityController<T> screen = Host.startNext();
		Host.runServices();
		return screen;
	}

	/** Home, Accounts, the account's Account Information. */
	static AccountInformation accountInfo(Home home, String customer) throws Exception {
		StoreSelection s = accountMenu(home, customer, "");
		return Path.<AccountInformation>pick(s, R.id.accountInfo).get();
	}
}
