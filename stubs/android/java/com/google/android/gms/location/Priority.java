// Stand-in for Play services' Priority (play-services-location): the accuracy levels of a
// LocationRequest, with the library's values.
package com.google.android.gms.location;

public final class Priority {

    /**
     * Lacks the library's PRIORITY_LOW_POWER and PRIORITY_PASSIVE.
     */
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
}
