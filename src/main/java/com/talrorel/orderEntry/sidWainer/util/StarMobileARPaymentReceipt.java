package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.starmicronics.stario.StarIOPortException;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.StarBitmap;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.objects.Payment;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobileARPaymentReceipt {

    private Payment payment;


    private AccountDb accountDb;
    private MobilePaymentHeaderDb paymentHeaderDb;
    private Context context;
    private boolean useLogo;

    private DecimalFormat df = new DecimalFormat("0.00");

    private String heading = "";
    private String modelName = "";
    private String dividerString = "";

    private MyPreferences myPreferences;


    public StarMobileARPaymentReceipt(Context context) {
        this.context = context;

        myPreferences = new MyPreferences(context);

        modelName = myPreferences.getMobilePrinterModelName();
        this.useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True");

        if (modelName.trim().startsWith("SM-T30")) {

            dividerString = "------------------------------------------------";

        } else if (modelName.trim().startsWith("SM-T40")) {

            dividerString = "---------------------------------------------------------------------";

        }

    }


    public ArrayList<Byte> generatePrintCommand(String company, String customer, String batchId) {

        ArrayList<Byte> printCmd = new ArrayList<>();

        // Open Databases

        paymentHeaderDb = new MobilePaymentHeaderDb(context);

        accountDb = new AccountDb(context);
        df.setRoundingMode(RoundingMode.HALF_UP);



        paymentHeaderDb.open();
        payment = paymentHeaderDb.getPayment(company, customer, batchId);
        paymentHeaderDb.close();


        if (modelName.trim().startsWith("SM-T30")) {

            // Printing Logo

            if (useLogo) {
                StarPrinterUtility.generateStartMobileLogoImageCommand(printCmd, context, R.drawable.s2kmobile_logo);
            }

            generateCompanyInfoCommand(printCmd);

            generatePaymentHeaderCommand(printCmd);

            generatePaymentDetailCommand(printCmd);

            generatePaymentSummaryCommand(printCmd);

        } else if (modelName.trim().startsWith("SM-T40")) {

            // Printing Logo

            if (useLogo) {
                StarPrinterUtility.generateStartMobileLogoImageCommand(printCmd, context, R.drawable.dietz_watson_logo);
            }

            generatePaymentHeaderCommandSM400(printCmd);

            generatePaymentDetailCommandSM400(printCmd);

            generatePaymentSummaryCommandSM400(printCmd);

        }


        return printCmd;
    }


    private void generateCompanyInfoCommand(ArrayList<Byte> printCmd) {
        byte[] cmd;
        Byte[] cmd2;


        CompanyInfo companyInfo = myPreferences.getCompanyInfo();

        if (companyInfo.getAddress3().trim().equals("")) {
            companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
        } else {
            companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());
        }

        // Set to center align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x01)}));


        // Bold on
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)}));


        cmd = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        cmd = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        cmd = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        cmd = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        cmd = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        // Bold off
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)}));

        cmd = ("------------------------------------------------\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

    }


    private void generatePaymentHeaderCommandSM400(ArrayList<Byte> printCmd) {
        byte[] cmd;
        Byte[] cmd2;

        // Account info

        accountDb.open();

        Account account = S2kUtility.getAccount(context, accountDb);
        accountDb.close();


        // Set to left align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x00)}));

        // Bold on
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)}));

        cmd = (payment.getPaymentDate().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        // Set to left align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x00)}));

        cmd = ("Account Number: " + account.getCustomer().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        // Bold off
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)}));

        cmd = (account.getCname().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        cmd = (account.getCaddress1().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        if (!account.getCaddress2().trim().equals("")) {
            cmd = (account.getCaddress2().trim() + "\r\n").getBytes();
            cmd2 = new Byte[cmd.length];
            StarPrinterUtility.CopyArray(cmd, cmd2);
            printCmd.addAll(Arrays.asList(cmd2));
        }

        if (!account.getCaddress3().trim().equals("")) {
            cmd = (account.getCaddress3().trim() + "\r\n").getBytes();
            cmd2 = new Byte[cmd.length];
            StarPrinterUtility.CopyArray(cmd, cmd2);
            printCmd.addAll(Arrays.asList(cmd2));
        }

        cmd = (account.getCcity().trim() + ", " + account.getCstate() + " " + account.getCzip() + " "
                + account.getCcountry() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

    }


    private void generatePaymentHeaderCommand(ArrayList<Byte> printCmd) {
        byte[] cmd;
        Byte[] cmd2;

        // Account info

        accountDb.open();
        Account account = S2kUtility.getAccount(context, accountDb);
        accountDb.close();


        // Set to center align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x01)}));

        // Bold on
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)}));

        cmd = (payment.getPaymentDate().trim() + "\r\n\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));


        // Set to left align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x00)}));

        cmd = ("Account Number: " + account.getCustomer().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        // Bold off
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)}));

        cmd = (account.getCname().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        cmd = (account.getCaddress1().trim() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

        if (!account.getCaddress2().trim().equals("")) {
            cmd = (account.getCaddress2().trim() + "\r\n").getBytes();
            cmd2 = new Byte[cmd.length];
            StarPrinterUtility.CopyArray(cmd, cmd2);
            printCmd.addAll(Arrays.asList(cmd2));
        }

        if (!account.getCaddress3().trim().equals("")) {
            cmd = (account.getCaddress3().trim() + "\r\n").getBytes();
            cmd2 = new Byte[cmd.length];
            StarPrinterUtility.CopyArray(cmd, cmd2);
            printCmd.addAll(Arrays.asList(cmd2));
        }

        cmd = (account.getCcity().trim() + ", " + account.getCstate() + " " + account.getCzip() + " "
                + account.getCcountry() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

    }


    private void generatePaymentDetailCommandSM400(ArrayList<Byte> printCmd) {
        byte[] cmd;
        Byte[] cmd2;

        // Payment detail text

        // Bold on
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)}));

        // Set to left align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x00)}));

        heading = "\u001b-\u0001Invoice Number     Invoice Amount       Due Amount   \t     Paid Amount\u001b-\0";
        cmd = ("\n" + heading + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));


        ArrayList<OpenAR> openARs = payment.getOpenARList();

        double paidTotal = 0;

        double paidAmount = 0;

        if (!payment.getPaymentTotal().trim().isEmpty()) {
            paidAmount = Double.valueOf(payment.getPaymentTotal());
        }

        for (OpenAR openAR : openARs) {

            paidTotal = paidTotal + openAR.getCurrentAmount();

            String openARDesc = getPrintText(15, openAR.getInv().trim(), "", " ");

            String invoiceAmountText = getPrintText(18, "", "$" + df.format(openAR.getInvAmt()), " ");

            String dueAmountText = getPrintText(17, "", "$" + df.format(openAR.getDueAmount()), " ");

            // "P" marks a partial payment of the due amount
            String paidTag = df.format(openAR.getDueAmount()).trim().equals(df.format(openAR.getCurrentAmount()).trim()) ? " " : "P";

            String paidAmountText = getPrintText(19, "", "$" + df.format(openAR.getCurrentAmount()) + paidTag, " ");

            cmd = (openARDesc + invoiceAmountText + dueAmountText + paidAmountText + "\r\n").getBytes();
            cmd2 = new Byte[cmd.length];
            StarPrinterUtility.CopyArray(cmd, cmd2);
            printCmd.addAll(Arrays.asList(cmd2));

        }

        if (paidTotal < paidAmount) {

            String info = getPrintText(dividerString.length() - 1, "Over Payment", "$" + df.format(paidAmount - paidTotal), " ");
            cmd = (info + "\r\n").getBytes();
            cmd2 = new Byte[cmd.length];
            StarPrinterUtility.CopyArray(cmd, cmd2);
            printCmd.addAll(Arrays.asList(cmd2));
        }

        cmd = (dividerString).getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));


    }


    private void generatePaymentDetailCommand(ArrayList<Byte> printCmd) {

        byte[] cmd;
        Byte[] cmd2;

        // Payment detail text

        // Bold on
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)}));

        // Set to left align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x00)}));

        heading = "\u001b-\u0001Invoice Number      Due Amount      \t Paid Amount\u001b-\0";
        cmd = ("\n" + heading + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));


        ArrayList<OpenAR> openARs = payment.getOpenARList();

        double paidTotal = 0;

        double paymentTotal = 0;

        if (!payment.getPaymentTotal().trim().isEmpty()) {
            paymentTotal = Double.valueOf(payment.getPaymentTotal());
        }

        for (OpenAR openAR : openARs) {

            paidTotal = paidTotal + openAR.getCurrentAmount();

            String openARDesc = getPrintText(15, openAR.getInv(), "", " ");

            String dueAmountText = getPrintText(15, "", "$" + df.format(openAR.getDueAmount()), " ");

            // "P" marks a partial payment of the due amount
            String paidTag = df.format(openAR.getDueAmount()).trim().equals(df.format(openAR.getCurrentAmount()).trim()) ? " " : "P";

            String paidAmountText = getPrintText(18, "", "$" + df.format(openAR.getCurrentAmount()) + paidTag, " ");

            cmd = (openARDesc + dueAmountText + paidAmountText + "\r\n").getBytes();
            cmd2 = new Byte[cmd.length];
            StarPrinterUtility.CopyArray(cmd, cmd2);
            printCmd.addAll(Arrays.asList(cmd2));

        }

        if (paidTotal < paymentTotal) {

            String info = getPrintText(dividerString.length() - 1, "Over Payment", "$" + df.format(paymentTotal - paidTotal) + " ", " ");
            cmd = (info + "\r\n").getBytes();
            cmd2 = new Byte[cmd.length];
            StarPrinterUtility.CopyArray(cmd, cmd2);
            printCmd.addAll(Arrays.asList(cmd2));
        }

        cmd = ("------------------------------------------------\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

    }


    private void generatePaymentSummaryCommandSM400(ArrayList<Byte> printCmd) {
        byte[] cmd;
        Byte[] cmd2;


        // Set to right align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x02)}));

        // Bold on
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)}));

        cmd = ("Total Payment $" + payment.getPaymentTotal() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));


        cmd = ("\nPaid using " + payment.getPaymentType() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));


        if (!payment.getCheckNumber().trim().equals("")) {
            cmd = (payment.getCheckNumber() + "\r\n").getBytes();
            cmd2 = new Byte[cmd.length];
            StarPrinterUtility.CopyArray(cmd, cmd2);
            printCmd.addAll(Arrays.asList(cmd2));
        }

        // Bold off
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)}));


        // Set to center align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x01)}));

        if (!payment.getSignature().trim().equals("")) {

            PrintBitmapImage(printCmd, payment);

        }


        // Bold off
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)}));


        // Set to left align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x00)}));

        cmd = ("Thanks for your business \r\n" + myPreferences.getName() + "\r\n\r\n\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

    }


    private void generatePaymentSummaryCommand(ArrayList<Byte> printCmd) {
        byte[] cmd;
        Byte[] cmd2;


        // Set to right align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x02)}));

        // Bold on
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)}));

        cmd = ("Total Payment $" + payment.getPaymentTotal() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));


        cmd = ("\nPaid using " + payment.getPaymentType() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));


        if (!payment.getCheckNumber().trim().equals("")) {
            cmd = (payment.getCheckNumber() + "\r\n").getBytes();
            cmd2 = new Byte[cmd.length];
            StarPrinterUtility.CopyArray(cmd, cmd2);
            printCmd.addAll(Arrays.asList(cmd2));
        }

        // Bold off
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)}));


        // Set to center align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x01)}));

        if (!payment.getSignature().trim().equals("")) {

            PrintBitmapImage(printCmd, payment);

        }

        // Bold off
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)}));

        // Set to left align
        printCmd.addAll(Arrays.asList(new Byte[]{Byte.valueOf((byte) 0x1b),
                Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x00)}));

        cmd = ("Thanks for your business \r\n" + myPreferences.getName() + "\r\n").getBytes();
        cmd2 = new Byte[cmd.length];
        StarPrinterUtility.CopyArray(cmd, cmd2);
        printCmd.addAll(Arrays.asList(cmd2));

    }


    public static void PrintBitmapImage(ArrayList<Byte> printCmd, Payment payment) {


        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inMutable = true;       // for creating mutable bitmap
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 4;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;

        byte[] decodedString = Base64.decode(payment.getSignature(), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, null);


        StarBitmap starbitmap = new StarBitmap(decodedByte,
                false,
                384);


        try {
            byte[] imageData = starbitmap.getImageEscPosDataForPrinting(true, false);

            Byte[] imageBytes = new Byte[imageData.length];

            StarPrinterUtility.CopyArray(imageData, imageBytes);

            printCmd.addAll(Arrays.asList(imageBytes));

        } catch (StarIOPortException e) {
        }
    }


    private String getPrintText(int textLength, String description, String rightText, String fill) {

        String output = description.trim();

        int count = textLength - (description.trim().length());
        count = count - (rightText.trim().length());

        for (int i = 0; i < count; i++) {
            output += fill;
        }
        return output + rightText.trim();
    }


    private static String md5(String input) {
        try {

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] digested = digest.digest();
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < digested.length; i++) {

                sb.append(Integer.toHexString(0xff & digested[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }


}
