/*
 * Pairs one uom code with its conversion factor, which defaults to 0.0, and a description. Product
 * keeps a list of these in its uomList.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class ProductUOM {

    private String uom = "";
    private double cnvFactor = 0.00;
    private String uomDesc = "";

    public ProductUOM() {
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getCnvFactor() {
        return cnvFactor;
    }

    public void setCnvFactor(double cnvFactor) {
        this.cnvFactor = cnvFactor;
    }

    public String getUomDesc() {
        return uomDesc;
    }

    public void setUomDesc(String uomDesc) {
        this.uomDesc = uomDesc;
    }
}
