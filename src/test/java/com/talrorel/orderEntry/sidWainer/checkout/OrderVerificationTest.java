package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.OrderSummary;
import com.talrorel.orderEntry.sidWainer.activity.OrderVerification;
import com.talrorel.orderEntry.sidWainer.activity.ShoppingCart;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** A route order from the truck: the cart offers Verify order, the lines checked off by scanning their UPC and by hand, then checkout. */
@RunWith(RobolectricTestRunner.class)
public class OrderVerificationTest {

	private static final String LINE = "customer='1001' and cartId='@S2kShoppingCart' and itemNumber=?";

	private Screens s;

	@Before
	public void setUp() throws Exception {
		s = new Screens();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void verifyByScanAndByHandThenCheckout() throws Exception {
		s.accounts();
		s.customer("1001", "");
		s.add("10010", 2);
		s.add("40030", 1);
		ShoppingCart cart = s.cart();
		// At the truck location the cart's way out is Verify order.
		Menu menu = new RoboMenu(cart);
		cart.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.print).isVisible());
		assertTrue(menu.findItem(R.id.verifyOrder).isVisible());
		assertNull(menu.findItem(R.id.checkout));
		shadowOf(cart).clickMenuItem(R.id.verifyOrder);
		OrderVerification verify = s.next();
		assertEquals("0", Host.value("OrderDetail", "quantity", LINE, "10010"));

		// A scan of the milk's UPC checks off one gallon.
		SearchView search = verify.findViewById(R.id.search);
		search.setQuery("071234500101", true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Host.runServices();
		assertEquals("1.0", Host.value("OrderDetail", "quantity", LINE, "10010"));

		// The second by hand.
		search.setQuery("", true);
		ListView lines = verify.findViewById(R.id.productList);
		Screens.line(lines, "10010").findViewById(R.id.plusBtn).performClick();
		Host.runServices();
		assertEquals("2.0", Host.value("OrderDetail", "quantity", LINE, "10010"));
		assertEquals("2/2 in cart for $7.98", Screens.text(Screens.line(lines, "10010"), R.id.ext));
		assertEquals("0/1 in cart for $0.69", Screens.text(Screens.line(lines, "40030"), R.id.ext));

		// The cola was not found on the truck: checkout warns, then reprices what was loaded.
		shadowOf(verify).clickMenuItem(R.id.checkout);
		assertEquals("You have unverified items, do you still want to proceed?", Screens.dialogMessage());
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		Host.runServices();
		OrderSummary summary = s.next();
		assertEquals("7.98", Screens.text(summary, R.id.materialTotal));
		assertEquals("0.00", Screens.text(summary, R.id.taxTotal));
	}
}
