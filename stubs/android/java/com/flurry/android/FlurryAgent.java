// Stand-in for the analytics SDK's com.flurry.android.FlurryAgent (com.flurry.android:analytics,
// which Maven Central does not serve): there is no analytics server here, so once the agent is
// built, events go to the log (tag "FlurryAgent") when its logging is on.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static String apiKey;
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    /**
     * Events logged before the agent is built are dropped.
     */
    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (apiKey != null && logEnabled) {
            Log.i("FlurryAgent", "Logged event: " + eventId + (parameters == null ? "" : " " + parameters));
        }
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.apiKey = apiKey;
        }
    }
}
