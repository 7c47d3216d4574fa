/*
 * Holds a set of preference settings as fifteen private fields, each with a getter and setter and
 * no validation. They cover history-retention days, price-override and GP display flags, signature
 * prompts, item grouping and category drill-down, scanning options, receipt printing, three
 * sequence strings and a GPS interval. Nothing here reads or writes storage: callers fill the
 * object and read it back.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class Preference {
    /**
     * daysKeepHistory starts at 0, and nothing here rejects zero or negative values.
     */
    private int daysKeepHistory = 0;
    private boolean userPriceOverride = false;
    private boolean userDisplayGP = false;
    private boolean askSignature = false;
    private boolean askCRSignature = false;
    /**
     * groupItems and autoPrintReceipt are the only flags that default to true. Every other boolean
     * starts false, so a fresh object reports true for just these two.
     */
    private boolean groupItems = true;
    private boolean drillCategory = false;
    /**
     * String settings start as empty strings rather than null. A fresh object returns "" from
     * their getters until a setter stores something else, including null.
     */
    private String scanProduct = "";
    private boolean scanAutoUpdate = false;
    private boolean autoPrintReceipt = true;
    private String shoppingCartProductSeq = "";
    private String orderReceiptPrintSeq = "";
    private boolean allowKDCScanner = false;
    /**
     * gpsLocationInterval is a double starting at 0. Its unit and any lower bound are left to
     * callers.
     */
    private double gpsLocationInterval = 0;
    private String shopFromPriorHistoryDisplaySeq = "";

    public int getDaysKeepHistory() {
        return daysKeepHistory;
    }
    public void setDaysKeepHistory(int daysKeepHistory) {
        this.daysKeepHistory = daysKeepHistory;
    }
    public boolean isUserPriceOverride() {
        return userPriceOverride;
    }
    public void setUserPriceOverride(boolean userPriceOverride) {
        this.userPriceOverride = userPriceOverride;
    }
    public boolean isUserDisplayGP() {
        return userDisplayGP;
    }
    public void setUserDisplayGP(boolean userDisplayGP) {
        this.userDisplayGP = userDisplayGP;
    }
    public boolean isAskSignature() {
        return askSignature;
    }
    public void setAskSignature(boolean askSignature) {
        this.askSignature = askSignature;
    }
    public boolean isGroupItems() {
        return groupItems;
    }
    public void setGroupItems(boolean groupItems) {
        this.groupItems = groupItems;
    }
    public boolean isDrillCategory() {
        return drillCategory;
    }
    public void setDrillCategory(boolean drillCategory) {
        this.drillCategory = drillCategory;
    }
    public boolean isScanAutoUpdate() {
        return scanAutoUpdate;
    }
    public void setScanAutoUpdate(boolean scanAutoUpdate) {
        this.scanAutoUpdate = scanAutoUpdate;
    }
    public boolean isAutoPrintReceipt() {
        return autoPrintReceipt;
    }
    public void setAutoPrintReceipt(boolean autoPrintReceipt) {
        this.autoPrintReceipt = autoPrintReceipt;
    }

    public boolean isAskCRSignature() {
        return askCRSignature;
    }

    public void setAskCRSignature(boolean askCRSignature) {
        this.askCRSignature = askCRSignature;
    }

    public String getScanProduct() {
        return scanProduct;
    }

    public void setScanProduct(String scanProduct) {
        this.scanProduct = scanProduct;
    }

    public String getShoppingCartProductSeq() {
        return shoppingCartProductSeq;
    }

    public void setShoppingCartProductSeq(String shoppingCartProductSeq) {
        this.shoppingCartProductSeq = shoppingCartProductSeq;
    }

    public String getOrderReceiptPrintSeq() {
        return orderReceiptPrintSeq;
    }

    public void setOrderReceiptPrintSeq(String orderReceiptPrintSeq) {
        this.orderReceiptPrintSeq = orderReceiptPrintSeq;
    }

    public boolean isAllowKDCScanner() {
        return allowKDCScanner;
    }

    public void setAllowKDCScanner(boolean allowKDCScanner) {
        this.allowKDCScanner = allowKDCScanner;
    }

    public double getGpsLocationInterval() {
        return gpsLocationInterval;
    }

    public void setGpsLocationInterval(double gpsLocationInterval) {
        this.gpsLocationInterval = gpsLocationInterval;
    }

    public String getShopFromPriorHistoryDisplaySeq() {
        return shopFromPriorHistoryDisplaySeq;
    }

    public void setShopFromPriorHistoryDisplaySeq(String shopFromPriorHistoryDisplaySeq) {
        this.shopFromPriorHistoryDisplaySeq = shopFromPriorHistoryDisplaySeq;
    }
}
