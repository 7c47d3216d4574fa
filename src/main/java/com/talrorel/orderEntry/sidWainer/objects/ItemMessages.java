package com.talrorel.orderEntry.sidWainer.objects;

/**
 * A message shown for an item at a location until its expiry date. Every field starts as "".
 */
public class ItemMessages {

	private String company = "";
	private String location = "";
	private String item = "";
	private String seq = "";
	private String message = "";
	private String expDate = "";

	public ItemMessages() {
	}

	public String getCompany() {
		return company;
	}

	public String getLocation() {
		return location;
	}

	public String getItem() {
		return item;
	}

	public String getSeq() {
		return seq;
	}

	public String getMessage() {
		return message;
	}

	public String getExpDate() {
		return expDate;
	}

}
