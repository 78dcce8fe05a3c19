// Stand-in for the Maps SDK's com.google.android.gms.maps.model.Marker (play-services-maps): a
// marker added to the stand-in GoogleMap, kept in the map's marker list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final List<Marker> owner;
    private final Runnable onChange;
    private Object tag;

    /** Made by GoogleMap.addMarker: owner is the map's marker list, onChange redraws the map. */
    public Marker(String id, MarkerOptions options, List<Marker> owner, Runnable onChange) {
        this.id = id;
        this.options = options;
        this.owner = owner;
        this.onChange = onChange;
    }

    /**
     * No main-thread check here; the SDK throws IllegalStateException when a marker is changed off
     * the main thread.
     */
    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        options.icon(icon);
        onChange.run();
    }

    public void setZIndex(float zIndex) {
        options.zIndex(zIndex);
        onChange.run();
    }

    /** Stand-in only: what the map draws for this marker. */
    public MarkerOptions getOptions() {
        return options;
    }
}
