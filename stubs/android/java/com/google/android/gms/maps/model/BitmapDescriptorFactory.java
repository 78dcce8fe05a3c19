// Stand-in for the Maps SDK's com.google.android.gms.maps.model.BitmapDescriptorFactory
// (play-services-maps).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    /**
     * Needs no prior map initialisation, unlike the SDK's.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
