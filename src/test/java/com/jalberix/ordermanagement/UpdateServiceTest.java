/*
 * Exercises UpdateService under Robolectric against a local ApiServer, with a logged-in session
 * prepared before each test. setUp starts the server, logs in, creates the service and then, for
 * every UpdateTarget, registers one shared listener and requests a fetch. The listener records in
 * heard each target whose data arrives, and the tests poll that list with await. Each test
 * advances the main looper by one polling interval through nextPoll so the timed refresh runs,
 * then checks what the service stored, showed or started. The server is stopped after every test
 * so the next setUp can start its own.
 */
package com.jalberix.ordermanagement;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.ui.LoginActivity;
import com.jalberix.ordermanagement.ui.main.HomeAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import a6.AppSettings;
import a6.StringIds;
import app.order.data.MessageStore;
import core.UpdateFrequency;
import stubs.api.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private UpdateService service;
    /**
     * Targets reported through onData, in arrival order; a target is added again on every later
     * delivery, so the size counts deliveries, not distinct targets.
     */
    private final List<UpdateService.UpdateTarget> heard = new ArrayList<>();

    private final UpdateService.UpdateListener listener = new UpdateService.UpdateListener() {
        @Override
        public void onData(UpdateService.UpdateTarget target, HomeAction action) {
            heard.add(target);
        }

        @Override
        public void onError(UpdateService.UpdateTarget target, int errorCode) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = TestServers.startApi(app);
        TestServers.login("+15550001", "anna-pass");
        service = Robolectric.buildService(UpdateService.class).create().get();
        // Each target is registered before its fetch is requested, so a reply that arrives quickly
        // still finds the listener.
        for (UpdateService.UpdateTarget target : UpdateService.UpdateTarget.values()) {
            service.registerListener(target, listener);
            service.requestFetch(target);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets the polling interval pass, so the timed refresh runs. */
    private void nextPoll() {
        // Moves the main looper clock forward by the HIGH interval in milliseconds, running every
        // delayed task due in that window; if the service polled at a longer interval, its refresh
        // would not be due yet.
        ShadowLooper.idleMainLooper(UpdateFrequency.HIGH.interval, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void aPollStoresTheServersOrdersAndUnitAndTellsTheListener() throws Exception {
        nextPoll();
        // Two deliveries plus the containsAll check below mean that each of the targets reported
        // at least once.
        await(() -> heard.size() == 2);
        assertTrue(heard.containsAll(List.of(UpdateService.UpdateTarget.values())));
        assertEquals("Van 1", service.getUnitResponse().getUnit().getNm());
        // the unit's settings from the server: the custom fields that the order detail shows
        assertEquals(List.of("Gate code"), OrderApp.getPreferences(app).getCustomFieldNames());

        MessageStore store = MessageStore.getInstance(app);
        Map<Long, List<Order>> byRoute = store.getOrdersByRoute();
        // prepareOrders runs on the map before the checks; copying keySet into a list keeps the
        // map's iteration order, so the assertions also check that routes come as 301 then 302 and
        // that route 301 holds 1001 before 1002.
        store.prepareOrders(byRoute);
        assertEquals(List.of(301L, 302L), new ArrayList<>(byRoute.keySet()));
        assertEquals(1001L, byRoute.get(301L).get(0).getId());
        assertEquals(1002L, byRoute.get(301L).get(1).getId());
        assertEquals(1003L, byRoute.get(302L).get(0).getId());
    }

    @Test
    public void aPollThatFallsDuringASyncIsPutOffToTheNext() throws Exception {
        // A RunningServiceInfo naming SyncService makes a sync appear to be running when the
        // activity manager is queried.
        ActivityManager.RunningServiceInfo sync = new ActivityManager.RunningServiceInfo();
        sync.service = new ComponentName(app, SyncService.class);
        ShadowActivityManager activities = shadowOf(app.getSystemService(ActivityManager.class));
        activities.setServices(List.of(sync));
        // This first poll falls while the sync is listed; only after the list is cleared can the
        // second poll deliver ORDERS.
        nextPoll();
        activities.setServices(List.of());
        nextPoll();
        await(() -> heard.contains(UpdateService.UpdateTarget.ORDERS));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLogsOut() throws Exception {
        AppSettings settings = OrderApp.getPreferences(app);
        // A session id and token the server does not recognize make the next authenticated request
        // fail.
        settings.setSessionId("ended");
        settings.setToken("revoked");
        // Drops activities started earlier, such as during login, so getNextStartedActivity below
        // returns the one started after the auth failure.
        shadowOf(app).clearNextStartedActivities();

        nextPoll();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(StringIds.authErrorMessage), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(settings.isLoggedIn());
        assertTrue(settings.getSessionId().isEmpty());
        // The service must have called stopSelf after logging out, not merely been stopped from
        // outside.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // the unit's status asks for no session, so only its reply may still come in
        assertFalse(heard.contains(UpdateService.UpdateTarget.ORDERS));
    }
}
