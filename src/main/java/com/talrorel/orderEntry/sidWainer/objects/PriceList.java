/*
 * Holds one price-list record: company, prcmatrix, location and item strings, eleven list-price
 * amounts from listprice through listprice10, a currcd string and a cnvf amount. It is a plain
 * holder with a getter and setter for each of its seventeen private fields, with no lookups or
 * arithmetic. Choosing among the list prices is left to callers.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class PriceList {

    /**
     * Every field starts non-null, strings as "" and amounts as 0.0, so a fresh record can be read
     * without null checks. A setter given null stores it, and unboxing that value later throws a
     * NullPointerException.
     */
    private String company = "";
    private String prcmatrix = "";
    private String location = "";
    private String item = "";
    /**
     * The numbered prices are separate fields rather than an array, so code that picks one by
     * number must map that number to the matching getter itself. Counting the unnumbered
     * listprice, there are eleven slots.
     */
    private Double listprice = 0.0;
    private Double listprice1 = 0.0;
    private Double listprice2 = 0.0;
    private Double listprice3 = 0.0;
    private Double listprice4 = 0.0;
    private Double listprice5 = 0.0;
    private Double listprice6 = 0.0;
    private Double listprice7 = 0.0;
    private Double listprice8 = 0.0;
    private Double listprice9 = 0.0;
    private Double listprice10 = 0.0;
    private String currcd = "";
    /**
     * cnvf starts at 0.0 like the prices. Nothing here applies it to them or checks it against
     * zero.
     */
    private Double cnvf = 0.0;

    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public String getPrcmatrix() {
        return prcmatrix;
    }
    public void setPrcmatrix(String prcmatrix) {
        this.prcmatrix = prcmatrix;
    }
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public String getItem() {
        return item;
    }
    public void setItem(String item) {
        this.item = item;
    }
    public Double getListprice() {
        return listprice;
    }
    public void setListprice(Double listprice) {
        this.listprice = listprice;
    }
    public Double getListprice1() {
        return listprice1;
    }
    public void setListprice1(Double listprice1) {
        this.listprice1 = listprice1;
    }
    public Double getListprice2() {
        return listprice2;
    }
    public void setListprice2(Double listprice2) {
        this.listprice2 = listprice2;
    }
    public Double getListprice3() {
        return listprice3;
    }
    public void setListprice3(Double listprice3) {
        this.listprice3 = listprice3;
    }
    public Double getListprice4() {
        return listprice4;
    }
    public void setListprice4(Double listprice4) {
        this.listprice4 = listprice4;
    }
    public Double getListprice5() {
        return listprice5;
    }
    public void setListprice5(Double listprice5) {
        this.listprice5 = listprice5;
    }
    public Double getListprice6() {
        return listprice6;
    }
    public void setListprice6(Double listprice6) {
        this.listprice6 = listprice6;
    }
    public Double getListprice7() {
        return listprice7;
    }
    public void setListprice7(Double listprice7) {
        this.listprice7 = listprice7;
    }
    public Double getListprice8() {
        return listprice8;
    }
    public void setListprice8(Double listprice8) {
        this.listprice8 = listprice8;
    }
    public Double getListprice9() {
        return listprice9;
    }
    public void setListprice9(Double listprice9) {
        this.listprice9 = listprice9;
    }
    public Double getListprice10() {
        return listprice10;
    }
    public void setListprice10(Double listprice10) {
        this.listprice10 = listprice10;
    }
    public String getCurrcd() {
        return currcd;
    }
    public void setCurrcd(String currcd) {
        this.currcd = currcd;
    }
    public Double getCnvf() {
        return cnvf;
    }
    public void setCnvf(Double cnvf) {
        this.cnvf = cnvf;
    }
}
