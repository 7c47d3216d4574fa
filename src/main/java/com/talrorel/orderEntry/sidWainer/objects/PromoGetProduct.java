/*
 * Holds one get-side line of a promotion: the item, unit and quantity granted. It carries the same
 * company, promotion and sequence fields as PromoBuyProduct, and all its fields are Strings
 * defaulting to "" with no parsing or checks.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class PromoGetProduct {

    private String company = "";
    private String promotion = "";
    private String sequence = "";
    /**
     * Because the field itself is named getItem, its accessors become getGetItem and setGetItem.
     * The same applies to getUOM, getQuantity and getQuantityInStocking.
     */
    private String getItem = "";
    private String getUOM = "";
    private String getQuantity = "";
    private String stockingUOM = "";
    private String getQuantityInStocking = "";

    public PromoGetProduct() {
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getGetItem() {
        return getItem;
    }

    public void setGetItem(String getItem) {
        this.getItem = getItem;
    }

    public String getGetUOM() {
        return getUOM;
    }

    public void setGetUOM(String getUOM) {
        this.getUOM = getUOM;
    }

    public String getGetQuantity() {
        return getQuantity;
    }

    public void setGetQuantity(String getQuantity) {
        this.getQuantity = getQuantity;
    }

    public String getStockingUOM() {
        return stockingUOM;
    }

    public void setStockingUOM(String stockingUOM) {
        this.stockingUOM = stockingUOM;
    }

    public String getGetQuantityInStocking() {
        return getQuantityInStocking;
    }

    public void setGetQuantityInStocking(String getQuantityInStocking) {
        this.getQuantityInStocking = getQuantityInStocking;
    }
}
