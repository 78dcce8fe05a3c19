// Stand-in for Play services' ActivityRecognition (play-services-location), the entry point to the
// activity recognition client. See ActivityRecognitionClient.
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognition {

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
