/*
 * Answers feature questions from two fixed build switches and from the bit flags of the user group
 * in AppSettings. The group checks test independent bits, so one group value can switch on several
 * of them at once.
 */
package app.util

import a6.AppSettings
import android.util.Patterns

/**
 * What this build and the driver's user group allow. The group ("user.mu" of token/login) is a
 * set of flags.
 */
object AccessUtils {
    /**
     * Each flag is one bit. A group of 5 (4 + 1) is orders-only with the extended API but not the
     * legacy API, and 0 turns all three off.
     */
    private const val GROUP_ORDERS_ONLY = 1
    private const val GROUP_LEGACY_API = 2
    private const val GROUP_EXTENDED_API = 4

    /**
     * This build talks to the server whose address the driver types on the login screen, and keeps
     * that address rather than the one the server names.
     */
    @JvmStatic
    fun isRestricted() = true

    /** This build has the position tracker. */
    @JvmStatic
    fun isAccessGranted() = true

    /**
     * Spaces are trimmed first, so an address typed with a trailing space still matches Android's
     * WEB_URL pattern.
     */
    @JvmStatic
    fun isValidUrl(url: String) = Patterns.WEB_URL.matcher(url.trim()).matches()

    /** The driver sees orders without routes. */
    @JvmStatic
    fun isOrdersOnly(settings: AppSettings) = (settings.userGroup and GROUP_ORDERS_ONLY) != 0

    /** Orders come as a plain list (orders_list) rather than by route (order_routes_list). */
    @JvmStatic
    fun isLegacyApi(settings: AppSettings) = (settings.userGroup and GROUP_LEGACY_API) != 0

    /** Order updates carry no comment, time and position ("ej"). */
    @JvmStatic
    fun hasExtendedApi(settings: AppSettings) = (settings.userGroup and GROUP_EXTENDED_API) != 0

    @JvmStatic
    fun isSignatureRequired(settings: AppSettings) = settings.isSignatureRequired
}
