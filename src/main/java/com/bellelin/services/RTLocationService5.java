/*
 * A started service that, on each start, works out from stored trip times and the last route ETA
 * whether a to-work or to-home trip is current, and then tracks that trip. onStartCommand requires
 * location permission, a connection and a Cognito identity, and resets the daily flags when the
 * UTC weekday changes. It then picks the direction whose end window is nearer and calls
 * isRTLocationTrackingEnabled, getStateOfTrip and updateServiceInterval in that order; the last
 * two share mStart and the interval fields. While tracking, it publishes fixes over PubNub, marks
 * reached segments completed and sends route calls and approach notifications through
 * AwsLambdaManager. State that must last between starts is kept in WRSharedPrefs.
 */
package com.bellelin.services;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.bellelin.activities.StartupActivity;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.models.RTSegment;
import com.bellelin.models.RTTrip;
import com.bellelin.utils.Constants;
import com.bellelin.utils.PubnubHelper;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.TimeZone;

public class RTLocationService5 extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private PubnubHelper mPubnub;
    private WRSharedPrefs sharedPref;
    /**
     * Holds the interval last used to request location updates; when locationUpdateInterval
     * differs from it, onStartCommand requests updates again.
     */
    public int MIN_TIME = 0;
    /**
     * Built in onCreate without connecting; onStartCommand connects it only when mStart is true.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Set by isRTLocationTrackingEnabled to the point of the first uncompleted segment; the
     * distance checks and route calls measure against it.
     */
    double destLatitude = 0;
    double destLongitude = 0;
    /**
     * Set to true by getStateOfTrip or updateServiceInterval and cleared on a new weekday or an
     * inactive state; it gates connecting, activity recognition and route calls.
     */
    boolean mStart = false;
    /**
     * Deserialized from prefs on each start for a booked direction; when neither booked flag is
     * set, the value from an earlier start stays.
     */
    RTTrip rtTrip;
    /**
     * getStateOfTrip shortens both intervals when the ETA is a few minutes or less; they are never
     * set back to these starting values.
     */
    int locationUpdateInterval = Constants.REPEAT_INTERVAL_8_SEC;
    int calculateRouteInterval = Constants.REPEAT_INTERVAL_20_SEC;
    /**
     * Created lazily by getActivityDetectionPendingIntent; null means activity updates are not
     * being requested by this instance.
     */
    PendingIntent activityDetectionPendingIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPref = WRSharedPrefs.getInstance(getApplicationContext());
        mPubnub = PubnubHelper.getInstance(getApplicationContext());
        // Passing false defers connecting until a start finds mStart set.
        setupGoogleApiClient(false);
        Log.e("RTLOCATION SERVICE", "oncreate");
    }

    /**
     * Registers this service for connection callbacks and adds both the fused location and the
     * activity recognition APIs, which the rest of the class uses through this one client.
     */
    private void setupGoogleApiClient(boolean shouldConnect) {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(ActivityRecognition.API)
                .build();

        if (shouldConnect)
            mGoogleApiClient.connect();

    }

    /**
     * Acts as a one-shot listener: it publishes the first fix and then removes itself and nulls
     * the field, so the next onStartCommand sees null and requests a fresh fix.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            Log.e("provider", loc.getProvider());
            // Publishes to the "<tripDescId>_map" channel stored by isRTLocationTrackingEnabled
            // and tags the fix with the active segment index.
            mPubnub.publishLatLng(sharedPref.getString("pref_trip_channel"), loc, rtTrip.getActiveSegmentIndex());
            if (mLocationListener != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
                mLocationListener = null;
            }

        }

    }

    /**
     * Null means no location request is pending; both onStartCommand and the listener itself check
     * it.
     */
    public MyLocationListener mLocationListener;

    /**
     * Runs on every start; each start also schedules the next one through updateServiceInterval,
     * so this method acts as a periodic tick rather than a long-running loop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without fine or coarse location permission, it opens StartupActivity in a new task and
        // returns without asking to be restarted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Intent changeActivity = new Intent(this, StartupActivity.class);
            changeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(changeActivity);
            return START_NOT_STICKY;
        }

        // Without a connection or a Cognito identity, or when init throws, the service returns
        // early and schedules no next start.
        if (!WRHelper.isConnectedToInternet(this)) {
            return START_NOT_STICKY;
        } else {
            try {
                CognitoSyncClientManager.init(this);
                if (CognitoSyncClientManager.getIdentityId() == null)
                    return START_NOT_STICKY;
            } catch (Exception e) {
                e.printStackTrace();
                return START_NOT_STICKY;
            }
        }
        Log.e("RTLOC SERVICE Iterval", sharedPref.getLong("pref_start_service_interval") + "");
        // Weekday and minute of day are both taken in UTC, so stored trip times are compared as
        // UTC minutes since midnight.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int currentDay = WRHelper.getCurrentDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
        // Runs on the first start of a new UTC weekday: it clears the booked, completion and
        // notification flags, refetches trips and stores the weekday so the reset happens once a
        // day.
        if (sharedPref.getInt("current_weekday") != currentDay) {
            sharedPref.putBoolean("is_to_home_booked", false);
            sharedPref.putBoolean("is_to_work_booked", false);
            sharedPref.putBoolean("pref_trip_setup_updated", false);
            sharedPref.putBoolean("pref_get_trips_response_updated", false);
            sharedPref.putBoolean("pref_rt_driver_start_notification", false);
            // 1440 is 24 * 60, one past the last minute of a day, so a start diff stays positive
            // until new trip data replaces it.
            sharedPref.putInt("pref_to_work_trip_start_time", 1440);
            sharedPref.putInt("pref_to_home_trip_start_time", 1440);
            sharedPref.putBoolean(Constants.PREF_TO_WORK_TRIP_COMPLETE, false);
            sharedPref.putBoolean(Constants.PREF_TO_HOME_TRIP_COMPLETE, false);
            // TODO: Reset all sharedpref which is storing trip data
            mStart = false;
            AwsLambdaManager.getTrips(this);
            sharedPref.putInt("current_weekday", currentDay);
        }

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = calendar.get(Calendar.MINUTE);
        // For example, 14:05 UTC gives 60 * 14 + 5 = 845.
        int totalCurrentTimeInMins = 60 * currentHour + currentMinutes;

        // If the trips response has not been updated yet
        if (!sharedPref.getBoolean("pref_get_trips_response_updated")) {
            // Runs on every start until something sets "pref_get_trips_response_updated"; the
            // daily reset clears that flag again.
            WRHelper.setupRTData(this, currentDay, totalCurrentTimeInMins);
        }

        // A positive diff means the time is still ahead. With a stored work start of 480 at minute
        // 845, diffToStartWork is -365.
        int diffToStartWork = sharedPref.getInt("pref_to_work_trip_start_time") - totalCurrentTimeInMins;
        int diffToEndWork = sharedPref.getInt("pref_to_work_trip_end_time") - totalCurrentTimeInMins;

        int diffToStartHome = sharedPref.getInt("pref_to_home_trip_start_time") - totalCurrentTimeInMins;
        int diffToEndHome = sharedPref.getInt("pref_to_home_trip_end_time") - totalCurrentTimeInMins;
        boolean istoWork = false;
        boolean istoHome = false;
        // Each direction stays current until 30 minutes after its end time. With work ending at
        // 540, home ending at 1080 and the time at 845, toWorkWindow is -275 and toHomeWindow is
        // 265, so the home trip is chosen.
        int toWorkWindow = diffToEndWork + 30;
        int toHomeWindow = diffToEndHome + 30;
        // When both windows are open, the one that closes sooner wins; equal windows pick home.
        if (toWorkWindow > 0 && toHomeWindow > 0) {
            if (toWorkWindow < toHomeWindow) {
                istoWork = true;
            } else {
                istoHome = true;
            }
        } else if (toWorkWindow > 0 && toHomeWindow < 0) {
            istoWork = true;
        } else if (toWorkWindow < 0 && toHomeWindow > 0) {
            istoHome = true;
        }
        Log.e("istoWork flag", istoWork + "");
        // -1 stands for an unknown ETA; the stored ETA is read only when a direction was chosen.
        long compareETA = -1;
        if (istoHome || istoWork)
            compareETA = sharedPref.getLong("pref_calculate_route_eta");

        // Must run before getStateOfTrip: it loads rtTrip, sets the destination and may clear the
        // booked flags that getStateOfTrip reads. It returns 1 only when an uncompleted segment is
        // tracked with a known ETA.
        int segmentsLeft = isRTLocationTrackingEnabled(compareETA, istoWork);

        int tripsState = getStateOfTrip(diffToStartWork, diffToStartHome, istoWork, compareETA);
        // Schedules the next start and may set mStart even when getStateOfTrip did not.
        updateServiceInterval(compareETA, diffToStartWork, diffToStartHome);

        // An inactive state clears mStart, drops activity recognition, schedules the next check
        // half an hour out and stops the service.
        if (tripsState == Constants.RT_STATE_INACTIVE) {
            mStart = false;
            if (activityDetectionPendingIntent != null) {
                activityDetectionPendingIntent = null;
                sharedPref.putBoolean("pref_act_recog_running", false);
                // getActivityDetectionPendingIntent rebuilds a PendingIntent for the same service
                // with request code 0, which matches the one used when the updates were requested.
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityDetectionPendingIntent());
            }
            WRHelper.startService(this, Constants.REPEAT_SERVICE_INTERVAL_HALF_AN_HOUR, true);
            stopSelf();
            return START_NOT_STICKY;
        } else if (tripsState == Constants.RT_STATE_TRIP_CHANGES_LOCKED) {
            // TODO Handle
            return START_NOT_STICKY;
        } else if (tripsState == Constants.RT_STATE_TRIP_CANCEL_LOCKED) {
            // TODO Handle
            return START_NOT_STICKY;
        }

        Log.e("start work", diffToStartWork + " -- start Home " + diffToStartHome + " -- eta  " + compareETA);
        Log.e("state", tripsState + "");

        // If mStart is false, stopSelf only asks for a stop; the segment handling below still runs
        // on this start.
        if (mStart) {
            // connect is asynchronous, so the isConnected check below usually fails on the start
            // that began connecting, and the work happens on a later start.
            if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            } else if (mGoogleApiClient == null)
                setupGoogleApiClient(true);

            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                String activeDirection = sharedPref.getString("pref_active_trip_direction");
                if (activeDirection.equals("TO_WORK")) {
                    // Activity recognition is requested only within 30 minutes of the trip start,
                    // and only when the active segment's time is after that start time.
                    // "pref_act_recog_running" keeps the request from repeating, and the request
                    // is removed once the driver start notification flag is set.
                    if (diffToStartWork < 30 && rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getTime() - sharedPref.getInt("pref_to_work_trip_start_time") > 0) {
                        if (!sharedPref.getBoolean("pref_rt_driver_start_notification") && !sharedPref.getBoolean("pref_act_recog_running")) {
                            // 1000 * 1000 ms, about 16.7 minutes, is passed as the detection
                            // interval.
                            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 1000 * 1000, getActivityDetectionPendingIntent()).setResultCallback(mCallBack);
                            sharedPref.putBoolean("pref_act_recog_running", true);
                        } else if (sharedPref.getBoolean("pref_rt_driver_start_notification")) {
                            if (activityDetectionPendingIntent != null) {
                                activityDetectionPendingIntent = null;
                                sharedPref.putBoolean("pref_act_recog_running", false);
                                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityDetectionPendingIntent());
                            }
                        }
                    }

                } else if (activeDirection.equals("TO_HOME")) {
                    // The to-home branch uses the same request rule, but it removes the request
                    // whenever the time condition fails rather than on the driver start
                    // notification flag.
                    if (diffToStartHome < 30 && rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getTime() - sharedPref.getInt("pref_to_home_trip_start_time") > 0) {
                        if (!sharedPref.getBoolean("pref_rt_driver_start_notification") && !sharedPref.getBoolean("pref_act_recog_running")) {
                            sharedPref.putBoolean("pref_act_recog_running", true);
                            ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 1000 * 1000, getActivityDetectionPendingIntent()).setResultCallback(mCallBack);
                        }
                    } else {
                        if (activityDetectionPendingIntent != null) {
                            activityDetectionPendingIntent = null;
                            sharedPref.putBoolean("pref_act_recog_running", false);
                            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityDetectionPendingIntent());
                        }
                    }
                }

                // An imminent trip sends the approach notification, which goes out at most once
                // per segment.
                if (tripsState == Constants.RT_STATE_TRIP_IMMINENT) {
                    Log.e("state", "Imminent");
                    sendDriverApproachingNotification();

                } else if (tripsState == Constants.RT_STATE_MAKE_ROUTE_CALL) {
                    // A route call is made only when more than calculateRouteInterval milliseconds
                    // have passed since the stored time of the last one.
                    if ((System.currentTimeMillis() - sharedPref.getLong("pref_last_calculate_route_time")) > calculateRouteInterval)
                        makeRouteCall();
                }

            }

        } else
            stopSelf();

        // Tracking needs both a tracked segment and a connected client; otherwise nothing is
        // requested on this start.
        if (segmentsLeft > 0) {
            Log.e("RTLocation", "srarting");
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                // The request asks for high-accuracy fixes every second. Because the listener
                // removes itself after its first fix, a new request is made on each start, so each
                // start publishes about one fix.
                if (locationUpdateInterval != MIN_TIME || mLocationListener == null) {
                    MIN_TIME = locationUpdateInterval;
                    LocationRequest mLocationRequest = LocationRequest.create();
                    mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    mLocationRequest.setInterval(1000); 			// 1 second, in milliseconds
                    mLocationRequest.setFastestInterval(1000); // 1 second, in milliseconds
                    if (mLocationListener == null)
                        mLocationListener = new MyLocationListener();
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
                }
                // Uses the same throttle as the route call above, so two route calls cannot be
                // made within one interval.
                if ((System.currentTimeMillis() - sharedPref.getLong("pref_last_calculate_route_time")) > calculateRouteInterval) {
                    makeRouteCall();
                }
            }

        } else {
            // With no segment left to track, a pending location request is dropped.
            if (mLocationListener != null) {
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
                mLocationListener = null;
            }
        }
        // Only a start that gets this far asks to be restarted after the process is killed; the
        // early exits return START_NOT_STICKY.
        return START_STICKY;
    }

    /**
     * Returns -1 when there is no last fix or the client is not connected yet. Under 200, in
     * WRHelper.distance's units, the approaching notification is sent.
     */
    private double calculateDistanceFromDestination() {
        double distance = -1;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            distance = -1;
        }
        Log.e("RTS", "in distance method");
        // With no connected client, or no last fix, the method returns the initial -1.
        Location mLastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
        if (mLastLocation != null) {
            // Stores when the distance was last checked, under its own key, apart from the route
            // call time.
            sharedPref.putLong("pref_last_calculate_route_distance", System.currentTimeMillis());
            distance = WRHelper.distance(mLastLocation.getLatitude(), mLastLocation.getLongitude(), destLatitude, destLongitude);
            Log.e("distance", distance + "");
            // This check can send the approach notification for the active segment while
            // isRTLocationTrackingEnabled is still scanning segments.
            if (distance < Constants.RADIUS_LIMIT_IN_METERS)
                sendDriverApproachingNotification();
        }
        return distance;
    }

    /**
     * Sends the "APPROACHES_PASSENGER" notification for the active segment only if that segment's
     * flag is not yet set. It then sets the flag and saves the whole trip, so the next start's
     * deserialization does not send it again.
     */
    private void sendDriverApproachingNotification() {
        if (!rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).isDriverApproachingNotification()) {
            AwsLambdaManager.sendNotification(this, rtTrip.getTripDescId(), rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getUserId(), "APPROACHES_PASSENGER");
            rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).setDriverApproachingNotification(true);
            // A direction other than "TO_WORK" is saved under the to-home key.
            if (rtTrip.getDirection().equals("TO_WORK"))
                sharedPref.putString("pref_to_work_pickup_times", new Gson().toJson(rtTrip));
            else
                sharedPref.putString("pref_to_home_pickup_times", new Gson().toJson(rtTrip));
        }
    }

    /**
     * Needs fine or coarse permission and a last fix from a connected client, and asks for a route
     * from that fix to the current destination.
     */
    private void makeRouteCall() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.e("RTS", "in Caluculate Route call");
            Location mLastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
            if (mLastLocation != null) {
                // The time is stored before the request is sent, so the throttle counts from the
                // attempt whether or not the call succeeds.
                sharedPref.putLong("pref_last_calculate_route_time", System.currentTimeMillis());
                AwsLambdaManager.calculateRoute(getApplicationContext(), mLastLocation.getLatitude(), mLastLocation.getLongitude(), destLatitude, destLongitude);
            }
        }
    }

    /**
     * Picks the delay before the next start from the ETA in minutes, or from how near a trip start
     * is when the ETA is unknown, and passes it to WRHelper.startService.
     */
    private void updateServiceInterval(long compareETA, int diffToStartWork, int diffToStartHome) {
        long serviceInterval;
        // Integer division by 60. For example, an ETA of 1500 becomes 25 and falls in the 12 to 30
        // band; 45 becomes 0 and falls in the lowest band.
        if (compareETA != -1)
            compareETA = compareETA / 60;

        // Every band from 0 upward sets mStart; only the half-hour cases leave it unchanged.
        if (compareETA > 30) {
            serviceInterval = Constants.REPEAT_SERVICE_INTERVAL_10_SECONDS;
            mStart = true;
        } else if (compareETA > 11 && compareETA < 31) {
            serviceInterval = Constants.REPEAT_SERVICE_INTERVAL_5_SECONDS;
            mStart = true;
        } else if (compareETA > 5 && compareETA < 12) {
            serviceInterval = Constants.REPEAT_SERVICE_INTERVAL_5_SECONDS;
            mStart = true;
        } else if (compareETA > 2 && compareETA < 6) {
            serviceInterval = Constants.REPEAT_SERVICE_INTERVAL_5_SECONDS;
            mStart = true;
        } else if (compareETA > -1 && compareETA < 3) {
            serviceInterval = Constants.REPEAT_SERVICE_INTERVAL_1_SECOND;
            mStart = true;
        } else if (compareETA == -1) {
            // True from 30 minutes before a start to 30 minutes after it. For example,
            // diffToStartHome of -10 gives -10 + 30 = 20 > 0 and -10 < 30.
            if ((diffToStartHome + 30 > 0 && diffToStartHome < 30) || (diffToStartWork + 30 > 0 && diffToStartWork < 30)) {
                serviceInterval = Constants.REPEAT_SERVICE_INTERVAL_5_SECONDS;
                mStart = true;
            } else {
                serviceInterval = Constants.REPEAT_SERVICE_INTERVAL_HALF_AN_HOUR;
            }
        } else {
            // Reached by ETAs below -1 after division, such as -120, which becomes -2.
            serviceInterval = Constants.REPEAT_SERVICE_INTERVAL_HALF_AN_HOUR;
        }

        WRHelper.startService(this, serviceInterval, true);
    }

    /**
     * Loads the chosen direction's trip, skips completed segments, marks as completed each
     * uncompleted segment within RADIUS_LIMIT_IN_METERS of the last fix, and makes the first
     * segment not yet reached the active one. It returns 1 when that happens with a known ETA, and
     * -1 otherwise.
     */
    private int isRTLocationTrackingEnabled(long compareETA, boolean istoWork) {
        Gson gson = new Gson();
        int segmentsLeft = -1;
        boolean done = false;
        String activeDirection = "";
        // When neither direction was chosen, istoWork is false, so the home trip is loaded if it
        // is booked.
        if (istoWork) {
            if (sharedPref.getBoolean("is_to_work_booked")) {
                rtTrip = gson.fromJson(sharedPref.getString("pref_to_work_pickup_times"), RTTrip.class);
                activeDirection = "TO_WORK";
                // TODO: ^^ Replace \\ from String
                // put the current direction in sharedPref
            }
        } else {
            if (sharedPref.getBoolean("is_to_home_booked")) {
                rtTrip = gson.fromJson(sharedPref.getString("pref_to_home_pickup_times"), RTTrip.class);
                activeDirection = "TO_HOME";
            }
        }
        if (rtTrip != null) {
            // The direction is written even when it is empty; an empty direction means rtTrip came
            // from an earlier start, and the method returns -1.
            sharedPref.putString("pref_active_trip_direction", activeDirection);
            if (activeDirection.equals(""))
                return segmentsLeft;
            int len = rtTrip.getSegments().size();
            // Segments are handled in list order, so the active segment is always the earliest one
            // not yet reached.
            for (int i = 0; i < len; i++) {
                if (!rtTrip.getSegments().get(i).isCompleted()) {
                    // Measured against this segment's point.
                    destLatitude = rtTrip.getSegments().get(i).getLatitude();
                    destLongitude = rtTrip.getSegments().get(i).getLongitude();
                    // dis is -1 when there is no fix; that case sends a route call below once the
                    // segment becomes active.
                    double dis = calculateDistanceFromDestination();
                    // A reached segment is marked completed and the loop moves on, so several
                    // segments can be completed in one start.
                    if (dis > -1 && dis <= Constants.RADIUS_LIMIT_IN_METERS) {
                        rtTrip.getSegments().get(i).setCompleted(true);
                        Log.e("Segment update", (i + 1) + "");
                    } else {
                        Log.e("Segment", i + "");
                        // With no ETA yet, the method returns -1 at the first segment not yet
                        // reached and saves nothing.
                        if (compareETA != -1) {
                            done = true;
                            segmentsLeft = 1;
                            // Sets the channel that MyLocationListener publishes to.
                            sharedPref.putString("pref_trip_channel", rtTrip.getTripDescId() + "_map");
                            rtTrip.setActiveSegmentIndex(i);
                            if (dis == -1)
                                makeRouteCall();

                            rtTrip.setDirection(activeDirection);
                            break;
                        } else {
                            return segmentsLeft;
                        }
                    }

                } else {
                    if (rtTrip.getSegments().get(i).isCompleted())
                        continue;
                }
            }

            // The loop ended without an active segment, so every segment is completed. The ETA is
            // cleared and the direction is marked unbooked and complete, which leaves
            // getStateOfTrip to report an inactive state once neither direction is booked.
            if (!done) {
                sharedPref.putLong("pref_calculate_route_eta", -1);
                if (istoWork) {
                    sharedPref.putBoolean("is_to_work_booked", false);
                    sharedPref.putBoolean(Constants.PREF_TO_WORK_TRIP_COMPLETE, true);
                } else {
                    sharedPref.putBoolean("is_to_home_booked", false);
                    sharedPref.putBoolean(Constants.PREF_TO_HOME_TRIP_COMPLETE, true);
                }
                sharedPref.putBoolean("pref_rt_driver_start_notification", false);
            } else {
                // Saves the completed flags and the active index so the next start resumes from
                // them.
                if (istoWork)
                    sharedPref.putString("pref_to_work_pickup_times", gson.toJson(rtTrip));
                else
                    sharedPref.putString("pref_to_home_pickup_times", gson.toJson(rtTrip));
            }
            return segmentsLeft;
        }
        return segmentsLeft;
    }

    /**
     * Only logs the outcome of requesting or removing activity updates.
     */
    public ResultCallback<Status> mCallBack = new ResultCallback<Status>() {
        @Override
        public void onResult(@NonNull Status status) {
            if (status.isSuccess()) {
                Log.e("Loc Service", "Successfully added activity detection.");
            } else {
                Log.e("Loc Service", "Error: " + status.getStatusMessage());
            }
        }
    };


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("LocationService", "Google API client connected");
    }

    /**
     * Reconnects only while tracking is wanted.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        if (mStart && mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Removes activity updates, then location updates, then disconnects; each removal is in its
     * own try block so a failure in one does not skip the rest.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("Loc Service", "destroyed");
        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, getActivityDetectionPendingIntent()).setResultCallback(mCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activityDetectionPendingIntent = null;

        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            mGoogleApiClient.disconnect();
    }

    /**
     * Gets the PendingIntent to be sent for each activity detection.
     */
    private PendingIntent getActivityDetectionPendingIntent() {
        // Built once and cached. Request code 0 with FLAG_UPDATE_CURRENT means a rebuilt intent
        // matches an earlier one for the removal calls.
        if (activityDetectionPendingIntent == null) {
            Intent intent = new Intent(this, ActivityRecognitionIntentService.class);
            activityDetectionPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return activityDetectionPendingIntent;
    }

    /**
     * Returns INACTIVE unless a trip is booked. Otherwise it returns CANCEL_LOCKED while the
     * chosen trip's start is more than THIRTY_MINUTES and at most FOUR_HOUR_IN_MINUTES ahead, and
     * in other cases derives the state from the ETA. Along the way it may set mStart and shorten
     * the location and route intervals.
     */
    private int getStateOfTrip(int diffToStartWork, int diffToStartHome, boolean istoWork, long compareETA) {
        boolean isHomeTripBooked = sharedPref.getBoolean("is_to_home_booked");
        boolean isWorkTripBooked = sharedPref.getBoolean("is_to_work_booked");
        int currentState = Constants.RT_STATE_INACTIVE;
        if (isHomeTripBooked || sharedPref.getBoolean("is_to_work_booked")) {
            if (istoWork) {
                if (isWorkTripBooked) {
                    // CHANGES_LOCKED set here is replaced by the ETA block below for every ETA
                    // except negatives other than -1.
                    if (diffToStartWork < Constants.TWELVE_HOUR_IN_MINUTES && diffToStartWork > Constants.FOUR_HOUR_IN_MINUTES)
                        currentState = Constants.RT_STATE_TRIP_CHANGES_LOCKED;
                    else if (diffToStartWork <= Constants.FOUR_HOUR_IN_MINUTES && diffToStartWork > Constants.THIRTY_MINUTES)
                        return Constants.RT_STATE_TRIP_CANCEL_LOCKED;


                    // This includes starts already in the past, since any diff below
                    // THIRTY_MINUTES qualifies.
                    if (diffToStartWork < Constants.THIRTY_MINUTES)
                        mStart = true;
                }

            } else {
                if (isHomeTripBooked) {
                    if (diffToStartHome < Constants.TWELVE_HOUR_IN_MINUTES && diffToStartHome > Constants.FOUR_HOUR_IN_MINUTES)
                        currentState = Constants.RT_STATE_TRIP_CHANGES_LOCKED;
                    else if (diffToStartHome <= Constants.FOUR_HOUR_IN_MINUTES && diffToStartHome > Constants.THIRTY_MINUTES)
                        return Constants.RT_STATE_TRIP_CANCEL_LOCKED;

                    if (diffToStartHome < Constants.THIRTY_MINUTES)
                        mStart = true;
                }
            }

            // A positive ETA becomes whole minutes with a floor of 1. For example, 45 becomes 1
            // (IMMINENT), 200 becomes 3 (SOON) and 400 becomes 6 (FAR).
            if (compareETA > 0) {
                compareETA = compareETA / 60;
                if (compareETA == 0)
                    compareETA = 1;
            }

            // -1 means no ETA has been received yet, so the state asks onStartCommand for a route
            // call.
            if (compareETA == -1) {
                currentState = Constants.RT_STATE_MAKE_ROUTE_CALL;
            } else if (compareETA > 5) {
                currentState = Constants.RT_STATE_TRIP_FAR;
            } else if (compareETA > 2 && compareETA < 6) {
                // The SOON and IMMINENT bands shorten the intervals that onStartCommand uses for
                // location requests and route call throttling.
                locationUpdateInterval = Constants.REPEAT_INTERVAL_8_SEC;
                calculateRouteInterval = Constants.REPEAT_INTERVAL_10_SEC;
                currentState = Constants.RT_STATE_TRIP_SOON;
            } else if (compareETA > -1 && compareETA < 3) {
                locationUpdateInterval = Constants.REPEAT_INTERVAL_1_SEC;
                calculateRouteInterval = Constants.REPEAT_INTERVAL_10_SEC;
                currentState = Constants.RT_STATE_TRIP_IMMINENT;
            }
        }
        return currentState;
    }
}
