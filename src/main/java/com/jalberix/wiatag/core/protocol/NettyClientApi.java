/*
 * connect takes both listeners: the observer for connection events and the handler for commands
 * the server sends unasked.
 */
package com.jalberix.wiatag.core.protocol;

/**
 * Client side of the tracker connection: connects, sends packets and reports back to the observer.
 */
public interface NettyClientApi {

	void sendPacket(Packet packet);

	void connect(String host, int port, NettyClientObserver observer, ServerCommandHandler commandHandler);

	void disconnect();
}
