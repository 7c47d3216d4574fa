package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.DepartmentSelection;
import com.talrorel.orderEntry.sidWainer.activity.OrderInquiryDetail;
import com.talrorel.orderEntry.sidWainer.activity.OrderSummary;
import com.talrorel.orderEntry.sidWainer.activity.ShoppingCart;
import com.talrorel.orderEntry.sidWainer.activity.StoreSelection;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import erp.ErpServer;

/**
 * The host's part of a checkout run: the ERP stand-in, Android's back stack (a screen that starts
 * another pauses; when that one finishes its result goes back and the first resumes), and the
 * user's taps on the way from the login screen to a customer's cart.
 */
public class Screens {

	public final ErpServer erp;
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

	public Screens() throws Exception {
		erp = Host.startErp();
	}

	public void stop() {
		erp.stop();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top() {
		return (T) stack.peek().get();
	}

	/** Starts the screen that the top screen asked for (knowing its caller when started for a result). */
	public <T extends Activity> T next() throws Exception {
		Activity caller = top();
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertNotNull("no screen was started", started);
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		stack.peek().pause();
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(cls, started.intent);
		if (started.requestCode >= 0) {
			shadowOf(screen.get()).setCallingActivity(caller.getComponentName());
		}
		screen.setup();
		stack.push(screen);
		Host.runServices();
		return screen.get();
	}

	/** The top screen has finished: its result goes to the screen below, which resumes. */
	public <T extends Activity> T back() throws Exception {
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
	public static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	/** A list row as the list shows it. */
	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The row of a product list that shows the item (null when none does). */
	static View line(ListView list, String item) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			if (row.getTag() instanceof OrderDetail && ((OrderDetail) row.getTag()).getItemNumber().trim().equals(item)) {
				return row;
			}
		}
		return null;
	}

	/** Taps a list row the way a finger does (the cart opens a line on a tap). */
	static void tap(ListView list, int position) {
		list.setSelection(position);
		View root = list.getRootView();
		DisplayMetrics dm = root.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}


