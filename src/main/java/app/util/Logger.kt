/*
 * Sends info and error lines to logcat under the tag below.
 */
package app.util

import android.util.Log

/**
 * The app's log, under one tag.
 */
object Logger {
    private const val TAG = "OrderManager"

    @JvmStatic
    fun info(message: String) {
        Log.i(TAG, message)
    }

    @JvmStatic
    fun logError(message: String, error: Throwable?) {
        // A null error logs only the message.
        Log.e(TAG, message, error)
    }
}
