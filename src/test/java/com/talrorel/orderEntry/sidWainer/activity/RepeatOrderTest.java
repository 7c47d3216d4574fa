/*
 * Repeats the first ERP order of customer 1001 into the cart through the order inquiry. The server
 * data is edited first, dropping all stock of item 50030 and setting one line's UOM to case. The
 * helper firstOrderOf1001 opens the order, Host.runServices loads its lines, and the reorder menu
 * item opens the repeat screen. The second test shows the reorder item does nothing until those
 * lines have loaded.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import erp.ErpServer;

/** An ERP order repeated into the cart from its inquiry, each line with its UOM's conversion; a line no longer stocked is listed as unavailable. */
@RunWith(RobolectricTestRunner.class)
public class RepeatOrderTest {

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
	public void orderLinesGoIntoTheCartExceptTheUnavailableOne() throws Exception {
		// No location stocks nitrile gloves any more.
		Iterator<JsonElement> stock = erp.data().getAsJsonArray("inventoryList").iterator();
		// Walks with the iterator and removes through it, so every entry for 50030 goes without
		// breaking the walk.
		while (stock.hasNext()) {
			JsonObject s = stock.next().getAsJsonObject();
			if (s.get("item").getAsString().equals("50030")) {
				stock.remove();
			}
		}
		// The ham was ordered by the case.
		erp.data().getAsJsonArray("orders").get(0).getAsJsonObject().getAsJsonArray("lines").get(1).getAsJsonObject()
				.addProperty("uom", "CS");
		// The edits come before the inquiry is opened and the order is fetched.
		OrderInquiryDetail order = firstOrderOf1001();
		Host.runServices();
		// The runServices just before loads the lines; the second test shows a tap without it
		// starts nothing.
		shadowOf(order).clickMenuItem(R.id.reorder);
		RepeatOrder repeat = Host.<RepeatOrder>startNext().get();
		repeat.findViewById(R.id.addToCart).performClick();
		Host.runServices();

		// The cartId condition limits the check to the shopping cart's row for whole milk.
		assertEquals("12", Host.value("OrderDetail", "quantity", "itemNumber='10010' and cartId='@S2kShoppingCart'"));
		// The ham line keeps its quantity of 6 and takes the case's conversion, 12.
		assertEquals("6", Host.value("OrderDetail", "quantity", "itemNumber='20020'"));
		assertEquals("12", Host.value("OrderDetail", "uomCnv", "itemNumber='20020'"));
		// The unstocked item gets no cart line and is listed instead on the unavailable-items
		// screen started next.
		assertEquals(0, Host.count("OrderDetail", "itemNumber='50030'"));
		UnavailableItem unavailable = Host.<UnavailableItem>startNext().get();
		ListView lines = (ListView) unavailable.findViewById(R.id.itemList);
		assertEquals(1, lines.getCount());
		assertEquals("50030", Ordering.text(Ordering.row(lines, 0), R.id.itemNumber));
		assertEquals("Nitrile Gloves", Ordering.text(Ordering.row(lines, 0), R.id.desc1));
	}

	@Test
	public void reorderWaitsForTheOrderToLoad() throws Exception {
		OrderInquiryDetail order = firstOrderOf1001();
		// Reorder tapped while the order's lines are still on their way: nothing to repeat yet.
		shadowOf(order).clickMenuItem(R.id.reorder);
		// peek leaves the queue as it is; the later get takes the screen the second tap started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		Host.runServices();
		shadowOf(order).clickMenuItem(R.id.reorder);
		assertEquals(RepeatOrder.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** 1001's order inquiry, then its first order, opened (its lines not yet asked for). */
	private static OrderInquiryDetail firstOrderOf1001() throws Exception {
		// Goes through the all-accounts screen, the row's more-options popup and its order inquiry
		// item, then taps the first listed order.
		StoreSelection accounts = Ordering.allAccounts();
		ListView list = (ListView) accounts.findViewById(R.id.accountList);
		Ordering.row(list, Ordering.accountRow(list, "1001", "")).findViewById(R.id.moreOptionBtn).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.orderInquiry, 0);
		OrderInquiry inquiry = Host.<OrderInquiry>startNext().get();
		Host.runServices();
		Ordering.click((ListView) inquiry.findViewById(R.id.inquiryList), 0);
		// Returns without running services, so the order's lines are still unloaded.
		return Host.<OrderInquiryDetail>startNext().get();
	}
}
