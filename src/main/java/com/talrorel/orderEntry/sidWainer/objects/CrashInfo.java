package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

/**
 * One crash of the app: app name and version, the time, the exception text and its stack. Strings
 * start as ""; callStackSymbols is null until set.
 */
public class CrashInfo {

	private String rowId = "";
	private String appName = "";
	private String appVersion = "";
	private String crashTime = "";
	private String exception = "";
	private ArrayList<String> callStackSymbols;

	public CrashInfo() {
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getCrashTime() {
		return crashTime;
	}

	public void setCrashTime(String crashTime) {
		this.crashTime = crashTime;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public ArrayList<String> getCallStackSymbols() {
		return callStackSymbols;
	}

	public void setCallStackSymbols(ArrayList<String> callStackSymbols) {
		this.callStackSymbols = callStackSymbols;
	}

}
