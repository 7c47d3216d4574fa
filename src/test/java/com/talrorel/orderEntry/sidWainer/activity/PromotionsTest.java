/*
 * Checks promotion pricing for customer 1001 in two ways: a promotion price shown in search
 * results and on the item screen with its tag, and the promotional items option listing items at
 * their promotion prices and adding one to the cart with its plus button. The first test moves the
 * server's promotion dates around today before the data is downloaded.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erp.ErpServer;

/** Promotion prices for an account that takes promotions, and its promotional items. */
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

	/**
	 * Formats the day fromToday days away as yyyyMMdd in the US locale; Calendar.add rolls the
	 * month and year over as needed.
	 */
	private static String day(int fromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
	}

	@Test
	public void promotionPriceIsShownAndTagged() throws Exception {
		JsonObject price = erp.data().getAsJsonArray("promoPriceList").get(0).getAsJsonObject();
		// The window runs from yesterday to 30 days ahead, so today is inside it whenever the test
		// runs; the dates are stored as integers.
		price.addProperty("fromDate", Integer.parseInt(day(-1)));
		price.addProperty("toDate", Integer.parseInt(day(30)));

		OrderEntry products = Ordering.option(Ordering.departments(), "Search for Products");
		OrderEntryTest.search(products, "cola");
		// The list row already shows the promotion price of 0.69.
		assertEquals("$0.69", Ordering.text(Ordering.row((ListView) products.findViewById(R.id.productList), 0), R.id.price));
		Ordering.click((ListView) products.findViewById(R.id.productList), 0);
		ProductDetail cola = Ordering.<ProductDetail>startFor(products).get();

		assertEquals("$0.69", Ordering.text(cola, R.id.price));
		assertEquals(View.VISIBLE, cola.findViewById(R.id.promoTag).getVisibility());
	}

	@Test
	public void promotionalItemsAreOrderedAtTheirPromotionPrices() throws Exception {
		OrderEntry promos = Ordering.option(Ordering.departments(), "Shop from Promotional Items");
		ListView list = (ListView) promos.findViewById(R.id.productList);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = Ordering.row(list, i);
			// Item numbers are trimmed before being joined with the shown price.
			listed.add(((OrderDetail) row.getTag()).getItemNumber().trim() + " " + Ordering.text(row, R.id.price));
		}
		assertEquals(Arrays.asList("10050 $4.99", "40030 $0.69"), listed);

		// The plus button on the second row, cola 40030, adds one unit without opening the item.
		Ordering.row(list, 1).findViewById(R.id.plusBtn).performClick();
		Host.runServices();
		assertEquals("1", Host.value("OrderDetail", "quantity", "customer='1001' and itemNumber='40030'"));
		// The cart line keeps the promotion price.
		assertEquals("0.69", Host.value("OrderDetail", "price", "customer='1001' and itemNumber='40030'"));
	}
}
