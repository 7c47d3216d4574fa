/*
 * Builds the raw byte command stream that a Star mobile receipt printer prints as a salesperson's
 * daily summary. It picks one of two layouts from the prefix of the printer model name, SM-T30 or
 * SM-T40. generatePrintCommand loads the day's summary totals and order headers, works out which
 * route customers have no order, then calls the section builders in a fixed order. Each builder
 * appends alignment or emphasis escape bytes, followed by column-padded text, to one shared
 * ArrayList<Byte>; getPrintText and getPrintingText do the padding, with widths taken from fixed
 * numbers, the divider length or a section heading's length. Deposit, payment, account and
 * credit-reason lookups open and close their own database helpers, while the return sections reuse
 * the orderHeaderDb field, which generatePrintCommand keeps open until every section has been
 * appended.
 */
package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.Account;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.DailyOrderSummary;
import com.talrorel.orderEntry.sidWainer.objects.Deposit;
import com.talrorel.orderEntry.sidWainer.objects.OpenAR;
import com.talrorel.orderEntry.sidWainer.objects.OrderDetail;
import com.talrorel.orderEntry.sidWainer.objects.OrderHeader;
import com.talrorel.orderEntry.sidWainer.objects.Payment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each instance reads its configuration once, in the constructor. The two database fields are
 * replaced on every generatePrintCommand call and are used by the helpers during that call.
 */
public class StarMobileDailySummary {

	/**
	 * Row of dashes whose length sets column widths in both layouts. It stays empty for any model
	 * name that matches neither prefix, and in that case no section is printed at all.
	 */
	private String dividerString = "";
	private Context context;
	private MyPreferences myPreferences;
	/**
	 * Unit-price formatter whose pattern comes from a string resource. The constructor sets it to
	 * round half up, and it is used only for return line prices in the SM-T30 layout.
	 */
	private DecimalFormat priceFormat;
	/**
	 * Money formatter with two decimals. The constructor switches it to half-up rounding, so 2.345
	 * prints as "2.35".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * One-decimal formatter for return quantities. Its rounding mode is never changed, so
	 * DecimalFormat's default half-even rule applies.
	 */
	private DecimalFormat df1 = new DecimalFormat("0.0");

	private DailyOrderSummaryDb dailyOrderSummaryDb;
	/**
	 * Opened in generatePrintCommand and closed only after all sections, because both
	 * customer-return builders read order details through it.
	 */
	private OrderHeaderDb orderHeaderDb;

	/**
	 * Feature flags read from string resources. Each one is true only when the resource text
	 * equals "True" ignoring case; any other text gives false.
	 */
	private boolean allowOffLine;
	private boolean allowGiftCard;
	private boolean useLogo;
	private boolean printUnvisitedCustomer;
	private boolean printCustomerWithReturn;
	/**
	 * Supplied by the caller. When false, the return builders skip the return list but still print
	 * the closing Daily Summary banner.
	 */
	private boolean printReturn;

	/**
	 * Printer model read from preferences. Only its trimmed prefix is compared, both here and in
	 * generatePrintCommand.
	 */
	private String modelName;

	/**
	 * Reads resources and preferences once so the builders can consult plain fields. The context
	 * must stay usable for later calls, because every database helper is built from it.
	 */
	public StarMobileDailySummary(Context context, boolean printReturn) {
		this.context = context;
		myPreferences = new MyPreferences(this.context);
		this.priceFormat = new DecimalFormat(
				this.context.getResources().getString(R.string.priceFormat));
		df.setRoundingMode(RoundingMode.HALF_UP);
		priceFormat.setRoundingMode(RoundingMode.HALF_UP);
		// The offline and gift-card flags add extra payment rows and extra deposit sections in
		// both layouts.
		allowOffLine = this.context.getResources().getString(R.string.OfflinePayment).equalsIgnoreCase("True")? true: false;
		allowGiftCard = this.context.getResources().getString(R.string.giftCardPayment).equalsIgnoreCase("True")? true: false;
		useLogo = this.context.getResources().getString(R.string.useLogo).equalsIgnoreCase("True") ? true : false;
		// printUnvisitedCustomer and printCustomerWithReturn control the last two sections that
		// generatePrintCommand appends.
		printUnvisitedCustomer = this.context.getResources().getString(R.string.printUnvisitedCustomer).equalsIgnoreCase("True") ? true : false;
		printCustomerWithReturn = this.context.getResources().getString(R.string.printCustomerWithReturn).equalsIgnoreCase("True") ? true : false;
		modelName = myPreferences.getMobilePrinterModelName();
		this.printReturn = printReturn;

		// The divider width chosen here feeds every column calculation. The SM-T40 divider is
		// longer, which gives that layout its wider rows.
		if (modelName.trim().startsWith("SM-T30")) {
			this.dividerString = "------------------------------------------------";
		} else if (modelName.trim().startsWith("SM-T40")) {
			this.dividerString = "---------------------------------------------------------------------";
		}
	}

	/**
	 * Returns the complete command list for the given date, which is passed unchanged to the
	 * summary, order-header and route-account queries. For an unrecognised model the list comes
	 * back empty, although the database queries and the unvisited-customer search still run.
	 */
	public ArrayList<Byte> generatePrintCommand(String date) {
		ArrayList<Byte> commandDaily = new ArrayList<Byte>();

		dailyOrderSummaryDb = new DailyOrderSummaryDb(context);
		orderHeaderDb = new OrderHeaderDb(context);
		dailyOrderSummaryDb.open();
		// The summary database is needed only for this one read, so it is closed right away. The
		// summary object then supplies every total, and the date used by the payment sections.
		DailyOrderSummary summary = dailyOrderSummaryDb
				.getDailySummaryForDate(date);
		dailyOrderSummaryDb.close();
		orderHeaderDb.open();
		// Orders for the date are limited to the current user and to the days-of-history setting.
		// This list drives the on-account, deposit and return sections.
		ArrayList<OrderHeader> orderHeaderList = orderHeaderDb
				.getOrderHeaderForDate(date, myPreferences.getUserId(),
						myPreferences.getDaysKeepHistory());
		
		
		
		// Computed before the model check and regardless of printUnvisitedCustomer, so the account
		// search always runs.
		ArrayList<Account> unVisitedCustomer = getUnVisitedCustomer(orderHeaderList,date);
		// SM-T30 order of sections: optional logo, company header, two-column totals, on-account
		// and deposit detail, then the optional unvisited-customer and return sections.
		if (modelName.trim().startsWith("SM-T30")) {

			if (useLogo) {
				StarPrinterUtility.generateStartMobileLogoImageCommand(
						commandDaily, context, R.drawable.s2kmobile_logo);
			}
			generateCompanyInfoCommand(commandDaily);
			generateDailySummaryAdditionalInfoCommand(commandDaily, summary);
			generateDailySummaryDetail(commandDaily, orderHeaderList, summary);

			if (printUnvisitedCustomer) {
				generateUnvisistedAccountInfo(commandDaily,unVisitedCustomer);
			}

			if (printCustomerWithReturn) {
				generateCustomerReturnsCommand(commandDaily, orderHeaderList);
			}
		} else if (modelName.trim().startsWith("SM-T40")) {

			if (useLogo) {
				StarPrinterUtility.generateStartMobileLogoImageCommand(
						commandDaily, context, R.drawable.dietz_watson_logo);
			}
			// The SM-T40 layout uses a different logo drawable and has no company header.
			// Otherwise the sections follow the same order, with wider single-line rows.
			generateDailySummaryAdditionalInfoCommand(commandDaily, summary);
			generateDailySummaryDetailSM400(commandDaily, orderHeaderList, summary);

			if (printUnvisitedCustomer) {
				generateUnvisistedAccountInfoSM400(commandDaily,unVisitedCustomer);
			}
			
			if(printCustomerWithReturn) {
				generateCustomerReturnsCommandSM400(commandDaily,orderHeaderList);
			}
		}
		// Closing here, after the return sections, is required because those sections call
		// orderHeaderDb.getOrderDetails.
		orderHeaderDb.close();
		return commandDaily;
	}

