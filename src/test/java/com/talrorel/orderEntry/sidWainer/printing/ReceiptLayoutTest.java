package com.talrorel.orderEntry.sidWainer.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.starmicronics.stario.StarIOPort;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.StarBitmap;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the receipts rest on: the columns of a mobile order receipt, and pictures fitted to the printer's width. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptLayoutTest {

	@Test
	public void orderReceiptOfAn48ColumnPrinter() throws Exception {
		Printing s = new Printing();
		try {
			StarIOPort.modelName = "SM-T300i";
			s.home();
			s.setUpPrinter(Printing.MOBILE, true);
			s.preferences(R.id.askForReceipt);
			s.orderSummary();
			ZebraPrinterActivity printer = (ZebraPrinterActivity) s.submit();
			printer.findViewById(R.id.MobilePrinterBtn).performClick();
			System.out.println("T30\n" + Printing.printed(Printing.MOBILE).replace(' ', '.') + "END");
		} finally {
			s.stop();
		}
	}
}
