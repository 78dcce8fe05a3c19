/*
 * Short-lived started service that detects changes in the Wi-Fi connection and announces them by
 * broadcast. Every start passes its intent to addPendingIntent. The first start while isRunning is
 * false checks the connection, but only if Wi-Fi is enabled: it compares the live state with the
 * value saved in MotionPreferences, saves the live value, and broadcasts the new state only when
 * the two differ. The service stops itself one second later, so the saved preference is the only
 * state carried from one run to the next.
 */
package com.jalberix.wiatag.core.motion_recognition.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;

import com.jalberix.wiatag.core.motion_recognition.utils.MotionPreferences;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiStateService extends WakefulService {

    /**
     * Action of the change broadcast; receivers read the new state from the KEY_IS_CONNECTED
     * boolean extra.
     */
    private static final String ACTION_WIFI_STATE_CHANGE = "action_wifi_state_change";
    private static final String KEY_IS_CONNECTED = "key_is_connected";

    private Logger logger = LoggerFactory.getLogger(WifiStateService.class.getSimpleName());

    public boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks only about the Wi-Fi network type, so a mobile data connection does not count as
        // connected.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo.isConnected();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.info("onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("onStartCommand");
        addPendingIntent(intent);

        if (!isRunning) {
            isRunning = true;

            // When Wi-Fi is disabled nothing is read or saved, so the next check with Wi-Fi
            // enabled compares against the last value saved while it was on.
            if (isWifiEnabled()) {
                boolean isNowConnected = isWifiConnected();
                boolean wasConnected = MotionPreferences.isWifiConnected(getApplicationContext());

                // Example: saved false and live true give isChanged true and a broadcast carrying
                // true; saved true and live true only rewrite the same value.
                boolean isChanged = wasConnected != isNowConnected;
                MotionPreferences.setWifiConnected(getApplicationContext(), isNowConnected);
                if (isChanged) {
                    Intent toReceivers = new Intent(ACTION_WIFI_STATE_CHANGE);
                    toReceivers.putExtra(KEY_IS_CONNECTED, isNowConnected);
                    sendBroadcast(toReceivers);
                }
            }

            // The Handler binds to the calling thread's looper, the main thread for
            // onStartCommand, so stopSelf runs there after 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 1000);
        }

        // START_STICKY asks the system to recreate the service if it is killed, and onStartCommand
        // may then get a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.info("onDestroy");
    }

}
