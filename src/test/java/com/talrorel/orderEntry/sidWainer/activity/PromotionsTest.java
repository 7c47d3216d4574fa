package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erp.ErpServer;

/** A promotion price for an account that takes promotions. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	private static String day(int fromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
	}

	@Test
	public void promotionPriceIsShownAndTagged() throws Exception {
		JsonObject price = erp.data().getAsJsonArray("promoPriceList").get(0).getAsJsonObject();
		price.addProperty("fromDate", Integer.parseInt(day(-1)));
		price.addProperty("toDate", Integer.parseInt(day(30)));

		OrderEntry products = Ordering.option(Ordering.departments(), "Search for Products");
		OrderEntryTest.search(products, "cola");
		assertEquals("$0.69", Ordering.text(Ordering.row((ListView) products.findViewById(R.id.productList), 0), R.id.price));
		Ordering.click((ListView) products.findViewById(R.id.productList), 0);
		ProductDetail cola = Ordering.<ProductDetail>startFor(products).get();

		assertEquals("$0.69", Ordering.text(cola, R.id.price));
		assertEquals(View.VISIBLE, cola.findViewById(R.id.promoTag).getVisibility());
	}
}
