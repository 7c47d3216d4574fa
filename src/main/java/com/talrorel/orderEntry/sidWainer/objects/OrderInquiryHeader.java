/*
 * Carries header-level data of one order: status and type codes with descriptions, company,
 * customer and ship-to, order and invoice numbers, PO number, three dates and a total. It is a
 * plain holder with a getter and setter for each of its sixteen private fields, with no logic or
 * validation. Unlike the detail line, it is not Parcelable.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class OrderInquiryHeader {
    private String status = null;
    private String statusDescription = null;
    private String type = null;
    private String typeDescription = null;
    private String company = null;
    private String customer = null;
    private String shipto = null;
    /**
     * Numeric fields are primitive ints that start at 0, so an unset order number, code or date
     * reads as 0 and cannot be told apart from one explicitly set to 0.
     */
    private int orderNo = 0;
    private int backOrderCode = 0;
    private String poNumber = null;
    private String shiptoName = null;
    /**
     * Dates are plain ints. Nothing here parses, checks or formats them, so their encoding is
     * whatever the caller stores.
     */
    private int orderDate = 0;
    private int pickDate = 0;
    private int shipDate = 0;
    /**
     * orderTotal is the one boxed number and stays null until set. Unboxing it before it is
     * assigned throws a NullPointerException.
     */
    private Double orderTotal = null;
    private int invoiceNo = 0;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatusDescription() {
        return statusDescription;
    }
    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }
    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public int getOrderNo() {
        return orderNo;
    }
    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
    public int getBackOrderCode() {
        return backOrderCode;
    }
    public void setBackOrderCode(int backOrderCode) {
        this.backOrderCode = backOrderCode;
    }
    public String getPoNumber() {
        return poNumber;
    }
    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }
    public String getShiptoName() {
        return shiptoName;
    }
    public void setShiptoName(String shiptoName) {
        this.shiptoName = shiptoName;
    }
    public int getOrderDate() {
        return orderDate;
    }
    public void setOrderDate(int orderDate) {
        this.orderDate = orderDate;
    }
    public int getPickDate() {
        return pickDate;
    }
    public void setPickDate(int pickDate) {
        this.pickDate = pickDate;
    }
    public int getShipDate() {
        return shipDate;
    }
    public void setShipDate(int shipDate) {
        this.shipDate = shipDate;
    }
    public Double getOrderTotal() {
        return orderTotal;
    }
    public void setOrderTotal(Double orderTotal) {
        this.orderTotal = orderTotal;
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
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getTypeDescription() {
        return typeDescription;
    }
    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

	public int getInvoiceNo() {
		return invoiceNo;
	}

	public void setInvoiceNo(int invoiceNo) {
		this.invoiceNo = invoiceNo;
	}
}
