/*
 * Holds a last invoice date with sales and cost figures, and can fill itself from a JSON string
 * through Gson.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class LastInvDateInfo {

    private String lastInvoiceDate = "";
    private Double sales = 0.0;
    private Double cost = 0.0;
    private Double lastSales = 0.0;
    private Double lastCost = 0.0;

    public LastInvDateInfo() {}

    /**
     * Parses js into a temporary instance and copies its five fields across. A null or empty
     * string is parsed as "{}", so the temporary instance keeps its initial "" and 0.0 values,
     * because Gson uses the no-argument constructor. Malformed JSON throws JsonSyntaxException,
     * which is printed and swallowed, and this leaves every field at its initial value. A field
     * given as null in the JSON is copied over as null.
     */
    public LastInvDateInfo(String js) {
        Gson gson = new Gson();
        try {
            LastInvDateInfo lastInvDateInfo = gson.fromJson(js == null || js.isEmpty() ? "{}" : js, LastInvDateInfo.class);
            this.lastInvoiceDate = lastInvDateInfo.getLastInvoiceDate();
            this.sales = lastInvDateInfo.getSales();
            this.cost = lastInvDateInfo.getCost();
            this.lastSales = lastInvDateInfo.getLastSales();
            this.lastCost = lastInvDateInfo.getLastCost();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public String getLastInvoiceDate() {
        return lastInvoiceDate;
    }

    public void setLastInvoiceDate(String lastInvoiceDate) {
        this.lastInvoiceDate = lastInvoiceDate;
    }

    public Double getSales() {
        return sales;
    }

    public void setSales(Double sales) {
        this.sales = sales;
    }

    public Double getCost() {
        return cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    public Double getLastSales() {
        return lastSales;
    }

    public void setLastSales(Double lastSales) {
        this.lastSales = lastSales;
    }

    public Double getLastCost() {
        return lastCost;
    }

    public void setLastCost(Double lastCost) {
        this.lastCost = lastCost;
    }
}
