package com.bellelin.aws;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Answer of AwsS3Manager.loadImageFromAwsS3 on the main thread: the decoded image (null when it
 * could not be had) and the ImageView it was asked for.
 */
public interface AwsS3LoadImageCallback {

	void onAwsImageLoadResponse(Bitmap bitmap, ImageView imageView);
}
