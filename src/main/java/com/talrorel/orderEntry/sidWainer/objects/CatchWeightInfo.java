/*
 * Holds one catch-weight carton as plain fields with getters and setters, with no checks or
 * conversions. String setters store whatever they receive, including null. The two totals are
 * primitive doubles, so they are never null and read 0.0 until set.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One catch-weight carton of an item: where it belongs (company, customer, ship-to, item), what was
 * scanned (carton number, UPC, serial number, date and its type) and its pieces and weight. Strings
 * start as "" and the totals at 0. isReturn holds "Y" for a carton of a return line.
 */
public class CatchWeightInfo {

	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String item = "";
	private String cartonNo = "";
	private String upc = "";
	private String serialNo = "";
	private String rowId = "";
	private String date = "";
	private String dateType = "";
	/**
	 * A String rather than a boolean. Testing it with "Y".equals(getIsReturn()) also handles a
	 * null value without throwing.
	 */
	private String isReturn = "";
	/**
	 * Kept apart from date and dateType; setting one does not change the others.
	 */
	private String expiryDate = "";
	private String returnReason = "";
	/**
	 * A double, so fractional piece counts can be stored. The class does not fix a unit for
	 * totalWeight.
	 */
	private double totalQty = 0.0;
	private double totalWeight = 0.0;

	public CatchWeightInfo() {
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

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getCartonNo() {
		return cartonNo;
	}

	public void setCartonNo(String cartonNo) {
		this.cartonNo = cartonNo;
	}

	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDateType() {
		return dateType;
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public String getIsReturn() {
		return isReturn;
	}

	public void setIsReturn(String isReturn) {
		this.isReturn = isReturn;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getReturnReason() {
		return returnReason;
	}

	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public double getTotalQty() {
		return totalQty;
	}

	/**
	 * Zero and negative quantities are accepted as given.
	 */
	public void setTotalQty(double totalQty) {
		this.totalQty = totalQty;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}

}
