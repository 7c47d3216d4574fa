/*
 * Keeps the app's login profile, user options, sync bookkeeping, printer choices and GPS details
 * in one private SharedPreferences file, and exposes each as a typed getter and setter. Most
 * getters reread their key on every call and copy the result into a matching field, so a field
 * holds only the last value seen and stored data always wins over what is in memory. Most setters
 * update the field and commit that key at once. Three flags come from string resources in the
 * constructor and are never written to the file. After login, setUserInfo is the bulk entry point:
 * it records the profile, compares the user with the stored previous user and stores nested
 * objects as Gson JSON.
 */
package com.talrorel.orderEntry.sidWainer.util;

import java.util.Iterator;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.talrorel.orderEntry.sidWainer.R;
import com.talrorel.orderEntry.sidWainer.objects.CompanyInfo;
import com.talrorel.orderEntry.sidWainer.objects.DriverInfo;
import com.talrorel.orderEntry.sidWainer.objects.Preference;
import com.talrorel.orderEntry.sidWainer.objects.SalesRep;
import com.talrorel.orderEntry.sidWainer.objects.UserProfile;
import com.talrorel.orderEntry.sidWainer.objects.Warehouse;

/**
 * Every instance opens the same named file, so a committed write from one instance is seen by the
 * next read in another. The flags taken from resources, and the in-memory shopping cart flag,
 * belong to each instance alone.
 */
public class MyPreferences {
	/**
	 * Key that getRegId reads. It is public so that the same key name can be used outside this
	 * class.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";

	/**
	 * Cache fields: the getters overwrite these from storage on every call, so the initial values
	 * below matter only until the first read. Where an initializer differs from the getter's
	 * fallback, callers see the getter's fallback for a key that was never written.
	 */
	private String serviceUrl = "";
	private String sessionId = "";
	private String userId = "";
	private String password = "";
	private String userType = "";
	private String name = "";
	private String email = "";
	private String primaryRep = "";
	private String previousUserId = "";
	private String priceMarkup = "";
	
	/**
	 * Initialised to "Item", yet getScanProduct falls back to "Both" when the key was never
	 * written.
	 */
	private String scanProduct = "Item";
	/**
	 * Each sync date getter falls back to "NEVER", except getAccountNoteSyncDate, which falls back
	 * to "0".
	 */
	private String masterSyncDate = "";
	private String productSyncDate = "";
	private String priceSyncDate = "";
	private String inventorySyncDate = "";
	private String openARSyncDate = "";
	private String routeSyncDate = "";
	private String accountNoteSyncDate = "";
	private String customerFileSyncDate = "";
	private String salesHistorySyncDate = "";
	private String truckCode = "";
	/**
	 * Server dates are kept as strings. Each getter falls back to "0" when nothing is stored, and
	 * any parsing is left to callers.
	 */
	private String inventoryServerDate = "0";
	private String priceListServerDate = "0";
	private String productServerDate = "0";
	private String accountServerDate = "0";
	private String salesDetailServerDate = "0";
	private String custPriceServerDate = "0";
	private String company = "";
	private String customerId = "";
	private String shiptoId = "";
	private String department = "";
	private String accountDocid = "";
	private String lastAppVersionCheck = "";
	private String taxAmount = "";
	private String quickOrderTimeStamp = "";
	private String salesReps = "";
	private String regId = "";
	private String defaultAccount = "";
	private String printerMacAddress = "";
	private String printerPortName = "";
	private String posPrinterMacAddress = "";
	private String posPrinterPortName = "";
	private String mobilePrinterMacAddress = "";
	private String mobilePrinterPortName = "";
	private String mobilePrinterModelName = "";
	/**
	 * Initialised to "0", but getRouteDate falls back to "" for a key that was never written.
	 */
	private String routeDate = "0";
	private String todayDate = "";
	/**
	 * These three initial display and print sequences match the fallbacks in their getters. Only
	 * setUserSetting writes the first two keys and the last one.
	 */
	private String shoppingCartProductDisplaySeq = "Group by Category";
	private String orderReceiptPrintSeq = "First to Last";
	private String shopFromPriorHistoryDisplaySeq = "Group by Category";
	private String truck = "";
	private String truckName = "";
	private String screenSize = "";
	private String displayInventory = "";
	private String displayInventoryOriginal = "";
	private String dataSyncWarningTimeStamp = "";
	private String dataSyncWarningTimeStamp2 = "";
	private String noOrderReason = "";
	private String route = "";
	private String truckLocation = "";
	/**
	 * Starts at 0 here, but getDaysKeepHistory falls back to 15 until setUserSetting stores a
	 * value.
	 */
	private int daysKeepHistory = 0;
	private String gpsLogTimeInterval = "";
	/**
	 * Stored as a long under "LastUTCTime". The 0 fallback stands for no recorded fix.
	 */
	private long lastGPSRecordUTCTime = 0;
	/**
	 * Stored as Gson JSON under "GPSlocation" and not as a platform parcel.
	 */
	private Location lastGPSLocation;
	/**
	 * These three object caches stay null until a setter or getter fills them. The getters replace
	 * them with a freshly deserialised object on each call.
	 */
	private DriverInfo driverInfo = null;
	private CompanyInfo companyInfo = null;
	private Warehouse warehouse = null;
	private String formDesc = "";
	private String formId = "";
	private int revisionId = 0;

	/**
	 * The permission flags in this block are written from the user profile at login by setUserInfo
	 * and read back from storage by their getters.
	 */
	private boolean allowPriceOverride = false;
	private boolean displayGrossProfit = false;
	private boolean authorizedToArInq = false;
	private boolean allowDiscountOverride = false;
	private boolean allowReturn = false;
	private boolean useCrm = false;
	/**
	 * Initialised to true, but isGroupItems falls back to false for a key that was never written.
	 */
	private boolean groupItems = true;
	private boolean drillCategory = false;
	private boolean loggedOut = false;
	private boolean userPriceOverride = false;
	private boolean userDisplayGP = false;
	private boolean askSignature = false;
	private boolean askCRSignature = false;
	private boolean scanAutoUpdate = true;
	private boolean autoPrintReceipt = false;
	private boolean addToShoppingCart = false;
	private boolean registrationIdChange = false;
	private boolean returnMode = false;
	/**
	 * Set only in the constructor, from a string resource. It makes isAddToShoppingCart return
	 * true whatever else is set.
	 */
	private boolean allowMultipleUom = false;
	private boolean useItemNumber = false;
	private boolean createAccount = false;
	/**
	 * The success flags start true here, but most of their getters fall back to false. The
	 * exception is isProductSyncSuccess, which falls back to true.
	 */
	private boolean priceSyncSuccess = true;
	private boolean masterSyncSuccess = true;
	private boolean formsSyncSuccuess = true;
	private boolean productSyncSuccess = true;
	private boolean inventorySyncSuccess = true;
	private boolean openARSyncSuccess = true;
	private boolean customerFileSyncSuccess = true;
	private boolean phoneDevice = false;
	private boolean allowKDCScanner = false;
	private boolean shoppingListSyncSuccess = true;
	private boolean hidePricing = false;
	private boolean doneSyncInventoryList = true;
	private boolean doneSyncProductList = true;
	private boolean doneSyncListPrice = true;
	private boolean doneSyncCustPrice = true;
	/**
	 * Comes only from a string resource and is never persisted, so changing it needs a different
	 * resource value.
	 */
	private boolean debugMode = false;
	/**
	 * Persisted under the key "requireSignature", whose spelling differs from this field's name.
	 */
	private boolean requireSignautre = true;
	private boolean createAccountDone = false;

