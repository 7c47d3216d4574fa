/*
 * Groups what belongs to one order inquiry: bill-to and ship-to, the summary, the detail lines,
 * tracking strings and deposits. Each reference starts null and is stored and returned as is, with
 * no copying. A list obtained from a getter is therefore the same list this object holds, and
 * changes to it show here.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

public class OrderInquiryInfo {
    /**
     * All six fields are package-private, so classes in this package can also set them without the
     * setters.
     */
    BillTo billTo;
    ShipTo shipTo;
    OrderInquirySummary orderSummary;
    ArrayList<OrderInquiryDetailObject> orderDetailList;
    ArrayList<String> trackingInfo;
    ArrayList<Deposit> depositSummary;
    public BillTo getBillTo() {
        return billTo;
    }
    public void setBillTo(BillTo billTo) {
        this.billTo = billTo;
    }
    public ShipTo getShipTo() {
        return shipTo;
    }
    public void setShipTo(ShipTo shipTo) {
        this.shipTo = shipTo;
    }
    public OrderInquirySummary getOrderSummary() {
        return orderSummary;
    }
    public void setOrderSummary(OrderInquirySummary orderSummary) {
        this.orderSummary = orderSummary;
    }
    public ArrayList<OrderInquiryDetailObject> getOrderDetailList() {
        return orderDetailList;
    }
    public void setOrderDetailList(ArrayList<OrderInquiryDetailObject> orderDetailList) {
        this.orderDetailList = orderDetailList;
    }
    public ArrayList<String> getTrackingInfo() {
        return trackingInfo;
    }
    public void setTrackingInfo(ArrayList<String> trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    public void setDepositSummary(ArrayList<Deposit> depositSummary) {
        this.depositSummary = depositSummary;
    }

    public ArrayList<Deposit> getDepositSummary() {
        return depositSummary;
    }
}
