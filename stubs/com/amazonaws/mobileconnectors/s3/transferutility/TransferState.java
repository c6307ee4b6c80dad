/* Stand-in for the AWS SDK's TransferState: the states a stand-in transfer goes through. */
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
	IN_PROGRESS,
	COMPLETED,
	FAILED
}
