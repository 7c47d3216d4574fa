/*
 * Runs a truck transfer on a fresh Printing session and checks the receipt printed from that
 * transfer's history entry. setUp starts the session at Home before each test, and tearDown stops
 * it afterwards. The test searches two item codes on the transfer screen, checks out and confirms.
 * It then runs the queued services, opens the history page, prints its single entry and reads back
 * what the mobile printer received.
 */
package com.talrorel.orderEntry.sidWainer.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A truck document: a truck transfer done on Home's truck screens, printed from its history. */
@RunWith(RobolectricTestRunner.class)
public class TruckDocumentTest {

	private Printing s;

	@Before
	public void setUp() throws Exception {
		s = new Printing();
		s.home();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void truckTransferReceiptFromItsHistory() throws Exception {
		s.setUpPrinter(Printing.MOBILE, true);
		s.download();
		// One whole milk and one cola go from this truck (T1) to the other one (T2).
		Activity transfer = s.truck("TruckTransfer", 0);
		((SearchView) transfer.findViewById(R.id.search)).setQuery("10010", true);
		// Printing.idle runs between the two queries so the first item's search is handled before
		// the second query replaces it.
		Printing.idle();
		((SearchView) transfer.findViewById(R.id.search)).setQuery("40030", true);
		Printing.idle();
		shadowOf(transfer).clickMenuItem(R.id.checkout);
		// Takes the positive answer on the checkout dialog; Host.runServices then runs the work
		// the checkout started before back leaves the screen.
		Printing.answer(DialogInterface.BUTTON_POSITIVE);
		Host.runServices();
		s.back();

		// Page 1 of the truck screen is its history; exactly one entry is expected, the transfer
		// just made.
		ListView history = s.truck("TruckTransfer", 1).findViewById(R.id.historyList);
		assertEquals(1, history.getCount());
		Printing.row(history, 0).findViewById(R.id.printNow).performClick();
		ZebraPrinterActivity printer = s.print(true);

		// The status must show the print finished before the printed text is read.
		assertEquals("Printing process is now complete", Printing.status(printer));
		String receipt = Printing.printed(Printing.MOBILE);
		assertTrue(receipt, receipt.contains("Truck Transfer Receipt\n"));
		assertTrue(receipt, receipt.contains("From Truck: T1\nTo Truck: T2\n"));
		assertTrue(receipt, receipt.contains("10010           Whole Milk                                       1.00\n"));
		assertTrue(receipt, receipt.contains("40030           Cola                                             1.00\n"));
	}
}
