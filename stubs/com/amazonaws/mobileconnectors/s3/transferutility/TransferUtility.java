/* Stand-in for the AWS SDK's TransferUtility: uploads a file through the stand-in S3 client on a background thread and reports to the observer on the main looper. */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

	/** Every transfer of this process. */
	private static final List<TransferObserver> OBSERVERS = new ArrayList<>();
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private final AmazonS3 s3;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public TransferUtility(AmazonS3 s3, Context context) {
		this.s3 = s3;
	}

	/** IN_PROGRESS, progress, COMPLETED; a missing or unreadable file: FAILED, then onError. */
	public TransferObserver upload(final String bucket, final String key, final File file) {
		final TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement(), TransferType.UPLOAD);
		synchronized (OBSERVERS) {
			OBSERVERS.add(observer);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!file.isFile()) {
					failed(observer, new AmazonClientException("Invalid file: " + file));
					return;
				}
				long total = file.length();
				state(observer, TransferState.IN_PROGRESS);
				progress(observer, 0, total);
				try {
					s3.putObject(bucket, key, file);
				} catch (RuntimeException e) {
					failed(observer, e);
					return;
				}
				progress(observer, total, total);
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

	private void progress(final TransferObserver observer, final long current, final long total) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				observer.changeProgress(current, total);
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
