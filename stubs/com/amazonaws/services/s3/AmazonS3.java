/* Stand-in for the AWS SDK's AmazonS3 interface: the S3 calls the app and the stand-in TransferUtility make. */
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.S3Object;

import java.io.File;

public interface AmazonS3 {

	S3Object getObject(String bucketName, String key);

	void putObject(String bucketName, String key, File file);
}
