/*
 * Holds quantity and cost fields for an item and location of a company, together with a location
 * name, three extra strings, an order quantity, default-location and drop-ship flags, and a
 * timestamp string. Every accessor reads or writes a single field with no conversion, so nothing
 * here recomputes allLocQty from onhand or chooses among the cost fields.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class Inventory {

    private String company = "";
    private String location = "";
    /**
     * locationName is the only string here that starts as null instead of empty, so callers that
     * print or compare it must allow for null until setLocationName runs.
     */
    private String locationName = null;
    private String item = "";
    /**
     * All quantities and costs are boxed Double starting at 0.0. Setters accept null, and unboxing
     * a null, as in onhand * cost, throws a NullPointerException.
     */
    private Double onhand = 0.0;
    private Double cost = 0.0;
    private Double qtyOnPo = 0.0;
    private Double allLocQty = 0.0;
    private Double lcost = 0.0;
    private Double ocost = 0.0;
    private Double stdcost = 0.0;
    /**
     * extra1, extra2 and extra3 are untyped strings that no method here reads or interprets.
     */
    private String extra1 = "";
    private String extra2 = "";
    private String extra3 = "";
    private Double orderQty = 0.0;
    /**
     * defaultLoc and dropShip are primitive booleans starting false, read through is-prefixed
     * getters.
     */
    private boolean defaultLoc = false;
    private boolean dropShip = false;
    /**
     * timeStamp is a plain string that is never parsed here, so its format is set by whoever fills
     * it.
     */
    private String timeStamp = "";
    private Double marketCost = 0.0;
    private Double salemanCost = 0.0;

    /**
     * The accessors do not follow field order; locationName, stdcost and the later fields have
     * theirs further down.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public Double getOnhand() {
        return onhand;
    }

    public void setOnhand(Double onhand) {
        this.onhand = onhand;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Double getQtyOnPo() {
        return qtyOnPo;
    }

    public void setQtyOnPo(Double qtyOnPo) {
        this.qtyOnPo = qtyOnPo;
    }

    public Double getAllLocQty() {
        return allLocQty;
    }

    public void setAllLocQty(Double allLocQty) {
        this.allLocQty = allLocQty;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public Double getLcost() {
        return lcost;
    }

    public void setLcost(Double lcost) {
        this.lcost = lcost;
    }

    public Double getOcost() {
        return ocost;
    }

    public void setOcost(Double ocost) {
        this.ocost = ocost;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getExtra3() {
        return extra3;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public Double getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(Double orderQty) {
        this.orderQty = orderQty;
    }

    public boolean isDefaultLoc() {
        return defaultLoc;
    }

    public void setDefaultLoc(boolean defaultLoc) {
        this.defaultLoc = defaultLoc;
    }

    public Double getStdcost() {
        return stdcost;
    }

    public void setStdcost(Double stdcost) {
        this.stdcost = stdcost;
    }

    public boolean isDropShip() {
        return dropShip;
    }

    public void setDropShip(boolean dropShip) {
        this.dropShip = dropShip;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Double getMarketCost() {
        return marketCost;
    }

    public void setMarketCost(Double marketCost) {
        this.marketCost = marketCost;
    }

    public Double getSalemanCost() {
        return salemanCost;
    }

    public void setSalemanCost(Double salemanCost) {
        this.salemanCost = salemanCost;
    }
}
