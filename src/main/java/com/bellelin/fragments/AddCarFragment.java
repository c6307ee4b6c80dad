/*
 * Shows a progress bar and an add-car button, and on first use fetches signup and trip defaults
 * from AwsLambdaManager.getConfigData into WRSharedPrefs. init runs when the view is created, and
 * again whenever the activity fires the session refresh callback that onResume hands it. A stored
 * boolean flag makes init skip the fetch once a full response has been saved. While a fetch is in
 * flight, mFetchingData makes the button ignore taps; otherwise a tap opens AddCarActivity for a
 * result.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.activities.AddCarActivity;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCarFragment extends BaseFragment {

    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;

    /**
     * True from the start of a config fetch until its response is handled, and set only through
     * setProgressBar.
     */
    private boolean mFetchingData;
    /* Listener */
    RefreshSessionListener callback = new RefreshSessionListener() {

        // Handed to the activity in onResume; when the activity calls loadViews, the config check
        // in init runs again.
        @Override
        public void loadViews() {

            init();
        }
    };

    public AddCarFragment() {
    }

    public static AddCarFragment newInstance() {
        return new AddCarFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_car, container, false);
        ButterKnife.bind(this, view);
        // ButterKnife.bind must come first so that setProgressBar can reach the bound progress
        // bar.
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        handleRefreshSession(callback);
    }

    private void init() {

        final WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(getContext());
        // Once the flag is true, init does nothing; the flag stays false until every key below has
        // been parsed and saved.
        if (!sharedPref.getBoolean(Constants.PREF_FETCH_DEFAULT_CONFIG_DATA)) {

            setProgressBar(true);
            AwsLambdaManager.getConfigData(getContext(), new AwsLambdaCallBack() {
                @Override
                public void onAwsLambdaResponse(AWSResponse response) {
                    if (response.isSuccess()) {
                        // Each getString throws JSONException if its key is missing, which skips
                        // the remaining saves and the flag. For example, without
                        // TRIP_CHANGES_LOCKED_HOURS the first four values are saved, the rest are
                        // not, and the next init fetches again.
                        try {
                            JSONObject jsonObject = new JSONObject(response.getResponse());
                            sharedPref.putString("config_work_arrival", jsonObject.getString("SIGNUP_DEFAULT_WORK_ARRIVAL_TIME"));
                            sharedPref.putString("config_work_departure", jsonObject.getString("SIGNUP_DEFAULT_WORK_DEPARTURE_TIME"));
                            sharedPref.putString("config_passangers", jsonObject.getString("SIGNUP_DEFAULT_SELECTED_PASSENGERS"));
                            sharedPref.putString("config_detour", jsonObject.getString("SIGNUP_DEFAULT_DRIVER_DETOUR"));
                            sharedPref.putString("config_trip_changes_locked", jsonObject.getString("TRIP_CHANGES_LOCKED_HOURS"));
                            sharedPref.putString("config_trip_insurance_hour", jsonObject.getString("TRIP_INSURANCE_WITHIN_HOURS"));
                            sharedPref.putString("config_etd_motion_listening", jsonObject.getString("START_MOTION_LISTENING_BEFORE_ETD"));

                            sharedPref.putBoolean(Constants.PREF_FETCH_DEFAULT_CONFIG_DATA, true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success and after a parse failure alike, so the button
                        // accepts taps again.
                        setProgressBar(false);
                    } else {
                        setProgressBar(false);
                        if (response.getException().isTokenExpired()) {
                        }
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clears progressBar, which is why setProgressBar checks it for null when a response
        // arrives after detach.
        ButterKnife.unbind(AddCarFragment.this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only failures to execute the HTTP request show the snackbar, and its retry button calls
        // refresh.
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

    @OnClick(R.id.btnAddCar)
    protected void addCar() {
        if (!mFetchingData) {
            Intent intent = new Intent(getContext(), AddCarActivity.class);
            // Started from the host activity, so the result with REQUEST_CODE_ADD_CAR goes to the
            // activity's onActivityResult rather than this fragment's.
            getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_ADD_CAR);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Acts only when the fragment is shown and attached; setHasOptionsMenu lets it take part
        // in building the options menu.
        if (isVisibleToUser && getActivity() != null) {
            // Refreshes the menu
            getActivity().invalidateOptionsMenu();
            // Indicates there are menu items for the fragment
            setHasOptionsMenu(true);
        }
    }

    private void setProgressBar(boolean enable) {
        // The flag is updated even when the view is already unbound.
        mFetchingData = enable;
        if (progressBar != null) {
            if (enable) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }
}