	/** Login as the route rep, on Home. */
	public Activity home() throws Exception {
		// The device: location allowed, GPS on, its last fix at Corner Market (customer 1001).
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.7990);
		fix.setLongitude(-89.6440);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		ActivityController<Activity> main = Host.start(Host.launcher());
		stack.push(main);
		Host.login(main.get(), "RSMITH", "route123");
		return next();
	}

	/** Home (logged in first unless on it), Accounts (its first start downloads all data), all accounts. */
	public Activity accounts() throws Exception {
		if (stack.isEmpty()) {
			home();
		}
		top().findViewById(R.id.accountsBtn).performClick();
		next();
		if (shadowOf((Activity) top()).peekNextStartedActivityForResult() != null) { // the first start downloads
			next();
			back();
		}
		((Switch) top().findViewById(R.id.showTodayAccount)).setChecked(true);
		return top();
	}

	/** Taps the customer's row on Accounts and OK on the delivery date notice. */
	public Activity customer(String customer, String shipto) throws Exception {
		ListView list = top().findViewById(R.id.accountList);
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			Account account = (Account) row.getTag();
			if (account.getCustomer().equals(customer) && account.getShipto().trim().equals(shipto)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				Host.runServices();
				answer(DialogInterface.BUTTON_POSITIVE);
				return next();
			}
		}
		throw new AssertionError("no account " + customer + "/" + shipto);
	}

	/** On Accounts: the account row's "more" button, then an item of its pop-up menu. */
	public void more(String customer, String shipto, int item) throws Exception {
		StoreSelection accounts = top();
		ListView list = accounts.findViewById(R.id.accountList);
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			Account account = (Account) row.getTag();
			if (account.getCustomer().equals(customer) && account.getShipto().trim().equals(shipto)) {
				row.findViewById(R.id.moreOptionBtn).performClick();
				MenuItem menuItem = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item);
				assertTrue(menuItem.isVisible());
				accounts.onMenuItemClick(menuItem);
				return;
			}
		}
		throw new AssertionError("no account " + customer + "/" + shipto);
	}

	/** On the order options: the supplying location picked in its spinner (code, e.g. "01"). */
	public void location(String code) {
		Spinner spinner = top().findViewById(R.id.locationSpinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			Cursor c = (Cursor) spinner.getItemAtPosition(i);
			if (c.getString(c.getColumnIndexOrThrow("code")).equals(code)) {
				spinner.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no location " + code);
	}

	/** On the order options or the product list: Search for Products, the item typed in, + tapped once per unit. */
	public void add(String item, int units) throws Exception {
		if (top() instanceof DepartmentSelection) {
			ListView options = top().findViewById(R.id.orderOptionList);
			options.performItemClick(row(options, 0), 0, 0);
			next();
		}
		SearchView search = top().findViewById(R.id.search);
		search.setQuery(item, true);
		ListView products = top().findViewById(R.id.productList);
		for (int i = 0; i < products.getCount(); i++) {
			View row = row(products, i);
			if (row.getTag() instanceof OrderDetail && ((OrderDetail) row.getTag()).getItemNumber().trim().equals(item)) {
				for (int n = 0; n < units; n++) {
					row(products, i).findViewById(R.id.plusBtn).performClick();
					Host.runServices();
				}
				return;
			}
		}
		throw new AssertionError("no product " + item);
	}

	/** In the cart: the line opened with a tap, its product screen. */
	<T extends Activity> T open(String item) throws Exception {
		ListView lines = top().findViewById(R.id.productList);
		for (int i = 0; i < lines.getCount(); i++) {
			Object tag = row(lines, i).getTag();
			if (tag instanceof OrderDetail && ((OrderDetail) tag).getItemNumber().trim().equals(item)) {
				tap(lines, i);
				return next();
			}
		}
		throw new AssertionError("no line " + item);
	}

	/** In the cart: the line opened, a quantity typed on the product screen, added back. */
	void quantity(String item, String quantity) throws Exception {
		Activity detail = open(item);
		((TextView) detail.findViewById(R.id.quantity)).setText(quantity);
		shadowOf(detail).clickMenuItem(R.id.addToCart);
		back();
	}

	/** The cart, from the product list's menu. */
	ShoppingCart cart() throws Exception {
		Activity entry = top();
		shadowOf(entry).clickMenuItem(R.id.shoppingCart);
		return next();
	}

	/** Checkout from the cart of a warehouse order: the stand-in reprices it, the summary opens. */
	OrderSummary checkout() throws Exception {
		Activity cart = top();
		shadowOf(cart).clickMenuItem(R.id.checkout);
		Host.runServices();
		return next();
	}

	/** Customer 1001 from the warehouse, two gallons of milk and three colas, at the order summary. */
	public OrderSummary summary() throws Exception {
		accounts();
		customer("1001", "");
		location("01");
		add("10010", 2);
		add("40030", 3);
		cart();
		return checkout();
	}

	/** On the signature screen: a stroke with a finger, then Done. */
	static void sign(Activity signature) {
		View pad = signature.findViewById(R.id.signaturePad);
		long now = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 90, 80, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 160, 30, 0));
		signature.findViewById(R.id.done).performClick();
	}

	/** The user presses Back on the top screen. */
	public <T extends Activity> T pressBack() throws Exception {
		Activity screen = top();
		screen.onBackPressed();
		return back();
	}

	/** At the summary: PO typed, submitted, confirmed, signed; the finished screens pass the result back down. */
	public void submit(String po) throws Exception {
		Activity summary = top();
		((TextView) summary.findViewById(R.id.poNumber)).setText(po);
		shadowOf(summary).clickMenuItem(R.id.submitOrder);
		answer(DialogInterface.BUTTON_POSITIVE);
		sign(next());
		back();
		while (top().isFinishing()) {
			back();
		}
	}

	/** On an account's order inquiry: the order's row tapped, its detail opens. */
	OrderInquiryDetail order(String number) throws Exception {
		ListView orders = top().findViewById(R.id.inquiryList);
		for (int i = 0; i < orders.getCount(); i++) {
			View row = row(orders, i);
			if (text(row, R.id.orderNo).startsWith(number + " ")) {
				orders.performItemClick(row, i, orders.getItemIdAtPosition(i));
				return next();
			}
		}
		throw new AssertionError("no order " + number);
	}
}
