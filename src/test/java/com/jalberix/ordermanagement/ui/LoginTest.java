/*
 * Drives LoginActivity end to end against a local ApiServer: each test fills the phone and
 * password fields, taps submit, then inspects the toast, the next started activity and the stored
 * AppSettings. loadOrders sends an order request through TestServers.call after login. That shows
 * whether the saved session is accepted and which response class the server's list produces. setUp
 * starts the server and reads the shared settings object. tearDown stops whatever server the field
 * holds, including the replacement started in the legacy-list test.
 */
package com.jalberix.ordermanagement.ui;

import static com.jalberix.ordermanagement.TestServers.await;
import static com.jalberix.ordermanagement.TestServers.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.TestServers;
import com.jalberix.ordermanagement.transport.response.OrderListResponse;
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi;
import com.jalberix.ordermanagement.ui.main.HomeActivity;
import com.jalberix.intro.IntroView;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import a6.AppSettings;
import a6.StringIds;
import a6.ViewIds;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import stubs.api.ApiServer;
import stubs.tracker.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private ApiServer server;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        server = TestServers.startApi(RuntimeEnvironment.getApplication());
        settings = OrderApp.getPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns without waiting; the login request completes asynchronously, so callers await
     * isFinishing or a toast.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(ViewIds.emailInput)).setText(phone);
        ((EditText) activity.findViewById(ViewIds.passwordInput)).setText(password);
        // The phone number goes into the field with the emailInput id before submit is tapped.
        activity.findViewById(ViewIds.submitButton).performClick();
        return activity;
    }

    private Object loadOrders() throws Exception {
        // Returns the response object as is, because the new-API list and the legacy list come
        // back as different classes that tests tell apart by type.
        return TestServers.call(RuntimeEnvironment.getApplication(), manager -> manager.loadOrders(null));
    }

    @Test
    public void loginOpensHomeWithASessionTheServerAccepts() throws Exception {
        LoginActivity activity = login("+15550001", "anna-pass");
        // The activity finishes only after a successful login has started Home.
        await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("van1-tracker", settings.getUnitId());
        assertFalse(settings.getSessionId().isEmpty());

        Object orders = loadOrders();
        assertTrue(orders instanceof OrderListResponseNewApi);
        // Three orders here, and four in the legacy test after one order is added to the seed.
        assertEquals(3, ((OrderListResponseNewApi) orders).getOrders().size());
    }

    @Test
    public void wrongPasswordShowsTheCredentialsError() throws Exception {
        LoginActivity activity = login("+15550001", "wrong");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(StringIds.errorWrongCredentials), ShadowToast.getTextOfLatestToast());
        // A rejected login stores no session, and the activity stays open for another attempt.
        assertTrue(settings.getSessionId().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anOfflineLoginWithNothingCachedShowsTheConnectionError() throws Exception {
        TestServers.setOnline(false);
        LoginActivity activity = login("+15550001", "anna-pass");
        await(() -> ShadowToast.getLatestToast() != null);
        // With no session cached to fall back on, the network failure surfaces as the connection
        // error.
        assertEquals(activity.getString(StringIds.errorConnectionFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderWithoutDetailsOnTheLegacyListIsStored() throws Exception {
        // The path is resolved against the test run's working directory.
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/api-seed.json"))).getAsJsonObject();
        // Adds an order that has only id, name and unit fields, none of the details the other seed
        // orders carry.
        seed.getAsJsonArray("orders").add(JsonParser.parseString("{\"id\": 1009, \"n\": \"Pick-up\", \"u\": \"101\"}"));
        Path file = Files.createTempFile("api-seed", ".json");
        Files.writeString(file, seed.toString());
        // The default server is replaced by one on a free port, 0, that serves the modified seed,
        // and the app's URL is pointed at it; the field is reassigned, so tearDown stops the new
        // server.
        server.stop();
        server = ApiServer.start(0, file);
        settings.setServerUrl("http://127.0.0.1:" + server.port() + "/");
        await(login("+15550001", "anna-pass")::isFinishing);
        settings.setUserGroup(2);

        // Three seeded orders plus the added one make four, so the legacy list keeps the order
        // that has no details.
        assertEquals(4, ((OrderListResponse) loadOrders()).getOrders().size());
    }

    @Test
    public void anEndedSessionIsRenewedOnceAndTheRequestRun() throws Exception {
        LoginActivity activity = login("+15550001", "anna-pass");
        await(activity::isFinishing);
        // Overwriting the saved session after login makes the server reject the next request with
        // this id.
        settings.setSessionId("ended");

        assertTrue(loadOrders() instanceof OrderListResponseNewApi);
        // The request still returns a new-API response and the stored id has changed, so the
        // session was renewed once and the request run again.
        assertNotEquals("ended", settings.getSessionId());
    }

    @Test
    public void aFreshStartShowsTheIntroThenTheForm() {
        // Marking no server as chosen is what makes the activity open on the intro rather than the
        // form.
        settings.setServerChosen(false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View intro = activity.findViewById(ViewIds.introContainer);
        View form = activity.findViewById(ViewIds.formContainer);
        assertTrue(intro.isShown());
        assertFalse(form.isShown());
        String[] titles = activity.getResources().getStringArray(a6.ColorIds.introTitles);
        IntroView pages = activity.findViewById(ViewIds.introView);
        assertTrue(findText(pages, titles[0]).isShown());

        ((ViewPager) pages.getChildAt(1)).setCurrentItem(titles.length - 1);
        findText(pages, activity.getString(StringIds.introDone)).performClick();
        assertFalse(intro.isShown());
        assertTrue(form.isShown());
        // A second activity goes straight to the form, so completing the intro is persisted, not
        // just held by the first activity.
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(ViewIds.formContainer).isShown());
    }

    @Test
    public void savedCredentialsSkipTheLoginScreen() throws Exception {
        await(login("+15550001", "anna-pass")::isFinishing);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With credentials saved by the first login, the new activity finishes during setup and
        // starts Home without showing the form.
        assertTrue(again.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePreviousUnitsQueuedPositionsReachTheTrackerBeforeTheSession() throws Exception {
        // Port 0 lets the tracker server pick a free port, which is then written into the
        // settings.
        TrackerServer tracker = TrackerServer.start(0, Paths.get("stubs/server/data/tracker-seed.json"));
        try {
            settings.setTrackerHost("127.0.0.1");
            settings.setTrackerPort(tracker.port());
            // The settings describe a previous unit with a stored password, as left behind by an
            // earlier driver.
            settings.setUnitId("van1-tracker");
            settings.setUnitPassword("van1-secret");
            Location fix = new Location("gps");
            fix.setLatitude(59.437);
            fix.setLongitude(24.7536);
            fix.setTime(1718000000000L);
            DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
            // One unsent position queued under that previous unit before a different account logs
            // in.
            db.insert(new LocationEntity(fix, fix.getTime(), 80, null, null, -1, -1, null));

            LoginActivity activity = login("+15550002", "boris-pass");
            await(activity::isFinishing);
            // Exactly one position arrives under the previous unit's id, and the queue is empty
            // afterward.
            List<TrackerServer.Received> sent = tracker.positions("van1-tracker");
            assertEquals(1, sent.size());
            assertEquals(59.437, sent.get(0).lat(), 1e-5);
            assertTrue(db.queryUnsent(-1).isEmpty());
            // Only after the flush does the new account's unit id replace the old one and a
            // session get stored.
            assertEquals("truck2-tracker", settings.getUnitId());
            assertFalse(settings.getSessionId().isEmpty());
        } finally {
            // This tracker is stopped here rather than in tearDown, so it also stops when an
            // assertion fails.
            tracker.stop();
        }
    }
}
