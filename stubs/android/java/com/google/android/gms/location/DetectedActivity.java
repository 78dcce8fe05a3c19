// Stand-in for Play services' DetectedActivity (play-services-location): one recognised activity,
// with the library's type values.
package com.google.android.gms.location;

public class DetectedActivity {

    public static final int STILL = 3;
    public static final int UNKNOWN = 4;
    public static final int TILTING = 5;

    private final int type;

    /**
     * The library's constructor also takes a confidence.
     */
    public DetectedActivity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
