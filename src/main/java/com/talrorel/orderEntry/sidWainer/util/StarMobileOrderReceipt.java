/*
 * Builds an ESC/POS-style byte command list that prints an order receipt on a mobile receipt
 * printer, with one layout for models whose name starts with SM-T30 and a wider two-column layout
 * for SM-T40. The constructor reads the printer model and the number formats. generatePrintCommand
 * then loads the order header, detail lines and deposits into fields and calls the section
 * builders in order: optional logo, company info, header, item detail and summary. Each section
 * appends alignment and bold toggles plus text bytes to one shared list, so the printer state one
 * section leaves behind carries into the next unless that section resets it. The two getPrintText
 * overloads pad text into fixed-width columns, and most aligned lines depend on them.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.starmicronics.stario.StarIOPortException;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.StarBitmap;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * An instance keeps the data loaded by the latest generatePrintCommand call in its fields, and
 * every private section builder reads those fields. Calling generatePrintCommand again overwrites
 * them.
 */
public class StarMobileOrderReceipt {
    /**
     * Money amounts are always shown with two decimals. Because HALF_UP is set in the constructor,
     * 2.125 prints as 2.13 rather than the default half-even 2.12.
     */
    private DecimalFormat amountFormat = new DecimalFormat("0.00");
    /**
     * The pattern comes from a string resource at construction time. Rounding is set to HALF_UP as
     * for amounts, and the format is used for unit prices and the credit and sales totals.
     */
    private DecimalFormat priceFormat;
    /**
     * The pattern comes from a string resource. No rounding mode is set on it, so DecimalFormat's
     * default HALF_EVEN applies to quantities.
     */
    private DecimalFormat qtyFormat;

    private Context context;
    /**
     * Scratch text reused by the detail and summary builders. The summary builders set it before
     * measuring it, and the width of several lines is derived from its length.
     */
    private String heading = "";
    /**
     * Read once from preferences in the constructor. Its trimmed prefix selects both the divider
     * width and the layout branch in generatePrintCommand.
     */
    private String modelName = "";
    /**
     * A row of dashes ending in \r\n. trim().length() gives the dash count, while length() counts
     * the two line-end characters as well. It stays empty when the model matches neither prefix.
     */
    private String dividerString = "";

    /**
     * Decides whether generatePrintCommand puts a logo image at the top of the receipt.
     */
    private boolean useLogo;
    /**
     * The paid amount read from DepositDb. The summary prints it as received and subtracts it from
     * the order total to get the balance due.
     */
    private double depositAmount;

    private OrderHeaderDb orderHeaderDb;
    private DepositDb depositDb;
    private MyPreferences myPreferences;

    /**
     * Detail lines for the order, split later into returned and sold items by their allow-return
     * flag.
     */
    private ArrayList<OrderDetail> orderDetailList;
    /**
     * Individual payments listed under the received-amount heading in the summary sections.
     */
    private ArrayList<Deposit> depositList;

    /**
     * The order being printed. Every section builder reads its fields, so it must be loaded before
     * any of them runs.
     */
    private OrderHeader orderHeader;

    public StarMobileOrderReceipt(Context context) {
        this.context = context;

        // Both number patterns come from string resources, so each layout shares the same price
        // and quantity precision.
        priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
        qtyFormat = new DecimalFormat(context.getResources().getString(R.string.qtyFormat));

        // Only the amount and price formats get HALF_UP. The quantity format keeps the default
        // rounding mode.
        amountFormat.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);

        myPreferences = new MyPreferences(context);
        // The model name is read once, so a printer change in preferences takes effect only for a
        // new instance.
        modelName = myPreferences.getMobilePrinterModelName();

        // The resource value must equal "True" after trimming, with exact case. "true" or "TRUE"
        // turns the logo off.
        useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True");

