/*
 * Hands every row from manager.getAll to the callback; both fields must be set before run.
 */
package com.jalberix.wiatag.core.database;

class FetchAllRunnable implements Runnable {

    DatabaseManager manager;
    DatabaseManager.FetchLocationsCallback callback;

    @Override
    public void run() {
        callback.onLocations(manager.getAll());
    }

}
