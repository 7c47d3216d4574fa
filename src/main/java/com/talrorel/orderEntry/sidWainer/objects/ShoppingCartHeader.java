/*
 * Mutable holder for one saved cart's header, set and read through paired getters and setters with
 * no validation.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One saved shopping cart of a customer ship-to: its cart id, pricing location and order total.
 * Strings start as "" and orderTotal as 0.0.
 */
public class ShoppingCartHeader {

	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String cartId = "";
	private String locCode = "";
	private String locDesc = "";
	/**
	 * The total is a double that starts at 0.0, so an unset total reads as zero; being binary
	 * floating point, sums such as 0.1 + 0.2 give 0.30000000000000004 rather than exactly 0.3.
	 */
	private double orderTotal = 0.0;

	/**
	 * Strings start blank, and setters store whatever is passed, null included.
	 */
	public ShoppingCartHeader() {
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getShipto() {
		return shipto;
	}

	public void setShipto(String shipto) {
		this.shipto = shipto;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getLocCode() {
		return locCode;
	}

	public void setLocCode(String locCode) {
		this.locCode = locCode;
	}

	public String getLocDesc() {
		return locDesc;
	}

	public void setLocDesc(String locDesc) {
		this.locDesc = locDesc;
	}

	public double getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(double orderTotal) {
		this.orderTotal = orderTotal;
	}

}
