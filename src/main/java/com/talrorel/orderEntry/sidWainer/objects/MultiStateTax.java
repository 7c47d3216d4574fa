package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Tax rate of one state, county and local tax area. Strings start as "", taxSeq and taxRate as 0.
 */
public class MultiStateTax {

	private String company = "";
	private String state = "";
	private String county = "";
	private String local1 = "";
	private String local2 = "";
	private long taxSeq = 0;
	private double taxRate = 0.0;

	public MultiStateTax() {
	}

	public String getCompany() {
		return company;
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

	public double getTaxRate() {
		return taxRate;
	}

}
