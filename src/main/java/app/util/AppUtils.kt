/*
 * Stateless helpers called from screens and services. The screen checks build on isTablet and
 * isPortrait, which are both false for a null context, so without a context the answer is the
 * single-pane phone case. The file helpers feed the photo flow: captureImage creates the target
 * file through FileUtils and returns its path, which the caller keeps until the camera result
 * arrives. Notifications, downloads and intents go straight to the system services, with their
 * flags set on each call.
 */
package app.util

import a6.DrawableIds
import a6.StringIds
import android.app.Activity
import android.app.ActivityManager
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.model.OrderAttachment
import com.jalberix.ordermanagement.model.order.Order
import com.jalberix.ordermanagement.ui.LoginActivity
import com.jalberix.ordermanagement.ui.main.HomeActivity
import java.io.IOException
import java.util.Locale

/**
 * Device, screen, network and file helpers shared by the screens and services.
 */
object AppUtils {
    /**
     * Compared against the lower-cased extension, so only lower-case entries are needed.
     */
    private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")

    /** Tablets are screens at least 600 dp wide on their short side. */
    @JvmStatic
    fun isTablet(context: Context?): Boolean =
        context != null && context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * A null context counts as a phone, since isTablet is false for null.
     */
    @JvmStatic
    fun isPhone(context: Context?): Boolean = !isTablet(context)

    @JvmStatic
    fun isPortrait(context: Context?): Boolean =
        context != null && context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /** One pane at a time: any phone, or a tablet held upright. */
    @JvmStatic
    fun isPhoneOrPortrait(context: Context?): Boolean = !isTablet(context) || isPortrait(context)

    /** Two panes side by side: a tablet held sideways. */
    @JvmStatic
    fun isTabletLandscape(context: Context?): Boolean = isTablet(context) && !isPortrait(context)

    @JvmStatic
    fun isNightMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    /** The orientation the screen has now, as a fixed request. */
    @JvmStatic
    fun getLockedOrientation(activity: Activity?): Int =
        if (isPortrait(activity)) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    @JvmStatic
    fun lockOrientation(activity: Activity?) {
        // The current orientation is read and then requested, so the screen stays as it is now. A
        // null activity leaves nothing to set.
        activity?.requestedOrientation = getLockedOrientation(activity)
    }

    @JvmStatic
    fun unlockOrientation(activity: Activity?) {
        // Hands the orientation choice back to the system and the sensor.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    /** Width of the drawer panel: the screen less a 56 dp strip, at most 320 dp. */
    @JvmStatic
    fun getDialogWidth(activity: Activity): Int {
        val metrics = activity.resources.displayMetrics
        // On a 360 dp wide screen this gives 304 dp; on an 800 dp wide screen it is capped at 320
        // dp.
        return Math.min(metrics.widthPixels - ViewUtils.dpToPx(56), ViewUtils.dpToPx(320))
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context?): Boolean {
        if (context == null) return false
        // A missing connectivity service and no active network both give false.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        return info != null && info.isConnected
    }

    @JvmStatic
    fun isNullOrEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    @JvmStatic
    fun getFileExtension(name: String?): String {
        if (name == null) return ""
        val dot = name.lastIndexOf('.')
        // "report.tar.gz" gives "gz", while "notes." and "readme" give "". ".hidden" gives
        // "hidden", because a dot at index 0 is not rejected.
        return if (dot < 0 || dot == name.length - 1) "" else name.substring(dot + 1)
    }

    /**
     * Lower-casing with the English locale keeps the result stable under locale rules such as
     * Turkish, so "PHOTO.JPG" matches "jpg".
     */
    @JvmStatic
    fun isImageFile(name: String?): Boolean =
        IMAGE_EXTENSIONS.contains(getFileExtension(name).lowercase(Locale.ENGLISH))

    /**
     * True while a service of this app with the given class runs.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context?, serviceClass: Class<*>): Boolean {
        if (context == null) return false
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // On recent Android versions this list holds only the caller's own services, which is all
        // this check needs. Int.MAX_VALUE asks for no limit.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            // Services are matched by fully qualified class name only, so a service running in any
            // of the app's processes counts.
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * This build's server is the one the driver types in (see AccessUtils.isRestricted), so the
     * help page is the one that server serves.
     */
    @JvmStatic
    fun hasCustomUrl(): Boolean = AccessUtils.isRestricted()

    /**
     * This build is the standard one: the main analytics key, and the update prompt stays on.
     */
    @JvmStatic
    fun isFeatureEnabled(): Boolean = false

    /**
     * Opens the help page of the chosen server in the browser.
     */
    @JvmStatic
    fun openHelpPage(context: Context?) {
        if (context == null) return
        val serverUrl = OrderApp.getPreferences(context).serverUrl
        if (serverUrl.isNullOrEmpty()) return
        // appendPath adds one segment, so a server path ending in /api becomes /api/help.
        val uri = Uri.parse(serverUrl).buildUpon().appendPath("help").build()
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // On a device with no app for ACTION_VIEW, this log entry is the only result.
            Logger.logError("No browser for the help page", e)
        }
    }

