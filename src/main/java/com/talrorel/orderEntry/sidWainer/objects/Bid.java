package com.talrorel.orderEntry.sidWainer.objects;

/**
 * A bid price group that applies to a customer, in sequence order. Strings start as "", seq as 0.
 */
public class Bid {

	private String company = "";
	private String customer = "";
	private String prcgroup = "";
	private long seq = 0;

	public Bid() {
	}

	public String getCompany() {
		return company;
	}

	public String getCustomer() {
		return customer;
	}

	public String getPrcgroup() {
		return prcgroup;
	}

	public long getSeq() {
		return seq;
	}

}
