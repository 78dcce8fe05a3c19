/*
 * Registers for one-second high-accuracy fixes and posts a timeout at the same moment. Whichever
 * comes first, the first result or the timeout, goes through finish, which unregisters, cancels
 * the other and reports once. The listener field doubles as the running flag.
 */
package com.jalberix.wiatag.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * Gets one current position: the first fix of the fused location provider, or null when none
 * arrives within 10 seconds. The listener is called once, on the main thread. The caller checks
 * the location permission first.
 */
public class CurrentLocationDetector {

    private static final long TIMEOUT_MILLIS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FusedLocationProviderClient client;
    private LocationDetectorListener listener;
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // getLastLocation is the newest fix in the result.
            finish(result.getLastLocation());
        }
    };
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(null);
        }
    };

    @SuppressLint("MissingPermission")
    public void startDetection(Context context, LocationDetectorListener listener) {
        this.listener = listener;
        client = LocationServices.getFusedLocationProviderClient(context);
        LocationRequest request = new LocationRequest.Builder(1000)
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .build();
        client.requestLocationUpdates(request, callback, Looper.getMainLooper());
        // The timeout is posted to the main looper, the same thread as the location callbacks, so
        // the two never run at once.
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
    }

    private void finish(Location location) {
        // A second call, such as a late fix after the timeout, finds listener null and does
        // nothing.
        if (listener == null) return;
        client.removeLocationUpdates(callback);
        handler.removeCallbacks(timeout);
        LocationDetectorListener detected = listener;
        // Cleared before the call, so a listener that starts a new detection from inside the
        // callback keeps its new listener.
        listener = null;
        detected.onLocationDetected(location);
    }

    public interface LocationDetectorListener {
        void onLocationDetected(Location location);
    }
}
