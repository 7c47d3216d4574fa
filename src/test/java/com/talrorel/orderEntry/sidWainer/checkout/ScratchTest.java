package com.talrorel.orderEntry.sidWainer.checkout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@Test
	public void explore() throws Exception {
		Screens s = new Screens();
		try {
			s.accounts();
			android.widget.ListView list = s.top().findViewById(com.talrorel.orderEntry.sidWainer.R.id.accountList);
			System.out.println("accounts " + list.getCount());
			System.out.println("top " + s.customer("1001", "") + " dialog " + Screens.dialogMessage());
		} finally {
			s.stop();
		}
	}
}
