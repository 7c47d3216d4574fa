/*
 * Builds the cart list from two sources on each refresh: a header made from the live order lines
 * when there are any, then the saved headers that ShoppingCartDb holds for the account's company,
 * customer and ship-to. Carts are switched by moving order lines between the fixed current-cart id
 * and a generated id, and ShoppingCartDb keeps only the headers of parked carts. The four database
 * handles are opened in onCreate before the account is read, and they are closed in onDestroy.
 * When order entry returns anything other than OK, the list is rebuilt.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.ShoppingCartHeader;
import com.talrorel.orderEntry.sidWainer.util.AccountDb;
import com.talrorel.orderEntry.sidWainer.util.LocationListDb;
import com.talrorel.orderEntry.sidWainer.util.OrderDetailDb;
import com.talrorel.orderEntry.sidWainer.util.S2kUtility;
import com.talrorel.orderEntry.sidWainer.util.ShoppingCartDb;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists the current account's carts: the cart being worked on ("@S2kShoppingCart", when it has
 * lines) and the carts saved in ShoppingCartDb. Picking a saved cart parks the current one under a
 * new cart id and brings the picked one back; "New Cart" parks the current one and starts empty.
 * Either way order entry (DepartmentSelection) follows, and its "OrderComplete" result is passed
 * up to the caller.
 */
public class ShoppingCartSelection extends TrackedActivity {

	/**
	 * Fixed cart id that marks the order lines that order entry works on; any other id names a
	 * parked cart.
	 */
	private static final String CURRENT_CART = "@S2kShoppingCart";
	/**
	 * Request code that onActivityResult checks before it acts on a result.
	 */
	private static final int DEPARTMENT_SELECTION = 1;

	private AccountDb accountDb;
	private OrderDetailDb orderDetailDb;
	private ShoppingCartDb shoppingCartDb;
	private LocationListDb locationListDb;
	private Account account;
	private ListView cartList;
	/**
	 * Replaced by each displayCarts call; the click listener looks carts up by row position, and
	 * this lines up because the same list backs the adapter.
	 */
	private ArrayList<ShoppingCartHeader> carts = new ArrayList<ShoppingCartHeader>();
	/**
	 * Two decimal places, so a total of 12.5 shows as 12.50.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_selection);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.shopping_cart_title);

		// The databases must be open before getAccount runs, because it reads through accountDb.
		openDatabases();
		account = S2kUtility.getAccount(this, accountDb);

		cartList = (ListView) findViewById(R.id.cartList);
		cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShoppingCartHeader cart = carts.get(position);
				// Picking the current cart skips the swap and just reopens order entry. For a
				// saved cart, the current lines are parked first; restoring first would put both
				// carts' lines under the current id, and parking would then move all of them away
				// together.
				if (!cart.getCartId().equals(CURRENT_CART)) {
					parkCurrentCart();
					restoreCart(cart);
				}
				startDepartmentSelection();
			}
		});
		displayCarts();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDatabases();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void checkButtonClick(View v) {
		if (v.getId() == R.id.newCart) {
			parkCurrentCart();
			startDepartmentSelection();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == DEPARTMENT_SELECTION) {
			if (resultCode == RESULT_OK) {
				// DepartmentSelection only answers OK for a completed order; its extras (statusCode
				// and the receipt keys) go up unchanged.
				Intent intent = new Intent();
				intent.putExtras(data.getExtras());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// Any other result, such as backing out of order entry, refreshes the list,
				// because lines and headers may have changed in the meantime.
				displayCarts();
			}
		}
	}

	/**
	 * The current cart comes first, followed by the saved ones.
	 */
	private void displayCarts() {
		// The account is read again because restoreCart may have changed its location.
		S2kUtility.setAccount(this);
		account = S2kUtility.getAccount(this, accountDb);
		carts = new ArrayList<ShoppingCartHeader>();

		// For example, current lines plus two saved carts give three rows, with the current cart
		// at position 0; with no current lines, only the two saved carts show.
		if (hasCurrentCartLines()) {
			carts.add(getCurrentCartHeader(CURRENT_CART));
		}

		Cursor cursor = shoppingCartDb.getAllShoppingCart(account.getCompany(), account.getCustomer(), account.getShipto());
		if (cursor.getCount() > 0) {
			// Reads the row the cursor is on, then moves ahead until moveToNext reports no more
			// rows.
			do {
				ShoppingCartHeader cart = new ShoppingCartHeader();
				cart.setCompany(cursor.getString(cursor.getColumnIndexOrThrow(ShoppingCartDb.KEY_COMPANY)));
				cart.setCustomer(cursor.getString(cursor.getColumnIndexOrThrow(ShoppingCartDb.KEY_CUSTOMER)));
				cart.setShipto(cursor.getString(cursor.getColumnIndexOrThrow(ShoppingCartDb.KEY_SHIPTO)));
				cart.setCartId(cursor.getString(cursor.getColumnIndexOrThrow(ShoppingCartDb.KEY_CARTID)));
				cart.setOrderTotal(cursor.getDouble(cursor.getColumnIndexOrThrow(ShoppingCartDb.KEY_ORDERTOTAL)));
				cart.setLocCode(cursor.getString(cursor.getColumnIndexOrThrow(ShoppingCartDb.KEY_LOCATIONCODE)));
				cart.setLocDesc(cursor.getString(cursor.getColumnIndexOrThrow(ShoppingCartDb.KEY_LOCATIONDESC)));
				carts.add(cart);
			} while (cursor.moveToNext());
		}
		cursor.close();

		cartList.setAdapter(new CartAdapter(this, carts));
	}

