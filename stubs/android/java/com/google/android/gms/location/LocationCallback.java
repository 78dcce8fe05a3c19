package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationCallback (play-services-location): receives the fixes that
 * FusedLocationProviderClient delivers.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
