/*
 * Holds one user's identity, permission flags and linked data: sales reps, company and driver
 * details, a warehouse and a list of reason codes. Every field is initialised at its declaration.
 * Strings start as "", booleans start false and linkedReps starts as an empty list, while
 * companyInfo, driverInfo, location and reasonCodeList start null. The permission flags are plain
 * booleans read through is-style getters. No method enforces a relation between them, so each
 * check depends on the code that reads the profile.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

public class UserProfile {
	
	private String company = "";
	private String userId = "";
	private String userType = "";
	private String name = "";
	private String email = "";
	/**
	 * Starts as an empty list so it can be iterated without a null check. The getter hands back
	 * this same instance, and setLinkedReps can replace it with any list, including null.
	 */
	private ArrayList<SalesRep> linkedReps = new ArrayList<SalesRep>();
	private boolean allowPriceOverride = false;
	private boolean displayGrossProfit = false;
	private boolean authorizedToArInq = false;
	private boolean allowDiscountOverride = false;
	/**
	 * Held as a String; no numeric parsing or range check happens in this class.
	 */
	private String priceMarkup = "";
	/**
	 * companyInfo and driverInfo stay null until set, so readers must check before dereferencing
	 * them.
	 */
	private CompanyInfo companyInfo = null;
	private String dftAccount = "";
	private boolean crtAccount = false;
	private DriverInfo driverInfo = null;
	private boolean allowReturns = false;
	/**
	 * The field is named location, but its accessors are getWarehouse and setWarehouse, so a
	 * search for the field name alone will not find its uses.
	 */
	private Warehouse location = null;
	private boolean hidePricing = false;
	/**
	 * A String rather than a boolean like the other display flags; its allowed values are not
	 * checked here.
	 */
	private String displayInventory = "";
	private boolean useCrm = false;
	/**
	 * Unlike linkedReps this starts null, so callers must check it before iterating.
	 */
	private ArrayList<UserDefined> reasonCodeList = null;
	private String primaryRep = "";
	
	public UserProfile() {
		super();
	} // Constructor

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public ArrayList<SalesRep> getLinkedReps() {
		return linkedReps;
	}

	public void setLinkedReps(ArrayList<SalesRep> linkedReps) {
		this.linkedReps = linkedReps;
	}
	
	public boolean isAllowPriceOverride() {
		return allowPriceOverride;
	}

	public void setAllowPriceOverride(boolean allowPriceOverride) {
		this.allowPriceOverride = allowPriceOverride;
	}

	public boolean isDisplayGrossProfit() {
		return displayGrossProfit;
	}

	public void setDisplayGrossProfit(boolean displayGrossProfit) {
		this.displayGrossProfit = displayGrossProfit;
	}

	public CompanyInfo getCompanyInfo() {
		return companyInfo;
	}

	public void setCompanyInfo(CompanyInfo companyInfo) {
		this.companyInfo = companyInfo;
	}

	public boolean isAuthorizedToArInq() {
		return authorizedToArInq;
	}

	public void setAuthorizedToArInq(boolean authorizedToArInq) {
		this.authorizedToArInq = authorizedToArInq;
	}

	public String getDftAccount() {
		return dftAccount;
	}

	public void setDftAccount(String dftAccount) {
		this.dftAccount = dftAccount;
	}

	public boolean isCrtAccount() {
		return crtAccount;
	}

	public void setCrtAccount(boolean crtAccount) {
		this.crtAccount = crtAccount;
	}

	public DriverInfo getDriverInfo() {
		return driverInfo;
	}

	public void setDriverInfo(DriverInfo driverInfo) {
		this.driverInfo = driverInfo;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public boolean isAllowDiscountOverride() {
		return allowDiscountOverride;
	}

	public void setAllowDiscountOverride(boolean allowDiscountOverride) {
		this.allowDiscountOverride = allowDiscountOverride;
	}

	public String getPriceMarkup() {
		return priceMarkup;
	}

	public void setPriceMarkup(String priceMarkup) {
		this.priceMarkup = priceMarkup;
	}

	public boolean isAllowReturns() {
		return allowReturns;
	}

	public void setAllowReturns(boolean allowReturns) {
		this.allowReturns = allowReturns;
	}

	public Warehouse getWarehouse() {
		return location;
	}

	public void setWarehouse(Warehouse location) {
		this.location = location;
	}

	public boolean isHidePricing() {
		return hidePricing;
	}

	public void setHidePricing(boolean hidePricing) {
		this.hidePricing = hidePricing;
	}

	public String getDisplayInventory() {
		return displayInventory;
	}

	public void setDisplayInventory(String displayInventory) {
		this.displayInventory = displayInventory;
	}

	public boolean isUseCrm() {
		return useCrm;
	}

	public void setUseCrm(boolean useCrm) {
		this.useCrm = useCrm;
	}

	public ArrayList<UserDefined> getReasonCodeList() {
		return reasonCodeList;
	}

	public void setReasonCodeList(ArrayList<UserDefined> reasonCodeList) {
		this.reasonCodeList = reasonCodeList;
	}

	public String getPrimaryRep() {
		return primaryRep;
	}

	public void setPrimaryRep(String primaryRep) {
		this.primaryRep = primaryRep;
	}

} // class
