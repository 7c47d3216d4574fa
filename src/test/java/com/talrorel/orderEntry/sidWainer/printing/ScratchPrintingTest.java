package com.talrorel.orderEntry.sidWainer.printing;

import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchPrintingTest {
	static void p(String s) { System.out.println("XX " + s); }
	static String next() { android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(); return i == null ? null : i.getComponent().getShortClassName() + " " + i.getExtras(); }
	@Test
	public void shopList() throws Exception {
		Printing s = new Printing();
		try {
			s.home();
			s.setUpPrinter(Printing.MOBILE, true);
			s.accounts();
			s.customer("1001", "");
			s.location("01");
			s.option("Shop from Prior History");
			ListView l = s.top().findViewById(R.id.productList);
			p("rows " + l.getCount());
			shadowOf((Activity) s.top()).clickMenuItem(R.id.printer);
			ZebraPrinterActivity z = s.print(true);
			p("STATUS " + Printing.status(z) + " switch " + ((android.widget.Switch) z.findViewById(R.id.SummaryOnlySwitchBtn)).isChecked());
			p("SHOPLIST\n" + Printing.printed(Printing.MOBILE));
			com.starmicronics.stario.StarIOPort.clearWritten();
			s.back(); s.back();
			s.option("Shop from Order Guide");
			ListView g = s.top().findViewById(R.id.productList);
			p("guide rows " + g.getCount() + " empty " + ((TextView) s.top().findViewById(R.id.emptyListElem)).getText());
			com.talrorel.orderEntry.sidWainer.objects.Account acc = ((S2kApp) RuntimeEnvironment.getApplication()).getAccount();
			java.lang.reflect.Field fa = OrderEntry.class.getDeclaredField("account"); fa.setAccessible(true);
			com.talrorel.orderEntry.sidWainer.objects.Account ea = (com.talrorel.orderEntry.sidWainer.objects.Account) fa.get(s.top());
			p("entry acct " + System.identityHashCode(ea) + " guide=" + ea.getOrderGuide() + " seq=" + ea.getOrderGuideSeq());
			p("acct " + System.identityHashCode(acc) + " guide=" + (acc == null ? null : acc.getOrderGuide() + " loc=" + acc.getLocation()));
			for (int i = 0; i < g.getCount(); i++) { Object t = Printing.row(g, i).getTag(); p("grow " + (t instanceof com.talrorel.orderEntry.sidWainer.objects.OrderDetail ? ((com.talrorel.orderEntry.sidWainer.objects.OrderDetail) t).getItemNumber() : t)); }
			shadowOf((Activity) s.top()).clickMenuItem(R.id.printer);
			z = s.next();
			acc = ((S2kApp) RuntimeEnvironment.getApplication()).getAccount();
			p("acct2 " + System.identityHashCode(acc) + " guide=" + (acc == null ? null : acc.getOrderGuide() + " loc=" + acc.getLocation()));
			z.findViewById(R.id.MobilePrinterBtn).performClick();
			p("STATUS " + Printing.status(z));
			p("GUIDE\n" + Printing.printed(Printing.MOBILE));
			com.starmicronics.stario.StarIOPort.clearWritten();
			s.back();
			s.add("10010", 2);
			shadowOf((Activity) s.top()).clickMenuItem(R.id.shoppingCart);
			s.next();
			shadowOf((Activity) s.top()).clickMenuItem(R.id.print);
			z = s.print(true);
			p("STATUS " + Printing.status(z));
			p("PACKING\n" + Printing.printed(Printing.MOBILE));
		} finally {
			s.stop();
		}
	}
	@Test
	public void inquiry() throws Exception {
		Printing s = new Printing();
		try {
			s.home();
			s.setUpPrinter(Printing.MOBILE, true);
			s.accounts();
			s.accountInformation("1001", "");
			s.top().findViewById(R.id.orderInquiry).performClick();
			s.next();
			ListView l = s.top().findViewById(R.id.inquiryList);
			p("rows " + l.getCount() + " dialog " + Printing.dialogMessage());
			for (int i = 0; i < l.getCount(); i++) { View r = Printing.row(l, i); p("row " + ((TextView) r.findViewById(R.id.orderNo)).getText() + " " + ((TextView) r.findViewById(R.id.status)).getText()); }
			l.performItemClick(Printing.row(l, 0), 0, l.getItemIdAtPosition(0));
			s.next();
			p("detail " + s.top().getClass().getSimpleName() + " dialog " + Printing.dialogMessage());
			shadowOf((Activity) s.top()).clickMenuItem(R.id.printer);
			ZebraPrinterActivity z = s.print(true);
			p("STATUS " + Printing.status(z));
			p("INVOICE\n" + Printing.printed(Printing.MOBILE));
		} finally {
			s.stop();
		}
	}
	@Test
	public void summary() throws Exception {
		Printing s = new Printing();
		try {
			s.home();
			s.setUpPrinter(Printing.MOBILE, true);
			s.top().findViewById(R.id.salesSummaryBtn).performClick();
			s.next();
			ListView l = s.top().findViewById(R.id.salesList);
			p("rows " + (l == null ? -1 : l.getCount()));
		} finally {
			s.stop();
		}
	}
}
