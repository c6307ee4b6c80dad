/* Stand-in for the AWS SDK's TransferType: the kind of an S3 transfer (the app only uploads). */
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferType {
	UPLOAD
}
