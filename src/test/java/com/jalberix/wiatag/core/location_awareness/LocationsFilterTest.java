/*
 * Checks LocationsFilter, configured in the filter field, by feeding hand-made fixes in order
 * through accept. The expectations depend on earlier calls, such as the distance from the last
 * kept fix, so the filter carries state between calls. JUnit's fresh instance per test method
 * gives every test a new filter. The fix helper places every fix on the 13E meridian, so distances
 * are plain metres north.
 */
package com.jalberix.wiatag.core.location_awareness;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationsFilterTest {
    /** As the tracker service builds it: 30 s, 500 m accuracy, 15 m, 10 km/h, 30 degrees, still fixes skipped. */
    private final LocationsFilter filter = new LocationsFilter.Builder().setMinTime(30000L).setMaxAccuracy(500.0F).setMinDistance(15.0F).setMinSpeed(2.777778F).setMinCourseChange(30.0F).setSkipStill(true).build();

    /** A fix the given metres north of 52N 13E, at the given second, speed (m/s) and course. */
    private static Location fix(double metresNorth, int second, float speed, float bearing) {
        Location location = new Location("gps");
        // 111,195 m is one degree of latitude on a sphere of 6,371 km radius, so fix(100, ...)
        // lies 100 m north of 52N.
        location.setLatitude(52 + metresNorth / 111_195.0);
        location.setLongitude(13);
        location.setTime(second * 1000L);
        location.setSpeed(speed);
        location.setBearing(bearing);
        location.setAccuracy(10);
        return location;
    }

    @Test
    public void theFirstAccurateFixIsKeptAndAnInaccurateOneNever() {
        Location inaccurate = fix(0, 0, 10, 0);
        // 501 m is just over the 500 m accuracy limit.
        inaccurate.setAccuracy(501);
        assertFalse(filter.accept(inaccurate));
        assertTrue(filter.accept(fix(0, 1, 10, 0)));
        Location later = fix(1000, 100, 10, 0);
        // Rejected on accuracy alone: 600 m exceeds 500 m, though 1000 m and 99 s from the kept
        // fix would otherwise qualify.
        later.setAccuracy(600);
        assertFalse(filter.accept(later));
    }

    @Test
    public void withinTheMinimumTimeOnlyATurnAtSpeedFarEnoughAwayIsKept() {
        assertTrue(filter.accept(fix(0, 0, 10, 350)));
        assertFalse("20 degrees across north is no turn", filter.accept(fix(100, 5, 10, 10)));
        // 350 to 30 degrees is a 40-degree turn, over the 30-degree minimum; the fix is 200 m away
        // at 10 m/s, all within 30 s.
        assertTrue(filter.accept(fix(200, 10, 10, 30)));
        // 5 m from the fix kept at 200 m, under the 15 m minimum.
        assertFalse("a turn too near the last kept fix", filter.accept(fix(205, 12, 10, 90)));
        // 2 m/s is below the 2.777778 m/s minimum speed.
        assertFalse("a turn below the minimum speed", filter.accept(fix(300, 14, 2, 90)));
        // A 60-degree turn from 30 degrees, 100 m from the last kept fix, at 10 m/s.
        assertTrue(filter.accept(fix(300, 16, 10, 90)));
    }

    @Test
    public void afterTheMinimumTimeAFixIsKeptUnlessItIsStillAndNear() {
        // Speed 0 makes these fixes still; the first one is kept regardless.
        assertTrue(filter.accept(fix(0, 0, 0, 0)));
        // 40 s on is past the 30 s minimum, but the fix is still and only 5 m away, so it is
        // skipped.
        assertFalse(filter.accept(fix(5, 40, 0, 0)));
        // 10 m from the fix kept at 0 m, under 15 m, but at 5 m/s.
        assertTrue("moving, though near", filter.accept(fix(10, 80, 5, 0)));
        // 90 m from the last kept fix at 10 m, well over 15 m.
        assertTrue("still, but far", filter.accept(fix(100, 120, 0, 0)));
    }
}
