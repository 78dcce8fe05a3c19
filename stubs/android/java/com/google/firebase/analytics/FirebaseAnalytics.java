// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics):
// there is no analytics host here, so accepted events go to the log (tag "FA"). As in Firebase,
// an event whose name or parameter names break the naming rules is dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (!isValidName(name)) {
            Log.w("FA", "Invalid event name, event dropped: " + name);
            return;
        }
        if (params != null) {
            for (String key : params.keySet()) {
                if (!isValidName(key)) {
                    Log.w("FA", "Invalid parameter name, event dropped: " + name + " (" + key + ")");
                    return;
                }
            }
        }
        Log.v("FA", "Logging event: name=" + name + ", params=" + params);
    }

    /**
     * Names are 1 to 40 letters, digits and underscores, starting with a letter.
     */
    private static boolean isValidName(String name) {
        return name != null && name.matches("[A-Za-z][A-Za-z0-9_]{0,39}");
    }
}
