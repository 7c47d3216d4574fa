package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

/**
 * Mutable holder for one account's data, with no validation and no behaviour beyond get and set.
 * Every String starts as "" and every Double as 0.0, so a new Account reads blank or zero rather
 * than null. The setters store whatever they are given, including null, so a caller that unboxes a
 * Double getter or calls a method on a String getter can still get a NullPointerException after a
 * null was set. The fields have no synchronization.
 */
public class Account {
    private String status = "";
    private String docid = "";
    private String company = "";
    private String customer = "";
    private String shipto = "";
    private String salesrep = "";
    private String cname = "";
    private String caddress1 = "";
    private String caddress2 = "";
    private String caddress3 = "";
    private String ccity = "";
    private String cstate = "";
    private String czip = "";
    private String ccountry = "";
    private String sname = "";
    private String saddress1 = "";
    /**
     * saddress3 is declared before saddress2; the accessors work by name, so the declaration order
     * has no effect on them.
     */
    private String saddress3 = "";
    private String saddress2 = "";
    private String scity = "";
    private String sstate = "";
    private String szip = "";
    private String scountry = "";
    private String terms = "";
    private String location = "";
    private String originLocation = "";
    private String priceclass = "";
    private String prcgroup = "";
    private String prcmatix = "";
    private String crcd = "";
    /**
     * curr, age1 to age4, future and baldue are separate fields. Nothing here keeps baldue equal
     * to any sum of the others, so a caller that relies on them agreeing must set baldue too.
     */
    private Double curr = 0.0;
    private Double age1 = 0.0;
    private Double age2 = 0.0;
    private Double age3 = 0.0;
    private Double age4 = 0.0;
    private Double baldue = 0.0;
    private Double future = 0.0;
    private String pomn = "";
    private String termsDesc = "";
    private String exclTerms = "";
    private String promoFlag = "";
    private String bestPrice = "";
    private String chrgFrt = "";
    private String phone = "";
    /**
     * taxPercent is stored apart from the state, county and two local percentages below. No method
     * here combines them, so changing one component leaves taxPercent as it was.
     */
    private Double taxPercent = 0.0;
    /**
     * The override ship-to fields sit beside the s-prefixed ship-to fields. This class never
     * copies one set into the other or chooses between them.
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
     * The oBillTo fields sit beside the c-prefixed fields in the same way. Neither set is derived
     * from the other.
     */
    private String oBillToName = "";
    private String oBillToAddr1 = "";
    private String oBillToAddr2 = "";
    private String oBillToAddr3 = "";
    private String oBillToCity = "";
    private String oBillToState = "";
    private String oBillToZipcode = "";
    private String oBillToCountry = "";
    private String oBillToPhone = "";
    private String oBillToEmail = "";
    private String oBillToTaxId = "";
    private String oBillToLatitude = "";
    private String oBillToLongitude = "";
    /**
     * ordDiscount and orginOrdDiscount are set independently; writing one never changes the other.
     */
    private Double ordDiscount = 0.0;
    private Double orginOrdDiscount = 0.0;
    private Double stateTaxPercent = 0.0;
    private Double countyTaxPercent = 0.0;
    private Double loc1taxPercent = 0.0;
    private Double loc2taxPercent = 0.0;
    private String orderGuide = "";
    private Double creditLimit = 0.0;
    /**
     * creditCheck is the only boolean that starts true. An Account built without calling
     * setCreditCheck reports isCreditCheck() as true, while the other flags start false.
     */
    private boolean creditCheck = true;
    private Double openOrdAmt = 0.0;
	private boolean hasShoppingCart = false;
    private String email = "";
    /**
     * routeList, deliveryList, bidList and deliveryDates start as null, not as empty lists, so
     * callers must null-check them before iterating. A setter keeps the caller's list object and
     * the getter returns that same object, so changes made through either reference show up in
     * this Account.
     */
    private ArrayList<RouteStop> routeList = null;
    private ArrayList<RouteStop> deliveryList = null;
    private ArrayList<String> bidList = null;
    private String accessId = "";
    private String accountType = "";
    private String shipVia = "";
    /**
     * Coordinates are plain strings with no parsing or range check, and they stay "" until set.
     */
    private String latitude = "";
    private String longitude = "";
    private boolean restrictOrderGuide = false;
    private boolean createTransfer = false;
    private String newAccountId = "";
    /**
     * Dates and cutoff times are plain strings. This class applies no format and compares nothing,
     * so any ordering or parsing is left to callers.
     */
    private String lastInvoiceDate = "";
    private String salesHistorySyncDate = "";
    private String orderGuideSeq = "";
    private ArrayList<String> deliveryDates = null;
    private String standardcutOffTime = "";
    private String lateCutOffTime = "";
    private String sameDayDelivery = "";
    private String retailCustomer ="";

