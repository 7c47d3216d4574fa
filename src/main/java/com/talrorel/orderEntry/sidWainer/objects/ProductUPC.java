package com.talrorel.orderEntry.sidWainer.objects;

/**
 * A UPC of an item and the unit of measure it stands for. Every field starts as "", so a look-up that
 * finds nothing returns blanks.
 */
public class ProductUPC {

	private String company = "";
	private String item = "";
	private String uom = "";
	private String upc = "";

	public ProductUPC() {
	}

	public String getCompany() {
		return company;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getUom() {
		return uom;
	}

	public void setUom(String uom) {
		this.uom = uom;
	}

	public String getUpc() {
		return upc;
	}

}
