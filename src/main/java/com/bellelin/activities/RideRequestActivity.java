package com.bellelin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.broadcast.NotificationBroadcastReceiver;
import com.bellelin.fragments.BaseFragment;
import com.bellelin.fragments.DriverRideRequestsFragment;
import com.bellelin.fragments.GetRideFragment;
import com.bellelin.fragments.PassengerRideRequestsFragment;
import com.bellelin.interfaces.OnRideRequestInteraction;
import com.bellelin.models.HomeItem;
import com.bellelin.models.RideRequest;
import com.bellelin.utils.Config;

import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;

/**
 * Today's on-demand rides. bundlekey_type picks the screen: 1 get a ride (GetRideFragment), 3 the
 * rider's pending requests (PassengerRideRequestsFragment), 5 the requests a driver can answer
 * (DriverRideRequestsFragment). The home feed passes its HomeItem (bundlekey_home_item); a ride
 * request notification passes bundlekey_direction and bundle_key_ride_request_id instead.
 */
public class RideRequestActivity extends BaseActivity implements OnRideRequestInteraction {

    private static final String BUNDLEKEY_TYPE = "bundlekey_type";
    private static final String BUNDLEKEY_HOME_ITEM = "bundlekey_home_item";
    private static final String BUNDLEKEY_DIRECTION = "bundlekey_direction";
    private static final String BUNDLEKEY_RIDE_REQUEST_ID = "bundle_key_ride_request_id";

    private static final int TYPE_GET_RIDE = 1;
    private static final int TYPE_PASSENGER_RIDE_REQUESTS = 3;
    private static final int TYPE_DRIVER_RIDE_REQUESTS = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_request);

        if (Config.environment == Config.ENV.PROD) {
            Appsee.start("YOUR_APPSEE_API_KEY");
        }

        init(savedInstanceState);
    }

    private void init(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View coordinateLayout = findViewById(R.id.coordinateLayout);
        // The fragments set their own titles once loaded.
        setupToolbar(getResources().getString(R.string.title_ride_request), toolbar, coordinateLayout);

        int type = TYPE_GET_RIDE;
        HomeItem homeItem = null;
        String direction = null;
        String rideRequestId = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt(BUNDLEKEY_TYPE, TYPE_GET_RIDE);
            homeItem = (HomeItem) extras.getSerializable(BUNDLEKEY_HOME_ITEM);
            direction = extras.getString(BUNDLEKEY_DIRECTION);
            rideRequestId = extras.getString(BUNDLEKEY_RIDE_REQUEST_ID);
        }
        if (direction == null && homeItem != null)
            direction = homeItem.getDirection();

        // Opened from the notification: it is gone now, so its id is forgotten as when it is
        // dismissed.
        if (rideRequestId != null && savedInstanceState == null)
            NotificationBroadcastReceiver.removeNotificationFromMap(getApplicationContext(), null, rideRequestId);

        // A restored fragment keeps its arguments; adding again would stack a second one.
        if (savedInstanceState != null)
            return;

        ArrayList<RideRequest> rideRequests = null;
        if (homeItem != null && homeItem.getTripSchedule() != null)
            rideRequests = homeItem.getTripSchedule().getRideRequest();

        BaseFragment fragment;
        switch (type) {
            case TYPE_PASSENGER_RIDE_REQUESTS:
                fragment = PassengerRideRequestsFragment.newInstance(rideRequests);
                break;

            case TYPE_DRIVER_RIDE_REQUESTS:
                if (rideRequests != null)
                    fragment = DriverRideRequestsFragment.newInstance(rideRequests, direction);
                else
                    fragment = DriverRideRequestsFragment.newInstance(direction);
                break;

            case TYPE_GET_RIDE:
            default:
                fragment = GetRideFragment.newInstance(direction);
                break;
        }
        replaceFragment(getFragmentContainerId(), fragment, false);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.ride_request_container;
    }

    /**
     * After a request is placed the rider's requests replace the get-ride screen. It is not kept
     * on the back stack, so back leaves instead of offering a second request.
     */
    @Override
    public void replaceFragment(BaseFragment fragment) {
        replaceFragment(getFragmentContainerId(), fragment, false);
    }

    /**
     * A request's outcome: the message, if any, is shown; when a trip was added the screen closes
     * with bundlekey_refresh, as the other screens report a change to their caller.
     */
    @Override
    public void rideRequest(boolean isTripAdded, String message) {
        if (message != null && !message.equals(""))
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        if (isTripAdded) {
            Intent intent = getIntent();
            intent.putExtra("bundlekey_refresh", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button closes the activity.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
