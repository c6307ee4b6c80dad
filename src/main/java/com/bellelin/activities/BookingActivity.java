/*
 * Hosts the single-ride booking screen and hands the caller's schedule data to a
 * SingleTripFragment placed in booking_container. onCreate inflates the layout and binds the
 * toolbar and coordinateLayout fields, then init reads the intent extras, picks the toolbar title
 * and places the fragment. onDestroy unbinds those fields again. Crash reporting is registered on
 * every resume, and the toolbar home button closes the activity.
 */
package com.bellelin.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.fragments.SingleTripFragment;
import com.bellelin.models.TripBookingDay;
import com.bellelin.utils.Config;

import java.util.ArrayList;
import java.util.HashMap;

import net.hockeyapp.android.CrashManager;

public class BookingActivity extends BaseActivity {

    /**
     * Keys callers use when putting intent extras; the value under the timing-map key must be a
     * HashMap of ArrayList<TripBookingDay>, or the cast in init throws ClassCastException.
     */
    public final static String BUNDLEKEY_BOOKING_TYPE = "bundlekey_booking_type";
    public final static String BUNDLEKEY_PROFILE_USER_ID = "bundlekey_profile_userid";
    public final static String BUNDLEKEY_PROFILE_WEEK_TIMING_MAP = "bundlekey_profile_timing_map";


    @Bind(R.id.toolbar)
    protected Toolbar toolbar;

    @Bind(R.id.coordinateLayout)
    protected View coordinateLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        // Binding must come before init, because init passes toolbar and coordinateLayout to
        // setupToolbar and they would still be null otherwise.
        ButterKnife.bind(this);
        // Screen recording through Appsee starts only when Config.environment is PROD.
        if (Config.environment == Config.ENV.PROD)
            Appsee.start("YOUR_APPSEE_API_KEY");

        init(savedInstanceState);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.booking_container;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Initialize BookingActivity.
     *
     * @param savedInstanceState state to restore, or null on a fresh start
     */
    private void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        String title = getResources().getString(R.string.title_activity_booking);


        // Both stay null when the intent carries no extras, and SingleTripFragment.newInstance
        // then receives nulls.
        HashMap<Integer, ArrayList<TripBookingDay>> weeklyTripBookingDays = null;
        String userId = null;


        if (extras != null) {

            // A missing type defaults to "Single Trip", so extras without this key still produce
            // the title "Single Rides"; only when there are no extras at all does the resource
            // title remain.
            String type = extras.getString(BUNDLEKEY_BOOKING_TYPE, "Single Trip");

            weeklyTripBookingDays = (HashMap<Integer, ArrayList<TripBookingDay>>) extras.getSerializable(BUNDLEKEY_PROFILE_WEEK_TIMING_MAP);

            userId = extras.getString(BUNDLEKEY_PROFILE_USER_ID);


            if (type.equals("Single Trip")) {
                title = "Single Rides";
            }
        }

        setupToolbar(title, toolbar, coordinateLayout);

        // The fragment is placed only on a fresh start; after recreation savedInstanceState is
        // non-null, so no second fragment is added on top of the one the system restores.
        if (savedInstanceState == null) {
            replaceFragment(getFragmentContainerId(), SingleTripFragment.newInstance(weeklyTripBookingDays, userId), false);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the crash manager is registered each time the screen returns to
        // the foreground.
        checkForCrashes();
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:

                return super.onOptionsItemSelected(item);


        }

    }
}
