/*
 * Abstract base for the long-running tracking service. Subclasses supply mode settings, auth data
 * and positional data through the abstract hooks, and this class drives location collection,
 * server uploads and smart idle switching. onCreate persists the must-run flag, registers the
 * location and motion receivers and saves a status row. Each onStartCommand then calls
 * prepareService, onStartWork and startServiceMode, which broadcasts the collection start, arms
 * the connection mode and, in service mode 2, queues the three-minute idle check. The idle check
 * and motion broadcasts switch back and forth between location collection and MotionService, and
 * onDestroy tears all of it down and clears the flags.
 */
package com.jalberix.wiatag.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Pair;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalberix.wiatag.core.connection.AuthData;
import com.jalberix.wiatag.core.connection.ConnectionReceiver;
import com.jalberix.wiatag.core.connection.PositionalData;
import com.jalberix.wiatag.core.database.DatabaseListener;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.location_awareness.BaseLocationService;
import com.jalberix.wiatag.core.location_awareness.LocationServicesReceiver;
import com.jalberix.wiatag.core.location_awareness.LocationsFilter;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.motion_recognition.MotionService;
import com.jalberix.wiatag.core.util.CoreUtils;
import com.jalberix.wiatag.core.util.ParcelableUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;

public abstract class WiaTagService extends Service {
    public static Integer serviceId;
    /**
     * Cleared on every onStartCommand and in onDestroy; it is protected, so subclasses can read
     * and set it between those points.
     */
    protected static volatile boolean isReconnecting = false;
    /**
     * Process-wide running flag returned by isServiceRunning; volatile so a reader on another
     * thread sees the value written by onCreate, onStartCommand or onDestroy.
     */
    private static volatile boolean serviceRunning = false;

    public static LocationsFilter locationsFilter;
    public static Pair<String, String> credentials;
    /**
     * Package that outgoing connection alarms and server command broadcasts are limited to through
     * setPackage in ConnectionReceiver and BlackBoxUnloader.
     */
    public static String targetPackage;
    public static boolean isCollecting;
    public static Integer pendingMode;

    /**
     * These settings are never assigned in this class, so a subclass must set them, for example in
     * initServiceState or prepareService, before startServiceMode reads them. serviceMode 2
     * enables idle checking; connectMode 0 uploads on every stored location, 1 uploads on an
     * alarm, and any other value starts no uploads.
     */
    protected int serviceMode;
    protected int connectMode;
    protected int locationSource;
    protected int serviceModeTimeout;
    protected int connectModeTimeout;
    protected int motionDetectors;
    protected int motionTimeout;

