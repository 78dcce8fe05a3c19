/*
 * Android service that reads connection settings from the app's main service and then runs a
 * BlackBoxUnloader until the unloader reports an error or completion. onCreate binds to the
 * service class named by the application and copies the positional data, auth data and
 * continuous-mode flag from its binder. It then starts the unloader and unbinds at once. Each
 * start command goes to addPendingIntent, prompts a waiting unloader and restarts the self-stop
 * timer. The unloader callbacks and the timer both end in stopSelf, and onDestroy tears the
 * unloader down.
 */
package com.jalberix.wiatag.core.connection;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.jalberix.wiatag.core.AppInterface;
import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.util.WakefulService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service sending packets of black box.
 * It stops itself when unloading finishes or fails,
 * or when no new command arrives within 10 seconds.
 * */
public class ConnectionService extends WakefulService {

    /**
     * Filled in only by the binding callback; null until that callback runs.
     */
    private PositionalData positionalData;
    private AuthData authData;
    private boolean active;
    private BlackBoxUnloader blackBoxUnloader;
    private Logger logger = LoggerFactory.getLogger(ConnectionService.class.getSimpleName());
    /**
     * Created at construction, so it posts to the looper of the thread that builds the service;
     * used only for the self-stop timer.
     */
    private Handler handler = new Handler();
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            logger.info("Connection service stopping itself by fired timeout");
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.info("Connection service started");
        // getting and unbinding service to get configurations
        bindService(new Intent(this, ((AppInterface) getApplication()).getServiceClass()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                logger.info("Connection service receive settings from main app service");
                // The three settings must be read before startBlackBoxUnloader, which passes them
                // to the unloader's constructor; unbinding right after means the binding lasts
                // only long enough to copy them.
                positionalData = ((WiaTagService.LocalBinder) iBinder).getPositionalData();
                authData = ((WiaTagService.LocalBinder) iBinder).getAuthData();
                active = ((WiaTagService.LocalBinder) iBinder).isContinuousMode();
                startBlackBoxUnloader();
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        logger.info("Connection service is destroying");
        // Cancel a pending timeout so it cannot call stopSelf on a destroyed service.
        handler.removeCallbacks(timeoutTask);
        if (blackBoxUnloader != null) blackBoxUnloader.forceDisconnect();
        blackBoxUnloader = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.info("Connection service received new command");
        addPendingIntent(intent);
        // Before the binding callback runs, blackBoxUnloader is null and this step is skipped.
        if (blackBoxUnloader != null && blackBoxUnloader.waiting) blackBoxUnloader.sendPendingLocations();
        // reinitialize timeout task if connection service received new command
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 10 * 1000);
        // Asks the system to restart the service and redeliver the last intent if its process is
        // killed.
        return START_REDELIVER_INTENT;
    }

    private void startBlackBoxUnloader() {
        // Both outcomes stop the service, whose onDestroy then cancels the timer and
        // force-disconnects this unloader.
        blackBoxUnloader = new BlackBoxUnloader(this, authData, positionalData, active, true, new PacketSenderHandler() {

            @Override
            protected void onError(byte code) {
                super.onError(code);
                logger.info("Connection service failure to unload black box with code " + code);
                stopSelf();
            }

            @Override
            protected void onFinished() {
                super.onFinished();
                logger.info("Connection service successfully unloaded black box and stopping");
                stopSelf();
            }

        });
    }

}
