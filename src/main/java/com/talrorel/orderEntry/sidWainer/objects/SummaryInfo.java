/*
 * Holds order-level totals, including subtotal, discount and discount percent, tax, order total,
 * line count, cost and units, plus a unit label. The constructor sets every Double to 0.0 and the
 * label to "", so nothing is null until a setter stores null. No field is derived from another:
 * setting subTotal or discount does not update orderTotal, so callers must keep the figures
 * consistent.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class SummaryInfo {



    private Double subTotal;
    private Double discount;
    private Double discountPct;
    private Double tax;
    private Double orderTotal;
    /**
     * lineCount is stored as a Double, not an int. A count of 3 reads back as 3.0, and callers
     * needing an integer must convert it.
     */
    private Double lineCount;

    private Double totalCost;
    private Double totalUnit;
    private String unitTxt;

    /**
     * Explicit zeros are needed because boxed Double fields would otherwise default to null, and
     * unboxing them would throw NullPointerException.
     */
    public SummaryInfo() {
        this.subTotal=0.00;
        this.discount=0.00;
        this.discountPct=0.00;
        this.tax=0.00;
        this.orderTotal=0.00;
        this.lineCount=0.00;

        this.totalCost=0.00;
        this.totalUnit=0.00;
        this.unitTxt="";

    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public Double getDiscount() {
        return discount;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public Double getTax() {
        return tax;
    }

    public void setTax(Double tax) {
        this.tax = tax;
    }

    public Double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(Double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public Double getLineCount() {
        return lineCount;
    }

    public void setLineCount(Double lineCount) {
        this.lineCount = lineCount;
    }

    public Double getDiscountPct() {
        return discountPct;
    }

    public void setDiscountPct(Double discountPct) {
        this.discountPct = discountPct;
    }

    public Double getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(Double totalCost) {
        this.totalCost = totalCost;
    }

    public Double getTotalUnit() {
        return totalUnit;
    }

    public void setTotalUnit(Double totalUnit) {
        this.totalUnit = totalUnit;
    }

    public String getUnitTxt() {
        return unitTxt;
    }

    public void setUnitTxt(String unitTxt) {
        this.unitTxt = unitTxt;
    }
}
