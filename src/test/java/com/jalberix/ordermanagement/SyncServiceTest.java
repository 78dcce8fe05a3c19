/*
 * Tests the offline queue: requests made while TestServers.setOnline(false) holds are stored in
 * MessageStore, and going online queues a SyncService start that runStartedSync drives until the
 * service stops itself. setUp logs in, loads the order list to keep order 1001, and records the
 * sync broadcast before any test acts, so syncBroadcasts counts only what the test caused. Each
 * test then reads the server's state and the store to see which queued requests arrived, were
 * dropped or stayed pending.
 */
package com.jalberix.ordermanagement;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.request.SidRequest;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi;
import com.jalberix.ordermanagement.transport.task.TransportTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import a6.StringIds;
import json.TransportListener;
import app.order.data.MessageStore;
import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private List<Intent> syncBroadcasts;
    private ApiServer server;
    /**
     * Order 1001 as loadOrders returned it, so confirmOrder gets the object the app itself would;
     * get() fails setUp if the seed lacks that id.
     */
    private Order order;

    @Before
    public void setUp() throws Exception {
        server = TestServers.startApi(app);
        TestServers.login("+15550001", "anna-pass");
        OrderListResponseNewApi orders = (OrderListResponseNewApi) TestServers.call(app, m -> m.loadOrders(null));
        order = orders.getOrders().stream().filter(o -> o.getId() == 1001L).findFirst().get();
        syncBroadcasts = TestServers.recordBroadcasts("com.jalberix.ordermanagement.ACTION_SYNC_MESSAGES");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the SyncService that the app asked the system to start, until it stops itself; the
     * UpdateService that the home screen keeps running is there for it to bind.
     */
    private void runStartedSync() throws InterruptedException {
        // The sync binds UpdateService, so its binder is registered first; the next started
        // service must then be SyncService, which catches any other start queued ahead of it.
        UpdateService updates = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UpdateService.class),
                new ComponentName(app, UpdateService.class), updates.onBind(null));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), intent.getComponent().getClassName());
        SyncService service = Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1).get();
        // A sync that never stops itself fails here through await's ten-second timeout.
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void whatIsDoneOfflineIsQueuedAndSentWhenTheNetworkReturns() throws Exception {
        TestServers.setOnline(false);
        // Going offline must already have posted notification 94 on an existing channel, since
        // setOnline idles the main looper before returning.
        Notification reminder = shadowOf(notifications).getNotification(94);
        assertNotNull(notifications.getNotificationChannel(reminder.getChannelId()));

        File photo = new File(app.getFilesDir(), "door.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        TestServers.call(app, m -> m.confirmOrder(order, "At the back door", null));
        TestServers.call(app, m -> m.uploadOrderFile(1001, photo));
        // The confirm and the upload each become one wrapped request instead of a call, and sf
        // still 0 shows neither reached the server.
        assertEquals(2, MessageStore.getInstance(app).getWrappedRequests().size());
        assertEquals(0, server.order(1001).get("sf").getAsLong());

        TestServers.setOnline(true);
        assertNull(shadowOf(notifications).getNotification(94));
        runStartedSync();
        // sf moving from 0 to 512 shows the queued confirm was replayed; the photo arrived, the
        // store emptied and one broadcast went out.
        assertEquals(512, server.order(1001).get("sf").getAsLong());
        assertTrue(server.state().getAsJsonArray("files").toString().contains(".door.png"));
        assertTrue(MessageStore.getInstance(app).getWrappedRequests().isEmpty());
        assertEquals(1, syncBroadcasts.size());
    }

    @Test
    public void aQueuedConfirmOfAnOrderNoLongerOnItsRouteIsDroppedWithANotice() throws Exception {
        TestServers.setOnline(false);
        TestServers.call(app, m -> m.confirmOrder(order, "At the back door", null));
        // Still offline, the order moves to unit 102, off this driver's route, before the queued
        // confirm can be sent.
        TestServers.giveOrder(server, 1001, "102");

        TestServers.setOnline(true);
        // A poll of the update service may store the new list before the sync reads the store.
        TestServers.call(app, m -> m.refreshOrders());
        runStartedSync();
        // The confirm is dropped, not sent: sf stays 0, yet the store is emptied, a toast names
        // the discarded updates and the sync still broadcasts once.
        assertEquals(0, server.order(1001).get("sf").getAsLong());
        assertTrue(MessageStore.getInstance(app).getWrappedRequests().isEmpty());
        assertEquals(app.getString(StringIds.updatesDiscardedMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(1, syncBroadcasts.size());
    }

    @Test
    public void savedMessagesTheServerRefusesStayPending() throws Exception {
        TestServers.setOnline(false);
        TestServers.call(app, m -> m.sendMessage(Message.createLocalTextMessage("No signal here", 1718000000)));

        TestServers.setOnline(true);
        // A session id the server does not know makes the send fail, and the message must stay
        // marked offline in the store.
        OrderApp.getPreferences(app).setSessionId("ended");
        TestServers.call(app, m -> m.sendMessages());
        assertTrue(MessageStore.getInstance(app).getStoredMessages().get(0).isOffline());
    }

    @Test
    public void aSyncWhoseOrderListFailsStops() throws Exception {
        // The server goes away once the session is open, so the order list request fails.
        OrderApp.getOrderManager(app).registerListener(new TransportListener() {
            @Override
            public void onResult(TransportTask task, int taskId, Object result) {
                if (task.isFor(SidRequest.class)) server.stop();
            }

            @Override
            public void onError(TransportTask task, int taskId, ErrorWithReason error) {
            }

            @Override
            public void onCancelled(TransportTask task, int taskId) {
            }
        });
        // The test passes only if the service started here stops itself within runStartedSync's
        // wait.
        SyncService.start(app);
        runStartedSync();
    }
}
