// Stand-in for the Maps SDK's com.google.android.gms.maps.model.Polyline (play-services-maps): a
// line added to the stand-in GoogleMap, kept in the map's line list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Offers only remove and setZIndex; the SDK's setPoints, setColor and setWidth have no counterpart
 * here.
 */
public final class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> owner;
    private final Runnable onChange;

    /** Made by GoogleMap.addPolyline: owner is the map's line list, onChange redraws the map. */
    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable onChange) {
        this.options = options;
        this.owner = owner;
        this.onChange = onChange;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    public void setZIndex(float zIndex) {
        options.zIndex(zIndex);
        onChange.run();
    }

    /** Stand-in only: what the map draws for this line. */
    public PolylineOptions getOptions() {
        return options;
    }
}
