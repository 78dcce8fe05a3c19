/*
 * RestoreRunningServiceReceiver casts the application context to this, so the Application
 * implements it.
 */
package com.jalberix.wiatag.core;

/**
 * Implemented by the host application: names the app's own WiaTagService subclass, which
 * ConnectionService binds to for the connection settings.
 */
public interface AppInterface {
    Class<?> getServiceClass();
}