	private boolean hasCurrentCartLines() {
		Cursor cursor = orderDetailDb.getCurrentShoppingCart(account);
		// A null cursor counts as no lines.
		boolean hasLines = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return hasLines;
	}

	/**
	 * The header of the cart now being worked on, with its total and the account's location.
	 */
	private ShoppingCartHeader getCurrentCartHeader(String cartId) {
		ShoppingCartHeader cart = new ShoppingCartHeader();
		cart.setCompany(account.getCompany());
		cart.setCustomer(account.getCustomer());
		cart.setShipto(account.getShipto());
		cart.setCartId(cartId);
		cart.setOrderTotal(orderDetailDb.getOrderSummary(account, "").getOrderTotal());
		cart.setLocCode(account.getLocation());

		Cursor cursor = locationListDb.getAll(account.getCompany(), account.getLocation());
		if (cursor != null && cursor.getCount() > 0) {
			do {
				// Codes are compared after trimming, so padded values still match; when no code
				// matches, the description stays unset.
				if (cursor.getString(cursor.getColumnIndexOrThrow(LocationListDb.KEY_CODE)).trim().equals(account.getLocation().trim())) {
					cart.setLocDesc(cursor.getString(cursor.getColumnIndexOrThrow(LocationListDb.KEY_DESC)));
					break;
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return cart;
	}

	/**
	 * Saves the lines of the current cart under a new cart id, so order entry starts empty.
	 */
	private void parkCurrentCart() {
		// Nothing is saved when the current cart has no lines, so no empty saved headers are
		// created.
		if (hasCurrentCartLines()) {
			String newCartId = S2kUtility.generateCartId();
			// The header is built while the lines still carry the current id, and only then are
			// the lines moved to the new id.
			shoppingCartDb.newShoppingCart(getCurrentCartHeader(newCartId));
			orderDetailDb.updateCart(account.getCompany(), account.getCustomer(), account.getShipto(), CURRENT_CART, newCartId);
		}
	}

	/**
	 * Makes a saved cart the current one again, with the location its prices were taken at.
	 */
	private void restoreCart(ShoppingCartHeader cart) {
		orderDetailDb.updateCart(account.getCompany(), account.getCustomer(), account.getShipto(), cart.getCartId(), CURRENT_CART);
		// Once its lines are current again, the saved header is removed so the cart does not also
		// appear as saved.
		shoppingCartDb.deleteOldCartHeader(account.getCompany(), account.getCustomer(), account.getShipto(), cart.getCartId());
		// A blank location code leaves the account's location unchanged.
		if (!cart.getLocCode().trim().isEmpty()) {
			accountDb.updateLocation(cart.getLocCode(), account.getCompany(), account.getCustomer(), account.getShipto());
		}
	}

	private void startDepartmentSelection() {
		S2kUtility.setAccount(this);
		S2kUtility.setSummaryInfo(this);
		Intent intent = new Intent(this, DepartmentSelection.class);
		startActivityForResult(intent, DEPARTMENT_SELECTION);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void openDatabases() {
		accountDb = new AccountDb(getBaseContext());
		accountDb.open();
		orderDetailDb = new OrderDetailDb(getBaseContext());
		orderDetailDb.open();
		shoppingCartDb = new ShoppingCartDb(getBaseContext());
		shoppingCartDb.open();
		locationListDb = new LocationListDb(getBaseContext());
		locationListDb.open();
	}

	private void closeDatabases() {
		// Each handle is checked on its own, so one that was never created does not stop the
		// others from closing.
		if (accountDb != null) {
			accountDb.close();
		}
		if (orderDetailDb != null) {
			orderDetailDb.close();
		}
		if (shoppingCartDb != null) {
			shoppingCartDb.close();
		}
		if (locationListDb != null) {
			locationListDb.close();
		}
	}

	private class CartAdapter extends ArrayAdapter<ShoppingCartHeader> {

		public CartAdapter(Context context, ArrayList<ShoppingCartHeader> objects) {
			super(context, R.layout.shopping_cart_selection_row, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.shopping_cart_selection_row, parent, false);
			}
			ShoppingCartHeader cart = getItem(position);

			TextView cartName = (TextView) view.findViewById(R.id.cartName);
			TextView location = (TextView) view.findViewById(R.id.location);
			TextView orderTotal = (TextView) view.findViewById(R.id.orderTotal);

			// Saved carts show their id passed through S2kUtility.convertDateWithFormat, as a date
			// and time.
			if (cart.getCartId().equals(CURRENT_CART)) {
				cartName.setText("Current cart");
			} else {
				cartName.setText("Saved " + S2kUtility.convertDateWithFormat(cart.getCartId(), "MM/dd/yyyy hh:mm aaa"));
			}
			location.setText(cart.getLocDesc());
			orderTotal.setText("$" + df.format(cart.getOrderTotal()));

			// Even rows get a light tint and odd rows get white; setting the colour every time
			// stops a recycled view from keeping its old row's colour.
			if (position % 2 == 0) {
				view.setBackgroundColor(Color.rgb(247, 248, 253));
			} else {
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}
			return view;
		}
	}
}
