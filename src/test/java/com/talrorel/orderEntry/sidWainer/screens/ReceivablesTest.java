/*
 * Checks the receivables screens that customer 1001's Account Information opens, each test against
 * a fresh ERP server. The tests compare the open-invoice buckets with the totals shown on Account
 * Information, add an invoice at the server and refresh, trace three payment actions to the same
 * refusal, and read the rows of A/R and check history. The static helpers text and idle are
 * package-visible, and the printer, route and sales tests import them.
 */
package com.talrorel.orderEntry.sidWainer.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.ARHistory;
import com.talrorel.orderEntry.sidWainer.activity.AccountInformation;
import com.talrorel.orderEntry.sidWainer.activity.PayInvoiceDetail;
import com.talrorel.orderEntry.sidWainer.activity.PayInvoices;
import com.talrorel.orderEntry.sidWainer.activity.PaymentHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import erp.ErpServer;

/** Receivables of a customer: open invoices, the A/R payment module check, A/R and check history. */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesTest {

	private ErpServer erp;
	private AccountInformation info;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
		// Every test here starts on customer 1001's Account Information, whose aging fields the
		// first test reads as expected totals.
		info = Path.accountInfo(Host.home(), "1001");
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/**
	 * Casts the view to TextView, so a wrong id throws ClassCastException, and a missing id gives
	 * a NullPointerException on getText.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * A separate overload is needed because an Activity is not a View.
	 */
	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Runs everything queued on the main looper, so posted UI updates have happened before the
	 * next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sums the dueAmount column of the cursor behind each visible row; two rows holding 10.00 and
	 * 5.50 give 15.5, and text that is not a number throws NumberFormatException.
	 */
	private static double dueShown(ListView list) {
		double sum = 0;
		for (int i = 0; i < list.getCount(); i++) {
			Cursor c = (Cursor) list.getItemAtPosition(i);
			sum += Double.parseDouble(c.getString(c.getColumnIndexOrThrow("dueAmount")));
		}
		return sum;
	}

	@Test
	public void openInvoicesByAgingBucketSearchedAndRefreshed() throws Exception {
		PayInvoices pay = Path.<PayInvoices>open(info.findViewById(R.id.payInvoices)).get();
		ListView list = (ListView) pay.findViewById(R.id.openARList);
		Spinner aging = (Spinner) pay.findViewById(R.id.agingFilter);
		// With no aging filter, all three open invoices of 1001 are listed.
		assertEquals(3, list.getCount());
		assertEquals("Future", aging.getItemAtPosition(1));
		assertEquals("Over 90", aging.getItemAtPosition(6));

		// Each bucket lists the invoices whose due amounts make up that bucket on Account Information.
		int[] buckets = {R.id.future, R.id.current, R.id.age1, R.id.age2, R.id.age3, R.id.age4};
		int rows = 0;
		for (int p = 1; p <= 6; p++) {
			aging.setSelection(p);
			idle();
			// The 0.005 tolerance covers double rounding against the two-decimal text on Account
			// Information.
			assertEquals(Double.parseDouble(text(info, buckets[p - 1])), dueShown(list), 0.005);
			rows += list.getCount();
		}
		// The six bucket counts must add up to the unfiltered three, so no invoice is missing from
		// the buckets or counted twice.
		assertEquals(3, rows);

		aging.setSelection(0);
		idle();
		((SearchView) pay.findViewById(R.id.search)).setQuery("PO-95", false);
		assertEquals(1, list.getCount());
		assertEquals("700305", text(list.getAdapter().getView(0, null, list), R.id.invoiceNo));

		// A new invoice at the ERP shows after Refresh.
		JsonObject invoice = erp.data().getAsJsonArray("openARList").get(0).getAsJsonObject().deepCopy();
		invoice.addProperty("inv", "700399");
		invoice.addProperty("cuspo", "PO-99");
		erp.data().getAsJsonArray("openARList").add(invoice);
		((SearchView) pay.findViewById(R.id.search)).setQuery("", false);
		shadowOf(pay).clickMenuItem(R.id.refresh);
		// The count and the hidden progress bar are checked only after Host.runServices, which is
		// when the refreshed list is expected to be shown.
		Host.runServices();
		assertEquals(4, list.getCount());
		assertEquals(View.GONE, pay.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void payingAnInvoiceStopsAtTheArModuleMessage() throws Exception {
		PayInvoices pay = Path.<PayInvoices>open(info.findViewById(R.id.payInvoices)).get();
		ListView list = (ListView) pay.findViewById(R.id.openARList);
		// Saved so the test can prove at the end that none of the refused actions changed the
		// total.
		String total = text(pay, R.id.paymentTotal);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		PayInvoiceDetail detail = Host.<PayInvoiceDetail>startNext().get();
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.payNow).getVisibility());

		EditText amount = (EditText) detail.findViewById(R.id.currentPayment);
		amount.setText("10");
		// Pressing Enter in the amount field triggers the module check, which shows a dialog and
		// leaves the detail screen open.
		amount.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("A/R Payment Module is not available, please contact your application provider.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!detail.isFinishing());

		// Neither pay-in-full nor finishing the payment gets past the check.
		shadowOf(detail).clickMenuItem(R.id.payFull);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("AR Payment module is not available, please contact your application provider.",
				shadowOf(dialog).getMessage().toString());
		shadowOf(pay).clickMenuItem(R.id.finshPayment);
		assertEquals("AR Payment module is not available, please contact your application provider.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No activity was started by any of the three attempts.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(total, text(pay, R.id.paymentTotal));
	}

	@Test
	public void arHistoryComesFromTheErpAndIsSearched() throws Exception {
		ARHistory history = Path.<ARHistory>open(info.findViewById(R.id.arHistory)).get();
		ListView list = (ListView) history.findViewById(R.id.historyList);
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("700101", text(row, R.id.invoiceNo));
		assertEquals("Paid on", text(row, R.id.dueDateText));
		assertEquals("90.18", text(row, R.id.paidAmount));
		assertEquals("0.00", text(row, R.id.dueAmount));

		((SearchView) history.findViewById(R.id.searchView)).setQuery("700999", true);
		assertEquals(0, list.getCount());
	}

	@Test
	public void checkHistoryShowsEachCheckWithTheInvoicesItPaid() throws Exception {
		PaymentHistory history = Path.<PaymentHistory>open(info.findViewById(R.id.paymentHistory)).get();
		ListView list = (ListView) history.findViewById(R.id.paymentHistoryList);
		// Two checks of customer 1001, each followed by the invoice it paid.
		assertEquals(4, list.getCount());
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A visible header layout marks a check row; other rows are invoice lines, so the
			// builder gives text like "4411 $90.18 | 700101 $90.18 | ".
			if (row.findViewById(R.id.headerLayout).getVisibility() == View.VISIBLE) {
				shown.append(text(row, R.id.checkNo)).append(' ').append(text(row, R.id.checkAmt)).append(" | ");
			} else {
				shown.append(text(row, R.id.invNo)).append(' ').append(text(row, R.id.paidAmt)).append(" | ");
			}
		}
		// contains is used, not equals, so the two checks may appear in either order; the full
		// text is the failure message.
		assertTrue(shown.toString(), shown.toString().contains("4411 $90.18 | 700101 $90.18 | "));
		assertTrue(shown.toString(), shown.toString().contains("4502 $50.00 | 700305 $50.00 | "));
	}
}
