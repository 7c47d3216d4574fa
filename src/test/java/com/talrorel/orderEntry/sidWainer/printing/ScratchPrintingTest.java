package com.talrorel.orderEntry.sidWainer.printing;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.talrorel.orderEntry.sidWainer.activity.*;
import com.talrorel.orderEntry.sidWainer.util.StarPrinterUtility;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchPrintingTest {
	static void p(String s) { System.out.println("XX " + s); }
	@Test
	public void raster() throws Exception {
		Bitmap b = Bitmap.createBitmap(288, 50, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		b.setPixel(0, 0, Color.WHITE);
		StarBitmap sb = new StarBitmap(b, false, 576);
		byte[] r = sb.getImageRasterDataForPrinting(false);
		p("raster len " + r.length + " first " + (char) r[0] + " " + r[1] + " " + r[2] + " b3 " + (r[3] & 0xff) + " b4 " + (r[4] & 0xff));
		byte[] e = sb.getImageEscPosDataForPrinting(true, false);
		p("escpos len " + e.length + " hdr " + e[4] + " " + e[5] + " " + e[6] + " " + e[7]);
		byte[] t = StarPrinterUtility.createRasterCommand("Line one\nLine two", 13, 0);
		p("text raster len " + t.length + " " + new String(t, java.nio.charset.StandardCharsets.ISO_8859_1).replaceAll("[\\x00-\\x1f]", "~"));
	}
}
