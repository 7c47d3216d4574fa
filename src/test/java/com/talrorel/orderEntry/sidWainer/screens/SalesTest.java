/*
 * Checks the message list, the daily sales summary and the two analytics inquiries against the ERP
 * server's data. The sales summary tests stop the per-test server and use Screens, which brings
 * its own server and an order summary for customer 1001; they reassign erp so tearDown stops that
 * one, and salesDays backs out to Home afterwards. The analytics tests work out their expected
 * totals from salesDetailList with erpSales and compare them cell by cell, after Host.runServices
 * and idle have let the inquiry fill its tables.
 */
package com.talrorel.orderEntry.sidWainer.screens;

import static com.talrorel.orderEntry.sidWainer.screens.ReceivablesTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.AnalyticsData;
import com.talrorel.orderEntry.sidWainer.activity.CashPayment;
import com.talrorel.orderEntry.sidWainer.activity.CustomerSalesYTDInquiry;
import com.talrorel.orderEntry.sidWainer.activity.Home;
import com.talrorel.orderEntry.sidWainer.activity.Message;
import com.talrorel.orderEntry.sidWainer.activity.OrderSummary;
import com.talrorel.orderEntry.sidWainer.activity.SalesRepYTDSalesInquiry;
import com.talrorel.orderEntry.sidWainer.activity.SalesSummary;
import com.talrorel.orderEntry.sidWainer.checkout.Screens;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erp.ErpServer;

/** Messages, the daily sales summary, and the analytics inquiries (rep and customer sales by year and month). */
@RunWith(RobolectricTestRunner.class)
public class SalesTest {

	private ErpServer erp;
	private Home home;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
		home = Host.home();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/**
	 * Row 0 is the table's first child, which the analytics tests read as the header; a child that
	 * is not a TableRow or TextView throws ClassCastException.
	 */
	private static String cell(TableLayout table, int row, int column) {
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	/** Net sales of rep 10's customers at the ERP, by "yyyy/MM" or by "yyyy/customer". */
	private Map<String, Double> erpSales(boolean byCustomer) {
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		for (JsonElement e : erp.data().getAsJsonArray("salesDetailList")) {
			JsonObject line = e.getAsJsonObject();
			String customer = line.get("customer").getAsString();
			if (customer.equals("1004")) {
				continue; // rep 11's
			}
			// The first four digits of invoiceDate give the year and the next two the month, so
			// one invoice keys as "year/month" or as "year/customer".
			String date = String.valueOf(line.get("invoiceDate").getAsLong());
			String key = date.substring(0, 4) + "/" + (byCustomer ? customer : date.substring(4, 6));
			// Net is (price − discount) × quantity: a price of 5.00, a discount of 0.50 and a
			// quantity of 2 give 9.00; soldQty is read as a string and parsed.
			double net = (line.get("linePrice").getAsDouble() - line.get("lineDiscount").getAsDouble()) * Double.parseDouble(line.get("soldQty").getAsString());
			// Lines that share a key are added into one total.
			sums.merge(key, net, Double::sum);
		}
		return sums;
	}

	@Test
	public void messagesAllAlertsAndToDos() throws Exception {
		JsonObject alert = erp.data().getAsJsonArray("messageList").get(0).getAsJsonObject().deepCopy();
		alert.addProperty("msgID", "3");
		alert.addProperty("msgType", "MESG");
		alert.addProperty("msgTitle", "Truck 2 late");
		erp.data().getAsJsonArray("messageList").add(alert);
		JsonObject todo = alert.deepCopy();
		todo.addProperty("msgID", "4");
		todo.addProperty("msgType", "TODO");
		todo.addProperty("msgTitle", "Count the cooler");
		erp.data().getAsJsonArray("messageList").add(todo);

		Message messages = Path.<Message>open(home.findViewById(R.id.messageBtn)).get();
		ListView list = (ListView) messages.findViewById(R.id.messageList);
		// The two messages already on the server plus the two added give four rows.
		assertEquals(4, list.getCount());
		messages.findViewById(R.id.Alert).performClick();
		// The Alert segment lists only the MESG copy.
		assertEquals(1, list.getCount());
		assertEquals("Truck 2 late", text(list.getAdapter().getView(0, null, list), R.id.messageTitle));
		// A refresh keeps the chosen segment.
		shadowOf(messages).clickMenuItem(R.id.refresh);
		Host.runServices();
		assertEquals(1, list.getCount());
		messages.findViewById(R.id.ToDo).performClick();
		assertEquals(1, list.getCount());
		assertEquals("Count the cooler", text(list.getAdapter().getView(0, null, list), R.id.messageTitle));
		messages.findViewById(R.id.Message).performClick();
		((SearchView) messages.findViewById(R.id.messageSearch)).setQuery("Cola", false);
		assertEquals(1, list.getCount());
		assertEquals("Cola promotion", text(list.getAdapter().getView(0, null, list), R.id.messageTitle));
	}

	/** Empty before any order; then 1001's order, paid in cash and submitted today, is on the day's row. */
	@Test
	public void salesSummaryShowsTheDaysOrdersAndPayments() throws Exception {
		SalesSummary empty = Path.<SalesSummary>open(home.findViewById(R.id.salesSummaryBtn)).get();
		assertEquals(0, ((ListView) empty.findViewById(R.id.salesList)).getCount());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyListElem).getVisibility());

