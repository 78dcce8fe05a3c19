/*
 * Arms the one-shot significant motion sensor, broadcasts action_sensor_recognition when it fires,
 * and then stops. When WiaTagService.isCollecting is false, the service also stops itself after
 * ten seconds, which bounds the wait. Otherwise it waits for the trigger or for onDestroy, which
 * cancels the pending trigger.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The significant motion sensor and trigger sensors exist from API 18.
 */
@TargetApi(18)
public class SignificantSensorService extends WakefulService {

	private Logger log = LoggerFactory.getLogger(SignificantSensorService.class.getSimpleName());
	private SensorManager sensorManager;
	private Sensor significantSensor;
	private TriggerListener triggerListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		log.info("onCreate");

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			// A missing sensor only shows a toast here; onStartCommand then stops the service.
			significantSensor = sensorManager.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION);
			if (significantSensor == null) {
				Toast.makeText(getApplicationContext(), "Significant Motion Sensor is not found on the device.", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		log.info("onDestroy");
		if (sensorManager != null && significantSensor != null) {
			// A trigger sensor disarms itself after one event, so this cancel matters only when
			// the service stops before any motion.
			sensorManager.cancelTriggerSensor(triggerListener, significantSensor);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.info("onStartCommand");
		addPendingIntent(intent);
		// The sensor is armed once per service lifetime, and only when it exists; without it the
		// service stops.
		if (!isRunning && sensorManager != null && significantSensor != null) {
			isRunning = true;
			triggerListener = new TriggerListener();
			sensorManager.requestTriggerSensor(triggerListener, significantSensor);
			if (!WiaTagService.isCollecting) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						stopSelf();
					}
				}, 10000);
			}
		} else if (significantSensor == null) {
			stopSelf();
		}
		return START_STICKY;
	}

	private class TriggerListener extends TriggerEventListener {
		@Override
		public void onTrigger(TriggerEvent event) {
			// The sensor fires only once, so the service stops right after reporting the motion.
			Intent intent = new Intent("action_sensor_recognition");
			sendBroadcast(intent);
			stopSelf();
		}
	}
}
