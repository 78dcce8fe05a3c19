/*
 * Shared helpers that reset the app's static state, start the local API or tracker server and
 * point the app's settings at it, and drive the app as a user or the system would: logging in on
 * LoginActivity, opening HomeActivity, switching the network, recording local broadcasts and
 * installing a camera. startApi or startTracker must come first in a test, because both call
 * resetApp before writing settings. Requests run on OrderManager's thread, so await idles the main
 * looper until a condition holds, and call turns one request into its result or ErrorWithReason.
 */
package com.jalberix.ordermanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalberix.ordermanagement.ui.LoginActivity;

import org.robolectric.Robolectric;

import com.jalberix.ordermanagement.ui.main.HomeActivity;

import org.robolectric.android.controller.ActivityController;


import org.robolectric.RuntimeEnvironment;

import com.jalberix.ordermanagement.transport.response.ErrorWithReason;
import com.jalberix.ordermanagement.transport.task.TransportTask;


import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.ToIntFunction;

import a6.AppSettings;
import a6.ViewIds;
import api.OrderManager;
import json.TransportListener;
import stubs.api.ApiServer;
import stubs.tracker.TrackerServer;

/** Starts the stand-in servers for a test and points the app's settings at them. */
public final class TestServers {
    private TestServers() {
    }

    /**
     * The app keeps singletons in static fields, which outlive Robolectric's per-test application:
     * drop them, so each test starts the app afresh.
     */
    public static void resetApp() throws Exception {
        // A request still running from an earlier test must neither reach its listeners nor run
        // against this test's server.
        java.lang.reflect.Field managerField = OrderApp.class.getDeclaredField("orderManager");
        managerField.setAccessible(true);
        Object manager = managerField.get(null);
        if (manager != null) {
            for (String name : new String[]{"pending", "listeners"}) {
                java.lang.reflect.Field field = manager.getClass().getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(manager);
                // pending or listeners may be a Map or another Collection; any other type fails
                // the cast, and a renamed field fails getDeclaredField, so the reset breaks loudly
                // instead of leaving state behind.
                if (value instanceof java.util.Map) ((java.util.Map<?, ?>) value).clear();
                else ((java.util.Collection<?>) value).clear();
            }
            // shutdownNow interrupts a running task and discards queued ones; it runs after the
            // collections are emptied, so a task that still ends finds no listener to call.
            java.lang.reflect.Field executor = manager.getClass().getDeclaredField("executor");
            executor.setAccessible(true);
            ((java.util.concurrent.ExecutorService) executor.get(manager)).shutdownNow();
        }
        // Nulling these drops the instances of the earlier test; startApi writes its settings only
        // after this, or they would be lost with the dropped preferences.
        for (String field : new String[]{"orderManager", "preferences", "httpClient"}) {
            clear(OrderApp.class, field);
        }
        clear(app.order.data.MessageStore.class, "instance");
        clear(com.jalberix.wiatag.core.database.DatabaseManager.class, "instance");
        set(SyncService.class, "syncing", false);
        set(app.chat.ChatFragment.class, "isStarted", false);
        // FileProvider keeps the file roots of the first test's app directories.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        set(owner, name, null);
    }

    /**
     * Static fields only: the null target passed to set() requires it, and a boolean value is
     * unboxed for a primitive field.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static ApiServer startApi(Context context) throws Exception {
        resetApp();
        // Port 0 lets the system pick a free port, read back through port() for the URL; the seed
        // path is relative to the directory the tests run in.
        ApiServer server = ApiServer.start(0, Paths.get("stubs/server/data/api-seed.json"));
        AppSettings settings = OrderApp.getPreferences(context);
        settings.setServerUrl("http://127.0.0.1:" + server.port() + "/");
        settings.setServerChosen(true);
        return server;
    }

    /** Starts the tracker stand-in; the settings name it and its unit van1-tracker / van1-secret. */
    public static TrackerServer startTracker(Context context) throws Exception {
        resetApp();
        TrackerServer server = TrackerServer.start(0, Paths.get("stubs/server/data/tracker-seed.json"));
        AppSettings settings = OrderApp.getPreferences(context);
        settings.setTrackerHost("127.0.0.1");
        settings.setTrackerPort(server.port());
        settings.setUnitId("van1-tracker");
        settings.setUnitPassword("van1-secret");
        return server;
    }

    /** Logs the driver in through the login screen, as the app does; returns once it has closed. */
    public static void login(String phone, String password) throws InterruptedException {
        // setup() takes the screen through create, start and resume so its views exist before the
        // inputs are filled.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = screen.get();
        ((EditText) activity.findViewById(ViewIds.emailInput)).setText(phone);
        ((EditText) activity.findViewById(ViewIds.passwordInput)).setText(password);
        activity.findViewById(ViewIds.submitButton).performClick();
        // The click starts the login; the screen finishing itself is the success signal, and a
        // login that never finishes fails await's timeout.
        await(activity::isFinishing);
        screen.pause().stop().destroy();
    }

