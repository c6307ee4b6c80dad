/*
 * Builds the startup screen: a terms line with two underlined spans that open a chooser dialog,
 * plus buttons for Facebook, Google, e-mail signup and login. Facebook login chains callbacks from
 * the login result to a Graph "me" request, a friends request and a sync of the Cognito "profile"
 * dataset. After that first sync, a stored gender marks an existing profile, which gets prefs
 * copied and a trip-setup Lambda call that picks HomeActivity or the location stage. Otherwise the
 * Facebook fields are pushed and synced again through mSignupSyncCallback. Navigation goes to the
 * host activity, which must implement OnSignupFunnelInteraction. mFetchingData guards against
 * starting a second Facebook login.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.bellelin.R;
import com.bellelin.activities.HomeActivity;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.interfaces.OnSignupFunnelInteraction;
import com.bellelin.models.FBFriendResponse;
import com.bellelin.models.FBGraphResponse;
import com.bellelin.models.TripSetupResponse;
import com.bellelin.services.RegistrationIntentService;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Startup screen offering Facebook, Google and e-mail signup or login
 */
public class StartupFragment extends BaseFragment {

    /**
     * Log tag shared by the token and sync messages below.
     */
    private static final String TAG = "Startup Frag";
    /**
     * Filled in by the generated view binder; shown while a Facebook login runs and hidden on
     * cancel, error or sync failure.
     */
    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;

    @Bind(R.id.tvTermsAndCondition)
    TextView tvTermsAndCondition;

    /**
     * Host activity, cast in onAttach and cleared in onDetach; every navigation request (funnel
     * stage, signup, login, Google) goes through it.
     */
    private OnSignupFunnelInteraction mListener;
    /**
     * Created in onCreateView and fed by onActivityResult; the Facebook login callback registered
     * in loginUsingFacebook only fires through it.
     */
    private CallbackManager callbackManager;
    /**
     * Cached in onCreateView; read later by showAlert and by the Facebook cancel and error toasts.
     */
    Resources mRes;
    /**
     * Mirrors the progress bar's visibility and is changed only in setProgressBar;
     * loginUsingFacebook returns at once while it is true.
     */
    boolean mFetchingData;

    public static StartupFragment newInstance() {
        return new StartupFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means every later mListener call can assume the host implements the
        // interface.
        if (context instanceof OnSignupFunnelInteraction) {
            mListener = (OnSignupFunnelInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSignupFunnelInteraction");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_startup, null);
        // Must run before tvTermsAndCondition is used below, since binding is what assigns it and
        // attaches the button click listeners.
        ButterKnife.bind(this, view);
        // A fresh CallbackManager is made on each view creation, so a recreated view gets a new
        // one.
        callbackManager = CallbackManager.Factory.create();
        mRes = getResources();
        // The terms line joins four string parts: plain, clickable, plain, clickable.
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append(mRes.getString(R.string.txt_privacy_policy_1));

        String terms = mRes.getString(R.string.txt_privacy_policy_2);
        // start is taken before the append so the span covers exactly the appended text; if part 1
        // is 20 characters and part 2 is 12, the span runs from 20 to 32.
        int start = spanStr.length();
        spanStr.append(terms);
        // Both clickable parts open the same chooser dialog rather than a specific page.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showAlert(widget.getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super applies the link colour; underlining is forced on top of it so the part
                // reads as tappable.
                ds.setUnderlineText(true);
            }
        }, start, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.append(mRes.getString(R.string.txt_privacy_policy_3));

        // Reset to the current end so the second span covers only the fourth part.
        start = spanStr.length();
        spanStr.append(mRes.getString(R.string.txt_privacy_policy_4));
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showAlert(widget.getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        }, start, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        tvTermsAndCondition.setText(spanStr);
        // Without LinkMovementMethod the text view does not pass touches to the ClickableSpans and
        // neither part would respond.
        tvTermsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
        // Removes the coloured background otherwise drawn over a span while it is pressed.
        tvTermsAndCondition.setHighlightColor(Color.TRANSPARENT);

        return view;
    }

