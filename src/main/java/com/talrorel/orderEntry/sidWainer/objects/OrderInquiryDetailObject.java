/*
 * Holds one line of an order inquiry as plain fields with getters and setters, and lets a line
 * travel between Android components as a Parcelable. Only six values cross a Parcel: writeToParcel
 * flattens them, and CREATOR rebuilds the object through the private Parcel constructor, which
 * must read them in the same order. Prices, the lot list and the other fields are not carried.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderInquiryDetailObject implements Parcelable {

    /**
     * Fields with no access modifier are package-private, so other classes in this package can
     * assign them directly without going through the setters.
     */
    int lineNo = 0;
    boolean comment = false;
    String itemNumber = null;
    String location = null;
    String description1 = null;
    String description2 = null;
    /**
     * Quantities and most amounts are boxed Doubles that stay null until set, so a caller that
     * unboxes them needs a null check. pricePcUOM and totalCatchWeight start at 0.0 instead.
     */
    Double qtyShip = null;
    Double qtyBo = null;
    String uom = null;
    Double price = null;
    private Double linePrice = null;
    Double discount = null;
    String priceCode = null;
    String taxable = null;
    String etaDate = null;
    private String pcUOM = "";
    private Double pricePcUOM = 0.0;
    private Double totalCatchWeight = 0.0;
    /**
     * extPrice is a primitive double, so it starts at 0 rather than null. Its Double accessors box
     * and unbox it, so passing null to setExtPrice throws a NullPointerException.
     */
    double extPrice = 0;
    ArrayList<InventoryLots> lotList;

    public int getLineNo () {return lineNo;}
    public void setLineNo (int lineNo) {this.lineNo = lineNo;}
    public boolean isComment () {return comment;}
    public void setComment (boolean comment) {this.comment = comment;}
    public String getItemNumber() {
        return itemNumber;
    }
    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public String getDescription1() {
        return description1;
    }
    public void setDescription1(String description1) {
        this.description1 = description1;
    }
    public String getDescription2() {
        return description2;
    }
    public void setDescription2(String description2) {
        this.description2 = description2;
    }
    public Double getQtyShip() {
        return qtyShip;
    }
    public void setQtyShip(Double qtyShip) {
        this.qtyShip = qtyShip;
    }
    public Double getQtyBo() {
        return qtyBo;
    }
    public void setQtyBo(Double qtyBo) {
        this.qtyBo = qtyBo;
    }
    public String getUom() {
        return uom;
    }
    public void setUom(String uom) {
        this.uom = uom;
    }
    public Double getPrice() {
        return price;
    }
    public void setPrice(Double price) {
        this.price = price;
    }
    public Double getDiscount() {
        return discount;
    }
    public void setDiscount(Double discount) {
        this.discount = discount;
    }
    public String getPriceCode() {
        return priceCode;
    }
    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }
    public String getTaxable() {
        return taxable;
    }
    public void setTaxable(String taxable) {
        this.taxable = taxable;
    }
    public String getEtaDate() {
        return etaDate;
    }
    public void setEtaDate(String etaDate) {
        this.etaDate = etaDate;
    }
    public Double getExtPrice() {
        return extPrice;
    }

    public void setExtPrice(Double extPrice) {
        this.extPrice = extPrice;
    }

    public Double getLinePrice() {
        return linePrice;
    }
    public void setLinePrice(Double linePrice) {
        this.linePrice = linePrice;
    }
    /**
     * Returns 0 because the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemNumber);
        dest.writeString(uom);
        dest.writeValue(qtyBo);
        dest.writeValue(qtyShip);
        dest.writeString(taxable);
        dest.writeByte((byte) (comment ? 1 : 0));
    }

    /**
     * Android finds this field by its exact name when it unparcels the class, so it must stay
     * public, static and final.
     */
    public static final Creator CREATOR =
            new Creator() {
                public OrderInquiryDetailObject createFromParcel(Parcel in) {
                    return new OrderInquiryDetailObject(in);
                }

                public OrderInquiryDetailObject[] newArray(int size) {
                    return new OrderInquiryDetailObject[size];
                }
            };

    /**
     * Reads back in the same order writeToParcel wrote. Every field not read here keeps its
     * declared default on the receiving side: lineNo is 0, price is null, pcUOM is "" and lotList
     * is null.
     */
    private OrderInquiryDetailObject(Parcel in) {
        itemNumber = in.readString();
        uom = in.readString();
        qtyBo = (Double) in.readValue(Double.class.getClassLoader());
        qtyShip = (Double) in.readValue(Double.class.getClassLoader());
        taxable = in.readString();
        // Any non-zero byte reads back as true, which matches the 1 that writeToParcel writes for
        // a comment line.
        comment = in.readByte() != 0;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes lots changes this line's
     * list. The list is null until setLotList is called.
     */
    public ArrayList<InventoryLots> getLotList() {
        return lotList;
    }

    public void setLotList(ArrayList<InventoryLots> lotList) {
        this.lotList = lotList;
    }

    public String getPcUOM() {
        return pcUOM;
    }

    public void setPcUOM(String pcUOM) {
        this.pcUOM = pcUOM;
    }

    public Double getPricePcUOM() {
        return pricePcUOM;
    }

    public void setPricePcUOM(Double pricePcUOM) {
        this.pricePcUOM = pricePcUOM;
    }

    public Double getTotalCatchWeight() {
        return totalCatchWeight;
    }

    public void setTotalCatchWeight(Double totalCatchWeight) {
        this.totalCatchWeight = totalCatchWeight;
    }

}
