/*
 * Holds a launchable intent with its icon, label and tap counter, keyed by component plus label.
 */
package app.navigation

import android.content.Intent
import android.graphics.drawable.Drawable

data class IntentWrapper(
    val iconDrawable: Drawable,
    val label: CharSequence,
    val intent: Intent,
    var appUsedCounter: Int = 0,
) {

    fun getKey(): String {
        return intent.component?.flattenToString() + label
    }
}
