/*
 * Samples the accelerometer for about two seconds after creation and broadcasts
 * action_accelerometer_recognition when enough samples show a shake. For each reading, the change
 * in magnitude from the previous reading is added to a decaying sum. A sample counts as a shake
 * when the absolute value of that sum exceeds the threshold. The first reading after the window
 * ends decides the result, unregisters the listener and stops the service; onStartCommand only
 * hands the intent to WakefulService.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.widget.Toast;

import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccelerometerService extends WakefulService implements SensorEventListener {

	private Logger log = LoggerFactory.getLogger(AccelerometerService.class.getSimpleName());
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private float[] lastValues;
	private float currentMagnitude;
	private float previousMagnitude;
	private float smoothedDelta;
	private long startTime;
	private int shakeCount;
	private int sampleCount;
	// if smoothedDelta is more that the threshold, the shake detected,
	private static final float MOTION_THRESHOLD = 2.0f;
	// the number of shakes must exceed this to consider recognition
	private static final int MIN_SHAKE_COUNT = 1;
	// minimal share of samples recognized as motions (shakes) for the whole recognition session
	private static final double MIN_SHAKE_THRESHOLD = 0.1;
	/**
	 * Length of the sampling window in milliseconds, counted from onCreate.
	 */
	private static final int ACCELEROMETER_COLLECTING_TIME = 2000;
	/**
	 * Share of the earlier sum kept at each step; 90 percent carries over, so older changes fade
	 * within a few samples.
	 */
	private static final float DECAY_FACTOR = 0.9f;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log.info("onCreate");
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
			shakeCount = 0;
			sampleCount = 0;
			smoothedDelta = 0;
			// Both magnitudes start at standard gravity, so a device at rest gives a first delta
			// near zero rather than a jump of about 9.8.
			currentMagnitude = SensorManager.GRAVITY_EARTH;
			previousMagnitude = SensorManager.GRAVITY_EARTH;
			startTime = System.currentTimeMillis();
		} else {
			Toast.makeText(this, "Accelerometer is not found on the device.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		log.info("onDestroy");
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		addPendingIntent(intent);
		log.info("onStartCommand");
		return START_STICKY;
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			lastValues = event.values.clone();
			float x = lastValues[0];
			float y = lastValues[1];
			float z = lastValues[2];
			previousMagnitude = currentMagnitude;
			currentMagnitude = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = currentMagnitude - previousMagnitude;
			// Example: smoothedDelta 1.5 and delta 0.8 give 1.5 * 0.9 + 0.8 = 2.15, which is above
			// 2.0, so this sample counts as a shake.
			smoothedDelta = smoothedDelta * DECAY_FACTOR + delta;
			sampleCount++;

			if (Math.abs(smoothedDelta) > MOTION_THRESHOLD) {
				++shakeCount;
			}

			if (System.currentTimeMillis() - startTime < ACCELEROMETER_COLLECTING_TIME) {
				return;
			}
			// Needs at least two shakes and more than a tenth of all samples: 3 shakes in 40
			// samples is 7.5 percent and is not reported, while 5 in 40 is 12.5 percent and is.
			if ((shakeCount > MIN_SHAKE_COUNT)
					&& ((double) shakeCount / sampleCount > MIN_SHAKE_THRESHOLD)) {
				sendBroadcast(new Intent("action_accelerometer_recognition"));
			}
			log.info("onSensorChanged");
			sensorManager.unregisterListener(this);
			stopSelf();
		}
	}
}
