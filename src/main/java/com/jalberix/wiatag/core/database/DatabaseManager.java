/*
 * Gives singleton access to the locations SQLite table, which holds the rows that packets are
 * later built from. Writes, reads and flag updates are synchronized on the shared instance. The
 * async variants queue work on one static single-thread executor and deliver callbacks on that
 * thread. Successful inserts and each flag update are pushed to registered DatabaseListeners. Bit
 * 1 in flags drives queryUnsent (rows without it) and clearOutdated (rows with it), and bit 2
 * selects rows for getLast.
 */
package com.jalberix.wiatag.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.jalberix.wiatag.core.model.LocationEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DatabaseManager {
    /**
     * One background thread serves every async method here, so queued inserts, clears and fetches
     * run one at a time in submission order.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Set by getInstance and reset to null by CloseDatabaseRunnable through setInstance.
     */
    private static DatabaseManager instance;
    /**
     * Projection used by getAll and getLast; the rawQuery methods select all columns instead, and
     * readEntity looks columns up by name either way.
     */
    private static final String[] columns = new String[]{
            "_id",
            "provider",
            "lbs",
            "time",
            "device_time",
            "lat",
            "lon",
            "altitude",
            "speed",
            "bearing",
            "accuracy",
            "params_json",
            "flags",
            "battery",
            "image",
            "column_statuses_json",
            "column_mock_location"
    };
    private SQLiteDatabase database;
    /**
     * Created in the constructor and changed only through addListener and removeListener.
     */
    private List<DatabaseListener> listeners;
    private Logger logger = LoggerFactory.getLogger(DatabaseManager.class.getSimpleName());

    private DatabaseManager(Context pContext) {
        logger.debug("open");
        // LocationsDatabase supplies the writable handle; it stays open until
        // CloseDatabaseRunnable closes it.
        database = new LocationsDatabase(pContext).getWritableDatabase();
        listeners = new ArrayList<>();
    }

    /**
     * These package-private static accessors let the Runnable classes in this package reach the
     * private state.
     */
    static Logger getLogger(DatabaseManager manager) {
        return manager.logger;
    }

    static SQLiteDatabase getDatabase(DatabaseManager manager) {
        return manager.database;
    }

    static ArrayList<LocationEntity> fetchBefore(DatabaseManager manager, long time, int count) {
        return manager.queryBefore(time, count);
    }

    static void setInstance(DatabaseManager manager) {
        instance = manager;
    }

    /**
     * Builds one LocationEntity from the cursor's current row without moving the cursor.
     */
    private LocationEntity readEntity(Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String provider = cursor.getString(cursor.getColumnIndex("provider"));
        byte[] lbsData = cursor.getBlob(cursor.getColumnIndex("lbs"));
        Long time = cursor.getLong(cursor.getColumnIndex("time"));
        Long deviceTime = cursor.getLong(cursor.getColumnIndex("device_time"));
        Double latitude = cursor.getDouble(cursor.getColumnIndex("lat"));
        Double longitude = cursor.getDouble(cursor.getColumnIndex("lon"));
        Double altitude = cursor.getDouble(cursor.getColumnIndex("altitude"));
        Float speed = cursor.getFloat(cursor.getColumnIndex("speed"));
        Float bearing = cursor.getFloat(cursor.getColumnIndex("bearing"));
        Float accuracy = cursor.getFloat(cursor.getColumnIndex("accuracy"));
        Integer flags = cursor.getInt(cursor.getColumnIndex("flags"));
        String jsonParams = cursor.getString(cursor.getColumnIndex("params_json"));
        int battery = cursor.getInt(cursor.getColumnIndex("battery"));
        String imageFileName = cursor.getString(cursor.getColumnIndex("image"));
		String jsonServiceStatusesParams = cursor.getString(cursor.getColumnIndex("column_statuses_json"));
		// falls back to -1 when the mock location column can't be read
        int mockLocation;
		try { mockLocation = cursor.getInt(cursor.getColumnIndex("column_mock_location"));
        } catch (Exception e) {
            mockLocation = -1;
        }
		Location location = null;
        // If both coordinates are exactly 0.0, no Location is rebuilt and the entity gets null;
        // any other pair produces a Location timed from the time column, while device_time goes to
        // the entity.
        if (latitude == 0.0 && longitude == 0.0);
        else {
            location = new Location(provider);
            location.setTime(time);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAltitude(altitude);
            location.setSpeed(speed);
            location.setBearing(bearing);
            location.setAccuracy(accuracy);
        }

        return new LocationEntity(
                id,
                location,
                deviceTime,
                flags,
                lbsData,
                jsonParams,
                battery,
                imageFileName == null ? null : new File(imageFileName),
                jsonServiceStatusesParams,
                mockLocation);
    }

    /**
     * Fetches at most the given count of the newest rows having any of flags 1268 and older than the given device time,
     * ordered by id ascending
     * */
    private synchronized ArrayList<LocationEntity> queryBefore(long time, int count) {
        // time is formatted into the SQL while count is bound; the inner query takes the newest
        // rows by _id and the outer one re-sorts them ascending, so with 10 matching ids and count
        // 3 the result is ids 8, 9, 10.
        ArrayList<LocationEntity> list = new ArrayList<>();
        Cursor cursor = database.rawQuery(String.format(Locale.US,
                "SELECT * FROM (SELECT * FROM locations WHERE (flags&1268)!=0 AND device_time < %d ORDER BY _id DESC LIMIT ?) ORDER BY _id",
                time), new String[]{String.valueOf(count)});
        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(readEntity(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the shared instance, creating it and clearing outdated messages on first use
     * */
    public static synchronized DatabaseManager getInstance(Context pContext) {
        // The first call opens the database with the application context and prunes old rows;
        // later calls return the same object whatever context they pass, until setInstance(null).
        if (instance == null) {
            instance = new DatabaseManager(pContext.getApplicationContext());
            instance.clearOutdated();
        }
        return instance;
    }

    public synchronized void insert(LocationEntity location) {
        ContentValues values = new ContentValues();

		Location l = location.getLocation();
		// Location columns, including the mock value, are written only when the entity has a
		// Location; otherwise they stay unset.
		if (l != null) {
			values.put("provider", l.getProvider());
			values.put("time", l.getTime());
			values.put("lat", l.getLatitude());
			values.put("lon", l.getLongitude());
			values.put("altitude", l.getAltitude());
			values.put("speed", l.getSpeed());
			values.put("bearing", l.getBearing());
			values.put("accuracy", l.getAccuracy());
            // -1 marks no mock value and is not stored.
            if (location.getMockLocation() != -1) values.put("column_mock_location", location.getMockLocation());
		}

        values.put("lbs", location.getLbsData());
        values.put("device_time", location.getTimeMillis());
        values.put("params_json", location.getParams());
        values.put("flags", location.getFlags());
        values.put("battery", location.getBattery());
        values.put("image", location.getFile() == null ? null : location.getFile().getAbsolutePath());
		values.put("column_statuses_json", location.getPairParams() == null ? null : location.getPairParams());
        // Returns the row id, or -1 on failure. The row id is stored as the entity's id,
        // which updateFlags later uses as _id.
        long id = database.insert("locations", null, values);
        // On failure the entity keeps its old id and no listener is told.
        if (id != -1 && listeners != null) {
            location.setId(id);
            for (DatabaseListener listener : listeners) listener.onLocationAdded(location);
        }
    }

    /**
     * Method for saving location in another thread
     *
     * @param location Location to be saved
     * */
    public synchronized void insertAsync(final LocationEntity location) {
        // Returns before the row exists; insert runs later on the executor thread and takes this
        // object's lock there.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                insert(location);
            }
        });
    }
	/**Method for saving service status*/
	public synchronized void saveStatus(Integer locationStatus, Boolean crashStatus, Integer isServiceOn, boolean sendToServer, Integer beaconId) {
		// Only the first non-null status is recorded, in the order ls, cr, s_on: passing
		// locationStatus 1 and crashStatus true yields just ls=1.
		long now = System.currentTimeMillis();
        LocationEntity loc = new LocationEntity(null, now, -1, null, null, -1, -1, beaconId);
		loc.setFlags(8);
        if (locationStatus != null) {
            loc.addParam("ls", locationStatus);
            logger.info("Location Services Status = " + locationStatus);
        } else if (crashStatus != null) {
            loc.addParam("cr", crashStatus ? 1 : 0);
            logger.info("Crash Status = " + crashStatus);
        } else if (isServiceOn != null) {
            loc.addParam("s_on", isServiceOn);
            logger.info("Service on Status = " + isServiceOn + ", send to server = " + sendToServer);
        }
        // With sendToServer false, the status is only logged and nothing is stored.
        if (sendToServer) insertAsync(loc);
	}

    /**
     * Not synchronized itself; getInstance calls it while holding the class lock.
     */
    public void clearOutdated() {
		// remove events with flag 1 older than 30 days, if it is not last
		long outdatedTime = System.currentTimeMillis() - 30L * 24L * 60L * 60L * 1000L;
		int deleted = database.delete("locations", "device_time" +
				"<" + outdatedTime +
				" AND (flags&1)=1" +
				" AND _id NOT IN (SELECT _id FROM locations ORDER BY _id DESC LIMIT 1)", null);
		logger.info("Notifications DB Clearing out of date messages, deleted " + deleted + " messages");
    }

    public synchronized void clearAll(final EmptyCallback callback) {
        // Deletes every row on the executor thread and calls the callback there, after earlier
        // queued work has finished.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database.delete("locations", null, null);
                if (callback != null) callback.onDone();
            }
        });
    }

    public synchronized void deleteById(long id) {
        // id is a long, so concatenating it into the where clause gives a plain numeric
        // comparison.
        database.delete("locations", "_id=" + id, null);
    }

    public synchronized ArrayList<LocationEntity> getAll() {
        ArrayList<LocationEntity> list = new ArrayList<>();
        // With no selection or ordering, every row is read into one list on the calling thread.
        Cursor cursor = database.query("locations", columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(readEntity(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public synchronized void fetchSince(final long timeSpanMs, final FetchLocationsCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The cutoff is taken when the task runs, not when fetchSince is called; with
                // timeSpanMs 3,600,000 it returns rows whose device_time falls strictly within the
                // last hour.
                long maxAge = System.currentTimeMillis() - timeSpanMs;
                ArrayList<LocationEntity> list = new ArrayList<>();
                Cursor cursor = database.rawQuery("SELECT * FROM locations WHERE device_time > ?", new String[] {String.valueOf(maxAge)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    list.add(readEntity(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
                callback.onLocations(list);
            }
        });
    }

    /**
     * Fetches only location with flag 2
     * */
    public synchronized LocationEntity getLast() {
        LocationEntity lastLocation;
        // Ordered by the fix time column and limited to one row, so moveToLast lands on the newest
        // flag-2 row; if there is no such row, the result is null.
        Cursor cursor = database.query("locations",
                columns,
                "(flags&2)=2",
                null, null, null,
                "time DESC",
                "1");
        if (cursor.moveToLast()) lastLocation = readEntity(cursor);
        else lastLocation = null;
        cursor.close();
        return lastLocation;
    }

    /**
     * Fetches only location with flag 2
     * */
    public synchronized void fetchLastAsync(final FetchLocationCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // The callback runs on the executor thread and may receive null.
                callback.onLocation(getLast());
            }
        });
    }

    public synchronized ArrayList<LocationEntity> queryUnsent(int count) {
        ArrayList<LocationEntity> list = new ArrayList<>();
        Cursor cursor;
        // A count of -1 means no LIMIT; any other value is bound as the limit. Rows match when bit
        // 1 of flags is clear, and no ORDER BY is given.
        if (count != -1) {
            cursor = database.rawQuery(
                    String.format(Locale.US, "SELECT * FROM locations WHERE (flags&%d)=%d LIMIT ?", 1, 0),
                    new String[]{String.valueOf(count)});
        } else {
            cursor = database.rawQuery(
                    String.format(Locale.US, "SELECT * FROM locations WHERE (flags&%d)=%d", 1, 0),
                    null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(readEntity(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        return list;
    }

    public void fetchUnsentLimited(final int limit, final FetchLocationsCallback callback) {
        // Not synchronized here; queryUnsent takes the lock on the executor thread.
        final DatabaseManager self = this;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onLocations(self.queryUnsent(limit));
            }
        });
    }

    /**
     * Fetches all unsent locations
     * */
    public void fetchUnsent(final FetchLocationsCallback callback) {
        fetchUnsentLimited(-1, callback);
    }

	/**
	 * Register database listener for general events
     * */
	public synchronized void addListener(DatabaseListener listener) {
		// A listener already in the list is not added twice.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

    /**
     * Unregister database listener
     * */
    public synchronized void removeListener(DatabaseListener listener) {
        listeners.remove(listener);
    }

    /**
     * Writes the flags of each location to the DB and notifies listeners.
     * Compares required amount of items to update with executed amount and logs if they are not equal.
     *
     * @param eventsToUpdate List of locations to update in the DB
     * */
    public synchronized void updateFlags(List<LocationEntity> eventsToUpdate) {
        // Counts down by the rows actually changed: 5 events with one unknown _id leave 1 and
        // trigger the debug log.
        int eventsLeft = eventsToUpdate.size();
        ContentValues cv = new ContentValues();
        for (LocationEntity eventToUpdate : eventsToUpdate) {
            String selection = "_id=" + eventToUpdate.getId();
            // One ContentValues is reused, so it is cleared on each pass to hold only the current
            // flags.
            cv.clear();
            // set required fields
            cv.put("flags", eventToUpdate.getFlags());
            eventsLeft -= database.update("locations", cv, selection, null);
            // Listeners are told of every event, even one whose update matched no row.
            for (DatabaseListener listener : listeners) listener.onLocationUpdated(eventToUpdate);
        }

        if (eventsLeft != 0) logger.debug("not all locations were updated: " + eventsToUpdate.size() + " " + eventsLeft);
    }

    /**
     * Callback to be called when DB is cleared
     * */
    public interface EmptyCallback {
        void onDone();
    }

    /**
     * Callback to be called when location queried
     * */
    public interface FetchLocationCallback {
        void onLocation(LocationEntity event);
    }

    /**
     * Callback to be called when locations queried
     * */
    public interface FetchLocationsCallback {
        void onLocations(ArrayList<LocationEntity> events);
    }

}
