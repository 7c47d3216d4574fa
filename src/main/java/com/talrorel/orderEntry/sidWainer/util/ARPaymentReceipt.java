/*
 * Prints a payment receipt on the printer held in the static ZebraPrinterActivity.mMobilePrinter.
 * print() loads the Payment by company, customer and payment id, initializes the printer, then
 * emits four sections in a fixed order: company heading, date and customer block, one line per
 * paid open-AR item, and a summary with the signature image and a QR code. The alignment,
 * attribute and size fields are formatting state shared by the sections, and each section sets
 * only some of them and inherits the rest. Reordering the section calls changes how they print.
 * print() must run first because it creates the database, preference and payment objects the
 * sections read.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talrorel.orderEntry.sidWainer.activity.ZebraPrinterActivity;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.objects.Payment;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

public class ARPaymentReceipt {
        private Context context;
        /**
         * Shared formatting state passed to every printText call; a value set in one section stays
         * in force for later sections until overwritten, and size is only ever set to 0.
         */
        private int alignment,attribute,size;
        /**
         * Gives money exactly two decimals, e.g. 7.129 becomes "7.13" once print() sets HALF_UP;
         * it is used both for display and for the partial-payment test.
         */
        private DecimalFormat df = new DecimalFormat("0.00");
        private MobilePaymentHeaderDb paymentHeaderDb;
        private AccountDb accountDb;
        private Payment payment;
        private MyPreferences myPreferences;

        public ARPaymentReceipt(Context context)
        {
            this.context = context;
        }

        public void print(String cmp,String cust,String paymentId)
        {
            paymentHeaderDb = new MobilePaymentHeaderDb(context);
            accountDb = new AccountDb(context);
            myPreferences = new MyPreferences(context);
            // The rounding mode must be set before printPaymentDetails formats any amount, since
            // both sides of its comparison go through this formatter.
            df.setRoundingMode(RoundingMode.HALF_UP);

            paymentHeaderDb.open();
            payment = paymentHeaderDb.getPayment(cmp,cust,paymentId);
            // The payment database is closed right after the lookup; later sections read only the
            // Payment object kept in the field.
            paymentHeaderDb.close();

            ZebraPrinterActivity.mMobilePrinter.initialize();
            printCompanyInfo();
            printPaymentHeader();
            printPaymentDetails();
            printPaymentSummary();
        }

        private void printCompanyInfo()
        {
            // printPaymentHeader changes only alignment, so attribute 16 set here also applies to
            // the payment date and the account number line.
            alignment = 1;
            attribute = 16;
            size = 0;

            CompanyInfo companyInf = myPreferences.getCompanyInfo();
            // The last address line is rebuilt to end with the country. It is address2 when
            // address3 is blank, and address3 otherwise.
            if (companyInf.getAddress3().trim().equals("")) {
                companyInf.setAddress2(companyInf.getAddress2().trim() + ", " + companyInf.getCountry().trim());
            } else {
                companyInf.setAddress3(companyInf.getAddress3().trim() + ", " + companyInf.getCountry().trim());
            }

            ZebraPrinterActivity.mMobilePrinter.lineFeed(1,false);
            ZebraPrinterActivity.mMobilePrinter.printText(companyInf.getName().trim(), alignment, attribute, size, false);
            ZebraPrinterActivity.mMobilePrinter.printText(companyInf.getAddress1().trim(), alignment, attribute, size, false);
            ZebraPrinterActivity.mMobilePrinter.printText(companyInf.getAddress2().trim(), alignment, attribute, size, false);
            ZebraPrinterActivity.mMobilePrinter.printText(companyInf.getAddress3().trim(), alignment, attribute, size, false);
            ZebraPrinterActivity.mMobilePrinter.printText("Phone: " + companyInf.getPhone().trim(), alignment, attribute, size, false);

            ZebraPrinterActivity.mMobilePrinter.printText("------------------------------", alignment, attribute, size, false);

        }

        private void printPaymentHeader()
        {
            accountDb.open();
            // The account comes from S2kUtility.getAccount, not from the cust argument given to
            // print().
            Account account = S2kUtility.getAccount(context,accountDb);
            accountDb.close();

            alignment = 0;
            ZebraPrinterActivity.mMobilePrinter.printText(payment.getPaymentDate().trim(), alignment, attribute, size, false);
            ZebraPrinterActivity.mMobilePrinter.lineFeed(1,false);

            ZebraPrinterActivity.mMobilePrinter.printText("Account Number: " + account.getCustomer(),alignment,attribute,size,false);

            // Attribute 0 covers the customer name and address lines and carries into
            // printPaymentDetails until it sets its own value.
            attribute = 0;
            ZebraPrinterActivity.mMobilePrinter.printText(account.getCname(),alignment,attribute,size,false);
            ZebraPrinterActivity.mMobilePrinter.printText(account.getCaddress1(),alignment,attribute,size,false);
            // Blank second and third address lines are skipped so no empty rows print; the first
            // address line prints even when blank.
            if(!account.getCaddress2().trim().equals(""))
            {
                ZebraPrinterActivity.mMobilePrinter.printText(account.getCaddress2(),alignment,attribute,size,false);
            }

            if(!account.getCaddress3().trim().equals(""))
            {
                ZebraPrinterActivity.mMobilePrinter.printText(account.getCaddress3(),alignment,attribute,size,false);
            }

            ZebraPrinterActivity.mMobilePrinter.printText(account.getCcity() + ", " + account.getCstate() + " " + account.getCzip()+" "+account.getCcountry(),alignment,attribute,size,false);
            ZebraPrinterActivity.mMobilePrinter.lineFeed(1,false);
        }

        private void printPaymentDetails()
        {
            attribute = 20;
            ZebraPrinterActivity.mMobilePrinter.printText("Invoice Number     Amount Paid  ",alignment,attribute,size,false);

            attribute = 0;
            String pText;
            for (OpenAR openAR : payment.getOpenARList())
            {
                // " P" marks a partial payment of the invoice
                pText = " P";
                // Both amounts are compared as formatted text, so values that round to the same
                // two decimals count as paid in full, e.g. due 100.001 and current 100.00 both
                // give "100.00" and the line ends in two spaces.
                if (df.format(openAR.getDueAmount()).trim().equals(df.format(openAR.getCurrentAmount()).trim()))
                {
                    pText = "  ";
                }
                // Worked example: invoice "1234" and "$50.00" give 30 - 4 - 6 = 20 padding spaces,
                // then the two-character flag, for a 32-character line.
                pText = getPrintText(30,openAR.getInv(),"$" + df.format(openAR.getCurrentAmount())," ")+pText;

                ZebraPrinterActivity.mMobilePrinter.printText(pText,alignment,attribute,size,false);
            }

            attribute = 16;
            // With both texts empty the padding count is the full length, giving a rule of 32
            // dashes to match the item lines.
            ZebraPrinterActivity.mMobilePrinter.printText(getPrintText(32,"","","-"),alignment,attribute,size,false);
        }

        private void printPaymentSummary()
        {
            alignment = 2;
            attribute = 16;
            // The total is printed as stored, not passed through the two-decimal formatter.
            ZebraPrinterActivity.mMobilePrinter.printText("Total Payment $"+payment.getPaymentTotal(),alignment,attribute,size,false);
            ZebraPrinterActivity.mMobilePrinter.lineFeed(1,false);

            ZebraPrinterActivity.mMobilePrinter.printText("Paid using " +payment.getPaymentType(),alignment,attribute,size,false);
            // The check number line is printed only when it is non-blank.
            if(!payment.getCheckNumber().trim().equals(""))
            {
                ZebraPrinterActivity.mMobilePrinter.printText(payment.getCheckNumber(),alignment,attribute,size,false);
            }
            ZebraPrinterActivity.mMobilePrinter.lineFeed(1,false);

            alignment = 1;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // inSampleSize 4 makes BitmapFactory decode at a quarter of the width and height, and
            // RGB_565 uses two bytes per pixel with no alpha.
            opts.inSampleSize = 4;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            byte [] decodedBytes = Base64.decode(payment.getSignature(), Base64.DEFAULT);
            // decodeByteArray returns null when the decoded bytes are not a readable image.
            Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, opts);

            ZebraPrinterActivity.mMobilePrinter.printBitmap(bmp,alignment,200,88,false);

            ZebraPrinterActivity.mMobilePrinter.lineFeed(1,false);
            ZebraPrinterActivity.mMobilePrinter.printText("Thanks for your business",alignment,attribute,size,false);
            ZebraPrinterActivity.mMobilePrinter.printText(myPreferences.getName(),alignment,attribute,size,false);
            // The three values are joined with no separator before hashing, so the QR code carries
            // a 32-character hex digest rather than the values themselves.
            String hash = md5(payment.getUserId().trim() + payment.getPaymentDate().trim() + payment.getPaymentTotal().trim());
            ZebraPrinterActivity.mMobilePrinter.printQrCode(hash,alignment,49,size,false);
            ZebraPrinterActivity.mMobilePrinter.lineFeed(3,false);
        }

        /**
         * Joins a left and a right text with characterSeparator repeated so the result totals
         * length characters; when the two trimmed texts together reach or exceed length, the loop
         * does not run and they are joined directly, so the line can be longer than length.
         */
        private String getPrintText(int length,String string1,String string2,String characterSeparator)
        {
            String returnValue = string1.trim();
            int textLength = length - string1.trim().length() - string2.trim().length();

            for(int i = 0; i < textLength; i++)
            {
                returnValue = returnValue+characterSeparator;
            }
            returnValue = returnValue + string2.trim();

            return returnValue;
        }

        private static String md5(String in) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
                digest.update(in.getBytes());
                byte[] bytes = digest.digest();
                int len = bytes.length;
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < len; i++) {
                    // Masking with 0xFF turns a signed byte into 0 to 255, so -1 prints "ff" and
                    // 10 prints "0a"; the 16 digest bytes give 32 hex characters.
                    sb.append(String.format("%02x", bytes[i] & 0xFF));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // Reached only when MD5 is unavailable, in which case the empty string goes into the
            // QR code.
            return "";
        }
}
