/*
 * Drives customer 1002's carts through Robolectric screens while an ErpServer answers requests.
 * addOne searches products from a DepartmentSelection, adds the first hit and runs services, so
 * the line is stored before its screen closes. The test then reopens the customer, starts a new
 * cart and checks with Host.count and Host.value that the first cart's line left the current cart
 * id. Picking row 1 later resumes a cart, and one ShoppingCart row for the customer remains
 * throughout.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.SearchView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import erp.ErpServer;

/** A customer with a cart: picking it shows the cart list first; a new cart parks the current one, which can be taken up again. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartSelectionTest {

	/**
	 * Held only so tearDown can stop the server that setUp started.
	 */
	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/** Adds one of the first item the search finds, from the product list of these order options. */
	private static void addOne(DepartmentSelection departments, String search) throws Exception {
		// The search query is set without submitting, and row 0 is taken as the first result.
		OrderEntry products = Ordering.option(departments, "Search for Products");
		((SearchView) products.findViewById(R.id.search)).setQuery(search, false);
		Ordering.row((ListView) products.findViewById(R.id.productList), 0).findViewById(R.id.plusBtn).performClick();
		// Services must finish before the screen closes; otherwise the added line may not yet be
		// stored when callers count rows.
		Host.runServices();
		products.finish();
	}

	@Test
	public void newCartParksTheCurrentOneAndASavedCartComesBack() throws Exception {
		StoreSelection accounts = Ordering.allAccounts();
		// A customer with no cart opens DepartmentSelection directly, and the cast fails if
		// another screen opens.
		DepartmentSelection departments = (DepartmentSelection) Ordering.pick(accounts, "1002", "").get();
		addOne(departments, "butter");
		departments.finish();

		// The same pick now opens ShoppingCartSelection because the customer has a cart.
		ShoppingCartSelection carts = (ShoppingCartSelection) Ordering.pick(accounts, "1002", "").get();
		ListView list = (ListView) carts.findViewById(R.id.cartList);
		assertEquals(1, list.getCount());
		assertEquals("Current cart", Ordering.text(Ordering.row(list, 0), R.id.cartName));

		carts.findViewById(R.id.newCart).performClick();
		DepartmentSelection newCart = Host.<DepartmentSelection>startNext().get();
		// One ShoppingCart row and no lines under the current cart id show that the first cart was
		// parked, not deleted.
		assertEquals(1, Host.count("ShoppingCart", "customer='1002'"));
		assertEquals(0, Host.count("OrderDetail", "cartId='@S2kShoppingCart'"));
		addOne(newCart, "milk");
		newCart.finish();
		Ordering.returnTo(carts, newCart);

		assertEquals(2, list.getCount());
		// Row 1 resumes a cart. Afterwards 10030 is on the current cart id and 10010 is on another
		// one.
		Ordering.click(list, 1);
		Host.startNext();
		assertEquals("10030", Host.value("OrderDetail", "itemNumber", "cartId='@S2kShoppingCart'"));
		assertEquals("10010", Host.value("OrderDetail", "itemNumber", "cartId<>'@S2kShoppingCart'"));
		assertEquals(1, Host.count("ShoppingCart", "customer='1002'"));
	}
}
