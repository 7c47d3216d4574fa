package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.RasterDocument;
import com.talrorel.orderEntry.sidWainer.activity.StarBitmap;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.objects.Payment;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarPOSARPaymentReceipt {
	
	
	private Payment payment;
	private AccountDb accountDb;
	private MobilePaymentHeaderDb paymentHeaderDb;
	
	private DecimalFormat df = new DecimalFormat("0.00");
	private MyPreferences myPreferences;
	private String heading = "";
	private Context context;
	private boolean useLogo;
	
	public StarPOSARPaymentReceipt(Context context) {
		this.context = context;
		useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True")? true:false;
	}
			
	public ArrayList<Byte> generatePrintCommand(String company, String customer, String batchId) {
				
		ArrayList<Byte> list = new ArrayList<Byte>();
		paymentHeaderDb = new MobilePaymentHeaderDb(context);
		accountDb = new AccountDb(context);
		myPreferences = new MyPreferences(context);
		
		df.setRoundingMode(RoundingMode.HALF_UP);
		
		paymentHeaderDb.open();
		payment = paymentHeaderDb.getPayment(company, customer, batchId);
		paymentHeaderDb.close();
		
		if(useLogo)
			StarPrinterUtility.generateStarPOSLogoImageCommand(list, context);
	
		generateCompanyInfoCommand(list);
		generatePaymentHeaderCommand(list);
		generatePaymentDetailCommand(list);
		generatePaymentSummaryCommand(list);
		StarPrinterUtility.generateOpenCashDrawerCommand(list, myPreferences, payment.getPaymentType());
			
		return list;
	}

	private void generateCompanyInfoCommand(ArrayList<Byte> list) {
		final CompanyInfo companyInfo = myPreferences.getCompanyInfo();
		byte[] data;
		if (companyInfo.getAddress3().trim().equals("")) 
			companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", " + companyInfo.getCountry().trim());
		else 
			companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", " + companyInfo.getCountry().trim());
		
		
		//Header
		list.addAll(Arrays.asList(new Byte[] {(byte) 0x1b,(byte) 0x1d,(byte) 0x61,(byte) 0x01 }));
		
		//Company Name
		list.addAll(Arrays.asList(new Byte[] {(byte) 0x1b,(byte) 0x45 }));
		data = ("\n"+companyInfo.getName().trim()+ "\r\n").getBytes();
		Byte[] value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		//Company Address
		data = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
	
		data = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));

		data = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		data = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		list.addAll(Arrays.asList(new Byte[] { (byte)0x1b,(byte) 0x46 }));
		data = "------------------------------------------------\r\n".getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
	}
	
	private void generatePaymentHeaderCommand(ArrayList<Byte> list) {
		
		byte[] data;
		Byte[] value;
		
		accountDb.open();
		Account account = S2kUtility.getAccount(context, accountDb);
		accountDb.close();
		
		list.addAll(Arrays.asList(new Byte[] {(byte) 0x1b,(byte) 0x1d,(byte) 0x61,(byte) 0x01 }));	
		list.addAll(Arrays.asList(new Byte[] {(byte) 0x1b,(byte) 0x45 }));
		
		
		data = (payment.getPaymentDate().trim() + "\r\n\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		list.addAll(Arrays.asList(new Byte[] {(byte) 0x1b,(byte) 0x1d,(byte) 0x61,(byte) 0x00}));
		
		
		data= ("Account Number: " + account.getCustomer().trim() +  "\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		list.addAll(Arrays.asList(new Byte[] { (byte)0x1b, (byte)0x46 }));
		
		data = (account.getCname().trim() + "\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		data = (account.getCaddress1().trim() + "\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));

		if(!account.getCaddress2().trim().equals("")){
			data = (account.getCaddress2().trim() + "\r\n").getBytes();
			value = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, value);
			list.addAll(Arrays.asList(value));
		}
		
		if(!account.getCaddress3().trim().equals("")){
			data = (account.getCaddress3().trim() + "\r\n").getBytes();
			value = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, value);
			list.addAll(Arrays.asList(value));
		}
		
		data = (account.getCcity().trim()+ ", " + account.getCstate() + " " + account.getCzip() + " " + account.getCcountry() + "\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
	}

	private void generatePaymentDetailCommand(ArrayList<Byte> list) {
		
		Byte[] value;
		list.addAll(Arrays.asList(new Byte[] {(byte)0x1b, (byte) 0x45 }));
		list.addAll(Arrays.asList(new Byte[] { (byte)0x1b,(byte) 0x1D,(byte) 0x61, (byte)0x00}));

		heading = "\u001b-\u0001Invoice Number               \t        Amount Paid" + "\u001b-\0";
		
		// Write the heading to the receipt
		byte[] data = ("\n"+ heading + "\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		for(OpenAR ar : payment.getOpenARList()){
			// "P" marks a partial payment
			String flags = " ";
			if(!df.format(ar.getDueAmount()).trim().equals(df.format(ar.getCurrentAmount()).trim()))
				flags += "P";
			else
				flags += " ";
			
			String str = this.getPrintText(heading.trim().length()-7, ar.getInv(), "$" + df.format(ar.getCurrentAmount())," ");
			
			str += flags;
			data = (str + "\r\n").getBytes();
			value = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, value);
			list.addAll(Arrays.asList(value));
		}
		
		data = "------------------------------------------------\r\n".getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
	}

	private void generatePaymentSummaryCommand(ArrayList<Byte> list) {
		list.addAll(Arrays.asList(new Byte[] { (byte)0x1b,(byte) 0x1d,(byte) 0x61, (byte)0x02}));
		list.addAll(Arrays.asList(new Byte[] { (byte) 0x1b, (byte)0x45 }));
		
		byte[] data = ("Total Payment $" + payment.getPaymentTotal()+"\r\n").getBytes();
		Byte[] value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		data = ("\nPaid using "+payment.getPaymentType()+"\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		if(!payment.getCheckNumber().trim().equals("")){
			data = (payment.getCheckNumber()+"\r\n").getBytes();
			value = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, value);
			list.addAll(Arrays.asList(value));
		}
		
		list.addAll(Arrays.asList(new Byte[] {(byte)0x1b, (byte) 0x46 }));
		list.addAll(Arrays.asList(new Byte[] { (byte)0x1b,(byte) 0x1d,(byte) 0x61, (byte)0x01}));
		if (!payment.getSignature().trim().equals("")) {
			
			BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inMutable = true;
	        options.inJustDecodeBounds = false;
	        options.inSampleSize = 4;
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        
						
			byte[] imageAsBytes = Base64.decode(payment.getSignature(), Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length,null);
			this.generateSignatureImageCommand(list, bitmap);
		}
		
		data = ("\nThanks for your business " + "\r\n" + myPreferences.getName()+"\r\n").getBytes();
		value = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, value);
		list.addAll(Arrays.asList(value));
		
		list.addAll(Arrays.asList(new Byte[] { (byte)0x1b,(byte) 0x46 }));
	}
	private void generateSignatureImageCommand(ArrayList<Byte> list, Bitmap bitmap) {
		
		
		RasterDocument rasterDoc = new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.None, RasterDocument.RasPageEndMode.None, RasterDocument.RasTopMargin.Standard, 0, 10, 0);

		StarBitmap starbitmap = new StarBitmap(bitmap, false, 384);
		Byte[] value;
		byte[] command = rasterDoc.BeginDocumentCommandData();
		value = new Byte[command.length];
		StarPrinterUtility.CopyArray(command, value);
		list.addAll(Arrays.asList(value));
		command = starbitmap.getImageRasterDataForPrinting(true);
		value = new Byte[command.length];
		StarPrinterUtility.CopyArray(command, value);
		list.addAll(Arrays.asList(value));
		command = rasterDoc.EndDocumentCommandData();
		value = new Byte[command.length];
		StarPrinterUtility.CopyArray(command, value);
		list.addAll(Arrays.asList(value));
		
	}
	private String getPrintText(int fullLen, String value1, String value2,String pad) {
		
		String str = value1.trim();
		final int left = fullLen - value1.trim().length() - value2.trim().length();
		for(int i=0;i<left;i++)
			str +=pad;
		str += value2.trim();
		return str;
	}
	
	private static String md5(final String s) {
	    final String MD5 = "MD5";
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest
	                .getInstance(MD5);
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            hexString.append(h);
	        }
	        return hexString.toString();

	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    return "";
	}
	
}
