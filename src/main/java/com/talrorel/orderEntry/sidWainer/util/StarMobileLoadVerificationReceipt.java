package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.starmicronics.stario.StarIOPortException;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.activity.StarBitmap;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransfer;
import com.talrorel.orderEntry.sidWainer.objects.TruckTransferHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class StarMobileLoadVerificationReceipt {

	private Context context;
    private DecimalFormat qtyFormat;
    private DecimalFormat df = new DecimalFormat("0.00");
    private boolean discrepancyOnly;
    
    private ArrayList<TruckTransfer> list;
    private TruckTransferDb truckTransferDb;
    private TruckTransferHeaderDb transferHeaderDb;
    private MyPreferences myPreferences;
    private TruckTransferHeader header;
    private String modelName;
    private String heading;
    private boolean useLogo ;
    private String dividerString;
    public StarMobileLoadVerificationReceipt(Context context, boolean discrepancyOnly){
        this.context = context;
        qtyFormat = new DecimalFormat(context.getResources().getString(R.string.qtyFormat));
        this.discrepancyOnly = discrepancyOnly;
        myPreferences = new MyPreferences(context);
        modelName = myPreferences.getMobilePrinterModelName();
        useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True");
        if(modelName.trim().startsWith("SM-T30")){
        	this.dividerString = "------------------------------------------------\r\n";
        }else if(modelName.trim().startsWith("SM-T40")){
        	this.dividerString = "---------------------------------------------------------------------\r\n";
        }
    }
    public ArrayList<Byte> generatePrintCommand(String userId, String transferId){
        ArrayList<Byte> list = new ArrayList<Byte>();
        
        transferHeaderDb = new TruckTransferHeaderDb(context);
        truckTransferDb = new TruckTransferDb(context);	
        
        transferHeaderDb.open();
        header = transferHeaderDb.getHeaderInfo(myPreferences.getUserId(), transferId);
        transferHeaderDb.close();
        
        truckTransferDb.open();
        this.list = truckTransferDb.getTruckTransferList(transferId, discrepancyOnly);
        truckTransferDb.close();
        
        if(this.modelName.trim().startsWith("SM-T30")){
        	if(useLogo){
        		StarPrinterUtility.generateStartMobileLogoImageCommand(list, context, R.drawable.s2kmobile_logo);
        	}
        	generateCompanyInfoCommand(list);
        	generateTruckTransferDetailCommand(list);
        	if(!(discrepancyOnly&&this.list.size()==0))generateSignatureCommand(list);
            generateThankYouMessage(list);
        }else if(this.modelName.trim().startsWith("SM-T40")){
        	if(useLogo){
        		StarPrinterUtility.generateStartMobileLogoImageCommand(list, context, R.drawable.dietz_watson_logo);
        	}
        	generateTruckTransferDetailCommandSM400(list);
        	if(!(discrepancyOnly&&this.list.size()==0))generateSignatureCommand(list);
            generateThankYouMessage(list);
        }	
        return list;
    }
    
    private void generateCompanyInfoCommand(ArrayList<Byte> list) {
        byte[] alignCenterCmd = {
               0x1b, 0x61, 0x01	//center alignment          
        };
        Byte[] cmdBytes = new Byte[alignCenterCmd.length];
        StarPrinterUtility.CopyArray(alignCenterCmd, cmdBytes);
        list.addAll(Arrays.asList(cmdBytes));
        
        byte[] boldPrintCmdBold = {
        		0x1b, 0x45, 0x01	//bold on         
        };
        cmdBytes = new Byte[boldPrintCmdBold.length];
        StarPrinterUtility.CopyArray(boldPrintCmdBold, cmdBytes);
        list.addAll(Arrays.asList(cmdBytes));

        String heading1 = "\nTruck Load Receipt" + "\r\n";
        byte[] data = heading1.getBytes();
        cmdBytes = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, cmdBytes);
        list.addAll(Arrays.asList(cmdBytes));
        
        data = dividerString.getBytes();
        cmdBytes = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, cmdBytes);
        list.addAll(Arrays.asList(cmdBytes));
        
        byte[] alignLeftCmd = {
                0x1b, 0x61, 0x00	//left alignment         
         };
        cmdBytes = new Byte[alignLeftCmd.length];
        StarPrinterUtility.CopyArray(alignLeftCmd, cmdBytes);
        list.addAll(Arrays.asList(cmdBytes));
        
        cmdBytes = new Byte[boldPrintCmdBold.length];
        StarPrinterUtility.CopyArray(boldPrintCmdBold, cmdBytes);
        list.addAll(Arrays.asList(cmdBytes));
        
    
        heading1 = S2kUtility.convertDateWithFormat(header.getCartId(),"yyyyMMdd.HH:mm:ss.SSSZ","EEEE, MMM d, yyyy hh:mm aaa").trim() +"\r\n";
        data = heading1.getBytes();
        cmdBytes = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, cmdBytes);
        list.addAll(Arrays.asList(cmdBytes));

        
        heading1 = "Truck: " + header.getTruck().trim() +"\r\n";
        data = heading1.getBytes();
        cmdBytes = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, cmdBytes);
        list.addAll(Arrays.asList(cmdBytes));
        
        heading1 =  header.getName().trim() +"\r\n";
        data = heading1.getBytes();
        cmdBytes = new Byte[data.length];
        StarPrinterUtility.CopyArray(data, cmdBytes);
        list.addAll(Arrays.asList(cmdBytes));
    }
    private void generateTruckTransferDetailCommandSM400(ArrayList<Byte> list) {
    	String data;
        byte[] dataBytes;

        Byte[] cmdBytes;
        if(discrepancyOnly&&this.list.size()==0){
        	byte[] alignCenterCmd = {
					0x1b, 0x61, 0x01	//center alignment          
			};
			cmdBytes = new Byte[alignCenterCmd.length];
			StarPrinterUtility.CopyArray(alignCenterCmd, cmdBytes);
			list.addAll(Arrays.asList(cmdBytes));
			byte[] boldPrintCmdBold = {
					0x1b, 0x45, 0x01	//bold on         
			};
			cmdBytes = new Byte[boldPrintCmdBold.length];
			StarPrinterUtility.CopyArray(boldPrintCmdBold, cmdBytes);
			list.addAll(Arrays.asList(cmdBytes));
			String heading1 = "\nNo discrepancy!" + "\r\n";
			byte[] data1 = heading1.getBytes();
			cmdBytes = new Byte[data1.length];
			StarPrinterUtility.CopyArray(data1, cmdBytes);
			list.addAll(Arrays.asList(cmdBytes));
			byte[] boldOffCmd = {
					0x1b, 0x45, 0x00	//bold off         
			};
			cmdBytes = new Byte[boldOffCmd.length];
			StarPrinterUtility.CopyArray(boldOffCmd, cmdBytes);
			list.addAll(Arrays.asList(cmdBytes));
        }else{
        	byte[] headerCommand1 = {
        			0x1B,0x45, 0x1 	//bold ON           
        	};
        	cmdBytes = new Byte[headerCommand1.length];
        	StarPrinterUtility.CopyArray(headerCommand1, cmdBytes);
        	list.addAll(Arrays.asList(cmdBytes));
        	
        	byte[] alignLeftCmd = {
        			0x1b, 0x61, 0x00	//left alignment 
        	};
        	cmdBytes = new Byte[alignLeftCmd.length];
        	StarPrinterUtility.CopyArray(alignLeftCmd, cmdBytes);
        	list.addAll(Arrays.asList(cmdBytes));

				// ESC - 1 / ESC - 0 underline the column heading
				heading = "\u001b-\u0001Products                          \tLoad/Rcvd Qty      Load/Rcvd Weight\u001b-\0";
				data = "\n" + heading + "\r\n";
				dataBytes = data.getBytes();
				cmdBytes = new Byte[dataBytes.length];
				StarPrinterUtility.CopyArray(dataBytes, cmdBytes);
				list.addAll(Arrays.asList(cmdBytes));
				
				byte[] boldOffCmd = {
		    			0x1b, 0x45, 0x00	//bold off         
				};
				cmdBytes = new Byte[boldOffCmd.length];
				StarPrinterUtility.CopyArray(boldOffCmd, cmdBytes);
				list.addAll(Arrays.asList(cmdBytes));
				

	        for(TruckTransfer tt:this.list){
	        	byte[] headerCommand2 = {
		            		0x1B,0x45, 0x1 	//bold ON           
		        };
		        cmdBytes = new Byte[headerCommand2.length];
		        StarPrinterUtility.CopyArray(headerCommand2, cmdBytes);
		        list.addAll(Arrays.asList(cmdBytes));

	            String productName = tt.getItem().trim();
		        String text1 = getPrintText(25,productName, "", " ");
		        String text2 = getPrintText(23, "", qtyFormat.format(tt.getTransferQty()) + "/" + qtyFormat.format(tt.getLoadQty())+" "+tt.getUom(), " ");
		        if((tt.getTransferQty().doubleValue()-tt.getLoadQty().doubleValue())!=0)text2=text2+"*";
		        else text2=text2+" ";
		        String text3 = getPrintText(22, "", df.format(tt.getLoadWeight()) + "/" + df.format(tt.getWeight()) + " LB", " ");
		        if((tt.getLoadWeight().doubleValue()-tt.getWeight().doubleValue())!=0)text3=text3+"*";
		        else text3=text3+" ";
				data = text1 + text2 + text3 + "\r\n";
				dataBytes = data.getBytes();
				cmdBytes = new Byte[dataBytes.length];
	            StarPrinterUtility.CopyArray(dataBytes, cmdBytes);
	            list.addAll(Arrays.asList(cmdBytes));
	            byte[] headerCommand3 = {
	            		0x1B,0x45, 0x00 	//bold off          
	            };
	            cmdBytes = new Byte[headerCommand3.length];
	            StarPrinterUtility.CopyArray(headerCommand3, cmdBytes);
	            list.addAll(Arrays.asList(cmdBytes));
	            data = tt.getDesc1().trim() + "\r\n";
				dataBytes = data.getBytes();
				cmdBytes = new Byte[dataBytes.length];
	            StarPrinterUtility.CopyArray(dataBytes, cmdBytes);
	            list.addAll(Arrays.asList(cmdBytes));
			}
        }
		byte[] dividerBytes = dividerString.getBytes();
		Byte[] cmdDividerBytes = new Byte[dividerBytes.length];
		StarPrinterUtility.CopyArray(dividerBytes, cmdDividerBytes);
		list.addAll(Arrays.asList(cmdDividerBytes));
    }
    private void generateTruckTransferDetailCommand(ArrayList<Byte> list) {
    	String data;
        byte[] dataBytes;

        Byte[] cmdBytes;
        if(discrepancyOnly&&this.list.size()==0){
        	byte[] alignCenterCmd = {
					0x1b, 0x61, 0x01	//center alignment          
			};
			cmdBytes = new Byte[alignCenterCmd.length];
			StarPrinterUtility.CopyArray(alignCenterCmd, cmdBytes);
			list.addAll(Arrays.asList(cmdBytes));
			byte[] boldPrintCmdBold = {
					0x1b, 0x45, 0x01	//bold on         
			};
			cmdBytes = new Byte[boldPrintCmdBold.length];
			StarPrinterUtility.CopyArray(boldPrintCmdBold, cmdBytes);
			list.addAll(Arrays.asList(cmdBytes));
			String heading1 = "\nNo discrepancy!" + "\r\n";
			byte[] data1 = heading1.getBytes();
			cmdBytes = new Byte[data1.length];
			StarPrinterUtility.CopyArray(data1, cmdBytes);
			list.addAll(Arrays.asList(cmdBytes));
			byte[] boldOffCmd = {
					0x1b, 0x45, 0x00	//bold off         
			};
			cmdBytes = new Byte[boldOffCmd.length];
			StarPrinterUtility.CopyArray(boldOffCmd, cmdBytes);
			list.addAll(Arrays.asList(cmdBytes));
        }else{

        	byte[] headerCommand1 = {
        			0x1B,0x45, 0x1 	//bold ON           
        	};
        	cmdBytes = new Byte[headerCommand1.length];
        	StarPrinterUtility.CopyArray(headerCommand1, cmdBytes);
        	list.addAll(Arrays.asList(cmdBytes));
        	
        	byte[] alignLeftCmd = {
        			0x1b, 0x61, 0x00	//left alignment 
        	};
        	cmdBytes = new Byte[alignLeftCmd.length];
        	StarPrinterUtility.CopyArray(alignLeftCmd, cmdBytes);
        	list.addAll(Arrays.asList(cmdBytes));

        	// ESC - 1 / ESC - 0 underline the column heading
        	heading = "\u001b-\u0001Products            \tLoad/Rcvd Qty     Load/Rcvd Wght\u001b-\0";
        	data = "\n" + heading + "\r\n";
        	dataBytes = data.getBytes();
        	cmdBytes = new Byte[dataBytes.length];
        	StarPrinterUtility.CopyArray(dataBytes, cmdBytes);
        	list.addAll(Arrays.asList(cmdBytes));

        	byte[] boldOffCmd = {
        			0x1b, 0x45, 0x00	//bold off         
        	};
        	cmdBytes = new Byte[boldOffCmd.length];
        	StarPrinterUtility.CopyArray(boldOffCmd, cmdBytes);
        	list.addAll(Arrays.asList(cmdBytes));

        	for(TruckTransfer tt:this.list){
        		byte[] headerCommand2 = {
        				0x1B,0x45, 0x1 	//bold ON           
        		};
        		cmdBytes = new Byte[headerCommand2.length];
        		StarPrinterUtility.CopyArray(headerCommand2, cmdBytes);
        		list.addAll(Arrays.asList(cmdBytes));

        		String productName = tt.getItem().trim();
        		Log.v("here", "transfer Qty="+tt.getTransferQty()+" load qty="+tt.getLoadQty()+" load weight ="+tt.getLoadWeight()+" weight="+tt.getWeight());
        		if((tt.getTransferQty().doubleValue()-tt.getLoadQty().doubleValue())!=0||(tt.getLoadWeight().doubleValue()-tt.getWeight().doubleValue())!=0)productName = productName + "*";
        		String text1 = getPrintText(20,productName, "", " ");
        		String text2 = getPrintText(13, "", qtyFormat.format(tt.getTransferQty()) + "/" + qtyFormat.format(tt.getLoadQty()), " " );
        		String text3 = getPrintText(19, "", df.format(tt.getLoadWeight()) + "/" + df.format(tt.getWeight()), " ");
        		data = text1 + text2 + text3 + "\r\n";
        		dataBytes = data.getBytes();
        		cmdBytes = new Byte[dataBytes.length];
        		StarPrinterUtility.CopyArray(dataBytes, cmdBytes);
        		list.addAll(Arrays.asList(cmdBytes));



        		byte[] headerCommand3 = {
        				0x1B,0x45, 0x00 	//bold off          
        		};
        		cmdBytes = new Byte[headerCommand3.length];
        		StarPrinterUtility.CopyArray(headerCommand3, cmdBytes);
        		list.addAll(Arrays.asList(cmdBytes));
        		data = tt.getDesc1().trim() + "\r\n";
        		dataBytes = data.getBytes();
        		cmdBytes = new Byte[dataBytes.length];
        		StarPrinterUtility.CopyArray(dataBytes, cmdBytes);
        		list.addAll(Arrays.asList(cmdBytes));
        	}
        }
		byte[] dividerBytes = dividerString.getBytes();
		Byte[] cmdDividerBytes = new Byte[dividerBytes.length];
		StarPrinterUtility.CopyArray(dividerBytes, cmdDividerBytes);
		list.addAll(Arrays.asList(cmdDividerBytes));
    }	

    public void generateSignatureCommand(ArrayList<Byte> list) {
    	Bitmap bm = null;
		 if(!header.getSignature().trim().isEmpty()){
			
			BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inMutable = true;
	        options.inJustDecodeBounds = false;
	        options.inSampleSize = 4;
	        options.inPreferredConfig = Bitmap.Config.RGB_565;
	        byte[] decodedString = Base64.decode(header.getSignature(), Base64.DEFAULT);
	        bm = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, null);
	        StarBitmap starbitmap = new StarBitmap(bm, false, 384);
	        
			try {
				byte[] b = {
						(byte) 0x1D, (byte) 0x24, (byte) 0x01,(byte)0x20	          
				};
				Byte[] cmdBytes = new Byte[b.length];
	            StarPrinterUtility.CopyArray(b, cmdBytes);
	            list.addAll(Arrays.asList(cmdBytes));
				
					
					byte[] image = starbitmap.getImageEscPosDataForPrinting(true, false);
					cmdBytes = new Byte[image.length];
		            StarPrinterUtility.CopyArray(image, cmdBytes);
					list.addAll(Arrays.asList(cmdBytes));
					
			} catch (StarIOPortException e) {
				// the receipt is printed without the signature image
			}
			byte[] alignLeftCmd = {
           			0x1B,0x61, 0x00	//left align
           	};
		    Byte[] cmdBytes =  new Byte[alignLeftCmd.length];
		    StarPrinterUtility.CopyArray(alignLeftCmd, cmdBytes);
		    list.addAll(Arrays.asList(cmdBytes));
			
				byte[] headerCommand3 = {
						0x1B,0x45, 0x00 	//bold off          
				};
			    cmdBytes = new Byte[headerCommand3.length];
			    StarPrinterUtility.CopyArray(headerCommand3, cmdBytes);
			    list.addAll(Arrays.asList(cmdBytes));
			    
				String data = "Manager: " + header.getManagerName().trim() + "\r\n";
				byte[] dataBytes = data.getBytes();
				cmdBytes = new Byte[dataBytes.length];
		        StarPrinterUtility.CopyArray(dataBytes, cmdBytes);
		        list.addAll(Arrays.asList(cmdBytes));
		 }

	}
	    public void generateThankYouMessage(ArrayList<Byte> list){

	        byte[] alignLeftCmd = {
	            0x1B,0x61, 0x00		          
	        };

	        Byte[] cmdBytes = new Byte[alignLeftCmd.length];
	        StarPrinterUtility.CopyArray(alignLeftCmd, cmdBytes);
	        list.addAll(Arrays.asList(cmdBytes));

	        byte[] headerCommand3 = {
	            0x1B,0x45, 0x00 	//bold off          
	        };
	        cmdBytes = new Byte[headerCommand3.length];
	        StarPrinterUtility.CopyArray(headerCommand3, cmdBytes);
	        list.addAll(Arrays.asList(cmdBytes));

	        String message = "Thanks for your business \r\n";
	        byte[] data = message.getBytes();
	        cmdBytes = new Byte[data.length];
	        StarPrinterUtility.CopyArray(data, cmdBytes);
	        list.addAll(Arrays.asList(cmdBytes));
	        list.add((byte) 0x0A);
	        list.add((byte) 0x0A);
	        list.add((byte) 0x0A);
	        list.add((byte) 0x0A);
	    }

   private String getPrintText(int rcount, String lList, String cList, String sep ){
	   String data = "";
	    data +=  lList.trim();
	    
    	int loop = rcount - lList.trim().length() - cList.trim().length();
    	for(int k = 1; k<loop; k++){
    		data = data + sep;
    	}
    	data = data  + cList.trim();
    	return data;
   }   
}
