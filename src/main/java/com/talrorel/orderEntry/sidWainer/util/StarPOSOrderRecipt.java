package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.RasterDocument;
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

public class StarPOSOrderRecipt {

    private MyPreferences myPreferences;
    private OrderHeaderDb orderHeaderDb;
    private DepositDb depositDb;
    private OrderHeader orderHeader;
    private ArrayList<OrderDetail> orderDetailList;
    private ArrayList<Deposit> depositList;
    private DecimalFormat df = new DecimalFormat("0.00");
    private DecimalFormat priceFormat;
    private double depositAmount;

    private String heading = "";
    private Context context;
    private boolean useLogo;

    public StarPOSOrderRecipt(Context c) {
        this.context = c;
        priceFormat = new DecimalFormat(c.getResources().getString(R.string.priceFormat));
        df.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        useLogo = c.getResources().getString(R.string.useLogo).trim().equals("True");
    }

    public ArrayList<Byte> generatePrintCommand(String company, String division, String customerNumber, String shipToNumber, boolean quoteOnly) {
        ArrayList<Byte> commands = new ArrayList<>();
        myPreferences = new MyPreferences(context);
        orderHeaderDb = new OrderHeaderDb(context);
        depositDb = new DepositDb(context);

        orderHeaderDb.open();
        orderHeader = orderHeaderDb.getOrder(company, division, customerNumber, shipToNumber, myPreferences.getUserId().trim());
        if (orderHeader.getStatus().trim().equals("quote")){
            // quote details are looked up without a shipTo.
            orderDetailList = orderHeaderDb.getOrderDetails(company, division,customerNumber, "", myPreferences.getUserId().trim(), true);
        } else {
            orderDetailList = orderHeaderDb.getOrderDetails(company, division,customerNumber, shipToNumber, myPreferences.getUserId().trim(), true);
        }
        orderHeaderDb.close();

        depositDb.open();
        depositList = depositDb.getDepositList(company, division, customerNumber, shipToNumber);
        depositAmount = depositDb.getPaidAmount(company, division, customerNumber, shipToNumber);
        depositDb.close();

        if (useLogo) {
            StarPrinterUtility.generateStarPOSLogoImageCommand(commands, context);
        }

        generateCompanyInfoCommand(commands);

        generateOrderHeaderCommand(commands);

        if (!quoteOnly)
            generateOrderDetailCommand(commands);

        generateOrderSummaryCommand(commands);

        return commands;
    }

