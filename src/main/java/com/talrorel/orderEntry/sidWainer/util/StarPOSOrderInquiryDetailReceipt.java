package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.RasterDocument;
import com.talrorel.orderEntry.sidWainer.activity.StarBitmap;
import com.talrorel.orderEntry.sidWainer.objects.BillTo;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquiryDetailObject;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquiryInfo;
import com.talrorel.orderEntry.sidWainer.objects.OrderInquirySummary;
import com.talrorel.orderEntry.sidWainer.objects.ShipTo;

import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class StarPOSOrderInquiryDetailReceipt

{
	private OrderInquiryInfo orderInquiryInfo;
	private ArrayList<Deposit> depositList;
	private MyPreferences myPreferences;
	private Context context;
	private DecimalFormat df=new DecimalFormat("0.00");
	private DecimalFormat priceFormat;
	private BillTo billTo;
	private ShipTo shipTo;
	private OrderInquirySummary orderSummary;
	private String heading="";
	private ArrayList<OrderInquiryDetailObject> orderDetailList;
	private OrderInquiryDetailDb orderInquiryDetailDb;
	private String orderDateString="";
	private boolean useLogo;
	
	public StarPOSOrderInquiryDetailReceipt(Context context)
	{
		this.context=context;
		orderInquiryDetailDb=new OrderInquiryDetailDb(context);
		this.priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);
		this.priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		useLogo=context.getResources().getString(R.string.useLogo).trim().equals("True") ? true:false;
	}
	
	public ArrayList<Byte>generatePrintCommand(String orderKey)
	{
			ArrayList<Byte> commands = new ArrayList<Byte>();
			myPreferences=new MyPreferences(context);
			orderInquiryDetailDb.open();
			String inquiryDetailInfo=orderInquiryDetailDb.getInquiryDetailInfo(orderKey);
			orderInquiryDetailDb.close();
			Gson gson=new Gson();
			try 
			{
				JSONObject jsonObject=new JSONObject(inquiryDetailInfo);
				String order=jsonObject.getString("order");
				orderInquiryInfo=gson.fromJson(order, OrderInquiryInfo.class);
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			billTo=orderInquiryInfo.getBillTo();
			shipTo=orderInquiryInfo.getShipTo();
			orderSummary=orderInquiryInfo.getOrderSummary();
			orderDetailList=orderInquiryInfo.getOrderDetailList();
			depositList=orderInquiryInfo.getDepositSummary();
			
			if(useLogo)
				StarPrinterUtility.generateStarPOSLogoImageCommand(commands,context);
			generateCompanyInfoCommand(commands);
			generateOrderHeaderCommand(commands);
			generateOrderDetailCommand(commands);
			generateOrderSummaryCommand(commands);
			
			return commands;
	}

	private void generateCompanyInfoCommand(ArrayList<Byte> commands)
	{
		CompanyInfo compInfo=myPreferences.getCompanyInfo();
		if(compInfo.getAddress3().trim().equals(""))
		{
			compInfo.setAddress2(compInfo.getAddress2().trim()+", "+compInfo.getCountry().trim());
		}
		else
		{
			compInfo.setAddress3(compInfo.getAddress3().trim()+", "+compInfo.getCountry().trim());
		}
		
		Byte[]codes={0x1B,0x1D,0x61,(byte)(0x01)};
		commands.addAll(Arrays.asList(codes));
		
		Byte[]boldOn={ 0x1B,0x45};
		commands.addAll(Arrays.asList(boldOn));
		
		byte[]nameLine=("\n"+compInfo.getName().trim()+"\r\n").getBytes();
		Byte[]nameLineByte=new Byte[nameLine.length];
		StarPrinterUtility.CopyArray(nameLine, nameLineByte);
		commands.addAll(Arrays.asList(nameLineByte));
		
		byte[]address1Line=(compInfo.getAddress1().trim()+"\r\n").getBytes();
		Byte[]address1LineByte=new Byte[address1Line.length];
		StarPrinterUtility.CopyArray(address1Line, address1LineByte);
		commands.addAll(Arrays.asList(address1LineByte));
		
		byte[]address2Line=(compInfo.getAddress2().trim()+"\r\n").getBytes();
		Byte[]address2LineByte=new Byte[address2Line.length];
		StarPrinterUtility.CopyArray(address2Line, address2LineByte);
		commands.addAll(Arrays.asList(address2LineByte));
		
		byte[]address3Line=(compInfo.getAddress3().trim()+"\r\n").getBytes();
		Byte[]address3LineByte=new Byte[address3Line.length];
		StarPrinterUtility.CopyArray(address3Line, address3LineByte);
		commands.addAll(Arrays.asList(address3LineByte));
		
		byte[]phoneLine=("Phone: "+compInfo.getPhone().trim()+"\r\n").getBytes();
		Byte[]phoneLineByte=new Byte[phoneLine.length];
		StarPrinterUtility.CopyArray(phoneLine, phoneLineByte);
		commands.addAll(Arrays.asList(phoneLineByte));
		
		Byte[]boldOff={0x1B,0x46};
		commands.addAll(Arrays.asList(boldOff));
		
		byte[]dashedLine="------------------------------------------------\r\n".getBytes();
		Byte[]dashedLineByte=new Byte[dashedLine.length];
		StarPrinterUtility.CopyArray(dashedLine, dashedLineByte);
		commands.addAll(Arrays.asList(dashedLineByte));
		
	 }
	
	private void generateOrderHeaderCommand(ArrayList<Byte> commands)
	{
		Byte[]codes={0x1B,0x1D,0x61,(byte)(0x00)};
		commands.addAll(Arrays.asList(codes));
		
		Byte[]boldOn={ 0x1B,0x45};
		commands.addAll(Arrays.asList(boldOn));
		orderDateString=S2kUtility.convertDate(String.valueOf(orderSummary.getOrderDate()));
		
		if(orderSummary.getOrderNo()!=0)
		{
			byte[]orderNumberLine=(getPrintText(48,"Order Number: "+String.valueOf(orderSummary.getOrderNo()),S2kUtility.convertDateWithFormat(orderDateString,"EEEE, MMM d, yyyy", "MMM dd, yyyy")," ")+"\r\n").getBytes();
			Byte[]orderNumberLineByte=new Byte[orderNumberLine.length];
			StarPrinterUtility.CopyArray(orderNumberLine, orderNumberLineByte);
			commands.addAll(Arrays.asList(orderNumberLineByte));
		}
		else
		{
			byte[]orderNumberLine=(getPrintText(48,"",S2kUtility.convertDateWithFormat(orderDateString,"EEEE, MMM d, yyyy", "MMM dd, yyyy")," ")+"\r\n").getBytes();
			Byte[]orderNumberLineByte=new Byte[orderNumberLine.length];
			StarPrinterUtility.CopyArray(orderNumberLine, orderNumberLineByte);
			commands.addAll(Arrays.asList(orderNumberLineByte));
		}
		
		if(orderSummary.getInvoiceNo()!=0)
		{
			byte[]invoiceNumberLine=("Invoice Number: "+String.valueOf(orderSummary.getInvoiceNo())+"\r").getBytes();
			Byte[]invoiceNumberLineByte=new Byte[invoiceNumberLine.length];
			StarPrinterUtility.CopyArray(invoiceNumberLine, invoiceNumberLineByte);
			commands.addAll(Arrays.asList(invoiceNumberLineByte));
		}
		
		Byte[]boldOn1={0x1B,0x45};
		commands.addAll(Arrays.asList(boldOn1));
		
		commands.addAll(Arrays.asList(codes));
		
		String accountNo="";
		if(shipTo.getId().trim().equals(""))
			accountNo=billTo.getId();
		else
			accountNo=billTo.getId()+" - "+shipTo.getId().trim();
		byte[]accountLine=("\nAccount Number: "+accountNo.trim()+"\r\n").getBytes();
		Byte[]accountNoByte=new Byte[accountLine.length];
		StarPrinterUtility.CopyArray(accountLine, accountNoByte);
		commands.addAll(Arrays.asList(accountNoByte));

		Byte[]boldOff={0x1B,0x46};
		commands.addAll(Arrays.asList(boldOff));
		
		byte[]shipNameLine=(shipTo.getName().trim()+"\r\n").getBytes();
		Byte[]shipNameLineByte=new Byte[shipNameLine.length];
		StarPrinterUtility.CopyArray(shipNameLine, shipNameLineByte);
		commands.addAll(Arrays.asList(shipNameLineByte));
		
		byte[]shipAddr1Line=(shipTo.getAddress1().trim()+"\r\n").getBytes();
		Byte[]shipAddr1LineByte=new Byte[shipAddr1Line.length];
		StarPrinterUtility.CopyArray(shipAddr1Line, shipAddr1LineByte);
		commands.addAll(Arrays.asList(shipAddr1LineByte));
		
		if(! shipTo.getAddress2().trim().equals(""))
		{
			byte[]shipAddr2Line=(shipTo.getAddress2().trim()+"\r\n").getBytes();
			Byte[]shipAddr2LineByte=new Byte[shipAddr2Line.length];
			StarPrinterUtility.CopyArray(shipAddr2Line, shipAddr2LineByte);
			commands.addAll(Arrays.asList(shipAddr2LineByte));
		}
		
		if(! shipTo.getAddress3().trim().equals(""))
		{
			byte[]shipAddr3Line=(shipTo.getAddress3().trim()+"\r\n").getBytes();
			Byte[]shipAddr3LineByte=new Byte[shipAddr3Line.length];
			StarPrinterUtility.CopyArray(shipAddr3Line, shipAddr3LineByte);
			commands.addAll(Arrays.asList(shipAddr3LineByte));
		}
		
		byte[]shipCountryLine=(shipTo.getCity()+", "+shipTo.getState()+" "+shipTo.getZip()+" "+shipTo.getCountry()+"\r\n").getBytes();
		Byte[]shipCountryLineByte=new Byte[shipCountryLine.length];
		StarPrinterUtility.CopyArray(shipCountryLine, shipCountryLineByte);
		commands.addAll(Arrays.asList(shipCountryLineByte));
		
		if(! orderSummary.getPoNumber().trim().equals(""))
		{
			byte[]poNumberLine=("\nPO Number: "+orderSummary.getPoNumber().trim()+"\r\n").getBytes();
			Byte[]poNumberLineByte=new Byte[poNumberLine.length];
			StarPrinterUtility.CopyArray(poNumberLine, poNumberLineByte);
			commands.addAll(Arrays.asList(poNumberLineByte));
		}
		
	}
	
	private void generateOrderDetailCommand(ArrayList<Byte>commands)
	{
		Byte[]codes={0x1B,0x1D,0x61,(byte)(0x00)};
		commands.addAll(Arrays.asList(codes));
		
		Byte[]boldOn1={0x1B,0x45};
		commands.addAll(Arrays.asList(boldOn1));
		
		if(orderSummary.getType().trim().equalsIgnoreCase("C") || orderSummary.getType().trim().equalsIgnoreCase("Credit"))
		{
			if(myPreferences.isHidePricing())
				heading="\u001b-\u0001Products Returned              \t         Quantity\u001b-\0";
			else
				heading="\u001b-\u0001Products Returned              \t       Ext. Price\u001b-\0"; 
		}
		else
		{
			if(myPreferences.isHidePricing())
				heading="\u001b-\u0001Products Sold              \t             Quantity\u001b-\0";
			else
				heading="\u001b-\u0001Products Sold              \t           Ext. Price\u001b-\0";
		}
		
		if(orderDetailList.size()>0)
		{
			byte[]headingLine=("\n"+heading+"\r\n").getBytes();
			Byte[]headingLineByte=new Byte[headingLine.length];
			StarPrinterUtility.CopyArray(headingLine, headingLineByte);
			commands.addAll(Arrays.asList(headingLineByte));
				
			Byte[]boldOff={0x1B,0x46};
			commands.addAll(Arrays.asList(boldOff));
			
		
			for (OrderInquiryDetailObject orderInquiryDetailObject : orderDetailList) 
			{
				String taxable="  ";
				double qty = 0;
				
				// Open/entered orders print only the shipped quantity; others include back-ordered quantity too
				if ((orderSummary.getStatus().equalsIgnoreCase("OB") || orderSummary.getStatus().equalsIgnoreCase("OE") || orderSummary.getStatus().equalsIgnoreCase("SI"))) 
					qty=orderInquiryDetailObject.getQtyShip();
				else
					qty = orderInquiryDetailObject.getQtyShip()+orderInquiryDetailObject.getQtyBo();
				
				if (myPreferences.isHidePricing()) 
				{
					Byte[]boldOn=new Byte[]{0x1B,0x45};
					commands.addAll(Arrays.asList(boldOn));
					String itemLine=getPrintText(heading.trim().length()-7,orderInquiryDetailObject.getItemNumber().trim(),String.valueOf(qty)+"/"+orderInquiryDetailObject.getUom()," ");
					byte[]itemLineByte=(itemLine+"\r\n").getBytes();
					Byte[]itemLineByte1=new Byte[itemLineByte.length];
					StarPrinterUtility.CopyArray(itemLineByte, itemLineByte1);
					commands.addAll(Arrays.asList(itemLineByte1));
					commands.addAll(Arrays.asList(boldOff));
				} 
				else 
				{
					Byte[]boldOn=new Byte[]{0x1B,0x45};
					commands.addAll(Arrays.asList(boldOn));
					byte[]itemLine=(orderInquiryDetailObject.getItemNumber().trim()+"\r\n").getBytes();
					Byte[]itemLineByte=new Byte[itemLine.length];
					StarPrinterUtility.CopyArray(itemLine, itemLineByte);
					commands.addAll(Arrays.asList(itemLineByte));
					commands.addAll(Arrays.asList(boldOff));
				}
				
				byte[] description1 = (orderInquiryDetailObject.getDescription1().trim() + "\r\n").getBytes();
				Byte[] description1Byte = new Byte[description1.length];
				StarPrinterUtility.CopyArray(description1, description1Byte);
				commands.addAll(Arrays.asList(description1Byte));

				String description2 = orderInquiryDetailObject.getDescription2().trim();
				if (!description2.equals("")) 
				{
					byte[] description2byte = (orderInquiryDetailObject.getDescription2() + "\r\n").getBytes();
					Byte[] description2Byte = new Byte[description2byte.length];
					StarPrinterUtility.CopyArray(description2byte, description2Byte);
					commands.addAll(Arrays.asList(description2Byte));
				}
				
				if (!myPreferences.isHidePricing()) 
				{
					if(orderInquiryDetailObject.getTaxable().trim().equals("Y"))
						taxable=" T";
						
					String invoice="";
					if(orderSummary.getType().trim().equalsIgnoreCase("C") || orderSummary.getType().trim().equalsIgnoreCase("Credit"))
						invoice="-";	
					
					double price=orderInquiryDetailObject.getPrice();
					Double extPrice = qty*price;
					
					String qpuRate=String.valueOf(qty) + " @ " + priceFormat.format(price) + "/" + orderInquiryDetailObject.getUom();

					String qpuLine=getPrintText(heading.trim().length()-7, qpuRate, invoice+df.format(extPrice)," ")+taxable;
					byte[]qpu = (qpuLine + "\r\n").getBytes();
					Byte[]qpuByte=new Byte[qpu.length];
					StarPrinterUtility.CopyArray(qpu, qpuByte);
					commands.addAll(Arrays.asList(qpuByte));
				}
			}
			
		}
		
		byte[] dashedLine = "------------------------------------------------\r\n".getBytes();
		Byte[] dashedLineByte = new Byte[dashedLine.length];
		StarPrinterUtility.CopyArray(dashedLine, dashedLineByte);
		commands.addAll(Arrays.asList(dashedLineByte));
		
	}
	
	private void generateOrderSummaryCommand(ArrayList<Byte>commands)
	{
		Byte[]codes={0x1B,0x1D,0x61,(byte)(0x02)};
		commands.addAll(Arrays.asList(codes));
		
		Byte[]boldOn1={0x1B,0x45};
		commands.addAll(Arrays.asList(boldOn1));
		
		if(! myPreferences.isHidePricing())
		{
			byte[]materialTotalLine=(getPrintText(heading.length()-7,"Material Total","$"+df.format(orderSummary.getMaterialTotal())," ")+"\r\n").getBytes();
			Byte[]materialTotalLineByte=new Byte[materialTotalLine.length];
			StarPrinterUtility.CopyArray(materialTotalLine,materialTotalLineByte);
			commands.addAll(Arrays.asList(materialTotalLineByte));
			
			if(orderSummary.getDiscount1()!=0)
			{
				byte[]discount1Line=(getPrintText(heading.length()-7,"Discount1 "+orderSummary.getDiscountPct1()+"%","$"+df.format(orderSummary.getDiscount1())," ")+"\r\n").getBytes();
				Byte[]discount1LineByte=new Byte[discount1Line.length];
				StarPrinterUtility.CopyArray(discount1Line, discount1LineByte);
				commands.addAll(Arrays.asList(discount1LineByte));
			}
			
			if(orderSummary.getDiscount2()!=0)
			{
				byte[]discount2Line=(getPrintText(heading.length()-7,"Discount2 "+orderSummary.getDiscountPct2()+"%","$"+df.format(orderSummary.getDiscount2())," ")+"\r\n").getBytes();
				Byte[]discount2LineByte=new Byte[discount2Line.length];
				StarPrinterUtility.CopyArray(discount2Line, discount2LineByte);
				commands.addAll(Arrays.asList(discount2LineByte));
			}
			
			if(orderSummary.getDiscount3()!=0)
			{
				byte[]discount3Line=(getPrintText(heading.length()-7,"Discount3 "+orderSummary.getDiscountPct3()+"%","$"+df.format(orderSummary.getDiscount3())," ")+"\r\n").getBytes();
				Byte[]discount3LineByte=new Byte[discount3Line.length];
				StarPrinterUtility.CopyArray(discount3Line, discount3LineByte);
				commands.addAll(Arrays.asList(discount3LineByte));
			}
	
			if(orderSummary.getHandlingCharge()!=0)
			{
				byte[]handlingcharge=(getPrintText(heading.length()-7,"Handling Charge","$"+df.format(orderSummary.getHandlingCharge())," ")+"\r\n").getBytes();
				Byte[]handlingChargeByte=new Byte[handlingcharge.length];
				StarPrinterUtility.CopyArray(handlingcharge, handlingChargeByte);
				commands.addAll(Arrays.asList(handlingChargeByte));
			}
			
			if(orderSummary.getFreight()!=0)
			{
				byte[]freight=(getPrintText(heading.length()-7,"Freight","$"+df.format(orderSummary.getFreight())," ")+"\r\n").getBytes();
				Byte[]freightByte=new Byte[freight.length];
				StarPrinterUtility.CopyArray(freight, freightByte);
				commands.addAll(Arrays.asList(freightByte));
			}
			
			if(orderSummary.getMiscCharge()!=0)
			{
				byte[]misc=(getPrintText(heading.length()-7,"Misc Charge","$"+df.format(orderSummary.getMiscCharge())," ")+"\r\n").getBytes();
				Byte[]miscByte=new Byte[misc.length];
				StarPrinterUtility.CopyArray(misc, miscByte);
				commands.addAll(Arrays.asList(miscByte));
			}
			
			if(orderSummary.getTax()!=0)
			{
				byte[]tax=(getPrintText(heading.length()-7,"Tax","$"+df.format(orderSummary.getTax())," ")+"\r\n").getBytes();
				Byte[]taxByte=new Byte[tax.length];
				StarPrinterUtility.CopyArray(tax, taxByte);
				commands.addAll(Arrays.asList(taxByte));
			}
			
			if(orderSummary.getOrderTotal()!=0)
			{
				byte[]orderTotal=(getPrintText(heading.length()-7,"Order Total","$"+df.format(orderSummary.getOrderTotal())," ")+"\r\n").getBytes();
				Byte[]orderTotalByte=new Byte[orderTotal.length];
				StarPrinterUtility.CopyArray(orderTotal, orderTotalByte);
				commands.addAll(Arrays.asList(orderTotalByte));
			}
			
			Byte[]emphasisOn={0x1B,0x45,0x01};
			commands.addAll(Arrays.asList(emphasisOn));
			
			Byte[]depositCodes={0x1B,0x61,(byte)(0x00)};
			commands.addAll(Arrays.asList(depositCodes));
			
			heading = "\u001b-\u0001Deposit Information               \t        Amount\u001b-\0";
			byte[]depositLine=("\n"+heading+"\r\n").getBytes();
			Byte[]depositLineByte=new Byte[depositLine.length];
			StarPrinterUtility.CopyArray(depositLine, depositLineByte);
			commands.addAll(Arrays.asList(depositLineByte));
			
			for (Deposit deposit : depositList) 
			{
				String pay=deposit.getPaymentType().trim();
				String amt="$"+df.format(deposit.getTenderAmt());
				String number="";
				if(pay.equalsIgnoreCase("Check"))
				{
					number=deposit.getCheckNumber().trim();
				}
				else if(pay.equalsIgnoreCase("Cash"))
				{
					number=deposit.getLast4Digits().trim();
				}
				else if(pay.equalsIgnoreCase("Credit Card"))
				{
					number=deposit.getLast4Digits().trim();
					pay="Credit";
				}
				else if(pay.equalsIgnoreCase("GiftCard"))
				{
					number=deposit.getCardNumber().trim();
				}
				else if(pay.trim().equalsIgnoreCase(""))
				{
					// An empty payment type ends the deposit list
					break;
				}
				String depositStr=getPrintText(heading.trim().length()-5,pay, number, amt," ");
				
				byte[]depositLine1=(depositStr+"\r\n").getBytes();
				Byte[]depositLine1Byte=new Byte[depositLine1.length];
				StarPrinterUtility.CopyArray(depositLine1, depositLine1Byte);
				commands.addAll(Arrays.asList(depositLine1Byte));
			}
			
		}	
		
		Byte[]boldOff={0x1B,0x46};
		commands.addAll(Arrays.asList(boldOff));
		
		Byte[]centerCodes={0x1B,0x1D,0x61,(byte)(0x01)};
		commands.addAll(Arrays.asList(centerCodes));
		
		if(! orderSummary.getSignature().trim().equals(""))
		{
			BitmapFactory.Options o1=new BitmapFactory.Options();
			o1.inMutable=true;
			o1.inJustDecodeBounds=false;
			o1.inSampleSize=4;
			o1.inPreferredConfig=Bitmap.Config.RGB_565;
			byte[] signatureBytes = Base64.decode(orderSummary.getSignature(), Base64.DEFAULT);
			Bitmap signature = BitmapFactory.decodeByteArray(signatureBytes, 0, signatureBytes.length, null);
			generateSignatureImageCommand(commands,signature);
		}
		
		byte[]thankyou=("\nThanks for your business \r\n"+myPreferences.getName()+"\r\n").getBytes();
		Byte[]thankyouByte=new Byte[thankyou.length];
		StarPrinterUtility.CopyArray(thankyou, thankyouByte);
		commands.addAll(Arrays.asList(thankyouByte));
		
		byte[]date=("\r\n"+S2kUtility.convertDateWithFormat(S2kUtility.getCurrentTime(),"EEEE, MMM d, yyyy hh:mm aaa", "EEEE, MMMM dd, yyyy hh:mm a")+"\r\n").getBytes();
		Byte[]dateByte=new Byte[date.length];
		StarPrinterUtility.CopyArray(date, dateByte);
		commands.addAll(Arrays.asList(dateByte));
		
		StarPrinterUtility.cutPaper(commands, myPreferences);
	}
	
	
	private void generateSignatureImageCommand(ArrayList<Byte>commands,Bitmap signatureImage)
	{
		RasterDocument rasDoc=new RasterDocument(RasterDocument.RasSpeed.Medium, RasterDocument.RasPageEndMode.None, RasterDocument.RasPageEndMode.None, RasterDocument.RasTopMargin.Standard, 0, 10, 0);
		StarBitmap starbitmap=new StarBitmap(signatureImage,false,384);
		byte[]command=rasDoc.BeginDocumentCommandData();
		Byte[]startCommand=new Byte[command.length];
		StarPrinterUtility.CopyArray(command, startCommand);
		commands.addAll(Arrays.asList(startCommand));

		byte[]command1=starbitmap.getImageRasterDataForPrinting(true);
		Byte[]imageCommand=new Byte[command1.length];
		StarPrinterUtility.CopyArray(command1, imageCommand);
		commands.addAll(Arrays.asList(imageCommand));
		
		byte[]command2=rasDoc.EndDocumentCommandData();
		Byte[]endCommand=new Byte[command2.length];
		StarPrinterUtility.CopyArray(command2, endCommand);
		commands.addAll(Arrays.asList(endCommand));
	}
	

	private String getPrintText(int headLen,String partOne,String partTwo,String alignment)
	{
		String text=partOne.trim();
		int charRemaining=headLen-partOne.trim().length()-partTwo.trim().length();
		for (int i =0; i < charRemaining; i++)
		{
			text+=alignment;
		}
		
		text+=partTwo.trim();
		return text;
	}
	
	private String getPrintText(int headLen,String enu,String number ,String amount,String alignment)
	{
		enu=enu.trim();
		// The first column is padded to a fixed width of 15 characters
		int enuLen=15-enu.length();
		for (int i = 0; i < enuLen; i++) 
		{
			enu+=alignment;
		}
		enu+=number.trim();
		
		int charRemaining=headLen-enu.length()-amount.trim().length();
		for (int i =0; i < charRemaining; i++)
		{
			enu+=alignment;
		}
		
		enu+=amount;
		return enu;
	}
	
	private static String md5(String s) 
	{
	    try 
	    {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++)
	        {
	            hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
	        }
	        return hexString.toString();
	    } 
	    catch (NoSuchAlgorithmException e) 
	    {
	        e.printStackTrace();
	    }
	    return "";
	}
	
}
