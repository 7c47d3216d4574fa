package com.talrorel.orderEntry.sidWainer.objects;

/**
 * Result of one price look-up. The Doubles start at 0.0, so a price that was never set reads as zero
 * rather than null; promoExpireDate stays 0 unless a promotion price was found.
 */
public class ItemPrice {

	private Double price = 0.0;
	private Double linePrice = 0.0;
	private Double lineDiscount = 0.0;
	private Double unitPrice = 0.0;
	private String priceSource = "";
	private String priceCode = "";
	private int promoExpireDate = 0;

	public ItemPrice() {
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getLinePrice() {
		return linePrice;
	}

	public void setLinePrice(Double linePrice) {
		this.linePrice = linePrice;
	}

	public Double getLineDiscount() {
		return lineDiscount;
	}

	public void setLineDiscount(Double lineDiscount) {
		this.lineDiscount = lineDiscount;
	}

	public Double getUnitPrice() {
		return unitPrice;
	}

	public void setUnitPrice(Double unitPrice) {
		this.unitPrice = unitPrice;
	}

	public String getPriceSource() {
		return priceSource;
	}

	public void setPriceSource(String priceSource) {
		this.priceSource = priceSource;
	}

	public String getPriceCode() {
		return priceCode;
	}

	public void setPriceCode(String priceCode) {
		this.priceCode = priceCode;
	}

	public int getPromoExpireDate() {
		return promoExpireDate;
	}

	public void setPromoExpireDate(int promoExpireDate) {
		this.promoExpireDate = promoExpireDate;
	}

}
