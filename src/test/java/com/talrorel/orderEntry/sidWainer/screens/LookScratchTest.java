package com.talrorel.orderEntry.sidWainer.screens;

import android.view.ViewGroup;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import erp.ErpServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LookScratchTest {
	@Test
	public void look() throws Exception {
		ErpServer erp = Host.startErp();
		try {
			Home home = Path.home();
			AccountInformation info = Path.accountInfo(home, "1001");
			PayInvoices pay = Path.<PayInvoices>open(info.findViewById(R.id.payInvoices)).get();
			Host.saveScreen(pay.getWindow().getDecorView(), "pay_invoices");
			ViewGroup rows = (ViewGroup) home.findViewById(R.id.routeSales);
			LoadVerification lv = Path.<LoadVerification>open(((ViewGroup) rows.getChildAt(2)).getChildAt(0)).get();
			ReceivablesTest.idle();
			Host.saveScreen(lv.getWindow().getDecorView(), "load_verification");
		} finally {
			erp.stop();
		}
	}
}
