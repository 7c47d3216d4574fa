package com.talrorel.orderEntry.sidWainer.objects;

/**
 * A product department (division) of the company. Every field starts as "".
 */
public class Department {

	private String company = "";
	private String id = "";
	private String name = "";
	private String divText = "";

	public Department() {
	}

	public String getCompany() {
		return company;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDivText() {
		return divText;
	}

}
