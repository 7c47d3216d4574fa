/*
 * Holds one price-list row as plain fields with getters and setters, and has no behaviour of its
 * own. It has the same fields as CustPriceList, except that it holds div and cls where that class
 * holds item and uom, and it has no status. Each setter stores its argument unchanged, and no
 * method derives one field from another.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class CustDivPriceList {

    private String company = "";
    private String prcmatrix ="";
    private String prcgroup ="";
    private String cust ="";
    /**
     * fromDate and toDate are plain ints starting at 0. No method here compares them, so a row
     * whose toDate precedes its fromDate is stored as given.
     */
    private int fromDate =0;
    private int toDate =0;
    private String loc ="";
    private String div = "";
    private String cls = "";
    /**
     * The numeric amounts are boxed Double rather than double. They start at 0.0, but a setter
     * accepts null, and unboxing a null value in arithmetic throws a NullPointerException.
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

    /**
     * The div and cls accessors sit after the markup ones rather than beside their fields. Like
     * every setter here, they store the value unchanged.
     */
    public String getDiv() {
        return div;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }
}
