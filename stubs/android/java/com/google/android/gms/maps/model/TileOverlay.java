// Stand-in for the Maps SDK's com.google.android.gms.maps.model.TileOverlay (play-services-maps): a
// tile layer added to the stand-in GoogleMap, kept in the map's layer list until removed; the
// stand-in draws no tiles.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Lacks the SDK's clearTileCache, setVisible and setTransparency.
 */
public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final Runnable onChange;

    /** Made by GoogleMap.addTileOverlay: owner is the map's overlay list, onChange redraws the map. */
    public TileOverlay(List<TileOverlay> owner, Runnable onChange) {
        this.owner = owner;
        this.onChange = onChange;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }
}
