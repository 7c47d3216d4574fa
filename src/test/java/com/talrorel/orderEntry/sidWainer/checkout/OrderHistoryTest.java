/*
 * Tests OrderHistory for an order submitted in setUp with PO-7. The order's expected number is
 * read from the server's nextOrderNo before submitting. Each test first takes the history screen
 * that submitting opened and backs out. It then reaches the history from Home's menu or from a
 * customer's account information. status polls because the row's ERP status fills in later.
 */
package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.AccountInformation;
import com.talrorel.orderEntry.sidWainer.activity.Home;
import com.talrorel.orderEntry.sidWainer.activity.OrderHistory;
import com.talrorel.orderEntry.sidWainer.activity.OrderHistoryDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The orders taken on this device, with their ERP status and lines. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

	private Screens s;
	private String orderNo;

	@Before
	public void setUp() throws Exception {
		s = new Screens();
		// Read before submit, because the history row must show this same value.
		orderNo = s.erp.data().get("nextOrderNo").getAsString();
		s.summary();
		s.submit("PO-7");
	}

	@After
	public void tearDown() {
		s.stop();
	}

	/** The row's status comes from the stand-in in the background. */
	private static String status(ListView list) throws Exception {
		View row = Screens.row(list, 0);
		// Polls at most 100 times, 50 ms apart (about five seconds), idling the main looper each
		// time so posted updates run. A status still empty after that is returned and fails the
		// caller's assert.
		for (int i = 0; i < 100 && Screens.text(row, R.id.status).isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Screens.text(row, R.id.status);
	}

	@Test
	public void fromHomesMenuWithErpStatusAndLines() throws Exception {
		// The submitted order opens the history on its own; back to Home and open it from the menu.
		s.<OrderHistory>next();
		s.pressBack();
		Home home = s.pressBack();
		shadowOf(home).clickMenuItem(R.id.orderHistory);
		OrderHistory history = s.next();

		ListView list = history.findViewById(R.id.historyList);
		assertEquals(1, list.getCount());
		View row = Screens.row(list, 0);
		assertEquals("1001", Screens.text(row, R.id.bid));
		assertEquals(orderNo, Screens.text(row, R.id.orderNumber));
		assertEquals("$10.23", Screens.text(row, R.id.orderTotal));
		// The sync date must be something other than Not yet!.
		assertNotEquals("Not yet!", Screens.text(row, R.id.syncDate));
		assertEquals("Open", status(list));

		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		OrderHistoryDetail detail = s.next();
		ListView lines = detail.findViewById(R.id.productList);
		assertEquals("2 EA for $7.98", Screens.text(Screens.line(lines, "10010"), R.id.ext));
		assertEquals("3 EA for $2.07", Screens.text(Screens.line(lines, "40030"), R.id.ext));
		assertEquals("PO-7", Screens.text(detail, R.id.poNumber));
		// 7.98 + 2.07 plus 0.18 tax gives the 10.23 balance.
		assertEquals("10.23", Screens.text(detail, R.id.balance));
	}

	@Test
	public void fromACustomerOnlyTheirOrders() throws Exception {
		s.<OrderHistory>next();
		s.pressBack();
		// expected and customers are parallel: 1001 has the submitted order and 1002 has none. The
		// customer id is the assert message, so a failure names it.
		int[] expected = {1, 0};
		String[] customers = {"1001", "1002"};
		for (int c = 0; c < 2; c++) {
			s.more(customers[c], "", R.id.accountInfo);
			AccountInformation info = s.next();
			info.findViewById(R.id.orderHistory).performClick();
			OrderHistory history = s.next();
			assertEquals(customers[c], expected[c], ((ListView) history.findViewById(R.id.historyList)).getCount());
			// Two backs leave the history and the account information before the next customer is
			// opened.
			s.pressBack();
			s.pressBack();
		}
	}
}
