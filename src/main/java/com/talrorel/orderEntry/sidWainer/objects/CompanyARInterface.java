/*
 * Holds a credit-processing flag, a days-past-due count and minimum and maximum gp percentages at
 * order and item level as a plain mutable settings object, read and written only through its
 * accessors.
 */
package com.talrorel.orderEntry.sidWainer.objects;

public class CompanyARInterface {
	
	private boolean creditProcessing = false;
	/**
	 * No range check is made, so any int, including a negative one, is kept as given.
	 */
	private int daysPastDue = 0;
	/**
	 * The four Double limits start at 0.0 rather than null, so a read before any set yields zero;
	 * nothing here checks that a minimum stays at or below its maximum.
	 */
	private Double orderGpMinPct = 0.0;
	private Double orderGpMaxPct = 0.0;
	private Double itemGpMinPct = 0.0;
	private Double itemGpMaxPct = 0.0;
		
	public CompanyARInterface(){
	}

	public boolean isCreditProcessing() {
		return creditProcessing;
	}

	public void setCreditProcessing(boolean creditProcessing) {
		this.creditProcessing = creditProcessing;
	}

	public int getDaysPastDue() {
		return daysPastDue;
	}

	public void setDaysPastDue(int daysPastDue) {
		this.daysPastDue = daysPastDue;
	}

	public Double getOrderGpMinPct() {
		return orderGpMinPct;
	}

	public void setOrderGpMinPct(Double orderGpMinPct) {
		this.orderGpMinPct = orderGpMinPct;
	}

	public Double getOrderGpMaxPct() {
		return orderGpMaxPct;
	}

	public void setOrderGpMaxPct(Double orderGpMaxPct) {
		this.orderGpMaxPct = orderGpMaxPct;
	}

	public Double getItemGpMinPct() {
		return itemGpMinPct;
	}

	public void setItemGpMinPct(Double itemGpMinPct) {
		this.itemGpMinPct = itemGpMinPct;
	}

	public Double getItemGpMaxPct() {
		return itemGpMaxPct;
	}

	public void setItemGpMaxPct(Double itemGpMaxPct) {
		this.itemGpMaxPct = itemGpMaxPct;
	}
	
}
