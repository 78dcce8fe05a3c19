/*
 * Starts uploads and keeps the alarm-driven upload cycle going. scheduleConnection starts
 * ConnectionService through a wakeful start when the network is up and the database still holds
 * unsent locations; without a network it broadcasts connection error 2. Regardless of the network,
 * connect mode 1 arms an exact alarm that broadcasts the CONNECTION action back to onReceive,
 * which calls scheduleConnection again, so the cycle continues until stopConnectionService stops
 * the service and cancels the alarm.
 */
package com.jalberix.wiatag.core.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.util.CoreUtils;
import com.jalberix.wiatag.core.util.RestoreRunningServiceReceiver;
import com.jalberix.wiatag.core.util.WakefulBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;

/**
 * Receives broadcasts to initiate connection to server
 * in order to send location data from local storage.
 * <p/>
 * Scheduled by AlarmManager and starts ConnectionService.
 */
public class ConnectionReceiver extends WakefulBroadcastReceiver {

    private static Logger logger = LoggerFactory.getLogger(ConnectionReceiver.class.getSimpleName());

    /**
     * Create {@link PendingIntent} with "com.jalberix.wiatag.CONNECTION" action.
     */
    private static PendingIntent createConnectionPendingIntent(Intent intent, final Context context) {
        final Intent i = new Intent("com.jalberix.wiatag.CONNECTION");
        i.setPackage(WiaTagService.targetPackage);

        if (intent != null) {
            // The caller's extras carry key_connect_mode and key_connect_mode_timeout into the
            // alarm, so the next onReceive can re-arm the alarm with the same settings.
            i.putExtras(intent.getExtras());
        }

        int flags;
        // FLAG_UPDATE_CURRENT replaces the stored extras with the latest ones. FLAG_IMMUTABLE
        // exists from API 23 and is required on newer releases, which demand an explicit
        // mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Request code 7 and the same action and package always identify the same PendingIntent,
        // because matching ignores extras; this lets cancel here and in stopConnectionService find
        // the armed alarm.
        return PendingIntent.getBroadcast(
                context,
                7,
                i,
                flags);
    }

    /**
     * Starts ConnectionService if there are unsent locations and, in trigger mode,
     * schedules the next connection alarm.
     */
    public static void scheduleConnection(final Context context, final Intent intent) {
        if (CoreUtils.isNetworkConnected(context)) {
            // The check for unsent data runs through a callback, so the service is started from
            // fetchUnsent's callback rather than before this method returns.
            DatabaseManager.getInstance(context).fetchUnsent(new DatabaseManager.FetchLocationsCallback() {
                @Override
                public void onLocations(ArrayList<LocationEntity> locationEntities) {
                    if(locationEntities.size() > 0) {
                        logger.info("startConnectionService");
                        final Intent intent = new Intent(context, ConnectionService.class);
                        WakefulBroadcastReceiver.startWakefulService(context, intent);
                    } else {
                        logger.info("locationEntities.size() = 0 -> do not start ConnectionService");
                    }
                }
            });
        } else {
            logger.info("no network -> do not start ConnectionService");

            final Intent i = new Intent("com.jalberix.wiatag.BG_ERROR");
            i.putExtra("bg_connection_error", 2);
            context.sendBroadcast(i);
        }

        // intent must not be null here. A missing mode reads as 0, which arms no alarm.
        int connectMode = intent.getIntExtra("key_connect_mode", 0);
        if (connectMode == 1) {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final PendingIntent pendingIntent = createConnectionPendingIntent(intent, context);
            logger.info("setAlarmManager min=" + intent.getIntExtra("key_connect_mode_timeout", 5));
            // Any earlier alarm is cancelled before a new one is set, so repeated calls leave one
            // alarm at a time.
            alarmManager.cancel(pendingIntent);
            final long minuteInMillis = 60 * 1000;
            // The timeout is in minutes and defaults to 5, giving 5 * 60000 = 300000 ms. The
            // multiplication is done in long, so it cannot overflow an int.
            long timeout = intent.getIntExtra("key_connect_mode_timeout", 5) * minuteInMillis;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setExactAndAllowWhileIdle lets the alarm fire during Doze idle periods, which
                // plain setExact does not.
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + timeout,
                        pendingIntent);
            } else {
                alarmManager.setExact(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + timeout,
                        pendingIntent);
            }
        }
    }

    public static void stopConnectionService(final Context context) {
        logger.info("stopConnectionService");
        final Intent intent = new Intent(context, ConnectionService.class);
        context.stopService(intent);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createConnectionPendingIntent(null, context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every received broadcast also notifies RestoreRunningServiceReceiver before the action
        // is checked.
        Intent restoreIntent = new Intent(context, RestoreRunningServiceReceiver.class);
        context.sendBroadcast(restoreIntent);

        if ("com.jalberix.wiatag.CONNECTION".equals(intent.getAction())) {
            logger.info("### Receive some intent in the on receive method " + intent.getAction() + " " + intent.toString());
            scheduleConnection(context, intent);
        }
    }
}
