/* Stand-in for the AWS SDK's CognitoSyncManager: datasets kept on the device (one SharedPreferences file per identity and dataset) and synchronized with the stand-in backend. */
package com.amazonaws.mobileconnectors.cognito;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.regions.Regions;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import standin.Backend;

public class CognitoSyncManager {

	/** Lists the names of the files datasets were kept in, for wipeData. */
	private static final String INDEX_PREFS = "standin-cognito-datasets";
	private static final String FILE_PREFIX = "standin-cognito-dataset_";
	/** Records put while no identity could be had; moved to the identity on its next sync. */
	private static final String UNKNOWN_IDENTITY = "unknown";

	/** Local reads and writes and each whole sync happen under this lock. */
	private static final Object LOCK = new Object();

	/** Syncs run one after another on this thread, like the SDK's callbacks off the main thread. */
	private static final ExecutorService SYNC_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "cognito-sync");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final CognitoCachingCredentialsProvider provider;

	public CognitoSyncManager(Context context, Regions region, CognitoCachingCredentialsProvider provider) {
		this.context = context.getApplicationContext();
		this.provider = provider;
	}

	public Dataset openOrCreateDataset(String datasetName) {
		return new LocalDataset(datasetName);
	}

	/** Deletes every dataset kept on this device and clears the credentials provider. */
	public void wipeData() {
		synchronized (LOCK) {
			SharedPreferences index = context.getSharedPreferences(INDEX_PREFS, Context.MODE_PRIVATE);
			for (String fileName : index.getAll().keySet()) {
				context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
			}
			index.edit().clear().commit();
		}
		provider.clear();
	}

	private SharedPreferences store(String identityId, String datasetName) {
		String fileName = FILE_PREFIX + (identityId + "_" + datasetName).replaceAll("[^A-Za-z0-9._-]", "_");
		SharedPreferences index = context.getSharedPreferences(INDEX_PREFS, Context.MODE_PRIVATE);
		if (!index.contains(fileName)) {
			index.edit().putBoolean(fileName, true).commit();
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	/** The identity id, or UNKNOWN_IDENTITY when the provider cannot give one now. */
	private String currentIdentity() {
		try {
			return provider.getIdentityId();
		} catch (RuntimeException e) {
			return UNKNOWN_IDENTITY;
		}
	}

	private static Map<String, String> records(SharedPreferences store) {
		Map<String, String> records = new HashMap<>();
		for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
			records.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return records;
	}

	private class LocalDataset implements Dataset {

		private final String name;

		LocalDataset(String name) {
			this.name = name;
		}

		@Override
		public String get(String key) {
			synchronized (LOCK) {
				return store(currentIdentity(), name).getString(key, null);
			}
		}

		@Override
		public void put(String key, String value) {
			synchronized (LOCK) {
				SharedPreferences.Editor editor = store(currentIdentity(), name).edit();
				if (value == null) {
					editor.remove(key);
				} else {
					editor.putString(key, value);
				}
				editor.commit();
			}
		}

		@Override
		public void synchronize(final SyncCallback callback) {
			SYNC_THREAD.execute(new Runnable() {
				@Override
				public void run() {
					try {
						synchronized (LOCK) {
							String identityId = provider.getIdentityId();
							SharedPreferences local = store(identityId, name);
							SharedPreferences unknown = store(UNKNOWN_IDENTITY, name);
							Map<String, String> records = records(local);
							records.putAll(records(unknown));
							Map<String, String> merged = Backend.get().syncDataset(identityId, name, records);
							SharedPreferences.Editor editor = local.edit();
							for (Map.Entry<String, String> entry : merged.entrySet()) {
								editor.putString(entry.getKey(), entry.getValue());
							}
							editor.commit();
							unknown.edit().clear().commit();
						}
					} catch (RuntimeException e) {
						callback.onFailure(new DataStorageException("Failed to synchronize dataset "
								+ name + ": " + e.getMessage()));
						return;
					}
					callback.onSuccess(LocalDataset.this, Collections.<Record>emptyList());
				}
			});
		}
	}
}
