/*
 * Read-only ship-to address with getters but no setters, so a freshly constructed instance returns
 * "" from every getter.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Ship-to address of an inquired order. Every field starts as "".
 */
public class ShipTo {

	private String id = "";
	private String name = "";
	/**
	 * The three street lines are held separately, and an unused one stays "" rather than null.
	 */
	private String address1 = "";
	private String address2 = "";
	private String address3 = "";
	private String city = "";
	private String state = "";
	private String zip = "";
	private String country = "";

	public ShipTo() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getAddress3() {
		return address3;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getCountry() {
		return country;
	}

}
