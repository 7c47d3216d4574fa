/*
 * Checks the item screen's rules through the same helpers: UOM switches before any server answer,
 * the low gross-profit warning on add, the catch-weight button refusing an empty quantity, and
 * search results that leave out items restricted for an account. Customer 1001 is the unrestricted
 * case, 1002 and 1003 the restricted ones, all picked from one all-accounts screen.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import erp.ErpServer;

/** The rules of the item screen: UOM conversion, the gross-profit range, catch weight needing a quantity, restricted items. */
@RunWith(RobolectricTestRunner.class)
public class ProductRulesTest {

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	@Test
	public void uomChangeConvertsPriceAndStock() throws Exception {
		// The search here is by item number.
		ProductDetail detail = Ordering.item(Ordering.departments(), "10020");
		assertEquals("$4.19", Ordering.text(detail, R.id.price));
		assertEquals("28", Ordering.text(detail, R.id.qtyAvail));

		// Before the server answers: the each price times 4, the 28 each on the truck as cases.
		ProductDetailTest.uom(detail, "CS").performClick();
		// With no runServices the screen converts on its own: 4.19 × 4 = 16.76 and 28 / 4 = 7, and
		// the label shows the conversion to two places.
		assertEquals("$16.76", Ordering.text(detail, R.id.price));
		assertEquals("7", Ordering.text(detail, R.id.qtyAvail));
		assertEquals("/CS (4.00 EA)", Ordering.text(detail, R.id.uom));
		// Switching back to each restores the starting price and stock exactly.
		ProductDetailTest.uom(detail, "EA").performClick();
		assertEquals("$4.19", Ordering.text(detail, R.id.price));
		assertEquals("28", Ordering.text(detail, R.id.qtyAvail));
	}

	@Test
	public void grossProfitBelowTheMinimumWarnsThenAdds() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "whole milk");
		ProductDetailTest.type(detail, R.id.quantity, "1");
		// An override of 2.00 on whole milk, whose each price is 3.99, falls below the minimum
		// gross profit.
		ProductDetailTest.type(detail, R.id.overridePrice, "2.00");
		shadowOf(detail).clickMenuItem(R.id.addToCart);

		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gross profit below minimal gp.", shadowOf(warning).getMessage().toString());
		// The warning holds the screen open until it is answered.
		assertFalse(detail.isFinishing());
		// The negative button still adds the line: afterwards the screen finishes and the override
		// is stored as 2.0.
		Ordering.press(warning, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(detail.isFinishing());
		assertEquals("2.0", Host.value("OrderDetail", "overridePrice", "itemNumber='10010'"));
	}

	@Test
	public void catchWeightNeedsAQuantity() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "provolone");
		// The quantity is left empty before catch weight is tapped.
		detail.findViewById(R.id.catchWeightBtn).performClick();

		assertEquals("Please input quantity", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// With no quantity, no screen is started and no cart line is written.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, Host.count("OrderDetail", null));
	}

	@Test
	public void restrictedItemIsNotOfferedToThatCustomer() throws Exception {
		StoreSelection accounts = Ordering.allAccounts();
		DepartmentSelection restricted = (DepartmentSelection) Ordering.pick(accounts, "1002", "").get();
		OrderEntry products = Ordering.option(restricted, "Search for Products");
		// The search and items helpers come from the order entry test; items gives the listed item
		// numbers.
		OrderEntryTest.search(products, "wrap");
		assertEquals(Collections.emptyList(), OrderEntryTest.items(products));
		// Both screens are finished before the next pick on the same accounts screen.
		products.finish();
		restricted.finish();
		// 1003 is kept from a category: the soft drinks (BV SD).
		restricted = (DepartmentSelection) Ordering.pick(accounts, "1003", "").get();
		products = Ordering.option(restricted, "Search for Products");
		OrderEntryTest.search(products, "cola");
		assertEquals(Collections.emptyList(), OrderEntryTest.items(products));
		products.finish();
		restricted.finish();

		// For 1001 both searches find their item, so the empty results above come from the
		// restrictions and not from the search words.
		products = Ordering.option((DepartmentSelection) Ordering.pick(accounts, "1001", "").get(), "Search for Products");
		OrderEntryTest.search(products, "wrap");
		assertEquals(Arrays.asList("50020"), OrderEntryTest.items(products));
		OrderEntryTest.search(products, "cola");
		assertEquals(Arrays.asList("40030"), OrderEntryTest.items(products));
	}
}
