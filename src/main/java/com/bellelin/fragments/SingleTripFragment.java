/*
 * Lets the user pick single trips on a paged month calendar and then book them. On resume the
 * session callback's loadViews asks an AWS Lambda for the available spots, and init builds the
 * pager from that answer together with the profile week map passed in the arguments. Taps on days
 * reach mListener, which keeps selectedDatesMap, selectedObj, the trip count and the running cost
 * up to date. next passes cost, nonce and voucher data to BookingManager, which either books
 * directly or opens PaymentActivity first; a successful booking finishes the activity.
 * mFetchingData, set only through setProgressBar, marks a request in flight.
 */
package com.bellelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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

import com.bellelin.R;
import com.bellelin.activities.PaymentActivity;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.interfaces.SingleTripDaySelectionListener;
import com.bellelin.models.SingleTripItems;
import com.bellelin.models.TripBookingDay;
import com.bellelin.models.ValidTripsItem;
import com.bellelin.models.ValidTripsModel;
import com.bellelin.utils.BookingManager;
import com.bellelin.utils.WRHelper;
import com.bellelin.views.adapters.SingleTripViewPagerAdapter;
import com.google.gson.Gson;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class SingleTripFragment extends BaseFragment {
    /**
     * Argument keys that newInstance writes and that getValidTrips and init read back.
     */
    public static final String BUNDLEKEY_PROFILE_WEEK_TIMING_MAP = "bundlekey_profile_timing_map";
    public static final String BUNDLEKEY_PROFILE_USER_ID = "bundlekey_profile_userid";

    @Bind(R.id.gridViewPager)
    ViewPager viewPager;
    @Bind(R.id.tripCount)
    TextView tvTripCount;
    @Bind(R.id.tvMonthTitle)
    TextView tvMonthTitle;
    @Bind(R.id.leftArrow)
    TextView tvLeftArrow;
    @Bind(R.id.rightArrow)
    TextView tvRightArrow;
    @Bind(R.id.progressBar)
    public ProgressBar progressBar;

    /**
     * Holds an entry only while its list of directions is non-empty; mListener removes the day
     * when the list empties.
     */
    protected HashMap<DateTime, ArrayList<String>> selectedDatesMap = new HashMap<>();//DateTime->Directions
    /**
     * The key joins the date's string with the direction, so one day booked in two directions
     * yields two entries; createBooking sends every value.
     */
    protected HashMap<String, SingleTripItems> selectedObj = new HashMap<>();//date+direction->single trip object
    /**
     * Used to tell the payment result apart in onActivityResult.
     */
    private int REQUEST_CODE_PAYMENT = 198;

    String profileUserId = "";
    private Resources mRes;
    /**
     * month runs from 1 to 12, taken from a UTC calendar in init; page scrolling adds the page
     * position to it.
     */
    int month, year;
    /**
     * numOfTrips changes by exactly one on each select or deselect and is shown in tvTripCount;
     * next refuses to continue while it is zero.
     */
    private int numOfTrips, numOfDays;
    /**
     * Busy flag set by setProgressBar; while true, next() ignores taps and a resume fetches
     * nothing.
     */
    private boolean mFetchingData = false;
    /**
     * needNonce and voucherCredit are replaced by each successful fetch and passed on, with cost,
     * to BookingManager in next.
     */
    private boolean needNonce = true;
    private double cost = 0;
    private double voucherCredit = 0;

    public SingleTripFragment() {
        // Required empty public constructor
    }


    /**
     * Both values go into the argument bundle, so they survive the fragment being recreated by the
     * system.
     */
    public static SingleTripFragment newInstance(HashMap<Integer, ArrayList<TripBookingDay>> profileWeekTimingMap, String profileUserId) {
        SingleTripFragment fragment = new SingleTripFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLEKEY_PROFILE_WEEK_TIMING_MAP, profileWeekTimingMap);
        args.putSerializable(BUNDLEKEY_PROFILE_USER_ID, profileUserId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_single_trip, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback handed to the base class is the one whose loadViews starts the fetch.
        handleRefreshSession(callback);
    }

    /**
     * Marks the screen busy and sends {identityId, operation AVAILABLE, payload {forUserId}}. If
     * the answer arrives after the fragment has paused or left its activity, only the busy flag is
     * cleared, so the pager stays without an adapter.
     */
    private void getValidTrips() {
        // mRes is first set here and is later used by init, mListener, next and onActivityResult.
        mRes = getResources();
        setProgressBar(true);
        HashMap<String, Object> data = new HashMap<>();
        data.put("identityId", WRHelper.getIdentityId(getContext()));
        HashMap<String, Object> payload = new HashMap<>();
        if (getArguments() != null) {
            // The user id falls back to an empty string when the key is absent.
            profileUserId = getArguments().getString(BUNDLEKEY_PROFILE_USER_ID, "");
        }
        payload.put("forUserId", profileUserId);
        data.put("payload", payload);
        data.put("operation", "AVAILABLE");
        AwsLambdaManager.AwsCallAsync(getContext(), 12, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                if (getActivity() != null && isResumed() && !isDetached()) {
                    if (response.isSuccess()) {
                        ValidTripsModel validTripsModel = new Gson().fromJson(response.getResponse(), ValidTripsModel.class);
                        needNonce = validTripsModel.needNonce;
                        voucherCredit = validTripsModel.voucherCredit;
                        // BookingManager turns the list of available spots into the nested map
                        // that the pager adapter reads.
                        HashMap<String, HashMap<String, ValidTripsItem>> validTripMap = BookingManager.setupValidTripsMap(validTripsModel.availableSpots);
                        init(validTripMap);
                        setProgressBar(false);
                    } else {
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                        setProgressBar(false);
                    }
                } else setProgressBar(false);
            }
        });
    }

    private void init(HashMap<String, HashMap<String, ValidTripsItem>> validTripMap) {
        HashMap<Integer, ArrayList<TripBookingDay>> profileWeekTimingMap = new HashMap<>();
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments, an empty week map is passed to the adapter.
            profileWeekTimingMap = (HashMap<Integer, ArrayList<TripBookingDay>>) args.getSerializable(BUNDLEKEY_PROFILE_WEEK_TIMING_MAP);
        }


        // Shows the current count, which is zero on first load.
        tvTripCount.setText(mRes.getQuantityString(R.plurals.trip_count_plural, numOfTrips, numOfTrips));

        // Using UTC means the starting month follows UTC, not local time; for example 31 December
        // 23:30 UTC still gives month 12.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        month = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);

        tvMonthTitle.setText(WRHelper.getMonthName(month));

        SingleTripViewPagerAdapter pagerAdapter = new SingleTripViewPagerAdapter(getContext(), month, year, profileWeekTimingMap, validTripMap, mListener);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, so pages that are not on screen keep their
        // views while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(mPageChangeListener);

    }

    /**
     * Example: selecting an outbound trip on a new day creates its list (numOfDays 0→1), stores
     * the item, and raises numOfTrips to 1 and cost by that trip's cost. Deselecting it removes
     * the item, lowers numOfTrips to 0 and subtracts the cost; the list is then empty, so the day
     * is dropped and numOfDays returns to 0.
     */
    private SingleTripDaySelectionListener mListener = new SingleTripDaySelectionListener() {
        @Override
        public void onDaySelect(boolean isSelected, DateTime date, TripBookingDay tripBookingDay) {
            Log.e("date", date.toString());
            Log.e("date", date.getMilliseconds(TimeZone.getTimeZone("UTC")) + "");
            ArrayList<String> arrDirection = selectedDatesMap.get(date);
            String key = date + tripBookingDay.getDirection();
            SingleTripItems singleTripItem = selectedObj.get(key);

            if (arrDirection == null) {
                arrDirection = new ArrayList<>();//new day level Array for Directions
                numOfDays++;
            }
            if (singleTripItem == null) {
                // The time is stored in whole seconds: UTC milliseconds divided by 1000, so 1500
                // ms becomes 1 s.
                singleTripItem = new SingleTripItems(tripBookingDay.getTripDescId(), date.getMilliseconds(TimeZone.getTimeZone("UTC")) / 1000);//creating object which to be bought as a day level trip..
            }

            if (isSelected) {//create/add single trip object

                arrDirection.add(tripBookingDay.getDirection());
                selectedObj.put(key, singleTripItem);
                numOfTrips++;
                cost = cost + tripBookingDay.getCost();
            } else {//detect+remove/ignore trip object

                if (singleTripItem != null) {
                    selectedObj.remove(key);//remove trip
                }
                arrDirection.remove(tripBookingDay.getDirection());
                numOfTrips--;
                cost = cost - tripBookingDay.getCost();
            }

            // An empty direction list means nothing is selected that day, so the day is dropped
            // instead of stored empty.
            if (arrDirection.size() == 0) {
                selectedDatesMap.remove(date);
                numOfDays--;
            } else {
                selectedDatesMap.put(date, arrDirection);
            }
            tvTripCount.setText(mRes.getQuantityString(R.plurals.trip_count_plural, numOfTrips, numOfTrips));
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position == 0) {
                tvLeftArrow.setEnabled(false);
                tvRightArrow.setEnabled(true);
            } else if (position == 1) {
                tvRightArrow.setEnabled(false);
                tvLeftArrow.setEnabled(true);
            } else {
                tvLeftArrow.setEnabled(true);
                tvRightArrow.setEnabled(true);
            }
            // Example: month 12 at position 1 gives 13, which wraps to 1, so the title shows
            // January.
            int tempMonth = month + position;
            if (tempMonth > 12) {
                tempMonth = tempMonth % 12;
            }
            tvMonthTitle.setText(WRHelper.getMonthName(tempMonth));
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @OnClick(R.id.leftArrow)
    protected void onLeftArrowClick() {
        // Goes back only from page 1 or later; on page 0 nothing happens.
        int position = viewPager.getCurrentItem();
        if (position > 0) {
            position--;
            viewPager.setCurrentItem(position);
        }
    }

    @OnClick(R.id.rightArrow)
    protected void onRightArrowClick() {
        int position = viewPager.getCurrentItem();
        // Moves forward only from page 0, so the arrows never go past page 1.
        if (position < 1) {
            position++;
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void noInternetError(String errorMsg) {
        // A snackbar appears only when the message contains this HTTP failure text; its action
        // calls refresh.
        if (errorMsg != null && errorMsg.contains("Unable to execute HTTP request")) {
            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }
    }

    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {
            // The calendar is built only by a fetch that was answered while resumed, so returning
            // to the screen keeps the current selection, and a dropped or failed fetch is made
            // again.
            if (viewPager.getAdapter() == null && !mFetchingData)
                getValidTrips();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // After unbinding, the view fields are null; setProgressBar checks for that.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.btnNext)
    protected void next() {
        // Taps are ignored while a request is running.
        if (mFetchingData == false) {
            if (numOfTrips == 0) {
                Toast.makeText(getContext(), mRes.getString(R.string.err_select_trips_to_proceed), Toast.LENGTH_SHORT).show();
            } else {
                BookingManager bookingManager = BookingManager.getInstance();
                // The listener is set before the process starts, so BookingManager's callbacks
                // reach this fragment.
                bookingManager.setBookingListener(mBookingListener);
                bookingManager.startCalenderBookingProcess(getContext(),needNonce,cost,voucherCredit);
            }
        }
    }

    /**
     * BookingManager reports its steps here: cancelProgress clears the busy flag, createRequest
     * books at once, and startPaymentProcess opens PaymentActivity, whose OK result also leads to
     * createBooking.
     */
    BookingManager.OnBookingInteraction mBookingListener = new BookingManager.OnBookingInteraction() {
        @Override
        public void cancelProgress() {
            setProgressBar(false);
        }

        @Override
        public void createRequest() {
            createBooking();
        }

        @Override
        public void startPaymentProcess() {
            startActivityForResult(new Intent(getContext(), PaymentActivity.class), REQUEST_CODE_PAYMENT);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Only OK goes on to booking; a cancelled payment or any other result shows a message
            // and clears the busy flag.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    createBooking();
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(getContext(), mRes.getString(R.string.err_payment_cancelled), Toast.LENGTH_LONG).show();
                    setProgressBar(false);
                    break;
                default:
                    Toast.makeText(getContext(), mRes.getString(R.string.err_booking_checkout_failed), Toast.LENGTH_SHORT).show();
                    setProgressBar(false);
                    break;
            }
        }
    }

    /**
     * Sends every selected item with operation PUT. The items are taken from the HashMap, so their
     * order is unspecified, and the screen is marked busy before the call.
     */
    private void createBooking() {
        ArrayList<SingleTripItems> singleItems = new ArrayList<>();
        for (Map.Entry<String, SingleTripItems> entry : selectedObj.entrySet()) {

            singleItems.add(entry.getValue());
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("identityId", WRHelper.getIdentityId(getContext()));
        data.put("operation", "PUT");
        data.put("payload", singleItems);
        Log.e("data", new Gson().toJson(data));
        setProgressBar(true);
        AwsLambdaManager.AwsCallAsync(getContext(), 12, data, mBookingCallBack);
    }

    private AwsLambdaCallBack mBookingCallBack = new AwsLambdaCallBack() {
        @Override
        public void onAwsLambdaResponse(AWSResponse response) {
            // Also handled while paused: the views stay bound until detach, and the outcome must
            // not be lost.
            if (getActivity() != null && !isDetached()) {
                if (response.isSuccess()) {
                    Toast.makeText(getContext(), mRes.getString(R.string.info_booking_checkout_success), Toast.LENGTH_SHORT).show();
                    Intent intent = getActivity().getIntent();
                    // The extra tells the calling activity to refresh after this one finishes with
                    // RESULT_OK.
                    intent.putExtra("bundlekey_refresh", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    setProgressBar(false);
                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                }
            }
        }
    };

    private void setProgressBar(boolean enable) {
        // The flag is updated even when the views are already unbound.
        mFetchingData = enable;
        if (progressBar != null) {
            if (enable)
                progressBar.setVisibility(View.VISIBLE);
            else
                progressBar.setVisibility(View.GONE);
        }
    }
}
