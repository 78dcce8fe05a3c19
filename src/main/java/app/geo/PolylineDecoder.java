/*
 * Turns an encoded polyline string into LatLng points. It reads pairs of signed integers and adds
 * each pair to a running latitude and longitude.
 */
package app.geo;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a route given in the encoded polyline format (coordinates in 1e-5 degrees, each point
 * stored as the difference from the one before).
 */
public final class PolylineDecoder {

    /**
     * Throws StringIndexOutOfBoundsException when the string ends inside a value.
     */
    public static List<LatLng> decode(String encoded) {
        final List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        // Each pass reads one latitude and one longitude value. An empty string gives an empty
        // list.
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int b;
                // Five bits per character, low chunk first; 0x20 marks that another chunk follows.
                do {
                    // Subtracting 63 gives 6 bits. '_' gives 32, a chunk of 0 with more to come,
                    // and '@' gives 1, the last chunk, so "_@" reads as 1 << 5 = 32, which halves
                    // to 16.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit carries the sign: odd values are negative.
                value[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Values are differences. "AA" gives 1 and 1 ('A' is 65, b is 2, even, so 1), and a
            // following "@@" gives -1 each (b is 1, odd, ~0 is -1), so the points are (0.00001,
            // 0.00001) and then (0, 0).
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
