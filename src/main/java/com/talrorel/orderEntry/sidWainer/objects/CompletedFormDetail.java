/*
 * Holds one question row of a completed form: the keys company, formID, revision, cartId and
 * userId; section and question IDs with ordering numbers; the description; the question type; and
 * the answer.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class CompletedFormDetail {

	private String company = "";  
	private String formID = "";      
	/**
	 * The int fields revision, sectionID, questionID, sectionSeq and displaySeqence default to 0,
	 * so an unset value cannot be told apart from a real zero.
	 */
	private int revision = 0;   
	private String cartId = "";
	private String userId = "";       
	private int sectionID = 0;       
	private int questionID = 0;       
	private String sectionDesc = "";        
	/**
	 * sectionSeq and displaySeqence only carry ordering values; this class does no sorting itself.
	 */
	private int sectionSeq = 0; 		
	private String description = "";
	private int displaySeqence = 0;     
	/**
	 * The answer is always stored as a String whatever questionType holds, and this class does no
	 * parsing or checking by type.
	 */
	private String answer = "";
	private String questionType = "";
	
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getFormID() {
		return formID;
	}
	public void setFormID(String formID) {
		this.formID = formID;
	}
	public int getRevision() {
		return revision;
	}
	public void setRevision(int revision) {
		this.revision = revision;
	}
	public String getCartId() {
		return cartId;
	}
	public void setCartId(String cartId) {
		this.cartId = cartId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public int getSectionID() {
		return sectionID;
	}
	public void setSectionID(int sectionID) {
		this.sectionID = sectionID;
	}
	public int getQuestionID() {
		return questionID;
	}
	public void setQuestionID(int questionID) {
		this.questionID = questionID;
	}
	public String getSectionDesc() {
		return sectionDesc;
	}
	public void setSectionDesc(String sectionDesc) {
		this.sectionDesc = sectionDesc;
	}
	public int getSectionSeq() {
		return sectionSeq;
	}
	public void setSectionSeq(int sectionSeq) {
		this.sectionSeq = sectionSeq;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * The accessor keeps the field's spelling, getDisplaySeqence, so callers and any name-based
	 * mapping must use that exact name.
	 */
	public int getDisplaySeqence() {
		return displaySeqence;
	}
	public void setDisplaySeqence(int displaySeqence) {
		this.displaySeqence = displaySeqence;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getQuestionType() {
		return questionType;
	}
	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}
		
}
