/*
 * Drives the chat screen under Robolectric against an API server started for each test. Each test
 * logs in, opens the chat from the home toolbar and checks one of: history, sending text, sending
 * photos, offline queueing, or loading older messages. The fields hold the server, the home screen
 * and the chat activity with its controller; openChat fills them and logs in only while home is
 * null. Requests go through OrderManager, and settle waits for them by queueing one more request
 * and waiting for its answer.
 */
package app.chat;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.R;
import com.jalberix.ordermanagement.SyncService;
import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.UpdateService;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.transport.request.ReadMessagesRequest;
import com.jalberix.ordermanagement.transport.response.MessagesResponse;
import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.TransportTask;
import com.jalberix.ordermanagement.ui.BaseFragmentActivity;
import com.jalberix.ordermanagement.ui.LoginActivity;
import com.jalberix.ordermanagement.ui.main.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import a6.StringIds;
import a6.ViewIds;
import api.OrderManager;
import app.order.data.MessageStore;
import app.res.ColorIds;
import app.util.OrderFormatter;
import json.TransportListener;
import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    /**
     * Stopped after each test. The older-messages test replaces it, so tearDown stops the
     * replacement.
     */
    private ApiServer server;
    /**
     * Stays set after login, so a second openChat in the same test reuses the home screen.
     */
    private HomeActivity home;
    /**
     * Kept to drive the chat's lifecycle; each openChat replaces it and chat.
     */
    private ActivityController<BaseFragmentActivity> controller;
    private BaseFragmentActivity chat;

    @Before
    public void setUp() throws Exception {
        server = TestServers.startApi(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in against the stand-in and shows the home screen. */
    private void login() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.emailInput)).setText("+15550001");
        ((EditText) login.findViewById(ViewIds.passwordInput)).setText("anna-pass");
        login.findViewById(ViewIds.submitButton).performClick();
        await(login::isFinishing);

        // The home screen binds the update service (BIND_AUTO_CREATE); here it gets the real one.
        UpdateService updates = Robolectric.buildService(UpdateService.class).create().get();
        // Registered before the home screen is set up, so the binding the screen makes then
        // receives this service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(updates, UpdateService.class), updates.onBind(null));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Opens the chat from the home screen's toolbar, as a phone does, and lets it load. */
    private void openChat() throws Exception {
        if (home == null) login();
        Toolbar toolbar = home.findViewById(ViewIds.mainToolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_chat, 0);
        // The menu action only starts an intent. The test reads that intent and builds the chat
        // from it, so its extras reach the host.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BaseFragmentActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(BaseFragmentActivity.class, next).setup();
        chat = controller.get();
        assertTrue(chat.getSupportFragmentManager().findFragmentById(ViewIds.content) instanceof ChatFragment);
        // The host polls the unit as it connects, and the chat reads new messages after it; the
        // history is asked for 300 ms after the view is made.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // This second wait covers the history request posted by the delayed step.
        settle();
    }

    /** Waits for the answers of the requests queued so far: OrderManager runs them in order. */
    private static void settle() throws Exception {
        // Runs pending main-thread work first, so any requests it posts are queued before the
        // marker.
        shadowOf(Looper.getMainLooper()).idle();
        OrderManager manager = OrderApp.getOrderManager(RuntimeEnvironment.getApplication());
        AtomicBoolean done = new AtomicBoolean();
        // The returned task id marks this request. Because requests run in order, its answer means
        // every earlier request has been answered.
        int id = manager.loadStoredOrders(null);
        TransportListener listener = new TransportListener() {
            @Override
            public void onResult(TransportTask task, int taskId, Object result) {
                // Only the marker's own callback sets the flag, and an error ends the wait just as
                // a result does; once true, the flag stays true.
                done.compareAndSet(false, taskId == id);
            }

            @Override
            public void onError(TransportTask task, int taskId, ErrorWithReason error) {
                done.compareAndSet(false, taskId == id);
            }

            @Override
            public void onCancelled(TransportTask task, int taskId) {
            }
        };
        manager.registerListener(listener);
        await(done::get);
        // Removed again so repeated settle calls do not pile listeners onto the shared manager.
        manager.unregisterListener(listener);
    }

    private ListView list() {
        return chat.findViewById(ViewIds.messageList);
    }

    /**
     * Reads items from the adapter, so rows scrolled out of view are included.
     */
    private List<Message> rows() {
        List<Message> rows = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) rows.add((Message) adapter.getItem(i));
        return rows;
    }

    private View row(int position) {
        // Passing no convert view asks the adapter for a newly bound row instead of a recycled
        // one.
        return list().getAdapter().getView(position, null, list());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsInTimeOrderWithIncomingAndOutgoingRowsAndAgainFromTheStore() throws Exception {
        openChat();
        // Runs the same checks on the first visit and again on the visit after the chat is
        // reopened.
        for (int visit = 0; visit < 2; visit++) {
            if (visit == 1) {
                // The service goes away while the chat shows; leaving the chat still releases its binding.
                Field field = BaseFragmentActivity.class.getDeclaredField("serviceConnection");
                field.setAccessible(true);
                ServiceConnection connection = (ServiceConnection) field.get(chat);
                connection.onServiceDisconnected(null);
                // Back to the home screen and into the chat again: now the history comes from the store.
                controller.pause().stop().destroy();
                assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(connection));
                // openChat now reuses home and replaces controller and chat with the new visit.
                openChat();
            }
            List<Message> rows = rows();
            assertEquals(3, rows.size());
            assertTrue(rows.get(0).getTime() < rows.get(1).getTime() && rows.get(1).getTime() < rows.get(2).getTime());
            View first = row(0), second = row(1);
            // The first row is an incoming message and the second an outgoing one; each row holds
            // both roots and shows only one.
            assertEquals(View.VISIBLE, first.findViewById(ViewIds.incomingRoot).getVisibility());
            assertEquals(View.GONE, first.findViewById(ViewIds.outgoingRoot).getVisibility());
            assertEquals("Good morning, your route is ready.", text(first, ViewIds.incomingText));
            assertEquals(View.VISIBLE, second.findViewById(ViewIds.outgoingRoot).getVisibility());
            assertEquals(View.GONE, second.findViewById(ViewIds.incomingRoot).getVisibility());
            assertEquals("Thanks, starting now.", text(second, ViewIds.outgoingText));
        }
    }

    /** The driver's messages the server holds, newest last. */
    private List<JsonObject> serverMessages() {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.state().getAsJsonArray("messages")) {
            // Only messages whose driver is 11 are counted, so the totals below start from three.
            if (e.getAsJsonObject().get("driver").getAsLong() == 11) mine.add(e.getAsJsonObject());
        }
        return mine;
    }

    private void send(String text) {
        ((EditText) chat.findViewById(ViewIds.messageInput)).setText(text);
        chat.findViewById(ViewIds.sendButton).performClick();
    }

    @Test
    public void aSentTextReachesTheServerAndShowsAsSent() throws Exception {
        openChat();
        send("On my way");
        // Before the server answers, the new fourth row, after the three history rows, shows the
        // sending label where its time goes.
        assertEquals(chat.getString(StringIds.sending), text(row(3), ViewIds.outgoingTime));

        // Three history messages plus this one: the server holds four once it arrives.
        await(() -> serverMessages().size() == 4);
        JsonObject sent = serverMessages().get(3).getAsJsonObject("p");
        assertEquals("On my way", sent.get("text").getAsString());
        Message row = rows().get(3);
        // The payload's ej.msg_id carries the row's uuid, tying the server's copy to the local
        // row.
        assertEquals(row.getUuid(), sent.getAsJsonObject("ej").get("msg_id").getAsString());
        await(() -> !text(row(3), ViewIds.outgoingTime).equals(chat.getString(StringIds.sending)));
        assertEquals(OrderFormatter.INSTANCE.formatDateOrTime(row.getTime(), chat), text(row(3), ViewIds.outgoingTime));

        // A later read brings the server's copy of it with an answer: only the answer is added.
        Message copy = Message.createMessageFromDb(row.getUuid(), "On my way", row.getTime(), 1, null, null);
        Message answer = Message.createMessageFromDb("", "Thanks", row.getTime() + 1, 0, null, null);
        ChatFragment fragment = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(ViewIds.content);
        // The result is fed to the fragment directly, as if a read request had answered, without
        // going through the server.
        fragment.onResult(new ReadMessagesRequest(0, 0), 0, new MessagesResponse(List.of(copy, answer)));
        // The copy shares the sent row's uuid, text and time, yet the rows after the history are
        // just the sent row and the answer.
        assertEquals(List.of(row, answer), rows().subList(3, rows().size()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app's host runs it (AppLauncher)
    public void aPhotoFromTheCameraGoesUpAsAMultipartMessage() throws Exception {
        openChat();
        // Granted up front so the camera button leads to the capture intent read below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TestServers.installCamera();

        chat.findViewById(ViewIds.backButton).performClick(); // the camera button
        ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app names the output through EXTRA_OUTPUT. The photo is written to the file in the
        // pictures directory that carries that uri's last path segment.
        File photo = new File(chat.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        TestServers.takePhoto(photo);
        // The result has no data intent, so the app has to find the photo through the output uri
        // it chose.
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK, null);
        chat.findViewById(ViewIds.sendButton).performClick();

        await(() -> serverMessages().size() == 4);
        JsonObject files = serverMessages().get(3).getAsJsonObject("p").getAsJsonObject("files");
        // The payload maps the photo's file name to a server path, and that path must also be in
        // the server's list of uploaded files.
        String path = files.get(photo.getName()).getAsString();
        assertTrue(server.state().getAsJsonArray("files").contains(new JsonPrimitive(path)));
        await(() -> !text(row(3), ViewIds.outgoingTime).equals(chat.getString(StringIds.sending)));
        ViewGroup attaches = row(3).findViewById(ViewIds.outgoingAttaches);
        assertEquals(View.VISIBLE, attaches.getVisibility());
        assertTrue(attaches.getChildAt(0) instanceof ImageView);
    }

    private int toolbarColor() {
        // The toolbar's background is a plain color, which is read to tell the online and offline
        // states apart.
        return ((ColorDrawable) chat.findViewById(ViewIds.attachmentsToolbar).getBackground()).getColor();
    }

    @Test
    public void offlineAMessageStaysPendingAndGoesWhenTheSyncRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        openChat();
        TestServers.setOnline(false);
        assertEquals(chat.getColor(ColorIds.toolbarOffline), toolbarColor());
        send("No signal here");
        // Sending offline keeps the message in the store and turns its sync flag on. The row still
        // shows, and the server stays at three.
        await(() -> MessageStore.getInstance(app).isSyncEnabled());
        assertEquals("No signal here", rows().get(3).getParams().getText());
        assertEquals(3, serverMessages().size());

        TestServers.setOnline(true);
        assertEquals(chat.getColor(ColorIds.toolbarOnline), toolbarColor());
        Intent started;
        // Other services may have been started first; they are skipped until the sync service's
        // intent comes up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(SyncService.class.getName()));
        // Robolectric does not run started services by itself, so the test creates the sync
        // service from that intent and runs one start command.
        Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        await(() -> serverMessages().size() == 4);
        assertEquals("No signal here", serverMessages().get(3).getAsJsonObject("p").get("text").getAsString());
        // The store's sync flag clears once the queued message has gone.
        await(() -> !MessageStore.getInstance(app).isSyncEnabled());
    }

    @Test
    public void olderMessagesLoadOnRefreshWithTheDriversOwnAfterASend() throws Exception {
        // 33 older messages, every third from the driver: the server holds more than a page.
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/api-seed.json"))).getAsJsonObject();
        for (int i = 0; i < 33; i++) {
            seed.getAsJsonArray("messages").add(JsonParser.parseString("{\"driver\": 11, \"t\": " + (1717990000 + i)
                    + ", \"p\": {\"text\": \"Older " + i + "\", \"flags\": " + (i % 3 == 0 ? 1 : 0) + "}}"));
        }
        Path file = Files.createTempFile("api-seed", ".json");
        Files.writeString(file, seed.toString());
        server.stop();
        // Port 0 lets the server take any free port; port() reports it, and the app's server url
        // is then set to it.
        server = ApiServer.start(0, file);
        OrderApp.getPreferences(RuntimeEnvironment.getApplication()).setServerUrl("http://127.0.0.1:" + server.port() + "/");

        openChat();
        send("Back at the depot");
        // 3 seeded, 33 added and 1 sent make 37.
        await(() -> serverMessages().size() == 37);
        int shown = rows().size();
        long oldest = rows().get(0).getTime();
        // The refresh listener is private, so it is read by reflection and called as a pull
        // gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(ViewIds.refreshLayout))).onRefresh();

        await(() -> rows().size() > shown);
        List<Message> rows = rows();
        assertTrue(rows.get(0).getTime() < oldest);
        // Every older message from the first loaded on, the driver's own among them, in time order.
        int first = (int) (rows.get(0).getTime() - 1717990000);
        for (int i = first; i < 33; i++) assertEquals("Older " + i, rows.get(i - first).getParams().getText());
        // The count is 33 minus first older rows, plus 3 seeded and 1 sent; with first at 10 that
        // makes 27 rows.
        assertEquals(36 - first + 1, rows.size());
        assertEquals("Back at the depot", rows.get(rows.size() - 1).getParams().getText());
    }
}
