/*
 * Runs as a started background service that, on each start command, works out from stored UTC trip
 * times and a stored route ETA whether a booked to-work or to-home trip is current, and tracks it.
 * The trip is read as JSON from shared preferences by isRTLocationTrackingEnabled, which marks
 * segments within the radius complete and picks the active one. getStateOfTrip and
 * getStateUsingEta classify the trip. updateServiceInterval reschedules the next run from the ETA.
 * The instance fields rtTrip, mStart, locationUpdateInterval and calculateRouteInterval carry
 * results between these methods and across start commands. Location fixes go out over PubNub, and
 * route and notification calls go through AwsLambdaManager.
 */
package com.bellelin.services;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.models.RTSegment;
import com.bellelin.models.RTTrip;
import com.bellelin.utils.Constants;
import com.bellelin.utils.PubnubHelper;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Receives Google Play services connection callbacks itself. The client is connected lazily from
 * onStartCommand, and only when mStart is true.
 */
public class RTLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in onCreate without connecting. It is rebuilt and connected in onStartCommand if it is
     * ever null. Every location and activity-recognition call checks isConnected first, because
     * connect() finishes asynchronously.
     */
    GoogleApiClient mGoogleApiClient;

    /**
     * Last locationUpdateInterval that was applied. A change in it, or a missing listener, makes
     * onStartCommand register a new location request. The request itself always uses a fixed 1000
     * ms interval.
     */
    public int MIN_TIME = 0;

    /**
     * A non-null value means a location request is registered. The listener unregisters itself
     * after its first fix, so each registration publishes at most one location.
     */
    public MyLocationListener mLocationListener;

    /**
     * Loaded from preferences by isRTLocationTrackingEnabled only when the chosen direction is
     * booked; otherwise it keeps the trip from an earlier start command. The listener and
     * getActivityDetectionPendingIntent dereference it.
     */
    RTTrip rtTrip;

    private PubnubHelper mPubnub;

    /**
     * Whether tracking should run on this start command. getStateOfTrip clears it. getStateOfTrip
     * and updateServiceInterval can then set it true, never false. onConnectionSuspended also
     * reads it to decide whether to reconnect.
     */
    boolean mStart = false;

    private WRSharedPrefs sharedPref;

    /**
     * These three come from string config preferences. A parse failure in any one of them resets
     * all three to the defaults in onCreate.
     */
    private int changeTripLocked;
    private int cancelTripLocked;

    private int startMotionListeningMinutes;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPref = WRSharedPrefs.getInstance(getApplicationContext());

        try {
            changeTripLocked = Integer.parseInt(sharedPref.getString("config_trip_changes_locked"));
            cancelTripLocked = Integer.parseInt(sharedPref.getString("config_trip_insurance_hour"));
            startMotionListeningMinutes = Integer.parseInt(sharedPref.getString("config_etd_motion_listening"));
        } catch (Exception e) {
            // A single catch covers all three parses, so for example a bad third value also
            // discards the first two values that parsed correctly.
            startMotionListeningMinutes = 30;
            changeTripLocked = 12;
            cancelTripLocked = 1;
        }

        mPubnub = PubnubHelper.getInstance(getApplicationContext());

        setupGoogleApiClient(false);

        try {

            // Each login type sets up the Cognito client differently. Email passes true to init
            // and refreshes the token only when WRHelper reports it invalid. Google only
            // initialises. Facebook also registers the current access token as a login.
            int loginType = sharedPref.getInt("login_type");
            if (loginType == Constants.EMAIL_LOGIN) {
                CognitoSyncClientManager.init(this, true);
                if (!WRHelper.isTokenValid(this)) {
                    AwsLambdaManager.refreshToken(this, null);
                }
            } else if (loginType == Constants.GOOGLE_LOGIN) {
                CognitoSyncClientManager.init(this);
            } else if (loginType == Constants.FACEBOOK_LOGIN) {
                CognitoSyncClientManager.init(this);
                final AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
                if (fbAccessToken != null) {
                    // Adding the Facebook login and refreshing credentials run on a background
                    // thread, off the main thread on which onCreate runs. Errors are only printed.
                    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                CognitoSyncClientManager.addLogins(getApplicationContext(), "graph.facebook.com", fbAccessToken.getToken());
                                CognitoSyncClientManager.getCredentialsProvider().refresh();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                        }
                    };
                    task.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("RTLOCATION SERVICE", "oncreate");
    }

    private void setupGoogleApiClient(boolean connect) {

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .build();

        if (connect)
            mGoogleApiClient.connect();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If neither location permission is granted, or there is no internet connection, it
        // returns without stopping and schedules no further run.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return START_NOT_STICKY;
        }

        if (!WRHelper.isConnectedToInternet(this)) {
            return START_NOT_STICKY;
        }

        int loginType = sharedPref.getInt("login_type");
        // A login type of -1 or 0 is treated as signed out, so the service stops itself.
        if (loginType == -1 || loginType == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        Log.e("RTLOC SERVICE Iterval", sharedPref.getLong("pref_start_service_interval") + "");

        int calendarDayOfWeek;
        // Day and time are taken in UTC, so every stored trip time is compared as minutes since
        // UTC midnight.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int currentDayOfWeek = WRHelper.getCurrentDayOfWeek(calendarDayOfWeek);

        // Runs once per UTC weekday because the weekday is stored at the end. Booking, completion,
        // notification and setup flags are cleared, the ETA is cleared, and the trips are fetched
        // again.
        if (sharedPref.getInt("current_weekday") != currentDayOfWeek) {

            sharedPref.putBoolean("is_to_home_booked", false);
            sharedPref.putBoolean("is_to_work_booked", false);
            sharedPref.putBoolean("pref_trip_setup_updated", false);
            sharedPref.putBoolean("pref_get_trips_response_updated", false);
            sharedPref.putBoolean("pref_rt_driver_start_notification", false);
            sharedPref.putBoolean("pref_setup_rt_data", false);
            sharedPref.putLong("pref_calculate_route_eta", -1);
            // Setting the start times to 24 * 60 = 1440, which no minute of the day reaches, keeps
            // both start differences positive until fresh times are stored. End times are not
            // reset here.
            sharedPref.putInt("pref_to_work_trip_start_time", 24 * 60);
            sharedPref.putInt("pref_to_home_trip_start_time", 24 * 60);
            sharedPref.putBoolean(Constants.PREF_TO_WORK_TRIP_COMPLETE, false);
            sharedPref.putBoolean(Constants.PREF_TO_HOME_TRIP_COMPLETE, false);
            mStart = false;

            AwsLambdaManager.getTrips(this);

            sharedPref.putInt("current_weekday", currentDayOfWeek);

        }


        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = calendar.get(Calendar.MINUTE);

        // For example, 14:05 UTC gives 14 * 60 + 5 = 845.
        int currentTimeInMinutes = (currentHour * 60) + currentMinutes;

        //calculate time diff
        int toWorkTripStartDiff = sharedPref.getInt("pref_to_work_trip_start_time") - currentTimeInMinutes;
        // Each difference is positive while that time is still ahead. For example, a start at 900
        // gives 900 - 845 = 55 minutes to go.
        int toWorkTripEndDiff = sharedPref.getInt("pref_to_work_trip_end_time") - currentTimeInMinutes;
        int toHomeTripStartDiff = sharedPref.getInt("pref_to_home_trip_start_time") - currentTimeInMinutes;
        int toHomeTripEndDiff = sharedPref.getInt("pref_to_home_trip_end_time") - currentTimeInMinutes;

        boolean istoWork = false;
        boolean istoHome = false;

        //plus 45 minute to trip end time to check if current time is no more than 45 minutes after trip end time.
        toWorkTripEndDiff = toWorkTripEndDiff + Constants.FORTY_FIVE_MINUTES;
        toHomeTripEndDiff = toHomeTripEndDiff + Constants.FORTY_FIVE_MINUTES;

        // If exactly one trip is more than the grace period past its end, the other one is
        // current. If neither is, the one whose end comes sooner is current, and equal values
        // choose to-home. For example, end differences of 100 and 500 choose to-work. If both have
        // passed, neither flag is set.
        if (toWorkTripEndDiff < 0 || toHomeTripEndDiff < 0) {
            // one of the trip has been passed.

            if (toWorkTripEndDiff < 0 && toHomeTripEndDiff < 0) {

                //Do nothing as both trip are elapsed.

            } else if (toWorkTripEndDiff < 0 && toHomeTripEndDiff >= 0) {

                //toHome is current trip
                istoHome = true;

            } else if (toWorkTripEndDiff >= 0 && toHomeTripEndDiff < 0) {

                //toWork is current trip
                istoWork = true;
            }

        } else {


            if (toWorkTripEndDiff < toHomeTripEndDiff) {

                //To work is current trip.
                istoWork = true;


            } else {

                //To home is current trip

                istoHome = true;

            }
        }

        // The ETA is read, in seconds, only when a direction was chosen. Otherwise it stays -1,
        // which the interval and state methods treat as having no ETA.
        long eta = -1;

        if (istoHome || istoWork) {

            //Fetch eta from prefs
            eta = sharedPref.getLong("pref_calculate_route_eta");

        }

        // This call also loads rtTrip and may mark segments complete. It must run before the
        // rtTrip null check and before any segment access below.
        int enabled = isRTLocationTrackingEnabled(eta, istoWork);

        // While no trip is loaded for the current direction, the service sets up RT data,
        // schedules the next run and exits.
        // Later steps dereference rtTrip.
        if (enabled == -2 || rtTrip == null) {
            // setupRTData
            WRHelper.setupRTData(this, currentDayOfWeek, currentTimeInMinutes);
            updateServiceInterval(eta, toWorkTripStartDiff, toHomeTripStartDiff);
            return START_NOT_STICKY;
        }

        // All segments are done. The next run is still scheduled before stopping, so checking
        // resumes for the other trip.
        if (enabled == -99) {
            //Trip is completed now update service interval

            updateServiceInterval(eta, toWorkTripStartDiff, toHomeTripStartDiff);

            stopSelf();
            return START_NOT_STICKY;

        }


        if (!sharedPref.getBoolean("pref_get_trips_response_updated") && !sharedPref.getBoolean("is_to_home_booked") && !sharedPref.getBoolean("is_to_work_booked") && !rtTrip.isCompleted())
            WRHelper.setupRTData(this, currentDayOfWeek, currentTimeInMinutes);

        Log.e("istoWork flag", istoWork + "");
        Log.e("istoHome flag", istoHome + "");

        // A trip offset at or beyond FORTY_FIVE_MINUTES_IN_SECONDS is treated as finished. The
        // in-memory trip is marked complete, and its direction's booking flag and ETA are cleared,
        // so getStateOfTrip below sees it as no longer booked.
        if (rtTrip.getOffset() >= Constants.FORTY_FIVE_MINUTES_IN_SECONDS) {

            rtTrip.setCompleted(true);
            if (rtTrip.getDirection().equals("TO_HOME")) {
                istoHome = false;
                sharedPref.putLong("pref_calculate_route_eta", -1);
                sharedPref.putBoolean("is_to_home_booked", false);
            } else if (rtTrip.getDirection().equals("TO_WORK")) {
                sharedPref.putLong("pref_calculate_route_eta", -1);
                istoWork = false;
                sharedPref.putBoolean("is_to_work_booked", false);
            }

        }

        // getStateOfTrip runs first because it clears mStart. updateServiceInterval can then set
        // mStart again from the ETA, so the check at the mStart branch sees the result of both.
        int state = getStateOfTrip(toWorkTripStartDiff, toHomeTripStartDiff, istoWork, istoHome, eta);
        updateServiceInterval(eta, toWorkTripStartDiff, toHomeTripStartDiff);

        if (state == Constants.RT_STATE_INACTIVE) {
            // Check again after some time
            sharedPref.putBoolean("pref_setup_rt_data", false);
            mStart = false;

            // The pending intent is rebuilt with request code 13 for the same service. That
            // matches the one registered earlier, so removing updates with it stops the existing
            // activity updates.
            if (activityDetectionPendingIntent != null) {
                activityDetectionPendingIntent = null;
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                        mGoogleApiClient, getActivityDetectionPendingIntent());
            }
            // This asks for a half-hour restart in addition to the interval requested just above.
            WRHelper.startService(this, Constants.REPEAT_SERVICE_INTERVAL_HALF_AN_HOUR, true);
            stopSelf();

            return START_NOT_STICKY;
        } else if (state == Constants.RT_STATE_TRIP_CHANGES_LOCKED) {
            return START_NOT_STICKY;
        } else if (state == Constants.RT_STATE_TRIP_CANCEL_LOCKED) {

            // RT data is set up only once while the flag stays true. The flag is cleared on a new
            // day and in the inactive state.
            if (!sharedPref.getBoolean("pref_setup_rt_data")) {
                WRHelper.setupRTData(this, currentDayOfWeek, currentTimeInMinutes);
                sharedPref.putBoolean("pref_setup_rt_data", true);
            }

            return START_NOT_STICKY;
        }

        Log.e("start work", toWorkTripStartDiff + " -- start Home " + toHomeTripStartDiff + " -- eta  " + eta);
        Log.e("state", state + "");

        if (mStart) {
            // connect() does not complete at once, so on the call that starts it, isConnected
            // below is usually still false. The tracking work then waits for a later start
            // command.
            if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            } else if (mGoogleApiClient == null) {
                setupGoogleApiClient(true);
            }

            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

                // Activity recognition is used only for the first segment. For later segments,
                // updates are removed.
                if (rtTrip.getActiveSegmentIndex() == 0) {

                    int time = rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getTime();
                    // Applies only to the first segment, within 30 minutes of trip start. Before
                    // the segment's time, activity is polled every 3 s until the driver-start
                    // notification has been sent. After that time, polling stops. When
                    // currentTimeInMinutes equals the segment time, neither branch runs.
                    if ((istoWork && toWorkTripStartDiff < 30 && currentTimeInMinutes - time < 0) || (istoHome && toHomeTripStartDiff < 30 && currentTimeInMinutes - time < 0)) {
                        //FOR 1ST SEGMENT FIND OUT IF USER HAS STARTED WALKING TOWARDS DESTINATION
                        if (!sharedPref.getBoolean("pref_rt_driver_start_notification")) {
                            // Requests activity updates every 3000 ms. The results go to
                            // ActivityRecognitionIntentService with the trip id attached.
                            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 1000 * 3, getActivityDetectionPendingIntent())
                                    .setResultCallback(mCallBack);
                        } else {
                            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityDetectionPendingIntent());
                        }
                    } else if ((istoWork && toWorkTripStartDiff < 30 && currentTimeInMinutes - time > 0) || (istoHome && toHomeTripStartDiff < 30 && currentTimeInMinutes - time > 0)) {
                        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityDetectionPendingIntent());
                        sharedPref.putBoolean("pref_act_recog_running", true);
                    }
                } else {
                    sharedPref.putBoolean("pref_act_recog_running", true);
                    ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityDetectionPendingIntent());
                }

                // Imminent state: the driver-approaching notification is sent, subject to that
                // method's own once-per-segment checks.
                if (state == Constants.RT_STATE_TRIP_IMMINENT) {
                    //Notify user that driver is approaching
                    Log.e("state", "Imminent");
                    sendDriverApproachingNotification();

                } else if (state == Constants.RT_STATE_MAKE_ROUTE_CALL) {
                    //eta is -1 call calculateRoute to get latest eta and its status again
                    if (System.currentTimeMillis() - sharedPref.getLong("pref_last_calculate_route_time") > calculateRouteInterval) {
                        makeRouteCall(rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getLatitude(), rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getLongitude());
                    }
                }

            }
        } else {
            // stopSelf does not return from this method, so the location block below still runs on
            // this call.
            stopSelf();
        }

        // Only a value of 1, meaning a segment is still left, turns location updates on.
        if (enabled > 0) {
            Log.e("RTLocation", "srarting");
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                // Registers again when the interval changed or when the previous listener removed
                // itself after a fix.
                if (MIN_TIME != locationUpdateInterval || mLocationListener == null) {
                    MIN_TIME = locationUpdateInterval;
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(1000);
                    mLocationRequest.setFastestInterval(1000);
                    if (mLocationListener == null) {
                        mLocationListener = new MyLocationListener();
                    }
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
                }

                // Requests a fresh ETA for the active segment, spaced by calculateRouteInterval in
                // the same way as above.
                if (System.currentTimeMillis() - sharedPref.getLong("pref_last_calculate_route_time") > calculateRouteInterval) {
                    makeRouteCall(rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getLatitude(), rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getLongitude());
                }
            }

        } else if (mLocationListener != null) {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
            }
            mLocationListener = null;
        }


        // Sticky, so the system restarts the service if it kills it while tracking was requested.
        return START_STICKY;
    }

    /**
     * Returns the distance in metres from the position stored under the mylat and mylng
     * preferences to the destination. It returns -1 when no last fix is available. The fix itself
     * only gates the calculation and is not used in it.
     */
    private double calculateDistanceFromDestination(double destLat, double destLng) {
        double retDistance = -1;

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            retDistance = -1;
        }
        Log.e("RTS", "in distance method");
        // The client is connected only once tracking starts; until then there is no fix to read.
        Location mLastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;

        if (mLastLocation != null) {
            // Records when a distance was last calculated, under its own key, separate from the
            // route-call time.
            sharedPref.putLong("pref_last_calculate_route_distance", System.currentTimeMillis());
            WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(this);

            retDistance = WRHelper.distance(sharedPrefs.getFloat("mylat"), sharedPrefs.getFloat("mylng"), destLat, destLng);

            Log.e("distance", retDistance + "");

            // Side effect: inside the radius, the driver-approaching notification is sent for the
            // trip's current active segment.
            if (retDistance < Constants.RADIUS_LIMIT_IN_METERS) {
                sendDriverApproachingNotification();
            }
        }
        return retDistance;
    }

    /**
     * Notifies once per segment, and only when the segment has a positive ETA. For the first
     * segment it also waits until the driver-start notification flag is set. The updated trip is
     * saved at once, because isRTLocationTrackingEnabled reloads it from preferences on the next
     * run and would otherwise lose the sent flag.
     */
    private void sendDriverApproachingNotification() {
        if (rtTrip != null && rtTrip.getDirection() != null && (sharedPref.getBoolean("pref_rt_driver_start_notification") || rtTrip.getActiveSegmentIndex() != 0)
                && !rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).isDriverApproachingNotification()
                && rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getETA() > 0) {

            AwsLambdaManager.sendNotification(this, rtTrip.getTripDescId(), rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getUserId(), "APPROACHES_PASSENGER");
            rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).setDriverApproachingNotification(true);

            if (rtTrip.getDirection().equals("TO_WORK")) {
                // The whole trip is written under the key for its direction, the same key
                // isRTLocationTrackingEnabled reads.
                sharedPref.putString("pref_to_work_pickup_times", new Gson().toJson(rtTrip));
            } else {
                sharedPref.putString("pref_to_home_pickup_times", new Gson().toJson(rtTrip));
            }

        }
    }

    /**
     * Sends the latest known position and the segment destination to the route calculation. It
     * does nothing without a permission, a connected client or a last fix.
     */
    private void makeRouteCall(double destLatitude, double destLongitude) {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Log.e("RTS", "in Caluculate Route call");
            Location mLastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
            if (mLastLocation != null) {
                // The time is stored before the request, so the throttling in onStartCommand
                // counts from when the call was made, whatever its outcome.
                sharedPref.putLong("pref_last_calculate_route_time", System.currentTimeMillis());
                AwsLambdaManager.calculateRoute(getApplicationContext(), mLastLocation.getLatitude(),
                        mLastLocation.getLongitude(), destLatitude, destLongitude);
            }

        }
    }

    /**
     * Publishes one fix to the trip channel, tagged with the active segment index, and then
     * unregisters itself. onStartCommand registers it again on its next run while tracking is
     * enabled.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            Log.e("provider", loc.getProvider());
            // rtTrip is set whenever this listener is registered, because registration requires a
            // segment to be left.
            mPubnub.publishLatLng(sharedPref.getString("pref_trip_channel"), loc, rtTrip.getActiveSegmentIndex());

            if (mLocationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
                mLocationListener = null;
            }

        }
    }

    /**
     * Both values, in milliseconds, are lowered by getStateUsingEta for the soon and imminent
     * states. Far and no-ETA states leave them as they are, so a lowered value lasts for the life
     * of this service instance.
     */
    int locationUpdateInterval = Constants.REPEAT_INTERVAL_8_SEC;
    int calculateRouteInterval = Constants.REPEAT_INTERVAL_20_SEC;

    /**
     * Maps the ETA in seconds to the next run interval and sets mStart for close trips. Integer
     * division gives whole minutes. More than 30 minutes gives 10 s, 3 to 30 minutes gives 5 s,
     * and 0 to 2 minutes gives 1 s. For example, 1900 s becomes 31 and gives 10 s, while 150 s
     * becomes 2 and gives 1 s.
     */
    private void updateServiceInterval(long eta, int toWorkStartDiff, int toHomeStartDiff) {

        long interval;

        // Only -1 is kept as the no-ETA marker. Another negative value such as -30 divides to 0
        // and falls into the 1-second branch.
        if (eta != -1)
            eta = eta / 60;

        if (eta > 30) {
            interval = Constants.REPEAT_SERVICE_INTERVAL_10_SECONDS;
            mStart = true;
        } else if (eta > 11 && eta < 31) {
            interval = Constants.REPEAT_SERVICE_INTERVAL_5_SECONDS;
            mStart = true;
        } else if (eta > 5 && eta < 12) {
            interval = Constants.REPEAT_SERVICE_INTERVAL_5_SECONDS;
            mStart = true;
        } else if (eta > 2 && eta < 6) {
            interval = Constants.REPEAT_SERVICE_INTERVAL_5_SECONDS;
            mStart = true;
        } else if (eta > -1 && eta < 3) {
            interval = Constants.REPEAT_SERVICE_INTERVAL_1_SECOND;
            mStart = true;
        } else {
            interval = Constants.REPEAT_SERVICE_INTERVAL_HALF_AN_HOUR;
            if (eta == -1) {
                if ((toHomeStartDiff > 30 && toHomeStartDiff < 60) || (toWorkStartDiff > 30 && toWorkStartDiff < 60)) {
                    interval = Constants.REPEAT_SERVICE_INTERVAL_5_MINUTES;
                } else {
                    if ((toHomeStartDiff > -30 && toHomeStartDiff < 31) || (toWorkStartDiff > -30 && toWorkStartDiff < 31)) {
                        interval = Constants.REPEAT_SERVICE_INTERVAL_5_SECONDS;
                        mStart = true;
                    }
                }

            }
        }

        // The next run is requested on every call, so each start command schedules its successor.
        WRHelper.startService(this, interval, true);

    }

    /**
     * Returns -2 while rtTrip is still null or no booking flag is set for the direction; a trip
     * held from an earlier run is then left as it is. Returns -99 when every segment is
     * complete, 1 when a segment is still left, and -1 otherwise.
     */
    private int isRTLocationTrackingEnabled(long eta, boolean istoWork) {

        // The loop below leaves this only as 1, when it breaks at a remaining segment, or replaces
        // it with -99 when nothing is left.
        int enabled = -1;
        Gson gson = new Gson();

        boolean isSegmentLeft = false;
        String direction = "";

        // Only a booked direction reloads the trip from preferences. An unbooked one leaves
        // direction empty, which yields -2 even when an earlier trip is still held.
        if (istoWork) {
            if (sharedPref.getBoolean("is_to_work_booked")) {

                rtTrip = gson.fromJson(sharedPref.getString("pref_to_work_pickup_times"), RTTrip.class);
                direction = "TO_WORK";


            }

        } else {
            if (sharedPref.getBoolean("is_to_home_booked")) {

                rtTrip = gson.fromJson(sharedPref.getString("pref_to_home_pickup_times"), RTTrip.class);
                direction = "TO_HOME";


            }
        }


        if (rtTrip != null) {
            // The active direction is stored before the empty check, so an unbooked run stores an
            // empty direction.
            sharedPref.putString("pref_active_trip_direction", direction);
            if (direction.equals(""))
                return -2;

            // Walks the segments in order. Each incomplete segment within RADIUS_LIMIT_IN_METERS
            // is marked complete and passed over, so several can complete in one call. For
            // example, with three segments where the first two are in range, the third becomes
            // active.
            int size = rtTrip.getSegments().size();
            for (int i = 0; i < size; i++) {

                if (!rtTrip.getSegments().get(i).isCompleted()) {

                    double etDistance = calculateDistanceFromDestination(rtTrip.getSegments().get(i).getLatitude(), rtTrip.getSegments().get(i).getLongitude());

                    if (etDistance > -1 && etDistance <= Constants.RADIUS_LIMIT_IN_METERS) {
                        rtTrip.getSegments().get(i).setCompleted(true);
                        // A segment change is published for every segment completed here except
                        // the last one.
                        if (i < rtTrip.getSegments().size() - 1)
                            mPubnub.publishSegmentChange(sharedPref.getString("pref_trip_channel"), -1);
                        Log.e("Segment update", (i + 1) + "");
                    } else {

                        Log.e("Segment", i + "");
                        isSegmentLeft = true;
                        // The PubNub channel is the trip description id with "_map" appended. The
                        // location listener publishes to it.
                        sharedPref.putString("pref_trip_channel", rtTrip.getTripDescId() + "_map");
                        rtTrip.setActiveSegmentIndex(i);
                        enabled = 1;
                        // A distance of -1 means there was no last fix (or no connected
                        // client yet), so a route call is attempted for this segment instead.
                        if (etDistance == -1) {

                            makeRouteCall(rtTrip.getSegments().get(i).getLatitude(), rtTrip.getSegments().get(i).getLongitude());
                        }

                        // The direction is set on the trip only when a segment remains. A fully
                        // completed trip keeps whatever direction it was loaded with.
                        rtTrip.setDirection(direction);

                        break;
                    }
                } else if (rtTrip.getSegments().get(i).isCompleted()) {
                }
            }

            // No segment is left, covering an empty list too. The trip is completed, its ETA and
            // booking flag are cleared, its completion flag is set, and the driver-start flag is
            // reset for the next trip.
            if (!isSegmentLeft) {

                enabled = -99;
                rtTrip.setCompleted(true);

                sharedPref.putLong("pref_calculate_route_eta", -1);

                if (istoWork) {
                    sharedPref.putBoolean("is_to_work_booked", false);
                    sharedPref.putBoolean(Constants.PREF_TO_WORK_TRIP_COMPLETE, true);
                } else {
                    sharedPref.putBoolean("is_to_home_booked", false);
                    sharedPref.putBoolean(Constants.PREF_TO_HOME_TRIP_COMPLETE, true);
                }
                sharedPref.putBoolean("pref_rt_driver_start_notification", false);

            }

            // Saved on every call, so completed segments and the active index survive the reload
            // on the next start command.
            if (istoWork) {
                sharedPref.putString("pref_to_work_pickup_times", gson.toJson(rtTrip));
            } else {
                sharedPref.putString("pref_to_home_pickup_times", gson.toJson(rtTrip));
            }
            return enabled;
        }
        return -2;
    }

    /**
     * Handles an AccountManager token request. A KEY_INTENT in the result means user interaction
     * is still needed, so only a direct token is registered as a Google login. Any exception is
     * ignored.
     */
    private class GetAuthTokenCallback implements AccountManagerCallback<Bundle> {

        Context context;

        public GetAuthTokenCallback(Context context) {
            this.context = context;
        }

        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            Bundle bundle;
            try {
                bundle = result.getResult();
                Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
                if (intent == null) {
                    final String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    if (context != null) {
                        CognitoSyncClientManager.addLogins(context, "accounts.google.com", token);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("LocationService", "Google API client connected");

    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (mStart && mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Loc Service", "destroyed");
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                        mGoogleApiClient, getActivityDetectionPendingIntent()).setResultCallback(mCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activityDetectionPendingIntent = null;
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Cached pending intent for activity recognition. It is created lazily, and cleared in the
     * inactive state and in onDestroy.
     */
    PendingIntent activityDetectionPendingIntent;

    /**
     * Shared by the request and removal calls. It only logs whether the call succeeded.
     */
    public ResultCallback<com.google.android.gms.common.api.Status> mCallBack = new ResultCallback<com.google.android.gms.common.api.Status>() {
        @Override
        public void onResult(@NonNull com.google.android.gms.common.api.Status status) {
            if (status.isSuccess()) {
                Log.e("Loc Service", "Successfully added activity detection.");
            } else {
                Log.e("Loc Service", "Error: " + status.getStatusMessage());
            }
        }
    };

    /**
     * Needs a non-null rtTrip when it creates the intent. FLAG_UPDATE_CURRENT with request code 13
     * makes a rebuilt intent replace the extras of the existing one, so the trip id stays current.
     */
    private PendingIntent getActivityDetectionPendingIntent() {

        if (activityDetectionPendingIntent == null) {
            Intent intent = new Intent(this, ActivityRecognitionIntentService.class);
            intent.putExtra("tripdescid", rtTrip.getTripDescId());
            activityDetectionPendingIntent = PendingIntent.getService(this, 13, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return activityDetectionPendingIntent;
    }

    /**
     * Classifies the current direction by how far away its start is. A start difference between
     * ONE_HOUR_IN_MINUTES and TWELVE_HOUR_IN_MINUTES gives CHANGES_LOCKED for to-work and INACTIVE
     * for to-home. Between THIRTY_MINUTES and one hour gives CANCEL_LOCKED. Anything else,
     * including trips already started or twelve hours or more away, is classified by the ETA.
     */
    private int getStateOfTrip(int toWorkTripStartDiff, int toHomeTripStartDiff, boolean istoWork, boolean istoHome, long eta) {
        boolean isToHomeTripBooked = sharedPref.getBoolean("is_to_home_booked");
        boolean isToWorkTripBooked = sharedPref.getBoolean("is_to_work_booked");
        // Cleared first so that only the checks below, or updateServiceInterval afterwards, can
        // turn tracking on.
        mStart = false;

        // With neither direction booked, no trip can be tracked.
        if (!isToHomeTripBooked && !sharedPref.getBoolean("is_to_work_booked")) {
            return Constants.RT_STATE_INACTIVE;
        }

        if (istoWork) {

            if (isToWorkTripBooked) {

                if (toWorkTripStartDiff < Constants.TWELVE_HOUR_IN_MINUTES && toWorkTripStartDiff > Constants.ONE_HOUR_IN_MINUTES) {
                    // TRip not in range Stop service
                    return Constants.RT_STATE_TRIP_CHANGES_LOCKED;
                } else if (toWorkTripStartDiff <= Constants.ONE_HOUR_IN_MINUTES && toWorkTripStartDiff > Constants.THIRTY_MINUTES) {
                    // Start service to assign segments according to segments are near or not
                    return Constants.RT_STATE_TRIP_CANCEL_LOCKED;
                } else {
                    // Tracking starts from THIRTY_MINUTES before the start, and also after it,
                    // because negative differences pass this test too.
                    if (toWorkTripStartDiff <= Constants.THIRTY_MINUTES) {
                        mStart = true;
                    }

                    return getStateUsingEta(eta);
                }
            }
        } else {
            if (istoHome) {

                if (isToHomeTripBooked) {

                    if (toHomeTripStartDiff < Constants.TWELVE_HOUR_IN_MINUTES && toHomeTripStartDiff > Constants.ONE_HOUR_IN_MINUTES) {
                        // TRip not in range Stop service
                        return Constants.RT_STATE_INACTIVE;
                    } else if (toHomeTripStartDiff <= Constants.ONE_HOUR_IN_MINUTES && toHomeTripStartDiff > Constants.THIRTY_MINUTES) {
                        // Start service to assign segments according to segments are near or not
                        return Constants.RT_STATE_TRIP_CANCEL_LOCKED;
                    } else {
                        if (toHomeTripStartDiff <= Constants.THIRTY_MINUTES) {
                            mStart = true;
                        }
                        return getStateUsingEta(eta);
                    }
                }
            }
        }

        // Reached when neither direction was chosen, or when the chosen direction is not booked.
        return Constants.RT_STATE_INACTIVE;
    }


    /**
     * Turns the ETA in seconds into a state. Any positive value under one minute rounds up to 1 so
     * that it counts as imminent. For example, 45 s becomes 1 and is imminent, 200 s becomes 3 and
     * is soon, and 400 s becomes 6 and is far. An ETA of 0 is imminent, and negatives other than
     * -1 stay inactive.
     */
    private int getStateUsingEta(long eta) {
        int state = Constants.RT_STATE_INACTIVE;

        // Converting to mins
        if (eta > 0) {
            eta = eta / 60;
            if (eta == 0)
                eta = 1;
        }

        if (eta == -1) {

            //No change for token wait
            state = Constants.RT_STATE_MAKE_ROUTE_CALL;

        } else if (eta > 5) {
            //GPS hff.. Token zzz (no change)
            state = Constants.RT_STATE_TRIP_FAR;
        } else if (eta > 2 && eta < 6) {
            //GPS on. Token on.

            locationUpdateInterval = Constants.REPEAT_INTERVAL_8_SEC;
            // Soon and imminent also shorten the route-call spacing, which onStartCommand reads
            // later in the same call.
            calculateRouteInterval = Constants.REPEAT_INTERVAL_10_SEC;

            state = Constants.RT_STATE_TRIP_SOON;
        } else if (eta > -1 && eta < 3) {
            //GPS hi. Token hi.
            locationUpdateInterval = Constants.REPEAT_INTERVAL_1_SEC;
            calculateRouteInterval = Constants.REPEAT_INTERVAL_10_SEC;
            state = Constants.RT_STATE_TRIP_IMMINENT;
        }

        return state;
    }

}
