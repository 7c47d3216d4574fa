package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.starmicronics.stario.StarIOPortException;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.StarBitmap;
import com.talrorel.orderEntry.sidWainer.objects.BillTo;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquiryDetailObject;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquiryInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquirySummary;
import com.talrorel.orderEntry.sidWainer.objects.ShipTo;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class StarMobileOrderInquiryDetailReceipt {

    private Context context;
    private BillTo billTo;
    private ShipTo shipTo;
    private OrderInquirySummary orderSummary;
    private ArrayList<OrderInquiryDetailObject> orderDetailList;
    private ArrayList<Deposit> depositList;
    private OrderInquiryInfo orderInquiryInfo;
    private OrderInquiryDetailDb orderInquiryDetailDb;
    private DecimalFormat priceFormat;
    private boolean useLogo;
    private DecimalFormat df = new DecimalFormat("0.00");
    private MyPreferences myPreferences;
    private String heading = "";
    private String orderDateString = "";

    public StarMobileOrderInquiryDetailReceipt(Context context) {

        this.context = context;
        useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True");
        orderInquiryDetailDb = new OrderInquiryDetailDb(context);

        String priceFormatString = context.getResources().getString(R.string.priceFormat);
        priceFormat = new DecimalFormat(priceFormatString);

        df.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
    }

    public ArrayList<Byte> generatePrintCommand(String transactionId) {

        ArrayList<Byte> byteArray = new ArrayList<Byte>();

        myPreferences = new MyPreferences(context);

        /** We should load the order details from local database **/
        orderInquiryDetailDb.open();
        String detailInfo = orderInquiryDetailDb.getInquiryDetailInfo(transactionId);
        orderInquiryDetailDb.close();

        Gson gson = new Gson();
        try {

            JSONObject jsonObject = new JSONObject(detailInfo);
            String orderInfo = jsonObject.getString("order");
            orderInquiryInfo = gson.fromJson(orderInfo, OrderInquiryInfo.class);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        billTo = orderInquiryInfo.getBillTo();
        shipTo = orderInquiryInfo.getShipTo();
        orderSummary = orderInquiryInfo.getOrderSummary();
        orderDetailList = orderInquiryInfo.getOrderDetailList();
        depositList = orderInquiryInfo.getDepositSummary();

        if(useLogo) {
            StarPrinterUtility.generateStartMobileLogoImageCommand(byteArray, context, R.drawable.s2kmobile_logo);
        }

        generateCompanyInfoCommand(byteArray);
        generateOrderHeaderCommand(byteArray);
        generateOrderDetailCommand(byteArray);
        generateOrderSummaryCommand(byteArray);

        return byteArray;

    }

    private void generateCompanyInfoCommand(ArrayList<Byte> byteArray) {

        CompanyInfo companyInfo = myPreferences.getCompanyInfo();

        if (companyInfo.getAddress3().trim().equals("")) {

            companyInfo.setAddress2(companyInfo.getAddress2().trim()+", "+companyInfo.getCountry().trim());

        } else {

            companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());
        }


        byte[] textCommand;
        Byte[] buffer;

        
        /** Set Alignment center **/
        byteArray.addAll(Arrays.asList(new Byte[] { (byte) 27, (byte) 97, (byte) 1 }));

        /** Begin emphasized printing **/
        byteArray.addAll(Arrays.asList(new Byte[] { (byte) 27, (byte) 69, (byte) 1 }));

        /** Company Name **/
        textCommand = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));

        /** Company Address **/
        textCommand = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));

        textCommand = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));

        textCommand = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));

        /** Company phone number **/
        textCommand = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));

        /** End emphasized printing **/
        byteArray.addAll(Arrays.asList(new Byte[] { (byte) 27, (byte) 69, (byte) 0 }));

        textCommand = "------------------------------------------------\r\n".getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));
    }

    private void generateOrderHeaderCommand(ArrayList<Byte> byteArray) {

        byte[] textCommand;
        Byte[] buffer;

        /** Set Alignment left **/
        byteArray.addAll(Arrays.asList(new Byte[] { (byte) 27, (byte) 97, (byte) 0 }));

        /** Set order date and order number **/
        byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 69, (byte) 1}));
        
        orderDateString = S2kUtility.convertDate(String.valueOf(orderSummary.getOrderDate()));

        if (orderSummary.getOrderNo() != 0) {

            textCommand = (
                    getPrintText(
                            48,
                            "Order Number: " + String.valueOf(orderSummary.getOrderNo()),
                            S2kUtility.convertDateWithFormat(orderDateString, "EEEE, MMM d, yyyy",
                            "MMM dd, yyyy"),
                            " "
                    ) + "\r\n").getBytes();

            buffer = new Byte[textCommand.length];
            StarPrinterUtility.CopyArray(textCommand, buffer);
            byteArray.addAll(Arrays.asList(buffer));

        } else {

            textCommand = (
                    getPrintText(
                            48,
                            "",
                            S2kUtility.convertDateWithFormat(orderDateString, "EEEE, MMM d, yyyy",
                            "MMM dd, yyyy"),
                            " "
                    ) + "\r\n").getBytes();

            buffer = new Byte[textCommand.length];
            StarPrinterUtility.CopyArray(textCommand, buffer);
            byteArray.addAll(Arrays.asList(buffer));
        }

        /** Set Invoice Number **/
        if(orderSummary.getInvoiceNo() != 0) {
            textCommand = ("Invoice Number: " + String.valueOf(orderSummary.getInvoiceNo()) + "\r").getBytes();
            buffer = new Byte[textCommand.length];
            StarPrinterUtility.CopyArray(textCommand, buffer);
            byteArray.addAll(Arrays.asList(buffer));
        }

        byteArray.addAll(Arrays.asList(new Byte[] { (byte) 27, (byte) 69, (byte) 1 }));
        
        /** Set Alignment left **/
        byteArray.addAll(Arrays.asList(new Byte[] { (byte) 27, (byte) 97, (byte) 0 }));

        String accountNumber = billTo.getId();
        if(!shipTo.getId().trim().equals("")) {
            accountNumber += " - " + shipTo.getId().trim();
        }

        
        /** Set account number **/
        textCommand = ("\nAccount Number: " + accountNumber.trim() + "\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));

        byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 69, (byte) 0}));
       
        /** Set shipTo name, address and city, state **/
        
        textCommand = (shipTo.getName().trim() + "\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));
        
        textCommand = (shipTo.getAddress1().trim() + "\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));

        if (!shipTo.getAddress2().trim().equals("")) {

            textCommand = (shipTo.getAddress2().trim() + "\r\n").getBytes();
            buffer = new Byte[textCommand.length];
            StarPrinterUtility.CopyArray(textCommand, buffer);
            byteArray.addAll(Arrays.asList(buffer));

        }

        if (!shipTo.getAddress3().trim().equals("")) {

            textCommand = (shipTo.getAddress3().trim() + "\r\n").getBytes();
            buffer = new Byte[textCommand.length];
            StarPrinterUtility.CopyArray(textCommand, buffer);
            byteArray.addAll(Arrays.asList(buffer));
        }    
        
        textCommand = (shipTo.getCity() + ", " + shipTo.getState() + " " + shipTo.getZip() + " "+ shipTo.getCountry() + "\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));

        /** Set Purchase Order Number **/
        if(!orderSummary.getPoNumber().trim().equals("")) {
            textCommand = ("\nPO Number: " + orderSummary.getPoNumber().trim() + "\r\n").getBytes();
            buffer = new Byte[textCommand.length];
            StarPrinterUtility.CopyArray(textCommand, buffer);
            byteArray.addAll(Arrays.asList(buffer));
        }
    }

    private void generateOrderDetailCommand(ArrayList<Byte> byteArray) {

        byte[] textCommand;
        Byte[] buffer;

        byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 69, (byte) 1}));
                
        byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 97, (byte) 0}));

        /** Set Header as Products Returned or Products Sold according to type of Order **/

        if (orderSummary.getType().trim().equalsIgnoreCase("C") || orderSummary.getType().trim().equalsIgnoreCase("Credit")) {

            if (myPreferences.isHidePricing()) {
                heading = "\u001b-\u0001" + "Products Returned              \t         Quantity\u001B-\0";
            } else {
                heading = "\u001b-\u0001" + "Products Returned              \t       Ext. Price\u001B-\0";
            }

        } else {

            if (myPreferences.isHidePricing()) {
                heading = "\u001b-\u0001" + "Products Sold              \t             Quantity\u001B-\0";
            } else {
                heading = "\u001b-\u0001" + "Products Sold              \t           Ext. Price\u001B-\0";
            }

        }

        if (orderDetailList.size() > 0) {

            textCommand = ("\n" + heading + "\r\n").getBytes();
            buffer = new Byte[textCommand.length];
            StarPrinterUtility.CopyArray(textCommand, buffer);
            byteArray.addAll(Arrays.asList(buffer));
                                
            byteArray.addAll(Arrays.asList(new Byte[] { (byte) 27, (byte) 69, (byte) 0 }));     

            for (OrderInquiryDetailObject orderDetail : orderDetailList) {

                double itemQuantity = 0;

                if (orderSummary.getStatus().equalsIgnoreCase("OB") || orderSummary.getStatus().equalsIgnoreCase("OE") || orderSummary.getStatus().equalsIgnoreCase("SI"))
                    itemQuantity = orderDetail.getQtyShip();                     
                else
                    itemQuantity = orderDetail.getQtyShip() + orderDetail.getQtyBo();

                if (!myPreferences.isHidePricing()) {

                    byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 69, (byte) 1}));
                    
                    textCommand = (orderDetail.getItemNumber().trim() + "\r\n").getBytes();
                    buffer = new Byte[textCommand.length];
                    StarPrinterUtility.CopyArray(textCommand, buffer);
                    byteArray.addAll(Arrays.asList(buffer));
                                        
                    byteArray.addAll(Arrays.asList(new Byte[] { (byte) 27, (byte) 69, (byte) 0 }));

                } else {

                    byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 69, (byte) 1}));
                    textCommand = (
                            getPrintText(
                                    heading.trim().length() - 7,
                                    orderDetail.getItemNumber().trim(),
                                    (itemQuantity + "/"  + orderDetail.getUom()),
                                    " "
                            )
                                    + "\r\n").getBytes();

                    buffer = new Byte[textCommand.length];
                    StarPrinterUtility.CopyArray(textCommand, buffer);
                    byteArray.addAll(Arrays.asList(buffer));
                                       
                    byteArray.addAll(Arrays.asList(new Byte[] { (byte) 27, (byte) 69, (byte) 0 }));
                }
                
                textCommand = (orderDetail.getDescription1().trim() + "\r\n").getBytes();
                buffer = new Byte[textCommand.length];
                StarPrinterUtility.CopyArray(textCommand, buffer);
                byteArray.addAll(Arrays.asList(buffer));

                if (!orderDetail.getDescription2().trim().equals("")) {
                    textCommand = (orderDetail.getDescription2()  + "\r\n").getBytes();
                    buffer = new Byte[textCommand.length];
                    StarPrinterUtility.CopyArray(textCommand, buffer);
                    byteArray.addAll(Arrays.asList(buffer));
                }

                if (!myPreferences.isHidePricing()) {

                    String value, sign = "", taxable = "  ";

                    if (orderDetail.getTaxable().trim().equals("Y"))
                        taxable = " T";
                    else
                        taxable = "  ";

                    if (orderSummary.getType().trim().equalsIgnoreCase("C") || orderSummary.getType().trim().equalsIgnoreCase("Credit")) {
                        sign = "-";
                    }


                    Double price = orderDetail.getPrice();
                    Double total = itemQuantity * price;

                    value = getPrintText(
                            heading.trim().length() - 7,
                            (itemQuantity + " @ " + priceFormat.format(price) + "/" + orderDetail.getUom()),
                            sign + df.format(total),
                            " "
                    )
                            + taxable;

                    textCommand = (value + "\r\n").getBytes();
                    buffer = new Byte[textCommand.length];
                    StarPrinterUtility.CopyArray(textCommand, buffer);
                    byteArray.addAll(Arrays.asList(buffer));
                }
            }

        }         

        
        textCommand = ("------------------------------------------------\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));
       
    }


    private void generateOrderSummaryCommand(ArrayList<Byte> byteArray) {

        byte[] textCommand;
        Byte[] buffer;

        byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 97, (byte) 2}));
                
        byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 69, (byte) 1}));

        /** Set details of order summary like material total, discount, total amount, handling charges **/
        if (!myPreferences.isHidePricing()) {

            String value;

            textCommand = (
                    getPrintText(
                            heading.length() - 7,
                            "Material Total",
                            ("$" + df.format(orderSummary.getMaterialTotal())),
                            " "
                    ) + "\r\n").getBytes();
            buffer = new Byte[textCommand.length];
            StarPrinterUtility.CopyArray(textCommand, buffer);
            byteArray.addAll(Arrays.asList(buffer));


            if (orderSummary.getDiscount1() != 0.0) {
                value = getPrintText(
                        heading.length() - 7,
                        "Discount1 " + orderSummary.getDiscountPct1() + "%",
                        "$" + df.format(orderSummary.getDiscount1()),
                        " "
                ) + "\r\n";
                textCommand = (value).getBytes();
                buffer = new Byte[textCommand.length];
                StarPrinterUtility.CopyArray(textCommand, buffer);
                byteArray.addAll(Arrays.asList(buffer));
            }

            if (orderSummary.getDiscount2() != 0.0) {
                value = getPrintText(
                        heading.length() - 7,
                        "Discount2 " + orderSummary.getDiscountPct2() + "%",
                        "$" + df.format(orderSummary.getDiscount2()),
                        " "
                ) + "\r\n";
                textCommand = (value).getBytes();
                buffer = new Byte[textCommand.length];
                StarPrinterUtility.CopyArray(textCommand, buffer);
                byteArray.addAll(Arrays.asList(buffer));
            }

            if (orderSummary.getDiscount3() != 0.0) {
                value = getPrintText(
                        heading.length() - 7,
                        "Discount3 " + orderSummary.getDiscountPct3() + "%",
                        "$" + df.format(orderSummary.getDiscount3()),
                        " "
                ) + "\r\n";
                textCommand = (value).getBytes();
                buffer = new Byte[textCommand.length];
                StarPrinterUtility.CopyArray(textCommand, buffer);
                byteArray.addAll(Arrays.asList(buffer));
            }

            if (orderSummary.getHandlingCharge() != 0.0) {

                textCommand = (
                        getPrintText(
                                heading.length() - 7,
                                "Handling Charge",
                                ("$" + df.format(orderSummary.getHandlingCharge())),
                                " "
                        ) + "\r\n").getBytes();
                buffer = new Byte[textCommand.length];
                StarPrinterUtility.CopyArray(textCommand, buffer);
                byteArray.addAll(Arrays.asList(buffer));

            }

            if (orderSummary.getFreight() != 0.0) {
                textCommand = (
                        getPrintText(
                                heading.length() - 7,
                                "Freight",
                                ("$" + df.format(orderSummary.getFreight())),
                                " "
                        ) + "\r\n").getBytes();
                buffer = new Byte[textCommand.length];
                StarPrinterUtility.CopyArray(textCommand, buffer);
                byteArray.addAll(Arrays.asList(buffer));
            }

            if (orderSummary.getMiscCharge() != 0.0) {
                textCommand = (
                        getPrintText(
                                heading.length() - 7,
                                "Misc Charge",
                                ("$" + df.format(orderSummary.getMiscCharge())),
                                " "
                        ) + "\r\n").getBytes();
                buffer = new Byte[textCommand.length];
                StarPrinterUtility.CopyArray(textCommand, buffer);
                byteArray.addAll(Arrays.asList(buffer));
            }

            if (orderSummary.getTax() != 0.0) {
                textCommand = (
                        getPrintText(
                                heading.length() - 7,
                                "Tax",
                                "$" + df.format(orderSummary.getTax()),
                                " "
                        ) + "\r\n").getBytes();
                buffer = new Byte[textCommand.length];
                StarPrinterUtility.CopyArray(textCommand, buffer);
                byteArray.addAll(Arrays.asList(buffer));
            }

            if (orderSummary.getOrderTotal() != 0.0) {
                textCommand = (
                        getPrintText(
                                heading.length() - 7,
                                "Order Total",
                                ("$" + df.format(orderSummary.getOrderTotal())),
                                " "
                        ) + "\r\n").getBytes();
                buffer = new Byte[textCommand.length];
                StarPrinterUtility.CopyArray(textCommand, buffer);
                byteArray.addAll(Arrays.asList(buffer));
            }                        

            /** Set Deposit Information heading **/
            byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 69, (byte) 1}));

            byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 97, (byte) 0}));

            heading = "\u001B-\u0001" + "Deposit Information               \t        Amount\u001B-\0";

            textCommand = ("\n" + heading + "\r\n").getBytes();
            buffer = new Byte[textCommand.length];
            StarPrinterUtility.CopyArray(textCommand, buffer);
            byteArray.addAll(Arrays.asList(buffer));            

            for (Deposit deposit : depositList) {

                String paymentType = deposit.getPaymentType().trim();

                String paymentDetail = "", amount;

                amount = "$" + df.format(deposit.getTenderAmt());


                if (paymentType.equalsIgnoreCase("Check")) {

                    paymentDetail = deposit.getCheckNumber().trim();

                } else if (paymentType.equalsIgnoreCase("Cash")) {

                    paymentDetail = deposit.getLast4Digits().trim();

                } else if (paymentType.equalsIgnoreCase("Credit Card")) {

                    paymentDetail = deposit.getLast4Digits().trim();
                    paymentType = "Credit";

                } else if (paymentType.equalsIgnoreCase("GiftCard")) {

                    paymentDetail = deposit.getCardNumber().trim();

                } else if (paymentType.trim().equalsIgnoreCase("")) {
                    break;
                }


                textCommand = (
                        getPrintText(
                                heading.trim().length() - 5,
                                paymentType,
                                paymentDetail,
                                amount,
                                " "
                        ) + "\r\n").getBytes();

                buffer = new Byte[textCommand.length];
                StarPrinterUtility.CopyArray(textCommand, buffer);
                byteArray.addAll(Arrays.asList(buffer));
            }
        }

        if (!orderSummary.getSignature().trim().equals(""))
            PrintBitmapImage(byteArray, orderSummary);

        byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 97, (byte) 0}));
        
        byteArray.addAll(Arrays.asList(new Byte[]{(byte) 27, (byte) 69, (byte) 0}));

        textCommand = ("\r\n" + "Thanks for your business " + "\r\n" + myPreferences.getName() + "\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));


        String time = S2kUtility.convertDateWithFormat(
                S2kUtility.getCurrentTime(),
                "EEEE, MMM d, yyyy hh:mm aaa",
                "EEEE, MMMM dd, yyyy hh:mm a"
        );

        textCommand = ("\r\n" + time + "\r\n\r\n\r\n\r\n").getBytes();
        buffer = new Byte[textCommand.length];
        StarPrinterUtility.CopyArray(textCommand, buffer);
        byteArray.addAll(Arrays.asList(buffer));
       
    }

    public static void PrintBitmapImage(ArrayList<Byte> byteArray, OrderInquirySummary orderSummary) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 4;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        byte[] decodedString = Base64.decode(orderSummary.getSignature(), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, null);
        StarBitmap starbitmap = new StarBitmap(decodedByte, false, 384);

        try {
            byteArray.addAll(Arrays.asList(new Byte[]{0x1d, 0x24, 1, 0x20}));
            byte[] data = starbitmap.getImageEscPosDataForPrinting(true, false);
            Byte[] buffer = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, buffer);
            byteArray.addAll(Arrays.asList(buffer));
        } catch (StarIOPortException e) {
        }
    }

    public static void PrintBitmapImage(ArrayList<Byte> byteArray, OrderHeader orderSummary) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inJustDecodeBounds = false;
        options.inSampleSize = 4;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        byte[] decodedString = Base64.decode(orderSummary.getSignature(), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, null);
        StarBitmap starbitmap = new StarBitmap(decodedByte, false, 384);

        try {
            byteArray.addAll(Arrays.asList(new Byte[]{0x1d, 0x24, 1, 0x20}));
            byte[] data = starbitmap.getImageEscPosDataForPrinting(true, false);
            Byte[] buffer = new Byte[data.length];
            StarPrinterUtility.CopyArray(data, buffer);
            byteArray.addAll(Arrays.asList(buffer));
        } catch (StarIOPortException e) {
        }
    }

    private static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getPrintText(int totalLength, String firstWord, String value, String delimiter) {

        String line = firstWord.trim();
        String formatted;

        int length = totalLength - firstWord.trim().length() - value.trim().length();

        for (int i = 0; i < length; i++) {
            line += delimiter;
        }

        formatted = line + value.trim();

        return formatted;
    }
    
    /**
     * Lays out three columns: the first word padded to 15 characters, then the
     * second word, then the third word padded out to totalLength.
     */
    private String getPrintText(int totalLength, String firstWord, String secondWord,
                           String thirdWord, String delimiter) {

        String line = "";
        String newLine = "";

        line = firstWord.trim();
        newLine += line + "";
        line = "";

        int spaceCount = 15 - firstWord.trim().length();

        for (int i = 0; i < spaceCount; i++) {
            line += delimiter;
        }
        newLine += line;
        line = newLine + secondWord.trim();

        newLine = line;
        line = "";

        spaceCount = totalLength - newLine.length() - thirdWord.trim().length();

        for (int i = 0; i < spaceCount; i++) {
            line += delimiter;
        }
        newLine += line + thirdWord;

        return newLine;
    }
}
