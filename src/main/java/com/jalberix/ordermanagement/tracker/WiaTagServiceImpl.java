/*
 * A location tracking service built on WiaTagService; most of its overrides supply fixed values to
 * the base class. start() launches it, as a foreground service from Android O on, and stop() ends
 * it. The login data comes from app settings each time it is asked for, and initServiceState sets
 * the base class's protected fields, including a LocationsFilter. onStartWork creates the
 * notification channel, builds a notification that opens HomeActivity, and calls startForeground.
 */
package com.jalberix.ordermanagement.tracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import a6.AppSettings;
import app.R;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.connection.AuthData;
import com.jalberix.wiatag.core.connection.PositionalData;
import com.jalberix.wiatag.core.location_awareness.LocationsFilter;

public class WiaTagServiceImpl extends WiaTagService {

    /**
     * A string resource id is reused as the notification id for startForeground, which does not
     * accept 0; the same id is used on every start.
     */
    private static final int notificationId = R.string.loc;

    /**
     * Null until onStartWork builds it.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * From Android O on, a service started this way must call startForeground soon after it
     * starts, or the system stops it. onStartWork() below is where startForeground is called.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WiaTagServiceImpl.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, WiaTagServiceImpl.class);
        context.stopService(intent);
    }

    @Override
    protected AuthData getAuthData() {
        // Unit id, unit password, tracker host and port are read at each call, so changed settings
        // take effect the next time the base class asks for login data.
        AppSettings preferences = OrderApp.getPreferences(this);
        String login = preferences.getUnitId();
        String password = preferences.getUnitPassword();
        String server = preferences.getTrackerHost();
        int port = preferences.getTrackerPort();
        return new AuthData(server, port, login, password, false, false, 0);
    }

    @Override
    protected PositionalData getPositionalData() {
        return new PositionalData(true, true, true, true, null, null, false, false);
    }

    @Override
    protected boolean isThereFailedSendingAttempt() {
        return false;
    }

    @Override
    protected void prepareService() {

    }

    @Override
    protected void onServiceDestroyed() {

    }

    @Override
    protected void onMotionOccurred(String state) {

    }

    @Override
    protected void onStartWork() {
        // getSystemService can return null, and channels exist only from Android O, so the channel
        // is created only when both conditions hold. Creating it again with the same id on a later
        // start does not make a duplicate.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "start_service",
                    getString(R.string.loc),
                    NotificationManager.IMPORTANCE_HIGH
            );
            notificationManager.createNotificationChannel(channel);
        }

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        PendingIntent pendingIntent;
        // From Android 12 (S) on, a PendingIntent must declare whether it is mutable, so
        // FLAG_IMMUTABLE is added there. FLAG_UPDATE_CURRENT with request code 0 reuses one
        // PendingIntent for HomeActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The channel id must match the one created above. Below Android O, NotificationCompat
        // ignores it.
        notificationBuilder = new NotificationCompat.Builder(
                this,
                "start_service"
        ).setSmallIcon(R.drawable.ic_round_icon).setContentTitle(getString(R.string.loc)).setContentText(getString(R.string.permission__location_is_being_used_description2)).setColor(getResources().getColor(R.color.black)).setAutoCancel(false).setPriority(NotificationCompat.PRIORITY_MAX).setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();
        // Plain assignment replaces any flags the builder set, so FLAG_FOREGROUND_SERVICE is the
        // only one left.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(notificationId, notification);
    }

    @Override
    protected void initServiceState() {
        // These are the base class's protected fields; isCollecting starts false, and the filter
        // is built once here.
        serviceMode = 0;
        connectMode = 0;
        locationSource = 0;
        serviceModeTimeout = 5;
        connectModeTimeout = 5;
        motionDetectors = 31;
        motionTimeout = 1;
        isCollecting = false;
        serviceId = 0;
        targetPackage = "com.example.ordertracker";
        locationsFilter = new LocationsFilter.Builder().setMinTime(30000L).setMaxAccuracy(500.0F).setMinDistance(15.0F).setMinSpeed(2.777778F).setMinCourseChange(30.0F).setSkipStill(true).build();
    }
}
