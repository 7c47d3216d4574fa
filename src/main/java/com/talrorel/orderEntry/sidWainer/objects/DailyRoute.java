package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One day of the route calendar. routeDate is a yyyyMMdd string.
 */
public class DailyRoute {

	private String company = "";
	private String routeDate = "";
	private String dayOfWeek = "";
	private String day = "";
	private String dayRoute = "";

	public String getCompany() {
		return company;
	}

	public String getRouteDate() {
		return routeDate;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public String getDay() {
		return day;
	}

	public String getDayRoute() {
		return dayRoute;
	}
}
