/*
 * Gives the map a plain one-line TextView as the info window body of a titled marker, while the
 * map keeps drawing the frame.
 */
package app.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window content for map markers: the marker's title on one line; markers without a title
 * get no window content of their own.
 */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Activity activity;

    /**
     * The activity is used only as the context for new TextViews.
     */
    public MapInfoWindowAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null keeps the map's own window frame around getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here makes the map fall back to its default contents for this marker.
        if (TextUtils.isEmpty(marker.getTitle())) {
            return null;
        }
        final TextView view = new TextView(activity);
        // Long titles are cut to one line rather than wrapped.
        view.setSingleLine(true);
        view.setText(marker.getTitle());
        return view;
    }
}
