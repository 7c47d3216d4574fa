package com.talrorel.orderEntry.sidWainer.printing;

import static org.junit.Assert.assertEquals;

import com.starmicronics.stario.StarIOPort;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Star printer that can't print when the job starts (its cover open, out of paper): the
 * printer screen shows the printer's state and nothing is printed. The job is Corner Market's
 * open A/R statement, on the mobile and on the POS printer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterFaultTest {

	private Printing s;
	private ZebraPrinterActivity printer;

	@Before
	public void setUp() throws Exception {
		s = new Printing();
		s.home();
		s.setUpPrinter(Printing.MOBILE, true);
		s.setUpPrinter(Printing.POS, false);
		s.accounts();
		s.accountInformation("1001", "");
		s.top().findViewById(R.id.printBtn).performClick();
		printer = s.next();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private void assertNothingPrinted() {
		assertEquals(0, StarIOPort.getWritten("BT:" + Printing.MOBILE).length);
		assertEquals(0, StarIOPort.getWritten("BT:" + Printing.POS).length);
	}

	@Test
	public void coverOpen() throws Exception {
		StarIOPort.coverOpen = true;
		printer.findViewById(R.id.MobilePrinterBtn).performClick();
		assertEquals("Printer is offline", Printing.status(printer));
		printer.findViewById(R.id.POSPrinterBtn).performClick();
		assertEquals("Printer is offline", Printing.status(printer));
		assertNothingPrinted();

		// Cover closed: the same button prints.
		StarIOPort.coverOpen = false;
		printer.findViewById(R.id.MobilePrinterBtn).performClick();
		assertEquals("Printing process is now complete", Printing.status(printer));
	}

	@Test
	public void outOfPaper() throws Exception {
		StarIOPort.receiptPaperEmpty = true;
		printer.findViewById(R.id.MobilePrinterBtn).performClick();
		assertEquals("Printer is offline", Printing.status(printer));
		printer.findViewById(R.id.POSPrinterBtn).performClick();
		assertEquals("Printer is offline", Printing.status(printer));
		assertNothingPrinted();
	}
}
