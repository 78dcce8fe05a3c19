/*
 * Subclasses call addPendingIntent from onStartCommand and call super.onDestroy, which releases
 * the lock of every kept intent at once.
 */
package com.jalberix.wiatag.core.util;

import android.app.Service;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * A service started by WakefulBroadcastReceiver.startWakefulService. It keeps the intents it was
 * started with and releases their wake locks when it is destroyed.
 */
public abstract class WakefulService extends Service {

    protected boolean isRunning;
    private final List<Intent> pendingIntents = new ArrayList<>();

    protected void addPendingIntent(Intent intent) {
        // A null intent, as on a sticky restart, has no lock and is skipped.
        if (intent != null) pendingIntents.add(intent);
    }

    @Override
    public void onDestroy() {
        for (Intent intent : pendingIntents) WakefulBroadcastReceiver.completeWakefulIntent(intent);
        pendingIntents.clear();
        super.onDestroy();
    }
}
