/*
 * Turns the start broadcast into a start of FusedLocationService with the same extras, so the
 * positional settings arrive as EXTRA_POSITIONAL. Stopping is a direct call, not a broadcast.
 */
package com.jalberix.wiatag.core.location_awareness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts position collection on the local broadcast "action_start" of WiaTagService, passing its
 * extras (service mode, location source, positional settings) on, and stops it on request.
 */
public class LocationServicesReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if ("action_start".equals(intent.getAction())) {
            Intent service = new Intent(context, FusedLocationService.class);
            service.putExtras(intent);
            context.startService(service);
        }
    }

    public void stopLocationServices(Context context) {
        // Stopping destroys the service, and its onDestroy ends the updates.
        context.stopService(new Intent(context, FusedLocationService.class));
    }
}
