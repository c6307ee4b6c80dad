package com.bellelin.aws;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.util.IOUtils;
import com.bellelin.utils.Config;

import java.io.IOException;

/**
 * S3 clients over the Cognito credentials of CognitoSyncClientManager, and image downloads.
 */
public class AwsS3Manager {

	private static final String TAG = "AwsS3Manager";

	public static AmazonS3Client getS3Client(Context context) {
		CognitoSyncClientManager.init(context);
		return new AmazonS3Client(CognitoSyncClientManager.getCredentialsProvider());
	}

	public static TransferUtility getTransferUtility(Context context) {
		return new TransferUtility(getS3Client(context), context.getApplicationContext());
	}

	/**
	 * Downloads the object imageName of the profile picture bucket on a background thread, decodes
	 * it and hands the Bitmap and the given ImageView to the callback on the main thread. The Bitmap is null when the object is missing or could not be read.
	 */
	public static void loadImageFromAwsS3(final Context context, final String imageName,
			final ImageView imageView, final AwsS3LoadImageCallback callback) {

		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					S3Object object = getS3Client(context).getObject(Config.S3_PROFILE_PIC_BUCKET, imageName);
					S3ObjectInputStream in = object.getObjectContent();
					byte[] bytes;
					try {
						bytes = IOUtils.toByteArray(in);
					} finally {
						in.close();
					}
					return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (IOException | RuntimeException e) {
					Log.e(TAG, "image " + imageName + " not loaded: " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (callback != null) {
					callback.onAwsImageLoadResponse(bitmap, imageView);
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
