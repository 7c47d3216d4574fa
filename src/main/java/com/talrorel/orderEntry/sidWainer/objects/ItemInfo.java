/*
 * Carries pricing and availability results for one item, in the context of a company, customer,
 * ship-to, department and location. It also holds a second case-level item with its own unit of
 * measure and availability. Every member is a plain getter and setter with no logic, so the
 * class's only behaviour lies in its initial values, which mix empty strings, zeros and nulls.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class ItemInfo {
    private String company = "";
    private String customer = "";
    private String shipto = "";
    private String department = "";
    private String location = "";
    /**
     * itemNumber, priceCode and priceSource start as null rather than empty, so callers must
     * null-check them until a setter has run, and an unset value stays distinct from an empty one.
     */
    private String itemNumber = null;
    private String priceCode = null;
    private String priceSource = null;
    /**
     * price and availability are boxed Doubles that default to null, which lets a value not yet
     * looked up differ from a real 0. Unboxing either into a double before it is set throws a
     * NullPointerException.
     */
    private Double price = null;
    /**
     * The line price and line discount, by contrast, default to 0, so they read as zero amounts
     * until set.
     */
    private Double linePrice = 0D;
    private Double lineDiscount = 0D;
    private Double availability = null;
    private String uom = "";
    private String docid = "";
    /**
     * The case-level fields default to an empty string and 0, not null, so an item with no case
     * data looks the same as one with zero case availability.
     */
    private String caseItemNumber = "";
    private String caseUom = "";
    private Double caseAvailability = 0D;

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

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getAvailability() {
        return availability;
    }

    public void setAvailability(Double availability) {
        this.availability = availability;
    }

    public Double getLinePrice() {
        return linePrice;
    }

    public void setLinePrice(Double linePrice) {
        this.linePrice = linePrice;
    }

    public Double getLineDiscount() {
        return lineDiscount;
    }

    public void setLineDiscount(Double lineDiscount) {
        this.lineDiscount = lineDiscount;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getPriceSource() {
        return priceSource;
    }

    public void setPriceSource(String priceSource) {
        this.priceSource = priceSource;
    }

    public String getCaseUom() {
        return caseUom;
    }

    public void setCaseUom(String caseUom) {
        this.caseUom = caseUom;
    }

    public String getCaseItemNumber() {
        return caseItemNumber;
    }

    public void setCaseItemNumber(String caseItemNumber) {
        this.caseItemNumber = caseItemNumber;
    }

    public Double getCaseAvailability() {
        return caseAvailability;
    }

    public void setCaseAvailability(Double caseAvailability) {
        this.caseAvailability = caseAvailability;
    }
}
