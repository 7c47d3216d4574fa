/*
 * Mutable record of one visit without an order, built through the setters and read through the
 * getters; no setter checks its argument, so null replaces the "" start value.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * A visit to a customer ship-to that ended without an order, with the reason given. Every field
 * starts as "".
 */
public class NoOrders {

	private String userId = "";
	/**
	 * Deposit and OrderHeader each have a cartId field of their own, so this record can be
	 * compared with them by an equal cartId value.
	 */
	private String cartId = "";
	private String company = "";
	private String customer = "";
	private String shipto = "";
	/**
	 * reason and reasonDesc are set separately, so nothing keeps the description in step with the
	 * reason code.
	 */
	private String reason = "";
	private String reasonDesc = "";
	private String route = "";
	private String routeDate = "";

	public NoOrders() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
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

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getReasonDesc() {
		return reasonDesc;
	}

	public void setReasonDesc(String reasonDesc) {
		this.reasonDesc = reasonDesc;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getRouteDate() {
		return routeDate;
	}

	public void setRouteDate(String routeDate) {
		this.routeDate = routeDate;
	}

}
