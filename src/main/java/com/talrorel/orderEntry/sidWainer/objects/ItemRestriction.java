/*
 * Describes one item restriction for a company and customer by division, class, item and a
 * combined division-class value, held as six strings with plain accessors. All start empty, and
 * nothing here checks that divClass agrees with div and clss, so each one is set on its own.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class ItemRestriction {
    private String company = "";
    private String customer = "";
    private String div = "";
    private String clss = "";
    private String item = "";
    private String divClass = "";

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

    public String getDiv() {
        return div;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public String getClss() {
        return clss;
    }

    public void setClss(String clss) {
        this.clss = clss;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getDivClass() {
        return divClass;
    }

    public void setDivClass(String divClass) {
        this.divClass = divClass;
    }
}
