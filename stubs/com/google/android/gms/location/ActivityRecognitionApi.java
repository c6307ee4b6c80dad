/* Stand-in for Google Play services' ActivityRecognitionApi. */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the PendingIntent each client asked updates for. Nothing detects activities on its own:
 * the host sends that PendingIntent (or starts the service) with an Intent carrying an
 * ActivityRecognitionResult's extras.
 */
public class ActivityRecognitionApi {

    private final Map<GoogleApiClient, PendingIntent> requests = new LinkedHashMap<>();

    ActivityRecognitionApi() {
    }

    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
                                                        PendingIntent callbackIntent) {
        synchronized (requests) {
            requests.remove(client);
            requests.put(client, callbackIntent);
        }
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        synchronized (requests) {
            requests.remove(client);
        }
        return new PendingResult<>(new Status(Status.SUCCESS, null));
    }

    /**
     * For the host: the PendingIntent of the latest request still in force (of any client), or
     * null.
     */
    public PendingIntent getRequestedIntent() {
        synchronized (requests) {
            PendingIntent latest = null;
            for (PendingIntent intent : requests.values()) {
                latest = intent;
            }
            return latest;
        }
    }
}
