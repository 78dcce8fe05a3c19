/*
 * Each start gets a positive id, stored in the intent, with a matching lock in a static map.
 * completeWakefulIntent finds the lock by that id, releases it and removes it from the map. The
 * map and the counter are both guarded by the map's own monitor.
 */
package com.jalberix.wiatag.core.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * A receiver that starts services under a partial wake lock, so the device stays awake until the
 * service is done with the intent (WakefulService releases it in onDestroy). Each lock also times
 * out after a minute.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "com.jalberix.wiatag.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> activeWakeLocks = new SparseArray<>();
    private static int nextId = 1;

    public static void startWakefulService(Context context, Intent intent) {
        synchronized (activeWakeLocks) {
            int id = nextId;
            nextId++;
            // After Integer.MAX_VALUE the counter wraps to a negative value and restarts at 1,
            // which keeps 0 free as the "no lock" id.
            if (nextId <= 0) nextId = 1;

            // Added before startService so the service sees the id.
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName component = context.startService(intent);
            // No matching service was found, so no lock is taken.
            if (component == null) return;

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wiatag:" + component.flattenToShortString());
            // The lock is not reference counted, so the single release in completeWakefulIntent
            // ends it.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(60 * 1000);
            activeWakeLocks.put(id, wakeLock);
        }
    }

    /**
     * Releases the wake lock taken for the intent by startWakefulService; other intents are left.
     */
    public static void completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        // 0 is the default for an intent without the extra.
        if (id == 0) return;
        synchronized (activeWakeLocks) {
            PowerManager.WakeLock wakeLock = activeWakeLocks.get(id);
            if (wakeLock != null) {
                wakeLock.release();
                activeWakeLocks.remove(id);
            }
        }
    }
}
