// Stand-in for the Maps SDK's com.google.android.gms.maps.Projection (play-services-maps): plain
// Web-Mercator with 256 dp tiles, the camera target at the centre of the padded map area, no
// rotation or tilt.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    /** World width in pixels at the camera's zoom. */
    final double scale;
    /** Screen point of the camera target. */
    final double centerX;
    final double centerY;
    private final GoogleMap map;

    /**
     * Scale and centre are fixed here, while the camera target is read from the map on each call;
     * the SDK's projection is a snapshot of the whole camera at the time it was got.
     */
    Projection(GoogleMap map) {
        this.map = map;
        scale = 256 * map.density * Math.pow(2, map.zoom);
        centerX = map.padLeft + (map.view.getWidth() - map.padLeft - map.padRight) / 2.0;
        centerY = map.padTop + (map.view.getHeight() - map.padTop - map.padBottom) / 2.0;
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top edge (about 85.05 N). */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    double screenX(LatLng point) {
        return centerX + (worldX(point.longitude) - worldX(map.target.longitude)) * scale;
    }

    double screenY(LatLng point) {
        return centerY + (worldY(point.latitude) - worldY(map.target.latitude)) * scale;
    }

    LatLng fromScreen(double x, double y) {
        return fromWorld(worldX(map.target.longitude) + (x - centerX) / scale,
                worldY(map.target.latitude) + (y - centerY) / scale);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(screenX(location)), (int) Math.round(screenY(location)));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    /** The padded map area, as bounds. */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(
                fromScreen(map.padLeft, map.view.getHeight() - map.padBottom),
                fromScreen(map.view.getWidth() - map.padRight, map.padTop)));
    }
}
