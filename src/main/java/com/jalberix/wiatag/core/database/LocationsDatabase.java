/*
 * Opens or creates locations.db at schema version 1 and defines its single locations table. Each
 * row is one queued record, and _id grows on every insert, so rows keep the order they were added.
 */
package com.jalberix.wiatag.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite file behind DatabaseManager: the queue of positions and statuses in table locations.
 */
class LocationsDatabase extends SQLiteOpenHelper {

    LocationsDatabase(Context context) {
        super(context, "locations.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet, so a later change to this statement does not
        // reach a device that already has the table.
        db.execSQL("CREATE TABLE locations ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "provider TEXT, "
                + "lbs BLOB, "
                + "time INTEGER, "
                + "device_time INTEGER, "
                + "lat REAL, "
                + "lon REAL, "
                + "altitude REAL, "
                + "speed REAL, "
                + "bearing REAL, "
                + "accuracy REAL, "
                + "params_json TEXT, "
                + "flags INTEGER, "
                + "battery INTEGER, "
                + "image TEXT, "
                + "column_statuses_json TEXT, "
                + "column_mock_location INTEGER)");
    }

    /**
     * Left empty, so the schema stays as first created even if the version number is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
