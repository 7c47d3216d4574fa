/*
 * Pairs a location code with an order quantity. Both are strings that default to empty, so the
 * quantity must be parsed before any arithmetic.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class OrderByLocation {
    private String orderQty = "";
    private String locationCode = "";

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public String getOrderQty() {
        return orderQty;
    }

    public void setOrderQty(String orderQty) {
        this.orderQty = orderQty;
    }
}
