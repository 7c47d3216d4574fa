package com.talrorel.orderEntry.sidWainer.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import erp.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchOrderingTest {
	@Test
	public void explore() throws Exception {
		ErpServer erp = Host.startErp();
		try {
			StoreSelection accounts = Ordering.accounts();
			System.out.println("MAX " + Ordering.value("RouteCalendar", "max(routeDate)", null) + " count=" + Ordering.count("RouteCalendar", null));
			accounts.findViewById(R.id.date).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			System.out.println("PICKER max=" + picker.getDatePicker().getMaxDate() + " now=" + System.currentTimeMillis());
			picker.updateDate(2026, 11, 21);
			System.out.println("PICKER d=" + picker.getDatePicker().getDayOfMonth());
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			System.out.println("ROUTE " + StoreSelectionTest.listed(accounts));
		} finally {
			erp.stop();
		}
	}
}
