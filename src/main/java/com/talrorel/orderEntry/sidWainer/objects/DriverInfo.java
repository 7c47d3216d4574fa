/*
 * Holds a driver string, a primaryLoc string and two ints, invPrefix and lastUsedInv, each with a
 * getter and setter. Nothing here advances lastUsedInv, so callers do any numbering built on it.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class DriverInfo {

    /**
     * primaryLoc has no initializer, so it is null until set, unlike driver, which starts empty.
     */
    private String primaryLoc;
    private int invPrefix =0;
    private int lastUsedInv=0;
    private String driver ="";

    public int getInvPrefix() {
        return invPrefix;
    }

    public void setInvPrefix(int invPrefix) {
        this.invPrefix = invPrefix;
    }

    public int getLastUsedInv() {
        return lastUsedInv;
    }

    public void setLastUsedInv(int lastUsedInv) {
        this.lastUsedInv = lastUsedInv;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getPrimaryLoc() {
        return primaryLoc;
    }

    public void setPrimaryLoc(String primaryLoc) {
        this.primaryLoc = primaryLoc;
    }
}
