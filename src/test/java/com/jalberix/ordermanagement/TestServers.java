package com.jalberix.ordermanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalberix.ordermanagement.ui.LoginActivity;
import com.jalberix.ordermanagement.ui.main.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    /** The text view showing exactly this text in the view's tree, or null. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Logs the stand-in's first driver in through the login screen, then starts Home as the login
     * screen asks, with UpdateService bindable the way Android binds it.
     */
    public static ActivityController<HomeActivity> openHome(Application app) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.emailInput)).setText("+15550001");
        ((EditText) login.findViewById(ViewIds.passwordInput)).setText("anna-pass");
        login.findViewById(ViewIds.submitButton).performClick();
        await(login::isFinishing);
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpdateService.class), service.onBind(null));
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }
}
