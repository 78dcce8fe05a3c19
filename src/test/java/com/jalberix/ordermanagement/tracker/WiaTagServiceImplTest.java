/*
 * Runs the WiaTag tracking service against a local TrackerServer, feeding simulated GPS fixes and
 * checking what reaches the server, what DatabaseManager stores and which broadcasts the service
 * sends. Robolectric does not run started services on its own. runStartedServices therefore drains
 * the application's started-service queue, keeps one ServiceController per class, registers each
 * service's binder for later bindService calls and delivers every intent as a start command.
 * awaitRunning repeats that drain on each poll, because a running service may start further
 * services. tearDown destroys every controller before stopping the tracker server.
 */
package com.jalberix.ordermanagement.tracker;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.TestServers;
import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import a6.AppSettings;
import stubs.tracker.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class WiaTagServiceImplTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers keyed by service class name and reused across starts, mirroring Android's single
     * instance per started service; tearDown destroys them all.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private TrackerServer tracker;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        tracker = TestServers.startTracker(app);
        settings = OrderApp.getPreferences(app);
        // Fine location is granted up front, so the service can request location updates when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        tracker.stop();
    }

    /** Runs the services the app started, as Android does: one instance a class, each start a command. */
    private void runStartedServices() {
        Intent intent;
        // Loops until the queue is empty, so services started from another service's startCommand
        // run within the same call.
        while ((intent = nextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                Class<? extends Service> type;
                try {
                    // A started component that is not a Service subclass, or whose class cannot be
                    // loaded, fails the test instead of being skipped.
                    type = Class.forName(name).asSubclass(Service.class);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                // create() runs onCreate with the first intent only; later intents for the same
                // class reach it only through startCommand.
                service = Robolectric.buildService(type, intent).create();
                services.put(name, service);
                // Maps bindService for this class to this same instance's binder, so a later bind
                // connects to the running service.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                        new ComponentName(app, type), service.get().onBind(intent));
            }
            // Every start uses start id 1 and no flags.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private Intent nextStartedService() {
        // Idles first so that work posted by earlier starts, which may start more services, has
        // run before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private void awaitRunning(BooleanSupplier condition) throws InterruptedException {
        await(() -> {
            runStartedServices();
            return condition.getAsBoolean();
        });
    }

    /**
     * Builds a GPS fix with fixed accuracy, speed and bearing at the current wall-clock time; the
     * first test changes only the accuracy, to 900, to get a fix the filter rejects.
     */
    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(8);
        location.setSpeed(12);
        location.setBearing(90);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private void startTrackerAndFeed(Location... fixes) throws Exception {
        WiaTagServiceImpl.start(app);
        // The service is run before any fix is fed, so its location request exists when the fixes
        // are simulated.
        runStartedServices();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (Location fix : fixes) {
            // the location manager drops fixes that come sooner than the requested interval
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            // The elapsed-realtime stamp is taken after the clock moves, so each fix is one second
            // newer than the previous one.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
        }
    }

    @Test
    public void aFixPassesTheFilterIsStoredSentAndMarkedSentOnceAcknowledged() throws Exception {
        Location inaccurate = fix(52.0, 13.0);
        inaccurate.setAccuracy(900);
        startTrackerAndFeed(inaccurate, fix(52.52, 13.405));

        DatabaseManager db = DatabaseManager.getInstance(app);
        // Waits until the server holds exactly one position and no row is left unsent; the
        // inaccurate fix must reach neither the server nor the queue.
        awaitRunning(() -> tracker.positions("van1-tracker").size() == 1 && db.queryUnsent(-1).isEmpty());
        TrackerServer.Received sent = tracker.positions("van1-tracker").get(0);
        assertEquals(52.52, sent.lat(), 1e-9);
        assertEquals(13.405, sent.lon(), 1e-9);
        List<LocationEntity> stored = db.getAll();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).hasFlag(1));
    }

    @Test
    public void aWrongUnitPasswordEndsInTheCredentialsError() throws Exception {
        settings.setUnitPassword("wrong");
        startTrackerAndFeed(fix(52.52, 13.405));

        awaitRunning(() -> credentialsError() != null);
        assertEquals(2, credentialsError().getIntExtra("bg_credentials_error", -1));
        // After the credentials error, the fix stays queued as unsent and no message reaches the
        // server under this unit id.
        assertEquals(1, DatabaseManager.getInstance(app).queryUnsent(-1).size());
        assertTrue(tracker.messages("van1-tracker").isEmpty());
    }

    @Test
    public void aServerCommandReachesTheAppAsABroadcast() throws Exception {
        // The command is queued on the server before the service starts, so it is waiting when the
        // tracker connects.
        tracker.sendCommand("van1-tracker", "getpos");
        startTrackerAndFeed(fix(52.52, 13.405));

        awaitRunning(() -> broadcast("com.jalberix.wiatag.NEW_TCP_COMMAND", "server_tcp_command_extra") != null);
        assertEquals("getpos", broadcast("com.jalberix.wiatag.NEW_TCP_COMMAND", "server_tcp_command_extra")
                .getStringExtra("server_tcp_command_extra"));
    }

    @Test
    public void aRestartWithoutItsIntentKeepsTheTrackerRunning() throws Exception {
        WiaTagServiceImpl.start(app);
        runStartedServices();
        // Calls onStartCommand directly with a null intent and start id 2, as Android does when it
        // restarts a sticky service; the tracker must accept the null intent and keep running.
        services.get(WiaTagServiceImpl.class.getName()).get().onStartCommand(null, 0, 2);
        assertTrue(WiaTagService.isServiceRunning(app));
    }

    private Intent credentialsError() {
        return broadcast("com.jalberix.wiatag.BG_ERROR", "bg_credentials_error");
    }

    /**
     * Returns the first matching broadcast in send order, or null, so callers can poll it inside
     * await.
     */
    private Intent broadcast(String action, String extra) {
        // the tracker's threads broadcast too, so a copy is read
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(intent.getAction()) && intent.hasExtra(extra)) return intent;
        }
        return null;
    }
}
