/*
 * Single lazily created Otto bus. postQueue moves a post onto the main thread's Looper, so
 * subscribers get the event on the main thread whichever thread queued it.
 */
package com.bellelin.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public class NotificationHandlingBus extends Bus {
	private static NotificationHandlingBus instance;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static NotificationHandlingBus getInstance() {
		if (instance == null) {
			instance = new NotificationHandlingBus();
		}
		return instance;
	}

	public void postQueue(final Object obj) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				NotificationHandlingBus.getInstance().post(obj);
			}
		});
	}
}
