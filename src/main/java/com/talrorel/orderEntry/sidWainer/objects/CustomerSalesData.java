/*
 * Holds one sales summary row as plain fields with getters and setters. year and month are strings
 * that stay "" until set, and the three amounts are primitive doubles starting at 0.0. Values are
 * stored exactly as given.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Sales, discount and net amounts of one sales rep (and customer) for a year or month.
 */
public class CustomerSalesData {

	private String company = "";
	private String salesrep = "";
	private String customer = "";
	private String year = "";
	/**
	 * Stays "" unless set, and is not checked against any month range.
	 */
	private String month = "";
	private double salesAmount = 0.0;
	private double discountAmount = 0.0;
	/**
	 * Stored, not derived. Nothing here checks that it equals salesAmount minus discountAmount;
	 * for example, 100 and 15 may be stored alongside a net of 0.
	 */
	private double netAmount = 0.0;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSalesrep() {
		return salesrep;
	}

	public void setSalesrep(String salesrep) {
		this.salesrep = salesrep;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public double getSalesAmount() {
		return salesAmount;
	}

	public void setSalesAmount(double salesAmount) {
		this.salesAmount = salesAmount;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public double getNetAmount() {
		return netAmount;
	}

	public void setNetAmount(double netAmount) {
		this.netAmount = netAmount;
	}
}
