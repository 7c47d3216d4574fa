/*
 * Checks a buy-two-cases promotion for customer 1001 from location 01: with 48 colas in the cart,
 * checkout first lists the free item, and the free-item screen's own checkout leads on to the
 * summary.
 */
package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.OrderSummary;
import com.talrorel.orderEntry.sidWainer.activity.PromotionItem;
import com.talrorel.orderEntry.sidWainer.activity.ShoppingCart;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buy 2 cases of cola (48 cans), get a case of sparkling lemon: the free items, then checkout. */
@RunWith(RobolectricTestRunner.class)
public class PromotionItemTest {

	private Screens s;

	@Before
	public void setUp() throws Exception {
		s = new Screens();
		// The stand-in's promotion runs this month whatever day the test runs.
		JsonObject promo = s.erp.data().getAsJsonArray("promoBuyList").get(0).getAsJsonObject();
		// Digits are literal in a SimpleDateFormat pattern, so this gives the first day of the
		// current month; with 20991231 as the end date, the promotion is current on any day the
		// test runs.
		promo.addProperty("validFrom", new SimpleDateFormat("yyyyMM01").format(new Date()));
		promo.addProperty("validTo", "20991231");
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void freeItemsThenCheckout() throws Exception {
		s.accounts();
		s.customer("1001", "");
		s.location("01");
		s.add("40030", 1);
		ShoppingCart cart = s.cart();
		// 48 cans are the two cases the promotion needs; the line is added with 1 unit and then
		// set to 48 on the product screen.
		s.quantity("40030", "48");

		shadowOf(cart).clickMenuItem(R.id.checkout);
		PromotionItem promo = s.next();
		ListView free = promo.findViewById(R.id.productList);
		assertEquals(1, free.getCount());
		View row = Screens.row(free, 0);
		assertEquals("40050", Screens.text(row, R.id.item));
		assertEquals("Sparkling Lemon", Screens.text(row, R.id.desc1));
		assertEquals("1/CS", Screens.text(row, R.id.freeQty));

		shadowOf(promo).clickMenuItem(R.id.promoItemCheckout);
		Host.runServices();
		OrderSummary summary = s.next();
		// 33.12 is 48 × 0.69 for the colas alone, so the free case adds nothing.
		assertEquals("33.12", Screens.text(summary, R.id.materialTotal));
	}
}
