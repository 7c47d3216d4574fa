package com.talrorel.orderEntry.sidWainer.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import erp.ErpServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchOrderingTest {
	static void shot(Activity a, String n) throws Exception {
		Ordering.idle();
		Host.saveScreen(a.getWindow().getDecorView(), "ordering-" + n);
	}
	@Test
	public void explore() throws Exception {
		ErpServer erp = Host.startErp();
		try {
			StoreSelection accounts = Ordering.allAccounts();
			shot(accounts, "01-accounts");
			DepartmentSelection dep = (DepartmentSelection) Ordering.pick(accounts, "1001", "").get();
			shot(dep, "02-departments");
			OrderEntry products = Ordering.option(dep, "Search for Products");
			OrderEntryTest.search(products, "milk");
			shot(products, "03-products");
			Ordering.click((ListView) products.findViewById(R.id.productList), 0);
			ProductDetail detail = Ordering.<ProductDetail>startFor(products).get();
			shot(detail, "04-detail");
		} finally {
			erp.stop();
		}
	}
}
