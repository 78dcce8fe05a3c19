/*
 * Builds map tile providers that fill a URL template for each tile and keep every downloaded tile
 * in a size-bounded disk cache. openDiskCache is called first, and its result, possibly null, is
 * passed to fromUrl. With a null cache each tile is downloaded straight into memory. A failing
 * tile never throws to the map; it gives NO_TILE.
 */
package app.util;

import android.content.Context;

import app.cache.DiskCache;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Map tiles loaded from a tile server, kept in a disk cache between screens and launches.
 */
public final class TileProviders {

    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes; the L makes the product a long.
     */
    private static final long CACHE_SIZE = 50L * 1024 * 1024;

    /**
     * Null when the cache directory cannot be opened; tiles are then loaded without a cache.
     */
    public static DiskCache openDiskCache(Context context) {
        try {
            return new DiskCache(new File(context.getCacheDir(), "map_tiles"), CACHE_SIZE);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Tiles of 256 px from a URL template holding {z}, {x} and {y}, read from the cache when it
     * has them and saved to it after a download.
     */
    public static TileProvider fromUrl(final String template, final DiskCache cache) {
        return new TileProvider() {
            @Override
            public Tile getTile(int x, int y, int zoom) {
                // For a template ending in /{z}/{x}/{y}.png and tile x 3, y 5, zoom 4, the URL
                // ends in /4/3/5.png. The same URL is the cache key.
                final String url = template.replace("{z}", String.valueOf(zoom))
                        .replace("{x}", String.valueOf(x))
                        .replace("{y}", String.valueOf(y));
                InputStream in = null;
                try {
                    File file = cache != null ? cache.get(url) : null;
                    // On a cache hit the file is read below. On a miss the tile is downloaded,
                    // saved to the cache, the stream is closed, and the saved file is reopened, so
                    // with a cache the bytes come from disk.
                    if (file == null || !file.exists()) {
                        in = new URL(url).openStream();
                        if (cache != null) {
                            cache.save(url, in, null);
                            IoUtils.closeSilently(in);
                            file = cache.get(url);
                        }
                    }
                    if (file != null) {
                        in = new FileInputStream(file);
                    }
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    IoUtils.copyStream(in, out, null);
                    return new Tile(256, 256, out.toByteArray());
                } catch (Exception e) {
                    // A failed download, or a cache closed with the screen while the tile loaded.
                    return NO_TILE;
                } finally {
                    IoUtils.closeSilently(in);
                }
            }
        };
    }
}
