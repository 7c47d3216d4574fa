package com.talrorel.orderEntry.sidWainer.activity;

import java.io.ByteArrayOutputStream;

/**
 * Opening and closing commands of a Star raster document (STAR line mode raster commands). Raster
 * lines, e.g. from StarBitmap.getImageRasterDataForPrinting, go between the two.
 */
public class RasterDocument {

    /** Raster print quality, ESC * r Q n NUL. */
    public enum RasSpeed {
        Medium(1);

        private final int code;

        RasSpeed(int code) {
            this.code = code;
        }
    }

    /** What the printer does at a page end (FF mode) or the document end (EOT mode). */
    public enum RasPageEndMode {
        None(1), FeedAndFullCut(9);

        private final int code;

        RasPageEndMode(int code) {
            this.code = code;
        }
    }

    /** Raster top margin, ESC * r T n NUL. */
    public enum RasTopMargin {
        Standard(2);

        private final int code;

        RasTopMargin(int code) {
            this.code = code;
        }
    }

    private final RasSpeed speed;
    private final RasPageEndMode pageEndMode;
    private final RasPageEndMode documentEndMode;
    private final RasTopMargin topMargin;
    private final int pageLength;
    private final int leftMargin;
    private final int rightMargin;

    /**
     * pageLength is in dots, 0 for continuous paper; leftMargin and rightMargin are in units of 8
     * dots.
     */
    public RasterDocument(RasSpeed speed, RasPageEndMode pageEndMode, RasPageEndMode documentEndMode,
                          RasTopMargin topMargin, int pageLength, int leftMargin, int rightMargin) {
        this.speed = speed;
        this.pageEndMode = pageEndMode;
        this.documentEndMode = documentEndMode;
        this.topMargin = topMargin;
        this.pageLength = pageLength;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    /** Enters raster mode, then sets its page length, quality, margins and end modes. */
    public byte[] BeginDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "\u001b*rA");
        write(out, "\u001b*rP" + pageLength + "\u0000");
        write(out, "\u001b*rQ" + speed.code + "\u0000");
        write(out, "\u001b*rml" + leftMargin + "\u0000");
        write(out, "\u001b*rmr" + rightMargin + "\u0000");
        write(out, "\u001b*rT" + topMargin.code + "\u0000");
        write(out, "\u001b*rF" + pageEndMode.code + "\u0000");
        write(out, "\u001b*rE" + documentEndMode.code + "\u0000");
        return out.toByteArray();
    }

    /** Ends the document (ESC FF EOT runs the EOT mode, e.g. feed and cut), then quits raster mode. */
    public byte[] EndDocumentCommandData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "\u001b\u000c\u0004");
        write(out, "\u001b*rB");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String command) {
        for (int i = 0; i < command.length(); i++) {
            out.write(command.charAt(i));
        }
    }
}
