/*
 * Shows the user's commute trips as a week-by-week list of to-work and to-home items per day.
 * Weeks are loaded one at a time from the USER_TRIPS lambda, and the list grows in either
 * direction as it is scrolled. reset works out the current week's Monday and requests it; getTrips
 * sends each request and hands successful responses to setupData, which turns each day into list
 * items and works out where today sits. baseMonday, pastMonday and futureMonday bound the loaded
 * weeks, and currentDayIndex marks today's first item, shifting whenever an earlier week is
 * prepended. Taps on a day's sticky header let a vehicle owner switch between driving and riding
 * for that weekday, which sends two preference updates and then reloads; match and chat results
 * arrive through the activity result bus and can also force a reload.
 */
package com.bellelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.bellelin.R;
import com.bellelin.activities.BaseActivity;
import com.bellelin.activities.ChatActivity;
import com.bellelin.activities.HomeActivity;
import com.bellelin.activities.MatchActivity;
import com.bellelin.aws.AWSException;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.interfaces.OnHomeActivityInteraction;
import com.bellelin.interfaces.OnHomeFragmentInteraction;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.HomeItem;
import com.bellelin.models.MatchResponse;
import com.bellelin.models.TripSetupResponse;
import com.bellelin.models.User;
import com.bellelin.models.UserTripData;
import com.bellelin.services.RegistrationIntentService;
import com.bellelin.utils.ActivityResultBus;
import com.bellelin.utils.ActivityResultEvent;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.bellelin.views.adapters.HomeViewAdapter;
import com.bellelin.views.customviews.EndlessRecyclerOnScrollListener;
import com.bellelin.views.customviews.VerticalSpaceItemDecoration;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * Also acts as the list's own item-touch listener, so taps on sticky headers are seen before the
 * list handles them.
 */
public class HomeFragment extends BaseFragment implements OnHomeFragmentInteraction, RecyclerView.OnItemTouchListener {

    @Bind(R.id.rcHome)
    RecyclerView mRCvHome;

    @Bind(R.id.progressBar)
    protected ProgressBar progressBar;

    private LinearLayoutManager linearLayoutManager;
    /**
     * True while a request shown by the progress bar is in flight; set only through setProgressBar
     * and checked so that endless loading and role toggles do not start a second request.
     */
    private boolean mFetchingData = false;
    private OnHomeActivityInteraction mListener;
    private HomeViewAdapter mAdapter;
    private String myUserId;
    private Resources mRes;
    /**
     * Set by isHasVehicle on each first-week load, from whether the user's own entry in the
     * drivers map has a vehicle; it decides how setupData builds days and whether header taps do
     * anything.
     */
    private boolean hasVehicle;
    /**
     * Midnight at the start of the current week in local time; pastMonday and futureMonday start
     * here and move out one week only after that week loads successfully, so they name the
     * earliest and latest weeks requested successfully.
     */
    private long baseMonday = 0;
    private long pastMonday = 0;
    private long futureMonday = 0;
    /**
     * Today's position in the week as returned by WRHelper.getCurrentDayOfWeek, and also the
     * number of days reset steps back to reach baseMonday.
     */
    private int currentWeekday = 0;
    /**
     * List position of today's first item; counted while the first week is built and raised by the
     * size of every week prepended later.
     */
    private int currentDayIndex = 0;
    private EndlessRecyclerOnScrollListener mEndlessScrolling;
    /**
     * mData holds the items on screen; firstLoadData holds the current week's items and, while
     * mData is still empty, keeps them back until the neighbouring week arrives.
     */
    private ArrayList<HomeItem> mData = new ArrayList<>();
    private ArrayList<HomeItem> firstLoadData = new ArrayList<>();
    /**
     * When true, the next neighbouring week to load ends with a jump to today; any touch on the
     * list clears it.
     */
    boolean scroll = false;
    /**
     * Indexed by weekday, true for each weekday named by a to-home schedule in the saved trip
     * settings.
     */
    boolean[] activeDays;
    /**
     * The default time zone's UTC offset at init time, added to each local Monday before it is
     * sent.
     */
    int offsetInMillis;
    /**
     * Position of the topmost visible row just before a week is added, used to keep that row in
     * place after a prepend.
     */
    private int firstVisibleItemPosition = 0;

