package com.talrorel.orderEntry.sidWainer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.Cursor;

import java.io.StringReader;

import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.ItemPrice;

import org.joda.time.DateMidnight;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import erp.ErpServer;

/** The data-model rules: reading a GS1-128 carton barcode, which price an item gets, prices the server deletes, routes by company. */
@RunWith(RobolectricTestRunner.class)
public class DataModelRulesTest {

	@Test
	public void gs1BarcodeGivesTheFieldsTheScanReads() {
		// GTIN only, with the scanner's symbology prefix: every other field is absent.
		GS1Code128Data gtin = new GS1Code128Data("]C10110012345678905", '\f');
		assertEquals("10012345678905", gtin.get01());
		assertNull(gtin.get3202());
		assertNull(gtin.getDueDate());
		assertNull(gtin.get11());
		assertNull(gtin.get17());
		assertNull(gtin.get21());

		// GTIN, net weight, due date, expiry, lot (ended by the separator) and serial.
		GS1Code128Data carton = new GS1Code128Data("0110012345678905" + "3202001250" + "12261215" + "17270115"
				+ "10LOT42\f" + "21SN7", '\f');
		assertEquals("10012345678905", carton.get01());
		assertEquals("001250", carton.get3202());
		assertEquals(new DateMidnight(2026, 12, 15), carton.getDueDate());
		assertEquals("270115", carton.get17());
		assertEquals("SN7", carton.get21());
		assertNull(carton.get11());
		// A due day of 00 is the month's last day.
		assertEquals(new DateMidnight(2027, 2, 28), new GS1Code128Data("011001234567890512270200", '\f').getDueDate());

		// Not GS1 data: the constructor throws, which sends the scan to the plain-barcode lookup.
		for (String plain : new String[] {"ABC123", "012345678905", "\f\f", "01100123456789053202"}) {
			assertThrows(plain, IllegalArgumentException.class, () -> new GS1Code128Data(plain, '\f'));
		}
	}

	@Test
	public void promotionBeatsCustomerPriceBeatsListPrice() throws Exception {
		ErpServer erp = Host.startErp();
		try {
			// A promotion for customer 1001 on whole milk (customer price 3.99, list 4.29 / 4.08).
			JsonObject promo = erp.data().getAsJsonArray("promoPriceList").get(0).getAsJsonObject().deepCopy();
			promo.addProperty("cust", "1001");
			promo.addProperty("item", "10010");
			promo.addProperty("price", 3.49);
			promo.addProperty("fromDate", 20260101);
			erp.data().getAsJsonArray("promoPriceList").add(promo);
			Host.home();
		} finally {
			erp.stop();
		}

		Context context = RuntimeEnvironment.getApplication();
		AccountDb accounts = new AccountDb(context).open();
		Account promoCustomer = accounts.getInfo("1", "1001", "");
		Account noPromoCustomer = accounts.getInfo("1", "1001", "");
		noPromoCustomer.setPromoFlag("N");
		Account listCustomer = accounts.getInfo("1", "1002", "");
		accounts.close();

		ProductDb products = new ProductDb(context).open();
		products.attachDatabase();
		ItemPrice promoPrice = price(products, promoCustomer, "10010");
		ItemPrice customerPrice = price(products, noPromoCustomer, "10010");
		// 1002 (price level 2, no promotions) has no customer price for item 10020: the list price of its level.
		ItemPrice listPrice = price(products, listCustomer, "10020");
		products.close();

		assertEquals(3.49, promoPrice.getPrice(), 0.001);
		assertEquals(3.99, customerPrice.getPrice(), 0.001);
		assertEquals(3.98, listPrice.getPrice(), 0.001);
		assertEquals("Price Level 2", listPrice.getPriceSource());
	}

	/** A customer price that a later sync marks deleted ('D') takes the stored row's place and goes with it. */
	@Test
	public void customerPriceMarkedDeletedIsRemoved() throws Exception {
		CustomerPriceListDb prices = new CustomerPriceListDb(RuntimeEnvironment.getApplication()).open();
		String row = "{'company':'1','prcmatrix':'STD','prcgroup':'','cust':'1001','fromDate':20260101,'toDate':20991231,"
				+ "'loc':'01','item':'10010','uom':'EA','sqty':0,'price':3.99,'crcd':'USD','status':'%s'}";
		prices.loadBulkData(json("{'success':true,'syncDate':1,'custPriceList':[" + String.format(row, "A") + "],'done':true}"));
		prices.loadBulkData(json("{'success':true,'syncDate':1,'custPriceList':[" + String.format(row, "D") + "],'done':true}"));
		prices.close();

		try (Cursor c = new MyDatabaseHelper1(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"SELECT count(*) FROM CustomerPriceList", null)) {
			c.moveToFirst();
			assertEquals(0, c.getInt(0));
		}
	}

	/** The sales rep's routes of one company only. */
	@Test
	public void routesOfTheCompanyAsked() throws Exception {
		SaleRepRouteDb routes = new SaleRepRouteDb(RuntimeEnvironment.getApplication()).open();
		routes.loadBulkData(json("[{'company':'1','route':'R1'},{'company':'2','route':'R9'}]"));
		try (Cursor c = routes.getAll("1")) {
			assertEquals(1, c.getCount());
			assertEquals("R1", c.getString(c.getColumnIndexOrThrow("route")));
		}
		routes.close();
	}

	private static JsonReader json(String text) {
		return new JsonReader(new StringReader(text.replace('\'', '"')));
	}

	/** The price of one of an item, the item read as the product list hands it to OrderEntry: by its docid. */
	private static ItemPrice price(ProductDb products, Account account, String item) {
		try (Cursor c = new MyDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
				"SELECT docid FROM Product WHERE itemNumber=?", new String[] {item})) {
			c.moveToFirst();
			return products.getPrice(account, products.getItem(account, c.getString(0)), "1", false);
		}
	}
}
