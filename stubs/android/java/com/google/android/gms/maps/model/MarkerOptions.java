// Stand-in for the Maps SDK's com.google.android.gms.maps.model.MarkerOptions (play-services-maps).
package com.google.android.gms.maps.model;

/** A marker's settings; the anchor defaults to the bottom centre of the icon. */
public final class MarkerOptions {
    /**
     * Lacks the SDK's snippet, alpha, flat, draggable and visible settings.
     */
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float zIndex;
    private float rotation;
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    /** Clockwise degrees about the anchor. */
    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    /** Fractions of the icon's width and height that sit on the position. */
    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getRotation() {
        return rotation;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
