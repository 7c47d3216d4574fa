package com.talrorel.orderEntry.sidWainer.screens;

import android.widget.ListView;
import android.widget.TextView;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import erp.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class ScratchScreensTest {
	@Test
	public void explore() throws Exception {
		ErpServer erp = Host.startErp();
		Path.current = erp;
		Path.current = erp;
		try {
			Home home = Path.home();
			AccountInformation info = Path.accountInfo(home, "1001");
			System.out.println("INFO balance=" + ((TextView) info.findViewById(R.id.balanceDue)).getText());
			ActivityController<PayInvoices> pay = Path.open(info.findViewById(R.id.payInvoices));
			ListView l = (ListView) pay.get().findViewById(R.id.openARList);
			System.out.println("OPEN AR rows=" + l.getCount() + " total=" + ((TextView) pay.get().findViewById(R.id.paymentTotal)).getText());
		} finally {
			erp.stop();
		}
	}
}
