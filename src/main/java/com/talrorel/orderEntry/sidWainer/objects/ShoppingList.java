/*
 * Holds one line of a customer's purchase history (item, sold quantity and unit, prices, order and
 * invoice references). It can be passed between Android components as a Parcelable. writeToParcel
 * flattens the fields in a fixed order, and the private Parcel constructor reads them back in that
 * same order through CREATOR. Three values stay out of that round trip: docid, lotList and the
 * flags argument. lotList and docid are neither written nor read, so a copy rebuilt from a parcel
 * has lotList null and docid "".
 */
package com.talrorel.orderEntry.sidWainer.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShoppingList implements Parcelable {

    private String company = "";
    private String customer = "";
    private String shipTo = "";
    private String item = "";
    private int invoiceDate = 0;
    private Double lastSaleprice = 0.00;
    private Double lineDiscount = 0.00;
    private Double linePrice = 0.00;
    private String soldQty = "";
    private String soldUom = "";
    private String order = "";
    private String backOrder = "";
    private String line = "";
    private String invoice = "";
    private String priceCode = "";
    private String returnQty = "";

    /**
     * This field has no initializer, so getLotList returns null until setLotList is called.
     */
    private ArrayList<InventoryLots> lotList;

    /**
     * docid starts as "" and is not parcelled, so it is lost when the object crosses a Parcel.
     */
    private String docid = "";

    private String pcUOM = "";
    private Double pricePcUOM =0.00;

    private Double totalCatchWeight =0.00;

    /**
     * The public constructor keeps the field defaults, and callers populate the object through
     * setters.
     */
    public ShoppingList() {

    }

    /**
     * The reads must match writeToParcel one for one in type and order: four strings, an int,
     * three doubles, eight strings, pcUOM, then two doubles. If a field is added to one side only,
     * every later read takes the wrong bytes; for example, an extra string written before
     * invoiceDate would make readInt consume string data.
     */
    private ShoppingList(Parcel in) {
        this.company = in.readString();
        this.customer = in.readString();
        this.shipTo = in.readString();
        this.item = in.readString();
        this.invoiceDate = in.readInt();
        this.lastSaleprice = in.readDouble();
        this.lineDiscount = in.readDouble();
        this.linePrice = in.readDouble();
        this.soldQty = in.readString();
        this.soldUom = in.readString();
        this.order = in.readString();
        this.backOrder = in.readString();
        this.line = in.readString();
        this.invoice = in.readString();
        this.priceCode = in.readString();
        this.returnQty = in.readString();
        this.pcUOM = in.readString();

        this.pricePcUOM = in.readDouble();
        this.totalCatchWeight = in.readDouble();
    }

    /**
     * Returning 0 declares that the flattened form contains no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     * createFromParcel hands the parcel to the private constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public ShoppingList createFromParcel(Parcel in) {
            return new ShoppingList(in);
        }

        // The returned array has the requested length with every slot null. The framework fills
        // it.
        public ShoppingList[] newArray(int size) {
            return new ShoppingList[size];
        }
    };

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

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(int invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Double getLastSaleprice() {
        return lastSaleprice;
    }

    public void setLastSaleprice(Double lastSaleprice) {
        this.lastSaleprice = lastSaleprice;
    }

    public Double getLineDiscount() {
        return lineDiscount;
    }

    public void setLineDiscount(Double lineDiscount) {
        this.lineDiscount = lineDiscount;
    }

    public Double getLinePrice() {
        return linePrice;
    }

    public void setLinePrice(Double linePrice) {
        this.linePrice = linePrice;
    }

    public String getSoldQty() {
        return soldQty;
    }

    public void setSoldQty(String soldQty) {
        this.soldQty = soldQty;
    }

    public String getSoldUom() {
        return soldUom;
    }

    public void setSoldUom(String soldUom) {
        this.soldUom = soldUom;
    }

    public String getShipTo() {
        return shipTo;
    }

    public void setShipTo(String shipTo) {
        this.shipTo = shipTo;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getBackOrder() {
        return backOrder;
    }

    public void setBackOrder(String backOrder) {
        this.backOrder = backOrder;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public String getReturnQty() {
        return returnQty;
    }

    public void setReturnQty(String returnQty) {
        this.returnQty = returnQty;
    }

    /**
     * The flags argument is ignored, and the field order here defines the format that the Parcel
     * constructor reads.
     */
    @Override
    public void writeToParcel(Parcel target, int flags) {
        target.writeString(this.company);
        target.writeString(this.customer);
        target.writeString(this.shipTo);
        target.writeString(this.item);
        target.writeInt(this.invoiceDate);
        // writeDouble takes a primitive, so the boxed Double fields are unboxed here. If a setter
        // stored null in lastSaleprice, lineDiscount, linePrice, pricePcUOM or totalCatchWeight,
        // this throws NullPointerException.
        target.writeDouble(this.lastSaleprice);
        target.writeDouble(this.lineDiscount);
        target.writeDouble(this.linePrice);
        target.writeString(this.soldQty);
        target.writeString(this.soldUom);
        target.writeString(this.order);
        target.writeString(this.backOrder);
        target.writeString(this.line);
        target.writeString(this.invoice);
        target.writeString(this.priceCode);
        target.writeString(this.returnQty);
        target.writeString(this.pcUOM);
        target.writeDouble(this.pricePcUOM);
        target.writeDouble(this.totalCatchWeight);
    }

    public ArrayList<InventoryLots> getLotList() {
        return lotList;
    }

    public void setLotList(ArrayList<InventoryLots> lotList) {
        this.lotList = lotList;
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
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
