/*
 * A single callback that takes each command as a String.
 */
package com.jalberix.wiatag.core.protocol;

/**
 * Receives the commands that the server sends on its own (0xFF, command text, 0x00).
 */
public interface ServerCommandHandler {

	void handleCommand(String command);
}
