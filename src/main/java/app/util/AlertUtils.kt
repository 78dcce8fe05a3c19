/*
 * Shows one-button message dialogs from a context that may be null.
 */
package app.util

import android.content.Context
import androidx.appcompat.app.AlertDialog

object AlertUtils {

    /** A dialog with the message and an OK button; nothing when the screen is already gone. */
    @JvmStatic
    fun show(context: Context?, message: String) {
        if (context == null) {
            return
        }
        // The OK button has no listener, so pressing it just closes the dialog.
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