    /**
     * Lists the terms and privacy items and opens the chosen one's URL in a viewer through an
     * ACTION_VIEW intent.
     */
    private void showAlert(Context context) {
        String itemTerms = mRes.getString(R.string.item_terms_and_condition);
        String itemPrivacy = mRes.getString(R.string.item_privacy_policy);
        final String[] items = {itemTerms, itemPrivacy};
        WRHelper.showCustomAlertDialog(context, items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The chosen index is mapped back by comparing the label text, so if both labels
                // were equal the terms branch would always win.
                if (items[item].equals(itemTerms)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(WRHelper.getTermAndConditionUrl()));
                    startActivity(i);
                } else if (items[item].equals(itemPrivacy)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(WRHelper.getPrivacyPolicyUrl()));
                    startActivity(i);
                }
                // Dismissed whichever branch ran, including when neither label matched.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending Facebook and Cognito callbacks may still arrive after this; they check
        // getActivity() for null before touching the UI or prefs.
        mListener = null;
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only a message containing the HTTP-failure text shows the retry snackbar; null or other
        // messages do nothing.
        if (null != errorMsg && errorMsg.contains("Unable to execute HTTP request")) {
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    @Override
    public void refresh() {

    }

    /**
     * method to login using facebook
     */
    @OnClick(R.id.btnLoginFacebook)
    public void loginUsingFacebook() {
        // Taps while a login is in progress are ignored; the flag is raised by
        // setProgressBar(true) just below.
        if (!mFetchingData) {
            // The Cognito client is reset and re-initialised before each attempt; this path uses
            // the one-argument init, while e-mail signup and login pass true.
            CognitoSyncClientManager.resetSyncClient();
            CognitoSyncClientManager.init(getContext());
            setProgressBar(true);
            // Requests three read permissions; the login screen's result comes back through
            // onActivityResult into callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
            // The callback is registered on every tap that passes the guard.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Adds the Facebook token to the Cognito logins under the key
                            // graph.facebook.com before any dataset sync starts.
                            setFacebookSession(loginResult.getAccessToken());
                            GraphRequest request = GraphRequest.newMeRequest(
                                    AccessToken.getCurrentAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {

                                        @Override
                                        public void onCompleted(
                                                JSONObject me,
                                                GraphResponse response) {
                                            // Parses the raw response text with Gson instead of
                                            // the me object; the fields come from the parameters
                                            // set on this request further down.
                                            final FBGraphResponse fbGraphResponse = (new Gson()).fromJson(response.getRawResponse(), FBGraphResponse.class);
                                            // Nested inside the me callback so the profile result
                                            // and the friends result are both in scope when the
                                            // sync begins.
                                            GraphRequest friendsReq = new GraphRequest(
                                                    AccessToken.getCurrentAccessToken(),
                                                    "/me/friends", null,
                                                    HttpMethod.GET,
                                                    new GraphRequest.Callback() {
                                                        @Override
                                                        public void onCompleted(GraphResponse response) {
                                                            // The friend response can be null; every use below
                                                            // checks it and its summary first.
                                                            FBFriendResponse fbfriendResponse = (new Gson()).fromJson(response.getRawResponse(), FBFriendResponse.class);
                                                            final Dataset dataset = CognitoSyncClientManager.getInstance().openOrCreateDataset("profile");
                                                            final WRSharedPrefs shrdpref = WRSharedPrefs.getInstance(getContext());
                                                            // Stored before syncing, so the login type is
                                                            // recorded even if the sync fails.
                                                            shrdpref.putInt("login_type", Constants.FACEBOOK_LOGIN);
                                                            // The first sync pulls the remote profile; what it
                                                            // contains decides between the existing-user and
                                                            // new-user branches.
                                                            dataset.synchronize(new Dataset.SyncCallback() {
                                                                @Override
                                                                public void onSuccess(Dataset dataset, List<Record> updatedRecords) {
                                                                    // Success bookkeeping: clears the failure flag and
                                                                    // records the Cognito identity id and the current
                                                                    // time in milliseconds.
                                                                    shrdpref.putBoolean("pref_login_sync_failed", false);
                                                                    shrdpref.putString("pref_identityId", CognitoSyncClientManager.getIdentityId());
                                                                    shrdpref.putLong("pref_refresh_token_time", System.currentTimeMillis());
                                                                    // If the fragment has left its activity, stop here;
                                                                    // the prefs above are already written.
                                                                    if (getActivity() == null)
                                                                        return;
                                                                    WRHelper.setProfile(getContext().getApplicationContext(), WRHelper.getIdentityId(getContext()), "facebook");
                                                                    Log.e(TAG, "sync 1 success");
                                                                    Intent intent = new Intent(getContext(), RegistrationIntentService.class);
                                                                    getActivity().startService(intent);
                                                                    // The Facebook name, gender, e-mail and avatar go
                                                                    // into prefs for both branches.
                                                                    shrdpref.putString("gender", fbGraphResponse.getGender());
                                                                    shrdpref.putString("pref_user_name", fbGraphResponse.getName());
                                                                    shrdpref.putString("email", fbGraphResponse.getEmail());
                                                                    shrdpref.putString("pref_user_pic", fbGraphResponse.getAvatarUrl());
                                                                    if (null != fbfriendResponse && null != fbfriendResponse.getSummary()) {
                                                                        shrdpref.putString("fbFriends", String.valueOf(fbfriendResponse.getSummary().getTotal_count()));
                                                                    }

                                                                    // A gender already in the synced dataset marks an
                                                                    // existing profile; null sends the flow to the
                                                                    // new-user branch.
                                                                    String datasetGender = dataset.get("gender");
                                                                    if (null != datasetGender) {
                                                                        // age, phone and hometown are copied without a null
                                                                        // check, unlike the keys below, which are copied
                                                                        // only when present.
                                                                        shrdpref.putString("age", dataset.get("age"));
                                                                        shrdpref.putString("phone", dataset.get("phone"));
                                                                        shrdpref.putString("hometown", dataset.get("hometown"));
                                                                        // Read from dataset key paypalEmail but stored under
                                                                        // the pref key paypalemail.
                                                                        if (null != dataset.get("paypalEmail")) {
                                                                            shrdpref.putString("paypalemail", dataset.get("paypalEmail"));
                                                                        }
                                                                        String imageName = dataset.get("imageName");
                                                                        if (null != imageName)
                                                                            shrdpref.putString("imageName", imageName);

                                                                        String fName = dataset.get("firstname");
                                                                        if (null != fName)
                                                                            shrdpref.putString("firstname", fName);

                                                                        String lName = dataset.get("lastname");
                                                                        if (null != lName)
                                                                            shrdpref.putString("lastname", lName);

                                                                        // Facebook values overwrite the dataset copies, with
                                                                        // gender lowercased, before the second sync.
                                                                        dataset.put("gender", fbGraphResponse.getGender().toLowerCase());
                                                                        dataset.put("username", fbGraphResponse.getName());
                                                                        dataset.put("email", fbGraphResponse.getEmail());
                                                                        dataset.put("imageUrl", fbGraphResponse.getAvatarUrl());
                                                                        if (null != fbfriendResponse && null != fbfriendResponse.getSummary()) {
                                                                            dataset.put("fbFriends", String.valueOf(fbfriendResponse.getSummary().getTotal_count()));
                                                                        }

                                                                        // This sync's result is only logged; the trip-setup
                                                                        // call below starts without waiting for it.
                                                                        dataset.synchronize(new Dataset.SyncCallback() {
                                                                            @Override
                                                                            public void onSuccess(Dataset dataset, List<Record> updatedRecords) {
                                                                                Log.e(TAG, "inner synch success");
                                                                            }

                                                                            public boolean onConflict(Dataset dataset,
                                                                                                      List<SyncConflict> conflicts) {
                                                                                return false;
                                                                            }

                                                                            public boolean onDatasetDeleted(Dataset dataset,
                                                                                                            String datasetName) {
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

                                                                        // The Lambda request carries the identity id and the
                                                                        // operation GET.
                                                                        HashMap<String, String> data = new HashMap<>();
                                                                        data.put("identityId", WRHelper.getIdentityId(getContext()));
                                                                        data.put("operation", "GET");
                                                                        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP_MAP,
                                                                                data, new AwsLambdaCallBack() {
                                                                                    @Override
                                                                                    public void onAwsLambdaResponse(AWSResponse response) {
                                                                                        // Responses arriving after the fragment is paused or
                                                                                        // detached are dropped, so no navigation happens
                                                                                        // then.
                                                                                        if (getActivity() == null || !isResumed() || isDetached()) {
                                                                                            return;
                                                                                        }
                                                                                        if (response.isSuccess()) {
                                                                                            TripSetupResponse tripSetupResponse = (new Gson()).fromJson(response.getResponse(), TripSetupResponse.class);
                                                                                            // Only a parsed response with a home location counts
                                                                                            // as complete: it saves the raw response, marks the
                                                                                            // funnel complete, opens HomeActivity and finishes
                                                                                            // the host. Any other outcome resumes the funnel at
                                                                                            // the location stage.
                                                                                            if ((null != tripSetupResponse) && (null != tripSetupResponse.getHomeLocation())) {
                                                                                                Log.e(TAG, "response tripSetup::: " + response.getResponse());
                                                                                                shrdpref.putString("pref_trip_setting_response", response.getResponse());
                                                                                                shrdpref.putInt("signup_funnel_stage", Constants.STAGE_COMPLETE);
                                                                                                startActivity(new Intent(getContext(), HomeActivity.class));
                                                                                                getActivity().finish();
                                                                                            } else { //If tripsetting is null
                                                                                                shrdpref.putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
                                                                                                mListener.openFunnelActivity(Constants.STAGE_LOCATION);
                                                                                            }
                                                                                        } else { //If tripsetting call is failed
                                                                                            // A failed Lambda call is handled like a missing
                                                                                            // home location.
                                                                                            shrdpref.putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
                                                                                            mListener.openFunnelActivity(Constants.STAGE_LOCATION);
                                                                                        }
                                                                                    }

                                                                                });


                                                                    } else {
                                                                        // New profile: push the Facebook fields and sync
                                                                        // again; mSignupSyncCallback then moves the user to
                                                                        // the location stage.
                                                                        dataset.put("gender", fbGraphResponse.getGender().toLowerCase());
                                                                        dataset.put("username", fbGraphResponse.getName());
                                                                        dataset.put("email", fbGraphResponse.getEmail());
                                                                        dataset.put("imageUrl", fbGraphResponse.getAvatarUrl());
                                                                        if (null != fbfriendResponse && null != fbfriendResponse.getSummary()) {
                                                                            dataset.put("fbFriends", String.valueOf(fbfriendResponse.getSummary().getTotal_count()));
                                                                        }
                                                                        dataset.synchronize(mSignupSyncCallback);
                                                                    }
                                                                }

                                                                public boolean onConflict(Dataset dataset,
                                                                                          List<SyncConflict> conflicts) {
                                                                    return false;
                                                                }

                                                                public boolean onDatasetDeleted(Dataset dataset,
                                                                                                String datasetName) {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public boolean onDatasetsMerged(Dataset dataset, List<String> datasetNames) {
                                                                    return false;
                                                                }

                                                                @Override
                                                                public void onFailure(final DataStorageException dse) {
                                                                    // The failure flag is set before the activity check,
                                                                    // so it is stored even when the fragment is
                                                                    // detached.
                                                                    shrdpref.putBoolean("pref_login_sync_failed", true);
                                                                    Log.e(TAG, "Sync 1 failed");
                                                                    dse.printStackTrace();
                                                                    if (getActivity() == null)
                                                                        return;
                                                                    // The progress bar and error dialog are view
                                                                    // operations, so they are posted to the UI thread.
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            setProgressBar(false);
                                                                            WRHelper.errorMsgAlertDialog(getContext(), null, null);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                            // Starts the friends request; the sync chain above
                                            // runs when it completes.
                                            friendsReq.executeAsync();

                                        }
                                    });

                            // Limits the me request to these fields, which FBGraphResponse is then
                            // parsed from.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id,name,email,bio,birthday,hometown,gender");
                            request.setParameters(parameters);
                            // The me request built above is sent only here, after its parameters
                            // are set.
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            // Hiding the bar also clears mFetchingData, so the Facebook button
                            // works again.
                            Toast.makeText(getContext(), mRes.getString(R.string.err_fb_login_cancelled), Toast.LENGTH_LONG).show();
                            setProgressBar(false);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            // The SDK error message is appended directly after the string resource
                            // text.
                            Toast.makeText(getContext(), mRes.getString(R.string.err_fb_login_failed) + error.getMessage(), Toast.LENGTH_LONG).show();
                            setProgressBar(false);
                        }
                    });
        }
    }

    /**
     * Adds the Facebook access token to the Cognito logins for this context.
     */
    private void setFacebookSession(AccessToken accessToken) {
        Log.i(TAG, "facebook token received");
        CognitoSyncClientManager.addLogins(getContext(), "graph.facebook.com", accessToken.getToken());
    }

    /**
     * method to login using google account
     */
    @OnClick(R.id.btnLoginGoogle)
    public void loginUsingGoogle() {
        // Google login resets Cognito like the other paths but leaves the progress bar and
        // mFetchingData untouched and hands off to the host.
        CognitoSyncClientManager.resetSyncClient();
        CognitoSyncClientManager.init(getContext());
        mListener.loginUsingGoogle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to callbackManager is what delivers the Facebook login result to the callback
        // registered in loginUsingFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * method to signup using email
     */
    @OnClick(R.id.btnSignupMail)
    protected void showSignupUsingMail() {
        // Same reset and init with true as showLogin, before the host shows the signup screen.
        CognitoSyncClientManager.resetSyncClient();
        CognitoSyncClientManager.init(getContext(), true);
        mListener.openSignupFragment();
    }

    /**
     * method to open the login screen
     */
    @OnClick(R.id.tvSignin)
    protected void showLogin() {
        // Re-initialises Cognito with the flag set, then asks the host to open the login screen.
        CognitoSyncClientManager.resetSyncClient();
        CognitoSyncClientManager.init(getContext(), true);
        mListener.openLoginFragment();
    }

    /**
     * Handles the second sync for a new Facebook profile. On success it updates prefs on the UI
     * thread, then calls openFunnelActivity from the callback's own thread, outside the posted
     * runnable.
     */
    private Dataset.SyncCallback mSignupSyncCallback = new Dataset.SyncCallback() {
        @Override
        public void onSuccess(Dataset dataset, List<Record> updatedRecords) {
            Log.e(TAG, "Sync 2 Success");
            // A detached fragment skips both the prefs update and the navigation.
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressBar(false);
                    WRSharedPrefs shrdpref = WRSharedPrefs.getInstance(getContext());
                    shrdpref.putBoolean("pref_login_sync_failed", false);
                    shrdpref.putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
                }
            });

            mListener.openFunnelActivity(Constants.STAGE_LOCATION);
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
            // Merges are only logged here.
            Log.e(TAG, "Sync 2 merged");
            return false;
        }

        @Override
        public void onFailure(final DataStorageException dse) {
            Log.e(TAG, "Sync 2 failed");
            // Unlike the first sync's failure, the detach check comes before the flag write, so a
            // failure after detaching leaves the flag unchanged.
            if (getActivity() == null)
                return;
            WRSharedPrefs.getInstance(getContext()).putBoolean("pref_login_sync_failed", true);
            dse.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressBar(false);
                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                }
            });
        }
    };

    /**
     * The only place mFetchingData changes: true shows the bar, and false hides it with GONE so it
     * takes no layout space.
     */
    private void setProgressBar(boolean enable) {
        if (enable) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        mFetchingData = enable;
    }


}
