package com.talrorel.orderEntry.sidWainer.objects;

/**
 * A ship-via code and its description. Every field starts as "".
 */
public class ShipVia {

	private String company = "";
	private String code = "";
	private String desc = "";

	public ShipVia() {
	}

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
