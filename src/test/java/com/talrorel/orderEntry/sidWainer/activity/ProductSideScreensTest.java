/*
 * Opens the screens an item leads to and checks what each shows or returns. Most tests reach the
 * detail screen through Ordering.item, tap a button, start the resulting screen with
 * Ordering.startFor so it has the detail screen as caller, and hand its result back with
 * Ordering.returnTo before adding to the cart. The picture test instead taps a product row's
 * photo, and the drop-ship test edits the server's inventory before the data is downloaded.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.talrorel.orderEntry.sidWainer.Host;
import com.talrorel.orderEntry.sidWainer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import erp.ErpServer;

/** What an item opens: its picture, the drop-ship tooltip, a line comment, stock by location, lots, a split over locations. */
@RunWith(RobolectricTestRunner.class)
public class ProductSideScreensTest {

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
	 * Native graphics mode lets real bitmaps be drawn and their pixels read.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureShowsTheItem() throws Exception {
		OrderEntry products = Ordering.option(Ordering.departments(), "Search for Products");
		((SearchView) products.findViewById(R.id.search)).setQuery("whole milk", false);
		// Taps the photo in the first row of the search result, not the row itself.
		Ordering.row((ListView) products.findViewById(R.id.productList), 0).findViewById(R.id.photo).performClick();
		ItemImage picture = Host.<ItemImage>startNext().get();

		assertEquals("10010", Ordering.text(picture, R.id.itemNo));
		assertEquals("Whole Milk", Ordering.text(picture, R.id.desc1));
		// The intent's url joins the image URL resource, the item number and the big-image suffix.
		assertEquals(picture.getString(R.string.imageURL) + "10010" + picture.getString(R.string.bigImageSuffix),
				picture.getIntent().getStringExtra("url"));
		assertTrue(picture.findViewById(R.id.imageView) instanceof ZoomableImageView);
		// The stand-in's picture (a blue disc) replaces the grey box once the image loader's thread has it.
		ImageView image = picture.findViewById(R.id.imageView);
		// The first bitmap is kept so the loop can tell, by reference, when a new one is set.
		Bitmap box = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Polls up to 100 times with 50 ms sleeps, about 5 seconds in all, idling the main looper
		// each time so the loader's result can be posted; if it never arrives the pixel check
		// below fails.
		for (int i = 0; i < 100 && ((BitmapDrawable) image.getDrawable()).getBitmap() == box; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The centre pixel is compared with an exact ARGB value, alpha included.
		assertEquals(0xFF1565C0, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void dropShipItemShowsATooltip() throws Exception {
		// The flag is set before Ordering.departments downloads the data, so the downloaded
		// inventory for item 10030 carries it.
		for (com.google.gson.JsonElement e : erp.data().getAsJsonArray("inventoryList")) {
			if (e.getAsJsonObject().get("item").getAsString().equals("10030")) {
				e.getAsJsonObject().addProperty("dropShip", true);
			}
		}
		ProductDetail detail = Ordering.item(Ordering.departments(), "butter");
		// Tooltips are added as children of this layout, so its child count tells whether one is
		// showing.
		ToolTipRelativeLayout tips = (ToolTipRelativeLayout) detail.findViewById(R.id.tooltipframelayout);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dropShipBtn).getVisibility());

		detail.findViewById(R.id.dropShipBtn).performClick();
		// Idling lets the tooltip be posted before the children are counted.
		Ordering.idle();
		assertEquals(1, tips.getChildCount());
		// The tooltip's first child holds its text.
		assertTrue(((android.widget.TextView) ((ToolTipView) tips.getChildAt(0)).getChildAt(0)).getText().toString().equals("Drop Ship"));
		// Tapping the tooltip closes it; the button shows it again.
		tips.getChildAt(0).performClick();
		assertEquals(0, tips.getChildCount());
		detail.findViewById(R.id.dropShipBtn).performClick();
		assertEquals(1, tips.getChildCount());
	}

	@Test
	public void commentGoesWithTheLine() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "butter");
		detail.findViewById(R.id.comments).performClick();
		// The comment screen is started with the detail screen as caller, so after OK its result
		// can carry the note back.
		ProductComments comments = Ordering.<ProductComments>startFor(detail).get();
		((EditText) comments.findViewById(R.id.generalNote)).setText("Leave at the back door");
		comments.findViewById(R.id.ok).performClick();
		Ordering.returnTo(detail, comments);
		// The comment is entered before the quantity and the add, and is saved on the line as
		// generalComments.
		ProductDetailTest.type(detail, R.id.quantity, "4");
		shadowOf(detail).clickMenuItem(R.id.addToCart);

