package com.talrorel.orderEntry.sidWainer.printing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.starmicronics.stario.StarIOPort;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.Home;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;
import com.zebra.printer.MobilePrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The prints that follow an order: its receipt (printed on its own after the order is submitted,
 * as the preferences ask), the daily summary (on the POS printer with the order paid by gift card),
 * and the cash drawer opened by a cash payment. The order is Corner Market's: 2 whole milk at 3.99
 * and 3 cola at 0.69 (taxed), 10.23 in all.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPrintTest {

	private Printing s;

	@Before
	public void setUp() throws Exception {
		s = new Printing();
		// The company has a third address line.
		s.erp.data().getAsJsonObject("companyInfo").addProperty("address3", "Suite 4");
		s.home();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void receiptOfTheSubmittedOrderOnTheStarMobileAndPosPrinters() throws Exception {
		s.setUpPrinter(Printing.MOBILE, true);
		s.setUpPrinter(Printing.POS, false);
		s.preferences(R.id.askForReceipt);
		s.summary();
		ZebraPrinterActivity printer = (ZebraPrinterActivity) s.submit();

		printer.findViewById(R.id.MobilePrinterBtn).performClick();
		assertEquals("Printing process is now complete", Printing.status(printer));
		String receipt = Printing.printed(Printing.MOBILE);
		assertTrue(receipt, receipt.contains("Order Number: 500400"));
		assertTrue(receipt, receipt.contains("40030     3 Cola                                 EA     0.69     2.07\n"));
		assertTrue(receipt, receipt.contains("10010     2 Whole Milk                           EA     3.99     7.98\n"));
		assertTrue(receipt, receipt.contains("Line Items 2  Sale Totals 5"));
		assertTrue(receipt, receipt.contains("Subtotal                                 $10.05\n"));
		assertTrue(receipt, receipt.contains("Tax                                       $0.18\n"));
		assertTrue(receipt, receipt.contains("Order Total                              $10.23\n"));
		assertTrue(receipt, receipt.contains("Balance Due                              $10.23\n"));

		// The POS printer gets the receipt as text; the logo, the signature and the cut are raster
		// pictures no wider than its 576 dots.
		printer.findViewById(R.id.POSPrinterBtn).performClick();
		assertEquals("Printing process is now complete", Printing.status(printer));
		receipt = Printing.posText(Printing.POS);
		assertTrue(receipt, receipt.contains("40030\nCola\n12 oz Can\n3.0 @ 0.69/EA                             2.07 T\n"));
		assertTrue(receipt, receipt.contains("10010\nWhole Milk\n1 Gallon\n2.0 @ 3.99/EA                             7.98  \n"));
		assertTrue(receipt, receipt.contains("Subtotal                                  $10.05\nDiscount                                   $0.00\n"
				+ "Tax                                        $0.18\nOrder Total                               $10.23\n"));
		Printing.Raster raster = new Printing.Raster(StarIOPort.getWritten("BT:" + Printing.POS));
		assertEquals(3, raster.documents);
		assertTrue(raster.lines > 0);
		assertTrue("widest line " + raster.widest, raster.widest <= 576 / 8);
	}

	@Test
	public void receiptOfTheSubmittedOrderOnTheEm220() throws Exception {
		s.setUpPrinter(Printing.EM220, true);
		s.preferences(R.id.askForReceipt);
		s.summary();
		ZebraPrinterActivity printer = (ZebraPrinterActivity) s.submit();

		printer.findViewById(R.id.MobilePrinterBtn).performClick();
		Printing.idle();
		assertTrue(printer.isFinishing());
		String receipt = MobilePrinter.getPrinted(Printing.EM220);
		// Each address line once, the country after the last one.
		assertTrue(receipt, receipt.contains("Harbor Fresh Foods\n1 Harbor Way\nSpringfield, IL 62703\nSuite 4, US\n"
				+ "Phone: 217-555-0100\n"));
		assertTrue(receipt, receipt.contains("[barcode 500400]\n\nStore Number: 1001\nCorner Market\n"));
		assertTrue(receipt, receipt.contains("40030\nCola\n12 oz Can\n3.0 @ 0.69/EA             2.07 T\n"));
		assertTrue(receipt, receipt.contains("10010\nWhole Milk\n1 Gallon\n2.0 @ 3.99/EA             7.98  \n"));
		assertTrue(receipt, receipt.contains("Subtotal                  $10.05\nDiscount                   $0.00\n"
				+ "Tax                        $0.18\nOrder Total               $10.23\n"));
		// "First to Last", the receipt print sequence the preferences start with: the milk, added
		// first, before the cola.
		assertTrue(receipt, receipt.indexOf("10010\nWhole Milk\n") < receipt.indexOf("40030\nCola\n"));
		// The QR code holds the MD5 hex of user, order date and total: two digits a byte.
		assertTrue(receipt, receipt.matches("(?s).*\\[qr [0-9a-f]{32}\\]\n.*"));
	}

	@Test
	public void dailySummaryOfTheDaysOrders() throws Exception {
		s.setUpPrinter(Printing.MOBILE, true);
		s.summary();
		String summary = dailySummary(true, Printing.MOBILE);
		assertTrue(summary, summary.contains("Order Total:               10.23  "));
		assertTrue(summary, summary.contains("On Account:                 $10.23\n"));
		assertTrue(summary, summary.contains("1001            O500400     Corner Market                      $10.23\n"));
	}

	@Test
	public void dailySummaryOnThePosPrinterCountsTheGiftCardPayment() throws Exception {
		s.setUpPrinter(Printing.POS, false);
		s.summary().findViewById(R.id.giftCardPayment).performClick();
		Activity gift = s.next();
		((EditText) gift.findViewById(R.id.tenderAmt)).setText("10.23");
		((EditText) gift.findViewById(R.id.giftCard)).setText("6000111122223333");
		gift.findViewById(R.id.submit).performClick();
		Host.runServices();
		s.back();
		String summary = dailySummary(false, Printing.POS);
		assertTrue(summary, summary.contains("Springfield, IL 62703\nSuite 4, US\n"));
		assertTrue(summary, summary.contains("Gift Card Payment:          $10.23\n"));
		assertTrue(summary, summary.contains("Total Payment:          $10.23\n"));
	}

	/** The order submitted, then Home's Sales Summary: today's row printed; what the printer got. */
	private String dailySummary(boolean mobile, String address) throws Exception {
		s.submit();
		while (!(s.top() instanceof Home)) {
			s.top().finish();
			s.back();
		}
		s.top().findViewById(R.id.salesSummaryBtn).performClick();
		ListView days = s.<Activity>next().findViewById(R.id.salesList);
		assertEquals(1, days.getCount());
		Printing.row(days, 0).findViewById(R.id.printNow).performClick();
		ZebraPrinterActivity printer = s.print(mobile);
		assertEquals("Printing process is now complete", Printing.status(printer));
		return Printing.printed(address);
	}

	@Test
	public void cashPaymentOpensTheDrawerOfThePosPrinter() throws Exception {
		s.setUpPrinter(Printing.POS, false);
		s.summary().findViewById(R.id.Cash).performClick();
		Activity cash = s.next();
		((EditText) cash.findViewById(R.id.tenderAmt)).setText("20");
		// The drawer is opened by a background task: the host runs it at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		cash.findViewById(R.id.submit).performClick();
		Printing.idle();

		assertArrayEquals(new byte[] {0x07}, StarIOPort.getWritten("BT:" + Printing.POS));
	}
}
