package com.bellelin.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * A main-thread Handler that holds messages back while paused. A message arriving while paused
 * is kept when storeMessage says so (otherwise dropped) and is handled, in arrival order, after
 * resume().
 */
public abstract class PauseHandler extends Handler {

	private final ArrayList<Message> mStoredMessages = new ArrayList<>();
	private boolean mPaused;

	public PauseHandler() {
		super(Looper.getMainLooper());
	}

	public final void pause() {
		mPaused = true;
	}

	/**
	 * Sends the kept messages again, so each is handled on its own turn of the looper. If pause()
	 * comes before they run, they are kept again.
	 */
	public final void resume() {
		mPaused = false;
		ArrayList<Message> stored = new ArrayList<>(mStoredMessages);
		mStoredMessages.clear();
		for (Message msg : stored) {
			sendMessage(msg);
		}
	}

	/**
	 * Whether a message that arrives while paused is kept for resume().
	 */
	protected abstract boolean storeMessage(Message message);

	protected abstract void processMessage(Message message);

	@Override
	public final void handleMessage(Message msg) {
		if (mPaused) {
			if (storeMessage(msg)) {
				// The looper recycles msg after this call, so a copy is kept.
				mStoredMessages.add(Message.obtain(msg));
			}
		} else {
			processMessage(msg);
		}
	}
}
