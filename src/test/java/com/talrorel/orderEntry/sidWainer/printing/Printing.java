package com.talrorel.orderEntry.sidWainer.printing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.starmicronics.stario.StarIOPort;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.StoreSelection;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.zebra.printer.MobilePrinter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import erp.ErpServer;

/**
 * The host's part of the printing runs: the ERP stand-in, Bluetooth printers paired with the
 * device (the printers are the SDK stand-ins, which keep what they are sent), Android's back stack
 * (a screen that starts another pauses; the result of a finished one goes back to the screen
 * below), and the user's taps from the login screen to the screens that print.
 */
final class Printing {

	/** Paired printers: two Star printers (one to save as mobile, one as POS) and an EM220II. */
	static final String MOBILE = "00:11:22:33:44:55";
	static final String POS = "00:11:22:33:44:66";
	static final String EM220 = "00:11:22:33:44:77";

	final ErpServer erp;
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();

	Printing() throws Exception {
		erp = Host.startErp();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
		// GPS on, its last fix at Corner Market (customer 1001): an order records where it was taken.
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.7990);
		fix.setLongitude(-89.6440);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
		devices.add(device(adapter, MOBILE, "Star Micronics"));
		devices.add(device(adapter, POS, "Star Micronics"));
		devices.add(device(adapter, EM220, "EM220II"));
		shadowOf(adapter).setBondedDevices(devices);
		// The printers are as they come out of the box: nothing printed yet, no fault.
		StarIOPort.clearWritten();
		StarIOPort.coverOpen = false;
		StarIOPort.receiptPaperEmpty = false;
		StarIOPort.offline = false;
		StarIOPort.modelName = "SM-T400i";
		MobilePrinter.clearPrinted();
	}

	private static BluetoothDevice device(BluetoothAdapter adapter, String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		return device;
	}

	void stop() {
		erp.stop();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T top() {
		return (T) stack.peek().get();
	}

	/** Starts the screen that the top screen asked for; the top one pauses. */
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

	/** The top screen is done: its result goes to the screen below, which resumes. */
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

	/** Logged in as the route rep, on Home. */
	Activity home() throws Exception {
		ActivityController<Activity> main = Host.start(Host.launcher());
		stack.push(main);
		Host.login(main.get(), "RSMITH", "route123");
		return next();
	}

	/** Home's Printer Setup: the paired printer picked, connected and saved as the mobile or POS printer. */
	void setUpPrinter(String address, boolean mobile) throws Exception {
		top().findViewById(R.id.printerSetupBtn).performClick();
		Activity setup = next();
		idle();
		Spinner printers = setup.findViewById(R.id.printerSpinner);
		for (int i = 1; i < printers.getCount(); i++) {
			if (((String) printers.getItemAtPosition(i)).startsWith(address)) {
				printers.setSelection(i);
			}
		}
		idle();
		setup.findViewById(R.id.testButton).performClick();
		idle();
		((Switch) setup.findViewById(R.id.mobilePrinterSwtich)).setChecked(mobile);
		setup.findViewById(R.id.savePrinter).performClick();
		setup.findViewById(R.id.goback).performClick();
		back();
	}

	/** Home's Preferences: the switches of these ids turned on, saved on the way back. */
	void preferences(int... switches) throws Exception {
		top().findViewById(R.id.preferencesBtn).performClick();
		Activity preferences = next();
		for (int id : switches) {
			((Switch) preferences.findViewById(id)).setChecked(true);
		}
		shadowOf(preferences).clickMenuItem(android.R.id.home);
		back();
	}

	/** Home's Download Data: everything downloaded, back on Home. */
	void download() throws Exception {
		top().findViewById(R.id.dataSyncBtn).performClick();
		next().finish();
		back();
	}

	/** Home's truck row of that type: its document button (0) or its history button (1). */
	Activity truck(String type, int button) throws Exception {
		ViewGroup rows = top().findViewById(R.id.routeSales);
		for (int i = 1; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			if (type.equals(row.getChildAt(0).getTag())) {
				row.getChildAt(button).performClick();
				Activity screen = next();
				idle();
				return screen;
			}
		}
		throw new AssertionError("no truck row " + type);
	}

	/** From Home: Accounts (its first start downloads all data), every account listed. */
	Activity accounts() throws Exception {
		top().findViewById(R.id.accountsBtn).performClick();
		next();
		next();
		back();
		((Switch) top().findViewById(R.id.showTodayAccount)).setChecked(true);
		return top();
	}

	/** On Accounts: a tap on the customer's row, OK on the delivery date notice; the order options. */
	Activity customer(String customer, String shipto) throws Exception {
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

	/** On Accounts: the customer's "more" button, then Account Information in its menu. */
	Activity accountInformation(String customer, String shipto) throws Exception {
		ListView list = top().findViewById(R.id.accountList);
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			Account account = (Account) row.getTag();
			if (account.getCustomer().equals(customer) && account.getShipto().trim().equals(shipto)) {
				row.findViewById(R.id.moreOptionBtn).performClick();
				((StoreSelection) top()).onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.accountInfo));
				return next();
			}
		}
		throw new AssertionError("no account " + customer + "/" + shipto);
	}

	/** On the order options: the supplying location picked in its spinner (code, e.g. "01"). */
	void location(String code) {
		Spinner spinner = top().findViewById(R.id.locationSpinner);
		for (int i = 0; i < spinner.getCount(); i++) {
			Cursor c = (Cursor) spinner.getItemAtPosition(i);
			if (c.getString(c.getColumnIndexOrThrow("code")).equals(code)) {
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no location " + code);
	}

	/** On the order options: the option of that text; the product list it opens. */
	Activity option(String text) throws Exception {
		ListView options = top().findViewById(R.id.orderOptionList);
		for (int i = 0; i < options.getCount(); i++) {
			if (options.getItemAtPosition(i).equals(text)) {
				options.performItemClick(row(options, i), i, options.getItemIdAtPosition(i));
				idle();
				return next();
			}
		}
		throw new AssertionError("no option " + text);
	}

	/** On the product list: the item typed in the search box and + tapped once per unit. */
	void add(String item, int units) throws Exception {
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

	/** From Home: Corner Market (1001) supplied from location 01, 2 whole milk and 3 cola, to the order summary. */
	Activity orderSummary() throws Exception {
		accounts();
		customer("1001", "");
		location("01");
		option("Search for Products");
		add("10010", 2);
		add("40030", 3);
		return checkout();
	}

	/** On the product list: the cart, checkout, and the order summary it opens. */
	Activity checkout() throws Exception {
		shadowOf((Activity) top()).clickMenuItem(R.id.shoppingCart);
		next();
		shadowOf((Activity) top()).clickMenuItem(R.id.checkout);
		Host.runServices();
		return next();
	}

	/**
	 * On the order summary: Submit, Confirm, the customer's signature; the screens close one by
	 * one and Accounts opens the order history, which starts what it asks for (the printer screen
	 * when receipts print on their own). Returns the top screen then.
	 */
	Activity submit() throws Exception {
		shadowOf((Activity) top()).clickMenuItem(R.id.submitOrder);
		answer(DialogInterface.BUTTON_POSITIVE);
		Activity sign = next();
		View pad = sign.findViewById(R.id.signaturePad);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
		sign.findViewById(R.id.done).performClick();
		while (top().isFinishing()) {
			back();
		}
		while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
			next();
		}
		return top();
	}

	/** The printer screen the top screen started, with its POS or mobile printer button tapped. */
	ZebraPrinterActivity print(boolean mobile) throws Exception {
		ZebraPrinterActivity printer = next();
		printer.findViewById(mobile ? R.id.MobilePrinterBtn : R.id.POSPrinterBtn).performClick();
		idle();
		return printer;
	}

	/** What the Star printer of that address was sent: its text lines, with the commands and pictures left out. */
	static String printed(String address) {
		byte[] b = StarIOPort.getWritten("BT:" + address);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xff;
			if (c == 0x1d && i + 7 < b.length && b[i + 1] == 'v') {
				// GS v 0 m xL xH yL yH: a picture of (xL + xH * 256) bytes by (yL + yH * 256) lines
				i += 7 + ((b[i + 4] & 0xff) + (b[i + 5] & 0xff) * 256) * ((b[i + 6] & 0xff) + (b[i + 7] & 0xff) * 256);
			} else if (c == 0x1d && i + 1 < b.length && b[i + 1] == '$') {
				i += 3;
			} else if (c == 0x1b || c == 0x1d) {
				i += 2;
			} else if (c == '\r' && i + 1 < b.length && b[i + 1] == '\n') {
				continue;
			} else if (c == '\r' || c == '\n') {
				text.append('\n');
			} else if (c >= 0x20 && c < 0x7f || c == '\t') {
				text.append((char) c);
			}
		}
		return text.toString();
	}

	/**
	 * What the Star POS printer of that address was sent, as text: Star line mode commands (ESC
	 * GS a n, ESC E, ESC F, ...) and the raster documents (logo, cut) left out.
	 */
	static String posText(String address) {
		byte[] b = StarIOPort.getWritten("BT:" + address);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xff;
			if (Raster.at(b, i, "\u001b*rA")) {
				while (!Raster.at(b, i, "\u001b*rB")) {
					i++;
				}
				i += 3;
			} else if (c == 0x1b && i + 1 < b.length && b[i + 1] == 0x1d) {
				i += 3;
			} else if (c == 0x1b && i + 1 < b.length && (b[i + 1] == 'E' || b[i + 1] == 'F')) {
				i += 1;
			} else if (c == 0x1b) {
				i += 2;
			} else if (c == '\r' && i + 1 < b.length && b[i + 1] == '\n') {
				continue;
			} else if (c == '\r' || c == '\n') {
				text.append('\n');
			} else if (c >= 0x20 && c < 0x7f || c == '\t') {
				text.append((char) c);
			}
		}
		return text.toString();
	}

	/**
	 * What a POS printer was sent, read as Star raster documents (ESC * r A ... ESC * r B): how many,
	 * their raster lines ("b" n1 n2 data, and blank lines as ESC * r Y n NUL) and the widest line
	 * in bytes (8 dots a byte).
	 */
	static final class Raster {
		int documents;
		int lines;
		int widest;

		Raster(byte[] b) {
			boolean inside = false;
			int i = 0;
			while (i < b.length) {
				if (at(b, i, "\u001b*rA")) {
					documents++;
					inside = true;
					i += 4;
				} else if (at(b, i, "\u001b*rB")) {
					inside = false;
					i += 4;
				} else if (inside && at(b, i, "\u001b*r")) {
					int end = i;
					while (b[end] != 0) {
						end++;
					}
					if (b[i + 3] == 'Y') {
						lines += Integer.parseInt(new String(b, i + 4, end - i - 4, StandardCharsets.ISO_8859_1));
					}
					i = end + 1;
				} else if (inside && b[i] == 'b') {
					int length = (b[i + 1] & 0xff) + (b[i + 2] & 0xff) * 256;
					lines++;
					widest = Math.max(widest, length);
					i += 3 + length;
				} else {
					i++;
				}
			}
		}

		static boolean at(byte[] b, int i, String command) {
			for (int k = 0; k < command.length(); k++) {
				if (i + k >= b.length || b[i + k] != command.charAt(k)) {
					return false;
				}
			}
			return true;
		}
	}

	static String status(ZebraPrinterActivity printer) {
		return ((TextView) printer.findViewById(R.id.printerStatus)).getText().toString();
	}

	static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(button).performClick();
		idle();
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
