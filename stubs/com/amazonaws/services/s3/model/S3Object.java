/* Stand-in for the AWS SDK's S3Object: an object read from a bucket; its content is a stream. */
package com.amazonaws.services.s3.model;

public class S3Object {

	private S3ObjectInputStream objectContent;

	public S3ObjectInputStream getObjectContent() {
		return objectContent;
	}

	public void setObjectContent(S3ObjectInputStream objectContent) {
		this.objectContent = objectContent;
	}
}
