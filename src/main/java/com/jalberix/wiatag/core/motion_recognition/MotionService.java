/*
 * Runs motion detection as a started service. Each start command saves whether Wi-Fi is connected
 * and registers a receiver that relays the detector broadcasts. It then passes the intent to a
 * MotionReceiver, which starts the detectors and arms the repeating alarm. Each relayed broadcast
 * is sent again as action_motion_occurred, with the original action in the extra motion_key.
 * onDestroy unregisters the relay, stops all detector services and cancels the alarm.
 */
package com.jalberix.wiatag.core.motion_recognition;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.jalberix.wiatag.core.motion_recognition.utils.MotionPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotionService extends Service {

	private Logger log = LoggerFactory.getLogger(MotionService.class.getSimpleName());
	/**
	 * Created in onCreate and called directly rather than registered; because its alarm fields
	 * persist, onDestroy can cancel the alarm it scheduled.
	 */
	private MotionReceiver motionReceiver;
	private BroadcastReceiver motionActionReceiver;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log.info("onCreate");
		motionReceiver = new MotionReceiver();
	}

	@Override
	public void onDestroy() {
		log.info("onDestroy");

		if (motionReceiver != null) {
			unregisterReceiver(motionActionReceiver);
			motionReceiver.stopEventMotionServices(getApplicationContext());
			motionReceiver.stopShotMotionServices(getApplicationContext());
			motionReceiver.stopAlarm();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.info("onStartCommand");
		saveWifiState();
		// A new relay receiver is built on each start command, in place of the last one, and kept in
		// motionActionReceiver.
		registerActionReceiver();
		motionReceiver.startEventMotionServices(getApplicationContext(), intent);
		motionReceiver.startShotMotionServices(getApplicationContext(), intent);
		motionReceiver.scheduleAlarm(getApplicationContext(), intent);
		// START_REDELIVER_INTENT makes the system restart the service with the last intent, so the
		// detector mask and timeout extras survive the process being killed.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Writes the current Wi-Fi connection state to MotionPreferences on every start command.
	 */
	private void saveWifiState() {
		MotionPreferences.setWifiConnected(getApplicationContext(), isWifiConnected());
	}

	private boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo.isConnected();
	}

	private void registerActionReceiver() {
		// Unregistering the previous relay first keeps only one registered; two relays would send
		// each motion event twice.
		if (motionActionReceiver != null) unregisterReceiver(motionActionReceiver);
		motionActionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Only these five detector actions are relayed, and the filter below lists the
				// same five, so both lists must change together.
				if (intent.getAction().equals("action_activity_recognition")
						|| intent.getAction().equals("action_accelerometer_recognition")
						|| intent.getAction().equals("action_wifi_state_change")
						|| intent.getAction().equals("action_gsm_lacs_data_change")
						|| intent.getAction().equals("action_sensor_recognition")) {
					log.info("ACTION_MOTION_OCCURRED " + intent.getAction());
					// The outgoing broadcast names the detector that fired in motion_key, for
					// example action_wifi_state_change.
					Intent motionIntent = new Intent("action_motion_occurred");
					motionIntent.putExtra("motion_key", intent.getAction());
					sendBroadcast(motionIntent);
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_activity_recognition");
		filter.addAction("action_accelerometer_recognition");
		filter.addAction("action_wifi_state_change");
		filter.addAction("action_gsm_lacs_data_change");
		filter.addAction("action_sensor_recognition");
		registerReceiver(motionActionReceiver, filter);
	}
}
