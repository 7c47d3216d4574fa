/*
 * Read-only holder for one paid invoice line: every field defaults to "" and the class has getters
 * but no setters.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One invoice paid by a received check.
 */
public class PaymentHistoryDetail {

	private String invoice = "";
	private String invDate = "";
	private String reference = "";
	/**
	 * The amount stays text, so summing lines needs parsing.
	 */
	private String checkAmount = "";

	public String getInvoice() {
		return invoice;
	}

	public String getInvDate() {
		return invDate;
	}

	public String getReference() {
		return reference;
	}

	public String getCheckAmount() {
		return checkAmount;
	}
}
