/*
 * Collects the two address sets of one ship-to through setters alone: eight s-prefixed fields for
 * the account's stored address and eight override fields typed for the order, with no getters and
 * no logic that picks one set over the other.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Ship-to address of an account as it is sent with a cart price request: the account's own ship-to
 * (s-prefixed fields) and the override address typed for the order. Every field starts as "".
 */
public class ShipToAddress {

	/**
	 * The stored address is blank by default, so a caller that sets only some lines leaves the
	 * rest as "" rather than null.
	 */
	private String sname = "";
	private String saddress1 = "";
	private String saddress2 = "";
	private String saddress3 = "";
	private String scity = "";
	private String sstate = "";
	private String szip = "";
	private String scountry = "";
	/**
	 * The override set mirrors the stored set field for field; leaving it unset keeps every
	 * override value "", and nothing here decides which set is used.
	 */
	private String overrideName = "";
	private String overrideAddr1 = "";
	private String overrideAddr2 = "";
	private String overrideAddr3 = "";
	private String overrideCity = "";
	private String overrideState = "";
	private String overrideZipcode = "";
	private String overrideCountry = "";

	/**
	 * Only a no-argument constructor exists, so fields are filled one setter at a time, in any
	 * order.
	 */
	public ShipToAddress() {
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public void setSaddress1(String saddress1) {
		this.saddress1 = saddress1;
	}

	public void setSaddress2(String saddress2) {
		this.saddress2 = saddress2;
	}

	public void setSaddress3(String saddress3) {
		this.saddress3 = saddress3;
	}

	public void setScity(String scity) {
		this.scity = scity;
	}

	public void setSstate(String sstate) {
		this.sstate = sstate;
	}

	public void setSzip(String szip) {
		this.szip = szip;
	}

	public void setScountry(String scountry) {
		this.scountry = scountry;
	}

	public void setOverrideName(String overrideName) {
		this.overrideName = overrideName;
	}

	public void setOverrideAddr1(String overrideAddr1) {
		this.overrideAddr1 = overrideAddr1;
	}

	public void setOverrideAddr2(String overrideAddr2) {
		this.overrideAddr2 = overrideAddr2;
	}

	public void setOverrideAddr3(String overrideAddr3) {
		this.overrideAddr3 = overrideAddr3;
	}

	public void setOverrideCity(String overrideCity) {
		this.overrideCity = overrideCity;
	}

	public void setOverrideState(String overrideState) {
		this.overrideState = overrideState;
	}

	public void setOverrideZipcode(String overrideZipcode) {
		this.overrideZipcode = overrideZipcode;
	}

	public void setOverrideCountry(String overrideCountry) {
		this.overrideCountry = overrideCountry;
	}

}
