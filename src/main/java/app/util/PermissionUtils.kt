/*
 * Wraps the platform permission checks and the fragment permission requests for location, storage,
 * pictures and the camera. Each check and its request name the same permissions, so a check made
 * after a granted request passes. The caller picks between the legacy storage pair and the media
 * pair by Android version. A null context makes every check false, except the storage check on
 * Android 10 and later.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Runtime permission checks and requests. A request's answer comes to the fragment's
 * onRequestPermissionsResult with the given code.
 */
object PermissionUtils {

    /**
     * The null check lets callers pass the context of a detached fragment; such a call counts as
     * not granted.
     */
    private fun has(context: Context?, permission: String): Boolean =
        context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True when the answer lists at least one permission and grants every one.
     */
    @JvmStatic
    fun isGranted(permissions: Array<out String>, grantResults: IntArray): Boolean =
        permissions.isNotEmpty() && grantResults.size == permissions.size &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun hasLocationPermission(context: Context?): Boolean =
        has(context, Manifest.permission.ACCESS_FINE_LOCATION) || has(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    @JvmStatic
    fun requestLocationPermission(fragment: Fragment, requestCode: Int) {
        // Both location permissions are asked for together, so the user may grant fine location or
        // only coarse location.
        fragment.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), requestCode
        )
    }

    /**
     * Writing into the shared Downloads folder; needed only before Android 10.
     */
    @JvmStatic
    fun hasStoragePermission(context: Context?): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || has(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @JvmStatic
    fun requestStoragePermission(fragment: Fragment, requestCode: Int) {
        fragment.requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    /**
     * Reading pictures before Android 13.
     */
    @JvmStatic
    fun hasLegacyStoragePermission(context: Context?): Boolean =
        has(context, Manifest.permission.READ_EXTERNAL_STORAGE)

    @JvmStatic
    fun requestLegacyStoragePermission(fragment: Fragment, requestCode: Int) {
        fragment.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
    }

    /**
     * Reading pictures from Android 13 on.
     */
    @JvmStatic
    fun hasMediaPermission(context: Context?): Boolean =
        has(context, Manifest.permission.READ_MEDIA_IMAGES)

    @JvmStatic
    fun requestMediaPermission(fragment: Fragment, requestCode: Int) {
        fragment.requestPermissions(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), requestCode)
    }

    @JvmStatic
    fun hasCameraPermission(context: Context?): Boolean =
        has(context, Manifest.permission.CAMERA)

    @JvmStatic
    fun requestCameraPermission(fragment: Fragment, requestCode: Int) {
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), requestCode)
    }
}
