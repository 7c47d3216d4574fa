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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class ScratchPrintingTest {
	static void p(String s) { System.out.println("XX " + s); }
	static String next() { android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity(); return i == null ? null : i.getComponent().getShortClassName() + " " + i.getExtras(); }
	@Test
	public void explore() throws Exception {
		Printing s = new Printing();
		try {
			s.home();
			s.setUpPrinter(Printing.MOBILE, true);
			s.accounts();
			s.customer("1001", "");
			p("top " + s.top().getClass().getSimpleName());
			s.location("01");
			s.option("Search for Products");
			s.add("10010", 2);
			s.add("40030", 3);
			shadowOf((Activity) s.top()).clickMenuItem(R.id.shoppingCart);
			s.next();
			p("top " + s.top().getClass().getSimpleName());
			shadowOf((Activity) s.top()).clickMenuItem(R.id.checkout);
			Host.runServices();
			p("dialog " + Printing.dialogMessage() + " next " + next());
			s.next();
			p("top " + s.top().getClass().getSimpleName());
			shadowOf((Activity) s.top()).clickMenuItem(R.id.submitOrder);
			Host.runServices();
			p("dialog " + Printing.dialogMessage() + " next " + next());
			Printing.answer(android.content.DialogInterface.BUTTON_POSITIVE);
			Host.runServices();
			p("dialog " + Printing.dialogMessage() + " next " + next());
			for (int k = 0; k < 8; k++) {
				android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				if (i == null) break;
				Activity a = s.next();
				p("screen " + a.getClass().getSimpleName() + " finishing=" + a.isFinishing() + " dialog " + Printing.dialogMessage() + " next " + next());
				if (a instanceof SignatureCapture) {
					View pad = a.findViewById(R.id.signaturePad);
					pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
					pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
					pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 60, 40, 0));
					a.findViewById(R.id.done).performClick();
					p("sign result " + shadowOf(a).getResultCode() + " " + shadowOf(a).getResultIntent() + " finishing " + a.isFinishing() + " service " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
				}
				while (s.top().isFinishing()) { Activity b = s.back(); p("back to " + b.getClass().getSimpleName() + " finishing=" + b.isFinishing() + " dialog " + Printing.dialogMessage() + " next " + next()); }
			}
			p("top " + s.top().getClass().getSimpleName());
			p("PRINTED\n" + Printing.printed(Printing.MOBILE));
		} finally {
			s.stop();
		}
	}
}
