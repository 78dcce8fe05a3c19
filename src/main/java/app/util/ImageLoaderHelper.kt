/*
 * Wraps the Universal Image Loader singleton with two option sets. Server images use
 * remoteOptions, which init also installs as the default, and local files use localOptions. init
 * must run before display or loadImage, since all of them go through the same shared instance.
 */
package app.util

import android.content.Context
import android.widget.ImageView
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

/**
 * Loads the app's images (order attachments, the unit's icon) through Universal Image Loader.
 */
object ImageLoaderHelper {
    /** Server images are kept in memory and on disk, so a list scrolled back does not load again. */
    private val remoteOptions: DisplayImageOptions = DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build()

    /** Local files are read from where they are; only the decoded bitmap is kept in memory. */
    private val localOptions: DisplayImageOptions = DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .considerExifParams(true)
        .build()

    /**
     * Once, at application start, before any other call.
     */
    @JvmStatic
    fun init(context: Context) {
        // The isInited check makes a second init call do nothing instead of reconfiguring the
        // singleton.
        if (!ImageLoader.getInstance().isInited) {
            ImageLoader.getInstance().init(
                ImageLoaderConfiguration.Builder(context.applicationContext)
                    .defaultDisplayImageOptions(remoteOptions)
                    .build()
            )
        }
    }

    @JvmStatic
    fun display(url: String, view: ImageView) {
        ImageLoader.getInstance().displayImage(url, view, remoteOptions)
    }

    /**
     * For a "file://" uri of a photo or signature on the phone.
     */
    @JvmStatic
    fun displayImageOrLocalFile(uri: String, view: ImageView) {
        // considerExifParams makes the loader turn phone photos as their EXIF orientation says.
        ImageLoader.getInstance().displayImage(uri, view, localOptions)
    }

    @JvmStatic
    fun loadImage(url: String, listener: ImageLoadingListener) {
        // No view is involved here. The bitmap goes to the listener, with the same caching as
        // display.
        ImageLoader.getInstance().loadImage(url, remoteOptions, listener)
    }
}
