package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Whether an item is taxed at a location for a state, county and local tax area. Strings start as "",
 * taxSeq as 0 and chargeTax as false.
 */
public class ProductTax {

	private String company = "";
	private String location = "";
	private String item = "";
	private String state = "";
	private String county = "";
	private String local1 = "";
	private String local2 = "";
	private long taxSeq = 0;
	private boolean chargeTax = false;

	public ProductTax() {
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

	public String getState() {
		return state;
	}

	public String getCounty() {
		return county;
	}

	public String getLocal1() {
		return local1;
	}

	public String getLocal2() {
		return local2;
	}

	public long getTaxSeq() {
		return taxSeq;
	}

	public boolean isChargeTax() {
		return chargeTax;
	}

}
