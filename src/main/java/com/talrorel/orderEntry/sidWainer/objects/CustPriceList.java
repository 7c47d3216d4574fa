/*
 * Holds one price-list row: identifying strings such as company, prcmatrix, prcgroup, cust, loc,
 * item and uom, plus a fromDate and toDate pair, a quantity, a price, discount and markup
 * settings, and a status string. Every accessor reads or writes exactly one field with no
 * validation or conversion, and nothing here derives one value from another.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class CustPriceList {

    private String company = "";
    private String prcmatrix ="";
    private String prcgroup ="";
    private String cust ="";
    /**
     * The date range is two ints starting at 0, and there is no check here that fromDate is not
     * after toDate.
     */
    private int fromDate =0;
    private int toDate =0;
    private String loc ="";
    private String item = "";
    private String uom = "";
    /**
     * sqty, price, discRate and markup are boxed Double fields. They start at 0.0 but accept null
     * through their setters, so a caller that unboxes them, as in arithmetic, must guard against
     * null.
     */
    private Double sqty =0.0;
    private Double price =0.0;
    private String priceclass="";
    private String crcd ="";
    private Double discRate =0.0;
    private String discBased ="";
    private Double markup =0.0;
    private String markupOn="";
    private String markupType="";
    /**
     * status starts as an empty string and is only touched by its own getter and setter; no other
     * method here consults it.
     */
    private String status = "";

    /**
     * The explicit no-arg constructor adds nothing beyond the field initializers, so a new object
     * has empty strings, zero dates and 0.0 amounts.
     */
    public CustPriceList() {
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPrcmatrix() {
        return prcmatrix;
    }

    public void setPrcmatrix(String prcmatrix) {
        this.prcmatrix = prcmatrix;
    }

    public String getPrcgroup() {
        return prcgroup;
    }

    public void setPrcgroup(String prcgroup) {
        this.prcgroup = prcgroup;
    }

    public String getCust() {
        return cust;
    }

    public void setCust(String cust) {
        this.cust = cust;
    }

    public int getFromDate() {
        return fromDate;
    }

    public void setFromDate(int fromDate) {
        this.fromDate = fromDate;
    }

    public int getToDate() {
        return toDate;
    }

    public void setToDate(int toDate) {
        this.toDate = toDate;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public Double getSqty() {
        return sqty;
    }

    public void setSqty(Double sqty) {
        this.sqty = sqty;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getPriceclass() {
        return priceclass;
    }

    public void setPriceclass(String priceclass) {
        this.priceclass = priceclass;
    }

    public String getCrcd() {
        return crcd;
    }

    public void setCrcd(String crcd) {
        this.crcd = crcd;
    }

    public Double getDiscRate() {
        return discRate;
    }

    public void setDiscRate(Double discRate) {
        this.discRate = discRate;
    }

    public String getDiscBased() {
        return discBased;
    }

    public void setDiscBased(String discBased) {
        this.discBased = discBased;
    }

    public Double getMarkup() {
        return markup;
    }

    public void setMarkup(Double markup) {
        this.markup = markup;
    }

    public String getMarkupOn() {
        return markupOn;
    }

    public void setMarkupOn(String markupOn) {
        this.markupOn = markupOn;
    }

    public String getMarkupType() {
        return markupType;
    }

    public void setMarkupType(String markupType) {
        this.markupType = markupType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
