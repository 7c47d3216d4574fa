package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

/**
 * One order as it is uploaded: its header, its detail lines, its deposits and its catch-weight cartons.
 * All four are null until set.
 */
public class Order {

	private OrderHeader orderHeader;
	private ArrayList<OrderDetail> orderDetailList;
	private ArrayList<Deposit> depositList;
	private ArrayList<CatchWeightInfo> cartonList;

	public Order() {
	}

	public void setOrderHeader(OrderHeader orderHeader) {
		this.orderHeader = orderHeader;
	}

	public void setOrderDetailList(ArrayList<OrderDetail> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}

	public void setDepositList(ArrayList<Deposit> depositList) {
		this.depositList = depositList;
	}

	public void setCartonList(ArrayList<CatchWeightInfo> cartonList) {
		this.cartonList = cartonList;
	}

}
