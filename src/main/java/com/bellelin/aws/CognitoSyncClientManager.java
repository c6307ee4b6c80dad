package com.bellelin.aws;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.bellelin.utils.Config;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRSharedPrefs;

import java.util.Map;

/**
 * One Cognito credentials provider and sync client for the process. init builds them once and
 * later calls keep them; resetSyncClient drops them so the next init starts a new session.
 */
public class CognitoSyncClientManager {

	private static volatile CognitoCachingCredentialsProvider credentialsProvider;
	private static volatile CognitoSyncClientManager instance;

	private CognitoSyncManager syncClient;

	private CognitoSyncClientManager(Context context) {
		syncClient = new CognitoSyncManager(context, Config.REGION, credentialsProvider);
	}

	public static void init(Context context) {
		init(context, false);
	}

	/**
	 * With developerAuthenticated (the app's e-mail sign-in) a new session takes the stored e-mail
	 * token as its login, so the identity can be resolved again in a new process.
	 */
	public static synchronized void init(Context context, boolean developerAuthenticated) {
		if (instance != null)
			return;

		Context appContext = context.getApplicationContext();
		credentialsProvider = new CognitoCachingCredentialsProvider(appContext,
				Config.IDENTITY_POOL_ID, Config.REGION);
		if (developerAuthenticated) {
			String token = WRSharedPrefs.getInstance(appContext).getString(Constants.PREF_TOKEN);
			if (!token.equals("")) {
				Map<String, String> logins = credentialsProvider.getLogins();
				logins.put(Config.developerProvider, token);
				credentialsProvider.setLogins(logins);
			}
		}
		instance = new CognitoSyncClientManager(appContext);
	}

	/**
	 * Adds or replaces the token of one login provider ("graph.facebook.com",
	 * "accounts.google.com", "mailsignup.weride"); the identity follows the new logins.
	 */
	public static synchronized void addLogins(Context context, String provider, String token) {
		init(context);
		Map<String, String> logins = credentialsProvider.getLogins();
		logins.put(provider, token);
		credentialsProvider.setLogins(logins);
	}

	public static CognitoCachingCredentialsProvider getCredentialsProvider() {
		return credentialsProvider;
	}

	/**
	 * Null before init. Throws NotAuthorizedException when the e-mail token is refused.
	 */
	public static String getIdentityId() {
		CognitoCachingCredentialsProvider provider = credentialsProvider;
		return provider == null ? null : provider.getIdentityId();
	}

	/**
	 * Before init (a screen that signs out first thing after a new start) the session is set up
	 * here as init(context, true) does, over the application context the preferences know; null
	 * only when there is none yet.
	 */
	public static CognitoSyncClientManager getInstance() {
		if (instance == null && WRSharedPrefs.getAppContext() != null)
			init(WRSharedPrefs.getAppContext(), true);
		return instance;
	}

	public static synchronized void resetSyncClient() {
		instance = null;
		credentialsProvider = null;
	}

	public Dataset openOrCreateDataset(String datasetName) {
		return syncClient.openOrCreateDataset(datasetName);
	}

	/**
	 * Deletes the datasets kept on the device and forgets logins and identity.
	 */
	public void wipeData() {
		syncClient.wipeData();
	}
}
