/*
 * Lets the user edit home and work addresses and, for car owners, a weekly commute schedule, then
 * saves them through AWS Lambda calls. init takes the trip setup cached in shared preferences, or
 * fetches it with a GET call, and setup turns it into adapter rows. Place picker results come back
 * through ActivityResultBus into onActivityResult, which updates the adapter. A save sends a PUT
 * call, then the flexible-time call when there is a car, and finally shows Saved in the menu.
 * menuState decides how the save item is drawn, and mFetchingData, set through setProgressBar,
 * stops requests from overlapping.
 */
package com.bellelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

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
import com.bellelin.interfaces.ScheduleTimeListener;
import com.bellelin.models.OperationDay;
import com.bellelin.models.Schedule;
import com.bellelin.models.TripSetupLambdaItem;
import com.bellelin.models.TripSetupResponse;
import com.bellelin.utils.ActivityResultBus;
import com.bellelin.utils.ActivityResultEvent;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.bellelin.views.adapters.ScheduleDetailAdapter;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TripSettingFragment extends BaseFragment {

    private static final String TAG = "TripSetting Frag";
    private ScheduleDetailAdapter mAdapter;
    @Bind(R.id.rcSchedule)
    RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set in init from the cache or from the GET response; setup reads its schedules, and save
     * falls back to its locations when no new place was picked.
     */
    TripSetupResponse tripSetupResponse;
    private Place placeFromHome;
    private Place placeFromWork;

    /**
     * Decides how onCreateOptionsMenu draws the save item: SAVE_DISABLED until a schedule or
     * address changes, SAVE_ENABLED after that, SAVED for about two seconds after a successful
     * save, then SAVE_DISABLED again.
     */
    int menuState = Constants.MENU_STATE_SAVE_DISABLED;
    private Resources mRes;
    /**
     * Follows the progress bar state set by setProgressBar; save returns at once while it is true,
     * so a tap during a request or while the place picker is open sends nothing.
     */
    private boolean mFetchingData;
    /**
     * One Schedule per weekday index 0 to 6, built only when hasCar; save reads the days back by
     * the same index.
     */
    private ArrayList<Schedule> days;
    private boolean hasCar = false;

    private static final String BUNDLE_KEY_HAS_CAR = "bundlekey_hascar";

    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;

    /**
     * Stores hasCar in the arguments bundle, where init reads it; a fragment created without
     * arguments defaults to no car.
     */
    public static TripSettingFragment newInstance(boolean hasCar) {

        TripSettingFragment fragment = new TripSettingFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_KEY_HAS_CAR, hasCar);
        fragment.setArguments(args);
        return fragment;
    }

    //Observe Activity Result
    private Object mActivityResultSubscriber = new Object() {
        // The place picker is started on the activity, so its result reaches the activity; this
        // bus subscriber passes it on to this fragment's onActivityResult.
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };

    ScheduleTimeListener mScheduleChangeListener = new ScheduleTimeListener() {
        @Override
        public void scheduleChanged() {
            // Only the first change enables Save and redraws the menu; later changes skip the
            // invalidate.
            if (menuState != Constants.MENU_STATE_SAVE_ENABLED) {
                menuState = Constants.MENU_STATE_SAVE_ENABLED;
                if (getActivity() != null)
                    getActivity().invalidateOptionsMenu();
            }
        }

        // Puts the last adapter row at the top of the list; with 8 items it targets position 7 at
        // offset 0. It casts the manager, so it relies on setup having installed the
        // LinearLayoutManager.
        @Override
        public void scrollToBottom() {
            ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(mAdapter.getItemCount() - 1, 0);
        }

        @Override
        public void onLocationEditTextClick(boolean isHomeSelected) {

            if (isHomeSelected) {
                getHomeAddress();
            } else {
                getWorkAddress();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called for this fragment's save item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_trip_setting, container, false);
        // Binding comes before init because setup and setProgressBar use the bound views.
        ButterKnife.bind(this, view);
        init(view);
        return view;
    }

    private void init(View view) {

        if (getArguments() != null) {
            hasCar = getArguments().getBoolean(BUNDLE_KEY_HAS_CAR, false);
        }
        mRes = getResources();
        final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
        // Raw JSON from an earlier GET or from a successful save; Gson parses an empty string to
        // null.
        String tripSetupStr = sharedPrefs.getString("pref_trip_setting_response");
        tripSetupResponse = new Gson().fromJson(tripSetupStr, TripSetupResponse.class);

        // An empty cache short-circuits before the parsed object is touched; a cached response
        // without a to-home schedule also triggers a fresh GET.
        if (tripSetupStr.equals("") || tripSetupResponse.getToHomeSchedule() == null) {//request the user trip schedule data
            setProgressBar(true);
            HashMap<String, String> data = new HashMap<>();
            data.put("identityId", WRHelper.getIdentityId(getContext()));
            data.put("operation", "GET");

            // Asynchronous: setup runs only inside the callback on success, so the list stays
            // empty until then, and a failure leaves it empty and shows an error dialog.
            AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP_MAP, data, new AwsLambdaCallBack() {
                @Override
                public void onAwsLambdaResponse(AWSResponse response) {
                    // Without an activity the callback does nothing, not even clearing
                    // mFetchingData.
                    if (getActivity() == null)
                        return;
                    setProgressBar(false);
                    if (response.isSuccess()) {
                        Log.e("response tripSetup", response.getResponse());
                        // Caching the raw response lets the next init skip the network call.
                        sharedPrefs.putString("pref_trip_setting_response", response.getResponse());
                        tripSetupResponse = new Gson().fromJson(response.getResponse(), TripSetupResponse.class);
                        setup();
                    } else {
                        Log.e(TAG, "Error Message:: " + response.getException().getMessage());
                        Log.e(TAG, "Error Detail:: " + response.getException().getDetailedMessage());
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    }
                }
            });
        } else {
            setup();
        }
    }

    /**
     * Builds the list from tripSetupResponse, so it must run only after that field has been set;
     * with a car it reads both schedules by weekday index.
     */
    private void setup() {

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        //one schedule entry per weekday
        if (hasCar) {
            days = new ArrayList<>();
            // Each get(i) expects a list with at least seven slots, null where the day is off, and
            // a non-null entry in either direction selects the day. Example: day 2 with only a
            // to-work entry keeps the 17:00 return, takes its drive time from the server and is
            // selected.
            for (int i = 0; i < 7; i++) {
                //default times, overridden by the saved schedule of that day
                Schedule schedule = new Schedule(i, "08:00", "17:00", false);
                OperationDay opDay = tripSetupResponse.getToHomeSchedule().get(i);
                if (opDay != null) {
                    schedule.setReturnTime(WRHelper.formatScheduleTimeInLocalTime(opDay.getTime()));
                    schedule.setSelected(true);
                }
                opDay = tripSetupResponse.getToWorkSchedule().get(i);
                if (opDay != null) {
                    schedule.setDriveTime(WRHelper.formatScheduleTimeInLocalTime(opDay.getTime()));
                    schedule.setSelected(true);
                }
                days.add(schedule);
                // The adapter is rebuilt and reattached on every pass over the shared days list,
                // so the one left after the loop shows all seven days.
                mAdapter = new ScheduleDetailAdapter(getContext(), days, tripSetupResponse.homeAddress, tripSetupResponse.workAddress);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.addScheduleChangeListener(mScheduleChangeListener);
            }

        } else {
            // Without a car the adapter gets no schedule rows, only the two addresses.
            mAdapter = new ScheduleDetailAdapter(getContext(), new ArrayList<Schedule>(), tripSetupResponse.homeAddress, tripSetupResponse.workAddress);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.addScheduleChangeListener(mScheduleChangeListener);

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the bound views at detach; setProgressBar checks progressBar for null, so
        // callbacks that arrive later do not touch a dead view.
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    /**
     * Opens the overlay place picker for the home address. The progress flag stays set until
     * onActivityResult clears it, which also blocks save in the meantime; both Play Services
     * failures clear it at once.
     */
    private void getHomeAddress() {

        try {
            setProgressBar(true);
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity());
            getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_HOME_PLACE_AUTOCOMPLETE);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "GooglePlayServicesRepairableException", Toast.LENGTH_LONG).show();
            setProgressBar(false);

        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            setProgressBar(false);
        }
    }

    /**
     * Same as getHomeAddress, but with the work request code, which onActivityResult uses to
     * choose the address to update.
     */
    private void getWorkAddress() {
        try {
            setProgressBar(true);
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity());

            getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_WORK_PLACE_AUTOCOMPLETE);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "GooglePlayServicesRepairableException", Toast.LENGTH_LONG).show();
            setProgressBar(false);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            setProgressBar(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so results delivered while stopped are not seen here.
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first for every outcome, cancel and error included, to undo the flag set when
        // the picker opened.
        setProgressBar(false);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constants.REQUEST_CODE_HOME_PLACE_AUTOCOMPLETE ||
                    requestCode == Constants.REQUEST_CODE_WORK_PLACE_AUTOCOMPLETE) {

                Place place = PlaceAutocomplete.getPlace(getContext(), data);

                // Only a result other than the three invalid codes is accepted; a rejected pick
                // keeps the previous address and menu state.
                int result = WRHelper.validateMapAddress(getContext(), place);
                if (result == Constants.INVALID_COUNTRY) {
                    Toast.makeText(getContext(), mRes.getString(R.string.err_location_out_of_bound), Toast.LENGTH_SHORT).show();
                } else if (result == Constants.INVALID_STREET) {
                    Toast.makeText(getContext(), mRes.getString(R.string.err_location_invalid_street), Toast.LENGTH_SHORT).show();
                } else if (result == Constants.INVALID_LOCATION) {
                    Toast.makeText(getContext(), mRes.getString(R.string.err_location_invalid), Toast.LENGTH_SHORT).show();
                } else {
                    // The picked Place is kept so that save can send it in place of the cached
                    // location.
                    String address = (String) place.getAddress();
                    if (requestCode == Constants.REQUEST_CODE_WORK_PLACE_AUTOCOMPLETE) {
                        placeFromWork = place;
                        mAdapter.setWorkAddress(address);
                    } else {
                        placeFromHome = place;
                        mAdapter.setHomeAddress(address);
                    }

                    // Enables Save the same way an edited time does.
                    mScheduleChangeListener.scheduleChanged();
                }
            }
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            Log.i(TAG, PlaceAutocomplete.getStatus(getContext(), data).getStatusMessage());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The user canceled the operation.
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible, the menu is rebuilt so the save item shows this
        // fragment's menuState.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        // Clearing first removes items left by other fragments, so only this save menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_save_with_states, menu);

        final MenuItem item = menu.findItem(R.id.action_save);
        // The save item uses a custom action view; the click listener below sends taps on it to
        // onOptionsItemSelected.
        TextView tvSave = (TextView) item.getActionView().findViewById(R.id.tvSave);

        // SAVED keeps the item enabled, but onOptionsItemSelected acts only on SAVE_ENABLED, so
        // tapping Saved does nothing.
        if (menuState == Constants.MENU_STATE_SAVE_ENABLED) {
            tvSave.setText(mRes.getString(R.string.btn_save));
            item.setEnabled(true);
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tvSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_save_active, 0, 0, 0);
        } else if (menuState == Constants.MENU_STATE_SAVED) {
            item.setEnabled(true);
            tvSave.setText(mRes.getString(R.string.btn_saved));
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            tvSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_saved, 0, 0, 0);
        } else {
            item.setEnabled(false);
            tvSave.setText(mRes.getString(R.string.btn_save));
            tvSave.setTextColor(ContextCompat.getColor(getContext(), R.color.white_opaque_30));
            tvSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_save_inactive, 0, 0, 0);
        }
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TripSettingFragment.this.onOptionsItemSelected(item);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:

                // Asks for confirmation first and only Continue calls save; in any other state the
                // tap is consumed with no action.
                if (menuState == Constants.MENU_STATE_SAVE_ENABLED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(mRes.getString(R.string.msg_save_cancellation_trip));
                    builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            save();
                            dialog.dismiss();
                        }

                    });

                    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends a PUT with the current addresses and, with a car, the selected days. On success it
     * chains saveFlexibleTimes, or without a car goes straight to the delayed success state.
     */
    private void save() {

        // Skips the call while a save, an open picker or the initial GET is pending, since each
        // sets mFetchingData through setProgressBar.
        if (mFetchingData)
            return;
        setProgressBar(true);
        TripSetupLambdaItem.TripSetup fromHome, fromWork;
        // A newly picked Place takes priority; otherwise the cached location is sent with the
        // address text now shown in the adapter.
        if (placeFromHome != null) {
            fromHome = new TripSetupLambdaItem.TripSetup(placeFromHome, true, false);
        } else {
            fromHome = new TripSetupLambdaItem.TripSetup(tripSetupResponse.homeLocation, mAdapter.getHomeAddress());
        }

        if (placeFromWork != null) {
            fromWork = new TripSetupLambdaItem.TripSetup(placeFromWork, false, true);
        } else {
            fromWork = new TripSetupLambdaItem.TripSetup(tripSetupResponse.workLocation, mAdapter.getWorkAddress());
        }

        final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());

        TripSetupLambdaItem.Payload payload = new TripSetupLambdaItem.Payload(fromHome, fromWork, null);
        TripSetupLambdaItem tripsetup = new TripSetupLambdaItem("PUT", WRHelper.getIdentityId(getContext()), payload);
        if (hasCar) {
            ArrayList<OperationDay> fromHomeDays = new ArrayList<>();
            ArrayList<OperationDay> fromWorkDays = new ArrayList<>();

            // Only selected days are sent, each with its weekday index. Return times go into the
            // from-work list and drive times into the from-home list, matching setup. Example:
            // only day 1 selected, drive 08:00 and return 17:00, gives one index-1 entry in each
            // list, each time converted by WRHelper.
            for (int i = 0; i < days.size(); i++) {
                if (days.get(i).isSelected()) {
                    fromWorkDays.add(new OperationDay(WRHelper.convertTimeIntoUTCDayLightSaving(days.get(i).getReturnTime()), i));
                    fromHomeDays.add(new OperationDay(WRHelper.convertTimeIntoUTCDayLightSaving(days.get(i).getDriveTime()), i));
                }
            }
            tripsetup.getPayload().getFromHome().setOperationDays(fromHomeDays);
            tripsetup.getPayload().getFromWork().setOperationDays(fromWorkDays);
        }
        Log.e(TAG, "trip settting params:: " + new Gson().toJson(tripsetup));

        // Asynchronous; the callback may run after the user has left the page.
        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP, tripsetup, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {

                // The result is dropped unless the fragment is still resumed and attached. The
                // progress is cleared then, so a later save is sent again.
                if (getActivity() == null || !isResumed() || isDetached()) {
                    setProgressBar(false);
                    return;
                }
                if (response.isSuccess()) {

                    // Replaces the cache with the saved result, so the next init uses it without a
                    // GET.
                    sharedPrefs.putString("pref_trip_setting_response", response.getResponse()); //save trip setup reponse to shared refrence
                    sharedPrefs.putBoolean("pref_trip_setup_updated", false);
                    WRHelper.startService(getContext());
                    AwsLambdaManager.InvokeMatcher(getContext());

                    // With a car, the success toast and Saved state wait for the second call;
                    // without one they follow the fixed delay.
                    if (hasCar)
                        saveFlexibleTimes();
                    else
                        cancelProgressAfterDelay();

                    //update hometown in cognito dataset
                    Dataset dataset = CognitoSyncClientManager.getInstance().openOrCreateDataset("profile");
                    // Copies the hometown value from shared preferences into the profile dataset
                    // and syncs it; the success and failure callbacks do nothing, and the
                    // conflict, deletion and merge callbacks return false.
                    dataset.put("hometown", sharedPrefs.getString("hometown"));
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
                    // A failure clears the flag; the dialog, progress change and no-internet check
                    // happen only while an activity is attached.
                    mFetchingData = false;
                    if (getActivity() != null) {
                        setProgressBar(false);
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                        noInternetError(response.getException().getLocalizedMessage());
                    }
                }

            }
        });
    }

    //Save flexibility settings
    private void saveFlexibleTimes() {

        // Second request of a save with a car: sends whether times are flexible, and the minutes
        // only when they are.
        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> payload = new HashMap<>();
        data.put("operation", "PUT");
        data.put("identityId", WRHelper.getIdentityId(getContext()));

        boolean isFlexible = mAdapter.isFlexibleTimes();
        payload.put("flexibleTimes", isFlexible);
        if (isFlexible) {
            payload.put("flexibilityInMinutes", mAdapter.getFlexibleTime());
        }
        data.put("payload", payload);

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.CAR_SETUP_USING_HASHMAP, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {

                // Same guard as in save: a late response only hides the progress.
                if (getActivity() == null || !isResumed() || isDetached()) {
                    setProgressBar(false);
                    return;
                }
                if (response.isSuccess()) {
                    cancelProgressAfterDelay();
                } else {
                    setProgressBar(false);
                    AWSException e = response.getException();
                    // An AccessDeniedException from the service logs the user out and closes the
                    // activity; other errors show the generic dialog. The no-internet check runs
                    // after either path.
                    if (e.getType() == AWSException.TYPE_AmazonServiceException) {
                        if (e.getErrorCode().equals("AccessDeniedException")) {
                            //force logout user
                            BaseActivity activity = (BaseActivity) getActivity();
                            activity.logout(true, true);
                            getActivity().finish();
                        } else {
                            WRHelper.errorMsgAlertDialog(getContext(), null, null);
                        }
                    } else {
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    }
                    noInternetError(response.getException().getLocalizedMessage());
                }

            }
        });
    }


    /**
     * Clears the fetching flag at once, so another save can start during the wait, while the
     * progress bar stays visible for 3 seconds before the toast and the Saved state.
     */
    private void cancelProgressAfterDelay() {
        mFetchingData = false;

        final long DELAY = 3000;
        if (getActivity() != null) {
            // The Timer runs off the UI thread, so the work is posted back with runOnUiThread, and
            // the activity is checked again there because the fragment may detach during the wait.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null)
                                    return;
                                Toast.makeText(getContext(), mRes.getString(R.string.info_save_success), Toast.LENGTH_SHORT).show();
                                setProgressBar(false);
                                changeStateToSaved();
                            }
                        });
                    }
                }
            }, DELAY);
        }
    }

    /**
     * The only method that sets mFetchingData to true; the flag changes even when the bar is
     * unbound, so the save guard still works after onDetach.
     */
    private void setProgressBar(boolean enable) {

        mFetchingData = enable;

        if (progressBar != null) {
            if (enable) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows Saved, then sets the menu to disabled 2 seconds later; if the activity is gone when
     * the timer fires, menuState stays SAVED.
     */
    private void changeStateToSaved() {
        if (getActivity() != null) {
            menuState = Constants.MENU_STATE_SAVED;
            getActivity().invalidateOptionsMenu();

            //revert back to normal state after 2 s;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                menuState = Constants.MENU_STATE_SAVE_DISABLED;
                                if (getActivity() != null)
                                    getActivity().invalidateOptionsMenu();
                            }
                        });
                    }
                }
            }, 2000);
        }
    }


    //handles no internet case
    @Override
    public void noInternetError(String errorMsg) {
        // Matches on the exception message text; only this case offers a retry snackbar, whose
        // action calls refresh.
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
        // The retry skips the confirmation dialog and calls save directly, which still honours the
        // mFetchingData guard.
        save();
    }
}
