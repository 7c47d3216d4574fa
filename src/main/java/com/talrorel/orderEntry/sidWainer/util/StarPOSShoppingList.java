/*
 * Builds the byte stream of printer commands for the current account's shopping list on a Star
 * receipt printer. generatePrintCommand loads the account and its SHOPLIST items from the local
 * databases. It then appends, in order, an optional logo, the company header, the account block,
 * one entry per item and a paper cut. The private builders share the commands list and the
 * myAccount field, which only generatePrintCommand sets, so they must run after it. Text becomes
 * bytes through String.getBytes() and is copied into boxed Byte arrays before being appended.
 */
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

public class StarPOSShoppingList
{
	private Context context;
	/**
	 * Two decimals with HALF_UP rounding, set in the constructor, so 2.125 prints as 2.13; used
	 * for item prices.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private DecimalFormat priceFormat;
	private MyPreferences myPreferences;
	/**
	 * Null until generatePrintCommand loads it; the account and shopping-list builders and every
	 * price lookup read it.
	 */
	private Account myAccount;
	/**
	 * Decides whether item lines show a price; the constructor forces it off when the hide-pricing
	 * preference is set, whatever the caller passed.
	 */
	private boolean printPrice = false;
	private boolean useLogo;
	public StarPOSShoppingList(Context context, boolean printPrice)
	{
		this.context = context;
		priceFormat = new DecimalFormat(context.getResources().getString(R.string.priceFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		myPreferences = new MyPreferences(context);
		
		this.printPrice = printPrice;
		if(myPreferences.isHidePricing()) this.printPrice = false;
		// Only the exact trimmed text "True" turns the logo on; "true" or any other value leaves
		// it off.
		useLogo = context.getResources().getString(R.string.useLogo).trim().equals("True");
	}
	
	public ArrayList<Byte> generatePrintCommand() {
		
		/*Keys of ASCII:
		 * ESC = 27
		 * STX = 2
		 * ACK = 6
		 * Backspace = 8
		 * Tab = 9
		 * LineFeed = 10
		 * Carriage Return = 13
		 * Comma = 44
		 * Dash (-) = 45
		 * Period (.) = 46
		 * Slash (/) = 47
		 * 0-9 : 48-57
		 * A-Z : 65-90
		 * a-z : 97-122
		 * Space = 32
		 * 
		 * */
		
		final ArrayList<Byte> commands = new ArrayList<Byte>();
		// The account is loaded and its database closed before the product database is opened, and
		// myAccount keeps it for the later builders.
		AccountDb accountDb = new AccountDb(context);
		accountDb.open();
		myAccount = S2kUtility.getAccount(context, accountDb);
		accountDb.close();
		
		ProductDb productDb = new ProductDb(context);
		productDb.open();
		productDb.attachDatabase();
		ArrayList<OrderDetail> orderList = new ArrayList<OrderDetail>();
		// Each row only supplies an item number and a price-book description; the full item is
		// fetched again through getItem.
		Cursor cursor = productDb.getItems(myAccount, "SHOPLIST", 
				"", true, myPreferences.isGroupItems(), "", false, false);
		// The continue in this do-while jumps to moveToNext(), so skipped rows still advance the
		// cursor; moveToFirst() places the cursor on the first row, and an empty list skips the loop.
		try {
		if(cursor.moveToFirst()) do{
			OrderDetail od = new OrderDetail();
			
			od.setpBookDesc(cursor.getString(cursor.getColumnIndexOrThrow("priceBookDesc")));
			// Only rows whose price-book description is blank are kept; any row with text there is
			// left out of the list.
			if(!od.getpBookDesc().trim().equals("")) continue;
			
			String itemNumber = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
			orderList.add(productDb.getItem(myAccount, itemNumber));

		}while(cursor.moveToNext());
		} finally {
			// Closing in finally releases the cursor and database even when getColumnIndexOrThrow
			// throws for a missing column.
			cursor.close();
			productDb.close();
		}
		//Starting building commands for printer
		
		//Print Image
		if(useLogo)
			StarPrinterUtility.generateStarPOSLogoImageCommand(commands, context);
		
		//Print Company Info
		generateCompanyInfoCommand(commands);
		
		//Print account info
		generateAccountInfoCommand(commands);
				
		//Print Shopping List
		generateShoppingListCommand(commands, orderList);

		// Appended last, after the closing message and name from the shopping-list builder.
		StarPrinterUtility.cutPaper(commands, myPreferences);
		
		return commands;
	}
	
	private void generateCompanyInfoCommand(ArrayList<Byte> commands)
	{
		CompanyInfo myCompanyInfo = myPreferences.getCompanyInfo();
		// The last printed address line ends with the country: address3 when it is present,
		// otherwise address2.
		if(myCompanyInfo.getAddress3().trim().equals(""))
			myCompanyInfo.setAddress2(myCompanyInfo.getAddress2().trim() + ", " + myCompanyInfo.getCountry().trim());
		else
			myCompanyInfo.setAddress3(myCompanyInfo.getAddress3().trim() + ", " + myCompanyInfo.getCountry().trim());
		// The alignCenter and bold sequences stay in effect for the name, address and phone lines
		// until ESC 70 is sent after the phone line.
		Byte[] alignCenter = new Byte[] {(byte)27, (byte)(char)29, (byte)(char)97, (byte)1};
		commands.addAll(Arrays.asList(alignCenter));
		
		Byte[] bold = new Byte[] {(byte)27, (byte)69};
		commands.addAll(Arrays.asList(bold));
		
		// The leading newline puts a blank line between the logo, when printed, and the company
		// name.
		byte[] tempCmd = ("\n" + myCompanyInfo.getName().trim() + "\r\n").getBytes();
		Byte[] cmd = new Byte[tempCmd.length];
		StarPrinterUtility.CopyArray(tempCmd, cmd); //Convert byte to Byte
		commands.addAll(Arrays.asList(cmd));
		
		tempCmd = (myCompanyInfo.getAddress1().trim() + "\r\n").getBytes();
        cmd = new Byte[tempCmd.length];
        StarPrinterUtility.CopyArray(tempCmd, cmd);
        commands.addAll(Arrays.asList(cmd));
		
		tempCmd = (myCompanyInfo.getAddress2().trim() + "\r\n").getBytes();
		cmd = new Byte[tempCmd.length];
		StarPrinterUtility.CopyArray(tempCmd, cmd);
		commands.addAll(Arrays.asList(cmd));
		
		// Address3 prints even when blank, giving an empty line, and in that case address2 already
		// carries the country.
		tempCmd = (myCompanyInfo.getAddress3().trim() + "\r\n").getBytes();
		cmd = new Byte[tempCmd.length];
		StarPrinterUtility.CopyArray(tempCmd, cmd);
		commands.addAll(Arrays.asList(cmd));
		
		tempCmd = ("Phone: " + myCompanyInfo.getPhone().trim()+"\r\n").getBytes();
		cmd = new Byte[tempCmd.length];
		StarPrinterUtility.CopyArray(tempCmd, cmd);
		commands.addAll(Arrays.asList(cmd));
		
				
		Byte[] DeboldNBulltinA = new Byte[]{(byte)27,(byte)70};
		commands.addAll(Arrays.asList(DeboldNBulltinA));
		
		tempCmd = ("------------------------------------------------\r\n").getBytes();
		cmd = new Byte[tempCmd.length];
		StarPrinterUtility.CopyArray(tempCmd, cmd);
		commands.addAll(Arrays.asList(cmd));
	}
	
	private void generateAccountInfoCommand(ArrayList<Byte> commands)
	{
		String dateTime = S2kUtility.getCurrentTime();
		// The timestamp bytes are built here but appended only after the alignment and ESC 69
		// sequences below.
		byte[] tempCmd = (dateTime.trim() + "\r\n").getBytes();
        Byte[] cmd = new Byte[tempCmd.length];
        StarPrinterUtility.CopyArray(tempCmd, cmd);
        Byte[] alignLeft = new Byte[] {(byte)27, (byte)29, (byte)97 , (byte)0};
		commands.addAll(Arrays.asList(alignLeft));
		
		Byte[] bold = new Byte[] {(byte)27, (byte)69};
		commands.addAll(Arrays.asList(bold));
		
		commands.addAll(Arrays.asList(cmd));
		commands.addAll(Arrays.asList(new Byte[] {(byte)27, (byte)69}));
		commands.addAll(Arrays.asList(new Byte[] {(byte)27,(byte)29, (byte)97 , (byte)0}));
        
        // With customer "C100" and ship-to "02" the line reads "Account Number: C100 - 02"; a
        // blank ship-to leaves just "C100".
        String custDisplay = myAccount.getCustomer();
        if(!myAccount.getShipto().trim().equals("")) 
        	custDisplay += " - " + myAccount.getShipto().trim();
        tempCmd = ("\nAccount Number: " + custDisplay.trim() + "\r\n").getBytes();
        cmd = new Byte[tempCmd.length];
        StarPrinterUtility.CopyArray(tempCmd, cmd);
        commands.addAll(Arrays.asList(cmd));
        
        // The ship-to name and address lines below print after ESC 70.
        Byte[] DeboldNBulltinA = new Byte[]{(byte)27,(byte)70};
		commands.addAll(Arrays.asList(DeboldNBulltinA));
        
        tempCmd = (myAccount.getSname().trim() + "\r\n").getBytes();
        cmd = new Byte[tempCmd.length];
        StarPrinterUtility.CopyArray(tempCmd, cmd);
        commands.addAll(Arrays.asList(cmd));
        
        tempCmd = (myAccount.getSaddress1().trim() + "\r\n").getBytes();
        cmd = new Byte[tempCmd.length];
        StarPrinterUtility.CopyArray(tempCmd, cmd);
        commands.addAll(Arrays.asList(cmd));
        
        if(!myAccount.getSaddress2().trim().equals(""))
        {
	        tempCmd = (myAccount.getSaddress2().trim() + "\r\n").getBytes();
	        cmd = new Byte[tempCmd.length];
	        StarPrinterUtility.CopyArray(tempCmd, cmd);
	        commands.addAll(Arrays.asList(cmd));
        }
        if(!myAccount.getSaddress3().trim().equals(""))
        {
	        tempCmd = (myAccount.getSaddress3().trim() + "\r\n").getBytes();
	        cmd = new Byte[tempCmd.length];
	        StarPrinterUtility.CopyArray(tempCmd, cmd);
	        commands.addAll(Arrays.asList(cmd));
        }
        // Joined as "City, ST 12345 US", with the state, zip and country each trimmed.
        tempCmd = (myAccount.getScity().trim() + ", " + 
        		myAccount.getSstate().trim() + " " + 
        		myAccount.getSzip().trim() + " " + myAccount.getScountry().trim() + "\r\n").getBytes();
        cmd = new Byte[tempCmd.length];
        StarPrinterUtility.CopyArray(tempCmd, cmd);
        commands.addAll(Arrays.asList(cmd));
	}
	
	private void generateShoppingListCommand(ArrayList<Byte> commands, ArrayList<OrderDetail> orderList)
	{
		Byte[] alignLeft = new Byte[] {(byte)27,(byte)(char)29, (byte)(char)97 , (byte)0};
		commands.addAll(Arrays.asList(alignLeft));
		
		Byte[] bold = new Byte[] {(byte)27, (byte)69};
		commands.addAll(Arrays.asList(bold));
		
		String headers = null;
		// Both headers wrap their text in ESC 45 with n=1, then n=0; those six control characters
		// count toward headers.length(), which later sets the padding width of description lines.
		if(printPrice)
			headers = "" + (char)27 +(char)45 + (char)1 + "Products           Price                Quantity" + (char)27 + (char)45 +(char)0;
		else
			headers = "" + (char)27 +(char)45 + (char)1 + "Products               \t                 Quantity" + (char)27 + (char)45 +(char)0;
		
		byte[] tempCmd = ("\n" + headers + "\r\n").getBytes();
		Byte[] cmd = new Byte[tempCmd.length];
		StarPrinterUtility.CopyArray(tempCmd, cmd);
		commands.addAll(Arrays.asList(cmd));
		
		for(OrderDetail od: orderList)
		{
			String itemNumber =  od.getItemNumber().trim();
			
			if(printPrice)
			{
				String quantity = od.getQuantity().trim();
				// A blank or exactly "0" quantity is priced as 1, so the lookup never receives
				// those values.
				if(quantity.equals("") || quantity.equals("0")) quantity = "1";
				
				// A separate ProductDb is opened and closed for every priced item.
				ProductDb productDb = new ProductDb(context);
				productDb.open();
				productDb.attachDatabase();
				ItemPrice itemPrice = 
						productDb.getPrice(myAccount, od, quantity, myPreferences.getCompanyInfo().isPriceByLoc());
				productDb.close();
				
				od.setPrice(itemPrice.getPrice()); //Update OrderDetail with new price
				
				// The looked-up price is stored on the OrderDetail, but when the override flag is
				// set the override price is what prints.
				double priceDisp = od.isOverridePriceFlag() ? od.getOverridePrice().doubleValue() : od.getPrice().doubleValue();
				
				String priceStrDisp = "    $" + df.format(priceDisp) + "/" + od.getUom();
				// getPrintText subtracts the trimmed price text, which drops the four leading
				// spaces, so the padding is 22 + 4 - 7 - item length, that is 19 minus the item
				// length; "AB123" gets 14 spaces before "$12.50/EA", and items of 19 or more
				// characters get none.
				int gap = 22 + priceStrDisp.length();
				tempCmd = (getPrintText(gap, itemNumber, priceStrDisp, " ") + "\r\n").getBytes();
			}
			else
				tempCmd = (itemNumber + "\r\n").getBytes();
			cmd = new Byte[tempCmd.length];
			StarPrinterUtility.CopyArray(tempCmd, cmd);
			
			// Each item number line sits between ESC 69 and ESC 70, so only that line takes the
			// setting.
			commands.addAll(Arrays.asList(new Byte[]{(byte)27, (byte)69}));
			commands.addAll(Arrays.asList(cmd));		
			Byte[] DeboldNBulltina = new Byte[]{(byte)27, (byte)70};
			commands.addAll(Arrays.asList(DeboldNBulltina));
			
			// With two description lines desc1 prints plain and desc2 gets the ESC 45 wrapping and
			// padding; with one, desc1 gets them, so each item's last description line carries
			// that padded span.
			if(!od.getDesc2().trim().isEmpty())
			{
				String desc1 = od.getDesc1().trim();
				tempCmd = (desc1 + "\r\n").getBytes();
				cmd = new Byte[tempCmd.length];
				StarPrinterUtility.CopyArray(tempCmd, cmd);
				commands.addAll(Arrays.asList(cmd));
				
				String desc2 = od.getDesc2().trim();
				
				// Padding comes from getPrintText with an empty second text, so the description is
				// filled with spaces to headers.length() - 7 characters.
				String printText = "" + (char)27 +(char)45 + (char)1 + (getPrintText(headers.length(), desc2, "", " ")) + (char)27 + (char)45 + (char)0;
				tempCmd = (printText + "\r\n").getBytes();
				cmd = new Byte[tempCmd.length];
				StarPrinterUtility.CopyArray(tempCmd, cmd);
				commands.addAll(Arrays.asList(cmd));
			}
			else // desc2 is empty
			{
				String desc1 = od.getDesc1().trim();
				String printText = "" + (char)27 +(char)45 + (char)1 + (getPrintText(headers.length(), desc1, "", " ")) + (char)27 + (char)45 + (char)0;
				tempCmd = (printText + "\r\n").getBytes();
				cmd = new Byte[tempCmd.length];
				StarPrinterUtility.CopyArray(tempCmd, cmd);
				commands.addAll(Arrays.asList(cmd));
			}
		}
		
		tempCmd = ("\r\n\r\n\r\nThank you for your business\r\n").getBytes();
		cmd = new Byte[tempCmd.length];
		StarPrinterUtility.CopyArray(tempCmd, cmd);
		// Center alignment is sent again so the closing message and the name from preferences
		// print centered.
		commands.addAll(Arrays.asList(new Byte[]{(byte)27, (byte)(char)29, (byte)(char)97 , (byte)1}));
		commands.addAll(Arrays.asList(cmd));
		
		tempCmd = (myPreferences.getName() + "\r\n\r\n").getBytes();
		cmd = new Byte[tempCmd.length];
		StarPrinterUtility.CopyArray(tempCmd, cmd);
		commands.addAll(Arrays.asList(cmd));
		
	}
	
	/**
	 * Pads the first text with separator copies and then appends the trimmed second text; a zero
	 * or negative count adds nothing, so long text is never cut and the two parts simply touch.
	 */
	private String getPrintText(int gap, String itemNumber, String priceStrDisp, String separator)
	{
		String printText = itemNumber.trim();
		// For descriptions, where the second text is empty, a 54-character gap pads a 10-character
		// description with 37 spaces, giving 47 characters.
		int newGap = gap - itemNumber.trim().length() - priceStrDisp.trim().length() - 7;
		for(int ind=0; ind<newGap; ind++)
			printText += separator;

		printText += priceStrDisp.trim();
		return printText;
	}

}
