/*
 * Receives Firebase push messages and turns each one into either an in-app message-sync broadcast
 * or a system notification that opens the home screen. onMessageReceived first checks the
 * notification preference and the login state. It then parses the data payload into MessageParams
 * and passes it to showNotification, which picks a path from the sync state and from whether the
 * message carries a notification id. onNewToken saves each new token in the FCM_PREFS preferences
 * before asking the order manager to register it, and getToken reads that same entry back.
 */
package com.jalberix.ordermanagement.fcm

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import app.chat.ChatFragment
import app.order.data.MessageStore
import a6.AppSettings
import a6.DrawableIds
import a6.StringIds
import app.util.AppUtils
import app.util.MessageParser
import app.util.ViewUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.ordermanagement.OrderApp
import com.jalberix.ordermanagement.SyncService
import com.jalberix.ordermanagement.ui.main.HomeActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Random

class MessagingService : FirebaseMessagingService() {

    @TargetApi(Build.VERSION_CODES.O)
    private fun showNotification(params: MessageParams) {
        // A message with neither a notification id nor a type has nothing to show or route, so it
        // is dropped.
        if (params.notificationId == null && params.type == null) {
            return
        }
        val pending = MessageStore.getInstance(this).isSyncEnabled()
        val type = params.type
        // Messages without a notification id are handled in-app when SyncService is not syncing
        // and the store reports sync as not enabled. If the chat screen is open, it only gets the
        // refresh broadcast; otherwise the messages are also flagged outdated and a message
        // notification is shown.
        if (!SyncService.isSyncing && !pending
            && params.notificationId == null
        ) {
            if (!ChatFragment.isStarted) {
                OrderApp.getPreferences(this).isMessagesOutdated = true
                AppUtils.showMessageNotification(this, 1, type)
            }
            val intent = Intent("com.jalberix.ordermanagement.ACTION_SYNC_MESSAGES")
            intent.putExtra("is_push", true)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            return
        }
        // The same random value serves as the PendingIntent request code and the notification id.
        // Each notification therefore gets its own one-shot intent instead of reusing an earlier
        // one, and a repeated value would overwrite that notification.
        val id = Random().nextInt()
        val intent = HomeActivity.createMessageIntent(this, params)
        // From Android 12 (S) a PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // only on those versions.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                this,
                id,
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this,
                id,
                intent,
                PendingIntent.FLAG_ONE_SHOT
            )
        }
        val bitmap: Bitmap? = ViewUtils.getBitmapFromResource(this, DrawableIds.notificationLargeIcon)
        // The channel id must match the channel created below on Android 8+; the message type
        // string is also the visible text.
        val builder = NotificationCompat.Builder(this, "change_order")
            .setSmallIcon(DrawableIds.notificationSmallIcon)
            .setContentTitle(getString(StringIds.notificationTitle))
            .setContentText(type)
            .setStyle(NotificationCompat.BigTextStyle().bigText(type))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
        }
        val sound = ViewUtils.getNotificationSound(this)
        if (sound != null) {
            builder.setSound(sound)
        }
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8. Creating the same id again on every message is
        // allowed and leaves a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(StringIds.notificationTitle)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel =
                NotificationChannel("change_order", name, importance)
            notificationManager.createNotificationChannel(mChannel)
        }
        notificationManager.notify(id, builder.build())
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val preferences = OrderApp.getPreferences(this)
        // Nothing is shown or synced when notifications are turned off or no user is logged in.
        if (!preferences.isNotificationEnabled) {
            return
        }
        val settings = AppSettings(this)
        if (settings.isLoggedIn) {
            if (message.data.isNotEmpty()) {
                var params: MessageParams? = null
                // Each non-null payload value is parsed and overwrites params, so the last entry
                // in the map's iteration order decides the result. A message with an empty data
                // map is ignored.
                for (entry in message.data.entries) {
                    val value = entry.value
                    if (value != null) {
                        params = MessageParser.parseMessageParams(value)
                    }
                }
                if (params != null) {
                    showNotification(params)
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val preferences = getSharedPreferences("FCM_PREFS", MODE_PRIVATE)
        // commit writes synchronously, so the token is stored before registration runs.
        preferences.edit().putString("FCM_TOKEN", token).commit()
        val manager = OrderApp.getOrderManager(this)
        manager.registerPushToken(OrderApp.getPreferences(this))
    }

   companion object {
       /**
        * Returns an empty string when no token has been stored yet.
        */
       fun getToken(context: Context): String {
           return context.getSharedPreferences("FCM_PREFS", Context.MODE_PRIVATE)
               .getString("FCM_TOKEN", "") ?: ""
       }
   }
}
