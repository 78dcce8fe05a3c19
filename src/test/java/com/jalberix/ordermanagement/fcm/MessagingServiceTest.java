/*
 * Hands MessagingService the intents that the push host delivers, then checks the side effects:
 * message-sync broadcasts, posted notifications, the messages-outdated flag and the device token
 * registered with the server. setUp starts the local ApiServer and logs in, so token registration
 * has a driver record to update. It also starts recording sync broadcasts before any push arrives.
 * deliver builds a new service instance per intent, runs one start command and drains the main
 * looper, so each push is fully handled before the test asserts.
 */
package com.jalberix.ordermanagement.fcm;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;


import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.ui.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    /**
     * Filled by TestServers.recordBroadcasts with each sync-messages broadcast sent after setUp;
     * its size counts the pushes that asked for a sync.
     */
    private List<Intent> syncBroadcasts;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.startApi(app);
        TestServers.login("+15550001", "anna-pass");
        syncBroadcasts = TestServers.recordBroadcasts("com.jalberix.ordermanagement.ACTION_SYNC_MESSAGES");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Hands the service an intent as the push host does. */
    private void deliver(Intent intent) {
        // startCommand(0, 1) passes no flags and start id 1; every call creates a fresh service
        // instance.
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
        // Runs anything the service posted to the main thread before the caller inspects
        // broadcasts or notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(String payload) {
        // The payload goes in the "message" extra as a JSON string whose "t" holds the text and
        // whose optional "p" object holds the parameters read back as MessageParams in the order
        // test.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender")
                .putExtra("message", payload));
    }

    @Test
    public void aChatPushAsksForAMessageSyncAndShowsANotification() {
        // An empty params object still counts as a chat push: one sync broadcast carrying
        // is_push=true and a notification under id 1.
        push("{\"t\":\"New message from the dispatcher\",\"p\":{}}");
        assertEquals(1, syncBroadcasts.size());
        assertTrue(syncBroadcasts.get(0).getBooleanExtra("is_push", false));
        Notification notification = shadowOf(notifications).getNotification(1);
        // The channel must exist as well, since Android 8 and later do not show a notification on
        // an unregistered channel.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        assertEquals("Order Tracker", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(OrderApp.getPreferences(app).isMessagesOutdated());

        // A second chat push, this time with no "p" at all, sends a second broadcast, so repeated
        // chat pushes are not merged.
        push("{\"t\":\"Another message from the dispatcher\"}");
        assertEquals(2, syncBroadcasts.size());
    }

    @Test
    public void anOrderPushShowsANotificationThatOpensHomeWithItsParams() {
        // With an "nid" of "vis" plus order and route ids, the push is treated as an order push:
        // no sync broadcast and exactly one notification.
        push("{\"t\":\"Please visit the bakery\",\"p\":{\"oid\":1001,\"rid\":301,\"nid\":\"vis\"}}");
        assertTrue(syncBroadcasts.isEmpty());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        // The intent saved behind the content PendingIntent is what tapping the notification would
        // open.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
        MessageParams params = (MessageParams) opens.getSerializableExtra("extra_message_params");
        assertEquals(Long.valueOf(1001), params.getOrderId());
        assertEquals(Long.valueOf(301), params.getRouteId());
        assertEquals("vis", params.getNotificationId());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheDriver() throws Exception {
        // The token is read back from local storage right away, while the server side is only
        // awaited below.
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1"));
        assertEquals("device-token-1", MessagingService.Companion.getToken(app));
        // Polls the server state until the first driver's "ej" object contains the token as "uid",
        // because registration completes asynchronously.
        await(() -> server.state().getAsJsonArray("drivers").get(0).getAsJsonObject()
                .getAsJsonObject("ej").toString().contains("\"uid\":\"device-token-1\""));
    }
}
