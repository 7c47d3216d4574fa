/*
 * Holds the header of a completed form as plain fields with getters and setters. The fields hold
 * the filling user, the account keys, two full name-and-address blocks, and the cart, form,
 * revision, signature and reference values. linkToAccount is not tied to whether the account
 * fields are filled, so callers must keep the flag and those fields consistent themselves. userId
 * has a setter but no getter.
 */
package com.talrorel.orderEntry.sidWainer.objects;

/**
 * The header of one completed form: who filled it, for which account, and which form and
 * revision. The account fields stay empty for a form not linked to an account.
 */
public class CompletedFormHeader {

	/**
	 * Write-only through this class; it can be read back only by something outside its public
	 * methods, such as reflection.
	 */
	private String userId = "";
	private String company = "";
	private String customer = "";
	private String shipto = "";
	/**
	 * The c-prefixed fields form one address block (name, three lines, city, state, zip, country).
	 * The s-prefixed fields below form a second block with the same layout, and nothing copies
	 * values between the two.
	 */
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
	private String saddress2 = "";
	private String saddress3 = "";
	private String scity = "";
	private String sstate = "";
	private String szip = "";
	private String scountry = "";
	/**
	 * Stays "" until set; no link between cartId and formId is checked here.
	 */
	private String cartId = "";
	private String formId = "";
	/**
	 * Reads 0 until set. Nothing here checks that the number matches an existing revision of
	 * formId.
	 */
	private int revisionId = 0;
	/**
	 * False by default. Changing it neither clears nor fills the customer, shipto or address
	 * fields.
	 */
	private boolean linkToAccount = false;
	/**
	 * Plain text, and its content or encoding is not defined or checked in this class.
	 */
	private String signature = "";
	private String ref = "";

	public void setUserId(String userId) {
		this.userId = userId;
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

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getCaddress1() {
		return caddress1;
	}

	public void setCaddress1(String caddress1) {
		this.caddress1 = caddress1;
	}

	public String getCaddress2() {
		return caddress2;
	}

	public void setCaddress2(String caddress2) {
		this.caddress2 = caddress2;
	}

	public String getCaddress3() {
		return caddress3;
	}

	public void setCaddress3(String caddress3) {
		this.caddress3 = caddress3;
	}

	public String getCcity() {
		return ccity;
	}

	public void setCcity(String ccity) {
		this.ccity = ccity;
	}

	public String getCstate() {
		return cstate;
	}

	public void setCstate(String cstate) {
		this.cstate = cstate;
	}

	public String getCzip() {
		return czip;
	}

	public void setCzip(String czip) {
		this.czip = czip;
	}

	public String getCcountry() {
		return ccountry;
	}

	public void setCcountry(String ccountry) {
		this.ccountry = ccountry;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getSaddress1() {
		return saddress1;
	}

	public void setSaddress1(String saddress1) {
		this.saddress1 = saddress1;
	}

	public String getSaddress2() {
		return saddress2;
	}

	public void setSaddress2(String saddress2) {
		this.saddress2 = saddress2;
	}

	public String getSaddress3() {
		return saddress3;
	}

	public void setSaddress3(String saddress3) {
		this.saddress3 = saddress3;
	}

	public String getScity() {
		return scity;
	}

	public void setScity(String scity) {
		this.scity = scity;
	}

	public String getSstate() {
		return sstate;
	}

	public void setSstate(String sstate) {
		this.sstate = sstate;
	}

	public String getSzip() {
		return szip;
	}

	public void setSzip(String szip) {
		this.szip = szip;
	}

	public String getScountry() {
		return scountry;
	}

	public void setScountry(String scountry) {
		this.scountry = scountry;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public int getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(int revisionId) {
		this.revisionId = revisionId;
	}

	public boolean isLinkToAccount() {
		return linkToAccount;
	}

	/**
	 * Only stores the flag, with no side effects on other fields.
	 */
	public void setLinkToAccount(boolean linkToAccount) {
		this.linkToAccount = linkToAccount;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}
}
