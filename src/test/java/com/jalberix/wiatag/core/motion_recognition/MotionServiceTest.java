/*
 * Drives MotionService and SignificantSensorService under Robolectric. The first test starts
 * MotionService with the detector mask 16, which has only bit 4 set, and expects it to start
 * SignificantSensorService. It then sends the recognition broadcast and expects exactly one motion
 * broadcast back. The second test expects the detector to stop itself when no significant motion
 * sensor is present.
 */
package com.jalberix.wiatag.core.motion_recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalberix.wiatag.core.motion_recognition.services.SignificantSensorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MotionServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private long relayed() {
        // Lets the main looper deliver pending broadcasts, so receivers have relayed before the
        // count.
        shadowOf(Looper.getMainLooper()).idle();
        // getBroadcastIntents holds every intent sent so far, including the test's own
        // action_sensor_recognition, so only the relayed action is counted.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "action_motion_occurred".equals(intent.getAction())).count();
    }

    @Test
    public void theSignificantMotionBitAloneStartsItsDetectorAndEachDetectionIsRelayedOnce() {
        Intent start = new Intent(app, MotionService.class).putExtra("key_motion_detectors", 16);
        ServiceController<MotionService> service = Robolectric.buildService(MotionService.class, start).create().startCommand(0, 1);
        assertEquals(SignificantSensorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A repeated start command, start id 2, sent before the broadcast. The single relay
        // expected below must still hold after it.
        service.startCommand(0, 2);
        app.sendBroadcast(new Intent("action_sensor_recognition"));
        assertEquals(1, relayed());
        service.destroy();
    }

    @Test
    public void aSignificantMotionDetectorWithoutItsSensorStops() {
        ServiceController<SignificantSensorService> sensor = Robolectric.buildService(SignificantSensorService.class).create().startCommand(0, 1);
        // Robolectric's SensorManager offers no significant motion sensor unless a test adds one.
        assertTrue("no significant motion sensor here", shadowOf(sensor.get()).isStoppedBySelf());
    }
}
