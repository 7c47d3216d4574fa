package com.talrorel.orderEntry.sidWainer.objects;

/**
 * One route and stop of an account, with its day route.
 */
public class RouteStop {

	private String route = "";
	private String stop = "";
	private String dayRoute = "";

	public String getRoute() {
		return route;
	}

	public String getStop() {
		return stop;
	}

	public String getDayRoute() {
		return dayRoute;
	}
}
