package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.ItemPrice;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

//*******************************************************************************************************
// This is the utility class for using the Star Micronics SM-T series printers for printing the order guide
//*******************************************************************************************************
public class StarMobileOrderGuideList {

    private Context context;

    private boolean useLogo;
    private MyPreferences myPreferences;
    private String modelName;
    private String dividerString;

    private DecimalFormat df = new DecimalFormat("0.00");
    private boolean printPrice = false;
    private Account myAccount;
    private DecimalFormat priceFormat;

    //___________________
    // Primary Functions
    //___________________
    public StarMobileOrderGuideList(Context context, boolean printPrice) {

        //Declare and initialize constants
        this.context = context;
        priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
        useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True");

        //Set UP
        df.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);

        //Initialize the Preferences
        myPreferences = new MyPreferences(context);

        //Update printPrice based on preference
        this.printPrice = printPrice;
        if (myPreferences.isHidePricing()) this.printPrice = false;

        //Get model name
        modelName = myPreferences.getMobilePrinterModelName();
        if (modelName.trim().startsWith("SM-T30")) {
            dividerString = "------------------------------------------------\r\n";
        } else if (modelName.trim().startsWith("SM-T40")) {
            dividerString = "---------------------------------------------------------------------\r\n";
        }
    }
    public ArrayList<Byte> generatePrintCommand() {
        //Declare local variables
        ArrayList<Byte> commands = new ArrayList<>();
        ArrayList<OrderDetail> details = new ArrayList<>();
        Cursor c;
        OrderDetail oDetail;

        String sItemId;

        // Initlaize class variables
        //----------------------------//
        myPreferences = new MyPreferences(context);
        // Initialize Account Db
        AccountDb accountDb = new AccountDb(context);
        accountDb.open();

        // Initialize Account
        myAccount = S2kUtility.getAccount(context, accountDb);
        accountDb.close();

        ProductDb pDb = new ProductDb(context);
        pDb.open();
        pDb.attachDatabase();
        c = pDb.getItems(myAccount, "ORDERGUIDE", "", true, myPreferences.isGroupItems(), "", false, false);
        if (c.moveToFirst()) do {
            //Get the pricebook description, if this is not blank then we do
            //not need to print catalog/inventory items not in order guide price book.
            oDetail = new OrderDetail();
            oDetail.setpBookDesc(c.getString(c.getColumnIndexOrThrow("priceBookDesc")));
            if (oDetail.getpBookDesc().trim().equals("")) {
                //We add to the list to print
                sItemId = c.getString(c.getColumnIndexOrThrow("_id"));
                oDetail = pDb.getItem(myAccount, sItemId);
                details.add(oDetail);
            }
        } while (c.moveToNext());
        c.close();
        pDb.close();
        if(modelName.trim().startsWith("SM-T30")) {
            generateCompanyInfoCommand(commands);

            //generate print commands for account info
            generateAccountInfoCommand(commands);

            //Generate print commands for the order guide
            generateOrderGuideListCommand(commands, details);
        } else if (modelName.trim().startsWith("SM-T40")){
            if(useLogo) {
                  StarPrinterUtility.generateStartMobileLogoImageCommand(commands, context, R.drawable.dietz_watson_logo);
            }

            //generate print commands for account info
            generateAccountInfoCommand(commands);

            //Generate print commands for the order guide
            generateOrderGuideListCommandSM400(commands, details);

            //Print Thank You message
            generateThankYouMessage(commands);
        }


        return commands;

    }

    private void generateCompanyInfoCommand(ArrayList<Byte> commands) {
        //Declare local variabels
        byte[] byteValues;
        Byte[] bytes;
        String sLine;


        //Get Company info
        CompanyInfo companyInfo;
        companyInfo = myPreferences.getCompanyInfo();
        if (companyInfo.getAddress3().trim().equals("")) {
            companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
        } else {
            companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());
        }

        // Command: Align Center
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0x01}));

        // Command: Activated Emphasize Print
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));

        //Print Company name
        sLine = "\n" + companyInfo.getName().trim() + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

        //Print Address Line1
        sLine = companyInfo.getAddress1().trim() + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

        //Print Address Line2
        sLine = companyInfo.getAddress2().trim() + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

        //Print Address Line3
        sLine = companyInfo.getAddress3().trim() + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

        //Print Phone Number
        sLine = "Phone: " + companyInfo.getPhone().trim() + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

        //Deactivate emphasized print
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x00}));



        //print dashedLine
        byteValues = dividerString.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));
    }

    private void generateAccountInfoCommand(ArrayList<Byte> commands) {
        //Declare local variables
        byte[] byteValues;
        Byte[] bytes;
        String sLine;

        sLine = S2kUtility.getCurrentTime().trim() + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);

        // Command: Align left
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0x00}));

        // Command: Activated Emphasize Print
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));

        //Print Date/Time
        commands.addAll(Arrays.asList(bytes));

        //Print Account Number
        sLine = myAccount.getCustomer();
        if (!myAccount.getShipto().trim().equals("")) {
            sLine = sLine + " - " + myAccount.getShipto().trim();
        }
        sLine = "\nAccount Number: " + sLine.trim() + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

        // Command: Deactivated Emphasize Print
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x00}));

        //Print Account Info
        sLine = myAccount.getSname().trim() + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

        sLine = myAccount.getSaddress1().trim() + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

        if (!myAccount.getSaddress2().trim().equals("")) {
            sLine = myAccount.getSaddress2().trim() + "\r\n";
            byteValues = sLine.getBytes();
            StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
            commands.addAll(Arrays.asList(bytes));
        }

        if (!myAccount.getSaddress3().trim().equals("")) {
            sLine = myAccount.getSaddress3().trim() + "\r\n";
            byteValues = sLine.getBytes();
            StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
            commands.addAll(Arrays.asList(bytes));
        }

        sLine = myAccount.getScity().trim() + ", " +
                myAccount.getSstate().trim() + " " +
                myAccount.getSzip().trim() + " " +
                myAccount.getScountry().trim() + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

    }

    private void generateOrderGuideListCommandSM400(ArrayList<Byte> commands, ArrayList<OrderDetail> details) {
        //Declare local variables
        byte[] byteValues;
        Byte[] bytes;
        String sLine;
        int iPos;

        String sQuantity;
        String sPrice;

        // Command: Align left
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0x00}));

        // Command: Activated Emphasize Print
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));
        String sPriceDisp = "";
        String sHeaderDesc;
        if (printPrice) {
            sHeaderDesc = "\u001b-\u0001Quantity   Products   Description                               \tPrice\u001b-\0";
        } else {
            sHeaderDesc = "\u001b-\u0001Products       Description                                       \t    \u001b-\0";
        }
        //Print the heading
        sLine = "\n" + sHeaderDesc + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

        //Print items in order detail
        //--------------------------------------------------------//
        iPos = 0;
        for (OrderDetail oDetail : details) {
            iPos++;
            //Limit the print to 20 lines
            if (iPos > 20) break;

            // Getting quantity
            String sQtyDisp = "________";
            sQtyDisp = getPrintText(12, sQtyDisp, "", " ");

            // Getting product number
            String sProductNumber = "";
            if (!oDetail.getCustomerItem().trim().equals("")) {
                //Use the Distributor Product Number
                sProductNumber = oDetail.getCustomerItem().trim();
            } else {
                //User the Item Number
                sProductNumber = oDetail.getItemNumber().trim();
            }
            sProductNumber = getPrintText(12, sProductNumber, "", " ");


            // Getting description
            String sItemDesc = "";
            sItemDesc = oDetail.getDesc1().trim();

            sItemDesc = getPrintText(34, sItemDesc, "", " ");

             // Getting price text
            if (printPrice) {
                //Get Quantity
                sQuantity = oDetail.getQuantity().trim();
                if (sQuantity.equals("")) sQuantity = "1";
                if (sQuantity.equals("0")) sQuantity = "1";

                //Get Price
                ItemPrice itemPrice;
                ProductDb productDb;
                productDb = new ProductDb(context);
                productDb.open();
                productDb.attachDatabase();
                itemPrice = productDb.getPrice(myAccount, oDetail, sQuantity, myPreferences.getCompanyInfo().isPriceByLoc());
                productDb.close();

                // Assign Price Details
                oDetail.setPrice(itemPrice.getPrice());
                oDetail.setUnitPrice(itemPrice.getUnitPrice());

                sPriceDisp = "";

                if (oDetail.isOverridePriceFlag()) {
                    if (!oDetail.getWeightType().trim().equals("")) {
                        double d_overridePrice = oDetail.getOverridePrice() / oDetail.getStdWeight();
                        sPriceDisp = priceFormat.format(d_overridePrice) + "/" + oDetail.getStdUom();
                    } else {
                        double d_overridePrice = oDetail.getOverridePrice();
                        sPriceDisp = priceFormat.format(d_overridePrice) + "/" + oDetail.getUom();
                    }
                } else {
                    double dPrice = oDetail.getPrice();
                    //Roundoff the price
                    if (!oDetail.getWeightType().trim().equals("")) {
                        sPrice = priceFormat.format(oDetail.getUnitPrice());
                        sPriceDisp = sPrice + "/" + oDetail.getStdUom();
                    } else {
                        sPrice = priceFormat.format(oDetail.getPrice());
                        sPriceDisp = sPrice + "/" + oDetail.getUom();
                    }
                }
                sPriceDisp = getPrintText(15, "", sPriceDisp, " ");
             }

        else {
                sPriceDisp = getPrintText(9, "", "", " ");
            }

            //Print the item
            sLine = "";
            sLine = sQtyDisp + sProductNumber + sItemDesc + sPriceDisp;
            sLine = sLine + "\r\n";
            byteValues = sLine.getBytes();
            StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);


            // Command: Activated Emphasize Print
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));
            commands.addAll(Arrays.asList(bytes));


        }
    }

    private void generateOrderGuideListCommand(ArrayList<Byte> commands, ArrayList<OrderDetail> details) {
        //Declare local variables
        byte[] byteValues;
        Byte[] bytes;
        String sLine;

        String sQuantity;

        // Command: Align left
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0x00}));

        // Command: Activated Emphasize Print
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));

        String sHeaderDesc;
        if (printPrice) {
            sHeaderDesc = "\u001b-\u0001Products           Price                Quantity\u001b-\0";
        } else {
            sHeaderDesc = "\u001b-\u0001Products               \t                 Quantity\u001b-\0";
        }
        //Print the heading
        sLine = "\n" + sHeaderDesc + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

        //Print items in order detail
        //--------------------------------------------------------//
        for (OrderDetail oDetail : details) {

            //Define Header
            if (printPrice) {
                // Getting item number
                String sItemNumber = "";
                sItemNumber = oDetail.getItemNumber().trim();

                // Getting price text
                String sPriceDisp = "";

                //Get Quantity
                sQuantity = oDetail.getQuantity().trim();
                if (sQuantity.equals("")) sQuantity = "1";
                if (sQuantity.equals("0")) sQuantity = "1";

                //Get Price
                ItemPrice itemPrice;
                ProductDb productDb;
                productDb = new ProductDb(context);
                productDb.open();
                productDb.attachDatabase();
                itemPrice = productDb.getPrice(myAccount, oDetail, sQuantity, myPreferences.getCompanyInfo().isPriceByLoc());
                productDb.close();

                // Assign Price Details
                oDetail.setPrice(itemPrice.getPrice());
                double d;
                if (oDetail.isOverridePriceFlag()) {
                    d = oDetail.getOverridePrice();

                } else {
                    d = oDetail.getPrice();

                }

                sPriceDisp = "    $" + df.format(d);
                sPriceDisp = sPriceDisp + "/" + oDetail.getUom();

                //Print the item name
                sLine = "";
                sLine = getPrintText(22 + sPriceDisp.length(), sItemNumber, sPriceDisp, " ");
                sLine = sLine + "\r\n";
                byteValues = sLine.getBytes();
                StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));
                commands.addAll(Arrays.asList(bytes));
            } else {
                //Print the item name
                sLine = oDetail.getItemNumber().trim() + "\r\n";
                byteValues = sLine.getBytes();
                StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
                commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x01}));
                commands.addAll(Arrays.asList(bytes));
            }

            // Command: Deactivated Emphasize Print
            commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x45, 0x00}));

            //Print item description
            if (!oDetail.getDesc2().trim().isEmpty()) {
                sLine = oDetail.getDesc1().trim() + "\r\n";
                byteValues = sLine.getBytes();
                StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
                commands.addAll(Arrays.asList(bytes));

                sLine = getPrintText(sHeaderDesc.length(), oDetail.getDesc2().trim(), "", " ");
                sLine = "\u001b-\u0001" + sLine + "\u001b-\0" + "\r\n";
                byteValues = sLine.getBytes();
                StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
                commands.addAll(Arrays.asList(bytes));

            } else {
                sLine = getPrintText(sHeaderDesc.length(), oDetail.getDesc1().trim(), "", " ");
                sLine = "\u001b-\u0001" + sLine + "\u001b-\0" + "\r\n";

                byteValues = sLine.getBytes();
                StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
                commands.addAll(Arrays.asList(bytes));
            }

        }

        //Print Thank you
        sLine = "\r\n" +
                "\r\n" +
                "\r\n" + "Thank you for your business" + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        // Command: AlignCenter
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0x01}));
        commands.addAll(Arrays.asList(bytes));

        //Distributor Name
        sLine = myPreferences.getName() + "\r\n" +
                "\r\n" +
                "\r\n" +
                "\r\n" +
                "\r\n" +
                "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));
    }

    public void generateThankYouMessage(ArrayList<Byte> commands) {

        String sLine;
        byte[] byteValues;
        Byte[] bytes;


        sLine = "\r\n" +
                "\r\n" +
                "\r\n" + "Thank you for your business" + "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);

        // Command: AlignCenter
        commands.addAll(Arrays.asList(new Byte[]{0x1b, 0x61, 0x01}));
        commands.addAll(Arrays.asList(bytes));

        //Distributor Name
        sLine = myPreferences.getName() + "\r\n" +
                "\r\n" +
                "\r\n" +
                "\r\n" +
                "\r\n" +
                "\r\n";
        byteValues = sLine.getBytes();
        StarPrinterUtility.CopyArray(byteValues, bytes = new Byte[byteValues.length]);
        commands.addAll(Arrays.asList(bytes));

    }


    //___________________
    // Helper Functions
    //___________________
    private String getPrintText(int iTotalLen, String sDesc1, String sDesc2, String space) {
        String str;

        str = sDesc1.trim();

        // Padding is computed from the untrimmed lengths
        int iCount = iTotalLen - sDesc1.length() - sDesc2.length();
        for (int i = 1; i < iCount; i++) {
            str = str + space;
        }
        str = str + sDesc2.trim();
        return str;
    }


}