    /**
     * Starts the login screen as a new task, dropping the screens above it; callable from a service.
     */
    @JvmStatic
    fun openLogin(context: Context) {
        // NEW_TASK is required when context is not an activity, as in a service. CLEAR_TASK
        // empties the task before the login screen starts, so back does not return to screens of
        // the old session.
        val intent = Intent(context, LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }

    @JvmStatic
    fun cancelNotification(context: Context, id: Int) {
        NotificationManagerCompat.from(context).cancel(id)
    }

    /**
     * A new chat message notice; tapping it opens the home screen. Posting again with the same id
     * replaces it, and the home screens cancel it when shown.
     */
    @JvmStatic
    fun showMessageNotification(context: Context, id: Int, text: String?) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering the same channel id again does not add a second channel, so this can run
            // on every message. Channels exist only from Android 8.
            manager.createNotificationChannel(
                NotificationChannel("new_message", context.getString(StringIds.notificationTitle), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val intent = Intent(context, HomeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_IMMUTABLE exists only from Android 6, and recent Android versions require an
        // explicit mutability flag on every PendingIntent.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        // The notification id is also the PendingIntent request code, so notices with different
        // ids keep separate intents instead of one overwriting another.
        val builder = NotificationCompat.Builder(context, "new_message")
            .setSmallIcon(DrawableIds.notificationSmallIcon)
            .setContentTitle(context.getString(StringIds.notificationTitle))
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, intent, flags))
        // On Android 8 and later the channel's sound applies, so this setting only affects older
        // versions.
        val sound = ViewUtils.getNotificationSound(context)
        if (sound != null) {
            builder.setSound(sound)
        }
        manager.notify(id, builder.build())
    }

    /**
     * Lets the system download manager fetch an order's file into Downloads, with its progress in
     * the notification bar.
     */
    @JvmStatic
    fun downloadAttachment(context: Context?, order: Order?, attachment: OrderAttachment) {
        if (context == null || order == null) return
        val url = OrderFormatter.buildAttachmentUrl(context, order.id, attachment.name)
        // The request only queues the download. enqueue returns at once, and progress and
        // completion appear in the notification bar.
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle(attachment.name)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, attachment.name)
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(request)
    }

    /**
     * Opens the camera app through the fragment's launcher; it writes the photo into a new file
     * whose path is returned (null when there is no camera app or no file).
     */
    @JvmStatic
    fun captureImage(launcher: ActivityResultLauncher<Intent>, fragment: Fragment): String? {
        val context = fragment.requireContext()
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Without an app that answers ACTION_IMAGE_CAPTURE, no file is created and null comes
        // back.
        if (intent.resolveActivity(context.packageManager) == null) {
            return null
        }
        return try {
            // createTempFile inserts a random part between prefix and suffix, so two photos in the
            // same second still get different files. The prefix carries the time in seconds.
            val file = FileUtils.createExternalTempFile(context, "mwl_om_image_" + System.currentTimeMillis() / 1000 + ".", ".jpg")
            val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
            // The camera app gets a content uri, not the file path, and the write grant below lets
            // it write to that uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            launcher.launch(intent)
            // The path is returned as soon as the camera is launched, before any photo exists. The
            // file stays empty if the user cancels.
            file.absolutePath
        } catch (e: IOException) {
            Logger.logError("Error occurred while creating the File", e)
            null
        }
    }

    /**
     * Opens the image chooser through the fragment's launcher.
     */
    @JvmStatic
    fun pickImage(launcher: ActivityResultLauncher<Intent>, fragment: Fragment) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
        try {
            // The chooser lists every app that can return an image, and the pick arrives through
            // the launcher.
            launcher.launch(Intent.createChooser(intent, fragment.getString(StringIds.USE_)))
        } catch (e: ActivityNotFoundException) {
            Logger.logError("The file chooser not found", e)
        }
    }

    /**
     * Reads a value the server sent xor-coded (a protocol encoding of the status reply): Base64 of
     * the UTF-8 bytes of the text, each byte xor-ed with the key's UTF-8 bytes in turn.
     */
    @JvmStatic
    fun xorDecode(value: String, key: String): String {
        // With key "ab", bytes 0, 2, 4 and so on are xor-ed with 'a', and bytes 1, 3, 5 with 'b'.
        // The key must not be empty, or the modulo divides by zero. Xor-ing twice with the same
        // key restores a byte.
        val bytes = Base64.decode(value, Base64.DEFAULT)
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        for (i in bytes.indices) {
            bytes[i] = (bytes[i].toInt() xor keyBytes[i % keyBytes.size].toInt()).toByte()
        }
        // Bytes that do not form valid UTF-8 become replacement characters.
        return String(bytes, Charsets.UTF_8)
    }
}
