/*
 * Read-only description of one form: the class has only getters, so revision reads 0 and both
 * flags read false until the fields are filled.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One form (survey) of a company and its revision.
 */
public class FormHeader {

	private String company = "";
	private String formID = "";
	/**
	 * revision is an int, so revisions compare numerically and 10 ranks above 9.
	 */
	private int revision = 0;
	private String description = "";
	private boolean linkToAccount = false;
	private boolean signRequired = false;
	private String email = "";

	public String getCompany() {
		return company;
	}

	public String getFormID() {
		return formID;
	}

	public int getRevision() {
		return revision;
	}

	public String getDescription() {
		return description;
	}

	public boolean isLinkToAccount() {
		return linkToAccount;
	}

	public boolean isSignRequired() {
		return signRequired;
	}

	public String getEmail() {
		return email;
	}
}
