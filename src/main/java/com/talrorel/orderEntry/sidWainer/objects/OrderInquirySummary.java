/*
 * Holds the summary of one order: status and type, a special instruction and three comment lines,
 * identifying numbers, dates, freight and other charges, three discount percentages and amounts,
 * tax, deposit, material total, order total and a signature string. It is a plain holder with a
 * getter and setter for each of its 32 fields. Nothing here computes one amount from another, so
 * orderTotal and materialTotal hold exactly what a caller set.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class OrderInquirySummary {
    private String status = null;
    private String statusDescription = null;
    private String type = null;
    private String typeDescription = null;
    private String specialInstruction = null;
    /**
     * The three comment lines are separate fields, each null until set. Nothing here joins, trims
     * or limits them.
     */
    private String comment1 = null;
    private String comment2 = null;
    private String comment3 = null;
    private String company = null;
    /**
     * Order number and back-order code are private ints that default to 0, so an unset value reads
     * as 0.
     */
    private int orderNo = 0;
    private int backOrderCode = 0;
    /**
     * From here on most fields are package-private, so classes in the same package can assign them
     * directly, bypassing the setters.
     */
    int orderDate = 0;
    int shipDate = 0;
    /**
     * All three dates are plain ints starting at 0, and this class does not parse or check them.
     */
    int invoiceDate = 0;
    /**
     * Money amounts and percentages are boxed Doubles that stay null until set. A caller that sums
     * them must check each for null first, because unboxing a null in arithmetic throws a
     * NullPointerException.
     */
    Double freight = null;
    Double orderTotal = null;
    String poNumber = null;
    String shipVia = null;
    /**
     * invoiceNo is an int, so an order with no invoice set reports 0, while poNumber, shipVia and
     * terms report null.
     */
    int invoiceNo = 0;
    String terms = null;
    /**
     * Percentages and amounts are stored independently: setting discountPct1 does not change
     * discount1 or any total.
     */
    Double discountPct1 = null;
    Double discountPct2 = null;
    Double discountPct3 = null;
    Double discount1 = null;
    Double discount2 = null;
    Double discount3 = null;
    Double handlingCharge = null;
    Double miscCharge = null;
    Double tax = null;
    Double orderDeposit = null;
    /**
     * signature is private and is the only String field that starts as an empty string rather than
     * null.
     */
    private String signature = "";
    Double materialTotal = null;

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatusDescription() {
        return statusDescription;
    }
    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getTypeDescription() {
        return typeDescription;
    }
    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }
    public String getSpecialInstruction() {
        return specialInstruction;
    }
    public void setSpecialInstruction(String specialInstruction) {
        this.specialInstruction = specialInstruction;
    }
    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public int getOrderNo() {
        return orderNo;
    }
    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
    public int getBackOrderCode() {
        return backOrderCode;
    }
    public void setBackOrderCode(int backOrderCode) {
        this.backOrderCode = backOrderCode;
    }
    public int getOrderDate() {
        return orderDate;
    }
    public void setOrderDate(int orderDate) {
        this.orderDate = orderDate;
    }
    public int getShipDate() {
        return shipDate;
    }
    public void setShipDate(int shipDate) {
        this.shipDate = shipDate;
    }
    public int getInvoiceDate() {
        return invoiceDate;
    }
    public void setInvoiceDate(int invoiceDate) {
        this.invoiceDate = invoiceDate;
    }
    public Double getFreight() {
        return freight;
    }
    public void setFreight(Double freight) {
        this.freight = freight;
    }
    public Double getOrderTotal() {
        return orderTotal;
    }
    public void setOrderTotal(Double orderTotal) {
        this.orderTotal = orderTotal;
    }
    public String getPoNumber() {
        return poNumber;
    }
    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }
    public String getShipVia() {
        return shipVia;
    }
    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }
    public int getInvoiceNo() {
        return invoiceNo;
    }
    public void setInvoiceNo(int invoiceNo) {
        this.invoiceNo = invoiceNo;
    }
    public String getTerms() {
        return terms;
    }
    public void setTerms(String terms) {
        this.terms = terms;
    }
    public Double getDiscount1() {
        return discount1;
    }
    public void setDiscount1(Double discount1) {
        this.discount1 = discount1;
    }
    public Double getDiscount2() {
        return discount2;
    }
    public void setDiscount2(Double discount2) {
        this.discount2 = discount2;
    }
    public Double getDiscount3() {
        return discount3;
    }
    public void setDiscount3(Double discount3) {
        this.discount3 = discount3;
    }
    public Double getHandlingCharge() {
        return handlingCharge;
    }
    public void setHandlingCharge(Double handlingCharge) {
        this.handlingCharge = handlingCharge;
    }
    public Double getMiscCharge() {
        return miscCharge;
    }
    public void setMiscCharge(Double miscCharge) {
        this.miscCharge = miscCharge;
    }
    public Double getTax() {
        return tax;
    }
    public void setTax(Double tax) {
        this.tax = tax;
    }
    public Double getMaterialTotal() {
        return materialTotal;
    }
    public void setMaterialTotal(Double materialTotal) {
        this.materialTotal = materialTotal;
    }

    public Double getDiscountPct1() {
        return discountPct1;
    }

    public void setDiscountPct1(Double discountPct1) {
        this.discountPct1 = discountPct1;
    }

    public Double getDiscountPct2() {
        return discountPct2;
    }

    public void setDiscountPct2(Double discountPct2) {
        this.discountPct2 = discountPct2;
    }

    public Double getDiscountPct3() {
        return discountPct3;
    }

    public void setDiscountPct3(Double discountPct3) {
        this.discountPct3 = discountPct3;
    }

    public Double getOrderDeposit() {
        return orderDeposit;
    }

    public void setOrderDeposit(Double orderDeposit) {
        this.orderDeposit = orderDeposit;
    }

    public String getComment2() {
        return comment2;
    }
    public void setComment2(String comment2) {
        this.comment2 = comment2;
    }
    public String getComment1() {
        return comment1;
    }
    public void setComment1(String comment1) {
        this.comment1 = comment1;
    }
    public String getComment3() {
        return comment3;
    }
    public void setComment3(String comment3) {
        this.comment3 = comment3;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Stores the given value as is, so passing null replaces the empty default and later
     * getSignature calls return null.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }
}
