package com.bellelin.aws;

/**
 * The outcome of one Lambda call: on success the answer as JSON text, otherwise the exception.
 */
public class AWSResponse {

	private boolean isSuccess;
	private String response;
	private AWSException exception;

	public AWSResponse(boolean isSuccess, String response, AWSException exception) {
		this.isSuccess = isSuccess;
		this.response = response;
		this.exception = exception;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getResponse() {
		return response;
	}

	public AWSException getException() {
		return exception;
	}
}
