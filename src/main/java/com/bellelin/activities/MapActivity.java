/*
 * Shows a Google map in one of three modes chosen from intent extras: a single point, a planned
 * trip route, or a live route that also follows the driver over a PubNub channel. Both route modes
 * build a DistanceItem from the trip's stop coordinates and send it to the route-calculation
 * Lambda. The returned geometry is drawn as a polyline, with driver start and end markers and one
 * marker per trip segment, each drawn only after its profile picture has loaded or failed to. The
 * markers list is state shared by the route code, the image callbacks and the info-window
 * listener, and links each drawn map marker back to a user profile. A live message either updates
 * the toolbar with an arrival estimate, stores the current segment order in shared preferences, or
 * moves the driver marker; the map, the route response and these messages can arrive in any order.
 */
package com.bellelin.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.appsee.Appsee;
import com.bellelin.R;
import com.bellelin.aws.AWSResponse;
import com.bellelin.aws.AwsLambdaCallBack;
import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.aws.AwsS3LoadImageCallback;
import com.bellelin.aws.AwsS3Manager;
import com.bellelin.aws.CognitoSyncClientManager;
import com.bellelin.models.DistanceItem;
import com.bellelin.models.MarkerItem;
import com.bellelin.models.TripDescription;
import com.bellelin.models.TripSegmentData;
import com.bellelin.models.User;
import com.bellelin.utils.Config;
import com.bellelin.utils.Constants;
import com.bellelin.utils.PubnubHelper;
import com.bellelin.utils.WRHelper;
import com.bellelin.utils.WRSharedPrefs;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pubnub.api.Pubnub;
import com.pubnub.api.PubnubError;
import com.pubnub.api.PubnubException;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import net.hockeyapp.android.CrashManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Intent extra keys read by init; the latitude and longitude keys are read only when neither
     * route flag is set.
     */
    public static final String BUNDLE_KEY_LAT_1 = "lat1";
    public static final String BUNDLE_KEY_LNG_1 = "lng1";
    public static final String BUNDLE_KEY_IS_ROUTE = "isRoute";
    public static final String BUNDLE_KEY_CHANNEL_NAME = "channel_name";
    public static final String BUNDLE_KEY_TRIP_DESC_OBJECT = "tripdescobj";
    /**
     * When this flag is true, init takes the live branch even if isRoute is also set.
     */
    public final static String BUNDLE_KEY_IS_RT_MAP = "rtMap";
    /**
     * Null until onMapReady runs; the route response and the live location handler both check it
     * before drawing.
     */
    private GoogleMap mMap;
    /**
     * Created only for a live map viewed by someone other than the trip's driver, so the lifecycle
     * methods skip PubNub calls whenever it is null.
     */
    private Pubnub mPubnub;
    private String mChannel;
    private double lat1, lng1;
    private boolean isRTMap, isRoute, isDriver;
    private TripDescription tripDescription;
    private String txtSchedule;
    /**
     * Ids are -2 and -1 for the driver's start and end and the segment index for stops; the id
     * routes S3 image results back to the item, and the map marker id stored on it later links
     * info-window clicks to a user.
     */
    private ArrayList<MarkerItem> markers = new ArrayList<MarkerItem>();
    private ProgressBar progressBar;
    private String myUserId, driverName;
    private Resources mRes;
    /**
     * Created by the first live location message and moved by each later one.
     */
    private Marker driverMarker;

    /**
     * The ImageView tag holds a MarkerItem id as an Integer, which the cast unboxes; every item in
     * markers with that id is drawn with the loaded bitmap.
     */
    private AwsS3LoadImageCallback mCallBack = new AwsS3LoadImageCallback() {
        @Override
        public void onAwsImageLoadResponse(Bitmap bitmap, ImageView iv) {
            int id = (int) iv.getTag();

            for (MarkerItem marker : markers) {
                if (marker.getId() == id) {
                    showMarkerOnMap(marker, bitmap, null);
                }
            }
        }
    };
    /**
     * Mirrors the progress bar's visibility, and is written only by setProgressBar.
     */
    private boolean mFetchingData;
    /**
     * Negative ids keep the driver's two markers apart from segment markers, whose ids are segment
     * indices starting at 0.
     */
    private int DRIVER_PICKUP_TAG = -2;
    private int DRIVER_DROPOFF_TAG = -1;
    /**
     * Handles the live channel; every map and toolbar change it makes is posted with runOnUiThread
     * rather than done in the callback.
     */
    private com.pubnub.api.Callback mPubnubCallBack = new com.pubnub.api.Callback() {
        @Override
        public void connectCallback(String channel, Object message) {
            Log.e("PUBNUB", "SUBSCRIBE : CONNECT on channel:"
                    + channel
                    + " : "
                    + message.getClass()
                    + " : " + message.toString());
        }

        @Override
        public void disconnectCallback(String channel, Object message) {
            Log.e("PUBNUB", "SUBSCRIBE : DISCONNECT on channel:"
                    + channel
                    + " : "
                    + message.getClass()
                    + " : "
                    + message.toString());

        }

        public void reconnectCallback(String channel, Object message) {
            Log.e("PUBNUB", "SUBSCRIBE : RECONNECT on channel:"
                    + channel
                    + " : "
                    + message.getClass()
                    + " : "
                    + message.toString());
        }

        @Override
        public void successCallback(String channel, Object message) {
            Log.e("PUBNUB", "SUBSCRIBE : " + channel + " : "
                    + message.getClass() + " : " + message.toString());

            // Here we set the ETA or TTA time if message contains the eto property,
            // otherwise we update the segment and the driver position
            if (message instanceof JSONObject) {
                // Messages that are not JSON objects are only logged.
                JSONObject jMessage = (JSONObject) message;
                try {
                    WRSharedPrefs sharedPrefs = WRSharedPrefs.getInstance(getApplicationContext());

                    // Check if we have received an ETO
                    if (jMessage.getJSONObject("data").has("eto")) {
                        String title = "";
                        String subTitle = "";

                        // Let's grab the ETO send by the pubnub message (in seconds)
                        int etoffsetInSec = jMessage.getJSONObject("data").getInt("eto");

                        // get the shared prefs trip segment we stored earlier
                        int segmentOrder = sharedPrefs.getInt("pref_pass_trip_segment");

                        // see if we have a trip that has not finished (-1)
                        if (tripDescription != null && segmentOrder >= 0) {
                            // Times are compared as seconds since midnight in UTC, so segment
                            // times are read as UTC too; at 14:05 this gives (14*60+5)*60 = 50700.
                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                            int currentMinutes = calendar.get(Calendar.MINUTE);

                            // get the current hour in minutes
                            // and then in seconds
                            int currentTimeInSeconds = ((currentHour * 60) + currentMinutes) * 60;

                            // Only the iteration where i equals segmentOrder sets the titles, but
                            // each later segment's time is still split and parsed on the way.
                            for (int i = segmentOrder; i < tripDescription.getSegments().size(); i++) {

                                // The segment time must contain a colon with integer hour and
                                // minute parts; a missing part or a non-number throws an exception
                                // that is not a JSONException.
                                String[] time = tripDescription.getSegments().get(i).getTime().split(":");

                                int hour = Integer.parseInt(time[0]);
                                int minute = Integer.parseInt(time[1]);

                                //get the time in seconds from the segments pickup time
                                int scheduledTimeToPickupInSeconds = ((hour * 60) + minute) * 60;

                                //if current trip segment to show
                                if (segmentOrder == i) {
                                    // Example: segment time 14:10 is 51000 s, eto is 120 and now
                                    // is 50700, so the estimate is 51000 + 120 - 50700 = 420 s.
                                    int estimatedTimeToPickup = (scheduledTimeToPickupInSeconds + etoffsetInSec) - currentTimeInSeconds;

                                    // determine if it is a drivermap or a passengermap
                                    // and the textviews will be set accordingly
                                    if (isDriver) {

                                        // The last segment is the driver's own drop-off, so it
                                        // gets its own title.
                                        if (segmentOrder == (tripDescription.getSegments().size() - 1)) {
                                            title = mRes.getString(R.string.toolbar_title_your_drop_off);
                                            subTitle = mRes.getString(
                                                    R.string.toolbar_subtitle_at_time, time[0], time[1]);
                                        } else {
                                            boolean isPickup = false;

                                            if (tripDescription.getSegments().get(i)
                                                    .getType().equals("PICKUP")) {
                                                isPickup = true;
                                            }

                                            String username = "";

                                            // The username stays empty when there is no user map
                                            // or no entry for this segment's user.
                                            if (WRHelper.DRIVERS_HASHMAP != null &&
                                                    WRHelper.DRIVERS_HASHMAP.get(tripDescription.getSegments().get(i).getUserId())
                                                    != null) {
                                                username = WRHelper.DRIVERS_HASHMAP.get(tripDescription.getSegments().get(i).getUserId()).getUsername();
                                            }

                                            if (isPickup) {
                                                title = mRes.getString(
                                                        R.string.toolbar_title_pickup_username,
                                                        username
                                                );
                                            } else {
                                                title = mRes.getString(
                                                        R.string.toolbar_title_dropoff_username,
                                                        username
                                                );
                                            }

                                            subTitle = mRes.getString(
                                                    R.string.toolbar_subtitle_at_time,
                                                    time[0],
                                                    time[1]
                                            );
                                        }
                                    } else {
                                        // Not a driver and let's show the TTA in minutes
                                        int finalEstimatedTimeToPickup = estimatedTimeToPickup / 60;

                                        if (finalEstimatedTimeToPickup == 0) {
                                            title = mRes.getString(R.string.toolbar_title_less_than_minute);

                                        } else {
                                            // The count picks the plural form and also fills the
                                            // number in the text.
                                            title = mRes.getQuantityString(
                                                    R.plurals.toolbar_title_time,
                                                    finalEstimatedTimeToPickup,
                                                    finalEstimatedTimeToPickup);
                                        }

                                        subTitle = mRes.getString(R.string.toolbar_subtitle_until_driver_arrives, driverName);
                                    }
                                }
                            }

                            // Copied into final locals so the Runnable below can read them.
                            final String finalSubTitle = subTitle;
                            final String finalTitle = title;

                            // Runs even when no segment matched, for example when the stored order
                            // is past the last segment; the toolbar then gets two empty strings.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    setupToolbarTitle(finalTitle, finalSubTitle);
                                }
                            });
                        }
                    } else {
                        // A -1 order stores the finished state and shows the finished title, while
                        // a new order is stored and shows the stopping title; repeating the stored
                        // order changes nothing.
                        if (jMessage.getJSONObject("data").has("s")) {
                            int segmentOrder = jMessage.getJSONObject("data").getInt("s");
                            if (segmentOrder == -1) {
                                sharedPrefs.putInt("pref_pass_trip_segment", segmentOrder);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        setupToolbarTitle(mRes.getString(R.string.toolbar_title_trip_finished), null);
                                    }
                                });
                            } else if (segmentOrder != sharedPrefs.getInt("pref_pass_trip_segment")) {
                                sharedPrefs.putInt("pref_pass_trip_segment", segmentOrder);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        setupToolbarTitle(mRes.getString(R.string.toolbar_title_stopping), null);
                                    }
                                });
                            }
                        }
                        // Location updates that arrive before the map is ready are dropped rather
                        // than kept; missing lat or lng throws JSONException and skips the marker
                        // update.
                        if (mMap != null) {
                            JSONObject location = jMessage.getJSONObject("data");
                            final double driverLat = location.getDouble("lat");
                            final double driverLng = location.getDouble("lng");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LatLng latlng = new LatLng(driverLat, driverLng);
                                    if (driverMarker == null) {
                                        // Hue 60 of the default marker sets the driver apart from
                                        // the picture markers.
                                        driverMarker = mMap.addMarker(
                                                new MarkerOptions().position(
                                                        latlng).icon(BitmapDescriptorFactory.defaultMarker(60.0f))
                                        );
                                    } else {
                                        driverMarker.setPosition(new LatLng(driverLat, driverLng));
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        @Override
        public void errorCallback(String channel, PubnubError error) {
            Log.e("PUBNUB", "SUBSCRIBE : ERROR on channel " + channel
                    + " : " + error.toString());
        }
    };

    /**
     * Needs mMap to be set; its callers run only after the route response has found the map ready.
     * The stored map marker id is what the info-window listener matches.
     */
    private void showMarkerOnMap(MarkerItem marker, Bitmap bitmap, String url) {

        Marker m = mMap.addMarker(new MarkerOptions()
                .position(marker.getPosition())
                .icon(BitmapDescriptorFactory.fromBitmap(getMarkerBitmapFromView(marker.getType(), bitmap, url)))
                .title(marker.getTitle())
                .snippet(marker.getSnippet()));

        marker.setMarkerId(m.getId());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        // Screen recording starts only in the production environment.
        if (Config.environment == Config.ENV.PROD) {
            Appsee.start("YOUR_APPSEE_API_KEY");
        }

        //CHECK FIRST LOCATION PERMISSIONS
        if (!isLocationPermissionGranted()) {
            // Without location permission, init is handed to the permission dialog as its click
            // action and is also called from onRequestPermissionsResult.
            askPermissions(
                    Constants.PERMISSIONS_REQUEST_LOCATION,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            init();
                        }
                    }
            );
        } else {
            init();
        }
    }

    /**
     * Reads the mode from the extras, sets up the toolbar, requests the map, starts the route
     * request and subscribes to the live channel, in that order. mRes must be set first because
     * the callbacks read strings from it.
     */
    private void init() {
        mRes = getResources();

        txtSchedule = mRes.getString(R.string.txt_schedule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        View coordinateLayout = findViewById(R.id.coordinateLayout);

        // The sync client is initialised before the identity id is read, and that id later decides
        // whether this user is the driver.
        CognitoSyncClientManager.init(this);
        myUserId = WRHelper.getIdentityId(this);

        Bundle extras = getIntent().getExtras();
        // With no extras every flag stays false, lat1 and lng1 stay 0 and no toolbar is set up, so
        // onMapReady marks 0,0.
        if (extras != null) {
            isRTMap = extras.getBoolean(BUNDLE_KEY_IS_RT_MAP, false);
            isRoute = extras.getBoolean(BUNDLE_KEY_IS_ROUTE, false);
            // Now check to see if we are in a rt mappage
            if (isRTMap) {
                mChannel = extras.getString(BUNDLE_KEY_CHANNEL_NAME);
                tripDescription = (TripDescription) extras.getSerializable(BUNDLE_KEY_TRIP_DESC_OBJECT);

                // driverName stays null when there is no user map, and the title then falls back
                // to the plain route text.
                if (WRHelper.DRIVERS_HASHMAP != null) {
                    driverName = (WRHelper.DRIVERS_HASHMAP.get(tripDescription.getDriverId())).getDisplayName();
                }

                String title = mRes.getString(R.string.toolbar_title_route);
                if (driverName != null) {
                    title = mRes.getString(R.string.toolbar_title_route_with, driverName);
                }

                setupToolbar(title, toolbar, coordinateLayout);

            } else if (isRoute) {
                tripDescription = (TripDescription) extras.getSerializable(BUNDLE_KEY_TRIP_DESC_OBJECT);

                if (WRHelper.DRIVERS_HASHMAP != null) {
                    driverName = (WRHelper.DRIVERS_HASHMAP.get(tripDescription.getDriverId())).getDisplayName();
                }

                String title = mRes.getString(R.string.toolbar_title_route);
                if (driverName != null) {
                    title = mRes.getString(R.string.toolbar_title_route_with, driverName);
                }

                setupToolbar(title, toolbar, coordinateLayout);

            } else {
                // Missing coordinates default to 0.0.
                lat1 = extras.getDouble(BUNDLE_KEY_LAT_1, 0.0f);
                lng1 = extras.getDouble(BUNDLE_KEY_LNG_1, 0.0f);

                setupToolbar("Map", toolbar, coordinateLayout);
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // The progress bar shown here is hidden on every path of the route response.
        if (isRoute || isRTMap) {
            setProgressBar(true);

            DistanceItem item = new DistanceItem();
            ArrayList<TripSegmentData> segments = tripDescription.getSegments();

            // isDriver is only decided here, so it stays false outside the route modes; it chooses
            // the stop list below and whether the live channel is joined.
            if (tripDescription.getDriverId().equals(myUserId)) {
                isDriver = true;
            }

            if (segments != null) {
                // The driver's route runs from the trip start through every segment.
                if (isDriver) {
                    item.addLocation(tripDescription.getStartLatitude(),
                            tripDescription.getStartLongitude());
                    for (int i = 0; i < segments.size(); i++) {
                        item.addLocation(segments.get(i).getLatitude(),
                                segments.get(i).getLongitude());
                    }
                } else {

                    // start flips on each of this user's own segments, so only the stops between
                    // their pickup and drop-off are added. Example: other A, own pickup, other B,
                    // own drop-off, other C adds own pickup, B and own drop-off. The loop stops
                    // before the last segment.
                    boolean start = false;

                    for (int i = 0; i < segments.size() - 1; i++) {
                        if (myUserId.equals(segments.get(i).getUserId())) {
                            item.addLocation(segments.get(i).getLatitude(),
                                    segments.get(i).getLongitude());
                            if (!start) {
                                start = true;
                            } else {
                                start = false;
                            }
                        } else if (start) {
                            item.addLocation(segments.get(i).getLatitude(),
                                    segments.get(i).getLongitude());
                        }
                    }
                }
            }

            HashMap<String, Object> data = new HashMap<>();
            data.put("operation", "G");
            data.put("payload", item);
            // Sent as operation "G" with the DistanceItem as payload; the response may arrive
            // before or after the map is ready.
            AwsLambdaManager.AwsCallAsync(this, AwsLambdaManager.CALCULATE_ROUTE, data, new AwsLambdaCallBack() {
                @Override
                public void onAwsLambdaResponse(final AWSResponse response) {
                    // A route that arrives before the map is ready waits for it.
                    if (mMap == null) {
                        // Keeps a reference to this callback so the deferred map-ready call can
                        // run the same handler again with the same response.
                        final AwsLambdaCallBack routeCallBack = this;
                        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                                .getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap googleMap) {
                                        routeCallBack.onAwsLambdaResponse(response);
                                    }
                                });
                        return;
                    }
                    if (response.isSuccess()) {
                        JSONArray jArr;
                        try {
                            // The response is expected to hold route_geometry, an array of
                            // [latitude, longitude] pairs.
                            JSONObject jObj = new JSONObject(response.getResponse());
                            jArr = jObj.getJSONArray("route_geometry");

                            ArrayList<LatLng> points;
                            PolylineOptions lineOptions;

                            points = new ArrayList<>();
                            lineOptions = new PolylineOptions()
                                    .width(13)
                                    .color(ContextCompat.getColor(getApplicationContext(), R.color.map_route))
                                    .geodesic(true)
                                    .visible(true)
                                    .zIndex(30);

                            // Index 0 of each pair is latitude and index 1 is longitude; a shorter
                            // pair throws JSONException and ends the drawing.
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONArray point = jArr.getJSONArray(i);
                                LatLng position = new LatLng(point.getDouble(0), point.getDouble(1));
                                points.add(position);
                            }

                            lineOptions.addAll(points);
                            mMap.addPolyline(lineOptions);

                            ArrayList<TripSegmentData> tripSegments = tripDescription.getSegments();
                            String driverUserId = tripDescription.getDriverId();

                            // The first and last points of the drawn route become the driver's
                            // start and end markers. Both lead to the driver's profile. An empty
                            // route places no markers.
                            if ((isRTMap || isRoute) && !points.isEmpty()) {
                                // add the start point to the map points
                                markers.add(new MarkerItem(
                                        DRIVER_PICKUP_TAG,
                                        points.get(0),
                                        driverName,
                                        mRes.getString(R.string.txt_driver_starts),
                                        driverUserId,
                                        "PICKUP"));

                                // The tag holds the item id so an asynchronous S3 result can find
                                // this marker again.
                                ImageView iv = new ImageView(getApplicationContext());
                                iv.setTag(DRIVER_PICKUP_TAG);
                                loadAndShowMarker(driverUserId, iv);

                                // now add set the end point to the map points
                                markers.add(new MarkerItem(DRIVER_DROPOFF_TAG,
                                        points.get(points.size() - 1),
                                        driverName,
                                        mRes.getString(R.string.txt_drive_ends),
                                        driverUserId,
                                        "DROPOFF"));

                                iv = new ImageView(getApplicationContext());
                                iv.setTag(DRIVER_DROPOFF_TAG);
                                loadAndShowMarker(driverUserId, iv);

                                // Add the markers for the segments (pick-ups and drop-offs)
                                for (int i = 0; i < tripSegments.size() - 1; i++) {

                                    if (tripSegments.get(i).getType().equals("PICKUP")) {
                                        markers.add(
                                                new MarkerItem(
                                                        i,
                                                        new LatLng(tripSegments.get(i).getLatitude(),
                                                                tripSegments.get(i).getLongitude()),
                                                        getUsernameWithDirection(
                                                                getDisplayName(segments.get(i).getUserId()),
                                                                "PICKUP"),
                                                        getMarkerSnippet(segments.get(i).getTime()),
                                                        segments.get(i).getUserId(),
                                                        "PICKUP"));

                                        // loadAndShowMarker is called right after each add because
                                        // its non-S3 paths take the last item in markers.
                                        iv = new ImageView(getApplicationContext());
                                        iv.setTag(i);
                                        loadAndShowMarker(segments.get(i).getUserId(), iv);
                                    } else {
                                        markers.add(new MarkerItem(
                                                i,
                                                new LatLng(tripSegments.get(i).getLatitude(),
                                                        tripSegments.get(i).getLongitude()),
                                                getUsernameWithDirection(
                                                        getDisplayName(segments.get(i).getUserId()),
                                                        "DROPOFF"),
                                                getMarkerSnippet(segments.get(i).getTime()),
                                                segments.get(i).getUserId(),
                                                "DROPOFF"));

                                        iv = new ImageView(getApplicationContext());
                                        iv.setTag(i);
                                        loadAndShowMarker(segments.get(i).getUserId(), iv);
                                    }
                                }
                            }

                            // The camera centres on the route start at zoom 14, or on 0,0 when the
                            // route is empty.
                            LatLng cameraDefaultPosition = new LatLng(0, 0);
                            if (points.size() > 0 && points.get(0) != null) {
                                cameraDefaultPosition = points.get(0);
                            }

                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                                    new CameraPosition.Builder()
                                            .target(cameraDefaultPosition)
                                            .zoom(14)
                                            .build()
                            );
                            mMap.animateCamera(cameraUpdate);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        setProgressBar(false);
                    } else {
                        setProgressBar(false);
                    }
                }
            });
        }

        // Only a non-driver viewing a live map follows the driver, so isDriver must already be set
        // above.
        if (isRTMap && !isDriver) {
            mPubnub = PubnubHelper.init();

            try {
                mPubnub.subscribe(mChannel, mPubnubCallBack);
            } catch (PubnubException e1) {
                // A failed subscription is only logged; the map still works without live updates.
                Log.d("PUBNUB", e1.toString());
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the crash reporter on each resume.
        checkForCrashes();
        // Joins the channel again after onPause left it; mChannel can be null if the extras had no
        // channel name.
        if (mPubnub != null && mChannel != null)
            mPubnub.disconnectAndResubscribe();
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaves the channel while the screen is hidden, so no messages are handled in the
        // background.
        if (mPubnub != null && mChannel != null) {
            mPubnub.unsubscribe(mChannel);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getFragmentContainerId() {
        return 0;
    }

    /**
     * Runs once the map is ready; it stores the map, wires info-window clicks, places the point
     * marker and turns on the location layer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The listener is attached before any route marker can be drawn, since route drawing waits
        // for mMap.
        mMap.setOnInfoWindowClickListener(mInfoClickListener);

        // This branch also runs in live mode, where isRoute is false and lat1, lng1 keep their 0.0
        // default; the route response later moves the camera to the route start.
        if (!isRoute) {
            LatLng loc = new LatLng(lat1, lng1);
            mMap.addMarker(new MarkerOptions().position(loc));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 15));
        }


        // only if there permission granted we can try getting the location
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {


            mMap.setMyLocationEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's home button closes the screen.
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Shows or hides the spinner and records the state in mFetchingData.
     */
    private void setProgressBar(boolean enable) {
        if (enable) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        mFetchingData = enable;
    }

    /**
     * Builds a marker icon from the custom_marker layout: a direction icon (drop-off unless type
     * is exactly "PICKUP") and a profile picture taken from the bitmap, or from the URL through
     * Picasso, drawn into a new bitmap.
     */
    private Bitmap getMarkerBitmapFromView(String type, Bitmap bitmap, String url) {
        int directionResId = R.drawable.icon_dropoff;

        if (type.equals("PICKUP")) {
            directionResId = R.drawable.icon_pickup;
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customMarkerView = inflater.inflate(R.layout.custom_marker, null);

        ImageView ivDirection = (ImageView) customMarkerView.findViewById(R.id.ivDirection);
        ivDirection.setImageResource(directionResId);

        ImageView ivPicture = (ImageView) customMarkerView.findViewById(R.id.profile_image);

        if (bitmap != null) {
            ivPicture.setImageBitmap(bitmap);
        } else if (url != null) {
            Picasso.with(this)
                    .load(url)
                    .placeholder(R.drawable.male_avatar)
                    .into(ivPicture);
        }

        // An UNSPECIFIED spec lets the view take its own wanted size; measure and layout must both
        // run before draw, or the view has no size.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0,
                customMarkerView.getMeasuredWidth(),
                customMarkerView.getMeasuredHeight());

        customMarkerView.buildDrawingCache();
        // The bitmap uses the measured size, so its dimensions follow the layout's content.
        Bitmap returnedBitmap = Bitmap.createBitmap(
                customMarkerView.getMeasuredWidth(),
                customMarkerView.getMeasuredHeight(),
                Bitmap.Config.ARGB_4444);

        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The background is drawn first, then the view on top of it.
        Drawable drawable = customMarkerView.getBackground();

        if (drawable != null) {
            drawable.draw(canvas);
        }

        customMarkerView.draw(canvas);

        return returnedBitmap;
    }

    /**
     * Example: "14:30:00" gives the schedule text followed by "14:30"; a null time gives the
     * schedule text followed by "null". A time with no colon throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getMarkerSnippet(String time) {
        String snippet;
        if (time != null) {
            String[] splitTime = time.split(":");
            snippet = txtSchedule + splitTime[0] + ":" + splitTime[1];
        } else {
            snippet = txtSchedule + time;
        }
        return snippet;
    }


    /**
     * Falls back to "-" when there is no user map or no entry for the id.
     */
    private String getDisplayName(String userId){
       return WRHelper.DRIVERS_HASHMAP != null && WRHelper.DRIVERS_HASHMAP.get(userId) != null ?
               WRHelper.DRIVERS_HASHMAP.get(userId).getDisplayName() : "-";
    }


    /**
     * The comparison ignores case, so "pickup" or "PICKUP" both give the pickup text, and any
     * other direction gives the drop-off text.
     */
    private String getUsernameWithDirection(String userName, String direction){

       return direction.toLowerCase().equalsIgnoreCase("PICKUP") ?
               mRes.getString(R.string.txt_marker_username_pickup, userName)
               : mRes.getString(R.string.txt_marker_username_dropoff, userName);

    }


    /**
     * Only images found by name take the async S3 path, where mCallBack matches the bitmap to its
     * marker by the ImageView tag. Every other branch takes markers.get(size - 1) at once (an
     * image URL draws it when the picture has loaded), so call this right after adding the
     * matching MarkerItem to markers and before adding any other item.
     */
    private void loadAndShowMarker(String userId, final ImageView iv) {
        if (WRHelper.DRIVERS_HASHMAP != null) {
            User user = WRHelper.DRIVERS_HASHMAP.get(userId);
            if (user != null) {
                // A stored image name takes precedence over an image URL.
                if (user.getImageName() != null) {
                    AwsS3Manager.loadImageFromAwsS3(
                            getApplicationContext(),
                            user.getImageName(), iv, mCallBack
                    );
                } else {
                    if (user.getImageUrl() != null) {
                        // The marker is drawn once the picture has loaded, or failed to.
                        final MarkerItem marker = markers.get(markers.size() - 1);
                        final String url = user.getImageUrl();
                        Picasso.with(this).load(url).into(iv, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                showMarkerOnMap(marker, ((BitmapDrawable) iv.getDrawable()).getBitmap(), null);
                            }

                            @Override
                            public void onError() {
                                // On error the URL is passed on, so getMarkerBitmapFromView tries
                                // the load again with the avatar placeholder.
                                showMarkerOnMap(marker, null, url);
                            }
                        });
                    } else {
                        // no image name or url available, show the marker without a picture
                        showMarkerOnMap(markers.get(markers.size() - 1), null, null);
                    }
                }
            } else {
                // A user with no entry in the map is drawn without a picture.
                showMarkerOnMap(markers.get(markers.size() - 1), null, null);
            }
        } else {
            showMarkerOnMap(markers.get(markers.size() - 1), null, null);
        }
    }

    /**
     * Matches the clicked map marker to a MarkerItem by its stored map id and opens
     * ProfileActivity for the first match; both driver markers carry the driver's id, so both open
     * the driver's profile.
     */
    GoogleMap.OnInfoWindowClickListener mInfoClickListener = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            String id = marker.getId();
            // Markers with no matching item, such as the driver or point marker, do nothing when
            // clicked.
            if (id != null) {
                for (MarkerItem markerItem : markers) {
                    if (markerItem.getMarkerId() != null && markerItem.getMarkerId().equals(marker.getId())) {
                        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        Bundle extras = new Bundle();
                        extras.putBoolean("bundlekey_is_driver_match_profile", false);
                        // The profile gets whatever the user map holds for this id, which is null
                        // when there is no entry.
                        extras.putSerializable(ProfileActivity.BUNDLEKEY_USER, (WRHelper
                                .DRIVERS_HASHMAP.get(markerItem.getUserId())));
                        intent.putExtras(extras);
                        startActivity(intent);
                        break;
                    }
                }
            }
        }
    };


    /**
     * Handles the location permission result by running init.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean allowed = true;

        switch (requestCode) {
            case Constants.PERMISSIONS_REQUEST_LOCATION:
                // init runs whenever the result array is non-empty, whether access was granted or
                // denied; an empty array, which Android delivers when the request is interrupted,
                // leaves init unrun.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            allowed = false;
                        }
                    }
                    init();
                }
                break;
        }
    }
}
