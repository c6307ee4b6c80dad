/* Stand-in for the AWS SDK's TransferObserver: one transfer's id and listener; a listener set late is told the current state. */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

/**
 * Its state changes only on the main thread (TransferUtility posts them), and a listener is set
 * there too (posted when set from another thread), so a listener gets each change once.
 */
public class TransferObserver {

	private final int id;
	private final TransferType type;
	private TransferListener listener;
	private TransferState state;
	private Exception error;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	TransferObserver(int id, TransferType type) {
		this.id = id;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setTransferListener(final TransferListener listener) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					setTransferListener(listener);
				}
			});
			return;
		}
		this.listener = listener;
		if (listener == null || state == null) {
			return;
		}
		listener.onStateChanged(id, state);
		if (state == TransferState.FAILED && error != null) {
			listener.onError(id, error);
		}
	}

	TransferType getType() {
		return type;
	}

	void changeState(TransferState newState) {
		state = newState;
		if (listener != null) {
			listener.onStateChanged(id, newState);
		}
	}

	void fail(Exception e) {
		error = e;
		if (listener != null) {
			listener.onError(id, e);
		}
	}
}
