/*
 * Checks catch-weight cartons for the provolone item against a local ERP server that is started
 * per test. The carton helper opens the edit screen from the cartons list, types the pieces and
 * the weight, confirms, and hands the result back to the list. The first test adds three cartons,
 * removes one, and then checks the line's totals in the CatchWeight and OrderDetail tables. The
 * second test checks that a weight of just "." is refused with a warning before a valid weight is
 * taken.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erp.ErpServer;

/** The cartons of a catch-weight item sold from the truck: entered one by one, totalled on the line. */
@RunWith(RobolectricTestRunner.class)
public class CatchWeightTest {

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/**
	 * Adds one carton. The edit screen is started from the cartons screen, and returnTo hands its
	 * result back so the list reloads with the new carton.
	 */
	private static void carton(CatchWeight cartons, String pieces, String weight) throws Exception {
		cartons.findViewById(R.id.addCarton).performClick();
		CatchWeightEdit edit = Ordering.<CatchWeightEdit>startFor(cartons).get();
		((EditText) edit.findViewById(R.id.qtyInput)).setText(pieces);
		((EditText) edit.findViewById(R.id.weightInput)).setText(weight);
		edit.findViewById(R.id.okBtn).performClick();
		Ordering.returnTo(cartons, edit);
	}

	@Test
	public void cartonsAddUpOnTheLine() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "provolone");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.catchWeightBtn).getVisibility());
		// A quantity of 2 is typed before the cartons are opened.
		ProductDetailTest.type(detail, R.id.quantity, "2");
		detail.findViewById(R.id.catchWeightBtn).performClick();
		CatchWeight cartons = Ordering.<CatchWeight>startFor(detail).get();

		carton(cartons, "1", "9.8");
		carton(cartons, "1", "10.4");
		ListView list = (ListView) cartons.findViewById(R.id.cartonList);
		assertEquals(2, list.getCount());
		// The total is 9.8 + 10.4 = 20.20 LB over 1 + 1 = 2 EA.
		assertEquals("Captured Weight 20.20 LB/2 EA", Ordering.text(cartons, R.id.totalText));
		// A carton taken out again.
		carton(cartons, "1", "9.5");
		// Row 0 must be the 9.5 carton that was just added. Of 9.8, 10.4 and 9.5, only 9.8 + 10.4
		// gives the 20.2 total weight checked below.
		Ordering.row(list, 0).findViewById(R.id.removeBtn).performClick();
		assertEquals(2, list.getCount());

		cartons.findViewById(R.id.done).performClick();
		Ordering.returnTo(detail, cartons);
		assertTrue(detail.isFinishing());
		// Item 20030 is the provolone line. Two CatchWeight rows are left after the removal.
		assertEquals(2, Host.count("CatchWeight", "itemNo='20030'"));
		assertEquals(20.2, Double.parseDouble(Host.value("OrderDetail", "totalWeight", "itemNumber='20030'")), 0.001);
		assertEquals(2, Double.parseDouble(Host.value("OrderDetail", "totalPieces", "itemNumber='20030'")), 0.001);
	}

	@Test
	public void aWeightTypedFromItsDecimalPointIsTaken() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "provolone");
		ProductDetailTest.type(detail, R.id.quantity, "1");
		detail.findViewById(R.id.catchWeightBtn).performClick();
		CatchWeight cartons = Ordering.<CatchWeight>startFor(detail).get();

		cartons.findViewById(R.id.addCarton).performClick();
		CatchWeightEdit edit = Ordering.<CatchWeightEdit>startFor(cartons).get();
		((EditText) edit.findViewById(R.id.qtyInput)).setText("1");
		((EditText) edit.findViewById(R.id.weightInput)).setText(".");
		edit.findViewById(R.id.okBtn).performClick();
		// The edit screen stays open with this warning, so the same form is filled again and
		// confirmed.
		assertEquals("Please input weight", Ordering.text(edit, R.id.warningText));
		((EditText) edit.findViewById(R.id.weightInput)).setText("9.8");
		edit.findViewById(R.id.okBtn).performClick();
		Ordering.returnTo(cartons, edit);
		assertEquals(1, ((ListView) cartons.findViewById(R.id.cartonList)).getCount());
	}
}
