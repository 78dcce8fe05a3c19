/*
 * Runs as a started service that collects positions. The first start begins updates and raises
 * WiaTagService.isCollecting, later starts only refresh the positional settings, and destroy stops
 * updates and clears the flag. Each fix passes the shared filter, gets a mock flag and the battery
 * level, and is queued in DatabaseManager without blocking the caller.
 */
package com.jalberix.wiatag.core.location_awareness;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.os.IBinder;

import com.jalberix.wiatag.core.WiaTagService;
import com.jalberix.wiatag.core.connection.PositionalData;
import com.jalberix.wiatag.core.database.DatabaseManager;
import com.jalberix.wiatag.core.model.LocationEntity;
import com.jalberix.wiatag.core.util.ParcelableUtil;

/**
 * Base of the services that collect positions while WiaTagService runs. A subclass starts and
 * stops the location source and hands each fix to onLocationChanged, which keeps the fixes that
 * pass WiaTagService.locationsFilter and stores them with the battery level.
 */
public abstract class BaseLocationService extends Service {

    /** The marshalled PositionalData of the tracker service. */
    public static final String EXTRA_POSITIONAL = "extra_positional";

    /**
     * Stays null until a start intent carries EXTRA_POSITIONAL, and while it is null the mock flag
     * is always -1.
     */
    private PositionalData positionalData;
    private boolean started;

    protected abstract void startLocationUpdates();

    protected abstract void stopLocationUpdates();

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service, so binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without the extra keeps the settings from an earlier start.
        if (intent != null && intent.hasExtra(EXTRA_POSITIONAL)) {
            positionalData = ParcelableUtil.unmarshall(intent.getByteArrayExtra(EXTRA_POSITIONAL), PositionalData.CREATOR);
        }
        // Keeps a repeated start from requesting updates a second time.
        if (!started) {
            started = true;
            WiaTagService.isCollecting = true;
            startLocationUpdates();
        }
        // WiaTagService starts collection again when it is itself restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Destroy can come without a start having run, and then there are no updates to stop.
        if (started) {
            stopLocationUpdates();
            WiaTagService.isCollecting = false;
        }
        super.onDestroy();
    }

    /**
     * Stores the fix unless the filter drops it. The mock-location flag (1 or 0) is kept only when
     * the positional settings send it.
     */
    protected void onLocationChanged(Location location) {
        LocationsFilter filter = WiaTagService.locationsFilter;
        if (filter != null && !filter.accept(location)) return;
        // Worked: with mockLocationEnabled set, a mock fix gives 1 and a real fix gives 0. Without
        // those settings the flag is -1.
        int mock = positionalData != null && positionalData.mockLocationEnabled ? (location.isFromMockProvider() ? 1 : 0) : -1;
        DatabaseManager.getInstance(this).insertAsync(
                new LocationEntity(location, System.currentTimeMillis(), batteryLevel(), null, null, -1, mock, null));
    }

    /**
     * Battery charge in percent, or -1 when it is not known.
     */
    private int batteryLevel() {
        BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        // Values outside 0..100, including the error value some devices return, become -1 at the
        // next line.
        int level = batteryManager == null ? -1 : batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return level >= 0 && level <= 100 ? level : -1;
    }
}
