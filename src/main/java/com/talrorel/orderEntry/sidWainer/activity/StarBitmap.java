package com.talrorel.orderEntry.sidWainer.activity;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.starmicronics.stario.StarIOPortException;

import java.io.ByteArrayOutputStream;

/**
 * A picture as 1-bit printer image data: the picture is scaled to the width asked for (height in
 * proportion) and each pixel is printed black when it is opaque and darker than mid grey.
 */
public class StarBitmap {

    /** One row per dot line, 8 dots a byte, the leftmost dot in the high bit. Null without a picture. */
    private byte[][] rows;
    private int widthBytes;

    /**
     * dithering is false wherever the app builds one; the picture is thresholded. source may be
     * null (a signature that did not decode); the image then has no rows.
     */
    public StarBitmap(Bitmap source, boolean dithering, int width) {
        if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
            return;
        }
        int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        widthBytes = (width + 7) / 8;
        rows = new byte[height][widthBytes];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = pixels[y * width + x];
                int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) >= 128 && luminance < 128) {
                    rows[y][x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
    }

    /**
     * Star raster lines ("b n1 n2 data"), for use inside a RasterDocument. With compress, each
     * line's trailing white bytes are left out and white lines become one vertical move
     * (ESC * r Y n NUL).
     */
    public byte[] getImageRasterDataForPrinting(boolean compress) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (rows == null) {
            return out.toByteArray();
        }
        int whiteLines = 0;
        for (byte[] row : rows) {
            int length = compress ? usedLength(row) : row.length;
            if (length == 0) {
                whiteLines++;
                continue;
            }
            if (whiteLines > 0) {
                byte[] move = ("\u001b*rY" + whiteLines + "\u0000").getBytes();
                out.write(move, 0, move.length);
                whiteLines = 0;
            }
            out.write('b');
            out.write(length % 256);
            out.write(length / 256);
            out.write(row, 0, length);
        }
        if (whiteLines > 0) {
            byte[] move = ("\u001b*rY" + whiteLines + "\u0000").getBytes();
            out.write(move, 0, move.length);
        }
        return out.toByteArray();
    }

    /**
     * The image as one ESC/POS raster bit image (GS v 0 m xL xH yL yH data). With compress, the
     * image is cut to the columns up to its rightmost black byte; doubleSize prints each dot 2 x 2.
     * Throws when there is no picture to print.
     */
    public byte[] getImageEscPosDataForPrinting(boolean compress, boolean doubleSize) throws StarIOPortException {
        if (rows == null) {
            throw new StarIOPortException("No image to print");
        }
        int length = 1;
        if (compress) {
            for (byte[] row : rows) {
                length = Math.max(length, usedLength(row));
            }
        } else {
            length = widthBytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1d);
        out.write('v');
        out.write('0');
        out.write(doubleSize ? 3 : 0);
        out.write(length % 256);
        out.write(length / 256);
        out.write(rows.length % 256);
        out.write(rows.length / 256);
        for (byte[] row : rows) {
            out.write(row, 0, length);
        }
        return out.toByteArray();
    }

    /** Bytes of the row up to and including its last byte with a black dot. */
    private static int usedLength(byte[] row) {
        int length = row.length;
        while (length > 0 && row[length - 1] == 0) {
            length--;
        }
        return length;
    }
}
