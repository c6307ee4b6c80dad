/* Stand-in for the AWS SDK's TransferListener: state changes and errors of one transfer, called on the main thread (the stand-in reports no progress). */
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {

	void onStateChanged(int id, TransferState state);

	void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

	void onError(int id, Exception ex);
}
