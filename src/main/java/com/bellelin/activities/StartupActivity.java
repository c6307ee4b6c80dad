/*
 * Starts the app's sign-in flow. It shows StartupFragment, lets it open the signup or sign-in
 * fragment, and runs Google sign-in either interactively (loginUsingGoogle, then onActivityResult)
 * or silently in onStart when launched with the skip-to-home extra. googleSignUp registers the
 * Google ID token with Cognito, stores its expiry and refreshes credentials in the background. The
 * silent path then goes straight to home or the saved funnel stage. The interactive path syncs the
 * "profile" dataset, whose gender field separates returning users (trip setup checked through a
 * Lambda call) from new ones (Google profile saved, funnel started at the gender stage).
 */
package com.bellelin.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.fragments.SigninFragment;
import com.bellelin.fragments.SignupFragment;
import com.bellelin.fragments.StartupFragment;
import com.bellelin.interfaces.OnSignupFunnelInteraction;
import com.bellelin.models.TripSetupResponse;
import com.bellelin.utils.Config;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import net.hockeyapp.android.CrashManager;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends BaseActivity implements OnSignupFunnelInteraction {

    /**
     * Field to store startup flow state
     */
    public static final String BUNDLE_KEY_STAGE = "stage";
    /**
     * Request code sent with the Google sign-in intent and matched in onActivityResult to route
     * the result to handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Set at the start of init and used for dialog and toast strings later in the flow.
     */
    Resources mRes;

    private String TAG = "Startup Activity";

    public static String BUNDLE_TOKEN_ISSUE = "istokenissue";
    /**
     * The boolean under this key goes into isGoogleLogin, which switches on the silent sign-in in
     * onStart.
     */
    public static String BUNDLEKEY_SKIP_TO_HOME = "skiptohome";

    /**
     * Set true only on the silent sign-in path; googleSignUp reads it after the credential refresh
     * to skip the dataset sync and navigate directly.
     */
    boolean skipToHome = false;
    boolean isGoogleLogin = false;
    /**
     * Filled from WRHelper.getSignupFunnelStage only when the intent has extras, otherwise 0,
     * which sends a silent login to home.
     */
    int stage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        if (Config.environment == Config.ENV.PROD) {
            Appsee.start("YOUR_APPSEE_API_KEY");
        }
        init(savedInstanceState);
    }

    /**
     * function to initialize objects, resources and GUI
     *
     * @param savedInstanceState saved activity state
     */
    private void init(Bundle savedInstanceState) {


        mRes = getResources();
        try {
            // When the Play Services check returns false or throws, the activity is finished.
            if (!WRHelper.checkPlayServices(this))
                finish();
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }

        getWindow().setBackgroundDrawable(null);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            boolean isTokenIssue = extras.getBoolean(BUNDLE_TOKEN_ISSUE, false);
            isGoogleLogin = extras.getBoolean(BUNDLEKEY_SKIP_TO_HOME, false);
            // A token-issue launch shows an access-denied dialog over the startup screen.
            if (isTokenIssue) {
                WRHelper.errorMsgAlertDialog(this, mRes.getString(R.string.title_access_denied), mRes.getString(R.string.msg_access_denied));
            }

            stage = WRHelper.getSignupFunnelStage(this);

        }

        // On recreation the fragment manager restores the startup fragment, so it is added only on
        // a fresh start.
        if (savedInstanceState == null)
            addFragment(getFragmentContainerId(), StartupFragment.newInstance(), false);

    }

    @Override
    public int getFragmentContainerId() {

        return R.id.startup_container;
    }

    @Override
    public void onStart() {

        super.onStart();

        // Silent sign-in is tried only when the launch extras asked for it.
        if (isGoogleLogin) {

            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);

            if (opr.isDone()) {
                // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
                // and the GoogleSignInResult will be available instantly.
                skipToHome = true;
                Log.d(TAG, "Got cached sign-in");
                // A cached result is handled at once, still within onStart.
                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            } else {

                // Without a cached result, a progress dialog covers the wait until the callback
                // runs handleSignInResult.
                showProgressDialog(null, mRes.getString(R.string.msg_google_login));
                // If the user has not previously signed in on this device or the sign-in has expired,
                // this asynchronous branch will attempt to sign in the user silently.
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>(){

                    @Override
                    public void onResult(GoogleSignInResult googleSignInResult) {
                        // Marks this as the silent path before handling, so onPostExecute
                        // navigates without a dataset sync.
                        skipToHome = true;
                        handleSignInResult(googleSignInResult);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Crash reporting is registered only when no silent Google login is running.
        if (!isGoogleLogin)
            checkForCrashes();
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }


    /**
     * Function called with the result of the google sign-in popup
     *
     * @param requestCode code of request operation
     * @param resultCode  result code
     * @param data from the result activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // The interactive result leaves skipToHome false, so googleSignUp goes on to the
            // profile dataset sync.
            handleSignInResult(result);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void openSignupFragment() {

        // Passes true, unlike the initial addFragment call in init, which passes false.
        replaceFragment(getFragmentContainerId(), SignupFragment.newInstance(), true);
    }

    @Override
    public void openLoginFragment() {

        replaceFragment(getFragmentContainerId(), SigninFragment.newInstance(), true);
    }

    @Override
    public void openHomeActivity() {
        Intent intent = new Intent(StartupActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void openFunnelActivity(int stage) {

        Intent intent = new Intent(StartupActivity.this, SignupFunnelActivity.class);
        Bundle extras = new Bundle();
        // SignupFunnelActivity reads the stage under its own BUNDLE_KEY_STAGE, which is the same
        // "stage" string.
        extras.putInt(BUNDLE_KEY_STAGE, stage);
        intent.putExtras(extras);
        startActivity(intent);
        // Finishing keeps the startup screen out of the back stack after the funnel opens.
        finish();
    }

    /**
     * function to handle google sign-in popup result
     *
     * @param result result from google sign-in popup
     */
    private void handleSignInResult(GoogleSignInResult result) {

        Log.d(TAG, "loginfrag:: handleSignInResult:" + result.isSuccess());

        // The dialog stays up across the credential refresh and dataset sync; each end branch
        // dismisses it.
        showProgressDialog(null, mRes.getString(R.string.msg_google_login));

        // A failed or cancelled result just removes the dialog and leaves the user on the current
        // screen.
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            googleSignUp(acct);
        } else {
            // Signed out, show unauthenticated UI.
            dismissProgressDialog();
        }
    }

    /**
     * function to signup to our AWS cognito sync using Google idToken
     *  @param acct google signed in account
     */
    private void googleSignUp(GoogleSignInAccount acct) {

        // The client is initialised before addLogins so the Google token attaches to that client's
        // credentials.
        CognitoSyncClientManager.init(this);
        final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(this);
        final String token = acct.getIdToken();
        CognitoSyncClientManager.addLogins(this, "accounts.google.com", token);
        try {
            // The ID token is a JWT; the payload is the second dot-separated part, decoded with
            // the URL-safe Base64 alphabet.
            String[] pieces = token.split("\\.");
            // The payload is the second dot-separated part of the ID token and is decoded with the
            // URL-safe Base64 alphabet.
            String b64payload = pieces[1];
            String jsonString = new String(Base64.decode(b64payload, Base64.URL_SAFE));
            JSONObject jwtPayload = new JSONObject(jsonString);
            long exp = jwtPayload.getLong("exp");
            // The "exp" claim is in seconds; times 1000 gives milliseconds, e.g. 1500000000
            // becomes 1500000000000, matching System.currentTimeMillis.
            exp = exp * 1000;
            sharedPrefs.putLong("token_expiry_time", exp);

        } catch (JSONException e) {
            // Only JSONException is caught; when it occurs the stored expiry is left unchanged.
            e.printStackTrace();
        }

        sharedPrefs.putInt("login_type", Constants.GOOGLE_LOGIN);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The refresh runs in doInBackground because it is a network call; if it
                    // throws, the identity and refresh time are not stored, but onPostExecute
                    // still runs.
                    CognitoSyncClientManager.getCredentialsProvider().refresh();
                    sharedPrefs.putString("pref_identityId", CognitoSyncClientManager.getIdentityId());
                    sharedPrefs.putLong("pref_refresh_token_time", System.currentTimeMillis());
                } catch (Exception e) {

                    e.printStackTrace();
                    return null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(skipToHome){
                    // A stage below 1 means no funnel stage is pending, so the user goes to home;
                    // e.g. stage 0 opens HomeActivity, stage 2 opens the funnel at 2.
                    if(stage < 1){

                        dismissProgressDialog();
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        finish();

                    }else{

                        dismissProgressDialog();
                        openFunnelActivity(stage);
                        finish();
                    }
                }else{

                    // The interactive path syncs the profile dataset to decide between a returning
                    // and a new user.
                    googleDataSync(acct);

                    // Uses the identity id stored during the refresh above.
                    WRHelper.setProfile(getApplicationContext(), WRHelper.getIdentityId(getApplicationContext()), "google");
                    super.onPostExecute(aVoid);
                }

            }
        }.execute();


    }

    /**
     * function to fetch google user profile info from AWS cognito sync
     *
     * @param acct google signed in account
     */
    private void googleDataSync(final GoogleSignInAccount acct) {

        final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(this);
        // All profile fields for the user are kept in the "profile" dataset.
        final Dataset dataset = CognitoSyncClientManager.getInstance().openOrCreateDataset("profile");

        dataset.synchronize(new Dataset.SyncCallback() {
            @Override
            public void onSuccess(Dataset dataset, List<com.amazonaws.mobileconnectors.cognito.Record> updatedRecords) {

                Log.e(TAG, "Sync 1 success");
                // A successful sync clears the failure flag left by an earlier failed login.
                sharedPrefs.putBoolean("pref_login_sync_failed", false);

                sharedPrefs.putString("pref_user_name", acct.getDisplayName());
                sharedPrefs.putString("email", acct.getEmail());
                // age, phone, fbFriends and hometown are stored exactly as the dataset returns
                // them, including null.
                sharedPrefs.putString("age", dataset.get("age"));
                sharedPrefs.putString("phone", dataset.get("phone"));
                sharedPrefs.putString("fbFriends", dataset.get("fbFriends"));
                sharedPrefs.putString("hometown", dataset.get("hometown"));

                if (acct.getPhotoUrl() != null)
                    sharedPrefs.putString("pref_user_pic", acct.getPhotoUrl().toString());

                String datasetGender = dataset.get("gender");
                // A stored gender marks a returning user; without it the user is treated as new
                // and sent into signup.
                if( datasetGender!= null){

                    // The Google display name is written back and pushed by the sync below, whose
                    // callbacks ignore every outcome.
                    dataset.put("username", acct.getDisplayName());
                    sharedPrefs.putString("gender", datasetGender);

                    String datasetValue = dataset.get("paypalEmail");
                    if( datasetValue != null)
                        sharedPrefs.putString("paypalemail", dataset.get("paypalEmail"));


                    datasetValue = dataset.get("imageName");
                    if( datasetValue != null)
                        sharedPrefs.putString("imageName", datasetValue);

                    datasetValue = dataset.get("firstname");
                    if( datasetValue != null)
                        sharedPrefs.putString("firstname", datasetValue);

                    datasetValue = dataset.get("lastname");
                    if( datasetValue != null)
                        sharedPrefs.putString("lastname", datasetValue);

                    dataset.synchronize(
                            new Dataset.SyncCallback() {

                                @Override
                                public void onSuccess(Dataset dataset,
                                                      List<Record> list) {
                                }

                                @Override
                                public boolean onConflict(Dataset dataset,
                                                          List<SyncConflict> list) {
                                    // Every conflict, deletion and merge callback here returns
                                    // false.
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

                                }
                            });

                    HashMap<String, String> data = new HashMap<>();
                    data.put("identityId", WRHelper.getIdentityId(getApplicationContext()));
                    // Asks the trip-setup Lambda for this identity's saved trip setup.
                    data.put("operation", "GET");

                    AwsLambdaManager.AwsCallAsync(getApplicationContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP_MAP, data, new AwsLambdaCallBack() {
                        @Override
                        public void onAwsLambdaResponse(AWSResponse response) {
                            if (response.isSuccess()) {
                                TripSetupResponse tripSetupResponse = new Gson().fromJson(response.getResponse(), TripSetupResponse.class);

                                // A missing response or missing home location means trip setup is
                                // unfinished, so the funnel resumes at the location stage.
                                if (tripSetupResponse == null || tripSetupResponse.getHomeLocation() == null) {

                                    // No trip setup stored yet, continue the signup funnel
                                    dismissProgressDialog();
                                    sharedPrefs.putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
                                    openFunnelActivity(Constants.STAGE_LOCATION);


                                } else {
                                    Log.e(TAG, "2 call success");
                                    Log.e(TAG, "response tripSetup::" + response.getResponse());
                                    sharedPrefs.putString("pref_trip_setting_response", response.getResponse());
                                    // A complete trip setup marks the funnel as finished and opens
                                    // home.
                                    sharedPrefs.putInt("signup_funnel_stage", Constants.STAGE_COMPLETE);

                                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                                    finish();
                                    dismissProgressDialog();
                                }

                            } else {

                                Log.e(TAG, "2 call failed");

                                // Fetching the trip setup failed, continue the signup funnel
                                dismissProgressDialog();
                                // A failed Lambda call is treated like an unfinished setup: the
                                // funnel resumes at the location stage.
                                sharedPrefs.putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
                                openFunnelActivity(Constants.STAGE_LOCATION);
                            }
                        }
                    });
                }else{

                    // New user: the Google profile fields go into the dataset, and the signup sync
                    // callback continues the flow.
                    dataset.put("username", acct.getDisplayName());
                    dataset.put("email", acct.getEmail());
                    if (acct.getPhotoUrl()!=null)
                        dataset.put("imageUrl", acct.getPhotoUrl().toString());

                    dataset.synchronize(mSignupSyncCallback);
                }

            }


            @Override
            public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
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
                // On failure the flag is set and the error dialog is posted to the UI thread with
                // runOnUiThread.
                Log.e(TAG, "Sync 1 failed");
                sharedPrefs.putBoolean("pref_login_sync_failed", true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WRHelper.errorMsgAlertDialog(StartupActivity.this, null, null);
                        dismissProgressDialog();

                    }
                });
            }
        });
    }

    /**
     * callback for google signup sync
     */
    private Dataset.SyncCallback mSignupSyncCallback = new Dataset.SyncCallback() {
        @Override
        public void onSuccess(Dataset dataset, List<com.amazonaws.mobileconnectors.cognito.Record> updatedRecords) {
            Log.e(TAG, "Sync 2 Success");
            //Successfully saved data in Cognito sync

            dismissProgressDialog();
            // After the new profile is saved, the stored stage is set to gender and the funnel
            // opens at the same stage.
            WRSharedPrefs.getInstance(StartupActivity.this).putInt("signup_funnel_stage", Constants.STAGE_GENDER);
            openFunnelActivity(Constants.STAGE_GENDER);
        }

        @Override
        public boolean onConflict(Dataset dataset, List<SyncConflict> conflicts) {
            return false;
        }

        @Override
        public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
            return false;
        }

        @Override
        public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {

            // Logged only; returning false here, as in every callback of this object except
            // onSuccess and onFailure.
            Log.e(TAG, "Sync 2 merged");
            return false;
        }

        @Override
        public void onFailure(DataStorageException dse) {

            // The error dialog and dismissal run on the UI thread, while the failure flag is
            // written directly from the callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WRHelper.errorMsgAlertDialog(StartupActivity.this, null, null);
                    dismissProgressDialog();

                }
            });
            final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getApplicationContext());
            Log.e(TAG, "Sync 2 failed");
            sharedPrefs.putBoolean("pref_login_sync_failed", true);
        }
    };

    /**
     * function to authenticate user using google login
     */
    @Override
    public void loginUsingGoogle() {

        // The sign-in intent needs a connected client; otherwise only a toast is shown.
        if (mGoogleApiClient.isConnected()) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            Toast.makeText(this, mRes.getString(R.string.err_google_client_not_connected), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * function to get permission result if denied then show permission settings dialog
     *
     * @param requestCode   permission request code
     * @param permissions   requested permissions
     * @param grantResults  permission grant result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Starts true, and any DENIED entry in the handled request codes flips it; an empty result
        // array leaves it true.
        boolean permissionAllowed = true;
        switch (requestCode) {

            // Storage, camera and combined requests share the same check; other request codes
            // never deny.
            case Constants.PERMISSIONS_REQUEST_STORAGE:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {

                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionAllowed = false;
                        }
                    }
                }
                break;

            case Constants.PERMISSIONS_REQUEST_CAMERA:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {

                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionAllowed = false;
                        }
                    }
                }
                break;

            case Constants.PERMISSIONS_REQUEST_CAMERA_AND_STORAGE:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {

                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            permissionAllowed = false;
                        }
                    }
                }
                break;

            default:
                break;
        }

        if (!permissionAllowed) {

            // The settings dialog opens only when WRHelper.shouldShowRequestPermissionRationale is
            // false.
            if (!WRHelper.shouldShowRequestPermissionRationale) {

                WRHelper.openSettingsPermissionDialog(this);
            }
        }
    }
}
