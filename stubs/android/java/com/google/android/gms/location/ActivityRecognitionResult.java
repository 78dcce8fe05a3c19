// Stand-in for Play services' ActivityRecognitionResult (play-services-location): the result that
// the host puts into the PendingIntent given to ActivityRecognitionClient. Here a result travels as
// the int extra "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", the type of the most
// probable DetectedActivity.
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {

    private static final String EXTRA_ACTIVITY_RESULT = "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT";

    private final DetectedActivity mostProbableActivity;

    private ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITY_RESULT);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        // Holds only this one activity, without the library's confidences or list of probable
        // activities.
        return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_ACTIVITY_RESULT, DetectedActivity.UNKNOWN)));
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
