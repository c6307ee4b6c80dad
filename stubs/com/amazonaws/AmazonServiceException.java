/* Stand-in for the AWS SDK's AmazonServiceException: an error answered by a service, with its error code, HTTP status and message. */
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {

	private final String errorMessage;
	private String errorCode;
	private int statusCode;
	private String serviceName;

	public AmazonServiceException(String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public String getMessage() {
		return errorMessage + " (Service: " + serviceName + "; Status Code: " + statusCode
				+ "; Error Code: " + errorCode + ")";
	}
}
