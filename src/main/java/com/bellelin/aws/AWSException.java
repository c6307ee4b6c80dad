package com.bellelin.aws;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.lambdainvoker.LambdaFunctionException;

/**
 * A failed Lambda call. getMessage() is the message of the exception it came from, so a function's
 * own error text (e.g. "Handled") and the client's "Unable to execute HTTP request" reach the
 * callers unchanged. Only service errors have an error code.
 */
public class AWSException extends Exception {

	public static final int TYPE_LambdaFunctionException = 1;
	public static final int TYPE_AmazonServiceException = 2;
	public static final int TYPE_AmazonClientException = 3;
	public static final int TYPE_Other = 4;

	private int type;
	private String errorCode;
	private String detailedMessage;
	private boolean tokenExpired;

	public AWSException(LambdaFunctionException e) {
		super(e.getMessage(), e);
		type = TYPE_LambdaFunctionException;
		detailedMessage = "LambdaFunctionException: " + e.getMessage();
	}

	public AWSException(AmazonServiceException e) {
		super(e.getMessage(), e);
		type = TYPE_AmazonServiceException;
		errorCode = e.getErrorCode();
		detailedMessage = e.getClass().getSimpleName() + ": " + e.getErrorMessage()
				+ " (Error Code: " + e.getErrorCode() + "; Status Code: " + e.getStatusCode() + ")";
		// Cognito refuses an expired or invalid login token with NotAuthorizedException.
		tokenExpired = "NotAuthorizedException".equals(errorCode) || "ExpiredTokenException".equals(errorCode);
	}

	public AWSException(AmazonClientException e) {
		super(e.getMessage(), e);
		type = TYPE_AmazonClientException;
		detailedMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
	}

	public AWSException(boolean isTokenExpired, String message) {
		super(message);
		type = TYPE_Other;
		tokenExpired = isTokenExpired;
		detailedMessage = message;
	}

	public int getType() {
		return type;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getDetailedMessage() {
		return detailedMessage;
	}

	public boolean isTokenExpired() {
		return tokenExpired;
	}
}