    private LocationServicesReceiver locationReceiver;
    private BroadcastReceiver motionReceiver;
    private Logger logger = LoggerFactory.getLogger(WiaTagService.class.getSimpleName());
    private Handler handler = new Handler();
    /**
     * Retries uploads after a connectivity change, but only when the subclass reports an earlier
     * failed send, the network is up and connectMode is 0 or 1. The received intent is reused with
     * the connect mode and timeout copied in, because scheduleConnection reads those extras and,
     * in mode 1, re-arms its alarm from them.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean isThereFailedSendingAttempt = isThereFailedSendingAttempt();
            logger.info("Network changed -> isThereFailedSendingAttempt " + isThereFailedSendingAttempt);
            if (isThereFailedSendingAttempt && CoreUtils.isNetworkConnected(getApplicationContext())) {
                if (connectMode == 0 || connectMode == 1) {
                    logger.info("Network connected -> send earlier failed to send messages");
                    intent.putExtras(buildConnectionIntent());
                    ConnectionReceiver.scheduleConnection(getApplicationContext(), intent);
                }
            }
        }
    };
    private LocalBinder binder = new LocalBinder();
    private boolean restored = false;
    private boolean networkReceiverRegistered = false;
    /**
     * Added only in connectMode 0, so every stored location triggers an upload attempt. The work
     * is posted to handler, which belongs to the thread that created the service, so
     * scheduleConnection runs there rather than on whatever thread delivers the callback.
     */
    private DatabaseListener databaseListener = new DatabaseListener() {
        @Override
        public void onLocationAdded(final LocationEntity locationEntity) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    logger.info("Received new location at continuous connection mode with entity " + locationEntity.toString());
                    ConnectionReceiver.scheduleConnection(getApplicationContext(), buildConnectionIntent());
                }
            });
        }
    };
    /**
     * Repeats every three minutes while serviceMode is 2, deciding from stored locations whether
     * the device has stopped moving.
     */
    private Runnable idleCheckRunnable = new Runnable() {
        @Override
        public void run() {
            logger.info("mCheckForIdleRunnable");
            DatabaseManager.getInstance(getApplicationContext()).fetchLastAsync(new DatabaseManager.FetchLocationCallback() {
                @Override
                public void onLocation(LocationEntity location) {
                    // A last fix older than 3 * 60 * 1000 = 180000 ms, or no fix at all, counts as
                    // idle at once. For example, a fix taken 200000 ms ago takes the else branch.
                    if (location != null && (System.currentTimeMillis() - location.getTimeMillis()) < 60 * 3 * 1000) {
                        DatabaseManager.getInstance(getApplicationContext()).fetchSince(60 * 3 * 1000, new DatabaseManager.FetchLocationsCallback() {
                            @Override
                            public void onLocations(ArrayList<LocationEntity> locations) {
                                // With recent fixes, idle is entered only when none of them
                                // reports a positive speed; entries without a Location do not
                                // block it, and an empty list changes nothing.
                                if (locations.size() > 0) {
                                    boolean zeroSpeed = true;
                                    for (LocationEntity locationEntity : locations) {
                                        if (locationEntity.getLocation() != null &&
                                                locationEntity.getLocation().getSpeed() > 0) {
                                            zeroSpeed = false;
                                            break;
                                        }
                                    }
                                    if (zeroSpeed) {
                                        logger.info("mCheckForIdleRunnable zeroSpeed");
                                        enterSmartIdleMode();
                                    }
                                }
                            }
                        });
                    } else {
                        logger.info("mCheckForIdleRunnable noNewPosition");
                        enterSmartIdleMode();
                    }
                }
            });
            // The next check is always requeued; enterSmartIdleMode calls stopIdleCheck, which
            // removes any run still waiting on the handler.
            startCheckingForIdle();
        }
    };

    public static Integer getServiceId() {
        return serviceId;
    }

    /**
     * Persisted with commit in onCreate and onDestroy. It stays true if the process is killed
     * without onDestroy, unlike the in-memory serviceRunning flag.
     */
    public static boolean isServiceMustBeRunning(Context context) {
        return context.getSharedPreferences(WiaTagService.class.getSimpleName(), Context.MODE_PRIVATE).getBoolean("is_service_must_be_running", false);
    }

    public static boolean isServiceRunning(Context context) {
        return serviceRunning;
    }

    protected abstract void initServiceState();

    protected abstract void prepareService();

    protected abstract void onStartWork();

    protected abstract void onServiceDestroyed();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.info("onCreate");
        serviceRunning = true;
        // commit writes synchronously, so the flag is on disk before the rest of onCreate runs.
        getSharedPreferences(WiaTagService.class.getSimpleName(), Context.MODE_PRIVATE).edit().putBoolean("is_service_must_be_running", true).commit();
        sendStatusUpdate();

        // Runs before the receivers are registered and before getPositionalData is read for the
        // status row below, so subclass state set here is already in place.
        initServiceState();

        registerLocationReceiver();
        registerMotionReceiver();

        DatabaseManager.executor.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getInstance(getApplicationContext());
            }
        });

        DatabaseManager.getInstance(this).saveStatus(null, null, 1, getPositionalData().getReady(), getServiceId());
    }

    @Override
    public void onDestroy() {

        serviceRunning = false;
        isReconnecting = false;
        getSharedPreferences(WiaTagService.class.getSimpleName(), Context.MODE_PRIVATE).edit().putBoolean("is_service_must_be_running", false).commit();
        // unregisterReceiver throws if the network receiver was never registered, which happens
        // when onStartCommand never ran.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterLocationReceiver();
        unregisterMotionReceiver();

        // The idle timer is stopped first, so a pending check cannot switch modes while motion,
        // collection and uploads are being shut down.
        stopIdleCheck();
        stopMotionService();
        stopDataCollection();
        stopLocationListening();
        onServiceDestroyed();
        stopForeground(true);
        logger.info("onDestroy");
        sendStatusUpdate();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        logger.info("onStartCommand");

        prepareService();
        onStartWork();
        // Runs on every start command, including a redelivered intent, so collection and the
        // connection mode are restarted each time.
        startServiceMode();

        // A positive work time in minutes stops the service later; for example, 30 gives 30 * 60 *
        // 1000 = 1800000 ms. The product is an int, so it holds only up to 35791 minutes.
        if (intent != null && intent.getIntExtra("service_work_time_min_extra", 0) > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, intent.getIntExtra("service_work_time_min_extra", 0) * 60 * 1000);
        }

        // onStartCommand can run many times, so the connectivity receiver is registered only on
        // the first call per instance.
        if (!networkReceiverRegistered) {
            registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            networkReceiverRegistered = true;
        }

        // The restored status is saved at most once per instance, even if several start intents
        // carry the restore extra.
        if(!restored && intent != null && intent.hasExtra("is_service_restored_key")){
            restored = true;
            DatabaseManager.getInstance(this).saveStatus(null, Boolean.TRUE, null, getPositionalData().getReady(), getServiceId());
        }

        serviceRunning = true;
        isReconnecting = false;
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, so the work-time extra and restore extra are seen again.
        return START_REDELIVER_INTENT;
    }

    private void startServiceMode() {
        logger.info("Start service mode");
        startDataCollection();
        startConnectionMode();
        if (serviceMode == 2) {
            startCheckingForIdle();
        }
    }

    /**
     * Mode 0 schedules an upload now and adds a listener so that each new location triggers
     * another upload; mode 1 only schedules, and ConnectionReceiver keeps re-arming its alarm.
     */
    private void startConnectionMode() {
        Intent intent = buildConnectionIntent();
        switch (connectMode) {
            case 0:
                ConnectionReceiver.scheduleConnection(getApplicationContext(), intent);
                DatabaseManager.getInstance(getApplicationContext()).addListener(databaseListener);
                break;
            case 1:
                ConnectionReceiver.scheduleConnection(getApplicationContext(), intent);
                break;
        }
    }

    private Intent buildConnectionIntent() {
        Intent intent = new Intent(getApplicationContext(), ConnectionReceiver.class);
        intent.putExtra("key_connect_mode", connectMode);
        intent.putExtra("key_connect_mode_timeout", connectModeTimeout);
        return intent;
    }

    /**
     * Listens on the in-process LocalBroadcastManager for action_start, which startDataCollection
     * sends. It is registered in onCreate, so it exists before the first onStartCommand
     * broadcasts.
     */
    private void registerLocationReceiver() {
        locationReceiver = new LocationServicesReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_start");

        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, filter);
    }

    private void unregisterLocationReceiver() {
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        }
    }

    private void registerMotionReceiver() {
        // The subclass hook runs first, then collection resumes and MotionService stops, so any
        // motion broadcast ends smart idle mode.
        motionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String motionExtra = intent.getStringExtra("motion_key");
                onMotionOccurred(motionExtra);
                logger.info("mMotionReceiver ACTION_MOTION_OCCURRED");
                exitSmartIdleMode();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_motion_occurred");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within this app.
        ContextCompat.registerReceiver(this, motionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterMotionReceiver() {
        if (motionReceiver != null) {
            unregisterReceiver(motionReceiver);
        }
    }

    protected abstract void onMotionOccurred(String motionExtra);

    private void startCheckingForIdle() {
        logger.info("startCheckingForIdle");
        handler.postDelayed(idleCheckRunnable, 60 * 3 * 1000);
    }

    private void stopIdleCheck() {
        logger.info("stopCheckingForIdle");
        handler.removeCallbacks(idleCheckRunnable);
    }

    private void startDataCollection() {

        // Only receivers holding this permission get the start event; the local broadcast below
        // carries the actual settings.
        sendBroadcast(new Intent("com.jalberix.wiatag.START_DATA_COLLECTION"), "com.jalberix.wiatag.RECEIVE_DATA_COLLECTION_EVENTS");

        Intent i = new Intent();
        i.setAction("action_start");
        i.putExtra("key_service_mode", serviceMode);
        i.putExtra("key_service_mode_timeout", serviceModeTimeout);
        i.putExtra("key_location_source", locationSource);
        // The positional data travels as a marshalled byte array rather than as a Parcelable
        // extra.
        byte[] positionalArr = ParcelableUtil.marshall(getPositionalData());
        i.putExtra(BaseLocationService.EXTRA_POSITIONAL, positionalArr);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void stopLocationListening() {
        DatabaseManager.getInstance(getApplicationContext()).removeListener(databaseListener);
        ConnectionReceiver.stopConnectionService(getApplicationContext());
    }

    protected abstract boolean isThereFailedSendingAttempt();

    protected abstract AuthData getAuthData();

    /**
     * Motion detection replaces location collection, and the idle timer is cancelled because a
     * motion broadcast, not the timer, ends this mode.
     */
    private void enterSmartIdleMode() {
        logger.info("enterSmartIdleMode");
        startMotionService();
        stopDataCollection();
        stopIdleCheck();
    }

    /**
     * Reverses enterSmartIdleMode and restarts the three-minute idle timer.
     */
    private void exitSmartIdleMode() {
        logger.info("exitSmartIdleMode");
        startDataCollection();
        stopMotionService();
        startCheckingForIdle();
    }

    protected abstract PositionalData getPositionalData();

    private void startMotionService() {
        Intent intent = new Intent(this, MotionService.class);
        intent.putExtra("key_motion_detectors", motionDetectors);
        intent.putExtra("key_motion_timeout", motionTimeout);
        startService(intent);
    }

    private void stopMotionService() {
        stopService(new Intent(this, MotionService.class));
    }

    private void stopDataCollection() {
        sendBroadcast(new Intent("com.jalberix.wiatag.STOP_DATA_COLLECTION"), "com.jalberix.wiatag.RECEIVE_DATA_COLLECTION_EVENTS");
        // locationReceiver is created in onCreate, so it is set whenever this runs from idle
        // switching or onDestroy.
        locationReceiver.stopLocationServices(this);
    }

    private void sendStatusUpdate() {
        Intent i = new Intent();
        i.setAction("action_update_service_status");
        // A global broadcast, sent at the end of onCreate and onDestroy after serviceRunning has
        // changed, so listeners can query the new state.
        WiaTagService.this.sendBroadcast(i);
    }

    /**
     * Gives bound clients in the same process the subclass's auth and positional data and reports
     * whether connectMode is 0.
     */
    public class LocalBinder extends Binder {
        public AuthData getAuthData() {
            return WiaTagService.this.getAuthData();
        }

        public PositionalData getPositionalData() {
            return WiaTagService.this.getPositionalData();
        }

        public boolean isContinuousMode() {
            return WiaTagService.this.connectMode == 0;
        }
    }
}
