/*
 * Shows a single password field for a user who arrives with an email and a reset token, and on
 * submit posts all three to the login endpoint. A successful reply carries an identity id and a
 * token; the token's expiry is stored, the token is registered for Cognito sync, and the profile
 * dataset is synchronized. The sync result decides the next screen: a profile without gender leads
 * to GenderFragment, otherwise a Lambda lookup of the trip setup leads either home or to
 * TripLocationFragment. mFetchingData, set only through setProgressBar, blocks a second submit
 * while work is in flight.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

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

public class EditPasswordFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and init, which reads them back.
     */
    private static String BUNDLE_KEY_EMAIL = "email";
    private static String BUNDLE_KEY_RESET_TOKEN = "resetToken";

    @Bind(R.id.etResetPassword)
    protected EditText etResetPassword;
    @Bind(R.id.tilResetPassword)
    protected TextInputLayout tilResetPassword;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Filled by init from the fragment arguments. A missing key gives an empty string; with no
     * arguments at all both stay null and are sent as null in the request map.
     */
    private String email, resetToken;
    private Resources mRes;
    /**
     * True between setProgressBar(true) and setProgressBar(false); resetPassword ignores clicks
     * while it is set.
     */
    boolean mFetchingData;

    public EditPasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Stores email and token in the argument bundle rather than in fields, so init can read them
     * once the view is created. The framework keeps fragment arguments when the fragment is
     * recreated.
     */
    public static BaseFragment newInstance(String email, String resetToken) {
        BaseFragment f = new EditPasswordFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_EMAIL, email);
        args.putString(BUNDLE_KEY_RESET_TOKEN, resetToken);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_edit_password, container, false);
        // Binding fills the three view fields that resetPassword, validatePassword and
        // setProgressBar use, so it must come before any click can reach them.
        ButterKnife.bind(this, rootView);
        init();
        return rootView;
    }

    private void init() {
        mRes = getResources();
        Bundle args = getArguments();
        if (args != null) {
            email = args.getString(BUNDLE_KEY_EMAIL, "");
            resetToken = args.getString(BUNDLE_KEY_RESET_TOKEN, "");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the bound view fields through the binder's unbind. For this reason the network
        // callbacks below first check getActivity before they go on.
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(final String errorMsg) {
        // Only a failure whose message contains this text is treated as lost connectivity, and the
        // snackbar's action calls refresh. Any other message, and null, is ignored here.
        if (errorMsg != null && errorMsg.contains("Unable to execute HTTP request")) {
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

    //    reset password(login) on button click

    @OnClick(R.id.btnResetPassword)
    public void resetPassword() {
        // The busy flag drops repeat clicks while a login request or profile sync is still
        // running. The password is trimmed before validation, so input of only spaces becomes
        // empty and only sets the field error.
        if (!mFetchingData) {
            final String password = etResetPassword.getText().toString().trim();
            if (validatePassword(password)) {
                // The spinner and busy flag go on before the call is queued. They are turned off
                // on the error paths below, while the paths that move to another screen leave them
                // on.
                setProgressBar(true);
                final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
                // The endpoint receives the email, the reset token under the key reset, and the
                // new password as one login request.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("email", email);
                map.put("reset", resetToken);
                map.put("password", password);

//                API call
                final WebServices client = RetrofitService.createService(WebServices.class);

                Call<Object> call = client.login(map);
                // Retrofit delivers these callbacks on the Android main thread, so views can be
                // changed directly inside them.
                call.enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, final Response<Object> response) {
                        // The fragment may have been detached while the request ran; without this
                        // check getContext and the view fields would not be usable.
                        if (getActivity() == null)
                            return;
                        // A null body is treated as a failed login, and the error text is picked
                        // from the HTTP reason phrase. For example, a reason of Not Found shows
                        // err_user_not_exist and Unauthorized shows err_invalid_user_or_password.
                        // Any other phrase is shown as is, and err_unknown remains only when the
                        // phrase is null.
                        if (response.body() == null) {
                            setProgressBar(false);
                            try {
                                Log.e("bod1", response.errorBody().toString());
                                Log.e("bod2", response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            String error = mRes.getString(R.string.err_unknown);
                            if (response.message() != null) {
                                if (response.message().contains("Not Found")) {
                                    error = mRes.getString(R.string.err_user_not_exist);
                                } else if (response.message().contains("Unauthorized")) {
                                    error = mRes.getString(R.string.err_invalid_user_or_password);
                                } else {
                                    error = response.message().toString();
                                }
                            }
                            WRHelper.errorMsgAlertDialog(getContext(), mRes.getString(R.string.title_error), error);

                        } else {
                            // The login details are written before the reply is parsed, so they
                            // stay saved even if the JSON step below fails.
                            CognitoSyncClientManager.init(getContext(), true);
                            sharedPrefs.putString("email", email);
                            sharedPrefs.putString("password", password);
                            sharedPrefs.putInt("login_type", Constants.EMAIL_LOGIN);

                            // The body arrives as a generic Object, so Gson turns it back into
                            // JSON text and it is reparsed as a JSONObject to read IdentityId and
                            // Token. A missing key throws JSONException and ends in the catch
                            // below.
                            Gson gson = new Gson();
                            String json = gson.toJson(response.body());

                            JSONObject jObj = null;
                            try {
                                jObj = new JSONObject(json);
                                String identityId = jObj.getString("IdentityId");
                                String token = jObj.getString("Token");
                                // The token is split on dots, and its second segment is decoded as
                                // URL-safe Base64 JSON to read exp in seconds. Multiplying by 1000
                                // stores milliseconds, e.g. exp 1500 becomes 1500000.
                                String[] segments = token.split("\\."); // Java uses the \\ to escape a reserved regex character
                                JSONObject tokenJson = new JSONObject(new String(Base64.decode(segments[1], Base64.URL_SAFE)));
                                long expTime = tokenJson.getLong("exp") * 1000l;
                                sharedPrefs.putLong("token_expiry_time", expTime);
                                sharedPrefs.putString(Constants.PREF_TOKEN, token);
                                sharedPrefs.putString("pref_identityId", identityId);
                                tokenJson.getLong("iat");
                                tokenJson.getJSONArray("amr").get(0);
                                // The token is registered as a login for the sync client before
                                // the profile dataset is opened and synchronized.
                                CognitoSyncClientManager.addLogins(getContext(), "mailsignup.weride", token);
                                // A second handle to the same preferences, obtained the same way
                                // as sharedPrefs; the callbacks below write through both.
                                final WRSharedPrefs shrdpref = WRSharedPrefs.getInstance(getContext());
                                Dataset dataset = CognitoSyncClientManager.getInstance().openOrCreateDataset("profile");
                                // The profile sync decides where the user goes next, since a
                                // stored gender value means the profile was completed earlier.
                                dataset.synchronize(new Dataset.SyncCallback() {

                                    @Override
                                    public void onSuccess(Dataset dataset, List<Record> updatedRecords) {
                                        Log.e("profile sync", "success");
                                        // Cleared before the activity check, so the flag reflects
                                        // the sync outcome even when the fragment is already gone.
                                        shrdpref.putBoolean("pref_login_sync_failed", false);
                                        if (getActivity() == null)
                                            return;
                                        Intent intent = new Intent(getContext(), RegistrationIntentService.class);
                                        getActivity().startService(intent);
                                        String gender = dataset.get("gender");
                                        // With gender present, the name, picture, gender and
                                        // optional PayPal email are copied to preferences. The
                                        // trip setup is then fetched through a Lambda call keyed
                                        // by identity id with the operation GET.
                                        if (gender != null) {
                                            shrdpref.putString("pref_user_name", dataset.get("username"));
                                            shrdpref.putString("pref_user_pic", dataset.get("imageUrl"));
                                            sharedPrefs.putString("gender", dataset.get("gender"));
                                            if (dataset.get("paypalEmail") != null) {
                                                sharedPrefs.putString("paypalemail", dataset.get("paypalEmail"));
                                            }
                                            final HashMap<String, String> data = new HashMap<String, String>();
                                            data.put("identityId", WRHelper.getIdentityId(getContext()));
                                            data.put("operation", "GET");
                                            AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP_MAP, data, new AwsLambdaCallBack() {
                                                @Override
                                                public void onAwsLambdaResponse(AWSResponse response) {
                                                    // The Lambda reply may arrive after the user has
                                                    // left, so it is acted on only while the fragment is
                                                    // attached and resumed.
                                                    if (getActivity() != null && isResumed() && !isDetached()) {
                                                        // A failed call, or a reply of the text null or an
                                                        // empty string, means no trip setup exists, so the
                                                        // funnel stage becomes location and
                                                        // TripLocationFragment follows. Otherwise the setup
                                                        // is cached, the stage is marked complete, and
                                                        // HomeActivity replaces this activity.
                                                        if (response.isSuccess() && !response.getResponse().equals("null") && !response.getResponse().equals("")) {
                                                            shrdpref.putBoolean("pref_login_sync_failed", false);
                                                            Log.e("response tripSetup", response.getResponse());
                                                            sharedPrefs.putString("pref_trip_setting_response", response.getResponse());
                                                            sharedPrefs.putInt("signup_funnel_stage", Constants.STAGE_COMPLETE);
                                                            startActivity(new Intent(getContext(), HomeActivity.class));
                                                            getActivity().finish();
                                                        } else {
                                                            sharedPrefs.putInt("signup_funnel_stage", Constants.STAGE_LOCATION);
                                                            replaceFragment(TripLocationFragment.newInstance(), true);
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            // No gender in the profile sends the user to
                                            // GenderFragment to finish it.
                                            replaceFragment(GenderFragment.newInstance(), true);
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            });

                                        }
                                    }

                                    // The three decision hooks each return false; none of these
                                    // cases is handled here.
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
                                        // The spinner is hidden through runOnUiThread because
                                        // views may only be changed on the main thread.
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setProgressBar(false);
                                                }
                                            });
                                        }
                                        dse.printStackTrace();
                                        Log.e("Sync profile", "failed");
//                                        Log the user out when the profile sync fails
                                        if (getActivity() != null) {
                                            ((BaseActivity) getActivity()).logout(false, false);
                                        }
                                        // Recorded in preferences even when the activity is
                                        // already gone, after the logout attempt.
                                        shrdpref.putBoolean("pref_login_sync_failed", true);
                                    }
                                });


                            } catch (JSONException e) {
                                // A reply or token payload missing one of the keys read above
                                // lands here and only clears the busy state, with no message
                                // shown.
                                e.printStackTrace();
                                setProgressBar(false);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        // Transport failures such as a lost connection end here; a generic error
                        // dialog is shown with no title or message passed in.
                        if (getActivity() == null)
                            return;
                        Log.e("error", t.getMessage() + "  msg");
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                        setProgressBar(false);
                    }
                });

            }
        }
    }

    /**
     * Only emptiness is checked, and the caller has already trimmed the text. On failure the error
     * shows under the field and the field takes focus; on success any earlier error is hidden.
     */
    private boolean validatePassword(String password) {
        boolean valid = false;
        if (password.length() == 0) {
            tilResetPassword.setError(getResources().getString(R.string.err_empty_password));
            etResetPassword.requestFocus();
        } else {
            tilResetPassword.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * The only writer of mFetchingData, which keeps the busy flag and the spinner's visibility in
     * step.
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
