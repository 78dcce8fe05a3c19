// Stand-in for the Maps SDK's com.google.android.gms.maps.MapsInitializer (play-services-maps): the
// stand-in's factories need no set-up, so initialising always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
