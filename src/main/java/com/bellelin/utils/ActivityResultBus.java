package com.bellelin.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Hands an activity's onActivityResult on to the fragments registered on this bus.
 */
public class ActivityResultBus extends Bus {
	private static ActivityResultBus instance;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static ActivityResultBus getInstance() {
		if (instance == null) {
			instance = new ActivityResultBus();
		}
		return instance;
	}

	/**
	 * Posts on the main looper (Otto's default bus only accepts main-thread posts). The post runs
	 * after the current message, so fragments resumed in between receive it.
	 */
	public void postQueue(final Object obj) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ActivityResultBus.getInstance().post(obj);
			}
		});
	}
}
