/*
 * Read-only header of a server order guide: only getters exist, and each field reads "" until it
 * is filled.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Header of one server order guide of a customer. Every field starts as "".
 */
public class OrderGuideHeader {

	private String company = "";
	private String customer = "";
	private String guide = "";
	private String type = "";
	private String description = "";
	/**
	 * seq and version are Strings, so they compare as text: "10" sorts before "9".
	 */
	private String seq = "";
	private String version = "";

	public OrderGuideHeader() {
	}

	public String getCompany() {
		return company;
	}

	public String getCustomer() {
		return customer;
	}

	public String getGuide() {
		return guide;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getSeq() {
		return seq;
	}

	public String getVersion() {
		return version;
	}

}
