/*
 * Holds one contact person as String fields that start as "", plus two lists that stay null until
 * set. Getters return the stored objects themselves, so changing a returned list changes this
 * contact. No field is checked for format, including phone, fax and email.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

/**
 * One contact person of an account. The address and application lists stay null until set.
 */
public class Contact {

	private String company = "";
	private String access = "";
	/**
	 * ContactAddress carries company, access and contactSeq fields too. Nothing here keeps them
	 * matching when either side changes.
	 */
	private String contactSeq = "";
	private String firstName = "";
	private String middleName = "";
	private String lastName = "";
	private String phone = "";
	private String fax = "";
	private String email = "";
	/**
	 * The contact has a single addressType, while each entry of addressList carries its own. The
	 * two are not compared or synced.
	 */
	private String addressType = "";
	private String jobTitle = "";
	private String department = "";
	private String contactMethod = "";
	/**
	 * Null until set, so callers must test for null before iterating, and the same applies to
	 * applicationList.
	 */
	private ArrayList<ContactAddress> addressList = null;
	private ArrayList<ContactApplication> applicationList = null;

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getContactSeq() {
		return contactSeq;
	}

	public void setContactSeq(String contactSeq) {
		this.contactSeq = contactSeq;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String addressType) {
		this.addressType = addressType;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getContactMethod() {
		return contactMethod;
	}

	public void setContactMethod(String contactMethod) {
		this.contactMethod = contactMethod;
	}

	public ArrayList<ContactAddress> getAddressList() {
		return addressList;
	}

	/**
	 * Stores the given list reference without copying. Passing null returns the contact to its
	 * unset state.
	 */
	public void setAddressList(ArrayList<ContactAddress> addressList) {
		this.addressList = addressList;
	}

	public ArrayList<ContactApplication> getApplicationList() {
		return applicationList;
	}

	public void setApplicationList(ArrayList<ContactApplication> applicationList) {
		this.applicationList = applicationList;
	}
}
