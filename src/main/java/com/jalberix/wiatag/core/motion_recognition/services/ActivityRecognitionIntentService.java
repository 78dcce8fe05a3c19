/*
 * Handles activity recognition results from Google Play services on a worker thread. It broadcasts
 * action_activity_recognition when the most probable activity is a movement. When
 * WiaTagService.isCollecting is false, it then stops ActivityRecognitionService, so a single
 * result ends that check.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.jalberix.wiatag.core.WiaTagService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityRecognitionIntentService extends IntentService {

	private Logger log = LoggerFactory.getLogger(ActivityRecognitionIntentService.class.getSimpleName());

	public ActivityRecognitionIntentService() {
		super("Activity Recognition Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		log.info("onHandleIntent");
		if (ActivityRecognitionResult.hasResult(intent)) {
			ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
			DetectedActivity mostProbableActivity = result.getMostProbableActivity();
			int activityType = mostProbableActivity.getType();
			if (isMeaningfulActivity(activityType)) {
				sendBroadcast(new Intent("action_activity_recognition"));
			}
			if (!WiaTagService.isCollecting) {
				stopService(new Intent(this, ActivityRecognitionService.class));
			}
		}
	}

	/**
	 * Still, unknown and tilting count as no motion; walking, driving and every other type count
	 * as motion.
	 */
	private boolean isMeaningfulActivity(int type) {
		return type != DetectedActivity.STILL && type != DetectedActivity.UNKNOWN && type != DetectedActivity.TILTING;
	}
}
