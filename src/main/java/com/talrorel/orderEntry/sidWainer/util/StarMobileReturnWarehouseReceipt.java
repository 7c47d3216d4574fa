package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransfer;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransferHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobileReturnWarehouseReceipt {
	private Context context;
	private ArrayList<TruckTransfer> list;
	private TruckTransferHeader header;
	private TruckTransferHeaderDb transferHeaderDb;
	private TruckTransferDb truckTransferDb;
	private MyPreferences myPreferences;
	private String heading, modelName;
	private String dividerString;
	private DecimalFormat df = new DecimalFormat("0.00"), qtyFormat;
	private boolean useLogo;
	
	public StarMobileReturnWarehouseReceipt(Context context){
		this.context = context;
		qtyFormat = new DecimalFormat(context.getResources().getString(R.string.qtyFormat));
		myPreferences = new MyPreferences(context);
		modelName = myPreferences.getMobilePrinterModelName();;
		useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True");
		if(modelName.trim().startsWith("SM-T30"))
			dividerString = "------------------------------------------------\r\n";
		else if(modelName.trim().startsWith("SM-T40"))
			dividerString = "---------------------------------------------------------------------\r\n";
	}
	
	public ArrayList<Byte> generatePrintCommand(String printerName, String transferId){
		ArrayList<Byte> printCommand = new ArrayList<Byte>();
		
		transferHeaderDb = new TruckTransferHeaderDb(context);
		truckTransferDb = new TruckTransferDb(context);

		transferHeaderDb.open();
		header = transferHeaderDb.getHeaderInfo(myPreferences.getUserId(), transferId);
		transferHeaderDb.close();
		
		truckTransferDb.open();
		list = truckTransferDb.getTruckTransferList(transferId, false);
		truckTransferDb.close();
		
		if(modelName.trim().startsWith("SM-T30")){
			if(useLogo)
				StarPrinterUtility.generateStartMobileLogoImageCommand(printCommand, context, R.drawable.s2kmobile_logo);
		}else if(modelName.trim().startsWith("SM-T40")){
			if(useLogo)
				StarPrinterUtility.generateStartMobileLogoImageCommand(printCommand, context, R.drawable.dietz_watson_logo);
			generateCompanyInfoCommandSM400(printCommand);
			generateReturnToWarehouseDetailSM400(printCommand);
			generateThankYouMessage(printCommand);
		}
		
		return printCommand;
	}

	private void generateCompanyInfoCommandSM400(ArrayList<Byte> printCommand) {
		printCommand.addAll(Arrays.asList(new Byte[]{0x1B, 0x61, 0x01})); // center justify 
		printCommand.addAll(Arrays.asList(new Byte[]{0x1B, 0x45, 0x01})); // bold on
		printCommand.addAll(Arrays.asList(copyArray(dividerString.getBytes())));
		printCommand.addAll(Arrays.asList(new Byte[]{0x1B, 0x61, 0x00})); // left justify 
		printCommand.addAll(Arrays.asList(new Byte[]{0x1B, 0x45, 0x01})); // bold on
		printCommand.addAll(Arrays.asList(copyArray((S2kUtility.convertDateWithFormat(header.getCartId(), "yyyyMMdd.HH:mm:ss.SSSZ", "EEEE, MMM d, yyyy hh:mm aaa").trim() + "\r\n").getBytes())));
		printCommand.addAll(Arrays.asList(copyArray(("From Truck: " + header.getFromLocation().trim() + "\r\n").getBytes())));
		printCommand.addAll(Arrays.asList(copyArray(("To Warehouse: " + header.getTruck().trim() + "\r\n").getBytes())));
	}
	
	private void generateReturnToWarehouseDetailSM400(ArrayList<Byte> printCommand){
		printCommand.addAll(Arrays.asList(new Byte[]{0x1B, 0x45, 0x01})); // bold on
		printCommand.addAll(Arrays.asList(new Byte[]{0x1B, 0x61, 0x00})); // left justify
		heading = "\u001B-\u0001Item      Description              \t    Exp Date    Quantity    Weight\u001B-\u0000";
		printCommand.addAll(Arrays.asList(copyArray(("\n" + heading + "\r\n").getBytes())));
		printCommand.addAll(Arrays.asList(new Byte[]{0x1B, 0x45, 0x00})); // bold off
		
		for (final TruckTransfer transfer : list) {
			String temp = "";
			temp += getPrintText(11, transfer.getItem().trim(), "", " "); 
			String desc = transfer.getDesc1().trim();
			if(transfer.getDesc1().trim().length() >= 25)
				desc = transfer.getDesc1().trim().substring(0, 24).trim();
			temp += getPrintText(25, desc, "", " ");
			
			temp += getPrintText(14, "", S2kUtility.convertDateWithFormat(transfer.getExpiryDate(), "yyyyMMdd", "MM/dd/yyyy"), " ");
			temp += getPrintText(13, "", qtyFormat.format(transfer.getLoadQty()) + " " + transfer.getUom(), " ");
			temp += getPrintText(11, "", df.format(transfer.getWeight()), " ");
			printCommand.addAll(Arrays.asList(copyArray((temp + "\r\n").getBytes())));
			
			// second line: return reason and account
			temp = "";
			temp += getPrintText(11, "", "", " ");
			CreditReasonDb creditReasonDb = new CreditReasonDb(context);
			creditReasonDb.open();
			String creditReason = creditReasonDb.getCreditReasonDesc(transfer.getReturnReason());
			creditReasonDb.close();
			temp += getPrintText(22, creditReason, "", " ");
			if(transfer.getCustomer().trim().isEmpty())
				temp += getPrintText(17, "Account", "N/A", " ");
			else {
				String account = transfer.getCustomer().trim();
				if(!transfer.getShipto().trim().isEmpty())
					account += "-" + transfer.getShipto().trim();
				temp += getPrintText(17, "Account", account, " ");
			}
			temp += getPrintText(13, "", "", " ");
			temp += getPrintText(11, "", "", " ");
			printCommand.addAll(Arrays.asList(copyArray((temp + "\r\n").getBytes())));
			printCommand.addAll(Arrays.asList(copyArray(("\r\n").getBytes())));
		}
	}
	
	public void generateThankYouMessage(ArrayList<Byte> printCommand){
		printCommand.addAll(Arrays.asList(new Byte[]{0x1B, 0x61, 0x00})); // left justify 
		printCommand.addAll(Arrays.asList(new Byte[]{0x1B, 0x45, 0x00})); // bold off
		printCommand.addAll(Arrays.asList(copyArray("Thanks for your business \r\n".getBytes())));
		printCommand.addAll(Arrays.asList(new Byte[]{0x0A}));
		printCommand.addAll(Arrays.asList(new Byte[]{0x0A}));
		printCommand.addAll(Arrays.asList(new Byte[]{0x0A}));
		printCommand.addAll(Arrays.asList(new Byte[]{0x0A}));
	}
	
	// Boxes raw bytes so they can be appended to the print command list
	private Byte[] copyArray(byte[] bytes) {
		Byte[] boxed = new Byte[bytes.length];
		StarPrinterUtility.CopyArray(bytes, boxed);
		return boxed;
	}
	
	// Pads str with pad so that str and secondStr together fill a column of the given length
	private String getPrintText(int length, String str, String secondStr, String pad) {
		String temp = str.trim();
		int leftOver = length - str.trim().length() - secondStr.trim().length();
		for (int i = 1; i < leftOver; i++) 
			temp += pad;
		return (temp + secondStr.trim());
	}
}
