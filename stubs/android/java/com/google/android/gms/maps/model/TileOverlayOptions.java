// Stand-in for the Maps SDK's com.google.android.gms.maps.model.TileOverlayOptions
// (play-services-maps). The stand-in map fetches no tiles, so the provider is not kept.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        return this;
    }
}
