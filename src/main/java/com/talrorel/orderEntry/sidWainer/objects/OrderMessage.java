package com.talrorel.orderEntry.sidWainer.objects;

/**
 * A message sent to the user from the server. Every field starts as "". Note the capital ID in msgID.
 */
public class OrderMessage {

	private String toUser = "";
	private String msgID = "";
	private String msgType = "";
	private String msgTitle = "";
	private String msgMessage = "";
	private String msgStatus = "";
	private String msgDate = "";
	private String fromUser = "";

	public OrderMessage() {
	}

	public String getToUser() {
		return toUser;
	}

	public String getMsgID() {
		return msgID;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public String getMsgMessage() {
		return msgMessage;
	}

	public String getMsgStatus() {
		return msgStatus;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public String getFromUser() {
		return fromUser;
	}

}
