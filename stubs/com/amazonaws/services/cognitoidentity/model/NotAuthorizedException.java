/* Stand-in for the AWS SDK's Cognito Identity NotAuthorizedException: a login token the identity pool refuses (expired or not valid). */
package com.amazonaws.services.cognitoidentity.model;

import com.amazonaws.AmazonServiceException;

public class NotAuthorizedException extends AmazonServiceException {

	public NotAuthorizedException(String message) {
		super(message);
		setErrorCode("NotAuthorizedException");
		setStatusCode(400);
		setServiceName("AmazonCognitoIdentity");
	}
}
