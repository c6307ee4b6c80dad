/*
 * Shows a list of candidate trips passed in through the arguments, ordered for the current user,
 * and opens a driver's profile when a row is tapped. init reads the trips, travel date and
 * direction. It sorts the trips with comparatorPrice and then with a ComparatorChain of
 * comparatorDate and comparatorPrice. It then hands them to MatchAdapter together with the price
 * range those comparisons recorded. Profile results arrive through onActivityResult, either
 * directly or replayed from ActivityResultBus, which the fragment listens to only between onStart
 * and onStop; a refresh result finishes the host activity.
 */
package com.bellelin.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bellelin.R;
import com.bellelin.activities.ProfileActivity;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.interfaces.OnRecyclerItemClickListener;
import com.bellelin.interfaces.RefreshSessionListener;
import com.bellelin.models.TripDescription;
import com.bellelin.models.TripSegmentData;
import com.bellelin.utils.ActivityResultBus;
import com.bellelin.utils.ActivityResultEvent;
import com.bellelin.utils.ComparatorChain;
import com.bellelin.utils.Constants;
import com.bellelin.utils.WRHelper;
import com.bellelin.views.adapters.MatchAdapter;
import com.bellelin.views.customviews.VerticalSpaceItemDecoration;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class MatchFragment extends BaseFragment {

    /**
     * Argument keys; newInstance writes them and init reads them back, so both sides must use
     * these same constants.
     */
    private static final String BUNDLE_KEY_USER_TRIPS = "trips";
    private static final String BUNDLE_KEY_MILLISECOND_TIME = "milisecond_time";
    private static final String BUNDLE_KEY_DIRECTION = "direction";
    @Bind(R.id.rcMatch)
    RecyclerView mRecyclerView;
    private MatchAdapter mAdapter;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.rlEmptyView)
    RelativeLayout rlEmptyView;
    private boolean mFetchingData = false;
    /**
     * Trip date in epoch milliseconds; it stays 0 when there are no arguments.
     */
    private long millisecondTime = 0;
    private String direction;
    ArrayList<TripDescription> trips;
    private String myUserId;
    /**
     * Segment type whose time drives comparatorDate: PICKUP when direction is HOME, otherwise
     * DROPOFF. init sets it before any sort runs.
     */
    private String type;

    public static MatchFragment newInstance(ArrayList<TripDescription> trips, long millisecondTime, String direction) {
        MatchFragment fragment = new MatchFragment();
        Bundle args = new Bundle();
        // The trip list travels in the arguments Bundle as a Serializable; init casts it back to
        // ArrayList<TripDescription>.
        args.putSerializable(BUNDLE_KEY_USER_TRIPS, trips);
        args.putLong(BUNDLE_KEY_MILLISECOND_TIME, millisecondTime);
        args.putString(BUNDLE_KEY_DIRECTION, direction);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_match, container, false);
        ButterKnife.bind(this, rootView);

        init();

        return rootView;
    }

    private void init() {
        Bundle args = getArguments();
        // myUserId has to be set before sorting, because both comparators pick out the user's own
        // segments by comparing against it.
        CognitoSyncClientManager.init(getContext());
        myUserId = WRHelper.getIdentityId(getContext());
        if (args != null) {
            millisecondTime = args.getLong(BUNDLE_KEY_MILLISECOND_TIME, 0);
            direction = args.getString(BUNDLE_KEY_DIRECTION);
            Serializable object = args.getSerializable(BUNDLE_KEY_USER_TRIPS);
            if (object != null) {
                trips = (ArrayList<TripDescription>) object;
            }

        }
        // When there are no trips, the empty view is shown and mAdapter is never created or
        // attached.
        if (trips == null) {
            setEmptyView(true);
        } else {
            // Example: direction HOME gives type PICKUP, so trips are dated by the user's pickup
            // time; any other direction dates them by drop-off time.
            type = "DROPOFF";
            if (direction.equals("HOME")) {
                type = "PICKUP";

            }

            // Besides ordering by price, every comparison in this sort updates lowestPrice and
            // highestPrice, which setPrice reads below. With fewer than two trips no comparison
            // happens, so the range stays at 100000 and -1.
            Collections.sort(trips, comparatorPrice);
            // The chain is given comparatorDate first and comparatorPrice second.
            ComparatorChain chain = new ComparatorChain();
            chain.addComparator(comparatorDate);
            chain.addComparator(comparatorPrice);
            Collections.sort(trips, chain);

            ArrayList<TripDescription> tripsArrayList = new ArrayList<>();
            // The adapter starts on an empty list; setAdapter below supplies the sorted trips once
            // the adapter is attached.
            mAdapter = new MatchAdapter(getContext(), tripsArrayList);
            mAdapter.setPrice(lowestPrice,highestPrice);
            mAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Taps are ignored while mFetchingData is true.
                    if (!mFetchingData) {
                        // The row's TripDescription is read back from the clicked view's tag.
                        TripDescription data = (TripDescription) view.getTag();

                        WRHelper.trackMatchViewListItemClick(view.getContext().getApplicationContext(),WRHelper.getIdentityId(getContext()));
                        Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                        Bundle extras = new Bundle();
                        // The driver's profile comes from the shared WRHelper.DRIVERS_HASHMAP,
                        // keyed by the trip's driver id.
                        extras.putSerializable(ProfileActivity.BUNDLEKEY_USER, WRHelper.DRIVERS_HASHMAP.get(data.getDriverId()));
                        extras.putBoolean("bundlekey_is_driver_match_profile",true);
                        extras.putString("bundlekey_direction",direction);
                        extras.putLong("bundlekey_date",millisecondTime);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(millisecondTime);
                        // The Calendar.DAY_OF_WEEK of the trip date is converted by
                        // WRHelper.getCurrentDayOfWeek and sent as the weekday extra.
                        int weekday = WRHelper.getCurrentDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
                        extras.putInt("bundlekey_weekday", weekday);
                        profileIntent.putExtras(extras);
                        // The result comes back with REQUEST_CODE_MATCH_FRAG_TO_PROFILE, which
                        // onActivityResult matches.
                        startActivityForResult(profileIntent, Constants.REQUEST_CODE_MATCH_FRAG_TO_PROFILE);
                    }
                }
            });
            mRecyclerView.setAdapter(mAdapter);

            setAdapter(trips);

            //set recyclerview config
            mRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            final int VERTICAL_ITEM_SPACE = 2;
            mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands callback to BaseFragment's session refresh each time the fragment resumes.
        handleRefreshSession(callback);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so bus events reach the fragment only while it is
        // started.
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
    }

    private Object mActivityResultSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            MatchFragment.this.onActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result from the profile screen that carries bundlekey_refresh=true.
        // It copies that flag into the host activity's own result and finishes the activity, then
        // asks for location permission if it is not yet granted.
        if (requestCode == Constants.REQUEST_CODE_MATCH_FRAG_TO_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                boolean refresh = data.getBooleanExtra("bundlekey_refresh", false);
                if (refresh) {

                    Intent intent = getActivity().getIntent();
                    intent.putExtra("bundlekey_refresh", true);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                    if (!isLocationPermissionGranted()) {
                        askPermissions(Constants.PERMISSIONS_REQUEST_LOCATION);
                    }

                }
            }
        }
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    @Override
    public void noInternetError(String errorMsg) {
        // Only a failed HTTP request, recognised by its message text, offers the retry snackbar; a
        // null or any other message is ignored.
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

    /**
     * Shows exactly one of the list and the empty layout.
     */
    private void setEmptyView(boolean isEmpty) {
        if (isEmpty) {
            mRecyclerView.setVisibility(View.GONE);
            rlEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            rlEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty list leaves the adapter's data untouched and shows the empty view; a non-empty list
     * replaces the data and redraws the rows.
     */
    private void setAdapter(ArrayList<TripDescription> trips) {
        boolean isEmpty = true;
        if (trips.size() > 0) {
            isEmpty = false;
            mAdapter.setData(trips);

            mAdapter.notifyDataSetChanged();
        }
        setEmptyView(isEmpty);
    }

    /**
     * mFetchingData is updated even when the views are gone; the spinner itself is touched only
     * while the fragment is attached and bound.
     */
    private void setProgressBar(boolean enable) {
        mFetchingData = enable;
        if (!isDetached() && getActivity() != null && progressBar != null) {
            if (enable) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Running extremes of trip prices. Every call to comparatorPrice widens this range, and
     * nothing in the fragment resets it.
     */
    double lowestPrice = 100000;
    double highestPrice = -1;

    /**
     * Price of a trip for this user, found by walking the segments in order. Adding starts at the
     * user's own PICKUP, whose price is not counted. It takes in every other user's segment after
     * that point and stops at the user's DROPOFF, whose price is counted. Example: me PICKUP 5,
     * other 3, other 4, me DROPOFF 2 gives 3 + 4 + 2 = 9.
     */
    Comparator<TripDescription> comparatorPrice = new Comparator<TripDescription>() {
        @Override
        public int compare(TripDescription t1, TripDescription t2) {
            double price1 = 0;
            double price2 = 0;
            boolean startAdding = false;
            for (TripSegmentData data : t1.getSegments()) {

                if (data.getUserId().equals(myUserId)) {
                    if (data.getType().equals("PICKUP")) {
                        startAdding = true;
                    }
                    if (data.getType().equals("DROPOFF")) {
                        price1 += data.getPrice();
                        startAdding = false;
                    }
                } else {
                    if (startAdding)
                        price1 += data.getPrice();
                }
            }
            // The flag is reset so that t2 is walked from a clean state.
            startAdding = false;
            for (TripSegmentData data : t2.getSegments()) {

                if (data.getUserId().equals(myUserId)) {
                    if (data.getType().equals("PICKUP")) {
                        startAdding = true;
                    }
                    if (data.getType().equals("DROPOFF")) {
                        startAdding = false;
                        price2 += data.getPrice();

                    }
                } else {
                    if (startAdding)
                        price2 += data.getPrice();
                }
            }
            // Both prices update the shared range before the comparison result is returned.
            if (price1 < lowestPrice)
                lowestPrice = price1;
            if (price2 < lowestPrice)
                lowestPrice = price2;
            if (price1 > highestPrice)
                highestPrice = price1;
            if (price2 > highestPrice)
                highestPrice = price2;
            return Double.compare(price1, price2);
        }
    };


    /**
     * Orders trips by the time of the user's first segment whose type equals the field type. A
     * trip with no matching segment keeps its date as an empty string before formatting.
     */
    Comparator<TripDescription> comparatorDate = new Comparator<TripDescription>() {
        @Override
        public int compare(TripDescription t1, TripDescription t2) {
            String date1 = "";
            String date2 = "";

            for (TripSegmentData data : t1.getSegments()) {

                if (data.getUserId().equals(myUserId)) {
                    if (data.getType().equals(type)) {
                        date1 = data.getTime();
                        break;
                    }
                }
            }
            for (TripSegmentData data : t2.getSegments()) {

                if (data.getUserId().equals(myUserId)) {
                    if (data.getType().equals(type)) {
                        date2 = data.getTime();
                        break;
                    }
                }
            }
            date1 = WRHelper.formatScheduleTime(date1);
            date2 = WRHelper.formatScheduleTime(date2);
            // The formatted times are compared as plain strings, character by character.
            return date1.compareTo(date2);
        }
    };
    /**
     * Listener passed to handleRefreshSession in onResume.
     */
    RefreshSessionListener callback = new RefreshSessionListener() {
        @Override
        public void loadViews() {

        }

    };
}
