/*
 * Groups one load as three parts: a TruckTransferHeader, a list of TruckTransfer lines and a list
 * of CatchWeightInfo entries. All three start null. Each getter returns the stored list itself, so
 * callers must check for null, and edits through a returned list change this object.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

public class TruckLoad {
	
	private TruckTransferHeader loadHeader = null;
	private ArrayList<TruckTransfer> loadDetailList = null;
	private ArrayList<CatchWeightInfo> loadCartonList = null;
	
	public TruckLoad() {
		super();
	} // Constructor

	public TruckTransferHeader getLoadHeader() {
		return loadHeader;
	}

	public void setLoadHeader(TruckTransferHeader loadHeader) {
		this.loadHeader = loadHeader;
	}

	public ArrayList<TruckTransfer> getLoadDetailList() {
		return loadDetailList;
	}

	public void setLoadDetailList(ArrayList<TruckTransfer> loadDetailList) {
		this.loadDetailList = loadDetailList;
	}

	public ArrayList<CatchWeightInfo> getLoadCartonList() {
		return loadCartonList;
	}

	public void setLoadCartonList(ArrayList<CatchWeightInfo> loadCartonList) {
		this.loadCartonList = loadCartonList;
	}
	
} // class
