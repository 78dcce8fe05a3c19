package com.jalberix.ordermanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalberix.ordermanagement.ui.LoginActivity;
import com.jalberix.ordermanagement.ui.main.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import a6.AppSettings;
import a6.ViewIds;
import stubs.api.ApiServer;

/** Starts the API stand-in for a test and points the app's settings at it. */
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

    /**
     * Logs the driver in on the login screen and opens the home screen with its update service
     * bound, as the app does after a login; returns once the selected route's orders are there.
     */
    public static HomeActivity openHome(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.emailInput)).setText(phone);
        ((EditText) login.findViewById(ViewIds.passwordInput)).setText(password);
        login.findViewById(ViewIds.submitButton).performClick();
        await(login::isFinishing);
        // Robolectric connects a bound service only to the binder it is given: the service's own.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, UpdateService.class);
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, UpdateService.class), service.onBind(intent));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> !home.getOrders().isEmpty());
        return home;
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
