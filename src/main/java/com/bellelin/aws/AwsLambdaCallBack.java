package com.bellelin.aws;

/**
 * Answer of AwsLambdaManager.AwsCallAsync, called on the main thread.
 */
public interface AwsLambdaCallBack {

	void onAwsLambdaResponse(AWSResponse response);
}