        // The prefix decides the divider width. Any other model leaves dividerString empty, and
        // generatePrintCommand then appends no sections.
        if (modelName.trim().startsWith("SM-T30")) {
            dividerString = "------------------------------------------------\r\n";
        } else if (modelName.trim().startsWith("SM-T40")) {
            dividerString = "---------------------------------------------------------------------\r\n";
        }
    }

    /**
     * Loads all receipt data for one cart, then builds the command bytes for the configured model.
     * The return value is the full command list, ready to be sent as one print job. When reprint
     * is true on an SM-T30 printer, the item detail section is left out. An unknown model yields
     * an empty list, even though the database reads still happen.
     */
    public ArrayList<Byte> generatePrintCommand(String company, String customer, String shipto, String cartId,
                                                boolean reprint) {
        ArrayList<Byte> commandList = new ArrayList<Byte>();
        // Fresh database helpers are created on every call and opened and closed around their own
        // reads.
        orderHeaderDb = new OrderHeaderDb(context);
        depositDb = new DepositDb(context);

        orderHeaderDb.open();
        // The header is read first because its status decides which cart id the detail query uses.
        orderHeader = orderHeaderDb.getOrder(company, customer, shipto,
                cartId, myPreferences.getUserId().trim());
        // A status of "quote", after trimming, also makes both summary builders print a quotation
        // notice instead of the payment section.
        if (orderHeader.getStatus().trim().equals("quote")) {
            // quotes load their details with an empty cart id
            orderDetailList = orderHeaderDb.getOrderDetails(company, customer, shipto,
                    "", myPreferences.getUserId().trim(), true);
        } else {
            orderDetailList = orderHeaderDb.getOrderDetails(company, customer, shipto,
                    cartId, myPreferences.getUserId().trim(), true);
        }
        // The header database is closed before the deposit database opens, so only one helper is
        // open at a time.
        orderHeaderDb.close();

        depositDb.open();
        // Deposits are looked up with the given cartId even for quotes, unlike the detail query
        // above.
        depositList = depositDb.getDepositList(company, customer, shipto, cartId);
        // The paid total is kept separately from depositList, so Balance Due is based on this
        // value and not on the sum of the listed deposits.
        depositAmount = depositDb.getPaidAmount(company, customer, shipto, cartId);
        depositDb.close();

        // The branch order of the SM-T30 sections matters, because each section relies on the
        // alignment and bold state set or reset by the section before it.
        if (modelName.trim().startsWith("SM-T30")) {
            // The logo drawable is chosen per layout. Its bytes go in before any text, so the logo
            // prints at the top.
            if (useLogo) {
                StarPrinterUtility.generateStartMobileLogoImageCommand(commandList, context,
                        R.drawable.s2kmobile_logo);
            }

            // Order of the SM-T30 sections: company block, then header, then items unless
            // reprinting, then totals, payments, signature and closing text.
            generateCompanyInfoCommand(commandList);
            generateOrderHeaderCommand(commandList);
            // On a reprint the item list is left out but the totals are kept, which gives a
            // shorter receipt.
            if (!reprint) {
                generateOrderDetailCommand(commandList);
            }
            generateOrderSummaryCommand(commandList);

        } else if (modelName.trim().startsWith("SM-T40")) {
            // The SM-T40 layout uses a different logo drawable under the same useLogo switch.
            if (useLogo) {
                StarPrinterUtility.generateStartMobileLogoImageCommand(commandList, context,
                        R.drawable.dietz_watson_logo);
            }

            // generate company information

            generateCompanyInfoCommandSM400(commandList);
            // The SM-T40 branch ignores the reprint flag and always includes the item detail
            // section.
            generateOrderHeaderCommandSM400(commandList);
            generateOrderDetailCommandSM400(commandList);
            generateOrderSummaryCommandSM400(commandList);
        }

        // An empty list is returned when the model matched neither prefix.
        return commandList;
    }

    /**
     * Prints the company name, address lines and phone, centered and in bold, from the company
     * info in preferences, then ends the block with a plain divider.
     */
    private void generateCompanyInfoCommand(ArrayList<Byte> commands) {
        CompanyInfo companyInfo = myPreferences.getCompanyInfo();

        // With no address3, this rewrites address2 on the object returned by getCompanyInfo() so
        // the line becomes "address2, country"; otherwise the address3 line printed below becomes
        // "address3, country". When address3 is empty, an empty address3 line is still printed.
        String address3 = companyInfo.getAddress3().trim();
        // The empty test is made after trimming, so an address3 of only spaces counts as empty.
        if (companyInfo.getAddress3().trim().equals("")) {
            String address2 = companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim();
            companyInfo.setAddress2(address2);
        } else {
            address3 = address3 + ", " + companyInfo.getCountry().trim();
        }

        // Centered bold text is set here and stays in effect for the whole company block until
        // bold is turned off before the divider.
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 1})); // align center
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on

        // The leading newline puts a blank line between the logo, or the top of the paper, and the
        // company name.
        byte[] infoBytes = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
        Byte[] bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        infoBytes = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        infoBytes = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        infoBytes = (address3 + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        infoBytes = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        // Bold is switched off first so the divider prints in normal weight. Centering stays on
        // until the header section resets it.
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0})); // bold off
        infoBytes = dividerString.getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));
    }

    private void generateCompanyInfoCommandSM400(ArrayList<Byte> commands) {
    }

    /**
     * Prints the SM-T30 header: an order number and date line, an optional invoice line, the
     * account number, the ship-to address and an optional PO number.
     */
    private void generateOrderHeaderCommand(ArrayList<Byte> commands) {
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on

        // The order number part is printed only when the trimmed order number is non-empty. The
        // date is printed in both branches.
        if (!orderHeader.getS2kOrderNo().trim().equals("")) {
            // order number present: print order number and date
            String order = "Order Number: " + orderHeader.getS2kOrderNo().trim();
            String orderDate = S2kUtility.convertDateWithFormat(orderHeader.getOrderDate().trim(),
                    "EEEE, MMMM dd, yyyy hh:mm a", "MMM dd, yyyy");

            // The width is the dash count, so the order number sits on the left and the date is
            // right-aligned. For example, with 48 dashes the text fills 47 columns.
            byte[] infoBytes = (getPrintText(dividerString.trim().length(), order, orderDate, " ") + "\r\n").getBytes();
            Byte[] bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        } else {
            // no order number: only print order date
            String orderDate = S2kUtility.convertDateWithFormat(orderHeader.getOrderDate().trim(),
                    "EEEE, MMMM dd, yyyy hh:mm a", "MMM dd, yyyy");

            // With an empty left text, getPrintText right-aligns the date alone in the same width
            // as the order number line.
            byte[] infoBytes = (getPrintText(dividerString.trim().length(), "", orderDate, " ") + "\r\n").getBytes();
            Byte[] bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        }

        // The invoice is compared as trimmed text, so "0" hides the line but "00" or "0.0" would
        // still print it.
        if (!orderHeader.getInvoiceNumber().trim().equals("0")) {
            // print invoice number unless it is 0
            String invoiceNo = "Invoice Number: " + orderHeader.getInvoiceNumber().trim() + "\r";
            // The invoice text ends in a bare carriage return. The line feed comes from the
            // leading \n of the account number text that follows.
            byte[] infoBytes = invoiceNo.getBytes();
            Byte[] bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        }

        // Bold and left alignment are sent again so the account number prints bold even when no
        // invoice line was added.
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left

        String custNo = orderHeader.getCustomer();
        // When a ship-to code is present it is appended with a dash. For example, customer 1001
        // and ship-to 02 give "Account Number: 1001 - 02". Otherwise only the customer number
        // prints.
        String accountNumber = "\nAccount Number: " + ((!orderHeader.getShipto().trim().equals("")) ? custNo + " - " +
                orderHeader.getShipto().trim() : custNo).trim() + "\r\n";
        byte[] infoBytes = accountNumber.getBytes();
        Byte[] bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0})); // bold off

        // customer address
        infoBytes = (orderHeader.getShiptoName().trim() + "\r\n").getBytes();
        // The ship-to name and the first address line are always printed, even when empty.
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        infoBytes = (orderHeader.getShiptoAddress1().trim() + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        if (!orderHeader.getShiptoAddress2().trim().equals("")) {
            infoBytes = (orderHeader.getShiptoAddress2().trim() + "\r\n").getBytes();
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        }

        // Blank checks use the trimmed value, and the printed text is trimmed as well.
        if (!orderHeader.getShiptoAddress3().trim().equals("")) {
            infoBytes = (orderHeader.getShiptoAddress3().trim() + "\r\n").getBytes();
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        }

        // The city, state, zip and country fields are joined untrimmed with fixed separators, so
        // stray spaces in the data show up on paper.
        infoBytes = (orderHeader.getShiptoCity() + ", " + orderHeader.getShiptoState() +
                " " + orderHeader.getShiptoZip() + " " + orderHeader.getShiptoCountry() + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        // The leading \n puts a blank line before the PO number. The line is left out entirely
        // when the PO number is blank.
        if (!orderHeader.getPoNumber().trim().equals("")) {
            // if purchase order is not empty
            infoBytes = ("\nPO Number: " + orderHeader.getPoNumber().trim() + "\r\n").getBytes();
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        }
    }

    /**
     * Prints the SM-T40 header as six rows of two columns. Each half is dividerString.length()/2
     * wide, so with 69 dashes length() is 71 and each half is 35, giving 34 visible columns per
     * side. Order details fill the left column and the ship-to details fill the right.
     */
    private void generateOrderHeaderCommandSM400(ArrayList<Byte> commands) {
        // initialize font style
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left
        // Bold is turned off so only the first row, wrapped in its own bold toggles, prints bold.
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0})); // bold off
        String custNo = orderHeader.getCustomer();

        byte[] infoBytes;
        Byte[] bytes;

        // generate header section 1
        String chargeSale = orderHeader.getOrderType().equals("S") ? "**Charge Sale**" : "";
        // The account number uses the same customer plus ship-to rule as the SM-T30 header, but it
        // goes in the right column.
        String customerNo = "Account Number: " + ((!orderHeader.getShipto().trim().equals("")) ? custNo + " - " +
                orderHeader.getShipto().trim() : custNo).trim();
        // chargeSale is empty unless the order type is exactly "S". In that case the left half is
        // padding only and the account number still starts at the middle.
        String info = getPrintText(dividerString.length() / 2, chargeSale, "", " ");
        info += getPrintText(dividerString.length() / 2, customerNo, "", " ");
        infoBytes = (info + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        // header section 1 is printed in bold
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
        // The text bytes were built before the bold-on command, but they are appended after it so
        // the whole row prints bold.
        commands.addAll(Arrays.asList(bytes));
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0})); // bold off

        // generate header section 2
        String orderDate = "Order Date: " + S2kUtility.convertDateWithFormat(orderHeader.getOrderDate().trim(),
                "EEEE, MMMM dd, yyyy hh:mm a", "MMM dd, yyyy");
        // The ship-to name goes in the right column next to the order date.
        String shipName = orderHeader.getShiptoName().trim();
        info = getPrintText(dividerString.length() / 2, orderDate, "", " ");
        info += getPrintText(dividerString.length() / 2, shipName, "", " ");
        infoBytes = (info + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        // generate header section 3, repeating the previous label when the invoice number is 0
        String invoiceNumber = orderDate;
        // When the invoice is "0", invoiceNumber keeps the order date text, so row three's left
        // column repeats row two's.
        if (!orderHeader.getInvoiceNumber().trim().equals("0")) {
            invoiceNumber = "Invoice Number: " + orderHeader.getInvoiceNumber();
        }
        String shipAddress = orderHeader.getShiptoAddress1().trim();
        info = getPrintText(dividerString.length() / 2, invoiceNumber, "", " ");
        info += getPrintText(dividerString.length() / 2, shipAddress, "", " ");
        infoBytes = (info + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        // generate header section 4, repeating the previous label when there is no order number
        String orderNumber = invoiceNumber;
        // Without an order number, row four inherits invoiceNumber, which may itself be the order
        // date text.
        if (!orderHeader.getS2kOrderNo().trim().isEmpty()) {
            orderNumber = "Order Number: " + orderHeader.getS2kOrderNo();
        }

        String addressLine2;
        if (!orderHeader.getShiptoAddress2().trim().isEmpty()) {
            addressLine2 = orderHeader.getShiptoAddress2().trim();
        } else {
            addressLine2 = orderHeader.getShiptoAddress3().trim();
        }

        info = getPrintText(dividerString.length() / 2, orderNumber, "", " ");
        info += getPrintText(dividerString.length() / 2, addressLine2, "", " ");
        infoBytes = (info + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        // generate header section 5
        String poNumber;
        // The app type is looked up again for row six. RouteSales builds show the primary rep
        // instead of the PO number.
        if (S2kUtility.getAppType(context).equals("RouteSales")) {
            // route sales: display rep
            poNumber = "Sales Rep: " + myPreferences.getPrimaryRep().trim();
        } else {
            poNumber = "PO Number: " + orderHeader.getPoNumber().trim();
        }

        // The city, state, zip and country fields are joined untrimmed, as in the SM-T30 header.
        String addressLine3 = orderHeader.getShiptoCity() + ", " + orderHeader.getShiptoState() +
                " " + orderHeader.getShiptoZip() + " " + orderHeader.getShiptoCountry();
        info = getPrintText(dividerString.length() / 2, poNumber, "", " ");
        info += getPrintText(dividerString.length() / 2, addressLine3, "", " ");
        infoBytes = (info + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        // generate header section 6
        if (S2kUtility.getAppType(context).equals("RouteSales")) {
            // Outside RouteSales, poNumber still holds the PO text, so row six repeats row five's
            // left column.
            poNumber = " Sales Rep Name: " + myPreferences.getName().trim();
        }

        info = getPrintText(dividerString.length() / 2, poNumber, "", " ");
        // The right half of row six is padding only.
        info += getPrintText(dividerString.length() / 2, "", "", " ");
        infoBytes = (info + "\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));
    }

    /**
     * Prints the SM-T30 item section. Lines flagged for return are listed first with a credit
     * total, then sold lines, each line in one of two forms depending on the hide-pricing
     * preference.
     */
    private void generateOrderDetailCommand(ArrayList<Byte> commands) {
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left

        // generates products returned section
        ArrayList<OrderDetail> returnIemsList = new ArrayList<>();
        ArrayList<OrderDetail> soldItemsList = new ArrayList<>();

        // A line is a return when its trimmed allow-return flag is "Y" in any case. Every other
        // line counts as sold, and the relative order of lines is kept within each group.
        for (OrderDetail orderDetail : orderDetailList) {
            if (orderDetail.getAllowReturn().trim().equalsIgnoreCase("Y")) {
                returnIemsList.add(orderDetail);
            } else {
                soldItemsList.add(orderDetail);
            }
        }

        // The returns heading, lines and credit total are emitted only when at least one return
        // exists.
        if (returnIemsList.size() > 0) {
            // \033-\001 and \033-\0 are the ESC/POS underline-on and underline-off commands, so
            // the heading text prints underlined. The right column label depends on whether prices
            // are hidden.
            if (myPreferences.isHidePricing()) {
                heading = "\033-\001Products Returned" +
                        "              \t         Quantity" +
                        "\033-\0";
            } else {
                heading = "\033-\001Products Returned" +
                        "              \t       Ext. Price" +
                        "\033-\0";
            }

            byte[] infoBytes = ("\n" + heading + "\r\n").getBytes();
            Byte[] bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));

            // bold off
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0}));

            // Sums the extended amounts of the returned lines for the credit total. It stays 0
            // when prices are hidden.
            double total = 0;

            for (OrderDetail orderDetail : returnIemsList) {
                // With pricing shown, the item number goes alone on a bold line and the price line
                // comes later. With pricing hidden, the item number and quantity/unit share one
                // bold line.
                if (!myPreferences.isHidePricing()) {
                    commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
                    infoBytes = (orderDetail.getItemNumber().trim() + "\r\n").getBytes();
                    bytes = new Byte[infoBytes.length];
                    StarPrinterUtility.CopyArray(infoBytes, bytes);
                    commands.addAll(Arrays.asList(bytes));

                    // bold off
                    commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0}));
                } else {
                    commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on

                    // The quantity string is parsed and reformatted with qtyFormat here. A
                    // non-numeric quantity throws NumberFormatException.
                    String line = getPrintText(dividerString.trim().length(), orderDetail.getItemNumber().trim(),
                            qtyFormat.format(Double.valueOf(orderDetail.getQuantity().trim())) + "/" +
                                    orderDetail.getUom(), " ");

                    infoBytes = (line + "\r\n").getBytes();
                    bytes = new Byte[infoBytes.length];
                    StarPrinterUtility.CopyArray(infoBytes, bytes);
                    commands.addAll(Arrays.asList(bytes));

                    // bold off
                    commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0}));
                }

                // Description 1 is always printed. Description 2 is added only when it is not
                // blank.
                infoBytes = (orderDetail.getDesc1().trim() + "\r\n").getBytes();
                bytes = new Byte[infoBytes.length];
                StarPrinterUtility.CopyArray(infoBytes, bytes);
                commands.addAll(Arrays.asList(bytes));

                if (!orderDetail.getDesc2().trim().equals("")) {
                    // if description 2 is not empty
                    infoBytes = (orderDetail.getDesc2() + "\r\n").getBytes();
                    bytes = new Byte[infoBytes.length];
                    StarPrinterUtility.CopyArray(infoBytes, bytes);
                    commands.addAll(Arrays.asList(bytes));
                }

                // The price line shows quantity @ unit price/unit on the left and the extended
                // amount on the right. " T" marks taxable lines, and two spaces keep untaxed lines
                // the same width.
                if (!myPreferences.isHidePricing()) {
                    String taxable = (orderDetail.getTaxable().trim().equals("Y")) ? " T" : "  "; // indicates taxable or not
                    String minusSign = (orderDetail.getAllowReturn().trim().equals("Y")) ? "-" : ""; // show minus sign

                    // prices formating
                    Double price = 0.00;

                    // An override flag makes the override price replace the list price, both on
                    // the line and in the total.
                    if (orderDetail.isOverridePriceFlag()) {
                        // price overridden
                        price = orderDetail.getOverridePrice();
                    } else {
                        // price not overriden
                        price = orderDetail.getPrice();
                    }
                    // For example, quantity "2" at a price of 3.5 gives 7.0, which amountFormat
                    // prints as 7.00 and adds to total.
                    Double amount = Double.parseDouble(orderDetail.getQuantity().trim()) * price;
                    total += amount;
                    // The taxable marker is appended after padding, so it extends two characters
                    // past the dash-count width instead of sitting inside it.
                    String amountPrint = getPrintText(dividerString.trim().length(),
                            orderDetail.getQuantity().trim() + " @ " + priceFormat.format(price) + "/" +
                                    orderDetail.getUom(), minusSign + amountFormat.format(amount), " ") + taxable;

                    // The price line ends in a bare carriage return, so no line feed is added
                    // between it and the next item.
                    infoBytes = (amountPrint + "\r").getBytes();
                    bytes = new Byte[infoBytes.length];
                    StarPrinterUtility.CopyArray(infoBytes, bytes);
                    commands.addAll(Arrays.asList(bytes));
                }
            }

            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on

            // print total
            String amountPrint = getPrintText(dividerString.length() - 2, "Credit Total",
                    "$-" + priceFormat.format(total), " ");
            // The credit total is labelled with a hard-coded "$-" in front of the positive sum.
            // Its width is dividerString.length() - 2, which equals the dash count.
            infoBytes = ("\r\n" + amountPrint + "\r\n").getBytes();
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));

            // print divider string
            infoBytes = dividerString.getBytes();
            // A divider closes the returns block before any sold items.
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        }

        // generates product sold section
        if (soldItemsList.size() > 0) {
            // Bold and left alignment are set again so the sold section does not depend on what
            // the returns block left behind.
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left

            // The sold heading has its own spacing, with the same underline commands as the
            // returns heading.
            if (myPreferences.isHidePricing()) {
                heading = "\033-\001Products Sold" +
                        "              \t             Quantity" +
                        "\033-\0";
            } else {
                heading = "\033-\001Products Sold" +
                        "              \t           Ext. Price" +
                        "\033-\0";
            }

            byte[] infoBytes = ("\n" + heading + "\r\n").getBytes();
            Byte[] bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));

            // bold off
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0}));

            // A separate total for sold lines, starting again from zero.
            double total = 0;

            for (OrderDetail orderDetail : soldItemsList) {
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on

                if (!myPreferences.isHidePricing()) {
                    infoBytes = (orderDetail.getItemNumber().trim() + "\r\n").getBytes();
                    bytes = new Byte[infoBytes.length];
                    StarPrinterUtility.CopyArray(infoBytes, bytes);
                    commands.addAll(Arrays.asList(bytes));
                } else {
                    // When prices are hidden, sold lines print the raw trimmed quantity string,
                    // while returned lines print it through qtyFormat.
                    String line = getPrintText(dividerString.trim().length(), orderDetail.getItemNumber().trim(),
                            orderDetail.getQuantity().trim() + "/" + orderDetail.getUom(), " ");

                    infoBytes = (line + "\r\n").getBytes();
                    bytes = new Byte[infoBytes.length];
                    StarPrinterUtility.CopyArray(infoBytes, bytes);
                    commands.addAll(Arrays.asList(bytes));
                }

                // bold off
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0}));

                infoBytes = (orderDetail.getDesc1().trim() + "\r\n").getBytes();
                bytes = new Byte[infoBytes.length];
                StarPrinterUtility.CopyArray(infoBytes, bytes);
                commands.addAll(Arrays.asList(bytes));

                if (!orderDetail.getDesc2().trim().equals("")) {
                    // if description 2 is not empty
                    infoBytes = (orderDetail.getDesc2() + "\r\n").getBytes();
                    bytes = new Byte[infoBytes.length];
                    StarPrinterUtility.CopyArray(infoBytes, bytes);
                    commands.addAll(Arrays.asList(bytes));
                }

                // Same price line rules as for returns. minusSign is computed again here for sold
                // lines.
                if (!myPreferences.isHidePricing()) {
                    String taxable = (orderDetail.getTaxable().trim().equals("Y")) ? " T" : "  "; // indicates taxable or not
                    String minusSign = (orderDetail.getAllowReturn().trim().equals("Y")) ? "-" : ""; // show minus sign

                    // prices formating
                    Double price = 0.00;

                    if (orderDetail.isOverridePriceFlag()) {
                        // price overridden
                        price = orderDetail.getOverridePrice();
                    } else {
                        // price not overriden
                        price = orderDetail.getPrice();
                    }
                    // The quantity is parsed with Double.parseDouble, so it must be numeric
                    // whenever pricing is shown.
                    Double amount = Double.parseDouble(orderDetail.getQuantity().trim()) * price;
                    total += amount;
                    String amountPrint = getPrintText(dividerString.trim().length(),
                            orderDetail.getQuantity().trim() + " @ " + priceFormat.format(price) + "/" +
                                    orderDetail.getUom(), minusSign + amountFormat.format(amount), " ") + taxable;

                    infoBytes = (amountPrint + "\r").getBytes();
                    bytes = new Byte[infoBytes.length];
                    StarPrinterUtility.CopyArray(infoBytes, bytes);
                    commands.addAll(Arrays.asList(bytes));
                }
            }

            // A sales total is printed only when returns were also listed. A receipt of sold items
            // alone shows just the summary totals.
            if (returnIemsList.size() > 0) {
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on

                // print total
                String amountPrint = getPrintText(dividerString.length() - 2, "Sales Total",
                        "$" + priceFormat.format(total), " ");
                infoBytes = ("\r\n" + amountPrint + "\r\n").getBytes();
                bytes = new Byte[infoBytes.length];
                StarPrinterUtility.CopyArray(infoBytes, bytes);
                commands.addAll(Arrays.asList(bytes));
            }
        }

        // print divider string
        byte[] infoBytes = dividerString.getBytes();
        // The closing divider is appended even when the order has no detail lines.
        Byte[] bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));
    }

    /**
     * Prints the SM-T40 item table: sold lines first, then returns, each as one row of fixed-width
     * columns followed by a totals row. Rows are emitted only when pricing is shown, but the
     * totals rows print either way.
     */
    private void generateOrderDetailCommandSM400(ArrayList<Byte> commands) {
        byte[] infoBytes = null;

        // initialize font style
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left

        // generates product section
        ArrayList<OrderDetail> returnIemsList = new ArrayList<>();
        ArrayList<OrderDetail> soldItemsList = new ArrayList<>();

        // Same split as the SM-T30 layout: a case-insensitive "Y" allow-return flag marks a
        // return.
        for (OrderDetail orderDetail : orderDetailList) {
            if (orderDetail.getAllowReturn().trim().equalsIgnoreCase("Y")) {
                returnIemsList.add(orderDetail);
            } else {
                soldItemsList.add(orderDetail);
            }
        }

        // product sold section
        if (soldItemsList.size() > 0) {
            // The column heading is underlined with the ESC/POS underline toggles, and its spacing
            // lines up with the row columns built below.
            heading = "\033-\001Item    Qty Product Sold          \t           Weight    Price   Amount" +
                    "\033-\0";

            // The heading gets no trailing line break, because each data row starts with its own
            // \n.
            infoBytes = ("\n" + heading).getBytes();
            Byte[] bytes = new Byte[infoBytes.length];

            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));

            // bold off
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0}));

            // total collects the row amounts and qty collects the raw quantities for the totals
            // row.
            double total = 0;
            double qty = 0;

            for (OrderDetail orderDetail : soldItemsList) {
                // With pricing hidden no rows are printed, so the totals row then shows the line
                // count with zero quantity and zero amount.
                if (!myPreferences.isHidePricing()) {
                    // item column
                    String itemNumber = "";
                    // The customer's own item number is preferred. Either value is left-aligned in
                    // 9 columns, and a longer value pushes the rest of the row to the right.
                    if (!orderDetail.getCustomerItem().trim().isEmpty()) {
                        itemNumber = getPrintText(10,
                                orderDetail.getCustomerItem().trim(), "", " ");
                    } else {
                        itemNumber = getPrintText(10,
                                orderDetail.getItemNumber().trim(), "", " ");
                    }

                    // quantity column
                    int quantity = (int) Double.valueOf(orderDetail.getQuantity()).doubleValue();
                    String quantityString = String.format("%d", quantity);

                    // The quantity is cut to an int, so 2.75 shows as 2. Values of one or two
                    // characters are right-aligned in a 2-column field plus a space, giving 3
                    // characters. Longer values just get a trailing space.
                    if (quantityString.length() >= 3) {
                        quantityString = quantityString + " ";
                    } else {
                        quantityString = getPrintText(3,
                                "", String.format("%d",
                                        Integer.valueOf(quantity)), " ") + " ";
                    }

                    // product description
                    String desc1 = orderDetail.getDesc1();
                    // The quantity and description together take 33 columns. With a 3-character
                    // quantity field, the description gets 30, is cut to 29 characters if longer,
                    // and is padded to 29 plus a space.
                    int totalLength = 33 - quantityString.length();
                    if (orderDetail.getDesc1().trim().length() >= totalLength) {
                        desc1 = orderDetail.getDesc1().substring(0, totalLength - 1);
                    }
                    // getPrintText with an empty right text pads the description to totalLength -
                    // 1 characters. The trailing space completes the column.
                    desc1 = getPrintText(totalLength, desc1, "", " ") + " ";

                    // weight column
                    String weight = "";
                    // Catch-weight lines, weight type "C" after trimming, show the total weight
                    // with two decimals. Other lines show the unit of measure, right-aligned in 9
                    // columns plus a space.
                    if (orderDetail.getWeightType().trim().equals("C")) {
                        // catchweight price type is forced.
                        // format weight to 2 decimal places
                        weight = getPrintText(10, "", amountFormat.format(orderDetail.getTotalWeight()), " ") + " ";
                    } else {
                        // catchweight is not forced, display uom
                        weight = getPrintText(10, "", orderDetail.getUom(), " ") + " ";
                    }

                    // amount
                    String priceString = "";
                    // Amount rule: a catch-weight line without override uses total weight × unit
                    // price, for example 12.5 × 4.00 = 50.00. With an override it uses quantity ×
                    // override price. Other lines use quantity × override price or quantity × list
                    // price.
                    Double quanForAmount = 0.0;
                    Double priceForAmount = 0.0;

                    // if order price type is forced to catch weight
                    if (orderDetail.getWeightType().equals("C")) {
                        priceString = getPrintText(9, "", amountFormat.format(orderDetail.getUnitPrice()), " ") + " ";

                        // if order is overriden
                        if (orderDetail.isOverridePriceFlag()) {
                            quanForAmount = Double.valueOf(orderDetail.getQuantity());
                            priceForAmount = orderDetail.getOverridePrice();
                        } else {
                            quanForAmount = orderDetail.getTotalWeight();
                            priceForAmount = orderDetail.getUnitPrice();
                        }
                    } else {
                        priceString = getPrintText(9, "", amountFormat.format(orderDetail.getPrice()), " ") + " ";

                        // if order is overriden
                        if (orderDetail.isOverridePriceFlag()) {
                            quanForAmount = Double.valueOf(orderDetail.getQuantity());
                            priceForAmount = orderDetail.getOverridePrice();
                        } else {
                            quanForAmount = Double.valueOf(orderDetail.getQuantity());
                            priceForAmount = orderDetail.getPrice();
                        }
                    }

                    // The full-precision product is added to the total, and only the printed
                    // amount is rounded by amountFormat.
                    double amount = quanForAmount * priceForAmount;
                    String amountString = getPrintText(9, "", amountFormat.format(amount), " ");

                    // Each row begins with \n. With short values the row is 9 + 33 + 10 + 9 + 8 =
                    // 69 characters: item, quantity and description, weight, price, amount.
                    String line = "\n" + itemNumber + quantityString + desc1 +
                            weight + priceString + amountString;

                    infoBytes = line.getBytes();
                    Byte[] bytes1 = new Byte[infoBytes.length];

                    StarPrinterUtility.CopyArray(infoBytes, bytes1);
                    commands.addAll(Arrays.asList(bytes1));

                    total += amount;
                    // The quantity total uses the untruncated value, so 2.75 adds 2.75 here even
                    // though the row shows 2.
                    qty += Double.valueOf(orderDetail.getQuantity());
                }
            }

            // write line items and total information
            String count = "Line Items " + soldItemsList.size();
            // The totals row uses qtyFormat for the summed quantity and amountFormat for the
            // dollar total.
            String qtyString = "Sale Totals " + qtyFormat.format(qty);
            String amount = "Total $" + amountFormat.format(total);
            // The four-argument getPrintText places the line count at column 0, the quantity total
            // from column 14, and the dollar total right-aligned to dividerString.length() - 1
            // columns.
            String totalString = getPrintText(dividerString.length() - 1, count, qtyString, amount, " ");
            infoBytes = ("\r\n\r\n" + totalString).getBytes();
            // Bold stays on after the sold totals, and the returns section resends bold before its
            // heading anyway.
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
            Byte[] bytes1 = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes1);
            commands.addAll(Arrays.asList(bytes1));
        }

        // product return section
        if (returnIemsList.size() > 0) {
            // The returns heading uses different spacing around "Product Return" than the sold
            // heading.
            heading = "\033-\001Item    Qty Product Return          \t         Weight    Price   Amount" +
                    "\033-\0";

            // Two line breaks separate the returns table from the sold totals row or from the
            // divider text above.
            infoBytes = ("\r\n\r\n" + heading).getBytes();
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
            Byte[] bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));

            // bold off
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0}));

            double total = 0;
            double qty = 0;

            for (OrderDetail orderDetail : returnIemsList) {
                if (!myPreferences.isHidePricing()) {
                    // item column
                    String itemNumber = "";
                    if (!orderDetail.getCustomerItem().trim().isEmpty()) {
                        itemNumber = getPrintText(10,
                                orderDetail.getCustomerItem().trim(), "", " ");
                    } else {
                        itemNumber = getPrintText(10,
                                orderDetail.getItemNumber().trim(), "", " ");
                    }

                    // quantity column
                    int quantity = (int) Double.valueOf(orderDetail.getQuantity()).doubleValue();
                    // The displayed quantity is negated, so a return of 3 shows as -3. The "-3"
                    // still fits the 2-column quantity field.
                    quantity = quantity * -1;
                    String quantityString = String.format("%d", quantity);

                    // Same width rule as for sold rows, applied to the negated text, so -100 takes
                    // four characters plus a space.
                    if (quantityString.length() >= 3) {
                        quantityString = quantityString + " ";
                    } else {
                        quantityString = getPrintText(3,
                                "", String.format("%d",
                                        Integer.valueOf(quantity)), " ") + " ";
                    }

                    // product description
                    String desc1 = orderDetail.getDesc1();
                    // The description width depends on the negated quantity string, so negative
                    // quantities narrow the description column.
                    int totalLength = 33 - quantityString.length();
                    if (orderDetail.getDesc1().trim().length() >= totalLength) {
                        desc1 = orderDetail.getDesc1().substring(0, totalLength - 1);
                    }
                    desc1 = getPrintText(totalLength, desc1, "", " ") + " ";

                    // weight column
                    String weight = "";
                    // The weight column follows the same catch-weight rule as for sold rows. The
                    // weight itself is not negated.
                    if (orderDetail.getWeightType().trim().equals("C")) {
                        // catchweight price type is forced.
                        // format weight to 2 decimal places
                        weight = getPrintText(10, "", amountFormat.format(orderDetail.getTotalWeight()), " ") + " ";
                    } else {
                        // catchweight is not forced, display uom
                        weight = getPrintText(10, "", orderDetail.getUom(), " ") + " ";
                    }

                    // amount
                    String priceString = "";
                    // The amount inputs are chosen exactly as for sold rows. Only the resulting
                    // amount is negated afterwards.
                    Double quanForAmount = 0.0;
                    Double priceForAmount = 0.0;

                    // if order price type is forced to catch weight
                    if (orderDetail.getWeightType().equals("C")) {
                        priceString = getPrintText(9, "", amountFormat.format(orderDetail.getUnitPrice()), " ") + " ";

                        // if order is overriden
                        if (orderDetail.isOverridePriceFlag()) {
                            quanForAmount = Double.valueOf(orderDetail.getQuantity());
                            priceForAmount = orderDetail.getOverridePrice();
                        } else {
                            quanForAmount = orderDetail.getTotalWeight();
                            priceForAmount = orderDetail.getUnitPrice();
                        }
                    } else {
                        priceString = getPrintText(9, "", amountFormat.format(orderDetail.getPrice()), " ") + " ";

                        // if order is overriden
                        if (orderDetail.isOverridePriceFlag()) {
                            quanForAmount = Double.valueOf(orderDetail.getQuantity());
                            priceForAmount = orderDetail.getOverridePrice();
                        } else {
                            quanForAmount = Double.valueOf(orderDetail.getQuantity());
                            priceForAmount = orderDetail.getPrice();
                        }
                    }

                    double amount = quanForAmount * priceForAmount;
                    // The negated amount is both printed and added to total, so the return total
                    // prints as "Total $-50.00" for one 50.00 return.
                    amount = amount * -1;
                    String amountString = getPrintText(9, "", amountFormat.format(amount), " ");
                    String line = "\n" + itemNumber + quantityString + desc1 +
                            weight + priceString + amountString;

                    infoBytes = line.getBytes();
                    Byte[] bytes1 = new Byte[infoBytes.length];
                    StarPrinterUtility.CopyArray(infoBytes, bytes1);
                    commands.addAll(Arrays.asList(bytes1));

                    total += amount;
                    // The quantity total adds the original, unnegated quantities, so the return
                    // quantity total is positive while the amount total is negative.
                    qty += Double.valueOf(orderDetail.getQuantity());
                }
            }

            // write line items and total information
            String count = "Line Items " + returnIemsList.size();
            // The label reads "Return Totals" but the row layout is the same as the sold totals
            // row.
            String qtyString = "Return Totals " + qtyFormat.format(qty);
            String amount = "Total $" + amountFormat.format(total);
            String totalString = getPrintText(dividerString.length() - 1, count, qtyString, amount, " ");
            infoBytes = ("\r\n\r\n" + totalString).getBytes();
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
            Byte[] bytes1 = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes1);
            commands.addAll(Arrays.asList(bytes1));
            // Bold is turned off after the return totals so the divider prints in normal weight.
            // When there are no returns, bold is still on from the sold totals.
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0})); // bold off
        }

        // print divider string
        infoBytes = dividerString.getBytes();
        // The divider ends the item section whether or not any lines were printed.
        Byte[] bytes1 = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes1);
        commands.addAll(Arrays.asList(bytes1));
    }

    /**
     * Prints the SM-T30 summary: subtotal, discount, tax and total when pricing is shown, then a
     * quotation notice or the payment block, an optional signature, the thanks line and a
     * timestamp.
     */
    private void generateOrderSummaryCommand(ArrayList<Byte> commands) {
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 2})); // align right
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on

        // convert to proper format
        String total = orderHeader.getOrderTotal();
        // These totals are stored as strings and printed as they are, without reformatting. Only
        // the total and the discount are parsed.
        String subTotal = orderHeader.getSubTotal();
        String tax = orderHeader.getTax();
        String discount = orderHeader.getDiscount();

        // print amount section
        heading = "\033-\001              \t                                  " +
                "\033-\0";

        // Hiding prices leaves out every money line, including received amount and balance due.
        if (!myPreferences.isHidePricing()) {
            // heading.length() - 7 removes the six underline escape characters and one more. The
            // width is therefore set by the spaces and tab inside the heading literal, not by the
            // divider.
            String line = getPrintText(heading.length() - 7, "Subtotal", "$" + subTotal, " ") + "\r\n";
            byte[] infoBytes = line.getBytes();
            Byte[] bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));

            // The discount string must parse as a number, or Double.valueOf throws. A zero
            // discount, such as "0.00", leaves out the line.
            if (Double.valueOf(discount) != 0.00) {
                line = getPrintText(heading.length() - 7, "Discount", "$" + discount, " ") + "\r\n";
                infoBytes = line.getBytes();
                bytes = new Byte[infoBytes.length];
                StarPrinterUtility.CopyArray(infoBytes, bytes);
                commands.addAll(Arrays.asList(bytes));
            }

            line = getPrintText(heading.length() - 7, "Tax", "$" + tax, " ") + "\r\n";
            infoBytes = line.getBytes();
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));

            // Order type "S" gives "Sale Total" and "O" gives "Order Total". Any other type prints
            // the amount with an empty label.
            String totalType = orderHeader.getOrderType().equals("S") ? "Sale Total" :
                    (orderHeader.getOrderType().equals("O") ? "Order Total" : "");

            // The extra line break leaves a blank line before the quote notice or the payment
            // block.
            line = getPrintText(heading.length() - 7, totalType, "$" + total, " ") + "\r\n\r\n";
            infoBytes = line.getBytes();
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        }

        // print total section
        if (orderHeader.getStatus().trim().equals("quote")) {
            // if the order is quote add the following

            byte[] infoBytes = "Quotation Only!\r\n\r\n".getBytes();
            // Quotes print only this notice. No received amount, balance or deposits are shown for
            // them.
            Byte[] bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        } else {
            // Non-quote orders with pricing shown get the received amount, the balance and the
            // list of individual payments.
            if (!myPreferences.isHidePricing()) {
                // print deposit section
                String paidAmount = amountFormat.format(depositAmount);

                String line = getPrintText(heading.length() - 7, "Received Amt", "$" + paidAmount, " ") + "\r\n";
                byte[] infoBytes = line.getBytes();
                Byte[] bytes = new Byte[infoBytes.length];
                StarPrinterUtility.CopyArray(infoBytes, bytes);
                commands.addAll(Arrays.asList(bytes));

                // Balance due is the order total minus the paid amount. For example, "100.00" with
                // 40 paid prints "$60.00", and overpayment prints a negative balance.
                Double total1 = Double.parseDouble(total);
                Double balance = total1 - depositAmount;

                line = getPrintText(heading.length() - 7, "Balance Due", "$" + amountFormat.format(balance), " ");
                line += "\r\n\r\n";
                infoBytes = line.getBytes();
                bytes = new Byte[infoBytes.length];
                StarPrinterUtility.CopyArray(infoBytes, bytes);
                commands.addAll(Arrays.asList(bytes));

                // deposit heading style
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left

                // The payment heading is underlined and left-aligned. Its length also sets the
                // width of each payment row.
                heading = "\033-\001Received Amt Information" +
                        "          \t        Amount" +
                        "\033-\0";
                String amount = "";
                String type = "";
                String last4Digit = "";
                String headingLine = ("\n" + heading + "\r\n");
                byte[] headingBytes = headingLine.getBytes();
                Byte[] headingB = new Byte[headingBytes.length];
                StarPrinterUtility.CopyArray(headingBytes, headingB);
                commands.addAll(Arrays.asList(headingB));

                // bold off
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0}));

                // Each payment row shows its type, a reference, and the tender amount with two
                // decimals. The reference is the check number unless the payment is by credit
                // card.
                for (Deposit deposit : depositList) {
                    type = deposit.getDisplayPayment();
                    last4Digit = deposit.getCheckNumber();
                    amount = "$" + amountFormat.format(deposit.getTenderAmt());

                    // Credit card payments print "Credit" and the last four digits instead of the
                    // check number.
                    if (type.trim().equalsIgnoreCase("Credit Card")) { // if paid by credit card show last 4 digits
                        last4Digit = deposit.getLast4Digits().trim();
                        type = "Credit";
                    } else if (type.trim().equalsIgnoreCase("")) {
                        // stop at the first blank payment type
                        break;
                    }

                    // String.trim also removes the leading ESC and the trailing NUL, since both
                    // are below space. The row width is therefore the heading length minus 2,
                    // minus 5 more.
                    String helperLine = getPrintText(heading.trim().length() - 5, type, last4Digit, amount, " ");
                    helperLine += "\r\n";
                    byte[] helperByte = helperLine.getBytes();
                    Byte[] byte1 = new Byte[helperByte.length];
                    StarPrinterUtility.CopyArray(helperByte, byte1);
                    commands.addAll(Arrays.asList(byte1));
                }
            }
        }

        // print signature section
        if (!orderHeader.getSignature().trim().equals("")) {
            // The signature image is printed only when the stored Base64 signature text is not
            // blank.
            PrintBitmapImage(commands, orderHeader);
        }

        // Left alignment and normal weight are restored so the closing text prints plain, whatever
        // the payment or signature block left set.
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0})); // bold off

        // The closing line uses the name stored in preferences.
        String thanks = "\r\nThanks for your business \r\n" + myPreferences.getName() + "\r\n";
        byte[] infoBytes = thanks.getBytes();
        Byte[] bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        // The timestamp is the current time at print, not the order date, reformatted through the
        // two date patterns.
        String dateString = S2kUtility.convertDateWithFormat(S2kUtility.getCurrentTime(),
                "EEEE, MMM d, yyyy hh:mm aaa", "EEEE, MMMM dd, yyyy hh:mm a");
        // The trailing blank lines advance the paper past the last text.
        infoBytes = ("\r\n" + dateString + "\r\n\r\n\r\n\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));
    }

    /**
     * The SM-T40 summary follows the SM-T30 one with three differences: the total is always
     * labelled "Order Total", the received label reads "Amt Received", and a fixed terms paragraph
     * replaces the thanks line.
     */
    private void generateOrderSummaryCommandSM400(ArrayList<Byte> commands) {
        byte[] infoBytes;
        Byte[] bytes;

        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 2})); // align right
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on

        // convert to proper format
        String total = orderHeader.getOrderTotal();
        String subTotal = orderHeader.getSubTotal();
        String tax = orderHeader.getTax();
        String discount = orderHeader.getDiscount();

        // print amount section
        heading = "\033-\001              \t                                  " +
                "\033-\0";

        if (!myPreferences.isHidePricing()) {
            String line = getPrintText(heading.length() - 7, "Subtotal", "$" + subTotal, " ") + "\r\n";
            infoBytes = line.getBytes();
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));

            // As in the SM-T30 summary, the discount must be numeric, and a zero value leaves out
            // the line.
            if (Double.valueOf(discount) != 0.00) {
                line = getPrintText(heading.length() - 7, "Discount", "$" + discount, " ") + "\r\n";
                infoBytes = line.getBytes();
                bytes = new Byte[infoBytes.length];
                StarPrinterUtility.CopyArray(infoBytes, bytes);
                commands.addAll(Arrays.asList(bytes));
            }

            line = getPrintText(heading.length() - 7, "Tax", "$" + tax, " ") + "\r\n";
            infoBytes = line.getBytes();
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));

            // Unlike the SM-T30 summary, the order type does not affect this label.
            line = getPrintText(heading.length() - 7, "Order Total", "$" + total, " ") + "\r\n\r\n";
            infoBytes = line.getBytes();
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        }

        // print total section
        if (orderHeader.getStatus().trim().equals("quote")) {
            // if the order is quote add the following

            infoBytes = "Quotation Only!\r\n\r\n".getBytes();
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        } else {
            if (!myPreferences.isHidePricing()) {
                // print deposit section
                String paidAmount = amountFormat.format(depositAmount);

                // The width comes from the heading length minus the escape characters, as in the
                // SM-T30 summary.
                String line = getPrintText(heading.length() - 7, "Amt Received", "$" + paidAmount, " ") + "\r\n";
                infoBytes = line.getBytes();
                bytes = new Byte[infoBytes.length];
                StarPrinterUtility.CopyArray(infoBytes, bytes);
                commands.addAll(Arrays.asList(bytes));

                // The balance is computed the same way: order total minus paid amount, printed
                // with two decimals.
                Double total1 = Double.parseDouble(total);
                Double balance = total1 - depositAmount;

                line = getPrintText(heading.length() - 7, "Balance Due", "$" + amountFormat.format(balance), " ");
                line += "\r\n\r\n";
                infoBytes = line.getBytes();
                bytes = new Byte[infoBytes.length];
                StarPrinterUtility.CopyArray(infoBytes, bytes);
                commands.addAll(Arrays.asList(bytes));

                // deposit heading style
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 1})); // bold on
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left

                // This heading has more spaces before "Amount" than the SM-T30 version, which
                // widens the payment rows built from its length.
                heading = "\033-\001Amt Received Information" +
                        "          \t                             Amount" +
                        "\033-\0";

                String amount = "";
                String type = "";
                String last4Digit = "";
                String headingLine = ("\n" + heading + "\r\n");
                infoBytes = headingLine.getBytes();
                bytes = new Byte[infoBytes.length];
                StarPrinterUtility.CopyArray(infoBytes, bytes);
                commands.addAll(Arrays.asList(bytes));

                // bold off
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0}));

                for (Deposit deposit : depositList) {
                    type = deposit.getDisplayPayment();
                    last4Digit = deposit.getCheckNumber();
                    amount = "$" + amountFormat.format(deposit.getTenderAmt());

                    if (type.trim().equalsIgnoreCase("Credit Card")) { // if paid by credit card show last 4 digits
                        last4Digit = deposit.getLast4Digits().trim();
                        type = "Credit";
                    } else if (type.trim().equalsIgnoreCase("")) {
                        // stop at the first blank payment type
                        break;
                    }

                    // The row width is the trimmed heading length minus 4, so a payment row is one
                    // column wider relative to its heading than in the SM-T30 layout.
                    String helperLine = getPrintText(heading.trim().length() - 4, type, last4Digit, amount, " ");
                    helperLine += "\r\n";
                    byte[] helperByte = helperLine.getBytes();
                    bytes = new Byte[helperByte.length];
                    StarPrinterUtility.CopyArray(helperByte, bytes);
                    commands.addAll(Arrays.asList(bytes));
                }
            }
        }

        // print signature section
        if (!orderHeader.getSignature().trim().equals("")) {
            PrintBitmapImage(commands, orderHeader);
        }

        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0})); // align left
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0})); // bold off
        // Character size is reset before the terms, so they print at normal size whatever an
        // earlier image or text left set.
        commands.addAll(Arrays.asList(new Byte[]{0x1D, 0x21, 0x00})); // font size

        // terms and conditions
        String terms = "\r\n" +
                "The parties consent to the jurisdiction of the Superior Court of New " + "\r\n" +
                "Jersey, Burlington County, and agree this court shall retain " + "\r\n" +
                "jurisidiction for any disputes among the parties." + "\r\n" +
                "When you provide a check as payment, you authorize us either to use " + "\r\n" +
                "the information from your check to  make a one-time electronic fund " + "\r\n" +
                "transfer from you account or to process the payment as a check " + "\r\n" +
                "transaction." + "\r\n";

        // The terms text carries its own \r\n breaks, so every terms line is printed as it is
        // written, with no padding.
        infoBytes = terms.getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));

        // As in the SM-T30 summary, the timestamp records when the receipt is printed and is
        // followed by blank lines to feed the paper.
        String dateString = S2kUtility.convertDateWithFormat(S2kUtility.getCurrentTime(),
                "EEEE, MMM d, yyyy hh:mm aaa", "EEEE, MMMM dd, yyyy hh:mm a");
        infoBytes = ("\r\n" + dateString + "\r\n\r\n\r\n\r\n").getBytes();
        bytes = new Byte[infoBytes.length];
        StarPrinterUtility.CopyArray(infoBytes, bytes);
        commands.addAll(Arrays.asList(bytes));
    }

    /**
     * Print Bitmap Image
     */
    public static void PrintBitmapImage(ArrayList<Byte> commands, OrderHeader orderHeader) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inMutable = true;
        options.inJustDecodeBounds = false;

        options.inSampleSize = 4;

        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // The stored signature is Base64 text. It is decoded with the default Base64 flags into
        // the raw image bytes that BitmapFactory reads.
        byte[] decodedString = Base64.decode(orderHeader.getSignature(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, null);

        StarBitmap starbitmap = new StarBitmap(bitmap, false, 384);

        try {
            commands.addAll(Arrays.asList(new Byte[]{0x1D, 0x24, 0x01, 0x20})); // set image print position
            Byte[] bytes;
            // The image bytes are appended right after the position command, so the signature
            // follows the payment block in the shared list.
            byte[] infoBytes = starbitmap.getImageEscPosDataForPrinting(true, false);
            bytes = new Byte[infoBytes.length];
            StarPrinterUtility.CopyArray(infoBytes, bytes);
            commands.addAll(Arrays.asList(bytes));
        } catch (StarIOPortException e) {
            // signature image is skipped when its data cannot be generated
        }
    }

    /**
     * Builds "left ... right" on one line, with leftSpace as the filler. When both trimmed texts
     * fit, the result is lineLength - 1 characters long. For example,
     * lineLength 48 with "Subtotal" (8) and "$12.50" (6) gives 48 - 8 - 6 = 34, so the loop adds
     * 33 spaces and the line is 8 + 33 + 6 = 47 characters. With an empty leftText it right-aligns
     * rightText in lineLength - 1 columns, and the fixed-width columns rely on that.
     */
    private String getPrintText(int lineLength, String leftText, String rightText, String leftSpace) {
        // format print string
        String line = leftText.trim();
        // When the texts reach lineLength - 1 or more, the loop adds nothing and left and right
        // run together.
        int totalLength = lineLength - leftText.trim().length() - rightText.trim().length();

        // The loop runs totalLength - 1 times. A totalLength of 0 or 1 adds no filler, and a
        // negative one adds none either.
        for (int i = 1; i < totalLength; i++) {
            line += leftSpace;
        }

        // The right text is trimmed as well, so surrounding spaces in either text never count
        // toward the width.
        line += rightText.trim();
        return line;
    }

    /**
     * Three-column variant. The left text is padded so the middle text starts at column 14, then
     * the right text is right-aligned so the line totals lineLength - 1 characters. For example,
     * with a width of 49, "Line Items 3" gets 2 spaces, "Sale Totals 5" ends at 27, and 9 spaces
     * come before "Total $42.00", making 48 characters.
     */
    private String getPrintText(int lineLength, String leftText, String midText,
                                String rightText, String leftSpace) {
        // format print string
        String line = leftText.trim();
        // A left text of 14 or more characters gets no padding, and the middle text follows it
        // directly.
        int totalLength = 15 - leftText.trim().length();
        for (int i = 1; i < totalLength; i++) {
            line += leftSpace;
        }

        line += midText.trim();
        // This width is measured from the text built so far, so a long middle text shrinks the gap
        // before the right text.
        totalLength = lineLength - line.length() - rightText.trim().length();

        for (int i = 1; i < totalLength; i++) {
            line += leftSpace;
        }

        line += rightText.trim();
        return line;
    }

    /**
     * Returns the MD5 digest of s as lowercase hex, or an empty string if MD5 is unavailable.
     */
    private static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // String.getBytes uses the platform default charset, so the digest depends on that
            // encoding for non-ASCII input.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Each digest byte is masked to 0-255 and appended with Integer.toHexString, so a byte
            // below 0x10 adds one hex digit, not two.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm lookup throws, after the stack trace is printed.
        return "";
    }
}