	/**
	 * Prints the centred, emphasised company block taken from preferences, then turns emphasis off
	 * and appends the divider.
	 */
	private void generateCompanyInfoCommand(ArrayList<Byte> command) {

		CompanyInfo companyInfo = myPreferences.getCompanyInfo();

		// The last address line carries the country: "address2, country" with a blank address3,
		// otherwise "address3, country".
		if (companyInfo.getAddress3().trim().equals("")) {
			companyInfo.setAddress2(companyInfo.getAddress2().trim() + ", "
					+ companyInfo.getCountry().trim());
		} else {
			companyInfo.setAddress3(companyInfo.getAddress3().trim() + ", "
					+ companyInfo.getCountry().trim());
		}

		// Alignment
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x01)));

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));

		// Company Name
		byte[] data = ("\n" + companyInfo.getName().trim() + "\r\n").getBytes();
		// Each text fragment is encoded with the platform default charset and copied into a boxed
		// Byte array so it can be appended to the list. The same three-step pattern repeats for
		// every text line in this class.
		Byte dataByte[] = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// Company Address1
		data = (companyInfo.getAddress1().trim() + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// Company Address2
		data = (companyInfo.getAddress2().trim() + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		data = (companyInfo.getAddress3().trim() + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		data = ("Phone: " + companyInfo.getPhone().trim() + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));

		// line divider
		data = (dividerString).getBytes();
		// The divider is appended without a line ending, so whatever the next section emits starts
		// right after the dashes.
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

	}

	/**
	 * Prints a two-column block: the left column holds the date, rep name and the order, quote and
	 * sales totals, and the right column holds the payment totals. With a divider of even width W,
	 * each row is a left part of W/2 - 2 characters, two spaces, and a right part of W/2. A
	 * 48-character divider therefore gives 22 + 2 + 24 = 48.
	 */
	private void generateDailySummaryAdditionalInfoCommand(
			ArrayList<Byte> command, DailyOrderSummary summary) {

		// Alignment
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x00)));

		// Order Header
		String text = getPrintText(dividerString.length() / 2 - 2,
				S2kUtility.convertInvReceiptDate(summary.getDate()), "", " ")
				+ "  "
				+ getPrintText(dividerString.length() / 2, "Payments", "", " ");
		
		// The row is encoded first but appended after the emphasis command, so the emphasis
		// setting applies to this row. Later rows follow the same order.
		byte[] data = (text + "\r\n").getBytes();
		Byte dataByte[] = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
		command.addAll(Arrays.asList(dataByte));

		// Order Header
		text = getPrintText(
				dividerString.length() / 2 - 2,
				"Rep Name: " + myPreferences.getName(),
				"", " ")
				+ "  "
				+ getPrintText(dividerString.length() / 2, "Cash:", "$"
						+ df.format(summary.getOrderCashTotal()), " ");
		// Only the first header row is emphasised. From here on, each row is preceded by an
		// emphasis-off command.
		data = (text + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
		command.addAll(Arrays.asList(dataByte));

		// Order Header
		text = getPrintText(dividerString.length() / 2 - 2, "", "", " ")
				+ "  "
				+ getPrintText(dividerString.length() / 2, "Check:", "$"
						+ df.format(summary.getOrderCheckTotal()), " ");
		data = (text + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
		command.addAll(Arrays.asList(dataByte));

		// Order Header
		text = getPrintText(dividerString.length() / 2 - 2, "Order Total:",
				df.format(summary.getRegularTotal()), " ")
				+ "  "
				+ getPrintText(dividerString.length() / 2, "Credit:", "$"
						+ df.format(summary.getOrderCreditTotal()), " ");
		// Regular and quote totals in the left column print without a dollar sign, while every
		// payment figure in the right column carries one.
		data = (text + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
		command.addAll(Arrays.asList(dataByte));

		// Order Header
		text = getPrintText(dividerString.length() / 2 - 2, "Quote Total:",
				df.format(summary.getQuoteTotal()), " ")
				+ "  "
				+ getPrintText(
						dividerString.length() / 2,
						"Total:",
						"$"
								+ df.format(summary.getOrderCashTotal()
										+ summary.getOrderCheckTotal()
										+ summary.getOrderCreditTotal()+ summary.getOrderOfflinePaymentTotal()), " ");
		// Total adds the cash, check, credit and offline payment totals. The gift-card total is
		// printed on its own row below but is not part of this sum.
		data = (text + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
		command.addAll(Arrays.asList(dataByte));

		// Order Header
		text = getPrintText(dividerString.length() / 2 - 2, "Sales Total:",
				df.format(summary.getSaleTotal()), " ")
				+ "  "
				+ getPrintText(
						dividerString.length() / 2,
						"On Account:",
						"$"
								+ df.format(summary.getRegularTotal()
										+ summary.getSaleTotal()
										- new BigDecimal(summary
												.getOrderCashTotal()
												+ summary.getOrderCheckTotal()
												+ summary.getOrderCreditTotal()+ summary.getOrderOfflinePaymentTotal()).setScale(2, RoundingMode.HALF_UP).doubleValue()
										+ summary.getCollectedCash()
										+ summary.getCollectedCheck()
										+ summary.getCollectedCredit()), " ");
		// On Account = regular total + sales total - (cash + check + credit + offline, rounded
		// half up to two decimals) + collected cash, check and credit. For example, 100 + 50 -
		// 120.004 (rounded to 120.00) + 10 collected gives 40.00. The quote total takes no part.
		data = (text + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
		command.addAll(Arrays.asList(dataByte));
		
		
		//offline
		if(allowOffLine)
		{
			// Offline and gift-card rows keep the left column blank, so their amounts line up
			// under the other payment figures.
			text = getPrintText(dividerString.length() / 2 - 2, "", "", " ") + "  "
					+ getPrintText(dividerString.length() / 2, "Offline Payment:", "$"
							+ df.format(summary.getOrderOfflinePaymentTotal()), " ");
			data = (text + "\r\n").getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);

			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
			command.addAll(Arrays.asList(dataByte));
		}
		
		//gift card
		if(allowGiftCard)
		{
			text = getPrintText(dividerString.length() / 2 - 2, "", "", " ") + "  "
					+ getPrintText(dividerString.length() / 2, "Gift Card:", "$"
							+ df.format(summary.getOrderGiftCardTotal()), " ");
			data = (text + "\r\n").getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);

			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
			command.addAll(Arrays.asList(dataByte));
		}
		
	}

	/**
	 * Prints the totals as label and value pairs: each label is right-aligned in 32 characters and
	 * each value in 16, so a pair fills 48 characters before its line break.
	 */
	private void generateDailySummaryPaymentInfo(ArrayList<Byte> command,
			DailyOrderSummary summary) {

		// Alignment
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x02)));

		// Order Total
		byte[] data = ("\r\n" + getPrintText(32, "", "Order Total:", " "))
				.getBytes();
		Byte dataByte[] = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// The amount prints on the same line as its label, because the label fragment has no line
		// ending and this fragment ends with one.
		data = (getPrintText(16, "", "$" + df.format(summary.getRegularTotal()),
				" ") + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// Quote Total
		data = getPrintText(32, "", "Quote Total:", " ").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		data = (getPrintText(16, "", "$" + df.format(summary.getQuoteTotal()),
				" ") + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// Sales Total
		data = getPrintText(32, "", "Sales Total:", " ").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		data = (getPrintText(16, "", "$" + df.format(summary.getSaleTotal()),
				" ") + "\r\n").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// Cash Payment
		data = ("\r\n" + getPrintText(32, "", "Cash Payment:", " ")).getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		data = (getPrintText(16, "",
				"$" + df.format(summary.getOrderCashTotal()), " ") + "\r\n")
				.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// Check Payment
		data = getPrintText(32, "", "Check Payment:", " ").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		data = (getPrintText(16, "",
				"$" + df.format(summary.getOrderCheckTotal()), " ") + "\r\n")
				.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));
		
		//Offline Payment
		if(allowOffLine)
		{
			data = getPrintText(32, "", "Offline Payment:", " ").getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			command.addAll(Arrays.asList(dataByte));

			data = (getPrintText(16, "",
					"$" + df.format(summary.getOrderOfflinePaymentTotal()), " ") + "\r\n")
					.getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			command.addAll(Arrays.asList(dataByte));
		}
		
		//gift card
		if(allowGiftCard)
		{
			data = getPrintText(32, "", "Gift Card:", " ").getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			command.addAll(Arrays.asList(dataByte));

			data = (getPrintText(16, "",
					"$" + df.format(summary.getOrderGiftCardTotal()), " ") + "\r\n")
					.getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			command.addAll(Arrays.asList(dataByte));
		}
	
		// Credit Payment
		data = getPrintText(32, "", "Credit Payment:", " ").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		data = (getPrintText(16, "",
				"$" + df.format(summary.getOrderCreditTotal()), " ") + "\r\n")
				.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45)));

		// Total Payment
		data = getPrintText(32, "", "Total Payment:", " ").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// Total Payment sums the cash, check, credit and offline totals, the same expression used
		// for the Total row of the two-column block.
		data = (getPrintText(
				16,
				"",
				"$"
						+ df.format(summary.getOrderCashTotal()
								+ summary.getOrderCheckTotal()
								+ summary.getOrderCreditTotal()+ summary.getOrderOfflinePaymentTotal()), " ") + "\r\n")
				.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45)));

		// Account Payment
		data = getPrintText(32, "", "On Account:", " ").getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));

		// The payment sum is rounded by formatting it with df and parsing the text back before
		// subtracting. The collected cash, check and credit amounts are then added, as in the On
		// Account row of the two-column block.
		data = (getPrintText(
				16,
				"",
				"$"
						+ df.format(summary.getRegularTotal()
								+ summary.getSaleTotal()
								- Double.valueOf(df.format(summary
										.getOrderCashTotal()
										+ summary.getOrderCheckTotal()
										+ summary.getOrderCreditTotal()+ summary.getOrderOfflinePaymentTotal()))
								+ summary.getCollectedCash()
								+ summary.getCollectedCheck()
								+ summary.getCollectedCredit()), " ") + "\r\n")
				.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));
	}

	/**
	 * SM-T40 detail: an On Account list of orders that still carry a balance, then one deposit
	 * section per tender type. The sections are Cash, Check, optional Offline and Gift Card, and
	 * Credit Card, each with single-line rows.
	 */
	private void generateDailySummaryDetailSM400(ArrayList<Byte> command,
			ArrayList<OrderHeader> orderHeaderList, DailyOrderSummary summary) {
		// Alignment
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x00)));

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));

		byte[] data;
		Byte dataByte[];

		DepositDb depositDb = new DepositDb(context);
		depositDb.open();
		// The heading is a literal string with escape sequences around the label. Its spacing is
		// fixed rather than derived from dividerString.
		String title = "\n"
				+ "\033-\001On Account                      \t                               Amount\033-\000"
				+ "\r\n";
		double remainOpenAR = 0.0;
		data = title.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));
		for (OrderHeader headerTemp : orderHeaderList) {
			// The remaining balance is the order total minus what DepositDb reports as paid for
			// the same company, customer, ship-to and cart. Only orders with a positive remainder
			// are listed, so fully paid or overpaid orders are left out.
			remainOpenAR = Double.valueOf(headerTemp.getOrderTotal())
					- depositDb.getPaidAmount(headerTemp.getCompany(),
							headerTemp.getCustomer(), headerTemp.getShipto(),
							headerTemp.getCartId());
			if (remainOpenAR > 0.0) {
				
				String accountNumber = headerTemp.getCustomer().trim();

				if (!headerTemp.getShipto().trim().isEmpty()) {
					accountNumber += "-" + headerTemp.getShipto().trim();
				}

				String orderNumber = "";
				// The order number gets a one-letter prefix for order types O, Q or S. Any other
				// type prints an empty order column.
				if (headerTemp.getOrderType().trim().equalsIgnoreCase("O")) {
					orderNumber = "O" + headerTemp.getS2kOrderNo();
				} else if (headerTemp.getOrderType().trim().equalsIgnoreCase("Q")) {
					orderNumber = "Q" + headerTemp.getS2kOrderNo();
				} else if (headerTemp.getOrderType().trim()
						.equalsIgnoreCase("S")) {
					orderNumber = "S" + headerTemp.getS2kOrderNo();
				}

				String orderTotal = "$" + df.format(remainOpenAR);
				// Columns are 16 characters for the account, 12 for the order number and 30 for
				// the ship-to name, totalling 58. The amount is right-aligned in whatever remains
				// of the divider width. Values longer than their column are not cut, so they push
				// the later columns to the right.
				title = getPrintText(16, accountNumber, "", " ")
						+ getPrintText(12, orderNumber, "", " ")
						+ getPrintText(30, headerTemp.getShiptoName().trim(),
								"", " ")
						+ getPrintText(dividerString.length() - 58, "",
								orderTotal, " ");

				data = (title + "\r\n").getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				// Emphasis
				command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
				command.addAll(Arrays.asList(dataByte));
			}
		}
		// Closed before the deposit sections, because each call to
		// printDailySummaryOrderAndInvioceSM400 opens its own DepositDb.
		depositDb.close();

		// section heading without the surrounding line breaks
		String heading = "\033-\001Cash Deposits                   \t                               Amount\033-\000";
		// Only the first heading is preceded by a single newline. Later headings start with a
		// carriage return and two line feeds.
		title = "\n" + heading + "\r\n";
		data = title.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
		command.addAll(Arrays.asList(dataByte));
		// The type string selects which deposits and payments appear in this section: the section
		// lists exactly the rows the deposit and payment queries return for that type.
		printDailySummaryOrderAndInvioceSM400(command, orderHeaderList, heading,
				"Cash", summary);

		heading = "\033-\001Check Deposits                  \t                               Amount\033-\000";
		title = "\r\n\n" + heading + "\r\n";
		data = title.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
		command.addAll(Arrays.asList(dataByte));
		printDailySummaryOrderAndInvioceSM400(command, orderHeaderList, heading,
				"Check", summary);

		//offline
		
		if(allowOffLine)
		{
			heading = "\033-\001Offline Deposits                \t          \t\t\t\t\t  Amount\033-\000";
			title = "\r\n\n" + heading + "\r\n";
			data = title.getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
			command.addAll(Arrays.asList(dataByte));
			printDailySummaryOrderAndInvioceSM400(command, orderHeaderList, heading,
					"Offline", summary);
		}
		
		//gift card
		
		if(allowGiftCard)
		{
			heading = "\033-\001Gift Card Deposits                \t        \t\t\t\t\t  Amount\033-\000";
			title = "\r\n\n" + heading + "\r\n";
			data = title.getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
			command.addAll(Arrays.asList(dataByte));
			printDailySummaryOrderAndInvioceSM400(command, orderHeaderList, heading,
					"GiftCard", summary);
		}
		
		// Credit card rows use the type "Credit Card", which the row printer also checks when
		// deciding whether to print an overpayment line.
		heading = "\033-\001Credit Deposits                  \t                              Amount\033-\000";
		title = "\r\n\n" + heading + "\r\n";
		data = title.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
		command.addAll(Arrays.asList(dataByte));
		printDailySummaryOrderAndInvioceSM400(command, orderHeaderList, heading,
				"Credit Card", summary);
	}

	/**
	 * SM-T30 detail: the same sections as the SM-T40 layout, but every entry takes two lines.
	 * Account, order number and amount go on the first line, and the ship-to name on the second.
	 */
	private void generateDailySummaryDetail(ArrayList<Byte> command,
			ArrayList<OrderHeader> orderHeaderList, DailyOrderSummary summary) {

		// Alignment
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x00)));

		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));

		byte[] data;
		Byte dataByte[];

		DepositDb depositDb = new DepositDb(context);
		depositDb.open();

		String title = "\n"
				+ "\033-\001On Account                      \t          Amount\033-\000"
				+ "\r\n";
		double remainOpenAR = 0.0;
		data = title.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		command.addAll(Arrays.asList(dataByte));
		for (OrderHeader headerTemp : orderHeaderList) {
			// Same rule as the SM-T40 layout: an order is listed only when its total exceeds the
			// deposits recorded against its cart.
			remainOpenAR = Double.valueOf(headerTemp.getOrderTotal())
					- depositDb.getPaidAmount(headerTemp.getCompany(),
							headerTemp.getCustomer(), headerTemp.getShipto(),
							headerTemp.getCartId());
			if (remainOpenAR > 0.0) {
				String accountNumber = headerTemp.getCustomer().trim();

				if (!headerTemp.getShipto().trim().isEmpty()) {
					accountNumber += "-" + headerTemp.getShipto().trim();
				}

				String orderNumber = "";
				// Only O and Q types get a prefix here; an S order prints with an empty order
				// number column.
				if (headerTemp.getOrderType().trim().equalsIgnoreCase("O")) {
					orderNumber = "ORD# " + headerTemp.getS2kOrderNo();
				} else if (headerTemp.getOrderType().trim().equalsIgnoreCase("Q")) {
					orderNumber = "QTE# " + headerTemp.getS2kOrderNo();
				}

				String orderTotal = "$" + df.format(remainOpenAR);

				// getPrintingText pads the account to 16 characters, appends the order number and
				// right-aligns the amount, giving a line of 55 - 7 = 48 characters when everything
				// fits. Example: "C100-1" padded to 16, plus "ORD# 123" makes 24, then 19 spaces
				// and "$5.00" bring it to 48.
				title = getPrintingText(55, accountNumber, orderNumber,
						orderTotal, " ") + "\r\n";
				data = title.getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				// Emphasis
				command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
				command.addAll(Arrays.asList(dataByte));

				// The second line holds only the ship-to name, with emphasis off, so each entry
				// has an emphasised first line and a plain second line.
				title = getPrintingText(55, headerTemp.getShiptoName().trim(),
						"", "", " ") + "\r\n";
				data = title.getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				// Emphasis
				command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
				command.addAll(Arrays.asList(dataByte));
			}
		}
		depositDb.close();

		// section heading without the surrounding line breaks; its length sets the line width
		String heading = "\033-\001Cash Deposits                   \t          Amount\033-\000";
		title = "\n" + heading + "\r\n";
		data = title.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
		command.addAll(Arrays.asList(dataByte));
		// The heading's full length, including its escape characters and tab, becomes the width
		// argument for every row in this section.
		printDailySummaryOrderAndInvioce(command, orderHeaderList, heading,
				"Cash", summary);

		heading = "\033-\001Check Deposits                  \t          Amount\033-\000";
		title = "\r\n\n" + heading + "\r\n";
		data = title.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
		command.addAll(Arrays.asList(dataByte));
		printDailySummaryOrderAndInvioce(command, orderHeaderList, heading,
				"Check", summary);
		
		//offline
		if(allowOffLine)
		{
			// Heading spacing differs from section to section, so each section's rows get a width
			// based on their own heading string.
			heading = "\033-\001Offline Deposits                \t          Amount\033-\000";
			title = "\r\n\n" + heading + "\r\n";
			data = title.getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
			command.addAll(Arrays.asList(dataByte));
			printDailySummaryOrderAndInvioce(command, orderHeaderList, heading,
					"Offline", summary);
		}
		
		//gift card
		if(allowGiftCard)
		{
			heading = "\033-\001Gift Card Deposits                \t        Amount\033-\000";
			title = "\r\n\n" + heading + "\r\n";
			data = title.getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
			command.addAll(Arrays.asList(dataByte));
			printDailySummaryOrderAndInvioce(command, orderHeaderList, heading,
					"GiftCard", summary);
		}
		
		heading = "\033-\001Credit Deposits                 \t          Amount\033-\000";
		title = "\r\n\n" + heading + "\r\n";
		data = title.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);
		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
		command.addAll(Arrays.asList(dataByte));
		printDailySummaryOrderAndInvioce(command, orderHeaderList, heading,
				"Credit Card", summary);
	}
	
	/**
	 * Prints the customers from the unvisited list, one per line, under a heading. Nothing at all
	 * is printed unless the app type is RouteSales and the UseRouting resource is "True", even
	 * when the list has entries.
	 */
	private void generateUnvisistedAccountInfoSM400(ArrayList<Byte> command, ArrayList<Account> unvisitedAccountList) {
		boolean useRouting = context.getResources().getString(R.string.UseRouting).trim().equalsIgnoreCase("True") ? true : false;
		if(S2kUtility.getAppType(context).equalsIgnoreCase("RouteSales") && useRouting)
		{
			
			//header
			byte[] data = new StringBuilder()
			.append("\r\n" + "\n")
			.append("\033-\001Customers With No Order         \t                                     \033-\000")
			.append("\r\n").toString().getBytes();
			Byte dataByte[] = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			
			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
			command.addAll(Arrays.asList(dataByte));
			
			// Each row is the customer number in 16 characters, followed by the short name padded
			// to 60, and ends with a carriage return only.
			for(Account account: unvisitedAccountList) {
				String lineDetail = getPrintText(16, account.getCustomer(), "", " ");
				lineDetail+= getPrintText(60, account.getSname().trim(), "", " ");
				data = (lineDetail + "\r").getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);
				
				// Emphasis
				command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
				command.addAll(Arrays.asList(dataByte));
				
			}
		}
		
	}

	/**
	 * SM-T30 version of the unvisited list, with the same gating and a narrower name column.
	 */
	private void generateUnvisistedAccountInfo(ArrayList<Byte> command,
			ArrayList<Account> unvisitedAccountList) {
		boolean useRouting = context.getResources().getString(R.string.UseRouting).trim().equalsIgnoreCase("True") ? true : false;
		if(S2kUtility.getAppType(context).equalsIgnoreCase("RouteSales") && useRouting)
		{
			//header
			String header = "\r\n" + "\n" +
					"\033-\001Customers With No Order         \t                \033-\000" +
					"\r\n";
			byte[] data = header.getBytes();
			Byte dataByte[] = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			
			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
			command.addAll(Arrays.asList(dataByte));
			
			for(Account account: unvisitedAccountList) {
				String lineDetail = getPrintText(16, account.getCustomer(), "", " ");
				// Rows are 16 + 39 = 55 characters when both fields fit.
				lineDetail+= getPrintText(39, account.getSname().trim(), "", " ");
				data = (lineDetail + "\r").getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);
				
				// Emphasis
				command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
				command.addAll(Arrays.asList(dataByte));
				
			}
		}
		
	}
	
	/**
	 * When printReturn is set, prints returned items grouped by customer, then a centred Daily
	 * Summary banner. For each order header it loads the details through orderHeaderDb and keeps
	 * those flagged for return. It then prints an account line, followed by an item line and a
	 * reason line for each returned item.
	 */
	private void generateCustomerReturnsCommandSM400(ArrayList<Byte> command,
			ArrayList<OrderHeader> orderHeaderList){
		
		byte[] data;
		Byte dataByte[];
		
		if(printReturn) {
			String title = "\r\n\n" + "Customer Returns";
			data = (title).getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);

			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
			command.addAll(Arrays.asList(dataByte));
			
			title = "\r\n" + "\033-\001Item    Qty Product Return          " +
					"\t         Weight    Price   Amount\033-\000" +
					"\r\n";
			data = title.getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
			command.addAll(Arrays.asList(dataByte));

			// Every block after the first is preceded by two blank lines.
			int customerCount = 0;
			for (OrderHeader headerTemp : orderHeaderList) {

				// orderHeaderDb must still be open here; generatePrintCommand closes it only after
				// this method returns.
				ArrayList<OrderDetail> orderDetailList = orderHeaderDb
						.getOrderDetails(headerTemp.getCompany(),
								headerTemp.getCustomer(),
								headerTemp.getShipto(), headerTemp.getCartId(),
								myPreferences.getUserId().trim(), true);
				
				ArrayList<OrderDetail> returnOrderDetailList = new ArrayList<OrderDetail>();

				for(OrderDetail detail: orderDetailList) {
					// Only details whose allow-return flag is "Y", ignoring case and surrounding
					// spaces, count as returns.
					if(detail.getAllowReturn().trim().equalsIgnoreCase("Y")) {
						returnOrderDetailList.add(detail);
					}
				}
				
				// Orders with no returned items print nothing and do not advance customerCount, so
				// the spacing depends only on orders that actually print.
				if(returnOrderDetailList.size()>0) {
					String accountLine = getPrintText(12, headerTemp.getCustomer(),
							"", " ")
							+ getPrintText(64, headerTemp.getShiptoName().trim(), "",
									" ");
					Log.v("here", "count is " + customerCount);
					
					if (customerCount > 0) {
						data = ("\r\n" + "\r\n" + accountLine + "\r").getBytes();
					} else {
						data = (accountLine + "\r").getBytes();
					}

					customerCount++;

					dataByte = new Byte[data.length];
					StarPrinterUtility.CopyArray(data, dataByte);

					// Emphasis
					command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
							Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
					command.addAll(Arrays.asList(dataByte));
					
					for (OrderDetail detailTemp : returnOrderDetailList) {

						String lineDetail = "";

						if (!detailTemp.getCustomerItem().trim().isEmpty()) {
							lineDetail = getPrintText(8, detailTemp.getCustomerItem()
									.trim(), "", " ");
						} else {
							lineDetail = getPrintText(8, detailTemp.getItemNumber()
									.trim(), "", " ");
						}

						// The quantity is negated and truncated to an int for display, so -3
						// prints as 3 and -2.7 as 2.
						String tempQty = String.format("%d", (int) (Double
								.valueOf(detailTemp.getQuantity()) * -1));
						String qtyText;
						// Quantities of one or two digits are right-aligned to 3 characters plus a
						// space. Longer ones print as they are plus a space, which widens the row.
						if (tempQty.length() >= 3) {
							qtyText = tempQty + " ";
						} else {
							qtyText = getPrintText(3, "", String.format("%d",
									(int) (Double.valueOf(detailTemp.getQuantity()) * -1)),
									" ")
									+ " ";
						}
						lineDetail += qtyText;

						// description width depends only on the quantity column
						int descWidth = 32 - qtyText.length();
						// Example: quantity 3 gives qtyText "  3 " of length 4, so descWidth is
						// 28. A description whose trimmed length is 28 or more is cut to its first
						// 27 characters, then padded to 28 and followed by a space.
						String tempDesc = detailTemp.getDesc1();
						if (detailTemp.getDesc1().trim().length() >= descWidth)
							tempDesc = detailTemp.getDesc1().substring(0,
									descWidth - 1);

						lineDetail += getPrintText(descWidth, tempDesc,
								"", " ") + " ";

						// Catch-weight lines, with weight type "C", show the total weight in a
						// 10-character column. Other lines show the unit of measure there instead.
						if (detailTemp.getWeightType().trim().equals("C")) {
							lineDetail += getPrintText(10, "",
									df.format(detailTemp.getTotalWeight()), " ")
									+ " ";
						} else {
							lineDetail += getPrintText(10, "", detailTemp.getUom(),
									" ") + " ";
						}

						// The price column uses the unit price for catch-weight lines and the
						// regular price otherwise; it is 8 characters plus a space.
						lineDetail += detailTemp.getWeightType().equals("C")? getPrintText(8,"",df.format(detailTemp.getUnitPrice())," ")+" ": 
							getPrintText(8,"",df.format(detailTemp.getPrice())," ")+" ";
						
						// Amount is total weight × unit price for catch-weight lines and quantity
						// × price otherwise. Whenever the override flag is set, it is quantity ×
						// override price, whatever the weight type.
						double amount = 0.0;
						if(detailTemp.getWeightType().equals("C")){
							if(!detailTemp.isOverridePriceFlag()) {
							amount = detailTemp.getTotalWeight() * detailTemp.getUnitPrice();
							} else {
								amount = Double.valueOf(detailTemp.getQuantity()) * detailTemp.getOverridePrice();
							}
						} else {
							if(!detailTemp.isOverridePriceFlag()) {
							amount = Double.valueOf(detailTemp.getQuantity()) * detailTemp.getPrice();
							} else {
								amount = Double.valueOf(detailTemp.getQuantity()) * detailTemp.getOverridePrice();
							}
						}
						
						// Negated so the amount follows the same sign as the displayed quantity:
						// quantity -2 at price 3.50 gives -7.00, which prints as 7.00.
						amount *= -1;
						
						lineDetail += getPrintText(8,"",df.format(amount)," ");
						
						data = (lineDetail).getBytes();
						dataByte = new Byte[data.length];
						StarPrinterUtility.CopyArray(data, dataByte);

						// Emphasis
						command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
								Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
						command.addAll(Arrays.asList(dataByte));
						
						//return reason
						String strExpiryDate = S2kUtility.convertDateWithFormat(detailTemp.getExpiryDate(), "yyyyMMdd", "MM/dd/yyyy");
						// A CreditReasonDb is opened and closed for every returned item, to look
						// up the reason description from its code.
						CreditReasonDb creditReasonDb = new CreditReasonDb(context);
						creditReasonDb.open();
						String creditReason = creditReasonDb.getCreditReasonDesc(detailTemp.getCreditReasonCode());
						creditReasonDb.close();
						// The expiry date is converted from yyyyMMdd to MM/dd/yyyy. The reason and
						// expiry texts are placed at the two ends of a 69-character line.
						String reason = getPrintText(69, "Return Reason "+creditReason, "Expiry Date "+strExpiryDate, " ");
						
						// The reason text begins with a line feed, which is the only break between
						// it and the item line before it.
						data = ("\n"+reason).getBytes();
						dataByte = new Byte[data.length];
						StarPrinterUtility.CopyArray(data, dataByte);
						command.addAll(Arrays.asList(dataByte));
					}
				}
			}
		}
		
		// The banner is appended whether or not printReturn is set, after an alignment and
		// emphasis command. It therefore closes the report whenever printCustomerWithReturn is
		// true.
		String daily = "\r\n\r\n\r\n" + "**Daily Summary**"+"\r\n"+"\r\n"+"\r\n"+"\r\n"+"\r\n";
		data = daily.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);

		// Center Align
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x01)));
		
		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
		command.addAll(Arrays.asList(dataByte));
	}
	
	/**
	 * SM-T30 return listing with the same filtering and per-customer grouping. Each item takes two
	 * 48-character lines: item number with quantity and price on the first, description with
	 * amount on the second.
	 */
	private void generateCustomerReturnsCommand(ArrayList<Byte> command,
			ArrayList<OrderHeader> orderHeaderList) {
		byte[] data;
		Byte dataByte[];
		
		if(printReturn) {

			String title = "\r\n" + "\n"
					+ "\033-\001Customer Returns         \t                       \033-\000"
					+ "\r\n";
			data = title.getBytes();
			dataByte = new Byte[data.length];
			StarPrinterUtility.CopyArray(data, dataByte);
			// Emphasis
			command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
					Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
			command.addAll(Arrays.asList(dataByte));

			int customerCount = 0;
			for (OrderHeader headerTemp : orderHeaderList) {

				ArrayList<OrderDetail> orderDetailList = orderHeaderDb
						.getOrderDetails(headerTemp.getCompany(),
								headerTemp.getCustomer(),
								headerTemp.getShipto(), headerTemp.getCartId(),
								myPreferences.getUserId().trim(), true);
				
				ArrayList<OrderDetail> returnOrderDetailList = new ArrayList<OrderDetail>();

				for(OrderDetail detail: orderDetailList) {
					if(detail.getAllowReturn().trim().equalsIgnoreCase("Y")) {
						returnOrderDetailList.add(detail);
					}
				}
				
				if(returnOrderDetailList.size()>0) {
					String accountLine = getPrintText(16, headerTemp.getCustomer(),
							"", " ")
							+ getPrintText(39, headerTemp.getShiptoName().trim(), "",
									" ");
					
					// Customers after the first are separated by one extra line break.
					if (customerCount > 0) {
						data = ("\r\n" + accountLine + "\r").getBytes();
					} else {
						data = (accountLine + "\r").getBytes();
					}

					customerCount++;

					dataByte = new Byte[data.length];
					StarPrinterUtility.CopyArray(data, dataByte);

					// Emphasis
					command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
							Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
					command.addAll(Arrays.asList(dataByte));
					
					for (OrderDetail detailTemp : returnOrderDetailList) {
						
						// The override price replaces the regular price whenever the override flag
						// is set. Both the price shown and the amount use linePrice.
						Double linePrice = 0.0;
						if (detailTemp.isOverridePriceFlag()) {
							linePrice = detailTemp.getOverridePrice();
						} else {
							linePrice = detailTemp.getPrice();
						}

						// Quantity is shown with one decimal, so "-2" prints as "-2.0 @ " followed
						// by the price and unit of measure. This layout does not negate
						// quantities.
						String title1 = getPrintText(
								48,
								detailTemp.getItemNumber(),
								df1.format(Double.valueOf(detailTemp.getQuantity()
										.trim()))
										+ " @ "
										+ priceFormat.format(linePrice)
										+ "/"
										+ detailTemp.getUom(), " ")
								+ "\r\n";

						data = title1.getBytes();
						dataByte = new Byte[data.length];

						// Emphasis
						command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
								Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
						StarPrinterUtility.CopyArray(data, dataByte);
						command.addAll(Arrays.asList(dataByte));

						// A NumberFormatException from parsing the quantity is caught, and the
						// amount is left at 0.0.
						Double amount = 0.0;
						try {
							amount = Double.parseDouble(detailTemp.getQuantity()
									.trim()) * linePrice;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}

						// Amount = quantity × linePrice; for example, 2 × 4.25 prints as $8.50,
						// right-aligned against the description.
						title1 = getPrintText(48, detailTemp.getDesc1().trim(),
								"$" + df.format(amount), " ")
								+ "\r\n";

						data = title1.getBytes();
						dataByte = new Byte[data.length];
						// Emphasis
						command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
								Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
						StarPrinterUtility.CopyArray(data, dataByte);
						command.addAll(Arrays.asList(dataByte));
					}
				}
			}
			
		}
		
		// Same closing banner as the SM-T40 variant, printed even when printReturn is false.
		String daily = "\r\n\r\n\r\n" + "**Daily Summary**"+"\r\n"+"\r\n"+"\r\n"+"\r\n"+"\r\n";
		data = daily.getBytes();
		dataByte = new Byte[data.length];
		StarPrinterUtility.CopyArray(data, dataByte);

		// Center Align
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x61), Byte.valueOf((byte) 0x01)));
		
		// Emphasis
		command.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
				Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
		command.addAll(Arrays.asList(dataByte));
	}

	/**
	 * Prints the rows for one tender type. First come the order deposits of that type for each
	 * order header. Then come the on-account payments of that type for the summary date: one row
	 * per applied invoice, plus an overpayment row when the payment exceeds what was applied.
	 */
	private void printDailySummaryOrderAndInvioceSM400(ArrayList<Byte> commandDaily, ArrayList<OrderHeader> orderHeaderList, String title, String type, DailyOrderSummary summary) {
		byte[] data;
		Byte dataByte[];

		// order deposite info
		DepositDb depositDb = new DepositDb(context);
		depositDb.open();
		for (OrderHeader headerTemp : orderHeaderList) {
			// Deposits are looked up by cart id and tender type, so an order with several deposits
			// of the same type prints one row per deposit.
			ArrayList<Deposit> depositList = depositDb.getPrintingDepositList(
					headerTemp.getCartId(), type);
			for (Deposit deposit : depositList) {
				String accountNumber = headerTemp.getCustomer().trim();

				if (!headerTemp.getShipto().trim().isEmpty()) {
					accountNumber += "-" + headerTemp.getShipto().trim();
				}

				String orderNumber = "";
				// RouteSales apps show the invoice number prefixed with I; other app types show
				// the order number prefixed with O.
				if (S2kUtility.getAppType(context).equalsIgnoreCase("RouteSales")) {
					orderNumber = "I" + headerTemp.getInvoiceNumber().trim();
				} else {
					orderNumber = "O" + headerTemp.getS2kOrderNo().trim();
				}

				String orderTotal = "$" + df.format(deposit.getTenderAmt());
				// Same 16/12/30 column split as the on-account rows, with the tendered amount
				// right-aligned in the rest of the divider width.
				String lineDetail = getPrintText(16, accountNumber, "", " ")
						+ getPrintText(12, orderNumber, "", " ")
						+ getPrintText(30, headerTemp.getShiptoName().trim(), "",
								" ")
						+ getPrintText(dividerString.length()-58, "", orderTotal,
								" ");

				data = (lineDetail + "\r\n").getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				// Emphasis
				commandDaily.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
				commandDaily.addAll(Arrays.asList(dataByte));
			}
		}
		depositDb.close();

		// pre payment
		MobilePaymentHeaderDb mobilePaymentHeaderDb = new MobilePaymentHeaderDb(
				context);
		mobilePaymentHeaderDb.open();

		// The summary's own date, rather than the argument given to generatePrintCommand, selects
		// the payments.
		String date = summary.getDate();
		// Payments are filtered by user, date, tender type and history window. Each payment
		// carries the open AR invoices it was applied to.
		ArrayList<Payment> paymentList = mobilePaymentHeaderDb
				.getPaymentListForDailySummaryPrinting(myPreferences.getUserId(),
						date, type, myPreferences.getDaysKeepHistory());
		for (Payment paymentTmp : paymentList) {
			String accountNumber = paymentTmp.getCustomer().trim();
			ArrayList<OpenAR> openARList = paymentTmp.getOpenARList();
			double totalOverAR = Double
					.valueOf(paymentTmp.getPaymentTotal());
			double totalAppliedAR = 0;
			// totalAppliedAR accumulates each invoice's current amount, so the unapplied part of
			// the payment can be found after the loop.
			for (OpenAR arTmp : openARList) {

				totalAppliedAR += arTmp.getCurrentAmount();

				String orderNumber = "I" + arTmp.getInv().trim();

				String orderTotal = "$" + df.format(arTmp.getCurrentAmount());
				String lineDetail = getPrintText(16, accountNumber, "", " ")
						+ getPrintText(12, orderNumber, "", " ")
						+ getPrintText(30, paymentTmp.getSname().trim(), "",
								" ")
						+ getPrintText(dividerString.length()-58, "", orderTotal,
								" ");

				// Payment rows start with a line break rather than ending with one, unlike the
				// deposit rows above.
				data = ("\r\n" + lineDetail).getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				commandDaily.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
				commandDaily.addAll(Arrays.asList(dataByte));
			}

			String orderNumber = "";
			double payAmount = 0.0;
			Log.v("here", type);
			// For Credit Card, Cash and Check, the part of the payment total above the applied sum
			// is shown as OverPayment. For example, a 100.00 payment applied as 60.00 and 25.00
			// leaves 15.00. Other types, such as Offline or GiftCard, keep payAmount at 0 and
			// never get this row.
			if (type.trim().equals("Credit Card")) {
				if (totalOverAR > totalAppliedAR) {
					orderNumber = "OverPayment";
					payAmount = totalOverAR - totalAppliedAR;
				} else {
					payAmount = 0.0;
				}
			} else if (type.trim().equals("Cash")) {
				if (totalOverAR > totalAppliedAR) {
					orderNumber = "OverPayment";
					payAmount = totalOverAR - totalAppliedAR;
				} else {
					payAmount = 0.0;
				}
			} else if (type.trim().equals("Check")) {
				if (totalOverAR > totalAppliedAR) {
					orderNumber = "OverPayment";
					payAmount = totalOverAR - totalAppliedAR;
				} else {
					payAmount = 0.0;
				}
			}

			// The row is skipped when nothing is left over, including when more was applied than
			// paid.
			if (payAmount != 0) {
				String orderTotal = "$" + df.format(payAmount);
				String lineDetail = getPrintText(16, accountNumber, "", " ")
						+ getPrintText(12, orderNumber, "", " ")
						+ getPrintText(30, paymentTmp.getSname().trim(), "",
								" ")
						+ getPrintText(dividerString.length()-58, "", orderTotal,
								" ");

				data = ("\r\n" + lineDetail).getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				commandDaily.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
				commandDaily.addAll(Arrays.asList(dataByte));
			}
		}
		mobilePaymentHeaderDb.close();
	}

	/**
	 * SM-T30 version of the tender-type rows, with the same deposit and payment queries and the
	 * same overpayment rule. Each entry is an account, number and amount line followed by a name
	 * line, with widths taken from the section heading's length.
	 */
	private void printDailySummaryOrderAndInvioce(ArrayList<Byte> commandDaily, ArrayList<OrderHeader> orderHeaderList, 
			String title, String type, DailyOrderSummary summary) {
		byte[] data;
		Byte dataByte[];

		// order deposite info
		DepositDb depositDb = new DepositDb(context);
		depositDb.open();
		for (OrderHeader headerTemp : orderHeaderList) {
			ArrayList<Deposit> depositList = depositDb.getPrintingDepositList(
					headerTemp.getCartId(), type);
			for (Deposit deposit : depositList) {
				String accountNumber = headerTemp.getCustomer().trim();

				if (!headerTemp.getShipto().trim().isEmpty()) {
					accountNumber += "-" + headerTemp.getShipto().trim();
				}

				String orderNumber = "";
				// Order number prefixes here are "INV# " for RouteSales and "ORD# " otherwise.
				if (S2kUtility.getAppType(context).equalsIgnoreCase("RouteSales")) {
					orderNumber = "INV# " + headerTemp.getInvoiceNumber().trim();
				} else {
					orderNumber = "ORD# " + headerTemp.getS2kOrderNo().trim();
				}

				String orderTotal = "$" + df.format(deposit.getTenderAmt());
				// The width is the full heading length, escape characters and tab included, so the
				// amount ends 7 characters short of that length.
				String depositLine = getPrintingText(title.length(), accountNumber, orderNumber, orderTotal,
								" ") ;

				data = depositLine.getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				// Emphasis
				commandDaily.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
				commandDaily.addAll(Arrays.asList(dataByte));

				// With empty second and third values, getPrintingText simply pads the name out to
				// the heading length minus 7.
				String shipTo = getPrintingText(title.length(), headerTemp.getShiptoName().trim(), "", "", " ");

				data = (shipTo + "\r\n").getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				// Emphasis
				commandDaily.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
				commandDaily.addAll(Arrays.asList(dataByte));
			}
		}
		depositDb.close();

		// pre payment
		MobilePaymentHeaderDb mobilePaymentHeaderDb = new MobilePaymentHeaderDb(
				context);
		mobilePaymentHeaderDb.open();

		String date = summary.getDate();
		ArrayList<Payment> paymentList = mobilePaymentHeaderDb
				.getPaymentListForDailySummaryPrinting(myPreferences.getUserId(),
						date, type, myPreferences.getDaysKeepHistory());
		for (Payment paymentTmp : paymentList) {
			String accountNumber = paymentTmp.getCustomer().trim();
			ArrayList<OpenAR> openARList = paymentTmp.getOpenARList();
			double totalOverAR = Double
					.valueOf(paymentTmp.getPaymentTotal());
			double totalAppliedAR = 0;
			for (OpenAR arTmp : openARList) {

				totalAppliedAR += arTmp.getCurrentAmount();

				String orderNumber = "INV# " + arTmp.getInv().trim();

				String orderTotal = "$" + df.format(arTmp.getCurrentAmount());
				String invoiceLine = getPrintingText(title.length(), accountNumber, orderNumber, orderTotal,
								" ") ;

				data = ("\r\n" + invoiceLine).getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				// Emphasis
				commandDaily.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
				commandDaily.addAll(Arrays.asList(dataByte));

				// The name for payment rows comes from the payment's short name, and the line ends
				// with a carriage return only.
				String shipTo = getPrintingText(title.length(), paymentTmp.getSname().trim(), "", "", " ");

				data = (shipTo + "\r").getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				// Emphasis
				commandDaily.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
				commandDaily.addAll(Arrays.asList(dataByte));
			}

			String orderNumber = "";
			double payAmount = 0.0;
			Log.v("here", type);
			// The label here is "Over Payment" with a space, while the SM-T40 rows use
			// "OverPayment"; both amounts are computed the same way.
			if (type.trim().equals("Credit Card")) {
				if (totalOverAR > totalAppliedAR) {
					orderNumber = "Over Payment";
					payAmount = totalOverAR - totalAppliedAR;
				} else {
					payAmount = 0.0;
				}
			} else if (type.trim().equals("Cash")) {
				if (totalOverAR > totalAppliedAR) {
					orderNumber = "Over Payment";
					payAmount = totalOverAR - totalAppliedAR;
				} else {
					payAmount = 0.0;
				}
			} else if (type.trim().equals("Check")) {
				if (totalOverAR > totalAppliedAR) {
					orderNumber = "Over Payment";
					payAmount = totalOverAR - totalAppliedAR;
				} else {
					payAmount = 0.0;
				}
			}

			if (payAmount != 0) {
				String orderTotal1 = "$" + df.format(payAmount);
				String overpaymentLine = getPrintingText(title.length(), accountNumber, orderNumber, orderTotal1,
								" ") ;

				data = ("\r\n" + overpaymentLine).getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				commandDaily.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x01)));
				commandDaily.addAll(Arrays.asList(dataByte));

				String shipTo = getPrintingText(title.length(), paymentTmp.getSname().trim(), "", "", " ");

				data = (shipTo + "\r").getBytes();
				dataByte = new Byte[data.length];
				StarPrinterUtility.CopyArray(data, dataByte);

				// Emphasis
				commandDaily.addAll(Arrays.asList(Byte.valueOf((byte) 0x1b),
						Byte.valueOf((byte) 0x45), Byte.valueOf((byte) 0x00)));
				commandDaily.addAll(Arrays.asList(dataByte));
			}
		}
		mobilePaymentHeaderDb.close();
	}

	
	/**
	 * Returns data1 and data2, both trimmed, with enough copies of space between them to make
	 * totalCharNum characters. Example: (10, "ab", "12", " ") gives "ab" + 6 spaces + "12". An
	 * empty data1 right-aligns data2, and an empty data2 left-aligns data1.
	 */
	private String getPrintText(int totalCharNum, String data1, String data2,
			String space) {
		String text = data1.trim();
		// When the two strings together are longer than totalCharNum, the count is negative, the
		// loop does nothing, and the result exceeds the width without truncation.
		int lengthTemp = totalCharNum - data1.trim().length()
				- data2.trim().length();

		for (int i = 0; i < lengthTemp; i++) {
			text += space;
		}

		text += data2.trim();

		return text;
	}
	
	// first column padded to 16 chars, third column right-aligned within totalCharNum - 7
	private String getPrintingText(int totalCharNum, String data1, String data2, String data3, String space) {
		// The 16-character first column is fixed regardless of totalCharNum. A first value of 16
		// characters or more gets no padding and runs straight into the second.
		String text = data1.trim();
		int lengthTemp = 16 - data1.trim().length();

		for (int i = 0; i < lengthTemp; i++) {
			text += space;
		}

		text += data2.trim();

		// The second padding counts the text built so far, so the third value ends at totalCharNum
		// - 7. If the first two values already pass that point, no padding is added.
		lengthTemp = totalCharNum - text.length()
				- data3.trim().length() - 7;

		for (int i = 0; i < lengthTemp; i++) {
			text += space;
		}

		text += data3.trim();

		return text;
	}
	
	/**
	 * Returns the accounts on the route for the given date that have no order header with the same
	 * customer and ship-to, leaving out the default account.
	 */
	private ArrayList<Account> getUnVisitedCustomer(ArrayList<OrderHeader> orderList, String date){
		
		AccountDb accountDb = new AccountDb(context);
		accountDb.open();
		
		// The route search takes "*" as its search text, together with the date and the company
		// from preferences.
		Cursor accounts = accountDb.accountRouteSearch("*", false, date,myPreferences.getCompany());
		
		ArrayList<Account> unvisitedAccountList = new ArrayList<Account>();
		
		if(accounts != null && accounts.getCount()>0) {
			// The do-while reads the current row before advancing, so it relies on the cursor
			// already being on its first row when the search returns it.
			do {
				// Each row's _id is used to load the full Account.
				Account account = accountDb.getInfoById(accounts.getString(accounts.getColumnIndexOrThrow("_id")));
				unvisitedAccountList.add(account);
				
				for(OrderHeader header: orderList) {
					// Customer and ship-to are compared exactly, including case and spaces.
					// ArrayList.remove drops the first element equal to the account, so it is
					// taken out again when any order matches.
					if(header.getCustomer().equals(account.getCustomer()) && header.getShipto().equals(account.getShipto())) {
						unvisitedAccountList.remove(account);
					}
				}
				
				// The default account is compared ignoring case and on customer number only, so it
				// is dropped for every ship-to.
				if(account.getCustomer().equalsIgnoreCase(myPreferences.getDefaultAccount())) {
					unvisitedAccountList.remove(account);
				}
			} while(accounts.moveToNext());
		}
		
		// The cursor and the account database are closed before returning, including when the
		// search found no rows.
		if (accounts != null) {
			accounts.close();
		}
		accountDb.close();
		return unvisitedAccountList;
	}
}
