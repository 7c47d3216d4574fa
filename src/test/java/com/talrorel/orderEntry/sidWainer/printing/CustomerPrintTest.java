/*
 * Prints customer screens on the Star printer saved as the mobile printer and checks the text that
 * printer was sent. Setup goes Home, then printer setup of Printing.MOBILE as mobile, then
 * Accounts; each test then picks a customer and opens a screen. printFromMenu taps a menu item,
 * picks the mobile button on the printer screen, checks the completion status and returns
 * Printing.printed's text. The shopping list and order guide are checked by counting their blank
 * quantity fields; the statement, invoice and packing slip by fixed-width lines. The A/R payment
 * test expects a dialog and no bytes written.
 */
package com.talrorel.orderEntry.sidWainer.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.starmicronics.stario.StarIOPort;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The prints of a customer's screens, on the Star mobile printer (an SM-T400i): the shopping list
 * (an empty one for an account without purchases) and the order guide from the product list, the
 * packing slip from the cart, the open A/R statement from Account Information and an invoice from
 * order inquiry; the A/R payment receipt ends at the A/R payment module check. The customer is
 * Corner Market (1001).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerPrintTest {

	private Printing s;

	@Before
	public void setUp() throws Exception {
		s = new Printing();
		s.home();
		// Saved as the mobile printer (true), which is why the prints below tap the mobile printer
		// button.
		s.setUpPrinter(Printing.MOBILE, true);
		s.accounts();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/**
	 * item is the menu id that starts printing on the top screen: R.id.printer on lists, the guide
	 * and the invoice, R.id.print on the cart.
	 */
	private String printFromMenu(int item) throws Exception {
		shadowOf((Activity) s.top()).clickMenuItem(item);
		ZebraPrinterActivity printer = s.print(true);
		assertEquals("Printing process is now complete", Printing.status(printer));
		// printed drops the printer commands and pictures, leaving text with \n line ends for the
		// contains checks.
		return Printing.printed(Printing.MOBILE);
	}

	@Test
	public void shoppingListOfThePriorPurchasesWithPrices() throws Exception {
		s.customer("1001", "");
		s.location("01");
		s.option("Shop from Prior History");
		String list = printFromMenu(R.id.printer);
		assertTrue(list, list.contains("Account Number: 1001\nCorner Market\n120 Main St\n"));
		assertTrue(list, list.contains("________   10010          Whole Milk                          3.99/EA\n"));
		assertTrue(list, list.contains("________   50030          Nitrile Gloves                     12.49/BX\n"));
		// Each item line starts with eight underscores as a blank for a quantity. split with limit
		// -1 keeps trailing empty pieces, so pieces minus one counts the blanks:
		// "x________y________" gives 3 pieces, 2 blanks, and 6 here.
		assertEquals(6, list.split("________", -1).length - 1);
	}

	@Test
	public void orderGuideOfTheCustomer() throws Exception {
		s.customer("1001", "");
		s.location("01");
		s.option("Shop from Order Guide");
		String guide = printFromMenu(R.id.printer);
		assertTrue(guide, guide.contains("________   10060      Large Eggs                              3.49/DZ\n"));
		assertTrue(guide, guide.contains("________   40030      Cola                                    0.69/EA\n"));
		// Five guide items, each with its blank.
		assertEquals(5, guide.split("________", -1).length - 1);
	}

	@Test
	public void shoppingListOfACustomerWithoutPurchases() throws Exception {
		// 9999 has no purchases: the header still prints, but with zero blanks.
		s.customer("9999", "");
		s.location("01");
		s.option("Shop from Prior History");
		String list = printFromMenu(R.id.printer);
		assertTrue(list, list.contains("Account Number: 9999\n"));
		assertEquals(0, list.split("________", -1).length - 1);
	}

	@Test
	public void packingSlipOfTheCart() throws Exception {
		s.customer("1001", "");
		s.location("01");
		s.option("Search for Products");
		s.add("10010", 2);
		// The cart menu item opens the cart screen; next() brings it up before printing with
		// R.id.print.
		shadowOf((Activity) s.top()).clickMenuItem(R.id.shoppingCart);
		s.next();
		String slip = printFromMenu(R.id.print);
		assertTrue(slip, slip.contains("**Packing Slip**"));
		assertTrue(slip, slip.contains("\n10010     2 Whole Milk                                             EA"));
		// One line item holding two units in all.
		assertTrue(slip, slip.contains("Line Items 1  Sale Totals 2 "));
	}

	@Test
	public void openArStatementWithAgingAndInvoices() throws Exception {
		s.accountInformation("1001", "");
		// The print button opens the printer screen directly, so print(true) is called here
		// instead of printFromMenu.
		s.top().findViewById(R.id.printBtn).performClick();
		ZebraPrinterActivity printer = s.print(true);
		assertEquals("Printing process is now complete", Printing.status(printer));
		String statement = Printing.printed(Printing.MOBILE);
		assertTrue(statement, statement.contains("Current                                                        $70.78\n"));
		assertTrue(statement, statement.contains("61-90                                                          $84.64\n"));
		assertTrue(statement, statement.contains("Balance Due                                                   $219.02\n"));
		// Invoice 700305: 113.60 less 50.00 paid leaves 63.60 open.
		assertTrue(statement, statement.contains("700305    as of Nov 4, 2026       $113.60        $50.00        $63.60\n"));
	}

	@Test
	public void invoiceFromOrderInquiry() throws Exception {
		s.accountInformation("1001", "");
		s.top().findViewById(R.id.orderInquiry).performClick();
		ListView orders = s.<Activity>next().findViewById(R.id.inquiryList);
		// Tapping the first order opens its detail screen, which holds the printer menu item.
		orders.performItemClick(Printing.row(orders, 0), 0, orders.getItemIdAtPosition(0));
		s.next();
		String invoice = printFromMenu(R.id.printer);
		assertTrue(invoice, invoice.contains("Order Number: 500288                Nov 03, 2026\nInvoice Number: 700305\n"));
		assertTrue(invoice, invoice.contains("Account Number: 1001\nCorner Market\n"));
		// 12.0 × 3.99 gives 47.88.
		assertTrue(invoice, invoice.contains("10010\nWhole Milk\n1 Gallon\n12.0 @ 3.99/EA                           47.88  \n"));
		// 2.0 × 12.49 gives 24.98.
		assertTrue(invoice, invoice.contains("2.0 @ 12.49/BX                           24.98 T\n"));
		assertTrue(invoice, invoice.contains("Material Total                           $114.56\nOrder Total                              $114.56\n"));
	}

	@Test
	public void arPaymentReceiptEndsAtTheArPaymentModuleCheck() throws Exception {
		s.accountInformation("1001", "");
		s.top().findViewById(R.id.payInvoices).performClick();
		// Finishing the payment reaches the module check, not a print.
		shadowOf(s.<Activity>next()).clickMenuItem(R.id.finshPayment);
		assertEquals("AR Payment module is not available, please contact your application provider.", Printing.dialogMessage());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// The port is keyed as BT: plus the address; zero bytes means nothing was printed.
		assertEquals(0, StarIOPort.getWritten("BT:" + Printing.MOBILE).length);
	}
}
