/*
 * Empty final class in the connection package; it declares no members.
 */
package com.jalberix.wiatag.core.connection;

public final class ConnectionConstants {
}
