/* Stand-in for the AWS SDK's AmazonClientException: an unchecked error of a client call (no answer, bad input, local failure). */
package com.amazonaws;

public class AmazonClientException extends RuntimeException {

	public AmazonClientException(String message) {
		super(message);
	}

	public AmazonClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
