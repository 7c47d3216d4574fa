/*
 * Holds, as a mutable draft, the header fields a user types before submitting; it is filled
 * through setters and read through getters. No setter checks its argument, so null replaces the ""
 * start value. Its field set overlaps OrderHeader's but is not the same, so copying from the draft
 * needs a field-by-field mapping.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Draft of the order header fields typed on the order summary screen, kept until the order is
 * submitted. Every field starts as "". Note the capital T in shipTo.
 */
public class OrderHeaderTemp {

	private String company = "";
	private String customer = "";
	/**
	 * Because of the capital T, the accessors are getShipTo and setShipTo, while OrderHeader uses
	 * getShipto and setShipto; code copying between the two must call each by its own name.
	 */
	private String shipTo = "";
	/**
	 * contractOrder and deliveryNotes have no field of the same name in OrderHeader, so they do
	 * not carry over by name.
	 */
	private String contractOrder = "";
	private String poNumber = "";
	private String contactName = "";
	private String contactPhone = "";
	private String contactEmail = "";
	private String deliveryNotes = "";
	private String comments = "";
	private String comment1 = "";
	private String comment2 = "";
	/**
	 * requestedShipDate is unchecked text, as in OrderHeader; "" means it was never set.
	 */
	private String requestedShipDate = "";
	private String route = "";

	public OrderHeaderTemp() {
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

	public String getShipTo() {
		return shipTo;
	}

	public void setShipTo(String shipTo) {
		this.shipTo = shipTo;
	}

	public String getContractOrder() {
		return contractOrder;
	}

	public void setContractOrder(String contractOrder) {
		this.contractOrder = contractOrder;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getDeliveryNotes() {
		return deliveryNotes;
	}

	public void setDeliveryNotes(String deliveryNotes) {
		this.deliveryNotes = deliveryNotes;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getComment1() {
		return comment1;
	}

	public void setComment1(String comment1) {
		this.comment1 = comment1;
	}

	public String getComment2() {
		return comment2;
	}

	public void setComment2(String comment2) {
		this.comment2 = comment2;
	}

	public String getRequestedShipDate() {
		return requestedShipDate;
	}

	public void setRequestedShipDate(String requestedShipDate) {
		this.requestedShipDate = requestedShipDate;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

}
