/*
 * Builds a customer's favorites list on the AddToFavorite screen, with a local ERP server started
 * and stopped around the test. Two lists are opened with an empty uniqueId and are filled by
 * starring rows from a milk search. The FavoriteHeader and FavoriteDetail tables are then queried
 * to see which items landed on which list. A rename is saved through the up button and checked
 * both on the device and in the server's favorites data. The same list is then reopened by its
 * uniqueId and deleted.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import erp.ErpServer;

/** A customer's favorites list: made by starring items, renamed (and sent up as an order guide), deleted. */
@RunWith(RobolectricTestRunner.class)
public class AddToFavoriteTest {

	private ErpServer erp;

	@Before
	public void setUp() throws Exception {
		erp = Host.startErp();
	}

	@After
	public void tearDown() {
		erp.stop();
	}

	/** The favorites screen as the product list's guide button opens it, for customer 1001. */
	private static AddToFavorite favorites(DepartmentSelection departments, String uniqueId) {
		// The customer is always 1001 with company "1" and an empty ship-to. An empty uniqueId
		// opens a fresh list, while a stored id reopens that list with its saved name, as the
		// reopened screen later shows.
		Intent intent = new Intent(departments, AddToFavorite.class).putExtra("company", "1").putExtra("customer", "1001")
				.putExtra("shipto", "").putExtra("uniqueId", uniqueId);
		// setup() takes the activity through create, start and resume, so its views can be used
		// right away.
		return Robolectric.buildActivity(AddToFavorite.class, intent).setup().get();
	}

	@Test
	public void starredItemsMakeAListThatIsRenamedAndDeleted() throws Exception {
		DepartmentSelection departments = Ordering.departments();
		// Another list of the customer's that holds the first milk.
		AddToFavorite other = favorites(departments, "");
		((EditText) other.findViewById(R.id.listNameInput)).setText("Other");
		((Switch) other.findViewById(R.id.scanModeSwitch)).setChecked(false);
		((SearchView) other.findViewById(R.id.search)).setQuery("milk", false);
		Ordering.row((ListView) other.findViewById(R.id.productList), 0).findViewById(R.id.favoriteBtn).performClick();
		AddToFavorite favorites = favorites(departments, "");
		((EditText) favorites.findViewById(R.id.listNameInput)).setText("Weekly dairy");
		((Switch) favorites.findViewById(R.id.scanModeSwitch)).setChecked(false);
		((SearchView) favorites.findViewById(R.id.search)).setQuery("milk", false);
		ListView list = (ListView) favorites.findViewById(R.id.productList);
		// Star row 0, star row 1, then unstar row 0. Of the two milks 10010 and 10020, only 10020
		// stays, which is the "10020" checked below.
		Ordering.row(list, 0).findViewById(R.id.favoriteBtn).performClick();
		Ordering.row(list, 1).findViewById(R.id.favoriteBtn).performClick();
		Ordering.row(list, 0).findViewById(R.id.favoriteBtn).performClick();

		String uniqueId = Host.value("FavoriteHeader", "uniqueId", "listName='Weekly dairy'");
		// group_concat joins the item numbers of all detail rows for this list into a single
		// comma-separated value.
		assertEquals("10020", Host.value("FavoriteDetail", "group_concat(itemNumber)", "uniqueId=?", uniqueId));
		// Taking the milk off this list leaves it on the other.
		assertEquals("10010", Host.value("FavoriteDetail", "group_concat(itemNumber)", "uniqueId<>?", uniqueId));

		((EditText) favorites.findViewById(R.id.listNameInput)).setText("Dairy staples");
		// The up button saves the new name and finishes the screen with the list's uniqueId. The
		// services run next send the list to the server.
		shadowOf(favorites).clickMenuItem(android.R.id.home);
		Host.runServices();
		assertEquals(uniqueId, shadowOf(favorites).getResultIntent().getStringExtra("uniqueId"));
		assertEquals("Dairy staples", Host.value("FavoriteHeader", "listName", "uniqueId=?", uniqueId));
		JsonObject sent = null;
		// Finds the server's copy of this list by its uniqueId. If more than one entry matches,
		// the last one wins.
		for (JsonElement e : erp.data().getAsJsonArray("favorites")) {
			if (e.getAsJsonObject().get("uniqueId").getAsString().equals(uniqueId)) {
				sent = e.getAsJsonObject();
			}
		}
		assertEquals("Dairy staples", sent.get("listName").getAsString());

		AddToFavorite again = favorites(departments, uniqueId);
		assertEquals("Dairy staples", ((EditText) again.findViewById(R.id.listNameInput)).getText().toString());
		again.findViewById(R.id.delete).performClick();
		// Pressing the positive button confirms the delete dialog. The screen then finishes, and
		// both the header rows and the detail rows of the list are removed.
		Ordering.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
		assertEquals(0, Host.count("FavoriteHeader", "uniqueId=?", uniqueId));
		assertEquals(0, Host.count("FavoriteDetail", "uniqueId=?", uniqueId));
	}
}
