package com.talrorel.orderEntry.sidWainer.objects;

/**
 * A stock location of the company. truck is true for a truck location.
 */
public class Location {

	private String company = "";
	private String code = "";
	private String desc = "";
	private boolean truck = false;

	public Location() {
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

	public boolean isTruck() {
		return truck;
	}

}
