/*
 * Listens for cell location changes for five minutes and saves the distinct area codes it sees, as
 * strings, through MotionPreferences.setLacs. TelephonyService later compares the current cell
 * against these saved codes. GSM area codes take priority, and CDMA base station ids are saved
 * only when no GSM code was seen. The listener fills the two sets, and the delayed task reads
 * them, removes the listener and stops the service.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.jalberix.wiatag.core.motion_recognition.utils.MotionPreferences;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashSet;
import java.util.Set;

public class CollectCellsInfoService extends WakefulService {

	private Logger log = LoggerFactory.getLogger(CollectCellsInfoService.class.getSimpleName());
	/**
	 * Sets drop repeated codes, so moving back and forth between two cells still stores only two
	 * entries.
	 */
	private Set<String> lacSet = new HashSet<>();
	private Set<String> baseStationIds = new HashSet<>();
	private CellLocationListener phoneListener;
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

		phoneListener = new CellLocationListener();
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CELL_LOCATION);
	}

	@Override
	public void onDestroy() {
		log.info("onDestroy");
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log.info("onStartCommand");
		addPendingIntent(intent);
		// isRunning, from WakefulService, stops repeated start commands from posting a second
		// timer.
		if (!isRunning) {
			isRunning = true;
			// collect cells for five minutes, then save what was seen
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// If nothing was seen, no preference is written and the saved set is left as
					// it was.
					if (lacSet.size() > 0) {
						MotionPreferences.setLacs(getApplicationContext(), lacSet);
					} else if (baseStationIds.size() > 0) {
						MotionPreferences.setLacs(getApplicationContext(), baseStationIds);
					}
					telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
					stopSelf();
				}
			}, 300000);
		}
		return START_STICKY;
	}

	private class CellLocationListener extends PhoneStateListener{
		@Override
		public void onCellLocationChanged(CellLocation location) {
			log.info("onCellLocationChanged " + location);
			if (location instanceof CdmaCellLocation) {
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) location;
				int baseStationId = cdmaCellLocation.getBaseStationId();
				if (baseStationId != -1) {
					baseStationIds.add(String.valueOf(baseStationId));
				}
			} else if (location instanceof GsmCellLocation) {
				GsmCellLocation gsmCellLocation = (GsmCellLocation) location;
				int lac = gsmCellLocation.getLac();
				// Skips -1, the unknown value, and anything above 65535, the largest 16-bit area
				// code.
				if (lac != -1 && lac <= 65535) {
					lacSet.add(String.valueOf(lac));
				}
			}
		}
	}
}