	/**
	 * Backing store for every getter and setter. It is opened once in the constructor and never
	 * replaced.
	 */
	private SharedPreferences mySharedPreferences;

	/**
	 * Opens the private preference file "S2kSharedPrefs" and reads three resource strings. Each
	 * flag is true only when its trimmed text equals "True" ignoring case, so " true " gives true
	 * while "yes" or "1" give false. These flags are not written to the file and stay fixed for
	 * the life of the instance, except that setAddToShoppingCart can change one in memory.
	 */
	public MyPreferences(Context context) {
		mySharedPreferences = context.getSharedPreferences(
				"S2kSharedPrefs", Context.MODE_PRIVATE);
		this.allowMultipleUom = context.getResources().getString(
				R.string.MultipleUOM).trim().equalsIgnoreCase("True");
		this.addToShoppingCart = context.getResources().getString(
				R.string.AddToCart).trim().equalsIgnoreCase("True");
		this.debugMode = context.getResources().getString(
				R.string.debugMode).trim().equalsIgnoreCase("True");		
	}


	/**
	 * Falls back to a built-in host and path when no service URL has been stored, so it never
	 * returns an empty string for a missing key.
	 */
	public String getServiceUrl() {
		serviceUrl = mySharedPreferences.getString("serviceUrl", "10.0.2.2:8080/S2kMobile");
		return serviceUrl;
	}

