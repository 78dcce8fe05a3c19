/*
 * Closes the manager's database if it is still open and clears the shared instance, so the next
 * getInstance opens a new one; manager must be set before run.
 */
package com.jalberix.wiatag.core.database;

class CloseDatabaseRunnable implements Runnable {

    DatabaseManager manager;

    @Override
    public void run() {
        DatabaseManager.getLogger(manager).debug("close");
        if (DatabaseManager.getDatabase(manager) != null && DatabaseManager.getDatabase(manager).isOpen()) {
            DatabaseManager.getDatabase(manager).close();
            DatabaseManager.setInstance(null);
        }
    }

}
