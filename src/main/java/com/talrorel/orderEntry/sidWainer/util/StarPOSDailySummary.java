package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.DailyOrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;
import com.talrorel.orderEntry.sidWainer.objects.Payment;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarPOSDailySummary {
    // Star printer command sequences
    private static final Byte[] s_ESC_ALIGN_LEFT = {(byte) 27, (byte) 29, (byte) 97, (byte) 0};
    private static final Byte[] s_ESC_ALIGN_CENTER = {(byte) 27, (byte) 29, (byte) 97, (byte) 1};
    private static final Byte[] s_ESC_ALIGN_RIGHT = {(byte) 27, (byte) 29, (byte) 97, (byte) 2};
    private static final Byte[] s_ESC_FONT_EMPHASIZED = {(byte) 27, (byte) 69};
    private static final Byte[] s_ESC_FONT_DEFAULT = {(byte) 27, (byte) 70};

    private Context context;
    private DecimalFormat priceFormat;
    private DecimalFormat df = new DecimalFormat("0.00");
    private MyPreferences myPreferences;
    private DailyOrderSummaryDb dailyOrderSummaryDb;
    private OrderHeaderDb orderHeaderDb;
    private boolean allowOffLine;
    private boolean allowGiftCard;

    public StarPOSDailySummary(Context context) {
        this.context = context;
        priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
        df.setRoundingMode(RoundingMode.HALF_UP);
        priceFormat.setRoundingMode(RoundingMode.HALF_UP);
        allowOffLine = this.context.getResources().getString(R.string.OfflinePayment).equalsIgnoreCase("True");
        allowGiftCard = this.context.getResources().getString(R.string.giftCardPayment).equalsIgnoreCase("True");
    }

    public ArrayList<Byte> generatePrintCommand(String selectedDate) {
        ArrayList<Byte> printCommane = new ArrayList<>();
        this.myPreferences = new MyPreferences(this.context);
        this.dailyOrderSummaryDb = new DailyOrderSummaryDb(this.context);
        this.orderHeaderDb = new OrderHeaderDb(this.context);

        //get daily summary info
        this.dailyOrderSummaryDb.open();
        DailyOrderSummary dailyOrderSummary = dailyOrderSummaryDb.getDailySummaryForDate(selectedDate);
        this.dailyOrderSummaryDb.close();

        //get order info
        this.orderHeaderDb.open();
        ArrayList<OrderHeader> orderHeaderArrayList = this.orderHeaderDb.getOrderHeaderForDate(selectedDate, this.myPreferences.getUserId(), this.myPreferences.getDaysKeepHistory());
        ArrayList<Account> accountArrayList = getUnVisitedCustomer(orderHeaderArrayList);
        this.orderHeaderDb.close();

        generateCompanyInfoCommand(printCommane);
        generateDailySummaryAdditionalInfoCommand(printCommane, dailyOrderSummary);
        generateDailySummaryPaymentInfo(printCommane, dailyOrderSummary);
        generateDailySummaryDetail(printCommane, orderHeaderArrayList, dailyOrderSummary.getDate());
        generatUnvisistedAccountInfo(printCommane, accountArrayList);
        StarPrinterUtility.cutPaper(printCommane, this.myPreferences);
        return printCommane;
    }

    private void generateCompanyInfoCommand(ArrayList<Byte> printCommand) {
        CompanyInfo companyInfo = this.myPreferences.getCompanyInfo();
        String address;
        if (companyInfo.getAddress3().trim().equals("")) {
            address = companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim();
            companyInfo.setAddress2(address);
        } else {
            address = companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim();
            companyInfo.setAddress3(address);
        }

        //center and bold
        printCommand.addAll(Arrays.asList(s_ESC_ALIGN_CENTER));
        printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));

        String compName = "\n" + companyInfo.getName().trim() + "\r\n";
        byte[] tempByte = compName.getBytes();
        Byte[] companyName = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, companyName);
        printCommand.addAll(Arrays.asList(companyName));

        String companyAddress1 = companyInfo.getAddress1().trim() + "\r\n";
        tempByte = companyAddress1.getBytes();
        Byte[] addr1 = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, addr1);
        printCommand.addAll(Arrays.asList(addr1));

        String companyAddress2 = companyInfo.getAddress2().trim() + "\r\n";
        tempByte = companyAddress2.getBytes();
        Byte[] addr2 = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, addr2);
        printCommand.addAll(Arrays.asList(addr2));

        String companyAddress3 = companyInfo.getAddress3().trim() + "\r\n";
        tempByte = companyAddress3.getBytes();
        Byte[] addr3 = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, addr3);
        printCommand.addAll(Arrays.asList(addr3));

        String phone = "Phone: " + companyInfo.getPhone().trim() + "\r\n";
        tempByte = phone.getBytes();
        Byte[] comPhone = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, comPhone);
        printCommand.addAll(Arrays.asList(comPhone));

        printCommand.addAll(Arrays.asList(s_ESC_FONT_DEFAULT));

        String printLine = "------------------------------------------------\r\n";
        tempByte = printLine.getBytes();
        Byte[] line = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, line);
        printCommand.addAll(Arrays.asList(line));

    }

    private void generateDailySummaryAdditionalInfoCommand(ArrayList<Byte> printCommand, DailyOrderSummary dailyOrderSummary) {
        printCommand.addAll(Arrays.asList(s_ESC_ALIGN_LEFT));
        printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));

        String startEndLine = S2kUtility.convertDate(dailyOrderSummary.getDate()) + "\r\n";
        byte[] tempByte = startEndLine.getBytes();
        Byte[] timeOut = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, timeOut);
        printCommand.addAll(Arrays.asList(timeOut));

        String name = "Rep Name: " + this.myPreferences.getName() + "\r\n";
        tempByte = name.getBytes();
        Byte[] repName = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, repName);
        printCommand.addAll(Arrays.asList(repName));

        printCommand.addAll(Arrays.asList(s_ESC_FONT_DEFAULT));
    }

    private void generateDailySummaryPaymentInfo(ArrayList<Byte> printCommand, DailyOrderSummary dailyOrderSummary) {
        printCommand.addAll(Arrays.asList(s_ESC_ALIGN_RIGHT));

        String normalTotalText = "\r\n" + getPrintText(32, "", "Order Total:", " ");
        byte[] tempByte = normalTotalText.getBytes();
        Byte[] normalOrderText = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, normalOrderText);
        printCommand.addAll(Arrays.asList(normalOrderText));

        String normalTotalValue = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getRegularTotal()), " ") + "\r\n";
        tempByte = normalTotalValue.getBytes();
        Byte[] normalOrderValue = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, normalOrderValue);
        printCommand.addAll(Arrays.asList(normalOrderValue));

        String quoteTotalText =  getPrintText(32, "", "Quote Total:", " ");
        tempByte = quoteTotalText.getBytes();
        Byte[] quoteTextValue = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, quoteTextValue);
        printCommand.addAll(Arrays.asList(quoteTextValue));

        String quoteTotalValue = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getQuoteTotal()), " ") + "\r\n";
        tempByte = quoteTotalValue.getBytes();
        Byte[] quoteOrderValue = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, quoteOrderValue);
        printCommand.addAll(Arrays.asList(quoteOrderValue));

        String cashPaymentText = "\r\n" + getPrintText(32, "", "Cash Payment:", " ");
        tempByte = cashPaymentText.getBytes();
        Byte[] cashTextValue = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, cashTextValue);
        printCommand.addAll(Arrays.asList(cashTextValue));

        String cashPaymentValue = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderCashTotal()), " ") + "\r\n";
        tempByte = cashPaymentValue.getBytes();
        Byte[] cashPayment = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, cashPayment);
        printCommand.addAll(Arrays.asList(cashPayment));

        String checkPaymentText = getPrintText(32, "", "Check Payment:", " ");
        tempByte = checkPaymentText.getBytes();
        Byte[] checkText = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, checkText);
        printCommand.addAll(Arrays.asList(checkText));

        String checkPaymentValue = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderCheckTotal()), " ") + "\r\n";
        tempByte = checkPaymentValue.getBytes();
        Byte[] checkPayment = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, checkPayment);
        printCommand.addAll(Arrays.asList(checkPayment));

        if (this.allowOffLine) {
            String offlinePaymentText =  getPrintText(32, "", "Offline Payment:", " ");
            tempByte = offlinePaymentText.getBytes();
            Byte[] offlineText = new Byte[tempByte.length];
            StarPrinterUtility.CopyArray(tempByte, offlineText);
            printCommand.addAll(Arrays.asList(offlineText));

            String offlinePaymentValue = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderOfflinePaymentTotal()), " ") + "\r\n";
            tempByte = offlinePaymentValue.getBytes();
            Byte[] offlinePayment = new Byte[tempByte.length];
            StarPrinterUtility.CopyArray(tempByte, offlinePayment);
            printCommand.addAll(Arrays.asList(offlinePayment));
        }

        if (this.allowGiftCard) {
            String giftCardPaymentText =  getPrintText(32, "", "Gift Card Payment:", " ");
            tempByte = giftCardPaymentText.getBytes();
            Byte[] giftCardText = new Byte[tempByte.length];
            StarPrinterUtility.CopyArray(tempByte, giftCardText);
            printCommand.addAll(Arrays.asList(giftCardText));

            String giftCardPaymentValue = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderGiftCardTotal()), " ") + "\r\n";
            tempByte = giftCardPaymentValue.getBytes();
            Byte[] giftCardPayment = new Byte[tempByte.length];
            StarPrinterUtility.CopyArray(tempByte, giftCardPayment);
            printCommand.addAll(Arrays.asList(giftCardPayment));
        }

        String creditPaymentText =  getPrintText(32, "", "Credit Payment:", " ");
        tempByte = creditPaymentText.getBytes();
        Byte[] creditText = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, creditText);
        printCommand.addAll(Arrays.asList(creditText));

        String creditPaymentValue = getPrintText(16, "", "$" + df.format(dailyOrderSummary.getOrderCreditTotal()), " ") + "\r\n";
        tempByte = creditPaymentValue.getBytes();
        Byte[] creditPayment = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, creditPayment);
        printCommand.addAll(Arrays.asList(creditPayment));

        printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));

        String totalPaymentText = getPrintText(32, "", "Total Payment:", " ");
        tempByte = totalPaymentText.getBytes();
        Byte[] totalPaymentTextValue = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, totalPaymentTextValue);
        printCommand.addAll(Arrays.asList(totalPaymentTextValue));

        double totalPaymentLocal = dailyOrderSummary.getOrderCashTotal() + dailyOrderSummary.getOrderCheckTotal() + dailyOrderSummary.getOrderCreditTotal() + dailyOrderSummary.getOrderOfflinePaymentTotal();
        if (this.allowGiftCard)
            totalPaymentLocal = totalPaymentLocal + dailyOrderSummary.getOrderGiftCardTotal();
        String totalPaymentValue = getPrintText(16, "", "$" + df.format(totalPaymentLocal), " ") + "\r\n";
        tempByte = totalPaymentValue.getBytes();
        Byte[] totalPayment = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, totalPayment);
        printCommand.addAll(Arrays.asList(totalPayment));

    }

    private void generateDailySummaryDetail(ArrayList<Byte> printCommand, ArrayList<OrderHeader> orderHeaderArrayList, String date) {
        printCommand.addAll(Arrays.asList(s_ESC_ALIGN_LEFT));
        printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));

        String orderTitle = "\n\u001B-\u0001" + "On Account Orders               \t          Amount" + "\u001B-\u0000";

        orderTitle = orderTitle + "\r\n";
        byte[] tempByte = orderTitle.getBytes();

        Byte[] oderBodySection = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, oderBodySection);
        printCommand.addAll(Arrays.asList(oderBodySection));


        DepositDb depositDb = new DepositDb(context);
        depositDb.open();

        //print Order and Quote Info onAccount Orders
        for (OrderHeader orderhead : orderHeaderArrayList) {
            double balance = 0;
            balance = Double.valueOf(orderhead.getOrderTotal()) - depositDb.getPaidAmount(orderhead.getCompany(), orderhead.getCustomer(), orderhead.getShipto(), orderhead.getCartId());
            if (balance > 0) {
                //get order info
                String customer = orderhead.getCustomer().trim();
                if (!orderhead.getShipto().trim().isEmpty())
                    customer = customer + "-" + orderhead.getShipto().trim();

                String ordNo = "";
                if (orderhead.getOrderType().trim().equalsIgnoreCase("O"))
                    ordNo = "ORD# " + orderhead.getS2kOrderNo();
                else if (orderhead.getOrderType().equalsIgnoreCase("Q"))
                    ordNo = "QTE# " + orderhead.getS2kOrderNo();

                String amount = "$" + df.format(balance);

                String textData = getPrintingText(55, customer, ordNo, amount, " ");
                textData = textData + "\r\n";
                tempByte = textData.getBytes();
                Byte[] orderInfo = new Byte[tempByte.length];
                StarPrinterUtility.CopyArray(tempByte, orderInfo);
                printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));
                printCommand.addAll(Arrays.asList(orderInfo));

                //shipto name
                textData = getPrintingText(55, orderhead.getShiptoName().trim(), "", "", " ") + "\n";

                tempByte = textData.getBytes();
                orderInfo = new Byte[tempByte.length];
                StarPrinterUtility.CopyArray(tempByte, orderInfo);
                printCommand.addAll(Arrays.asList(s_ESC_FONT_DEFAULT));
                printCommand.addAll(Arrays.asList(orderInfo));
            }
        }

        depositDb.close();


        //print order summary deposits cash on Account Orders
        orderTitle = "\n" + "\u001B-\u0001" + "Cash Deposits                   \t          Amount" + "\u001B-\u0000";
        orderTitle = orderTitle + "\r\n";
        tempByte = orderTitle.getBytes();
        oderBodySection = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, oderBodySection);
        printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));
        printCommand.addAll(Arrays.asList(oderBodySection));

        //print order summary deposits cash Orders
        printDailySummaryOrderAndInvioce(printCommand, orderHeaderArrayList, "\u001B-\u0001" + "Cash Deposits                   \t          Amount" + "\u001B-\u0000", "Cash", date);

        orderTitle = "\r\n\n" + "\u001B-\u0001" + "Check Deposits                  \t          Amount" + "\u001B-\u0000";
        orderTitle = orderTitle + "\r\n";
        tempByte = orderTitle.getBytes();
        oderBodySection = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, oderBodySection);
        printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));
        printCommand.addAll(Arrays.asList(oderBodySection));

        //print order summary deposits check Orders
        printDailySummaryOrderAndInvioce(printCommand, orderHeaderArrayList, "\u001B-\u0001" + "Check Deposits                  \t          Amount" + "\u001B-\u0000", "Check", date);

        if (allowOffLine) {
            orderTitle = "\r\n\n" + "\u001B-\u0001" + "Offline Deposits                \t          Amount" + "\u001B-\u0000";
            orderTitle = orderTitle + "\r\n";
            tempByte = orderTitle.getBytes();
            oderBodySection = new Byte[tempByte.length];
            StarPrinterUtility.CopyArray(tempByte, oderBodySection);
            printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));
            printCommand.addAll(Arrays.asList(oderBodySection));

            //print order summary deposits offline Orders
            printDailySummaryOrderAndInvioce(printCommand, orderHeaderArrayList, "\u001B-\u0001" + "Offline Deposits                \t          Amount" + "\u001B-\u0000", "Offline", date);
        }

        if (allowGiftCard) {
            orderTitle = "\r\n\n" + "\u001B-\u0001" + "Gift Card Deposits                \t        Amount" + "\u001B-\u0000";
            orderTitle = orderTitle + "\r\n";
            tempByte = orderTitle.getBytes();
            oderBodySection = new Byte[tempByte.length];
            StarPrinterUtility.CopyArray(tempByte, oderBodySection);
            printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));
            printCommand.addAll(Arrays.asList(oderBodySection));

            //print order summary deposits gift card Orders
            printDailySummaryOrderAndInvioce(printCommand, orderHeaderArrayList, "\u001B-\u0001" + "Gift Card Deposits                \t        Amount" + "\u001B-\u0000", "GiftCard", date);
        }

        orderTitle = "\r\n\n" + "\u001B-\u0001" + "Credit Deposits                 \t          Amount" + "\u001B-\u0000";
        orderTitle = orderTitle + "\r\n";
        tempByte = orderTitle.getBytes();
        oderBodySection = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, oderBodySection);
        printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));
        printCommand.addAll(Arrays.asList(oderBodySection));

        //print order summary deposits credit Orders
        printDailySummaryOrderAndInvioce(printCommand, orderHeaderArrayList, "\u001B-\u0001" + "Credit Deposits                 \t          Amount" + "\u001B-\u0000", "Credit Card", date);

    }

    private void generatUnvisistedAccountInfo(ArrayList<Byte> printCommand, ArrayList<Account> accountArrayList) {
        boolean routing = false;
        String userRouteType = this.context.getResources().getString(R.string.UseRouting).trim();
        if (userRouteType.equalsIgnoreCase("True"))
            routing = true;

        if (S2kUtility.getAppType(this.context).equalsIgnoreCase("RouteSales") && routing) {

            String unVisistedTitle = "\r\n\n" + "\u001B-\u0001" + "Customer With No Order         \t             Name" + "\u001B-\u0000";

            unVisistedTitle = unVisistedTitle + "\r\n";
            byte[] tempByte = unVisistedTitle.getBytes();

            Byte[] unVisistedSection = new Byte[tempByte.length];
            StarPrinterUtility.CopyArray(tempByte, unVisistedSection);
            printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));
            printCommand.addAll(Arrays.asList(unVisistedSection));


            for (Account accountInfo : accountArrayList) {
                String customer = getPrintText(48, accountInfo.getCustomer(), accountInfo.getSname(), " ") + "\r\n";
                tempByte = customer.getBytes();
                Byte[] unVisistedcustomer = new Byte[tempByte.length];
                StarPrinterUtility.CopyArray(tempByte, unVisistedcustomer);
                printCommand.addAll(Arrays.asList(s_ESC_FONT_DEFAULT));
                printCommand.addAll(Arrays.asList(unVisistedcustomer));
            }
        }

        String footText = "\r\n\n**Daily Summary**\r\n";
        byte[] tempByte = footText.getBytes();
        Byte[] footTextValue = new Byte[tempByte.length];
        StarPrinterUtility.CopyArray(tempByte, footTextValue);
        printCommand.addAll(Arrays.asList(s_ESC_ALIGN_CENTER));
        printCommand.addAll(Arrays.asList(footTextValue));
    }

    private void printDailySummaryOrderAndInvioce(ArrayList<Byte> printCommand, ArrayList<OrderHeader> orderHeaderArrayList, String title, String paymentType, String date) {
        //print order deposits of the payment type
        DepositDb depositDb = new DepositDb(this.context);
        depositDb.open();
        for (OrderHeader orderHeadinfo : orderHeaderArrayList) {
            ArrayList<Deposit> depositArrayList = depositDb.getPrintingDepositList(orderHeadinfo.getCartId(), paymentType);
            for (Deposit depositInfo : depositArrayList) {


                String customer = orderHeadinfo.getCustomer().trim();
                if (!orderHeadinfo.getShipto().trim().isEmpty())
                    customer = customer + "-" + orderHeadinfo.getShipto().trim();

                String order = "ORD# " + orderHeadinfo.getS2kOrderNo().trim();

                String amount = "$" + df.format(depositInfo.getTenderAmt());

                String textData = getPrintingText(title.length(), customer, order, amount, " ");
                byte[] tempByte = textData.getBytes();
                Byte[] jobCodeText = new Byte[tempByte.length];
                StarPrinterUtility.CopyArray(tempByte, jobCodeText);
                printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));
                printCommand.addAll(Arrays.asList(jobCodeText));

                textData = getPrintingText(title.length(), orderHeadinfo.getShiptoName().trim(), "", "", " ") + "\r\n";

                tempByte = textData.getBytes();
                Byte[] jobCodeNameText = new Byte[tempByte.length];
                StarPrinterUtility.CopyArray(tempByte, jobCodeNameText);
                printCommand.addAll(Arrays.asList(s_ESC_FONT_DEFAULT));
                printCommand.addAll(Arrays.asList(jobCodeNameText));
            }
        }
        depositDb.close();

        //Print On Account Payments of the payment type
        String customer = "";
        String origAmount = "";
        String invNo = "";
        MobilePaymentHeaderDb mobilePaymentHeaderDb = new MobilePaymentHeaderDb(this.context);
        mobilePaymentHeaderDb.open();
        ArrayList<Payment> paymentList = mobilePaymentHeaderDb.getPaymentListForDailySummaryPrinting(this.myPreferences.getUserId(), date, paymentType, this.myPreferences.getDaysKeepHistory());
        for (Payment paymentInfo : paymentList) {
            customer = paymentInfo.getCustomer().trim();
            for (OpenAR invoiceInfo : paymentInfo.getOpenARList()) {
                invNo = "INV# " + invoiceInfo.getInv().trim();
                origAmount = "$" + df.format(invoiceInfo.getCurrentAmount());
                String textData = getPrintingText(title.length(), customer, invNo, origAmount, " ");
                byte[] tempByte = textData.getBytes();
                Byte[] jobCodeText = new Byte[tempByte.length];
                StarPrinterUtility.CopyArray(tempByte, jobCodeText);
                printCommand.addAll(Arrays.asList(s_ESC_FONT_EMPHASIZED));
                printCommand.addAll(Arrays.asList(jobCodeText));

                textData = getPrintingText(title.length(), paymentInfo.getSname().trim(), "", "", " ") + "\r";

                tempByte = textData.getBytes();
                Byte[] jobCodeNameText = new Byte[tempByte.length];
                StarPrinterUtility.CopyArray(tempByte, jobCodeNameText);
                printCommand.addAll(Arrays.asList(s_ESC_FONT_DEFAULT));
                printCommand.addAll(Arrays.asList(jobCodeNameText));

            }
        }
        mobilePaymentHeaderDb.close();
    }

    //generate spaces between text
    private String getPrintText(int size, String text1, String text2, String space) {
        String returnText = text1.trim();
        int totalLoop = size - text1.trim().length() - text2.trim().length();
        for (int i = 0; i < totalLoop; i++)
            returnText = returnText + space;
        returnText = returnText + text2.trim();
        return returnText;
    }

    private String getPrintingText(int size, String text1, String text2, String text3, String space) {
        String returnText = text1.trim();
        int totalLoop = 16 - text1.trim().length();
        // for space between customer and job code
        for (int i = 0; i < totalLoop; i++)
            returnText = returnText + space;
        returnText = returnText + text2.trim();
        //for space between job code and amount
        totalLoop = size - returnText.length() - text3.trim().length() - 7;
        for (int i = 0; i < totalLoop; i++)
            returnText = returnText + space;
        returnText = returnText + text3.trim();
        return returnText;
    }

    private ArrayList<Account> getUnVisitedCustomer(ArrayList<OrderHeader> orderHeaderArrayList) {
        AccountDb accountDb = new AccountDb(this.context);
        accountDb.open();
        Cursor cursor = accountDb.accountRouteSearch("*", false, this.myPreferences.getRouteDate(), this.myPreferences.getCompany());
        ArrayList<Account> arrayList = new ArrayList<>();
        if (cursor.moveToFirst()) {
        do {
            String _id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            Account account = accountDb.getInfoById(_id);
            arrayList.add(account);

            for (OrderHeader orderHeader : orderHeaderArrayList) {
                if (orderHeader.getCustomer().equals(account.getCustomer())) {
                    arrayList.remove(account);
                }
            }

            if (account.getCustomer().equalsIgnoreCase(this.myPreferences.getDefaultAccount()))
                arrayList.remove(account);
        } while (cursor.moveToNext());
        }

        cursor.close();
        accountDb.close();
        return arrayList;
    }

}
