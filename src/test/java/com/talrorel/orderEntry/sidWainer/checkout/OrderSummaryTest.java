/*
 * Checks the order summary that Screens.summary() reaches for customer 1001 from location 01, with
 * two gallons of milk (10010) and three colas (40030). The tests read the totals and switch the
 * order type. They also leave and re-enter checkout after changing a quantity or typing into
 * fields, and open the delivery schedule. Each test leaves through back steps, so the helper's
 * stack keeps matching the app's screens.
 */
package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.DeliverySchedule;
import com.talrorel.orderEntry.sidWainer.activity.OrderSummary;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order summary of 1001's warehouse order: totals, order type, ship dates, schedule, PO and notes. */
@RunWith(RobolectricTestRunner.class)
public class OrderSummaryTest {

	private Screens s;
	private OrderSummary summary;

	@Before
	public void setUp() throws Exception {
		s = new Screens();
		summary = s.summary();
	}

	@After
	public void tearDown() {
		s.stop();
	}

	@Test
	public void totalsAndOrderType() throws Exception {
		// 10.05 is 2 × 3.99 for the milk plus 3 × 0.69 for the colas (7.98 + 2.07); with 0.18 tax
		// the total is 10.23, and since nothing is paid yet the balance due is the same.
		assertEquals("10.05", Screens.text(summary, R.id.materialTotal));
		assertEquals("0.18", Screens.text(summary, R.id.taxTotal));
		assertEquals("10.23", Screens.text(summary, R.id.orderTotal));
		assertEquals("10.23", Screens.text(summary, R.id.balanceDue));
		assertEquals("Net 30 Days", Screens.text(summary, R.id.terms));
		assertTrue(((RadioButton) summary.findViewById(R.id.regular)).isChecked());

		// A future order takes no payment.
		summary.findViewById(R.id.future).performClick();
		assertEquals(View.GONE, summary.findViewById(R.id.Cash).getVisibility());
		assertEquals(View.GONE, summary.findViewById(R.id.giftCardPayment).getVisibility());
		summary.findViewById(R.id.regular).performClick();
		assertEquals(View.VISIBLE, summary.findViewById(R.id.Cash).getVisibility());
		assertEquals(View.VISIBLE, summary.findViewById(R.id.giftCardPayment).getVisibility());
	}

	/** Opening 1001 refreshes it from the ERP; its credit check (limit 5,000) still warns of an order over the limit. */
	@Test
	public void orderOverTheCreditLimitShowsTheWarning() throws Exception {
		// Before any change the warning is hidden but keeps its space (INVISIBLE, not GONE),
		// because the 10.23 order is under the limit.
		assertEquals(View.INVISIBLE, summary.findViewById(R.id.creditWarning).getVisibility());
		shadowOf(summary).clickMenuItem(android.R.id.home);
		s.back();
		// 1500 gallons at 3.99 come to 5,985.00, over the 5,000 limit; the new checkout reprices
		// the order and opens a fresh summary.
		s.quantity("10010", "1500");
		OrderSummary over = s.checkout();
		assertEquals(View.VISIBLE, over.findViewById(R.id.creditWarning).getVisibility());
	}

	@Test
	public void shipDatesAndDeliverySchedule() throws Exception {
		// 1001 is delivered on Mondays: the coming ones from the first day after the cut-off.
		Spinner dates = summary.findViewById(R.id.futureDateSpinner);
		assertTrue(dates.getCount() >= 3);
		Calendar today = Calendar.getInstance();
		for (int i = 0; i < dates.getCount(); i++) {
			Calendar date = Calendar.getInstance();
			date.setTime(new SimpleDateFormat("MM/dd/yyyy").parse(dates.getItemAtPosition(i).toString()));
			assertEquals(Calendar.MONDAY, date.get(Calendar.DAY_OF_WEEK));
			// Each parsed date is at midnight, so a Monday equal to today would fall before now
			// and fail: the list must start on a later day.
			assertTrue(date.after(today));
		}
		assertEquals("04:00:00 PM", Screens.text(summary, R.id.cutOffTime));

		summary.findViewById(R.id.scheduleBtn).performClick();
		DeliverySchedule schedule = s.next();
		GridView grid = schedule.findViewById(R.id.grid);
		assertEquals(24, grid.getCount());
		// Week A and week B, Monday.
		assertEquals("Y", grid.getItemAtPosition(9));
		assertEquals("Y", grid.getItemAtPosition(17));
		assertEquals("N", grid.getItemAtPosition(12));
		schedule.findViewById(R.id.okBtn).performClick();
		// OK finishes the schedule screen; back() hands its result to the summary, which resumes.
		s.back();
	}

	@Test
	public void poAndNotesAreKeptWhenLeaving() throws Exception {
		((EditText) summary.findViewById(R.id.poNumber)).setText("PO-7");
		((EditText) summary.findViewById(R.id.specialNote)).setText("Back door");
		((EditText) summary.findViewById(R.id.contactName)).setText("Ann");
		shadowOf(summary).clickMenuItem(android.R.id.home);
		s.back();

		// Checkout builds a new summary screen, so the PO, note and contact shown here come back
		// through that new screen, not from the one left behind.
		OrderSummary again = s.checkout();
		assertEquals("PO-7", Screens.text(again, R.id.poNumber));
		assertEquals("Back door", Screens.text(again, R.id.specialNote));
		assertEquals("Ann", Screens.text(again, R.id.contactName));
	}
}
