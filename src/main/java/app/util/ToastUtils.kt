/*
 * Shows a short toast from a string resource or from text, and does nothing when the context or
 * the text is null, so callers on detached screens need no checks of their own.
 */
package app.util

import android.content.Context
import android.widget.Toast

/**
 * Short messages at the bottom of the screen.
 */
object ToastUtils {
    @JvmStatic
    fun showMessage(context: Context?, messageRes: Int) {
        if (context == null) return
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showMessage(context: Context?, message: CharSequence?) {
        if (context == null || message == null) return
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
