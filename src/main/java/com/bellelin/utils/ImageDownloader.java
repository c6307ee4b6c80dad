/*
 * Loads images stored in S3 into ImageViews on AsyncTasks and keeps decoded bitmaps in two caches:
 * a per-instance LRU map of at most 10 entries, and a static soft-reference map that takes the
 * entries the LRU map evicts. download checks both caches first; on a miss, forceDownload cancels
 * any pending task on that view that is for another image, installs a placeholder drawable that
 * points weakly at the new task, and starts the task. When the task finishes, it caches the bitmap
 * and shows it only if the view still points at that same task. Each download call restarts a
 * 10-second timer that empties both caches once no further call arrives.
 */
package com.bellelin.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.util.IOUtils;
import com.bellelin.aws.AwsS3Manager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageDownloader {
	public enum Mode {
		NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT
	}

	/**
	 * In CORRECT mode, a placeholder links each view to its task. In the other modes no
	 * placeholder is set, so cancelPotentialDownload finds no task and every finished task sets
	 * its bitmap.
	 */
	private Mode mode = Mode.CORRECT;
	private static final String LOG_TAG = "ImageDownloader";

	private static final int HARD_CACHE_CAPACITY = 10;
	private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds

	/**
	 * Static, so it is shared by all instances; the garbage collector may clear these references
	 * under memory pressure.
	 */
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache =
			new ConcurrentHashMap<>(HARD_CACHE_CAPACITY / 2);

	/**
	 * The access-order flag (true) keeps entries ordered from least to most recently used, and
	 * removeEldestEntry runs after every put.
	 */
	private final HashMap<String, Bitmap> sHardBitmapCache =
			new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f,
					true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			boolean retVal = true;
			// With 10 entries, the 11th put makes size() 11, so the eldest entry is copied into
			// the soft cache and returning true removes it, leaving 10.
			if (size() > HARD_CACHE_CAPACITY) {
				sSoftBitmapCache.put(eldest.getKey(), new SoftReference<>(eldest.getValue()));
			} else {
				retVal = false;
			}

			return retVal;
		}
	};

	/**
	 * Handler() binds to the Looper of the thread that creates this instance, and the purger later
	 * runs on that thread.
	 */
	private final Handler purgeHandler = new Handler();

	private final Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};

	public void download(Context context, String imageName, ImageView imageView) {
		resetPurgeTimer();
		Bitmap bitmap = getBitmapFromCache(imageName);

		if (bitmap == null) {
			forceDownload(context, imageName, imageView);
		} else {
			// On a cache hit, any pending task for a different image is cancelled so its later
			// result cannot replace this bitmap.
			cancelPotentialDownload(imageName, imageView);
			imageView.setImageBitmap(bitmap);
		}
	}

	private void forceDownload(Context context, String imageName, ImageView imageView) {
		if (imageName == null) {
			imageView.setImageDrawable(null);
			return;
		}

		// A false result means the view already waits on a task for this same image, so no second
		// download starts.
		if (cancelPotentialDownload(imageName, imageView)) {
			switch (mode) {
				case NO_ASYNC_TASK:
					BitmapDownloaderTask task = new BitmapDownloaderTask(context, imageView);
					task.execute(imageName);
					break;

				case NO_DOWNLOADED_DRAWABLE:
					task = new BitmapDownloaderTask(context, imageView);
					task.execute(imageName);
					break;

				case CORRECT:
					task = new BitmapDownloaderTask(context, imageView);
					DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
					imageView.setImageDrawable(downloadedDrawable);
					imageView.setMinimumHeight(156);
					task.execute(imageName);
					break;
			}
		}
	}

	/**
	 * Returns true when a new download may start: either no task is attached to the view, or the
	 * attached task was for another image and has just been cancelled.
	 */
	private static boolean cancelPotentialDownload(String imageName, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapImageName = bitmapDownloaderTask.imageName;
			// imageName is assigned only in doInBackground, so a task that has not started yet has
			// a null name and is cancelled even when it was for the same image.
			if ((bitmapImageName == null) || (!bitmapImageName.equals(imageName))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * Runs on the task's background thread; it reads the whole object into memory before decoding,
	 * and returns null if any Exception or OutOfMemoryError occurs.
	 */
	Bitmap downloadBitmap(Context context, String imageName) {
		try {
			S3Object object = AwsS3Manager.getS3Client(context).getObject("bellelin-prod",
					imageName);
			S3ObjectInputStream objectContent = object.getObjectContent();
			byte[] byteArray;
			try {
				byteArray = IOUtils.toByteArray(objectContent);
			} finally {
				// Closing in finally releases the S3 stream even when the read throws.
				objectContent.close();
			}
			return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		} catch (Exception exception) {
			exception.printStackTrace();
			exception.getMessage();
		} catch (OutOfMemoryError outOfMemoryError) {
		}
		return null;
	}

	/**
	 * A black placeholder; it holds the task weakly so the drawable does not keep a finished task
	 * alive.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(Color.BLACK);
			bitmapDownloaderTaskReference =
					new WeakReference<>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String imageName;
		/**
		 * Held weakly so the view can be collected while the download is still running.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private final Context context;

		public BitmapDownloaderTask(Context aContext, ImageView imageView) {
			imageViewReference = new WeakReference<>(imageView);
			context = aContext;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			imageName = params[0];
			return downloadBitmap(context, imageName);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled result becomes null, so addBitmapToCache does not store it.
			if (isCancelled()) {
				bitmap = null;
			}
			addBitmapToCache(imageName, bitmap);

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// The view may have been garbage collected while downloading
				if (imageView != null && ((this == bitmapDownloaderTask) || (mode != Mode.CORRECT))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		// Emptying the caches makes images shown under the previous mode load again under the new
		// one.
		clearCache();
	}

	private void addBitmapToCache(String imageName, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(imageName, bitmap);
			}
		}
	}

	private Bitmap getBitmapFromCache(String imageName) {
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(imageName);
			if (bitmap != null) {
				// Removing and re-putting the entry moves it to the most-recently-used end. A hit
				// in the soft cache below is returned without being moved back into this map.
				sHardBitmapCache.remove(imageName);
				sHardBitmapCache.put(imageName, bitmap);
				return bitmap;
			}
		}

		SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(imageName);
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				// The referent has been collected, so the stale entry is dropped.
				sSoftBitmapCache.remove(imageName);
			}
		}
		return null;
	}

	public void clearCache() {
		sHardBitmapCache.clear();
		sSoftBitmapCache.clear();
	}

	private void resetPurgeTimer() {
		// Removing the pending purger first keeps only one purge queued, and it fires 10,000 ms
		// after the latest download call.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}
}
