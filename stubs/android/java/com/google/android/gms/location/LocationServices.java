// Stand-in for Play services' LocationServices (play-services-location), the entry point to the
// fused location provider. See FusedLocationProviderClient.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
