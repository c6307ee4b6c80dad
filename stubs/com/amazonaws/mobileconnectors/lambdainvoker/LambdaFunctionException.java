/* Stand-in for the AWS SDK's LambdaFunctionException: the error a Lambda function answered with. */
package com.amazonaws.mobileconnectors.lambdainvoker;

import com.amazonaws.AmazonClientException;

public class LambdaFunctionException extends AmazonClientException {

	public LambdaFunctionException(String message) {
		super(message);
	}
}
