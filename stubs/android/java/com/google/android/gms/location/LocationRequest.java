// Stand-in for Play services' LocationRequest (play-services-location): how often and how
// accurately FusedLocationProviderClient is to deliver fixes.
package com.google.android.gms.location;

public class LocationRequest {

    private final long intervalMillis;
    private final int priority;

    private LocationRequest(Builder builder) {
        intervalMillis = builder.intervalMillis;
        priority = builder.priority;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public int getPriority() {
        return priority;
    }

    public static final class Builder {
        private long intervalMillis;
        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;

        public Builder(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        /**
         * Nothing is checked in this builder; the library's rejects a negative interval and an
         * unknown priority with IllegalArgumentException.
         */
        public Builder setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
