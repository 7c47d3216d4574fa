/*
 * Works single-item screens through the Ordering helpers. Each test searches an item from customer
 * 1001's order options, uses the detail screen's UOM buttons, fields, spinners and menu, and reads
 * the stored cart line back through Host.value. The helpers uom and type are shared with the rules
 * test. The last test enters through the account's return-order menu and feeds a sold line from
 * purchase history back into the detail screen.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import erp.ErpServer;

/** One item: price, stock, UOMs, quantity, override price, add to cart; a return line; and its side screens. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/** The UOM button with this text. */
	public static RadioButton uom(ProductDetail detail, String uom) {
		// Scans the UOM group's children by their text; every child is cast to RadioButton, and a
		// missing UOM fails the test with an AssertionError rather than returning null.
		RadioGroup uoms = (RadioGroup) detail.findViewById(R.id.uomSegment);
		for (int i = 0; i < uoms.getChildCount(); i++) {
			if (((RadioButton) uoms.getChildAt(i)).getText().toString().equals(uom)) {
				return (RadioButton) uoms.getChildAt(i);
			}
		}
		throw new AssertionError("no UOM " + uom);
	}

	/**
	 * Sets the field's text and nothing more; the screen acts on it when a button or menu item is
	 * used.
	 */
	static void type(ProductDetail detail, int id, String text) {
		((EditText) detail.findViewById(id)).setText(text);
	}

	@Test
	public void itemInCasesGoesIntoTheCart() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "whole milk");
		assertEquals("$3.99", Ordering.text(detail, R.id.price));
		assertEquals("24", Ordering.text(detail, R.id.qtyAvail));
		// The item offers two UOMs, each and case.
		assertEquals(2, ((RadioGroup) detail.findViewById(R.id.uomSegment)).getChildCount());

		uom(detail, "CS").performClick();
		// The case price the server gives, 15.50, differs from 3.99 times 4, which would be 15.96,
		// so the assertions after runServices show the server's answer.
		Host.runServices();
		// The server's case price for this customer; the truck's 24 each are 6 cases.
		assertEquals("$15.50", Ordering.text(detail, R.id.price));
		assertEquals("6", Ordering.text(detail, R.id.qtyAvail));
		// The quantity is typed as text; the stored line keeps it as "2".
		type(detail, R.id.quantity, "2");
		shadowOf(detail).clickMenuItem(R.id.addToCart);
		Host.runServices();

		// Adding to the cart finishes the screen; the row is found by item number 10010, and the
		// price reads 15.5 as the stored number's text.
		assertTrue(detail.isFinishing());
		assertEquals("2", Host.value("OrderDetail", "quantity", "itemNumber='10010'"));
		assertEquals("CS", Host.value("OrderDetail", "uom", "itemNumber='10010'"));
		assertEquals("15.5", Host.value("OrderDetail", "price", "itemNumber='10010'"));
	}

	@Test
	public void overridePriceIsKeptOnTheLine() throws Exception {
		// No runServices here: the override of 3.50 is added at the default UOM and stored as 3.5
		// with its flag set to Y.
		ProductDetail detail = Ordering.item(Ordering.departments(), "whole milk");
		type(detail, R.id.quantity, "3");
		type(detail, R.id.overridePrice, "3.50");
		shadowOf(detail).clickMenuItem(R.id.addToCart);

		assertTrue(detail.isFinishing());
		assertEquals("3.5", Host.value("OrderDetail", "overridePrice", "itemNumber='10010'"));
		assertEquals("Y", Host.value("OrderDetail", "overridePriceFlag", "itemNumber='10010'"));
	}

	/** A gift of the provolone, priced by weight, goes into the cart at no charge. */
	@Test
	public void giftOfAnItemPricedByWeightIsFree() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "provolone");
		type(detail, R.id.quantity, "1");
		((Spinner) detail.findViewById(R.id.saleTypeSpinner)).setSelection(1); // Gift
		// Idling lets the spinner's selection reach the screen before the add.
		Ordering.idle();
		shadowOf(detail).clickMenuItem(R.id.addToCart);

		assertTrue(detail.isFinishing());
		// A gift line is stored with sale type G and an override price of 0.0, so it carries no
		// charge.
		assertEquals("G", Host.value("OrderDetail", "saleType", "itemNumber='20030'"));
		assertEquals("0.0", Host.value("OrderDetail", "overridePrice", "itemNumber='20030'"));
	}

	@Test
	public void returnLineKeepsItsReason() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "butter");
		// Marking the line a return shows the credit reason spinner.
		detail.findViewById(R.id.returnYes).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.creditReasonSpinner).getVisibility());
		type(detail, R.id.quantity, "1");
		shadowOf(detail).clickMenuItem(R.id.addToCart);

		assertEquals("Y", Host.value("OrderDetail", "return", "itemNumber='10030'"));
		// No reason is chosen, so the line keeps the CreditReason code that Host.value reads
		// without a condition.
		assertEquals(Host.value("CreditReason", "code", null), Host.value("OrderDetail", "creditReason", "itemNumber='10030'"));
	}

	@Test
	public void soldLinePickedForAReturnGivesItsOrderPriceAndUom() throws Exception {
		StoreSelection accounts = Ordering.allAccounts();
		ListView list = (ListView) accounts.findViewById(R.id.accountList);
		// Opens the account row's more-options popup, whose menu holds the return-order item.
		Ordering.row(list, Ordering.accountRow(list, "1001", "")).findViewById(R.id.moreOptionBtn).performClick();
		// "Return Order" is in the account's menu but never shown; this is its handler.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.returnOrder, 0);
		// Confirms the dialog the return-order action shows; the next screen is then the
		// departments list titled for returns.
		Ordering.press(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
		DepartmentSelection returns = Host.<DepartmentSelection>startNext().get();
		assertEquals("Return from a Department", Ordering.text(returns, R.id.textView2));
		ProductDetail detail = Ordering.item(returns, "whole milk");
		// The case is picked first so the check below shows the sold line's UOM replacing it.
		uom(detail, "CS").performClick();

		detail.findViewById(R.id.purchaseHistory).performClick();
		// startFor gives the history screen the detail screen as its calling activity, so its
		// result can be returned there.
		PurchaseHistory history = Ordering.<PurchaseHistory>startFor(detail).get();
		ListView sold = (ListView) history.findViewById(R.id.historyList);
		// The history row's order text is read before the tap; it has the form order number, " -
		// ", then more text.
		String order = Ordering.text(Ordering.row(sold, 0), R.id.orderNo);
		Ordering.click(sold, 0);
		Ordering.returnTo(detail, history);

		// Only the part before " - " lands in the order number field: a row reading "A - B" leaves
		// "A".
		assertTrue(order.startsWith(Ordering.text(detail, R.id.orderNoInput) + " - "));
		// The sold line's UOM, each, replaces the case chosen before, and its line price from
		// SalesDetailList fills the override price.
		assertTrue(uom(detail, "EA").isChecked());
		assertTrue(Ordering.text(detail, R.id.uom).startsWith("/EA"));
		assertEquals(Host.value("SalesDetailList", "linePrice", "item='10010' and orderNo=?",
				Ordering.text(detail, R.id.orderNoInput)), Ordering.text(detail, R.id.overridePrice));
	}
}
