/*
 * Read-only route record: company, code and description, each defaulting to "" and exposed through
 * getters only.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One route of the route master.
 */
public class Route {

	private String company = "";
	private String code = "";
	private String desc = "";

	public String getCompany() {
		return company;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}
}
