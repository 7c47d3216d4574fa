/*
 * Holds one tender line as a mutable record: a caller fills it through the setters, one field at a
 * time, and reads it back through the matching getters. No setter checks its argument, so any
 * value, null included, replaces the starting value exactly as given.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One payment line (cash, check, card or gift card) tendered against a shopping cart.
 * Strings start empty and the amount at 0, because the table insert binds every field.
 */
public class Deposit {

	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String cartId = "";
	private String paymentType = "";
	private String displayPayment = "";
	/**
	 * Kept as a primitive double, so it can never be null; an unset amount reads as 0.0, and a
	 * tender of 25.50 is stored as 25.5.
	 */
	private double tenderAmt = 0.0;
	/**
	 * checkNumber and the card fields below are separate strings, and nothing in the class ties
	 * which of them are filled to paymentType, so a check deposit keeps its card fields at ""
	 * unless a caller sets them.
	 */
	private String checkNumber = "";
	private String cardType = "";
	private String cardNumber = "";
	private String expDate = "";
	private String cvv = "";
	private String last4Digits = "";
	private String offlineProcess = "";
	private String refNumber = "";
	private String card = "";

	public String getCompany() {
		return company;
	}

	/**
	 * Passing null here makes getCompany return null rather than "", since the setter stores its
	 * argument without a check; every other String setter in the class behaves the same way.
	 */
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

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getDisplayPayment() {
		return displayPayment;
	}

	public void setDisplayPayment(String displayPayment) {
		this.displayPayment = displayPayment;
	}

	public double getTenderAmt() {
		return tenderAmt;
	}

	public void setTenderAmt(double tenderAmt) {
		this.tenderAmt = tenderAmt;
	}

	public String getCheckNumber() {
		return checkNumber;
	}

	public void setCheckNumber(String checkNumber) {
		this.checkNumber = checkNumber;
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

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getLast4Digits() {
		return last4Digits;
	}

	public void setLast4Digits(String last4Digits) {
		this.last4Digits = last4Digits;
	}

	public String getOfflineProcess() {
		return offlineProcess;
	}

	public void setOfflineProcess(String offlineProcess) {
		this.offlineProcess = offlineProcess;
	}

	public String getRefNumber() {
		return refNumber;
	}

	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}
}
