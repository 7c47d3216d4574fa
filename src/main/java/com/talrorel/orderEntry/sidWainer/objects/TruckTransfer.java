/*
 * Carries one line of a truck transfer: item, two description lines, uom, upc, quantities,
 * weights, source location, return reason, expiry date, customer, shipto and an unavailable
 * quantity. The constructor sets every String to "" and every Double to 0.0. As a result, a
 * freshly built line can be read or bound without null checks until a setter stores null. The
 * class only holds values and performs no calculation or validation.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class TruckTransfer {
	
	private String item;
	private String desc1;
	private String desc2;
	private String uom;
	/**
	 * transferQty and loadQty are stored independently; nothing here compares them or limits one
	 * by the other.
	 */
	private Double transferQty;
	private String upc;
	private Double loadQty;
	private String fromLocation;
	/**
	 * weight and loadWeight are likewise separate values; setting one never updates the other.
	 */
	private Double weight;
	private Double loadWeight;
	private String returnReason;
	private String expiryDate;
	private String customer;
	private String shipto;
	/**
	 * Boxed like the other quantities, so a null set here unboxes to a NullPointerException in any
	 * later arithmetic.
	 */
	private Double unAvailableQty;
	
	public TruckTransfer() {
		super();
		
		this.item = "";
		this.desc1 = "";
		this.desc2 = "";
		this.uom = "";
		this.transferQty = 0.0;
		this.upc = "";
		this.loadQty = 0.0;
		this.fromLocation = "";
		this.weight = 0.0;
		this.loadWeight = 0.0;
		this.returnReason = "";
		// Kept as text exactly as set; no date parsing or format check happens here.
		this.expiryDate = "";
		this.customer = "";
		this.shipto = "";
		this.unAvailableQty = 0.0;
		
	} // Constructor

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public Double getTransferQty() {
		return transferQty;
	}

	public void setTransferQty(Double transferQty) {
		this.transferQty = transferQty;
	}

	public String getUpc() {
		return upc;
	}

	public void setUpc(String upc) {
		this.upc = upc;
	}

	public Double getLoadQty() {
		return loadQty;
	}

	public void setLoadQty(Double loadQty) {
		this.loadQty = loadQty;
	}

	public String getFromLocation() {
		return fromLocation;
	}

	public void setFromLocation(String fromLocation) {
		this.fromLocation = fromLocation;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public Double getLoadWeight() {
		return loadWeight;
	}

	public void setLoadWeight(Double loadWeight) {
		this.loadWeight = loadWeight;
	}

	public String getReturnReason() {
		return returnReason;
	}

	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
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

	public Double getUnAvailableQty() {
		return unAvailableQty;
	}

	public void setUnAvailableQty(Double unAvailableQty) {
		this.unAvailableQty = unAvailableQty;
	}

} // class
