package com.google.android.gms.location;

/**
 * Stand-in for Play services' Priority (play-services-location): the accuracy levels of a
 * LocationRequest, with the library's values.
 */
public final class Priority {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
}
