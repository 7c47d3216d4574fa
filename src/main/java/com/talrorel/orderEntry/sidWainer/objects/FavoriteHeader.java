/*
 * Mutable record of one favorites list header: setters store each argument unchecked, so null
 * replaces the "" start value, and getters return the stored value.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Header of one favorites list (order guide) built on the device for a customer ship-to. Every field
 * starts as "".
 */
public class FavoriteHeader {

	private String userId = "";
	/**
	 * uniqueId is the value each FavoriteDetail of this list carries, so changing it here leaves
	 * those details pointing at the old value unless they are changed as well.
	 */
	private String uniqueId = "";
	private String company = "";
	private String customer = "";
	private String shipto = "";
	private String listName = "";
	private String orderGuideNo = "";

	public FavoriteHeader() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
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

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public void setOrderGuideNo(String orderGuideNo) {
		this.orderGuideNo = orderGuideNo;
	}

}
