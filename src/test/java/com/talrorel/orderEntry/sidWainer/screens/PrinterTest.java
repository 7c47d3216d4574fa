/*
 * Drives the printer screens under Robolectric, with an ERP server started for each test. setUp
 * grants BLUETOOTH_CONNECT and registers two bonded devices on the shadow adapter, which gives the
 * setup screen's spinner something to list. setupStarPrinter runs the pick, test and save sequence
 * that two tests share, and em220Setup stops after the test click on the first device.
 * MobilePrinter.coverOpen is a static flag that outlives a test instance, so tearDown clears it
 * and also stops the server.
 */
package com.talrorel.orderEntry.sidWainer.screens;

import static com.talrorel.orderEntry.sidWainer.screens.ReceivablesTest.idle;
import static com.talrorel.orderEntry.sidWainer.screens.ReceivablesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.Spinner;
import android.widget.Switch;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.AccountInformation;
import com.talrorel.orderEntry.sidWainer.activity.Home;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterSetup;
import com.talrorel.orderEntry.sidWainer.util.MyPreferences;
import com.zebra.printer.MobilePrinter;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import erp.ErpServer;

/** Printer setup from the paired Bluetooth devices, the EM220II's status and a test print with its cover open, and a print job whose printer is out of reach. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

	/**
	 * MAC address of the second paired device, used both to find its spinner entry and to check
	 * what preferences saved.
	 */
	private static final String STAR = "00:11:22:33:44:55";

	private ErpServer erp;
	private Home home;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
		home = Host.home();
		// The device's part: the user allows Bluetooth and has paired two printers.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// LinkedHashSet keeps this order, so the spinner lists the first device at position 1 and
		// STAR at position 2, after one extra entry at position 0.
		pair(device("EM220II", "00:AA:BB:CC:DD:EE"), device("Star Micronics", STAR));
	}

	@After
	public void tearDown() {
		// Without this reset, a test that sets the flag would leave every later test print in the
		// same JVM seeing an open cover.
		MobilePrinter.coverOpen = false;
		erp.stop();
	}

	/**
	 * The spinner labels a device as address, a space, then the name in parentheses, as
	 * setupStarPrinter asserts.
	 */
	private static BluetoothDevice device(String name, String address) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * Each call replaces the whole bonded set, so calling it again with fewer devices unpairs the
	 * rest.
	 */
	private static void pair(BluetoothDevice... devices) {
		Set<BluetoothDevice> set = new LinkedHashSet<BluetoothDevice>();
		for (BluetoothDevice d : devices) {
			set.add(d);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(set);
	}

	/**
	 * The mobile argument sets the switch before Save; true makes the saved address show as the
	 * mobile printer, as the first test checks.
	 */
	private ZebraPrinterSetup setupStarPrinter(boolean mobile) throws Exception {
		ZebraPrinterSetup setup = Path.<ZebraPrinterSetup>open(home.findViewById(R.id.printerSetupBtn)).get();
		// Runs posted main-looper work so the spinner is filled before it is read.
		idle();
		Spinner printers = (Spinner) setup.findViewById(R.id.printerSpinner);
		assertEquals(3, printers.getCount());
		assertEquals(STAR + " (Star Micronics)", printers.getItemAtPosition(2));
		printers.setSelection(2);
		idle();
		setup.findViewById(R.id.testButton).performClick();
		// Save is expected to be enabled only once the test button has been clicked for the chosen
		// printer.
		assertTrue(setup.findViewById(R.id.savePrinter).isEnabled());
		((Switch) setup.findViewById(R.id.mobilePrinterSwtich)).setChecked(mobile);
		setup.findViewById(R.id.savePrinter).performClick();
		return setup;
	}

	@Test
	public void printerIsPickedFromThePairedDevicesAndSaved() throws Exception {
		ZebraPrinterSetup setup = setupStarPrinter(true);
		// Unlike the spinner entry, the saved label has no space before the parenthesis.
		assertEquals(STAR + "(Star Micronics)", text(setup, R.id.mobilePrinter));
		assertEquals("Unknown", text(setup, R.id.posPrinter));
		MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
		assertEquals(STAR, prefs.getMobilePrinterMacAddress());
		assertEquals("SM-T400i", prefs.getMobilePrinterModelName());
	}

	/** Printer Setup with the EM220II chosen and its tests shown. */
	private ZebraPrinterSetup em220Setup() throws Exception {
		ZebraPrinterSetup setup = Path.<ZebraPrinterSetup>open(home.findViewById(R.id.printerSetupBtn)).get();
		idle();
		((Spinner) setup.findViewById(R.id.printerSpinner)).setSelection(1);
		idle();
		setup.findViewById(R.id.testButton).performClick();
		idle();
		return setup;
	}

	@Test
	public void em220iiShowsItsStatusAndBattery() throws Exception {
		ZebraPrinterSetup setup = em220Setup();
		setup.findViewById(R.id.PrinterStatus).performClick();
		idle();
		assertEquals("No error", ShadowToast.getTextOfLatestToast());
		setup.findViewById(R.id.testBattery).performClick();
		idle();
		assertEquals("Full voltage", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void printerOutOfReachFailsWithinTheTimeout() throws Exception {
		setupStarPrinter(false);
		// The printer is no longer paired when the open-A/R statement is printed.
		pair(device("EM220II", "00:AA:BB:CC:DD:EE"));
		AccountInformation info = Path.accountInfo(home, "1001");
		ZebraPrinterActivity printer = Path.<ZebraPrinterActivity>open(info.findViewById(R.id.printBtn)).get();
		assertTrue(printer.findViewById(R.id.POSPrinterBtn).isEnabled());
		printer.findViewById(R.id.POSPrinterBtn).performClick();
		// The status is read right after the click with no idle, so the timeout message must
		// already be set when performClick returns.
		assertEquals("Fail to connect printer within the timeout period.", text(printer, R.id.printerStatus));
	}

	@Test
	public void em220WithItsCoverOpenSaysSoOnATestPrint() throws Exception {
		// Set before the screen opens, so the printer reports an open cover from the first call.
		MobilePrinter.coverOpen = true;
		ZebraPrinterSetup setup = em220Setup();
		setup.findViewById(R.id.testPrint).performClick();
		idle();
		assertEquals("Cover is open.\n", ShadowToast.getTextOfLatestToast());
		// An empty string for that address means nothing was sent to the printer.
		assertEquals("", MobilePrinter.getPrinted("00:AA:BB:CC:DD:EE"));
	}
}