		assertEquals("Leave at the back door", Host.value("OrderDetail", "generalComments", "itemNumber='10030'"));
	}

	@Test
	public void stockByLocationListsEveryLocation() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "whole milk");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.inventoryLoc).getVisibility());
		detail.findViewById(R.id.inventoryLoc).performClick();
		InventoryLocation stock = Ordering.<InventoryLocation>startFor(detail).get();
		ListView list = (ListView) stock.findViewById(R.id.locationList);

		// Three locations are listed; only the first two rows are checked, location 01 shown as In
		// Stock rather than a count, and truck location T1 with 24.
		assertEquals(3, list.getCount());
		assertEquals("01", Ordering.text(Ordering.row(list, 0), R.id.loc));
		assertEquals("In Stock", Ordering.text(Ordering.row(list, 0), R.id.qtyAvail));
		assertEquals("T1", Ordering.text(Ordering.row(list, 1), R.id.loc));
		assertEquals("24", Ordering.text(Ordering.row(list, 1), R.id.qtyAvail));
	}

	@Test
	public void lotsOfTheTruck() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "whole milk");
		detail.findViewById(R.id.lotInfoBtn).performClick();
		LotInformation lots = Ordering.<LotInformation>startFor(detail).get();
		ListView list = (ListView) lots.findViewById(R.id.lotInfoList);

		// The truck holds one lot of whole milk, its quantity shown with two decimals.
		assertEquals(1, list.getCount());
		assertEquals("L10010-2", Ordering.text(Ordering.row(list, 0), R.id.lot));
		assertEquals("8.00", Ordering.text(Ordering.row(list, 0), R.id.qty));
	}

	@Test
	public void quantitySplitOverTwoLocations() throws Exception {
		ProductDetail detail = Ordering.item(Ordering.departments(), "whole milk");
		// The split box is laid out but never shown; this is the tap it answers.
		detail.findViewById(R.id.splitByLoc).performClick();
		// With the split on, adding 10 opens the split screen instead of finishing.
		ProductDetailTest.type(detail, R.id.quantity, "10");
		shadowOf(detail).clickMenuItem(R.id.addToCart);
		SplitByLocation split = Ordering.<SplitByLocation>startFor(detail).get();
		ListView list = (ListView) split.findViewById(R.id.locationListView);
		// The split screen shows the whole 10 to be shared out.
		assertEquals("10", Ordering.text(split, R.id.orderTotal));
		((EditText) Ordering.row(list, 0).findViewById(R.id.updateQty)).setText("6");
		((EditText) Ordering.row(list, 1).findViewById(R.id.updateQty)).setText("4");
		// 6 at the first location and 4 at the second add up to the 10 ordered.
		shadowOf(split).clickMenuItem(R.id.addToCart);
		// Handing the split back lets the detail screen finish and write one line of 10, its split
		// stored as JSON naming 01 with 6 and T1.
		Ordering.returnTo(detail, split);

		assertTrue(detail.isFinishing());
		assertEquals("10", Host.value("OrderDetail", "quantity", "itemNumber='10010'"));
		String splitJson = Host.value("OrderDetail", "splitByLoc", "itemNumber='10010'");
		// The JSON is passed as the message so a failure shows it.
		assertTrue(splitJson, splitJson.contains("\"01\"") && splitJson.contains("\"6\"") && splitJson.contains("\"T1\""));
	}
}
