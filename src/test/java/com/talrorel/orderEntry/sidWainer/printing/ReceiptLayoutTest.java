package com.talrorel.orderEntry.sidWainer.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.starmicronics.stario.StarIOPort;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.StarBitmap;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;
import com.talrorel.orderEntry.sidWainer.util.StarPrinterUtility;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the receipts rest on: the columns of a mobile order receipt and the order guide's items
 * on a 48-column printer (an SM-T300i), and pictures fitted to the printer's width, 8 dots a byte.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptLayoutTest {

	/** left, then right ending in the given column. */
	private static String columns(String left, String right, int width) {
		char[] gap = new char[width - left.length() - right.length()];
		Arrays.fill(gap, ' ');
		return left + new String(gap) + right;
	}

	@Test
	public void orderReceiptLinesAndTotalsOnA48ColumnPrinter() throws Exception {
		Printing s = new Printing();
		try {
			StarIOPort.modelName = "SM-T300i";
			s.home();
			s.setUpPrinter(Printing.MOBILE, true);
			s.preferences(R.id.askForReceipt);
			s.summary();
			ZebraPrinterActivity printer = (ZebraPrinterActivity) s.submit();
			printer.findViewById(R.id.MobilePrinterBtn).performClick();
			String receipt = Printing.printed(Printing.MOBILE);

			// Each line: item, descriptions, then quantity @ price/unit with the amount ending in
			// column 47 and the tax mark (" T" taxed, two blanks not) after it.
			assertTrue(receipt, receipt.contains("\n40030\nCola\n12 oz Can\n" + columns("3.0 @ 0.69/EA", "2.07", 47) + " T\n"));
			assertTrue(receipt, receipt.contains("\n10010\nWhole Milk\n1 Gallon\n" + columns("2.0 @ 3.99/EA", "7.98", 47) + "  \n"));
			assertTrue(receipt, receipt.contains("\n------------------------------------------------\n"
					+ columns("Subtotal", "$10.05", 47) + "\n"
					+ columns("Tax", "$0.18", 47) + "\n"
					+ columns("Order Total", "$10.23", 47) + "\n"));
			assertTrue(receipt, receipt.contains(columns("Balance Due", "$10.23", 47) + "\n"));
		} finally {
			s.stop();
		}
	}

	@Test
	public void orderGuideOnA48ColumnPrinter() throws Exception {
		Printing s = new Printing();
		try {
			StarIOPort.modelName = "SM-T300i";
			s.home();
			s.setUpPrinter(Printing.MOBILE, true);
			s.accounts();
			s.customer("1001", "");
			s.location("01");
			s.option("Shop from Order Guide");
			shadowOf((Activity) s.top()).clickMenuItem(R.id.printer);
			s.print(true);
			String guide = Printing.printed(Printing.MOBILE);
			assertTrue(guide, guide.contains("Products           Price                Quantity\n10010                $3.99/EA\nWhole Milk\n"));
			assertTrue(guide, guide.contains("\n40030                $0.69/EA\nCola\n"));
		} finally {
			s.stop();
		}
	}

	@Test
	public void picturesAreScaledToThePrintersWidth() throws Exception {
		// A black picture of 288 x 50 on a 576-dot printer: 100 lines of 72 bytes.
		Bitmap black = Bitmap.createBitmap(288, 50, Bitmap.Config.ARGB_8888);
		black.eraseColor(Color.BLACK);
		StarBitmap picture = new StarBitmap(black, false, 576);
		byte[] raster = picture.getImageRasterDataForPrinting(false);
		assertEquals(100 * (3 + 72), raster.length);
		assertEquals('b', raster[0]);
		assertEquals(72, raster[1]);
		assertEquals(0, raster[2]);
		assertEquals((byte) 0xff, raster[3 + 71]);
		byte[] escPos = picture.getImageEscPosDataForPrinting(true, false);
		assertEquals(72, escPos[4]);
		assertEquals(100, escPos[6]);
		assertEquals(8 + 100 * 72, escPos.length);

		// Its left half black: each line ends with the last black byte, 288 dots in.
		Bitmap half = Bitmap.createBitmap(288, 50, Bitmap.Config.ARGB_8888);
		half.eraseColor(Color.WHITE);
		int[] left = new int[144 * 50];
		Arrays.fill(left, Color.BLACK);
		half.setPixels(left, 0, 144, 0, 0, 144, 50);
		Printing.Raster lines = new Printing.Raster(concat("\u001b*rA".getBytes(),
				new StarBitmap(half, false, 576).getImageRasterDataForPrinting(true), "\u001b*rB".getBytes()));
		assertEquals(100, lines.lines);
		assertEquals(36, lines.widest);

		// A receipt's text is laid out on the same 576 dots.
		Printing.Raster text = new Printing.Raster(concat("\u001b*rA".getBytes(),
				StarPrinterUtility.createRasterCommand("Order Total                 $10.23", 13, 0), "\u001b*rB".getBytes()));
		assertTrue(text.lines > 0);
		assertTrue("widest " + text.widest, text.widest <= 72);
	}

	private static byte[] concat(byte[]... parts) {
		int length = 0;
		for (byte[] part : parts) {
			length += part.length;
		}
		byte[] all = new byte[length];
		int at = 0;
		for (byte[] part : parts) {
			System.arraycopy(part, 0, all, at, part.length);
			at += part.length;
		}
		return all;
	}
}
