package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One payment type of a company: its code and description.
 */
public class PaymentType {

	private String company = "";
	private String payType = "";
	private String payDesc = "";

	public String getCompany() {
		return company;
	}

	public String getPayType() {
		return payType;
	}

	public String getPayDesc() {
		return payDesc;
	}
}
