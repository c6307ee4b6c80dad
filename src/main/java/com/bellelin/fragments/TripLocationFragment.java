/*
 * Fragment that lets the user pick a home and a work address from a Google Places autocomplete
 * overlay and sends both to a backend call. A tap on either field opens the overlay with its own
 * request code. onActivityResult checks the picked place and keeps it in placeFromHome or
 * placeFromWork. Continue needs both places, builds a "PUT" trip setup item for the user's
 * identity, and sends it with AwsLambdaManager. On success it saves the request and response to
 * shared preferences, moves to HasVehicleFragment and syncs the hometown to a Cognito dataset. The
 * mFetchingData flag, which is changed only through setProgressBar, stops a second send while work
 * is pending.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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
import com.bellelin.aws.AWSException;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.TripSetupLambdaItem;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;

import java.util.List;

public class TripLocationFragment extends BaseFragment {

    private static final String TAG = "Location Frag";

    /**
     * Takes no arguments, so the fragment keeps no state from its creator.
     */
    public static TripLocationFragment newInstance() {
        return new TripLocationFragment();
    }

    /**
     * These fields are filled by the generated view binder in onCreateView and set back to null in
     * onDetach, so they are null outside that window.
     */
    @Bind(R.id.tilHomeAddress)
    protected TextInputLayout tilHomeAddress;
    @Bind(R.id.etHomeAddress)
    public EditText etHomeAddress;
    @Bind(R.id.tilWorkAddress)
    protected TextInputLayout tilWorkAddress;
    @Bind(R.id.etWorkAddress)
    public EditText etWorkAddress;
    @Bind(R.id.progressBar)
    public ProgressBar progressBar;

    /**
     * Each place stays null until a pick passes validation; Continue checks these, not the text in
     * the fields, so typed text alone never counts as an address.
     */
    private Place placeFromHome, placeFromWork;
    private Resources mRes;

    /**
     * The two request codes must differ, because onActivityResult uses them to decide which field
     * a picked place belongs to.
     */
    private int WORK_PLACE_AUTOCOMPLETE_REQUEST_CODE =123;
    private int HOME_PLACE_AUTOCOMPLETE_REQUEST_CODE =124;
    /**
     * This flag is true while the progress bar shows, which covers both an open autocomplete
     * overlay and a pending backend call.
     */
    private boolean mFetchingData=false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_trip_location, container, false);
        // Binding must follow inflation, because the binder finds the views inside this view.
        ButterKnife.bind(this, view);
        // Resources are cached here for the error messages used in onActivityResult and Continue.
        mRes = getResources();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback's loadViews requests config data from AwsLambdaManager.
        handleRefreshSession(callback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // unbind the views
        ButterKnife.unbind(this);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @OnClick(R.id.etHomeAddress)
    public void onHomeEditTextClick(){
        getHomeAddress();
    }

    private void getHomeAddress(){
        try {
            // Building the intent can throw either of the two Play Services exceptions caught
            // below; in that case nothing is started.
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity());
            // Started from the fragment rather than the activity, so the result comes back to this
            // fragment's onActivityResult.
            startActivityForResult(intent, HOME_PLACE_AUTOCOMPLETE_REQUEST_CODE);
            // The progress flag is set only once the overlay has started; if building fails, the
            // catch clears it again.
            setProgressBar(true);
        } catch (GooglePlayServicesRepairableException e) {
            setProgressBar(false);
            e.printStackTrace();
            Toast.makeText(getContext(), "GooglePlayServicesRepairableException", Toast.LENGTH_LONG).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            setProgressBar(false);
            e.printStackTrace();
            Toast.makeText(getContext(), "GooglePlayServicesNotAvailableException", Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.etWorkAddress)
    public void onWorkEditTextClick(){
        getWorkAddress();
    }

    private void getWorkAddress(){
        try {

            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity());
            // Same flow as getHomeAddress, but with the work request code, so the result is stored
            // in the work field.
            startActivityForResult(intent, WORK_PLACE_AUTOCOMPLETE_REQUEST_CODE);
            setProgressBar(true);
        } catch (GooglePlayServicesRepairableException e) {
            setProgressBar(false);
            Toast.makeText(getContext(), "GooglePlayServicesRepairableException", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            setProgressBar(false);

            e.printStackTrace();
            Toast.makeText(getContext(), "GooglePlayServicesNotAvailableException", Toast.LENGTH_LONG).show();
        }


    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cleared before checking the request code, so a cancel or an error also ends the busy
        // state and Continue can run again.
        setProgressBar(false);
        if (requestCode == HOME_PLACE_AUTOCOMPLETE_REQUEST_CODE || requestCode == WORK_PLACE_AUTOCOMPLETE_REQUEST_CODE) {

            if (resultCode == this.getActivity().RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getContext(), data);

                // Any code other than the three invalid constants below is accepted as a valid
                // address.
                int validityResult = WRHelper.validateMapAddress(getContext(), place);
                if (validityResult == Constants.INVALID_COUNTRY) {
                    Toast.makeText(getContext(), mRes.getString(R.string.err_location_out_of_bound), Toast.LENGTH_SHORT).show();
                } else if (validityResult == Constants.INVALID_STREET) {
                    Toast.makeText(getContext(), mRes.getString(R.string.err_location_invalid_street), Toast.LENGTH_SHORT).show();
                } else if (validityResult == Constants.INVALID_LOCATION) {
                    Toast.makeText(getContext(), mRes.getString(R.string.err_location_invalid), Toast.LENGTH_SHORT).show();
                } else {
                    CharSequence address = place.getAddress();
                    // Only the two request codes reach this point, so the else branch always
                    // handles the home request code 124.
                    if(requestCode == WORK_PLACE_AUTOCOMPLETE_REQUEST_CODE){
                        etWorkAddress.setText(address);
                        placeFromWork=place;
                    }else{
                        etHomeAddress.setText(address);
                        placeFromHome=place;
                    }

                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // The error is only logged; the user sees no message.
                Status status = PlaceAutocomplete.getStatus(getContext(), data);
                Log.i(TAG, status.getStatusMessage());

            } else if (resultCode == this.getActivity().RESULT_CANCELED) {
                // Indicates that the activity closed before a selection was made. For example if
                // the user pressed the back button.
            }
        }
    }



    /**
     * Returns true only when a work place has been picked; otherwise it shows an error on the
     * layout and moves focus to the field.
     */
    private boolean validateWorkAddress() {
        boolean isWorkDetailsValid = false;
        if (placeFromWork==null) {
            tilWorkAddress.setError(getResources().getString(R.string.err_empty_home_address));
            etWorkAddress.requestFocus();
        } else {
            tilWorkAddress.setErrorEnabled(false);
            isWorkDetailsValid=true;

        }
        return isWorkDetailsValid;
    }

    /**
     * Same check as for the work address, applied to the home place.
     */
    private boolean validateHomeAddress() {

        boolean isHomeDetailsValid=false;
        if (placeFromHome==null) {
            tilHomeAddress.setError(getResources().getString(R.string.err_empty_home_address));
            etHomeAddress.requestFocus();
        } else {
            tilHomeAddress.setErrorEnabled(false);
            isHomeDetailsValid=true;
        }

        return isHomeDetailsValid;
    }

    @OnClick(R.id.btnContinue)
    public void Continue() {
        // Because of short-circuit evaluation, when the home place is missing the work check never
        // runs, so only the home field shows an inline error.
        if (validateHomeAddress()&&validateWorkAddress()) {
            // While a call or an overlay is pending, a tap on Continue does nothing and gives no
            // message.
            if(!mFetchingData) {
                setProgressBar(true);
                //Get the lat/long of home and work Address
                TripSetupLambdaItem.TripSetup tripSetupFromHome = new TripSetupLambdaItem.TripSetup(placeFromHome, true, false);
                TripSetupLambdaItem.TripSetup tripSetupFromWork = new TripSetupLambdaItem.TripSetup(placeFromWork, false, true);
                final WRSharedPrefs sharedPref=WRSharedPrefs.getInstance(getContext());
                TripSetupLambdaItem.Payload payload = new TripSetupLambdaItem.Payload(tripSetupFromHome, tripSetupFromWork,null);
                // The request is sent with the method "PUT" and the identity id from WRHelper; the
                // same object is saved to preferences on success.
                final TripSetupLambdaItem tripSetupItem =  new TripSetupLambdaItem("PUT",WRHelper.getIdentityId(getContext()),payload);
                Log.e(TAG, "schedule params:: "+new Gson().toJson(tripSetupItem));
                // The callback arrives asynchronously, so the fragment may have lost its activity
                // or left the resumed state by then.
                AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP, tripSetupItem, new AwsLambdaCallBack() {
                    public void onAwsLambdaResponse(AWSResponse response) {

                        if (getActivity() != null) {
                            // A result that arrives after the fragment has paused or detached is
                            // dropped. Nothing is saved and no navigation happens; the progress is
                            // cleared so Continue can send it again.
                            if (isResumed() && !isDetached()) { //Checking in case the fragment was detached by the time the result was returned
                                if (response.isSuccess()) {
                                    // Preferences are written before navigation: the serialized
                                    // request, the funnel stage STAGE_HAS_CAR and the raw response
                                    // text.
                                    sharedPref.putString("pref_trip_setup", new Gson().toJson(tripSetupItem));
                                    sharedPref.putInt("signup_funnel_stage", Constants.STAGE_HAS_CAR);
                                    sharedPref.putString("pref_trip_setting_response", response.getResponse());
                                    setProgressBar(false);
                                    replaceFragment(HasVehicleFragment.newInstance(), true);

                                    //Saving the home town to cognito
                                    Dataset dataset = CognitoSyncClientManager.getInstance().openOrCreateDataset("profile");
                                    // The hometown is read from shared preferences here, not from
                                    // either picked place.
                                    dataset.put("hometown", sharedPref.getString("hometown"));
                                    // Every sync callback is empty or returns false, so neither
                                    // the outcome of the sync nor its failure is shown to the user
                                    // or logged.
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

                                } else {
                                    setProgressBar(false);
                                    AWSException exception = response.getException();
                                    // Only a service exception with the code
                                    // "AccessDeniedException" logs the user out and finishes the
                                    // activity; every other failure shows the generic error
                                    // dialog.
                                    if (exception.getType() == AWSException.TYPE_AmazonServiceException) {
                                        if (exception.getErrorCode().equals("AccessDeniedException")) {
                                            BaseActivity activity = (BaseActivity) getActivity();
                                            activity.logout(true, true);
                                            getActivity().finish();
                                        } else {
                                            WRHelper.errorMsgAlertDialog(getContext(), null, null);
                                        }
                                    } else {
                                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                                    }
                                    // noInternetError is empty in this class, so this call has no
                                    // effect here; the log lines below still run, even after a
                                    // logout.
                                    noInternetError(response.getException().getLocalizedMessage());
                                    if(response.getException().getMessage()!=null){
                                        Log.e(TAG,"error:: "+response.getException().getMessage());
                                    }
                                    if(response.getException().getDetailedMessage()!=null){
                                        Log.e(TAG,"error1:: "+response.getException().getDetailedMessage());
                                    }
                                }
                            } else {
                                setProgressBar(false);
                            }
                        }
                    }
                });
            }
        } else {
            // Example: with a home place picked and no work place, validateHomeAddress passes,
            // validateWorkAddress fails, and the work toast is shown.
            setProgressBar(false);
            if (placeFromHome==null && placeFromWork==null) {
                Toast.makeText(getContext(), mRes.getString(R.string.err_location_both), Toast.LENGTH_LONG).show();
            } else if (placeFromHome==null) {
                Toast.makeText(getContext(), mRes.getString(R.string.err_location_home), Toast.LENGTH_LONG).show();
            } else if (placeFromWork==null) {
                Toast.makeText(getContext(), mRes.getString(R.string.err_location_work), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    /**
     * Left empty, so the failure path in Continue reports errors only through the dialog.
     */
    @Override
    public void noInternetError(String errorMsg){

    }

    @Override
    public void refresh() {

    }

    /**
     * Its second argument to getConfigData is null.
     */
    RefreshSessionListener callback = new RefreshSessionListener() {
        public void loadViews() {
            AwsLambdaManager.getConfigData(getContext(), null);
        }
    };


    /**
     * The flag is updated even when progressBar is null after onDetach, so the send guard in
     * Continue still follows the real state.
     */
    private void setProgressBar(boolean fetch){
        mFetchingData=fetch;
        if(progressBar!=null){
            if(fetch){
                progressBar.setVisibility(View.VISIBLE);
            }else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

}
