/*
 * Takes a queued intent whose extras hold two latitude/longitude pairs and asks
 * AwsLambdaManager.calculateRoute for a route between them. An intent with no extras does nothing,
 * and a missing key reads as 0.0 through Bundle.getDouble.
 */
package com.bellelin.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.bellelin.aws.AwsLambdaManager;
import com.bellelin.utils.WRSharedPrefs;

public class CalculateRouteIntentService extends IntentService {
    private static final String TAG = "CRouteIS";
    public static final String BUNDLE_KEY_LAT1 = "lat1";
    public static final String BUNDLE_KEY_LNG1 = "lng1";
    public static final String BUNDLE_KEY_LAT2 = "lat2";
    public static final String BUNDLE_KEY_LNG2 = "lng2";

    public CalculateRouteIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            double lat1, lng1, lat2, lng2;
            lat1 = bundle.getDouble(BUNDLE_KEY_LAT1);
            lng1 = bundle.getDouble(BUNDLE_KEY_LNG1);
            lat2 = bundle.getDouble(BUNDLE_KEY_LAT2);
            lng2 = bundle.getDouble(BUNDLE_KEY_LNG2);
            WRSharedPrefs sharedPref = WRSharedPrefs.getInstance(this);
            // The timestamp goes under the same key RTLocationService5 compares with
            // calculateRouteInterval, so a route requested here also delays that service's next
            // route call.
            sharedPref.putLong("pref_last_calculate_route_time", System.currentTimeMillis());
            AwsLambdaManager.calculateRoute(this, lat1, lng1, lat2, lng2);
        }
    }
}
