/*
 * One-call wrappers over the ContextCompat colour lookup and Linkify; neither keeps any state.
 */
package app.util

import android.content.Context
import android.text.util.Linkify
import android.widget.TextView
import androidx.core.content.ContextCompat

object UiUtils {

    @JvmStatic
    fun getColor(context: Context, resId: Int): Int {
        return ContextCompat.getColor(context, resId)
    }

    /** Makes the links, e-mail addresses and phone numbers in the text tappable. */
    @JvmStatic
    fun styleText(textView: TextView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
    }
}
