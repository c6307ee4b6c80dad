/*
 * Shows a passenger's pending ride requests: a strip of up to five driver avatars, the highlighted
 * driver's name, car and trip cost, a countdown to expiry, and a cancel button. The requests and a
 * map from driver id to User come from the arguments set by either factory method, and init reads
 * them, lays out the avatars and starts a Handler. tickRunnable then runs every second to update
 * the countdown. With more than one request it also rotates the avatars left every eleventh tick,
 * and setDriverFields shows the driver whose avatar is now in the middle slot. Cancelling goes
 * through a confirm dialog to a Lambda call, and mFetchingData blocks repeat attempts while that
 * call is in flight.
 */
package com.bellelin.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.activities.ProfileActivity;
import com.bellelin.activities.RideRequestActivity;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.interfaces.OnRideRequestInteraction;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.RideRequest;
import com.bellelin.models.RideRequestResponse;
import com.bellelin.models.TripDescription;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.User;
import com.bellelin.utils.WRHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link BaseFragment} subclass.
 * Use the {@link PassengerRideRequestsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PassengerRideRequestsFragment extends BaseFragment {

    /**
     * These are the argument keys for the two factory methods. init checks the response key first
     * and falls back to the plain list.
     */
    public static final String BUNDLEKEY_GET_RIDE_RESPONSE = "bundlekey_get_ride_response";
    public static final String BUNDLEKEY_ARRAY_RIDE_REQUEST = "bundlekey_array_ride_request";

    private OnRideRequestInteraction mListener;

    private static final String TAG = "PRR Frag";

    /**
     * Taken from the first request, and sent as the only payload field when cancelling.
     */
    String direction;

    ArrayList<RideRequest> mRideRequests;

    /**
     * Maps a request's notified driver id to its User. A missing entry gets the default avatar and
     * leaves the name and car text unchanged.
     */
    HashMap<String, User> users;
    /**
     * A snapshot buffer sized to the number of filled slots, at most five. A rotation copies each
     * slot's image into it before writing the shifted images back.
     */
    Drawable[] drawable;

    Handler handler;
    /**
     * Used only with more than five requests: the index into mRideRequests of the request whose
     * avatar is in the last slot.
     */
    int count = 0;
    /**
     * The first filled slot. It is chosen so that offset + mainIndex is 2 in every layout, which
     * starts the highlighted driver's avatar in the middle slot.
     */
    int offset = 0;

    /**
     * Expiry time in milliseconds. It stays 0 when there are no requests.
     */
    long expiryDate = 0;

    @Bind({R.id.iv0, R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4})
    protected ImageView[] imageViews;

    @Bind(R.id.llImages)
    LinearLayout llImages;

    @Bind(R.id.llCar)
    LinearLayout llCar;

    @Bind(R.id.llCost)
    LinearLayout llCost;

    @Bind(R.id.tvLabelCar)
    TextView tvLabelCar;

    @Bind(R.id.tvLabelCost)
    TextView tvLabelCost;

    @Bind(R.id.tvCar)
    TextView tvCar;

    @Bind(R.id.tvCost)
    TextView tvCost;

    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;

    private Resources mRes;
    /**
     * The user-id tags of the filled slots, snapshotted together with drawable so a tag keeps
     * following its image through a rotation.
     */
    String[] ivTags;

    /**
     * Index into mRideRequests of the driver whose details are currently shown.
     */
    private int mainIndex = 0;
    /**
     * Counts from 0 up to 10 between rotations, so a rotation happens on every eleventh one-second
     * tick.
     */
    int tickCount = 0;
    /**
     * The number of requests. It picks the slot layout and the rotation path.
     */
    int size = 0;

    @Bind(R.id.tvDate)
    TextView tvDate;

    @Bind(R.id.tvExpireTime)
    TextView tvExpireTime;

    @Bind(R.id.tvName)
    TextView tvName;

    /**
     * Mirrors the progress bar, but a dropped cancel response clears it alone. While true, the
     * cancel dialog and loadViews() do nothing.
     */
    private boolean mFetchingData;

    public PassengerRideRequestsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param getRideRequestResponse the ride request response
     * @return A new instance of fragment PassengerRideRequestsFragment.
     */
    public static PassengerRideRequestsFragment newInstance(RideRequestResponse getRideRequestResponse) {
        PassengerRideRequestsFragment fragment = new PassengerRideRequestsFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLEKEY_GET_RIDE_RESPONSE, getRideRequestResponse);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With this factory, users are taken from WRHelper.DRIVERS_HASHMAP instead of from a response.
     */
    public static PassengerRideRequestsFragment newInstance(ArrayList<RideRequest> rideRequests) {
        PassengerRideRequestsFragment fragment = new PassengerRideRequestsFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLEKEY_ARRAY_RIDE_REQUEST, rideRequests);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The views are bound here but filled only later in init, once the refresh-session
        // callback runs.
        View view = inflater.inflate(R.layout.fragment_passenger_ride_request, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticking while paused. loadViews reposts the runnable on the next resume, and the
        // countdown is then correct again because it is computed from the clock rather than
        // counted.
        if (handler != null) {
            handler.removeCallbacks(tickRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The callback's loadViews is what builds the screen the first time and restarts ticking
        // afterwards.
        handleRefreshSession(callback);
    }

    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {
            // While a cancel call is in flight nothing is started, so ticking stays stopped until
            // a later loadViews.
            if (!mFetchingData) {
                // handler is created only once init has run. With no requests it stays null, so
                // every loadViews runs init again.
                if (handler == null) {
                    init();
                } else {
                    handler.postDelayed(tickRunnable, 1000);
                }
            }
        }
    };

    private void init() {

        mRes = getResources();

        setToolbarTitle(mRes.getString(R.string.title_ride_request), null);

        // With no arguments, both fields stay null and the empty branch below hides the driver
        // views.
        if (getArguments() != null) {
            if (getArguments().getSerializable(BUNDLEKEY_GET_RIDE_RESPONSE) != null) {
                RideRequestResponse requestResponse = (RideRequestResponse) getArguments().getSerializable(BUNDLEKEY_GET_RIDE_RESPONSE);
                users = requestResponse.getUsers();
                mRideRequests = requestResponse.getRideRequests();
            } else {
                mRideRequests = (ArrayList<RideRequest>) getArguments().getSerializable
                        (BUNDLEKEY_ARRAY_RIDE_REQUEST);
                users = WRHelper.DRIVERS_HASHMAP;
            }
        }

        if (mRideRequests != null && mRideRequests.size() != 0) {

            direction = mRideRequests.get(0).getDirection();

            tvDate.setText(mRes.getString(R.string.txt_today) + ", " + WRHelper
                    .formatDate(System.currentTimeMillis(), "MMM d"));

            // Scaled by 1000 so it can be compared with System.currentTimeMillis, which means the
            // request's expiry is read as seconds. The long literal keeps the product in long
            // arithmetic.
            expiryDate = mRideRequests.get(0).getExpiryDate() * 1000L;

            size = mRideRequests.size();

            // A single request with no trip description, or with the notified driver id "stub",
            // gets no driver strip. The countdown still runs.
            if (size == 1 && (mRideRequests.get(0).getTripDescription() == null || mRideRequests.get(0)
                    .getNotifiedDriverId().equals("stub"))) {
                hideViews();
            } else {
                // Layout examples: size 3 gives offset 1 and fills slots 1 to 3, with request 1 in
                // slot 2. Five or more requests fill all five slots, with request 2 in the middle.
                if (size == 1) {
                    imageViews[0].setVisibility(View.INVISIBLE);
                    imageViews[1].setVisibility(View.INVISIBLE);
                    imageViews[3].setVisibility(View.INVISIBLE);
                    imageViews[4].setVisibility(View.INVISIBLE);

                    offset = 2;
                    mainIndex = 0;
                } else if (size == 2) {
                    mainIndex = 1;
                    offset = 1;

                    imageViews[0].setVisibility(View.INVISIBLE);
                    imageViews[3].setVisibility(View.INVISIBLE);
                    imageViews[4].setVisibility(View.INVISIBLE);
                } else if (size == 3) {
                    mainIndex = 1;
                    offset = 1;

                    imageViews[0].setVisibility(View.INVISIBLE);
                    imageViews[4].setVisibility(View.INVISIBLE);
                } else if (size == 4) {
                    mainIndex = 1;

                    imageViews[0].setVisibility(View.INVISIBLE);
                    offset = 1;
                } else {
                    mainIndex = 2;
                    offset = 0;
                }

                // Every slot gets the profile listener, hidden ones included. The listener ignores
                // slots without a tag.
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[i].setOnClickListener(mOpenProfileView);
                }

                // Capped at five because only five slots exist. For size 7, the buffers hold five
                // entries.
                if (size > 5) {
                    drawable = new Drawable[5];
                    ivTags = new String[5];
                } else {
                    drawable = new Drawable[size];
                    ivTags = new String[size];
                }

                for (int i = 0; i < mRideRequests.size(); i++) {
                    // Stops after five requests. For size 7, requests 5 and 6 appear only through
                    // rotation.
                    if (i == size || i > 4) {
                        break;
                    }

                    User user = users.get(mRideRequests.get(i).getNotifiedDriverId());

                    if (user != null) {
                        // The tag carries the user id that the profile listener and later
                        // rotations read.
                        imageViews[offset + i].setTag(user.getUserId());

                        if (user.getImageName() != null) {

                            // Loads asynchronously. The callback drops the bitmap if the fragment
                            // has lost its context by then.
                            AwsS3Manager.loadImageFromAwsS3(getContext(), user.getImageName(),
                                    imageViews[offset + i], new AwsS3LoadImageCallback() {
                                        @Override
                                        public void onAwsImageLoadResponse(Bitmap profileImage, ImageView
                                                imageView) {
                                            if (getContext() != null && imageView != null &&
                                                    profileImage != null) {
                                                imageView.setImageBitmap(profileImage);
                                            }
                                        }
                                    }
                            );
                        } else if (user.getImageUrl() != null) {
                            // A user with neither an image name nor a URL keeps whatever image the
                            // slot already had.
                            Picasso.with(getContext()).load(user.getImageUrl())
                                    .placeholder(R.drawable.male_avatar)
                                    .into(imageViews[offset + i]);
                        }
                    } else {
                        imageViews[offset + i].setImageResource(R.drawable.male_avatar);
                    }
                }

                // Shows the driver whose avatar sits in slot offset + mainIndex, the middle slot.
                setDriverFields(mRideRequests.get(mainIndex));
                setProgressBar(false);
                // Index of the request in the last slot; with size > 5 the rotation brings in the
                // one after it.
                count = imageViews.length - 1;
            }

            // new Handler() attaches to the calling thread's looper, so every tick runs on that
            // thread.
            handler = new Handler();
            handler.postDelayed(tickRunnable, 1000);
        } else {
            hideViews();
        }
    }

    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {

            // Once the activity is gone, a tick returns without reposting, which ends the loop.
            if (getActivity() != null) {

                // Example: with 90000 ms left, that remaining time is formatted. At zero or below,
                // the expired text is shown instead.
                long diff = expiryDate - System.currentTimeMillis();

                if (diff > 0) {
                    tvExpireTime.setText(WRHelper.formatDateFromMillisecond(diff));
                } else {
                    tvExpireTime.setText(mRes.getString(R.string.txt_expired));
                }

                // A single request never rotates, so drawable and ivTags, which are null in the
                // hidden-strip case, are never read.
                if (size == 1) {
                    handler.postDelayed(this, 1000);
                } else if (tickCount < 10) { //Wait 10sec for each driver
                    tickCount++;
                    handler.postDelayed(this, 1000);
                } else {
                    tickCount = 0;
                    int index = 0;
                    int i;
                    // The snapshot is taken first so the shift below reads the old images while it
                    // overwrites the slots.
                    for (i = 0; i < drawable.length; i++) {
                        drawable[i] = imageViews[offset + i].getDrawable();
                        ivTags[i] = (String) imageViews[offset + i].getTag();
                    }

                    if (size <= 5) {
                        // Rotate the shown driver images one step to the left
                        index = 0;
                        // Example with size 3 and offset 1: slots 1, 2 and 3 holding A, B and C
                        // become B, C and A. mainIndex goes from 1 to 2, so the details follow the
                        // avatar now in slot 2.
                        for (i = 1; i < drawable.length; i++) {

                            imageViews[offset + index].setImageDrawable(drawable[i]);
                            imageViews[offset + index].setTag(ivTags[i]);

                            index++;
                        }

                        imageViews[drawable.length - 1 + offset].setImageDrawable(drawable[0]);
                        imageViews[drawable.length - 1 + offset].setTag(ivTags[0]);

                        mainIndex++;

                        if (mainIndex >= drawable.length) {
                            mainIndex = 0;
                        }
                        setDriverFields(mRideRequests.get(mainIndex));


                    } else {
                        // Example with size 7: slots showing requests 0 to 4, with count 4 and
                        // mainIndex 2, become requests 1 to 5 with count 5 and mainIndex 3. Both
                        // count and mainIndex wrap to 0 on reaching size.
                        count++;

                        if (count == size) {
                            count = 0;
                        }

                        index = 0;
                        for (i = 1; i < drawable.length; i++) {
                            imageViews[index].setImageDrawable(drawable[i]);
                            imageViews[offset + index].setTag(ivTags[i]);

                            index++;
                        }

                        // The last slot shows the placeholder until the new avatar arrives. Its
                        // tag is replaced at once, so a tap opens the new driver's profile.
                        imageViews[4].setImageResource(R.drawable.male_avatar);

                        User user = users.get(mRideRequests.get(count).getNotifiedDriverId());
                        imageViews[4].setTag(user != null ? user.getUserId() : null);

                        if (user != null) {
                            if (user.getImageName() != null) {
                                AwsS3Manager.loadImageFromAwsS3(getContext(), user.getImageName(),
                                        imageViews[4], new AwsS3LoadImageCallback() {
                                            @Override
                                            public void onAwsImageLoadResponse(Bitmap profileImage, ImageView
                                                    imageView) {
                                                if (getContext() != null && imageView != null &&
                                                        profileImage != null) {
                                                    imageView.setImageBitmap(profileImage);
                                                }
                                            }
                                        }
                                );
                            } else if (user.getImageUrl() != null) {
                                Picasso.with(getContext()).load(user.getImageUrl())
                                        .placeholder(R.drawable.male_avatar)
                                        .into(imageViews[4]);
                            }
                        }

                        mainIndex++;
                        if (mainIndex >= size) {
                            mainIndex = 0;
                        }

                        setDriverFields(mRideRequests.get(mainIndex));
                    }


                    // The tick only reposts itself when rotating; the other branches above repost
                    // themselves.
                    handler.postDelayed(this, 1000);
                }
            }
        }
    };//runnable

    /**
     * Fills the name, car and cost for one request. Any field the request has no data for keeps
     * the text of the driver shown before.
     */
    private void setDriverFields(RideRequest rideRequest) {
        String requestedUserId = rideRequest.getUserId();

        TripDescription description = rideRequest.getTripDescription();
        double cost = 0.0;
        if (description != null) {

            String strCost = null;
            boolean isPassengerOnBoard = false;
            // Walks the trip segments in order. The requester's PICKUP starts counting, any other
            // user's segment adds its price while counting, and the requester's DROPOFF adds its
            // own price and stops counting. Example: U PICKUP 1, V PICKUP 4, V DROPOFF 5, U
            // DROPOFF 6 gives 4 + 5 + 6 = 15, since the requester's own pickup price is never
            // added.
            for (TripSegmentData segmentData : description.getSegments()) {

                if (segmentData.getUserId().equals(requestedUserId)) {
                    if (segmentData.getType().equals("PICKUP")) {
                        isPassengerOnBoard = true;
                    }
                    if (segmentData.getType().equals("DROPOFF")) {
                        isPassengerOnBoard = false;
                        cost += segmentData.getPrice();
                    }
                } else if (isPassengerOnBoard) {
                    cost += segmentData.getPrice();
                }
            }

            strCost = WRHelper.getFormattedCurrency(cost);

            tvLabelCost.setText(mRes.getString(R.string.label_cost));
            tvCost.setText(strCost);
        }

        User user = users.get(rideRequest.getNotifiedDriverId());
        if (user != null) {
            tvName.setText(user.getDisplayName());

            if (user.getVehicle() != null) {
                tvCar.setText(user.getVehicle().getCarOwnership().getMake());
            }
        }

        // A declined request replaces the cost with the declined message and blanks the label,
        // even if a cost was just computed.
        if (rideRequest.getState().equals("DECLINED")) {
            tvCost.setText(mRes.getString(R.string.txt_driver_declined));
            tvLabelCost.setText("");
        }
    }

    /**
     * Opens ProfileActivity for the user id in the tapped avatar's tag. The user is looked up in
     * WRHelper.DRIVERS_HASHMAP, not in users.
     */
    private View.OnClickListener mOpenProfileView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String userId = (String) v.getTag();
                if (!userId.equals("")) {
                    Intent intent = new Intent(getContext(), ProfileActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("bundlekey_is_driver_match_profile", false);
                    bundle.putSerializable(ProfileActivity.BUNDLEKEY_USER, WRHelper.DRIVERS_HASHMAP.get(userId));

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is set only when the host is a RideRequestActivity, which must implement
        // OnRideRequestInteraction for the cast to succeed.
        if (context instanceof RideRequestActivity) {
            mListener = (OnRideRequestInteraction) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this the view fields are null, which is why the async callbacks check getActivity
        // or getContext before touching views.
        ButterKnife.unbind(this);
        mListener = null;
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String message) {

    }

    @Override
    public void refresh() {

    }


    /**
     * Keeps mFetchingData in step with the bar's visibility, so showing the bar also blocks
     * cancels and loadViews.
     */
    private void setProgressBar(boolean setBar) {
        if (setBar) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        mFetchingData = setBar;
    }

    /**
     * The date, the countdown and the cancel button stay visible.
     */
    private void hideViews() {
        llCar.setVisibility(View.INVISIBLE);
        llImages.setVisibility(View.INVISIBLE);
        llCost.setVisibility(View.INVISIBLE);
        tvName.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.btnCancel)
    protected void onRequestCancelled() {

        // Taps are ignored while a cancel call is in flight, so only one cancel goes out at a
        // time.
        if (!mFetchingData) {
            String message = mRes.getString(R.string.msg_cancel_request_passenger);
            String positiveButton = mRes.getString(R.string.btn_yes);

            WRHelper.showMsgAlertDialog(getContext(), null, message, positiveButton,
                    mRes.getString(R.string.btn_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelRequest();
                        }
                    });
        }
    }

    private void cancelRequest() {
        // The busy state is set before the call, so taps and resumes do nothing until the response
        // arrives.
        setProgressBar(true);

        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("identityId", WRHelper.getIdentityId(getContext()));
        requestMap.put("operation", "CANCEL");

        HashMap<String, String> payloadMap = new HashMap<>();
        // The payload map is added before it is filled, but since it is the same object the
        // direction is still sent.
        requestMap.put("payload", payloadMap);
        payloadMap.put("direction", direction);


        // The request goes to the GET_RIDE_REQUEST function with operation CANCEL.
        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.GET_RIDE_REQUEST, requestMap, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse awsResponse) {

                // The views may be unbound here, so only the busy flag is cleared: the user can
                // cancel again.
                if (getActivity() == null || !isVisible() || isDetached()) {
                    mFetchingData = false;
                    return;
                }

                // This covers only the call itself. The body's success flag decides the outcome,
                // and a body without "success" counts as a failure.
                if (awsResponse.isSuccess()) {
                        setProgressBar(false);

                        try {
                            JSONObject jObj = new JSONObject(awsResponse.getResponse());
                            boolean success = false;
                            if (jObj.has("success")) {
                                success = jObj.getBoolean("success");
                            }
                            if (success) {
                                Toast.makeText(getContext(), mRes.getString(R.string.info_ride_request_cancelled_successfully), Toast.LENGTH_SHORT).show();
                                // Finishing the host activity leaves the request screen once the
                                // cancel is confirmed.
                                getActivity().finish();
                            } else {
                                Toast.makeText(getContext(), mRes.getString(R.string.info_ride_request_cancelled_failed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that cannot be parsed is reported as a failed cancel.
                            e.printStackTrace();

                            Toast.makeText(getContext(), mRes.getString(R.string.info_ride_request_cancelled_failed), Toast.LENGTH_SHORT).show();
                        }
                } else {
                    // If the call itself failed, the bar is cleared and a generic error dialog is
                    // shown.
                    setProgressBar(false);
                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                }
            }
        });
    }

}
