/*
 * Event object that carries a mutable int request type and a message string; TYPE_REFRESH_VIEW,
 * with value 0, is the only type constant defined here.
 */
package com.bellelin.utils;

public class NotificationEvent {
	public static int TYPE_REFRESH_VIEW = 0;

	private int type;
	private String message;

	public NotificationEvent(int requestType, String message) {
		this.type = requestType;

		this.message = message;
	}

	public int getRequestType() {
		return type;
	}

	public void setRequestType(int requestType) {
		this.type = requestType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
