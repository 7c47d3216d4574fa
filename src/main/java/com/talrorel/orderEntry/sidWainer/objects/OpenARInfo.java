/*
 * Read-only aging record: only getters exist, and each Double starts at 0.0, so an unfilled bucket
 * reads as zero and unboxing it does not throw.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * The aging totals of one customer's open receivables.
 */
public class OpenARInfo {

	private String company = "";
	private String customer = "";
	private Double future = 0.0;
	private Double current = 0.0;
	private Double age1 = 0.0;
	private Double age2 = 0.0;
	private Double age3 = 0.0;
	private Double age4 = 0.0;
	/**
	 * baldue is held apart from the buckets; nothing here sums them, so it is returned exactly as
	 * stored.
	 */
	private Double baldue = 0.0;

	public String getCompany() {
		return company;
	}

	public String getCustomer() {
		return customer;
	}

	public Double getFuture() {
		return future;
	}

	public Double getCurrent() {
		return current;
	}

	public Double getAge1() {
		return age1;
	}

	public Double getAge2() {
		return age2;
	}

	public Double getAge3() {
		return age3;
	}

	public Double getAge4() {
		return age4;
	}

	public Double getBaldue() {
		return baldue;
	}
}
