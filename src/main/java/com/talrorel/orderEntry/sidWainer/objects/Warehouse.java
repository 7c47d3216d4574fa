package com.talrorel.orderEntry.sidWainer.objects;

/**
 * The user's warehouse from the login data. It is only stored and read back as a whole; the app
 * reads none of its values.
 */
public class Warehouse {

	public Warehouse() {
	}

}
