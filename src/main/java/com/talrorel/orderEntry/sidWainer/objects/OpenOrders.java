/*
 * Models one open order line for a customer and ship-to at a location: the item, the order,
 * back-order and line identifiers, the unit of measure, three quantities, and the order date and
 * type. Its members are bare getters and setters. Strings start empty and quantities start at 0.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class OpenOrders {

    private String company = "";
    private String customer = "";
    private String shipto = "";
    private String location = "";
    private String itemNumber = "";
    /**
     * order, backord and line are held as strings, so numeric values compare as text (for example
     * "10" before "9") unless the caller converts them.
     */
    private String order = "";
    private String backord = "";
    private String line = "";
    private String uom = "";
    /**
     * The quantities are primitive doubles, so unlike the boxed fields in the sibling classes they
     * can never be null, and they read as 0 until set.
     */
    private double ordQty = 0d;
    private double shpQty = 0d;
    /**
     * bkoQty is stored on its own and is not derived here from ordQty minus shpQty, so a caller
     * that changes either of those must set it too.
     */
    private double bkoQty = 0d;
    private String ordDate = "";
    private String ordType = "";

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

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getBackord() {
        return backord;
    }

    public void setBackord(String backord) {
        this.backord = backord;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getOrdQty() {
        return ordQty;
    }

    public void setOrdQty(double ordQty) {
        this.ordQty = ordQty;
    }

    public double getShpQty() {
        return shpQty;
    }

    public void setShpQty(double shpQty) {
        this.shpQty = shpQty;
    }

    public double getBkoQty() {
        return bkoQty;
    }

    public void setBkoQty(double bkoQty) {
        this.bkoQty = bkoQty;
    }

    public String getOrdDate() {
        return ordDate;
    }

    public void setOrdDate(String ordDate) {
        this.ordDate = ordDate;
    }

    public String getOrdType() {
        return ordType;
    }

    public void setOrdType(String ordType) {
        this.ordType = ordType;
    }
}
