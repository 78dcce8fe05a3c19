/*
 * Holds a fixed set of limits made by Builder plus the last stored fix. BaseLocationService reads
 * the instance from WiaTagService.locationsFilter, and accept measures each new fix against the
 * last stored one, replacing it when the new fix passes.
 */
package com.jalberix.wiatag.core.location_awareness;

import android.location.Location;

/**
 * Decides which fixes are stored. A fix less accurate than the accuracy limit is dropped. The
 * first fix is stored; after it, a fix is stored once the minimum time has passed since the last
 * stored one, or sooner when, moving at the minimum speed or faster, the course turned by the
 * minimum course change and the fix is the minimum distance away. With still fixes skipped, a fix
 * below the minimum speed and within the minimum distance of the last stored one is dropped even
 * after the minimum time.
 */
public class LocationsFilter {

    private final long minTime;
    private final float maxAccuracy;
    private final float minDistance;
    private final float minSpeed;
    private final float minCourseChange;
    private final boolean skipStill;
    /**
     * Null until the first accepted fix, and a rejected fix never replaces it.
     */
    private Location last;

    private LocationsFilter(Builder builder) {
        minTime = builder.minTime;
        maxAccuracy = builder.maxAccuracy;
        minDistance = builder.minDistance;
        minSpeed = builder.minSpeed;
        minCourseChange = builder.minCourseChange;
        skipStill = builder.skipStill;
    }

    /**
     * True when the fix is to be stored; it then becomes the fix the next ones are measured from.
     */
    public synchronized boolean accept(Location location) {
        // A fix without an accuracy value is never dropped at this step.
        if (location.hasAccuracy() && location.getAccuracy() > maxAccuracy) return false;
        if (last != null) {
            float distance = location.distanceTo(last);
            boolean moving = location.getSpeed() >= minSpeed;
            if (skipStill && !moving && distance < minDistance) return false;
            // Worked, with minSpeed 2 and minCourseChange 30: at 10 m/s, bearings of 10 and then
            // 60 give a change of 50, so the fix counts as turned. If either fix has no bearing,
            // the fix is not turned.
            boolean turned = moving && location.hasBearing() && last.hasBearing()
                    && courseChange(last.getBearing(), location.getBearing()) >= minCourseChange;
            // Worked, with minTime 5000 and minDistance 50: a turned fix 2 s and 80 m after the
            // last stored one is kept, while the same fix only 40 m away is dropped. Any fix 6 s
            // later is kept unless the still check above dropped it.
            if (location.getTime() - last.getTime() < minTime && !(turned && distance >= minDistance)) return false;
        }
        // The method is synchronized, so reading last and replacing it here form one step for
        // concurrent callers.
        last = location;
        return true;
    }

    private static float courseChange(float from, float to) {
        // Gives the smaller angle between the two bearings. Worked: bearings of 350 and 10 differ
        // by 340, which is reported as 20.
        float change = Math.abs(to - from) % 360;
        return change > 180 ? 360 - change : change;
    }

    /**
     * Limits that are never set stay 0, and skipStill stays false. Each such limit lets every fix
     * through, except maxAccuracy, where 0 drops every fix that reports a positive accuracy.
     */
    public static class Builder {
        private long minTime;
        private float maxAccuracy;
        private float minDistance;
        private float minSpeed;
        private float minCourseChange;
        private boolean skipStill;

        /** Minimum time between stored fixes, ms. */
        public Builder setMinTime(long minTime) {
            this.minTime = minTime;
            return this;
        }

        /** Accuracy limit, m: less accurate fixes are dropped. */
        public Builder setMaxAccuracy(float maxAccuracy) {
            this.maxAccuracy = maxAccuracy;
            return this;
        }

        /** Minimum distance from the last stored fix, m. */
        public Builder setMinDistance(float minDistance) {
            this.minDistance = minDistance;
            return this;
        }

        /** Minimum speed that counts as moving, m/s. */
        public Builder setMinSpeed(float minSpeed) {
            this.minSpeed = minSpeed;
            return this;
        }

        /** Minimum course change, degrees. */
        public Builder setMinCourseChange(float minCourseChange) {
            this.minCourseChange = minCourseChange;
            return this;
        }

        /** Whether still fixes are skipped. */
        public Builder setSkipStill(boolean skipStill) {
            this.skipStill = skipStill;
            return this;
        }

        public LocationsFilter build() {
            return new LocationsFilter(this);
        }
    }
}
