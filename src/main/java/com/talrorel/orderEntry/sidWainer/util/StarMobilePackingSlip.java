package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobilePackingSlip {

	private Context context;
	private String modelName;
	private MyPreferences myPre;
	private boolean useLogo;
	private String dividerString;
	private DecimalFormat qtyFormat;
	private DecimalFormat df = new DecimalFormat("0.00");
	
	// Constructor
	public StarMobilePackingSlip(Context c){
		context = c;
		myPre = new MyPreferences(context);
		modelName = myPre.getMobilePrinterModelName();
		
		// set decimal formatting for quantity fields
		qtyFormat = new DecimalFormat(context.getResources().getString(R.string.qtyFormat));
		
		// set rounding for variable weight items
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		// set logo
		useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True") ? true : false; 
		
		
		// set the dividing string the printer can handle
		if(modelName.trim().startsWith("SM-T30")){
			dividerString = "------------------------------------------------\r\n";
		}else if(modelName.trim().startsWith("SM-T40")){			
			dividerString = "---------------------------------------------------------------------\r\n";
		}
	}
	
	// Generate StarIO printing commands
	public ArrayList<Byte> generatePrintingCommand(String start, String upTo, String onlyReturns){
		
		ArrayList<Byte> byteList = new ArrayList<Byte>();
		
		if(modelName.trim().startsWith("SM-T40")){
			// print logo
			if(useLogo){
				StarPrinterUtility.generateStartMobileLogoImageCommand(byteList, context, R.drawable.dietz_watson_logo);
			}
						
			// generate account information that prints at the top of the packing slip
			generateAccountInformationSM400(byteList);
			
			// add packing slip
			generatePackingSlipCommandSM400(byteList);
		}else if(modelName.trim().startsWith("SM-T30")){
			// print logo
			if(useLogo){
				StarPrinterUtility.generateStartMobileLogoImageCommand(byteList, context, R.drawable.s2kmobile_logo);
			}
			
			// generate account information that prints at the top of the packing slip
			generateAccountInformation(byteList);
			
			// add packing slip
			generatePackingSlipCommand(byteList);
		}
		
		return byteList;
	}
	
	
	


	// Generate account information
	private void generateAccountInformationSM400(ArrayList<Byte> commandList){
		
		AccountDb adb = new AccountDb(context);
		adb.open();
			Account ac = S2kUtility.getAccount(context, adb);
		adb.close();

		// left align
		Byte[] leftAlign = new Byte[] { 0x1b, 0x61, 0x00 };
		commandList.addAll(Arrays.asList(leftAlign));
		
		// turn emphasized off
		Byte[] emphasizeOff = new Byte[] { 0x1b, 0x45, 0x00 };
		commandList.addAll(Arrays.asList(emphasizeOff));
		
		// load address values
		String cust = ac.getCustomer();
		String shipto= ac.getShipto();
		String accountNumber = shipto.trim().isEmpty() ? cust : cust + " - " + shipto;
		String name = ac.getSname().trim();
		String addr1 = ac.getSaddress1().trim();
		String addr2 = ac.getSaddress2();
		String addr3 = ac.getSaddress3();
		addr2 = addr2.trim().isEmpty() ? addr3 : addr2;
		String city = ac.getScity() + ", " + ac.getSstate() + " " + ac.getSzip() + " " + ac.getScountry();
    	String rep = "";
		
    	// get sales rep for route sales
		if(S2kUtility.getAppType(context).equalsIgnoreCase("RouteSales")){
			rep = "Sales Rep: " + myPre.getPrimaryRep().trim();
		}
		
		
    		
		// header
		String head = "**Packing Slip**";
		String headText = getPrintText(dividerString.length() / 2, head, "", " ");
		headText += getPrintText(dividerString.length() / 2, rep, "", " ");
		headText += "\r\n";
		
		byte[] byteHeadText = headText.getBytes();
		Byte[] headTextCommand = new Byte[byteHeadText.length];
		StarPrinterUtility.CopyArray(byteHeadText, headTextCommand);
		
		Byte[] fontA = new Byte[] { 0x1b, 0x45, 0x01 };
		commandList.addAll(Arrays.asList(fontA));
		commandList.addAll(Arrays.asList(headTextCommand));
		
		
		
		// sales rep name
		rep = "";
		if(S2kUtility.getAppType(context).equalsIgnoreCase("RouteSales")){
			rep = "Sales Rep Name: " + myPre.getName().trim();
		}
		
		// customer and sales rep
		String customerText = "Account Number: " + accountNumber;
		String repText = getPrintText(dividerString.length() / 2, customerText, "", " ");
		repText += getPrintText(dividerString.length() / 2, rep, "", " ");
		repText += "\r\n";
		
		byte[] byteRepText = repText.getBytes();
		Byte[] headRepText = new Byte[byteRepText.length];
		StarPrinterUtility.CopyArray(byteRepText, headRepText);
		
		commandList.addAll(Arrays.asList(fontA));
		commandList.addAll(Arrays.asList(headRepText));
		
		// name and blank line
		String nameText = getPrintText(dividerString.length() / 2, name, "", " ");
		nameText += getPrintText(dividerString.length() / 2, "", "", " ");
		nameText += "\r\n";
		
		byte[] byteNameText = nameText.getBytes();
		Byte[] getNameText = new Byte[byteNameText.length];
		StarPrinterUtility.CopyArray(byteNameText, getNameText);
		
		Byte[] fontB = new Byte[] { 0x1b, 0x45, 0x00 };
		commandList.addAll(Arrays.asList(fontB));
		commandList.addAll(Arrays.asList(getNameText));
		
		// addr1 and blank line
		String addr1Text = getPrintText(dividerString.length() / 2, addr1, "", " ");
		addr1Text += getPrintText(dividerString.length() / 2, "", "", " ");
		addr1Text += "\r\n";
		
		byte[] byteAddrText = addr1Text.getBytes();
		Byte[] addrText = new Byte[byteAddrText.length];
		StarPrinterUtility.CopyArray(byteAddrText, addrText);
		
		commandList.addAll(Arrays.asList(fontB));
		commandList.addAll(Arrays.asList(addrText));
		
		// addr2 and blank line
		String addr2Text = getPrintText(dividerString.length() / 2, addr2, "", " ");
		addr2Text += getPrintText(dividerString.length() / 2, "", "", " ");
		addr2Text += "\r\n";
		
		byte[] byteAddr2Text = addr2Text.getBytes();
		Byte[] addr2TextBytes = new Byte[byteAddr2Text.length];
		StarPrinterUtility.CopyArray(byteAddr2Text, addr2TextBytes);
		
		commandList.addAll(Arrays.asList(fontB));
		commandList.addAll(Arrays.asList(addr2TextBytes));
		
		// get city string with line return
		String cityText = getPrintText(dividerString.length() / 2, city, "", " ");
		cityText += getPrintText(dividerString.length() / 2, "", "", " ");
		cityText += "\r\n";
		
		byte[] cityTextByte = cityText.getBytes();
		Byte[] cityTextBytes = new Byte[cityTextByte.length];
		StarPrinterUtility.CopyArray(cityTextByte, cityTextBytes);
		
		// add city byte commands to list
		commandList.addAll(Arrays.asList(fontB));
		commandList.addAll(Arrays.asList(cityTextBytes));
		
	}
	
	private void generateAccountInformation(ArrayList<Byte> commandList){
		
		AccountDb adb = new AccountDb(context);
		adb.open();
			Account ac = S2kUtility.getAccount(context, adb);
		adb.close();

		// left align
		Byte[] leftAlign = new Byte[] { 0x1b, 0x61, 0x00 };
		commandList.addAll(Arrays.asList(leftAlign));
		
		// turn emphasized off
		Byte[] emphasizeOff = new Byte[] { 0x1b, 0x45, 0x00 };
		commandList.addAll(Arrays.asList(emphasizeOff));
		
		
		// header
		String head = "**Packing Slip**" + "\r\n";
		byte[] byteHeadText = head.getBytes();
		Byte[] headTextCommand = new Byte[byteHeadText.length];
		StarPrinterUtility.CopyArray(byteHeadText, headTextCommand);
		
		Byte[] fontA = new Byte[] { 0x1b, 0x45, 0x01 };
		commandList.addAll(Arrays.asList(fontA));
		commandList.addAll(Arrays.asList(headTextCommand));
		
		// sales rep - for Route Salespersons
		if(S2kUtility.getAppType(context).equalsIgnoreCase("RouteSales")){
			String repNumberText = "Sales Rep: " + myPre.getPrimaryRep().trim() + "\r\n";
			
			byte[] byteRepNumberText = repNumberText.getBytes();
			Byte[] getRepNumberText = new Byte[byteRepNumberText.length];
			StarPrinterUtility.CopyArray(byteRepNumberText, getRepNumberText);
			
			commandList.addAll(Arrays.asList(fontA));
			commandList.addAll(Arrays.asList(getRepNumberText));
			
			// sales rep name
			String repNameText = "Sales Rep Name: " + myPre.getName().trim() + "\r\n";
			
			byte[] byteRepNameText = repNameText.getBytes();
			Byte[] getRepNameText = new Byte[byteRepNameText.length];
			StarPrinterUtility.CopyArray(byteRepNameText, getRepNameText);
			
			commandList.addAll(Arrays.asList(fontA));
			commandList.addAll(Arrays.asList(getRepNameText));
		}
				
		
		// load address values
		String cust = ac.getCustomer();
		String shipto= ac.getShipto();
		String accountNumber = shipto.trim().isEmpty() ? cust : cust + " - " + shipto;
		String name = ac.getSname().trim() + "\r\n";
		String addr1 = ac.getSaddress1().trim() + "\r\n";
		String city = ac.getScity() + ", " + ac.getSstate() + " " + ac.getSzip() + " " + ac.getScountry() + "\r\n";
		
		String accountNumberText = "Account Number: " + accountNumber + "\r\n";
		byte[] byteAccountNumberText = accountNumberText.getBytes();
		Byte[] accountNumberBytes = new Byte[byteAccountNumberText.length];
		StarPrinterUtility.CopyArray(byteAccountNumberText, accountNumberBytes);
		
		commandList.addAll(Arrays.asList(fontA));
		commandList.addAll(Arrays.asList(accountNumberBytes));		
		
		// get name string with line return
		byte[] byteNameText = name.getBytes();
		Byte[] getNameText = new Byte[byteNameText.length];
		StarPrinterUtility.CopyArray(byteNameText, getNameText);
		
		Byte[] fontB = new Byte[] { 0x1b, 0x45, 0x00 };
		commandList.addAll(Arrays.asList(fontB));
		commandList.addAll(Arrays.asList(getNameText));
		
		// get address1 string with line return
		byte[] byteAddrText = addr1.getBytes();
		Byte[] addrText = new Byte[byteAddrText.length];
		StarPrinterUtility.CopyArray(byteAddrText, addrText);
		
		// add address1 byte commands to list
		commandList.addAll(Arrays.asList(fontB));
		commandList.addAll(Arrays.asList(addrText));
		

		// get address2 string with line return
		String addr2 = ac.getSaddress2().trim() + "\r\n";
		
		byte[] byteAddr2Text = addr2.getBytes();
		Byte[] addr2TextBytes = new Byte[byteAddr2Text.length];
		StarPrinterUtility.CopyArray(byteAddr2Text, addr2TextBytes);
		
		// add address2 byte commands to list
		commandList.addAll(Arrays.asList(fontB));
		commandList.addAll(Arrays.asList(addr2TextBytes));
		
		// get city string with line return
		byte[] cityTextByte = city.getBytes();
		Byte[] cityTextBytes = new Byte[cityTextByte.length];
		StarPrinterUtility.CopyArray(cityTextByte, cityTextBytes);
		
		// add city byte commands to list
		commandList.addAll(Arrays.asList(fontB));
		commandList.addAll(Arrays.asList(cityTextBytes));
		
	}
	
	// Generate packing slip information
	private void generatePackingSlipCommandSM400(ArrayList<Byte> commandList){
		
		// font A
		Byte[] fnta = new Byte[] { 0x1b, 0x45, 0x01 };
		commandList.addAll(Arrays.asList(fnta));
		
		// left align
		Byte[] leftAlignCommand = new Byte[] { 0x1b, 0x61, 0x00 };
		commandList.addAll(Arrays.asList(leftAlignCommand));
		
		// get items
		ArrayList<OrderDetail> items = new ArrayList<OrderDetail>();
		OrderHeaderDb odb = new OrderHeaderDb(context);
		odb.open();
			items = odb.getOrderDetails(myPre.getCompany(), myPre.getCustomerId(), myPre.getShiptoId(), "", myPre.getUserId(), true);
		odb.close();
		
		// add quantities returned to a list
		ArrayList<OrderDetail> returnedItems = new ArrayList<OrderDetail>();
		ArrayList<OrderDetail> soldItems = new ArrayList<OrderDetail>();
		for(OrderDetail od : items){
			if(od.getAllowReturn().trim().equalsIgnoreCase("Y")){
				returnedItems.add(od);
			}else{
				soldItems.add(od);
			}
		}
		
		if(soldItems.size() > 0){
			
			// set up header
			String soldHeaderText = "\n";
			
			soldHeaderText += "\u001b-\u0001Item    Qty Product Sold          \t                             Weight\u001b-\0";
			
			byte[] soldHeaderByte = soldHeaderText.getBytes();
			Byte[] soldHeaderArray = new Byte[soldHeaderByte.length];
			Byte[] boldOnSoldHeader = new Byte[] { 0x1b, 0x45, 0x01 };
				
			// alignment
			commandList.addAll(Arrays.asList(boldOnSoldHeader));
			Byte[] leftAlign = new Byte[] { 0x1b, 0x61, 0x00 };
			commandList.addAll(Arrays.asList(leftAlign));
				
			StarPrinterUtility.CopyArray(soldHeaderByte, soldHeaderArray);
			commandList.addAll(Arrays.asList(soldHeaderArray));
				
			Byte[] boldOffSoldHeader = new Byte[] { 0x1b, 0x45, 0x00 };
			commandList.addAll(Arrays.asList(boldOffSoldHeader));
			
			double totalQuantity = 0.0;
			for(OrderDetail od : soldItems){
				
				// left-align details
				String itemNumber;
				if(!od.getCustomerItem().trim().isEmpty()){
					itemNumber = getPrintText(10, od.getCustomerItem().trim(), "", " ");
				}else{
					itemNumber = getPrintText(10, od.getItemNumber().trim(), "", " ");
				}
				
				int number = (int)Double.valueOf(od.getQuantity()).doubleValue();
				
				String qty;
				if(String.format("%d", number).length() < 3){
					qty = getPrintText(3, "", String.format("%d", number), " ") + " ";
				}else{
					qty = String.format("%d", number) + " ";
				}
				
				// get weight
				String weight;
				if(od.getWeightType().trim().equalsIgnoreCase("C")){
					weight = getPrintText(10, "", df.format(od.getTotalWeight()), " ");
				}else{
					weight = getPrintText(10, "", od.getUom(), " ");
				}
				
				// description gets the space left on the line
				String desc = od.getDesc1();
				int length = dividerString.length() - qty.length() - itemNumber.length() - weight.length() - 2;
				
				// truncate long descriptions
				if(od.getDesc1().trim().length() > length)
					desc = od.getDesc1().substring(0, length - 1);
				desc = getPrintText(length, desc, "", " ") + " ";
				
				String orderItemDesc = "\n";
				orderItemDesc += itemNumber + qty + desc + weight;
				
				byte[] text = orderItemDesc.getBytes();
				Byte[] converted = new Byte[text.length];
				StarPrinterUtility.CopyArray(text, converted);
				commandList.addAll(Arrays.asList(converted));
				
				// add to total
				totalQuantity += Double.valueOf(od.getQuantity());
			}
			
			String numOfItemsStr = "Line Items " + soldItems.size();
			String sales = "Sale Totals " + qtyFormat.format(totalQuantity);
			String subtotal = "\r\n\r\n";
			subtotal += getPrintText(dividerString.length() - 1, numOfItemsStr, sales, "", " ");
			
			Byte[] boldOn = new Byte[] { 0x1b, 0x45, 0x01 };
			commandList.addAll(Arrays.asList(boldOn));
			
			byte[] subtotalText = subtotal.getBytes();
			Byte[] subtotalPrint = new Byte[subtotalText.length];
			StarPrinterUtility.CopyArray(subtotalText, subtotalPrint);
			commandList.addAll(Arrays.asList(subtotalPrint));
		}
		if(soldItems.size() > 0 || returnedItems.size() > 0){
			
			if(returnedItems.size() > 0){
				
				// set up header
				String headerReturns = "\r\n\r\n";
				
				headerReturns += "\u001b-\u0001Item    Qty Product Return          \t                           Weight\u001b-\0";
							
				Byte[] boldOnHeader = new Byte[] { 0x1b, 0x45, 0x01 };
				commandList.addAll(Arrays.asList(boldOnHeader));
				
				byte[] headerReturnText = headerReturns.getBytes();
				Byte[] printHeaderReturns = new Byte[headerReturnText.length];
				StarPrinterUtility.CopyArray(headerReturnText, printHeaderReturns);
				commandList.addAll(Arrays.asList(printHeaderReturns));

				// turn off bold
				Byte[] boldOff = new Byte[] { 0x1b, 0x45, 0x00 };
				commandList.addAll(Arrays.asList(boldOff));
				
				double totalReturn = 0.0;
				for(OrderDetail od : returnedItems){
					
					// left-align details
					String itemNumber;
					
					if(!od.getCustomerItem().trim().isEmpty()){
						itemNumber = getPrintText(10, od.getCustomerItem().trim(), "", " ");
					}else{
						itemNumber = getPrintText(10, od.getItemNumber().trim(), "", " ");
					}
					
					int number = (int)Double.valueOf(od.getQuantity()).doubleValue() * -1;
					
					String qty;
					if(String.format("%d", number).length() < 3){
						qty = getPrintText(3, "", String.format("%d", number), " ") + " ";
					}else{
						qty = String.format("%d", number) + " ";
					}
					
					// get description
					String desc = od.getDesc1();
					
					// get weight
					String weight;
					if(od.getWeightType().trim().equalsIgnoreCase("C")){
						weight = getPrintText(10, "", df.format(od.getTotalWeight()), " ");
					}else{
						weight = getPrintText(10, "", od.getUom(), " ");
					}
					
					// description gets the space left on the line
					int length = dividerString.length() - qty.length() - itemNumber.length() - weight.length() - 2;
					if(od.getDesc1().trim().length() > length)
						desc = od.getDesc1().substring(0, length - 1);
					desc = getPrintText(length, desc, "", " ") + " ";
					
					String orderItemDesc = "\n";
					orderItemDesc += itemNumber + qty + desc + weight;
					
					byte[] text = orderItemDesc.getBytes();
					Byte[] converted = new Byte[text.length];
					StarPrinterUtility.CopyArray(text, converted);
					commandList.addAll(Arrays.asList(converted));
					
					// add to total
					totalReturn += Double.valueOf(od.getQuantity());
				}
				
				String numOfReturnItemsStr = "Line Items " + returnedItems.size();
				String returns = "Return Totals " + qtyFormat.format(totalReturn);
				String returnsSubtotal = "\r\n\r\n";
				returnsSubtotal += getPrintText(dividerString.length() - 1, numOfReturnItemsStr, returns, "", " ");
				
				Byte[] boldOn2 = new Byte[] { 0x1b, 0x45, 0x01 };
				commandList.addAll(Arrays.asList(boldOn2));
				
				byte[] subtotalTextReturn = returnsSubtotal.getBytes();
				Byte[] subtotalPrintReturn = new Byte[subtotalTextReturn.length];
				StarPrinterUtility.CopyArray(subtotalTextReturn, subtotalPrintReturn);
				commandList.addAll(Arrays.asList(subtotalPrintReturn));
				
								
				// turn off bold
				Byte[] boldOff2 = new Byte[] { 0x1b, 0x45, 0x00 };
				commandList.addAll(Arrays.asList(boldOff2));
			}
			
			// add divider at end of box listing
			byte[] div = dividerString.getBytes();
			Byte[] divBytes = new Byte[div.length];
			StarPrinterUtility.CopyArray(div, divBytes);
			commandList.addAll(Arrays.asList(divBytes));
		}
		
		// add date to bottom of label
		String footer = "\r\n" + S2kUtility.convertDateWithFormat(S2kUtility.getCurrentTime(), "EEEE, MMM d, yyyy hh:mm aaa", "EEEE, MMMM dd, yyyy hh:mm a") + 
				"\r\n\r\n\r\n\r\n";
		
		byte[] byteFooter = footer.getBytes();
		Byte[] footerBytes = new Byte[byteFooter.length];
		StarPrinterUtility.CopyArray(byteFooter, footerBytes);
		commandList.addAll(Arrays.asList(footerBytes));
	}
		
	private void generatePackingSlipCommand(ArrayList<Byte> commandList){
		
		// font A
		Byte[] fnta = new Byte[] { 0x1b, 0x45, 0x01 };
		commandList.addAll(Arrays.asList(fnta));
		
		// left align
		Byte[] leftAlignCommand = new Byte[] { 0x1b, 0x61, 0x00 };
		commandList.addAll(Arrays.asList(leftAlignCommand));
		
		// get items
		ArrayList<OrderDetail> items = new ArrayList<OrderDetail>();
		OrderHeaderDb odb = new OrderHeaderDb(context);
		odb.open();
			items = odb.getOrderDetails(myPre.getCompany(), myPre.getCustomerId(), myPre.getShiptoId(), "", myPre.getUserId(), true);
		odb.close();
		
		// add quantities returned to a list
		ArrayList<OrderDetail> returnedItems = new ArrayList<OrderDetail>();
		ArrayList<OrderDetail> soldItems = new ArrayList<OrderDetail>();
		for(OrderDetail od : items){
			if(od.getAllowReturn().trim().equalsIgnoreCase("Y")){
				returnedItems.add(od);
			}else{
				soldItems.add(od);
			}
		}
		
		if(soldItems.size() > 0){
			
			// set up header
			String soldHeaderText = "\n";
			
			soldHeaderText += "\u001b-\u0001Item    Qty Product Sold          \t        Weight\u001b-\0";
			
			byte[] soldHeaderByte = soldHeaderText.getBytes();
			Byte[] soldHeaderArray = new Byte[soldHeaderByte.length];
			Byte[] boldOnSoldHeader = new Byte[] { 0x1b, 0x45, 0x01 };
				
			// alignment
			commandList.addAll(Arrays.asList(boldOnSoldHeader));
			Byte[] leftAlign = new Byte[] { 0x1b, 0x61, 0x00 };
			commandList.addAll(Arrays.asList(leftAlign));
				
			StarPrinterUtility.CopyArray(soldHeaderByte, soldHeaderArray);
			commandList.addAll(Arrays.asList(soldHeaderArray));
				
			Byte[] boldOffSoldHeader = new Byte[] { 0x1b, 0x45, 0x00 };
			commandList.addAll(Arrays.asList(boldOffSoldHeader));
			
			double totalQuantity = 0.0;
			for(OrderDetail od : soldItems){
				
				// left-align details
				String itemNumber = getPrintText(10, od.getItemNumber().trim(), "", " ");
				
				int number = (int)Double.valueOf(od.getQuantity()).doubleValue();
				
				String qty;
				if(String.format("%d", number).length() < 3){
					qty = getPrintText(3, "", String.format("%d", number), " ") + " ";
				}else{
					qty = String.format("%d", number) + " ";
				}
				
				// get weight
				String weight;
				if(od.getWeightType().trim().equalsIgnoreCase("C")){
					weight = getPrintText(10, "", df.format(od.getTotalWeight()), " ");
				}else{
					weight = getPrintText(10, "", od.getUom(), " ");
				}
				
				// description gets the space left on the line
				String desc = od.getDesc1();
				int length = dividerString.length() - qty.length() - itemNumber.length() - weight.length() - 2;
				
				// truncate long descriptions
				if(od.getDesc1().trim().length() > length)
					desc = od.getDesc1().substring(0, length - 1);
				desc = getPrintText(length, desc, "", " ") + " ";
				
				String orderItemDesc = "\n";
				orderItemDesc += itemNumber + qty + desc + weight;
				
				byte[] text = orderItemDesc.getBytes();
				Byte[] converted = new Byte[text.length];
				StarPrinterUtility.CopyArray(text, converted);
				commandList.addAll(Arrays.asList(converted));
				
				// add to total
				totalQuantity += Double.valueOf(od.getQuantity());
			}
			
			String numOfItemsStr = "Line Items " + soldItems.size();
			String sales = "Sale Totals " + qtyFormat.format(totalQuantity);
			String subtotal = "\r\n\r\n";
			subtotal += getPrintText(dividerString.length() - 1, numOfItemsStr, sales, "", " ");
			
			Byte[] boldOn = new Byte[] { 0x1b, 0x45, 0x01 };
			commandList.addAll(Arrays.asList(boldOn));
			
			byte[] subtotalText = subtotal.getBytes();
			Byte[] subtotalPrint = new Byte[subtotalText.length];
			StarPrinterUtility.CopyArray(subtotalText, subtotalPrint);
			commandList.addAll(Arrays.asList(subtotalPrint));
			
			if(returnedItems.size() > 0){
				
				// set up header
				String headerReturns = "\r\n\r\n";
				
				headerReturns += "\u001b-\u0001Item    Qty Product Return          \t      Weight\u001b-\0";
							
				Byte[] boldOnHeader = new Byte[] { 0x1b, 0x45, 0x01 };
				commandList.addAll(Arrays.asList(boldOnHeader));
				
				byte[] headerReturnText = headerReturns.getBytes();
				Byte[] printHeaderReturns = new Byte[headerReturnText.length];
				StarPrinterUtility.CopyArray(headerReturnText, printHeaderReturns);
				commandList.addAll(Arrays.asList(printHeaderReturns));

				// turn off bold
				Byte[] boldOff = new Byte[] { 0x1b, 0x45, 0x00 };
				commandList.addAll(Arrays.asList(boldOff));
				
				double totalReturn = 0.0;
				for(OrderDetail od : returnedItems){
					
					// left-align details
					String itemNumber = getPrintText(10, od.getItemNumber().trim(), "", " ");
					
					int number = (int)Double.valueOf(od.getQuantity()).doubleValue() * -1;
					
					String qty;
					if(String.format("%d", number).length() < 3){
						qty = getPrintText(3, "", String.format("%d", number), " ") + " ";
					}else{
						qty = String.format("%d", number) + " ";
					}
					
					// get description
					String desc = od.getDesc1();
					
					// get weight
					String weight;
					if(od.getWeightType().trim().equalsIgnoreCase("C")){
						weight = getPrintText(10, "", df.format(od.getTotalWeight()), " ");
					}else{
						weight = getPrintText(10, "", od.getUom(), " ");
					}
					
					// description gets the space left on the line
					int length = dividerString.length() - qty.length() - itemNumber.length() - weight.length() - 2;
					if(od.getDesc1().trim().length() > length)
						desc = od.getDesc1().substring(0, length - 1);
					desc = getPrintText(length, desc, "", " ") + " ";
					
					String orderItemDesc = "\n";
					orderItemDesc += itemNumber + qty + desc + weight;
					
					byte[] text = orderItemDesc.getBytes();
					Byte[] converted = new Byte[text.length];
					StarPrinterUtility.CopyArray(text, converted);
					commandList.addAll(Arrays.asList(converted));
					
					// add to total
					totalReturn += Double.valueOf(od.getQuantity());
				}
				
				String numOfReturnItemsStr = "Line Items " + returnedItems.size();
				String returns = "Return Totals " + qtyFormat.format(totalReturn);
				String returnsSubtotal = "\r\n\r\n";
				returnsSubtotal += getPrintText(dividerString.length() - 1, numOfReturnItemsStr, returns, "", " ");
				
				Byte[] boldOn2 = new Byte[] { 0x1b, 0x45, 0x01 };
				commandList.addAll(Arrays.asList(boldOn2));
				
				byte[] subtotalTextReturn = returnsSubtotal.getBytes();
				Byte[] subtotalPrintReturn = new Byte[subtotalTextReturn.length];
				StarPrinterUtility.CopyArray(subtotalTextReturn, subtotalPrintReturn);
				commandList.addAll(Arrays.asList(subtotalPrintReturn));
				
								
				// turn off bold
				Byte[] boldOff2 = new Byte[] { 0x1b, 0x45, 0x00 };
				commandList.addAll(Arrays.asList(boldOff2));
			}
			
			// add divider at end of box listing
			byte[] div = dividerString.getBytes();
			Byte[] divBytes = new Byte[div.length];
			StarPrinterUtility.CopyArray(div, divBytes);
			commandList.addAll(Arrays.asList(divBytes));
		}
		
		// add date to bottom of label
		String footer = "\r\n" + S2kUtility.convertDateWithFormat(S2kUtility.getCurrentTime(), "EEEE, MMM d, yyyy hh:mm aaa", "EEEE, MMMM dd, yyyy hh:mm a") + 
				"\r\n\r\n\r\n\r\n";
		
		byte[] byteFooter = footer.getBytes();
		Byte[] footerBytes = new Byte[byteFooter.length];
		StarPrinterUtility.CopyArray(byteFooter, footerBytes);
		commandList.addAll(Arrays.asList(footerBytes));
	}
	
	private String getPrintText(int length, String text, String text2, String paddingCharacter){
					
			String printText = text.trim();
			
			for(int i = 1; i < (length - text.trim().length() - text2.trim().length()); i++){
				printText += paddingCharacter;
			}
			
			return printText + text2.trim();
	}
	
	private String getPrintText(int length, String text1, String txt2, String text3, String paddingCharacter){
		
		String printText = text1.trim();
		
		// print text in between
		for(int i = 1; i < 15 - text1.trim().length(); i++){
			printText += paddingCharacter;
		}
		printText += txt2.trim();
		
		// padding count is fixed before the loop starts
		int padding = length - printText.length() - text3.trim().length();
		for(int i = 1; i < padding; i++){
			printText += paddingCharacter;
		}
		
		return printText + text3;
	}
}
