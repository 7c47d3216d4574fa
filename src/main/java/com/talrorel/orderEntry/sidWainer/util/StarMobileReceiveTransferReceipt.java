package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransfer;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransferHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobileReceiveTransferReceipt {
	
	private Context context;
	private ArrayList<TruckTransfer> list;
	private DecimalFormat df = new DecimalFormat ("0.00");
	private TruckTransferHeader header;
	private String jobType;
	private boolean useLogo;
	private MyPreferences myPre;
	private String modelName;
	private TruckTransferDb truckTransferDb;
	private TruckTransferHeaderDb transferHeaderDb;
	private String dividerString; 
	
	public StarMobileReceiveTransferReceipt(Context context)
	{
		this.context = context;
		myPre = new MyPreferences(context);
		modelName = myPre.getMobilePrinterModelName();
		useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True");
	}
	
	public ArrayList<Byte> generatePrintCommand(String event, String transID, String jobType){
		ArrayList<Byte> commands = new ArrayList<Byte>();
		transferHeaderDb = new TruckTransferHeaderDb(context);
		truckTransferDb = new TruckTransferDb(context);
	
		transferHeaderDb.open();
		header = transferHeaderDb.getHeaderInfo(myPre.getUserId(), transID);
		transferHeaderDb.close();
		
		truckTransferDb.open();
		list = truckTransferDb.getTruckTransferList(transID, false);
		truckTransferDb.close();
		
		if (modelName.trim().startsWith("SM-T30"))
			dividerString = "------------------------------------------------\r\n"; //48 chars
		else if (modelName.trim().startsWith("SM-T40"))
			dividerString = "---------------------------------------------------------------------\r\n";
		
		this.jobType = jobType;
		if(modelName.trim().startsWith("SM-T40"))
		{
			if(useLogo)
				StarPrinterUtility.generateStartMobileLogoImageCommand(commands, context, R.drawable.dietz_watson_logo);
			generateCompanyInfoCommandSM400(commands);
			generateReceiveTransferDetailCommandSM400(commands);
			generateThankYouMessage(commands);
		}
		else if(modelName.trim().startsWith("SM-T30"))
		{
			//not supported
		}
		
		return commands;
		
	}
	
	
	private void generateCompanyInfoCommandSM400(ArrayList<Byte> commands) {
				
		Byte[] commandsData = new Byte[]{27, 97, 0x01};
		commands.addAll(Arrays.asList(commandsData));
		commandsData = new Byte[]{27, 69, 0x01};
		commands.addAll(Arrays.asList(commandsData));
		
		byte[] titleText = null;		
		if (jobType.equalsIgnoreCase("ReceiveTransferReceipt"))
			titleText = "\nReceive Transfer Receipt\r\n".getBytes();
		else
			titleText = "".getBytes();
		
		Byte[] titleData = new Byte[titleText.length];
		StarPrinterUtility.CopyArray(titleText, titleData);
		commands.addAll(Arrays.asList(titleData));
		
		byte[] divLineText = dividerString.getBytes();
		Byte[] divLineData = new Byte[divLineText.length];
		StarPrinterUtility.CopyArray(divLineText, divLineData);
		commands.addAll(Arrays.asList(divLineData));
		
		commandsData = new Byte[]{27, 97, 0x00};
		commands.addAll(Arrays.asList(commandsData));
		commandsData = new Byte[]{27, 69, 0x01};
		commands.addAll(Arrays.asList(commandsData));
		
		String str = S2kUtility.convertDateWithFormat(header.getCartId(), "yyyyMMdd.HH:mm:ss.SSSZ", "EEEE, MMM d, yyyy hh:mm aaa").trim();
		str += "\r\n";
		byte[] dateText = str.getBytes();	
		Byte[] dateData = new Byte[dateText.length];
		StarPrinterUtility.CopyArray(dateText, dateData);
		commands.addAll(Arrays.asList(dateData));
		
		byte[] fromText = ("From Location: " + header.getFromLocation().trim() + "\r\n").getBytes();
		Byte[] fromLocData = new Byte[fromText.length];
		StarPrinterUtility.CopyArray(fromText, fromLocData);
		commands.addAll(Arrays.asList(fromLocData));
		
		byte[] toText = ("To Location: " + header.getTruck().trim() + "\r\n").getBytes();
		Byte[] toLocData = new Byte[toText.length];
		StarPrinterUtility.CopyArray(toText, toLocData);
		commands.addAll(Arrays.asList(toLocData));
	
		
	}


	

	private void generateReceiveTransferDetailCommandSM400(
			ArrayList<Byte> commands) {

		Byte[] commandsData = new Byte[]{27, 69, 0x01};
		commands.addAll(Arrays.asList(commandsData));
		
		commandsData = new Byte[]{27, 97, 0x00};
		commands.addAll(Arrays.asList(commandsData));
		
		String heading = "\u001B-\u0001Products       \t DESCRIPTION                              Received Qty\u001B-\u0000";
		
		byte[] headingText = ("\n" + heading + "\r\n").getBytes();
		Byte[] headingData = new Byte[headingText.length];
		StarPrinterUtility.CopyArray(headingText, headingData);
		commands.addAll(Arrays.asList(headingData));
		
		commandsData = new Byte[]{27, 69, 0x00};
		commands.addAll(Arrays.asList(commandsData));
	
		for(TruckTransfer transfer : list)
		{							
		
			commandsData = new Byte[]{27, 69, 0x01};
			commands.addAll(Arrays.asList(commandsData));
			
			int width = 76;
			String itemNo = getPrintText(17, transfer.getItem().trim(), "", " ");
			String desc1 = getPrintText(width - itemNo.length() - 6, transfer.getDesc1().trim(), df.format(transfer.getLoadQty()), " ");
			String str = itemNo + desc1;
			str += "\r\n";
			byte[] subHeadingText = str.getBytes();
			Byte[] subHeadingData = new Byte[subHeadingText.length];
			StarPrinterUtility.CopyArray(subHeadingText, subHeadingData);
			commands.addAll(Arrays.asList(subHeadingData));
			
			
		}
				
		
		byte[] divLineText = dividerString.getBytes();
		Byte[] divLineData = new Byte[divLineText.length];
		StarPrinterUtility.CopyArray(divLineText, divLineData);
		commands.addAll(Arrays.asList(divLineData));
		
		
	}
	
	public void generateThankYouMessage(ArrayList<Byte> commands) {
		Byte[] commandsData = new Byte[]{27, 97, 0x00};
		commands.addAll(Arrays.asList(commandsData));
		
		commandsData = new Byte[]{27, 69, 0x00};
		commands.addAll(Arrays.asList(commandsData));
		
		byte[] thankUText = "Thanks for your business \r\n".getBytes();
		Byte[] thankUData = new Byte[thankUText.length];
		StarPrinterUtility.CopyArray(thankUText, thankUData);
		commands.addAll(Arrays.asList(thankUData));
		
		for (int i = 0; i < 4; i++) {
			commands.add((byte)0x0A);
		}
	}
	
	// Pads col1 with col3 so that col2 ends just before the given width
	private String getPrintText(int width, String col1, String col2, String col3){
		String tmp = col1.trim();
		int length = width - col1.trim().length() - col2.trim().length();
		for (int i = 1; i < length; i++) {
			tmp += col3;
		}
		return tmp + col2.trim();
	}
}
