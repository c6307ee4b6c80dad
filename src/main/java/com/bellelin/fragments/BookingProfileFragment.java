/*
 * Shows another user's profile as a bookable trip for one weekday and direction, and runs the
 * single-trip booking flow. newInstance packs the profile id, name, direction, weekday and date
 * into arguments. onCreateView adds the booking row to the parent layout and calls init to read
 * those arguments, then onViewCreated calls getData, whose async response is parsed and handed to
 * setUp. setUp picks the trip for the chosen direction, fills the cost, distance and duration
 * boxes and builds a seven-day timing map. The booking dialog either starts BookingManager, whose
 * listener leads to createBooking or PaymentActivity, or opens BookingActivity with the week map;
 * successful results finish the host activity with a refresh flag.
 */
package com.bellelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.bellelin.R;
import com.bellelin.activities.BookingActivity;
import com.bellelin.activities.MapActivity;
import com.bellelin.activities.PaymentActivity;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.models.ProfileResponse;
import com.bellelin.models.ProfileTripData;
import com.bellelin.models.SingleTripItems;
import com.bellelin.models.TripBookingDay;
import com.bellelin.models.TripDescription;
import com.bellelin.models.TripSegmentData;
import com.bellelin.utils.BookingManager;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BookingProfileFragment extends BaseProfileFragment {

    /**
     * Argument keys written by newInstance and read back by init. A key that differs between the
     * two leaves init with the Bundle defaults (null or 0).
     */
    private static final String BUNDLEKEY_USER_ID = "bundlekey_user_ID";
    private static final String BUNDLEKEY_USER_NAME = "bundlekey_user_name";
    private static final String BUNDLEKEY_DIRECTION = "bundlekey_direction";
    private static final String BUNDLEKEY_DATE ="bundlekey_date";
    private static final String BUNDLEKEY_WEEKDAY = "bundlekey_weekday";




    /**
     * Row inflated in onCreateView and appended to the parent's llContainer.
     */
    View bookingProfileView;

    /**
     * Set by the view binder and nulled on unbind. calculateMapInfo writes the cost, distance and
     * duration text into these.
     */
    @Bind(R.id.tvDuration)
    TextView tvDuration;
    @Bind(R.id.tvCost)
    TextView tvCost;
    @Bind(R.id.tvDistance)
    TextView tvDistance;
    private String userId;
    private String username;
    /**
     * Identity of the signed-in user, read in init. createBookingMap, calculateMapInfo and
     * bookingAlertDialog match segment user ids against it to find this user's own pickup and
     * drop-off.
     */
    private String myUserId;

    /**
     * Keyed by weekday 0 to 6, filled by the loop in setUp; each value is the list built by
     * createBookingMap. It is passed whole to BookingActivity as a Serializable extra.
     */
    private HashMap<Integer, ArrayList<TripBookingDay>> profileWeekTimings = new HashMap<>();

    /**
     * onActivityResult compares against this and REQUEST_CODE_PAYMENT to tell which started
     * activity returned.
     */
    private int REQUEST_CODE_BOOKING_ACTIVITY = 167;
    private TripDescription tripDesc;
    private ProfileResponse response;
    /**
     * Index passed to response.getTripData in setUp. It stays 0 when the fragment has no
     * arguments.
     */
    private int selectedWeekday = 0;

    private String direction;
    /**
     * Total price for this user's part of tripDesc. It is recomputed by calculateMapInfo and
     * reused by the dialog and by BookingManager. It stays 0.0 when no trip matched.
     */
    private double cost = 0.0;

    private int REQUEST_CODE_PAYMENT = 191;
    private boolean needNonce;
    /**
     * Booking date. init keeps its day but replaces the hour and minute with the current ones;
     * createBooking converts it to UTC seconds.
     */
    private long dateMillisecondInLocalTimeZone = 0; // in ms
    double voucherCredit = 0.0;


    /**
     * With no arguments, init skips its argument block, so userId and direction stay null and
     * selectedWeekday stays 0.
     */
    public static BaseFragment newInstance() {
        return new BookingProfileFragment();
    }

    /**
     * The values go into fragment arguments rather than fields, so they are there again when the
     * system recreates the fragment.
     */
    public static BaseFragment newInstance(String userid, String username,String direction, int weekday, long dateMillisecondInLocalTimeZone) {

        BookingProfileFragment frag = new BookingProfileFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLEKEY_USER_ID, userid);
        args.putString(BUNDLEKEY_USER_NAME, username);
        args.putString(BUNDLEKEY_DIRECTION,direction);
        args.putLong(BUNDLEKEY_DATE,dateMillisecondInLocalTimeZone);
        args.putInt(BUNDLEKEY_WEEKDAY,weekday);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets onCreateOptionsMenu add the booking-request menu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setIsBookingProfile(true);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        LayoutInflater vi = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the row root's layout_ attributes are dropped and addView
        // gives it llContainer's default layout params.
        bookingProfileView = vi.inflate(R.layout.row_booking_profile, null);
        LinearLayout container1 = (LinearLayout) rootView.findViewById(R.id.llContainer);
        container1.addView(bookingProfileView);
        // init runs here, before onViewCreated calls getData, so userId is already read from the
        // arguments when the request payload is built.
        init();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts only once the views exist, because its success path writes into the
        // bound text views.
        getData();

    }

    private void init() {
        myUserId = WRHelper.getIdentityId(getContext());
        Bundle args = getArguments();
        if (null != args) {
            userId = args.getString(BUNDLEKEY_USER_ID);
            username = args.getString(BUNDLEKEY_USER_NAME);

            direction = args.getString(BUNDLEKEY_DIRECTION);

            dateMillisecondInLocalTimeZone = args.getLong(BUNDLEKEY_DATE);
            // keep the selected date but use the current time of day
            Calendar calendar = Calendar.getInstance();
            // For example, a stored date at midnight, opened at 14:35, becomes that same day at
            // 14:35. Seconds and milliseconds come from the stored value, not from now.
            calendar.setTimeInMillis(System.currentTimeMillis());
            int hours = calendar.get(Calendar.HOUR_OF_DAY);
            int minutes = calendar.get(Calendar.MINUTE);
            calendar.setTimeInMillis(dateMillisecondInLocalTimeZone);
            calendar.set(Calendar.HOUR_OF_DAY,hours);
            calendar.set(Calendar.MINUTE,minutes);
            dateMillisecondInLocalTimeZone = calendar.getTimeInMillis();


            selectedWeekday = args.getInt(BUNDLEKEY_WEEKDAY);

        }

        // Passes the viewed profile's id to the parent. This also runs when there are no
        // arguments, in which case userId is null.
        setUserId(userId);

    }


    @Override
    protected void getData() {
        setProgressBar(true);
        HashMap<String, Object> data = new HashMap<>();
        // Request body: the caller's identity at the top level, and the profile to load inside
        // payload.
        data.put("identityId", WRHelper.getIdentityId(getContext()));

        HashMap<String, String> payload = new HashMap<>();
        payload.put("profileIdentityId", userId);
        Log.e("user id", userId);
        data.put("payload", payload);

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.PROFILE_DRIVER, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse resp) {
                //if already rotate or device back then fragment is detached
                if (getActivity() == null || !isResumed() || isDetached()) {
                    return;
                }

                // On success the JSON body is parsed into response and setUp fills the screen. On
                // failure an error dialog is shown, the progress bar is hidden and noInternetError
                // decides whether a retry snackbar appears.
                if (resp.isSuccess()) {
                    Gson gson = new Gson();
                    Log.e("response profile", resp.getResponse() + "");
                    response = gson.fromJson(resp.getResponse(), ProfileResponse.class);
                    setUp();

                } else {
                    Log.e("Profile error", resp.getException().getMessage());
                    WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    noInternetError(resp.getException().getLocalizedMessage());
                    setProgressBar(false);
                }
            }
        });
    }


    /**
     * Runs only after a successful profile response.
     */
    private void setUp() {

        // The first trip description whose direction equals the requested one becomes tripDesc. If
        // none matches, tripDesc keeps its earlier value (null at first) and calculateMapInfo
        // shows dashes.
        ProfileTripData tripData = response.getTripData(selectedWeekday);


        if (tripData.getTripDescriptions() != null) {
            for (int i = 0; i < tripData.getTripDescriptions().size(); i++) {

                if (tripData.getTripDescriptions().get(i).getDirection().equals(direction)) {
                    tripDesc = tripData.getTripDescriptions().get(i);
                    break;
            }

            }
        }




        setupData(response.getUser(userId));
        showBookingButton(true);


        // All seven weekdays are processed, not only the selected one, so BookingActivity gets a
        // full week map from the "book more" button.
        for (int i = 0; i < 7; i++) {

            tripData = response.getTripData(i);
            createBookingMap(tripData,i);
        }


        calculateMapInfo(tripDesc);

    }

    /**
     * For one weekday, this collects the signed-in user's bookings on trips driven by someone
     * else. It takes the PICKUP time of a HOME trip, the DROPOFF time of a WORK trip, and the
     * DROPOFF price for each direction. A later matching segment overwrites an earlier one.
     */
    private void createBookingMap(ProfileTripData tripData, int weekday) {
        String timeHome = null;
        String timeWork = null;
        String timeWorkTripId = null;
        String timeHomeTripId = null;
        double costToHome = 0;
        double costToWork = 0;
        // A day without a to-work schedule or trip descriptions gets an empty list.
        if (tripData != null && tripData.getToWorkSchedule() != null && tripData.getTripDescriptions() != null) {

            for (int i = 0; i < tripData.getTripDescriptions().size(); i++) {
                TripDescription currentTrip = tripData.getTripDescriptions().get(i);
                // Trips the signed-in user drives are skipped, so only rides they take count.
                if (!currentTrip.getDriverId().equals(WRHelper.getIdentityId(getContext()))) {

                    for (int j = 0; j < currentTrip.getSegments().size(); j++) {

                        if (currentTrip.getSegments().get(j).getUserId().equals(myUserId)) {

                            // Only a HOME pickup or a WORK drop-off sets a time, while the price
                            // below comes from the drop-off in either direction.
                            if (currentTrip.getSegments().get(j).getType().equals("PICKUP") && currentTrip.getDirection().equals("HOME")) {
                                timeHome = currentTrip.getSegments().get(j).getTime();
                                timeHomeTripId = currentTrip.getTripDescriptionId();
                            } else if (currentTrip.getSegments().get(j).getType().equals("DROPOFF") && currentTrip.getDirection().equals("WORK")) {
                                timeWork = currentTrip.getSegments().get(j).getTime();
                                timeWorkTripId = currentTrip.getTripDescriptionId();
                            }

                            if (currentTrip.getSegments().get(j).getType().equals("DROPOFF")) {
                                if (currentTrip.getDirection().equals("HOME")) {
                                    costToHome = currentTrip.getSegments().get(j).getPrice();
                                } else if (currentTrip.getDirection().equals("WORK")) {
                                    costToWork = currentTrip.getSegments().get(j).getPrice();

                                }
                            }

                        }


                    }

                }
            }
        }
        // With both times, both slots are filled. With one time, the other slot holds null so
        // positions stay fixed. With neither, the list stays empty. ArrayList.add(index, item)
        // needs index to be at most the current size, so the to-work slot, index 0, must go in
        // first.
        ArrayList<TripBookingDay> opDay = new ArrayList<>(2);
        if (null != timeHome && null != timeWork) {
            opDay.add(Constants.INDEX_TO_WORK, new TripBookingDay(WRHelper.formatScheduleTimeInLocalTime(timeWork), weekday, "TO_WORK", timeWorkTripId,costToWork));
            opDay.add(Constants.INDEX_TO_HOME, new TripBookingDay(WRHelper.formatScheduleTimeInLocalTime(timeHome), weekday, "TO_HOME", timeHomeTripId,costToHome));

        }
        else if (null != timeWork) {
            opDay.add(Constants.INDEX_TO_WORK, new TripBookingDay(WRHelper.formatScheduleTimeInLocalTime(timeWork), weekday, "TO_WORK", timeWorkTripId,costToWork));
            opDay.add(Constants.INDEX_TO_HOME, null);

        } else if (null != timeHome) {
            opDay.add(Constants.INDEX_TO_WORK, null);
            opDay.add(Constants.INDEX_TO_HOME, new TripBookingDay(WRHelper.formatScheduleTimeInLocalTime(timeHome), weekday, "TO_HOME", timeHomeTripId,costToHome));

        }



            /*
         * KEY: weekday
         * VALUE: ArrayList<TripBookingDay>;
         * Index 0: to work item, Index 1: To Home item
         *
         * */

        profileWeekTimings.put(weekday, opDay);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public int getFragmentContainerId() {
        return super.getFragmentContainerId();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Rebuilds the options menu each time this fragment becomes visible; onCreateOptionsMenu
        // then clears the menu and inflates the booking menu.
        if (isVisibleToUser) {
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
                setHasOptionsMenu(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added earlier, so only the booking-request menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_booking_request, menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {

            case R.id.action_booking:
                booking();
                isConsumed = true;
                break;
            default:
                // Items other than booking fall through to the parent's handler.
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return isConsumed;
    }

    @Override
    public void noInternetError(String msg) {

        // Only a failure whose message contains this text gets the retry snackbar. Any other error
        // gets just the dialog from getData.
        if (msg != null && msg.contains("Unable to execute HTTP request")) {

            showNoInternetSnackBar(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    refresh();
                }
            });
        }
    }

    @Override
    public void refresh() {

    }


    @OnClick(R.id.tvRoute)
    protected void showMap() {
        // mFetchingData is inherited. While it is set the map does not open, and it also opens
        // only once a trip has matched. The trip is sent as a Serializable extra with isRoute set.
        if (!mFetchingData) {
            if (null != tripDesc) {
                Intent intent = new Intent(getContext(), MapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("tripdescobj", tripDesc);
                bundle.putBoolean("isRoute", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Shared by the menu item and the booking button; it is ignored while data is still being
     * fetched.
     */
    protected void booking() {
        if (!mFetchingData) {
            bookingAlertDialog(getContext());

        }
    }
    @Override
    @OnClick(R.id.btnBooking)
    protected void onClickBooking() {
        booking();
    }

    /**
     * Walks the segments in order. Adding turns on at this user's PICKUP and off at their DROPOFF.
     * The adding check runs before the type check, so the pickup segment is left out and the
     * drop-off segment is counted. For example, with my PICKUP (60 s), another rider's segment
     * (300 s, 2000 m, 1.5) and my DROPOFF (120 s, 1000 m, 2.0), the result is 420 s, 3000 m and a
     * cost of 3.5.
     */
    private void calculateMapInfo(TripDescription tripDesc) {

        if (tripDesc != null) {
            double distanceInMeter = 0;
            int duration = 0;
            // Reset on each call, because the field is read later by the dialog and the booking
            // start.
            cost = 0;
            boolean isAdding = false;

            // sum up the segments between this user's pickup and drop-off
            for (TripSegmentData segment : tripDesc.getSegments()) {

                if (segment.getUserId().equals(myUserId)) {
                    if (isAdding) {
                        duration += segment.getDuration();
                        distanceInMeter += segment.getDistance();
                        cost += segment.getPrice();

                    }

                    if (segment.getType().equals("PICKUP")) {

                        isAdding = true;

                    }
                    if (segment.getType().equals("DROPOFF")) {
                        isAdding = false;
                    }
                } else if (isAdding) {
                    duration += segment.getDuration();
                    distanceInMeter += segment.getDistance();
                    cost += segment.getPrice();

                }

            }

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(mRes.getString(R.string.txt_cost) + "\n");
            // The label gets the description style. start marks where the value begins, so the
            // bold style covers only the appended value.
            builder.setSpan(new TextAppearanceSpan(getContext(), R.style.WRTextSpanDesc), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = builder.length();
            builder.append(WRHelper.getFormattedCurrency(cost));

            builder.setSpan(new TextAppearanceSpan(getContext(), R.style.WRTextSpanBold), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvCost.setText(builder);
            Log.e("distance", tripDesc.getDistance() + "--" + distanceInMeter);
            builder = new SpannableStringBuilder();
            builder.append(mRes.getString(R.string.txt_distance) + "\n");
            builder.setSpan(new TextAppearanceSpan(getContext(), R.style.WRTextSpanDesc), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = builder.length();
            builder.append((WRHelper.getFormattedDistance(WRHelper.getDistanceInUnits(distanceInMeter))));

            builder.setSpan(new TextAppearanceSpan(getContext(), R.style.WRTextSpanBold), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvDistance.setText(builder);

            // Integer division truncates, so 419 s becomes 6 minutes.
            duration = duration / 60; //in minutes
            Log.e("time", duration + "");
            builder = new SpannableStringBuilder();
            builder.append(mRes.getString(R.string.txt_duration) + "\n");
            builder.setSpan(new TextAppearanceSpan(getContext(), R.style.WRTextSpanDesc), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = builder.length();

            builder.append(WRHelper.getFormattedTimeInMinutes(duration,true));

            builder.setSpan(new TextAppearanceSpan(getContext(), R.style.WRTextSpanBold), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvDuration.setText(builder);

        } else {
            // With no matching trip, each box shows its label followed by a dash.
            tvDuration.setText(mRes.getString(R.string.txt_duration) + "\n -");
            tvDistance.setText(mRes.getString(R.string.txt_distance) + "\n -");
            tvCost.setText(mRes.getString(R.string.txt_cost) + "\n -");
        }
    }


    /**
     * Shows an error dialog when the profile user or tripDesc is missing. Otherwise it builds a
     * confirmation with the driver's name, the date in a HOME or work subtitle, the cost, and this
     * user's pickup and arrival times. Any direction other than HOME gets the work subtitle.
     */
    public void bookingAlertDialog(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialoglayout = inflater.inflate(R.layout.row_booking_alert, null);
        if (user == null) {
            WRHelper.errorMsgAlertDialog(getContext(), null, null);
        } else if (tripDesc == null) {
            WRHelper.errorMsgAlertDialog(getContext(), null, null);
        } else {
            String title = mRes.getString(R.string.booking_alert_title, user.getDisplayName());
            String subtitle;
            if (direction.equals("HOME")) {
                subtitle = mRes.getString(R.string.booking_alert_subtitle_home, WRHelper.formatDate(dateMillisecondInLocalTimeZone, "EEE, MMM d, yyyy"));
            } else {
                subtitle = mRes.getString(R.string.booking_alert_subtitle_work, WRHelper.formatDate(dateMillisecondInLocalTimeZone, "EEE, MMM d, yyyy"));

            }

            String timeOfPickup = null;
            String timeOfArrival = null;
            // If this user has several PICKUP or DROPOFF segments, the last of each sets the time.
            for (TripSegmentData segment : tripDesc.getSegments()) {

                if (segment.getUserId().equals(myUserId)) {
                    if (segment.getType().equals("PICKUP")) {

                        timeOfPickup = WRHelper.formatScheduleTimeInLocalTime(segment.getTime());
                    } else if (segment.getType().equals("DROPOFF")) {
                        timeOfArrival = WRHelper.formatScheduleTimeInLocalTime(segment.getTime());
                    }
                }
            }

            TextView tvTitle = (TextView) dialoglayout.findViewById(R.id.tvTitle);
            TextView tvSubtitle = (TextView) dialoglayout.findViewById(R.id.tvSubtitle);
            // This local variable is the dialog's own cost view and shadows the bound field of the
            // same name.
            TextView tvCost = (TextView) dialoglayout.findViewById(R.id.tvCost);
            TextView tvPickUpTime = (TextView) dialoglayout.findViewById(R.id.tvPickUpTime);
            TextView tvArrivalTime = (TextView) dialoglayout.findViewById(R.id.tvArrivalTime);


            tvTitle.setText(title);

            tvSubtitle.setText(subtitle);
            int colorLight= ContextCompat.getColor(getContext(),R.color.gray_light_font);
            int colorDark = ContextCompat.getColor(getContext(),R.color.gray_dark_font);

            // The label is shown in light gray and the value in dark gray, split at start.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(mRes.getString(R.string.label_cost)+" ");
            ssb.setSpan(new ForegroundColorSpan(colorLight), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int start = ssb.length();
            ssb.append(WRHelper.getFormattedCurrency(cost));
            ssb.setSpan(new ForegroundColorSpan(colorDark), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvCost.setText(ssb);


            ssb = new SpannableStringBuilder();
            ssb.append(mRes.getString(R.string.label_arrival_time)+" ");
            ssb.setSpan(new ForegroundColorSpan(colorLight), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = ssb.length();
            ssb.append(timeOfArrival);
            ssb.setSpan(new ForegroundColorSpan(colorDark), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvArrivalTime.setText(ssb);


            ssb = new SpannableStringBuilder();
            ssb.append(mRes.getString(R.string.label_pickup_time)+" ");
            ssb.setSpan(new ForegroundColorSpan(colorLight), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = ssb.length();
            ssb.append(timeOfPickup);
            ssb.setSpan(new ForegroundColorSpan(colorDark), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvPickUpTime.setText(ssb);



            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(dialoglayout);
            // show() builds and displays the dialog; each button below dismisses it.
            final AlertDialog alertDialog = builder.show();


            dialoglayout.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();

                }
            });
            dialoglayout.findViewById(R.id.tvBookNow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The progress bar stays on until cancelProgress, a failed booking, or the
                    // payment result hides it. BookingManager then drives the flow through
                    // mBookingListener.
                    setProgressBar(true);
                    BookingManager bookingManager = BookingManager.getInstance();
                    bookingManager.setBookingListener(mBookingListener);
                    bookingManager.startOneBookingProcess(context,cost,userId,tripDesc.getTripDescriptionId(),direction,dateMillisecondInLocalTimeZone,selectedWeekday);
                    alertDialog.dismiss();

                }
            });

            TextView tvBookMore = (TextView) dialoglayout.findViewById(R.id.tvBookMore);
            tvBookMore.setText(mRes.getString(R.string.booking_alert_btn_book_more));
            tvBookMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Hands the whole week map to BookingActivity so more days can be chosen. Its
                    // result comes back under REQUEST_CODE_BOOKING_ACTIVITY.
                    Intent bookingIntent = new Intent(getContext(), BookingActivity.class);

                    Bundle bundle = new Bundle();
                    // BookingActivity gets the booking type, the whole week map and the profile
                    // id. Its result returns under REQUEST_CODE_BOOKING_ACTIVITY.
                    bundle.putString("bundlekey_booking_type", "Single Trip");
                    bundle.putSerializable("bundlekey_profile_timing_map", profileWeekTimings);
                    bundle.putSerializable("bundlekey_profile_userid", userId);
                    bookingIntent.putExtras(bundle);
                    startActivityForResult(bookingIntent, REQUEST_CODE_BOOKING_ACTIVITY);
                    alertDialog.dismiss();
                }
            });


        }
    }
    /**
     * cancelProgress hides the spinner, and createRequest sends the booking at once.
     * startPaymentProcess opens PaymentActivity; its RESULT_OK in onActivityResult also calls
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

    private void createBooking() {

        // Books a single trip: the matched trip id paired with the booking time.
        ArrayList<SingleTripItems> singleTripItemsArrayList = new ArrayList<>();
        // trip time as UTC unix time in seconds, on the same date as the local one
        singleTripItemsArrayList.add(new SingleTripItems(tripDesc.getTripDescriptionId(),(this.dateMillisecondInLocalTimeZone + WRHelper.getUTCOffsetInMillisecond())/1000));
        // Same request shape as getData: the caller's identity, then operation PUT and the
        // one-item trip list as payload.
        HashMap<String,Object> data = new HashMap<>();
        data.put("identityId",WRHelper.getIdentityId(getContext()));
        data.put("operation", "PUT");
        data.put("payload", singleTripItemsArrayList);
        Gson gson = new Gson();
        gson.toJson(data);

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.BOOKING, data, mBookingCallBack);

    }

    /**
     * Responses that arrive after the fragment stops being resumed or attached are dropped.
     */
    private AwsLambdaCallBack mBookingCallBack = new AwsLambdaCallBack() {
        @Override
        public void onAwsLambdaResponse(AWSResponse resp) {
            if (getActivity() == null || !isResumed() || isDetached()) {
                return;
            }

            // On success the refresh flag is put on the host activity's own intent, which is
            // returned as RESULT_OK before the activity finishes, so its caller can reload. On
            // failure the progress bar is hidden and an error dialog is shown.
            if (resp.isSuccess()) {

                Toast.makeText(getContext(), mRes.getString(R.string.info_booking_checkout_success), Toast.LENGTH_SHORT).show();

                Intent intent = getActivity().getIntent();
                intent.putExtra("bundlekey_refresh", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();


            }else {
                setProgressBar(false);
                WRHelper.errorMsgAlertDialog(getContext(),null,null);
            }


        }
    };
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After payment, RESULT_OK sends the booking. Cancel or any other code shows a message and
        // hides the progress bar.
        if (requestCode == REQUEST_CODE_PAYMENT) {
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


        } else if (requestCode == REQUEST_CODE_BOOKING_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // Only when BookingActivity reports refresh does this fragment pass the flag on to its
            // own caller and finish. Otherwise the profile stays open.
            boolean isRefresh = data.getBooleanExtra("bundlekey_refresh", false);
            if (isRefresh) {
                Intent intent = getActivity().getIntent();
                intent.putExtra("bundlekey_refresh", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }

        }


    }
}
