/*
 * Read-only record of one stop: the class has only getters, so callers cannot change a field, and
 * each field reads "" until it is filled.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One delivery stop of a driver's route. delvDate is a yyyyMMdd string.
 */
public class DriverRoute {

	private String company = "";
	private String driver = "";
	private String route = "";
	private String routeDesc = "";
	/**
	 * stop is a String, so stops compare as text rather than as numbers: "10" sorts before "9".
	 */
	private String stop = "";
	private String delvDate = "";
	private String customer = "";
	private String shipto = "";

	public String getCompany() {
		return company;
	}

	public String getDriver() {
		return driver;
	}

	public String getRoute() {
		return route;
	}

	public String getRouteDesc() {
		return routeDesc;
	}

	public String getStop() {
		return stop;
	}

	public String getDelvDate() {
		return delvDate;
	}

	public String getCustomer() {
		return customer;
	}

	public String getShipto() {
		return shipto;
	}
}
