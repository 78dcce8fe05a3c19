/*
 * Reacts to each broadcast by checking connectivity for a logged-in user, then either reminds them
 * that they are offline or resumes sync. onReceive first stores the offline flag in the app
 * preferences. When offline, it posts a high-importance notification with id 94 on the
 * sync_service channel and shows a toast. When online, it cancels that same notification and
 * starts SyncService if MessageStore reports sync enabled and the service is not already running.
 * The notificationManager field is filled in onReceive before either branch uses it.
 */
package a6;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SyncService;

import app.order.data.MessageStore;
import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.ViewUtils;

public class SyncReminderReceiver extends BroadcastReceiver {

    @Nullable
    private NotificationManager notificationManager;

    /**
     * Scans the running services for a class name equal to serviceClass's name, and returns false
     * when none matches or the list is empty.
     */
    private boolean isServiceRunning(@NonNull final Class<?> serviceClass,
                                     @NonNull final Context context) {
        final ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningServiceInfo service : activityManager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showReminderNotification(@NonNull final Context context) {
        final Bitmap largeIcon = ViewUtils.getBitmapFromResource(context, DrawableIds.notificationLargeIcon);
        final String notificationTitle = context.getString(StringIds.notificationTitle);
        final String notificationMessage = context.getString(StringIds.notificationText);
        // On O and later a notification is shown only on an existing channel: the sync's channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second channel, so
            // this can run on every offline broadcast.
            notificationManager.createNotificationChannel(new NotificationChannel("sync_service",
                    context.getString(StringIds.syncChannelName), NotificationManager.IMPORTANCE_HIGH));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "sync_service")
                .setSmallIcon(DrawableIds.notificationSmallIcon)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // Id 94 is the same id that onReceive cancels when the connection returns, so the two must
        // stay equal.
        notificationManager.notify(94, builder.build());
        ToastUtils.showMessage(context, StringIds.notificationTitle);
    }

    private void restartSyncIfEnabled(@NonNull final Context context) {
        if (MessageStore.getInstance(context).isSyncEnabled()
                && !isServiceRunning(SyncService.class, context)) {
            SyncService.start(context);
        }
    }

    @Override
    public void onReceive(@NonNull final Context context, @NonNull final Intent intent) {
        final AppSettings preferences = OrderApp.getPreferences(context);
        if (!preferences.isLoggedIn()) {
            return;
        }
        // This must be set before showReminderNotification runs, because that method uses the
        // field without its own lookup.
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        final boolean offline = !AppUtils.isNetworkConnected(context);
        preferences.setOffline(offline);
        if (offline) {
            showReminderNotification(context);
        } else {
            notificationManager.cancel(94);
            restartSyncIfEnabled(context);
        }
    }

}
