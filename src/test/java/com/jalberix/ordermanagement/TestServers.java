package com.jalberix.ordermanagement;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import a6.AppSettings;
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
        for (String field : new String[]{"orderManager", "preferences", "httpClient"}) {
            clear(OrderApp.class, field);
        }
        clear(app.order.data.MessageStore.class, "instance");
        clear(com.jalberix.wiatag.core.database.DatabaseManager.class, "instance");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    public static ApiServer startApi(Context context) throws Exception {
        resetApp();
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

    /** Runs the main looper until the condition holds; requests run on OrderManager's thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
