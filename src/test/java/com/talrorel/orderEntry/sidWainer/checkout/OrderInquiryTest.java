/*
 * Checks an account's order inquiry for customer 1001. setUp drives the shared Screens helper
 * through a checkout paid in cash and submits it, so the ERP then holds the new order beside its
 * two earlier ones. The test then opens Order inquiry from the account's pop-up menu and walks
 * into the new order's detail and deposits, and then into an invoiced order's lines and lots.
 * Screens keeps its own back stack, so each next, back and pressBack here must match the screens
 * the app opens and closes.
 */
package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.CashPayment;
import com.talrorel.orderEntry.sidWainer.activity.DepositInformation;
import com.talrorel.orderEntry.sidWainer.activity.LotInformation;
import com.talrorel.orderEntry.sidWainer.activity.OrderHistory;
import com.talrorel.orderEntry.sidWainer.activity.OrderInquiry;
import com.talrorel.orderEntry.sidWainer.activity.OrderInquiryDetail;
import com.talrorel.orderEntry.sidWainer.activity.OrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquiryInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Corner Market's orders at the ERP, the one just submitted among them, and their details. */
@RunWith(RobolectricTestRunner.class)
public class OrderInquiryTest {

	/**
	 * Created fresh for each test; tearDown stops the ERP server it started.
	 */
	private Screens s;
	private String orderNo;

	@Before
	public void setUp() throws Exception {
		s = new Screens();
		// Read before the submit below, so it holds the number the test expects the new order to
		// get; the detail lookup later finds the order by it.
		orderNo = s.erp.data().get("nextOrderNo").getAsString();
		OrderSummary summary = s.summary();
		// Paying the whole 10.23 in cash is what later makes the detail show a deposit of (10.23)
		// and a single Cash deposit row.
		summary.findViewById(R.id.Cash).performClick();
		CashPayment cash = s.next();
		((EditText) cash.findViewById(R.id.tenderAmt)).setText("10.23");
		cash.findViewById(R.id.submit).performClick();
		s.back();
		s.submit("PO-9");
		s.<OrderHistory>next();
		// more() reads the top screen as Accounts, so leaving order history here must land on it.
		s.pressBack();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void ordersWithLinesLotsAndDeposits() throws Exception {
		s.more("1001", "", R.id.orderInquiry);
		OrderInquiry inquiry = s.next();
		ListView orders = inquiry.findViewById(R.id.inquiryList);
		// The two orders the ERP had, and the one just sent.
		assertEquals(3, orders.getCount());
		// Corner Market has since become a pickup customer: the order keeps the ship via it came with.
		s.erp.data().getAsJsonArray("accountsList").get(0).getAsJsonObject().addProperty("shipVia", "PU");
		OrderInquiryDetail detail = s.order(orderNo);
		assertEquals("DLV", Screens.text(detail, R.id.shipVia));
		assertEquals("Open", Screens.text(detail, R.id.status));
		assertEquals(2, ((ListView) detail.findViewById(R.id.detailList)).getCount());
		assertEquals("PO-9", Screens.text(detail, R.id.poNo));
		assertEquals("0.18", Screens.text(detail, R.id.tax));
		assertEquals("10.23", Screens.text(detail, R.id.total));
		assertEquals("(10.23)", Screens.text(detail, R.id.deposit));
		// The deposit as the app keeps the answer: its pay type's description to show.
		OrderInquiryInfo info = new Gson().fromJson(JsonParser.parseString(Host.value("OrderInquiryDetail", "orderDetail",
				"detailKey like ?", "%/" + orderNo + "/%")).getAsJsonObject().get("order"), OrderInquiryInfo.class);
		// Index 0 is the only deposit, the cash payment made in setUp.
		assertEquals("Cash", info.getDepositSummary().get(0).getDisplayPayment());

		detail.findViewById(R.id.deposit).performClick();
		ListView deposits = s.<DepositInformation>next().findViewById(R.id.depositListView);
		assertEquals(1, deposits.getCount());
		assertEquals("Cash", Screens.text(Screens.row(deposits, 0), R.id.paymentType));
		assertEquals("$10.23", Screens.text(Screens.row(deposits, 0), R.id.depositAmt));
		s.pressBack();
		// These two steps back, out of the deposits and the new order's detail, leave the inquiry
		// list on top for the next order lookup.
		s.pressBack();

		// The invoiced order: its lines, the lots shipped with their quantity, and the invoice to e-mail.
		detail = s.order("500288");
		ListView lines = detail.findViewById(R.id.detailList);
		assertEquals(3, lines.getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.emailInvBtn).getVisibility());
		View milk = Screens.row(lines, 0);
		assertEquals("10010", Screens.text(milk, R.id.customerItem));
		// $47.88 is 12 × 3.99: the 12.00 lot quantity checked below, at 3.99 a gallon.
		assertEquals("$47.88", Screens.text(milk, R.id.lineTotal));
		milk.findViewById(R.id.lotInfo).performClick();
		LotInformation lots = s.next();
		View lot = Screens.row((ListView) lots.findViewById(R.id.lotInfoList), 0);
		assertEquals("L10010-0", Screens.text(lot, R.id.lot));
		assertEquals("12.00", Screens.text(lot, R.id.qty));
	}
}
