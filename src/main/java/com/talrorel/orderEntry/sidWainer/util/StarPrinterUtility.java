/*
 * Builds printer command bytes and appends them to a caller-owned ArrayList<Byte>, so several
 * builders can be chained into one job and the result flattened with
 * convertFromListByteArrayTobyteArray. Text is drawn with Android's StaticLayout onto a bitmap,
 * which StarBitmap turns into raster bytes. RasterDocument supplies the begin and end bytes that
 * bracket raster data. The barcode and QR builders write their fixed command bytes and length
 * fields by hand around the data's bytes. CopyArray and AddRange convert primitive bytes to boxed
 * bytes, or append boxed arrays, for all these builders.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.starmicronics.stario.StarIOPortException;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.RasterDocument;
import com.talrorel.orderEntry.sidWainer.activity.RasterDocument.RasPageEndMode;
import com.talrorel.orderEntry.sidWainer.activity.RasterDocument.RasSpeed;
import com.talrorel.orderEntry.sidWainer.activity.RasterDocument.RasTopMargin;
import com.talrorel.orderEntry.sidWainer.activity.StarBitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StarPrinterUtility {

	public enum Limit {USE_LIMITS, USE_FIXED};
	public enum Model {Model1, Model2};
	public enum CorrectionLevelOption {Low, Middle, Q, High};
	public enum CutType {FULL_CUT, PARTIAL_CUT, FULL_CUT_FEED, PARTIAL_CUT_FEED};
	public enum Alignment {Left, Center, Right};
	public enum Min_Mod_Size {_2_dots,_3_dots,_4_dots};
	public enum NarrowWideV2 {_2_5,_4_10,_6_15,_2_4,_4_8,_6_12,_2_6,_3_9,_4_12};
	public enum BarCodeOption 
	{
		No_Added_Characters_With_Line_Feed,
		Adds_Characters_With_Line_Feed,
		No_Added_Characters_Without_Line_Feed,
		Adds_Characters_Without_Line_Feed
	};

	public enum NarrowWide 
	{
		_2_6,
		_3_9,
		_4_12,
		_2_5,
		_3_8,
		_4_10,
		_2_4,
		_3_6,
		_4_8,
	}
	
	/**
	 * Width in dots used both as the StaticLayout wrap width and as the StarBitmap width in
	 * createRasterCommand.
	 */
	private static int printableArea = 576;

	/**
	 * Renders text to a bitmap and returns its raster print bytes; the point size is doubled, so a
	 * textsize of 13 draws at 26.
	 */
	public static byte[] createRasterCommand(String data, int textsize, int textstyle) { 
		byte[] command; 
		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		
		Typeface typeface = null;
		
		// Uses a serif face in the requested style, and falls back to the default face if creating
		// it throws.
		try {
			typeface = Typeface.create(Typeface.SERIF, textstyle);
		}
		catch (Exception e) {
			typeface = Typeface.create(Typeface.DEFAULT, textstyle);
		}
		
		paint.setTypeface(typeface);
		paint.setTextSize(textsize * 2);
		paint.setLinearText(true);

		TextPaint textpaint = new TextPaint(paint);
		textpaint.setLinearText(true);

		// Lines wrap at printableArea (576), left-aligned, with spacing multiplier 1 and no extra
		// spacing, so the layout height sets the bitmap height.
		android.text.StaticLayout staticLayout = new StaticLayout(
			data, textpaint, printableArea, Layout.Alignment.ALIGN_NORMAL, 1, 0, false
		);

		int height = staticLayout.getHeight();
		// The bitmap is 10 pixels wider than the layout, and it is filled white before drawing so
		// that unpainted pixels stay blank in the raster data.
		Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth() + 10, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bitmap);
		c.drawColor( Color.WHITE );
		c.translate(0, 0);
		staticLayout.draw(c);
			
		StarBitmap starbitmap = new StarBitmap(bitmap, false, printableArea);
		command = starbitmap.getImageRasterDataForPrinting(true);

        return command;
	}
	/**
	 * Appends only the single byte 0x07, and only when the trimmed payment method equals "Cash"
	 * ignoring case; prefs is not read.
	 */
	public static void OpenCashDrawerCommand(ArrayList<Byte> commands, MyPreferences prefs,String paymentMethod) {
		
		if(paymentMethod.trim().equalsIgnoreCase("Cash")) {
			commands.addAll(Arrays.asList(new Byte[] {0x07}));
		}
	}

	/**
	 * Emits a complete raster document (begin bytes, a rendered dash followed by two line breaks,
	 * end bytes), then the 0x07 byte for cash payments; the 0x07 byte comes after the end bytes,
	 * outside the document.
	 */
	public static void generateOpenCashDrawerCommand(ArrayList<Byte> commands, MyPreferences prefs,String paymentMethod) {
		// Both page end modes are FeedAndFullCut; the zeros are passed through to RasterDocument
		// as they stand.
		RasterDocument rasterDoc = new RasterDocument(RasSpeed.Medium, RasPageEndMode.FeedAndFullCut, RasPageEndMode.FeedAndFullCut, RasTopMargin.Standard, 0, 0, 0);
	    final byte[] beginDocumentData = rasterDoc.BeginDocumentCommandData();
	    Byte[] SetPrintDensityBytes = new Byte[beginDocumentData.length];
	    CopyArray(beginDocumentData, SetPrintDensityBytes);
	    commands.addAll(Arrays.asList(SetPrintDensityBytes));

	    // The line breaks make the layout taller than a single line of text, so the document
	    // carries some blank height after the dash.
	    final byte[] printableAreaCommandData = createRasterCommand("-\r\n\r\n", 13, 0);
        Byte[] printableAreaBytes = new Byte[printableAreaCommandData.length];
        CopyArray(printableAreaCommandData, printableAreaBytes);
        commands.addAll(Arrays.asList(printableAreaBytes));
		
        final byte[] endDocumentCommand = rasterDoc.EndDocumentCommandData();
        Byte[] EndDocumentBytes = new Byte[endDocumentCommand.length];
        CopyArray(endDocumentCommand, EndDocumentBytes);
        commands.addAll(Arrays.asList(EndDocumentBytes));
		
		if(paymentMethod.trim().equalsIgnoreCase("Cash")) {
			commands.addAll(Arrays.asList(new Byte[] {0x07}));
		}
	}
	
	/**
	 * Builds the same begin, dash and end sequence as generateOpenCashDrawerCommand, but never
	 * adds the 0x07 byte; prefs is not read.
	 */
	public static void cutPaper(ArrayList<Byte> commands, MyPreferences prefs ) {
	
		RasterDocument rasterDoc = new RasterDocument(RasSpeed.Medium, RasPageEndMode.FeedAndFullCut, RasPageEndMode.FeedAndFullCut, RasTopMargin.Standard, 0, 0, 0);
	    final byte[] beginDocumentData = rasterDoc.BeginDocumentCommandData();
	    Byte[] SetPrintDensityBytes = new Byte[beginDocumentData.length];
	    CopyArray(beginDocumentData, SetPrintDensityBytes);
	    commands.addAll(Arrays.asList(SetPrintDensityBytes));

	    final byte[] printableAreaCommandData = createRasterCommand("-\r\n\r\n", 13, 0);
        Byte[] printableAreaBytes = new Byte[printableAreaCommandData.length];
        CopyArray(printableAreaCommandData, printableAreaBytes);
        commands.addAll(Arrays.asList(printableAreaBytes));
		
        final byte[] endDocumentCommand = rasterDoc.EndDocumentCommandData();
        Byte[] EndDocumentBytes = new Byte[endDocumentCommand.length];
        CopyArray(endDocumentCommand, EndDocumentBytes);
        commands.addAll(Arrays.asList(EndDocumentBytes));

	}

	/**
	 * Copies Dest.length elements, so Source must be at least that long; every caller sizes Dest
	 * from Source.length.
	 */
	public static void CopyArray(byte[] Source, Byte[] Dest)
	{
		for (int i = 0 ; i < Dest.length ; i++)
		{
			Dest[i] = Source[i];
		}
	}
	/**
	 * Unboxes each element into a new primitive array of the same size; an empty list gives an
	 * empty array.
	 */
	public static byte[] convertFromListByteArrayTobyteArray(List<Byte> ByteArray) {
        byte[] byteArray = new byte[ByteArray.size()];
        for (int index = 0; index < byteArray.length; index++) {
            byteArray[index] = ByteArray.get(index);
        }

        return byteArray;
    }

	/**
	 * Appends three six-byte settings, a data header, a two-byte data length, the data itself and
	 * a four-byte trailer, in that order.
	 */
	public static void generateQRCodeCommand(ArrayList<Byte> commands, String dataToConvert){
		 Byte[] SetModel1 = new Byte[]{
				 		0x1b,
				 		0x1d,
						0x79,
						0x53,
						0x30,
                        0x00
		 };
		 // The last byte is overwritten before appending, so 0x01 is what gets emitted here.
		 SetModel1[5] = 0x01;
		 AddRange(commands, SetModel1);
		 
		 Byte[] SetModel2 = new Byte[]{
				 		0x1b,
				 		0x1d,
						0x79,
						0x53,
						0x31,
                        0x00
		 };
		 SetModel2[5] = 0x00;
		 AddRange(commands, SetModel2);

		 Byte[] SetCorrectionLevel = new Byte[]{
				 		0x1b,
				 		0x1d,
						0x79,
						0x53,
						0x32,
                        0x05
		 };
		 AddRange(commands, SetCorrectionLevel);
		 
		 // Uses the platform default charset, so the length written below counts encoded bytes,
		 // not characters.
		 byte[] dataToConvertBytes = dataToConvert.getBytes();

		 Byte[] DataImageHeader = new Byte[]{
				 		0x1b,
				 		0x1d,
						0x79,
						0x44,
						0x31,	
                        0x00
		 };
		 AddRange(commands, DataImageHeader);
		 
		 // Writes the length low byte first: 300 data bytes give 44 then 1.
		 commands.add((byte)((dataToConvertBytes.length) % 256)); 
	     commands.add((byte)((dataToConvertBytes.length) / 256));
	     
	     for(int i=0 ; i<dataToConvertBytes.length ; i++ ){
			 commands.add(dataToConvertBytes[i]);
		 }
	     
	     Byte[] SetQRCodePrint = new Byte[]{
		 		0x1b,
		 		0x1d,
				0x79,
				0x50
     };
    AddRange(commands, SetQRCodePrint);
	}
	
	public static void AddRange(ArrayList<Byte> DestArray,Byte[] SourceArray)
	{
		for (int i = 0 ; i < SourceArray.length ; i++)
		{
			DestArray.add(SourceArray[i]);
		}
	}
	
	/**
	 * Builds one array: six fixed bytes, the data bytes at indexes 6 onward, and 0x1e as the last
	 * byte; "12345" gives 12 bytes, with the terminator at index 11.
	 */
	public static void generateBarCodeCommand(ArrayList<Byte> commands, String data){
		 byte[] dataToConvertBytes = data.getBytes();

		 Byte[] DataImageHeader = new Byte[6 + dataToConvertBytes.length  + 1];
		 DataImageHeader[0] = 0x1b; 
		 DataImageHeader[1] = 0x62;
		 DataImageHeader[2] = 0x36;
		 DataImageHeader[3] = 0x32;
		 DataImageHeader[4] = 0x33;
		 DataImageHeader[5] = 0x50;
		 
	     
	     for(int i=0 ; i < dataToConvertBytes.length ; i++ ){
	    	 DataImageHeader[i+6] = dataToConvertBytes[i];
		 }
	     
	     DataImageHeader[DataImageHeader.length - 1] = 0x1e;
		 AddRange(commands, DataImageHeader);
	}
	
	/**
	 * Appends three three-byte setup commands, then the barcode bytes, then one 0x0a line feed.
	 */
	public static void starMobileGenerateBarCodeCommand(ArrayList<Byte> commands, String data){
		 byte[] dataToConvertBytes = data.getBytes();

		 Byte[] StarLiteModeArray = new Byte[3];
		 StarLiteModeArray[0] = 0x1d;
		 StarLiteModeArray[1] = 0x68;
		 StarLiteModeArray[2] = 0x50;
		 AddRange(commands, StarLiteModeArray);
		 
		Byte[] BarCodeWidthDefinitionArray = new Byte[3];
		BarCodeWidthDefinitionArray[ 0 ] = 0x1d;
		BarCodeWidthDefinitionArray[ 1 ] = 0x77;
		BarCodeWidthDefinitionArray[ 2 ] = 0x03;
		AddRange(commands, BarCodeWidthDefinitionArray);

		Byte[] SetBarCodeHeightArray = new Byte[3];
		SetBarCodeHeightArray[ 0 ] = 0x1d;
		SetBarCodeHeightArray[ 1 ] = 0x48;
		SetBarCodeHeightArray[ 2 ] = 0x01;
		AddRange(commands, SetBarCodeHeightArray);
		 
		// 4 header bytes, the data, and one terminator byte
		int size = 4 + dataToConvertBytes.length  + 1;
		 
		 Byte[] DataImageHeader = new Byte[size];
		 DataImageHeader[0] = 0x1d; 
		 DataImageHeader[1] = 0x6b;
		 DataImageHeader[2] = 0x49;
		 // Only one length byte is written and the cast keeps the low 8 bits, so a 300-byte input
		 // stores 44.
		 DataImageHeader[3] = (byte) dataToConvertBytes.length;
		 
	     
	     for(int i=0 ; i < dataToConvertBytes.length ; i++ ){
	    	 DataImageHeader[i + 4] = dataToConvertBytes[i];
		 }
	     
	     DataImageHeader[DataImageHeader.length - 1] = 0x1e;
		 AddRange(commands, DataImageHeader);
		 
		 
		 Byte[] LineFeed = new Byte[1];
		 LineFeed[0] = 0x0a;
		 AddRange(commands, LineFeed);
	}

	/**
	 * Appends a three-byte mode command, then a seven-byte header followed by the data, then four
	 * 0x0a line feeds.
	 */
	public static void starMobileGenerateQRCodeCommand(ArrayList<Byte> commands, String dataToConvert){
		Byte[] StarAdvanceModeArray = new Byte[3];
		StarAdvanceModeArray[0] = 0x1d; 
		StarAdvanceModeArray[1] = 0x5a;
		StarAdvanceModeArray[2] = 0x02;
		AddRange(commands, StarAdvanceModeArray);
		
		byte[] dataToConvertBytes = dataToConvert.getBytes();
		
		Byte[] DataImageHeader = new Byte[7 + dataToConvertBytes.length];
		DataImageHeader[0] = 0x1b;
		DataImageHeader[1] = 0x5a;
		DataImageHeader[2] = 0x00;
		DataImageHeader[3] = 0x4c;
		DataImageHeader[4] = 0x06;
		// Indexes 5 and 6 hold the length low byte then high byte; for example, 5 data bytes give
		// 5 and 0.
		DataImageHeader[5] = (byte)((dataToConvertBytes.length) % 256);
	    DataImageHeader[6] = (byte)((dataToConvertBytes.length) / 256);
	    	    
	    for(int i=0 ; i < dataToConvertBytes.length  ; i++ ){
	    	DataImageHeader[i + 7] = dataToConvertBytes[i];
		 }
		 AddRange(commands, DataImageHeader);

		 commands.add((byte)(0x0a));
		 commands.add((byte)(0x0a));
		 commands.add((byte)(0x0a));
		 commands.add((byte)(0x0a));

	}

	/**
	 * Wraps the bundled logo drawable in a raster document whose page end modes are None, with the
	 * bitmap set to 384 dots wide.
	 */
	public static void generateStarPOSLogoImageCommand(ArrayList<Byte> commands,Context context ){
		RasterDocument rasterDoc = new RasterDocument(RasSpeed.Medium, RasPageEndMode.None, RasPageEndMode.None, RasTopMargin.Standard, 0, 10, 0);
		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.s2kmobile_logo);
		StarBitmap starbitmap = new StarBitmap(bitmap, false, 384);
	    final byte[] beginDocumentData = rasterDoc.BeginDocumentCommandData();
	    Byte[] SetPrintDensityBytes = new Byte[beginDocumentData.length];
	    CopyArray(beginDocumentData, SetPrintDensityBytes);
	    commands.addAll(Arrays.asList(SetPrintDensityBytes));

	   	final byte[] printableAreaCommandData = starbitmap.getImageRasterDataForPrinting(true);
        Byte[] printableAreaBytes = new Byte[printableAreaCommandData.length];
        CopyArray(printableAreaCommandData, printableAreaBytes);
        commands.addAll(Arrays.asList(printableAreaBytes));
		
        final byte[] endDocumentCommand = rasterDoc.EndDocumentCommandData();
        Byte[] EndDocumentBytes = new Byte[endDocumentCommand.length];
        CopyArray(endDocumentCommand, EndDocumentBytes);
        commands.addAll(Arrays.asList(EndDocumentBytes));

	}
	
	/**
	 * Appends the image data from getImageEscPosDataForPrinting for the given resource at 832 dots
	 * wide, without RasterDocument begin or end bytes.
	 */
	public static void generateStartMobileLogoImageCommand(ArrayList<Byte> commands,Context context, int resourceId ){

		final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);

		StarBitmap starbitmap = new StarBitmap(bitmap, false, 832);
		
		try {
			final byte[] printableAreaCommandData = starbitmap.getImageEscPosDataForPrinting(true, false);
			Byte[] printableAreaBytes = new Byte[printableAreaCommandData.length];
			CopyArray(printableAreaCommandData, printableAreaBytes);
			commands.addAll(Arrays.asList(printableAreaBytes));
		} 
		catch (StarIOPortException e) 
		{
		}
	}

}
