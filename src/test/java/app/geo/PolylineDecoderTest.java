/*
 * Tests PolylineDecoder.decode on a three-point string against known coordinates, on empty input,
 * and on input cut off inside a value.
 */
package app.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.List;

public class PolylineDecoderTest {

    /**
     * Five-bit chunks low first with 0x20 for "more", the lowest bit for the sign, each point the
     * sum of the differences before it, in 1e-5 degrees.
     */
    @Test
    public void decodesSignedMultiChunkDifferencesIntoPoints() {
        List<LatLng> points = PolylineDecoder.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        assertEquals(3, points.size());
        double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
        for (int i = 0; i < 3; i++) {
            // A 1e-9 tolerance is far below the 1e-5 degree step, so a point off by even one step
            // fails.
            assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
            assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
        }
        // Empty input gives an empty list rather than an error.
        assertTrue(PolylineDecoder.decode("").isEmpty());
    }

    /** The map catches this exception and draws no line for the route. */
    @Test(expected = StringIndexOutOfBoundsException.class)
    public void aStringEndingInsideAValueThrows() {
        PolylineDecoder.decode("_p~iF~ps|U_");
    }
}
