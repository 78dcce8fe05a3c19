// Stand-in for the Maps SDK's com.google.android.gms.maps.model.VisibleRegion (play-services-maps).
package com.google.android.gms.maps.model;

/**
 * Lacks the SDK's four corner points.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
