/*
 * Compares the current cell against the area codes saved by CollectCellsInfoService. When the
 * device is in a cell not among them, it clears the saved set and broadcasts
 * action_gsm_lacs_data_change. The check runs once per service lifetime, guarded by isRunning, and
 * the service stops itself one second later. Because the set is now empty, the next cell check in
 * MotionReceiver starts CollectCellsInfoService again to learn the new area.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.jalberix.wiatag.core.motion_recognition.utils.MotionPreferences;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashSet;
import java.util.Set;

public class TelephonyService extends WakefulService {

	private Logger log = LoggerFactory.getLogger(TelephonyService.class.getSimpleName());
	private TelephonyManager telephonyManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		log.info("onCreate");
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public void onDestroy() {
		log.info("onDestroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.info("onStartCommand");
		addPendingIntent(intent);
		if (!isRunning) {
			isRunning = true;
			Set<String> lacs = MotionPreferences.getLacs(getApplicationContext());
			CellLocation cellLocation = telephonyManager.getCellLocation();
			// Stays empty when the cell is unknown or of another type, and an empty value skips
			// the comparison below, so no change is reported.
			String currentLac = "";
			// CDMA cells use the base station id as their code, which matches what
			// CollectCellsInfoService stores for them.
			if (cellLocation instanceof CdmaCellLocation) {
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
				int baseStationId = cdmaCellLocation.getBaseStationId();
				if (baseStationId != -1) {
					currentLac = String.valueOf(baseStationId);
				}
			} else if (cellLocation instanceof GsmCellLocation) {
				GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
				int lac = gsmCellLocation.getLac();
				if (lac != -1 && lac <= 65535) {
					currentLac = String.valueOf(lac);
				}
			}
			// a known current cell that is not among the saved ones: reset them and report a change
			if (!currentLac.isEmpty() && !lacs.contains(currentLac)) {
				MotionPreferences.setLacs(getApplicationContext(), new HashSet<String>());
				sendBroadcast(new Intent("action_gsm_lacs_data_change"));
			}
			// Stops the service one second after the check, whether or not a change was found.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					stopSelf();
				}
			}, 1000);
		}
		return START_STICKY;
	}
}
