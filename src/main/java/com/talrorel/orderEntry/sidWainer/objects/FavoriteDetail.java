/*
 * Mutable record of one favorite item, filled through its setters and read through its getters; no
 * setter checks its argument, so a null replaces the "" start value.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One item of a favorites list, tied to its header by uniqueId. Every field starts as "".
 */
public class FavoriteDetail {

	private String userId = "";
	/**
	 * Changing uniqueId moves the item to whichever header holds the new value; the class itself
	 * does not check that such a header exists.
	 */
	private String uniqueId = "";
	private String company = "";
	private String customer = "";
	private String shipto = "";
	/**
	 * itemNumber, desc1 and desc2 are stored independently, so changing itemNumber leaves the
	 * descriptions as they were unless they are set too.
	 */
	private String itemNumber = "";
	private String desc1 = "";
	private String desc2 = "";
	private String orderGuideNo = "";
	private String productDocId = "";

	public FavoriteDetail() {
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

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getDesc1() {
		return desc1;
	}

	public void setDesc1(String desc1) {
		this.desc1 = desc1;
	}

	public String getDesc2() {
		return desc2;
	}

	public void setDesc2(String desc2) {
		this.desc2 = desc2;
	}

	public String getOrderGuideNo() {
		return orderGuideNo;
	}

	public void setOrderGuideNo(String orderGuideNo) {
		this.orderGuideNo = orderGuideNo;
	}

	public String getProductDocId() {
		return productDocId;
	}

	public void setProductDocId(String productDocId) {
		this.productDocId = productDocId;
	}

}
