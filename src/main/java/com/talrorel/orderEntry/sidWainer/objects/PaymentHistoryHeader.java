package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

/**
 * One received check of a customer with the invoices it paid. A dummy header stands for
 * one detail line in a list and carries that line as the only entry of detaiList, which stays
 * null until set.
 */
public class PaymentHistoryHeader {

	private String company = "";
	private String customer = "";
	private String check = "";
	private String checkDate = "";
	private String checkAmount = "";
	private ArrayList<PaymentHistoryDetail> detaiList = null;
	private boolean dummyHeader = false;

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

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String getCheckDate() {
		return checkDate;
	}

	public void setCheckDate(String checkDate) {
		this.checkDate = checkDate;
	}

	public String getCheckAmount() {
		return checkAmount;
	}

	public void setCheckAmount(String checkAmount) {
		this.checkAmount = checkAmount;
	}

	public ArrayList<PaymentHistoryDetail> getDetaiList() {
		return detaiList;
	}

	public void setDetaiList(ArrayList<PaymentHistoryDetail> detaiList) {
		this.detaiList = detaiList;
	}

	public boolean isDummyHeader() {
		return dummyHeader;
	}

	public void setDummyHeader(boolean dummyHeader) {
		this.dummyHeader = dummyHeader;
	}
}
