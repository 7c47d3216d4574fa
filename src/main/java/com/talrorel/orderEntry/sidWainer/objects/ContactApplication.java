/*
 * Holds four independent string values, each starting as an empty string, with a plain getter and
 * setter for each. No setter checks or trims its argument, so passing null stores null and the
 * matching getter then returns null instead of the empty default.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class ContactApplication {

    private String contactApplication = "";
    private String company = "";
    private String access = "";
    private String contactSeq = "";

    public String getContactApplication() {
        return contactApplication;
    }

    public void setContactApplication(String contactApplication) {
        this.contactApplication = contactApplication;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getContactSeq() {
        return contactSeq;
    }

    public void setContactSeq(String contactSeq) {
        this.contactSeq = contactSeq;
    }
}
