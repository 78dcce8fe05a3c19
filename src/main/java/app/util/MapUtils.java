/*
 * Builds marker bitmaps and switches the order map's base layer. Marker images are drawn from a
 * drawable or scaled from a unit icon using the system display density, then wrapped by
 * createMarker. updateMapTiles keeps the current tile overlay in a static field, so layers from
 * different calls never stack. It reads the fallback layer and the renderer address from
 * AppSettings.
 */
package app.util;

import a6.AppSettings;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import app.cache.DiskCache;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.jalberix.ordermanagement.OrderApp;

/**
 * Marker images and the map layer for the order map.
 */
public final class MapUtils {

    /** Map layer 12: OpenStreetMap tiles. */
    private static final int LAYER_OSM = 12;
    /**
     * The OpenStreetMap tile address, with the usual zoom, x and y placeholders.
     */
    private static final String OSM_TILES = "https://tile.openstreetmap.org/{z}/{x}/{y}.png";
    /** Marker art is drawn for 106 x 134 dp; the round head fills the top 106 dp. */
    private static final float MARKER_WIDTH_DP = 106f;
    /**
     * Also the fallback size for drawables that report no intrinsic size.
     */
    private static final float MARKER_HEIGHT_DP = 134f;
    /** Side of the unit icon's box in dp. */
    private static final float UNIT_ICON_DP = 40f;

    /** The tile layer last added by updateMapTiles, replaced on the next call. */
    private static TileOverlay tileOverlay;

    /**
     * A marker centred on the position, so a rotated icon turns about its middle.
     */
    public static MarkerOptions createMarker(LatLng position, Bitmap icon) {
        // The 0.5 anchor puts the bitmap's centre on the position instead of its bottom middle.
        return new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .anchor(0.5f, 0.5f);
    }

    /**
     * Scales the unit icon to fit a 40 dp box, keeping its proportions; null stays null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Uses the system density, not one overridden for the app. At density 2 the box is 80 px:
        // a 200 x 100 icon scales by 0.4 to 80 x 40, and a 20 x 20 icon is enlarged to 80 x 80.
        final float box = UNIT_ICON_DP * Resources.getSystem().getDisplayMetrics().density;
        final float scale = box / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Math.max keeps each side at least 1 px, since createScaledBitmap rejects zero.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * The drawable at its size divided by scale (1.9 selected, 2.9 otherwise), with the text
     * centred in its round head in the given colour.
     */
    public static Bitmap drawTextOnDrawable(Drawable drawable, String text, float scale, int textColor) {
        final float density = Resources.getSystem().getDisplayMetrics().density;
        // Drawables with no intrinsic size, such as plain colours, fall back to the 106 x 134 dp
        // art size.
        final int intrinsicWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.round(MARKER_WIDTH_DP * density);
        final int intrinsicHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.round(MARKER_HEIGHT_DP * density);
        final int width = Math.max(1, Math.round(intrinsicWidth / scale));
        // For example, at density 3 the fallback is 318 x 402 px, and scale 2.9 gives 110 x 139.
        final int height = Math.max(1, Math.round(intrinsicHeight / scale));
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is 40% of the width, which is 44 px in the example.
        paint.setTextSize(width * 0.4f);
        // The head is the square top of the marker, so its centre lies half the width down, at 55
        // px in the example.
        final float centerY = Math.min(width, height) / 2f;
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs are centred on centerY.
        canvas.drawText(text, width / 2f, centerY - (paint.ascent() + paint.descent()) / 2f, paint);
        return bitmap;
    }

    /**
     * Shows the map layer: 1-4 are the map's own types (road, satellite, terrain, hybrid), 0 the
     * tiles of the server's map renderer, 12 OpenStreetMap. A null layer or tile URL template
     * (with {z}, {x}, {y}) means the one from the settings. Nothing happens before the map is ready.
     */
    public static void updateMapTiles(Activity activity, GoogleMap map, Integer layer, String tileUrl, DiskCache cache) {
        if (map == null) {
            return;
        }
        final AppSettings settings = OrderApp.getPreferences(activity);
        // A layer passed in wins over the saved one.
        final int mapLayer = layer != null ? layer : settings.getLayer();
        // The old overlay is removed before any change, so switching to a built-in map type also
        // drops the old tiles.
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
        // MAP_TYPE_NORMAL to MAP_TYPE_HYBRID are the values 1 to 4.
        if (mapLayer >= GoogleMap.MAP_TYPE_NORMAL && mapLayer <= GoogleMap.MAP_TYPE_HYBRID) {
            map.setMapType(mapLayer);
            return;
        }
        if (tileUrl == null) {
            final String renderUrl = String.valueOf(settings.getGisRenderUrl());
            // Every layer outside 1 to 4 other than 12, including 0, uses the renderer address. A
            // trailing slash is cut first so the path does not get a double slash.
            tileUrl = mapLayer == LAYER_OSM ? OSM_TILES
                    : (renderUrl.endsWith("/") ? renderUrl.substring(0, renderUrl.length() - 1) : renderUrl) + "/{z}/{x}/{y}.png";
        }
        // MAP_TYPE_NONE stops the built-in map from drawing under the tiles.
        map.setMapType(GoogleMap.MAP_TYPE_NONE);
        // The cache goes to the tile provider together with the URL template.
        tileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(TileProviders.fromUrl(tileUrl, cache)));
    }
}
