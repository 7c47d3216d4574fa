/*
 * Holds one payment as plain fields with getters and setters: callers fill it field by field and
 * read it back the same way, and no method checks or converts a value. Each String is blank by
 * default, while the OpenAR list has no default and reads as null until a list is set.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

/**
 * One A/R payment: the header fields of the payment and the open invoices it pays.
 * The total is kept as text. openARList stays null until set.
 */
public class Payment {

	/**
	 * Setters keep their argument unchanged, so passing null replaces the blank default and the
	 * matching getter then returns null.
	 */
	private String status = "";
	private String userId = "";
	private String batchId = "";
	private String paymentDate = "";
	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String sname = "";
	private String comments = "";
	private String signature = "";
	private String paymentType = "";
	/**
	 * Card type, number, expiry and check number are all free text, and no format is enforced on
	 * them here.
	 */
	private String cardType = "";
	private String cardNumber = "";
	private String expiryDate = "";
	private String checkNumber = "";
	/**
	 * The total stays text, so anyone who adds or compares totals must parse it; nothing here
	 * checks that it holds a number.
	 */
	private String paymentTotal = "";
	private String detailInformation = "";
	/**
	 * Only the reference is kept: the list passed to setOpenARList is the one getOpenARList
	 * returns, so later changes through either side show in the other.
	 */
	private ArrayList<OpenAR> openARList = null;

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBatchId() {
		return batchId;
	}

	public void setBatchId(String batchId) {
		this.batchId = batchId;
	}

	public String getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(String paymentDate) {
		this.paymentDate = paymentDate;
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

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
	}

	public String getPaymentTotal() {
		return paymentTotal;
	}

	public void setPaymentTotal(String paymentTotal) {
		this.paymentTotal = paymentTotal;
	}

	public String getDetailInformation() {
		return detailInformation;
	}

	public void setDetailInformation(String detailInformation) {
		this.detailInformation = detailInformation;
	}

	/**
	 * Returns null before setOpenARList has run, so a caller that loops over the invoices needs a
	 * null check first.
	 */
	public ArrayList<OpenAR> getOpenARList() {
		return openARList;
	}

	public void setOpenARList(ArrayList<OpenAR> openARList) {
		this.openARList = openARList;
	}
}
