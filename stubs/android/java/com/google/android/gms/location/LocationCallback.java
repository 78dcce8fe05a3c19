// Stand-in for Play services' LocationCallback (play-services-location): receives the fixes that
// FusedLocationProviderClient delivers.
package com.google.android.gms.location;

/**
 * Lacks the library's onLocationAvailability.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
