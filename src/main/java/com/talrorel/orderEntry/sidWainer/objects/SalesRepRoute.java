package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One route of a sales rep for a date range (yyyyMMdd), with its truck and return locations.
 */
public class SalesRepRoute {

	private String company = "";
	private String route = "";
	private String fromDate = "";
	private String toDate = "";
	private String truckLocation = "";
	private String returnLocation = "";
	private String returnLocationName = "";

	public String getCompany() {
		return company;
	}

	public String getRoute() {
		return route;
	}

	public String getFromDate() {
		return fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public String getTruckLocation() {
		return truckLocation;
	}

	public String getReturnLocation() {
		return returnLocation;
	}

	public String getReturnLocationName() {
		return returnLocationName;
	}
}
