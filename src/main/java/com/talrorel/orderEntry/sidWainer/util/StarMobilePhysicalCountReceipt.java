package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransfer;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransferHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobilePhysicalCountReceipt {
	
	private Context context;
	private ArrayList<TruckTransfer> list;
	private DecimalFormat df = new DecimalFormat ("0.00");
	private TruckTransferHeader header;
	private boolean useLogo;
	private MyPreferences myPreferences;
	private TruckTransferDb truckTransferDb;
	private TruckTransferHeaderDb transferHeaderDb;
	private String jobType;
	
	private String heading;
	
	public StarMobilePhysicalCountReceipt(Context context) {
		this.context = context;				
		useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True");
	}

	public ArrayList<Byte> generatePrintCommand(String event, String transID, String jobType){
		ArrayList<Byte> commands = new ArrayList<Byte>();
		
		myPreferences = new MyPreferences(context);
		transferHeaderDb = new TruckTransferHeaderDb(context);
		truckTransferDb = new TruckTransferDb(context);
		
		transferHeaderDb.open();		
		header = transferHeaderDb.getHeaderInfo(myPreferences.getUserId(), transID);
		transferHeaderDb.close();

		truckTransferDb.open();
		list = truckTransferDb.getTruckTransferList(transID, false);
		truckTransferDb.close();
		
		this.jobType = jobType;
		
		if(useLogo)
			StarPrinterUtility.generateStartMobileLogoImageCommand(commands, context, R.drawable.s2kmobile_logo);		
		generateCompanyInfoCommand(commands);
		generateTruckTransferDetailCommand(commands);
		generateThankYouMessage(commands);
		
		return commands;
		
	}
	
	
	private void generateCompanyInfoCommand(ArrayList<Byte> commands) {
		Byte[] commandsData = new Byte[]{27, 97, 0x01};
		commands.addAll(Arrays.asList(commandsData));
		commandsData = new Byte[]{27, 69, 0x01};
		commands.addAll(Arrays.asList(commandsData));
		
		byte[] companyNameText = null;		
		if (jobType.equalsIgnoreCase("PhysicalCountReceipt"))
			companyNameText = "\nPhysical Count Receipt\r\n".getBytes();
		else if (jobType.equalsIgnoreCase("LoadRequestReceipt"))
			companyNameText = "\nLoad Request Receipt\r\n".getBytes();
		else
			companyNameText = "".getBytes();
		
		Byte[] companyNameData = new Byte[companyNameText.length];
		StarPrinterUtility.CopyArray(companyNameText, companyNameData);
		commands.addAll(Arrays.asList(companyNameData));
		
		byte[] divLineText = "------------------------------------------------\r\n".getBytes();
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
		
		byte[] truckText = ("Truck: " + header.getTruck().trim() + "\r\n").getBytes();
		Byte[] truckData = new Byte[truckText.length];
		StarPrinterUtility.CopyArray(truckText, truckData);
		commands.addAll(Arrays.asList(truckData));
		
		byte[] userNameText = (header.getName().trim() + "\r\n").getBytes();
		Byte[] userNameData = new Byte[userNameText.length];
		StarPrinterUtility.CopyArray(userNameText, userNameData);
		commands.addAll(Arrays.asList(userNameData));
		
		
	}
	
	private void generateTruckTransferDetailCommand(
			ArrayList<Byte> commands) {
		
		Byte[] commandsData = new Byte[]{27, 69, 0x01};
		commands.addAll(Arrays.asList(commandsData));
		
		commandsData = new Byte[]{27, 97, 0x00};
		commands.addAll(Arrays.asList(commandsData));
		
		heading = "\u001B-\u0001Products               \t              Counted Qty\u001B-\u0000";
		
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
			
			String str = getPrintText(heading.length()-7, transfer.getItem(), df.format(transfer.getLoadQty()), " ");
			str += "\r\n";
			byte[] subHeadingText = str.getBytes();
			Byte[] subHeadingData = new Byte[subHeadingText.length];
			StarPrinterUtility.CopyArray(subHeadingText, subHeadingData);
			commands.addAll(Arrays.asList(subHeadingData));
			
			commandsData = new Byte[]{27, 69, 0x00};
			commands.addAll(Arrays.asList(commandsData));
			
			byte[] desc1Text = (transfer.getDesc1().trim() + "\r\n").getBytes();
			Byte[] desc1Data = new Byte[desc1Text.length];
			StarPrinterUtility.CopyArray(desc1Text, desc1Data);
			commands.addAll(Arrays.asList(desc1Data));
									
			if(!transfer.getDesc2().trim().equals(""))
			{
				byte[] desc2Text = (transfer.getDesc2().trim() + "\r\n").getBytes();
				Byte[] desc2Data = new Byte[desc2Text.length];
				StarPrinterUtility.CopyArray(desc2Text, desc2Data);
				commands.addAll(Arrays.asList(desc2Data));
			}
			
		}
				
		
		byte[] divLineText = "------------------------------------------------\r\n".getBytes();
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
	
	// Pads col1 with col3 so that col2 ends at the given width
	private String getPrintText(int width, String col1, String col2, String col3){
		String tmp = col1.trim();
		int length = width - col1.trim().length() - col2.trim().length();
		for (int i = 0; i < length; i++) {
			tmp += col3;
		}
		return tmp + col2.trim();
	}
}
