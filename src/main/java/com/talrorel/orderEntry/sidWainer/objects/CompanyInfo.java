package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Company name, address and settings from the login data. Strings start as "", priceByLoc as false,
 * and arInterface and arBuckets as empty settings objects, so they are never null unless the server
 * sends null for them.
 */
public class CompanyInfo {

	private String name = "";
	private String address1 = "";
	private String address2 = "";
	private String address3 = "";
	private String country = "";
	private String phone = "";
	private boolean priceByLoc = false;
	private CompanyARInterface arInterface = new CompanyARInterface();
	private CrossApps arBuckets = new CrossApps();

	public CompanyInfo() {
	}

	public String getName() {
		return name;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public String getCountry() {
		return country;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isPriceByLoc() {
		return priceByLoc;
	}

	public CompanyARInterface getArInterface() {
		return arInterface;
	}

	public CrossApps getArBuckets() {
		return arBuckets;
	}

}
