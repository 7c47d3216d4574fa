/*
 * One state's code and description with its company; code and description can change through
 * setters, while company has only a getter and keeps its "" default.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One state: its code and description.
 */
public class State {

	private String company = "";
	private String code = "";
	private String desc = "";

	public String getCompany() {
		return company;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
