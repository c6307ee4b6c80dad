/*
 * Lets the user choose whether trips should match only verified drivers, then saves that choice
 * through a Lambda call and moves on to the home screen. onCreateView inflates the layout and
 * binds the views. A Continue tap reads the switch, builds a PUT request keyed by the user's
 * identity id, and calls the trip setup function asynchronously. The mFetchingData flag, set only
 * through setProgressBar, blocks a second request while one is pending. On success the response is
 * stored in shared preferences and the matcher is invoked; after a delay the funnel stage is
 * marked complete, HomeActivity starts and the hosting activity finishes.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.activities.HomeActivity;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VerifiedDriverFragment extends BaseFragment {
    @Bind(R.id.switchVerifiedDriver)
    protected SwitchCompat switchVerifiedDriver;

    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;

    /**
     * True from a Continue tap until the request fails or the delayed navigation runs, so it stays
     * set during the four-second wait after success.
     */
    private boolean mFetchingData;

    public final String TAG;

    public VerifiedDriverFragment(){
        TAG = "VerfDriver Frag";
    }
    public static VerifiedDriverFragment newInstance() {
        return new VerifiedDriverFragment();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_verified_driver, container, false);
        // Must run before init or any use of switchVerifiedDriver and progressBar, since the
        // generated binder fills those fields from this view.
        ButterKnife.bind(this, view);
        init();
        return view;
    }

    private void init() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Nulls the bound fields; setProgressBar checks progressBar for null, so a late callback
        // does not touch a released view.
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only a failure whose message contains this HTTP-execution text gets a retry snackbar; a
        // null or different message shows nothing more here. The snackbar's action calls refresh.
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
    public void refresh(){
    }
    @OnClick(R.id.btnContinue)
    protected void Continue(){
        // While a request is pending, extra taps are ignored rather than queued.
        if(!mFetchingData) {
            setProgressBar(true);
            boolean verifiedDriver = switchVerifiedDriver.isChecked();
            // With the switch on, the request is {identityId: <id>, operation: PUT, payload:
            // {matchOnlyVerifiedDrivers: true}}. Gson serializes this nested map only for the log
            // line.
            HashMap<String, Object> data = new HashMap<>();
            HashMap<String, Object> payload = new HashMap<>();
            data.put("identityId", WRHelper.getIdentityId(getContext()));
            data.put("operation", "PUT");
            payload.put("matchOnlyVerifiedDrivers", verifiedDriver);
            data.put("payload", payload);
            Log.e(TAG, new Gson().toJson(data).toString());
            AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP_MAP, data,
                    new AwsLambdaCallBack() {
                        @Override
                        public void onAwsLambdaResponse(AWSResponse response) {
                            // The callback can arrive after the fragment has detached; in that
                            // case nothing runs, and mFetchingData keeps its current value.
                            if (getActivity() != null) {
                                if (response.isSuccess()) {
                                    AwsLambdaManager.InvokeMatcher(getContext());
                                    // Stores the changed trip-setting response.
                                    WRSharedPrefs.getInstance(getContext()).putString("pref_trip_setting_response", response.getResponse());
                                    Log.e(TAG, "Success Resp :: " + response.getResponse());
                                    // The TimerTask runs on the Timer's background thread, so it
                                    // switches to the UI thread for startActivity and view
                                    // changes. getActivity is checked again in both places because
                                    // the fragment can detach during the delay.
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // this code will be executed after 4 seconds
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    // Records the funnel as complete before opening
                                                    // HomeActivity. It then finishes this activity, so
                                                    // Back does not return here.
                                                    WRSharedPrefs.getInstance(getContext()).putInt("signup_funnel_stage", Constants.STAGE_COMPLETE);
                                                    startActivity(new Intent(getContext(), HomeActivity.class));
                                                    setProgressBar(false);
                                                    getActivity().finish();
                                                }
                                            });
                                        }
                                    }, 4000);
                                }
                                else {
                                    // Clears the flag so the user can tap Continue again after the
                                    // error.
                                    setProgressBar(false);
                                    Log.e(TAG, "error:: " + response.getException().getDetailedMessage());
                                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                                    noInternetError(response.getException().getLocalizedMessage());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * This is the one place that sets mFetchingData and toggles the spinner, so the two stay in
     * step. The null check covers calls made after unbind.
     */
    private void setProgressBar(boolean enable){
        mFetchingData = enable;
        if(progressBar != null) {
            if (enable)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }
}
