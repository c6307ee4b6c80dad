/* Stand-in for the AWS SDK's AmazonS3Client: a bucket is the folder System.getProperty("standin.s3.dir", <java.io.tmpdir>/standin-s3)/<bucket>, an object the file <key> in it. */
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AmazonS3Client {

	private final CognitoCachingCredentialsProvider credentialsProvider;

	public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
		this.credentialsProvider = credentialsProvider;
	}

	/** Missing object: AmazonServiceException "NoSuchKey", status 404. */
	public S3Object getObject(String bucketName, String key) {
		signIn();
		File file = objectFile(bucketName, key);
		if (!file.isFile()) {
			AmazonServiceException e = new AmazonServiceException("The specified key does not exist.");
			e.setErrorCode("NoSuchKey");
			e.setStatusCode(404);
			e.setServiceName("Amazon S3");
			throw e;
		}
		try {
			S3Object object = new S3Object();
			object.setObjectContent(new S3ObjectInputStream(new FileInputStream(file)));
			return object;
		} catch (IOException e) {
			throw new AmazonClientException("Unable to read " + bucketName + "/" + key, e);
		}
	}

	/** Copies the file into the bucket's folder; a file that can't be read is an AmazonClientException. */
	public void putObject(String bucketName, String key, File file) {
		signIn();
		File target = objectFile(bucketName, key);
		target.getParentFile().mkdirs();
		try {
			byte[] bytes;
			InputStream in = new FileInputStream(file);
			try {
				bytes = IOUtils.toByteArray(in);
			} finally {
				in.close();
			}
			OutputStream out = new FileOutputStream(target);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new AmazonClientException("Unable to upload " + file + " to " + bucketName + "/" + key, e);
		}
	}

	/** Like a signed request: a refused login token ends here with NotAuthorizedException. */
	private void signIn() {
		if (credentialsProvider != null) {
			credentialsProvider.getIdentityId();
		}
	}

	private static File objectFile(String bucketName, String key) {
		String root = System.getProperty("standin.s3.dir",
				System.getProperty("java.io.tmpdir") + "/standin-s3");
		return new File(root + "/" + bucketName + "/" + key);
	}
}
