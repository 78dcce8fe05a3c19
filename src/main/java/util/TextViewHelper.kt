/*
 * Resets a text view's scroll position to the top and asks for a new layout pass.
 */
package util

import android.widget.TextView

object TextViewHelper {
    /**
     * After new text, a scrolling text view starts again at its first line instead of keeping the
     * offset of the text it showed before.
     */
    @JvmStatic
    fun refresh(view: TextView) {
        view.scrollTo(0, 0)
        view.requestLayout()
    }
}
