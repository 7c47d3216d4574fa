/*
 * Holds one receivables history row as plain fields with getters and setters, storing values as
 * given with no checks or conversions. Strings start as "" and amounts as 0.0. The amounts are
 * boxed Double, so a setter can store null, and a caller who unboxes the getter's result then gets
 * a NullPointerException.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One paid or closed receivables record of a customer. Dates are yyyyMMdd strings.
 */
public class ARHistory {

	private String company = "";
	private String customer = "";
	private String inv = "";
	private String fileSeq = "";
	private String invDate = "";
	private String recType = "";
	/**
	 * No relation among invAmt, paidAmt and taxAmount is enforced here. For example, paidAmt may
	 * exceed invAmt, and tax is neither added nor removed.
	 */
	private Double invAmt = 0.0;
	private Double paidAmt = 0.0;
	private Double taxAmount = 0.0;
	private String cuspo = "";
	/**
	 * Stays "" until set and is never compared with invDate in this class.
	 */
	private String payDate = "";
	private String orderNo = "";
	private String bckOrd = "";
	private String transType = "";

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

	public String getInv() {
		return inv;
	}

	public void setInv(String inv) {
		this.inv = inv;
	}

	public String getFileSeq() {
		return fileSeq;
	}

	public void setFileSeq(String fileSeq) {
		this.fileSeq = fileSeq;
	}

	public String getInvDate() {
		return invDate;
	}

	public void setInvDate(String invDate) {
		this.invDate = invDate;
	}

	public String getRecType() {
		return recType;
	}

	public void setRecType(String recType) {
		this.recType = recType;
	}

	public Double getInvAmt() {
		return invAmt;
	}

	/**
	 * Accepts null as well as any number, including a negative one.
	 */
	public void setInvAmt(Double invAmt) {
		this.invAmt = invAmt;
	}

	public Double getPaidAmt() {
		return paidAmt;
	}

	public void setPaidAmt(Double paidAmt) {
		this.paidAmt = paidAmt;
	}

	public Double getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(Double taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getCuspo() {
		return cuspo;
	}

	public void setCuspo(String cuspo) {
		this.cuspo = cuspo;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getBckOrd() {
		return bckOrd;
	}

	public void setBckOrd(String bckOrd) {
		this.bckOrd = bckOrd;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}
}
