package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One item line of a server order guide. Every field starts as "".
 */
public class OrderGuide {

	private String company = "";
	private String guide = "";
	private String item = "";
	private String seq = "";

	public OrderGuide() {
	}

	public String getCompany() {
		return company;
	}

	public String getGuide() {
		return guide;
	}

	public String getItem() {
		return item;
	}

	public String getSeq() {
		return seq;
	}

}
