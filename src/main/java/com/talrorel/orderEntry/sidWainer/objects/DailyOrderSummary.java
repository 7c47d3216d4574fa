/*
 * Holds one summary row of order figures: a date, an order type and a payment type, plus per-kind
 * counts, sync counts and totals for regular, quote, future, sale and return orders. It also holds
 * totals split by payment method and collected amounts by method. Each value is a separate field
 * set by the caller. No method adds the parts or checks them against orderTotal, so keeping the
 * figures consistent is up to whoever fills the object. All numbers are primitives, so they start
 * at zero and can never be null.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class DailyOrderSummary {

    /**
     * returnSyncCount has no initializer, but as an int field it still starts at 0 like the other
     * counts. It is declared apart from returnCount and returnTotal, so the return group's three
     * fields are not together.
     */
    private int returnSyncCount;
    /**
     * date is held as a plain string with no parsing, so its format is whatever the caller stores;
     * it starts empty.
     */
    private String date = "";
    private String orderType = "";
    private String paymentType = "";
    /**
     * orderTotal is independent of the per-kind totals below. For example, setting regularTotal to
     * 100.0 and saleTotal to 50.0 leaves orderTotal at 0.0 until it is set itself.
     */
    private double orderTotal =0.0;
    /**
     * Each order kind uses a count, a sync count and a total. Nothing here keeps a sync count at
     * or below its count.
     */
    private int regularCount =0;
    private int regularSyncCount =0;
    private double regularTotal =0.0;
    private int quoteCount =0;
    private int quoteSyncCount =0;
    private double quoteTotal =0.0;
    private int futureCount =0;
    private int futureSyncCount =0;
    private double futureTotal =0.0;
    private int saleCount =0;
    private int saleSyncCount =0;
    private double saleTotal =0.0;
    private int returnCount =0;
    private double returnTotal =0.0;
    /**
     * These five totals split orders by payment method, and no code here requires them to add up
     * to orderTotal.
     */
    private double orderCreditTotal=0.0;
    private double orderCashTotal=0.0;
    private double orderCheckTotal=0.0;
    private double orderGiftCardTotal=0.0;
    private double orderOfflinePaymentTotal=0.0;
    /**
     * The collected amounts are kept apart from the order payment totals above, and only cash,
     * check and credit have one. No method moves value between the two groups.
     */
    private double collectedCash=0.0;
    private double collectedCheck=0.0;
    private double collectedCredit=0.0;

    /**
     * The empty constructor relies entirely on the field initializers, so a new summary has empty
     * strings and every count and total at zero.
     */
    public DailyOrderSummary() {

    }

    public double getOrderCreditTotal() {
        return orderCreditTotal;
    }

    public void setOrderCreditTotal(double orderCreditTotal) {
        this.orderCreditTotal = orderCreditTotal;
    }

    public double getOrderCashTotal() {
        return orderCashTotal;
    }

    public void setOrderCashTotal(double orderCashTotal) {
        this.orderCashTotal = orderCashTotal;
    }

    public double getOrderCheckTotal() {
        return orderCheckTotal;
    }

    public void setOrderCheckTotal(double orderCheckTotal) {
        this.orderCheckTotal = orderCheckTotal;
    }

    /**
     * The accessors are not in field order, but each reads or writes exactly one field with no
     * side effect.
     */
    public int getRegularCount() {
        return regularCount;
    }

    public void setRegularCount(int regularCount) {
        this.regularCount = regularCount;
    }

    public int getRegularSyncCount() {
        return regularSyncCount;
    }

    public void setRegularSyncCount(int regularSyncCount) {
        this.regularSyncCount = regularSyncCount;
    }

    public double getRegularTotal() {
        return regularTotal;
    }

    public void setRegularTotal(double regularTotal) {
        this.regularTotal = regularTotal;
    }

    public int getQuoteCount() {
        return quoteCount;
    }

    public void setQuoteCount(int quoteCount) {
        this.quoteCount = quoteCount;
    }

    public int getQuoteSyncCount() {
        return quoteSyncCount;
    }

    public void setQuoteSyncCount(int quoteSyncCount) {
        this.quoteSyncCount = quoteSyncCount;
    }

    public double getQuoteTotal() {
        return quoteTotal;
    }

    public void setQuoteTotal(double quoteTotal) {
        this.quoteTotal = quoteTotal;
    }

    public int getFutureCount() {
        return futureCount;
    }

    public void setFutureCount(int futureCount) {
        this.futureCount = futureCount;
    }

    public int getFutureSyncCount() {
        return futureSyncCount;
    }

    public void setFutureSyncCount(int futureSyncCount) {
        this.futureSyncCount = futureSyncCount;
    }

    public double getFutureTotal() {
        return futureTotal;
    }

    public void setFutureTotal(double futureTotal) {
        this.futureTotal = futureTotal;
    }

    public int getReturnCount() {
        return returnCount;
    }

    public void setReturnCount(int returnCount) {
        this.returnCount = returnCount;
    }

    public int getReturnSyncCount() {
        return returnSyncCount;
    }

    public void setReturnSyncCount(int returnSyncCount) {
        this.returnSyncCount = returnSyncCount;
    }

    public double getReturnTotal() {
        return returnTotal;
    }

    public void setReturnTotal(double returnTotal) {
        this.returnTotal = returnTotal;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public double getOrderOfflinePaymentTotal() {
        return orderOfflinePaymentTotal;
    }

    public void setOrderOfflinePaymentTotal(double orderOfflinePaymentTotal) {
        this.orderOfflinePaymentTotal = orderOfflinePaymentTotal;
    }

    public double getOrderGiftCardTotal() {
        return orderGiftCardTotal;
    }

    public void setOrderGiftCardTotal(double orderGiftCardTotal) {
        this.orderGiftCardTotal = orderGiftCardTotal;
    }

    public int getSaleCount() {
        return saleCount;
    }

    public void setSaleCount(int saleCount) {
        this.saleCount = saleCount;
    }

    public int getSaleSyncCount() {
        return saleSyncCount;
    }

    public void setSaleSyncCount(int saleSyncCount) {
        this.saleSyncCount = saleSyncCount;
    }

    public double getSaleTotal() {
        return saleTotal;
    }

    public void setSaleTotal(double saleTotal) {
        this.saleTotal = saleTotal;
    }

    public double getCollectedCash() {
        return collectedCash;
    }

    public void setCollectedCash(double collectedCash) {
        this.collectedCash = collectedCash;
    }

    public double getCollectedCheck() {
        return collectedCheck;
    }

    public void setCollectedCheck(double collectedCheck) {
        this.collectedCheck = collectedCheck;
    }

    public double getCollectedCredit() {
        return collectedCredit;
    }

    public void setCollectedCredit(double collectedCredit) {
        this.collectedCredit = collectedCredit;
    }
}
