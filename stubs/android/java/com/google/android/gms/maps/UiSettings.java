// Stand-in for the Maps SDK's com.google.android.gms.maps.UiSettings (play-services-maps). The
// settings are kept; the stand-in map draws no zoom controls or compass and never rotates.
package com.google.android.gms.maps;

/**
 * Lacks the SDK's getters such as isCompassEnabled; flags cannot be read.
 */
public final class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean compassEnabled = true;
    private boolean rotateGesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
