package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One credit (return) reason, and whether a return for it goes back into inventory.
 */
public class CreditReason {

	private String company = "";
	private String code = "";
	private String desc = "";
	private boolean updateInventory = false;

	public String getCompany() {
		return company;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isUpdateInventory() {
		return updateInventory;
	}
}
