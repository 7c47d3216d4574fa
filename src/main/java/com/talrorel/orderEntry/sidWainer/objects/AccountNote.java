/*
 * Holds one account note as plain String fields that start as "". Setters store whatever they
 * receive, including null, and do not check the format of date or time.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One note on a customer account. date is yyyyMMdd and time HHmmss.
 */
public class AccountNote {

	/**
	 * rowId and notesId are separate identifiers, and nothing in this class ties one to the other.
	 */
	private String rowId = "";
	private String status = "";
	private String company = "";
	private String customer = "";
	private String comment = "";
	/**
	 * Date and time are kept as separate strings. To order notes by moment, compare date first and
	 * then time; as fixed-width digit strings, their lexical order matches time order.
	 */
	private String date = "";
	private String time = "";
	private String user = "";
	private String notesId = "";
	private String recordType = "";

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getNotesId() {
		return notesId;
	}

	public void setNotesId(String notesId) {
		this.notesId = notesId;
	}

	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}
}
