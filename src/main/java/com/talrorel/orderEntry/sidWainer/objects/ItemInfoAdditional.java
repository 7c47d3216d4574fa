package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

/**
 * Live item information from the server: past sales, stock by location, lots and the open order
 * quantity. The lists start empty and openOrdQty at 0.0; the getters return the stored lists
 * themselves.
 */
public class ItemInfoAdditional {

	private ArrayList<ShoppingList> shoppingList = new ArrayList<ShoppingList>();
	private ArrayList<Inventory> inventoryList = new ArrayList<Inventory>();
	private Double openOrdQty = 0.0;
	private ArrayList<InventoryLots> lotsList = new ArrayList<InventoryLots>();
	private String itemNumber = "";

	public ItemInfoAdditional() {
	}

	public ArrayList<ShoppingList> getShoppingList() {
		return shoppingList;
	}

	public ArrayList<Inventory> getInventoryList() {
		return inventoryList;
	}

	public Double getOpenOrdQty() {
		return openOrdQty;
	}

	public ArrayList<InventoryLots> getLotsList() {
		return lotsList;
	}

	public String getItemNumber() {
		return itemNumber;
	}

}