    /**
     * Starts a request through the app's OrderManager and waits for what its listeners hear: the
     * result, or the ErrorWithReason.
     */
    public static Object call(Context context, ToIntFunction<OrderManager> request) throws InterruptedException {
        OrderManager manager = OrderApp.getOrderManager(context);
        AtomicInteger id = new AtomicInteger();
        AtomicReference<Object> outcome = new AtomicReference<>();
        // The atomics carry values between the listener's callbacks and this thread; only the task
        // whose id the request returned fills the outcome.
        TransportListener listener = new TransportListener() {
            @Override
            public void onResult(TransportTask task, int taskId, Object result) {
                if (taskId == id.get()) outcome.set(result);
            }

            @Override
            public void onError(TransportTask task, int taskId, ErrorWithReason error) {
                if (taskId == id.get()) outcome.set(error);
            }

            @Override
            public void onCancelled(TransportTask task, int taskId) {
            }
        };
        // Registering before the request starts means a fast answer is not missed; applyAsInt
        // returns the task id that the listener matches.
        manager.registerListener(listener);
        id.set(request.applyAsInt(manager));
        // A cancelled task, which this listener ignores, or a null result leaves the wait running
        // until its ten-second timeout.
        await(() -> outcome.get() != null);
        manager.unregisterListener(listener);
        return outcome.get();
    }

    /**
     * Gives an order to a unit ("101" is the logged-in driver's van), as the dispatcher does through
     * the server's order/update call; the stand-in takes the driver's session for it.
     */
    public static void giveOrder(ApiServer server, long orderId, String unit) throws IOException {
        String params = "{\"itemId\":500,\"id\":" + orderId + ",\"callMode\":\"update\",\"u\":\"" + unit + "\"}";
        // The session id comes from the saved preferences, so this must run after login.
        URL url = new URL("http://127.0.0.1:" + server.port() + "/api?svc=order/update&sid="
                + OrderApp.getPreferences(RuntimeEnvironment.getApplication()).getSessionId()
                + "&params=" + URLEncoder.encode(params, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        String reply = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        connection.disconnect();
        // An error in an ordinary reply becomes an AssertionError carrying the whole reply, so a
        // refused hand-over fails the test at once.
        if (reply.contains("\"error\"")) {
            throw new AssertionError(reply);
        }
    }

    /**
     * Logs the driver in on the login screen, then starts Home as the login screen asks, with
     * UpdateService bindable the way Android binds it; returns once the route's orders are there.
     */
    public static ActivityController<HomeActivity> openHome(String phone, String password) throws Exception {
        login(phone, password);
        Application app = RuntimeEnvironment.getApplication();
        // UpdateService must be bindable before Home is built, since setup() creates and resumes
        // the screen; the intent used is the one the login screen started.
        provideUpdateService(app);
        ActivityController<HomeActivity> home =
                Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> !home.get().getOrders().isEmpty());
        return home;
    }

    /**
     * Lets the screens bind UpdateService as on a phone where it runs: Robolectric would otherwise
     * hand them a null binder.
     */
    public static void provideUpdateService(Application app) {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // onBind(null) yields the binder the screens then receive; the service is created but
        // never given a start command.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class), service.onBind(null));
    }

    /** The app's local broadcasts of this action from now on, as they are sent. */
    public static java.util.List<Intent> recordBroadcasts(String action) {
        // LocalBroadcastManager's sendBroadcast delivers on the main looper, so a test must idle
        // it, as await does, before counting; the receiver stays registered for the rest of the
        // test.
        java.util.List<Intent> sent = new java.util.ArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        sent.add(intent);
                    }
                }, new android.content.IntentFilter(action));
        return sent;
    }

    /** Switches the device's network and tells the app, as the system's connectivity broadcast does. */
    public static void setOnline(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        // The active network becomes a connected or disconnected wifi network; the connectivity
        // broadcast then tells the app, and idling the main looper delivers it before this
        // returns, so callers can check its effects at once.
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        online ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                        online ? android.net.NetworkInfo.State.CONNECTED : android.net.NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs a camera app: one that answers ACTION_IMAGE_CAPTURE. */
    public static void installCamera() {
        // Only a ResolveInfo for the capture intent is registered, so the app finds a camera to
        // launch; the package and class need not exist.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** What a camera app writes to EXTRA_OUTPUT: a JPEG taken with the phone on its side (EXIF). */
    public static void takePhoto(java.io.File file) throws IOException {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // A 16 by 8 image is written as a real JPEG at quality 90; the orientation tag then
            // asks for a 90 degree turn, so code that honours EXIF should show it 8 wide by 16
            // high.
            android.graphics.Bitmap.createBitmap(16, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        android.media.ExifInterface exif = new android.media.ExifInterface(file.getPath());
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    /** Runs the main looper until the condition holds; requests run on OrderManager's thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall time; the condition is tested before each round, so
        // one that already holds returns without idling, and the 10 ms sleep gives OrderManager's
        // thread time to progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The text view showing exactly this text in the view's tree, or null. */
    public static TextView findText(View view, String text) {
        // Depth first, each view before its children, returning the first match; contentEquals
        // compares only characters, so a styled text still matches the plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
