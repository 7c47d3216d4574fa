/*
 * Holds one order header as a mutable record, with status, keys, addresses, totals and contact
 * data side by side; callers fill it through the setters and read it through the getters. No
 * setter checks or converts its argument, so a null replaces the "" start value and later getters
 * return null. Totals are kept as text, so any sum or comparison needs the caller to parse them
 * first.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Header of one order as kept on the device and sent to the server. Every String starts as "" and
 * discountPct as 0.0. accountCreated is only ever filled from the server's reply, which sets it when
 * the order created a new account; nothing on the device sets it.
 */
public class OrderHeader {

	/**
	 * status is free text; nothing in the class limits it to a set of values or ties it to other
	 * fields.
	 */
	private String status = "";
	private String userId = "";
	/**
	 * cartId is the key this order shares with Deposit and NoOrders records, each of which has a
	 * cartId field of its own.
	 */
	private String cartId = "";
	/**
	 * orderDate is a String with no format enforced here; comparing dates as text gives date order
	 * only if every value uses one fixed-width layout such as yyyyMMdd.
	 */
	private String orderDate = "";
	private String company = "";
	private String customer = "";
	/**
	 * shipto and the shiptoName and address fields are set separately, so changing shipto does not
	 * refresh the address text.
	 */
	private String shipto = "";
	private String location = "";
	private String poNumber = "";
	private String orderType = "";
	private String comments = "";
	/**
	 * comments, comment1 and comment2 are three separate fields with no link between them; setting
	 * one leaves the other two as they were.
	 */
	private String comment1 = "";
	private String comment2 = "";
	private String specialNote = "";
	/**
	 * signature is held as a String like every other field; the class does not check its length or
	 * content.
	 */
	private String signature = "";
	private String shiptoName = "";
	private String shiptoAddress1 = "";
	private String shiptoAddress2 = "";
	private String shiptoAddress3 = "";
	private String shiptoCity = "";
	private String shiptoState = "";
	private String shiptoZip = "";
	private String shiptoCountry = "";
	/**
	 * ovrrideShipTo is set on its own; nothing here makes the shipto fields depend on it.
	 */
	private String ovrrideShipTo = "";
	/**
	 * The bill-to block mirrors the ship-to block field by field, plus phone, email and
	 * coordinates; the two blocks are stored independently, so an order can hold a bill-to address
	 * that differs from its ship-to.
	 */
	private String billToName = "";
	private String billToAddr1 = "";
	private String billToAddr2 = "";
	private String billToAddr3 = "";
	private String billToCity = "";
	private String billToState = "";
	private String billToZip = "";
	private String billToCountry = "";
	private String billToPhone = "";
	private String billToEmail = "";
	/**
	 * Coordinates are Strings here, unlike the doubles in GpsData, so a position of 40.7128 is
	 * stored as the text "40.7128" and needs parsing before any distance math.
	 */
	private String billToLatitude = "";
	private String billToLongitude = "";
	private String taxId = "";
	/**
	 * tax, subTotal and discount are text amounts; a subtotal of 100 is stored as "100.00" only if
	 * the caller formats it that way, since no setter rounds or pads.
	 */
	private String tax = "";
	private String subTotal = "";
	private String discount = "";
	/**
	 * discountPct is the only numeric total, a primitive double that can never be null; no scale
	 * is enforced here, so callers must agree whether 5 percent is held as 5.0 or 0.05.
	 */
	private double discountPct = 0.0;
	private String totalUnit = "";
	/**
	 * orderTotal is not computed from subTotal, tax and discount; it holds whatever text was last
	 * set.
	 */
	private String orderTotal = "";
	private String invoiceNumber = "";
	private String contactName = "";
	private String contactPhone = "";
	private String contactEmail = "";
	/**
	 * s2kOrderNo is stored and returned unchanged, separate from cartId and invoiceNumber, so one
	 * order can carry all three identifiers at once.
	 */
	private String s2kOrderNo = "";
	/**
	 * requestedShipDate, like orderDate, is unchecked text; "" means it was never set.
	 */
	private String requestedShipDate = "";
	private String orderSource = "";
	private String appVersion = "";
	/**
	 * The card holder fields sit apart from any Deposit of the order; nothing here copies them to
	 * or from a deposit.
	 */
	private String cardHolderName = "";
	private String cardHolderZip = "";
	private String cardHolderAddr = "";
	private String shipVia = "";
	private String latitude = "";
	private String longitude = "";
	private String route = "";
	/**
	 * Primitive boolean, so it reads false until changed and can never be null.
	 */
	private boolean accountCreated = false;

