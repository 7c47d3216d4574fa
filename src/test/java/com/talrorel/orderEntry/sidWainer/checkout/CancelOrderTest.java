/*
 * Cancels ERP orders from OrderInquiryDetail through the Screens helper, which holds the server as
 * s.erp and is stopped in tearDown. cancel opens the customer's order inquiry and then the given
 * order, checks that the Cancel item is hidden, selects it anyway, confirms and runs services.
 * erpOrder then reads the order's status straight from the server's data. An open order ends with
 * status X and lists as Cancelled after a refresh, while a shipped one stays S and shows a failure
 * message.
 */
package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.Menu;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.OrderInquiry;
import com.talrorel.orderEntry.sidWainer.activity.OrderInquiryDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * Cancelling an ERP order from its inquiry detail. The screen keeps its Cancel item hidden
 * (OrderInquiryDetail.onCreateOptionsMenu); the test selects the item as the menu would.
 */
@RunWith(RobolectricTestRunner.class)
public class CancelOrderTest {

	private Screens s;

	@Before
	public void setUp() throws Exception {
		s = new Screens();
		s.accounts();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	private OrderInquiryDetail cancel(String customer, String order) throws Exception {
		s.more(customer, "", R.id.orderInquiry);
		s.next();
		OrderInquiryDetail detail = s.order(order);
		// The screen's own onCreateOptionsMenu fills a RoboMenu so the hidden state can be
		// checked. clickMenuItem then selects the item even so.
		Menu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.cancelOrder).isVisible());
		shadowOf(detail).clickMenuItem(R.id.cancelOrder);
		Screens.answer(DialogInterface.BUTTON_POSITIVE);
		Host.runServices();
		return detail;
	}

	private JsonObject erpOrder(long number) {
		for (com.google.gson.JsonElement o : s.erp.data().getAsJsonArray("orders")) {
			// Orders are matched by numeric orderNo. A missing order fails the test instead of
			// returning null.
			if (o.getAsJsonObject().get("orderNo").getAsLong() == number) {
				return o.getAsJsonObject();
			}
		}
		throw new AssertionError("no order " + number);
	}

	@Test
	public void openOrderIsCancelled() throws Exception {
		OrderInquiryDetail detail = cancel("1001", "500342");
		assertEquals("X", erpOrder(500342).get("status").getAsString());

		// Refreshed, the account's list shows it cancelled.
		shadowOf(detail).clickMenuItem(R.id.refresh);
		Host.runServices();
		OrderInquiry inquiry = s.pressBack();
		ListView orders = inquiry.findViewById(R.id.inquiryList);
		for (int i = 0; i < orders.getCount(); i++) {
			// The prefix includes a space, so a row such as 5003420 does not match 500342.
			if (Screens.text(Screens.row(orders, i), R.id.orderNo).startsWith("500342 ")) {
				assertEquals("Cancelled", Screens.text(Screens.row(orders, i), R.id.status));
			}
		}
	}

	@Test
	public void shippedOrderCannotBeCancelled() throws Exception {
		cancel("1002", "500330");
		assertEquals("Failed to cancel order.", Screens.dialogMessage());
		assertEquals("S", erpOrder(500330).get("status").getAsString());
	}
}
