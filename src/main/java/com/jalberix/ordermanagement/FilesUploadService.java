/*
 * startUpload packs an order and its attachment paths into a service intent. onStartCommand
 * unpacks them into fields, posts a foreground notification and sends the file at currentIndex
 * through the OrderManager from OrderApp, keeping the returned task id. UploadCallback accepts
 * only results whose id it holds, then advances the index and sends the next file, so the files go
 * out in array order; after the last one it hands over to a queued start or stops. A failed file
 * raises a notification whose repeat and cancel actions come back as broadcasts to ActionReceiver,
 * which resends that same file or moves on.
 */
package com.jalberix.ordermanagement;

import a6.DrawableIds;
import a6.StringIds;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import api.OrderManager;

import json.TransportListener;
import app.util.ViewUtils;

import com.jalberix.ordermanagement.model.OrderAttachment;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.request.UpdateOrderFileRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.TransportTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Foreground service that uploads an order's attachment files one at a time. It keeps the index of
 * the next file in the start intent's counter extra. An upload started while a file is being sent
 * waits for the running one to end.
 */
public class FilesUploadService extends Service {

    private static final String EXTRA_ORDER = FilesUploadService.class.getName() + ".arg_order";
    private static final String EXTRA_ATTACHES = FilesUploadService.class.getName() + ".arg_attaches";
    private static final String EXTRA_IS_DONE = FilesUploadService.class.getName() + ".arg_is_done";
    private static final String EXTRA_COUNTER = FilesUploadService.class.getName() + ".arg_counter";

    private OrderManager fileUploader;
    private final TransportListener uploadListener = new UploadCallback();
    private Order order;
    private String[] attachUrls;
    private boolean isDone;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Task ids of uploads sent and not yet answered; the callbacks ignore ids not in it, and a
     * non-empty set is what makes onStartCommand queue a new start.
     */
    private Set<Integer> pendingRequestIds = new HashSet<>();
    /**
     * Index into attachUrls of the file being sent, which also equals the number of files already
     * uploaded.
     */
    private int currentIndex;
    private Intent startIntent;
    /**
     * Starts that arrived while a file was in flight, taken first-in first-out by
     * startWaitingOrStop.
     */
    private final List<Intent> waitingStarts = new ArrayList<>();

