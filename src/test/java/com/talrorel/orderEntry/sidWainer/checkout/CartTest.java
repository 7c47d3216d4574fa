/*
 * Exercises ShoppingCart for customer 1001 at location 01. setUp adds two of 10010 and three of
 * 40030 and opens the cart, so every test starts from those two lines. Effects are checked both in
 * the screen's texts and in the OrderDetail and Account rows read through Host.value and
 * Host.count with the CART condition. Checkout is followed from the cartReprice service request,
 * through Host.runServices, to OrderSummary, including a run where the cart is paused while the
 * answer arrives.
 */
package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.DiscountEdit;
import com.talrorel.orderEntry.sidWainer.activity.OrderSummary;
import com.talrorel.orderEntry.sidWainer.activity.ProductDetail;
import com.talrorel.orderEntry.sidWainer.activity.ProductDetailTest;
import com.talrorel.orderEntry.sidWainer.activity.ShoppingCart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.test.platform.app.InstrumentationRegistry;

/** The cart of customer 1001: its lines, quantities, emptying, order discount, ship via and checkout. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * Selects the rows of customer 1001's current cart. Tests append further conditions with " and
	 * ...".
	 */
	private static final String CART = "customer='1001' and cartId='@S2kShoppingCart'";

	private Screens s;
	private ShoppingCart cart;
	private ListView lines;

	@Before
	public void setUp() throws Exception {
		s = new Screens();
		s.accounts();
		s.customer("1001", "");
		s.location("01");
		s.add("10010", 2);
		s.add("40030", 3);
		cart = s.cart();
		lines = cart.findViewById(R.id.productList);
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void plusMinusQuantityAndRemove() throws Exception {
		assertEquals("(2 Items)", Screens.text(cart, R.id.itemCount));
		// 2 EA at 3.99 each gives $7.98.
		assertEquals("2 EA for $7.98", Screens.text(Screens.line(lines, "10010"), R.id.ext));

		Screens.line(lines, "10010").findViewById(R.id.plusBtn).performClick();
		// The new quantity reaches OrderDetail only after runServices: 2 plus one gives 3.0.
		Host.runServices();
		assertEquals("3.0", Host.value("OrderDetail", "quantity", CART + " and itemNumber='10010'"));

		// A tap on the line opens it; a quantity typed there replaces the line's.
		s.quantity("10010", "5");
		// 5 at 3.99 gives $19.95.
		assertEquals("5 EA for $19.95", Screens.text(Screens.line(lines, "10010"), R.id.ext));

		// Three minus taps take 40030 from 3 to 0. That removes the line from the list and the
		// table and makes the item count singular.
		for (int n = 0; n < 3; n++) {
			Screens.line(lines, "40030").findViewById(R.id.minusBtn).performClick();
			Host.runServices();
		}
		assertNull(Screens.line(lines, "40030"));
		assertEquals("(1 Item)", Screens.text(cart, R.id.itemCount));
		assertEquals(0, Host.count("OrderDetail", CART + " and itemNumber='40030'"));
	}

	@Test
	public void emptyCartRemovesEveryLine() throws Exception {
		cart.findViewById(R.id.deleteCart).performClick();
		// Confirming deletes every line of this cart and closes the screen.
		Screens.answer(DialogInterface.BUTTON_POSITIVE);

		assertTrue(cart.isFinishing());
		assertEquals(0, Host.count("OrderDetail", CART));
	}

	@Test
	public void orderDiscountFromTheBillTo() throws Exception {
		cart.findViewById(R.id.discountPct).performClick();
		DiscountEdit edit = s.next();
		((EditText) edit.findViewById(R.id.discountPctInput)).setText("10");
		edit.findViewById(R.id.submit).performClick();
		s.back();

		// The 10 typed is stored on the bill-to Account row as the fraction 0.1.
		assertEquals(0.1, Double.parseDouble(Host.value("Account", "ordDiscount", "customer='1001' and shipto=''")), 1e-9);
		// Worked out offline: 7.98 + 2.07 = 10.05 less 10 % (1.01); tax on the taxable cola after its
		// discount, 2.07 - 0.21 = 1.86, each part rounded: state 6.25 % 0.12, county 1 % 0.02, local 1.5 % 0.03.
		assertEquals("10.05", Screens.text(cart, R.id.materialTotal));
		assertEquals("1.01", Screens.text(cart, R.id.discountTotal));
		assertEquals("0.17", Screens.text(cart, R.id.taxTotal));
		// 10.05 less 1.01, plus 0.12 + 0.02 + 0.03 in tax, gives 9.21.
		assertEquals("9.21", Screens.text(cart, R.id.orderTotal));
	}

	/** With no case price, a case of cola is 24 cans at the promotion's 0.69; a 10 lb provolone is 10 times 6.49 a pound. */
	@Test
	public void casesAndCatchWeightArePricedByTheirUnit() throws Exception {
		ProductDetail cola = s.open("40030");
		ProductDetailTest.uom(cola, "CS").performClick();
		// The case price arrives through a service, so it is read only after runServices.
		Host.runServices();
		assertEquals("$16.56", Screens.text(cola, R.id.price));
		((EditText) cola.findViewById(R.id.quantity)).setText("1");
		shadowOf(cola).clickMenuItem(R.id.addToCart);
		s.back();
		assertEquals("16.56", Host.value("OrderDetail", "price", CART + " and itemNumber='40030'"));

		s.pressBack();
		s.add("20030", 1);
		s.cart();
		ProductDetail cheese = s.open("20030");
		assertEquals("$64.90", Screens.text(cheese, R.id.price));
		assertEquals("34.5", Screens.text(cheese, R.id.gp));
		s.pressBack();
		// The checkout's reprice keeps both: 7.98 + 16.56 + 64.90.
		assertEquals("89.44", Screens.text(s.checkout(), R.id.materialTotal));
	}

	@Test
	public void checkoutRepricesOnlineWithTheAccountsShipVia() throws Exception {
		Spinner shipVia = cart.findViewById(R.id.shipMethodSpinner);
		// The spinner's items are cursor rows, and the selected row's code column must be DLV.
		assertEquals(3, shipVia.getCount());
		assertEquals("DLV", ((Cursor) shipVia.getSelectedItem()).getString(((Cursor) shipVia.getSelectedItem()).getColumnIndexOrThrow("code")));

		shadowOf(cart).clickMenuItem(R.id.checkout);
		// peek leaves the request queued, so runServices below still runs it.
		Intent reprice = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals("cartReprice", reprice.getStringExtra("requestType"));
		assertEquals("DLV", reprice.getStringExtra("shipVia"));
		Host.runServices();

		OrderSummary summary = s.next();
		assertEquals("DLV", summary.getIntent().getStringExtra("shipViaCode"));
		// The stand-in's tax: 8.75 % of the taxable cola (2.07).
		assertEquals("0.18", Screens.text(summary, R.id.taxTotal));
		// 8.75 % of 2.07 is 0.181, shown as 0.18, and 10.05 + 0.18 gives 10.23.
		assertEquals("10.23", Screens.text(summary, R.id.orderTotal));
	}

	/** The user leaves the cart for a moment while the reprice runs: back on it, checkout goes on to the summary. */
	@Test
	public void repriceAnsweredWhileAwayGoesOnToTheSummary() throws Exception {
		shadowOf(cart).clickMenuItem(R.id.checkout);
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		// The reprice answer comes while the cart is paused. After resume, checkout must still
		// reach OrderSummary with the same total as the direct path.
		instrumentation.callActivityOnPause(cart);
		Host.runServices();
		instrumentation.callActivityOnResume(cart);

		OrderSummary summary = s.next();
		assertEquals("10.23", Screens.text(summary, R.id.orderTotal));
	}
}
