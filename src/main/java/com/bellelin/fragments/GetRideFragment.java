/*
 * Shows the ride offer screen for one direction, fetches the trips on offer through an AWS Lambda
 * call, sums up their price range and average duration, and lets the user pick a pickup time and
 * book. onResume hands callback to handleRefreshSession, and callback's loadViews runs init, which
 * reads the direction, sets up the time seek bar and asks for "AVAILABLE" trips; the answer fills
 * addresses, prices and duration, and setupData draws them. With no trips, the addresses come from
 * the cached trip setup or from a second "GET" call. The button goes through BookingManager, whose
 * callbacks either stop, create the ride request directly, or open PaymentActivity, whose result
 * leads to createRideRequest. mFetchingData, set by setProgressBar, blocks a new booking while
 * work is under way.
 */
package com.bellelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.activities.PaymentActivity;
import com.bellelin.activities.RideRequestActivity;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.interfaces.OnRideRequestInteraction;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.RideRequestResponse;
import com.bellelin.models.TripDescription;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.TripSetupResponse;
import com.bellelin.utils.BookingManager;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects arguments holding BUNDLEKEY_DIRECTION, so instances should come from newInstance.
 */
public class GetRideFragment extends BaseFragment {
    private static final String TAG = "GetRide Frag";
    /**
     * Ties the PaymentActivity launch in startPaymentProcess to the branch in onActivityResult.
     */
    private static final int REQUEST_CODE_PAYMENT = 656;

    @Bind(R.id.tvPickupLabel) protected TextView tvPickupLabel;
    @Bind(R.id.tvDropoffLabel) protected TextView tvDropoffLabel;
    @Bind(R.id.tvPickupAddress) protected TextView tvPickupAddress;
    @Bind(R.id.tvDropoffAddress) protected TextView tvDropoffAddress;
    @Bind(R.id.tvLabelTime) protected TextView tvTime;
    @Bind(R.id.tvDate) protected TextView tvDate;
    @Bind(R.id.tvDuration) protected TextView tvDuration;
    @Bind(R.id.tvCost) protected TextView tvCost;
    @Bind(R.id.seekBarTime) protected AppCompatSeekBar seekBarTime;
    @Bind(R.id.btnGetRides) protected Button btnGetRides;
    @Bind(R.id.progressBar) protected ProgressBar progressBar;

    /**
     * Set only when attached to a RideRequestActivity; while null, a finished ride request does
     * not move to the next screen.
     */
    private OnRideRequestInteraction mListener;
    private String direction;
    /**
     * Mirrors the progress bar's visibility; getRides does nothing while it is true.
     */
    private boolean mFetchingData;

    private String myUserId;
    private String pickupAddress, dropoffAddress;
    /**
     * Base time for the seek bar: now plus five minutes, rounded down to a five-minute boundary,
     * to which the chosen offset in minutes is added.
     */
    private long currTimeInMillisecond;

    public static final String BUNDLEKEY_DIRECTION = "bundlekey_direction";

    /**
     * All in minutes: the seek bar runs from 0 to maxTime - minTime = 285, and progress p means p
     * + minTime minutes after the base time, so the default 30 sits at progress 15.
     */
    private int maxTime = 300, minTime = 15, stepSize = 5, defaultTime = 30;
    /**
     * The first trip price below 1000 replaces lowestPrice, and the first above 0 replaces
     * highestPrice. Both start again with each answered fetch.
     */
    private double lowestPrice = 1000;
    private double highestPrice = 0;
    /**
     * Average trip length in whole minutes: summed seconds divided by 60, then by the number of
     * trips, both as integer division.
     */
    int duration = 0;
    double voucherCredit = 0.0;
    /**
     * Pickup time as "HH:mm", set by init and by the seek bar, and sent with the ride request.
     */
    String preferredTime = null;

    private Resources mRes;
    String txtPickupAt;