        /**
         * Runs through handleRefreshSession on each resume: the first time there is no adapter
         * yet, so the registration service is started and the list is built; later runs refresh
         * the adapter's today state and reload every week.
         */
        RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {
            if(mAdapter == null) {
                Intent intent = new Intent(getContext(), RegistrationIntentService.class);
                getContext().startService(intent);
                init();
            } else {
                mAdapter.refreshToday();
                reset();
            }
        }
    };

    /**
     * Receives activity results posted on ActivityResultBus while registered between onStart and
     * onStop, and routes them into onActivityResult.
     */
    private Object mActivityResultSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            HomeFragment.this.onActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Sticky day headers; created on the first first-week load, then reused with the header cache
     * cleared.
     */
    private StickyHeaderDecoration decor;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Static flag kept false while paused and true while resumed.
        WRHelper.IS_HOME_FEED_VIEW_IN_FOREGROUND = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        WRHelper.IS_HOME_FEED_VIEW_IN_FOREGROUND = true;
        handleRefreshSession(callback);
    }

    /**
     * Builds the list once: layout manager, spacing, endless-scroll loader and adapter with its
     * click handlers, then starts the first load through reset. It needs mListener from onAttach
     * and the views bound in onCreateView.
     */
    private void init() {
        if(getActivity() == null) {
            return;
        }

        mListener.updateSideMenuData();

        TimeZone tz = TimeZone.getDefault();
        Calendar calendar = GregorianCalendar.getInstance(tz);
        // The offset includes daylight saving for the current instant and is not recomputed later,
        // so every week is sent with today's offset.
        offsetInMillis = tz.getOffset(calendar.getTimeInMillis());

        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
        sharedPrefs.putLong("pref_refresh_token_time", System.currentTimeMillis());

        mRes = getResources();

        final int VERTICAL_ITEM_SPACE = 2;

        mRCvHome.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(getContext());
        // Registered so that onInterceptTouchEvent sees every touch on the list.
        mRCvHome.addOnItemTouchListener(this);
        mRCvHome.setLayoutManager(linearLayoutManager);
        mRCvHome.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));

        // When insertAtStart is true it asks for the week before pastMonday, otherwise the week
        // after futureMonday; nothing is requested while mFetchingData is set. Clearing scroll for
        // a forward load means that week arrives without a jump to today.
        mEndlessScrolling = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(boolean insertAtStart) {
                if(!mFetchingData) {
                    if(insertAtStart){
                        long tempPastMonday = pastMonday - DateUtils.WEEK_IN_MILLIS;
                        getTrips(tempPastMonday, insertAtStart);
                    } else {
                        long tempFutureMonday = futureMonday + DateUtils.WEEK_IN_MILLIS;
                        scroll = false;
                        getTrips(tempFutureMonday, insertAtStart);
                    }
                }
            }
        };

        mRCvHome.addOnScrollListener(mEndlessScrolling);

        myUserId = WRHelper.getIdentityId(getContext());

        AwsLambdaManager.getTripSettingData(getContext());

        //Load data
        mData = new ArrayList<HomeItem>();
        firstLoadData = new ArrayList<HomeItem>();

        //Create and set RecyclerView adapter
        mAdapter = new HomeViewAdapter(getContext(), mData, myUserId);

        // Both click listeners read the item position from the clicked view's tag and pass that
        // HomeItem of mData to the opened screen; their request codes bring the result back into
        // onActivityResult.
        mAdapter.setOpenMatchViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                HomeItem item = mData.get(pos);
                Intent intent = new Intent(v.getContext(), MatchActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("bundlekey_home_item", item);
                intent.putExtras(extras);
                startActivityForResult(intent, Constants.REQUEST_CODE_HOME_FRAG_TO_MATCH);
            }
        });

        mAdapter.setOpenChatViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                HomeItem item = mData.get(pos);
                Intent intent = new Intent(v.getContext(), ChatActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("bundlekey_home_item", item);
                intent.putExtras(extras);
                startActivityForResult(intent, Constants.REQUEST_CODE_HOME_FRAG_TO_CHAT);
            }
        });

        mRCvHome.setAdapter(mAdapter);

        // Stays false until the first week's response, where isHasVehicle sets it from the drivers
        // list.
        hasVehicle = false;

        reset();
    }

    /**
     * Drops all loaded weeks and starts over from the current week: it rebuilds activeDays from
     * saved settings, recomputes baseMonday and today's position, and requests the current week.
     * It is called from init, resume, refresh, role changes and match or chat results.
     */
    private void reset() {

        if(getActivity() == null) {
            return;
        }

        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
        // A missing setting gives null here and leaves every activeDays entry false.
        TripSetupResponse tripSetupResponse = new Gson().fromJson(sharedPrefs.getString("pref_trip_setting_response"), TripSetupResponse.class);
        activeDays = new boolean[7];
        if(tripSetupResponse != null) {
            if (tripSetupResponse.getToHomeSchedule() != null) {
                // Reads entries 0 to 6 and marks the weekday each one names, not its position in
                // the list.
                for (int i = 0; i < 7; i++) {
                    if (tripSetupResponse.getToHomeSchedule().get(i) != null) {
                        activeDays[tripSetupResponse.getToHomeSchedule().get(i).getWeekday()] = true;
                    }
                }
            }
        }

        setToolbarTitle(mRes.getString(R.string.app_title), null);

        // Clears any pending load state so the endless listener can trigger again.
        mEndlessScrolling.setLoading(false);

        if(mData == null)
            mData = new ArrayList<HomeItem>();
        else
            mData.clear();

        // An empty firstLoadData is what tells setupData that the next response is the first week
        // again.
        if(firstLoadData == null)
            firstLoadData = new ArrayList<HomeItem>();
        else
            firstLoadData.clear();

        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // Example: if getCurrentDayOfWeek returns 3, the calendar steps back three days and is cut
        // to midnight, so baseMonday is 00:00 local time three days ago and three days of the week
        // come before today.
        currentWeekday = 0;
        currentDayIndex = 0;
        Calendar cal = Calendar.getInstance();
        currentWeekday = WRHelper.getCurrentDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
        cal.add(Calendar.DAY_OF_MONTH, -currentWeekday);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        baseMonday = cal.getTimeInMillis();

        // All three bounds collapse to the current week until a neighbour loads.
        pastMonday = futureMonday = baseMonday;
        // Save monday date in shared pref
        sharedPrefs.putLong("pref_active_monday_date", baseMonday);

        // The first request always targets baseMonday. With firstLoadData empty, setupData ignores
        // insertAtStart for it.
        getTrips(baseMonday, true);
    }

    /**
     * Requests one week of trips for the given local Monday. On success it moves pastMonday or
     * futureMonday to that week (never for baseMonday) before calling setupData, which reads them;
     * on failure it ends the loading state and reports the error.
     */
    private void getTrips(final long inputMonday, final boolean insertAtStart) {

        if(getActivity() == null) {
            return;
        }

        // Shifted by the time-zone offset and sent in seconds, so it names midnight of that date
        // in UTC: in UTC+2, local midnight is 22:00 UTC the day before, and adding 7,200,000 ms
        // brings it to 00:00 UTC.
        long monday = (inputMonday + offsetInMillis)/1000;

        // Also sets mFetchingData, blocking further scroll loads until this request ends.
        setProgressBar(true);
        HashMap<String, Object> map = new HashMap<>();
        map.put("identityId", WRHelper.getIdentityId(getContext()));
        map.put("monday", monday);
        Log.e("monday date", ""+monday);
        Log.e("identity Id", WRHelper.getIdentityId(getContext()));

        AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.USER_TRIPS, map, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
                if (response.isSuccess()) {
                    // A failed request leaves these bounds alone, so the next scroll asks for the
                    // same week again.
                    if (inputMonday != baseMonday) {
                        if (insertAtStart)
                            pastMonday = inputMonday;
                        else futureMonday = inputMonday;
                    }
                    Log.e("response", response.getResponse());
                    Gson gson = new Gson();
                    MatchResponse data = gson.fromJson(response.getResponse(), MatchResponse.class);

                    setupData(data, insertAtStart);
                } else {

                    // Nothing is touched once the fragment is no longer resumed or attached.
                    if(getActivity() == null || !isResumed() || isDetached()) {
                        return;
                    }

                    mEndlessScrolling.setLoading(false);
                    setProgressBar(false);
                    // A first week held back for its neighbour is shown without it.
                    if(mData.size() == 0 && firstLoadData.size() > 0) {
                        mData.addAll(firstLoadData);
                        mAdapter.notifyDataSetChanged();
                        scrollToToday();
                    }
                    AWSException exception = response.getException();
                    // An AccessDeniedException from the service logs the user out and closes the
                    // activity; any other failure gets the generic error dialog.
                    if(exception.getType() == AWSException.TYPE_AmazonServiceException) {

                        if (exception.getErrorCode().equals("AccessDeniedException")) {
                            BaseActivity activity = (BaseActivity) getActivity();
                            activity.logout(true, true);
                            getActivity().finish();
                        } else {
                            WRHelper.errorMsgAlertDialog(getContext(), null, null);
                        }
                    }else{
                        WRHelper.errorMsgAlertDialog(getContext(), null, null);
                    }
                    // A lost connection also gets a retry snackbar after the dialog.
                    noInternetError(exception.getLocalizedMessage());
                    Log.e("error1", response.getException().getMessage());
                    Log.e("error1", response.getException().getDetailedMessage());
                }
            }
        });
    }

    /**
     * Turns one week's response into list items and merges them. A response that arrives while
     * firstLoadData is empty is the current week: it decides hasVehicle and today's position and
     * either shows the week or waits for a neighbour. Every later response is added before or
     * after what is already shown.
     */
    private void setupData(MatchResponse data, boolean insertAtStart) {

        // A response that arrives while the fragment is not visible is dropped.
        if(getActivity() == null || !isVisible() || isDetached()) {
            return;
        }

        mEndlessScrolling.setLoading(false);

        // Every driver in the response is copied into the shared static map and removed from the
        // response, so isHasVehicle can find the user's own entry.
        if(WRHelper.DRIVERS_HASHMAP == null)
            WRHelper.DRIVERS_HASHMAP = new HashMap<>();

        // Save drivers data
        for (Iterator<Map.Entry<String, User>> itDrivers = data.getDrivers().entrySet().iterator(); itDrivers.hasNext(); ) {
            Map.Entry<String, User> pair = itDrivers.next();
            WRHelper.DRIVERS_HASHMAP.put(pair.getKey(), pair.getValue());
            itDrivers.remove();
        }

        // aData collects this week's items; index counts map entries from 0 in iteration order and
        // also serves as the weekday into activeDays.
        ArrayList<HomeItem> aData = new ArrayList<>();
        Iterator<Map.Entry<Integer, UserTripData>> it = data.getTrips().entrySet().iterator();
        int count = 0;
        UserTripData userTripData;
        int index = -1;
        boolean isDrives = false;

        // cal starts at this week's Monday and moves one day per entry to date each item; for
        // later weeks, getTrips has already moved pastMonday or futureMonday to this week.
        Calendar cal = Calendar.getInstance();
        if(firstLoadData.size() == 0) {
            // Only the first week sets hasVehicle, and the drivers loop above has just filled the
            // map it reads.
            isHasVehicle();
            cal.setTimeInMillis(baseMonday);
        } else {
            if(insertAtStart) {
                cal.setTimeInMillis(pastMonday);
            } else {
                cal.setTimeInMillis(futureMonday);
            }
        }

        while (it.hasNext()) {
            index++;
            Map.Entry<Integer, UserTripData> pair = it.next();
            userTripData = pair.getValue();
            // A complete day is shown as two active items, to work and then to home, when the user
            // has no vehicle or the weekday is marked in activeDays.
            if(userTripData != null && userTripData.getToHomeSchedule() != null && userTripData.getToWorkSchedule() != null
                    && (!hasVehicle || (hasVehicle && activeDays[index]))) {
                isDrives = false;
                if(userTripData.getToWorkSchedule().isDrives() != null){
                    isDrives = userTripData.getToWorkSchedule().isDrives();
                }
                HomeItem workItem = new HomeItem(userTripData.getToWorkSchedule(), false, true, isDrives);
                workItem.setDirection("WORK");
                workItem.setDate(cal.getTimeInMillis());
                aData.add(workItem);
                HomeItem homeItem = new HomeItem(userTripData.getToHomeSchedule(), false, true, isDrives);
                homeItem.setDirection("HOME");
                homeItem.setDate(cal.getTimeInMillis());
                aData.add(homeItem);
                // In the first week, the items of days before today are counted into
                // currentDayIndex (count equals index here). With currentWeekday 3 and three full
                // days before today, currentDayIndex ends at 6, today's first item.
                if(firstLoadData.size() == 0 && count < currentWeekday)
                    currentDayIndex += 2;
            } else if(hasVehicle) {
                // For a vehicle owner, a day that is incomplete or not active is shown as two
                // inactive items if the user rides rather than drives or holds a booking on either
                // leg; otherwise it becomes one item with no schedule.
                isDrives = false;
                if(userTripData.getToWorkSchedule() != null && userTripData.getToWorkSchedule().isDrives() != null){
                    isDrives = userTripData.getToWorkSchedule().isDrives();
                }
                if(!isDrives || (WRHelper.isBooked(userTripData.getToWorkSchedule(), myUserId) != Constants.NOT_BOOKED) ||
                        (WRHelper.isBooked(userTripData.getToHomeSchedule(), myUserId) != Constants.NOT_BOOKED)) {
                    HomeItem workItem = new HomeItem(userTripData.getToWorkSchedule(), false, false, isDrives);
                    workItem.setDirection("WORK");
                    workItem.setDate(cal.getTimeInMillis());
                    aData.add(workItem);
                    HomeItem homeItem = new HomeItem(userTripData.getToHomeSchedule(), false, false, isDrives);
                    homeItem.setDirection("HOME");
                    homeItem.setDate(cal.getTimeInMillis());
                    aData.add(homeItem);
                    if(firstLoadData.size() == 0 && count < currentWeekday)
                        currentDayIndex += 2;
                } else {
                    // This single placeholder counts as one position before today, not two.
                    HomeItem workItem = new HomeItem(null, false, false, false);
                    workItem.setDate(cal.getTimeInMillis());
                    aData.add(workItem);
                    if(firstLoadData.size() == 0 && count < currentWeekday)
                        currentDayIndex++;
                }
            }else {
                // Without a vehicle, an incomplete day still takes two active slots, both with no
                // schedule.
                HomeItem workItem = new HomeItem(null, false, true, false);
                workItem.setDirection("WORK");
                workItem.setDate(cal.getTimeInMillis());
                aData.add(workItem);
                HomeItem homeItem = new HomeItem(null, false, true, false);
                homeItem.setDirection("HOME");
                homeItem.setDate(cal.getTimeInMillis());
                aData.add(homeItem);
                if(firstLoadData.size() == 0 && count < currentWeekday)
                    currentDayIndex += 2;
            }
            cal.add(Calendar.DAY_OF_MONTH, 1);
            count++;
            // Each trip entry is removed from the response as it is read.
            it.remove();
        }
        // For the first week the items are kept back in firstLoadData and shown right away only
        // when today falls mid-week.
        if(firstLoadData.size() == 0) {
            firstLoadData.addAll(aData);
            // Passes today's position and vehicle state to the adapter; it is called again after
            // each later week, since currentDayIndex can change.
            mAdapter.setFlags(currentDayIndex, hasVehicle);
            if(decor == null) {
                decor = new StickyHeaderDecoration(mAdapter);
                // Inserted at decoration index 1, so it comes after the spacing decoration added
                // in init.
                mRCvHome.addItemDecoration(decor, 1);
            }else {
                decor.clearHeaderCache();
            }
            mAdapter.setHomeInteractionListener(this);
            scrollToToday();
            // Near the start of the week (0 or 1) the previous week is fetched first; near the end
            // (5 or 6) the next week is. The first week waits for that neighbour (shown alone if it
            // fails), and scroll=true makes the list jump to today once both arrive.
            if(currentWeekday < 2) {
                getTrips(pastMonday - DateUtils.WEEK_IN_MILLIS, true);
                scroll = true;
            } else if(currentWeekday > 4) {
                getTrips(futureMonday + DateUtils.WEEK_IN_MILLIS, false);
                scroll = true;
            } else {
                // Mid-week (2 to 4) the current week is shown at once, with no neighbour fetch.
                mData.addAll(firstLoadData);
                mAdapter.notifyDataSetChanged();
                setProgressBar(false);
            }
        } else {
            // topOffset keeps the pixel top of the first visible row. For example, with row 4 at
            // -30 and 14 items prepended, the list moves to row 18 at -30, leaving the same
            // content on screen.
            float topOffset = 0;
            View firstItemView;
            if(insertAtStart) {
                // Prepending a week pushes today down by that many items, for example 14 more when
                // seven two-item days come before it; the header cache is cleared for the new
                // positions.
                currentDayIndex += aData.size();
                decor.clearHeaderCache();
            }
            // An empty mData means the first week was held back, so it is now shown together with
            // its neighbour in date order.
            if(mData.size() == 0) {
                if(insertAtStart) {
                    mData.addAll(aData);
                    mData.addAll(firstLoadData);
                } else {
                    mData.addAll(firstLoadData);
                    mData.addAll(aData);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // Find and save the topmost item
                firstVisibleItemPosition = ((LinearLayoutManager) mRCvHome.getLayoutManager()).findFirstVisibleItemPosition();
                firstItemView = mRCvHome.getLayoutManager().findViewByPosition(firstVisibleItemPosition);
                if(firstItemView != null) {
                    topOffset = firstItemView.getTop();
                }
                // Otherwise the week goes through the adapter, after the first visible row and its
                // top edge have been saved so a prepend can be offset below.
                mAdapter.addData(aData, insertAtStart);
            }
            mAdapter.setFlags(currentDayIndex, hasVehicle);
            // scroll is still true here only for the neighbour fetched by the first load, unless a
            // touch or a forward scroll load has cleared it.
            if(scroll) {
                scroll = false;
                scrollToToday();
            } else if(insertAtStart && mData.size() > 0) {
                // Fix the shift while scrolling when we insert data
                scrollTo(firstVisibleItemPosition + aData.size(), (int)topOffset);
            }
            setProgressBar(false);
        }
    }

    /**
     * Decides from the user's own entry in the drivers map: a vehicle marks the user as a driver
     * and saves its verified state; no entry or no vehicle clears the driver flag and leaves the
     * verified flag as it was.
     */
    private boolean isHasVehicle() {
        User user = WRHelper.DRIVERS_HASHMAP.get(myUserId);
        WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getContext());
        if(user != null && user.getVehicle() != null){
            sharedPrefs.putBoolean("pref_is_driver", true);
            hasVehicle = true;
            sharedPrefs.putBoolean("pref_is_verified_driver", user.getVehicle().isVerified());
        } else {
            hasVehicle = false;
            sharedPrefs.putBoolean("pref_is_driver", false);
        }
        return hasVehicle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be HomeActivity; any other host fails at once, since init and
        // openSettingView use mListener.
        if (context instanceof HomeActivity) {
            mListener = (OnHomeActivityInteraction) context;
        } else {
            throw new IllegalArgumentException("HomeActivity must implement OnHomeIneractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the bound views; using them afterwards needs a new onCreateView.
        ButterKnife.unbind(this);
   }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so results from the bus are handled only then.
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_CODE_HOME_FRAG_TO_MATCH ||
                requestCode == Constants.REQUEST_CODE_HOME_FRAG_TO_CHAT) {

            // Only an OK result with the refresh extra set reloads the feed; the location
            // permission is requested after that reload starts, if it is not yet granted.
            if (resultCode == Activity.RESULT_OK) {

                boolean refresh = data.getBooleanExtra("bundlekey_refresh", false);
                if (refresh) {
                    reset();
                    if(!isLocationPermissionGranted())
                        askPermissions(Constants.PERMISSIONS_REQUEST_LOCATION);
                }
            }
        }
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes all existing items before inflating the today menu.
        menu.clear();
        inflater.inflate(R.menu.menu_today, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled = true;

        switch (item.getItemId()) {
            case R.id.action_today:
                scrollToToday();
                break;

            default:
                // Other items go to the default handling, and its result is returned.
                isHandled = super.onOptionsItemSelected(item);
                break;

        }

        return isHandled;
    }

    /**
     * mFetchingData follows the bar's state even when the bar is not bound.
     */
    private void setProgressBar(boolean enable){
        mFetchingData = enable;
        if (progressBar != null) {
            if(enable)
                progressBar.setVisibility(View.VISIBLE);
            else progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only failures whose message contains this text count as a lost connection; the snackbar
        // action reloads from the current week.
        if(errorMsg != null && errorMsg.contains("Unable to execute HTTP request")) {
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
        reset();
    }

    @Override
    public void openSettingView() {
        if(mListener != null)
            mListener.openSettingView();
    }

    @Override
    public void toggleRole(final int position) {
        // Ignored while any request is running, since the items may be replaced.
        if(mFetchingData)
            return;

        // Check if To work or To home schedule is booked
        HomeItem item = mData.get(position);
        boolean isBooked = false;
        // A day's two items sit side by side with equal dates, so the item after position is
        // checked as its partner; a booking on either leg blocks the change.
        if(((position+1) < mData.size()) && mData.get(position + 1).getDate() == item.getDate()) {
            if (WRHelper.isBooked(item.getTripSchedule(), myUserId) != Constants.NOT_BOOKED ||
                    WRHelper.isBooked(mData.get(position + 1).getTripSchedule(), myUserId) != Constants.NOT_BOOKED) {
                isBooked = true;
                String msg = mRes.getString(com.bellelin.R.string.msg_toggle_role_with_booking);
                WRHelper.showMsgAlertDialog(getContext(), mRes.getString(R.string.title_toggle_role), msg, null, mRes.getString(com.bellelin.R.string.btn_okay), null);
            }
        }
        if(!isBooked) {
            // A pending ride request on either leg also blocks it.
            if (WRHelper.isRideRequestPending(item.getTripSchedule()) == Constants.RIDE_REQUEST_PENDING ||
                    WRHelper.isRideRequestPending(mData.get(position + 1).getTripSchedule()) == Constants.RIDE_REQUEST_PENDING) {
                String msg = mRes.getString(com.bellelin.R.string.msg_toggle_role_ride_request);
                WRHelper.showMsgAlertDialog(getContext(), mRes.getString(R.string.title_sorry), msg, null, mRes.getString(com.bellelin.R.string.btn_okay), null);
                return;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(item.getDate());
            // Converts the item's date to the weekday number sent to the server.
            final int weekday = WRHelper.getCurrentDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));
            // The new role is the opposite of the item's current one; role names it in the
            // confirmation message.
            final boolean isDrives = !item.isDrives();
            String role = mRes.getString(R.string.role_driver);
            if (!isDrives)
                role = mRes.getString(R.string.role_passenger);

            String msg = mRes.getString(com.bellelin.R.string.msg_toggle_role, role);
            WRHelper.showMsgAlertDialog(getContext(), mRes.getString(R.string.title_toggle_role), msg, mRes.getString(R.string.btn_continue), mRes.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Both legs are switched: the WORK call ignores its response, and only the
                    // HOME call carries awsCallBack, which hides the progress bar and reloads.
                    toggleCall(weekday, isDrives, "WORK", null);
                    toggleCall(weekday, isDrives, "HOME", awsCallBack);
                }
            });
        }
    }

    /**
     * Sends one PREFERENCE update for a weekday and direction, DRIVE or PASSENGER, as a nested
     * payload map. It starts the progress bar, and only the supplied callback turns it off.
     */
    private void toggleCall(int weekday, boolean isDrives, String direction, AwsLambdaCallBack callback) {
        setProgressBar(true);

        String preference = "PASSENGER";
        if(isDrives)
            preference = "DRIVE";

        HashMap<String, Object> data = new HashMap<>();
        HashMap<String, Object> payload = new HashMap<>();

        // Set values in the data map;
        data.put("operation", "PREFERENCE");
        data.put("identityId", WRHelper.getIdentityId(getContext()));

        // Set payload value
        payload.put("preference", preference);
        payload.put("direction", direction);
        payload.put("weekday", weekday);

        // Put payload in data map
        data.put("payload", payload);

        if(callback != null)
            AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.CAR_SETUP_USING_HASHMAP, data, callback);
        else AwsLambdaManager.AwsCallAsync(getContext(), AwsLambdaManager.CAR_SETUP_USING_HASHMAP, data, new AwsLambdaCallBack() {
            @Override
            public void onAwsLambdaResponse(AWSResponse response) {
            }
        });
    }

    /**
     * Success and failure are handled the same way: the progress bar is hidden and the feed
     * reloaded, so it shows the server's state.
     */
    private AwsLambdaCallBack awsCallBack = new AwsLambdaCallBack() {
        @Override
        public void onAwsLambdaResponse(AWSResponse response) {
            if (response.isSuccess()) {
                setProgressBar(false);
                reset();
            } else {
                setProgressBar(false);
                reset();
            }
        }
    };

    /**
     * Scroll to recent day
     */
    private void scrollToToday() {
        // Puts today's first item 20 pixels below the top of the list.
        linearLayoutManager.scrollToPositionWithOffset(currentDayIndex, 20);
    }

    private void scrollTo(int position, int offset) {
        linearLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent event) {
        boolean intercept = false;
        // Any touch on the list cancels a pending jump to today, so a week that arrives later will
        // not pull the list away from where the user is.
        scroll = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float endX = event.getX();
                float endY = event.getY();
                // A press and release within 5 pixels on both axes counts as a tap; it is
                // intercepted only when handleClick consumes it.
                if(isAClick(startX, endX, startY, endY)) {
                    if(handleClick(rv, event)) {
                        intercept = true;
                    }
                }
                break;
        }
        return intercept;
    }

    private float startX, startY;

    /**
     * Example: down at (100, 200) and up at (103, 204) is a tap; up at (106, 200) is a drag, since
     * X moved 6.
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        if (differenceX > 5 || differenceY > 5)
        {
            return false;
        }
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        switch(e.getAction()) {
            case MotionEvent.ACTION_UP:
                break;
        }
    }

    /**
     * Handles taps that land on a sticky header. Without a vehicle every header tap is swallowed;
     * with one, headers of days before today are swallowed, and later ones toggle the role when
     * the tap is right of the tvType label on an active day. Taps elsewhere are left to the list.
     */
    private boolean handleClick(RecyclerView rv, MotionEvent e) {
        boolean handled = false;
        View view = null;
        if(decor != null) {
            view = decor.findHeaderViewUnder(e.getX(), e.getY());
        }

        if(view != null && view.getTag() != null) {
            if(!hasVehicle) {
                handled = true;
            } else {
                // The header's tag holds an item position in mData, so it is compared with
                // currentDayIndex to find past days.
                int pos = (int) view.getTag();
                if(pos < currentDayIndex) {
                    handled = true;
                } else {
                    HomeItem item = mData.get(pos);
                    TextView tvType = (TextView) view.findViewById(R.id.tvType);
                    if(tvType.getX() < e.getX() && item.isActiveDay() && hasVehicle) {
                        toggleRole(pos);
                    }
                    handled = true;
                }
            }
        } else {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
        }
        return handled;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
