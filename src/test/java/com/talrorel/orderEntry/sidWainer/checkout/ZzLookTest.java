package com.talrorel.orderEntry.sidWainer.checkout;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzLookTest {
	@Test
	public void look() throws Exception {
		Screens s = new Screens();
		try {
			s.accounts();
			s.customer("1001", "");
			s.location("01");
			s.add("10010", 2);
			s.add("40030", 3);
			ShoppingCart cart = s.cart();
			Host.saveScreen(cart.getWindow().getDecorView(), "ck-cart");
			s.checkout();
			s.submit("PO-1");
			OrderHistory h = s.next();
			Thread.sleep(1000); org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Host.saveScreen(h.getWindow().getDecorView(), "ck-history");
			s.pressBack();
			s.more("1001", "", R.id.orderInquiry);
			Host.saveScreen(s.next().getWindow().getDecorView(), "ck-inquiry");
			android.widget.ListView ol = s.top().findViewById(R.id.inquiryList);
			ol.performItemClick(Screens.row(ol, 0), 0, 0);
			android.content.Intent in = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
			org.robolectric.android.controller.ActivityController<OrderInquiryDetail> ctl = org.robolectric.Robolectric.buildActivity(OrderInquiryDetail.class, in);
			ctl.create();
			android.widget.TabHost th0 = ctl.get().findViewById(R.id.tabHost);
			System.out.println("out: after create " + th0.getTabWidget().getTabCount());
			ctl.start().postCreate(null).resume();
			System.out.println("out: after resume " + th0.getTabWidget().getTabCount());
			ctl.visible();
			System.out.println("out: after visible " + th0.getTabWidget().getTabCount());
			Host.runServices();
			System.out.println("out: after services " + th0.getTabWidget().getTabCount());
			OrderInquiryDetail d = ctl.get();
			Host.saveScreen(d.getWindow().getDecorView(), "ck-inqdetail");
			android.widget.TabHost th = d.findViewById(R.id.tabHost);
			System.out.println("out: tabs " + th.getTabWidget().getTabCount() + " cur " + th.getCurrentTab() + " vis " + d.findViewById(R.id.detailTab).getVisibility() + "/" + d.findViewById(R.id.summaryTab).getVisibility() + "/" + d.findViewById(R.id.trackInfoTab).getVisibility() + " tw h " + th.getTabWidget().getHeight() + " vis " + th.getTabWidget().getVisibility() + " th " + th.getHeight() + " " + th.getVisibility());
			th.setCurrentTab(1);
			Host.saveScreen(d.getWindow().getDecorView(), "ck-inqsummary");
		} finally {
			s.stop();
		}
	}
}