		erp.stop(); // the order's screens run their own stand-in
		Screens s = new Screens();
		erp = s.erp;
		OrderSummary order = s.summary();
		// The 10.23 tendered equals the order total asserted on the day's row, so the cash total
		// matches.
		order.findViewById(R.id.Cash).performClick();
		CashPayment cash = s.next();
		((EditText) cash.findViewById(R.id.tenderAmt)).setText("10.23");
		cash.findViewById(R.id.submit).performClick();
		s.back();
		s.submit("PO-9");
		ListView list = salesDays(s);
		assertEquals(1, list.getCount());
		View day = list.getAdapter().getView(0, null, list);
		// Today's date is formatted with a US locale, as the day row shows it.
		assertEquals(new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US).format(new Date()), text(day, R.id.date));
		assertEquals("(1/1)", text(day, R.id.regularOrder)); // (synced/taken)
		assertEquals("$ 10.23", text(day, R.id.regularTotal));
		assertEquals("$ 10.23", text(day, R.id.cashTotal));
		assertEquals("$ 0.00", text(day, R.id.checkTotal));
		assertEquals("(0/0)", text(day, R.id.quoteOrder));
		assertEquals("$ 0.00", text(day, R.id.returnTotal));
	}

	/** A future order of 1001 is on the day's Future line with its own count and total. */
	@Test
	public void futureOrderIsShownOnTheFutureLine() throws Exception {
		erp.stop(); // the order's screens run their own stand-in
		Screens s = new Screens();
		erp = s.erp;
		OrderSummary order = s.summary();
		// The future button marks the order as a future order before it is submitted.
		order.findViewById(R.id.future).performClick();
		s.submit("PO-10");
		ListView list = salesDays(s);
		View day = list.getAdapter().getView(0, null, list);
		assertEquals("(1/1)", text(day, R.id.futureOrder)); // (synced/taken)
		assertEquals("$ 10.23", text(day, R.id.futureTotal));
		assertEquals("(0/0)", text(day, R.id.regularOrder));
	}

	@Test
	public void analyticsOffersBothInquiries() throws Exception {
		shadowOf(home).clickMenuItem(R.id.analyticsData);
		AnalyticsData analytics = Host.<AnalyticsData>startNext().get();
		ListView list = (ListView) analytics.findViewById(R.id.analyticsList);
		// Position 0 opens the rep inquiry and position 1 the customer inquiry.
		assertEquals(2, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(SalesRepYTDSalesInquiry.class, Host.startNext().get().getClass());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(CustomerSalesYTDInquiry.class, Host.startNext().get().getClass());
	}

	@Test
	public void repSalesAreShownByMonthAndYear() throws Exception {
		shadowOf(home).clickMenuItem(R.id.analyticsData);
		AnalyticsData analytics = Host.<AnalyticsData>startNext().get();
		ListView list = (ListView) analytics.findViewById(R.id.analyticsList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		SalesRepYTDSalesInquiry rep = Host.<SalesRepYTDSalesInquiry>startNext().get();
		// The reply is applied only after the services run and the looper idles; only then are the
		// tables read.
		Host.runServices();
		ReceivablesTest.idle();

		TableLayout months = (TableLayout) rep.findViewById(R.id.fixColumn);
		TableLayout data = (TableLayout) rep.findViewById(R.id.dataTable);
		// Data column c holds year − c, so column 0 is the current year, as its header cell
		// asserts.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String[] names = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
		Map<String, Double> expectedSales = erpSales(false);
		assertEquals(String.valueOf(year), cell(data, 0, 0));
		int checked = 0;
		for (int r = 1; r < months.getChildCount(); r++) {
			String month = cell(months, r, 0);
			// Turns a month name into two digits: "Mar" has index 2, plus 1 gives "03".
			String mm = String.format("%02d", java.util.Arrays.asList(names).indexOf(month) + 1);
			for (int c = 0; c < ((TableRow) data.getChildAt(0)).getChildCount(); c++) {
				Double expected = expectedSales.get((year - c) + "/" + mm);
				// A month with no sales must show 0.00; amounts are formatted with two decimals in
				// the US locale.
				assertEquals(month + " " + (year - c), String.format(java.util.Locale.US, "%.2f", expected == null ? 0.0 : expected), cell(data, r, c));
				checked += expected == null ? 0 : 1;
			}
		}
		// Counting the cells that had data proves every month in the server data appears somewhere
		// in the table.
		assertEquals(expectedSales.size(), checked);
	}

	@Test
	public void customerSalesAreShownByYear() throws Exception {
		shadowOf(home).clickMenuItem(R.id.analyticsData);
		AnalyticsData analytics = Host.<AnalyticsData>startNext().get();
		ListView list = (ListView) analytics.findViewById(R.id.analyticsList);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		CustomerSalesYTDInquiry inquiry = Host.<CustomerSalesYTDInquiry>startNext().get();
		Host.runServices();
		ReceivablesTest.idle();

		TableLayout customers = (TableLayout) inquiry.findViewById(R.id.fixColumn);
		TableLayout data = (TableLayout) inquiry.findViewById(R.id.dataTable);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		Map<String, Double> expectedSales = erpSales(true);
		assertEquals(4, customers.getChildCount()); // header and customers 1001, 1002, 1003
		for (int r = 1; r < customers.getChildCount(); r++) {
			String customer = cell(customers, r, 0);
			// Only the first two year columns, this year and last, are compared.
			for (int c = 0; c < 2; c++) {
				Double expected = expectedSales.get((year - c) + "/" + customer);
				assertEquals(customer + " " + (year - c), String.format(java.util.Locale.US, "%.2f", expected == null ? 0.0 : expected), cell(data, r, c));
			}
		}
	}

	@Test
	public void customerSalesSearchTypedBeforeTheReplyWaitsForIt() throws Exception {
		shadowOf(home).clickMenuItem(R.id.analyticsData);
		AnalyticsData analytics = Host.<AnalyticsData>startNext().get();
		ListView list = (ListView) analytics.findViewById(R.id.analyticsList);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		CustomerSalesYTDInquiry inquiry = Host.<CustomerSalesYTDInquiry>startNext().get();
		((SearchView) inquiry.findViewById(R.id.search)).setQuery("100", true);
		Host.runServices();
		ReceivablesTest.idle();

		TableLayout customers = (TableLayout) inquiry.findViewById(R.id.fixColumn);
		assertEquals(4, customers.getChildCount()); // header and customers 1001, 1002, 1003
	}

	/** From the sent order back to Home, then Sales Summary's list of days. */
	private static ListView salesDays(Screens s) throws Exception {
		// Presses back until Home is on top; this loop never ends if Home is not reached.
		while (!(s.top() instanceof Home)) {
			s.pressBack();
		}
		s.top().findViewById(R.id.salesSummaryBtn).performClick();
		SalesSummary summary = s.next();
		return (ListView) summary.findViewById(R.id.salesList);
	}
}
