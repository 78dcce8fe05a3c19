/*
 * Runs the manager's queryBefore with time and count and hands the result to the callback.
 */
package com.jalberix.wiatag.core.database;

class FetchBeforeRunnable implements Runnable {

    DatabaseManager manager;
    int count;
    long time;
    DatabaseManager.FetchLocationsCallback callback;

    @Override
    public void run() {
        callback.onLocations(DatabaseManager.fetchBefore(manager, time, count));
    }

}