    private void showForegroundProgress() {
        Bitmap largeIcon = ViewUtils.getBitmapFromResource(this, DrawableIds.notificationLargeIcon);
        // The channel id must match the one created in createNotificationChannel. Indeterminate
        // progress draws an animated bar, so only the text shows the counts, e.g. arguments 0 and
        // 3 before the first of three files.
        notificationBuilder = new NotificationCompat.Builder(this, "files_upload_service")
                .setSmallIcon(DrawableIds.notificationSmallIcon)
                .setContentTitle(getString(StringIds.uploadTitle))
                .setContentText(getString(StringIds.uploadProgress, String.valueOf(currentIndex), String.valueOf(attachUrls.length)))
                .setProgress(attachUrls.length, currentIndex, true);
        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }
        // Id 2 is shared with the progress updates and the failure notification, so each one
        // replaces the last in place.
        startForeground(2, notificationBuilder.build());
    }

    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from O on; creating one with an id that already exists adds no second
        // channel, so this can run on every start.
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("files_upload_service", getString(StringIds.uploadTitle),
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Each attachment URL is later opened as a local File path. On O and later a foreground start
     * obliges the service to call startForeground, which happens only when order and URLs are
     * present, so without them the service is not started.
     */
    public static void startUpload(Context context, Order order, List<OrderAttachment> attaches, boolean done) {
        // Returns without starting anything when there is no order or no attachment.
        if (order == null || attaches.isEmpty()) {
            return;
        }
        String[] attachUrls = new String[attaches.size()];
        for (int i = 0; i < attaches.size(); i++) {
            attachUrls[i] = attaches.get(i).getUrl();
        }
        Intent intent = new Intent(context, FilesUploadService.class)
                .putExtra(EXTRA_ORDER, order)
                .putExtra(EXTRA_ATTACHES, attachUrls)
                .putExtra(EXTRA_IS_DONE, done);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private void updateProgressNotification(int uploadCount) {
        // Rebuilds from the current builder and reposts under id 2, replacing the visible
        // notification.
        notificationBuilder.setContentText(getString(StringIds.uploadProgress, String.valueOf(uploadCount), String.valueOf(attachUrls.length))).setProgress(attachUrls.length, uploadCount, true);
        notificationManager.notify(2, notificationBuilder.build());
    }

    private void showFailureNotification() {
        Bitmap largeIcon = ViewUtils.getBitmapFromResource(this, DrawableIds.notificationLargeIcon);

        PendingIntent repeatPendingIntent;
        // Android 12 and later require an explicit mutability flag: immutable, as targeting 34
        // refuses a mutable implicit one. The intents name this app, so only its receiver gets
        // them. Both share request code 101 but differ by action, so they stay distinct
        // PendingIntents.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            repeatPendingIntent = PendingIntent.getBroadcast(this, 101, new Intent("repeat").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            repeatPendingIntent = PendingIntent.getBroadcast(this, 101, new Intent("repeat").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }
        PendingIntent cancelPendingIntent;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            cancelPendingIntent = PendingIntent.getBroadcast(this, 101, new Intent("cancel").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            cancelPendingIntent = PendingIntent.getBroadcast(this, 101, new Intent("cancel").setPackage(getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        }
        // Replaces the progress builder with this one, which is why repeat calls
        // showForegroundProgress to rebuild the progress notification.
        notificationBuilder = new NotificationCompat.Builder(this, "files_upload_service")
                .setSmallIcon(DrawableIds.notificationSmallIcon)
                .setContentTitle(getString(StringIds.uploadFailedTitle))
                .setContentText(getString(StringIds.uploadFailedText))
                .addAction(DrawableIds.actionRepeat, getString(StringIds.repeat), repeatPendingIntent)
                .addAction(DrawableIds.actionCancel, getString(StringIds.cancel), cancelPendingIntent);
        if (largeIcon != null) {
            notificationBuilder.setLargeIcon(largeIcon);
        }
        notificationManager.notify(2, notificationBuilder.build());
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.receiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("repeat");
        intentFilter.addAction("cancel");
        // Registered once per service instance and unregistered in onDestroy; not exported, so
        // other apps cannot send it the repeat and cancel actions.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fileUploader.unregisterListener(uploadListener);
        unregisterReceiver(this.receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A file is still in flight, so the intent is queued for startWaitingOrStop instead of
        // overwriting the fields the running upload uses.
        if (!pendingRequestIds.isEmpty()) {
            waitingStarts.add(intent);
            return START_STICKY;
        }
        this.startIntent = intent;
        fileUploader = OrderApp.getOrderManager(this);
        fileUploader.registerListener(uploadListener);
        if (intent == null) {
            // A sticky restart after the process died: the upload and its counter went with it.
            stopSelf();
            return START_NOT_STICKY;
        }
        order = (Order) intent.getSerializableExtra(EXTRA_ORDER);
        attachUrls = intent.getStringArrayExtra(EXTRA_ATTACHES);
        isDone = intent.getBooleanExtra(EXTRA_IS_DONE, true);
        if (order != null && attachUrls != null && attachUrls.length > 0) {
            createNotificationChannel();
            // Fresh intents from startUpload carry no counter, so they start at file 0; an intent
            // that already holds a counter resumes at that index.
            currentIndex = this.startIntent.getIntExtra(EXTRA_COUNTER, 0);
            showForegroundProgress();
            // Only one upload is in flight at a time; onResult starts the next one.
            pendingRequestIds.add(fileUploader.uploadOrderFile(order.getId(), new File(attachUrls[currentIndex])));
        }
        // START_STICKY asks the system to restart the service after its process is killed,
        // delivering a null intent that the branch above handles.
        return START_STICKY;
    }

    /** Begins an upload started while a file was being sent, or, with none waiting, stops. */
    private void startWaitingOrStop() {
        if (waitingStarts.isEmpty()) {
            // true removes the progress notification along with the foreground state.
            stopForeground(true);
            stopSelf();
        } else {
            // Re-enters onStartCommand directly with the oldest queued intent; it is accepted only
            // if no upload id is pending at that moment.
            onStartCommand(waitingStarts.remove(0), 0, 0);
        }
    }

    private class UploadCallback implements TransportListener {
        @Override
        public void onResult(TransportTask task, int taskId, Object result) {
            // Ignores results for other request types or for ids this service is not waiting on.
            if (task.isFor(UpdateOrderFileRequest.class)
                    && pendingRequestIds.contains(taskId)) {
                pendingRequestIds.remove(taskId);
                currentIndex++;
                // Stores progress in the held start intent, e.g. after the first of three files
                // the counter becomes 1 and the next send uses attachUrls[1].
                startIntent.putExtra(EXTRA_COUNTER, currentIndex);
                if (currentIndex < attachUrls.length) {
                    updateProgressNotification(currentIndex);
                    pendingRequestIds.add(fileUploader.uploadOrderFile(order.getId(), new File(attachUrls[currentIndex])));
                } else {
                    // Resets the counter so this intent, if started again, begins from the first
                    // file.
                    startIntent.putExtra(EXTRA_COUNTER, 0);
                    startWaitingOrStop();
                }
            }
        }

        @Override
        public void onCancelled(TransportTask task, int taskId) {
        }

        @Override
        public void onError(TransportTask task, int taskId, ErrorWithReason errorWithReason) {
            if (task.isFor(UpdateOrderFileRequest.class)
                    && pendingRequestIds.contains(taskId)) {
                // The index stays on the failed file, so repeat resends it rather than the next
                // one.
                pendingRequestIds.remove(taskId);
                showFailureNotification();
            }
        }
    }

    private BroadcastReceiver receiver;

    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "repeat":
                    showForegroundProgress();
                    // Retries attachUrls[currentIndex], the file that failed, under a new task id.
                    pendingRequestIds.add(fileUploader.uploadOrderFile(order.getId(),
                            new File(attachUrls[currentIndex])));
                    break;
                case "cancel":
                    // Cancel abandons the remaining files of this upload and moves to a queued
                    // start or stops the service.
                    startWaitingOrStop();
                    break;
            }
        }
    }
}
