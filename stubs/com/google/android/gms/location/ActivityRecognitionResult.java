/* Stand-in for Google Play services' ActivityRecognitionResult. */
package com.google.android.gms.location;

import android.content.Intent;

/**
 * The most probable activity, carried in an Intent's extras EXTRA_TYPE and EXTRA_CONFIDENCE (so
 * the host can build such an Intent).
 */
public class ActivityRecognitionResult {

    public static final String EXTRA_TYPE = "standin.activity_recognition.type";
    public static final String EXTRA_CONFIDENCE = "standin.activity_recognition.confidence";

    private final DetectedActivity mostProbableActivity;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPE);
    }

    /**
     * The result in the intent, or null when it carries none.
     */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN),
                intent.getIntExtra(EXTRA_CONFIDENCE, 0)));
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
