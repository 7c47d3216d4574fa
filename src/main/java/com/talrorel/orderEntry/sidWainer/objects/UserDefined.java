package com.talrorel.orderEntry.sidWainer.objects;

/**
 * A user-defined code and its description (such as a no-order reason). Every field starts as "".
 */
public class UserDefined {

	private String code = "";
	private String desc = "";

	public UserDefined() {
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

}