    public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}
	/**
	 * @param company the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}
	/**
	 * @return the customer
	 */
	public String getCustomer() {
		return customer;
	}
	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	/**
	 * @return the shipto
	 */
	public String getShipto() {
		return shipto;
	}
	/**
	 * @param shipto the shipto to set
	 */
	public void setShipto(String shipto) {
		this.shipto = shipto;
	}
	/**
	 * @return the salesrep
	 */
	public String getSalesrep() {
		return salesrep;
	}
	/**
	 * @param salesrep the salesrep to set
	 */
	public void setSalesrep(String salesrep) {
		this.salesrep = salesrep;
	}
	/**
	 * @return the cname
	 */
	public String getCname() {
		return cname;
	}
	/**
	 * @param cname the cname to set
	 */
	public void setCname(String cname) {
		this.cname = cname;
	}
	/**
	 * @return the caddress1
	 */
	public String getCaddress1() {
		return caddress1;
	}
	/**
	 * @param caddress1 the caddress1 to set
	 */
	public void setCaddress1(String caddress1) {
		this.caddress1 = caddress1;
	}
	/**
	 * @return the caddress2
	 */
	public String getCaddress2() {
		return caddress2;
	}
	/**
	 * @param caddress2 the caddress2 to set
	 */
	public void setCaddress2(String caddress2) {
		this.caddress2 = caddress2;
	}
	/**
	 * @return the caddress3
	 */
	public String getCaddress3() {
		return caddress3;
	}
	/**
	 * @param caddress3 the caddress3 to set
	 */
	public void setCaddress3(String caddress3) {
		this.caddress3 = caddress3;
	}
	/**
	 * @return the ccity
	 */
	public String getCcity() {
		return ccity;
	}
	/**
	 * @param ccity the ccity to set
	 */
	public void setCcity(String ccity) {
		this.ccity = ccity;
	}
	/**
	 * @return the cstate
	 */
	public String getCstate() {
		return cstate;
	}
	/**
	 * @param cstate the cstate to set
	 */
	public void setCstate(String cstate) {
		this.cstate = cstate;
	}
	/**
	 * @return the czip
	 */
	public String getCzip() {
		return czip;
	}
	/**
	 * @param czip the czip to set
	 */
	public void setCzip(String czip) {
		this.czip = czip;
	}
	/**
	 * @return the ccountry
	 */
	public String getCcountry() {
		return ccountry;
	}
	/**
	 * @param ccountry the ccountry to set
	 */
	public void setCcountry(String ccountry) {
		this.ccountry = ccountry;
	}
	/**
	 * @return the sname
	 */
	public String getSname() {
		return sname;
	}
	/**
	 * @param sname the sname to set
	 */
	public void setSname(String sname) {
		this.sname = sname;
	}
	/**
	 * @return the saddress1
	 */
	public String getSaddress1() {
		return saddress1;
	}
	/**
	 * @param saddress1 the saddress1 to set
	 */
	public void setSaddress1(String saddress1) {
		this.saddress1 = saddress1;
	}
	/**
	 * @return the saddress3
	 */
	public String getSaddress3() {
		return saddress3;
	}
	/**
	 * @param saddress3 the saddress3 to set
	 */
	public void setSaddress3(String saddress3) {
		this.saddress3 = saddress3;
	}
	/**
	 * @return the saddress2
	 */
	public String getSaddress2() {
		return saddress2;
	}
	/**
	 * @param saddress2 the saddress2 to set
	 */
	public void setSaddress2(String saddress2) {
		this.saddress2 = saddress2;
	}
	/**
	 * @return the scity
	 */
	public String getScity() {
		return scity;
	}
	/**
	 * @param scity the scity to set
	 */
	public void setScity(String scity) {
		this.scity = scity;
	}
	/**
	 * @return the sstate
	 */
	public String getSstate() {
		return sstate;
	}
	/**
	 * @param sstate the sstate to set
	 */
	public void setSstate(String sstate) {
		this.sstate = sstate;
	}
	/**
	 * @return the szip
	 */
	public String getSzip() {
		return szip;
	}
	/**
	 * @param szip the szip to set
	 */
	public void setSzip(String szip) {
		this.szip = szip;
	}
	/**
	 * @return the scountry
	 */
	public String getScountry() {
		return scountry;
	}
	/**
	 * @param scountry the scountry to set
	 */
	public void setScountry(String scountry) {
		this.scountry = scountry;
	}
	/**
	 * @return the terms
	 */
	public String getTerms() {
		return terms;
	}
	/**
	 * @param terms the terms to set
	 */
	public void setTerms(String terms) {
		this.terms = terms;
	}
	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}
	/**
	 * @param location the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}
	/**
	 * @return the priceclass
	 */
	public String getPriceclass() {
		return priceclass;
	}
	/**
	 * @param priceclass the priceclass to set
	 */
	public void setPriceclass(String priceclass) {
		this.priceclass = priceclass;
	}
	/**
	 * @return the prcgroup
	 */
	public String getPrcgroup() {
		return prcgroup;
	}
	/**
	 * @param prcgroup the prcgroup to set
	 */
	public void setPrcgroup(String prcgroup) {
		this.prcgroup = prcgroup;
	}
	/**
	 * @return the prcmatix
	 */
	public String getPrcmatix() {
		return prcmatix;
	}
	/**
	 * @param prcmatix the prcmatix to set
	 */
	public void setPrcmatix(String prcmatix) {
		this.prcmatix = prcmatix;
	}
	/**
	 * @return the crcd
	 */
	public String getCrcd() {
		return crcd;
	}
	/**
	 * @param crcd the crcd to set
	 */
	public void setCrcd(String crcd) {
		this.crcd = crcd;
	}
	/**
	 * @return the curr
	 */
	public Double getCurr() {
		return curr;
	}
	/**
	 * @param curr the curr to set
	 */
	public void setCurr(Double curr) {
		this.curr = curr;
	}
	/**
	 * @return the age1
	 */
	public Double getAge1() {
		return age1;
	}
	/**
	 * @param age1 the age1 to set
	 */
	public void setAge1(Double age1) {
		this.age1 = age1;
	}
	/**
	 * @return the age2
	 */
	public Double getAge2() {
		return age2;
	}
	/**
	 * @param age2 the age2 to set
	 */
	public void setAge2(Double age2) {
		this.age2 = age2;
	}
	/**
	 * @return the age3
	 */
	public Double getAge3() {
		return age3;
	}
	/**
	 * @param age3 the age3 to set
	 */
	public void setAge3(Double age3) {
		this.age3 = age3;
	}
	/**
	 * @return the age4
	 */
	public Double getAge4() {
		return age4;
	}
	/**
	 * @param age4 the age4 to set
	 */
	public void setAge4(Double age4) {
		this.age4 = age4;
	}
	/**
	 * @return the baldue
	 */
	public Double getBaldue() {
		return baldue;
	}
	/**
	 * @param baldue the baldue to set
	 */
	public void setBaldue(Double baldue) {
		this.baldue = baldue;
	}
	/**
	 * @return the future
	 */
	public Double getFuture() {
		return future;
	}
	/**
	 * @param future the future to set
	 */
	public void setFuture(Double future) {
		this.future = future;
	}
	/**
	 * @return the pomn
	 */
	public String getPomn() {
		return pomn;
	}
	/**
	 * @param pomn the pomn to set
	 */
	public void setPomn(String pomn) {
		this.pomn = pomn;
	}
	/**
	 * @return the termsDesc
	 */
	public String getTermsDesc() {
		return termsDesc;
	}
	/**
	 * @param termsDesc the termsDesc to set
	 */
	public void setTermsDesc(String termsDesc) {
		this.termsDesc = termsDesc;
	}
	/**
	 * @return the exclTerms
	 */
	public String getExclTerms() {
		return exclTerms;
	}
	/**
	 * @param exclTerms the exclTerms to set
	 */
	public void setExclTerms(String exclTerms) {
		this.exclTerms = exclTerms;
	}
	/**
	 * @return the promoFlag
	 */
	public String getPromoFlag() {
		return promoFlag;
	}
	/**
	 * @param promoFlag the promoFlag to set
	 */
	public void setPromoFlag(String promoFlag) {
		this.promoFlag = promoFlag;
	}
	/**
	 * @return the bestPrice
	 */
	public String getBestPrice() {
		return bestPrice;
	}
	/**
	 * @param bestPrice the bestPrice to set
	 */
	public void setBestPrice(String bestPrice) {
		this.bestPrice = bestPrice;
	}
	/**
	 * @return the chrgFrt
	 */
	public String getChrgFrt() {
		return chrgFrt;
	}
	/**
	 * @param chrgFrt the chrgFrt to set
	 */
	public void setChrgFrt(String chrgFrt) {
		this.chrgFrt = chrgFrt;
	}
	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return the taxPercent
	 */
	public Double getTaxPercent() {
		return taxPercent;
	}
	/**
	 * @param taxPercent the taxPercent to set
	 */
	public void setTaxPercent(Double taxPercent) {
		this.taxPercent = taxPercent;
	}
	/**
	 * @return the overrideName
	 */
	public String getOverrideName() {
		return overrideName;
	}
	/**
	 * @param overrideName the overrideName to set
	 */
	public void setOverrideName(String overrideName) {
		this.overrideName = overrideName;
	}
	/**
	 * @return the overrideAddr1
	 */
	public String getOverrideAddr1() {
		return overrideAddr1;
	}
	/**
	 * @param overrideAddr1 the overrideAddr1 to set
	 */
	public void setOverrideAddr1(String overrideAddr1) {
		this.overrideAddr1 = overrideAddr1;
	}
	/**
	 * @return the overrideAddr2
	 */
	public String getOverrideAddr2() {
		return overrideAddr2;
	}
	/**
	 * @param overrideAddr2 the overrideAddr2 to set
	 */
	public void setOverrideAddr2(String overrideAddr2) {
		this.overrideAddr2 = overrideAddr2;
	}
	/**
	 * @return the overrideAddr3
	 */
	public String getOverrideAddr3() {
		return overrideAddr3;
	}
	/**
	 * @param overrideAddr3 the overrideAddr3 to set
	 */
	public void setOverrideAddr3(String overrideAddr3) {
		this.overrideAddr3 = overrideAddr3;
	}
	/**
	 * @return the overrideCity
	 */
	public String getOverrideCity() {
		return overrideCity;
	}
	/**
	 * @param overrideCity the overrideCity to set
	 */
	public void setOverrideCity(String overrideCity) {
		this.overrideCity = overrideCity;
	}
	/**
	 * @return the overrideState
	 */
	public String getOverrideState() {
		return overrideState;
	}
	/**
	 * @param overrideState the overrideState to set
	 */
	public void setOverrideState(String overrideState) {
		this.overrideState = overrideState;
	}
	/**
	 * @return the overrideZipcode
	 */
	public String getOverrideZipcode() {
		return overrideZipcode;
	}
	/**
	 * @param overrideZipcode the overrideZipcode to set
	 */
	public void setOverrideZipcode(String overrideZipcode) {
		this.overrideZipcode = overrideZipcode;
	}
	/**
	 * @return the overrideCountry
	 */
	public String getOverrideCountry() {
		return overrideCountry;
	}
	/**
	 * @param overrideCountry the overrideCountry to set
	 */
	public void setOverrideCountry(String overrideCountry) {
		this.overrideCountry = overrideCountry;
	}
	/**
	 * @return the originLocation
	 */
	public String getOriginLocation() {
		return originLocation;
	}
	/**
	 * @param originLocation the originLocation to set
	 */
	public void setOriginLocation(String originLocation) {
		this.originLocation = originLocation;
	}
	/**
	 * @return the ordDiscount
	 */
	public Double getOrdDiscount() {
		return ordDiscount;
	}
	/**
	 * @param ordDiscount the ordDiscount to set
	 */
	public void setOrdDiscount(Double ordDiscount) {
		this.ordDiscount = ordDiscount;
	}
	/**
	 * @return the stateTaxPercent
	 */
	public Double getStateTaxPercent() {
		return stateTaxPercent;
	}
	/**
	 * @param stateTaxPercent the stateTaxPercent to set
	 */
	public void setStateTaxPercent(Double stateTaxPercent) {
		this.stateTaxPercent = stateTaxPercent;
	}
	/**
	 * @return the countyTaxPercent
	 */
	public Double getCountyTaxPercent() {
		return countyTaxPercent;
	}
	/**
	 * @param countyTaxPercent the countyTaxPercent to set
	 */
	public void setCountyTaxPercent(Double countyTaxPercent) {
		this.countyTaxPercent = countyTaxPercent;
	}
	/**
	 * @return the loc1taxPercent
	 */
	public Double getLoc1taxPercent() {
		return loc1taxPercent;
	}
	/**
	 * @param loc1taxPercent the loc1taxPercent to set
	 */
	public void setLoc1taxPercent(Double loc1taxPercent) {
		this.loc1taxPercent = loc1taxPercent;
	}
	/**
	 * @return the loc2taxPercent
	 */
	public Double getLoc2taxPercent() {
		return loc2taxPercent;
	}
	/**
	 * @param loc2taxPercent the loc2taxPercent to set
	 */
	public void setLoc2taxPercent(Double loc2taxPercent) {
		this.loc2taxPercent = loc2taxPercent;
	}
	/**
	 * @return the orderGuide
	 */
	public String getOrderGuide() {
		return orderGuide;
	}
	/**
	 * @param orderGuide the orderGuide to set
	 */
	public void setOrderGuide(String orderGuide) {
		this.orderGuide = orderGuide;
	}
	/**
	 * @return the creditLimit
	 */
	public Double getCreditLimit() {
		return creditLimit;
	}
	/**
	 * @param creditLimit the creditLimit to set
	 */
	public void setCreditLimit(Double creditLimit) {
		this.creditLimit = creditLimit;
	}
	/**
	 * @return the creditCheck
	 */
	public boolean isCreditCheck() {
		return creditCheck;
	}
	/**
	 * @param creditCheck the creditCheck to set
	 */
	public void setCreditCheck(boolean creditCheck) {
		this.creditCheck = creditCheck;
	}
	/**
	 * @return the openOrdAmt
	 */
	public Double getOpenOrdAmt() {
		return openOrdAmt;
	}
	/**
	 * @param openOrdAmt the openOrdAmt to set
	 */
	public void setOpenOrdAmt(Double openOrdAmt) {
		this.openOrdAmt = openOrdAmt;
	}
	public boolean isHasShoppingCart() {
		return hasShoppingCart;
	}
	public void setHasShoppingCart(boolean hasShoppingCart) {
		this.hasShoppingCart = hasShoppingCart;
	}
	public String getDocid() {
		return docid;
	}
	public void setDocid(String docid) {
		this.docid = docid;
	}
	public String getoBillToName() {
		return oBillToName;
	}
	public void setoBillToName(String oBillToName) {
		this.oBillToName = oBillToName;
	}
	public String getoBillToAddr1() {
		return oBillToAddr1;
	}
	public void setoBillToAddr1(String oBillToAddr1) {
		this.oBillToAddr1 = oBillToAddr1;
	}
	public String getoBillToAddr2() {
		return oBillToAddr2;
	}
	public void setoBillToAddr2(String oBillToAddr2) {
		this.oBillToAddr2 = oBillToAddr2;
	}
	public String getoBillToAddr3() {
		return oBillToAddr3;
	}
	public void setoBillToAddr3(String oBillToAddr3) {
		this.oBillToAddr3 = oBillToAddr3;
	}
	public String getoBillToCity() {
		return oBillToCity;
	}
	public void setoBillToCity(String oBillToCity) {
		this.oBillToCity = oBillToCity;
	}
	public String getoBillToState() {
		return oBillToState;
	}
	public void setoBillToState(String oBillToState) {
		this.oBillToState = oBillToState;
	}
	public String getoBillToZipcode() {
		return oBillToZipcode;
	}
	public void setoBillToZipcode(String oBillToZipcode) {
		this.oBillToZipcode = oBillToZipcode;
	}
	public String getoBillToCountry() {
		return oBillToCountry;
	}
	public void setoBillToCountry(String oBillToCountry) {
		this.oBillToCountry = oBillToCountry;
	}
	public String getoBillToPhone() {
		return oBillToPhone;
	}
	public void setoBillToPhone(String oBillToPhone) {
		this.oBillToPhone = oBillToPhone;
	}
	public String getoBillToEmail() {
		return oBillToEmail;
	}
	public void setoBillToEmail(String oBillToEmail) {
		this.oBillToEmail = oBillToEmail;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public Double getOrginOrdDiscount() {
		return orginOrdDiscount;
	}
	public void setOrginOrdDiscount(Double orginOrdDiscount) {
		this.orginOrdDiscount = orginOrdDiscount;
	}
	public String getoBillToTaxId() {
		return oBillToTaxId;
	}
	public void setoBillToTaxId(String oBillToTaxId) {
		this.oBillToTaxId = oBillToTaxId;
	}
	public ArrayList<RouteStop> getRouteList() {
		return routeList;
	}
	public void setRouteList(ArrayList<RouteStop> routeList) {
		this.routeList = routeList;
	}
	public ArrayList<RouteStop> getDeliveryList() {
		return deliveryList;
	}
	public void setDeliveryList(ArrayList<RouteStop> deliveryList) {
		this.deliveryList = deliveryList;
	}
	public ArrayList<String> getBidList() {
		return bidList;
	}
	public void setBidList(ArrayList<String> bidList) {
		this.bidList = bidList;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public String getAccessId() {
		return accessId;
	}
	public void setAccessId(String accessId) {
		this.accessId = accessId;
	}
	public String getShipVia() {
		return shipVia;
	}
	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getoBillToLatitude() {
		return oBillToLatitude;
	}
	public void setoBillToLatitude(String oBillToLatitude) {
		this.oBillToLatitude = oBillToLatitude;
	}
	public String getoBillToLongitude() {
		return oBillToLongitude;
	}
	public void setoBillToLongitude(String oBillToLongitude) {
		this.oBillToLongitude = oBillToLongitude;
	}
	public boolean isRestrictOrderGuide() {
		return restrictOrderGuide;
	}
	public void setRestrictOrderGuide(boolean restrictOrderGuide) {
		this.restrictOrderGuide = restrictOrderGuide;
	}
	public boolean isCreateTransfer() {
		return createTransfer;
	}
	public void setCreateTransfer(boolean createTransfer) {
		this.createTransfer = createTransfer;
	}
	public String getNewAccountId() {
		return newAccountId;
	}
	public void setNewAccountId(String newAccountId) {
		this.newAccountId = newAccountId;
	}
	public String getLastInvoiceDate() {
		return lastInvoiceDate;
	}
	public void setLastInvoiceDate(String lastInvoiceDate) {
		this.lastInvoiceDate = lastInvoiceDate;
	}
	public String getSalesHistorySyncDate() {
		return salesHistorySyncDate;
	}
	public void setSalesHistorySyncDate(String salesHistorySyncDate) {
		this.salesHistorySyncDate = salesHistorySyncDate;
	}
	public String getOrderGuideSeq() {
		return orderGuideSeq;
	}
	public void setOrderGuideSeq(String orderGuideSeq) {
		this.orderGuideSeq = orderGuideSeq;
	}
	public ArrayList<String> getDeliveryDates() {
		return deliveryDates;
	}
	public void setDeliveryDates(ArrayList<String> deliveryDates) {
		this.deliveryDates = deliveryDates;
	}
	public String getStandardcutOffTime() {
		return standardcutOffTime;
	}
	public void setStandardcutOffTime(String standardcutOffTime) {
		this.standardcutOffTime = standardcutOffTime;
	}
	public String getLateCutOffTime() {
		return lateCutOffTime;
	}
	public void setLateCutOffTime(String lateCutOffTime) {
		this.lateCutOffTime = lateCutOffTime;
	}
	public String getSameDayDelivery() {
		return sameDayDelivery;
	}
	public void setSameDayDelivery(String sameDayDelivery) {
		this.sameDayDelivery = sameDayDelivery;
	}

	public String getRetailCustomer() {
		return retailCustomer;
	}

	public void setRetailCustomer(String retailCustomer) {
		this.retailCustomer = retailCustomer;
	}

}
