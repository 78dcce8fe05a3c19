/*
 * Implements the start and stop hooks of BaseLocationService with the fused location provider and
 * feeds every received fix into onLocationChanged.
 */
package com.jalberix.wiatag.core.location_awareness;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * Takes fixes from the fused location provider, about one a second at high accuracy. The tracker
 * switch asks for the location permission before the tracker starts.
 */
public class FusedLocationService extends BaseLocationService {

    private FusedLocationProviderClient client;
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            // One result can carry several batched fixes, and each goes through the filter in
            // order.
            for (Location location : result.getLocations()) onLocationChanged(location);
        }
    };

    @SuppressLint("MissingPermission")
    @Override
    protected void startLocationUpdates() {
        client = LocationServices.getFusedLocationProviderClient(this);
        // 1000 is the wanted interval in milliseconds.
        LocationRequest request = new LocationRequest.Builder(1000)
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .build();
        // Callbacks arrive on the main looper, so onLocationChanged runs on the main thread.
        client.requestLocationUpdates(request, callback, Looper.getMainLooper());
    }

    @Override
    protected void stopLocationUpdates() {
        // The base class calls this only after startLocationUpdates has run, so client is set.
        client.removeLocationUpdates(callback);
    }
}
