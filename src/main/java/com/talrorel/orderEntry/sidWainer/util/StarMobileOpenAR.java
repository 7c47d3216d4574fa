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

public class StarMobileOpenAR {
	private ArrayList<OpenAR> openARList;	
	private Context context;
	private Boolean summaryOnly;
	private DecimalFormat df=new DecimalFormat ("0.00"); 
	private AccountDb mDb;
	private Account account;
	private OpenReceivableDb openReceivableDb;
	private final String CURRENCYUNIT="$";
	private MyPreferences myPreferences;
	private String heading="";
	private String modelName="";
	private String dividerString="";
	private CrossApps crossApps;
	private boolean useLogo;
	
	public StarMobileOpenAR(Context context, Boolean summaryOnly){
		this.context=context;
		this.summaryOnly=summaryOnly;
		myPreferences=new MyPreferences(context);
		modelName=myPreferences.getMobilePrinterModelName();
		useLogo=(context.getResources().getString(R.string.useLogo).trim().equals("True"))? true:false;
		if(modelName.trim().startsWith("SM-T30")){
			dividerString="------------------------------------------------";
		}
		else if(modelName.trim().startsWith("SM-T40")){
			dividerString="---------------------------------------------------------------------";
		}
	}

	
	public ArrayList<Byte> generatePrintCommand(){
		ArrayList<Byte> command=new ArrayList<Byte>();	
		
    	openARList=new ArrayList<OpenAR>();
		mDb=new AccountDb(context);
		mDb.open();	
		myPreferences=new MyPreferences(context);
		account=S2kUtility.getAccount(context, mDb);	
		mDb.close();
		
		if(!summaryOnly){
			openReceivableDb=new OpenReceivableDb(context);
			openReceivableDb.open();
			openARList=openReceivableDb.getOpenARList(account);
			System.out.println("get the openARList's size: "+openARList.size());
			openReceivableDb.close();
		}
		
		if(modelName.trim().startsWith("SM-T30")){
			if(useLogo){
				StarPrinterUtility.generateStartMobileLogoImageCommand(command,context,R.drawable.s2kmobile_logo);
			}
			generateCompanyInfoCommand(command);
			generateAccountInfoCommand(command);
			generateOpenARSummaryCommand(command);
			if(!summaryOnly){
				generateOpenARInvoiceCommand(command);
			}
			generateOpenARInvoiceFooterCommand(command);
		}
		else if(modelName.trim().startsWith("SM-T40")){
			if(useLogo){
				StarPrinterUtility.generateStartMobileLogoImageCommand(command,context,R.drawable.dietz_watson_logo);
			}
			generateAccountInfoCommand(command);
			generateOpenARSummaryCommandSM400(command);
			if(!summaryOnly){
				generateOpenARInvoiceCommandSM400(command);
			}
			generateOpenARInvoiceFooterCommand(command);
		}
		
		return command;
	}
	
	private void generateCompanyInfoCommand(ArrayList<Byte> command){
		CompanyInfo companyInfo=myPreferences.getCompanyInfo();
		if(companyInfo.getAddress3().trim().equals("")){
			companyInfo.setAddress2(companyInfo.getAddress2().trim()+", "+companyInfo.getCountry().trim());			
		}
		else{
			companyInfo.setAddress3(companyInfo.getAddress3().trim()+", "+companyInfo.getCountry().trim());			
		}
		//centre justification	
		Byte[] justificationBytes = new Byte[]{0x1b,0x61,0x01};	
		command.addAll(Arrays.asList(justificationBytes));
		//bold on
		Byte[] changeFontAttrBytes = new Byte[]{0x1b,0x45,0x01};
		command.addAll(Arrays.asList(changeFontAttrBytes));
		
		String str="\n"+companyInfo.getName().trim()+"\r\n";
		byte[]	bytes = str.getBytes();
		Byte[] nameBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, nameBytes);
		command.addAll(Arrays.asList(nameBytes));
		
