/*
 * The unloader reports through the package-private setStatus and finish, which forward to onError
 * and onFinished. The base versions do nothing, so a subclass overrides only what it needs.
 */
package com.jalberix.wiatag.core.connection;

/**
 * Hears how a BlackBoxUnloader run ends. Status codes: 1 no network, 2 roaming not allowed,
 * 3 connect failed, 4 send failed or unknown answer, 5 no such unit, 6 incorrect password.
 * Subclasses override onError and onFinished; both run on the unloader's threads.
 */
public class PacketSenderHandler {

    void setStatus(byte code) {
        onError(code);
    }

    void finish() {
        onFinished();
    }

    protected void onError(byte code) {
    }

    protected void onFinished() {
    }
}
