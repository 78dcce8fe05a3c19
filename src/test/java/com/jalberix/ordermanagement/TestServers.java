package com.jalberix.ordermanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.jalberix.ordermanagement.ui.LoginActivity;

import org.robolectric.Robolectric;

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

    /** Logs the driver in through the login screen, as the app does; the session is then in the settings. */
    public static void logIn(String phone, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.emailInput)).setText(phone);
        ((EditText) login.findViewById(ViewIds.passwordInput)).setText(password);
        login.findViewById(ViewIds.submitButton).performClick();
        await(login::isFinishing);
    }

    /**
     * Lets the screens bind UpdateService as on a phone where it runs: Robolectric would otherwise
     * hand them a null binder.
     */
    public static void provideUpdateService(Application app) {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class), service.onBind(null));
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
