package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.CrossApps;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarPOSOpenAR {
	
	private Context context;
	private CrossApps crossApps;
	private MyPreferences myPreferences;
	private OpenReceivableDb openReceivableDb;
	private ArrayList<OpenAR> openARList;
	private AccountDb mDb;
	private Account account;
	private DecimalFormat df = new DecimalFormat("0.00");
	private final String CURRENCYUNIT = "$";
	private String heading = "";
	private Boolean summaryOnly;
	private boolean useLogo;
	
	public StarPOSOpenAR(Context context,Boolean summaryOnly){
		this.context = context;
		this.summaryOnly = summaryOnly;
		this.useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True");
	}

	public ArrayList<Byte> generatePrintCommand(){
		ArrayList<Byte> printBytes = new ArrayList<Byte>();
		myPreferences = new MyPreferences(context);
		openARList = new ArrayList<OpenAR>();
		
		mDb = new AccountDb(context);
		mDb.open();
		myPreferences = new MyPreferences(context);
		account = S2kUtility.getAccount(context, mDb); 
		mDb.close();

		if(!summaryOnly){
			openReceivableDb = new OpenReceivableDb(context);
			openReceivableDb.open();
			openARList = openReceivableDb.getOpenARList(account);
			System.out.println("get the openARList's size: " +openARList.size());
			openReceivableDb.close();
		}
		
		if(useLogo)
			StarPrinterUtility.generateStarPOSLogoImageCommand(printBytes,context);
		
		generateCompanyInfoCommand(printBytes);
			
		generateAccountInfoCommand(printBytes);
		
		generateOpenARSummaryCommand(printBytes);

		if(!summaryOnly)
		 	generateOpenARInvoiceCommand(printBytes);
		
		generateOpenARInvoiceFooterCommand(printBytes);
		
		StarPrinterUtility.cutPaper(printBytes,myPreferences);
		
		return printBytes;
	}

	private void generateCompanyInfoCommand(ArrayList<Byte> printBytes) {
		CompanyInfo ci = myPreferences.getCompanyInfo();

		// check if one of the address is empty
	 	if (ci.getAddress3().trim().equals(""))
	 		ci.setAddress2(ci.getAddress2().trim() + ", " + ci.getCountry().trim());
		else
			ci.setAddress3(ci.getAddress3().trim() + ", " + ci.getCountry().trim());

		Byte[] alignment1 = {0x1b, 0x1d, 0x61, 0x01};//center align print
		printBytes.addAll(Arrays.asList(alignment1));
		
		//set Font style: set font to bold
		Byte[] command3 = {0x1b,0x45};
		printBytes.addAll(Arrays.asList(command3));
		
		byte[] temp = ("\n" + ci.getName().trim() + "\r\n").getBytes();
		Byte[] companyIdentifyCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,companyIdentifyCmd);
		printBytes.addAll(Arrays.asList(companyIdentifyCmd));
		
		temp = (ci.getAddress1().trim() + "\r\n").getBytes();
		Byte[] addressCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,addressCmd);
		printBytes.addAll(Arrays.asList(addressCmd));

		 
		 temp = (ci.getAddress2().trim() + "\r\n").getBytes();
		 Byte[] addressCmd2 = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp,addressCmd2);
		 printBytes.addAll(Arrays.asList(addressCmd2));
		 
		 temp = (ci.getAddress3().trim() + "\r\n").getBytes();
		 Byte[] addressCmd3 = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp,addressCmd3);
		 printBytes.addAll(Arrays.asList(addressCmd3));
		
		 temp = ("Phone: " +  ci.getPhone().trim() + "\r\n" ).getBytes();
		 Byte[] phoneCmd = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp,phoneCmd);
		 printBytes.addAll(Arrays.asList(phoneCmd));
		 
		// set font style:  cancel bold mode
		Byte[] command4 = {0x1b,0x46};
		printBytes.addAll(Arrays.asList(command4));
		
		 temp = "------------------------------------------------\r\n".getBytes();
		 Byte[] prtCmd = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp, prtCmd);
		 printBytes.addAll(Arrays.asList(prtCmd));
	}

	private void generateAccountInfoCommand(ArrayList<Byte> printBytes) {
		Byte[] alignment1 = { 0x1b, 0x1d, 0x61, 0x00 }; // left align print:
		printBytes.addAll(Arrays.asList(alignment1));

		// set Font style: set font to bold
		Byte[] command3 = { 0x1b, 0x45 };
		printBytes.addAll(Arrays.asList(command3));

		byte[] temp = (S2kUtility.getCurrentTime().trim() + "\r\n").getBytes();
		Byte[] dateTimeCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp, dateTimeCmd);
		printBytes.addAll(Arrays.asList(dateTimeCmd));
		 
		 temp = ("\nAccount Number: " + account.getCustomer().trim() + "\r\n").getBytes();
		 Byte[] accountNumberCmd = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp,accountNumberCmd);
		 printBytes.addAll(Arrays.asList(accountNumberCmd));
		 
		//set Font style: cancel bold style; set font to standard print style:
		Byte[] command4 = {0x1b,0x46};
		printBytes.addAll(Arrays.asList(command4));
		
		temp = (account.getCname().trim()  + "\r\n").getBytes();
		Byte[] cnameCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,cnameCmd);
		printBytes.addAll(Arrays.asList(cnameCmd));
		 
		 temp = (account.getCaddress1().trim() + "\r\n").getBytes();
		 Byte[] caddress1Cmd = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp,caddress1Cmd);
		 printBytes.addAll(Arrays.asList(caddress1Cmd));
		 

		 if(!account.getCaddress2().trim().equals("")){
		 temp = (account.getCaddress2().trim() + "\r\n").getBytes();
		 Byte[] caddress2Cmd = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp,caddress2Cmd);
		 printBytes.addAll(Arrays.asList(caddress2Cmd));
		 }
		 
		 if(!account.getCaddress3().trim().equals("")){
		 temp = (account.getCaddress3().trim() + "\r\n").getBytes();
		 Byte[] caddress3Cmd = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp,caddress3Cmd);
		 printBytes.addAll(Arrays.asList(caddress3Cmd));
		 }
		 temp = (account.getCcity().trim() + ", " 
				 + account.getCstate().trim() + " " + account.getCzip().trim()  + " " + 
				 account.getCcountry().trim() + "\r\n").getBytes();
		 Byte[] ccityCmd = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp,ccityCmd);
		 printBytes.addAll(Arrays.asList(ccityCmd));
		 
		 temp = ("Ph# " + account.getPhone().trim() + "\r\n").getBytes();
		 Byte[] phoneCmd = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp,phoneCmd);
		 printBytes.addAll(Arrays.asList(phoneCmd));
		
		 temp = (account.getEmail().trim() + "\r\n").getBytes();
		 Byte[] emailCmd = new Byte[temp.length];
		 StarPrinterUtility.CopyArray(temp,emailCmd);
		 printBytes.addAll(Arrays.asList(emailCmd));

		 //set Font style: set font to bold
		 printBytes.addAll(Arrays.asList(command3));
		 
		 // left align print:
		 printBytes.addAll(Arrays.asList(alignment1));
		 
		temp = ("\nA/R Terms "  + account.getTermsDesc().trim() + "\r\n").getBytes();
		Byte[] termCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp, termCmd);
		printBytes.addAll(Arrays.asList(termCmd));
			
	}

	private void generateOpenARSummaryCommand(ArrayList<Byte> printBytes) {
		heading = new String("\u001B-\u0001Aging Information          \t               Amount\u001B-\0");
		
		byte[] temp = ("\n"+heading+"\r\n").getBytes();
		Byte[] lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));
		
		Byte[] alignment1 = {0x1b, 0x1d, 0x61, 0x00};//left align print:
		printBytes.addAll(Arrays.asList(alignment1));
		
		// set Font style: cancel bold style; set font to standard  style:
		Byte[] command4 = {0x1b,0x46};
		printBytes.addAll(Arrays.asList(command4));
		
		crossApps = myPreferences.getCompanyInfo().getArBuckets();
		String printText = getPrintText(heading.length()-7,crossApps.getFutureText(),CURRENCYUNIT + df.format(account.getFuture()),
				" ");
		temp = (printText + "\r\n").getBytes();
		lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));
				
		printText = getPrintText(heading.length()-7,crossApps.getCurrText(),CURRENCYUNIT + df.format(account.getCurr()),
				" ");
		temp = (printText + "\r\n").getBytes();
		lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));
		
				
		printText = getPrintText(heading.length()-7,crossApps.getAge1Text(),CURRENCYUNIT + df.format(account.getAge1()),
				" ");
		
		temp = (printText + "\r\n").getBytes();
		lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));
		
				
		printText = getPrintText(heading.length()-7,crossApps.getAge2Text(),CURRENCYUNIT + df.format(account.getAge2()),
				" ");
		temp = (printText + "\r\n").getBytes();
		
		lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));
		

		printText = getPrintText(heading.length()-7,crossApps.getAge3Text(),CURRENCYUNIT + df.format(account.getAge3()),
				" ");
		temp = (printText + "\r\n").getBytes();
		lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));
		
		printText = getPrintText(heading.length()-7,crossApps.getAge4Text(),CURRENCYUNIT + df.format(account.getAge4()),
				" ");
		temp = (printText + "\r\n").getBytes();
		lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));
		
		//set Font style: bold style;
		Byte[] command5 = {0x1b,0x45};
		printBytes.addAll(Arrays.asList(command5));
		
		printText = getPrintText(heading.length()-7,"Balance Due",CURRENCYUNIT + df.format(account.getBaldue()),
				" ");
		temp = (printText + "\r\n").getBytes();
		lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp,lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));
				
	}
	
	private void generateOpenARInvoiceCommand(ArrayList<Byte> printBytes) {
		
		// set Font style: set font to bold
		Byte[] command3 = { 0x1b, 0x45 };
		printBytes.addAll(Arrays.asList(command3));
		
		Byte[] cmd = { 0x1b, 0x1d, 0x61, 0x00 }; // left align print:
		printBytes.addAll(Arrays.asList(cmd));

		heading = new String("\u001B-\u0001Invoice Number             \t               Amount\u001B-\0");
		byte[] temp = ("\n" + heading+"\r\n").getBytes();
		Byte[] lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp, lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));
	
		Byte[] command33 = { 0x1b, 0x1d, 0x61, 0x02 };
		printBytes.addAll(Arrays.asList(command33));

		// set Font style: cancel bold style; standard print style:
		Byte[] command44 = { 0x1b, 0x46 };
		printBytes.addAll(Arrays.asList(command44));

		System.out.println("get the openARList's size3: " + openARList.size());
		for (int i = 0; i < openARList.size(); i++) {

			OpenAR orp = openARList.get(i);

			String transTypeStr = orp.getTransType();

			String printText = (transTypeStr.trim()
					.equals("Invoice")) ? getPrintText(
					heading.length() - 7,orp.getInv(),
					"Inv  Amt "
							+ setEqualWidthAmount(CURRENCYUNIT
									+ df.format(orp.getInvAmt())), " ")
					: getPrintText(heading.length() - 7,orp.getInv() + "(" + transTypeStr
							+ ")", "Inv  Amt "
							+ setEqualWidthAmount(CURRENCYUNIT
									+ df.format(orp.getInvAmt())), " ");

			temp = (printText + "\r\n").getBytes();
			lineCmd = new Byte[temp.length];
			StarPrinterUtility.CopyArray(temp, lineCmd);
			printBytes.addAll(Arrays.asList(lineCmd));

			printText = getPrintText(heading.length() - 7,"as of " +
					S2kUtility.convertInvReceiptDate(orp.getInvDate()),
					"Paid Amt "
							+ setEqualWidthAmount(CURRENCYUNIT
									+ df.format(orp.getPaidAmt())), " ");

			temp = (printText + "\r\n").getBytes();
			lineCmd = new Byte[temp.length];
			StarPrinterUtility.CopyArray(temp, lineCmd);
			printBytes.addAll(Arrays.asList(lineCmd));

			printText = getPrintText(heading.length() - 7,"Due On "
					+ S2kUtility.convertInvReceiptDate(orp.getDueDate()),
					"Due  Amt "
							+ setEqualWidthAmount(CURRENCYUNIT
									+ df.format(orp.getDueAmount())), " ");
			temp = (printText + "\r\n").getBytes();
			lineCmd = new Byte[temp.length];
			StarPrinterUtility.CopyArray(temp, lineCmd);
			printBytes.addAll(Arrays.asList(lineCmd));

			// separator between entries, not after the last one
			if (i != (openARList.size() - 1)) {
				temp = "------------------------------------------------\r\n"
						.getBytes();
				lineCmd = new Byte[temp.length];
				StarPrinterUtility.CopyArray(temp, lineCmd);
				printBytes.addAll(Arrays.asList(lineCmd));
			}
		}
		
	}
	
	private void generateOpenARInvoiceFooterCommand(ArrayList<Byte> printBytes) {
		
		Byte[] alignment1 = {0x1b, 0x1d, 0x61, 0x01};//center align print:
		printBytes.addAll(Arrays.asList(alignment1));
		
		// set Font style: cancel bold style; standard print style:
		Byte[] command4 = {0x1b,0x46};
		printBytes.addAll(Arrays.asList(command4));
		
		byte[] temp = "------------------------------------------------\r\n" .getBytes();
		Byte[] lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp, lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));
		
		temp = ("Thanks for your business \r\n" + myPreferences.getName() + "\r\n\n\n").getBytes();
		lineCmd = new Byte[temp.length];
		StarPrinterUtility.CopyArray(temp, lineCmd);
		printBytes.addAll(Arrays.asList(lineCmd));

	}

	private String getPrintText(int size,String leftAlignText,String rightAlignText,String separator){
		
  		rightAlignText = rightAlignText.trim();
  		leftAlignText = leftAlignText.trim();
  		
  		int displacement = size - leftAlignText.length() - rightAlignText.length();
  		
  		for(int i=0;i<displacement;i++)
  			leftAlignText += separator;
  		
  		leftAlignText += rightAlignText;
  		
  		return leftAlignText;
	}
	
	private String getPrintText(int size,String leftAlignText,String middleText, String rightAlignText,
			String separator) {

		leftAlignText = leftAlignText.trim();
		int middle = 15 - leftAlignText.length();
		
		middleText = middleText.trim();

		for (int i = 0; i < middle; i++)
			leftAlignText += separator;

		leftAlignText += middleText;

		int displacement = size - leftAlignText.length()
				- rightAlignText.trim().length();

		for (int i = 0; i < displacement; i++)
			leftAlignText += separator;

		leftAlignText += rightAlignText;

		return leftAlignText;
	}
	
	  private String setEqualWidthAmount(String amount){
    	
    	StringBuilder amountStringBuilder = new StringBuilder();
    	
    	// get the amount from passed paramter
        amount = amount.trim();
        if ((amount ==null) || (amount.length() == 0)) {
            // format empty string or null
            for (int i=0; i < 12; i++) {
                amountStringBuilder.append(" ");
            }
        }else {
            // left-pad to a width of 12
            for (int i =0; i < (12-amount.length()); i++) {
                amountStringBuilder.append(" ");
            }
            // add the amount
            amountStringBuilder.append(amount);
        }
    	return amountStringBuilder.toString();
    }	
}
