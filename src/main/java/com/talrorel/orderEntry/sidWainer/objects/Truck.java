/*
 * Read-only truck record with getters only; primary defaults to false and the text fields default
 * to "".
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One truck a driver can use.
 */
public class Truck {

	private String company = "";
	private String code = "";
	private String name = "";
	private boolean primary = false;

	public String getCompany() {
		return company;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public boolean isPrimary() {
		return primary;
	}
}
