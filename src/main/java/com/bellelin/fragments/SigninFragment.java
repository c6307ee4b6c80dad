/*
 * Signs a user in with email and password, routes them to the next screen, and lets them ask for a
 * password-reset email. loginUsingMail posts the credentials through Retrofit and stores the
 * returned identity, token and token expiry. It then registers the token with the Cognito sync
 * client and synchronizes the profile dataset, and the stored gender plus a trip-setup Lambda
 * result choose the gender stage, the location stage or the home screen. setProgressBar both shows
 * the spinner and sets mFetchingData, which blocks repeat logins. The host activity must implement
 * OnSignupFunnelInteraction, and the callbacks check getActivity() before touching views or the
 * context.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.bellelin.R;
import com.bellelin.activities.BaseActivity;
import com.bellelin.activities.HomeActivity;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.interfaces.OnSignupFunnelInteraction;
import com.bellelin.models.TripSetupResponse;
import com.bellelin.network.RetrofitService;
import com.bellelin.network.WebServices;
import com.bellelin.services.RegistrationIntentService;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SigninFragment extends BaseFragment {

    /**
     * Set in onAttach and cleared in onDetach; the login flow uses it to open a funnel stage.
     */
    private OnSignupFunnelInteraction mListener;
    private static final String TAG = "Signin Frag";
    @Bind(R.id.etLoginEmail)
    protected EditText etEmail;
    @Bind(R.id.tilUsername)
    protected TextInputLayout tilEmail;
    @Bind(R.id.etLoginPassword)
    protected EditText etPassword;
    @Bind(R.id.tilPassword)
    protected TextInputLayout tilPassword;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Cached in onCreateView, so forgotPassword and the network callbacks read strings through it
     * rather than through getResources().
     */
    Resources mRes;

    /**
     * True while a login or reset request is pending; only setProgressBar writes it, and
     * loginUsingMail ignores taps while it is set.
     */
    boolean mFetchingData;


    public static SigninFragment newInstance() {
        return new SigninFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // Fills the @Bind fields before any click handler can read them.
        ButterKnife.bind(this, rootView);
        mRes = getResources();


        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host is checked at attach time, so a host without the interface fails here rather
        // than later in the login callbacks that call openFunnelActivity.
        if (context instanceof OnSignupFunnelInteraction) {
            mListener = (OnSignupFunnelInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSignupFunnelInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // View fields are released on detach, so any use of etEmail or progressBar after this
        // point finds null.
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        // Returns 0, meaning this fragment declares no child container id.
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {
        // errorMsg is not used; the snackbar appears only when the device reports no connection,
        // so a server-side failure shows nothing here.
        if (!WRHelper.isConnectedToInternet(getContext())) {
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry action calls refresh(), which does nothing in this fragment.
                    refresh();
                }
            });
        }
    }

    @Override
    public void refresh() {

    }

    @OnClick(R.id.tvForgotPassword)
    public void forgotPassword() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        alertDialog.setTitle(mRes.getString(R.string.title_forgot_password));
        alertDialog.setMessage(mRes.getString(R.string.msg_forgot_password));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.alert_with_edit_text, null);
        alertDialog.setView(dialogView);

        // The input field comes from the inflated dialog layout, not from the fragment's own
        // views.
        final EditText input = (EditText) dialogView.findViewById(R.id.etInput);
        input.setHint(mRes.getString(R.string.hint_enter_email));
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(mRes.getString(R.string.btn_continue),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String email = input.getText().toString().trim();
                        // The address is trimmed first, so input made only of spaces counts as
                        // empty; the toast shows and the dialog still closes on the positive
                        // button.
                        if (email.equals("")) {
                            Toast.makeText(getContext(), mRes.getString(R.string.err_empty_email), Toast.LENGTH_LONG).show();
                        } else {
                            // Marks a request as pending, which also blocks loginUsingMail until a
                            // callback clears it.
                            setProgressBar(true);
                            WebServices client = RetrofitService.createService(WebServices.class);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("email", email);
                            Call<Object> call = client.forgotPassword(map);

                            call.enqueue(new Callback<Object>() {
                                @Override
                                public void onResponse(Call<Object> call, Response<Object> response) {
                                    // The response can arrive after the fragment has left its
                                    // activity; returning early avoids using a null context for
                                    // the dialogs.
                                    if (getActivity() == null)
                                        return;
                                    setProgressBar(false);
                                    // Retrofit leaves body() null for non-success HTTP codes, so
                                    // this branch maps the status message to a user-facing error.
                                    if (response.body() == null) {
                                        try {
                                            Log.e(TAG, "bod1:: " + response.errorBody().toString());
                                            // string() reads the error body stream, while the line
                                            // before logs only the object's toString.
                                            Log.e(TAG, "bod2:: " + response.errorBody().string());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        String error = mRes.getString(R.string.err_unknown);
                                        if (response.message() != null) {
                                            // Worked example: the message "Not Found" shows the
                                            // invalid-email text, "Unauthorized" shows the
                                            // invalid-address text, and any other message is shown
                                            // as it is; the unknown-error text remains only when
                                            // message() is null.
                                            if (response.message().contains("Not Found")) error = mRes.getString(R.string.err_invalid_email);
                                            else if (response.message().contains("Unauthorized"))error = mRes.getString(R.string.err_invalid_address);
                                            else error = response.message().toString();
                                        }
                                        WRHelper.errorMsgAlertDialog(getContext(), mRes.getString(R.string.title_error), error);
                                    } else {
                                        // Any non-null body counts as success, whatever its
                                        // content.
                                        WRHelper.errorMsgAlertDialog(getContext(), mRes.getString(R.string.title_reset_password), mRes.getString(R.string.msg_reset_email_sent));
                                    }
                                }

                                @Override
                                public void onFailure(Call<Object> call, Throwable t) {
                                    if (getActivity() == null)
                                        return;
                                    Log.e(TAG, "error:: " + t.getMessage() + "  msg");
                                    // Shows the helper's dialog with null title and message, then
                                    // offers a retry snackbar only if the device is offline.
                                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                                    noInternetError(null);
                                    setProgressBar(false);
                                }
                            });
                        }
                    }
                });

        // Cancel closes the dialog without any request, so the progress state is not touched.
        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();
    }

    @OnClick(R.id.btnLoginMail)
    public void loginUsingMail() {
        // Repeat taps are ignored while a request is pending; on the success path the flag is not
        // cleared, so the button stays inert while the sync and trip lookup run.
        if(!mFetchingData) {
            CognitoSyncClientManager.init(getContext(), true);
            final String email = etEmail.getText().toString().trim();
            final String password = etPassword.getText().toString().trim();
            // The && short-circuits, so with an empty email the password is not checked and only
            // the email error is shown.
            if (validateUsername(email) && validatePassword(password)) {
                setProgressBar(true);
                // Captured before the request so the nested callbacks can write preferences
                // without calling getContext() again.
                final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
                HashMap<String, String> map = new HashMap<>();
                map.put("email", email);
                map.put("password", password);

                WebServices client = RetrofitService.createService(WebServices.class);
                Call<Object> call = client.login(map);

                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (getActivity() == null)
                            return;
                        // A null body means a non-success HTTP response; the message is matched
                        // the same way as in forgotPassword, but with user-not-found and
                        // wrong-credentials texts.
                        if (response.body() == null) {
                            setProgressBar(false);
                            try {
                                Log.e(TAG, "bod1:: " + response.errorBody().toString());
                                Log.e(TAG, "bod2:: " + response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            String error = mRes.getString(R.string.err_unknown);
                            if (response.message() != null) {
                                if (response.message().contains("Not Found")) error = mRes.getString(R.string.err_user_not_exist);
                                else if (response.message().contains("Unauthorized"))error = mRes.getString(R.string.err_invalid_user_or_password);
                                else error = response.message().toString();
                            }
                            WRHelper.errorMsgAlertDialog(getContext(), mRes.getString(R.string.title_error), error);
                        } else {

                            // Credentials and the email login type are saved only after the server
                            // accepts them.
                            sharedPrefs.putString("email", email);
                            sharedPrefs.putString("password", password);
                            sharedPrefs.putInt("login_type", Constants.EMAIL_LOGIN);

                            Gson gson = new Gson();
                            // The body is typed as Object, so Gson writes it back to JSON text and
                            // org.json reads the fields from that; a missing IdentityId or Token
                            // throws JSONException and ends in the catch below.
                            String json = gson.toJson(response.body());
                            try {
                                JSONObject jObj = new JSONObject(json);

                                final String identityId = jObj.getString("IdentityId");
                                final String token = jObj.getString("Token");

                                // Decode the JWT payload to read its expiry time
                                String[] split = token.split("\\.");
                                JSONObject jObjToken = null;

                                // The payload is the second dot-separated part of the token,
                                // Base64 decoded with the URL-safe alphabet and parsed as JSON.
                                jObjToken = new JSONObject(new String(Base64.decode(split[1], Base64.URL_SAFE)));
                                // These reads keep no value; each one throws JSONException when
                                // its claim is absent, which sends control to the catch and stops
                                // the login before anything below it runs.
                                jObjToken.getString("sub") ;
                                jObjToken.getString("aud");
                                jObjToken.getString("iss");
                                // The exp claim is in seconds and is stored in milliseconds; for
                                // example, an exp of 1,700,000,000 is stored as 1,700,000,000,000.
                                long expiryTime = jObjToken.getLong("exp") * 1000;
                                sharedPrefs.putLong("token_expiry_time", expiryTime);
                                sharedPrefs.putString(Constants.PREF_TOKEN, token);
                                sharedPrefs.putString("pref_identityId", identityId);
                                // Records when this token was obtained, in milliseconds since the
                                // epoch.
                                sharedPrefs.putLong("pref_refresh_token_time", System.currentTimeMillis());
                                // Like the claim reads above, these throw when iat or a non-empty
                                // amr array is missing, after the token preferences have already
                                // been written.
                                jObjToken.getLong("iat");
                                jObjToken.getJSONArray("amr").get(0);

                                // The token must be registered with the sync client before the
                                // dataset below is synchronized.
                                CognitoSyncClientManager.addLogins(getContext(), "mailsignup.weride", token);

                                WRHelper.setProfile(getContext().getApplicationContext(), identityId, null);


                                final WRSharedPrefs shrdpref = WRSharedPrefs.getInstance(getContext());
                                // The profile dataset is synchronized to learn whether the account
                                // has already finished signup.
                                Dataset dataset = CognitoSyncClientManager.getInstance().openOrCreateDataset("profile");
                                dataset.synchronize(new Dataset.SyncCallback() {
                                    @Override
                                    public void onSuccess(Dataset dataset, List<Record> newRecords) {
                                        Log.e(TAG, "profile sync:: success");
                                        // The flag is cleared before the attachment check, so a
                                        // successful sync is recorded even when the fragment is
                                        // gone.
                                        shrdpref.putBoolean("pref_login_sync_failed", false);
                                        if (getActivity() == null)
                                            return;

                                        // Starts the registration service once per successful
                                        // profile sync.
                                        Intent intent = new Intent(getContext(), RegistrationIntentService.class);
                                        getActivity().startService(intent);

                                        String gender = dataset.get("gender");

                                        // A stored gender marks a profile that passed the gender
                                        // stage; without it the user is sent to that stage at the
                                        // bottom of this method.
                                        if (gender != null) {
                                            shrdpref.putString("pref_user_name", dataset.get("username"));
                                            shrdpref.putString("pref_user_pic", dataset.get("imageUrl"));
                                            sharedPrefs.putString("gender", dataset.get("gender"));
                                            shrdpref.putString("age", dataset.get("age"));
                                            shrdpref.putString("phone", dataset.get("phone"));
                                            shrdpref.putString("hometown", dataset.get("hometown"));
                                            sharedPrefs.putString("fbFriends", dataset.get("fbFriends"));

                                            // These optional fields are written only when present,
                                            // so any earlier preference values stay when a record
                                            // is missing.
                                            String imageName = dataset.get("imageName");
                                            if(imageName != null){
                                                sharedPrefs.putString("imageName", imageName);
                                            }

                                            String firstName = dataset.get("firstname");
                                            if(firstName != null){
                                                sharedPrefs.putString("firstname", firstName);
                                            }
                                            String lastName = dataset.get("lastname");
                                            if(lastName != null){
                                                sharedPrefs.putString("lastname", lastName);
                                            }
                                            String paypalEmail = dataset.get("paypalEmail");
                                            if(paypalEmail != null){
                                                sharedPrefs.putString("paypalemail", paypalEmail);
                                            }


                                            // A second sync runs with handlers that return false
                                            // or do nothing, so its outcome does not affect the
                                            // flow below.
                                            dataset.synchronize(new Dataset.SyncCallback() {
                                                @Override
                                                public void onSuccess(Dataset dataset, List<Record> newRecords) {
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
                                                }
                                            });



                                            // Fetch the trip settings to decide where to continue
                                            HashMap<String, String> data = new HashMap<>();
                                            // The identity id is read back through WRHelper, which
                                            // the code above has just stored.
                                            data.put("identityId", WRHelper.getIdentityId(getContext()));
                                            data.put("operation", "GET");

                                            AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP_MAP, data, new AwsLambdaCallBack() {
                                                @Override
                                                public void onAwsLambdaResponse(AWSResponse response) {
                                                    // Results that arrive while the fragment is paused
                                                    // or detached are dropped, so no screen is opened in
                                                    // that case.
                                                    if(getActivity() != null && isResumed() && !isDetached()){
                                                        if (response.isSuccess()) {

                                                            Gson gson = new Gson();
                                                            TripSetupResponse tripSetupResponse = gson.fromJson(response.getResponse(), TripSetupResponse.class);
                                                            // A response that parses to null or has no home
                                                            // location sends the user to the location stage; for
                                                            // example, settings saved without a home location
                                                            // still route to that stage.
                                                            if (tripSetupResponse == null || tripSetupResponse.getHomeLocation() == null) {
                                                                sharedPrefs.putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
                                                                mListener.openFunnelActivity(Constants.STAGE_LOCATION);
                                                            }else {
                                                                shrdpref.putBoolean("pref_login_sync_failed", false);
                                                                Log.e(TAG, "response tripSetup:: " + response.getResponse());
                                                                // The raw trip-settings JSON is cached for later
                                                                // screens, and the stage is marked complete.
                                                                sharedPrefs.putString("pref_trip_setting_response", response.getResponse());
                                                                sharedPrefs.putInt("signup_funnel_stage", Constants.STAGE_COMPLETE);
                                                                //Go to main screen.
                                                                startActivity(new Intent(getContext(), HomeActivity.class));
                                                                // Finishing the host activity keeps the sign-in
                                                                // screen off the back stack once the home screen is
                                                                // open.
                                                                getActivity().finish();
                                                            }
                                                        } else {
                                                            Log.e(TAG, "error tripSetup::  in error");
                                                            // A failed Lambda call also routes to the location
                                                            // stage rather than showing an error.
                                                            sharedPrefs.putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
                                                            mListener.openFunnelActivity(Constants.STAGE_LOCATION);
                                                        }
                                                    }
                                                }
                                            });

                                        } else {
                                            // No gender in the profile routes to the gender stage
                                            // without a trip-setup lookup.
                                            sharedPrefs.putInt("signup_funnel_stage", Constants.STAGE_GENDER);
                                            mListener.openFunnelActivity(Constants.STAGE_GENDER);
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
                                    public void onFailure(final DataStorageException dse) {
                                        // The view updates are posted to the UI thread because
                                        // this failure callback may not run on it.
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setProgressBar(false);
                                                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                                                }
                                            });
                                        }
                                        dse.printStackTrace();
                                        Log.e(TAG, "Sync profile failed");
                                        if (getActivity() != null) {
                                            ((BaseActivity) getActivity()).logout(false, false);
                                        }
                                        // Set even when the fragment is detached, so the failed
                                        // sync is still recorded in preferences.
                                        shrdpref.putBoolean("pref_login_sync_failed", true);
                                    }
                                });


                            } catch (JSONException e) {
                                // A token or response missing an expected field only hides the
                                // spinner; no error dialog is shown.
                                e.printStackTrace();
                                setProgressBar(false);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        if (getActivity() == null)
                            return;
                        Log.e(TAG, "error:: " + t.getMessage() + "  msg");
                        // A transport failure shows the generic dialog, hides the spinner and, if
                        // offline, offers a retry snackbar.
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                        setProgressBar(false);
                        noInternetError(null);
                    }
                });
            }
        }
    }

    /**
     * Only emptiness is checked; the caller passes trimmed text, and a valid value clears any
     * earlier error on the layout.
     */
    private boolean validateUsername(String username) {
        boolean flag = false;
        if (username.length() == 0) {
            tilEmail.setError(getResources().getString(R.string.err_empty_username));
            etEmail.requestFocus();
        } else {
            tilEmail.setErrorEnabled(false);
            flag = true;
        }
        return flag;
    }

    /**
     * Same rule as validateUsername, applied to the trimmed password field.
     */
    private boolean validatePassword(String password) {
        boolean flag = false;
        if (password.length() == 0) {
            tilPassword.setError(getResources().getString(R.string.err_empty_password));
            etPassword.requestFocus();
        } else {
            tilPassword.setErrorEnabled(false);
            flag = true;
        }
        return flag;
    }



    /**
     * GONE rather than INVISIBLE lets the layout reclaim the spinner's space, and the same call
     * keeps mFetchingData in step with what the user sees.
     */
    private void setProgressBar(boolean enable) {
        if(enable) progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.GONE);
        mFetchingData = enable;
    }

}
