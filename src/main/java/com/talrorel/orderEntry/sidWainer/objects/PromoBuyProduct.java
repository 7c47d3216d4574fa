/*
 * Holds one buy-side line of a promotion, keyed by company, promotion and sequence, with the item
 * and quantity a buyer must order. Every field, including the dates and quantities, is a String
 * that starts as "". The class only stores values: nothing parses, validates or relates them.
 * Callers that compare dates or quantities must convert the text themselves.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class PromoBuyProduct {

    private String company = "";
    private String promotion ="";
    private String description ="";
    /**
     * validFrom and validTo are plain text with no format enforced. Comparing them as strings
     * orders them lexically, not by date, unless every caller writes them in one sortable layout.
     */
    private String validFrom ="";
    private String validTo ="";
    private String sequence ="";
    private String buyItem ="";
    private String buyUOM ="";
    /**
     * Both quantities are text, so "" is the untouched default and a parse is needed before any
     * comparison between buyQuantity and maxQuantity.
     */
    private String buyQuantity ="";
    private String maxQuantity ="";
    private String stockingUOM ="";
    /**
     * The stocking-unit quantities are set independently of buyQuantity, maxQuantity and buyUOM.
     * Nothing here converts between the two units, so keeping them consistent is up to whoever
     * fills the object.
     */
    private String buyQuantityInStocking ="";
    private String maxQuantityInStocking ="";

    public PromoBuyProduct() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getBuyItem() {
        return buyItem;
    }

    public void setBuyItem(String buyItem) {
        this.buyItem = buyItem;
    }

    public String getBuyUOM() {
        return buyUOM;
    }

    public void setBuyUOM(String buyUOM) {
        this.buyUOM = buyUOM;
    }

    public String getBuyQuantity() {
        return buyQuantity;
    }

    public void setBuyQuantity(String buyQuantity) {
        this.buyQuantity = buyQuantity;
    }

    public String getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(String maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public String getStockingUOM() {
        return stockingUOM;
    }

    public void setStockingUOM(String stockingUOM) {
        this.stockingUOM = stockingUOM;
    }

    public String getBuyQuantityInStocking() {
        return buyQuantityInStocking;
    }

    public void setBuyQuantityInStocking(String buyQuantityInStocking) {
        this.buyQuantityInStocking = buyQuantityInStocking;
    }

    public String getMaxQuantityInStocking() {
        return maxQuantityInStocking;
    }

    public void setMaxQuantityInStocking(String maxQuantityInStocking) {
        this.maxQuantityInStocking = maxQuantityInStocking;
    }
}