    /**
     * Trips from the last answered fetch; null until the first response parses, and setupData
     * reads its size.
     */
    ArrayList<TripDescription> mData;
    public static GetRideFragment newInstance(String direction) {
        GetRideFragment fragment = new GetRideFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLEKEY_DIRECTION, direction);
        fragment.setArguments(args);
        return fragment;
    }

    public GetRideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_get_ride, container, false);
        // Fills the @Bind fields through the generated binder; init touches them later, so this
        // must come first.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // init is not called here directly; the views fill only once callback's loadViews runs it.
        handleRefreshSession(callback);
    }

    boolean needNonce;

    private void init() {
        direction = getArguments().getString(BUNDLEKEY_DIRECTION);

        // Do some checking
        if (direction == null)
            throw new IllegalArgumentException("direction missing for arguments");

        // The pickup label text is kept because the seek bar listener rebuilds the time line on
        // every change.
        mRes = getResources();
        txtPickupAt = mRes.getString(R.string.label_pickup_at);

        // Set toolbar title according to direction
        if (direction.equals("HOME")) {
            setToolbarTitle(mRes.getString(R.string.title_get_ride_home), null);
        } else {
            setToolbarTitle(mRes.getString(R.string.title_get_ride_work), null);
        }
        // Turning the bar on also sets mFetchingData, so the button is ignored until the fetch
        // answers.
        setProgressBar(true);

        // Setup Preferred pickup time seek bar
        currTimeInMillisecond = System.currentTimeMillis() + Constants.FIVE_MINUTES_IN_MILLISECONDS; // add 5 minutes to the system time
        currTimeInMillisecond -= currTimeInMillisecond % Constants.FIVE_MINUTES_IN_MILLISECONDS; // round down to a 5 minute boundary
        tvDate.setText(mRes.getString(R.string.txt_today) + ", " + WRHelper.formatDate(currTimeInMillisecond, "MMM d"));
        // Used below to tell the user's own trip segments from those of other riders.
        myUserId = WRHelper.getIdentityId(getContext());

        seekBarTime.setMax(maxTime - minTime);
        // The division is integer, so it floors before Math.round: 30 stays 30, and 32 would
        // become 30 too.
        int progressValue = Math.round((defaultTime) / stepSize) * stepSize;
        seekBarTime.setProgress(progressValue - minTime);
        // With the default this is the base time plus 30 minutes, e.g. 10:10 gives "10:40".
        preferredTime = WRHelper.formatDate(currTimeInMillisecond + (progressValue) * 60 * 1000, "HH:mm");
        tvTime.setText(txtPickupAt + ": " + preferredTime);
        seekBarTime.setOnSeekBarChangeListener(mTimeChangeListener);

        // fetch the ride data
        HashMap<String, Object> data = new HashMap<>();
        data.put("identityId", WRHelper.getIdentityId(getContext()));
        data.put("operation", "AVAILABLE");
        HashMap<String, String> payload = new HashMap<>();
        data.put("payload", payload);
        payload.put("direction", direction);
        Log.e("params", new Gson().toJson(data));

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.GET_RIDE_REQUEST, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                // The answer may come after the user has left; it is dropped when the fragment has
                // no activity, is hidden or is detached.
                if (getActivity() == null || !isVisible() || isDetached())
                    return;
                if (response.isSuccess()) {
                    try{
                        JSONObject jsonResponse = new JSONObject(response.getResponse());
                        mData = new Gson().fromJson(jsonResponse.getJSONArray("tripDescriptions").toString(),
                                new TypeToken<ArrayList<TripDescription>>(){}.getType());
                        // Reset so that a new fetch does not compare against prices from an
                        // earlier one.
                        lowestPrice = 1000;
                        highestPrice = 0;

                        // No trips on offer: only the addresses and labels are shown.
                        if (mData.size() == 0) {
                            // Hide cost and duration when no ride is available
                            tvCost.setVisibility(View.INVISIBLE);
                            tvDuration.setVisibility(View.INVISIBLE);

                            // Check for Work and Home addresses
                            final WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
                            String tripSetupStr = sharedPrefs.getString("pref_trip_setting_response");
                            TripSetupResponse tripSetupResponse = new Gson().fromJson(tripSetupStr, TripSetupResponse.class);
                            // The empty check comes first, so getToHomeSchedule is never called on
                            // the result of parsing an empty string; a cache without a to-home
                            // schedule also triggers a fresh fetch.
                            if (!tripSetupStr.equals("") && tripSetupResponse.getToHomeSchedule() != null) {
                                // Going home means pickup at the work address and dropoff at the
                                // home address; otherwise the reverse.
                                if (direction.equals("HOME")) {
                                    pickupAddress = tripSetupResponse.workAddress;
                                    dropoffAddress = tripSetupResponse.homeAddress;
                                } else {
                                    dropoffAddress = tripSetupResponse.workAddress;
                                    pickupAddress = tripSetupResponse.homeAddress;
                                }
                                // mData is empty here, so setupData only fills addresses and
                                // labels and leaves cost and duration hidden.
                                setupData();
                            } else {
                                setProgressBar(true);
                                // Set data for AWS call
                                HashMap<String, String> data = new HashMap<>();
                                data.put("identityId", WRHelper.getIdentityId(getContext()));
                                data.put("operation", "GET");

                                // Make a call to AwsLambda service to get the trip setup
                                AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.FUNNEL_TRIP_SETUP_MAP, data, new AwsLambdaCallBack() {
                                    @Override
                                    public void onAwsLambdaResponse(AWSResponse response) {
                                        // Unlike the outer callback, this one checks only for the
                                        // activity, not visibility or detachment.
                                        if (getActivity() == null) return;

                                        setProgressBar(false);
                                        // Success get Trip preferences from server
                                        if (response.isSuccess()) {
                                            Log.e("response tripSetup", response.getResponse());
                                            // Caches the answer so that a later fetch with no
                                            // trips can reuse it without this call.
                                            sharedPrefs.putString("pref_trip_setting_response", response.getResponse());
                                            TripSetupResponse tripSetupResponse = new Gson().fromJson(response.getResponse(), TripSetupResponse.class);
                                            if (direction.equals("HOME")) {
                                                pickupAddress = tripSetupResponse.workAddress;
                                                dropoffAddress = tripSetupResponse.homeAddress;
                                            } else {
                                                dropoffAddress = tripSetupResponse.workAddress;
                                                pickupAddress = tripSetupResponse.homeAddress;
                                            }
                                            setupData();
                                        } else {
                                            Log.e(TAG, "Error Message:: " + response.getException().getMessage());
                                            Log.e(TAG, "Error Detail:: " + response.getException().getDetailedMessage());
                                            WRHelper.errorMsgAlertDialog(getContext(), null, null);
                                        }
                                    }
                                });
                            }
                        } else {
                            // Seconds summed over every trip; turned into a per-trip average in
                            // minutes below.
                            int totalDuration = 0;
                            for (TripDescription tripDesc : mData) {
                                double price = 0;
                                // True between the user's own PICKUP and DROPOFF segments, so only
                                // other riders' legs travelled together are counted.
                                boolean isAdding = false;

                                // Example: segments [me PICKUP, other 300 s price 2.0, me DROPOFF
                                // 600 s price 5.0] give price 7.0 and 900 s; the user's PICKUP
                                // segment's own price and duration are not added, while the
                                // DROPOFF segment's are.
                                for(TripSegmentData segment : tripDesc.getSegments()) {
                                    if (!segment.getUserId().equals(myUserId)) {
                                        if (isAdding) {
                                            totalDuration += segment.getDuration();
                                            price += segment.getPrice();
                                        }
                                    } else {
                                        // myUserId
                                        if (segment.getType().equals("PICKUP")) {
                                            // The addresses are overwritten for each trip, so the
                                            // last trip that has them wins.
                                            pickupAddress = segment.getAddress();
                                            isAdding = true;
                                        }
                                        if (segment.getType().equals("DROPOFF")) {
                                            price += segment.getPrice();
                                            totalDuration += segment.getDuration();
                                            dropoffAddress = segment.getAddress();
                                            isAdding = false;
                                        }
                                    }
                                }

                                // Tracks the cheapest and dearest trip across all trips for the
                                // cost range.
                                if (price < lowestPrice)
                                    lowestPrice = price;
                                if (price > highestPrice)
                                    highestPrice = price;
                            }
                            // Minutes are taken before averaging: trips of 900 s and 1500 s give
                            // 2400 / 60 = 40, then 40 / 2 = 20 minutes.
                            totalDuration = totalDuration / 60;
                            duration = totalDuration / mData.size();
                            setupData();
                        }
                    } catch (JSONException e) {
                        // On a parse failure the bar is hidden and no message is shown.
                        e.printStackTrace();
                        setProgressBar(false);
                    }
                } else {
                    // A failed call shows the generic error dialog and leaves the screen unfilled.
                    setProgressBar(false);
                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                }
            }
        });
    }

    /**
     * Draws the fetched state: cost range and duration when trips exist, then addresses and
     * direction labels in every case.
     */
    private void setupData() {
        setProgressBar(false);
        if (mData.size() > 0) {
            // An earlier fetch without trips hid them.
            tvCost.setVisibility(View.VISIBLE);
            tvDuration.setVisibility(View.VISIBLE);
            int colorGray = ContextCompat.getColor(getContext(), R.color.gray_light_font);
            int colorDarkGray = ContextCompat.getColor(getContext(), R.color.gray_dark_font);
            int colorOrange = ContextCompat.getColor(getContext(), R.color.yellow_price);
            int colorGreen = ContextCompat.getColor(getContext(), R.color.green_price);

            SpannableStringBuilder spanStrCost = new SpannableStringBuilder();
            spanStrCost.append(mRes.getString(R.string.label_cost) + " ");
            // The label part is gray; startIndex below marks where each later coloured part
            // begins.
            spanStrCost.setSpan(new ForegroundColorSpan(colorGray), 0, spanStrCost.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            int startIndex = spanStrCost.length();
            spanStrCost.append(WRHelper.getFormattedCurrency(lowestPrice));
            spanStrCost.setSpan(new ForegroundColorSpan(colorGreen), startIndex, spanStrCost.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A range shows only when prices differ: lowest 5 and highest 8 give the label, 5 in
            // green, " - " in gray and 8 in orange.
            if (highestPrice > lowestPrice) {
                startIndex = spanStrCost.length();
                spanStrCost.append(" - ");
                spanStrCost.setSpan(new ForegroundColorSpan(colorGray), startIndex, spanStrCost.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

                startIndex = spanStrCost.length();
                spanStrCost.append(WRHelper.getFormattedCurrency(highestPrice));
                spanStrCost.setSpan(new ForegroundColorSpan(colorOrange), startIndex, spanStrCost.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // With one price shown, highestPrice is set to it, and getRides hands that value
                // to BookingManager.
                highestPrice = lowestPrice;
            }
            tvCost.setText(spanStrCost);
            tvDuration.setText(mRes.getString(R.string.format_trip_duration, duration));
        }

        tvPickupAddress.setText(pickupAddress);
        tvDropoffAddress.setText(dropoffAddress);
        // Labels follow the same direction rule as the addresses: "HOME" starts at work and ends
        // at home.
        if (this.direction.equals("HOME")) {
            tvPickupLabel.setText(mRes.getString(R.string.direction_home_label_work));
            tvDropoffLabel.setText(mRes.getString(R.string.direction_home_label_home));
        } else {
            tvPickupLabel.setText(mRes.getString(R.string.direction_work_label_home));
            tvDropoffLabel.setText(mRes.getString(R.string.direction_work_label_work));
        }
    }

    /**
     * Runs init when loadViews is called, after onResume has passed it to handleRefreshSession.
     */
    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {
            init();
        }
    };

    SeekBar.OnSeekBarChangeListener mTimeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Integer division floors the progress to a multiple of 5: 37 becomes 35, which is 35
            // + 15 = 50 minutes after the base time. setProgress snaps the thumb; the call it
            // triggers sees a multiple already and changes nothing.
            int roundedProgress = Math.round(progress / stepSize) * stepSize;
            seekBar.setProgress(roundedProgress);
            roundedProgress += minTime;
            long updatedTime = currTimeInMillisecond + roundedProgress * 60 * 1000;
            preferredTime = WRHelper.formatDate(updatedTime, "HH:mm");
            tvTime.setText(txtPickupAt + ": " + preferredTime);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void refresh() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a RideRequestActivity becomes the listener, and it is cast to
        // OnRideRequestInteraction.
        if (context instanceof RideRequestActivity) {
            mListener = (OnRideRequestInteraction) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulls the bound views; the async callbacks check getActivity or isDetached first, and
        // setProgressBar checks for a null bar.
        ButterKnife.unbind(this);
        mListener = null;
    }

    @Override
    public void noInternetError(String errorMsg) {

    }

    /**
     * Keeps mFetchingData and the bar's visibility together; the flag changes even when the bar is
     * not bound.
     */
    private void setProgressBar(boolean enable) {
        mFetchingData = enable;
        if (progressBar != null) {
            if (enable)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts booking once no other work is under way; the bar then stays on until a booking
     * callback or the request's answer clears it.
     */
    @OnClick(R.id.btnGetRides) protected void getRides() {
        if (!mFetchingData) {
            setProgressBar(true);
            BookingManager bookingManager = BookingManager.getInstance();
            bookingManager.setBookingListener(mBookingListener);
            // Passes the highest price shown, which equals the single price when all trips cost
            // the same.
            bookingManager.startOnDemandProcess(getContext(), highestPrice);
        }
    }

    /**
     * BookingManager's callbacks: cancelProgress stops the spinner, createRequest books at once,
     * and startPaymentProcess opens payment first.
     */
    BookingManager.OnBookingInteraction mBookingListener = new BookingManager.OnBookingInteraction() {
        @Override
        public void cancelProgress() {
            setProgressBar(false);
        }

        @Override
        public void createRequest() {
            createRideRequest();
        }

        @Override
        public void startPaymentProcess() {
            Intent paymentIntent = new Intent(getContext(), PaymentActivity.class);
            Bundle extras = new Bundle();
            // Marks the payment as part of an on-demand booking.
            extras.putBoolean("bundlekey_is_on_demand", true);
            paymentIntent.putExtras(extras);
            startActivityForResult(paymentIntent, REQUEST_CODE_PAYMENT);
        }
    };

    /**
     * Sends a "PUT" ride request with the direction and chosen pickup time, then on success
     * replaces this screen with the request list.
     */
    private void createRideRequest() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("identityId", WRHelper.getIdentityId(getContext()));
        data.put("operation", "PUT");
        HashMap<String, String> payload = new HashMap<>();
        data.put("payload", payload);
        payload.put("direction", direction);
        // preferredTime is the local "HH:mm" string from the seek bar; WRHelper converts it before
        // sending.
        payload.put("preferredPickupTime", WRHelper.convertTimeIntoUTCDayLightSaving(preferredTime));

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.GET_RIDE_REQUEST, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                if (getActivity() == null || isDetached()) return;

                if (response.isSuccess()) {
                    RideRequestResponse rideResponse = new Gson().fromJson(response.getResponse(), RideRequestResponse.class);
                    setProgressBar(false);
                    // Without a listener the bar is hidden but the screen stays as it is.
                    if (mListener != null)
                        mListener.replaceFragment(PassengerRideRequestsFragment.newInstance(rideResponse));
                } else {
                    setProgressBar(false);
                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and the progress bar stays as it is.
        if (requestCode == GetRideFragment.REQUEST_CODE_PAYMENT) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Payment went through, so the ride request is sent; the bar stays on until
                    // its answer.
                    createRideRequest();
                    break;
                case Activity.RESULT_CANCELED:
                    // The user backed out of payment; a long toast explains this and booking can
                    // be tried again.
                    Toast.makeText(getContext(), mRes.getString(R.string.err_payment_cancelled), Toast.LENGTH_LONG).show();
                    setProgressBar(false);
                    break;
                default:
                    // Any other result code is reported as a failed checkout.
                    Toast.makeText(getContext(), mRes.getString(R.string.err_booking_checkout_failed), Toast.LENGTH_SHORT).show();
                    setProgressBar(false);
                    break;
            }
        }
    }
}
