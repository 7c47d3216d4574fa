package com.talrorel.orderEntry.sidWainer.checkout;

import static org.robolectric.Shadows.shadowOf;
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
public class ScratchTest {
	static String t(android.app.Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
	@Test
	public void explore() throws Exception {
		Screens s = new Screens();
		try {
			s.accounts();
			s.customer("1001", "");
			s.location("01");
			s.add("10010", 2);
			s.add("40030", 3);
			ShoppingCart cart = s.cart();
			shadowOf(cart).clickMenuItem(R.id.checkout);
			Host.runServices();
			System.out.println("dialog2 " + Screens.dialogMessage());
			System.out.println("next " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
			OrderSummary sum = s.next();
			System.out.println("mat " + t(sum, R.id.materialTotal) + " disc " + t(sum, R.id.discountTotal) + " tax " + t(sum, R.id.taxTotal) + " total " + t(sum, R.id.orderTotal) + " bal " + t(sum, R.id.balanceDue) + " paid " + t(sum, R.id.totalPaid) + " terms " + t(sum, R.id.terms) + " cut " + t(sum, R.id.cutOffTime));
			android.widget.Spinner sp = sum.findViewById(R.id.futureDateSpinner);
			System.out.println("dates " + sp.getCount() + " " + sp.getSelectedItem() + " routes " + ((android.widget.Spinner) sum.findViewById(R.id.routeSpinner)).getCount());
			System.out.println("dialog3 " + Screens.dialogMessage());
			((android.widget.EditText) sum.findViewById(R.id.poNumber)).setText("PO-7");
			shadowOf(sum).clickMenuItem(R.id.submitOrder);
			System.out.println("dialog4 " + Screens.dialogMessage());
			Screens.answer(android.content.DialogInterface.BUTTON_POSITIVE);
			System.out.println("next " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
			SignatureCapture sig = s.next();
			android.view.View pad = sig.findViewById(R.id.signaturePad);
			System.out.println("pad " + pad.getWidth() + "x" + pad.getHeight());
			long now = android.os.SystemClock.uptimeMillis();
			pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
			pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
			pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 120, 20, 0));
			sig.findViewById(R.id.done).performClick();
			String data = shadowOf(sig).getResultIntent().getStringExtra("signatureData");
			byte[] b = android.util.Base64.decode(data, android.util.Base64.DEFAULT);
			System.out.println("sig len " + data.length() + " bmp " + android.graphics.BitmapFactory.decodeByteArray(b, 0, b.length));
			s.back();
			System.out.println("finishing " + sum.isFinishing() + " result " + shadowOf(sum).getResultIntent());
			System.out.println("erp orders " + s.erp.data().getAsJsonArray("receivedOrders").toString().replaceAll("signature.:.[^\"]*", "SIG"));
		} finally {
			s.stop();
		}
	}
}
