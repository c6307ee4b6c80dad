/*
 * Obtains a GCM registration token through InstanceID, stores it in WRSharedPrefs, and registers
 * it with Amazon SNS as a platform endpoint. onHandleIntent fetches the token, then passes it to
 * createSNSEndpoint. createSNSEndpoint guards createEndpointArn with the process-wide
 * WRHelper.endpointArnCreated flag. createEndpointArn saves the endpoint ARN under
 * "pref_sns_end_point_arn" and hands it to AwsLambdaManager.registerEndpointArn. The class also
 * holds a Cognito Sync routine that writes the token into the "profile" dataset, and a routine
 * that resets an existing endpoint's Token and Enabled attributes.
 */
package com.bellelin.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.AwsSNSManager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";


    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(this);
            String token = null;
            // A new token is fetched when none is stored or a refresh was flagged. The refresh
            // flag is then cleared, so the next run does not force another fetch.
            if (sharedPrefs.getString("gcm_registration_id").equals("") ||
                    sharedPrefs.getBoolean("gcm_token_refresh")) {
                InstanceID instanceID = InstanceID.getInstance(this);
                token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                Log.e(TAG, "GCM Registration Token received");

                sharedPrefs.putString("gcm_registration_id", token);
                sharedPrefs.putBoolean("gcm_token_refresh", false);
            }
            // token is still null here whenever the first branch was skipped. A token is therefore
            // fetched on every run, and this path leaves the refresh flag as it is.
            if (token == null) {
                InstanceID instanceID = InstanceID.getInstance(this);
                token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                sharedPrefs.putString("gcm_registration_id", token);
            }
            // Failures from the token fetch or endpoint creation, including the rethrown
            // InvalidParameterException, end in the catch below. They are only logged, and the
            // intent is not retried.
            createSNSEndpoint(AwsSNSManager.getSNSClient(this), token);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }
    /**
     * Persist registration to aws cognito third-party backend.
     *
     */
    private void sendRegistrationToServer(String token) {
        // The token is written into the local "profile" dataset first, and synchronize then pushes
        // it. The callbacks record the outcome in "pref_gcm_token_synchronized".
        final Dataset dataset = CognitoSyncClientManager.getInstance()
                .openOrCreateDataset("profile");
        dataset.put("gcm_token", token);
        dataset.synchronize(new Dataset.SyncCallback() {
            @Override
            public void onSuccess(Dataset dataset, List<Record> updatedRecords) {
                Log.e("GCM REG TOKEN", "sync success");
                WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getApplicationContext());
                sharedPrefs.putBoolean("pref_gcm_token_synchronized", true);
            }

            @Override
            public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
                // Returning false from this handler and the two below tells the Cognito sync
                // client not to proceed with the conflict, deletion or merge.
                return false;
            }

            @Override
            public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
                return false;
            }

            @Override
            public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
                return false;
            }

            @Override
            public void onFailure(DataStorageException dse) {
                Log.e("GCM REG TOKEN", "sync failed");
                WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getApplicationContext());
                sharedPrefs.putBoolean("pref_gcm_token_synchronized", false);
            }
        });
    }

    private void createSNSEndpoint(AmazonSNSClient snsClient, String token) {

        // The static flag is set even when no ARN came back, so each process attempts the endpoint
        // only once. It stays false only if createEndpointArn throws.
        if(!WRHelper.endpointArnCreated) {
            createEndpointArn(snsClient, token);
            WRHelper.endpointArnCreated = true;
        }
    }

    @SuppressLint("LongLogTag")
    private String createEndpointArn(AmazonSNSClient snsClient, String token) {

        String endpointArn = null;

        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(this);

        try {
            // The platform application ARN is fixed. The device token becomes the new endpoint
            // under it.
            CreatePlatformEndpointRequest createPlatformEndpointRequest = new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn("arn:aws:sns:eu-west-1:000000000000:app/GCM/YOUR_PLATFORM_APPLICATION")
                    .withToken(token);
            CreatePlatformEndpointResult cpeRes = snsClient.createPlatformEndpoint(createPlatformEndpointRequest);
            endpointArn = cpeRes.getEndpointArn();
            Log.e("endpointArn", endpointArn);
            sharedPrefs.putString("pref_sns_end_point_arn", endpointArn);
        }
        catch (InvalidParameterException ipe) {
            String message = ipe.getErrorMessage();
            Log.e("SNS Manager Exception message: ", message);
            // The match covers the whole message, with text allowed on both sides. Example: in
            // "... Endpoint arn:aws:sns:eu-west-1:1:endpoint/GCM/x/y already exists with the same
            // token ...", group 1 is the ARN up to the following space. "." does not cross line
            // breaks, so a multi-line message would not match.
            Pattern p = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists " +
                    "with the same token.*");
            Matcher m = p.matcher(message);
            if (m.matches()) {
                // An endpoint already exists for this token; reuse its ARN.
                endpointArn = m.group(1);
                Log.e("endpointArn", endpointArn);

                sharedPrefs.putString("pref_sns_end_point_arn", endpointArn);
            } else {
                // Any other invalid parameter is rethrown.
                throw ipe;
            }
        } catch (NotAuthorizedException e) {
            // In this case endpointArn stays null, so nothing is registered and null is returned.
            // createSNSEndpoint still sets its flag afterwards.
            e.printStackTrace();
        }

        // An ARN reaches this point either from a successful create or from the duplicate-endpoint
        // message.
        if(endpointArn != null) {
            AwsLambdaManager.registerEndpointArn(this, endpointArn);
        }

        return endpointArn;
    }

    /**
     * Overwrites the endpoint's token and re-enables it with a single SetEndpointAttributes call.
     * Service exceptions propagate to the caller.
     */
    private void updateSNSEndPoint(AmazonSNSClient snsClient, String token, String endpointArn) {
        Log.e("update", "endpointArn");

        Map<String, String> attribs = new HashMap<>();
        attribs.put("Token", token);
        attribs.put("Enabled", "true");
        SetEndpointAttributesRequest saeReq =
                new SetEndpointAttributesRequest()
                        .withEndpointArn(endpointArn)
                        .withAttributes(attribs);
        snsClient.setEndpointAttributes(saeReq);
    }
}
