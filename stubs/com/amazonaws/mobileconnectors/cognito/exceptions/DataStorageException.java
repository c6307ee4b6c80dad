/* Stand-in for the AWS SDK's Cognito Sync DataStorageException: a dataset that could not be synchronized. */
package com.amazonaws.mobileconnectors.cognito.exceptions;

import com.amazonaws.AmazonClientException;

public class DataStorageException extends AmazonClientException {

	public DataStorageException(String message) {
		super(message);
	}
}
