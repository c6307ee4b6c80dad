/*
 * Lists a driver's ride requests for one direction and lets the driver accept or decline each one,
 * through AWS Lambda calls to GET_RIDE_REQUEST with the operations LIST, CONFIRM and CANCEL.
 * onResume goes through the inherited handleRefreshSession, whose callback runs init the first
 * time and refetches later. Each LIST response replaces mData, and setupData then builds or
 * updates the adapter. The busy flag is set together with the spinner and blocks overlapping
 * calls. A bus listener is registered between onStart and onStop and turns refresh notifications
 * into onRefresh, and WRHelper's foreground flag is true between onResume and onPause.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.interfaces.OnRideRequestInteraction;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.RideRequest;
import com.bellelin.models.RideRequestResponse;
import com.bellelin.models.User;
import com.bellelin.utils.NotificationEvent;
import com.bellelin.utils.NotificationHandlingBus;
import com.bellelin.utils.WRHelper;
import com.bellelin.views.adapters.RideRequestAdapter;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverRideRequestsFragment extends BaseFragment {

    /**
     * Read by init and sent as the direction in the LIST payload.
     */
    public static final String BUNDLEKEY_DIRECTION = "bundlekey_direction";
    public static final String BUNDLEKEY_RIDE_REQUEST_ARRAY = "bundlekey_ride_request_array";

    private static final String TAG = "DRR Frag";

    @Bind(R.id.rcvRequests)
    protected RecyclerView rcvRequests;

    @Bind(R.id.llEmpty)
    protected LinearLayout llEmpty;

    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;

    /**
     * Created once, on the first successful list response, and afterwards only given new data. Its
     * null state is what the session callback uses to choose between init and a refetch.
     */
    private RideRequestAdapter mAdapter;
    private ArrayList<RideRequest> mData;

    /**
     * Changed through setProgressBar, or cleared alone when a response is dropped. While true,
     * dialogs, the refresh button and the session callback start no new request, so calls never
     * overlap.
     */
    private boolean mFetchingData;

    private String direction;
    private Resources mRes;

    /**
     * Passed to the adapter when the adapter is created. Entries are merged in with putAll and
     * never removed in this class, so users from earlier responses remain.
     */
    private HashMap<String, User> users = new HashMap<>();

    /**
     * Given to the adapter in setupData. Taps that arrive while a call is running are ignored, and
     * the others open a confirmation dialog.
     */
    private OnRideRequestInteraction mRideRequestListener = new OnRideRequestInteraction() {
        @Override
        public void replaceFragment(BaseFragment fragment) {

        }

        @Override
        public void rideRequest(final boolean cancel, final String rideRequestId) {
            if (!mFetchingData) {
                String msg;
                String positiveButton;
                String negativeButton;
                DialogInterface.OnClickListener positiveListener;
                DialogInterface.OnClickListener negativeListener;
                // When accepting, the positive "Yes" button sends CONFIRM. When declining, the
                // labels are swapped: the positive button reads "No" and only cancels the dialog,
                // while the negative button reads "Yes" and sends CANCEL. The "Yes" label is
                // therefore the one that sends the request in both cases.
                if (!cancel) {
                    msg = mRes.getString(R.string.msg_accept_ride_request);
                    positiveButton = mRes.getString(R.string.btn_yes);
                    negativeButton = mRes.getString(R.string.btn_no);
                    positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onRideRequest(cancel, rideRequestId);
                        }
                    };
                    negativeListener = null;
                } else {
                    msg = mRes.getString(R.string.msg_decline_ride_request);
                    negativeButton = mRes.getString(R.string.btn_yes);
                    positiveButton = mRes.getString(R.string.btn_no);
                    positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    };
                    negativeListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onRideRequest(cancel, rideRequestId);
                        }
                    };
                }

                WRHelper.showMsgAlertDialog(
                        getContext(),
                        null,
                        msg,
                        positiveButton,
                        positiveListener,
                        negativeButton,
                        negativeListener,
                        true
                );
            }
        }
    };

    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {
            if (mAdapter == null)
                init();
            else if (!mFetchingData)
                getRideRequestLists();
        }
    };

    public DriverRideRequestsFragment() {
        // Required empty public constructor
    }

    /**
     * Both factories store the direction, and init reads it back from the arguments.
     */
    public static DriverRideRequestsFragment newInstance(final String direction) {
        final DriverRideRequestsFragment fragment = new DriverRideRequestsFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLEKEY_DIRECTION, direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static DriverRideRequestsFragment newInstance(final ArrayList<RideRequest> rideRequests, final String direction) {
        final DriverRideRequestsFragment fragment = new DriverRideRequestsFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLEKEY_RIDE_REQUEST_ARRAY, rideRequests);
        bundle.putString(BUNDLEKEY_DIRECTION, direction);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driver_ride_request, container, false);
        // Fills the @Bind fields and the refresh click through
        // DriverRideRequestsFragment$$ViewBinder, and onDetach clears them again.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Static flag in WRHelper, true from here until onPause.
        WRHelper.IS_RIDE_REQUEST_VIEW_IN_FOREGROUND = true;
        // Call DRIVER's Ride/Requests
        handleRefreshSession(callback);
    }

    private void init() {
        // Both factories set arguments, so getArguments is non-null for fragments built through
        // them.
        direction = getArguments().getString(BUNDLEKEY_DIRECTION);

        // mRes is first assigned here, and the dialogs and response handlers that read it run
        // after this point.
        mRes = getResources();
        setToolbarTitle(mRes.getString(R.string.title_riding_requests), null);
        rcvRequests.setHasFixedSize(true);
        // Must be set up before getRideRequestLists, whose response attaches the adapter to this
        // RecyclerView.
        rcvRequests.setLayoutManager(new LinearLayoutManager(getContext()));

        getRideRequestLists();
    }

    private void setupData() {
        if (mAdapter == null) {
            // Set Adapter
            mAdapter = new RideRequestAdapter(getContext(), mData, users);
            rcvRequests.setAdapter(mAdapter);

            mAdapter.setRideRequestListener(mRideRequestListener);

            // Created only together with the first adapter, so one ticker runs at a time. Every
            // 1000 ms it gives the adapter the current time and re-posts itself, stopping once
            // getActivity returns null.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        mAdapter.setCurrTime(System.currentTimeMillis());
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        } else {
            // update data
            mAdapter.setData(mData);
        }

        // Only a zero-size list shows the empty view. getRideRequestLists hides it before each
        // fetch, so a non-empty result leaves it hidden.
        if (mData.size() == 0) {
            llEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the bound view fields. Responses that arrive afterwards take the
        // getActivity/isVisible check's other branch and do not touch these views.
        ButterKnife.unbind(this);
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onPause() {
        super.onPause();
        WRHelper.IS_RIDE_REQUEST_VIEW_IN_FOREGROUND = false;
    }

    /**
     * The single place where the spinner and the busy flag change together.
     */
    private void setProgressBar(boolean enable) {
        if (enable) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        mFetchingData = enable;
    }

    /**
     * Sends CONFIRM or CANCEL for one request id. The spinner is turned off only if the response
     * arrives while the fragment is visible; otherwise only the busy flag is cleared.
     */
    protected void onRideRequest(final boolean cancel, final String rideRequestId) {
        // The flag is set before the asynchronous call, so further taps and refreshes are ignored
        // until the response arrives.
        setProgressBar(true);

        HashMap<String, Object> data = new HashMap<>();
        data.put("identityId", WRHelper.getIdentityId(getContext()));
        if (cancel) {
            // Cancel Ride Requests
            data.put("operation", "CANCEL");
        } else {
            // Confirm Ride Requests
            data.put("operation", "CONFIRM");

        }

        // The payload map is put into data before it is filled, and the entry added afterwards
        // still reaches the request because data holds a reference to the map. Example request:
        // identityId, operation "CANCEL", payload {rideRequestId: id}.
        HashMap<String, String> payload = new HashMap<>();
        data.put("payload", payload);
        payload.put("rideRequestId", rideRequestId);

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.GET_RIDE_REQUEST, data,
                new AwsLambdaCallBack() {
                    @Override
                    public void onAwsLambdaResponse(AWSResponse response) {
                        // The response is handled only while the fragment has an activity, is
                        // visible and is attached.
                        if(getActivity() != null && isVisible() && !isDetached()) {
                            if (response.isSuccess()) {
                                try {
                                    JSONObject jObj = new JSONObject(response.getResponse());

                                    boolean success = false;
                                    // A body without a "success" key counts as a failure.
                                    if (jObj.has("success")) {
                                        success = jObj.getBoolean("success");
                                    }

                                    if (success) {
                                        // A successful cancel reloads the list, while a successful
                                        // confirm finishes the host activity.
                                        if(cancel){
                                            Toast.makeText(getContext(), mRes.getString(R.string.info_ride_request_cancelled_successfully), Toast.LENGTH_SHORT).show();
                                            getRideRequestLists();
                                        } else {
                                            Toast.makeText(getContext(), mRes.getString(R.string.info_ride_request_confirmed_successfully), Toast.LENGTH_SHORT).show();
                                            // Close the activity
                                            getActivity().finish();
                                        }
                                    } else {
                                        String errorMsg;
                                        if(cancel) {
                                            errorMsg = mRes.getString(R.string.info_ride_request_cancelled_failed);
                                        } else {
                                            errorMsg = mRes.getString(R.string.info_ride_request_confirm_failed);
                                        }

                                        // The specific not-cancellable message is chosen only when
                                        // the body has an "error" key and its "code" contains
                                        // RIDE_REQUEST_NOT_CANCELLABLE. If "code" is missing,
                                        // getString throws JSONException, and the catch below
                                        // shows the generic failure message.
                                        if(jObj.has("error")){
                                            if(jObj.getString("code").contains("RIDE_REQUEST_NOT_CANCELLABLE")){
                                                errorMsg = mRes.getString(R.string.err_ride_request_not_cancellable);
                                            }
                                        }

                                        Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e){
                                    // Unparseable bodies show the same generic failure message for
                                    // the chosen operation.
                                    e.printStackTrace();

                                    if(cancel){
                                        Toast.makeText(getContext(), mRes.getString(R.string.info_ride_request_cancelled_failed), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getContext(), mRes.getString(R.string.info_ride_request_confirm_failed), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                setProgressBar(false);
                            } else {
                                setProgressBar(false);
                                WRHelper.errorMsgAlertDialog(getContext(), null, null);
                            }
                        } else {
                            // Dropped, but not busy any more: the next resume or refresh
                            // fetches again.
                            mFetchingData = false;
                        }
                    }
                });
    }

    /**
     * Sends operation LIST with the stored direction, for example {identityId, operation: "LIST",
     * payload: {direction: direction}}, and turns on the spinner and busy flag until the response
     * arrives.
     */
    private void getRideRequestLists() {
        setProgressBar(true);
        llEmpty.setVisibility(View.GONE);

        HashMap<String, Object> data = new HashMap<>();
        data.put("identityId", WRHelper.getIdentityId(getContext()));
        data.put("operation", "LIST");

        HashMap<String, String> payload = new HashMap<>();
        data.put("payload", payload);
        payload.put("direction", direction);

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.GET_RIDE_REQUEST, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                if(getActivity() != null && isVisible() && !isDetached()) {
                        if (response.isSuccess()) {
                            // Gson maps the JSON body onto RideRequestResponse, which supplies
                            // both the request list and the user map.
                            final RideRequestResponse rideRequestResponse = new Gson().fromJson(response.getResponse(), RideRequestResponse.class);
                            // The list is replaced by each successful response; its users are
                            // added to the map the adapter holds.
                            mData = rideRequestResponse.getRideRequests();
                            users.putAll(rideRequestResponse.getUsers());
                            setupData();
                            setProgressBar(false);
                        } else {
                            setProgressBar(false);
                            WRHelper.errorMsgAlertDialog(getContext(), null, null);
                        }
                } else {
                    mFetchingData = false;
                }
            }
        });
    }

    @OnClick(R.id.btnRefresh)
    protected void onRefresh() {
        if (!mFetchingData) {
            getRideRequestLists();
        }
    }

    /**
     * Refresh events go through onRefresh, so they are skipped while fetching.
     */
    private Object mNotificationListener = new Object(){
        // Otto calls this for each NotificationEvent posted while the listener is registered, and
        // every type other than TYPE_REFRESH_VIEW is ignored.
        @Subscribe
        public void onNotificationEvent(NotificationEvent event) {
            int type = event.getRequestType();
            if (type == NotificationEvent.TYPE_REFRESH_VIEW) {
                onRefresh();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so refresh events are only received
        // while the fragment is started.
        NotificationHandlingBus.getInstance().register(mNotificationListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationHandlingBus.getInstance().unregister(mNotificationListener);
    }
}
