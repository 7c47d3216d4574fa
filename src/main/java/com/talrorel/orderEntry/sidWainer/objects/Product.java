/*
 * Holds one catalogue product as a mutable bean, which callers fill field by field through setters
 * after the no-argument constructor. No method computes anything: every getter returns the stored
 * value, and every setter stores its argument without checks. Each String field starts as "" and
 * each numeric field starts as 0.0, so an untouched product gives empty, non-null values. The one
 * collection, uomList, holds ProductUOM entries. Equality is object identity, because equals and
 * hashCode are not overridden.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

public class Product {

    private String docid = "";

    /**
     * The setters accept null. A getter therefore returns a non-null value only until a caller
     * stores null.
     */
    private String status = "";
    private String company = "";
    private String item = "";

    private String desc1 = "";
    private String desc2 = "";
    private String uom = "";
    /**
     * This stays 0.0 until setUomCnv runs. The class keeps no separate "set" flag, so 0.0 also
     * means "never assigned".
     */
    private double uomCnv = 0.00;
    private String pkgdesc = "";
    private String dept = "";
    private String pBook =  "";
    private String pBookDesc = "";
    private String taxItem = "";

    private String indexString = "";
    /**
     * innerPack and masterPack are kept as text, not numbers, so any arithmetic on them needs
     * parsing by the caller.
     */
    private String innerPack = "";
    private String masterPack = "";

    /**
     * This defaults to false. Its getter follows the boolean naming form isSerialized rather than
     * getSerialized.
     */
    private boolean serialized = false;

    private String weightType = "";
    private double stdWeight = 0.00;
    private String stdUom =  "";

    /**
     * unitPrice is a boxed Double, unlike the primitive doubles around it. setUnitPrice(null) is
     * accepted, and unboxing that null, for example by assigning getUnitPrice() to a double,
     * throws NullPointerException.
     */
    private Double unitPrice = 0.00;

    private String div = "";
    private String cls = "";
    private String upc = "";
    private String mfgName = "";
    private double itemWeight = 0.00;

    /**
     * The list starts empty rather than null. Each entry is a ProductUOM that pairs its own uom
     * code with a cnvFactor and a uomDesc, separate from this product's uom and uomCnv fields.
     */
    private ArrayList<ProductUOM> uomList = new ArrayList<>();

    private String smallImage = "";
    private String largeImage = "";

    private String newItemExp = "";

    private String replacementItem = "";

    private String style = "";
    private String size = "";
    private String colour = "";

    private String bcItemType = "";
    private String bcItem = "";
    private String bcPcs = "";
    private String bcUom = "";

    /**
     * The cw values are four independent doubles plus a text flag. Nothing here checks that
     * cwMinWgt is below cwMaxWgt or ties cwUnder and cwOver to them; any such rule must be
     * enforced by the caller.
     */
    private double cwUnder = 0.00;
    private double cwMinWgt = 0.00;
    private double cwOver = 0.00;
    private double cwMaxWgt = 0.00;
    private String cwErrFlg = "";

    private String brand = "";

    /**
     * stockingUomCnv is boxed like unitPrice, so it can hold null after setStockingUomCnv(null),
     * while its partner stockingUom stays a plain String.
     */
    private Double stockingUomCnv=0.00;
    private String stockingUom = "";

    private String brandName = "";

    private String slug = "";
    private String longdesc = "";

    private String corporate = "";



    /**
     * The constructor is empty, so the field initializers above supply every default.
     */
    public Product() {
    }

    public String getDocid() {
        return docid;
    }

    public void setDocid(String docid) {
        this.docid = docid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public void setDesc2(String desc2) {
        this.desc2 = desc2;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getPkgdesc() {
        return pkgdesc;
    }

    public void setPkgdesc(String pkgdesc) {
        this.pkgdesc = pkgdesc;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    /**
     * The getter keeps the field's lowercase p, so the property reads as getpBook rather than
     * getPBook.
     */
    public String getpBook() {
        return pBook;
    }

    public void setpBook(String pBook) {
        this.pBook = pBook;
    }

    public String getpBookDesc() {
        return pBookDesc;
    }

    public void setpBookDesc(String pBookDesc) {
        this.pBookDesc = pBookDesc;
    }

    public String getTaxItem() {
        return taxItem;
    }

    public void setTaxItem(String taxItem) {
        this.taxItem = taxItem;
    }

    public String getIndexString() {
        return indexString;
    }

    public void setIndexString(String indexString) {
        this.indexString = indexString;
    }

    public String getInnerPack() {
        return innerPack;
    }

    public void setInnerPack(String innerPack) {
        this.innerPack = innerPack;
    }

    public String getMasterPack() {
        return masterPack;
    }

    public void setMasterPack(String masterPack) {
        this.masterPack = masterPack;
    }

    public boolean isSerialized() {
        return serialized;
    }

    public void setSerialized(boolean serialized) {
        this.serialized = serialized;
    }

    public String getWeightType() {
        return weightType;
    }

    public void setWeightType(String weightType) {
        this.weightType = weightType;
    }

    public double getStdWeight() {
        return stdWeight;
    }

    public void setStdWeight(double stdWeight) {
        this.stdWeight = stdWeight;
    }

    public String getStdUom() {
        return stdUom;
    }

    public void setStdUom(String stdUom) {
        this.stdUom = stdUom;
    }

    /**
     * This returns the stored Double reference, which may be null if a caller set it so.
     */
    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getDiv() {
        return div;
    }

    public void setDiv(String div) {
        this.div = div;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public String getUpc() {
        return upc;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public double getUomCnv() {
        return uomCnv;
    }

    public void setUomCnv(double uomCnv) {
        this.uomCnv = uomCnv;
    }

    public String getMfgName() {
        return mfgName;
    }

    public void setMfgName(String mfgName) {
        this.mfgName = mfgName;
    }

    public double getItemWeight() {
        return itemWeight;
    }

    public void setItemWeight(double itemWeight) {
        this.itemWeight = itemWeight;
    }

    /**
     * This returns the list object itself, not a copy. Adding or removing entries through the
     * result changes this product's list directly.
     */
    public ArrayList<ProductUOM> getUomList() {
        return uomList;
    }

    /**
     * The passed list is stored by reference, so later changes the caller makes to it show up
     * here. Passing null makes getUomList return null afterwards.
     */
    public void setUomList(ArrayList<ProductUOM> uomList) {
        this.uomList = uomList;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getNewItemExp() {
        return newItemExp;
    }

    public void setNewItemExp(String newItemExp) {
        this.newItemExp = newItemExp;
    }

    public String getReplacementItem() {
        return replacementItem;
    }

    public void setReplacementItem(String replacementItem) {
        this.replacementItem = replacementItem;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public String getBcItemType() {
        return bcItemType;
    }

    public void setBcItemType(String bcItemType) {
        this.bcItemType = bcItemType;
    }

    public String getBcItem() {
        return bcItem;
    }

    public void setBcItem(String bcItem) {
        this.bcItem = bcItem;
    }

    public String getBcUom() {
        return bcUom;
    }

    public void setBcUom(String bcUom) {
        this.bcUom = bcUom;
    }

    public double getCwUnder() {
        return cwUnder;
    }

    public void setCwUnder(double cwUnder) {
        this.cwUnder = cwUnder;
    }

    public double getCwMinWgt() {
        return cwMinWgt;
    }

    public void setCwMinWgt(double cwMinWgt) {
        this.cwMinWgt = cwMinWgt;
    }

    public double getCwOver() {
        return cwOver;
    }

    public void setCwOver(double cwOver) {
        this.cwOver = cwOver;
    }

    public double getCwMaxWgt() {
        return cwMaxWgt;
    }

    public void setCwMaxWgt(double cwMaxWgt) {
        this.cwMaxWgt = cwMaxWgt;
    }

    public String getCwErrFlg() {
        return cwErrFlg;
    }

    public void setCwErrFlg(String cwErrFlg) {
        this.cwErrFlg = cwErrFlg;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getBcPcs() {
        return bcPcs;
    }

    public void setBcPcs(String bcPcs) {
        this.bcPcs = bcPcs;
    }

    public Double getStockingUomCnv() {
        return stockingUomCnv;
    }

    public void setStockingUomCnv(Double stockingUomCnv) {
        this.stockingUomCnv = stockingUomCnv;
    }

    public String getStockingUom() {
        return stockingUom;
    }

    public void setStockingUom(String stockingUom) {
        this.stockingUom = stockingUom;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getLongdesc() {
        return longdesc;
    }

    public void setLongdesc(String longdesc) {
        this.longdesc = longdesc;
    }

    public String getCorporate() {
        return corporate;
    }

    public void setCorporate(String corporate) {
        this.corporate = corporate;
    }
}
