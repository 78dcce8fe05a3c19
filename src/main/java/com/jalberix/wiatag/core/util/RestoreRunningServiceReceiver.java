/*
 * Checks two WiaTagService flags and, if the service should run but does not, starts the host's
 * service class as a foreground service with a restore flag.
 */
package com.jalberix.wiatag.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.jalberix.wiatag.core.AppInterface;
import com.jalberix.wiatag.core.WiaTagService;

/**
 * Starts the tracker service again when it should be running but is not, for example after its
 * process was killed. The restarted service is told so by "is_service_restored_key".
 */
public class RestoreRunningServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WiaTagService.isServiceMustBeRunning(context) && !WiaTagService.isServiceRunning(context)) {
            // The application context has to implement AppInterface, or this cast throws.
            Intent service = new Intent(context, ((AppInterface) context.getApplicationContext()).getServiceClass());
            service.putExtra("is_service_restored_key", true);
            // A foreground start obliges the service to call startForeground soon after.
            ContextCompat.startForegroundService(context, service);
        }
    }
}
