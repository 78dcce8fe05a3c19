// Stand-in for the Maps SDK's com.google.android.gms.maps.model.TileProvider (play-services-maps).
package com.google.android.gms.maps.model;

/** Supplies tiles by slippy-map numbers; called off the main thread. */
public interface TileProvider {
    /** Returned when there is no tile at a place. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
