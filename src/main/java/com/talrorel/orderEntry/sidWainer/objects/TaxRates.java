/*
 * Holds one set of tax percentages for a company and state: a combined taxPercent plus separate
 * state, county, loc1 and loc2 rates. The constructor starts every String at "" and every Double
 * at 0.0, so getters return non-null values until a setter stores null. Nothing here links
 * taxPercent to the other rates, so any total is kept consistent only by the code that sets them.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class TaxRates {
	
	private String company;
	private String state;
	private Double taxPercent;
	private Double stateTaxPercent;
	private Double countyTaxPercent;
	private Double loc1taxPercent;
	private Double loc2taxPercent;
	
	public TaxRates() {
		super();
		
		this.company = "";
		this.state = "";
		// Each rate is boxed, so passing null to a setter makes later unboxing arithmetic throw
		// NullPointerException.
		this.taxPercent = 0.0;
		this.stateTaxPercent = 0.0;
		this.countyTaxPercent = 0.0;
		this.loc1taxPercent = 0.0;
		this.loc2taxPercent = 0.0;
	} // Constructor
		
	public String getCompany() {
		return company;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}
	
	public String getState() {
		return state;
	}
	
	public void setState(String state) {
		this.state = state;
	}

	public Double getStateTaxPercent() {
		return stateTaxPercent;
	}

	public void setStateTaxPercent(Double stateTaxPercent) {
		this.stateTaxPercent = stateTaxPercent;
	}

	public Double getCountyTaxPercent() {
		return countyTaxPercent;
	}

	public void setCountyTaxPercent(Double countyTaxPercent) {
		this.countyTaxPercent = countyTaxPercent;
	}

	public Double getLoc1taxPercent() {
		return loc1taxPercent;
	}

	public void setLoc1taxPercent(Double loc1taxPercent) {
		this.loc1taxPercent = loc1taxPercent;
	}

	public Double getLoc2taxPercent() {
		return loc2taxPercent;
	}

	public void setLoc2taxPercent(Double loc2taxPercent) {
		this.loc2taxPercent = loc2taxPercent;
	}

	public Double getTaxPercent() {
		return taxPercent;
	}

	public void setTaxPercent(Double taxPercent) {
		this.taxPercent = taxPercent;
	}
	
} // class
