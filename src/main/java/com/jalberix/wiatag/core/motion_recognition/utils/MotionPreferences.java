/*
 * Static accessors over one private preferences file, opened by name on every call. Reads return
 * defaults (an empty set, false) when nothing is stored, and writes are applied asynchronously.
 */
package com.jalberix.wiatag.core.motion_recognition.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * What the motion detectors remember between runs: the cells (LACs or CDMA base station ids) seen
 * while standing, and whether Wi-Fi was connected.
 */
public final class MotionPreferences {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("motion_preferences", Context.MODE_PRIVATE);
    }

    public static Set<String> getLacs(Context context) {
        // Returns a copy, because the caller must not change the set that getStringSet returns.
        return new HashSet<>(preferences(context).getStringSet("lacs", new HashSet<String>()));
    }

    public static void setLacs(Context context, Set<String> lacs) {
        // Stores a copy, so later changes to the caller's set do not alter what is saved.
        preferences(context).edit().putStringSet("lacs", new HashSet<>(lacs)).apply();
    }

    public static boolean isWifiConnected(Context context) {
        return preferences(context).getBoolean("wifi_connected", false);
    }

    public static void setWifiConnected(Context context, boolean connected) {
        preferences(context).edit().putBoolean("wifi_connected", connected).apply();
    }
}
