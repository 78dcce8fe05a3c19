/*
 * Disk store for map tiles, built on Universal Image Loader's LruDiskCache. Md5FileNameGenerator
 * names each file by the MD5 hash of its key, so any URL maps to a fixed-length file name.
 */
package app.cache;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Files kept by key (a tile's URL) in a directory, the least recently used dropped once the
 * directory passes maxSize bytes. Closed when the map screen is destroyed.
 */
public class DiskCache extends LruDiskCache implements Closeable {

    public DiskCache(File directory, long maxSize) throws IOException {
        // Opens or creates the cache in the directory, and throws IOException when that fails.
        super(directory, new Md5FileNameGenerator(), maxSize);
    }
}