	/**
	 * Like the other setters, this one updates the field and then commits a single key. commit
	 * writes synchronously before returning, and its boolean result is not checked here.
	 */
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("serviceUrl", serviceUrl);
		editor.commit();
	}
	
	/**
	 * Returns "" when no session has been stored. Only setSessionId writes this key.
	 */
	public String getSessionId() {
		sessionId = mySharedPreferences.getString("sessionId", "");
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("sessionId", sessionId);
		editor.commit();
	}
	
	/**
	 * In this class, only setUserInfo writes this key, from the profile's default account.
	 */
	public String getDefaultAccount() {
		defaultAccount = mySharedPreferences.getString("defaultAccount", "");
		return defaultAccount;
	}
	
	/**
	 * Written only by setUserInfo from the profile. It falls back to false before the first login.
	 */
	public boolean isCreateAccount() {
		createAccount = mySharedPreferences.getBoolean("createAccount", false);
		return createAccount;
	}
	
		
	/**
	 * Set all user info details.
	 * Returns true when a different user than the previous one is logged in.
	 */
	public boolean setUserInfo(UserProfile userProfile){
		// The profile is copied into fields first because the editor writes further down read
		// these fields rather than the profile.
		this.company = userProfile.getCompany();
		this.userId = userProfile.getUserId();
		this.userType = userProfile.getUserType();
		this.email = userProfile.getEmail();
		this.name = userProfile.getName();
		this.allowPriceOverride = userProfile.isAllowPriceOverride();
		this.displayGrossProfit = userProfile.isDisplayGrossProfit();
		this.authorizedToArInq = userProfile.isAuthorizedToArInq();
		this.defaultAccount = userProfile.getDftAccount();
		this.createAccount = userProfile.isCrtAccount();
		this.allowDiscountOverride = userProfile.isAllowDiscountOverride();
		this.priceMarkup = userProfile.getPriceMarkup();
		this.allowReturn = userProfile.isAllowReturns();
		this.hidePricing = userProfile.isHidePricing();
		this.displayInventory = userProfile.getDisplayInventory();
		// Both fields take the same profile value. The original keeps what login delivered, while
		// setDisplayInventory later changes only the working copy.
		this.displayInventoryOriginal = userProfile.getDisplayInventory();
		this.useCrm = userProfile.isUseCrm();
		this.primaryRep = userProfile.getPrimaryRep();
		
		boolean differentUser = false;
		if (getPreviousUserId().trim().equals("") || getPreviousUserId().trim().equals(userId.trim()))
			differentUser = false;
		else
			differentUser = true;
		// After this line the stored previous id names the user now logging in, so the next login
		// compares against this one.
		this.previousUserId = this.userId;
		
		// One editor collects all writes from here on. Each later commit flushes everything queued
		// on it so far.
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("company", company);
		editor.putString("userId", userId);
		editor.putString("previousUserId", previousUserId);
		editor.putString("userType", userType);
		editor.putString("email", email);
		editor.putString("name", name);
		editor.putBoolean("allowPriceOverride", allowPriceOverride);
		editor.putBoolean("displayGrossProfit", displayGrossProfit);
		editor.putBoolean("authorizedToArInq", authorizedToArInq);
		// These two user-level toggles are reset from the profile's permissions at every login,
		// overwriting whatever setUserSetting stored earlier. A later setUserSetting call
		// overwrites them again, so the order of the two calls decides the result.
		editor.putBoolean("userPriceOverride", allowPriceOverride);
		editor.putBoolean("userDisplayGP", displayGrossProfit);
		editor.putString("defaultAccount", defaultAccount);
		editor.putBoolean("createAccount", createAccount);
		editor.putBoolean("allowDiscountOverride", allowDiscountOverride);
		editor.putString("priceMarkup", priceMarkup);
		editor.putBoolean("allowReturn", allowReturn);
		editor.putBoolean("hidePricing", hidePricing);
		editor.putString("displayInventory", displayInventory);
		editor.putString("displayInventoryOriginal", displayInventoryOriginal);
		editor.putBoolean("useCrm", useCrm);
		editor.putString("primaryRep", primaryRep);
		
		// Join the linked reps' numbers with " OR ".
		this.salesReps = "";
		for (Iterator<SalesRep> i = userProfile.getLinkedReps().iterator(); i.hasNext();) { 
			SalesRep salesRep = i.next();
			if (salesReps.trim().equals(""))
				salesReps += String.format("%05d", salesRep.getSalesrep());
			else
				salesReps += " OR " + String.format("%05d", salesRep.getSalesrep());
		}		
		editor.putString("salesReps", salesReps);
		
		// The object is stored as JSON. getCompanyInfo deserialises it again on each call, so
		// later reads return new objects and not this reference.
		this.companyInfo = userProfile.getCompanyInfo();
		Gson gson = new Gson();
		editor.putString("companyInfo", gson.toJson(userProfile.getCompanyInfo()));
		editor.commit();
		
		this.warehouse = userProfile.getWarehouse();
		editor.putString("warehouse", gson.toJson(userProfile.getWarehouse()));
		editor.commit();
		
		// The reason code list is stored as JSON text. getNoOrderReason hands back that raw text,
		// and callers must parse it.
		this.noOrderReason = gson.toJson(userProfile.getReasonCodeList());
		editor.putString("noOrderReason", noOrderReason);
		editor.commit();
				
		// Driver info is written only when the profile carries one. Otherwise the stored driver
		// info from an earlier login stays in place.
		if (userProfile.getDriverInfo() != null) {			
			// checkDriverInfo reads the stored driver info before the next line overwrites it, so
			// it compares the old invoice counter with the new one.
			this.driverInfo = checkDriverInfo(userProfile.getDriverInfo(), differentUser);
			editor.putString("driverInfo", gson.toJson(driverInfo));
		}
		
		editor.commit();
		
		return differentUser;
	}
	
	/**
	 * The stored flag is read, but the field and the result are both set to false whatever the key
	 * holds.
	 */
	public boolean isUseCrm() {
		useCrm = mySharedPreferences.getBoolean("useCrm", false);
		useCrm = false;
		return false;
	}
	
	
	/**
	 * Written at login from the profile. It falls back to false before the first login.
	 */
	public boolean isHidePricing() {
		hidePricing = mySharedPreferences.getBoolean("hidePricing", false);
		return hidePricing;
	}

	
	/**
	 * A missing key, an empty value or a whitespace-only value all give "A". For example, a stored
	 * "  " returns "A", while a stored "N" returns "N".
	 */
	public String getDisplayInventory() {
		displayInventory = mySharedPreferences.getString("displayInventory", "A");
		if (displayInventory.trim().equalsIgnoreCase(""))
			displayInventory = "A";
		return displayInventory;
	}

	/**
	 * Changes only the working value. displayInventoryOriginal keeps the value from login until
	 * the next setUserInfo call.
	 */
	public void setDisplayInventory(String displayInventory) {
		this.displayInventory = displayInventory;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("displayInventory", displayInventory);
		editor.commit();
	}

	/**
	 * Uses the same blank-to-"A" rule as getDisplayInventory, applied to the copy taken at login.
	 */
	public String getDisplayInventoryOriginal() {
		displayInventoryOriginal = mySharedPreferences.getString("displayInventoryOriginal", "A");
		if (displayInventoryOriginal.trim().equalsIgnoreCase(""))
			displayInventoryOriginal = "A";
		return displayInventoryOriginal;
	}
	
	public boolean isAllowDiscountOverride() {
		allowDiscountOverride = mySharedPreferences.getBoolean("allowDiscountOverride", false);
		return allowDiscountOverride;
	}

	
	/**
	 * Returned as text with "0" as the fallback. Any numeric parsing is up to the caller.
	 */
	public String getPriceMarkup() {	
		priceMarkup = mySharedPreferences.getString("priceMarkup", "0");
		return priceMarkup;
	}
	
	
	/**
	 * Keeps the higher last-used invoice number when the same user logs in again. For example,
	 * stored 1050 against an incoming 1040 for the same user sets the incoming object to 1050,
	 * while a different user keeps 1040. The passed object is changed in place and returned. With
	 * nothing stored, the "{}" fallback still yields an object, so the comparison runs against
	 * whatever number that object reports.
	 */
	private DriverInfo checkDriverInfo(DriverInfo driverInfo, boolean differentUser){
		int newLastUsedInv = driverInfo.getLastUsedInv();
		int lastUsedInv = getDriverInfo().getLastUsedInv();
		
		if (lastUsedInv > newLastUsedInv && !differentUser)
			driverInfo.setLastUsedInv(lastUsedInv);
		
		return driverInfo;
	}
	
	/**
	 * Builds a new object from the stored JSON on every call. A key that was never written falls
	 * back to "{}", which Gson turns into an object with default fields rather than null.
	 */
	public CompanyInfo getCompanyInfo() {
		Gson gson = new Gson();
		this.companyInfo = gson.fromJson(mySharedPreferences.getString("companyInfo", "{}"), CompanyInfo.class);
		return companyInfo;
	}
	
	/**
	 * Uses the same deserialise-on-each-call pattern as getCompanyInfo, with "{}" as the fallback.
	 */
	public Warehouse getWarehouse() {
		Gson gson = new Gson();
		this.warehouse = gson.fromJson(mySharedPreferences.getString("warehouse", "{}"), Warehouse.class);
		return warehouse;
	}
	
	/**
	 * Written only by setUserInfo. It returns "" before any login.
	 */
	public String getUserId() {
		userId = mySharedPreferences.getString("userId", "");
		return userId;
	}

	public String getUserType() {
		userType = mySharedPreferences.getString("userType", "");
		return userType;
	}

	public String getName() {
		name = mySharedPreferences.getString("name", "");
		return name;
	}
	
	public String getEmail() {
		email = mySharedPreferences.getString("email", "");
		return email;
	}
	
	
	public String getPrimaryRep() {
		primaryRep = mySharedPreferences.getString("primaryRep", "");
		return primaryRep;
	}
	
	/**
	 * Reads the same key that setUserInfo compares against and then overwrites.
	 */
	public String getPreviousUserId() {
		previousUserId = mySharedPreferences.getString("previousUserId", "");
		return previousUserId;
	}
	

	/**
	 * "NEVER" marks a master sync that has never completed. The other sync date getters use the
	 * same marker, except the account note date.
	 */
	public String getMasterSyncDate() {
		masterSyncDate = mySharedPreferences
				.getString("masterSyncDate", "NEVER");
		return masterSyncDate;
	}

	public boolean isAllowPriceOverride() {
		allowPriceOverride = mySharedPreferences.getBoolean(
				"allowPriceOverride", false);
		return allowPriceOverride;
	}

	public boolean isDisplayGrossProfit() {
		displayGrossProfit = mySharedPreferences.getBoolean(
				"displayGrossProfit", false);
		return displayGrossProfit;
	}

	/**
	 * Stores whatever text the caller passes. No date format is enforced here.
	 */
	public void setMasterSyncDate(String masterSyncDate) {
		this.masterSyncDate = masterSyncDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("masterSyncDate", masterSyncDate);
		editor.commit();
	}

	public String getProductSyncDate() {
		productSyncDate = mySharedPreferences.getString("productSyncDate",
				"NEVER");
		return productSyncDate;
	}

	public void setProductSyncDate(String productSyncDate) {
		this.productSyncDate = productSyncDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("productSyncDate", productSyncDate);
		editor.commit();
	}

	public String getOpenARSyncDate() {
		openARSyncDate = mySharedPreferences
				.getString("openARSyncDate", "NEVER");
		return openARSyncDate;
	}

	public void setOpenARSyncDate(String openARSyncDate) {
		this.openARSyncDate = openARSyncDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("openARSyncDate", openARSyncDate);
		editor.commit();
	}

	public String getPriceSyncDate() {
		priceSyncDate = mySharedPreferences.getString("priceSyncDate", "NEVER");
		return priceSyncDate;
	}

	public void setPriceSyncDate(String priceSyncDate) {
		this.priceSyncDate = priceSyncDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("priceSyncDate", priceSyncDate);
		editor.commit();
	}

	public String getInventorySyncDate() {
		inventorySyncDate = mySharedPreferences.getString("inventorySyncDate",
				"NEVER");
		return inventorySyncDate;
	}

	public void setInventorySyncDate(String inventorySyncDate) {
		this.inventorySyncDate = inventorySyncDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("inventorySyncDate", inventorySyncDate);
		editor.commit();
	}

	public String getSalesHistorySyncDate() {
		salesHistorySyncDate = mySharedPreferences.getString("salesHistorySyncDate",
				"NEVER");
		return salesHistorySyncDate;
	}

	public void setSalesHistorySyncDate(String salesHistorySyncDate) {
		this.salesHistorySyncDate = salesHistorySyncDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("salesHistorySyncDate", salesHistorySyncDate);
		editor.commit();
	}

	/**
	 * Two methods write this key: setUserInfo at login and setAccount when an account is chosen.
	 * The most recent of the two wins.
	 */
	public String getCompany() {
		company = mySharedPreferences.getString("company", "");
		return company;
	}

	public String getCustomerId() {
		customerId = mySharedPreferences.getString("customerId", "");
		return customerId;
	}

	public String getShiptoId() {
		shiptoId = mySharedPreferences.getString("shiptoId", "");
		return shiptoId;
	}

	/**
	 * Falls back to "0" rather than "", unlike the customer and ship-to ids stored alongside it.
	 */
	public String getAccountDocid() {
		accountDocid = mySharedPreferences.getString("accountDocid", "0");
		return accountDocid;
	}

	/**
	 * All four account keys go into one commit, so a reader never sees a new customer paired with
	 * an old ship-to. The company written at login is replaced by the one passed here.
	 */
	public void setAccount(String company, String customerId, String shiptoId, String accountDocid) {
		this.company = company;
		this.customerId = customerId;
		this.shiptoId = shiptoId;
		this.accountDocid = accountDocid;
		
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("company", company);
		editor.putString("customerId", customerId);
		editor.putString("shiptoId", shiptoId);
		editor.putString("accountDocid", accountDocid);
		editor.commit();
	}

	/**
	 * Stored apart from setAccount, so choosing a new account leaves the previous department in
	 * place until this setter is called.
	 */
	public String getDepartment() {
		department = mySharedPreferences.getString("department", "");
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("department", department);
		editor.commit();
	}

	/**
	 * Written both by setUserInfo, from the profile's price override permission, and by
	 * setUserSetting. This getter returns whichever wrote last.
	 */
	public boolean isUserPriceOverride() {
		userPriceOverride = mySharedPreferences.getBoolean(
				"userPriceOverride", false);
		return userPriceOverride;
	}

	public boolean isUserDisplayGP() {
		userDisplayGP = mySharedPreferences.getBoolean("userDisplayGP", false);
		return userDisplayGP;
	}

	/**
	 * Falls back to 15 until setUserSetting stores the user's choice.
	 */
	public int getDaysKeepHistory() {
		daysKeepHistory = mySharedPreferences.getInt("daysKeepHistory", 15);
		return daysKeepHistory;
	}

	/**
	 * Returns true whatever setUserSetting stored under "askSignature". That key is never read
	 * here.
	 */
	public boolean isAskSignature() {
		askSignature = true;
		return askSignature;
	}
	
	/**
	 * Same as isAskSignature: always true, and the "askCRSignature" key is not consulted.
	 */
	public boolean isAskCRSignature() {
		askCRSignature = true;
		return askCRSignature;
	}

	public boolean isAuthorizedToArInq() {
		authorizedToArInq = mySharedPreferences.getBoolean(
				"authorizedToArInq", false);
		return authorizedToArInq;
	}

	/**
	 * Falls back to false even though the field starts true. Only setUserSetting writes this key.
	 */
	public boolean isGroupItems() {
		groupItems = mySharedPreferences.getBoolean("groupItems", false);
		return groupItems;
	}
	
	public boolean isDrillCategory() {
		drillCategory = mySharedPreferences.getBoolean("drillCategory", false);
		return drillCategory;
	}

	/**
	 * Falls back to "Both" until setUserSetting stores a trimmed value.
	 */
	public String getScanProduct() {
		scanProduct = mySharedPreferences.getString("scanProduct", "Both");
		return scanProduct;
	}

	/**
	 * Falls back to true, unlike most flags here. Only setUserSetting writes this key.
	 */
	public boolean isScanAutoUpdate() {
		scanAutoUpdate = mySharedPreferences.getBoolean("scanAutoUpdate", true);
		return scanAutoUpdate;
	}

	public boolean isAutoPrintReceipt() {
		autoPrintReceipt = mySharedPreferences.getBoolean("autoPrintReceipt", false);
		return autoPrintReceipt;
	}

	/**
	 * The checks run in order: the multiple-UOM resource flag wins first, then the persisted
	 * return mode, and only then the in-memory flag. For example, with multiple UOM off and return
	 * mode on, this returns true even after setAddToShoppingCart(false).
	 */
	public boolean isAddToShoppingCart() {
		if (this.allowMultipleUom)
			return true;
		if (this.isReturnMode())
			return true;
		return this.addToShoppingCart;
	}

	/**
	 * Changes memory only. A new instance starts again from the AddToCart resource, and this call
	 * has no effect while multiple UOM or return mode is on.
	 */
	public void setAddToShoppingCart(boolean addToShoppingCart) {
		this.addToShoppingCart = addToShoppingCart;
	}

	/**
	 * Stores the user's option screen in one commit. The cached fields are not updated here, but
	 * the getters reread the keys, so this does not matter. The five string values are trimmed, so
	 * none of them may be null. The GPS interval is stored as text under the same key that
	 * setGpsLogTimeInterval uses, so whichever runs last wins.
	 */
	public void setUserSetting(Preference preference) {
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("daysKeepHistory", preference.getDaysKeepHistory());
		editor.putBoolean("userPriceOverride",
				preference.isUserPriceOverride());
		editor.putBoolean("userDisplayGP", preference.isUserDisplayGP());
		editor.putBoolean("askSignature", preference.isAskSignature());
		editor.putBoolean("askCRSignature", preference.isAskCRSignature());
		editor.putBoolean("groupItems", preference.isGroupItems());
		editor.putBoolean("drillCategory", preference.isDrillCategory());
		editor.putString("scanProduct", preference.getScanProduct().trim());
		editor.putBoolean("scanAutoUpdate", preference.isScanAutoUpdate());
		editor.putBoolean("autoPrintReceipt", preference.isAutoPrintReceipt());
		editor.putString("shoppingCartProductDisplaySeq", preference.getShoppingCartProductSeq().trim());
		editor.putString("orderReceiptPrintSeq", preference.getOrderReceiptPrintSeq().trim());
		editor.putBoolean("allowKDCScanner", preference.isAllowKDCScanner());
		editor.putString("GPSLogInterval", String.valueOf(preference.getGpsLocationInterval()));
		editor.putString("shopFromPriorHistoryDisplaySeq", preference.getShopFromPriorHistoryDisplaySeq().trim());
				
		editor.commit();
	}

	/**
	 * Falls back to "" when no version check has been recorded.
	 */
	public String getLastAppVersionCheck() {
		lastAppVersionCheck = mySharedPreferences.getString(
				"lastAppVersionCheck", "");
		return lastAppVersionCheck;
	}

	public void setLastAppVersionCheck(String lastAppVersionCheck) {
		this.lastAppVersionCheck = lastAppVersionCheck;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("lastAppVersionCheck", lastAppVersionCheck);
		editor.commit();
	}

	public String getPassword() {
		password = mySharedPreferences.getString("password", "");
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("password", password);
		editor.commit();
	}
	
	/**
	 * Falls back to false, so a fresh install reads as logged in until setLoggedOut(true) is
	 * called.
	 */
	public boolean isLoggedOut() {
		loggedOut = mySharedPreferences.getBoolean("loggedOut", false);
		return loggedOut;
	}
	
	public void setLoggedOut(boolean loggedOut) {
		this.loggedOut = loggedOut;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("loggedOut", loggedOut);
		editor.commit();
	}
	
	/**
	 * This getter, and the POS and mobile printer pairs below it, each keep their own key, so the
	 * three printer choices are stored independently.
	 */
	public String getPrinterMacAddress() {
		printerMacAddress = mySharedPreferences.getString("printerMacAddress", "");
		return printerMacAddress;
	}


	public void setPrinterMacAddress(String printerMac) {
		this.printerMacAddress = printerMac;
		
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("printerMacAddress", printerMac);
		editor.commit();
	}
	
	/**
	 * The tax amount is kept as text. It falls back to "", not "0", so callers parsing it must
	 * handle an empty string.
	 */
	public String getTaxAmount() {
		taxAmount = mySharedPreferences.getString("taxAmount", "");
		return taxAmount;
	}
	
	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("taxAmount", taxAmount);
		editor.commit();
	}
	
	
	/**
	 * "0" is the fallback until a server date is stored. The value is passed through as text.
	 */
	public String getInventoryServerDate() {
		inventoryServerDate = mySharedPreferences.getString("inventoryServerDate", "0");
		return inventoryServerDate;
	}
	
	public void setInventoryServerDate(String inventoryServerDate) {
		this.inventoryServerDate = inventoryServerDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("inventoryServerDate", inventoryServerDate);
		editor.commit();
	}
	
	public String getPriceListServerDate() {
		priceListServerDate = mySharedPreferences.getString("priceListServerDate", "0");
		return priceListServerDate;
	}
	
	public void setPriceListServerDate(String priceListServerDate) {
		this.priceListServerDate = priceListServerDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("priceListServerDate", priceListServerDate);
		editor.commit();
	}
	
	
	public String getProductServerDate() {
		productServerDate = mySharedPreferences.getString("productServerDate", "0");
		return productServerDate;
	}
	
	public void setProductServerDate(String productServerDate) {
		this.productServerDate = productServerDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("productServerDate", productServerDate);
		editor.commit();
	}
	
	/**
	 * Falls back to "" when no quick order time stamp has been stored.
	 */
	public String getQuickOrderTimeStamp() {
		quickOrderTimeStamp = mySharedPreferences.getString("quickOrderTimeStamp", "");
		return quickOrderTimeStamp;
	}
	
	public void setQuickOrderTimeStamp(String quickOrderTimeStamp) {
		this.quickOrderTimeStamp = quickOrderTimeStamp;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("quickOrderTimeStamp", quickOrderTimeStamp);
		editor.commit();
	}
	
	
	/**
	 * Returns the " OR "-joined, zero-padded rep list that setUserInfo built at the last login.
	 */
	public String getSalesReps() {
		salesReps = mySharedPreferences.getString("salesReps", "");
		return salesReps;
	}
	


	/**
	 * Falls back to true, so a fresh install reports a change until setRegistrationIdChange(false)
	 * is committed.
	 */
	public boolean isRegistrationIdChange() {
		registrationIdChange = mySharedPreferences.getBoolean("registrationIdChange", true);
		return registrationIdChange;
	}

	
	public void setRegistrationIdChange(boolean registrationIdChange) {
		this.registrationIdChange = registrationIdChange;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("registrationIdChange", registrationIdChange);
		editor.commit();
	}
	
	/**
	 * Get the registration id from shared preference.
	 */
	public String getRegId() {
		// Returns "" when nothing has been stored under PROPERTY_REG_ID.
		regId = mySharedPreferences.getString(PROPERTY_REG_ID, "");
		return regId;
	}
	
	/**
	 * Falls back to "NEVER", like the other sync dates.
	 */
	public String getRouteSyncDate() {
		routeSyncDate = mySharedPreferences
				.getString("routeSyncDate", "NEVER");
		return routeSyncDate;
	}


	public void setRouteSyncDate(String routeSyncDate) {
		this.routeSyncDate = routeSyncDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("routeSyncDate", routeSyncDate);
		editor.commit();
	}
	
	/**
	 * Falls back to "" when no truck code has been stored.
	 */
	public String getTruckCode() {
		truckCode = mySharedPreferences
				.getString("truckCode", "");
		return truckCode;
	}


	public void setTruckCode(String truckCode) {
		this.truckCode = truckCode;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("truckCode", truckCode);
		editor.commit();
	}
	
	/**
	 * Store the driver info as JSON.
	 */
	public void setDriverInfo(DriverInfo driverInfo) {
		// Replaces the stored driver info outright, without the last-used invoice comparison that
		// setUserInfo applies through checkDriverInfo.
		this.driverInfo = driverInfo;
		Gson gson = new Gson();
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("driverInfo", gson.toJson(driverInfo));
		editor.commit();
	}
	
	/**
	 * Every call returns a fresh object, so changes to a returned object are not stored until it
	 * is passed to setDriverInfo.
	 */
	public DriverInfo getDriverInfo() {
		Gson gson = new Gson();
		this.driverInfo = gson.fromJson(mySharedPreferences.getString("driverInfo", "{}"), DriverInfo.class);
		return driverInfo;
	}


	public String getPrinterPortName() {
		printerPortName = mySharedPreferences.getString("printerPortName", "");
		return printerPortName;
	}


	public void setPrinterPortName(String printerPortName) {
		this.printerPortName = printerPortName;
		
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("printerPortName", printerPortName);
		editor.commit();
	}
	
	public String getPosPrinterMacAddress() {
		posPrinterMacAddress = mySharedPreferences.getString("posPrinterMacAddress", "");
		return posPrinterMacAddress;
	}
	
	public void setPosPrinterMacAddress(String posPrinterMacAddress) {
		this.posPrinterMacAddress = posPrinterMacAddress;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("posPrinterMacAddress", posPrinterMacAddress);
		editor.commit();
	}
	
	
	/**
	 * The value is stored under "posPrinterName", not "posPrinterPortName". The getter and setter
	 * must use the same key, or the saved port is lost.
	 */
	public String getPosPrinterPortName() {
		posPrinterPortName = mySharedPreferences.getString("posPrinterName", "");
		return posPrinterPortName;
	}


	public void setPosPrinterPortName(String posPrinterPortName) {
		this.posPrinterPortName = posPrinterPortName;
		
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("posPrinterName", posPrinterPortName);
		editor.commit();
	}
	
	
	public String getMobilePrinterMacAddress() {
		mobilePrinterMacAddress = mySharedPreferences.getString("mobilePrinterMacAddress", "");
		return mobilePrinterMacAddress;
	}
	
	public void setMobilePrinterMacAddress(String mobilePrinterMacAddress) {
		this.mobilePrinterMacAddress = mobilePrinterMacAddress;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("mobilePrinterMacAddress", mobilePrinterMacAddress);
		editor.commit();
	}
	
	
	/**
	 * The value is stored under "mobilePrinterName". Its setter writes the same key.
	 */
	public String getMobilePrinterPortName() {
		mobilePrinterPortName = mySharedPreferences.getString("mobilePrinterName", "");
		return mobilePrinterPortName;
	}


	public void setMobilePrinterPortName(String mobilePrinterPortName) {
		this.mobilePrinterPortName = mobilePrinterPortName;
		
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("mobilePrinterName", mobilePrinterPortName);
		editor.commit();
	}
	
	
	/**
	 * The value is stored under "mobilePrinterModel". Its setter writes the same key.
	 */
	public String getMobilePrinterModelName() {
		mobilePrinterModelName = mySharedPreferences.getString("mobilePrinterModel", "");
		return mobilePrinterModelName;
	}


	public void setMobilePrinterModelName(String mobilePrinterModelName) {
		this.mobilePrinterModelName = mobilePrinterModelName;
		
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("mobilePrinterModel", mobilePrinterModelName);
		editor.commit();
	}
	
	
	/**
	 * isAddToShoppingCart also reads this key, so turning return mode on forces adding to the
	 * cart.
	 */
	public boolean isReturnMode() {
		returnMode = mySharedPreferences.getBoolean("returnMode", false);
		return returnMode;
	}


	public void setReturnMode(boolean returnMode) {
		this.returnMode = returnMode;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("returnMode", returnMode);
		editor.commit();
	}
	
	/**
	 * Falls back to false. Only setUseItemNumber writes this key.
	 */
	public boolean isUseItemNumber() {
		useItemNumber = mySharedPreferences.getBoolean("useItemNumber", false);
		return useItemNumber;
	}


	public void setUseItemNumber(boolean useItemNumber) {
		this.useItemNumber = useItemNumber;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("useItemNumber", useItemNumber);
		editor.commit();
	}
	
	
	/**
	 * Falls back to "0" until a server date is stored.
	 */
	public String getSalesDetailServerDate() {
		salesDetailServerDate = mySharedPreferences.getString("salesDetailServerDate", "0");
		return salesDetailServerDate;
	}
	
	public void setSalesDetailServerDate(String salesDetailServerDate) {
		this.salesDetailServerDate = salesDetailServerDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("salesDetailServerDate", salesDetailServerDate);
		editor.commit();
	}
	
	public String getAccountServerDate() {
		accountServerDate = mySharedPreferences.getString("accountServerDate", "0");
		return accountServerDate;
	}
	
	public void setAccountServerDate(String accountServerDate) {
		this.accountServerDate = accountServerDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("accountServerDate", accountServerDate);
		editor.commit();
	}
	
	
	public String getCustPriceServerDate() {
		custPriceServerDate = mySharedPreferences.getString("custPriceServerDate", "0");
		return custPriceServerDate;
	}
	
	public void setCustPriceServerDate(String custPriceServerDate) {
		this.custPriceServerDate = custPriceServerDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("custPriceServerDate", custPriceServerDate);
		editor.commit();
	}
	
	
	/**
	 * Falls back to "", not the field's initial "0".
	 */
	public String getRouteDate() {
		routeDate = mySharedPreferences.getString("routeDate", "");
		return routeDate;
	}


	public void setRouteDate(String routeDate) {
		this.routeDate = routeDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("routeDate", routeDate);
		editor.commit();
	} 

	/**
	 * Falls back to "" when no date has been stored.
	 */
	public String getTodayDate() {
		todayDate = mySharedPreferences.getString("todayDate", "");
		return todayDate;
	}


	public void setTodayDate(String todayDate) {
		this.todayDate = todayDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("todayDate", todayDate);
		editor.commit();
	} 
	
	
	/**
	 * Falls back to "0", unlike the other sync dates, which fall back to "NEVER". Callers testing
	 * for "NEVER" will not match here.
	 */
	public String getAccountNoteSyncDate() {
		accountNoteSyncDate = mySharedPreferences.getString("accountNoteSyncDate", "0");
		return accountNoteSyncDate;
	}
	
	public void setAccountNoteSyncDate(String accountNoteSyncDate) {
		this.accountNoteSyncDate = accountNoteSyncDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("accountNoteSyncDate", accountNoteSyncDate);
		editor.commit();
	}
	
	
	/**
	 * This pair has no cache field and uses the key "saleHistorySyncSuccess", which differs from
	 * the method name. Both the getter and the setter use that spelling.
	 */
	public void setSalesHistorySyncSuccess(boolean salesHistorySyncSuccess) {		
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("saleHistorySyncSuccess", salesHistorySyncSuccess);
		editor.commit();
	}
	
	/**
	 * Falls back to false when no result has been stored.
	 */
	public boolean isSalesHistorySyncSuccess() {
		return mySharedPreferences.getBoolean("saleHistorySyncSuccess", false);		
	}
	
	/**
	 * Falls back to false although the field starts true, so a sync that never ran reads as not
	 * successful.
	 */
	public boolean isPriceSyncSuccess() {
		priceSyncSuccess = mySharedPreferences.getBoolean(
				"priceSyncSuccess", false);
		return priceSyncSuccess;
	}
	
	
	public void setPriceSyncSuccess(boolean priceSyncSuccess) {
		this.priceSyncSuccess = priceSyncSuccess;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("priceSyncSuccess", priceSyncSuccess);
		editor.commit();
	}
	
	public boolean isMasterSyncSuccess() {
		masterSyncSuccess = mySharedPreferences.getBoolean(
				"masterSyncSuccess", false);
		return masterSyncSuccess;
	}
	
	
	public void setMasterSyncSuccess(boolean masterSyncSuccess) {
		this.masterSyncSuccess = masterSyncSuccess;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("masterSyncSuccess", masterSyncSuccess);
		editor.commit();
	}
	
	/**
	 * The key uses the same spelling as the method name, so the getter and setter stay matched.
	 */
	public boolean isFormsSyncSuccuess() {
		formsSyncSuccuess = mySharedPreferences.getBoolean(
				"formsSyncSuccuess", false);
		return formsSyncSuccuess;
	}
	
	
	public void setFormsSyncSuccuess(boolean formsSyncSuccuess) {
		this.formsSyncSuccuess = formsSyncSuccuess;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("formsSyncSuccuess", formsSyncSuccuess);
		editor.commit();
	}
	
	
	/**
	 * Falls back to true, unlike the other success flags, so a product sync that never ran reads
	 * as successful.
	 */
	public boolean isProductSyncSuccess() {
		productSyncSuccess = mySharedPreferences.getBoolean(
				"productSyncSuccess", true);
		return productSyncSuccess;
	}
	
	public void setProductSyncSuccess(boolean productSyncSuccess) {
		this.productSyncSuccess = productSyncSuccess;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("productSyncSuccess", productSyncSuccess);
		editor.commit();
	}
	
	
	public boolean isInventorySyncSuccess() {
		inventorySyncSuccess = mySharedPreferences.getBoolean(
				"inventorySyncSuccess", false);
		return inventorySyncSuccess;
	}
	
	public void setInventorySyncSuccess(boolean inventorySyncSuccess) {
		this.inventorySyncSuccess = inventorySyncSuccess;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("inventorySyncSuccess", inventorySyncSuccess);
		editor.commit();
	}
	
	
	public boolean isOpenARSyncSuccess() {
		openARSyncSuccess = mySharedPreferences.getBoolean(
				"openARSyncSuccess", false);
		return openARSyncSuccess;
	}
	
	public void setOpenARSyncSuccess(boolean openARSyncSuccess) {
		this.openARSyncSuccess = openARSyncSuccess;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("openARSyncSuccess", openARSyncSuccess);
		editor.commit();
	}
	
	/**
	 * Falls back to false until setPhoneDevice stores a value.
	 */
	public boolean isPhoneDevice() {
		phoneDevice = mySharedPreferences.getBoolean("phoneDevice", false);
		return phoneDevice;
	}
	
	public void setPhoneDevice(boolean phoneDevice) {
		this.phoneDevice = phoneDevice;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("phoneDevice", phoneDevice);
		editor.commit();
	}

	
	/**
	 * Falls back to "Group by Category". Only setUserSetting writes this key, and it trims the
	 * value first.
	 */
	public String getShoppingCartProductDisplaySeq() {
		shoppingCartProductDisplaySeq = mySharedPreferences.getString("shoppingCartProductDisplaySeq", "Group by Category");
		return shoppingCartProductDisplaySeq;
	}
	
	public String getOrderReceiptPrintSeq() {
		orderReceiptPrintSeq = mySharedPreferences.getString("orderReceiptPrintSeq", "First to Last");
		return orderReceiptPrintSeq;
	}


	/**
	 * Written at login from the profile's returns permission. It falls back to false.
	 */
	public boolean isAllowReturn() {
		allowReturn = mySharedPreferences.getBoolean("allowReturn", false);
		return allowReturn;
	}
	
	public String getTruck() {
		truck = mySharedPreferences.getString("truck", "");
		return truck;
	}


	public void setTruck(String truck) {
		this.truck = truck;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("truck", truck);
		editor.commit();
	}
	
	
	public String getTruckName() {
		truckName = mySharedPreferences.getString("truckName", "");
		return truckName;
	}


	public void setTruckName(String truckName) {
		this.truckName = truckName;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("truckName", truckName);
		editor.commit();
	}
	
	
	/**
	 * The screen size is stored as whatever text the caller passes. It falls back to "".
	 */
	public String getScreenSize() {
		screenSize = mySharedPreferences.getString("screenSize", "");
		return screenSize;
	}


	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("screenSize", screenSize);
		editor.commit();
	}
	
	

	
	/**
	 * Written both by setUserSetting and by the setter below. The later write wins.
	 */
	public boolean isAllowKDCScanner() {
		allowKDCScanner = mySharedPreferences.getBoolean("allowKDCScanner", false);
		return allowKDCScanner;
	}
	
	public void setAllowKDCScanner(boolean allowKDCScanner) {
		this.allowKDCScanner = allowKDCScanner;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("allowKDCScanner", allowKDCScanner);
		editor.commit();
	}
	
	/**
	 * Falls back to false when no result has been stored.
	 */
	public boolean isShoppingListSyncSuccess() {
		shoppingListSyncSuccess = mySharedPreferences
				.getBoolean("shoppingListSyncSuccess", false);
		return shoppingListSyncSuccess;
	}


	public void setShoppingListSyncSuccess(boolean shoppingListSyncSuccess) {
		this.shoppingListSyncSuccess = shoppingListSyncSuccess;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("shoppingListSyncSuccess", shoppingListSyncSuccess);
		editor.commit();
	}
	
	
	public String getCustomerFileSyncDate() {
		customerFileSyncDate = mySharedPreferences
				.getString("customerFileSyncDate", "NEVER");
		return customerFileSyncDate;
	}


	public void setCustomerFileSyncDate(String customerFileSyncDate) {
		this.customerFileSyncDate = customerFileSyncDate;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("customerFileSyncDate", customerFileSyncDate);
		editor.commit();
	}
	
	public boolean isCustomerFileSyncSuccess() {
		customerFileSyncSuccess = mySharedPreferences
				.getBoolean("customerFileSyncSuccess", false);
		return customerFileSyncSuccess;
	}
	
	
	public void setCustomerFileSyncSuccess(boolean customerFileSyncSuccess) {
		this.customerFileSyncSuccess = customerFileSyncSuccess;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("customerFileSyncSuccess", customerFileSyncSuccess);
		editor.commit();
	}
	
	/**
	 * The four done flags fall back to true, so no partial list sync is assumed before one is
	 * started and marked false.
	 */
	public boolean isDoneSyncInventoryList() {
		doneSyncInventoryList = mySharedPreferences
				.getBoolean("doneSyncInventoryList", true);
		return doneSyncInventoryList;
	}
	
	public void setDoneSyncInventoryList(boolean doneSyncInventoryList) {
		this.doneSyncInventoryList = doneSyncInventoryList;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("doneSyncInventoryList", doneSyncInventoryList);
		editor.commit();
	}
	
	public boolean isDoneSyncProductList() {
		doneSyncProductList = mySharedPreferences
				.getBoolean("doneSyncProductList", true);
		return doneSyncProductList;
	}
	
	public void setDoneSyncProductList(boolean doneSyncProductList) {
		this.doneSyncProductList = doneSyncProductList;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("doneSyncProductList", doneSyncProductList);
		editor.commit();
	}
	
	public boolean isDoneSyncListPrice() {
		doneSyncListPrice = mySharedPreferences
				.getBoolean("doneSyncListPrice", true);
		return doneSyncListPrice;
	}
	
	public void setDoneSyncListPrice(boolean doneSyncListPrice) {
		this.doneSyncListPrice = doneSyncListPrice;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("doneSyncListPrice", doneSyncListPrice);
		editor.commit();
	}
	
	public boolean isDoneSyncCustPrice() {
		doneSyncCustPrice = mySharedPreferences
				.getBoolean("doneSyncCustPrice", true);
		return doneSyncCustPrice;
	}
	
	public void setDoneSyncCustPrice(boolean doneSyncCustPrice) {
		this.doneSyncCustPrice = doneSyncCustPrice;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("doneSyncCustPrice", doneSyncCustPrice);
		editor.commit();
	}
	
	/**
	 * Falls back to "" when no warning time stamp has been recorded. The second time stamp below
	 * is kept under its own key.
	 */
	public String getDataSyncWarningTimeStamp(){
		dataSyncWarningTimeStamp = mySharedPreferences.getString("dataSyncWarningTimeStamp", "");
		return dataSyncWarningTimeStamp;
	}
	
	
	public void setDataSyncWarningTimeStamp(String timeStamp) {
		this.dataSyncWarningTimeStamp = timeStamp;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("dataSyncWarningTimeStamp", timeStamp);
		editor.commit();
	}
	
	public String getDataSyncWarningTimeStamp2(){
		dataSyncWarningTimeStamp2 = mySharedPreferences.getString("dataSyncWarningTimeStamp2", "");
		return dataSyncWarningTimeStamp2;
	}
	
	
	public void setDataSyncWarningTimeStamp2(String timeStamp) {
		this.dataSyncWarningTimeStamp2 = timeStamp;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("dataSyncWarningTimeStamp2", timeStamp);
		editor.commit();
	}
	
	/**
	 * Shares the "GPSLogInterval" key with setUserSetting. The last call wins.
	 */
	public void setGpsLogTimeInterval(String timeInterval){
		this.gpsLogTimeInterval = timeInterval;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("GPSLogInterval", timeInterval);
		editor.commit();
	}
	
	/**
	 * Falls back to "0.17" as text. Any numeric parsing is left to the caller.
	 */
	public String getGpsLogTimeInterval(){
		gpsLogTimeInterval = mySharedPreferences.getString("GPSLogInterval", "0.17");
		return gpsLogTimeInterval;
	}
	
	/**
	 * Read under the key "LastUTCTime". 0 means no fix has been recorded.
	 */
	public long getLastGPSRecordUTCTime() {
		lastGPSRecordUTCTime = mySharedPreferences.getLong("LastUTCTime", 0);
		return lastGPSRecordUTCTime;
	}
	
	public void setLastGPSRecordUTCTime(long timeStamp) {
		lastGPSRecordUTCTime = timeStamp;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putLong("LastUTCTime", timeStamp);
		editor.commit();
	}
	
	/**
	 * A key that was never written falls back to "{}", which Gson turns into an object rather than
	 * null.
	 */
	public Location getLastGPSLocation() {
		Gson gson = new Gson();
		this.lastGPSLocation = gson.fromJson(mySharedPreferences.getString("GPSlocation", "{}"), Location.class);
		return lastGPSLocation;
	}
	
	/**
	 * Stores the location's fields as Gson JSON under "GPSlocation". getLastGPSLocation rebuilds a
	 * new object from that JSON.
	 */
	public void setLastGPSLocation(Location location) {
		lastGPSLocation = location;
		Gson gson = new Gson();
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("GPSlocation", gson.toJson(lastGPSLocation));
		editor.commit();
	}
	
	/**
	 * Returns the JSON text of the reason code list stored at login, or "" before any login.
	 */
	public String getNoOrderReason() {					
		noOrderReason = mySharedPreferences.getString("noOrderReason", "");
		return noOrderReason;
	}
	
	/**
	 * Falls back to "" when no route has been stored.
	 */
	public String getRoute() {
		route = mySharedPreferences.getString("route", "");
		return route;
	}


	public void setRoute(String route) {
		this.route = route;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("route", route);
		editor.commit();
	}
	
	/**
	 * Falls back to "" when no truck location has been stored.
	 */
	public String getTruckLocation() {
		truckLocation = mySharedPreferences.getString("truckLocation", "");
		return truckLocation;
	}
	
	public void setTruckLocation(String truckLocation) {
		this.truckLocation = truckLocation;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("truckLocation", truckLocation);
		editor.commit();
	}
	
	/**
	 * The key is "FormDesc", with a capital F, unlike the "formId" key below.
	 */
	public String getFormDesc(){
		formDesc = mySharedPreferences.getString("FormDesc", "");
		return formDesc;
	}
	
	public void setFormDesc(String formDesc){
		this.formDesc = formDesc;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("FormDesc", formDesc);
		editor.commit();
	}
	
	public String getFormId(){
		formId = mySharedPreferences.getString("formId", "");
		return formId;
	}
	
	public void setFormId(String formId){
		this.formId = formId;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("formId", formId);
		editor.commit();
	}
	
	/**
	 * Falls back to 0 when no revision has been stored.
	 */
	public int getRevisionId() {
		revisionId = mySharedPreferences.getInt("revisionId", 0);
		return revisionId;
	}
	
	public void setRevisionId(int revisionId) {
		this.revisionId = revisionId;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt("revisionId", revisionId);
		editor.commit();
	}
	
	/**
	 * Falls back to true, so a signature is required until setRequireSignautre(false) is stored.
	 */
	public boolean isRequireSignautre(){
		requireSignautre = mySharedPreferences.getBoolean("requireSignature", true);
		return requireSignautre;
	}
	
	public void setRequireSignautre(boolean requireSignautre){
		this.requireSignautre = requireSignautre;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("requireSignature", requireSignautre);
		editor.commit();
	}
	
	/**
	 * Returns only the resource value read in the constructor. No key in the file affects it.
	 */
	public boolean isDebugMode(){
		return this.debugMode;
	}
	
	/**
	 * Falls back to false until setCreateAccountDone(true) is committed.
	 */
	public boolean isCreateAccountDone() {
		createAccountDone = mySharedPreferences.getBoolean("createAccountDone", false);
		return createAccountDone;
	}
	
	
	public void setCreateAccountDone(boolean createAccountDone) {
		this.createAccountDone = createAccountDone;
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("createAccountDone", createAccountDone);
		editor.commit();
	}
	
	/**
	 * Falls back to "Group by Category". Only setUserSetting writes this key.
	 */
	public String getShopFromPriorHistoryDisplaySeq() {
		shopFromPriorHistoryDisplaySeq = mySharedPreferences.getString("shopFromPriorHistoryDisplaySeq", "Group by Category");
		return shopFromPriorHistoryDisplaySeq;
	}
	
	/**
	 * This pair has no cache field. The date is stored as text and returned with "" as the
	 * fallback.
	 */
	public void setLastLoginDate(String loginDate){
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("lastLoginDate", loginDate);
		editor.commit();
	}
	
	public String getLastLoginDate(){
		return mySharedPreferences.getString("lastLoginDate", "");
	}
	
	/**
	 * This pair has no cache field. The flag falls back to false.
	 */
	public void setAutoDownloadFlag(boolean autoDown){
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean("autoDownload", autoDown);
		editor.commit();
	}
	
	public boolean getAutoDownloadFlag(){
		return mySharedPreferences.getBoolean("autoDownload", false);
	}
}
