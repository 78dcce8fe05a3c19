// Stand-in for the Maps SDK's com.google.android.gms.maps.CameraUpdate (play-services-maps): a
// camera move that GoogleMap.animateCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** New centre, or null to keep it. */
    final LatLng target;
    /** New zoom, or NaN to add zoomBy to the current one. */
    final float zoom;
    final float zoomBy;
    /** Bounds to fit with padding pixels on each side; when set, target and zoom are unused. */
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.padding = padding;
    }
}
