/*
 * Its values are set once in the constructor and only read afterwards, so one event can be posted
 * on ActivityResultBus and read by each subscriber.
 */
package com.bellelin.utils;

import android.content.Intent;

/**
 * Bus payload carrying the arguments of an onActivityResult.
 */
public class ActivityResultEvent {
	private int requestCode;
	private int resultCode;
	/**
	 * Can be null, since Android passes no Intent when the finished activity returned no result
	 * data.
	 */
	private Intent data;

	public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public int getResultCode() {
		return resultCode;
	}

	public Intent getData() {
		return data;
	}
}
