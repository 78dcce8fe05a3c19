// Stand-in for the Maps SDK's com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps):
// holds the bitmap the stand-in map draws.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The SDK's descriptor has no getBitmap.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
