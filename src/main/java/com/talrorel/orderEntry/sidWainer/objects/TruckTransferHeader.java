/*
 * Mutable header for one truck movement, held as text fields paired with getters and setters, so
 * callers build it step by step and read it back without conversion.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * The header of one truck load, count, transfer or return.
 * Dates are yyyyMMdd strings and the signature is a Base64 image.
 */
public class TruckTransferHeader {

	private String status = "";
	private String company = "";
	private String user = "";
	private String cartId = "";
	private String truck = "";
	private String name = "";
	/**
	 * Because yyyyMMdd text puts the year first and zero-pads month and day, comparing two such
	 * date strings as text gives the same order as comparing the dates.
	 */
	private String syncDate = "";
	/**
	 * The signature holds the Base64 text of an image, which can be long; the setter stores it as
	 * given without decoding.
	 */
	private String signature = "";
	private String managerName = "";
	/**
	 * transType tells which kind of movement this header is; no codes are defined here, so the
	 * callers that set it and read it must agree on the values.
	 */
	private String transType = "";
	private String transferNumber = "";
	private String fromLocation = "";
	private String reqShipDate = "";

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getTruck() {
		return truck;
	}

	public void setTruck(String truck) {
		this.truck = truck;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSyncDate() {
		return syncDate;
	}

	public void setSyncDate(String syncDate) {
		this.syncDate = syncDate;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getTransferNumber() {
		return transferNumber;
	}

	public void setTransferNumber(String transferNumber) {
		this.transferNumber = transferNumber;
	}

	public String getFromLocation() {
		return fromLocation;
	}

	public void setFromLocation(String fromLocation) {
		this.fromLocation = fromLocation;
	}

	public String getReqShipDate() {
		return reqShipDate;
	}

	public void setReqShipDate(String reqShipDate) {
		this.reqShipDate = reqShipDate;
	}
}
