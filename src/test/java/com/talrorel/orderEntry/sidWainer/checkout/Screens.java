package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import erp.ErpServer;

/**
 * The host's part of a checkout run: the ERP stand-in, Android's back stack (a screen that starts
 * another pauses; when that one finishes its result goes back and the first resumes), and the
 * user's taps on the way from the login screen to a customer's cart.
 */
final class Screens {

	final ErpServer erp;
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

	Screens() throws Exception {
		erp = Host.startErp();
	}

	void stop() {
		erp.stop();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T top() {
		return (T) stack.peek().get();
	}

	/** Starts the screen that the top screen asked for. */
	<T extends Activity> T next() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		if (!stack.isEmpty()) {
			stack.peek().pause();
		}
		ActivityController<T> screen = Host.start(intent);
		stack.push(screen);
		Host.runServices();
		return screen.get();
	}

	/** The top screen has finished: its result goes to the screen below, which resumes. */
	<T extends Activity> T back() throws Exception {
		ActivityController<? extends Activity> done = stack.pop();
		Activity finished = done.get();
		done.pause();
		ActivityController<? extends Activity> below = stack.peek();
		shadowOf(below.get()).receiveResult(done.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		below.resume();
		done.stop().destroy();
		Host.runServices();
		return top();
	}

	/** Taps the latest dialog's button (DialogInterface.BUTTON_POSITIVE ...). */
	static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** A list row as the list shows it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Login as the route rep, Home, Accounts (its first start downloads all data), all accounts. */
	Activity accounts() throws Exception {
		ActivityController<Activity> main = Host.start(Host.launcher());
		stack.push(main);
		Host.login(main.get(), "RSMITH", "route123");
		next();
		top().findViewById(R.id.accountsBtn).performClick();
		next();
		next();
		back();
		((Switch) top().findViewById(R.id.showTodayAccount)).setChecked(true);
		return top();
	}

	/** Taps the customer's row on Accounts and OK on the delivery date notice. */
	Activity customer(String customer, String shipto) throws Exception {
		ListView list = top().findViewById(R.id.accountList);
		for (int i = 0; i < list.getCount(); i++) {
			android.database.Cursor c = (android.database.Cursor) list.getItemAtPosition(i);
			if (c.getString(c.getColumnIndexOrThrow("customer")).trim().equals(customer)
					&& c.getString(c.getColumnIndexOrThrow("shipto")).trim().equals(shipto)) {
				list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
				Host.runServices();
				answer(DialogInterface.BUTTON_POSITIVE);
				return next();
			}
		}
		throw new AssertionError("no account " + customer + "/" + shipto);
	}
}
