/*
 * Runs a one-shot PacketSender send end to end against a local TrackerServer, with the credentials
 * given directly as AuthData. setUp starts a fresh server through TestServers before each test and
 * tearDown stops it. The test queues 300 fixes in DatabaseManager and sends them. It then waits
 * for the handler to report either finishing or an error, and expects success, an empty unsent
 * queue and all 300 positions recorded by the server under the tracker's name.
 */
package com.jalberix.wiatag.core.connection;

import static com.jalberix.ordermanagement.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import com.jalberix.ordermanagement.TestServers;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.tracker.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class PacketSenderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TrackerServer tracker;

    @Before
    public void setUp() throws Exception {
        tracker = TestServers.startTracker(app);
    }

    @After
    public void tearDown() {
        tracker.stop();
    }

    @Test
    public void aOneShotSendWithGivenCredentialsEmptiesTheQueueInBatchesOfAtMost255() throws Exception {
        DatabaseManager db = DatabaseManager.getInstance(app);
        // 300 is more than the 255 messages one compressed batch may hold, since a 256-message
        // batch is refused. The queue can therefore only empty over at least two batches, for
        // example 255 and then 45.
        for (int i = 0; i < 300; i++) {
            Location location = new Location("gps");
            // Latitude steps of 0.001 degree and times one second apart keep each of the 300 fixes
            // distinct.
            location.setLatitude(52 + i / 1000.0);
            location.setLongitude(13);
            location.setTime(1_700_000_000_000L + i * 1000L);
            db.insert(new LocationEntity(location, System.currentTimeMillis(), 80, null, null, -1, -1, null));
        }
        final int[] outcome = {0}; // 1 finished, or minus the error code
        PacketSender.sendPacket(app, new AuthData("127.0.0.1", tracker.port(), "van1-tracker", "van1-secret", false, false, 0),
                new PositionalData(true, true, true, true, null, null, false, false), new PacketSenderHandler() {
                    @Override
                    protected void onError(byte code) {
                        outcome[0] = -code;
                    }

                    @Override
                    protected void onFinished() {
                        outcome[0] = 1;
                    }
                });

        // Waits until a callback has set outcome, so the server's records are read only after the
        // send has ended.
        await(() -> outcome[0] != 0);
        assertEquals(1, outcome[0]);
        assertTrue(db.queryUnsent(-1).isEmpty());
        // Counting at the server as well catches fixes that leave the queue without arriving.
        assertEquals(300, tracker.positions("van1-tracker").size());
    }
}
