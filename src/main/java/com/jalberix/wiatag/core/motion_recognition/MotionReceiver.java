/*
 * Starts motion detection services chosen by the bit mask in the key_motion_detectors extra. It
 * then arms an exact wake-up alarm that broadcasts back to this same receiver, so the checks
 * repeat every key_motion_timeout minutes. On each broadcast, onReceive starts the event services
 * only when WiaTagService.isCollecting is false. It then starts the short check services and
 * schedules the next alarm, carrying both extras forward. MotionService calls the same start steps
 * when it starts, and the stop methods and stopAlarm when it is destroyed.
 */
package com.jalberix.wiatag.core.motion_recognition;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.motion_recognition.services.AccelerometerService;
import com.jalberix.wiatag.core.motion_recognition.services.ActivityRecognitionService;
import com.jalberix.wiatag.core.motion_recognition.services.CollectCellsInfoService;
import com.jalberix.wiatag.core.motion_recognition.services.SignificantSensorService;
import com.jalberix.wiatag.core.motion_recognition.services.TelephonyService;
import com.jalberix.wiatag.core.motion_recognition.services.WifiStateService;
import com.jalberix.wiatag.core.motion_recognition.utils.MotionPreferences;
import com.jalberix.wiatag.core.util.WakefulBroadcastReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MotionReceiver extends WakefulBroadcastReceiver {

    private Logger log = LoggerFactory.getLogger(MotionReceiver.class.getSimpleName());

    /**
     * Kept from the last scheduleAlarm call, so stopAlarm cancels only when scheduleAlarm has run
     * on this same instance.
     */
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    /**
     * Zero means the timeout has not been read yet; after a nonzero value is read, later intents
     * do not change it on this instance.
     */
    private int timeoutMinutes = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        log.info("onReceive");
        if (!WiaTagService.isCollecting) {
            startEventMotionServices(context, intent);
        }
        startShotMotionServices(context, intent);
        scheduleAlarm(context, intent);
    }

    public void scheduleAlarm(Context context, Intent intent) {
        if (timeoutMinutes == 0) {
            timeoutMinutes = intent.getIntExtra("key_motion_timeout", 0);
        }

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The next broadcast copies both extras from this intent, so the repeated run sees the
        // same detector mask and timeout.
        Intent nextBroadcast = new Intent(context, MotionReceiver.class);
        nextBroadcast.putExtra("key_motion_detectors", intent.getIntExtra("key_motion_detectors", 0));
        nextBroadcast.putExtra("key_motion_timeout", intent.getIntExtra("key_motion_timeout", 0));

        // From Android 12 a PendingIntent must state whether it is mutable, so FLAG_MUTABLE is
        // added there. FLAG_UPDATE_CURRENT makes an existing PendingIntent take the new extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmIntent = PendingIntent.getBroadcast(context, 0, nextBroadcast, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            alarmIntent = PendingIntent.getBroadcast(context, 0, nextBroadcast,  PendingIntent.FLAG_UPDATE_CURRENT);
        }

        log.info("setAlarmManager min=" + timeoutMinutes);

        // Converts minutes to milliseconds in int arithmetic before widening to long; for example,
        // 15 gives 900000 ms. A timeout of 0 sets the alarm for the current time.
        long timeDelta = timeoutMinutes * 60 * 1000;

        // Removes any alarm with the same request code and intent, so at most one alarm is
        // pending.
        alarmManager.cancel(alarmIntent);

        // From Android 6, setExactAndAllowWhileIdle lets the alarm fire during Doze; earlier
        // versions use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + timeDelta,
                    alarmIntent);
        } else {
            alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + timeDelta,
                    alarmIntent);
        }
    }

    public void startEventMotionServices(Context context, Intent intent) {
        log.info("startEventMotionServices");
        // Bit 1 starts activity recognition and bit 16 the significant motion service.
        int checkPredicates = intent.getIntExtra("key_motion_detectors", 0);

        if ((checkPredicates & 1) == 1) {
            WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, ActivityRecognitionService.class));
        }

        if ((checkPredicates & 16) == 16) {
            WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, SignificantSensorService.class));
        }

    }

    public void startShotMotionServices(Context context, Intent intent) {
        log.info("startShotMotionServices");
        int checkPredicates = intent.getIntExtra("key_motion_detectors", 0);

        // Bit 2 starts the accelerometer check, bit 4 the Wi-Fi state check and bit 8 the cell
        // check; a mask of 14 starts all three.
        if ((checkPredicates & 2) == 2) {
            WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, AccelerometerService.class));
        }

        if ((checkPredicates & 4) == 4) {
            WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, WifiStateService.class));
        }

        if ((checkPredicates & 8) == 8) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    // getCellLocation may throw without location permission
                    if (tm.getCellLocation() != null) {
                        // With no saved area codes, CollectCellsInfoService first learns them;
                        // once some are saved, TelephonyService compares the current cell against
                        // them.
                        if (MotionPreferences.getLacs(context).size() == 0) {
                            WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, CollectCellsInfoService.class));
                        } else {
                            WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, TelephonyService.class));
                        }
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopAlarm() {
        log.info("stopAlarm");
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Stops the activity recognition, accelerometer and significant motion services; stopping a
     * service that is not running has no effect.
     */
    public void stopEventMotionServices(Context context) {
        log.info("stopEventMotionServices");
        context.stopService(new Intent(context, ActivityRecognitionService.class));
        context.stopService(new Intent(context, AccelerometerService.class));
        context.stopService(new Intent(context, SignificantSensorService.class));
    }

    /**
     * Stops the Wi-Fi check, cell collection and cell comparison services.
     */
    public void stopShotMotionServices(Context context) {
        log.info("stopShotMotionServices");
        context.stopService(new Intent(context, WifiStateService.class));
        context.stopService(new Intent(context, CollectCellsInfoService.class));
        context.stopService(new Intent(context, TelephonyService.class));
    }
}
