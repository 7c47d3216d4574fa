package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One code of a CRM list (address type, application, department or job title).
 */
public class CRMType {

	private String company = "";
	private String crmId = "";
	private String name = "";

	public String getCompany() {
		return company;
	}

	public String getCrmId() {
		return crmId;
	}

	public String getName() {
		return name;
	}
}
