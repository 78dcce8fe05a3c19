/*
 * Closes resources while swallowing only IOException.
 */
package app.util

import java.io.Closeable
import java.io.IOException

object IoUtils {
    /**
     * Closes the stream or channel, if any, and ignores a failure to close.
     */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            // A null argument is skipped, but runtime exceptions from close still propagate.
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }
}
