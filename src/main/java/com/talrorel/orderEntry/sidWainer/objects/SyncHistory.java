/*
 * Mutable record of one sync event, filled through setters and read back through getters; no
 * method checks or formats a value.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One line of the data sync history: who synced what table or file, when, and how it went. Every
 * field starts as "".
 */
public class SyncHistory {

	/**
	 * docId and userId default to "", so a record whose setters have not run reads as blank rather
	 * than null.
	 */
	private String docId = "";
	private String userId = "";
	private String status = "";
	private String transactionType = "";
	private String filename = "";
	/**
	 * timeStamp is plain text, so its format is whatever the caller stores, and ordering rows by
	 * it compares strings, not times.
	 */
	private String timeStamp = "";
	private String notes = "";

	public SyncHistory() {
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

}
