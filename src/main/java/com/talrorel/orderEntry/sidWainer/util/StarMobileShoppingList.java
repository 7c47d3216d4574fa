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

public class StarMobileShoppingList {

	private Context context;
	private boolean printPrice = false;
	private Account myAccount;
	private MyPreferences myPreferences;
	private DecimalFormat df = new DecimalFormat("0.00");
	private String modelName;
	private String dividerString;
	private boolean useLogo=false;
	private DecimalFormat priceFormat;
	
	public StarMobileShoppingList(Context context, boolean printPrice) {
		this.context = context;
		
		this.priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
		String UseLogo = context.getResources().getString(R.string.useLogo).trim();
		
		if(UseLogo.equals("True")){
			useLogo = true;
		}
		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		myPreferences = new MyPreferences(context);

		this.printPrice = printPrice;

		if (myPreferences.isHidePricing()) {
			this.printPrice = false;
		}

		modelName = myPreferences.getMobilePrinterModelName();

		if(modelName.trim().startsWith("SM-T30")){
			dividerString = "------------------------------------------------"+"\r\n";
		}else if(modelName.trim().startsWith("SM-T40")){
			dividerString = "---------------------------------------------------------------------"+"\r\n";
		}
	}

	public ArrayList<Byte> generatePrintCommand() {
		ArrayList<Byte> printCommands = new ArrayList<Byte>();

		myPreferences = new MyPreferences(context);
		AccountDb accountDb = new AccountDb(context);
		accountDb.open();
		myAccount = S2kUtility.getAccount(context, accountDb);
		accountDb.close();

		ProductDb productDb = new ProductDb(context);
		productDb.open();
		productDb.attachDatabase();
		
		ArrayList<OrderDetail> orderItems = new ArrayList<OrderDetail>();

		Cursor cursor = productDb.getItems(myAccount, "SHOPLIST", "", true,
				myPreferences.isGroupItems(), "", false, false);
		try{
		
		if(cursor.moveToFirst()) do{
		
			OrderDetail orderDetail = new OrderDetail();
			orderDetail.setpBookDesc(cursor.getString(cursor.getColumnIndexOrThrow("priceBookDesc")));
			
			// rows carrying a price book description are skipped
			if(!orderDetail.getpBookDesc().trim().equals("")){
				continue;
			}
			
			String itemNo = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

			orderDetail = productDb.getItem(myAccount, itemNo);
			orderItems.add(orderDetail);

		}while(cursor.moveToNext());
		
		}finally{
			cursor.close();
			productDb.close();
		}
		
		if(modelName.trim().startsWith("SM-T30")){
			generateCompanyInfoCommand(printCommands);			
			generateAccountInfoCommand(printCommands);
			generateShoppingListCommand(printCommands, orderItems);
			StarPrinterUtility.cutPaper(printCommands, myPreferences);
			
		}else if(modelName.trim().startsWith("SM-T40")){
			
			if(useLogo){
				StarPrinterUtility.generateStartMobileLogoImageCommand(printCommands, context, R.drawable.dietz_watson_logo);
			}
			generateAccountInfoCommand(printCommands);
			generateShoppingListCommandSM400(printCommands, orderItems);
			generateThankYouMessage(printCommands);
		}

		return printCommands;
	}

