// Stand-in for the Maps SDK's com.google.android.gms.maps.model.TileOverlay (play-services-maps): a
// tile layer added to the stand-in GoogleMap, drawn under lines and markers until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> owner;
    private final Runnable onChange;

    /** Made by GoogleMap.addTileOverlay: owner is the map's overlay list, onChange redraws the map. */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner, Runnable onChange) {
        this.options = options;
        this.owner = owner;
        this.onChange = onChange;
    }

    public void remove() {
        owner.remove(this);
        onChange.run();
    }

    /** Stand-in only: the provider the map asks for tiles. */
    public TileOverlayOptions getOptions() {
        return options;
    }
}
