/*
 * Static helpers for the tracker: network state from the active network info, byte and accuracy
 * conversions for position blocks, copying JSON parameters into a message, and reading a whole
 * file into memory.
 */
package com.jalberix.wiatag.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalberix.wiatag.core.protocol.PacketBlocksBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public final class CoreUtils {

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active data network is roaming (Wi-Fi never is).
     */
    public static boolean isRoaming(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isRoaming();
    }

    public static int toUnsignedByte(byte b) {
        // Worked: the byte 0xFF, which Java holds as -1, gives 255.
        return b & 0xFF;
    }

    /**
     * The map zoom level (0..21) at which a circle of the given radius in metres just fills one
     * 256 px tile: the smaller the accuracy radius, the higher the zoom.
     */
    public static int accuracyToZoom(float accuracy) {
        // An accuracy below 1 m counts as 1 m. Worked: 10 m gives log2 of about 2003751, about
        // 20.9, floored to 20, while 1 m gives about 24.3, clamped to 21. Very large radii give
        // negative values, clamped to 0.
        double zoom = Math.log(40075016.686 / (2 * Math.max(accuracy, 1f))) / Math.log(2);
        return (int) Math.max(0, Math.min(21, Math.floor(zoom)));
    }

    /**
     * Adds each entry of a JSON object as a named parameter: whole numbers as int params, anything
     * else as text. Text that is not a JSON object adds nothing.
     */
    public static void fillBlocksFromJson(String json, PacketBlocksBuilder builder) {
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                Object value = object.get(name);
                // org.json gives Integer or Long for whole numbers, and a Long is narrowed to int.
                // Worked: {"a":5,"b":1.5,"c":true} adds int a = 5, text b = "1.5" and text c =
                // "true".
                if (value instanceof Integer || value instanceof Long) builder.addIntParam(name, ((Number) value).intValue());
                else builder.addTextParam(name, String.valueOf(value));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static byte[] readFileBytes(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The finally block closes the stream even when a read fails.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both make the callers return false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
