/*
 * Holds a sales rep's number, company and name. Here company is an int, not a String as in the
 * other objects; the constructor sets both numbers to 0 and the name to "".
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class SalesRep {
    private int company;
    private int salesrep;
    private String name;

    public SalesRep() {
        this.company = 0;
        this.salesrep = 0;
        this.name="";
    }

    public int getCompany() {
        return company;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public int getSalesrep() {
        return salesrep;
    }

    public void setSalesrep(int salesrep) {
        this.salesrep = salesrep;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
