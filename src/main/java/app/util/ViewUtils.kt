/*
 * Stateless helpers for view visibility, unit conversion, drawables and bitmaps, the push sound,
 * row inflation, the keyboard and the dialer. getTintedDrawable and getBitmapFromResource both
 * load through getDrawable, so a missing resource fails the same way in each of them.
 */
package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.R
import com.jalberix.ordermanagement.OrderApp

/**
 * View, drawable and screen-unit helpers.
 */
object ViewUtils {

    /**
     * VISIBLE or GONE for every view given; null views are skipped.
     */
    @JvmStatic
    fun setVisible(visible: Boolean, vararg views: View?) {
        for (view in views) {
            view?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    @JvmStatic
    fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    /**
     * Padding around the orders when the map fits them, in pixels of this screen.
     */
    @JvmStatic
    fun getMapPadding(activity: Activity, dp: Int): Int = Math.round(dp * activity.resources.displayMetrics.density)

    @JvmStatic
    fun getDrawable(context: Context, resId: Int): Drawable = ContextCompat.getDrawable(context, resId)!!

    /**
     * A copy of the drawable tinted with the colour resource, so the shared original stays as it is.
     */
    @JvmStatic
    fun tintDrawable(context: Context, drawable: Drawable?, colorRes: Int): Drawable? {
        if (drawable == null) return null
        // mutate gives the drawable its own state before wrapping, so setTint leaves other
        // drawables from the same resource untouched.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, ContextCompat.getColor(context, colorRes))
        return wrapped
    }

    /**
     * The drawable resource tinted with the colour resource; the icon colour when none is given.
     */
    @JvmStatic
    @JvmOverloads
    fun getTintedDrawable(context: Context, resId: Int, colorRes: Int = R.color.icon_color): Drawable? =
        tintDrawable(context, getDrawable(context, resId), colorRes)

    /**
     * The drawable resource drawn into a bitmap of its own size (vector drawables included).
     */
    @JvmStatic
    fun getBitmapFromResource(context: Context, resId: Int): Bitmap {
        val drawable = getDrawable(context, resId)
        // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // getting a zero or negative size.
        val width = Math.max(drawable.intrinsicWidth, 1)
        val height = Math.max(drawable.intrinsicHeight, 1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * The sound chosen for pushes: "" is the phone's default notification sound, any other name is
     * the raw sound of that name; null when no such sound ships.
     */
    @JvmStatic
    fun getNotificationSound(context: Context): Uri? {
        val name = OrderApp.getPreferences(context).ringtone
        if (TextUtils.isEmpty(name)) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
        // getIdentifier gives 0 when no raw resource has the stored name.
        val id = context.resources.getIdentifier(name, "raw", context.packageName)
        return if (id == 0) null else Uri.parse("android.resource://" + context.packageName + "/" + id)
    }

    @JvmStatic
    @JvmOverloads
    fun inflate(context: Context, layoutRes: Int, root: ViewGroup? = null): View =
        LayoutInflater.from(context).inflate(layoutRes, root)

    /**
     * The recycled row when there is one, a new one otherwise.
     */
    @JvmStatic
    fun obtainView(context: Context?, convertView: View?, layoutRes: Int): View =
        convertView ?: LayoutInflater.from(context).inflate(layoutRes, null)

    @JvmStatic
    fun setTextOrEmpty(view: TextView, text: CharSequence?) {
        view.text = text ?: ""
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        if (activity == null) return
        // Falls back to the window's root view when nothing has focus, so the keyboard can still
        // be hidden through the window token.
        val view = activity.currentFocus ?: activity.window.decorView
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun focusAndShowKeyboard(activity: Activity, view: View) {
        // Focus is requested first because the input method shows the keyboard for the focused
        // view.
        view.requestFocus()
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Opens the dialer with the number filled in; the driver places the call.
     */
    @JvmStatic
    fun callPhone(context: Context, phone: String?) {
        if (TextUtils.isEmpty(phone)) return
        try {
            // ACTION_DIAL needs no call permission; the catch covers devices that have no dialer.
            context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)))
        } catch (e: ActivityNotFoundException) {
            Logger.logError("No dialer", e)
        }
    }
}
