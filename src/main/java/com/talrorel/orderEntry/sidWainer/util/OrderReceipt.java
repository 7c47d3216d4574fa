/*
 * Prints a receipt for one order on a mobile printer reached through the static
 * ZebraPrinterActivity.mMobilePrinter. print() loads the order header and its detail lines from
 * OrderHeaderDb for the current user and initializes the printer. It then prints company info,
 * header, detail lines and totals, in that order. These steps share the alignment, attribute and
 * size fields as the current print style, and the heading field as the column width, so each step
 * inherits what the previous one left and the order cannot change. getPrintText builds the
 * fixed-width lines, and the receipt ends with the decoded signature image and a QR code of an MD5
 * hash.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderReceipt {
    /**
     * Formats extended prices to exactly two decimals with half-up rounding, e.g. 7.5 prints as
     * 7.50 and 3 as 3.00.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Stays null until printOrderDetails sets it. printOrderSummary reads its length, so it must
     * run after printOrderDetails.
     */
    private String heading = null;
    /**
     * The pattern comes from string resources and is used for unit prices, while df formats
     * extended prices.
     */
    private DecimalFormat priceFormat;
    private OrderHeaderDb orderHeaderDb;
    private OrderHeader orderHeader;
    private ArrayList<OrderDetail> orderDetailList;
    private MyPreferences myPreferences;
    private Context context;

    /**
     * Current print style passed to every printText call. Each print step sets only the values it
     * changes and relies on the rest from earlier steps.
     */
    private int alignment;
    private int attribute;
    private int size;

    public OrderReceipt(Context context) {
        this.context = context;
        priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
        df.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * The database is closed before any printing starts, so the header and detail list are fully
     * loaded first. Both lookups use the same order key and the trimmed user id.
     */
    public void print(String orderNo, String orderType, String orderSeq, String orderSuffix) {
        orderHeaderDb = new OrderHeaderDb(context);
        myPreferences = new MyPreferences(context);
        orderHeaderDb.open();
        orderHeader = orderHeaderDb.getOrder(orderNo, orderType, orderSeq, orderSuffix, myPreferences.getUserId().trim());
        orderDetailList = orderHeaderDb.getOrderDetails(orderNo, orderType, orderSeq, orderSuffix, myPreferences.getUserId().trim(), true);
        orderHeaderDb.close();

        // The printer is initialized once per receipt, before any text is sent.
        ZebraPrinterActivity.mMobilePrinter.initialize();

        printCompanyInfo();
        printOrderHeader();
        printOrderDetails();
        printOrderSummary();
    }

    private void printCompanyInfo() {
        alignment = 1;
        // This value stays in effect for the order date and store number in printOrderHeader until
        // that method sets it to 0.
        attribute = 16;
        size = 0;
        CompanyInfo companyInfo = myPreferences.getCompanyInfo();
        // Appends the country to the last address line. If address3 is blank, "Suite 4" becomes "Suite
        // 4, USA"; otherwise the country is appended to address3.
        if (companyInfo.getAddress3().trim().equals("")) {
            companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
        } else {
            companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());
        }

        ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
        ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getName().trim(), alignment, attribute, size, false);
        ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getAddress1().trim(), alignment, attribute, size, false);
        ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getAddress2().trim(), alignment, attribute, size, false);
        ZebraPrinterActivity.mMobilePrinter.printText(companyInfo.getAddress3().trim(), alignment, attribute, size, false);
        ZebraPrinterActivity.mMobilePrinter.printText("Phone: " + companyInfo.getPhone().trim(), alignment, attribute, size, false);
        ZebraPrinterActivity.mMobilePrinter.printText("------------------------------", alignment, attribute, size, false);

    }


    /**
     * Relies on the attribute and size left by printCompanyInfo. Alignment switches to 1 only
     * around the barcode and goes back to 0 after it.
     */
    private void printOrderHeader() {
        alignment = 0;
        ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getOrderDate().trim(), alignment, attribute, size, false);
        ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
        // When the invoice number is "0", the barcode uses the S2k order number instead. When that
        // is blank too, no barcode is printed.
        if (!orderHeader.getInvoiceNumber().trim().equals("0")) {
            alignment = 1;
            ZebraPrinterActivity.mMobilePrinter.print1dBarcode(orderHeader.getInvoiceNumber().trim(), 73,
                    alignment, 2, 60, 2, false);
            ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
        } else if (!orderHeader.getS2kOrderNo().trim().equals("")) {
            alignment = 1;
            ZebraPrinterActivity.mMobilePrinter.print1dBarcode(orderHeader.getS2kOrderNo().trim(), 73,
                    alignment, 2, 60, 2, false);
            ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
        }
        alignment = 0;
        String customerNo = orderHeader.getCustomer();
        if (!orderHeader.getShipto().trim().equals("")) {
            // With customer "1001" and ship-to "07", the line reads "Store Number: 1001 - 07".
            customerNo = customerNo + " - " + orderHeader.getShipto().trim();
        }
        ZebraPrinterActivity.mMobilePrinter.printText("Store Number: " + customerNo, alignment, attribute, size, false);
        // The ship-to address lines print with attribute 0, while the store line above keeps 16.
        attribute = 0;
        ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getShiptoName(), alignment, attribute, size, false);
        ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getShiptoAddress1(), alignment, attribute, size, false);
        if (!orderHeader.getShiptoAddress2().trim().equals("")) {
            ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getShiptoAddress2(), alignment, attribute, size, false);
        }
        if (!orderHeader.getShiptoAddress3().trim().equals("")) {
            ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getShiptoAddress3(), alignment, attribute, size, false);
        }
        ZebraPrinterActivity.mMobilePrinter.printText(orderHeader.getShiptoCity() + ", " + orderHeader.getShiptoState()+ " " + orderHeader.getShiptoZip() + " "+ orderHeader.getShiptoCountry(), alignment, attribute, size, false);
        ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
        if (!orderHeader.getPoNumber().trim().equals("")) {
            ZebraPrinterActivity.mMobilePrinter.printText("PO Number: " + orderHeader.getPoNumber(), alignment, attribute, size, false);
            ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
        }
    }

    private void printOrderDetails() {
        attribute = 20;
        // The heading is 32 characters including two trailing spaces. Price lines are padded to
        // its trimmed width of 30 and then get a 2-character tax marker, so they also end at 32
        // characters.
        heading ="Products            Ext. Price  ";
        ZebraPrinterActivity.mMobilePrinter.printText(heading, alignment, attribute, size, false);
        // Print each order items.
        for (OrderDetail orderDetail : orderDetailList) {
            String taxable;
            String sign = "";
            // Taxable items end with " T"; the others end with two spaces to keep the same width.
            if (orderDetail.getTaxable().trim().equals("Y")) {
                taxable = " T";
            } else {
                taxable = "  ";
            }
            // Items that allow return print their extended price with a leading minus sign.
            if (orderDetail.getAllowReturn().trim().equals("Y")) {
                sign = "-";
            }
            Double unitPrice = 0.00;
            Double extendedPrice = 0.00;
            // When its flag is set, the override price replaces the list price for both the unit
            // price shown and the extended total.
            if (orderDetail.isOverridePriceFlag() == true) {
                unitPrice = orderDetail.getOverridePrice();
            } else {
                unitPrice = orderDetail.getPrice();
            }
            attribute = 16;
            ZebraPrinterActivity.mMobilePrinter.printText(orderDetail.getItemNumber().trim(), alignment, attribute, size, false);
            attribute = 0;
            ZebraPrinterActivity.mMobilePrinter.printText(orderDetail.getDesc1().trim(), alignment, attribute, size, false);
            if (!orderDetail.getDesc2().trim().equals("")) {
                ZebraPrinterActivity.mMobilePrinter.printText(orderDetail.getDesc2().trim(), alignment, attribute, size, false);
            }
            // The cart stores quantities such as "3.0". For example, 3 × 2.50 gives 7.50.
            extendedPrice = Double.parseDouble(orderDetail.getQuantity().trim()) * unitPrice;
            String priceLine = orderDetail.getQuantity().trim() + " @ " + priceFormat.format(unitPrice) + "/" + orderDetail.getUom();
            // Example: priceLine "3.0 @ 2.50/EA" is 13 characters and "7.50" is 4, so 30 − 13 − 4
            // = 13 spaces separate them, and " T" brings the line to 32.
            String finalPriceLine = getPrintText(heading.trim().length(), priceLine, sign + df.format(extendedPrice), " ") + taxable;
            ZebraPrinterActivity.mMobilePrinter.printText(finalPriceLine, alignment, attribute, size, false);
        }
        attribute = 16;
        // Empty left and right text with a "-" fill gives a 32-character dashed rule.
        ZebraPrinterActivity.mMobilePrinter.printText(getPrintText(heading.length(), "", "", "-"), alignment, attribute, size, false);
    }

    /**
     * Totals come from the header as ready-made strings and are printed as they are after a "$".
     * Each line spans the 32-character heading width, e.g. "Subtotal" (8) and "$12.50" (6) are
     * separated by 18 spaces.
     */
    private void printOrderSummary() {
        String subTotal = orderHeader.getSubTotal();
        String taxTotal = orderHeader.getTax();
        String discountTotal = orderHeader.getDiscount();
        String orderTotal = orderHeader.getOrderTotal();

        alignment = 2;
        attribute = 16;

        String summaryLine = "";
        summaryLine = getPrintText(heading.length(), "Subtotal", "$" + subTotal, " ");
        ZebraPrinterActivity.mMobilePrinter.printText(summaryLine, alignment, attribute, size, false);
        summaryLine = getPrintText(heading.length(), "Discount", "$" + discountTotal, " ");
        ZebraPrinterActivity.mMobilePrinter.printText(summaryLine, alignment, attribute, size, false);
        summaryLine = getPrintText(heading.length(), "Tax", "$" + taxTotal, " ");
        ZebraPrinterActivity.mMobilePrinter.printText(summaryLine, alignment, attribute, size, false);
        summaryLine = getPrintText(heading.length(), "Order Total", "$" + orderTotal, " ");
        ZebraPrinterActivity.mMobilePrinter.printText(summaryLine, alignment, attribute, size, false);
        ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
        ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);

        alignment = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // A sample size of 4 decodes the signature at a quarter of its width and height, and
        // RGB_565 uses two bytes per pixel, which keeps the bitmap small.
        options.inSampleSize = 4;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The signature is stored on the header as Base64 text and turned back into image bytes
        // here.
        byte[] decodeString = Base64.decode(orderHeader.getSignature(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length, options);
        ZebraPrinterActivity.mMobilePrinter.printBitmap(bitmap, alignment, 150, 88, false);

        ZebraPrinterActivity.mMobilePrinter.lineFeed(1, false);
        ZebraPrinterActivity.mMobilePrinter.printText("Thanks for your business", alignment, attribute, size, false);
        ZebraPrinterActivity.mMobilePrinter.printText(myPreferences.getName(), alignment, attribute, size, false);
        // The QR code carries the 32-character hex MD5 of the user id, order date and order total
        // joined together.
        ZebraPrinterActivity.mMobilePrinter.printQrCode(md5(orderHeader.getUserId().trim() + orderHeader.getOrderDate().trim() +
                orderHeader.getOrderTotal().trim()), alignment, 49, size, false);
        ZebraPrinterActivity.mMobilePrinter.lineFeed(3, false);
    }

    /**
     * Pads between left and right with fill so the result reaches literLength, after trimming both
     * sides. When the text is already that long or longer, the loop never runs and the line is
     * returned unpadded.
     */
    private String getPrintText(int literLength,String left,String right,String fill){
        left = left.trim();
        int space1 = literLength - left.trim().length() - right.trim().length();
        String space = "";
        for (int i = 0; i < space1; i++) {
            space = space + fill;
        }
        return left + space + right.trim();
    }

    /**
     * Returns the lowercase hex MD5 of the input's bytes in the platform default charset, or ""
     * when MD5 is unavailable.
     */
    private static String md5(final String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" instead of
                // "ffffffff", and byte 10 becomes "0a".
                result.append(String.format("%02x", digest[i] & 0xFF));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
