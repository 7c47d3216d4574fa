/*
 * Picks a no-order reason for customer 1002 through NoOrderReasonDialog. The test checks the
 * record the server received in noOrders and that reopening the dialog restores the choice. setUp
 * only builds Screens; the account list is opened inside the test.
 */
package com.talrorel.orderEntry.sidWainer.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.NoOrderReasonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Blue Door Cafe orders nothing today: the reason is kept and sent to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoOrderReasonTest {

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
	public void reasonIsSavedAndSent() throws Exception {
		s.accounts();
		s.more("1002", "", R.id.noOrderReason);
		NoOrderReasonDialog dialog = s.next();
		RadioGroup reasons = dialog.findViewById(R.id.reasonGroup);
		assertEquals(3, reasons.getChildCount());
		assertEquals("Overstocked", ((RadioButton) reasons.getChildAt(1)).getText().toString());
		((RadioButton) reasons.getChildAt(1)).setChecked(true);
		dialog.findViewById(R.id.submit).performClick();
		s.back();

		JsonArray sent = s.erp.data().getAsJsonArray("noOrders");
		assertEquals(1, sent.size());
		JsonObject noOrder = sent.get(0).getAsJsonObject();
		assertEquals("1002", noOrder.get("customer").getAsString());
		assertEquals("OS", noOrder.get("reason").getAsString());

		// Opened again, it shows the reason given.
		s.more("1002", "", R.id.noOrderReason);
		reasons = s.<NoOrderReasonDialog>next().findViewById(R.id.reasonGroup);
		// Reopened, the dialog shows the reason given before.
		assertTrue(((RadioButton) reasons.getChildAt(1)).isChecked());
	}
}
