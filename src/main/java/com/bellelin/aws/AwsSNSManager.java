package com.bellelin.aws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.bellelin.utils.WRSharedPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * SNS push endpoint of this device (registered by RegistrationIntentService).
 */
public class AwsSNSManager {

	private static final String TAG = "AwsSNSManager";

	public static AmazonSNSClient getSNSClient(Context context) {
		CognitoSyncClientManager.init(context);
		return new AmazonSNSClient(CognitoSyncClientManager.getCredentialsProvider());
	}

	/**
	 * Saves the device's push channel, endpoint ARN -> current GCM token, on the SNS endpoint and
	 * keeps it enabled. Nothing happens while no endpoint or token is stored (signed out, or
	 * RegistrationIntentService has not run). Runs on a background thread; failures are logged.
	 */
	public static void saveChannelMap(Context context) {
		final Context appContext = context.getApplicationContext();
		WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(appContext);
		final String endpointArn = sharedPrefs.getString("pref_sns_end_point_arn");
		final String token = sharedPrefs.getString("gcm_registration_id");
		if (endpointArn.equals("") || token.equals(""))
			return;

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				Map<String, String> attributes = new HashMap<>();
				attributes.put("Token", token);
				attributes.put("Enabled", "true");
				try {
					getSNSClient(appContext).setEndpointAttributes(new SetEndpointAttributesRequest()
							.withEndpointArn(endpointArn)
							.withAttributes(attributes));
				} catch (AmazonClientException e) {
					Log.e(TAG, "channel not saved: " + e.getMessage());
				}
				return null;
			}

		}.execute();
	}
}
