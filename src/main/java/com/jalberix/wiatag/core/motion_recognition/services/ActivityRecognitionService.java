/*
 * While running, holds one registration for activity updates every 10 seconds. The first start
 * registers, later starts only keep their intents so the wake locks taken for them are released on
 * destroy, and destroy removes the registration.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.android.gms.location.ActivityRecognition;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asks Play services for activity updates, delivered to ActivityRecognitionIntentService, while it
 * runs.
 */
public class ActivityRecognitionService extends WakefulService {

	private Logger log = LoggerFactory.getLogger(ActivityRecognitionService.class.getSimpleName());
	private PendingIntent recognitionIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.info("onStartCommand");
		// The intent is null on a sticky restart, and addPendingIntent skips it.
		addPendingIntent(intent);
		if (!isRunning) {
			isRunning = true;
			// Play services fills the result into the intent, so it must stay mutable.
			int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) pendingFlags |= PendingIntent.FLAG_MUTABLE;
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, and
			// removeActivityUpdates needs it to match the registration.
			recognitionIntent = PendingIntent.getService(this, 0, new Intent(this, ActivityRecognitionIntentService.class), pendingFlags);
			ActivityRecognition.getClient(this).requestActivityUpdates(10000, recognitionIntent);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		log.info("onDestroy");
		if (recognitionIntent != null) {
			ActivityRecognition.getClient(this).removeActivityUpdates(recognitionIntent);
		}
		super.onDestroy();
	}
}
