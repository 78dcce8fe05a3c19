// Stand-in for Play services' ActivityRecognitionClient (play-services-location). Activity
// detection is done by the Play services host, which is not here: requests are accepted and no
// result is delivered.
package com.google.android.gms.location;

import android.app.PendingIntent;

public class ActivityRecognitionClient {

    ActivityRecognitionClient() {
    }

    /**
     * Returns void here; the library's returns Task<Void>.
     */
    public void requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
    }

    public void removeActivityUpdates(PendingIntent callbackIntent) {
    }
}
