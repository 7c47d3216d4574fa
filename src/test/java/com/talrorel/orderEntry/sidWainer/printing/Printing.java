package com.talrorel.orderEntry.sidWainer.printing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.starmicronics.stario.StarIOPort;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;
import com.talrorel.orderEntry.sidWainer.checkout.Screens;
import com.zebra.printer.MobilePrinter;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the printing runs, on top of the checkout runs' screens: Bluetooth printers
 * paired with the device (the printers are the SDK stand-ins, which keep what they are sent), the
 * printer setup and preferences, the screens that print, and what the printers were sent.
 */
final class Printing extends Screens {

	/** Paired printers: two Star printers (one to save as mobile, one as POS) and an EM220II. */
	static final String MOBILE = "00:11:22:33:44:55";
	static final String POS = "00:11:22:33:44:66";
	static final String EM220 = "00:11:22:33:44:77";

	Printing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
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

	/** On Accounts: the customer's "more" button, then Account Information in its menu. */
	Activity accountInformation(String customer, String shipto) throws Exception {
		more(customer, shipto, R.id.accountInfo);
		return next();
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

	/**
	 * On the order summary: submitted as the checkout runs do (no PO); Accounts then opens the order
	 * history, which starts what it asks for (the printer screen when receipts print on their own).
	 * Returns the top screen then.
	 */
	Activity submit() throws Exception {
		submit("");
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