	public OrderHeader() {
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Every setter here replaces the stored value with its argument in one assignment, with no
	 * check, so setting a field twice keeps only the last value.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getShipto() {
		return shipto;
	}

	public void setShipto(String shipto) {
		this.shipto = shipto;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getComment1() {
		return comment1;
	}

	public void setComment1(String comment1) {
		this.comment1 = comment1;
	}

	public String getComment2() {
		return comment2;
	}

	public void setComment2(String comment2) {
		this.comment2 = comment2;
	}

	public String getSpecialNote() {
		return specialNote;
	}

	public void setSpecialNote(String specialNote) {
		this.specialNote = specialNote;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getShiptoName() {
		return shiptoName;
	}

	public void setShiptoName(String shiptoName) {
		this.shiptoName = shiptoName;
	}

	public String getShiptoAddress1() {
		return shiptoAddress1;
	}

	public void setShiptoAddress1(String shiptoAddress1) {
		this.shiptoAddress1 = shiptoAddress1;
	}

	public String getShiptoAddress2() {
		return shiptoAddress2;
	}

	public void setShiptoAddress2(String shiptoAddress2) {
		this.shiptoAddress2 = shiptoAddress2;
	}

	public String getShiptoAddress3() {
		return shiptoAddress3;
	}

	public void setShiptoAddress3(String shiptoAddress3) {
		this.shiptoAddress3 = shiptoAddress3;
	}

	public String getShiptoCity() {
		return shiptoCity;
	}

	public void setShiptoCity(String shiptoCity) {
		this.shiptoCity = shiptoCity;
	}

	public String getShiptoState() {
		return shiptoState;
	}

	public void setShiptoState(String shiptoState) {
		this.shiptoState = shiptoState;
	}

	public String getShiptoZip() {
		return shiptoZip;
	}

	public void setShiptoZip(String shiptoZip) {
		this.shiptoZip = shiptoZip;
	}

	public String getShiptoCountry() {
		return shiptoCountry;
	}

	public void setShiptoCountry(String shiptoCountry) {
		this.shiptoCountry = shiptoCountry;
	}

	public String getOvrrideShipTo() {
		return ovrrideShipTo;
	}

	public void setOvrrideShipTo(String ovrrideShipTo) {
		this.ovrrideShipTo = ovrrideShipTo;
	}

	public String getBillToName() {
		return billToName;
	}

	public void setBillToName(String billToName) {
		this.billToName = billToName;
	}

	public String getBillToAddr1() {
		return billToAddr1;
	}

	public void setBillToAddr1(String billToAddr1) {
		this.billToAddr1 = billToAddr1;
	}

	public String getBillToAddr2() {
		return billToAddr2;
	}

	public void setBillToAddr2(String billToAddr2) {
		this.billToAddr2 = billToAddr2;
	}

	public String getBillToAddr3() {
		return billToAddr3;
	}

	public void setBillToAddr3(String billToAddr3) {
		this.billToAddr3 = billToAddr3;
	}

	public String getBillToCity() {
		return billToCity;
	}

	public void setBillToCity(String billToCity) {
		this.billToCity = billToCity;
	}

	public String getBillToState() {
		return billToState;
	}

	public void setBillToState(String billToState) {
		this.billToState = billToState;
	}

	public String getBillToZip() {
		return billToZip;
	}

	public void setBillToZip(String billToZip) {
		this.billToZip = billToZip;
	}

	public String getBillToCountry() {
		return billToCountry;
	}

	public void setBillToCountry(String billToCountry) {
		this.billToCountry = billToCountry;
	}

	public String getBillToPhone() {
		return billToPhone;
	}

	public void setBillToPhone(String billToPhone) {
		this.billToPhone = billToPhone;
	}

	public String getBillToEmail() {
		return billToEmail;
	}

	public void setBillToEmail(String billToEmail) {
		this.billToEmail = billToEmail;
	}

	public String getBillToLatitude() {
		return billToLatitude;
	}

	public void setBillToLatitude(String billToLatitude) {
		this.billToLatitude = billToLatitude;
	}

	public String getBillToLongitude() {
		return billToLongitude;
	}

	public void setBillToLongitude(String billToLongitude) {
		this.billToLongitude = billToLongitude;
	}

	public String getTaxId() {
		return taxId;
	}

	public void setTaxId(String taxId) {
		this.taxId = taxId;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public double getDiscountPct() {
		return discountPct;
	}

	/**
	 * Takes a primitive double, so a caller passing a null Double unboxes it and throws
	 * NullPointerException before this runs.
	 */
	public void setDiscountPct(double discountPct) {
		this.discountPct = discountPct;
	}

	public String getTotalUnit() {
		return totalUnit;
	}

	public void setTotalUnit(String totalUnit) {
		this.totalUnit = totalUnit;
	}

	public String getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(String orderTotal) {
		this.orderTotal = orderTotal;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getS2kOrderNo() {
		return s2kOrderNo;
	}

	public void setS2kOrderNo(String s2kOrderNo) {
		this.s2kOrderNo = s2kOrderNo;
	}

	public String getRequestedShipDate() {
		return requestedShipDate;
	}

	public void setRequestedShipDate(String requestedShipDate) {
		this.requestedShipDate = requestedShipDate;
	}

	public void setOrderSource(String orderSource) {
		this.orderSource = orderSource;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getCardHolderZip() {
		return cardHolderZip;
	}

	public void setCardHolderZip(String cardHolderZip) {
		this.cardHolderZip = cardHolderZip;
	}

	public String getCardHolderAddr() {
		return cardHolderAddr;
	}

	public void setCardHolderAddr(String cardHolderAddr) {
		this.cardHolderAddr = cardHolderAddr;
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

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public boolean isAccountCreated() {
		return accountCreated;
	}

}