	private void generateCompanyInfoCommand(ArrayList<Byte> printCommands) {

		CompanyInfo company = myPreferences.getCompanyInfo();
		
		if(company.getAddress3().trim().equals("")){
			company.setAddress2(company.getAddress2().trim() + ", " + company.getCountry().trim());
		}else{
			company.setAddress3(company.getAddress3().trim() + ", " + company.getCountry().trim());
		}
		
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1B, 0x61, 0x01 })); // position text center aligned
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 })); // bold characters       
		Byte[] byteBuffer = null;
		
		byte[] company_name = ("\n"+company.getName().trim()+"\r\n").getBytes();
		byteBuffer = new Byte[company_name.length];
		StarPrinterUtility.CopyArray(company_name, byteBuffer);
		printCommands.addAll(Arrays.asList(byteBuffer)); 
		
		
		byte[] company_address1 = (company.getAddress1().trim()+"\r\n").getBytes();
		byteBuffer = new Byte[company_address1.length];
		StarPrinterUtility.CopyArray(company_address1, byteBuffer);
		printCommands.addAll(Arrays.asList(byteBuffer));
		
		byte[] company_address2 = (company.getAddress2().trim()+"\r\n").getBytes();
		byteBuffer = new Byte[company_address2.length];
		StarPrinterUtility.CopyArray(company_address2, byteBuffer);
		printCommands.addAll(Arrays.asList(byteBuffer));
		
		byte[] company_address3 = (company.getAddress3().trim()+"\r\n").getBytes();
		byteBuffer = new Byte[company_address3.length];
		StarPrinterUtility.CopyArray(company_address3, byteBuffer);
		printCommands.addAll(Arrays.asList(byteBuffer)); 
		
		byte[] phone = ("Phone: " + company.getPhone().trim()+"\r\n").getBytes();
		byteBuffer = new Byte[phone.length];
		StarPrinterUtility.CopyArray(phone, byteBuffer);
		printCommands.addAll(Arrays.asList(byteBuffer)); 
		
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));// bold off
		
		byte[] divider = dividerString.getBytes();
		byteBuffer = new Byte[divider.length];
		StarPrinterUtility.CopyArray(divider, byteBuffer);
		printCommands.addAll(Arrays.asList(byteBuffer)); 	
	
	}

	private void generateAccountInfoCommand(ArrayList<Byte> printCommands) {
		
		Byte[] byteBuffer = null;
		
		/*Insert Current Date*/
		
		byte[] currentDate = (S2kUtility.getCurrentTime().trim()+"\r\n").getBytes();

		byteBuffer = new Byte[currentDate.length];
        StarPrinterUtility.CopyArray(currentDate, byteBuffer);
        
        printCommands.addAll(Arrays.asList(new Byte[] { 0x1B, 0x61, 0x00 })); // position text left aligned
        
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 })); // bold characters
		printCommands.addAll(Arrays.asList(byteBuffer));
		
		/*Accounts and Address*/
		String customer_no = myAccount.getCustomer();
		
		if(!myAccount.getShipto().trim().equals("")){
			customer_no = customer_no + " - " + myAccount.getShipto().trim();
		}
		byte[] customerInfoLabel = ("\nAccount Number: " + customer_no.trim()+"\r\n").getBytes();

		byteBuffer = new Byte[customerInfoLabel.length];
        StarPrinterUtility.CopyArray(customerInfoLabel, byteBuffer);
		printCommands.addAll(Arrays.asList(byteBuffer));
        
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));// bold off
		
		
		byte[] customer_name = (myAccount.getSname().trim()+"\r\n").getBytes();
        byteBuffer = new Byte[customer_name.length];
        StarPrinterUtility.CopyArray(customer_name, byteBuffer);
        printCommands.addAll(Arrays.asList(byteBuffer));
        
        byte[] customer_address1 = (myAccount.getSaddress1().trim()+"\r\n").getBytes();
        byteBuffer = new Byte[customer_address1.length];
        StarPrinterUtility.CopyArray(customer_address1, byteBuffer);
        printCommands.addAll(Arrays.asList(byteBuffer));
        
        if(!myAccount.getSaddress2().trim().equals("")){
			byte[] customer_address2 = (myAccount.getSaddress2().trim()+"\r\n").getBytes();
	        byteBuffer = new Byte[customer_address2.length];
	        StarPrinterUtility.CopyArray(customer_address2, byteBuffer);
	        printCommands.addAll(Arrays.asList(byteBuffer));
		}
        
        if(!myAccount.getSaddress3().trim().equals("")){
			byte[] customer_address3 = (myAccount.getSaddress3().trim()+"\r\n").getBytes();
	        byteBuffer = new Byte[customer_address3.length];
	        StarPrinterUtility.CopyArray(customer_address3, byteBuffer);
	        printCommands.addAll(Arrays.asList(byteBuffer));
		}

		String cityStateZip = (myAccount.getScity().trim() + ", " +
				myAccount.getSstate().trim() + " " + myAccount.getSzip().trim() + " " + 
				myAccount.getScountry().trim()+"\r\n");
		
		byte[] customer_address4 = (cityStateZip).getBytes();
        byteBuffer = new Byte[customer_address4.length];
        StarPrinterUtility.CopyArray(customer_address4, byteBuffer);
        printCommands.addAll(Arrays.asList(byteBuffer));
	}
	
	private void generateShoppingListCommandSM400(
			ArrayList<Byte> printCommands, ArrayList<OrderDetail> orderItems) {
		
		Byte[] byteBuffer = null;
		
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1B, 0x61, 0x00 })); // position text left aligned
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 })); // bold characters

		String header = "\u001B\u002D\u0001"+"Quantity   Products       Description                           \tPrice"+"\u001B\u002D\u0000";

		if(!printPrice){

			header = "\u001B\u002D\u0001"+"Products       Description                                       \t    "+"\u001B\u002D\u0000";

		}
		
		String temp = "\n"+ header +"\r\n";
		byteBuffer = new Byte[temp.getBytes().length];

		StarPrinterUtility.CopyArray(temp.getBytes(), byteBuffer);
		printCommands.addAll(Arrays.asList(byteBuffer));
		
		for (OrderDetail orderDetail : orderItems) {
			
			String quantity = getPrintText(12,"________",""," ");
			
			String itemNumber = getPrintText(16, orderDetail.getCustomerItem().trim().equals("") ?
					 orderDetail.getItemNumber().trim() : orderDetail.getCustomerItem().trim(), "", " ");
			
			String description = getPrintText(34, orderDetail.getDesc1().trim(), ""," ");
			
			
			String priceString;
			
			if (printPrice) {
				
				String qty = orderDetail.getQuantity().trim();

				if (qty.equals("") || qty.equals("0")) {
					qty = "1";
				}
				
				ProductDb productDb = new ProductDb(context);
				
				productDb.open();
				productDb.attachDatabase();
				
				ItemPrice itemPrice = productDb.getPrice(myAccount, orderDetail,qty, myPreferences.getCompanyInfo().isPriceByLoc());
				
				productDb.close();
				
				orderDetail.setPrice(itemPrice.getPrice());
				orderDetail.setUnitPrice(itemPrice.getUnitPrice());
				
				if(orderDetail.isOverridePriceFlag()){
					
					if(!orderDetail.getWeightType().trim().equals("")){
						
						double new_orderPrice = orderDetail.getOverridePrice() / orderDetail.getStdWeight();
						
						priceString = priceFormat.format(new_orderPrice)+'/'+orderDetail.getStdUom();
					}else{
						double newOverridePrice = orderDetail.getOverridePrice();
						
						priceString = priceFormat.format(newOverridePrice)+'/'+ orderDetail.getUom();
					}
					
				
					
				}else {
					
					
					if(!orderDetail.getWeightType().trim().equals("")){
						
						
						priceString = priceFormat.format(orderDetail.getUnitPrice())+'/'+orderDetail.getStdUom();
						
					}else{
						
						priceString = priceFormat.format(orderDetail.getPrice())+'/'+orderDetail.getUom();
						
					}
					
				}
				
				priceString = getPrintText(11,"",priceString," ");
				
				
			}else{

				priceString = getPrintText(9,"", ""," ");
			}
			

			description = quantity +itemNumber+ description + priceString;
			description = description +"\r\n";
			
			byteBuffer = new Byte[description.getBytes().length];
			StarPrinterUtility.CopyArray(description.getBytes(), byteBuffer);	
			
			printCommands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 }));// bold characters
			printCommands.addAll(Arrays.asList(byteBuffer));			
		
		}
	}

	private void generateShoppingListCommand(ArrayList<Byte> printCommands,
			ArrayList<OrderDetail> orderItems) {
		
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1B, 0x61, 0x00 })); // position text left aligned
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 })); // bold characters

		String temp;
		
		if(printPrice){
			
			temp = "\u001B\u002D\u0001"+"Products           Price                Quantity"+"\u001B\u002D\u0000";	
		}else{
			temp = "\u001B\u002D\u0001"+"Products               \t                 Quantity"+"\u001B\u002D\u0000";
		}
		
		String headerLine = '\n' + temp +"\r\n";
				
		Byte[] byteBuffer = new Byte[headerLine.getBytes().length];

		StarPrinterUtility.CopyArray(headerLine.getBytes(), byteBuffer);
		printCommands.addAll(Arrays.asList(byteBuffer));
		
		for (OrderDetail orderDetail : orderItems) {
			
			
			String item = orderDetail.getItemNumber().trim();
				
			if (printPrice) {

				String qty = orderDetail.getQuantity().trim();

				if (qty.equals("") || qty.equals("0")) {
					qty = "1";
				}

				ProductDb productDb = new ProductDb(context);

				productDb.open();
				productDb.attachDatabase();

				ItemPrice itemPrice = productDb.getPrice(myAccount, orderDetail, qty, myPreferences.getCompanyInfo().isPriceByLoc());

				productDb.close();

				orderDetail.setPrice(itemPrice.getPrice());
					
				String price = "    " + "$" + df.format(orderDetail.isOverridePriceFlag() ? orderDetail.getOverridePrice().doubleValue() : orderDetail.getPrice().doubleValue()) + '/'+ orderDetail.getUom();
				
				item = getPrintText(22 +price.length(),item,price," ");

						
			}
				
			item = item +"\r\n";
		
			byteBuffer = new Byte[item.getBytes().length];
			StarPrinterUtility.CopyArray(item.getBytes(), byteBuffer);
			
			
			printCommands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x01 })); // bold on
			printCommands.addAll(Arrays.asList(byteBuffer));
			
			printCommands.addAll(Arrays.asList(new Byte[] { 0x1b, 0x45, 0x00 }));// bold off
			
			if(!orderDetail.getDesc2().trim().isEmpty()){
			
			
				String temp2 = orderDetail.getDesc1().trim()+"\r\n";
			
				byteBuffer = new Byte[temp2.getBytes().length];
				StarPrinterUtility.CopyArray(temp2.getBytes(), byteBuffer);
				printCommands.addAll(Arrays.asList(byteBuffer));
				
				String description = getPrintText(temp.length(), orderDetail.getDesc2().trim(), "", " ");
				description = "\u001B\u002D\u0001"+ description+"\u001B\u002D\u0000"+"\r\n";
				
				byteBuffer = new Byte[description.getBytes().length];
				StarPrinterUtility.CopyArray(description.getBytes(), byteBuffer);
				printCommands.addAll(Arrays.asList(byteBuffer));
				
			
			}else{
			
				String description = getPrintText(temp.length(), orderDetail.getDesc1().trim(), "", " ");
				description = "\u001B\u002D\u0001"+ description+"\u001B\u002D\u0000"+"\r\n";
				
				byteBuffer = new Byte[description.getBytes().length];
				StarPrinterUtility.CopyArray(description.getBytes(), byteBuffer);
				printCommands.addAll(Arrays.asList(byteBuffer));
			
			}
		
		
		}
		
		String footerText = "\r\n" + "\r\n" + "\r\n" + "Thank you for your business" + "\r\n";

		byteBuffer = new Byte[footerText.getBytes().length];
		StarPrinterUtility.CopyArray(footerText.getBytes(), byteBuffer);
		
		
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1B, 0x61, 0x01 })); // position text center aligned
		printCommands.addAll(Arrays.asList(byteBuffer));

		String signatureString = myPreferences.getName();
				
		signatureString = signatureString + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n";
		
		byteBuffer = new Byte[signatureString.getBytes().length];
		StarPrinterUtility.CopyArray(signatureString.getBytes(), byteBuffer);

		printCommands.addAll(Arrays.asList(byteBuffer));
		
	}

	public void generateThankYouMessage(ArrayList<Byte> printCommands) {
		String message = "\r\n" + "\r\n" + "\r\n" + "Thank you for your business" + "\r\n";

		Byte[] byteBuffer = new Byte[message.getBytes().length];
		StarPrinterUtility.CopyArray(message.getBytes(), byteBuffer);
		printCommands.addAll(Arrays.asList(new Byte[] { 0x1B, 0x61, 0x01 })); // position text center aligned
		printCommands.addAll(Arrays.asList(byteBuffer));

		String signatureString = myPreferences.getName();
				
		signatureString = signatureString + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n";
	
		byteBuffer = new Byte[signatureString.getBytes().length];
		StarPrinterUtility.CopyArray(signatureString.getBytes(), byteBuffer);

		printCommands.addAll(Arrays.asList(byteBuffer));
	}

	private String getPrintText(int totalLength, String left, String right, String seperator){
		
		String combined = left.trim();
		
		int spaces = (totalLength - (left.trim().length() + right.trim().length()));

		for(int s=1;s<spaces;s++){
			combined = combined + seperator;
		}
		
		combined = combined + right.trim();
		
		return combined;
	}
	
}
