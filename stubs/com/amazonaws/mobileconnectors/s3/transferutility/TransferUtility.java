/* Stand-in for the AWS SDK's TransferUtility: uploads a file through the stand-in S3 client on a background thread and reports to the observer on the main looper. */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

	/** Every transfer of this process. */
	private static final List<TransferObserver> OBSERVERS = new ArrayList<>();
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private final AmazonS3Client s3;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public TransferUtility(AmazonS3Client s3, Context context) {
		this.s3 = s3;
	}

	/** IN_PROGRESS, then COMPLETED; an unreadable file: FAILED, then onError. */
	public TransferObserver upload(final String bucket, final String key, final File file) {
		final TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement(), TransferType.UPLOAD);
		synchronized (OBSERVERS) {
			OBSERVERS.add(observer);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				state(observer, TransferState.IN_PROGRESS);
				try {
					s3.putObject(bucket, key, file);
				} catch (RuntimeException e) {
					failed(observer, e);
					return;
				}
				state(observer, TransferState.COMPLETED);
			}
		}, "transfer-" + observer.getId()).start();
		return observer;
	}

	/** A new list of this process's transfers of that type. */
	public List<TransferObserver> getTransfersWithType(TransferType type) {
		List<TransferObserver> result = new ArrayList<>();
		synchronized (OBSERVERS) {
			for (TransferObserver observer : OBSERVERS) {
				if (observer.getType() == type) {
					result.add(observer);
				}
			}
		}
		return result;
	}

	private void state(final TransferObserver observer, final TransferState state) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				observer.changeState(state);
			}
		});
	}

	private void failed(final TransferObserver observer, final Exception e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				observer.changeState(TransferState.FAILED);
				observer.fail(e);
			}
		});
	}
}
