/*
 * Pairs one CompletedFormHeader with a list of CompletedFormDetail rows; both start null, so a
 * reader must expect null until the setters run, and the setter keeps the caller's own list
 * reference.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

public class CompletedForm {

	private CompletedFormHeader header = null;
	private ArrayList<CompletedFormDetail> detailList = null; 
	
	public CompletedFormHeader getHeader() {
		return header;
	}
	public void setHeader(CompletedFormHeader header) {
		this.header = header;
	}
	public ArrayList<CompletedFormDetail> getDetailList() {
		return detailList;
	}
	public void setDetailList(ArrayList<CompletedFormDetail> detailList) {
		this.detailList = detailList;
	}
	
	
}
