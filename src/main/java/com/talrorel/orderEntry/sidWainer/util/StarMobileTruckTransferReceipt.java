package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransfer;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransferHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobileTruckTransferReceipt {

	private TruckTransferDb truckTransferDb;
	private TruckTransferHeaderDb transferHeaderDb;
	private TruckTransferHeader header;
	private ArrayList<TruckTransfer>  list;
	private String modelName;
	private MyPreferences myPre;
	private DecimalFormat df= new DecimalFormat("0.00");
	private String dividerString;
	private Context context;
	private boolean useLogo;
	private String jobType;
	public StarMobileTruckTransferReceipt(Context context) {
		
		this.context = context;
		myPre = new MyPreferences(context);
		modelName = myPre.getMobilePrinterModelName();
		useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True")? true:false;
		
	}
	
public ArrayList<Byte> generatePrintCommand( String userId, String cartID, String jobType) {
		
		ArrayList<Byte> list = new ArrayList<Byte>();
		
		transferHeaderDb = new TruckTransferHeaderDb(context);
		truckTransferDb = new TruckTransferDb(context);
		
		transferHeaderDb.open();
		header = transferHeaderDb.getHeaderInfo(myPre.getUserId(), cartID);
		transferHeaderDb.close();

		truckTransferDb.open();
		this.list = truckTransferDb.getTruckTransferList(cartID, false);
		truckTransferDb.close();

		if(modelName.trim().startsWith("SM-T30"))
			dividerString = "------------------------------------------------\r\n";
		else if (modelName.trim().startsWith("SM-T40"))
			dividerString = "---------------------------------------------------------------------\r\n";
		
		this.jobType = jobType;
		
		if (modelName.trim().startsWith("SM-T40")){
			
			
			if(useLogo)
				StarPrinterUtility.generateStartMobileLogoImageCommand(list, context, R.drawable.dietz_watson_logo);
			generateCompanyInfoCommandSM400(list);
			generateTruckTransferDetailCommandSM400(list);
			generateThankYouMessage(list);
		}
		else if (modelName.trim().startsWith("SM-T30")){
			
			
		}
		
		
		return list;
	}



	private void generateCompanyInfoCommandSM400(ArrayList<Byte> list) {
		
		//Header		
		Byte[] alignCenterCommand = { (byte)0x1b, (byte)0x61, (byte)0x01 };
		list.addAll(Arrays.asList(alignCenterCommand));
				
		//Title
		Byte[] boldOn = { (byte) 0x1b, (byte)0x45, (byte) 0x01 };
		list.addAll(Arrays.asList(boldOn));

		byte[] data;
		if(this.jobType.equalsIgnoreCase("TruckTransferReceipt"))
			data = ("\nTruck Transfer Receipt\r\n").getBytes();
		else
			data = ("").getBytes();
		Byte[] value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		data = dividerString.getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		//Alignment
		Byte[] alignLeft = { (byte)0x1b, (byte)0x61, (byte)0x00 };			
		list.addAll(Arrays.asList(alignLeft));
		
		list.addAll(Arrays.asList(boldOn));
		
		//Transfer Info
		data = (S2kUtility.convertDateWithFormat(header.getCartId(),"yyyyMMdd.HH:mm:ss.SSSZ","EEEE, MMM d, yyyy hh:mm aaa" ).trim()+"\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
	
		data = ("From Truck: "+ header.getTruck().trim() +"\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		data = ("To Truck: "+header.getFromLocation().trim()+"\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
	}
	
	private void generateTruckTransferDetailCommandSM400(ArrayList<Byte> list) {
		Byte[] boldOn = { (byte) 0x1b, (byte)0x45, (byte) 0x01 };
		list.addAll(Arrays.asList(boldOn));
		//Item Detail Header
		
		Byte[] alignLeft = { (byte)0x1b, (byte)0x61, (byte)0x00 };
		list.addAll(Arrays.asList(alignLeft));

		byte[] data = ("\n"+"\u001b-\u0001Products       \t DESCRIPTION" +
				"                              Transfer Qty"+"\u001b-\0"+"\r\n").getBytes();
		Byte[] value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		

		Byte[] boldOff = { (byte) 0x1b, (byte)0x45, (byte) 0x00 };
		list.addAll(Arrays.asList(boldOff));
				
		for(TruckTransfer truckTransferDetail : this.list){
			Byte[] boldOn1 = { (byte) 0x1b, (byte)0x45, (byte) 0x01 };
			list.addAll(Arrays.asList(boldOn1));
			
			String str = getPrintText(8 + 8 + 1, truckTransferDetail.getItem().trim(), ""," ");
			final int fullLen = 76 - str.length() - 6;
			str += getPrintText(fullLen, truckTransferDetail.getDesc1().trim(),
			df.format(truckTransferDetail.getLoadQty()), " ");

			data = (str+"\r\n").getBytes();
			value = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, value);
			list.addAll(Arrays.asList(value));
			
		}
		
		data = dividerString.getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
	}
	
	public void generateThankYouMessage(ArrayList<Byte> list){
		
		Byte[] alignLeft = { (byte)0x1b, (byte)0x61, (byte)0x00 };
		list.addAll(Arrays.asList(alignLeft));
		
		Byte[] boldOff = { (byte) 0x1b, (byte)0x45, (byte) 0x00 };
		list.addAll(Arrays.asList(boldOff));
		
		byte[] data = ("Thanks for your business " + "\r\n").getBytes();
		Byte[] value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));

		list.add((byte) '\n');
		list.add((byte) '\n');
		list.add((byte) '\n');
		list.add((byte) '\n');
	}

	private String getPrintText(int fullLen, String value1, String value2,
			String paddingChar) {
		
		
		String str = value1.trim();
		final int left = fullLen - value1.trim().length() - value2.trim().length();
		for(int i=1;i<left;i++)
			str += paddingChar;
		str +=value2.trim();
		return str;
	}
}
