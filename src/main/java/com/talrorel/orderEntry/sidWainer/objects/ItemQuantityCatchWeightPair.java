package com.talrorel.orderEntry.sidWainer.objects;

/**
 * What one scanned barcode yields: the item, the quantity and, for a catch-weight carton, its
 * carton data (null when the barcode carried none). The values are fixed when it is made.
 */
public class ItemQuantityCatchWeightPair<A, B, C> {

	private final A item;
	private final B quantity;
	private final C catchWeightInfo;

	public ItemQuantityCatchWeightPair(A item, B quantity, C catchWeightInfo) {
		this.item = item;
		this.quantity = quantity;
		this.catchWeightInfo = catchWeightInfo;
	}

	public A getItem() {
		return item;
	}

	public B getQuantity() {
		return quantity;
	}

	public C getCatchWeightInfo() {
		return catchWeightInfo;
	}

}
