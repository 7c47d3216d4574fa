/*
 * Holds one inventory lot row as a mutable bean: string identifiers and dates plus three quantity
 * figures, each reached through a plain getter and setter with no checks or side effects. Every
 * string starts as an empty string and every quantity at 0.0, so a new instance returns no nulls
 * until a caller passes null to a setter.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class InventoryLots {

    private String company = "";
    private String location = "";
    private String item = "";
    private String bin = "";
    private String lot = "";
    private String sysLot = "";
    private String description = "";
    /**
     * Both dates are kept as raw strings, and no format is parsed or enforced here, so comparing
     * them as dates is left to the caller.
     */
    private String recvDate = "";
    private String expDate = "";
    private double onHandQty = 0.0;
    private double committedQty = 0.0;
    /**
     * Stored exactly as set and never computed from onHandQty and committedQty, so a caller that
     * changes either of those must set this too to keep the three consistent.
     */
    private double availQty = 0.0;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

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

    public String getBin() {
        return bin;
    }

    public void setBin(String bin) {
        this.bin = bin;
    }

    public String getLot() {
        return lot;
    }

    public void setLot(String lot) {
        this.lot = lot;
    }

    public String getSysLot() {
        return sysLot;
    }

    public void setSysLot(String sysLot) {
        this.sysLot = sysLot;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRecvDate() {
        return recvDate;
    }

    public void setRecvDate(String recvDate) {
        this.recvDate = recvDate;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public double getOnHandQty() {
        return onHandQty;
    }

    public void setOnHandQty(double onHandQty) {
        this.onHandQty = onHandQty;
    }

    public double getCommittedQty() {
        return committedQty;
    }

    public void setCommittedQty(double committedQty) {
        this.committedQty = committedQty;
    }

    public double getAvailQty() {
        return availQty;
    }

    public void setAvailQty(double availQty) {
        this.availQty = availQty;
    }
}