		str=companyInfo.getAddress1().trim()+"\r\n";
		bytes = str.getBytes();
		Byte[] address1Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, address1Bytes);
		command.addAll(Arrays.asList(address1Bytes));
		
		str=companyInfo.getAddress2().trim()+"\r\n";
		bytes = str.getBytes();
		Byte[] address2Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, address2Bytes);
		command.addAll(Arrays.asList(address2Bytes));
		
		str=companyInfo.getAddress3().trim()+"\r\n";
		bytes = str.getBytes();
		Byte[] address3Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, address3Bytes);
		command.addAll(Arrays.asList(address3Bytes));
		
		str="Phone: " +companyInfo.getPhone().trim()+"\r\n";
		bytes = str.getBytes();
		Byte[] phoneBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, phoneBytes);
		command.addAll(Arrays.asList(phoneBytes));
		
		//bold off
		changeFontAttrBytes = new Byte[]{0x1b,0x45,0x00};
		command.addAll(Arrays.asList(changeFontAttrBytes));
		
		str=dividerString+"\r\n";
		bytes = str.getBytes();
		Byte[] dividerBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, dividerBytes);
		command.addAll(Arrays.asList(dividerBytes));
		
	}
	
	private void generateAccountInfoCommand(ArrayList<Byte> command){
		//bold on
		Byte[] changeFontAttrBytes = new Byte[]{0x1b,0x45,0x01};
		command.addAll(Arrays.asList(changeFontAttrBytes));
		
		//align to left	
		Byte[] justificationBytes = new Byte[]{0x1b,0x61,0x00};	
		command.addAll(Arrays.asList(justificationBytes));
		
		String str=com.talrorel.orderEntry.sidWainer.util.S2kUtility.getCurrentTime().trim();
		byte[]	bytes = str.getBytes();
		Byte[] timeBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, timeBytes);
		command.addAll(Arrays.asList(timeBytes));
		
		str="\nAccount Number: "+account.getCustomer().trim()+"\r\n";
		bytes = str.getBytes();
		Byte[] accountNoBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, accountNoBytes);
		command.addAll(Arrays.asList(accountNoBytes));
		
		//bold off
		changeFontAttrBytes = new Byte[]{0x1b,0x45,0x00};
		command.addAll(Arrays.asList(changeFontAttrBytes));
		
		str=account.getCname().trim()+"\r\n";
		bytes = str.getBytes();
		Byte[] cnameBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, cnameBytes);
		command.addAll(Arrays.asList(cnameBytes));
		
		str=account.getCaddress1().trim()+"\r\n";
		bytes = str.getBytes();
		Byte[] caddress1Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, caddress1Bytes);
		command.addAll(Arrays.asList(caddress1Bytes));
		
		if(!account.getCaddress2().trim().equals("")){
			str=account.getCaddress2().trim()+"\r\n";
			bytes = str.getBytes();
			Byte[] caddress2Bytes = new Byte[bytes.length];
			StarPrinterUtility.CopyArray(bytes, caddress2Bytes);
			command.addAll(Arrays.asList(caddress2Bytes));
		}
		
		if(!account.getCaddress3().trim().equals("")){
			str=account.getCaddress3().trim()+"\r\n";
			bytes = str.getBytes();
			Byte[] caddress3Bytes = new Byte[bytes.length];
			StarPrinterUtility.CopyArray(bytes, caddress3Bytes);
			command.addAll(Arrays.asList(caddress3Bytes));
		}
			
		str=account.getCcity().trim()+", "+account.getCstate().trim()+" "+account.getCzip().trim()+" "+account.getCcountry().trim()+"\r\n";
		bytes = str.getBytes();
		Byte[] cityBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, cityBytes);
		command.addAll(Arrays.asList(cityBytes));
		
		str="Ph# " +account.getPhone().trim()+"\r\n";
		bytes = str.getBytes();
		Byte[] phoneBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, phoneBytes);
		command.addAll(Arrays.asList(phoneBytes));
		
		bytes = account.getEmail().trim().getBytes();
		Byte[] emailBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, emailBytes);
		command.addAll(Arrays.asList(emailBytes));
		
		//bold on
		changeFontAttrBytes = new Byte[]{0x1b,0x45,0x01};
		command.addAll(Arrays.asList(changeFontAttrBytes));
		
		justificationBytes = new Byte[]{0x1b,0x61,0x00};
		command.addAll(Arrays.asList(justificationBytes));
		
		str="\nA/R Terms "+ account.getTermsDesc().trim();
		bytes = str.getBytes();
		Byte[] termBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, termBytes);
		command.addAll(Arrays.asList(termBytes));
		
	}
	
	private void generateOpenARSummaryCommandSM400(ArrayList<Byte> command){
		heading=new String("\u001B-"+"\u0001"+"Aging Information          "+"\t"+ "                                    Amount"+"\u001B-"+"\0");
		
		String str="\n"+heading+"\r\n";
		byte[]	bytes = str.getBytes();
		Byte[] headingBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, headingBytes);
		command.addAll(Arrays.asList(headingBytes));
		
		//align left
		Byte[] bits = new Byte[]{0x1b,0x61,0x00};	
		command.addAll(Arrays.asList(bits));
		
		//bold off
		bits = new Byte[]{0x1b,0x45,0x00};	
		command.addAll(Arrays.asList(bits));
		
		crossApps=myPreferences.getCompanyInfo().getArBuckets();		
		
		str=getPrintText(dividerString.length(), crossApps.getFutureText(), CURRENCYUNIT+df.format(account.getFuture()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] futureBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, futureBytes);
		command.addAll(Arrays.asList(futureBytes));
		
		str=getPrintText(dividerString.length(), crossApps.getCurrText(), CURRENCYUNIT+df.format(account.getCurr()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] currBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, currBytes);
		command.addAll(Arrays.asList(currBytes));
		
		str=getPrintText(dividerString.length(), crossApps.getAge1Text(), CURRENCYUNIT+df.format(account.getAge1()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] age1Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, age1Bytes);
		command.addAll(Arrays.asList(age1Bytes));
	
		str=getPrintText(dividerString.length(), crossApps.getAge2Text(), CURRENCYUNIT+df.format(account.getAge2()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] age2Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, age2Bytes);
		command.addAll(Arrays.asList(age2Bytes));
		
		str=getPrintText(dividerString.length(), crossApps.getAge3Text(), CURRENCYUNIT+df.format(account.getAge3()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] age3Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, age3Bytes);
		command.addAll(Arrays.asList(age3Bytes));
		
		str=getPrintText(dividerString.length(), crossApps.getAge4Text(), CURRENCYUNIT+df.format(account.getAge4()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] age4Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, age4Bytes);
		command.addAll(Arrays.asList(age4Bytes));
		
		//bold on
		bits = new Byte[]{0x1b,0x45,0x01};	
		command.addAll(Arrays.asList(bits));
		
		str=getPrintText(dividerString.length(), "Balance Due", CURRENCYUNIT+df.format(account.getBaldue()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] baldueBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, baldueBytes);
		command.addAll(Arrays.asList(baldueBytes));
	}
	
	private void generateOpenARSummaryCommand(ArrayList<Byte> command){
		heading=new String("\u001B-"+"\u0001"+"Aging Information          "+"\t"+ "               Amount"+"\u001B-"+"\0");
		
		String str="\n"+heading+"\r\n";
		byte[]	bytes = str.getBytes();
		Byte[] headingBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, headingBytes);
		command.addAll(Arrays.asList(headingBytes));
		
		//align left
		Byte[] bits = new Byte[]{0x1b,0x61,0x00};	
		command.addAll(Arrays.asList(bits));
		
		//bold off
		bits = new Byte[]{0x1b,0x45,0x00};	
		command.addAll(Arrays.asList(bits));
		
		crossApps=myPreferences.getCompanyInfo().getArBuckets();
		
		str=getPrintText(heading.length()-7, crossApps.getFutureText(), CURRENCYUNIT+df.format(account.getFuture()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] futureBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, futureBytes);
		command.addAll(Arrays.asList(futureBytes));
		
		str=getPrintText(heading.length()-7, crossApps.getCurrText(), CURRENCYUNIT+df.format(account.getCurr()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] currBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, currBytes);
		command.addAll(Arrays.asList(currBytes));
		
		str=getPrintText(heading.length()-7, crossApps.getAge1Text(), CURRENCYUNIT+df.format(account.getAge1()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] age1Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, age1Bytes);
		command.addAll(Arrays.asList(age1Bytes));
	
		str=getPrintText(heading.length()-7, crossApps.getAge2Text(), CURRENCYUNIT+df.format(account.getAge2()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] age2Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, age2Bytes);
		command.addAll(Arrays.asList(age2Bytes));
		
		str=getPrintText(heading.length()-7, crossApps.getAge3Text(), CURRENCYUNIT+df.format(account.getAge3()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] age3Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, age3Bytes);
		command.addAll(Arrays.asList(age3Bytes));
		
		str=getPrintText(heading.length()-7, crossApps.getAge4Text(), CURRENCYUNIT+df.format(account.getAge4()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] age4Bytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, age4Bytes);
		command.addAll(Arrays.asList(age4Bytes));
		
		//bold on
		bits = new Byte[]{0x1b,0x45,0x01};	
		command.addAll(Arrays.asList(bits));
		
		str=getPrintText(heading.length()-7, "Balance Due", CURRENCYUNIT+df.format(account.getBaldue()), " ")+"\r\n";
		bytes = str.getBytes();
		Byte[] baldueBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, baldueBytes);
		command.addAll(Arrays.asList(baldueBytes));
	}
	
	private void generateOpenARInvoiceCommandSM400(ArrayList<Byte> command){
		//bold on
		Byte[] changeFontAttrBytes = new Byte[]{0x1b,0x45,0x01};
		command.addAll(Arrays.asList(changeFontAttrBytes));
		//justification to left
		Byte[] justificationBytes = new Byte[]{0x1b,0x61,0x00};
		command.addAll(Arrays.asList(justificationBytes));
		
		heading=new String("\u001B-"+"\u0001"+"Invoice Number"+"                    "+"Inv Amt" +"     "+"\t"+" Paid Amt" +"       "+"Due Amt"+"\u001B-"+"\0");
				
		String str="\n"+heading+"\r\n";
		byte[]	bytes = str.getBytes();
		Byte[] headingBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, headingBytes);
		command.addAll(Arrays.asList(headingBytes));
		
		//align left
		Byte[] bits = new Byte[]{0x1b,0x61,0x00};	
		command.addAll(Arrays.asList(bits));
		
		//bold off
		changeFontAttrBytes = new Byte[]{0x1b,0x45,0x00};
		command.addAll(Arrays.asList(changeFontAttrBytes));	
		
		System.out.println("get the openARList's size3: "+openARList.size());
		for(int i=0;i<openARList.size();i++){
			OpenAR openAR=openARList.get(i);
								
			
		 str=getPrintText(10, openAR.getInv(), "", " ")+
               getPrintText(19, "as of " + S2kUtility.convertInvReceiptDate(openAR.getInvDate()), "", " ")+    
               getPrintText(12, "", setEqualWidthAmount(CURRENCYUNIT+df.format(openAR.getInvAmt())), " ")+
               getPrintText(14, "", setEqualWidthAmount(CURRENCYUNIT+df.format(openAR.getPaidAmt())), " ")+
               getPrintText(14, "", setEqualWidthAmount(CURRENCYUNIT+df.format(openAR.getDueAmount())), " ");
		 str+="\r\n";
		 bytes = str.getBytes();
         Byte[] invBytes = new Byte[bytes.length];
		 StarPrinterUtility.CopyArray(bytes, invBytes);
		 command.addAll(Arrays.asList(invBytes));
		 
		 str=getPrintText(dividerString.length()/2, 
						"Due On " + S2kUtility.convertInvReceiptDate(openAR.getDueDate()), "", " ")+"\r\n";
		 bytes = str.getBytes();
	     Byte[] dueBytes = new Byte[bytes.length];
		 StarPrinterUtility.CopyArray(bytes, dueBytes);
		 command.addAll(Arrays.asList(dueBytes));
			
		 if(i != openARList.size() - 1){
			 str=dividerString;
			 bytes = str.getBytes();
			 Byte[] dividerBytes = new Byte[bytes.length];
			 StarPrinterUtility.CopyArray(bytes, dividerBytes);
			 command.addAll(Arrays.asList(dividerBytes));
			}
		}	
	}
	
	private void generateOpenARInvoiceCommand(ArrayList<Byte> command){
		//bold on
		Byte[] changeFontAttrBytes = new Byte[]{0x1b,0x45,0x01};
		command.addAll(Arrays.asList(changeFontAttrBytes));
		//justification to left
		Byte[] justificationBytes = new Byte[]{0x1b,0x61,0x00};
		command.addAll(Arrays.asList(justificationBytes));
		
		heading=new String("\u001B-"+"\u0001"+"Invoice Number             "+"\t"+"               Amount"+"\u001B-"+"\0");
				
		String str="\n"+heading+"\r\n";
		byte[]	bytes = str.getBytes();
		Byte[] headingBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, headingBytes);
		command.addAll(Arrays.asList(headingBytes));
		
		//align right
		Byte[] bits = new Byte[]{0x1b,0x61,0x02};	
		command.addAll(Arrays.asList(bits));
		
		//bold off
		changeFontAttrBytes = new Byte[]{0x1b,0x45,0x00};
		command.addAll(Arrays.asList(changeFontAttrBytes));	
		
		System.out.println("get the openARList's size3: "+openARList.size());
		for(int i=0;i<openARList.size();i++){
			OpenAR openAR=openARList.get(i);
			String transType=openAR.getTransType();			
			
			if(!transType.trim().equals("Invoice")){			
				str=getPrintText(heading.length()-7, 
						openAR.getInv() + "(" + transType + ")", 
						"Inv  Amt " + setEqualWidthAmount(CURRENCYUNIT+df.format(openAR.getInvAmt())), " ")+"\r\n";
				 bytes = str.getBytes();
	             Byte[] invBytes = new Byte[bytes.length];
				 StarPrinterUtility.CopyArray(bytes, invBytes);
				 command.addAll(Arrays.asList(invBytes));
			}
			else{
				str=getPrintText(heading.length()-7, 
						openAR.getInv(), 
						"Inv  Amt " + setEqualWidthAmount(CURRENCYUNIT+df.format(openAR.getInvAmt())), " ")+"\r\n";
				 bytes = str.getBytes();
	             Byte[] invBytes = new Byte[bytes.length];
				 StarPrinterUtility.CopyArray(bytes, invBytes);
				 command.addAll(Arrays.asList(invBytes));
			}
		 str=getPrintText(heading.length()-7, 
				  "as of " + S2kUtility.convertInvReceiptDate(openAR.getInvDate()), 
				  "Paid Amt " + setEqualWidthAmount(CURRENCYUNIT+df.format(openAR.getPaidAmt())), " ")+"\r\n";
		 bytes = str.getBytes();
         Byte[] paidBytes = new Byte[bytes.length];
		 StarPrinterUtility.CopyArray(bytes, paidBytes);
		 command.addAll(Arrays.asList(paidBytes));
		 
		 str=getPrintText(heading.length()-7, 
						"Due On " + S2kUtility.convertInvReceiptDate(openAR.getDueDate()), 
						"Due  Amt " + setEqualWidthAmount(CURRENCYUNIT+df.format(openAR.getDueAmount())), " ")+"\r\n";
		 bytes = str.getBytes();
	     Byte[] dueBytes = new Byte[bytes.length];
		 StarPrinterUtility.CopyArray(bytes, dueBytes);
		 command.addAll(Arrays.asList(dueBytes));
			
		 if(i != openARList.size() - 1){
			 str="------------------------------------------------\r\n";
			 bytes = str.getBytes();
			 Byte[] dashBytes = new Byte[bytes.length];
			 StarPrinterUtility.CopyArray(bytes, dashBytes);
			 command.addAll(Arrays.asList(dashBytes));
			}
		}	
	}
	
	private void generateOpenARInvoiceFooterCommand(ArrayList<Byte> command){
		//align left
		Byte[] justificationBytes = new Byte[]{0x1b,0x61,0x00};
		command.addAll(Arrays.asList(justificationBytes));
		
		//bold off
		Byte[] changeFontAttrBytes = new Byte[]{0x1b,0x45,0x00};
		command.addAll(Arrays.asList(changeFontAttrBytes));
		
		String str=dividerString;
		byte[]	bytes = str.getBytes();
		Byte[] dividerBytes =new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, dividerBytes);
		command.addAll(Arrays.asList(dividerBytes));
		
		str="Thanks for your business"+" \r\n"+myPreferences.getName()+"\r\n\n\n\n\n";
		bytes = str.getBytes();
		Byte[] thanksBytes = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, thanksBytes);
		command.addAll(Arrays.asList(thanksBytes));
	}
	
	private String getPrintText(int lineLength, String text, String price, String pad) {
		String printText = text.trim();
		int spacedNum = lineLength - printText.length() - price.trim().length();
		for (int i = 0; i < spacedNum; i++) {
			printText = printText + pad;
		}
		printText = printText + price.trim();		
		return printText;
	}
	
	private String getPrintText(int lineLength, String text, String price, String pricePosition,String pad) {
		String printText = text.trim();
		int priceSpacedNum =15- text.trim().length();
		for (int i = 0; i < priceSpacedNum; i++) {
			printText = printText + pad;
		}	
		printText=printText+price.trim();
		int priceFixedSpacedNum=lineLength-printText.length()-pricePosition.trim().length();
		for(int i=0;i<priceFixedSpacedNum;i++){
			printText=printText+pad;
		}		
		return printText+pricePosition;
	}

	private String setEqualWidthAmount(String amountString){
		StringBuilder sb=new StringBuilder();
		String amount=amountString.trim();
		if(amount == null || amount.length()==0){
			for(int i=0; i<12; i++){
				sb.append(" ");
			}
			return sb.toString();
		}
		int currLength=12 - amount.length();
		for(int i=0; i<currLength; i++){
			sb.append(" ");
		}
		sb.append(amount);
		return sb.toString();
	}
	
}
