/* Stand-in for the AWS SDK's S3ObjectInputStream: the content stream of an S3 object. */
package com.amazonaws.services.s3.model;

import java.io.FilterInputStream;
import java.io.InputStream;

public class S3ObjectInputStream extends FilterInputStream {

	public S3ObjectInputStream(InputStream in) {
		super(in);
	}
}