    private void generateCompanyInfoCommand(ArrayList<Byte> commands) {
        CompanyInfo ci = myPreferences.getCompanyInfo();
        if (ci.getAddress3().trim().equals("")) {
            ci.setAddress2(ci.getAddress2().trim() + ", " + ci.getCountry().trim());
        } else {
            ci.setAddress3(ci.getAddress3().trim() + ", " + ci.getCountry().trim());
        }

        // Set alignment center
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x1d, 0x61, 0x01}));
        // Set emphasis on
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45}));
        // Print company
        Byte[] bCompany = new Byte[(("\n" + ci.getName().trim() + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray(("\n" + ci.getName().trim() + "\r\n").getBytes(), bCompany);
        commands.addAll(Arrays.asList(bCompany));

        // Print address1
        Byte[] b = new Byte[((ci.getAddress1().trim() + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray((ci.getAddress1().trim() + "\r\n").getBytes(), b);
        commands.addAll(Arrays.asList(b));

        // Print address2
        Byte[] b2 = new Byte[((ci.getAddress2().trim() + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray((ci.getAddress2().trim() + "\r\n").getBytes(), b2);
        commands.addAll(Arrays.asList(b2));

        // Print address3
        Byte[] b3 = new Byte[((ci.getAddress3().trim() + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray((ci.getAddress3().trim() + "\r\n").getBytes(), b3);
        commands.addAll(Arrays.asList(b3));

        // Print phone
        Byte[] b4 = new Byte[(("Phone: " + ci.getPhone().trim() + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray(("Phone: " + ci.getPhone().trim() + "\r\n").getBytes(), b4);
        commands.addAll(Arrays.asList(b4));

        // Set emphasis off
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x46}));

        Byte[] bSeparator = new Byte[("------------------------------------------------\r\n".getBytes()).length];
        StarPrinterUtility.CopyArray(("------------------------------------------------\r\n".getBytes()), bSeparator);
        commands.addAll(Arrays.asList(bSeparator));
    }

    private void generateOrderHeaderCommand(ArrayList<Byte> commands) {
        // Set alignment left
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x1d, 0x61, 0x00}));
        // Set emphasis on
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45}));
        // Print order number
        if (!orderHeader.getS2kOrderNo().trim().equals("")) {
            Byte[] orderNumber = new Byte[((getPrintText(48, "Order Number: " + orderHeader.getS2kOrderNo().trim(),
                    S2kUtility.convertDateWithFormat(orderHeader.getOrderDate().trim(),
                            "EEEE, MMMM dd, yyyy hh:mm a", "MMM dd, yyyy"), " ") + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray(( getPrintText(48, "Order Number: " + orderHeader.getS2kOrderNo().trim(),
                    S2kUtility.convertDateWithFormat(orderHeader.getOrderDate().trim(),
                            "EEEE, MMMM dd, yyyy hh:mm a", "MMM dd, yyyy"), " ") + "\r\n").getBytes(), orderNumber);
            commands.addAll(Arrays.asList(orderNumber));
        } else {
            Byte[] orderNumber = new Byte[((getPrintText(48, "",
                    S2kUtility.convertDateWithFormat(orderHeader.getOrderDate().trim(),
                            "EEEE, MMMM dd, yyyy hh:mm a", "MMM dd, yyyy"), " ") + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray(( getPrintText(48, "",
                    S2kUtility.convertDateWithFormat(orderHeader.getOrderDate().trim(),
                            "EEEE, MMMM dd, yyyy hh:mm a", "MMM dd, yyyy"), " ") + "\r\n").getBytes(), orderNumber);
            commands.addAll(Arrays.asList(orderNumber));
        }

        // Print invoice number
        if (!orderHeader.getInvoiceNumber().trim().equals("0")) {
            Byte[] iNumber = new Byte[(("Invoice Number: " + orderHeader.getInvoiceNumber().trim() + "\r").getBytes()).length];
            StarPrinterUtility.CopyArray(("Invoice Number: " + orderHeader.getInvoiceNumber().trim() + "\r").getBytes(), iNumber);
            commands.addAll(Arrays.asList(iNumber));
        }

        // Set emphasis on
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45}));
        // Set alignment left
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x1d, 0x61, 0x00}));

        // Print customer
        String customerAndShipto = orderHeader.getCustomer();
        if (!orderHeader.getShipto().trim().equals(""))
            customerAndShipto += " - " + orderHeader.getShipto().trim();
        Byte[] bCustomerInfo = new Byte[(("\nAccount Number: " + customerAndShipto.trim() + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray(("\nAccount Number: " + customerAndShipto.trim() + "\r\n").getBytes(), bCustomerInfo);
        commands.addAll(Arrays.asList(bCustomerInfo));

        // Set emphasis off
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x46}));

        // Print shiptoname
        Byte[] bShipToName = new Byte[((orderHeader.getShiptoName().trim() + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray((orderHeader.getShiptoName().trim() + "\r\n").getBytes(), bShipToName);
        commands.addAll(Arrays.asList(bShipToName));

        // Print shiptoaddress1
        Byte[] bAddress1 = new Byte[((orderHeader.getShiptoAddress1().trim() + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray((orderHeader.getShiptoAddress1().trim() + "\r\n").getBytes(), bAddress1);
        commands.addAll(Arrays.asList(bAddress1));

        // Print shiptoaddress2
        if (!orderHeader.getShiptoAddress2().trim().equals("")) {
            Byte[] bAddress2 = new Byte[((orderHeader.getShiptoAddress2().trim() + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray((orderHeader.getShiptoAddress2().trim() + "\r\n").getBytes(), bAddress2);
            commands.addAll(Arrays.asList(bAddress2));
        }

        // Print shiptoaddress3
        if (!orderHeader.getShiptoAddress3().trim().equals("")) {
            Byte[] bAddress3 = new Byte[((orderHeader.getShiptoAddress3().trim() + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray((orderHeader.getShiptoAddress3().trim() + "\r\n").getBytes(), bAddress3);
            commands.addAll(Arrays.asList(bAddress3));
        }

        // Print city, state, zip, country
        Byte[] bCity = new Byte[((orderHeader.getShiptoCity() + ", " + orderHeader.getShiptoState() + " " + orderHeader.getShiptoZip() + " " + orderHeader.getShiptoCountry() + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray((orderHeader.getShiptoCity() + ", " + orderHeader.getShiptoState() + " " + orderHeader.getShiptoZip() + " " + orderHeader.getShiptoCountry() + "\r\n").getBytes(), bCity);
        commands.addAll(Arrays.asList(bCity));

        // Print PO Number
        if (!orderHeader.getPoNumber().trim().equals("")) {
            Byte[] bPono = new Byte[(("\nPO Number: " + orderHeader.getPoNumber().trim() + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray(("\nPO Number: " + orderHeader.getPoNumber().trim() + "\r\n").getBytes(), bPono);
            commands.addAll(Arrays.asList(bPono));
        }
    }

    private void generateOrderDetailCommand(ArrayList<Byte> commands) {
        // Set alignment left
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x1d, 0x61, 0x00}));
        // Set emphasis on
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45}));

        ArrayList<OrderDetail> allCreditItems = new ArrayList<>();
        ArrayList<OrderDetail> allSalesItems = new ArrayList<>();

        for (OrderDetail od : orderDetailList) {
            if (od.getAllowReturn().trim().equalsIgnoreCase("Y")) {
                allCreditItems.add(od);
            } else {
                allSalesItems.add(od);
            }
        }

        if (allCreditItems.size() > 0) {

            if (myPreferences.isHidePricing()) {
                heading = "\u001B\u002D\u0001" + "Products Returned           " + "\t            Quantity" + "\u001B\u002D\u0000";
            } else {
                heading = "\u001B\u002D\u0001" + "Products Returned           " + "\t" + "          Ext. Price" + "\u001B\u002D\u0000";
            }

            Byte[] bHead = new Byte[(("\n" + heading + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray(("\n" + heading + "\r\n").getBytes(), bHead);
            commands.addAll(Arrays.asList(bHead));
            // Set emphasis off
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x46}));
            double totalCredits = 0;
            for (OrderDetail po : allCreditItems) {
                // Set emphasis on
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45}));

                if (!myPreferences.isHidePricing()) {
                    // Print product number
                    Byte[] bPonumber = new Byte[(po.getItemNumber().trim() + "\r\n").getBytes().length];
                    StarPrinterUtility.CopyArray((po.getItemNumber().trim() + "\r\n").getBytes(), bPonumber);
                    commands.addAll(Arrays.asList(bPonumber));
                } else {
                    // Print product number
                    Byte[] bPonumber = new Byte[((getPrintText(heading.trim().length() - 7, po.getItemNumber().trim(), po.getQuantity().trim() + "/" + po.getUom(), " ") + "\r\n").getBytes()).length];
                    StarPrinterUtility.CopyArray((getPrintText(heading.trim().length() - 7, po.getItemNumber().trim(), po.getQuantity().trim() + "/" + po.getUom(), " ") + "\r\n").getBytes(), bPonumber);
                    commands.addAll(Arrays.asList(bPonumber));
                }
                // Set emphasis off
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x46}));
                // Print product desc1
                Byte[] bDesc1 = new Byte[((po.getDesc1().trim() + "\r\n").getBytes()).length];
                StarPrinterUtility.CopyArray((po.getDesc1().trim() + "\r\n").getBytes(), bDesc1);
                commands.addAll(Arrays.asList(bDesc1));

                // Print product desc2
                if (!po.getDesc2().trim().equals("")) {
                    Byte[] bDesc2 = new Byte[((po.getDesc2() + "\r\n").getBytes()).length];
                    StarPrinterUtility.CopyArray((po.getDesc2() + "\r\n").getBytes(), bDesc2);
                    commands.addAll(Arrays.asList(bDesc2));
                }

                if (!myPreferences.isHidePricing()) {
                    // Print product taxable, quantity and price
                    String taxable = po.getTaxable().trim().equals("Y") ? " T" : "  ";
                    String creditPrefix = po.getAllowReturn().trim().equals("Y") ? "-" : "";
                    Double unitprice = 0D;
                    if (po.isOverridePriceFlag())
                        unitprice = po.getOverridePrice();
                    else
                        unitprice = po.getPrice();
                    Double total = Double.parseDouble(po.getQuantity().trim()) * unitprice;
                    totalCredits += total;
                    String descAndQtyAndPrice = (getPrintText(heading.trim().length() - 7, po.getQuantity().trim() + " @ " + priceFormat.format(unitprice) + "/" + po.getUom(), creditPrefix + df.format(total), " ") + taxable);
                    Byte[] bQtyPrice = new Byte[((descAndQtyAndPrice + "\r\n").getBytes()).length];
                    StarPrinterUtility.CopyArray((descAndQtyAndPrice + "\r\n").getBytes(), bQtyPrice);
                    commands.addAll(Arrays.asList(bQtyPrice));
                }
            }
            // Set emphasis on
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));
            Byte[] totalCreditByte = new Byte[(("\r\n" + getPrintText((heading.length() - 9), "Credit Total", "$-" + priceFormat.format(totalCredits), " ") + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray(("\r\n" + getPrintText((heading.length() - 9), "Credit Total", "$-" + priceFormat.format(totalCredits), " ") + "\r\n").getBytes(), totalCreditByte);
            commands.addAll(Arrays.asList(totalCreditByte));
            Byte[] b = new Byte[("------------------------------------------------\r\n".getBytes()).length];
            StarPrinterUtility.CopyArray("------------------------------------------------\r\n".getBytes(), b);
            commands.addAll(Arrays.asList(b));
        }

        if (allSalesItems.size() > 0) {

            // Set alignment left
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x1d, 0x61, 0x00}));

            // Set emphasis on
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45}));

            if (myPreferences.isHidePricing()) {
                heading = "\u001B\u002D\u0001" + "Products Sold             " + "\t              Quantity" + "\u001B\u002D\u0000";
            } else {
                heading = "\u001B\u002D\u0001" + "Products Sold             " + "\t            Ext. Price" + "\u001B\u002D\u0000";
            }

            Byte[] bHead = new Byte[(("\n" + heading + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray(("\n" + heading + "\r\n").getBytes(), bHead);
            commands.addAll(Arrays.asList(bHead));

            // Set emphasis off
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x46}));
            double totalSales = 0;
            for (OrderDetail po : allSalesItems) {
                // Set emphasis on
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45}));

                if (!myPreferences.isHidePricing()) {
                    // Print product number
                    Byte[] bPonumber = new Byte[(po.getItemNumber().trim() + "\r\n").getBytes().length];
                    StarPrinterUtility.CopyArray((po.getItemNumber().trim() + "\r\n").getBytes(), bPonumber);
                    commands.addAll(Arrays.asList(bPonumber));
                } else {
                    // Print product number
                    Byte[] bPonumber = new Byte[((getPrintText(heading.trim().length() - 7, po.getItemNumber().trim(), po.getQuantity().trim() + "/" + po.getUom(), " ") + "\r\n").getBytes()).length];
                    StarPrinterUtility.CopyArray((getPrintText(heading.trim().length() - 7, po.getItemNumber().trim(), po.getQuantity().trim() + "/" + po.getUom(), " ") + "\r\n").getBytes(), bPonumber);
                    commands.addAll(Arrays.asList(bPonumber));
                }
                // Set emphasis off
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x46}));
                // Print product desc1
                Byte[] bDesc1 = new Byte[((po.getDesc1().trim() + "\r\n").getBytes()).length];
                StarPrinterUtility.CopyArray((po.getDesc1().trim() + "\r\n").getBytes(), bDesc1);
                commands.addAll(Arrays.asList(bDesc1));

                // Print product desc2
                if (!po.getDesc2().trim().equals("")) {
                    Byte[] bDesc2 = new Byte[((po.getDesc2() + "\r\n").getBytes()).length];
                    StarPrinterUtility.CopyArray((po.getDesc2() + "\r\n").getBytes(), bDesc2);
                    commands.addAll(Arrays.asList(bDesc2));
                }

                if (!myPreferences.isHidePricing()) {
                    // Print product taxable, quantity and price
                    String taxable = po.getTaxable().trim().equals("Y") ? " T" : "  ";
                    String creditPrefix = po.getAllowReturn().trim().equals("Y") ? "-" : "";
                    Double unitprice = 0D;
                    if (po.isOverridePriceFlag())
                        unitprice = po.getOverridePrice();
                    else
                        unitprice = po.getPrice();
                    Double total = Double.parseDouble(po.getQuantity().trim()) * unitprice;
                    totalSales += total;
                    String descAndQtyAndPrice = (getPrintText(heading.trim().length() - 7, po.getQuantity().trim() + " @ " + priceFormat.format(unitprice) + "/" + po.getUom(), creditPrefix + df.format(total), " ") + taxable);
                    Byte[] bQtyPrice = new Byte[((descAndQtyAndPrice + "\r\n").getBytes()).length];
                    StarPrinterUtility.CopyArray((descAndQtyAndPrice + "\r\n").getBytes(), bQtyPrice);
                    commands.addAll(Arrays.asList(bQtyPrice));
                }
            }

            if (allCreditItems.size() > 0) {
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));
                Byte[] totalSalesByte = new Byte[(("\r\n" + getPrintText((heading.length() - 9), "Sales Total", "$" + priceFormat.format(totalSales), " ") + "\r\n").getBytes()).length];
                StarPrinterUtility.CopyArray(("\r\n" + getPrintText((heading.length() - 9), "Sales Total", "$" + priceFormat.format(totalSales), " ") + "\r\n").getBytes(), totalSalesByte);
                commands.addAll(Arrays.asList(totalSalesByte));
            }
        }

        Byte[] b = new Byte[("------------------------------------------------\r\n".getBytes()).length];
        StarPrinterUtility.CopyArray("------------------------------------------------\r\n".getBytes(), b);
        commands.addAll(Arrays.asList(b));
    }

    private void generateOrderSummaryCommand(ArrayList<Byte> commands) {
        // Set alignment right
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x1d, 0x61, 0x02}));
        // Set emphasis on
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45}));
        String orderTotal = orderHeader.getOrderTotal();
        String subtotal = orderHeader.getSubTotal();
        String tax = orderHeader.getTax();
        String discount = orderHeader.getDiscount();

        heading = "\u001B\u002D\u0001" + "                          " + "\t                      " + "\u001B\u002D\u0000";

        heading = "\u001B\u002D\u0001" + "Products Sold             " + "\t              Quantity" + "\u001B\u002D\u0000";

        if (!myPreferences.isHidePricing()) {

            Byte[] bSubtotal = new Byte[((getPrintText(heading.length() - 7, "Subtotal", "$" + subtotal, " ") + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray((getPrintText(heading.length() - 7, "Subtotal", "$" + subtotal, " ") + "\r\n").getBytes(), bSubtotal);
            commands.addAll(Arrays.asList(bSubtotal));

            Byte[] bDiscount = new Byte[((getPrintText(heading.length() - 7, "Discount", "$" + discount, " ") + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray((getPrintText(heading.length() - 7, "Discount", "$" + discount, " ") + "\r\n").getBytes(), bDiscount);
            commands.addAll(Arrays.asList(bDiscount));

            Byte[] bTax = new Byte[((getPrintText(heading.length() - 7, "Tax", "$" + tax, " ") + "\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray((getPrintText(heading.length() - 7, "Tax", "$" + tax, " ") + "\r\n").getBytes(), bTax);
            commands.addAll(Arrays.asList(bTax));

            Byte[] bTotal = new Byte[((getPrintText(heading.length() - 7, "Order Total", "$" + orderTotal, " ") + "\r\n\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray((getPrintText(heading.length() - 7, "Order Total", "$" + orderTotal, " ") + "\r\n\r\n").getBytes(), bTotal);
            commands.addAll(Arrays.asList(bTotal));
        }

        if (orderHeader.getStatus().trim().equals("quote")) {
            Byte[] quotation = new Byte[(("Quotation Only!\r\n\r\n").getBytes()).length];
            StarPrinterUtility.CopyArray(("Quotation Only!\r\n\r\n").getBytes(), quotation);
            commands.addAll(Arrays.asList(quotation));
        } else {

            if (!myPreferences.isHidePricing()) {

                String amount = df.format(depositAmount);
                // Print deposit amount
                Byte[] bDeposit = new Byte[((getPrintText(heading.length() - 7, "Deposit Amt", "$" + amount, " ") + "\r\n").getBytes()).length];
                StarPrinterUtility.CopyArray((getPrintText(heading.length() - 7, "Deposit Amt", "$" + amount, " ") + "\r\n").getBytes(), bDeposit);
                commands.addAll(Arrays.asList(bDeposit));

                double balancedue = Double.parseDouble(orderTotal) - depositAmount;
                // Print order balance
                Byte[] bBalance = new Byte[((getPrintText(heading.length() - 7, "Balance Due", "$" + df.format(balancedue), " ") + "\r\n\r\n").getBytes()).length];
                StarPrinterUtility.CopyArray((getPrintText(heading.length() - 7, "Balance Due", "$" + df.format(balancedue), " ") + "\r\n\r\n").getBytes(), bBalance);
                commands.addAll(Arrays.asList(bBalance));

                // Set emphasis on
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));

                // Set alignment left
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x1d, 0x61, 0x00}));

                heading = "\u001B\u002D\u0001" + "Deposit Information               " + "\t        Amount" + "\u001B\u002D\u0000";

                // Print Deposit Header
                Byte[] bDepositInfo = new Byte[(("\n" + heading + "\r\n").getBytes()).length];
                StarPrinterUtility.CopyArray(("\n" + heading + "\r\n").getBytes(), bDepositInfo);
                commands.addAll(Arrays.asList(bDepositInfo));
                // Set emphasis off
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x46}));

                // Print Deposit Info
                for (Deposit depo : depositList) {
                    String payment = depo.getDisplayPayment();
                    String checkNumber = depo.getCheckNumber();
                    String checkAmt = "$" + df.format(depo.getTenderAmt());

                    if (payment.trim().equalsIgnoreCase("Credit Card")) {
                        checkNumber = depo.getLast4Digits().trim();
                        payment = "Credit";

                    } else if (payment.trim().equalsIgnoreCase("")) {
                        break;
                    }

                    Byte[] bDepositItem = new Byte[(
                            (getPrintText(
                                            heading.trim().length() - 5,
                                            payment,
                                            checkNumber,
                                            checkAmt, " ") + "\r\n")
                                    .getBytes())
                            .length];

                    StarPrinterUtility.CopyArray(
                            (getPrintText(heading.trim().length() - 5, payment, checkNumber, checkAmt, " ") + "\r\n").getBytes(),
                            bDepositItem);

                    commands.addAll(Arrays.asList(bDepositItem));
                }
            }
        }
        // Set emphasis off
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x46}));
        // Set alignment center
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x1d, 0x61, 0x01}));
        if (!orderHeader.getSignature().trim().equals("")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inJustDecodeBounds = false;
            options.inSampleSize = 4;
            options.inPreferredConfig = Bitmap.Config.RGB_565; // to bring down bpp

            byte[] signatureBytes = Base64.decode(orderHeader.getSignature(), Base64.DEFAULT);

            Bitmap myBitmap = BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.length, null);
            generateSignatureImageCommand(commands, myBitmap);
        }

        Byte[] bFooter = new Byte[(("\nThanks for your business \r\n" + myPreferences.getName() + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray(("\nThanks for your business \r\n" + myPreferences.getName() + "\r\n").getBytes(), bFooter);
        commands.addAll(Arrays.asList(bFooter));

        // Print date
        Byte[] bDate = new Byte[(("\r\n" + S2kUtility.convertDateWithFormat(S2kUtility.getCurrentTime(), "EEEE, MMM d, yyyy hh:mm aaa", "EEEE, MMMM dd, yyyy hh:mm a") + "\r\n").getBytes()).length];
        StarPrinterUtility.CopyArray(("\r\n" + S2kUtility.convertDateWithFormat(S2kUtility.getCurrentTime(), "EEEE, MMM d, yyyy hh:mm aaa", "EEEE, MMMM dd, yyyy hh:mm a") + "\r\n").getBytes(), bDate);
        commands.addAll(Arrays.asList(bDate));

        StarPrinterUtility.cutPaper(commands, myPreferences);
    }

    private void generateSignatureImageCommand(ArrayList<Byte> commands, Bitmap b) {
        RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.None, RasterDocument.RasPageEndMode.None, RasterDocument.RasTopMargin.Standard, 0, 10, 0);
        StarBitmap starbitmap = new StarBitmap(b, false, 384);
        // Beginning of raster document
        byte[] textCommands = rasterDoc.BeginDocumentCommandData();
        // put Star text commands into list
        Byte[] byteTc = new Byte[(textCommands.length)];
        StarPrinterUtility.CopyArray((textCommands), byteTc);
        commands.addAll(Arrays.asList(byteTc));
        // Raster image data
        byte[] rasterCommands = starbitmap.getImageRasterDataForPrinting(true);
        Byte[] byteRc = new Byte[(rasterCommands.length)];
        StarPrinterUtility.CopyArray((rasterCommands), byteRc);
        commands.addAll(Arrays.asList(byteRc));
        // End of raster document
        byte[] endCommands = rasterDoc.EndDocumentCommandData();
        Byte[] byteEc = new Byte[(endCommands.length)];
        StarPrinterUtility.CopyArray((endCommands), byteEc);
        commands.addAll(Arrays.asList(byteEc));
    }

    private String getPrintText(int totalLineLength, String desc, String total, String padChar) {
        String temp = "";
        temp = desc.trim();
        for (int i = 0; i < (totalLineLength - desc.trim().length()) - total.trim().length(); i++)
            temp += padChar;
        temp += total.trim();

        return temp;
    }

    private String getPrintText(int totalLineLength, String productNumber, String qty, String price, String padChar) {
        String temp = "";
        temp = productNumber.trim();
        for (int i = 0; i < 15 - productNumber.trim().length(); i++)
            temp += padChar;
        temp += qty.trim();
        int padCount = (totalLineLength - temp.length()) - price.trim().length();
        for (int i = 0; i < padCount; i++)
            temp += padChar;
        temp += price;

        return temp;
    }

    private static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = String.format("%02x", 0xFF & messageDigest[i]);
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

}
