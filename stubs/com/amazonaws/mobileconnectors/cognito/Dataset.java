/* Stand-in for the AWS SDK's Cognito Sync Dataset: key/value records of one identity, kept on the device and merged with the backend's copy by synchronize. */
package com.amazonaws.mobileconnectors.cognito;

import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;

import java.util.List;

public interface Dataset {

	/** The local value, or null. */
	String get(String key);

	void put(String key, String value);

	/** Merges with the backend on a background thread and calls back there. */
	void synchronize(SyncCallback callback);

	interface SyncCallback {

		void onSuccess(Dataset dataset, List<Record> updatedRecords);

		boolean onConflict(Dataset dataset, List<SyncConflict> conflicts);

		boolean onDatasetDeleted(Dataset dataset, String datasetName);

		boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames);

		void onFailure(DataStorageException dse);
	}
}
