/*
 * Drives FilesUploadService against a local API server under Robolectric: each test logs in, hands
 * photos to the static startUpload, runs the service intent the app queued and reads back which
 * paths the server holds under order/<id>/. setUp must start the server before logging in, because
 * startApi resets the app's static state and points its settings at the new port. Robolectric
 * never starts a service by itself, so runStartedUpload pulls the queued intent and drives the
 * first start command by hand.
 */
package com.jalberix.ordermanagement;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.jalberix.ordermanagement.model.OrderAttachment;
import com.jalberix.ordermanagement.model.order.Order;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import a6.StringIds;
import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FilesUploadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServers.startApi(app);
        TestServers.login("+15550001", "anna-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the id is set; it picks the order/<id>/ prefix that serverFiles later filters on.
     */
    private static Order order(long id) {
        Order order = new Order();
        order.setId(id);
        return order;
    }

    /** Photos attached to an order's comment, as the order screen hands them to the service. */
    private List<OrderAttachment> photos(String... names) throws Exception {
        // Each name becomes a real file holding the name's own bytes, and the attachment's url is
        // its absolute path; deleting that file is how a test makes one upload fail.
        List<OrderAttachment> photos = new ArrayList<>();
        for (String name : names) {
            File file = new File(app.getFilesDir(), name);
            Files.write(file.toPath(), name.getBytes());
            OrderAttachment photo = new OrderAttachment(true);
            photo.setName(name);
            photo.setUrl(file.getAbsolutePath());
            photos.add(photo);
        }
        return photos;
    }

    /** Runs the upload service that the app asked the system to start. */
    private FilesUploadService runStartedUpload() {
        // getNextStartedService removes the intent from the queue, so each call takes the oldest
        // start not yet run.
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(FilesUploadService.class, intent).create().startCommand(0, 1).get();
    }

    /** The files the server holds for an order. */
    private List<String> serverFiles(long orderId) {
        List<String> files = new ArrayList<>();
        // Server order is kept, since the tests index the result; the trailing slash keeps order
        // 1002 from also matching a path like order/10020/.
        server.state().getAsJsonArray("files").forEach(path -> {
            if (path.getAsString().startsWith("order/" + orderId + "/")) files.add(path.getAsString());
        });
        return files;
    }

    @Test
    public void eachFileReachesTheOrderOnTheServer() throws Exception {
        // Both starts are queued before the service runs, and the second intent reaches the same
        // instance with start id 2, so both orders' files must come from one service.
        FilesUploadService.startUpload(app, order(1002), photos("door.png", "receipt.png"), true);
        // Another order's photo, confirmed while the first upload runs.
        FilesUploadService.startUpload(app, order(1003), photos("gate.png"), true);
        FilesUploadService service = runStartedUpload();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // The checks run only after the service stops itself; if it never does, await fails after
        // ten seconds.
        await(() -> shadowOf(service).isStoppedBySelf());
        List<String> files = serverFiles(1002);
        assertEquals(2, files.size());
        assertTrue(files.get(0).endsWith(".door.png"));
        assertTrue(files.get(1).endsWith(".receipt.png"));
        files = serverFiles(1003);
        assertEquals(1, files.size());
        assertTrue(files.get(0).endsWith(".gate.png"));
    }

    @Test
    public void aFailedFileIsOfferedForRepeatAndOnlyItIsSentAgain() throws Exception {
        List<OrderAttachment> photos = photos("door.png", "receipt.png");
        File receipt = new File(photos.get(1).getUrl());
        receipt.delete();
        FilesUploadService.startUpload(app, order(1002), photos, true);
        FilesUploadService service = runStartedUpload();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Checking actions too keeps the test from reading notification 2 before its repeat and
        // cancel buttons are set.
        await(() -> shadowOf(notifications).getNotification(2) != null
                && shadowOf(notifications).getNotification(2).actions != null);
        Notification failed = shadowOf(notifications).getNotification(2);
        assertEquals(app.getString(StringIds.repeat), failed.actions[0].title.toString());
        assertEquals(app.getString(StringIds.cancel), failed.actions[1].title.toString());
        // Targeting 34, the platform refuses a mutable PendingIntent of an implicit intent.
        assertTrue(shadowOf(failed.actions[0].actionIntent).isImmutable());
        assertTrue(shadowOf(failed.actions[1].actionIntent).isImmutable());
        assertEquals(app.getPackageName(), shadowOf(failed.actions[0].actionIntent).getSavedIntent().getPackage());
        assertEquals(app.getPackageName(), shadowOf(failed.actions[1].actionIntent).getSavedIntent().getPackage());
        // Only the door photo has arrived; the count of two after the repeat then proves just the
        // receipt was sent again.
        assertEquals(1, serverFiles(1002).size());

        // With the receipt back at the same path the repeat can succeed; send() fires the repeat
        // action as a tap would.
        Files.write(receipt.toPath(), "receipt".getBytes());
        failed.actions[0].actionIntent.send();
        await(() -> shadowOf(service).isStoppedBySelf());
        List<String> files = serverFiles(1002);
        assertEquals(2, files.size());
        assertTrue(files.get(1).endsWith(".receipt.png"));
    }

    @Test
    public void withNothingToUploadTheServiceDoesNotRun() {
        FilesUploadService.startUpload(app, order(1002), new ArrayList<>(), true);
        assertNull(shadowOf(app).getNextStartedService());

        // The system restarts the sticky service after its process died, without the upload.
        FilesUploadService restarted = Robolectric.buildService(FilesUploadService.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }
}
