package com.bellelin.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.models.RTTrip;
import com.bellelin.utils.WRSharedPrefs;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Receives the activity updates that the RT location services request before the first stop of a
 * driven trip. Once the driver is detected in a vehicle, the trip's passengers are told that the
 * driver has started (notification DRIVER_STARTS), once per trip: AwsLambdaManager sets
 * pref_rt_driver_start_notification on success and the RT services clear it for the next trip.
 */
public class ActivityRecognitionIntentService extends IntentService {
    private static final String TAG = "ActRecogIS";
    private static final String BUNDLE_KEY_TRIP_DESC_ID = "tripdescid";

    public ActivityRecognitionIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!ActivityRecognitionResult.hasResult(intent))
            return;

        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        if (result == null || result.getMostProbableActivity() == null)
            return;

        DetectedActivity activity = result.getMostProbableActivity();
        Log.e(TAG, "activity " + activity.getType() + " confidence " + activity.getConfidence());
        if (activity.getType() != DetectedActivity.IN_VEHICLE)
            return;

        WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(this);
        // Already sent for this trip.
        if (sharedPref.getBoolean("pref_rt_driver_start_notification"))
            return;

        RTTrip rtTrip = getActiveTrip(sharedPref);
        // RTLocationService puts the trip id in the intent; RTLocationService5 does not, so the
        // active trip kept in prefs gives it then.
        String tripDescId = intent.getStringExtra(BUNDLE_KEY_TRIP_DESC_ID);
        if (tripDescId == null && rtTrip != null)
            tripDescId = rtTrip.getTripDescId();

        // The user of the active (first) stop, as the RT services use for APPROACHES_PASSENGER.
        String userId = null;
        if (rtTrip != null && tripDescId != null && tripDescId.equals(rtTrip.getTripDescId())
                && rtTrip.getSegments() != null
                && rtTrip.getActiveSegmentIndex() < rtTrip.getSegments().size()) {
            userId = rtTrip.getSegments().get(rtTrip.getActiveSegmentIndex()).getUserId();
        }

        if (tripDescId == null || userId == null) {
            Log.e(TAG, "no active trip for the driver-start notification");
            return;
        }

        AwsLambdaManager.sendNotification(getApplicationContext(), tripDescId, userId, "DRIVER_STARTS");
    }

    /**
     * The trip of pref_active_trip_direction ("TO_WORK" / "TO_HOME"), as the RT services store it;
     * null when none is stored or it cannot be read.
     */
    private RTTrip getActiveTrip(WRSharedPrefs sharedPref) {
        String direction = sharedPref.getString("pref_active_trip_direction");
        String json;
        if (direction.equals("TO_WORK"))
            json = sharedPref.getString("pref_to_work_pickup_times");
        else if (direction.equals("TO_HOME"))
            json = sharedPref.getString("pref_to_home_pickup_times");
        else
            return null;

        if (json.equals(""))
            return null;
        try {
            return new Gson().fromJson(json, RTTrip.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
